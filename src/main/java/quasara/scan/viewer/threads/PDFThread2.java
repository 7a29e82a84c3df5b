/*
 * Imports a PDF by loading it, recording its page count and extracted text, and stopping there
 * when the text is not blank. Otherwise each page is rendered at 300 DPI, turned to portrait if
 * wider than tall, written as a JPEG and recorded by zero-based page index. The class does not
 * extend Thread, so run works on the caller's thread and the getters hold results only after it
 * returns. setImagePanel must come before run to affect error handling.
 */
package quasara.scan.viewer.threads;

import ges.common.utils.Tools;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ImagePanelImpl;
import quasara.scan.viewer.ScanDialogs;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Reads the text of the selected PDF; if it has no text, its pages are rendered
 * into JPEG files which are collected per page number
 */
public class PDFThread2
{
	private static final String GES = "ges"; //$NON-NLS-1$
	
	private static final String DOT_JPG = ".jpg"; //$NON-NLS-1$
		
	private static final String DOT_TMP = ".tmp"; //$NON-NLS-1$
	
	/**Image output dir*/
	private final String outDir;
	
	/**Image panel notified when the import fails (may be null)*/
	private ImagePanelImpl imagePanel;
	
	/**parent Component for dialogs*/
	private Component dialogComponent;
	
	/**Selected PDF file*/
	private File pdfFile;	
	
	/**
	 * Maps zero-based page index to its JPEG file; stays empty when the PDF has text, and a page
	 * that renders to null gets no entry.
	 */
	private Map<Integer,File> pdfVieverScanFile=new HashMap<Integer,File>();
	
	/**
	 * Holds the text of the whole document, not one page; stays empty if loading fails before
	 * extraction.
	 */
	String pageText =""; //$NON-NLS-1$
	
	private int pageCount;
	
	public int getPageCount()
	{
		return pageCount;
	}

	public String getPageText() 
	{
		return pageText;
	}
	
	public PDFThread2(BatchViewer owner,File pdfFile)
	{
		this.outDir=owner.getInputDir();
		this.dialogComponent=owner;
		this.pdfFile=pdfFile;
	}

	public void run()
	{
		try
		{
			PDDocument document=PDDocument.load(pdfFile);
			pageCount=document.getNumberOfPages();
			
			PDFTextStripper reader=new PDFTextStripper();
			pageText=reader.getText(document);
			
			// Whitespace-only text counts as no text, so a scanned PDF holding stray spaces is
			// still rendered to images.
			if(!pageText.trim().isEmpty())
			{
				document.close();
				return;
			}
			
			PDFRenderer pdfRenderer = new PDFRenderer(document);
			
			for(int page=0;page<document.getNumberOfPages();page++)
			{
				BufferedImage imBuff = pdfRenderer.renderImageWithDPI(page, 300, ImageType.RGB);
				
				if(imBuff!=null)
				{
					//landscape pages are rotated to portrait
					if(imBuff.getWidth()>imBuff.getHeight())
					{
						imBuff=tilt(imBuff, -Math.PI/2, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());						
					}
					// Without an output dir, createTempFile makes an empty ges*.jpg file whose
					// name becomes the target.
					String fileName=outDir!=null
								?new File(outDir,Tools.newId()+DOT_JPG).getAbsolutePath()
								:File.createTempFile(GES, DOT_JPG).getAbsolutePath();
					try
					{
						Iterator<ImageWriter> writerIterator=ImageIO.getImageWritersByFormatName("jpeg"); //$NON-NLS-1$
						ImageWriter writer=writerIterator.next();

						try
						{
							ImageWriteParam iwp=writer.getDefaultWriteParam();
							iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
							// A quality of 1 asks the JPEG writer for its highest quality, least
							// compressed output.
							iwp.setCompressionQuality(1);
							
							// The image is written to name.tmp and renamed afterwards, so the .jpg
							// name appears only once the file is complete.
							File file=new File(fileName+DOT_TMP);
							try(FileImageOutputStream output=new FileImageOutputStream(file))
							{
								writer.setOutput(output);
								IIOImage image=new IIOImage(imBuff,null,null);
								writer.write(null, image, iwp);
							}
						}
						finally
						{
							writer.dispose();
						}
					}
					finally
					{
						imBuff.flush();
						imBuff=null;
					}
					File outFile=new File(fileName);
					new File(fileName+DOT_TMP).renameTo(outFile);
					
					// Pauses one second per page, so a 10-page image PDF takes at least 10
					// seconds.
					Thread.sleep(1000);
					
					pdfVieverScanFile.put(page, outFile);
				}
			}
			document.close();
		}
		catch(Exception ex)
		{
			if(imagePanel!=null)
			{
				imagePanel.setBusy2();
			}
			// The dialog text is the message, a blank line, one stack frame per line, then the
			// localized message.
			StringBuilder buf=new StringBuilder();
			buf.append(ex.getMessage()).append("\n\n");
			StackTraceElement[] ste=ex.getStackTrace();
			for(int n=0;n<ste.length;n++)
			{
				buf.append(ste[n]).append("\n");
			}
			ScanDialogs.showExceptionMsg(dialogComponent, "Error PDF Import",buf.toString()+"\n"+ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Rotates an image about its center into a canvas sized to the rotated bounds. For a 3508x2480
	 * page at -PI/2, sin is 1 and cos nearly 0, so the canvas is 2480x3508; translating by (-514,
	 * 514) and rotating about (1754, 1240) places the turned page inside it.
	 */
	public static BufferedImage tilt(BufferedImage image, double angle,GraphicsConfiguration gc)
	{
	    double sin = Math.abs(Math.sin(angle));
	    double cos = Math.abs(Math.cos(angle));
	    int w = image.getWidth();
	    int h = image.getHeight();

	    int neww =(int) Math.floor(w*cos+h*sin);
	    int newh =(int) Math.floor(h*cos+w*sin);

	    int transparency = image.getColorModel().getTransparency();
	    BufferedImage result = gc.createCompatibleImage(neww, newh, transparency);
	    Graphics2D g = result.createGraphics();
	    g.translate((neww-w)/2, (newh-h)/2);
	    g.rotate(angle, w/2, h/2);
	    g.drawRenderedImage(image,null);

	    return result;
	}

	/**
	 * Sets the image panel, which also becomes the parent for dialogs
	 * 
	 * @param imagePanel
	 */
	public void setImagePanel(ImagePanelImpl imagePanel)
	{
		this.imagePanel=imagePanel;
		dialogComponent=imagePanel;
	}

	public Map<Integer, File> getPDFViewerFiles() 
	{
		return pdfVieverScanFile;
	}
}
