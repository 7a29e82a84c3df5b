package quasara.scan.viewer;

import java.util.List;

/**
 * Definition eines Indexfeldes aus der Indexdatei: Schlüssel im Stapel, Beschriftung,
 * Typ ("text" oder "combo") und die Auswahlwerte einer Combo.
 */
public class IndexField {

	private String index;
	private String label;
	private String type;
	/**
	 * Stays null until setValues is called, for example on a text field, so readers must allow for
	 * a missing list.
	 */
	private List<IndexComboValue> values;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<IndexComboValue> getValues() {
		return values;
	}

	public void setValues(List<IndexComboValue> values) {
		this.values = values;
	}
}
