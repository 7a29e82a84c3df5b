/*
 * Starts a viewer on a batch folder whose BatchList.xml already lists two documents, the first
 * with two pages, and checks that the batch processor and the document list show them.
 */
package quasara.scan.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.DocumentModel;
import quasara.scan.viewer.ViewerFixture;

/** The start shows the documents left in the batch folder. */
class StartTest {

	@Test
	void startShowsTheDocumentsOfTheBatchList() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		String xml = "<root>"
				+ "<doc><page><file>" + ViewerFixture.page(dir, "a.jpg") + "</file></page>"
				+ "<page><file>" + ViewerFixture.page(dir, "b.tif") + "</file></page></doc>"
				+ "<doc><page><file>" + ViewerFixture.page(dir, "c.jpg") + "</file></page></doc></root>";
		Files.writeString(new File(dir, "BatchList.xml").toPath(), xml);

		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		// The count is polled because it may reach 2 only some time after start returns.
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 2, "two documents");

		// The document list is found by its model type, not by name or position.
		JList<?> list = ViewerFixture.find(viewer.getContentPane(), JList.class, l -> l.getModel() instanceof DocumentModel);
		assertEquals(2, list.getModel().getSize());
		assertEquals(2, viewer.getBatchProcessor().getDocument(0).getPages().size());
		ViewerFixture.close(viewer);
	}
}
