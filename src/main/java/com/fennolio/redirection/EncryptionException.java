package com.fennolio.redirection;

/**
 * Data could not be encrypted or decrypted
 */
public class EncryptionException extends RedirectionException {

	/**
	 * A RedirectionException, so callers catching that also catch this.
	 */
	public EncryptionException(String message) {
		super(message);
	}
}
