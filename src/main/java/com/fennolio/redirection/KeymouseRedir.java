package com.fennolio.redirection;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;
import com.fennolio.redirection.protocol.SerialTakeWritelock;

import java.awt.event.KeyEvent;
import java.io.IOException;

/**
 * Keyboard and mouse redirection of a session, over the session's connection.
 * On a serial console, starting it asks the SP for the console's write lock.
 */
public class KeymouseRedir implements PacketHandler {

	/**
	 * Holds the base point relative moves are measured from; it is used only when the host's mouse
	 * is not absolute.
	 */
	public MouseProcessor mouseProcessor = new MouseProcessor();
	private KeyboardCallbacks keyboardCallbacks;
	private VideoRedir video;
	/**
	 * Volatile so every thread sees a change; keys and moves go out only while redirActive and the
	 * matching flag are both set.
	 */
	private volatile boolean redirActive = false;
	private volatile boolean keyRedir = false;
	private volatile boolean mouseRedir = false;
	private boolean autoKeybreakMode = false;
	/**
	 * The button state last sent; the move-only sendMouseEvent repeats it, so a drag keeps its
	 * buttons held.
	 */
	private int buttons = 0;

	/**
	 * Starts the redirection over the video session's connection
	 * @param video the session's video redirection
	 * @param ledStatus true to have the SP report the host's lock-key state
	 * @throws RedirectionException when the connection fails
	 */
	void startRedirection(VideoRedir video, boolean ledStatus) throws RedirectionException {
		// A second start on the same video session does nothing; a different session is taken
		// over.
		if (redirActive && this.video == video) {
			return;
		}
		this.video = video;
		PacketMaster master = video.packetMaster;
		// The handler is set before the start packet goes out, so the SP's replies to it find a
		// handler.
		master.setHandler(this, Packet.LED_STATUS, Packet.KEYBOARD_ERROR);
		try {
			if (video.isSerial()) {
				master.sendPacket(new SerialTakeWritelock(SerialTakeWritelock.REQUEST));
			} else {
				master.sendPacket(new Packet(Packet.HID_START, new byte[] {(byte) (ledStatus ? 1 : 0)}));
			}
		} catch (IOException e) {
			throw new RedirectionException("Cannot start keyboard and mouse redirection: " + e.getMessage());
		}
		// Set only once the start packet is sent; when sending fails the redirection stays
		// inactive.
		redirActive = true;
	}

	/**
	 * Stops keyboard and mouse redirection; on a serial console the write lock is released
	 */
	public void stopRedirection() {
		if (!redirActive) {
			return;
		}
		// Cleared before the stop packet, so keys and moves stop even when the SP cannot be told.
		redirActive = false;
		// A later start leaves keys and mouse off until setKeyRedir and setMouseRedir are called
		// again.
		keyRedir = false;
		mouseRedir = false;
		PacketMaster master = video.packetMaster;
		if (master != null) {
			try {
				master.sendPacket(video.isSerial() ? new SerialTakeWritelock(SerialTakeWritelock.RELEASE)
						: new Packet(Packet.HID_STOP, new byte[0]));
			} catch (IOException e) {
				DebugOut.logWarn("hid", "Cannot tell the SP that redirection stopped: " + e.getMessage());
			}
		}
	}

	@Override
	public void handlePacket(Packet packet) {
		// Read once, so the same callbacks handle the whole packet; with none set the packet is
		// dropped.
		KeyboardCallbacks cb = keyboardCallbacks;
		if (cb == null) {
			return;
		}
		try {
			// Only LED_STATUS and KEYBOARD_ERROR are registered, so any other packet is an error
			// message.
			if (packet.getType() == Packet.LED_STATUS) {
				cb.gotStatusPacket(packet.data().readUnsignedByte());
			} else {
				cb.keyboardErrorCallback(packet.data().readUTF());
			}
		} catch (IOException e) {
			DebugOut.logWarn("hid", "Malformed keyboard packet: " + e.getMessage());
		}
	}

	public boolean isRedirActive() {
		return redirActive;
	}

	public boolean isKeyRedirActive() {
		return redirActive && keyRedir;
	}

	public boolean isMouseRedirActive() {
		return redirActive && mouseRedir;
	}

