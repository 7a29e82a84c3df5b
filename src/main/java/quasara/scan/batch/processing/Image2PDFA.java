/*
 * Turns a list of image files into one PDF with an A4 page per image, optionally marked as
 * PDF/A-1b with XMP identification and an sRGB output intent. run adds each existing file through
 * appendImage, adds the PDF/A parts when pdfA is set, and saves. If getSapProperties() is present
 * and in use, it then records the PDF's path in a .rename file through writeRename. A zero-byte
 * output left behind is removed in every case, and getScaledDimension is a standalone helper that
 * run does not call.
 */
package quasara.scan.batch.processing;

import ges.common.utils.MacAddressException;
import ges.common.utils.Tools;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.imageio.ImageIO;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.XmpSerializer;

/**
 * Tiffs und andere Bildformate nach PDF umwandeln.
 *
 */
public class Image2PDFA {

  private static final String S_RGB_IEC61966_2_1 = "sRGB IEC61966-2.1";

  public static final String DOT_RENAME = ".rename";

  private static final String IMAGE2PDF = "Image2PDF";

  /**
   * Set per instance; when true, run adds the PDF/A metadata and output intent before saving.
   */
  boolean pdfA;
  private final BatchViewer batchViewer;

  // ===================================
  /**
   * Konstruktor
   *
   * @param batchViewer
   * @param pdfA
   */
  // ===================================
  public Image2PDFA(BatchViewer batchViewer, boolean pdfA) {
    this.pdfA = pdfA;
    this.batchViewer = batchViewer;
  }

  // ===================================
  /**
   * Wandelt die Bilddateien in ein PDF um.
   *
   * @param pageFiles
   * @param pdfFile   Ziel pdf file
   * @return  true bei Erfolg, false bei einem Fehler
   */
  // ===================================
  public boolean run(List<File> pageFiles, String pdfFile) {
    try(PDDocument doc = new PDDocument()) {
      for(int n = 0; n < pageFiles.size(); n++) {
        File imageFile = pageFiles.get(n);
        // Missing files are logged and skipped, so the PDF can have fewer pages than the list has
        // entries, or none at all.
        if(!imageFile.exists()) {
          String msg = IMAGE2PDF + " Error: File not found. " + imageFile;
          BatchViewer.getLogger().error(msg);
          continue;
        }
        // appendImage catches its own errors, so an unreadable image is reported and left out
        // while run goes on and can still return true.
        appendImage(imageFile, doc);
      }

      if(pdfA) {
        PDDocumentCatalog cat = doc.getDocumentCatalog();
        PDMetadata metadata = new PDMetadata(doc);
        cat.setMetadata(metadata);

        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
        // Part 1 with conformance B marks the file as PDF/A-1b; any error while building the XMP
        // is ignored, and the PDF is then saved without that identification.
        try {
          PDFAIdentificationSchema pdfaid = xmp.createAndAddPFAIdentificationSchema();
          pdfaid.setConformance("B");
          pdfaid.setPart(1);
          pdfaid.setAboutAsSimple("quasara Scan PDFA export");

          XmpSerializer serializer = new XmpSerializer();
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          serializer.serialize(xmp, baos, true);
          metadata.importXMPMetadata(baos.toByteArray());
        }
        catch(Exception metadataError) {}

        // Color profile eintragen
        InputStream colorProfile = Image2PDFA.class.getResourceAsStream(
            "/quasara/scan/resources/sRGB Color Space Profile.icm");
        // A missing profile resource ends in an exception handled by the outer catch, so run
        // returns false.
        PDOutputIntent oi = new PDOutputIntent(doc, colorProfile);
        colorProfile.close();
        oi.setInfo(S_RGB_IEC61966_2_1);
        oi.setOutputCondition(S_RGB_IEC61966_2_1);
        oi.setOutputConditionIdentifier(S_RGB_IEC61966_2_1);
        oi.setRegistryName("http://www.color.org");
        cat.addOutputIntent(oi);
      }
      doc.save(pdfFile);

      ScanSettings settings = batchViewer.getSettings();
      ScanSettings.SAPProperties sapProperties = settings.getSapProperties();
      // The rename file is written only after the PDF is saved; if writing it fails, run still
      // returns false.
      if(sapProperties != null && sapProperties.isUse()) {
        writeRename(new File(pdfFile));
      }
    }
    catch(Exception e1) {
      StackTraceElement[] trace = e1.getStackTrace();
      StringBuilder sb = new StringBuilder();
      sb.append(IMAGE2PDF).append(" Error: ").append(pdfFile).append(ScanSettings.LS);
      for(int i = 0; i < trace.length; i++) {
        sb.append(trace[i]).append(ScanSettings.LS);
      }
      BatchViewer.getLogger().error(sb.toString());
      ScanDialogs.showErrorMsg(batchViewer, sb.toString());
      return false;
    }
    finally {
      // Bei einem Fehler kann eine 0-byte Datei zurueckbleiben, die wird hier entfernt
      File file = new File(pdfFile);
      // This block runs before either return, and only a zero-length file is removed; one that
      // cannot be deleted now is marked for deletion on exit.
      if(file.exists() && file.length() == 0) {
        String msg = IMAGE2PDF + " Error: File has 0 Byte. " + pdfFile;
        ScanDialogs.showErrorMsg(batchViewer, msg);
        BatchViewer.getLogger().error(msg);
        if(!file.delete()) {
          msg = IMAGE2PDF + " Info: File not deleted.  Delete on Exit. " + pdfFile;
          BatchViewer.getLogger().error(msg);
          file.deleteOnExit();
        }
        else {
          msg = IMAGE2PDF + " Info: File deleted. " + pdfFile;
          BatchViewer.getLogger().error(msg);
        }
      }
    }
    return true;
  }

