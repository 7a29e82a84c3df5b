/*
 * Settings dialog for the external import: showSettings copies the active flag and the post-import
 * program text from the owner's ScanSettings into the form, and OK writes them back and calls
 * setLabelInfo2 on the owner. Cancel only hides the dialog, so unsaved edits are replaced by the
 * stored values on the next showSettings call.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;

import quasara.scan.form.ExternalImportForm;
import quasara.scan.viewer.util.ScanSettings;

public class ExternalImport extends ExternalImportForm {

	private static final long serialVersionUID = 1L;
	private ScanSettings settings;
	private BatchViewer owner;

	public ExternalImport(BatchViewer owner) {
		super(owner);
		this.owner = owner;
		settings = owner.getSettings();
	}

	/**
	 * Any exception while reading shows its message and leaves the remaining fields unchanged.
	 */
	private void loadSettings() {
		try {
			cbExtImportActive.setSelected(settings.isExtImportActive());
			tfAfter.setText(settings.getExtImpProgPost());
		} catch (Exception e) {
			ScanDialogs.showExceptionMsg(this, "Fehler beim Laden der Einstellungen", e.getMessage());
		}
	}

	private void saveSettings() {
		try {
			settings.setExtImportActive(cbExtImportActive.isSelected());
			settings.setExtImpProgPost(tfAfter.getText());
		} catch (Exception e) {
			ScanDialogs.showExceptionMsg(this, "Fehler beim Speichern der Einstellungen", e.getMessage());
		}
	}

	public void showSettings() {
		loadSettings();
		setVisible(true);
	}

	@Override
	protected void cancelButtonActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	@Override
	protected void okButtonActionPerformed(ActionEvent e) {
		// The dialog is hidden even when saving reported an error.
		saveSettings();
		owner.setLabelInfo2();
		setVisible(false);
		
	}
}
