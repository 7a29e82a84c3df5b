/*
 * Stand-in for tasman.bars.BarReader of the Tasman barcode reader (a commercial library that
 * no registry serves): a small working replacement that hands the reading on to ZXing 3.5
 * (several codes per image, a second pass turned by 90 degrees for North/South).
 */
package tasman.bars;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

/**
 * Reads the barcodes of one image.
 * Symbology numbers (BarCode.getSymbologyInt): 2 Code 128, 3 Code 39, 4 Code 93, 5 Codabar, 6 Interleaved 2 of 5,
 * 7 EAN-13, 8 EAN-8, 9 UPC-A, 10 UPC-E, 11 PDF417, 12 DataMatrix, 13 QR, 14 Code 32.
 * Code 11, Patch and Telepen have no reader in ZXing and are not read.
 */
public class BarReader {

	/** base-32 digits of Code 32 (Italian pharmacode), printed as 6 Code 39 characters */
	private static final String CODE32_DIGITS = "0123456789BCDFGHJKLMNPQRSTUVWXYZ";

	private final BufferedImage image;

	public BarReader(BufferedImage image) {
		this.image = image;
	}

	/**
	 * @return the codes found (each symbology/text once), never null
	 */
	public BarCode[] readBars(ReadOptions options) {
		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (options.code128) formats.add(BarcodeFormat.CODE_128);
		if (options.code39 || options.code32) formats.add(BarcodeFormat.CODE_39);
		if (options.code93) formats.add(BarcodeFormat.CODE_93);
		if (options.codeCodabar) formats.add(BarcodeFormat.CODABAR);
		if (options.codeI2of5) formats.add(BarcodeFormat.ITF);
		if (options.codeEAN13) formats.add(BarcodeFormat.EAN_13);
		if (options.codeEAN8) formats.add(BarcodeFormat.EAN_8);
		if (options.codeUPCa) formats.add(BarcodeFormat.UPC_A);
		if (options.codeUPCe) formats.add(BarcodeFormat.UPC_E);
		if (options.codePDF417) formats.add(BarcodeFormat.PDF_417);
		if (options.codeDataMatrix) formats.add(BarcodeFormat.DATA_MATRIX);
		if (options.codeQR) formats.add(BarcodeFormat.QR_CODE);
		if (image == null || formats.isEmpty())
			return new BarCode[0];

		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if (options.enforceChecksum)
			hints.put(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, Boolean.TRUE);
		// plus2/plus5: ZXing reads add-ons by itself (ALLOWED_EAN_EXTENSIONS would make them mandatory)

		Map<String, BarCode> found = new LinkedHashMap<>();
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		// 1-D readers scan each row both ways: one pass for East/West, one turned pass for North/South
		// (with TRY_HARDER ZXing also turns a sub-image by itself when it finds nothing upright)
		if (options.readEast || options.readWest)
			decode(source, hints, options, found);
		if (options.readNorth || options.readSouth)
			decode(source.rotateCounterClockwise(), hints, options, found);
		return found.values().toArray(new BarCode[0]);
	}

	private static void decode(LuminanceSource source, Map<DecodeHintType, Object> hints, ReadOptions options,
			Map<String, BarCode> found) {
		Result[] results;
		try {
			results = new GenericMultipleBarcodeReader(new MultiFormatReader())
					.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (NotFoundException e) {
			return;
		}
		for (Result result : results) {
			BarCode code = toBarCode(result, options);
			if (code != null)
				found.putIfAbsent(code.getSymbologyInt() + ":" + code.getString(), code);
		}
	}

	private static BarCode toBarCode(Result result, ReadOptions options) {
		String text = result.getText();
		switch (result.getBarcodeFormat()) {
		case CODE_39:
			if (options.code39)
				return new BarCode(text, 3);
			String code32 = toCode32(text);
			return code32 == null ? null : new BarCode(code32, 14);
		case CODE_128: return new BarCode(text, 2);
		case CODE_93: return new BarCode(text, 4);
		case CODABAR: return new BarCode(text, 5);
		case ITF: return new BarCode(text, 6);
		case EAN_13: return new BarCode(withAddOn(result, options), 7);
		case EAN_8: return new BarCode(withAddOn(result, options), 8);
		case UPC_A: return new BarCode(withAddOn(result, options), 9);
		case UPC_E: return new BarCode(withAddOn(result, options), 10);
		case PDF_417: return new BarCode(text, 11);
		case DATA_MATRIX: return new BarCode(text, 12);
		case QR_CODE: return new BarCode(text, 13);
		default: return null;
		}
	}

	/** appends a 2 or 5 digit add-on when plus2 / plus5 asks for it */
	private static String withAddOn(Result result, ReadOptions options) {
		Map<ResultMetadataType, Object> meta = result.getResultMetadata();
		Object addOn = meta == null ? null : meta.get(ResultMetadataType.UPC_EAN_EXTENSION);
		if (addOn instanceof String) {
			int length = ((String) addOn).length();
			if ((length == 2 && options.plus2) || (length == 5 && options.plus5))
				return result.getText() + addOn;
		}
		return result.getText();
	}

	/** Code 39 text of 6 base-32 digits → "A" + 9 decimal digits; null if it is no Code 32 */
	private static String toCode32(String text) {
		if (text.length() != 6)
			return null;
		long value = 0;
		for (char c : text.toCharArray()) {
			int digit = CODE32_DIGITS.indexOf(c);
			if (digit < 0)
				return null;
			value = value * 32 + digit;
		}
		return value > 999999999L ? null : String.format("A%09d", value);
	}
}
