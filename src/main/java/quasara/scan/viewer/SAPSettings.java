/*
 * A dialog that edits the SAP import properties held in the viewer's ScanSettings. init copies
 * each property into its control. On OK, the batch directory is checked when import is enabled,
 * the values are copied back, the dialog closes and the viewer's label is refreshed. Item
 * listeners enable the extension and JPEG-compression controls according to the chosen output
 * format. A folder chooser fills in the batch directory.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import quasara.scan.form.SAPSettingsForm;
import quasara.scan.viewer.util.ScanSettings;

public class SAPSettings extends SAPSettingsForm {

	private static final long serialVersionUID = 8726291493493610956L;
	private ScanSettings settings;
	private BatchViewer owner;

	public SAPSettings(BatchViewer owner) {
		super(owner);
		// Settings must be assigned before init runs, because init reads them.
		settings = owner.getSettings();
		this.owner = owner;
		init();
	}

	private void init() {
		ScanSettings.SAPProperties sap = settings.getSapProperties();
		cbSapImport.setSelected(sap.isUse());
		rbPDF.setSelected(sap.isPdf());
		// Each boolean drives a pair of buttons; for example, isPdf() false selects TIFF.
		rbTiff.setSelected(!sap.isPdf());
		rbExtPdf.setSelected(sap.isExtPdf());
		rbExtFax.setSelected(!sap.isExtPdf());
		txtBatchDir.setText(sap.getBatchDir());
		txtRepos.setText(sap.getRepository());
		txtDocType.setText(sap.getDocType());
		chckbxBarcodeAsFileName.setSelected(sap.isBarcodeAsFileName());
		textFieldFileName.setText(sap.getFileName());
		chckbxMinimumTime.setSelected(sap.isMinTime());
		cbAccompDoc.setSelected(sap.isAccompDoc());
		rbAccDocAppend.setSelected(sap.isAccDocAppend());
		rbAccDocPrepend.setSelected(!sap.isAccDocAppend());
		// Append and prepend are usable only when the accompanying-document box is checked, the
		// same rule that cbAccDocItemStateChanged applies.
		rbAccDocAppend.setEnabled(cbAccompDoc.isSelected());
		rbAccDocPrepend.setEnabled(cbAccompDoc.isSelected());
		rbPDFA.setSelected(sap.isPdfA());
		chckbxJpegC.setSelected(sap.isPdfAJpeg());
		// A non-numeric stored compression value is skipped and the spinner keeps its current
		// value.
		try {
			spinner.setValue(Integer.valueOf(sap.getPdfAJpegComp()));
		}catch(NumberFormatException e) {}
	}

	@Override
	protected void cancelButtonActionPerformed(ActionEvent e) {
		 dispose();
	}

	@Override
	protected void okButtonActionPerformed(ActionEvent e) {
		// These checks apply only when import is enabled: an empty path first, then a path that
		// does not exist. A failure shows a message, keeps the dialog open and saves nothing.
		if (cbSapImport.isSelected() && txtBatchDir.getText().isEmpty()) {
			ScanDialogs.showInfoMsg(this,  "Stapel\u00fcbergabe ist leer.");
			return;
		}
		if (cbSapImport.isSelected() && !new File(txtBatchDir.getText()).exists()) {
			ScanDialogs.showInfoMsg(this,  "Stapel\u00fcbergabe existiert nicht.");
			return;
		}
		// The values go into the properties object returned by getSapProperties. TIFF is saved
		// only as pdf false, and PDF/A as its own flag.
		ScanSettings.SAPProperties sap = settings.getSapProperties();
		sap.setUse(cbSapImport.isSelected());
		sap.setBatchDir(txtBatchDir.getText());
		sap.setPdf(rbPDF.isSelected());
		sap.setExtPdf(rbExtPdf.isSelected());
		sap.setRepository(txtRepos.getText());

		 sap.setDocType( txtDocType.getText());
		 sap.setBarcodeAsFileName( chckbxBarcodeAsFileName.isSelected());
		 sap.setFileName(textFieldFileName.getText());
		 sap.setMinTime( chckbxMinimumTime.isSelected());
		 sap.setAccompDoc(cbAccompDoc.isSelected());
		 sap.setAccDocAppend(rbAccDocAppend.isSelected());
		 sap.setPdfA(rbPDFA.isSelected());
		 sap.setPdfAJpeg(chckbxJpegC.isSelected());
		 // The compression value is saved as text, which init parses back with Integer.valueOf.
		 sap.setPdfAJpegComp(spinner.getValue().toString());

		 dispose();
		 // Called after dispose so that the viewer's label shows the new values.
		 owner.setLabelInfo2();
	}

	@Override
	protected void rbExtFaxItemStateChanged(ItemEvent e) {

	}

	@Override
	protected void rbExtPdfItemStateChanged(ItemEvent e) {

	}

	/**
	 * For both PDF and PDF/A the extension choice is enabled, but JPEG compression only for PDF/A.
	 * Because both buttons are checked here, this handler sets the state for whichever of them is
	 * selected.
	 */
	@Override
	protected void rbPDFItemStateChanged(ItemEvent e) {
		if (rbPDF.isSelected()) {
			lblExtension.setEnabled(true);
			rbExtFax.setEnabled(true);
			rbExtPdf.setEnabled(true);
			chckbxJpegC.setEnabled(false);
			spinner.setEnabled(false);
		}
		if (rbPDFA.isSelected()) {
			lblExtension.setEnabled(true);
			rbExtFax.setEnabled(true);
			rbExtPdf.setEnabled(true);
			chckbxJpegC.setEnabled(true);
			spinner.setEnabled(true);
		}
	}

	@Override
	protected void rbTiffItemStateChanged(ItemEvent e) {
		// TIFF turns off every extension and compression control.
		if (rbTiff.isSelected()) {
			lblExtension.setEnabled(false);
			rbExtFax.setEnabled(false);
			rbExtPdf.setEnabled(false);
			chckbxJpegC.setEnabled(false);
			spinner.setEnabled(false);
		}
	}

	@Override
	protected void cbAccDocItemStateChanged(ItemEvent e) {
		rbAccDocAppend.setEnabled(cbAccompDoc.isSelected());
		rbAccDocPrepend.setEnabled(cbAccompDoc.isSelected());
	}

	@Override
	protected void btnFileChooserActionPerformed(ActionEvent e) {
		// Deferred with invokeLater. Only an approved, non-null directory selection replaces the
		// text, and the OK check validates that text later.
		SwingUtilities.invokeLater ( new Runnable(){

			@Override
			public void run() {
				JFileChooser fc = new JFileChooser();

				fc.setDialogTitle("Quasara - Ordner suchen");
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int answer = fc.showOpenDialog(SAPSettings.this);
				File file = fc.getSelectedFile();
				if (file != null && answer == JFileChooser.APPROVE_OPTION) {
					txtBatchDir.setText(file.getAbsolutePath());
				}
			}
		});
	}
}
