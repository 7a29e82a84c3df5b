/*
 * Checks BatchLayout, which stacks its components as rows of one common width. The tests show
 * three things: the preferred size is exact and equals the minimum size, every row takes the width
 * of the widest one, and a FlowLayout row placed in it gets its full preferred width, so its pages
 * do not wrap.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

class BatchLayoutTest {

	private static JPanel box(int w, int h) {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(w, h));
		return p;
	}

	@Test
	void preferredSizeIsExactAndRowsAreStacked() {
		JPanel batch = new JPanel(new BatchLayout(5, 5));
		// An empty panel measures two horizontal gaps by one vertical gap, 10 by 5. Each row then
		// adds its height plus one more vertical gap.
		assertEquals(new Dimension(10, 5), batch.getPreferredSize());

		batch.setBorder(new EmptyBorder(1, 2, 3, 4));
		batch.add(box(100, 20), "grow,wrap");
		batch.add(box(250, 40), "grow");
		batch.add(box(80, 10), "grow,wrap", 1);
		// width: widest row + 2 hgap + insets; height: rows + 4 vgap + insets
		assertEquals(new Dimension(250 + 10 + 6, 70 + 20 + 4), batch.getPreferredSize());
		assertEquals(batch.getPreferredSize(), batch.getMinimumSize());

		batch.setSize(batch.getPreferredSize());
		batch.doLayout();
		Component[] rows = batch.getComponents();
		// The first row starts at the left inset plus one gap (2 + 5 = 7) and the top inset plus
		// one gap (1 + 5 = 6). The box inserted at index 1 comes second, at 6 + 20 + 5 = 31, and
		// the last row follows at 31 + 10 + 5 = 46.
		assertEquals(new Rectangle(7, 6, 250, 20), rows[0].getBounds());
		assertEquals(new Rectangle(7, 31, 250, 10), rows[1].getBounds());
		assertEquals(new Rectangle(7, 46, 250, 40), rows[2].getBounds());
	}

	@Test
	void documentRowDoesNotWrap() {
		JPanel doc = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < 20; i++) {
			doc.add(box(50, 70));
		}
		JPanel batch = new JPanel(new BatchLayout(5, 5));
		batch.add(doc, "grow");
		batch.setSize(batch.getPreferredSize());
		batch.doLayout();
		doc.doLayout();
		// Twenty 50-pixel pages plus 21 FlowLayout gaps of 5 give 1105 pixels, so all the pages
		// stay on one line.
		assertEquals(20 * 50 + 21 * 5, doc.getWidth());
		for (Component page : doc.getComponents()) {
			assertEquals(doc.getComponent(0).getY(), page.getY());
		}
	}
}
