package quasara.scan.viewer.util;

import java.util.ResourceBundle;

/**
 * Holds only static keys and values, so it can never be instantiated. The string constants are
 * compile-time constants, which Java copies into every class that uses them. Changing a value
 * therefore takes effect only in classes compiled again. Only non-constant members such as BUNDLE
 * make this class load. BUNDLE is looked up for the default locale at that point, and if it is
 * missing the class fails to initialise.
 */
public final class ScanConstants {

    /**
     * Throws instead of staying empty, so reflection cannot create an instance either.
     */
    private ScanConstants(){
        throw new AssertionError();
    }
    
    /**
     * These values are snake_case while most later groups use camelCase. Matching is
     * case-sensitive, so the exact spelling of a value matters, not the field name.
     */
    public static final String SCANNER = "scanner";
    public static final String INFINITY_TIME = "infinity_time";
    public static final String INFINITY_MODE = "infinity_mode";
    public static final String TARGET_CLASS = "target_class";
    public static final String TARGET = "target";
    public static final String DPI = "dpi";
    public static final String SEP_COUNT = "sep_count";
    public static final String SEP = "sep";
    /**
     * BARCODE and BARCODE_DIFF are separate keys. One is not a prefix match for the other.
     */
    public static final String BARCODE = "barcode";
    public static final String BARCODE_DIFF = "barcode_diff";
    public static final String NO_SEP = "no_sep";
    public static final String FEED = "feed";
    public static final String FLAT = "flat";
    public static final String GUI = "gui";
    public static final String CONFIRM = "confirm";
    public static final String SHOW_IMAGE = "show_image";
    public static final String COLOR = "color";
    public static final String JPEG = "jpeg";
    public static final String QUALITY = "quality";
    public static final String CHANGE_INDEX = "change_index";
    public static final String DUPLEX = "duplex";

    public static final String SCAN = "scan";
    /**
     * "File" differs from XML_FILE ("file") only by case, so the two are distinct strings.
     */
    public static final String FILE = "File";
    /** Preview with black and white scanning. */
    public static final String PREVIEW_DPIBW = "previewDPIBW";
    /** Preview with color scanning. */
    public static final String PREVIEW_DPI_COLOR = "previewDPIColor";
    public static final String LOG_INFO = "info";
    public static final String ACTIVE = "active";
    public static final String REGIO_ACTIVE = "regioActive";
    /**
     * Same values as LABEL_X, LABEL_Y, LABEL_W and LABEL_H. The two names give the same string, so
     * changing one group alone makes them diverge.
     */
    public static final String X = "x";
    public static final String Y = "y";
    public static final String W = "w";
    public static final String H = "h";

    // ========================================================================
    // barcode
    public static final String BAR_NODE_SETTINGS = "barcode/settings";
    /**
     * These three values contain a slash after "barcode". ITEM, NAME and VALUE below are plain
     * names with no slash.
     */
    public static final String BAR_NODE_LIST_INCLUDES = "barcode/listIncludes";
    public static final String BAR_NODE_LIST_EXCLUDES = "barcode/listExcludes";
    public static final String BAR_NODE_LIST_REGIO = "barcode/listRegio";
    public static final String BAR_NODE_LIST_ITEM = "item";
    public static final String BAR_NODE_LIST_NAME = "name";
    public static final String BAR_NODE_LIST_VALUE = "value";

