/*
 * Stand-in for com.sun.media.jai.codec.TIFFField of Java Advanced Imaging (not served by any
 * registry): an extra TIFF field for TIFFEncodeParam.setExtraFields; TIFFImageEncoder turns it into
 * a javax.imageio TIFF field.
 */
package com.sun.media.jai.codec;

public class TIFFField {

	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	private final int tag;
	private final int type;
	private final int count;
	private final Object data;

	/**
	 * @param data TIFF_SHORT: char[], TIFF_RATIONAL: long[][] mit Zeilen {Zähler, Nenner}
	 */
	public TIFFField(int tag, int type, int count, Object data) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	public int getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public Object getData() {
		return data;
	}
}
