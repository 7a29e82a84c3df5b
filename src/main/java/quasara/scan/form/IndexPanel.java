/*
 * Builds a modal dialog with a toolbar of fit, zoom, undo, cancel and save buttons, a row of
 * document and page navigation buttons, a titled side panel and a label inside a scroll pane. The
 * constructor runs initComponents, which creates every component and stores it in the protected
 * fields at the end of the class. It connects every button except the disabled middle one, and the
 * window's opening and closing, to an abstract handler. A subclass therefore supplies the
 * behaviour, fills the side panel and the label, and can change any control through those fields.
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public abstract class IndexPanel extends JDialog {
	private static final long serialVersionUID = 5673182077632637309L;

	/**
	 * Components exist once this returns. The abstract handlers run only when events fire later,
	 * so a subclass can finish its own setup after super(owner).
	 */
	protected IndexPanel(final Window owner) {
		super(owner);
		initComponents();
	}

	protected abstract void buttonOptimalSActionPerformed(ActionEvent e);

	protected abstract void buttonOrginalSizeActionPerformed(ActionEvent e);

	/**
	 * Called when the user closes the dialog through the window system; JDialog's default close
	 * operation then hides the dialog unless a subclass changes it.
	 */
	protected abstract void thisWindowClosing(WindowEvent e);

	protected abstract void buttonCancelActionPerformed(ActionEvent e);

	/**
	 * Called by the zoom-in button.
	 */
	protected abstract void buttonZoomPlusActionPerformed(ActionEvent e);

	/**
	 * Called by the zoom-out button.
	 */
	protected abstract void buttonZoomMinusActionPerformed(ActionEvent e);

	protected abstract void buttonSaveActionPerformed(ActionEvent e);

	protected abstract void buttonUndoActionPerformed(ActionEvent e);

	/**
	 * Called once, the first time the dialog becomes visible.
	 */
	protected abstract void indexWindowOpened(WindowEvent e);

	protected abstract void btnDocForwardActionPerformed(ActionEvent e);

	protected abstract void btnPageForwardStopActionPerformed(ActionEvent e);

	protected abstract void btnPageForwardActionPerformed(ActionEvent e);

	protected abstract void btnPageBackActionPerformed(ActionEvent e);

	protected abstract void btnPageBackStopActionPerformed(ActionEvent e);

	protected abstract void btnDocBackActionPerformed(ActionEvent e);

	/**
	 * Builds the tree top down: toolbar, content panel with the navigation row, then the side
	 * panel and the scrolling viewer. Packing and centring come last because they need the
	 * finished tree.
	 */
	private void initComponents() {

		final ResourceBundle bundle = ResourceBundle
				.getBundle("quasara.scan.viewer.text");

		final JPanel dialogPane = new JPanel();
		final JPanel contentPanel = new JPanel();
		final JPanel toolBar1 = new JPanel();
		buttonOptimalS = new JButton();
		buttonOrginalSize = new JButton();
		buttonZoomIn = new JButton();
		buttonZoomOut = new JButton();
		buttonUndo = new JButton();
		buttonCancel = new JButton();
		buttonSave = new JButton();

		panel2 = new JPanel();
		scrollPane1 = new JScrollPane();
		label1 = new JLabel();

		// Modality takes effect when the dialog is shown, so setting it here, before any
		// setVisible call, is enough.
		setModal(true);

		// One adapter forwards both the closing and the first-opening events to the subclass.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				thisWindowClosing(e);
			}

			@Override
			public void windowOpened(WindowEvent e) {
				indexWindowOpened(e);
			}
		});
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========

		dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
		// dialogPane, with the 12px empty margin set just above, holds only contentPanel, in its
		// centre.
		dialogPane.setLayout(new BorderLayout());

		// ======== toolBar1 ========

		toolBar1.setLayout(new MigLayout("insets 0 0 0 0",
				"[sg][sg][sg][sg][sg][sg][sg][sg][sg]", "[]"));
		// ---- buttonOptimalS ----
		buttonOptimalS.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/fit_all.png")));
		// Equal preferred, minimum and maximum sizes pin each toolbar button to 32x32 around its
		// 24px icon. The leading slash resolves icons from the classpath root whatever the runtime
		// subclass is, and a missing icon makes getResource return null, which ImageIcon does not
		// accept.
		buttonOptimalS.setPreferredSize(new Dimension(32, 32));
		buttonOptimalS.setMaximumSize(new Dimension(32, 32));
		buttonOptimalS.setMinimumSize(new Dimension(32, 32));
		buttonOptimalS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				buttonOptimalSActionPerformed(e);
			}
		});
		// The toolbar has nine columns in one size group and so equal widths; cells 2 and 5
		// receive no button, and the others follow the order of the calls below.
		toolBar1.add(buttonOptimalS, "cell 0 0,alignx left,aligny top");

		// ---- buttonOrginalSize ----
		buttonOrginalSize.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/fit_original.png")));
		buttonOrginalSize.setPreferredSize(new Dimension(32, 32));
		buttonOrginalSize.setMaximumSize(new Dimension(32, 32));
		buttonOrginalSize.setMinimumSize(new Dimension(32, 32));
		buttonOrginalSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				buttonOrginalSizeActionPerformed(e);
			}
		});
		toolBar1.add(buttonOrginalSize, "cell 1 0,alignx left,aligny top");

		// ---- buttonZoomIn ----
		buttonZoomIn.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/zoom_in.png")));
		buttonZoomIn.setPreferredSize(new Dimension(32, 32));
		buttonZoomIn.setMaximumSize(new Dimension(32, 32));
		buttonZoomIn.setMinimumSize(new Dimension(32, 32));
		buttonZoomIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The zoom-in button is wired to the handler named with Plus.
				buttonZoomPlusActionPerformed(e);
			}
		});
		toolBar1.add(buttonZoomIn, "cell 3 0,alignx left,aligny top");

		// ---- buttonZoomOut ----
		buttonZoomOut.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/zoom_out.png")));
		buttonZoomOut.setPreferredSize(new Dimension(32, 32));
		buttonZoomOut.setMaximumSize(new Dimension(32, 32));
		buttonZoomOut.setMinimumSize(new Dimension(32, 32));
		buttonZoomOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The zoom-out button is wired to the handler named with Minus.
				buttonZoomMinusActionPerformed(e);
			}
		});
		toolBar1.add(buttonZoomOut, "cell 4 0,alignx left,aligny top");

		// ---- buttonUndo ----
		buttonUndo.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/undo.png")));
		// Undo, cancel and save get tooltips from the bundle, under keys that start with
		// ImagePanel.
		buttonUndo.setToolTipText(bundle
				.getString("ImagePanel.buttonUndo.toolTipText"));
		buttonUndo.setMaximumSize(new Dimension(32, 32));
		buttonUndo.setMinimumSize(new Dimension(32, 32));
		buttonUndo.setPreferredSize(new Dimension(32, 32));
		buttonUndo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				buttonUndoActionPerformed(e);
			}
		});
		toolBar1.add(buttonUndo, "cell 6 0,alignx left,aligny top");

		// ---- buttonCancel ----
		buttonCancel.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/loeschen.png")));
		buttonCancel.setToolTipText(bundle
				.getString("ImagePanel.buttonCancel.toolTipText"));
		buttonCancel.setMaximumSize(new Dimension(32, 32));
		buttonCancel.setMinimumSize(new Dimension(32, 32));
		buttonCancel.setPreferredSize(new Dimension(32, 32));
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				buttonCancelActionPerformed(e);
			}
		});
		toolBar1.add(buttonCancel, "cell 7 0,alignx left,aligny top");

		// ---- buttonSave ----
		buttonSave.setMaximumSize(new Dimension(32, 32));
		buttonSave.setMinimumSize(new Dimension(32, 32));
		buttonSave.setPreferredSize(new Dimension(32, 32));
		buttonSave.setIcon(new ImageIcon(getClass().getResource(
				"/Icons_24/save_edit.png")));
		buttonSave.setToolTipText(bundle
				.getString("ImagePanel.buttonSave.toolTipText"));
		buttonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				buttonSaveActionPerformed(e);
			}
		});
		toolBar1.add(buttonSave, "cell 8 0,alignx left,aligny top");

		// ======== contentPanel ========

		contentPanel.setLayout(new MigLayout("insets 0 0 0 0",
				"[360px:n][grow][][][][][][][][grow]", "[][grow,fill]"));
		// contentPanel has ten columns. Column 0 is at least 360px wide and holds the toolbar and
		// the side panel. Columns 1 and 9 grow and frame columns 2 to 8, which take the seven
		// navigation controls, so spare width is split on both sides of them. Row 0 carries the
		// toolbar and the navigation row, and row 1 grows and fills for the two panels.
		contentPanel.add(toolBar1, "cell 0 0,growx,aligny top");

		label1.setBackground(Color.white);
		// The label is the scroll pane's view, so anything a subclass puts into it scrolls when it
		// is larger than the visible area.
		scrollPane1.setViewportView(label1);
		// panel2 has a single growing cell, 344px wide and 41px high before growth, and holds only
		// the scroll pane.
		panel2.setLayout(new  MigLayout("",
				"[344px,grow,fill]",
				"[41px,grow,fill]"));
		panel2.add(scrollPane1,"cell 0 0,grow");
		// document and page navigation buttons
		btnDocBack = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_24/doc_down.png")));
		btnDocBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnDocBackActionPerformed(e);
			}
		});
		btnDocBack
				.setToolTipText(bundle.getString("IndexPanel.btnDocBack.toolTipText"));
		// Each navigation button starts at 32x32 and may widen up to 60px but never grows taller.
		btnDocBack.setPreferredSize(new Dimension(32, 32));
		btnDocBack.setMinimumSize(new Dimension(32, 32));
		btnDocBack.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnDocBack, "cell 2 0");

		btnPageBackStop = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_16/first.png")));
		btnPageBackStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnPageBackStopActionPerformed(e);
			}
		});
		btnPageBackStop
				.setToolTipText(bundle.getString("IndexPanel.btnPageBackStop.toolTipText"));
		btnPageBackStop.setPreferredSize(new Dimension(32, 32));
		btnPageBackStop.setMinimumSize(new Dimension(32, 32));
		btnPageBackStop.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnPageBackStop, "cell 3 0");

		btnPageBack = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_16/previous.png")));
		btnPageBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnPageBackActionPerformed(e);
			}
		});
		btnPageBack
				.setToolTipText(bundle.getString("IndexPanel.btnPageBack.toolTipText"));
		btnPageBack.setPreferredSize(new Dimension(32, 32));
		btnPageBack.setMinimumSize(new Dimension(32, 32));
		btnPageBack.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnPageBack, "cell 4 0");

		// This button is disabled and has no listener, so it only shows its text between the back
		// and forward buttons. Its width ranges from 120 to 250px, and a subclass can change the
		// text through the protected field.
		button = new JButton();
		button.setText(bundle.getString("IndexPanel.button.text"));
		button.setPreferredSize(new Dimension(120, 32));
		button.setMinimumSize(new Dimension(120, 32));
		button.setMaximumSize(new Dimension(250, 32));
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setEnabled(false);
		contentPanel.add(button, "cell 5 0");

		btnPageForward = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_16/next.png")));
		btnPageForward.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnPageForwardActionPerformed(e);
			}
		});
		btnPageForward
				.setToolTipText(bundle.getString("IndexPanel.btnPageForward.toolTipText"));
		btnPageForward.setPreferredSize(new Dimension(32, 32));
		btnPageForward.setMinimumSize(new Dimension(32, 32));
		btnPageForward.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnPageForward, "cell 6 0");

		btnPageForwardStop = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_16/last.png")));
		btnPageForwardStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnPageForwardStopActionPerformed(e);
			}
		});
		btnPageForwardStop
				.setToolTipText(bundle.getString("IndexPanel.btnPageForwardStop.toolTipText"));
		btnPageForwardStop.setPreferredSize(new Dimension(32, 32));
		btnPageForwardStop.setMinimumSize(new Dimension(32, 32));
		btnPageForwardStop.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnPageForwardStop, "cell 7 0");

		btnDocForward = new JButton(new ImageIcon(getClass().getResource(
				"/Icons_24/doc_up.png")));
		btnDocForward.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				btnDocForwardActionPerformed(e);
			}
		});
		btnDocForward
				.setToolTipText(bundle.getString("IndexPanel.btnDocForward.toolTipText"));
		btnDocForward.setPreferredSize(new Dimension(32, 32));
		btnDocForward.setMinimumSize(new Dimension(32, 32));
		btnDocForward.setMaximumSize(new Dimension(60, 32));
		contentPanel.add(btnDocForward, "cell 8 0");

		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(null,bundle.getString("IndexPanel.panel.borderTitle"),TitledBorder.LEADING,
												TitledBorder.TOP,null,null));
		// The titled side panel fills column 0 of the second row.
		contentPanel.add(panel, "cell 0 1,grow");
		// Laid out for two columns, the second growing, and two rows, but no components are added
		// here; a subclass fills it through the protected field.
		panel.setLayout(new MigLayout("","[][grow ]","[][]"));

		// "cell 1 1 9 1" places panel2 at column 1 of row 1 and spans nine columns, 1 through 9,
		// beneath the navigation row. It fills that width but keeps its preferred height at the
		// top.
		contentPanel.add(panel2, "cell 1 1 9 1,growx,aligny top");
		dialogPane.add(contentPanel, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packing has to follow the last add so the preferred sizes include everything, and
		// centring over the owner, or on the screen when there is none, comes after it.
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Every field below is assigned in initComponents and is therefore non-null once the
	 * constructor returns. Subclasses use them to change icons, texts, enabled state or content.
	 */
	protected JButton btnDocBack;
	protected JButton btnPageBackStop;
	protected JButton btnPageBack;
	protected JButton button;
	protected JButton btnPageForward;
	protected JButton btnPageForwardStop;
	protected JButton btnDocForward;
	protected JPanel panel;
	protected JPanel panel2;
	protected JScrollPane scrollPane1;
	protected JLabel label1;
	protected JButton buttonOptimalS;
	protected JButton buttonOrginalSize;
	protected JButton buttonZoomIn;
	protected JButton buttonZoomOut;
	protected JButton buttonUndo;
	protected JButton buttonCancel;
	protected JButton buttonSave;
}
