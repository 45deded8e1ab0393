/*
 * Defines the general session-management event: a RedirEvent with id ID_GENERAL_REDIR_EVENT whose
 * int type selects one of four actions. Instances come only from the static factories, all at
 * PRIORITY_HIGH. Only the delete event carries a session. GeneralEventHandler switches on getType
 * to act on the event.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

public class GeneralRedirEvent extends RedirEvent
{
    /**
     * Holds one of the four *_REDIR_EVENT codes, which the handler switches on and getEventString
     * turns into a display name.
     */
    private int type;

    // CORRESPONDS TO REFERENCE EVENT STRINGS BELOW
    public static final int NEW_SESSION_REDIR_EVENT = 0;
    public static final int DELETE_SESSION_REDIR_EVENT = 1;
    public static final int SAVE_SESSIONS_REDIR_EVENT = 2;
    public static final int RESTORE_SESSIONS_REDIR_EVENT = 3;
    
    
    /**
     * Both constructors are private, so every instance is built by a factory below with one of the
     * defined type codes.
     */
    private GeneralRedirEvent(int priority, int type)
    {
        super(priority, ID_GENERAL_REDIR_EVENT, null);
        this.type = type;
    }


    private GeneralRedirEvent(int priority, int type, RedirSession session)
    {
        super(priority, ID_GENERAL_REDIR_EVENT, session);
        this.type = type;
    }


    public static GeneralRedirEvent createNewSessionRedirEvent()
    {
        return new GeneralRedirEvent(PRIORITY_HIGH, NEW_SESSION_REDIR_EVENT);
    }


    /**
     * The session given here is the one GeneralEventHandler later passes to deleteSession.
     */
    public static GeneralRedirEvent createDeleteSessionRedirEvent(RedirSession session)
    {
        return new GeneralRedirEvent(PRIORITY_HIGH, DELETE_SESSION_REDIR_EVENT, session);
    }
   

    public static GeneralRedirEvent createSaveSessionsRedirEvent()
    {
        return new GeneralRedirEvent(PRIORITY_HIGH, SAVE_SESSIONS_REDIR_EVENT);
    }


    public static GeneralRedirEvent createRestoreSessionsRedirEvent()
    {
        return new GeneralRedirEvent(PRIORITY_HIGH, RESTORE_SESSIONS_REDIR_EVENT);
    }


    public int getType()
    {
        return type;
    }


    /** Returns the name String of the event parameter. */
    public static String getEventString(int event)
    {
        // Codes outside 0 to 3 map to "Unknown General Event" instead of failing.
        switch (event)
        {
            case NEW_SESSION_REDIR_EVENT :
                return new String("New Session");
            case DELETE_SESSION_REDIR_EVENT :
                return new String("Delete Session");
            case SAVE_SESSIONS_REDIR_EVENT :
                return new String("Save Sessions");
            case RESTORE_SESSIONS_REDIR_EVENT :
                return new String("Restore Sessions");
            default :
                return new String("Unknown General Event");
        }
    }
    

    /** Returns the name String of this event. */
    @Override
    public String getEvent()
    {
        return getEventString(this.type);
    }
}
