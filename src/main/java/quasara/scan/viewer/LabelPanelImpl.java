/*
 * Provides a dialog for editing the text label stamped onto scanned pages, with a live preview on
 * a page image. start loads the stored label properties into the form widgets. Each widget
 * listener then calls refresh, which copies edited values into fields, sets the changed flag and
 * queues refreshLabel on the Swing event thread. refreshLabel renders the label with the static
 * addText onto a page image or a blank A4 canvas, and zoom scales the result into label1 according
 * to the current zoom mode. save writes the widget values back into the label properties and, when
 * one is set, the settings file.
 */
package quasara.scan.viewer;

import ges.common.xml.XmlDocException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;

import quasara.scan.form.LabelPanel;
import quasara.scan.viewer.util.EntrySettings;
import quasara.scan.viewer.util.GreyscaleOpImage;
import quasara.scan.viewer.util.ScanSettings;

import org.apache.commons.lang.StringUtils;

public class LabelPanelImpl extends LabelPanel
{
	private static final String	ARIAL								= "Arial";
	/**
	 * Boolean label properties are written by save as these two strings.
	 */
	private static final String	TRUE_1								= "1";
	private static final String	FALSE_0								= "0";
	/**
	 * Name of the JAI operation used by rotateImage.
	 */
	private static final String	TRANSPOSE							= "transpose";

	private static final long	serialVersionUID					= -8333822313701636883L;

	/**
	 * Pixels kept free around the preview icon: the larger margin applies when fitting to height,
	 * the smaller one when fitting to width.
	 */
	private final static int	ICON_ABSTAND_ZOOM_H					= 100;
	private final static int	ICON_ABSTAND						= 50;
	/**
	 * Scroll step in pixels for the preview's vertical scroll bar.
	 */
	private final static int	SCROLL_INCREMENT					= 100;

	/**
	 * Zoom modes dispatched by zoom; any value outside 0 to 3 takes the size-fitting branch.
	 */
	private final static int	ZOOM_CUSTOM							= 0;
	private final static int	ZOOM_W								= 1;
	private final static int	ZOOM_H								= 2;
	private final static int	ZOOM_O								= 3;
	private final static int	ZOOM_S								= 4;

	// DIN A4 in Zoll
	private final static double	A4_WIDTH_INCHES						= 8.26771653543307;
	private final static double	A4_HEIGHT_INCHES					= 11.69291338582677;

	// DIN A4 bei 150 dpi
	private final static int	DOC_WIDTH_PX						= 1240;
	private final static int	DOC_HEIGHT_PX						= 1754;

	private BatchViewer			owner								= null;
	/**
	 * Remembers the last chosen fit so that each redraw reapplies it; start and the zoom buttons
	 * set it.
	 */
	private int					zoomMode							= ZOOM_W;
	/**
	 * Pixel offset added to the fitted size in resizeIcon; start and every zoom button reset it to
	 * zero.
	 */
	private int					iZoom;
	/**
	 * Page with the label drawn on it, replaced on every redraw and scaled into label1.
	 */
	private BufferedImage		image;
	/**
	 * Values last applied to the preview; refresh compares the widgets against them to decide
	 * whether anything changed.
	 */
	private int					x;
	private int					y;
	private String				text;
	private int					width;
	private int					height;
	private boolean				italic;
	private boolean				bold;
	private ScanSettings.LabelProperties	labelProperties;
	/**
	 * Set by refresh and by the active checkbox; closing the window asks about saving only when it
	 * is true.
	 */
	private boolean				changed;
	private String				fontSize;
	private String				font;
	/**
	 * True while start fills the widgets, so refresh calls fired by those widget changes return
	 * without redrawing or marking changes.
	 */
	private boolean				starting;
	private boolean				rotate;
	/**
	 * Temporary page image used by the most recent redraw; released when the window closes.
	 */
	private TempImage			temp;

	public LabelPanelImpl(final BatchViewer owner)
	{
		super(owner);
		setLocation(owner.getLocation());

		this.owner = owner;

		// labelProperties laden
		final ScanSettings settings = this.owner.getSettings();
		// save writes into this same properties object, so edits go back into the owner's
		// settings.
		labelProperties = settings.getLabelProperties();
	}

