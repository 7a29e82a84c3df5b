/*
 * Keeps the scanner, barcode, export, label, preview and logging options in fields and maps them
 * to and from one XML settings file through XmlDoc and DocNode. load() parses the file into a new
 * XmlDoc held in doc and copies each known value into a field. save() writes back into that same
 * document: it removes each section it manages, rebuilds it from the fields and saves the whole
 * tree, so nodes it does not manage survive a round trip. Most setters assign only on a real
 * change and then raise the changed flag, which save() clears after writing. saveSettingsToLog()
 * appends a readable dump of the current values to a per-user log file, and the nested property
 * holders are created lazily by their getters.
 */
package quasara.scan.viewer.util;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import quasara.scan.viewer.BarcodeRegio;
import quasara.utils.QuasaraDialogs;
import quasara.utils.QuasaraLocale;
import quasara.utils.QuasaraUtils;

public class ScanSettings {
	// General
	public static final int VIEWER_WIDTH_DEFAULT = 1000;
	public static final int VIEWER_HEIGHT_DEFAULT = 800;
	/**
	 * Key of the HTML value inside the ENTRY block; save() writes with this constant while load()
	 * reads the literal "html", so the two must stay equal.
	 */
	private static final String HTML = "html";
	/**
	 * Row label for the colour mode in saveSettingsToLog, shared by its three colour cases.
	 */
	private static final String COLOR_NAME = "Color";

	/**
	 * Platform line separator used to end every line of the settings log, so the log uses the
	 * local line ending.
	 */
	public static final String LS = System.getProperty("line.separator");
	/**
	 * Ends the section headings of the log, such as "BarcodeSettings:".
	 */
	private static final String COLON = ":";
	/**
	 * Joins a padded name and its value in the log, giving lines such as "         Dpi = 300".
	 */
	private static final String EQUALS = " = ";
	/**
	 * Key of the path value inside the ENTRY block; load() reads the literal "path", so both
	 * spellings must match.
	 */
	private static final String PATH = "path";

	// File settings.
	private File file;
	// Scanner.
	private String scanner = "";
	private boolean gui;
	private boolean flat;
	private boolean feed;
	private boolean noSep;
	/**
	 * Stored in the scan node under the key "barcode", not under its field name.
	 */
	private boolean barcodeSeparator;
	private boolean sep;
	/**
	 * Starts at 1, the same default load() passes to getIntegerDefault when sep_count is missing
	 * from the file.
	 */
	private int sepCount = 1;
	/**
	 * Kept as text; setDpi refuses null and compares with equals, so the setters keep this
	 * non-null.
	 */
	private String dpi = "";
	/**
	 * Colour mode as a number; saveSettingsToLog names the values 0, 1 and 2 and writes no colour
	 * line for any other value.
	 */
	private int color;
	private boolean jpeg;
	private int quality;
	private boolean changeIndex;
	// workflow.
	private String target = "";
	private String targetClass = "";
	private boolean infinityMode;
	/**
	 * Written as an int under "infinity_time"; load() reads it with getInteger, so no default is
	 * applied when the key is missing.
	 */
	private int infinityTime;
	private boolean duplex;

	// General
	private int thumbnailQuality;
	/**
	 * Both thumbnail values fall back to the ScanConstants defaults when their keys are absent
	 * from the scan node.
	 */
	private int thumbnailSize;

	private boolean alignmentHorizontal;

	private boolean quasaraPDF;
	private boolean quasaraPDFA;
	private boolean quasaraPDFAJpeg;
	/**
	 * Stays null until load() reads it or its setter is called; its setter treats a null current
	 * value as always different.
	 */
	private String quasaraPDFAJpegQ;

	/**
	 * The "index" node of doc, fetched lazily by getIndex(); that node also carries indexFile, and
	 * saveSettingsToLog dumps all of its children.
	 */
	private DocNode index;

	// barcodeSettingsPanel.
	// Search direction.
	private boolean left;
	private boolean right;
	private boolean down;
	// Used Formats
	private boolean code11;
	private boolean ean13;
	private boolean plus5;
	private boolean code32;
	private boolean ean8;
	private boolean check;
	private boolean code39;
	private boolean patch;
	private boolean code93;
	private boolean telepen;
	private boolean pdf417;
	private boolean code128;
	private boolean upcA;
	private boolean dataMatrix;
	private boolean codeBar;
	private boolean upcE;
	private boolean qrCode;
	private boolean codeI2of5;
	private boolean plus2;

	/**
	 * Read from and written to the "active" value of the barcode node itself, not its settings
	 * child.
	 */
	private boolean barcodeSettingsActive;
	private boolean up;

	/**
	 * Read from barcode/regioActive; its setter never touches the changed flag.
	 */
	private boolean barcodeRegioActive;

	/**
	 * List of {@link BarcodeRegio}.
	 */
	private List<BarcodeRegio> barcodeRegioList = new ArrayList<>();

	/**
	 * extImport
	 */
	private boolean extImportActive;

	/**
	 * Read from ext_prog_post; its setter has no null guard, unlike most string setters here.
	 */
	private String extImpProgPost = "";

	// targetId.
	private String targetid = "";

	/**
	 * One entry per child node name under security/Groups; load() swaps in a fresh list before
	 * reading, so repeated loads do not pile up entries.
	 */
	private List<String> securityGroups = new ArrayList<String>();

	/**
	 * Default "info" matches the default load() passes when the root has no loglevel value.
	 */
	private String logLevel = "info";

	/**
	 * References into doc taken by load(); save() never writes barcodePatterns, so that node stays
	 * in doc as loaded.
	 */
	private DocNode barPatterns;
	/**
	 * barPatternsIn and barPatternsEx point at the same listIncludes and listExcludes nodes that
	 * initCodeList reads.
	 */
	private DocNode barPatternsIn;
	private DocNode barPatternsEx;

	/**
	 * Dirty flag: raised by the change-checking setters, cleared only at the end of save(); load()
	 * does not reset it.
	 */
	private boolean changed;

	/**
	 * Null until the file has a SAP node or getSapProperties() is called; save() writes this block
	 * only when it is non-null.
	 */
	private SAPProperties sapProperties;

	/**
	 * Null until the file has an ENTRY node or getEntryProperties() is called; save() writes the
	 * block only when it exists.
	 */
	private EntryProperties entryProperties;

	/**
	 * The document last loaded or created; save() writes into it, so nodes outside the managed
	 * sections persist between load and save.
	 */
	private XmlDoc doc;

	/**
	 * Stored as index/indexFile; save() writes it only when non-empty, so setting it to "" leaves
	 * whatever value doc already holds.
	 */
	private String indexFile;

	/**
	 * Stored as imExport/imExportDir, written by save() only when non-empty.
	 */
	private String imExportDir;

	/**
	 * Preview values live in the preview node; the four strings are written only when non-empty,
	 * the active flag always.
	 */
	private boolean previewActive;

	private String previewFront = "";
	private String previewBack = "";

	// Label
	private LabelProperties labelProperties;

	private String previewDPIColor = "";
	private String previewDPIBW = "";

	/**
	 * Stored under barcode_diff in the scan node.
	 */
	private boolean barcodeDifferent;

	/**
	 * Map, die alle Barcode Formate enthaelt, die Include sein sollen.
	 */
	private Map<String, String> mapInclude = new TreeMap<>();
	/**
	 * Map, die alle Barcode Formate enthaelt, die Exclude sein sollen.
	 */
	private Map<String, String> mapExclude = new TreeMap<>();
	/**
	 * Read and written under the key "quasaraLogoff" in the scan node.
	 */
	private boolean quasaraLogoff;

	/**
	 * Speichert den Pfad aus dem zuletzt ein File oder Folder importiert
	 * wurde.
	 */
	private String lastImportPath;

	/**
	 * Creates a ScanSettings object bound to the given file.
	 * 
	 * @param file save/load file
	 */
	public ScanSettings(File file) {
		this.file = file;
	}

	/**
	 * Creates an instance with no file; load() and the private save() both use file, and
	 * save(File) is the only shown way to bind one later.
	 */
	public ScanSettings() {
	}

	/**
	 * Returns the barcodePatterns node from the last load(), or null when none was read.
	 */
	public DocNode getBarPatterns() {
		return barPatterns;
	}

	public DocNode getBarPatternsIn() {
		return barPatternsIn;
	}

	public DocNode getBarPatternsEx() {
		return barPatternsEx;
	}

	public int getColor() {
		return color;
	}

	public String getDpi() {
		return dpi;
	}

	public String getExtImpProgPost() {
		return extImpProgPost;
	}

