/*
 * Edits and prints a filing label, an HTML template whose [Benutzername], [Datum] and [Nummer]
 * placeholders are filled from the form fields and rendered in an editor pane. start loads the
 * template, user name, filing path and proposed batch number, then shows the dialog. save writes
 * path, template and user name back to the settings objects taken from the BatchViewer owner.
 * Printing first reserves the batch number by creating an empty file named after it inside the
 * filing path, then prints the pane, and on success records the number and closes. A flag set by
 * document listeners decides whether closing the window asks to save.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import quasara.scan.form.EntryPanel;
import quasara.scan.viewer.util.EntrySettings;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;
import quasara.utils.QuasaraDialogs;

public class EntryPanelImpl extends EntryPanel {

	private static final String FEHLER_BEIM_ERMITTELN_DER_STAPELNUMMER = "Fehler beim ermitteln der Stapelnummer.";
	private static final String NEW_LINE = "\n";
	private static final long serialVersionUID = -8333822313701636883L;
	private final BatchViewer owner;

	/**
	 * Set by the undoable-edit listener on the template, user name and path fields; cleared only
	 * after a successful save.
	 */
	private boolean bChanges;
	/**
	 * Working copy of the label HTML; refreshLabel substitutes the placeholders inside it, so save
	 * and print reread it from the text area first.
	 */
	private String html;
	private EntrySettings es;
	private ScanSettings.EntryProperties entryProperties;
	private ScanSettings settings;

	/**
	 * Takes the settings, entry properties and entry settings from the owner once, so all later
	 * reads and writes go to those shared objects.
	 */
	public EntryPanelImpl(BatchViewer owner) {
		super(owner);
		setLocation(owner.getLocation());
		btnHtmlAnzeigen.setText("HTML ein-/ausblenden");
		settings = owner.getSettings();
		entryProperties = settings.getEntryProperties();
		es = owner.getEntrySettings();
		this.owner = owner;
	}

	/**
	 * Fills the fields and shows the dialog; a null or empty stored template falls back to the
	 * built-in one below.
	 */
	public void start() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		html = entryProperties.getFilingHtml();
		if (html == null || html.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>").append(NEW_LINE);
			sb.append("    <HR NOSHADE SIZE=5>").append(NEW_LINE);
			sb.append("    </p><p><font face=\"Arial\" size=50>").append(NEW_LINE);
			sb.append("Benutzername: <b><br>[Benutzername]</b><br>").append(NEW_LINE);
			sb.append("Datum: <b><br>[Datum]</b><br>").append(NEW_LINE);
			sb.append("Nummer: <b><br>[Nummer]</b>").append(NEW_LINE);
			sb.append("    </font>").append(NEW_LINE);
			sb.append("    <HR NOSHADE SIZE=5>").append(NEW_LINE);
			sb.append("</html>").append(NEW_LINE);
			html = sb.toString();
		}
		textArea.setText(html);
		// Starts in preview-only mode: the preview panel sits alone in panelB and the split pane
		// with the source editor stays hidden until the HTML toggle button is used.
		splitPane.setVisible(false);
		panelB.removeAll();
		panelB.add(panelA);
		setSize(owner.getSize());
		setTitle("Label bearbeiten");
		textFieldDate.setText(sdf.format(new Date()));
		String filingUserName = es.getFilingUserName();
		if (filingUserName == null || filingUserName.isEmpty()) {
			filingUserName = System.getProperty("user.name");
		}
		// Upper-cases the first character, e.g. 'mueller' becomes 'Mueller'; the name needs at
		// least one character here.
		filingUserName = filingUserName.substring(0, 1).toUpperCase() + filingUserName.substring(1, filingUserName.length());
		textFieldUserName.setText(filingUserName);
		textFieldPath.setText(entryProperties.getFilingPath());
		int lastNumber = entryProperties.getLastNumber();
		// -2 is treated as a lookup error and leaves the number empty, -1 proposes 1, and any
		// other value n proposes n + 1, e.g. 41 gives 42.
		if (lastNumber == -2) {
			ScanDialogs.showErrorMsg(this, FEHLER_BEIM_ERMITTELN_DER_STAPELNUMMER);
			textFieldNumber.setText("");
		} else if (lastNumber != -1) {
			textFieldNumber.setText(String.valueOf((lastNumber + 1)));
		} else {
			textFieldNumber.setText(String.valueOf(1));
		}
		// jede Änderung an den gespeicherten Feldern merken, damit beim Schließen gefragt wird
		UndoableEditListener changes = new UndoableEditListener() {

			@Override
			public void undoableEditHappened(UndoableEditEvent e) {
				bChanges = true;
			}
		};
		// The date and number fields get no listener, so editing only those does not trigger the
		// save prompt.
		textArea.getDocument().addUndoableEditListener(changes);
		textFieldUserName.getDocument().addUndoableEditListener(changes);
		textFieldPath.getDocument().addUndoableEditListener(changes);
		refreshLabel();
		setVisible(true);
	}

	/**
	 * Replaces every occurrence of each placeholder with the current field text and renders the
	 * result as HTML; once replaced, the placeholders are gone from html until it is reread from
	 * the text area.
	 */
	private void refreshLabel() {
		html = html.replace("[Benutzername]", textFieldUserName.getText());
		html = html.replace("[Datum]", textFieldDate.getText());
		html = html.replace("[Nummer]", textFieldNumber.getText());
		editorPane.setContentType("text/html");
		editorPane.setText(html);
	}

	@Override
	protected void thisWindowClosing(WindowEvent event) {
		saveChanges();
	}

	/**
	 * Asks only when a tracked field changed; declining writes nothing and leaves the fields as
	 * they are.
	 */
	private void saveChanges() {
		if (bChanges) {
			if (ScanDialogs.showConfirmMsg("Sollen die Änderungen gespeichert werden?")) {
				save();
			}
		}
	}

	@Override
	protected void buttonSaveActionPerformed(ActionEvent e) {
		save();
	}

	/**
	 * Persists the entry settings and, when the owner knows a settings file, the scan settings
	 * that hold entryProperties; on any exception an error is shown and bChanges stays set, while
	 * the preview is refreshed either way.
	 */
	private void save() {
		entryProperties.setFilingPath(textFieldPath.getText());
		html = textArea.getText();
		entryProperties.setFilingHTML(html);
		es.setFilingUserName(textFieldUserName.getText());
		try {
			es.save();
			if (owner.getSettingsFile() != null)
				settings.save(owner.getSettingsFile());
			bChanges = false;
		} catch (Exception e) {
			ScanDialogs.showErrorMsg(this, "Fehler beim Speichern der Einstellungen: " + e.getLocalizedMessage());
		}
		refreshLabel();
	}

	@Override
	protected void btnPrintActionPerformed(ActionEvent e) {
		html = textArea.getText();
		if (textFieldPath == null || textFieldPath.getText().isEmpty()) {
			ScanDialogs.showErrorMsg(this, "Pfad ist leer.");
		} else {
			// The last number is read again on every attempt, so each retry proposes the number
			// after whatever was stored most recently.
			int lastNumber = entryProperties.getLastNumber();
			if (lastNumber == -2) {
				ScanDialogs.showErrorMsg(FEHLER_BEIM_ERMITTELN_DER_STAPELNUMMER);
				textFieldNumber.setText("");
				refreshLabel();
				return;
			} else if (lastNumber != -1) {
				textFieldNumber.setText(String.valueOf((lastNumber + 1)));
			} else {
				textFieldNumber.setText(String.valueOf(1));
			}
			refreshLabel();
			// File creation and printing run later on the event thread, after the refreshed
			// preview is in place.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The batch number is reserved by creating a file of that name; retry if it is taken
					File file = new File(textFieldPath.getText(), textFieldNumber.getText());
					// An existing file means the number is taken; re-entering the handler reads
					// the last number again and retries.
					if (file.exists()) {
						btnPrintActionPerformed(e);
						return;
					}
					boolean createNewFile = false;
					try {
						createNewFile = file.createNewFile();
					} catch (IOException e1) {
						ScanDialogs.showErrorMsg(EntryPanelImpl.this, "Kann Stapelnummer nicht anlegen.");
						return;
					}
					// false means the file appeared between the check and the creation, which is
					// handled like a taken number.
					if (!createNewFile) {
						btnPrintActionPerformed(e);
						return;
					}
					if (file.exists()) {
						try {
							// print returns false when the user cancels the print dialog.
							boolean print = print();
							if (print) {
								es.setFilingNumber(textFieldNumber.getText());
								es.save();
								dispose();
							} else {
								QuasaraDialogs.showInfoMsg("Druck abgebrochen");
								// The reservation file is removed only if the stored last number
								// still equals this file's number, e.g. last number 42 and file
								// '42'; the name is parsed as an integer for that check.
								if (entryProperties.getLastNumber() == Integer.parseInt(file.getName())) {
									file.delete();
								}
							}
						} catch (PrinterException e1) {
							QuasaraDialogs.showErrorMsg("Fehler beim Druck");
							if (entryProperties.getLastNumber() == Integer.parseInt(file.getName())) {
								file.delete();
							}
						} catch (Exception e1) {
							// Any other exception, including one from es.save, only shows its
							// message and keeps the reservation file.
							QuasaraDialogs.showErrorMsg(e1.getMessage());
						}
					} else {
						ScanDialogs.showErrorMsg("Stapelnummer nicht angelegt.");
					}
				}
			});
		}

	}

	@Override
	protected void btnHtmlAnzeigenActionPerformed() {
		// Toggles between preview only and a split view with the HTML source on the left and the
		// preview on the right.
		if (splitPane.isVisible()) {
			splitPane.setVisible(false);
			panelB.removeAll();
			panelB.add(panelA);
		} else {
			panelB.removeAll();
			splitPane.setLeftComponent(textArea);
			splitPane.setRightComponent(panelA);
			splitPane.setDividerLocation(0.5);
			splitPane.setVisible(true);
			panelB.add(splitPane);
		}
		// Needed because children of panelB were replaced after layout; without it the old view
		// stays on screen.
		panelB.revalidate();
		panelB.repaint();
	}

	@Override
	protected void btnPathActionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// Starts in the working directory and accepts directories only.
		chooser.setCurrentDirectory(new File("."));
		chooser.setDialogTitle(ScanConstants.BUNDLE.getString("EntryPanel.btnPfad.text"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			String absolutePath = chooser.getSelectedFile().getAbsolutePath();
			textFieldPath.setText(absolutePath);
			entryProperties.setFilingPath(absolutePath);
			try {
				// Only the entry settings object is saved here and any failure is ignored; the
				// path in entryProperties is written to file by save.
				es.save();
			} catch (Exception e1) {
				//keine Exception
			}
		}
	}

	/**
	 * Prints the rendered pane without header or footer, showing the print dialog and using the
	 * printer chosen there; the final false makes JTextComponent.print run without a progress
	 * dialog, and the result is false when the user cancels.
	 */
	private boolean print() throws PrinterException {
		MessageFormat headerFormat = null;
		MessageFormat footerFormat = null;

		boolean showPrintDialog = true;
		PrintService service = null;
		PrintRequestAttributeSet attributes = null;
		return editorPane.print(headerFormat, footerFormat, showPrintDialog, service, attributes, false);
	}
}
