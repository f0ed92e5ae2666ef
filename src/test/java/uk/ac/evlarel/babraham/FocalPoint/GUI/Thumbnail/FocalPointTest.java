/*
 * Tests the thumbnail browser on a shared temporary folder. makeFolder fills it with one
 * ImageJ-made file per panel type plus a few files that are not images. It also sets the
 * Preferences singleton to defer large images and to list every file. Each test builds FilePanels,
 * or the whole application, on that folder and polls the event thread until the thumbnails settle.
 * Any test that changes a preference, or adds a file, sets it back afterwards because the folder
 * and the singleton are shared by all the tests.
 */
package uk.ac.evlarel.babraham.FocalPoint.GUI.Thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;
import ij.plugin.filter.AVI_Writer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.evlarel.babraham.FocalPoint.FocalPointApplication;
import uk.ac.evlarel.babraham.FocalPoint.Preferences.Preferences;

public class FocalPointTest {

	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	private static File folder;

	/** One file for each panel type, made with ImageJ. */
	@BeforeClass
	public static void makeFolder () throws IOException {
		folder = tmp.newFolder("images");
		new FileSaver(IJ.createImage("png", "RGB ramp", 400, 300, 1)).saveAsPng(path("a.png"));
		// A TIFF stack saved under an .lsm name; the cases below expect it to get the LSM panel.
		new FileSaver(IJ.createImage("stack", "8-bit ramp", 200, 120, 5)).saveAsTiffStack(path("b.lsm"));
		ImagePlus hyper = IJ.createImage("hyper", "8-bit ramp", 100, 80, 6);
		// The six planes become 2 channels by 3 slices, which the expected details text "2
		// channels 3 slices" depends on.
		hyper.setDimensions(2, 3, 1);
		new FileSaver(hyper).saveAsTiffStack(path("b.tif"));
		new AVI_Writer().writeImage(IJ.createImage("movie", "8-bit ramp", 160, 120, 4), path("c.avi"), AVI_Writer.NO_COMPRESSION, 7);
		new FileSaver(IJ.createImage("grey", "8-bit ramp", 300, 60, 1)).saveAsPgm(path("d.pgm"));
		// Two RGB channels of two slices each, read through the Bio-Formats reader.
		ImagePlus rgb = IJ.createImage("rgb", "RGB white", 40, 30, 4);
		rgb.setDimensions(2, 2, 1);
		new FileSaver(rgb).saveAsTiffStack(path("d.stk"));
		// e.txt is plainly not an image, while fake.png has an image name but text content, so its
		// load fails with "unreadable file".
		Files.writeString(new File(folder, "e.txt").toPath(), "notes\n");
		Files.writeString(new File(folder, "fake.png").toPath(), "notes\n");
		// A yellow 2x2 RGB image, read through the Bio-Formats reader.
		byte [] yellow = "P6\n2 2\n255\n\377\377\0\377\377\0\377\377\0\377\377\0".getBytes("ISO-8859-1");
		Files.write(new File(folder, "y.pgm").toPath(), yellow);
		Preferences prefs = Preferences.getInstance();
		// Deferral is on for every test; largeFilesWaitForAClick turns it off only briefly.
		prefs.setDeferLargeImages(true);
		prefs.setShowOnlyImages(false);
		// The expected preferred widths of 150 below come from this thumbnail width.
		ThumbnailPanel.thumbnailWidth = 150;
	}

	private static String path (String name) {
		return new File(folder, name).getPath();
	}

	private static boolean hasLabel (Container c, String text) {
		for (Component child : c.getComponents()) {
			// Only direct children are checked, not labels nested deeper.
			if (child instanceof JLabel && ((JLabel)child).getText().equals(text)) return true;
		}
		return false;
	}

	private static int count (Container c, Class<?> type) {
		int n = 0;
		for (Component child : c.getComponents()) {
			// count does not look inside a matching component, so a FilePanel nested in another
			// FilePanel is not counted.
			if (type.isInstance(child)) n++;
			else if (child instanceof Container) n += count((Container)child, type);
		}
		return n;
	}

