/*
 * Edits a list of rectangular regions, given in millimetres, over a preview of the first selected
 * batch label image, or over a blank 595 x 842 pixel page when no label image is found. The
 * constructor scales that label image to 72 pixels per inch once. start() loads the active flag
 * and region list from the owner's shared ScanSettings. After that, the buttons, the list and
 * mouse drags on the preview change listModel and redraw the preview through refreshLabel. Each
 * edit sets changed. save() writes the flag and the list back to the settings and persists them
 * when the owner has a settings file. Closing the window prompts only if changed is set, while the
 * save button saves without asking and disposes.
 */
package quasara.scan.viewer;

import ges.common.xml.XmlDocException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import quasara.scan.form.BarcodeRegioDialog;
import quasara.scan.viewer.util.ScanSettings;
import quasara.utils.QuasaraDialogs;

public class BarcodeRegioDialogImpl extends BarcodeRegioDialog {

    private static final long serialVersionUID = -8333822313701636883L;
    /**
     * Pixels the vertical scroll bar moves per unit step.
     */
    private static final int SCROLL_INCREMENT = 100;

    private BatchViewer owner;
    /**
     * Set by every edit and never cleared. Only the close path reads it, to decide whether to ask
     * about saving.
     */
    private boolean changed;
    /**
     * While true, refresh() does nothing. It is only set during the layout steps at the top of
     * start().
     */
    private boolean starting;

    /**
     * Temporary image of the selected label. It is released when the window closes or after the
     * save button runs.
     */
    private TempImage temp;
    private ScanSettings settings;
    /**
     * Press point in preview pixels. It stays null when the press fell on the left ruler (x <= 10)
     * and is reset on every release.
     */
    private Point startPos;
    private boolean dragging;
    /**
     * Current drag point. While dragging is true, refreshLabel draws a blue rectangle from
     * startPos to here.
     */
    private Point draggPos;

    /**
     * Label image rescaled to 72 pixels per inch, so one preview pixel matches the unit used by
     * convertMMinPixel(..., 72).
     */
    private Image selectedLabel;
    /**
     * Chooses once, for the dialog's lifetime, between drawing the label image and drawing the
     * blank page.
     */
    private boolean label;

    public BarcodeRegioDialogImpl(BatchViewer owner) {
        super(owner);
        this.setLocation(owner.getLocation());
        this.owner = owner;
        this.settings = this.owner.getSettings();
        this.label = getSelectedLabel();
    }

