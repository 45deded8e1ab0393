/*
 * Stand-in for the JTA terminal library (de.mud.terminal), which no package
 * registry serves. Written for this project from what SerialTerminal uses;
 * the terminal emulation itself is handed on to jvt220 (VT220Terminal).
 */
package de.mud.terminal;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.SwingUtilities;

import nl.lxtreme.jvt220.terminal.vt220.VT220Terminal;

/**
 * The terminal emulation: text from the host goes in through
 * {@link #putString(String)}, the bytes the terminal sends back (typed keys,
 * answers to queries) come out through {@link #write(byte[])}.
 */
public abstract class vt320 {
	private final VT220Terminal emulator;
	/** Text received but not yet taken by the parser (an unfinished escape sequence). */
	private final StringBuilder pending = new StringBuilder();

	/**
	 * Constructor
	 * @param width the number of columns
	 * @param height the number of rows
	 */
	public vt320(int width, int height) {
		emulator = new VT220Terminal(width, height);
	}

	/**
	 * Sends bytes from the terminal to the host.
	 * @param b the bytes produced by the terminal, e.g. for a typed key
	 */
	public abstract void write(byte[] b);

	/**
	 * Puts text received from the host on the terminal screen. The text is
	 * handed to the emulator on the Swing event thread.
	 * @param s the text, may hold control characters and escape sequences
	 */
	public void putString(String s) {
		if (SwingUtilities.isEventDispatchThread()) {
			feed(s);
		} else {
			// Unlike JTA, which parses on the calling thread, text from other threads is parsed
			// later on the event thread.
			SwingUtilities.invokeLater(() -> feed(s));
		}
	}

	/**
	 * Hands text to the emulator, keeping what it could not parse yet.
	 * Called on the event thread only.
	 * @param s the text, may be empty to just pass on pending screen changes
	 */
	void feed(String s) {
		pending.append(s);
		try {
			pending.delete(0, emulator.read(pending));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the jvt220 emulator doing the work
	 */
	VT220Terminal emulator() {
		return emulator;
	}
}
