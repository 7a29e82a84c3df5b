/*
 * Filters barcode strings read from a scanned page against configured rules. The constructor loads
 * pattern and range rules from an XML config node, plus include and exclude regex lists taken from
 * the settings maps. getBarcode(File) first collects strings from BarcodeReader that pass all four
 * filters. It then runs one ZXing decode over the whole image and adds that text if it passes the
 * same filters and its format is enabled in the settings. When separators are enabled, a matching
 * separator code short-circuits both getBarcode methods and is returned on its own.
 */
package quasara.scan.viewer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.jai.PlanarImage;

import quasara.scan.viewer.util.ScanSettings;
import quasara.utils.QuasaraDialogs;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

import tasman.bars.BarCode;

public class BarcodeProcessor {
	private static final String OK = "ok";
	private static final String FAIL = "fail";
	private static final String CHECK = "check ";
	private static final String BARCODE_PROCESSOR = "BarcodeProcessor ";
	/**
	 * Regexes from "pattern" config nodes; a barcode must fully match at least one of them, and an
	 * empty list accepts every barcode.
	 */
	private List<String> patterns;
 	private List<String> patternsListIn;
	private List<String> patternsListEx; 	
	private Logger logger = Logger.getLogger("quasara.scan");	
	/**
	 * Each entry is an inclusive {from, to} pair read from a "range" config node; an empty list
	 * accepts every barcode.
	 */
	private List<Long[]> ranges;
	private ScanSettings settings;
	private static final String SEPARATOR_PAGE = "780707";	
			
	/**
	 * Any configuration error is logged and rethrown with the class prefix, so the processor
	 * cannot be built with partly loaded rules.
	 */
	public BarcodeProcessor(ScanSettings settings) throws Exception {
		this.settings = settings;
		try {
			configure(settings.getBarPatterns());
		    patternsListIn = initList(settings.getMapInclude());
			patternsListEx = initList(settings.getMapExclude());					
		} catch (Exception ex) {
			logger.error(BARCODE_PROCESSOR+ex.getMessage());
			throw new Exception(BARCODE_PROCESSOR+ex.getMessage());		
		}			
	}
	
	/**
	 * Only the map values are kept, as regexes, in the map's iteration order; the keys are
	 * ignored.
	 */
	private static List<String> initList(Map<String,String> map) {
		List<String> list = new ArrayList<String>();
		Iterator<Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
		     Map.Entry<String, String> pairs = it.next();
		     list.add(pairs.getValue());
		}
		
