/*
 * Drives the viewer's settings dialogs as a user would, through their menu actions and through
 * controls reached by reflection. It then checks the settings file they produce, its round trip
 * into a second window, the saved window position and the changed flag behind the save question.
 * Further tests cover the scanner list, the target dialog with its security groups against a local
 * repository folder, the label stamp, barcode reading with symbologies, lists and regions, the
 * cover sheet's filing number, and the about and help items. Work on controls runs on the event
 * thread through edt. Dialogs that block are opened with invokeLater and found with
 * ViewerFixture.showing.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;

import quasara.info.About;
import quasara.midware.QuasaraMidware;
import quasara.scan.viewer.security.GroupsDialog;
import quasara.scan.viewer.security.SecurityDialog;
import quasara.scan.viewer.util.EntrySettings;
import quasara.scan.viewer.util.ScanSettings;

/** The settings dialogs, the settings file and the window position. */
class SettingsDialogsTest {

	@Test
	void saveAndOpenKeepEveryValueOfTheToolbarAndTheDialogs() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File file = new File(dir, "a.keydoxscan");
		File sapDir = new File(dir, "sap");
		sapDir.mkdir();
		BatchViewer viewer = ViewerFixture.start(file.getPath());
		edt(() -> {
			// click calls doClick(0) on each button, which flips each toggle from its default. The
			// true values asserted below therefore depend on these controls starting unchecked.
			click(viewer, "radioButtonFeeder", "checkBoxDuplex", "checkBoxReco", "radioButtonSepCount", "checkBoxInfinity", "rdbtnVertikal");
			type(viewer, "textFieldPages", "3");
			((JSlider) get(viewer, "sliderInfinity")).setValue(3);
			((JComboBox<?>) get(viewer, "comboBoxColor")).setSelectedIndex(1);
			((JComboBox<?>) get(viewer, "comboBoxDpi")).setSelectedItem("300");
			((JSpinner) get(viewer, "spinnerJpeg")).setValue(70);
			((JComboBox<?>) get(viewer, "cbThumbSize")).setSelectedItem("50%");
			((JComboBox<?>) get(viewer, "cbThumbQuality")).setSelectedItem("3");
		});
		// open queues the menu action, so a modal dialog it shows can be found and filled while
		// the action is still waiting.
		QuasaraTargetDialog target = open(() -> viewer.menuItemQuasaraActionPerformed(null), QuasaraTargetDialog.class);
		edt(() -> {
			click(target, "rbReceiver", "rdbtnPdfab", "chckbxJPGComp", "chckbxQuasaraAbmeldenErzwingen");
			((JSpinner) get(target, "spinner")).setValue(75);
			type(target, "textFieldTitle", "Scan $date");
			type(target, "textFieldPerson", "$user");
			target.okButtonActionPerformed(null);
		});
		SAPSettings sap = open(() -> viewer.menuItemSAPActionPerformed(null), SAPSettings.class);
		// The dialog's vertical centre must match the viewer's to within one pixel.
		assertEquals(viewer.getBounds().getCenterY(), sap.getBounds().getCenterY(), 1); // centred with all its rows
		edt(() -> {
			click(sap, "cbSapImport", "rbPDFA", "chckbxJpegC", "rbExtPdf", "chckbxBarcodeAsFileName", "cbAccompDoc", "rbAccDocAppend", "chckbxMinimumTime");
			((JSpinner) get(sap, "spinner")).setValue(60);
			type(sap, "txtBatchDir", sapDir.getPath());
			type(sap, "txtRepos", "REP");
			type(sap, "txtDocType", "DOC");
			type(sap, "textFieldFileName", "$barcode_$nr");
			sap.okButtonActionPerformed(null);
		});
		ExternalImport ext = open(() -> viewer.menuItemExternActionPerformed(null), ExternalImport.class);
		edt(() -> {
			click(ext, "cbExtImportActive");
			type(ext, "tfAfter", "my.Processor");
			ext.okButtonActionPerformed(null);
		});
		IndexSettings index = open(() -> viewer.mntmIndexActionPerformed(null), IndexSettings.class);
		edt(() -> type(index, "txtIndexFile", "/data/index.xml"));
		SwingUtilities.invokeLater(() -> index.btnFileChooserActionPerformed(null));
		JFileChooser chooser = ViewerFixture.find(ViewerFixture.showing(JDialog.class, w -> ViewerFixture.find(w, JFileChooser.class, c -> true) != null),
				JFileChooser.class, c -> true);
		edt(() -> {
			// A file is highlighted in the chooser and then cancelled, so the field keeps
			// /data/index.xml, as the saved file shows.
			chooser.setSelectedFile(file); // highlighted, then cancelled: the field keeps its path
			chooser.cancelSelection();
		});
		edt(() -> index.okButtonActionPerformed(null));
		ImportExportSettings imExport = open(() -> viewer.mntmImexportActionPerformed(null), ImportExportSettings.class);
		edt(() -> {
			type(imExport, "txtIndexFile", "/data/export");
			imExport.okButtonActionPerformed(null);
		});
		PreviewSettingsImpl preview = open(() -> viewer.mntmPreviewActionPerformed(null), PreviewSettingsImpl.class);
		edt(() -> {
			click(preview, "chckbxAktiv", "rdbtnBWFront", "rdbtnIgnore");
			((JSpinner) get(preview, "spinnerColor")).setValue(50);
			((JSpinner) get(preview, "spinnerBW")).setValue(30);
			preview.okButtonActionPerformed(null);
		});
		LabelPanelImpl label = open(() -> viewer.mntmLabelActionPerformed(null), LabelPanelImpl.class);
		edt(() -> {
			type(label, "textFieldText", "Nr $nr von $user");
			type(label, "textFieldX", "50");
			type(label, "textFieldY", "60");
			click(label, "chckbxAktiv", "chckbxBold", "chckbxRotate");
			label.buttonSaveActionPerformed(null);
		});
		ViewerFixture.waitFor(() -> !label.isShowing(), "label saved");
		BarcodeSettings barcode = open(() -> viewer.menuItemBarcodeActionPerformed(null), BarcodeSettings.class);
		edt(() -> {
			click(barcode, "cbBarcodeSettingsActive", "cbRight", "cbCode128", "cbQrCode", "cbCheck");
			// listEntry types a name and a pattern and saves them as one entry. The entry at index
			// 0, deleted next, must be Alt, because A.* has to be absent from the file.
			listEntry(barcode, "Alt", "A.*");
			listEntry(barcode, "Rechnung", "R[0-9]+");
			((JList<?>) get(barcode, "codeList")).setSelectedIndex(0);
			barcode.deleteButtonActionPerformed(null);
			// After switching to exclude, the Test entry goes into the exclude list.
			click(barcode, "rdbtnExclude");
			listEntry(barcode, "Test", "T.*");
			barcode.okButtonActionPerformed(null);
		});
		BarcodeRegioDialogImpl regions = open(() -> viewer.mntmBarcodeRegioActionPerformed(null), BarcodeRegioDialogImpl.class);
		edt(() -> {
			type(regions, "textFieldX", "10");
			type(regions, "textFieldY", "20");
			type(regions, "textFieldW", "50");
			type(regions, "textFieldH", "15");
			regions.btnNeuActionPerformed(null);
			Component area = get(regions, "label1");
			// Dragging from 110,110 to 210,160 on the area adds a region, which the list shows in
			// millimetres as asserted.
			regions.label1MousePressed(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 110, 110, 1, false));
			regions.label1MouseReleased(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, 210, 160, 1, false));
			JList<?> list = get(regions, "list");
			assertEquals("X: 35 mm, Y: 35 mm, Breite: 36 mm, Höhe: 18 mm", String.valueOf(list.getSelectedValue()));
			// Entry 0, the typed region, gets X changed to 12 and is saved. Entry 1, the dragged
			// region, is deleted, leaving x 12, y 20, w 50 and h 15 as asserted below.
			list.setSelectedIndex(0);
			type(regions, "textFieldX", "12");
			regions.btnSpeichernActionPerformed(null);
			list.setSelectedIndex(1);
			regions.btnLschenActionPerformed(null);
			click(regions, "chckbxAktiv");
			regions.buttonSaveActionPerformed(null);
		});
		ViewerFixture.waitFor(() -> !regions.isShowing(), "regions saved");
		EntryPanelImpl entry = open(() -> viewer.mntmDeckblattDruckenActionPerformed(null), EntryPanelImpl.class);
		edt(() -> {
			type(entry, "textFieldPath", sapDir.getPath());
			// The HTML text is stored escaped in the settings file, with &lt; and &gt;.
			type(entry, "textArea", "<html>Stapel [Nummer]</html>");
			entry.buttonSaveActionPerformed(null);
			entry.dispose();
		});
		// The save runs on a thread named save, and join waits for it before the file is read.
		edt(() -> viewer.buttonSaveActionPerformed(null));
		join("save");
		String saved = Files.readString(file.toPath());
		for (String value : new String[] { "<feed>true", "<duplex>true", "<change_index>true", "<sep>true", "<sep_count>3",
				"<infinity_mode>true", "<infinity_time>3", "<color>1", "<dpi>300", "<jpeg>true", "<quality>70", "<thumb_size>50",
				"<thumb_quality>3", "<alignmentHorizontal>false", "<target_class>1", "<quasaraPDFA>true", "<quasaraPDFAJpeg>true",
				"<quasaraPDFAJpegQ>75", "<quasaraLogoff>true", "<TITLE>Scan $date", "<PERSON>$user", "<use>true",
				"<batchdir>" + sapDir.getPath(), "<repository>REP", "<doctype>DOC", "<filename>$barcode_$nr", "<pdf>false",
				"<ext_pdf>true", "<barcode_as_filename>true", "<min_time>true", "<accomp_doc>true", "<accomp_doc_append>true",
				"<PDFA>true", "<PDFA_JPEG>true", "<PDFA_JPEG_COMP>60", "<extern_import>true", "<ext_prog_post>my.Processor",
				"<indexFile>/data/index.xml", "<imExportDir>/data/export", "<previewActive>true", "<previewFront>BW",
				"<previewBack>IGNORE", "<previewDPIColor>50", "<previewDPIBW>30", "<text>Nr $nr von $user", "<x>50", "<y>60",
				"<active>1", "<bold>1", "<rotate>1", "<active>true", "<readEast>true", "<code128>true", "<codeQR>true",
				"<enforceChecksum>true", "<name>Rechnung", "<value>R[0-9]+", "<name>Test", "<value>T.*", "<regioActive>true",
				"<x>12", "<y>20", "<w>50", "<h>15", "<path>" + sapDir.getPath(), "<html>&lt;html&gt;Stapel [Nummer]&lt;/html&gt;" }) {
			// Each value must be followed directly by the next tag's "<". A value that is only the
			// start of a longer one, such as 3 for 30, therefore does not match.
			assertTrue(saved.contains(value + "<"), value);
		}
		assertFalse(saved.contains("A.*"));
		ViewerFixture.close(viewer);

		// a new window with default settings opens the file and saves it as another: nothing is lost
		BatchViewer other = ViewerFixture.start((String) null);
		// A window started with default settings opens the file and saves it under another name,
		// and the result must equal the first file character for character.
		SwingUtilities.invokeLater(() -> other.menuItemOpenActionPerformed(null));
		choose(file);
		edt(() -> other.menuItemSaveAsActionPerformed(null));
		// The chooser gets the name b without extension, and the file is written as b.keydoxscan.
		choose(new File(dir, "b"));
		join("save");
		assertEquals(saved, Files.readString(new File(dir, "b.keydoxscan").toPath()));
		assertTrue(other.getTitle().endsWith("b.keydoxscan"));
		ViewerFixture.close(other);
	}

	@Test
	void quitAsksToSaveOnlyAfterAChangeAndTheSavedPositionIsRestoredAtTheNextStart() throws Exception {
		File file = new File(ViewerFixture.newBatchDir(), "q.keydoxscan");
		BatchViewer first = ViewerFixture.start(file.getPath());
		edt(() -> first.buttonSaveActionPerformed(null));
		join("save");
		// menuItemPositionActionPerformed stores these bounds in the settings file, and the next
		// start with that file restores them.
		edt(() -> first.setBounds(30, 40, 900, 700));
		edt(() -> first.menuItemPositionActionPerformed(null));
		ViewerFixture.close(first);

		BatchViewer viewer = ViewerFixture.start(file.getPath());
		assertEquals(new Rectangle(30, 40, 900, 700), viewer.getBounds());
		// transferSettings copies the controls into the settings. Controls left unchanged keep the
		// changed flag off, while one flipped checkbox sets it.
		edt(viewer::transferSettings);
		assertFalse(viewer.getSettings().isChanged(), "no change, no question");
		edt(() -> click(viewer, "checkBoxReco"));
		edt(viewer::transferSettings);
		assertTrue(viewer.getSettings().isChanged());
		ViewerFixture.close(viewer);
	}

	@Test
	void selectScannerListsTheVirtualScanner() throws Exception {
		File images = ViewerFixture.newBatchDir();
		ViewerFixture.page(images, "p1.jpg");
		// The property points the virtual scanner at this folder of one image. The finally block
		// clears it even when an assertion fails.
		System.setProperty("morena.scanner.dir", images.getPath());
		try {
			BatchViewer viewer = ViewerFixture.start((String) null);
			SelectSource select = open(() -> viewer.menuItemScannerActionPerformed(null), SelectSource.class);
			JComboBox<?> sources = get(select, "comboBox");
			assertEquals(1, sources.getItemCount());
			assertEquals("Virtuelle Bildquelle", sources.getSelectedItem());
			edt(() -> select.okButtonActionPerformed(null));
			assertFalse(select.isShowing());
			ViewerFixture.close(viewer);
		} finally {
			System.clearProperty("morena.scanner.dir");
		}
	}

	@Test
	void targetDialogListsStorageAndReceiversKeepsTheTargetOnANewSessionAndSetsSecurityGroups() throws Exception {
		// The previous server directory is kept and restored in the finally block.
		String server = System.getProperty("quasara.server.dir");
		File repository = ViewerFixture.newBatchDir();
		System.setProperty("quasara.server.dir", repository.getPath());
		// When a dialog opens whose option pane asks for input, the listener enters the user anna,
		// so the new-session login needs no typing.
		AWTEventListener login = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
				JOptionPane pane = ViewerFixture.find(((JDialog) e.getSource()).getContentPane(), JOptionPane.class, JOptionPane::getWantsInput);
				if (pane != null) {
					pane.setInputValue("anna");
				}
			}
		};
		try {
			// append writes with APPEND and without CREATE, so the repository files must already
			// exist once logOn has run.
			new QuasaraMidware().logOn();
			append(new File(repository, "users.properties"), "anna=Anna Alt");
			append(new File(repository, "groups.properties"), "BUCH=13;Buchhaltung");
			append(new File(repository, "subclasses.txt"), "RECHNUNG");
			File file = new File(ViewerFixture.newBatchDir(), "t.keydoxscan");
			BatchViewer viewer = ViewerFixture.start(file.getPath());
			QuasaraTargetDialog target = open(() -> viewer.menuItemQuasaraActionPerformed(null), QuasaraTargetDialog.class);
			JComboBox<?> select = get(target, "comboBoxSelect");
			// With the storage option the list shows storage places. With the receiver option it
			// shows users by their display name, such as Anna Alt from users.properties.
			assertEquals(List.of("Archiv [Aktenschrank]", "Ausgang [Ausgangskorb]", "Eingang [Eingangskorb]", "Scan [Korb]"), items(select));
			assertEquals(List.of("DEFAULT", "RECHNUNG"), items(get(target, "comboBoxSubclass")));
			edt(() -> click(target, "rbReceiver"));
			assertTrue(items(select).contains("Anna Alt"));
			edt(() -> {
				click(target, "rbStorage");
				select.setSelectedItem("Scan [Korb]");
			});

			SwingUtilities.invokeLater(() -> target.buttonSecuretyActionPerformed(null));
			SecurityDialog security = ViewerFixture.showing(SecurityDialog.class, w -> true);
			SwingUtilities.invokeLater(() -> ((AbstractButton) get(security, "btnAdd")).doClick(0));
			GroupsDialog groups = ViewerFixture.showing(GroupsDialog.class, w -> true);
			edt(() -> {
				JTable available = get(groups, "tableGroups");
				// mouse puts the event 5 pixels into the given row at x 5, so row 3 of the empty
				// selected table hits no row.
				mouse(get(groups, "tableSelected"), MouseEvent.MOUSE_CLICKED, 3, 2); // no row chosen: nothing happens
				// Each pass presses and then double-clicks row 0. The group moved across leaves
				// the table, so the next group moves up to row 0.
				for (int i = 0; i < 2; i++) { // BUCH, then PUBLIC, each by double-click
					mouse(available, MouseEvent.MOUSE_PRESSED, 0, 1);
					mouse(available, MouseEvent.MOUSE_CLICKED, 0, 2);
				}
				mouse(available, MouseEvent.MOUSE_CLICKED, 0, 2); // its row has gone: nothing happens
				click(groups, "btnOk");
				JTable chosen = get(security, "table");
				mouse(chosen, MouseEvent.MOUSE_PRESSED, 0, 1);
				// The eight boxes follow the order read, edit, print, annotation, delete, export,
				// properties, groups. Row 0 grants the first three and row 1 grants all eight.
				assertEquals(List.of(true, true, true, false, false, false, false, false), rights(security));
				mouse(chosen, MouseEvent.MOUSE_PRESSED, 1, 1);
				assertEquals(List.of(true, true, true, true, true, true, true, true), rights(security));
				// btnDel removes the row pressed last, row 1, so only BUCH remains, as the saved
				// settings show.
				click(security, "btnDel", "btnOk");
			});
			edt(() -> target.okButtonActionPerformed(null));

			QuasaraTargetDialog again = open(() -> viewer.menuItemQuasaraActionPerformed(null), QuasaraTargetDialog.class);
			// The login listener is added only now, just before the new session asks for a user.
			Toolkit.getDefaultToolkit().addAWTEventListener(login, AWTEvent.WINDOW_EVENT_MASK);
			SwingUtilities.invokeLater(() -> again.btnNewSessionActionPerformed(null));
			JComboBox<?> select2 = get(again, "comboBoxSelect");
			ViewerFixture.waitFor(() -> ViewerFixture.MESSAGES.contains("Benutzer"), "new session");
			edt(() -> {
				// The new session keeps the target chosen before it.
				assertEquals("Scan [Korb]", select2.getSelectedItem());
				again.okButtonActionPerformed(null);
			});
			edt(() -> viewer.buttonSaveActionPerformed(null));
			join("save");
			ScanSettings saved = new ScanSettings(file);
			saved.load();
			assertEquals("Scan [Korb]", saved.getTarget());
			assertEquals("0", saved.getTargetClass());
			// The target id is built from the local repository, so it ends with @local.
			assertTrue(saved.getTargetid().endsWith("@local"));
			assertEquals(List.of("BUCH"), saved.getSecurityGroups());
			ViewerFixture.close(viewer);
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(login);
			System.setProperty("quasara.server.dir", server);
		}
	}

	@Test
	void labelStampReplacesDateUserAndNumberAndIsDrawnAtItsPlace() throws Exception {
		BatchViewer viewer = ViewerFixture.start((String) null);
		viewer.getEntrySettings().setFilingUserName("Tester");
		viewer.getEntrySettings().setFilingNumber("42");
		ScanSettings.LabelProperties label = viewer.getSettings().getLabelProperties();
		label.setLabelText("Nr $nr von $user am $date");
		label.setLabelFont("Dialog");
		label.setLabelFontSize("20");
		label.setLabelX("50");
		label.setLabelY("60");
		label.setLabelW("600");
		label.setLabelH("40");
		// The stamp with placeholders must draw the same pixels as the same text with 42, Tester
		// and today's date in dd.MM.yyyy filled in by hand.
		BufferedImage stamped = LabelPanelImpl.addText(white(), label, viewer);
		label.setLabelText("Nr 42 von Tester am " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		assertEquals(dark(LabelPanelImpl.addText(white(), label, viewer), new Rectangle(50, 60, 600, 40)), dark(stamped, new Rectangle(50, 60, 600, 40)));
		assertTrue(dark(stamped, new Rectangle(50, 60, 600, 40)).size() > 100);
		// The dark pixels of the whole page equal those inside the box, so nothing is drawn
		// outside it.
		assertEquals(dark(stamped, new Rectangle(0, 0, 1240, 1754)), dark(stamped, new Rectangle(50, 60, 600, 40)));

		label.setLabelRotate("1"); // turned by 90°: along the right edge, y from the right, x from the top
		BufferedImage turned = LabelPanelImpl.addText(white(), label, viewer);
		// The turned box is 40 wide and 600 tall, with its left edge at 1240 − 40 − 60 = 1140 and
		// its top at 50.
		assertTrue(dark(turned, new Rectangle(1240 - 40 - 60, 50, 40, 600)).size() > 100);
		assertEquals(dark(turned, new Rectangle(0, 0, 1240, 1754)), dark(turned, new Rectangle(1240 - 40 - 60, 50, 40, 600)));
		ViewerFixture.close(viewer);
	}

	@Test
	void barcodeReadingUsesTheSavedSymbologiesListsAndRegions() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		BufferedImage page = white();
		Graphics2D g = page.createGraphics();
		g.drawImage(code("R123"), 150, 150, null); // in the region, included
		g.drawImage(code("T999"), 150, 700, null); // in the region, excluded
		g.drawImage(code("R555"), 150, 1400, null); // outside the region
		g.dispose();
		File pageFile = new File(dir, "page.png");
		ImageIO.write(page, "png", pageFile);
		ScanSettings settings = new ScanSettings();
		settings.setDpi("150");
		settings.setBarcodeSettingsActive(true);
		settings.setRight(true);
		settings.setCode128(true);
		settings.setMapInclude(new TreeMap<>(Map.of("R oder T", "[RT][0-9]+")));
		settings.setMapExclude(new TreeMap<>(Map.of("T", "T.*")));
		settings.setBarcodeRegioActive(true);
		BarcodeRegio region = new BarcodeRegio();
		region.setX(10);
		region.setY(10);
		region.setW(150);
		region.setH(140);
		// One region is active. The codes drawn at y 150 and y 700 lie inside it, and the one at y
		// 1400 lies outside.
		settings.getBarcodeRegioList().add(region);
		File file = new File(dir, "barcode.keydoxscan");
		settings.save(file);

		BatchViewer viewer = ViewerFixture.start(file.getPath());
		List<String> read = new ArrayList<>();
		// readFromFile returns every code inside the regions, whatever the include and exclude
		// lists say. getBarcode then applies the lists and drops T999.
		BarcodeReader.readFromFile(viewer.getSettings(), javax.media.jai.PlanarImage.wrapRenderedImage(page)).forEach(b -> read.add(b.getString()));
		assertEquals(List.of("R123", "T999"), read);
		assertEquals(List.of("R123"), new BarcodeProcessor(viewer.getSettings()).getBarcode(pageFile));
		viewer.getSettings().setCode128(false);
		viewer.getSettings().setCode39(true);
		// With Code 128 off and Code 39 on, the Code 128 page gives no barcode.
		assertEquals(List.of(), new BarcodeProcessor(viewer.getSettings()).getBarcode(pageFile));
		ViewerFixture.close(viewer);
	}

	@Test
	void coverSheetTakesTheNextNumberOfTheFilingFolderAndFreesItWhenPrintingIsCancelled() throws Exception {
		File filing = ViewerFixture.newBatchDir();
		// The folder holds the numbers 5 and 7 and a non-numeric name. The next number is the
		// highest plus one, 8, not the gap at 6.
		for (String name : new String[] { "5", "7", "notes" }) {
			new File(filing, name).createNewFile();
		}
		BatchViewer viewer = ViewerFixture.start((String) null);
		ViewerFixture.MESSAGES.clear();
		EntryPanelImpl entry = open(() -> viewer.mntmDeckblattDruckenActionPerformed(null), EntryPanelImpl.class);
		edt(() -> {
			type(entry, "textFieldPath", filing.getPath());
			type(entry, "textFieldUserName", "Tester");
			entry.buttonSaveActionPerformed(null);
		});
		// The cover-sheet values are written to entry.xml under the user's home, even without a
		// settings file.
		assertTrue(Files.readString(new File(System.getProperty("user.home"), ".quasara/scan/entry.xml").toPath()).contains("<username>Tester</username>"));
		assertEquals(filing.getPath(), viewer.getSettings().getEntryProperties().getFilingPath());
		assertEquals(List.of(), ViewerFixture.MESSAGES, "without a settings file the settings stay in memory");
		// padLeft pads to twelve characters with leading spaces, so the six letters of "Tester"
		// get six spaces.
		assertEquals("      Tester", EntrySettings.padLeft("Tester"));

		// The rest runs only without a default printer, where the print dialog is cancelled.
		Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "no printer: the print dialog is cancelled");
		edt(() -> entry.btnPrintActionPerformed(null));
		ViewerFixture.waitFor(() -> ViewerFixture.MESSAGES.contains("Druck abgebrochen"), "print cancelled");
		assertEquals("8", ((JTextComponent) get(entry, "textFieldNumber")).getText());
		String preview = ((JTextComponent) get(entry, "editorPane")).getText();
		assertTrue(preview.contains("Tester") && preview.contains("8"), preview);
		// A file named 8 reserves the number during printing and is removed after the cancel
		// message.
		ViewerFixture.waitFor(() -> !new File(filing, "8").exists(), "reserved number freed after the message");
		assertFalse(viewer.getEntrySettings().getFilingNumber().equals("8"));
		edt(entry::dispose);
		ViewerFixture.close(viewer);
	}

	@Test
	void coverSheetAsksToSaveAnEditWhenClosed() throws Exception {
		BatchViewer viewer = ViewerFixture.start((String) null);
		ViewerFixture.MESSAGES.clear();
		EntryPanelImpl entry = open(() -> viewer.mntmDeckblattDruckenActionPerformed(null), EntryPanelImpl.class);
		edt(() -> {
			type(entry, "textFieldPath", "/data/ablage");
			// Closing with an edited path asks whether to save, and afterwards the edit is found
			// in the viewer's settings.
			entry.dispatchEvent(new WindowEvent(entry, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(List.of("Sollen die Änderungen gespeichert werden?"), ViewerFixture.MESSAGES);
		assertEquals("/data/ablage", viewer.getSettings().getEntryProperties().getFilingPath());
		edt(entry::dispose);
		ViewerFixture.close(viewer);
	}

	@Test
	void barcodeListsDeleteAndReopenOnTheirOwnEntries() throws Exception {
		BatchViewer viewer = ViewerFixture.start((String) null);
		BarcodeRegioDialogImpl regions = open(() -> viewer.mntmBarcodeRegioActionPerformed(null), BarcodeRegioDialogImpl.class);
		JList<?> list = get(regions, "list");
		edt(() -> {
			for (String field : new String[] { "textFieldX", "textFieldY", "textFieldW", "textFieldH" }) {
				type(regions, field, "10");
			}
			for (int i = 0; i < 3; i++) {
				regions.btnNeuActionPerformed(null);
			}
			list.setSelectedIndex(0);
			regions.btnLschenActionPerformed(null);
			// Deleting the first of three entries selects the entry that is now first.
			assertEquals(0, list.getSelectedIndex(), "the first entry deleted, the next one is selected");
			list.clearSelection();
			// The Delete key and then the button, both with nothing selected, leave the two
			// entries.
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			regions.btnLschenActionPerformed(null);
			assertEquals(2, list.getModel().getSize(), "nothing selected, nothing deleted");
			regions.dispose();
		});

		BarcodeSettings barcode = open(() -> viewer.menuItemBarcodeActionPerformed(null), BarcodeSettings.class);
		edt(() -> {
			listEntry(barcode, "Rechnung", "R.*");
			click(barcode, "rdbtnExclude");
			listEntry(barcode, "Test", "T.*");
			barcode.okButtonActionPerformed(null);
		});
		// showSettings shows the dialog again. Its code list is then the exclude list, whose first
		// entry is Test.
		SwingUtilities.invokeLater(barcode::showSettings); // shown again with "exclude" still chosen
		ViewerFixture.showing(BarcodeSettings.class, w -> true);
		edt(() -> {
			assertEquals("Test", ((JList<?>) get(barcode, "codeList")).getModel().getElementAt(0));
			barcode.dispose();
		});
		ViewerFixture.close(viewer);
	}

	@Test
	void aboutShowsVersionAndBuildAndHelpNeedsABrowser() throws Exception {
		BatchViewer viewer = ViewerFixture.start((String) null);
		JMenu info = get(viewer, "menuInfo");
		// Item 1 of the info menu opens the about window.
		About about = open(() -> info.getItem(1).doClick(0), About.class);
		assertEquals("Version 4.1", ((JLabel) get(about, "labelVersion")).getText());
		assertEquals("Build 211214", ((JLabel) get(about, "labelBuild")).getText());
		edt(about::dispose);

		// Runs only where no browser can be opened.
		Assumptions.assumeFalse(java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
		ViewerFixture.MESSAGES.clear();
		edt(() -> viewer.menuItemHelpActionPerformed(null));
		// Help runs on a thread named startHelp, and join waits for it before the messages are
		// checked.
		join("startHelp");
		assertEquals(List.of(), ViewerFixture.MESSAGES, "without a browser nothing opens and nothing fails");
		ViewerFixture.close(viewer);
	}

	// ---- helpers ----

	/** Runs a menu action on the EDT and returns the dialog it shows. */
	private static <T extends Window> T open(Runnable action, Class<T> type) throws Exception {
		// invokeLater lets a modal dialog block the event thread while this thread waits for it to
		// show.
		SwingUtilities.invokeLater(action);
		return ViewerFixture.showing(type, w -> true);
	}

	/** Approves the file in the program's file chooser. */
	private static void choose(File file) throws Exception {
		ViewerFixture.choose(file);
		// The empty edt call returns only after the event thread has handled the work queued up to
		// the approval.
		edt(() -> { });
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void join(String thread) throws InterruptedException {
		// Waits up to 20 seconds for each live thread with that name. If no such thread exists, it
		// returns at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(thread)) {
				t.join(20000);
			}
		}
	}

	/** A field of the window (the forms keep their controls in protected fields). */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) {
		// Walks up the superclasses because the controls may be declared in a parent form. A name
		// found in none of them throws IllegalArgumentException.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static void click(Object owner, String... buttons) {
		for (String b : buttons) {
			((AbstractButton) get(owner, b)).doClick(0);
		}
	}

	private static void type(Object owner, String field, String text) {
		((JTextComponent) get(owner, field)).setText(text);
	}

	private static void listEntry(BarcodeSettings dialog, String name, String pattern) {
		type(dialog, "textFieldName", name);
		type(dialog, "textFieldValue", pattern);
		dialog.saveButtonActionPerformed(null);
	}

	private static void mouse(JTable table, int id, int row, int clicks) {
		// The y coordinate row * rowHeight + 5 lands inside that row. clicks sets the click count,
		// so 2 makes a double-click.
		table.dispatchEvent(new MouseEvent(table, id, 0, 0, 5, row * table.getRowHeight() + 5, clicks, false, MouseEvent.BUTTON1));
	}

	private static List<Boolean> rights(SecurityDialog dialog) {
		List<Boolean> rights = new ArrayList<>();
		for (String box : new String[] { "cbRead", "cbEdit", "cbPrint", "cbAnnotation", "cbDelete", "cbExport", "cbProperties", "cbGroups" }) {
			rights.add(((AbstractButton) get(dialog, box)).isSelected());
		}
		return rights;
	}

	private static List<Object> items(JComboBox<?> combo) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	private static void append(File file, String line) throws Exception {
		// Writing line separators before and after keeps the new line apart from the existing
		// content.
		Files.writeString(file.toPath(), System.lineSeparator() + line + System.lineSeparator(), StandardOpenOption.APPEND);
	}

	/** A white A4 page at 150 dpi. */
	private static BufferedImage white() {
		BufferedImage img = new BufferedImage(1240, 1754, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 1240, 1754);
		g.dispose();
		return img;
	}

	/** The positions of the non-white pixels within the area. */
	private static List<Integer> dark(BufferedImage img, Rectangle area) {
		List<Integer> dark = new ArrayList<>();
		for (int y = area.y; y < area.y + area.height; y++) {
			for (int x = area.x; x < area.x + area.width; x++) {
				// Alpha is masked off, so any pixel whose colour is not pure white counts.
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
					// Encodes each position as y * 10000 + x, which stays unique while widths are
					// below 10000. Lists built in the same scan order compare pixel for pixel.
					dark.add(y * 10000 + x);
				}
			}
		}
		return dark;
	}

	private static BufferedImage code(String text) throws Exception {
		// Renders the text as a Code 128 barcode image of 400 by 100 pixels.
		return MatrixToImageWriter.toBufferedImage(new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 100));
	}
}
