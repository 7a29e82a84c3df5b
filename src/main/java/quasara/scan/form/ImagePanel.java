/*
 * Lays out the page-editing dialog: a toolbar row of thirteen buttons in five groups split by
 * separators, above a scroll pane whose viewport shows label1. Each button and the window-closing
 * event call an abstract handler, so a subclass supplies all behaviour and reaches the view
 * through the protected scrollPane1 and label1. Everything is built in the superclass constructor,
 * before any subclass constructor body runs.
 */
package quasara.scan.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog zum Bearbeiten einer Seite: Zoomen, Einpassen, Drehen, Rückgängig, Neu scannen, Speichern.
 */
public abstract class ImagePanel extends JDialog {
	private static final long serialVersionUID = -3005391539683127186L;
	/**
	 * Protected, so a subclass can reach the scroll pane and its viewport.
	 */
	protected JScrollPane scrollPane1;
	/**
	 * Sole view of the scroll pane; a subclass sets what it shows.
	 */
	protected JLabel label1;
	/**
	 * The only button kept as a field, so a subclass can still reach it after construction; the
	 * other twelve buttons are locals of initComponents.
	 */
	protected JButton btnRescan;

	protected ImagePanel(Window owner) {
		super(owner);
		// Only builds and wires components; no handler runs during construction.
		initComponents();
	}

	/**
	 * One abstract handler per button plus thisWindowClosing; each is called from its Swing
	 * listener on the event dispatch thread.
	 */
	protected abstract void buttonFlipActionPerformed(ActionEvent e);

	protected abstract void buttonFlipLeftActionPerformed(ActionEvent e);

	protected abstract void buttonFlipRightActionPerformed(ActionEvent e);

	protected abstract void buttonOptimalHActionPerformed(ActionEvent e);

	protected abstract void buttonOptimalSActionPerformed(ActionEvent e);

	protected abstract void buttonOptimalWActionPerformed(ActionEvent e);

	protected abstract void buttonOrginalSizeActionPerformed(ActionEvent e);

	protected abstract void thisWindowClosing(WindowEvent e);

	protected abstract void buttonCancelActionPerformed(ActionEvent e);

	protected abstract void buttonZoomMinusActionPerformed(ActionEvent e);

	protected abstract void buttonZoomPlusActionPerformed(ActionEvent e);

	protected abstract void buttonSaveActionPerformed(ActionEvent e);

	protected abstract void buttonUndoActionPerformed(ActionEvent e);

	protected abstract void btnRescanActionPerformed(ActionEvent e);

