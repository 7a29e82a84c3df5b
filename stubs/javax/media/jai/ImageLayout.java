/*
 * Stand-in for javax.media.jai.ImageLayout of Java Advanced Imaging (not served by any registry):
 * an empty type, only the parameter type of GreyscaleOpImage's constructor (always passed null).
 */
package javax.media.jai;

/**
 * Unlike JAI's class, it has no setters.
 */
public class ImageLayout {
}
