package quasara.scan.batch.processing;

import javax.swing.JLabel;

import quasara.scan.form.StatusPanelForm;

/**
 * Panel with status-information and cancel/ok-button
 * 
 * 
 */
public class StatusPanel extends StatusPanelForm {

	// automatic generated version
	private static final long serialVersionUID = -7531760517499233119L;

	/**
	 * cancels processing
	 */
	private volatile boolean cancel;

	/**
	 * pageCount and pages count the current document, pagesCount and pageCountTotal the whole
	 * batch, documentCount and documents the documents.
	 */
	private int pageCount;
	private int documentCount;
	private int documents;
	private int pages;
	private int pagesCount;
	private int pageCountTotal;

	@Override
	protected void btnCancelOkClicked() {
		// Volatile, so the processing thread polling isCancel sees the click.
		cancel = true;
	}

	/**
	 * true if processing was canceled
	 * 
	 * @return true if processing was canceled
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * increments the count of processed documents
	 */
	public void countDocuments() {
		this.documents++;
		progressDocuments.setValue(documents);
		lblCountDocs.setText(String.valueOf(documents) + "/" + documentCount);
		revalidate();
	}

	/**
	 * increments the count of processed pages
	 */
	public void countPages() {
		this.pages++;
		this.pagesCount++;
		progressPages.setValue(pages);
		lblPagesTotal.setText("(" + pagesCount + "/" + pageCountTotal
				+ " Seiten)");
		lblCountPages.setText(pages + "/" + pageCount);
		revalidate();
	}

	/**
	 * sets a new document count
	 * 
	 * @param documentCount
	 */
	public void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
		progressDocuments.setMaximum(documentCount);
		lblCountDocs.setText("0/" + documentCount);
		revalidate();
	}

	/**
	 * sets a new total page count
	 * 
	 * @param pageCount
	 */
	public void setPageCount(final int pageCount) {
		// Only the batch total is set here. The current-document figures start at 0/0 until
		// setCurrentPageCount.
		this.pageCountTotal = pageCount;
		lblPagesTotal.setText("(0/" + pageCountTotal + " Seiten)");
		lblCountPages.setText("0/0");
		revalidate();
	}

	/**
	 * sets processing finished
	 */
	public void finished() {
		// The cancel button is replaced by a finished label, so no further cancel is possible.
		remove(btnCancelOk);
		JLabel label = new JLabel("<html><b>Verarbeitung beendet.</b></html>");
		add(label, "cell 3 8,grow");
		repaint();
		revalidate();
	}

	/**
	 * sets a new page count of the current document
	 * 
	 * @param pageCount
	 *            a new page count of the current document
	 */
	public void setCurrentPageCount(int pageCount) {
		this.pageCount = pageCount;
		// Resets the per-document counter only. pagesCount keeps counting across documents.
		this.pages = 0;
		progressPages.setValue(pages);
		progressPages.setMaximum(pageCount);
		lblCountPages.setText("0/" + pageCount);
		revalidate();
	}

	public void disableCancelButton() {
		btnCancelOk.setEnabled(false);
		btnCancelOk.setVisible(false);
	}

	public void lblBatchProcessSetText(String text) {
		lblBatchProcess.setText(text);
	}

}
