/*
 * Renders each table cell as a new opaque label built from a TableEntry. The first column shows
 * the name with a group icon, the second shows the description, and any other column stays blank.
 */
package quasara.scan.viewer.security;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TableRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Color COLOR_SEL_BACK = UIManager.getColor("Tree.selectionBackground");
	private static final Color COLOR_SEL_FORE = UIManager.getColor("Tree.selectionForeground");
	
	public TableRenderer() {
		super();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		
		// A new label is made for each call, so the renderer's inherited settings, including its
		// focus border, are not used. setOpaque(true) is what lets the chosen background paint.
		JLabel label = new JLabel();
		label.setOpaque(true);
		
		if (value != null) {
			// Every non-null cell value must be a TableEntry, or this cast throws
			// ClassCastException.
			TableEntry entry = (TableEntry)value;
			if (column == 0) {
				label.setText(entry.getName());
			} else if (column == 1) {
				label.setText(entry.getDescription());
			}
			try {
				if (column == 0) { // group
					// The icon is read from the classpath each time a first-column cell paints. If
					// reading throws IOException, the exception is ignored and the name shows
					// without an icon.
					BufferedImage icon = ImageIO.read(getClass().getResource("/Icons_24/group1.png"));
					label.setIcon(new ImageIcon(icon));
				}
			} catch (IOException ex) {
			}
		}
		
		// Only selection decides the colours; hasFocus is not consulted.
		if (isSelected) {
			label.setBackground(COLOR_SEL_BACK);
			label.setForeground(COLOR_SEL_FORE);
		} else {
			label.setBackground(SystemColor.text);
			label.setForeground(SystemColor.textText);
		}
		
		return label;
	}
	
}
