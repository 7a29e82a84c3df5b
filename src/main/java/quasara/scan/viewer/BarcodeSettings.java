/*
 * Edits the flags of ScanSettings and two name-to-value maps, one for include and one for exclude.
 * showSettings reloads the checkboxes from the settings and clones both maps, so dialog edits work
 * on copies. The radio button picks which map the list shows and edits. OK writes every checkbox
 * and both working maps into the same settings object and hands it to the owner. Cancel only hides
 * the dialog, and the next showSettings discards anything left over.
 */
package quasara.scan.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

import quasara.scan.form.BarcodeSettingsForm;
import quasara.scan.viewer.util.ScanSettings;

public class BarcodeSettings extends BarcodeSettingsForm {

    private static final long serialVersionUID = 1L;

    private final BatchViewer owner;
    private ScanSettings settings;
    /**
     * Working copies of the two maps. The list shows their keys in TreeMap key order.
     */
    private TreeMap<String, String> mapInclude;
    private TreeMap<String, String> mapExclude;

    public BarcodeSettings(BatchViewer owner) {
        super(owner);
        this.owner = owner;
        this.settings = owner.getSettings();
    }

    /**
     * Any exception while loading, including a ClassCastException when a settings map is not a
     * TreeMap, is shown in a dialog rather than thrown. Cloning means deletions and additions here
     * leave the settings' maps untouched until OK.
     */
    private void loadSettings() {
        try {
            cbBarcodeSettingsActive.setSelected(settings.isBarcodeSettingsActive());
            cbRight.setSelected(settings.isRight());
            cbUp.setSelected(settings.isUp());
            cbDown.setSelected(settings.isDown());
            cbLeft.setSelected(settings.isLeft());
            cbCode11.setSelected(settings.isCode11());
            cbCode128.setSelected(settings.isCode128());
            cbCode32.setSelected(settings.isCode32());
            cbCode39.setSelected(settings.isCode39());
            cbCode93.setSelected(settings.isCode93());
            cbCodeBar.setSelected(settings.isCodeBar());
            cbDataMatrix.setSelected(settings.isDataMatrix());
            cbEAN13.setSelected(settings.isEAN13());
            cbEAN8.setSelected(settings.isEAN8());
            cbCodeI2of5.setSelected(settings.isCodeI2of5());
            cbPatch.setSelected(settings.isPatch());
            cbPDF417.setSelected(settings.isPDF417());
            cbQrCode.setSelected(settings.isQrCode());
            cbTelepen.setSelected(settings.isTelepen());
            cbUpcA.setSelected(settings.isUpcA());
            cbUpcE.setSelected(settings.isUpcE());
            cbPlus2.setSelected(settings.isPlus2());
            cbPlus5.setSelected(settings.isPlus5());
            cbCheck.setSelected(settings.isCheck());

            if (settings.getMapInclude() != null) {
                mapInclude = (TreeMap<String, String>) ((TreeMap<String, String>) settings.getMapInclude()).clone();
            } else {
                mapInclude = new TreeMap<String, String>();
            }
            if (settings.getMapExclude() != null) {
                mapExclude = (TreeMap<String, String>) ((TreeMap<String, String>) settings.getMapExclude()).clone();
            } else {
                mapExclude = new TreeMap<String, String>();
            }
            // Fills the list for whichever radio button is currently selected.
            initCodeList(rdbtnInclude.isSelected());

        } catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Laden der Einstellungen", e.getMessage());
        }
    }

    /**
     * valid true selects the include map and false the exclude map. The name and value fields are
     * cleared each time, and the list is rebuilt from that map's keys.
     */
    private void initCodeList(boolean valid) {
        textFieldName.setText("");
        textFieldValue.setText("");
        TreeMap<String, String> map;
        if (valid) {
            map = mapInclude;
        } else {
            map = mapExclude;
        }
        model.removeAllElements();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                model.addElement(entry.getKey());
            }
        }
    }

    /**
     * The working maps themselves, not copies, are put into the settings, so the two share map
     * objects until the next loadSettings clones fresh ones.
     */
    private void saveSettings() {
        try {
            settings.setBarcodeSettingsActive(cbBarcodeSettingsActive.isSelected());
            settings.setRight(cbRight.isSelected());
            settings.setUpper(cbUp.isSelected());
            settings.setDown(cbDown.isSelected());
            settings.setLeft(cbLeft.isSelected());
            settings.setCode11(cbCode11.isSelected());
            settings.setCode128(cbCode128.isSelected());
            settings.setCode32(cbCode32.isSelected());
            settings.setCode39(cbCode39.isSelected());
            settings.setCode93(cbCode93.isSelected());
            settings.setCodeBar(cbCodeBar.isSelected());
            settings.setDataMatrix(cbDataMatrix.isSelected());
            settings.setEAN13(cbEAN13.isSelected());
            settings.setEAN8(cbEAN8.isSelected());
            settings.setCodeI2of5(cbCodeI2of5.isSelected());
            settings.setPatch(cbPatch.isSelected());
            settings.setPDF417(cbPDF417.isSelected());
            settings.setQrCode(cbQrCode.isSelected());
            settings.setTelepen(cbTelepen.isSelected());
            settings.setUpcA(cbUpcA.isSelected());
            settings.setUpcE(cbUpcE.isSelected());
            settings.setPlus2(cbPlus2.isSelected());
            settings.setPlus5(cbPlus5.isSelected());
            settings.setCheck(cbCheck.isSelected());

            settings.setMapInclude(mapInclude);
            settings.setMapExclude(mapExclude);

        } catch (Exception e) {
            ScanDialogs.showExceptionMsg(this, "Fehler beim Speichern der Einstellungen", e.getMessage());
        }
    }

    /**
     * Reloads on every call, so edits dropped by Cancel do not reappear.
     */
    public void showSettings() {
        loadSettings();
        setVisible(true);
    }

    @Override
    protected void cancelButtonActionPerformed(ActionEvent e) {
        setVisible(false);
    }

    @Override
    protected void okButtonActionPerformed(ActionEvent e) {
        saveSettings();
        owner.setSettings(settings);
        setVisible(false);
    }

    @Override
    protected void rdbtnItemStateChanged(ItemEvent e) {
        initCodeList(rdbtnInclude.isSelected());
    }

    /**
     * Names are collected before any removal, so the list model is not changed while its selected
     * indices are being read. With nothing selected, only the list is rebuilt and the fields are
     * cleared.
     */
    @Override
    protected void deleteButtonActionPerformed(ActionEvent e) {
        List<String> selList = new ArrayList<String>();
        int[] selectedIx = codeList.getSelectedIndices();
        for (int i = 0; i < selectedIx.length; i++) {
            Object sel = codeList.getModel().getElementAt(selectedIx[i]);
            selList.add(sel.toString());
        }
        if (!selList.isEmpty()) {
            for (String name : selList) {
                deleteListElement(name, rdbtnInclude.isSelected());
            }
        }
        initCodeList(rdbtnInclude.isSelected());
    }

    private void deleteListElement(String selName, boolean valid) {
        TreeMap<String, String> map;
        if (valid) {
            map = mapInclude;
        } else {
            map = mapExclude;
        }
        map.remove(selName);
    }

    /**
     * Both name and value must be non-empty, or nothing happens. An existing name has its value
     * overwritten, because TreeMap.put replaces it.
     */
    @Override
    protected void saveButtonActionPerformed(ActionEvent e) {
        String name = textFieldName.getText();
        String value = textFieldValue.getText();
        if (name != null && value != null && !name.isEmpty() && !value.isEmpty()) {
            addListElement(name, value, rdbtnInclude.isSelected());
            initCodeList(rdbtnInclude.isSelected());
        }
    }

    private void addListElement(String name, String value, boolean valid) {
        TreeMap<String, String> map;
        if (valid) {
            map = mapInclude;
        } else {
            map = mapExclude;
        }
        map.put(name, value);
    }

    /**
     * Shows the selected name and its value from the map currently shown. A null selection, as
     * happens while the model is being cleared, leaves the fields as they are.
     */
    @Override
    protected void codeListValueChanged(ListSelectionEvent e) {
        String name = "";
        String value = "";
        JList list = (JList) e.getSource();
        String selected = (String) list.getSelectedValue();
        if (selected != null) {
            name = selected;
            if (!name.isEmpty()) {
                if (rdbtnInclude.isSelected()) {
                    value = mapInclude.get(name);
                } else {
                    value = mapExclude.get(name);
                }
            }
            textFieldName.setText(name);
            textFieldValue.setText(value);
        }
    }
}
