/*
 * Stand-in for javax.media.jai.Interpolation of Java Advanced Imaging (not served by any registry):
 * a small working replacement that names the Java2D interpolation hint used by the "scale" operation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation {

	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC_2 = 3;

	/** Wert für RenderingHints.KEY_INTERPOLATION */
	final Object hint;

	private Interpolation(Object hint) {
		this.hint = hint;
	}

	public static Interpolation getInstance(int type) {
		switch (type) {
		case INTERP_BILINEAR:
			return new Interpolation(RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		case INTERP_BICUBIC_2:
			return new Interpolation(RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// JAI also accepts 0 (nearest) and 2 (bicubic); these throw here.
		default:
			throw new IllegalArgumentException("Unbekannte Interpolation: " + type);
		}
	}
}
