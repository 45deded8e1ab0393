/*
 * Types a drive path into the CD-ROM selection. A missing path gives an error dialog, while the
 * path of an ISO image file is accepted and its volume name reaches the host.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class CdromDriveTest extends ConsoleFixture {

	@Test
	void aTypedDrivePathIsRedirectedAndAMissingOneRefused() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.1.2");
		FrameMain frame = startConsole("16", "127.0.1.2", "root", "changeme");
		choose(frame, "cdromMenuCheck");
		enter("CD-ROM Selection", "/dev/no-such-drive");
		JDialog error = waitForDialog("Cannot redirect CD-ROM");
		assertTrue(message(error).startsWith("CD-ROM redirection failed to start"), message(error));
		press(error, "OK");
		choose(frame, "cdromMenuCheck");
		// After OK on the error, the menu check is chosen again for a second try.
		enter("CD-ROM Selection", isoImage("DRIVE_DISC").getPath());
		waitFor("the volume on the host", () -> "volume DRIVE_DISC".equals(sp.getScreen().getMedia(0)));
	}
}
