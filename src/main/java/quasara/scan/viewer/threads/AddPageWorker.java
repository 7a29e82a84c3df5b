/*
 * Runs one background thread that takes queued image files one at a time and hands each to the
 * BatchProcessor, showing the queue size before each wait. addFile feeds the queue from other
 * threads; cancel stops the loop by setting the flag and interrupting a blocked take.
 */
package quasara.scan.viewer.threads;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.BatchProcessor;

public class AddPageWorker extends Thread 
{
	//Queue holding scanned or imported files to process
	private BlockingQueue<File> queue;
	
	//true if aborted
	private volatile boolean cancel;
	
	private final BatchProcessor batchp;
	
	public AddPageWorker(BatchProcessor _batchp)
	{
		super("AddPageWorker");
		
		batchp=_batchp;
		
		queue=new LinkedBlockingQueue<File>();
	}
	
	@Override
	public void run()
	{
		while(!cancel)
		{
			try
			{
				batchp.getBatchViewer().setLabelQueue(queue.size());
				batchp.addPageFromQueue(queue.take());
			}
			catch(Exception ex)
			{
				// cancel interrupts the blocking take, and this check keeps that interruption from
				// showing a dialog.
				if(!cancel)
					ScanDialogs.showExceptionMsg(batchp.getBatchViewer(), "Fehler beim Hinzufügen der Seite", ex.getMessage()); //$NON-NLS-1$
			}
		}
	}
	
	public void addFile(File outFile)
	{
		try
		{
			queue.put(outFile);
		}
		catch(InterruptedException interruptedException)
		{
			
		}
	}
	
	public void cancel()
	{
		cancel=true;
		interrupt();
	}
}
