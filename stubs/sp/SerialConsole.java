/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.SerialTakeWritelock;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;

/**
 * The host's serial console behind port 7579. It greets each console with a prompt,
 * echoes to every console what the holder of the write lock types, and keeps the
 * write lock: one console at a time may type.
 */
public class SerialConsole {

	private static final String PROMPT = "host$ ";

	/** Write statuses: the lock was taken by another console, is granted, is held by another */
	private static final int LOST = 0;
	private static final int GRANTED = 1;
	private static final int HELD = 2;

	private final SpStandIn sp;
	private final StringBuilder line = new StringBuilder();
	private SpClient holder;

	public SerialConsole(SpStandIn sp) {
		this.sp = sp;
	}

	/** Greets a console that logged in, showing the line being typed */
	synchronized void greet(SpClient client) {
		client.send(data("Serial console of SP stand-in " + sp.address + "\r\n" + PROMPT + shown(line)));
	}

	/**
	 * A console asks for the write lock
	 * @param mode 0 release, 1 request, 2 force
	 */
	synchronized void lock(SpClient client, int mode) {
		if (mode == SerialTakeWritelock.RELEASE) {
			if (holder == client) {
				holder = null;
			}
			return;
		}
		if (mode == SerialTakeWritelock.REQUEST && holder != null && holder != client) {
			client.send(status(HELD, holder.user));
			return;
		}
		if (holder != null && holder != client) {
			holder.send(status(LOST, client.user));
		}
		holder = client;
		client.send(status(GRANTED, client.user));
	}

	/** A console left; it no longer holds the write lock */
	synchronized void leave(SpClient client) {
		if (holder == client) {
			holder = null;
		}
	}

	/**
	 * A character reaches the host from a console; only the write lock holder's count,
	 * keys without a character are ignored. Enter ends the line, Backspace and DEL take
	 * back a character, other control characters are shown as ^X.
	 */
	synchronized void key(SpClient client, char c) {
		if (client != holder || c == KeyEvent.CHAR_UNDEFINED) {
			return;
		}
		String echo;
		if (c == '\r' || c == '\n') {
			line.setLength(0);
			echo = "\r\n" + PROMPT;
		} else if (c == '\b' || c == 0x7f) {
			echo = "";
			if (line.length() > 0) {
				String last = shown(line.substring(line.length() - 1));
				line.setLength(line.length() - 1);
				echo = "\b \b".repeat(last.length());
			}
		} else {
			line.append(c);
			echo = shown(String.valueOf(c));
		}
		for (SpClient each : sp.clients(true)) {
			each.send(data(echo));
		}
	}

	/** @return the text as the console shows it, control characters as ^X */
	private static String shown(CharSequence text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			out.append(c < 0x20 ? "^" + (char) (c + '@') : String.valueOf(c));
		}
		return out.toString();
	}

	private static Packet data(String text) {
		return new Packet(Packet.SERIAL_DATA, text.getBytes(StandardCharsets.UTF_8));
	}

	private static Packet status(int status, String user) {
		return new Packet(Packet.SERIAL_WRITE_STATUS, out -> {
			out.writeByte(status);
			out.writeUTF(user);
		});
	}
}
