/*
 * Runs one scan batch: execute loads the batch XML, counts documents and pages for a Swing status
 * panel, then passes each document node to processDocument in order. It removes the handled nodes
 * from the batch file and saves the file back, including after a failure or a cancel. When
 * hasAccompDoc is set, the root's first child is an accompanying document, and getPages merges its
 * pages before or after every other document's pages. The default processDocument copies a failing
 * document into a BatchError.xml beside the batch file, which is saved only when it holds entries.
 * getPages, readImage, readImageColor and getMpTiff convert page images into JPEG or TIFF files
 * and multi-page TIFFs, and every progress update is posted to the Swing event thread.
 */
package quasara.scan.batch.processing;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import ges.common.utils.Tools;
import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.SwingUtilities;

import quasara.scan.viewer.BatchLabel;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;

public abstract class AbstractBatchProcessor implements ScanBatchProcessor {

	private static final String ERROR = "Error";
	private static final String FILE = "file";
	protected static final String PROCESS_DOCUMENT = "processDocument";
	private static final String GELADEN = "geladen";
	protected static final String PAGE = "page";
	private static final String GES = "ges";
	protected static final String DOT_TMP = ".tmp";
	private static final String DOT_JPG = ".jpg";
	private static final String STREAM = "stream";
	protected static final String DOT_TIF = ".tif";
	protected static final String FILE_LOAD = "FileLoad";
	protected static final String DOT_PDF = ".pdf";
	public static final String DOT_PDF_FAX_PART = ".pdf.fax.part";
	public static final String DOT_PDF_PART = ".pdf.part";
	/**
	 * When true, the root's first child is treated as the accompanying document: it is left out of
	 * documentCount, is never passed to processDocument, and is merged into each document by
	 * getPages.
	 */
	protected boolean hasAccompDoc;
	protected final BatchViewer owner;
	/**
	 * Number of real documents in the batch, which excludes the accompanying document; execute
	 * uses it to bound the processing loop.
	 */
	private int documentCount;
	private final File batchFile;
	private final String errFile;
	private XmlDoc errDoc;
	private StatusPanel progress;
	protected ScanSettings settings;
	private int pageCount;
	/**
	 * Set by execute while handling index 0, which happens before index 1 is processed, so
	 * processDocument and getPages can already rely on it.
	 */
	protected DocNode accompDoc;
	/**
	 * Chooses the merge order in getPages: true puts the document's pages first, then the
	 * accompanying pages; false puts the accompanying pages first.
	 */
	protected boolean accDocAppend;

