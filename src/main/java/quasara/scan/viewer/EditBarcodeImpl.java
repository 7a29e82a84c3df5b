/*
 * Barcode editor dialog: run puts the barcode in the text field, shows the dialog and, once
 * setVisible returns, gives back the text confirmed with OK, or the original after Cancel. It
 * relies on setVisible blocking until a button closes the dialog.
 */
package quasara.scan.viewer;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import quasara.scan.form.EditBarcode;

public class EditBarcodeImpl extends EditBarcode {

	private static final long serialVersionUID = -398229950066136518L;
	private boolean bSave = true;
    private String barcode;

	public EditBarcodeImpl(Frame frame) {
		super(frame);
		this.getRootPane().setDefaultButton(buttonOk);
	}
	
	protected String run(String barcode) {
		textField1.setText(barcode);
		String orgBarcode = barcode;
		pack();
		setVisible(true);
		// bSave is set to false by Cancel and never reset, so later runs of the same dialog also
		// return the original.
		if (bSave) {
		    return this.barcode;
		}
		return orgBarcode;
	}

	@Override
	protected final void buttonCancelActionPerformed(ActionEvent e) {
		bSave = false;
		dispose();
	}

	@Override
	protected final void buttonOkActionPerformed(ActionEvent e) {
		barcode = textField1.getText();
		dispose();
	}
}
