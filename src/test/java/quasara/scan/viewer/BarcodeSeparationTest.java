/*
 * Checks how pages fed one by one through BatchViewer.addNewPage are grouped into documents in
 * BatchList.xml. codePage draws Code 39 pages, batchList reduces the list on disk to a string such
 * as "[a b][c]", and arrive feeds pages and waits for that string to end as expected. The one test
 * changes the settings step by step while the batch keeps growing. Each expected string therefore
 * starts with the last document of the step before, which shows that the new pages did not join
 * it.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code39Writer;

import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.util.ScanSettings;

/** Pages arriving through BatchViewer.addNewPage are split into documents as the settings say. */
class BarcodeSeparationTest {

	/** A white A4 page at 100 dpi with Code 39 codes, each given as "TEXT@top" (top edge in px). */
	static File codePage(File dir, String name, String... codes) throws IOException {
		BufferedImage img = new BufferedImage(827, 1169, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 827, 1169);
		for (String code : codes) {
			String[] c = code.split("@");
			// Each code is encoded as a 500×80 image and drawn at x 150, with the given top edge.
			g.drawImage(MatrixToImageWriter.toBufferedImage(new Code39Writer().encode(c[0], BarcodeFormat.CODE_39, 500, 80)),
					150, Integer.parseInt(c[1]), null);
		}
		g.dispose();
		File f = new File(dir, name);
		ImageIO.write(img, "jpeg", f);
		return f;
	}

	/** The documents of BatchList.xml on disk, e.g. "[a b][c]" (page file names without extension). */
	static String batchList(File dir) {
		StringBuilder sb = new StringBuilder();
		try {
			Matcher m = Pattern.compile("<doc|</doc>|([^/>]+)\\.\\w+</file>")
					.matcher(Files.readString(new File(dir, "BatchList.xml").toPath()));
			while (m.find()) {
				sb.append(m.group(1) != null ? m.group(1) + " " : m.group().equals("<doc") ? "[" : "]");
			}
		} catch (IOException e) {
			// not written yet
		}
		// Each name is appended with a space, so " ]" is trimmed; "[x y ]" becomes "[x y]".
		return sb.toString().replace(" ]", "]");
	}

	/** Starts a scan as BatchViewer does and lets the pages ("name" or "name=code") arrive. */
	private static void arrive(BatchViewer viewer, File dir, String expected, String... pages) throws Exception {
		viewer.getBatchProcessor().setSettings(viewer.getSettings());
		// Each call starts a new document first, as the viewer does when a scan begins.
		viewer.getBatchProcessor().startNewDocument();
		for (String page : pages) {
			String[] p = page.split("=");
			// A plain name gets an ordinary fixture page; "name=code" gets a page with that code
			// drawn at top 500.
			viewer.addNewPage(p.length == 1 ? ViewerFixture.page(dir, p[0] + ".jpg") : codePage(dir, p[0] + ".jpg", p[1] + "@500"));
		}
		ViewerFixture.waitFor(() -> batchList(dir).endsWith(expected), expected + " in " + batchList(dir));
	}

	@Test
	void pagesAreSeparatedByCountByBarcodeAndBySeparatorSheet() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		ScanSettings settings = viewer.getSettings();
		settings.setSep(true);
		// With a count of 2, pages x, y and z give "[x y][z]".
		settings.setSepCount("2");
		arrive(viewer, dir, "[x y][z]", "x", "y", "z");

		settings.setSep(false);
		settings.setBarcodeSeparator(true);
		// The page with code 780707 is dropped (t1.jpg is deleted) and splits the pages around it
		// into separate documents.
		arrive(viewer, dir, "[z][s1][u1]", "s1", "t1=780707", "u1");
		assertFalse(new File(dir, "t1.jpg").exists());

		settings.setBarcodeSettingsActive(true);
		settings.setCode39(true);
		settings.setRight(true);
		// With Code 39 reading on, every code page starts a document, even when the code repeats:
		// a2 and b2 both carry DOCA but start separate documents, while n2 has no code and joins
		// a2.
		arrive(viewer, dir, "[a2 n2][b2][c2][m2]", "a2=DOCA", "n2", "b2=DOCA", "c2=DOCB", "s2=780707", "m2");
		settings.setBarcodeDifferent(true);
		// With barcodeDifferent, only a change of code starts a new document, so b3 (DOCA again)
		// stays with a3 and n3.
		arrive(viewer, dir, "[m2][a3 n3 b3][c3][m3]", "a3=DOCA", "n3", "b3=DOCA", "c3=DOCB", "s3=780707", "m3");
		// by count again: the separator sheet restarts the count
		settings.setSep(true);
		// p4 and q4 fill a document of 2; r4 is ended early by the sheet, and v4 and w4 form a new
		// pair.
		arrive(viewer, dir, "[m3][p4 q4][r4][v4 w4]", "p4", "q4", "r4", "s4=780707", "v4", "w4");
		assertEquals("[x y][z][s1][u1][a2 n2][b2][c2][m2][a3 n3 b3][c3][m3][p4 q4][r4][v4 w4]", batchList(dir));
		ViewerFixture.close(viewer);
	}
}
