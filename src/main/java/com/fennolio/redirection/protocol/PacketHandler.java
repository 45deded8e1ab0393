package com.fennolio.redirection.protocol;

/**
 * Receives the packets of the types it was registered for with a PacketMaster
 */
public interface PacketHandler {

	/**
	 * Handles one incoming packet, on the reader thread of the PacketMaster
	 * @param packet the packet
	 */
	void handlePacket(Packet packet);

	/**
	 * Told once when the connection ends
	 * @param reason why it ended, or null when it was closed on purpose
	 */
	default void connectionClosed(String reason) {
	}
}
