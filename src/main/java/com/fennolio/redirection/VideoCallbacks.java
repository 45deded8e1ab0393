package com.fennolio.redirection;

/**
 * Told about the events of a video redirection
 */
public interface VideoCallbacks {

	/** New frame data has been decoded */
	void videoUpdateCallback();

	/** The host's screen or the scaled frame changed size */
	void videoResolutionChangeCallback(int destwidth, int destheight, int srcwidth, int srcheight, boolean srcChange);

	/** The video engine configuration arrived */
	void videoEngineConfigsCallback();

	/** A status message for the status bar */
	void videoStatusCallback(String message);

	/** The SP refused the session: it has the maximum number of clients */
	void maxSessionStatusCallback();

	/** Redirection failed; the message says why */
	void videoErrorCallback(String message);

	/** The number of active clients or the first-client flag changed */
	void activeClientsCallback();

	/** The SP confirmed a compression mode */
	void compressionModeCallback();

	/** The redirection state changed */
	void videoStatusChangeCallback();

	/** The SP named its protocol generation */
	void videoProtocolCallback(boolean isG3);

	/**
	 * The serial console write lock changed
	 * @param status 0 lost, 1 granted, 2 held by user
	 * @param user the user who holds it
	 */
	void serialdWriteStatusCallback(int status, String user);
}
