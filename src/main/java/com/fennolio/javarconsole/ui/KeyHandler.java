/*
 * Turns AWT key events from the console panel into HID key events and queues them on a
 * DispatchMaster for one RedirSession. keyPressed forwards presses that have a real key code right
 * away and flags presses whose code is VK_UNDEFINED. keyTyped then looks up the typed character in
 * a table built once in the constructor from the default locale, and sends a press and release of
 * the mapped key. keyReleased forwards releases, but drops some alt and undefined-code releases.
 * Three flags carry state between these callbacks, so the code relies on AWT's press, typed,
 * release order for each key.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.KeymouseRedir;
import com.fennolio.redirection.RedirSession;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class handles key events and forwards them to the dispatcher. Characters that arrive
 * without a key code are mapped to keys through a locale specific table, and alt graph
 * (ctrl + alt) combinations get special handling of the alt and control keys.
 */
public class KeyHandler implements KeyListener {
	private KeymouseRedir input;
	private DispatchMaster dispatcher;
	private RedirSession session;
	/**
	 * Never LOCK_STYLE_UNKNOWN after construction; only LOCK_STYLE_STATEFUL makes
	 * sendStatefulEvent queue anything.
	 */
	private int lockStyle;
	/**
	 * Set when a press had an undefined key code, or when a typed character had no table entry; it
	 * lets keyTyped run the lookup and lets keyReleased forward the undefined-code release; a
	 * successful lookup or any forwarded release clears it.
	 */
	private boolean handleUnkKey;
	/**
	 * True once a press other than a lone shift is seen, or any press while alt is held; keyTyped
	 * resets it, so false there means the character arrived with no press before it.
	 */
	private boolean gotKeyPress;
	/**
	 * Keyed by the int value of the typed char; each value gives the key code and location to
	 * send. It stays empty for any locale without a branch below.
	 */
	private HashMap<Integer, UnknownKeyInfo> unkKeyMap;
	/**
	 * Set when control is released while alt is held; the next alt release is forwarded only while
	 * this is set, and that release clears it.
	 */
	private boolean needSendAltGraphRelease = false;
	
	// used locale specific key values and special keys
	private static final int LOWER_A_UMLAUT_VAL = 228;
	private static final int UPPER_A_UMLAUT_VAL = 196;
	private static final int LOWER_U_UMLAUT_VAL = 252;
	private static final int UPPER_U_UMLAUT_VAL = 220;
	private static final int LOWER_O_UMLAUT_VAL = 246;
	private static final int UPPER_O_UMLAUT_VAL = 214;
	private static final int LOWER_AO_UMLAUT_VAL = 229;
	private static final int UPPER_AO_UMLAUT_VAL = 197;
	private static final int LOWER_C_CEDILLA_VAL = 231;
	private static final int UPPER_C_CEDILLA_VAL = 199;
	private static final int GRAVE_E_VAL = 232;
	private static final int GRAVE_A_VAL = 224;
	private static final int GRAVE_U_VAL = 249;
	private static final int GRAVE_I_VAL = 236;
	private static final int GRAVE_O_VAL = 242;
	private static final int ACUTE_E_VAL = 233;
	private static final int NUMBER_2_VAL = '2';
	private static final int NUMBER_7_VAL = '7';
	private static final int NUMBER_9_VAL = '9';
	private static final int NUMBER_0_VAL = '0';
	private static final int PERCENT_VAL = '%';
	private static final int SUPERSCRIPT_TWO_VAL = 178;
	private static final int LOWER_N_TILDE_VAL = 241;
	private static final int UPPER_N_TILDE_VAL = 209;
	private static final int MASCULINE_ORDINAL_VAL = 186;
	private static final int FEMININE_ORDINAL_VAL = 170;
	private static final int CIRCUMFLEX_VAL = 94;
	private static final int SECTION_VAL = 167;
	private static final int LOWER_O_TILDE_VAL = 245;
	private static final int UPPER_O_TILDE_VAL = 213;
	private static final int LOWER_G_BREVE_VAL = 287;
	private static final int UPPER_G_BREVE_VAL = 286;
	private static final int LOWER_S_CEDILLA_VAL = 351;
	private static final int UPPER_S_CEDILLA_VAL = 350;
	private static final int UPPER_I_DOT_VAL = 304;
	private static final int REVERSE_SOLIDUS_VAL = '\\';
	private static final int RIGHT_CURLY_BRACKET_VAL = '}';
	private static final int TILDE_VAL = '~';
	private static final int GRAVE_ACCENT_VAL = '`';
	private static final int COMMERCIAL_AT_VAL = '@';
	private static final int OPEN_BRACKET_VAL = '[';
	private static final int LEFT_CURLY_BRACKET_VAL = '{';
	
