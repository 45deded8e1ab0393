package com.fennolio.redirection;

/**
 * Told what the host's keyboard reports
 */
public interface KeyboardCallbacks {

	/** Keyboard redirection failed */
	void keyboardErrorCallback(String message);

	/**
	 * The host's lock-key state
	 * @param status bits: 1 Num Lock, 2 Caps Lock, 4 Scroll Lock
	 */
	void gotStatusPacket(int status);
}
