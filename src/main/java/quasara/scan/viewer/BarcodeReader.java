/*
 * Reads barcodes from a page image with the tasman BarReader, building its ReadOptions from the
 * scan settings. When barcode settings are inactive, it reads only Code 39 scanning east and west.
 * When regions are active, each region's millimetre box is converted to pixels and cropped, each
 * crop is read separately, and the results are concatenated. Otherwise the whole image is read
 * once, and a null image gives an empty list.
 */
package quasara.scan.viewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.media.jai.PlanarImage;

import quasara.scan.viewer.util.ScanSettings;

import tasman.bars.BarCode;
import tasman.bars.BarReader;
import tasman.bars.ReadOptions;

public final class BarcodeReader {

	private BarcodeReader() {
		//util class
	}
	
	public static List<BarCode> readFromFile(ScanSettings settings, PlanarImage image) {
		
		if (image != null) {
			ReadOptions options = new ReadOptions();
			if (settings.isBarcodeSettingsActive()) {
				options.readEast = settings.isRight();
				options.readNorth = settings.isUp();
				options.readSouth = settings.isDown();
				options.readWest = settings.isLeft();
				options.code11 = settings.isCode11();
				options.code128 = settings.isCode128();
				options.code32 = settings.isCode32();
				options.code39 = settings.isCode39();
				options.code93 = settings.isCode93();
				options.codeCodabar = settings.isCodeBar();
				options.codeDataMatrix = settings.isDataMatrix();
				options.codeEAN13 = settings.isEAN13();
				options.codeEAN8 = settings.isEAN8();
				options.codeI2of5 = settings.isCodeI2of5();
				options.codePatch = settings.isPatch();
				options.codePDF417 = settings.isPDF417();
				options.codeQR = settings.isQrCode();
				options.codeTelepen = settings.isTelepen();
				options.codeUPCa = settings.isUpcA();
				options.codeUPCe = settings.isUpcE();
				options.plus2 = settings.isPlus2();
				options.plus5 = settings.isPlus5();
				options.enforceChecksum = settings.isCheck();
			} else {
				// Fallback when barcode settings are off: only Code 39, read in the east and west
				// directions.
				options.readEast = true;
				options.readWest = true;
				options.code39 = true;
			}

			if (settings.isBarcodeRegioActive()) {
								
				List<BarcodeRegio> barcodeRegioList = settings.getBarcodeRegioList();
				Rectangle rect;
				List<Rectangle> list = new ArrayList<>();
				for(BarcodeRegio barcodeRegio : barcodeRegioList) {
					String sDpi = settings.getDpi();
					// The DPI string is parsed again for each region; a value that does not parse
					// falls back to 150.
					int dpi = 150;
					try {
						dpi = Integer.parseInt(sDpi);
					} catch(NumberFormatException e) {
						// do nothing
					}
					// Region x, y, width and height are stored in millimetres and converted to
					// pixels at the page DPI.
					rect = new Rectangle(BarcodeRegioDialogImpl.convertMMinPixel(barcodeRegio.getX(), dpi),
							 			 BarcodeRegioDialogImpl.convertMMinPixel(barcodeRegio.getY(), dpi), 
							 			 BarcodeRegioDialogImpl.convertMMinPixel(barcodeRegio.getW(), dpi),
							 			 BarcodeRegioDialogImpl.convertMMinPixel(barcodeRegio.getH(), dpi));
					
					list.add(rect);
				}
								
				List<BarCode> listBarCode = new ArrayList<>();
				BufferedImage regionImage;
				for(Rectangle rectangle : list) {
					// Passing the rectangle crops the image, so BarReader sees only this region.
					regionImage = image.getAsBufferedImage(rectangle, image.getColorModel());
					BarReader barReader = new BarReader(regionImage);
					BarCode[] bars = barReader.readBars(options);
					
					// Results are appended in region order, so a code lying inside two overlapping
					// regions appears twice.
					Collections.addAll(listBarCode, bars);	
				}
				return listBarCode;				
			}
			
			BarReader barReader = new BarReader(image.getAsBufferedImage());
			 BarCode[] bars = barReader.readBars(options);			
			// Arrays.asList is fixed-size, and copying it into an ArrayList gives callers a list
			// they can modify.
			return new ArrayList<>(Arrays.asList(bars));

		}
								
		// The empty list returned for a null image is immutable.
		return Collections.emptyList();		
	}
}
