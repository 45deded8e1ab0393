package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fennolio.redirection.DecodeD4Ln16;
import com.fennolio.redirection.RedirSession;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class G3SessionTest extends ConsoleFixture {

	/** The host screen as RGB565, the way the console's 16-bit buffer holds it */
	static short[] rgb565(SpStandIn sp) {
		int[] pixels = sp.getScreen().pixels();
		short[] out = new short[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			out[i] = (short) ((((p >> 16) & 0xff) >> 3) << 11 | (((p >> 8) & 0xff) >> 2) << 5 | ((p & 0xff) >> 3));
		}
		return out;
	}

	@Test
	void loginFromTheCommandLineShowsTheHostScreen() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.0.1");
		FrameMain frame = startConsole("16", "127.0.0.1", "root", "changeme");
		RedirSession session = frame.getRedirSession(0);
		waitFor("active session", session::isRedirActive);
		waitFor("status", () -> status(frame).equals("Connected to 127.0.0.1"));
		short[] expected = rgb565(sp);
		waitFor("host screen in the panel", () -> java.util.Arrays.equals(expected,
				((DecodeD4Ln16) session.videoSession.screenDecoder).getRawBuffer()));
		assertEquals("Active Clients: 1", ((javax.swing.JLabel) field(frame, "activeClientsLabel")).getText());
	}
}
