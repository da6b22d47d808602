/*
 * Runnable that empties the owning dialog's properties list and leaves a single localized error
 * message as its only entry.
 */
package com.ibm.nlutools.dialogs;

class ShowPropertiesErrorRunnable implements Runnable {
    private final LoadPropertiesThread owner;

    ShowPropertiesErrorRunnable(LoadPropertiesThread owner) {
        this.owner=owner;
    }

    public void run(){
         owner.dialog.propertiesList.removeAll();
         owner.dialog.propertiesList.add(Messages.getString("NLUPropertiesDialog.Error_!_6")); //$NON-NLS-1$
    }
}
