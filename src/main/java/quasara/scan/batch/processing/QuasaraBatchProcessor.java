/*
 * Stores each scanned batch document as a Quasara document. init logs on and resolves the target
 * container, which processDocument relies on. processDocument builds the index values, creates the
 * document in the target, applies security groups and writes the page files, either one page per
 * image or merged into a single PDF or PDF/A page. Each page write is verified by comparing an
 * Adler-32 checksum of the streamed file with the page's stored CHECKSUM index value. On success
 * the page files are deleted; on failure the document node is copied into the error document.
 */
package quasara.scan.batch.processing;

import ges.common.utils.Tools;
import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraContainer;
import quasara.object.QuasaraDocument;
import quasara.object.QuasaraId;
import quasara.object.QuasaraItem;
import quasara.object.QuasaraObject;
import quasara.object.QuasaraPage;
import quasara.object.QuasaraUser;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Batch processor that stores scanned documents as Quasara documents, either
 * page by page or as a single PDF / PDF/A page.
 */
public class QuasaraBatchProcessor extends AbstractBatchProcessor
{
  /**
   * Prefix of the error text shown in dialogs and logs.
   */
  private static final String ERROR = "Error";
  /**
   * Default TITLE index value.
   */
  private static final String SCAN = "Scan";

  /**
   * Container that receives every document; it is the user's desktop when the target id has type
   * 55.
   */
  private QuasaraContainer target;
  /**
   * Set only for a type 55 target; when non-null, each stored document is sent to this user.
   */
  private String userId;
  private QuasaraUser usr;
  /**
   * Only buildIndex sets this, so a value from one document's SUBCLASS entry stays for later
   * documents.
   */
  private String subclassName;
  /**
   * Post-processing session, started lazily and started again once cancelled.
   */
  private PostProcessing post;

  public QuasaraBatchProcessor(BatchViewer owner)
  {
    super(owner);
  }

  @Override
  public ScanBatchProcessor create(BatchViewer owner)
  {
    return new QuasaraBatchProcessor(owner);
  }

