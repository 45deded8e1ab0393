package com.fennolio.redirection.protocol;

import com.fennolio.redirection.DebugOut;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the one TCP connection of a session to the SP. Packets go out through
 * {@link #sendPacket(Packet)}; a reader thread hands each incoming packet to the
 * handler registered for its type.
 */
public class PacketMaster implements Runnable {

	/**
	 * In milliseconds, for connect only; reads keep the socket's default of no timeout.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	/**
	 * One handler per type; a later setHandler for the same type replaces the earlier one.
	 */
	private final Map<Integer, PacketHandler> handlers = new ConcurrentHashMap<Integer, PacketHandler>();
	private volatile boolean closing = false;
	private Thread reader;

	/**
	 * Connects to the SP
	 * @param host the SP host
	 * @param port the SP port
	 * @throws IOException when the connection cannot be made
	 */
	public PacketMaster(String host, int port) throws IOException {
		this(connect(host, port));
	}

	/**
	 * Takes over a connected socket
	 * @param socket the connection
	 * @throws IOException when its streams cannot be had
	 */
	public PacketMaster(Socket socket) throws IOException {
		this.socket = socket;
		// Nagle is off, so each flushed packet goes out at once.
		socket.setTcpNoDelay(true);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	private static Socket connect(String host, int port) throws IOException {
		// Connects directly, ignoring any proxy set for the JVM.
		Socket socket = new Socket(Proxy.NO_PROXY);
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		return socket;
	}

	/**
	 * Registers the handler for the given packet types
	 * @param handler the handler
	 * @param types the packet types it handles
	 */
	public void setHandler(PacketHandler handler, int... types) {
		for (int type : types) {
			handlers.put(type, handler);
		}
	}

	/**
	 * Starts the reader thread
	 */
	public synchronized void start() {
		// Only the first call starts a thread; later calls do nothing.
		if (reader == null) {
			reader = new Thread(this, "PacketMaster " + socket.getRemoteSocketAddress());
			// A daemon thread, so an open connection does not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
		}
	}

	/**
	 * Sends a packet to the SP
	 * @param packet the packet
	 * @throws IOException when the connection fails
	 */
	public void sendPacket(Packet packet) throws IOException {
		// Locking on out keeps packets sent from several threads from interleaving on the wire.
		synchronized (out) {
			packet.write(out);
			out.flush();
		}
	}

	/**
	 * Reads one packet directly, before the reader thread is started
	 * @return the packet
	 * @throws IOException when the connection fails
	 */
	public Packet readPacket() throws IOException {
		// Only before start(); two readers would split the stream between them.
		return Packet.read(in);
	}

	public boolean isOpen() {
		return !closing && !socket.isClosed();
	}

	/**
	 * Closes the connection; handlers are told with a null reason
	 */
	public void close() {
		// Set first so that the reader, failing on the closed socket, reports a null reason.
		closing = true;
		try {
			socket.close();
		} catch (IOException e) {
			DebugOut.logDebug("protocol", "close: " + e.getMessage());
		}
	}

	@Override
	public void run() {
		String reason = null;
		try {
			// The loop ends by an exception once the socket closes; a handler's RuntimeException
			// also ends the connection.
			while (!closing) {
				Packet packet = Packet.read(in);
				PacketHandler handler = handlers.get(packet.getType());
				if (handler == null) {
					DebugOut.logWarn("protocol", "No handler for packet type " + packet.getType());
				} else {
					handler.handlePacket(packet);
				}
			}
		} catch (IOException | RuntimeException e) {
			if (!closing) {
				reason = "Connection lost" + (e.getMessage() == null ? "" : ": " + e.getMessage());
			}
		}
		// Runs after a failure too, so the socket is closed before handlers are told.
		close();
		// A set, so a handler registered for several types is told only once.
		Set<PacketHandler> told = new LinkedHashSet<PacketHandler>(handlers.values());
		for (PacketHandler handler : told) {
			handler.connectionClosed(reason);
		}
	}
}
