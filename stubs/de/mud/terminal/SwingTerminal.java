/*
 * Stand-in for the JTA terminal library (de.mud.terminal), which no package
 * registry serves. Written for this project from what SerialTerminal uses;
 * painting and key mapping are handed on to jvt220 (SwingFrontend).
 */
package de.mud.terminal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.swing.KeyStroke;

import nl.lxtreme.jvt220.terminal.swing.SwingFrontend;

/**
 * Swing component showing a {@link vt320} screen. Keys are not read from the
 * focus but passed in by the owner through keyTyped, keyPressed and keyReleased.
 */
public class SwingTerminal extends SwingFrontend {
	private final vt320 buffer;
	/** Set when a pressed key was sent as an emulator sequence, so its typed char is not sent again. */
	private boolean skipTyped;
	private boolean painted;

	/**
	 * Constructor
	 * @param buffer the terminal emulation to show
	 * @param font the font, should be monospaced
	 */
	public SwingTerminal(vt320 buffer, Font font) {
		this.buffer = buffer;
		setFont(font);
		setFocusable(false);
		setTerminal(buffer.emulator());
		try {
			connect(new OutputStream() {
				@Override
				public void write(int b) {
					buffer.write(new byte[] { (byte) b });
				}

				@Override
				public void write(byte[] b, int off, int len) {
					if (len > 0) {
						buffer.write(Arrays.copyOfRange(b, off, off + len));
					}
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sends the character of a typed key to the host.
	 * @param e the KEY_TYPED event
	 */
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (skipTyped || c == KeyEvent.CHAR_UNDEFINED) {
			skipTyped = false;
			return;
		}
		try {
			respond(c);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Sends the emulator's sequence for a special key (arrows, function keys,
	 * Enter, keypad...) to the host; other keys are sent by keyTyped.
	 * @param e the KEY_PRESSED event
	 */
	public void keyPressed(KeyEvent e) {
		KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
		if (getInputMap().get(ks) != null && processKeyBinding(ks, e, WHEN_FOCUSED, true)) {
			skipTyped = e.getKeyChar() != KeyEvent.CHAR_UNDEFINED;
		}
	}

	/**
	 * Ends a key press.
	 * @param e the KEY_RELEASED event
	 */
	public void keyReleased(KeyEvent e) {
		skipTyped = false;
	}

	/**
	 * @return the size of the screen in font cells, plus the insets
	 */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		FontMetrics fm = getFontMetrics(getFont());
		Insets in = getInsets();
		int w = getTerminal().getWidth() * fm.charWidth('@');
		int h = getTerminal().getHeight() * (fm.getAscent() + fm.getDescent() + fm.getLeading() + 1);
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	/**
	 * Resizes the component as any Swing component does. jvt220 would take
	 * it as a new terminal size, and a width of 0 (as BorderLayout passes
	 * before the first layout) as the width of the whole screen.
	 */
	@Override
	public void setSize(int width, int height) {
		setBounds(getX(), getY(), width, height);
	}

	/**
	 * Paints the screen. jvt220 only passes on screen changes once the
	 * component has been painted, so the first paint fetches what came before.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!painted) {
			painted = true;
			buffer.feed("");
		}
	}
}
