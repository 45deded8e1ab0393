package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.ErrorCallback;
import com.fennolio.redirection.RedirSession;

/**
 * CD-ROM error callback class. Handles CD-ROM redirection errors.
 * 
 * @see ErrorCallback 
 */
public class CDROMErrorCallback implements ErrorCallback {
	
	/**
	 * Errors are not acted on here; each one is queued as a CD-ROM error event so the CD-ROM
	 * handler deals with it through the session's dispatcher.
	 */
	private DispatchMaster dispatcher;
	
	private RedirSession session;
	
	/**
	 * Constructor
	 * @param disp Event dispatcher.
	 * @param session The session associated with the errors.
	 */
	public CDROMErrorCallback(DispatchMaster disp, RedirSession session) {
		dispatcher = disp;
		this.session=session;
	}
	
	/**
	 * Handle a CD-ROM redirection error.
	 * @param message CD-ROM redirection error message.
	 * @see com.fennolio.redirection.ErrorCallback#handleError(java.lang.String)
	 */
	public void handleError(String message) {
		// The message is logged first, so it is recorded even if the event is dropped because no
		// dispatcher exists for this session.
		DebugOut.logCrit("cdrom", message);
		// Add the CD-ROM error event
		dispatcher.addEvent(CDROMRedirEvent.createCDROMErrorEvent(session,message));
	}
}
