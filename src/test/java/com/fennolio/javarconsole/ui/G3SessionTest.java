/*
 * Checks that a console logged in from the command line streams the host screen. Each test
 * compares the shown session decoder's raw buffer with the host pixels packed the same way. One
 * test runs at 16 bits per pixel with one session. The other runs at 8 bits with two sessions,
 * where only the shown tab is active.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fennolio.redirection.DecodeD4Ln16;
import com.fennolio.redirection.DecodeD4Ln8;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoRedir;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class G3SessionTest extends ConsoleFixture {

	/** The host screen as RGB565, the way the console's 16-bit buffer holds it */
	static short[] rgb565(SpStandIn sp) {
		int[] pixels = sp.getScreen().pixels();
		short[] out = new short[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Keeps the top 5 red, 6 green and 5 blue bits; for 0xFF8040, 31<<11 | 32<<5 | 8 gives
			// 0xFC08.
			out[i] = (short) ((((p >> 16) & 0xff) >> 3) << 11 | (((p >> 8) & 0xff) >> 2) << 5 | ((p & 0xff) >> 3));
		}
		return out;
	}

	/** The host screen as RGB 3-3-2, the way the console's 8-bit buffer holds it */
	static byte[] rgb332(SpStandIn sp) {
		int[] pixels = sp.getScreen().pixels();
		byte[] out = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Keeps the top 3 red bits in place, moves the top 3 green bits to bits 4..2 and the
			// top 2 blue bits to bits 1..0; for 0xFF8040, 0xE0 | 0x10 | 0x01 gives 0xF1.
			out[i] = (byte) ((((p >> 16) & 0xff) & 0xe0) | ((((p >> 8) & 0xff) >> 3) & 0x1c) | ((p & 0xff) >> 6));
		}
		return out;
	}

	@Test
	void loginFromTheCommandLineShowsTheHostScreen() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.0.9");
		FrameMain frame = startConsole("16", "127.0.0.9", "root", "changeme");
		RedirSession session = frame.getRedirSession(0);
		waitFor("active session", session::isRedirActive);
		waitFor("status", () -> status(frame).equals("Connected to 127.0.0.9"));
		waitFor("host screen in the panel", () -> Arrays.equals(rgb565(sp),
				((DecodeD4Ln16) session.videoSession.screenDecoder).getRawBuffer()));
		assertEquals("Active Clients: 1", ((javax.swing.JLabel) field(frame, "activeClientsLabel")).getText());
	}

	@Test
	void twoTriplesAtEightBitsOpenTwoTabs() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.0.7");
		startSp("--address", "127.0.0.8");
		FrameMain frame = startConsole("8", "127.0.0.7", "root", "changeme", "127.0.0.8", "root", "changeme");
		assertEquals(2, frame.getSessionCount());
		RedirSession shown = frame.getRedirSession(0);
		RedirSession other = frame.getRedirSession(1);
		// The session in the hidden tab must reach PAUSED before the shown one is checked, so both
		// connections have come up first.
		waitFor("second tab started and paused", () -> other.videoSession.getRedirectionState() == VideoRedir.STATE_PAUSED);
		waitFor("first tab active", shown::isRedirActive);
		assertEquals(8, shown.videoSession.getBpp());
		waitFor("8-bit host screen in the panel", () -> Arrays.equals(rgb332(sp),
				((DecodeD4Ln8) shown.videoSession.screenDecoder).getRawBuffer()));
	}
}
