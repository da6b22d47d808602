/*
 * Background thread that loads the values of the dialog's selected property, drops the <NONE>
 * placeholder, then sorts and removes duplicates. It hands the widget work to the display thread
 * through syncExec: first it refills the given list, then it re-enables the controls and lays out
 * the values group again. On a DataAccessException it only re-enables the properties list and puts
 * a single localized error entry in the value list.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.List;

class LoadPropertyValuesThread extends Thread {
	final List list;
	final NLUPropertiesDialog dialog;
	
	LoadPropertyValuesThread(NLUPropertiesDialog dialog, List list) {
		super();
		this.dialog = dialog;
		this.list = list;
	}

    // loads the values of the selected property off the UI thread
	public void run() {
		super.run();
        try {
			Iterator values = dialog.data.getPropertyValues(dialog.selectedPR.getName()).iterator();
			Vector itemList = new Vector();
			while(values.hasNext()) {
			    String att = ((PropertyValueResult) values.next()).getValue().toString();
			    // skip the <NONE> placeholder value
			    if (!att.equals("<NONE>")) //$NON-NLS-1$
			    	itemList.add(att);
			}
			// TreeSet sorts strings in natural order and merges duplicates, so the values "b",
			// "a", "b" become "a", "b".
			final Iterator sortedValues = new TreeSet(itemList).iterator();

			// syncExec blocks this thread until the refill has run on the UI thread, so the
			// enabling step below always comes after it.
			dialog.thisDisplay.syncExec(new Runnable() {
				public void run() {
					list.removeAll();
					while(sortedValues.hasNext()) {
						String value = (String) sortedValues.next();
						list.add(value);
					}
			}});
			
			final GridData tableData = new GridData(GridData.FILL_BOTH);
			tableData.widthHint = 200;
			tableData.heightHint = 400;
			
			dialog.thisDisplay.syncExec(new Runnable() {
				public void run() {
					dialog.propertiesList.setEnabled(true);
					list.setEnabled(true);
					dialog.addText.setEnabled(true);
					dialog.valuesGroup.layout();
					dialog.propertiesList.setFocus();
				}
			});
		} catch (DataAccessException e) {
			dialog.thisDisplay.syncExec(new Runnable() {
				public void run() {
					dialog.propertiesList.setEnabled(true);
					list.removeAll();
					list.add(Messages.getString("NLUPropertiesDialog.Error_loading_values_!_19")); //$NON-NLS-1$
					dialog.propertiesList.setFocus();
			}});
			e.printStackTrace();
		}
	}



}
