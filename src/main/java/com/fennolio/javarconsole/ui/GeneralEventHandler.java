/*
 * Carries out the four general session actions that GeneralRedirEvent encodes: adding a host or
 * its blades, deleting an idle session, and saving or reading back the session list. handleEvent
 * casts the event and switches on its type code, and each action works through mainFrame. The
 * saved list lives in mainFrame.framePrefs under "sessionCount" plus three keys per session
 * ("session<i>hostname", "session<i>colordepth", "session<i>bandwidth"), so saveSessions and
 * restoreSessions must agree on these names.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.BladeInfo;
import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

public class GeneralEventHandler implements RedirEventHandler
{
    private FrameMain mainFrame;

    
    public GeneralEventHandler(FrameMain mainFrame)
    {
        this.mainFrame = mainFrame;
    }
    

    /**
     * The event must be a GeneralRedirEvent or the cast throws ClassCastException; only the delete
     * case uses session, so the other cases do not depend on it.
     */
    public void handleEvent(RedirEvent event, RedirSession session)
    {
        GeneralRedirEvent generalEvent = (GeneralRedirEvent) event;
        switch (generalEvent.getType())
        {
            case GeneralRedirEvent.NEW_SESSION_REDIR_EVENT:
                addNewSession();
                break;
            case GeneralRedirEvent.DELETE_SESSION_REDIR_EVENT:
                deleteSession(session);
                break;
            case GeneralRedirEvent.SAVE_SESSIONS_REDIR_EVENT:
                saveSessions();
                break;
            case GeneralRedirEvent.RESTORE_SESSIONS_REDIR_EVENT:
                restoreSessions();
                break;
            default:
                DebugOut.logWarn("dispatcher", "Unknown general redir event!");
        }
    }
    
    
    /**
     * A null or empty hostname, for example a dismissed prompt, only resumes video redirection.
     * When getBladelist returns null the host gets one session; otherwise one session is added per
     * blade in the returned list.
     */
    private void addNewSession()
    {
        String hostname = mainFrame.promptHostname();
        if ((hostname == null) || hostname.equals(""))
        {
            mainFrame.sendResumeVideoRedir();
            return;
        }
        ArrayList<BladeInfo> blades = RedirSession.getBladelist(hostname);
        if (blades == null)
        {
            mainFrame.addNewSession(hostname, 16);
        }
        else
        {
            mainFrame.addBladeSessions(blades);
        }
    }
    
    
    /**
     * A session whose redirection is still active is left in place, and only a warning is logged.
     */
    private void deleteSession(RedirSession session)
    {
        if (session.isRedirActive())
        {
            DebugOut.logWarn("ui", "Got deleteSession while session active");
            return;
        }
        mainFrame.deleteSession(session);
    }
    
    
    private void saveSessions()
    {
        try
        {
            DebugOut.logDebug("ui", "Performing save session operation...");
            RedirSession session;
            // keep the bandwidth preference across the clear
            int bw = mainFrame.framePrefs.getInt("Bandwidth", -1);
            // clear the node so we don't get any old session data...
            mainFrame.framePrefs.clear();
            // -1 is the read default, so Bandwidth is written back only if it was stored before
            // the clear; an absent key stays absent.
            if (bw != -1)
                mainFrame.framePrefs.putInt("Bandwidth", bw);
            // Example: with two sessions this writes sessionCount=2 and six more keys,
            // session0hostname through session1bandwidth.
            int sessionCount = mainFrame.getSessionCount();
            mainFrame.framePrefs.putInt("sessionCount", sessionCount);
            for (int i = 0; i < sessionCount; i++)
            {
                session = mainFrame.getRedirSession(i);
                mainFrame.framePrefs.put("session" + i + "hostname", session.getHost());
                mainFrame.framePrefs.putInt("session" + i + "colordepth", session.videoSession.getBpp());
                mainFrame.framePrefs.putInt("session" + i + "bandwidth", session.videoSession.getBandwidth());
            }
            DebugOut.logDebug("ui", "Done saving");
        }
        catch (BackingStoreException bse)
        {
            // Of the calls here, only clear declares BackingStoreException, so on failure nothing
            // new has been written and the error is only logged.
            DebugOut.logCrit("ui", "Backing store exception: " + bse.getMessage());
        }
    }
    
    
    private void restoreSessions()
    {
        DebugOut.logDebug("ui", "Performing restore session operation...");
        // The -1 default marks a node that was never saved; a saved count of 0 passes this check
        // and still clears all current sessions once confirmed.
        int sessionCount = mainFrame.framePrefs.getInt("sessionCount", -1);
        if (sessionCount < 0)
        {
            mainFrame.generalErrorMessage("Cannot restore session data", "No session data found");
            return;
        }
        // Any answer other than Yes, including closing the dialog, leaves the current sessions
        // untouched.
        int response = mainFrame.confirmationDialog("Restore sessions?", "Restore saved sessions?  This will stop and delete all current sessions");
        if (response != JOptionPane.YES_OPTION)
        {
            return;
        }
        mainFrame.deleteAllSessions();
        String hostname;
        int bpp, bandwidth;
        for (int i = 0; i < sessionCount; i++)
        {
            mainFrame.getRedirSession(i);
            // Missing keys fall back to an empty hostname and to -1 for colour depth and
            // bandwidth, which the debug line logs as is.
            hostname = mainFrame.framePrefs.get("session" + i + "hostname", "");
            bpp = mainFrame.framePrefs.getInt("session" + i + "colordepth", -1);
            bandwidth = mainFrame.framePrefs.getInt("session" + i + "bandwidth", -1);
            DebugOut.logDebug("ui", "Hostname: " + hostname + ", bpp: " + bpp + ", bandwidth: " + bandwidth);
            DebugOut.logDebug("ui", "ADD THIS SESSION HERE");
        }
        DebugOut.logDebug("ui", "Done restoring");
    }
}
