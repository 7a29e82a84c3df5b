package ges.common.utils;

/**
 * Fehler beim Ermitteln der MAC-Adresse für {@link Tools#newId()}.
 */
public class MacAddressException extends Exception {
	private static final long serialVersionUID = -3517024829340861274L;

	/**
	 * Only a message is kept; there is no constructor that takes a cause.
	 */
	public MacAddressException(String message) {
		super(message);
	}
}
