/*
 * Cuts one background image, or a numbered series of them, into tiles of at most 1024 by 1024
 * pixels and writes each tile that is not fully transparent as its own PNG. Load fills backgrounds
 * with the chosen file and, for a name containing a dash, the siblings of its numbered series,
 * listing the names in the text area. Save picks an output folder and starts createImages at index
 * 0, which cuts that image and then calls itself for the next one. backgroundName, shared by Load,
 * Save and the tile names, is set on each Load.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TextureCutter extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JMenuItem mntmLoad;
	/**
	 * Files to cut, in the order their tiles are laid out left to right; rebuilt from scratch on
	 * each Load.
	 */
	private ArrayList<File> backgrounds = new ArrayList<File>();
	private String backgroundName;
	/**
	 * Reset by createImages for each image, so images of different sizes in one series each get
	 * their own tile size.
	 */
	private Dimension tileSize = new Dimension(1024, 1024);
	private JMenuItem mntmSave;
	private JTextArea textArea;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					TextureCutter frame = new TextureCutter();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public TextureCutter() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		setTitle("Tileset Creator");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		contentPane.add(textArea, BorderLayout.NORTH);
		textArea.setColumns(10);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		mntmLoad = new JMenuItem("Load");
		mntmLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"PNG Images", "png");
				chooser.setFileFilter(filter);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setCurrentDirectory(new File(System
						.getProperty("user.dir")));
				chooser.setDialogTitle("Open a background image");
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					backgrounds.clear();
					backgrounds.add(chooser.getSelectedFile());
					textArea.setText(backgrounds.get(0).getName());
					backgroundName = backgrounds.get(0).getName()
							.replace(".png", "");
					// Series names are base-number: for "sky-2.png" the base is "sky", the text
					// before the first dash.
					if (backgroundName.contains("-")) {
						backgroundName = backgroundName.split("-")[0];
						// A later file of a series, e.g. "sky-2.png", starts the list at "sky-0.png".
						File tempFile = new File(backgrounds.get(0).getParent() + "/"
								+ backgroundName + "-0.png");
						if (tempFile.exists()) {
							backgrounds.set(0, tempFile);
							textArea.setText(tempFile.getName());
						}
						// Each next file is base-N.png with N the current list length, so with
						// sky-0 to sky-3 present the list grows sky-0, sky-1, sky-2, sky-3 and
						// stops at the first missing number.
						while ((tempFile = new File(backgrounds.get(0)
								.getParentFile().getAbsolutePath()
								+ "/"
								+ backgroundName
								+ "-"
								+ backgrounds.size()
								+ ".png")).exists()) {
							backgrounds.add(tempFile);
							textArea.setText(textArea.getText() + "\n"
									+ backgrounds.get(backgrounds.size() - 1)
											.getName());
						}
					}
					mntmSave.setEnabled(true);
				}
			}
		});
		mnFile.add(mntmLoad);

		mntmSave = new JMenuItem("Save");
		mntmSave.setEnabled(false);
		mntmSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"PNG Images", "png");
				chooser.setFileFilter(filter);
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setCurrentDirectory(new File(System
						.getProperty("user.dir")));
				chooser.setDialogTitle("Save a new tile set");
				int returnVal = chooser.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// matches takes the whole folder name as a pattern: a folder named like the
					// base gets the tiles directly, and a folder named sprites gets them in a
					// subfolder named after the base.
					if (chooser.getSelectedFile().getName()
							.matches(backgroundName)) {
						createImages(chooser.getSelectedFile(), 0, 0, 0);
						mntmSave.setEnabled(false);
					} else if (chooser.getSelectedFile().getName()
							.matches("sprites")) {
						File directory = new File(chooser.getSelectedFile()
								.getAbsolutePath()
								+ "/" + backgroundName);
						if (directory.exists()) {
							// Yes empties the subfolder, writes the tiles and returns with Save
							// still enabled; No writes nothing.
							int overwrite = JOptionPane.showConfirmDialog(null,
									"Directory already exists.\n"
											+ "Overwrite files?", "Overwrite",
											JOptionPane.YES_NO_OPTION);
							if (overwrite == JOptionPane.YES_OPTION) {
								for (File f : directory.listFiles())
									f.delete();
								createImages(directory, 0, 0, 0);
								return;
							}
						} else {
							directory.mkdir();
							createImages(directory, 0, 0, 0);
							mntmSave.setEnabled(false);
						}
					} else {
						JOptionPane.showConfirmDialog(null,
								"Invalid file directory.", "Invalid",
								JOptionPane.DEFAULT_OPTION);
					}
				}
			}
		});
		mnFile.add(mntmSave);
	}

	private void createImages(File directory, int index, int rowOffset,
			int columnOffset) {
		BufferedImage fullImage = null;

		try {
			fullImage = ImageIO.read(backgrounds.get(index));
		} catch (IOException e) {
			e.printStackTrace();
			// An image that cannot be read is shown and ends the save, so "Done!" is not shown.
			JOptionPane.showConfirmDialog(null, "Could not read "
					+ backgrounds.get(index).getName() + ".", "Error",
					JOptionPane.DEFAULT_OPTION);
			throw new UncheckedIOException(e);
		}

		// Each side is capped at 1024, so an image smaller than that becomes a single tile of its
		// own size.
		tileSize.setSize(
				fullImage.getWidth() > 1024 ? 1024 : fullImage
						.getWidth(),
				fullImage.getHeight() > 1024 ? 1024 : fullImage
						.getHeight());

		// getHeight and getWidth return doubles, so the division keeps its fraction and ceil
		// counts a partial last tile: 2500x1500 gives 2 rows by 3 columns of 1024.
		BufferedImage[][] tileArray = new BufferedImage[(int) Math
				.ceil(fullImage.getHeight() / tileSize.getHeight())][(int) Math
				.ceil(fullImage.getWidth() / tileSize.getWidth())];

		for (int row = 0; row < tileArray.length; row++) {
			for (int col = 0; col < tileArray[0].length; col++) {
				tileArray[row][col] = new BufferedImage(tileSize.width,
						tileSize.height, BufferedImage.TYPE_INT_ARGB);
				Graphics g = tileArray[row][col].createGraphics();
				// Edge tiles copy only what remains of the image, e.g. 2500 - 2048 = 452 pixels in
				// the third column, leaving the rest of the 1024 tile transparent.
				Rectangle sub = new Rectangle(tileSize.width * col,
						tileSize.height * row,
						((tileSize.width * col)
								+ tileSize.width <= fullImage.getWidth() ? tileSize.width
								: fullImage.getWidth() - (tileSize.width * col)),
						((tileSize.height * row)
								+ tileSize.height <= fullImage.getHeight() ? tileSize.height
								: fullImage.getHeight() - (tileSize.height * row)));
				g.drawImage(
						fullImage.getSubimage(sub.x, sub.y, sub.width,
								sub.height), 0, 0,
						null);
				g.dispose();
				// Alpha values of the whole tile, one int per pixel, fill this array for the check
				// below.
				int[] alphaPixels = new int[tileSize.width * tileSize.height];
				tileArray[row][col].getAlphaRaster().getPixels(0, 0,
						tileSize.width, tileSize.height, alphaPixels);

				// Only write tiles that contain at least one non-transparent pixel
				for (int b : alphaPixels) {
					if (b != 0) {
						try {
							// Names carry row and column in the combined grid, e.g. sky[1,4].png;
							// the loop breaks after the first visible pixel so each tile is
							// written once.
							File tile = new File(directory.getAbsolutePath()
									+ "/" + backgroundName + "[" + (row + rowOffset)
									+ "," + (col + columnOffset) + "].png");
							ImageIO.write(tileArray[row][col], "png", tile);
						} catch (IOException e) {
							// A tile that cannot be written is shown and ends the save, so "Done!" is
							// not shown.
							JOptionPane.showConfirmDialog(null,
									"Could not write the tiles.", "Error",
									JOptionPane.DEFAULT_OPTION);
							throw new UncheckedIOException(e);
						}
						break;
					}
				}
			}
		}

		// The next image's columns start where this one's end: if sky-0 has 3 columns, sky-1's
		// first column is 3. Rows always restart at 0.
		if (index < backgrounds.size() - 1)
			createImages(directory, index + 1, 0, tileArray[0].length
					+ columnOffset);

		// Runs after each recursive call returns, so the text is set once the last image is cut.
		textArea.setText("Done!");
	}
}
