package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.ErrorCallback;
import com.fennolio.redirection.RedirSession;

/**
 * Floppy error callback class. Handles Floppy redirection errors.
 * 
 * @see ErrorCallback 
 */
public class FloppyErrorCallback implements ErrorCallback {
	
	private DispatchMaster dispatcher;
	
	/**
	 * Attached to every error event this callback raises.
	 */
	private RedirSession session;
	
	/**
	 * Constructor
	 * @param disp Event dispatcher.
	 * @param session The session associated with the errors.
	 */
	public FloppyErrorCallback(DispatchMaster disp, RedirSession session) {
		dispatcher = disp;
		this.session=session;
	}
	
	/**
	 * Handle a floppy redirection error.
	 * @param message Floppy redirection error message.
	 * @see com.fennolio.redirection.ErrorCallback#handleError(java.lang.String)
	 */
	public void handleError(String message) {
		// Logged before the event is queued, so the message is recorded even if creating or adding
		// the event throws.
		DebugOut.logCrit("floppy", message);
		// Add the Floppy error event
		dispatcher.addEvent(FloppyRedirEvent.createFloppyErrorEvent(session,message));
	}
}
