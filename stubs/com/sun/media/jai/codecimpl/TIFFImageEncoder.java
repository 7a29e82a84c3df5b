/*
 * Stand-in for com.sun.media.jai.codecimpl.TIFFImageEncoder of Java Advanced Imaging (not served by
 * any registry): a small working replacement that writes TIFF through the JDK's javax.imageio TIFF
 * plugin (CCITT T.6/G4, JPEG, PackBits; several pages), with the extra fields of the parameters.
 */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class TIFFImageEncoder {

	/** Auflösung der gelesenen Datei, von javax.media.jai.JAI als Bildeigenschaft mitgegeben */
	private static final String RESOLUTION = "tiff_resolution";

	private final OutputStream output;
	private final TIFFEncodeParam param;

	public TIFFImageEncoder(OutputStream output, TIFFEncodeParam param) {
		this.output = output;
		this.param = param;
	}

	/** Schreibt image und danach param.getExtraImages() als Seiten; der Strom bleibt offen. */
	public void encode(RenderedImage image) throws IOException {
		ImageWriter writer = null;
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext();) {
			ImageWriter w = it.next();
			// das Plugin des JDK (jai-imageio kommt mit ZXing auf den Klassenpfad): dessen Metadaten sind ein TIFFDirectory
			if (w.getClass().getModule() == ImageIO.class.getModule())
				writer = w;
		}
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		if (param.getCompression() != BaselineTIFFTagSet.COMPRESSION_NONE) {
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionType(compressionType(param.getCompression()));
			if (param.getCompression() == TIFFEncodeParam.COMPRESSION_JPEG_TTN2)
				writeParam.setCompressionQuality(0.75f); // JAI-Vorgabe
		}
		try (ImageOutputStream ios = new MemoryCacheImageOutputStream(output)) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image, null, metadata(writer, image, writeParam)), writeParam);
			for (Iterator<? extends RenderedImage> it = param.getExtraImages(); it.hasNext();) {
				RenderedImage page = it.next();
				writer.writeToSequence(new IIOImage(page, null, metadata(writer, page, writeParam)), writeParam);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
		output.flush();
	}

	private static String compressionType(int compression) {
		switch (compression) {
		case TIFFEncodeParam.COMPRESSION_GROUP4:
			return "CCITT T.6";
		case TIFFEncodeParam.COMPRESSION_JPEG_TTN2:
			return "JPEG";
		case BaselineTIFFTagSet.COMPRESSION_PACKBITS:
			return "PackBits";
		// JAI's encoder also writes Deflate and CCITT Group 3; those throw here.
		default:
			throw new IllegalArgumentException("Nicht unterstützte TIFF-Kompression: " + compression);
		}
	}

	/** Vorgabe-Metadaten des Writers plus Auflösung des Bildes, Zusatzfelder und Bitreihenfolge */
	private IIOMetadata metadata(ImageWriter writer, RenderedImage image, ImageWriteParam writeParam)
			throws IIOInvalidTreeException {
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), writeParam));
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		List<TIFFField> fields = new ArrayList<>();
		Object resolution = image.getProperty(RESOLUTION);
		if (resolution instanceof TIFFField[])
			fields.addAll(Arrays.asList((TIFFField[]) resolution));
		for (com.sun.media.jai.codec.TIFFField f : param.getExtraFields()) {
			Object data = f.getData();
			if (f.getType() == com.sun.media.jai.codec.TIFFField.TIFF_RATIONAL)
				data = Arrays.copyOf((long[][]) data, f.getCount());
			fields.add(new TIFFField(tags.getTag(f.getTag()), f.getType(), f.getCount(), data));
		}
		// ohne Angabe gilt Zoll (JAI schrieb keine Einheit, der JDK-Writer schriebe sonst "keine")
		if (fields.stream().anyMatch(f -> f.getTagNumber() == BaselineTIFFTagSet.TAG_X_RESOLUTION))
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
					BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
		fields.forEach(dir::addTIFFField);
		if (param.getReverseFillOrder() && param.getCompression() == TIFFEncodeParam.COMPRESSION_GROUP4)
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_FILL_ORDER),
					BaselineTIFFTagSet.FILL_ORDER_RIGHT_TO_LEFT));
		return dir.getAsMetadata();
	}
}
