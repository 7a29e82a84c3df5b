/*
 * Context menu for the document list, built for a fixed set of document indices. After
 * construction, initialize fills it: with more than one index it offers deleting or concatenating
 * exactly those documents, otherwise deleting the current document. Every action asks for
 * confirmation before calling the viewer.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import quasara.scan.viewer.util.ScanConstants;

public class DocumentPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 6171669914085033293L;

    private final BatchViewer batch;

    private final int[] indices;

    public DocumentPopupMenu(BatchViewer batch, int[] indices) {
        this.batch = batch;
        // Copied so later changes to the caller's array do not alter what the actions act on.
        this.indices = Arrays.copyOf(indices, indices.length);
    }
    
    /**
     * Items are only ever appended, so calling this twice shows every entry twice.
     */
    public void initialize() {
        // With one or no index the single-document branch is used, which ignores indices and acts
        // on the viewer's current document.
        if (indices.length > 1) {
            JMenuItem itemDelete = new JMenuItem(
                    ScanConstants.BUNDLE.getString("menu.documents.delete"));
            itemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            add(itemDelete);
            itemDelete.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ScanDialogs.showConfirmMsg(batch, 
                            ScanConstants.BUNDLE.getString("confirm.delete.documents"))) {
                        batch.deleteSelectedDocuments(indices);
                    }
                }
            });
            JMenuItem itemConcat = new JMenuItem(
                    ScanConstants.BUNDLE.getString("menu.documents.concat"));
            add(itemConcat);
            itemConcat.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ScanDialogs.showConfirmMsg(batch, 
                            ScanConstants.BUNDLE.getString("confirm.concat.documents"))) {
                        batch.concatSelectedDocuments(indices);
                    }
                }
            });
        } else {
            JMenuItem itemDelete = new JMenuItem(
                    ScanConstants.BUNDLE.getString("menu.document.delete"));
            itemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            this.add(itemDelete);
            itemDelete.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ScanDialogs.showConfirmMsg(batch, 
                            ScanConstants.BUNDLE.getString("confirm.delete.document"))) {
                        batch.deleteCurrentDocument();
                    }
                }
            });
        }
    }
}
