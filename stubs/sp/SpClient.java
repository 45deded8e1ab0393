/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import com.fennolio.redirection.ASTDecoder;
import com.fennolio.redirection.VideoRedir;
import com.fennolio.redirection.protocol.FrameCipher;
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
	/** Largest frame size the video engine scales to */
	private static final int MAX_WIDTH = 1600;
	private static final int MAX_HEIGHT = 1200;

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
	private int destWidth;
	private int destHeight;
	private byte mode = ASTDecoder.YUV420;
	private boolean rc4Enable = true;
	private boolean rc4Reset = false;
	private FrameCipher cipher;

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
		destWidth = sp.screen.getWidth();
		destHeight = sp.screen.getHeight();
		cipher = new FrameCipher(user, password);
		if (!sp.admit(this, serial)) {
			master.sendPacket(new Packet(Packet.MAX_SESSIONS, new byte[0]));
			close();
			return;
		}
		final int count = sp.clients(serial).size();
		final boolean firstClient = isFirst();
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
		if (serial) {
			sp.console.greet(this);
		}
		master.start();
		if (!serial) {
			sp.sendActiveClients();
			if (generation() != VideoRedir.GEN_G3) {
				sendResolution(true);
			}
			setCompressionMode(mode, rc4Enable, rc4Reset);
			sendFrames();
		}
	}

	/** @return true when this is the first video client, the one that may scale */
	private boolean isFirst() {
		return !serial && sp.clients(false).get(0) == this;
	}

	/** @return the protocol generation the console is told: 0 G3, 1 AST2000, 2 AST2100, 3 serial */
	int generation() {
		if (serial) {
			return VideoRedir.GEN_SERIAL;
		}
		switch (sp.video) {
			case "ast2000": return VideoRedir.GEN_AST2000;
			case "ast2100": return VideoRedir.GEN_AST2100;
			default: return VideoRedir.GEN_G3;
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
				case Packet.VIDEO_SCALING:
					in.readInt(); // the source width the console knows of
					scale(in.readShort(), in.readShort());
					break;
				case Packet.COMPRESSION_MODE:
					setCompressionMode(in.readByte(), in.readBoolean(), in.readBoolean());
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
					int location = in.readByte();
					boolean press = in.readBoolean();
					char keyChar = in.readChar();
					if (serial) {
						if (press) {
							sp.console.key(this, keyChar);
						}
					} else if (sp.keyboard.key(keyCode, location, press)) {
						sp.sendLedStatus();
					}
					break;
				case Packet.SERIAL_WRITE_LOCK:
					sp.console.lock(this, in.readUnsignedByte());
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

	/**
	 * Scales the frames of an AST client to the size asked, within the engine's limits,
	 * and reports the new size; only the first client may scale
	 */
	private synchronized void scale(int width, int height) {
		if (generation() == VideoRedir.GEN_G3 || !isFirst()) {
			return;
		}
		destWidth = Math.max(16, Math.min(MAX_WIDTH, width));
		destHeight = Math.max(16, Math.min(MAX_HEIGHT, height));
		sendResolution(false);
		fullFrame = true;
	}

	/** Tells the console the frame size and the host screen size */
	private void sendResolution(final boolean srcChange) {
		send(new Packet(Packet.RESOLUTION, out -> {
			out.writeInt(destWidth);
			out.writeInt(destHeight);
			out.writeInt(sp.screen.getWidth());
			out.writeInt(sp.screen.getHeight());
			out.writeBoolean(srcChange);
		}));
	}

	/**
	 * Takes the compression mode and RC4 settings an AST2100 client asked for, confirms
	 * them and sends the whole screen in them; the RC4 key stream starts anew
	 */
	private synchronized void setCompressionMode(byte newMode, boolean newRc4Enable, boolean newRc4Reset) {
		if (generation() != VideoRedir.GEN_AST2100 || newMode < ASTDecoder.YUV420 || newMode > ASTDecoder.VQ4) {
			return;
		}
		mode = newMode;
		rc4Enable = newRc4Enable;
		rc4Reset = newRc4Reset;
		cipher.restart();
		sendCompressionMode();
		fullFrame = true;
	}

	private void sendCompressionMode() {
		send(new Packet(Packet.COMPRESSION_MODE, new byte[] {mode, (byte) (rc4Enable ? 1 : 0), (byte) (rc4Reset ? 1 : 0)}));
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
			byte[] frame;
			synchronized (this) {
				frame = encodeFrame();
				if (frame != null && !send(new Packet(Packet.FRAME, frame))) {
					return;
				}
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
	 * Encodes what changed on the host screen since the last frame, for an AST client
	 * scaled to its frame size; AST2000 frames are RGB565 like 16-bit G3 frames
	 * @return the frame payload, or null when nothing changed
	 */
	private byte[] encodeFrame() {
		HostScreen screen = sp.screen;
		int width = screen.getWidth();
		int height = screen.getHeight();
		int[] pixels = screen.pixels();
		if (generation() != VideoRedir.GEN_G3) {
			pixels = FrameEncoder.scale(pixels, width, height, destWidth, destHeight);
			width = destWidth;
			height = destHeight;
		}
		int[] box = FrameEncoder.changedBox(lastSent, pixels, width, height, fullFrame);
		fullFrame = false;
		lastSent = pixels;
		if (box == null) {
			return null;
		}
		if (generation() != VideoRedir.GEN_AST2100) {
			return FrameEncoder.encodeG3(pixels, width, box, generation() == VideoRedir.GEN_G3 && bpp == 8);
		}
		byte[] frame = FrameEncoder.encodeAst2100(pixels, width, FrameEncoder.align(box, width, height), mode);
		return rc4Enable ? cipher.apply(frame, rc4Reset) : frame;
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
