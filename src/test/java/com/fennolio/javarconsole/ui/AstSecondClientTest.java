/*
 * Connects a session without a window first, so the console joins the same ast2000 SP as the
 * second client. While both are on, the console shows the source size in a scroll pane, counts two
 * clients and disables Allow Scaling. Once the first session stops, the console is the only
 * client, gets scaling back and places its panel directly in the tab.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennolio.redirection.RedirSession;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

/**
 * The console under test is the second client of the host; the first is a session
 * driven at the library level in the same JVM (FrameMain is a singleton).
 */
class AstSecondClientTest extends ConsoleFixture {

	@Test
	void aSecondConsoleIsNotTheFirstClientAndMayNotScale() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.2.2", "--video", "ast2000");
		RedirSession first = new RedirSession("127.0.2.2", "root", "changeme", true);
		first.startRedirection();
		waitFor("the first client", first::isRedirActive);
		FrameMain frame = startConsole("16", "127.0.2.2", "root", "changeme");
		RedirSession session = frame.getRedirSession(0);
		JLabel clients = field(frame, "activeClientsLabel");
		waitFor("the host screen at source size in a scroll pane", () -> session.isRedirActive()
				&& frame.getSessionTabsPane().getComponentAt(0) == session.getAst2000DisplayScrollPanel()
				&& maxDiff(session.videoSession.vidclnt.m_decode.getM_image(), hostPixels(sp, 1024, 768), 1) <= 7);
		assertEquals("Active Clients: 2", clients.getText());
		assertFalse(frame.getAllowScalingMenuCheck().isEnabled());
		// The first session sees the same count and keeps its first-client status after the
		// console joins.
		assertEquals(2, first.videoSession.getActiveClients());
		assertTrue(first.videoSession.isFirstClient());
		first.stopRedirection();
		waitFor("the console as the only and first client", () -> clients.getText().equals("Active Clients: 1")
				&& frame.getAllowScalingMenuCheck().isEnabled()
				&& frame.getSessionTabsPane().getComponentAt(0) == frame.getRedirPanel(session));
	}
}
