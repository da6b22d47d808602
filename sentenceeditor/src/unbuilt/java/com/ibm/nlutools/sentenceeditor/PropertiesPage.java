package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.InputVerifier;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

public class PropertiesPage implements ISentencePage {

	private boolean DIRTY = false;
	private boolean initialized = false;
	SentencePropertiesEditor parent = null;
	private ScrolledComposite scrollPage;
	Composite page;
	Color white;

	/**
	 * Holds the controls whose current content differs from originalValues; DIRTY is true exactly
	 * when this is non-empty after a key or selection event.
	 */
	private Vector dirtyItems;
	SelectionListener selectionListener = null;
	KeyListener keyListener = null;
	/**
	 * Keyed by property name; rebuilt empty by dataChanged and refilled as controls are created,
	 * then updated on each successful save or setPropertyValue call, so it is the baseline every
	 * dirty check compares against.
	 */
	HashMap originalValues = null; //contains a mapping between property names and their current real (not modified) values.
	FocusListener focusListener = null;
	private Display display;
	private Widget widget;

	PropertiesPage(SentencePropertiesEditor parent) {
		this.parent = parent;
		dirtyItems = new Vector(); //vector of modified, non-saved, controls on this page

	}
	/**
	 * Called externally to cause the page to draw itself.
	 */
	public Composite createPageControls(Composite composite) {
		white = new Color(composite.getDisplay(), 255, 255, 255);
		display = composite.getDisplay();

		scrollPage = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrollPage.getVerticalBar().setIncrement(40);
		scrollPage.getVerticalBar().setPageIncrement(40);

		scrollPage.setLayoutData(new GridData(GridData.FILL_BOTH));
		page = new Composite(scrollPage, SWT.NONE);
		scrollPage.setBackground(white);
		page.setBackground(white);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing += 5;
		page.setLayout(layout);
		scrollPage.setContent(page);
		page.setSize(page.computeSize(-1, -1));
		scrollPage.setAlwaysShowScrollBars(true);

		createListeners();
		
		WorkbenchHelp.setHelp(scrollPage, "com.ibm.nlutools.editor.doc.properties_page");

		focusListener = new FocusListener() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
			 */
			public void focusGained(FocusEvent event) {
				if (event.getSource() instanceof Control) {
					//scroll the focused control into view if it is outside the visible area
					int y = ((Control) event.getSource()).getBounds().y;
					int top = scrollPage.getOrigin().y;
					if (y > top + scrollPage.getClientArea().height || y < top) {
						scrollPage.setOrigin(scrollPage.getOrigin().x, y);
					}
				}

			}

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
			 */
			public void focusLost(FocusEvent arg0) {

			}

		};
		return scrollPage;

	}

	/**
	 * Returns the currently focused widget if
	 * it is a child of the page, therefore
	 * it has the focus.
	 * @return
	 */
	private Control findFocusedControl() {
		Control found = null;

		if (page != null && page.getChildren() != null) {
			Control[] children = page.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control control = children[i];
				if (control != null && control.isFocusControl()) {
					found = control;
					break;
				}
			} //for

		} //if not null
		else { //no children
			found = null;
		}

		return found;
	}
	/**
	 * Will cut text from the focused control.
	 *
	 */
	public void cut() {
		Control sourceControl = findFocusedControl();
		if (sourceControl == null) {
			return;
		} else if (sourceControl instanceof Text) {
			((Text) sourceControl).cut();
		}
	}

	public void copy() {
		Control sourceControl = findFocusedControl();
		if (sourceControl == null) {
			return;
		} else if (sourceControl instanceof Text) {
			((Text) sourceControl).copy();
		}
	}

	public void paste() {
		Control sourceControl = findFocusedControl();
		if (sourceControl == null) {
			return;
		} else if (sourceControl instanceof Text) {
			((Text) sourceControl).paste();
		}
	}

	private void createListeners() {
		//		  Attach an anonymous KeyListener to handle keystrokes for each
		// control.
		keyListener = new KeyListener() {
			public void keyPressed(KeyEvent event) {
				if (event.widget instanceof Text) {
					// Stored in a field because the deferred runnable runs later; a second key
					// press before it runs replaces the widget that will be checked.
					widget = event.widget;
					//defer the check so that the text
					//already contains the typed key.
					display.asyncExec(new Runnable() {
						public void run() {
							Text text = (Text) widget;
							if (text.getData() != null
								&& text.getData() instanceof PropertyResult) {
								PropertyResult property = (PropertyResult) text.getData();
								Object original = originalValues.get(property.getName());
								String originalValue =
									original == null ? null : original.toString();
								if (originalValue == null) {
									// A missing original value compares as empty text, so an empty
									// field for an unset property is not marked dirty.
									originalValue = new String();
								}
								if (originalValue == null
									|| (originalValue != null && !originalValue.equals(text.getText()))) {
									if (!dirtyItems.contains(widget)) {
										dirtyItems.add(widget);
									}
								} else {
									dirtyItems.remove(widget);
								}
								DIRTY = dirtyItems.size() > 0;
								// Fired on every key press, even when the dirty state did not
								// change.
								parent.fireDirtyChange();
							}

						}
					});

				}

			}
			public void keyReleased(KeyEvent arg0) {
			}
		};

		selectionListener = new SelectionListener() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent event) {
				boolean dataChanged = false; 
				
				//this works for combos and lists
				if (event.widget instanceof Combo) {
					Combo combo = (Combo) event.widget;
					if (combo.getData() == null
						|| !(combo.getData() instanceof PropertyResult)) {
						return;
					}
					PropertyResult prop = (PropertyResult) combo.getData();
					// The cast assumes combo originals are stored as Strings; a non-String value
					// here throws ClassCastException.
					String originalValue = (String) originalValues.get(prop.getName());
					int idx = combo.getSelectionIndex();
					if (idx != -1) {
						String newValue = combo.getItem(idx);
						if (newValue != null && !newValue.equals(originalValue)) {
							dataChanged = true;
						}
					} else {
						// No selection counts as a change only when there was an original value to
						// lose.
						if (originalValue != null) {
							dataChanged = true;
						}
					}
				}
				//handle List selection changes
				else if (event.widget instanceof List) {
					List list = (List) event.widget;
					PropertyResult prop = (PropertyResult) list.getData();
					ArrayList values = null;
					Object original = originalValues.get(prop.getName());
					if(original instanceof ArrayList){
						values = (ArrayList)original;
					}
					else {
						values = new ArrayList();
						// A single original value is wrapped so it can be compared like a
						// multi-value list; a null original becomes a one-element list holding
						// null.
						values.add(original);
					}//else
					int[] indices = list.getSelectionIndices();
					if (indices == null) {
						//do nothing
					} else { //if one not contained in values, must be changed.
						//if the size of the list of selected item is different, must be changed.
						if(indices.length == values.size()){
							for(int i=0; i< indices.length; i++){
									if(!values.contains(list.getItem(indices[i]))){
										dataChanged = true;
									}	
								}//for
							}
							else {
							dataChanged = true;
						}
					}//else not null list

				}//else
				if (dataChanged) {
					if (!dirtyItems.contains(event.widget)) {
						dirtyItems.add(event.widget);
					}
				} else {
					dirtyItems.remove(event.widget);
				}
				DIRTY = dirtyItems.size() > 0;
				parent.fireDirtyChange();

			}

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

		};
	}
	/**
	* Updates the page with the current sentence information
	*/
	public void dataChanged() {
		if (page == null)
			return;

		Display display = page.getDisplay();
		// Both maps are replaced before the page is rebuilt, so dirty state from the previous
		// sentence is dropped without saving.
		originalValues = new HashMap();
		dirtyItems = new Vector();

		if (parent.sentence != null) {
			//clean out the page
			Control[] children = page.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null)
					children[i].dispose();
			}

			try {
				// Forked, non-cancelable run, so the loader must post every widget change through
				// display.syncExec.
				parent.getSite().getWorkbenchWindow().run(
					true,
					false,
					new PropertiesLoader(this, display));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set even when there is no sentence or loading failed.
		setInitialized(true);
	}

	/**
	 * setPropertyValue
	 * Sets a property's value back in the database, by using 
	 * the PropertyResult data member of the control (text or combo) 
	 * currently designated for that property.
	 * 
	 * Called externally mainly to get ACTION_STATUS and CDD_STATUS
	 * set to the correct values.
	 * 
	 * @param name 	Name of the property to set
	 * @param value	New value to set for that property
	 */
	public void setPropertyValue(String name, String value) {
		// Writes through to the database as well as updating the control and the baseline.
		setPropertyValue(name, value, true);
	}

	/**
	 * Sets a property's value back in the database, by using 
	 * the PropertyResult data member of the control (text or combo) 
	 * currently designated for that property.
	 * 
	 * Called externally mainly to get ACTION_STATUS and CDD_STATUS
	 * set to the correct values.
	 * 
	 * @param fName 	Name of the property to set
	 * @param fNewValue	New value to set for that property
	 * @param fDatabase true if you want to set it in the DB, false if you want to set it in memory, only
	 */

	public void setPropertyValue(
		final String fName,
		final String fNewValue,
		final boolean fDatabase) {
		Runnable update = new Runnable() {
			public void run() {
				Control[] children = page.getChildren();
				for (int i = 0; i < children.length; i++) {
					Control next = children[i];
					if (next == null
						|| next.getData() == null
						|| !(next.getData() instanceof PropertyResult)) {
						// Only controls tagged with a PropertyResult represent a property; labels
						// are skipped.
						continue;
					} //if no data

					PropertyResult result = (PropertyResult) next.getData();
					if (result != null
						&& result.getName() != null
						&& result.getName().equals(fName)) {
						try {
							if (fDatabase)
								parent.sentence.set(fName, fNewValue);

							// Updating the baseline before the widget means the new value is not
							// later seen as an unsaved edit.
							originalValues.put(fName, fNewValue);
							if (next instanceof Combo) {
								Combo combo = (Combo) next;
								int idx = combo.indexOf(fNewValue);
								if (idx != -1) {
									combo.select(idx);
								}
								// Only the first control bound to fName is updated.
								return;
							} else
								if (next instanceof Text) {
									Text text = (Text) next;
									text.setText(fNewValue);
									return;
								}

						} catch (DataAccessException e) {
							//  the value is left unchanged if the
							// database update fails
						}
					}
				} //for

			} //run
		};

		// syncExec lets this be called from the loader's worker thread and still touch widgets
		// safely.
		parent.getSite().getShell().getDisplay().syncExec(update);

	}

	public Vector getItems() {
		return null;
	}

	public void drawGraph() {

	}

	public boolean isDirty() {
		return DIRTY;
	}


	/* (non-Javadoc)
	 * @see com.ibm.nlutools.sentenceeditor.ISentencePage#save(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void save(IProgressMonitor monitor) {
		// Controls whose dirty flag was never raised are not scanned, so programmatic changes
		// alone are never saved.
		if(!this.DIRTY)
			return; //nothing to do
		
		
		if(monitor == null){
					monitor = new NullProgressMonitor();
				}
		final HashMap changedProperties = new HashMap();
		final boolean[] invalidInput = new boolean[1];
		Runnable update = new Runnable() {
			public void run() {
				Control[] children = page.getChildren();
				for (int i = 0; i < children.length; i++) {
					Control next = children[i];
					if (next.getData() == null
						|| !(next.getData() instanceof PropertyResult)) {
						continue;
					} //if no data
					boolean changed = false;
					Object newValue = null;
					PropertyResult result = (PropertyResult) next.getData();
					Object originalValue = originalValues.get(result.getName());
					if (next instanceof Text) {
						Text text = (Text) next;
						// Decimal and date originals are cast to Double and Date; a value of
						// another type here throws ClassCastException.
						if (result.getPrimitiveType().equals("DECIMAL")) { //$NON-NLS-1$
							newValue = null;
							if (originalValue != null || text.getText().trim().length() > 0) {
								Double originalDouble = (Double) originalValue;
								try {
									// An unparsable number is logged and the property is skipped,
									// and the page stays dirty after the rest is saved.
									newValue = new Double(text.getText());
									if (!newValue.equals(originalDouble))
										changed = true;
								} catch (NumberFormatException e) {
									invalidInput[0] = true;
									e.printStackTrace();
								}
							}

						} else if ( result.getPrimitiveType().equals("DATE") ){ //$NON-NLS-1$
							newValue = null;
							if (originalValue != null || text.getText().trim().length() > 0) {
								Date originalDate = (Date) originalValue;

								try {
									// Compares the typed text to Date.toString(), which is not
									// yyyy-MM-dd, so an untouched date field is usually treated as
									// changed and reparsed.
									if (originalDate == null || !text.getText().trim().equals(originalDate.toString()))
									{
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
										newValue = formatter.parse(text.getText());
										changed = true;
									}
								} catch (ParseException e) {
									invalidInput[0] = true;
									e.printStackTrace();
								}
							}
						} else {
							String original = originalValue == null ? null : originalValue.toString();
							if(original== null) original = new String();
							if (!original.equals(text.getText())) {
								changed = true;
								newValue = text.getText();
							}
						} //else

					} else
						
						if (next instanceof List) {
						List list = (List) next;
						newValue = null;
						ArrayList values;
						if(originalValue instanceof ArrayList){
							values = (ArrayList)originalValue;
						}
						else {
							values = new ArrayList();
							values.add(originalValue);
						}//else
						 // Filled only when the selection differs, so an unchanged list yields an
						 // empty list that is never stored.
						 newValue = new ArrayList();
						 
						 int[] indices = list.getSelectionIndices();
						 if (indices == null) {
							 //do nothing
						 } else {
							 //if the size of the list of selected item is different, must be changed.
							 if(indices.length != values.size()){
								 changed = true;
							 }else {
								 for(int j=0; j< indices.length; j++){
									 if(!values.contains(list.getItem(indices[j]))){
										 changed = true;
									 }	
								 }//for
							 }
							 if(changed){
								 for(int j=0; j< indices.length; j++){
									 ((ArrayList)newValue).add(list.getItem(indices[j]));
								 }						
							 }
						 }//else
					} else {
						//comboBox
						if (next instanceof Combo && (originalValue == null || originalValue instanceof String)) {
							Combo combo = (Combo) next;
							String origString = (String) originalValue;
							if(origString == null) origString = new String();
								
							if (!origString.equals(combo.getText())) {  
								changed = true;
								newValue = combo.getText();
							}
						}

					} //else

					if (changed && newValue != null) {
						changedProperties.put(result.getName(), newValue);
					}
				} //for children
			} //run
		};

		// Reads widgets on the UI thread and collects changes, so the database writes below run
		// outside the UI thread's block.
		parent.getSite().getShell().getDisplay().syncExec(update);

		//save each changed property one at a time.
		int propertiesToSave = changedProperties.keySet().size();
		boolean successful = true;
		if(propertiesToSave > 0 ){	
			//if TEXT is changed, check for duplicate text
			//assume it's true if it's not there
			
			if(changedProperties.containsKey("TEXT"))
				successful = new InputVerifier().isSentenceTextUnique(parent.sentence.getData(), (String) changedProperties.get("TEXT"));

			if(successful){
				monitor.beginTask(SentencePlugin.getResourceString("PropertiesPage.Saving_Properties_Page___1"), propertiesToSave);
			
				boolean actionChanged = false;
				boolean cddChanged = false;
			
				Iterator it = changedProperties.keySet().iterator();
				while (it.hasNext()) {
					String nextName = (String) it.next(); 
					Object nextValue = changedProperties.get(nextName);
					monitor.subTask(nextName);
					
					try {
						if(nextValue instanceof ArrayList)
							parent.sentence.setMultiple(nextName, (ArrayList)nextValue);
						else
							parent.sentence.set(nextName, nextValue);
						
						if (nextName.equals("ACTION")){ //$NON-NLS-1$
							actionChanged = true;
						}
						if (nextName.equals("CDD")){ //$NON-NLS-1$
							cddChanged = true;
						}
						originalValues.put(nextName, nextValue);
					
					} catch (Exception e) {
						// One failed property keeps the page dirty, but properties already written
						// stay written.
						successful = false;
						e.printStackTrace();
					}
			
				}
				if (actionChanged){
					// Status changes go straight to the database, and are also reported in
					// changedProperties so listeners see them.
					setPropertyValue("ACTION_STATUS", "EDITED"); //$NON-NLS-1$ //$NON-NLS-2$
					changedProperties.put("ACTION_STATUS", "EDITED"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				if (cddChanged){
					setPropertyValue("CDD_STATUS", "EDITED"); //$NON-NLS-1$ //$NON-NLS-2$
					changedProperties.put("CDD_STATUS", "EDITED"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				parent.sentenceChanged(changedProperties);
				monitor.done();
			} //if the sentence text is unique
		} //if at least one property to save
		
		//whenever we explicitly save, if it fails, we are still dirty.
		DIRTY = !successful || invalidInput[0];
		// On failure the dirty controls are kept so the user's edits still show as unsaved.
		if(!DIRTY) dirtyItems.clear(); //we don't have any dirty controls to worry about.
	}

	/**
	* Sets whether or not this page has been initalized.
	*/
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	* Returns true if this page has been initalized.
	*/
	public boolean isInitialized() {
		return initialized;
	}
}
