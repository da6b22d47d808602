package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

/**
 * A page of the sentence properties editor, with its own controls, save and dirty state.
 */
public interface ISentencePage
{
	/**
	 * Create the page's controls inside the given parent.
	 */
	public Composite createPageControls(final Composite parent);
	/**
	 * Called when the page's underlying data has changed
	 */
	public void dataChanged();
	
	/**
	 * Save this page's data
	 */
	public void save(final IProgressMonitor monitor);
	/**
	 * @return	the "dirty" flag of this page
	 */
	public boolean isDirty();
	
	/**
	 * Items currently shown by the page; may be null before the page is prepared.
	 */
	public Vector getItems();
	
	/**
	 * Redraw hook for pages that show a graph.
	 */
	public void drawGraph();
}
