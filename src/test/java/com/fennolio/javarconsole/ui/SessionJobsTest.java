/*
 * Exercises FrameMain's Redirection menu against SpStandIn hosts. It covers a failed login then a
 * new start, and stop, start and restart of one session. It also covers a second session in its
 * own tab, tab switching, session deletion, and the removal of a session a full host refuses. Only
 * the shown tab's session is active; the others sit in PAUSED.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoRedir;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The session jobs of the Redirection menu against SP stand-ins
 */
class SessionJobsTest extends ConsoleFixture {

	/**
	 * Types the field lookup as JMenuItem.
	 */
	private static JMenuItem item(FrameMain frame, String name) {
		return field(frame, name);
	}

	@Test
	void wrongPasswordIsRefusedAndStartAsksAgain() throws Exception {
		startSp("--address", "127.0.0.3");
		FrameMain frame = startConsole("16", "127.0.0.3");
		// Null keeps the dialog's type choice; the wrong password ends in an error dialog and a
		// stopped session that stays in its tab.
		login("127.0.0.3", "root", "wrong", null);
		JDialog error = waitForDialog("Video redirection error");
		assertTrue(message(error).startsWith("Unable to login to 127.0.0.3"), message(error));
		press(error, "OK");
		RedirSession session = frame.getRedirSession(0);
		waitFor("stopped", () -> session.videoSession.getRedirectionState() == VideoRedir.STATE_STOPPED);

		// Start on a stopped session asks for credentials again, hence the second login.
		choose(item(frame, "startRedirItem"));
		login("127.0.0.3", "root", "changeme", null);
		waitFor("connected", () -> status(frame).equals("Connected to 127.0.0.3") && session.isRedirActive());
		// The FPS label leaves 0.0 only once frames are counted, so video flows and not just the
		// connection.
		waitFor("frames counted", () -> !((JLabel) field(frame, "fpsLabel")).getText().equals("FPS: 0.0"));
	}

	@Test
	void stopStartRestartNewSessionSwitchAndDelete() throws Exception {
		startSp("--address", "127.0.0.4");
		startSp("--address", "127.0.0.5");
		FrameMain frame = startConsole("16", "127.0.0.4", "root", "changeme");
		RedirSession first = frame.getRedirSession(0);
		waitFor("first active", first::isRedirActive);

		choose(item(frame, "stopRedirItem"));
		press(waitForDialog("Stop Redirection"), "Yes");
		waitFor("stopped", () -> first.videoSession.getRedirectionState() == VideoRedir.STATE_STOPPED
				&& status(frame).equals("Disconnected"));
		choose(item(frame, "startRedirItem"));
		waitFor("started again", first::isRedirActive);
		// Kept so the wait can prove by identity that restart built a new connection.
		Object connection = first.videoSession.packetMaster;
		choose(item(frame, "restartRedirItem"));
		press(waitForDialog("Restart Redirection"), "Yes");
		waitFor("restarted", () -> first.isRedirActive() && first.videoSession.packetMaster != connection
				&& status(frame).equals("Connected to 127.0.0.4"));

		choose(item(frame, "addSessionMenuItem"));
		enter("New Session Creation", "127.0.0.5");
		login("127.0.0.5", "root", "changeme", null);
		waitFor("one more tab", () -> frame.getSessionCount() == 2);
		RedirSession second = frame.getRedirSession(1);
		waitFor("second active, first paused", () -> second.videoSession.getRedirectionState() == VideoRedir.STATE_REDIRECTION_ACTIVE
				&& first.videoSession.getRedirectionState() == VideoRedir.STATE_PAUSED);

		// setActiveTab is a Swing call, so it runs on the event thread and invokeAndWait returns
		// once it is done.
		SwingUtilities.invokeAndWait(() -> frame.setActiveTab(0));
		waitFor("first resumed, second paused", () -> first.videoSession.getRedirectionState() == VideoRedir.STATE_REDIRECTION_ACTIVE
				&& second.videoSession.getRedirectionState() == VideoRedir.STATE_PAUSED);

		choose(item(frame, "delSessionMenuItem"));
		press(waitForDialog("Stop Redirection"), "Yes");
		// Deleting the first tab moves the second to index 0.
		waitFor("first deleted", () -> frame.getSessionCount() == 1 && frame.getRedirSession(0) == second);
		assertEquals(VideoRedir.STATE_STOPPED, first.videoSession.getRedirectionState());
	}

	@Test
	void aFullSpRemovesTheSession() throws Exception {
		// With --max-clients 1 the library session below takes the only slot, so the console's
		// login is turned away with Max Sessions.
		startSp("--address", "127.0.0.6", "--max-clients", "1");
		RedirSession other = new RedirSession("127.0.0.6", "root", "changeme", true);
		other.startRedirection();
		waitFor("other client", other::isRedirActive);

		FrameMain frame = startConsole("16", "127.0.0.6", "root", "changeme");
		JDialog full = waitForDialog("Max Sessions");
		assertEquals("The maximum number of connections has been reached", message(full));
		press(full, "OK");
		waitFor("session removed", () -> frame.getSessionCount() == 0);
		// Closes the other client so its connection does not outlive the test.
		other.stopRedirection();
	}
}
