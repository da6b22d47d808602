/*
 * Fills the properties page with one row per property of the current sentence, and hands every
 * widget creation to the display thread through syncExec. It merges the primary and secondary
 * property lists and sorts them through a TreeSet. For each property that has both a label and a
 * type, it reads the value from the sentence and adds a hidden label plus a control built by
 * PropertiesPageClosure7. Next it moves CDD_STATUS and ACTION_STATUS from <NONE> or UNVERIFIED to
 * LOOKEDAT and notifies the editor. Finally it lays out the page and reveals the children.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
* IRunnableWithProgress that populates the properties page with
* the properties of the current sentence.
*/
class PropertiesLoader implements IRunnableWithProgress {

	private final Display display;
	final PropertiesPage owner;
	PropertiesLoader(PropertiesPage owner, Display display) {
		this.owner = owner;
		this.display = display;
	}
	/**
	 * A null monitor is replaced so later calls need no checks; the six ticks are one per property
	 * list plus four through the sub monitor.
	 */
	public void run(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(SentencePlugin.getResourceString(
				"PropertiesPage.Updating_properties_page___2"), 6); //$NON-NLS-1$
		try {
			// Set only when a property named CDD or ACTION is seen; they gate the status updates
			// after the loop.
			boolean hasCDD = false;
			boolean hasAction = false; 
			// Shared by every closure built in the loop, so they collect entries across all
			// properties.
			Vector names = new Vector();
			Vector values = new Vector();

			monitor.subTask(SentencePlugin.getResourceString(
						"PropertiesPage.Obtaining_primary_properties_list_3")); //$NON-NLS-1$
			//just OR them together
			Collection col = owner.parent.sentence.getPrimaryProperties();
			monitor.worked(1);
			monitor.subTask(SentencePlugin.getResourceString(
					"PropertiesPage.Obtaining_secondary_properties_list_4")); //$NON-NLS-1$
			Collection col2 = owner.parent.sentence.getSecondaryProperties();
			monitor.worked(1);
			// Entries go into col itself. The TreeSet then sorts them and drops ones that compare
			// equal. With 3 primary, 2 secondary and 1 overlap, col.size() is 5 but only 4 rows
			// are iterated.
			col.addAll(col2);
			Iterator pit = new TreeSet(col).iterator();
			//one subprogress monitor worth four ticks on the total progress
			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor,4);
			subProgressMonitor.beginTask("", col.size());
			
			// Counts labels actually created; zero triggers the placeholder label below.
			int labelsMade = 0;
			while (pit.hasNext()) {
				subProgressMonitor.worked(1);
				PropertyResult result = (PropertyResult) pit.next();
				String propertyName = result.getName();
				if(propertyName != null && propertyName.equals("CDD")){ //$NON-NLS-1$
					hasCDD = true;
				}
				if(propertyName!=null && propertyName.equals("ACTION")){ //$NON-NLS-1$
				    hasAction= true;
				}
				
				String label = result.getLabel();
				String type = result.getType();
	
				Object propValue = null;
				try {
					monitor.subTask(result.getName());
					// A failed read is logged and propValue stays null, but the row is still
					// built.
					propValue = owner.parent.sentence.get(result.getName());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				// Properties lacking a label or type get neither a label nor a control.
				if (label != null && type != null) {
					boolean enoughValues = result.enumerateValues(); 
					// Only these four types, or any property whose enumerateValues returns true,
					// get a caption label.
					final boolean simpleType = type.equals("INTEGER") || type.equals("DATE") || type.equals("STRING") || type.equals("DECIMAL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					//create a label for simple and enumerated properties.
					if (simpleType || enoughValues) {
						final String labelText = result.getLabel().trim();
						labelsMade++;
						display.syncExec(new Runnable(){
		
							public void run(){
								Label cddLabel =
									new Label(owner.page, SWT.LEFT);
								cddLabel.setBackground(owner.white);
								// Labels start hidden and are shown only by the final pass, after
								// layout is computed.
								cddLabel.setVisible(false);
								cddLabel.setText(labelText);
								// -1 is SWT.DEFAULT, so the label takes its preferred size.
								cddLabel.setSize(cddLabel.computeSize(-1, -1));
								GridData myGrid = new GridData();
								myGrid.grabExcessHorizontalSpace = false;
								myGrid.verticalAlignment = GridData.BEGINNING;
								myGrid.horizontalSpan = 1;
								cddLabel.setLayoutData(myGrid);
		
							}
						});
					}
		
					//make an SWT control
					display.syncExec(new PropertiesPageClosure7(this, enoughValues, result, propertyName,
							names, values, propValue, simpleType));
				} //if label not null
			} //while more properties
			
			// Collects status changes so they reach the editor in one sentenceChanged call.
			final java.util.HashMap map = new java.util.HashMap();
			
			//consider lookedat states
			if(hasCDD){
			    Object cddStatus = owner.parent.sentence.get("CDD_STATUS"); //$NON-NLS-1$
				if(cddStatus != null && cddStatus instanceof String){
					String compareString = (String) cddStatus;
					// For example, UNVERIFIED becomes LOOKEDAT, while any other value such as
					// EDITED is left alone.
					if(compareString.equals("<NONE>") || compareString.equals("UNVERIFIED")){ //$NON-NLS-1$ //$NON-NLS-2$
					    map.put("CDD_STATUS", "LOOKEDAT"); //$NON-NLS-1$ //$NON-NLS-2$
					    // Writes the database and updates the matching control through its own
					    // syncExec from this worker thread.
					    owner.setPropertyValue("CDD_STATUS", "LOOKEDAT"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}//cddStatus not null.	
			}
			
			//consider lookedat states
			if(hasAction){
			    Object actionStatus = owner.parent.sentence.get("ACTION_STATUS"); //$NON-NLS-1$
				if(actionStatus != null && actionStatus instanceof String){
					String compareString = (String) actionStatus;
					if(compareString.equals("<NONE>") || compareString.equals("UNVERIFIED")){ //$NON-NLS-1$ //$NON-NLS-2$
					    map.put("ACTION_STATUS", "LOOKEDAT"); //$NON-NLS-1$ //$NON-NLS-2$
					    owner.setPropertyValue("ACTION_STATUS", "LOOKEDAT"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}//actionStatus not null.	
			}
		
			// The editor is notified only when at least one status was changed.
			if(map.keySet().size() > 0){
				owner.parent.sentenceChanged(map);
				
			}

			if (labelsMade == 0) {
				display.syncExec(new Runnable(){
					public void run() {
						Label cddLabel = new Label(owner.page, SWT.LEFT);
						cddLabel.setBackground(owner.white);
						cddLabel.setVisible(false);
						cddLabel.setText(SentencePlugin.getResourceString("PropertiesPage.No_properties_found._1")); //$NON-NLS-1$
						cddLabel.setSize(cddLabel.computeSize(-1, -1));
						GridData myGrid = new GridData();
						myGrid.grabExcessHorizontalSpace = false;
						myGrid.verticalAlignment = GridData.BEGINNING;
						myGrid.horizontalSpan = 1;
						cddLabel.setLayoutData(myGrid);
					}
				});

			}

			//adjust the size of the scrollbar 
			display.syncExec(new Runnable(){

				public void run(){
					// Resizing the content to its preferred size lets the ScrolledComposite scroll
					// over every row.
					owner.page.setSize(owner.page.computeSize(-1, -1));
					owner.page.layout();
					//make all the children visible 
					Control[] children = owner.page.getChildren();
					// Reveals every child, including the labels created hidden above.
					for (int i = 0; i < children.length; i++) {
						if (children[i] != null)
							children[i].setVisible(true);
					}
				}
			});
			subProgressMonitor.done();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		// Also reached after a DataAccessException, which skips the status updates and the reveal
		// pass, so rows already created stay hidden.
		monitor.done();
	} //runnable
}
