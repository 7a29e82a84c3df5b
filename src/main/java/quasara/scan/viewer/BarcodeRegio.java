package quasara.scan.viewer;

/**
 * Bereich einer Seite, in dem Barcodes gesucht werden (alle Werte in Millimeter).
 * equals/hashCode bleiben die von Object: die Bereichsliste sucht ihre Einträge über die Identität.
 */
public class BarcodeRegio {

	/**
	 * Top left corner of the region on the page, in millimetres; w and h are its width and height.
	 */
	private int x;
	private int y;
	private int w;
	private int h;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	/**
	 * Text in der Bereichsliste
	 */
	@Override
	public String toString() {
		// The list shows each value with its unit so the user can read the region without knowing
		// the field names.
		return "X: " + x + " mm, Y: " + y + " mm, Breite: " + w + " mm, Höhe: " + h + " mm";
	}
}
