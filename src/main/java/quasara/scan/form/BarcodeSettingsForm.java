/*
 * Builds an abstract modal Swing dialog for barcode settings. It has two tabs and a bottom bar.
 * The first tab holds scan-direction checkboxes and a grid of barcode-type checkboxes. The second
 * holds include/exclude radio buttons, a list backed by a DefaultListModel, name/value fields and
 * delete/save buttons. The bottom bar holds an activation checkbox with OK and Cancel. Each
 * listener only forwards its event to an abstract handler, so subclasses supply all behaviour and
 * work through the protected component fields. Both constructors call initComponents right after
 * super, so every one of those fields is set before a subclass constructor body runs.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses must implement all six abstract handlers. The base class reads no checkbox, field or
 * list state itself.
 */
public abstract class BarcodeSettingsForm extends JDialog {
  private static final long serialVersionUID = 5939771543607976097L;
  protected JCheckBox cbUp;
  protected JCheckBox cbLeft;
  protected JCheckBox cbRight;
  protected JCheckBox cbDown;
  protected JPanel panelBarcodeType;
  protected JCheckBox cbCode11;
  protected JCheckBox cbEAN13;
  protected JCheckBox cbPlus5;
  protected JCheckBox cbCode32;
  protected JCheckBox cbEAN8;
  protected JCheckBox cbCheck;
  protected JCheckBox cbCode39;
  protected JCheckBox cbPatch;
  protected JCheckBox cbCode93;
  protected JCheckBox cbTelepen;
  protected JCheckBox cbPDF417;
  protected JCheckBox cbCode128;
  protected JCheckBox cbUpcA;
  protected JCheckBox cbDataMatrix;
  protected JCheckBox cbCodeBar;
  protected JCheckBox cbUpcE;
  protected JCheckBox cbQrCode;
  protected JCheckBox cbCodeI2of5;
  protected JCheckBox cbPlus2;
  protected JCheckBox cbBarcodeSettingsActive;
  protected JButton okButton;
  protected JScrollPane scrollPane;
  protected JList codeList;
  protected JTextField textFieldName;
  protected JTextField textFieldValue;
  protected JButton btnDelete;
  protected JButton btnSave;
  protected JRadioButton rdbtnInclude;
  protected JRadioButton rdbtnExclude;
  /**
   * The list is built on this model, so adding or removing elements here changes what codeList
   * shows without touching the JList.
   */
  protected DefaultListModel model;
  /**
   * Initialized inline, which runs after super(owner) but before initComponents, so the group
   * exists when both radio buttons join it and only one of them can be selected at a time.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();

  /**
   * Konstruktor.
   * 
   * @param owner
   */
  protected BarcodeSettingsForm(Frame owner) {
    super(owner);
    // Runs before the subclass's own field initializers, so a subclass field initializer would
    // overwrite anything a handler set if a handler ran during construction.
    initComponents();
  }

  /**
   * Konstruktor.
   * 
   * @param owner
   */
  protected BarcodeSettingsForm(Dialog owner) {
    super(owner);
    initComponents();
  }

  /**
   * cancelButtonActionPerformed
   * 
   * @param e
   */
  protected abstract void cancelButtonActionPerformed(ActionEvent e);

  /**
   * okButtonActionPerformed
   * 
   * @param e
   */
  protected abstract void okButtonActionPerformed(ActionEvent e);

  /**
   * rdbtnItemStateChanged
   * 
   * @param e
   */
  protected abstract void rdbtnItemStateChanged(ItemEvent e);

  /**
   * deleteButtonActionPerformed.
   * @param e
   */
  protected abstract void deleteButtonActionPerformed(ActionEvent e);

  /**
   * saveButtonActionPerformed.
   * @param e
   */
  protected abstract void saveButtonActionPerformed(ActionEvent e);

