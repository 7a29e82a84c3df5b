package quasara.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texte von quasara aus dem Bundle quasaraLocale.
 */
public final class QuasaraLocale {
	private static final String BUNDLE = "quasaraLocale";

	private QuasaraLocale() {
	}

	/**
	 * Wirft nie eine Exception, da auch Fehlerdialoge ihre Texte hier holen.
	 *
	 * @param key Schlüssel
	 * @return Text zum Schlüssel, der Schlüssel selbst, wenn er fehlt
	 */
	public static String getString(String key) {
		try {
			// A missing bundle and a missing key both end in the catch below; ResourceBundle
			// caches the bundle between calls.
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
