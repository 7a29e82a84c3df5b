/*
 * Stand-in for SK.gnome.twain.TwainManager of the Morena scanner library (TWAIN driver,
 * not served by any registry): a plain stand-in with one virtual scanner that delivers the
 * image files of the folder named by the system property "morena.scanner.dir"
 * (e.g. -Dmorena.scanner.dir=/path/to/images). Without it, or if it is no folder: no scanner.
 */
package SK.gnome.twain;

import java.io.File;

public class TwainManager {

	private static TwainSource device;

	private TwainManager() {
	}

	public static TwainSource[] listSources() throws TwainException {
		TwainSource source = getDefaultSource();
		return source == null ? new TwainSource[0] : new TwainSource[] { source };
	}

	/** @return the virtual scanner of the folder -Dmorena.scanner.dir, or null */
	public static synchronized TwainSource getDefaultSource() {
		String dir = System.getProperty("morena.scanner.dir");
		File folder = dir == null || dir.isEmpty() ? null : new File(dir);
		if (folder == null || !folder.isDirectory())
			device = null;
		else if (device == null || !device.getFolder().equals(folder))
			device = new TwainSource(folder);
		return device;
	}

	/** never throws; rewinds the virtual scanner to its first file */
	public static synchronized void close() throws TwainException {
		if (device != null)
			device.rewind();
	}
}