  /**
   * Returns true only when the document and all its pages were stored; any exception is logged,
   * shown and turned into false.
   */
  @Override
  protected boolean processDocument(DocNode ndDocument, int docIndex)
  {
    boolean result = true;
    // Either PDF setting switches to merging all images into one page.
    boolean bCreatePDF = getOwner().getSettings().isQuasaraPDF() || getOwner().getSettings().isQuasaraPDFA();

    Date startdate = new Date();
    List<File> docs = null, docsMore=null, docsIgnore=null;
    try
    {
      // getPages returns three lists: the files to store, then two more lists that are only
      // deleted after success.
      List<List<File>> dlist = getPages(ndDocument, bCreatePDF);
      docs = dlist.get(0);
      docsMore= dlist.get(1);
      docsIgnore= dlist.get(2);

      // barcode of the first page
      String barcode="";
      // With no page nodes the barcode stays empty.
      if (ndDocument.getChildNodeCount()>0)
      {
        DocNode ndPage = ndDocument.getChildNode(0);
        barcode= ndPage.getValue("barcode");
      }
      
      // build index
      List<QuasaraItem> index = buildIndex(barcode);
      // build document
      QuasaraDocument doc = target.getUser().newDocument();
      for (QuasaraItem fi : index)
      {
        // Items are applied in list order, so entries from the settings come after the USERDATE
        // and TITLE defaults.
        doc.setIndexValue(fi.getName(), fi.getValue());
      }
      // set subclass name
      if (StringUtils.isNotEmpty(subclassName))
      {
        doc.setSubclassName(subclassName);
      }
      else
      {
        doc.setSubclass(target.getSubclass());
      }
      // add document to target
      doc = target.addObject(doc).toDocument();
      // set group security if necessary
      if (getSettings().getSecurityGroups() != null && !getSettings().getSecurityGroups().isEmpty())
      {
        // Clearing first leaves only the configured groups on the document.
        doc.clearSecurityGroups();
        for (String group : getSettings().getSecurityGroups())
        {
          doc.addSecurityGroup(group);
        }
        // Security is written only once the document has an object id.
        if (doc.getObjectId()!=null) doc.writeSecurity();
      }
      // add pages to document
      int p = 1;
      // All pages of one document share the same file date.
      String strDate = Tools.getUniDate();
      if (bCreatePDF)
      {
        // The PDF is written into the input directory under a fresh id, so the merged file does
        // not collide with the source images.
        File file = new File(getOwner().getInputDir(), Tools.newId()+".pdf");
        Image2PDFA i2pdf = new Image2PDFA(getOwner(), getOwner().getSettings().isQuasaraPDFA());
        if (!i2pdf.run(docs, file.getAbsolutePath()))
        {
          // result must be false before returning, because the finally block reads it to copy the
          // node into the error document.
          result = false;
          return false;
        }
        // The page type is the text after the last dot, e.g. "x7.pdf" gives "pdf"; a name without
        // a dot yields the whole name.
        QuasaraPage page = doc.newPage(file.getName().substring(file.getName().lastIndexOf('.')+1));
        page.setTitle("PDF");
        page.setFileDate(strDate);
        page.setFileName(file.getName().replace(".tmp", ""));
        doc.appendPage(page);
        long crc;
        // The checksum covers exactly the bytes writeData read from the stream, so it is taken
        // after the write.
        try(CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new Adler32()))
        {
          page.writeData(cis);
          crc = cis.getChecksum().getValue();
        }
        int c = 0;
        // Rereading the index fetches the CHECKSUM stored for the data just written.
        page.readIndex();
        long crc1 = 0;
        // A missing or non-numeric CHECKSUM leaves crc1 at 0, which counts as a mismatch unless
        // crc is also 0.
        try {crc1 = Long.valueOf(page.getIndexValue("CHECKSUM"));} catch (Exception ignore) {}
        // rewrite the page data until the stored checksum matches, at most 5 times
        while (true)
        {
          if (crc != crc1)
          {
            BatchViewer.getLogger().error("QuasaraBatchProcessor: Page Checksum: " + crc + " != " + crc1 + " " + doc.getOid());
            try(CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new Adler32()))
            {
              page.writeData(cis);
            }
            page.readIndex();
            try {crc1 = Long.valueOf(page.getIndexValue("CHECKSUM"));} catch (Exception ignore) {}
            c++;
          }
          // c counts rewrites: after the first write plus five rewrites still mismatching, c is 5
          // and the exception ends the document with result false.
          if (crc == crc1 || c == 5)
          {
            if (crc == crc1)
            {
              break;
            }
            else
            {
              throw new Exception("Page Checksum: " + crc + " != " + crc1 + " " + doc.getOid());
            }
          }
        }
        // Adding the merged PDF to docs lets the finally block delete it together with the images.
        docs.add(file);
      }
      else
      {
        for (File file : docs)
        {
          QuasaraPage page = doc.newPage(file.getName().substring(file.getName().lastIndexOf('.')+1));
          // Pages are titled from 1 upward in the order getPages returned them.
          page.setTitle("Seite " + p);
          page.setFileDate(strDate);
          page.setFileName(file.getName());
          doc.appendPage(page);
          long crc;
          try(CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new Adler32()))
          {
            page.writeData(cis);
            crc = cis.getChecksum().getValue();
          }
          int c = 0;
          page.readIndex();
          long crc1 = 0;
          try {crc1 = Long.valueOf(page.getIndexValue("CHECKSUM"));} catch (Exception ignore) {}
          // rewrite the page data until the stored checksum matches, at most 5 times
          while (true)
          {
            if (crc != crc1)
            {
              BatchViewer.getLogger().error("QuasaraBatchProcessor: Page Checksum: " + crc + " != " + crc1 + " " + doc.getOid());
              try(CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new Adler32()))
              {
                page.writeData(cis);
              }
              page.readIndex();
              try {crc1 = Long.valueOf(page.getIndexValue("CHECKSUM"));} catch (Exception ignore) {}
              c++;
            }
            if (crc == crc1 || c == 5)
            {
              if (crc == crc1)
              {
                break;
              }
              else
              {
                throw new Exception("Page Checksum: " + crc + " != " + crc1 + " " + doc.getOid());
              }
            }
          }
          p++;
        }
      }
      //send to user
      if (userId!=null)
      {
        // userId is only non-null for a desktop target.
        doc.sendToUser(userId, true);
      }
      //check for post processing
      if (getSettings().isChangeIndex())
      {
        // Documents are handed to post-processing only when index changes are enabled.
        addToPostProcessing(doc);
      }
    }
    catch (Exception e)
    {
      // The full stack trace, one frame per line, goes into both the log and the dialog.
      StackTraceElement[] elements = e.getStackTrace();
      StringBuilder sb = new StringBuilder();
      for(int i=0; i<elements.length; i++)
      {
        sb.append(elements[i]).append(ScanSettings.LS);
      }
      String s = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
      BatchViewer.getLogger().error("QuasaraBatchProcessor processDocument " + s);
      ScanDialogs.showExceptionMsg(getOwner(), "processDocument", s);
      result = false;
    }
    finally
    {
      // Each document takes at least one second; e.g. 300 ms of work adds a 700 ms sleep. An
      // interrupt just ends the wait.
      long iDiff = new Date().getTime() - startdate.getTime();
      if (iDiff < 1000) try
      {
        Thread.sleep(1000 - iDiff);
      }
      catch (InterruptedException ignore) {}
      // Files are deleted only on success; after a failure they stay in place.
      if (result)
      {
        if (docs != null)
        {
          for (File file : docs)
          {
            ScanUtils.deleteFile(file);
          }
        }
        if (docsMore != null)
        for (File file : docsMore)
        {
          ScanUtils.deleteFile(file);
        }
        if (docsIgnore != null)
        for (File file : docsIgnore)
        {
          ScanUtils.deleteFile(file);
        }
      }
      else
      {
        try
        {
          // Copying the node keeps the failed document in the error document.
          getErrDoc().Root.copyNode(ndDocument);
        }
        catch (XmlDocException e)
        {
          StackTraceElement[] elements = e.getStackTrace();
          StringBuilder sb = new StringBuilder();
          for(int i=0; i<elements.length; i++)
          {
            sb.append(elements[i]).append(ScanSettings.LS);
          }
          String s = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
          BatchViewer.getLogger().error(s);
          ScanDialogs.showExceptionMsg(getOwner(), "processDocument", s);
        }
      }
    }
    return result;
  }
  
  /**
   * Starts a post-processing session with the logged-on user and the document count when none is
   * active, then queues the document; failures are shown but do not fail the document.
   */
  private void addToPostProcessing(QuasaraObject obj)
  {
    if (post == null || post.isCancelled())
    {
      post = getOwner().startPostProcessing(usr, getDocumentCount());
    }
    try
    {
      post.addDocument(obj.toDocument());
    }
    catch (Exception e)
    {
      StackTraceElement[] elements = e.getStackTrace();
      StringBuilder sb = new StringBuilder();
      for(int i=0; i<elements.length; i++)
      {
        sb.append(elements[i]).append(ScanSettings.LS);
      }
      String s = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
      ScanDialogs.showExceptionMsg(getOwner(), ScanConstants.BUNDLE.getString("SC#101.postProcessing"), s);
    }
  }

  /**
   * Always starts with USERDATE and TITLE. Without index settings only PERSON is added. Otherwise
   * each child node gives an upper-cased name and a trimmed value, with placeholders replaced.
   */
  private List<QuasaraItem> buildIndex(String barcode) throws Exception
  {
    List<QuasaraItem> index = new ArrayList<>();
    // index values from settings
    QuasaraItem kdxItem = new QuasaraItem("USERDATE", Tools.getUniDate());
    index.add(kdxItem);
    kdxItem = new QuasaraItem("TITLE", SCAN);
    index.add(kdxItem);
    DocNode ndIndex = getSettings().getIndex();
    if (ndIndex == null)
    {
      kdxItem = new QuasaraItem("PERSON", usr.getFullName());
      index.add(kdxItem);
    }
    else
    {
      for (int i=0; i<ndIndex.getChildNodeCount(); i++)
      {
        DocNode ndItem = ndIndex.getChildNode(i);
        String name = ndItem.getNodeName().toUpperCase();
        String value = ndItem.getNodeValue().trim();
        // Placeholders match case-insensitively, e.g. "$Barcode" becomes the first page's barcode
        // value.
        if (value.equalsIgnoreCase("$person") || value.equalsIgnoreCase("$user"))
        {
          value = usr.getFullName();
        }
        else if (value.equalsIgnoreCase("$date"))
        {
          value = Tools.getStrDate();
        }
        else if (value.equalsIgnoreCase("$barcode"))
        {
          value = barcode;
        }
        else if (StringUtils.isEmpty(value))
        {
          // Only TITLE and PERSON get defaults for an empty value; other empty entries are still
          // added.
          if (name.equals("TITLE")) value = SCAN;
          else if (name.equals("PERSON")) value = usr.getFullName();
        }
        // SUBCLASS is kept as the subclass name and is also stored as an index value only when the
        // target class is "1".
        if (name.equals("SUBCLASS"))
        {
          subclassName = value;
          if (!getSettings().getTargetClass().equals("1")) continue;
        }
        kdxItem = new QuasaraItem(name, value);
        index.add(kdxItem);
      }
    }
    return index;
  }

  /**
   * Logs on through the trust module when the batch comes from it, else to the server named in the
   * target id or the default one, then resolves the target container.
   */
  @Override
  public void init() throws Exception
  {
    QuasaraId targetId = new QuasaraId(getSettings().getTargetid());

    if (owner.getScanBatch().isFromTrustModul())
    {
      // Trust
      // Aufruf aus dem Trust Modul
      usr = new QuasaraMidware().logOnTrust(owner.getScanBatch().getTrustServer(), owner.getScanBatch().getTrustUserName(), owner.getScanBatch().getTrustParameter());
    }
    else
    {
      if (StringUtils.isNotEmpty(targetId.server()))
      {
        usr = new QuasaraMidware().logOn(targetId.server());
      }
      else
      {
        usr = new QuasaraMidware().logOn();
      }
    }
    // Without a user no target can be resolved, so init fails here.
    if (usr == null) throw new Exception("QuasaraUser null");
    // type 55: target is the user's desktop
    if (targetId.type() == 55)
    {
      target = usr.getDesktop();
      userId = targetId.id();
    }
    else
    {
      // The target is addressed on the user's own server with the configured target id.
      target = usr.newObject(new QuasaraId(usr.getServer(), getSettings().getTargetid())).toContainer();
    }
  }

  /**
   * Only an active session is updated; before the first post-processed document there is nothing
   * to set.
   */
  @Override
  protected void setPostProcessingCount(int documentCount)
  {
    if (post != null)
    {
      post.setDocumentCount(documentCount);
    }
  }
}
