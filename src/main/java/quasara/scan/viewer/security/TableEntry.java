package quasara.scan.viewer.security;

/**
 * Eine Zugriffsgruppe: Name (groß geschrieben), Rechte als Hex-Zeichenkette und Beschreibung.
 * Sortiert und gesucht (VectorExt.addSorted/find) wird über den Namen.
 */
public class TableEntry implements Comparable<TableEntry> {

	private String name;
	private String rights;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int compareTo(TableEntry other) {
		// String.valueOf turns a null name into the text "null", so an entry without a name sorts
		// as that text instead of throwing.
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	@Override
	public String toString() {
		// The list and the renderer show the group name.
		return name;
	}
}
