package quasara.scan.viewer;

/**
 * Layout der Seiten eines Dokuments in der vertikalen Ansicht: die Komponenten stehen untereinander,
 * oben beginnend (der Container kann höher sein als nötig), in der Breite der Spalte.
 */
public class VerticalLayout extends BatchLayout {

	/**
	 * @param vgap Abstand über, zwischen und unter den Komponenten
	 * @param alignment waagrechte Ausrichtung; die Seiten füllen die Spalte, deren Breite die breiteste Seite bestimmt
	 */
	public VerticalLayout(int vgap, int alignment) {
		// There is no horizontal gap, so the pages span the whole column; vgap works as in
		// BatchLayout.
		super(0, vgap);
	}
}
