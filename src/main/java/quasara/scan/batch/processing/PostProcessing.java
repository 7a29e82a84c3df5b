/*
 * Hands scanned documents to an interactive editing step one at a time, in the order they were
 * queued. Producers call addDocument, which writes a small two-line file (document id, owner id)
 * into a "post" folder under the viewer's input directory, while run, on its own thread, polls
 * that folder. For each queued file, run opens the document in a separate viewer process and the
 * Symbiont editor, then deletes the file. The volatile counters processed and documentCount decide
 * when the cancel flag is raised, and that flag ends the polling loop.
 */
package quasara.scan.batch.processing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import quasara.object.QuasaraDocument;
import quasara.object.QuasaraId;
import quasara.object.QuasaraUser;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;
import quasara.symbiont3.Symbiont;
import quasara.viewer.QuasaraViewer;
import quasara.viewer.tools.DesktopCommunication;

import org.apache.commons.lang.StringUtils;

/**
 * the {@link PostProcessing} Runnable will process all post-files in the
 * post-processing-directory in the order of their file names.
 * 
 */
public class PostProcessing implements Runnable {

	private static final String ERROR = "Error";
	private static final String ZERO = "0";
	private static final String NEWLINE = ScanSettings.LS;
	/**
	 * run picks up only names with this exact ending, so the ".post.tmp" files that addDocument is
	 * still writing stay invisible until they are renamed.
	 */
	private static final String DOT_POST = ".post";

	// flag if post-processing should cancel
	private volatile boolean cancel;

	// owner of the running post-processing
	private final BatchViewer owner;

	// directory in input-directory where the files are stored
	private final File dir;

	// count of documents in current set
	private volatile int documentCount;

	// count finished documents
	private volatile int processed;

	// current user which run the application
	private final QuasaraUser user;

	// id of last added document
	private int lastId;

	/**
	 * The "post" folder is created here if it is missing, so the first listFiles call in run finds
	 * an existing directory.
	 */
	public PostProcessing(BatchViewer owner, QuasaraUser user, int documentCount) {
		this.owner = owner;
		this.user = user;
		this.documentCount = documentCount;
		this.dir = new File(owner.getInputDir(), "post");
		if (!dir.exists())
			dir.mkdirs();
	}

