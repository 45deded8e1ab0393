package com.fennolio.redirection;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JScrollPane;

/**
 * One session to one host: its login data and the video, keyboard/mouse,
 * CD-ROM and floppy redirections, which all share the session's connection.
 */
public class RedirSession {

	/**
	 * Made with the session; the other redirections are made on their first start and then reused.
	 */
	public VideoRedir videoSession = new VideoRedir();
	public KeymouseRedir hidSession;
	public CDROMRedir cdromSession;
	public FloppyRedir floppySession;

	private final String host;
	private String username;
	private String password;
	private boolean loginOneTime;
	private boolean loginUsed = false;
	private boolean loginGood = false;
	private boolean restartedSession = false;
	private boolean g3 = true;
	private boolean aspectRatio = false;
	private boolean ast2000AllowScalingFlag = true;
	/**
	 * The source size is 1024x768, the G3 screen, until it is set.
	 */
	private int srcwidth = 1024;
	private int srcheight = 768;
	private JScrollPane ast2000DisplayScrollPanel;
	/** Hands each read request of the SP to the CD-ROM or floppy redirection it names */
	private final PacketHandler mediaReads = packet -> {
		int device = StorageRedir.deviceOf(packet);
		StorageRedir redir = device == StorageRedir.CDROM ? cdromSession : device == StorageRedir.FLOPPY ? floppySession : null;
		if (redir != null) {
			redir.serve(packet);
		}
	};

	/**
	 * A session whose login the user is asked for
	 * @param host the SP
	 */
	public RedirSession(String host) {
		this.host = host;
		// No login is known yet, so the one the user types may be used again.
		this.loginOneTime = false;
	}

	/**
	 * A session with a known login
	 * @param host the SP
	 * @param user the login user
	 * @param password the login password
	 * @param oneTimeLogin true when the login is to be used once only
	 */
	public RedirSession(String host, String user, String password, boolean oneTimeLogin) {
		this.host = host;
		this.username = user;
		this.password = password;
		this.loginOneTime = oneTimeLogin;
	}

	/**
	 * Asks the SP at the host for the blades of its chassis
	 * @param host the SP
	 * @return the blades, or null when the SP is no chassis or cannot be asked
	 */
	public static ArrayList<BladeInfo> getBladelist(String host) {
		// A short connection of its own on the video port, closed in finally whatever happens.
		PacketMaster master = null;
		try {
			master = new PacketMaster(host, VideoRedir.VIDEO_PORT);
			master.sendPacket(new Packet(Packet.BLADE_LIST_REQUEST, new byte[0]));
			Packet reply = master.readPacket();
			// Any other reply means the SP is no chassis.
			if (reply.getType() != Packet.BLADE_LIST) {
				return null;
			}
			DataInputStream in = reply.data();
			int count = in.readInt();
			// Zero blades counts as no chassis, so callers test only for null.
			if (count == 0) {
				return null;
			}
			ArrayList<BladeInfo> blades = new ArrayList<BladeInfo>(count);
			for (int i = 0; i < count; i++) {
				// Blades come without a login: NO_CREDENTIALS as user and password has the user
				// asked for it.
				blades.add(new BladeInfo(16, in.readUTF(), BladeInfo.NO_CREDENTIALS, BladeInfo.NO_CREDENTIALS));
			}
			return blades;
		} catch (IOException e) {
			DebugOut.logInfo("general", "No blade list from " + host + ": " + e.getMessage());
			return null;
		} finally {
			if (master != null) {
				master.close();
			}
		}
	}

	public String getHost() {
		return host;
	}

	public boolean isRedirActive() {
		return videoSession.isRedirActive();
	}

	public boolean isRedirStarting() {
		return videoSession.isRedirStarting();
	}

	/**
	 * Starts video redirection with the session's login data
	 */
	public void startRedirection() {
		videoSession.startRedirection(host, username, password);
	}

	/**
	 * Stops keyboard, mouse and video redirection and closes the connection. The CD-ROM
	 * and floppy redirections are stopped on their own (the console stops them before
	 * the session); the SP forgets their media when the connection ends.
	 */
	public void stopRedirection() {
		// Keyboard and mouse go first, while the connection they use is still open.
		stopHIDRedir();
		videoSession.stopRedirection();
	}

	/**
	 * Sets the video parameters for the next start
	 * @param bpp 16 or 8 bits per pixel, 0 for the serial console
	 * @param aspectRatio true to keep the host's aspect ratio when scaling
	 */
	public void setVideoParams(int bpp, boolean aspectRatio) {
		videoSession.setBpp(bpp);
		this.aspectRatio = aspectRatio;
	}

