package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.EncryptionException;
import com.fennolio.redirection.LoginFailureException;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.RedirectionException;
import com.fennolio.redirection.protocol.SerialTakeWritelock;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Event handler for logic dealing with HID redirection.
 *
 */

public class HIDEventHandler implements RedirEventHandler {

    private FrameMain mainFrame = null;
    private static final boolean DEFAULT_ABSOLUTE_MOUSE_MODE = true;

    public HIDEventHandler(FrameMain mainFrame) {
        this.mainFrame = mainFrame;
    }

    public void handleEvent(RedirEvent event, RedirSession session) {
        HIDRedirEvent hidEvent = (HIDRedirEvent) event;
        switch (hidEvent.getType()) {
            case 0:
                startKeyboardRedirection(session);
                break;
            case 1:
                stopKeyboardRedirection(session);
                break;
            case 2:
                startMouseRedirection(session);
                break;
            case 3:
                stopMouseRedirection(session);
                break;
            case 4:
                sendKeyEvent(session, hidEvent);
                break;
            case 5:
                sendMouseEvent(session, hidEvent);
                break;
            case 6:
                sendCtrlAltDel(session);
                break;
            case 7:
                updateLEDStatus(session, hidEvent);
                break;
            case 8:
                handleKeyboardError(session, hidEvent);
                break;
            case 9:
                handleWriteStatus(session, hidEvent);
                break; 

            default:
                DebugOut.logWarn("hid", "Unknown HID event: " + hidEvent.getType());
        }
    }

    private void startKeyboardRedirection(RedirSession session){

            int count = 0;
            // make sure video redir active
            try {
                while(!session.isRedirActive() && count++ < 30)
                    Thread.sleep(200);
            } catch (InterruptedException e) {
                DebugOut.logWarn("hid", "Interrupted starting keyboard redirection");
                return;
            }
            if (!session.isRedirActive()){
                DebugOut.logInfo("hid", "Aborting from starting HID redir, video redir not running");
                mainFrame.setKeyboardRedirFailure(session);
                return;
            }

        // prompt for new login if necessary
        do {

            boolean promptLogin = false;
            if (session.hidSession != null && !session.hidSession.isRedirActive()
                    && session.isLoginOneTime() && session.isLoginUsed()){
                promptLogin = true;
            } else if (!session.isLoginOneTime() && !session.isLoginGood()) {
                promptLogin = true;
            }

            if (promptLogin){
                // make sure this is still the selected session
                if (!mainFrame.isSessionSelected(session))
                    return;
                
                // prompt for login
                HashMap loginData = mainFrame.promptLogin(session.getHost(), false);
                if (loginData == null) {
                    mainFrame.setKeyboardRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }
                String username = (String) loginData.get("username");
                String password = (String) loginData.get("password");

                // make sure login data is valid
                if ((username == null) || (password == null)) {
                    // login not given
                    mainFrame.setKeyboardRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }

                // store login information
                session.setLoginData(username, password);

                // dereference
                loginData = null;
                username = null;
                password = null;
            }
            
            // try to start redir
            try {
                session.startHIDRedir(true);
                if (!mainFrame.isSerialRedir())
                	session.hidSession.setKeyRedir(true);
                mainFrame.connectHIDCallbacks(session);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);
            } catch (LoginFailureException e) {
                // display error
                mainFrame.loginFailureMessage(e);

                mainFrame.setKeyboardRedirFailure(session);
            } catch (RedirectionException e) {
                // display error
                mainFrame.generalErrorMessage("Cannot start keyboard redirection", e.getMessage());

                mainFrame.setKeyboardRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            } catch (IOException e) {
                abortWithError(session, "Cannot send key data", e.getMessage());

                mainFrame.setKeyboardRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            }
            
        } while (!session.isLoginGood());