    /**
     * Walks the document panels and their labels in order and stops at the first selected label
     * whose temp image holds a PlanarImage. temp is assigned for every selected label it meets,
     * even one without an image. The size goes from pixels to whole millimetres at the scan dpi,
     * then to pixels at 72. For example, 1240 px at 150 dpi gives 209 mm, and 209 mm at 72 gives
     * 592 px. Both steps truncate.
     */
    private boolean getSelectedLabel() {
        for (int j = 0; j < owner.getBatchPanel().docPanelsSize(); j++) {
            DocumentPanel documentPanel = owner.getBatchPanel().getDocumentPanel(j);
            if (documentPanel != null) {
                for (int i = 0; i < documentPanel.getLabelCount(); i++) {
                    BatchLabel dLabel = documentPanel.getLabel(i);
                    if (dLabel != null && dLabel.isSelected()) {
                        temp = dLabel.getTempImage();
                        PlanarImage orginalImage = temp.getImage();
                        if (orginalImage != null) {
                            BufferedImage bSelectedLabel = orginalImage.getAsBufferedImage();
                            int pixelWidth = bSelectedLabel.getWidth();
                            int pixelHeight = bSelectedLabel.getHeight();
                            String sdpi = owner.getSettings().getDpi();
                            // An empty dpi setting falls back to 150. A non-numeric one makes
                            // parseInt throw out of the constructor.
                            if (sdpi.isEmpty()) {
                                sdpi = "150";
                            }
                            int dpi = Integer.parseInt(sdpi);
                            int wMM = convertPixelInMM(pixelWidth, dpi);
                            int hMM = convertPixelInMM(pixelHeight, dpi);
                            int newWidth = convertMMinPixel(wMM, 72);
                            int newHeight = convertMMinPixel(hMM, 72);
                            selectedLabel = bSelectedLabel.getScaledInstance(newWidth, newHeight, Image.SCALE_FAST);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void start() {
        starting = true;
        JScrollBar scrollBar = scrollPane1.getVerticalScrollBar();
        scrollBar.setUnitIncrement(SCROLL_INCREMENT);
        this.setSize(owner.getSize());
        this.setTitle("Barcodebereiche bearbeiten");
        starting = false;
        // setSelected fires no action event, so loading the checkbox does not set changed.
        chckbxAktiv.setSelected(settings.isBarcodeRegioActive());
        List<BarcodeRegio> barcodeRegioList = settings.getBarcodeRegioList();
        for (BarcodeRegio barcodeRegio : barcodeRegioList) {
            listModel.addElement(barcodeRegio);
        }
        if (listModel.size() > 0) {
            // Selects the first region, if any, so the edit fields and the red highlight start on
            // it.
            list.setSelectionInterval(0, 0);
        }
        refresh();

        this.setVisible(true);
    }

    /**
     * Builds a fresh ARGB image on each call. It has a grey canvas 100 px larger than the page, a
     * page at offset (10,10), rulers with a tick every 28 px (10 mm at 72 dpi), every region in
     * grey, the selected one in red on top, and the drag rectangle in blue. The image then becomes
     * label1's icon. With a label image, newWidth and newHeight stay 0, so the white fill is empty
     * and the image itself forms the page.
     */
    private void refreshLabel() {
        Graphics2D g2d = null;
        int imageWidth = 0;
        int imageHeight = 0;
        int newWidth = 0;
        int newHeight = 0;
        if (label) {
            imageWidth = selectedLabel.getWidth(null) + 100;
            imageHeight = selectedLabel.getHeight(null) + 100;
        } else {
            // A4
            newWidth = 595;
            newHeight = 842;
            imageWidth = newWidth + 100;
            imageHeight = newHeight + 100;
        }
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        g2d = (Graphics2D) graphics;
        g2d.setColor(new Color(230, 230, 230));
        g2d.fill(new Rectangle(0, 0, imageWidth, imageHeight));
        g2d.setColor(new Color(255, 255, 255));
        g2d.fill(new Rectangle(10, 10, newWidth, newHeight));

        if (label) {
            graphics.drawImage(selectedLabel, 10, 10, selectedLabel.getWidth(null), selectedLabel.getHeight(null), null);
        }

        g2d.setColor(new Color(1, 1, 1));
        g2d.drawLine(10, 10, imageWidth, 10);
        // Ticks run along the top edge from y=10 up to y=3, at x = 10, 38, 66 and so on.
        for (double i = 10; i < imageWidth; i += convertMMinPixel(10, 72)) {
            g2d.drawLine((int) i, 10, (int) i, 3);
        }
        g2d.drawLine(10, 10, 10, imageHeight);
        for (double i = 10; i < imageHeight; i += convertMMinPixel(10, 72)) {
            g2d.drawLine(10, (int) i, 3, (int) i);
        }

        for (int i = 0; i < listModel.getSize(); i++) {
            BarcodeRegio baRe = listModel.getElementAt(i);
            g2d.setColor(new Color(155, 155, 155));
            // Region millimetres become pixels, shifted by the 10 px page offset. For example, x =
            // 20 mm gives 56 px, drawn at 66.
            g2d.drawRect(convertMMinPixel(baRe.getX(), 72) + 10, convertMMinPixel(baRe.getY(), 72) + 10,
                    convertMMinPixel(baRe.getW(), 72), convertMMinPixel(baRe.getH(), 72));
        }

        BarcodeRegio baRe = list.getSelectedValue();
        if (baRe != null) {
            g2d.setColor(new Color(255, 0, 0));
            g2d.drawRect(convertMMinPixel(baRe.getX(), 72) + 10, convertMMinPixel(baRe.getY(), 72) + 10,
                    convertMMinPixel(baRe.getW(), 72), convertMMinPixel(baRe.getH(), 72));
        }

        if (dragging) {
            g2d.setColor(new Color(1, 1, 255));
            // When dragged left or up, the width or height is negative and drawRect draws nothing.
            g2d.drawRect((int) startPos.getX(), (int) startPos.getY(),
                    (int) draggPos.getX() - (int) startPos.getX(), (int) draggPos.getY() - (int) startPos.getY());
        }

        label1.setIcon(new ImageIcon(image));
    }

    @Override
    protected void thisWindowClosing(WindowEvent event) {
        // IOException from releasing is ignored so that closing still reaches the save prompt.
        try {
            if (temp != null) {
                temp.release();
            }
        } catch (IOException e) {
            // ignore
        }
        saveChanges();
    }

    /**
     * Asks only when something was edited. A save failure is shown to the user and not rethrown.
     */
    private void saveChanges() {
        if (changed && ScanDialogs.showConfirmMsg("Sollen die Änderungen gespeichert werden?")) {
            try {
                save();
            } catch (Exception e) {
                ScanDialogs.showErrorMsg(this, "Fehler beim Speichern der Einstellungen: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void buttonSaveActionPerformed(ActionEvent e) {
        // The work itself (save, release, dispose) is posted to the event dispatch thread with
        // invokeLater. The thread only sets and resets the wait cursor around that posting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                save();
                            } catch (Exception e) {
                                ScanDialogs.showErrorMsg(BarcodeRegioDialogImpl.this, "Fehler beim Speichern der Einstellungen: "
                                        + e.getLocalizedMessage());
                            }
                            try {
                                if (temp != null) {
                                    temp.release();
                                }
                            } catch (IOException e) {
                                // ignore
                            }
                            // Disposes even after a failed save. dispose() raises no
                            // window-closing event, so saveChanges does not prompt a second time.
                            dispose();
                        }
                    });
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        }, "buttonSaveActionPerformed").start();
    }

    /**
     * Copies the model's regions in display order into a new list. Exceptions from persisting
     * reach the caller, which shows them. With no settings file, only the in-memory settings
     * change.
     */
    private void save() throws XmlDocException, IOException {

        settings.setBarcodeRegioActive(chckbxAktiv.isSelected());

        List<BarcodeRegio> baReList = new ArrayList<BarcodeRegio>();
        for (int i = 0; i < listModel.getSize(); i++) {
            BarcodeRegio baRe = listModel.getElementAt(i);
            baReList.add(baRe);
        }

        settings.setBarcodeRegioList(baReList);

        if (owner.getSettingsFile() != null) {
            owner.getSettings().save(owner.getSettingsFile());
        }
    }

    /**
     * Defers the redraw to the event dispatch thread.
     */
    private void refresh() {
        if (starting) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                refreshLabel();
            }
        });
    }

