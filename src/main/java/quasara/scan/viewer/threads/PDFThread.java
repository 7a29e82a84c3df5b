package quasara.scan.viewer.threads;

import ges.common.utils.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.LabelPanelImpl;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;

/**
 * Imports a PDF file into the batch (File → Import) in a separate thread:
 * every page is rendered with the scan settings (dpi, colour), written as a page file
 * into the batch folder and added like a scanned page. At the end the busy and scanning
 * state of the viewer is reset.
 */
public class PDFThread extends Thread
{
	private static final String DOT_JPG = ".jpg"; //$NON-NLS-1$

	private static final String DOT_TIF = ".tif"; //$NON-NLS-1$

	private static final String DOT_TMP = ".tmp"; //$NON-NLS-1$

	private static final float DEFAULT_DPI = 300;

	/**Parent viewer*/
	private final BatchViewer owner;

	/**Settings*/
	private final ScanSettings settings;

	/**Image output dir*/
	private final String outDir;

	/**Selected PDF file*/
	private final File pdfFile;

	public PDFThread(BatchViewer owner, File pdfFile)
	{
		super("PDFThread"); //$NON-NLS-1$
		this.owner=owner;
		this.pdfFile=pdfFile;
		this.outDir=owner.getInputDir();
		this.settings=owner.getSettings();
	}

	/**
	 * Render and add all pages
	 */
	@Override
	public void run()
	{
		// Busy is set before the file is opened; the finally block clears busy and scanning on
		// every path, failures included.
		owner.setBusy(true);
		PDDocument document=null;
		try
		{
			document=PDDocument.load(pdfFile);
			PDFRenderer pdfRenderer=new PDFRenderer(document);

			float dpi;
			try
			{
				// A missing or non-numeric dpi setting falls back to 300 instead of aborting the
				// import.
				dpi=Float.parseFloat(settings.getDpi());
			}
			catch(RuntimeException ex)
			{
				dpi=DEFAULT_DPI;
			}
			ImageType type;
			// Colour setting 0 is black and white, 1 is grey, anything else is colour; saveImage
			// uses the same 0 to choose TIFF.
			switch(settings.getColor())
			{
			case 0: type=ImageType.BINARY; break;
			case 1: type=ImageType.GRAY; break;
			default: type=ImageType.RGB; break;
			}

			for(int page=0;page<document.getNumberOfPages();page++)
			{
				BufferedImage bimg=pdfRenderer.renderImageWithDPI(page, dpi, type);
				// The label is stamped only when it is enabled and all its fields are filled.
				if(settings.getLabelProperties().isActive()&&settings.getLabelProperties().isAllFilled())
				{
					bimg=LabelPanelImpl.addText(bimg, settings.getLabelProperties(), owner);
				}
				// Each page is added as soon as it is written, so an error keeps the pages already
				// imported.
				owner.addNewPage(saveImage(bimg));
			}
		}
		catch(Exception ex)
		{
			StringBuilder buf=new StringBuilder();
			// The dialog text is the message followed by the full stack trace, one frame per line.
			buf.append(ex.getMessage()).append("\n\n");
			for(StackTraceElement ste : ex.getStackTrace())
			{
				buf.append(ste).append("\n");
			}
			ScanDialogs.showExceptionMsg(owner, "Error PDF Import", buf.toString()); //$NON-NLS-1$
		}
		finally
		{
			if(document!=null)
			{
				try
				{
					// A failure while closing is dropped so it neither replaces the import result
					// nor skips resetting the viewer state.
					document.close();
				}
				catch(IOException ex)
				{
				}
			}
			owner.setBusy(false);
			owner.setScanning(false);
		}
	}

	/**
	 * Writes a page into the batch folder: black/white as CCITT group 4 TIFF (like ScanThread),
	 * grey and colour as JPEG (like PDFThread2); through a .tmp file, renamed when complete
	 *
	 * @param bimg rendered page
	 * @return the page file
	 */
	private File saveImage(BufferedImage bimg) throws Exception
	{
		boolean bw=settings.getColor()==0;
		// The stem comes from Tools.newId, so pages from repeated imports do not overwrite each
		// other in the batch folder.
		String fileName=new File(outDir, Tools.newId()+(bw?DOT_TIF:DOT_JPG)).getAbsolutePath();
		ImageWriter writer=ImageIO.getImageWritersByFormatName(bw?"tiff":"jpeg").next(); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			ImageWriteParam iwp=writer.getDefaultWriteParam();
			// Explicit mode must be set before a compression type or quality can be chosen.
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// CCITT T.6 is group 4 fax compression and accepts only 1-bit images, which BINARY
			// rendering produces; quality 1 is the highest JPEG quality.
			if(bw)
				iwp.setCompressionType("CCITT T.6"); //$NON-NLS-1$
			else
				iwp.setCompressionQuality(1);

			// Writing to the .tmp name first keeps a partly written page from ever carrying the
			// final name.
			try(FileImageOutputStream output=new FileImageOutputStream(new File(fileName+DOT_TMP)))
			{
				writer.setOutput(output);
				writer.write(null, new IIOImage(bimg,null,null), iwp);
			}
		}
		finally
		{
			writer.dispose();
			// Releases the page image before the next page is rendered.
			bimg.flush();
		}
		File outFile=new File(fileName);
		new File(fileName+DOT_TMP).renameTo(outFile);
		return outFile;
	}
}