	protected AbstractBatchProcessor(BatchViewer owner) {
		super();
		this.batchFile = owner.getBatchFile();
		// Error documents are collected in BatchError.xml in the same directory as the batch file.
		this.errFile = Tools.includeTrailingBackslash(batchFile.getParent()) + "BatchError.xml";
		this.owner = owner;
		try {
			this.settings = owner.getSettings();
		} catch (Exception e1) {
			StackTraceElement[] stackTrace = e1.getStackTrace();
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < stackTrace.length; i++) {
				builder.append(stackTrace[i]).append(ScanSettings.LS);
			}
			final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e1.getMessage(); //$NON-NLS-1$
			BatchViewer.getLogger().error(report);
		}
	}

	public ScanSettings getSettings() {
		return settings;
	}

	@Override
	public Boolean execute() {
		try {
			// A failing init returns false before the try whose finally closes the progress panel,
			// so no panel is created or finished in that case.
			init();
		} catch (Exception e) {
			return false;
		}
		BatchViewer.getLogger().trace("Settings nicht null: " + (settings != null));
		try {
			XmlDoc batchDoc = new XmlDoc();
			BatchViewer.getLogger().trace("Batchfile " + batchFile);
			batchDoc.loadFromFile(batchFile);
			// Must come before the count helpers below, because they silently skip a null panel.
			setProgress(new StatusPanel());
			initProgress(getProgress());
			if (hasAccompDoc) {
				// Example: a root with 4 children and an accompanying document gives 3 documents;
				// the first child is not counted.
				setDocumentCount(batchDoc.Root.getChildNodeCount() - 1); 
			} else {
				setDocumentCount(batchDoc.Root.getChildNodeCount());				
			}
			if (getDocumentCount() == 0) {
				ScanDialogs.showInfoMsg(owner, ScanConstants.BUNDLE.getString("info.batch.empty"));
				return false;
			}
			initProgressDocuments(getDocumentCount(), getProgress());
			if (hasAccompDoc) {
				// Each document is counted with the accompanying pages added. Example: an
				// accompanying document with 2 children and documents with 3 and 4 children give
				// (3+2)+(4+2)=11. Child nodes are counted whatever their name.
				int pagesAccompDoc = batchDoc.Root.getChildNode(0).getChildNodeCount();
				for (int i = 1; i < batchDoc.Root.getChildNodeCount(); i++) {
					pageCount += batchDoc.Root.getChildNode(i).getChildNodeCount() + pagesAccompDoc;
				}
			} else {
				for (int i = 0; i < batchDoc.Root.getChildNodeCount(); i++) {
					pageCount += batchDoc.Root.getChildNode(i).getChildNodeCount(); 
				}	
			}
			initTotalPages(pageCount, getProgress());

			BatchViewer.getLogger().trace(GELADEN);
			// An existing error file is loaded so new failures are added to earlier entries
			// instead of replacing them.
			errDoc = new XmlDoc();
			// wenn fehlerfile existiert -> \u00f6ffnen
			if ((new File(errFile)).exists()) {
				BatchViewer.getLogger().trace("\u00f6ffne Errfile " + errFile);
				errDoc.loadFromFile(errFile);
				BatchViewer.getLogger().trace(GELADEN);
			}

			try {
				BatchViewer.getLogger().debug("Beginn der Verarbeitung");
				// Nodes are collected here and removed only in the finally, so the child indices
				// used by the loop stay valid during iteration.
				List<DocNode> nodesToRemove = new ArrayList<DocNode>();
				try {
					int totalDocCount = getDocumentCount(); 
					if (hasAccompDoc) {
						totalDocCount += 1;
					}
					// The loop runs over raw child indices; with an accompanying document it
					// covers one extra index so that the last document is reached.
					for (int i = 0; i < totalDocCount; i++) {
						DocNode doc = batchDoc.Root.getChildNode(i);
						BatchViewer.getLogger().trace("doc "+i);
						// Index 0 is skipped when hasAccompDoc is set, and processDocument
						// receives a zero-based number that leaves the accompanying document out.
						if (!hasAccompDoc || i > 0) { // nicht 0 bei hasAccompDoc
							boolean processDocument;
							if (hasAccompDoc) {
								processDocument = processDocument(doc, i-1);
							} else {
								processDocument = processDocument(doc, i);
							}
							// On failure the method returns at once; the finally still removes the
							// documents handled so far, so the failing one and all later ones stay
							// in the batch file.
							if (!processDocument) {
								return false;
							}
							nodesToRemove.add(doc);
							countProgressDocuments(getProgress());
							if (getProgress().isCancel()) {
								// After a cancel, the count passed is the loop index plus one.
								// Example: without an accompanying document, cancelling after the
								// third document (i=2) passes 3.
								setPostProcessingCount(i + 1);
								break;
							}
						}
						// This is assigned after the processing branch, so the node is known
						// before index 1 is handled.
						if (hasAccompDoc && i == 0) {
							accompDoc = doc;
						}
					}
					// Only when every document was handled are the accompanying node and its page
					// image files removed too.
					if (hasAccompDoc && nodesToRemove.size() == getDocumentCount()) { // keep it for the documents left after a cancel
						nodesToRemove.add(accompDoc);
						for (int i = 0; i < accompDoc.getChildNodeCount(); i++) {
							DocNode page = accompDoc.getChildNode(i);
							if (page.getNodeName().equals(PAGE)) {
								String fileName = page.getValue(FILE);
								ScanUtils.deleteFile(new File(fileName));
							}
						}
					}
				} finally {
					// Runs even when a document fails or an exception escapes, so the saved batch
					// file keeps only the documents not yet processed.
					for (DocNode node: nodesToRemove) {
						node.remove();
					}
					batchDoc.saveFileBack();
				}
				// The batch file is deleted only if the document count reads zero at this point;
				// it was nonzero on entry, so this depends on setDocumentCount being called during
				// processing.
				if (getDocumentCount() == 0) {
					if (batchFile != null && batchFile.exists()) {
						ScanUtils.deleteFile(batchFile);
					}
				}
				BatchViewer.getLogger().debug("Ende der Verarbeitung");
				return true;
			} catch (Exception e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				final StringBuilder builder = new StringBuilder();
				for (int i = 0; i < stackTrace.length; i++) {
					builder.append(stackTrace[i]).append(ScanSettings.LS);
				}
				final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
				BatchViewer.getLogger().error(report);
				ScanDialogs.showExceptionMsg(owner, "[S011] Fehler bei der Verarbeitung", report);
				return false;
			} finally {
				// The error file is written only when it has at least one entry, whether
				// processing succeeded or failed.
				if (errDoc != null) {
					if (errDoc.Root.getChildNodeCount() > 0) {
						errDoc.saveToFile(errFile);
					}
				}
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < stackTrace.length; i++) {
				builder.append(stackTrace[i]).append(ScanSettings.LS);
			}
			final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
			BatchViewer.getLogger().error(report);
			ScanDialogs.showExceptionMsg(owner, "[S012] Fehler bei der Verarbeitung", report);

			return false;
		} finally {
			// This finally does not run when init fails, because that return happens outside this
			// try.
			progressFinished(getProgress());
		}
	}
	
	/**
	 * Like the other static progress helpers, this ignores a null panel and posts the update to
	 * the Swing event thread via invokeLater, because the panel is a Swing component.
	 */
	protected static void progressFinished(final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				progress.finished();
			}
		});
	}

	public static void initProgressPages(final int pageCount,
			final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				progress.setCurrentPageCount(pageCount);
			}
		});
	}

	public static void initTotalPages(final int pageCount,
			final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				progress.setPageCount(pageCount);
			}
		});
	}

	public static void initProgressDocuments(final int documentCount, final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				progress.setDocumentCount(documentCount);
			}
		});
	}

	protected abstract void setPostProcessingCount(int count);

	public static void countProgressDocuments(final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				progress.countDocuments();
			}
		});

	}

	public static void countProgressPages(final StatusPanel progress) {
		if (progress == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				progress.countPages();
			}
		});

	}

	/**
	 * Unlike the static helpers, this has no null check; execute calls it right after creating the
	 * panel.
	 */
	private void initProgress(final StatusPanel progress) {
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				owner.setStatusPanel(progress);
			}
		});
	}

	/**
	 * The default handling collects the file attribute of each child named page. If collecting
	 * succeeds, those image files are deleted and true is returned; if it throws, the document
	 * node is copied into errDoc and false is returned, which makes execute stop.
	 */
	protected boolean processDocument(DocNode doc, int number) {
		boolean ok = true;
		List<String> pageFiles = null;
		try {
			pageFiles = new ArrayList<String>(doc.getChildNodeCount());
			for (int i = 0; i < doc.getChildNodeCount(); i++) {
				DocNode page = doc.getChildNode(i);
				if (page.getNodeName().equals(PAGE)) {
					String fileName = page.getValue(FILE);
					pageFiles.add(fileName);
				}
			}
		} catch (Exception e) { // bearbeitungsfehler
			StackTraceElement[] stackTrace = e.getStackTrace();
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < stackTrace.length; i++) {
				builder.append(stackTrace[i]).append(ScanSettings.LS);
			}
			final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
			BatchViewer.getLogger().error(PROCESS_DOCUMENT + " " + report);
			ScanDialogs.showExceptionMsg(owner, PROCESS_DOCUMENT, report);
			ok = false;
		}

		// Files are deleted only after all names were read, so a failure partway through deletes
		// nothing.
		if (ok) {
			if (pageFiles != null) {
				for (String file : pageFiles) {
					ScanUtils.deleteFile(new File(file));
				}
			}
		} else { // err doc
			try {
				// errDoc is created in execute before any document is processed, so it is set
				// whenever execute calls this.
				errDoc.Root.copyNode(doc);
			} catch (XmlDocException e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				final StringBuilder builder = new StringBuilder();
				for (int i = 0; i < stackTrace.length; i++) {
					builder.append(stackTrace[i]).append(ScanSettings.LS);
				}
				final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
				BatchViewer.getLogger().error(report);
				ScanDialogs.showExceptionMsg(owner, PROCESS_DOCUMENT, report);
			}
		}
		return ok;
	}

	public BatchViewer getOwner() {
		return owner;
	}

	public XmlDoc getErrDoc() {
		return errDoc;
	}
	
	public int getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
	}

	public StatusPanel getProgress() {
		return progress;
	}

	public void setProgress(StatusPanel progress) {
		this.progress = progress;
	}
	
	/**
	 * Returns four lists in fixed order: the files to output (originals or converted copies), the
	 * originals that were replaced by a converted copy, the pages marked IGNORE, and the
	 * accompanying document's original files. Callers index the result by these positions.
	 */
	protected List<List<File>> getPages(DocNode doc, boolean pdf) throws
			XmlDocException {
		List<File> pageFiles = new ArrayList<File>(doc.getChildNodeCount());
		List<File> pageFilesIgnore = new ArrayList<File>(doc.getChildNodeCount());
		// original files of pages that were converted into temp files
		List<File> pageFilesMore = new ArrayList<File>(doc.getChildNodeCount());
		// pages to be kept, ie they will be part of the next multi page step
		List<File> pageFilesKeep = new ArrayList<File>(doc.getChildNodeCount());

		int count = 0;
		// The merged document is built in a separate XmlDoc from cloned JDOM nodes, so the batch
		// tree itself is not changed by the merge.
		if (hasAccompDoc) {
			for (int i = 0; i < accompDoc.getChildNodeCount(); i++) {
				DocNode page = accompDoc.getChildNode(i);
				if (page.getNodeName().equals(PAGE)) {
					String fileName = page.getValue(FILE);
					pageFilesKeep.add(new File(fileName));
				}
			}	
			XmlDoc tmpDoc = new XmlDoc();
			if (accDocAppend) {
				doc = tmpDoc.Root.copyNode(doc);
				for (int i = 0; i < accompDoc.getChildNodeCount(); i++) {
					doc.getJDomNode().addContent(accompDoc.getChildNode(i).getJDomNode().clone());
				}
			} else {
				DocNode docTmp = tmpDoc.Root.copyNode(accompDoc);
				for (int i = 0; i < doc.getChildNodeCount(); i++) {
					docTmp.getJDomNode().addContent(doc.getChildNode(i).getJDomNode().clone());
				}
				doc = docTmp;
			}
		}
		for (int i = 0; i < doc.getChildNodeCount(); i++) {
			DocNode page = doc.getChildNode(i);
			if (page.getNodeName().equals(PAGE)) {
				count++;
			}
		}
		// The per-document page total counts only children named page, including any merged
		// accompanying pages.
		initProgressPages(count, getProgress());
		for (int i = 0; i < doc.getChildNodeCount(); i++) {
			DocNode page = doc.getChildNode(i);
			if (page.getNodeName().equals(PAGE)) {
				String fileName = page.getValue(FILE);
				// With preview active, each page's preview attribute picks the path: COLOR may
				// rescale or convert to colour output, BW always converts to grayscale, IGNORE
				// drops the page into its own list, and any other value follows the colour rules
				// without the DPI check.
				if (getOwner().getSettings().isPreviewActive()) {
					String preview = page.getValue("preview");
					if (preview.equals("COLOR")) {
						// A colour page is converted when a preview colour DPI other than empty or
						// "100" is set, or when building a PDF from a .tif source; "100" means no
						// rescale is needed.
						if ((getOwner().getSettings().getPreviewDPIColor() != null && !getOwner().getSettings().getPreviewDPIColor().isEmpty() && !getOwner().getSettings().getPreviewDPIColor().equals("100")) ||
							(pdf && fileName.endsWith(DOT_TIF))) {
							// convert and store in tmp file to be deleted later in this case
							pageFiles.add(readImageColor(new File(fileName), pdf));
							pageFilesMore.add(new File(fileName));
						} else if (getOwner().getSettings().getColor() == 0) { 
							// BW
							pageFiles.add(new File(fileName));
						} else if (getOwner().getSettings().isJpeg()){ // color -> jpeg
							pageFiles.add(readImageColor(new File(fileName), pdf));
							pageFilesMore.add(new File(fileName));
						} else {
							pageFiles.add(new File(fileName));
						}
					} else if (preview.equals("BW")) {
						pageFilesMore.add(new File(fileName));
						pageFiles.add(readImage(new File(fileName), pdf));
					} else if (preview.equals("IGNORE")) {
						pageFilesIgnore.add(new File(fileName));
					} else if (pdf && fileName.endsWith(DOT_TIF)) {
						pageFiles.add(readImageColor(new File(fileName), pdf));
						pageFilesMore.add(new File(fileName));
					} else if (getOwner().getSettings().getColor() == 0) { 
						pageFiles.add(new File(fileName));
					} else if (getOwner().getSettings().isJpeg()) {
						pageFiles.add(readImageColor(new File(fileName), pdf));
						pageFilesMore.add(new File(fileName));
					} else {
						pageFiles.add(new File(fileName));
					}			
				} else { // no preview active
					// Without preview, a .tif page bound for a PDF is loaded to inspect its type.
					// Any type other than one-bit binary is converted; a binary page follows the
					// colour and JPEG settings like any other page.
					if (pdf && fileName.endsWith(DOT_TIF)) {
						RenderedOp op = JAI.create(FILE_LOAD, fileName);
						if (new ImageTypeSpecifier(op).getBufferedImageType() != BufferedImage.TYPE_BYTE_BINARY) {
							pageFiles.add(readImageColor(new File(fileName), pdf));
							pageFilesMore.add(new File(fileName));
						} else if (getOwner().getSettings().getColor() == 0) { 
							// BW
							pageFiles.add(new File(fileName));
						} else if (getOwner().getSettings().isJpeg()){ // color -> jpeg
							pageFiles.add(readImageColor(new File(fileName), pdf));
							pageFilesMore.add(new File(fileName));
						} else {
							pageFiles.add(new File(fileName));
						}
						// The loaded op is used only for the type check and is released before the
						// next page.
						op.dispose();
					} else if (getOwner().getSettings().getColor() == 0) { 
						pageFiles.add(new File(fileName));
					} else if (getOwner().getSettings().isJpeg()) {
						pageFiles.add(readImageColor(new File(fileName), pdf));
						pageFilesMore.add(new File(fileName));
					} else {
						pageFiles.add(new File(fileName));
					}
				}
				countProgressPages(getProgress());
			}
		}
		List<List<File>> returnValues = new ArrayList<List<File>>();
		returnValues.add(pageFiles);
		returnValues.add(pageFilesMore);
		returnValues.add(pageFilesIgnore);
		returnValues.add(pageFilesKeep);
		return returnValues;
	}

	/**
	 *  color read only temp. -> best way to delete afterwards is to use temp directory!
	 */
	private File readImageColor(File file, boolean pdf) {
		// Opens the page as a seekable stream for JAI, optionally rescales it, draws it onto an
		// RGB image and writes that as JPEG or JPEG-compressed TIFF. It returns the new file, or
		// null after showing an error dialog.
		FileSeekableStream fin;
		try {
			fin = new FileSeekableStream(file);
		} catch (IOException e) {	
			ScanDialogs.showExceptionMsg(getOwner(), PROCESS_DOCUMENT, ERROR + ScanSettings.LS + file + ScanSettings.LS + e.getMessage());
			return null;
		}
		RenderedOp create = JAI.create(
				STREAM, fin);
		RenderedOp original = create;
		// The preview DPI is applied as a percentage factor: "150" scales by 1.5f and "100" by
		// 1.0f; a non-numeric value leaves the image unscaled.
		if (getOwner().getSettings().isPreviewActive()) {
			String previewDPIColor = getOwner().getSettings().getPreviewDPIColor();
			if (previewDPIColor != null) {
				try {
					original = BatchLabel.renderScale(create, 
							Integer.parseInt(previewDPIColor) / 100.0f);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
		}
		
		// create an empty image containing no data and
		// draw the ARGB image over it
		BufferedImage bimg = new BufferedImage(original.getWidth(),
				original.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Drawing onto a TYPE_INT_RGB image drops any alpha channel, which the JPEG writer needs.
		BufferedImage bufferImage = original.getAsBufferedImage();
		bimg.createGraphics().drawImage(bufferImage, 0, 0, null);
		
		// save image as .jpg
		if (getOwner().getSettings().isJpeg() || pdf) {
			try {
				String fileName = null;
				// New files go into the owner's input directory under a fresh id when that
				// directory is set, otherwise into a temp file with the .jpg suffix.
				if (getOwner().getInputDir() != null) {
					fileName = new File(getOwner().getInputDir(), Tools.newId()
							+ DOT_JPG).getAbsolutePath();
				} else {
					fileName = File.createTempFile(GES, DOT_JPG).getAbsolutePath();
				}
				try {
					final Iterator<ImageWriter> iter = ImageIO
							.getImageWritersByFormatName("jpeg");
					final ImageWriter writer = iter.next();
					try {
						final ImageWriteParam iwp = writer.getDefaultWriteParam();
						iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
						if (getOwner().getSettings().isJpeg()) {
							// The quality setting is a percentage, for example 80 becomes 0.8f;
							// PDF output without the JPEG setting uses a fixed 0.85f.
							float quality = getOwner().getSettings().getQuality() / 100f;
							iwp.setCompressionQuality(quality);
						} else {
							iwp.setCompressionQuality(.85f);
						}
						// Output goes to a .tmp sibling first and is renamed afterwards, so a
						// partly written image never carries the final name.
						final FileImageOutputStream output = new FileImageOutputStream(
								new File(fileName + DOT_TMP));
						try {
							writer.setOutput(output);
							final IIOImage image = new IIOImage(bimg, null, null);
							writer.write(null, image, iwp);
						} finally {
							output.close();
						}
					} finally {
						writer.dispose();
					}
				} finally {
					fin.close();
					bimg.flush();
					bimg = null;
				}
				File outFile = new File(fileName);
				new File(fileName + DOT_TMP).renameTo(outFile);
				return outFile;
			} catch (final Exception e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				final StringBuilder builder = new StringBuilder();
				for (int i = 0; i < stackTrace.length; i++) {
					builder.append(stackTrace[i]).append(ScanSettings.LS);
				}
				final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
				ScanDialogs.showExceptionMsg(getOwner(), ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsJpeg"),
						report);

				return null;
			}
		} else {
			try {
				String fileName = null;
				if (getOwner().getInputDir() != null) {
					fileName = new File(getOwner().getInputDir(), Tools.newId()
							+ DOT_TIF).getAbsolutePath();
				} else {
					fileName = File.createTempFile(GES, DOT_TIF).getAbsolutePath();
				}
				final OutputStream out = new FileOutputStream(fileName + DOT_TMP);
				try {
					final TIFFEncodeParam param = new TIFFEncodeParam();
					param.setCompression(TIFFEncodeParam.COMPRESSION_JPEG_TTN2);

					// The DPI setting is parsed as a double and truncated to a whole number over 1
					// for both fields, for example "300.5" becomes 300/1; the second pair in each
					// array is zero.
					final TIFFField fieldX = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1,
							new long[][] {
								{ (long) Double.parseDouble(getOwner().getSettings().getDpi()), 1 },
										{ 0, 0 } });
					final TIFFField fieldY = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1,
							new long[][] {
								{ (long) Double.parseDouble(getOwner().getSettings().getDpi()), 1 },
										{ 0, 0 } });
					param.setExtraFields(new TIFFField[] { fieldX, fieldY });

					final TIFFImageEncoder enc = new TIFFImageEncoder(out, param);
					enc.encode(bimg);
				} finally {
					out.close();
					fin.close();
					bimg.flush();
					bimg = null;
				}
				File outFile = new File(fileName);
				// note: this only works with same volume
				new File(fileName + DOT_TMP).renameTo(outFile);
				return outFile;
			} catch (Exception e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				final StringBuilder builder = new StringBuilder();
				for (int i = 0; i < stackTrace.length; i++) {
					builder.append(stackTrace[i]).append(ScanSettings.LS);
				}
				final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
				ScanDialogs.showExceptionMsg(getOwner(),
						ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsTiffColor"),
						report);

				return null;
			}
		}
	}

	/**
	 * used for final and pages to be converted for previewing 
	 */
	protected File readImage(File file, boolean pdf) {
		// Works like readImageColor but draws onto an 8-bit grayscale image and takes its scale
		// from the BW preview DPI. The try-with-resources closes the input stream on every path,
		// and errors while opening or rendering reach the outer catch, which returns null.
		try (FileSeekableStream fin = new FileSeekableStream(file)) {
			RenderedOp create = JAI.create(
					STREAM, fin);
			RenderedOp original = create;
			if (getOwner().getSettings().isPreviewActive()) {
				String previewDPIBW = getOwner().getSettings().getPreviewDPIBW();
				if (previewDPIBW != null) {
					try {
						original = BatchLabel.renderScale(create, 
								Integer.parseInt(previewDPIBW) / 100.0f);
					} catch (NumberFormatException e) {
						// ignore
					}
				}
			}
			// Drawing into TYPE_BYTE_GRAY converts a colour or binary source to 8-bit gray before
			// encoding.
			BufferedImage bimg = new BufferedImage(original.getWidth(),
					original.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			BufferedImage bufferImage = original.getAsBufferedImage();
			bimg.createGraphics().drawImage(bufferImage, 0, 0, null);

			// save image as .jpg
			if (getOwner().getSettings().isJpeg() || pdf) {
				try {
					String fileName = null;
					if (getOwner().getInputDir() != null) {
						fileName = new File(getOwner().getInputDir(), Tools.newId()
								+ DOT_JPG).getAbsolutePath();
					} else {
						fileName = File.createTempFile(GES, DOT_JPG).getAbsolutePath();
					}
					try {
						final Iterator<ImageWriter> iter = ImageIO
								.getImageWritersByFormatName("jpeg");
						final ImageWriter writer = iter.next();
						try {
							final ImageWriteParam iwp = writer.getDefaultWriteParam();
							iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
							if (getOwner().getSettings().isJpeg()) {
								float quality = getOwner().getSettings().getQuality() / 100f;
								iwp.setCompressionQuality(quality);
							} else {
								iwp.setCompressionQuality(.85f);
							}
							File imageFile = new File(fileName + DOT_TMP);
							final FileImageOutputStream output = new FileImageOutputStream(
									imageFile);
							try {
								writer.setOutput(output);
								final IIOImage image = new IIOImage(bimg, null, null);
								writer.write(null, image, iwp);
							} finally {
								output.close();
							}
						} finally {
							writer.dispose();
						}
					} finally {
						bimg.flush();
						bimg = null;
					}
					File outFile = new File(fileName);
					new File(fileName + DOT_TMP).renameTo(outFile);
					return outFile;
				} catch (final Exception e) {
					StackTraceElement[] stackTrace = e.getStackTrace();
					final StringBuilder builder = new StringBuilder();
					for (int i = 0; i < stackTrace.length; i++) {
						builder.append(stackTrace[i]).append(ScanSettings.LS);
					}
					final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
					ScanDialogs.showExceptionMsg(getOwner(), ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsJpeg"),
							report);

					return null;
				}
			} else {
				try {
					String fileName = null;
					if (getOwner().getInputDir() != null) {
						fileName = new File(getOwner().getInputDir(), Tools.newId()
								+ DOT_TIF).getAbsolutePath();
					} else {
						fileName = File.createTempFile(GES, DOT_TIF).getAbsolutePath();
					}
					final OutputStream out = new FileOutputStream(fileName + DOT_TMP);
					try {
						final TIFFEncodeParam param = new TIFFEncodeParam();
						param.setCompression(TIFFEncodeParam.COMPRESSION_JPEG_TTN2);

						final TIFFField fieldX = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1,
								new long[][] {
									{ (long) Double.parseDouble(getOwner().getSettings().getDpi()), 1 },
											{ 0, 0 } });
						final TIFFField fieldY = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1,
								new long[][] {
									{ (long) Double.parseDouble(getOwner().getSettings().getDpi()), 1 },
											{ 0, 0 } });
						param.setExtraFields(new TIFFField[] { fieldX, fieldY });

						final TIFFImageEncoder enc = new TIFFImageEncoder(out, param);
						enc.encode(bimg);
					} finally {
						out.close();
						bimg.flush();
						bimg = null;
					}
					File outFile = new File(fileName);
					new File(fileName + DOT_TMP).renameTo(outFile);
					return outFile;
				} catch (Exception e) {
					StackTraceElement[] stackTrace = e.getStackTrace();
					final StringBuilder builder = new StringBuilder();
					for (int i = 0; i < stackTrace.length; i++) {
						builder.append(stackTrace[i]).append(ScanSettings.LS);
					}
					final String report = ERROR + ScanSettings.LS + builder + ScanSettings.LS + e.getMessage(); //$NON-NLS-1$
					ScanDialogs.showExceptionMsg(getOwner(),
							ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsTiffColor"),
							report);

					return null;
				}
			}
		} catch (Exception e) {
			// Reached for failures before the encoding branches, such as a missing file or an
			// image JAI cannot decode.
			ScanDialogs.showExceptionMsg(getOwner(), PROCESS_DOCUMENT, ERROR + ScanSettings.LS + file + ScanSettings.LS + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Writes every page into one multi-page TIFF at file, in list order: the first page becomes
	 * the source of the FileStore operation and the rest are attached as extra images.
	 */
	protected static void getMpTiff(List<File> pageFiles, File file) {
		BatchViewer.getLogger().trace("getMpTiff");
		List<RenderedImage> vImages = new ArrayList<RenderedImage>();
		ParameterBlock pb = new ParameterBlock();
		List<File> vFile = new ArrayList<File>();
		int i = 0;
		boolean isBinary = true;
		for (File page : pageFiles) {
			RenderedOp op = JAI.create(
					FILE_LOAD,
					page.getAbsolutePath());
			// A single page that is not one-bit binary switches the whole file from Group 4 to the
			// other compression.
			if (new ImageTypeSpecifier(op).getBufferedImageType() != BufferedImage.TYPE_BYTE_BINARY) {
				isBinary = false;
			}
			if (i == 0) {
				pb.addSource(op);
			} else {
				vImages.add(op);
				vFile.add(page);
			}
			i++;
		}
		TIFFEncodeParam param = new TIFFEncodeParam();
		if (isBinary) {
            param.setCompression(
                    TIFFEncodeParam.COMPRESSION_GROUP4);
            param.setReverseFillOrder(true); // MUST HAVE!!
            BatchViewer.getLogger().debug("G4 compression");
        } else { // use packbits
            param.setCompression(
                    32773);
            BatchViewer.getLogger().debug("packbits compression"); 
        }

		// Extra images have to be attached to the parameters before the store operation runs,
		// because it writes them after the first page.
		param.setExtraImages(vImages.iterator());
		pb.add(file.getAbsolutePath());
		pb.add("tiff").add(param);
		RenderedOp rendered = JAI
				.create("FileStore", pb);
		// The store op and every loaded page op are disposed afterwards, which releases the image
		// resources they hold.
		rendered.dispose();
		((RenderedOp) pb.getSource(0)).dispose();
		for (RenderedImage image : vImages) {
			((RenderedOp) image).dispose();
		}
	}
}
