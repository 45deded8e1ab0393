package com.fennolio.redirection;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Decodes AST frames into an image and keeps the rectangle that changed
 */
public class ASTDecoder {

	private BufferedImage m_image;
	private Rectangle changeBox;

	public ASTDecoder(int width, int height) {
		m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public BufferedImage getM_image() {
		return m_image;
	}

	/**
	 * Gives the area changed since the last call, and forgets it
	 * @return the changed rectangle, or null when nothing changed
	 */
	public synchronized Rectangle getChangeBox() {
		Rectangle box = changeBox;
		changeBox = null;
		return box;
	}
}
