package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

/**
 * Defines the event handling API for implementations
 * 
 *
 */
public interface RedirEventHandler {

	/**
	 * Handles an event passed in from the source.
	 * @param e the event to handle
	 * @param session the originating session that generated the event
	 */
	public void handleEvent( RedirEvent e, RedirSession session );

}
