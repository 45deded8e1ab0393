/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import java.awt.event.KeyEvent;

/**
 * The host's keyboard and mouse: turns the key codes the console sends into
 * characters on the host screen, keeps the lock keys and moves the pointer.
 */
public class SpKeyboard {

	public static final int NUM_LOCK = 1;
	public static final int CAPS_LOCK = 2;
	public static final int SCROLL_LOCK = 4;

	private final HostScreen screen;
	private boolean shift = false;
	private int buttons = 0;

	public SpKeyboard(HostScreen screen) {
		this.screen = screen;
	}

	/**
	 * A key reaches the host
	 * @return true when a lock key changed the lock state
	 */
	public synchronized boolean key(int keyCode, int location, boolean press) {
		screen.logKey((press ? "+" : "-") + (location == KeyEvent.KEY_LOCATION_RIGHT ? "Right " : "") + KeyEvent.getKeyText(keyCode));
		if (keyCode == KeyEvent.VK_SHIFT) {
			shift = press;
			return false;
		}
		if (!press) {
			return false;
		}
		int lock = lockBit(keyCode);
		if (lock != 0) {
			screen.setLocks(screen.getLocks() ^ lock);
			return true;
		}
		char c = toChar(keyCode, shift, (screen.getLocks() & CAPS_LOCK) != 0);
		if (c != 0) {
			screen.type(String.valueOf(c));
		}
		return false;
	}

	static int lockBit(int keyCode) {
		switch (keyCode) {
			case KeyEvent.VK_NUM_LOCK: return NUM_LOCK;
			case KeyEvent.VK_CAPS_LOCK: return CAPS_LOCK;
			case KeyEvent.VK_SCROLL_LOCK: return SCROLL_LOCK;
			default: return 0;
		}
	}

	/**
	 * The character a US keyboard types for a key
	 * @return the character, or 0 for a key that types none
	 */
	static char toChar(int keyCode, boolean shift, boolean capsLock) {
		if (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) {
			char c = (char) ('a' + keyCode - KeyEvent.VK_A);
			return shift != capsLock ? Character.toUpperCase(c) : c;
		}
		if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
			return shift ? ")!@#$%^&*(".charAt(keyCode - KeyEvent.VK_0) : (char) keyCode;
		}
		switch (keyCode) {
			case KeyEvent.VK_SPACE: return ' ';
			case KeyEvent.VK_ENTER: return '\n';
			case KeyEvent.VK_BACK_SPACE: return '\b';
			case KeyEvent.VK_PERIOD: return shift ? '>' : '.';
			case KeyEvent.VK_COMMA: return shift ? '<' : ',';
			case KeyEvent.VK_MINUS: return shift ? '_' : '-';
			case KeyEvent.VK_SLASH: return shift ? '?' : '/';
			default: return 0;
		}
	}

	/**
	 * The mouse reaches the host
	 * @param absolute true for a position, false for a movement
	 */
	public synchronized void mouse(boolean absolute, int x, int y, int newButtons) {
		if (absolute) {
			screen.setPointer(x, y);
		} else {
			screen.setPointer(Math.max(screen.getPointerX(), 0) + x, Math.max(screen.getPointerY(), 0) + y);
		}
		int pressed = newButtons & ~buttons;
		buttons = newButtons;
		if (pressed != 0) {
			screen.setLastClick("button " + pressed + " at " + screen.getPointerX() + "," + screen.getPointerY());
		}
	}
}
