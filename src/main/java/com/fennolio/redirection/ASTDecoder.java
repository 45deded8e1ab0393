package com.fennolio.redirection;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Decodes AST frames into an image and keeps the rectangle that changed.
 * A frame is the rectangle x, y, width, height as shorts, then its pixels in the
 * decoder's mode, rows top to bottom:
 * <ul>
 * <li>RGB565 (AST2000): one short per pixel;</li>
 * <li>YUV444: the Y, U and V planes of the rectangle, one byte per pixel each;</li>
 * <li>YUV420: the Y plane, then the U and V planes with one byte per 2x2 cell;</li>
 * <li>VQ2, VQ4: 8x8 blocks (smaller at the right and bottom edges), left to right, top to
 * bottom, each 2 or 4 colours of 3 bytes R, G, B, then the colour index of each of its
 * pixels in 1 or 2 bits, the first in the high bits, filled up to a whole byte.</li>
 * </ul>
 */
public class ASTDecoder extends ScreenDecoder {

	/** AST2100 compression modes, as the SP confirms them */
	public static final byte YUV420 = 0;
	public static final byte YUV444 = 1;
	public static final byte VQ2 = 2;
	public static final byte VQ4 = 3;
	/** The frames of an AST2000 SP */
	public static final byte RGB565 = 4;

	/**
	 * Volatile, so a new image from setSize is seen by threads that read it without locking.
	 */
	private volatile BufferedImage m_image;
	private byte mode;

	/**
	 * @param width the width of the frames
	 * @param height the height of the frames
	 * @param mode the format of the frames: RGB565 or an AST2100 compression mode
	 */
	public ASTDecoder(int width, int height, byte mode) {
		m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		this.mode = mode;
	}

	/** @return the image the frames are decoded into, of the frame size */
	public BufferedImage getM_image() {
		return m_image;
	}

	/**
	 * Makes a new image when the SP changes the size of its frames
	 */
	public void setSize(int width, int height) {
		if (width != m_image.getWidth() || height != m_image.getHeight()) {
			m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * @param mode the format of the next frames: RGB565 or an AST2100 compression mode
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	@Override
	public void decode(byte[] data) throws DecodingException {
		// Read once, so the whole frame lands in one image even if setSize swaps it meanwhile.
		BufferedImage image = m_image;
		Rectangle box = readBox(data, image.getWidth(), image.getHeight());
		// Pixel data starts after the 8 header bytes, and shorts are read big-endian.
		ByteBuffer in = ByteBuffer.wrap(data, 8, data.length - 8);
		int[] rgb = new int[box.width * box.height];
		try {
			switch (mode) {
				case RGB565:
					for (int i = 0; i < rgb.length; i++) {
						int p = in.getShort();
						// The masks drop the sign extension from getShort. Each channel widens by
						// repeating its top bits: r 31 gives 255, r 16 gives 132, g 63 gives 255.
						int r = p >> 11 & 31, g = p >> 5 & 63, b = p & 31;
						rgb[i] = (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
					}
					break;
				case YUV420:
				case YUV444:
					readYuv(in, rgb, box.width, box.height, mode == YUV420 ? 2 : 1);
					break;
				case VQ2:
				case VQ4:
					readVq(in, rgb, box.width, box.height, mode == VQ2 ? 1 : 2);
					break;
				default:
					throw new DecodingException("Unknown frame mode " + mode);
			}
		} catch (BufferUnderflowException e) {
			throw new DecodingException("Frame of " + box.width + "x" + box.height + " ends early");
		}
		// Leftover bytes are rejected like missing ones. On any error the image stays unchanged,
		// since it is written only after these checks.
		if (in.hasRemaining()) {
			throw new DecodingException("Frame of " + box.width + "x" + box.height + " has " + in.remaining() + " bytes too many");
		}
		image.setRGB(box.x, box.y, box.width, box.height, rgb, 0, box.width);
		addChange(box);
	}

	/** Reads the Y, U and V planes, U and V with one byte per cell of cell x cell pixels */
	private static void readYuv(ByteBuffer in, int[] rgb, int w, int h, int cell) {
		// Chroma rounds up at odd edges. A 5x3 YUV420 box has cw 3 and chroma 6, so it takes 15 +
		// 12 = 27 bytes.
		int cw = (w + cell - 1) / cell;
		int chroma = cw * ((h + cell - 1) / cell);
		byte[] planes = new byte[w * h + 2 * chroma];
		in.get(planes);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = w * h + (y / cell) * cw + x / cell;
				int luma = planes[y * w + x] & 0xff;
				int u = (planes[c] & 0xff) - 128;
				int v = (planes[c + chroma] & 0xff) - 128;
				// This is the JPEG (JFIF) full-range YCbCr to RGB conversion, with U and V centred
				// on 128.
				rgb[y * w + x] = clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344136 * u - 0.714136 * v) << 8
						| clamp(luma + 1.772 * u);
			}
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** Reads the 8x8 blocks of 2 (bits 1) or 4 (bits 2) colours */
	private static void readVq(ByteBuffer in, int[] rgb, int w, int h, int bits) {
		int[] colours = new int[1 << bits];
		for (int by = 0; by < h; by += 8) {
			for (int bx = 0; bx < w; bx += 8) {
				for (int i = 0; i < colours.length; i++) {
					colours[i] = (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
				}
				// Index bits restart on a fresh byte in each block. A full VQ4 block takes 12
				// colour bytes and 16 index bytes. A 3x2 VQ2 edge block takes 6 colour bytes and
				// one index byte with 2 spare bits.
				int index = 0;
				int left = 0;
				for (int y = by; y < Math.min(h, by + 8); y++) {
					for (int x = bx; x < Math.min(w, bx + 8); x++) {
						if (left == 0) {
							index = in.get() & 0xff;
							left = 8;
						}
						left -= bits;
						rgb[y * w + x] = colours[(index >> left) & (colours.length - 1)];
					}
				}
			}
		}
	}
}
