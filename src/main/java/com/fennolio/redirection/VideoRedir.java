/*
 * Connects to an SP, logs in and then handles the packets the SP sends for one session's video.
 * startRedirection runs only from the stopped state; connectAndLogin opens a PacketMaster, sends
 * LOGIN and reads the reply itself, picks a decoder by the generation the SP names, registers this
 * object as the handler of the video packet types and then calls start. handlePacket then decodes
 * frames and reports resolution, client, compression, status and serial-lock changes to every
 * registered VideoCallbacks. The volatile state is shared with the other redirections, which poll
 * isRedirStarting and isRedirActive and send over packetMaster.
 */
package com.fennolio.redirection;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Video redirection of one session: connects to the SP, logs in, walks the
 * redirection states and decodes the frames the SP sends, telling every
 * {@link VideoCallbacks} on each event.
 */
public class VideoRedir implements PacketHandler {

	/**
	 * The numeric order matters: isRedirStarting tests 1 to 4 and isConnected tests 3 and above,
	 * so PAUSED (6) counts as connected and active but not as starting.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_LOGGING_IN = 4;
	public static final int STATE_REDIRECTION_ACTIVE = 5;
	public static final int STATE_PAUSED = 6;

	/**
	 * connectAndLogin uses SERIAL_PORT when bpp is 0 and VIDEO_PORT otherwise.
	 */
	public static final int VIDEO_PORT = 7578;
	public static final int SERIAL_PORT = 7579;

	/** Protocol generations the SP names at login */
	public static final int GEN_G3 = 0;
	public static final int GEN_AST2000 = 1;
	public static final int GEN_AST2100 = 2;
	public static final int GEN_SERIAL = 3;

	/**
	 * firstClient is set from the login reply and from each ACTIVE_CLIENTS packet;
	 * guiResetCompMode is cleared whenever the SP confirms a compression mode.
	 */
	public boolean firstClient = false;
	public boolean guiResetCompMode = false;
	public ASTVideoClient vidclnt;
	public ASTVideoClient vidclnt_AST2100;
	public ScreenDecoder screenDecoder;
	public VideoEngineConfigs videngcfgs;
	public PacketMaster packetMaster;

	private final List<VideoCallbacks> callbacks = new ArrayList<VideoCallbacks>();
	/**
	 * Volatile because other threads read it, for example StorageRedir sleeping in a loop until
	 * isRedirStarting turns false.
	 */
	private volatile int state = STATE_STOPPED;
	private volatile boolean redirFailed = false;
	/**
	 * Set by stopRedirection so that the close it causes is not reported as an error by
	 * connectionClosed.
	 */
	private volatile boolean ending = false;
	private int generation = GEN_G3;
	private int bpp = 16;
	private int bandwidth = 0;
	private int activeClients = 0;
	private boolean absoluteMouse = true;
	private byte compressionMode = ASTDecoder.YUV420;

	public void addVideoCallbacks(VideoCallbacks cb) {
		callbacks.add(cb);
	}

	/**
	 * Starts the redirection: connects and logs in, then receives frames on the
	 * connection's reader thread
	 * @param host the SP
	 * @param user the login user
	 * @param password the login password
	 */
	public synchronized void startRedirection(String host, String user, String password) {
		// A call while a session is starting, active or paused is ignored; it does not restart the
		// connection.
		if (state != STATE_STOPPED) {
			return;
		}
		redirFailed = false;
		ending = false;
		setState(STATE_STARTING);
		connectAndLogin(host, user, password);
	}

