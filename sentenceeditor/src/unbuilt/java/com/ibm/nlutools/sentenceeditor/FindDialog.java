package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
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
 * Lets the user build a list of word, tag and label criteria in a table and returns them as
 * parse-tree filters on a copy of the incoming SearchCriteria through getQuery().
 */
public class FindDialog extends Dialog {
	private Vector labels;
	private Vector tags;
	private Vector items;
	private Vector words;
    
	private final static String TAG    = SentencePlugin.getResourceString("FindDialog.Tag_1");  //$NON-NLS-1$
	private final static String WORD   = SentencePlugin.getResourceString("FindDialog.Word_2");  //$NON-NLS-1$
	private final static String LABEL  = SentencePlugin.getResourceString("FindDialog.Label_3");  //$NON-NLS-1$
	private static String       NOT;

	private SearchCriteria criteria;
	private SearchCriteria newCriteria = null;

	private Button   right         = null;
	private Button   left          = null;
	private Combo    wordCombo     = null;
	private Combo    tagCombo      = null;
	private Combo    labelCombo    = null;
	private Table    criteriaTable = null;
	
	/**
	 * tags and labels are copied into new Vectors, so a null Set for either throws
	 * NullPointerException; words and contents may be null.
	 */
	protected FindDialog(Shell parentShell, SearchCriteria criteria, Vector contents, Vector words, Set tags, Set labels) {
		super(parentShell);
		this.criteria = criteria;
		
		// Set the words found in the vocab database
		this.words = words;
		
		// Set the tags found in the vocab database.
		this.tags = new Vector(tags);
		
		// Set the labels found in the vocab database.
		
		this.labels = new Vector(labels);
		
		// Shrink the sentence down to unique items
		// (i.e. make all words unique on text and
		//  all tags/labels unique on tag/label text).
		if (contents != null) {
			// Keeps the first occurrence of each type and text pair in the original order; the
			// scan is quadratic in the sentence length.
			Vector withoutDuplicates = new Vector();
			for (int i=0; i<contents.size(); i++) {
				boolean isDuplicate = false;
				SentenceItem candidate = (SentenceItem)contents.get(i);
				for (int j=0; !isDuplicate && j<withoutDuplicates.size(); j++) {
					SentenceItem unique = (SentenceItem)withoutDuplicates.get(j);
					if (unique.getType() == candidate.getType() &&
					    unique.getText().equals(candidate.getText())) {
						isDuplicate = true;
					}
				}
				if (!isDuplicate) {
					withoutDuplicates.add(candidate);
				}
			}		
			items = withoutDuplicates;
		}
		// NOT is static but reassigned on every construction, so all instances share the latest
		// resource value.
		NOT = SentencePlugin.getResourceString("FindDialog.NOT_14");
	}

