/*
 * Edits one scanned page of a batch: the page is shown scaled to a zoom mode and can be rotated,
 * undone, rescanned and saved. It is loaded from the label's temporary image; orgImage keeps that
 * original for undo and for a declined save, while image holds the working result of each JAI
 * transpose. Saving encodes image back into the label's file as TIFF or JPEG by file extension,
 * releases the temporary image and reloads the label. rotate, rescan and replace also serve
 * callers that change a page without showing the dialog, with a ScanThread passing the new scan to
 * replace.
 */
package quasara.scan.viewer;

import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import quasara.scan.form.ImagePanel;
import quasara.scan.viewer.threads.ScanThread;
import quasara.scan.viewer.util.GreyscaleOpImage;

public class ImagePanelImpl extends ImagePanel {

	public static final int TRANSPOSE_180 = 180;
	private static final String TRANSPOSE = "transpose";
	private static final long serialVersionUID = -8333822313701636883L;
	/**
	 * Pixels kept free around the scaled image: 100 in height for height fitting, 50 in width for
	 * width fitting.
	 */
	private final static int ICON_ABSTAND_ZOOM_H = 100;
	private final static int ZOOM_STEP_50 = 50;
	private static final int TRANSPOSE_270 = 270;
	private static final int TRANSPOSE_90 = 90;
	private static final int ICON_ABSTAND = 50;
	private static final int SCROLL_INCREMENT = 100;
	/**
	 * Zoom mode codes; zoom() dispatches on them and treats any unknown value like ZOOM_S.
	 */
	private static final int ZOOM_CUSTOM = 0;
	private static final int ZOOM_W = 1;
	private static final int ZOOM_H = 2;
	private static final int ZOOM_O = 3;
	private static final int ZOOM_S = 4;
	private final BatchViewer owner;
	private int zoomMode = ZOOM_W;

	/**
	 * Pixel offset added to the fitted size in resizeIcon; the fit buttons reset it to 0, and each
	 * zoom button moves it by 50.
	 */
	private int iZoom;
	private PlanarImage image;
	private PlanarImage orgImage;
	private boolean bChanges;
	private File file;
	/**
	 * Set by detectFiletype; saveImage picks the encoder from these two flags.
	 */
	private boolean isJpeg;
	private boolean isTiff;
	private BatchLabel lbl;
	private TempImage temp;

	public ImagePanelImpl(BatchViewer owner) {
		super(owner);
		setLocation(owner.getLocation());
		this.owner = owner;
		// Rescanning is disabled while the owner is already scanning.
		if (owner.isScanning()) {
			btnRescan.setEnabled(false);
		}
	}

	/**
	 * Opens the dialog in fit-to-page mode; orgImage and image start as the same object.
	 */
	public void start(BatchLabel lbl) {
		this.lbl = lbl;
		JScrollBar scrollBar = scrollPane1.getVerticalScrollBar();
		scrollBar.setUnitIncrement(SCROLL_INCREMENT);
		file = lbl.getFile();
		detectFiletype(file);
		setSize(owner.getSize());

		temp = lbl.getTempImage();
		orgImage = temp.getImage();

		image = orgImage;
		setTitle("Seite bearbeiten: " + lbl.getName());
		iZoom = 0;
		zoomS();
		setVisible(true);
	}

