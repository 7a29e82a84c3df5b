/*
 * Lists import sets, which are XML files in the owner's configured im/export directory, and on
 * confirmation writes the chosen set into the owner's batch file on a background thread. start
 * fills a read-only table with one row per usable file and stores the matching File objects in
 * files at the same index, so the selected row index later picks the file; start must therefore
 * run before the OK action. The import renames the set to a .work file and moves the page images
 * it names next to the batch file. It then rewrites their paths, saves the document over the batch
 * file and reloads the owner's batch.
 */
package quasara.scan.viewer;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import quasara.scan.batch.processing.AbstractBatchProcessor;
import quasara.scan.batch.processing.StatusPanel;
import quasara.scan.form.ImportDialog;
import quasara.scan.viewer.util.ScanConstants;

public class ImportDialogImpl extends ImportDialog {

	private static final long serialVersionUID = -9049032619162050939L;

	// owner: BatchViewer
	private BatchViewer owner;

	// files
	private List<File> files;

	/*
	 * Konstruktor
	 */
	public ImportDialogImpl(final BatchViewer batchViewer) {
		super();

		// owner supplies the settings, batch file, busy cursor, status panel and batch reload that
		// start and the import thread rely on.
		this.owner = batchViewer;

		// Selection Mode
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Action: cancelButton
	 */
	protected void cancelButtonActionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Progress StatusBar initialisieren
	 * 
	 * @return das neue StatusPanel
	 */
	private StatusPanel initProgress() {

		final StatusPanel progress = new StatusPanel();
		// The panel is attached to the owner on the event thread, while the calling import thread
		// keeps using the same returned object right away.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				owner.setStatusPanel(progress);
			}
		});
		return (progress);
	}

	/**
	 * Action: okButton
	 */
	protected void okButtonActionPerformed(ActionEvent e) {

		// The selection is read inside the runnable; pos indexes files directly because start adds
		// table rows and files entries in step.
		Runnable runnable = new Runnable() {
			public void run() {

				ListSelectionModel lsm = table.getSelectionModel();
				int pos = lsm.getLeadSelectionIndex();
				if (pos < 0) {
					return; // keine Zeile gewählt
				}
				File chosen = files.get(pos);
				if (!chosen.exists()) {
					ScanDialogs.showInfoMsg(
							ImportDialogImpl.this,
							ScanConstants.BUNDLE
									.getString("importDialogImpl.importFileNotFound"));
					dispose();
					return;
				}

				try {

					// Cursor
					owner.cursorBusy();

					// rename chosen file for import process
					File work = new File(chosen.getParent(),
							chosen.getName() + ".work");
					// Renaming removes the set from the .xml listing used by start while it is
					// imported; the catch block renames it back on failure.
					chosen.renameTo(work);

					try {
						XmlDoc doc = new XmlDoc(work);

						// Statuspanel
						StatusPanel panel = initProgress();
						panel.disableCancelButton();
						panel.lblBatchProcessSetText("Importieren der Dokumente:");

						// The page total sums the children of every top-level node, not only doc
						// nodes; e.g. two docs with 3 and 4 pages give 7.
						int count = 0;
						for (int i = 0; i < doc.Root.getChildNodeCount(); i++) {
							count += doc.Root.getChildNode(i).getChildNodeCount();
						}
						AbstractBatchProcessor.initTotalPages(count, panel);
						AbstractBatchProcessor.initProgressDocuments(
								doc.Root.getChildNodeCount(), panel);
						for (int ndDoc = 0; ndDoc < doc.Root.getChildNodeCount(); ndDoc++) {

							DocNode node = doc.Root.getChildNode(ndDoc);

							// Only doc and page nodes advance the progress counters; other nodes
							// are skipped here but still saved with the document.
							if ("doc".equals(node.getNodeName())) {

								AbstractBatchProcessor.initProgressPages(
										node.getChildNodeCount(), panel);

								for (int ndPage = 0; ndPage < node.getChildNodeCount(); ndPage++) {
									DocNode pageNode = node.getChildNode(ndPage);
									if ("page".equals(pageNode.getNodeName())) {
										
										// Verschieben der Bilder ins Batch-Verzeichnis
										String f = pageNode.getValue("file");
										if (f != null && !f.isEmpty()) {
											// Only the name part of the stored path is used,
											// looked up beside the work file; e.g. a value
											// "a/b/p1.tif" resolves to p1.tif in the set's
											// directory.
											File img = new File(
													work.getParent(), new File(f).getName());
											if (img.exists()) {
											
												File newImg = new File(
														owner.getBatchFile()
																.getParent(), img.getName());
												// moves across file systems too; a failure ends the import
												Files.move(img.toPath(), newImg.toPath(), StandardCopyOption.REPLACE_EXISTING);
												// The node now holds the absolute path of the moved
												// image, so the saved batch points at images next to
												// the batch file.
												pageNode.setValue("file", newImg.getAbsolutePath());
											}
										}
										AbstractBatchProcessor.countProgressPages(panel);
									}
								}
								AbstractBatchProcessor.countProgressDocuments(panel);
							}
						}

						// Save
						String fname = owner.getBatchFile().getAbsolutePath();
						// The existing batch file is deleted and replaced by the whole import
						// document.
						if (owner.getBatchFile().exists())
							owner.getBatchFile().delete();
						doc.saveToFile(fname);

						// delete work file
						work.delete();

						ScanDialogs
								.showInfoMsg("Import abgeschlossen.");
					} catch (Exception e) {
						// the set stays in the import list
						work.renameTo(chosen);
						ScanDialogs.showExceptionMsg(owner, "Fehler beim Zugriff auf die Stapeldatei", e.getMessage());
					}
				} finally {
					// Runs whether or not the import succeeded; an exception from reloadBatch is
					// swallowed so the thread still ends normally.
					owner.cursorReady();
					try {
						owner.reloadBatch();
					} catch (Exception e) {
					}
				}

			}
		};
		Thread th = new Thread(runnable, "Import Thread");
		th.start();

		// The dialog closes at once, while the import thread keeps running with the references it
		// captured.
		this.dispose();
	}

	/**
	 * Start Dialog: Liste der Vorhandenen Export-Dateien erstellen. In jeder
	 * Datei gibt es einen Satz von Dokumenten.
	 */
	public void start() {
		// Model initialisieren
		Vector<String> headers = new Vector<String>();
		headers.add(ScanConstants.BUNDLE
				.getString("importDialogImpl.date"));
		headers.add(ScanConstants.BUNDLE
				.getString("importDialogImpl.countDoc"));
		// Every cell is read-only, so the table serves only for picking a row.
		DefaultTableModel model = new DefaultTableModel(headers, 0) {
			private static final long serialVersionUID = 8466678513221483007L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		this.table.setModel(model);

		// Datei-Info lesen
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyddMMHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		File ixDir = new File(this.owner.getSettings().getImExportDir());
		File[] fList = ixDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".xml");
			}
		});

		files = new ArrayList<File>();
		// listFiles liefert null, wenn das Verzeichnis nicht lesbar ist
		if (fList != null) {
			for (File file : fList) {
				String fname = file.getName();
				// Only arname[0], the text before the first dot, is parsed with sdf1; sdf2 then
				// formats that date for the table.
				String[] arname = fname.split("\\.");
				try {
					Date date = sdf1.parse(arname[0]);

					// Dokumentzahl lesen.
					int countDoc = 0;
					// A file that XmlDoc cannot read gets no row; files.add follows addRow so row
					// i and files.get(i) stay aligned.
					try {
						XmlDoc doc = new XmlDoc(file);
						for (int i = 0; i < doc.Root.getChildNodeCount(); i++) {
							DocNode child = doc.Root.getChildNode(i);
							// Only top-level doc nodes are counted, the same nodes the import
							// processes as documents.
							if ("doc".equals(child.getNodeName()))
								countDoc++;
						}
						Vector<String> line = new Vector<String>();
						line.add(sdf2.format(date));
						line.add(String.valueOf(countDoc));
						model.addRow(line);

						files.add(file);
					} catch (Exception e) {
					}

				} catch (ParseException e) {
					// Nur xml-Dateien berücksichtigen, die dem Dateinamenschema
					// entsprechen
				}

			}
		}

		setVisible(true);

	}

	/**
	 * Action MouseClicked: select to row. Double ckick start import
	 * 
	 * @param e
	 */
	protected void tableMouseClicked(MouseEvent e) {
		// A double click takes the same path as the OK button, passing a null event that
		// okButtonActionPerformed does not use.
		if (e.getClickCount() > 1) {
			okButtonActionPerformed(null);
		}

	}

}