	private void connectAndLogin(String host, String user, String password) {
		PacketMaster master;
		setState(STATE_CONNECTING);
		try {
			master = new PacketMaster(host, bpp == 0 ? SERIAL_PORT : VIDEO_PORT);
		} catch (IOException e) {
			fail("Cannot connect to " + host + ": " + e.getMessage());
			return;
		}
		packetMaster = master;
		setState(STATE_CONNECTED);
		// CONNECTED and LOGGING_IN follow each other at once, and each change is told to the
		// callbacks.
		setState(STATE_LOGGING_IN);
		try {
			master.sendPacket(new Packet(Packet.LOGIN, out -> {
				out.writeByte(bpp);
				out.writeUTF(user == null ? "" : user);
				out.writeUTF(password == null ? "" : password);
				out.writeInt(bandwidth);
			}));
			// The reply is read here, before the handler is registered and before start is called,
			// so it never reaches handlePacket.
			Packet reply = master.readPacket();
			// A full SP stops the session without videoErrorCallback or a status-change callback;
			// only maxSessionStatusCallback is told.
			if (reply.getType() == Packet.MAX_SESSIONS) {
				master.close();
				redirFailed = true;
				setStateQuiet(STATE_STOPPED);
				for (VideoCallbacks cb : callbacks) {
					cb.maxSessionStatusCallback();
				}
				return;
			}
			DataInputStream in = reply.data();
			boolean ok = in.readBoolean();
			String message = in.readUTF();
			// Any reply type other than LOGIN_RESULT is treated as a refusal, as is a false ok
			// flag.
			if (reply.getType() != Packet.LOGIN_RESULT || !ok) {
				master.close();
				fail("Unable to login to " + host + ": " + message);
				return;
			}
			// The rest of an accepted reply is read in this order: generation byte, absolute-mouse
			// flag, active client count, first-client flag.
			generation = in.readUnsignedByte();
			absoluteMouse = in.readBoolean();
			activeClients = in.readInt();
			firstClient = in.readBoolean();
		} catch (IOException e) {
			master.close();
			fail("Unable to login to " + host + ": " + e.getMessage());
			return;
		}
		screenDecoder = null; // an earlier session's decoder would take the AST frames
		// The AST generations leave screenDecoder null, which handlePacket and the RESOLUTION case
		// use to route to astClient; G3 or any unknown generation gets an 8-bit decoder when bpp
		// is 8 and a 16-bit one otherwise.
		switch (generation) {
			case GEN_AST2000:
				vidclnt = new ASTVideoClient(false, user, password);
				break;
			case GEN_AST2100:
				vidclnt_AST2100 = new ASTVideoClient(true, user, password);
				break;
			case GEN_SERIAL:
				screenDecoder = new DecodeSerial();
				break;
			default:
				screenDecoder = bpp == 8 ? new DecodeD4Ln8() : new DecodeD4Ln16();
				break;
		}
		master.setHandler(this, Packet.FRAME, Packet.SERIAL_DATA, Packet.RESOLUTION, Packet.ACTIVE_CLIENTS,
				Packet.COMPRESSION_MODE, Packet.STATUS, Packet.SERIAL_WRITE_STATUS);
		for (VideoCallbacks cb : callbacks) {
			// Serial sessions are reported as G3 too, so the flag is true for both.
			cb.videoProtocolCallback(generation == GEN_G3 || generation == GEN_SERIAL);
		}
		// The state becomes active before start is called, so frames handled after start pass the
		// isRedirActive check.
		setState(STATE_REDIRECTION_ACTIVE);
		for (VideoCallbacks cb : callbacks) {
			cb.activeClientsCallback();
		}
		master.start();
	}

	/**
	 * Clearing packetMaster makes send return false and makes StorageRedir and RedirSession refuse
	 * to start.
	 */
	private void fail(String message) {
		redirFailed = true;
		packetMaster = null;
		setState(STATE_STOPPED);
		for (VideoCallbacks cb : callbacks) {
			cb.videoErrorCallback(message);
		}
	}

	private void setState(int newState) {
		setStateQuiet(newState);
		for (VideoCallbacks cb : callbacks) {
			cb.videoStatusChangeCallback();
		}
	}

	/**
	 * Changes the state without telling the callbacks.
	 */
	private void setStateQuiet(int newState) {
		state = newState;
	}

	@Override
	public void handlePacket(Packet packet) {
		try {
			DataInputStream in = packet.data();
			switch (packet.getType()) {
				case Packet.FRAME:
				case Packet.SERIAL_DATA:
					// decoded also while paused: RC4 frames must not miss their part of the key stream
					if (!isRedirActive()) {
						return;
					}
					if (screenDecoder != null) {
						screenDecoder.decode(packet.getPayload());
					} else {
						astClient().decode(packet.getPayload());
					}
					if (state == STATE_REDIRECTION_ACTIVE) {
						for (VideoCallbacks cb : callbacks) {
							cb.videoUpdateCallback();
						}
					}
					break;
				case Packet.RESOLUTION:
					int destwidth = in.readInt();
					int destheight = in.readInt();
					int srcwidth = in.readInt();
					int srcheight = in.readInt();
					boolean srcChange = in.readBoolean();
					// Only AST clients are told the scaled size; the G3 and serial decoders work
					// on their own fixed or framed sizes.
					if (screenDecoder == null) {
						astClient().setResolution(destwidth, destheight);
					}
					for (VideoCallbacks cb : callbacks) {
						cb.videoResolutionChangeCallback(destwidth, destheight, srcwidth, srcheight, srcChange);
					}
					break;
				case Packet.ACTIVE_CLIENTS:
					activeClients = in.readInt();
					firstClient = in.readBoolean();
					for (VideoCallbacks cb : callbacks) {
						cb.activeClientsCallback();
					}
					break;
				case Packet.COMPRESSION_MODE:
					compressionMode = in.readByte();
					boolean rc4Enable = in.readBoolean();
					boolean rc4Reset = in.readBoolean();
					// The compression settings reach only the AST2100 client; for other
					// generations only compressionMode is stored.
					if (vidclnt_AST2100 != null) {
						vidclnt_AST2100.setCompression(compressionMode, rc4Enable, rc4Reset);
					}
					guiResetCompMode = false;
					for (VideoCallbacks cb : callbacks) {
						cb.compressionModeCallback();
					}
					break;
				case Packet.STATUS:
					String status = in.readUTF();
					for (VideoCallbacks cb : callbacks) {
						cb.videoStatusCallback(status);
					}
					break;
				case Packet.SERIAL_WRITE_STATUS:
					int writeStatus = in.readUnsignedByte();
					String user = in.readUTF();
					for (VideoCallbacks cb : callbacks) {
						cb.serialdWriteStatusCallback(writeStatus, user);
					}
					break;
				default:
					break;
			}
		} catch (DecodingException e) {
			for (VideoCallbacks cb : callbacks) {
				cb.videoErrorCallback(e.toString());
			}
		} catch (IOException e) {
			DebugOut.logWarn("video", "Malformed packet " + packet.getType() + ": " + e.getMessage());
		}
	}

