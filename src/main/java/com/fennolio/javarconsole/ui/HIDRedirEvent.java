package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

import java.awt.event.KeyEvent;

/**
 * Represents a HID (keyboard and mouse) related event in the system.
 * HID redir events define keyboard and mouse redirection activity.
 *
 */
public class HIDRedirEvent extends RedirEvent {
	
	// HID events types
	/**
	 * Start keyboard redirection event.
	 */
	public static final int START_KEYBOARD_REDIR_EVENT = 0;
	/**
	 * Stop keyboard redirection event.
	 */
	public static final int STOP_KEYBOARD_REDIR_EVENT = 1;
	/**
	 * Start mouse redirection event.
	 */
	public static final int START_MOUSE_REDIR_EVENT = 2;
	/**
	 * Stop mouse redirection event.
	 */
	public static final int STOP_MOUSE_REDIR_EVENT = 3;
	/**
	 * Key press or release event.
	 */
	public static final int KEY_EVENT = 4;
	/**
	 * Mouse move or button event.
	 */
	public static final int MOUSE_EVENT = 5;
	/**
	 * Control-Alt-Delete event.
	 */
	public static final int CONTROL_ALT_DEL_EVENT = 6;
	/**
	 * Keyboard LED status event.
	 */
	public static final int LED_STATUS_EVENT = 7;
	/**
	 * Keyboard error event.
	 * (Stops the redirection and shows an error message.)
	 */
	public static final int KEYBOARD_ERROR_EVENT = 8;
	/**
	 * Serial console write status changed event.
	 */
	public static final int WRITE_STATUS_CHANGED_EVENT = 9;
	
	/**
	 * Mouse button status of a mouse move event (no button information).
	 */
	public static final int MOUSE_MOVE_BUTTON_STATUS = -1;
	
	/**
	 * One of the type constants 0 to 9; any other value is reported as "Unknown HID Event" by
	 * getEventString.
	 */
	private int type;
	private int keyCode;
	private int keyLocation;
	private boolean keyPress;
	/**
	 * Defaults to CHAR_UNDEFINED, so non-key events and the key factory without a character both
	 * report no character.
	 */
	private char keyChar = KeyEvent.CHAR_UNDEFINED;
	private int mouseX;
	private int mouseY;
	/**
	 * Defaults to -1, so every event other than a mouse event with buttons reports "no button
	 * information".
	 */
	private int mouseButtonStatus = MOUSE_MOVE_BUTTON_STATUS;
	private String message;
	private int ledStatus;
	private int writeStatus;
	private String userName;
	
	// Constructor
	private HIDRedirEvent(int priority, int type, RedirSession session) {
		// HID group ID is 1
		super(priority, ID_HID_REDIR_EVENT, session);
		// The constructor is private and no setter exists, so each factory fixes both the type and
		// the priority, and the type never changes afterwards.
		this.type = type;
	}
	
