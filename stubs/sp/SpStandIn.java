/*
 * SP stand-in: not the product's code. The real service processor (SP) is a device that
 * commands a host machine and cannot be had here, so this small server plays it and its
 * host on loopback, speaking the console's protocol (com.fennolio.redirection.protocol),
 * so that every job of the console can run. Everything it shows is computed from what
 * the console sent.
 */
package sp;

import com.fennolio.redirection.protocol.Packet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in SP. Start it with
 * <pre>java -cp target/javarconsole.jar sp.SpStandIn [--address 127.0.0.1] [--user root]
 *     [--password changeme] [--video g3|ast2000|ast2100|none] [--blades host,host]
 *     [--max-clients 4] [--relative-mouse]</pre>
 * It listens on the console's video port 7578 (unless the video is none) and serial port 7579.
 */
public class SpStandIn {

	public static final int VIDEO_PORT = 7578;
	public static final int SERIAL_PORT = 7579;

	String address = "127.0.0.1";
	String user = "root";
	String password = "changeme";
	String video = "g3";
	List<String> blades = new ArrayList<String>();
	int maxClients = 4;
	boolean relativeMouse = false;

	HostScreen screen;
	SpKeyboard keyboard;
	SerialConsole console;
	final List<SpClient> videoClients = new ArrayList<SpClient>();
	final List<SpClient> serialClients = new ArrayList<SpClient>();
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();

	/**
	 * Reads the options
	 * @param args the command line options
	 * @return the stand-in, not yet started
	 */
	public static SpStandIn parse(String... args) {
		SpStandIn sp = new SpStandIn();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--address": sp.address = args[++i]; break;
				case "--user": sp.user = args[++i]; break;
				case "--password": sp.password = args[++i]; break;
				case "--video": sp.video = args[++i]; break;
				case "--blades": sp.blades = Arrays.asList(args[++i].split(",")); break;
				case "--max-clients": sp.maxClients = Integer.parseInt(args[++i]); break;
				case "--relative-mouse": sp.relativeMouse = true; break;
				default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		return sp;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		SpStandIn sp = parse(args);
		sp.start();
		System.out.println("SP stand-in (" + sp.video + ") listening on " + sp.address
				+ (sp.hasVideo() ? " ports " + VIDEO_PORT + " and " : " port ") + SERIAL_PORT);
		Thread.currentThread().join();
	}

	/**
	 * Opens the ports and starts accepting consoles
	 * @throws IOException when a port cannot be opened
	 */
	public void start() throws IOException {
		screen = new HostScreen(1024, 768, "Host of SP stand-in " + address + " (" + video + ")");
		keyboard = new SpKeyboard(screen);
		console = new SerialConsole(this);
		if (hasVideo()) {
			listen(VIDEO_PORT, false);
		}
		listen(SERIAL_PORT, true);
	}

	boolean hasVideo() {
		return !video.equals("none");
	}

	/** @return the host screen the stand-in keeps */
	public HostScreen getScreen() {
		return screen;
	}

	private void listen(int port, final boolean serial) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName(address), port));
		servers.add(server);
		Thread acceptor = new Thread("SP stand-in " + address + ":" + port) {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						new SpClient(SpStandIn.this, socket, serial).start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Closes the ports and every connection
	 */
	public void stop() {
		for (ServerSocket server : servers) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
		}
		for (SpClient client : clients(false)) {
			client.close();
		}
		for (SpClient client : clients(true)) {
			client.close();
		}
	}

	/**
	 * @param serial true for the serial console's clients
	 * @return a copy of the list of logged-in clients
	 */
	synchronized List<SpClient> clients(boolean serial) {
		return new ArrayList<SpClient>(serial ? serialClients : videoClients);
	}

	/**
	 * Admits a logged-in client unless the stand-in has its maximum
	 * @return false when the maximum is reached
	 */
	synchronized boolean admit(SpClient client, boolean serial) {
		List<SpClient> list = serial ? serialClients : videoClients;
		if (videoClients.size() + serialClients.size() >= maxClients) {
			return false;
		}
		list.add(client);
		return true;
	}

	/** Forgets a client that left, frees its serial write lock and tells the others */
	void leave(SpClient client) {
		boolean removed;
		synchronized (this) {
			removed = videoClients.remove(client) | serialClients.remove(client);
		}
		console.leave(client);
		if (removed) {
			sendActiveClients();
		}
	}

	/** Tells the clients that asked for it the host's lock-key state */
	void sendLedStatus() {
		final int locks = screen.getLocks();
		for (SpClient client : clients(false)) {
			if (client.ledStatus) {
				client.send(new Packet(Packet.LED_STATUS, new byte[] {(byte) locks}));
			}
		}
	}

	/** Tells every video client how many clients there are and whether it is the first */
	void sendActiveClients() {
		List<SpClient> list = clients(false);
		for (int i = 0; i < list.size(); i++) {
			final int count = list.size();
			final boolean first = i == 0;
			list.get(i).send(new Packet(Packet.ACTIVE_CLIENTS, out -> {
				out.writeInt(count);
				out.writeBoolean(first);
			}));
		}
	}
}
