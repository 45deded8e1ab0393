/*
 * Lists the storage redirection commands; a request carries one of them, and the effect text
 * labels active redirections.
 */
package com.fennolio.javarconsole.ui;

public enum StorageRedirCommand {
	LIST_REDIR(""),
	REDIR_CDROM("CDROM Redirection"),
	STOP_REDIR_CDROM(""),
	REDIR_CDROM_IMG("CDROM Image Redirection"),
	REDIR_FLOPPY("Floppy Redirection"),
	STOP_REDIR_FLOPPY(""),
	REDIR_FLOPPY_IMG("Floppy Image Redirection"),
	STOP_SERVER(""),
	TEST_SERVER("");
	
	private final String cmdEffect;
	
	StorageRedirCommand() {
		this.cmdEffect = "";
	}
	
	StorageRedirCommand(String cmdEffect) {
		this.cmdEffect = cmdEffect;
	}
	
	/**
	 * Lookup is by declaration order, so reordering the constants changes the mapping;
	 * getCommand(1) gives REDIR_CDROM, while 9 or -1 gives null.
	 */
	public static StorageRedirCommand getCommand(int i) {
		StorageRedirCommand cmd = null;
		try {
			cmd = StorageRedirCommand.values()[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			cmd = null;
		}
		return cmd;
	}
	
	public String getActiveEffect() {
		return cmdEffect;
	}
}
