/*
 * Starts one SP and several serial sessions on it and checks the write lock's rules through the
 * status each session is told. A session is told "1" when granted, "2" when another user holds the
 * lock and "0" when it loses it. Library sessions built by console report through the proxy
 * callback, while the FrameMain console answers with its own dialogs for forcing and losing the
 * lock.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennolio.redirection.DecodeSerial;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.VideoCallbacks;
import com.fennolio.redirection.protocol.SerialTakeWritelock;

import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * The serial console's write lock between the console (FrameMain) and other consoles,
 * which are driven through the library (RedirSession) in the same JVM.
 */
class SerialWriteLockTest extends ConsoleFixture {

	/** A serial session through the library; each write status the SP sends it goes to told as "status user" */
	static RedirSession console(String host, List<String> told) throws Exception {
		RedirSession session = new RedirSession(host, "root", "changeme", true);
		session.setVideoParams(0, false);
		// The proxy records serialdWriteStatusCallback only and returns null for every callback.
		session.videoSession.addVideoCallbacks((VideoCallbacks) Proxy.newProxyInstance(VideoCallbacks.class.getClassLoader(),
				new Class<?>[] {VideoCallbacks.class}, (proxy, method, args) -> {
					if (method.getName().equals("serialdWriteStatusCallback")) {
						told.add(args[0] + " " + args[1]);
					}
					return null;
				}));
		session.startRedirection();
		waitFor("the serial session", session::isRedirActive);
		return session;
	}

	/** Asks for the write lock until it is granted: a release on another connection may not have been read yet */
	static void askUntilGranted(RedirSession session, List<String> told) throws Exception {
		// Always sends once (i == 0), then retries while the last answer is not "1 root", up to 40
		// requests with 50 ms pauses, about two seconds of sleep at most. Each request waits for
		// one more answer, so the check reads the reply to that request.
		for (int i = 0; i < 40 && (i == 0 || !told.get(told.size() - 1).equals("1 root")); i++) {
			int answers = told.size();
			session.videoSession.packetMaster.sendPacket(new SerialTakeWritelock(SerialTakeWritelock.REQUEST));
			waitFor("the answer", () -> told.size() > answers);
			Thread.sleep(i == 0 ? 0 : 50);
		}
		// Fails with the last answer if all 40 requests were refused.
		assertEquals("1 root", told.get(told.size() - 1));
	}

	@Test
	void aSecondConsoleAsksWhetherToForceTheWriteLock() throws Exception {
		startSp("--address", "127.0.3.4");
		List<String> toldFirst = new CopyOnWriteArrayList<String>();
		RedirSession first = console("127.0.3.4", toldFirst);
		first.startHIDRedir(true);
		waitFor("the lock for the first console", () -> toldFirst.equals(List.of("1 root")));

		FrameMain frame = startConsole("16", "127.0.3.4");
		login("127.0.3.4", "root", "changeme", "Serial");
		JDialog ask = waitForDialog("Force Keyboard");
		assertTrue(message(ask).startsWith("Warning: User root currently has write"), message(ask));
		// Declining leaves the lock with the first session, as the first session's 'a' on this
		// console's screen and its unchanged status list show.
		press(ask, "No");
		RedirSession session = frame.getRedirSession(0);
		first.hidSession.setKeyRedir(true);
		first.hidSession.sendKeyEvent(KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, 'a');
		waitFor("the first console still writing", () -> serialScreen(frame, session).endsWith("host$ a"));
		assertEquals(List.of("1 root"), toldFirst);

		// Ticking the keyboard item asks again; Yes forces the lock, so the first session is told
		// "0" and this console's keyboard turns on.
		choose(field(frame, "keyboardMenuCheck"));
		press(waitForDialog("Force Keyboard"), "Yes");
		waitFor("the lock lost by the first console", () -> toldFirst.equals(List.of("1 root", "0 root")));
		waitFor("the lock for the second console", () -> session.hidSession.isKeyRedirActive());

		// Forcing the lock back from the library session makes the console show Write Lock Lost
		// and turn its keyboard off after OK.
		first.videoSession.packetMaster.sendPacket(new SerialTakeWritelock(SerialTakeWritelock.FORCE));
		JDialog lost = waitForDialog("Write Lock Lost");
		assertEquals("Serial Console write lock has been taken by another user", message(lost));
		press(lost, "OK");
		waitFor("the keyboard off", () -> !session.hidSession.isKeyRedirActive());
	}

	@Test
	void theWriteLockHasOneHolderUntilItReleasesItOrLeaves() throws Exception {
		startSp("--address", "127.0.3.5");
		List<String> toldA = new CopyOnWriteArrayList<String>();
		List<String> toldB = new CopyOnWriteArrayList<String>();
		RedirSession a = console("127.0.3.5", toldA);
		RedirSession b = console("127.0.3.5", toldB);
		a.startHIDRedir(true);
		waitFor("the lock for A", () -> toldA.equals(List.of("1 root")));
		b.startHIDRedir(true);
		waitFor("B told that A holds it", () -> toldB.equals(List.of("2 root")));

		a.hidSession.setKeyRedir(true);
		b.hidSession.setKeyRedir(true);
		// B types first but holds no lock; the host screen, read through B's decoder, must end in
		// "a" alone.
		b.hidSession.sendKeyEvent(KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, 'b');
		a.hidSession.sendKeyEvent(KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, 'a');
		waitFor("only the holder's key on the host", () -> new String(
				((DecodeSerial) b.videoSession.screenDecoder).getRawBuffer()).endsWith("host$ a"));

		b.stopHIDRedir(); // a release by a console without the lock changes nothing
		b.startHIDRedir(true);
		waitFor("B told again that A holds it", () -> toldB.equals(List.of("2 root", "2 root")));

		a.stopHIDRedir();
		askUntilGranted(b, toldB);
		b.videoSession.stopRedirection(); // B leaves without releasing
		// A must be granted the lock again, so a holder leaving frees it.
		askUntilGranted(a, toldA);
	}
}
