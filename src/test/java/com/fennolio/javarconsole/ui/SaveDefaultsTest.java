/*
 * Checks that "Save as host defaults" stores a running CD-ROM image redirection for its host. It
 * also checks that stopping the session stops that redirection, and that a second console on the
 * same host restarts it by itself with its menu item ticked.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class SaveDefaultsTest extends ConsoleFixture {

	@Test
	void savedRedirectionsStartAgainWithTheConsoleAndStopWithTheSession() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(FrameMain.class);
		// Saved keys end with ":" plus the host address; leftovers are removed so only what this
		// test saves can start the redirection.
		for (String key : prefs.keys()) {
			if (key.endsWith(":127.0.1.5")) {
				prefs.remove(key);
			}
		}
		SpStandIn sp = startSp("--address", "127.0.1.5");
		FrameMain frame = startConsole("16", "127.0.1.5", "root", "changeme");
		choose(frame, "cdromImageMenuCheck");
		chooseFile(isoImage("SAVED_DISC"));
		waitFor("the volume on the host", () -> "volume SAVED_DISC".equals(sp.getScreen().getMedia(0)));
		press(frame.getDevicesMenu().getPopupMenu(), "Save as host defaults");
		choose(frame, "stopRedirItem");
		press(waitForDialog("Stop Redirection"), "Yes");
		waitFor("the medium gone from the host", () -> sp.getScreen().getMedia(0) == null);
		assertFalse(frame.getRedirSession(0).cdromSession.isRedirActive());

		FrameMain again = startConsole("16", "127.0.1.5", "root", "changeme");
		waitFor("the saved volume on the host", () -> "volume SAVED_DISC".equals(sp.getScreen().getMedia(0)));
		waitFor("CD-ROM Image... ticked", ((JCheckBoxMenuItem) field(again, "cdromImageMenuCheck"))::isSelected);
	}
}
