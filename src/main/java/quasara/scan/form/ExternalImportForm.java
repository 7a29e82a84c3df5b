/*
 * Lays out the external-processing settings dialog, a checkbox plus a text field with its label,
 * and hands OK and Cancel to abstract handlers that a subclass implements. The two inputs are
 * protected so the subclass can preset and read them. Modality makes showing the dialog block the
 * caller until it is hidden.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Einstellungen der externen Verarbeitung: aktiv ja/nein und der voll qualifizierte Klassenname
 * des Batch-Prozessors, der beim Übertragen statt des Ziels verwendet wird.
 */
public abstract class ExternalImportForm extends JDialog {
	private static final long serialVersionUID = 6052919378409385467L;
	protected JCheckBox cbExtImportActive;
	protected JTextField tfAfter;

	/**
	 * No window listener is added, so closing via the title bar calls neither handler.
	 */
	protected ExternalImportForm(final Window owner) {
		super(owner);
		setModal(true);
		initComponents();
	}

	protected abstract void okButtonActionPerformed(ActionEvent e);

	protected abstract void cancelButtonActionPerformed(ActionEvent e);

	private void initComponents() {

		// Title and texts come from this bundle under ExternalImportForm.* keys; a missing key
		// fails construction with MissingResourceException.
		final ResourceBundle bundle = ResourceBundle
				.getBundle("quasara.scan.viewer.text");

		final JPanel dialogPane = new JPanel();
		final JPanel contentPanel = new JPanel();
		cbExtImportActive = new JCheckBox();
		final JLabel lblAfter = new JLabel();
		tfAfter = new JTextField();
		final JPanel buttonBar = new JPanel();
		final JButton okButton = new JButton();
		final JButton cancelButton = new JButton();

		setTitle(bundle.getString("ExternalImportForm.this.title"));
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========

		dialogPane.setLayout(new BorderLayout());

		// ======== contentPanel ========

		contentPanel.setLayout(new MigLayout("", "[][300px:n,grow]", "[][]"));
		cbExtImportActive.setText(bundle
				.getString("ExternalImportForm.cbExtImportActive.text"));
		// Spans both columns, so the checkbox text doesn't widen the label column.
		contentPanel.add(cbExtImportActive, "cell 0 0 2 1,alignx left");

		lblAfter.setText(bundle.getString("ExternalImportForm.lblAfter.text"));
		contentPanel.add(lblAfter, "cell 0 1,alignx left,aligny center");
		// The field column starts at 300px and grows with the dialog width.
		contentPanel.add(tfAfter, "cell 1 1,growx,aligny center");
		dialogPane.add(contentPanel, BorderLayout.CENTER);

		// ======== buttonBar ========

		okButton.setText(bundle.getString("ExternalImportForm.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		// The first column grows and pushes the two 75px button columns to the right edge.
		buttonBar.setLayout(new MigLayout("", "[grow][75px][75px]", "[]"));
		buttonBar.add(okButton, "cell 1 0,growx,aligny top");

		cancelButton.setText(bundle
				.getString("ExternalImportForm.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		buttonBar.add(cancelButton, "cell 2 0,growx,aligny top");

		dialogPane.add(buttonBar, BorderLayout.SOUTH);

		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packs first so the size is known when centering on the owner.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
