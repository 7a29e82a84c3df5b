/*
 * Starts the scanner by reading the command-line arguments into static flags, creating an empty
 * settings.xml in the user directory if none exists, and installing the look and feel. It then
 * creates the batch directory and hands all values to a new ScanBatch. The first argument is the
 * configuration file, the second the viewer marker followed by a document id, and the next three
 * give the trust user name, server and parameter. The flags are set before ScanBatch starts, and
 * other code reads them through the two getters.
 */
package quasara.scan;

import ges.common.utils.Tools;
import ges.common.xml.XmlDoc;

import java.awt.Color;
import java.io.File;

import javax.swing.UIManager;

import quasara.plaf.kdx.KdxLookAndFeel;
import quasara.scan.batch.ScanBatch;
import quasara.scan.viewer.util.ScanUtils;
import quasara.utils.QuasaraDialogs;
import quasara.utils.QuasaraUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Startklasse von quasara Scan.
 */
public final class Main {

  private Main() {}

	// =========================================
	/**
	 * Version
	 */
	// =========================================
	public static final String SCAN_VERSION = "4.1";

	// =========================================
	/**
	 * Build
	 */
	// =========================================
	public static final String SCAN_BUILD = "211214";

	/**
	 * Kennzeichen in Kommandozeilenparameter, ob der Scanner aus dem Viewer heraus gestartet wurde
	 */
	private static final String FROM_VIEWER = "fromViewer";

	/**
	 * Wurde der Scanner aus dem Viewer heraus gestartet?
	 */
	private static boolean isStartedFromViewer = false;

  /**
   * Kennzeichen in Kommandozeilenparameter, ob der Scanner im Trust modus gestartet wurde
   */
  private static boolean isFromTrustModul = false;


	/**
	 * Parameter, Server und loginname fürs trust modul
	 */
	private static String trustServer, trustUserName, trustParameter;

  // =========================================
  /**
   * Startet die Batchklasse.
   *
   * @param args Startparameter
   */
  // =========================================
  public static void main(String[] args) {
		String fromViewerDocId = null;
    try {
			// The length check runs first, so args[1] and args[2] are read only when both exist;
			// for example {"a.cfg", "fromViewer", "42"} selects viewer mode with document id "42"
			// and no trust data.
			if (args.length > 2 && args[1].equals(FROM_VIEWER)) {
				isStartedFromViewer = true;
				fromViewerDocId = args[2];
        // Trust data needs at least six arguments, and this check sits inside the viewer branch,
        // so trust mode is only ever set together with viewer mode.
        if (args.length > 5) {
				  trustUserName = args[3];
				  trustServer = args[4];
					// A blank or whitespace-only parameter is stored as an empty string.
					if (StringUtils.isBlank((args[5])) || args[5] == null) {
					trustParameter = "";
				} else {
					trustParameter = args[5];
				}
				isFromTrustModul = true;
				}
			}
			else {
				isStartedFromViewer = false;
			}

			/*
			 * user settings anlegen (falls noch nicht vorhanden)
			 */
			File f = new File(Tools.includeTrailingBackslash(QuasaraUtils.getUserDir()) + "settings.xml");
			// An existing settings file is left untouched; only a missing one is written, as an
			// empty XmlDoc.
			if(!f.exists()) {
				XmlDoc xmldoc = new XmlDoc();
				xmldoc.saveToFile(f);
			}
		}
		catch (Exception e) {
			// A failure while reading arguments or writing the settings file is shown but does not
			// stop startup.
			QuasaraDialogs.showErrorMsg(e.getMessage());
		}

    try {
      // If the custom look and feel fails, the system one is tried, and only a failure of both is
      // shown.
      UIManager.setLookAndFeel(new KdxLookAndFeel());
    }
    catch(Exception e) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception ex) {
        QuasaraDialogs.showErrorMsg(ex.getMessage());
      }
    }
    try {
      UIManager.put("TabbedPane.background", Color.WHITE);
      UIManager.put("TabbedPane.contentAreaColor", Color.WHITE);
      UIManager.put("TabbedPane.opaque", Boolean.TRUE);
      UIManager.put("TabbedPane.tabAreaBackground", Color.WHITE);
      UIManager.put("TabbedPane.tabsOpaque", Boolean.TRUE);
    }
    catch(Exception e) {
      // do nothing
    }


    String cfgFile = null;
    if (args.length > 0) {
      // A blank first argument gives a null configuration file.
      cfgFile = StringUtils.trimToNull(args[0]);
    }

		String batchDir = ScanUtils.getBatchDir();
		// Without a batch directory, startup ends here and no ScanBatch is created.
		if (batchDir == null) {
			QuasaraDialogs.showErrorMsg("Error in getBatchDir()");
			return;
		}
		new File(batchDir).mkdirs();
		ScanUtils.deleteFilesInList();
		if (isStartedFromViewer && isFromTrustModul) {
			new ScanBatch(cfgFile, batchDir, isStartedFromViewer, fromViewerDocId, trustUserName, trustServer, trustParameter).start();
		} else {
			new ScanBatch(cfgFile, batchDir, isStartedFromViewer, fromViewerDocId).start();
		}
  } // main

	public static boolean isStartedFromViewer() {
    return isStartedFromViewer;
  }

	public static boolean isFromTrustModul() {
	  return isFromTrustModul;
  }


}
