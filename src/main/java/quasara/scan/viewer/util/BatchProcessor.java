/*
 * Keeps a scan batch as an ordered list of documents and pages, loaded from and written back to
 * the batch XML file. The constructor loads that file, or creates it empty, and read() rebuilds
 * the list from the XML. Editing methods change the in-memory list, mostly rewrite the whole XML
 * through save(), and then notify registered listeners with a named property event. addNewPage
 * hands scanned files to an AddPageWorker. addPageFromQueue places one scanned file, and the state
 * in nextIsNewDoc, pageCount and oldBarcode decides which document receives it.
 */
package quasara.scan.viewer.util;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import quasara.scan.batch.processing.AbstractBatchProcessor;
import quasara.scan.batch.processing.StatusPanel;
import quasara.scan.viewer.BarcodeProcessor;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.threads.AddPageWorker;

/**
 * Objekt für den BatchViewer. Führt die XML Datei und erzeugt den Zugriff
 * auf Docs und Pages
 */
public class BatchProcessor {

  /**
   * Subfolder next to the batch file whose contents deleteAll and moveAll delete.
   */
  private static final String BUFFER = "buffer";

  /**
   * Batch XML file; deleteAll and moveAll also clear the plain files in its parent folder.
   */
  private final File batch;

  /**
   * XML tree from the last load or save; save() replaces it with a fresh tree, so moveAll exports
   * the state of the most recent save.
   */
  private XmlDoc doc;

  /**
   * Documents in display order; structural edits reassign numbers so that a document's number
   * matches its index here.
   */
  private List<BatchDocument> scanBatch;
  private List<PropertyChangeListener> listeners;

  private BarcodeProcessor bp;


  /**
   * When true, the next page in addPageFromQueue opens a new document; it starts true so the first
   * page does.
   */
  private boolean nextIsNewDoc;

  /**
   * Cancelled and replaced by a fresh instance in deleteAll and moveAll.
   */
  private AddPageWorker queue;

  private final BatchViewer batchViewer;

  private ScanSettings settings;

  /**
   * Pages added since the last document break, compared against getSepCount() for fixed-size
   * splitting.
   */
  private int pageCount;

  /**
   * Last non-empty barcode seen during barcode separation, used to detect a change of barcode.
   */
  private Object oldBarcode;

  /**
   * Set when a separator sheet is dropped in duplex mode, so the following file can be dropped as
   * its back side.
   */
  private boolean delDuplexPageAfterBarcode;

  private boolean hasPDFDocumentFromViewer = false;


  public BatchProcessor(BatchViewer batchViewer) throws XmlDocException,
          IOException {
    super();

    this.batch = batchViewer.getBatchFile();
    this.batchViewer = batchViewer;

    this.doc = new XmlDoc();

    // An existing batch file is loaded; otherwise an empty document is written so the file exists
    // from the start.
    if (batch.exists()) {
      doc.loadFromFile(batch.getAbsolutePath());
    } else {
      doc.saveToFile(batch.getAbsolutePath());
    }

    this.scanBatch = new ArrayList<BatchDocument>();
    this.listeners = new ArrayList<PropertyChangeListener>();

    this.nextIsNewDoc = true;

    // Created here but only started in addNewPage.
    this.queue = new AddPageWorker(this);
  }

  public void read() throws XmlDocException {

    // Starts from an empty list, so repeated calls do not duplicate documents.
    this.scanBatch = new ArrayList<BatchDocument>();

    for (int j = 0; j < doc.Root.getChildNodeCount(); j++) {

      DocNode child = doc.Root.getChildNode(j);
      if ("doc".equals(child.getNodeName())) {
        // The XML child position j becomes the document number, which matches the list index only
        // while every root child is a doc element.
        BatchDocument batDoc = readDoc(child, j);

        scanBatch.add(batDoc);
      }
    }
    if (batchViewer.isStartedFromViewer() && hasPDFDocumentFromViewer) {
      if (this.settings == null) {
        this.settings = batchViewer.getSettings();
      }
      if (settings != null) {
        settings.setQuasaraPDF(true);
      }
    }

    // Listeners receive the whole new list under the name batch, with a null old value.
    firePropertyChanged("batch", scanBatch);
  }

  private void firePropertyChanged(String propertyName, Object newValue) {
    firePropertyChanged(propertyName, null, newValue);
  }

