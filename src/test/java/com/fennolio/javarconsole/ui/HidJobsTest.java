/*
 * Drives keyboard and mouse redirection of one console session by calling the panel's listeners
 * directly. Results are read back from the SpStandIn host screen: its text, its key log of "+name"
 * presses and "-name" releases, its last click and its pointer position. open must run first in
 * each test, since it starts host and console and fills the frame, session and panel fields that
 * every helper uses. The LED labels' tooltips report lock states.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fennolio.redirection.RedirSession;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import sp.HostScreen;
import sp.SpStandIn;

/**
 * Keyboard and mouse redirection and the Keyboard menu against an SP stand-in
 */
class HidJobsTest extends ConsoleFixture {

	private FrameMain frame;
	private RedirSession session;
	private JRedirPanel panel;

	/**
	 * Puts --address and the address before any extra options, so open("x", "--relative-mouse")
	 * starts the SP with --address x --relative-mouse. The wait returns only when both
	 * redirections are on and the panel has key listeners and a mouse handler, because the helpers
	 * call these directly.
	 */
	private HostScreen open(String address, String... spOptions) throws Exception {
		String[] args = new String[spOptions.length + 2];
		args[0] = "--address";
		args[1] = address;
		System.arraycopy(spOptions, 0, args, 2, spOptions.length);
		SpStandIn sp = startSp(args);
		frame = startConsole("16", address, "root", "changeme");
		session = frame.getRedirSession(0);
		panel = frame.getRedirPanel(session);
		waitFor("keyboard and mouse redirection, which start with the session", () -> session.hidSession != null
				&& session.hidSession.isKeyRedirActive() && panel.getKeyListeners().length > 0
				&& session.hidSession.isMouseRedirActive() && panel.mouse != null);
		return sp.getScreen();
	}

	/**
	 * Calls every key listener directly on the test thread, not through the AWT queue; with
	 * CHAR_UNDEFINED only the key code carries the key, and any type other than KEY_PRESSED is
	 * delivered as a release.
	 */
	private void key(int type, int code) {
		KeyEvent e = new KeyEvent(panel, type, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : panel.getKeyListeners()) {
			if (type == KeyEvent.KEY_PRESSED) {
				l.keyPressed(e);
			} else {
				l.keyReleased(e);
			}
		}
	}

	/**
	 * Each code is pressed and released before the next, so type(VK_A, VK_B) sends press A,
	 * release A, press B, release B.
	 */
	private void type(int... codes) {
		for (int code : codes) {
			key(KeyEvent.KEY_PRESSED, code);
			key(KeyEvent.KEY_RELEASED, code);
		}
	}

	private String tip(String label) {
		return ((JLabel) field(frame, label)).getToolTipText();
	}

	@Test
	void typingReachesTheHostAndLockKeysLightTheLeds() throws Exception {
		HostScreen host = open("127.0.0.10");
		// Shift is held across H only, giving "H", then "i" and a space; Caps Lock uppercases the
		// A and Num Lock types nothing, which yields "Hi A".
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
		type(KeyEvent.VK_H);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
		type(KeyEvent.VK_I, KeyEvent.VK_SPACE, KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_A, KeyEvent.VK_NUM_LOCK);
		waitFor("text on the host", () -> host.getText().equals("Hi A"));
		waitFor("Caps Lock LED", () -> tip("capsLabel").equals("Caps Lock is on"));
		waitFor("Num Lock LED", () -> tip("numLabel").equals("Num Lock is on"));
		assertEquals("Scroll Lock is off", tip("scrollLabel"));
	}

