/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One console connected to the stand-in: checks its login, then sends it the host
 * screen as frames in its format and takes what it sends to the host.
 */
public class SpClient implements PacketHandler {

	private static final int FRAME_INTERVAL = 40;

	final SpStandIn sp;
	final boolean serial;
	final PacketMaster master;
	private final SpMedia media = new SpMedia(this);
	String user;
	int bpp;
	int bandwidth;
	volatile boolean ledStatus = false;
	private volatile boolean paused = false;
	private volatile boolean fullFrame = true;
	private volatile boolean closed = false;
	private int[] lastSent;
	private long lastVersion = -1;

	SpClient(SpStandIn sp, Socket socket, boolean serial) throws IOException {
		this.sp = sp;
		this.serial = serial;
		this.master = new PacketMaster(socket);
	}

	void start() {
		Thread thread = new Thread("SP stand-in client") {
			public void run() {
				try {
					login();
				} catch (IOException e) {
					close();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void login() throws IOException {
		Packet first = master.readPacket();
		if (first.getType() == Packet.BLADE_LIST_REQUEST) {
			master.sendPacket(new Packet(Packet.BLADE_LIST, out -> {
				out.writeInt(sp.blades.size());
				for (String blade : sp.blades) {
					out.writeUTF(blade);
				}
			}));
			close();
			return;
		}
		if (first.getType() != Packet.LOGIN) {
			close();
			return;
		}
		DataInputStream in = first.data();
		bpp = in.readUnsignedByte();
		user = in.readUTF();
		String password = in.readUTF();
		bandwidth = in.readInt();
		if (!user.equals(sp.user) || !password.equals(sp.password)) {
			master.sendPacket(new Packet(Packet.LOGIN_RESULT, out -> {
				out.writeBoolean(false);
				out.writeUTF("Login failed for user " + user);
			}));
			close();
			return;
		}
		if (!sp.admit(this, serial)) {
			master.sendPacket(new Packet(Packet.MAX_SESSIONS, new byte[0]));
			close();
			return;
		}
		final int count = sp.clients(false).size();
		final boolean firstClient = !serial && sp.clients(false).get(0) == this;
		master.sendPacket(new Packet(Packet.LOGIN_RESULT, out -> {
			out.writeBoolean(true);
			out.writeUTF("");
			out.writeByte(generation());
			out.writeBoolean(!sp.relativeMouse);
			out.writeInt(count);
			out.writeBoolean(firstClient);
		}));
		master.setHandler(this, Packet.PAUSE, Packet.RESUME, Packet.VIDEO_SCALING, Packet.COMPRESSION_MODE,
				Packet.HID_START, Packet.HID_STOP, Packet.KEY, Packet.MOUSE, Packet.SERIAL_WRITE_LOCK,
				Packet.MEDIA_ATTACH, Packet.MEDIA_DATA, Packet.MEDIA_DETACH);
		master.start();
		if (!serial) {
			sp.sendActiveClients();
			sendFrames();
		}
	}

	/** @return the protocol generation the console is told: 0 G3, 1 AST2000, 2 AST2100, 3 serial */
	int generation() {
		if (serial) {
			return 3;
		}
		switch (sp.video) {
			case "ast2000": return 1;
			case "ast2100": return 2;
			default: return 0;
		}
	}

	@Override
	public void handlePacket(Packet packet) {
		try {
			DataInputStream in = packet.data();
			switch (packet.getType()) {
				case Packet.PAUSE:
					paused = true;
					break;
				case Packet.RESUME:
					fullFrame = true;
					paused = false;
					break;
				case Packet.HID_START:
					ledStatus = in.readBoolean();
					if (ledStatus) {
						send(new Packet(Packet.LED_STATUS, new byte[] {(byte) sp.screen.getLocks()}));
					}
					break;
				case Packet.HID_STOP:
					ledStatus = false;
					break;
				case Packet.KEY:
					int keyCode = in.readInt();
					in.readByte();
					boolean press = in.readBoolean();
					char keyChar = in.readChar();
					if (sp.keyboard.key(keyCode, press)) {
						sp.sendLedStatus();
					}
					break;
				case Packet.MOUSE:
					boolean absolute = in.readBoolean();
					int x = in.readInt();
					int y = in.readInt();
					sp.keyboard.mouse(absolute, x, y, in.readUnsignedByte());
					break;
				case Packet.MEDIA_ATTACH:
				case Packet.MEDIA_DATA:
				case Packet.MEDIA_DETACH:
					media.handle(packet);
					break;
				default:
					break;
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("SP stand-in: bad packet " + packet.getType() + ": " + e);
		}
	}

	@Override
	public void connectionClosed(String reason) {
		close();
	}

	/** Sends the changes of the host screen until the console leaves */
	private void sendFrames() {
		while (!closed) {
			try {
				Thread.sleep(FRAME_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			if (paused) {
				continue;
			}
			long version = sp.screen.getVersion();
			if (version == lastVersion && !fullFrame) {
				continue;
			}
			lastVersion = version;
			byte[] frame = encodeFrame();
			if (frame != null && !send(new Packet(Packet.FRAME, frame))) {
				return;
			}
			if (frame != null && bandwidth > 0) {
				try {
					Thread.sleep(1000L * frame.length / bandwidth);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Encodes what changed on the host screen since the last frame
	 * @return the frame payload, or null when nothing changed
	 */
	private byte[] encodeFrame() {
		HostScreen screen = sp.screen;
		int[] pixels = screen.pixels();
		int[] box = FrameEncoder.changedBox(lastSent, pixels, screen.getWidth(), screen.getHeight(), fullFrame);
		fullFrame = false;
		lastSent = pixels;
		if (box == null) {
			return null;
		}
		return FrameEncoder.encodeG3(pixels, screen.getWidth(), box, bpp == 8);
	}

	/**
	 * Sends a packet to the console
	 * @return false when the console is gone
	 */
	boolean send(Packet packet) {
		try {
			master.sendPacket(packet);
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	void close() {
		if (!closed) {
			closed = true;
			master.close();
			media.detachAll();
			sp.leave(this);
		}
	}
}
