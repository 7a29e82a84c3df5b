/*
 * Runs commits of prepared scan batches from start to finish and checks what they leave in the
 * server folder under ViewerFixture.HOME. Each test writes a settings file with cfg (sometimes
 * holding a sap block) and a BatchList.xml of generated pages, then opens a BatchViewer. It
 * commits either by clicking the toolbar button or by calling a processor's execute directly. It
 * then waits on getCountDocs, on a file appearing, or on the recorded messages. Results are read
 * back through a fresh log-on (cabinet, desktop) and from the stored object folders (stored, data,
 * exts). The tests that start from the viewer first build a server document with serverDocument
 * and a BatchListFromViewer.xml that names its pages.
 */
package quasara.scan.batch.processing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

import ges.common.utils.Tools;
import ges.common.xml.DocNode;
import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraContainer;
import quasara.object.QuasaraDocument;
import quasara.object.QuasaraItem;
import quasara.object.QuasaraObject;
import quasara.object.QuasaraPage;
import quasara.object.QuasaraUser;
import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.PollingWriterToViewer;
import quasara.scan.viewer.QuasaraTargetDialog;
import quasara.scan.viewer.ViewerFixture;
import quasara.utils.QuasaraUtils;

/** The commit of the batch and its processors (Quasara server, SAP folder, update of a viewer document, post processing), the external processor, and the starts from the viewer (plain and through the trust module). */
public class CommitTest {

	/**
	 * Root of the server's stored objects; the helpers read objects/<oid>/object.properties,
	 * index.properties and data.* directly from here to see what a commit wrote.
	 */
	private static final File SERVER = new File(ViewerFixture.HOME, "server");

	/**
	 * With no <target> in the scan settings, the commit first shows the target dialog. Once OK is
	 * pressed, each <doc> becomes one server document: a.jpg and b.tif form the first document,
	 * and c.jpg the second. The index template is filled from the page's barcode tag ($barcode
	 * gives 4711), the logged-on user's full name ($person) and today's date ($date). Its groups
	 * come from the security block.
	 */
	@Test
	void quasaraCommitAsksForTheTargetFirstAndFilesEachDocumentWithTheIndexOfTheSettings() throws Exception {
		QuasaraUser usr = new QuasaraMidware().logOn();
		// Registers RECHNUNG as a subclass before the commit files documents with SUBCLASS
		// RECHNUNG; APPEND keeps the subclasses already listed.
		Files.writeString(new File(SERVER, "subclasses.txt").toPath(), "RECHNUNG\n", StandardOpenOption.APPEND);
		// The cabinet size before the commit gives the indices of the new documents (before and
		// before + 1), so the test relies on new documents being appended at the end.
		int before = cabinet().getData().size();
		File dir = ViewerFixture.newBatchDir();
		BatchViewer viewer = start(cfg("", "<index><TITLE>$barcode</TITLE><PERSON>$person</PERSON><DESCRIPTION>$date</DESCRIPTION>"
				+ "<SUBCLASS>RECHNUNG</SUBCLASS></index><security><Groups><PUBLIC/><BUCHHALTUNG/></Groups></security>"), dir,
				"<doc>" + page(dir, "a.jpg", "<barcode>4711</barcode>") + page(dir, "b.tif", "") + "</doc><doc>" + page(dir, "c.jpg", "") + "</doc>");
		commit(viewer);
		// A one-element array lets the lambda below store the dialog it finds, since a lambda
		// cannot assign a local variable.
		Window[] target = new Window[1];
		ViewerFixture.waitFor(() -> (target[0] = Arrays.stream(Window.getWindows()).filter(w -> w instanceof QuasaraTargetDialog && w.isShowing())
				.findFirst().orElse(null)) != null, "target dialog");
		// The click runs on the event thread; invokeAndWait only waits for the click handler, so
		// the commit is awaited separately below.
		SwingUtilities.invokeAndWait(ViewerFixture.find(target[0], JButton.class, b -> "OK".equals(b.getText()))::doClick);
		// An empty batch (no documents left) is the sign that the commit has finished.
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 0, "commit");

