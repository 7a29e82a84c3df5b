/*
 * Builds a modal settings dialog whose layout is created once, in the constructor, by
 * initComponents. Widgets the caller must read or preset are kept in protected fields, and every
 * listener only forwards its event to an abstract handler that a subclass implements. Three button
 * groups make the choices exclusive: rbPDF/rbPDFA/rbTiff, rbExtPdf/rbExtFax, and prepend/append.
 * Every visible text comes from the quasara.scan.viewer.text bundle, so a missing bundle or key
 * throws MissingResourceException while the dialog is being constructed.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public abstract class SAPSettingsForm extends JDialog {

	private static final long serialVersionUID = -1218158420272870662L;
	protected JCheckBox cbSapImport;
	protected JTextField txtDocType;
	protected JTextField txtRepos;
	protected JTextField txtBatchDir;
	protected JRadioButton rbPDF;
	protected JLabel lblExtension;
	protected JRadioButton rbExtPdf;
	protected JRadioButton rbExtFax;
	protected JRadioButton rbTiff;

	protected JCheckBox chckbxBarcodeAsFileName;
	protected JTextField textFieldFileName;
	protected JCheckBox chckbxMinimumTime;
	protected JCheckBox cbAccompDoc;
	protected JRadioButton rbAccDocAppend;
	protected JRadioButton rbAccDocPrepend;
	protected JRadioButton rbPDFA;
	protected JSpinner spinner;
	protected JCheckBox chckbxJpegC;

	/**
	 * No component that has a listener changes state inside initComponents, so no handler runs
	 * during construction, before subclass fields are set. Because the dialog is modal, a later
	 * setVisible(true) blocks until the dialog is hidden.
	 */
	protected SAPSettingsForm(Window owner) {
		super(owner);
		initComponents();
		setModal(true);
	}

	protected abstract void okButtonActionPerformed(ActionEvent e);

	/**
	 * Both rbPDF and rbPDFA call this handler, so an implementation must check e.getSource() to
	 * tell them apart. Within a group, selecting one button deselects another, which yields both a
	 * DESELECTED and a SELECTED event.
	 */
	protected abstract void rbPDFItemStateChanged(ItemEvent e);

	protected abstract void rbTiffItemStateChanged(ItemEvent e);

	protected abstract void rbExtPdfItemStateChanged(ItemEvent e);

	protected abstract void rbExtFaxItemStateChanged(ItemEvent e);

	/**
	 * Fired by cbAccompDoc on each check and uncheck; the prepend/append radios are not enabled or
	 * disabled by this class.
	 */
	protected abstract void cbAccDocItemStateChanged(ItemEvent e);

	/**
	 * Fired by the button placed next to txtBatchDir in the same row.
	 */
	protected abstract void btnFileChooserActionPerformed(ActionEvent e);

	protected abstract void cancelButtonActionPerformed(ActionEvent e);

	/**
	 * The widgets are created, placed in MigLayout cells and grouped, and pack() runs last.
	 * Calling pack() earlier would leave out the components added after contentPanel was placed
	 * (rbTiff, the accompanying-document row and the minimum-time box).
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("quasara.scan.viewer.text");
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		cbSapImport = new JCheckBox();
		JPanel panelAblage = new JPanel();
		JLabel lblDocType = new JLabel();
		txtDocType = new JTextField();
		JLabel lblRepos = new JLabel();
		txtRepos = new JTextField();
		JLabel label3 = new JLabel();
		txtBatchDir = new JTextField();
		JButton btnFileChooser = new JButton();

		rbPDF = new JRadioButton();
		lblExtension = new JLabel();
		rbExtPdf = new JRadioButton();
		rbExtFax = new JRadioButton();

		JPanel buttonBar = new JPanel();
		JButton okButton = new JButton();
		JButton cancelButton = new JButton();

		rbAccDocAppend = new JRadioButton();
		rbAccDocPrepend = new JRadioButton();

		// ======== this ========
		setTitle(bundle.getString("SAPSettingsForm.this.title"));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setLayout(new BorderLayout());

			// ======== contentPanel ========
			{
				// Nine columns (0-8), where 1, 3 and 5 are 5px spacers, so content sits in columns
				// 0, 2, 4 and 6. Ten rows (0-9), where row 4 is fixed at 20px and holds rbPDFA,
				// chckbxJpegC and the spinner.
				contentPanel.setLayout(new MigLayout("", "[][5px][grow][5px][][5px][][][]",
						"[][][][][20][][][][][]"));

				// ---- cbSapImport ----
				cbSapImport.setText(bundle.getString("SAPSettingsForm.cbSapImport.text"));
				contentPanel.add(cbSapImport, "cell 0 0,alignx left,aligny top");

				// ======== panelAblage ========
				{
					panelAblage.setBorder(
							new TitledBorder(bundle.getString("SAPSettingsForm.panelAblage.border")));
					// Three columns: label, field (at least 250px and growing) and the chooser
					// button, with one row each for doc type, repository and batch directory.
					panelAblage.setLayout(
							new MigLayout("", "[][250px:n,grow][]", "[][][]"));

					// ---- lblDocType ----
					lblDocType.setText(bundle.getString("SAPSettingsForm.lblDocType.text"));
					panelAblage.add(lblDocType, "cell 0 0,alignx left,aligny center");
					panelAblage.add(txtDocType, "cell 1 0,growx,aligny top");

					// ---- lblRepos ----
					lblRepos.setText(bundle.getString("SAPSettingsForm.lblRepos.text"));
					panelAblage.add(lblRepos, "cell 0 1,growx,aligny center");
					panelAblage.add(txtRepos, "cell 1 1,growx,aligny top");

					// ---- label3 ----
					label3.setText(bundle.getString("SAPSettingsForm.label3.text"));
					panelAblage.add(label3, "cell 0 2,alignx left,aligny center");
					panelAblage.add(txtBatchDir, "cell 1 2,growx,aligny center");

					// ---- btnFileChooser ----
					btnFileChooser.setText(bundle.getString("SAPSettingsForm.btnFileChooser.text"));
					btnFileChooser.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							btnFileChooserActionPerformed(e);
						}

					});
					panelAblage.add(btnFileChooser, "cell 2 2,alignx left,aligny top");
				}
				// Spans seven columns, 0 through 6, in row 1 of the outer grid.
				contentPanel.add(panelAblage, "cell 0 1 7 1,alignx left,aligny top");

				// ---- rbPDF ----
				rbPDF.setText(bundle.getString("SAPSettingsForm.rbPDF.text"));
				// The listener is attached here, but rbPDF is placed later, in row 5, below the
				// row-4 widgets.
				rbPDF.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						rbPDFItemStateChanged(e);
					}

				});
				
				chckbxBarcodeAsFileName = new JCheckBox(bundle.getString("SAPSettingsForm.chckbxBarcodeAlsDateiname.text"));
				contentPanel.add(chckbxBarcodeAsFileName, "cell 0 2 7 1");
				
				JLabel lblDateiname = new JLabel(bundle.getString("SAPSettingsForm.lblDateiname.text"));
				contentPanel.add(lblDateiname, "cell 0 3,alignx right");
				
				textFieldFileName = new JTextField();
				// Spans five columns (2-6), so growx widens the field past the 10-column preferred
				// width set next.
				contentPanel.add(textFieldFileName, "cell 2 3 5 1,growx");
				textFieldFileName.setColumns(10);
				
				rbPDFA = new JRadioButton();
				// Reuses the rbPDF handler instead of having its own abstract method.
				rbPDFA.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						rbPDFItemStateChanged(e);
					}
				});
				rbPDFA.setText(bundle.getString("SAPSettingsForm.rbPDFA.text"));
				contentPanel.add(rbPDFA, "cell 0 4");
				
				chckbxJpegC = new JCheckBox(bundle.getString("SAPSettingsForm.chckbxJpegC.text"));
				// Preselected and without a listener, so a subclass sees its state only by calling
				// isSelected().
				chckbxJpegC.setSelected(true);
				contentPanel.add(chckbxJpegC, "cell 2 4");
				
				spinner = new JSpinner();
				// Starts at 85, is limited to 1..100 and steps by 1. No listener is attached, so
				// the value is read through spinner.getValue().
				spinner.setModel(new SpinnerNumberModel(85, 1, 100, 1));
				contentPanel.add(spinner, "cell 4 4");
				contentPanel.add(rbPDF, "cell 0 5,growx,aligny top");

				// ---- lblExtension ----
				lblExtension.setText(bundle.getString("SAPSettingsForm.lblExtension.text"));
				contentPanel.add(lblExtension, "cell 2 5,alignx left,aligny center");

				// ---- rbExtPdf ----
				rbExtPdf.setText(bundle.getString("SAPSettingsForm.rbExtPdf.text"));
				rbExtPdf.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						rbExtPdfItemStateChanged(e);
					}

				});
				contentPanel.add(rbExtPdf, "cell 4 5,alignx left,aligny top");

				// ---- rbExtFax ----
				rbExtFax.setText(bundle.getString("SAPSettingsForm.rbExtFax.text"));
				rbExtFax.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						rbExtFaxItemStateChanged(e);
					}

				});
				contentPanel.add(rbExtFax, "cell 6 5,growx,aligny top");
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			// ---- okButton ----
			okButton.setText(bundle.getString("SAPSettingsForm.okButton.text"));
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}

			});

			// ======== buttonBar ========
			{
				// The first column grows and takes the spare width, which pushes the two 75px
				// button columns to the right edge.
				buttonBar.setLayout(
						new MigLayout("", "[grow][75px][75px]", "[]"));
				buttonBar.add(okButton, "cell 1 0,growx,aligny top");

				// ---- cancelButton ----
				cancelButton.setText(bundle.getString("SAPSettingsForm.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}

				});
				buttonBar.add(cancelButton, "cell 2 0,growx,aligny top");
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);

		// ButtonGroup.add registers the group in each button's model, so the groups live on after
		// these locals go out of scope. No button is preselected, so each group starts with
		// nothing chosen until the subclass selects one.
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(rbPDF);
		buttonGroup1.add(rbPDFA);
		// ---- buttonGroup2 ----
		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(rbExtPdf);
		buttonGroup2.add(rbExtFax);
		
		rbTiff = new JRadioButton();
		rbTiff.setText(bundle.getString("SAPSettingsForm.rbTiff.text"));
		rbTiff.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				rbTiffItemStateChanged(e);
			}
		});
		contentPanel.add(rbTiff, "cell 0 6,growx,aligny top");
		// Joining buttonGroup1 here makes PDF, PDF/A and TIFF a three-way exclusive choice.
		buttonGroup1.add(rbTiff);
		
		cbAccompDoc = new JCheckBox(bundle.getString("SAPSettingsForm.cbAccompDoc.text"));
		contentPanel.add(cbAccompDoc, "cell 0 7 7 1");
		
		ButtonGroup buttonAccompDoc = new ButtonGroup();
		rbAccDocPrepend.setText(bundle.getString("SAPSettingsForm.rbAccDocPrepend.text"));
		buttonAccompDoc.add(rbAccDocPrepend);
		rbAccDocAppend.setText(bundle.getString("SAPSettingsForm.rbAccDocAppend.text"));		
		buttonAccompDoc.add(rbAccDocAppend);
		// Prepend goes in column 2 and append spans columns 4-6, both in row 8 under the
		// cbAccompDoc checkbox.
		contentPanel.add(rbAccDocPrepend, "cell 2 8");
		contentPanel.add(rbAccDocAppend, "cell 4 8 3 1");
		cbAccompDoc.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				cbAccDocItemStateChanged(e);
			}
		});
		
		// Placed in row 9, the last row declared in the column/row constraints.
		chckbxMinimumTime = new JCheckBox(bundle.getString("SAPSettingsForm.chckbxMindestzeitabstandDerAblage.text"));
		contentPanel.add(chckbxMinimumTime, "cell 0 9 7 1");
		pack();
		// When getOwner() is null, Swing centers the dialog on the screen.
		setLocationRelativeTo(getOwner());
	}
}
