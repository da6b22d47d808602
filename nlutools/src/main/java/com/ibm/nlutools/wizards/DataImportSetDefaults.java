package com.ibm.nlutools.wizards;

import com.ibm.nlutools.db.PropertyResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Wizard page with one label and one read-only combo per project property, where the user picks a
 * default value for each. Properties whose DISPLAY_IN_IMPORT is not YES are shown red between
 * asterisks and must be given a value before the page is complete. The others start on the default
 * value, or on the first item.
 */
public class DataImportSetDefaults extends WizardPage implements Listener {
	
	private ArrayList nonRequiredProps;
	private ScrolledComposite mySC;
	private Composite myComp;
	private DataImportModel dm;	
	private Button test2;
	// the list of the properties that are required (I.E. not marked for DISPLAY_IN_IMPORT == YES)
	private ArrayList requiredProps;
	private boolean bPgSetup;
	private Object comboFocus;
	private boolean isFocusSet;
	
	/**
	 * @param pageName
	 */
	public DataImportSetDefaults(String pageName) {
		super("defaults");
		setTitle(Messages.getString("DataImportSetDefaults.Set_Defaults_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataImportSetDefaults.Set_the_default_values_for_the_various_properties._3")); //$NON-NLS-1$

	}
	
	/**
	 * @param pageName
	 */
	public DataImportSetDefaults(String pageName, String title, ImageDescriptor titleImage) {
		super("page2", title, titleImage);
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		requiredProps = new ArrayList(0);
		nonRequiredProps = new ArrayList(0);
		bPgSetup = false;
		mySC = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData mygd = new GridData(GridData.FILL_BOTH | SWT.SCROLL_LINE);
		mygd.widthHint = 500;
		mygd.heightHint = 300;
		mySC.setLayoutData(mygd);
		myComp = new Composite(mySC, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		myComp.setLayout(gl);
		
		mygd = new GridData(GridData.FILL_BOTH | SWT.SCROLL_LINE);
		mygd.widthHint = 500;
		mygd.heightHint = 300;
		myComp.setLayoutData(mygd);	
		mySC.setContent(myComp);
		int v = mySC.getVerticalBar().getPageIncrement();
		mySC.getVerticalBar().setPageIncrement(v * 4);
		
		v = mySC.getVerticalBar().getIncrement();
		mySC.getVerticalBar().setIncrement(v * 4);
			
		mySC.pack();
		setControl(mySC);
	}	

	/**
	 * Rebuilds the page from the database on each visit. Focus tracking is reset so the first
	 * combo created on this visit can receive focus.
	 */
	public void onEnterPage() {
		isFocusSet = false;
		comboFocus = null;
	
		DataImportWizard wiz = (DataImportWizard)getWizard();
		this.dm = wiz.model;
			
		// remove the labels and combo boxes of a previous visit
		if (bPgSetup) {
			Control[] p = myComp.getChildren();
			for (int c = 0; c < p.length; c++) {
				if (p[c].getClass().getName().equals("org.eclipse.swt.widgets.Label")) { //$NON-NLS-1$
					p[c].dispose();
				} else if (p[c].getClass().getName().equals("org.eclipse.swt.widgets.Combo")) { //$NON-NLS-1$
					p[c].dispose();
				} else {
					p[c].dispose();
				}
			}
			requiredProps.clear();
			nonRequiredProps.clear();
		}
		
		bPgSetup = true;
		Display disp = this.getShell().getDisplay();
		Color def = new Color(disp, 255, 0, 0);

		DataImportDB mgr = wiz.db;

		List list = mgr.getProps(dm.getProject());
		Iterator it = list.iterator();
		PropertyResult prop = null;
		String value = null;
		DataImportReqProps newProp = null;
		ScrolledComposite sc = mySC;
		Composite comp = myComp;
		Combo combo = null;
		Label label = null;
		FocusListener focus = null;

		if (list == null || list.size() == 0) return;
			while (it.hasNext()) {
				prop = (PropertyResult)it.next();
				// getLabel, getValues and getDefault below all read the property set here, so this
				// call must come first in each pass.
				mgr.setCurrentProperty(prop);
				label = new Label(comp, SWT.VERTICAL);

				boolean requiredProp = false;
				// The attribute must be a non-null String. Any value other than YES, in any case,
				// makes the property required.
				if (!((String)prop.getAttribute("DISPLAY_IN_IMPORT")).equalsIgnoreCase("YES")) { //$NON-NLS-1$ //$NON-NLS-2$
					label.setText("*" + mgr.getLabel() + "*"); //$NON-NLS-1$ //$NON-NLS-2$
					label.setForeground(def);
					requiredProp = true;
				} else {
					label.setText(mgr.getLabel());
				}

//	The property and combo box need to be grouped so they can be supplied together to the verify UI
				newProp = new DataImportReqProps();
				newProp.setProp(prop);
				Collection stuff = mgr.getValues();

				combo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
				// remember the first combo so it can receive the focus later
				if (!isFocusSet) {
					comboFocus = combo;
					isFocusSet = true;
				}
				Iterator l = stuff.iterator();
				while (l.hasNext()) {
					combo.add((String)l.next());
				}

				value = mgr.getDefault();
				if (value != null) {
					combo.setText(value);
				} else {
					combo.setText(""); //$NON-NLS-1$
				}
				// setText on a read-only combo selects the matching item. A default that matches
				// no item, or no default at all, gives index -1, which is mapped to 0. So a
				// non-required property falls back to the first value.
				int index = combo.getSelectionIndex();
				//make sure that if we have an invalid index that we reset it to 0
				index = (index < 0 ? 0 : index);
				value = (combo.getItemCount() == 0 ? "" : combo.getItem(index)); //$NON-NLS-1$
				newProp.setCombo(combo);
				// Required properties are cleared even when a default exists, so the user has to
				// choose each one. The page stays incomplete until that is done.
				if (requiredProp) {
					combo.setText(""); //$NON-NLS-1$
					combo.deselectAll();
					newProp.setComboStr(""); //$NON-NLS-1$
					// add the property to the list of required properties
					requiredProps.ensureCapacity(requiredProps.size() + 1);
					requiredProps.add(newProp);
					focus = new FocusListener() {
						public void focusGained(FocusEvent e) {
							if (!(e.widget instanceof Combo))
								return;
							Combo b = (Combo)e.widget;
							// now we need to check if the combo box is completely visible within our visible area
							// if not, set our origin at the left hand corner of the combo box
							Point sc = mySC.getOrigin();
							Rectangle r = new Rectangle(sc.x,sc.y,mySC.getBounds().width,mySC.getBounds().height);
							sc.x = b.getLocation().x;
							sc.y = b.getLocation().y;
							boolean visible = r.contains(sc);
							if (visible) {
								sc.y = sc.y + b.getBounds().height;
								boolean visible2 = r.contains(sc);
								visible = visible2;
							}
							if (!visible) {
								mySC.setOrigin(sc);
							}
						}

						public void focusLost(FocusEvent e) {
						}
					};

					combo.addFocusListener(focus);

					// Finds the entry holding this combo by comparing the combo itself, stores its
					// new text, and rechecks completion. Next becomes enabled once every required
					// combo has a value.
					ModifyListener mod = new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Combo ourCombo = (Combo)e.getSource();
							String str = ourCombo.getText();
							boolean retry = true;
							DataImportReqProps newProp = null;
							int i = 0;
							int len = requiredProps.size();
							while (i < len && retry) {
								newProp = (DataImportReqProps)requiredProps.get(i);
								if (newProp != null && newProp.getCombo().equals(ourCombo)) {
									retry = false;
								}
								i++;
							}
							if (!retry) {
								newProp.setComboStr(ourCombo.getText());
								setPageComplete(isPageComplete());
							}
						}
					};
					combo.addModifyListener(mod);
				} else {
					newProp.setComboStr(value);
					nonRequiredProps.ensureCapacity(nonRequiredProps.size() + 1);
					nonRequiredProps.add(newProp);
					focus = new FocusListener() {
						public void focusGained(FocusEvent e) {
							if (!(e.widget instanceof Combo))
								return;
							Combo b = (Combo)e.widget;
							// now we need to check if the combo box is completely visible within our visible area
							// if not, set our origin at the left hand corner of the combo box
							Point sc = mySC.getOrigin();
							Rectangle r = new Rectangle(sc.x,sc.y,mySC.getBounds().width,mySC.getBounds().height);
							sc.x = b.getLocation().x;
							sc.y = b.getLocation().y;
							boolean visible = r.contains(sc);
							if (visible) {
								sc.y = sc.y + b.getBounds().height;
								boolean visible2 = r.contains(sc);
								visible = visible2;
							}
							if (!visible) {
								mySC.setOrigin(sc);
							}
						}

						public void focusLost(FocusEvent e) {
						}
					};
					combo.addFocusListener(focus);

					ModifyListener mods = new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Combo ourCombo = (Combo)e.getSource();
							String str = ourCombo.getText();
							boolean retry = true;
							DataImportReqProps newProp = null;
							int i = 0;
							int len = nonRequiredProps.size();
							while (i < len && retry) {
								newProp = (DataImportReqProps)nonRequiredProps.get(i);
								if (newProp != null && newProp.getCombo().equals(ourCombo)) {
									retry = false;
								}
								i++;
							}
							if (!retry) {
								newProp.setComboStr(ourCombo.getText());
							}
						}

						public void widgetDefaultSelected(SelectionEvent e) {
						}
					};
					combo.addModifyListener(mods);

				} // end else block for adding non-required properties to the defaults model
			} // end while loop for each of the properties
			
			// The content is sized to its preferred size, and that size becomes the scroller's
			// minimum. Scroll bars then appear once the content is larger than the visible area.
			comp.layout(true);
			Point size = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			comp.setSize(size);
			sc.setMinSize(size);
			sc.layout(true);
			//we need to get the scrollbar to show up in the case of the layout exceeding the wizard's size
			mySC.setExpandHorizontal(true);
			mySC.setExpandVertical(true);
			// Reset so the next isPageComplete call moves focus to the first combo.
			isFocusSet = false;
		}//end onEnterPage

		/**
		 * Any event marks the page complete and refreshes the wizard buttons.
		 */
		public void handleEvent(Event event) {
			if (event.type == SWT.FocusIn) {
				if (event.widget instanceof Combo) {
					Combo c = (Combo)event.widget;
					if (c.isFocusControl() && ! c.isVisible()) {
						c.setVisible(true);
					}
					int vBar = mySC.getVerticalBar().getThumb();
					int vBar2 = mySC.getVerticalBar().getSelection();
				}
			}
			this.setPageComplete(true);
			getWizard().getContainer().updateButtons();
		}

		/**
		 * Both lists are saved into the model before the verify page is rebuilt from it.
		 */
		public IWizardPage getNextPage() {
			IWizardPage rtnPage = null;
			saveDataToModel();
			DataImportWizard wiz = (DataImportWizard)this.getWizard();
			DataImportVerify verify = wiz.verifyPage;
			verify.onEnterPage();
			rtnPage = verify;
			return rtnPage;
		}
		
		public boolean canFlipToNextPage() {
			return isPageComplete();
		}

		/**
		 * Complete only when every required property has both a non-empty stored string and
		 * non-empty combo text. It is true when there are no required properties. Its first call
		 * after a visit also gives focus to the first combo.
		 */
		public boolean isPageComplete() {
			// for each of the required properties, check if there is a value, return false if one is missing
			int len = this.requiredProps.size();
			int i = 0;
			boolean rtn = true;
			DataImportReqProps propRun = null;
			while (i < len && rtn) {
				propRun = (DataImportReqProps)requiredProps.get(i);
				if (propRun.getComboStr().equals("") || propRun.getCombo().getText().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
					rtn = false;
				}
				i++;
			}
			if (comboFocus != null && !isFocusSet) {
				((Combo)comboFocus).setFocus();
				isFocusSet = true;
			}
			return rtn;
		}
		
		/**
		 * This method is to save the values from the combo boxes
		 * into the model as the user progresses through the wizard.
		 */
		private DataImportModel saveDataToModel() {
			DataImportModel dm = ((DataImportWizard)getWizard()).model;
			dm.setReqPropertyList(this.requiredProps);
			dm.setNonReqPropertyList(this.nonRequiredProps);
			return dm;
		}
		
		/**
		 * Choices are saved before going back so the model keeps them.
		 */
		public IWizardPage getPreviousPage() {
			this.saveDataToModel();
			return super.getPreviousPage();
		}	
}
