/*
 * Shows a batch of scanned documents as a Swing panel and keeps it in step with a BatchProcessor
 * by reacting to its property-change events. Each document takes two consecutive children: a
 * caption panel holding a JLabel, then a DocumentPanel of page labels. The index-aligned lists
 * docPanels and labels are looked up by document number, so inserts and removals must keep them in
 * the processor's order. Each event is handled on a new thread while the notifying thread blocks
 * on a latch, and some branches hand their work on to the event dispatch thread. Painting and
 * paintVisibleComponents load page images near the viewport and release those far from it, and
 * bulk selection commands are passed to every DocumentPanel in turn.
 */
package quasara.scan.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.BatchProcessor;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.TilePainter;

import org.apache.log4j.Logger;

public class BatchPanel extends JPanel implements PropertyChangeListener {

    private static Logger LOGGER = Logger.getLogger(BatchPanel.class);

    /**
     * Constraint strings for BatchLayout, used only in horizontal mode; GROW_WRAP ends the row
     * after the component.
     */
    private static final String GROW_WRAP = "grow,wrap";

    private static final String GROW = "grow";

    private static final long serialVersionUID = -3870631038282691691L;

    /**
     * Source of all change events; renumberLabels also reads the document count and documents from
     * it.
     */
    private final BatchProcessor bproc;

    private JScrollPane scrollPane;

    private final BatchViewer viewer;

    /**
     * One panel per document, with list index equal to document number. The copy-on-write list
     * lets handler threads, workers and the event dispatch thread iterate while others modify it,
     * without ConcurrentModificationException.
     */
    private List<DocumentPanel> docPanels;

    /**
     * Most recent visibility worker from paintVisibleComponents; cancelled by pageAdded and before
     * a new worker replaces it.
     */
    private SwingWorker<List<BatchLabel>, BatchLabel> sw;

    /**
     * Caption label per document, at the same index as in docPanels; its parent is the caption
     * panel that is added and removed as a child.
     */
    private List<JLabel> labels;

    /**
     * Handler threads started by propertyChange, kept so cancleThreads can interrupt any that are
     * still alive.
     */
    private List<Thread> threads = new ArrayList<Thread>();