	public int getInfinityTime() {
		return infinityTime;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public int getQuality() {
		return quality;
	}

	/**
	 * Returns the live list, so edits made through it do not raise changed; replace it with
	 * setSecurityGroups to mark a change.
	 */
	public List<String> getSecurityGroups() {
		return securityGroups;
	}

	public int getSepCount() {
		return sepCount;
	}

	public String getTarget() {
		return target;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public String getTargetid() {
		return targetid;
	}

	public boolean isBarcodeSettingsActive() {
		return barcodeSettingsActive;
	}

	public boolean isCheck() {
		return check;
	}

	public boolean isCode11() {
		return code11;
	}

	public boolean isCode128() {
		return code128;
	}

	public boolean isCode32() {
		return code32;
	}

	public boolean isCode39() {
		return code39;
	}

	public boolean isCode93() {
		return code93;
	}

	public boolean isCodeBar() {
		return codeBar;
	}

	public boolean isCodeI2of5() {
		return codeI2of5;
	}

	public boolean isDataMatrix() {
		return dataMatrix;
	}

	public boolean isDown() {
		return down;
	}

	public boolean isEAN13() {
		return ean13;
	}

	public boolean isEAN8() {
		return ean8;
	}

	public boolean isExtImportActive() {
		return extImportActive;
	}

	public boolean isLeft() {
		return left;
	}

	public boolean isPatch() {
		return patch;
	}

	public boolean isPDF417() {
		return pdf417;
	}

	public boolean isPlus2() {
		return plus2;
	}

	public boolean isPlus5() {
		return plus5;
	}

	public boolean isQrCode() {
		return qrCode;
	}

	public boolean isRight() {
		return right;
	}

	public boolean isTelepen() {
		return telepen;
	}

	public boolean isUp() {
		return up;
	}

	/**
	 * True after any setter changed a value since construction or the last successful save().
	 */
	public boolean isChanged() {
		return changed;
	}

	public boolean isUpcA() {
		return upcA;
	}

	public boolean isUpcE() {
		return upcE;
	}

	public boolean isChangeIndex() {
		return changeIndex;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public boolean isFeed() {
		return feed;
	}

	public boolean isFlat() {
		return flat;
	}

	public boolean isGui() {
		return gui;
	}

	public boolean isInfinityMode() {
		return infinityMode;
	}

	public boolean isJpeg() {
		return jpeg;
	}

	public boolean isNoSep() {
		return noSep;
	}

	public boolean isSep() {
		return sep;
	}

	/**
	 * Loads file into a new XmlDoc and copies values into the fields; each block is read only when
	 * its node exists, so missing sections leave the matching fields at their current values.
	 * Errors from the XML library propagate to the caller.
	 */
	public void load() throws Exception {
		doc = new XmlDoc();
		doc.loadFromFile(file);
		DocNode scan = doc.Root.findNode("scan");
		// Reset before reading so a second load does not append to the groups of the first.
		securityGroups = new ArrayList<String>();

		if (scan != null) {
			scanner = scan.getValue("scanner");
			gui = scan.getBoolean("gui");
			flat = scan.getBoolean("flat");
			feed = scan.getBoolean("feed");
			noSep = scan.getBoolean("no_sep");
			barcodeSeparator = scan.getBoolean("barcode");
			barcodeDifferent = scan.getBoolean("barcode_diff");
			sep = scan.getBoolean("sep");
			// A missing sep_count yields 1 here, matching the field's start value.
			sepCount = scan.getIntegerDefault("sep_count", 1);

			dpi = scan.getValue("dpi");
			color = scan.getInteger("color");
			jpeg = scan.getBoolean("jpeg");
			quality = scan.getInteger("quality");
			changeIndex = scan.getBoolean("change_index");
			target = scan.getValue("target");
			targetClass = scan.getValue("target_class");

			infinityMode = scan.getBoolean("infinity_mode");
			infinityTime = scan.getInteger("infinity_time");
			duplex = scan.getBoolean("duplex");

			extImportActive = scan.getBoolean("extern_import");
			extImpProgPost = scan.getValue("ext_prog_post");
			// Missing thumbnail keys fall back to the ScanConstants defaults instead of the
			// library's plain int result.
			thumbnailQuality = scan.getIntegerDefault("thumb_quality", ScanConstants.THUMB_QUALITY_DEFAULT);
			thumbnailSize = scan.getIntegerDefault("thumb_size", ScanConstants.THUMB_SIZE_DEFAULT);
			alignmentHorizontal = scan.getBoolean("alignmentHorizontal");
			quasaraPDF = scan.getBoolean("quasaraPDF");
			quasaraPDFA = scan.getBoolean("quasaraPDFA");
			quasaraPDFAJpeg = scan.getBoolean("quasaraPDFAJpeg");
			quasaraPDFAJpegQ = scan.getValue("quasaraPDFAJpegQ");
			quasaraLogoff = scan.getBoolean("quasaraLogoff");
			// targetid, loglevel, the pattern nodes and the security groups sit on the root, yet
			// they are read only inside this scan branch, so a file without a scan node leaves
			// them unchanged.
			targetid = doc.Root.getValue("targetid");
			logLevel = doc.Root.getValueDefault("loglevel", "info");

			barPatterns = doc.Root.findNode("barcodePatterns");
			barPatternsIn = doc.Root.findNode("barcode/listIncludes");
			barPatternsEx = doc.Root.findNode("barcode/listExcludes");

			// Each child of security/Groups contributes its node name: children named A and B
			// yield the list [A, B].
			DocNode nodeSecurity = doc.Root.findNode("security");
			if (nodeSecurity != null) {

				DocNode groups = nodeSecurity.findNode("Groups");
				if (groups != null) {
					for (int i = 0; i < groups.getChildNodeCount(); i++) {

						DocNode childNode = groups.getChildNode(i);
						securityGroups.add(childNode.getNodeName());
					}
				}
			}
		}

		// Both barcode flags come from the barcode node itself; regioActive goes through its
		// setter, which leaves changed alone.
		DocNode nodeBarocde = doc.Root.findNode("barcode");
		if (nodeBarocde != null) {
			barcodeSettingsActive = nodeBarocde.getBoolean("active");
		}
		if (nodeBarocde != null) {
			setBarcodeRegioActive(nodeBarocde.getBoolean("regioActive"));
		}

		// The four directions map east to right, north to up, south to down and west to left, the
		// same pairing save() writes.
		DocNode nodeSettings = doc.Root.findNode("barcode/settings");
		if (nodeSettings != null) {
			right = nodeSettings.getBoolean("readEast");
			up = nodeSettings.getBoolean("readNorth");
			down = nodeSettings.getBoolean("readSouth");
			left = nodeSettings.getBoolean("readWest");

			code11 = nodeSettings.getBoolean("code11");
			code128 = nodeSettings.getBoolean("code128");
			code32 = nodeSettings.getBoolean("code32");
			code39 = nodeSettings.getBoolean("code39");
			code93 = nodeSettings.getBoolean("code93");
			codeBar = nodeSettings.getBoolean("codeCodebar");
			dataMatrix = nodeSettings.getBoolean("codeDataMatrix");
			ean13 = nodeSettings.getBoolean("codeEAN13");
			ean8 = nodeSettings.getBoolean("codeEAN8");
			codeI2of5 = nodeSettings.getBoolean("codeI2of5");
			patch = nodeSettings.getBoolean("codePatch");
			pdf417 = nodeSettings.getBoolean("codePDF417");
			qrCode = nodeSettings.getBoolean("codeQR");
			telepen = nodeSettings.getBoolean("codeTelepan");
			upcA = nodeSettings.getBoolean("codeUPCa");
			upcE = nodeSettings.getBoolean("codeUPCe");
			plus2 = nodeSettings.getBoolean("plus2");
			plus5 = nodeSettings.getBoolean("plus5");
			check = nodeSettings.getBoolean("enforceChecksum");
		}
		DocNode nodeList;
		// Each list that is present replaces its whole map through initCodeList; an absent list
		// keeps the map already held.
		nodeList = doc.Root.findNode("barcode/listIncludes");
		if (nodeList != null) {
			initCodeList(nodeList, true);
		}
		nodeList = doc.Root.findNode("barcode/listExcludes");
		if (nodeList != null) {
			initCodeList(nodeList, false);
		}
		// Regions are appended to barcodeRegioList as it stands rather than to a fresh list.
		nodeList = doc.Root.findNode("barcode/listRegio");
		if (nodeList != null) {
			initRegioList(nodeList);
		}

		DocNode sap = doc.Root.findNode("SAP");
		if (sap != null) {
			sapProperties = new SAPProperties();
			// The block is read as a nested XmlDoc through getXmlDoc, matching setXmlDoc in
			// save(); the LABEL block below is instead read straight from its DocNode.
			XmlDoc sapDoc = doc.Root.getXmlDoc("SAP");
			sapProperties.use = sapDoc.Root.getBoolean("use");
			sapProperties.docType = sapDoc.Root.getValue("doctype");
			sapProperties.repository = sapDoc.Root.getValue("repository");
			sapProperties.batchDir = sapDoc.Root.getValue("batchdir");
			sapProperties.pdf = sapDoc.Root.getBoolean("pdf");
			sapProperties.extPdf = sapDoc.Root.getBoolean("ext_pdf");
			sapProperties.barcodeAsFileName = sapDoc.Root.getBoolean("barcode_as_filename");
			sapProperties.fileName = sapDoc.Root.getValue("filename");
			sapProperties.minTime = sapDoc.Root.getBoolean("min_time");
			sapProperties.accompDoc = sapDoc.Root.getBoolean("accomp_doc");
			sapProperties.accDocAppend = sapDoc.Root.getBoolean("accomp_doc_append");
			sapProperties.pdfA = sapDoc.Root.getBoolean("PDFA");
			sapProperties.pdfAJpeg = sapDoc.Root.getBoolean("PDFA_JPEG");
			sapProperties.pdfAJpegComp = sapDoc.Root.getValue("PDFA_JPEG_COMP");
		}

		DocNode entry = doc.Root.findNode("ENTRY");
		if (entry != null) {
			entryProperties = new EntryProperties();

			// Read as a nested XmlDoc like the SAPProperties block, matching setXmlDoc("ENTRY",
			// ...) in save().
			XmlDoc entryDoc = doc.Root.getXmlDoc("ENTRY");
			entryProperties.filingHtml = entryDoc.Root.getValue("html");
			entryProperties.filingPath = entryDoc.Root.getValue("path");

		}

		DocNode label = doc.Root.findNode("LABEL");
		if (label != null) {
			labelProperties = new LabelProperties();
			// Label values are kept as strings; the flag getters of LabelProperties later treat
			// only "1" as true.
			labelProperties.labelText = label.getValue("text");
			labelProperties.labelW = label.getValue("w");
			labelProperties.labelH = label.getValue("h");
			labelProperties.labelX = label.getValue("x");
			labelProperties.labelY = label.getValue("y");
			labelProperties.labelFont = label.getValue("font");
			labelProperties.labelFontSize = label.getValue("fontSize");
			labelProperties.labelActive = label.getValue("active");
			labelProperties.labelBold = label.getValue("bold");
			labelProperties.labelItalic = label.getValue("italic");
			labelProperties.labelRotate = label.getValue("rotate");
		}

		DocNode nodeIndex = doc.Root.findNode("index");
		if (nodeIndex != null) {
			// Passes null as the default, so indexFile ends up null when the index node lacks the
			// value.
			indexFile = nodeIndex.getValueDefault("indexFile", null);
		}
		DocNode nodeImExport = doc.Root.findNode("imExport");
		if (nodeImExport != null) {
			// Reads the text of the imExportDir child directly, the counterpart of
			// setValue("imExportDir", ...) in save().
			imExportDir = nodeImExport.findNode("imExportDir").getNodeValue();
		}

		DocNode nodePreview = doc.Root.findNode("preview");
		if (nodePreview != null) {
			previewActive = nodePreview.getBoolean("previewActive");
			previewFront = nodePreview.getValue("previewFront");
			previewBack = nodePreview.getValue("previewBack");
			previewDPIColor = nodePreview.getValue("previewDPIColor");
			previewDPIBW = nodePreview.getValue("previewDPIBW");
		}

		// Read from the root node, where save() writes it when non-empty.
		lastImportPath = doc.Root.getValue("lastImportPath");
	}

	/**
	 * Adds one BarcodeRegio per child, reading integer x, y, w and h. On an XmlDocException the
	 * message is shown in an error dialog and reading stops, keeping the regions added so far.
	 */
	private void initRegioList(DocNode nodeList) {
		try {
			for (int i = 0; i < nodeList.getChildNodeCount(); i++) {
				DocNode ndItem = nodeList.getChildNode(i);
				BarcodeRegio baRe = new BarcodeRegio();
				baRe.setX(ndItem.getInteger("x"));
				baRe.setY(ndItem.getInteger("y"));
				baRe.setW(ndItem.getInteger("w"));
				baRe.setH(ndItem.getInteger("h"));
				barcodeRegioList.add(baRe);
			}
		} catch (XmlDocException e) {
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}

	}

	/**
	 * Builds a fresh sorted map from each child's name and value, then hands it to the include map
	 * when valid is true or the exclude map otherwise. A repeated name keeps the last value: items
	 * (A,1) then (A,2) give {A=2}. If reading fails, no map is replaced, because the hand-over
	 * happens only after the loop.
	 */
	private void initCodeList(DocNode nodeList, boolean valid) {
		try {
			TreeMap<String, String> map = new TreeMap<>();
			for (int i = 0; i < nodeList.getChildNodeCount(); i++) {
				DocNode ndItem = nodeList.getChildNode(i);
				String name = ndItem.getValue("name");
				String value = ndItem.getValue("value");
				map.put(name, value);
			}
			if (valid) {
				setMapInclude(map);
			} else {
				setMapExclude(map);
			}
		} catch (XmlDocException e) {
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}

	}

	/**
	 * Writes every field back into doc and saves the tree to file. With no prior load, doc starts
	 * empty, so the file then holds only the sections written below.
	 */
	private void save() throws XmlDocException, IOException {
		if (doc == null)
			doc = new XmlDoc();
		// Each managed section is removed before it is rebuilt so repeated saves do not stack
		// duplicate nodes; when findNode returns null, the NullPointerException from remove() is
		// swallowed by the empty catch.
		try {
			doc.Root.findNode("scan").remove();
		} catch (Exception ignore) {
		}
		// addNode is used because the old scan node was removed just above.
		DocNode scan = doc.Root.addNode("scan");
		scan.setValue("scanner", scanner);
		scan.setValue("gui", gui);
		scan.setValue("flat", flat);
		scan.setValue("feed", feed);
		scan.setValue("no_sep", noSep);
		scan.setValue("barcode", barcodeSeparator);
		scan.setValue("barcode_diff", barcodeDifferent);
		scan.setValue("sep", sep);
		scan.setValue("sep_count", sepCount);
		scan.setValue("dpi", dpi);
		scan.setValue("color", color);
		scan.setValue("jpeg", jpeg);
		scan.setValue("quality", quality);
		scan.setValue("change_index", changeIndex);
		scan.setValue("target", target);
		scan.setValue("target_class", targetClass);

		scan.setValue("infinity_mode", infinityMode);
		scan.setValue("infinity_time", infinityTime);
		scan.setValue("duplex", duplex);

		scan.setValue("extern_import", extImportActive);
		scan.setValue("ext_prog_post", extImpProgPost);

		scan.setValue("thumb_quality", thumbnailQuality);
		scan.setValue("thumb_size", thumbnailSize);

		scan.setValue("alignmentHorizontal", alignmentHorizontal);

		scan.setValue("quasaraPDF", quasaraPDF);
		scan.setValue("quasaraPDFA", quasaraPDFA);
		scan.setValue("quasaraPDFAJpeg", quasaraPDFAJpeg);
		scan.setValue("quasaraPDFAJpegQ", quasaraPDFAJpegQ);

		scan.setValue("quasaraLogoff", quasaraLogoff);

		try {
			doc.Root.findNode("barcode").remove();
		} catch (Exception ignore) {
		}
		// The second argument true is passed wherever the node may be missing, as right after its
		// removal, and the result is written to at once.
		DocNode nodeBarocde = doc.Root.findNode("barcode", true);
		nodeBarocde.setValue("active", barcodeSettingsActive);
		nodeBarocde.setValue("regioActive", barcodeRegioActive);

		try {
			doc.Root.findNode("barcode/settings").remove();
		} catch (Exception ignore) {
		}
		// The settings keys and pairings mirror load() exactly; renaming one on only one side
		// would make that flag reset on the next load.
		DocNode nodeSettings = doc.Root.findNode("barcode/settings", true);
		nodeSettings.setValue("readEast", right);
		nodeSettings.setValue("readNorth", up);
		nodeSettings.setValue("readSouth", down);
		nodeSettings.setValue("readWest", left);

		nodeSettings.setValue("code11", code11);
		nodeSettings.setValue("code128", code128);
		nodeSettings.setValue("code32", code32);
		nodeSettings.setValue("code39", code39);
		nodeSettings.setValue("code93", code93);
		nodeSettings.setValue("codeCodebar", codeBar);
		nodeSettings.setValue("codeDataMatrix", dataMatrix);
		nodeSettings.setValue("codeEAN13", ean13);
		nodeSettings.setValue("codeEAN8", ean8);
		nodeSettings.setValue("codeI2of5", codeI2of5);
		nodeSettings.setValue("codePatch", patch);
		nodeSettings.setValue("codePDF417", pdf417);
		nodeSettings.setValue("codeQR", qrCode);
		nodeSettings.setValue("codeTelepan", telepen);
		nodeSettings.setValue("codeUPCa", upcA);
		nodeSettings.setValue("codeUPCe", upcE);
		nodeSettings.setValue("plus2", plus2);
		nodeSettings.setValue("plus5", plus5);
		nodeSettings.setValue("enforceChecksum", check);
		// Include, exclude and region lists are all removed first and then rebuilt from
		// mapInclude, mapExclude and barcodeRegioList; an empty collection still leaves an empty
		// list node.
		try {
			doc.Root.findNode("barcode/listIncludes").remove();
		} catch (Exception ignore) {
		}

		try {
			doc.Root.findNode("barcode/listExcludes").remove();
		} catch (Exception ignore) {
		}

		DocNode nodeList;
		try {
			doc.Root.findNode("barcode/listRegio").remove();
		} catch (Exception ignore) {
		}

		nodeList = doc.Root.findNode("barcode/listIncludes", true);
		saveCodeList(nodeList, true);
		nodeList = doc.Root.findNode("barcode/listExcludes", true);
		saveCodeList(nodeList, false);

		nodeList = doc.Root.findNode("barcode/listRegio", true);
		saveRegioList(nodeList);

		// targetid is written on the root, where load() reads it.
		doc.Root.setValue("targetid", targetid);

		try {
			// Groups are rebuilt from scratch: each entry of securityGroups becomes one child node
			// named after it, the form load() reads back as node names.
			doc.Root.findNode("security").remove();
		} catch (Exception ignore) {
		}

		DocNode nodeSecurity = doc.Root.findNode("security", true);
		DocNode groups = nodeSecurity.findNode("Groups", true);
		for (String string : securityGroups) {
			groups.addNode(string);
		}

		// Written only when the block exists; any call to getSapProperties() creates one, so it is
		// then saved even with all values unset.
		if (sapProperties != null) {
			try {
				doc.Root.findNode("SAP").remove();
			} catch (Exception ignore) {
			}
			// Values go into a separate XmlDoc that is attached as a nested document under SAP,
			// the form getXmlDoc reads in load().
			XmlDoc sapDoc = new XmlDoc();
			sapDoc.Root.addValue("use", sapProperties.use);
			sapDoc.Root.addValue("doctype", sapProperties.docType);
			sapDoc.Root.addValue("repository", sapProperties.repository);
			sapDoc.Root.addValue("batchdir", sapProperties.batchDir);
			sapDoc.Root.addValue("pdf", sapProperties.pdf);
			sapDoc.Root.addValue("ext_pdf", sapProperties.extPdf);
			sapDoc.Root.addValue("barcode_as_filename", sapProperties.barcodeAsFileName);
			sapDoc.Root.addValue("filename", sapProperties.fileName);
			sapDoc.Root.addValue("min_time", sapProperties.minTime);
			sapDoc.Root.addValue("accomp_doc", sapProperties.accompDoc);
			sapDoc.Root.addValue("accomp_doc_append", sapProperties.accDocAppend);
			sapDoc.Root.addValue("PDFA", sapProperties.pdfA);
			sapDoc.Root.addValue("PDFA_JPEG", sapProperties.pdfAJpeg);
			sapDoc.Root.addValue("PDFA_JPEG_COMP", sapProperties.pdfAJpegComp);

			doc.Root.setXmlDoc("SAP", sapDoc);
		}

		// Saved as a nested XmlDoc under ENTRY using the HTML and PATH keys, the pair load() reads
		// back.
		if (entryProperties != null) {
			try {
				doc.Root.findNode("ENTRY").remove();
			} catch (Exception ignore) {
			}
			XmlDoc nodeFilingSettings = new XmlDoc();
			nodeFilingSettings.Root.addValue(HTML, entryProperties.filingHtml);
			nodeFilingSettings.Root.addValue(PATH, entryProperties.filingPath);

			doc.Root.setXmlDoc("ENTRY", nodeFilingSettings);
		}

		// Unlike the SAPProperties and ENTRY blocks, the label is written as a plain child node
		// with addValue entries, matching how load() reads it.
		if (labelProperties != null) {
			try {
				doc.Root.findNode("LABEL").remove();
			} catch (Exception ignore) {
			}
			DocNode label = doc.Root.addNode("LABEL");
			label.addValue("text", labelProperties.labelText);
			label.addValue("w", labelProperties.labelW);
			label.addValue("h", labelProperties.labelH);
			label.addValue("x", labelProperties.labelX);
			label.addValue("y", labelProperties.labelY);
			label.addValue("font", labelProperties.labelFont);
			label.addValue("fontSize", labelProperties.labelFontSize);
			label.addValue("active", labelProperties.labelActive);
			label.addValue("bold", labelProperties.labelBold);
			label.addValue("italic", labelProperties.labelItalic);
			label.addValue("rotate", labelProperties.labelRotate);
		}

		// indexFile, imExportDir and lastImportPath are written only when non-empty; otherwise any
		// value doc already holds from the file is left as it was.
		if (indexFile != null && !indexFile.isEmpty()) {
			DocNode nodeIndex = doc.Root.findNode("index", true);
			nodeIndex.setValue("indexFile", indexFile);
		}
		if (imExportDir != null && !imExportDir.isEmpty()) {
			DocNode nodeIndex = doc.Root.findNode("imExport", true);
			nodeIndex.setValue("imExportDir", imExportDir);
		}

		if (lastImportPath != null && !lastImportPath.isEmpty()) {
			doc.Root.setValue("lastImportPath", lastImportPath);
		}

		// The preview node is fetched or made on every save so previewActive is always stored; its
		// string values are skipped when null or empty.
		DocNode nodePreview = doc.Root.findNode("preview", true);
		nodePreview.setValue("previewActive", previewActive);
		if (previewFront != null && !previewFront.isEmpty())
			nodePreview.setValue("previewFront", previewFront);
		if (previewBack != null && !previewBack.isEmpty())
			nodePreview.setValue("previewBack", previewBack);
		if (previewDPIColor != null && !previewDPIColor.isEmpty())
			nodePreview.setValue("previewDPIColor", previewDPIColor);
		if (previewDPIBW != null && !previewDPIBW.isEmpty())
			nodePreview.setValue("previewDPIBW", previewDPIBW);

		// changed is cleared only after the write returns; if saveToFilePretty throws, the flag
		// stays raised.
		doc.saveToFilePretty(file.getAbsolutePath());
		changed = false;
	}

	/**
	 * Save the given ScanSettings object to the save file.
	 * @param settingsFile the save/load file
	 * @throws XmlDocException XmlDoc exception.
	 * @throws IOException IO exception.
	 */
	public void save(File settingsFile) throws XmlDocException, IOException {
		// Rebinds this instance to settingsFile first, so later saves and getFile() use the new
		// path.
		this.file = settingsFile;
		save();
	}

	/**
	 * Writes one item per region with integer x, y, w and h, the layout initRegioList reads; on an
	 * XmlDocException an error dialog appears and the items written so far remain.
	 */
	private void saveRegioList(DocNode nodeList) {
		try {
			for (BarcodeRegio baRe : barcodeRegioList) {
				DocNode item = nodeList.addNode("item");
				item.addValue("x", baRe.getX());
				item.addValue("y", baRe.getY());
				item.addValue("w", baRe.getW());
				item.addValue("h", baRe.getH());
			}
		} catch (XmlDocException e) {
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}

	}

	/**
	 * Writes one item per map entry with name and value keys, the layout initCodeList reads. With
	 * the TreeMap from load or the field's start value, items come out in ascending name order, so
	 * {B=2, A=1} saves A first.
	 */
	private void saveCodeList(DocNode nodeList, boolean valid) {
		Map<String, String> map;

		if (valid) {
			map = getMapInclude();
		} else {
			map = getMapExclude();
		}
		if (map == null)
			return;

		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				DocNode item = nodeList.addNode("item");
				item.addValue("name", entry.getKey());
				item.addValue("value", entry.getValue());
			}
		} catch (XmlDocException e) {
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}
	}

	/**
	 * Like the other change-checking setters, assigns and raises changed only when the value
	 * differs, so applying the same value again leaves the settings clean.
	 */
	public void setBarcodeSeparator(boolean barcode) {
		if (barcodeSeparator != barcode) {
			barcodeSeparator = barcode;
			setChanged(true);
		}
	}

	public void setBarcodeSettingsActive(boolean barcodeSettingsActive) {
		if (this.barcodeSettingsActive != barcodeSettingsActive) {
			this.barcodeSettingsActive = barcodeSettingsActive;
			setChanged(true);
		}
	}

	public void setCheck(boolean check) {
		if (this.check != check) {
			this.check = check;
			setChanged(true);
		}
	}

	public void setCode11(boolean code11) {
		if (this.code11 != code11) {
			this.code11 = code11;
			setChanged(true);
		}
	}

	public void setCode128(boolean code128) {
		if (this.code128 != code128) {
			this.code128 = code128;
			setChanged(true);
		}
	}

	public void setCode32(boolean code32) {
		if (this.code32 != code32) {
			this.code32 = code32;
			setChanged(true);
		}
	}

	public void setCode39(boolean code39) {
		if (this.code39 != code39) {
			this.code39 = code39;
			setChanged(true);
		}
	}

	public void setCode93(boolean code93) {
		if (this.code93 != code93) {
			this.code93 = code93;
			setChanged(true);
		}
	}

	public void setCodeBar(boolean codeBar) {
		if (this.codeBar != codeBar) {
			this.codeBar = codeBar;
			setChanged(true);
		}
	}

	public void setCodeI2of5(boolean codeI2of5) {
		if (this.codeI2of5 != codeI2of5) {
			this.codeI2of5 = codeI2of5;
			setChanged(true);
		}
	}

	public void setDataMatrix(boolean dataMatrix) {
		if (this.dataMatrix != dataMatrix) {
			this.dataMatrix = dataMatrix;
			setChanged(true);
		}
	}

	public void setDown(boolean down) {
		if (this.down != down) {
			this.down = down;
			setChanged(true);
		}
	}

	public void setEAN13(boolean ean13) {
		if (this.ean13 != ean13) {
			this.ean13 = ean13;
			setChanged(true);
		}
	}

	public void setEAN8(boolean ean8) {
		if (this.ean8 != ean8) {
			this.ean8 = ean8;
			setChanged(true);
		}
	}

	public void setExtImportActive(boolean extImportActive) {
		if (this.extImportActive != extImportActive) {
			this.extImportActive = extImportActive;
			setChanged(true);
		}
	}

	public void setLeft(boolean left) {
		if (this.left != left) {
			this.left = left;
			setChanged(true);
		}
	}

	public void setPatch(boolean patch) {
		if (this.patch != patch) {
			this.patch = patch;
			setChanged(true);
		}
	}

	public void setPDF417(boolean pdf417) {
		if (this.pdf417 != pdf417) {
			this.pdf417 = pdf417;
			setChanged(true);
		}
	}

	public void setPlus2(boolean plus2) {
		if (this.plus2 != plus2) {
			this.plus2 = plus2;
			setChanged(true);
		}
	}

	public void setPlus5(boolean plus5) {
		if (this.plus5 != plus5) {
			this.plus5 = plus5;
			setChanged(true);
		}
	}

	public void setQrCode(boolean qrCode) {
		if (this.qrCode != qrCode) {
			this.qrCode = qrCode;
			setChanged(true);
		}
	}

	public void setRight(boolean right) {
		if (this.right != right) {
			this.right = right;
			setChanged(true);
		}
	}

	public void setTelepen(boolean telepen) {
		if (this.telepen != telepen) {
			this.telepen = telepen;
			setChanged(true);
		}
	}

	/**
	 * Sets the up flag read by isUp() and saved as readNorth.
	 */
	public void setUpper(boolean up) {
		if (this.up != up) {
			this.up = up;
			setChanged(true);
		}
	}

	public void setUpcA(boolean upcA) {
		if (this.upcA != upcA) {
			this.upcA = upcA;
			setChanged(true);
		}
	}

	public void setUpcE(boolean upcE) {
		if (this.upcE != upcE) {
			this.upcE = upcE;
			setChanged(true);
		}
	}

	public void setChangeIndex(boolean changeIndex) {
		if (this.changeIndex != changeIndex) {
			this.changeIndex = changeIndex;
			setChanged(true);
		}
	}

	public void setColor(int color) {
		if (this.color != color) {
			this.color = color;
			setChanged(true);
		}
	}

	/**
	 * Ignores null, so dpi keeps its last value; "300" replacing "300" does not count as a change.
	 */
	public void setDpi(String dpi) {
		if (dpi == null)
			return;
		if (!this.dpi.equals(dpi)) {
			this.dpi = dpi;
			setChanged(true);
		}
	}

	public void setDuplex(boolean duplex) {
		if (this.duplex != duplex) {
			this.duplex = duplex;
			setChanged(true);
		}
	}

	public void setExtImpProgPost(String extImpProgPost) {
		if (!this.extImpProgPost.equals(extImpProgPost)) {
			this.extImpProgPost = extImpProgPost;
			setChanged(true);
		}
	}

	public void setFeed(boolean feed) {
		if (this.feed != feed) {
			this.feed = feed;
			setChanged(true);
		}
	}

	public void setFlat(boolean flat) {
		if (this.flat != flat) {
			this.flat = flat;
			setChanged(true);
		}
	}

	public void setGui(boolean gui) {
		if (this.gui != gui) {
			this.gui = gui;
			setChanged(true);
		}
	}

	public void setInfinityMode(boolean infinityMode) {
		if (this.infinityMode != infinityMode) {
			this.infinityMode = infinityMode;
			setChanged(true);
		}
	}

	public void setInfinityTime(int infinityTime) {
		if (this.infinityTime != infinityTime) {
			this.infinityTime = infinityTime;
			setChanged(true);
		}
	}

	public void setJpeg(boolean jpeg) {
		if (this.jpeg != jpeg) {
			this.jpeg = jpeg;
			setChanged(true);
		}
	}

	public void setNoSep(boolean noSep) {
		if (this.noSep != noSep) {
			this.noSep = noSep;
			setChanged(true);
		}
	}

	public void setQuality(int quality) {
		if (this.quality != quality) {
			this.quality = quality;
			setChanged(true);
		}
	}

	/**
	 * Ignores null; compares with List.equals, which depends on order, so [a, b] replacing [b, a]
	 * counts as a change. The caller's list is stored itself, so its later edits bypass changed.
	 */
	public void setSecurityGroups(List<String> securityGroups) {
		if (securityGroups == null)
			return;
		if (!this.securityGroups.equals(securityGroups)) {
			this.securityGroups = securityGroups;
			setChanged(true);
		}
	}

	public void setSep(boolean sep) {
		if (this.sep != sep) {
			this.sep = sep;
			setChanged(true);
		}
	}

	public void setTarget(String target) {
		if (target == null)
			return;
		if (!this.target.equals(target)) {
			this.target = target;
			setChanged(true);
		}
	}

	public void setTargetClass(String targetClass) {
		if (targetClass == null)
			return;
		if (!this.targetClass.equals(targetClass)) {
			this.targetClass = targetClass;
			setChanged(true);
		}
	}

	public void setTargetid(String targetid) {
		if (targetid == null)
			return;
		if (!this.targetid.equals(targetid)) {
			this.targetid = targetid;
			setChanged(true);
		}
	}

	/**
	 * Public, so callers can also clear the flag without saving; save() calls it only with false.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Plain value holder filled by load() and written by save(); its setters do not touch the
	 * outer changed flag.
	 */
	public static class SAPProperties {
		private boolean use;
		private boolean pdf;
		private boolean pdfA;
		private boolean pdfAJpeg;
		private String pdfAJpegComp;
		private boolean extPdf;
		private boolean barcodeAsFileName;
		private boolean accompDoc;
		private boolean accDocAppend;
		private boolean minTime;
		private String docType;
		private String repository;
		private String batchDir;
		private String fileName;

		public String getFileName() {
			return fileName;
		}

		public boolean isUse() {
			return use;
		}

		public void setUse(boolean use) {
			this.use = use;
		}

		public boolean isPdf() {
			return pdf;
		}

		public void setPdf(boolean pdf) {
			this.pdf = pdf;
		}

		public boolean isExtPdf() {
			return extPdf;
		}

		public void setExtPdf(boolean extPdf) {
			this.extPdf = extPdf;
		}

		public String getDocType() {
			return docType;
		}

		public void setDocType(String docType) {
			this.docType = docType;
		}

		public String getRepository() {
			return repository;
		}

		public void setRepository(String repository) {
			this.repository = repository;
		}

		public String getBatchDir() {
			return batchDir;
		}

		public void setBatchDir(String batchDir) {
			this.batchDir = batchDir;
		}

		public boolean isBarcodeAsFileName() {
			return barcodeAsFileName;
		}

		public void setBarcodeAsFileName(boolean barcodeAsFileName) {
			this.barcodeAsFileName = barcodeAsFileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public boolean isMinTime() {
			return minTime;
		}

		public void setMinTime(boolean minTime) {
			this.minTime = minTime;
		}

		public boolean isAccompDoc() {
			return accompDoc;
		}

		public void setAccompDoc(boolean accompDoc) {
			this.accompDoc = accompDoc;
		}

		public boolean isAccDocAppend() {
			return accDocAppend;
		}

		public void setAccDocAppend(boolean accDocAppend) {
			this.accDocAppend = accDocAppend;
		}

		public boolean isPdfA() {
			return pdfA;
		}

		public void setPdfA(boolean pdfA) {
			this.pdfA = pdfA;
		}

		public boolean isPdfAJpeg() {
			return pdfAJpeg;
		}

		public void setPdfAJpeg(boolean pdfAJpeg) {
			this.pdfAJpeg = pdfAJpeg;
		}

		public String getPdfAJpegComp() {
			return pdfAJpegComp;
		}

		public void setPdfAJpegComp(String pdfAJpegComp) {
			this.pdfAJpegComp = pdfAJpegComp;
		}
	}

	/**
	 * Creates an empty block on first use, which save() then writes even when the file had none.
	 */
	public SAPProperties getSapProperties() {
		if (sapProperties == null)
			sapProperties = new SAPProperties();
		return sapProperties;
	}

	public void setThumbnailQuality(int thumbnailQuality) {
		if (this.thumbnailQuality != thumbnailQuality) {
			this.thumbnailQuality = thumbnailQuality;
			setChanged(true);
		}
	}

	public void setThumbnailSize(int thumbnailSize) {
		if (this.thumbnailSize != thumbnailSize) {
			this.thumbnailSize = thumbnailSize;
			setChanged(true);
		}
	}

	public int getThumbnailQuality() {
		return thumbnailQuality;
	}

	public int getThumbnailSize() {
		return thumbnailSize;

	}

	/**
	 * Parses text with Integer.parseInt: "3" sets 3 and marks a change, while "abc", "" or " 3"
	 * throw inside and are ignored, leaving sepCount and changed as they were.
	 */
	public void setSepCount(String text) {
		if (text == null)
			return;
		try {
			int sepCountTemp = Integer.parseInt(text);
			if (sepCount != sepCountTemp) {
				sepCount = sepCountTemp;
				setChanged(true);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Null until load(), save() or getIndex() has created the document.
	 */
	public XmlDoc getDoc() {
		return doc;
	}

	/**
	 * Builds one "name = value" line per setting, with names right-aligned by padLeft, and appends
	 * the block to ScanSettings.log in the user's Scan directory. I/O failures show an error
	 * dialog and nothing is thrown.
	 */
	public void saveSettingsToLog() {
		try {
			Date date = new Date();

			StringBuilder sb = new StringBuilder();
			sb.append("-----------------------------------------------------------------------------------------------").append(LS);
			sb.append(padLeft("Zeit")).append(EQUALS).append(date.toLocaleString()).append(LS);
			if (file != null)
				sb.append(padLeft("File")).append(EQUALS).append(file.getAbsolutePath()).append(LS);
			else
				sb.append(padLeft("File")).append(EQUALS).append("").append(LS);

			sb.append(padLeft("TempDir")).append(EQUALS).append(QuasaraUtils.getTempDir().getCanonicalPath()).append(LS);
			// Integer division turns bytes into whole megabytes: 5,368,709,120 free bytes show as
			// "5120 MB".
			sb.append(padLeft("FreeSpace")).append(EQUALS).append(QuasaraUtils.getTempDir().getFreeSpace() / 1024 / 1024 + " MB").append(LS);

			sb.append(padLeft("Scanner")).append(EQUALS).append(getScanner()).append(LS);
			sb.append(padLeft("Gui")).append(EQUALS).append(isGui()).append(LS);
			sb.append(padLeft("Flat")).append(EQUALS).append(isFlat()).append(LS);
			sb.append(padLeft("Feed")).append(EQUALS).append(isFeed()).append(LS);
			sb.append(padLeft("NoSep")).append(EQUALS).append(isNoSep()).append(LS);
			sb.append(padLeft("BarcodeSeparator")).append(EQUALS).append(isBarcodeSeparator()).append(LS);
			sb.append(padLeft("Sep")).append(EQUALS).append(isSep()).append(LS);
			sb.append(padLeft("SepCount")).append(EQUALS).append(getSepCount()).append(LS);

			sb.append(padLeft("Dpi")).append(EQUALS).append(getDpi()).append(LS);
			// Only modes 0, 1 and 2 print a localized caption; any other value skips the colour
			// line entirely.
			switch (getColor()) {
			case 0:
				sb.append(padLeft(COLOR_NAME)).append(EQUALS).append(QuasaraLocale.getString("caption.scan.color_bw")).append(LS);
				break;
			case 1:
				sb.append(padLeft(COLOR_NAME)).append(EQUALS).append(QuasaraLocale.getString("caption.scan.color_gray")).append(LS);
				break;
			case 2:
				sb.append(padLeft(COLOR_NAME)).append(EQUALS).append(QuasaraLocale.getString("caption.scan.color_true")).append(LS);
				break;

			}
			sb.append(padLeft("Jpeg")).append(EQUALS).append(isJpeg()).append(LS);
			sb.append(padLeft("Quality")).append(EQUALS).append(getQuality()).append(LS);
			sb.append(padLeft("ChangeIndex")).append(EQUALS).append(isChangeIndex()).append(LS);

			sb.append(padLeft("Target")).append(EQUALS).append(getTarget()).append(LS);
			sb.append(padLeft("TargetClass")).append(EQUALS).append(getTargetClass()).append(LS);
			sb.append(padLeft("InfinityMode")).append(EQUALS).append(isInfinityMode()).append(LS);
			sb.append(padLeft("InfinityTime")).append(EQUALS).append(getInfinityTime()).append(LS);
			sb.append(padLeft("Duplex")).append(EQUALS).append(isDuplex()).append(LS);

			sb.append(padLeft("ThumbQuality")).append(EQUALS).append(getThumbnailQuality()).append(LS);
			sb.append(padLeft("ThumbSize")).append(EQUALS).append(getThumbnailSize()).append(LS);

			sb.append(padLeft("Targetid")).append(EQUALS).append(getTargetid()).append(LS);

			// Index fields.
			if (index != null) {
				// index is set only after getIndex() has been called, so its children are dumped
				// only then; any failure while iterating drops the remaining entries silently.
				try {
					for (int i = 0; i < index.getChildNodeCount(); i++) {
						DocNode item = index.getChildNode(i);
						sb.append(padLeft(item.getNodeName())).append(EQUALS).append(item.getNodeValue()).append(LS);
					}
				} catch (Exception ignore) {
				}
			}

			sb.append(padLeft("LogLevel")).append(EQUALS).append(getLogLevel()).append(LS);
			sb.append(padLeft("BarPatterns")).append(EQUALS).append(getBarPatterns()).append(LS);

			sb.append(padLeft("Changed")).append(EQUALS).append(isChanged()).append(LS);

			// Each group is followed by ", ", so [a, b] prints as "a, b, " and an empty list
			// leaves just the label.
			List<String> securityGroupsTemp = getSecurityGroups();
			sb.append(padLeft("SecGroups")).append(EQUALS);
			for (String string : securityGroupsTemp) {
				sb.append(string).append(", ");
			}
			sb.append(LS);

			sb.append(LS).append("External Import").append(COLON).append(LS);
			sb.append(padLeft("Active")).append(EQUALS).append(isExtImportActive()).append(LS);
			sb.append(padLeft("ProgPost")).append(EQUALS).append(getExtImpProgPost()).append(LS);

			// BarcodeSettingsPanel
			sb.append(LS).append("BarcodeSettings").append(COLON).append(LS);
			sb.append(padLeft("Active")).append(EQUALS).append(isBarcodeSettingsActive()).append(LS);
			sb.append(padLeft("Check")).append(EQUALS).append(isCheck()).append(LS);

			sb.append(padLeft("Up")).append(EQUALS).append(isUp()).append(LS);
			sb.append(padLeft("Down")).append(EQUALS).append(isDown()).append(LS);
			sb.append(padLeft("Left")).append(EQUALS).append(isLeft()).append(LS);
			sb.append(padLeft("Right")).append(EQUALS).append(isRight()).append(LS);

			sb.append(padLeft("Code11")).append(EQUALS).append(isCode11()).append(LS);
			sb.append(padLeft("Code128")).append(EQUALS).append(isCode128()).append(LS);
			sb.append(padLeft("Code32")).append(EQUALS).append(isCode32()).append(LS);
			sb.append(padLeft("Code39")).append(EQUALS).append(isCode39()).append(LS);
			sb.append(padLeft("Code93")).append(EQUALS).append(isCode93()).append(LS);
			sb.append(padLeft("CodeBar")).append(EQUALS).append(isCodeBar()).append(LS);
			sb.append(padLeft("CodeI2of5")).append(EQUALS).append(isCodeI2of5()).append(LS);
			sb.append(padLeft("DataMatrix")).append(EQUALS).append(isDataMatrix()).append(LS);
			sb.append(padLeft("EAN13")).append(EQUALS).append(isEAN13()).append(LS);
			sb.append(padLeft("EAN8")).append(EQUALS).append(isEAN8()).append(LS);
			sb.append(padLeft("Patch")).append(EQUALS).append(isPatch()).append(LS);
			sb.append(padLeft("PDF417")).append(EQUALS).append(isPDF417()).append(LS);
			sb.append(padLeft("Plus2")).append(EQUALS).append(isPlus2()).append(LS);
			sb.append(padLeft("Plus5")).append(EQUALS).append(isPlus5()).append(LS);
			sb.append(padLeft("QrCode")).append(EQUALS).append(isQrCode()).append(LS);
			sb.append(padLeft("Telepen")).append(EQUALS).append(isTelepen()).append(LS);
			sb.append(padLeft("UpcA")).append(EQUALS).append(isUpcA()).append(LS);
			sb.append(padLeft("UpcE")).append(EQUALS).append(isUpcE()).append(LS);

			// SapProperties.
			SAPProperties sapPropertiesTemp = getSapProperties();
			// getSapProperties() above creates an empty block when none exists, so logging can
			// make a later save() write one.
			sb.append(LS).append("SapProperties").append(COLON).append(LS);
			sb.append(padLeft("BatchDir")).append(EQUALS).append(sapPropertiesTemp.getBatchDir()).append(LS);
			sb.append(padLeft("DocType")).append(EQUALS).append(sapPropertiesTemp.getDocType()).append(LS);
			sb.append(padLeft("Repository")).append(EQUALS).append(sapPropertiesTemp.getRepository()).append(LS);
			sb.append(padLeft("ExtPdf")).append(EQUALS).append(sapPropertiesTemp.isExtPdf()).append(LS);
			sb.append(padLeft("BarcodeAsFileName")).append(EQUALS).append(sapPropertiesTemp.isBarcodeAsFileName()).append(LS);
			sb.append(padLeft("Use")).append(EQUALS).append(sapPropertiesTemp.isUse()).append(LS);
			sb.append(padLeft("AccompDoc")).append(EQUALS).append(sapPropertiesTemp.isAccompDoc()).append(LS);
			sb.append(padLeft("AccompDocAppend")).append(EQUALS).append(sapPropertiesTemp.isAccDocAppend()).append(LS);

			// The log sits in the user directory that QuasaraUtils.getUserDir("Scan") returns,
			// under a fixed name.
			File log = new File(QuasaraUtils.getUserDir("Scan"), "ScanSettings.log");
			// File.lastModified returns 0 for a missing file, so the day check below also fires
			// before the first write.
			long lastModified = log.lastModified();
			// Start a fresh log once the old one is older than a day.
			if (date.getTime() - lastModified > 1000 * 60 * 60 * 24) {
				ScanUtils.deleteFile(log);
			}
			// Opens in append mode, so each call adds a block; try-with-resources closes both
			// writers even when the write fails.
			try (FileWriter fstream = new FileWriter(log, true); BufferedWriter out = new BufferedWriter(fstream)) {
				out.write(sb.toString());
			}
		} catch (IOException e) {
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}

	}

	/**
	 * "%1$12s" right-aligns to a width of 12: "Dpi" becomes nine spaces then "Dpi", while longer
	 * names such as "BarcodeSeparator" are printed whole, not cut.
	 */
	public static String padLeft(String s) {
		return String.format("%1$12s", s);

	}

	public void setScanner(String scanner) {
		if (scanner == null)
			return;
		if (!this.scanner.equals(scanner)) {
			this.scanner = scanner;
			setChanged(true);
		}
	}

	public String getScanner() {
		return scanner;
	}

	/**
	 * Returns the cached node, or finds the "index" node in doc, creating doc when needed; on an
	 * XmlDocException it returns null.
	 */
	public DocNode getIndex() {
		if (index != null)
			return index;
		try {
			if (doc == null)
				doc = new XmlDoc();
			index = doc.Root.findNode("index", true);
		} catch (XmlDocException ignore) {
		}
		return index;
	}

	public String getIndexFile() {
		return indexFile;
	}

	/**
	 * Ignores null; when the stored value is null, any non-null argument counts as a change.
	 */
	public void setIndexFile(String indexFile) {
		if (indexFile != null && (this.indexFile == null || !this.indexFile.equals(indexFile))) {
			this.indexFile = indexFile;
			setChanged(true);
		}

	}

	public void setImExportDir(String imExportDir) {
		if (imExportDir != null && (this.imExportDir == null || !this.imExportDir.equals(imExportDir))) {
			this.imExportDir = imExportDir;
			setChanged(true);
		}
	}

	public String getImExportDir() {
		return imExportDir;
	}

	public File getFile() {
		return file;
	}

	public void setPreviewActive(boolean previewActive) {
		if (this.previewActive != previewActive) {
			this.previewActive = previewActive;
			setChanged(true);
		}
	}

	/**
	 * Ignores null, and equal text does not raise changed; the same rule holds for the back and
	 * DPI preview setters.
	 */
	public void setPreviewFront(String previewFront) {
		if (previewFront != null && !this.previewFront.equals(previewFront)) {
			this.previewFront = previewFront;
			setChanged(true);
		}
	}

	public void setPreviewBack(String previewBack) {
		if (previewBack != null && !this.previewBack.equals(previewBack)) {
			this.previewBack = previewBack;
			setChanged(true);
		}
	}

	public boolean isPreviewActive() {
		return previewActive;
	}

	public String getPreviewFront() {
		return previewFront;
	}

	public String getPreviewBack() {
		return previewBack;
	}

	public void setPreviewDPIColor(String previewDPIColor) {
		if (previewDPIColor != null && !this.previewDPIColor.equals(previewDPIColor)) {
			this.previewDPIColor = previewDPIColor;
			setChanged(true);
		}
	}

	public String getPreviewDPIColor() {
		return previewDPIColor;
	}

	public String getPreviewDPIBW() {
		return previewDPIBW;
	}

	public void setPreviewDPIBW(String previewDPIBW) {
		if (previewDPIBW != null && !this.previewDPIBW.equals(previewDPIBW)) {
			this.previewDPIBW = previewDPIBW;
			setChanged(true);
		}
	}

	public void setBarcodeDifferent(boolean barcodeDifferent) {
		if (this.barcodeDifferent != barcodeDifferent) {
			this.barcodeDifferent = barcodeDifferent;
			setChanged(true);
		}
	}

	public boolean isBarcodeDifferent() {
		return barcodeDifferent;
	}

	public boolean isBarcodeSeparator() {
		return barcodeSeparator;

	}

	/**
	 * Keeps every label value as a string; the flag getters return true only for exactly "1", so
	 * "true" reads as false. The constructor is private, so instances come only from ScanSettings.
	 */
	public static class LabelProperties {
		private static final String TRUE_1 = "1";
		private String labelText;
		private String labelW;
		private String labelH;
		private String labelX;
		private String labelY;
		private String labelFont;
		private String labelFontSize;

		private String labelActive;
		private String labelItalic;
		private String labelBold;
		private String labelRotate;

		private LabelProperties() {
		}

		public String getLabelFont() {
			return labelFont;
		}

		public void setLabelFont(String labelFont) {
			this.labelFont = labelFont;
		}

		public String getLabelFontSize() {
			return labelFontSize;
		}

		public void setLabelFontSize(String labelFontSize) {
			this.labelFontSize = labelFontSize;
		}

		public String getLabelW() {
			return labelW;
		}

		public void setLabelW(String labelW) {
			this.labelW = labelW;
		}

		public String getLabelH() {
			return labelH;
		}

		public void setLabelH(String labelH) {
			this.labelH = labelH;
		}

		public String getLabelX() {
			return labelX;
		}

		public void setLabelX(String labelX) {
			this.labelX = labelX;
		}

		public String getLabelY() {
			return labelY;
		}

		public void setLabelY(String labelY) {
			this.labelY = labelY;
		}

		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		/**
		 * Checks only the seven text and geometry values; the active, bold, italic and rotate
		 * flags play no part.
		 */
		public boolean isAllFilled() {
			return labelText != null && labelW != null && labelH != null && labelX != null && labelY != null
					&& labelFont != null && labelFontSize != null;
		}

		public void setLabelActive(String labelActive) {
			this.labelActive = labelActive;
		}

		public boolean isActive() {
			return labelActive != null && labelActive.equals(TRUE_1);
		}

		public boolean isLabelItalic() {
			return labelItalic != null && labelItalic.equals(TRUE_1);
		}

		public void setLabelItalic(String labelItalic) {
			this.labelItalic = labelItalic;
		}

		public boolean isLabelBold() {
			return labelBold != null && labelBold.equals(TRUE_1);
		}

		public void setLabelBold(String labelBold) {
			this.labelBold = labelBold;
		}

		public boolean isLabelRotate() {
			return labelRotate != null && labelRotate.equals(TRUE_1);
		}

		public void setLabelRotate(String labelRotate) {
			this.labelRotate = labelRotate;

		}

	}

	public LabelProperties getLabelProperties() {
		if (labelProperties == null)
			labelProperties = new LabelProperties();
		return labelProperties;
	}

	/**
	 * Holds a filing path and HTML text read from and written to the nested ENTRY document.
	 */
	public static class EntryProperties {
		private String filingHtml;
		private String filingPath;

		public static String padLeft(String s) {
			return String.format("%1$12s", s);

		}

		public void setFilingHTML(String html) {
			this.filingHtml = html;
		}

		public String getFilingHtml() {
			return filingHtml;
		}

		public String getFilingPath() {
			return filingPath;
		}

		public void setFilingPath(String filingPath) {
			this.filingPath = filingPath;

		}

		/**
		 * Returns the highest numeric file name in filingPath, or -1 when the path is unset,
		 * missing, not a directory, empty or has no numeric names, and -2 when listFiles yields
		 * null. When more than five numeric entries exist, a background thread also prunes old
		 * ones.
		 */
		public int getLastNumber() {
			File filingPathDir = null;
			int lastEntry = -1;
			if (filingPath != null && !filingPath.isEmpty()) {
				filingPathDir = new File(filingPath);
				if (!filingPathDir.exists() || !filingPathDir.isDirectory())
					return lastEntry;
				File[] listFiles = filingPathDir.listFiles();
				if (listFiles == null)
					return -2;
				if (listFiles.length == 0)
					return lastEntry;

				// Names that parse as integers become keys, so "0042" is 42 and "12a" is skipped;
				// "7" and "07" share key 7, and the one listed later wins.
				final TreeMap<Integer, File> files = new TreeMap<Integer, File>();
				for (File file : listFiles) {
					try {
						Integer intValue = Integer.valueOf(file.getName());
						files.put(intValue, file);
					} catch (NumberFormatException ignore) {
					}
				}

				try {
					if (files.size() == 0)
						return lastEntry;

					// TreeMap keys are ascending, so the last key is the largest number.
					lastEntry = files.lastEntry().getKey();

					if (files.size() > 5) {
						Thread thread = new Thread("del old numbers") {
							@Override
							public void run() {
								// Copies the entries into a descending map so the newest numbers
								// come first.
								TreeMap<Integer, File> reverseOrderedMap = new TreeMap<Integer, File>(Collections.reverseOrder());
								for (Map.Entry<Integer, File> entry : files.entrySet()) {
									reverseOrderedMap.put(entry.getKey(), entry.getValue());
								}
								// With keys 1 to 7, entries 7, 6 and 5 are skipped, and 4 down to
								// 1 are deleted only if last modified more than a day ago.
								int count = 0;
								for (Map.Entry<Integer, File> entry : reverseOrderedMap.entrySet()) {
									count++;
									if (count < 4)// Die drei neuesten bleiben unangetastet.
										continue;

									// The cut-off is now minus one calendar day, computed again
									// for each entry.
									Calendar cal = Calendar.getInstance();
									cal.add(Calendar.DAY_OF_MONTH, -1);// Ein Tag
									if (entry.getValue().lastModified() < cal.getTimeInMillis()) {
										// A failed delete is retried when the JVM exits through
										// deleteOnExit.
										if (!entry.getValue().delete())
											entry.getValue().deleteOnExit();
									}

								}

							}
						};
						// The method returns lastEntry at once; the pruning runs on and does not
						// affect the result.
						thread.start();
					}
				} catch (Exception ignore) {
				}

			}
			return lastEntry;

		}
	}

	/**
	 * Creates an empty block on first use, which save() then writes under ENTRY.
	 */
	public EntryProperties getEntryProperties() {
		if (entryProperties == null)
			entryProperties = new EntryProperties();
		return entryProperties;
	}

	public Map<String, String> getMapInclude() {
		return mapInclude;
	}

	/**
	 * Ignores null so saveCodeList always gets a map; the map is stored itself and changed is not
	 * raised.
	 */
	public void setMapInclude(Map<String, String> mapInclude) {
		if (mapInclude != null)
			this.mapInclude = mapInclude;
	}

	public Map<String, String> getMapExclude() {
		return mapExclude;
	}

	public void setMapExclude(Map<String, String> mapExclude) {
		if (mapExclude != null)
			this.mapExclude = mapExclude;
	}

	public boolean isAlignmentHorizontal() {
		return alignmentHorizontal;
	}

	public void setAlignmentHorizontal(boolean alignmentHorizontal) {
		if (this.alignmentHorizontal != alignmentHorizontal) {
			this.alignmentHorizontal = alignmentHorizontal;
			setChanged(true);
		}

	}

	public boolean isQuasaraPDF() {
		return quasaraPDF;
	}

	public void setQuasaraPDF(boolean quasaraPDF) {
		if (this.quasaraPDF != quasaraPDF) {
			this.quasaraPDF = quasaraPDF;
			setChanged(true);
		}
	}

	public boolean isBarcodeRegioActive() {
		return barcodeRegioActive;
	}

	/**
	 * Assigns directly and leaves changed alone, so load() can call it without marking the
	 * settings changed.
	 */
	public void setBarcodeRegioActive(boolean barcodeRegioActive) {
		this.barcodeRegioActive = barcodeRegioActive;
	}

	public List<BarcodeRegio> getBarcodeRegioList() {
		return barcodeRegioList;
	}

	/**
	 * Stores the caller's list itself, which saveRegioList later iterates; changed is not raised.
	 */
	public void setBarcodeRegioList(List<BarcodeRegio> barcodeRegioList) {
		this.barcodeRegioList = barcodeRegioList;
	}

	public boolean isQuasaraLogoff() {
		return quasaraLogoff;
	}

	public void setQuasaraLogoff(boolean quasaraLogoff) {
		if (this.quasaraLogoff != quasaraLogoff) {
			this.quasaraLogoff = quasaraLogoff;
			setChanged(true);
		}
	}

	public boolean isQuasaraPDFA() {
		return quasaraPDFA;
	}

	public void setQuasaraPDFA(boolean quasaraPDFA) {
		if (this.quasaraPDFA != quasaraPDFA) {
			this.quasaraPDFA = quasaraPDFA;
			setChanged(true);
		}
	}

	public boolean isQuasaraPDFAJpeg() {
		return quasaraPDFAJpeg;
	}

	public void setQuasaraPDFAJpeg(boolean quasaraPDFAJpeg) {
		if (this.quasaraPDFAJpeg != quasaraPDFAJpeg) {
			this.quasaraPDFAJpeg = quasaraPDFAJpeg;
			setChanged(true);
		}
	}

	public String getQuasaraPDFAJpegQ() {
		return quasaraPDFAJpegQ;
	}

	/**
	 * When the stored value is null, any call counts as a change, even one passing null; otherwise
	 * a differing argument, null included, is stored.
	 */
	public void setQuasaraPDFAJpegQ(String quasaraPDFAJpegQ) {
		if (this.quasaraPDFAJpegQ == null || !this.quasaraPDFAJpegQ.equals(quasaraPDFAJpegQ)) {
			this.quasaraPDFAJpegQ = quasaraPDFAJpegQ;
			setChanged(true);
		}
	}

	public String getLastImportPath() {
		return lastImportPath;
	}

	/**
	 * Same rule as setQuasaraPDFAJpegQ; a null or empty value is kept in memory, but save() then
	 * leaves the file's lastImportPath as it was.
	 */
	public void setLastImportPath(String lastImportPath) {
		if (this.lastImportPath == null || !this.lastImportPath.equals(lastImportPath)) {
			this.lastImportPath = lastImportPath;
			setChanged(true);
		}
	}

}
