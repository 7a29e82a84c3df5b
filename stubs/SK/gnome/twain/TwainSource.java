/*
 * Stand-in for SK.gnome.twain.TwainSource of the Morena scanner library (TWAIN driver,
 * not served by any registry): a plain stand-in, a virtual TWAIN scanner that "scans" the
 * image files of one folder in file-name order (the files are only read).
 */
package SK.gnome.twain;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import SK.gnome.morena.MorenaSource;

public class TwainSource extends MorenaSource {

	private final File folder;
	/** the stack in the feeder: the image files of the folder, by name */
	private File[] files;
	private int next;

	TwainSource(File folder) {
		this.folder = folder;
		rewind();
	}

	File getFolder() {
		return folder;
	}

	/** puts the whole folder into the feeder again */
	synchronized void rewind() {
		File[] listed = folder.listFiles(f -> f.isFile() && isImage(f.getName()));
		files = listed == null ? new File[0] : listed;
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		next = 0;
	}

	private static boolean isImage(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 && Arrays.asList(ImageIO.getReaderFileSuffixes())
				.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	@Override
	protected synchronized File nextFile() {
		return next < files.length ? files[next++] : null;
	}

	public synchronized boolean hasMoreImages() {
		return next < files.length;
	}

	// The files are delivered as they are: the device settings are accepted and ignored.

	public void setFeederEnabled(boolean enabled) {
	}

	public void setAutoFeed(boolean autoFeed) {
	}

	public void setTransferCount(int count) {
	}

	public void setDuplexEnabled(boolean duplex) {
	}

	public void setPixelType(int pixelType) {
	}

	public void setJPEGQuality(int quality) {
	}

	/** the scanner name, as listed and stored in the settings */
	@Override
	public String toString() {
		return "Virtuelle Bildquelle";
	}
}
