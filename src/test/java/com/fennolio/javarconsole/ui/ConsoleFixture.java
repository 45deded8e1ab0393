package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

import sp.SpStandIn;

/**
 * Runs the console as a user does, against SP stand-ins on loopback, and reads what it shows.
 * Each test class runs in its own JVM (see the surefire settings), since FrameMain is a singleton.
 */
public abstract class ConsoleFixture {

	private final List<SpStandIn> stands = new ArrayList<SpStandIn>();

	/** Starts an SP stand-in with the given options */
	protected SpStandIn startSp(String... args) throws Exception {
		SpStandIn sp = SpStandIn.parse(args);
		sp.start();
		stands.add(sp);
		return sp;
	}

	@AfterEach
	void stopStands() {
		for (SpStandIn sp : stands) {
			sp.stop();
		}
	}

	/** Starts the console with the given command line and returns its window */
	protected static FrameMain startConsole(String... args) throws Exception {
		FrameMain.main(args);
		return (FrameMain) staticField(FrameMain.class, "mainFrame");
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Object staticField(Class<?> type, String name) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Waits up to 20 seconds for the condition */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** @return the text of the status bar */
	protected static String status(FrameMain frame) {
		return ((JLabel) field(frame, "statusLabel")).getText();
	}

	/** Waits for a visible dialog whose title contains the text */
	protected static JDialog waitForDialog(String title) throws InterruptedException {
		final JDialog[] found = new JDialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				// a dialog seen showing under the tree lock has posted its shown event too
				synchronized (w.getTreeLock()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().contains(title)) {
						found[0] = (JDialog) w;
						return true;
					}
				}
			}
			return false;
		});
		try {
			// the shown event resets an option pane's value: let it go before any press
			SwingUtilities.invokeAndWait(() -> { });
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		return found[0];
	}

	/** @return the message of an option pane dialog */
	protected static String message(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		return String.valueOf(pane.getMessage());
	}

	/** Clicks the button with the given text in the container, as a user would */
	protected static void press(Container container, String text) throws Exception {
		AbstractButton button = find(container, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Chooses a menu item; a modal dialog it opens does not block the caller */
	protected static void choose(AbstractButton item) {
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Chooses the menu item held in the frame's field of that name once it is enabled */
	protected static void choose(FrameMain frame, String item) throws InterruptedException {
		AbstractButton button = field(frame, item);
		waitFor(item + " enabled", button::isEnabled);
		choose(button);
	}

	/** Fills in the login dialog of the host and presses OK */
	protected static void login(String host, String user, String password, String mode) throws Exception {
		JDialog dialog = waitForDialog("Login on " + host);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, null).setText(user);
			find(dialog, JPasswordField.class, null).setText(password);
			if (mode != null) {
				for (Object o : findAll(dialog, JComboBox.class)) {
					JComboBox<?> box = (JComboBox<?>) o;
					for (int i = 0; i < box.getItemCount(); i++) {
						if (mode.equals(box.getItemAt(i))) {
							box.setSelectedIndex(i);
						}
					}
				}
			}
		});
		press(dialog, "OK");
	}

	/** Types the text into the text field of the dialog with the title and presses OK */
	protected static void enter(String title, String text) throws Exception {
		JDialog dialog = waitForDialog(title);
		SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, null).setText(text));
		press(dialog, "OK");
	}

	/** Picks the file in the file chooser the console opens */
	protected static void chooseFile(File file) throws Exception {
		JFileChooser chooser = find(waitForDialog("Open"), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Writes a small ISO 9660 image whose primary volume descriptor (block 16) names the volume */
	protected static File isoImage(String volume) throws IOException {
		byte[] data = new byte[18 * 2048];
		put(data, 16 * 2048, "\001CD001");
		put(data, 16 * 2048 + 40, volume);
		return image(".iso", data);
	}

	/** Writes a small floppy image whose boot sector (block 0) holds the OEM name */
	protected static File floppyImage(String oem) throws IOException {
		byte[] data = new byte[8 * 512];
		put(data, 3, oem);
		put(data, 510, "\u0055\u00aa");
		return image(".img", data);
	}

	private static void put(byte[] data, int offset, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(bytes, 0, data, offset, bytes.length);
	}

	/** Writes a temporary file with the given bytes */
	protected static File image(String suffix, byte[] data) throws IOException {
		File file = File.createTempFile("medium", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), data);
		return file;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (T c : (List<T>) findAll(root, type)) {
			if (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
				return c;
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " " + (text == null ? "" : text) + " in " + root);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static List findAll(Container root, Class type) {
		List found = new ArrayList();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && !(c instanceof JPasswordField && type == JTextField.class)) {
				found.add(c);
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}
}
