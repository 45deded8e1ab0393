package com.fennolio.redirection;

import java.nio.charset.StandardCharsets;

/**
 * Collects the text of a serial console session
 */
public class DecodeSerial extends ScreenDecoder {

	private final StringBuilder all = new StringBuilder();
	/**
	 * all keeps the whole text for getRawBuffer; pending keeps only what getConsoleOutput has not
	 * yet returned.
	 */
	private final StringBuilder pending = new StringBuilder();

	@Override
	public synchronized void decode(byte[] data) {
		String text = new String(data, StandardCharsets.UTF_8);
		all.append(text);
		pending.append(text);
	}

	/**
	 * @return all the console text received
	 */
	public synchronized char[] getRawBuffer() {
		return all.toString().toCharArray();
	}

	/**
	 * @return the console text received since the last call
	 */
	public synchronized char[] getConsoleOutput() {
		char[] text = pending.toString().toCharArray();
		// Emptied under the lock, so each piece of text is returned once.
		pending.setLength(0);
		return text;
	}
}