    /**
     * Each flag name is one distinct string. The four read directions end the list.
     */
    public static final String BAR_ENFORCECHECKSUM = "enforceChecksum";
    public static final String BAR_PLUS5 = "plus5";
    public static final String BAR_PLUS2 = "plus2";
    public static final String BAR_CODEUPCE = "codeUPCe";
    public static final String BAR_CODEUPCA = "codeUPCa";
    public static final String BAR_CODETELEPAN = "codeTelepan";
    public static final String BAR_CODEQR = "codeQR";
    public static final String BAR_CODEPDF417 = "codePDF417";
    public static final String BAR_CODEPATCH = "codePatch";
    public static final String BAR_CODEI2OF5 = "codeI2of5";
    public static final String BAR_CODEEAN8 = "codeEAN8";
    public static final String BAR_CODEEAN13 = "codeEAN13";
    public static final String BAR_CODEDATAMATRIX = "codeDataMatrix";
    public static final String BAR_CODECODEBAR = "codeCodebar";
    public static final String BAR_CODE93 = "code93";
    public static final String BAR_CODE39 = "code39";
    public static final String BAR_CODE32 = "code32";
    public static final String BAR_CODE128 = "code128";
    public static final String BAR_CODE11 = "code11";
    public static final String BAR_READWEST = "readWest";
    public static final String BAR_READSOUTH = "readSouth";
    public static final String BAR_READNORTH = "readNorth";
    public static final String BAR_READEAST = "readEast";
    public static final String BAR_PATTERNS = "barcodePatterns";

    // ========================================================================
    // label
    public static final String LABEL = "LABEL";
    /**
     * Used together with the upper-case LABEL ("LABEL"). The coordinate keys below repeat the
     * lower-case "x", "y", "w", "h" also held by X, Y, W and H.
     */
    public static final String LABEL_ITALIC = "italic";
    public static final String LABEL_BOLD = "bold";
    public static final String LABEL_FONT_SIZE = "fontSize";
    public static final String LABEL_FONT = "font";
    public static final String LABEL_Y = "y";
    public static final String LABEL_X = "x";
    public static final String LABEL_H = "h";
    public static final String LABEL_W = "w";
    public static final String LABEL_TEXT = "text";
    public static final String LABEL_ROTATE = "rotate";

    // ========================================================================
    // extern import
    public static final String EI_EXTERN_IMPORT = "extern_import";
    /**
     * Pre and post keys differ only in their suffix.
     */
    public static final String EI_EXT_PROG_PRE = "ext_prog_pre";
    public static final String EI_EXT_PROG_POST = "ext_prog_post";
    /**
     * Upper case, like SAP and ENTRY. Compared as written.
     */
    public static final String PUBLIC = "PUBLIC";
    public static final String EXT_PDF = "ext_pdf";
    /**
     * "pdf" and EXT_PDF ("ext_pdf") are separate keys.
     */
    public static final String PDF = "pdf";

    // ========================================================================
    public static final String BATCHDIR = "batchdir";
    public static final String REPOSITORY = "repository";

    public static final String DOCTYPE = "doctype";
    
    public static final String USE = "use";
    
    public static final String SAP = "SAP";

    /** Flag for file name with barcode. */
    public static final String BARCODE_AS_FILENAME = "barcode_as_filename";
    /** Flag for file name with xml file. */
    public static final String FILENAME = "filename";
    /**
     * Waiting time, after that the current scanning process finishes.
     */
    public static final String MIN_TIME = "min_time";
    /** Flag for accompanying document. */
    public static final String ACCOMP_DOC = "accomp_doc";
    /** Flag for accompanying document. */
    public static final String ACCOMP_DOC_APPEND = "accomp_doc_append";

    // ========================================================================
    // pdf types
    public static final String PDFA = "PDFA";
    /**
     * The three PDF type values share the "PDFA" prefix. Code testing them should compare whole
     * strings, because startsWith("PDFA") matches all three.
     */
    public static final String PDFAJPEG = "PDFA_JPEG";
    public static final String PDFAJPEGCOMP = "PDFA_JPEG_COMP";

    // ========================================================================
    // values for thumbnails
    public static final String THUMB_QUALITY = "thumb_quality";
    public static final String THUMB_SIZE = "thumb_size";
    /**
     * Default for THUMB_QUALITY, which is int while its key is a String.
     */
    public static final int THUMB_QUALITY_DEFAULT = 1;
    /**
     * Default for THUMB_SIZE.
     */
    public static final int THUMB_SIZE_DEFAULT = 25;

