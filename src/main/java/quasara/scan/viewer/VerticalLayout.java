package quasara.scan.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout der Seiten eines Dokuments in der vertikalen Ansicht: die Komponenten stehen in ihrer
 * bevorzugten Größe untereinander, oben beginnend (der Container kann höher sein als nötig).
 * Ausrichtung wie beim üblichen VerticalLayout: 0 zentriert, 1 rechts, 2 links, 3 volle Breite.
 */
public class VerticalLayout implements LayoutManager {

	private final int vgap;
	private final int alignment;

	/**
	 * @param vgap Abstand über, zwischen und unter den Komponenten
	 * @param alignment waagrechte Ausrichtung (0 zentriert, 1 rechts, 2 links, 3 volle Breite)
	 */
	public VerticalLayout(int vgap, int alignment) {
		this.vgap = vgap;
		this.alignment = alignment;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = 0;
			int height = vgap;
			for (Component c : parent.getComponents()) {
				Dimension d = c.getPreferredSize();
				width = Math.max(width, d.width);
				height += d.height + vgap;
			}
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int innerWidth = parent.getWidth() - insets.left - insets.right;
			int y = insets.top + vgap;
			for (Component c : parent.getComponents()) {
				Dimension d = c.getPreferredSize();
				int x = insets.left;
				int w = d.width;
				switch (alignment) {
				case 0:
					x += (innerWidth - w) / 2;
					break;
				case 1:
					x += innerWidth - w;
					break;
				case 3:
					w = innerWidth;
					break;
				default:
					break;
				}
				c.setBounds(x, y, w, d.height);
				y += d.height + vgap;
			}
		}
	}
}
