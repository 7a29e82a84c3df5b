/*
 * Shows the pages of one BatchDocument as BatchLabel thumbnails, laid out left to right or
 * vertically depending on the viewer's orientation. listButtons tracks the labels in display order
 * and cols the page numbers already shown, so addPage never adds a page twice; rebuild resets
 * both, regenerates the labels and moves keyboard focus after the page. The selection operations
 * first collect the selected labels and then hand each to the BatchViewer to remove, move, rotate
 * or edit, while the arrow-style moves shift the selection to a neighbouring label or to the
 * matching page in the adjacent panel. computeTiles and cancelTiles translate a visible rectangle
 * into this panel's coordinates and schedule or cancel thumbnail rendering through TilePainter.
 */
package quasara.scan.viewer;

import ges.common.xml.XmlDocException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.TilePainter;

public final class DocumentPanel extends JPanel {
    private static final long serialVersionUID = 8357224059219923800L;

    /**
     * Labels in the order they were added; kept in step with the children by add and remove, and
     * the order drives the previous/next navigation.
     */
    private List<BatchLabel> listButtons = new ArrayList<>();
    /**
     * Page numbers that already have a label; genLabels does not clear it, so only after rebuild
     * replaces the set can existing pages be added again.
     */
    private Set<Integer> cols = new HashSet<>();
    /**
     * A single popup menu, cleared and refilled each time it is shown.
     */
    private PopupMenu menu;
    private BatchDocument doc;

    private final BatchViewer viewer;

    public DocumentPanel(BatchDocument doc, BatchViewer viewer) {
        this.doc = doc;
        this.viewer = viewer;
        this.setBackground(Color.WHITE);
        if (viewer.isHorizontal()) {
            this.setLayout(new FlowLayout(FlowLayout.LEFT));
        } else {
            this.setLayout(new VerticalLayout(5, 1));
        }

        this.setAlignmentY(Component.TOP_ALIGNMENT);

        this.menu = new PopupMenu();
    }

    /**
     * An overload, not an override of Container.add(Component), so only calls made with a
     * BatchLabel type are recorded in listButtons.
     */
    public Component add(BatchLabel label) {
        listButtons.add(label);
        return super.add(label);
    }

    @Override
    public void remove(Component component) {
        if (component instanceof BatchLabel) {
            listButtons.remove(component);
        }
        super.remove(component);
    }

    /**
     * Clears listButtons and adds one label per document page in page order, skipping numbers
     * already in cols.
     */
    protected void genLabels() {
        listButtons.clear();
        for (BatchPage page : this.doc.getPages()) {
            addPage(page);
        }
    }

