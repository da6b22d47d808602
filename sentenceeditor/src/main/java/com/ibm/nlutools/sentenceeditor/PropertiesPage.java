/*
 * Shows a sentence's properties as a scrollable two-column grid of labels and editing widgets,
 * tracks which widgets differ from their loaded values, and writes changes back to the sentence.
 * createPageControls must run first to build the scrolled page, the key and selection listeners
 * and the focus scroller. dataChanged then rebuilds the widgets on a background thread and hands
 * all widget work to the display thread. The listeners compare edited widgets with originalValues,
 * keeping dirtyItems and the DIRTY flag in step and notifying the parent editor. save reads every
 * widget, writes the changed values and records them as the new originals, and setPropertyValue
 * pushes status values into both widget and sentence.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Place to handle properties
 */
public class PropertiesPage implements ISentencePage {
  /**
   * Page-level dirty flag, reported by isDirty. The listeners recompute it from dirtyItems, and
   * save recomputes it from its failure flags.
   */
  private boolean DIRTY = false;

  /**
   * Set true at the end of every dataChanged call, even when there was no sentence or loading
   * failed.
   */
  private boolean initialized = false;

  SentencePropertiesEditor parent = null;

  private ScrolledComposite scrollPage;

  Composite page;

  Color white;

  /**
   * Widgets whose current value differs from the original one. dataChanged replaces it with an
   * empty vector, and save clears it after a fully successful save.
   */
  private Vector dirtyItems;

  SelectionListener selectionListener = null;

  KeyListener keyListener = null;

  /**
   * Property name to value as last loaded or saved. It stays null until dataChanged runs, and
   * setPropertyValue and save write into it.
   */
  HashMap originalValues = null;

  PropertiesPage(SentencePropertiesEditor parent) {
    this.parent = parent;
    this.dirtyItems = new Vector();
  }

