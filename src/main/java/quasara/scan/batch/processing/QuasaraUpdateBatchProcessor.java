/*
 * Uploads the scanned pages of each batch document into one existing repository document, whose id
 * the viewer supplies at construction. init logs on, loads that document, requires edit and remove
 * permission, and picks the recipient user and security groups. processDocument then logs on again
 * for each batch document and deletes existing pages whose CHECKSUM index matches a scanned page's
 * checksum. It uploads either one PDF built from the images or each image as its own page,
 * verifying every upload by comparing a local Adler-32 value with the server's CHECKSUM index. On
 * success the scanned files are deleted; on failure the batch node is copied into the error
 * document.
 */
package quasara.scan.batch.processing;

import ges.common.utils.Tools;
import ges.common.xml.DocNode;
import ges.common.xml.XmlDocException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraDocument;
import quasara.object.QuasaraId;
import quasara.object.QuasaraItem;
import quasara.object.QuasaraPage;
import quasara.object.QuasaraPermission;
import quasara.object.QuasaraUser;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;
import quasara.utils.QuasaraDialogs;

import org.apache.commons.lang.StringUtils;

public class QuasaraUpdateBatchProcessor extends AbstractBatchProcessor {

	/**
	 * Prefix of every error text shown or logged by this class.
	 */
	private static final String ERROR = "Error";

	/**
	 * Security groups from the settings, or a one-element list holding PUBLIC when none are
	 * configured; filled by init.
	 */
	private List<String> security;

	/**
	 * Set by init only when the target id's type is 55; when non-null, each processed document is
	 * sent to this user.
	 */
	private String userId;

	/**
	 * User from init's logon, later handed to post-processing when it is started.
	 */
	private QuasaraUser usr;

	/**
	 * Post-processing run shared by all documents of the batch; replaced only when absent or
	 * cancelled.
	 */
	private PostProcessing post;

	/**
	 * Target document id, fixed at construction from the viewer.
	 */
	private String documentId;

	private BatchViewer batchViewer;

	public QuasaraUpdateBatchProcessor(BatchViewer owner) {
		super(owner);
		batchViewer = owner;
		documentId = owner.getFromViewerDocId();
	}

	@Override
	public ScanBatchProcessor create(BatchViewer owner) {
		return new QuasaraUpdateBatchProcessor(owner);
	}