        // update UI
        mainFrame.setStartRedirSuccess(session);
        if(!mainFrame.isSerialRedir())
        	mainFrame.setKeyboardRedirSuccess(session);
    }

    private void stopKeyboardRedirection(RedirSession session){

        mainFrame.stopKeyboardUI();

        if(session == null || session.hidSession == null)
        	return;
        
        try{
        	// release modifiers
        	if (mainFrame.isLeftAltPressed())
        		session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
        	if (mainFrame.isRightAltPressed())
        		session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, false);
        	
            session.hidSession.setKeyRedir(false);
                          
            if (!mainFrame.isMouseUIActive())
            	session.stopHIDRedir();
        } catch (IOException e) {
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Error stopping keyboard redirection", e.getMessage() + ", stopping all redirection");
        } catch (EncryptionException e) {
            // display error
            mainFrame.generalErrorMessage("Encryption error", e.getMessage());
        } catch (RedirectionException e) {
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Error stopping keyboard redirection", e.getMessage() + ", stopping all redirection");
        }
        
    }

    private void startMouseRedirection(RedirSession session){

    	int count = 0;
        // make sure video redir active
        try {
        	while(!session.isRedirActive() && count++ < 10)
        		Thread.sleep(200);
        } catch (InterruptedException e) {
            DebugOut.logWarn("threads", "Interrupted starting mouse redirection");
            return;
        }
        if (!session.isRedirActive()){
            mainFrame.setMouseRedirFailure(session);
            return;
        }
        DebugOut.logInfo("hid", "entering startMouseRedirection");
        if (session.videoSession.isSerial()){
            mainFrame.generalErrorMessage("Cannot start Mouse redirction", "Mouse redirection not supported in Serial redirection");
            mainFrame.setMouseRedirFailure(session);
            return;
        }

        // prompt for new login if necessary
        do {
            boolean promptLogin = false;
            if (session.hidSession != null && !session.hidSession.isRedirActive()
                    && session.isLoginOneTime() && session.isLoginUsed()){
                promptLogin = true;
            } else if (!session.isLoginOneTime() && !session.isLoginGood()) {
                promptLogin = true;
            }

            if (promptLogin){
                // make sure this is still the selected session
                if (!mainFrame.isSessionSelected(session))
                    return;

                // prompt for login
                HashMap loginData = mainFrame.promptLogin(session.getHost(), false);
                if (loginData == null) {
                    mainFrame.setMouseRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }
                String username = (String) loginData.get("username");
                String password = (String) loginData.get("password");

                // make sure login data is valid
                if ((username == null) || (password == null)) {
                    // login not given
                    mainFrame.setMouseRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }

                // store login information
                session.setLoginData(username, password);

                // dereference
                loginData = null;
                username = null;
                password = null;
            }

            // try to start redir
            try {
                session.startHIDRedir(true);
                session.hidSession.setMouseRedir(true);
                mainFrame.connectHIDCallbacks(session);
            } catch (LoginFailureException e) {
                // display error
                mainFrame.loginFailureMessage(e);

                mainFrame.setMouseRedirFailure(session);
            } catch (RedirectionException e) {
                // display error
                mainFrame.generalErrorMessage("Cannot start mouse redirection", e.getMessage());

                mainFrame.setMouseRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            }
        } while (!session.isLoginGood());

        // update UI
        mainFrame.setStartRedirSuccess(session);
        mainFrame.setMouseRedirSuccess(session);
    }

    private void stopMouseRedirection(RedirSession session){

        mainFrame.stopMouseUI();

        if (session == null || session.hidSession == null)
        	return;
    
        session.hidSession.setMouseRedir(false);
        if (!mainFrame.isKeyboardUIActive())
        	session.stopHIDRedir();
    }

    private void sendKeyEvent(RedirSession session, HIDRedirEvent hidEvent){
    	if (session.hidSession.isRedirActive()){
    		try {
    			session.hidSession.sendKeyEvent(
    					hidEvent.getKeyCode(),
    					hidEvent.getKeyLocation(),
    					hidEvent.isKeyPress(),
    					hidEvent.getKeyChar());

    		} catch (IOException e) {
    			mainFrame.stopRedirectionNoPrompt();
    			mainFrame.generalErrorMessage("Cannot send keyboard event", e.getMessage() + ", stopping redirection");
    		} catch (EncryptionException e) {
    			// display error
    			mainFrame.generalErrorMessage("Encryption error", e.getMessage());
    		} catch (RedirectionException e) {
    			mainFrame.stopRedirectionNoPrompt();
    			mainFrame.generalErrorMessage("Cannot send keyboard event", e.getMessage() + ", stopping redirection");
    		}
    	}

    }

    private void sendMouseEvent(RedirSession session,HIDRedirEvent hidEvent){
    	if (session.hidSession.isRedirActive()){
    		try{
    			if (hidEvent.getMouseButtonStatus() < 0)
    				session.hidSession.sendMouseEvent(hidEvent.getMouseX(), hidEvent.getMouseY(), session.isG3());
    			else
    				session.hidSession.sendMouseEvent(hidEvent.getMouseX(), hidEvent.getMouseY(), hidEvent.getMouseButtonStatus(), session.isG3());

    		} catch (IOException e) {
    			mainFrame.stopRedirectionNoPrompt();
    			mainFrame.generalErrorMessage("Cannot send mouse event", e.getMessage() + ", stopping redirection");
    		} catch (EncryptionException e) {
    			// display error
    			mainFrame.generalErrorMessage("Encryption error", e.getMessage());
    		} catch (RedirectionException e) {
    			mainFrame.stopRedirectionNoPrompt();
    			mainFrame.generalErrorMessage("Cannot send mouse event", e.getMessage() + ", stopping redirection");
    		}
    	}
    }

    private void sendCtrlAltDel(RedirSession session) {
        boolean stopRedirAfterKeys = false;
        if (session.hidSession == null || !session.hidSession.isRedirActive()) {
            // start HID redir
            try {
                session.startHIDRedir(true);
                stopRedirAfterKeys = true;
            } catch (RedirectionException e) {
                mainFrame.generalErrorMessage("Cannot start HID redirection for Control-Alt-Delete", e.getMessage());
                return;
            }
        }

        try {
            // left control
            session.hidSession.sendKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, true);
            // left alt
            session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
            // delete
            session.hidSession.sendKeyEvent(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, true);
            session.hidSession.sendKeyEvent(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, false);
            // left alt, left ctrl
            session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
            session.hidSession.sendKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false);
        } catch (IOException e) {
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send keyboard event", e.getMessage() + ", stopping redirection");
        } catch (EncryptionException e) {
            // display error
            mainFrame.generalErrorMessage("Encryption error", e.getMessage());
        } catch (RedirectionException e) {
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send Control-Alt-Delete", e.getMessage() + ", stopping redirection");
        }

        if (stopRedirAfterKeys)
            session.stopHIDRedir();
    }

    private void handleKeyboardError(RedirSession session,HIDRedirEvent event){
        abortWithError(session, "Keyboard redirection error", event.getMessage());
    }

    private void updateLEDStatus(RedirSession session, HIDRedirEvent event){
    	if (mainFrame.getSessionIndex() != mainFrame.getIndexForSession(session))
    		return;
    	
    	if((event.getLEDStatus() & 0x01) == 0x01)
    		mainFrame.setNumLockDisplay(true);
    	else
    		mainFrame.setNumLockDisplay(false);

    	if((event.getLEDStatus() & 0x02) == 0x02)
    		mainFrame.setCapsLockDisplay(true);
    	else
    		mainFrame.setCapsLockDisplay(false);

    	if((event.getLEDStatus() & 0x04) == 0x04)
    		mainFrame.setScrollLockDisplay(true);
    	else
    		mainFrame.setScrollLockDisplay(false);
    }
    
    private void handleWriteStatus(RedirSession session, HIDRedirEvent event) {
    	
    	DebugOut.logWarn("hid", "handleWriteStatus: " + event.getWriteStatus());
    	switch (event.getWriteStatus()) {

    	case 0:  //in case it is taken
	        if (session.hidSession.isKeyRedirActive()){
	            session.hidSession.stopRedirection();
	            JOptionPane.showMessageDialog(mainFrame, "Serial Console write lock has been taken by another user", "Write Lock Lost", JOptionPane.INFORMATION_MESSAGE);
	        }
	        if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session)){
	            mainFrame.stopKeyboardUI();
	        }
	        session.hidSession.setKeyRedir(false);	        
	        break;
    	case 1: // in case we have the WriteLock
            session.hidSession.setKeyRedir(true);	
            
            // only update keyboard redirection UI if this is the current session
            if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session)) {
            	//set the console write UI
            	mainFrame.setKeyboardRedirSuccess(session);            
            }
    		break;
    	
    	case 2:  //If someone is writing
    		
    		boolean forceLock = false;
    		// only ask if this is the current session; otherwise the write lock is released
            if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session)) {
                
            	//Ask the Client whether he wants to take the WriteLock from the current User
            	String message = "Warning: User " + event.getUserName() + " currently has write\n"
            		+ "permission to this console and forcibly removing them\n"
            		+ "will terminate any current write actions and all work\n"
            		+ "will be lost.  Would you like to continue? [y/n]";
            	
            	int answer = mainFrame.confirmationDialog("Force Keyboard", message);
            	
            	forceLock = (answer == 0);
            }

            if(forceLock){
        		
                try {
                    SerialTakeWritelock start = new SerialTakeWritelock(2);
                    session.videoSession.packetMaster.sendPacket(start);
                } catch (Exception e) { //catch all exceptions
                    DebugOut.logCrit("hid", "Got exception forcing WriteLock: " + e.getMessage());
                }
        		
        	}else{
        		try{
        			session.hidSession.stopRedirection();
        		}
        		catch (Exception e) { //catch all exceptions
                    DebugOut.logCrit("hid", "Got exception releasing WriteLock: " + e.getMessage());
                }
        	}
    		
    	}
    }

	private void abortWithError(RedirSession session, String title, String body) {
        mainFrame.stopKeyboardUI();
        mainFrame.stopMouseUI();
        session.stopHIDRedir();
        session.stopRedirection();
        mainFrame.generalErrorMessage(title, body);
    }

}
