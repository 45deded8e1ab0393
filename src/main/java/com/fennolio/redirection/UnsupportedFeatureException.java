package com.fennolio.redirection;

/**
 * A feature is not supported on this client platform
 */
public class UnsupportedFeatureException extends Exception {

	/**
	 * The message is kept as the exception's detail message.
	 */
	public UnsupportedFeatureException(String message) {
		super(message);
	}
}