		return list;
	}
	
	public List<String> getBarcode(File file) {

		TempImage tempImage = new TempImage(file);
		PlanarImage jpegImage = tempImage.getImage();
		List<String> barcodesSet = new ArrayList<String>();
		
		try {
			
			List<BarCode> listBarCode = BarcodeReader.readFromFile(settings,jpegImage);
			if(listBarCode!=null && !listBarCode.isEmpty())
				for(BarCode b : listBarCode) {
					String strBarcode = b.getString();
					// The separator check runs before any filter, so a separator is never rejected
					// by patterns or ranges; it also discards barcodes already collected from this
					// page.
					if(settings.isBarcodeSeparator() && b.getSymbologyInt()==3 && strBarcode.equals(SEPARATOR_PAGE)) {
						barcodesSet = new ArrayList<String>();
						barcodesSet.add(strBarcode);
						return barcodesSet;
					}
					
					// All four filters must pass; the contains check keeps one copy when the same
					// code is read twice, for example from two overlapping regions.
					if(isPatterns(strBarcode) && isRange(strBarcode) &&	isIncluded(strBarcode) && !isExcluded(strBarcode) && !barcodesSet.contains(strBarcode))
						barcodesSet.add(strBarcode);	
				}			

			// Second pass: ZXing decodes at most one barcode from the whole page, ignoring any
			// configured regions.
			LuminanceSource source = new BufferedImageLuminanceSource(jpegImage.getAsBufferedImage());
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			MultiFormatReader reader = new MultiFormatReader();
			// decode throws NotFoundException when the page holds no code it can read; the catch
			// below keeps the list built by the first pass.
			Result res = reader.decode(bitmap);
			String text = res.getText();
			// Text that passes the filters is still dropped unless its format is switched on in
			// the settings.
			if(isPatterns(text) && isRange(text) && isIncluded(text) && !isExcluded(text) && !barcodesSet.contains(text))			
				if((settings.isCode39() && res.getBarcodeFormat()==BarcodeFormat.CODE_39) ||
					(settings.isCode93() && res.getBarcodeFormat()==BarcodeFormat.CODE_93) ||
					(settings.isCodeBar() && res.getBarcodeFormat()==BarcodeFormat.CODABAR) ||
					(settings.isCode128() && res.getBarcodeFormat()==BarcodeFormat.CODE_128) ||					
					(settings.isDataMatrix() && res.getBarcodeFormat()==BarcodeFormat.DATA_MATRIX) ||					
					(settings.isEAN13() && res.getBarcodeFormat()==BarcodeFormat.EAN_13) ||					
					(settings.isEAN8() && res.getBarcodeFormat()==BarcodeFormat.EAN_8)	||	
					(settings.isQrCode() && res.getBarcodeFormat()==BarcodeFormat.QR_CODE) ||
					(settings.isUpcA() && res.getBarcodeFormat()==BarcodeFormat.UPC_A) ||
					(settings.isUpcE() && res.getBarcodeFormat()==BarcodeFormat.UPC_E) ||
					(settings.isPDF417() && res.getBarcodeFormat()==BarcodeFormat.PDF_417)
					) 										
					barcodesSet.add(text);	

		} catch (NotFoundException nfe) {
			//nothing
		} catch(Exception ex) {	
			// Other errors are logged and shown in a dialog; the method still returns whatever was
			// collected before the failure.
			logger.error(ex.getMessage());
			QuasaraDialogs.showErrorMsg(ex.getMessage());			
		} finally {
			try {
				// Runs on every exit path, including the early return for a separator.
				tempImage.release();
			} catch (IOException e) {
				//do nothing
			}			
		}
		return barcodesSet;
	}
	
	/**
	 * Pattern.matches needs the whole string to match, so the pattern "9\\d+" excludes "9123" but
	 * not "A9123".
	 */
	private boolean isExcluded(String barcode) {
		if(patternsListEx.isEmpty())
			return false;		
		for(String pattern : patternsListEx) {
			logger.trace(CHECK+pattern);			
			if(Pattern.matches(pattern, barcode)) {
				logger.trace(OK);			
				return true;
			}			
		}	
		logger.trace(FAIL);
		return false;
	}
		
	private boolean isIncluded(String barcode) {
		if(patternsListIn.isEmpty()) 
			return true;
				
		for(String pattern : patternsListIn) {
			logger.trace(CHECK+pattern);
			if(Pattern.matches(pattern, barcode)) {
				logger.trace(OK);
				return true;
			}
		}
		logger.trace(FAIL);
		return false;
	}	
	
	/**
	 * Only the first run of digits is compared, so "INV00452-7" is tested as 452 against each
	 * inclusive range. A barcode with no digits never matches and returns false. A digit run too
	 * long for a long makes NumberUtils.toLong return 0.
	 */
	protected boolean isRange(String barcode) {
		if(ranges.isEmpty()) 
			return true;
		try {
			for(Long[] fromTo : ranges) {
				
				long from = fromTo[0];
				long to = fromTo[1];								
				if(this.logger.isTraceEnabled())				
					this.logger.trace(CHECK+from+ " to "+to);				
				Pattern pattern = Pattern.compile("([0-9]+)");
				Matcher matcher = pattern.matcher(barcode);
				if(matcher.find())
				{
					long bcNumber = NumberUtils.toLong(matcher.group());
					if(from<=bcNumber && to>=bcNumber) {
						logger.trace(OK);
						return true;
					}
						
				}				
			}
		} catch(Exception ex) {
			//do nothing
		}
		logger.trace(FAIL);
		return false;
	}	
	
	protected boolean isPatterns(String barcode) {
		if(patterns.isEmpty()) 
			return true;
		
		for(String pattern : patterns) {
			logger.trace(CHECK+pattern);		
			if(Pattern.matches(pattern, barcode)) {
				logger.trace(OK);				
				return true;
			}	
		}
		logger.trace(FAIL);		
		return false;
	}
	
	/**
	 * Rebuilds both lists, and a null config leaves them empty so that they accept everything. An
	 * XmlDocException stops reading the remaining children but keeps the rules already added.
	 */
	private void configure(DocNode config) {
		patterns = new ArrayList<String>();
		ranges = new ArrayList<Long[]>();
		if(config==null)
			return;
		
		try {
			for(int i = 0; i<config.getChildNodeCount(); i++) {
				DocNode item = config.getChildNode(i);
				if(item.getNodeName().equals("pattern")) 
					patterns.add(item.getNodeValue().trim());				
				else if(item.getNodeName().equals("range")) {
					Long[] value = new Long[2];
					value[0]=item.getLong("from");
					value[1]=item.getLong("to");					
					ranges.add(value);					
				}
			}
		} catch (XmlDocException ex) {
			//do nothing
		}			
	}
	
	/**
	 * The given list replaces the configured one and is used as it is by isPatterns.
	 */
	protected void setPatterns(List<String> newPatterns) {
		patterns = newPatterns;
	}
	
	protected void setRange(List<Long[]> range) {
		this.ranges = range;
	}

	/**
	 * Returns the first entry that is a separator or passes all four filters. It returns null when
	 * the array is null, when nothing qualifies, or on error.
	 */
	public String getBarcode(BarCode[] barcodes) {
		try {
			if(barcodes!=null)
				for(BarCode b : barcodes) {
					String strBarcode = b.getString();
					if(settings.isBarcodeSeparator() && b.getSymbologyInt()==3 &&  strBarcode.equals(SEPARATOR_PAGE))
						return strBarcode;
					
					if(isPatterns(strBarcode) && isRange(strBarcode) &&	isIncluded(strBarcode) && !isExcluded(strBarcode))
						return strBarcode;	
				}			

				return null;
		} catch(Exception ex) {	
			logger.error(ex.getMessage());
			QuasaraDialogs.showErrorMsg(ex.getMessage());
			return null;
		} 		
	}	
	
	public static String getSeparatorPage() {		
		return SEPARATOR_PAGE;
	}
}
