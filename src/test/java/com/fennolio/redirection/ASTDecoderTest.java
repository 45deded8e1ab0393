/*
 * Feeds hand-built frames to ASTDecoder and ASTVideoClient and checks the decoded pixels and
 * change box. Each frame is an 8-byte header of x, y, width and height as big-endian shorts,
 * followed by the payload of the current mode: RGB565 shorts, YUV planes, or VQ blocks of palette
 * colours and packed indices.
 */
package com.fennolio.redirection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class ASTDecoderTest {

	/** A frame: the rectangle x, y, w, h as shorts, then the given bytes */
	static byte[] frame(int x, int y, int w, int h, int... bytes) {
		byte[] data = new byte[8 + bytes.length];
		int[] box = {x, y, w, h};
		for (int i = 0; i < 4; i++) {
			data[2 * i] = (byte) (box[i] >> 8);
			data[2 * i + 1] = (byte) box[i];
		}
		for (int i = 0; i < bytes.length; i++) {
			data[8 + i] = (byte) bytes[i];
		}
		return data;
	}

	/** @return the RGB of w pixels of a row of the decoded image */
	static int[] row(ASTDecoder decoder, int x, int y, int w) {
		int[] rgb = decoder.getM_image().getRGB(x, y, w, 1, null, 0, w);
		for (int i = 0; i < w; i++) {
			// getRGB returns ARGB, so the alpha byte is cleared to compare plain 0xRRGGBB values.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	@Test
	void ast2000FramesAreRgb565AndTheChangeBoxIsTheirUnionUntilAskedFor() throws Exception {
		ASTVideoClient client = new ASTVideoClient(false, "root", "changeme");
		// 0x8410 has 5-bit red 16 and 6-bit green 32; widening each channel by repeating its top
		// bits gives 16<<3|16>>2 = 0x84 and 32<<2|32>>4 = 0x82, hence the expected 0x848284.
		client.decode(frame(1, 2, 2, 1, 0xf8, 0x00, 0x84, 0x10));
		client.decode(frame(5, 6, 1, 1, 0x00, 0x1f));
		assertArrayEquals(new int[] {0xff0000, 0x848284}, row(client.m_decode, 1, 2, 2));
		assertEquals(0x0000ff, row(client.m_decode, 5, 6, 1)[0]);
		// The union of (1,2,2,1) and (5,6,1,1) spans columns 1 to 5 and rows 2 to 6, so 5 by 5 at
		// (1,2); reading it clears it.
		assertEquals(new Rectangle(1, 2, 5, 5), client.m_decode.getChangeBox());
		assertNull(client.m_decode.getChangeBox());
		client.setResolution(640, 480);
		assertEquals(640, client.m_decode.getM_image().getWidth());
		assertEquals(480, client.getPrevdestheight());
	}

	@Test
	void yuvFramesGiveEachPixelItsLumaAndYuv420SharesChromaPer2x2Cell() throws Exception {
		ASTDecoder decoder = new ASTDecoder(8, 8, ASTDecoder.YUV444);
		// Y plane, U plane, V plane of 2x1: grey 100, then Y 76 U 85 V 255 = red
		decoder.decode(frame(0, 0, 2, 1, 100, 76, 128, 85, 128, 255));
		// Y 76, U 85, V 255 gives R = 76 + 1.402*127, about 254, while G and B fall to about 0,
		// hence 0xfe0000.
		assertArrayEquals(new int[] {0x646464, 0xfe0000}, row(decoder, 0, 0, 2));
		decoder.setMode(ASTDecoder.YUV420);
		// 3x2: Y 100 everywhere; the cell of columns 0-1 grey, the half cell of column 2 reddish
		decoder.decode(frame(2, 4, 3, 2, 100, 100, 100, 100, 100, 100, 128, 85, 128, 255));
		int[] expected = {0x646464, 0x646464, 0xff1818};
		assertArrayEquals(expected, row(decoder, 2, 4, 3));
		assertArrayEquals(expected, row(decoder, 2, 5, 3));
	}

	@Test
	void vqBlocksGiveEachPixelOneOfTheirColours() throws Exception {
		ASTDecoder decoder = new ASTDecoder(16, 8, ASTDecoder.VQ2);
		// 10x1: a block of 8 pixels (black, white; bits 10100101), then one of 2 (red, blue; bits 01)
		decoder.decode(frame(0, 0, 10, 1, 0, 0, 0, 255, 255, 255, 0xa5, 255, 0, 0, 0, 0, 255, 0x40));
		int w = 0xffffff;
		// Indices are read from the high bit down, one bit per pixel in VQ2, so the 2-pixel block
		// uses only the top 2 bits of its byte.
		assertArrayEquals(new int[] {w, 0, w, 0, 0, w, 0, w, 0xff0000, 0x0000ff}, row(decoder, 0, 0, 10));
		decoder.setMode(ASTDecoder.VQ4);
		// 4x1: colours 1, 2, 3, 4, indices 3 2 1 0
		decoder.decode(frame(0, 1, 4, 1, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0xe4));
		assertArrayEquals(new int[] {4, 3, 2, 1}, row(decoder, 0, 1, 4));
	}

	@Test
	void framesThatDoNotFitTheImageOrTheirFormatAreRefused() {
		ASTDecoder decoder = new ASTDecoder(8, 8, ASTDecoder.RGB565);
		// Each frame breaks one rule: column 7 plus width 2 passes the 8-pixel image, 3 bytes are
		// too few for 2 RGB565 pixels and too many for 1, and 3 bytes cannot hold the header.
		assertThrows(DecodingException.class, () -> decoder.decode(frame(7, 0, 2, 1, 0, 0, 0, 0)));
		assertThrows(DecodingException.class, () -> decoder.decode(frame(0, 0, 2, 1, 0, 0, 0)));
		assertThrows(DecodingException.class, () -> decoder.decode(frame(0, 0, 1, 1, 0, 0, 0)));
		assertThrows(DecodingException.class, () -> decoder.decode(new byte[3]));
		decoder.setMode(ASTDecoder.VQ2);
		// VQ2 needs two 3-byte colours and one index byte for 8 pixels, 7 bytes in all; only 6 are
		// given.
		assertThrows(DecodingException.class, () -> decoder.decode(frame(0, 0, 8, 1, 0, 0, 0, 1, 1, 1)));
	}

	@Test
	void rc4FramesAreDecryptedAsOneStreamOrPerFrameWithTheKeyOfTheLogin() throws Exception {
		ASTVideoClient client = new ASTVideoClient(true, "root", "changeme");
		byte[] key = MessageDigest.getInstance("SHA-256").digest("root\nchangeme".getBytes(StandardCharsets.UTF_8));
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		// Each pass restarts the test's cipher, so setCompression must restart the client's too;
		// with reset true the stream restarts before every frame as well, with false it runs on
		// across the three frames.
		for (boolean reset : new boolean[] {false, true, false}) {
			client.setCompression(ASTDecoder.YUV444, true, reset);
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
			for (int grey = 10; grey <= 30; grey += 10) {
				if (reset) {
					rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
				}
				client.decode(rc4.update(frame(0, 0, 1, 1, grey, 128, 128)));
				// U and V of 128 leave only luma, so grey 20 reads back as 0x141414.
				assertEquals(grey * 0x010101, row(client.m_decode, 0, 0, 1)[0]);
			}
		}
	}
}
