/*
 * Loads the values of the dialog's selectedPR off the UI thread and hands the results to the
 * display thread. It drops "<NONE>", then sorts and de-duplicates with a TreeSet. It fills the
 * list through FillValuesRunnable and then re-enables controls through EnableControlsRunnable;
 * both go through syncExec, so they run in that order. On a DataAccessException,
 * ShowLoadErrorRunnable shows an error row instead.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.layout.GridData;

class LoadValuesThread extends Thread {
	final org.eclipse.swt.widgets.List finalList;
	final NLUPropertiesDialog dialog;
	
	LoadValuesThread(NLUPropertiesDialog dialog, org.eclipse.swt.widgets.List finalList) {
		this.dialog = dialog;
		this.finalList = finalList;
	}
	
	public void run() {
		super.run();
		try {
			java.util.Collection values = dialog.data
					.getPropertyValues(dialog.selectedPR.getName());
			Iterator iterator = values.iterator();
			Vector asString = new Vector();
			while (iterator.hasNext()) {
				PropertyValueResult pvr = (PropertyValueResult) iterator
						.next();
				String value = pvr.getValue().toString();
				if(!"<NONE>".equals(value)){
					asString.add(value);
				}
			}
			// TreeSet orders by String natural order and collapses repeats: "b", "a", "a" become
			// "a", "b".
			TreeSet sorted = new TreeSet(asString);
			Iterator sortedValues = sorted.iterator();
			dialog.thisDisplay
					.syncExec(new FillValuesRunnable(this, sortedValues));
			GridData gd1 = new GridData(GridData.FILL_BOTH);
			gd1.widthHint = 200;
			gd1.heightHint = 400;
			dialog.thisDisplay.syncExec(new EnableControlsRunnable(this));
			return;
		} catch (DataAccessException e) {
			dialog.thisDisplay.syncExec(new ShowLoadErrorRunnable(this));
			e.printStackTrace();
		}
		
	}
}