    /**
     * Only marks the edit. The checkbox value is read when save() runs.
     */
    @Override
    protected void chckbxAktivActionPerformed(ActionEvent e) {
        changed = true;
    }

    /**
     * Checks X, Y, width and height in that order. The first empty or non-integer field shows a
     * message and nothing is added. Any integer, negative included, is accepted. The new region is
     * appended, selected and drawn.
     */
    @Override
    protected void btnNeuActionPerformed(ActionEvent e) {
        BarcodeRegio baRe = new BarcodeRegio();
        String textX = textFieldX.getText();
        if (textX.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei X eintragen.");
            return;
        } else {
            try {
                int intX = Integer.parseInt(textX);
                baRe.setX(intX);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei X eintragen.");
                return;
            }
        }
        String textY = textFieldY.getText();
        if (textY.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Y eintragen.");
            return;
        } else {
            try {
                int intY = Integer.parseInt(textY);
                baRe.setY(intY);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Y eintragen.");
                return;
            }
        }
        String textW = textFieldW.getText();
        if (textW.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Breite eintragen.");
            return;
        } else {
            try {
                int intW = Integer.parseInt(textW);
                baRe.setW(intW);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Breite eintragen.");
                return;
            }
        }
        String textH = textFieldH.getText();
        if (textH.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Höhe eintragen.");
            return;
        } else {
            try {
                int intH = Integer.parseInt(textH);
                baRe.setH(intH);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Höhe eintragen.");
                return;
            }
        }
        listModel.addElement(baRe);
        list.setSelectedValue(baRe, true);
        refreshLabel();
        changed = true;
    }

    /**
     * After removal, the entry before the removed index is selected. For example, removing index 3
     * of 5 selects index 2, and removing index 0 selects the new first entry.
     */
    @Override
    protected void btnLschenActionPerformed(ActionEvent e) {
        int selectedIndex = list.getSelectedIndex();
        listModel.removeElement(list.getSelectedValue());
        if (selectedIndex >= 0 && listModel.size() > 0) {
            list.setSelectionInterval(Math.max(selectedIndex - 1, 0), Math.max(selectedIndex - 1, 0));
        }
        refreshLabel();
        changed = true;
    }

