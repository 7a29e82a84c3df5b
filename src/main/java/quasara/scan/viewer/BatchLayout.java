package quasara.scan.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout des Stapels in der horizontalen Ansicht: alle Komponenten (Dokumentkopf, Dokumentzeile, ...)
 * untereinander, eine je Zeile, ohne Umbruch. Jede Komponente bekommt ihre bevorzugte Höhe und die
 * Breite des Containers (ohne Ränder), mindestens aber ihre bevorzugte Breite; die bevorzugte Größe
 * ist exakt, da sie die Bildlaufleisten steuert. Ohne Zustand: die Constraints der Aufrufer ("grow", "grow,wrap")
 * werden nicht gebraucht.
 */
public class BatchLayout implements LayoutManager {

	private final int hgap;
	private final int vgap;

	/**
	 * @param hgap Abstand links und rechts
	 * @param vgap Abstand über, zwischen und unter den Zeilen
	 */
	public BatchLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// Components and their sizes are read under the AWT tree lock so the child list cannot
		// change while it is measured.
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = 0;
			int height = vgap;
			for (Component c : parent.getComponents()) {
				Dimension d = c.getPreferredSize();
				width = Math.max(width, d.width);
				height += d.height + vgap;
			}
			// Example: two rows of 20 and 30 px with vgap 5 give a height of 5 + 25 + 35 = 65,
			// plus the top and bottom insets.
			return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so a parent that honours minimum sizes gets the full stack
		// height.
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// Can be negative in a narrow container; the Math.max below then falls back to each
			// row's preferred width.
			int innerWidth = parent.getWidth() - insets.left - insets.right - 2 * hgap;
			int y = insets.top + vgap;
			for (Component c : parent.getComponents()) {
				Dimension d = c.getPreferredSize();
				// Narrow rows stretch to the inner width. Wider rows keep their own width, and the
				// preferred size makes room for them.
				c.setBounds(insets.left + hgap, y, Math.max(d.width, innerWidth), d.height);
				y += d.height + vgap;
			}
		}
	}
}
