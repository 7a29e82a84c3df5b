/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (not served by any registry):
 * the result of JAI.create; unlike JAI it is computed at once (see JAI).
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * Holds a finished image, unlike JAI, which renders on demand.
 */
public class RenderedOp extends PlanarImage {

	RenderedOp(BufferedImage image) {
		super(image);
	}
}
