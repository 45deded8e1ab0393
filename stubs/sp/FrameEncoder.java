/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fennolio.redirection.ASTDecoder;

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
		ByteArrayOutputStream bytes = start(box);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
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

	/** Starts a frame with its rectangle: x, y, width, height as shorts */
	private static ByteArrayOutputStream start(int[] box) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int v : box) {
			bytes.write(v >> 8);
			bytes.write(v);
		}
		return bytes;
	}

	/**
	 * Scales a screen to the given size, each pixel taken from the nearest source pixel
	 * @return the scaled pixels, row by row
	 */
	static int[] scale(int[] pixels, int width, int height, int destWidth, int destHeight) {
		if (destWidth == width && destHeight == height) {
			return pixels;
		}
		int[] out = new int[destWidth * destHeight];
		for (int y = 0; y < destHeight; y++) {
			int row = y * height / destHeight * width;
			for (int x = 0; x < destWidth; x++) {
				out[y * destWidth + x] = pixels[row + x * width / destWidth];
			}
		}
		return out;
	}

	/** Widens a rectangle {x, y, width, height} to the 16-pixel grid of the video engine, within the screen */
	static int[] align(int[] box, int width, int height) {
		int x = box[0] & ~15;
		int y = box[1] & ~15;
		return new int[] {x, y, Math.min(width, (box[0] + box[2] + 15) & ~15) - x, Math.min(height, (box[1] + box[3] + 15) & ~15) - y};
	}

	/**
	 * Encodes an AST2100 frame in a compression mode, in the formats ASTDecoder describes
	 * @param mode ASTDecoder.YUV420, YUV444, VQ2 or VQ4
	 */
	static byte[] encodeAst2100(int[] pixels, int width, int[] box, byte mode) {
		int w = box[2], h = box[3];
		int[] rect = new int[w * h];
		for (int y = 0; y < h; y++) {
			System.arraycopy(pixels, (box[1] + y) * width + box[0], rect, y * w, w);
		}
		ByteArrayOutputStream out = start(box);
		if (mode == ASTDecoder.YUV420 || mode == ASTDecoder.YUV444) {
			writeYuv(out, rect, w, h, mode == ASTDecoder.YUV420 ? 2 : 1);
		} else {
			writeVq(out, rect, w, h, mode == ASTDecoder.VQ2 ? 1 : 2);
		}
		return out.toByteArray();
	}

	/** Writes the Y plane, then the U and V planes averaged over cells of cell x cell pixels */
	private static void writeYuv(ByteArrayOutputStream out, int[] rect, int w, int h, int cell) {
		int cw = (w + cell - 1) / cell;
		int chroma = cw * ((h + cell - 1) / cell);
		double[] u = new double[chroma];
		double[] v = new double[chroma];
		int[] count = new int[chroma];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = rect[y * w + x];
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				out.write((int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
				int c = (y / cell) * cw + x / cell;
				u[c] += -0.168736 * r - 0.331264 * g + 0.5 * b;
				v[c] += 0.5 * r - 0.418688 * g - 0.081312 * b;
				count[c]++;
			}
		}
		for (double[] plane : new double[][] {u, v}) {
			for (int c = 0; c < chroma; c++) {
				out.write((int) Math.max(0, Math.min(255, Math.round(plane[c] / count[c] + 128))));
			}
		}
	}

	/**
	 * Writes 8x8 blocks, each with its 2 (bits 1) or 4 (bits 2) most frequent colours and
	 * for each pixel the index of the nearest of them
	 */
	private static void writeVq(ByteArrayOutputStream out, int[] rect, int w, int h, int bits) {
		for (int by = 0; by < h; by += 8) {
			for (int bx = 0; bx < w; bx += 8) {
				Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
				for (int y = by; y < Math.min(h, by + 8); y++) {
					for (int x = bx; x < Math.min(w, bx + 8); x++) {
						counts.merge(rect[y * w + x], 1, Integer::sum);
					}
				}
				List<Integer> colours = new ArrayList<Integer>(counts.keySet());
				colours.sort((a, b) -> counts.get(b) - counts.get(a));
				int[] palette = new int[1 << bits];
				for (int i = 0; i < palette.length; i++) {
					palette[i] = colours.get(Math.min(i, colours.size() - 1));
					out.write(palette[i] >> 16);
					out.write(palette[i] >> 8);
					out.write(palette[i]);
				}
				int index = 0;
				int used = 0;
				for (int y = by; y < Math.min(h, by + 8); y++) {
					for (int x = bx; x < Math.min(w, bx + 8); x++) {
						index = index << bits | nearest(palette, rect[y * w + x]);
						used += bits;
						if (used == 8) {
							out.write(index);
							index = 0;
							used = 0;
						}
					}
				}
				if (used > 0) {
					out.write(index << (8 - used));
				}
			}
		}
	}

	/** @return the index of the palette colour nearest to the pixel */
	private static int nearest(int[] palette, int p) {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int dr = ((palette[i] >> 16) & 0xff) - ((p >> 16) & 0xff);
			int dg = ((palette[i] >> 8) & 0xff) - ((p >> 8) & 0xff);
			int db = (palette[i] & 0xff) - (p & 0xff);
			int distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
}