    private BatchLabel addPage(BatchPage page) {
    	Integer pageNumber = page.getNumber();
    	// Duplicate page numbers return null without adding a label.
    	if (this.cols.contains(pageNumber)) {
    		return null;
    	}
        File file = page.getFile();
        String name = "Seite: " + pageNumber;
        String tooltip = BatchLabel.createToolTipText(page);
        BatchLabel bLabel = new BatchLabel(name, file, page,
        		pageNumber, viewer, this);
        bLabel.setBackground(Color.WHITE);
        bLabel.setForeground(Color.white);
        bLabel.setToolTipText(tooltip);
        // Each of these three calls reads getWidth again: from width 0 with an 80-wide label, the
        // size becomes 180 and the minimum and maximum 360, all with the label's height.
        this.setSize(this.getWidth() + 100 + bLabel.getWidth(),
        		bLabel.getHeight());
        this.setMinimumSize(
        		new Dimension(this.getWidth() + 100 + bLabel.getWidth(),
        				bLabel.getHeight()));
        this.setMaximumSize(
        		new Dimension(this.getWidth() + 100 + bLabel.getWidth(),
        				bLabel.getHeight()));
        this.add(bLabel);
        this.cols.add(pageNumber);
        // Both press and release are checked because platforms differ in which of the two reports
        // isPopupTrigger.
        bLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
        });
        return bLabel;
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // The selection in the whole viewer is cleared before the menu is filled for the
            // clicked label.
            viewer.removeAllSelect();
            BatchLabel bt = (BatchLabel) e.getSource();
            this.menu.removeAll();
            this.menu.initialize(viewer, bt);
            this.menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void updatePages() {
        Component[] comps = this.getComponents();
        for (Component c : comps) {
            if (c instanceof BatchLabel) {
                ((BatchLabel) c).updatePercent(BatchViewer
                        .getPercent());
            }
        }
    }

    public BatchDocument getBatchDocument() {
        return this.doc;
    }

    /**
     * Remembers the page number of the focused label, rebuilds all labels, then focuses the page
     * where the moved page now sits: with page 3 focused, "pageMovedUp" focuses page 2 and
     * "pageMovedDown" page 4, except at the first or last page.
     */
    public void rebuild(String name) {
        int pageNr = -1;
        Component[] components = this.getComponents();
        for (Component component : components) {
            if (component.hasFocus() && component instanceof BatchLabel ) {
                BatchLabel label = ((BatchLabel) component);
                pageNr = label.getPageNr();
            }
        }
        // cols must be emptied before genLabels, otherwise addPage would skip every page.
        cols = new HashSet<>();
        this.removeAll();
        this.genLabels();
        if (pageNr != -1) {
            if (name.equals("pageMovedUp") && pageNr != 1) {
                pageNr--;
            } else if (name.equals("pageMovedDown") && pageNr != listButtons.size()) {
                pageNr++;
            }
            components = this.getComponents();
            for (Component component : components) {
                if (component instanceof BatchLabel ) {
                    BatchLabel batchLabel = ((BatchLabel) component);
                    if (pageNr == batchLabel.getPageNr()) {
                        batchLabel.setFocusable(true);
                        batchLabel.requestFocusInWindow();
                    }
                }
            }
        }
        this.repaint(); 
    }

    /**
     * Adds a label for the document's last page; returns null if that page number is already shown
     * and throws IndexOutOfBoundsException when the document has no pages.
     */
    public BatchLabel addPage() {
        BatchPage page = doc.getPages().get(doc.getPages().size()-1);
        return addPage(page);
    }

    public void computeTiles(Rectangle intersection) {
        Point myloc = this.getLocation();
        // The caller's rectangle is changed in place, moved from the parent's coordinates into
        // this panel's.
        intersection.setLocation(intersection.x - myloc.x, intersection.y
                - myloc.y);
        List<BatchLabel> toRepaint = new ArrayList<>();
        if (listButtons != null) {
            for (BatchLabel image : listButtons) {
                if (image.intersects(intersection)) {
                    toRepaint.add(image);
                }
            }
            // Only labels overlapping the visible area are scheduled for painting.
            TilePainter.getInstance()
                    .scheduleTiles(toRepaint, true);
        }
    }

    public void cancelTiles(Rectangle intersection) {
        Point myloc = this.getLocation();
        intersection.setLocation(intersection.x - myloc.x, intersection.y
                - myloc.y);
        List<BatchLabel> toRepaint = new ArrayList<>();
        if (listButtons != null) {
            for (BatchLabel image : listButtons) {
                // The complement of computeTiles: rendering is cancelled for labels outside the
                // visible area, again after shifting the caller's rectangle.
                if (!image.intersects(intersection)) {
                    toRepaint.add(image);
                }
            }
            TilePainter.getInstance()
                    .cancelTiles(toRepaint, null);

        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.lightGray);
        // A light grey line along the top edge separates this document from the one above.
        g.drawLine(0, 0, this.getWidth(), 0);
    }

    public BatchLabel getPrevLabel(BatchLabel batchLabel) {
        int lastIndexOf = listButtons.lastIndexOf(batchLabel);
        // An index below 1 covers both the first label (0) and a label not in this panel (-1).
        if (lastIndexOf < 1) {
            return null;
        }
        return listButtons.get(lastIndexOf - 1);
    }
    
    public BatchLabel getNextLabel(BatchLabel batchLabel) {
        int lastIndexOf = listButtons.lastIndexOf(batchLabel);
        // Covers the last label and an empty list; a label not in a non-empty list yields the
        // first label, since -1 + 1 is 0.
        if (lastIndexOf >= listButtons.size() - 1) {
            return null;
        }
        return listButtons.get(lastIndexOf + 1);
    }

    /**
     * Returns the label with this page number, otherwise the last label, or null when the panel
     * has no labels, so moving into a shorter document lands on its last page.
     */
    public BatchLabel getLabel(int pageNr) {
        BatchLabel labelTemp = null;
        for (BatchLabel label : listButtons) {
            if(label.getPageNr() == pageNr) {
                return label;
            }
            labelTemp = label;
        }
        return labelTemp;
    }

    @Override
    public String toString() {
        return "Document " + doc.getNumber();
    }

    public int getLabelCount() {
        return listButtons.size();
    }

    public void removeAllSelect() {
        for (BatchLabel label : listButtons) {
            label.setSelected(false);
        }
    }

    public void removeAllSelectedPages() throws IOException, XmlDocException {
        // Collecting first keeps the loop over listButtons apart from whatever the viewer changes
        // while removing pages.
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        for (BatchLabel batchLabel : bl) {
            viewer.removePage(batchLabel.getPage());
        }
        this.viewer.removeEmptyPanels();
    }

    public void updateAllSelectedBarcode() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        for (BatchLabel batchLabel : bl) {
            this.viewer.updateBarcode(batchLabel.getPage(), batchLabel);
        }
    }
    
    public void moveAllSelectedPages(boolean forward) {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
            	bl.add(label);
            }
        }
        // Forward moves run in page order, backward moves from the last selected page to the
        // first.
        if (!forward) {
        	Collections.reverse(bl);
        }
        for (BatchLabel batchLabel : bl) {
            this.viewer.movePage(batchLabel.getPage(), forward);           
        }
        // Failures while removing empty panels are shown in an error dialog instead of being
        // thrown to the caller.
        try {
            this.viewer.removeEmptyPanels();
        } catch (Exception e) {
            ScanDialogs.showExceptionMsg(viewer, "Fehler beim Verschieben der Seite", e.getMessage());
        }
    }

    public void rotateAllSelectedPages(boolean left) {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        for (BatchLabel batchLabel : bl) {
        	this.viewer.rotateLabel(batchLabel, left);
        }
    }

    public void moveAllSelectedPagesLeft() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        // Going in page order lets a run of selections shift together: with labels 2 and 3
        // selected, 2 hands over to 1 and then 3 to 2, leaving 1 and 2; a selected first label
        // stays put.
        for (BatchLabel batchLabel : bl) {
        	BatchLabel prevLabel = getPrevLabel(batchLabel);
        	if (prevLabel != null) {
				batchLabel.setSelected(false);
				prevLabel.setSelected(true);
        	}
        }
    }
    
    public void moveAllSelectedPagesRight() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        // Reversed so the rightmost label moves first: with 2 and 3 selected the result is 3 and
        // 4.
        Collections.reverse(bl);
        for (BatchLabel batchLabel : bl) {
        	BatchLabel nextLabel = getNextLabel(batchLabel);
        	if (nextLabel != null) {
				batchLabel.setSelected(false);
				nextLabel.setSelected(true);
        	}
        }
    }
    
    public void moveAllSelectedPagesUp() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        // Each selected label hands its selection to the label with the same page number in the
        // previous panel, or to that panel's last label, and the view scrolls to it.
        for (BatchLabel batchLabel : bl) {
            DocumentPanel prevPanel = this.viewer.getBatchPanel().getPrevPanel(this);
            if (prevPanel != null) {
				BatchLabel label = prevPanel.getLabel(batchLabel.getPageNr());
				if (label != null) {
					batchLabel.setSelected(false);
					label.setSelected(true);
					label.repaint();
					batchLabel.repaint();
					viewer.getBatchPanel().scrollToPage(label);
				}
            }
        }
    }

    public void moveAllSelectedPagesDown() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        // Same as moving up, but toward the next panel.
        for (BatchLabel batchLabel : bl) {
            DocumentPanel nextPanel = this.viewer.getBatchPanel().getNextPanel(this);
            if (nextPanel != null) {
				BatchLabel label = nextPanel.getLabel(batchLabel.getPageNr());
				if (label != null) {
					batchLabel.setSelected(false);
					label.setSelected(true);
					label.repaint();
					batchLabel.repaint();
					viewer.getBatchPanel().scrollToPage(label);
				}
            }
        }
    }

    public boolean editBarcodeFirstSelected() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        // Only the first selected label is edited; returns false when nothing is selected.
        for (BatchLabel batchLabel : bl) {
            this.viewer.editBarcode(batchLabel.getPage(), batchLabel);
            return true;
        }
        return false;
    }
    
    public boolean editPageFirstSelected() {
        List<BatchLabel> bl = new ArrayList<>();
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                bl.add(label);
            }
        }
        for (BatchLabel batchLabel : bl) {
        	this.viewer.editPage(batchLabel);
            return true;
        }
        return false;
    }

	public BatchPage getFirstSelectedPage() {
		for (BatchLabel label : listButtons) {
			if (label.isSelected()) {
				return label.getPage();
			}
		}
		return null;
	}

    public void removeAllCut() {
        for (BatchLabel label : listButtons) {
            label.setCut(false);
        }
    }
    
    public void setAllSelectedPagesCut() {
        for (BatchLabel label : listButtons) {
            if (label.isSelected()) {
                label.setCut(true);
            }
        }
    }

	/**
	 * Appends to the caller's list instead of returning one, so the selections of several panels
	 * can be gathered into a single list.
	 */
	public void getSelectedLabels(List<BatchLabel> selectedLabels) {
		for (BatchLabel label : listButtons) {
			if (label.isSelected()) {
				selectedLabels.add(label);
			}
		}
	}
	
	public void getCutLabels(List<BatchLabel> cutLabels) {
		for (BatchLabel label : listButtons) {
			if (label.isCut()) {
			    cutLabels.add(label);
			}
		}
    }

}
