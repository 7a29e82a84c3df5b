/*
 * Acquires pages from a Morena scan source on its own thread and turns each into either a
 * replacement for the image panel's picture or a new page file handed to the BatchViewer. run
 * picks the source and repeats scan until the volatile running flag clears; scan configures a
 * TWAIN source and acquires images, passing each to saveImage. saveImage renders by colour mode,
 * optionally stamps the label, and writes a Group 4 TIFF, JPEG-compressed TIFF or JPEG through a
 * .tmp file. singlePage and imagePanel are read on the scanning thread, so their setters go before
 * start.
 */
package quasara.scan.viewer.threads;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaException;
import SK.gnome.morena.MorenaImage;
import SK.gnome.morena.MorenaSource;
import SK.gnome.twain.TwainSource;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import ges.common.utils.Tools;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ImagePanelImpl;
import quasara.scan.viewer.LabelPanelImpl;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;

/**
 * Scans image(s) in a separate thread
 * In single page mode the scaned image replaces the current image of the ImagePanel,
 * otherwise scaning several images is supported, the BatchViewer creates new pages for each image scanned
 * Infinity mode is handled, wait a certain time and scans next image
 */
public class ScanThread extends Thread
{
	private static final String ERROR_WHILE_SCANNING=ScanConstants.BUNDLE.getString("scanThread.ErrorWhileScanning"); //$NON-NLS-1$

	private static final String MORE_PAGES=ScanConstants.BUNDLE.getString("scanThread.MorePages"); //$NON-NLS-1$

	private static final String GES = "ges"; //$NON-NLS-1$
	
	private static final String DOT_JPG = ".jpg"; //$NON-NLS-1$
		
	private static final String DOT_TMP = ".tmp"; //$NON-NLS-1$
	
	private static final String DOT_TIF = ".tif"; //$NON-NLS-1$

	/**Parent viewer*/
	private final BatchViewer owner;
	
	/**Settings*/
	private final ScanSettings settings;
	
	/**Image output dir*/
	private final String outDir;
	
	/**Source to use*/
	private MorenaSource source;
	
	/**False if scanning is stopped*/
	private volatile boolean running=true;
	
	/**True in single page mode, a single page is scaned*/
	private boolean singlePage;
	
	/**Image panel whose current image is replaced in single page mode*/
	private ImagePanelImpl imagePanel;
	
	/**parent Component for dialogs*/
	private Component dialogComponent;
	
	/**
	 * Constructor
	 * 
	 * @param owner
	 */
	public ScanThread(BatchViewer owner)
	{
		// Source, settings and output dir are read once from the owner; a null source makes run
		// ask the user to choose one.
		super("ScanThread"); //$NON-NLS-1$
		this.owner=owner;
		this.outDir=owner.getInputDir();
		settings=owner.getSettings();
		source=owner.getScanSource();
		dialogComponent=owner;
	}

	/**
	 * Scan images until cancelled
	 */
	@Override
	public void run()
	{
		// Marks the viewer busy for the whole session; the finally block clears it and the
		// scanning flag even when scan throws.
		owner.setBusy(true);
		try
		{
			// With no preset source the user picks one in Morena's dialog; a null result leads to
			// the not-found error below.
			if(source==null)
				source=Morena.selectSource(owner);
			
			if(source!=null)
			{
				// Whether the source shows its own interface comes from the settings.
				source.setVisible(settings.isGui());					
				while(running==true)
				{
					scan();
					// In single page mode the loop ends after one scan; otherwise infinity mode or
					// the user's answer decides whether another round follows.
					if(!singlePage)
					{
						if(settings.isInfinityMode())
						{
							// The wait is in whole seconds, e.g. 5 gives 5000 ms; the long literal
							// keeps large values from overflowing int. Each round then starts a
							// new document.
							try
							{
								//wait x seconds
								Thread.sleep(settings.getInfinityTime()*1000L);
								owner.getBatchProcessor().startNewDocument();
							}
							catch(InterruptedException ex)
							{
								ScanDialogs.showExceptionMsg(dialogComponent, ERROR_WHILE_SCANNING,ex.getLocalizedMessage());
								running=false;
							}
						}
						else
						{
							try
							{
								// Morena is closed before asking the user, and a failure to close
								// is ignored.
								Morena.close();
							}
							catch(MorenaException ex)
							{
							}
							// The answer becomes running, so a negative reply ends the loop.
							running=ScanDialogs.showConfirmMsg(dialogComponent, MORE_PAGES);
						}
					}
					else break;					
				}
			}
			else
			{
				if(imagePanel!=null)
				{
					imagePanel.setBusy2();
				}
				ScanDialogs.showErrorMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ScanSourceNotFound")); //$NON-NLS-1$
				running=false;
			}
		}
		finally
		{
			try
			{
				// Closing again here covers every exit from the try, including exceptions; close
				// failures are ignored.
				Morena.close();
			}
			catch(MorenaException ex)
			{
			}
			owner.setBusy(false);
			owner.setScanning(false);
		}
	}

