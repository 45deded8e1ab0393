package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.fail;

import com.fennolio.redirection.RedirSession;

import de.mud.terminal.SwingTerminal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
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

	/**
	 * Ends the console quietly (its sessions first, so that no error dialog outlives the test),
	 * then the stand-ins
	 */
	@AfterEach
	void stopStands() throws Exception {
		// mainFrame is null when the test never started the console.
		FrameMain frame = (FrameMain) staticField(FrameMain.class, "mainFrame");
		for (int i = 0; frame != null && i < frame.getSessionCount(); i++) {
			((DispatchMaster) field(frame, "dispatcher")).removeSessionEventDispatcher(frame.getRedirSession(i));
			frame.getRedirSession(i).stopRedirection();
		}
		// Windows are disposed on the event thread, which Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		for (SpStandIn sp : stands) {
			sp.stop();
		}
	}

	/** Starts the console with the given command line and returns its window */
	protected static FrameMain startConsole(String... args) throws Exception {
		// The frame is read from the static field that main fills.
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
		// Polls every 50 ms off the event thread, so the condition must be safe to read from here.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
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
		// A one-element array lets the lambda hand the dialog back.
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
		// String.valueOf turns a message that is not a string into text that can be compared.
		return String.valueOf(pane.getMessage());
	}

	/** Clicks the button with the given text in the container, as a user would */
	protected static void press(Container container, String text) throws Exception {
		AbstractButton button = find(container, AbstractButton.class, text);
		// This waits for the click on the event thread, so a modal dialog the button opens would
		// block it; use choose for such items.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Chooses a menu item; a modal dialog it opens does not block the caller */
	protected static void choose(AbstractButton item) {
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Presses, types and releases a key on the component, as its key listeners hear it */
	protected static void type(Component c, int keyCode, char keyChar) throws Exception {
		// The listeners are called directly, bypassing focus and the event queue.
		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			for (KeyListener l : c.getKeyListeners()) {
				l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, keyCode, keyChar));
				l.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, keyChar));
				l.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, keyCode, keyChar));
			}
		});
	}

	/** @return the lines the serial console of the session shows, without trailing blanks; empty while it is not shown */
	protected static String serialScreen(FrameMain frame, RedirSession session) {
		StringBuilder text = new StringBuilder();
		try {
			SwingUtilities.invokeAndWait(() -> {
				SerialTerminal terminal = field(frame.getRedirPanel(session), "terminal");
				SwingTerminal swing = terminal == null ? null : field(terminal, "terminal");
				// A terminal that is missing, hidden or of zero visible size yields empty text.
				if (swing != null && swing.isShowing() && !swing.getVisibleRect().isEmpty()) {
					// Spaces before each newline and trailing blanks are dropped: "ok   \n  \n"
					// becomes "ok".
					text.append(swing.getTerminal().toString().replaceAll(" +\n", "\n").stripTrailing());
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return text.toString();
	}

	/** Chooses the menu item held in the frame's field of that name once it is enabled */
	protected static void choose(FrameMain frame, String item) throws InterruptedException {
		AbstractButton button = field(frame, item);
		// A disabled item ignores doClick, so the click waits until it is enabled.
		waitFor(item + " enabled", button::isEnabled);
		choose(button);
	}

	/** Fills in the login dialog of the host and presses OK */
	protected static void login(String host, String user, String password, String mode) throws Exception {
		JDialog dialog = waitForDialog("Login on " + host);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, null).setText(user);
			find(dialog, JPasswordField.class, null).setText(password);
			// A null mode leaves the combo boxes as they are; otherwise every box that offers the
			// mode selects it.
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

	/** @return the host screen of the stand-in scaled to width x height, each pixel from the nearest host pixel */
	protected static int[] hostPixels(SpStandIn sp, int width, int height) {
		int[] host = sp.getScreen().pixels();
		int hostWidth = sp.getScreen().getWidth();
		int[] out = new int[width * height];
		for (int i = 0; i < out.length; i++) {
			// Row is y * hostHeight / height and column x * hostWidth / width, truncated: with a
			// host 800 wide and width 400, x = 3 reads host column 6.
			out[i] = host[(i / width) * sp.getScreen().getHeight() / height * hostWidth + (i % width) * hostWidth / width];
		}
		return out;
	}

	/**
	 * @return the largest difference of a colour channel between the image and the pixels (of its size),
	 * over the cells of cell x cell pixels that are of one colour in the pixels; 999 when the sizes differ
	 */
	protected static int maxDiff(BufferedImage image, int[] pixels, int cell) {
		int w = image.getWidth();
		int h = image.getHeight();
		// 999 exceeds any channel difference (at most 255), so a size mismatch fails any bound.
		if (w * h != pixels.length) {
			return 999;
		}
		int[] shown = image.getRGB(0, 0, w, h, null, 0, w);
		int max = 0;
		for (int i = 0; i < shown.length; i++) {
			// x and y are the top-left corner of the cell holding pixel i: with cell 8, column 13
			// gives x = 8.
			int x = i % w / cell * cell, y = i / w / cell * cell;
			boolean oneColour = true;
			for (int j = 0; j < cell * cell && oneColour; j++) {
				// Cells at the right and bottom edges clamp to the last column and row, so reads
				// stay in bounds.
				int at = Math.min(h - 1, y + j / cell) * w + Math.min(w - 1, x + j % cell);
				// Only pixels in cells of one colour are compared; the rest are skipped.
				oneColour = pixels[at] == pixels[i];
			}
			// Shifts 0, 8 and 16 cover blue, green and red; alpha is ignored.
			for (int shift = 0; shift < 24 && oneColour; shift += 8) {
				max = Math.max(max, Math.abs((shown[i] >> shift & 0xff) - (pixels[i] >> shift & 0xff)));
			}
		}
		return max;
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
		// Eighteen 2048-byte blocks, so the descriptor at block 16 fits with room to spare.
		byte[] data = new byte[18 * 2048];
		// Descriptor type 1 followed by the standard identifier CD001, as ISO 9660 lays out.
		put(data, 16 * 2048, "\001CD001");
		// The volume identifier starts at byte 40 of the descriptor.
		put(data, 16 * 2048 + 40, volume);
		return image(".iso", data);
	}

	/** Writes a small floppy image whose boot sector (block 0) holds the OEM name */
	protected static File floppyImage(String oem) throws IOException {
		// Eight 512-byte sectors; the OEM name sits at byte 3 and the 0x55 0xAA boot signature at
		// byte 510.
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
		// The file is deleted when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), data);
		return file;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (T c : (List<T>) findAll(root, type)) {
			// With text given, only buttons whose text is equal match; the first match depth-first
			// wins.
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
			// JPasswordField extends JTextField, so it is left out of a text field search, which
			// then finds the user name field.
			if (type.isInstance(c) && !(c instanceof JPasswordField && type == JTextField.class)) {
				found.add(c);
			}
			// Depth-first, so a component comes before its own children.
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}
}
