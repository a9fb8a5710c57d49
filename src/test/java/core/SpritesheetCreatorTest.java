/*
 * Drives a SpritesheetCreator window through its menus as a user would, with AsUser clicking items
 * and answering its file choosers. Each test first writes a pair of strips, named with R and L,
 * into a temporary folder, and sometimes an atlas for the R strip. Loading either strip fills the
 * name, frame count and preview, and creating writes a sheet that is read back by name.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpritesheetCreatorTest {

	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SpritesheetCreator frame;

	@Before
	public void open() throws Exception {
		// The window is built and shown on the event thread. AsUser.answer takes any showing
		// dialog, so each test gets a fresh frame, and @After disposes of it.
		EventQueue.invokeAndWait(() -> {
			frame = new SpritesheetCreator();
			frame.setVisible(true);
		});
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
	}

	/** A red right strip whose last 16 columns are transparent, a blue left strip. */
	private void strips(String name, int width, int height) throws Exception {
		BufferedImage right = AsUser.image(width, height, RED);
		// Writing zeros over columns width-16 to width-1 makes them fully transparent; for a width
		// of 64 that is columns 48 to 63.
		right.setRGB(width - 16, 0, 16, height, new int[16 * height], 0, 16);
		ImageIO.write(right, "png", new File(tmp.getRoot(), name + "R.png"));
		ImageIO.write(AsUser.image(width, height, BLUE), "png", new File(tmp.getRoot(), name + "L.png"));
	}

	private void atlas(String name, int width, int height, int frameWidth) throws Exception {
		// A one-region atlas beside the R strip, whose region is one frame wide. The tests expect
		// strip width over frame width as the count: 64/16 = 4 and 96/32 = 3.
		Files.write(new File(tmp.getRoot(), name + "R.atlas").toPath(), ("\n" + name + "R.png\nsize: " + width
				+ ", " + height + "\nformat: RGBA8888\n" + name + "\n  rotate: false\n  xy: 0, 0\n  size: "
				+ frameWidth + ", " + height + "\n  orig: " + frameWidth + ", " + height + "\n").getBytes());
	}

	private void load(String file) throws Exception {
		AsUser.click(frame.getMntmLoad());
		AsUser.answer(new File(tmp.getRoot(), file), null);
	}

	private BufferedImage create(File picked, String sheet) throws Exception {
		AsUser.click(frame.getMntmCreate());
		AsUser.answer(picked, null);
		// The sheet lands in the chosen folder, or in the folder that holds a chosen file.
		return ImageIO.read(new File(picked.isDirectory() ? picked : picked.getParentFile(), sheet));
	}

	@Test
	public void loadPairsTheStripsAndReadsTheAtlas() throws Exception {
		strips("run", 64, 16);
		atlas("run", 64, 16, 16);
		load("runL.png");
		assertEquals("run", frame.getTextField().getText());
		assertEquals(4, frame.getSpinner().getValue());
		assertTrue(frame.getMntmCreate().isEnabled());
		// The right strip sits above the left one, so the preview is 64 wide and 16 + 16 high.
		assertEquals(new Dimension(64, 32), frame.getPreviewPanel().getPreferredSize());
		BufferedImage shown = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		EventQueue.invokeAndWait(() -> frame.getPreviewPanel().paint(shown.getGraphics()));
		assertEquals(RED, shown.getRGB(0, 0));
		assertEquals(BLUE, shown.getRGB(0, 16));
		// The preview paints the red strip's transparent tail magenta, while the written sheet
		// keeps it transparent.
		assertEquals(Color.MAGENTA.getRGB(), shown.getRGB(63, 0));
	}

	@Test
	public void createWritesRightOverLeftIntoThePickedFolder() throws Exception {
		strips("run", 64, 16);
		atlas("run", 64, 16, 16);
		load("runR.png");
		// The 4 in the name is the count read from the atlas; with no atlas, the last test expects
		// 0 there.
		BufferedImage sheet = create(tmp.newFolder("out"), "run^4^2.png");
		assertEquals(64, sheet.getWidth());
		assertEquals(32, sheet.getHeight());
		assertEquals(RED, sheet.getRGB(0, 0));
		assertEquals(BLUE, sheet.getRGB(0, 16));
		assertEquals(0, sheet.getRGB(63, 0) >>> 24);
		assertEquals(64, create(new File(tmp.newFolder("other"), "picked.png"), "run^4^2.png").getWidth());
	}

	@Test
	public void aStripNamedWithNeitherRNorLChangesNothing() throws Exception {
		ImageIO.write(AsUser.image(16, 16, RED), "png", new File(tmp.getRoot(), "hill.png"));
		load("hill.png");
		assertEquals("", frame.getTextField().getText());
		assertFalse(frame.getMntmCreate().isEnabled());
	}

	@Test
	public void aSecondLoadReadsItsOwnAtlas() throws Exception {
		strips("run", 64, 16);
		atlas("run", 64, 16, 16);
		strips("jump", 96, 32);
		atlas("jump", 96, 32, 32);
		load("runR.png");
		load("jumpR.png");
		// The second atlas replaces the first, giving 96/32 = 3 frames and a 96 by 64 preview.
		assertEquals(3, frame.getSpinner().getValue());
		assertEquals(new Dimension(96, 64), frame.getPreviewPanel().getPreferredSize());
	}

	@Test
	public void aPairWithNoAtlasTakesTheStripSize() throws Exception {
		strips("walk", 48, 16);
		load("walkR.png");
		// Without an atlas, the preview still takes the strip size: two 48 by 16 strips stacked.
		assertEquals(new Dimension(48, 32), frame.getPreviewPanel().getPreferredSize());
		BufferedImage sheet = create(tmp.getRoot(), "walk^0^2.png");
		assertEquals(48, sheet.getWidth());
		assertEquals(32, sheet.getHeight());
	}
}
