/*
 * Stand-in for SK.gnome.morena.MorenaException of the Morena scanner library (TWAIN/SANE driver,
 * not served by any registry): a plain stand-in, the checked exception the callers catch.
 */
package SK.gnome.morena;

public class MorenaException extends Exception {

	private static final long serialVersionUID = 1L;
}
