package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.ASTDecoder;
import com.fennolio.redirection.RedirSession;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sp.SpStandIn;

class Ast2100QualityTest extends ConsoleFixture {

	@Test
	void displayQualityAndRc4ChangeThePictureAsTheModeImplies() throws Exception {
		SpStandIn sp = startSp("--address", "127.0.2.3", "--video", "ast2100");
		FrameMain frame = startConsole("16", "127.0.2.3", "root", "changeme");
		RedirSession session = frame.getRedirSession(0);
		waitFor("Allow Scaling", () -> frame.getAllowScalingMenuCheck().isEnabled());
		// Turns scaling off, so the image keeps the host's 1024 by 768 and compares pixel for
		// pixel.
		SwingUtilities.invokeAndWait(frame.getAllowScalingMenuCheck()::doClick);
		waitFor("source size", () -> session.getAst2000DisplayScrollPanel().getViewport().getView() != null
				&& image(session).getWidth() == 1024);
		// YUV444 keeps every pixel; with RC4 on as one stream, then restarted per frame, then off
		BooleanSupplier exact = () -> maxDiff(image(session), hostPixels(sp, 1024, 768), 1) <= 3;
		quality(frame, session, "YUV444", ASTDecoder.YUV444, exact);
		// Each click must be confirmed before typing, so the typed frames use the new RC4 setting.
		for (AbstractButton rc4 : new AbstractButton[] {null, frame.getRC4ResetMenuItem(), frame.getRC4EnableMenuItem()}) {
			if (rc4 != null) {
				SwingUtilities.invokeAndWait(rc4::doClick);
				waitFor("RC4 confirmed", () -> !session.videoSession.guiResetCompMode);
			}
			// Two texts per setting make several frames pass under one setting, so a continued RC4
			// stream is exercised between frames.
			for (String text : new String[] {"one", "two"}) {
				sp.getScreen().type(text);
				waitFor("typed text shown", exact);
			}
		}
		// YUV420 keeps 2x2 cells of one colour, not the colour of finer detail
		quality(frame, session, "YUV420", ASTDecoder.YUV420, () -> maxDiff(image(session), hostPixels(sp, 1024, 768), 2) <= 3
				&& maxDiff(image(session), hostPixels(sp, 1024, 768), 1) > 30);
		// VQ2 and VQ4 give each 8x8 block 2 or 4 colours, blocks of one colour exact
		quality(frame, session, "VQ2COLOR", ASTDecoder.VQ2, () -> colours(image(session)) == 2
				&& maxDiff(image(session), hostPixels(sp, 1024, 768), 8) == 0);
		quality(frame, session, "VQ4COLOR", ASTDecoder.VQ4, () -> colours(image(session)) == 4
				&& maxDiff(image(session), hostPixels(sp, 1024, 768), 8) == 0);
	}

	/** Chooses a Display Quality item and waits for the SP's confirmation in the menu and the picture */
	private static void quality(FrameMain frame, RedirSession session, String item, int mode, BooleanSupplier picture)
			throws Exception {
		// The radio button is found by field name, for example compressionModeMenuRadio_YUV444.
		AbstractButton radio = field(frame, "compressionModeMenuRadio_" + item);
		SwingUtilities.invokeAndWait(radio::doClick);
		// Mode, cleared flag, selected radio and picture must all hold at the same check.
		waitFor(item + " confirmed and shown", () -> session.videoSession.getCompressionMode() == mode
				&& !session.videoSession.guiResetCompMode && radio.isSelected() && picture.getAsBoolean());
	}

	private static BufferedImage image(RedirSession session) {
		return session.videoSession.vidclnt_AST2100.m_decode.getM_image();
	}

	/** @return the most colours in any 8x8 block of the image */
	private static int colours(BufferedImage image) {
		int most = 0;
		// Steps in 8s and reads whole blocks, so width and height must be multiples of 8, as 1024
		// and 768 are.
		for (int by = 0; by < image.getHeight(); by += 8) {
			for (int bx = 0; bx < image.getWidth(); bx += 8) {
				Set<Integer> seen = new HashSet<Integer>();
				for (int i = 0; i < 64; i++) {
					// i % 8 is the column and i / 8 the row; for example, i = 10 is pixel (2, 1)
					// of the block.
					seen.add(image.getRGB(bx + i % 8, by + i / 8));
				}
				most = Math.max(most, seen.size());
			}
		}
		return most;
	}
}
