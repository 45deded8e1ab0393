/*
 * Runs the console against an SP that sends ast2000 video and checks that the Allow Scaling check
 * switches between two layouts: a picture fitted to the window, and the host's 1024x768 source
 * size in a scroll pane. Once the picture is fitted again, a smaller window must give a narrower
 * picture. A mouse move on the panel must then land on the host pixel that the scaled picture
 * shows at that spot. The helpers read the decoder's image and compare it with the host screen
 * through hostPixels and maxDiff.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.RedirSession;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class Ast2000ScalingTest extends ConsoleFixture {

	@Test
	void allowScalingFitsThePictureToTheWindowElseShowsTheSourceSizeInAScrollPane() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.2.1", "--video", "ast2000");
		FrameMain frame = startConsole("16", "127.0.2.1", "root", "changeme");
		RedirSession session = frame.getRedirSession(0);
		JRedirPanel panel = frame.getRedirPanel(session);
		waitFor("active session", session::isRedirActive);
		waitFor("the Video menu", () -> List.of(frame.getFrameMenuBar().getComponents()).contains(frame.getVideoMenu()));
		JCheckBoxMenuItem scaling = frame.getAllowScalingMenuCheck();
		waitFor("the host screen fitted to the window", () -> scaling.isSelected() && fitted(frame, session, sp));
		// The click is queued on the event thread, so the waitFor that follows is what sees its
		// result.
		choose(scaling);
		// With cell 1 every pixel is compared, and maxDiff gives 999 when the sizes differ, so
		// this also proves the picture is 1024x768.
		waitFor("the host screen at source size in a scroll pane", () -> !scaling.isSelected()
				&& frame.getSessionTabsPane().getComponentAt(0) == session.getAst2000DisplayScrollPanel()
				&& panel.getParent() == session.getAst2000DisplayScrollPanel().getViewport()
				&& maxDiff(image(session), hostPixels(sp, 1024, 768), 1) <= 7);
		choose(scaling);
		waitFor("fitted again", () -> fitted(frame, session, sp));
		int width = image(session).getWidth();
		SwingUtilities.invokeAndWait(() -> frame.setSize(frame.getWidth() - 160, frame.getHeight() - 96));
		waitFor("rescaled to the smaller window", () -> image(session).getWidth() < width && fitted(frame, session, sp));

		waitFor("mouse redirection", () -> panel.mouse != null);
		int w = image(session).getWidth();
		int h = image(session).getHeight();
		panel.mouse.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false));
		// Integer division maps panel to host coordinates: with w of 800, the pointer must be at x
		// 100 * 1024 / 800 = 128.
		waitFor("the host pointer where the scaled picture shows it", () -> sp.getScreen().getPointerX() == 100 * 1024 / w
				&& sp.getScreen().getPointerY() == 100 * 768 / h);
	}

	private static BufferedImage image(RedirSession session) {
		return session.videoSession.vidclnt.m_decode.getM_image();
	}

	/** The panel fills the tab and shows the host screen scaled to the size the console asked for, within the panel */
	private static boolean fitted(FrameMain frame, RedirSession session, SpStandIn sp) {
		JRedirPanel panel = frame.getRedirPanel(session);
		BufferedImage image = image(session);
		return frame.getSessionTabsPane().getComponentAt(0) == panel
				&& image.getWidth() == FrameMain.frameWidth && image.getWidth() <= panel.getWidth()
				&& image.getHeight() == FrameMain.frameHeight && image.getHeight() <= panel.getHeight()
				&& maxDiff(image, hostPixels(sp, image.getWidth(), image.getHeight()), 1) <= 7;
	}
}
