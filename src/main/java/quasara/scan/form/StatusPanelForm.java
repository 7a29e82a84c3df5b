/*
 * Lays out a batch progress panel with count labels and progress bars for documents and pages,
 * plus one button. The widgets are protected so a subclass can update their texts and values, and
 * a click on the button is forwarded to the abstract btnCancelOkClicked.
 */
package quasara.scan.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public abstract class StatusPanelForm extends JPanel {

	/**
	 * Protected so subclasses can look up further strings from the same bundle.
	 */
	protected static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("quasara.scan.viewer.text");
	private static final long serialVersionUID = 3085013686519594998L;
	protected JLabel lblBatchProcess;
	protected JLabel lblDocuments;
	protected JLabel lblCountDocs;
	protected JProgressBar progressDocuments;
	protected JLabel lblPages;
	protected JLabel lblCountPages;
	protected JProgressBar progressPages;
	protected JButton btnCancelOk;
	protected JLabel lblPagesTotal;

	protected StatusPanelForm() {
		// Four columns: 60px, 45px, one that grows up to 200px, and 100px. Rows 0-4 share a size
		// group and so get equal heights. Rows 5-7 hold nothing, leaving space above the button in
		// row 8.
		setLayout(new MigLayout(
				"",
				"[60px][45px][::200px,grow][100]",
				"[sizegroup ][sizegroup ][sizegroup ][sizegroup ][sizegroup ][][][][]"));
		{
			lblBatchProcess = new JLabel(BUNDLE.getString("StatusPanelForm.lblBatchProcess.text"));
			add(lblBatchProcess, "cell 0 0 4 1");
		}
		{
			lblDocuments = new JLabel(BUNDLE.getString("StatusPanelForm.lblDokumente.text"));
			add(lblDocuments, "cell 0 1");
		}
		{
			lblCountDocs = new JLabel(BUNDLE.getString("StatusPanelForm.label.text"));
			lblCountDocs.setHorizontalTextPosition(SwingConstants.RIGHT);
			lblCountDocs.setHorizontalAlignment(SwingConstants.RIGHT);
			// Right alignment keeps the count next to the right edge of its 45px column.
			add(lblCountDocs, "cell 1 1,alignx right");
		}
		{
			lblPagesTotal = new JLabel(BUNDLE.getString("StatusPanelForm.lblSeiten.text_1"));
			add(lblPagesTotal, "cell 2 1 2 1");
		}
		{
			progressDocuments = new JProgressBar();
			// The bars span all four columns, and "grow" stretches them across the full width.
			add(progressDocuments, "cell 0 2 4 1,grow");
		}
		{
			lblPages = new JLabel(BUNDLE.getString("StatusPanelForm.lblSeiten.text"));
			add(lblPages, "cell 0 3");
		}
		{
			lblCountPages = new JLabel(BUNDLE.getString("StatusPanelForm.lblNewLabel.text"));
			add(lblCountPages, "cell 1 3,alignx right");
		}
		{
			progressPages = new JProgressBar();
			add(progressPages, "cell 0 4 4 1,grow");
		}
		{
			btnCancelOk = new JButton(BUNDLE.getString("StatusPanelForm.btnNewButton.text"));
			btnCancelOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnCancelOkClicked();
				}
			});
			// Placed in the last column of the last row, at the panel's bottom-right corner.
			add(btnCancelOk, "cell 3 8,grow");
		}
	}

	protected abstract void btnCancelOkClicked();
}
