/*
 * Stand-in for SK.gnome.twain.TwainException of the Morena scanner library (TWAIN driver,
 * not served by any registry): a plain stand-in, the checked exception the callers catch.
 */
package SK.gnome.twain;

import SK.gnome.morena.MorenaException;

public class TwainException extends MorenaException {

	private static final long serialVersionUID = 1L;
}