  /**
   * Builds the white scrolling container and its two-column grid, then creates the listeners.
   * dataChanged later fills the grid and recomputes its size, because at this point page has no
   * children yet.
   */
  public Composite createPageControls(Composite root) {
    white = new Color(root.getDisplay(), 255, 255, 255);
    scrollPage = new ScrolledComposite(root, SWT.H_SCROLL | SWT.V_SCROLL);
    // Both the line step and the page step of the vertical scroll bar move 40 pixels.
    scrollPage.getVerticalBar().setIncrement(40);
    scrollPage.getVerticalBar().setPageIncrement(40);
    scrollPage.setLayoutData(new GridData(GridData.FILL_BOTH));
    page = new Composite(scrollPage, SWT.NONE);
    scrollPage.setBackground(white);
    page.setBackground(white);
    GridLayout gl = new GridLayout();
    gl.numColumns = 2;
    gl.verticalSpacing += 5;
    page.setLayout(gl);
    scrollPage.setContent(page);
    page.setSize(page.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    scrollPage.setAlwaysShowScrollBars(true);
    createListeners();
    WorkbenchHelp.setHelp(this.scrollPage, "com.ibm.nlutools.editor.doc.properties_page");

    // Scrolls the page so that a newly focused child is shown at the top, but only when the
    // child's top edge lies outside the visible band. Example: with origin y 100 and client height
    // 300, a field at y 450 (above 400) or at y 50 (below 100) moves the origin to that y, while a
    // field at y 250 leaves the page where it is.
    focusListener = new FocusListener() {

      public void focusGained(FocusEvent e) {
        if (e.getSource() instanceof Control) {
          int fieldTop = ((Control) e.getSource()).getBounds().y;
          int compositeTop = scrollPage.getOrigin().y;
          if (fieldTop > (compositeTop + scrollPage.getClientArea().height) || fieldTop < compositeTop) {
            scrollPage.setOrigin(scrollPage.getOrigin().x, fieldTop);
          }
        }
      }

      public void focusLost(FocusEvent e) {
      }

    };
    return scrollPage;
  }

  /**
   * Looks only at the direct children of page and returns the first one that holds keyboard focus.
   * It returns null when page is not built yet or no child has focus.
   */
  private Control findFocusedControl() {
    if (page != null && page.getChildren() != null) {
      Control kids[] = page.getChildren();
      Control focused = null;
      for (int i = 0; i < kids.length; i++) {
        if ((focused = kids[i]) != null && focused.isFocusControl()) {
          return focused;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Cut, copy and paste act only when the focused child is a Text. Focus on a combo, a list or
   * nothing does nothing.
   */
  public void cut() {
    Control focused = findFocusedControl();
    if (focused == null) {
      return;
    }
    if (focused instanceof Text) {
      ((Text) focused).cut();
    }
  }

  public void copy() {
    Control focused = findFocusedControl();
    if (focused == null) {
      return;
    }
    if (focused instanceof Text) {
      ((Text) focused).copy();
    }
  }

  public void paste() {
    Control focused = findFocusedControl();
    if (focused == null) {
      return;
    }
    if (focused instanceof Text) {
      ((Text) focused).paste();
    }
  }

  private void createListeners() {
    // On each key press in a Text bound to a PropertyResult, compares the field text with the
    // original value. Equal text removes the widget from dirtyItems and different text adds it.
    // DIRTY is then re-derived from whether any dirty widget remains. Example: original "abc" and
    // text "abc" remove the widget, while text "abd" adds it.
    keyListener = new KeyListener() {
      public void keyReleased(KeyEvent e) {
        // nothing
      }

      public void keyPressed(KeyEvent e) {
        if (!(e.widget instanceof Text)) {
          return;
        }
        Text field = (Text) e.widget;
        if (field.getData() != null && field.getData() instanceof PropertyResult) {
          PropertyResult prop = (PropertyResult) field.getData();
          // The original value is looked up by property name; a property with no original entry
          // compares as an empty string.
          Object original = originalValues.get(prop.getName());
          String value = (original == null) ? null : original.toString();
          if (value == null) {
            value = new String();
          }
          if (value != null && value.equals(field.getText())) {
            dirtyItems.remove(e.widget);
          } else {
            dirtyItems.add(e.widget);
          }
          DIRTY = (dirtyItems.size() > 0);
          parent.fireDirtyChange();
        }
      }
    };

    // Handles selection changes in combos and lists, decides whether the widget now differs from
    // its original, updates dirtyItems and re-derives DIRTY the same way as the key listener.
    selectionListener = new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean dirty = false;
        if (e.widget instanceof Combo) {
          Combo combo = (Combo) e.widget;
          // A combo without a PropertyResult returns early, so its selection never changes the
          // dirty state.
          if (combo.getData() == null || !(combo.getData() instanceof PropertyResult)) {
            return;
          }
          PropertyResult prop = (PropertyResult) combo.getData();
          String value = (String) originalValues.get(prop.getName());
          int index = combo.getSelectionIndex();
          if (index != -1) {
            String selected = combo.getItem(index);
            // Example: original "X" with "Y" selected marks the combo dirty, while selecting "X"
            // again makes it clean.
            if (selected != null && !selected.equals(value)) {
              dirty = true;
            }
          } else {
            if (value != null) { // must have been a blank value, now it's not
              dirty = true;
            }
          }
          // nothing more for now.
        } else if (e.widget instanceof List) {
          List list = (List) e.widget;
          PropertyResult prop = (PropertyResult) list.getData();
          ArrayList valuesList = null;
          // A single original value is wrapped in a one-element list, so a null original compares
          // as a list holding null, of size 1.
          Object value = originalValues.get(prop.getName());
          if (value instanceof ArrayList) {
            valuesList = (ArrayList) value;
          } else {
            valuesList = new ArrayList();
            valuesList.add(value);
          }
          int indices[] = list.getSelectionIndices();
          if (indices != null) {
            // Example: originals [a, b] with selection [b, c] have the same size, but c is
            // missing, so the list is dirty. Selection [a] differs in size and is dirty at once.
            if (indices.length == valuesList.size()) {
              for (int i = 0; i < indices.length; i++) { // same size, but not
                // the same value
                if (!(valuesList.contains(list.getItem(indices[i])))) {
                  dirty = true;
                }
              }
            } else {
              dirty = true; // not same size.
            }
          }
        }

        if (dirty) {
          dirtyItems.add(e.widget);
        } else {
          dirtyItems.remove(e.widget);
        }
        DIRTY = (dirtyItems.size() > 0);
        parent.fireDirtyChange();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

      }
    };
  }

  /**
   * Rebuilds the whole page for the current sentence. It disposes every child, then loads
   * properties under a progress dialog and recreates one label and one editor per shown property.
   * Afterwards it applies the status rules and lays the page out. Originals and dirty tracking are
   * reset first, so the page starts clean.
   */
  public void dataChanged() {
    if (page == null) {
      return;
    }
    final Display display = page.getDisplay();

    originalValues = new HashMap();
    dirtyItems = new Vector();

    // With no sentence, the old widgets stay in place and only the tracking state is reset.
    if (parent.sentence != null) {
      Control contents[] = page.getChildren();
      for (int i = 0; i < contents.length; i++) {
        if (contents[i] != null) {
          contents[i].dispose();
        }
      }

      try {
        // The runnable is forked off the UI thread and cannot be cancelled. Every widget call
        // inside it must therefore go through display.syncExec.
        parent.getSite().getWorkbenchWindow().run(true, false, new IRunnableWithProgress() {
          public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
            if (pm == null) {
              pm = new NullProgressMonitor();
            }
            // Six work units: one for the primary list, one for the secondary list and four spread
            // over the properties through the sub-monitor.
            pm.beginTask(SentencePlugin.getResourceString("PropertiesPage.Updating_properties_page___2"), 6); //$NON-NLS-1$

            try {
              final Vector secondary = new Vector();
              final Vector primary = new Vector();
              boolean asx = false, asxp = false;

              pm.subTask(SentencePlugin.getResourceString("PropertiesPage.Obtaining_primary_properties_list_3")); //$NON-NLS-1$
              Collection coreProps = parent.sentence.getPrimaryProperties();
              pm.worked(1);

              pm.subTask(SentencePlugin.getResourceString("PropertiesPage.Obtaining_secondary_properties_list_4")); //$NON-NLS-1$
              Collection allProps = parent.sentence.getSecondaryProperties();
              pm.worked(1);

              SubProgressMonitor spm = null;
              // The secondary properties are merged into the primary collection. The TreeSet then
              // iterates them in natural order and drops any entries that compare equal.
              coreProps.addAll(allProps);
              Iterator i = new TreeSet(coreProps).iterator();
              spm = new SubProgressMonitor(pm, 4);
              spm.beginTask("", coreProps.size()); //$NON-NLS-1$
              int count = 0;
              while (i.hasNext()) {
                spm.worked(1);
                final PropertyResult propertyResult = (PropertyResult) i.next();
                final String property = propertyResult.getName();
                // Seeing a property named CDD or ACTION turns on the matching status rule after
                // the loop.
                if (property != null && property.equals("CDD")) {
                  asx = true;
                }
                if (property != null && property.equals("ACTION")) {
                  asxp = true;
                }

                final String value = propertyResult.getLabel();
                final String propType = propertyResult.getType();
                final Object initialValue;
                Object temp = null;
                try {
                  pm.subTask(propertyResult.getName());
                  // A failed value lookup is printed and leaves initialValue null, so the widget
                  // is still built, with no starting value.
                  temp = parent.sentence.get(propertyResult.getName());
                } catch (Exception e) {
                  e.printStackTrace();
                }
                initialValue = temp;

                // Properties lacking a label or a type are skipped before any widget is made.
                // Their value has already been fetched.
                if (value == null || propType == null) {
                  continue;
                }
                final boolean enumerateValues = propertyResult.enumerateValues();
                // Only these four type names count as primitive. Other types get a label only when
                // their values can be enumerated.
                final boolean primitive = (propType.equals("INTEGER") || propType.equals("DATE") || propType.equals("STRING") || propType.equals("DECIMAL"));

                boolean cont = false;
                if (primitive) {
                  cont = true;
                } else if (enumerateValues) {
                  cont = true;
                }

                if (cont) {
                  final String propertyName = propertyResult.getLabel().trim();
                  // count counts the labels added, so the empty-page placeholder appears only when
                  // no property got a label.
                  count++;
                  display.syncExec(new Runnable() {
                    public void run() {
                      Label comrade = new Label(page, SWT.LEFT);
                      comrade.setBackground(white);
                      // The label stays hidden until the final step lays out the page and shows
                      // every child together.
                      comrade.setVisible(false);
                      comrade.setText(propertyName);
                      comrade.setSize(comrade.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                      GridData gd = new GridData();
                      gd.grabExcessHorizontalSpace = false;
                      gd.verticalAlignment = GridData.BEGINNING;
                      gd.horizontalSpan = 1;
                      comrade.setLayoutData(gd);
                    }
                  });
                }

                // The editor widget is always built by PropertyWidgetBuilder, even when no label
                // was added, so a two-column grid only stays paired if that closure adds nothing
                // for the same properties.
                display.syncExec(new PropertyWidgetBuilder(PropertiesPage.this, enumerateValues, propertyResult, property, secondary, primary,
                    initialValue, primitive));
              }
              HashMap changedProperties = new HashMap();
              // If CDD is present and CDD_STATUS is "<NONE>" or "UNVERIFIED", the status becomes
              // "LOOKEDAT" in the sentence, in its widget and in the map sent to the parent. Any
              // other status, or one that is not a String, is left alone.
              if (asx) { // CDD status logic
                Object statObj = parent.sentence.get("CDD_STATUS");
                if (statObj != null && statObj instanceof String) {
                  String stat = (String) statObj;
                  if (stat.equals("<NONE>") || stat.equals("UNVERIFIED")) {
                    changedProperties.put("CDD_STATUS", "LOOKEDAT");

                    setPropertyValue("CDD_STATUS", "LOOKEDAT");
                  }
                }
              }

              if (asxp) { // ACTION status logic
                Object statObj = parent.sentence.get("ACTION_STATUS");
                if (statObj != null && statObj instanceof String) {
                  String stat = (String) statObj;
                  if (stat.equals("<NONE>") || stat.equals("UNVERIFIED")) {
                    changedProperties.put("ACTION_STATUS", "LOOKEDAT");

                    setPropertyValue("ACTION_STATUS", "LOOKEDAT");
                  }
                }
              }

              // The parent is told about the status changes only when at least one rule fired.
              if (changedProperties.keySet().size() > 0) {
                parent.sentenceChanged(changedProperties);
              }

              if (count == 0) {
                display.syncExec(new Runnable() {
                  public void run() {
                    Label comrade = new Label(page, SWT.LEFT);
                    comrade.setBackground(white);
                    comrade.setVisible(false);
                    comrade.setText(SentencePlugin.getResourceString("PropertiesPage.No_properties_found._1")); //$NON-NLS-1$
                    comrade.setSize(comrade.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                    GridData gd = new GridData();
                    gd.grabExcessHorizontalSpace = false;
                    gd.verticalAlignment = GridData.BEGINNING;
                    gd.horizontalSpan = 1;
                    comrade.setLayoutData(gd);
                  }
                });
              }
              // The page size is computed with all children present before layout, so the scrolled
              // area fits the full grid. Only then is everything made visible.
              display.syncExec(new Runnable() {
                public void run() {
                  page.setSize(page.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                  page.layout();
                  Control contents[] = page.getChildren();
                  for (int i = 0; i < contents.length; i++) {
                    if (contents[i] != null) {
                      contents[i].setVisible(true);
                    }
                  }
                }
              });
              spm.done();
            }

            catch (DataAccessException e) {
              e.printStackTrace();
            }
            pm.done();
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    setInitialized(true);
  }// end data changed

  /**
   * Writes the value to the sentence as well as to the widget.
   */
  public void setPropertyValue(String name, String value) {
    setPropertyValue(name, value, true);
  }

  /**
   * Runs on the display thread through syncExec, so callers on a background thread, such as the
   * dataChanged loader, can use it. It finds the first child whose PropertyResult has the given
   * name. A Combo selects the matching item only if one exists. A Text takes the new text.
   * Children of other widget types do not stop the search.
   */
  public void setPropertyValue(final String fName, final String fNewValue, final boolean fDatabase) {
    Runnable theRun = new Runnable() {
      public void run() {
        Control[] children = page.getChildren();
        for (int i = 0; i < children.length; i++) {
          Widget candidate = children[i];
          if (candidate != null && candidate.getData() != null && candidate.getData() instanceof PropertyResult) {
            PropertyResult prop = (PropertyResult) candidate.getData();
            if (prop != null && prop.getName() != null && prop.getName().equals(fName)) {
              try {
                if (fDatabase) {
                  // If the sentence write throws, the exception is caught below before
                  // originalValues or the widget are updated. Both then keep their old state.
                  parent.sentence.set(fName, fNewValue);
                }

                originalValues.put(fName, fNewValue);

                if (candidate instanceof Combo) {
                  Combo field = (Combo) candidate;
                  int index = field.indexOf(fNewValue);
                  if (index != -1) {
                    field.select(index);
                  }
                  return;
                }
                if (candidate instanceof Text) {
                  ((Text) candidate).setText(fNewValue);
                  return;
                }
              }
              catch (DataAccessException e) {
                // nothing.
              }
            }
          }
        }
      }
    };
    parent.getSite().getShell().getDisplay().syncExec(theRun);
  }

  public Vector getItems() {
    return null;
  }

  public void drawGraph() {
  }

  public boolean isDirty() {
    return DIRTY;
  }

  /**
   * Does nothing unless the page is dirty. It first gathers changed values from every widget on
   * the display thread, then writes them on the calling thread, applies the EDITED status rules
   * and notifies the parent once.
   */
  public void save(IProgressMonitor pm) {
    if (DIRTY) {
      if (pm == null) {
        pm = new NullProgressMonitor();
      }

      final HashMap changedValues = new HashMap();
      // One-element array so the anonymous Runnable can report a value that could not be read.
      final boolean[] failed = new boolean[1];
      Runnable theRun = new Runnable() {
        public void run() {
          Control[] kids = page.getChildren();
          Widget candidate;
          for (int i = 0; i < kids.length; i++) {
            candidate = kids[i];
            if (candidate.getData() != null && candidate.getData() instanceof PropertyResult) {
              boolean dirty = false;
              PropertyResult res = (PropertyResult) candidate.getData();
              Object oldval = originalValues.get(res.getName());
              Object value_newval = null;

              if (candidate instanceof Text) {
                Object comparison = null;
                Text field = (Text) candidate;
                // A decimal or date with no original value is compared only when the field is not
                // blank.
                if (res.getPrimitiveType().equals("DECIMAL")) {
                  if (oldval != null || field.getText().trim().length() > 0) {
                    Double temp = (Double) oldval;
                    try {
                      // Compares numerically. Example: original 2.5 and text "2.50" give equal
                      // Doubles, so nothing is saved. Blank text with a non-null original throws
                      // NumberFormatException and marks the save failed.
                      comparison = value_newval = new Double(field.getText());
                      if (!(comparison.equals(temp))) {
                        dirty = true;
                      }
                    } catch (NumberFormatException e) {
                      e.printStackTrace();
                      failed[0] = true;
                    }
                  }
                } else if (res.getPrimitiveType().equals("DATE")) {
                  if (oldval != null || field.getText().trim().length() > 0) {
                    Date temp = (Date) oldval;
                    try {
                      String sample = field.getText().trim();
                      // The trimmed text is compared with the original's toString form. Only
                      // differing text is parsed with the yyyy-MM-dd pattern, and a parse failure
                      // marks the save failed.
                      if (temp == null || !(sample.equals(temp.toString()))) {
                        dirty = true;

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        value_newval = sdf.parse(field.getText());

                      }

                    } catch (ParseException e) {
                      e.printStackTrace();
                      failed[0] = true;
                    }

                  }
                } else {
                  // Other Text types compare as strings, with a null original treated as empty.
                  String temp = (oldval == null) ? null : oldval.toString();
                  if (temp == null) {
                    temp = new String();
                  }
                  if (!(temp.equals(field.getText()))) {
                    dirty = true;
                    value_newval = field.getText();
                  }
                }

              } else if (candidate instanceof List) {
                List field = (List) candidate;
                ArrayList compare = null;
                if (oldval instanceof ArrayList) {
                  compare = (ArrayList) oldval;
                } else {
                  compare = new ArrayList();
                  compare.add(oldval);
                }

                ArrayList newones = new ArrayList();
                // The list's new value is always a non-null list, but it is filled with the
                // selected items only when they differ from the originals.
                value_newval = newones;

                int compelled[] = field.getSelectionIndices();
                if (compelled != null) {
                  if (compelled.length == compare.size()) {
                    for (int j = 0; j < compelled.length; j++) { // same size,
                      // but not the
                      // same value
                      if (!(compare.contains(field.getItem(compelled[j])))) {
                        dirty = true;
                      }
                    }
                  } else {
                    dirty = true; // not same size.
                  }
                  if (dirty) {
                    for (int j = 0; j < compelled.length; j++) {
                      newones.add(field.getItem(compelled[j]));
                    }
                  }
                }
              } else if (candidate instanceof Combo) {
                // Only combos whose original is a String or null are compared, using the combo's
                // text. Other originals are never saved from a combo.
                if (oldval == null || oldval instanceof String) {
                  Combo field = (Combo) candidate;
                  String temp = (String) oldval;
                  if (temp == null) {
                    temp = new String();
                  }
                  if (!(temp.equals(field.getText()))) {
                    dirty = true;
                    value_newval = field.getText();
                  }
                }
              }

              // A dirty date that failed to parse has no new value and is skipped here.
              if (dirty && value_newval != null) {
                changedValues.put(res.getName(), value_newval);
              }
            }
          }
        }
      };
      // syncExec blocks until all widget values are collected, so changedValues is complete before
      // the writes begin.
      parent.getSite().getShell().getDisplay().syncExec(theRun);

      boolean onwards = true;
      int length = changedValues.keySet().size();
      if (length > 0) {
        pm.beginTask(SentencePlugin.getResourceString("PropertiesPage.Saving_Properties_Page___1"), length); //$NON-NLS-1$
        Iterator it = changedValues.keySet().iterator();
        String property = null;
        Object value = null;

        boolean cdd = false;
        boolean action = false;
        while (it.hasNext()) {
          property = (String) it.next();
          value = changedValues.get(property);
          pm.subTask(property);
          try {
            // List values go through setMultiple and everything else through set.
            if (value instanceof ArrayList) {
              parent.sentence.setMultiple(property, (ArrayList) value);

            } else {
              parent.sentence.set(property, value);
            }
            if (property.equals("ACTION")) {
              action = true;
            }
            if (property.equals("CDD")) {
              cdd = true;
            }
            // Only a successful write becomes the new original. A failure clears onwards and the
            // loop moves on to the next property.
            originalValues.put(property, value);
          } catch (Exception e) {
            // remember the failure and go on with the next property
            onwards = false;
            e.printStackTrace();
          }
        }

        // special status processing
        if (action) {
          setPropertyValue("ACTION_STATUS", "EDITED");
          changedValues.put("ACTION_STATUS", "EDITED");
        }

        if (cdd) {
          setPropertyValue("CDD_STATUS", "EDITED");
          changedValues.put("CDD_STATUS", "EDITED");
        }
        parent.sentenceChanged(changedValues);
        pm.done();
      }
      // If every write succeeded and every field could be read the page becomes clean even when
      // nothing had changed.
      DIRTY = !(onwards) || failed[0];
      if (!DIRTY) {
        dirtyItems.clear();
      }
    }
  }// end save

  public void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Created in createPageControls and null before that.
   */
  FocusListener focusListener = null;
}// end class
