package quasara.scan.viewer.util;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.RenderedImage;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;

/**
 * Verkleinert ein s/w-Bild (oder ein 8-Bit-Graustufenbild) flächengemittelt zu einem
 * 8-Bit-Graustufenbild, wie JAIs SubsampleBinaryToGray: Papier bleibt weiß (255), Schrift wird
 * dunkel. Für Miniaturen und verkleinerte Ansichten; bei Maßstab 1 wird nur in Grau gewandelt.
 */
public class GreyscaleOpImage extends PlanarImage {

	/**
	 * @param source s/w- oder Graustufenbild
	 * @param layout nicht benutzt (immer null)
	 * @param config nicht benutzt (immer null)
	 * @param scaleX Maßstab in x (höchstens 1)
	 * @param scaleY Maßstab in y (höchstens 1)
	 */
	public GreyscaleOpImage(RenderedImage source, ImageLayout layout, Map<?, ?> config, float scaleX, float scaleY) {
		super(subsample(source, scaleX, scaleY));
	}

	private static BufferedImage subsample(RenderedImage source, float scaleX, float scaleY) {
		int w = source.getWidth();
		int h = source.getHeight();
		// in 8-Bit-Grau wandeln: die Farbtabelle des s/w-Bildes bestimmt, welcher Bitwert Papier ist
		BufferedImage grey = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = grey.createGraphics();
		g.drawRenderedImage(source, new AffineTransform());
		g.dispose();
		// At scale 1 there is nothing to average, so the converted image is returned as it is.
		if (scaleX == 1f && scaleY == 1f)
			return grey;

		// je Zielpixel einen Block von ceil(1/scale) Quellpixeln ab round(i/scale) mitteln
		int dstW = size(w, scaleX);
		int dstH = size(h, scaleY);
		// Example: scale 0.3 gives blocks of ceil(3.33) = 4 pixels starting at 0, 3, 7, so
		// neighbouring blocks may overlap by one pixel.
		int blockW = (int) Math.ceil(1 / scaleX);
		int blockH = (int) Math.ceil(1 / scaleY);
		byte[] src = ((DataBufferByte) grey.getRaster().getDataBuffer()).getData();
		BufferedImage result = new BufferedImage(dstW, dstH, BufferedImage.TYPE_BYTE_GRAY);
		byte[] dst = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
		for (int j = 0; j < dstH; j++) {
			// Clamping keeps the block start inside the image when rounding points past the last
			// row.
			int y0 = Math.min(Math.round(j / scaleY), h - 1);
			// A block at the edge may be cut short; the divisor below uses its real size, so edge
			// pixels are not darkened.
			int y1 = Math.min(y0 + blockH, h);
			for (int i = 0; i < dstW; i++) {
				int x0 = Math.min(Math.round(i / scaleX), w - 1);
				int x1 = Math.min(x0 + blockW, w);
				int sum = 0;
				for (int y = y0; y < y1; y++)
					for (int x = x0; x < x1; x++)
						sum += src[y * w + x] & 0xFF;
				dst[j * dstW + i] = (byte) Math.round((float) sum / ((y1 - y0) * (x1 - x0)));
			}
		}
		return result;
	}

	/** floor(size*scale), gerundet wenn knapp darunter; mindestens 1 */
	private static int size(int size, float scale) {
		// Example: 3 px at scale 0.2 give floor(0.7) = 0, which is raised to 1 so the image never
		// has zero size.
		return Math.max(1, (int) Math.floor(size * scale + 0.1));
	}
}
