package ges.common.xml;

/**
 * Fehler beim Lesen, Schreiben oder Bearbeiten eines {@link XmlDoc}.
 */
public class XmlDocException extends Exception {
	private static final long serialVersionUID = 6022357317626150484L;

	public XmlDocException(String message) {
		super(message);
	}

	/**
	 * Keeps the original JDOM, parse or number exception as the cause.
	 */
	public XmlDocException(String message, Throwable cause) {
		super(message, cause);
	}
}