    /**
     * Updates the selected region in place with the same field checks as btnNeuActionPerformed,
     * and creates a new region instead when nothing is selected.
     */
    @Override
    protected void btnSpeichernActionPerformed(ActionEvent e) {
        BarcodeRegio baRe = list.getSelectedValue();
        if (baRe == null) {
            btnNeuActionPerformed(e);
            return;
        }
        String textX = textFieldX.getText();
        if (textX.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei X eintragen.");
            return;
        } else {
            try {
                int intX = Integer.parseInt(textX);
                baRe.setX(intX);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei X eintragen.");
                return;
            }
        }
        String textY = textFieldY.getText();
        if (textY.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Y eintragen.");
            return;
        } else {
            try {
                int intY = Integer.parseInt(textY);
                baRe.setY(intY);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Y eintragen.");
                return;
            }
        }
        String textW = textFieldW.getText();
        if (textW.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Breite eintragen.");
            return;
        } else {
            try {
                int intW = Integer.parseInt(textW);
                baRe.setW(intW);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Breite eintragen.");
                return;
            }
        }
        String textH = textFieldH.getText();
        if (textH.isEmpty()) {
            QuasaraDialogs.showInfoMsg("Bitte einen Wert bei Höhe eintragen.");
            return;
        } else {
            try {
                int intH = Integer.parseInt(textH);
                baRe.setH(intH);
            } catch (NumberFormatException e1) {
                QuasaraDialogs.showInfoMsg("Bitte eine Zahl bei Höhe eintragen.");
                return;
            }
        }
        refreshLabel();
        // The region object was changed in place without the model firing an event, so the list is
        // repainted by hand.
        list.repaint();
        changed = true;
    }

    /**
     * Copies the selected region into the fields. If the selection is cleared, the fields keep
     * their last values, and the preview is redrawn in both cases.
     */
    @Override
    protected void listValueChanged(ListSelectionEvent e) {
        BarcodeRegio baRe = list.getSelectedValue();
        if (baRe != null) {
            textFieldX.setText(String.valueOf(baRe.getX()));
            textFieldY.setText(String.valueOf(baRe.getY()));
            textFieldH.setText(String.valueOf(baRe.getH()));
            textFieldW.setText(String.valueOf(baRe.getW()));
        }
        refreshLabel();
    }

    /**
     * Computes dpi / 25.4 * mm and truncates toward zero. For example, 10 mm at 72 dpi is 28.35,
     * which gives 28.
     */
    public static int convertMMinPixel(int mm, int dpi) {
        double ddpi = dpi;
        double result = ddpi / 25.4 * mm;
        return (int) result;
    }

    /**
     * Computes pixel * 25.4 / dpi and truncates toward zero. For example, 100 px at 72 dpi is
     * 35.27, which gives 35, and converting back gives 99 px.
     */
    public static int convertPixelInMM(int pixel, int dpi) {
        double ddpi = dpi;
        double result = pixel * 25.4 / ddpi;
        return (int) result;
    }

    @Override
    protected void label1MouseClicked(MouseEvent e) {
    }

    /**
     * A drag counts only if the press set startPos.
     */
    @Override
    protected void label1MouseDragged(MouseEvent e) {
        if (startPos == null) {
            return;
        }
        dragging = true;
        draggPos = e.getPoint();
        refreshLabel();
    }

    /**
     * The 3 subtracted from x and y equals convertPixelInMM(10, 72), the page offset in
     * millimetres. For example, pressing at (66,66) and releasing at (166,122) gives x = 23 - 3 =
     * 20, w = 35 + 1 = 36 and h = 19 + 1 = 20. A region is kept only if both sizes exceed 1, which
     * means dragging at least 3 px right and down. Dragging left or up gives negative sizes and is
     * discarded.
     */
    @Override
    protected void label1MouseReleased(MouseEvent e) {
        dragging = false;
        if (startPos == null) {
            return;
        }
        BarcodeRegio baRe = new BarcodeRegio();
        baRe.setX(convertPixelInMM((int) startPos.getX(), 72) - 3);
        baRe.setY(convertPixelInMM((int) startPos.getY(), 72) - 3);
        Point lastPos = e.getPoint();
        int h = convertPixelInMM((int) (lastPos.getY() - startPos.getY()), 72) + 1;
        int w = convertPixelInMM((int) (lastPos.getX() - startPos.getX()), 72) + 1;
        startPos = null;
        if (w > 1 && h > 1) {
            baRe.setH(h);
            baRe.setW(w);
            listModel.addElement(baRe);
            list.setSelectedValue(baRe, true);
            changed = true;
            refreshLabel();
        }
    }

    /**
     * Presses on the left ruler strip do not start a region.
     */
    @Override
    protected void label1MousePressed(MouseEvent e) {
        if (e.getPoint().getX() <= 10) {
            return;
        }
        startPos = e.getPoint();
    }

    /**
     * Delete behaves like the delete button. The event is consumed so the list does not handle the
     * key itself.
     */
    @Override
    protected void listKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            int selectedIndex = list.getSelectedIndex();
            listModel.removeElement(list.getSelectedValue());
            if (selectedIndex >= 0 && listModel.size() > 0) {
                list.setSelectionInterval(Math.max(selectedIndex - 1, 0), Math.max(selectedIndex - 1, 0));
            }
            refreshLabel();
            changed = true;
            e.consume();
        }
    }

}
