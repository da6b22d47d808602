/*
 * Builds the call-flow editor's shared toolbar and View menu. buildActions registers retarget
 * actions for undo, redo, delete, six alignments, and zoom in and out. contributeToToolBar and
 * contributeToMenu then fetch them by id with getAction, so any id they ask for must be registered
 * there first. Print gets no retarget action and is only declared as a global action key.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

public class CallRoutingActionBarContributor extends ActionBarContributor {

  /**
   * @see org.eclipse.gef.ui.actions.ActionBarContributor#buildActions()
   */
  protected void buildActions() {
    addRetargetAction(new UndoRetargetAction());
    addRetargetAction(new RedoRetargetAction());
    // Delete is registered here but is added to neither the toolbar nor the menu below.
    addRetargetAction(new DeleteRetargetAction());
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
    addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));

    // The View menu looks these two up by GEFActionConstants.ZOOM_IN and ZOOM_OUT, so they must
    // stay in this list.
    addRetargetAction(new ZoomInRetargetAction());
    addRetargetAction(new ZoomOutRetargetAction());
  }

  /**
   * @see org.eclipse.gef.ui.actions.ActionBarContributor#declareGlobalActionKeys()
   */
  protected void declareGlobalActionKeys() {
    // Declaring the key lets the active editor's registered print action handle the workbench
    // Print command.
    addGlobalActionKey(ActionFactory.PRINT.getId());
  }

	/**
	 * Populates the ToolBar with the appropriate actions.
	 */
	public void contributeToToolBar(IToolBarManager manager) {
		manager.add(getAction(ActionFactory.UNDO.getId()));
		manager.add(getAction(ActionFactory.REDO.getId()));
		manager.add(new Separator());

		manager.add(new Separator());
		manager.add(getAction(GEFActionConstants.ALIGN_LEFT));
		manager.add(getAction(GEFActionConstants.ALIGN_CENTER));
		manager.add(getAction(GEFActionConstants.ALIGN_RIGHT));
		manager.add(new Separator());
		manager.add(getAction(GEFActionConstants.ALIGN_TOP));
		manager.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
		manager.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
		manager.add(new Separator());

		// The zoom combo takes the page so that it tracks whichever editor is active there.
		manager.add(new ZoomComboContributionItem(getPage()));
		
	}
	
	/**
	 * Populates the Menu with the appropriate actions.
	 */
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
		
		MenuManager viewMenu = new MenuManager(CallFlowResourceHandler.getString("ViewMenu.LabelText")); //$NON-NLS-1$
		viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
		viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
		// The View menu goes straight after the item with id "edit", which must already be in the
		// menu for insertAfter to place it.
		menuManager.insertAfter("edit", viewMenu); //$NON-NLS-1$
	}

}