	/**
	 * Every generation except AST2100 gets vidclnt, which is null unless the login named AST2000.
	 */
	private ASTVideoClient astClient() {
		return generation == GEN_AST2100 ? vidclnt_AST2100 : vidclnt;
	}

	@Override
	public void connectionClosed(String reason) {
		// No error is reported for a null reason, for a close that stopRedirection caused, or when
		// the session is already stopped.
		if (reason != null && !ending && state != STATE_STOPPED) {
			redirFailed = true;
			setState(STATE_STOPPED);
			for (VideoCallbacks cb : callbacks) {
				cb.videoErrorCallback(reason);
			}
		}
	}

	/**
	 * Stops the redirection and closes the connection
	 */
	public synchronized void stopRedirection() {
		// Set before closing so the resulting connectionClosed stays quiet.
		ending = true;
		if (packetMaster != null) {
			packetMaster.close();
			packetMaster = null;
		}
		if (state != STATE_STOPPED) {
			setState(STATE_STOPPED);
		}
	}

	/**
	 * Asks the SP to stop sending frames
	 */
	public void pauseRedirection() {
		// The state turns paused only when the PAUSE packet was sent.
		if (state == STATE_REDIRECTION_ACTIVE && send(new Packet(Packet.PAUSE, new byte[0]))) {
			setState(STATE_PAUSED);
		}
	}

	/**
	 * Asks the SP to send frames again, starting with the whole screen
	 */
	public void resumeRedirection() {
		if (state == STATE_PAUSED) {
			// The state turns active before RESUME is sent, whether or not the send succeeds.
			setState(STATE_REDIRECTION_ACTIVE);
			send(new Packet(Packet.RESUME, new byte[0]));
		}
	}

	private boolean send(Packet packet) {
		// The field is read once, so the null check and the send use the same master even if
		// stopRedirection clears the field meanwhile.
		PacketMaster master = packetMaster;
		if (master == null) {
			return false;
		}
		try {
			master.sendPacket(packet);
			return true;
		} catch (IOException e) {
			DebugOut.logWarn("video", "Cannot send packet " + packet.getType() + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Asks the SP for a compression mode (AST2100)
	 * @param mode 0 YUV420, 1 YUV444, 2 VQ2, 3 VQ4
	 * @param rc4Enable 1 to encrypt the frame data with RC4
	 * @param rc4Reset 1 to restart the RC4 key schedule with each frame
	 */
	public void sendCompressionMode(byte mode, byte rc4Enable, byte rc4Reset) {
		// The payload is the three bytes in this order, with no device or length header.
		send(new Packet(Packet.COMPRESSION_MODE, new byte[] {mode, rc4Enable, rc4Reset}));
	}

	/**
	 * Asks the SP to scale the frames to the given size (AST, first client only)
	 * @param srcwidth the width of the host's screen
	 * @param destW the width wanted
	 * @param destH the height wanted
	 */
	public void sendVideoScaling(int srcwidth, short destW, short destH) {
		// The payload is 8 bytes: the source width as an int, then the wanted width and height as
		// shorts.
		send(new Packet(Packet.VIDEO_SCALING, out -> {
			out.writeInt(srcwidth);
			out.writeShort(destW);
			out.writeShort(destH);
		}));
	}

	public int getRedirectionState() {
		return state;
	}

	public boolean isRedirActive() {
		return state == STATE_REDIRECTION_ACTIVE || state == STATE_PAUSED;
	}

	public boolean isRedirStarting() {
		return state >= STATE_STARTING && state <= STATE_LOGGING_IN;
	}

	public boolean isConnected() {
		return state >= STATE_CONNECTED;
	}

	public boolean isConnecting() {
		return state == STATE_STARTING || state == STATE_CONNECTING;
	}

	public boolean getRedirFailed() {
		return redirFailed;
	}

	public boolean isAST2K() {
		return generation == GEN_AST2000;
	}

	public boolean isAST2100() {
		return generation == GEN_AST2100;
	}

	public boolean isSerial() {
		return generation == GEN_SERIAL;
	}

	public boolean isFirstClient() {
		return firstClient;
	}

	public boolean isAbsoluteMouse() {
		return absoluteMouse;
	}

	public int getActiveClients() {
		return activeClients;
	}

	public int getBpp() {
		return bpp;
	}

	void setBpp(int bpp) {
		this.bpp = bpp;
	}

	public int getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}

	public byte getCompressionMode() {
		return compressionMode;
	}
}
