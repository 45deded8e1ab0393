/*
 * Drives the console's command-line storage server the way its client would. Each request is a
 * serialized StorageRedirRequest on a fresh socket, answered by one StorageRedirResponse that
 * carries an optional exception and the redirection list. Tests 1 to 5 use a server on port 5120
 * inside this JVM and build on each other's redirections in order. Test 6 starts a second server
 * in a child JVM, so stopping that server cannot end this one.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sp.SpStandIn;

/** The storage redirection server as the command-line client uses it; the tests run in order on one server */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CliServerTest extends ConsoleFixture {

	private static final String USER = System.getProperty("user.name");
	private static final String HOST = "127.0.1.7";
	private static SpStandIn sp;

	@BeforeAll
	static void startServer() throws Exception {
		sp = SpStandIn.parse("--address", HOST);
		sp.start();
		// This second SP only serves the new-host login failure in test 4.
		SpStandIn.parse("--address", "127.0.1.8").start();
		// A daemon thread lets the tests go on while the server runs and keeps the server from
		// holding the JVM open.
		Thread server = new Thread(() -> FrameMain.main(new String[] {"cli", "5120"}));
		server.setDaemon(true);
		server.start();
	}

	/** The tests share one server and its sessions, so nothing is ended between them */
	@Override
	void stopStands() {
	}

	/** Sends one request the way the command-line client does and returns the error it answers, or null */
	private static String request(int port, String user, StorageRedirCommand cmd, String path, String password,
			String host, String[] list) throws Exception {
		// Refused connections are retried every 200 ms for up to 20 seconds, since the server may
		// not be listening yet; any other failure ends the test at once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try (Socket socket = new Socket("localhost", port)) {
				// A 30-second read timeout turns a server that never answers into a failure
				// instead of a hang.
				socket.setSoTimeout(30000);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(new StorageRedirRequest(user, cmd, path, "root", password, host));
				out.flush();
				StorageRedirResponse response = (StorageRedirResponse) new ObjectInputStream(socket.getInputStream()).readObject();
				assertArrayEquals(list, response.getRedirList());
				return response.getException() == null ? null : response.getException().getMessage();
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private static String request(StorageRedirCommand cmd, String path, String password) throws Exception {
		return request(5120, USER, cmd, path, password, HOST, null);
	}

	private static void assertListed(String... redirections) throws Exception {
		// An empty expectation is passed as null, so the server must answer a null list, not an
		// empty one.
		assertNull(request(5120, USER, StorageRedirCommand.LIST_REDIR, null, null, HOST,
				redirections.length == 0 ? null : redirections));
	}

	@Test
	@Order(1)
	void theServerAnswersATestAndOutlivesAClientThatLeavesEarly() throws Exception {
		assertNull(request(StorageRedirCommand.TEST_SERVER, null, null));
		// A client that connects and leaves without sending a request must not stop the server
		// from answering the next one.
		new Socket("localhost", 5120).close();
		assertNull(request(StorageRedirCommand.TEST_SERVER, null, null));
	}

	@Test
	@Order(2)
	void anIsoImageIsRedirectedThroughASessionThatLogsInWithoutAWindow() throws Exception {
		assertNull(request(StorageRedirCommand.REDIR_CDROM_IMG, isoImage("CLI_DISC").getPath(), "changeme"));
		// This is read without waiting, so the medium must already be attached when the reply
		// arrives.
		assertEquals("volume CLI_DISC", sp.getScreen().getMedia(0));
		assertFalse(((FrameMain) staticField(FrameMain.class, "mainFrame")).isShowing());
		assertListed(HOST + ":CDROM Image Redirection");
	}

	@Test
	@Order(3)
	void aFloppyImageJoinsButASecondCdromIsRefused() throws Exception {
		assertNull(request(StorageRedirCommand.REDIR_FLOPPY_IMG, floppyImage("CLIBOOT").getPath(), "changeme"));
		assertEquals("OEM name CLIBOOT", sp.getScreen().getMedia(1));
		// A second CD-ROM redirection to the same host is refused with a message, and the list
		// keeps only the first.
		assertEquals("cdrom redirection has been established",
				request(StorageRedirCommand.REDIR_CDROM_IMG, isoImage("OTHER").getPath(), "changeme"));
		assertListed(HOST + ":CDROM Image Redirection", HOST + ":Floppy Image Redirection");
	}

	@Test
	@Order(4)
	void wrongPasswordsAndOtherUsersAreRefused() throws Exception {
		String iso = isoImage("REFUSED").getPath();
		assertEquals("Authorization failed, wrong password", request(StorageRedirCommand.REDIR_CDROM_IMG, iso, "wrong"));
		// A host with no session yet needs a fresh login, which the wrong password fails.
		String newHost = request(5120, USER, StorageRedirCommand.REDIR_CDROM_IMG, iso, "wrong", "127.0.1.8", null);
		assertEquals("Failed to connect target SP 127.0.1.8: Unable to login to 127.0.1.8: Login failed for user root", newHost);
		// A user name other than the process owner's is refused, even for TEST_SERVER.
		String other = request(5120, USER + "x", StorageRedirCommand.TEST_SERVER, null, null, null, null);
		assertTrue(other.startsWith("Access denied"), other);
	}

	@Test
	@Order(5)
	void stopsEndTheRedirectionsAndRemoveTheirEntries() throws Exception {
		assertNull(request(StorageRedirCommand.STOP_REDIR_CDROM, null, "changeme"));
		assertNull(sp.getScreen().getMedia(0));
		assertListed(HOST + ":Floppy Image Redirection");
		assertNull(request(StorageRedirCommand.STOP_REDIR_FLOPPY, null, "changeme"));
		assertNull(sp.getScreen().getMedia(1));
		assertListed();
	}

	@Test
	@Order(6)
	void stopServerEndsTheProcess() throws Exception {
		// The child JVM gets the same class path and preferences root as this one and listens on
		// 5121, apart from the in-process server.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"-cp", System.getProperty("java.class.path"), FrameMain.class.getName(), "cli", "5121").inheritIO().start();
		assertNull(request(5121, USER, StorageRedirCommand.STOP_SERVER, null, null, null, null));
		// STOP_SERVER must end the child within 20 seconds with exit code 0.
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}
}
