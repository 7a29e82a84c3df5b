/*
 * Starts the program on generated batch folders and drives its Swing parts on the event thread, by
 * calling handlers or dispatching synthetic events. It then checks both the in-memory
 * BatchProcessor and the BatchList.xml on disk. shown, label and at locate thumbnails by document
 * index and page position. click, popup and importFirstSet replay the mouse, menu and dialog steps
 * a user would take. Zoom and orientation are shared between tests, so the test that changes them
 * restores them in a finally block.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.BatchProcessor;
import quasara.scan.viewer.util.ScanConstants;

/** Jobs on the batch in the main window: selecting pages and preview ticks, thumbnail size and orientation, the document list and its popup menu, deleting, exporting and importing the batch. */
class BatchEditingTest {

	/** Starts the program on a new batch folder holding documents of the given page counts. */
	private static BatchViewer start(int... pageCounts) throws Exception {
		File dir = ViewerFixture.newBatchDir();
		StringBuilder xml = new StringBuilder("<root>");
		// Pages are named p0, p1, … across all documents, so start(1, 1, 2, 1) gives p0 | p1 | p2
		// p3 | p4.
		int n = 0;
		for (int count : pageCounts) {
			xml.append("<doc>");
			for (int i = 0; i < count; i++) {
				xml.append("<page><file>").append(ViewerFixture.page(dir, "p" + n++ + ".jpg")).append("</file></page>");
			}
			xml.append("</doc>");
		}
		Files.writeString(new File(dir, "BatchList.xml").toPath(), xml.append("</root>"));
		ViewerFixture.answer(JOptionPane.YES_OPTION);
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		// For start() with no counts, the wait succeeds on an empty batch.
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == pageCounts.length, "documents");
		return viewer;
	}

	private static String batchList(BatchViewer viewer) throws Exception {
		return Files.readString(viewer.getBatchFile().toPath());
	}

	/** The shown thumbnail of the page (numbers from 0), or null. */
	private static BatchLabel shown(BatchViewer viewer, int doc, int page) {
		// BatchLabel page numbers start at 1 while the doc index starts at 0, hence page + 1. Only
		// showing labels count, so labels dropped by a redraw are ignored.
		return ViewerFixture.find(viewer.getContentPane(), BatchLabel.class, l -> l.isShowing()
				&& l.getPage().getDocument() == doc && l.getPage().getNumber() == page + 1);
	}

	private static BatchLabel label(BatchViewer viewer, int doc, int page) throws Exception {
		ViewerFixture.waitFor(() -> shown(viewer, doc, page) != null, "thumbnail");
		return shown(viewer, doc, page);
	}

	private static void click(BatchLabel label, int x, int y, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// loadBuffer fills the thumbnail's buffer before the click; the last check of the
			// first test covers a click on an emptied buffer.
			label.loadBuffer();
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, y, 1, false));
		});
		// An empty task queued behind the click lets any events the handler posted run before the
		// assertions.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void previewTicksToggleAndAreSavedAndCtrlAddsToTheSelection() throws Exception {
		BatchViewer viewer = start(2);
		SwingUtilities.invokeAndWait(() -> {
			PreviewSettingsImpl dialog = new PreviewSettingsImpl(viewer);
			ViewerFixture.find(dialog.getContentPane(), AbstractButton.class, b -> "Aktiv".equals(b.getText())).setSelected(true);
			// Switching the preview on marks the pages of the first document as COLOR.
			dialog.okButtonActionPerformed(null);
		});
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getDocument(0).getPages().stream()
				.allMatch(p -> "COLOR".equals(p.getPreview())), "front pages previewed in colour");

		BatchLabel first = label(viewer, 0, 0);
		// The tick lies 20 px inside the right edge of the thumbnail at the current zoom, so x =
		// MWIDTH × percent / 100 − 20.
		int tickX = BatchLabel.MWIDTH * BatchViewer.getPercent() / 100 - 20;
		// Each click on the tick moves the preview one step on, COLOR → BW → IGNORE, and saves the
		// list at once.
		click(first, tickX, 30, 0);
		assertEquals("BW", first.getPage().getPreview());
		assertTrue(batchList(viewer).contains("<preview>BW</preview>"));
		click(first, tickX, 30, 0);
		assertEquals("IGNORE", first.getPage().getPreview());
		assertTrue(batchList(viewer).contains("<preview>IGNORE</preview>"));

		BatchLabel second = label(viewer, 0, 1);
		// A Ctrl-click at x 5 is away from the tick, so it adds the page to the selection without
		// changing its preview.
		click(second, 5, 100, InputEvent.CTRL_DOWN_MASK);
		assertTrue(first.isSelected() && second.isSelected());
		assertEquals("COLOR", second.getPage().getPreview());
		// A plain click selects only the clicked page.
		click(second, 5, 100, 0);
		assertFalse(first.isSelected());

		// a zoom change empties the thumbnail's buffer: a click right after it still selects the page
		SwingUtilities.invokeAndWait(() -> {
			first.updatePercent(BatchViewer.getPercent());
			first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 100, 1, false));
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(first.isSelected() && !second.isSelected());
		ViewerFixture.close(viewer);
	}

	@Test
	void thumbnailSizeAndOrientationRedrawThePanel() throws Exception {
		BatchViewer viewer = start(2, 1);
		@SuppressWarnings("unchecked")
		JComboBox<String> size = ViewerFixture.find(viewer.getContentPane(), JComboBox.class, c -> c.getItemCount() > 0 && "100%".equals(c.getItemAt(0)));
		AbstractButton vertical = ViewerFixture.find(viewer.getContentPane(), AbstractButton.class, b -> "vertikal".equals(b.getText()));
		AbstractButton horizontal = ViewerFixture.find(viewer.getContentPane(), AbstractButton.class, b -> "horizontal".equals(b.getText()));
		try {
			SwingUtilities.invokeAndWait(() -> size.setSelectedItem("10%"));
			BatchLabel page = label(viewer, 0, 0);
			// At 10 % the preferred width is a tenth of MWIDTH plus 10.
			ViewerFixture.waitFor(() -> page.getPreferredSize().width == BatchLabel.MWIDTH / 10 + 10, "smaller thumbnails");

			SwingUtilities.invokeAndWait(vertical::doClick);
			ViewerFixture.waitFor(() -> {
				Point first = at(viewer, 0, 0), second = at(viewer, 0, 1), other = at(viewer, 1, 0);
				return !viewer.isHorizontal() && first != null && second != null && other != null
						&& first.x == second.x && second.y > first.y && other.x > first.x;
			}, "documents side by side, their pages stacked");

			// Splitting at the second page moves it into a new document at index 1, pushing the
			// old second document to index 2.
			viewer.splitDocument(viewer.getBatchProcessor().getDocument(0).getPages().get(1));
			ViewerFixture.waitFor(() -> {
				Point first = at(viewer, 0, 0), split = at(viewer, 1, 0), other = at(viewer, 2, 0);
				return first != null && split != null && other != null && first.x < split.x && split.x < other.x;
			}, "the split-off document next to its original");
		} finally {
			// The zoom is held statically by BatchViewer, so zoom and orientation are reset even
			// when an assertion fails.
			SwingUtilities.invokeAndWait(() -> {
				size.setSelectedItem("25%");
				horizontal.doClick();
			});
			ViewerFixture.close(viewer);
		}
	}

	private static Point at(BatchViewer viewer, int doc, int page) {
		BatchLabel label = shown(viewer, doc, page);
		try {
			return label == null ? null : label.getLocationOnScreen();
		} catch (java.awt.IllegalComponentStateException e) {
			// getLocationOnScreen throws IllegalComponentStateException for a component that is no
			// longer showing.
			return null; // removed by the redraw meanwhile
		}
	}

	@Test
	void documentListConcatenatesAndDeletesDocumentsWithTheirPages() throws Exception {
		BatchViewer viewer = start(1, 1, 2, 1);
		BatchProcessor batch = viewer.getBatchProcessor();
		// The pages of documents 1 and 3 (p1 and p4) are collected before they are deleted, so
		// their files can be checked afterwards.
		List<BatchPage> pages = new ArrayList<>(batch.getDocument(1).getPages());
		pages.addAll(batch.getDocument(3).getPages());
		JList<?> list = ViewerFixture.find(viewer.getContentPane(), JList.class, l -> l.getModel() instanceof DocumentModel);

		// Joining documents 0 and 2 gives p0 p2 p3 as document 0; 3 documents remain, and the
		// joined one is selected.
		popup(viewer, list, "menu.documents.concat", 0, 2);
		assertEquals(3, batch.getCountDocs());
		assertEquals(3, batch.getDocument(0).getPages().size());
		assertArrayEquals(new int[] {0}, list.getSelectedIndices());

		SwingUtilities.invokeAndWait(() -> {
			// The Delete key removes the selected documents 1 and 2 (p1 and p4), leaving one
			// document.
			list.setSelectedIndices(new int[] {1, 2});
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals(1, batch.getCountDocs());
		popup(viewer, list, "menu.document.delete", 0);
		assertEquals(0, batch.getCountDocs());
		// Deleting the last document leaves the list file with no <doc> at all.
		assertFalse(batchList(viewer).contains("<doc>"));
		for (BatchPage page : pages) {
			assertFalse(page.getFile().exists());
		}
		ViewerFixture.close(viewer);
	}

	/** Selects the documents in the list and clicks the item of their popup menu (as a right click opens it). */
	private static void popup(BatchViewer viewer, JList<?> list, String item, int... indices) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndices(indices);
			// The menu is built directly, as a right click would build it; initialize must run
			// before its items can be found by their bundle texts.
			DocumentPopupMenu menu = new DocumentPopupMenu(viewer, indices);
			menu.initialize();
			ViewerFixture.find(menu, AbstractButton.class, b -> b.getText().equals(ScanConstants.BUNDLE.getString(item))).doClick();
		});
	}

	@Test
	void deleteBatchEmptiesTheBatchFolder() throws Exception {
		BatchViewer viewer = start(2, 1);
		File dir = viewer.getBatchFile().getParentFile();
		SwingUtilities.invokeAndWait(() -> viewer.buttonDeleteBatchActionPerformed(null));
		assertEquals(0, viewer.getBatchProcessor().getCountDocs());
		// The folder is left fully empty, list file included.
		assertArrayEquals(new String[0], dir.list());
		ViewerFixture.close(viewer);
	}

	@Test
	void exportMovesTheBatchOutAndImportBringsItBackIntoAnEmptyBatch() throws Exception {
		BatchViewer viewer = start(2, 1);
		File dir = viewer.getBatchFile().getParentFile();
		File exportDir = ViewerFixture.newBatchDir();
		viewer.getSettings().setImExportDir(exportDir.getPath());
		// Cleared so that the message checks below only see messages from this export and import.
		ViewerFixture.MESSAGES.clear();

		SwingUtilities.invokeAndWait(() -> viewer.buttonExportBatchActionPerformed(null));
		ViewerFixture.waitFor(() -> ViewerFixture.MESSAGES.contains("Export abgeschlossen."), "export");
		assertArrayEquals(new String[0], dir.list());
		// Export moves the 3 page files of start(2, 1) and one list file, giving 4 files.
		assertEquals(4, exportDir.list().length);

		importFirstSet(viewer, 2);
		assertTrue(ViewerFixture.MESSAGES.contains("Import abgeschlossen."));
		// Import moves everything back, so the export folder is empty again.
		assertEquals(0, exportDir.list().length);
		assertEquals(2, viewer.getBatchProcessor().getDocument(0).getPages().size());
		assertTrue(viewer.getBatchProcessor().getDocument(0).getPages().get(0).getFile().getParentFile().equals(dir));

		SwingUtilities.invokeAndWait(() -> viewer.menuItemImportBatchActionPerformed(null));
		// A second import into a batch that is no longer empty is refused with the batchNotEmpty
		// message.
		assertTrue(ViewerFixture.MESSAGES.contains(ScanConstants.BUNDLE.getString("BatchViewer.batchNotEmpty")));
		ViewerFixture.close(viewer);
	}

	/** Imports the first set that the import dialog lists and waits for its documents. */
	private static void importFirstSet(BatchViewer viewer, int docs) throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer.menuItemImportBatchActionPerformed(null));
		ImportDialogImpl dialog = ViewerFixture.showing(ImportDialogImpl.class, w -> true);
		SwingUtilities.invokeAndWait(() -> {
			// Selecting row 0 picks the first listed set.
			ViewerFixture.find(dialog.getContentPane(), JTable.class, t -> true).setRowSelectionInterval(0, 0);
			dialog.okButtonActionPerformed(null);
		});
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == docs, "imported documents");
	}

	@Test
	void importFromAnotherFileSystemBringsThePagesIntoTheBatch() throws Exception {
		// No documents, because an import only goes into an empty batch.
		BatchViewer viewer = start();
		File dir = viewer.getBatchFile().getParentFile();
		Path shm = Path.of("/dev/shm");
		// The test only runs when /dev/shm exists on a different file store from the batch folder,
		// so the pages must cross file systems; otherwise it is skipped.
		Assumptions.assumeTrue(Files.isDirectory(shm) && !Files.getFileStore(shm).equals(Files.getFileStore(dir.toPath())));
		File exportDir = Files.createTempDirectory(shm, "export").toFile();
		ViewerFixture.page(exportDir, "a.jpg");
		// The list names the page by its path in the batch folder, not by its place in the export
		// folder.
		Files.writeString(new File(exportDir, "20241112103000.xml").toPath(),
				"<root><doc><page><file>" + new File(dir, "a.jpg") + "</file></page></doc></root>");
		viewer.getSettings().setImExportDir(exportDir.getPath());

		importFirstSet(viewer, 1);
		assertTrue(viewer.getBatchProcessor().getDocument(0).getPages().get(0).getFile().isFile());
		// delete succeeds only on an empty directory, so this shows that both the page and the
		// list were moved away.
		assertTrue(exportDir.delete()); // emptied
		ViewerFixture.close(viewer);
	}
}
