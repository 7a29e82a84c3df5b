package quasara.scan.viewer;

/**
 * Ein Auswahlwert eines Combo-Indexfeldes: key ist der angezeigte Text, value der gespeicherte Wert.
 */
public class IndexComboValue {

	private String key;
	/**
	 * This is the value stored for the field; the combobox shows only the key, through toString.
	 */
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Text in der Combobox
	 */
	@Override
	public String toString() {
		return key;
	}
}
