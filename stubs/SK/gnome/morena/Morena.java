/*
 * Stand-in for SK.gnome.morena.Morena of the Morena scanner library (TWAIN/SANE driver,
 * not served by any registry): a plain stand-in that offers the virtual scanner of
 * SK.gnome.twain.TwainManager (the image files of the folder -Dmorena.scanner.dir).
 */
package SK.gnome.morena;

import java.awt.Component;

import SK.gnome.twain.TwainManager;

public class Morena {

	private Morena() {
	}

	/** no selection dialog: the virtual scanner, or null when there is none */
	public static MorenaSource selectSource(Component parent) {
		return TwainManager.getDefaultSource();
	}

	/** never throws; rewinds the virtual scanner to its first file */
	public static void close() throws MorenaException {
		TwainManager.close();
	}
}
