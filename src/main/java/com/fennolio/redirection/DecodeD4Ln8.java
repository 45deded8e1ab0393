package com.fennolio.redirection;

import java.awt.Rectangle;

/**
 * Decodes 8-bit G3 frames into an RGB 3-3-2 buffer of 1024x768 pixels
 */
public class DecodeD4Ln8 extends ScreenDecoder {

	private final byte[] buffer = new byte[WIDTH * HEIGHT];

	@Override
	public void decode(byte[] data) throws DecodingException {
		Rectangle box = readBox(data, 1);
		int pos = 8;
		for (int row = box.y; row < box.y + box.height; row++) {
			// One copy per row, because a frame row is box.width bytes but a buffer row is WIDTH;
			// readBox checked both sizes.
			System.arraycopy(data, pos, buffer, row * WIDTH + box.x, box.width);
			pos += box.width;
		}
		addChange(box);
	}

	/**
	 * @return the RGB 3-3-2 pixels the panel shows
	 */
	public byte[] getRawBuffer() {
		return buffer;
	}
}
