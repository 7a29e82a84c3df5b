package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quasara.scan.batch.ScanBatch;

/** The edit-page dialog turns, zooms and fits the page, undoes, and saves it into its file. */
class EditPageTest {

	private ImagePanelImpl dialog;

	/** Clicks the dialog's button with the tool tip of the key and returns the width of the page shown then. */
	private int click(String key) throws Exception {
		String tip = ResourceBundle.getBundle("quasara.scan.viewer.text").getString("ImagePanel." + key + ".toolTipText");
		int[] width = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// Click and read in one EDT task, so the width is the one shown right after this
			// click.
			ViewerFixture.find(dialog.getContentPane(), JButton.class, b -> tip.equals(b.getToolTipText())).doClick();
			width[0] = ViewerFixture.find(dialog.getContentPane(), JLabel.class, l -> l.getIcon() != null).getIcon().getIconWidth();
		});
		return width[0];
	}

	@Test
	void editPageTurnsZoomsUndoesAndSaves() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File page = ViewerFixture.page(dir, "a.jpg");
		Files.writeString(new File(dir, "BatchList.xml").toPath(), "<root><doc><page><file>" + page + "</file></page></doc></root>");
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), false, null));
		ViewerFixture.waitFor(() -> ViewerFixture.find(viewer.getBatchPanel(), BatchLabel.class, l -> true) != null, "page");
		SwingUtilities.invokeAndWait(() -> viewer.editPage(ViewerFixture.find(viewer.getBatchPanel(), BatchLabel.class, l -> true)));
		dialog = ViewerFixture.showing(ImagePanelImpl.class, w -> true);

		// Fit to width leaves 50 pixels of the dialog's width; a tolerance of 1 allows for
		// rounding.
		int fit = click("buttonOptimalW");
		assertEquals(dialog.getWidth() - 50, fit, 1);
		// Zoom in widens the shown page by 50 pixels.
		assertEquals(fit + 50, click("buttonZoomIn"), 1);
		// Original size shows the page at its own pixel width, 827.
		assertEquals(827, click("buttonOrginalSize"));
		// Turning right makes the page's height, 1169, its width.
		assertEquals(1169, click("buttonFlipRight"));
		assertEquals(827, click("buttonUndo"));
		// Flip keeps the width; the check on the saved file shows the page was turned upside down.
		assertEquals(827, click("buttonFlip"));
		click("buttonSave");
		ViewerFixture.waitFor(() -> !dialog.isDisplayable(), "dialog closed");
		BufferedImage saved = ImageIO.read(page); // the black bar at the top left is now at the bottom right
		// The mask keeps the blue channel: below 64 counts as dark, above 192 as light.
		assertTrue(saved.getWidth() == 827 && (saved.getRGB(500, 1040) & 0xff) < 64 && (saved.getRGB(300, 125) & 0xff) > 192);
		// Saving asks the save question first; the fixture records it.
		assertTrue(ViewerFixture.MESSAGES.contains("Sollen die Änderungen gespeichert werden?"));
		ViewerFixture.close(viewer);
	}
}
