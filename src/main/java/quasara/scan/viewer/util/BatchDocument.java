/*
 * Holds the ordered pages of one scanned document together with its barcode, index values and file
 * type. Each page's 1-based position and document number are kept in step as pages are added,
 * inserted, removed or swapped. appendToXml writes the whole document to a "doc" XML node, with
 * one child per page. Pages live in a copy-on-write list, and the latch is created with a count of
 * one.
 */
package quasara.scan.viewer.util;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;

import quasara.scan.viewer.BatchViewer;

import org.apache.commons.lang.StringUtils;

public class BatchDocument {

	private List<BatchPage> pages;
	private String barcode;
	private Map<String, String> indexValues;
	private int number;
	private CountDownLatch latch;
	private JLabel jLabel;	
	private BatchViewer viewer;
	private String fileType;

	public BatchDocument(BatchViewer viewer) {
		this.viewer = viewer;
		this.indexValues = new HashMap<String, String>();
		pages = new CopyOnWriteArrayList<BatchPage>();
		latch = new CountDownLatch(1);
	}

	public List<BatchPage> getPages() {
		return pages;
	}

	public void setPages(List<BatchPage> pages) {
		this.pages = pages;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Appends at the end, so the new list size is the page's 1-based number; for example, a third
	 * page gets number 3. The page is also stamped with the current document number.
	 */
	public int addPage(BatchPage bpage) {
		pages.add(bpage);
		
		int size = pages.size();
		bpage.setNumber(size);		
		bpage.setDocument(number);
		
		return size;
	}
	
	/**
	 * Pushes the new number onto every page already held; pages added later take it from the add
	 * methods.
	 */
	public void setNumber(int number){
		this.number = number;
		for (BatchPage page : pages) {
			page.setDocument(number);
		}
	}
	
	public int getNumber(){
		return number;
	}	
	
	/**
	 * In accompanying-document mode, number 0 gets its own label and other numbers are shown as
	 * they are; otherwise numbers are shown 1-based, so number 0 reads "Dokument 1".
	 */
	@Override
	public String toString(){
		if (viewer.getSettings().getSapProperties().isAccompDoc()){
			if (number == 0){
				return "Begleitdokument";
			}
			return "Dokument "+number;
		}
		return "Dokument "+(number +1);
	}

	public void removePage(BatchPage pageToMove) {
		pages.remove(pageToMove);
		renumber();
	}
	
	/**
	 * Rewrites each page number to its index plus one, so numbers stay contiguous after an insert
	 * or removal.
	 */
	private void renumber(){
		for (int i = 0 ; i< pages.size();i++) {
			BatchPage page = pages.get(i);
			page.setNumber(i+1);
		}
	}

	/**
	 * The file type, barcode and index block are written only when present, and pages follow in
	 * list order; index entries come out in HashMap order, which is unspecified.
	 */
	public void appendToXml(DocNode root) throws XmlDocException {
		DocNode node = root.addNode("doc");
		if (fileType != null){
			node.setAttribute("FILETYPE", fileType);
		}
		
		if (StringUtils.isNotEmpty(barcode)){
			node.setValue("barcode", barcode);
		}

		if (!indexValues.isEmpty()){
			DocNode index = node.addNode("index");
			for (Map.Entry<String,String> entry : indexValues.entrySet()){
				index.setValue(entry.getKey(), entry.getValue());
			}
		}

		for (BatchPage page : pages) {
			page.appendToXml(node);
		}
	}

	/**
	 * Indices are zero-based; swapping the two numbers directly only stays correct if the numbers
	 * already matched their positions.
	 */
	public void swapPages(int index1, int index2) {
		BatchPage first = pages.get(index1);
		BatchPage second = pages.get(index2);
		first.setNumber(index2+1);
		second.setNumber(index1+1);
		pages.set(index1, second);
		pages.set(index2, first);
	}

	/**
	 * Inserts at a zero-based index; renumbering then shifts every later page up by one.
	 */
	public void addPage(BatchPage bpage, int index) {
		pages.add(index, bpage);
		bpage.setDocument(number);	
		renumber();
	}

	public boolean isEmpty() {
		return pages.isEmpty();
	}

	/**
	 * Removes by zero-based index, as the int overload of List.remove.
	 */
	public void removePage(int page) {
		pages.remove(page);
		renumber();		
	}

	public CountDownLatch getLatch() {
		return latch;
	}

	public void setLabel(JLabel jLabel) {
		this.jLabel = jLabel;		
	}

	public JLabel getLabel() {
		return jLabel;
	}

	public Map<String, String> getIndexValues() {
		return indexValues;
	}

	public void setIndexValues(Map<String, String> indexValues) {
		this.indexValues = indexValues;
	}

	public void addPageAfter(BatchPage batchPage, BatchPage afterPage) {
		// page numbers are 1-based, so inserting at that index places the page right after afterPage
		pages.add(afterPage.getNumber(),batchPage);
		batchPage.setDocument(number);
		renumber();
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType() {
		return fileType;
	}
}
