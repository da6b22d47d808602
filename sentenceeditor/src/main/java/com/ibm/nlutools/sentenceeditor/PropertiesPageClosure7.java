/*
 * Creates one hidden widget for a single property on the owner's page and fills it from the
 * property's original value. A list property gets a multi-select List or a read-only Combo, filled
 * with the sorted distinct values from the sentence data, with matching entries selected. A string
 * property gets an editable Text or a plain Label. The List, Combo and Text carry the property as
 * widget data and share the page's selection, focus or key listeners. The original value is stored
 * in the page's originalValues map under the property name.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

class PropertiesPageClosure7 implements Runnable 
{
    /**
     * listProperty is checked before stringProperty, so it wins when both are true; when neither
     * is true, run creates nothing.
     */
    private final boolean listProperty;
	private final PropertyResult prop;
	private final String name;
	private final Vector cddStatusWidget;
	private final Vector actionStatusWidget;
	private final Object originalValue;
	private final boolean stringProperty;
	private final PropertiesPage$5 owner;

	PropertiesPageClosure7(PropertiesPage$5 owner, boolean listProperty, PropertyResult prop, String name, Vector cddStatusWidget, Vector actionStatusWidget, Object originalValue, boolean stringProperty) 
	{
		this.owner = owner;
		this.listProperty = listProperty;
		this.prop = prop;
		this.name = name;
		this.cddStatusWidget = cddStatusWidget;
		this.actionStatusWidget = actionStatusWidget;
		this.originalValue = originalValue;
		this.stringProperty = stringProperty;
	}

	public void run() {
	
		// Exactly one of list and combo is created, chosen by prop.multipleValues(). Every later
		// use repeats that test to pick the non-null one.
		if (listProperty) {
		    Combo combo = null;
		    List list = null;
		    
		    // Create a list or a combo depending on the property
		    if (prop.multipleValues()) {		
		        list = new List(owner.this$0.page,SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		        list.setBackground(owner.this$0.white);
		        list.setVisible(false);
		        list.setData(prop);
		        list.addSelectionListener(owner.this$0.selectionListener);
		        list.addFocusListener(owner.this$0.focusListener);

		    } else {
		        combo = new Combo(owner.this$0.page, SWT.DROP_DOWN | SWT.READ_ONLY);
		        combo.setBackground(owner.this$0.white);
		        combo.setVisible(false);
		        combo.setData(prop);
		        combo.addSelectionListener(owner.this$0.selectionListener);
		        combo.addFocusListener(owner.this$0.focusListener);

		        // A null name is skipped, so the combo is simply not added to either status
		        // vector.
		        if (name != null && name.equals("CDD_STATUS"))
		            cddStatusWidget.add(combo);
		            	        
		        if (name != null && name.equals("ACTION_STATUS"))
		            actionStatusWidget.add(combo);		            
		    }
		    
		    try {
				// Each value is turned into a String with toString. An exception anywhere in this
				// block is printed, which leaves the widget partly filled or unselected, but
				// layout data is still set after the block.
				Iterator possibleValues = owner.this$0.parent.sentence.getData().getPropertyValues(prop.getName()).iterator();
				Vector v = new Vector();
				
				while (possibleValues.hasNext())
				    v.add (((PropertyValueResult)possibleValues.next()).getValue().toString());

				// Use a set in order to have sorted values
				Iterator sortedValues = (new TreeSet(v)).iterator();
				String s;
				
				while (sortedValues.hasNext()) {
					s = (String)sortedValues.next();
					if (prop.multipleValues())
						list.add (s);
					else
						combo.add (s);
				}	
				// Unlike the string branch, this records the original value even when it is null.
				owner.this$0.originalValues.put(prop.getName(), originalValue);
			    
		        // Select values depending on original table values
		        if (originalValue != null) {
		           	String[] values = null;		           			      	
		           	
		           	if (prop.multipleValues())
		           		values = list.getItems();
		           	else
		           		values = combo.getItems();
		           	
		            // Because the items are already unique, a String original value matches at
		            // most one entry.
		            if (originalValue instanceof java.lang.String) {
		                String originalPropValue = (String)originalValue;

		                for (int i=0; i<values.length; i++) {
		                    if (values[i] != null && values[i].equals(originalPropValue)) {
		                        if (prop.multipleValues())
		                            list.select(i);
		                        else
		                            combo.select(i);
		                    }
		                }
		            } else if (originalValue instanceof java.util.ArrayList) {
            		    ArrayList a = (ArrayList)originalValue;

            		    // An empty list selects nothing, and a list whose first element is itself
            		    // an ArrayList is skipped. Otherwise each element is cast to String and
            		    // every matching item is selected; on a combo, a later match replaces an
            		    // earlier one.
            		    if (a.size() != 0 && (a.get(0) instanceof java.util.ArrayList)) {
            		        // Do nothing, don't treat arrays of arrays
            		    } else for (int i=0; i<a.size();i++) {
                            a.get(i);
                            String originalPropValue = (String)a.get(i);

    		                for (int j=0; j<values.length; j++) {
    		                    if (values[j] != null && values[j].equals(originalPropValue)) {
    		                        if (prop.multipleValues())
    		                            list.select(j);
    		                        else
    		                            combo.select(j);
    		                    }
    		                }
    		            }
		            }
		        }
			} catch(Exception e) {
				e.printStackTrace();
			}
		    
		    // Set layout properties
			GridData gd = new GridData();
			gd.horizontalSpan = 1;
			
			// If multiple list values
			if (prop.multipleValues()) {
			    // The height hint is the list's preferred height capped at 100. For example, a
			    // preferred height of 160 gives a hint of 100, while 80 stays 80. Combos get no
			    // height hint.
			    Point heightOfList = list.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    int prefHeight = heightOfList.y;
			    // To not have lists with a very long height
			    if (heightOfList.y > 100)
			        prefHeight = 100;
			    gd.heightHint = prefHeight;
			}
			
			if (prop.multipleValues())				    	
				list.setLayoutData(gd);
			else
				combo.setLayoutData(gd);
		} else if (stringProperty){
			Control c = null;
			
			// If the property is editable, create a text widget 
			if (prop.editable()) {
				Text t = new Text(owner.this$0.page, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
				t.setBackground(owner.this$0.white);
				t.setVisible(false);
				t.setData(prop);
				// A length of zero or less leaves the text unlimited.
				if (prop.getLength()>0) {
					t.setTextLimit(prop.getLength());
				}
				
				if (originalValue != null) {
					owner.this$0.originalValues.put(prop.getName(), originalValue);
					if (originalValue instanceof java.lang.String) {
						t.setText((String)originalValue);
					} else {
						t.setText(originalValue.toString());
					}
				}
				
				t.addKeyListener(owner.this$0.keyListener);
				t.addFocusListener(owner.this$0.focusListener);
				
				// Only the TEXT property gets the extra verify listener, which is built from this
				// closure.
				if (name.equals("TEXT"))	
					t.addVerifyListener(new PropertiesPageClosure8(this));
				
				c = t;			
			} else {
				// Otherwise create a read-only label
				Label l = new Label(owner.this$0.page, SWT.LEFT);
				l.setBackground(owner.this$0.white);
				l.setVisible(false);
				if (originalValue != null) {
					owner.this$0.originalValues.put(prop.getName(), originalValue);
					if (originalValue instanceof java.lang.String)
						l.setText((String)originalValue);
					else
						l.setText(originalValue.toString());
				}
				
				c = l;
			}
			
			// Compute size for the widget
			Point size = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			c.setSize(size);
			
			GridData gd = new GridData();
						
			// Use a minimum width of 300
			int hintX = size.x > 300 ? size.x : 300;
			gd.widthHint = hintX;
			
			gd.horizontalSpan = 1;
						
			c.setLayoutData(gd);
		}
	}
}
