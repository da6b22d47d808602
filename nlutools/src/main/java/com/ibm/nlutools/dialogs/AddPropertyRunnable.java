/*
 * Runnable that, when run, appends its one stored text entry to the properties list of the owning
 * thread's dialog.
 */
package com.ibm.nlutools.dialogs;

class AddPropertyRunnable implements Runnable  {
    private final String text;
    private final LoadPropertiesThread owner;

    AddPropertyRunnable(LoadPropertiesThread owner, String text) {
        this.owner=owner;
        this.text=text;
    }

    public void run(){
          owner.dialog.propertiesList.add(text);
    }
}
