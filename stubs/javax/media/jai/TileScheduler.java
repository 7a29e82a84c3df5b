/*
 * Stand-in for javax.media.jai.TileScheduler of Java Advanced Imaging (not served by any registry):
 * the stand-in computes images at once and schedules no tiles, so the setting is ignored.
 */
package javax.media.jai;

public interface TileScheduler {

	void setPrefetchParallelism(int parallelism);
}
