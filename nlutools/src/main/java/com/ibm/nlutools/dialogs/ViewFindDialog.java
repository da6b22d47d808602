package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFindTarget;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Prompts the user to enter text to search for within a particular view.
 */
public class ViewFindDialog extends Dialog implements SelectionListener {

	private Shell parentShell;
	private Shell ourShell = null;
	private String title = null;
	private Image image = null;
	/**
	 * Set only through updateTarget; the find target counts as editable only when both this flag
	 * and the target itself allow it.
	 */
	protected boolean fIsTargetEditable = false;
	protected IFindTarget fTarget = null;
	
	/**
	 * View find dialog constructor.
	 * 
	 * @param parentShell parent of the dialog
	 */
	public ViewFindDialog(Shell parentShell) {
		
		super(parentShell);
		this.parentShell = parentShell;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
	
		super.configureShell(newShell);
		this.ourShell = newShell;
		// With the single-argument constructor the title and image are still null here; a null
		// title is not applied.
		if (title != null)
			this.ourShell.setText(title);
		this.ourShell.setImage(image);
	}
	
	/**
	 * View find dialog constructor with a custom title and image.
	 * 
	 * @param parentShell parent of the dialog
	 * @param title custom title to use for the dialog
	 * @param image custom image to use for the dialog
	 */
	public ViewFindDialog(Shell parentShell, String title, Image image) {
		
		super(parentShell);
		this.parentShell = parentShell;
		this.title = title;
		this.image = image;
	}

	/**
	 * Reads parent shell.
	 */
	public Shell getParentShell() {
	
		return super.getParentShell();
	}

	/**
	 * @param newTarget find target
	 * @param isTargetEditable true if user can edit the find target
	 */
	public void updateTarget(IFindTarget newTarget, boolean isTargetEditable) {
		
		this.fIsTargetEditable = isTargetEditable;
		this.fTarget = newTarget;
	}

	/**
	 * Reads if the find target is editable.
	 */
	protected boolean isEditable() {
	
		// A null target is never editable.
		boolean canEditTarget =
			(fTarget == null) ? false : fTarget.isEditable();
		return fIsTargetEditable && canEditTarget;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {}
	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}
}
