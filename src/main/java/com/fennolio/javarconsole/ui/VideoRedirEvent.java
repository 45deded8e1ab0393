/*
 * Builds the video redirection events that a RedirSession reports, each tagged with one of the
 * integer type constants below. The constructor is private, so every instance comes from a static
 * factory that fixes the type and a priority. Start, stop, restart, quiet restart, pause and
 * resume use PRIORITY_HIGHEST, active-client updates and errors use PRIORITY_HIGH, and the rest
 * use PRIORITY_NORMAL. A few factories also fill a payload: a message, frame and source
 * dimensions, or the protocol flag. getEvent turns the stored type into a readable label through
 * getEventString.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

public class VideoRedirEvent extends RedirEvent
{
	//Contains the event type, one of the constants below
	private int type;
	
	//Message carried by error and status events
	private String message;

	/**
	 * Frame size carried only by resolution change events; every other event leaves these at
	 * Java's default of zero.
	 */
	private int width;
	private int height;
	private int srcwidth;
	private int srcheight;
	/**
	 * Filled, with srcwidth and srcheight, only by createVideoResolutionChange.
	 */
	private boolean srcChange;
	/**
	 * Filled only by createProtocolEvent through setIsg3, and false on any other event unless a
	 * caller sets it later.
	 */
	private boolean isG3;

	/**
	 * Type codes run without gaps from 0 to 18, and getEventString has a case for each one, so a
	 * new code needs its own case there or it reads as "Unknown Video Event".
	 */
	public static final int START_REDIR_EVENT = 0;
	public static final int STOP_REDIR_EVENT = 1;
	public static final int RESTART_REDIR_EVENT = 2;
	public static final int VIDEO_UPDATE_EVENT = 3;
	public static final int ACTIVE_CLIENTS_UPDATE = 4;
	public static final int VIDEO_ERROR_EVENT = 5;
	public static final int STOP_REDIR_NOQUESTIONS_EVENT = 6;
	public static final int PAUSE_REDIR_EVENT = 7;
    public static final int RESUME_REDIR_EVENT = 8;
    public static final int REDIR_STATE_CHANGE_EVENT = 9;
    public static final int VIDEO_RESOLUTION_CHANGE = 10;
    public static final int VIDEO_PROTOCOL = 11;
    public static final int VIDEO_PARAMS = 12;
    public static final int VIDEO_GET_PARAMS = 13;
    public static final int REDIR_STATUS_EVENT = 14;
    public static final int VIDEO_SCALING = 15;
    public static final int QUIET_RESTART_REDIR_EVENT = 16;
    public static final int MAX_SESSION_EVENT = 17;
    public static final int UPDATE_COMPRESSION_MODE_EVENT = 18;
    
	/**
	 * Every event passes the same ID_VIDEO_REDIR_EVENT to RedirEvent, so only the type field tells
	 * one video event from another.
	 */
	private VideoRedirEvent(int priority, int type, RedirSession session)
	{
		super(priority, ID_VIDEO_REDIR_EVENT, session);
		this.type = type;
	}
	public static VideoRedirEvent createStartVideoRedirEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGHEST, START_REDIR_EVENT, session);
	}

	/**
	 * Defaults to the prompting variant, so the result has type STOP_REDIR_EVENT (1).
	 */
	public static VideoRedirEvent createStopVideoRedirEvent(RedirSession session)
	{
		return createStopVideoRedirEvent(true, session);
	}
	
	public static VideoRedirEvent createStopVideoRedirEvent(boolean promptStop,RedirSession session)
	{
		// The flag picks the type: true gives STOP_REDIR_EVENT (1) and false gives
		// STOP_REDIR_NOQUESTIONS_EVENT (6), both at the highest priority.
		return new VideoRedirEvent(PRIORITY_HIGHEST, promptStop ? STOP_REDIR_EVENT : STOP_REDIR_NOQUESTIONS_EVENT, session);
	}

	public static VideoRedirEvent createRestartVideoEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGHEST, RESTART_REDIR_EVENT, session);
	}
	
	public static VideoRedirEvent createQuietRestartVideoEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGHEST, QUIET_RESTART_REDIR_EVENT, session);
	}
	
	public static VideoRedirEvent createProtocolEvent(boolean isG3,RedirSession session)
	{
		VideoRedirEvent event;
		event = new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_PROTOCOL, session);
		event.setIsg3(isG3);
		return event;
	}
	/**
	 * Carries two size pairs: width and height, and the source size in srcwidth and srcheight,
	 * plus whether the source changed. Direct field writes and setter calls here have the same
	 * effect.
	 */
	public static VideoRedirEvent createVideoResolutionChange
	(int width, int height, int srcwidth,int srcheight,boolean isSrcChange,RedirSession session)
	{
		VideoRedirEvent event;
		event = new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_RESOLUTION_CHANGE, session);
		event.width = width;
		event.height = height;
		event.setSrcwidth(srcwidth);
		event.setSrcheight(srcheight);
		event.setSrcChange(isSrcChange);
		return event;
	}
	
	public static VideoRedirEvent createVideoParamsEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_PARAMS, session);
	}
	
	public static VideoRedirEvent createVideoScalingEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_SCALING, session);
	}
	
	public static VideoRedirEvent createGetVideoEngineConfigs(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_GET_PARAMS, session);
	}
	
	static public VideoRedirEvent createVideoUpdateEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, VIDEO_UPDATE_EVENT, session);
	}
	static public VideoRedirEvent createActiveClientsUpdateEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGH, ACTIVE_CLIENTS_UPDATE, session);
	}
	static public VideoRedirEvent createPauseVideoRedirEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGHEST, PAUSE_REDIR_EVENT, session);
	}
    static public VideoRedirEvent createResumeVideoRedirEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_HIGHEST, RESUME_REDIR_EVENT, session);
	}
	/**
	 * The message is stored as passed, with no null check, and getMessage returns it.
	 */
	static public VideoRedirEvent createVideoErrorEvent(String message,RedirSession session)
	{
		VideoRedirEvent event;
		event = new VideoRedirEvent(PRIORITY_HIGH, VIDEO_ERROR_EVENT, session);
		event.message = message;
		return event;
	}
	public static VideoRedirEvent createRedirStateChangeEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, REDIR_STATE_CHANGE_EVENT, session);
	}
	
	/**
	 * Reuses the message field that error events use, so a reader must check getType to tell a
	 * status text from an error text.
	 */
	public static VideoRedirEvent createStatusEvent(String status,RedirSession session)
	{
		VideoRedirEvent event;
		event = new VideoRedirEvent(PRIORITY_NORMAL, REDIR_STATUS_EVENT, session);
		event.message = status;
		return event;
	}
	
	public static VideoRedirEvent createMaxSessionEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, MAX_SESSION_EVENT, session);
	}
	
	public static VideoRedirEvent createUpdateCompressionModeEvent(RedirSession session)
	{
		return new VideoRedirEvent(PRIORITY_NORMAL, UPDATE_COMPRESSION_MODE_EVENT, session);
	}
	
	/**
	 * Maps a type code to a label, for example 6 gives "Stop Video Redirection, No Questions
	 * Asked", while 19 or -1 fall to the default label. Each call returns a newly built String, so
	 * callers should compare results with equals rather than ==.
	 */
	public static String getEventString(int event)
	{
		switch (event)
		{
			case START_REDIR_EVENT:
				return new String("Start Video Redirection");
			case STOP_REDIR_EVENT:
				return new String("Stop Video Redirection");
			case RESTART_REDIR_EVENT:
				return new String("Restart Video Redirection");
			case VIDEO_UPDATE_EVENT:
				return new String("Video Update");
			case ACTIVE_CLIENTS_UPDATE:
				return new String("Active Clients Update");
			case VIDEO_ERROR_EVENT:
				return new String("Video Error");
			case STOP_REDIR_NOQUESTIONS_EVENT:
				return new String("Stop Video Redirection, No Questions Asked");
			case PAUSE_REDIR_EVENT: 
				return new String("Pause Video Redirection");
			case RESUME_REDIR_EVENT:
                return new String("Resume Video Redirection");
			case REDIR_STATE_CHANGE_EVENT:
				return new String("Video Redirection State Change");
			case VIDEO_RESOLUTION_CHANGE:
				return new String("Video Resolution State Change");
			case VIDEO_PROTOCOL:
				return new String("Video Protocol Notification");
			case VIDEO_PARAMS:
				return new String("Video Params Change Notification");
			case VIDEO_GET_PARAMS:
				return new String("Video Get Params Notification");
			case REDIR_STATUS_EVENT:
				return new String("Video Redirection Status");
			case VIDEO_SCALING:
				return new String("Video Scaling");
			case QUIET_RESTART_REDIR_EVENT:
				return new String("Quiet Restart Video Redirection");
			case MAX_SESSION_EVENT:
				return new String("Maximum Sessions Reached");
			case UPDATE_COMPRESSION_MODE_EVENT:
				return new String("Update Compression Mode");
			default :
				return new String("Unknown Video Event");
		}
	} 
	/**
	 * Labels this instance by passing its stored type to getEventString.
	 */
	@Override
	public String getEvent()
	{
		return getEventString(type);
	}

	/**
	 * <code>getType</code> Returns the type of Video redir Event
	 *
	 * @return an <code>int</code> value
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * <code>getMessage</code> Returns the message carried
	 * by an error or status Video redir Event
	 *
	 * @return a <code>String</code> value
	 */
	public String getMessage()
	{
		return message;
	}

	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public boolean isIsG3() {
		return isG3;
	}
	/**
	 * Public setters leave an event open to change after a factory returns it.
	 */
	public void setIsg3(boolean isG3) {
		this.isG3 = isG3;
	}
	public int getSrcwidth() {
		return srcwidth;
	}
	public void setSrcwidth(int srcwidth) {
		this.srcwidth = srcwidth;
	}
	public int getSrcheight() {
		return srcheight;
	}
	public void setSrcheight(int srcheight) {
		this.srcheight = srcheight;
	}
	public boolean isSrcChange() {
		return srcChange;
	}
	public void setSrcChange(boolean srcChange) {
		this.srcChange = srcChange;
	}
}