	/**
	 * Registers a key handler with a dispatcher, session and lock stlye and sets up the specific 
	 * key handling for different countries and languages
	 * 
	 * @param dispatcher the dispatcher events for the requested session will be sent to
	 * @param session the session for which the redir events will be sent
	 * @param lockStyle the current style of locking keys for the current session
	 */
	public KeyHandler(DispatchMaster dispatcher, RedirSession session, int lockStyle) {
		KeyHandler.this.dispatcher = dispatcher;
		KeyHandler.this.session = session;
		// An unknown lock style is stored as literal, so no extra lock-key events are generated
		// for it.
		if (lockStyle == JRedirPanel.LOCK_STYLE_UNKNOWN) {
			KeyHandler.this.lockStyle = JRedirPanel.LOCK_STYLE_LITERAL; // assume off for not supported
		} else {
			KeyHandler.this.lockStyle = lockStyle;
		}
		
		// The table is filled once, from the default locale at construction time, so a later
		// change of the default locale does not reach this handler.
		unkKeyMap = new HashMap<Integer, UnknownKeyInfo>();
		
		// Locale.equals needs the language, country and variant to match exactly; for example
		// de_AT matches none of these branches, reaches the else-if for other locales and, not
		// being fr_CH, ends with an empty table.
		if (Locale.getDefault().equals(new Locale("de","DE"))) {
			unkKeyMap.put(LOWER_A_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_A_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("fr","FR"))) {
			// Several characters can share one key here; for example '9' and the lower c cedilla
			// both map to VK_9, so either character sends the same key.
			unkKeyMap.put(SUPERSCRIPT_TWO_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_C_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_9, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(NUMBER_9_VAL, new UnknownKeyInfo(KeyEvent.VK_9, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_7, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(NUMBER_7_VAL, new UnknownKeyInfo(KeyEvent.VK_7, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_ACCENT_VAL, new UnknownKeyInfo(KeyEvent.VK_7, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_A_VAL, new UnknownKeyInfo(KeyEvent.VK_0, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(NUMBER_0_VAL, new UnknownKeyInfo(KeyEvent.VK_0, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(COMMERCIAL_AT_VAL, new UnknownKeyInfo(KeyEvent.VK_0, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(ACUTE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_2, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(NUMBER_2_VAL, new UnknownKeyInfo(KeyEvent.VK_2, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(TILDE_VAL, new UnknownKeyInfo(KeyEvent.VK_2, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("pt","BR"))) {
			unkKeyMap.put(UPPER_C_CEDILLA_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_C_CEDILLA_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("es","ES"))) {
			unkKeyMap.put(LOWER_N_TILDE_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_N_TILDE_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(MASCULINE_ORDINAL_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(FEMININE_ORDINAL_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_C_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_SLASH, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_C_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_SLASH, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(REVERSE_SOLIDUS_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_QUOTE, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(RIGHT_CURLY_BRACKET_VAL, new UnknownKeyInfo(KeyEvent.VK_BACK_SLASH, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("it","IT"))) {
			unkKeyMap.put(GRAVE_I_VAL, new UnknownKeyInfo(KeyEvent.VK_EQUALS, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(CIRCUMFLEX_VAL, new UnknownKeyInfo(KeyEvent.VK_EQUALS, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(ACUTE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_O_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_C_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(GRAVE_U_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(SECTION_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("et","EE"))) {
			unkKeyMap.put(LOWER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_O_TILDE_VAL, new UnknownKeyInfo(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_O_TILDE_VAL, new UnknownKeyInfo(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (Locale.getDefault().equals(new Locale("tr","TR"))) {
			unkKeyMap.put(UPPER_G_BREVE_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_G_BREVE_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_O_UMLAUT_VAL, new UnknownKeyInfo(21, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_O_UMLAUT_VAL, new UnknownKeyInfo(21, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_S_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_S_CEDILLA_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_C_CEDILLA_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_C_CEDILLA_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
		} else if (!Locale.getDefault().equals(new Locale("sv", "SE")) && !Locale.getDefault().equals(new Locale("fi", "FI"))) {
			if (Locale.getDefault().equals(new Locale("fr","CH"))) {
				unkKeyMap.put(GRAVE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(LOWER_U_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(OPEN_BRACKET_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(ACUTE_E_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(LOWER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(GRAVE_A_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(LOWER_A_UMLAUT_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
				unkKeyMap.put(LEFT_CURLY_BRACKET_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			}
		} else {
			// swedish and finnish
			unkKeyMap.put(LOWER_A_UMLAUT_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_A_UMLAUT_VAL, new UnknownKeyInfo(242, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_AO_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_AO_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_OPEN_BRACKET, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(LOWER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
			unkKeyMap.put(UPPER_O_UMLAUT_VAL, new UnknownKeyInfo(KeyEvent.VK_SEMICOLON, KeyEvent.KEY_LOCATION_STANDARD));
		}
	}
	
	public void sendStatefulEvent(int keycode, int location, boolean isKeyRelease) {
		// Any other key, or any other lock style, is ignored, so callers can call this for every
		// key without checking first.
		if (this.lockStyle == JRedirPanel.LOCK_STYLE_STATEFUL && (
				keycode == KeyEvent.VK_CAPS_LOCK ||
				keycode == KeyEvent.VK_NUM_LOCK ||
				keycode == KeyEvent.VK_SCROLL_LOCK)) {
			DebugOut.logDebug("hid", "Generating stateful key event for: " + keycode);
			// The flag is passed straight through to createKeyEvent as the third argument.
			this.dispatcher.addEvent(HIDRedirEvent.createKeyEvent(keycode, location, isKeyRelease, this.session));
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int keycode = e.getKeyCode();
		int location = e.getKeyLocation();
		// A press with alt held never reaches the unknown-key path, because gotKeyPress is set
		// before any return.
		if ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK) {
			gotKeyPress = true;
			// Returning without consume leaves alt-only combinations, including the bare alt
			// press, unsent but still visible to normal AWT handling.
			if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != KeyEvent.CTRL_DOWN_MASK) {
                // alt held without ctrl, so the key press is not sent
                return;
            }
            // With ctrl already down, a right alt press first queues an event for left control,
            // then falls through so the alt press itself is also sent.
            if (keycode == KeyEvent.VK_ALT && location == KeyEvent.KEY_LOCATION_RIGHT) {
                // right alt with ctrl down is alt graph, so release the control key
                dispatcher.addEvent(HIDRedirEvent.createKeyEvent(
                		KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false, this.session));
            }
		}
		// F10 is returned before consume, so AWT keeps processing it and gotKeyPress is left as it
		// was.
		if (keycode == KeyEvent.VK_F10) {
			// F10 is not forwarded
			return;
		}
		DebugOut.logDebug("hid", "Got key press for keycode: 0x"+Integer.toHexString(keycode)+" ("+KeyEvent.getKeyText(keycode)+")");
		// determine if we got an unknown key press
		if (keycode != KeyEvent.VK_SHIFT )
			gotKeyPress = true;
		// An undefined code is not sent here and the event is not consumed; keyTyped resolves it
		// from the typed character.
		if (keycode == KeyEvent.VK_UNDEFINED) {
			handleUnkKey = true;
		} else {
			// Press events are queued with true; the stateful lock event for caps, num or scroll
			// lock follows, and then the event is consumed.
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(keycode, location, true, this.session));
			sendStatefulEvent(keycode, location, false);
			e.consume();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		int keycode = e.getKeyCode();
		int location = e.getKeyLocation();
		// Control being released while alt is still held marks an alt graph combination, so the
		// alt release that follows will be forwarded.
		if ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK &&
			keycode == KeyEvent.VK_CONTROL) {
			DebugOut.logDebug("hid", "Key_Release, it is alt graph key");
        	needSendAltGraphRelease = true;
        }
        // An alt release without that mark is consumed and dropped. For example, ctrl down, alt
        // down, ctrl up, alt up forwards the alt release, while alt pressed and released alone
        // forwards neither event.
        if (keycode == KeyEvent.VK_ALT) {
        	if (!needSendAltGraphRelease)
        	{
        		e.consume();
        		return;
        	} else {
				needSendAltGraphRelease = false;
			}
        }
        
		// F10 releases are dropped without consume, matching keyPressed.
		if (keycode == KeyEvent.VK_F10) {
			// F10 is not forwarded
			return;
		}
		// An undefined-code release passes only when keyTyped left handleUnkKey set after an
		// unmapped character. Any release that passes clears the flag, including releases of keys
		// with a real code.
		if (keycode == KeyEvent.VK_UNDEFINED && !handleUnkKey)
			return;
		else handleUnkKey = false;

		// In stateful lock style, the extra lock-key event is queued before the release itself.
		sendStatefulEvent(keycode, location, true);
		DebugOut.logDebug("hid", "Got key release for keycode: 0x"+Integer.toHexString(keycode)+" ("+KeyEvent.getKeyText(keycode)+")");
		// Release events are queued with false, which keyTyped also uses for its synthetic
		// release.
		dispatcher.addEvent(HIDRedirEvent.createKeyEvent(keycode, location, false, this.session));
		e.consume();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// For KEY_TYPED events, AWT reports VK_UNDEFINED as the key code and KEY_LOCATION_UNKNOWN
		// as the location, so these are only replaced when a table entry is found.
		int keycode = e.getKeyCode();
		int location = e.getKeyLocation();
		char keychar = e.getKeyChar();
		DebugOut.logDebug("hid", "Got key typed for char: " + e.getKeyChar() + " (modifer: " + KeyEvent.getKeyModifiersText(e.getModifiers()) + ")");
		// Because keycode here is always VK_UNDEFINED, the second test reduces to no press having
		// been seen since the last typed event.
		if (handleUnkKey || (!gotKeyPress && keycode == KeyEvent.VK_UNDEFINED)) {
			DebugOut.logDebug("hid", "got unknown code for keychar: " + keychar + "value: " + (int)keychar);

			// Example with default locale de_DE: a press with an undefined code sets handleUnkKey,
			// then the typed char with value 228 maps to VK_QUOTE at the standard location, and a
			// press and release of VK_QUOTE are queued. Because the flag is cleared, the
			// undefined-code release that arrives later is dropped by keyReleased.
			UnknownKeyInfo keyInfo = unkKeyMap.get((int)keychar);
			if (keyInfo != null) {
				keycode = keyInfo.getKeycode();
				location = keyInfo.getLocation();
				handleUnkKey = false;
			} else {
				// With no entry, the press is sent with the undefined code and unknown location;
				// keeping the flag set lets keyReleased forward the matching release.
				handleUnkKey = true;
			}
			// The stateful call right after this only acts if the mapped key is a lock key.
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(keycode, location, true, this.session));
			sendStatefulEvent(keycode, location, false);
			if (keyInfo != null) {
				// the release comes without the mapped key's code, so it is sent here
				sendStatefulEvent(keycode, location, true);
				dispatcher.addEvent(HIDRedirEvent.createKeyEvent(keycode, location, false, this.session));
			}
		}
		// Every typed event ends one press cycle, so the next typed char with no press before it
		// is treated as unknown.
		gotKeyPress = false;
		// Typed events are consumed whether or not anything was sent.
		e.consume();
	}
}
