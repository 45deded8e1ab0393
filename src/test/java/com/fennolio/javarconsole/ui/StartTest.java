package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleFixture {

	@Test
	void noArgumentsOpenTheEmptyMainWindow() throws Exception {
		FrameMain frame = startConsole();
		waitFor("the window", frame::isShowing);
		JMenuBar bar = frame.getFrameMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i) != null) {
				menus.add(bar.getMenu(i).getText());
			}
		}
		assertTrue(menus.containsAll(List.of("Redirection", "Devices", "Keyboard", "Help")), menus.toString());
		assertEquals("Disconnected", status(frame));
		assertEquals(0, frame.getSessionCount());
	}
}
