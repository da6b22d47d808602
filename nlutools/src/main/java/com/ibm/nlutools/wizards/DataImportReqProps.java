package com.ibm.nlutools.wizards;

import com.ibm.nlutools.db.PropertyResult;

import org.eclipse.swt.widgets.Combo;

//
// This class holds a required property together with its combo box and selected text.
//
public class DataImportReqProps {
    
    /**
     * Pairs a required property with its combo box. comboStr is set separately and is not read
     * back from the combo.
     */
    private PropertyResult prop;
    private String comboStr;
    private Combo combo;

    public String getComboStr() {
        return comboStr;
    }
    public PropertyResult getProp() {
        return prop;
    }
    public void setComboStr(String comboStr) {
        this.comboStr = comboStr;
    }
    public void setProp(PropertyResult prop) {
        this.prop = prop;
    }
    public Combo getCombo() {
        return combo;
    }
    public void setCombo(Combo combo) {
        this.combo = combo;
    }
}
