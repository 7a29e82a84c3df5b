/*
 * Builds a modal dialog for preview scan settings: for the front side a choice of colour or
 * black-and-white, for the back side colour, black-and-white or ignore, plus colour and
 * black-and-white resolution spinners and an active checkbox. Each side's radio buttons sit in
 * their own ButtonGroup, so at most one option per side can be on; none is selected here, so
 * initial choices must be set by a subclass through the protected fields. Only OK and Cancel have
 * listeners, both forwarding to abstract hooks, so reading the controls and closing the dialog are
 * left to the subclass.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public abstract class PreviewSettings extends JDialog {
	/**
	 * Loaded once at class initialisation; a missing bundle makes class loading fail, and each
	 * missing key throws during construction.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("quasara.scan.viewer.text");
	private static final long serialVersionUID = -1353430205877534748L;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JRadioButton rdbtnColorFront;
	protected JCheckBox chckbxAktiv;
	protected JRadioButton rdbtnBWFront;
	protected JRadioButton rdbtnColorBack;
	protected JRadioButton rdbtnBWBack;
	protected JRadioButton rdbtnIgnore;
	protected JSpinner spinnerColor;
	protected JSpinner spinnerBW;
	private final JPanel contentPanel = new JPanel();
	/**
	 * buttonGroup links the two front-side options; buttonGroup1 links the three back-side
	 * options, including ignore.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup1 = new ButtonGroup();
	private JPanel panel;
	private JLabel lblSchwarzwei;
	private JLabel lblFarbe;
	private JLabel label;
	private JLabel label1;

	/**
	 * Create the dialog.
	 */
	protected PreviewSettings(Window parent) {
		super(parent);
		setModal(true);
		setTitle(BUNDLE.getString("PreviewSettings.this.title"));
		// These bounds are provisional: pack at the end resizes the dialog to its preferred size
		// and setLocationRelativeTo then replaces the 100,100 position.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[grow][][][]", "[][][grow]"));
		{
			JLabel lblVorderseite = new JLabel(BUNDLE.getString("PreviewSettings.lblVorderseite.text"));
			contentPanel.add(lblVorderseite, "cell 0 0");
		}
		{
			rdbtnColorFront = new JRadioButton(BUNDLE.getString("PreviewSettings.rdbtnColorFront.text"));
			buttonGroup.add(rdbtnColorFront);
			contentPanel.add(rdbtnColorFront, "cell 1 0");
		}
		{
			rdbtnBWFront = new JRadioButton(BUNDLE.getString("PreviewSettings.rdbtnBWFront.text"));
			buttonGroup.add(rdbtnBWFront);
			contentPanel.add(rdbtnBWFront, "cell 2 0");
		}
		{
			JLabel lblRckseite = new JLabel(BUNDLE.getString("PreviewSettings.lblRckseite.text"));
			contentPanel.add(lblRckseite, "cell 0 1");
		}
		{
			rdbtnColorBack = new JRadioButton(BUNDLE.getString("PreviewSettings.rdbtnColorBack.text"));
			buttonGroup1.add(rdbtnColorBack);
			contentPanel.add(rdbtnColorBack, "cell 1 1");
		}
		{
			rdbtnBWBack = new JRadioButton(BUNDLE.getString("PreviewSettings.rdbtnBWBack.text"));
			buttonGroup1.add(rdbtnBWBack);
			contentPanel.add(rdbtnBWBack, "cell 2 1");
		}
		{
			rdbtnIgnore = new JRadioButton(BUNDLE.getString("PreviewSettings.rdbtnIgnore.text"));
			buttonGroup1.add(rdbtnIgnore);
			contentPanel.add(rdbtnIgnore, "cell 3 1");
		}
		{
			panel = new JPanel();
			panel.setBorder(new TitledBorder(null, "Aufl\u00f6sung", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			// The resolution panel spans all four columns of row 2, the only growing row, so it
			// takes any extra height.
			contentPanel.add(panel, "cell 0 2 4 1,grow");
			panel.setLayout(new MigLayout("", "[][][grow]", "[][]"));
			{
				lblFarbe = new JLabel(BUNDLE.getString("PreviewSettings.lblFarbe.text"));
				panel.add(lblFarbe, "cell 0 0,alignx trailing");
			}
			{
				spinnerColor = new JSpinner();
				// Both spinners start at 100 and accept 10 to 100 in steps of 1, with the same
				// bounds for colour and black-and-white.
				spinnerColor.setModel(new SpinnerNumberModel(100, 10, 100, 1));
				panel.add(spinnerColor, "cell 1 0");
			}
			{
				label = new JLabel(BUNDLE.getString("PreviewSettings.label.text"));
				panel.add(label, "cell 2 0");
			}
			{
				lblSchwarzwei = new JLabel(BUNDLE.getString("PreviewSettings.lblSchwarzwei.text"));
				panel.add(lblSchwarzwei, "cell 0 1,alignx trailing");
			}
			{
				spinnerBW = new JSpinner();
				spinnerBW.setModel(new SpinnerNumberModel(100, 10, 100, 1));
				panel.add(spinnerBW, "cell 1 1");
			}
			{
				label1 = new JLabel(BUNDLE.getString("PreviewSettings.label_1.text"));
				panel.add(label1, "cell 2 1");
			}
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			// Column 0 grows and holds the active checkbox, pushing OK and Cancel to the right;
			// the shared sizegroup gives both buttons the same width.
			buttonPane.setLayout(new MigLayout("", "[grow][sizegroup ,fill][sizegroup ]", "[]"));
			{
				okButton = new JButton(BUNDLE.getString("PreviewSettings.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				{
					chckbxAktiv = new JCheckBox(BUNDLE.getString("PreviewSettings.chckbxAktiv.text"));
					buttonPane.add(chckbxAktiv, "cell 0 0");
				}
				// The action command comes from the bundle, so its value follows the locale of the
				// bundle loaded.
				okButton.setActionCommand(BUNDLE.getString("PreviewSettings.okButton.actionCommand"));
				buttonPane.add(okButton, "cell 1 0,alignx left,aligny top");
				// As default button, OK is triggered by Enter anywhere in the dialog.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton(BUNDLE.getString("PreviewSettings.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				cancelButton.setActionCommand(BUNDLE.getString("PreviewSettings.cancelButton.actionCommand"));
				buttonPane.add(cancelButton, "cell 2 0,alignx left,aligny top");
			}
		}
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Neither hook is followed by any hiding here, so a subclass must close the dialog itself; the
	 * window close box still hides it by JDialog's default.
	 */
	protected abstract void cancelButtonActionPerformed(ActionEvent e);

	protected abstract void okButtonActionPerformed(ActionEvent e);
}
