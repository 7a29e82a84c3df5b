/*
 * A dialog that shows the viewer's preview scan settings in the form's controls and, on OK, writes
 * them back and notifies the viewer. The front and back colour modes are stored as the strings
 * "COLOR", "BW" and "IGNORE", and the resolutions as decimal strings.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;

import quasara.scan.form.PreviewSettings;
import quasara.scan.viewer.util.ScanSettings;

public class PreviewSettingsImpl extends PreviewSettings {

	private static final String IGNORE = "IGNORE";
	private static final String BW = "BW";
	private static final String COLOR = "COLOR";
	private static final long serialVersionUID = -2500334004577533902L;
	private ScanSettings settings;
	private BatchViewer owner;

	public PreviewSettingsImpl(BatchViewer owner) {
		super(owner);
		this.owner = owner;

		// Called before getSettings so that the settings read below are current.
		owner.transferSettings();
	    settings = owner.getSettings();

	    chckbxAktiv.setSelected(settings.isPreviewActive());


		String previewFront = settings.getPreviewFront();
		String previewBack = settings.getPreviewBack();
		// An empty or null value defaults to colour. A non-empty value that matches none of the
		// constants deselects both buttons.
		if (previewFront != null && !previewFront.isEmpty()) {
			rdbtnColorFront.setSelected(previewFront.equals(COLOR));
			rdbtnBWFront.setSelected(previewFront.equals(BW));
		}else {
			rdbtnColorFront.setSelected(true);
		}


		// The back side defaults to black-and-white and is the only side with an "IGNORE" choice.
		if (previewBack != null && !previewBack.isEmpty()) {
			rdbtnColorBack.setSelected(previewBack.equals(COLOR));
			rdbtnBWBack.setSelected(previewBack.equals(BW));
			rdbtnIgnore.setSelected(previewBack.equals(IGNORE));
		}else {
			rdbtnBWBack.setSelected(true);
		}

		String previewDPIColor = settings.getPreviewDPIColor();
		// A non-numeric stored value makes Integer.valueOf throw out of the constructor.
		if (previewDPIColor != null && !previewDPIColor.isEmpty())
			spinnerColor.setValue(Integer.valueOf(previewDPIColor));

		String previewDPIBW = settings.getPreviewDPIBW();
		if (previewDPIBW != null && !previewDPIBW.isEmpty())
			spinnerBW.setValue(Integer.valueOf(previewDPIBW));


	}

	@Override
	protected void cancelButtonActionPerformed(ActionEvent e) {
		 dispose();
	}

	@Override
	protected void okButtonActionPerformed(ActionEvent e) {

	    settings.setPreviewActive(chckbxAktiv.isSelected());

		// If neither front button is selected, the stored front value stays unchanged.
		if (rdbtnColorFront.isSelected())
			settings.setPreviewFront(COLOR);
		else
			if (rdbtnBWFront.isSelected())
				settings.setPreviewFront(BW);

		if (rdbtnColorBack.isSelected())
			settings.setPreviewBack(COLOR);
		else  if (rdbtnBWBack.isSelected()){
			settings.setPreviewBack(BW);
		}
		else  if (rdbtnIgnore.isSelected()){
			settings.setPreviewBack(IGNORE);
		}

		// Stored as text, for example 300 becomes "300", which is the form the constructor parses
		// back.
		settings.setPreviewDPIColor(spinnerColor.getValue().toString());
		settings.setPreviewDPIBW(spinnerBW.getValue().toString());

		// The viewer is notified before the dialog is disposed.
		owner.afterPreviewSettings();
		dispose();


	}

}
