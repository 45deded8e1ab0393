package com.fennolio.redirection;

import com.fennolio.redirection.protocol.Packet;
import com.fennolio.redirection.protocol.PacketHandler;
import com.fennolio.redirection.protocol.PacketMaster;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves a drive or image file to the SP, which reads it block by block as the
 * host's CD-ROM or floppy. The medium is announced with its size (MEDIA_ATTACH),
 * each read request of the SP (MEDIA_READ) is answered with the bytes of the blocks
 * asked for (MEDIA_DATA), and stopping tells the SP the medium is gone (MEDIA_DETACH).
 * With NFS set, only the path goes to the SP, which reads it itself.
 */
public abstract class StorageRedir {

	/** Device codes of the storage packets */
	static final int CDROM = 0;
	static final int FLOPPY = 1;

	private final boolean physicalDevice;
	private final int device;
	private final int blockSize;
	private final String name;
	private boolean nfs = false;
	/**
	 * Volatile so isRedirActive sees changes from other threads; serve and stopRedirection change
	 * it only under the lock.
	 */
	private volatile boolean redirActive = false;
	private final List<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();
	private PacketMaster master;
	private RandomAccessFile file;
	private String path;

	/**
	 * @param physicalDevice true for a drive, false for an image file
	 * @param device the device code of the storage packets
	 * @param blockSize the bytes of a block
	 * @param name the device's name in messages
	 */
	protected StorageRedir(boolean physicalDevice, int device, int blockSize, String name) {
		this.physicalDevice = physicalDevice;
		this.device = device;
		this.blockSize = blockSize;
		this.name = name;
	}

