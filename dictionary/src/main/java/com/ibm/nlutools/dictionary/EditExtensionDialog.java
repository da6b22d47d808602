/*
 * A dialog that edits one class-tree extension: it shows the old child --> parent pair with its
 * directions and lets the user pick a direction, a new parent from the CLASS_TREE vocabulary and,
 * when a search context is given, whether the edit applies to that context or everywhere.
 * createDialogArea builds the widgets from editObject, which is either an ExtensionGroupOnParents
 * (one child with one or more parents) or an ExtensionGroupOnDirection (one child, one parent). On
 * OK, okPressed adds a search for the old extension to the chosen criteria, loads the matching
 * sentences, rewrites each sentence's CLASS_TREE through TreeUtil.editClassTreeExtension inside a
 * progress dialog, and records the new child and parent, which getEditedChild and getEditedParent
 * then return.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog to edit an existing extension in a dictionary.
 *
 */
public class EditExtensionDialog extends Dialog {

	private Button deleteActionButton;
	private Button editActionButton;
	private Button addActionButton;
	private Button contextThisButton;
	private Button contextAllButton;
	/**
	 * Set in createButtonsForButtonBar together with cancelButton.
	 */
	private Button okButton;
	private Button cancelButton;

	private IProject project = null;
	private Data data = null;
	private SearchCriteria context;
	/**
	 * Taken from the parent composite when the dialog area is built.
	 */
	private Display thisDisplay = null;
	private HashMap parserLocations = null;

	private Object extension;
	private Combo directionCombo;
	private Label childLabel;
	/**
	 * Created only when the old extension has exactly one parent; getSelectedParent treats null
	 * here as the sign that oldParentCombo holds the parent instead.
	 */
	private Label parentLabel;
	private Label childText;
	private Combo parentCombo;
	/**
	 * Created only when the old extension has more than one parent; its selection drives the
	 * direction list and the parent combo.
	 */
	private Combo oldParentCombo;

	private Table actionsTable = null;
	private List buttons = new ArrayList();

	private Object editObject;
	/**
	 * Kept so okPressed can open the progress dialog on this dialog's shell.
	 */
	private Composite parent;
	/**
	 * Both edited values stay null until at least one sentence has been rewritten in okPressed.
	 */
	private String editedParent;
	private String editedChild;

	/**
	 * context may be null or empty; then no context choice is shown and the edit runs with a fresh
	 * SearchCriteria. data supplies both the class vocabulary and the sentences to rewrite.
	 */
	public EditExtensionDialog(Object editObject, Data data, SearchCriteria context) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		setShellStyle(getShellStyle() | SWT.RESIZE);

