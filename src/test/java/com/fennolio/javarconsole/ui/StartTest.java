/*
 * Drives the console's Swing windows from the test thread: the empty main window, the report of a
 * failed connection, and the AST2000 CD-ROM and floppy dialogs. Code that waits on a dialog runs
 * on a helper thread, and the test finds the dialog by title, presses its buttons by label and
 * reads the helper's result only once it has been set.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleFixture {

	@Test
	void noArgumentsOpenTheEmptyMainWindow() throws Exception {
		FrameMain frame = startConsole();
		waitFor("the window", frame::isShowing);
		JMenuBar bar = frame.getFrameMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			// getMenu gives null for a menu bar child that is not a JMenu, so such children are
			// skipped rather than read.
			if (bar.getMenu(i) != null) {
				menus.add(bar.getMenu(i).getText());
			}
		}
		assertTrue(menus.containsAll(List.of("Redirection", "Devices", "Keyboard", "Help")), menus.toString());
		assertEquals("Disconnected", status(frame));
		assertEquals(0, frame.getSessionCount());
	}

	@Test
	void anUnreachableHostIsReportedAndTheEmptyWindowOpens() throws Exception {
		Throwable[] failure = new Throwable[1];
		// main runs on its own thread so the test thread stays free to find and dismiss the
		// failure dialog; anything thrown out of main is stored by the handler below and must
		// still be null after the join.
		Thread start = new Thread(() -> FrameMain.main(new String[] {"16", "127.0.1.9"}));
		start.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		start.start();
		JDialog dialog = waitForDialog("Connection failed");
		assertEquals("127.0.1.9 KVMS may be disabled or running an unsupported version.", message(dialog));
		press(dialog, "OK");
		start.join(20000);
		assertNull(failure[0]);
		// main returns nothing, so the window it opened is fetched from the class's static field
		// by reflection.
		FrameMain frame = (FrameMain) staticField(FrameMain.class, "mainFrame");
		waitFor("the window", frame::isShowing);
		assertEquals(0, frame.getSessionCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	void theAst2000DeviceDialogsKeepThePathOfTheChosenOption() throws Exception {
		AST2000CDROMDialog[] cdrom = new AST2000CDROMDialog[1];
		// The object reaches the array only once its constructor has returned, which the waitFor
		// below takes as the dialog having closed.
		new Thread(() -> cdrom[0] = new AST2000CDROMDialog()).start();
		JDialog dialog = waitForDialog("Select CDROM Device");
		List<JTextField> fields = findAll(dialog, JTextField.class);
		press(dialog, "Redirect CDROMImage");
		assertTrue(fields.get(0).isEnabled());
		press(dialog, "Redirect Image from Remote Server");
		assertFalse(fields.get(0).isEnabled());
		// The text is set on the event thread and is in place before OK is pressed.
		SwingUtilities.invokeAndWait(() -> fields.get(1).setText("server:/disc.iso"));
		press(dialog, "OK");
		waitFor("the CD-ROM dialog closed", () -> cdrom[0] != null);
		assertEquals("server:/disc.iso", cdrom[0].getPath());

		AST2000FloppyDialog[] floppy = new AST2000FloppyDialog[1];
		new Thread(() -> floppy[0] = new AST2000FloppyDialog()).start();
		dialog = waitForDialog("Select Floppy Device");
		JTextField imagePath = find(dialog, JTextField.class, null);
		press(dialog, "Redirect Floppy/USB Image");
		assertTrue(imagePath.isEnabled());
		SwingUtilities.invokeAndWait(() -> imagePath.setText("/tmp/boot.img"));
		press(dialog, "OK");
		waitFor("the floppy dialog closed", () -> floppy[0] != null);
		assertEquals("/tmp/boot.img", floppy[0].getPath());
	}
}
