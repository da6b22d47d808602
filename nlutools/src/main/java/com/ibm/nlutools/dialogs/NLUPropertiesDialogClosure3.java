package com.ibm.nlutools.dialogs;

/**
 * UI-thread step that appends one entry to the properties list.
 */
class NLUPropertiesDialogClosure3 implements Runnable  {
    private final String text;
    private final NLUPropertiesDialogClosure owner;

    NLUPropertiesDialogClosure3(NLUPropertiesDialogClosure owner, String text) {
        this.owner=owner;
        this.text=text;
    }

    public void run(){
          owner.dialog.propertiesList.add(text);
    }
}
