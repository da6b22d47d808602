/*
 * Supplies the action-bar contributions for the multi-page sentence properties editor. It
 * remembers the active SentencePropertiesEditor so that the Previous and Next toolbar actions can
 * call its move method. When a page switches, it points the workbench's global edit actions at
 * that page's text-editor actions, or clears them. The constructor builds every action, so the
 * toolbar contribution can add them directly.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors. 
 * Responsible for the redirection of global actions to the active editor. 
 * Multi-page contributor replaces the contributors for the individual editors in the multi-page editor.
 */
public class SentencePropertiesEditorContributor extends MultiPageEditorActionBarContributor {
	/**
	 * The page last passed to setActivePage, kept so repeated activations of the same page are
	 * skipped.
	 */
	private IEditorPart activeEditorPart;
	private Action sampleAction;
	/**
	 * The whole editor, as distinct from activeEditorPart (the page); null when the active editor
	 * is not a SentencePropertiesEditor.
	 */
	private SentencePropertiesEditor activeEditor;
	private Action previousAction, nextAction;

	/**
	 * Creates a multi-page contributor.
	 */
	public SentencePropertiesEditorContributor() {
		super();
		createActions();
	}


	/**
	 * Returns null for a null editor, which clears the matching global handler in setActivePage.
	 */
	protected IAction getAction(ITextEditor editor, String actionId) {
		return (editor == null ? null : editor.getAction(actionId));
	}

	/**
	 * The shared action bars get the global actions of the sentence editor that became active.
	 */
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// Recorded before handing over action bars, so the Previous and Next actions act on this
		// editor.
		activeEditor = (part instanceof SentencePropertiesEditor) ? (SentencePropertiesEditor) part : null;
		if (activeEditor != null && getActionBars() != null)
			activeEditor.setGlobalActions(getActionBars());
	}

	/* (non-JavaDoc)
	 * Method declared in MultiPageEditorActionBarContributor.
	 */
	public void setActivePage(IEditorPart part) {
		if (activeEditorPart == part)
			return;
		
		activeEditorPart = part;

		IActionBars actionBars = getActionBars();
		if (actionBars != null) {

			// A page that is not an ITextEditor clears all nine global handlers below.
			ITextEditor editor = (part instanceof ITextEditor) ? (ITextEditor) part : null;

			actionBars.setGlobalActionHandler(
				"delete",
				getAction(editor, "delete"));
			actionBars.setGlobalActionHandler(
				"undo",
				getAction(editor, "undo"));
			actionBars.setGlobalActionHandler(
				"redo",
				getAction(editor, "redo"));
			actionBars.setGlobalActionHandler(
				"cut",
				getAction(editor, "cut"));
			actionBars.setGlobalActionHandler(
				"copy",
				getAction(editor, "copy"));
			actionBars.setGlobalActionHandler(
				"paste",
				getAction(editor, "paste"));
			actionBars.setGlobalActionHandler(
				"selectAll",
				getAction(editor, "selectAll"));
			actionBars.setGlobalActionHandler(
				"find",
				getAction(editor, "find"));
			actionBars.setGlobalActionHandler(
				"bookmark",
				getAction(editor, "bookmark"));
			// Pushes the changed handlers to the workbench UI.
			actionBars.updateActionBars();
		}
	}

	private void createActions() {
		sampleAction = new Action() {
			// Placeholder action that does nothing.
			public void run() {
			}
		};
		sampleAction.setText("Sample Action");
		sampleAction.setToolTipText("Sample Action tool tip");
		// Looks up the named image from the workbench's shared images, so the workbench must exist
		// when the contributor is constructed.
		sampleAction.setImageDescriptor(PlatformUI.getWorkbench().
			getSharedImages().getImageDescriptor(
				"IMG_OBJS_TASK_TSK"));
		// Labels come from the plugin's resource bundle, or are the key itself when not found;
		// with no sentence editor active, both actions do nothing.
		previousAction = new Action(SentencePlugin.getResourceString("SentencePropertiesEditor.Previous")) {
			public void run() {
				if (activeEditor != null)
					activeEditor.move(false);
			}
		};
		nextAction = new Action(SentencePlugin.getResourceString("SentencePropertiesEditor.Next")) {
			public void run() {
				if (activeEditor != null)
					activeEditor.move(true);
			}
		};
	}

	public void contributeToMenu(IMenuManager manager) {
		// Inserts an empty "Editor Menu" submenu at the front of the additions group.
		manager.prependToGroup("additions", new MenuManager("Editor &Menu"));
	}

	public void contributeToToolBar(IToolBarManager manager) {
		// Toolbar order is separator, sample action, previous, then next.
		manager.add(new Separator());
		manager.add(sampleAction);
		manager.add(previousAction);
		manager.add(nextAction);
	}
}
