/*
 * Opens one tab on a g3 SP and one on an ast2000 SP. It checks that the Video menu and the two NFS
 * checks are present only while the AST tab is selected.
 */
package com.fennolio.javarconsole.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fennolio.redirection.RedirSession;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AstTabMenusTest extends ConsoleFixture {

	@Test
	void theVideoMenuAndNfsItemsAreGoneOnAG3TabAndBackOnAnAstTab() throws Exception {
		startSp("--address", "127.0.2.4", "--video", "g3");
		startSp("--address", "127.0.2.5", "--video", "ast2000");
		FrameMain frame = startConsole("16", "127.0.2.4", "root", "changeme", "127.0.2.5", "root", "changeme");
		RedirSession ast = frame.getRedirSession(1);
		// !ast.isG3() confirms that the second session has learned its video type before the menus
		// are read.
		waitFor("both sessions started", () -> frame.getRedirSession(0).isRedirActive()
				&& ast.isRedirActive() && !ast.isG3());
		List<String> astItems = List.of("Video", "CD-ROM NFS", "Floppy NFS");
		// Tab 0, the g3 session, is the one selected at the start.
		assertEquals(List.of(), astItems(frame));
		SwingUtilities.invokeAndWait(() -> frame.getSessionTabsPane().setSelectedIndex(1));
		assertEquals(astItems, astItems(frame));
		SwingUtilities.invokeAndWait(() -> frame.getSessionTabsPane().setSelectedIndex(0));
		assertEquals(List.of(), astItems(frame));
	}

	/** @return the AST-only items the menus show */
	private static List<String> astItems(FrameMain frame) {
		// Items are matched by membership among the menu bar's components and the Devices menu's
		// items, not by visibility. An item counts as shown only while it sits in one of these
		// containers.
		List<Component> shown = new ArrayList<Component>(List.of(frame.getFrameMenuBar().getComponents()));
		shown.addAll(List.of(frame.getDevicesMenu().getMenuComponents()));
		List<String> items = new ArrayList<String>();
		for (AbstractButton item : List.of(frame.getVideoMenu(), frame.getast2000CdromNfsMenuCheck(),
				frame.getast2000FloppyNfsMenuCheck())) {
			if (shown.contains(item)) {
				items.add(item.getText());
			}
		}
		return items;
	}
}