	@Test
	void aCharacterOfTheLocaleTableIsSentAsItsKeyPressedAndReleased() throws Exception {
		Locale locale = Locale.getDefault();
		// The console looks ä up in the German table; finally restores the old default for the
		// tests that follow.
		Locale.setDefault(new Locale("de", "DE"));
		try {
			HostScreen host = open("127.0.0.17");
			long now = System.currentTimeMillis();
			for (KeyListener l : panel.getKeyListeners()) {
				// The events carry no key code, only the char ä, so the key sent has to come from
				// the locale table.
				l.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_UNDEFINED, '\u00e4'));
				l.keyTyped(new KeyEvent(panel, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, '\u00e4'));
				l.keyReleased(new KeyEvent(panel, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_UNDEFINED, '\u00e4'));
			}
			String quote = KeyEvent.getKeyText(KeyEvent.VK_QUOTE);
			waitFor("the quote key pressed and released", () -> host.getKeyLog().endsWith("+" + quote + " -" + quote));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void keyboardMenuSendsItsKeySequences() throws Exception {
		HostScreen host = open("127.0.0.11");
		choose(field(frame, "ctrlAltDelItem"));
		waitFor("Ctrl-Alt-Del", () -> host.getKeyLog().endsWith("+Ctrl +Alt +Delete -Delete -Alt -Ctrl"));
		choose(field(frame, "ctrlSpaceItem"));
		choose(field(frame, "capsLockItem"));
		choose(field(frame, "f10Item"));
		waitFor("Control Space, Caps Lock, F10", () -> host.getKeyLog()
				.endsWith("+Ctrl +Space -Space -Ctrl +Caps Lock -Caps Lock +F10 -F10"));
		// Each Alt item holds its key while ticked, so ticking left then right and unticking in
		// the same order logs "+Alt +Right Alt -Alt -Right Alt".
		choose(field(frame, "leftAltMenuCheck"));
		choose(field(frame, "rightAltMenuCheck"));
		choose(field(frame, "leftAltMenuCheck"));
		choose(field(frame, "rightAltMenuCheck"));
		waitFor("Alt keys held and released", () -> host.getKeyLog().endsWith("+Alt +Right Alt -Alt -Right Alt"));

		// With auto-keybreak on, an explicit press and release of B and of C must still log
		// exactly one release per press.
		choose(field(frame, "autoKeybreakModeCheck"));
		waitFor("auto-keybreak on", () -> session.hidSession.getAutoKeybreakMode());
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_B);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_B);
		type(KeyEvent.VK_C);
		waitFor("a release after each press", () -> host.getKeyLog().endsWith("-F10 +Alt +Right Alt -Alt -Right Alt +B -B +C -C"));

		// Auto-keybreak is unticked first, so the lone Caps Lock press below is judged under
		// stateful locking only.
		choose(field(frame, "autoKeybreakModeCheck"));
		choose(field(frame, "statefulLockingModeCheck"));
		waitFor("stateful locking", () -> ((JCheckBoxMenuItem) field(frame, "statefulLockingModeCheck")).getState());
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CAPS_LOCK);
		waitFor("one local Caps Lock press makes a whole key stroke", () -> host.getKeyLog().endsWith("+C -C +Caps Lock -Caps Lock"));
	}

	@Test
	void mouseFollowsAbsolutelyAndDoubleClickRestartsInput() throws Exception {
		HostScreen host = open("127.0.0.12");
		// In absolute mode panel coordinates pass through unchanged, so the click at 100,200
		// reaches the host at 100,200.
		panel.mouse.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, 200, 0, false));
		panel.mouse.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 200, 1, false, MouseEvent.BUTTON1));
		panel.mouse.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 200, 1, false, MouseEvent.BUTTON1));
		waitFor("click on the host", () -> host.getLastClick().equals("button 1 at 100,200"));

		// Unticking both items stops HID redirection and installs the frame's double-click
		// listener on the panel, checked by identity.
		choose(field(frame, "keyboardMenuCheck"));
		choose(field(frame, "mouseMenuCheck"));
		Object doubleClick = field(frame, "doubleClickListener");
		waitFor("input stopped", () -> !session.hidSession.isRedirActive()
				&& java.util.List.of(panel.getMouseListeners()).contains(doubleClick));
		// A click count of 2 restarts input; the event goes to every mouse listener,
		// doubleClickListener included.
		MouseEvent twice = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1);
		for (MouseListener l : panel.getMouseListeners()) {
			l.mouseClicked(twice);
		}
		waitFor("keyboard and mouse again", () -> session.hidSession.isKeyRedirActive() && session.hidSession.isMouseRedirActive());
		type(KeyEvent.VK_Z);
		waitFor("typing reaches the host again", () -> host.getText().endsWith("z"));
	}

	@Test
	void relativeMouseHidesTheCursorAndSendsMovement() throws Exception {
		HostScreen host = open("127.0.0.13", "--relative-mouse");
		assertSame(field(frame, "invisibleCursor"), panel.getCursor());
		// The center is the scroll offset plus half the window size: with offsets 0,0 and an
		// 800x600 window it is 400,300, so a move to 430,320 is sent as 30,20.
		JScrollPane scroll = (JScrollPane) panel.getParent().getParent();
		Dimension window = panel.getTopLevelAncestor().getSize();
		int centerX = scroll.getHorizontalScrollBar().getValue() + window.width / 2;
		int centerY = scroll.getVerticalScrollBar().getValue() + window.height / 2;
		panel.mouse.mouseMoved(
				new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, centerX + 30, centerY + 20, 0, false));
		waitFor("host pointer moved by the movement", () -> host.getPointerX() == 30 && host.getPointerY() == 20);
	}
}
