/*
 * Shows one sentence group on three pages and dispatches undo, redo, copy, cut, paste and select
 * all to the page that is showing. init accepts only a sentence list input; createPages builds the
 * pages and actions, and setSentence loads a group. Pages are loaded only when both pages and a
 * group exist, whichever comes first. The editor is dirty while any page is dirty, and doSave
 * saves each dirty page.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SentenceGroup;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The sentence editor: one sentence group of a sentence list shown on three pages (properties,
 * named entities, parse tree). Page edits are written through the group to the database on save,
 * and the changed values are handed back to the list.
 */
public class SentencePropertiesEditor extends MultiPageEditorPart implements ISentencePropertiesEditor {

	/**
	 * The identifier this editor is registered and opened under.
	 */
	public static final String ID = "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor";

	// Page indexes, as the pages test them against currentPage
	static final int PROPERTIES_PAGE = 0;
	/**
	 * Must match the order of the addPage calls in createPages, because addPage hands out indexes
	 * 0, 1 and 2.
	 */
	static final int NAMED_ENTITY_PAGE = 1;
	static final int PARSE_PAGE = 2;

	// Key binding scopes of the two graph pages
	private static final String[] PAGE_SCOPES = { null, "com.ibm.nlutools.sentenceeditor.namedEntityScope",
			"com.ibm.nlutools.sentenceeditor.parseScope" };

	/**
	 * Null until setSentence; pages are loaded and shown only once it is set.
	 */
	SentenceGroup sentence = null;

	SentenceListEditorInput input = null;

	/**
	 * Null until createPages runs; isDirty and setSentence take null as a sign that no pages exist
	 * yet.
	 */
	PropertiesPage propertiesPage = null;

	NamedEntityPage namedEntityPage = null;

	ParserPage parserPage = null;

	/**
	 * Updated by pageChange; every global action chooses its page by this index.
	 */
	int currentPage = PROPERTIES_PAGE;

	// Names of the properties whose value is ambiguous in the current group
	Vector ambiguous = new Vector();

	/**
	 * Null until createGlobalActions; setGlobalActions does nothing while it is null.
	 */
	Action undoAction = null;

	Action redoAction = null;