	/**
	 * Scans an image, application is blocked until scanning is finished
	 */
	private void scan()
	{
		try
			{
			MorenaImage morenaImage=null;
			// The dpi setting is a string; a non-numeric value throws into the catch below and
			// ends the session.
			source.setResolution(Double.parseDouble(settings.getDpi()));
				
				// Only a TWAIN source is configured and read from; for any other source this
				// method sets the resolution and returns without acquiring.
				if(TwainSource.class.isInstance(source))
				{
					TwainSource twainSource=(TwainSource)source;
					twainSource.setFeederEnabled(settings.isFeed());
					
					if(settings.isFeed())
					{
						twainSource.setAutoFeed(settings.isFeed());
						twainSource.setTransferCount(-1);
					}
					twainSource.setDuplexEnabled(settings.isDuplex());

					// Colour setting 0 selects 1-bit, 1 selects 8-bit and any other value 24-bit
					// depth, matching the image types chosen in saveImage.
					switch(settings.getColor())
					{
					case 0: twainSource.setPixelType(0);source.setBitDepth(1); break;
					case 1: twainSource.setPixelType(1);source.setBitDepth(8); break;
					default: twainSource.setPixelType(2); source.setBitDepth(24); break;
					}
					twainSource.setJPEGQuality(100);
					// Acquires until a branch breaks; a status other than done, aborted or error
					// simply acquires again.
					while(true)
					{
						// Each new MorenaImage performs one acquisition from the source, and its
						// status reports how it ended.
						morenaImage=new MorenaImage(source);
						//status 3: acquired, 4: cancelled, 1: error
						if (morenaImage.getStatus()==ImageConsumer.STATICIMAGEDONE) 
						{ 
							// A zero-sized image counts as no page: with the feeder on the user is
							// asked whether to try again, otherwise acquisition stops.
							if(morenaImage.getHeight() > 0 && morenaImage.getWidth() > 0) 
							{ 
								 saveImage(morenaImage);
								 // In feeder mode the loop keeps taking images while the source
								 // reports more.
								 if(singlePage||!twainSource.hasMoreImages())
									 break;
							}
							else if(settings.isFeed())
							{
								if(ScanDialogs.showConfirmMsg(dialogComponent, MORE_PAGES))
								{
									continue;//next image
								}
								else
								{
									break;
								}
							}
							else
							{
								break;
							}
						} 
						else if (morenaImage.getStatus()==ImageConsumer.IMAGEABORTED) 
						{ 
							if(imagePanel!=null)
							{
								imagePanel.setBusy2();
							}
							ScanDialogs.showInfoMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ScanCanceld")); //$NON-NLS-1$
							// Clearing running here also stops run's outer loop, so a cancelled
							// scan ends the session.
							running=false; 
							break;
						} 
						else if (morenaImage.getStatus()==ImageConsumer.IMAGEERROR) 
						{ 
							if(imagePanel!=null)
							{
								imagePanel.setBusy2();
							}
							ScanDialogs.showErrorMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ErrorWhileScanning2")); //$NON-NLS-1$
							// An acquisition error ends the session the same way.
							running=false; 
							break;
						} 
					}
				}
			}
		catch(Exception ex)
		{
			if(imagePanel!=null)
			{
				imagePanel.setBusy2();
			}
			ScanDialogs.showExceptionMsg(dialogComponent, ERROR_WHILE_SCANNING, ex.getLocalizedMessage());
			// Any exception, such as a bad dpi value, ends the session after the error dialog.
			running=false;
		}
	}

