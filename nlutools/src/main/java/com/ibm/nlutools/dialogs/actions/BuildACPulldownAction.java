/*
 * Supplies a workbench pulldown delegate: a plain click on the button calls run on a BuildAC made
 * with the window's shell, while the dropdown offers two push items, the first calling open and
 * the second calling run on a BuildAC made with the parent control's shell. getMenu first disposes
 * whatever menu, items and images the last call built, then builds them afresh, so only one menu
 * is live at a time. init must be called before run, since run reads the cached window.
 */
package com.ibm.nlutools.dialogs.actions;

import com.ibm.nlutools.dialogs.BuildAC;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
* Sets up the pull-down menu with the AC build entries.
*/

public class BuildACPulldownAction
  implements IWorkbenchWindowPulldownDelegate {
  
  private IWorkbenchWindow window;
  private Control parent;
  /**
   * The menu cache object that will need to be released when the pull-down
   * action object is disposed.
   */
  private Menu menu;
  /**
   * Filled by getMenu with exactly two items; dispose walks it to free each item and the image it
   * was given.
   */
  private MenuItem[] items;

  /**
   * @see IActionDelegate#run(IAction)
   */
  public void run(IAction action) {
    (new BuildAC(window.getShell())).run();
  }
  
  /**
   * @see IActionDelegate#selectionChanged(IAction, ISelection) 
   */
  public void selectionChanged(
    IAction action,
    ISelection selection) {
	}
  
  
  /**
   * @see IActionDelegate#dispose()
   */
  public void dispose() {
    if(items != null)
      for(int i=0;i<items.length;i++) {
        if((items != null ) && (items[i].getImage() != null)) {
          // The image came from createImage in getMenu, so this class owns it and must release it.
          items[i].getImage().dispose();
        }
        if(items != null)
          items[i].dispose();
      }
    if(menu != null) menu.dispose();
  }
  
  /**
   * @see IActionDelegate#init(IWorkbenchWindow) 
   */
  public void init(IWorkbenchWindow window) {
    this.window = window;
  }
  
  /**
   * @see IMenuCreator#getMenu(Control)
   */
  public Menu getMenu(final Control parent) {
    this.parent = parent;
    // Frees the menu, items and images left from the previous call before new ones replace the
    // references.
    dispose();
    menu = new Menu(parent);
    items = new MenuItem[2];

    items[0] = new MenuItem(menu, SWT.PUSH);
    items[0].setImage(ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.nlutools.dialogs")
        .getEntry("icons/ACModelBuild.gif")).createImage());
    items[0].setText(Messages.getString("BuildACPulldownAction.Build..._1")); //$NON-NLS-1$
    items[0].addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
        	new BuildAC(parent.getShell()).open();
        }});
    
    items[1] = new MenuItem(menu, SWT.PUSH);
    items[1].setImage(ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.nlutools.dialogs")
        .getEntry("icons/ACModelBuild.gif")).createImage());
    items[1].setText(Messages.getString("BuildACPulldownAction.Build_AC_2")); //$NON-NLS-1$
    items[1].addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
        	new BuildAC(parent.getShell()).run();
        }});
    
    return menu;
  }

	
}
