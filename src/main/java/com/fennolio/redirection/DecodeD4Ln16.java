package com.fennolio.redirection;

import java.awt.Rectangle;

/**
 * Decodes 16-bit G3 frames into an RGB565 buffer of 1024x768 pixels
 */
public class DecodeD4Ln16 extends ScreenDecoder {

	private final short[] buffer = new short[WIDTH * HEIGHT];

	@Override
	public void decode(byte[] data) throws DecodingException {
		Rectangle box = readBox(data, 2);
		int pos = 8;
		for (int row = box.y; row < box.y + box.height; row++) {
			for (int col = box.x; col < box.x + box.width; col++) {
				// Two bytes per pixel, high byte first; readBox has checked the length, so pos
				// never runs past data.
				buffer[row * WIDTH + col] = (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
				pos += 2;
			}
		}
		addChange(box);
	}

	/**
	 * @return the RGB565 pixels the panel shows
	 */
	public short[] getRawBuffer() {
		return buffer;
	}
}
