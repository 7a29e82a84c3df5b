/*
 * Runs page operations through the same entry points a user has, the page popup menu and the page
 * key actions. The batch has three pages in two documents, and after each step the test waits
 * until BatchList.xml shows the expected grouping. The third page carries a barcode that the Code
 * 39 setting reads as DOCC, so rereading and editing a barcode can also be checked against the
 * list. A plain unit test checks that swapping pages keeps their numbers in order.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;

/** The page popup menu and the page keys change the batch and write BatchList.xml at once. */
class PageOperationsTest {

	private BatchViewer viewer;
	private File dir;

	private BatchLabel label(String name) throws InterruptedException {
		BatchLabel[] found = new BatchLabel[1];
		// The assignment inside the condition keeps the label that was found, so one polling wait
		// both finds it and returns it. Pages are matched by the prefix of their file name, such
		// as "b".
		ViewerFixture.waitFor(() -> (found[0] = ViewerFixture.find(viewer.getBatchPanel(), BatchLabel.class,
				l -> l.getFile().getName().startsWith(name))) != null, "page " + name);
		return found[0];
	}

	/** Clicks the item of the page popup menu (PopupMenu as DocumentPanel opens it). */
	private void menu(String page, String item) throws Exception {
		BatchLabel label = label(page);
		// Uses invokeLater rather than invokeAndWait, so the test thread keeps running while a
		// dialog opened by the item is showing.
		SwingUtilities.invokeLater(() -> {
			PopupMenu menu = new PopupMenu();
			menu.initialize(viewer, label);
			ViewerFixture.find(menu, JMenuItem.class, i -> i.getText().equals(ScanConstants.BUNDLE.getString(item))).doClick();
		});
	}

	/** Selects the page alone and presses the key of the action on it. */
	private void key(String page, String action) throws Exception {
		BatchLabel label = label(page);
		SwingUtilities.invokeAndWait(() -> {
			// Clearing the selection first makes the key act on this page alone.
			viewer.removeAllSelect();
			label.setSelected(true);
			label.getActionMap().get(action).actionPerformed(new ActionEvent(label, 0, action));
		});
	}

	private void expect(String docs) throws InterruptedException {
		// The expected text lists one bracket per document holding its page names, such as "[a
		// b][c]".
		ViewerFixture.waitFor(() -> BarcodeSeparationTest.batchList(dir).equals(docs), docs + " in " + BarcodeSeparationTest.batchList(dir));
	}

	@Test
	void pageOperationsRewriteTheBatchList() throws Exception {
		dir = ViewerFixture.newBatchDir();
		Files.writeString(new File(dir, "BatchList.xml").toPath(), "<root><doc><page><file>" + ViewerFixture.page(dir, "a.jpg")
				+ "</file></page><page><file>" + ViewerFixture.page(dir, "b.jpg") + "</file></page></doc><doc><page><file>"
				+ BarcodeSeparationTest.codePage(dir, "c.jpg", "DOCC@545") + "</file></page></doc></root>");
		viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		ScanSettings settings = viewer.getSettings(); // as the barcode settings dialog sets them
		settings.setBarcodeSettingsActive(true);
		settings.setCode39(true);
		settings.setRight(true);
		viewer.getBatchProcessor().setSettings(settings);

		// Moving b down takes it across the document boundary to the front of the next document.
		// Moving it up brings it back.
		menu("b", "menu.page.down");
		expect("[a][b c]");
		menu("b", "menu.page.up");
		expect("[a b][c]");
		// Cutting b and pasting on c puts b after c in c's document.
		key("b", "ctrlx");
		key("c", "ctrlv");
		expect("[a][c b]");
		menu("b", "menu.page.splitdoc");
		expect("[a][c][b]");
		menu("b", "menu.page.delete");
		expect("[a][c]");
		// Deleting a page also removes its image file from the batch folder.
		assertFalse(new File(dir, "b.jpg").exists());

		key("a", "r");
		ViewerFixture.waitFor(() -> {
			try {
				// The page image is 827 wide, so a turn by 90 degrees gives a width of 1169, its
				// former height. An unreadable file during the write counts as not yet turned.
				return ImageIO.read(new File(dir, "a.jpg")).getWidth() == 1169;
			} catch (Exception e) {
				return false;
			}
		}, "a.jpg turned");

		menu("c", "menu.reread.barcode");
		ViewerFixture.waitFor(() -> read().contains("<barcode>DOCC</barcode>"), "DOCC");
		menu("c", "menu.edit.barcode");
		EditBarcodeImpl edit = ViewerFixture.showing(EditBarcodeImpl.class, w -> true);
		SwingUtilities.invokeAndWait(() -> {
			ViewerFixture.find(edit, JTextField.class, t -> true).setText("HAND");
			edit.getRootPane().getDefaultButton().doClick();
		});
		ViewerFixture.waitFor(() -> read().contains("<barcode>HAND</barcode>"), "HAND");
		assertEquals("[a][c]", BarcodeSeparationTest.batchList(dir));
		menu("c", "menu.page.delete");
		expect("[a]");
		ViewerFixture.MESSAGES.clear();
		BatchPage first = label("a").getPage();
		// Moving the first page of the batch up changes nothing and shows no message.
		SwingUtilities.invokeAndWait(() -> viewer.movePage(first, true)); // the first page of the batch stays
		assertEquals(List.of(), ViewerFixture.MESSAGES);
		assertEquals("[a]", BarcodeSeparationTest.batchList(dir));
		ViewerFixture.close(viewer);
	}

	@Test
	void swapExchangesTwoPagesAndTheirNumbers() {
		BatchDocument doc = new BatchDocument(null);
		BatchPage[] p = { new BatchPage(), new BatchPage(), new BatchPage() };
		for (BatchPage page : p) {
			doc.addPage(page);
		}
		doc.swapPages(0, 2);
		// swapPages exchanges the list positions and renumbers the pages, so the numbers stay 1,
		// 2, 3 in list order.
		assertEquals(List.of(p[2], p[1], p[0]), doc.getPages());
		assertEquals(List.of(1, 2, 3), doc.getPages().stream().map(BatchPage::getNumber).toList());
	}

	private String read() {
		try {
			return Files.readString(new File(dir, "BatchList.xml").toPath());
		} catch (Exception e) {
			// Returns an empty string while the file cannot be read, so the polling waits simply
			// try again.
			return "";
		}
	}
}
