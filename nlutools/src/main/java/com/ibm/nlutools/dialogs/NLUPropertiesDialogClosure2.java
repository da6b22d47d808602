package com.ibm.nlutools.dialogs;

class NLUPropertiesDialogClosure2 implements Runnable {
	private final NLUPropertiesDialogClosure loader;
	NLUPropertiesDialogClosure2(NLUPropertiesDialogClosure loader){
		this.loader = loader;
	}

	/**
	 * Clears the "Loading" placeholder and enables the properties list so entries can be selected.
	 */
	public void run() {
		loader.dialog.propertiesList.removeAll();
		loader.dialog.propertiesList.setEnabled(true);
	}
}