	/** Made on the event thread, which then stays busy for a while, as when a folder is opened. */
	private static ThumbnailPanel thumbnail (String name) throws Exception {
		// The one-element array lets the lambda pass the panel back to the test thread.
		FilePanel[] panel = new FilePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new FilePanel(new File(folder, name));
			try {
				// Keeping the event thread busy right after the panel is built checks that the
				// thumbnail still arrives, as it must when a whole folder is opened.
				Thread.sleep(500);
			}
			catch (InterruptedException e) {}
		});
		return panel[0].getThumbnailPanel();
	}

	/** Waits for the condition to hold on the event thread. */
	private static void await (String what, Callable<Boolean> condition) throws Exception {
		for (int i=0;i<200;i++) {
			FutureTask<Boolean> task = new FutureTask<Boolean>(condition);
			// The condition runs on the event thread, so it reads Swing state in step with the
			// panel's own updates.
			SwingUtilities.invokeAndWait(task);
			if (task.get()) return;
			Thread.sleep(50);
		}
		fail(what);
	}

	@Test
	public void eachFileGetsItsPanelAndThumbnail () throws Exception {
		ThumbnailPanel fake = thumbnail("fake.png");
		await("unreadable file", () -> hasLabel(fake, "[Couldn't load: unreadable file]"));
		// Each case gives the file, its panel class, its preferred height at width 150, and its
		// details label. For example, a.png is 400 by 300, so 300*150/400 = 112.5 gives 112. For
		// b.lsm, 120*150/200 = 90. For d.pgm, 60*150/300 = 30. d.stk expects 224, twice the 112 of
		// one 40 by 30 image.
		Object[][] cases = {
				{"a.png", SimpleThumbnailPanel.class, 112, "400 x 300px 1 channel 1 slice"},
				{"b.lsm", LSMThumbnailPanel.class, 90, "200 x 120px 1 channel 5 slices"},
				{"b.tif", SimpleThumbnailPanel.class, 120, "100 x 80px 2 channels 3 slices"},
				{"c.avi", AVIThumbnailPanel.class, 112, "160 x 120px 1 channel 4 slices"},
				{"d.pgm", BioFormatsThumbnailPanel.class, 30, "300 x 60px 1 channel 1 slice"},
				{"d.stk", BioFormatsThumbnailPanel.class, 224, "40 x 30px 2 channels 2 slices"},
				{"y.pgm", BioFormatsThumbnailPanel.class, 150, "2 x 2px 1 channel 1 slice"}};
		ThumbnailPanel panel = null;
		for (Object[] c : cases) {
			// p is a fresh local the lambda can capture; panel keeps the last case, the yellow
			// y.pgm, for the paint check.
			ThumbnailPanel p = panel = thumbnail((String)c[0]);
			assertSame(c[1], p.getClass());
			// The thumbnail is resized and shown when the panel takes the image's height.
			await((String)c[3], () -> p.getPreferredSize().equals(new Dimension(150, (Integer)c[2])) && hasLabel(p.fileDetails, (String)c[3]));
		}
		BufferedImage drawn = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		panel.setSize(150, 150);
		panel.paint(drawn.getGraphics());
		// The alpha byte is masked off, so only the colour at pixel (10,10) must be pure yellow.
		assertEquals(0xffff00, drawn.getRGB(10, 10) & 0xffffff);
		// Built straight on the test thread and checked at once: a text file gets its panel
		// without waiting for a load.
		FilePanel text = new FilePanel(new File(folder, "e.txt"));
		assertSame(NotAnImageThumbnailPanel.class, text.getThumbnailPanel().getClass());
		assertFalse(text.getThumbnailPanel().isImage());
	}

	@Test
	public void largeFilesWaitForAClick () throws Exception {
		File big = new File(folder, "big.gif");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.write("GIF89a".getBytes());
			// About 21 MiB, with a GIF header and zeros after it, is large enough to be deferred
			// and ends up with the Bio-Formats panel.
			f.setLength(21*1024*1024);
		}
		try {
			ThumbnailPanel panel = new FilePanel(big).getThumbnailPanel();
			assertTrue(panel instanceof BioFormatsThumbnailPanel);
			assertTrue(panel.deferLoading);
			assertTrue(hasLabel(panel, "[Click to load]"));
			// A single click at (5,5), delivered on the event thread, starts the deferred load.
			SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
			// Once loading, the row's own listener hears the mouse again.
			assertEquals(0, panel.getMouseListeners().length);

			// With deferral off, a new panel for the same file loads at once.
			Preferences.getInstance().setDeferLargeImages(false);
			assertFalse(new FilePanel(big).getThumbnailPanel().deferLoading);
		}
		finally {
			// The finally block restores the setting from makeFolder and removes big.gif, so the
			// folder keeps the nine files that showOnlyImagesLeavesOutOtherFiles counts.
			Preferences.getInstance().setDeferLargeImages(true);
			big.delete();
		}
	}

	@Test
	public void preferencesAreSavedAndReadBack () throws Exception {
		Preferences prefs = Preferences.getInstance();
		try {
			// A folder that does not exist is refused with an IOException.
			prefs.setPathToImageJ(new File(folder, "missing"));
			fail();
		}
		catch (IOException e) {}
		prefs.setPathToImageJ(folder);
		prefs.setIconWidth(90);
		prefs.setShowOnlyImages(true);
		prefs.savePreferences();

		// A second instance, made through the private constructor, reads what was saved instead of
		// the singleton's state in memory.
		Constructor<Preferences> c = Preferences.class.getDeclaredConstructor();
		c.setAccessible(true);
		Preferences read = c.newInstance();
		assertEquals(folder.getAbsoluteFile(), read.pathToImageJ());
		assertEquals(90, read.iconWidth());
		assertTrue(read.showOnlyImages());
		// Deferral was never set here; it round-trips from the value set in makeFolder.
		assertTrue(read.deferLargeImages());

		// The values are put back and saved again, so later reads see the defaults the other tests
		// expect.
		prefs.setPathToImageJ(null);
		prefs.setIconWidth(150);
		prefs.setShowOnlyImages(false);
		prefs.savePreferences();
	}

	@Test
	public void showOnlyImagesLeavesOutOtherFiles () throws Exception {
		FocalPointApplication app = new FocalPointApplication();
		try {
			SwingUtilities.invokeAndWait(() -> app.openFolder(folder));
			// Nine files: the eight made in makeFolder as images, including fake.png, plus e.txt.
			assertEquals(9, count(app.getContentPane(), FilePanel.class));
			Preferences.getInstance().setShowOnlyImages(true);
			SwingUtilities.invokeAndWait(() -> app.openFolder(folder));
			// Only e.txt drops out, because fake.png passes on its .png name.
			assertEquals(8, count(app.getContentPane(), FilePanel.class));
		}
		finally {
			Preferences.getInstance().setShowOnlyImages(false);
			app.dispose();
		}
	}
}
