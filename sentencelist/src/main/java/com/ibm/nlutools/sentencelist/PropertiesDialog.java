/*
 * Shows a read-only, scrollable two-column grid of a sentence group's property names and values.
 * createDialogArea builds the scrolled area on the UI thread and returns at once. It then starts a
 * background thread that queries the group for primary, secondary and ambiguous properties and
 * their values. Every widget is created through Display.syncExec, so the queries stay off the UI
 * thread while widgets are still added in the order the loop visits them. A final UI step sizes
 * the inner composite and gives the scrolled composite its minimum size.
 */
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

public class PropertiesDialog extends ToolsBasicDialog {

	private Composite c = null;
	private ScrolledComposite sc = null;
	
	private SentenceGroup sg = null;	
	
	/**
	 * Filled by the background thread: prim holds the primary plus secondary properties, and
	 * ambiguous holds the ambiguous ones.
	 */
	private Collection prim = null, ambiguous = null;

	private Shell myShell = null;
	
	PropertiesDialog(SentenceGroup sg) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		myShell = getParentShell();
		setShellStyle(getShellStyle()|SWT.RESIZE);
		setTitle(Messages.getString("SentenceList.Properties"));
		this.sg = sg;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);

		sc = new ScrolledComposite(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	    sc.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	    c = new Composite(sc, SWT.NONE);
	    // Two columns: each shown property takes a name cell followed by a value cell, and the
	    // separator spans both.
	    GridLayout l = new GridLayout(2, false);
        c.setLayout(l);
	    GridData g1 = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
		    g1.widthHint = 500;
		    g1.heightHint = 300;
	    c.setLayoutData(g1);
	    
		GridData gdScrollArea = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
			gdScrollArea.widthHint = 500;
			gdScrollArea.heightHint = 300;
		// Replaces the FILL_BOTH data set a few lines above, adding a 500 by 300 size hint for the
		// scrolled area.
		sc.setLayoutData(gdScrollArea);

		sc.setContent(c);
		
		sc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		c.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Properties are loaded in the background; widgets are created on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {Thread.sleep(200);} catch(InterruptedException e){e.printStackTrace();}
				try {
					prim = sg.getPrimaryProperties();
					// get the secondary nodes too here
					prim.addAll(sg.getSecondaryProperties());
					ambiguous = sg.getAmbiguousProperties();
				} catch (Exception e) {
					e.printStackTrace();
				}
				/*
				 * Index the properties by label so they can be shown
				 * in sorted order.
				 */
				Iterator it = prim.iterator();
				// Keyed by label, so when two properties share a label only the last one met is
				// kept.
				HashMap temp = new HashMap();
				while (it.hasNext()) {
					PropertyResult p = (PropertyResult)it.next();
					temp.put(p.getLabel(), p);
				}
				
				// A TreeSet of the labels yields them in natural String order, which becomes the
				// row order of the grid.
				it = (new TreeSet(temp.keySet())).iterator();
				
				while (it.hasNext()) {
					final String propertyName = (String)it.next();
					final PropertyResult pr = (PropertyResult)temp.get(propertyName);
					final String type = pr.getPrimitiveType();
					final boolean enumerate = pr.enumerateValues();
					boolean onOneLine = false;
					
					// Only these four primitive types count as single-line values; a property of
					// any other type appears only when its values are enumerated.
					if(type.equals("INTEGER") ||
							type.equals("DATE") ||
							type.equals("STRING") ||
							type.equals("DECIMAL"))
						onOneLine = true;
					
					if(onOneLine || enumerate) {
						// syncExec blocks this thread until the UI thread has created the label,
						// so the name cell always precedes its value cell in the grid.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								Label name = null;
								name = new Label(c, SWT.LEFT);
								name.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								name.setText(propertyName);
								name.setSize(name.computeSize(SWT.DEFAULT, SWT.DEFAULT));
								GridData g2 = new GridData();
								g2.horizontalSpan = 1;
								name.setLayoutData(g2);
							}
						});
					}
					Object result = null;
					try {
						// A failing lookup is printed and leaves value null, which produces an
						// empty combo or label instead of aborting the loop.
						result = sg.get(pr.getName());
					} catch (Exception e1) {
						System.out.println("Property Label: " + propertyName);
						e1.printStackTrace();
					}
					final Object value = result;
					if(enumerate)
					{
						// An enumerated property shows its value in a read-only combo holding at
						// most one entry; continue skips the single-line label so the property
						// never gets two value cells.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								Combo list = null;
								int style_combo = SWT.READ_ONLY;
								
								list = new Combo(c, SWT.BORDER | SWT.V_SCROLL | style_combo);
								list.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								if(value != null)
									list.add(value.toString());
								GridData g2 = new GridData(GridData.FILL_HORIZONTAL);
								list.setLayoutData(g2);
								list.select(0);										
							}
						});
						continue;
					}
					if(onOneLine) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								Label propertyValue = null;
								
								propertyValue = new Label(c, SWT.LEFT);
								propertyValue.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								if(value != null) {
									propertyValue.setText(value.toString());
								}
							}
						});
					}
				}
				// Ambiguous properties are indexed and sorted by label the same way, and they come
				// after the primary ones.
				if(!ambiguous.isEmpty())
				{
					temp.clear();
					it = ambiguous.iterator();
					while(it.hasNext()) {
						PropertyResult p = (PropertyResult)it.next();
						temp.put(p.getLabel(), p);
					}
					
					it = (new TreeSet(temp.keySet())).iterator();
					
					// The separator appears only when there are primary rows above it to separate.
					if(!prim.isEmpty())
					{					
						org.eclipse.swt.widgets.Display.getDefault().syncExec(new Runnable() {
							public void run() {
								final Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
								separator.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								GridData g2 = new GridData();
								g2.horizontalSpan = 2;
								separator.setLayoutData(g2);
							}
						});
					}
					
					while (it.hasNext()) {
						final String propertyName = (String)it.next();
						final PropertyResult pr = (PropertyResult)temp.get(propertyName);
						final String type = pr.getPrimitiveType();
						boolean onOneLine = false;
						
						if(type.equals("INTEGER") ||
								type.equals("DATE") ||
								type.equals("STRING") ||
								type.equals("DECIMAL"))
							onOneLine = true;
						
						// Only single-line ambiguous properties are shown; each gets a name label
						// and a drop-down of its candidate values.
						if(onOneLine) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									Label name = null;
									name = new Label(c, SWT.LEFT);
									name.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
									name.setText(propertyName);
									name.setSize(name.computeSize(SWT.DEFAULT, SWT.DEFAULT));
									GridData g2 = new GridData();
									g2.horizontalSpan = 1;
									name.setLayoutData(g2);
								}
							});
							Object result = null;
							try {
								result = sg.get(pr.getName());
							} catch (Exception e1) {
								System.out.println("Property Label: " + propertyName);
								e1.printStackTrace();
							}
							final Object value = result;
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									Combo list = null;
									int style_combo = SWT.READ_ONLY | SWT.DROP_DOWN;
									
									list = new Combo(c, SWT.BORDER | style_combo);
									list.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
									GridData g2 = new GridData(GridData.FILL_HORIZONTAL);
									list.setLayoutData(g2);
									// A Collection value lists each non-null element as an entry,
									// and any other value becomes a single entry; select(0) then
									// shows the first entry.
									if(value != null) {
										Collection l = null;
										if(value instanceof Collection)
											l = (ArrayList)value;
										
										if(l != null)
										{
											Iterator crap = l.iterator();
											while(crap.hasNext())
											{
												Object o = crap.next();
												if(o != null)
												list.add(o.toString());
											}
										}
										else if(value != null)
											list.add(value.toString());
									}
									list.select(0);										
								}
							});
						}
					}
				}
				// Runs after all widgets exist. It lays out c, sets c to its preferred size, and
				// gives sc that size as its minimum, so scroll bars appear when the grid outgrows
				// the visible area.
				Display.getDefault().syncExec(new Runnable() {
					public void run() { 
						c.layout(true);
						Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						c.setSize(p);
						sc.setMinHeight(p.y);
						sc.setMinWidth(p.x);
						sc.layout(true);
						WorkbenchHelp.setHelp(c, "com.ibm.nlutools.editor.doc.properties_dialog");
					}
				});
			}
		}).start();
		
		// With both expand flags set, the content fills the viewport, and scrolling starts only
		// below the minimum size the loader sets.
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		// Returns the inner grid rather than the dialog area composite, while the grid is still
		// empty; the loader fills it afterwards.
		return c;
	}

    protected void createButtonsForButtonBar(Composite parent) {
        WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.properties_dialog");
        super.createButtonsForButtonBar(parent);
    }	
}
