/*
 * A modal dialog where the user builds a list of vocabulary criteria (words, tags and labels) and
 * gets back a `SearchCriteria` query. The constructor removes duplicates from the starting items
 * and copies the tag and label sets. `createDialogArea` lays out three drop-down combos, arrow and
 * clear buttons, and a three-column table filled with those items. An entry moves into the table
 * only when its text matches an entry in its combo's list and no row of the same type already
 * holds it; the table is re-sorted after each add, and clicking the third column toggles a NOT
 * marker. On OK, `okPressed` turns each row into a `VocabSearch` under the "PARSE_TREE" key of a
 * clone of the given criteria, which `getQuery` then returns.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * The table is the only record of the chosen criteria: column 0 holds the item text, column 1 the
 * type's display string, and column 2 either the NOT marker or an empty string.
 */
public class FindDialog extends Dialog {

    /**
     * These display strings are written into column 1 and later matched by `equals` in `okPressed`
     * to recover the type (WORD 1, TAG 2, LABEL 3), so they must differ from one another or rows
     * would get the wrong type.
     */
    private final static String TAG = SentencePlugin.getResourceString("FindDialog.Tag_1");
    private final static String WORD = SentencePlugin.getResourceString("FindDialog.Word_2");
    private final static String LABEL = SentencePlugin.getResourceString("FindDialog.Label_3");
    /**
     * Static but assigned in every constructor call, so all instances share it; it must be set
     * before `mouseDown` or `okPressed` reads it.
     */
    private static String NOT;

    /**
     * Starting criteria with duplicates removed, or null when the constructor received null items.
     */
    private Vector items;
    private Vector words;
    private Vector tags;
    private Vector labels;
    /**
     * Base query; `okPressed` works on a clone of it and calls `include` only on that clone.
     */
    private SearchCriteria criteria;
    /**
     * Stays null until OK is pressed, so `getQuery` returns null after Cancel.
     */
    private SearchCriteria newCriteria = null;
    
    /**
     * `right` adds combo text to the table and `left` removes the selected row; listeners created
     * before them reach them through these fields.
     */
    private Button right = null;
    private Button left = null;

    private Combo wordCombo = null;
    private Combo tagCombo = null;
    private Combo labelCombo = null;
    private Table criteriaTable = null;

    /**
     * The `words` vector is kept as given, while `tags` and `labels` are copied into new vectors.
     */
    protected FindDialog(Shell parentShell, SearchCriteria criteria, Vector items, Vector words, Set tags, Set labels) {
        super(parentShell);

        this.criteria = criteria;
        this.words = words;
        // The `Vector` copy constructor throws `NullPointerException` on a null collection, so
        // `tags` and `labels` must be non-null.
        this.tags = new Vector(tags);
        this.labels = new Vector(labels);

        // Items count as duplicates when both type and text are equal: for (cat,1),(cat,1),(cat,2)
        // the second is dropped and (cat,2) is kept. The first occurrence keeps its position, and
        // each item is checked against every kept one.
        if (items != null) {
            Vector cleaned = new Vector();
            for (int i = 0; i < items.size(); i++) {
                boolean toAdd = true;
                SentenceItem item1 = (SentenceItem) items.get(i);
                for (int j = 0; toAdd && j < cleaned.size(); j++) {
                    SentenceItem item2 = (SentenceItem) cleaned.get(j);
                    if (item2.getType() == item1.getType() && item2.getText().equals(item1.getText()))
                        toAdd = false;
                }
                if (toAdd)
                    cleaned.add(item1);
            }
            this.items = cleaned;
        }
        
		// Read from resources on each construction, so every dialog sees the current value.
		NOT = SentencePlugin.getResourceString("FindDialog.NOT_14"); 

    }

