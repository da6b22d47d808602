package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for sentence editor pages; keeps the current items, a dirty flag and a per-page cache of
 * items keyed by the group's string form.
 */
public abstract class AbstractSentencePage implements ISentencePage
{
	// Access to our parent for querying
	protected SentencePropertiesEditor parent = null;
	// Dirty flag
	protected boolean	DIRTY = false;
	
	protected boolean initialized = false;
	
	protected Vector items = null;
	
	protected PageCache sentenceCache = null;
	
	private int cacheSize = 100;
	// By default, we have an empty object
	protected AbstractSentencePage ()
	{
		sentenceCache = new PageCache(cacheSize);
	}
	
	/**
	 * Builds the controls of this page.
	 */
	abstract public Composite createPageControls(Composite parent);

	public void cacheSentence(SentenceGroup sg) {
		cacheSentence(sg, true);
	}

	/**
	 * Add a sentence group to the cache, either loading its items or
	 * using the current items.
	 */
	private synchronized void cacheSentence(final SentenceGroup sg, final boolean load)
	{
		// If sg is null or if sg is already in the cache, return
		if((sg == null) || (this.sentenceCache.containsKey(sg.toString())))
			return;
		// With load false the page's current items are cached as they stand, so the caller must
		// have filled items for sg first.
		Vector temp = null;
		if(load)
			temp = getItemsFromSentence(sg, null);
		else
			temp = items;
		
		if(temp != null && temp.size() > 0)
		{		
			// Add the just-retrieved vector to the cache
			sentenceCache.put(sg.toString(), temp);
		}
	}
	
	/**
	 * Check if some SentenceGroup is in the cache
	 */
	protected synchronized boolean isCached(final SentenceGroup sg)
	{
		// sg is null, return false
		// else return if there is a mapping for this group in the cache
		return (sg == null) ? false : this.sentenceCache.containsKey(sg.toString());
	}
	
	/**
	 * Retrieve what's cached for sg
	 */
	protected Vector getCached(final SentenceGroup sg)
	{
		// Callers check isCached first; a null sg throws here, and this read is not synchronized
		// like the others.
		return (Vector) sentenceCache.get(sg.toString());
	}
	
	// Set the items attribute from the given SentenceGroup, using the cache
	// when possible. The work is farmed out to getItemsFromSentence
	// (done so by derived classes).
	protected void prepareSentenceItems(final SentenceGroup sentence)
	{
		// Items start empty and initialized is set before the fetch, so a failed or interrupted
		// fetch leaves an empty vector and the page still counts as initialized.
		items = new Vector();
		initialized = true;
		
		// Create an Eclipse runnable object (implements the Runnable interface but
		// has a 'monitor' parameter that allows the run method to be monitored)
		// for submission to the background thread
		IRunnableWithProgress monitoredItemGetter = new IRunnableWithProgress() 
		{
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				// Runs on the background thread started below and replaces items when done.
				items = getItemsFromSentence(sentence, monitor);
			}
		};
		
		try
		{
			// first check if this SG is in the PageCache
			if(isCached(sentence)) {
				items = getCached(sentence);
			}else {
				// if not, grab all of the info from elsewhere
				// get the background thread and tell it to do some work.
				// users of Eclipse should recognize the parameter list... these
				// correspond to a monitor dialog popup with progress and a message.
				parent.getSite().getWorkbenchWindow().run(true, false, monitoredItemGetter);
				// we just went through a heavyweight process, so we are going
				// to cache it
				cacheSentence(sentence, false);
			}
		}
		catch(Exception e)
		{
			// Any failure, including InvocationTargetException from the runnable, is only printed;
			// items then keeps whatever it held.
			e.printStackTrace();
		}
	}

	/**
	 * Monitor is null when called for caching without a progress dialog.
	 */
	protected abstract Vector getItemsFromSentence(SentenceGroup sentence, IProgressMonitor monitor);


	/**
	 * @return	the state of the Initialized flag
	 */
	public boolean isInitialized() 
	{
		return initialized;
	}

	/**
	 * @param initialized	the new state of the Initialized flag
	 */
	public void setInitialized(boolean initialized) 
	{
		this.initialized = initialized;
	}
	
	public void setDirty(final boolean dirty) {
		DIRTY = dirty;
	}
	
	public abstract void dataChanged();
	
	public abstract void save(final IProgressMonitor monitor);

	@Override
	public boolean isDirty() {
		return DIRTY;
	}

	@Override
	public Vector getItems() {
		return items;
	}

	/**
	 * Does nothing by default; derived classes that draw graphs override this
	 */
	public void drawGraph() {
	}
	
	

}
