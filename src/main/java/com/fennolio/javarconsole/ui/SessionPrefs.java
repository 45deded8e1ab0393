/*
 * Keeps one session's redirection choices and image paths, and stores each one in the main frame's
 * preferences under a key made from the name plus the session host's address. The constructor
 * resolves the address and then loads values through retrieve. Every setter marks the data as
 * changed, which turns on the save-preferences menu, and store writes the values back and clears
 * that flag again.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class for storing preferences related to SessionPanels.
 * Values are kept per session host address in the main frame's preferences
 * and loaded with retrieve, saved with store.
 * 
 *
 */
class SessionPrefs {
	/**
	 * The changed flag tracks edits not yet stored; the other flags mirror the redirection choices
	 * in the UI.
	 */
	private boolean changed, mouseRedirected, cdromRedirected, floppyRedirected,cdromImageRedirected,floppyImageRedirected;
	private String cdromPath,floppyPath;
	private boolean cdromNfsImageRedirected,floppyNfsImageRedirected;
	private RedirSession session;
	private FrameMain mainFrame;
	/**
	 * Suffix for every preference key, so each host keeps its own settings.
	 */
	private String sessionHostIP;
	private static final String PREF_REDIR_FLOPPY = "redirFloppy";
	private static final String PREF_REDIR_CDROM = "redirCDROM";
	private static final String PREF_REDIR_KB = "redirKeyboard";
	private static final String PREF_REDIR_MOUSE = "redirMouse";
	private static final String PREF_REDIR_CDROM_IMG = "redirCDROMImage";
	private static final String PREF_REDIR_FLOPPY_IMG = "redirFloppyImage";
	private static final String PREF_CDROM_PATH = "CDROMPath";
	private static final String PREF_FLOPPY_PATH = "FloppyPath";
	private static final String PREF_REDIR_CDROM_NFS = "redirCDROMNfsImage";
	private static final String PREF_REDIR_FLOPPY_NFS = "redirFloppyNfsImage";
	
	/**
	 * Constructor
	 * @param mainFrame the main frame holding the persistent store
	 * @param session with which this SessionPrefs is associated
	 */
	SessionPrefs(FrameMain mainFrame, RedirSession session) {
		this.mainFrame = mainFrame;
		this.session = session;
		try {
			// A host name is resolved to its numeric address, so a name and the address it
			// resolves to share the same stored settings.
			this.sessionHostIP = InetAddress.getByName(session.getHost()).getHostAddress();
			
		} catch (UnknownHostException e) {
			// If the name cannot be resolved, the raw host string is used as the key suffix
			// instead.
			sessionHostIP = session.getHost();
		}
		// This must come after sessionHostIP is set, because every key built during loading uses
		// it.
		retrieve();
	}
	
	/**
	 * Persists the data for this class
	 */
	public void store() {
		this.setPrefBoolean(PREF_REDIR_MOUSE,this.mouseRedirected);
		this.setPrefBoolean(PREF_REDIR_CDROM,this.cdromRedirected);
		this.setPrefBoolean(PREF_REDIR_CDROM_IMG,this.cdromImageRedirected);
		this.setPrefBoolean(PREF_REDIR_FLOPPY,this.floppyRedirected);
		this.setPrefBoolean(PREF_REDIR_FLOPPY_IMG,this.floppyImageRedirected);
		this.setPrefString(PREF_CDROM_PATH, this.cdromPath);
		this.setPrefString(PREF_FLOPPY_PATH, this.floppyPath);
		this.setPrefBoolean(PREF_REDIR_CDROM_NFS, this.cdromNfsImageRedirected);
		this.setPrefBoolean(PREF_REDIR_FLOPPY_NFS, this.floppyNfsImageRedirected);
		// Clearing the flag turns the save-preferences menu off once the values have been written.
		this.setChanged(false);
	}
	
