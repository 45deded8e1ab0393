package com.fennolio.redirection;

/**
 * A redirection could not be started or carried on
 */
public class RedirectionException extends Exception {

	/**
	 * Base of this package's exceptions; it carries a message only, no cause.
	 */
	public RedirectionException(String message) {
		super(message);
	}
}
