/*
 * Stand-in for tasman.bars.BarCode of the Tasman barcode reader (a commercial library that
 * no registry serves): a small working replacement holding one code that BarReader read via ZXing.
 * Its presence on the classpath switches the barcode functions of the main window on (BatchViewer).
 */
package tasman.bars;

/**
 * One barcode read from an image: its text and its symbology number
 * (see BarReader; 3 = Code 39, which the separator sheet check relies on).
 */
public class BarCode {

	private final String text;
	private final int symbology;

	BarCode(String text, int symbology) {
		this.text = text;
		this.symbology = symbology;
	}

	public String getString() {
		return text;
	}

	public int getSymbologyInt() {
		return symbology;
	}
}