	/**
	 * @return true when the host's mouse takes absolute positions, false when it takes movements
	 */
	public boolean isAbsoluteMode() {
		// With no video session yet, absolute mode is assumed.
		return video == null || video.isAbsoluteMouse();
	}

	public void setKeyRedir(boolean on) {
		keyRedir = on;
	}

	public void setMouseRedir(boolean on) {
		mouseRedir = on;
	}

	public void sendKeyEvent(int keyCode, int keyLocation, boolean press) throws IOException, RedirectionException {
		sendKeyEvent(keyCode, keyLocation, press, KeyEvent.CHAR_UNDEFINED);
	}

	/**
	 * Sends a key to the host. In auto-keybreak mode each press is followed by its
	 * release and the releases of the local keyboard are not sent.
	 * @param keyCode the AWT key code
	 * @param keyLocation the AWT key location
	 * @param press true for a press, false for a release
	 * @param keyChar the character typed, for a serial console
	 * @throws IOException when the connection fails
	 * @throws RedirectionException when the redirection is not active
	 */
	public void sendKeyEvent(int keyCode, int keyLocation, boolean press, char keyChar) throws IOException, RedirectionException {
		if (!isKeyRedirActive()) {
			return;
		}
		if (autoKeybreakMode && !press) {
			return;
		}
		sendKey(keyCode, keyLocation, press, keyChar);
		// The release follows the press at once, so the host never sees the key held down.
		if (autoKeybreakMode) {
			sendKey(keyCode, keyLocation, false, keyChar);
		}
	}

	private void sendKey(int keyCode, int keyLocation, boolean press, char keyChar) throws IOException, RedirectionException {
		// Payload: int key code, one byte of location (only its low byte is kept), boolean press,
		// two-byte char.
		master().sendPacket(new Packet(Packet.KEY, out -> {
			out.writeInt(keyCode);
			out.writeByte(keyLocation);
			out.writeBoolean(press);
			out.writeChar(keyChar);
		}));
	}

	/**
	 * Moves the host's mouse, keeping the buttons as they are
	 */
	public void sendMouseEvent(int x, int y, boolean isG3) throws IOException, RedirectionException {
		sendMouseEvent(x, y, buttons, isG3);
	}

	/**
	 * Sends a mouse position and button state to the host: in absolute mode the
	 * position itself, in relative mode its distance from the base point
	 * @param x the position on the panel
	 * @param y the position on the panel
	 * @param buttons 1 left, 2 right, 4 middle
	 * @param isG3 true for a G3 SP
	 */
	public void sendMouseEvent(int x, int y, int buttons, boolean isG3) throws IOException, RedirectionException {
		if (!isMouseRedirActive()) {
			return;
		}
		// Kept only once the event is really sent, so the move-only form repeats the buttons the
		// host last got.
		this.buttons = buttons;
		final boolean absolute = isAbsoluteMode();
		// Relative example: base point (512, 384) and position (520, 380) send (8, -4).
		final int[] pos = absolute ? new int[] {x, y} : mouseProcessor.delta(x, y);
		master().sendPacket(new Packet(Packet.MOUSE, out -> {
			// Payload: boolean absolute, int x, int y, one byte of buttons.
			out.writeBoolean(absolute);
			out.writeInt(pos[0]);
			out.writeInt(pos[1]);
			out.writeByte(buttons);
		}));
	}

	/**
	 * Throws rather than returning null, so a send before any start fails with a
	 * RedirectionException.
	 */
	private PacketMaster master() throws RedirectionException {
		PacketMaster master = video == null ? null : video.packetMaster;
		if (master == null) {
			throw new RedirectionException("Redirection is not active");
		}
		return master;
	}

	public boolean getAutoKeybreakMode() {
		return autoKeybreakMode;
	}

	public void setAutoKeybreakMode(boolean on) {
		autoKeybreakMode = on;
	}

	public KeyboardCallbacks getKeyboardCallbacks() {
		return keyboardCallbacks;
	}

	public void addKeyboardCallbacks(KeyboardCallbacks cb) {
		// Replaces any earlier callbacks; only one set is kept.
		keyboardCallbacks = cb;
	}
}