	/**
	 * Retrieves the persisted data for this class
	 */
	public void retrieve() {
		// Missing keys fall back to these defaults: mouse redirection is on, every other flag is
		// off, and both paths are empty.
		this.mouseRedirected = this.getPrefBoolean(PREF_REDIR_MOUSE, true);
		this.cdromRedirected = this.getPrefBoolean(PREF_REDIR_CDROM, false);
		this.cdromImageRedirected = this.getPrefBoolean(PREF_REDIR_CDROM_IMG, false);
		this.floppyRedirected = this.getPrefBoolean(PREF_REDIR_FLOPPY, false);
		this.floppyImageRedirected = this.getPrefBoolean(PREF_REDIR_FLOPPY_IMG, false);
		this.cdromPath = this.getPrefString(PREF_CDROM_PATH, "");
		this.floppyPath = this.getPrefString(PREF_FLOPPY_PATH, "");
		this.cdromNfsImageRedirected = this.getPrefBoolean(PREF_REDIR_CDROM_NFS, false);
		this.floppyNfsImageRedirected = this.getPrefBoolean(PREF_REDIR_FLOPPY_NFS,false);
		// Reset after loading, so that freshly read values do not count as unsaved edits.
		this.setChanged(false);
	}
	
	/**
	 * Every setter marks the data as changed, even when the new value equals the old one.
	 */
	public void setMouseRedir(boolean value) {
		this.mouseRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getMouseRedir() {
		return this.mouseRedirected;
	}
	
	public void setCDROMRedir(boolean value) {
		this.cdromRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getCDROMRedir() {
		return this.cdromRedirected;
	}
	
	public void setCDROMImageRedir(boolean value) {
		this.cdromImageRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getCDROMImageRedir() {
		return this.cdromImageRedirected;
	}
	
	public void setFloppyRedir(boolean value) {
		this.floppyRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getFloppyRedir() {
		return this.floppyRedirected;
	}
	
	public void setFloppyImageRedir(boolean value) {
		this.floppyImageRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getFloppyImageRedir() {
		return this.floppyImageRedirected;
	}
	
	public void setCDROMPath(String value) {
		this.cdromPath = value;
		this.setChanged(true);
	}
	
	public String getCDROMPath() {
		return this.cdromPath;
	}
	
	public void setFloppyPath(String value) {
		this.floppyPath = value;
		this.setChanged(true);
	}
	
	public String getFloppyPath() {
		return this.floppyPath;
	}
	
	public void setCDROMNfsImageRedir(boolean value) {
		this.cdromNfsImageRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getCDROMNfsImageRedir() {
		return this.cdromNfsImageRedirected;
	}
	
	public void setFloppyNfsImageRedir(boolean value) {
		this.floppyNfsImageRedirected = value;
		this.setChanged(true);
	}
	
	public boolean getFloppyNfsImageRedir() {
		return this.floppyNfsImageRedirected;
	}
	
	/**
	 * @return a boolean viewing of the state
	 */
	public boolean getChanged() {
		return this.changed;
	}
	
	/**
	 * Sets the state to changed (TRUE) or false.
	 * @param value
	 */
	private void setChanged(boolean value) {
		this.changed = value;
		// Keeps the save-preferences menu enabled exactly while there are unsaved edits.
		mainFrame.savePrefsMenuSetEnabled(value);
	}
	
	/**
	 * Generates the session specific preference string
	 * @param key value for the key
	 * @return a session specific key
	 */
	private String sessionPrefKey(String key) {
		// For example, the key redirMouse becomes redirMouse, a colon and then the host's address.
		return key+':'+sessionHostIP;
	}
	private void setPrefBoolean(String key, boolean value) {
		mainFrame.framePrefs.putBoolean(sessionPrefKey(key), value);
	}
	
	private void setPrefString(String key, String value) {
		mainFrame.framePrefs.put(sessionPrefKey(key), value);
	}
	
	private boolean getPrefBoolean(String key, boolean def) {
		return mainFrame.framePrefs.getBoolean(sessionPrefKey(key), def);
	}
	
	private String getPrefString(String key, String def) {
		return mainFrame.framePrefs.get(sessionPrefKey(key), def);
	}	
}
