package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The dispatch master class is responsible to dispatch an event.
 * 
 *  
 * @see RedirEvent
 * @see RedirEventHandler
 * @see RedirSession
 * @see SessionEventDispatcher
 * 
 */

public class DispatchMaster implements Runnable{
	
	/**
	 * Keyed by session. Events whose session has no entry are logged and dropped.
	 */
	private HashMap<RedirSession,SessionEventDispatcher> dispatcherMap;

	private SessionEventDispatcher generalEventDispatcher;

	
	private Thread dispatchThread;
	
	private boolean stopping = false;
	
	private List<Thread>threadList;
	
	/**
	 * Constructor.
	 * Initalize fields, start main dispatcher
	 * @param mainFrame FrameMain for eventHandler
	 */
	public DispatchMaster(FrameMain mainFrame) {
		dispatcherMap = new HashMap<RedirSession,SessionEventDispatcher>();
		threadList = new ArrayList<Thread>();
		// Create general event handler to be uses with the main dispatcher
		
		HashMap<Integer,RedirEventHandler> handlers;
		handlers = new HashMap<Integer,RedirEventHandler>(1);
		handlers.put(RedirEvent.ID_GENERAL_REDIR_EVENT, new GeneralEventHandler(mainFrame));
		// Create and run the main dispatcher
		generalEventDispatcher = new SessionEventDispatcher(mainFrame, null, handlers,	"General");
		generalEventDispatcher.startDispatcher();
		
	}
	
	@Override
	public void run() {
		
		// Observe threads and drop the ones that have exited.
		while (stopping == false) {			
			// Polls every five seconds until stopping is set. join(1) waits at most one
			// millisecond per thread.
			try {
				for (int i = 0; i < threadList.size(); i++) {
					threadList.get(i).join(1);
					if (threadList.get(i).isAlive() == false) {						
						threadList.remove(i);
					}
				}				
				Thread.sleep(5000);
			} catch (InterruptedException genex) {
				DebugOut.logCrit("dispatcher", "Got interrupted exception");				
			}
		}
	}

	/**
	 * Add a per-session event dispatcher.
	 * @param session A redirect session.
	 * @param dispatcher A session-based event dispatcher.
	 */
	public void addSessionEventDispatcher(RedirSession session,SessionEventDispatcher dispatcher) {
		
		dispatcherMap.put(session, dispatcher);
		dispatcher.startDispatcher();
	}
	
	/**
	 * Remove a per-session event dispatcher.
	 * @param session Redirect session.
	 */
	public void removeSessionEventDispatcher(RedirSession session) {
		
		final SessionEventDispatcher dispatcher = dispatcherMap.get(session);
		// Stopping runs on its own thread, so the caller does not wait for the dispatcher to
		// finish. The map entry is removed at once, so later events for this session are dropped.
		Thread dispatcherStopper = new Thread () {
			public void run() {
				dispatcher.stopDispatcher();
			}
		};
		dispatcherStopper.start();		
		dispatcherMap.remove(session);
	}
	
	/**
	 * Add a new event.
	 * @param event A redirect event.
	 */
	public void addEvent(RedirEvent event) {
		
		if (event == null) return;
		
		// If session is null we handle the event in the general dispatcher		
		if (event.getSession() == null) {
			// Events with no session that belong to any other group are discarded without a log
			// entry.
			if(event.getID()==RedirEvent.ID_GENERAL_REDIR_EVENT)
				// Add the event to the general dispatcher
				generalEventDispatcher.addEvent(event); // Only events with group ID 4 go to the general event dispatcher			
		} else {
			// Forward the event to the right handler
			SessionEventDispatcher dispatcher = dispatcherMap.get(event.getSession());
			if (dispatcher != null) {
				dispatcher.addEvent(event);
			} else {
				DebugOut.logWarn("dispatcher", "There is no session dispatcher for this event");				
			}
		}
	}

}
