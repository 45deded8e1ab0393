package com.fennolio.redirection;

/**
 * Serves a floppy drive or image to the SP, in blocks of 512 bytes
 */
public class FloppyRedir extends StorageRedir {

	public FloppyRedir(boolean physicalDevice) {
		// 512 bytes is the floppy sector size; read requests count blocks of it.
		super(physicalDevice, FLOPPY, 512, "Floppy");
	}

	/**
	 * @return the floppy drives of this client, or null when there are none
	 */
	static String[] getDriveList() {
		return existing("/dev/fd0", "/dev/fd1");
	}
}
