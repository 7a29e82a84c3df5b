package quasara.utils;

import javax.swing.ImageIcon;

/**
 * Icons von quasara aus den Ordnern /Icons_&lt;Pixel&gt;/ des Klassenpfads.
 */
public final class QuasaraIcon {

	/** Größe eines Icons */
	public enum IconSize {
		/** 32 x 32 Pixel */
		LARGE(32);

		private final int pixels;

		IconSize(int pixels) {
			this.pixels = pixels;
		}
	}

	private QuasaraIcon() {
	}

	/**
	 * @param name Name der PNG-Datei ohne Endung
	 * @param size Größe
	 * @return Icon /Icons_&lt;Pixel&gt;/&lt;name&gt;.png
	 */
	public static ImageIcon getQuasaraIcon(String name, IconSize size) {
		// Example: getQuasaraIcon("quasara", LARGE) loads /Icons_32/quasara.png from the class
		// path.
		return new ImageIcon(QuasaraIcon.class.getResource("/Icons_" + size.pixels + "/" + name + ".png"));
	}
}
