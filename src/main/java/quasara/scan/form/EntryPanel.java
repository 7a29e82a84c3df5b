/*
 * Lays out the cover-sheet dialog and leaves all behaviour to a subclass: each button and the
 * window-closing event call an abstract handler, and the text fields, editor pane, text area,
 * split pane and both panels are protected so the subclass can fill and read them. The superclass
 * constructor builds everything, so these fields are set by the time a subclass constructor body
 * runs. panelA holds the read-only preview; panelB holds a split pane with the text area on the
 * left and panelA on the right.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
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
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog "Deckblatt drucken": Felder für Benutzername, Datum, Nummer und Pfad, Vorschau des
 * Deckblatts (HTML) und wahlweise daneben der HTML-Quelltext.
 */
public abstract class EntryPanel extends JDialog {
	private static final long serialVersionUID = -4212480931786610752L;
	protected JButton btnHtmlAnzeigen;
	protected JEditorPane editorPane;
	protected JPanel panelA;
	protected JPanel panelB;
	protected JSplitPane splitPane;
	protected JTextArea textArea;
	protected JTextField textFieldUserName;
	protected JTextField textFieldDate;
	protected JTextField textFieldNumber;
	protected JTextField textFieldPath;

	protected EntryPanel(Window owner) {
		super(owner);
		// Only builds components and wires listeners; no abstract handler is called during
		// construction, so subclass state is not needed yet.
		initComponents();
	}

	/**
	 * Each handler is called from its Swing listener on the event dispatch thread.
	 */
	protected abstract void thisWindowClosing(WindowEvent e);

	protected abstract void buttonSaveActionPerformed(ActionEvent e);

	protected abstract void btnPrintActionPerformed(ActionEvent e);

	/**
	 * Unlike the other handlers it receives no event.
	 */
	protected abstract void btnHtmlAnzeigenActionPerformed();

	protected abstract void btnPathActionPerformed(ActionEvent e);

	private void initComponents() {
		// All labels and tooltips come from this bundle under EntryPanel.* keys; a missing key
		// makes getString throw MissingResourceException and the constructor fails.
		ResourceBundle bundle = ResourceBundle.getBundle("quasara.scan.viewer.text");
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		JPanel toolBar1 = new JPanel();
		JButton buttonSave = new JButton();
		JButton btnPrint = new JButton();
		btnHtmlAnzeigen = new JButton();
		JPanel panelFields = new JPanel();
		textFieldUserName = new JTextField();
		textFieldDate = new JTextField();
		textFieldNumber = new JTextField();
		textFieldPath = new JTextField();
		JButton btnPfad = new JButton();
		panelB = new JPanel();
		splitPane = new JSplitPane();
		textArea = new JTextArea();
		panelA = new JPanel();
		editorPane = new JEditorPane();

		//======== this ========
		setModal(true);
		// Runs the subclass hook when the user closes via the title bar; the default close
		// operation is not changed here.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
		dialogPane.setLayout(new BorderLayout());

		//======== toolBar1 ========
		toolBar1.setLayout(new MigLayout("insets 0 0 0 0", "[sg][sg][]", "[]"));

		//---- buttonSave ----
		buttonSave.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_edit.png")));
		buttonSave.setToolTipText(bundle.getString("EntryPanel.buttonSave.toolTipText"));
		// Preferred, maximum and minimum are all 32 by 32, fixing the icon button at that square
		// size.
		buttonSave.setPreferredSize(new Dimension(32, 32));
		buttonSave.setMaximumSize(new Dimension(32, 32));
		buttonSave.setMinimumSize(new Dimension(32, 32));
		buttonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSaveActionPerformed(e);
			}
		});
		// The toolbar columns are [sg][sg][]: save and print share a size group and get equal
		// width, while the text button in column 2 sizes to its text.
		toolBar1.add(buttonSave, "cell 0 0,alignx left,aligny top");

		//---- btnPrint ----
		btnPrint.setIcon(new ImageIcon(getClass().getResource("/Icons_24/print_edit.png")));
		btnPrint.setToolTipText(bundle.getString("EntryPanel.btnPrint.toolTipText"));
		btnPrint.setPreferredSize(new Dimension(32, 32));
		btnPrint.setMaximumSize(new Dimension(32, 32));
		btnPrint.setMinimumSize(new Dimension(32, 32));
		btnPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnPrintActionPerformed(e);
			}
		});
		toolBar1.add(btnPrint, "cell 1 0,alignx left,aligny top");

		//---- btnHtmlAnzeigen ----
		btnHtmlAnzeigen.setText(bundle.getString("EntryPanel.btnHtmlAnzeigen.text"));
		btnHtmlAnzeigen.setMinimumSize(new Dimension(32, 32));
		btnHtmlAnzeigen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnHtmlAnzeigenActionPerformed();
			}
		});
		toolBar1.add(btnHtmlAnzeigen, "cell 2 0,aligny top");

		//======== panelFields ========
		panelFields.setLayout(new MigLayout("insets 0 0 0 0", "[][300px:n,grow][]", "[][][][]"));

		// panelFields has columns for label, field (at least 300px and growing) and button, in
		// four rows; only the path row uses the third column.
		JLabel lblBenutzername = new JLabel(bundle.getString("EntryPanel.lblBenutzername.text"));
		panelFields.add(lblBenutzername, "cell 0 0,alignx left");
		panelFields.add(textFieldUserName, "cell 1 0,growx");

		JLabel lblDatum = new JLabel(bundle.getString("EntryPanel.lblDatum.text"));
		panelFields.add(lblDatum, "cell 0 1,alignx left");
		panelFields.add(textFieldDate, "cell 1 1,growx");

		JLabel lblNummer = new JLabel(bundle.getString("EntryPanel.lblNummer.text"));
		panelFields.add(lblNummer, "cell 0 2,alignx left");
		panelFields.add(textFieldNumber, "cell 1 2,growx");

		JLabel lblPfad = new JLabel(bundle.getString("EntryPanel.lblPfad.text"));
		panelFields.add(lblPfad, "cell 0 3,alignx left");
		panelFields.add(textFieldPath, "cell 1 3,growx");

		//---- btnPfad ----
		btnPfad.setText(bundle.getString("EntryPanel.btnPfad.text"));
		btnPfad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnPathActionPerformed(e);
			}
		});
		panelFields.add(btnPfad, "cell 2 3");

		//======== panelA: Vorschau ========
		editorPane.setEditable(false);
		// The preview pane is read-only and scrolls inside panelA.
		panelA.setLayout(new BorderLayout());
		panelA.add(new JScrollPane(editorPane), BorderLayout.CENTER);

		//======== panelB: Vorschau, oder Quelltext und Vorschau ========
		splitPane.setLeftComponent(textArea);
		// The text area goes into the split pane without a scroll pane of its own.
		splitPane.setRightComponent(panelA);
		panelB.setLayout(new BorderLayout());
		panelB.add(splitPane);

		//======== contentPanel ========
		contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "[grow,fill]", "[][][grow,fill]"));
		// Rows are toolbar, fields and panelB; only the last row grows, so extra height goes to
		// the preview.
		contentPanel.add(toolBar1, "cell 0 0,growx,aligny top");
		contentPanel.add(panelFields, "cell 0 1,growx");
		contentPanel.add(panelB, "cell 0 2,grow");

		dialogPane.add(contentPanel, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packs before centering on the owner, since the position depends on the packed size.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
