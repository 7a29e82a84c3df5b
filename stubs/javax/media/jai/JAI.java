/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (not served by any registry): a small
 * working replacement for the operations the program uses ("stream", "FileLoad", "scale",
 * "transpose", "filestore"), done on javax.imageio and Java2D. Unlike JAI every operation is
 * computed at once and the whole image is kept in memory: a page file may be rewritten
 * ("filestore") while the stream it was read from is still open.
 */
package javax.media.jai;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class JAI {

	/**
	 * Bildeigenschaft mit den Auflösungsfeldern 282/283/296 der gelesenen TIFF-Datei
	 * (javax.imageio.plugins.tiff.TIFFField[]); TIFFImageEncoder schreibt sie wieder.
	 */
	private static final String RESOLUTION = "tiff_resolution";

	private static final JAI DEFAULT_INSTANCE = new JAI();

	private JAI() {
	}

	public static JAI getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static void setDefaultTileSize(Dimension tileSize) {
		// keine Kacheln
	}

	public static void enableDefaultTileCache() {
		// kein Kachel-Cache
	}

	public TileCache getTileCache() {
		// Unlike JAI's shared tile cache, each call gives a new one, and the memory capacity set
		// on it is ignored.
		return memoryCapacity -> {
		};
	}

	public TileScheduler getTileScheduler() {
		// The parallelism set here is ignored, unlike in JAI's tile scheduler.
		return parallelism -> {
		};
	}

	/**
	 * "stream" (param: ein FileSeekableStream, den der Aufrufer schließt) und "FileLoad" (param: Dateipfad):
	 * liest Seite 0 der Datei sofort ganz ein.
	 */
	public static RenderedOp create(String op, Object param) {
		try {
			switch (op.toLowerCase()) {
			case "stream":
				return read((ImageInputStream) param);
			case "fileload":
				try (ImageInputStream in = new FileImageInputStream(new File((String) param))) {
					return read(in);
				}
			default:
				throw new IllegalArgumentException("Unbekannte Operation: " + op);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "transpose": dreht um TransposeDescriptor.ROTATE_90/180/270 im Uhrzeigersinn, Farbmodell und Bildtyp bleiben. */
	public static RenderedOp create(String op, RenderedImage source, Object param) {
		if (!op.equalsIgnoreCase("transpose"))
			throw new IllegalArgumentException("Unbekannte Operation: " + op);
		BufferedImage src = PlanarImage.toBuffered(source);
		// JAI takes a TransposeType here and can also flip; this stub reads the value as an
		// Integer count of clockwise quarter turns.
		int quadrants = (Integer) param;
		int w = src.getWidth();
		int h = src.getHeight();
		// drehen und wieder in den sichtbaren Bereich schieben
		AffineTransform transform = AffineTransform.getTranslateInstance(quadrants == 3 ? 0 : quadrants == 1 ? h : w,
				quadrants == 1 ? 0 : quadrants == 2 ? h : w);
		transform.quadrantRotate(quadrants);

		Hashtable<String, Object> properties = new Hashtable<>();
		Object resolution = src.getProperty(RESOLUTION);
		if (resolution instanceof TIFFField[])
			properties.put(RESOLUTION, quadrants == 2 ? resolution : swapXY((TIFFField[]) resolution));
		BufferedImage dst = new BufferedImage(src.getColorModel(),
				src.getRaster().createCompatibleWritableRaster(quadrants == 2 ? w : h, quadrants == 2 ? h : w),
				src.isAlphaPremultiplied(), properties);
		new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, dst);
		return new RenderedOp(dst);
	}

	/**
	 * "scale": Quelle 0, Parameter xScale, yScale, xTrans, yTrans (immer 0), Interpolation.<br>
	 * "filestore": Quelle 0, Parameter Pfad, "tiff" oder "jpeg", TIFFEncodeParam bzw. JPEGEncodeParam;
	 * die Datei wird sofort geschrieben.
	 */
	public static RenderedOp create(String op, ParameterBlock pb) {
		switch (op.toLowerCase()) {
		case "scale":
			// xTrans and yTrans (parameters 2 and 3) are not read, while JAI shifts the result by
			// them.
			return scale(PlanarImage.toBuffered(pb.getRenderedSource(0)), pb.getFloatParameter(0), pb.getFloatParameter(1),
					(Interpolation) pb.getObjectParameter(4));
		case "filestore":
			RenderedImage source = pb.getRenderedSource(0);
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream((String) pb.getObjectParameter(0)))) {
				// Every format name other than "tiff" is written as JPEG, while JAI's filestore
				// also writes BMP, PNG and PNM.
				if ("tiff".equalsIgnoreCase((String) pb.getObjectParameter(1)))
					new TIFFImageEncoder(out, (TIFFEncodeParam) pb.getObjectParameter(2)).encode(source);
				else
					writeJpeg(PlanarImage.toBuffered(source), out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return new RenderedOp(PlanarImage.toBuffered(source));
		default:
			throw new IllegalArgumentException("Unbekannte Operation: " + op);
		}
	}

	private static RenderedOp read(ImageInputStream in) throws IOException {
		ImageReader reader = null;
		// das TIFF-Plugin des JDK vor anderen (jai-imageio kommt mit ZXing auf den Klassenpfad)
		for (Iterator<ImageReader> it = ImageIO.getImageReaders(in); it.hasNext();) {
			ImageReader r = it.next();
			if (reader == null || r.getClass().getModule() == ImageIO.class.getModule())
				reader = r;
		}
		if (reader == null)
			throw new IIOException("Unbekanntes Bildformat");
		try {
			reader.setInput(in, true);
			BufferedImage img = reader.read(0);
			Hashtable<String, Object> properties = new Hashtable<>();
			IIOMetadata metadata = reader.getImageMetadata(0);
			if (metadata != null && "javax_imageio_tiff_image_1.0".equals(metadata.getNativeMetadataFormatName())) {
				TIFFDirectory dir = TIFFDirectory.createFromMetadata(metadata);
				List<TIFFField> fields = new ArrayList<>();
				for (int tag : new int[] { BaselineTIFFTagSet.TAG_X_RESOLUTION, BaselineTIFFTagSet.TAG_Y_RESOLUTION,
						BaselineTIFFTagSet.TAG_RESOLUTION_UNIT })
					if (dir.getTIFFField(tag) != null)
						fields.add(dir.getTIFFField(tag));
				properties.put(RESOLUTION, fields.toArray(new TIFFField[0]));
			}
			return new RenderedOp(new BufferedImage(img.getColorModel(), img.getRaster(), img.isAlphaPremultiplied(),
					properties));
		} finally {
			reader.dispose();
		}
	}

	private static TIFFField[] swapXY(TIFFField[] fields) {
		TIFFField[] swapped = fields.clone();
		for (int i = 0; i < fields.length; i++) {
			int tag = fields[i].getTagNumber();
			if (tag == BaselineTIFFTagSet.TAG_X_RESOLUTION || tag == BaselineTIFFTagSet.TAG_Y_RESOLUTION)
				swapped[i] = new TIFFField(BaselineTIFFTagSet.getInstance().getTag(
						tag == BaselineTIFFTagSet.TAG_X_RESOLUTION ? BaselineTIFFTagSet.TAG_Y_RESOLUTION
								: BaselineTIFFTagSet.TAG_X_RESOLUTION),
						fields[i].getType(), fields[i].getCount(), fields[i].getData());
		}
		return swapped;
	}

	/** Graustufen für einkanalige (auch s/w) Quellen, sonst RGB bzw. ARGB mit Alpha. */
	private static RenderedOp scale(BufferedImage src, float scaleX, float scaleY, Interpolation interpolation) {
		int w = Math.max(1, Math.round(src.getWidth() * scaleX));
		int h = Math.max(1, Math.round(src.getHeight() * scaleY));
		ColorModel cm = src.getColorModel();
		BufferedImage dst = new BufferedImage(w, h, cm.hasAlpha() ? BufferedImage.TYPE_INT_ARGB
				: cm.getNumComponents() == 1 || cm.getPixelSize() == 1 ? BufferedImage.TYPE_BYTE_GRAY
						: BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation.hint);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return new RenderedOp(dst);
	}

	/** JPEG mit Qualität 0.75 (JAI-Vorgabe); JPEG kennt weder Palette noch Alpha. */
	private static void writeJpeg(BufferedImage img, OutputStream out) throws IOException {
		ColorModel cm = img.getColorModel();
		if (cm.hasAlpha() || cm instanceof IndexColorModel) {
			BufferedImage converted = new BufferedImage(img.getWidth(), img.getHeight(),
					cm.getPixelSize() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = converted.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img = converted;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try (ImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(0.75f);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			writer.dispose();
		}
	}
}
