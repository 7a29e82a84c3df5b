/*
 * Edits the im/export directory held in the owner's ScanSettings. The constructor prefills the
 * text field from the settings, and the chooser button can replace the field text with a picked
 * directory. Only the OK action writes the field back into the settings before closing.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import quasara.scan.form.ImportExportSettingsForm;
import quasara.scan.viewer.util.ScanSettings;

public class ImportExportSettings extends ImportExportSettingsForm {

	private static final long serialVersionUID = 8726291493493610956L;

	// ScanSettings
	private ScanSettings settings;

	/*
	 * Konstruktor
	 */
	public ImportExportSettings(final BatchViewer owner) {
		super(owner);

		// Settings
		this.settings = owner.getSettings();

		// TextField
		String ixDir = this.settings.getImExportDir();
		// A null or empty setting leaves the field's existing text.
		if (ixDir != null && !ixDir.isEmpty())
			this.txtIndexFile.setText(ixDir);
	}

	/**
	 * Action: cancelButton
	 */
	protected void cancelButtonActionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Action: okButton
	 */
	protected void okButtonActionPerformed(ActionEvent e) {

		// Im-/Export-Verzeichnis
		this.settings.setImExportDir(this.txtIndexFile.getText());

		this.dispose();
	}

	/**
	 * Action: btnFileChooser (FileChooser)
	 */
	@Override
	protected void btnFileChooserActionPerformed(ActionEvent e) {

		// A fresh chooser is opened on the event thread; cancelling leaves the field unchanged,
		// and the new value reaches the settings only through OK.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle("Quasara - Im- und Export");
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				fc.showOpenDialog(ImportExportSettings.this);
				File varFile = fc.getSelectedFile();
				if (varFile != null) {
					txtIndexFile.setText(varFile.getAbsolutePath());
				}
			}
		});

	}

}
