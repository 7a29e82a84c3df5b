package quasara.scan.viewer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import quasara.scan.Main;
import quasara.utils.QuasaraDialogs;
import quasara.utils.QuasaraLocale;

/**
 * Diese Klasse beinhaltet alle Dialoge für die Applikation
 */
public class ScanDialogs {
	/**
	 * Keys for the localized captions are looked up through QuasaraLocale. Version and build texts
	 * stay literal.
	 */
	private static final String CAPTION_ERROR = "caption.error";

	private static final String NEWLINE = "\n"; //$NON-NLS-1$

	private static final String BUILD = "Build "; //$NON-NLS-1$

	private static final String SCAN = "quasara Scan "; //$NON-NLS-1$

	private static final int MIN_X_SIZE = 350;

	private static final int MIN_Y_SIZE = 150;

	private static final String TITLE = "quasara Scan - ";

	/**
	 * Standardkonstruktor
	 */
	private ScanDialogs() {}
	
	/**
	 * Window icon for every dialog in this class. Any failure while loading the resource yields
	 * null instead of an exception, so a missing image never stops a message from being shown.
	 */
	private static Image getIcon() {
		try {
			return (new ImageIcon(ScanDialogs.class.getResource("/Icons_48/quasara.png"))).getImage();
		} catch (Exception nothing) {
			return null;
		}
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
		// The path starts with "/", so it is resolved from the classpath root and not relative to
		// the package of QuasaraDialogs.
		JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, new ImageIcon(
			        QuasaraDialogs.class.getResource("/Icons_48/Inform.png")));
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString("caption.information"));
		// With a parent, only that parent's document hierarchy is blocked. Without a parent, the
		// modality set by createDialog is kept.
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		// Without a parent, the dialog has nothing to stay in front of, so it is kept on top.
		// Otherwise it could open hidden behind other windows.
		if (comp==null) dialog.setAlwaysOnTop(true);
		// The dialog is modal, so this call blocks until the user closes it. Only then is the
		// window disposed.
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Anzeige einer Warnmeldung
	 * 
	 * @param msg Warnmeldung
	 */
	public static void showWarningMsg(String msg) {
		showWarningMsg(null, msg);
	}

	/**
	 * Anzeige einer Warnmeldung
	 * 
	 * @param comp Eltern-Komponente
	 * @param msg Warnmeldung
	 */
	public static void showWarningMsg(Component comp, String msg) {
		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/warning.png"));
		JOptionPane pane = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, imageIcon);
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString("caption.warning"));
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Anzeige einer Fehlermeldung.<br>
	 * 
	 * @param msg Fehlermeldung
	 */
	public static void showErrorMsg(String msg) {
		showErrorMsg(null, msg);
	}

	/**
	 * Anzeige einer Fehlermeldung.<br>
	 * 
	 * @param comp Eltern-Komponente
	 * @param msg Fehlermeldung
	 */
	public static void showErrorMsg(Component comp, String msg) {
		StringBuilder sb = new StringBuilder();
		// The message is followed by a blank line, then the version and build lines. For example,
		// "Disk full" becomes "Disk full\n\nquasara Scan <version>\nBuild <build>\n".
		sb.append(msg).append(NEWLINE).append(NEWLINE);
		sb.append(SCAN).append(Main.SCAN_VERSION).append(NEWLINE);

		sb.append(BUILD).append(Main.SCAN_BUILD).append(NEWLINE);

		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/error.png"));
		JOptionPane pane = new JOptionPane(sb.toString(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, imageIcon);
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString(CAPTION_ERROR));
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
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
		StringBuilder sb = new StringBuilder();
		sb.append(description).append(NEWLINE).append(NEWLINE);
		// The exception text gets its own line, prefixed by the localized caption and ": ". It
		// sits between the description and the version block.
		sb.append(QuasaraLocale.getString("caption.error_description")).append(": ").append(msg).append( //$NON-NLS-1$ //$NON-NLS-2$
																	 NEWLINE).append(NEWLINE);
		sb.append(SCAN).append(Main.SCAN_VERSION).append(NEWLINE);

		sb.append(BUILD).append(Main.SCAN_BUILD).append(NEWLINE);

		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/error.png"));
		JOptionPane pane = new JOptionPane(sb.toString(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, imageIcon);
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString(CAPTION_ERROR));
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Abfrage, ob eine bestimmte Aktion ausgeführt werden soll
	 * 
	 * @param msg Fragestellung
	 * @return <code>true</code>, wenn die Aktion ausgeführt werden soll
	 */
	public static boolean showConfirmMsg(String msg) {
		return showConfirmMsg(null, msg);
	}

	/**
	 * Abfrage, ob eine bestimmte Aktion ausgeführt werden soll
	 * 
	 * @param comp Eltern-Komponente
	 * @param msg Fragestellung
	 * @return <code>true</code>, wenn die Aktion ausgeführt werden soll
	 */	
	public static boolean showConfirmMsg(Component comp, String msg) {
		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/Question.png"));
		JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, imageIcon);
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString("caption.question"));
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);

		// Closing the window instead of pressing a button leaves the value null. That case counts
		// as "no", the same as the No button.
		Object selectedValue = pane.getValue();

		boolean ret = false;
		if (selectedValue != null) {
			// With DEFAULT or YES_NO options, the value is an Integer option code, so the cast
			// holds.
			ret = (Integer) selectedValue == JOptionPane.YES_OPTION;
		}
		dialog.dispose();
		return ret;
	}

	/**
	 * Dialog zur Eingabe eines Textes
	 * 
	 * @param msg Eingabetext
	 * @return eingegebener Text
	 */
	public static String showInputDialog(String msg, String value) {
		return showInputDialog(null, msg, value);
	}

	/**
	 * Dialog zur Eingabe eines Textes
	 * 
	 * @param comp Eltern-Komponente
	 * @param msg Eingabetext
	 * @return eingegebener Text
	 */
	public static String showInputDialog(Component comp, String msg, String value) {
		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/info.png"));
		// Returns the typed text only for OK. Cancel or closing the window returns null. The input
		// field starts with the given value.
		JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, imageIcon);
		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString("caption.input"));
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		pane.setWantsInput(true);
		pane.setInitialSelectionValue(value);
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		String ret = null;
		Object selectedValue = pane.getValue();
		// Checking for null first keeps the unboxing cast from failing when the window was closed.
		if (selectedValue != null && (Integer) selectedValue == JOptionPane.OK_OPTION) {
			ret = (String) pane.getInputValue();
		}
		dialog.dispose();
		return ret;
	}

	/**
	 * Frage, ob eine bestimmte Aktion ausgeführt werden soll
	 * 
	 * @param comp Eltern-Komponente
	 * @param msg Fragestellung
	 * @return Angabe der gewählten Auswahl
	 */
	public static Object showDelMsg(Component comp, String msg) {
		// With an explicit options array, getValue returns the chosen label itself ("Ok",
		// "Abbrechen" or "Löschen"), or null when closed. Callers must compare against these exact
		// strings.
		Object[] options = { "Ok", "Abbrechen", "Löschen"}; //$NON-NLS-1$ //$NON-NLS-2$
		
		ImageIcon imageIcon = new ImageIcon(QuasaraDialogs.class.getResource("/Icons_48/Question.png"));
		JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE,
			JOptionPane.YES_NO_OPTION, imageIcon, options, options[0]);

		JDialog dialog = pane.createDialog(comp, TITLE + QuasaraLocale.getString("caption.question"));
		if (comp!=null) dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setMinimumSize(new Dimension(MIN_X_SIZE, MIN_Y_SIZE));
		dialog.setIconImage(getIcon());
		if (comp==null) dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();

		// The chosen value stays on the pane, so it can still be read after the dialog is
		// disposed.
		return pane.getValue();
	}
}
