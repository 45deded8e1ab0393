/*
 * A chassis SP lists two blade SPs, and adding a session to it through the New Session dialog must
 * give two tabs. Only the shown blade logs in and redirects. Showing a tab for the first time asks
 * for that blade's login, and whichever session is hidden is paused.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoRedir;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A new session to a chassis opens one tab per blade
 */
class BladeTest extends ConsoleFixture {

	@Test
	void chassisOpensATabPerBladeEachLoggingInWhenShown() throws Exception {
		startSp("--address", "127.0.0.14", "--blades", "127.0.0.15,127.0.0.16");
		startSp("--address", "127.0.0.15");
		startSp("--address", "127.0.0.16");
		FrameMain frame = startConsole();
		// The click is queued with invokeLater, which leaves this thread free to fill in the
		// dialog it opens.
		choose(field(frame, "addSessionMenuItem"));
		enter("New Session Creation", "127.0.0.14");

		login("127.0.0.15", "root", "changeme", null);
		assertEquals(2, frame.getSessionCount());
		RedirSession first = frame.getRedirSession(0);
		RedirSession second = frame.getRedirSession(1);
		assertEquals("127.0.0.16", second.getHost());
		waitFor("first blade shown", () -> first.isRedirActive() && status(frame).equals("Connected to 127.0.0.15"));
		// The second tab has not been shown yet, so its video stays stopped.
		assertEquals(VideoRedir.STATE_STOPPED, second.videoSession.getRedirectionState());

		SwingUtilities.invokeAndWait(() -> frame.setActiveTab(1));
		login("127.0.0.16", "root", "changeme", null);
		waitFor("second blade shown, first paused", () -> second.videoSession.getRedirectionState() == VideoRedir.STATE_REDIRECTION_ACTIVE
				&& first.videoSession.getRedirectionState() == VideoRedir.STATE_PAUSED);
		SwingUtilities.invokeAndWait(() -> frame.setActiveTab(0));
		waitFor("first blade resumed", () -> first.videoSession.getRedirectionState() == VideoRedir.STATE_REDIRECTION_ACTIVE
				&& second.videoSession.getRedirectionState() == VideoRedir.STATE_PAUSED);
	}
}
