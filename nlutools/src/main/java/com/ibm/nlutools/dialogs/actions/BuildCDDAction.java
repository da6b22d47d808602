package com.ibm.nlutools.dialogs.actions;

import com.ibm.nlutools.INLUBuildAction;
import com.ibm.nlutools.dialogs.BuildCDD;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The CDD build can be started from a workbench menu, through INLUBuildAction with a caller's
 * shell, or as a plain Action using the shell given to setShell.
 */
public class BuildCDDAction 
	extends Action
	implements IWorkbenchWindowActionDelegate, INLUBuildAction {

	private IWorkbenchWindow window;
	private Shell shell;

	/**
	 * The constructor.
	 */
	public BuildCDDAction() {
		// The icon is read from the com.ibm.nlutools.dialogs bundle; getBundle returns null if
		// that bundle is not installed.
		setImageDescriptor(ImageDescriptor.createFromURL(
		Platform.getBundle("com.ibm.nlutools.dialogs")
			.getEntry("icons/CDDModelBuild.gif")));				   
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		(new BuildCDD(window.getShell())).open();
	}

	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * We can use this method to dispose of any system
	 * resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * We will cache window object in order to
	 * be able to provide parent shell for the dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		// init must run before run(IAction), which takes its parent shell from this window.
		this.window = window;
	}
	/**
	 * @see INLUBuildAction#run(Shell)
	 */
	public void run(Shell shell) {
		// A null shell does nothing, so no dialog is created without a parent.
		if(shell != null)
			(new BuildCDD(shell)).run();
	}

	/**
	 * @see INLUBuildAction#open(Shell)
	 */
	public void open(Shell shell) {
		if(shell != null)
			(new BuildCDD(shell)).open();
	}

  /**
   * This name also serves as the action's text and tool tip.
   */
  public String getName() {
    return "CDD Build";
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#getToolTipText()
   */
  public String getToolTipText() {
    return getName();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#getText()
   */
  public String getText() {
    return getName();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run() {
    // Uses the shell given to setShell; until it is called the field is null and nothing opens.
    open(shell);
  }

  public void setShell(Shell shell) {
    this.shell = shell;
  }
 

}
