package quasara.utils;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.IOException;

/**
 * Ordner und Benutzereinstellungen von quasara. Die Ordner werden bei jedem Aufruf aus den
 * System-Properties gebildet und bei Bedarf angelegt.
 */
public final class QuasaraUtils {
	private static final String VERSION = "4.1";

	private static final String SETTINGS_XML = "settings.xml";

	private QuasaraUtils() {
	}

	/**
	 * @return Benutzerordner &lt;user.home&gt;/.quasara, angelegt
	 */
	public static String getUserDir() {
		return mkdirs(new File(System.getProperty("user.home"), ".quasara")).getAbsolutePath();
	}

	/**
	 * Unterordner des Benutzerordners, angelegt. Ein vorhandener Ordner, dessen Name sich nur in
	 * Groß-/Kleinschreibung unterscheidet, wird verwendet (Aufrufer nutzen "scan" und "Scan").
	 *
	 * @param sub Name des Unterordners
	 * @return Pfad des Unterordners
	 */
	public static String getUserDir(String sub) {
		File userDir = new File(getUserDir());
		// listFiles returns null if the user folder cannot be read; the exact name is then used.
		File[] same = userDir.listFiles(f -> f.isDirectory() && f.getName().equalsIgnoreCase(sub));
		// If several case variants exist, the first one listed is used, and the listing order is
		// not defined.
		File dir = same != null && same.length > 0 ? same[0] : new File(userDir, sub);
		return mkdirs(dir).getAbsolutePath();
	}

	/**
	 * @return temporärer Ordner &lt;java.io.tmpdir&gt;/quasara, angelegt
	 */
	public static File getTempDir() {
		return mkdirs(new File(System.getProperty("java.io.tmpdir"), "quasara"));
	}

	/**
	 * @param sub Name des Unterordners
	 * @return Unterordner des temporären Ordners, angelegt
	 */
	public static File getTempDir(String sub) {
		return mkdirs(new File(getTempDir(), sub));
	}

	/**
	 * @return Installationsordner: der Ordner, aus dem das Programm gestartet wurde
	 */
	public static String getHomePath() {
		// user.dir is the working directory of the process at start.
		return System.getProperty("user.dir");
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * @param name Name des Abschnitts
	 * @return Abschnitt name aus &lt;userDir&gt;/settings.xml, neu angelegt, wenn er fehlt
	 */
	public static DocNode getSettings(String name) throws XmlDocException, IOException {
		// The file is read fresh on every call. If it is missing, the result is an empty document
		// whose new section is not written until setSettings.
		return loadSettings().Root.findNode(name, true);
	}

	/**
	 * Schreibt den Abschnitt (aus {@link #getSettings(String)}) in settings.xml zurück und ersetzt
	 * dort den gleichnamigen Abschnitt.
	 *
	 * @param node Abschnitt
	 */
	public static void setSettings(DocNode node) throws XmlDocException, IOException {
		XmlDoc doc = loadSettings();
		// Only the first section with that name is replaced; the rest of settings.xml is written
		// back as it was loaded.
		DocNode old = doc.Root.findNode(node.getNodeName());
		if (old != null) {
			old.remove();
		}
		// The copy is deep, so the node may belong to a different document, such as the one
		// getSettings loaded.
		doc.Root.copyNode(node);
		doc.saveToFilePretty(settingsFile().getPath());
	}

	private static File settingsFile() {
		return new File(getUserDir(), SETTINGS_XML);
	}

	private static XmlDoc loadSettings() throws XmlDocException, IOException {
		XmlDoc doc = new XmlDoc();
		if (settingsFile().exists()) {
			doc.loadFromFile(settingsFile());
		}
		return doc;
	}

	private static File mkdirs(File dir) {
		dir.mkdirs();
		return dir;
	}
}
