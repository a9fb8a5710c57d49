/*
 * Paints the image last passed to setImage at the top-left corner and sets the panel's preferred
 * size to that image's, so an enclosing scroll pane can scroll over all of it.
 */
package core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class PreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage previewImage;

	/**
	 * Create the panel.
	 */
	public PreviewPanel() {
		setAutoscrolls(true);
	}

	@Override
	public void paintComponent(Graphics g) {
		g.drawImage(previewImage, 0, 0, null);
	}

	public void setImage(BufferedImage image) {
		previewImage = image;
		setPreferredSize(new Dimension(previewImage.getWidth(),
				previewImage.getHeight()));
	}
}
