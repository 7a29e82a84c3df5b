/*
 * Builds an abstract modal dialog with a table of entries, Add and Remove buttons beside it, a
 * block of nine rights checkboxes below, and OK and Cancel buttons at the bottom. The constructor
 * lays out every widget first. Only then does it change the table rendering and the checkbox
 * models, because that second step reads the fields the first step fills. Each table key press,
 * table mouse press and button click goes straight to an abstract handler. Subclasses therefore
 * own all behaviour, and the fields are protected so subclasses can read and change them.
 */
package quasara.scan.viewer.security;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import quasara.utils.QuasaraIcon;
import quasara.utils.QuasaraLocale;

public abstract class SecurityForm extends JDialog {
	
	private static final long serialVersionUID = 3746591531671160888L;
	
	protected JScrollPane scrollPane;
	protected JTable table;
	protected JButton btnAdd;
	protected JButton btnDel;
	protected JCheckBox cbRead;
	protected JCheckBox cbDelete;
	protected JCheckBox cbEdit;
	protected JCheckBox cbExport;
	protected JCheckBox cbPrint;
	protected JCheckBox cbProperties;
	protected JCheckBox cbAnnotation;
	protected JCheckBox cbGroups;
	protected JCheckBox cbExtIndex;
	protected JButton btnOk;
	protected JButton btnEsc;
	
	public SecurityForm(Window owner) {
		super(owner);
		initComponents();
		initialize();
	}
	
	private void initialize() {
		// Registering under Object.class covers every column whose model reports Object as its
		// class, which AbstractTableModel does by default. Each such cell then goes through
		// TableRenderer and must hold a TableEntry.
		table.setDefaultRenderer(Object.class, new TableRenderer());
		table.setRowHeight(18);
		// The spacing is zero horizontally and 2 pixels vertically, so rows have a small gap and
		// columns have none. The cell content of an 18-pixel row is therefore 16 pixels high.
		table.setIntercellSpacing(new Dimension(0, 2));
		// Each checkbox gets a model that ignores presses, so neither clicks nor the space key
		// flip it. The box only shows the state that code sets through setSelected.
		cbRead.setModel(new CheckBoxModel());
		cbDelete.setModel(new CheckBoxModel());
		cbEdit.setModel(new CheckBoxModel());
		cbExport.setModel(new CheckBoxModel());
		cbPrint.setModel(new CheckBoxModel());
		cbProperties.setModel(new CheckBoxModel());
		cbAnnotation.setModel(new CheckBoxModel());
		cbGroups.setModel(new CheckBoxModel());
		cbExtIndex.setModel(new CheckBoxModel());
	}
	
	protected abstract void btnAddActionPerformed(ActionEvent e);
	
	protected abstract void btnOkActionPerformed(ActionEvent e);
	
	protected abstract void btnEscActionPerformed(ActionEvent e);
	
	protected abstract void tableKeyPressed(KeyEvent e);
	
	protected abstract void tableMousePressed(MouseEvent e);
	
	protected abstract void btnDelActionPerformed(ActionEvent e);

	/**
	 * Because setPressed never changes state, the press-and-release cycle that would toggle
	 * selection and fire an action event never happens. The inherited setSelected still works
	 * unchanged.
	 */
	private class CheckBoxModel extends DefaultButtonModel {
		private static final long serialVersionUID = 1L;

		@Override
		public void setPressed(boolean b) { // disable pressing on JCheckBox
			
		}
	}

