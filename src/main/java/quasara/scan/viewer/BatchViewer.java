/*
 * Runs the main window of the document scanning client, which scans or imports pages into a batch
 * on disk, lets the user rearrange them as thumbnails and then commits the batch through a
 * processor class chosen at run time. The constructor fixes the batch list file inside the batch
 * directory and, in viewer mode, rewrites PDF entries into page images. It then builds the
 * BatchProcessor, the document list model and the BatchPanel, and sets up the JAI tile cache.
 * start() picks the scanner source, reads the batch on a background loadThread and schedules the
 * rename check every five seconds. The Start button creates a ScanThread; commit resolves a
 * processor class by name and calls its execute method reflectively. Closing runs in two passes,
 * the final rename first and then saving settings, closing Morena, optional logoff and exit, while
 * batchp, panelDocs, settings and the static PERCENT and THUMB_QUALITY are shared with the helper
 * dialogs and threads.
 */
package quasara.scan.viewer;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaException;
import SK.gnome.morena.MorenaSource;
import SK.gnome.sane.SaneConnection;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import ges.common.utils.PlatformUtils;
import ges.common.utils.Tools;
import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.TileCache;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;

import quasara.desktop.QuasaraCanvas;
import quasara.desktop.QuasaraFrame;
import quasara.desktop.objects.VisualObject;
import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraDocument;
import quasara.object.QuasaraId;
import quasara.object.QuasaraObject;
import quasara.object.QuasaraUser;
import quasara.scan.Main;
import quasara.scan.batch.ScanBatch;
import quasara.scan.batch.processing.PostProcessing;
import quasara.scan.batch.processing.StatusPanel;
import quasara.scan.form.BatchViewerForm;
import quasara.scan.viewer.threads.PDFThread;
import quasara.scan.viewer.threads.PDFThread2;
import quasara.scan.viewer.threads.ScanThread;
import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.BatchProcessor;
import quasara.scan.viewer.util.EntrySettings;
import quasara.scan.viewer.util.ScanConstants;
import quasara.scan.viewer.util.ScanSettings;
import quasara.scan.viewer.util.ScanUtils;
import quasara.utils.QuasaraDialogs;
import quasara.utils.QuasaraLocale;
import quasara.utils.QuasaraUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CronTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.jdom2.JDOMException;

/**
 * The GUI class of the scanning application.
 * <p>
 * Scanning is done by using the Morena API. Also this class initializes the
 * batch processor.
 */
public class BatchViewer extends BatchViewerForm implements QuasaraFrame {

    /**
     * Resource bundle key for the window title; setSettingsTitle and openSettings look it up in
     * ScanConstants.BUNDLE and append the settings file name.
     */
    private static final String BATCH_VIEWER_FORM_THIS_TITLE = "BatchViewerForm.this.title";

    /**
     * Name of the settings node read and written by loadSettings and saveSettings; the window
     * bounds are kept in a child node named by BOUNDS, with values named by the X, Y, WIDTH and
     * HEIGHT constants.
     */
    private static final String SCANNEN = "scannen";

    private static final String BOUNDS = "bounds";

    private static final String HEIGHT = "height";

    private static final String WIDTH = "width";

    private static final String Y = "y";

    private static final String X = "x";

    /**
     * Erweiterung der Scan Settings Datei
     */
    private static final String DOT_KEYDOXSCAN = ".keydoxscan";
    
    /**
     * Erweiterung der Scan Settings Datei (alte)
     */
    private static final String DOT_KDXSCAN = ".kdxscan";

    /** version ID to keep Eclipse quiet... */
    private static final long serialVersionUID = -4709388050875157395L;

    /**
     * Speed up mouse wheel and scroll keys. This defines how many pixels the
     * list will scroll down at one mouse wheel click.
     */
    private static final int SCROLL_INCREMENT = 100;

    /** Name of the batch list xml document */
    private static final String BATCH_LIST_XML = "BatchList.xml";
    
    /** Name of the batch list xml document when started from Viewer */
    private static final String BATCH_LIST_XML_FROM_VIEWER = "BatchListFromViewer.xml";

    /** Thumbnail quality */
    private static int THUMB_QUALITY;

    /** Thumbnail size in percent of regular image size */
    private static int PERCENT;

    /**
     * Read only in editBarcode: while it is true, barcode editing is refused with an info message
     * instead of opening the editor.
     */
    private boolean bTimerRunning;

    /**
     * Scan settings file in use. It comes from the command line in the constructor and may be
     * swapped for the per-user copy in initialize, for the file picked in openSettings, or for the
     * Save As target. While it is null, saving opens a file chooser.
     */
    private File settingsFile;

    /**
     * Scan Settings
     */
    private ScanSettings settings;

    /**
     * Batch directory taken from ScanBatch. It holds the batch list file and the "post" subfolder
     * scanned by checkPost, and deleteBatch and exportBatch delete every entry in it.
     */
    private final String inputDir;

    /**
     * Batch Processor that's responsible to read/write the batch list file
     * (xml-document) and scan documents.
     */
    private BatchProcessor batchp;

    /**
     * The most recent scan run. buttonStartActionPerformed checks isAlive on it, so a press while
     * it runs becomes a cancel request instead of a second scan.
     */
    private ScanThread scanThread;

    /**
     * Morena scanner source. setSource fills it when a TWAIN source name matches; otherwise
     * start() falls back to the default TWAIN source or a SANE selection. A non-null value makes
     * transferSettings store the scanner name and makes closing call Morena.close.
     */
    private MorenaSource source;

    /** Batch list file */
    private final File batchFile;

    /** Erstellt für Index- (Keydoxtarget-) und Standardeinstellungen */
    private EntrySettings entrySettings;

    /**
     * Background thread that reads the batch into the thumbnail panel. Commit, delete and export
     * interrupt it before changing the batch, and removeStatusPanel and reloadBatch replace it
     * with a new one.
     */
    private Thread loadThread;

    /** True if a Barcode package was found in classpath */
    private boolean barcodeEnabled;

    /** Executor that performs the PostProcessing tasks asynchronously */
    private ExecutorService postProcessor;

    /**
     * Status panel shown in place of the thumbnails during post processing. While it is null,
     * removeStatusPanel does nothing; removeStatusPanel2 puts the document panel back and clears
     * it.
     */
    private StatusPanel progress;

    /**
     * Helper variable to ensure that the user interface is loaded to be able to
     * save all settings within the settings file
     */
    private boolean loaded;

    /** Flag that stored the scanning process */
    private boolean scanning;

    /**
     * Thumbnail layout. loadScanSettings copies it from the settings and the horizontal radio
     * button keeps it in step. start() launches the initial load thread only while it is true.
     */
    private boolean horizontal = true;

    /**
     * Checkbox images read from the classpath in the constructor and handed out through
     * getImageChecked and getImageUnchecked; they stay null if reading fails.
     */
    private BufferedImage imageChecked;

    private BufferedImage imageUnchecked;

    /**
     * Static, so getLogger works without an instance. It starts as the plain "ScanClient" logger
     * and is replaced in initLogging once the rolling file appender is attached.
     */
    private static Logger logger = LogManager.getLogger("ScanClient");

    /**
     * Single-thread scheduler that runs CheckRenameTask. The first pass of thisWindowClosing shuts
     * it down and waits for it before running the final rename.
     */
    private ScheduledExecutorService renameCheck;

    /**
     * Stays false until the closing routine has run the final rename. thisWindowClosing branches
     * on it, so the window closes in two passes.
     */
    private boolean renameDone;

    /**
     * Latch created anew by each quasaraAction call and counted down when the target dialog
     * finishes. The commit task waits on it before checking whether a target was chosen.
     */
    private CountDownLatch cdlQuasaraAction;

    /** Scan settings passed from quasara viewer */
    private ScanBatch scanBatch;

    /**
     * Document handed to PollingWriterToViewer when the application exits in viewer mode. It is
     * set through setScanToViewerDocument and may still be null at exit.
     */
    private QuasaraDocument documentScannerToViewer;

    /**
     * Main Constructor
     * 
     * @param scanBatch
     */
    public BatchViewer(ScanBatch scanBatch) {
        // The form superclass creates every Swing component used below, so it must run before the
        // fields are touched.
        super();

        this.scanBatch = scanBatch;
        // Viewer mode disables the unsupported menus and buttons before anything else touches
        // them.
        if (scanBatch.startedFromViewer()) {
            setStartedFromViewer();
        }

        // get settings file passed through argument
        if (scanBatch.getCfgFile() != null) {
            // The configured path is made absolute so that initialize can compare its parent
            // directory with the home path.
            settingsFile = new File(StringUtils.trimToNull(scanBatch.getCfgFile())).getAbsoluteFile();
        }

        // Runs before the settings exist, so getSettings() is still null inside initLogging, the
        // lookup throws, and the level stays INFO.
        initLogging();
        // The directory where the documents are loaded and rearranged using
        // thumbnails
        inputDir = scanBatch.getBatchDir();
        
        // Viewer mode uses its own list file name, so a viewer session and a normal session keep
        // separate batch lists in the same directory.
        if (scanBatch.startedFromViewer()) {
            batchFile = new File(Tools.includeTrailingBackslash(inputDir) + BATCH_LIST_XML_FROM_VIEWER);
        }
        else {
            batchFile = new File(Tools.includeTrailingBackslash(inputDir) + BATCH_LIST_XML);
        }

        // The window icon is loaded from the classpath; a missing resource would fail here at
        // construction.
        Image img = new ImageIcon(getClass().getResource("/Icons_32/quasara.png")).getImage();

        setIconImage(img);
        JScrollBar jsp = scrollPaneDocs.getVerticalScrollBar();
        // Each mouse wheel or arrow step scrolls the thumbnail pane by SCROLL_INCREMENT, 100
        // pixels, instead of Swing's small default.
        jsp.setUnitIncrement(SCROLL_INCREMENT);

        // reset display of label which displays the remaining pages to do if
        // post processing is still in progress
        labelInfo.setText("");
        // The target label is filled later by setLabelInfo2 once the settings are loaded.
        labelInfo2.setText("");

        // Make sure the batch dir exists
        File batchDir = new File(inputDir);
        // The directory must exist before prepareBatchFile and BatchProcessor work on files inside
        // it.
        if (!batchDir.exists()) {
            batchDir.mkdirs();
        }

        // The PDF entries are rewritten before BatchProcessor is built, so the processor reads the
        // updated list. Any failure is ignored and the list is used unchanged.
        if (scanBatch.startedFromViewer()) {
            // process document before scanning starts
            try {
                prepareBatchFile();
            }
            catch (Exception e) {
            }
        }

        try {
            // Without a processor no batch can be shown, so a failure here shows the message and
            // ends the process with status 1.
            batchp = new BatchProcessor(this); // Initialize the processor with
                                               // all
            // documents in the list
        }
        catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Zugriff auf die Stapeldatei", e.getMessage());
            System.exit(1);
        }
        // The list model wraps this processor; it is replaced each time batchp is replaced, in
        // commit and in reloadBatch.
        listDocuments.setModel(new DocumentModel(batchp));

        // Page separation count starts at 1 until loaded settings overwrite it.
        textFieldPages.setText("1"); // page separation 1

        // The batch panel sits inside a left-aligned FlowLayout panel, so it keeps its preferred
        // size inside the viewport instead of being stretched to the viewport width.
        panelDocs = new BatchPanel(scrollPaneDocs, this, batchp); // Load all
                                                                  // pages
                                                                  // within the
                                                                  // stored
                                                                  // documents
        // as items in the document pane
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(panelDocs);
        scrollPaneDocs.setViewportView(panel);
        // initialize fills the combo boxes and loads the settings, so pack afterwards sizes the
        // window to the filled components.
        initialize();
        pack();
        // Places the split between the document list and the thumbnail pane 120 pixels from the
        // edge.
        splitPane.setDividerLocation(120);
        // JAI settings for image display: tiles of 256 by 256 pixels, a default tile cache of 64 *
        // 1024 * 1024 = 67,108,864 bytes, and four threads for tile prefetching.
        JAI.setDefaultTileSize(new Dimension(256, 256));
        JAI.enableDefaultTileCache();
        TileCache cache = JAI.getDefaultInstance().getTileCache();
        long size = 64 * 1024 * 1024;
        cache.setMemoryCapacity(size);
        JAI.getDefaultInstance().getTileScheduler().setPrefetchParallelism(4);

