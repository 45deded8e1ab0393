package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Floppy redirection event handler. Defines how to handle a Floppy
 * redirection event. 
 *
 */
public class FloppyEventHandler implements RedirEventHandler {
	
	private FrameMain mainFrame;
	/**
	 * Constructor.
	 * @param mainFrame RedConsole's main frame.
	 */
	public FloppyEventHandler(FrameMain mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	/**
	 * <p>Handle a Floppy related event.</p>
	 * <p>
	 * Process the event: redirect Floppy, redirect Floppy as image
	 * or stop redirection.
	 * </p>
	 * <p>
	 * Also update RedConsole's UI to show the appropriate Floppy display
	 * icons.
	 * </p>
	 * @param event A Floppy redir event.
	 * @param session The Floppy session associated with the event.
	 */
	public void handleEvent(RedirEvent event, RedirSession session) {
		
		// Cast the event to a Floppy event.
		FloppyRedirEvent flpEvent = (FloppyRedirEvent) event;
		
		// Each event type maps to one action. The two stop types differ only in whether the user
		// is asked first.
		switch (flpEvent.getType()) {			
			case FloppyRedirEvent.START_FLOPPY_REDIR_EVENT: {
				startFloppyRedirection(session, flpEvent);
				break;
			}
			case FloppyRedirEvent.START_IMAGE_REDIR_EVENT: {
				startImageRedirection(session,flpEvent);
				break;
			}
			case FloppyRedirEvent.STOP_FLOPPY_REDIR_EVENT: {
				stopRedirection(session,true);
				break;
			}
			case FloppyRedirEvent.STOP_FLOPPY_NOQUESTIONS_REDIR_EVENT: {
				stopRedirection(session, false);
				break;
			}
			case FloppyRedirEvent.FLOPPY_ERROR_EVENT: {
				handleFloppyError(session, flpEvent);
				break;
			}			
			// Only a type outside the five constants gets here. It is logged, and redirection and
			// the UI are left unchanged.
			default: { // Shouldn't get here
				DebugOut.logWarn("floppy", "Unknown Floppy event: "+ flpEvent.getType());
				break;
			}
		}
	}

	// Start physical Floppy redirection	
	private void startFloppyRedirection(RedirSession session, FloppyRedirEvent event) {
		String floppydrive = null;
		String[] floppy = null;
		// Check whether redirection is already active
		if (session.floppySession != null){
			// A start request while redirection is active is ignored with no UI change and no
			// message.
			if (session.floppySession.isRedirActive()) 
				return; // Redirection is already active
		}		
		try {			
			// A null list is not logged here and is passed to the prompt as it is.
			floppy = session.getFloppyList();
			// Get selected Floppy from the user, or by the event
			if (event.getPath() != null) { // Is event path specified?
				floppydrive = event.getPath();
			} else { // Let user select a Floppy
				floppydrive = mainFrame.promptFloppy(floppy,session);
			}
			// Has user selected a Floppy?
			if ((floppydrive != null) && (!floppydrive.equals(""))) {
				// The second argument is true for a physical drive; image redirection passes
				// false.
				if (session.startFloppyRedir(floppydrive, true) == false) {
					// Redirection failed to start
					mainFrame.setFloppyRedir(false,session); // Update UI menu or toolbar					
					handleErrorMessage("Cannot redirect floppy", "Floppy redirection failed to start, "+ "invalid floppy path");
					session.stopFloppyRedir();
				} else { // Redirection started successfully
					mainFrame.setFloppyRedir(true,session);
					mainFrame.setFloppyDisplay(true);
				}
			} else { // User cancelled Floppy selection
				mainFrame.setFloppyRedir(false,session); // Update UI menu or toolbar
				session.stopFloppyRedir();
			}
		} catch (UnsatisfiedLinkError llerr) { // Client OS not supported				
			DebugOut.logWarn("floppy", "Link error: " + llerr.getMessage());
			mainFrame.setFloppyRedir(false,session);
			handleErrorMessage("Cannot redirect floppy", "Floppy redirection is not supported on your client OS");
		} catch (RedirectionException redirerr) {
			DebugOut.logCrit("floppy", "Cannot start Floppy redirection: "+ redirerr.getMessage());	
			mainFrame.setFloppyRedir(false,session);
			handleErrorMessage("Cannot redirect floppy", redirerr.getMessage());
			session.stopFloppyRedir();
		}
	}
	
	// Start Floppy image redirection
	private void startImageRedirection(RedirSession session, FloppyRedirEvent event) {
		String filename = null;
		boolean nfsflag=false;
		// Check whether redirection is already active
		if (session.floppySession != null){		
			if (session.floppySession.isRedirActive()) 
				return; // Redirection is already active
		}
		try {
			// With no floppy session yet, nfsflag stays false and the path is treated as a local
			// file.
			if(session != null){
				if(session.floppySession != null)
					nfsflag=session.floppySession.isNfs();
			}
			// Get Floppy image name			
			if (event.getPath() != null) { // Is event path specified?
				filename = event.getPath();
				// Existence is checked only for local files. In NFS mode the path is passed on
				// unchecked.
				if(!nfsflag){					
					File imageFile = new File(filename);
					if(!imageFile.exists()) {
						mainFrame.setFloppyImageRedir(false, session);
						String message = "The default floppy image " + filename + " does not exist\n" +
									 "floppy image redirection will not be started";
						handleErrorMessage("default floppy image does not exsist", message);
						mainFrame.setFloppyImageRedir(false,session);
						return;
					}
				}
			} else {
				// In NFS mode no file chooser is shown, so without an event path filename stays
				// null and is handled as a cancel.
				if(!nfsflag){
					filename = mainFrame.floppyImageSelector(session);
				}
			}
			// Was Floppy image filename specified?
			if (filename == null) {
				// User canceled dialog
				if(!nfsflag){
					mainFrame.setFloppyImageRedir(false,session);
				}else{
					mainFrame.setFloppyNfsImageRedir(false,session);
				}
				session.stopFloppyRedir();
				return;
			}
			// Start redirection			
			// Is redirection successful?
			if (session.startFloppyRedir(filename, false) == false) {
				// Both the local and the NFS image states are cleared, whatever nfsflag is.
				mainFrame.setFloppyImageRedir(false,session);
				mainFrame.setFloppyNfsImageRedir(false,session);
				handleErrorMessage("Cannot redirect floppy image", "Floppy image redirection "+ "failed to start, invalid floppy image");
				session.stopFloppyRedir();
			} else
			// Redirection is active
			{
				if(!nfsflag){
					mainFrame.setFloppyImageRedir(true,session);
				}else{
					mainFrame.setFloppyNfsImageRedir(true,session);
				}
				mainFrame.setFloppyDisplay(true);
			}
		} catch (UnsatisfiedLinkError llerr) {
			// Redirection is a NO-OP
			mainFrame.setFloppyImageRedir(false,session);
			handleErrorMessage("Cannot redirect floppy image", "Floppy image redirection is not supported on your client OS");
		} catch (RedirectionException redirerr) {
			// Unlike the CD-ROM handler, this failure is not logged before the message is shown.
			mainFrame.setFloppyImageRedir(false,session);
			mainFrame.setFloppyNfsImageRedir(false,session);
			handleErrorMessage("Cannot redirect floppy image", redirerr.getMessage());
			session.stopFloppyRedir();
		}
	}
	
	// Stop Floppy/image redirections
	private void stopRedirection(RedirSession session, boolean prompt) {
		// nfsflag is read before the status checks and decides which image control is restored if
		// the user declines.
		boolean nfsflag=false;
		if(session.floppySession != null){
			nfsflag=session.floppySession.isNfs();
		}
		// Get redirection status
		if (session.floppySession == null) {
			return; // Redirection is already stopped
		}
		if (session.floppySession.isRedirActive() == false) {
			return; // Redirection is already stopped
		}
		// Should we prompt before stopping?
		if (prompt) {
			int val = mainFrame.confirmationDialog("Stop Redirection", "Are you sure you want to stop floppy redirection?");
			// Check if user cancelled action
			if (val != JOptionPane.OK_OPTION){
				if(session.floppySession.isPhysicalDevice()){
					mainFrame.setFloppyRedir(true,session);
				}else{
					if(!nfsflag){
						mainFrame.setFloppyImageRedir(true,session);
					} else {
						mainFrame.setFloppyNfsImageRedir(true,session);
					}
				}
				return; // Cancel redirection
			}
		}
		// Stop Floppy/image redirections
		// Update UI menu or toolbar
		mainFrame.setFloppyRedir(false,session);
		mainFrame.setFloppyImageRedir(false,session);
		mainFrame.setFloppyNfsImageRedir(false,session);
		mainFrame.setFloppyDisplay(false);
		session.stopFloppyRedir();
	}
	
	// Handle Floppy redirection error
	private void handleFloppyError(RedirSession session, FloppyRedirEvent event) {
		// Check whether redirection is active
		if (session.floppySession != null && session.floppySession.isRedirActive()) {
			// Does not prompt on Floppy Redir error
			stopRedirection(session, false);
			mainFrame.setFloppyRedir(false,session);
			mainFrame.setFloppyImageRedir(false,session);
			mainFrame.setFloppyDisplay(false);
			handleErrorMessage("Floppy redirection error", event.getMessage());
		}
	}
	
	// Display dialog with an Error Message when GUI is active,
	// or store the message for the console if we are in text-only mode.
	private void handleErrorMessage(String title, String message) {
		// In text-only mode only the latest message survives, because each call overwrites the
		// static field.
		if (FrameMain.graphic) {
			mainFrame.generalErrorMessage(title, message);
		} else { // Text-only mode
			FrameMain.CLIErrorMessage = message;
		}	
	}
}