	/**
	 * Create the bulk of this dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

        WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.editor_finddialog");  //$NON-NLS-1$

		Composite composite = (Composite) super.createDialogArea(parent);
		
		getShell().setText(SentencePlugin.getResourceString("FindDialog.Find_4")); //$NON-NLS-1$
		// Reuses the parent shell's icon for the dialog window.
		getShell().setImage(getShell().getParent().getShell().getImage());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		GridData d = new GridData();
		d.widthHint = 600;
		d.heightHint = 300;
		composite.setLayoutData(d);
		
		Color red = new Color(getShell().getDisplay(), 255, 0, 0);
		Color blue = new Color(getShell().getDisplay(), 0, 0, 255);
		Color green = new Color(getShell().getDisplay(), 0, 255, 0);
				
		Composite leftcomplex = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		GridLayout leftlayout = new GridLayout();
		leftlayout.numColumns = 2;
		leftcomplex.setLayout(leftlayout);
		leftcomplex.setLayoutData(gd);
		
		KeyListener keylistener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Reevaluated on every key press so the add button tracks whether any combo holds
				// an addable entry.
				right.setEnabled(somethingValidToAdd());
			}
			public void keyReleased(KeyEvent e) {
			}
		};		
		SelectionListener selectionlistener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				right.setEnabled(somethingValidToAdd());
			}
			public void widgetDefaultSelected(SelectionEvent e) {				
			}			
		};
		
		Label wordLabel = new Label(leftcomplex, SWT.LEFT);
		wordLabel.setText(SentencePlugin.getResourceString("FindDialog.Words__5")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.verticalAlignment = GridData.BEGINNING;
		wordLabel.setLayoutData(gd);

		// The combo stays editable, but validWordToAdd only accepts text that matches one of its
		// list entries exactly.
		wordCombo = new Combo(leftcomplex, SWT.DROP_DOWN);
		if (words != null) {
			// TreeSet sorts the entries and drops duplicates; every element must be a String or
			// the cast below fails.
			Object[] list = new TreeSet(words).toArray();
			for (int i=0; i<list.length; i++) {
				wordCombo.add((String)list[i]);
			}			
		}
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.BEGINNING;
		wordCombo.setLayoutData(gd);
		wordCombo.addKeyListener(keylistener);
		wordCombo.addSelectionListener(selectionlistener);
		wordCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Clearing doit stops Return from reaching the dialog's default button, so
					// pressing Enter adds the entry instead of closing the dialog.
					e.doit = false;
					if (validWordToAdd()) {
						// We have a valid word to search for, so add it.
						
						String text = wordCombo.getText().trim();
						
						TableItem item = new TableItem(criteriaTable, SWT.NONE);
						item.setText(0, text);
						item.setText(1, WORD);

						// Sorting after every insert keeps the table ordered by type and then
						// text, which is what the duplicate checks and okPressed walk over.
						sortTable();
						
						// Clear out the control.
						wordCombo.setText("");
						
						// If we are now adding nothing that's valid
						// then disable the add button.
						if (!somethingValidToAdd()) {
							right.setEnabled(false);
						}
						
						// Enable the OK button since we have at least
						// one item in the table.
						updateOKButton();
					}
				}
			}
		});
		
		Label tagLabel = new Label(leftcomplex, SWT.LEFT);
		tagLabel.setText(SentencePlugin.getResourceString("FindDialog.Tags__6")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.verticalAlignment = GridData.BEGINNING;
		tagLabel.setLayoutData(gd);

		tagCombo = new Combo(leftcomplex, SWT.DROP_DOWN);
		if (tags != null) {
			Object[] list = new TreeSet(tags).toArray();
			for (int i=0; i<list.length; i++) {
				tagCombo.add((String)list[i]);
			}			
		}
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.BEGINNING;
		tagCombo.setLayoutData(gd);
		tagCombo.addKeyListener(keylistener);
		tagCombo.addSelectionListener(selectionlistener);
		tagCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Clearing doit keeps Return from closing the dialog while a tag is being
					// entered.
					e.doit = false;
					if (validTagToAdd()) {
						// We have a valid tag to search for, so add it.
						
						String text = tagCombo.getText().trim();
						
						TableItem item = new TableItem(criteriaTable, SWT.NONE);
						item.setText(0, text);
						item.setText(1, TAG);
						
						sortTable();
						
						// Clear out the control.
						tagCombo.setText("");
						
						// If we are now adding nothing that's valid
						// then disable the add button.
						if (!somethingValidToAdd()) {
							right.setEnabled(false);
						}						
						
						// Enable the OK button since we have at least
						// one item in the table.
						updateOKButton();
					}
				}
			}
		});

		Label labelLabel = new Label(leftcomplex, SWT.LEFT);
		labelLabel.setText(SentencePlugin.getResourceString("FindDialog.Labels__7")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.verticalAlignment = GridData.BEGINNING;
		labelLabel.setLayoutData(gd);

		labelCombo = new Combo(leftcomplex, SWT.DROP_DOWN);
		if (labels != null) {
			Object[] list = new TreeSet(labels).toArray();
			for (int i=0; i<list.length; i++) {
				labelCombo.add((String)list[i]);
			}			
		}
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.BEGINNING;
		labelCombo.setLayoutData(gd);
		labelCombo.addKeyListener(keylistener);
		labelCombo.addSelectionListener(selectionlistener);
		labelCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Clearing doit keeps Return from closing the dialog while a label is being
					// entered.
					e.doit = false;
					if (validLabelToAdd()) {
						// We have a valid label to search for, so add it.
						
						String text = labelCombo.getText().trim();
						
						TableItem item = new TableItem(criteriaTable, SWT.NONE);
						item.setText(0, text);
						item.setText(1, LABEL);
						
						sortTable();
						
						// Clear out the control.
						labelCombo.setText("");
						
						// If we are now adding nothing that's valid
						// then disable the add button.
						if (!somethingValidToAdd()) {
							right.setEnabled(false);
						}						
						
						// Enable the OK button since we have at least
						// one item in the table.
						updateOKButton();
					}
				}
			}
		});

		Composite middle = new Composite(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.CENTER;
		GridLayout middleLayout = new GridLayout();
		middleLayout.numColumns = 1;
		middle.setLayout(middleLayout);
		middle.setLayoutData(gd);
		right = new Button(middle, SWT.PUSH);
		right.setText("-->"); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.verticalAlignment = GridData.CENTER;
		right.setLayoutData(gd);
		right.setEnabled(false);
		right.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				if (!somethingValidToAdd()) {
					// Nothing to add, e.g. the button was clicked
					// twice in a row and the fields are now empty.
					return;
				}
				
				// Each combo is checked on its own, so one click can add up to three rows: a word,
				// a tag and a label.
				if (validWordToAdd()) {
					// We have a valid word to search for, so add it.
					
					String text = wordCombo.getText().trim();
					
					TableItem item = new TableItem(criteriaTable, SWT.NONE);
					item.setText(0, text);
					item.setText(1, WORD);
				}
				if (validTagToAdd()) {
					// We have a valid tag to search for, so add it.
					
					String text = tagCombo.getText().trim();
					
					TableItem item = new TableItem(criteriaTable, SWT.NONE);
					item.setText(0, text);
					item.setText(1, TAG);
				}
				if (validLabelToAdd()) {
					// We have a valid label to search for, so add it.
					
					String text = labelCombo.getText().trim();
					
					TableItem item = new TableItem(criteriaTable, SWT.NONE);
					item.setText(0, text);
					item.setText(1, LABEL);					
				}
				
				sortTable();
				
				// Clear out the control.
				wordCombo.setText("");
				tagCombo.setText("");
				labelCombo.setText("");
				
				// Nothing is left to add, so disable the add button.
				right.setEnabled(false);
				
				// Enable the OK button since we have at least
				// one item in the table.
				updateOKButton();
			}
		});
		left = new Button(middle, SWT.PUSH);
		left.setText("<--"); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.verticalAlignment = GridData.CENTER;
		left.setLayoutData(gd);
		left.setEnabled(false);
		left.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				int item = criteriaTable.getSelectionIndex();
				if (item != -1) {
					// Removing the row also clears the selection, so the remove button is disabled
					// until another row is selected.
					criteriaTable.remove(item);
					left.setEnabled(false);
					
					// The table may now be empty, so update the OK button.
					updateOKButton();
				}
			}
		});
		
		Button clearbutton = new Button(middle, SWT.PUSH);
		clearbutton.setText(SentencePlugin.getResourceString("FindDialog.Clear_13")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		clearbutton.setLayoutData(gd);
		clearbutton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				criteriaTable.removeAll();
				// The clear button is always enabled; on an empty table it only disables the OK
				// button.
				left.setEnabled(false);
				
				// The table is now empty, so update the OK button.
				updateOKButton();				
			} 
		});

		// SWT.SINGLE keeps getSelectionIndex meaningful for the remove button, which deletes one
		// row at a time.
		criteriaTable = new Table(composite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		criteriaTable.setLinesVisible(true);
		criteriaTable.setHeaderVisible(true);
		criteriaTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (criteriaTable.getSelectionIndex() != -1) {
					left.setEnabled(true);
				}				
			}
			public void widgetDefaultSelected(SelectionEvent e) {				
			}			
		});
		criteriaTable.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				// Clicks right of the item and type columns toggle the NOT marker.
				TableColumn col1 = criteriaTable.getColumn(0);
				TableColumn col2 = criteriaTable.getColumn(1);
				// Everything right of the item and type columns counts as the third column,
				// including the empty space past its edge.
				int region = col1.getWidth() + col2.getWidth();

				if (criteriaTable.getHorizontalBar() != null && criteriaTable.getHorizontalBar().isVisible()) {
					// Column widths are measured from the unscrolled origin, so the horizontal
					// scroll offset is subtracted to compare against the mouse x in the visible
					// area. For example, columns of 100 and 100 with a scroll of 40 put the
					// boundary at x = 160.
					region -= criteriaTable.getHorizontalBar().getSelection();
				}
				if (e.x > region) {
					TableItem item = criteriaTable.getItem(new Point(e.x,e.y));
					if (item == null) {
						return;
					}
					String text = item.getText(2);
					if (text == null || text.trim().length() == 0) {
						// The marker toggles: blank or whitespace becomes NOT, and anything else
						// becomes blank.
						item.setText(2, NOT);
					} else {
						item.setText(2, "");
					}
				}
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		
		TableColumn colName = new TableColumn(criteriaTable, SWT.NONE);
		colName.setText(SentencePlugin.getResourceString("FindDialog.Item_16")); //$NON-NLS-1$
		colName.setWidth(100);

		TableColumn colType = new TableColumn(criteriaTable, SWT.NONE);
		colType.setText(SentencePlugin.getResourceString("FindDialog.Type_17")); //$NON-NLS-1$
		colType.setWidth(100);

		TableColumn colNot = new TableColumn(criteriaTable, SWT.NONE);
		colNot.setText(SentencePlugin.getResourceString("FindDialog.Contains_18")); //$NON-NLS-1$
		colNot.setWidth(100);
		
		if (items != null) {
			for (int i=0; i<items.size(); i++) {
				TableItem tableItem = new TableItem(criteriaTable, SWT.NONE);
				SentenceItem item = (SentenceItem)items.get(i);
				tableItem.setText(0, item.getText());
				// Item types: 1 = word, 2 = tag, otherwise label.
				if (item.getType() == 1) {
					tableItem.setText(1, WORD);
				} else if (item.getType() == 2) {
					tableItem.setText(1, TAG);
				} else {
					tableItem.setText(1, LABEL);
				}
			}
		}
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.BEGINNING;
		// The computed size is not used; the table height comes from the fixed heightHint below.
		Point psize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		gd.heightHint = 280;
		criteriaTable.setLayoutData(gd);
		composite.layout();
		criteriaTable.layout();
		// Initial rows are inserted in sentence order and sorted once here.
		sortTable();

		return composite;
	}
	
	/**
	 * getButton returns null while the dialog area is still being built, because JFace creates the
	 * button bar after createDialogArea; the null check covers calls made before then.
	 */
	private void updateOKButton() {
		Button ok = getButton(Dialog.OK);
		if (ok != null) {
			ok.setEnabled(criteriaTable.getItemCount() != 0);
		}
	}
	
