/*
 * Lets the user pick further groups for the owning SecurityDialog. It lists the owner's groups
 * that are not yet assigned, and moves entries between an available list and a selected list by
 * button or double click. On OK it merges the selected entries into the owner's data and refreshes
 * the owner. The constructor reads the owner's groups and data, so the owner must have loaded both
 * first, as SecurityDialog.start does.
 */
package quasara.scan.viewer.security;

import ges.common.utils.VectorExt;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

/**
 * Klasse zur Auswahl einer Gruppe
 */
public class GroupsDialog extends GroupsForm {
	private static final long serialVersionUID = 7095675086040675326L;

	private SecurityDialog owner;

	private VectorExt<TableEntry> dataGroups;

	private VectorExt<TableEntry> dataSelected;

	/**
	 * Standardkonstruktor
	 * 
	 * @param owner übergeordnetes Fenster
	 */
	public GroupsDialog(SecurityDialog owner) {
		super(owner);
		this.owner = owner;
		dataGroups = new VectorExt<TableEntry>();

		// Only groups whose name is not found in the owner's assigned data become candidates, so
		// assigned groups are not offered again.
		for (TableEntry entry : owner.getGroups()) {

			if (owner.getData().find(entry.getName()) < 0) {
				dataGroups.addSorted(entry);
			}
		}
		dataSelected = new VectorExt<TableEntry>();

		tableGroups.setModel(new TableModel(dataGroups));
		tableSelected.setModel(new TableModel(dataSelected));

		TableColumnModel colModel = tableGroups.getColumnModel();

		colModel.getColumn(0).setPreferredWidth(200);
		colModel.getColumn(1).setPreferredWidth(500);
		// Both tables share one column model, so the widths set here, and any column change the
		// user makes, apply to the selected table too.
		tableSelected.setColumnModel(colModel);		
	}

	private void checkButtons() {
		btnOk.setEnabled(!dataSelected.isEmpty());

		// The row index check guards against a selection left pointing past the end of the list
		// after an entry has been moved out.
		btnAdd.setEnabled(!dataGroups.isEmpty() && tableGroups.getSelectedRowCount() > 0 && 
			tableGroups.getSelectedRow() < dataGroups.size());
		btnDel.setEnabled(!dataSelected.isEmpty() && tableSelected.getSelectedRowCount() > 0 &&
					tableSelected.getSelectedRow() < dataSelected.size());
	}

	/**
	 * fügt markierte Gruppe zu den gewählten Gruppen hinzu
	 * 
	 */
	private void addToSelected() {
		int sel = tableGroups.getSelectedRow();
		if (sel < 0 || sel >= dataGroups.size())
			return;
		TableEntry entry = dataGroups.get(sel);
		dataGroups.remove(sel);
		dataSelected.addSorted(entry);

		tableGroups.repaint();
		tableSelected.repaint();

		checkButtons();
	}

	/**
	 * entfernt markierte Gruppe aus den gewählten Gruppen
	 * 
	 */
	private void delFromSelected() {
		int sel = tableSelected.getSelectedRow();
		if (sel < 0 || sel >= dataSelected.size())
			return;
		TableEntry entry = dataSelected.get(sel);
		dataSelected.remove(sel);
		
		dataGroups.addSorted(entry);

		tableGroups.repaint();
		tableSelected.repaint();

		checkButtons();
	}

	@Override
	protected void buttonAddActionPerformed(ActionEvent e) {
		addToSelected();
	}

	@Override
	protected void buttonEscActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	@Override
	protected void buttonOkActionPerformed(ActionEvent e) {
		if (!dataSelected.isEmpty()) {
			for (TableEntry entry : dataSelected) {
				// Checked again by name so that a group already assigned to the owner is not added
				// twice.
				if (owner.getData().find(entry.getName()) < 0) {
					owner.getData().addSorted(entry);
				}
			}
			owner.table.repaint();
			
			// Refreshes the owner's rights display, marks it changed and rechecks its buttons, so
			// its OK button becomes enabled.
			owner.showRights();
			owner.setChanged(true);
			owner.checkButtons();
		}
		setVisible(false);
	}

	@Override
	protected void buttonRemActionPerformed(ActionEvent e) {
		delFromSelected();
	}

	@Override
	protected void tableGroupsMouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) 
			addToSelected();
		checkButtons();
	}

	@Override
	protected void tableSelectedMouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) 
			delFromSelected();
		checkButtons();
	}
	
}
