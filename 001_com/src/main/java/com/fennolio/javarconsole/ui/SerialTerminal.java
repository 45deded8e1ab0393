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

public class SerialTerminal extends JComponent implements KeyListener {
	private final char BS_CHAR = (char)8;
	private final char ESCAPE_CHAR = (char)27;
	private DispatchMaster dispatcher;
	private RedirSession session;
	
	private SwingTerminal terminal;
	private vt320 emulation;
	private final char DELETE_CHAR = (char)127;
	
	public SerialTerminal() {
		emulation = new vt320(80, 36) {
		    public void write(byte[] b) {
			SerialTerminal.this.sendkeys(b);
		    }
		};
		
		terminal = new SwingTerminal(emulation, new Font("Monospaced", Font.PLAIN, 13));
		
		setLayout(new BorderLayout());
		add(terminal, BorderLayout.WEST);
	}
	
	public KeyListener getKeyHandler(DispatchMaster dispatcher, RedirSession session) {
		this.dispatcher = dispatcher;
		this.session = session;
		return this;
	}
	
	public void append(char[] c) {
		emulation.putString(new String(c));
	}

	
	public void sendkeys(byte[] b){
		if(dispatcher == null)
			return;
		DebugOut.logDebug("hid", "SerialTerminal sending " + b.length + " chars");
		for(int i = 0; i < b.length; i++){
			char c = (char) b[i];
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(c, 0,0,true,session));
		}
	}
	
	public void keyTyped(KeyEvent arg0) {
		if(arg0.getKeyChar() == ESCAPE_CHAR) {
			DebugOut.logDebug("hid", "ESC key typed");
		}else if(arg0.getKeyChar() == BS_CHAR){
			DebugOut.logDebug("hid", "BS key typed");
		}else if(arg0.getKeyChar() == DELETE_CHAR){
			DebugOut.logDebug("hid", "DEL key typed");
		}else{
			terminal.keyTyped(arg0);
		}
		
		arg0.consume();
	}

	public void keyPressed(KeyEvent arg0) {
		if(arg0.getKeyCode() == 27){
			DebugOut.logDebug("hid", "ESC key pressed");
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(ESCAPE_CHAR, 0,0,true,session));
		}else if (arg0.getKeyCode() == 8){
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(DELETE_CHAR, 0,0,true,session));			
		}else if (arg0.getKeyCode() == DELETE_CHAR) {
			dispatcher.addEvent(HIDRedirEvent.createKeyEvent(BS_CHAR, 0,0,true,session));			
		}else {
			terminal.keyPressed(arg0);
		}		
		arg0.consume();		
	}

	public void keyReleased(KeyEvent arg0) {
		terminal.keyReleased(arg0);		
		arg0.consume();		
	}
	
}