  /**
   * initComponents.
   */
  private void initComponents() {
    // Tag: Variablendeklaration:
    JPanel dialogPane = new JPanel();
    JPanel buttonBar = new JPanel();

    okButton = new JButton();
    // Kept local rather than as a field, so subclasses can react to Cancel only through
    // cancelButtonActionPerformed.
    final JButton cancelButton = new JButton();

    // Resource Bundel laden aus Property-Datei text.properties
    ResourceBundle text = ResourceBundle.getBundle("quasara.scan.viewer.text");

    // Tag: Eigenshaften der Komponenten:
    //======== this ========
    setTitle(text.getString("BarcodeSettingsForm.this.title"));
    // Modal, so a setVisible(true) call on this dialog blocks the caller until the dialog is
    // hidden.
    setModal(true);
    Container contentPane = getContentPane();
    contentPane
        .setLayout(new BorderLayout());

    //======== dialogPane ========
    
    dialogPane.setLayout(new MigLayout("insets 0 0 0 0", "[grow,fill]", "[grow,fill][]"));
    
    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    // Row constraints "[grow,fill][]" give all extra height to the tab row, while the button bar
    // row below keeps its preferred height.
    dialogPane.add(tabbedPane, "cell 0 0,grow");
    
    JPanel contentPanel = new JPanel();
    tabbedPane.addTab(text.getString("BarcodeSettingsForm.contentPanel.title"), null, contentPanel, null);
    //======== panelDirection ========
    JPanel panelDirection = new JPanel();
    cbUp = new JCheckBox();
    cbLeft = new JCheckBox();
    cbRight = new JCheckBox();
    cbDown = new JCheckBox();

    {

      //======== panelBarcodeType ========
      panelBarcodeType = new JPanel();
      cbCode11 = new JCheckBox();
      cbEAN13 = new JCheckBox();
      cbPlus5 = new JCheckBox();
      cbCode32 = new JCheckBox();
      cbEAN8 = new JCheckBox();
      cbCheck = new JCheckBox();
      cbCode39 = new JCheckBox();
      cbPatch = new JCheckBox();
      cbCode93 = new JCheckBox();
      cbTelepen = new JCheckBox();
      cbCode128 = new JCheckBox();
      cbUpcA = new JCheckBox();
      cbCodeBar = new JCheckBox();
      cbUpcE = new JCheckBox();
      cbCodeI2of5 = new JCheckBox();
      cbPlus2 = new JCheckBox();

      //======== panelDirection ========
      {
        panelDirection.setBorder(new TitledBorder(text.getString("BarcodeSettingsForm.panelDirection.borderTitle")));
        // A 3x3 grid with the column number first in each cell spec: Up at column 1 row 0, Left at
        // 0 1, Right at 2 1, Down at 1 2. This lays the boxes out like a compass and leaves the
        // centre cell empty.
        panelDirection.setLayout(new MigLayout("insets 0 0 0 0", "[grow][grow][grow]", "[][][]"));

        //---- cbUp ----
        cbUp.setText(text.getString("BarcodeSettingsForm.cbUp.text"));
        panelDirection.add(cbUp, "cell 1 0,alignx left,aligny top");

        //---- cbLeft ----
        cbLeft.setText(text.getString("BarcodeSettingsForm.cbLeft.text"));
        panelDirection.add(cbLeft, "cell 0 1,alignx left,aligny top");

        //---- cbRight ----
        cbRight.setText(text.getString("BarcodeSettingsForm.cbRight.text"));
        panelDirection.add(cbRight, "cell 2 1,alignx left,aligny top");

        //---- cbDown ----
        cbDown.setText(text.getString("BarcodeSettingsForm.cbDown.text"));
        panelDirection.add(cbDown, "cell 1 2,growx,aligny top");
      }
      
      // The top row is 107px for the direction panel, and the second row grows and fills for the
      // barcode-type panel.
      contentPanel.setLayout(new MigLayout("", "[245px,grow,fill]", "[107px][215px,grow,fill]"));
      contentPanel.add(panelDirection, "cell 0 0,alignx left,aligny top");

      //======== panelBarcodeType ========
      {
        panelBarcodeType.setBorder(new TitledBorder(text.getString("BarcodeSettingsForm.panelBarcodeType.borderTitle")));
        // Three columns by seven rows, filled row by row with 19 checkboxes. Rows 0 to 4 hold
        // three each, and rows 5 and 6 hold two each, so column 2 is empty in the last two rows.
        panelBarcodeType.setLayout(new MigLayout("insets 0 0 0 0", "[grow][grow][grow]", "[][][][][][][]"));

        //---- cbCode11 ----
        cbCode11.setText(text.getString("BarcodeSettingsForm.cbCode11.text"));
        panelBarcodeType.add(cbCode11, "cell 0 0,growx,aligny top");

        //---- cbEAN13 ----
        cbEAN13.setText(text.getString("BarcodeSettingsForm.cbEAN13.text"));
        panelBarcodeType.add(cbEAN13, "cell 1 0,growx,aligny top");

        //---- cbPlus5 ----
        cbPlus5.setText(text.getString("BarcodeSettingsForm.cbPlus5.text"));
        panelBarcodeType.add(cbPlus5, "cell 2 0,growx,aligny top");

        //---- cbCode32 ----
        cbCode32.setText(text.getString("BarcodeSettingsForm.cbCode32.text"));
        panelBarcodeType.add(cbCode32, "cell 0 1,growx,aligny top");

        //---- cbEAN8 ----
        cbEAN8.setText(text.getString("BarcodeSettingsForm.cbEAN8.text"));
        panelBarcodeType.add(cbEAN8, "cell 1 1,growx,aligny top");

        //---- cbCheck ----
        cbCheck.setText(text.getString("BarcodeSettingsForm.cbCheck.text"));
        panelBarcodeType.add(cbCheck, "cell 2 1,growx,aligny top");

        //---- cbCode39 ----
        cbCode39.setText(text.getString("BarcodeSettingsForm.cbCode39.text"));
        panelBarcodeType.add(cbCode39, "cell 0 2,growx,aligny top");

        //---- cbPatch ----
        cbPatch.setText(text.getString("BarcodeSettingsForm.cbPatch.text"));
        panelBarcodeType.add(cbPatch, "cell 1 2,growx,aligny top");

        //---- cbPDF417 ----
        cbPDF417 = new JCheckBox();
        // PDF417, DataMatrix and QrCode are created here at their placement rather than with the
        // others above. They take column 2 of rows 2, 3 and 4.
        cbPDF417.setText(text.getString("BarcodeSettingsForm.cbPDF417.text"));
        panelBarcodeType.add(cbPDF417, "cell 2 2,growx,aligny top");

        //---- cbCode93 ----
        cbCode93.setText(text.getString("BarcodeSettingsForm.cbCode93.text"));
        panelBarcodeType.add(cbCode93, "cell 0 3,growx,aligny top");

        //---- cbTelepen ----
        cbTelepen.setText(text.getString("BarcodeSettingsForm.cbTelepen.text"));
        panelBarcodeType.add(cbTelepen, "cell 1 3,growx,aligny top");

        //---- cbDataMatrix ----
        cbDataMatrix = new JCheckBox();
        cbDataMatrix.setText(text.getString("BarcodeSettingsForm.cbDataMatrix.text"));
        panelBarcodeType.add(cbDataMatrix, "cell 2 3,growx,aligny top");

        //---- cbCode128 ----
        cbCode128.setText(text.getString("BarcodeSettingsForm.cbCode128.text"));
        panelBarcodeType.add(cbCode128, "cell 0 4,growx,aligny top");

        //---- cbUpcA ----
        cbUpcA.setText(text.getString("BarcodeSettingsForm.cbUpcA.text"));
        panelBarcodeType.add(cbUpcA, "cell 1 4,growx,aligny top");

        //---- cbQrCode ----
        cbQrCode = new JCheckBox();
        cbQrCode.setText(text.getString("BarcodeSettingsForm.cbQrCode.text"));
        panelBarcodeType.add(cbQrCode, "cell 2 4,growx,aligny top");

        //---- cbCodeBar ----
        cbCodeBar.setText(text.getString("BarcodeSettingsForm.cbCodeBar.text"));
        panelBarcodeType.add(cbCodeBar, "cell 0 5,growx,aligny top");

        //---- cbUpcE ----
        cbUpcE.setText(text.getString("BarcodeSettingsForm.cbUpcE.text"));
        panelBarcodeType.add(cbUpcE, "cell 1 5,growx,aligny top");

        //---- cbCodeI2of5 ----
        cbCodeI2of5.setText(text.getString("BarcodeSettingsForm.cbCodeI2of5.text"));
        panelBarcodeType.add(cbCodeI2of5, "cell 0 6,growx,aligny top");

        //---- cbPlus2 ----
        cbPlus2.setText(text.getString("BarcodeSettingsForm.cbPlus2.text"));
        panelBarcodeType.add(cbPlus2, "cell 1 6,growx,aligny top");
      }
      contentPanel.add(panelBarcodeType, "cell 0 1,alignx left,aligny top");
    }
    
        JPanel formatPanel = new JPanel();
        tabbedPane.addTab(text.getString("BarcodeSettingsForm.formatPanel.title"), null, formatPanel, null);
        // Column 0 (list) has a minimum of 118 and a preferred width of 240, and column 1 (edit
        // panel) is 130. Rows are include radio, exclude radio, a 15px empty spacer, the growing
        // list row, then the button row.
        formatPanel.setLayout(new MigLayout("", "[:118.00:240.00,grow,fill][130.00,grow,fill]", "[20.00][][15.00][156.00,grow][]"));
        
        rdbtnInclude = new JRadioButton(text.getString("BarcodeSettingsForm.rdbtnInclude.text"));
        // Selected before the listener is attached below, so making Include the default fires no
        // rdbtnItemStateChanged call during construction.
        rdbtnInclude.setSelected(true);
        buttonGroup.add(rdbtnInclude);
        rdbtnInclude.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            // Because both buttons share the group, switching from Include to Exclude produces two
            // calls: DESELECTED from Include, then SELECTED from Exclude. e.getStateChange() tells
            // them apart.
            rdbtnItemStateChanged(e);
          }
        });
        formatPanel.add(rdbtnInclude, "cell 0 0");
        
        rdbtnExclude = new JRadioButton(text.getString("BarcodeSettingsForm.rdbtnExclude.text"));
        buttonGroup.add(rdbtnExclude);
        rdbtnExclude.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            // The same handler serves both radio buttons, so e.getSource() identifies which one
            // changed.
            rdbtnItemStateChanged(e);
          }
        });
        formatPanel.add(rdbtnExclude, "cell 0 1");
        
        scrollPane = new JScrollPane();
        formatPanel.add(scrollPane, "cell 0 3,grow");
        
        model = new DefaultListModel();
        
        codeList = new JList(model);
        codeList.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // A mouse selection can arrive as several events, and e.getValueIsAdjusting() is true
            // for the intermediate ones. It can also fire when items are removed from the model.
            codeListValueChanged(e);
          }
        });
        scrollPane.setViewportView(codeList);
        
        JPanel panel = new JPanel();
        formatPanel.add(panel, "cell 1 3,grow");
        // A single stretching column with six rows: name label, name field, value label, value
        // field, and two rows that nothing fills.
        panel.setLayout(new MigLayout("insets 0 0 0 0", "[86px,grow,fill]", "[20px][][][][][]"));
        
        JLabel lblName = new JLabel(text.getString("BarcodeSettingsForm.lblNewLabel.text"));
        panel.add(lblName, "cell 0 0");
        
        textFieldName = new JTextField();
        // Unlike the value field, which uses growx, this field keeps its 10-column width and sits
        // left, so the two fields can differ in width.
        panel.add(textFieldName, "cell 0 1,alignx left,aligny top");
        textFieldName.setColumns(10);
        
        JLabel lblValue = new JLabel(text.getString("BarcodeSettingsForm.lblNewLabel.text_1"));
        panel.add(lblValue, "cell 0 2");
        
        textFieldValue = new JTextField();
        panel.add(textFieldValue, "cell 0 3,growx");
        textFieldValue.setColumns(10);
        
        btnDelete = new JButton(text.getString("BarcodeSettingsForm.btnDelete.text"));
        btnDelete.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            deleteButtonActionPerformed(e);
          }
        });
        // Delete sits under the list in column 0 and Save under the edit panel in column 1. Each
        // is centred in its own column.
        formatPanel.add(btnDelete, "flowx,cell 0 4,alignx center");
        
        btnSave = new JButton(text.getString("BarcodeSettingsForm.btnSave.text"));
        btnSave.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            saveButtonActionPerformed(e);
          }
        });
        formatPanel.add(btnSave, "cell 1 4,alignx center");

    //======== buttonBar ========
    {
      // Column 0 grows and holds the activation checkbox, pushing OK and Cancel into the two fixed
      // 75px columns on the right.
      buttonBar.setLayout(new MigLayout("", "[grow][75px][75px]", "[]"));

      //---- okButton ----
      okButton.setText(text.getString("BarcodeSettingsForm.okButton.text"));
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          okButtonActionPerformed(e);
        }
      });
      
      cbBarcodeSettingsActive = new JCheckBox();
      cbBarcodeSettingsActive.setText(text.getString("BarcodeSettingsForm.cbBarcodeSettingsActive.text"));
      buttonBar.add(cbBarcodeSettingsActive, "cell 0 0,alignx left,aligny top");
      buttonBar.add(okButton, "cell 1 0,growx,aligny top");

      //---- cancelButton ----
      cancelButton.setText(text.getString("BarcodeSettingsForm.cancelButton.text"));
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelButtonActionPerformed(e);
        }
      });
      buttonBar.add(cancelButton, "cell 2 0,growx,aligny top");
    }
    // Placed in row 1 of dialogPane, which does not grow, so resizing the dialog only enlarges the
    // tab area.
    dialogPane.add(buttonBar, "cell 0 1,growx,aligny top");
    contentPane
        .add(dialogPane, BorderLayout.CENTER);
    // Sizes the dialog from the preferred sizes of all components added above. It must precede the
    // centring call so centring uses the final size.
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * codeListValueChanged.
   * 
   * @param e
   */
  protected abstract void codeListValueChanged(ListSelectionEvent e);
}