		parserLocations = new HashMap();
		this.editObject = editObject;
		this.data = data;
		this.context = context;
	}

	/**
	 * Creates the controls of the dialog.
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		thisDisplay = parent.getDisplay();
		((Decorations)parent.getShell()).setText(DictionaryPlugin.getResourceString("editextensiondialog.name"));
		this.parent = parent;

		// main dialog composite
		Composite composite = (Composite) super.createDialogArea(parent);
		WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.word_dictionary");

		GridData gdTextAdd = new GridData(GridData.FILL_BOTH);
		gdTextAdd.widthHint = 400;
		composite.setLayoutData(gdTextAdd);

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		composite.setLayout(compositeLayout);

		// The radio pair is built only under this same test, which getSelectedContext repeats so
		// it only reads the buttons when they exist.
		if (context != null && context.getSearches().size() != 0) {
			Composite contextComposite = new Composite(composite,SWT.NULL);
			GridData gdContext = new GridData(GridData.FILL_HORIZONTAL);
			gdContext.horizontalSpan = 2;
			contextComposite.setLayoutData(gdContext);
			contextComposite.setLayout(new GridLayout(1,false));

			contextThisButton= new Button(contextComposite, SWT.RADIO);
			contextThisButton.setText(DictionaryPlugin.getResourceString("editextensiondialog.label.thiscontext"));
			GridData gdThisContext = new GridData(GridData.FILL_HORIZONTAL);
			gdThisContext.horizontalSpan = 1;
			contextThisButton.setLayoutData(gdThisContext);
			// Restricting the edit to the current context is the preselected choice.
			contextThisButton.setSelection(true);

			Label contextThisLabel = new Label(contextComposite, SWT.NONE);
			List searches = context.getSearches();
			// one line per search of the context
			String contextText = "";
			// For searches [A, B] the text becomes "A: valueA\nB: valueB\n"; each line, the last
			// one included, ends with a newline.
			for(int i=0; i<searches.size(); i++) {
				String vocabType = (String)searches.get(i);
				contextText =
					contextText + vocabType + ": " + context.getSearchValue(vocabType)
						+ ((i < searches.size()-1) ? "\n" : "\n");
			}
			contextThisLabel.setText(contextText);
			GridData gdContextLabel = new GridData(GridData.FILL_HORIZONTAL);
			gdContextLabel.horizontalIndent = 50;
			contextThisLabel.setLayoutData(gdContextLabel);

			contextAllButton = new Button(contextComposite, SWT.RADIO);
			contextAllButton.setText(DictionaryPlugin.getResourceString("editextensiondialog.label.globalcontext"));
			GridData gdAllData = new GridData(GridData.FILL_HORIZONTAL);
			gdAllData.heightHint = 20;
			contextAllButton.setLayoutData(gdAllData);
		}

		// old extension: child --> parent
		Label fullExtensionLabel = new Label(composite, SWT.NULL);
		fullExtensionLabel.setText(DictionaryPlugin.getResourceString("editextensiondialog.label.oldextension") + ":");

		Composite fullExtension = new Composite(composite, SWT.NULL);
		fullExtension.setLayout(new GridLayout(3,false));

		childLabel = new Label(fullExtension, SWT.NULL);

		Label fullExtensionDirectionLabel = new Label(fullExtension,SWT.NULL);
		fullExtensionDirectionLabel.setText("-->");
		fullExtensionDirectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String defaultParent = null;
		String defaultChild = null;
		List defaultDirections = new ArrayList();
		if(editObject instanceof ExtensionGroupOnParents) {
			final ExtensionGroupOnParents ext = (ExtensionGroupOnParents)editObject;
			List parents = ext.getParents();

			// With several parents the user picks which old extension to edit; parents.get(0) is
			// read in either branch, so at least one parent is expected.
			if (parents.size() > 1) {
				oldParentCombo = new Combo(fullExtension, SWT.DROP_DOWN | SWT.READ_ONLY);

				for(int i=0; i < parents.size(); i++) {
					ExtensionGroupOnDirection egd = ext.getExtensionGroupOnDirection((String)parents.get(i));
					oldParentCombo.add(egd.getParent());
				}
				// The first parent is the starting choice, which matches the directions loaded
				// from parents.get(0) further down.
				oldParentCombo.select(0);
				defaultParent = oldParentCombo.getItem(0);
				GridData gdOldParent = new GridData(GridData.FILL_HORIZONTAL);
				gdOldParent.widthHint = 80;
				oldParentCombo.setLayoutData(gdOldParent);
				// Choosing another old parent rebuilds the direction list from that parent's
				// extensions and moves the new-parent combo to the same class.
				oldParentCombo.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						// The shown direction label is remembered so it can be reselected if the
						// new parent offers it too.
						String selectedDirection = directionCombo.getItem(directionCombo.getSelectionIndex());
						// Removes every item after index 0, so the "All" entry stays in place.
						directionCombo.remove(1, directionCombo.getItemCount()-1);
						String newParent = oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
						ExtensionGroupOnDirection newversion = ext.getExtensionGroupOnDirection(newParent);
						parentCombo.select(parentCombo.indexOf(newParent));
						List newers = newversion.getExtensions();
						List newDirections = new ArrayList();
						for(int j=0; j<newers.size(); j++) {
							newDirections.add(((Extension)newers.get(j)).getDirection());
						}

						// Each known code is shown under its localized label, and setData stores
						// the code under that label so getSelectedDirection can map back; codes
						// other than L, M, R and U get no entry.
						for(int j=0; j<newDirections.size(); j++) {
							String dir = (String)newDirections.get(j);

							if (dir.equals("L")) {
								directionCombo.add(DictionaryPlugin.getResourceString("direction.open"));
								directionCombo.setData(DictionaryPlugin.getResourceString("direction.open"), "L");
							}
							else if (dir.equals("M")) {
								directionCombo.add(DictionaryPlugin.getResourceString("direction.middle"));
								directionCombo.setData(DictionaryPlugin.getResourceString("direction.middle"), "M");
							}
							else if (dir.equals("R")) {
								directionCombo.add(DictionaryPlugin.getResourceString("direction.close"));
								directionCombo.setData(DictionaryPlugin.getResourceString("direction.close"), "R");
							}
							else if (dir.equals("U")) {
								directionCombo.add(DictionaryPlugin.getResourceString("direction.unary"));
								directionCombo.setData(DictionaryPlugin.getResourceString("direction.unary"), "U");
							}
						}

						// Falls back to index 0, the "All" entry, when the new parent lacks the
						// previous direction.
						if (directionCombo.indexOf(selectedDirection) != -1)
							directionCombo.select(directionCombo.indexOf(selectedDirection));
						else
							directionCombo.select(0);
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
			}
			else {
				parentLabel = new Label(fullExtension, SWT.NULL);
				parentLabel.setText(ext.getExtensionGroupOnDirection((String)parents.get(0)).getParent());
				defaultParent = parentLabel.getText();
			}

			// The initial directions come from the first parent, the one selected by default in
			// oldParentCombo.
			List extensions = ext.getExtensionGroupOnDirection((String)parents.get(0)).getExtensions();
			for(int i=0; i<extensions.size(); i++) {
				defaultDirections.add(((Extension)extensions.get(i)).getDirection());
			}

			childLabel.setText(ext.getChild());
			defaultChild = ext.getChild();
		}
		else if(editObject instanceof ExtensionGroupOnDirection) {
			// Here there is only one parent, so no old-parent choice is offered.
			ExtensionGroupOnDirection ext = (ExtensionGroupOnDirection)editObject;
			childLabel.setText(ext.getChild());
			defaultChild = ext.getChild();

			parentLabel = new Label(fullExtension, SWT.NULL);
			parentLabel.setText(ext.getParent());
			defaultParent = ext.getParent();

			List extensions = ext.getExtensions();
			for(int i=0; i<extensions.size(); i++) {
				defaultDirections.add(((Extension)extensions.get(i)).getDirection());
			}
		}
		GridData childLabelGrabEmAll = new GridData(GridData.FILL_HORIZONTAL);
		childLabel.setLayoutData(childLabelGrabEmAll);


		Label dirLabel = new Label(composite, SWT.NULL);
		dirLabel.setText(DictionaryPlugin.getResourceString("editextensiondialog.label.direction") + ":");

		Composite dirComp = new Composite(composite,SWT.NULL);
		dirComp.setLayout(new GridLayout(3,false));
		directionCombo = new Combo(dirComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gdDirCombo = new GridData();
		gdDirCombo.widthHint = 80;
		directionCombo.setLayoutData(gdDirCombo);
		// "All" is always item 0 and carries the code "A", which okPressed passes on like any
		// other direction code.
		directionCombo.add(DictionaryPlugin.getResourceString("editextensiondialog.direction.item.all"));
		directionCombo.setData(DictionaryPlugin.getResourceString("editextensiondialog.direction.item.all"),"A");

		// Same label-to-code mapping as in the old-parent listener, built from the default
		// directions.
		for(int i=0; i<defaultDirections.size(); i++) {
			String dir = (String)defaultDirections.get(i);
			if (dir.equals("L")) {
				directionCombo.add(DictionaryPlugin.getResourceString("direction.open"));
				directionCombo.setData(DictionaryPlugin.getResourceString("direction.open"), "L");
			}
			else if (dir.equals("M")) {
				directionCombo.add(DictionaryPlugin.getResourceString("direction.middle"));
				directionCombo.setData(DictionaryPlugin.getResourceString("direction.middle"), "M");
			}
			else if (dir.equals("R")) {
				directionCombo.add(DictionaryPlugin.getResourceString("direction.close"));
				directionCombo.setData(DictionaryPlugin.getResourceString("direction.close"), "R");
			}
			else if (dir.equals("U")) {
				directionCombo.add(DictionaryPlugin.getResourceString("direction.unary"));
				directionCombo.setData(DictionaryPlugin.getResourceString("direction.unary"), "U");
			}
		}
		directionCombo.select(0);

		Label newExtensionLabel = new Label(composite, SWT.NULL);
		newExtensionLabel.setText(DictionaryPlugin.getResourceString("editextensiondialog.label.newextension") + ":");

		Composite dataComp = new Composite(composite,SWT.NULL);
		dataComp.setLayout(new GridLayout(3,false));
		// The new child is a read-only label holding the old child; okPressed reads it as the
		// child to write.
		childText = new Label(dataComp, SWT.NONE);
		childText.setText(defaultChild);
		GridData gdChildText = new GridData();
		childText.setLayoutData(gdChildText);

		Label newExtensionDirectionLabel = new Label(dataComp,SWT.NONE);
		newExtensionDirectionLabel.setText("-->");
		newExtensionDirectionLabel.setLayoutData(new GridData());

		parentCombo = new Combo(dataComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		Collection classVocab = new ArrayList();
		try {
			// If the vocabulary cannot be loaded the combo stays empty, and okPressed then keeps
			// the old parent. The level 3 matches the one used for the parent search in okPressed.
			classVocab = data.getVocab("CLASS_TREE", 3);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		Iterator classIter = classVocab.iterator();
		while (classIter.hasNext()) {
			VocabResult vr = (VocabResult)classIter.next();
			parentCombo.add(vr.getSpelling());
		}
		// When the old parent is not among the loaded classes nothing is selected, and okPressed
		// then keeps the old parent.
		if (parentCombo.indexOf(defaultParent) != -1)
			parentCombo.select(parentCombo.indexOf(defaultParent));

		GridData gdParentCombo = new GridData();
		gdParentCombo.widthHint = 100;
		parentCombo.setLayoutData(gdParentCombo);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, DictionaryPlugin.getResourceString("editextensiondialog.button.ok"), true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, DictionaryPlugin.getResourceString("editextensiondialog.button.cancel"), true);
	}


	/**
	 * Returns the data of the first selected button, or an empty string if none is selected.
	 */
	private Object getSelectedEntity() {
		for (int i = 0; i < buttons.size(); i++) {
			Button thisButton = (Button)buttons.get(i);
			if (thisButton.getSelection()) {
				return thisButton.getData();
			}
		}
		return "";
	}

	/**
	 * The "this context" choice returns context.clone(), so the extension search added in
	 * okPressed goes onto the returned criteria; "all" and the no-context case both return a new,
	 * empty SearchCriteria.
	 */
	private SearchCriteria getSelectedContext() {
		SearchCriteria toReturn = null;
		if (context != null && context.getSearches().size() > 0) {
			if (contextThisButton.getSelection()) {
				toReturn = (SearchCriteria)context.clone();
			}
			else if (contextAllButton.getSelection()) {
				toReturn = new SearchCriteria();
			}
		}
		else
			toReturn = new SearchCriteria();
		return toReturn;
	}

	protected void okPressed() {
		// Every widget value is read here on the UI thread, because the operation below runs in a
		// separate thread and SWT widgets may only be touched from the UI thread.
		final SearchCriteria searchCriteria = getSelectedContext();
		final Data d = data;
		final String oldParent = this.getSelectedParent();
		final String oldChild = this.getSelectedChild();
		final String direction = this.getSelectedDirection();
		// With no selected item the old parent is kept.
		final String parent = parentCombo.getSelectionIndex() != -1 ? parentCombo.getItem(parentCombo.getSelectionIndex()) : oldParent;
		final String child = childText.getText();
		try {
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Narrows the sentences to those whose CLASS_TREE holds the old extension: the
					// child searched at level 1, the parent at level 3, with the chosen direction
					// code.
					searchCriteria.include("CLASS_TREE", new ExtensionSearch(new VocabSearch(oldChild, 1), new VocabSearch(oldParent, 3), direction));

					// The first task has one unit of work: loading the sentences.
					monitor.beginTask(DictionaryPlugin.getResourceString("editextensiondialog.task.retreivenamedentities"), 1);
					SentenceBuffer sentences = null;
					try {
						sentences = d.getSentences(searchCriteria);
					} catch (DataAccessException e) {
						e.printStackTrace();
						// Wrapping the failure lets the progress dialog rethrow it to okPressed.
						throw new InvocationTargetException(e);
					}
					monitor.worked(1);

					// A failed getSentences ends the operation above; okPressed catches it, prints
					// it and keeps the dialog open.
					monitor.beginTask(DictionaryPlugin.getResourceString("editextensiondialog.task.editingnamedentities"), sentences.size());
					// Counts sentences whose read or write failed; such a sentence is skipped and
					// the loop goes on.
					int errors = 0;
					for(int i=0; i<sentences.size(); i++) {
						try {
							Tree tree = (Tree)sentences.get(i).get("CLASS_TREE");
							// The task name shows the error count: nothing extra for 0, the
							// singular resource for 1, the plural resource for more.
							monitor.setTaskName(DictionaryPlugin.getResourceString("editextensiondialog.task.editingnamedentities") + " " + (errors==1 ? errors + " " + DictionaryPlugin.getResourceString("editextensiondialog.task.error") : errors > 1 ? errors + DictionaryPlugin.getResourceString("editextensiondialog.task.errors") : ""));
							// For the third of ten sentences this gives "3", the "of" resource,
							// then "10".
							monitor.subTask((i+1) + DictionaryPlugin.getResourceString("DictionaryView._of__131") + sentences.size());

							System.out.println(i + " " + tree);
							// The rewritten tree is stored back into the sentence right away, so
							// each successful iteration persists its own change.
							tree = TreeUtil.editClassTreeExtension(tree, oldParent, oldChild, direction, parent, child);
							sentences.get(i).set("CLASS_TREE", tree);
							// The same values are assigned on every successful iteration; they are
							// set only if at least one sentence matched and was rewritten.
							EditExtensionDialog.this.editedChild = child;
							EditExtensionDialog.this.editedParent = parent;
							System.out.println(i + " " + tree);
							monitor.worked(1);
						} catch (DataAccessException e) {
							e.printStackTrace();
							errors++;
						}
					}
				}
			};

			// Runs the edit in a separate thread and cancelable; the dialog closes afterwards
			// unless the run failed.
			new ProgressMonitorDialog(this.parent.getShell()).run(true,true,op);
		} catch (Exception e) {
			// This also catches the InterruptedException thrown when the run is cancelled, so a
			// cancelled run leaves the dialog open as well.
			e.printStackTrace();
			return;
		}

		// Closes the dialog with the OK code only after the run finished without throwing.
		super.okPressed();
	}

	/**
	 * Returns the old child, which is the text of the read-only child label.
	 */
	private String getSelectedChild() {
		return childLabel.getText();
	}

	/**
	 * A null parentLabel means several parents were offered, so the old parent is the selected
	 * item of oldParentCombo.
	 */
	private String getSelectedParent() {
		return (parentLabel != null ? parentLabel.getText() : oldParentCombo.getItem(oldParentCombo.getSelectionIndex()));
	}

	/**
	 * Maps the shown label back to its code through the data stored with setData, so "All" yields
	 * "A" and the others L, M, R or U.
	 */
	private String getSelectedDirection() {
		String direction = directionCombo.getItem(directionCombo.getSelectionIndex());
		return (String)directionCombo.getData(direction);
	}

	/**
	 * Resets the new-extension fields to the old child and parent; when the old parent is not in
	 * parentCombo, indexOf gives -1.
	 */
	private void updateFields() {
		childText.setText(getSelectedChild());
		parentCombo.select(parentCombo.indexOf(getSelectedParent()));
	}

	
	/**
	 * Null until okPressed has rewritten at least one sentence.
	 */
	public String getEditedChild() {
		return editedChild;
	}

	
	public String getEditedParent() {
		return editedParent;
	}
	

}