	private void initComponents() {
		// Texts and tooltips come from this bundle under ImagePanel.* keys; a missing key makes
		// getString throw MissingResourceException and construction fails.
		ResourceBundle bundle = ResourceBundle.getBundle("quasara.scan.viewer.text");
		JPanel dialogPane = new JPanel();
		JPanel contentPanel = new JPanel();
		JPanel toolBar1 = new JPanel();
		// Icons are loaded with absolute resource paths, so they resolve from the classpath root
		// even though getClass() returns the subclass.
		JButton buttonOptimalS = new JButton();
		JButton buttonOptimalH = new JButton();
		JButton buttonOptimalW = new JButton();
		JButton buttonOrginalSize = new JButton();
		JButton buttonZoomIn = new JButton();
		JButton buttonZoomOut = new JButton();
		JButton buttonFlipLeft = new JButton();
		JButton buttonFlipRight = new JButton();
		JButton buttonFlip = new JButton();
		JButton buttonUndo = new JButton();
		JButton buttonCancel = new JButton();
		JButton buttonSave = new JButton();
		btnRescan = new JButton();
		JPanel panel2 = new JPanel();
		scrollPane1 = new JScrollPane();
		label1 = new JLabel();

		//======== this ========
		setModal(true);
		// Forwards closing via the title bar to thisWindowClosing; the default close operation is
		// not changed here, so JDialog still applies it after the hook returns.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
		// The content pane gets BorderLayout so that dialogPane, placed in its center, takes the
		// whole dialog.
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
		// Inside the 12-pixel empty border set above, the content panel fills the center.
		dialogPane.setLayout(new BorderLayout());

		//======== toolBar1 ========
		toolBar1.setLayout(new MigLayout("insets 0 0 0 0",
				"[sg][sg][sg][sg][][sg][sg][][][][][][sg][sg][sg][][sg]", "[]"));

		//---- buttonOptimalS ----
		buttonOptimalS.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_all.png")));
		buttonOptimalS.setToolTipText(bundle.getString("ImagePanel.buttonOptimalS.toolTipText"));
		// Preferred, maximum and minimum are all 32 by 32, fixing icon buttons at that square
		// size; the text buttons further on set only a minimum.
		buttonOptimalS.setPreferredSize(new Dimension(32, 32));
		buttonOptimalS.setMaximumSize(new Dimension(32, 32));
		buttonOptimalS.setMinimumSize(new Dimension(32, 32));
		buttonOptimalS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOptimalSActionPerformed(e);
			}
		});
		// Toolbar columns 0-3, 5-6, 12-14 and 16 hold the icon buttons and share one size group,
		// so they stay equally wide; columns 4, 7, 11 and 15 hold separators, and columns 8-10
		// hold the text buttons, which size themselves.
		toolBar1.add(buttonOptimalS, "cell 0 0,alignx left,aligny top");

		//---- buttonOptimalH ----
		buttonOptimalH.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_height.png")));
		buttonOptimalH.setToolTipText(bundle.getString("ImagePanel.buttonOptimalH.toolTipText"));
		buttonOptimalH.setPreferredSize(new Dimension(32, 32));
		buttonOptimalH.setMaximumSize(new Dimension(32, 32));
		buttonOptimalH.setMinimumSize(new Dimension(32, 32));
		buttonOptimalH.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOptimalHActionPerformed(e);
			}
		});
		toolBar1.add(buttonOptimalH, "cell 1 0,alignx left,aligny top");

		//---- buttonOptimalW ----
		buttonOptimalW.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_width.png")));
		buttonOptimalW.setToolTipText(bundle.getString("ImagePanel.buttonOptimalW.toolTipText"));
		buttonOptimalW.setPreferredSize(new Dimension(32, 32));
		buttonOptimalW.setMaximumSize(new Dimension(32, 32));
		buttonOptimalW.setMinimumSize(new Dimension(32, 32));
		buttonOptimalW.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOptimalWActionPerformed(e);
			}
		});
		toolBar1.add(buttonOptimalW, "cell 2 0,alignx left,aligny top");

		//---- buttonOrginalSize ----
		buttonOrginalSize.setIcon(new ImageIcon(getClass().getResource("/Icons_24/fit_original.png")));
		buttonOrginalSize.setToolTipText(bundle.getString("ImagePanel.buttonOrginalSize.toolTipText"));
		buttonOrginalSize.setPreferredSize(new Dimension(32, 32));
		buttonOrginalSize.setMaximumSize(new Dimension(32, 32));
		buttonOrginalSize.setMinimumSize(new Dimension(32, 32));
		buttonOrginalSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOrginalSizeActionPerformed(e);
			}
		});
		toolBar1.add(buttonOrginalSize, "cell 3 0,alignx left,aligny top");
		// A separator cell with grow fills the row height and ends the first group.
		toolBar1.add(new JToolBar.Separator(), "cell 4 0,grow");

		//---- buttonZoomIn ----
		buttonZoomIn.setIcon(new ImageIcon(getClass().getResource("/Icons_24/zoom_in.png")));
		buttonZoomIn.setToolTipText(bundle.getString("ImagePanel.buttonZoomIn.toolTipText"));
		buttonZoomIn.setPreferredSize(new Dimension(32, 32));
		buttonZoomIn.setMaximumSize(new Dimension(32, 32));
		buttonZoomIn.setMinimumSize(new Dimension(32, 32));
		buttonZoomIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The zoom-in button calls buttonZoomPlusActionPerformed; the zoom-out button
				// below calls buttonZoomMinusActionPerformed.
				buttonZoomPlusActionPerformed(e);
			}
		});
		toolBar1.add(buttonZoomIn, "cell 5 0,alignx left,aligny top");

		//---- buttonZoomOut ----
		buttonZoomOut.setIcon(new ImageIcon(getClass().getResource("/Icons_24/zoom_out.png")));
		buttonZoomOut.setToolTipText(bundle.getString("ImagePanel.buttonZoomOut.toolTipText"));
		buttonZoomOut.setPreferredSize(new Dimension(32, 32));
		buttonZoomOut.setMaximumSize(new Dimension(32, 32));
		buttonZoomOut.setMinimumSize(new Dimension(32, 32));
		buttonZoomOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonZoomMinusActionPerformed(e);
			}
		});
		toolBar1.add(buttonZoomOut, "cell 6 0,alignx left,aligny top");
		toolBar1.add(new JToolBar.Separator(), "cell 7 0,grow");

		//---- buttonFlipLeft (Textknopf, es gibt kein Symbol) ----
		buttonFlipLeft.setText(bundle.getString("ImagePanel.buttonFlipLeft.text"));
		buttonFlipLeft.setToolTipText(bundle.getString("ImagePanel.buttonFlipLeft.toolTipText"));
		// Only a minimum size is set, so the button widens to fit its bundle text.
		buttonFlipLeft.setMinimumSize(new Dimension(32, 32));
		buttonFlipLeft.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonFlipLeftActionPerformed(e);
			}
		});
		// Text buttons use aligny top cells without alignx, in columns outside the size group.
		toolBar1.add(buttonFlipLeft, "cell 8 0,aligny top");

		//---- buttonFlipRight ----
		buttonFlipRight.setText(bundle.getString("ImagePanel.buttonFlipRight.text"));
		buttonFlipRight.setToolTipText(bundle.getString("ImagePanel.buttonFlipRight.toolTipText"));
		buttonFlipRight.setMinimumSize(new Dimension(32, 32));
		buttonFlipRight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonFlipRightActionPerformed(e);
			}
		});
		toolBar1.add(buttonFlipRight, "cell 9 0,aligny top");

		//---- buttonFlip ----
		buttonFlip.setText(bundle.getString("ImagePanel.buttonFlip.text"));
		buttonFlip.setToolTipText(bundle.getString("ImagePanel.buttonFlip.toolTipText"));
		buttonFlip.setMinimumSize(new Dimension(32, 32));
		buttonFlip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonFlipActionPerformed(e);
			}
		});
		toolBar1.add(buttonFlip, "cell 10 0,aligny top");
		toolBar1.add(new JToolBar.Separator(), "cell 11 0,grow");

		//---- buttonUndo ----
		buttonUndo.setIcon(new ImageIcon(getClass().getResource("/Icons_24/undo.png")));
		buttonUndo.setToolTipText(bundle.getString("ImagePanel.buttonUndo.toolTipText"));
		buttonUndo.setPreferredSize(new Dimension(32, 32));
		buttonUndo.setMaximumSize(new Dimension(32, 32));
		buttonUndo.setMinimumSize(new Dimension(32, 32));
		buttonUndo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonUndoActionPerformed(e);
			}
		});
		toolBar1.add(buttonUndo, "cell 12 0,alignx left,aligny top");

		//---- buttonCancel ----
		buttonCancel.setIcon(new ImageIcon(getClass().getResource("/Icons_24/loeschen.png")));
		buttonCancel.setToolTipText(bundle.getString("ImagePanel.buttonCancel.toolTipText"));
		buttonCancel.setPreferredSize(new Dimension(32, 32));
		buttonCancel.setMaximumSize(new Dimension(32, 32));
		buttonCancel.setMinimumSize(new Dimension(32, 32));
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This button calls buttonCancelActionPerformed, while closing the window goes to
				// thisWindowClosing, so the two paths can behave differently.
				buttonCancelActionPerformed(e);
			}
		});
		toolBar1.add(buttonCancel, "cell 13 0,alignx left,aligny top");

		//---- buttonSave ----
		buttonSave.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_edit.png")));
		buttonSave.setToolTipText(bundle.getString("ImagePanel.buttonSave.toolTipText"));
		buttonSave.setPreferredSize(new Dimension(32, 32));
		buttonSave.setMaximumSize(new Dimension(32, 32));
		buttonSave.setMinimumSize(new Dimension(32, 32));
		buttonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSaveActionPerformed(e);
			}
		});
		toolBar1.add(buttonSave, "cell 14 0,alignx left,aligny top");
		// The fourth separator sets the rescan button apart from the undo, cancel and save group.
		toolBar1.add(new JToolBar.Separator(), "cell 15 0,grow");

		//---- btnRescan ----
		btnRescan.setIcon(new ImageIcon(getClass().getResource("/Icons_24/rescan.png")));
		btnRescan.setToolTipText(bundle.getString("ImagePanel.btnRescan.toolTipText"));
		btnRescan.setPreferredSize(new Dimension(32, 32));
		btnRescan.setMaximumSize(new Dimension(32, 32));
		btnRescan.setMinimumSize(new Dimension(32, 32));
		btnRescan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnRescanActionPerformed(e);
			}
		});
		toolBar1.add(btnRescan, "cell 16 0,alignx left,aligny top");

		//======== panel2 ========
		label1.setBackground(Color.white);
		// The label is the viewport view, so scroll bars appear once its preferred size, which
		// follows its content, exceeds the visible area.
		scrollPane1.setViewportView(label1);
		// One cell starting at 344 by 41 pixels that grows and fills in both directions.
		panel2.setLayout(new MigLayout("insets 0 0 0 0", "[344px,grow,fill]", "[41px,grow,fill]"));
		panel2.add(scrollPane1, "cell 0 0,grow");

		//======== contentPanel ========
		contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "[360px:n,grow,fill]", "[][grow,fill]"));
		// The column starts at a 360px minimum and grows; the toolbar row keeps its natural height
		// and the image row takes all extra space.
		contentPanel.add(toolBar1, "cell 0 0,growx,aligny top");
		contentPanel.add(panel2, "cell 0 1,grow");

		dialogPane.add(contentPanel, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packs before centering on the owner, since placement needs the final size.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
