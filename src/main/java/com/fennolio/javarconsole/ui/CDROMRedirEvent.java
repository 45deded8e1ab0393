package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

/**
 * Represents a CD-ROM related event in the system.
 * CD-ROM redir events define CD-ROM redirection activity.
 *
 */
public class CDROMRedirEvent extends RedirEvent {
	
	// CD-ROM events types
	/**
	 * Start CD-ROM redirection event.
	 */
	public static final int START_CDROM_REDIR_EVENT = 0;
	/**
	 * Start ISO image redirection event.
	 */
	public static final int START_ISO_REDIR_EVENT = 1;
	/**
	 * Stop CD-ROM redirection event.
	 * (Presents message box asking for confirmation.)
	 */
	public static final int STOP_CDROM_REDIR_EVENT = 2;
	/**
	 * Stop CD-ROM redirection event.
	 * (Stops the redirection immediately without presenting a message box.)
	 */
	public static final int STOP_CDROM_NOQUESTIONS_REDIR_EVENT = 3;
	/**
	 * CD-ROM error event.
	 * (Stops the redirection and shows an error message.)
	 */
	public static final int CDROM_ERROR_EVENT = 4;
	
	/**
	 * type holds one of the constants above. path is set only by the start factories that take a
	 * path, and message only by the error factory; otherwise both stay null.
	 */
	private int type;
	private String path;
	private String message;
	
	// Constructor
	private CDROMRedirEvent(int priority, int type, RedirSession session) {
		// CD-ROM group ID is 2
		super(priority, ID_CDROM_REDIR_EVENT, session);
		// The constructor is private, so events are built only through the factories, which fix
		// the priority for each type.
		this.type = type;
	}
	
	/**
	 * Create a CD-ROM event to start CD-ROM redirection.
	 * @param session The session associated with the event.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStartCDROMRedirEvent(RedirSession session) {
		// The path stays null, so the handler asks the user to pick a drive.
		return new CDROMRedirEvent(PRIORITY_HIGH, START_CDROM_REDIR_EVENT, session); // Priority is 2
	}
	
	/**
	 * Create a CD-ROM event to start CD-ROM redirection.
	 * @param session The session associated with the event.
	 * @param path Path to the CD-ROM drive.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStartCDROMRedirEvent(RedirSession session,String path) {
		CDROMRedirEvent event = new CDROMRedirEvent(PRIORITY_HIGH, START_CDROM_REDIR_EVENT, session); // Priority is 2
		event.path=path;
		return event;
	}
	
	/**
	 * Create a CD-ROM event to start ISO image redirection.
	 * @param session The session associated with the event.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStartISORedirEvent(RedirSession session) {
		return new CDROMRedirEvent(PRIORITY_HIGH, START_ISO_REDIR_EVENT, session); // Priority is 2
	}
	
	/**
	 * Create a CD-ROM event to start ISO image redirection.
	 * @param session The session associated with the event.
	 * @param path Path to the ISO image file.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStartISORedirEvent(RedirSession session, String path) {
		// With a path set, the handler skips the file chooser and, outside NFS mode, refuses a
		// file that does not exist.
		CDROMRedirEvent event = new CDROMRedirEvent(PRIORITY_HIGH, START_ISO_REDIR_EVENT, session); // Priority is 2
		event.path = path;
		return event;
	}
	
	/**
	 * Create a CD-ROM event to stop CD-ROM redirection.
	 * @param prompt Should the user be asked before stopping redirection?
	 * @param session The session associated with the event.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStopCDROMRedirEvent(boolean prompt, RedirSession session) {
		int type; // Type of dialog
		int priority;
		// Prompting stops use high priority. Silent stops use highest, the same level as error
		// events.
		if (prompt) {
			type = STOP_CDROM_REDIR_EVENT; // Prompt before stopping
			priority = PRIORITY_HIGH;
		} else {
			type = STOP_CDROM_NOQUESTIONS_REDIR_EVENT; // No prompt 
			priority = PRIORITY_HIGHEST;
		}
		return new CDROMRedirEvent(priority, type, session);
	}
	
	/**
	 * Create a CD-ROM event to stop CD-ROM redirection.
	 * The user will always be asked before stopping redirection.
	 * @param session The session associated with the event.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createStopCDROMRedirEvent(RedirSession session) {
		return createStopCDROMRedirEvent(true, session);
	}
	
	/**
	 * Create a CD-ROM error event. The redirection will be stopped and an 
	 * error message will be displayed to the user.
	 * @param session The session associated with the event.
	 * @param message The error message.
	 * @return Initialized CD-ROM event.
	 */
	public static CDROMRedirEvent createCDROMErrorEvent(RedirSession session, String message) {
		CDROMRedirEvent event = new CDROMRedirEvent(PRIORITY_HIGHEST, CDROM_ERROR_EVENT, session); 
		event.message = message;
		return event;
	}
	
	/**
	 * Return a string representing the event type.
	 * The event type is defined by the event type constant.
	 * @param event Event type.
	 * @return String representing the event type.
	 */
	public static String getEventString(int event) {
		// This is used only for descriptions. An unknown type yields a fallback text and does not
		// fail.
		switch (event) {
			case START_CDROM_REDIR_EVENT : {
				return new String("Start CDROM Redirection");
			}
			case START_ISO_REDIR_EVENT : {
				return new String("Start CDROM Image Redirection");				
			}
			case STOP_CDROM_REDIR_EVENT : {
				return new String("Stop CDROM Redirection");
			}
			case STOP_CDROM_NOQUESTIONS_REDIR_EVENT : {
				return new String("Stop CDROM Redirection, No Questions Asked");
			}
			case CDROM_ERROR_EVENT : {
				return new String("CDROM Error");
			}
			default : {
				return new String("Unknown CDROM Event");
			}
		}
	}
	
	/**
	 * Return CDROM redirection event string.
	 * @return String describing the CD-ROM event.
	 * @see com.fennolio.javarconsole.ui.RedirEvent#getEvent()
	 */
	@Override
	public String getEvent() {
		return getEventString(type);
	}
	
	/**
	 * Get CD-ROM event type.
	 * @return Type of CD-ROM event.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Null unless the event was built by createCDROMErrorEvent.
	 */
	public String getMessage(){
		return message;
	}
	
	/**
	 * Null unless a factory taking a path was used. In that case the handler prompts or opens a
	 * chooser.
	 */
	public String getPath(){
		return path;
	}
}
