package com.fennolio.redirection;

/**
 * Serves a CD-ROM drive or ISO image to the SP, in blocks of 2048 bytes
 */
public class CDROMRedir extends StorageRedir {

	public CDROMRedir(boolean physicalDevice) {
		// 2048 bytes is the CD-ROM sector size; the SP's read requests count blocks of it.
		super(physicalDevice, CDROM, 2048, "CD-ROM");
	}

	/**
	 * @return the CD-ROM drives of this client, or null when there are none
	 */
	static String[] getDriveList() {
		return existing("/dev/cdrom", "/dev/sr0", "/dev/sr1");
	}
}
