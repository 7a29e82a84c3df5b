/*
 * Shows one document of a batch for indexing: the current page image is scaled into label1, and
 * each index field read from the index XML file gets one input row. start loads the fields, takes
 * the document panel at the given position from the owner's batch panel, shows its first page and
 * binds Enter on the fields and buttons to moving to the next document. The page buttons swap temp
 * and image in place, releasing the previous page first. Document navigation goes through
 * showPanel, which saves changed values, disposes this window and opens a fresh instance for the
 * new position, while zoomMode and iZoom together decide how resizeIcon scales the current image.
 */
package quasara.scan.viewer;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;
import ges.common.xml.XmlDocException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import quasara.scan.form.IndexPanel;
import quasara.scan.viewer.util.BatchDocument;
import quasara.scan.viewer.util.GreyscaleOpImage;

//
// Titel			:	IndexPanelImpl
// Beschreibung	:	Erbt von IndexPanel. Zeigt ein JPanel innerhalb eines JFrame mit einem 
//                  JScrollPane darin um das Bild anzuzeigen. Hinzu kommen die Buttons
//                  und die Eingabefelder der IndexFields.
// WinApiCall		:	keine
//
public class IndexPanelImpl extends IndexPanel {

	private static final long serialVersionUID = -8333822313701636883L;
	private static final String VON = " von ";
	
	/**
	 * Pixels subtracted from the window height when a tall page is fitted, leaving room around the
	 * image.
	 */
	private static final int ICON_ABSTAND_ZOOM_H = 100;
	private static final int ZOOM_STEP_50 = 50;
	/**
	 * Pixels subtracted from the window width when a wide page is fitted.
	 */
	private static final int ICON_ABSTAND = 50;
	private static final int SCROLL_INCREMENT = 100;
	/**
	 * zoomMode values read by zoom(): ZOOM_CUSTOM goes to zoomCust, ZOOM_O to zoomOrg, and any
	 * other value, ZOOM_S included, to zoomS.
	 */
	private static final int ZOOM_CUSTOM = 0;
	private static final int ZOOM_O = 3;
	private static final int ZOOM_S = 4;
	/**
	 * Matches the combo field type from the XML; text fields are compared against the literal
	 * "text" instead.
	 */
	private static final String COMBO = "combo";
	/**
	 * Action map key under which Enter is bound on fields and buttons.
	 */
	private static final String CHECK = "check";
	/**
	 * Name of the combo box action that is taken from the parent action map and put back under the
	 * same key.
	 */
	private static final String SELECT_NEXT = "selectNext";
	
	private final BatchViewer owner;
	/**
	 * Starts as ZOOM_O, but start switches to ZOOM_S through zoomS before the window is shown.
	 */
	private int zoomMode = ZOOM_O;
	/**
	 * Pixel offset added to the target length in resizeIcon; 0 means a plain fit or the unscaled
	 * image.
	 */
	private int iZoom;
	
	private PlanarImage image;
	
	/**
	 * Set to true by checkChanges and reset to false only by buttonUndoActionPerformed.
	 */
	private boolean bChanges;
	private DocumentPanel documentPanel;
	/**
	 * 1-based number of the page shown, compared against labelCount to enable or disable the page
	 * buttons.
	 */
	private int pageCount;
	/**
	 * 0-based position of the shown document in the batch panel.
	 */
	private int number;
	/**
	 * First input component, focused when the window opens; stays null if the first index field is
	 * neither text nor combo.
	 */
	private Component first;
	
	/**
	 * LinkedHashMap keeps the XML order, so createNewIndexValues and undo walk the fields in the
	 * order they are shown.
	 */
	private Map<IndexField, Component> fields = new LinkedHashMap<>();
	/**
	 * Values of the document as loaded, the baseline for checkChanges and for undo.
	 */
	private Map<String, String> indexValues;
	private BatchDocument batchDocument;
	/**
	 * Filled by readXMLFile and only appended to, so start must run once per instance.
	 */
	private List<IndexField> indexFields = new ArrayList<>();
	private int labelCount;
	/**
	 * Holds the current page image; it is released before it is replaced and before the window
	 * closes.
	 */
	private TempImage temp;
	
	/**
	 * Konstruktor
	 */
	public IndexPanelImpl(BatchViewer owner) {
		// The window is placed at the owner's location so it opens over the batch viewer.
		super(owner);
		setLocation(owner.getLocation());
		this.owner = owner;
	}

