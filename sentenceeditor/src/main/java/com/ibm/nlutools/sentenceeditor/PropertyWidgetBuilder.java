/*
 * Builds the hidden SWT input widget for one property on a PropertiesPage and hooks it to that
 * page's shared listeners and original-value record. List properties become a multi-select List or
 * a read-only drop-down Combo. These are filled with the sorted, distinct values the sentence data
 * offers for the property, and the current value is preselected. String properties become a
 * single-line Text when editable, or a Label otherwise. The constructor only captures inputs and
 * all work happens in run(); when neither flag is set, run() builds nothing.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.InputVerifier;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

 class PropertyWidgetBuilder implements Runnable {

   private final boolean listProperty;
   private final PropertyResult prop;
   private final String name;
   /**
    * Caller-owned vectors that collect the single-value combos built for the CDD_STATUS and
    * ACTION_STATUS properties respectively.
    */
   private final Vector cddStatusWidgets;
   private final Vector actionStatusWidgets;
   /**
    * The property's current value: a String or an ArrayList of Strings for list properties, any
    * object (shown through toString) for string properties; may be null.
    */
   private final Object value;
   /**
    * Consulted only when listProperty is false.
    */
   private final boolean stringProperty;
   private final PropertiesPage propertiesPage;

   PropertyWidgetBuilder(PropertiesPage propertiesPage, boolean listProperty, PropertyResult prop, String name, Vector cddStatusWidgets, Vector actionStatusWidgets, Object value, boolean stringProperty) {
      this.propertiesPage = propertiesPage;
      this.listProperty = listProperty;
      this.prop = prop;
      this.name = name;
      this.cddStatusWidgets = cddStatusWidgets;
      this.actionStatusWidgets = actionStatusWidgets;
      this.value = value;
      this.stringProperty = stringProperty;
   }

   public void run() {
      if(this.listProperty) {
         Combo combo = null;
         org.eclipse.swt.widgets.List list = null;
         // Every later step re-checks multipleValues, so exactly one of list or combo is non-null
         // from here on.
         if(this.prop.multipleValues()) {
            list = new org.eclipse.swt.widgets.List(this.propertiesPage.page, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
            list.setBackground(this.propertiesPage.white);
            list.setVisible(false);
            list.setData(this.prop);
            list.addSelectionListener(this.propertiesPage.selectionListener);
            list.addFocusListener(this.propertiesPage.focusListener);
         } else {
            combo = new Combo(this.propertiesPage.page, SWT.DROP_DOWN | SWT.READ_ONLY);
            combo.setBackground(this.propertiesPage.white);
            combo.setVisible(false);
            combo.setData(this.prop);
            combo.addSelectionListener(this.propertiesPage.selectionListener);
            combo.addFocusListener(this.propertiesPage.focusListener);
            // Only combos are recorded; a multi-value List with one of these names is not added to
            // either vector.
            if(this.name != null && this.name.equals("CDD_STATUS")) {
               this.cddStatusWidgets.add(combo);
            }

            if(this.name != null && this.name.equals("ACTION_STATUS")) {
               this.actionStatusWidgets.add(combo);
            }
         }

         try {
            Iterator iterator = this.propertiesPage.parent.sentence.getData().getPropertyValues(this.prop.getName()).iterator();
            Vector values = new Vector();

            while(iterator.hasNext()) {
               values.add(((PropertyValueResult)iterator.next()).getValue().toString());
            }

            // The TreeSet removes duplicates and sorts by natural String order, e.g. values
            // "b","a","b" give items "a","b".
            TreeSet sorted = new TreeSet(values);
            Iterator sortedIterator = sorted.iterator();

            while(sortedIterator.hasNext()) {
               String item = (String)sortedIterator.next();
               if(this.prop.multipleValues()) {
                  list.add(item);
               } else {
                  combo.add(item);
               }
            }

            // The value is recorded here even when null, unlike the string branch, which records
            // only non-null values.
            this.propertiesPage.originalValues.put(this.prop.getName(), this.value);
            if(this.value != null) {
               String[] items = null;
               if(this.prop.multipleValues()) {
                  items = list.getItems();
               } else {
                  items = combo.getItems();
               }

               int i;
               // A String value selects every item equal to it; for a Combo, which holds one
               // selection, the last match wins, e.g. value "b" over items "a","b" selects index
               // 1.
               if(this.value instanceof String) {
                  String selected = (String)this.value;

                  for(i = 0; i < items.length; ++i) {
                     if(items[i] != null && items[i].equals(selected)) {
                        if(this.prop.multipleValues()) {
                           list.select(i);
                        } else {
                           combo.select(i);
                        }
                     }
                  }
               } else if(this.value instanceof ArrayList) {
                  ArrayList valueList = (ArrayList)this.value;
                  // An empty list, or one whose first element is itself an ArrayList, selects
                  // nothing; otherwise each element is cast to String and matched against the
                  // items.
                  if(valueList.size() != 0 && !(valueList.get(0) instanceof ArrayList)) {
                     for(i = 0; i < valueList.size(); ++i) {
                        Object element = valueList.get(i);
                        String entry = (String)valueList.get(i);

                        for(int j = 0; j < items.length; ++j) {
                           if(items[j] != null && items[j].equals(entry)) {
                              if(this.prop.multipleValues()) {
                                 list.select(j);
                              } else {
                                 combo.select(j);
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any failure while loading values or selecting leaves the widget partly filled, but
            // its layout data is still set below.
            e.printStackTrace();
         }

         GridData data = new GridData();
         data.horizontalSpan = 1;
         if(this.prop.multipleValues()) {
            Point size = list.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            int height = size.y;
            // The List's preferred height is capped at 100, e.g. a computed 180 becomes 100 while
            // 60 stays 60; the Combo gets no height hint.
            if(size.y > 100) {
               height = 100;
            }

            data.heightHint = height;
         }

         if(this.prop.multipleValues()) {
            list.setLayoutData(data);
         } else {
            combo.setLayoutData(data);
         }

      } else {
         Object widget = null;
         if(this.stringProperty) {
            Control control;
            if(this.prop.editable()) {
               Text text = new Text(this.propertiesPage.page, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
               text.setBackground(this.propertiesPage.white);
               text.setVisible(false);
               text.setData(this.prop);
               // A length of zero or less leaves the Text's default limit in place.
               if(this.prop.getLength() > 0) {
                  text.setTextLimit(this.prop.getLength());
               }

               if(this.value != null) {
                  this.propertiesPage.originalValues.put(this.prop.getName(), this.value);
                  if(this.value instanceof String) {
                     text.setText((String)this.value);
                  } else {
                     text.setText(this.value.toString());
                  }
               }

               text.addKeyListener(this.propertiesPage.keyListener);
               text.addFocusListener(this.propertiesPage.focusListener);
               // The verify listener is added after the initial setText, so the stored value is
               // not filtered; later edits are rejected when isValidSentenceText returns false for
               // the inserted text.
               if(this.name.equals("TEXT")) {
                  text.addVerifyListener(new VerifyListener() {
                     public void verifyText(VerifyEvent event) {
                        event.doit = InputVerifier.isValidSentenceText(event.text);
                     }
                  });
               }

               control = text;
            } else {
               // The Label gets neither the PropertyResult as data nor any listeners.
               Label label = new Label(this.propertiesPage.page, SWT.LEFT);
               label.setBackground(this.propertiesPage.white);
               label.setVisible(false);
               if(this.value != null) {
                  this.propertiesPage.originalValues.put(this.prop.getName(), this.value);
                  if(this.value instanceof String) {
                     label.setText((String)this.value);
                  } else {
                     label.setText(this.value.toString());
                  }
               }

               control = label;
            }

            Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            control.setSize(size);
            GridData data = new GridData();
            // Width is at least 300, e.g. a preferred width of 120 gives 300 and 420 stays 420.
            data.widthHint = size.x > 300?size.x:300;
            data.horizontalSpan = 1;
            control.setLayoutData(data);
         }

      }
   }
}
