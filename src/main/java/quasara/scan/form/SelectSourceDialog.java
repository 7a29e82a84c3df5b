/*
 * Shows a modal, fixed-size dialog with a prompt label and an initially empty combo box. OK and
 * Cancel clicks are forwarded to abstract handlers, so a subclass fills comboBox and reads the
 * selection.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class SelectSourceDialog extends JDialog {
	/**
	 * Loaded once when the class initializes, so a missing bundle makes class initialization fail.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("quasara.scan.viewer.text");
	private static final long serialVersionUID = -8212684359442751890L;
	private final JPanel contentPanel = new JPanel();
	protected JButton okButton;
	protected JButton cancelButton;
	protected JComboBox comboBox;

	protected abstract void okButtonActionPerformed(ActionEvent e);

	protected abstract void cancelButtonActionPerformed(ActionEvent e);
	/**
	 * Create the dialog.
	 */
	protected SelectSourceDialog() {
		setModal(true);
		setTitle(BUNDLE.getString("SelectSourceDialog.this.title"));
		setResizable(false);
		// The dialog is sized directly to 383x131 and never packed, so with resizing disabled that
		// size holds no matter how long the texts are.
		setBounds(100, 100, 383, 131);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// One growing column, with the label in row 0 and the full-width combo box in row 1.
		contentPanel.setLayout(new MigLayout("", "[grow]", "[][]"));
		{
			JLabel lblBitteScannerAuswhlen = new JLabel(BUNDLE.getString("SelectSourceDialog.lblBitteScannerAuswhlen.text"));
			contentPanel.add(lblBitteScannerAuswhlen, "cell 0 0");
		}
		{
			comboBox = new JComboBox();
			contentPanel.add(comboBox, "cell 0 1,growx");
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton = new JButton(BUNDLE.getString("SelectSourceDialog.okButton.text"));
				// Both buttons get the same 85x23 preferred size, so they line up at equal width
				// in the right-aligned FlowLayout.
				okButton.setPreferredSize(new Dimension(85, 23));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonPane.add(okButton);
				// Pressing Enter anywhere in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton(BUNDLE.getString("SelectSourceDialog.cancelButton.text"));
				cancelButton.setPreferredSize(new Dimension(85, 23));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonPane.add(cancelButton);
			}
		}
	}

}
