/*
 * Turns HID events into actions on a session's keyboard and mouse redirection: starting and
 * stopping each, forwarding key and mouse input, sending Control-Alt-Delete, mirroring lock-key
 * LEDs and reacting to serial write-lock changes. Keyboard and mouse share the single
 * session.hidSession, so each stop ends HID redirection only when the other device's UI is
 * inactive. Both start paths first wait for video redirection, then loop, prompting for a login,
 * until isLoginGood holds, and report the outcome through mainFrame. Send failures from I/O or the
 * redirection layer stop all redirection, while encryption errors are only reported.
 */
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

public class HIDEventHandler implements RedirEventHandler
{
    private FrameMain mainFrame;
    
    private static final boolean DEFAULT_ABSOLUTE_MOUSE_MODE = true;

    
    public HIDEventHandler(FrameMain mainFrame)
    {
        this.mainFrame = mainFrame;
    }
    

    /**
     * The event must be an HIDRedirEvent; unknown type codes are logged with their value and
     * otherwise ignored.
     */
    public void handleEvent(RedirEvent event, RedirSession session)
    {
        HIDRedirEvent hidEvent = (HIDRedirEvent) event;
        switch (hidEvent.getType())
        {
            case HIDRedirEvent.START_KEYBOARD_REDIR_EVENT:
                startKeyboardRedirection(session);
                break;
            case HIDRedirEvent.STOP_KEYBOARD_REDIR_EVENT:
                stopKeyboardRedirection(session);
                break;
            case HIDRedirEvent.START_MOUSE_REDIR_EVENT:
                startMouseRedirection(session);
                break;
            case HIDRedirEvent.STOP_MOUSE_REDIR_EVENT:
                stopMouseRedirection(session);
                break;
            case HIDRedirEvent.KEY_EVENT:
                sendKeyEvent(session, hidEvent);
                break;
            case HIDRedirEvent.MOUSE_EVENT:
                sendMouseEvent(session, hidEvent);
                break;
            case HIDRedirEvent.CONTROL_ALT_DEL_EVENT:
                sendCtrlAltDel(session);
                break;
            case HIDRedirEvent.LED_STATUS_EVENT:
                updateLEDStatus(session, hidEvent);
                break;
            case HIDRedirEvent.KEYBOARD_ERROR_EVENT:
                handleKeyboardError(session, hidEvent);
                break;
            case HIDRedirEvent.WRITE_STATUS_CHANGED_EVENT:
                handleWriteStatus(session, hidEvent);
                break;
            default:
                DebugOut.logWarn("hid", "Unknown HID event: " + hidEvent.getType());
        }
    }

    
    private void startKeyboardRedirection(RedirSession session)
    {
        try
        {
            // Polls every 250 ms for as long as the session reports it is starting, with no count
            // limit, unlike the mouse start.
            while (session.isRedirStarting())
                Thread.sleep(250L);
        }
        catch (InterruptedException ie)
        {
            // An interrupted wait returns without setting any keyboard status.
            DebugOut.logWarn("hid", "Interrupted starting keyboard redirection");
            return;
        }
        
        // The start is abandoned when video redirection did not come up.
        if (!session.isRedirActive())
        {
            DebugOut.logInfo("hid", "Aborting from starting HID redir, video redir not running");
            mainFrame.setKeyboardRedirFailure(session);
            return;
        }

        // Each pass may prompt for credentials and then tries to start HID; a
        // LoginFailureException leaves isLoginGood false, so the loop runs again and prompts
        // again.
        do
        {
            // Credentials are requested when a one-time login has already been spent and HID is
            // not running, or when a reusable login is not yet good; otherwise the stored login is
            // reused.
            if ((session.hidSession != null && !session.hidSession.isRedirActive() && session.isLoginOneTime() && session.isLoginUsed())
                    || (!session.isLoginOneTime() && !session.isLoginGood()))
            {
               // For a session that is not selected, the method returns without prompting or
               // setting any status.
               if (!mainFrame.isSessionSelected(session))
                    return;

                // A null map means no login was given: the keyboard is marked failed, and
                // setStartRedirSuccess still runs, as on each later return.
                HashMap loginData = mainFrame.promptLogin(session.getHost(), false);
                if (null == loginData)
                {
                    mainFrame.setKeyboardRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }
                String user = (String) loginData.get("username");
                String password = (String) loginData.get("password");
                // Both the username and the password entries must be present; a map missing either
                // is treated like a cancel.
                if ((null == user) || (null == password))
                {
                    mainFrame.setKeyboardRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }
                session.setLoginData(user, password);
                // Drops the local references once the session holds the credentials.
                loginData = null;
                user = null;
                password = null;
            }

            try
            {
                session.startHIDRedir(true);

                // In serial mode key redirection stays off here; handleWriteStatus turns it on
                // when the write status reports 1.
                if (!mainFrame.isSerialRedir()) // serial redir is only written keys
                    session.hidSession.setKeyRedir(true);
                mainFrame.connectHIDCallbacks(session);

                // press and release Num Lock twice
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, true);
                session.hidSession.sendKeyEvent(KeyEvent.VK_NUM_LOCK, KeyEvent.KEY_LOCATION_NUMPAD, false);
            }
            catch (LoginFailureException le)
            {
                // There is no return here: the loop condition sees the failed login and prompts
                // again.
                mainFrame.loginFailureMessage(le);
                mainFrame.setKeyboardRedirFailure(session);
            }
            catch (RedirectionException re)
            {
                mainFrame.generalErrorMessage("Cannot start keyboard redirection", re.getMessage());
                mainFrame.setKeyboardRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            }
            catch (IOException ioe)
            {
                // An I/O failure on the key presses aborts the whole session, stopping HID and
                // video redirection, before the status flags are set.
                abortWithError(session, "Cannot send key data", ioe.getMessage());
                mainFrame.setKeyboardRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            }
        }
        while (!session.isLoginGood());
            
