/*
 * Stand-in for javax.media.jai.PlanarImage of Java Advanced Imaging (not served by any registry):
 * a small working replacement that holds the whole image as a BufferedImage in memory and reports
 * it unchanged through RenderedImage (colour model, sample model, type stay as ImageIO decoded them).
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

	/** die Bilddaten; Eigenschaften (z. B. die TIFF-Auflösung) trägt das BufferedImage */
	final BufferedImage image;

	protected PlanarImage(BufferedImage image) {
		this.image = image;
	}

	public static PlanarImage wrapRenderedImage(RenderedImage img) {
		// JAI wraps any RenderedImage; here one that is neither a PlanarImage nor a BufferedImage
		// fails with ClassCastException.
		return img instanceof PlanarImage ? (PlanarImage) img : new RenderedOp(toBuffered(img));
	}

	/** Die Aufrufer übergeben nur PlanarImages oder BufferedImages. */
	static BufferedImage toBuffered(RenderedImage img) {
		return img instanceof PlanarImage ? ((PlanarImage) img).image : (BufferedImage) img;
	}

	/** Liefert eine Kopie des Bildes (wie JAI: Änderungen daran wirken nicht auf dieses Bild). */
	public BufferedImage getAsBufferedImage() {
		return getAsBufferedImage(new Rectangle(getWidth(), getHeight()), getColorModel());
	}

	/** Kopie des Ausschnitts rect (auf das Bild beschnitten) mit Ursprung 0,0. */
	public BufferedImage getAsBufferedImage(Rectangle rect, ColorModel cm) {
		Rectangle r = rect.intersection(new Rectangle(getWidth(), getHeight()));
		if (r.isEmpty())
			throw new IllegalArgumentException("Der Ausschnitt liegt außerhalb des Bildes.");
		WritableRaster raster = image.getRaster().createCompatibleWritableRaster(r.width, r.height);
		raster.setRect(-r.x, -r.y, image.getRaster());
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	public void prefetchTiles(Point[] tileIndices) {
		// alles liegt schon im Speicher
	}

	public void dispose() {
		// nichts zu tun: der Speicher wird vom Garbage Collector freigegeben
	}

	@Override
	public Vector<RenderedImage> getSources() {
		return image.getSources();
	}

	@Override
	public Object getProperty(String name) {
		return image.getProperty(name);
	}

	@Override
	public String[] getPropertyNames() {
		return image.getPropertyNames();
	}

	@Override
	public ColorModel getColorModel() {
		return image.getColorModel();
	}

	@Override
	public SampleModel getSampleModel() {
		return image.getSampleModel();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getMinX() {
		// This is always 0, as for any BufferedImage, and the whole image is one tile; a JAI image
		// may lie at another origin and be tiled.
		return image.getMinX();
	}

	@Override
	public int getMinY() {
		return image.getMinY();
	}

	@Override
	public int getNumXTiles() {
		return image.getNumXTiles();
	}

	@Override
	public int getNumYTiles() {
		return image.getNumYTiles();
	}

	@Override
	public int getMinTileX() {
		return image.getMinTileX();
	}

	@Override
	public int getMinTileY() {
		return image.getMinTileY();
	}

	@Override
	public int getTileWidth() {
		return image.getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return image.getTileHeight();
	}

	@Override
	public int getTileGridXOffset() {
		return image.getTileGridXOffset();
	}

	@Override
	public int getTileGridYOffset() {
		return image.getTileGridYOffset();
	}

	@Override
	public Raster getTile(int tileX, int tileY) {
		return image.getTile(tileX, tileY);
	}

	@Override
	public Raster getData() {
		return image.getData();
	}

	@Override
	public Raster getData(Rectangle rect) {
		return image.getData(rect);
	}

	@Override
	public WritableRaster copyData(WritableRaster raster) {
		return image.copyData(raster);
	}
}
