package com.fennolio.redirection;

/**
 * Told about the failures of a storage redirection
 */
public interface ErrorCallback {

	/**
	 * Called once for each read request that could not be served or answered.
	 */
	void handleError(String message);
}
