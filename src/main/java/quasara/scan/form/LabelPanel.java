/*
 * Builds a modal label editor dialog with no behaviour of its own: a toolbar of an active checkbox
 * and fit/save icon buttons sits above a split pane. The split pane holds a form on the left (X,
 * Y, height and width fields, font combo, size spinner, bold/italic/rotate/frame checkboxes and a
 * text field) and a scrollable preview label on the right. Every control's listener forwards its
 * event to an abstract hook, so a subclass supplies all behaviour and reads or writes the controls
 * through the protected fields. The constructor builds everything through initComponents before
 * any subclass field initializer runs.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Only controls a subclass must read or update are fields; toolbar buttons, separators and
 * captions stay local to initComponents and cannot be reached afterwards.
 */
public abstract class LabelPanel extends JDialog {
	private static final long serialVersionUID = 5673182077632637309L;
	protected JPanel panel2;
	protected JScrollPane scrollPane1;
	protected JLabel label1;
	protected JTextField textFieldX;
	protected JTextField textFieldY;
	protected JTextField textFieldH;
	protected JTextField textFieldW;
	protected JCheckBox chckbxFrame;
	protected JCheckBox chckbxAktiv;
	protected JComboBox comboBoxFont;
	protected JSpinner spinnerFontSize;
	protected JTextField textFieldText;
	protected JCheckBox chckbxBold;
	protected JCheckBox chckbxItalic;
	protected JCheckBox chckbxRotate;
	private void initComponents() {
		 // Loads the shared viewer text bundle; a missing bundle or key throws
		 // MissingResourceException and aborts construction, since every caption below is fetched
		 // through getString.
		 ResourceBundle bundle = ResourceBundle.getBundle("quasara.scan.viewer.text");
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		JPanel toolBar1 = new JPanel();
		JToolBar.Separator separator2 = new JToolBar.Separator();
		JButton buttonOptimalH = new JButton();
		JButton buttonOptimalW = new JButton();
		JButton buttonOptimalS = new JButton();
		JButton buttonOrginalSize = new JButton();
		JToolBar.Separator separator3 = new JToolBar.Separator();
		JToolBar.Separator separator4 = new JToolBar.Separator();
		JButton buttonSave = new JButton();

		//======== this ========
		setModal(true);
		// Window closing goes only to the hook; JDialog's default HIDE_ON_CLOSE still hides the
		// dialog afterwards, which releases a caller blocked in setVisible(true) on this modal
		// dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			// A 12px empty margin on every side separates the whole content from the dialog edge.
			dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
			dialogPane.setLayout(new BorderLayout());
		}
		//---- toolBar1 ----
			toolBar1.setLayout(new MigLayout(
				"insets 0 0 0 0",
				"[26px,grow][26px][26px][19px][26px][26px][26px][19px][19px][26px][26px][19px][26px][26px][26px]",
				"[26px]"));

