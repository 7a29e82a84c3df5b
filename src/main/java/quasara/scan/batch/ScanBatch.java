package quasara.scan.batch;

import ges.common.utils.PlatformUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import quasara.scan.viewer.BatchViewer;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;
import quasara.utils.QuasaraUtils;

/**
 * Batchklasse, die den Scanvorgang startet und verhindert,
 * dass der Scanner mehrfach laeuft.
 */
public class ScanBatch {

	// ========================================
	/**
	 * Polling Intervall des msgDir.
	 */
	// ========================================
	private static final int POLLING_MSGDIR = 100;

	/**
	 * Timer zum Pollen des msgDir.
	 */
	private Timer msgTimer;

	/**
   * Batchverzeichnis
   */
  private final String batchDir;

  /**
   * Verzeichnis fuer die Semaphor- und Nachrichtendateien
   */
  private File msgDir;

  /**
   * cfg Datei
   */
  private final String cfgFile;

	/**
	 * von Scanner aus dem Viewer gestartet?
	 */
	private boolean startFromViewer;


	/**
	 * docId fuer die, die Dokumente aus dem Viewer gescannt werden sollen
	 */
	private String docID;

	/**
	 * Parameter(mandant oder technischer benutzer) server und loginname des benutzers fuer das Trustmodul
	 */
	private String trustServer, trustUserName, trustParameter;


	/**
	 * wurde das trustmodul verwendet?
	 */
	private boolean isFromTrustModul = false;


	// ========================================
	/**
	 * Konstruktor.
	 */
	// ========================================
	public ScanBatch(String cfgFile, String batchDir, boolean isStartedFromViewer, String docId) {
		this.cfgFile = cfgFile;
		this.batchDir = batchDir;
		startFromViewer = isStartedFromViewer;
		docID = docId;
	}

	/**
	 * Using this constructor always marks the batch as started from the trust module.
	 */
	public ScanBatch(String cfgFile, String batchDir, boolean isStartedFromViewer, String docId, String trustUserName, String trustServer, String trustParameter) {
		this.cfgFile = cfgFile;
		this.batchDir = batchDir;
		startFromViewer = isStartedFromViewer;
		docID = docId;
		this.trustUserName = trustUserName;
		this.trustServer = trustServer;
		this.trustParameter = trustParameter;
		isFromTrustModul = true;
	}

  // ========================================
  /**
   * Getter der cfg-Datei
   *
   * @return cfgFile
   */
  // ========================================
  public String getCfgFile() {
    return cfgFile;
  }

	// ========================================
	/**
	 * Startet den Batch.
	 */
	// ========================================
	public void start() {
		startBatch();
	}

