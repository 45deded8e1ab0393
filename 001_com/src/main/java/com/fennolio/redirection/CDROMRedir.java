package com.fennolio.redirection;

/**
 * Serves a CD-ROM drive or ISO image to the SP
 */
public class CDROMRedir extends StorageRedir {

	public CDROMRedir(boolean physicalDevice) {
		super(physicalDevice);
	}

	/**
	 * @return the CD-ROM drives of this client, or null when there are none
	 */
	static String[] getDriveList() {
		return null;
	}
}