		List<QuasaraItem> docs = cabinet().getData();
		assertEquals(before + 2, docs.size());
		QuasaraObject doc = docs.get(before).getObject();
		assertEquals("4711", doc.getIndexValue("TITLE"));
		assertEquals(usr.getFullName(), doc.getIndexValue("PERSON"));
		assertEquals(Tools.getStrDate(), doc.getIndexValue("DESCRIPTION"));
		assertEquals("RECHNUNG", doc.getSubclass().getName());
		// The groups are stored comma-separated, in the order of the <Groups> children in the
		// settings.
		assertEquals("PUBLIC,BUCHHALTUNG", stored(doc).getProperty("groups"));
		assertEquals(List.of("jpg", "tif"), exts(doc));
		assertEquals(List.of("jpg"), exts(docs.get(before + 1).getObject()));
		// Committed page files are removed from the batch folder; only the list file remains.
		assertEquals(List.of("BatchList.xml"), List.of(dir.list()));
		ViewerFixture.close(viewer);
	}

	/**
	 * With target_class 1 and a targetid naming the local user, the document goes to that user's
	 * desktop. quasaraPDFA turns its two image pages into a single PDF page that is PDF/A-tagged.
	 */
	@Test
	void quasaraCommitToAReceiverPutsOnePdfAPageIntoHisInBasket() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		BatchViewer viewer = start(cfg("<target>ich</target><target_class>1</target_class><quasaraPDFA>true</quasaraPDFA>",
				"<targetid>55:" + System.getProperty("user.name") + "@local</targetid>"), dir,
				"<doc>" + page(dir, "a.jpg", "") + page(dir, "b.tif", "") + "</doc>");
		commit(viewer);
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 0, "commit");

		// The first desktop item of type 21 is the container the test reads as the in-basket; its
		// last entry is the newest document.
		List<QuasaraItem> inBasket = new QuasaraMidware().logOn().getDesktop().getData().stream()
				.filter(i -> i.getObject().getType() == 21).findFirst().get().getObject().getData();
		QuasaraObject doc = inBasket.get(inBasket.size() - 1).getObject();
		assertEquals(List.of("pdf"), exts(doc));
		// data() finds the stored file of the document's only page.
		byte[] pdf = Files.readAllBytes(data(doc.getData().get(0).getObject()).toPath());
		try (PDDocument loaded = PDDocument.load(pdf)) {
			assertEquals(2, loaded.getNumberOfPages());
		}
		// ISO-8859-1 maps every byte to one char, so searching the binary PDF for the PDF/A
		// identification property cannot fail on undecodable bytes.
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("pdfaid:part"));
		ViewerFixture.close(viewer);
	}

	/**
	 * b.tif is deleted after the batch has been read, so uploading the first document's second
	 * page fails. Only that document is written to BatchError.xml, and the later document with
	 * c.jpg is not. Both documents stay in BatchList.xml.
	 */
	@Test
	void commitOfADocumentWhosePageFailsToUploadGoesToBatchErrorAndStaysInTheBatch() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		// The container's string form serves as the target id, so no target dialog is needed.
		BatchViewer viewer = start(cfg("<target>Archiv</target>", "<targetid>" + cabinet() + "</targetid>"), dir,
				"<doc>" + page(dir, "a.jpg", "") + page(dir, "b.tif", "") + "</doc><doc>" + page(dir, "c.jpg", "") + "</doc>");
		assertTrue(new File(dir, "b.tif").delete());
		commit(viewer);
		File error = new File(dir, "BatchError.xml");
		ViewerFixture.waitFor(error::exists, "BatchError.xml");

		String failed = Files.readString(error.toPath());
		assertTrue(failed.contains("b.tif") && !failed.contains("c.jpg"));
		// Splitting on "<doc>" yields one more part than there are documents:
		// "<root><doc>…</doc><doc>…</doc></root>" gives 3 parts, and subtracting 1 gives 2.
		assertEquals(2, Files.readString(new File(dir, "BatchList.xml").toPath()).split("<doc>").length - 1);
		ViewerFixture.close(viewer);
	}

	/** The program's multi-page TIFF also keeps the pixels and the resolution of its pages. */
	@Test
	void sapCommitWritesAMultiPageTiffNamedByIndexWithTheAccompanyingDocumentAppended() throws Exception {
		// The first folder holds the batch; the second is the output folder the settings name as
		// batchdir.
		File dir = ViewerFixture.newBatchDir();
		File sap = ViewerFixture.newBatchDir();
		// The first <doc> (acc.tif, 300 dpi) is the accompanying document; accomp_doc_append adds
		// it after the pages of every later document. The file name pattern turns KUNDE "Mei/er"
		// and page number 1 into "Mei-er-00000001.tif": the slash becomes a dash and the number is
		// padded to 8 digits.
		BatchViewer viewer = start(cfg("", sap(sap, "<filename>$KUNDE-$pageNr</filename><accomp_doc>true</accomp_doc>"
				+ "<accomp_doc_append>true</accomp_doc_append>")), dir,
				"<doc><page><file>" + tiff(dir, "acc.tif", 300) + "</file></page></doc>"
						+ "<doc><index><KUNDE>Mei/er</KUNDE></index><page><file>" + tiff(dir, "p.tif", 200) + "</file></page></doc>");
		// The pixels are read before the commit, because the commit removes the batch's page
		// files. Both pages of the output are compared against p.tif, so the test relies on
		// ViewerFixture.page drawing the same image for both names.
		int[] pixels = pixels(ImageIO.read(new File(dir, "p.tif")));
		commit(viewer);
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 0, "commit");

		// The javax.imageio.plugins.tiff classes can only read metadata produced by the JDK
		// plugin, hence jdk().
		ImageReader reader = jdk(ImageIO.getImageReadersByFormatName("tiff"));
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(sap, "Mei-er-00000001.tif"))) {
			reader.setInput(in);
			// Passing true makes the reader scan the whole file, so the count is exact.
			assertEquals(2, reader.getNumImages(true));
			for (int i = 0; i < 2; i++) {
				TIFFDirectory tags = TIFFDirectory.createFromMetadata(reader.getImageMetadata(i));
				assertEquals(BaselineTIFFTagSet.COMPRESSION_CCITT_T_6, tags.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0));
				// The document's own page (200 dpi) comes first and the appended accompanying page
				// (300 dpi) second; both are CCITT Group 4 encoded.
				assertEquals(i == 0 ? 200 : 300, tags.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsDouble(0));
				assertArrayEquals(pixels, pixels(reader.read(i)));
			}
		}
		ViewerFixture.close(viewer);
	}

	/**
	 * A cancel during the first regular document ends the run after that document. Its page a.jpg
	 * leaves the list, while b.jpg and the accompanying acc.jpg (file and list entry) stay for a
	 * later run.
	 */
	@Test
	void sapCancelAfterTheFirstDocumentKeepsTheAccompanyingDocumentForTheOthers() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		BatchViewer viewer = start(cfg("", sap(ViewerFixture.newBatchDir(), "<accomp_doc>true</accomp_doc>")), dir, "<doc>"
				+ page(dir, "acc.jpg", "") + "</doc><doc>" + page(dir, "a.jpg", "") + "</doc><doc>" + page(dir, "b.jpg", "") + "</doc>");
		// The anonymous subclass presses cancel at the start of processDocument and then still
		// calls the real processing, so the document in progress is finished.
		SAPBatchProcessor processor = new SAPBatchProcessor(viewer) {
			@Override
			protected boolean processDocument(DocNode doc, int number) {
				getProgress().btnCancelOkClicked(); // the user cancels while the first document is written
				return super.processDocument(doc, number);
			}
		};
		// execute is called directly on the test thread, so the overriding subclass is the one
		// that runs; it reports success despite the cancel.
		assertTrue(processor.execute());

		assertTrue(new File(dir, "acc.jpg").exists());
		String left = Files.readString(new File(dir, "BatchList.xml").toPath());
		// The leading slash ties each check to a whole file name after a path separator.
		assertTrue(left.contains("/acc.jpg") && !left.contains("/a.jpg") && left.contains("/b.jpg"));
		ViewerFixture.close(viewer);
	}

	/**
	 * A file of the target name already exists, so the PDF is first written with a .part suffix
	 * and then renamed to the next free name with _1. The PDF holds both batch pages.
	 */
	@Test
	void sapPdfIsWrittenAsPartAndRenamedByCheckRenameTaskBesideAnExistingFile() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File sap = ViewerFixture.newBatchDir();
		assertTrue(new File(sap, "Meier.pdf").createNewFile());
		BatchViewer viewer = start(cfg("", sap(sap, "<filename>$KUNDE</filename><pdf>true</pdf><ext_pdf>true</ext_pdf>")), dir,
				"<doc><index><KUNDE>Meier</KUNDE></index>" + page(dir, "a.jpg", "") + page(dir, "b.tif", "") + "</doc>");
		commit(viewer);
		File renamed = new File(sap, "Meier_1.pdf");
		ViewerFixture.waitFor(renamed::exists, "renamed PDF");

		// The temporary .part file must be gone once the rename has happened.
		assertFalse(new File(sap, "Meier.pdf.part").exists());
		try (PDDocument pdf = PDDocument.load(renamed)) {
			assertEquals(2, pdf.getNumberOfPages());
		}
		ViewerFixture.close(viewer);
	}

	@Test
	void commitFromViewerReplacesTheListedPdfPageAndHandsTheDocumentBack() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		File jpg = ViewerFixture.page(dir, "keep.jpg");
		File pdf = new File(dir, "scan.pdf");
		// The page holds only a drawn image that fills the whole page, with no text.
		try (PDDocument scan = new PDDocument()) { // an image without text, as scanned
			scan.addPage(new PDPage(new PDRectangle(83, 117)));
			try (PDPageContentStream content = new PDPageContentStream(scan, scan.getPage(0))) {
				content.drawImage(PDImageXObject.createFromFileByExtension(ViewerFixture.page(dir, "p.jpg"), scan), 0, 0, 83, 117);
			}
			scan.save(pdf);
		}
		// The server document has two pages, keep.jpg first and scan.pdf second.
		QuasaraDocument doc = serverDocument(jpg, pdf);
		// The listed page carries the server's checksum of the PDF page; the changed checksum
		// asserted at the end shows that this page was replaced.
		String checksum = doc.getData().get(1).getObject().getIndexValue("CHECKSUM");
		Files.writeString(new File(dir, "BatchListFromViewer.xml").toPath(),
				"<root><doc FILETYPE=\"pdf\"><page><file>" + pdf + "</file><CHECKSUM>" + checksum + "</CHECKSUM></page></doc></root>");
		// true plus the object id starts the program from the viewer for that document; the
		// settings argument is null.
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), true, doc.getObjectId().toString()));
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 1, "prepared batch");
		// The listed PDF page arrives in the batch as a .jpg page.
		assertTrue(viewer.getBatchProcessor().getDocument(0).getPages().get(0).getFile().getName().endsWith(".jpg"));

		// execute uploads the replacement page to the document; PollingWriterToViewer then hands
		// the document back through a .scn file in the temp folder.
		assertTrue(new QuasaraUpdateBatchProcessor(viewer).execute());
		Thread writer = new Thread(() -> new PollingWriterToViewer(false, null, viewer).run());
		writer.start();
		// The path is <temp>/local/scanner/<oid>.scn.
		File scn = new File(QuasaraUtils.getTempDir(), "local/scanner/" + doc.getOid() + ".scn");
		ViewerFixture.waitFor(scn::exists, ".scn");
		// The file holds two lines, "1" followed by the document's object id.
		assertEquals(List.of("1", doc.getObjectId().toString()), Files.readAllLines(scn.toPath()));
		assertTrue(scn.delete());
		writer.join();

		doc.loadPages();
		assertEquals(2, doc.getData().size());
		// The unlisted first page keeps its place and its file name.
		assertEquals(jpg.getName(), doc.getData().get(0).getObject().getIndexValue("FILENAME"));
		assertEquals(List.of("jpg", "pdf"), exts(doc));
		assertFalse(checksum.equals(doc.getData().get(1).getObject().getIndexValue("CHECKSUM")));
		ViewerFixture.close(viewer);
	}

	/**
	 * When the log-on for the document fails, execute reports failure. The newly scanned page file
	 * is kept, and the document is recorded in BatchError.xml.
	 */
	@Test
	void commitFromViewerWithAFailedLogOnKeepsTheScannedPageAndPutsTheDocumentIntoBatchError() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		QuasaraDocument doc = serverDocument(ViewerFixture.page(dir, "old.jpg"));
		Files.writeString(new File(dir, "BatchListFromViewer.xml").toPath(), "<root><doc>" + page(dir, "new.jpg", "") + "</doc></root>");
		// a target id that is no Quasara id: the log-on for the document fails
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(cfg("", "<targetid>Archiv:2</targetid>"), dir.getPath(), true, doc.getObjectId().toString()));
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 1, "prepared batch");

		assertFalse(new QuasaraUpdateBatchProcessor(viewer).execute());
		assertTrue(new File(dir, "new.jpg").exists());
		assertTrue(Files.readString(new File(dir, "BatchError.xml").toPath()).contains("new.jpg"));
		ViewerFixture.close(viewer);
	}

	/**
	 * The extra ScanBatch arguments start the batch for a given user; the update adds that user to
	 * the server's user list. The page listed with its checksum (old1.jpg) is replaced and new.jpg
	 * is appended, giving 3 pages. The unlisted old2.tif becomes the first page with its object id
	 * unchanged.
	 */
	@Test
	void trustStartReplacesTheListedPageAndAppendsTheNewOneForTheTrustUser() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		QuasaraDocument doc = serverDocument(ViewerFixture.page(dir, "old1.jpg"), ViewerFixture.page(dir, "old2.tif"));
		QuasaraObject old2 = doc.getData().get(1).getObject();
		Files.writeString(new File(dir, "BatchListFromViewer.xml").toPath(), "<root><doc>"
				+ page(dir, "old1.jpg", "<CHECKSUM>" + doc.getData().get(0).getObject().getIndexValue("CHECKSUM") + "</CHECKSUM>")
				+ page(dir, "new.jpg", "") + "</doc></root>");
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(null, dir.getPath(), true, doc.getObjectId().toString(), "bert", "local", ""));

		assertTrue(new QuasaraUpdateBatchProcessor(viewer).execute());
		doc.loadPages();
		assertEquals(3, doc.getData().size());
		assertEquals(old2.getOid(), doc.getData().get(0).getObject().getOid());
		assertTrue(new QuasaraMidware().logOn().getDesktop().listUsers().stream().anyMatch(u -> u.getObjectId().id().equals("bert")));
		ViewerFixture.close(viewer);
	}

	/**
	 * A post file left in the post folder names a pending document and its cabinet. On the first
	 * commit the user is offered this pending document before anything else (message "Für 1
	 * Dokument(e)"). The document's index is written back, and the batch stays untouched. The
	 * second commit files the batch; change_index then hands the new document to the index editor
	 * through a post file, which is removed again.
	 */
	@Test
	void pendingPostFilesAreOfferedFirstAndEachCommittedDocumentIsHandedToTheIndexEditor() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		QuasaraDocument pending = serverDocument(ViewerFixture.page(dir, "x.jpg"));
		File post = new File(dir, "post");
		// The pending document's index.properties is read straight from the server folder; its
		// modification time shows when the editor has written the index back.
		Path index = new File(SERVER, "objects/" + pending.getOid() + "/index.properties").toPath();
		FileTime written = Files.getLastModifiedTime(index);
		Files.createDirectories(post.toPath());
		// The post file holds two lines: the pending document's object id and the cabinet it
		// belongs to.
		Files.write(new File(post, "0000000001.post").toPath(), List.of(pending.getObjectId().toString(), cabinet().toString()));
		BatchViewer viewer = start(cfg("<target>Archiv</target><change_index>true</change_index>", "<targetid>" + cabinet() + "</targetid>"),
				dir, "<doc>" + page(dir, "a.jpg", "") + "</doc>");
		// Only the messages shown from here on are counted by the assertions below.
		ViewerFixture.MESSAGES.clear();

		commit(viewer); // answered "Ok": the pending document is edited first, the commit waits
		ViewerFixture.waitFor(() -> post.list().length == 0, "pending post file done");
		assertTrue(ViewerFixture.MESSAGES.get(0).startsWith("Für 1 Dokument(e)"));
		ViewerFixture.waitFor(() -> index.toFile().lastModified() > written.toMillis(), "index written back"); // after the post file is deleted
		// The batch still holds its document: the first commit only handled the pending post file.
		assertEquals(1, viewer.getBatchProcessor().getCountDocs());

		int before = cabinet().getData().size();
		commit(viewer);
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 0 && post.list().length == 0, "commit and post processing");
		assertEquals(before + 1, cabinet().getData().size());
		assertEquals(2, ViewerFixture.MESSAGES.size()); // the commit question, no error
		ViewerFixture.close(viewer);
	}

	/** The processor class named in the external-import settings. */
	public static class External {
		/**
		 * volatile because the program creates the processor on another thread, while waitFor
		 * polls this field from the test thread.
		 */
		static volatile BatchViewer owner;

		/**
		 * The program constructs the class named in ext_prog_post with the viewer; storing the
		 * viewer here shows that it did.
		 */
		public External(BatchViewer owner) {
			External.owner = owner;
		}

		/**
		 * Reports success without touching the batch files.
		 */
		public Boolean execute() {
			return Boolean.TRUE;
		}
	}

	/**
	 * With extern_import on, the class named in ext_prog_post commits instead of the default
	 * processor. The batch is cleared, but a.jpg stays on disk, whereas the default commit would
	 * have removed it.
	 */
	@Test
	void theExternalProcessorClassCommitsInsteadOfTheDefaultOne() throws Exception {
		File dir = ViewerFixture.newBatchDir();
		BatchViewer viewer = start(cfg("<target>Archiv</target><extern_import>true</extern_import><ext_prog_post>" + External.class.getName()
				+ "</ext_prog_post>", "<targetid>" + cabinet() + "</targetid>"), dir, "<doc>" + page(dir, "a.jpg", "") + "</doc>");
		commit(viewer);
		ViewerFixture.waitFor(() -> External.owner == viewer, "external processor");
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() == 0, "new batch");
		assertTrue(new File(dir, "a.jpg").exists());
		ViewerFixture.close(viewer);
	}

	private static BatchViewer start(String cfg, File dir, String docs) throws Exception {
		// The list is written before the viewer starts, so the viewer reads it as the existing
		// batch.
		Files.writeString(new File(dir, "BatchList.xml").toPath(), "<root>" + docs + "</root>");
		BatchViewer viewer = ViewerFixture.start(new ScanBatch(cfg, dir.getPath(), false, null));
		ViewerFixture.waitFor(() -> viewer.getBatchProcessor().getCountDocs() > 0, "batch read"); // else the commit finds it empty
		return viewer;
	}

	/** A settings file with black and white pages (committed as they are). */
	private static String cfg(String scan, String more) throws IOException {
		// A new temp file each call, so settings never carry over between tests; color 0 with 200
		// dpi makes the pages black and white.
		File file = File.createTempFile("commit", ".keydoxscan", ViewerFixture.HOME);
		Files.writeString(file.toPath(), "<root><scan><color>0</color><dpi>200</dpi>" + scan + "</scan>" + more + "</root>");
		// The path is passed as the settings argument of ScanBatch.
		return file.getPath();
	}

	private static String sap(File dir, String more) {
		// use=true switches on writing to the given output folder; further options are added
		// through more.
		return "<SAP><use>true</use><batchdir>" + dir + "</batchdir>" + more + "</SAP>";
	}

	private static String page(File dir, String name, String more) throws IOException {
		// ViewerFixture.page creates the image file; more adds tags inside the <page> element,
		// such as a barcode or checksum.
		return "<page><file>" + ViewerFixture.page(dir, name) + "</file>" + more + "</page>";
	}

	private static void commit(BatchViewer viewer) throws Exception {
		// The commit button is found by its tooltip; invokeAndWait returns once the click is
		// handled, so callers wait for the commit itself.
		JButton button = ViewerFixture.find(viewer.getContentPane(), JButton.class, b -> "Stapel übertragen (F8)".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static QuasaraContainer cabinet() throws IOException {
		// Each call logs on anew, so the cabinet's data is read fresh after a commit.
		return (QuasaraContainer) new QuasaraMidware().logOn().getFileroom().getData().get(0).getObject();
	}

	/** A new document in the filing cabinet with the files as its pages. */
	private static QuasaraDocument serverDocument(File... files) throws IOException {
		QuasaraDocument doc = new QuasaraMidware().logOn().newDocument();
		doc.setIndexValue("TITLE", "Scan");
		// addObject returns the stored object; the pages are added to that one, not to the unsaved
		// document.
		doc = cabinet().addObject(doc).toDocument();
		for (File file : files) {
			// The page type is the text after the last dot, e.g. "jpg" for "old.jpg"; a name
			// without a dot yields the whole name, because lastIndexOf returns -1.
			QuasaraPage page = doc.newPage(file.getName().substring(file.getName().lastIndexOf('.') + 1));
			page.setFileName(file.getName());
			doc.appendPage(page);
			try (InputStream in = new FileInputStream(file)) {
				page.writeData(in);
			}
		}
		// Reloads the pages so that getData lists those just written.
		doc.loadPages();
		return doc;
	}

	/** The stored object.properties of an object. */
	private static Properties stored(QuasaraObject obj) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(SERVER, "objects/" + obj.getOid() + "/object.properties"))) {
			properties.load(in);
		}
		return properties;
	}

	private static File data(QuasaraObject page) {
		// Takes the first file starting with "data." in the object's folder, so it assumes exactly
		// one such file; listFiles returns its files in no fixed order.
		return new File(SERVER, "objects/" + page.getOid()).listFiles((d, name) -> name.startsWith("data."))[0];
	}

	/** The file types of the pages of a document. */
	private static List<String> exts(QuasaraObject doc) throws IOException {
		List<String> exts = new ArrayList<>();
		for (QuasaraItem item : doc.getData()) {
			// The "ext" property of each page's object.properties, in page order.
			exts.add(stored(item.getObject()).getProperty("ext"));
		}
		return exts;
	}

	/** A binary page as TIFF with the resolution. */
	private static File tiff(File dir, String name, long dpi) throws IOException {
		// Starts from the fixture's image and rewrites it as a TIFF whose X and Y resolution tags
		// carry dpi.
		BufferedImage image = ImageIO.read(ViewerFixture.page(dir, name));
		ImageWriter writer = jdk(ImageIO.getImageWritersByFormatName("tiff"));
		TIFFDirectory tags = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writer.getDefaultWriteParam()));
		for (int tag : new int[] { BaselineTIFFTagSet.TAG_X_RESOLUTION, BaselineTIFFTagSet.TAG_Y_RESOLUTION }) {
			// Each resolution is one rational dpi/1, e.g. {300, 1} for 300 dpi.
			tags.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(tag), TIFFTag.TIFF_RATIONAL, 1, new long[][] { { dpi, 1 } }));
		}
		File file = new File(dir, name);
		// The fixture has already written a file of that name; it is deleted because an image
		// output stream on an existing file overwrites it without truncating, which could leave
		// old bytes at the end.
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, tags.getAsMetadata()));
		}
		return file;
	}

	/** The JDK's TIFF plugin (zxing brings a second one). */
	private static <T> T jdk(Iterator<T> plugins) {
		T plugin = plugins.next();
		// Recurses until the plugin's class lies in ImageIO's own module; if no plugin matches,
		// next() throws NoSuchElementException.
		return plugin.getClass().getModule() == ImageIO.class.getModule() ? plugin : jdk(plugins);
	}

	private static int[] pixels(BufferedImage image) {
		// All pixels as ARGB ints, row by row (scanline = width), so two images compare equal only
		// if they have the same size and pixels.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
}