	@Override
	public void run() {
		// cancel is checked only here, so once it is set the files already listed in the current
		// pass are still processed before the loop ends.
		while (!cancel) {
			File[] list = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(DOT_POST))
						return true;
					return false;
				}
			});
			// listFiles returns null when the folder cannot be read, and this is treated the same
			// as an empty queue: wait one second and look again.
			if (list == null || list.length == 0)
				try {
					// sleep a second and search again in the directory
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					// An interrupt during the idle wait is the only way to end the loop without
					// reaching the document count.
					break;
				}
			else {
				// Names are zero-padded sequence numbers from addDocument, so sorting by name
				// gives the order in which documents were added, for example "0000000002.post"
				// before "0000000010.post".
				Arrays.sort(list);
				// set new document-count if there are more documents than
				// calculated in header-files
				if (list.length > documentCount)
					documentCount = list.length;
				for (File file : list) {
					try {
						FileReader fr = new FileReader(file);
						QuasaraId docId;
						QuasaraId ownerId;
						try {
							BufferedReader rd = new BufferedReader(fr);
							try {
								// load document-id
								docId = new QuasaraId(user.getServer(), rd
										.readLine());
								// load owner-id
								ownerId = new QuasaraId(user.getServer(), rd
										.readLine());
							} finally {
								rd.close();
							}
						} finally {
							fr.close();
						}

						DesktopCommunication comm = null;
						try {
							// create document-object
							QuasaraDocument document = user.newDocument(user
									.newObject(ownerId), docId);
							// The viewer process is started with the document preselected, and the
							// loop below polls every 100 ms until its desktop channel reports that
							// it has started, before the index is read and the editor is opened.
							QuasaraViewer.ProcBuilder viewerProc = new QuasaraViewer.ProcBuilder(
									owner).closeWithDesktop(true)
									.noProperties(true).document(document);
							// start viewer.jar. The viewer will select the
							// document on start
							viewerProc.start();

							comm = viewerProc
									.getCommunication();
							// wait for viewer to start communication
							while (!comm.isStarted())
								Thread.sleep(100);

							document.readIndex();

							// start symbiont-module and open the opened
							// document
							boolean ok = new Symbiont.Builder(document)
									.subclass(document.getSubclass())
									.alwaysOnTop().build().editNew();
							// The queue file is deleted whether or not editing succeeded, so a
							// document is offered only once. The index is written back only when
							// editNew returns true.
							if (ok) {
								ScanUtils.deleteFile(file);
								document.writeIndex();
							} else {
								ScanUtils.deleteFile(file);
							}
							comm.close();
							comm.cancel();
						} catch (Exception e) {
							// Any failure while opening or editing is shown to the user with the
							// full stack trace, the file is dropped, and the viewer channel is
							// shut down if it was already obtained.
							StackTraceElement[] str = e.getStackTrace();
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < str.length; i++) {
								sb.append(str[i]).append(ScanSettings.LS);
							}
							String string = ERROR + ScanSettings.LS + sb
									+ ScanSettings.LS + e.getMessage();
							ScanDialogs.showExceptionMsg(owner,
									"error while opening document", string);
							ScanUtils.deleteFile(file);
							if (comm != null) {
								comm.close();
								comm.cancel();
							}
						}
						// A file counts as processed even when it failed, so errors cannot keep
						// the loop running forever once the expected number of documents has been
						// handled.
						processed++;
						if (processed >= documentCount)
							cancel = true;
					} catch (Exception e) {
						// This outer handler catches failures while reading the queue file itself,
						// for example a missing second line, and counts the file as processed as
						// well.
						StackTraceElement[] str = e.getStackTrace();
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < str.length; i++) {
							sb.append(str[i]).append(ScanSettings.LS);
						}
						String string = ERROR + ScanSettings.LS + sb
								+ ScanSettings.LS + e.getMessage();
						ScanDialogs.showExceptionMsg(owner,
								"error in post processing", string);
						ScanUtils.deleteFile(file);
						processed++;
						if (processed >= documentCount)
							cancel = true;
					}
				}
			}

		}
	}

	/**
	 * Content is written under "<oid>.post.tmp" first, so that run never reads a half-written
	 * file. On failure the temporary file is removed and the stack trace is packed into the thrown
	 * IOException.
	 */
	public void addDocument(QuasaraDocument document) throws IOException {
		File file = new File(dir, document.getOid() + DOT_POST + ".tmp");
		try {
			FileWriter fileWriter = new FileWriter(file);
			try {
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				try {
					bufferedWriter.append(document.getObjectId().toString()
							+ NEWLINE);
					bufferedWriter.append(document.getOwner().getObjectId()
							.toString()
							+ NEWLINE);
				} finally {
					bufferedWriter.close();
				}
			} finally {
				fileWriter.close();
			}
		} catch (Exception e) {
			StackTraceElement[] str = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length; i++) {
				sb.append(str[i]).append(ScanSettings.LS);
			}
			String string = ERROR + ScanSettings.LS + sb + ScanSettings.LS
					+ e.getMessage();
			ScanUtils.deleteFile(file);
			throw new IOException("error while creating tmp file"
					+ ScanSettings.LS + string);
		}
		// lastId starts at 0 for each instance and is padded to 10 digits, for example 1 becomes
		// "0000000001.post". Existing names are skipped, so files left from an earlier run are not
		// overwritten.
		lastId++;
		String id = StringUtils.leftPad(String.valueOf(lastId), 10, ZERO);
		File postFile = new File(dir, id + DOT_POST);
		while (postFile.exists()) {
			lastId++;
			id = StringUtils.leftPad(String.valueOf(lastId), 10, ZERO);
			postFile = new File(dir, id + DOT_POST);
		}
		// The rename is what makes the entry visible to run. If it fails, the temporary file stays
		// where it is.
		if (!file.renameTo(postFile)) {
			throw new IOException("error while renaming tmp file");
		}

	}

	/**
	 * If at least this many documents are already processed (for example processed 3, new count
	 * 3), polling stops at once.
	 */
	public synchronized void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
		if (processed >= documentCount)
			cancel = true;
	}

	public boolean isCancelled() {
		return cancel;
	}

}