    public BatchPanel(JScrollPane scrollPane, BatchViewer viewer, BatchProcessor bproc) {
        super();
        this.scrollPane = scrollPane;
        this.viewer = viewer;
        this.bproc = bproc;
        setBackground(Color.WHITE);
        // Horizontal mode stacks documents as rows through BatchLayout. Vertical mode uses a
        // GridBagLayout with captions in grid row 0 and pages in row 1, so each added pair lands
        // in the next column.
        if (viewer.isHorizontal()) {
            setLayout(new BatchLayout(5, 5));
        } else {
            GridBagLayout gblContentPanel = new GridBagLayout();
            setLayout(gblContentPanel);
        }
        this.bproc.addPropertyChangeListener(this);
        this.docPanels = new CopyOnWriteArrayList<DocumentPanel>();
        this.labels = new CopyOnWriteArrayList<JLabel>();

        TilePainter tileScheduler = TilePainter.getInstance();
        // The tile painter is a shared thread, and a Thread may be started only once, so it is
        // started only if it is not already running.
        if (!tileScheduler.isAlive()) {
            tileScheduler.start();
        }

        // A click only repaints, and paintComponent then recomputes tiles for the current view.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                repaint();
            }
        });

    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The caller blocks on this latch until the runnable's finally block counts it down, so
        // one event's synchronous work finishes before the next is delivered. Work posted with
        // invokeLater still runs later on the event dispatch thread.
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String name = evt.getPropertyName();
                    // A full reload removes every child and builds all documents again. removeAll
                    // clears only components; docPanels and labels are emptied only by
                    // resetLabels.
                    if (name.equals("batch")) {
                        removeAll();
                        layoutUpdate();
                        generateAll((List<BatchDocument>) evt.getNewValue());
                        viewer.removeStatusPanel2();
                        return;
                    }

                    // A new document is appended at the end. Building and adding happen on the
                    // event dispatch thread, while the handler thread returns at once.
                    if (name.equals("docAdded")) {
                        LOGGER.debug("docAdded");
                        final BatchDocument bdoc = (BatchDocument) evt.getNewValue();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                JPanel lpanel = new JPanel(new BorderLayout(5, 5));
                                lpanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
                                JLabel jLabel = new JLabel(bdoc.toString());
                                jLabel.setForeground(Color.BLACK);
                                jLabel.setBackground(Color.WHITE);
                                lpanel.setBackground(Color.WHITE);
                                lpanel.add(jLabel, BorderLayout.CENTER);
                                DocumentPanel doc = new DocumentPanel(bdoc, viewer);

                                // genLabels runs before the panel is added here, so its page
                                // labels exist when the layout first measures it.
                                doc.genLabels();
                                if (viewer.isHorizontal()) {
                                    // Horizontal: the caption wraps onto its own row, and the page
                                    // panel follows on the next row.
                                    add(lpanel, GROW_WRAP);
                                    add(doc, GROW);
                                } else {
                                    // Vertical: caption in row 0 and pages in row 1, each in the
                                    // next free column.
                                    GridBagConstraints gbcLbll = new GridBagConstraints();
                                    gbcLbll.anchor = GridBagConstraints.WEST;
                                    gbcLbll.insets = new Insets(0, 0, 5, 5);
                                    gbcLbll.weighty = 0;
                                    gbcLbll.gridy = 0;
                                    add(lpanel, gbcLbll);
                                    GridBagConstraints gbcPanel = new GridBagConstraints();
                                    gbcPanel.anchor = GridBagConstraints.WEST;
                                    gbcPanel.insets = new Insets(0, 0, 0, 5);
                                    gbcPanel.fill = GridBagConstraints.VERTICAL;
                                    gbcPanel.weighty = 0;
                                    gbcPanel.gridy = 1;
                                    add(doc, gbcPanel);
                                }

                                docPanels.add(doc);
                                labels.add(jLabel);
                                // The label is stored on the document before the latch is
                                // released, because scrollToPage reads bdoc.getLabel() after
                                // pageAdded stops waiting.
                                bdoc.setLabel(jLabel);
                                // Releases pageAdded handlers blocked on this document. Only now
                                // is its panel in docPanels, so new pages can find it.
                                bdoc.getLatch().countDown();
                                layoutUpdate();
                                // Queued behind the current task so revalidation and scrolling use
                                // the layout of the components just added.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                    	revalidate();
                                        scrollPane.revalidate();
                                        scrollToDocument(bdoc);
                                    }
                                });

                            }
                        });

                        return;
                    }

                    // The new document is inserted at its number, directly on the handler thread.
                    // The old document keeps its remaining pages and is rebuilt.
                    if (name.equals("docSplit")) {
                        LOGGER.debug("docSplit");
                        final BatchDocument bdoc = (BatchDocument) evt.getNewValue();
                        BatchDocument oldDoc = (BatchDocument) evt.getOldValue();
                        JPanel lpanel = new JPanel(new BorderLayout(5, 5));
                        lpanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
                        JLabel jLabel = new JLabel(bdoc.toString());
                        jLabel.setForeground(Color.BLACK);
                        jLabel.setBackground(Color.WHITE);
                        lpanel.add(jLabel, BorderLayout.CENTER);
                        final DocumentPanel doc = new DocumentPanel(bdoc, viewer);

                        doc.genLabels();
                        if (viewer.isHorizontal()) {
                            // Child indices follow from two children per document. For new
                            // document number 2, the caption goes to index 4 and the pages to
                            // index 5, after documents 0 (0,1) and 1 (2,3).
                            add(lpanel, GROW_WRAP, bdoc.getNumber() * 2);
                            add(doc, GROW_WRAP, bdoc.getNumber() * 2 + 1);
                        } else {
                            GridBagConstraints gbcLbll = new GridBagConstraints();
                            gbcLbll.anchor = GridBagConstraints.WEST;
                            gbcLbll.insets = new Insets(0, 0, 5, 5);
                            gbcLbll.gridy = 0;
                            add(lpanel, gbcLbll, bdoc.getNumber() * 2);
                            GridBagConstraints gbcPanel = new GridBagConstraints();
                            gbcPanel.insets = new Insets(0, 0, 0, 5);
                            gbcPanel.fill = GridBagConstraints.VERTICAL;
                            gbcPanel.weighty = 5;
                            gbcPanel.gridy = 1;
                            add(doc, gbcPanel, bdoc.getNumber() * 2 + 1);
                        }

                        // Only the first panel whose document equals the split source is rebuilt,
                        // so it drops the pages that moved to the new document.
                        for (DocumentPanel docOld : docPanels) {
                            if (docOld.getBatchDocument().equals(oldDoc)) {
                                docOld.rebuild(name);
                                break;
                            }
                        }

                        // Inserting at the number keeps both lists index-aligned with the children
                        // inserted above.
                        docPanels.add(bdoc.getNumber(), doc);
                        labels.add(bdoc.getNumber(), jLabel);
                        // Renumbering starts one before the new document and runs to the end, so
                        // the previous caption and every later caption are rewritten from the
                        // processor. Number 0 gives -1, which is clamped to 0.
                        int start = bdoc.getNumber() - 1;
                        if (start < 0) {
                            start = 0;
                        }
                        renumberLabels(start);
                        scrollPane.revalidate();
                        return;
                    }

                    if (name.equals("pageAdded")) {
                        LOGGER.debug("pageAdded");

                        // A running visibility worker is asked to stop. cancel(false) only flags
                        // it and does not interrupt its thread.
                        if (sw != null) {
                            sw.cancel(false);
                        }
                        final BatchDocument bdoc = (BatchDocument) evt.getNewValue();

                        // Blocks until docAdded has registered this document's panel on the event
                        // dispatch thread. If interrupted, the wait ends early and the search
                        // below may find no panel.
                        try {
                            bdoc.getLatch().await();
                        } catch (InterruptedException e) {
                        }

                        BatchLabel lblPage1 = null;

                        // Only the first panel for the document receives the page. Its image is
                        // loaded right away and the panel is laid out again.
                        for (DocumentPanel doc : docPanels) {
                            if (!doc.getBatchDocument().equals(bdoc)) {
                                continue;
                            }
                            lblPage1 = doc.addPage();
                            if (lblPage1 != null) {
                                lblPage1.load();
                            }
                            doc.doLayout();
                            doc.revalidate();

                            break;
                        }

                        // No matching panel, or addPage returned null, so there is nothing to
                        // scroll to.
                        if (lblPage1 == null) {
                            return;
                        }
                        layoutUpdate();

                        final Component lblPage = lblPage1;
                        // Scrolling is deferred so it runs after the layout queued by
                        // layoutUpdate.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                scrollToPage(lblPage, bdoc);
                            }
                        });
                        return;
                    }

                    // Reordering pages stays inside one document, so only the first matching panel
                    // is rebuilt with the event name.
                    if ((name.equals("pageMovedUp")) || (name.equals("pageMovedDown"))) {
                        LOGGER.debug(name);
                        BatchDocument bdoc = (BatchDocument) evt.getNewValue();

                        for (DocumentPanel doc : docPanels) {
                            if (doc.getBatchDocument().equals(bdoc)) {
                                doc.rebuild(name);
                                break;
                            }
                        }
                        scrollPane.revalidate();
                        return;
                    }

                    if (name.equals("pageRemoved")) {
                        LOGGER.debug("pageRemoved");
                        BatchDocument bdoc = (BatchDocument) evt.getNewValue();

                        // Unlike the move case there is no break, so every panel whose document
                        // equals bdoc is rebuilt.
                        for (DocumentPanel doc : docPanels) {
                            if (doc.getBatchDocument().equals(bdoc)) {
                                doc.rebuild(name);
                            }
                        }
                        scrollPane.revalidate();
                        return;
                    }

                    if (name.equals("docRemoved")) {
                        LOGGER.debug("docRemoved");
                        BatchDocument bdoc = (BatchDocument) evt.getNewValue();
                        // Removes the page panel and the caption panel, the label's parent, at the
                        // document's number, then deletes the same index from both lists. Removing
                        // document 3 of 5 renumbers captions from index 2 to the new count minus
                        // one.
                        remove(docPanels.get(bdoc.getNumber()));
                        docPanels.remove(bdoc.getNumber());

                        remove(labels.get(bdoc.getNumber()).getParent());
                        labels.remove(bdoc.getNumber());
                        renumberLabels(bdoc.getNumber() - 1);
                        scrollPane.revalidate();
                        updatePanels();
                        return;
                    }
                    if (name.equals("docsRemoved")) {
                        LOGGER.debug("docsRemoved");
                        // Runs on the event dispatch thread. Each removal shifts later indices
                        // down by one, so each listed document's getNumber must match its current
                        // position when its turn comes.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                List<BatchDocument> bdocs = (List<BatchDocument>) evt.getNewValue();
                                for (BatchDocument bdoc : bdocs) {
                                    remove(docPanels.get(bdoc.getNumber()));
                                    docPanels.remove(bdoc.getNumber());

                                    remove(labels.get(bdoc.getNumber()).getParent());
                                    labels.remove(bdoc.getNumber());
                                    renumberLabels(bdoc.getNumber() - 1);
                                }
                                scrollPane.revalidate();
                                updatePanels();
                            }
                        });

                        return;
                    }

                    if (name.equals("docsConcat")) {
                        LOGGER.debug("docsConcat");
                        BatchDocument bdoc;
                        // The first document survives and is rebuilt with the merged pages. The
                        // others are removed by number, with the same shifting-index rule as
                        // docsRemoved.
                        List<BatchDocument> bdocs = (List<BatchDocument>) evt.getNewValue();
                        bdoc = bdocs.get(0);
                        for (DocumentPanel doc : docPanels) {
                            if (doc.getBatchDocument().equals(bdoc)) {
                                doc.rebuild(name);
                                break;
                            }
                        }

                        for (int i = 1; i < bdocs.size(); i++) {
                            bdoc = bdocs.get(i);
                            remove(docPanels.get(bdoc.getNumber()));
                            docPanels.remove(bdoc.getNumber());
                            remove(labels.get(bdoc.getNumber()).getParent());
                            labels.remove(bdoc.getNumber());
                            renumberLabels(bdoc.getNumber() - 1);
                        }
                        scrollPane.revalidate();
                        updatePanels();
                        return;
                    }
                } finally {
                    // Runs on every path, including early returns and exceptions, so the waiting
                    // caller is always released.
                    latch.countDown();
                }
            }
        };
        Thread thread = new Thread(runnable, "propertyChange");
        thread.start();
        try {
            // If the caller is interrupted it stops waiting and returns while the handler may
            // still be running.
            latch.await();
        } catch (InterruptedException e) {
        }
        threads.add(thread);
    }

    /**
     * Lays out this panel and then revalidates both it and the scroll pane, so the viewport sees
     * the new preferred size.
     */
    protected void layoutUpdate() {
        doLayout();
        revalidate();
        scrollPane.revalidate();
    }

    /**
     * Rewrites caption text for documents from start to the processor's count minus one. It
     * requires labels to hold at least that many entries; otherwise labels.get throws. Negative
     * starts are clamped to 0.
     */
    private void renumberLabels(int start) {
        if (start < 0) {
            start = 0;
        }
        for (int i = start; i < bproc.getCountDocs(); i++) {
            BatchDocument doc = bproc.getDocument(i);
            JLabel lbl = labels.get(i);
            lbl.setText(doc.toString());
            lbl.setBackground(Color.WHITE);
            lbl.repaint();
        }
    }

    /**
     * Appends one caption and one page panel per document in list order. Later lookups by number
     * assume list order equals document numbering.
     */
    private void generateAll(List<BatchDocument> list) {
        // Busy and ready are both queued to the event dispatch thread in that order, and finally
        // queues ready even if building fails.
        cursorBusy();
        try {
            for (BatchDocument bdoc : list) {
                JPanel lpanel = new JPanel(new BorderLayout(5, 5));
                lpanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
                JLabel jLabel = new JLabel(bdoc.toString());
                jLabel.setForeground(Color.BLACK);
                jLabel.setBackground(Color.WHITE);
                lpanel.add(jLabel, BorderLayout.CENTER);
                DocumentPanel doc = new DocumentPanel(bdoc, viewer);

                if (viewer.isHorizontal()) {
                    add(lpanel, GROW_WRAP);
                    add(doc, GROW_WRAP);
                } else {
                    GridBagConstraints gbcLbll = new GridBagConstraints();
                    gbcLbll.anchor = GridBagConstraints.WEST;
                    gbcLbll.insets = new Insets(0, 0, 5, 5);
                    gbcLbll.gridy = 0;
                    add(lpanel, gbcLbll);
                    GridBagConstraints gbcPanel = new GridBagConstraints();
                    gbcPanel.insets = new Insets(0, 0, 0, 5);
                    gbcPanel.fill = GridBagConstraints.VERTICAL;
                    gbcPanel.weighty = 1;
                    gbcPanel.gridy = 1;
                    add(doc, gbcPanel);
                }
                doc.genLabels();
                docPanels.add(doc);
                labels.add(jLabel);
            }
        } finally {
            cursorReady();
        }
        scrollPane.revalidate();
    }

    /**
     * Queued rather than set directly, so it may be called from handler threads.
     */
    public void cursorBusy() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        });
    }

    public void cursorReady() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Runs on the event dispatch thread and has each panel refresh its pages before the scroll
     * pane is revalidated.
     */
    public void updatePanels() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (DocumentPanel panel : docPanels) {
                    panel.updatePages();
                }
                scrollPane.revalidate();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Each paint starts a thread that drops pending tiles and requests new ones, so only the
        // latest view's tiles stay queued.
        new Thread() {
            @Override
            public void run() {
                Rectangle clip = getVisibleRect();
                // The region starts half a viewport before the visible area and spans 1.5
                // viewports. For clip x=0, y=1000, w=800, h=600, the region is x=-400, y=700,
                // w=1200, h=900, ending at the visible edge.
                Rectangle loadRegion = new Rectangle(clip.x - clip.width / 2, clip.y - clip.height / 2,
                    (int) (clip.width * 1.5), (int) (clip.height * 1.5));

                TilePainter.getInstance().cancelTiles();
                for (Component comp : getComponents()) {
                    if (comp instanceof DocumentPanel) {
                        DocumentPanel imgc = (DocumentPanel) comp;
                        if (comp.getBounds().intersects(loadRegion)) {
                            // The rectangle passed on is the overlap in this panel's coordinates,
                            // not local to the DocumentPanel.
                            imgc.computeTiles(comp.getBounds().intersection(loadRegion));
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Sorts each page label by distance from the view. Labels in the inner area are loaded and
     * published for repaint, those only in the outer area are loaded and returned, and all others
     * are disposed to free their images.
     */
    protected void paintVisibleComponents() {
        final Rectangle recVis = getVisibleRect();
        final Rectangle recInner = getVisibleRect();
        // For visible y=1000, h=600, the outer area is y=-200, h=2400 (two viewports before, one
        // after), and the inner area is y=400, h=1800 (one before, one after).
        final Rectangle rec = new Rectangle(recInner);
        rec.x -= rec.width * 2;
        rec.width *= 4;
        rec.y -= rec.height * 2;
        rec.height *= 4;
        recInner.x -= recInner.width * 1;
        recInner.width *= 3;
        recInner.y -= recInner.height * 1;
        recInner.height *= 3;
        // The previous worker must finish before a new one starts, so two workers never load and
        // dispose the same labels. The loop polls every 10 ms and stops waiting if interrupted.
        if (sw != null && (!sw.isCancelled()) && (!sw.isDone())) {
            sw.cancel(false);
            while (!sw.isDone()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        sw = new SwingWorker<List<BatchLabel>, BatchLabel>() {

            @Override
            protected List<BatchLabel> doInBackground() {
                List<BatchLabel> list = new ArrayList<BatchLabel>();
                for (Component comp1 : getComponents()) {
                    if (this.isCancelled()) {
                        return list;
                    }
                    if (comp1 instanceof DocumentPanel) {
                        Rectangle pBound = comp1.getBounds();
                        Rectangle cBound = new Rectangle();
                        for (Component comp : ((DocumentPanel) comp1).getComponents()) {
                            if (this.isCancelled()) {
                                return list;
                            }
                            if (comp instanceof BatchLabel) {
                                BatchLabel lbl = (BatchLabel) comp;
                                cBound = comp.getBounds(cBound);
                                // Label bounds are local to the DocumentPanel, so the panel's
                                // offset is added to compare them with areas in this panel's
                                // coordinates.
                                cBound.setLocation(cBound.x + pBound.x, cBound.y + pBound.y);
                                if (recInner.intersects(cBound)) {
                                    lbl.load();
                                    this.publish(lbl);
                                } else {
                                    if (rec.intersects(cBound)) {
                                        lbl.load();
                                        list.add(lbl);
                                    } else {
                                        lbl.dispose();
                                    }
                                }
                            }
                        }
                    }
                }
                return list;
            }

            @Override
            protected void process(List<BatchLabel> chunks) {
                for (BatchLabel lbl : chunks) {
                    if (this.isCancelled()) {
                        return;
                    }
                    if (recVis.intersects(lbl.getBounds())) {
                        lbl.repaint();
                    }
                }
            }

            @Override
            protected void done() {
                try {
                    if (this.isCancelled()) {
                        return;
                    }
                    List<BatchLabel> list = get();
                    for (BatchLabel lbl : list) {
                        lbl.revalidate();
                        lbl.repaint();
                    }
                } catch (Exception e) {
                }
                scrollPane.revalidate();
            }

        };
        sw.execute();
    }

    /**
     * Scrolls to 5 px before the document's caption panel: vertically in horizontal mode, where
     * documents are rows, and horizontally in vertical mode, where they are columns. A number
     * beyond the label list is ignored.
     */
    public void scrollToDocument(BatchDocument selected) {
        int number = selected.getNumber();
        if (labels.size() > number) {
            JLabel lbl = labels.get(number);
            Point loc = lbl.getParent().getLocation();
            if (viewer.isHorizontal()) {
                scrollPane.getViewport().setViewPosition(new Point(0, loc.y - 5));
            } else {
                scrollPane.getViewport().setViewPosition(new Point(loc.x - 5, 0));
            }
            scrollPane.revalidate();
        }
    }

    /**
     * Interrupting wakes handlers blocked in pageAdded's latch wait. It then drops queued tiles
     * and disposes every page label's image.
     */
    public void cancleThreads() {
        for (Thread thread : threads) {
            if (thread.isAlive())
                thread.interrupt();
        }
        TilePainter.getInstance().cancelTiles();
        for (Component comp1 : getComponents()) {
            if (comp1 instanceof DocumentPanel) {
                for (Component comp : ((DocumentPanel) comp1).getComponents()) {
                    if (comp instanceof BatchLabel) {
                        BatchLabel lbl = (BatchLabel) comp;
                        lbl.dispose();
                    }
                }

            }
        }
    }

    /**
     * Starts both index-aligned lists empty again without touching the child components.
     */
    public void resetLabels() {
        this.labels = new CopyOnWriteArrayList<JLabel>();
        this.docPanels = new CopyOnWriteArrayList<DocumentPanel>();
    }

    /**
     * Translates the page label into this panel's coordinates through its parent's bounds.
     * Scrolling happens only if the label is not fully visible and neither translated coordinate
     * is zero. One axis comes from the page and the other from the document's caption, chosen by
     * orientation.
     */
    private void scrollToPage(Component lblPage, BatchDocument bdoc) {
        this.layoutUpdate();
        Point loc = bdoc.getLabel().getParent().getLocation();
        final Rectangle recVis = getVisibleRect();
        Rectangle pBound = lblPage.getParent().getBounds();
        Rectangle cBound = lblPage.getBounds();
        cBound.translate(pBound.x, pBound.y);
        if ((!recVis.contains(cBound)) && (cBound.x != 0) && (cBound.y != 0)) {
            if (viewer.isHorizontal()) {
                scrollPane.getViewport().setViewPosition(new Point(cBound.x - 5, loc.y - 5));
            } else {
                scrollPane.getViewport().setViewPosition(new Point(loc.x - 5, cBound.y - 5));
            }
            scrollPane.revalidate();
        }
    }

    /**
     * Returns at once for a detached label. Otherwise it scrolls to 5 px before the page
     * horizontally and 25 px above its DocumentPanel vertically, under the same visibility and
     * zero-coordinate checks.
     */
    protected void scrollToPage(Component lblPage) {
        this.layoutUpdate();
        final Rectangle recVis = getVisibleRect();
        Container parent = lblPage.getParent();
        if (parent == null) {
            return;
        }
        Rectangle pBound = parent.getBounds();
        Rectangle cBound = lblPage.getBounds();
        cBound.translate(pBound.x, pBound.y);
        if ((!recVis.contains(cBound)) && (cBound.x != 0) && (cBound.y != 0)) {
            scrollPane.getViewport().setViewPosition(new Point(cBound.x - 5, pBound.y - 25));
            scrollPane.revalidate();
        }
    }

    /**
     * Linear search for document number minus one. Document 0 and negative numbers return null.
     */
    public DocumentPanel getPrevPanel(DocumentPanel owner) {
        int number = owner.getBatchDocument().getNumber();
        if (number < 1) {
            return null;
        }
        for (DocumentPanel panel : docPanels) {
            if (number - 1 == panel.getBatchDocument().getNumber()) {
                return panel;
            }
        }
        return null;
    }

    /**
     * Linear search for document number plus one, returning null after the last document.
     */
    public DocumentPanel getNextPanel(DocumentPanel owner) {
        int number = owner.getBatchDocument().getNumber();
        if (number < 0) {
            return null;
        }
        for (DocumentPanel panel : docPanels) {
            if (number + 1 == panel.getBatchDocument().getNumber()) {
                return panel;
            }
        }
        return null;
    }

    public DocumentPanel getDocumentPanel(int nr) {
        if (nr < 0) {
            return null;
        }
        for (DocumentPanel panel : docPanels) {
            if (nr == panel.getBatchDocument().getNumber()) {
                return panel;
            }
        }
        return null;
    }

    /**
     * Returns the highest document number, not the count. Numbers 0, 1 and 2 give 2, and both an
     * empty list and a single document give 0.
     */
    public int getDocumentPanelCount() {
        int nr = 0;
        for (DocumentPanel panel : docPanels) {
            if (panel.getBatchDocument().getNumber() > nr) {
                nr = panel.getBatchDocument().getNumber();
            }
        }
        return nr;
    }

    /**
     * The actual number of panels, unlike getDocumentPanelCount.
     */
    public int docPanelsSize() {
        return docPanels.size();
    }

    public void removeAllSelect() {
        for (DocumentPanel panel : docPanels) {
            panel.removeAllSelect();
        }
    }

    /**
     * A failure in one panel is swallowed so the rest still run. Removing empty panels afterwards
     * is likewise guarded.
     */
    public void removeAllSelectedPages() {
        for (DocumentPanel panel : docPanels) {
            try {
                panel.removeAllSelectedPages();
            } catch (Exception e) {
            }
        }
        try {
            viewer.removeEmptyPanels();
        } catch (Exception e) {
        }
    }

    public void updateAllSelectedBarcode() {
        for (DocumentPanel panel : docPanels) {
            panel.updateAllSelectedBarcode();
        }
    }

    public void moveAllSelectedPages(boolean up) {
        for (DocumentPanel panel : docPanels) {
            panel.moveAllSelectedPages(up);
        }
    }

    public void rotateAllSelectedPages(boolean left) {
        for (DocumentPanel panel : docPanels) {
            panel.rotateAllSelectedPages(left);
        }
    }

    public void moveAllSelectedPagesLeft() {
        for (DocumentPanel panel : docPanels) {
            panel.moveAllSelectedPagesLeft();
        }
    }

    public void moveAllSelectedPagesRight() {
        for (DocumentPanel panel : docPanels) {
            panel.moveAllSelectedPagesRight();
        }
    }

    public void moveAllSelectedPagesUp() {
        for (DocumentPanel panel : docPanels) {
            panel.moveAllSelectedPagesUp();
        }
    }

    public void moveAllSelectedPagesDown() {
        // Works on a copy because Collections.reverse would otherwise reorder the shared list.
        // Panels are processed from the last document to the first, the reverse of the other bulk
        // moves.
        List<DocumentPanel> copy = new ArrayList<DocumentPanel>();
        for (DocumentPanel panel : docPanels) {
            copy.add(panel);
        }
        Collections.reverse(copy);
        for (DocumentPanel documentPanel : copy) {
            documentPanel.moveAllSelectedPagesDown();
        }
    }

    /**
     * Stops at the first panel that reports it handled a selected page.
     */
    public void editBarcodeFirstSelected() {
        for (DocumentPanel panel : docPanels) {
            if (panel.editBarcodeFirstSelected()) {
                break;
            }
        }
    }

    public void editPageFirstSelected() {
        for (DocumentPanel panel : docPanels) {
            if (panel.editPageFirstSelected()) {
                break;
            }
        }
    }

    /**
     * First selected page in document order, or null when nothing is selected.
     */
    public BatchPage getFirstSelectedPage() {
        for (DocumentPanel panel : docPanels) {
            BatchPage page = panel.getFirstSelectedPage();
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    public void removeAllCut() {
        for (DocumentPanel panel : docPanels) {
            panel.removeAllCut();
        }
    }

    public void setAllSelectedPagesCut() {
        for (DocumentPanel panel : docPanels) {
            panel.setAllSelectedPagesCut();
        }
    }

    /**
     * Collects selected and cut labels from every panel. With nothing cut it returns silently.
     * Otherwise it requires exactly one selected target that is not itself cut, showing a message
     * in each failing case, before the viewer moves the cut pages.
     */
    public void moveAllCutPages() {
        List<BatchLabel> selectedLabels = new ArrayList<BatchLabel>();
        List<BatchLabel> cutLabels = new ArrayList<BatchLabel>();
        for (DocumentPanel panel : docPanels) {
            panel.getSelectedLabels(selectedLabels);
            panel.getCutLabels(cutLabels);
        }
        if (cutLabels.isEmpty()) {
            return;
        }
        if (selectedLabels.isEmpty()) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("BatchPanel.CutMinimumOnePage"));
            return;
        }
        if (selectedLabels.size() > 1) {
            ScanDialogs.showInfoMsg(ScanConstants.BUNDLE.getString("BatchPanel.CutMaximumOnePage"));
            return;
        }
        BatchLabel start = (selectedLabels.get(0));
        if (cutLabels.contains(start)) {
            ScanDialogs.showInfoMsg(ScanConstants.BUNDLE.getString("BatchPanel.CutInsert"));
            return;
        }
        viewer.moveAllCutPages(cutLabels, start);
    }
}