  private void firePropertyChanged(String propertyName, Object oldValue,
                                   Object newValue) {
    // Listeners run synchronously on the calling thread in registration order, each with its own
    // event object.
    for (PropertyChangeListener listener : listeners) {

      PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName,
              oldValue, newValue);
      listener.propertyChange(evt);
    }
  }

  private BatchDocument readDoc(DocNode child, int document)
          throws XmlDocException {

    BatchDocument bdoc = new BatchDocument(batchViewer);
    bdoc.setNumber(document);
    bdoc.setBarcode(child.getValueDefault("barcode", null));


    DocNode index = child.findNode("index");

    String fileType = null;
    // A failure reading the FILETYPE attribute is swallowed and leaves the file type unset.
    try {
      fileType = child.getAttribute("FILETYPE", null);


      bdoc.setFileType(fileType);
    } catch (Exception e) {
    }
    if (index != null) {
      Map<String, String> indexValues = new HashMap<>();
      // Each child of index becomes a name-to-value entry; a repeated element name keeps the last
      // value.
      for (int i = 0; i < index.getChildNodeCount(); i++) {
        DocNode childNode = index.getChildNode(i);
        indexValues.put(childNode.getNodeName(), childNode.getNodeValue());
      }
      bdoc.setIndexValues(indexValues);
    }
    // Loops over every child of the doc node, not only page elements; an entry is kept only when
    // its file value names an existing file, so pages whose image is gone drop out silently.
    for (int j = 0; j < child.getChildNodeCount(); j++) {
      DocNode ndPage = child.getChildNode(j);

      File file = new File(ndPage.getValue("file"));
      // only add page if page file exists
      if (file.exists()) {
        BatchPage bpage = new BatchPage();
        bpage.setFile(file);
        bpage.setBarcode(ndPage.getValueDefault("barcode", null));
        String checksum = ndPage.getValueDefault("CHECKSUM", null);
        bpage.setPreview(ndPage.getValue("preview"));

        bpage.setBack(ndPage.getBooleanDefault("back", false));

        bpage.setChecksum(checksum);
        bdoc.addPage(bpage);
      }
    }

    return bdoc;
  }


  /**
   * Builds a new XML tree from the in-memory list instead of editing the loaded one, then writes
   * it to the batch file.
   */
  public void save() throws IOException, XmlDocException {

    this.doc = new XmlDoc();

    for (BatchDocument bDoc : scanBatch) {

      bDoc.appendToXml(doc.Root);

    }
    this.doc.saveToFilePretty(batch.getAbsolutePath());
  }

  public int getCountDocs() {
    return scanBatch.size();
  }

  public BatchDocument getDocument(int index) {
    return scanBatch.get(index);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.listeners.add(listener);
  }

  /**
   * Synchronized so concurrent callers cannot both find the worker not alive and start it; the
   * file is queued before the start.
   */
  public synchronized void addNewPage(File outFile) {

    queue.addFile(outFile);

    if (!queue.isAlive()) {
      queue.start();
    }
  }

  public void setBarcode(String barcode, BatchPage bPage) throws IOException,
          XmlDocException {
    bPage.setBarcode(barcode);
    // Each barcode change rewrites the whole batch file immediately.
    this.save();
  }

  /**
   * Does nothing while bp is null, that is until setSettings has assigned it. One barcode is
   * stored as it is; several are joined, e.g. A and B give "A, B", shown in a dialog and stored as
   * that text.
   */
  public void readBarcode(BatchPage bPage) throws IOException, XmlDocException {
    if (bp != null) {

      List<String> barcode = bp.getBarcode(bPage.getFile());
      if (barcode.isEmpty()) {
        return;
      }
      if (barcode.size() == 1) {
        setBarcode(barcode.get(0), bPage);
      } else if (barcode.size() > 1) {
        StringBuilder sb = new StringBuilder();
        for (String string : barcode) {
          if (sb.length() != 0) {
            sb.append(", ");
          }
          sb.append(string);
        }
        batchViewer.showBarcodeDialoge(sb.toString());
        setBarcode(sb.toString(), bPage);
      }
    }

  }

  /**
   * Moves a page one step up or down, crossing document borders; page is the zero-based index
   * derived from the one-based getNumber(). Inside a document the page swaps with its neighbour.
   * At a border it joins the end of the previous document or the start of the next one, and the
   * receiving document takes the page's barcode.
   */
  public void movePage(BatchPage pageToMove, boolean bUp) throws IOException,
          XmlDocException {
    int document = pageToMove.getDocument();
    int page = pageToMove.getNumber() - 1;

    BatchDocument currentDoc = scanBatch.get(document);

    if (bUp) {
      if (page == 0) {

        // In the first document a first page that is not alone is split off: pages P1,P2,P3 moved
        // up at P1 become [P1] and [P2,P3], and currentDoc then points at the second part.
        if (document == 0) {

          if (currentDoc.getPages().size() == 1) {
            return; // already the first page of the batch
          }
          this.splitDocument(pageToMove);
          document++;
          currentDoc = scanBatch.get(document);

        } else {
          currentDoc.removePage(pageToMove);

          BatchDocument bNew = scanBatch.get(document - 1);
          bNew.setBarcode(pageToMove.getBarcode());

          bNew.setNumber(document - 1);
          bNew.addPage(pageToMove);
          firePropertyChanged("pageMovedUp", bNew);

        }
      } else {
        currentDoc.swapPages(page, page - 1);
      }

      // An emptied source document is removed only when it is the last one in the list.
      if (currentDoc.isEmpty() && scanBatch.size() == document + 1) {
        this.removeDocument(document);
      }
    } else {

      if (page == currentDoc.getPages().size() - 1) {

        currentDoc.removePage(pageToMove);
        BatchDocument bNew = null;
        boolean docAdded = false;

        // From the last document the page goes into a new document appended with number equal to
        // the current size.
        if (document == scanBatch.size() - 1) {
          bNew = new BatchDocument(batchViewer);

          bNew.setNumber(scanBatch.size());
          docAdded = true;
        } else {
          bNew = scanBatch.get(document + 1);
        }
        bNew.setBarcode(pageToMove.getBarcode());
        bNew.addPage(pageToMove, 0);

        if (docAdded) {
          scanBatch.add(bNew);
          firePropertyChanged("docAdded", bNew);
        } else {
          firePropertyChanged("pageMovedDown", bNew);
        }

        // The emptied source document is removed here only when it is document 0.
        if (currentDoc.isEmpty() && currentDoc.getNumber() == 0) {
          this.removeDocument(0);
        }
      } else {

        currentDoc.swapPages(page, page + 1);
      }
    }

    // Saved once at the end; the events above named the receiving document, this one names the
    // current document.
    this.save();
    if (bUp) {
      firePropertyChanged("pageMovedUp", currentDoc);
    } else {
      firePropertyChanged("pageMovedDown", currentDoc);
    }
  }

  /**
   * Splits the page's document in two: the page and all later pages move into a new document
   * inserted right after. At the first page the split happens after it instead, e.g. P1,P2,P3
   * split at P1 give [P1] and [P2,P3]; a one-page document is left unchanged.
   */
  public void splitDocument(BatchPage batchPage) throws IOException,
          XmlDocException {
    int document = batchPage.getDocument();
    int page = batchPage.getNumber() - 1;

    BatchDocument sourceDoc = this.scanBatch.get(document);

    if (page == 0) {
      if (sourceDoc.getPages().size() == 1) {
        return;
      } else {
        page = 1;
      }
    }

    // subList is a view of the list returned by getPages(), so clearing it after copying removes
    // those entries from that list.
    List<BatchPage> pages = sourceDoc.getPages().subList(page,
            sourceDoc.getPages().size());
    BatchDocument newDoc = new BatchDocument(batchViewer);
    newDoc.setFileType(sourceDoc.getFileType());
    newDoc.setNumber(sourceDoc.getNumber() + 1);
    for (BatchPage bpage : pages) {
      newDoc.addPage(bpage);
    }
    pages.clear();

    scanBatch.add(document + 1, newDoc);
    // Every document after the insertion point shifts by one, so numbers are reassigned from there
    // to the end.
    for (int i = document + 1; i < scanBatch.size(); i++) {
      scanBatch.get(i).setNumber(i);

    }

    this.save();
    firePropertyChanged("docSplit", sourceDoc, newDoc);
  }

  /**
   * Rows outside 0..size-1 are ignored. Otherwise the document is removed, later ones renumbered,
   * pending tiles cancelled and its page files deleted from disk before the save.
   */
  public void removeDocument(int row) throws IOException, XmlDocException {

    if (!(row < 0 || row > scanBatch.size() - 1)) {
      BatchDocument bdoc = scanBatch.remove(row);

      for (int i = row; i < scanBatch.size(); i++) {
        scanBatch.get(i).setNumber(i);

      }
      TilePainter.getInstance().cancelTiles();

      for (BatchPage page : bdoc.getPages()) {
        ScanUtils.deleteFile(page.getFile());
      }

      this.save();

      firePropertyChanged("docRemoved", bdoc);
    }
  }

  /**
   * Also deletes the page's file from disk; a document left empty stays in the list.
   */
  public void removePage(BatchPage batchPage) throws IOException,
          XmlDocException {
    int document = batchPage.getDocument();

    BatchDocument bdoc1 = scanBatch.get(document);
    bdoc1.removePage(batchPage);
    TilePainter.getInstance().cancelTiles();
    ScanUtils.deleteFile(batchPage.getFile());

    this.save();
    firePropertyChanged("pageRemoved", bdoc1);

  }

  /**
   * Clears the whole batch: the worker is cancelled and replaced, and the buffer folder, every
   * page file and every plain file in the batch file's folder are deleted. That includes the batch
   * file itself, which save() then writes again with no documents.
   */
  public void deleteAll() throws IOException, XmlDocException {

    queue.cancel();

    this.queue = new AddPageWorker(this);

    File buffer = new File(batch.getParent(), BUFFER);
    if (buffer.exists()) {
      for (File file : buffer.listFiles()) {
        ScanUtils.deleteFile(file);
      }
      ScanUtils.deleteFile(buffer);
    }

    for (BatchDocument docTemp : this.scanBatch) {
      for (BatchPage page : docTemp.getPages()) {
        ScanUtils.deleteFile(page.getFile());
      }
    }

    File scanned = new File(batch.getParent());

    if (scanned.exists()) {
      for (File file : scanned.listFiles()) {
        if (!file.isDirectory()) {
          ScanUtils.deleteFile(file);
        }
      }
    }

    this.scanBatch = new ArrayList<BatchDocument>();

    this.save();

    firePropertyChanged("batch", scanBatch);
  }

  /**
   * Places one scanned file in the batch, using settings to decide whether it opens a new
   * document; setSettings must have run first. The busy cursor is restored in finally on every
   * path, including the early returns.
   */
  public void addPageFromQueue(File scanFile) throws IOException,
          XmlDocException {
    batchViewer.cursorBusy();
    try {

      List<String> barcodeList;
      String barcode = null;

      // Barcodes are read when barcode indexing or barcode separation is on.
      if (settings.isBarcodeSettingsActive() || settings.isBarcodeSeparator()) {

        barcodeList = bp.getBarcode(scanFile);

        // A separator sheet is not kept: its file is deleted, the next page opens a new document,
        // pageCount restarts and in duplex mode the next file is marked for deletion.
        for (String barcodeValue : barcodeList) {
          if (barcodeValue != null
                  && barcodeValue.equals(BarcodeProcessor.getSeparatorPage())) {
            ScanUtils.deleteFile(scanFile);

            if (settings.isDuplex()) {

              delDuplexPageAfterBarcode = true;

            }

            nextIsNewDoc = true;
            pageCount = 0;

            return;
          }

        }

        // With only separation on, barcodes serve just to detect separator sheets and are not
        // stored.
        if (!settings.isBarcodeSettingsActive()) {
          barcodeList = null;
        }

        if (barcodeList != null && barcodeList.size() > 1) {

          StringBuilder sb = new StringBuilder();
          for (String string : barcodeList) {
            if (sb.length() != 0) {
              sb.append(", ");
            }
            sb.append(string);
          }
          barcode = sb.toString();
          batchViewer.showBarcodeDialoge(sb.toString());

        } else if (barcodeList != null && barcodeList.size() == 1) {
          barcode = barcodeList.get(0);

        }
      }

      // With the flag set, duplex on and a new document pending, this file is taken as the
      // separator's back side and deleted; otherwise the flag is only cleared.
      if (delDuplexPageAfterBarcode && settings.isDuplex() && nextIsNewDoc) {
        // duplex case after a new barcode page
        ScanUtils.deleteFile(scanFile);
        delDuplexPageAfterBarcode = false;
        return;
      } else if (delDuplexPageAfterBarcode) {
        delDuplexPageAfterBarcode = false;

      }

      // Fixed-size splitting: with getSepCount() of 3, pageCount is 3 after three pages, so the
      // fourth page opens a new document and the count restarts at 0, becoming 1 after this page.
      if (settings.isSep()) {

        if (pageCount > settings.getSepCount() - 1) {
          pageCount = 0;
          nextIsNewDoc = true;
        }
      } else if (settings.isBarcodeSettingsActive()
              && settings.isBarcodeSeparator()) {
        if (!scanBatch.isEmpty()) {
          if (settings.isBarcodeDifferent()) {
            if (barcode != null && !barcode.equals(oldBarcode)
                    && !barcode.isEmpty()) {
              nextIsNewDoc = true;
            }
          } else if (barcode != null && !barcode.isEmpty()) {
            nextIsNewDoc = true;
          }
        }
        if (barcode != null && !barcode.isEmpty()) {
          oldBarcode = barcode;
        }

      }

      BatchDocument docTemp = null;

      boolean docAdded = false;

      // An empty batch always gets a first document, whatever the flag says.
      if (nextIsNewDoc || scanBatch.isEmpty()) {

        docTemp = new BatchDocument(batchViewer);
        docTemp.setNumber(scanBatch.size());
        scanBatch.add(docTemp);

        docAdded = true;
        nextIsNewDoc = false;
      } else {
        docTemp = scanBatch.get(scanBatch.size() - 1);
      }

      BatchPage bpage = new BatchPage();
      bpage.setFile(scanFile);
      if (settings.isBarcodeSettingsActive()) {
        bpage.setBarcode(barcode);
      }

      // In duplex mode an even page number returned by addPage marks the page as a back side.
      int pageNr = docTemp.addPage(bpage);

      if (settings.isDuplex()) {

        if (pageNr % 2 == 0) {
          bpage.setBack(true);
        }

        // A preview already present is kept; otherwise back and front sides take their previews
        // from the settings.
        if (bpage.getPreview() == null || bpage.getPreview().isEmpty()) {
          if (settings.isDuplex()) {
            if (bpage.isBack()) {
              bpage.setPreview(settings.getPreviewBack());
            } else {
              bpage.setPreview(settings.getPreviewFront());
            }
          } else {
            bpage.setPreview(settings.getPreviewFront());
          }
        }
      }

      if (docAdded) {
        firePropertyChanged("docAdded", docTemp);
      } else {
        firePropertyChanged("pageAdded", docTemp);
      }

      this.save();

      // Counted only after the page was added and saved; the early returns above leave the count
      // unchanged.
      pageCount++;
    } finally {
      batchViewer.cursorReady();
    }
  }

  /**
   * Forces the next queued page into a new document and restarts the fixed-size page count.
   */
  public void startNewDocument() {
    nextIsNewDoc = true;
    pageCount = 0;
  }

  /**
   * bp is assigned only when a barcode option is on; if construction throws, the exception is
   * swallowed and any earlier bp stays.
   */
  public void setSettings(ScanSettings settings) {
    this.settings = settings;
    if (settings.isBarcodeSeparator() || settings.isBarcodeSettingsActive()) {
      try {
        this.bp = new BarcodeProcessor(settings);
      } catch (Exception e) {

      }
    }
  }

  /**
   * indices must be ascending rows as numbered before any removal, since each removal shifts later
   * rows down by one and counter subtracts that shift: {1, 3} removes row 1, then the original row
   * 3 at index 2. Page files of removed documents are deleted.
   */
  public void removeDocuments(int[] indices) throws IOException,
          XmlDocException {

    int counter = 0;

    List<BatchDocument> docs = new ArrayList<BatchDocument>();

    for (int idx : indices) {

      BatchDocument bdoc = scanBatch.remove(idx - counter);
      docs.add(bdoc);

      for (int i = idx - counter; i < scanBatch.size(); i++) {
        scanBatch.get(i).setNumber(i);
      }

      TilePainter.getInstance().cancelTiles();

      for (BatchPage page : bdoc.getPages()) {
        ScanUtils.deleteFile(page.getFile());
      }
      counter++;
    }

    this.save();
    firePropertyChanged("docsRemoved", docs);

  }


  /**
   * Appends the pages of the documents at indices[1..] to the document at indices[0] and removes
   * them; fewer than two indices do nothing. Indices are original ascending rows: {0, 2, 4}
   * removes index 2, then index 3, which held original row 4. Page files are kept.
   */
  public void concatDocuments(int[] indices) throws IOException,
          XmlDocException {

    if (indices.length <= 1) {
      return;
    }

    List<BatchDocument> docs = new ArrayList<BatchDocument>();
    BatchDocument first = scanBatch.get(indices[0]);
    docs.add(first);

    int counter = 1;

    for (int idx = 1; counter < indices.length; idx++) {
      idx = indices[counter];

      BatchDocument bdoc = scanBatch.remove(idx - counter + 1);

      for (BatchPage page : bdoc.getPages()) {

        bdoc.removePage(page);
        first.addPage(page);

      }
      docs.add(bdoc);

      for (int i = idx - counter; i < scanBatch.size(); i++) {
        scanBatch.get(i).setNumber(i);
      }
      counter++;

    }

    this.save();
    firePropertyChanged("docsConcat", docs);

  }

  public BatchViewer getBatchViewer() {
    return batchViewer;
  }

  /**
   * Builds the panel at once but installs it in the viewer later on the Swing event thread; the
   * caller gets the panel before it is shown.
   */
  private StatusPanel initProgress() {

    final StatusPanel progress = new StatusPanel();

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        batchViewer.setStatusPanel(progress);
      }
    });
    return progress;
  }

  /**
   * Exports the batch: page files are renamed into settings.getImExportDir(), the last saved XML
   * goes to the imExportDir argument, the batch folder is cleared and the batch emptied. Returns
   * false if any rename failed.
   */
  public boolean moveAll(String imExportDir) throws XmlDocException,
          IOException {

    StatusPanel initProgress = initProgress();
    initProgress.disableCancelButton();
    initProgress.lblBatchProcessSetText("Exportieren der Dokumente:");

    boolean success = true;

    int pageCountTemp = 0;
    for (BatchDocument docTemp : scanBatch) {
      pageCountTemp += docTemp.getPages().size();
    }

    AbstractBatchProcessor.initTotalPages(pageCountTemp, initProgress);
    AbstractBatchProcessor.initProgressDocuments(scanBatch.size(), initProgress);

    queue.cancel();

    this.queue = new AddPageWorker(this);

    File buffer = new File(batch.getParent(), BUFFER);
    if (buffer.exists()) {
      for (File file : buffer.listFiles()) {

        ScanUtils.deleteFile(file);
      }
      ScanUtils.deleteFile(buffer);
    }

    for (BatchDocument docTemp : this.scanBatch) {
      AbstractBatchProcessor.initProgressPages(docTemp.getPages().size(), initProgress);
      for (BatchPage page : docTemp.getPages()) {

        // renameTo reports failure by returning false rather than throwing; a failure clears
        // success and the loop goes on with the remaining pages.
        boolean renameTo = page.getFile().renameTo(
                new File(settings.getImExportDir(), page.getFile().getName()));

        if (!renameTo) {
          success = renameTo;
        }

        AbstractBatchProcessor.countProgressPages(initProgress);
      }

      AbstractBatchProcessor.countProgressDocuments(initProgress);
    }

    File scanned = new File(batch.getParent());

    if (scanned.exists()) {
      for (File file : scanned.listFiles()) {
        if (!file.isDirectory()) {
          ScanUtils.deleteFile(file);
        }
      }
    }

    // The file name comes from the current time in this pattern; the XML is written as .work and
    // renamed to .xml, so the .xml name appears only after writing.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyddMMHHmmss");
    String imExportFileName = sdf.format(new Date());


    File file = new File(imExportDir, imExportFileName + ".work");
    // doc is the tree from the most recent load or save and is not rebuilt here.
    this.doc.saveToFilePretty(file.getAbsolutePath());

    file.renameTo(new File(imExportDir, imExportFileName + ".xml"));

    this.scanBatch = new ArrayList<BatchDocument>();

    this.save();


    firePropertyChanged("batch", this.scanBatch);

    return success;
  }

  /**
   * Empty documents are gathered first so the list is not changed while it is iterated, then each
   * is removed through removeDocument, which renumbers and saves each time.
   */
  public void removeEmptyDocuments() throws IOException, XmlDocException {
    List<BatchDocument> lbd = new ArrayList<BatchDocument>();
    for (BatchDocument bDoc : this.scanBatch) {
      if (bDoc.getPages().isEmpty()) {

        lbd.add(bDoc);

      }
    }
    for (BatchDocument batchDocument : lbd) {
      this.removeDocument(batchDocument.getNumber());
    }

  }


  /**
   * Moves batchPage after afterPage in afterPage's document and announces both documents as
   * pageMovedUp; nothing is saved here, and the method returns afterPage.
   */
  public BatchPage insertPageAfterPage(BatchPage batchPage, BatchPage afterPage) {

    int document = batchPage.getDocument();

    BatchDocument currentDoc = scanBatch.get(document);
    currentDoc.removePage(batchPage);

    BatchDocument bNew = scanBatch.get(afterPage.getDocument());

    bNew.addPageAfter(batchPage, afterPage);

    firePropertyChanged("pageMovedUp", bNew);
    firePropertyChanged("pageMovedUp", currentDoc);

    return afterPage;

  }

}
