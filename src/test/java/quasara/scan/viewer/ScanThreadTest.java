/*
 * Runs a feeder scan against a folder of three test images. The folder is passed to the virtual
 * scanner through a system property, and each case writes its own settings file. Black-and-white
 * scans must become CCITT group 4 TIFFs at the set resolution, and colour scans with JPEG set must
 * become three-channel JPEGs carrying the label stamp. The shared helper answers the "more pages"
 * question with no, waits for the scan thread to end, and returns the pages of the single
 * document.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.ScanConstants;

/** A scan pass over the virtual scanner's folder, started as the Start button does. */
class ScanThreadTest {

	@Test
	void blackAndWhiteScanAddsEachImageAsG4Tiff() throws Exception {
		List<BatchPage> pages = scan("<dpi>300</dpi><color>0</color>", "", true);
		for (BatchPage page : pages) {
			try (ImageInputStream in = ImageIO.createImageInputStream(page.getFile())) {
				ImageReader reader = null;
				for (Iterator<ImageReader> it = ImageIO.getImageReaders(in); it.hasNext();) {
					ImageReader r = it.next();
					// Of the registered TIFF readers, the loop keeps the last one that comes from
					// the JDK's own module.
					reader = r.getClass().getModule() == ImageIO.class.getModule() ? r : reader; // the JDK's: its tags as written
				}
				reader.setInput(in);
				TIFFDirectory tags = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
				assertEquals(BaselineTIFFTagSet.COMPRESSION_CCITT_T_6, tags.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0));
				assertEquals(300, tags.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsInt(0));
				assertEquals(300, tags.getTIFFField(BaselineTIFFTagSet.TAG_Y_RESOLUTION).getAsInt(0));
				// The test images are 827 by 1169 pixels, and the scan keeps that size.
				assertEquals(827, reader.getWidth(0));
				assertEquals(1169, reader.getHeight(0));
				BufferedImage img = reader.read(0);
				assertEquals(0xFF000000, img.getRGB(200, 120)); // the bar stays black on white
				assertEquals(0xFFFFFFFF, img.getRGB(10, 10));
			}
		}
	}

	@Test
	void colourJpegScanAddsEachImageAsJpegWithTheLabel() throws Exception {
		String label = "<LABEL><text>MMMM</text><x>100</x><y>300</y><w>400</w><h>100</h><font>Dialog</font>"
				+ "<fontSize>60</fontSize><active>1</active></LABEL>";
		for (BatchPage page : scan("<dpi>200</dpi><color>2</color><jpeg>1</jpeg><quality>85</quality>", label, true)) {
			assertTrue(page.getFile().getName().endsWith(".jpg"));
			BufferedImage img = ImageIO.read(page.getFile());
			assertEquals(3, img.getColorModel().getNumComponents());
			assertEquals(827, img.getWidth());
			int darkest = 255;
			// Scans the label's box, x 100 to 499 and y 300 to 399 as set in the LABEL element,
			// for the lowest blue channel value. Text stamped there brings it below 100.
			for (int x = 100; x < 500; x++) {
				for (int y = 300; y < 400; y++) {
					darkest = Math.min(darkest, img.getRGB(x, y) & 0xFF);
				}
			}
			assertTrue(darkest < 100, "label stamp");
		}
	}

	@Test
	void scanOffWindowsNeedsNoTwainSourceName() throws Exception {
		// With named false the status bar keeps its "no scanner chosen" text, and the scan still
		// adds all three pages.
		assertEquals(3, scan("<dpi>150</dpi><color>0</color>", "", false).size());
	}

	/**
	 * Starts the program with the scan settings, scans in feeder mode the three images of a folder and answers "more pages?" with no;
	 * named: the status bar names the scanner, as start() does on Windows.
	 */
	private static List<BatchPage> scan(String scan, String more, boolean named) throws Exception {
		File folder = ViewerFixture.newBatchDir();
		for (String name : new String[] { "1.jpg", "2.jpg", "3.jpg" }) {
			ViewerFixture.page(folder, name);
		}
		// The property is cleared after the scan so that it does not reach other tests.
		System.setProperty("morena.scanner.dir", folder.getPath());
		File cfg = new File(folder, "scan.keydoxscan");
		// The case's scan elements are added inside the scan element after feed and no_sep, and
		// the extra element, such as a LABEL, is added after it.
		Files.writeString(cfg.toPath(), "<root><scan><feed>1</feed><no_sep>1</no_sep>" + scan + "</scan>" + more + "</root>");
		BatchViewer viewer = ViewerFixture.start(cfg.getPath());
		// The answer is set to no before the scan starts, so the question after the last page ends
		// the scan with one document. It is set back to yes afterwards.
		ViewerFixture.answer(JOptionPane.NO_OPTION);
		ViewerFixture.MESSAGES.clear();
		SwingUtilities.invokeAndWait(() -> {
			if (named) {
				ViewerFixture.find(viewer.getContentPane(), JLabel.class, l -> "Kein Scanner ausgewählt".equals(l.getText()))
						.setText("Virtuelle Bildquelle");
			}
			viewer.buttonStartActionPerformed(null);
		});
		// Waits until the thread has died and the one document holds all three pages.
		ViewerFixture.waitFor(() -> !viewer.getScanThread().isAlive() && viewer.getBatchProcessor().getCountDocs() == 1
				&& viewer.getBatchProcessor().getDocument(0).getPages().size() == 3, "three scanned pages");
		ViewerFixture.answer(JOptionPane.YES_OPTION);
		System.clearProperty("morena.scanner.dir");
		// The "more pages" question must have been shown.
		assertTrue(ViewerFixture.MESSAGES.contains(ScanConstants.BUNDLE.getString("scanThread.MorePages")));
		List<BatchPage> pages = viewer.getBatchProcessor().getDocument(0).getPages();
		ViewerFixture.close(viewer);
		return pages;
	}
}
