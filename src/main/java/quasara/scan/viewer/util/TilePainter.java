package quasara.scan.viewer.util;

import java.util.ArrayList;
import java.util.List;

import quasara.scan.viewer.BatchLabel;
import quasara.scan.viewer.DocumentPanel;

/**
 * Painter to paint the tiles on a {@link DocumentPanel}.
 *
 */
public class TilePainter extends Thread {

    /** The singleton is necessary to repaint all tiles on all documents. */
    private static TilePainter TILE_PAINTER;
    /** Information if a paint process should be cancelled. */
    private volatile boolean cancel;

    private boolean paint;
    /**
     * Short version of {@link #batchQueue}.
     * 
     * @see #batchQueue
     */
    private List<BatchLabel> tileQueue;
    /**
     * List for batch processing. This list contains an image, which should
     * painted and all labels on the image, which must be updated. The complete
     * batch is repainted, if all component are finish, f.e. if the image
     * queue contains more images to update.<br>
     * Because the tiles on a current document must be updated as fast as 
     * possible, it is necessary to use the {@code tileQueue} to (re)paint tiles
     * and the {@code batchQueue} to update the tiles of the full image. 
     */
    private List<TileBatch> batchQueue;
    /** Information about some changes in the queue (f.e. painted tile). */
    private volatile boolean changed;

    /**
     * Creates an instance of {@link TilePainter} and sets the priority to 
     * {@link Thread#MIN_PRIORITY} and create the update queues.
     */
    private TilePainter() {
        super("TilePainter");
        // Painting yields to the UI and other threads.
        setPriority(Thread.MIN_PRIORITY);
        tileQueue = new ArrayList<BatchLabel>(10);
        batchQueue = new ArrayList<TileBatch>(3);
    }

    @Override
    public void run(){
        // Reset on start, so a cancel() issued before start() has no effect.
        cancel = false;
        BatchLabel tile;
        while(!cancel){
            // The loop exits only when both queues are empty. cancel is checked only between the
            // 500 ms sleeps.
            while(!batchQueue.isEmpty() || !tileQueue.isEmpty()){
                int count = 0;
                changed = false;
                // first paint current doc
                while(!tileQueue.isEmpty() && count < 5 && !changed){
                    try{
                        synchronized(this){
                            // Another thread may empty the queue between isEmpty and get. The
                            // resulting exception ends this run of tiles.
                            tile = tileQueue.get(tileQueue.size()-1);
                        }
                    } catch(Exception nothing){
                        break;
                    }
                    synchronized(this){
                        tileQueue.remove(tile);
                    }
                    if(tile.loadBuffer()){
                        tile.repaint();
                    } else{
                        synchronized(this){
                            // A tile that fails to load goes back to the end and is taken again
                            // next. One failing tile can use all 5 attempts of a pass.
                            tileQueue.add(tile);
                        }
                    }
                    count++;
                }
                // Only the head batch is handled per pass. It is removed only when each label has
                // a buffer or is disposed. Otherwise it is retried next pass.
                if(!batchQueue.isEmpty()){
                    TileBatch batch = batchQueue.get(0);
                    boolean ok = true;
                    for(BatchLabel lbl : batch.toRepaint){
                        lbl.loadBuffer();
                        if(!lbl.hasBuffer() && !lbl.isDisposed()){
                            ok = false;
                        }
                        // A paint request from scheduleTiles(List, true) stops this loop after the
                        // current label and is consumed.
                        if(paint){
                            paint = false;
                            break;
                        }
                    }
                    if(ok){
                        synchronized(this){
                            batchQueue.remove(batch);
                        }
                    }
                    // Repaints the panel on every pass over this batch, whether or not the batch
                    // was removed.
                    if(batch.paint){
                        batch.viewerImage.repaint();
                    }
                }
            }
            try{
                sleep(500l);
            } catch(InterruptedException ex){
                // nothing to do
            }
        }
    }

    /**
     * Schedules a tile to paint it.
     * 
     * @param tile tile to paint
     */
    public synchronized void scheduleTiles(BatchLabel tile){
        // contains keeps each tile queued once. changed makes run end its current tile run and
        // start a new pass.
        if(!tileQueue.contains(tile)){
            tileQueue.add(tile);
            changed = true;
        }
    }

    /**
     * Information about the tiles, which must updated.<br>
     * The status of the {@link TileBatch} shows if the calling component is
     * alive and the {@link DocumentPanel} repaints are required.
     * 
     * @see #TileBatch(List, DocumentPanel, boolean)
     */
    private static class TileBatch {

        private final DocumentPanel viewerImage;
        private final List<BatchLabel> toRepaint;
        private final boolean paint;

        /**
         * Creates a new instance.
         * 
         * @param toRepaint all tiles, which must repainted
         * @param viewerImage document of the tiles
         * @param paint information about the complete tile painting for a new 
         * entry in the queue
         */
        private TileBatch(List<BatchLabel> toRepaint, DocumentPanel viewerImage, boolean paint) {
            this.toRepaint = toRepaint;
            this.viewerImage = viewerImage;
            this.paint = paint;
        }
    }

    /**
     * Cancel the tiles, which loading is cancelled. For repainting all these
     * tiles will polled from the queue.
     * 
     * @param toCancel all tiles, which were canceled
     * @param viewerImage the container, where the tiles contained
     */
    public synchronized void cancelTiles(List<BatchLabel> toCancel, DocumentPanel viewerImage){
        // Queued tiles and every batch of that panel are removed before disposing, so run takes
        // none of them afterwards.
        tileQueue.removeAll(toCancel);
        List<TileBatch> toRemove = new ArrayList<TileBatch>();
        for(TileBatch bat : batchQueue){
            if(bat.viewerImage.equals(viewerImage)){
                toRemove.add(bat);
            }
        }
        batchQueue.removeAll(toRemove);
        changed = true;
        for(BatchLabel tile : toCancel){
            tile.dispose();
        }
    }

    /**
     * Returns the instance of {@link TilePainter}.
     * 
     * @return the painter
     */
    public static TilePainter getInstance(){
        // Creates the thread but does not start it. A caller must invoke start().
        if(TILE_PAINTER == null){
            TILE_PAINTER = new TilePainter();
        }
        return TILE_PAINTER;
    }

    /**
     * Cancels all tiles and resets the queue, but keeps the instance.
     */
    public synchronized void cancelTiles(){
        // Unlike the overload above, this disposes no tiles.
        batchQueue.clear();
        tileQueue.clear();
        changed = true;
    }
    
    /**
     * Adds tiles to the queue for painting.
     * 
     * @param toRepaint the tiles
     * @param paint flag for painting the full tile set 
     */
    public synchronized void scheduleTiles(List<BatchLabel> toRepaint,
            boolean paint){
        // Stored even for an empty list. The nested call re-enters the same monitor.
        this.paint = paint;
        for(BatchLabel repaint : toRepaint){
            scheduleTiles(repaint);
        }
    }
    
    /**
     * Stops the painting loop.
     */
    public void cancel(){
        // Sets the flag only, without interrupting. The thread stops after the queues drain and
        // the current sleep ends.
        cancel = true;
    }
}
