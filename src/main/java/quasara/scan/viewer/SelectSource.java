package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.util.List;

import quasara.scan.form.SelectSourceDialog;

/**
 * Klasse zur Auswahl des Bildquellennamens
 */
public class SelectSource extends SelectSourceDialog {
	private static final long serialVersionUID = -8799338411198671204L;

	private BatchViewer owner;
	
	/**
	 * Standardkonstruktor
	 * 
	 * @param batchViewer BatchView
	 * @param sources Liste der verwendeten Quellen
	 * @param source aktuell verwendete Quelle
	 */
	public SelectSource(BatchViewer batchViewer, List<String> sources, String source) {
		owner = batchViewer;
		setLocationRelativeTo(owner);

		for (String string : sources) {
			comboBox.addItem(string);
		}
		// A source is preselected only if it is non-empty and in the list. Otherwise the combo box
		// keeps its first added entry selected.
		if ((source != null) && (!source.isEmpty()) && (sources.contains(source))) {
			comboBox.setSelectedItem(source);
		}
	}

	@Override
	protected void okButtonActionPerformed(ActionEvent e) {
		// With an empty source list nothing is selected, so null is passed on.
		owner.setSource((String) comboBox.getSelectedItem());
		dispose();
	}

	@Override
	protected void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}
}
