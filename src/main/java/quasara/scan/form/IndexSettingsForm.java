/*
 * Builds a modal dialog for entering one file path, with a labelled text field, a button beside it
 * for choosing a file, and OK and Cancel buttons underneath. The constructor fixes modality and
 * then runs initComponents, which creates the components, takes every text from the resource
 * bundle and forwards each button press to one of three abstract handlers. The protected text
 * field lets a subclass show or read the path in those handlers. The finished dialog is packed to
 * its content and centred over its owner.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class IndexSettingsForm extends JDialog {
	private static final long serialVersionUID = -1218158420272870662L;
	protected JTextField txtIndexFile;

	/**
	 * Because the dialog is modal, a caller that shows it with setVisible(true) waits there until
	 * it is hidden.
	 */
	protected IndexSettingsForm(final Window owner) {
		super(owner);
		setModal(true);
		initComponents();
	}

	protected abstract void okButtonActionPerformed(ActionEvent e);

	protected abstract void btnFileChooserActionPerformed(ActionEvent e);

	protected abstract void cancelButtonActionPerformed(ActionEvent e);

	private void initComponents() {
		// getString throws MissingResourceException for an absent key, which aborts construction.
		final ResourceBundle bundle = ResourceBundle
				.getBundle("quasara.scan.viewer.text");

		final JPanel dialogPane = new JPanel();
		final JPanel contentPanel = new JPanel();
		final JLabel label3 = new JLabel();
		txtIndexFile = new JTextField();
		final JButton btnFileChooser = new JButton();
		final JPanel buttonBar = new JPanel();
		final JButton okButton = new JButton();
		final JButton cancelButton = new JButton();

		setTitle(bundle.getString("IndexSettingsForm.this.title"));
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========

		dialogPane.setLayout(new BorderLayout());

		// ======== contentPanel ========

		contentPanel.setLayout(new MigLayout("", "[][250px:n,grow][]", "[]"));
		// The label text also comes from the bundle; the layout just above gives the label, a text
		// field at least 250px wide that takes spare width, and the chooser button one column
		// each.
		label3.setText(bundle.getString("IndexSettingsForm.label3.text"));
		contentPanel.add(label3, "cell 0 0,alignx left,aligny center");
		contentPanel.add(txtIndexFile, "cell 1 0,growx,aligny center");

		btnFileChooser.setText(bundle
				.getString("SAPSettingsForm.btnFileChooser.text"));
		btnFileChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnFileChooserActionPerformed(e);
			}
		});
		contentPanel.add(btnFileChooser, "cell 2 0,alignx left,aligny top");
		dialogPane.add(contentPanel, BorderLayout.CENTER);
		// ======== buttonBar ========

		okButton.setText(bundle.getString("IndexSettingsForm.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				okButtonActionPerformed(e);
			}

		});
		// A growing first column pushes OK and Cancel to the right, each into a 75px column.
		buttonBar.setLayout(new MigLayout("", "[grow][75px][75px]", "[]"));
		buttonBar.add(okButton, "cell 1 0,growx,aligny top");

		cancelButton.setText(bundle
				.getString("IndexSettingsForm.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		buttonBar.add(cancelButton, "cell 2 0,growx,aligny top");

		dialogPane.add(buttonBar, BorderLayout.SOUTH);

		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packing must follow the last add so the preferred sizes include every component.
		pack();
		// Centres on the owner, or on the screen when the owner is null.
		setLocationRelativeTo(getOwner());
	}
}