			//---- chckbxAktiv ----
			chckbxAktiv = new JCheckBox(bundle.getString("LabelPanel.chckbxAktiv.text"));
			chckbxAktiv.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					chckbxAktivActionPerformed(e);
				}
			});
			// Column 0 is the only growing column in toolBar1's 15-column grid, so the checkbox
			// takes all spare width and the fixed 26px cells stay packed to the right; cells 1, 2,
			// 9, 10, 12 and 13 are never filled and act as spacing.
			toolBar1.add(chckbxAktiv, "cell 0 0");

		// Separators occupy their own 19px columns (3, 8, 11) and use grow so they stretch to the
		// row height.
		toolBar1.add(separator2, "cell 3 0,grow");

			//---- buttonOptimalH ----
			buttonOptimalH.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_width.png")));
			// Setting preferred, minimum and maximum to the same 32x32 stops MigLayout from
			// stretching or shrinking the icon button; a missing icon resource makes getResource
			// return null and the ImageIcon constructor fail.
			buttonOptimalH.setPreferredSize(new Dimension(32, 32));
			buttonOptimalH.setMaximumSize(new Dimension(32, 32));
			buttonOptimalH.setMinimumSize(new Dimension(32, 32));
			buttonOptimalH.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonOptimalHActionPerformed(e);
				}
			});
			toolBar1.add(buttonOptimalH, "cell 4 0,alignx left,aligny top");

			//---- buttonOptimalW ----
			buttonOptimalW.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_height.png")));
			buttonOptimalW.setPreferredSize(new Dimension(32, 32));
			buttonOptimalW.setMaximumSize(new Dimension(32, 32));
			buttonOptimalW.setMinimumSize(new Dimension(32, 32));
			buttonOptimalW.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonOptimalWActionPerformed(e);
				}
			});
			toolBar1.add(buttonOptimalW, "cell 5 0,alignx left,aligny top");

			//---- buttonOptimalS ----
			buttonOptimalS.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_all.png")));
			buttonOptimalS.setPreferredSize(new Dimension(32, 32));
			buttonOptimalS.setMaximumSize(new Dimension(32, 32));
			buttonOptimalS.setMinimumSize(new Dimension(32, 32));
			buttonOptimalS.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonOptimalSActionPerformed(e);
				}
			});
			toolBar1.add(buttonOptimalS, "cell 6 0,alignx left,aligny top");

			//---- buttonOrginalSize ----
			buttonOrginalSize.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_original.png")));
			buttonOrginalSize.setPreferredSize(new Dimension(32, 32));
			buttonOrginalSize.setMaximumSize(new Dimension(32, 32));
			buttonOrginalSize.setMinimumSize(new Dimension(32, 32));
			buttonOrginalSize.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonOrginalSizeActionPerformed(e);
				}
			});
			toolBar1.add(buttonOrginalSize, "cell 7 0,alignx left,aligny top");

		toolBar1.add(separator3, "cell 8 0,grow");

		toolBar1.add(separator4, "cell 11 0,grow");

			//---- buttonSave ----
			buttonSave.setMaximumSize(new Dimension(32, 32));
			buttonSave.setMinimumSize(new Dimension(32, 32));
			buttonSave.setPreferredSize(new Dimension(32, 32));
			buttonSave.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_edit.png")));
			// Only the save button gets a tooltip; the fit buttons are identified by icon alone.
			buttonSave.setToolTipText(bundle.getString("LabelPanel.buttonSave.toolTipText"));
			buttonSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonSaveActionPerformed(e);
				}
			});
			toolBar1.add(buttonSave, "cell 14 0,alignx left,aligny top");
		// One column with a 360px minimum that grows; row 0 is the 26px toolbar and row 1 grows to
		// give the split pane all remaining height.
		contentPanel.setLayout(new MigLayout(
			"insets 0 0 0 0",
			"[360px:n,grow]",
			"[26px][grow]"));
		contentPanel.add(toolBar1, "cell 0 0,growx,aligny top");

			JSplitPane splitPane = new JSplitPane();
			contentPanel.add(splitPane, "cell 0 1,grow");

		//======== panel2 ========
		{
			panel2 = new JPanel();
			// The preview side is panel2, whose BorderLayout centre is a scroll pane around
			// label1, so content larger than the pane scrolls instead of being clipped.
			splitPane.setRightComponent(panel2);
			//---- scrollPane1 ----
			scrollPane1 = new JScrollPane();
			//---- label1 ----
			label1 = new JLabel();
			panel2.setLayout(new BorderLayout());

			//---- label1 ----
			label1.setBackground(Color.white);
			scrollPane1.setViewportView(label1);
			panel2.add(scrollPane1, BorderLayout.CENTER);
		}

		//======== panel ========
		JPanel panel = new JPanel();
		// The form side carries a literal "Label" title border rather than a bundle string; its
		// ten rows end with a growing, top-aligned row so the controls stay at the top when the
		// dialog is enlarged.
		panel.setBorder(new TitledBorder(null, "Label", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		splitPane.setLeftComponent(panel);
		panel.setLayout(new MigLayout(
			"",
			"[50px:n:50px,grow][50px:n:50px,grow][50px:n:50px,grow,right][50px:n:50px,grow,fill]",
			"[][][][][][][][][][grow,top]"));

		//---- lblX ----
		JLabel lblX = new JLabel(bundle.getString("LabelPanel.lblX.text"));
		panel.add(lblX, "cell 0 0,alignx left");

		//---- lblY ----
		JLabel lblY = new JLabel(bundle.getString("LabelPanel.lblY.text"));
		panel.add(lblY, "cell 1 0,alignx left");

		//---- textFieldY ----
		textFieldY = new JTextField();
		// All five text fields share caretUpdateText; the hook must use the event source to tell
		// them apart, and it runs on every caret move, including each typed or deleted character.
		textFieldY.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				caretUpdateText(e);
			}
		});
		//---- textFieldX ----
		textFieldX = new JTextField();
		textFieldX.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				caretUpdateText(e);
			}
		});

		//---- lblHhe ----
		JLabel lblHhe = new JLabel(bundle.getString("LabelPanel.lblHhe.text_1"));
		// Height and width captions head columns 2 and 3, matching textFieldH and textFieldW
		// placed in row 1 below them; the width caption is a literal, not a bundle string.
		panel.add(lblHhe, "cell 2 0,alignx left");

		//---- lblBreite ----
		JLabel lblBreite = new JLabel("Breite:");
		panel.add(lblBreite, "cell 3 0,alignx trailing");
		// Only textFieldX gets an explicit 120px width; the other fields size from their 10
		// columns and growx.
		panel.add(textFieldX, "cell 0 1,growx,width 120px");
		textFieldX.setColumns(10);
		panel.add(textFieldY, "cell 1 1,growx");
		textFieldY.setColumns(10);

		//---- textFieldW ----
		textFieldW = new JTextField();
		textFieldW.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				caretUpdateText(e);
			}
		});

		//---- textFieldH ----
		textFieldH = new JTextField();
		textFieldH.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				caretUpdateText(e);
			}
		});
		panel.add(textFieldH, "cell 2 1,growx");
		textFieldH.setColumns(10);
		panel.add(textFieldW, "cell 3 1,growx");
		textFieldW.setColumns(10);

		//---- lblFont ----
		JLabel lblFont = new JLabel(bundle.getString("LabelPanel.lblFont.text"));
		panel.add(lblFont, "cell 0 2,alignx left");

		//---- comboBoxFont ----
		comboBoxFont = new JComboBox();
		// The combo is created empty, so items come from a subclass; adding the first item selects
		// it, which can already fire comboBoxActionPerformed.
		comboBoxFont.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboBoxActionPerformed(e);
			}
		});
		// Spans all four form columns (cell 0 3 4 1) so long font names fit.
		panel.add(comboBoxFont, "cell 0 3 4 1,growx");

		//---- lblFontSize ----
		JLabel lblFontSize = new JLabel(bundle.getString("LabelPanel.lblFontsize.text"));
		panel.add(lblFontSize, "cell 0 4,growx");

		//---- spinnerFontSize ----
		spinnerFontSize = new JSpinner();
		// The listener sits on the spinner, not its model, so it survives the setModel call on the
		// next line and keeps receiving value changes.
		spinnerFontSize.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				spinnerFontSizeStateChanged(e);
			}
		});
		// Starts at 15 with a range of 1 to 100 in steps of 1; typed values outside that range are
		// rejected by the number model.
		spinnerFontSize.setModel(new SpinnerNumberModel(15, 1, 100, 1));
		panel.add(spinnerFontSize, "cell 0 5,growx");

		//---- chckbxBold ----
		chckbxBold = new JCheckBox(bundle.getString("LabelPanel.chckbxFett.text"));
		chckbxBold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxBoldActionPerformed(e);
			}
		});
		// Bold and italic share row 5 with the size spinner, in columns 1 and 2.
		panel.add(chckbxBold, "cell 1 5");

		//---- chckbxItalic ----
		chckbxItalic = new JCheckBox(bundle.getString("LabelPanel.chckbxNewCheckBox.text"));
		chckbxItalic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxItalicActionPerformed(e);
			}
		});
		panel.add(chckbxItalic, "cell 2 5");

		//---- lblText ----
		JLabel lblText = new JLabel(bundle.getString("LabelPanel.lblText.text"));
		panel.add(lblText, "cell 0 6");

		//---- textFieldText ----
		textFieldText = new JTextField();
		textFieldText.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				caretUpdateText(e);
			}
		});
		panel.add(textFieldText, "cell 0 7 4 1,growx");
		textFieldText.setColumns(10);

		//---- chckbxFrame ----
		chckbxFrame = new JCheckBox(bundle.getString("LabelPanel.chckbxHilfsrahmenAnzeigen.text"));
		chckbxFrame.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxFrameActionPerformed(e);
			}
		});

		//---- chckbxRotate ----
		chckbxRotate = new JCheckBox(bundle.getString("LabelPanel.chckbxNewCheckBox.text_1"));
		chckbxRotate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxRotateActionPerformed(e);
			}
		});
		// Rotate and frame checkboxes each span all four columns (cell 0 r 4 1) so their longer
		// captions are not truncated.
		panel.add(chckbxRotate, "cell 0 8 4 1");
		panel.add(chckbxFrame, "cell 0 9 4 1");
		dialogPane.add(contentPanel, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Centres the dialog on its owner, or on the screen when the owner is null; no pack or
		// size is applied in this class.
		setLocationRelativeTo(getOwner());
	}
	/**
	 * initComponents runs inside the superclass constructor, so subclass fields are still at their
	 * defaults while the controls are being built.
	 */
	protected LabelPanel(Window parent) {
		super(parent);
		initComponents();
	}
	/**
	 * One hook per wired control; every listener in initComponents only delegates here, so
	 * behaviour exists only once a subclass implements these.
	 */
	protected abstract void chckbxRotateActionPerformed(ActionEvent e);
	protected abstract void buttonOptimalHActionPerformed(ActionEvent e) ;
	protected abstract void buttonOptimalWActionPerformed(ActionEvent e);
	protected abstract void buttonOptimalSActionPerformed(ActionEvent e) ;
	protected abstract void buttonOrginalSizeActionPerformed(ActionEvent e) ;
	protected abstract void thisWindowClosing(WindowEvent e) ;
	protected abstract void buttonSaveActionPerformed(ActionEvent e) ;
	protected abstract void chckbxAktivActionPerformed(ActionEvent e);
	protected abstract void chckbxItalicActionPerformed(ActionEvent e) ;
	protected abstract void chckbxBoldActionPerformed(ActionEvent e) ;
	protected abstract void spinnerFontSizeStateChanged(ChangeEvent e);
	protected abstract void comboBoxActionPerformed(ActionEvent e) ;
	protected abstract void chckbxFrameActionPerformed(ActionEvent e) ;
	protected abstract void caretUpdateText(CaretEvent e);
}
