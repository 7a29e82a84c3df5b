/*
 * Drives the index panel end to end. It writes an index definition and a batch list of one-page
 * documents, starts the viewer on that batch, opens the panel by pressing Enter in the document
 * list, fills the fields, and then reads BatchList.xml back to find the stored values. A second
 * test covers an index file that cannot be read, which gives only a message and leaves the stored
 * values in place. It also covers a batch list that cannot be written, which is reported after the
 * panel closes.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quasara.scan.batch.ScanBatch;

/** Index values entered per document in the index panel go into the document's index in BatchList.xml. */
class IndexPanelTest {

	/**
	 * Waits for a showing index panel whose title contains the given text. The title tells which
	 * document of the batch the panel is editing.
	 */
	private static IndexPanelImpl panel(String title) throws InterruptedException {
		return ViewerFixture.showing(IndexPanelImpl.class, w -> w.getTitle().contains(title));
	}

	@Test
	void indexValuesAreSavedIntoTheDocuments() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File index = new File(dir, "index.xml");
		// Defines two fields: KUNDE as free text, and ART as a combo whose single value shows the
		// label Rechnung and stores the key RE.
		Files.writeString(index.toPath(), "<root><index><f1><index>KUNDE</index><label>Kunde</label><type>text</type></f1>"
				+ "<f2><index>ART</index><label>Art</label><type>combo</type><values><v><label>Rechnung</label><key>RE</key></v>"
				+ "</values></f2></index></root>");
		File list = new File(dir, "BatchList.xml");
		Files.writeString(list.toPath(), "<root><doc><page><file>" + ViewerFixture.page(dir, "a.jpg") + "</file></page></doc>"
				+ "<doc><page><file>" + ViewerFixture.page(dir, "b.jpg") + "</file></page></doc></root>");
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		viewer.getSettings().setIndexFile(index.getPath());
		JList<?> docs = ViewerFixture.find(viewer.getContentPane(), JList.class, l -> l.getModel() instanceof DocumentModel);
		ViewerFixture.waitFor(() -> docs.getModel().getSize() == 2, "documents");

		SwingUtilities.invokeAndWait(() -> {
			docs.setSelectedIndex(0);
			docs.dispatchEvent(new KeyEvent(docs, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		});
		IndexPanelImpl first = panel("1 von 2");
		SwingUtilities.invokeAndWait(() -> {
			JTextField text = ViewerFixture.find(first.getContentPane(), JTextField.class, t -> true);
			text.setText("Meier");
			// The selection at index 1 is expected to store the key RE, as the assertion below
			// checks.
			ViewerFixture.find(first.getContentPane(), JComboBox.class, c -> true).setSelectedIndex(1);
			// The "check" action, bound to Enter in the field, moves on to the second document
			// instead of closing, as the next panel's title shows.
			text.getActionMap().get("check").actionPerformed(new ActionEvent(text, 0, "check")); // Enter: next document
		});
		IndexPanelImpl second = panel("2 von 2");
		SwingUtilities.invokeAndWait(() -> {
			ViewerFixture.find(second.getContentPane(), JTextField.class, t -> true).setText("Schulz");
			ViewerFixture.find(second.getContentPane(), JButton.class, b -> "Speichern und schließen".equals(b.getToolTipText())).doClick();
		});
		ViewerFixture.waitFor(() -> !second.isDisplayable(), "index panel saved");
		// Whitespace is stripped before splitting at each closing doc tag. That way doc[0] and
		// doc[1] hold the two documents whatever the file's indentation.
		String[] doc = Files.readString(list.toPath()).replaceAll("\\s", "").split("</doc>");
		assertTrue(doc[0].contains("<ART>RE</ART>") && doc[0].contains("<KUNDE>Meier</KUNDE>")
				&& doc[1].contains("<index><KUNDE>Schulz</KUNDE></index>"), String.join("\n", doc));
		ViewerFixture.close(viewer);
	}

	@Test
	void aMissingIndexFileAndAFailedSaveAreReported() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File list = new File(dir, "BatchList.xml");
		Files.writeString(list.toPath(), "<root><doc><index><KUNDE>Meier</KUNDE></index><page><file>" + ViewerFixture.page(dir, "a.jpg")
				+ "</file></page></doc></root>");
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		File index = new File(dir, "index.xml");
		viewer.getSettings().setIndexFile(index.getPath());
		JList<?> docs = ViewerFixture.find(viewer.getContentPane(), JList.class, l -> l.getModel() instanceof DocumentModel);
		ViewerFixture.waitFor(() -> docs.getModel().getSize() == 1, "documents");
		Runnable enter = () -> {
			docs.setSelectedIndex(0);
			docs.dispatchEvent(new KeyEvent(docs, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		};

		// without its index file the panel has no fields and would save the document's values away
		ViewerFixture.MESSAGES.clear();
		SwingUtilities.invokeLater(enter);
		// Waits for whichever comes first, a message or a showing panel. A panel that opens by
		// mistake therefore ends the wait too, and the assertions below fail instead of the wait
		// timing out.
		ViewerFixture.waitFor(() -> !ViewerFixture.MESSAGES.isEmpty()
				|| Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof IndexPanelImpl && w.isShowing()), "message or index panel");
		assertTrue(ViewerFixture.MESSAGES.get(0).startsWith("Fehler beim Lesen der Indexdatei: " + index.getPath()), ViewerFixture.MESSAGES.toString());
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof IndexPanelImpl && w.isShowing()));
		// The document's own KUNDE value is still in the file, so no save ran with the empty field
		// set.
		assertTrue(Files.readString(list.toPath()).contains("<KUNDE>Meier</KUNDE>"));

		// a batch list that cannot be written: the save is reported
		Files.writeString(index.toPath(), "<root><index><f1><index>KUNDE</index><label>Kunde</label><type>text</type></f1></index></root>");
		// BatchList.xml is replaced by a directory of the same name that holds a file, so writing
		// the batch list must fail.
		Files.delete(list.toPath());
		list.mkdir();
		new File(list, "x").createNewFile();
		SwingUtilities.invokeLater(enter);
		IndexPanelImpl panel = panel("1 von 1");
		SwingUtilities.invokeAndWait(() -> {
			ViewerFixture.find(panel.getContentPane(), JTextField.class, t -> true).setText("Schulz");
			ViewerFixture.find(panel.getContentPane(), JButton.class, b -> "Speichern und schließen".equals(b.getToolTipText())).doClick();
		});
		ViewerFixture.waitFor(() -> !panel.isDisplayable(), "index panel closed");
		// MESSAGES was not cleared after the read error, so that error is still entry 0 and the
		// save error comes second.
		assertTrue(ViewerFixture.MESSAGES.get(1).startsWith("Fehler beim Speichern der Indexwerte: "), ViewerFixture.MESSAGES.toString());
		ViewerFixture.close(viewer);
	}
}