  /**
   * Writes one line, the absolute path of the PDF, into a file named Tools.newId() plus .rename
   * inside the rename directory, creating that directory first when needed.
   */
  private static void writeRename(File pdfPart) throws IOException, MacAddressException {
    File renameDir = new File(ScanUtils.getRenameDir());

    if(!renameDir.exists()) {
      renameDir.mkdirs();
    }

    File fileRename = new File(renameDir, Tools.newId() + DOT_RENAME);

    try(FileWriter fileWriter = new FileWriter(fileRename); BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        PrintWriter out = new PrintWriter(bufferedWriter)) {
      out.println(pdfPart.getAbsolutePath());
    }
  }

  // ===================================
  /**
   * Appends an image file as A4 page to the PD document.
   *
   * @param imageFile
   */
  // ===================================
  private void appendImage(File imageFile, PDDocument doc) {
    try {
      PDPage page = new PDPage(PDRectangle.A4);
      // Each image is decoded and re-encoded as PNG, so any format ImageIO reads reaches PDFBox in
      // one form; for an unreadable file ImageIO.read returns null, the write then throws, and the
      // catch below reports it.
      BufferedImage image = ImageIO.read(imageFile);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      ImageIO.write(image, "png", outputStream);
      byte[] imageByte = outputStream.toByteArray();

      PDImageXObject pdImage = PDImageXObject.createFromByteArray(doc, imageByte, null);
      // Querformat: Seite drehen und Bild quer auf die A4 Seite zeichnen
      if(pdImage.getWidth() > pdImage.getHeight()) {
        page.setRotation(90);
        PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
        cs.saveGraphicsState();
        // The content is rotated by 90 degrees and shifted right by the crop box width, about 595
        // points for A4, so a point (x, y) lands at (595 - y, x); drawing 842 by 595 points then
        // fills the rotated page.
        cs.transform(Matrix.getRotateInstance(Math.toRadians(90),
            page.getCropBox()
                .getWidth() + page.getCropBox()
                .getLowerLeftX(),
            0));
        // In both branches the image is stretched to the full page without keeping its aspect
        // ratio.
        cs.drawImage(pdImage, 0, 0, PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
        cs.restoreGraphicsState();
        cs.close();
      }
      else {
        try(PDPageContentStream contents = new PDPageContentStream(doc, page)) {
          contents.drawImage(pdImage, 0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
        }
      }

      // The page is added only after drawing succeeds, so a failed image leaves no blank page.
      doc.addPage(page);
    }
    catch(Exception e) {
      StackTraceElement[] trace = e.getStackTrace();
      StringBuilder sb = new StringBuilder();
      sb.append("Fehler in appendImage. imageFile: ").append(imageFile).append(ScanSettings.LS);
      sb.append(e.getLocalizedMessage()).append(ScanSettings.LS);
      for(int i = 0; i < trace.length; i++) {
        sb.append(trace[i]).append(ScanSettings.LS);
      }
      BatchViewer.getLogger().error(sb.toString());
      ScanDialogs.showErrorMsg(sb.toString());
    }
  }

  // ===================================
  /**
   * Begrenzt die Groesse auf die Grenzen.
   *
   * @param imgSize
   * @param boundary
   * @return
   */
  // ===================================
  public static Dimension getScaledDimension(Dimension imgSize, Dimension boundary) {
    // Fits the width first, then the height, keeping the aspect ratio with integer division: 3000
    // by 2000 inside 1000 by 1000 gives 1000 by 666, and 800 by 1600 gives 500 by 1000.
    int originalWidth = imgSize.width;
    int originalHeight = imgSize.height;
    int boundWidth = boundary.width;
    int boundHeight = boundary.height;
    int newWidth = originalWidth;
    int newHeight = originalHeight;

    // first check if we need to scale width
    if(originalWidth > boundWidth) {
      // scale width to fit
      newWidth = boundWidth;
      // scale height to maintain aspect ratio
      newHeight = (newWidth * originalHeight) / originalWidth;
    }

    // then check if we need to scale even with the new height
    if(newHeight > boundHeight) {
      // scale height to fit instead
      newHeight = boundHeight;
      // scale width to maintain aspect ratio
      newWidth = (newHeight * originalWidth) / originalHeight;
    }

    // A size already inside the boundary comes back unchanged.
    return new Dimension(newWidth, newHeight);
  }

}
