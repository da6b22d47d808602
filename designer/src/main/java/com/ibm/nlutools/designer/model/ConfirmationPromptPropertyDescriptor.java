package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.dialogs.AddEditConfirmationPromptDialog;
import com.ibm.nlutools.designer.dialogs.ManageConfirmationPromptsDialog;

import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
The property descriptor for the confirmation prompts.
*/

public class ConfirmationPromptPropertyDescriptor extends PropertyDescriptor
{
  Vector prompts;

  // This is either a ConfirmationPrompt object or another id
  Object id = null;

  /**
  The constructor.<p>
  
  @param id  The id (ConfirmationPrompt or other) for this descriptor.
  @param displayName  The display name for this descriptor.
  @param prompts  The confirmation prompts.
  */
  public ConfirmationPromptPropertyDescriptor(Object id, String displayName, Vector prompts)
  {
    super(id, displayName);
    this.id = id;
    this.prompts = prompts;
  }
  
  /**
  Creates a new CellEditor which is capable of editing the property of 
  type represented by this property descriptor. 
  <p>
  Overridden here from base class implementation (return null), to
  create an editor which opens a dialog for editing confirmation prompts.
  </p>

  @param parent  The parent SWT control for the CellEditor.
  @return a new CellEditor.
  */
  public CellEditor createPropertyEditor(Composite parent) 
  {
    return new DialogCellEditor(parent)
    {
	  protected Object openDialogBox(Control cellEditorWindow)
	  {
	    // We are editing a particular prompt
	    if (id instanceof ConfirmationPrompt)
	    {
          ConfirmationPrompt prompt = (ConfirmationPrompt) id;
	      CallRoutingEditor editor = CallRoutingEditor.getCurrentEditor();
	  	  // The list starts as every destination short name, then drops names already taken by
	  	  // prompts, then re-adds this prompt's own name so its current value stays selectable.
	  	  Vector dests = editor.getDestinations();
		  Vector shorts = new Vector();
		  
		  // Get the existing list of unique short names
		  for (int i = 0; i < dests.size(); i++)
	        shorts.add(((Destination) dests.get(i)).shortname);
		  // Remove the names for all prompts
		  for (int i = 0; i < prompts.size(); i++)
		    shorts.remove(((ConfirmationPrompt) prompts.get(i)).shortname);
		  // Add the current one
		  shorts.add(prompt.shortname); 
	  	  	
		  new AddEditConfirmationPromptDialog(cellEditorWindow.getShell(), 
		                                      prompt, shorts).open();
	    }
	    // Must be managing all prompts
	    else
	    {
		  new ManageConfirmationPromptsDialog(cellEditorWindow.getShell(),
		                                      prompts).open();
	    }
					 
		// The dialogs edit the prompt objects themselves; this return value only marks that a
		// value exists.
		return new Integer(0);
      }
    };
  } 
}