	/**
	 * Replace or add the imported image
	 * 
	 * @param morenaImage image to integrate
	 */
	private void saveImage(MorenaImage morenaImage)
	{
		//draw the image
		BufferedImage bimg;
		// The buffer type follows the colour setting: 1-bit binary, 8-bit gray or RGB; the
		// MorenaImage, an ImageProducer, is then drawn into it.
		switch(settings.getColor())
		{
		case 0:
			bimg=new BufferedImage(morenaImage.getWidth(),morenaImage.getHeight(),BufferedImage.TYPE_BYTE_BINARY);
			break;
		
		case 1:
			bimg=new BufferedImage(morenaImage.getWidth(),morenaImage.getHeight(),BufferedImage.TYPE_BYTE_GRAY);
			break;
			
		default:
			bimg=new BufferedImage(morenaImage.getWidth(),morenaImage.getHeight(),BufferedImage.TYPE_INT_RGB);
			break;
		}
		
		bimg.createGraphics().drawImage(Toolkit.getDefaultToolkit().createImage(morenaImage),0,0,null);
		
		// The label is stamped only when active and all its fields are filled; the result of
		// addText replaces bimg.
		if(owner.getSettings().getLabelProperties().isActive()&&owner.getSettings().getLabelProperties().isAllFilled())
		{
			bimg=LabelPanelImpl.addText(bimg, owner.getSettings().getLabelProperties(), owner);
		}
		
		// Width and height come from the scan itself and size the black-and-white copy below.
		int width=morenaImage.getWidth();
		int height=morenaImage.getHeight();
		
		if(settings.getColor()==0)
		{
			// Two-entry palette with index 0 white and index 1 black, the reverse of the default
			// binary palette.
			byte[] map={ (byte)0xFF, (byte)0x00};
			IndexColorModel colorModel= new IndexColorModel(1, 2, map, map, map);

			BufferedImage bi=new BufferedImage(width,height,BufferedImage.TYPE_BYTE_BINARY,colorModel);
			try
			{
				// setData copies bimg's bits unchanged, so pixel values still follow the default
				// palette until flipped below.
				bi.setData(bimg.getData());
				 
				DataBufferByte dataBufferByte = (DataBufferByte) bi.getRaster().getDataBuffer();
			        
				byte[] buffer = dataBufferByte.getData();
				 
				//invert the bits
			    for(int i=0;i<buffer.length;i++)
				{
					// XOR with an all-ones int flips all eight bits of each byte, e.g. 10110000
					// becomes 01001111; with the swapped palette the picture looks the same but
					// black is stored as 1 and white as 0.
					buffer[i] ^= 0xFFFFFFFF;
				}
				
				if(singlePage)
				{
					imagePanel.replace(bi);
				}
				else
				{
					try
					{
						String fileName=outDir!=null?
								new File(outDir,Tools.newId()+ DOT_TIF).getAbsolutePath()
								:File.createTempFile(GES, DOT_TIF).getAbsolutePath();
						// Encoding goes to name.tmp first and is moved to the final name
						// afterwards.
						try(OutputStream out=new FileOutputStream(fileName+DOT_TMP))
						{
							TIFFEncodeParam param=new TIFFEncodeParam();
							//CCITT group 4
							param.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
							
							//tags: 262 photometric interpretation, 282 x resolution, 283 y resolution
							TIFFField[] extra=new TIFFField[3];
							extra[0]=new TIFFField(262,TIFFField.TIFF_SHORT ,1,new char[]{0});
							// Resolution is stored as dpi/1 with the dpi string cut to a whole
							// number, e.g. "300.7" gives 300/1.
							extra[1]=new TIFFField(282,TIFFField.TIFF_RATIONAL,1,new long[][]{ {(long)Double.parseDouble(settings.getDpi()), 1},{0,0} });
							extra[2]=new TIFFField(283,TIFFField.TIFF_RATIONAL ,1,new long[][]{ {(long)Double.parseDouble(settings.getDpi()), 1},{0,0} });
							param.setExtraFields(extra);
							
							TIFFImageEncoder encoder=new TIFFImageEncoder(out, param);
							encoder.encode(bi);
						}
						finally
						{
							bimg.flush();
							bimg=null;
						}
						File outFile=new File(fileName);
						// REPLACE_EXISTING is needed because createTempFile already created an
						// empty file under the target name; without it the move would fail.
						Files.move(new File(fileName+DOT_TMP).toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						// The page is added only once the complete file is in place; any failure
						// above shows an error and adds no page.
						owner.addNewPage(outFile);
					}
					catch(Exception ex)
					{		
						if(imagePanel!=null)
						{
							imagePanel.setBusy2();
						}
						ScanDialogs.showExceptionMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsTiffBW"), ex.getMessage()); //$NON-NLS-1$
					}
				}
			}
			finally
			{
				bi.flush();
				bi=null;
			}
			return;
		}
		else if(!settings.isJpeg())
		{
			try
			{
				if(!singlePage)
				{
					String fileName=outDir!=null
							?new File(outDir,Tools.newId()+DOT_TIF).getAbsolutePath()
							:File.createTempFile(GES, DOT_TIF).getAbsolutePath();
					try(OutputStream out=new FileOutputStream(fileName+DOT_TMP))
					{
						TIFFEncodeParam param=new TIFFEncodeParam();
						// Colour and gray pages are stored as JPEG-compressed TIFF.
						param.setCompression(TIFFEncodeParam.COMPRESSION_JPEG_TTN2);
						
						//tags: 282 x resolution, 283 y resolution
						TIFFField fieldX=new TIFFField(282,TIFFField.TIFF_RATIONAL,1,new long[][]{ {(long)Double.parseDouble(settings.getDpi()), 1},{0,0} });
						TIFFField fieldY=new TIFFField(283,TIFFField.TIFF_RATIONAL ,1,new long[][]{ {(long)Double.parseDouble(settings.getDpi()), 1},{0,0} });
						param.setExtraFields(new TIFFField[]{fieldX,fieldY});
						
						TIFFImageEncoder encoder=new TIFFImageEncoder(out,param);
						encoder.encode(bimg);
					}
					finally
					{
						bimg.flush();
						bimg=null;
					}
					File outFile=new File(fileName);
					Files.move(new File(fileName+DOT_TMP).toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					owner.addNewPage(outFile);
				}
				else
				{
					// In single page mode the panel gets the rendered image directly and no file
					// is written.
					imagePanel.replace(bimg);
				}
			}
			catch(Exception ex)
			{
				if(imagePanel!=null)
				{
					imagePanel.setBusy2();
				}
				ScanDialogs.showExceptionMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsTiffColor"), ex.getMessage()); //$NON-NLS-1$
			}
			return;
		}
		else
		{
			if(singlePage)
			{
				imagePanel.replace(bimg);
				return;
			}
			else
			{
				try
				{
					String fileName=outDir!=null?
							new File(outDir,Tools.newId()+ DOT_JPG).getAbsolutePath()
							:File.createTempFile(GES, DOT_JPG).getAbsolutePath();
					try
					{
						Iterator<ImageWriter> writerIterator=ImageIO.getImageWritersByFormatName("jpeg"); //$NON-NLS-1$
						ImageWriter writer=writerIterator.next();

						try
						{
							ImageWriteParam iwp=writer.getDefaultWriteParam();
							iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
							// Quality 1 requests the writer's highest quality output.
							iwp.setCompressionQuality(1);
							
							File file=new File(fileName+DOT_TMP);
							try(FileImageOutputStream output=new FileImageOutputStream(file))
							{
								writer.setOutput(output);
								IIOImage image=new IIOImage(bimg,null,null);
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
						bimg.flush();
						bimg=null;
					}
					File outFile=new File(fileName);
					Files.move(new File(fileName+DOT_TMP).toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					owner.addNewPage(outFile);
				}
				catch(Exception ex)
				{
					if(imagePanel!=null)
					{
						imagePanel.setBusy2();
					}
					ScanDialogs.showExceptionMsg(dialogComponent, ScanConstants.BUNDLE.getString("scanThread.ErrorSaveAsJpeg"), ex.getMessage()); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Stop scanning after current image has been processed
	 */
	public void cancel()
	{
		// Only clears the flag, which run checks between scans, so the current acquisition
		// finishes first and an infinity wait runs to its end; abort, error and a refused prompt
		// clear it too.
		running=false;
	}

	/**
	 * Set to single page mode
	 */
	public void setSinglePage()
	{
		// Makes run stop after one scan and saveImage replace the panel's image instead of writing
		// a file; replace is then called on imagePanel without a null check, so a panel must be
		// set.
		singlePage=true;
	}

	/**
	 * Sets the image panel, which also becomes the parent for dialogs
	 * 
	 * @param imagePanel
	 */
	public void setImagePanel(ImagePanelImpl imagePanel)
	{
		this.imagePanel=imagePanel;
		// From here on, dialogs are parented to the panel instead of the viewer.
		dialogComponent=imagePanel;
	}
}
