package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * A Dialog class that displays the primary, secondary and ambiguous properties of a
 * sentence group together with their values.
 */
public class PropertiesDialog extends ToolsBasicDialog {


  private Composite c;
  private ScrolledComposite sc;
  private SentenceGroup sg;
  private Shell myShell;
  private Collection prim = null;
  private Collection ambiguous = null;

/**
 * A constructor for this class.
 * @param sg The SentenceGroup whose properties are displayed
 */
PropertiesDialog(SentenceGroup sg) {
	// This needs an active workbench window; the dialog is parented to its shell.
	super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	myShell = getParentShell();
	// RESIZE is added to the inherited style so the user can enlarge the scrolled view.
	setShellStyle(getShellStyle() | SWT.RESIZE);
	setTitle(Messages.getString("SentenceList.Properties")); //$NON-NLS-1$
	this.sg = sg;
}
  
  
/**
 * Create the middle part of the dialog (things above the bottom buttons).
 * The properties are read in a background thread and the widgets are added on the UI thread.
 * @param parent the containing composite
 * @return The dialog area composite
 */
protected Control createDialogArea(Composite parent) {
  
	Composite composite = (Composite) super.createDialogArea(parent);
  
	//	scrolled composite can have contents that are larger than display.
	sc = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	sc.setLayoutData(new GridData(GridData.FILL_BOTH ));
  
	c = new Composite(sc, SWT.NONE);
	GridLayout layout = new GridLayout(2,false);
	c.setLayout(layout);
	// Both the content and the scrolled composite get a 500x300 size hint.
	GridData gd = new GridData(1809);
	gd.widthHint = 500;
	gd.heightHint = 300;
	c.setLayoutData(gd);
 
	gd = new GridData(1809);
	gd.widthHint = 500;
	gd.heightHint = 300;
	sc.setLayoutData(gd);
  
	// c is what scrolls. Rows are added to it later from the loader thread.
	sc.setContent(c);
	sc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	c.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	(new Thread(new Runnable() {
		public void run() {
			try {
				// Loading starts about 200 ms after the thread starts. An interrupt is only
				// printed and loading still goes on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// Secondary properties are appended into the collection returned for primaries, so
				// both share one sorted section.
				prim = sg.getPrimaryProperties();
				prim.addAll(sg.getSecondaryProperties());
				ambiguous = sg.getAmbiguousProperties();
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			Iterator i = prim.iterator();
			HashMap map = new HashMap();
      
			//fill the hash table.
			while (i.hasNext()) {
				PropertyResult p = (PropertyResult)i.next();
				// Keyed by label, so properties sharing a label collapse to the last one seen.
				map.put(p.getLabel(), p);
			}
      
			// The TreeSet puts rows in natural String order of their labels.
			TreeSet ks = new TreeSet(map.keySet());
			i = ks.iterator();
			while (i.hasNext()) {
				String label = (String) i.next();
				// Get the property
				PropertyResult p = (PropertyResult) map.get(label);
				final String type = p.getPrimitiveType();
				boolean useCombo = p.enumerateValues();
				boolean isTypedProperty = false;
				// Only these four primitive types or enumerated properties get a row. Any other
				// property adds nothing to the grid.
				if (type.equals("INTEGER") || type.equals("DATE") || type.equals("STRING")||type.equals("DECIMAL")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					isTypedProperty = true;
	
				if (isTypedProperty || useCombo) {
					final String s = label;
					// Every widget is created through syncExec because SWT widgets may only be
					// touched on the UI thread. Calls run in order, so each label is followed by
					// its value widget in the two-column grid.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							Label l = new Label(c, SWT.LEFT);
							l.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							l.setText(s); //$NON-NLS-1$
							l.setSize(l.computeSize(-1, -1));
		
							GridData gd = new GridData();
							gd.horizontalSpan = 1;

							l.setLayoutData(gd);
						}
					});
				}
				// Make some kind of a widget
				Object value;
				try {
					// The value is fetched even for properties that get no row. A failure is
					// printed and treated as null.
					value = sg.get(p.getName());
				} catch (Exception e) {
					System.out.println("Property Label: " + label); //$NON-NLS-1$
					e.printStackTrace();
					value = null;
				}
				// A final copy is needed so the anonymous Runnable can use the value.
				final Object myVal = value;
				// if enumerated strings, make a drop down.
				if (useCombo) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							Combo cNombo = new Combo(c, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
							cNombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							if (myVal != null)
								cNombo.add(myVal.toString());
							GridData gd = new GridData(GridData.FILL_HORIZONTAL);
							cNombo.setLayoutData(gd);
							// The combo holds at most the one current value. With a null value it
							// stays empty.
							cNombo.select(0);
						}
					});
				}
				else if (isTypedProperty) {
					// Show the value in a label
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// the value of the property.
							Label cLabel = new Label(c, SWT.LEFT);
							cLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							// A null value still adds an empty label, keeping the label/value
							// pairing in the grid.
							if (myVal != null)
								cLabel.setText(myVal.toString());
						}
					});
				}
			}
			// Ambiguous properties are shown only for the four typed primitives, each with a combo
			// listing all its values.
			if (!ambiguous.isEmpty()) {
				map.clear();
				i = ambiguous.iterator();
				while (i.hasNext()) {
					PropertyResult p = (PropertyResult)i.next();
					map.put(p.getLabel(), p);
				}
				ks = new TreeSet(map.keySet());
				i = ks.iterator();
				// The separator is added only if the first collection has entries, even if none of
				// them produced a row.
				if (!prim.isEmpty()) {
					// add a spacer between the different "sections"
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							Label l = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
							l.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							GridData gd = new GridData();
							// Spanning both columns keeps the following rows aligned as
							// label/value pairs.
							gd.horizontalSpan = 2;
							l.setLayoutData(gd);
						}
					});
				}
				while (i.hasNext()) {
					String label = (String) i.next();
					final String s = label;
					// Get the property
					PropertyResult p = (PropertyResult) map.get(s);
					final String type = p.getPrimitiveType();
					boolean isTypedProperty = false;
					if (type.equals("INTEGER") || type.equals("DATE") || type.equals("STRING")||type.equals("DECIMAL")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						isTypedProperty = true;

					if (isTypedProperty) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								// create an appropriate label.
								Label l = new Label(c, SWT.LEFT);
								l.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								l.setText(s); //$NON-NLS-1$
								l.setSize(l.computeSize(-1, -1));


								GridData gd = new GridData();
								gd.horizontalSpan = 1;

								l.setLayoutData(gd);
							}
						});
						// Make some kind of a widget
						Object value;
						try {
							value = sg.get(p.getName());
						} catch (Exception e) {
							System.out.println("Property Label: " + s); //$NON-NLS-1$
							e.printStackTrace();
							value = null;
						}
						final Object myVal = value;
						// Put all the values of this property in a drop down.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								Combo cNombo = new Combo(c, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
								cNombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								GridData gd = new GridData(GridData.FILL_HORIZONTAL);
								cNombo.setLayoutData(gd);
								Collection enumColl = null;
								if (myVal instanceof Collection)
									enumColl = (ArrayList) myVal;
								if (enumColl != null) {
									Iterator i = enumColl.iterator();
									while (i.hasNext()) {
										Object o = i.next();
										// Null elements are skipped, so the combo can hold fewer
										// items than the collection.
										if (o != null)
											cNombo.add(o.toString());
									}
								}
								else if (myVal != null)
									cNombo.add(myVal.toString());
								cNombo.select(0);
							}
						});
					}
				}
			}
			// After all rows exist, the content is sized to its preferred size. That size becomes
			// the scrolled composite's minimum, so scroll bars appear beyond the 500x300 view.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					c.layout(true);
					Point p = c.computeSize(-1, -1);
					c.setSize(p);
					sc.setMinHeight(p.y);
					sc.setMinWidth(p.x);
					sc.layout(true);
	
					WorkbenchHelp.setHelp(c, "com.ibm.nlutools.editor.doc.properties_dialog"); //$NON-NLS-1$
				}
			});
		}

	})).start();
	// These run at once on the UI thread, usually before the loader has added any rows.
	sc.setExpandVertical(true);
	sc.setExpandHorizontal(true);
	// The scrolled content c is returned, not the outer dialog composite.
	return c;
}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.ide.utilities.ToolsBasicDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	  	WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.properties_dialog"); //$NON-NLS-1$
		super.createButtonsForButtonBar(parent);
	}

}