        try {
            // Both images are read in one try block; if the first fails, the second is not read
            // and both fields stay null.
            imageChecked = ImageIO.read(getClass().getResource("/Icons_24/checked.png"));
            imageUnchecked = ImageIO.read(getClass().getResource("/Icons_24/unchecked.png"));
        }
        catch (IOException e) {
            QuasaraDialogs.showErrorMsg(e.getMessage());
        }

    }

    /**
     * Process document before scanning starts
     * 
     * @throws XmlDocException
     * @throws IOException
     * @throws JDOMException
     */
    private void prepareBatchFile() throws XmlDocException, IOException, JDOMException {
        // Rewrites every child entry whose FILETYPE attribute is "pdf" before the processor reads
        // the list. For each one it takes the first page node and, if its file exists, lets
        // PDFThread2 extract text and page images. A PDF without text whose image count equals its
        // page count is replaced by one page node per image carrying the old CHECKSUM. The list is
        // saved only when at least one existing PDF was handled.
        XmlDoc doc = new XmlDoc(batchFile);
        DocNode nd = null;
        DocNode ndPage;
        String checksum;
        File file;
        boolean changed = false;

        for (int j = 0; j < doc.Root.getChildNodeCount(); j++) {
            nd = doc.Root.getChildNode(j);
            
            if (nd.getAttribute("FILETYPE").equals("pdf")) {
                // FILETYPE == pdf

                ndPage = nd.findNode("page"); // Get the page entry
                file = new File(ndPage.getValue("file")); // File name
                checksum = ndPage.getValue("CHECKSUM");
                if (file.exists()) {
                    changed = true;
                    PDFThread2 thread = new PDFThread2(this, file);
                    // run() is called directly rather than start(), so the extraction finishes on
                    // this thread and the page text and image map are ready for the next lines.
                    thread.run();
                    boolean keep = false;

                    // prüfen, ob PDF Text enthält
                    if (thread.getPageText().trim().isEmpty()) {
                        // seitenweise Bilder holen
                        Map<Integer, File> scanFile = thread.getPDFViewerFiles();
                        // Only a complete rendering counts, for example three image files for a
                        // three-page PDF; a shorter map sets keep instead.
                        if (scanFile.size() == thread.getPageCount()) {
                            file.delete();
                            ndPage.remove();
                            // If the delete did not take effect, the file is queued for deletion
                            // when the JVM exits.
                            if (file.exists()) {
                                file.deleteOnExit();
                            }
                            
                            // seitenweise Bilder in DocNode hinzufügen
                            for (File pdfFile : scanFile.values()) {
                                DocNode pageNodeNew = nd.addNode("page");
                                pageNodeNew.addValue("file", pdfFile.getAbsolutePath());
                                pageNodeNew.addValue("CHECKSUM", checksum);
                            }
                        }
                        else {
                            keep = true;
                        }
                    }
                    else {
                        keep = true;
                    }
                    
                    if (keep) {
                        file.delete();
                        ndPage.remove();
                        if (file.exists()) {
                            file.deleteOnExit();
                        }
                    }
                    
                }
            }
        }
        // Saved with pretty formatting only when an existing PDF was processed, so an untouched
        // list keeps its file as it was.
        if (changed) {
            doc.saveToFilePretty(batchFile.getAbsolutePath());
        }
    }

    /**
     * Viewer mode turns off loading settings, recognition, infinity mode, batch import and export,
     * SAP, external import, index, label and import-export settings, batch deletion and cover
     * sheet printing.
     */
    private void setStartedFromViewer() {
        // disable functions not supported in Viewer context
        buttonLoad.setEnabled(false);
        checkBoxReco.setEnabled(false);
        checkBoxInfinity.setEnabled(false);
        buttonExportBatch.setEnabled(false);
        buttonImportBatch.setEnabled(false);
        menuItemOpen.setEnabled(false);
        menuItemSaveAs.setEnabled(false);
        menuItemOpen.setEnabled(false);
        menuItemSAP.setEnabled(false);
        menuItemExtern.setEnabled(false);
        mntmIndex.setEnabled(false);
        mntmImexport.setEnabled(false);
        mntmLabel.setEnabled(false);
        menuItemDeleteBatch.setEnabled(false);
        menuItemExportBatch.setEnabled(false);
        menuItemImportBatch.setEnabled(false);
        mntmDeckblattDrucken.setEnabled(false);
        mntmImport.setEnabled(false);
        menuItemImportBatch.setEnabled(false);
    }

    /**
     * Initialisieren des Loggings, Datei wird im Usersettings Ordner
     * gespeichert. Logging funktioniert über log4j2.
     */
    protected final void initLogging() {

        // Logs go into a "logs" folder under the user directory, which is created when missing.
        String strLogPath = QuasaraUtils.getUserDir() + Tools.FS + "logs";

        if (!new File(strLogPath).exists()) {
            new File(strLogPath).mkdirs();

        }

        final String logName = "ScanClient";

        // getContext(false) returns the current LoggerContext; the appender and logger are added
        // to its configuration at run time instead of through a configuration file.
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        final Configuration config = ctx.getConfiguration();
        // Each line starts with the time as day.month.year-hour:minute:second, then the level
        // padded to five characters and the message.
        final PatternLayout layout = PatternLayout.newBuilder().withPattern("%d{dd.MM.yyyy-HH:mm:ss}-%-5p: %m%n")
                .build();
        // The cron expression "0 0 0 * * ?" fires at midnight every day, rolling scan.log into a
        // file named by the MM-dd-yy pattern.
        final CronTriggeringPolicy policy = CronTriggeringPolicy.createPolicy(config, "true", "0 0 0 * * ?");
        // INFO is kept whenever the stored log level cannot be read.
        Level level = Level.INFO;
        try {
            level = Level.toLevel(getSettings().getLogLevel());
        }
        catch (Exception e) {
        }

        final RollingFileAppender appender = RollingFileAppender.newBuilder().setName(logName).withAppend(true)
                .withFileName(strLogPath + Tools.FS + "scan.log")
                .withFilePattern(strLogPath + Tools.FS + "scan-%d{MM-dd-yy}.log").setLayout(layout).withPolicy(policy)
                .build();
        config.addAppender(appender);
        final AppenderRef ref = AppenderRef.createAppenderRef(logName, null, null);
        final AppenderRef[] refs = new AppenderRef[] { ref };
        // The logger is additive ("true"), so its events also reach the parent loggers besides the
        // scan.log appender.
        final LoggerConfig loggerConfig = LoggerConfig.createLogger(true, level, logName, "true", refs, null, config,
                null);
        loggerConfig.addAppender(appender, null, null);
        config.addLogger(logName, loggerConfig);
        // updateLoggers applies the changed configuration to loggers that already exist.
        ctx.updateLoggers();

        // Replaces the static field, so getLogger returns the configured logger from here on.
        logger = LogManager.getLogger(logName);
        logger.debug("quasara Scandoc");

    }

    /**
     * Get log settings
     * 
     */
    public static Logger getLogger() {
        // Static accessor for other classes; it returns the logger configured by the most recent
        // initLogging, or the plain "ScanClient" logger before that.
        return logger;
    }

    /**
     * Select default scanner to initialize BatchViewer
     */
    public void start() {
        // loadSettings restores the window bounds first; setSource then tries to match the stored
        // scanner name against the TWAIN sources.
        loadSettings();
        setSource(settings.getScanner());

        // When no stored source matched, Windows takes the default TWAIN source and shows its
        // name; other platforms let the SANE connection select a source. Any failure leaves no
        // source and disables Start.
        if (source == null) {
            try {
                // Use Morena's Sane extension if Linux is the platform
                if (PlatformUtils.isWindows()) {
                    source = TwainManager.getDefaultSource();
                    labelScanner.setText(source.toString());
                    // The TWAIN manager is closed right after use; setSource and the scanner
                    // dialog follow the same open, list and close pattern.
                    TwainManager.close();
                }
                else {
                    source = SaneConnection.selectSource(null);
                }
            }
            catch (Exception e) {
                buttonStart.setEnabled(false);
            }
        }

        /**
         * MouseListener to check when popup menu is called for selecting
         * certain document pages
         */
        listDocuments.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            // Called on both press and release, because platforms differ in which of them is the
            // popup trigger. With several rows selected and the click on one of them, the menu
            // works on the whole selection. Otherwise the clicked row is selected alone;
            // locationToIndex gives -1 for an empty list, which the range check rejects.
            private void showPopup(MouseEvent e) {
                if (listDocuments.isEnabled()) {
                    if (e.isPopupTrigger()) {
                        int[] idx = listDocuments.getSelectedIndices();
                        int index = listDocuments.locationToIndex(e.getPoint());

                        if (idx.length > 1 && listDocuments.isSelectedIndex(index)) {
                            DocumentPopupMenu popup = new DocumentPopupMenu(BatchViewer.this, idx);
                            popup.initialize();
                            popup.show(listDocuments, e.getX(), e.getY());
                        }
                        else if (index > -1 && index < listDocuments.getModel().getSize()) {
                            listDocuments.setSelectedIndex(index);
                            idx = new int[1];
                            idx[0] = index;
                            DocumentPopupMenu popup = new DocumentPopupMenu(BatchViewer.this, idx);
                            popup.initialize();
                            popup.show(listDocuments, e.getX(), e.getY());
                        }
                    }
                }
            }
        });
        // The window is shown and packed to lay out its components, then setSize restores the size
        // loadSettings gave it, which pack would otherwise change.
        setVisible(true);
        Dimension size = getSize();
        pack();
        setSize(size);

        // Read all batch documents
        if (isHorizontal()) {
            Runnable loadTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        batchp.read();
                        removeEmptyPanels();
                    }
                    catch (Exception e) {
                        QuasaraDialogs.showErrorMsg(e.getMessage());
                    }
                }
            };
            loadThread = new Thread(loadTask, "loadTask");
            loadThread.start();
        }

        // The rename check first runs one second after start and then every five seconds; with one
        // thread and a fixed rate, runs never overlap.
        renameCheck = Executors.newScheduledThreadPool(1);
        CheckRenameTask checkRenameTask = new CheckRenameTask(this);
        // rescan not immediately
        renameCheck.scheduleAtFixedRate(checkRenameTask, 1, 5, TimeUnit.SECONDS);
    }

    /**
     * Get the batch file
     * 
     * @return BatchFile
     */
    public File getBatchFile() {
        return batchFile;
    }

    public MorenaSource getScanSource() {
        return source;
    }

    /**
     * Change the UI cursor to busy
     */
    public void cursorBusy() {
        // Queued with invokeLater, so any thread may call it and Swing is changed only on the
        // event thread; cursorReady uses the same queue, so calls apply in order.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        });
    }

    /**
     * Change the UI cursor back to normal
     */
    public void cursorReady() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Callback for changing the thumbnail size combo box Redraw the thumbnail
     * document panel
     * 
     * @param event
     *            Callback event
     */
    @Override
    protected void cbSizeItemStateChanged(ItemEvent event) {
        // Turns the item text into a number, for example "75%" into 75, stored in the static
        // PERCENT that getPercent hands to the panels. The redraw runs on its own thread to keep
        // the event thread free.
        PERCENT = Integer.parseInt(cbThumbSize.getSelectedItem().toString().replace("%", ""));
        new Thread() {
            @Override
            public void run() {
                panelDocs.updatePanels();
            }
        }.start();

    }

    /**
     * This Callback should scroll to the document selected within the
     * document-list in the left panel.
     * 
     * @param event
     *            Callback-Event
     */
    @Override
    protected void listDocumentsValueChanged(ListSelectionEvent event) {
        // The selected value is null when the selection is cleared, so nothing scrolls then.
        BatchDocument selected = (BatchDocument) listDocuments.getSelectedValue();
        if (selected != null)
            panelDocs.scrollToDocument(selected);
    }

    /**
     * Move the selected page to a different position within the batch
     * document-list
     * 
     * @param pageToMove
     *            Batch page to be moved
     * @param bUp
     *            True to move up, false to move down
     */
    protected void movePage(BatchPage pageToMove, boolean bUp) {
        // The processor moves the page and reports failures, which are shown in a dialog instead
        // of being passed up.
        try {
            batchp.movePage(pageToMove, bUp);
        }
        catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Verschieben der Seite", e.getMessage());
        }
    }

    @Override
    protected void buttonCommitBatchActionPerformed(ActionEvent e) {
        batchCommitAction();
    }

    /**
     * Start new Thread with given task (BatchProcessor)
     */
    private void batchCommitAction() {
        // Don't commit the batch empty
        removeStatusPanel();
        // Showing the thumbnails again and stopping a running read come first, so the checks below
        // see a settled batch.
        loadThread.interrupt();

        boolean exit = false;
        // Nothing to commit when the list file is missing or holds no documents.
        if (!batchFile.exists() || batchp.getCountDocs() == 0) {
            exit = true;
        }

        // Nachbearbeitung pruefen
        boolean check = false;
        // checkPost returns true when it dealt with pending post processing or failed to log on;
        // an exception counts as false.
        try {
            check = checkPost(exit);
        }
        catch (Exception e2) {
        }

        // An empty batch without pending post processing only shows an info message. Whenever
        // checkPost returned true, the commit stops, so pending post processing always comes
        // before a new commit.
        if (exit && !check) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("info.batch.empty"));
            return;
        }
        if (check) {
            return;
        }

        // UI values are copied into settings before the task below reads them.
        transferSettings();
        // Prepare and run batch commit task

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // check if QuasaraTarget exists
                if (!isStartedFromViewer() && !settings.getSapProperties().isUse() && settings.getTarget().isEmpty()) {
                    quasaraAction();
                    try {
                        cdlQuasaraAction.await();
                    }
                    catch (InterruptedException e1) {
                    }
                    if (settings.getTarget().isEmpty()) {
                        // process aborted
                        return;
                    }
                }

                // The confirmation comes last, after any target dialog, so the user confirms with
                // the final target set.
                if (!ScanDialogs.showConfirmMsg(BatchViewer.this,
                        ScanConstants.BUNDLE.getString("confirm.commit.batch"))) {
                    return;
                }

                // Runs the processor on its own thread, and the busy cursor stays until finally.
                new Thread() {
                    @Override
                    public void run() {
                        BatchViewer.this.cursorBusy();
                        boolean failed = false;
                        try {
                            String classname = null;
                            // The class name comes from the external import setting when that is
                            // active and non-blank. Otherwise viewer mode uses
                            // QuasaraUpdateBatchProcessor, SAP uses SAPBatchProcessor, and
                            // everything else uses QuasaraBatchProcessor.
                            if (settings.isExtImportActive()) {
                                if (!settings.getExtImpProgPost().trim().isEmpty()) {
                                    classname = settings.getExtImpProgPost();
                                }
                            }

                            // classname not found, init with default values
                            if (classname == null) {
                                if (scanBatch.startedFromViewer()) {
                                    classname = "quasara.scan.batch.processing.QuasaraUpdateBatchProcessor";
                                }
                                else {
                                    if (settings.getSapProperties().isUse()) {
                                        classname = "quasara.scan.batch.processing.SAPBatchProcessor";
                                    }
                                    else {
                                        classname = "quasara.scan.batch.processing.QuasaraBatchProcessor";
                                    }
                                }
                            }

                            // The chosen class needs a public constructor taking a BatchViewer and
                            // a public no-argument execute method returning Boolean. A missing
                            // class or method, or an exception thrown inside execute, ends up in
                            // the catch below.
                            Class<?> clazz = Class.forName(classname);

                            Constructor<?> construct = clazz.getConstructor(BatchViewer.class);
                            Object inst = construct.newInstance(BatchViewer.this);
                            Method method = clazz.getMethod("execute");
                            // call method execute in BatchProcessor object
                            Boolean ok = (Boolean) method.invoke(inst, (Object[]) null);

                            // Only Boolean.TRUE counts as success; false or null leaves the batch
                            // as it is. On success, the panel threads are stopped, a new processor
                            // rereads the list, the list model is replaced, and the page field is
                            // reset from the settings.
                            if (Boolean.TRUE.equals(ok)) {
                                panelDocs.cancleThreads();
                                batchp = new BatchProcessor(BatchViewer.this);
                                listDocuments.setModel(new DocumentModel(batchp));
                                textFieldPages.setText(String.valueOf(settings.getSepCount()));
                                // The status panel is removed here only when it reports that it
                                // was cancelled.
                                if (progress != null && progress.isCancel()) {
                                    removeStatusPanel();
                                }
                            }
                        }
                        catch (Exception ex) {
                            // The flag is set before returning, so the finally block below still
                            // runs and skips the viewer exit.
                            failed = true;
                            ScanDialogs.showExceptionMsg(BatchViewer.this, "Fehler beim abschliessen des Stapels",
                                    ex.getMessage());
                            return;
                        }
                        finally {
                            BatchViewer.this.cursorReady();
                            // after a failure the batch stays open for another try
                            if (scanBatch.startedFromViewer() && !failed) {
                                try {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e) {
                                    exitScannerStartedFromViewer(true);
                                }
                                exitScannerStartedFromViewer(false);
                            }
                        }
                    }
                }.start();
            }
        };

        new Thread(task, "batch-executor").start();
    }

    /**
     * Check if there exist documents that should be processed after scanning
     */
    private boolean checkPost(boolean exit) {
        // Pending post-processing jobs are files ending in ".post" in the "post" folder of the
        // batch directory; with no folder or no such file it returns false and the commit goes on.
        File dir = new File(getInputDir(), "post");

        if (!dir.exists())
            return false;

        File[] list = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".post"))
                    return true;
                else
                    return false;
            }
        });

        if (list == null || list.length == 0)
            return false;

        String docId = null;
        // The count goes into the question, for example "Für 3 Dokument(e) ..." for three files;
        // when the batch is not empty, a second sentence says that no new documents can be
        // transferred while these remain.
        String msg = "Für " + list.length
                + " Dokument(e) wurde die Nachbeatbeitung noch nicht vollendet, soll die Nachbearbeitung jetzt gestartet werden?";

        if (!exit) {
            msg += "\nSolange sich noch Dokumente in Nachbeatbeitung befinden, können keine neuen Dokumente Übertragen verden.";
        }

        // The dialog answer is compared by its text. "Abbrechen" returns false; "Löschen" deletes
        // every pending file and returns false. Any other answer is handled like "Ok".
        String showDelMsg = (String) ScanDialogs.showDelMsg(this, msg);

        if (!showDelMsg.equals("Ok")) {
            if (showDelMsg.equals("Abbrechen")) {
                return false;
            }
            else if (showDelMsg.equals("Löschen")) {
                for (File file : list) {
                    file.delete();
                }
                return false;
            }
        }

        try {
            // Only the first line of the first file that opens is used as document id; the break
            // ends the loop after that file. A file that cannot be opened ends the whole loop
            // through the outer catch.
            for (File file : list) {
                try (FileReader fr = new FileReader(file); BufferedReader rd = new BufferedReader(fr)) {

                    docId = rd.readLine();
                    break;
                }
            }
        }
        catch (Exception e) {

        }

        // An empty first file gives a null id, and the commit then goes on as if nothing were
        // pending.
        if (docId == null)
            return false;

        QuasaraUser usr = null;
        try {
            // The logon source matches thisWindowClosing: the trust module's server and user when
            // started from it, otherwise the server named in the id, or the default logon when the
            // id names none.
            QuasaraId targetId = new QuasaraId(docId);

            if (scanBatch.isFromTrustModul()) {
                // Zugang vom trust-Modul
                usr = new QuasaraMidware().logOnTrust(scanBatch.getTrustServer(), scanBatch.getTrustUserName(),
                        scanBatch.getTrustParameter());
            }
            else {
                if (StringUtils.isNotEmpty(targetId.server())) {
                    usr = new QuasaraMidware().logOn(targetId.server());
                }
                else {
                    usr = new QuasaraMidware().logOn();
                }
            }
        }
        catch (Exception e) {
            // A failed logon returns true, so the commit stops instead of going on past pending
            // work.
            ScanDialogs.showErrorMsg(this, ScanConstants.BUNDLE.getString("err.logon"));
            return true;
        }

        if (usr == null) {
            ScanDialogs.showErrorMsg(this, ScanConstants.BUNDLE.getString("err.logon"));
            return true;
        }

        // Post processing starts with a document count of 0 and runs on the post-processing
        // executor.
        startPostProcessing(usr, 0);

        return true;
    }

    /**
     * Undo previous disabling of ui components
     */
    public static void undoBusy(Map<Component, Boolean> components) {
        // Restores each component's enabled state from the map, which callers fill before
        // disabling the components.
        for (Map.Entry<Component, Boolean> entry : components.entrySet()) {
            entry.getKey().setEnabled(entry.getValue());
        }
    }

    @Override
    protected void buttonDeleteBatchActionPerformed(ActionEvent e) {
        batchDeleteAction();
    }

    /**
     * Delete current batch list and all files within the current documents
     */
    private void batchDeleteAction() {
        // Thumbnail threads are cancelled before the files are deleted, and the status panel is
        // removed afterwards.
        if (ScanDialogs.showConfirmMsg(this, ScanConstants.BUNDLE.getString("confirm.delete.batch"))) {
            panelDocs.cancleThreads();
            deleteBatch();
            removeStatusPanel();
        }
    }

    /**
     * Delete the current batch list and all files within the current documents
     */
    private void deleteBatch() {
        loadThread.interrupt();
        try {
            cursorBusy();
            // The processor clears its documents first, then every entry in the batch directory is
            // deleted through ScanUtils.deleteFile. Errors are dropped, and the labels are always
            // reset in finally.
            batchp.deleteAll();
            File orig = new File(inputDir);
            if (orig.exists()) {
                for (File file : orig.listFiles()) {
                    ScanUtils.deleteFile(file);
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            panelDocs.resetLabels();
            labelQueue.setText("");
            cursorReady();
        }
    }

    /**
     * Delete the current document
     */
    protected void deleteCurrentDocument() {
        // getSelectedIndex is -1 when no row is selected; any exception from the processor is
        // ignored.
        int row = listDocuments.getSelectedIndex();
        try {
            batchp.removeDocument(row);
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void menuItemBeendenActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Call BatchCommit method
     */
    @Override
    protected void menuItemCommitBatchActionPerformed(ActionEvent e) {
        batchCommitAction();
    }

    /**
     * Delete the current batch list and all files within the current documents
     */
    @Override
    protected void menuItemDeleteBatchActionPerformed(ActionEvent e) {
        batchDeleteAction();
    }

    /**
     * Split the current document at that position where the selected page is
     * located
     * 
     * @param batchPage
     *            The page which defines the start of the upcoming document
     */
    protected void splitDocument(BatchPage batchPage) {
        // Failures while splitting are ignored and the batch stays as it was.
        try {
            batchp.splitDocument(batchPage);
        }
        catch (Exception e) {
        }
    }

    /**
     * PERCENT is static and shared by every panel through this getter.
     */
    protected static int getPercent() {
        return PERCENT;
    }

    /**
     * Method to read the Barcode from a given page and set the read Barcode to
     * the label
     * 
     * @param page
     *            Batch page
     * @param label
     *            Batchlable which contains the Barcodepattern
     */
    protected void updateBarcode(BatchPage page, BatchLabel label) {
        // The page's document index is looked up in the processor; a page whose document is gone
        // is ignored. After the barcode is read, the tooltip is rebuilt from the page and the
        // label repainted.
        int document = page.getDocument();
        BatchDocument bDoc = batchp.getDocument(document);

        if (bDoc == null)
            return;

        try {
            batchp.readBarcode(page);
            label.setToolTipText(BatchLabel.createToolTipText(page));
            label.repaint();
        }
        catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Einlesen des Barcodes", e.getMessage());
        }
    }

    /**
     * Method to edit the Barcode
     * 
     * @param page
     *            Batch page
     * @param label
     *            Batch lable which contains the Barcodepattern
     */
    protected void editBarcode(BatchPage page, BatchLabel label) {
        int document = page.getDocument();
        BatchDocument bDoc = batchp.getDocument(document);

        if (bDoc == null)
            return;

        // While the update flag is set, editing is refused with a message instead of changing the
        // barcode.
        if (bTimerRunning) {
            ScanDialogs
                    .showInfoMsg("Das bearbeiten der Barcodes ist zur Zeit leider nicht möglich da die Scans aktualisiert werden.");
            return;
        }

        try {
            String barcode = page.getBarcode();
            EditBarcodeImpl editBarcode = new EditBarcodeImpl(this);
            // The edit dialog returns the new barcode string, which the processor stores on the
            // page before the tooltip is rebuilt.
            barcode = editBarcode.run(barcode);
            batchp.setBarcode(barcode, page);
            label.setToolTipText(BatchLabel.createToolTipText(page));
            label.repaint();
        }
        catch (Exception e1) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Bearbeiten des Barcodes", e1.getMessage());
        }
    }

    /**
     * Method to remove a page from the document. After removing it has to
     * check, if there exist empty document panels to remove them.
     * 
     * @param page
     *            Page which should be removed
     */
    protected void removePage(BatchPage page) {
        try {
            // Removing the last page can leave an empty document, which removeEmptyPanels then
            // drops; errors are ignored.
            batchp.removePage(page);
            removeEmptyPanels();
        }
        catch (Exception e) {
        }
    }

    /**
     * Method to edit a page (crop & rotate)
     * 
     * @param bl
     *            Batch Label
     */
    protected void editPage(final BatchLabel bl) {
        // Settings are copied from the UI and logged before the editor opens, so the editor works
        // with the current options.
        transferSettings();
        settings.saveSettingsToLog();

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    BatchViewer.this.cursorBusy();
                    ImagePanelImpl ip = new ImagePanelImpl(BatchViewer.this);
                    ip.start(bl);
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        });
    }

    /**
     * Main initialize method fills all predefined combo boxes and check which
     * barcode import is selected. Furthermore if no scan settings file was
     * loaded the method checks whether new setting files exist.
     */
    private void initialize() {
        // The combo boxes are filled before the enable checks run, because checkColorSelected
        // reads the color index. With the default true-color entry it enables JPEG and resets the
        // DPI to its first entry.
        fillDpiList();
        fillColorList();
        fillTumbnailQualityList();
        fillTumbnailSizeList();
        getRootPane().setDefaultButton(buttonStart);
        buttonStart.requestFocus();
        labelSliderInfinity.setText(sliderInfinity.getValue() + " Sec.");
        checkInfinitySliderEnabled();
        checkPageSepCountEnabled();
        checkColorSelected();
        checkJpegEnabled();

        // Check if Barcode package was loaded to classpath
        try {
            // Barcode support depends on whether the barcode class is on the classpath; without it
            // the barcode separation controls and menu are disabled for the whole session.
            Class.forName("tasman.bars.BarCode");
            barcodeEnabled = true;
        }
        catch (ClassNotFoundException e1) {
            barcodeEnabled = false;
            radioButtonSepBarcode.setEnabled(false);
            chckbxDifferentBarcode.setEnabled(false);
            menuItemBarcode.setEnabled(false);
        }

        // Without a file, default settings are used. A file in the home directory is redirected to
        // a per-user copy named "Scannen" plus DOT_KEYDOXSCAN in the user scan folder; when that
        // copy is missing, the home file is loaded, saved as the copy, and reloaded from it. Any
        // other file is loaded directly.
        if (settingsFile == null) {
            settings = new ScanSettings();
        }
        else {
            try {
                if (new File(QuasaraUtils.getHomePath()).getAbsolutePath()
                        .equals(settingsFile.getParentFile().getAbsolutePath())) {
                    File userSettingsFile = new File(QuasaraUtils.getUserDir("scan") + "/Scannen" + DOT_KEYDOXSCAN);
                    if (userSettingsFile.exists()) {
                        settingsFile = userSettingsFile;
                        settings = new ScanSettings(settingsFile);
                        try {
                            loadScanSettings();
                        }
                        catch (Exception e) {
                        }
                        finally {
                            setSettingsTitle();
                        }
                    }
                    else {
                        settings = new ScanSettings(settingsFile);
                        try {
                            loadScanSettings();
                            settings.save(userSettingsFile);
                            settingsFile = userSettingsFile;
                        }
                        catch (Exception e) {
                        }

                        settings = new ScanSettings(settingsFile);
                        try {
                            loadScanSettings();
                        }
                        catch (Exception e) {
                        }
                        finally {
                            setSettingsTitle();
                        }
                    }
                }
                else {
                    settings = new ScanSettings(settingsFile);
                    try {
                        loadScanSettings();
                    }
                    catch (Exception e) {
                    }
                    finally {
                        setSettingsTitle();
                    }
                }
            }
            catch (Exception e) {
            }
        }
        // Entry settings are loaded last; load errors are ignored.
        entrySettings = new EntrySettings(this);
        try {
            entrySettings.load();
        }
        catch (Exception e) {
        }
        // Set at the very end: until now transferSettings returns at once, so listeners that fire
        // while the controls are filled cannot write half-built values into the settings.
        loaded = true;
    }

    /**
     * Change titlebar to display the current scan settings file
     */
    private void setSettingsTitle() {

        // The title is the bundle text, Main.SCAN_VERSION and the file name; if building it
        // throws, the version is left out. Without a settings file the title is not touched.
        if (settingsFile != null) {
            try {
                setTitle(ScanConstants.BUNDLE.getString(BATCH_VIEWER_FORM_THIS_TITLE) + " "
                        + Main.SCAN_VERSION + " - " + settingsFile.getName());
            }
            catch (Exception e1) {
                setTitle(ScanConstants.BUNDLE.getString(BATCH_VIEWER_FORM_THIS_TITLE) + " - "
                        + settingsFile.getName());
            }

        }
    }

    private void fillTumbnailQualityList() {
        // Items are strings, so the numeric default is converted with String.valueOf to match one
        // of them.
        cbThumbQuality.addItem("1");
        cbThumbQuality.addItem("2");
        cbThumbQuality.addItem("3");
        cbThumbQuality.addItem("4");
        cbThumbQuality.addItem("5");
        THUMB_QUALITY = ScanConstants.THUMB_QUALITY_DEFAULT;
        cbThumbQuality.setSelectedItem(String.valueOf(THUMB_QUALITY));
    }

    private void fillTumbnailSizeList() {
        // Items carry a "%" suffix, so the selection is made with PERCENT + "%", for example 50
        // becomes "50%"; a value with no matching item selects nothing new.
        cbThumbSize.addItem("100%");
        cbThumbSize.addItem("75%");
        cbThumbSize.addItem("50%");
        cbThumbSize.addItem("25%");
        cbThumbSize.addItem("20%");
        cbThumbSize.addItem("10%");
        cbThumbSize.addItem("5%");
        PERCENT = ScanConstants.THUMB_SIZE_DEFAULT;
        cbThumbSize.setSelectedItem(PERCENT + "%");
    }

    /**
     * Fill the DPI resolution combo box with different values
     */
    private void fillDpiList() {
        // Index 0 makes 150 DPI the starting resolution.
        comboBoxDpi.addItem("150");
        comboBoxDpi.addItem("200");
        comboBoxDpi.addItem("300");
        comboBoxDpi.addItem("400");
        comboBoxDpi.addItem("500");
        comboBoxDpi.addItem("600");
        comboBoxDpi.setSelectedIndex(0);
    }

    /**
     * Fill the colored mode combo box with different values (BW, Grey, True)
     */
    private void fillColorList() {
        // The item order defines the color index stored in the settings: 0 black and white, 1
        // gray, 2 true color; true color is preselected.
        comboBoxColor.addItem(QuasaraLocale.getString("caption.scan.color_bw"));
        comboBoxColor.addItem(QuasaraLocale.getString("caption.scan.color_gray"));
        comboBoxColor.addItem(QuasaraLocale.getString("caption.scan.color_true"));
        comboBoxColor.setSelectedIndex(2);
    }

    /**
     * Enable/Disable the slider that can set the time (in sec) to wait before
     * rescanning in Infinite mode
     */
    private void checkInfinitySliderEnabled() {
        // The slider and its label follow the infinity checkbox, and the TWAIN dialog option is
        // disabled in infinity mode; the feeder rules are applied afterwards.
        labelSliderInfinity.setEnabled(checkBoxInfinity.isSelected());
        sliderInfinity.setEnabled(checkBoxInfinity.isSelected());
        checkBoxTwainGui.setEnabled(!(checkBoxInfinity.isSelected()));
        checkFeederEnabled();
    }

    private void checkFeederEnabled() {
        // With the feeder, duplex, infinity mode and all separation modes can be used, barcode
        // only with the barcode package present. With the flatbed, separation is forced to "none"
        // and all these options are disabled.
        if (radioButtonFeeder.isSelected()) {
            checkBoxDuplex.setEnabled(true);
            checkBoxInfinity.setEnabled(true);
            radioButtonSepNo.setEnabled(true);
            radioButtonSepBarcode.setEnabled(barcodeEnabled);
            chckbxDifferentBarcode.setEnabled(radioButtonSepBarcode.isSelected());
            radioButtonSepCount.setEnabled(true);
        }
        else {
            checkBoxDuplex.setEnabled(false);
            checkBoxInfinity.setEnabled(false);
            radioButtonSepNo.setSelected(true);
            radioButtonSepNo.setEnabled(false);
            radioButtonSepBarcode.setEnabled(false);
            chckbxDifferentBarcode.setEnabled(false);
            radioButtonSepCount.setEnabled(false);
        }
    }

    /**
     * Enable/Disable textbox and label for page separation
     */
    private void checkPageSepCountEnabled() {
        // The page count is editable only for count separation with the feeder; the extra barcode
        // option follows barcode separation with the feeder in the same way.
        if (radioButtonSepCount.isSelected() && radioButtonFeeder.isSelected()) {
            textFieldPages.setEnabled(true);
            labelPages.setEnabled(true);
        }
        else {
            textFieldPages.setEnabled(false);
            labelPages.setEnabled(false);
        }
        chckbxDifferentBarcode.setEnabled((radioButtonSepBarcode.isSelected() && radioButtonFeeder.isSelected()));

    }

    /**
     * Enable/Disable the Jpeg option (If a color is selected then Jpeg is
     * enabled)
     */
    private void checkColorSelected() {
        // Gray or true color (index above 0) allows JPEG and resets the DPI to its first entry,
        // 150; black and white turns JPEG off and leaves the DPI list enabled.
        if (comboBoxColor.getSelectedIndex() > 0) {
            checkBoxJpeg.setEnabled(true);
            checkJpegEnabled();
            comboBoxDpi.setSelectedIndex(0);
        }
        else {
            checkBoxJpeg.setEnabled(false);
            spinnerJpeg.setEnabled(false);
            labelPercent.setEnabled(false);
            comboBoxDpi.setEnabled(true);
        }
    }

    private void checkJpegEnabled() {
        // The quality spinner works only while JPEG is both enabled and ticked, and it gets the
        // focus when it turns on.
        if (checkBoxJpeg.isEnabled() && checkBoxJpeg.isSelected()) {
            spinnerJpeg.setEnabled(true);
            labelPercent.setEnabled(true);
            spinnerJpeg.requestFocus();
        }
        else {
            spinnerJpeg.setEnabled(false);
            labelPercent.setEnabled(false);
        }
    }

    /**
     * Main callback method that allows setting up the scanner and beginning to
     * scan. The scan process is demonstrated within the scan thread class
     * 
     * @see ScanThread
     */
    @Override
    protected void buttonStartActionPerformed(ActionEvent e) {
        // While the scan thread is alive, a press is a stop request: in infinity mode, after
        // confirmation, the thread is cancelled; otherwise the press only removes the status
        // panel.
        if (getScanThread() != null && getScanThread().isAlive()) {
            removeStatusPanel();
            if (checkBoxInfinity.isSelected() && ScanDialogs.showConfirmMsg(this, "Endlosmodus abbrechen?")) {
                getScanThread().cancel();
            }
            return;
        }

        // check whether selected scanner is connected
        try {
            // The connected TWAIN sources are listed by name; a listing error leaves the list
            // empty.
            List<String> sources = new ArrayList<>();
            try {
                TwainSource[] listSources = TwainManager.listSources();
                for (TwainSource twainSource : listSources)
                    sources.add(twainSource.toString());
            }
            catch (TwainException ex) {
            }

            String scanner = labelScanner.getText();
            TwainManager.close();
            // TWAIN sources are checked on Windows only; elsewhere start() takes the SANE source
            if (PlatformUtils.isWindows() && (scanner == null || scanner.isEmpty() || !sources.contains(scanner))) {
                ScanDialogs
                        .showInfoMsg(
                                this,
                                "Der ausgewählte Scanner ist nicht angeschlossen. Bitte schließen Sie ihn an oder wählen Sie einen anderen Scanner aus.");
                return;
            }
        }
        catch (TwainException ex) {
        }

        // Order matters: settings are taken from the UI and logged, a new ScanThread is created,
        // the processor gets the settings and opens a new document, and only then does the thread
        // start, so the first page lands in the new document.
        removeStatusPanel();
        transferSettings();
        settings.saveSettingsToLog();
        setScanThread(new ScanThread(this)); // Create new scanning thread
        batchp.setSettings(settings);
        batchp.startNewDocument(); // Start a new document within the scan
                                   // process
        setScanning(true);
        getScanThread().start(); // Begin scanning process
    }

    /**
     * Get Scan settings
     * 
     * @return settings
     * @see ScanSettings
     */
    public ScanSettings getSettings() {
        return settings;
    }

    /**
     * Set status to (busy) while scanning
     */
    public void setBusy(boolean isBusy) {
        // In infinity mode Start stays enabled and shows a stop icon while busy, because a second
        // press cancels the run; otherwise it is disabled until busy ends.
        if (isBusy) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            menuSettings.setEnabled(false);
            mntmImport.setEnabled(false);
            rdbtnHorizontal.setEnabled(false);
            rdbtnVertikal.setEnabled(false);
            if (settings.isInfinityMode()) {
                buttonStart.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/stop.png")));
            }
            else {
                buttonStart.setEnabled(false);
            }
        }
        else {
            menuSettings.setEnabled(true);
            mntmImport.setEnabled(true);
            rdbtnHorizontal.setEnabled(true);
            rdbtnVertikal.setEnabled(true);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if (settings.isInfinityMode()) {
                buttonStart.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/start.png")));
                buttonStart.setEnabled(true);
            }
            else {
                buttonStart.setEnabled(true);
            }
        }
    }

    /**
     * Returns the current input directory
     * 
     * @return The directory
     */
    public String getInputDir() {
        return inputDir;
    }

    /**
     * Callback that calls the Save-Dialog
     */
    @Override
    protected void buttonSaveActionPerformed(ActionEvent e) {
        saveSettingsToFile(settingsFile);
    }

    /**
     * Transfer all selected scan settings to the current settings object
     * 
     * @see ScanSettings
     */
    protected void transferSettings() {
        // Returns at once until initialize has finished. Each disabled control writes false
        // instead of its checked state; for example, with the flatbed selected the duplex box is
        // disabled, so duplex is stored as false even if it is still ticked.
        if (!loaded)
            return;
        // The scanner name is stored only when a source was found.
        if (source != null)
            settings.setScanner(labelScanner.getText());
        if (checkBoxDuplex.isEnabled()) {
            settings.setDuplex(checkBoxDuplex.isSelected());
        }
        else {
            settings.setDuplex(false);
        }
        if (checkBoxInfinity.isEnabled()) {
            settings.setInfinityMode(checkBoxInfinity.isSelected());
            // The wait time is stored only while the slider is active; otherwise the earlier value
            // stays.
            if (sliderInfinity.isEnabled() && checkBoxInfinity.isSelected()) {
                settings.setInfinityTime(sliderInfinity.getValue());
            }
        }
        else {
            settings.setInfinityMode(false);
        }
        if (checkBoxJpeg.isEnabled()) {
            settings.setJpeg(checkBoxJpeg.isSelected());
        }
        else {
            settings.setJpeg(false);
        }
        // The spinner value is cast to Integer; if that fails, a message asks for a whole number
        // from 1 to 100 and the quality is left unchanged.
        if (spinnerJpeg.isEnabled()) {
            try {
                settings.setQuality((Integer) spinnerJpeg.getValue());
            }
            catch (Exception e2) {
                ScanDialogs.showInfoMsg(this,
                        "Das Feld \"JPEG Qualität\" muss eine Ganzzahl zwischen 1 und 100 enthalten.");
            }
        }
        if (checkBoxReco.isEnabled()) {
            settings.setChangeIndex(checkBoxReco.isSelected());
        }
        else {
            settings.setChangeIndex(false);
        }
        if (checkBoxTwainGui.isEnabled()) {
            settings.setGui(checkBoxTwainGui.isSelected());
        }
        else {
            settings.setGui(false);
        }
        if (radioButtonFeeder.isEnabled()) {
            settings.setFeed(radioButtonFeeder.isSelected());
        }
        else {
            settings.setFeed(false);
        }
        if (radioButtonFlatbed.isEnabled()) {
            settings.setFlat(radioButtonFlatbed.isSelected());
        }
        else {
            settings.setFlat(false);
        }
        if (radioButtonSepBarcode.isEnabled()) {
            settings.setBarcodeSeparator(radioButtonSepBarcode.isSelected());
            settings.setBarcodeDifferent(chckbxDifferentBarcode.isSelected());
        }
        else {
            settings.setBarcodeSeparator(false);
            settings.setBarcodeDifferent(false);
        }
        if (radioButtonSepCount.isEnabled()) {
            settings.setSep(radioButtonSepCount.isSelected());
        }
        else {
            settings.setSep(false);
        }
        if (radioButtonSepNo.isEnabled()) {
            settings.setNoSep(radioButtonSepNo.isSelected());
        }
        else {
            settings.setNoSep(false);
        }
        // The page count is stored as text and only while the field is enabled.
        if (textFieldPages.isEnabled()) {
            settings.setSepCount(textFieldPages.getText());
        }
        if (comboBoxColor.isEnabled()) {
            settings.setColor(comboBoxColor.getSelectedIndex());
        }

        // The DPI is stored as the item text, for example "300".
        Object selectedItem = comboBoxDpi.getSelectedItem();
        if (selectedItem != null) {
            settings.setDpi(selectedItem.toString());
        }
        settings.setAlignmentHorizontal(rdbtnHorizontal.isSelected());
        try {
            // "25%" is stored as 25; parse errors leave the stored values unchanged.
            settings.setThumbnailSize(Integer.parseInt(cbThumbSize.getSelectedItem().toString().replace("%", "")));
        }
        catch (Exception e) {
        }
        try {
            settings.setThumbnailQuality(Integer.parseInt(cbThumbQuality.getSelectedItem().toString()));
        }
        catch (Exception e) {
        }
    }

    /**
     * Saves the current scan settings to configuration file (*.keydoxscan).
     * Exceptions during this process are handled within the thread
     */
    private void saveSettingsToFile(final File targetFile) {
        // Runs on a thread named "save". With no target, a chooser asks for a file; a name without
        // one of the two extensions gets DOT_KEYDOXSCAN appended, for example "office" becomes
        // "office.keydoxscan". Declining to overwrite ends without saving or retitling, and a new
        // file is created empty first. If the chooser is cancelled, the current settingsFile, when
        // set, is still written.
        Runnable save = new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.cursorBusy();
                boolean setTitle = true;
                try {
                    if (targetFile == null) {
                        JFileChooser chooser = new JFileChooser();
                        chooser.setDialogTitle("Quasara - Scaneinstellungen speichern");
                        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        chooser.setFileFilter(new FileFilter() {
                            @Override
                            public String getDescription() {
                                return "Quasara Scan (.kdxscan,.keydoxscan)";
                            }

                            @Override
                            public boolean accept(File f) {
                                // Directories are accepted so the user can move through folders in
                                // the chooser.
                                if (f.isFile() && (f.getName().endsWith(DOT_KDXSCAN) || f.getName().endsWith(DOT_KEYDOXSCAN))) {
                                    return true;
                                }
                                else if (f.isDirectory()) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        chooser.setAcceptAllFileFilterUsed(false);

                        if (chooser.showSaveDialog(BatchViewer.this) == JFileChooser.APPROVE_OPTION) {
                            String sett = chooser.getSelectedFile().toString();
                            if (!chooser.getSelectedFile().getName().endsWith(DOT_KDXSCAN)
                                    && !chooser.getSelectedFile().getName().endsWith(DOT_KEYDOXSCAN)) {
                                sett += DOT_KEYDOXSCAN;
                            }
                            File file = new File(sett);

                            if (file.exists()) {
                                boolean showConfirmMsg = ScanDialogs.showConfirmMsg(BatchViewer.this,
                                        "Soll die vorhandene Datei überschrieben werden?");
                                if (!showConfirmMsg) {
                                    setTitle = false;
                                    return;
                                }
                            }
                            else {
                                try {
                                    file.createNewFile();
                                }
                                catch (IOException e1) {
                                }
                            }
                            settingsFile = file;
                        }
                    }

                    // The UI values are taken only after the dialog, so the file gets the state at
                    // the moment of saving.
                    transferSettings();
                    if (settingsFile != null) {
                        try {
                            settings.save(settingsFile);
                        }
                        catch (Exception e) {
                            ScanDialogs.showErrorMsg(BatchViewer.this,
                                    "Fehler beim Speichern der Einstellungen: " + e.getLocalizedMessage());
                        }
                    }
                }
                finally {
                    BatchViewer.this.cursorReady();
                    // The title is refreshed unless the user declined to overwrite.
                    if (setTitle)
                        setSettingsTitle();
                }
            }
        };

        new Thread(save, "save").start();
    }

    /**
     * Implements a dialog for the barcode settings
     */
    @Override
    protected void menuItemBarcodeActionPerformed(ActionEvent e) {
        // Errors from the barcode settings dialog are shown instead of being passed up.
        BarcodeSettings bset = new BarcodeSettings(this);
        try {
            bset.showSettings();
        }
        catch (Exception e1) {
            QuasaraDialogs.showErrorMsg(e1.getMessage());
        }

    }

    /**
     * Show Dialog to export the scanned documents to the Quasara Server
     */
    @Override
    protected void menuItemQuasaraActionPerformed(ActionEvent e) {
        quasaraAction();
    }

    private void quasaraAction() {
        // A fresh latch per call; it is counted down in finally, so a waiting commit is released
        // even if the dialog throws. setLabelInfo2 then shows the chosen target.
        cdlQuasaraAction = new CountDownLatch(1);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.cursorBusy();
                try {
                    if (settings == null)
                        transferSettings();
                    QuasaraTargetDialog dia = new QuasaraTargetDialog(BatchViewer.this);
                    try {
                        dia.showSettings();
                        setLabelInfo2();
                    }
                    catch (Exception e1) {
                        QuasaraDialogs.showErrorMsg(e1.getMessage());
                    }
                }
                finally {
                    cdlQuasaraAction.countDown();
                    BatchViewer.this.cursorReady();
                }
            }
        };
        new Thread(task, "quasaraAction").start();
    }

    /**
     * Show Dialog to deselect the settings and re-select the settings
     * (.keydoxscan)
     */
    private void openSettings() {
        // Runs on the event thread. The chosen file replaces settingsFile and the settings object;
        // this title uses QuasaraUtils.getVersion, and load errors are reported under the code
        // "SC#001.openSettings".
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.cursorBusy();
                try {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setDialogTitle("Quasara - Scaneinstellungen öffnen");
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    chooser.setFileFilter(new FileFilter() {
                        @Override
                        public String getDescription() {
                            return "Quasara Scan (.kdxscan,.keydoxscan)";
                        }

                        @Override
                        public boolean accept(File f) {
                            if (f.isFile() && (f.getName().endsWith(DOT_KDXSCAN) || f.getName().endsWith(DOT_KEYDOXSCAN))) {
                                return true;
                            }
                            else if (f.isDirectory()) {
                                return true;
                            }

                            return false;
                        }
                    });
                    chooser.setAcceptAllFileFilterUsed(false);
                    if (chooser.showOpenDialog(BatchViewer.this) == JFileChooser.APPROVE_OPTION) {
                        settingsFile = chooser.getSelectedFile();

                        settings = new ScanSettings(settingsFile);

                        try {
                            setTitle(ScanConstants.BUNDLE.getString(BATCH_VIEWER_FORM_THIS_TITLE) + " "
                                    + QuasaraUtils.getVersion() + " - " + settingsFile.getName());
                        }
                        catch (Exception e1) {
                            setTitle(ScanConstants.BUNDLE.getString(BATCH_VIEWER_FORM_THIS_TITLE) + " - "
                                    + settingsFile.getName());
                        }

                        try {
                            loadScanSettings();
                        }
                        catch (Exception e) {
                            ScanDialogs.showExceptionMsg(BatchViewer.this, "SC#001.openSettings", e.getMessage());
                        }
                    }
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        });
    }

    /**
     * settings.load must come first. Setting the controls fires their listeners, which recompute
     * the enabled states from the loaded values.
     */
    private void loadScanSettings() throws Exception {
        settings.load();
        setSource(settings.getScanner());
        checkBoxDuplex.setSelected(settings.isDuplex());
        checkBoxInfinity.setSelected(settings.isInfinityMode());
        checkBoxJpeg.setSelected(settings.isJpeg());
        checkBoxReco.setSelected(settings.isChangeIndex());
        checkBoxTwainGui.setSelected(settings.isGui());
        textFieldPages.setText(String.valueOf(settings.getSepCount()));
        radioButtonFeeder.setSelected(settings.isFeed());
        radioButtonFlatbed.setSelected(settings.isFlat());
        radioButtonSepBarcode.setSelected(settings.isBarcodeSeparator());
        chckbxDifferentBarcode.setSelected(settings.isBarcodeDifferent());
        radioButtonSepCount.setSelected(settings.isSep());
        radioButtonSepNo.setSelected(settings.isNoSep());
        // The index follows the item order in fillColorList, 0 to 2.
        comboBoxColor.setSelectedIndex(settings.getColor());
        comboBoxDpi.setSelectedItem(settings.getDpi());
        setLabelInfo2();
        // The JPEG quality is applied only when JPEG is on; otherwise the spinner keeps its value.
        if (settings.isJpeg())
            spinnerJpeg.setValue(settings.getQuality());
        sliderInfinity.setValue(settings.getInfinityTime());
        // PERCENT and THUMB_QUALITY come straight from the settings, so they hold the stored
        // values even when no combo item matches them.
        PERCENT = settings.getThumbnailSize();
        cbThumbSize.setSelectedItem(ScanConstants.THUMB_SIZE_DEFAULT);
        cbThumbSize.setSelectedItem(PERCENT + "%");
        THUMB_QUALITY = settings.getThumbnailQuality();
        cbThumbQuality.setSelectedItem(ScanConstants.THUMB_QUALITY_DEFAULT);
        cbThumbQuality.setSelectedItem(String.valueOf(THUMB_QUALITY));
        // Selecting the radio button fires rdbtnHorizontalItemStateChanged, which reloads the
        // batch in the new layout.
        horizontal = settings.isAlignmentHorizontal();

        if (horizontal) {
            rdbtnHorizontal.setSelected(true);
        }
        else {
            rdbtnVertikal.setSelected(true);
        }
    }

    /**
     * Save the information about the windows layout and position.
     */
    @Override
    protected void menuItemPositionActionPerformed(ActionEvent e) {
        // Stores the current window position and size.
        saveSettings();
    }

    /**
     * Quit menu item: runs the same closing routine as closing the window
     */
    @Override
    protected void menuItemQuitActionPerformed(ActionEvent e) {
        // Passes null as the event; thisWindowClosing passes it on unchanged to its second pass.
        thisWindowClosing(null);
    }

    /**
     * This method exits all main modules
     */
    private void exit() {
        // System.exit ends the JVM, including the scheduler and any post-processing thread still
        // running.
        dispose();
        System.exit(0);
    }

    public void exitScannerStartedFromViewer(boolean isCanceled) {
        // The result is reported synchronously with the cancel flag and the scanned document
        // before the window is disposed and the JVM exits.
        PollingWriterToViewer pollingWriterToViewer = new PollingWriterToViewer(isCanceled, documentScannerToViewer,
                this);
        pollingWriterToViewer.run();
        dispose();
        System.exit(0);

    }

    /**
     * Show SAP settings window
     */
    @Override
    protected void menuItemSAPActionPerformed(ActionEvent e) {
        // The SAP settings window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SAPSettings sapSettings = new SAPSettings(BatchViewer.this);
                sapSettings.pack();
                sapSettings.setVisible(true);
            }
        });
    }

    /**
     * Save all scan settings to the currently selected settings file
     * (*.keydoxscan)
     */
    @Override
    protected void menuItemSaveActionPerformed(ActionEvent e) {
        saveSettingsToFile(settingsFile);
    }

    /**
     * Save all scan settings to a selected settings file (*.keydoxscan)
     */
    @Override
    protected void menuItemSaveAsActionPerformed(ActionEvent e) {
        saveSettingsToFile(null);
    }

    /**
     * Show Dialog to select the scanner from a List of all available
     * (installed) scanners
     */
    @Override
    protected void menuItemScannerActionPerformed(ActionEvent e) {

        // The TWAIN manager is closed before listing, so the listing starts fresh; the dialog
        // preselects the scanner name shown on the label.
        try {
            TwainManager.close();
        }
        catch (TwainException e1) {
            QuasaraDialogs.showErrorMsg(e1.getMessage());
        }

        Runnable selectScanner = new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.cursorBusy();
                try {
                    List<String> sources = new ArrayList<>();
                    TwainManager.close();
                    try {
                        TwainSource[] listSources = TwainManager.listSources();
                        for (TwainSource twainSource : listSources)
                            sources.add(twainSource.toString());
                    }
                    catch (TwainException ex) {
                    }
                    String scanner = labelScanner.getText();
                    SelectSource selectSource = new SelectSource(BatchViewer.this, sources, scanner);
                    selectSource.setVisible(true);
                    TwainManager.close();
                }
                catch (Exception ex) {
                    ScanDialogs.showExceptionMsg(BatchViewer.this, ScanConstants.BUNDLE.getString("err.selectScanner"),
                            ex.getMessage());
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        };
        SwingUtilities.invokeLater(selectScanner);
    }

    /**
     * Updates the BatchPanel with a new image
     * 
     */
    public void addNewPage(File outFile) {
        // Each scanned or imported file is added to the current document; errors are shown under
        // the code "SC#001.addFile".
        try {
            batchp.addNewPage(outFile);
        }
        catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "SC#001.addFile", e.getMessage());
        }
    }

    /**
     * Show Dialog to deselect the settings and re-select the settings
     * (.keydoxscan)
     */
    @Override
    protected void buttonLoadActionPerformed(ActionEvent e) {
        openSettings();
    }

    /**
     * Show Dialog to deselect the settings and re-select the settings
     * (.keydoxscan)
     */
    @Override
    protected void menuItemOpenActionPerformed(ActionEvent e) {
        openSettings();
    }

    /**
     * Ask the user if the current settings should be saved.
     */
    @Override
    protected void thisWindowClosing(WindowEvent e) {

        // Closing runs in two passes. The first pass (renameDone false) shows a wait message and,
        // on the event thread, stops the rename scheduler, waits up to two minutes for it, runs
        // the final rename, sets renameDone and calls this method again. The second pass does the
        // actual shutdown.
        if (renameDone) {
            scrollPaneDocs.setViewportView(new JPanel());
            scrollPaneDocs.revalidate();
            if (settingsFile != null) {
                // UI values are taken before isChanged, so unsaved edits in the controls count as
                // changes.
                transferSettings();
                if (settings.isChanged()) {
                    boolean showConfirmMsg = ScanDialogs.showConfirmMsg(this,
                            "Sollen die aktuellen Einstellungen gespeichert werden?");
                    if (showConfirmMsg) {
                        try {
                            settings.save(settingsFile);
                        }
                        catch (Exception e1) {
                            ScanDialogs.showErrorMsg(this,
                                    "Fehler beim Speichern der Einstellungen: " + e1.getLocalizedMessage());
                        }
                    }
                }
            }
            // shutdown only refuses new tasks; the exit below then ends the process.
            if (postProcessor != null) {
                postProcessor.shutdown();
            }

            if (source != null) {
                try {
                    Morena.close();
                }
                catch (MorenaException e1) {
                    QuasaraDialogs.showErrorMsg(e1.getMessage());
                }
            }

            // To log off, a user is obtained the same way checkPost does, from the trust module,
            // the target id's server or the default logon, and then logged off. Failures are
            // ignored so closing goes on.
            if (settings.isQuasaraLogoff()) {
                QuasaraUser kdxUser;
                try {
                    String strTargetId = settings.getTargetid();
                    if (scanBatch.isFromTrustModul()) {
                        // Zugang vom trust-Modul
                        kdxUser = new QuasaraMidware().logOnTrust(scanBatch.getTrustServer(),
                                scanBatch.getTrustUserName(), scanBatch.getTrustParameter());
                    }
                    else if (StringUtils.isNotEmpty(strTargetId)) {
                        QuasaraId targetId = new QuasaraId(settings.getTargetid());
                        if (StringUtils.isNotEmpty(targetId.server())) {
                            kdxUser = new QuasaraMidware().logOn(targetId.server());
                        }
                        else {
                            kdxUser = new QuasaraMidware().logOn();
                        }
                    }
                    else {
                        kdxUser = new QuasaraMidware().logOn();
                    }

                    if (kdxUser != null) {
                        kdxUser.logOff();
                    }
                }
                catch (Exception e2) {
                }
            }
            // In viewer mode a wait message replaces the thumbnails before the result is reported
            // as cancelled and the process exits.
            if (isStartedFromViewer()) {
                JPanel panel = new JPanel();
                JLabel label = new JLabel("<html><h1>Bitte warten, Anwendung wird geschlossen.</h1></html>");
                panel.add(label);
                scrollPaneDocs.setViewportView(panel);
                scrollPaneDocs.revalidate();
                exitScannerStartedFromViewer(true);
            }
            else {
                exit();
            }
        }
        else {
            JPanel panel = new JPanel();
            JLabel label = new JLabel("<html><h1>Bitte warten, Anwendung wird geschlossen.</h1></html>");
            panel.add(label);
            scrollPaneDocs.setViewportView(panel);
            scrollPaneDocs.revalidate();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // awaitTermination runs on the event thread, so the window does not respond
                    // while the last rename check finishes, for two minutes at most.
                    renameCheck.shutdown();
                    try {
                        renameCheck.awaitTermination(2, TimeUnit.MINUTES);
                    }
                    catch (InterruptedException e1) {
                        QuasaraDialogs.showErrorMsg(e1.getMessage());
                    }
                    CheckRenameTask.rename(BatchViewer.this);
                    renameDone = true;
                    thisWindowClosing(e);
                }

            });
        }

    }

    /**
     * Callback which shows the extern import settings
     */
    @Override
    protected void menuItemExternActionPerformed(ActionEvent e) {
        // Errors from the external import settings are shown instead of being passed up.
        ExternalImport ei = new ExternalImport(this);
        try {
            ei.showSettings();
        }
        catch (Exception e1) {
            QuasaraDialogs.showErrorMsg(e1.getMessage());
        }
    }

    @Override
    protected void checkBoxInfinityItemStateChanged(ItemEvent e) {
        checkInfinitySliderEnabled();
    }

    @Override
    protected void sliderInfinityStateChanged(ChangeEvent e) {
        // The label shows the wait time in seconds, for example "30 Sec.".
        labelSliderInfinity.setText(sliderInfinity.getValue() + " Sec.");
    }

    @Override
    protected void radioButtonFlatbedItemStateChanged(ItemEvent e) {
        checkFeederEnabled();
    }

    public void saveSettings() {
        // save window position/size in settings.xml
        try {
            // The current bounds are written as x, y, width and height under the bounds node, and
            // the whole scannen node is stored back.
            DocNode scannen = QuasaraUtils.getSettings(SCANNEN);
            DocNode nodeBounds = scannen.findNode(BOUNDS, true);
            nodeBounds.setValue(X, getBounds().x);
            nodeBounds.setValue(Y, getBounds().y);
            nodeBounds.setValue(WIDTH, getBounds().width);
            nodeBounds.setValue(HEIGHT, getBounds().height);
            QuasaraUtils.setSettings(scannen);
        }
        catch (Exception e) {
            ScanDialogs.showExceptionMsg("Fehler beim Speichern der Einstellungen", e.getMessage());
        }
    }

    /**
     * load window position/size from settings.xml. Default 0,0, width 1000,
     * height 800.
     */
    public void loadSettings() {
        // load window position/size in settings.xml
        try {
            // A missing scannen node gives an error message; a missing bounds node gives position
            // 0,0 with the default viewer size; otherwise the stored rectangle is used. Only
            // XmlDocException is reported, and other errors are ignored.
            DocNode scannen = QuasaraUtils.getSettings(SCANNEN);
            if (scannen == null) {
                ScanDialogs.showErrorMsg(this, "Scannen-Einstellungen nicht vorhanden");
            }
            else {
                DocNode docBounds = scannen.findNode(BOUNDS);
                if (docBounds == null)
                    setBounds(new Rectangle(0, 0, ScanSettings.VIEWER_WIDTH_DEFAULT, ScanSettings.VIEWER_HEIGHT_DEFAULT));
                else {
                    setBounds(new Rectangle(docBounds.getInteger(X), docBounds.getInteger(Y),
                            docBounds.getInteger(WIDTH), docBounds.getInteger(HEIGHT)));
                }
            }
        }
        catch (XmlDocException e) {
            ScanDialogs.showExceptionMsg("Settings konnten nicht gelesen werden", e.getMessage());
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void radioButtonFeederItemStateChanged(ItemEvent e) {
        checkFeederEnabled();
    }

    @Override
    protected void comboBoxColorItemStateChanged(ItemEvent e) {
        checkColorSelected();
    }

    @Override
    protected void checkBoxJpegItemStateChanged(ItemEvent e) {
        checkJpegEnabled();
    }

    @Override
    protected void cbThumbQualityItemStateChanged(ItemEvent e) {
        // The quality is read straight from the item text, "1" to "5".
        THUMB_QUALITY = Integer.parseInt(cbThumbQuality.getSelectedItem().toString());
    }

    @Override
    protected void radioButtonSepCountItemStateChanged(ItemEvent e) {
        // activate the page separation value
        labelPages.setEnabled(radioButtonSepCount.isSelected());
        // Unlike the other controls, this handler writes the separation mode and page count into
        // the settings at once, not through transferSettings.
        textFieldPages.setEnabled(radioButtonSepCount.isSelected());
        settings.setSep(radioButtonSepCount.isSelected());
        settings.setSepCount(textFieldPages.getText());
    }

    /**
     * Only the processor gets the new settings; the settings field of this window is not replaced.
     */
    public void setSettings(ScanSettings newSettings) {
        batchp.setSettings(newSettings);
    }

    /**
     * Get the current thumbnail quality
     */
    public static int getThumbQuality() {
        // Static, so thumbnail code can read the quality without a reference to the window.
        return THUMB_QUALITY;
    }

    public void enabledCommitBatch(boolean b) {
        // Button and menu item are switched together so the two ways to commit stay in step.
        buttonCommitBatch.setEnabled(b);
        menuItemCommitBatch.setEnabled(b);
        buttonCommitBatch.validate();
    }

    public void setLabelQueue(int size) {
        // Counts below 2 hide the queue; for example 1 clears both labels, while 5 shows "5" with
        // its caption.
        if (size < 2) {
            labelQueue.setText("");
            lblNochZuVerarbeitende.setText("");
        }
        else {
            labelQueue.setText(String.valueOf(size));
            lblNochZuVerarbeitende.setText("Noch zu verarbeitende Seiten:");
        }

    }

    public void setSource(String selectedItem) {
        // On Linux it returns at once and the SANE source chosen in start() stays. Elsewhere every
        // TWAIN source is compared by name and each match replaces source and the label text; with
        // no match both stay as they were. The manager is always closed in finally.
        if (PlatformUtils.isLinux()) {
            // Use Morena's Sane extension if Linux is the platform
            return;
        }

        try {
            TwainManager.close();
            TwainSource[] listSources = TwainManager.listSources();

            for (TwainSource twainSource : listSources) {
                if (twainSource == null) {
                    continue;
                }
                String strSource = twainSource.toString();
                if (strSource.equals(selectedItem)) {
                    source = twainSource;
                    labelScanner.setText(strSource);
                }
            }
        }
        catch (Exception e) {
            QuasaraDialogs.showErrorMsg(e.getMessage());
        }
        finally {
            try {
                TwainManager.close();
            }
            catch (TwainException e) {
                QuasaraDialogs.showErrorMsg(e.getMessage());
            }
        }

    }

    @Override
    protected void menuItemHelpActionPerformed(ActionEvent e) {
        // Execute in seperate thread to allow GUI to execute other things
        // while the help is being shown
        Runnable startHelp = new Runnable() {
            @Override
            public void run() {
                BatchViewer.this.cursorBusy();
                try {
                    // The help page lies under the home path in jkdx/scanning/doc. The
                    // three-argument URI constructor quotes characters such as spaces, so the path
                    // can be browsed as a file URI. Without browse support, Windows opens it with
                    // "cmd /c start"; other systems do nothing.
                    String helpFile = Tools.includeTrailingBackslash(QuasaraUtils.getHomePath()) + "jkdx" + Tools.FS
                            + "scanning" + Tools.FS + "doc" + Tools.FS + "index.html";
                    Desktop awtDesktop = Desktop.getDesktop();
                    if (awtDesktop.isSupported(Desktop.Action.BROWSE)) {
                        URI help = new URI("file", helpFile, null);
                        awtDesktop.browse(help);
                    }
                    else if (System.getProperty("os.name").indexOf("Windows") > -1) {
                        List<String> cmd = new ArrayList<String>();
                        cmd.add("cmd");
                        cmd.add("/c");
                        cmd.add("start");
                        cmd.add(helpFile);
                        ProcessBuilder proc = new ProcessBuilder(cmd);
                        proc.start();
                    }
                }
                catch (Exception ex) {
                    ScanDialogs.showExceptionMsg(BatchViewer.this, ScanConstants.BUNDLE.getString("err.open-help"),
                            ex.getMessage());
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        };
        new Thread(startHelp, "startHelp").start();
    }

    /**
     * Delete the selected documents.
     * 
     * @param indices
     *            Indices of the selected documents
     */
    public void deleteSelectedDocuments(int[] indices) {
        // The processor removes all given documents; errors are shown in a dialog.
        try {
            batchp.removeDocuments(indices);
        }
        catch (Exception e) {
            QuasaraDialogs.showErrorMsg(e.getMessage());
        }
    }

    /**
     * Concate documents.
     * 
     * @param indices
     *            Indices of the selected documents
     */
    public void concatSelectedDocuments(int[] indices) {
        // The processor joins the given documents; errors are shown in a dialog.
        try {
            batchp.concatDocuments(indices);
        }
        catch (Exception e) {
            QuasaraDialogs.showErrorMsg(e.getMessage());
        }
    }

    /**
     * Post-process a list of pages by creating a task that is run on the
     * post processing executor
     * 
     * @see PostProcessing
     * @param user
     *            The Quasara user supplied for export
     * @param documentCount
     *            Number of documents passed to the post processing
     */
    public PostProcessing startPostProcessing(final QuasaraUser user, final int documentCount) {
        // The executor is created on first use and has one thread, so post-processing tasks run
        // one at a time in the order they were submitted. The task is returned so callers can
        // follow it.
        PostProcessing post = new PostProcessing(this, user, documentCount);
        if (postProcessor == null)
            postProcessor = Executors.newSingleThreadExecutor();
        postProcessor.submit(post);
        return post;
    }

    /**
     * Members of QuasaraFrame that this window does not use: they do nothing or return null, false
     * or the window itself.
     */
    @Override
    public void addObject(VisualObject arg0) {

    }

    @Override
    public QuasaraCanvas getDesktop() {
        return null;
    }

    @Override
    public QuasaraFrame getDesktopFrame() {
        return null;
    }

    @Override
    public QuasaraObject getNext(QuasaraObject arg0) {
        return null;
    }

    @Override
    public QuasaraObject getPrev(QuasaraObject arg0) {
        return null;
    }

    @Override
    public JFrame getThis() {
        // The only member of the interface that returns something useful, the frame itself.
        return this;
    }

    @Override
    public boolean isDesktop() {
        return false;
    }

    @Override
    public void moveObjectToImportPosition(QuasaraObject arg0) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshObject(QuasaraObject arg0) {

    }

    @Override
    public void removeObject(VisualObject arg0) {

    }

    @Override
    public void removeObject(QuasaraObject arg0) {

    }

    @Override
    public void restoreObject(VisualObject arg0) {

    }

    @Override
    public void selectObject(QuasaraObject arg0) {

    }

    @Override
    public QuasaraFrame getSource() {
        return null;
    }

    public void setStatusPanel(StatusPanel progress) {
        // Cancels the thumbnail threads and puts the status panel into the scroll pane; a non-null
        // progress lets removeStatusPanel act later.
        this.progress = progress;
        panelDocs.cancleThreads();
        scrollPaneDocs.setViewportView(progress);
        scrollPaneDocs.revalidate();
    }

    /**
     * Remove the current status panel and reset the UI components. This method
     * is to be called from the BatchProcessor after its work on the batch list
     * is done.
     */
    public void removeStatusPanel() {
        // Builds a new BatchPanel and rereads the batch on a thread named "removeStatusPanel". The
        // panel is not put into the view here and progress is not cleared; removeStatusPanel2 does
        // both.
        if (progress == null)
            return;
        panelDocs = new BatchPanel(scrollPaneDocs, this, batchp);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    batchp.read();
                    removeEmptyPanels();
                }
                catch (Exception e1) {
                    QuasaraDialogs.showErrorMsg(e1.getMessage());
                }
            }
        };
        loadThread = new Thread(loadTask, "removeStatusPanel");
        loadThread.start();
    }

    public void removeStatusPanel2() {
        // Puts the document panel back in a left-aligned wrapper, as in the constructor, and
        // clears progress so the next removeStatusPanel call does nothing.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(panelDocs);
        scrollPaneDocs.setViewportView(panel);
        scrollPaneDocs.revalidate();
        scrollPaneTree.revalidate();
        progress = null;
    }

    public BatchProcessor getBatchProcessor() {
        return batchp;
    }

    @Override
    protected void listDocumentsKeyPressed(KeyEvent e) {
        // Delete removes the selected documents after confirmation; Enter opens the index panel
        // for the first selected document, but only when an index file is set; F8 commits the
        // batch. Handled keys are consumed.
        if (!listDocuments.isEnabled())
            return;
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (ScanDialogs.showConfirmMsg(this, ScanConstants.BUNDLE.getString("confirm.delete.documents"))) {
                deleteSelectedDocuments(listDocuments.getSelectedIndices());
            }
            listDocuments.repaint();
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (settings.getIndexFile() == null || settings.getIndexFile().isEmpty()) {
                e.consume();
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        BatchViewer.this.cursorBusy();
                        IndexPanelImpl ip = new IndexPanelImpl(BatchViewer.this);
                        ip.start(listDocuments.getSelectedIndices()[0]);
                    }
                    finally {
                        BatchViewer.this.cursorReady();
                    }
                }
            });
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_F8) {
            menuItemCommitBatchActionPerformed(null);
            e.consume();
        }
    }

    public BatchPanel getBatchPanel() {
        return panelDocs;
    }

    @Override
    protected void mntmIndexActionPerformed(ActionEvent e) {
        // The index settings window opens on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new IndexSettings(BatchViewer.this).setVisible(true);
            }
        });
    }

    /**
     * Import the batch from the imexport dir
     */
    @Override
    protected void buttonImportBatchActionPerformed(ActionEvent e) {
        importBatch();
    }

    /**
     * Export the whole batch to the imexport dir
     */
    @Override
    protected void buttonExportBatchActionPerformed(ActionEvent e) {
        exportBatch();
    }

    private void exportBatch() {

        // An empty batch cannot be exported. The current settings are passed to the processor
        // before the export directory is read; an empty directory setting ends with a message.
        if (batchp.getCountDocs() == 0) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("BatchViewer.batchNoDocuments"));
            return;
        }

        setSettings(settings);
        final String imExportDir = settings.getImExportDir();
        if (imExportDir == null || imExportDir.isEmpty()) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("BatchViewer.setExportDir"));
            return;
        }
        else {
            new Thread() {
                /**
                 * Move the whole batch to imexport folder
                 */
                @Override
                public void run() {
                    BatchViewer.this.cursorBusy();

                    // The batch controls are disabled while files are moved; finally enables all
                    // of them again, and it runs even after the return in catch.
                    menuItemCommitBatch.setEnabled(false);
                    menuItemDeleteBatch.setEnabled(false);
                    buttonDeleteBatch.setEnabled(false);
                    buttonCommitBatch.setEnabled(false);
                    buttonStart.setEnabled(false);
                    menuItemExportBatch.setEnabled(false);
                    menuItemImportBatch.setEnabled(false);
                    buttonExportBatch.setEnabled(false);
                    buttonImportBatch.setEnabled(false);

                    try {
                        loadThread.interrupt();
                        // All documents are moved to the export directory first, and only then is
                        // the batch directory emptied.
                        batchp.moveAll(imExportDir);
                        File orig = new File(inputDir);
                        if (orig.exists()) {
                            for (File file : orig.listFiles()) {
                                ScanUtils.deleteFile(file);
                            }
                        }
                        ScanDialogs.showInfoMsg(BatchViewer.this, "Export abgeschlossen.");
                    }
                    catch (Exception e) {
                        ScanDialogs.showExceptionMsg(BatchViewer.this, "Fehler beim abschliessen des Stapels",
                                e.getMessage());
                        return;
                    }
                    finally {
                        panelDocs.resetLabels();
                        labelQueue.setText("");
                        BatchViewer.this.cursorReady();

                        menuItemCommitBatch.setEnabled(true);
                        menuItemDeleteBatch.setEnabled(true);
                        buttonDeleteBatch.setEnabled(true);
                        buttonCommitBatch.setEnabled(true);
                        buttonStart.setEnabled(true);
                        menuItemExportBatch.setEnabled(true);
                        menuItemImportBatch.setEnabled(true);
                        buttonExportBatch.setEnabled(true);
                        buttonImportBatch.setEnabled(true);
                    }
                }
            }.start();

        }
    }

    /**
     * Import the batch from the imexport dir
     */
    @Override
    protected void menuItemImportBatchActionPerformed(ActionEvent e) {
        importBatch();
    }

    private void importBatch() {

        // An import needs a configured directory and an empty batch, so an import never mixes with
        // pages already scanned.
        final String imExportDir = settings.getImExportDir();
        if (imExportDir == null || imExportDir.isEmpty()) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("BatchViewer.setImportDir"));
            return;
        }
        if (batchp.getCountDocs() != 0) {
            ScanDialogs.showInfoMsg(this, ScanConstants.BUNDLE.getString("BatchViewer.batchNotEmpty"));
            return;
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ImportDialogImpl imp = new ImportDialogImpl(BatchViewer.this);
                    imp.start();
                }
            });

        }

    }

    /**
     * Export the whole batch to the imexport dir
     */
    @Override
    protected void menuItemExportBatchActionPerformed(ActionEvent e) {
        exportBatch();
    }

    @Override
    protected void mntmImexportActionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The import/export settings window opens on the event thread.
                new ImportExportSettings(BatchViewer.this).setVisible(true);
            }
        });

    }

    public void setBatchProcessor(BatchProcessor newBatchProcessor) {
        // Only the processor is replaced; the list model and thumbnail panel keep their old
        // processor until reloadBatch runs.
        batchp = newBatchProcessor;
    }

    public void reloadBatch() throws XmlDocException, IOException {

        // Builds a new processor, list model and panel, and rereads the batch on a thread named
        // "reloadBatch".
        batchp = new BatchProcessor(this); // Initialize the processor with all
                                           // documents in the list
        listDocuments.setModel(new DocumentModel(batchp));

        panelDocs = new BatchPanel(scrollPaneDocs, this, batchp); // Load all
                                                                  // pages
        // within the stored
        // documents
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    batchp.read();
                    removeEmptyPanels();
                }
                catch (Exception e1) {
                    QuasaraDialogs.showErrorMsg(e1.getMessage());
                }
            }
        };
        loadThread = new Thread(loadTask, "reloadBatch");
        loadThread.start();

    }

    @Override
    protected void mntmPreviewActionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The preview settings window opens on the event thread; afterPreviewSettings
                // redraws and saves afterwards.
                new PreviewSettingsImpl(BatchViewer.this).setVisible(true);
            }
        });
    }

    protected void afterPreviewSettings() {
        // The panels are redrawn without rereading the batch, and the list is saved afterwards on
        // the same background thread.
        new Thread() {
            @Override
            public void run() {
                panelDocs.updatePanels();// Redraw the thumbnail panel to avoid
                                         // reloading everything
                try {
                    batchp.save();
                }
                catch (Exception e) {
                    QuasaraDialogs.showErrorMsg(e.getMessage());
                }
            }
        }.start();
    }

    @Override
    protected void mntmLabelActionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The label dialog opens on the event thread.
                LabelPanelImpl lpi = new LabelPanelImpl(BatchViewer.this);
                lpi.start();
            }
        });
    }

    public void removeAllSelect() {
        // Page selection commands from menus and popups are passed straight to the thumbnail
        // panel.
        panelDocs.removeAllSelect();
    }

    public void removeAllSelectedPages() {
        panelDocs.removeAllSelectedPages();
    }

    public void updateAllSelectedBarcode() {
        panelDocs.updateAllSelectedBarcode();

    }

    public void moveAllSelectedPages(boolean direction) {
        panelDocs.moveAllSelectedPages(direction);
    }

    /**
     * Drops documents that have no pages left; callers run it after removing or moving pages.
     */
    public void removeEmptyPanels() throws IOException, XmlDocException {
        batchp.removeEmptyDocuments();
    }

    public void rotateLabel(final BatchLabel batchLabel, final boolean left) {
        // Rotation runs through the image editor on the event thread, to the left when left is
        // true.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    BatchViewer.this.cursorBusy();
                    ImagePanelImpl ip = new ImagePanelImpl(BatchViewer.this);
                    ip.rotate(batchLabel, left);
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        });
    }

    public void rotateAllSelectedPages(boolean direction) {
        panelDocs.rotateAllSelectedPages(direction);
    }

    @Override
    protected void mntmDeckblattDruckenActionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The cover sheet dialog opens on the event thread.
                EntryPanelImpl epi = new EntryPanelImpl(BatchViewer.this);
                epi.start();
            }
        });
    }

    public void moveAllSelectedPagesLeft() {
        panelDocs.moveAllSelectedPagesLeft();
    }

    public void moveAllSelectedPagesRight() {
        panelDocs.moveAllSelectedPagesRight();
    }

    public void moveAllSelectedPagesUp() {
        panelDocs.moveAllSelectedPagesUp();
    }

    public void moveAllSelectedPagesDown() {
        panelDocs.moveAllSelectedPagesDown();
    }

    public void editBarcodeFirstSelected() {
        panelDocs.editBarcodeFirstSelected();
    }

    public void editPageFirstSelected() {
        panelDocs.editPageFirstSelected();
    }

    public void reScanPage(final BatchLabel bl) {
        // Start is disabled first; if a scan is already running the request is dropped. Otherwise
        // the scanning flag is set before the rescan is queued, so a second rescan request is
        // refused.
        buttonStart.setEnabled(false);
        if (isScanning()) {
            return;
        }
        setScanning(true);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    BatchViewer.this.cursorBusy();
                    BatchViewer.this.transferSettings();
                    ImagePanelImpl ip = new ImagePanelImpl(BatchViewer.this);
                    ip.rescan(bl);
                }
                finally {
                    BatchViewer.this.cursorReady();
                }
            }
        });
    }

    public void splitDocument() {
        // Splits at the first selected page; with no selection nothing happens.
        BatchPage page = panelDocs.getFirstSelectedPage();
        if (page == null) {
            return;
        }
        splitDocument(page);
    }

    public EntrySettings getEntrySettings() {
        return entrySettings;
    }

    public ScanThread getScanThread() {
        return scanThread;
    }

    public void setScanThread(ScanThread scanThread) {
        this.scanThread = scanThread;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    @Override
    protected void radioButtonSepBarcodeItemStateChanged(ItemEvent e) {
        // The extra barcode option is offered only while barcode separation is chosen.
        chckbxDifferentBarcode.setEnabled(radioButtonSepBarcode.isSelected());
    }

    public File getSettingsFile() {
        return settingsFile;
    }

    public void setLabelInfo2() {
        // External import shows nothing; SAP shows its batch directory. Otherwise an empty target
        // shows nothing, and a target whose id names a server shows both, for example "Ziel:
        // Archiv    Server: srv1 ". If the id is missing or cannot be parsed, only the target is
        // shown.
        String target = "Ziel: ";
        if (settings.isExtImportActive()) {
            labelInfo2.setText("");
        }
        else if (settings.getSapProperties().isUse()) {
            labelInfo2.setText(target + settings.getSapProperties().getBatchDir());
        }
        else {
            if (settings.getTarget().trim().isEmpty()) {
                labelInfo2.setText("");
            }
            else {
                try {
                    String strTargetId = getSettings().getTargetid();
                    if (StringUtils.isNotEmpty(strTargetId)) {
                        QuasaraId targetId = new QuasaraId(strTargetId);

                        if (StringUtils.isNotEmpty(targetId.server())) {
                            labelInfo2.setText(target + settings.getTarget() + "    Server: " + targetId.server() + " ");
                            return;
                        }
                    }
                }
                catch (Exception e) {
                }
                labelInfo2.setText(target + settings.getTarget());
            }
        }
    }

    protected boolean isHorizontal() {
        return horizontal;
    }

    @Override
    protected void rdbtnHorizontalItemStateChanged(ItemEvent e) {
        // Switching between the two radio buttons always changes the horizontal button's state, so
        // this handler alone reloads the batch in the new layout and the vertical handler stays
        // empty.
        try {
            horizontal = rdbtnHorizontal.isSelected();
            reloadBatch();
        }
        catch (Exception e1) {
            QuasaraDialogs.showErrorMsg(e1.getMessage());
        }
    }

    @Override
    protected void rdbtnVertikalItemStateChanged(ItemEvent e) {

    }

    protected BufferedImage getImageChecked() {
        return imageChecked;
    }

    protected BufferedImage getImageUnchecked() {
        return imageUnchecked;
    }

    public void removeAllCut() {
        panelDocs.removeAllCut();
    }

    public void setAllSelectedPagesCut() {
        // Earlier cut marks are cleared first, so only the current selection is marked as cut.
        removeAllCut();
        panelDocs.setAllSelectedPagesCut();
    }

    /**
     * Verschiebe alle geschnitten Dokumente an die bestent Stellen(in
     * eigentliche Dokumente)
     */
    public void moveAllCutPages() {
        panelDocs.moveAllCutPages();
    }

    public void moveAllCutPages(List<BatchLabel> cutLabels, BatchLabel start) {

        // The caller's list is reversed in place. Each page is then inserted after the page the
        // previous insertion returned, starting from the start label's page; afterwards empty
        // documents are removed and the list is saved.
        BatchPage insertAfter = start.getPage();

        Collections.reverse(cutLabels);

        for (BatchLabel batchLabel : cutLabels) {
            insertAfter = insertPageAfterPage(batchLabel.getPage(), insertAfter);
        }

        try {
            removeEmptyPanels();
            batchp.save();
        }
        catch (Exception e) {
            QuasaraDialogs.showErrorMsg(e.getMessage());

        }

    }

    private BatchPage insertPageAfterPage(BatchPage batchPage, BatchPage afterPage) {
        return batchp.insertPageAfterPage(batchPage, afterPage);

    }

    @Override
    protected void mntmBarcodeRegioActionPerformed(ActionEvent e) {
        // The barcode region dialog opens on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BarcodeRegioDialogImpl regioDialog = new BarcodeRegioDialogImpl(BatchViewer.this);
                regioDialog.start();
            }
        });
    }

    @Override
    protected void mntmImportActionPerformed(ActionEvent e) {
        // A PDF import prepares the batch like a scan, with settings, a new ScanThread, processor
        // settings, a new document and the scanning flag, but PDFThread does the work; the
        // ScanThread is created and never started.
        File file = showFileDialog(true);
        if (file != null) {

            removeStatusPanel();
            transferSettings();
            settings.saveSettingsToLog();
            setScanThread(new ScanThread(this)); // Create new scanning thread
            batchp.setSettings(settings);
            batchp.startNewDocument(); // Start a new document within the scan
                                       // process
            setScanning(true);

            PDFThread thread = new PDFThread(this, file);
            thread.start();
        }
    }

    /**
     * Open file dialog
     * 
     * @param showOpen
     *            true if open dialog, else false
     * @return file to open/save
     */
    private File showFileDialog(boolean showOpen) {
        // The filter accepts folders and names containing ".pdf" after the first character in any
        // case: "Scan.PDF" passes, a name that is only ".pdf" does not. The dialog opens in the
        // last import folder and stores the chosen file's folder on approval.
        try {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory() || file.getName().toLowerCase().indexOf(".pdf") > 0;
                }

                @Override
                public String getDescription() {
                    return "PDF-Datei";
                }
            };
            fc.setFileFilter(filter);
            String pathName = settings.getLastImportPath();
            if (pathName != null && !pathName.isEmpty())
                fc.setCurrentDirectory(new File(pathName));

            int result;
            if (showOpen) {
                result = fc.showOpenDialog(this);
            }
            else {
                result = fc.showSaveDialog(this);
            }
            if (result != JFileChooser.APPROVE_OPTION)
                return null;

            File file = fc.getSelectedFile();
            if (file == null)
                return null;

            settings.setLastImportPath(file.getParentFile().getAbsolutePath());
            return file;

        }
        catch (Exception e) {
            QuasaraDialogs.showExceptionMsg(this, "Fehler im Dialog zur Dateiauswahl!", e.getMessage());
            return null;
        }
    }

    public boolean isStartedFromViewer() {
        // Viewer mode is read from ScanBatch each time rather than from a field of this window.
        return scanBatch.startedFromViewer();
    }

    public String getFromViewerDocId() {
        return scanBatch.getFromViewerDocId();
    }

    public void setScanToViewerDocument(QuasaraDocument document) {
        this.documentScannerToViewer = document;
    }

    /**
     * Get Scanbatch values
     * 
     * @return ScanBatch
     */
    public ScanBatch getScanBatch() {
        return scanBatch;
    }

    /**
     * Dialoge while more than 1 barcode could be read, for adapting the Barcode
     */
    public void showBarcodeDialoge(String stringBarcode) {

        // The message lists the detected barcodes and asks the user to adjust the barcode.
        StringBuilder msg = new StringBuilder();
        msg.append("Es wurde mehr als ein Barcode erkannt: \n");
        msg.append(stringBarcode).append("\n");
        msg.append("Bitte passen Sie den Barcode an!");

        QuasaraDialogs.showInfoMsg(this, msg.toString());
    }

}
