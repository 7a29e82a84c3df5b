/*
 * Builds a modal dialog for editing a list of BarcodeRegio entries, with every event handler left
 * abstract for a subclass to fill in. The constructor lays out a toolbar with an active checkbox
 * and a save button, then a split pane with the region list on the left and, on the right, X/Y/H/W
 * text fields, three action buttons and a large label that takes mouse input. Each Swing listener
 * only forwards its event to a matching abstract method, so all behaviour lives in the subclass.
 * Subclasses reach the widgets through the protected fields, and the list's contents through
 * listModel.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;
import quasara.scan.viewer.BarcodeRegio;

/**
 * Serves as the template for the dialog: it owns the widget tree and its wiring, and leaves the
 * reactions to events to the concrete subclass.
 */
public abstract class BarcodeRegioDialog extends JDialog {
	private static final long serialVersionUID = 5673182077632637309L;
	protected JPanel panelSettings;
	protected JScrollPane scrollPane1;
	protected JLabel label1;
	protected JCheckBox chckbxAktiv;
	protected JList<BarcodeRegio> list;
	protected JTextField textFieldX;
	protected JTextField textFieldY;
	protected JTextField textFieldH;
	protected JTextField textFieldW;
	/**
	 * Backing model of list, wired in at the end of initComponents; adding to or removing from it
	 * changes what the list shows.
	 */
	protected DefaultListModel<BarcodeRegio> listModel;
	/**
	 * Right-hand container that holds label1; its MigLayout asks for a 595 by 842 pixel cell.
	 */
	protected JPanel panelLabel;

	/**
	 * initComponents runs inside this constructor, before any subclass field initializers. The
	 * abstract handlers are therefore only attached to listeners here and never called directly.
	 */
	protected BarcodeRegioDialog(Window owner) {
		super(owner);
		initComponents();
	}

	/**
	 * Called from the window listener when the user closes the window. A JDialog hides on close by
	 * default, so the dialog still hides after this returns unless the subclass changes the
	 * default close operation.
	 */
	protected abstract void thisWindowClosing(WindowEvent e);

	protected abstract void buttonSaveActionPerformed(ActionEvent e);

