package com.fennolio.redirection.protocol;

/**
 * Asks the SP for the serial console write lock: 0 releases it, 1 requests it,
 * 2 forces it away from the user who holds it.
 */
public class SerialTakeWritelock extends Packet {

	public static final int RELEASE = 0;
	public static final int REQUEST = 1;
	public static final int FORCE = 2;

	/**
	 * @param mode RELEASE, REQUEST or FORCE
	 */
	public SerialTakeWritelock(int mode) {
		// The mode is cast, so only its low byte is sent.
		super(SERIAL_WRITE_LOCK, new byte[] {(byte) mode});
	}
}
