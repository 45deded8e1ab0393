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
	private final char BS_CHAR = (char) 0x08;
	private final char ESCAPE_CHAR = (char) 0x1B;
	private final char DELETE_CHAR = (char) 0x7F;
	private DispatchMaster dispatcher;
	private RedirSession session;
	private SwingTerminal terminal;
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
		this.add(terminal,BorderLayout.WEST);
	}
	
	/**
	 * Returns a KeyListener to pick up input from the system
	 * @return the KeyListener to pick up input for the JRC
	 */
	public KeyListener getKeyHandler(DispatchMaster dispatcher, RedirSession session) {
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
			char c = (char) b[i];
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(c, 0, 0, true, this.session));
		}
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		if (arg0.getKeyChar() == ESCAPE_CHAR) {
			DebugOut.logDebug("hid", "ESC key typed");
		} else if (arg0.getKeyChar() == BS_CHAR) {
			DebugOut.logDebug("hid", "BS key typed");
		} else if (arg0.getKeyChar() == DELETE_CHAR) {
			DebugOut.logDebug("hid", "DEL key typed");
		} else {
			terminal.keyTyped(arg0);
		}
		arg0.consume();
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		if (arg0.getKeyCode() == KeyEvent.VK_ESCAPE) {
			DebugOut.logDebug("hid", "ESC key pressed");
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(ESCAPE_CHAR, 0, 0, true, this.session));
		} else if (arg0.getKeyCode() == BS_CHAR) {
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(DELETE_CHAR, 0, 0, true, this.session));
		} else if (arg0.getKeyCode() == DELETE_CHAR) {
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(BS_CHAR, 0, 0, true, this.session));			
		} else {
			terminal.keyPressed(arg0);
		}
		arg0.consume();
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		terminal.keyReleased(arg0);
		arg0.consume();
	}
	
	/**
	 * Paints the serial screen black.
	 */
	public void paintBlackScreen(){
		this.remove(terminal);
		this.repaint();
	}
}
