/*
 * Checks GreyscaleOpImage on small drawn pages. One-bit inputs with either palette and a grey
 * input must come out as 8-bit grey images of the scaled size, with paper, ink and mixed areas at
 * the expected grey levels.
 */
package quasara.scan.viewer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

class GreyscaleOpImageTest {

	/** 40x20 Pixel weißes Papier, links ein schwarzer Block 18x20 */
	private static BufferedImage page(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		// White paper is drawn first so the black block overwrites the left 18 columns. Its edge
		// at x = 18 falls inside the 4-pixel block 16..19, which the subsampling test needs for
		// its mixed pixel.
		g.fillRect(0, 0, 40, 20);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 18, 20);
		g.dispose();
		return img;
	}

	private static int grey(GreyscaleOpImage img, int x, int y) {
		// Reads band 0 of a buffered copy of the result.
		return img.getAsBufferedImage().getRaster().getSample(x, y, 0);
	}

	@Test
	void binaryAtScaleOneBecomesGrey() {
		GreyscaleOpImage img = new GreyscaleOpImage(page(new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_BINARY)), null, null, 1f, 1f);
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, img.getAsBufferedImage().getType());
		assertEquals(40, img.getWidth());
		assertEquals(20, img.getHeight());
		assertEquals(255, grey(img, 30, 10));
		assertEquals(0, grey(img, 5, 10));
	}

	@Test
	void subsamplingKeepsPaperWhite() {
		// Farbtabelle wie bei den gescannten s/w-Seiten: 0 = weiß, 1 = schwarz
		byte[] map = { (byte) 0xFF, 0 };
		BufferedImage src = page(new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, map, map, map)));
		GreyscaleOpImage img = new GreyscaleOpImage(src, null, null, 0.25f, 0.25f);
		assertEquals(10, img.getWidth());
		assertEquals(5, img.getHeight());
		// At 0.25 each output pixel covers 4x4 source pixels: x = 8 covers columns 32..35, all
		// paper, and x = 1 covers 4..7, all ink, where some tolerance below 64 is allowed.
		assertEquals(255, grey(img, 8, 2));
		assertTrue(grey(img, 1, 2) < 64);
		// Block x = 16..19: halb Schrift, halb Papier
		assertEquals(128, grey(img, 4, 2), 1);
	}

	@Test
	void acceptsGreyInput() {
		GreyscaleOpImage img = new GreyscaleOpImage(page(new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_GRAY)), null, null, 0.5f, 0.5f);
		assertEquals(20, img.getWidth());
		assertEquals(10, img.getHeight());
		// At 0.5 output x = 15 covers source columns 30..31 (paper) and x = 2 covers 4..5 (ink).
		assertEquals(255, grey(img, 15, 5));
		assertEquals(0, grey(img, 2, 5));
	}
}
