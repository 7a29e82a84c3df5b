package quasara.scan.viewer.security;

import ges.common.utils.VectorExt;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellenmodell der Zugriffsgruppen (Spalten Gruppe und Beschreibung). Es zeigt den übergebenen
 * Vektor direkt an: die Dialoge ändern ihn selbst und zeichnen die Tabelle dann neu.
 * Jede Zelle liefert den ganzen TableEntry, den der TableRenderer je Spalte darstellt.
 */
public class TableModel extends AbstractTableModel {
	private static final long serialVersionUID = -2358317385049436361L;

	private static final String[] COLUMNS = { "Gruppe", "Beschreibung" };

	private final VectorExt<TableEntry> data;

	public TableModel(VectorExt<TableEntry> data) {
		this.data = data;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		// Only columns 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Returns null instead of throwing when the table asks for a row that the shared vector no
		// longer holds, for example before it is told a row was removed.
		return rowIndex < data.size() ? data.get(rowIndex) : null;
	}
}
