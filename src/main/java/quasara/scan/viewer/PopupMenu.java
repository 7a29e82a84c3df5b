/*
 * Builds the right-click menu for one page label in the batch viewer and sends each chosen action
 * to the BatchViewer for that label's page. initialize must run before the menu is used, because
 * every handler reads the viewer field that it sets. Every item is built the same way. If the
 * viewer's scan thread is alive at build time, the item is added disabled, with no accelerator and
 * no listener. Otherwise it gets a one-key accelerator and a listener that calls a protected
 * method, and that method delegates to the viewer. Splitting and re-reading a barcode run off the
 * event thread; the other actions run on it.
 */
package quasara.scan.viewer;

import ges.common.xml.XmlDocException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import quasara.scan.viewer.util.ScanConstants;

public class PopupMenu extends JPopupMenu {

	private static final long serialVersionUID = -5029833784350971918L;


	/**
	 * Set by initialize; it is null before that call.
	 */
	private BatchViewer viewer;


	/**
	 * Initializes the popup menu.
	 * Adds the according menu items to the popup menu.
	 * While the scan thread is running the page items are disabled;
	 * rescan is also disabled while the viewer is scanning.
	 *
	 * @see BatchViewer#isScanning()
	 */

	public void initialize(BatchViewer viewer, final BatchLabel bl ) {

		this.viewer = viewer;

		// The two barcode items are the only optional ones and appear only when barcode settings
		// are active.
		if (viewer.getSettings().isBarcodeSettingsActive()) {
			JMenuItem itemEditBarcode = new JMenuItem(ScanConstants.BUNDLE.getString("menu.edit.barcode"));

			// The enabled state reflects the scan thread only at the moment the menu is built; a
			// disabled item never gets a listener.
			if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
				itemEditBarcode.setEnabled(false);
			}
			else {
				// The accelerators are plain keys with no modifier: B, N, Enter, Page Up, Page
				// Down, Delete and X.
				itemEditBarcode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
				itemEditBarcode.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						editBarcode(bl);
					}
				});
			}
			itemEditBarcode.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/barcode.png")));
			this.add(itemEditBarcode);


			JMenuItem itemReloadBarcode = new JMenuItem(ScanConstants.BUNDLE.getString("menu.reread.barcode"));

			if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
				itemReloadBarcode.setEnabled(false);
			}
			else {
				itemReloadBarcode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
				itemReloadBarcode.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateBarcode(bl);
					}
				});
			}
			itemReloadBarcode.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/reread_barcode.png")));
			this.add(itemReloadBarcode);

		}

		JMenuItem itemOpen = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.edit"));

		if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
			itemOpen.setEnabled(false);
		}
		else {
			itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			itemOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editPage(bl);
				}

			});
		}
		itemOpen.setIcon(new ImageIcon(this.getClass().getResource("/Icons_16/open.png")));
		this.add(itemOpen);

		JMenuItem itemMoveUp = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.up"));

		if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
			itemMoveUp.setEnabled(false);
		}
		else {
			itemMoveUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
			itemMoveUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// movePage declares IOException and XmlDocException, so only the two move
					// items catch exceptions and show them in a dialog parented to the viewer.
					try {
						movePage(bl, true);
					} catch (Exception e1) {
						ScanDialogs.showExceptionMsg(viewer, "Fehler beim Verschieben der Seite", e1.getMessage());
					}
				}
			});
		}
		itemMoveUp.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/up.png")));
		this.add(itemMoveUp);

		JMenuItem itemMoveDown = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.down"));

		if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
			itemMoveDown.setEnabled(false);
		}
		else {
			itemMoveDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
			itemMoveDown.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						movePage(bl, false);
					} catch (Exception e1) {
						ScanDialogs.showExceptionMsg(viewer, "Fehler beim Verschieben der Seite", e1.getMessage());
					}
				}
			});
		}
		itemMoveDown.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/down.png")));
		this.add(itemMoveDown);

		JMenuItem itemDeleteImage = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.delete"));

		if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
			itemDeleteImage.setEnabled(false);
		}
		else {
			itemDeleteImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			itemDeleteImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removePage(bl);
				}
			});
		}
		itemDeleteImage.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/delete.png")));
		this.add(itemDeleteImage);

		// This is the only item added without an icon.
		JMenuItem itemSplitDocument = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.splitdoc"));

		if (viewer.getScanThread() != null && viewer.getScanThread().isAlive()) {
			itemSplitDocument.setEnabled(false);
		}

		else {
			itemSplitDocument.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, 0));
			itemSplitDocument.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					splitDocument(bl);
				}
			});
		}
		this.add(itemSplitDocument);

		// Rescan gets its icon first and has no accelerator.
		JMenuItem itemReScan = new JMenuItem(ScanConstants.BUNDLE.getString("menu.page.rescan"));
		itemReScan.setIcon(new ImageIcon(this.getClass().getResource("/Icons_24/rescan.png")));
		// This is stricter than the other items: rescan is also disabled while the viewer reports
		// that it is scanning, even with no live scan thread.
		if (viewer.isScanning() || (viewer.getScanThread() != null && viewer.getScanThread().isAlive())) {
			itemReScan.setEnabled(false);
		}
		else
			itemReScan.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					reScanPage(bl);
				}
			});

		this.add(itemReScan);
	}


	protected void reScanPage(final BatchLabel bl) {
		viewer.reScanPage(bl);
	}

	protected void splitDocument(final BatchLabel bl) {
		// Runs on a new named thread, so the menu action returns at once and viewer.splitDocument
		// executes off the event dispatch thread.
		Thread thread = new Thread("splitDocument"){

			@Override
			public void run() {
				viewer.splitDocument(bl.getPage());
			}
		};
		thread.start();
	}

	protected void movePage(final BatchLabel bl, final boolean bUp) throws IOException, XmlDocException {
		viewer.movePage(bl.getPage(), bUp);
		// Runs only after the move returns; if movePage throws, this cleanup is skipped.
		viewer.removeEmptyPanels();
	}

	protected void removePage(final BatchLabel bl) {
		viewer.removePage(bl.getPage());

	}

	protected void editPage(final BatchLabel bl) {
		viewer.editPage(bl);
	}

	/**
	 * Opens the barcode editor for the page of the given label.
	 */
	protected void editBarcode(final BatchLabel bl) {
		// Runs directly on the calling thread, unlike updateBarcode.
		viewer.editBarcode(bl.getPage(), bl);
	}

	protected void updateBarcode(final BatchLabel bl) {
		// The re-read runs on a SwingWorker background thread; with no done() override, nothing
		// runs back on the event thread afterwards.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>(){

			@Override
			public Void doInBackground() {
				viewer.updateBarcode(bl.getPage(),bl);
				return null;
			}
		};
		worker.execute();
	}

}
