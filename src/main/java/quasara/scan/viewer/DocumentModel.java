/*
 * Adapts a BatchProcessor's documents to a Swing list model, reading the size and each element
 * live from the processor. The constructor registers the model as a property-change listener, and
 * propertyChange turns the processor's named events into list-data events so attached lists
 * repaint.
 */
package quasara.scan.viewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchProcessor;

public class DocumentModel extends AbstractListModel implements
        ListModel, PropertyChangeListener {

    private static final long serialVersionUID = -5757646764020419175L;
    
    private final BatchProcessor batchp;

    public DocumentModel(BatchProcessor batchp) {
        this.batchp = batchp;
        this.batchp.addPropertyChangeListener(this);
    }

    @Override
    public BatchDocument getElementAt(int index) {
        return batchp.getDocument(index);
    }

    @Override
    public int getSize() {
        return batchp.getCountDocs();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        @SuppressWarnings("unchecked")
        String name = evt.getPropertyName();
        // A new batch refreshes the whole range of the new document list.
        if (name.equals("batch")) {
            List<BatchDocument> list = (List<BatchDocument>) evt.getNewValue();
            this.fireContentsChanged(this, 0, list.size());
        } else if (name.equals("docAdded") || name.equals("docRemoved")
                || name.equals("docSplit")) {
            BatchDocument bdoc = (BatchDocument) evt.getNewValue();
            // Single-document events refresh only the index given by that document's number and
            // the one after it.
            this.fireContentsChanged(this, bdoc.getNumber(),
                    bdoc.getNumber() + 1);
        } else if (name.equals("docsRemoved") || name.equals("docsConcat")) {
            List<BatchDocument> list = (List<BatchDocument>) evt.getNewValue();
            // For "docsConcat" the first entry is skipped and only the rest are reported as
            // removed; for "docsRemoved" every entry is, each as a one-index interval at its
            // number.
            for (BatchDocument bdoc : list.subList(name.equals("docsConcat") ? 1 : 0, list.size())) {
                this.fireIntervalRemoved(this, bdoc.getNumber(), bdoc.getNumber());
            }
        }
    }
}