	@Override
	protected boolean processDocument(DocNode doc, int number) {
		boolean ret = false;
		boolean ok = true;
		final Date start = new Date();
		List<File> files = null;
		List<File> filesIgnore = null;
		List<File> filesMore = null;
		Set<String> checks = new HashSet<String>();
		
		boolean pdf = false;
		try {
			// A missing FILETYPE attribute throws, is swallowed and leaves pdf false; either PDF
			// setting still forces PDF output.
			pdf = doc.getAttribute("FILETYPE").equals("pdf");
		} catch (Exception e) {
		}
		
		pdf = getOwner().getSettings().isQuasaraPDF() || getOwner().getSettings().isQuasaraPDFA() || pdf;
		
		try {
			// getPages returns three lists: the pages to upload, then two lists that are only
			// deleted on success.
			List<List<File>> res = getPages(doc, pdf);
			files = res.get(0);
			filesMore = res.get(1);
			filesIgnore = res.get(2);
			// Each document logs on again instead of reusing the user from init.
			QuasaraUser kdxUser = logOn();
			if (kdxUser == null) {
				QuasaraDialogs.showErrorMsg("Logging error in QuasaraUpdateBatchProcessor()");
				ok = false;
				return false;				
			} 
			
			QuasaraDocument document = kdxUser.getDesktop().getDocument(new QuasaraId(this.documentId));
			
			try {
				// Collects the non-blank CHECKSUM values of the "page" children; an exception
				// stops the scan but keeps the values already collected.
				for (int i = 0; i < doc.getChildNodeCount(); i++) {
					DocNode page = doc.getChildNode(i);
					if (page.getNodeName().equals("page")) {
						String check = page.getValue("CHECKSUM");
						if (!check.trim().isEmpty()) {
							checks.add(check);
						}
					}
				}
			} catch (Exception e) {}
			
			// remove existing pages that carry one of the scanned checksums
			for (String ck : checks) {
				// Pages are reloaded for every checksum, and the break deletes at most one page
				// per checksum; notes and pages whose index cannot be read are skipped.
				document.loadPages();
				for(QuasaraItem it : document.getData()) {
					QuasaraPage page = (QuasaraPage)it.getObject();

					if (page.isNote()) {
						continue;
					}

					try {
						page.readIndex();					
						if (ck.equals(page.getIndexValue("CHECKSUM"))) {
							page.delete();
							break;
						}
					} catch (Exception e) {
						continue;	
					}			
				}
			}
							
			int nPage = 1;
			
			String date = Tools.getUniDate();
			
			if (pdf) {
				
				File pdfOut = new File(getOwner().getInputDir(), Tools.newId() + ".pdf");
				
				Image2PDFA i2p = new Image2PDFA(getOwner(), getOwner().getSettings().isQuasaraPDFA());
				
				if (i2p.run(files, pdfOut.getAbsolutePath())) {
					
					// The page type is the text after the last dot, so "x.pdf" gives "pdf".
					QuasaraPage kdxPage = document.newPage(pdfOut.getName().substring(pdfOut.getName().lastIndexOf('.')+1));
					kdxPage.setTitle("PDF");
					kdxPage.setFileDate(date);
					kdxPage.setFileName(pdfOut.getName().replace(".tmp", ""));
					document.appendPage(kdxPage);
					
					// Adler-32 is accumulated while writeData reads the stream, so getChecksum is
					// meaningful only after the upload has consumed it.
					CheckedInputStream check = new CheckedInputStream(new FileInputStream(pdfOut), new Adler32());
					
					try {
						kdxPage.writeData(check);
					} finally {
						check.close();
					}
					
					// ckp stays 0 when the server index is missing or not a number, which forces
					// at least one retry.
					long ckm = check.getChecksum().getValue();
					long ckp = 0;
					
					int count = 0;
					
					kdxPage.readIndex();
					try {
						ckp = Long.valueOf(kdxPage.getIndexValue("CHECKSUM"));
					} catch (Exception e) {
					}
					
					// upload again until the stored checksum matches, at most five retries
					while(ckm != ckp) {
						// With a persistent mismatch count reaches 5 and the loop breaks, so the
						// file is written six times before the exception below.
						BatchViewer.getLogger().error("QuasaraBatchProcessor: Page Checksum: " + ckm + " != " + ckp + " " + document.getOid());
						check = new CheckedInputStream(new FileInputStream(pdfOut), new Adler32());
						try {
							kdxPage.writeData(check);
						} finally {
							check.close();
						}			
						kdxPage.readIndex();
						try {
							ckp = Long.valueOf(kdxPage.getIndexValue("CHECKSUM"));
						} catch (Exception e) {
						}	
						count++;
						if (count == 5) {
							break;
						}
					} 
					
					if (ckm != ckp) {
						throw new Exception("Page Checksum: " + ckm + " != " + ckp + " " + document.getOid());
					}
					// Adding the generated PDF to files lets the success branch of the finally
					// block delete it with the scanned images.
					files.add(pdfOut);
				} else {
					ok = false;
					return false;
				}
			} else {
				for (File page : files) {
					// Pages are titled "Seite 1", "Seite 2" and so on, in the order getPages
					// returned the files.
					QuasaraPage kdxPage = document.newPage(page.getName().substring(page.getName().lastIndexOf('.')+1));
					kdxPage.setTitle("Seite " + nPage); 
					kdxPage.setFileDate(date);
					kdxPage.setFileName(page.getName());				
					document.appendPage(kdxPage);
					
					CheckedInputStream check = new CheckedInputStream(new FileInputStream(page), new Adler32());
					try {
						kdxPage.writeData(check);
					} finally {
						check.close();
					}
					
					long ckm = check.getChecksum().getValue();
					long ckp = 0;
					
					int count = 0;
					
					kdxPage.readIndex();
					try {
						ckp = Long.valueOf(kdxPage.getIndexValue("CHECKSUM"));
					} catch (Exception e) {
					}
					
					// upload again until the stored checksum matches, at most five retries
					while(ckm != ckp) {
						BatchViewer.getLogger().error("QuasaraBatchProcessor: Page Checksum: " + ckm + " != " + ckp + " " + document.getOid());
						check = new CheckedInputStream(new FileInputStream(page), new Adler32());
						try {
							kdxPage.writeData(check);
						} finally {
							check.close();
						}			
						kdxPage.readIndex();
						try {
							ckp = Long.valueOf(kdxPage.getIndexValue("CHECKSUM"));
						} catch (Exception e) {
						}	
						count++;
						if (count == 5) {
							break;
						}
					} 
					
					if (ckm != ckp) {
						throw new Exception("Page Checksum: " + ckm + " != " + ckp + " " + document.getOid());
					}
					nPage++;
				}	
			}
						
			if (userId != null) {
				document.sendToUser(userId, true);
			}
			
			// Only when index changing is enabled does the document go to post-processing.
			if (getSettings().isChangeIndex()) {
				addToPostProcessing(document);
			}
						
			ret = true;
		} catch (Exception e) {
			// The stack trace and message are joined with the line separator for both the log and
			// the dialog.
			StackTraceElement[] ste = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for(int i=0; i < ste.length; i++) {
				sb.append(ste[i]).append(ScanSettings.LS);
			}			
			String errStr = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
			BatchViewer.getLogger().error("QuasaraBatchProcessor processDocument " + errStr);
			ScanDialogs.showExceptionMsg(getOwner(), "processDocument", errStr);
			ok = false;
		} finally {	
			// Each call lasts at least one second: after 300 ms of work it sleeps 700 ms.
			long iDiff = new Date().getTime() - start.getTime();				
			if (iDiff < 1000) {
				try {
					Thread.sleep(1000 - iDiff);
				} catch (InterruptedException e) {
				}
			}

			// ok is false after the logon failure, a failed PDF conversion or any exception, so
			// those paths keep the files and record the node in the error document.
			if (ok) {
				try {
					// A further second passes before the scanned, extra and ignored files are
					// deleted.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (files != null) {
					for (File f : files) {
						ScanUtils.deleteFile(f);
					}
				}
				if (filesMore != null) {
					for (File f : filesMore) {
						ScanUtils.deleteFile(f);
					}						
				}	
				if (filesIgnore != null) {
					for (File f : filesIgnore) {
						ScanUtils.deleteFile(f);
					}						
				}					
			} else {
				try {
					// The failed document node is copied under the error document's root.
					getErrDoc().Root.copyNode(doc);
				} catch (XmlDocException e) {
					StackTraceElement[] ste = e.getStackTrace();
					StringBuilder sb = new StringBuilder();
					for(int i=0; i < ste.length; i++) {
						sb.append(ste[i]).append(ScanSettings.LS);
					}
					String errStr = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
					BatchViewer.getLogger().error(errStr);
					ScanDialogs.showExceptionMsg(getOwner(), "processDocument", errStr);
				}
			}
		}
		return ret;
	}

