/*
 * Builds the layout of a group selection dialog: an upper table of available groups, Add and
 * Remove buttons, a lower table of selected groups and an OK/Esc button bar, with texts from the
 * quasaraLocale resource bundle. Each mouse or button listener only forwards its event to an
 * abstract hook, so a subclass supplies all behaviour and sets the table models. The constructor
 * builds the components before styling them. The Add, Remove and OK buttons start disabled until
 * the subclass enables them.
 */
package quasara.scan.viewer.security;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

/**
 * Basisklasse zur Auswahl einer Gruppe
 */
public abstract class GroupsForm extends JDialog  {
	private static final long serialVersionUID = -5385935019426385359L;

	protected JTable tableGroups;

	protected JButton btnAdd;

	protected JButton btnDel;

	protected JTable tableSelected;

	protected JButton btnOk;

	protected JButton btnEsc;

	/**
	 * Standardkonstruktor
	 * 
	 * @param owner übergeordnetes Fenster
	 */
	protected GroupsForm(Dialog owner) {
		super(owner);
		// initComponents must run first, since initialize configures the tables it creates;
		// swapping the two calls would throw a NullPointerException.
		initComponents();
		initialize();
	}

	private void initialize() {
		tableGroups.setDefaultRenderer(Object.class, new TableRenderer());
		tableSelected.setDefaultRenderer(Object.class, new TableRenderer());
		// Both tables get a row height of 18 pixels and 2 pixels of vertical spacing between rows,
		// with no horizontal gap.
		tableGroups.setRowHeight(18);
		tableGroups.setIntercellSpacing(new Dimension(0, 2));
		tableSelected.setRowHeight(18);
		tableSelected.setIntercellSpacing(new Dimension(0, 2));
	}

	/**
	 * Reaktion auf ein Klick auf die Gruppentabelle
	 * 
	 * @param e Mausereignis
	 */
	protected abstract void tableGroupsMouseClicked(MouseEvent e);

	/**
	 * Reaktion auf ein Klick auf den Button <i>Add</i>
	 * 
	 * @param e ActionEvent
	 */
	protected abstract void buttonAddActionPerformed(ActionEvent e);

	/**
	 * Reaktion auf ein Klick auf den Button <i>Remove</i>
	 * 
	 * @param e ActionEvent
	 */
	protected abstract void buttonRemActionPerformed(ActionEvent e);

	/**
	 * Reaktion auf ein Klick auf die Tabelle der ausgewählten Gruppen
	 * 
	 * @param e Mausereignis
	 */
	protected abstract void tableSelectedMouseClicked(MouseEvent e);
	
	/**
	 * Reaktion auf ein Klick auf den Button <i>OK</i>
	 * 
	 * @param e ActionEvent
	 */
	protected abstract void buttonOkActionPerformed(ActionEvent e);
	
	/**
	 * Reaktion auf ein Klick auf den Button <i>Esc</i>
	 * 
	 * @param e ActionEvent
	 */
	protected abstract void buttonEscActionPerformed(ActionEvent e);

	/**
	 * Erzeugung der Elemente des Dialogs
	 */
	private void initComponents() {
		// getBundle and getString throw MissingResourceException if the bundle or a key is absent,
		// so the dialog cannot be built without them.
		ResourceBundle bundle = ResourceBundle.getBundle("quasaraLocale");

		JPanel dialogPane = new JPanel();
		JScrollPane scrollPaneGroups = new JScrollPane();
		tableGroups = new JTable();
		btnAdd = new JButton();
		btnDel = new JButton();
		JScrollPane scrollPaneSelected = new JScrollPane();
		tableSelected = new JTable();
		JPanel buttonBar = new JPanel();
		btnOk = new JButton();
		btnEsc = new JButton();

		//======== this ========
		setResizable(false);
		setTitle(bundle.getString("Security.Groups.caption"));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		dialogPane.setLayout(new BorderLayout());

		//======== contentPanel ========
		JPanel contentPanel = new JPanel();
		// Four columns: two 90-pixel button columns separated by a 5-pixel spacer, then a
		// 360-pixel column that grows. The rows are label, 250-pixel table, buttons, label,
		// 250-pixel table.
		contentPanel.setLayout(new MigLayout(
			"", 
			"[90px,fill][5px][90px,fill][360px,grow]", 
			"[][250px][][][250px]"));

		//---- label1 ----
		JLabel label1 = new JLabel();
		label1.setText(bundle.getString("Security.Groups.availableGroups"));
		contentPanel.add(label1, "cell 0 0,growx,aligny top");

		//======== tableGroups ========
		tableGroups.setFillsViewportHeight(true);
		// Columns are not squeezed into the viewport width, so the preferred widths a subclass
		// sets are kept and a horizontal scroll bar appears when they exceed it.
		tableGroups.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Because the table fills the viewport height, clicks in the empty area below the rows
		// also reach this listener.
		tableGroups.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tableGroupsMouseClicked(e);
			}
		});
		scrollPaneGroups.setViewportView(tableGroups);
		// The cell spec means column 0, row 1, spanning all 4 columns and 1 row, so the table sits
		// under both buttons and the wide column.
		contentPanel.add(scrollPaneGroups, "cell 0 1 4 1,alignx left,growy");

		//---- btnAdd ----
		btnAdd.setText(bundle.getString("btn.add"));
		btnAdd.setEnabled(false);
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonAddActionPerformed(e);
			}
		});
		contentPanel.add(btnAdd, "cell 0 2,alignx left,aligny top");

		//---- btnDel ----
		btnDel.setText(bundle.getString("btn.remove"));
		btnDel.setEnabled(false);
		btnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonRemActionPerformed(e);
			}
		});
		// Column 2 places Remove after the 5-pixel spacer in column 1.
		contentPanel.add(btnDel, "cell 2 2,alignx left,aligny top");

		//---- label2 ----
		JLabel label2 = new JLabel();
		label2.setText(bundle.getString("Security.Groups.selectedGroups"));
		contentPanel.add(label2, "cell 0 3,growx,aligny top");

		//======== tableSelected ========
		tableSelected.setFillsViewportHeight(true);
		tableSelected.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableSelected.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tableSelectedMouseClicked(e);
			}
		});
		scrollPaneSelected.setViewportView(tableSelected);
		contentPanel.add(scrollPaneSelected, "cell 0 4 4 1,alignx left,growy");
		dialogPane.add(contentPanel, BorderLayout.CENTER);

		//---- btnOk ----
		btnOk.setText(bundle.getString("btn.ok"));
		btnOk.setEnabled(false);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOkActionPerformed(e);
			}
		});

		//======== buttonBar ========
		buttonBar.setLayout(new MigLayout(
			"insets 0 0 0 0",
			"[grow][87px,fill][87px,fill]",
			"[]"));
		// The growing first column pushes OK and Esc to the right edge, each 87 pixels wide.
		buttonBar.add(btnOk, "cell 1 0,alignx left,aligny top");

		//---- btnEsc ----
		btnEsc.setText(bundle.getString("btn.esc"));
		btnEsc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonEscActionPerformed(e);
			}
		});
		buttonBar.add(btnEsc, "cell 2 0,alignx left,aligny top");
		dialogPane.add(buttonBar, BorderLayout.SOUTH);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the dialog first so that setLocationRelativeTo can center it over the owner
		// using its final size.
		pack();
		setLocationRelativeTo(getOwner());
	}

}
