/*
 * Drives a TextureCutter window with AsUser: item 0 of its first menu loads an image series and
 * item 1 saves tiles into a picked folder. Test images, all H pixels high, are written to a
 * temporary folder, and the saved tiles are read back by name. The tests expect fully transparent
 * tiles to be left out while the tile numbers run on across the series.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextureCutterTest {

	private static final int H = 8;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TextureCutter frame;

	@Before
	public void open() throws Exception {
		EventQueue.invokeAndWait(() -> {
			frame = new TextureCutter();
			frame.setVisible(true);
		});
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
	}

	private JMenuItem item(int index) {
		return frame.getJMenuBar().getMenu(0).getItem(index);
	}

	private String shown() {
		// The text area is the first component of the content pane; it lists the series after a
		// load and reads Done! after a save.
		return ((JTextArea) frame.getContentPane().getComponent(0)).getText();
	}

	/** sky-0.png, 2500 wide with columns 1024 to 2047 transparent, and sky-1.png, 900 wide. */
	private void loadSky() throws Exception {
		BufferedImage sky0 = AsUser.image(2500, H, 0xff336699);
		// Writing zeros here clears columns 1024 to 2047, so the second 1024-wide tile of sky-0 is
		// fully transparent.
		sky0.setRGB(1024, 0, 1024, H, new int[1024 * H], 0, 1024);
		ImageIO.write(sky0, "png", new File(tmp.getRoot(), "sky-0.png"));
		ImageIO.write(AsUser.image(900, H, 0xff99cc33), "png", new File(tmp.getRoot(), "sky-1.png"));
		load("sky-0.png");
	}

	private void load(String file) throws Exception {
		AsUser.click(item(0));
		AsUser.answer(new File(tmp.getRoot(), file), null);
	}

	private void save(File folder) throws Exception {
		AsUser.click(item(1));
		AsUser.answer(folder, null);
	}

	private static String[] files(File directory) {
		String[] names = directory.list();
		// File.list gives no fixed order, so the names are sorted before they are compared.
		Arrays.sort(names);
		return names;
	}

	private static BufferedImage tile(File directory, String name) throws Exception {
		return ImageIO.read(new File(directory, name));
	}

	@Test
	public void loadListsTheSeries() throws Exception {
		loadSky();
		assertEquals("sky-0.png\nsky-1.png", shown());
		assertTrue(item(1).isEnabled());
		load("sky-1.png");
		assertEquals("sky-0.png\nsky-1.png", shown());
	}

	@Test
	public void saveIntoSpritesCutsTilesAndLeavesTransparentOnesOut() throws Exception {
		loadSky();
		File sprites = tmp.newFolder("sprites");
		save(sprites);
		File sky = new File(sprites, "sky");
		// sky-0 splits at 1024 into columns 0-1023, 1024-2047 and 2048-2499; the transparent
		// middle tile 1 is skipped, and sky-1 carries the count on as tile 3.
		assertArrayEquals(new String[] { "sky[0,0].png", "sky[0,2].png", "sky[0,3].png" }, files(sky));
		assertEquals(1024, tile(sky, "sky[0,0].png").getWidth());
		assertEquals(H, tile(sky, "sky[0,0].png").getHeight());
		BufferedImage edge = tile(sky, "sky[0,2].png");
		assertEquals(1024, edge.getWidth());
		// The last tile of sky-0 holds 2500 - 2048 = 452 opaque columns, 0 to 451, and is padded
		// with transparency to 1024.
		assertEquals(0xff, edge.getRGB(451, 0) >>> 24);
		assertEquals(0, edge.getRGB(452, 0) >>> 24);
		assertEquals(900, tile(sky, "sky[0,3].png").getWidth());
		assertEquals("Done!", shown());
	}

	@Test
	public void saveRefusesOtherFoldersAndOverwritesAfterYes() throws Exception {
		loadSky();
		File other = tmp.newFolder("art");
		save(other);
		// The folder art is refused with a message, and pressing OK leaves it empty.
		assertEquals("Invalid file directory.", ((JOptionPane) AsUser.answer(null, "OK")).getMessage());
		assertEquals(0, other.list().length);

		File named = tmp.newFolder("sky");
		save(named);
		// A folder named after the series takes the tiles directly.
		assertEquals(3, named.list().length);

		File sprites = tmp.newFolder("sprites");
		// A stale file already in sprites/sky makes the save ask before overwriting; after Yes,
		// only the three new tiles remain.
		File stale = new File(tmp.newFolder("sprites", "sky"), "stale.png");
		assertTrue(stale.createNewFile());
		load("sky-0.png");
		save(sprites);
		assertTrue(((String) ((JOptionPane) AsUser.answer(null, "Yes")).getMessage()).contains("Overwrite files?"));
		assertArrayEquals(new String[] { "sky[0,0].png", "sky[0,2].png", "sky[0,3].png" },
				files(new File(sprites, "sky")));
	}

	@Test
	public void eachImageGetsTilesOfItsOwnSize() throws Exception {
		ImageIO.write(AsUser.image(10, 10, 0xff336699), "png", new File(tmp.getRoot(), "hill-0.png"));
		ImageIO.write(AsUser.image(20, 20, 0xff336699), "png", new File(tmp.getRoot(), "hill-1.png"));
		load("hill-0.png");
		File hill = tmp.newFolder("hill");
		save(hill);
		// Images narrower than 1024 each give one tile of their own width and height.
		assertEquals(10, tile(hill, "hill[0,0].png").getWidth());
		assertEquals(20, tile(hill, "hill[0,1].png").getWidth());
		assertEquals(20, tile(hill, "hill[0,1].png").getHeight());
	}
}
