/*
 * Turns each scanned document of a batch into one TIFF or PDF file in the SAP batch folder.
 * processDocument first checks that the folder can be written to and collects the document's index
 * values and its first page barcode. It then builds the output name from the configured template,
 * or from the barcode or a zero-padded number, and makes the name unique inside the folder. After
 * the pages are written, a success deletes the source page images, except those marked to keep,
 * and a failure copies the document node into the error document. init loads the SAP settings that
 * processDocument reads throughout, so init must run first.
 */
package quasara.scan.batch.processing;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;

import org.apache.commons.lang.StringUtils;

/**
 * class for processing of SAP-batches
 * 
 * 
 */
public class SAPBatchProcessor extends AbstractBatchProcessor {

	/**
	 * Placeholder in the configured file name template that is replaced by the first non-empty
	 * page barcode.
	 */
	private static final String BARCODE = "$barcode";

	private static final String ZERO = "0";

	private static final String UNDERLINE = "_";

	private ScanSettings.SAPProperties sapSettings;

	public SAPBatchProcessor(BatchViewer owner) {
		super(owner);
	}

	@Override
	public ScanBatchProcessor create(BatchViewer owner) {
		return new SAPBatchProcessor(owner);
	}

	@Override
	protected boolean processDocument(DocNode doc, int number) {
		// Every failure path below sets ok to false, and the finally block reads it to choose
		// between cleanup and error recording.
		boolean ok = true;

		// PDF-Option kontrollieren
		boolean pdf = sapSettings.isPdf() || sapSettings.isPdfA();
		// One timestamp serves both $date/$time and the optional last-modified time, so the name
		// and the file time agree.
		Date start = new Date();
		List<File> pageFiles = null;
		List<File> pageFilesIgnore = null;
		List<File> pageFilesMore = null;
		List<File> pageFilesKeep = null;
		String barcode = "";
		// Verzeichnis für die Batchdatei erzeugen
		File dir = new File(sapSettings.getBatchDir());
		if (!dir.exists())
			dir.mkdirs();
		// A throwaway file is created and deleted to prove the folder is writable before any work
		// is done.
		File test = new File(dir, "write_test");
		if (test.exists() && !test.delete()) {
		}

		try {
			// Schreibtest
			try {
				// If the probe file cannot be created but no exception is thrown, the document
				// fails without a dialog. The finally block still removes the probe.
				if (!test.createNewFile())
					return false;
			} catch (IOException e1) {
				ScanDialogs.showErrorMsg(getOwner(),
						"Kann auf Verzeichnis: " + dir + " nicht schreiben.");
				getOwner().getLogger().error(
						"SAPBatchProcessor Kann auf Verzeichnis: " + dir
								+ " nicht schreiben.");
				return false;
			}
		} finally {
			// delete temporary file
			if (!test.delete())
				test.deleteOnExit();
		}

		// Speichert Inhalte des <index>-Knoten, falls vorhanden, für evtl.
		// Dateinahmensermittlung
		Map<String, String> indexValues = new HashMap<String, String>();
		// Each child of <index> is stored by node name, so a child named "customer" can later fill
		// "$customer" in the template.
		try {
			DocNode index = doc.findNode("index");
			if (index != null) {
				for (int i = 0; i < index.getChildNodeCount(); i++) {
					DocNode childNode = index.getChildNode(i);
					indexValues.put(childNode.getNodeName(),
							childNode.getNodeValue());
				}
			}
		} catch (XmlDocException e) {
			// hier kann nichts gemacht werden.
		}

		// Barcode ermitteln
		if (sapSettings.isBarcodeAsFileName()) {
			// The first page child whose barcode value is non-empty wins. Pages without a barcode
			// are skipped.
			try {
				if (doc.getChildNodeCount() > 0) {

					for (int i = 0; i < doc.getChildNodeCount(); i++) {
						DocNode childNode = doc.getChildNode(i);
						if (childNode.getNodeName().equals("page")) {
							barcode = childNode.getValue("barcode");
							if (StringUtils.isNotEmpty(barcode))
								break;
						}
					}
				}
			} catch (XmlDocException e) {
				// hier kann nichts gemacht werden.
			}
		}

		// Start: Eigentliche Dateiverarbeitung

		File outFile = null;
		try {
			// Fetch filename by use of scriptelements from settings or set
			// a default name
			String sapFileName = sapSettings.getFileName();

			// Substitution order matters: index values go first, so an index child named "date" or
			// "user" replaces "$date" or "$user" before the built-in values do.
			if (StringUtils.isNotEmpty(sapFileName)) {

				// local index-values
				for (Map.Entry<String, String> entry : indexValues.entrySet()) {
					String replace = "$" + entry.getKey();
					if (sapFileName.contains(replace))
						sapFileName = sapFileName.replace(replace, entry
								.getValue());
				}

				// Replace barcode
				if (sapFileName.contains(BARCODE)) {
					// A template that uses $barcode makes a missing barcode fatal for this
					// document.
					if (StringUtils.isNotEmpty(barcode))
						sapFileName = sapFileName.replace(BARCODE, barcode);
					else
						throw new Exception("barcode empty");
				}

				// Replace filingdate and filingtime
				if (sapFileName.contains("$date")
						|| sapFileName.contains("$time")) {
					// $date becomes yyyyMMdd and $time becomes HHmmss, both taken from the start
					// time.
					if (sapFileName.contains("$date")) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd");
						sapFileName = sapFileName.replace("$date", sdf
								.format(start));
					}
					if (sapFileName.contains("$time")) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"HHmmss");
						sapFileName = sapFileName.replace("$time", sdf
								.format(start));
					}
				}

