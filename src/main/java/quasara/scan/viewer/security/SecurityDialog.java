/*
 * Shows the security groups assigned to a user and lets them be edited. start loads every group
 * from the user's desktop into one list, fills a second list with the assigned groups, or with
 * PUBLIC when none are given, and shows it in a table. Selecting a row ticks checkboxes that
 * decode the group's hexadecimal rights value. Add opens a GroupsDialog that merges entries into
 * the assigned list, Remove deletes the selected row, and each change sets the changed flag that
 * enables OK. getSecurityGroups returns the names from the assigned list.
 */
package quasara.scan.viewer.security;

import ges.common.utils.VectorExt;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumnModel;

import quasara.object.QuasaraListItem;
import quasara.object.QuasaraUser;
import quasara.scan.viewer.ScanDialogs;

/**
 * Klasse zur Anzeige des Dialogs für die Berechtigungen
 */
public class SecurityDialog extends SecurityForm {
	private static final long serialVersionUID = -10577609580155274L;

	private final QuasaraUser kdxUser;

	private final List<String> securityGroups;

	private VectorExt<TableEntry> data;

	private VectorExt<TableEntry> groups;

	private boolean changed;

	/**
	 * Standardkonstruktor
	 * 
	 * @param owner übergeordnetes Fenster
	 * @param kdxUser Benutzer
	 * @param securityGroups zugewiesene Gruppen
	 */
	public SecurityDialog(Window owner, QuasaraUser kdxUser, List<String> securityGroups) {
		super(owner);
		this.kdxUser = kdxUser;
		this.securityGroups = securityGroups;
	}

	/**
	 * Start des Dialogs
	 */
	public void start() {
		try {
			// Must run before the lookups below, which find the assigned names in the loaded group
			// list.
			getAllGroups();

			setData(new VectorExt<TableEntry>());
			// The assigned list is set before checkButtons because checkButtons reads it.
			checkButtons();

			// With no assignment given, the group named PUBLIC is assigned by default.
			if (securityGroups == null) {
				int pos = getGroups().find("PUBLIC");
				TableEntry entry = getGroups().get(pos);
				getData().addSorted(entry);
			} else {
				for (String group : securityGroups) {
					int pos = getGroups().find(group);
					TableEntry entry = getGroups().get(pos);
					getData().addSorted(entry);
				}				
			}

			table.setModel(new TableModel(getData()));

			TableColumnModel colModel = table.getColumnModel();

			colModel.getColumn(0).setPreferredWidth(180);
			colModel.getColumn(1).setPreferredWidth(500);
			
			setVisible(true);
		} catch (Exception e) {
			ScanDialogs.showExceptionMsg("Der Dialog konnte nicht gestartet werden", e.getMessage());
		}
	}

	/**
	 * beschafft alle verfügbaren Gruppen
	 * 
	 * @throws Exception Fehler beim Laden der Gruppen
	 */
	private void getAllGroups() throws Exception {
		setGroups(new VectorExt<TableEntry>());
		
		try {
			for (QuasaraListItem group : kdxUser.getDesktop().listGroups()) {
				TableEntry entry = new TableEntry();
				// Names are stored in upper case, while the assigned names in start are looked up
				// exactly as given.
				entry.setName(group.getName().toUpperCase());
				entry.setRights(group.getItem("RIGHTS").getValue());
				entry.setDescription(group.getItem("DESCRIPTION").getValue());
				getGroups().addSorted(entry);
			}
		} catch (Exception e) {
			// Any failure while listing or reading a group is rethrown with a German prefix and
			// the original message, which start shows in an exception dialog.
			throw new Exception("Verfügbare Zugriffsgruppen konnten nicht geladen werden\n" + e.getMessage());
		}
	}

	/**
	 * Anzeige der Berechtigungen
	 */
	protected void showRights() {
		TableEntry entry = null;

		// A selected row index past the end of the assigned list is treated like no selection,
		// which getSelectedRow reports as -1.
		int sel = table.getSelectedRow() < getData().size() ? table.getSelectedRow() : -1;

		if (sel > -1) {
			entry = getData().get(sel);
		}

		// The rights text is parsed as hexadecimal, and null or empty text gives 0, which clears
		// all boxes. For example, "13" gives 0x13, which ticks cbRead (0x01), cbEdit (0x02) and
		// cbPrint (0x10) and clears the rest.
		int rights = (entry != null && entry.getRights() != null && !entry.getRights().equals(""))
				? Integer.parseInt(entry.getRights(), 16) : 0;

		cbRead.setSelected((rights & 0x01) == 0x01);
		cbEdit.setSelected((rights & 0x02) == 0x02);
		cbPrint.setSelected((rights & 0x10) == 0x10);
		cbAnnotation.setSelected((rights & 0x20) == 0x20);
		cbDelete.setSelected((rights & 0x04) == 0x04);
		cbExport.setSelected((rights & 0x08) == 0x08);
		cbProperties.setSelected((rights & 0x40) == 0x40);
		cbGroups.setSelected((rights & 0x80) == 0x80);
	}

	/**
	 * Prüfung der Buttons auf Aktivität
	 */
	protected void checkButtons() {
		btnOk.setEnabled(isChanged());
		btnAdd.setEnabled(true);
		btnDel.setEnabled(!getData().isEmpty() && table.getSelectedRowCount() > 0 &&
					table.getSelectedRow() < getData().size());
	}

	@Override
	protected void btnAddActionPerformed(ActionEvent e) {
		new GroupsDialog(this).setVisible(true);
	}

	@Override
	protected void btnDelActionPerformed(ActionEvent e) {
		getData().remove(table.getSelectedRow());
		table.repaint();
		showRights();
		setChanged(true);
		checkButtons();
	}

	@Override
	protected void btnEscActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	@Override
	protected void btnOkActionPerformed(ActionEvent ev) {
		// Only sets a wait cursor and hides the dialog; the assigned list and the changed flag are
		// left as they are.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setVisible(false);
	}

	@Override
	protected void tableKeyPressed(KeyEvent e) {
		showRights();
		checkButtons();
	}

	@Override
	protected void tableMousePressed(MouseEvent e) {
		showRights();
		checkButtons();
	}

	/**
	 * Liefert die zugewiesenen Gruppen
	 *
	 * @return Namen der zugewiesenen Gruppen
	 */
	public List<String> getSecurityGroups() {
		 // Names are returned in the order of the assigned list.
		 List<String> list = new ArrayList<String>();
		 
		 for (TableEntry entry : getData()) {
			list.add(entry.getName());
		}

		return list;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(VectorExt<TableEntry> data) {
		this.data = data;
	}

	/**
	 * @return the data
	 */
	public VectorExt<TableEntry> getData() {
		return data;
	}

	/**
	 * @param groups the groups to set
	 */
	public void setGroups(VectorExt<TableEntry> groups) {
		this.groups = groups;
	}

	/**
	 * @return the groups
	 */
	public VectorExt<TableEntry> getGroups() {
		return groups;
	}

	/**
	 * @param hasChanged the changed to set
	 */
	public void setChanged(boolean hasChanged) {
		this.changed = hasChanged;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}
}