	/**
	 * True only when the trimmed text is non-empty, matches a combo entry exactly, and is not
	 * already a row with type WORD.
	 */
	private boolean validWordToAdd() {
		boolean isValid = false;
		String text = wordCombo.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				// There is non-space text in the entry field.  Now
				// we need to see if it's on the list of valid words.
				String[] items = wordCombo.getItems();
				if (items != null) {
					// This word combo box is populated with words,
					// so check them all to see if this user
					// typed one of them (case-sensitive).
					for (int i=0; i<items.length; i++) {
						if (items[i] != null && items[i].equals(text)) {
							isValid = true;
						}
					}
				}
			}		
			if (isValid) {
				// We have valid text in the entry field.  Now we
				// check to see if it's not already in the table
				// for the same type, putting the user at risk
				// of trying to add multiples of the same word.
				for (int i=0; i<criteriaTable.getItemCount(); i++) {
					TableItem item = criteriaTable.getItem(i);
					// The duplicate check compares against the trimmed text, which is the same
					// form stored in the table.
					if (item.getText(0).equals(text) && item.getText(1).equals(WORD)) {
						return false;
					}
				}				
			}
		}
		return isValid;
	}

	/**
	 * Same rules as validWordToAdd, applied to the tag combo and rows of type TAG.
	 */
	private boolean validTagToAdd() {
		boolean isValid = false;
		String text = tagCombo.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				// There is non-space text in the entry field.  Now
				// we need to see if it's on the list of valid tags.
				String[] items = tagCombo.getItems();
				if (items != null) {
					// This tag combo box is populated with tags,
					// so check them all to see if this user
					// typed one of them (case-sensitive).
					for (int i=0; i<items.length; i++) {
						if (items[i] != null && items[i].equals(text)) {
							isValid = true;
						}
					}
				}
			}		
			if (isValid) {
				// We have valid text in the entry field.  Now we
				// check to see if it's not already in the table
				// for the same type, putting the user at risk
				// of trying to add multiples of the same tag.
				for (int i=0; i<criteriaTable.getItemCount(); i++) {
					TableItem item = criteriaTable.getItem(i);
					if (item.getText(0).equals(text) && item.getText(1).equals(TAG)) {
						return false;
					}
				}				
			}
		}
		return isValid;
	}

	/**
	 * Same rules as validWordToAdd, applied to the label combo and rows of type LABEL.
	 */
	private boolean validLabelToAdd() {
		boolean isValid = false;
		String text = labelCombo.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				// There is non-space text in the entry field.  Now
				// we need to see if it's on the list of valid labels.
				String[] items = labelCombo.getItems();
				if (items != null) {
					// This label combo box is populated with labels,
					// so check them all to see if this user
					// typed one of them (case-sensitive).
					for (int i=0; i<items.length; i++) {
						if (items[i] != null && items[i].equals(text)) {
							isValid = true;
						}
					}
				}
			}		
			if (isValid) {
				// We have valid text in the entry field.  Now we
				// check to see if it's not already in the table
				// for the same type, putting the user at risk
				// of trying to add multiples of the same label.
				for (int i=0; i<criteriaTable.getItemCount(); i++) {
					TableItem item = criteriaTable.getItem(i);
					if (item.getText(0).equals(text) && item.getText(1).equals(LABEL)) {
						return false;
					}
				}				
			}
		}
		return isValid;
	}

	/**
	 * Short-circuits, so the tag and label checks run only when no word is addable.
	 */
	private boolean somethingValidToAdd() {
		if (validWordToAdd() ||
		    validTagToAdd() ||
			validLabelToAdd()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Selection sort that swaps cell text between rows instead of moving TableItems. All three
	 * columns are swapped, so the NOT marker stays with its row.
	 */
	private void sortTable() {
		if (criteriaTable.getItems() == null) {
			return;
		}

		// Order rows by type, then by item text.
		for (int i=0; i<criteriaTable.getItemCount(); i++) {
			for (int s=i; s<criteriaTable.getItemCount(); s++) {
				// Items are fetched inside the inner loop because a swap changes the text of the
				// item at position i.
				TableItem x = criteriaTable.getItem(i);
				TableItem y = criteriaTable.getItem(s);
				if (x == null || y == null) {
					continue;
				}
				boolean reverse = false;
				// Rows are ordered by the localized type string, so the group order follows the
				// resource values of WORD, TAG and LABEL and not a fixed sequence.
				if (x.getText(1).compareTo(y.getText(1)) > 0) {
					reverse = true;
				} else if (x.getText(1).equals(y.getText(1)) &&
						   x.getText(0).compareTo(y.getText(0)) > 0) {
					reverse = true;
				}
				
				if (reverse) {
					String tempText = x.getText(0);
					String tempType = x.getText(1);
					String tempNot = x.getText(2);
					
					x.setText(0, y.getText(0));
					x.setText(1, y.getText(1));
					x.setText(2, y.getText(2));
					
					y.setText(0, tempText);
					y.setText(1, tempType);
					y.setText(2, tempNot);
				}
			}
		}		
	}
	
	/**
	 * Builds the result on a clone of the original criteria. newCriteria is set only here, so
	 * getQuery stays null if the dialog is cancelled.
	 */
	protected void okPressed() {
		SearchCriteria results = (SearchCriteria)criteria.clone();
		List parseTreeFilters = new ArrayList();
		for (int i=0; i<this.criteriaTable.getItemCount(); i++) {
			TableItem item = criteriaTable.getItem(i);
			if (item.getText(0).trim().length() == 0) {
				// Ignore blank entries
				continue;
			}
			// Search types: 1 = word, 2 = tag, 3 = label.
			int type = 0;
			// The type is recovered by comparing the localized display string, so the WORD, TAG
			// and LABEL values must be distinct.
			if (item.getText(1).equals(WORD)) {
				type = 1;
			} else if (item.getText(1).equals(TAG)) {
				type = 2;
			} else if (item.getText(1).equals(LABEL)) {
				type = 3;
			} else {
				// Unknown type, skip it.
				continue;
			}
			
			// A row marked NOT becomes a negated filter.
			if (item.getText(2).equals(NOT)) {
				parseTreeFilters.add(new VocabSearch(item.getText(0), type, true));
			} else {
				parseTreeFilters.add(new VocabSearch(item.getText(0), type));
			}
		}
		// PARSE_TREE filters are added only when at least one row is usable; otherwise the clone
		// goes back with only what it copied.
		if (parseTreeFilters.size() > 0) {
			results.include("PARSE_TREE", parseTreeFilters);
		}
		newCriteria = results;
		super.okPressed();
	}
	
	/**
	 * Null until OK has been pressed.
	 */
	protected SearchCriteria getQuery() {
		return newCriteria;
	}

}
