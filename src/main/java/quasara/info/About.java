/*
 * Builds a modal info dialog that blocks the whole application: a bold product line with icon,
 * then version and build labels that callers fill in after construction through setVersion and
 * setBuild, and a close button.
 */
package quasara.info;

import java.awt.Font;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import quasara.utils.QuasaraIcon;

/**
 * Info-Dialog: Produktname, Version und Build.
 */
public class About extends JDialog {
	private static final long serialVersionUID = 2978468806380327935L;

	private final JLabel labelVersion = new JLabel("Version");

	private final JLabel labelBuild = new JLabel("Build");

	/**
	 * @param owner übergeordnetes Fenster, darf null sein
	 */
	public About(Window owner) {
		super(owner, "Info", ModalityType.APPLICATION_MODAL);
		setIconImage(QuasaraIcon.getQuasaraIcon("quasara", QuasaraIcon.IconSize.LARGE).getImage());
		setResizable(false);

		JLabel labelProduct = new JLabel("quasara Scan", new ImageIcon(About.class.getResource("/Icons_48/quasara.png")),
				JLabel.LEFT);
		labelProduct.setFont(labelProduct.getFont().deriveFont(Font.BOLD, 18f));
		JButton buttonClose = new JButton("Schließen");
		buttonClose.addActionListener(e -> dispose());

		JPanel contentPane = new JPanel(new MigLayout("insets dialog", "[250lp,fill]", "[]para[][]para[]"));
		contentPane.add(labelProduct, "wrap");
		contentPane.add(labelVersion, "wrap");
		contentPane.add(labelBuild, "wrap");
		// The ok tag lets MigLayout place the button where the platform puts OK buttons; growx 0
		// keeps it at its natural width instead of filling the 250lp column.
		contentPane.add(buttonClose, "tag ok, growx 0, alignx right");
		setContentPane(contentPane);
		getRootPane().setDefaultButton(buttonClose);
		// Packs before centering, since setLocationRelativeTo needs the final size.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Replaces the whole text, so repeated calls don't stack prefixes; the dialog is not packed
	 * again here.
	 */
	public void setVersion(String version) {
		labelVersion.setText("Version " + version);
	}

	public void setBuild(String build) {
		labelBuild.setText("Build " + build);
	}
}