	public boolean getRestartedSession() {
		return restartedSession;
	}

	public void setRestartedSession(boolean restarted) {
		this.restartedSession = restarted;
	}

	/**
	 * Sets the login the user typed; it is kept for later starts
	 */
	public void setLoginData(String user, String password) {
		this.username = user;
		this.password = password;
		// A typed login is kept for restarts, so it is no longer one-time.
		this.loginOneTime = false;
	}

	public boolean isLoginOneTime() {
		return loginOneTime;
	}

	public boolean isLoginUsed() {
		return loginUsed;
	}

	public void setLoginUsed(boolean used) {
		this.loginUsed = used;
	}

	public boolean isLoginGood() {
		return loginGood;
	}

	public void setLoginGood(boolean good) {
		this.loginGood = good;
	}

	public boolean isG3() {
		return g3;
	}

	public void setG3(boolean g3) {
		this.g3 = g3;
	}

	public boolean isAspectRatio() {
		return aspectRatio;
	}

	public boolean isAst2000AllowScalingFlag() {
		return ast2000AllowScalingFlag;
	}

	public void setAst2000AllowScalingFlag(boolean allow) {
		this.ast2000AllowScalingFlag = allow;
	}

	/**
	 * @return the scroll pane that shows an AST session at source size
	 */
	public synchronized JScrollPane getAst2000DisplayScrollPanel() {
		// Made on first use; synchronized so every caller gets the same pane.
		if (ast2000DisplayScrollPanel == null) {
			ast2000DisplayScrollPanel = new JScrollPane();
		}
		return ast2000DisplayScrollPanel;
	}

	public int getSrcwidth() {
		return srcwidth;
	}

	public void setSrcwidth(int srcwidth) {
		this.srcwidth = srcwidth;
	}

	public int getSrcheight() {
		return srcheight;
	}

	public void setSrcheight(int srcheight) {
		this.srcheight = srcheight;
	}

	/**
	 * Starts keyboard and mouse redirection over the session's connection
	 * @param ledStatus true to have the SP report the host's lock-key state
	 * @throws RedirectionException when the video redirection is not active
	 */
	public void startHIDRedir(boolean ledStatus) throws RedirectionException {
		// Keyboard and mouse use the video connection, so that connection must be up first.
		if (!videoSession.isRedirActive() || videoSession.packetMaster == null) {
			throw new RedirectionException("Video redirection to " + host + " is not active");
		}
		// Reused on later starts, keeping its callbacks, auto-keybreak mode and mouse processor.
		if (hidSession == null) {
			hidSession = new KeymouseRedir();
		}
		hidSession.startRedirection(videoSession, ledStatus);
	}

	public void stopHIDRedir() {
		if (hidSession != null) {
			hidSession.stopRedirection();
		}
	}

	/**
	 * @return the CD-ROM drives of this client, or null when there are none
	 */
	public String[] getCDROMList() {
		return CDROMRedir.getDriveList();
	}

	/**
	 * Starts redirecting a CD-ROM drive or image to the host
	 * @param path the drive or image path
	 * @param physicalDevice true for a drive
	 * @return false when the path is no valid drive or image
	 * @throws RedirectionException when the video redirection is not active
	 */
	public boolean startCDROMRedir(String path, boolean physicalDevice) throws RedirectionException {
		// Drive or image is fixed when the redirection is first made; later calls with another
		// physicalDevice keep the first choice.
		if (cdromSession == null) {
			cdromSession = new CDROMRedir(physicalDevice);
		}
		return cdromSession.startRedirection(videoSession, path, mediaReads);
	}

	public void stopCDROMRedir() {
		if (cdromSession != null) {
			cdromSession.stopRedirection();
		}
	}

	/**
	 * @return the floppy drives of this client, or null when there are none
	 */
	public String[] getFloppyList() {
		return FloppyRedir.getDriveList();
	}

	/**
	 * Starts redirecting a floppy drive or image to the host
	 * @param path the drive or image path
	 * @param physicalDevice true for a drive
	 * @return false when the path is no valid drive or image
	 * @throws RedirectionException when the video redirection is not active
	 */
	public boolean startFloppyRedir(String path, boolean physicalDevice) throws RedirectionException {
		// As for the CD-ROM, the first physicalDevice given stays.
		if (floppySession == null) {
			floppySession = new FloppyRedir(physicalDevice);
		}
		return floppySession.startRedirection(videoSession, path, mediaReads);
	}

	public void stopFloppyRedir() {
		if (floppySession != null) {
			floppySession.stopRedirection();
		}
	}
}
