package quasara.scan.viewer;

import com.sun.media.jai.codec.FileSeekableStream;

import java.io.File;
import java.io.IOException;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import quasara.utils.QuasaraDialogs;

/**
 * Klasse zur Anzeige eines Bildes
 */
public class TempImage {
	
	/**
	 * Standardkonstruktor
	 * 
	 * @param file Dateiname des  Bildes 
	 */
	public TempImage(File file) {
		this.file = file;
	}

	private File file;
	
	/**
	 * Held in a field so release() can close it. Each getImage call replaces it, so release()
	 * closes only the most recent stream.
	 */
	private FileSeekableStream stream;
	
	/**
	 * Liefert das Bild
	 *
	 * @return Bild
	 */
	public PlanarImage getImage() {
		try {
			stream = new FileSeekableStream(file.getAbsolutePath());
            return JAI.create("stream", stream);
        } catch (Exception e) {
            // On failure the error is shown in a dialog and null is returned. Callers must expect
            // null.
            QuasaraDialogs.showErrorMsg(e.getMessage());
        }
		return null;
	}
	
	/**
	 * Bild freigeben
	 *
	 * @throws IOException
	 */
	public void release() throws IOException {
		if (stream != null)
			stream.close();
	}
}