	/**
	 * Logs on through the trust module when the batch comes from it, else on the server named in
	 * the target id setting, else on the default server. Returns null on any exception, showing a
	 * dialog only when logon itself returns null.
	 */
	private QuasaraUser logOn() {

		try {
			QuasaraUser kdxUser;
			
			String strTargetId = settings.getTargetid();
						
			if (owner.getScanBatch().isFromTrustModul()) {
				kdxUser = new QuasaraMidware().logOnTrust(owner.getScanBatch().getTrustServer(), 
											owner.getScanBatch().getTrustUserName(), 
											owner.getScanBatch().getTrustParameter());
			} else if (StringUtils.isNotEmpty(strTargetId)) {
				QuasaraId targetId = new QuasaraId(settings.getTargetid());
				if (StringUtils.isNotEmpty(targetId.server())) {
					kdxUser = new QuasaraMidware().logOn(targetId.server());
				} else {
					kdxUser = new QuasaraMidware().logOn();
				}
			} else {
				kdxUser = new QuasaraMidware().logOn();
			}		
			
			if (kdxUser != null) {
				return kdxUser;
			} else {
				ScanDialogs.showErrorMsg("Fehler bei der Anmeldung an quasara.");
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	private void addToPostProcessing(QuasaraDocument doc) {
		// A new run is started with the init user and the batch's document count.
		if (null == post || post.isCancelled()) {
			post = getOwner().startPostProcessing(usr, getDocumentCount());
		}
		try {
			post.addDocument(doc);
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for(int i=0; i < ste.length; i++) {
				sb.append(ste[i]).append(ScanSettings.LS);
			}
			String errStr = ERROR + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
			ScanDialogs.showExceptionMsg(getOwner(), ScanConstants.BUNDLE.getString("SC#101.postProcessing"), errStr);
		}
	}

	@Override
	public void init() throws Exception {
		QuasaraId targetId = new QuasaraId(documentId);
		
		if (owner.getScanBatch().isFromTrustModul()) {
			usr = new QuasaraMidware().logOnTrust(owner.getScanBatch().getTrustServer(), 
					owner.getScanBatch().getTrustUserName(), 
					owner.getScanBatch().getTrustParameter());
		} else if (StringUtils.isNotEmpty(targetId.server())) {
			usr = new QuasaraMidware().logOn(targetId.server());
		} else {
			usr = new QuasaraMidware().logOn();
		}		
		
		if (usr == null) {
			throw new Exception("QuasaraUser null");
		}
		
		QuasaraDocument doc = usr.getDesktop().getDocument(targetId);
		doc.loadPages();
		
		final QuasaraPermission p = doc.getPermission();
		// Both edit and remove rights are needed, since processing deletes and appends pages;
		// without them init returns before userId, security and the viewer document are set.
		if (!p.isEdit() || !p.isRemove()) {
			QuasaraDialogs.showInfoMsg("No Permission");
            return;
		}
		
		if (targetId.type() == 55) {
			userId = targetId.id();
		}
		if (getSettings().getSecurityGroups() != null
				&& !getSettings().getSecurityGroups().isEmpty()) {
			security = getSettings().getSecurityGroups();
		} else {
			security = new ArrayList<String>();
			security.add("PUBLIC");
		}	
		
		batchViewer.setScanToViewerDocument(doc);

	}

	@Override
	protected void setPostProcessingCount(int documentCount) {
		if (null != post) {
			post.setDocumentCount(documentCount);
		}
	}

	public String getDocument() {
		return documentId;
	}


}
