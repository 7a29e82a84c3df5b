package quasara.scan.viewer;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import quasara.scan.batch.ScanBatch;

/**
 * Test fixture: the program's main window on a batch folder of its own, under a user home and a
 * document server folder of the tests, and an answerer for the program's message dialogs.
 */
public final class ViewerFixture {

	/** user.home of all tests (the program keeps its data below it). */
	public static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("scan-home").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the static block so that both properties are in place before any program class of
		// the tests reads them.
		System.setProperty("user.home", HOME.getPath());
		System.setProperty("quasara.server.dir", new File(HOME, "server").getPath());
	}

	/** Messages of the dialogs answered so far. */
	public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

	private static volatile Object reply = JOptionPane.YES_OPTION;

	private ViewerFixture() {
	}

	/** A new, empty batch folder. */
	public static File newBatchDir() throws IOException {
		return Files.createTempDirectory(HOME.toPath(), "batch").toFile();
	}

	/**
	 * Starts the program as Main does (ScanBatch.start) and returns its main window, once the batch
	 * list is read.
	 */
	public static BatchViewer start(ScanBatch scanBatch) throws Exception {
		// Starts the answerer before the program can show a dialog at startup, keeping the current
		// reply.
		answer(reply);
		scanBatch.start();
		// A one-element array, since the lambda cannot assign a local variable.
		BatchViewer[] viewer = new BatchViewer[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				// Matching this scanBatch keeps windows of earlier tests that are not yet disposed
				// from being picked.
				if (f instanceof BatchViewer && ((BatchViewer) f).getScanBatch() == scanBatch && f.isShowing()) {
					viewer[0] = (BatchViewer) f;
				}
			}
			return viewer[0] != null;
		}, "main window");
		// Lets events queued up to now run on the event thread before returning.
		SwingUtilities.invokeAndWait(() -> { });
		// A fixed pause, not a check that loading has ended.
		Thread.sleep(300); // loadTask
		return viewer[0];
	}

	/** Starts the program with a settings file (or none) on a new batch folder. */
	public static BatchViewer start(String cfgFile) throws Exception {
		return start(new ScanBatch(cfgFile, newBatchDir().getPath(), false, null));
	}

	/** Closes the window without the program's exit. */
	public static void close(BatchViewer viewer) throws Exception {
		SwingUtilities.invokeAndWait(viewer::dispose);
	}

	/**
	 * From now on every message dialog of the program is answered with reply: an option index
	 * (JOptionPane.YES_OPTION, NO_OPTION, ...) or the text of one of its own options.
	 */
	public static synchronized void answer(Object value) {
		reply = value;
		if (answerer == null) {
			// Made only once; a daemon, so it never keeps the JVM alive after the tests.
			answerer = new Thread(ViewerFixture::answerDialogs, "dialog answerer");
			answerer.setDaemon(true);
			answerer.start();
		}
	}

	private static Thread answerer;

	private static final java.util.Set<JOptionPane> ANSWERED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	private static void answerDialogs() {
		while (true) {
			try {
				answerOpenDialogs();
			} catch (RuntimeException e) {
				// a dialog closed while it was looked at: try again
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Dialogs answered so far. */
	private static final java.util.Set<Window> ANSWERED_DIALOGS = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	private static void answerOpenDialogs() {
		for (Window w : new java.util.ArrayList<>(ANSWERED_DIALOGS)) {
			if (!w.isShowing() && w.isDisplayable()) {
				// a dialog shown outside the event thread and hidden before its show() began to wait
				// would keep that thread waiting: dispose() ends the wait
				SwingUtilities.invokeLater(w::dispose);
			}
		}
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				// The loop sees an open dialog every 50 ms, so the weak set keeps each pane's
				// message to one entry in MESSAGES.
				if (ANSWERED.add(pane)) {
					MESSAGES.add(String.valueOf(pane.getMessage()));
				}
				ANSWERED_DIALOGS.add(w);
				// An index picks the pane's own option when it has an options array: reply 1 with
				// options {"Save", "Discard"} gives "Discard". Without options, reply is set as
				// is.
				Object value = pane.getOptions() != null && reply instanceof Integer ? pane.getOptions()[(Integer) reply] : reply;
				// Taking the tree lock makes this thread wait until show() has left its locked
				// section.
				synchronized (w.getTreeLock()) {
					// show() has posted the dialog's "shown" event, which resets its value: answer after it
				}
				SwingUtilities.invokeLater(() -> {
					// A COMPONENT_SHOWN event still queued would reset the value set now, so this
					// round is skipped and the dialog is answered again 50 ms later.
					if (java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(java.awt.event.ComponentEvent.COMPONENT_SHOWN) != null) {
						return; // next round
					}
					if (pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
						pane.setValue(value);
					} else {
						// The value is set but the dialog still shows; hiding it ends its show().
						w.setVisible(false); // answered, but still open
					}
				});
			}
		}
	}

	/** Waits up to 20 s for the condition. */
	public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// Dumps every thread's stack so a timeout shows where the program is stuck.
				Thread.getAllStackTraces().forEach((t, stack) -> System.err.println(t + " " + java.util.Arrays.toString(stack)));
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for a showing window of the type that the condition accepts. */
	public static <T extends Window> T showing(Class<T> type, java.util.function.Predicate<T> condition) throws InterruptedException {
		List<T> found = new java.util.ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && condition.test(type.cast(w))) {
					// add returns true, which ends the wait with the first match kept.
					return found.add(type.cast(w));
				}
			}
			return false;
		}, type.getSimpleName());
		return found.get(0);
	}

	/** Approves the file in the program's file chooser, once it shows. */
	public static void choose(File file) throws Exception {
		List<javax.swing.JFileChooser> found = new java.util.ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				javax.swing.JFileChooser chooser = w.isShowing() ? find(w, javax.swing.JFileChooser.class, c -> true) : null;
				if (chooser != null) {
					return found.add(chooser);
				}
			}
			return false;
		}, "file chooser");
		SwingUtilities.invokeAndWait(() -> {
			found.get(0).setSelectedFile(file);
			found.get(0).approveSelection();
		});
	}

	/** The first component of the type in the window's tree that the condition accepts, or null. */
	public static <T> T find(java.awt.Container root, Class<T> type, java.util.function.Predicate<T> condition) {
		for (java.awt.Component c : root.getComponents()) {
			if (type.isInstance(c) && condition.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof java.awt.Container) {
				T found = find((java.awt.Container) c, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Writes a page image (a white A4 page at 100 dpi with a black bar) as .jpg or .tif. */
	public static File page(File dir, String name) throws IOException {
		// 827 x 1169 pixels is A4 (8.27 x 11.69 inches) at 100 dpi; .tif pages are 1-bit.
		BufferedImage img = new BufferedImage(827, 1169, name.endsWith(".tif") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 827, 1169);
		g.setColor(java.awt.Color.BLACK);
		g.fillRect(100, 100, 400, 50);
		g.dispose();
		File f = new File(dir, name);
		ImageIO.write(img, name.endsWith(".tif") ? "tiff" : "jpeg", f);
		return f;
	}
}
