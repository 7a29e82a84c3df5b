package quasara.utils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Meldungsdialoge von quasara (Fehler, Hinweis, Exception).
 */
public final class QuasaraDialogs {
	private static final String CAPTION_ERROR = "caption.error";

	private static final String NEWLINE = "\n";

	private static final String TITLE = "quasara - ";

	/**
	 * Minimum dialog size in pixels, so short messages still get a readable window.
	 */
	private static final int MIN_X_SIZE = 350;

	private static final int MIN_Y_SIZE = 150;

	private QuasaraDialogs() {
	}

	/**
	 * Anzeige einer Fehlermeldung
	 *
	 * @param msg Fehlermeldung
	 */
	public static void showErrorMsg(String msg) {
		show(null, msg, JOptionPane.ERROR_MESSAGE, "error", CAPTION_ERROR);
	}

	/**
	 * Anzeige einer Hinweismeldung
	 *
	 * @param msg Hinweismeldung
	 */
	public static void showInfoMsg(String msg) {
		showInfoMsg(null, msg);
	}

	/**
	 * Anzeige einer Hinweismeldung
	 *
	 * @param comp Eltern-Komponente
	 * @param msg Hinweismeldung
	 */
	public static void showInfoMsg(Component comp, String msg) {
		show(comp, msg, JOptionPane.INFORMATION_MESSAGE, "Inform", "caption.information");
	}

	/**
	 * Anzeige einer Fehlermeldung mit Exceptiontext
	 *
	 * @param description Text der Fehlermeldung
	 * @param msg Meldung der Exception
	 */
	public static void showExceptionMsg(String description, String msg) {
		showExceptionMsg(null, description, msg);
	}

	/**
	 * Anzeige einer Fehlermeldung mit Exceptiontext
	 *
	 * @param comp Eltern-Komponente
	 * @param description Text der Fehlermeldung
	 * @param msg Meldung der Exception
	 */
	public static void showExceptionMsg(Component comp, String description, String msg) {
		// The label comes from the bundle; a missing key shows the key itself instead of failing
		// inside an error dialog.
		String text = description + NEWLINE + NEWLINE + QuasaraLocale.getString("caption.error_description") + ": " + msg;
		show(comp, text, JOptionPane.ERROR_MESSAGE, "error", CAPTION_ERROR);
	}

	/**
	 * modaler Dialog; ohne Eltern-Komponente immer im Vordergrund
	 */
	private static void show(Component comp, String msg, int type, String icon, String caption) {
		JOptionPane pane = new JOptionPane(msg, type, JOptionPane.DEFAULT_OPTION,
				new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/" + icon + ".png")));
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString(caption));
		// With a parent only that window's document is blocked; otherwise the dialog keeps the
		// application-wide modality set by createDialog.
		if (comp != null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(QuasaraIcon.getQuasaraIcon("quasara", QuasaraIcon.IconSize.LARGE).getImage());
		if (comp == null) dialog.setAlwaysOnTop(true);
		// On a modal dialog setVisible blocks until the user closes it; dispose then releases its
		// native resources.
		dialog.setVisible(true);
		dialog.dispose();
	}
}
