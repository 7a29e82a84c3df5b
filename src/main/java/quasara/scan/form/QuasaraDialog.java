/*
 * Builds a modal Swing dialog for scan settings: a server row, a choice between storage and
 * receiver with a selection combo box, document information fields, output-format options and a
 * button bar. Both constructors call initComponents, which creates every control, attaches
 * listeners and ends with pack. Each listener only forwards its event to an abstract handler, so a
 * subclass supplies all behaviour and reads or writes the protected fields directly. setPanels
 * lets the subclass enable or disable the document-information controls as a block.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Konfigurationsansicht mit den dynamischen Angaben.
 *
 */
public abstract class QuasaraDialog extends JDialog {
	
	/** Localisierte Textressourcen. */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("quasara.scan.viewer.text");
	private static final long serialVersionUID = -4149688278172263729L;
	

	/**
	 * Not editable, so the server text can only be set by code; the subclass fills it.
	 */
	protected JTextField txtServer;
	/**
	 * rbStorage and rbReceiver share their own local ButtonGroup, which is separate from the
	 * output-format group in the buttonGroup field.
	 */
	protected JRadioButton rbStorage;
	protected JRadioButton rbReceiver;
	protected JComboBox comboBoxSelect;
	protected JTextField textFieldTitle;
	protected JTextField textFieldTyp;
	protected JTextField textFieldPerson;
	protected JTextField textFieldDiscription;
	protected JComboBox comboBoxSubclass;
	protected JButton okButton;
	protected JRadioButton rbPDF;
	protected JCheckBox chckbxQuasaraAbmeldenErzwingen;
	/**
	 * rbPDF, rdbtnPdfab and rdbtnJpgtiff are exclusive through buttonGroup, and rdbtnJpgtiff
	 * starts selected.
	 */
	protected JRadioButton rdbtnPdfab;
	protected JCheckBox chckbxJPGComp;
	/**
	 * Holds the JPG quality value: starts at 85, stays within 1 to 100 and moves in steps of 1.
	 */
	protected JSpinner spinner;
	protected JRadioButton rdbtnJpgtiff;
	private JPanel panel2;
	private JLabel labeltitle;
	private JLabel labelTyp;
	private JLabel labelPerson;
	private JLabel labelDiscription;
	private JLabel labelSubClass;
	private JButton buttonSecurety;
	/**
	 * Holds only the three output-format radio buttons.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

	
	/**
	 * Creates a new instance.
	 */
	protected QuasaraDialog(Frame owner) {
		// The superclass must be built before initComponents, because initComponents calls
		// setTitle, getContentPane and pack on this dialog.
		super(owner);
		
		initComponents();
	}
	
	
	/**
	 * Creates a new instance.
	 */
	protected QuasaraDialog(Dialog owner) {
		super(owner);
		
		initComponents();
	}
	
	
	/**
	 * Each handler is called from a listener created in initComponents and receives that
	 * listener's event unchanged.
	 */
	protected abstract void okButtonActionPerformed(ActionEvent e);
	protected abstract void buttonSecuretyActionPerformed(ActionEvent e);
	protected abstract void rbstorageItemStateChanged(java.awt.event.ItemEvent e);
	protected abstract void rbReceiverItemStateChanged(java.awt.event.ItemEvent e) ;
	protected abstract void comboBoxSelectItemStateChanged(java.awt.event.ItemEvent e);
	protected abstract void btnNewSessionActionPerformed(ActionEvent e);
	protected abstract void cancelButtonActionPerformed(ActionEvent e); 
	/**
	 * Receives item events from all three output-format buttons. Swing fires both SELECTED and
	 * DESELECTED, so switching from JPG/TIFF to PDF calls this twice: once to deselect
	 * rdbtnJpgtiff and once to select rbPDF. Implementations can check e.getStateChange().
	 */
	protected abstract void pdfItemStateChanged(ItemEvent e);

	
	/**
	 * Creates and initializes the UI components.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		JPanel panelServer = new JPanel();
		JLabel lblServer = new JLabel();
		txtServer = new JTextField();
		JButton btnNewSession = new JButton();
		JPanel panel1 = new JPanel();
		rbStorage = new JRadioButton();
		rbReceiver = new JRadioButton();
		comboBoxSelect = new JComboBox();
		panel2 = new JPanel();
		labeltitle = new JLabel();
		textFieldTitle = new JTextField();
		labelTyp = new JLabel();
		textFieldTyp = new JTextField();
		labelPerson = new JLabel();
		textFieldPerson = new JTextField();
		labelDiscription = new JLabel();
		textFieldDiscription = new JTextField();
		labelSubClass = new JLabel();
		JPanel buttonBar = new JPanel();
		buttonSecurety = new JButton();
		okButton = new JButton();
		JButton cancelButton = new JButton();
		
		// ======== this ========
		setTitle(BUNDLE.getString("QuasaraDialog.this.title"));
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// hidden.
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		// ======== dialogPane ========
		{
			// One column with two rows: the content panel on top and the button bar below it.
			dialogPane.setLayout(new MigLayout("", "[]", "[][]"));
			
			// ======== panelServer ========
			{
				panelServer.setBorder(new TitledBorder(BUNDLE.getString("QuasaraDialog.panelServer.borderTitle")));
				// Only the middle column grows, so the server field takes any extra width. The "0"
				// removes the gap above the single row.
				panelServer.setLayout(new MigLayout("", "[][grow][]", "0[]"));
				
				// ---- lblServer ----
				lblServer.setText(BUNDLE.getString("QuasaraDialog.lblServer.text"));
				panelServer.add(lblServer, "cell 0 0,alignx left,aligny center");
				
				// ---- txtServer ----
				txtServer.setEditable(false);
				panelServer.add(txtServer, "cell 1 0,growx,aligny center");
				
				// ---- btnNewSession ----
				btnNewSession.setText(BUNDLE.getString("QuasaraDialog.btnNewSession.text"));
				btnNewSession.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						btnNewSessionActionPerformed(e);
					}
				});
				panelServer.add(btnNewSession, "cell 2 0,alignx left,aligny top");
			}
			
			// ======== contentPanel ========
			{
				// Seven rows: 0 server, 1 storage/receiver, 2 output, 3 document fields, 4
				// subclass label, 5 subclass combo box, 6 logout checkbox. The single column is at
				// least 400px wide and grows.
				contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "[400px:n,grow]", "[][][][][][20][20]"));
				contentPanel.add(panelServer, "cell 0 0,growx,aligny top");
				
				// ======== panel1 ========
				{
					panel1.setBorder(new TitledBorder(BUNDLE.getString("QuasaraDialog.panel1.borderTitle")));
					
					// ---- rbStorage ----
					rbStorage.setText(BUNDLE.getString("QuasaraDialog.rbStorage.text"));
					rbStorage.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							// Like the output buttons, a switch between storage and receiver
							// produces a DESELECTED and a SELECTED call.
							rbstorageItemStateChanged(e);
						}
					});
					panel1.setLayout(new MigLayout("", "[grow][5px][grow]", "0[][]"));
					panel1.add(rbStorage, "cell 0 0,growx,aligny top");
					
					// ---- rbReceiver ----
					rbReceiver.setText(BUNDLE.getString("QuasaraDialog.rbReceiver.text"));
					rbReceiver.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							rbReceiverItemStateChanged(e);
						}
					});
					panel1.add(rbReceiver, "cell 2 0,growx,aligny top");
					
					// ---- comboBoxSelect ----
					comboBoxSelect.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							comboBoxSelectItemStateChanged(e);
						}
					});
					// Spans all three columns of row 1, including the 5px gap column, so it sits
					// under both radio buttons.
					panel1.add(comboBoxSelect, "cell 0 1 3 1,growx,aligny top");
				}
				contentPanel.add(panel1, "cell 0 1,growx,aligny top");
				
				// ======== panel2 ========
				{
					panel2.setBorder(new TitledBorder(BUNDLE.getString("QuasaraDialog.panel2.borderTitle")));
					// Four fixed 20px rows for title, type, person and description.
					panel2.setLayout(new MigLayout("", "[][grow]", "0[20px][20px][20px][20px]"));
					
					// ---- labeltitle ----
					labeltitle.setText(BUNDLE.getString("QuasaraDialog.labeltitle.text"));
					panel2.add(labeltitle, "cell 0 0,growx,aligny center");
					panel2.add(textFieldTitle, "cell 1 0,growx,aligny top");
					
					// ---- labelTyp ----
					labelTyp.setText(BUNDLE.getString("QuasaraDialog.labelTyp.text"));
					panel2.add(labelTyp, "cell 0 1,growx,aligny center");
					panel2.add(textFieldTyp, "cell 1 1,growx,aligny top");
					
					// ---- labelPerson ----
					labelPerson.setText(BUNDLE.getString("QuasaraDialog.labelPerson.text"));
					panel2.add(labelPerson, "cell 0 2,growx,aligny center");
					panel2.add(textFieldPerson, "cell 1 2,growx,aligny top");
					
					// ---- labelDiscription ----
					labelDiscription.setText(BUNDLE.getString("QuasaraDialog.labelDiscription.text"));
					panel2.add(labelDiscription, "cell 0 3,alignx left,aligny center");
					panel2.add(textFieldDiscription, "cell 1 3,growx,aligny top");
				}
				
				JPanel panel = new JPanel();
				panel.setBorder(new TitledBorder(null, "Ausgabe", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				contentPanel.add(panel, "cell 0 2,grow");
				// Only the fourth column grows and fills, so the spinner in cell 3 0 takes the
				// remaining width.
				panel.setLayout(new MigLayout("", "[][][][grow,fill]", "[][23px]"));
				
				rbPDF = new JRadioButton(BUNDLE.getString("QuasaraDialog.chckbxPDF.text"));
				rbPDF.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						pdfItemStateChanged(e);
					}
				});
				buttonGroup.add(rbPDF);
				panel.add(rbPDF, "cell 0 0,alignx left,aligny top");
				
				rdbtnPdfab = new JRadioButton(BUNDLE.getString("QuasaraDialog.rdbtnPdfab.text"));
				rdbtnPdfab.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						pdfItemStateChanged(e);
					}
				});
				buttonGroup.add(rdbtnPdfab);
				panel.add(rdbtnPdfab, "cell 1 0");
				
				chckbxJPGComp = new JCheckBox(BUNDLE.getString("QuasaraDialog.chckbxNewCheckBox.text_1"));
				panel.add(chckbxJPGComp, "cell 2 0");
				
				spinner = new JSpinner();
				spinner.setModel(new SpinnerNumberModel(85, 1, 100, 1));
				panel.add(spinner, "cell 3 0");
				
				rdbtnJpgtiff = new JRadioButton(BUNDLE.getString("QuasaraDialog.rdbtnJpgtiff.text"));
				// The button is selected before its listener is attached, so this initial
				// selection does not call pdfItemStateChanged. Adding it to buttonGroup afterwards
				// does not fire an event either, because no other member is selected yet.
				rdbtnJpgtiff.setSelected(true);
				rdbtnJpgtiff.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						pdfItemStateChanged(e);
					}
				});
				panel.add(rdbtnJpgtiff, "cell 0 1");
				// panel2 is built earlier but placed in row 3, under the output panel. The cell
				// constraint sets the position, not the order of the add calls.
				contentPanel.add(panel2, "cell 0 3,growx,aligny bottom");
				
				// ---- labelSubClass ----
				buttonGroup.add(rdbtnJpgtiff);
				labelSubClass.setText(BUNDLE.getString("QuasaraDialog.labelSubClass.text"));
				contentPanel.add(labelSubClass, "cell 0 4,growx,gapx 3 3,aligny bottom");
			}
			// "wrap" ends the row, so the button bar goes into the second row.
			dialogPane.add(contentPanel, "wrap");
			
			// ======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(2, 2, 2, 2));
				// Column 1 is empty and has the only non-zero weight, so it takes the extra width.
				// This pushes the OK button (85px minimum) and Cancel (80px minimum) to the right
				// edge and leaves buttonSecurety on the left.
				buttonBar.setLayout(new GridBagLayout());
				((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[] { 0, 0, 85, 80 };
				((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0 };
				
				// ---- buttonSecurety ----
				buttonSecurety.setText(BUNDLE.getString("QuasaraDialog.buttonSecurety.text"));
				buttonSecurety.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonSecuretyActionPerformed(e);
					}
				});
				// The 5px right inset keeps a gap between this button and the next.
				buttonBar.add(buttonSecurety, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				        GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
				
				// ---- okButton ----
				okButton.setText(BUNDLE.getString("QuasaraDialog.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				        GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
				
				// ---- cancelButton ----
				cancelButton.setText(BUNDLE.getString("QuasaraDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			dialogPane.add(buttonBar, "grow");
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		
		// This local group is separate from the buttonGroup field, so choosing storage or receiver
		// does not clear the output-format choice.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rbStorage);
		buttonGroup.add(rbReceiver);
		
		comboBoxSubclass = new JComboBox();
		// Fills row 5 of contentPanel, directly under labelSubClass in row 4, with the same 3px
		// horizontal gaps.
		contentPanel.add(comboBoxSubclass, "cell 0 5,growx,gapx 3 3,aligny top");
		
		chckbxQuasaraAbmeldenErzwingen = new JCheckBox(BUNDLE.getString("QuasaraDialog.chckbxQuasaraAbmeldenErzwingen.text")); //$NON-NLS-1$
		contentPanel.add(chckbxQuasaraAbmeldenErzwingen, "cell 0 6"); //$NON-NLS-1$
		// pack must come after every add, including rows 5 and 6, or the preferred size would
		// leave those rows out. Centring on the owner follows, because it needs the final size.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	
	/**
	 * Activates or deactivates the document information fields.
	 * 
	 * @param active
	 *            a boolean indicating whether the document information fields
	 *            should be activated.
	 */
	protected void setPanels(boolean active) {
		// Swing does not pass setEnabled on to child components, so each field and label is
		// switched one by one. panel2.setEnabled only affects the panel itself. The output-format
		// controls, the server row and OK/Cancel are left as they are.
		rbStorage.setEnabled(active);
		rbReceiver.setEnabled(active);
		comboBoxSelect.setEnabled(active);
		// Editability follows the flag too, so when active the combo box also accepts typed
		// entries.
		comboBoxSelect.setEditable(active);
		// Hiding both combo boxes changes what the layout must show, which is why revalidate
		// follows.
		comboBoxSelect.setVisible(active);
		textFieldDiscription.setEnabled(active);
		labelDiscription.setEnabled(active);
		textFieldPerson.setEnabled(active);
		labelPerson.setEnabled(active);
		textFieldTyp.setEnabled(active);
		labelTyp.setEnabled(active);
		textFieldTitle.setEnabled(active);
		labeltitle.setEnabled(active);
		panel2.setEnabled(active);
		comboBoxSubclass.setEnabled(active);
		comboBoxSubclass.setVisible(active);
		chckbxQuasaraAbmeldenErzwingen.setEnabled(active);
		buttonSecurety.setEnabled(active);
		labelSubClass.setEnabled(active);
		
		// Revalidation makes the layout run again, so the hidden or restored combo boxes are
		// reflected on screen.
		getContentPane().revalidate();
	}
}
