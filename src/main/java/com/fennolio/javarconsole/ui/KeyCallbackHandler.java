package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.KeyboardCallbacks;
import com.fennolio.redirection.RedirSession;

/**
 * Implements keyboard redirection callback handling so LED state can be tracked and set via keyboard events
 */
public class KeyCallbackHandler implements KeyboardCallbacks
{
	private DispatchMaster dispatcher;
	private HIDRedirEvent lastEvent;
	private RedirSession session;

	/**
	 * The session is attached to every event this handler queues.
	 */
	public KeyCallbackHandler(DispatchMaster dispatcher,RedirSession session)
    {
        this.dispatcher=dispatcher;
        this.session = session;
    }

	/**
	 * A Keyboard error has occured to handle
	 */
	public void keyboardErrorCallback(String message) 
	{
		dispatcher.addEvent(HIDRedirEvent.createKeyboardErrorEvent(message,session));
	}
	/**
	 * Processing the received Led status packets 
	 */
	public void gotStatusPacket(int status) 
	{
		// Each status packet becomes a new event; the latest one is also kept in lastEvent.
		lastEvent=HIDRedirEvent.createLEDStatusRedirEvent(status,session);
		dispatcher.addEvent(lastEvent);
	}
}
