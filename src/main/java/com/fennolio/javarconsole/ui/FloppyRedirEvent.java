package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

/**
 * Represents a Floppy related event in the system.
 * Floppy redir events define Floppy redirection activity.
 *
 */
public class FloppyRedirEvent extends RedirEvent {
	
	// Floppy events types
	/**
	 * Start Floppy redirection event.
	 */
	public static final int START_FLOPPY_REDIR_EVENT = 0;
	/**
	 * Start file image redirection event.
	 */
	public static final int START_IMAGE_REDIR_EVENT = 1;
	/**
	 * Stop Floppy redirection event.
	 * (Presents message box asking for confirmation.)
	 */
	public static final int STOP_FLOPPY_REDIR_EVENT = 2;
	/**
	 * Stop Floppy redirection event.
	 * (Stops the redirection immediately without presenting a message box.)
	 */
	public static final int STOP_FLOPPY_NOQUESTIONS_REDIR_EVENT = 3;
	/**
	 * Floppy error event.
	 * (Stops the redirection and shows an error message.)
	 */
	public static final int FLOPPY_ERROR_EVENT = 4;
	
	/**
	 * type holds one of the constants above. path is set only by the start factories that take a
	 * path, and message only by the error factory; otherwise both stay null.
	 */
	private int type;
	private String message;
	private String path;
	
	// Constructor
	public FloppyRedirEvent(int priority, int type, RedirSession session) {
		// Floppy group ID is 3
		super(priority, ID_FLOPPY_REDIR_EVENT, session);
		this.type = type;
	}
	
	/**
	 * Create a Floppy event to start Floppy redirection.
	 * @param session The session associated with the event.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStartFloppyRedirEvent(RedirSession session) {
		// The path stays null, so the handler asks the user to pick a drive.
		return new FloppyRedirEvent(PRIORITY_HIGH, START_FLOPPY_REDIR_EVENT, session); // Priority is 2
	}
	
	/**
	 * Create a Floppy event to start Floppy redirection.
	 * @param session The session associated with the event.
	 * @param path path to the Floppy drive.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStartFloppyRedirEvent(RedirSession session,String path) {
		FloppyRedirEvent event = new FloppyRedirEvent(PRIORITY_HIGH, START_FLOPPY_REDIR_EVENT, session); // Priority is 2
		event.path=path;
		return event;
	}
	
	/**
	 * Create a Floppy event to start file image redirection.
	 * @param session The session associated with the event.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStartImageRedirEvent(RedirSession session) {
		return new FloppyRedirEvent(PRIORITY_HIGH, START_IMAGE_REDIR_EVENT, session); // Priority is 2
	}
	
	/**
	 * Create a Floppy event to start file image redirection.
	 * @param session The session associated with the event.
	 * @param filename path to the file image.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStartImageRedirEvent(RedirSession session, String filename) {
		// With a path set, the handler skips the file chooser and, outside NFS mode, refuses a
		// file that does not exist.
		FloppyRedirEvent event = new FloppyRedirEvent(PRIORITY_HIGH, START_IMAGE_REDIR_EVENT, session); // Priority is 2
		event.path = filename;
		return event;
	}
	
	/**
	 * Create a Floppy event to stop Floppy redirection.
	 * @param prompt Should the user be asked before stopping redirection?
	 * @param session The session associated with the event.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStopFloppyRedirEvent(boolean prompt, RedirSession session) {
		int type; // Type of dialog
		int priority;
		// Prompting stops use high priority. Silent stops use highest.
		if (prompt) {
			type = STOP_FLOPPY_REDIR_EVENT; // Prompt before stopping
			priority = PRIORITY_HIGH;
		} else {
			type = STOP_FLOPPY_NOQUESTIONS_REDIR_EVENT; // No prompt 
			priority = PRIORITY_HIGHEST;
		}
		return new FloppyRedirEvent(priority, type, session);
	}
	
	/**
	 * Create a Floppy event to stop Floppy redirection.
	 * The user will always be asked before stopping redirection.
	 * @param session The session associated with the event.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createStopFloppyRedirEvent(RedirSession session) {
		return createStopFloppyRedirEvent(true, session);
	}
	
	/**
	 * Create a Floppy error event. The redirection will be stopped and an 
	 * error message will be displayed to the user.
	 * @param session The session associated with the event.
	 * @param message The error message.
	 * @return Initialized Floppy event.
	 */
	public static FloppyRedirEvent createFloppyErrorEvent(RedirSession session, String message) {
		// Floppy errors are queued at high priority, the same as start requests, and not at the
		// highest level.
		FloppyRedirEvent event = new FloppyRedirEvent(PRIORITY_HIGH, FLOPPY_ERROR_EVENT, session); 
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
			case START_FLOPPY_REDIR_EVENT : {
				return new String("Start Floppy Redirection");
			}
			case START_IMAGE_REDIR_EVENT : {
				return new String("Start Floppy Image Redirection");				
			}
			case STOP_FLOPPY_REDIR_EVENT : {
				return new String("Stop Floppy Redirection");
			}
			case STOP_FLOPPY_NOQUESTIONS_REDIR_EVENT : {
				return new String("Stop Floppy Redirection, No Questions Asked");
			}
			case FLOPPY_ERROR_EVENT : {
				return new String("Floppy Error");
			}
			default : {
				return new String("Unknown Floppy Event");
			}
		}
	}

	/**
	 * Return Floppy redirection event string.
	 * @return String describing the Floppy event.
	 * @see com.fennolio.javarconsole.ui.RedirEvent#getEvent()
	 */
	@Override
	public String getEvent() {
		return getEventString(type);
	}
	
	/**
	 * Get Floppy event type.
	 * @return Type of Floppy event.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Null unless the event was built by createFloppyErrorEvent.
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
