/*
 * Stand-in for tasman.bars.ReadOptions of the Tasman barcode reader (a commercial library that
 * no registry serves): a small working replacement, read by BarReader, which hands on to ZXing.
 * Only the fields that quasara.scan.viewer.BarcodeReader sets.
 */
package tasman.bars;

/**
 * What to read: reading directions, symbologies and the checksum demand.
 * East = left to right, West = right to left (upside down), North = bottom to top, South = top to bottom.
 */
public class ReadOptions {

	public boolean readEast;
	public boolean readNorth;
	public boolean readSouth;
	public boolean readWest;

	public boolean code11;
	public boolean code128;
	public boolean code32;
	public boolean code39;
	public boolean code93;
	public boolean codeCodabar;
	public boolean codeDataMatrix;
	public boolean codeEAN13;
	public boolean codeEAN8;
	public boolean codeI2of5;
	public boolean codePatch;
	public boolean codePDF417;
	public boolean codeQR;
	public boolean codeTelepen;
	public boolean codeUPCa;
	public boolean codeUPCe;

	/** accept a 2 / 5 digit add-on behind EAN/UPC codes (appended to the text) */
	public boolean plus2;
	public boolean plus5;

	/** Code 39: the mod-43 check character must be present and right (it is stripped) */
	public boolean enforceChecksum;
}
