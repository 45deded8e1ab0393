/*
 * Checks that ticking the mouse item in a Serial session shows "Cannot start Mouse" instead of
 * starting it, and that after OK the item is unticked and mouse redirection stays off.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fennolio.redirection.RedirSession;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class SerialMouseTest extends ConsoleFixture {

	@Test
	void mouseRedirectionOnASerialSessionSaysItIsNotSupported() throws Exception {
		startSp("--address", "127.0.3.3");
		FrameMain frame = startConsole("16", "127.0.3.3");
		login("127.0.3.3", "root", "changeme", "Serial");
		RedirSession session = frame.getRedirSession(0);
		// Holding the write lock shows the serial session is fully up before the mouse is tried.
		waitFor("the write lock", () -> session.hidSession != null && session.hidSession.isKeyRedirActive());
		AbstractButton mouse = field(frame, "mouseMenuCheck");
		choose(mouse);
		JDialog dialog = waitForDialog("Cannot start Mouse");
		assertEquals("Mouse redirection not supported in Serial redirection", message(dialog));
		press(dialog, "OK");
		waitFor("the mouse item unchecked", () -> !mouse.isSelected());
		assertFalse(session.hidSession.isMouseRedirActive());
	}
}
