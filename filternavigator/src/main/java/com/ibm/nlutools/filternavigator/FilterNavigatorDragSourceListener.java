package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

//Implementation of a DragSourceListener
///////////////////////////////////////
class FilterNavigatorDragSourceListener extends DragSourceAdapter 
{
    private final FilterNavigator parent; 

    FilterNavigatorDragSourceListener (FilterNavigator parent) { 
        this.parent = parent; 
    } 
      
	/* Method declared on DragSourceListener */
	// Drag starts
	public void dragStart(DragSourceEvent event) 
	{
		// Get the selected items in the drag source
		StructuredSelection selection = (StructuredSelection) parent.currentSelection;
		// Reads the navigator's cached currentSelection rather than the viewer's live selection;
		// the cast requires it to be a StructuredSelection.
		Object[] selectedObjects = selection.toArray();
		// Starts true so the loop runs; an empty selection leaves it true and the drag goes ahead
		// with no items.
		event.doit = true;
		
		// Determine if all objects selected allow DnD. 
		if (selectedObjects == null) 
		{
			event.doit = false;
		} 
		else
		{
			// selected objects must conform to:
			//	non-null
			//	TreeObjects
			//	not "<NONE>"
			//	The parent has dbname "ACTION"
			int i = 0;
			// Stops at the first item that fails, so one bad item cancels the whole drag.
			while (event.doit && i < selectedObjects.length)
			{
				Object item = selectedObjects[i];
				// Checks run in order, so each cast is reached only after the instanceof test
				// before it has passed.
				event.doit = (item != null)
						&& (item instanceof TreeObject)
						&& !((TreeObject) item).getName().equals("<NONE>")
						&& ((TreeObject) item).getParent() != null
						&& ((TreeObject) item).getParent() instanceof PropertyTreeParent
						&& ((PropertyTreeParent) ((TreeObject) item).getParent()).getDBName().equals("ACTION");
				i++;
			}
		}
		
		// Call super-class method.  This is a no-op.
		super.dragStart(event);
	}

	/* Method declared on DragSourceListener */
	// Drag set data
	public void dragSetData(DragSourceEvent event) 
	{
		StructuredSelection selection = (StructuredSelection) parent.currentSelection;
		// Each element is cast to TreeObject unchecked, which relies on dragStart having accepted
		// only TreeObjects.
		StringBuffer sb = new StringBuffer();
		Object[] selectedObjects = selection.toArray();
		// Names are joined with single spaces, so two items "a" and "b" give "a b"; a name that
		// contains a space cannot be split back apart.
		for (int i = 0; i < selectedObjects.length; i++)
		{
			if (i > 0)
				sb.append(' '); // separate adjacent strings by a single space
								// separator
			sb.append(((TreeObject)selectedObjects[i]).getName());
		}
		event.data = sb.toString();
		
		super.dragSetData(event);
	}
}
