/*
 * Serializable carrier for one storage redirection command, together with the client user, the
 * path to redirect and the remote host's user, password and address.
 */
package com.fennolio.javarconsole.ui;

import java.io.Serializable;

public class StorageRedirRequest implements Serializable {
	private String clientUser, redirPath, remoteUser, remotePasswd, remoteHost;
	private StorageRedirCommand cmd;
	
	/**
	 * All fields stay null until the setters fill them.
	 */
	public StorageRedirRequest() {
		//blank constructor
	}

	/**
	 * Note the parameter order: the command comes second, right after the client user.
	 */
	public StorageRedirRequest(String clientUser, StorageRedirCommand cmd, String redirPath,
							   String remoteUser, String remotePasswd,
							   String remoteHost) {
		this.clientUser = clientUser;
		this.remoteUser = remoteUser;
		this.remotePasswd = remotePasswd;
		this.remoteHost = remoteHost;
		this.redirPath = redirPath;
		this.cmd = cmd;
	}
	
	public void setClientUser(String user) {
		this.clientUser = user;
	}
	public String getClientUser() {
		return clientUser;
	}
	
	public void setRemoteUser(String user) {
		this.remoteUser = user;
	}
	public String getRemoteUser() {
		return remoteUser;
	}
	
	public void setRemotePasswd(String passwd) {
		this.remotePasswd = passwd;
	}
	public String getRemotePasswd() {
		return remotePasswd;
	}
	
	public void setRemoteHost(String host) {
		this.remoteHost = host;
	}
	public String getRemoteHost() {
		return remoteHost;
	}
	
	public void setRedirPath(String path) {
		this.redirPath = path;
	}
	public String getRedirPath() {
		return redirPath;
	}
	
	public void setCommand(StorageRedirCommand cmd) {
		this.cmd = cmd;
	}
	public StorageRedirCommand getCommand() {
		return cmd;
	}
}
