/*
 * Stand-in for SK.gnome.sane.SaneConnection of the Morena scanner library (SANE driver,
 * not served by any registry): a plain stand-in; there is no SANE device, the virtual
 * scanner is a TWAIN source (SK.gnome.twain.TwainManager).
 */
package SK.gnome.sane;

import java.awt.Component;

import SK.gnome.morena.MorenaSource;

public class SaneConnection {

	private SaneConnection() {
	}

	/** no SANE device: always null */
	public static MorenaSource selectSource(Component parent) {
		return null;
	}
}
