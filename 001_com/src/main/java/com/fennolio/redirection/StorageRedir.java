package com.fennolio.redirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves a drive or image file to the SP, which reads it block by block as the
 * host's CD-ROM or floppy.
 */
public abstract class StorageRedir {

	private final boolean physicalDevice;
	private boolean nfs = false;
	private boolean redirActive = false;
	private final List<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();

	protected StorageRedir(boolean physicalDevice) {
		this.physicalDevice = physicalDevice;
	}

	/**
	 * Starts serving the path over the video session's connection
	 * @param video the session's video redirection
	 * @param path the drive or image
	 * @return false when the path cannot be opened
	 * @throws RedirectionException when the redirection cannot be started
	 */
	boolean startRedirection(VideoRedir video, String path) throws RedirectionException {
		throw new RedirectionException("Storage redirection is not available yet");
	}

	public void stopRedirection() {
		redirActive = false;
	}

	public void addErrorCallback(ErrorCallback cb) {
		errorCallbacks.add(cb);
	}

	public boolean isRedirActive() {
		return redirActive;
	}

	public boolean isPhysicalDevice() {
		return physicalDevice;
	}

	public boolean isNfs() {
		return nfs;
	}

	public void setNfs(boolean nfs) {
		this.nfs = nfs;
	}
}
