/*
 * With "--video none" the login dialog must offer a combo box holding only Serial, and logging in
 * without choosing a type opens the serial console.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class SerialOnlyHostTest extends ConsoleFixture {

	@Test
	void aHostWithOnlyTheSerialPortOffersSerialOnly() throws Exception {
		startSp("--address", "127.0.3.2", "--video", "none");
		FrameMain frame = startConsole("16", "127.0.3.2");
		JDialog dialog = waitForDialog("Login on 127.0.3.2");
		List<List<Object>> boxes = new ArrayList<List<Object>>();
		// Copies every combo box's items into a list, so the assertion can look for exactly
		// ["Serial"] and print all lists on failure.
		for (Object o : findAll(dialog, JComboBox.class)) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < ((JComboBox<?>) o).getItemCount(); i++) {
				items.add(((JComboBox<?>) o).getItemAt(i));
			}
			boxes.add(items);
		}
		assertTrue(boxes.contains(List.of("Serial")), boxes.toString());
		login("127.0.3.2", "root", "changeme", null);
		waitFor("the serial console", () -> serialScreen(frame, frame.getRedirSession(0)).endsWith("host$"));
	}
}
