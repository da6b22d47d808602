/*
 * Deferred handler for database name keys: copies the name into the alias field unless overwrite
 * is on, then rechecks completion.
 */
package com.ibm.nlutools.wizards;

class DbNameKeyUpdate implements Runnable {
	private final DbNameKeyListener listener;

	DbNameKeyUpdate(DbNameKeyListener listener) {
		this.listener = listener;
	}

	public void run() {
		if (!listener.page.overwriteFlag)
			listener.page.dbalias.setText(listener.page.dbname.getText());
		listener.page.setPageDone();
	}
}
