/*
 * Stand-in for SK.gnome.morena.MorenaImage of the Morena scanner library (TWAIN/SANE driver,
 * not served by any registry): a plain stand-in, one "scanned" image, i.e. the next image file
 * of the virtual scanner's folder, handed on as a java.awt.image.ImageProducer.
 */
package SK.gnome.morena;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MorenaImage implements ImageProducer {

	/** status as ImageConsumer: 3 acquired, 4 cancelled (no file left), 1 error (file not readable) */
	private final int status;
	/** the pixels, only for status 3 */
	private final ImageProducer producer;
	private final int width;
	private final int height;

	/**
	 * Acquires the next image of the source (the next file in name order). The file stays untouched.
	 */
	public MorenaImage(MorenaSource source) {
		File file = source.nextFile();
		BufferedImage image = null;
		if (file != null) {
			try {
				image = ImageIO.read(file);
			} catch (IOException e) {
				// status 1
			}
		}
		status = file == null ? ImageConsumer.IMAGEABORTED
				: image == null ? ImageConsumer.IMAGEERROR : ImageConsumer.STATICIMAGEDONE;
		producer = image == null ? null : image.getSource();
		width = image == null ? 0 : image.getWidth();
		height = image == null ? 0 : image.getHeight();
	}

	public int getStatus() {
		return status;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public void addConsumer(ImageConsumer ic) {
		if (producer != null)
			producer.addConsumer(ic);
		else
			ic.imageComplete(ImageConsumer.IMAGEERROR);
	}

	@Override
	public boolean isConsumer(ImageConsumer ic) {
		return producer != null && producer.isConsumer(ic);
	}

	@Override
	public void removeConsumer(ImageConsumer ic) {
		if (producer != null)
			producer.removeConsumer(ic);
	}

	@Override
	public void startProduction(ImageConsumer ic) {
		if (producer != null)
			producer.startProduction(ic);
		else
			ic.imageComplete(ImageConsumer.IMAGEERROR);
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		if (producer != null)
			producer.requestTopDownLeftRightResend(ic);
	}
}