	/**
	 * @param label
	 * @param left
	 *            true: Rotieren nach links
	 */
	public void rotate(BatchLabel label, boolean left) {
		this.lbl = label;
		file = lbl.getFile();
		detectFiletype(file);

		temp = lbl.getTempImage();
		orgImage = temp.getImage();
		image = orgImage;
		if (left)
			image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_270);
		else
			image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_90);
		// The rotated page goes straight to the file without a prompt and without touching
		// bChanges; then the temp image is released and the label reloaded.
		saveImage(file, image);
		if (temp != null)
			try {
				temp.release();
			} catch (IOException e) {
			}
		updateLabel();
	}

	/**
	 * A name matching neither extension pair leaves both flags as the previous call on this panel
	 * set them.
	 */
	private void detectFiletype(File file) {
		String fname = file.getName().toLowerCase();
		if ((fname.endsWith(".jpg")) || (fname.endsWith(".jpeg"))) {
			isTiff = false;
			isJpeg = true;
		}
		if ((fname.endsWith(".tif")) || (fname.endsWith(".tiff"))) {
			isTiff = true;
			isJpeg = false;
		}
	}

	/**
	 * Any angle other than 90, 180 or 270 leaves image unchanged but still marks a change.
	 */
	public void rotateImage(int iGrad) {
		bChanges = true;
		switch (iGrad) {
		case TRANSPOSE_90: // Rotieren um 90 Grad nach rechts
			image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_90);
			break;
		case TRANSPOSE_180:
			image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_180);
			break;
		case TRANSPOSE_270:
			image = JAI.create(TRANSPOSE, image, TransposeDescriptor.ROTATE_270);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#buttonFlipActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonFlipActionPerformed(ActionEvent arg0) {
		rotateImage(TRANSPOSE_180);
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#buttonFlipLeftActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonFlipLeftActionPerformed(ActionEvent arg0) {
		rotateImage(TRANSPOSE_270);
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#buttonFlipRightActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonFlipRightActionPerformed(ActionEvent arg0) {
		rotateImage(TRANSPOSE_90);
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonOptimalHActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonOptimalHActionPerformed(ActionEvent arg0) {
		iZoom = 0;
		zoomH();
	}

	private void zoomH() {
		zoomMode = ZOOM_H;
		label1.setIcon(resizeIcon(image, getHeight() - ICON_ABSTAND_ZOOM_H, false));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonOptimalSActionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	protected void buttonOptimalSActionPerformed(ActionEvent arg0) {
		iZoom = 0;
		zoomS();
	}

	/**
	 * Taller-than-wide pages fit the window height and all others the width, e.g. a 2480x3508 page
	 * fits height.
	 */
	private void zoomS() {
		zoomMode = ZOOM_S;
		if (image.getHeight() > image.getWidth()) {
			label1.setIcon(resizeIcon(image, getHeight() - ICON_ABSTAND_ZOOM_H, false));
		} else
			label1.setIcon(resizeIcon(image, getWidth() - ICON_ABSTAND, true));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonOptimalWActionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	protected void buttonOptimalWActionPerformed(ActionEvent arg0) {
		iZoom = 0;
		zoomW();
	}

	private void zoomW() {
		zoomMode = ZOOM_W;
		label1.setIcon(resizeIcon(image, getWidth() - ICON_ABSTAND, true));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonOrginalSizeActionPerformed(java.awt
	 * .event.ActionEvent)
	 */
	@Override
	protected void buttonOrginalSizeActionPerformed(ActionEvent arg0) {
		iZoom = 0;
		zoomOrg();
	}

	/**
	 * With no zoom offset the page is shown unscaled; otherwise it is scaled to its own width plus
	 * iZoom.
	 */
	private void zoomOrg() {
		zoomMode = ZOOM_O;
		if (iZoom == 0) {
			label1.setIcon(new ImageIcon(image.getAsBufferedImage()));
		} else
			label1.setIcon(resizeIcon(image, image.getWidth(), true));
	}

	/**
	 * Uses default encoder parameters; the 'filestore' operation writes img to the file path in
	 * the chosen format.
	 */
	private void saveImage(File outputFile, PlanarImage img) {
		ParameterBlock pb = new ParameterBlock();
		if (isTiff) {
			TIFFEncodeParam param = new TIFFEncodeParam();
			pb.addSource(img);
			pb.add(outputFile.toString());
			pb.add("tiff");
			pb.add(param);
		} else if (isJpeg) {
			JPEGEncodeParam param = new JPEGEncodeParam();
			pb.addSource(img);
			pb.add(outputFile.toString());
			pb.add("jpeg");
			pb.add(param);
		}
		JAI.create("filestore", pb);
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#thisWindowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	protected void thisWindowClosing(WindowEvent event) {
		// The temp image is released right away; the save prompt, label reload and dispose run
		// later on the event thread, and the cursor is restored in finally even if they throw.
		if (temp != null)
			try {
				temp.release();
			} catch (IOException e) {
			}
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					saveChanges();
					updateLabel();
					dispose();
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		});
	}

	/**
	 * Nothing is written when no change was made; declining reverts image to orgImage so the later
	 * label reload shows the original.
	 */
	private void saveChanges() {
		if (bChanges) {
			if (ScanDialogs.showConfirmMsg("Sollen die Änderungen gespeichert werden?")) {
				saveImage(file, image);
			} else
				image = orgImage;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonCancelActionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	protected void buttonCancelActionPerformed(ActionEvent arg0) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					saveChanges();
					if (temp != null)
						try {
							temp.release();
						} catch (IOException e) {
						}
					updateLabel();
					dispose();
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		});
	}

	/**
	 * Reapplies the current mode after the image changed, so rotations keep the chosen fit or
	 * custom size.
	 */
	private void zoom() {
		switch (zoomMode) {
		case ZOOM_CUSTOM:
			zoomCust();
			break;
		case ZOOM_H:
			zoomH();
			break;
		case ZOOM_O:
			zoomOrg();
			break;
		case ZOOM_W:
			zoomW();
			break;
		default:
			zoomS();
		}
	}

	/**
	 * Window width plus iZoom, since resizeIcon adds the offset.
	 */
	private void zoomCust() {
		label1.setIcon(resizeIcon(image, getWidth(), true));
	}

	private Icon resizeIcon(PlanarImage f, int iSize, boolean bWidth) {
		Icon Show = null;
		// Height to width ratio; a 2480x3508 page gives about 1.4145, so a target width of 950
		// yields a height of 1343.
		float aspect = (f.getHeight() / (float) f.getWidth());
		int iZoomSize = iSize;
		iZoomSize += iZoom;
		// An offset that would make the size zero or negative is ignored and the plain fitted size
		// used.
		if (iZoomSize <= 0)
			iZoomSize = iSize;
		if (bWidth) {
			int iNewSize = (int) (iZoomSize * aspect);
			Show = new ImageIcon(scaleImage(f, iZoomSize, iNewSize));
		} else {
			int iNewSize = (int) (iZoomSize / aspect);
			Show = new ImageIcon(scaleImage(f, iNewSize, iZoomSize));
		}
		return Show;
	}

	private static Image scaleImage(PlanarImage _loadedImage, int _maxWidth, int _maxHeight) {
		ParameterBlock pb = new ParameterBlock();
		int w = _loadedImage.getWidth();
		int h = _loadedImage.getHeight();

		// Binary images are wrapped in a GreyscaleOpImage before scaling
		if (new ImageTypeSpecifier(_loadedImage).getBufferedImageType() == BufferedImage.TYPE_BYTE_BINARY) {
			pb.addSource(new GreyscaleOpImage(_loadedImage, null, null, 1.0f, 1.0f));
		} else {
			pb.addSource(_loadedImage);
		}

		// Scale factors are target over source size per axis with no translation, e.g. 950 / 2480
		// gives about 0.383 horizontally.
		pb.add((float) _maxWidth / w);
		pb.add((float) _maxHeight / h);
		pb.add(0.0F);
		pb.add(0.0F);

		Interpolation intrp = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
		pb.add(intrp);

		RenderedOp img = JAI.create("scale", pb);

		// A fixed set of tile indices, up to column and row 3, is fetched before the scaled result
		// is read out.
		img.prefetchTiles(new Point[] { new Point(0, 0), new Point(1, 0),
				new Point(2, 0), new Point(0, 1), new Point(0, 2),
				new Point(1, 2), new Point(2, 1), new Point(2, 2),
				new Point(0, 3), new Point(1, 3), new Point(2, 3),
				new Point(3, 3) });

		return img.getAsBufferedImage();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonZoomMinusActionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	protected void buttonZoomMinusActionPerformed(ActionEvent e) {
		if (zoomMode != ZOOM_CUSTOM) {
			// Leaving a fit mode turns the displayed size into an offset from the window width, so
			// zooming continues from what is shown; e.g. window 1000 and icon 950 give -50, then
			// -100 after this click, so custom mode renders 900 pixels wide.
			iZoom = label1.getIcon().getIconWidth() - getWidth();
		}
		iZoom -= ZOOM_STEP_50;
		zoomMode = ZOOM_CUSTOM;
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonZoomPlusActionPerformed(java.awt.event
	 * .ActionEvent)
	 */
	@Override
	protected void buttonZoomPlusActionPerformed(ActionEvent e) {
		if (zoomMode != ZOOM_CUSTOM) {
			iZoom = label1.getIcon().getIconWidth() - getWidth();
		}
		iZoom += ZOOM_STEP_50;
		zoomMode = ZOOM_CUSTOM;
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#buttonSaveActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonSaveActionPerformed(ActionEvent e) {
		// saveChanges, with its confirm dialog and file write, runs on this new thread; label
		// reload, release and dispose are handed to the event thread, while the cursor is reset
		// right after that hand-off.
		new Thread(new Runnable() {

			@Override
			public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					saveChanges();
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							updateLabel();
							if (temp != null)
								try {
									temp.release();
								} catch (IOException ex) {
								}
							dispose();
						}
					});
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}, "buttonSaveActionPerformed").start();
	}

	/**
	 * Rebuilds the label via dispose then load and repaints it; every path that may have rewritten
	 * the file ends here.
	 */
	private void updateLabel() {
		lbl.dispose();
		lbl.load();
		lbl.repaint();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * quasara.scan.form.ImagePanel#buttonUndoActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void buttonUndoActionPerformed(ActionEvent e) {
		// Returns to the page as loaded, dropping all rotations and any rescanned image, so
		// closing afterwards writes nothing.
		image = orgImage;
		bChanges = false;
		zoom();
	}

	/*
	 * (non-Javadoc)
	 * @see quasara.scan.form.ImagePanel#btnRescanActionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void btnRescanActionPerformed(ActionEvent e) {
		// Disables rescan and shows the wait cursor until replace or setBusy2 clears it.
		setBusy(true);
		ScanThread scanThread = new ScanThread(owner);
		scanThread.setImagePanel(this);
		scanThread.setSinglePage();
		scanThread.start();
	}

	/**
	 * With the dialog visible the new scan becomes the working image awaiting save; otherwise, as
	 * after rescan, it is written to the file at once, the temp image released and the label
	 * reloaded.
	 */
	public void replace(BufferedImage scanImage) {
		bChanges = true;
		image = PlanarImage.wrapRenderedImage(scanImage);
		if (isVisible()) {
			zoom();
			setBusy(false);
		} else {
			saveImage(file, image);
			if (temp != null)
				try {
					temp.release();
				} catch (IOException e) {
				}
			updateLabel();
		}
	}

	public void rescan(BatchLabel lbl) {
		this.lbl = lbl;
		file = lbl.getFile();
		detectFiletype(file);

		// Releases any temp image from an earlier page before taking this label's one.
		if (temp != null)
			try {
				temp.release();
			} catch (IOException e) {
			}
		temp = lbl.getTempImage();
		orgImage = temp.getImage();
		image = orgImage;
		ScanThread scanThread = new ScanThread(owner);
		scanThread.setImagePanel(this);
		scanThread.setSinglePage();
		scanThread.start();
	}

	private void setBusy(boolean busy) {
		btnRescan.setEnabled(!busy);
		if (busy)
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			setCursor(Cursor.getDefaultCursor());
	}

	public void setBusy2() {
		if (isVisible()) // Nur, wenn nicht aufgrund von Rescan aufgerufen wurde
			setBusy(false);
	}
}
