/*
 * Builds a window that stacks a right-facing and a left-facing animation strip into one PNG sprite
 * sheet. Load picks one strip, derives its partner and an atlas path from the file name, reads the
 * sheet size and frame count from the atlas if one exists, and draws a preview through
 * previewImage. Create then asks for a destination and calls createImage, which draws the same
 * two-row layout. The fields animationRight, animationLeft, sheetName and imageSize are set by
 * Load and read by Create, so Create stays disabled until a Load has found a pair.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SpritesheetCreator extends JFrame {

	private static final long serialVersionUID = 1L;
	private File animationRight, animationLeft;
	private String sheetName;
	private File atlas;
	/**
	 * Width and height of one strip; the sheet built from it is twice as tall. Null until a Load
	 * reads an atlas or a strip.
	 */
	private Point imageSize = null;
	private BufferedImage previewImage;
	private JPanel contentPane;
	private JTextField textField;
	private JMenuItem mntmLoad;
	private JMenuItem mntmCreate;
	private JSpinner spinner;
	private PreviewPanel previewPanel;
	private JScrollPane scrollPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SpritesheetCreator frame = new SpritesheetCreator();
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
	public SpritesheetCreator() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		setTitle("Spritesheet Creator");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);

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
				chooser.setDialogTitle("Open an Animation strip");
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// Strips are paired by the letter before the extension: the path has R.png
					// replaced by L.png, so walkR.png pairs with walkL.png, and the reverse for a
					// name ending in L.
					if (file.getName().split(".png")[0].endsWith("R")) {
						animationRight = file;
						animationLeft = new File(file.getAbsolutePath()
								.replace("R.png", "L.png"));
					} else if (file.getName().split(".png")[0].endsWith("L")) {
						animationLeft = file;
						animationRight = new File(file.getAbsolutePath()
								.replace("L.png", "R.png"));
					}
					// A name ending in neither letter leaves both fields as an earlier Load set
					// them.
					if (animationRight != null && animationLeft != null) {
						mntmCreate.setEnabled(animationRight != null);
						sheetName = animationRight.getName();
						// The shown name drops the extension and the R or L before it, so
						// walkR.png gives walk.
						textField.setText(sheetName.substring(0,
								sheetName.lastIndexOf('.') - 1));
						// The atlas sits beside the right strip with .atlas in place of .png, e.g.
						// walkR.atlas.
						atlas = new File(animationRight.getAbsolutePath().split(
								".png")[0]
								+ ".atlas");
						// Each Load starts with no size: its atlas gives it, or else previewImage
						// takes the right strip's own.
						imageSize = null;
						if (atlas.exists())
							readAtlas();
						previewImage();
					}
				}
			}
		});
		mnFile.add(mntmLoad);

		mntmCreate = new JMenuItem("Create");
		mntmCreate.setEnabled(false);
		mntmCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (animationRight != null) {
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"PNG Images", "png");
					chooser.setFileFilter(filter);
					chooser.setAcceptAllFileFilterUsed(false);
					chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					chooser.setCurrentDirectory(new File(System
							.getProperty("user.dir")));
					chooser.setDialogTitle("Save a new Spritesheet");
					int returnVal = chooser.showSaveDialog(null);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						if (chooser.getSelectedFile().isDirectory()) {
							// A chosen folder receives the sheet directly; with walkR.png and 8
							// frames the file is walk^8^2.png.
							File spriteSheet = new File(
									chooser.getSelectedFile().getAbsolutePath()
											+ "/"
											+ sheetName.substring(0, sheetName
													.lastIndexOf('.') - 1)
											+ "^" + spinner.getValue() + "^2"
											+ ".png");
							createImage(spriteSheet);
						} else {
							// A chosen file only supplies its folder; the sheet still gets the
							// generated name, not the one typed.
							File spriteSheet = new File(
									chooser.getSelectedFile().getParent()
											+ "/"
											+ sheetName.substring(0, sheetName
													.lastIndexOf('.') - 1)
											+ "^" + spinner.getValue() + "^2"
											+ ".png");
							createImage(spriteSheet);
						}
					}
				}
			}
		});
		mnFile.add(mntmCreate);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(splitPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		splitPane.setLeftComponent(panel);

		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JLabel lblName = new JLabel("Name:");
		panel.add(lblName);

		textField = new JTextField();
		panel.add(textField);
		textField.setColumns(10);

		JLabel lblFrames = new JLabel("Frames: ");
		panel.add(lblFrames);

		spinner = new JSpinner();
		spinner.setPreferredSize(new Dimension(50, 20));
		// Frame count starts at 0 with no lower or upper bound and steps by 1; readAtlas
		// overwrites it when an atlas gives a frame width.
		spinner.setModel(new SpinnerNumberModel(0, null, null, 1));
		panel.add(spinner);

		scrollPane = new JScrollPane();
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		splitPane.setRightComponent(scrollPane);

		previewPanel = new PreviewPanel();
		scrollPane.setViewportView(previewPanel);
		scrollPane.setPreferredSize(previewPanel.getPreferredSize());
	}

	/**
	 * Reads the atlas line by line, printing each, and drops spaces so a line such as "size: 512,
	 * 64" parses as the two numbers after the colon, split at the comma. Stops at the first "orig"
	 * line, whose first number is the frame width.
	 */
	private void readAtlas() {
		try (BufferedReader reader = new BufferedReader(
				new FileReader(atlas))) {
			String line;
			int frameWidth = 0;
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
				line = line.replaceAll(" ", "");
				// Only the first "size" line, the page's, is used: each Load unsets imageSize
				// before reading.
				if (line.contains("size") && imageSize == null) {
					imageSize = new Point(Integer.parseInt(line.split(":")[1]
							.split(",")[0]), Integer.parseInt(line.split(":")[1]
							.split(",")[1]));
				} else if (line.contains("orig")) {
					frameWidth = Integer
							.parseInt(line.split(":")[1].split(",")[0]);
					break;
				}
			}
			// Frame count is sheet width over frame width, e.g. 512 / 64 = 8; with no "orig" line
			// Frames keeps what it shows.
			if (frameWidth != 0)
				spinner.setValue(imageSize.x / frameWidth);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads both strips and draws the right one in the top half and the left one in the bottom
	 * half of a canvas twice imageSize's height. Without an atlas, imageSize takes the right
	 * strip's size, e.g. a 512x64 strip gives a 512x128 preview.
	 */
	private void previewImage() {
		BufferedImage right = null;
		BufferedImage left = null;
		try {
			right = ImageIO.read(animationRight);
			left = ImageIO.read(animationLeft);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imageSize == null)
			imageSize = new Point(right.getWidth(), right.getHeight());
		previewImage = new BufferedImage(imageSize.x, imageSize.y * 2,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = previewImage.createGraphics();
		// Magenta fills the canvas first so any area the strips do not cover stands out in the
		// preview.
		g.setColor(Color.MAGENTA);
		g.fillRect(0, 0, imageSize.x, imageSize.y * 2);
		g.drawImage(right, 0, 0, null);
		g.drawImage(left, 0, imageSize.y, null);
		g.dispose();
		// Handing the image to the panel resets its preferred size; revalidate lets the scroll
		// pane lay out scroll bars for the new size.
		previewPanel.setImage(previewImage);
		previewPanel.repaint();
		scrollPane.revalidate();
	}

	/**
	 * Builds the saved sheet in the same layout as the preview but leaves uncovered pixels
	 * transparent, and relies on imageSize having been set by the Load that enabled Create. A
	 * failed write is reported in a dialog.
	 */
	private void createImage(File file) {
		BufferedImage image = new BufferedImage(imageSize.x, imageSize.y * 2,
				BufferedImage.TYPE_INT_ARGB);
		BufferedImage right = null;
		BufferedImage left = null;
		try {
			right = ImageIO.read(animationRight);
			left = ImageIO.read(animationLeft);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Graphics g = image.createGraphics();
		g.drawImage(right, 0, 0, null);
		g.drawImage(left, 0, imageSize.y, null);
		g.dispose();
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			JOptionPane.showConfirmDialog(null, "Could not write "
					+ file.getName() + ".", "Error", JOptionPane.DEFAULT_OPTION);
		}
	}

	/**
	 * Accessors for the widgets the constructor builds.
	 */
	public JMenuItem getMntmLoad() {
		return mntmLoad;
	}
	public JMenuItem getMntmCreate() {
		return mntmCreate;
	}
	public JTextField getTextField() {
		return textField;
	}
	public JSpinner getSpinner() {
		return spinner;
	}
	public JPanel getPreviewPanel() {
		return previewPanel;
	}
	public JScrollPane getScrollPane() {
		return scrollPane;
	}
}
