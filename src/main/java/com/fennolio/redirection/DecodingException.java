package com.fennolio.redirection;

/**
 * Frame data from the SP could not be decoded
 */
public class DecodingException extends RedirectionException {

	/**
	 * Thrown by readBox when a frame's header or length does not fit.
	 */
	public DecodingException(String message) {
		super(message);
	}
}