    /**
     * Builds the form: combos on the left, buttons in the middle and the criteria table on the
     * right. It then fills the table from `items` and sorts it.
     */
    protected Control createDialogArea(Composite parent) {

        WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.editor_finddialog");

        Composite composite = (Composite) super.createDialogArea(parent);

        getShell().setText(SentencePlugin.getResourceString("FindDialog.Find_4"));
        // Uses the icon of the parent shell's shell as this dialog's icon.
        getShell().setImage(getShell().getParent().getShell().getImage());

        // define main layout as GridLayout with 3 columns
        GridLayout layout = new GridLayout();
        // Three columns hold the input composite, the button column and the table, in the order
        // they are created below.
        layout.numColumns = 3;
        composite.setLayout(layout);
        
        GridData outerGD = new GridData();
        outerGD.widthHint = 600;
        outerGD.heightHint = 300;
        composite.setLayoutData(outerGD);
        
        // prepare some colors
        Color red = new Color(getShell().getDisplay(), 255, 0, 0);
        Color blue = new Color(getShell().getDisplay(), 0, 0, 255);
        Color green = new Color(getShell().getDisplay(), 0, 255, 0);

        // define top composite to hold labels and input fields, 2 columns
        
        Composite top = new Composite(composite, SWT.NONE);
        GridData topGD = new GridData(GridData.FILL_VERTICAL);
        topGD.grabExcessVerticalSpace = true;
        GridLayout topLayout = new GridLayout();
        topLayout.numColumns = 2;
        top.setLayout(topLayout);
        top.setLayoutData(topGD);

        // Shared by all three combos: every key press recomputes whether `right` can be used,
        // based on all three combos at once.
        KeyListener addButtonKeyListener = new KeyListener() {
            public void keyPressed(org.eclipse.swt.events.KeyEvent event) {
                right.setEnabled(somethingValidToAdd());
            };
            public void keyReleased(org.eclipse.swt.events.KeyEvent event) {};
        };
        // Picking an entry from a drop-down list changes the text without a key press, so the
        // button state is also rechecked on selection.
        SelectionListener addButtonSelectionListener = new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                right.setEnabled(somethingValidToAdd());
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
            }
        };

        // define label for word list
        Label label1 = new Label(top, SWT.LEFT);
        label1.setText(SentencePlugin.getResourceString("FindDialog.Words__5"));
        GridData wordLabelGD = new GridData(GridData.FILL_VERTICAL);
        wordLabelGD.verticalAlignment = GridData.BEGINNING;
        label1.setLayoutData(wordLabelGD);

        // create input field for word search
        wordCombo = new Combo(top, SWT.DROP_DOWN);
        if (words != null) {
            // add words to drop down
            TreeSet treeSet = new TreeSet(words);
            Iterator iter = treeSet.iterator();
            while (iter.hasNext())
                wordCombo.add((String) iter.next());
        }
        GridData wordGD = new GridData(GridData.FILL_BOTH);
        wordGD.verticalAlignment = GridData.BEGINNING;
        wordCombo.setLayoutData(wordGD);

        wordCombo.addKeyListener(addButtonKeyListener);
        wordCombo.addSelectionListener(addButtonSelectionListener);
        
        // Return adds just this combo's text to the table, whereas `right` adds every valid combo
        // at once.
        wordCombo.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    // Cancelling the traversal keeps Return from reaching the dialog's default
                    // button, which would otherwise close the dialog while an entry is being
                    // typed.
                    e.doit = false;
                    if (validWordToAdd()) {
                        String addedWord = wordCombo.getText().trim();                        
                        TableItem item = new TableItem(criteriaTable, SWT.NULL);
                        item.setText(0, addedWord);
                        item.setText(1, WORD);
                        sortTable();
                        wordCombo.setText("");
                        // The other combos may still hold valid text, so `right` is disabled only
                        // when none of them does.
                        if (!somethingValidToAdd())
                            right.setEnabled(false);
                        updateOKButton();
                    }
                }
            }
        });
        
        // define label for tag list
        Label label2 = new Label(top, SWT.LEFT);
        label2.setText(SentencePlugin.getResourceString("FindDialog.Tags__6"));
        GridData tagLabelGD = new GridData(GridData.FILL_VERTICAL);
        tagLabelGD.verticalAlignment = GridData.BEGINNING;
        label2.setLayoutData(tagLabelGD);

        // create input field for tag search
        tagCombo = new Combo(top, SWT.DROP_DOWN);
        // `tags` here is the constructor parameter, already copied into a vector.
        if (tags != null) {
            // add tags to combo
            Iterator iter = new TreeSet(tags).iterator();
            while (iter.hasNext())
                tagCombo.add((String) iter.next());
        }
        GridData tagComboGD = new GridData(GridData.FILL_BOTH);
        tagComboGD.verticalAlignment = GridData.BEGINNING;
        tagCombo.setLayoutData(tagComboGD);

        tagCombo.addKeyListener(addButtonKeyListener);
        tagCombo.addSelectionListener(addButtonSelectionListener);

        // Same Return handling as the word combo, but the row is tagged with TAG.
        tagCombo.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                    if (validTagToAdd()) {
                        String addedTag = tagCombo.getText().trim();                        
                        TableItem item = new TableItem(criteriaTable, SWT.NULL);
                        item.setText(0, addedTag);
                        item.setText(1, TAG);
                        sortTable();
                        tagCombo.setText("");
                        if (!somethingValidToAdd())
                            right.setEnabled(false);
                        updateOKButton();
                    }
                }
            }
        });

        // define label for label list
        Label label3 = new Label(top, SWT.LEFT);
        label3.setText(SentencePlugin.getResourceString("FindDialog.Labels__7"));
        GridData labelLabelGD = new GridData(GridData.FILL_VERTICAL);
        labelLabelGD.verticalAlignment = GridData.BEGINNING;
        label3.setLayoutData(labelLabelGD);

        // create input field for label search
        labelCombo = new Combo(top, SWT.DROP_DOWN);
        if (labels != null) {
            Iterator iter = new TreeSet(labels).iterator();
            while (iter.hasNext())
                labelCombo.add((String) iter.next());
        }
        GridData labelGD = new GridData(GridData.FILL_BOTH);
        labelGD.verticalAlignment = GridData.BEGINNING;
        labelCombo.setLayoutData(labelGD);

        labelCombo.addKeyListener(addButtonKeyListener);
        labelCombo.addSelectionListener(addButtonSelectionListener);

        // Same Return handling as the word combo, but the row is tagged with LABEL.
        labelCombo.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                    if (validLabelToAdd()) {
                        String addedLabel = labelCombo.getText().trim();                        
                        TableItem item = new TableItem(criteriaTable, SWT.NULL);
                        item.setText(0, addedLabel);
                        item.setText(1, LABEL);
                        sortTable();
                        labelCombo.setText("");
                        if (!somethingValidToAdd())
                            right.setEnabled(false);
                        updateOKButton();
                    }
                }
            }
        });

        // define middle composite to hold buttons for right and left arrow, 1 column
        Composite middle = new Composite(composite, SWT.NONE);
        GridData middleGD = new GridData(GridData.FILL_VERTICAL);
        middleGD.grabExcessVerticalSpace = true;
        // Centering the button column vertically puts the arrows midway beside the table.
        middleGD.verticalAlignment = GridData.CENTER;
        GridLayout middleLayout = new GridLayout();
        middleLayout.numColumns = 1;
        middle.setLayout(middleLayout);
        middle.setLayoutData(middleGD);

        // define --> button to move input fields to the right
        right = new Button(middle, SWT.PUSH);
        right.setText("-->");
        GridData rightGD = new GridData();
        rightGD.horizontalAlignment = GridData.CENTER;
        rightGD.verticalAlignment = GridData.CENTER;
        right.setLayoutData(rightGD);
        // Starts disabled because every combo is empty; the key and selection listeners enable it.
        right.setEnabled(false);
        right.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                // The button may be enabled from an earlier keystroke, so validity is checked
                // again before adding anything.
                if (!somethingValidToAdd())
                    return;

                // add a new table row for each input field where the text is
                // valid
                // clear the input fields once the data has been added

                if (validWordToAdd()) {
                    // Each combo is checked on its own, so one click can add up to three rows, one
                    // per type.
                    String addedWord = wordCombo.getText().trim();                        
                    TableItem item = new TableItem(criteriaTable, SWT.NULL);
                    item.setText(0, addedWord);
                    item.setText(1, WORD);
                }

                if (validTagToAdd()) {
                    String addedTag = tagCombo.getText().trim();                        
                    TableItem item = new TableItem(criteriaTable, SWT.NULL);
                    item.setText(0, addedTag);
                    item.setText(1, TAG);
                }

                if (validLabelToAdd()) {
                    String addedLabel = labelCombo.getText().trim();                        
                    TableItem item = new TableItem(criteriaTable, SWT.NULL);
                    item.setText(0, addedLabel);
                    item.setText(1, LABEL);
                }

                // Sorting once after all adds keeps the table ordered by type, then text.
                sortTable();
                wordCombo.setText("");
                tagCombo.setText("");
                labelCombo.setText("");
                
                // All combos were just cleared, so nothing valid is left to add.
                right.setEnabled(false);
                updateOKButton();
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
            }
        });

        // define <-- button to remove items from table
        left = new Button(middle, SWT.PUSH);
        left.setText("<--");
        GridData leftGD = new GridData();
        leftGD.horizontalAlignment = GridData.CENTER;
        leftGD.verticalAlignment = GridData.CENTER;
        left.setLayoutData(leftGD);
        // Enabled only by the table's selection listener once a row is selected.
        left.setEnabled(false);

        left.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                // get selection
                int select = criteriaTable.getSelectionIndex();
                // Nothing is selected, for example when the selection was lost after a Clear.
                if (select == -1)
                    return;
                // The selection is gone after the removal, so `left` is disabled until the user
                // selects another row.
                criteriaTable.remove(select);
                left.setEnabled(false);
                updateOKButton();
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
            }
        });

        // define clear button
        Button clear = new Button(middle, SWT.PUSH);
        clear.setText(SentencePlugin.getResourceString("FindDialog.Clear_13"));
        GridData clearGD = new GridData();
        clearGD.horizontalAlignment = GridData.CENTER;
        clear.setLayoutData(clearGD);

        clear.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                // Empties the table but leaves the combo contents as they are; the OK button is
                // disabled because no rows remain.
                criteriaTable.removeAll();
                left.setEnabled(false);
                updateOKButton();
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
            }
        });

        // `SINGLE` allows at most one selected row, which is all `left` removes.
        criteriaTable = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        criteriaTable.setLinesVisible(true);
        criteriaTable.setHeaderVisible(true);
        criteriaTable.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                // Only enables `left` here; it is disabled again by the remove and clear actions.
                if (criteriaTable.getSelectionIndex() != -1)
                    left.setEnabled(true);
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {}
        });
        
        // clicking in the third column toggles the NOT marker of the row
        criteriaTable.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
            }
            public void mouseUp(MouseEvent e) {
            }
            // The x coordinate where column 2 starts is the sum of the first two column widths
            // minus the horizontal scroll offset. With widths 100 and 100 scrolled by 30, the
            // boundary is 170, so a click at x=180 toggles the row under the pointer.
            public void mouseDown(MouseEvent e) {
                TableColumn c1 = criteriaTable.getColumn(0);
                TableColumn c2 = criteriaTable.getColumn(1);
                // This assumes the columns stay in their creation order; column 2's own width is
                // not checked, so clicks right of the last column still count.
                int dy = c1.getWidth() + c2.getWidth();
                if (criteriaTable.getHorizontalBar() != null && criteriaTable.getHorizontalBar().isVisible()) {
                	// Scrolling right moves the columns left, so the boundary shifts left by the
                	// scroll amount.
                	dy -= criteriaTable.getHorizontalBar().getSelection(); 
                }
            	if (e.x > dy) {
                    // Clicks below the last row hit no item and are ignored.
                    TableItem item = criteriaTable.getItem(new Point(e.x, e.y));
                    if (item == null)
                        return;
                    String found = item.getText(2);
                    // A blank or whitespace-only cell counts as unmarked, so it becomes NOT; any
                    // other text clears the cell.
                    if (found == null || found.trim().length() == 0)
                        item.setText(2, NOT);
                    else {              
                        item.setText(2, "");
                    }
                }
            }
        });
        
        // The column order (text, type, NOT marker) is what the indexes 0, 1 and 2 used elsewhere
        // rely on.
        TableColumn tableCol1 = new TableColumn(criteriaTable, SWT.NONE);
        tableCol1.setText(SentencePlugin.getResourceString("FindDialog.Item_16"));
        tableCol1.setWidth(100);
        TableColumn tableCol2 = new TableColumn(criteriaTable, SWT.NONE);
        tableCol2.setText(SentencePlugin.getResourceString("FindDialog.Type_17"));
        tableCol2.setWidth(100);
        TableColumn tableCol3 = new TableColumn(criteriaTable, SWT.NONE);
        tableCol3.setText(SentencePlugin.getResourceString("FindDialog.Contains_18")); 
        tableCol3.setWidth(100);

        // Initial rows leave column 2 empty, so every starting criterion begins without the NOT
        // marker. Type 1 shows WORD, 2 shows TAG and any other value shows LABEL.
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                TableItem item = new TableItem(criteriaTable, SWT.NULL);
                SentenceItem sentenceItem = (SentenceItem) items.get(i);
                item.setText(0, sentenceItem.getText());
                if (sentenceItem.getType() == 1)
                    item.setText(1, WORD);
                else if (sentenceItem.getType() == 2)
                    item.setText(1, TAG);
                else
                    item.setText(1, LABEL);
            }
        
        GridData tableGD = new GridData(GridData.FILL_BOTH);
        tableGD.grabExcessHorizontalSpace = true;
        tableGD.grabExcessVerticalSpace = true;
        tableGD.verticalAlignment = GridData.BEGINNING;
        composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The fixed height hint gives the table a predictable height regardless of how many rows
        // it holds.
        tableGD.heightHint = 280;
        criteriaTable.setLayoutData(tableGD);

        composite.layout();
        criteriaTable.layout();
                
        // Sorts the rows just loaded from `items`; the add actions sort again after each change.
        sortTable();
        
        return composite;

    }

    
    /**
     * Keeps OK enabled only while the table has at least one row.
     */
    private void updateOKButton() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        // `getButton` gives null until the button bar exists, so calls made before it is built are
        // skipped.
        if (okButton != null)
            okButton.setEnabled(criteriaTable.getItemCount() != 0);        
    }
    
    /**
     * True only if the trimmed text exactly equals an entry in the combo's own list and no WORD
     * row already has that text. For example, " cat " becomes "cat" and passes if "cat" is listed
     * and not yet added; free text that is not in the list is rejected.
     */
    private boolean validWordToAdd() {
        boolean good = false;
        String text = wordCombo.getText();
        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                // Matching is exact and case-sensitive, so "Cat" does not match "cat".
                String[] items = wordCombo.getItems();
                if (items != null)
                    for (int i = 0; i < items.length; i++)
                        if (items[i] != null && items[i].equals(text))
                            good = true;
            }
            // The same text may still be added under another type, because the duplicate check
            // also compares column 1.
            if (good) {
                for (int i = 0; i < criteriaTable.getItemCount(); i++) {
                    TableItem item = criteriaTable.getItem(i);
                    if (item.getText(0).equals(text) && item.getText(1).equals(WORD)) {
                        good = false;
                        break;
                    }
                }
                
            }
        }
        return good;
    }

    /**
     * Same rules as `validWordToAdd`, applied to the tag combo and TAG rows.
     */
    private boolean validTagToAdd() {
        boolean good = false;
        String text = tagCombo.getText();
        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                String[] items = tagCombo.getItems();
                if (items != null)
                    for (int i = 0; i < items.length; i++)
                        if (items[i] != null && items[i].equals(text))
                            good = true;
            }
            if (good) {
                for (int i = 0; i < criteriaTable.getItemCount(); i++) {
                    TableItem item = criteriaTable.getItem(i);
                    if (item.getText(0).equals(text) && item.getText(1).equals(TAG)) {
                        good = false;
                        break;
                    }
                }
            }
        }
        return good;
    }

    /**
     * Same rules as `validWordToAdd`, applied to the label combo and LABEL rows.
     */
    private boolean validLabelToAdd() {
        boolean good = false;
        String text = labelCombo.getText();
        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                String[] items = labelCombo.getItems();
                if (items != null)
                    for (int i = 0; i < items.length; i++)
                        if (items[i] != null && items[i].equals(text))
                            good = true;
            }
            if (good) {
                for (int i = 0; i < criteriaTable.getItemCount(); i++) {
                    TableItem item = criteriaTable.getItem(i);
                    if (item.getText(0).equals(text) && item.getText(1).equals(LABEL)) {
                        good = false;
                        break;
                    }
                }
            }
        }
        return good;
    }

    /**
     * By De Morgan's law this equals word OR tag OR label being valid.
     */
    private boolean somethingValidToAdd() {
        return !(!validWordToAdd() && !validTagToAdd() && !validLabelToAdd());
    }
    
    /**
     * An exchange sort on cell text: for each position i, every later row j is compared and the
     * two rows' texts are swapped whenever row i sorts after row j, so position i ends up holding
     * the smallest remaining row. Rows are ordered by the type string and then by item text, both
     * by `String.compareTo`.
     */
    private void sortTable() {
        TableItem[] items = criteriaTable.getItems();
        if (items == null)
            return;
        
        // The `TableItem` objects stay in place and only their three cells are swapped, so the NOT
        // marker moves with its row and the selection index still points at the same position.
        for (int i = 0; i < criteriaTable.getItemCount(); i++) {
            for (int j = i; j < criteriaTable.getItemCount(); j++) {                
                TableItem i1 = criteriaTable.getItem(i);
                TableItem i2 = criteriaTable.getItem(j);
                if (i1 != null && i2 != null) {
                    boolean needToSwap = false;
                    // For example, with type texts "B" at i and "A" at j, the rows swap; with
                    // equal types, "dog" at i and "cat" at j also swap.
                    if (i1.getText(1).compareTo(i2.getText(1)) > 0)
                        needToSwap = true;
                    else if (i1.getText(1).equals(i2.getText(1)) && i1.getText(0).compareTo(i2.getText(0)) > 0)
                        needToSwap = true;
                    if (needToSwap) {
                        // All three cells are saved before row i is overwritten, because row j's
                        // values are copied into it first.
                        String t1 = i1.getText(0);
                        String t2 = i1.getText(1);
                        String t3 = i1.getText(2);
                        i1.setText(0, i2.getText(0));
                        i1.setText(1, i2.getText(1));
                        i1.setText(2, i2.getText(2));
                        i2.setText(0, t1);
                        i2.setText(1, t2);
                        i2.setText(2, t3);
                    }
                }
            }            
        }
        
    }
    
    /**
     * Builds one `VocabSearch` per row and leaves the original `criteria` untouched by working on
     * a clone. `criteria` must be non-null here.
     */
    protected void okPressed() {        
        // The local variable shadows the field; it is copied into the field only after the list
        // has been built.
        SearchCriteria newCriteria = (SearchCriteria) criteria.clone();        
        List parseTreeCriteria = new ArrayList();                
        for (int i = 0; i < criteriaTable.getItemCount(); i++) {
            TableItem item = criteriaTable.getItem(i);
            // Rows whose item text is blank are skipped.
            if (item.getText(0).trim().length() == 0)
                continue;
            // Type 1 is only a starting value: a type string that matches none of the three
            // constants skips the row instead of defaulting to WORD.
            int type = 1;            
            if (item.getText(1).equals(WORD))
                type = 1;
            else if (item.getText(1).equals(TAG))
                type = 2;
            else if (item.getText(1).equals(LABEL))
                type = 3;
            else
                continue;
            // Exact comparison with `NOT`, so a row is negated only when column 2 holds exactly
            // the marker text; the three-argument form passes `true` for those rows.
            if (item.getText(2).equals(NOT)) 
                parseTreeCriteria.add(new VocabSearch(item.getText(0), type, true));
            else
            	parseTreeCriteria.add(new VocabSearch(item.getText(0), type));
        }
        
        // When every row was skipped, no "PARSE_TREE" entry is added and the clone goes back
        // unchanged.
        if (parseTreeCriteria.size() > 0)
            newCriteria.include("PARSE_TREE", parseTreeCriteria);

        // Stored before `super.okPressed()` closes the dialog, so the query is ready once `open`
        // returns.
        this.newCriteria = newCriteria;
        super.okPressed();
    }

    /**
     * Returns the query built on OK, or null if OK was never pressed.
     */
    protected SearchCriteria getQuery() {
        return newCriteria;
    }

}
