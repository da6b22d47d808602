/*
 * A JFace dialog for building a list of search items, each a vocabulary word or a named entity,
 * and returning it as an updated copy of the given search criteria. The constructor removes
 * duplicate sentence items. createDialogArea builds two editable combos, add, remove and clear
 * buttons, and a three-column table (text, type, NOT marker) seeded with those items. A combo
 * value can be added with the arrow button or the Return key, but only when its trimmed text
 * exactly matches one of that combo's entries and the table has no row with the same text and
 * type. After each add, the table is re-sorted, and each add, remove or clear enables OK only
 * while the table has rows. okPressed turns every non-blank row into a VocabSearch inside a clone
 * of the criteria, and getQuery hands that clone back; it stays null unless OK was pressed.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * All widget fields below are created in createDialogArea, so the validity helpers and sortTable
 * must not run before the dialog area exists.
 */
public class NamedEntityPageFindDialog extends Dialog {
	/** Encapsulates current criteria */
	private SearchCriteria criteria;
	/** Combo: vocabulary words */
	private Vector words;
	/** Combo: named entities */
	private Vector namedEntities;
	/** Table: words and/or named entities that are part of the sentence */
	private Vector items;
	/** New criteria captured from table upon closing */
	private SearchCriteria newCriteria = null;
	/**
	 * Arrow button that moves the current combo values into the table; enabled only while
	 * somethingValidToAdd holds.
	 */
	private Button right = null;
	/**
	 * Arrow button that removes the selected table row; enabled by a table selection and disabled
	 * again after each remove or clear.
	 */
	private Button left = null;
	private Combo wordCombo = null;
	private Combo namedEntityCombo = null;
	/**
	 * Column 0 holds the item text, column 1 the WORD or NAMEDENTITY label, and column 2 either
	 * NOT or an empty string.
	 */
	private Table criteriaTable = null;
	/**
	 * Type-column label; validity checks, sorting and okPressed all compare column 1 against this
	 * exact string, so any row text must use it verbatim.
	 */
	private static final String NAMEDENTITY =
		SentencePlugin.getResourceString(
			"FindDialog.NamedEntity_8");
	private static final String WORD =
		SentencePlugin.getResourceString(
			"FindDialog.Word_2");
	/**
	 * Static and set on every construction rather than at class load; okPressed tells whether a
	 * row carries the marker by comparing column 2 to this value.
	 */
	private static String NOT;
	/**
	 * words is kept by reference, while namedEntities is copied into a new Vector; a null items
	 * leaves this.items null, so the table starts empty.
	 */
	public NamedEntityPageFindDialog(
		Shell shell,
		SearchCriteria criteria,
		Vector items,
		Vector words,
		Vector namedEntities) {
		super(shell);
		this.criteria = criteria;
		this.words = words;
		this.namedEntities = new Vector(namedEntities);
		if (items != null) {
			// Remove duplicates
			Vector newItems = new Vector();
			// Quadratic duplicate removal that keeps the first item for each pair of type and
			// text; for example, (Boston,1), (Boston,3), (Boston,1) leaves two items, because the
			// types differ.
			for (int i = 0; i < items.size(); i++) {
				boolean found = false;
				SentenceItem si = (SentenceItem) items.get(i);
				for (int j = 0;
					(found == false) && (j < newItems.size());
					j++) {
					SentenceItem si2 = (SentenceItem) newItems.get(j);
					if ((si2.getType() == si.getType())
						&& (si2.getText().equals(si.getText()))) {
						found = true;
					}
				}
				if (found == false) {
					newItems.add(si);
				}
			}
			this.items = newItems;
		}
		NOT = SentencePlugin.getResourceString("FindDialog.NOT_14");
	}
	/** (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		WorkbenchHelp.setHelp(
			parent,
			"com.ibm.nlutools.editor.doc.editor_finddialog");

		Composite composite = (Composite) super.createDialogArea(parent);
		getShell().setText(
			SentencePlugin.getResourceString("FindDialog.Find_4"));
		// The dialog borrows the icon of its parent shell's shell.
		getShell().setImage(getShell().getParent().getShell().getImage());
		GridLayout compositeLayout = new GridLayout();
		// Three grid columns hold, from left to right, the label and combo block, the button
		// column and the criteria table.
		compositeLayout.numColumns = 3;
		composite.setLayout(compositeLayout);
		GridData compositeData = new GridData();
		compositeData.widthHint = 600;
		compositeData.heightHint = 300;
		composite.setLayoutData(compositeData);
		Color red = new Color(getShell().getDisplay(), 255, 0, 0);
		Color blue = new Color(getShell().getDisplay(), 0, 0, 255);
		Color green = new Color(getShell().getDisplay(), 0, 255, 0);
		Composite criteriaComposite = new Composite(composite, SWT.NONE);
		GridData criteriaCompositeData =
			new GridData(GridData.FILL_VERTICAL);
		criteriaCompositeData.grabExcessVerticalSpace = true;
		GridLayout criteriaCompositeLayout = new GridLayout();
		criteriaCompositeLayout.numColumns = 2;
		criteriaComposite.setLayout(criteriaCompositeLayout);
		criteriaComposite.setLayoutData(criteriaCompositeData);
		// Both listeners only recompute whether the add button should be enabled; the combos share
		// them.
		KeyListener keyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				right.setEnabled(somethingValidToAdd());
			}
			public void keyReleased(KeyEvent e) {
			}
		};
		SelectionListener selectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				right.setEnabled(somethingValidToAdd());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		// set up words
		Label wordsLabel = new Label(criteriaComposite, SWT.LEFT);
		wordsLabel.setText(
			SentencePlugin.getResourceString("FindDialog.Words__5"));
		GridData labelData =
			new GridData(GridData.FILL_VERTICAL);
		labelData.verticalAlignment = GridData.BEGINNING;
		wordsLabel.setLayoutData(labelData);
		// DROP_DOWN combos are editable, so typed text is accepted only if it matches an existing
		// entry exactly.
		wordCombo = new Combo(criteriaComposite, SWT.DROP_DOWN);
		// strip duplicates and sort
		if (words != null) {
			// A TreeSet drops duplicate words and sorts them by natural String order; each element
			// must be a String for the cast below.
			TreeSet ts = new TreeSet(words);
			for (Iterator it = ts.iterator(); it.hasNext();) {
				wordCombo.add((String) it.next());
			}
		}
		GridData comboData =
			new GridData(GridData.FILL_BOTH);
		comboData.verticalAlignment = GridData.BEGINNING;
		wordCombo.setLayoutData(comboData);
		wordCombo.addKeyListener(keyListener);
		wordCombo.addSelectionListener(selectionListener);
		// Return adds the word directly; setting doit to false keeps the traversal from reaching
		// the dialog's default button, which would otherwise close it.
		wordCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// look for returns...
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					if (validWordToAdd()) {
						String text = wordCombo.getText().trim();
						TableItem newItem =
							new TableItem(criteriaTable, SWT.NONE);
						newItem.setText(0, text);
						newItem.setText(1, WORD);
						sortTable();
						wordCombo.setText("");
						// Once the word combo is cleared, the named-entity combo may still hold
						// valid text, so the add button is disabled only if nothing else can be
						// added.
						if (!somethingValidToAdd()) {
							right.setEnabled(false);
						}
						updateOKButton();
					}
				}
			}
		});
		// set up named entities
		Label namedEntityLabel = new Label(criteriaComposite, SWT.LEFT);
		namedEntityLabel.setText(
			SentencePlugin.getResourceString(
				"FindDialog.NamedEntity_8"));
		labelData = new GridData(GridData.FILL_VERTICAL);
		labelData.verticalAlignment = GridData.BEGINNING;
		namedEntityLabel.setLayoutData(labelData);
		namedEntityCombo = new Combo(criteriaComposite, SWT.DROP_DOWN);
		if (namedEntities != null) {
			TreeSet ts = new TreeSet(namedEntities);
			for (Iterator it = ts.iterator(); it.hasNext();) {
				namedEntityCombo.add((String) it.next());
			}
		}
		comboData =
			new GridData(GridData.FILL_BOTH);
		comboData.verticalAlignment = GridData.BEGINNING;
		namedEntityCombo.setLayoutData(comboData);
		namedEntityCombo.addKeyListener(keyListener);
		namedEntityCombo.addSelectionListener(selectionListener);
		// Same Return handling as the word combo, but for named entities and the NAMEDENTITY
		// label.
		namedEntityCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					if (validNEToAdd()) {
						String text = namedEntityCombo.getText().trim();
						TableItem newItem =
							new TableItem(criteriaTable, SWT.NONE);
						newItem.setText(0, text);
						newItem.setText(1, NAMEDENTITY);
						sortTable();
						namedEntityCombo.setText("");
						if (!somethingValidToAdd()) {
							right.setEnabled(false);
						}
						updateOKButton();
					}
				}
			}
		});
		// Add add/remove buttons
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridData buttonData =
			new GridData(GridData.FILL_VERTICAL);
		buttonData.grabExcessVerticalSpace = true;
		buttonData.verticalAlignment = GridData.CENTER;
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 1;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(buttonData);
		right = new Button(buttonComposite, SWT.PUSH);
		right.setText("-->"); //$NON-NLS-1$
		GridData rightData = new GridData();
		rightData.horizontalAlignment = GridData.CENTER;
		rightData.verticalAlignment = GridData.CENTER;
		right.setLayoutData(rightData);
		right.setEnabled(false);
		// One click may add two rows, one word and one named entity, when both combos hold valid
		// values; both combos are then cleared.
		right.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (!somethingValidToAdd())
					return;
				if (validWordToAdd()) {
					String text = wordCombo.getText().trim();
					TableItem newItem =
						new TableItem(criteriaTable, SWT.NONE);
					newItem.setText(0, text);
					newItem.setText(1, WORD);
				}
				if (validNEToAdd()) {
					String text = namedEntityCombo.getText().trim();
					TableItem newItem =
						new TableItem(criteriaTable, SWT.NONE);
					newItem.setText(0, text);
					newItem.setText(1, NAMEDENTITY);
				}
				sortTable();
				wordCombo.setText("");
				namedEntityCombo.setText("");
				right.setEnabled(false);
				updateOKButton();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		left = new Button(buttonComposite, SWT.PUSH);
		left.setText("<--"); //$NON-NLS-1$
		GridData leftData = new GridData();
		leftData.horizontalAlignment = GridData.CENTER;
		leftData.verticalAlignment = GridData.CENTER;
		left.setLayoutData(leftData);
		left.setEnabled(false);
		// The table uses single selection, so at most one row is removed per click.
		left.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int row = criteriaTable.getSelectionIndex();
				if (row != -1) {
					criteriaTable.remove(row);
					left.setEnabled(false);
					updateOKButton();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button clearButton = new Button(buttonComposite, SWT.PUSH);
		clearButton.setText(
			SentencePlugin.getResourceString("FindDialog.Clear_13"));
		GridData clearData = new GridData();
		clearData.horizontalAlignment = GridData.CENTER;
		clearButton.setLayoutData(clearData);
		clearButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				criteriaTable.removeAll();
				left.setEnabled(false);
				updateOKButton();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// set up criteria table
		criteriaTable = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		criteriaTable.setLinesVisible(true);
		criteriaTable.setHeaderVisible(true);
		// Selection only turns the remove button on; it is turned off again after a remove or a
		// clear.
		criteriaTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if (criteriaTable.getSelectionIndex() != -1)
					left.setEnabled(true);
			}
		});
		criteriaTable.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			// The third column starts at the sum of the first two widths, shifted left by the
			// horizontal scroll offset; with widths of 100 and 100 and a scroll of 30, the
			// boundary is 170, so a click at x=180 toggles column 2.
			public void mouseDown(MouseEvent e) {
				
				TableColumn col1 = criteriaTable.getColumn(0);
				TableColumn col2 = criteriaTable.getColumn(1);
				int boundary = col1.getWidth() + col2.getWidth();
				
				if ((criteriaTable.getHorizontalBar() != null) && (criteriaTable.getHorizontalBar().isVisible()))
					boundary -= criteriaTable.getHorizontalBar().getSelection();
				
				// a click in the third column toggles the NOT marker
				if (e.x > boundary) {
					TableItem item = criteriaTable.getItem(new Point(e.x, e.y));
					if (item == null)
						return;
					// The toggle writes NOT into an empty or blank cell and clears any other
					// value.
					String val = item.getText(2);
					if ((val==null) || (val.trim().length()==0))
						item.setText(2,NOT);
					else
						item.setText(2, "");
				}
				
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		// Columns are created after the listeners that read them, but before any row is added; the
		// mouse handler assumes at least two columns exist.
		TableColumn column1 = new TableColumn(criteriaTable, SWT.NONE);
		column1.setText(
			SentencePlugin.getResourceString("FindDialog.Item_16"));
		column1.setWidth(100);
		TableColumn column2 = new TableColumn(criteriaTable, SWT.NONE);
		column2.setText(
			SentencePlugin.getResourceString("FindDialog.Type_17"));
		column2.setWidth(100);
		TableColumn column3 = new TableColumn(criteriaTable, SWT.NONE);
		column3.setText(
			SentencePlugin.getResourceString(
				"FindDialog.Contains_18"));
		column3.setWidth(100);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TableItem item = new TableItem(criteriaTable, SWT.NONE);
				SentenceItem si = (SentenceItem) items.get(i);
				item.setText(0, si.getText());
				// Type 1 is shown as a word, and both types 2 and 3 as a named entity; any other
				// type leaves column 1 empty, so okPressed later gives that row type 0.
				if (si.getType() == 1) {
					item.setText(1, WORD);
				} else if (
					si.getType() == 2
						|| si.getType() == 3) {
					item.setText(1, NAMEDENTITY);
				}
			}
		}
		GridData tableData =
			new GridData(
					GridData.FILL_BOTH);
		tableData.grabExcessHorizontalSpace = true;
		tableData.grabExcessVerticalSpace = true;
		tableData.verticalAlignment = GridData.BEGINNING;
		Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Fixed table height inside the 300-pixel dialog area.
		tableData.heightHint = 280;
		criteriaTable.setLayoutData(tableData);
		composite.layout();
		criteriaTable.layout();
		// Seeded rows go through the same type-then-text ordering as rows added later.
		sortTable();
		return composite;
	}

	/**
	 * getButton can return null while the button bar does not yet exist, hence the check.
	 */
	private void updateOKButton() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled((criteriaTable.getItemCount() == 0) ? false : true);
		}
	}

	/**
	 * Returns true only when the trimmed combo text is non-empty, equals one of the combo's
	 * entries (case-sensitive) and is not already a WORD row; for example, "Boston " counts as
	 * "Boston".
	 */
	private boolean validWordToAdd() {
		boolean valid = false;
		String text = wordCombo.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				String[] items = wordCombo.getItems();
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						if (items[i] != null) {
							if (items[i].equals(text)) {
								valid = true;
							}
						}
					}
				}
			}
			
			if (valid) {
				for (int i = 0; i < criteriaTable
					.getItemCount(); i++) {
					TableItem item = criteriaTable.getItem(i);
					if (item.getText(0).equals(text)
						&& item.getText(1).equals(WORD)) {
						return false;
					}
				}
			}
		}
		return valid;
	}
	/**
	 * Same rule as validWordToAdd, applied to the named-entity combo and NAMEDENTITY rows.
	 */
	private boolean validNEToAdd() {
		boolean valid = false;
		String text = namedEntityCombo.getText();
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				String[] items = namedEntityCombo.getItems();
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						if (items[i] != null) {
							if (items[i].equals(text)) {
								valid = true;
							}
						}
					}
				}
			}
			if (valid) {
				for (int i = 0; i < criteriaTable.getItemCount();
					i++)
				{
					TableItem item = criteriaTable.getItem(i);
					if (item.getText(0).equals(text)
						&& item.getText(1).equals(NAMEDENTITY))
					{
						return false;
					}
				}
			}
		}
		return valid;
	}
	private boolean somethingValidToAdd() {
		return (validWordToAdd() || validNEToAdd());
	}
	/**
	 * An in-place selection-style sort that swaps the texts of all three cells rather than the
	 * TableItems, ordering by column 1 and then column 0 with case-sensitive String.compareTo.
	 */
	private void sortTable() {
		// Only have to do general alphabetic sort
		if (criteriaTable.getItems() == null)
			return;
		for (int i = 0; i < criteriaTable.getItemCount(); i++) {
			for (int j = i; j < criteriaTable.getItemCount(); j++) {
				TableItem itemi = criteriaTable.getItem(i);
				TableItem itemj = criteriaTable.getItem(j);
				if (itemi == null || itemj == null)
					continue;
				boolean swap = false;
				// The order of types follows the localized label strings, so which type comes
				// first depends on the resource values.
				if (itemi.getText(1).compareTo(itemj.getText(1)) > 0) {
					// compare by type and then by text
					swap = true;
				} else if (
					itemi.getText(1).equals(itemj.getText(1))
						&& itemi.getText(0).compareTo(itemj.getText(0))
							> 0) {
					swap = true;
				}
				if (swap) {
					// get itemi attributes and save
					String itemitext = itemi.getText(0);
					String itemitype = itemi.getText(1);
					String itemicontains = itemi.getText(2);
					itemi.setText(0, itemj.getText(0));
					itemi.setText(1, itemj.getText(1));
					itemi.setText(2, itemj.getText(2));
					itemj.setText(0, itemitext);
					itemj.setText(1, itemitype);
					itemj.setText(2, itemicontains);
				}
			}
		}
	}
	/**
	 * Works on a clone so the caller's criteria object is left as it was when the dialog is
	 * cancelled.
	 */
	protected void okPressed() {
		// update criteria item
		SearchCriteria newCriteria = (SearchCriteria) criteria.clone();
		ArrayList newTrees = new ArrayList();
		ArrayList classTree = null;
		boolean classTreeExists = false;
		// If CLASS_TREE holds a list, the last element of it that is itself an ArrayList is
		// reused, and the new rows are appended to it in place.
		Object ob = newCriteria.getSearchValue("CLASS_TREE");
		if (ob != null && ob instanceof ArrayList) {
			ArrayList searchTrees = (ArrayList) ob;
			for (int i = 0; i < searchTrees.size(); i++) {
				Object tree = searchTrees.get(i);
				if (tree instanceof ArrayList) {
					classTree = (ArrayList) tree;
					classTreeExists = true;
				}
			}
		}
		// With no nested list found, a fresh list is built, and it becomes the CLASS_TREE value
		// itself, but only if at least one row was added.
		if (classTree == null) {
			classTree = new ArrayList();
		}
		for (int i = 0; i < criteriaTable.getItemCount(); i++) {
			TableItem item = criteriaTable.getItem(i);
			// Rows with blank text are skipped, so they never reach the query.
			if (item.getText(0).trim().length() == 0)
				continue;
			String type = item.getText();
			// Words map to 1 and named entities to 3, so seeded items of type 2 come back as 3;
			// rows with an empty type column keep 0.
			int typeVal = 0;
			if (item.getText(1).equals(WORD)) {
				typeVal = 1;
			} else if (item.getText(1).equals(NAMEDENTITY)) {
				typeVal = 3;
			}
			// The third argument is true only when the row's marker cell equals NOT.
			classTree.add(new VocabSearch(item.getText(0), typeVal, item.getText(2).equals(NOT)));
		}
		if ( !classTreeExists && classTree.size() > 0)
			newCriteria.setSearch("CLASS_TREE", classTree);
		// Stored before super.okPressed closes the dialog with the OK return code, so getQuery can
		// read it afterwards.
		this.newCriteria = newCriteria;
		super.okPressed();
	}
	/**
	 * Returns null until OK has been pressed, including after a cancel.
	 */
	public SearchCriteria getQuery() {
		return newCriteria;
	}
	
}
