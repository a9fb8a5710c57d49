package core;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

/** Clicks a menu item and answers the dialogs that the program opens, as a user would. */
class AsUser {

	/** An image of one colour; 0 is transparent. */
	static BufferedImage image(int width, int height, int argb) {
		// TYPE_INT_ARGB keeps the alpha byte, so an argb of 0 gives fully transparent pixels.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, argb);
		return image;
	}

	static void click(AbstractButton item) {
		// The click opens a modal dialog and does not return until the dialog is answered, so it
		// is queued rather than waited on; waiting here would hang before answer runs.
		EventQueue.invokeLater(item::doClick);
	}

	/**
	 * Waits for the open dialog and answers it: a file chooser approves the file, an option pane
	 * presses the button with that text. Returns the chooser or the pane.
	 */
	static JComponent answer(File file, String button) throws Exception {
		// This polls for up to 500 × 20 ms, about 10 s, before failing.
		for (int tries = 0; tries < 500; tries++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					// The chooser or option pane is taken to be the first child of the dialog's
					// content pane.
					JComponent c = (JComponent) ((JDialog) w).getContentPane().getComponent(0);
					EventQueue.invokeAndWait(() -> {
						if (c instanceof JFileChooser) {
							((JFileChooser) c).setSelectedFile(file);
							((JFileChooser) c).approveSelection();
						} else
							press(c, button);
					});
					// The handler that opened the dialog goes on until this runs.
					EventQueue.invokeAndWait(() -> {});
					return c;
				}
		throw new AssertionError("no dialog opened");
	}

	/**
	 * This clicks every button below c whose text matches, at any depth.
	 */
	private static void press(Container c, String text) {
		for (Component k : c.getComponents())
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				((AbstractButton) k).doClick();
			else if (k instanceof Container)
				press((Container) k, text);
	}
}
