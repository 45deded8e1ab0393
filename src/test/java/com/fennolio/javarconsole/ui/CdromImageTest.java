/*
 * Redirects an ISO image chosen in the file chooser, then unticks the menu check and confirms the
 * stop, following both the medium on the host and the status icon.
 */
package com.fennolio.javarconsole.ui;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class CdromImageTest extends ConsoleFixture {

	@Test
	void theHostReadsTheChosenIsoImageUntilItIsUnticked() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.1.1");
		FrameMain frame = startConsole("16", "127.0.1.1", "root", "changeme");
		JLabel icon = field(frame, "cdromLabel");
		choose(frame, "cdromImageMenuCheck");
		chooseFile(isoImage("IMAGE_DISC"));
		waitFor("the volume on the host", () -> "volume IMAGE_DISC".equals(sp.getScreen().getMedia(0)));
		// Icons are compared by identity with the frame's own icon fields.
		waitFor("the active icon", () -> icon.getIcon() == field(frame, "cdromIcon"));
		choose(frame, "cdromImageMenuCheck");
		press(waitForDialog("Stop Redirection"), "Yes");
		waitFor("the medium gone from the host", () -> sp.getScreen().getMedia(0) == null);
		waitFor("the gray icon", () -> icon.getIcon() == field(frame, "cdromGrayIcon"));
	}
}
