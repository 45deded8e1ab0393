package com.fennolio.redirection;

import java.io.IOException;

/**
 * Keyboard and mouse redirection of a session, over the session's connection
 */
public class KeymouseRedir {

	public MouseProcessor mouseProcessor = new MouseProcessor();
	private KeyboardCallbacks keyboardCallbacks;
	private boolean redirActive = false;
	private boolean keyRedir = false;
	private boolean mouseRedir = false;
	private boolean autoKeybreakMode = false;

	/**
	 * Starts the redirection over the video session's connection
	 * @param video the session's video redirection
	 * @param ledStatus true to have the SP report the host's lock-key state
	 * @throws RedirectionException when it cannot be started
	 */
	void startRedirection(VideoRedir video, boolean ledStatus) throws RedirectionException {
		throw new RedirectionException("Keyboard and mouse redirection is not available yet");
	}

	public void stopRedirection() {
		redirActive = false;
	}

	public boolean isRedirActive() {
		return redirActive;
	}

	public boolean isKeyRedirActive() {
		return redirActive && keyRedir;
	}

	public boolean isMouseRedirActive() {
		return redirActive && mouseRedir;
	}

	public boolean isAbsoluteMode() {
		return true;
	}

	public void setKeyRedir(boolean on) {
		keyRedir = on;
	}

	public void setMouseRedir(boolean on) {
		mouseRedir = on;
	}

	public void sendKeyEvent(int keyCode, int keyLocation, boolean press) throws IOException, RedirectionException {
		throw new RedirectionException("Keyboard redirection is not available yet");
	}

	public void sendKeyEvent(int keyCode, int keyLocation, boolean press, char keyChar) throws IOException, RedirectionException {
		throw new RedirectionException("Keyboard redirection is not available yet");
	}

	public void sendMouseEvent(int x, int y, boolean isG3) throws IOException, RedirectionException {
		throw new RedirectionException("Mouse redirection is not available yet");
	}

	public void sendMouseEvent(int x, int y, int buttons, boolean isG3) throws IOException, RedirectionException {
		throw new RedirectionException("Mouse redirection is not available yet");
	}

	public boolean getAutoKeybreakMode() {
		return autoKeybreakMode;
	}

	public void setAutoKeybreakMode(boolean on) {
		autoKeybreakMode = on;
	}

	public KeyboardCallbacks getKeyboardCallbacks() {
		return keyboardCallbacks;
	}

	public void addKeyboardCallbacks(KeyboardCallbacks cb) {
		keyboardCallbacks = cb;
	}
}
