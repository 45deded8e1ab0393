/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Encodes the host screen into the frame formats of the console
 */
public class FrameEncoder {

	/**
	 * Finds the rectangle in which two screens differ
	 * @param before the pixels sent last, or null
	 * @param after the pixels now
	 * @param width the screen width
	 * @param height the screen height
	 * @param whole true to take the whole screen
	 * @return {x, y, width, height}, or null when nothing differs
	 */
	static int[] changedBox(int[] before, int[] after, int width, int height, boolean whole) {
		if (whole || before == null || before.length != after.length) {
			return new int[] {0, 0, width, height};
		}
		int minX = width, minY = height, maxX = -1, maxY = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (before[y * width + x] != after[y * width + x]) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		return maxX < 0 ? null : new int[] {minX, minY, maxX - minX + 1, maxY - minY + 1};
	}

	/**
	 * Encodes a G3 frame: x, y, width, height as shorts, then the pixels of the
	 * rectangle as RGB565 shorts or RGB 3-3-2 bytes
	 */
	static byte[] encodeG3(int[] pixels, int width, int[] box, boolean eightBit) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int v : box) {
				out.writeShort(v);
			}
			for (int y = box[1]; y < box[1] + box[3]; y++) {
				for (int x = box[0]; x < box[0] + box[2]; x++) {
					int rgb = pixels[y * width + x];
					int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
					if (eightBit) {
						out.writeByte((r & 0xe0) | ((g >> 3) & 0x1c) | (b >> 6));
					} else {
						out.writeShort(((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
