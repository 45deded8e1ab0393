/*
 * Part of the SP stand-in (see SpStandIn): not the product's code. A service processor
 * and the host it commands cannot be had here, so this small server plays them.
 */
package sp;

import com.fennolio.redirection.protocol.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The media one console attached to the host. The host reads the block that names
 * a medium (CD-ROM: block 16, the ISO 9660 primary volume descriptor; floppy: block 0,
 * the boot sector) through the console, or itself for NFS, and shows what it read.
 */
class SpMedia {

	private static final int[] BLOCK = {16, 0};
	private static final int[] BLOCK_SIZE = {2048, 512};

	private final SpClient client;
	private final boolean[] attached = new boolean[2];

	SpMedia(SpClient client) {
		this.client = client;
	}

	/** Handles MEDIA_ATTACH, MEDIA_DATA and MEDIA_DETACH */
	void handle(Packet packet) throws IOException {
		DataInputStream in = packet.data();
		final int device = in.readUnsignedByte();
		HostScreen screen = client.sp.screen;
		switch (packet.getType()) {
			case Packet.MEDIA_ATTACH:
				boolean nfs = in.readBoolean();
				String path = in.readUTF();
				attached[device] = true;
				if (nfs) {
					screen.setMedia(device, readNfs(device, path) + " (NFS " + path + ")");
				} else {
					screen.setMedia(device, "reading " + in.readLong() + " bytes");
					client.send(new Packet(Packet.MEDIA_READ, out -> {
						out.writeByte(device);
						out.writeLong(BLOCK[device]);
						out.writeInt(1);
					}));
				}
				break;
			case Packet.MEDIA_DATA:
				in.readLong();
				int length = in.readInt();
				if (!attached[device]) {
					return;
				}
				byte[] data = new byte[Math.max(length, 0)];
				in.readFully(data);
				screen.setMedia(device, length < 0 ? "read failed: " + in.readUTF() : describe(device, data));
				break;
			case Packet.MEDIA_DETACH:
				detach(device);
				break;
			default:
				break;
		}
	}

	/** Forgets the media of the console, which left */
	void detachAll() {
		detach(0);
		detach(1);
	}

	private void detach(int device) {
		if (attached[device]) {
			attached[device] = false;
			client.sp.screen.setMedia(device, null);
		}
	}

	/**
	 * Reads an NFS path "server:/file"; the stand-in plays the NFS server too, so the file is local
	 */
	private static String readNfs(int device, String path) {
		String file = path.substring(path.indexOf(':') + 1);
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			byte[] data = new byte[BLOCK_SIZE[device]];
			f.seek((long) BLOCK[device] * data.length);
			f.readFully(data);
			return describe(device, data);
		} catch (IOException e) {
			return "cannot read " + path + ": " + e.getMessage();
		}
	}

	/**
	 * @return what the host makes of the block that names the medium
	 */
	static String describe(int device, byte[] data) {
		if (data.length != BLOCK_SIZE[device]) {
			return "read " + data.length + " bytes, not one block";
		}
		if (device == 0) {
			boolean primary = data[0] == 1 && new String(data, 1, 5, StandardCharsets.US_ASCII).equals("CD001");
			return primary ? "volume " + new String(data, 40, 32, StandardCharsets.US_ASCII).trim() : "no ISO 9660 volume";
		}
		boolean boot = data[510] == 0x55 && data[511] == (byte) 0xAA;
		return boot ? "OEM name " + new String(data, 3, 8, StandardCharsets.US_ASCII).trim() : "no boot sector";
	}
}
