package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * CD-ROM event handler. Defines how to handle a CD-ROM redirection event.
 *
 */
public class CDROMEventHandler implements RedirEventHandler {
	
	private FrameMain mainFrame;
	
	/**
	 * Constructor.
	 * @param mainFrame RedConsole's main frame.
	 */
	public CDROMEventHandler(FrameMain mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	/**
	 * <p>Handle a CD-ROM related event.</p>
	 * <p>
	 * Process the event: redirect CD-ROM, redirect CD-ROM as ISO image
	 * or stop redirection.
	 * </p>
	 * <p>
	 * Also update RedConsole's UI to show the appropriate CD-ROM display
	 * icons.
	 * </p>
	 * @param event A CD-ROM redir event.
	 * @param session The CD-ROM session associated with the event.
	 */
	public void handleEvent(RedirEvent event, RedirSession session) {
		// Cast the event to a CD-ROM event.
		CDROMRedirEvent cdrEvent = (CDROMRedirEvent) event;
		// Each event type maps to one action. The two stop types differ only in whether the user
		// is asked before stopping.
		switch (cdrEvent.getType()) {
			case CDROMRedirEvent.START_CDROM_REDIR_EVENT: {
				startCdromRedirection(session, cdrEvent);
				break;
			}
			case CDROMRedirEvent.START_ISO_REDIR_EVENT: {
				startIsoRedirection(session, cdrEvent);
				break;
			}
			case CDROMRedirEvent.STOP_CDROM_REDIR_EVENT: {
				stopRedirection(session, true);
				break;
			}
			case CDROMRedirEvent.STOP_CDROM_NOQUESTIONS_REDIR_EVENT: {
				stopRedirection(session, false);
				break;
			}
			case CDROMRedirEvent.CDROM_ERROR_EVENT: {
				handleCDROMError(session, cdrEvent);
				break;
			}
			// Only a type outside the five constants gets here. It is logged, and redirection and
			// the UI are left unchanged.
			default: { // Shouldn't get here
				DebugOut.logWarn("cdrom", "Unknown CDROM event: " + cdrEvent.getType());
				break;
			}					
		}
	}
	
	// Start physical CD-ROM redirection
	private void startCdromRedirection(RedirSession session, CDROMRedirEvent event) {		
		String cdrdrive = null;
		String[] cdrom = null;	
		// Check whether redirection is already active
		if(session.cdromSession!=null){		
			// A start request while redirection is active is ignored with no UI change and no
			// message.
			if (session.cdromSession.isRedirActive()) 
				return; // Redirection is already active		
		}
		try {	
			cdrom = session.getCDROMList(); // Get CD-ROM list
			// A null drive list is only logged. The prompt below still runs and receives null.
			if (cdrom == null) {
				DebugOut.logInfo("cdrom", "No CD-ROM drives detected");
			}
			// Get selected CD-ROM from the user, or by the event
			if (event.getPath() != null) { // Is event path specified?
				cdrdrive = event.getPath();
			} else { // Let user select a CD-ROM
				cdrdrive = mainFrame.promptCDROM(cdrom,session);
			}
			// Has user selected a CD-ROM?
			if ((cdrdrive != null) && (!cdrdrive.equals(""))) {
				// The second argument is true for a physical drive; image redirection passes
				// false.
				if (session.startCDROMRedir(cdrdrive, true) == false) {
					// Redirection failed to start
					mainFrame.setCDROMRedir(false,session); // Update UI menu or toolbar					
					handleErrorMessage("Cannot redirect CD-ROM", "CD-ROM redirection failed to start, " + "invalid CDROM path");
					// The session is stopped after a failed start, the same as on cancel, and the
					// UI is reset before the error is shown.
					session.stopCDROMRedir();
				} else { // Redirection started successfully
					mainFrame.setCDROMRedir(true,session);
					mainFrame.setCDROMDisplay(true);
				}
			} else { // User cancelled CD-ROM selection
				mainFrame.setCDROMRedir(false,session);  // Update UI menu or toolbar
				session.stopCDROMRedir();
			}
		} catch (UnsatisfiedLinkError llerr) { // Client OS not supported				
			DebugOut.logWarn("cdrom", "Link error: " + llerr.getMessage());
			mainFrame.setCDROMRedir(false,session);
			handleErrorMessage("Cannot redirect CD-ROM", "CD-ROM redirection is not supported on your client OS");
		} catch (RedirectionException redirerr) {
			DebugOut.logCrit("cdrom", "Cannot start CD-ROM redirection: " + redirerr.getMessage());	
			mainFrame.setCDROMRedir(false,session);
			handleErrorMessage("Cannot redirect CD-ROM", redirerr.getMessage());
			session.stopCDROMRedir();
		}
	}
	
	// Start CD-ROM ISO image redirection
	private void startIsoRedirection(RedirSession session, CDROMRedirEvent event) {
		String filename = null;
		boolean nfsflag=false;		
		// Check whether redirection is already active		
		if(session.cdromSession!=null){		
			if (session.cdromSession.isRedirActive()) 
				return; // Redirection is already active
		}
		try {
			// With no CD-ROM session yet, nfsflag stays false and the path is treated as a local
			// file.
			if(session.cdromSession!=null){
				nfsflag=session.cdromSession.isNfs();
			}
			// Get ISO image name
			if (event.getPath() != null) { // Is event path specified?
				filename = event.getPath();
				// Existence is checked only for local files. In NFS mode the path is passed on
				// unchecked.
				if(!nfsflag){					
					File isoImage = new File(filename);
					if(!isoImage.exists()) {
						mainFrame.setCDROMImageRedir(false,session);
						String message = "The default ISO image " + filename + " does not exist\n" + 
						"CD-ROM image redirection will not be started";
						handleErrorMessage("default ISO image does not exsist", message);
						mainFrame.setCDROMImageRedir(false,session);
						return;
					}
				}				
			} else {
				// In NFS mode no file chooser is shown, so without an event path filename stays
				// null and is handled as a cancel.
				if(!nfsflag){
					filename = mainFrame.isoImageSelector(session);
				}
			}
			// Was ISO filename specified?
			if (filename == null) {
				// User canceled dialog
				session.stopCDROMRedir();
				if(!nfsflag){
					mainFrame.setCDROMImageRedir(false,session);
				}else{
					mainFrame.setCDROMNfsImageRedir(false,session);
				}
				return;
			}
			// Start redirection			
			// Is redirection successful?
			if (session.startCDROMRedir(filename, false) == false) {
				// Both the local and the NFS image states are cleared, whatever nfsflag is.
				mainFrame.setCDROMImageRedir(false,session);
				mainFrame.setCDROMNfsImageRedir(false,session);
				handleErrorMessage("Cannot redirect CD-ROM image", "CDROM image redirection "	+ "failed to start, invalid ISO image.");
				session.stopCDROMRedir();
			} else
			// Redirection is active
			{
				if(!nfsflag){
					mainFrame.setCDROMImageRedir(true,session);
				}else{
					mainFrame.setCDROMNfsImageRedir(true,session);
				}
				mainFrame.setCDROMDisplay(true);
			}
		} catch (UnsatisfiedLinkError llerr) {
			// Redirection is a NO-OP
			mainFrame.setCDROMImageRedir(false,session);
			handleErrorMessage("Cannot redirect CD-ROM image", "CD-ROM image redirection is not supported on your client OS");
		} catch (RedirectionException redirerr) {
			DebugOut.logCrit("cdrom", "Cannot start CD-ROM image "+ "redirection: " + redirerr.getMessage());
			mainFrame.setCDROMImageRedir(false,session);
			mainFrame.setCDROMNfsImageRedir(false,session);
			handleErrorMessage("Cannot redirect CD-ROM image", redirerr.getMessage());
			session.stopCDROMRedir();
		}
	}
		
	// Stop CD-ROM/image redirections
	private void stopRedirection(RedirSession session, boolean prompt) {
		// nfsflag is read before the status checks and decides which image control is restored if
		// the user declines.
		boolean nfsflag=false;
		if (session.cdromSession != null) {
			nfsflag=session.cdromSession.isNfs();
		}
		// Get redirection status
		if (session.cdromSession == null) {
			return; // Redirection is already stopped
		}
		if (session.cdromSession.isRedirActive() == false) {
			return; // Redirection is already stopped
		}
		// Should we prompt before stopping?
		if (prompt){
			int val = mainFrame.confirmationDialog("Stop Redirection","Are you sure you want to stop CD-ROM redirection?");
			// Check if user cancelled action
			if (val != JOptionPane.OK_OPTION){
				DebugOut.logDebug("cdrom", "NO option selected");
				if(session.cdromSession.isPhysicalDevice()){
					mainFrame.setCDROMRedir(true,session);
				}else{
					if(!nfsflag){
						mainFrame.setCDROMImageRedir(true,session);
					} else {
						mainFrame.setCDROMNfsImageRedir(true,session);
					}
				}				
				return; 
			}
		}
		// Stop CD-ROM/image redirections
		session.stopCDROMRedir();
		mainFrame.setCDROMImageRedir(false,session);
		mainFrame.setCDROMNfsImageRedir(false,session);
		// Update UI menu or toolbar
		mainFrame.setCDROMRedir(false,session);
		mainFrame.setCDROMDisplay(false);
	}
	
	// Handle CD-ROM redirection error
	private void handleCDROMError(RedirSession session, CDROMRedirEvent event) {
		// Check whether redirection is active
		if (session.cdromSession != null && session.cdromSession.isRedirActive()) {
			//Does not prompt if there is CD-ROM Redir error
			stopRedirection(session, false);
			mainFrame.setCDROMRedir(false,session);
			mainFrame.setCDROMImageRedir(false,session);
			mainFrame.setCDROMDisplay(false);
			handleErrorMessage("CD-ROM redirection error", event.getMessage());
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
