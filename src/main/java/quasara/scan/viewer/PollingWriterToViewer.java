/*
 * Hands a document over to a separate viewer process through a message file, then waits for that
 * process to pick the file up. It takes the server and object id from the supplied document, or
 * else logs on and fetches the document whose id the batch viewer holds. It writes a two-line
 * message to a ".tmp" file in a per-server "scanner" temp directory and renames it to ".scn". It
 * then polls until the file disappears. If the file is still there after roughly eleven seconds,
 * it deletes the file and frees the document's pages; any failure is reported in a dialog instead
 * of being thrown.
 */
package quasara.scan.viewer;

import java.io.File;
import java.io.PrintStream;

import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraDocument;
import quasara.object.QuasaraId;
import quasara.object.QuasaraItem;
import quasara.object.QuasaraPage;
import quasara.object.QuasaraUser;
import quasara.utils.QuasaraDialogs;
import quasara.utils.QuasaraUtils;

import org.apache.commons.lang.StringUtils;

public class PollingWriterToViewer {

	/**
	 * When true, the batch processor is cleared before the message is written, and the message's
	 * first line is "2" instead of "1".
	 */
	private boolean tempFromViewerFailed;
	/**
	 * Document to announce; when null, run() resolves it from the viewer's from-viewer id.
	 */
	private QuasaraDocument documentScannerToViewer;
	private BatchViewer batchViewer;

	private static final String DOT_SCN = ".scn";
	private static final String DOT_TMP = ".tmp";


	public PollingWriterToViewer(boolean isFromViewerFailed, QuasaraDocument docPolling, BatchViewer owner) {

		this.tempFromViewerFailed = isFromViewerFailed;
		this.documentScannerToViewer = docPolling;
		this.batchViewer = owner;

	}


	public void run() {

		try {

			String server = "";
			QuasaraId objectId;
			QuasaraDocument document;

			if (documentScannerToViewer == null) {

				QuasaraId targetId = new QuasaraId(batchViewer.getFromViewerDocId());

				QuasaraUser user = null;

				// A trust-module logon with the batch's trust credentials takes precedence;
				// otherwise the logon targets the server named in the id, or the default server
				// when that part is empty.
				if (batchViewer.getScanBatch().isFromTrustModul()) {
					user = new QuasaraMidware().logOnTrust(batchViewer.getScanBatch().getTrustServer(),
							batchViewer.getScanBatch().getTrustUserName(), batchViewer.getScanBatch().getTrustParameter());
				}
				else
					if (StringUtils.isNotEmpty(targetId.server())) {
						user = new QuasaraMidware().logOn(targetId.server());
					}
					else {
						user = new QuasaraMidware().logOn();
					}
				if (user == null)
					throw new Exception("QuasaraUser null");

				// On this path the server comes from the logged-on desktop, not from the id.
				server = user.getDesktop().getServer();
				objectId = targetId;
				document = user.getDesktop().getObject(targetId).toDocument();
			} else {
				server = documentScannerToViewer.getServer();
				objectId = documentScannerToViewer.getObjectId();
				document = documentScannerToViewer;
			}

			// Both values go into file paths below, so if either is blank the run stops before
			// anything in the batch processor or on disk is touched.
			if (StringUtils.isBlank(server) || StringUtils.isBlank(objectId.id())) {

				QuasaraDialogs.showErrorMsg("PollingWriter Failed.");
				return;
			}
			if (tempFromViewerFailed)
				batchViewer.getBatchProcessor().deleteAll();

			// Colons become underscores so the server can serve as a directory name; for example,
			// "host:8080" gives ".../host_8080/scanner".
			File tempDirScanner = new File(QuasaraUtils.getTempDir() + File.separator + server.replace(':', '_') + "/scanner");

			if (!tempDirScanner.exists()) {
				tempDirScanner.mkdirs();
			}

			// Checked again because mkdirs can fail without throwing.
			if (tempDirScanner.exists()) {

				File scnFile = new File(tempDirScanner.getAbsolutePath() + File.separator + objectId.id() + DOT_SCN);

				if (scnFile.exists()) {
					scnFile.delete();
				}
				// The text is written under the ".tmp" name and renamed at the end, so the ".scn"
				// name only appears once both lines are complete.
				File tmpFile = new File(scnFile.getAbsolutePath() + DOT_TMP);


				PrintStream printStream = new PrintStream(tmpFile);
				try {

					if (tempFromViewerFailed)
						printStream.println("2");
					else
						printStream.println("1");

					// Second line: the full string form of the id, not just id().
					printStream.println(objectId.toString());
					
				} finally {
					printStream.close();
				}
				tmpFile.renameTo(scnFile);

				Thread.sleep(500L);

				// wait for the viewer to consume the message; after about 10 seconds remove it and free the pages
				int time = 0;
				while (scnFile.exists()) {
					Thread.sleep(300);
					// The counter only sums sleeps and is checked before it is incremented, so the
					// timeout fires at 10200 ms; with 35 sleeps of 300 ms plus the initial 500 ms,
					// that is about 11 s.
					if (time > 10000) {
						scnFile.delete();
						document.loadPages();
						for (QuasaraItem kdxItem : document.getData()) {
							QuasaraPage page = (QuasaraPage) kdxItem.getObject();
							// Each page's monitor is taken, so freeing waits for any other code
							// that holds that page's lock.
							synchronized (page) {
								page.freePage();
							}
						}
						return;
					}
					time += 300;
				}
			} else
				QuasaraDialogs.showErrorMsg("Directory in PollingWriter does not exist()");

		} catch (Exception e) {
			// Every failure ends here, including a null logon and a non-page item in the cast
			// above.
			QuasaraDialogs.showExceptionMsg("Error in BatchViewer in writeMsgToViewer():", e.getMessage());
		}
	}
}