	/**
	 * Fills the form from the stored label properties, using fixed defaults for missing values,
	 * then shows the dialog with the page fitted to its height.
	 */
	public void start()
	{
		// keine Änderungen erfassen beim Start!
		starting = true;

		// Fonts ermitteln

		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final String fontNames[] = ge.getAvailableFontFamilyNames();

		// Sorted so the font combo box lists families alphabetically.
		Arrays.sort(fontNames);

		for (final String string : fontNames)
			comboBoxFont.addItem(string);

		text = labelProperties.getLabelText();

		if (text == null)
			text = "Dieses Dokument entspricht dem Original! Gescannt am: $date durch $user";

		textFieldText.setText(text);

		String labelX = labelProperties.getLabelX();
		String labelY = labelProperties.getLabelY();
		String labelH = labelProperties.getLabelH();
		String labelW = labelProperties.getLabelW();
		String labelFont = labelProperties.getLabelFont();
		String labelFontSize = labelProperties.getLabelFontSize();

		// Missing or empty values fall back to position 10, 10 and a box 800 wide and 30 high; a
		// non-numeric stored value makes Integer.valueOf throw.
		if (labelX != null && !labelX.isEmpty())
			x = Integer.valueOf(labelX);
		else
			x = 10;

		if (labelY != null && !labelY.isEmpty())
			y = Integer.valueOf(labelY);
		else
			y = 10;

		if (labelH != null && !labelH.isEmpty())
			height = Integer.valueOf(labelH);
		else
			height = 30;

		if (labelW != null && !labelW.isEmpty())
			width = Integer.valueOf(labelW);
		else
			width = 800;

		if (labelFont != null && !labelFont.isEmpty())
		{
			comboBoxFont.setSelectedItem(labelFont);
			font = labelFont;
		}
		else
		{
			comboBoxFont.setSelectedItem(ARIAL);
			font = ARIAL;
		}

		// The stored size is applied only when a font is stored as well; otherwise the spinner
		// keeps its current value, which is then copied into fontSize.
		if (labelFontSize != null && !labelFontSize.isEmpty() && labelFont != null && !labelFont.isEmpty())
			spinnerFontSize.setValue(Integer.parseInt(labelFontSize));

		fontSize = spinnerFontSize.getValue().toString();

		chckbxAktiv.setSelected(labelProperties.isActive());
		chckbxBold.setSelected(labelProperties.isLabelBold());
		chckbxItalic.setSelected(labelProperties.isLabelItalic());
		bold = chckbxBold.isSelected();
		italic = chckbxItalic.isSelected();

		if (labelProperties.isLabelRotate())
		{
			chckbxRotate.setSelected(true);
			rotate = true;
		}
		else
		{
			chckbxRotate.setSelected(false);
			rotate = false;
		}

		// The text fields mirror the fields, so the first refresh finds them equal and does not
		// mark the dialog as changed.
		textFieldX.setText(String.valueOf(x));
		textFieldY.setText(String.valueOf(y));
		textFieldW.setText(String.valueOf(width));
		textFieldH.setText(String.valueOf(height));

		final JScrollBar jsp = scrollPane1.getVerticalScrollBar();
		jsp.setUnitIncrement(SCROLL_INCREMENT);

		setSize(owner.getSize());
		setTitle("Label bearbeiten");

		// changes an

		starting = false;

		// Widgets are filled before starting is cleared, so this first refresh sees no differences
		// and only queues the initial redraw with height fitting.
		iZoom = 0;
		zoomMode = ZOOM_H;
		refresh();

		setVisible(true);
	}

	/**
	 * Rotates by the given degrees with the JAI transpose operation; any value other than 90, 180
	 * or 270 returns the input unchanged.
	 */
	public static BufferedImage rotateImage(final int iGrad, BufferedImage image)
	{
		switch (iGrad)
		{
			case 90:
				image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_90).getAsBufferedImage();
				break;

			case 180:
				image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_180).getAsBufferedImage();
				break;