	private void initComponents() {
		// getString throws MissingResourceException for any key absent from this bundle, so each
		// key used below must exist there.
		ResourceBundle bundle = ResourceBundle.getBundle("quasara.scan.viewer.text");
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		JPanel toolBar = new JPanel();
		JToolBar.Separator separatorOne = new JToolBar.Separator();
		JToolBar.Separator separatorTwo = new JToolBar.Separator();
		JToolBar.Separator separatorThree = new JToolBar.Separator();
		JButton buttonSave = new JButton();

		//======== this ========
		setModal(true);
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

		//======== toolBar ========
		toolBar.setLayout(new MigLayout(
			"insets 0 0 0 0",
			// columns
			"[26px,grow]" +
			"[26px]" +
			"[26px]" +
			"[19px]" +
			"[26px]" +
			"[26px]" +
			"[26px]" +
			"[19px]" +
			"[19px]" +
			"[26px]" +
			"[26px]" +
			"[19px]" +
			"[26px]" +
			"[26px]" +
			"[26px]",
			// rows
			"[26px]"));

		//---- chckbxAktiv ----
		chckbxAktiv = new JCheckBox(bundle.getString("LabelPanel.chckbxAktiv.text"));
		chckbxAktiv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chckbxAktivActionPerformed(e);
			}
		});
		toolBar.add(chckbxAktiv, "cell 0 0");
		// Separators sit in the 19px columns 3, 8 and 11; every other column except 0 and 14 stays
		// empty.
		toolBar.add(separatorOne, "cell 3 0,grow");
		toolBar.add(separatorTwo, "cell 8 0,grow");
		toolBar.add(separatorThree, "cell 11 0,grow");

		//---- buttonSave ----
		buttonSave.setMaximumSize(new Dimension(32, 32));
		buttonSave.setMinimumSize(new Dimension(32, 32));
		buttonSave.setPreferredSize(new Dimension(32, 32));
		// getResource returns null when the icon is not on the classpath, and ImageIcon then fails
		// here, during construction.
		buttonSave.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_edit.png")));
		buttonSave.setToolTipText(bundle.getString("LabelPanel.buttonSave.toolTipText"));
		buttonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSaveActionPerformed(e);
			}
		});
		toolBar.add(buttonSave, "cell 14 0,alignx left,aligny top");

		//======== contentPanel ========
		contentPanel.setLayout(new MigLayout(
			"insets 0 0 0 0",
			// columns
			"[360px:n,grow]",
			// rows
			"[26px]" +
			"[grow]"));
		contentPanel.add(toolBar, "cell 0 0,growx,aligny top");

		//======== splitPane ========
		{
			// The right component is set here and the left one later, in the panelRegions block;
			// JSplitPane accepts the two in either order.
			JSplitPane splitPane = new JSplitPane();
			contentPanel.add(splitPane, "cell 0 1,grow");
			//======== panelSettings ========
			{
				panelSettings = new JPanel();
				splitPane.setRightComponent(panelSettings);

				//======== scrollPane1 ========
				scrollPane1 = new JScrollPane();
				panelSettings.setLayout(new BorderLayout());
				panelSettings.add(scrollPane1, BorderLayout.CENTER);

				JPanel panelScrollContent = new JPanel();
				scrollPane1.setViewportView(panelScrollContent);

				// Column 0 holds the input fields, and column 1 holds the 595 by 842 label area
				// beside them.
				panelScrollContent.setLayout(new MigLayout(
					"",
					// columns
					"[fill]" +
					"[595px]",
					// rows
					"[842px,grow]"));

				JPanel panelFields = new JPanel();
				panelScrollContent.add(panelFields, "cell 0 0,grow");
				// Rows 0 to 3 each hold a caption, a growing text field and a unit label. Rows 4
				// to 6 hold one button each, spanning all three columns.
				panelFields.setLayout(new MigLayout(
					"",
					// columns
					"[20,fill]" +
					"[100px:n,grow,fill]" +
					"[]",
					// rows
					"[20]" +
					"[20]" +
					"[]" +
					"[]" +
					"[]" +
					"[]" +
					"[]"));

				//---- lblLabelX ----
				JLabel lblLabelX = new JLabel(bundle.getString("BarcodeRegioDialog.lblNewLabel.text_3"));
				panelFields.add(lblLabelX, "cell 0 0,alignx trailing,aligny baseline");

				//---- textFieldX ----
				textFieldX = new JTextField();
				panelFields.add(textFieldX, "cell 1 0,growx");
				// setColumns only sets the preferred width; growx in the cell constraint can widen
				// the field beyond it.
				textFieldX.setColumns(10);

				//---- lblMm ----
				JLabel lblMm = new JLabel(bundle.getString("BarcodeRegioDialog.lblMm.text"));
				panelFields.add(lblMm, "cell 2 0");

				//---- lblY1 ----
				JLabel lblY1 = new JLabel(bundle.getString("BarcodeRegioDialog.lblY_1.text"));
				panelFields.add(lblY1, "cell 0 1,alignx trailing");

				//---- textFieldY ----
				textFieldY = new JTextField();
				panelFields.add(textFieldY, "cell 1 1,growx");
				textFieldY.setColumns(10);

				//---- lblMm1 ----
				JLabel lblMm1 = new JLabel(bundle.getString("BarcodeRegioDialog.lblMm_1.text"));
				panelFields.add(lblMm1, "cell 2 1");

				//---- lblHhe ----
				JLabel lblHhe = new JLabel(bundle.getString("BarcodeRegioDialog.lblHhe.text"));
				panelFields.add(lblHhe, "cell 0 2,alignx trailing");

				//---- textFieldH ----
				textFieldH = new JTextField();
				panelFields.add(textFieldH, "cell 1 2,growx");
				textFieldH.setColumns(10);

				//---- lblMm2 ----
				JLabel lblMm2 = new JLabel(bundle.getString("BarcodeRegioDialog.lblMm_2.text"));
				panelFields.add(lblMm2, "cell 2 2");

				//---- lblWeite ----
				JLabel lblWeite = new JLabel(bundle.getString("BarcodeRegioDialog.lblWeite.text"));
				panelFields.add(lblWeite, "cell 0 3");

				//---- textFieldW ----
				textFieldW = new JTextField();
				panelFields.add(textFieldW, "cell 1 3,growx");
				textFieldW.setColumns(10);

				//---- lblMm3 ----
				JLabel lblMm3 = new JLabel(bundle.getString("BarcodeRegioDialog.lblMm_3.text"));
				panelFields.add(lblMm3, "cell 2 3");

				//---- btnNeu ----
				JButton btnNeu = new JButton(bundle.getString("BarcodeRegioDialog.btnNeu.text"));
				// The constraint "cell 0 4 3 1" means column 0, row 4, spanning three columns and
				// one row; the two buttons below repeat this on rows 5 and 6.
				panelFields.add(btnNeu, "cell 0 4 3 1");

				//---- btnSpeichern ----
				JButton btnSpeichern = new JButton(bundle.getString("BarcodeRegioDialog.btnBearbeiten.text"));
				panelFields.add(btnSpeichern, "cell 0 5 3 1");

				//---- btnLschen ----
				JButton btnLschen = new JButton(bundle.getString("BarcodeRegioDialog.btnLschen.text"));
				panelFields.add(btnLschen, "cell 0 6 3 1");
				// Listeners are attached after the buttons are added; each one only forwards to
				// its abstract method.
				btnLschen.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnLschenActionPerformed(e);
					}
				});
				btnSpeichern.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnSpeichernActionPerformed(e);
					}
				});
				btnNeu.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						btnNeuActionPerformed(e);
					}
				});

				//======== panelLabel ========
				{
					panelLabel = new JPanel();
					panelScrollContent.add(panelLabel, "cell 1 0,grow");
					panelLabel.setLayout(new MigLayout(
						"",
						// columns
						"[595px,grow,fill]",
						// rows
						"[842px,grow]"));

					//---- label1 ----
					label1 = new JLabel();
					// Pinned top-left in its cell. Coordinates in label1's mouse events are
					// relative to label1 itself, not to panelLabel.
					panelLabel.add(label1, "cell 0 0,alignx left,aligny top");
					// Drag events reach only a MouseMotionListener, so they need this separate
					// adapter next to the click, press and release listener below.
					label1.addMouseMotionListener(new MouseMotionAdapter() {
						@Override
						public void mouseDragged(MouseEvent e) {
							label1MouseDragged(e);
						}
					});
					label1.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							label1MouseClicked(e);
						}
						@Override
						public void mousePressed(MouseEvent e) {
							label1MousePressed(e);
						}
						@Override
						public void mouseReleased(MouseEvent e) {
							label1MouseReleased(e);
						}
					});
					label1.setBackground(Color.white);
				}
			}

			//======== panelRegions ========
			{
				JPanel panelRegions = new JPanel();
				// This title is a literal string rather than a bundle lookup, so it is not
				// localized with the other texts.
				panelRegions.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"Bereiche", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				splitPane.setLeftComponent(panelRegions);
				panelRegions.setLayout(new MigLayout(
					"",
					// columns
					"[250px:n,grow,fill]",
					// rows
					"[grow]"));

				// Created here and attached at the end of this block, so the list always uses this
				// model from then on.
				listModel = new DefaultListModel<BarcodeRegio>();

				JScrollPane scrollPane = new JScrollPane();
				panelRegions.add(scrollPane, "cell 0 0,grow");

				//---- list ----
				list = new JList<BarcodeRegio>();
				// With single selection, listValueChanged sees at most one selected BarcodeRegio
				// at a time.
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// Key presses reach this handler only while the list has keyboard focus.
				list.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						listKeyPressed(e);
					}
				});
				scrollPane.setViewportView(list);
				list.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						listValueChanged(e);
					}
				});

				list.setModel(listModel);
			}
		}
		dialogPane.add(contentPanel, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Positions the dialog relative to its owner; with a null owner Swing centres it on the
		// screen.
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Called for each key press on the region list.
	 */
	protected abstract void listKeyPressed(KeyEvent e);

	protected abstract void label1MouseReleased(MouseEvent e);

	protected abstract void label1MousePressed(MouseEvent e);

	protected abstract void label1MouseDragged(MouseEvent e);

	protected abstract void label1MouseClicked(MouseEvent e);

	/**
	 * Called on every selection change of the list, including intermediate events while the
	 * selection is still adjusting.
	 */
	protected abstract void listValueChanged(ListSelectionEvent e);

	protected abstract void btnLschenActionPerformed(ActionEvent e);

	protected abstract void btnSpeichernActionPerformed(ActionEvent e);

	protected abstract void chckbxAktivActionPerformed(ActionEvent e);

	protected abstract void btnNeuActionPerformed(ActionEvent e);

}
