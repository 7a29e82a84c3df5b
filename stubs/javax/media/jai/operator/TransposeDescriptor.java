/*
 * Stand-in for javax.media.jai.operator.TransposeDescriptor of Java Advanced Imaging (not served by
 * any registry): only the rotation constants passed to JAI.create("transpose", ...).
 */
package javax.media.jai.operator;

/**
 * Integer rotations only; JAI's constants are TransposeType objects.
 */
public class TransposeDescriptor {

	// Anzahl der Vierteldrehungen im Uhrzeigersinn
	public static final Integer ROTATE_90 = 1;
	public static final Integer ROTATE_180 = 2;
	public static final Integer ROTATE_270 = 3;

	private TransposeDescriptor() {
	}
}
