package com.ibm.nlutools.wizards;

//
// This class holds one property name of an imported sentence together with its value.
//
public class DataImportEvalSentence {

    private String propName;
    private Object propValue;

    public DataImportEvalSentence() {
    }
    /**
     * Used by the modify import: propValue holds a String, Integer, Double or tree text, depending
     * on the property type.
     */
    public DataImportEvalSentence(String propName, Object propValue) {
        this.propName = propName;
        this.propValue = propValue;
    }
    public String getPropName() {
        return propName;
    }
    public void setPropName(String propName) {
        this.propName = propName;
    }
    public Object getPropValue() {
        return propValue;
    }
    public void setPropValue(Object propValue) {
        this.propValue = propValue;
    }
}
