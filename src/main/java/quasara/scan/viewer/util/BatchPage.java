/*
 * Represents one scanned page: its image file, barcode, preview, back-side flag and checksum, plus
 * its 1-based position and the number of its document, both set by the owning document.
 */
package quasara.scan.viewer.util;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class BatchPage  {

	private File file;
	private String barcode;
	private int document;
	private int number;
	private String preview;
	private boolean back;
	private String checksum;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setDocument(int document){
		this.document = document;
	}
	
	public int getDocument(){
		return document;
	}

	/**
	 * The file path is always written, so file must be set first; barcode and preview are written
	 * only when non-empty, back only when true, and the checksum whenever it is non-null, even if
	 * empty.
	 */
	public void appendToXml(DocNode node) throws XmlDocException {
		DocNode page = node.addNode("page");
		page.setValue("file", file.getAbsolutePath());
		if (StringUtils.isNotEmpty(barcode)){
			page.setValue("barcode", barcode);
		}
		if (StringUtils.isNotEmpty(preview)){
			page.setValue("preview", preview);
		}
		
		if (back){
			page.setValue("back", back);
		}
		
		if (checksum != null){
			page.setValue("CHECKSUM", checksum);
		}
	}

	public void setPreview(String preview) {
		this.preview  = preview;
	}

	public String getPreview() {
		return preview;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	public boolean isBack() {
		return back;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;		
	}

}