			case 270:
				image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_270).getAsBufferedImage();
				break;

			default:
				break;
		}

		return image;
	}

	/**
	 * Picks the page to preview: a selected label wins, otherwise the first label whose temporary
	 * image is loaded, otherwise a blank A4 canvas. Each path draws the label text and then calls
	 * zoom.
	 */
	private void refreshLabel()
	{
		// gleich das ausgewählte Label verwenden, anstatt alle durchsuchen
		if (refreshSelectedLabel())
			return;

		DocumentPanel dp;
		for (int j = 0; j < owner.getBatchPanel().docPanelsSize(); j++)
		{
			dp = owner.getBatchPanel().getDocumentPanel(j);

			if (dp != null)
				for (int i = 0; i < dp.getLabelCount(); i++)
				{
					BatchLabel label = dp.getLabel(i);

					if (label != null)
					{
						// temp is assigned even when its image turns out to be null, so the value
						// released on close is the last one looked at.
						temp = label.getTempImage();

						PlanarImage orginalImage = temp.getImage();

						if (orginalImage != null)
						{
							// addText draws directly onto this image for the preview.
							image = orginalImage.getAsBufferedImage();
							image = addText(image, text, fontSize, font, width, height, x, y, chckbxFrame.isSelected(), false, bold, italic, rotate, owner);

							zoom();

							return;
						}
					}
				}
		}

		//Kein Dokument vorhanden, Standard verwenden
		String dpi = owner.getSettings().getDpi();

		// The resolution from the settings sizes the blank page; an empty value means 150 dpi.
		if (dpi.isEmpty())
			dpi = "150";

		// The cast truncates: at 150 dpi this gives (int)(8.2677 * 150) = 1240 by (int)(11.6929 *
		// 150) = 1753 pixels.
		int imageWidth = (int) (A4_WIDTH_INCHES * Integer.parseInt(dpi));
		int imageHeight = (int) (A4_HEIGHT_INCHES * Integer.parseInt(dpi));

		image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);

		// noImage is true here, so addText paints the canvas white before drawing the label.
		image = addText(image, text, fontSize, font, width, height, x, y, chckbxFrame.isSelected(), true, bold, italic, rotate, owner);
		zoom();
	}

	/**
	 * Same rendering as refreshLabel but only for a label marked selected; returns false when no
	 * selected label has an image, so the caller falls back to searching all labels.
	 */
	private boolean refreshSelectedLabel()
	{
		// selektierte Labels suchen
		DocumentPanel dp;
		for (int j = 0; j < owner.getBatchPanel().docPanelsSize(); j++)
		{
			dp = owner.getBatchPanel().getDocumentPanel(j);

			if (dp != null)
				for (int i = 0; i < dp.getLabelCount(); i++)
				{
					BatchLabel label = dp.getLabel(i);

					if (label != null && label.isSelected())
					{
						temp = label.getTempImage();

						PlanarImage orginalImage = temp.getImage();

						if (orginalImage != null)
						{
							image = orginalImage.getAsBufferedImage();
							image = addText(image, text, fontSize, font, width, height, x, y, chckbxFrame.isSelected(), false, bold, italic, rotate, owner);

							zoom();

							return true;
						}
					}
				}
		}

		return false;
	}

	/**
	 * Fills the placeholders, paints the text through a JLabel into a transparent width by height
	 * box, optionally rotates that box and draws it onto image, which is changed in place and
	 * returned.
	 */
	public static BufferedImage addText(BufferedImage image, final String text, final String fontSize, final String font, final int width, final int height, final int x,
			final int y, final boolean frame, final boolean noImage, final boolean bold, final boolean italic, final boolean rotate, final BatchViewer owner)
	{
		String textReplaced = text;

		// $date and $time share one Date, so both come from the same instant; the formats are
		// dd.MM.yyyy and HH:mm:ss.
		if (textReplaced.contains("$date") || textReplaced.contains("$time"))
		{
			final Date date = new Date();

			if (textReplaced.contains("$date"))
			{
				final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				textReplaced = textReplaced.replace("$date", sdf.format(date));
			}

			if (textReplaced.contains("$time"))
			{
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				textReplaced = textReplaced.replace("$time", sdf.format(date));
			}
		}

		if (textReplaced.contains("$user"))
		{
			final EntrySettings entrySettings = owner.getEntrySettings();
			final String filingUserName = entrySettings.getFilingUserName();

			// $user takes the filing user name from the entry settings, or the operating system
			// user name when that is null or empty.
			if (!StringUtils.isEmpty(filingUserName))
				textReplaced = textReplaced.replace("$user", filingUserName);
			else
				textReplaced = textReplaced.replace("$user", System.getProperty("user.name"));
		}

		if (textReplaced.contains("$nr"))
		{
			final String filingNumber = owner.getEntrySettings().getFilingNumber();

			// A null filing number simply removes the $nr token.
			if (filingNumber != null)
				textReplaced = textReplaced.replace("$nr", filingNumber);
			else
				textReplaced = textReplaced.replace("$nr", "");
		}

		final JLabel label = new JLabel(textReplaced, SwingConstants.LEFT);
		// Style flags are OR-ed, so bold and italic together give BOLD | ITALIC.
		int style = Font.PLAIN;

		if (italic)
			style |= Font.ITALIC;

		if (bold)
			style |= Font.BOLD;

		// fontSize must be an integer string or Integer.valueOf throws.
		label.setFont(new Font(font, style, Integer.valueOf(fontSize)));
		// Top alignment keeps the text at the upper edge of the box instead of centring it
		// vertically.
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setVerticalTextPosition(SwingConstants.TOP);

		// The box is ARGB so that, without a frame, only the glyphs cover the page.
		Image bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g1 = bimg.getGraphics();

		// With a frame the label paints a light grey background over the whole box, making its
		// extent visible.
		if (frame)
		{
			label.setOpaque(true);
			label.setBackground(new Color(230, 230, 230));
		}

		// The label is never placed in a container, so its size must be set by hand before
		// painting into the off-screen box.
		label.setSize(width, height);
		label.paint(g1);

		g1.dispose();

		// After the 90 degree turn the box is height pixels wide and width pixels tall.
		if (rotate)
			bimg = rotateImage(90, (BufferedImage) bimg);

		Graphics g = image.getGraphics();
		Graphics2D g2d = (Graphics2D) g;

		// nur ein Label - kein Image - Standardwerte drawen
		if (noImage)
		{
			// A blank canvas is filled white so the label shows against a page-like background.
			g2d.setColor(new Color(255, 255, 255));
			g2d.fill(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		}

		// A rotated box is anchored from the right edge: its left side is image width minus box
		// height minus y, and x becomes its top offset. For a 1240 wide page, height 30 and y 10
		// the box starts at 1200, ten pixels from the right.
		if (rotate)
			g.drawImage(bimg, image.getWidth() - label.getHeight() - y, x, null);
		else if (noImage && rotate)
			g.drawImage(bimg, DOC_WIDTH_PX - label.getHeight() - y, x, null);
		else
			g.drawImage(bimg, x, y, null);// Standard

		return image;
	}

	/**
	 * EventHandler when clicking the "optimize height" button.
	 *
	 * @param e
	 *            The event
	 */
	@Override
	protected void buttonOptimalHActionPerformed(final ActionEvent e)
	{
		// The manual zoom offset is cleared so the fit is exact.
		iZoom = 0;
		zoomH();
	}

	/**
	 * Fits the preview to the dialog height less the margin; the width follows the page's aspect
	 * ratio.
	 */
	private void zoomH()
	{
		zoomMode = ZOOM_H;

		final int height = getHeight();

		// A height of 5 or less means the dialog has no usable size yet, so the icon is left as it
		// is.
		if (height <= 5)
			return;

		label1.setIcon(resizeIcon(image, height - ICON_ABSTAND_ZOOM_H, false));
	}

	/**
	 * EventHandler when clicking the "optimize size" button.
	 *
	 * @param e
	 *            The event
	 */
	@Override
	protected void buttonOptimalSActionPerformed(final ActionEvent e)
	{
		iZoom = 0;
		zoomS();
	}

	/**
	 * Fits the longer side: portrait pages to the dialog height, all others to the dialog width.
	 */
	private void zoomS()
	{
		zoomMode = ZOOM_S;

		if (image.getHeight() > image.getWidth())
			label1.setIcon(resizeIcon(image, getHeight() - ICON_ABSTAND_ZOOM_H, false));
		else
			label1.setIcon(resizeIcon(image, getWidth() - ICON_ABSTAND, true));
	}

	/**
	 * EventHandler when clicking the "optimize width" button.
	 *
	 * @param  e The event
	 */
	@Override
	protected void buttonOptimalWActionPerformed(final ActionEvent e)
	{
		iZoom = 0;
		zoomW();
	}

	/**
	 * Fits the preview to the dialog width less the margin; the height follows the aspect ratio.
	 */
	private void zoomW()
	{
		zoomMode = ZOOM_W;

		final int width = getWidth();

		if (width <= 5)
			return;

		label1.setIcon(resizeIcon(image, width - ICON_ABSTAND, true));
	}

	/**
	 * EventHandler when clicking the "original size" button.
	 *
	 * @param e
	 *            The event
	 */
	@Override
	protected void buttonOrginalSizeActionPerformed(final ActionEvent e)
	{
		iZoom = 0;
		zoomOrg();
	}

	/**
	 * With no offset shows the page unscaled; otherwise scales from the page's own width plus the
	 * offset.
	 */
	private void zoomOrg()
	{
		zoomMode = ZOOM_O;

		if (iZoom == 0)
			label1.setIcon(new ImageIcon(image));
		else
			label1.setIcon(resizeIcon(image, image.getWidth(), true));
	}

	/**
	 * EventHandler when the user wants to close the window.
	 *
	 * @param e
	 *            The event
	 */
	@Override
	protected void thisWindowClosing(final WindowEvent e)
	{
		// Release errors are ignored so the save prompt still appears.
		try
		{
			if (temp != null)
				temp.release();
		}
		catch (IOException ioe)
		{
			// ignore that
		}

		saveChanges();
	}

	/**
	 * Asks only when something changed; a failed save is reported in an error dialog instead of
	 * being thrown.
	 */
	private void saveChanges()
	{
		if (changed)
			if (ScanDialogs.showConfirmMsg("Sollen die \u00c4nderungen gespeichert werden?"))
				try
				{
					save();
				}
				catch (final Exception ex)
				{
					ScanDialogs.showErrorMsg(this, "Fehler beim Speichern der Einstellungen: " + ex.getLocalizedMessage());
				}
	}

	/**
	 * Reapplies the current zoom mode after each redraw.
	 */
	private void zoom()
	{
		switch (zoomMode)
		{
			case ZOOM_CUSTOM:
				zoomCust();
			break;

			case ZOOM_W:
				zoomW();
			break;

			case ZOOM_H:
				zoomH();
			break;

			case ZOOM_O:
				zoomOrg();
			break;

			default:
				zoomS();
			break;
		}
	}

	/**
	 * Scales to the full dialog width plus the offset, with no margin.
	 */
	private void zoomCust()
	{
		label1.setIcon(resizeIcon(image, getWidth(), true));
	}

	/**
	 * Resizes an image to a specified size.
	 *
	 * @return the re-sized image
	 */
	private Icon resizeIcon(final BufferedImage image, final int iSize, final boolean bWidth)
	{
		/* set aspect ratio */
		final float aspec = (float) image.getHeight() / image.getWidth();

		// The iZoom offset is added to the target size; if that leaves zero or less, the plain
		// size is used instead.
		int iZoomSize = iSize;
		iZoomSize += iZoom;

		if (iZoomSize <= 0)
			iZoomSize = iSize;

		// With bWidth the size is the width and the height is derived: a 1240 by 1754 page fitted
		// to 750 gives (int)(750 * 1.4145) = 1060. Otherwise the size is the height and the width
		// is the size divided by the ratio.
		if (bWidth)
		{
			final int iNewSize = (int) (iZoomSize * aspec);
			return new ImageIcon(scaleImage(image, iZoomSize, iNewSize));
		}

		final int iNewSize = (int) (iZoomSize / aspec);
		return new ImageIcon(scaleImage(image, iNewSize, iZoomSize));
	}

	/**
	 * Scales with JAI's bilinear scale operation, using per-axis factors of target size over
	 * source size, so 620 from 1240 gives 0.5.
	 */
	private static Image scaleImage(final BufferedImage image, final int width, final int height)
	{
		final ParameterBlock parameterBlock = new ParameterBlock();

		// Images of type TYPE_BYTE_BINARY are wrapped in a GreyscaleOpImage before scaling.
		if (new ImageTypeSpecifier(image).getBufferedImageType() == BufferedImage.TYPE_BYTE_BINARY)
			parameterBlock.addSource(new GreyscaleOpImage(image, null, null, 1f, 1f));
		else
			parameterBlock.addSource(image);

		parameterBlock.add((float) width / image.getWidth());
		parameterBlock.add((float) height / image.getHeight());
		parameterBlock.add(0.0f); // x translation
		parameterBlock.add(0.0f); // y translation
		parameterBlock.add(Interpolation.getInstance(Interpolation.INTERP_BILINEAR));

		final RenderedOp img = JAI.create("scale", parameterBlock);
		// Requests the listed tiles before getAsBufferedImage collects the result.
		img.prefetchTiles(new Point[] { new Point(0, 0), new Point(1, 0), new Point(2, 0), new Point(0, 1), new Point(0, 2), new Point(1, 2), new Point(2, 1), new Point(2, 2), new Point(0, 3),
				new Point(1, 3), new Point(2, 3), new Point(3, 3) });

		return img.getAsBufferedImage();
	}

	/**
	 * EventHandler when the user wants to save the changes done inside the
	 * window.
	 *
	 * @param e
	 *            The event
	 */
	@Override
	protected void buttonSaveActionPerformed(final ActionEvent e)
	{
		// Sets the wait cursor on a separate thread, then runs save and dispose on the Swing event
		// thread; dispose follows even when save fails, after the error dialog.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				try
				{
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run()
						{
							try
							{
								save();
							}
							catch (final Exception ex)
							{
								ScanDialogs.showErrorMsg(LabelPanelImpl.this, "Fehler beim Speichern der Einstellungen: " + ex.getLocalizedMessage());
							}

							dispose();
						}
					});
				}
				finally
				{
					setCursor(Cursor.getDefaultCursor());
				}
			}

		}, "buttonSaveActionPerformed").start();
	}

	/**
	 * Stores the widgets' current text rather than the parsed fields, so values are written as
	 * typed, and flags become 1 or 0. The settings file is written only when the owner has one;
	 * otherwise the change stays in the properties object.
	 */
	private void save() throws XmlDocException, IOException
	{
		//
		// Speichere Daten im den Label-Settings
		//
		labelProperties.setLabelH(textFieldH.getText());
		labelProperties.setLabelW(textFieldW.getText());
		labelProperties.setLabelX(textFieldX.getText());
		labelProperties.setLabelY(textFieldY.getText());
		labelProperties.setLabelText(textFieldText.getText());
		labelProperties.setLabelFont(comboBoxFont.getSelectedItem().toString());
		labelProperties.setLabelFontSize(spinnerFontSize.getValue().toString());

		if (chckbxAktiv.isSelected())
			labelProperties.setLabelActive(TRUE_1);
		else
			labelProperties.setLabelActive(FALSE_0);

		if (chckbxBold.isSelected())
			labelProperties.setLabelBold(TRUE_1);
		else
			labelProperties.setLabelBold(FALSE_0);

		if (chckbxItalic.isSelected())
			labelProperties.setLabelItalic(TRUE_1);
		else
			labelProperties.setLabelItalic(FALSE_0);

		if (chckbxRotate.isSelected())
			labelProperties.setLabelRotate(TRUE_1);
		else
			labelProperties.setLabelRotate(FALSE_0);

		// speichern der settings
		if (owner.getSettingsFile() != null)
			owner.getSettings().save(owner.getSettingsFile());
	}

	/**
	 * Stamps a label from stored properties without frame or white fill; X, Y, W and H must all
	 * hold integers or Integer.parseInt throws.
	 */
	public static BufferedImage addText(final BufferedImage bimg, final ScanSettings.LabelProperties labelProperties, final BatchViewer owner)
	{
		final int x = Integer.parseInt(labelProperties.getLabelX());
		final int y = Integer.parseInt(labelProperties.getLabelY());
		final int width = Integer.parseInt(labelProperties.getLabelW());
		final int height = Integer.parseInt(labelProperties.getLabelH());

		return addText(bimg, labelProperties.getLabelText(), labelProperties.getLabelFontSize(), labelProperties.getLabelFont(), width, height, x, y, false, false,
				labelProperties.isLabelBold(), labelProperties.isLabelItalic(), labelProperties.isLabelRotate(), owner);
	}

	@Override
	protected void chckbxFrameActionPerformed(final ActionEvent e)
	{
		refresh();
	}

	/**
	 * Copies each widget value that differs from its field into the field and sets changed, then
	 * queues refreshLabel so the redraw runs after the current event has been handled.
	 */
	private void refresh()
	{
		if (starting)
			return;

		String textX = textFieldX.getText();
		String textY = textFieldY.getText();
		String textW = textFieldW.getText();
		String textH = textFieldH.getText();

		// Returns while any coordinate field is empty, as happens while the user retypes a number.
		if (StringUtils.isEmpty(textY) || StringUtils.isEmpty(textX) || StringUtils.isEmpty(textW) || StringUtils.isEmpty(textH))
			return;

		// Non-numeric text makes Integer.parseInt throw, so neither the later fields nor the
		// preview are updated.
		int xNew = Integer.parseInt(textX);
		if (x != xNew)
		{
			changed = true;
			x = xNew;
		}

		int yNew = Integer.parseInt(textY);
		if (y != yNew)
		{
			changed = true;
			y = yNew;
		}

		int widthNew = Integer.parseInt(textW);
		if (width != widthNew)
		{
			changed = true;
			width = widthNew;
		}

		int heightNew = Integer.parseInt(textH);
		if (height != heightNew)
		{
			changed = true;
			height = heightNew;
		}

		String textNew = textFieldText.getText();
		if (!text.equals(textNew))
		{
			changed = true;
			text = textNew;
		}

		boolean italicNew = chckbxItalic.isSelected();
		if (italic != italicNew)
		{
			changed = true;
			italic = italicNew;
		}

		boolean boldNew = chckbxBold.isSelected();
		if (bold != boldNew)
		{
			changed = true;
			bold = boldNew;
		}

		boolean rotateNew = chckbxRotate.isSelected();
		if (rotate != rotateNew)
		{
			changed = true;
			rotate = rotateNew;
		}

		if (fontSize != null)
		{
			String fontSizeNew = spinnerFontSize.getValue().toString();
			if (!fontSize.equals(fontSizeNew))
			{
				changed = true;
				fontSize = fontSizeNew;
			}
		}

		String fontNew = comboBoxFont.getSelectedItem().toString();
		if (!font.equals(fontNew))
		{
			changed = true;
			font = fontNew;
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				refreshLabel();
			}
		});
	}

	@Override
	protected void caretUpdateText(final CaretEvent e)
	{
		refresh();
	}

	@Override
	protected void comboBoxActionPerformed(final ActionEvent e)
	{
		refresh();
	}

	@Override
	protected void spinnerFontSizeStateChanged(final ChangeEvent e)
	{
		refresh();
	}

	@Override
	protected void chckbxItalicActionPerformed(final ActionEvent e)
	{
		refresh();
	}

	@Override
	protected void chckbxBoldActionPerformed(final ActionEvent e)
	{
		refresh();
	}

	@Override
	protected void chckbxAktivActionPerformed(final ActionEvent e)
	{
		// The active flag does not affect the preview, so it only marks the dialog as changed.
		changed = true;
	}

	@Override
	protected void chckbxRotateActionPerformed(final ActionEvent e)
	{
		refresh();
	}
}
