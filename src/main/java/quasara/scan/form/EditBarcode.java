/*
 * Builds an abstract modal dialog with one text field above an OK/Cancel row. Both buttons forward
 * to abstract handlers, so subclasses decide what happens with textField1's text and how the
 * dialog closes. The constructors call initComponents directly after super, so buttonOk and
 * textField1 are set before any subclass constructor body runs. Title and button texts come from
 * the Timeredit keys of the quasara.scan.viewer.text bundle.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class EditBarcode extends JDialog {
  protected JButton buttonOk;
  protected JTextField textField1;

  /**
   * Konstruktor.
   * 
   * @param owner
   */
  protected EditBarcode(Frame owner) {
    super(owner);
    initComponents();
  }

  /**
   * Konstruktor.
   * 
   * @param owner
   */
  protected EditBarcode(Dialog owner) {
    super(owner);
    initComponents();
  }

  /**
   * buttonOkActionPerformed
   * 
   * @param e
   */
  protected abstract void buttonOkActionPerformed(ActionEvent e);

  /**
   * buttonCancelActionPerformed
   * 
   * @param e
   */
  protected abstract void buttonCancelActionPerformed(ActionEvent e);

  /**
   * initComponents.
   */
  private void initComponents() {
    // Resource Bundel laden aus Property-Datei text.properties
    ResourceBundle text = ResourceBundle.getBundle("quasara.scan.viewer.text");

    // Tag: Variablendeklaration:
    JPanel dialogPane = new JPanel();
    JPanel contentPanel = new JPanel();
    JPanel toolBar1 = new JPanel();
    buttonOk = new JButton();
    // Local only, so subclasses see Cancel solely through buttonCancelActionPerformed.
    final JButton buttonCancel = new JButton();
    textField1 = new JTextField();

    // Tag: Eigenshaften der Komponenten:
    //======== this ========
    setTitle(text.getString("Timeredit.this.title"));
    setModal(true);
    Container contentPane = getContentPane();
    contentPane
        .setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      // A 12-pixel empty margin on every side separates the content from the dialog edge.
      dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
      dialogPane.setLayout(new BorderLayout());

      //======== contentPanel ========
      contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "[250px:n,grow,fill]", "[][]"));

      //---- buttonOk ----
      buttonOk.setText(text.getString("Timeredit.buttonOk.text"));
      buttonOk.setIcon(null);
      buttonOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonOkActionPerformed(e);
        }
      });

      //======== toolBar1 ========
      {
        // Column 0 grows and holds nothing. The two button columns share one size group, so OK and
        // Cancel get equal widths.
        toolBar1.setLayout(new MigLayout("insets 0 0 0 0", "[grow][sizegroup ,fill][sizegroup ]", "[]"));
        toolBar1.add(buttonOk, "cell 1 0,alignx left,aligny top");

        //---- buttonCancel ----
        buttonCancel.setText(text.getString("Timeredit.buttonCancel.text"));
        buttonCancel.setIcon(null);
        buttonCancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            buttonCancelActionPerformed(e);
          }
        });
        toolBar1.add(buttonCancel, "cell 2 0,alignx left,aligny top");
      }
      // Cell coordinates, not add order, decide placement: the toolbar goes into row 1 and the
      // text field added later still lands above it in row 0.
      contentPanel.add(toolBar1, "cell 0 1,alignx left,aligny top");

      //---- textField1 ----
      textField1.setHorizontalAlignment(SwingConstants.LEFT);
      contentPanel.add(textField1, "cell 0 0,growx,aligny top");
      dialogPane.add(contentPanel, BorderLayout.CENTER);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // Packs after every component is added so the dialog takes its preferred size. It comes before
    // centring on the owner so the final size is used.
    pack();
    setLocationRelativeTo(getOwner());
  }
}
