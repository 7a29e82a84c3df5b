/*
 * Dialog for choosing the index XML file that IndexPanelImpl reads: the path from the owner's
 * ScanSettings is shown in txtIndexFile, the file chooser can fill it, OK writes the field back
 * into the settings and Cancel closes without changes.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import quasara.scan.form.IndexSettingsForm;
import quasara.scan.viewer.util.ScanSettings;

public class IndexSettings extends IndexSettingsForm {

	private static final long serialVersionUID = 8726291493493610956L;
	private ScanSettings settings;

	public IndexSettings(BatchViewer owner) {
		super(owner);
		settings = owner.getSettings();
		String indexFile = settings.getIndexFile();
		// A null or empty path leaves the text field as the form created it.
		if(indexFile != null && !indexFile.isEmpty()) {
			txtIndexFile.setText(indexFile);
		}
	}
		/**************************** Anfang Ereignisroutinen **************************/

		protected void cancelButtonActionPerformed(ActionEvent e)
		{
			dispose();
		}

		protected void okButtonActionPerformed(ActionEvent e)
		{
			// The text is stored as typed, even if empty.
			settings.setIndexFile(txtIndexFile.getText());

			dispose();
		}

		/**************************** Ende Ereignisroutinen ****************************/

	protected void btnFileChooserActionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(
			new Runnable() {

				@Override
				public void run() {
					JFileChooser fc = new JFileChooser();
					fc.setDialogTitle("Quasara - Index");
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					int result = fc.showOpenDialog(IndexSettings.this);
					File file = fc.getSelectedFile();
					// Only an approved dialog with a selected file replaces the field text.
					if(result == JFileChooser.APPROVE_OPTION && file != null) {
						txtIndexFile.setText(file.getAbsolutePath());
					}
				}});
	}
}