        // Reached only after a pass that left isLoginGood true.
        mainFrame.setStartRedirSuccess(session);
        if (!mainFrame.isSerialRedir()) // serial redir is only written keys, success is from GUI
            mainFrame.setKeyboardRedirSuccess(session);
    }
    

    /**
     * The UI is switched off first, so it shows the stop even if the session has no hidSession or
     * the calls below fail.
     */
    private void stopKeyboardRedirection(RedirSession session)
    {
        // update the UI right away, without waiting for a confirmation
        mainFrame.stopKeyboardUI();
        // A missing session or hidSession ends the method here, after the UI stop.
        if (null == session || session.hidSession == null)
            return; // shouldn't happen...

        try
        {
            // if alt-gr or alt-left was pressed we need to release the key
            if (mainFrame.isLeftAltPressed())
                session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
            if ( mainFrame.isRightAltPressed())
                session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, false);

            // Only the key flag is cleared, so a running mouse redirection keeps using the same
            // hidSession.
            session.hidSession.setKeyRedir(false);

            // if the mouse session is also active, don't stop it
            if (!mainFrame.isMouseUIActive())
                session.stopHIDRedir();
        }
        catch (IOException ioe)
        {
            // Write and redirection failures end all redirection without a prompt and then explain
            // why.
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Error stopping keyboard redirection", ioe.getMessage() + ", stopping all redirection");
        }
        catch (EncryptionException ee)
        {
            // Encryption errors leave redirection running and are only reported.
            mainFrame.generalErrorMessage("Encryption error", ee.getMessage());
        }
        catch (RedirectionException re)
        {
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Error stopping keyboard redirection", re.getMessage() + ", stopping all redirection");
        }
    }
    
    
    private void startMouseRedirection(RedirSession session)
    {
        //maxloops is 10 loops of 200 ms delay each  means total of 2000ms delay
        int count =0;        
        try
        {
            // count++ < 10 compares before it increments, so at most 10 sleeps run: counts 0
            // through 9 sleep, and the eleventh check ends the wait even if redirection is still
            // inactive.
            while (!session.isRedirActive() && count++ < 10)
                Thread.sleep(200L);
        }
        catch (InterruptedException ie)
        {
            // As in the keyboard start, an interrupt returns without setting any status.
            DebugOut.logWarn("threads", "Interrupted starting mouse redirection");
            return;
        }

        // give up if the session still isn't active after the delay
        if (!session.isRedirActive())
        {
            // On this early path only the mouse failure is set; setStartRedirSuccess is not
            // called.
            mainFrame.setMouseRedirFailure(session);
            return;
        }

        DebugOut.logInfo("hid", "entering startMouseRedirection");
        
        // Mouse not supported in Serial Redirection
        if (session.videoSession.isSerial())
        {
            mainFrame.generalErrorMessage("Cannot start Mouse redirction","Mouse redirection not supported in Serial redirection");
            mainFrame.setMouseRedirFailure(session);
            return;
        }

        // Same login loop as the keyboard start; no key presses are sent, so only login and
        // redirection exceptions occur.
        do
        {
            if ((session.hidSession != null && !session.hidSession.isRedirActive() && session.isLoginOneTime() && session.isLoginUsed())
                    || (!session.isLoginOneTime() && !session.isLoginGood()))
            {
                if (!mainFrame.isSessionSelected(session))
                     return;

                HashMap loginData = mainFrame.promptLogin(session.getHost(), false);
                if (null == loginData)
                {
                     mainFrame.setMouseRedirFailure(session);
                     mainFrame.setStartRedirSuccess(session);
                     return;
                }
                String user = (String) loginData.get("username");
                String password = (String) loginData.get("password");
                if ((null == user) || (null == password))
                {
                    mainFrame.setMouseRedirFailure(session);
                    mainFrame.setStartRedirSuccess(session);
                    return;
                }
                session.setLoginData(user, password);
                loginData = null;
                user = null;
                password = null;
            }

            try
            {
                session.startHIDRedir(true);
                // Only the mouse flag is set, so a keyboard redirection already running on this
                // hidSession is left as it is.
                session.hidSession.setMouseRedir(true);

                mainFrame.connectHIDCallbacks(session);
            }
            catch (LoginFailureException le)
            {
                mainFrame.loginFailureMessage(le);
                // Falls through to the loop condition, which prompts again.
                mainFrame.setMouseRedirFailure(session);
            }
            catch (RedirectionException re)
            {
                mainFrame.generalErrorMessage("Cannot start mouse redirection", re.getMessage());
                mainFrame.setMouseRedirFailure(session);
                mainFrame.setStartRedirSuccess(session);
                return;
            }
        }
        while (!session.isLoginGood());

        // Unlike the keyboard, mouse success is reported right away, since serial sessions were
        // turned away above.
        mainFrame.setStartRedirSuccess(session);
        mainFrame.setMouseRedirSuccess(session);
    }


    /**
     * Mirrors stopKeyboardRedirection, but without the Alt release and without any exception
     * handling.
     */
    private void stopMouseRedirection(RedirSession session)
    {
        // update the UI right away, without waiting for a confirmation
        mainFrame.stopMouseUI();
        if (null == session || session.hidSession == null)
            return; // shouldn't happen...

        session.hidSession.setMouseRedir(false);
        // if the key session is also active, don't stop it
        if (!mainFrame.isKeyboardUIActive())
            session.stopHIDRedir();
    }
    
    
    /**
     * Events that arrive while HID redirection is inactive are dropped silently.
     */
    private void sendKeyEvent(RedirSession session, HIDRedirEvent hidEvent)
    {
        if (!session.hidSession.isRedirActive())
            return;

        try
        {
            // The key char is passed along with the code, the location and the press state.
            session.hidSession.sendKeyEvent(hidEvent.getKeyCode(), hidEvent.getKeyLocation(), hidEvent.isKeyPress(), hidEvent.getKeyChar());
        }
        catch (IOException ioe)
        {
            // we really have to admit defeat here...
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send keyboard event", ioe.getMessage() + ", stopping redirection");
        }
        catch (EncryptionException ee)
        {
            // well, have to tell user this one...
            mainFrame.generalErrorMessage("Encryption error", ee.getMessage());
        }
        catch (RedirectionException re)
        {
            // stop local redirection
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send keyboard event", re.getMessage() + ", stopping redirection");
        }
    }
    
    
    private void sendMouseEvent(RedirSession session, HIDRedirEvent hidEvent)
    {
        if (!session.hidSession.isRedirActive())
            return;

        try
        {
            // A negative button status means the event carries only a position: -1 sends x and y
            // alone, while 0 or more also sends the buttons; isG3 is passed on both paths.
            if (hidEvent.getMouseButtonStatus() < 0)
                session.hidSession.sendMouseEvent(hidEvent.getMouseX(), hidEvent.getMouseY(), session.isG3());
            else
                session.hidSession.sendMouseEvent(hidEvent.getMouseX(), hidEvent.getMouseY(), hidEvent.getMouseButtonStatus(), session.isG3());
        }
        catch (IOException ioe)
        {
            // we really have to admit defeat here...
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send mouse event", ioe.getMessage() + ", stopping redirection");
        }
        catch (EncryptionException ee)
        {
            // well, have to tell user this one...
            mainFrame.generalErrorMessage("Encryption error", ee.getMessage());
        }
        catch (RedirectionException re)
        {
            // stop local redirection
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send mouse event", re.getMessage() + ", stopping redirection");
        }
    }
    
    
    private void sendCtrlAltDel(RedirSession session)
    {
        boolean stopRedirAfterKeys = false;
        // When HID is not running it is started just for this key sequence, and stopRedirAfterKeys
        // records that, so it is stopped again afterwards.
        if (session.hidSession == null || !session.hidSession.isRedirActive())
        {
            try
            {
                session.startHIDRedir(true);
                stopRedirAfterKeys = true;
            }
            catch (RedirectionException re)
            {
                mainFrame.generalErrorMessage("Cannot start HID redirection for Control-Alt-Delete", re.getMessage());
                return;
            }
        }

        try
        {
            // Presses Control, Alt and Delete in that order and releases them in reverse, so the
            // target sees all three held together.
            session.hidSession.sendKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, true);
            session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true);
            session.hidSession.sendKeyEvent(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, true);
            session.hidSession.sendKeyEvent(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_STANDARD, false);
            session.hidSession.sendKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
            session.hidSession.sendKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false);
        }
        catch (IOException ioe)
        {
            // we really have to admit defeat here...
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send keyboard event", ioe.getMessage() + ", stopping redirection");
        }
        catch (EncryptionException ee)
        {
            // well, have to tell user this one...
            mainFrame.generalErrorMessage("Encryption error", ee.getMessage());
        }
        catch (RedirectionException re)
        {
            // stop local redirection
            mainFrame.stopRedirectionNoPrompt();
            mainFrame.generalErrorMessage("Cannot send Control-Alt-Delete", re.getMessage() + ", stopping redirection");
        }
        // This stop runs even after a send failure, but only when this method started HID.
        if (stopRedirAfterKeys)
            session.stopHIDRedir();
    }


    private void handleKeyboardError(RedirSession session, HIDRedirEvent event)
    {
        // A keyboard error reported for the session tears down the whole session, not only the
        // keyboard.
        abortWithError(session, "Keyboard redirection error", event.getMessage());
    }
    
    
    private void updateLEDStatus(RedirSession session, HIDRedirEvent event)
    {
        // ignore updates for a session other than the selected one
        if (mainFrame.getSessionIndex() != mainFrame.getIndexForSession(session))
            return;

        // STATUS is a bitmask of the lock keys to be set
        //    Num Lock: 0x01
        //   Caps Lock: 0x02
        // Scroll Lock: 0x04
        // any other bits MUST be ignored

        if ((event.getLEDStatus() & 0x01) == 0x01)
            mainFrame.setNumLockDisplay(true);
        else
            mainFrame.setNumLockDisplay(false);
        if ((event.getLEDStatus() & 0x02) == 0x02)
            mainFrame.setCapsLockDisplay(true);
        else
            mainFrame.setCapsLockDisplay(false);
        if ((event.getLEDStatus() & 0x04) == 0x04)
            mainFrame.setScrollLockDisplay(true);
        else
            mainFrame.setScrollLockDisplay(false);
    }


    private void handleWriteStatus(RedirSession session, HIDRedirEvent event)
    {
        DebugOut.logWarn("hid", "handleWriteStatus: " + event.getWriteStatus());
        // Status 0 follows the loss of the serial write lock, 1 turns key redirection on, and 2
        // offers to force the lock; any other value is only logged.
        switch (event.getWriteStatus())
        {
            case 0:
                // The user is told only when keys were actually being redirected; the key flag is
                // cleared either way.
                if (session.hidSession.isKeyRedirActive())
                {
                    session.hidSession.stopRedirection();
                    JOptionPane.showMessageDialog(mainFrame,
                            "Serial Console write lock has been taken by another user",
                            "Write Lock Lost",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                // update the UI
                // if this the session of the current flip... could probably just call it anyway?
                if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session))
                    mainFrame.stopKeyboardUI();
                session.hidSession.setKeyRedir(false);
                break;
            case 1:
                // Key redirection for serial sessions starts here, since their start path left it
                // off; the UI is updated only for the selected session.
                session.hidSession.setKeyRedir(true);
                // if this the session of the current flip... could probably just call it anyway?
                if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session))
                    mainFrame.setKeyboardRedirSuccess(session);
                break;
            case 2:
                // at this point the login user has failed to get the writelock
                // so now we can ask whether to force the writelock to the remote console;
                // otherwise the write lock request is released
                if (mainFrame.getSessionIndex() == mainFrame.getIndexForSession(session)
                        && mainFrame.confirmationDialog("Force Keyboard", 
                              "Warning: User "+event.getUserName()+" currently has write\n"
                            + "permission to this console and forcibly removing them\n"
                            + "will terminate any current write actions and all work\n"
                            + "will be lost.  Would you like to continue? [y/n]") == JOptionPane.YES_OPTION)
                {
                    try
                    {
                        // The force request goes out on the video session's packet channel; a
                        // failure is only logged.
                        session.videoSession.packetMaster.sendPacket(new SerialTakeWritelock(SerialTakeWritelock.FORCE));
                    }
                    catch (Exception e)
                    {
                        DebugOut.logCrit("hid", "Got exception forcing WriteLock: " + e.getMessage());
                    }
                }
                else
                {
                    try
                    {
                        // Declining, or a session that is not selected, releases the request by
                        // stopping HID redirection.
                        session.hidSession.stopRedirection();
                    }
                    catch (Exception e)
                    {
                        DebugOut.logCrit("hid", "Got exception releasing WriteLock: " + e.getMessage());
                    }
                }
                break;
        }
    }


    /**
     * Stops both UIs and marks the session stopped before tearing down HID and then video
     * redirection; the error is shown last.
     */
    private void abortWithError(RedirSession session, String title, String body)
    {
        mainFrame.stopKeyboardUI();
        mainFrame.stopMouseUI();
        mainFrame.updateStoppedSession(session);
        session.stopHIDRedir();
        session.stopRedirection();
        mainFrame.generalErrorMessage(title, body);
    }
}
