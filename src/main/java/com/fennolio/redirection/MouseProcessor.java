package com.fennolio.redirection;

/**
 * Turns panel positions into the movement sent to a host whose mouse is relative
 */
public class MouseProcessor {

	private int baseX;
	private int baseY;

	/**
	 * Sets the point movement is measured from (the panel centre, where the local pointer is put back)
	 */
	public synchronized void setBasePoint(int x, int y) {
		baseX = x;
		baseY = y;
	}

	/**
	 * @return the movement from the base point to the position, {dx, dy}
	 */
	synchronized int[] delta(int x, int y) {
		// Example: base (512, 384), position (500, 400) gives {-12, 16}; locked with setBasePoint
		// so both values come from one base.
		return new int[] {x - baseX, y - baseY};
	}
}