	/**
	 * Create a HID event to start keyboard redirection.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createStartKeyboardRedirEvent(RedirSession session) {
		// Start, stop, keyboard error and write status events use PRIORITY_HIGH, not the
		// PRIORITY_NORMAL shared by the input events, so they are not kept in order with key and
		// mouse events.
		return new HIDRedirEvent(PRIORITY_HIGH, START_KEYBOARD_REDIR_EVENT, session);
	}
	
	/**
	 * Create a HID event to stop keyboard redirection.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createStopKeyboardRedirEvent(RedirSession session) {
		return new HIDRedirEvent(PRIORITY_HIGH, STOP_KEYBOARD_REDIR_EVENT, session);
	}
	
	/**
	 * Create a HID event to start mouse redirection.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createStartMouseRedirEvent(RedirSession session) {
		return new HIDRedirEvent(PRIORITY_HIGH, START_MOUSE_REDIR_EVENT, session);
	}
	
	/**
	 * Create a HID event to stop mouse redirection.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createStopMouseRedirEvent(RedirSession session) {
		return new HIDRedirEvent(PRIORITY_HIGH, STOP_MOUSE_REDIR_EVENT, session);
	}
	
	/**
	 * Create a HID event to send Control-Alt-Delete.
	 * It has the priority of the key events so it stays in order with them.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createControlAltDelEvent(RedirSession session) {
		// Uses PRIORITY_NORMAL like key and mouse events, unlike the other control events, which
		// use PRIORITY_HIGH.
		return new HIDRedirEvent(PRIORITY_NORMAL, CONTROL_ALT_DEL_EVENT, session);
	}
	
	/**
	 * Create a key event without a key character.
	 * @param keyCode The key code (see java.awt.event.KeyEvent).
	 * @param keyLocation The key location (see java.awt.event.KeyEvent).
	 * @param press True for a key press, false for a key release.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createKeyEvent(int keyCode, int keyLocation, boolean press, RedirSession session) {
		// Passing CHAR_UNDEFINED here makes this event look the same as one built with an explicit
		// CHAR_UNDEFINED; getKeyChar cannot tell them apart.
		return createKeyEvent(KeyEvent.CHAR_UNDEFINED, keyCode, keyLocation, press, session);
	}
	
	/**
	 * Create a key event with a key character.
	 * All key events share one priority so they are handled in creation order.
	 * @param keyChar The key character.
	 * @param keyCode The key code (see java.awt.event.KeyEvent).
	 * @param keyLocation The key location (see java.awt.event.KeyEvent).
	 * @param press True for a key press, false for a key release.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createKeyEvent(char keyChar, int keyCode, int keyLocation, boolean press, RedirSession session) {
		HIDRedirEvent event = new HIDRedirEvent(PRIORITY_NORMAL, KEY_EVENT, session);
		// The fields are set before the event is returned, so callers only ever see a fully filled
		// key event.
		event.keyChar = keyChar;
		event.keyCode = keyCode;
		event.keyLocation = keyLocation;
		event.keyPress = press;
		return event;
	}
	
	/**
	 * Create a mouse move event (the button status is -1).
	 * @param x The mouse x position.
	 * @param y The mouse y position.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createMouseEvent(int x, int y, RedirSession session) {
		// Uses -1, not 0, to mean "no button information"; a caller passing 0 gets an ordinary
		// button status instead.
		return createMouseEvent(x, y, MOUSE_MOVE_BUTTON_STATUS, session);
	}
	
	/**
	 * Create a mouse event with a button status.
	 * All mouse events share one priority so they are handled in creation order.
	 * @param x The mouse x position.
	 * @param y The mouse y position.
	 * @param buttons The mouse button status.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createMouseEvent(int x, int y, int buttons, RedirSession session) {
		HIDRedirEvent event = new HIDRedirEvent(PRIORITY_NORMAL, MOUSE_EVENT, session);
		event.mouseX = x;
		event.mouseY = y;
		event.mouseButtonStatus = buttons;
		return event;
	}
	
	/**
	 * Create a keyboard LED status event.
	 * @param status Bitmask of the lock keys (Num 0x01, Caps 0x02, Scroll 0x04).
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createLEDStatusRedirEvent(int status, RedirSession session) {
		HIDRedirEvent event = new HIDRedirEvent(PRIORITY_NORMAL, LED_STATUS_EVENT, session);
		// Bits combine, e.g. Num and Caps lit gives 0x01 | 0x02 = 0x03. For other event types this
		// stays 0, which looks like "no locks lit", so check getType first.
		event.ledStatus = status;
		return event;
	}
	
	/**
	 * Create a keyboard error event. The redirection will be stopped and an
	 * error message will be displayed to the user.
	 * @param message The error message.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createKeyboardErrorEvent(String message, RedirSession session) {
		HIDRedirEvent event = new HIDRedirEvent(PRIORITY_HIGH, KEYBOARD_ERROR_EVENT, session);
		// Stored as given and may be null; other event types also return null from getMessage.
		event.message = message;
		return event;
	}
	
	/**
	 * Create a serial console write status changed event.
	 * @param status The write status (0 lost, 1 granted, 2 held by another user).
	 * @param user The user currently holding the write lock.
	 * @param session The session associated with the event.
	 * @return Initialized HID event.
	 */
	public static HIDRedirEvent createWriteStatusChangedEvent(int status, String user, RedirSession session) {
		HIDRedirEvent event = new HIDRedirEvent(PRIORITY_HIGH, WRITE_STATUS_CHANGED_EVENT, session);
		// For other event types this stays 0, the same value as "lost", so check getType before
		// reading it.
		event.writeStatus = status;
		event.userName = user;
		return event;
	}
	
	/**
	 * Return a string representing the event type.
	 * The event type is defined by the event type constant.
	 * @param event Event type.
	 * @return String representing the event type.
	 */
	public static String getEventString(int event) {
		// The default branch covers every int outside 0 to 9, so this never throws.
		switch (event) {
			case START_KEYBOARD_REDIR_EVENT : {
				// Each call returns a new String instance, so compare results with equals, not ==.
				return new String("Start Keyboard Redirection");
			}
			case STOP_KEYBOARD_REDIR_EVENT : {
				return new String("Stop Keyboard Redirection");
			}
			case START_MOUSE_REDIR_EVENT : {
				return new String("Start Mouse Redirection");
			}
			case STOP_MOUSE_REDIR_EVENT : {
				return new String("Stop Mouse Redirection");
			}
			case KEY_EVENT : {
				return new String("Key Event");
			}
			case MOUSE_EVENT : {
				return new String("Mouse Event");
			}
			case CONTROL_ALT_DEL_EVENT : {
				return new String("Control-Alt-Delete");
			}
			case LED_STATUS_EVENT : {
				return new String("Keyboard LED Status");
			}
			case KEYBOARD_ERROR_EVENT : {
				return new String("Keyboard Error");
			}
			case WRITE_STATUS_CHANGED_EVENT : {
				return new String("Serial Write Status Changed");
			}
			default : {
				return new String("Unknown HID Event");
			}
		}
	}
	
	/**
	 * Return HID redirection event string.
	 * @return String describing the HID event.
	 * @see com.fennolio.javarconsole.ui.RedirEvent#getEvent()
	 */
	@Override
	public String getEvent() {
		return getEventString(type);
	}
	
	/**
	 * Get HID event type.
	 * @return Type of HID event.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Only meaningful for KEY_EVENT; other types return 0.
	 */
	public int getKeyCode() {
		return keyCode;
	}
	
	public int getKeyLocation() {
		return keyLocation;
	}
	
	public boolean isKeyPress() {
		return keyPress;
	}
	
	public char getKeyChar() {
		return keyChar;
	}
	
	/**
	 * Only meaningful for MOUSE_EVENT; other types return 0 here and -1 from getMouseButtonStatus.
	 */
	public int getMouseX() {
		return mouseX;
	}
	
	public int getMouseY() {
		return mouseY;
	}
	
	public int getMouseButtonStatus() {
		return mouseButtonStatus;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getLEDStatus() {
		return ledStatus;
	}
	
	public int getWriteStatus() {
		return writeStatus;
	}
	
	public String getUserName() {
		return userName;
	}
}
