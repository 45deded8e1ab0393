/*
 * Logs in with the Serial type and checks that the panel shows the host's serial console and
 * echoes typed keys once keyboard redirection holds the write lock.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class SerialConsoleTest extends ConsoleFixture {

	@Test
	void choosingSerialShowsTheConsoleAndEchoesWhatIsTyped() throws Exception {
		startSp("--address", "127.0.3.1");
		FrameMain frame = startConsole("16", "127.0.3.1");
		login("127.0.3.1", "root", "changeme", "Serial");
		RedirSession session = frame.getRedirSession(0);
		waitFor("the console text", () -> serialScreen(frame, session)
				.equals("Serial console of SP stand-in 127.0.3.1\nhost$"));
		waitFor("the write lock", () -> session.hidSession.isKeyRedirActive());
		JRedirPanel panel = frame.getRedirPanel(session);
		for (char c : "lsx".toCharArray()) {
			type(panel, KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
		// Backspace removes the x and Escape echoes as ^[, so after Enter the line reads "ls^["
		// followed by a new prompt.
		type(panel, KeyEvent.VK_BACK_SPACE, '\b');
		type(panel, KeyEvent.VK_ESCAPE, (char) 27);
		type(panel, KeyEvent.VK_ENTER, '\n');
		waitFor("the echo", () -> serialScreen(frame, session).endsWith("\nhost$ ls^[\nhost$"));
	}
}
