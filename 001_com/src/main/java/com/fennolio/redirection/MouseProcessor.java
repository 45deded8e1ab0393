package com.fennolio.redirection;

/**
 * Turns panel positions into the mouse movement sent to the host
 */
public class MouseProcessor {

	private int baseX;
	private int baseY;

	/**
	 * Sets the point relative movement is measured from (the panel centre)
	 */
	public synchronized void setBasePoint(int x, int y) {
		baseX = x;
		baseY = y;
	}
}
