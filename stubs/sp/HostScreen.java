/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's screen as the stand-in keeps it: it draws what reached the host
 * (typed text, the pointer, lock-key state, attached media) over a band of colours,
 * and counts its changes.
 */
public class HostScreen {

	private static final int LINE = 16;
	private static final int MAX_LINES = 30;
	private static final int BAND = 32;

	private final int width;
	private final int height;
	private final String title;
	private final BufferedImage image;
	private final List<StringBuilder> lines = new ArrayList<StringBuilder>();
	private final String[] media = new String[2];
	private int locks = 0;
	private int pointerX = -1;
	private int pointerY = -1;
	private String lastClick = "";
	private final java.util.LinkedList<String> keyLog = new java.util.LinkedList<String>();
	private long version = 0;

	public HostScreen(int width, int height, String title) {
		this.width = width;
		this.height = height;
		this.title = title;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		lines.add(new StringBuilder());
		redraw();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** @return the number of changes drawn so far */
	public synchronized long getVersion() {
		return version;
	}

	/**
	 * @return a copy of the screen's pixels, 0xRRGGBB, row by row
	 */
	public synchronized int[] pixels() {
		return image.getRGB(0, 0, width, height, null, 0, width);
	}

	/** @return the text typed on the host, lines joined with newlines */
	public synchronized String getText() {
		return String.join("\n", lines);
	}

	/** Types text on the host's console: newline starts a line, backspace removes a character */
	public synchronized void type(String text) {
		for (char c : text.toCharArray()) {
			StringBuilder line = lines.get(lines.size() - 1);
			if (c == '\n' || c == '\r') {
				lines.add(new StringBuilder());
				if (lines.size() > MAX_LINES) {
					lines.remove(0);
				}
			} else if (c == '\b') {
				if (line.length() > 0) {
					line.setLength(line.length() - 1);
				}
			} else if (c >= ' ') {
				line.append(c);
			}
		}
		redraw();
	}

	/** @param bits 1 Num Lock, 2 Caps Lock, 4 Scroll Lock */
	public synchronized void setLocks(int bits) {
		locks = bits;
		redraw();
	}

	public synchronized int getLocks() {
		return locks;
	}

	public synchronized void setPointer(int x, int y) {
		pointerX = Math.max(0, Math.min(width - 1, x));
		pointerY = Math.max(0, Math.min(height - 1, y));
		redraw();
	}

	public synchronized int getPointerX() {
		return pointerX;
	}

	public synchronized int getPointerY() {
		return pointerY;
	}

	public synchronized void setLastClick(String click) {
		lastClick = click;
		redraw();
	}

	public synchronized String getLastClick() {
		return lastClick;
	}

	/** Adds a key event, such as "+Ctrl", to the line of the last keys */
	public synchronized void logKey(String key) {
		keyLog.add(key);
		if (keyLog.size() > 12) {
			keyLog.removeFirst();
		}
		redraw();
	}

	/** @return the last key events, oldest first, separated by spaces */
	public synchronized String getKeyLog() {
		return String.join(" ", keyLog);
	}

	/**
	 * Shows what the host reads from an attached medium
	 * @param device 0 CD-ROM, 1 floppy
	 * @param text what was read, or null when the medium is gone
	 */
	public synchronized void setMedia(int device, String text) {
		media[device] = text;
		redraw();
	}

	public synchronized String getMedia(int device) {
		return media[device];
	}

	private void redraw() {
		version++;
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0, 0, 128));
		g.fillRect(0, 0, width, height);
		for (int x = 0; x < width; x++) {
			// a band of all hues at the bottom, as a desktop has colours
			g.setColor(Color.getHSBColor(x / 64f, 1f, 1f));
			g.drawLine(x, height - BAND, x, height - 1);
		}
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		g.setColor(Color.WHITE);
		g.drawString(title, 8, LINE);
		g.drawString("Num Lock: " + onOff(SpKeyboard.NUM_LOCK) + "   Caps Lock: " + onOff(SpKeyboard.CAPS_LOCK) + "   Scroll Lock: " + onOff(SpKeyboard.SCROLL_LOCK), 8, 2 * LINE);
		g.drawString("CD-ROM: " + (media[0] == null ? "none" : media[0]), 8, 3 * LINE);
		g.drawString("Floppy: " + (media[1] == null ? "none" : media[1]), 8, 4 * LINE);
		g.drawString("Last click: " + lastClick, 8, 5 * LINE);
		g.drawString("Keys: " + String.join(" ", keyLog), 8, 6 * LINE);
		g.setColor(Color.YELLOW);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(lines.get(i).toString(), 8, (7 + i) * LINE);
		}
		if (pointerX >= 0) {
			g.setColor(Color.GREEN);
			g.drawLine(pointerX - 6, pointerY, pointerX + 6, pointerY);
			g.drawLine(pointerX, pointerY - 6, pointerX, pointerY + 6);
		}
		g.dispose();
	}

	private String onOff(int bit) {
		return (locks & bit) != 0 ? "on" : "off";
	}
}