				// Replace $user
				if (sapFileName.contains("$user")) {
					// The configured filing user is used when it is set; otherwise the user.name
					// of the running JVM is used.
					String filingUserName = getOwner()
							.getEntrySettings().getFilingUserName();
					if (!StringUtils.isEmpty(filingUserName))
						sapFileName = sapFileName.replace("$user",
								filingUserName);
					else
						sapFileName = sapFileName.replace("$user", System
								.getProperty("user.name"));
				}

				// Replace batchnumber
				if (sapFileName.contains("$nr")) {
					String filingNumber = getOwner()
							.getEntrySettings().getFilingNumber();
					if (filingNumber != null && !filingNumber.isEmpty())
						sapFileName = sapFileName.replace("$nr",
								filingNumber);
					else
						throw new Exception("error getting batchnumber");
				}
			} else {

				// Falls Barcode im Dateinamen verwendet werden soll, aber
				// Barcode leer
				// ist, Fehler werden.
				if (sapSettings.isBarcodeAsFileName()) {
					// Without a template, the barcode-as-name option still requires a barcode and
					// fails the document when there is none.
					if (StringUtils.isEmpty(barcode))
						throw new Exception("barcode empty");
				}
			}

			// start page-processing
			List<List<File>> pages = getPages(doc, pdf);
			// The four lists are read by position and are kept for the cleanup in the finally
			// block.
			pageFiles = pages.get(0);
			pageFilesMore = pages.get(1);
			pageFilesIgnore = pages.get(2);
			pageFilesKeep = pages.get(3);

			// lastId is the number plus one, padded to 8 digits: number 4 gives "00000005".
			int lastId = number + 1;
			String outFileName = null;
			// new or default filename
			if (StringUtils.isNotEmpty(sapFileName)) {
				// $pageNr is filled last, with the same 8-digit number.
				outFileName = sapFileName.replace("$pageNr",
						StringUtils.leftPad(String.valueOf(lastId), 8,
								ZERO));
			} else {
				if (StringUtils.isEmpty(barcode))
					outFileName = StringUtils.leftPad(String
							.valueOf(lastId), 8, ZERO);
				else
					outFileName = barcode;
			}

			// file-extension
			String ext;
			if (pdf) {
				ext = sapSettings.isExtPdf() ? DOT_PDF_PART : DOT_PDF_FAX_PART;
			} else {
				ext = DOT_TIF;
			}

			// sanitize filename
			outFileName = sanitizeFilename(outFileName);

			outFile = new File(sapSettings.getBatchDir(), outFileName
					+ ext);

			// filecheck depending on some variables
			if (StringUtils.isEmpty(barcode) && StringUtils.isEmpty(sapFileName)) {
				// exists number in 8 digits already?
				while (outFile.exists()) {
					// Numbered names move on to the next free number ("00000005" taken gives
					// "00000006"). Barcode or template names get a counter suffix instead:
					// "ABC.tif" taken gives "ABC_1.tif", then "ABC_2.tif".
					lastId++;
					outFileName = StringUtils.leftPad(String
							.valueOf(lastId), 8, ZERO);
					outFileName = sanitizeFilename(outFileName);
					outFile = new File(sapSettings.getBatchDir(),
							outFileName + ext);
				}
			} else {
				int count = 0;
				while (outFile.exists()) {
					count++;
					outFileName = sanitizeFilename(outFileName);
					outFile = new File(sapSettings.getBatchDir(),
							outFileName + UNDERLINE + count + ext);
				}
			}

			// write pages to file depending on file-type
			if (!pdf) {
				// TIFF output is written as a single multi-page file. PDF output can fail without
				// an exception, which is reported through the return value.
				getMpTiff(pageFiles, outFile);
			} else {
				Image2PDFA image2pdfA = new Image2PDFA(getOwner(),
						sapSettings.isPdfA());
				if (!image2pdfA.run(pageFiles, outFile.getAbsolutePath()))
					ok = false;
			}

		} catch (Exception e) {
			// The stack trace is logged and shown, and ok is set to false so the finally block
			// records the document as failed.
			StackTraceElement[] str = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length; i++) {
				sb.append(str[i]).append(ScanSettings.LS);
			}
			String string = "Error" + ScanSettings.LS + sb + ScanSettings.LS
					+ e.getMessage();
			BatchViewer.getLogger().error(
					"processDocument \n" + string);
			ScanDialogs.showExceptionMsg(getOwner(),
					"processDocument", string);
			ok = false;
		} finally {
			if (ok) {
				// handle modified-times
				if (sapSettings.isMinTime()) {
					// With the minimum-time option, the output's modification time is set to the
					// start time, and the method waits until at least one second has passed since
					// the start, so consecutive outputs get distinct second-level timestamps.
					long startTime = start.getTime();
					if (outFile != null)
						outFile.setLastModified(startTime);
					long iDiff = new Date().getTime() - startTime;
					if (iDiff < 1000) {
						try {
							Thread.sleep(1000 - iDiff);
						} catch (InterruptedException e1) {
						}
					}
				}
				// Source images are deleted only after success, and only if they are not in the
				// keep list.
				if (pageFiles != null)
					for (File file : pageFiles) {
						if (!pageFilesKeep.contains(file))
							ScanUtils.deleteFile(file);
					}

				if (pageFilesMore != null) {
					for (File file : pageFilesMore) {
						if (!pageFilesKeep.contains(file))
							ScanUtils.deleteFile(file);
					}
				}

				if (pageFilesIgnore != null) {
					for (File file : pageFilesIgnore) {
						if (!pageFilesKeep.contains(file))
							ScanUtils.deleteFile(file);
					}
				}
			} else {
				// copy document-header with errors in error-xml-document
				try {
					// On failure the whole document node is copied into the error document.
					getErrDoc().Root.copyNode(doc);
				} catch (XmlDocException e) {
					StackTraceElement[] str = e.getStackTrace();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < str.length; i++) {
						sb.append(str[i]).append(ScanSettings.LS);
					}
					String string = "Error" + ScanSettings.LS + sb
							+ ScanSettings.LS + e.getMessage();
					BatchViewer.getLogger().error(string);
					ScanDialogs.showExceptionMsg(getOwner(),
							"processDocument", string);
				}

			}
		}

		return ok;
	}

	private static String sanitizeFilename(String name) {
		return name.replaceAll("[\\\\/:\"*?<>|]", "-");
	}

	@Override
	public void init() {
		// Accompanying-document handling is switched on only when the SAP settings ask for it;
		// otherwise the inherited flags stay as they are.
		sapSettings = getSettings().getSapProperties();
		if (sapSettings.isAccompDoc()) {
			hasAccompDoc = true;
			accDocAppend = sapSettings.isAccDocAppend();
		}

	}

	// not necessary for SAP
	@Override
	protected void setPostProcessingCount(int i) {
	}
}