	/**
	 * Builds and shows the window for the document at 0-based position nr; labels and fields are
	 * added to panel, so calling it twice on one instance would duplicate the rows.
	 */
	public void start(int nr) {
		final JScrollBar jsp = scrollPane1.getVerticalScrollBar();
		// Scrolling by arrow or wheel moves the image 100 pixels per step.
		jsp.setUnitIncrement(SCROLL_INCREMENT);

		setSize(owner.getSize());
		setIconImage(new ImageIcon(getClass().getResource("/Icons_32/quasara.png")).getImage());
		try {
			readXMLFile(owner.getSettings().getIndexFile());
		} catch (Exception e1) {
			// ohne Indexfelder würde das Speichern die Indexwerte des Dokuments löschen
			ScanDialogs.showErrorMsg(owner, "Fehler beim Lesen der Indexdatei: " + owner.getSettings().getIndexFile());
			// Returning here skips setVisible, so the window never appears.
			return;
		}

		pageCount = 1;
		number = nr;
		int documentPanelCount = owner.getBatchPanel().getDocumentPanelCount();
		// documentPanelCount is treated as the highest valid position: the title total adds 1 to
		// it, and the forward button is disabled when number equals it.
		setTitle("Dokument bearbeiten: " + (number + 1) + VON + (documentPanelCount + 1));        // "+1" weil nr. bei 0 beginnt
		if (number == documentPanelCount) {
			btnDocForward.setEnabled(false);
		}
		
		if (number == 0) {
			btnDocBack.setEnabled(false);
		}
		
		// Labels of a document panel are addressed 1-based, as getLabel(pageCount) with pageCount
		// 1 yields the first page.
		documentPanel = owner.getBatchPanel().getDocumentPanel(number);
		labelCount = documentPanel.getLabelCount();
		
		// The first page is shown, so both backward page buttons start disabled.
		btnPageBack.setEnabled(false);
		btnPageBackStop.setEnabled(false);
		
		if (pageCount == labelCount) {                     // Beim einzigen Image in einem Dokument wird ein Pfeil deaktiviert
			btnPageForward.setEnabled(false);
			btnPageForwardStop.setEnabled(false);
		}
		
		// Page indicator, for example "1 von 3".
		button.setText(String.valueOf(pageCount) + VON + labelCount);

		BatchLabel label = documentPanel.getLabel(pageCount);
		
		// save later replaces the values of this same batchDocument, so it is kept for the
		// window's lifetime.
		batchDocument = documentPanel.getBatchDocument(); //BatchDocument erhalten mit indexValues
		indexValues = batchDocument.getIndexValues();
		
		temp = label.getTempImage();											// ... als TempImage
		image = temp.getImage();

        // iZoom is cleared so zoomS fits the page exactly.
        iZoom = 0;
        zoomS();																// ... jetzt in einem JLabel
		
		int iCount = 0;
		first = null;

		// Enter in a text field or on a button saves changes if any and opens the next document;
		// on the last document showPanel finds no panel and just closes.
		AbstractAction action = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				keyPressed(e);
			}
		};
		
		// Same as action, but for combo boxes, where Enter is ignored while the popup is open so
		// it can pick an entry.
		AbstractAction actionCombo = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cBoxKeyPressed(e);
			}
		};

		// Each field gets a label cell of at least 20% width and an input that grows and ends the
		// row; types other than "text" and COMBO get only the label and no entry in fields, so
		// nothing is saved for them.
		for (IndexField indexField : indexFields) {
			JLabel labelText = new JLabel(indexField.getLabel());
			panel.add(labelText, "w 20%::");
			if (indexField.getType().equals("text")) {
				JTextField text = new JTextField();
				// Prefill from the stored values; fields without a stored value stay empty.
				if (indexValues.containsKey(indexField.getIndex())) {
					text.setText(indexValues.get(indexField.getIndex()));
				}
				
				panel.add(text, "grow, wrap");
				text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
				text.getActionMap().put(CHECK, action);
				// iCount counts every field, so first is set only when the field at position 0 is
				// shown as an input.
				if (iCount == 0) {
					first = text;
				}
				fields.put(indexField, text);
			} else if (indexField.getType().equals(COMBO)) {
				// A blank first entry with empty key lets the user choose no value;
				// createNewIndexValues skips entries whose key is empty.
				JComboBox cBox = new JComboBox<IndexComboValue>();
				IndexComboValue icv = new IndexComboValue();
				icv.setKey("");
				icv.setValue("");
				cBox.addItem(icv);
				for (IndexComboValue value : indexField.getValues()) {
					cBox.addItem(value);
				}

				// The stored value is compared with each entry's value; if several match, the last
				// one stays selected, and with no match the blank entry remains.
				if (indexValues.containsKey(indexField.getIndex())) {
					for (IndexComboValue element : indexField.getValues()) {
						if (indexValues.get(indexField.getIndex()).equals(element.getValue())) {
							cBox.setSelectedItem(element);
						}
					}
				}
				// Enter goes to the combo's own action map, which is searched before its parent
				// map.
				cBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
				cBox.getActionMap().put(CHECK, actionCombo);
				Action selectNextAction = cBox.getActionMap().getParent().get(SELECT_NEXT);
				cBox.getActionMap().getParent().remove(SELECT_NEXT);
				cBox.getActionMap().getParent().put(SELECT_NEXT, selectNextAction);
				panel.add(cBox, "grow, wrap");
				if (iCount == 0) {
					first = cBox;
				}
				fields.put(indexField, cBox);
			}
			iCount++;
		}
		
		// Enter while one of these buttons has focus moves on to the next document, like Enter in
		// a field.
		buttonOptimalS.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonOptimalS.getActionMap().put(CHECK, action);
		buttonOrginalSize.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonOrginalSize.getActionMap().put(CHECK, action);
		buttonZoomIn.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonZoomIn.getActionMap().put(CHECK, action);
		buttonZoomOut.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonZoomOut.getActionMap().put(CHECK, action);
		buttonUndo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonUndo.getActionMap().put(CHECK, action);
		buttonCancel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonCancel.getActionMap().put(CHECK, action);
		buttonSave.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		buttonSave.getActionMap().put(CHECK, action);
		btnDocBack.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnDocBack.getActionMap().put(CHECK, action);
		btnPageBackStop.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnPageBackStop.getActionMap().put(CHECK, action);
		btnPageBack.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnPageBack.getActionMap().put(CHECK, action);
		btnPageForward.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnPageForward.getActionMap().put(CHECK, action);
		btnPageForwardStop.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnPageForwardStop.getActionMap().put(CHECK, action);
		btnDocForward.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CHECK);
		btnDocForward.getActionMap().put(CHECK, action);
		
		// Shown only after all rows and bindings exist, so the first paint is complete.
		setVisible(true);
	}
	
	/**
	 * Returns early while the popup is open so Enter only confirms the selection there.
	 */
	protected void cBoxKeyPressed(ActionEvent e) {
		JComboBox source = (JComboBox) e.getSource();
		if (source.isPopupVisible()) {
			return;
		}
		showPanel(number + 1);
	}

	protected void keyPressed(ActionEvent e) {
		showPanel(number + 1);
	}

	//
	// Titel		:	buttonOptimalSActionPerformed
	// Beschreibung	:	Wird ausgeführt, wenn der Button Optimal geklickt wird.
	//                  Stellt das Aktuelle Bild optimal Skaliert dar.
	//
	protected void buttonOptimalSActionPerformed(ActionEvent event)
	{
		// Clears any custom offset so the fit uses the window size alone.
		iZoom = 0;
		zoomS();
	}

	// Stellt das geöffnete Bild optimal skaliert dar
	private void zoomS() {
		// Example: window 800×1000 and page 2480×3508 is tall, so the target height is 900 and
		// resizeIcon gives width 900 / (3508/2480) ≈ 636.
		zoomMode = ZOOM_S;

		// Größere Seite soll als optimal skaliert dargestellt werden
		if (image.getHeight() > image.getWidth())
			label1.setIcon(resizeIcon(image, getHeight() - ICON_ABSTAND_ZOOM_H, false));
		else
			// Seiten Breite wird Optimal skaliert
			label1.setIcon(resizeIcon(image, getWidth() - ICON_ABSTAND, true));
	}

	protected void buttonOrginalSizeActionPerformed(ActionEvent event)
	{
		// With iZoom 0, zoomOrg shows the image unscaled.
		iZoom = 0;
		zoomOrg();
	}

	/**
	 * With iZoom other than 0 the width becomes the image width plus iZoom through resizeIcon,
	 * with height kept in proportion.
	 */
	private void zoomOrg() {
		zoomMode = ZOOM_O;
		// bei iZoom gleich 0 das Bild in Originalgröße anzeigen
		if (iZoom == 0)
			label1.setIcon(new ImageIcon(image.getAsBufferedImage()));
		else 
			// Bild wird in Originalbreite gestreckt oder gestaucht
			label1.setIcon(resizeIcon(image, image.getWidth(), true));
	}

	/**
	 * The page image is released before the save prompt, so saveChanges only reads the input
	 * fields.
	 */
	protected void thisWindowClosing(WindowEvent event)
	{
		if (temp != null) {
			try {
				temp.release();
			} catch (IOException e) {
				//ignore
			}
		}
		saveChanges();
	}

	/**
	 * The user is asked only when checkChanges found a difference; declining leaves the document
	 * values untouched.
	 */
	private void saveChanges() {
		Map<String, String> indexValuesNewMap = createNewIndexValues();

		checkChanges(indexValuesNewMap);

		if (bChanges && ScanDialogs.showConfirmMsg("Sollen die \u00c4nderungen gespeichert werden?")) {
			save(indexValuesNewMap);
		}
	}

	/**
	 * A size difference alone marks a change; equal sizes fall back to a full map comparison.
	 * Example: clearing a text field drops its key, so the sizes differ and bChanges becomes true.
	 */
	private void checkChanges(Map<String, String> indexValuesNewMap) {
		if(indexValuesNewMap.size() != indexValues.size()) {
			bChanges = true;
		} else {
			if (!indexValuesNewMap.equals(indexValues)) {
				bChanges = true;
			} 
		}
	}

	/**
	 * Text values are trimmed and left out when blank; combos contribute the selected entry's
	 * value unless its key is empty, so an empty input removes that index value from the document.
	 */
	private Map<String, String> createNewIndexValues() {
		Map<String, String> indexValuesNewMap = new HashMap<>();
		for (Map.Entry<IndexField, Component> entry : fields.entrySet()) {
			IndexField indexField = entry.getKey();
			if (indexField.getType().equals("text")) {
				JTextField jTextField = (JTextField) entry.getValue();
				String trim = jTextField.getText().trim();
				if (!trim.isEmpty()) {
					indexValuesNewMap.put(indexField.getIndex(), trim);
				}
			} else if(indexField.getType().equals(COMBO)) {
				JComboBox cBox = (JComboBox) entry.getValue();
				IndexComboValue selectedItem = (IndexComboValue) cBox.getSelectedItem();
				if (!selectedItem.getKey().equals("")) {
					indexValuesNewMap.put(indexField.getIndex(), selectedItem.getValue());
				}
			}
		}
		return indexValuesNewMap;
	}
	
	/**
	 * The document's values are replaced before persisting, so they stay replaced in memory even
	 * when the batch save fails and only an error dialog appears.
	 */
	private void save(Map<String, String> indexValuesNewMap) {
		batchDocument.setIndexValues(indexValuesNewMap);
		try {
			owner.getBatchProcessor().save();
		} catch (Exception e) {
			ScanDialogs.showErrorMsg(this, "Fehler beim Speichern der Indexwerte: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Closes without reading or saving the input fields.
	 */
	protected void buttonCancelActionPerformed(ActionEvent event)
	{
		try {
			temp.release();
		} catch (IOException e) {
			//ignore
		}
		dispose();
	}

	// Steuert das Skalieren des Bildes und wird von allen Zoom-Buttons aufgerufen
	private void zoom() {
		switch (zoomMode) {
			case ZOOM_CUSTOM:
				zoomCust();
				break;
	
			case ZOOM_O:
				zoomOrg();
				break;
	
			default:
				zoomS();
				break;
		}
	}

	// Stellt das Bild so da, wie es nach den Plus/Minus-Klicks bestimmt wurde
	private void zoomCust() {
		// Uses the window width plus iZoom as target width, height in proportion.
		label1.setIcon(resizeIcon(image, getWidth(), true));
	}

	/**
	 * Vergrößern oder Verkleinern von Bildern nach bestimmten Vorgaben
	 *
	 * @param sourceImage
	 *            - zu skalierendes Bild
	 * @param iSize
	 *            - zu skalierende Länge nach bWidth
	 * @param bWidth
	 *            - Länge (iSize) ist Höhe/Breite
	 * @return new ImageIcon(sized)
	 */
	private Icon resizeIcon(PlanarImage sourceImage, int iSize, boolean bWidth) {
		// prozentualer Aspekt des Bildes berechnen
		float aspect = (float)sourceImage.getHeight() / sourceImage.getWidth();

		// Höhe, Breite oder Größe vergrößern/verkleinern
		int iZoomSize = iSize;
		// Example: iSize 750 with iZoom -800 gives -50, so the check below falls back to 750 and
		// zooming out past zero resets to the base size.
		iZoomSize += iZoom;
		if (iZoomSize <= 0)
			iZoomSize = iSize;
		// Höhe oder Breite bestimmen
		if (bWidth) {
			// Width is given, so height = width × aspect, e.g. 1000 × 1.5 = 1500.
			int iNewSize = (int) ((float) iZoomSize * aspect);
			return new ImageIcon(scaleImage(sourceImage, iZoomSize, iNewSize));
		} else {
			// Height is given, so width = height / aspect, e.g. 900 / 1.5 = 600.
			int iNewSize = (int) ((float) iZoomSize / aspect);
	
			return new ImageIcon(scaleImage(sourceImage, iNewSize, iZoomSize));
		}
	}
	 
	/**
	 * Skaliert das Bild auf die gewünschte Größe
	 *
	 * @param sourceImage
	 *            ursprüngliches Bild
	 * @param width
	 *            breite des Bildes
	 * @param height
	 *            Höhe des Bildes
	 * @return als Bild Buffer
	 */
	private static Image scaleImage(PlanarImage sourceImage, int width, int height) {
	
		// Builds a JAI "scale" operation from separate x and y factors, zero translation and
		// bilinear interpolation.
		ParameterBlock parameterBlock = new ParameterBlock();
		
		
		ImageTypeSpecifier source = new ImageTypeSpecifier(sourceImage);
	
		// Binary images are wrapped in GreyscaleOpImage before scaling; all other types go to the
		// scale operation directly.
		if (source.getBufferedImageType() == BufferedImage.TYPE_BYTE_BINARY) {
			parameterBlock.addSource(new GreyscaleOpImage(sourceImage, null, null, 1.0f, 1.0f));
		} else {
			parameterBlock.addSource(sourceImage);
		}
	
		// Factors are target over source size, e.g. 636 / 2480 ≈ 0.256.
		parameterBlock.add(((float) width / (float) sourceImage.getWidth()));
		parameterBlock.add(((float) height / (float) sourceImage.getHeight()));
		parameterBlock.add(0.0F);
		parameterBlock.add(0.0F);
		parameterBlock.add(Interpolation.getInstance(Interpolation.INTERP_BILINEAR));
	
		RenderedOp img = JAI.create("scale", parameterBlock);
		Point[] tileIndices = new Point[] {
				new Point(0,0),
				new Point(1,0),
				new Point(2,0),
				new Point(0,1),
				new Point(0,2),
				new Point(1,2),
				new Point(2,1),
				new Point(2,2),
				new Point(0,3),
				new Point(1,3),
				new Point(2,3),
				new Point(3,3)
			};
		// These tile positions are computed ahead of the conversion to a BufferedImage below.
		img.prefetchTiles(tileIndices);
		return img.getAsBufferedImage();
	}

	// Verkleinert des Bild
	protected void buttonZoomMinusActionPerformed(ActionEvent event)
	{
		// zoomS; zoomO
		if (zoomMode != ZOOM_CUSTOM)
			iZoom = label1.getIcon().getIconWidth() - getWidth();
		iZoom -= ZOOM_STEP_50;
		zoomMode = ZOOM_CUSTOM;
		zoom();
	}

	// Vergrößert de Bild
	protected void buttonZoomPlusActionPerformed(ActionEvent event)
	{
		// zoomS; zoomO
		if (zoomMode != ZOOM_CUSTOM)
			iZoom = label1.getIcon().getIconWidth() - getWidth();
		iZoom += ZOOM_STEP_50;
		zoomMode = ZOOM_CUSTOM;
		zoom();
	}

	protected void buttonSaveActionPerformed(ActionEvent e)
	{
		// A worker thread sets the wait cursor and posts the save to the event thread; the values
		// are saved without comparison or confirmation, then the page is released and the window
		// closed.
		Thread thread =
				new Thread(
						new Runnable() {

							@Override
							public void run()
							{
			        			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							    try
					    		{
						    		SwingUtilities.invokeLater(
											new Runnable() {
								    			
								    			@Override
								    			public void run()
								    			{
										    		Map<String, String> indexValuesNewMap = createNewIndexValues();
										    		save(indexValuesNewMap);
										    		try {
										    			temp.release();
										    		} catch (IOException e) {
										    			//ignore
										    		}
										    		dispose();
								    			}
											});
					    		}
								finally
								{
				        			setCursor(Cursor.getDefaultCursor());
								}
							}
						},
						"buttonSaveActionPerformed" //$NON-NLS-1$
				);

		// Aktion ausführen
		thread.start();
	}
	
	/**
	 * Restores every input from indexValues: text fields get the stored value or empty, combos go
	 * back to the blank entry and then to the matching value if there is one.
	 */
	protected void buttonUndoActionPerformed(ActionEvent e)
	{
		for (Map.Entry<IndexField, Component> entry : fields.entrySet())  {
			IndexField indexField = entry.getKey();
			
			if (indexField.getType().equals("text")) {
				if (indexValues.containsKey(indexField.getIndex())) {
					JTextField jTextField = (JTextField) entry.getValue();
					jTextField.setText(indexValues.get(indexField.getIndex()));
				} else {
					((JTextField) entry.getValue()).setText("");
				}
				
			} else if (indexField.getType().equals(COMBO)) {
				JComboBox cBox = (JComboBox) entry.getValue();
				cBox.setSelectedIndex(0);
				if (indexValues.containsKey(indexField.getIndex())) {
					// die Combo enthält IndexComboValue-Einträge, daher über den Wert suchen
					for (IndexComboValue element : indexField.getValues()) {
						if (indexValues.get(indexField.getIndex()).equals(element.getValue())) {
							cBox.setSelectedItem(element);
						}
					}
				}
			}
		}
		// Reset so the restored state counts as unchanged.
		bChanges = false;
	}
	
	/**
	 * Moves the focus to the first input once the window is open.
	 */
	protected void indexWindowOpened(WindowEvent e)
	{
		if (first != null)
			first.requestFocusInWindow();
	}

	@Override
	protected void btnDocForwardActionPerformed(ActionEvent e) {
		showPanel(number + 1);
	}
	
	@Override
	protected void btnPageForwardStopActionPerformed(ActionEvent e) {
		// Labels are 1-based, so labelCount addresses the last page; a null label leaves
		// everything unchanged.
		BatchLabel label = documentPanel.getLabel(labelCount);
		if (label != null)
		{	
			pageCount = labelCount;
			
			try {																	// ... als TempImage
				// The previous page is released before temp is overwritten, or it could no longer
				// be released.
				temp.release();
			} catch (IOException e1) {
			//	ignore
			}
			temp = label.getTempImage();
			image = temp.getImage();
			
	        iZoom = 0;
	        zoomS();																// ... jetzt in einem JLabel
	        
			button.setText(String.valueOf(pageCount) + VON + labelCount);
			
			btnPageForward.setEnabled(false);
			btnPageForwardStop.setEnabled(false);
			
			if (!btnPageBack.isEnabled()) {
				btnPageBack.setEnabled(true);
			}
			if (!btnPageBackStop.isEnabled()) {
				btnPageBackStop.setEnabled(true);
			}
		}
	}

	@Override
	protected void btnPageForwardActionPerformed(ActionEvent e) {
		// Does nothing when there is no next label.
		BatchLabel label = documentPanel.getLabel(pageCount + 1);
		if (label != null)
		{	
			pageCount++;
			
			try {																	// ... als TempImage
				temp.release();
			} catch (IOException e1) {
			//	ignore
			}
			temp = label.getTempImage();
			image = temp.getImage();
			
	        iZoom = 0;
	        zoomS();																// ... jetzt in einem JLabel
	        
			button.setText(String.valueOf(pageCount) + VON + labelCount);
			
			if (pageCount == labelCount) {                     // Beim letzten Image
				btnPageForward.setEnabled(false);
				btnPageForwardStop.setEnabled(false);
			}
			if (!btnPageBack.isEnabled()) {
				btnPageBack.setEnabled(true);
			}
			if (!btnPageBackStop.isEnabled()) {
				btnPageBackStop.setEnabled(true);
			}
		}
	}

	@Override
	protected void btnPageBackActionPerformed(ActionEvent e) {
		// Does nothing when there is no previous label.
		BatchLabel label = documentPanel.getLabel(pageCount - 1);
		if (label != null)
		{	
			pageCount--;

			try {																	// ... als TempImage
				temp.release();
			} catch (IOException e1) {
				//	ignore
			}
			temp = label.getTempImage();
			image = temp.getImage();

			iZoom = 0;
			zoomS();																// ... jetzt in einem JLabel

			button.setText(String.valueOf(pageCount) + VON + labelCount);

			if (pageCount == 1) {                     // Beim ersten Image
				btnPageBack.setEnabled(false);
				btnPageBackStop.setEnabled(false);
			}
			if (!btnPageForward.isEnabled()) {
				btnPageForward.setEnabled(true);
			}
			if (!btnPageForwardStop.isEnabled()) {
				btnPageForwardStop.setEnabled(true);
			}
		}
	}

	@Override
	protected void btnPageBackStopActionPerformed(ActionEvent e) {
		// Jumps to page 1 and disables both backward buttons.
		BatchLabel label = documentPanel.getLabel(1);
		if (label != null)
		{	
			pageCount = 1;

			try {																	// ... als TempImage
				temp.release();
			} catch (IOException e1) {
				//	ignore
			}
			temp = label.getTempImage();
			image = temp.getImage();

			iZoom = 0;
			zoomS();																// ... jetzt in einem JLabel

			button.setText(String.valueOf(pageCount) + VON + String.valueOf(labelCount));

			btnPageBack.setEnabled(false);
			btnPageBackStop.setEnabled(false);

			if (!btnPageForward.isEnabled()) {
				btnPageForward.setEnabled(true);
			}
			if (!btnPageForwardStop.isEnabled()) {
				btnPageForwardStop.setEnabled(true);
			}
		}
	}

	@Override
	protected void btnDocBackActionPerformed(ActionEvent e) {
		showPanel(number - 1);
	}

	/**
	 * Saves without asking if the values changed, releases the page and closes this window. For a
	 * valid nr, a new instance is created and started on the event thread after this window is
	 * disposed; otherwise nothing further opens, for example after Enter on the last document.
	 */
	private void showPanel(final int nr) {
		Map<String, String> indexValuesNewMap = createNewIndexValues();
		checkChanges(indexValuesNewMap);
		if (bChanges) {
			save(indexValuesNewMap);
		}
		
		try {
			temp.release();
		} catch (IOException e) {
			//ignore
		}
		DocumentPanel documentPanel2 = owner.getBatchPanel().getDocumentPanel(nr);
		if (documentPanel2 == null) {
			dispose();
		} else {
			dispose();
			SwingUtilities.invokeLater(new Runnable() {
	
				@Override
				public void run() {
		    		IndexPanelImpl ip = new IndexPanelImpl(owner);
		    	    ip.start(nr);
	
				}});
		}
	}
	
	/**
	 * Expects an "index" node under the root whose children each carry "index", "label" and "type"
	 * nodes and optionally a "values" list; failures reach the catch in start.
	 */
	private void readXMLFile(String file) throws XmlDocException, IOException {
		XmlDoc doc = new XmlDoc();
		doc.loadFromFile(file);
		
		DocNode nodeIndex = doc.Root.findNode("index");
		if(nodeIndex != null) {
			for (int i = 0; i < nodeIndex.getChildNodeCount(); i++) {
				DocNode node = nodeIndex.getChildNode(i);
				IndexField index = new IndexField();
				index.setIndex(node.findNode("index").getNodeValue());
				index.setLabel(node.findNode("label").getNodeValue());
				index.setType(node.findNode("type").getNodeValue());
				
				DocNode values = node.findNode("values");
				List<IndexComboValue> listValues = new ArrayList<>();
				if(values != null) {
					for (int  j = 0; j < values.getChildNodeCount(); j++) {
						IndexComboValue icv = new IndexComboValue();
						// Each combo entry's key is taken from the child's "label" value and its
						// value from its "key" value; the value is what gets stored and compared.
						icv.setKey(values.getChildNode(j).getValue("label"));
						icv.setValue(values.getChildNode(j).getValue("key"));
						listValues.add(icv);
					}
				}
				index.setValues(listValues);
				indexFields.add(index);
			}
		}
	}
	
}
