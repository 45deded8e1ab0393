package com.fennolio.redirection;

/**
 * A host to open a session to, with its login. A user name of ":::" means
 * no credentials are known and the user is asked for them.
 */
public class BladeInfo {

	/** The user name of a blade whose credentials are not known */
	public static final String NO_CREDENTIALS = ":::";

	/**
	 * Final fields, so a BladeInfo never changes once built; NO_CREDENTIALS as user marks a login
	 * the user is still to be asked for.
	 */
	private final String hostname;
	private final String username;
	private final String password;

	/**
	 * @param colorDepth the colour depth the session is asked for; every session of the console uses the console's
	 */
	public BladeInfo(int colorDepth, String host, String user, String password) {
		this.hostname = host;
		this.username = user;
		this.password = password;
	}

	public String getHostname() {
		return hostname;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
