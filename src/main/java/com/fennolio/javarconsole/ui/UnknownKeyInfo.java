/*
 * Holds a key code paired with a key location; the no-argument constructor leaves both at zero.
 */
package com.fennolio.javarconsole.ui;

class UnknownKeyInfo {
	private int keycode,location;
	
	public UnknownKeyInfo(int keycode, int location) {
		this.keycode = keycode;
		this.location = location;	
	}
	
	public UnknownKeyInfo() {}
	
	public int getKeycode() {
		return keycode;
	}
	
	public void setKeycode(int code) {
		keycode = code;
	}
	
	public int getLocation() {
		return location;
	}
	
	public void setLocation(int loc) {
		location = loc;
	}
}