	/**
	 * One CellConstraints object serves every add call. Each xy or xywh call overwrites its cell
	 * before the add that uses it.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		scrollPane = new JScrollPane();
		table = new JTable();
		btnAdd = new JButton();
		btnDel = new JButton();
		JLabel labelRights = new JLabel();
		JPanel panelRights = new JPanel();
		cbRead = new JCheckBox();
		cbDelete = new JCheckBox();
		cbEdit = new JCheckBox();
		cbExport = new JCheckBox();
		cbPrint = new JCheckBox();
		cbProperties = new JCheckBox();
		cbAnnotation = new JCheckBox();
		cbGroups = new JCheckBox();
		cbExtIndex = new JCheckBox();
		JPanel buttonBar = new JPanel();
		btnOk = new JButton();
		btnEsc = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle(QuasaraLocale.getString("Security.caption"));
		setIconImage(QuasaraIcon.getQuasaraIcon("quasara", QuasaraIcon.IconSize.LARGE).getImage());
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setModal(true);
		setResizable(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		dialogPane.setBorder(Borders.DIALOG_BORDER);
		dialogPane.setLayout(new BorderLayout());

		//======== contentPanel ========
		contentPanel.setLayout(new FormLayout(
			new ColumnSpec[] {
				new ColumnSpec(Sizes.dluX(180)),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC
			},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				new RowSpec("fill:max(default;100dlu)"),
				new RowSpec(RowSpec.TOP, Sizes.dluY(10), 0.0),
				FormFactory.DEFAULT_ROWSPEC,
				new RowSpec(RowSpec.TOP, Sizes.DLUY2, 0.0),
				FormFactory.DEFAULT_ROWSPEC
			}));

		//======== scrollPane ========
		{

			//---- table ----
			table.setFillsViewportHeight(true);
			// With auto-resize off, columns keep their own widths instead of being squeezed into
			// the 180-dlu column. The scroll pane shows a horizontal bar when the columns are
			// wider.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Key and mouse presses on the table go only to the abstract handlers. The table fills
			// the viewport height, so presses on the empty area below the last row also reach
			// tableMousePressed.
			table.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					tableKeyPressed(e);
				}
			});
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					tableMousePressed(e);
				}
			});
			scrollPane.setViewportView(table);
		}
		// The scroll pane spans rows 1 to 5 of the first column. It is therefore as tall as both
		// buttons, their gaps and the fifth row, which is at least 100 dlu high. The buttons sit
		// in column 3 at its top.
		contentPanel.add(scrollPane, cc.xywh(1, 1, 1, 5));

		//---- btnAdd ----
		btnAdd.setText(QuasaraLocale.getString("btn.add.dialog"));
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnAddActionPerformed(e);
			}
		});
		contentPanel.add(btnAdd, cc.xy(3, 1));

		//---- btnDel ----
		btnDel.setText(QuasaraLocale.getString("btn.remove"));
		// Remove starts disabled and nothing in this class enables it, so a subclass must call
		// setEnabled(true) when removal should be possible.
		btnDel.setEnabled(false);
		btnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnDelActionPerformed(e);
			}
		});
		contentPanel.add(btnDel, cc.xy(3, 3));

		//---- labelRights ----
		labelRights.setText(QuasaraLocale.getString("Security.rights.text"));
		// The label goes in row 7, after a 10-dlu gap row below the table. The rights panel goes
		// in row 9, after a 2-dlu gap, and spans all three columns.
		contentPanel.add(labelRights, cc.xy(1, 7));

		//======== panelRights ========
		panelRights.setBorder(UIManager.getBorder("TitledBorder.border"));
		panelRights.setBackground(UIManager.getColor("Panel.background"));
		// Column 1 is an indent. Columns 2 and 4 share extra width equally and hold the two boxes
		// of each pair, with a fixed 15-dlu gap in column 3 between them. Row 1 is a 3-dlu top
		// margin, and boxes go in the even rows 2 to 10.
		panelRights.setLayout(new FormLayout(
			new ColumnSpec[] {
				FormFactory.UNRELATED_GAP_COLSPEC,
				new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
				new ColumnSpec(ColumnSpec.LEFT, Sizes.dluX(15), 0),
				new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 1)
			},
			new RowSpec[] {
				new RowSpec(Sizes.DLUY3),
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC
			}));

		//---- cbRead ----
		cbRead.setText(QuasaraLocale.getString("Security.rights.read"));
		// Rollover and focus-on-click are turned off for every checkbox. Hovering or clicking then
		// leaves no highlight or focus ring on a box the user cannot toggle.
		cbRead.setRolloverEnabled(false);
		cbRead.setRequestFocusEnabled(false);
		panelRights.add(cbRead, cc.xy(2, 2));

		//---- cbDelete ----
		cbDelete.setText(QuasaraLocale.getString("Security.rights.delete"));
		cbDelete.setRolloverEnabled(false);
		cbDelete.setRequestFocusEnabled(false);
		panelRights.add(cbDelete, cc.xy(4, 2));

		//---- cbEdit ----
		cbEdit.setText(QuasaraLocale.getString("Security.rights.edit"));
		cbEdit.setRolloverEnabled(false);
		cbEdit.setRequestFocusEnabled(false);
		panelRights.add(cbEdit, cc.xy(2, 4));

		//---- cbExport ----
		cbExport.setText(QuasaraLocale.getString("Security.rights.export"));
		cbExport.setRolloverEnabled(false);
		cbExport.setRequestFocusEnabled(false);
		panelRights.add(cbExport, cc.xy(4, 4));

		//---- cbPrint ----
		cbPrint.setText(QuasaraLocale.getString("Security.rights.print"));
		cbPrint.setRolloverEnabled(false);
		cbPrint.setRequestFocusEnabled(false);
		panelRights.add(cbPrint, cc.xy(2, 6));

		//---- cbProperties ----
		cbProperties.setText(QuasaraLocale.getString("Security.rights.properties"));
		cbProperties.setRolloverEnabled(false);
		cbProperties.setRequestFocusEnabled(false);
		panelRights.add(cbProperties, cc.xy(4, 6));

		//---- cbAnnotation ----
		cbAnnotation.setText(QuasaraLocale.getString("Security.rights.annotation"));
		cbAnnotation.setRolloverEnabled(false);
		cbAnnotation.setRequestFocusEnabled(false);
		panelRights.add(cbAnnotation, cc.xy(2, 8));

		//---- cbGroups ----
		cbGroups.setText(QuasaraLocale.getString("Security.rights.groups"));
		cbGroups.setRolloverEnabled(false);
		cbGroups.setRequestFocusEnabled(false);
		panelRights.add(cbGroups, cc.xy(4, 8));

		//---- cbExtIndex ----
		cbExtIndex.setText(QuasaraLocale.getString("Security.rights.extindex"));
		cbExtIndex.setRolloverEnabled(false);
		cbExtIndex.setRequestFocusEnabled(false);
		// With nine rights at two per row, this ninth box sits alone in column 2 of row 10. Row 11
		// is a line gap below it.
		panelRights.add(cbExtIndex, cc.xy(2, 10));
		contentPanel.add(panelRights, cc.xywh(1, 9, 3, 1));
		dialogPane.add(contentPanel, BorderLayout.CENTER);

		//======== buttonBar ========
		buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
		// The glue column takes all spare width, which pushes the two button columns and the
		// related gap between them to the right edge.
		buttonBar.setLayout(new FormLayout(
			new ColumnSpec[] {
				FormFactory.GLUE_COLSPEC,
				FormFactory.BUTTON_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.BUTTON_COLSPEC
			},
			RowSpec.decodeSpecs("pref")));

		//---- btnOk ----
		btnOk.setText(QuasaraLocale.getString("btn.ok"));
		// OK also starts disabled, and only subclass code can enable it.
		btnOk.setEnabled(false);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		buttonBar.add(btnOk, cc.xy(2, 1));

		//---- btnEsc ----
		btnEsc.setText(QuasaraLocale.getString("btn.esc"));
		btnEsc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnEscActionPerformed(e);
			}
		});
		buttonBar.add(btnEsc, cc.xy(4, 1));
		dialogPane.add(buttonBar, BorderLayout.SOUTH);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the window from the layouts' preferred sizes. It must run before
		// setLocationRelativeTo, which centres the dialog over the owner using that size.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
