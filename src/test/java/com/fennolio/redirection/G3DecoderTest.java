/*
 * Checks the G3 frame decoders and the packet layer. DecodeD4Ln16 and DecodeD4Ln8 are expected to
 * copy frame pixels unchanged into a raw buffer 1024 pixels wide and merge each rectangle into a
 * change box that a read clears. PacketMaster must report a throwing handler as a lost connection.
 */
package com.fennolio.redirection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The G3 frame rules: the rectangle header, the pixel formats, the change box; and the packet framing and reading
 */
class G3DecoderTest {

	/** A frame: x, y, width, height as shorts, then the pixel bytes */
	private static byte[] frame(int x, int y, int w, int h, int... pixelBytes) {
		byte[] data = new byte[8 + pixelBytes.length];
		int[] header = {x, y, w, h};
		for (int i = 0; i < 4; i++) {
			data[2 * i] = (byte) (header[i] >> 8);
			data[2 * i + 1] = (byte) header[i];
		}
		for (int i = 0; i < pixelBytes.length; i++) {
			data[8 + i] = (byte) pixelBytes[i];
		}
		return data;
	}

	@Test
	void framesFillTheirRectangleAndTheChangeBoxCollectsThemUntilAsked() throws DecodingException {
		DecodeD4Ln16 decoder = new DecodeD4Ln16();
		// The 2x1 frame at (1022,767) ends on the last pixel of a 1024 by 768 buffer, where pixel
		// (x,y) sits at index y*1024+x.
		decoder.decode(frame(1022, 767, 2, 1, 0xf8, 0x00, 0x07, 0xe0));
		decoder.decode(frame(0, 0, 1, 1, 0x00, 0x1f));
		short[] buffer = decoder.getRawBuffer();
		assertEquals((short) 0xf800, buffer[767 * 1024 + 1022]);
		assertEquals((short) 0x07e0, buffer[767 * 1024 + 1023]);
		assertEquals((short) 0x001f, buffer[0]);
		// The corner frame and the 1x1 frame at the origin together span the whole screen.
		assertEquals(new Rectangle(0, 0, 1024, 768), decoder.getChangeBox());
		assertNull(decoder.getChangeBox());

		DecodeD4Ln8 eightBit = new DecodeD4Ln8();
		eightBit.decode(frame(5, 1, 2, 1, 0xe0, 0x03));
		// Row 1, column 5 is index 1024+5 = 1029, so the two 8-bit pixels fill 1029 and 1030.
		assertArrayEquals(new byte[] {(byte) 0xe0, 0x03}, java.util.Arrays.copyOfRange(eightBit.getRawBuffer(), 1029, 1031));
	}

	@Test
	void badFramesAreRefused() {
		DecodeD4Ln16 decoder = new DecodeD4Ln16();
		// 7 bytes are one short of the header, column 1023 plus width 2 passes the last column,
		// and 2 bytes cannot hold two 16-bit pixels.
		assertThrows(DecodingException.class, () -> decoder.decode(new byte[7]));
		assertThrows(DecodingException.class, () -> decoder.decode(frame(1023, 0, 2, 1, 0, 0, 0, 0)));
		assertThrows(DecodingException.class, () -> decoder.decode(frame(0, 0, 2, 1, 0, 0)));
		// Refused frames must leave the change box as it was.
		assertNull(decoder.getChangeBox());
	}

	@Test
	void packetsOfABadLengthAreRefused() {
		// A type byte, then a 4-byte length that 0xffffffff makes -1.
		byte[] negative = {Packet.FRAME, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
		assertThrows(IOException.class, () -> Packet.read(new DataInputStream(new ByteArrayInputStream(negative))));
		// Length 4 but only 2 bytes follow, so the read hits the end of the stream.
		byte[] cut = {Packet.FRAME, 0, 0, 0, 4, 1, 2};
		assertThrows(IOException.class, () -> Packet.read(new DataInputStream(new ByteArrayInputStream(cut))));
	}

	@Test
	void aHandlerThatFailsEndsTheConnectionAndTheHandlersAreTold() throws Exception {
		BlockingQueue<String> closed = new ArrayBlockingQueue<String>(1);
		// The test plays the server on an ephemeral loopback port, and PacketMaster connects to it
		// as the client.
		try (ServerSocket sp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PacketMaster master = new PacketMaster(sp.getInetAddress().getHostAddress(), sp.getLocalPort());
			master.setHandler(new PacketHandler() {
				public void handlePacket(Packet packet) {
					throw new IllegalStateException("cannot handle it");
				}

				public void connectionClosed(String reason) {
					closed.add(reason);
				}
			}, Packet.STATUS);
			master.start();
			try (Socket client = sp.accept()) {
				// The timeout stops the read below from blocking the test if the master never
				// closes.
				client.setSoTimeout(10000);
				new Packet(Packet.STATUS, new byte[0]).write(new DataOutputStream(client.getOutputStream()));
				assertEquals("Connection lost: cannot handle it", closed.poll(10, TimeUnit.SECONDS));
				// -1 means the master closed its end after the handler failed.
				assertEquals(-1, client.getInputStream().read());
			}
		}
	}
}
