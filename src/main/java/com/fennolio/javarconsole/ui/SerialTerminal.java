/*
 * Shows a VT320 terminal screen for the serial console and turns local keystrokes into key events
 * for the remote session. Text from the host enters through append, while bytes the emulation
 * emits, along with Escape, Backspace and Delete caught in keyPressed, are queued as key events on
 * the DispatchMaster handed to getKeyHandler and tagged with its session.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.RedirSession;

import de.mud.terminal.SwingTerminal;
import de.mud.terminal.vt320;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * Represents the Serial Terminal display for the Java Remote Console.
 * 
 *
 */
public class SerialTerminal extends JComponent implements KeyListener {
	/**
	 * Control characters sent for special keys; keyPressed sends BS_CHAR for the Delete key and
	 * DELETE_CHAR for the Backspace key.
	 */
	private final char BS_CHAR = (char) 0x08;
	private final char ESCAPE_CHAR = (char) 0x1B;
	private final char DELETE_CHAR = (char) 0x7F;
	private DispatchMaster dispatcher;
	private RedirSession session;
	private SwingTerminal terminal;
	/**
	 * Overriding write sends every byte the emulation produces from key input to sendkeys, which
	 * queues it as key events.
	 */
	private vt320 emulation = new vt320(80, 36) {
		public void write(byte[] b) {
			SerialTerminal.this.sendkeys(b);
		}
	};
	
	/**
	 * Constructor
	 */
	public SerialTerminal() {
		terminal = new SwingTerminal(emulation, new Font("Monospaced", Font.PLAIN, 13));
		this.setLayout(new BorderLayout());
		// In a BorderLayout the WEST slot keeps the terminal at its preferred width on the left.
		this.add(terminal,BorderLayout.WEST);
	}
	
	/**
	 * Returns a KeyListener to pick up input from the system
	 * @return the KeyListener to pick up input for the JRC
	 */
	public KeyListener getKeyHandler(DispatchMaster dispatcher, RedirSession session) {
		// Until this runs, dispatcher is null and sendkeys drops all input.
		this.dispatcher = dispatcher;
		this.session = session;
		return this;
	}
	
	public void append(char[] c) {
		emulation.putString(new String(c));
	}
	
	/**
	 * Handles sending data from the keypress from the terminal
	 * @param b the byte array of data to send
	 */
	public void sendkeys(byte[] b) {
		if (dispatcher == null) {
			return;
		}
		DebugOut.logDebug("hid", "SerialTerminal sending " + b.length + " chars");
		for (int i=0;i<b.length;i++) {
			// Each byte becomes one separate key event with an undefined key code and an unknown
			// location.
			char c = (char) b[i];
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(c, KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, this.session));
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// The terminal never sees these three characters, because keyPressed has already queued a
		// character for their keys.
		if (e.getKeyChar() == ESCAPE_CHAR) {
			DebugOut.logDebug("hid", "ESC key typed");
		} else if (e.getKeyChar() == BS_CHAR) {
			DebugOut.logDebug("hid", "BS key typed");
		} else if (e.getKeyChar() == DELETE_CHAR) {
			DebugOut.logDebug("hid", "DEL key typed");
		} else {
			terminal.keyTyped(e);
		}
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			DebugOut.logDebug("hid", "ESC key pressed");
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(ESCAPE_CHAR, KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, this.session));
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(DELETE_CHAR, KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, this.session));
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(BS_CHAR, KeyEvent.VK_UNDEFINED, KeyEvent.KEY_LOCATION_UNKNOWN, true, this.session));			
		} else {
			terminal.keyPressed(e);
		}
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		terminal.keyReleased(e);
		e.consume();
	}
	
	/**
	 * Paints the serial screen black.
	 */
	public void paintBlackScreen(){
		// With the terminal removed the component has no child, so the repaint shows an empty
		// area.
		this.remove(terminal);
		this.repaint();
	}
}
