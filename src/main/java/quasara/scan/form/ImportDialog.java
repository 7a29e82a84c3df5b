/*
 * Builds a modal import dialog that lists items in a table inside a titled panel, with OK and
 * Cancel buttons below it. A subclass fills the table through the protected table field. It reacts
 * to clicks on the table and on both buttons by implementing the three abstract handlers, which
 * the listeners wired in the constructor forward to. Both button texts and action commands come
 * from the shared resource bundle, while the window title and the panel caption are set directly.
 */
package quasara.scan.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import quasara.utils.QuasaraIcon;

import net.miginfocom.swing.MigLayout;

public abstract class ImportDialog extends JDialog {

	/**
	 * Loaded once when the class is initialised, so a missing bundle makes class loading fail;
	 * each getString below throws MissingResourceException if its key is absent.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("quasara.scan.viewer.text");

	private static final long serialVersionUID = -1406392344672524108L;
	private final JPanel contentPanel = new JPanel();
	protected JTable table;

	/**
	 * Create the dialog.
	 */
	protected ImportDialog() {
		setTitle("Import");
		setModal(true);
		// The size and position are fixed here and pack is never called, so the window stays
		// 450x300 and its first layout row takes whatever height the button row leaves.
		setBounds(100, 100, 450, 300);
		setIconImage(QuasaraIcon.getQuasaraIcon("quasara", QuasaraIcon.IconSize.LARGE)
				.getImage());
		// One column fills the full width; the first row holds the table panel and grows, and the
		// second holds the buttons.
		getContentPane().setLayout(
				new MigLayout("", "[434px,grow,fill]",
						"[225px,grow,fill][37px]"));
		contentPanel.setBorder(new TitledBorder(null,
				"Diese Stapel stehen zum Importieren bereit:",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, "cell 0 0,grow");
		contentPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
		{
			JScrollPane scrollPane = new JScrollPane();
			contentPanel.add(scrollPane, "cell 0 0,grow");
			{
				// A JTable built without arguments starts with an empty default model, so it shows
				// nothing until a subclass sets a model or fills this one.
				table = new JTable();
				table.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(final MouseEvent e) {
						tableMouseClicked(e);
					}
				});
				scrollPane.setViewportView(table);
			}
		}
		{
			final JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, "cell 0 1,growx,aligny top");
			{
				final JButton okButton = new JButton(
						BUNDLE.getString("ImportDialog.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				// The leading grow column pushes both buttons to the right, and the shared size
				// group gives OK and Cancel the same width.
				buttonPane
						.setLayout(new MigLayout("",
								"[grow][sizegroup ,fill][sizegroup ]", "[]"));
				// This string is what e.getActionCommand() returns inside the OK handler.
				okButton.setActionCommand(BUNDLE
						.getString("ImportDialog.okButton.actionCommand"));
				buttonPane.add(okButton, "cell 1 0,alignx left,aligny top");
				// Pressing Enter while the dialog has focus triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				final JButton cancelButton = new JButton(
						BUNDLE.getString("ImportDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				// The Cancel handler sees this bundle string as its action command.
				cancelButton
						.setActionCommand(BUNDLE
								.getString("ImportDialog.cancelButton.actionCommand"));
				buttonPane.add(cancelButton, "cell 2 0,alignx left,aligny top");
			}
		}

	}

	protected abstract void tableMouseClicked(MouseEvent e);

	protected abstract void cancelButtonActionPerformed(ActionEvent e);

	protected abstract void okButtonActionPerformed(ActionEvent e);

}
