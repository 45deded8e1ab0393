package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for redirection events. Events are ordered by priority and, for equal
 * priority, by creation order; each has an id and belongs to a session
 */
public abstract class RedirEvent implements Comparable<RedirEvent> {
	private RedirSession session;
	private int priority;
	private int id;
	/**
	 * The counter is static, so creation order is shared across every event type and session.
	 */
	private static AtomicLong seq = new AtomicLong();
	private final long seqNum;
	
	public static final int PRIORITY_LOW = 10;
	public static final int PRIORITY_NORMAL = 5;
	public static final int PRIORITY_HIGH = 2;
	/**
	 * Lower values come first, so PRIORITY_LOWEST sorts after everything else.
	 */
	public static final int PRIORITY_LOWEST = Integer.MAX_VALUE;
	public static final int PRIORITY_HIGHEST = 1;
	
	public static final int ID_VIDEO_REDIR_EVENT = 0;
	public static final int ID_HID_REDIR_EVENT = 1;
	public static final int ID_CDROM_REDIR_EVENT = 2;
	public static final int ID_FLOPPY_REDIR_EVENT = 3;
	public static final int ID_GENERAL_REDIR_EVENT = 4;
	
	/**
	 * Creates a new RedirEvent with the given priority, id and current session
	 * 
	 * @param priority the priority of the event, lower values come first
	 * @param id the type id of the event
	 * @param session the session the event belongs to
	 */
	protected RedirEvent(int priority, int id, RedirSession session) {
		this.priority = priority;
		this.id = id;
		// getAndIncrement is atomic, so events created on different threads still get distinct
		// sequence numbers.
		this.seqNum = seq.getAndIncrement();
		this.session = session;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(RedirEvent rhs) {
		// The subtraction cannot overflow while priorities are non-negative, as all the constants
		// are.
		int result = this.priority - rhs.priority;
		// Distinct events with equal priority never compare as 0. They are ordered first in, first
		// out, so seq 7 precedes seq 8, and neither is lost in a sorted collection.
		if (result == 0 && this != rhs) {
			result = (this.seqNum < rhs.seqNum) ? -1 : 1;
		}
		return result;
	}
	
	/**
	 * Gets the designated id for the current event
	 * @return the id
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Gets the priority of the current event
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Gets the current session with the server being used
	 * @return the session
	 */
	public RedirSession getSession() {
		return this.session;
	}
	
	/**
	 * Retrieves the event as a string
	 * @return the event
	 */
	public abstract String getEvent();
}
