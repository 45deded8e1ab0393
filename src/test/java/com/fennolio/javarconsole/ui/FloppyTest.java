/*
 * Checks floppy redirection against an SpStandIn host: a picked image must show its OEM name in
 * host media slot 1, unticking the item and confirming empties that slot, and the drive item then
 * takes a typed image path instead.
 */
package com.fennolio.javarconsole.ui;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class FloppyTest extends ConsoleFixture {

	@Test
	void theHostReadsTheBootSectorOfAFloppyImageOrDrive() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.1.3");
		FrameMain frame = startConsole("16", "127.0.1.3", "root", "changeme");
		choose(frame, "floppyImageMenuCheck");
		chooseFile(floppyImage("MSDOS5.0"));
		waitFor("the OEM name on the host", () -> "OEM name MSDOS5.0".equals(sp.getScreen().getMedia(1)));
		choose(frame, "floppyImageMenuCheck");
		// The host slot clears only after Yes confirms the stop.
		press(waitForDialog("Stop Redirection"), "Yes");
		waitFor("the medium gone from the host", () -> sp.getScreen().getMedia(1) == null);
		choose(frame, "floppyMenuCheck");
		enter("Floppy Selection", floppyImage("MKFS.FAT").getPath());
		waitFor("the OEM name on the host", () -> "OEM name MKFS.FAT".equals(sp.getScreen().getMedia(1)));
	}
}