	// ========================================
	/**
	 * Private Methode zum starten des Scantransfer Batch.
	 */
	// ========================================
	private void startBatch() {
		// When another instance holds the semaphore, no viewer is opened and start just returns.
		if (canStart()) {
			// The viewer is built on the event dispatch thread, as Swing requires.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					BatchViewer frame = new BatchViewer(ScanBatch.this);
					frame.start();

				}
			});
		}
	}

  // ========================================
  /**
   * Die Methode wird beim starten des Scanners aufgerufen um zu verhindern,
   * dass der Scanner mehrmals l&auml;uft.
   *
   * @return boolean true falls der Scanner gestartet werden darf
   */
  // ========================================
  private boolean canStart() {
    // On Linux the single-instance check is skipped, so several scanners can run at once there.
    if(PlatformUtils.isLinux()) {
      return true;
    }

    if(canStartMsgDir()) {
      return true;
    }
    return false;
  }

  // ========================================
	/**
	 * Versucht die Semaphor-Datei im msgDir anzulegen und startet den Timer
	 * um das Verzeichnis zu pollen. Liefert true falls die Semaphor-Datei
	 * angelegt werden konnte und nicht von einer laufenden Instanz geloescht wurde, sonst false.
	 *
	 * @return boolean true bei Erfolg, da Scanner noch nicht gestartet ist.
	 */
  // ========================================
	private boolean canStartMsgDir() {
		msgDir = QuasaraUtils.getTempDir("scan");
		// deleteOnExit removes a directory only if it is empty at exit.
		msgDir.deleteOnExit();

		try {
			File sem = new File(msgDir, "running.scan");
			// createNewFile is atomic and returns false when the file already exists; then start
			// is refused.
			boolean createNewFile = sem.createNewFile();
			if (createNewFile) {
				// Pruefe, ob eine laufende Instanz den Semaphor loescht
				int c = 0;
				// The body runs 7 times (c from 0 to 6) with 50 ms sleeps, about 350 ms. A running
				// instance deletes .scan files every 100 ms, so its semaphore check would remove
				// this file within that window.
				do {
					if (!sem.exists()) {
						return false;
					}
					Thread.sleep(50);
				} while (c++ <= 5);

				// Starte den Timer und poll auf das msgDir
				startPollingMsg();
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			// Any error, including an interrupted sleep, refuses start.
			return false;
		}
		return true;
	}

  // ========================================
	/**
	 * Private Methode um den Timer zu starten der das msgDir per Polling
	 * abhoert. Sobald eine Datei erschienen ist, wird sie geloescht. Ist das nicht moeglich, wird
	 * <code>deleteOnExit() </code> auf die Datei angewendet.
	 */
  // ========================================
	private void startPollingMsg() {
		// Only one timer per batch.
		if (msgTimer != null) {
			return;
		}

		// Daemon timer, so polling never keeps the JVM alive; first run immediately, then every
		// 100 ms.
		msgTimer = new Timer(true);
		msgTimer.scheduleAtFixedRate(new MsgPolling(), 0, POLLING_MSGDIR);
	}

  // ========================================
	/**
	 * Interner Poll task
	 */
  // ========================================
	private class MsgPolling extends TimerTask {

		@Override
		public void run() {
			// Hole alle .scan Dateien
			File[] msgList = msgDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Matches any name containing ".scan" after position 0, e.g. "running.scan"
					// and also "a.scanned"; a name starting with ".scan" is not matched.
					return pathname.getName().lastIndexOf(".scan") > 0;
				}
			});

			// listFiles returns null if the directory is missing or cannot be read; this tick is
			// skipped.
			if (msgList == null) {
				return;
			}

			try {
				for (File msg : msgList) {
					// loeschen evt. nicht moeglich, setzte deleteOnExit
					if (!msg.delete()) {
						msg.deleteOnExit();
					}
				}
			}
			catch (Exception e) {
				// Catching here keeps the timer alive, since an exception escaping a TimerTask
				// cancels its Timer.
				StackTraceElement[] trace = e.getStackTrace();
				StringBuilder sb = new StringBuilder();

				for (int i = 0; i < trace.length; i++) {
					sb.append(trace[i]).append(ScanSettings.LS);
				}

				String text = "Error"+ScanSettings.LS+sb+ScanSettings.LS+e.getMessage();
				ScanDialogs.showExceptionMsg("Fehler in der Nachrichtenverarbeitung", text);
			}
		}

	}

  // ========================================
  /**
   * Getter des Batchdirectorys.
   *
   * @return batchDir
   */
  // ========================================
  public String getBatchDir() {
    return batchDir;
  }


	// ========================================
	/**
	 * Getter des Boolean ob der Scanner aus dem viewer gestartet wurde
	 */
	// ========================================
	public boolean startedFromViewer() {
		return startFromViewer;
	}

	// ========================================
	/**
	 * Getter des Boolean ob das Trustmodul verwendet wurde
	 */
	// ========================================
	public boolean isFromTrustModul() {
		return isFromTrustModul;
	}

	// ========================================
	/**
	 * Getter der docId, wenn der Scanner aus dem viewer gestartet wurde
	 */
	// ========================================
	public String getFromViewerDocId() {
		return docID;
	}

	// ========================================
	/**
	 * Getter des Parameters fuer das Trustmodul
	 */
	// ========================================
	public String getTrustParameter() {
		return trustParameter;
	}

	// ========================================
	/**
	 * Getter des Servers fuer das Trustmodul
	 */
	// ========================================
	public String getTrustServer() {
		return trustServer;
	}

	// ========================================
	/**
	 * Getter des Loginnamens fuer das Trustmodul
	 */
	// ========================================
	public String getTrustUserName() {
		return trustUserName;
	}
}