	/**
	 * Starts serving the path over the video session's connection, once the video
	 * session has finished starting
	 * @param video the session's video redirection
	 * @param path the drive or image, or with NFS the path the SP reads itself
	 * @param reads the handler of the session that hands the SP's read requests on
	 * @return false when the path cannot be opened
	 * @throws RedirectionException when the video redirection is not active or the connection fails
	 */
	synchronized boolean startRedirection(VideoRedir video, String path, PacketHandler reads) throws RedirectionException {
		// Any medium already served is detached first, so one instance serves one medium at a
		// time.
		stopRedirection();
		try {
			// Polls every 100 ms while holding this object's lock, so serve and stopRedirection
			// wait until the start returns.
			while (video.isRedirStarting()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			throw new RedirectionException(name + " redirection was interrupted");
		}
		PacketMaster m = video.packetMaster;
		if (!video.isRedirActive() || m == null) {
			throw new RedirectionException("Video redirection is not active");
		}
		RandomAccessFile f = null;
		long size = 0;
		// With NFS nothing is opened: file stays null, the size sent is 0, and serve answers no
		// request.
		if (!nfs) {
			try {
				f = new RandomAccessFile(path, "r");
				size = f.length();
			} catch (IOException e) {
				DebugOut.logWarn("storage", "Cannot open " + path + ": " + e.getMessage());
				// f is null when opening failed; close accepts that.
				close(f);
				return false;
			}
		}
		final long length = size;
		// State and handler are in place before MEDIA_ATTACH goes out, so a read request that
		// follows at once is served.
		file = f;
		this.path = path;
		master = m;
		m.setHandler(reads, Packet.MEDIA_READ);
		redirActive = true;
		try {
			// Payload: device byte, boolean NFS, UTF path, long size in bytes.
			m.sendPacket(new Packet(Packet.MEDIA_ATTACH, out -> {
				out.writeByte(device);
				out.writeBoolean(nfs);
				out.writeUTF(path);
				out.writeLong(length);
			}));
		} catch (IOException e) {
			// Undoes the start: detaches if the SP can still be told and closes the file.
			stopRedirection();
			throw new RedirectionException("Cannot start " + name + " redirection: " + e.getMessage());
		}
		return true;
	}

	/**
	 * @param packet a storage packet
	 * @return the device code it names
	 */
	static int deviceOf(Packet packet) {
		// The first payload byte; -1 for an empty payload matches neither CDROM nor FLOPPY.
		return packet.getPayload().length > 0 ? packet.getPayload()[0] : -1;
	}

	/**
	 * Answers a read request of the SP with the blocks asked for; a request that
	 * cannot be served is answered with length -1 and told to the error callbacks
	 * @param packet the MEDIA_READ packet: device byte, first block (long), block count (int)
	 */
	synchronized void serve(Packet packet) {
		if (!redirActive || file == null) {
			return;
		}
		byte[] data = null;
		String error = null;
		long block = -1;
		try {
			DataInputStream in = packet.data();
			// The device byte, already used by deviceOf to route the request here.
			in.readByte();
			block = in.readLong();
			int count = in.readInt();
			// Compared without adding, so nothing overflows; a partial last block is never served.
			// Example: a 1 MiB image of 2048-byte blocks has 512 blocks, so block 510 with count 3
			// is refused.
			if (block < 0 || count < 0 || count > Packet.MAX_PAYLOAD / blockSize
					|| block > file.length() / blockSize - count) {
				throw new IOException("block " + block + " (" + count + " blocks) is outside the medium");
			}
			// Fits in an int because count is at most MAX_PAYLOAD / blockSize.
			data = new byte[count * blockSize];
			file.seek(block * blockSize);
			file.readFully(data);
		} catch (IOException e) {
			error = name + " redirection cannot read " + path + ": " + e.getMessage();
		}
		// block stays -1 when the request could not be read.
		final long first = block;
		final byte[] bytes = data;
		final String message = error;
		try {
			master.sendPacket(new Packet(Packet.MEDIA_DATA, out -> {
				out.writeByte(device);
				out.writeLong(first);
				// Length -1 marks a failed read; its reason follows as UTF text instead of bytes.
				out.writeInt(bytes == null ? -1 : bytes.length);
				if (bytes == null) {
					out.writeUTF(message);
				} else {
					out.write(bytes);
				}
			}));
		} catch (IOException e) {
			// A failed answer also goes to the error callbacks, replacing any read error.
			error = name + " redirection cannot answer the SP: " + e.getMessage();
		}
		if (error != null) {
			for (ErrorCallback cb : errorCallbacks) {
				cb.handleError(error);
			}
		}
	}

	/**
	 * Tells the SP the medium is gone and closes the drive or image
	 */
	public synchronized void stopRedirection() {
		if (!redirActive) {
			return;
		}
		// Cleared first, so read requests handled after the stop are ignored.
		redirActive = false;
		try {
			master.sendPacket(new Packet(Packet.MEDIA_DETACH, new byte[] {(byte) device}));
		} catch (IOException e) {
			DebugOut.logDebug("storage", "Cannot tell the SP that the " + name + " is gone: " + e.getMessage());
		}
		close(file);
		file = null;
		master = null;
	}

	private static void close(RandomAccessFile f) {
		try {
			if (f != null) {
				f.close();
			}
		} catch (IOException e) {
			DebugOut.logDebug("storage", "close: " + e.getMessage());
		}
	}

	/**
	 * @param paths the drive paths this client may have
	 * @return those that exist, or null when none does
	 */
	static String[] existing(String... paths) {
		List<String> found = new ArrayList<String>();
		for (String p : paths) {
			if (new File(p).exists()) {
				found.add(p);
			}
		}
		// Null rather than an empty array when no drive exists.
		return found.isEmpty() ? null : found.toArray(new String[0]);
	}

	public void addErrorCallback(ErrorCallback cb) {
		errorCallbacks.add(cb);
	}

	public boolean isRedirActive() {
		return redirActive;
	}

	public boolean isPhysicalDevice() {
		return physicalDevice;
	}

	public boolean isNfs() {
		return nfs;
	}

	public void setNfs(boolean nfs) {
		// Read only when a redirection starts, so a change applies from the next start.
		this.nfs = nfs;
	}
}
