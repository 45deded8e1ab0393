package com.fennolio.redirection.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One unit of the SP protocol. On the wire a packet is framed as
 * <code>[type byte][length int][payload]</code>, big endian.
 * The console and the SP both use this class.
 */
public class Packet {

	/** Largest payload accepted from the wire */
	public static final int MAX_PAYLOAD = 16 * 1024 * 1024;

	// session and video
	public static final int LOGIN = 1;
	public static final int LOGIN_RESULT = 2;
	public static final int MAX_SESSIONS = 3;
	public static final int ACTIVE_CLIENTS = 4;
	public static final int PAUSE = 5;
	public static final int RESUME = 6;
	public static final int FRAME = 7;
	public static final int RESOLUTION = 8;
	public static final int VIDEO_SCALING = 9;
	public static final int COMPRESSION_MODE = 10;
	public static final int BLADE_LIST_REQUEST = 11;
	public static final int BLADE_LIST = 12;
	public static final int STATUS = 13;
	// keyboard and mouse
	public static final int HID_START = 20;
	public static final int KEY = 21;
	public static final int MOUSE = 22;
	public static final int LED_STATUS = 23;
	public static final int KEYBOARD_ERROR = 24;
	public static final int HID_STOP = 25;
	// serial console
	public static final int SERIAL_DATA = 30;
	public static final int SERIAL_WRITE_LOCK = 31;
	public static final int SERIAL_WRITE_STATUS = 32;
	// storage; each payload starts with the device byte, 0 CD-ROM (2048-byte blocks), 1 floppy (512-byte blocks)
	/** To the SP: device, NFS (boolean), path (UTF), size in bytes (long, 0 with NFS) */
	public static final int MEDIA_ATTACH = 40;
	/** To the console: device, first block (long), block count (int) */
	public static final int MEDIA_READ = 41;
	/** To the SP: device, first block (long), length (int), the bytes; length -1 and a message (UTF) when the read failed */
	public static final int MEDIA_DATA = 42;
	/** To the SP: device; the medium is gone */
	public static final int MEDIA_DETACH = 43;

	private final int type;
	private final byte[] payload;

	/**
	 * Creates a packet
	 * @param type the packet type, one of the constants above
	 * @param payload the payload bytes
	 */
	public Packet(int type, byte[] payload) {
		// The array is kept, not copied, so changing it later changes the packet.
		this.type = type;
		this.payload = payload;
	}

	/**
	 * Creates a packet whose payload is written by the given writer
	 * @param type the packet type
	 * @param writer writes the payload fields
	 */
	public Packet(int type, PayloadWriter writer) {
		// The writer runs at once, and its IOException becomes IllegalStateException.
		this(type, build(writer));
	}

	private static byte[] build(PayloadWriter writer) {
		// Writes only to memory, so an IOException can only come from the writer itself.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writer.write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public int getType() {
		return type;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Gives a stream over the payload to read its fields
	 * @return the payload stream
	 */
	public DataInputStream data() {
		// Each call gives a fresh stream starting at the payload's first byte.
		return new DataInputStream(new ByteArrayInputStream(payload));
	}

	/**
	 * Writes the framed packet
	 * @param out the stream to write to
	 * @throws IOException when the stream fails
	 */
	public void write(DataOutputStream out) throws IOException {
		// Only the low byte of type is written, so types above 255 lose their high bits.
		out.writeByte(type);
		// Example: type 7 with 3 payload bytes goes out as 07 00 00 00 03 plus the 3 bytes, 8 in
		// all.
		out.writeInt(payload.length);
		out.write(payload);
	}

	/**
	 * Reads one framed packet
	 * @param in the stream to read from
	 * @return the packet
	 * @throws IOException when the stream ends or the frame is malformed
	 */
	public static Packet read(DataInputStream in) throws IOException {
		// Unsigned, so the type is 0 to 255.
		int type = in.readUnsignedByte();
		int length = in.readInt();
		// Checked before allocating, so a bad length cannot claim more than 16 MiB; an empty
		// payload is allowed.
		if (length < 0 || length > MAX_PAYLOAD) {
			throw new IOException("Bad packet length " + length + " for packet type " + type);
		}
		byte[] payload = new byte[length];
		// Blocks until the whole payload arrives; a stream that ends early throws EOFException.
		in.readFully(payload);
		return new Packet(type, payload);
	}

	/**
	 * Writes the fields of a payload
	 */
	public interface PayloadWriter {
		void write(DataOutputStream out) throws IOException;
	}
}
