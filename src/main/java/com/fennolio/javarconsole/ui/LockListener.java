package com.fennolio.javarconsole.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This class is a key listener to determine the locking keys used, as well as the case of the given key
 */
public class LockListener implements KeyListener {
	boolean aUp = false;
	char lastA;
	
	/**
	 * Constructor for a lock listener
	 */
	public LockListener() {
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_A) {
			// lastA keeps its value until the next press of the A key.
			lastA = e.getKeyChar();
		}
		// Every key event is consumed, whether or not it is the A key, so the component does not
		// also act on these keystrokes.
		e.consume();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_A) {
			// Once set, aUp stays true through later presses until clearFlags resets it.
			aUp = true;
		}
		e.consume();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	/**
	 * Gets the last known char of an a key
	 * 
	 * @return the a char key
	 */
	public char getLastAChar() {
		return lastA;
	}

	/**
	 * Checks to see if the a key is up 
	 * @return the state of the a key
	 */
	public boolean isAUp() {
		return aUp;
	}

	/**
	 * Clear all the flags for the keys for the current session
	 */
	public void clearFlags() {
		aUp = false;
	}
}
