package com.fennolio.redirection;

/**
 * Serves a floppy drive or image to the SP
 */
public class FloppyRedir extends StorageRedir {

	public FloppyRedir(boolean physicalDevice) {
		super(physicalDevice);
	}

	/**
	 * @return the floppy drives of this client, or null when there are none
	 */
	static String[] getDriveList() {
		return null;
	}
}
