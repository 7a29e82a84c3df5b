/*
 * Stand-in for SK.gnome.morena.MorenaSource of the Morena scanner library (TWAIN/SANE driver,
 * not served by any registry): a plain stand-in, the image source of the virtual scanner
 * (see SK.gnome.twain.TwainManager: the image files of the folder -Dmorena.scanner.dir).
 */
package SK.gnome.morena;

import java.io.File;

public abstract class MorenaSource {

	/** no user interface to show: accepted and ignored */
	public void setVisible(boolean visible) {
	}

	/** the files are delivered as they are: accepted and ignored */
	public void setResolution(double resolution) {
	}

	/** the files are delivered as they are: accepted and ignored */
	public void setBitDepth(int bitDepth) {
	}

	/** @return the next image file to deliver (for MorenaImage), null when none is left */
	protected abstract File nextFile();
}
