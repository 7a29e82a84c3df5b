/*
 * Imports a PDF through the File → Import menu action and its file chooser. The first test checks
 * that each PDF page becomes an image file in the batch folder, inside a new document after the
 * existing one. The second checks that an unreadable file gives an error message, adds no document
 * and resets the cursor.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchPage;

/** File → Import of a PDF (BatchViewer.mntmImportActionPerformed → PDFThread). */
class PdfImportTest {

	@Test
	void importAddsEachPageToANewDocument() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		Files.writeString(new File(dir, "BatchList.xml").toPath(),
				"<root><doc><page><file>" + ViewerFixture.page(dir, "a.jpg") + "</file></page></doc></root>");
		File pdf = new File(Files.createTempDirectory(ViewerFixture.HOME.toPath(), "pdf").toFile(), "two.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			// One A4 portrait page and one landscape page of 842 by 595 points.
			doc.addPage(new PDPage(new PDRectangle(842, 595)));
			doc.save(pdf);
		}
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));

		importFile(viewer, pdf);
		File list = new File(dir, "BatchList.xml");
		// The existing page plus the two imported ones make three page entries. Waiting for
		// isScanning to turn false as well ensures the import thread has finished.
		ViewerFixture.waitFor(() -> !viewer.isScanning() && pages(list) == 3, "two pages in the batch list");
		assertEquals(2, viewer.getBatchProcessor().getCountDocs());

		// Document 0 is the one already in the list, so the import is document 1.
		BatchDocument imported = viewer.getBatchProcessor().getDocument(1);
		for (BatchPage page : imported.getPages()) {
			assertTrue(page.getFile().isFile());
			assertEquals(dir, page.getFile().getParentFile());
		}
		// The folder of the chosen file is remembered as the last import path.
		assertEquals(pdf.getParent(), viewer.getSettings().getLastImportPath());
		ViewerFixture.waitFor(() -> ViewerFixture.find(viewer.getContentPane(), BatchLabel.class,
				l -> l.getPage() == imported.getPages().get(1)) != null, "thumbnail of the second page");
		ViewerFixture.close(viewer);
	}

	@Test
	void unreadableFileIsReportedAndEndsTheImport() throws Exception {
		File bad = new File(ViewerFixture.newBatchDir(), "bad.pdf");
		Files.writeString(bad.toPath(), "no pdf");
		BatchViewer viewer = ViewerFixture.start((String) null);
		ViewerFixture.MESSAGES.clear();

		importFile(viewer, bad);
		ViewerFixture.waitFor(() -> ViewerFixture.MESSAGES.stream().anyMatch(m -> m.startsWith("Error PDF Import")), "error");
		ViewerFixture.waitFor(() -> !viewer.isScanning(), "end of the import");
		assertEquals(0, viewer.getBatchProcessor().getCountDocs());
		assertEquals(Cursor.DEFAULT_CURSOR, viewer.getCursor().getType());
		ViewerFixture.close(viewer);
	}

	private static int pages(File list) {
		try {
			// Splitting at "<page>" yields one more piece than there are page tags. An unreadable
			// file counts as 0.
			return Files.readString(list.toPath()).split("<page>").length - 1;
		} catch (java.io.IOException e) {
			return 0;
		}
	}

	/** Chooses the file in the dialog of File → Import. */
	private static void importFile(BatchViewer viewer, File file) throws Exception {
		// The chooser blocks the event thread while open, so the action is queued with invokeLater
		// and ViewerFixture.choose answers it from this thread.
		SwingUtilities.invokeLater(() -> viewer.mntmImportActionPerformed(null));
		ViewerFixture.choose(file);
	}
}
