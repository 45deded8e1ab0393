package com.fennolio.redirection;

import java.awt.Rectangle;

/**
 * Decodes the frames of a G3, serial or AST session into a buffer or image and keeps
 * the rectangle that changed since it was last asked for.
 */
public abstract class ScreenDecoder {

	/** Width of the G3 screen buffer */
	public static final int WIDTH = 1024;
	/** Height of the G3 screen buffer */
	public static final int HEIGHT = 768;

	/**
	 * Null means nothing changed since the last getChangeBox.
	 */
	private Rectangle changeBox;

	/**
	 * Decodes one frame from the SP
	 * @param data the frame payload
	 * @throws DecodingException when the data does not fit the format
	 */
	public abstract void decode(byte[] data) throws DecodingException;

	/**
	 * Adds a rectangle to the area changed since the last call of getChangeBox
	 * @param box the changed rectangle
	 */
	protected synchronized void addChange(Rectangle box) {
		// Boxes at (0,0) 10x10 and (100,100) 5x5 unite into (0,0) 105x105, which also covers the
		// area between them.
		changeBox = changeBox == null ? box : changeBox.union(box);
	}

	/**
	 * Gives the area changed since the last call, and forgets it
	 * @return the changed rectangle, or null when nothing changed
	 */
	public synchronized Rectangle getChangeBox() {
		Rectangle box = changeBox;
		// Cleared under the lock, so a change added meanwhile is kept for the next call.
		changeBox = null;
		return box;
	}

	/**
	 * Reads the rectangle header of a G3 frame: x, y, width, height as shorts
	 * @param data the frame payload
	 * @param bytesPerPixel the size of one pixel
	 * @return the rectangle the frame's pixels fill
	 * @throws DecodingException when the rectangle leaves the screen or the pixel data has the wrong length
	 */
	protected static Rectangle readBox(byte[] data, int bytesPerPixel) throws DecodingException {
		Rectangle box = readBox(data, WIDTH, HEIGHT);
		// Example: a 4x2 box at 2 bytes per pixel needs 8 + 16 = 24 bytes; any other length is
		// refused before a pixel is written.
		if (data.length != 8 + box.width * box.height * bytesPerPixel) {
			throw new DecodingException("Frame of " + box.width + "x" + box.height + " has " + (data.length - 8) + " bytes of pixels");
		}
		return box;
	}

	/**
	 * Reads the rectangle header of a frame: x, y, width, height as shorts
	 * @param data the frame payload
	 * @param width the width of the screen
	 * @param height the height of the screen
	 * @return the rectangle the frame's pixels fill
	 * @throws DecodingException when the header is short or the rectangle leaves the screen
	 */
	protected static Rectangle readBox(byte[] data, int width, int height) throws DecodingException {
		if (data.length < 8) {
			throw new DecodingException("Frame header too short: " + data.length + " bytes");
		}
		// Unsigned big-endian shorts, so each value is 0 to 65535 and never negative.
		int x = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		int y = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		int w = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
		int h = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
		// A box of zero width or height passes and fills nothing.
		if (x + w > width || y + h > height) {
			throw new DecodingException("Frame rectangle " + x + "," + y + " " + w + "x" + h + " leaves the screen");
		}
		return new Rectangle(x, y, w, h);
	}
}