	private Action copyAction, cutAction, pasteAction, selectAllAction;

	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Any other input is refused here, so input is always a SentenceListEditorInput once init
		// has passed.
		if (!(editorInput instanceof SentenceListEditorInput))
			throw new PartInitException(SentencePlugin.getResourceString("SentencePropertiesEditor.Invalid_input"));
		super.init(site, editorInput);
		input = (SentenceListEditorInput) editorInput;
		setPartName(SentencePlugin.getResourceString("SentencePropertiesEditor.Title"));
		setTitleToolTip(input.getToolTipText());
	}

	protected void createPages() {
		propertiesPage = new PropertiesPage(this);
		namedEntityPage = new NamedEntityPage(this);
		parserPage = new ParserPage(this);
		// addPage returns the new page's index, so this order gives the values of the page
		// constants.
		setPageText(addPage(propertiesPage.createPageControls(getContainer())),
				SentencePlugin.getResourceString("SentencePropertiesEditor.Properties"));
		setPageText(addPage(namedEntityPage.createPageControls(getContainer())),
				SentencePlugin.getResourceString("SentencePropertiesEditor.Named_Entities"));
		setPageText(addPage(parserPage.createPageControls(getContainer())),
				SentencePlugin.getResourceString("SentencePropertiesEditor.Parse_Tree"));
		// The actions must exist before loadPages, because updateUndoRedo uses undoAction and
		// redoAction.
		createGlobalActions();
		IKeyBindingService keys = getEditorSite().getKeyBindingService();
		// A copy, so adding the parser page's actions does not change the list the named entity
		// page returned.
		Vector pageActions = new Vector(namedEntityPage.getActions());
		pageActions.addAll(parserPage.getActions());
		for (Iterator i = pageActions.iterator(); i.hasNext();)
			keys.registerAction((IAction) i.next());
		// A group set before the pages existed was not loaded by setSentence, so it is loaded
		// here.
		if (sentence != null)
			loadPages();
	}

	private void createGlobalActions() {
		undoAction = new Action() {
			public void run() {
				// The properties page has no undo, so on that page the action only refreshes the
				// enabled state.
				if (currentPage == NAMED_ENTITY_PAGE && namedEntityPage.canUndo())
					namedEntityPage.undo();
				else if (currentPage == PARSE_PAGE && parserPage.canUndo())
					parserPage.undo();
				updateUndoRedo();
			}
		};
		redoAction = new Action() {
			public void run() {
				if (currentPage == NAMED_ENTITY_PAGE && namedEntityPage.canRedo())
					namedEntityPage.redo();
				else if (currentPage == PARSE_PAGE && parserPage.canRedo())
					parserPage.redo();
				updateUndoRedo();
			}
		};
		copyAction = new Action() {
			public void run() {
				// Any page other than the first two falls to the parser page.
				if (currentPage == PROPERTIES_PAGE)
					propertiesPage.copy();
				else if (currentPage == NAMED_ENTITY_PAGE)
					namedEntityPage.copy();
				else
					parserPage.copy();
			}
		};
		cutAction = new Action() {
			// Cut is offered only on the properties page; on the graph pages it does nothing.
			public void run() {
				if (currentPage == PROPERTIES_PAGE)
					propertiesPage.cut();
			}
		};
		pasteAction = new Action() {
			public void run() {
				if (currentPage == PROPERTIES_PAGE)
					propertiesPage.paste();
				else if (currentPage == NAMED_ENTITY_PAGE)
					namedEntityPage.paste();
				else
					parserPage.paste();
			}
		};
		selectAllAction = new Action() {
			public void run() {
				// Does nothing on the properties page.
				if (currentPage == NAMED_ENTITY_PAGE)
					namedEntityPage.selectAll();
				else if (currentPage == PARSE_PAGE)
					parserPage.selectAll();
			}
		};
		updateUndoRedo();
	}

	/**
	 * Hands this editor's global actions to the shared action bars; the contributor calls it
	 * whenever this editor becomes the active one.
	 */
	void setGlobalActions(IActionBars bars) {
		// Before createPages has run there are no actions to hand over.
		if (undoAction == null)
			return;
		bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		bars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
		bars.updateActionBars();
	}

	private void updateUndoRedo() {
		// Both actions are disabled on the properties page, and on a graph page that has nothing
		// to undo or redo.
		undoAction.setEnabled((currentPage == NAMED_ENTITY_PAGE && namedEntityPage.canUndo())
				|| (currentPage == PARSE_PAGE && parserPage.canUndo()));
		redoAction.setEnabled((currentPage == NAMED_ENTITY_PAGE && namedEntityPage.canRedo())
				|| (currentPage == PARSE_PAGE && parserPage.canRedo()));
	}

	/**
	 * Loads a page the first time it is shown for the current sentence, and switches the key
	 * bindings to that page's scope.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		currentPage = newPageIndex;
		// Without a sentence there is nothing to load or draw.
		if (sentence != null)
			showPage(currentPage);
		// The properties page has no scope, so it gets an empty array instead of an array holding
		// null.
		getEditorSite().getKeyBindingService().setScopes(
				PAGE_SCOPES[currentPage] == null ? new String[0] : new String[] { PAGE_SCOPES[currentPage] });
		updateUndoRedo();
	}

	private void showPage(int index) {
		// dataChanged runs only the first time the page is shown for a group, because loadPages
		// clears the flag; drawGraph runs on every visit.
		if (index == NAMED_ENTITY_PAGE) {
			if (!namedEntityPage.isInitialized())
				namedEntityPage.dataChanged();
			namedEntityPage.drawGraph();
		} else if (index == PARSE_PAGE) {
			if (!parserPage.isInitialized())
				parserPage.dataChanged();
			parserPage.drawGraph();
		}
	}

	/**
	 * The properties page is always loaded first: the other pages write their status values
	 * through its widgets.
	 */
	private void loadPages() {
		// Clearing every flag makes the graph pages reload the new group the next time they are
		// shown.
		propertiesPage.setInitialized(false);
		namedEntityPage.setInitialized(false);
		parserPage.setInitialized(false);
		propertiesPage.dataChanged();
		// Only the page that is showing is loaded now; the others wait until pageChange.
		showPage(currentPage);
		updateUndoRedo();
		// Lets the workbench refresh the dirty marker for the newly loaded group.
		fireDirtyChange();
	}

	public void setSentence(SentenceGroup group) {
		// A null group is ignored, and the current sentence stays.
		if (group == null)
			return;
		// Pending edits of the old group are saved only if the user agrees; otherwise they are not
		// written before the group is replaced.
		if (isDirty()
				&& MessageDialog.openQuestion(getSite().getShell(),
						SentencePlugin.getResourceString("SentencePropertiesEditor.Save_title"),
						SentencePlugin.getResourceString("SentencePropertiesEditor.Save_question")))
			doSave(null);
		sentence = group;
		// A new vector for each group, so names from the previous group do not carry over.
		ambiguous = new Vector();
		try {
			for (Iterator i = group.getAmbiguousProperties().iterator(); i.hasNext();)
				ambiguous.add(((PropertyResult) i.next()).getName());
		} catch (Exception e) {
			// If reading fails, ambiguous holds only the names read before the error.
			e.printStackTrace();
		}
		// Before createPages the group is only stored, and createPages loads it.
		if (propertiesPage != null)
			loadPages();
	}

	public void setPosition(int thisSentence, int totalSentence) {
		setPartName(MessageFormat.format(SentencePlugin.getResourceString("SentencePropertiesEditor.Position"),
				new Object[] { Integer.toString(thisSentence), Integer.toString(totalSentence) }));
	}

	/**
	 * Shows the next (or previous) sentence of the list the editor was opened from.
	 */
	void move(boolean forward) {
		ISentenceList list = input.getList();
		// An editor opened without a list cannot move.
		if (list == null)
			return;
		SentenceGroup group = forward ? list.moveNext() : list.movePrev();
		// A null group, at either end of the list, keeps the current sentence.
		if (group != null)
			setSentence(group);
	}

	/**
	 * Hands changed property values (name to value) on to the sentence list.
	 */
	public void sentenceChanged(HashMap changes) {
		if (input != null && input.getList() != null)
			input.getList().sentenceChanged(changes);
	}

	public void fireDirtyChange() {
		// syncExec runs the notice on the display thread and waits for it, so callers on other
		// threads can use this method.
		getSite().getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				firePropertyChange(PROP_DIRTY);
			}
		});
	}

	public boolean isDirty() {
		// False until the pages exist.
		return propertiesPage != null
				&& (propertiesPage.isDirty() || namedEntityPage.isDirty() || parserPage.isDirty());
	}

	public void doSave(IProgressMonitor monitor) {
		if (propertiesPage.isDirty())
			propertiesPage.save(monitor);
		if (namedEntityPage.isDirty())
			namedEntityPage.save(monitor);
		if (parserPage.isDirty())
			parserPage.save(monitor);
		// After saving, the pages report their new dirty state to the workbench.
		fireDirtyChange();
	}

	/**
	 * Save As is not offered, as isSaveAsAllowed states.
	 */
	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		// The pages are null if createPages never ran, so each one is checked.
		if (namedEntityPage != null)
			namedEntityPage.dispose();
		if (parserPage != null)
			parserPage.dispose();
		super.dispose();
	}
}
