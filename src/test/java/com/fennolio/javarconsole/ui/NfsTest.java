package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

/** The NFS items show in AST sessions only; their actions are run here in a G3 session */
class NfsTest extends ConsoleFixture {

	/**
	 * The host reads an NFS path in slot 0 (CD-ROM) and slot 1 (floppy), so only the host ever
	 * opens these files.
	 */
	@Test
	void theHostReadsAnNfsPathItselfWhichTheClientCannotOpen() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.1.4");
		FrameMain frame = startConsole("16", "127.0.1.4", "root", "changeme");
		choose(frame, "ast2000CdromNfsMenuCheck");
		enter("CDROM Image Over NFS", "127.0.1.4:" + isoImage("NFS_DISC").getPath());
		waitFor("the volume on the host", () -> String.valueOf(sp.getScreen().getMedia(0)).startsWith("volume NFS_DISC (NFS"));
		choose(frame, "ast2000FloppyNfsMenuCheck");
		// a server whose name begins with nfs is no nfs:// source
		enter("Floppy Image Over NFS", "nfsserver:" + floppyImage("NFSBOOT").getPath());
		// The source is reported with a slash after the server name, so the path stays apart from
		// the server.
		waitFor("the OEM name on the host", () -> String.valueOf(sp.getScreen().getMedia(1)).startsWith("OEM name NFSBOOT (NFS nfsserver:/"));

		// Choosing a ticked item again stops that redirection, after a confirmation.
		choose(frame, "ast2000FloppyNfsMenuCheck");
		press(waitForDialog("Stop Redirection"), "Yes");
		waitFor("the floppy gone from the host", () -> sp.getScreen().getMedia(1) == null);
		press(frame.getDevicesMenu().getPopupMenu(), "Save as host defaults");
		// The default true makes this fail if nothing was saved; false means the stopped floppy is
		// saved as off.
		assertFalse(Preferences.userNodeForPackage(FrameMain.class).getBoolean("redirFloppyNfsImage:127.0.1.4", true));
	}
}
