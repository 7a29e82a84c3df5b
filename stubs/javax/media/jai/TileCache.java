/*
 * Stand-in for javax.media.jai.TileCache of Java Advanced Imaging (not served by any registry):
 * the stand-in keeps whole images in memory and has no tile cache, so the setting is ignored.
 */
package javax.media.jai;

public interface TileCache {

	void setMemoryCapacity(long memoryCapacity);
}
