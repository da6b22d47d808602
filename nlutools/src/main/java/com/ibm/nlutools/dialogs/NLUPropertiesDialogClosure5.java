package com.ibm.nlutools.dialogs;

/**
 * UI-thread step that replaces the whole properties list with a single error line.
 */
class NLUPropertiesDialogClosure5 implements Runnable {
    private final NLUPropertiesDialogClosure owner;

    NLUPropertiesDialogClosure5(NLUPropertiesDialogClosure owner) {
        this.owner=owner;
    }

    public void run(){
         owner.dialog.propertiesList.removeAll();
         owner.dialog.propertiesList.add(Messages.getString("NLUPropertiesDialog.Error_!_6")); //$NON-NLS-1$
    }
}
