/*
 * Keeps the filing user name and filing number in entry.xml in the user's scan folder, under
 * filing/settings. load() reads both, fills gaps from the system user name and the last number in
 * the viewer's settings, and writes the file back when it filled one. save() writes the current
 * values, and it needs the XML that load() created, so load() must run first.
 */
package quasara.scan.viewer.util;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.IOException;

import quasara.scan.viewer.BatchViewer;
import quasara.utils.QuasaraUtils;

public class EntrySettings
{
	private String FilingUserName;
	private String FilingNumber;
	
	private XmlDoc settings;
	private File xmlConfigFile;
	
	private static final String NUMBER = "number";
	private static final String USERNAME = "username";
	private static final String FS = "/";
	
	private BatchViewer owner;
	public EntrySettings(BatchViewer batchViewer)
	{
		this.owner = batchViewer;
		try {
			// A failure resolving the user folder is swallowed and leaves xmlConfigFile unset.
			this.xmlConfigFile = new File(QuasaraUtils.getUserDir("scan") + FS + "entry.xml");
		} catch (Exception e) {
		}
	}
	
	public void load() throws XmlDocException, IOException
	{
		this.settings = new XmlDoc();
		// Without a file, only its folders are created; the empty tree is then filled by the else
		// branch below.
		if(!this.xmlConfigFile.exists()){
			xmlConfigFile.getParentFile().mkdirs();
			
		}else{
			this.settings.loadFromFile(this.xmlConfigFile);
		}
		
		DocNode nodeFilingSettings = this.settings.Root.findNode("filing/settings");
		if(nodeFilingSettings!=null){
			this.FilingUserName = nodeFilingSettings.findNode(USERNAME).getNodeValue();
			try{
				// If reading the number throws, it comes from getLastNumber(): -1 and -2 become an
				// empty string, any other value its decimal text, e.g. 41 gives "41"; the number
				// is then stored and saved.
				this.FilingNumber = nodeFilingSettings.findNode(NUMBER).getNodeValue();
			}catch(Exception e){
				int lastNumber = owner.getSettings().getEntryProperties().getLastNumber();
				
				if(lastNumber == -2 ){
					this.FilingNumber = "";
				} else if(lastNumber == -1) {
					this.FilingNumber = "";
				}else {
					this.FilingNumber = String.valueOf(lastNumber);
				}
				
				nodeFilingSettings.setValue(NUMBER, this.FilingNumber);
				this.settings.saveToFilePretty(this.xmlConfigFile.getAbsolutePath());
			}
		}else{
			// With no settings node, the system user name and the last number are written into a
			// newly created filing/settings node.
			this.FilingUserName = System.getProperty("user.name");
			nodeFilingSettings = this.settings.Root.findNode("filing/settings", true);
			nodeFilingSettings.setValue(USERNAME, this.FilingUserName);
			int lastNumber = owner.getSettings().getEntryProperties().getLastNumber();
			
			if(lastNumber == -2 ){
				this.FilingNumber = "";
			} else if(lastNumber == -1) {
				this.FilingNumber = "";
			}else {
				this.FilingNumber = String.valueOf(lastNumber);
			}
			nodeFilingSettings.setValue(NUMBER, this.FilingNumber);
			this.settings.saveToFilePretty(this.xmlConfigFile.getAbsolutePath());
			
			
		}
		
	}
	
	public void save() throws XmlDocException, IOException
	{
		DocNode nodeFilingSettings = this.settings.Root.findNode("filing/settings", true);
		nodeFilingSettings.setValue(USERNAME, this.FilingUserName);
		nodeFilingSettings.setValue(NUMBER, this.FilingNumber);
		this.settings.saveToFilePretty(this.xmlConfigFile.getAbsolutePath());
		
	}
	
	/**
	 * Right-aligns s in 12 characters, e.g. "42" becomes ten spaces followed by 42; longer text is
	 * returned unchanged, and null becomes "null" padded to 12.
	 */
	public static String padLeft(String s) {
	    return String.format("%1$12s", s);  
	}
	
	public void setFilingUserName(String filingUserName)
	{
		this.FilingUserName = filingUserName;
	}
	
	public String getFilingUserName()
	{
		return FilingUserName;
	}
	public String getFilingNumber()
	{
		return FilingNumber;
	}

	public void setFilingNumber(String filingNumber)
	{
		this.FilingNumber = filingNumber;
	}
	
}