    // ========================================================================
    // preview values
    /** Preview for back pages. */
    public static final String PREVIEW_BACK = "previewBack";
    /** Preview for front pages. */
    public static final String PREVIEW_FRONT = "previewFront";
    public static final String PREVIEW_ACTIVE = "previewActive";

    // ========================================================================
    // import export values
    public static final String PREVIEW = "preview";
    public static final String IM_EXPORT_DIR = "imExportDir";
    public static final String IM_EXPORT = "imExport";

    // ========================================================================
    // index file values
    public static final String INDEX_FILE = "indexFile";
    /**
     * INDEX ("index") is distinct from INDEX_FILE and CHANGE_INDEX.
     */
    public static final String INDEX = "index";

    // ========================================================================
    // file types
    public static final String BACK = "back";
    public static final String DOC = "doc";
    /**
     * Marker if a document contains only one page, otherwise contains the page
     * file path.
     */
    public static final String XML_PAGE = "page";
    /** Marker for the file extension. */
    public static final String XML_FILE = "file";

    // ========================================================================
    // event file
    /** Root value of the event xml file. */
    public static final String EVT_BATCH = "batch";
    /**
     * Event trigger if a document was added. Attribute is the absolute file
     * path.
     */
    public static final String EVT_DOC_ADDED = "docAdded";
    /**
     * Event trigger if a page was added. Attribute is the absolute file
     * path.
     */
    public static final String EVT_PAGE_ADDED = "pageAdded";
    /**
     * Event trigger if a page was moved up. Attribute is the absolute file
     * path.
     */
    public static final String EVT_PAGE_MOVED_UP = "pageMovedUp";
    /**
     * Event trigger if a page was moved down. Attribute is the absolute file
     * path.
     */
    public static final String EVT_PAGE_MOVED_DOWN = "pageMovedDown";
    /**
     * Event trigger if a page was removed. Attribute is the absolute file
     * path.
     */
    public static final String EVT_PAGE_REMOVED = "pageRemoved";
    /**
     * Event trigger if a document was removed. Attribute is the absolute file
     * path.
     */
    public static final String EVT_DOC_REMOVED = "docRemoved";
    /**
     * Event trigger if a document was split. Attributes are the absolute file
     * paths.
     */
    public static final String EVT_DOC_SPLIT = "docSplit";
    /**
     * Event trigger if documents were removed. Attributes are the absolute file
     * paths.
     */
    public static final String EVT_DOCS_REMOVED = "docsRemoved";
    /**
     * Event trigger if documents were concatenated. Attributes are the absolute
     * file paths.
     */
    public static final String EVT_DOCS_CONCAT = "docsConcat";

    // ========================================================================
    // filing id node
    public static final String FILING_NODE_SETTINGS = "filing/settings";

    // ========================================================================
    public final static String ENTRY = "ENTRY";
    /** variable for the current user. */
    public static final String USER = "$user";
    /** variable for the current date. */
    public static final String DATE = "$date";
    /** variable for the current time. */
    public static final String TIME = "$time";
    /** variable for the number of the file. */
    public static final String NR = "$nr";

    /** Flag for horizontal alignment. */
    public static final String ALIGNMENT_HORIZONTAL = "alignmentHorizontal";

    /** Text bundle. */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("quasara.scan.viewer.text");

    /**
     * The last two differ only by the trailing "Q", so a prefix test on QUASARA_PDFA_JPEG also
     * matches QUASARA_PDFA_JPEG_Q.
     */
    public static final String QUASARA_PDF = "quasaraPDF";
    public static final String QUASARA_LOGOFF = "quasaraLogoff";
    public static final String QUASARA_PDFA = "quasaraPDFA";
    public static final String QUASARA_PDFA_JPEG = "quasaraPDFAJpeg";
    public static final String QUASARA_PDFA_JPEG_Q = "quasaraPDFAJpegQ";
    public static final String LAST_IMPORT_PATH = "lastImportPath";
}
