package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches queued events for RedirectionSessions on its own thread,
 * calling out to the registered EventHandler for each event ID.
 * 
 *
 */
public class SessionEventDispatcher implements Runnable {
	private FrameMain mainFrame;
	private RedirSession session;
	/**
	 * A PriorityBlockingQueue hands out events in RedirEvent's natural order, not in arrival
	 * order, and offer throws ClassCastException if RedirEvent is not Comparable.
	 */
	private PriorityBlockingQueue<RedirEvent> queue;
	private HashMap<Integer,RedirEventHandler> handlerMap;
	private RedirEvent currentEvent = null;
	private String description;
	/**
	 * Seconds. This is both the poll timeout and the minimum interval between FPS reports, so
	 * stopDispatcher can block this long in join.
	 */
	private static final int POLL_TIME = 3;
	private Thread dispatchThread;
	private volatile boolean stopping = false;
	private int frames = 0;
	private long t1,t2;
	/*
	 * Number of HID error events handled; only the first one is passed on
	 * to its handler.
	 */
	private byte HIDErrorCount;
	
	/**
	 * Constructor
	 * 
	 * @param mainFrame the main frame
	 * @param session for which this dispatcher works
	 * @param handlerMap the set of handlers to use
	 */
	public SessionEventDispatcher( FrameMain mainFrame, RedirSession session, HashMap<Integer,RedirEventHandler> handlerMap ) {
		this(mainFrame,session,handlerMap,"Unknown");
	}
	
	/**
	 * Constructor
	 * @param mainFrame the main frame
	 * @param session for which this dispatcher works
	 * @param handlerMap the set of handlers to use
	 * @param description optional description for this instance
	 */
	public SessionEventDispatcher( FrameMain mainFrame, RedirSession session, HashMap<Integer,RedirEventHandler> handlerMap, String description ) {
		this.mainFrame = mainFrame;
		this.session = session;
		this.handlerMap = handlerMap;
		queue = new PriorityBlockingQueue<RedirEvent>();
		this.description = description;
		HIDErrorCount = 0;//reset the count
	}
	
	/**
	 * Adds the given event to the dispatcher
	 */
	public void addEvent(RedirEvent event) {
		DebugOut.logDebug("dispatcher", this.description + " SED Queueing event: "+event.getEvent());
		queue.offer(event);
	}
	
	/**
	 * Removes the given event from the dispatch queue
	 * @param event the event to removed
	 */
	public void removeEvent(RedirEvent event) {
		DebugOut.logDebug("dispatcher", this.description + " SED Removing event: "+event.getEvent());
		queue.remove(event);
	}
	
	/**
	 * Starts the dispatcher running.
	 */
	public void startDispatcher() {
		// A second call while the thread runs is ignored. After a stop, a new Thread is created
		// because a finished Thread cannot be started again.
		if (dispatchThread != null && dispatchThread.isAlive()) {
			return;
		}
		stopping = false;
		dispatchThread = new Thread(this);
		dispatchThread.start();
	}
	
	/**
	 * Stops the dispatcher running
	 */
	public void stopDispatcher() {
		if (dispatchThread != null && dispatchThread.isAlive()) {
			try {
				// The loop reads stopping only after poll returns, so join may wait up to
				// POLL_TIME seconds. If join is interrupted, dispatchThread stays set.
				this.stopping = true;
				dispatchThread.join();
				dispatchThread = null;
			} catch (InterruptedException e) {
				DebugOut.logWarn("dispatcher",this.description + " SED Got InterruptedException: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Determines if the dispatcher is alive
	 * @return true if the dispatcher is alive
	 */
	public boolean isDispatcherAlive() {
		if (this.dispatchThread != null) {
			return dispatchThread.isAlive();
		}
		return false;
	}
	
	/**
	 * Implements a simple Runnable interface for dispatching queued events.
	 */
	@Override
	public void run() {
		// FPS timing runs only when there is a session to report it for.
		if (this.session != null)
			t1 = System.nanoTime();
		while (!stopping) {
			try {
				DebugOut.logDebug("dispatcher", this.description + " SED polling...");
				currentEvent = queue.poll(POLL_TIME,TimeUnit.SECONDS);
				// An event taken from the queue after a stop was requested is discarded without
				// being handled.
				if (!stopping) {
					if (currentEvent != null) {
						handleEvent(currentEvent);
						currentEvent = null;
					}
					if (this.session != null){
						t2 = System.nanoTime();
						updateFPS();
					}
				} else {
					currentEvent = null;
					break;
				}
			} catch (InterruptedException e) {
				DebugOut.logWarn("dispatcher", this.description + " SED Got InterruptedException: "+e.getMessage());
				currentEvent = null;
			}
		}
	}
	
	/**
	 * Handles the given event
	 * @param event the event to handle
	 */
	private void handleEvent(RedirEvent event) {
		RedirEventHandler handler = this.handlerMap.get(event.getID());
		if (handler == null) {
			DebugOut.logWarn("dispatcher", this.description + " SED has no handler for event with ID: "+event.getID());
		} else {
			if (this.session != null){
				if (event.getID() == RedirEvent.ID_VIDEO_REDIR_EVENT) {
					VideoRedirEvent videoEvent = (VideoRedirEvent) event;
					if (videoEvent.getType() == VideoRedirEvent.VIDEO_UPDATE_EVENT) {
						frames++;
					}
				} else if (event.getID() == RedirEvent.ID_HID_REDIR_EVENT) {
					HIDRedirEvent hidEvent = (HIDRedirEvent)event;
					if (hidEvent.getType() == HIDRedirEvent.KEYBOARD_ERROR_EVENT){
						// The count only ever reaches 1, so the byte cannot overflow. Later
						// keyboard errors are dropped until a new dispatcher is made.
						if (HIDErrorCount > 0)
							return; //only the first HID error event is handled
						HIDErrorCount++;	
					}
				}
			}
			DebugOut.logDebug("dispatcher", this.description + " SED handling event: "+event.getEvent());
			// The handler receives the session carried by the event, which may differ from this
			// dispatcher's session.
			handler.handleEvent(event,event.getSession());
			DebugOut.logDebug("dispatcher", this.description + " SED handled event: "+event.getEvent());
		}
	}
	
	/**
	 * Update session fps display
	 */
	private void updateFPS(){
		// Integer division truncates to whole seconds, so a report is made once at least 3 full
		// seconds have passed. Example: 90 frames in 3.2e9 ns gives 90 / 3.2e9 * 1e9 = 28.125 fps.
		if (((t2 - t1)/1000000000) >= POLL_TIME) {
			double fps = .0f;
			double time = (t2-t1);
			fps = (frames / time) * 1000000000.0;
			
			mainFrame.setFPSDisplay(session, fps);
			frames = 0;
			t1 = System.nanoTime();
		}
	}
}
