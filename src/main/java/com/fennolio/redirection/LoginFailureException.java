package com.fennolio.redirection;

/**
 * The SP refused the login of a user
 */
public class LoginFailureException extends RedirectionException {

	private final String username;

	public LoginFailureException(String username, String message) {
		super(message);
		// The refused user, so callers can tell which login failed.
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
