/*
 * Stand-in for com.sun.media.jai.codec.TIFFEncodeParam of Java Advanced Imaging (not served by any
 * registry): the settings TIFFImageEncoder writes with (compression, extra fields, fill order,
 * further pages).
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.util.Collections;
import java.util.Iterator;

public class TIFFEncodeParam {

	public static final int COMPRESSION_GROUP4 = 4;
	public static final int COMPRESSION_JPEG_TTN2 = 7;

	private int compression = 1; // keine
	private TIFFField[] extraFields = new TIFFField[0];
	private boolean reverseFillOrder;
	private Iterator<? extends RenderedImage> extraImages = Collections.emptyIterator();

	/** @param compression 1 (keine), 4 (CCITT G4, nur s/w), 7 (JPEG) oder 32773 (PackBits) */
	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getCompression() {
		return compression;
	}

	public void setExtraFields(TIFFField[] extraFields) {
		this.extraFields = extraFields;
	}

	public TIFFField[] getExtraFields() {
		return extraFields;
	}

	/** Bitreihenfolge FillOrder 2 (niedrigstes Bit zuerst) bei CCITT-Kompression */
	public void setReverseFillOrder(boolean reverseFillOrder) {
		this.reverseFillOrder = reverseFillOrder;
	}

	public boolean getReverseFillOrder() {
		return reverseFillOrder;
	}

	/** weitere Seiten einer mehrseitigen Datei */
	public void setExtraImages(Iterator<? extends RenderedImage> extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator<? extends RenderedImage> getExtraImages() {
		return extraImages;
	}
}
