package quasara.scan.batch.processing;

import quasara.scan.viewer.BatchViewer;

/**
 * Interface for scan batch processors
 */
public interface ScanBatchProcessor {
	/**
	 * create a new object
	 * 
	 * @param owner
	 *            owning viewer for which the new object should be created
	 * 
	 * @return newly created {@link ScanBatchProcessor}
	 */
	ScanBatchProcessor create(BatchViewer owner);

	/**
	 * execute processing of the batch
	 * 
	 * @return null: cancelled ; true: ok ; false: not ok
	 */
	Boolean execute();

	/**
	 * initialize
	 */
	void init() throws Exception;

}
