package com.fennolio.redirection.protocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 (javax.crypto "ARCFOUR") over the frame data of an AST2100 session, keyed
 * from the session's login. The console decrypts with it, the SP encrypts with it:
 * RC4 is the same both ways.
 */
public class FrameCipher {

	private final SecretKeySpec key;
	private Cipher cipher;

	/**
	 * Derives the key from the login of the session
	 * @param user the login user
	 * @param password the login password
	 */
	public FrameCipher(String user, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The key is SHA-256 of user, newline and password in UTF-8, giving 32 bytes. A null
			// user or password is hashed as the text "null".
			byte[] login = (user + "\n" + password).getBytes(StandardCharsets.UTF_8);
			key = new SecretKeySpec(digest.digest(login), "ARCFOUR");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Restarts the key schedule: the next frame starts a new key stream
	 */
	public synchronized void restart() {
		// The next apply() builds a fresh cipher whatever its reset flag.
		cipher = null;
	}

	/**
	 * Encrypts or decrypts one frame
	 * @param data the frame payload
	 * @param reset true to restart the key schedule for this frame, false to go on with the stream
	 * @return the frame payload encrypted or decrypted
	 */
	public synchronized byte[] apply(byte[] data, boolean reset) {
		try {
			// Without reset, frames continue one key stream, so they must be applied in the order
			// sent.
			if (cipher == null || reset) {
				cipher = Cipher.getInstance("ARCFOUR");
				cipher.init(Cipher.ENCRYPT_MODE, key);
			}
			byte[] out = cipher.update(data);
			// update may return null for empty input; callers get an empty array instead.
			return out == null ? new byte[0] : out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
