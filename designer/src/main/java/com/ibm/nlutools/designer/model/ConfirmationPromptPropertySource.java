/*
 * Shows a CallRouter's confirmation prompts in the Eclipse properties view, one row per prompt.
 * Each row's descriptor uses the prompt object itself as its id. That lets getPropertyValue show
 * the prompt's text and lets the descriptor's cell editor open the edit dialog for it. Values
 * change through those dialogs, not through setPropertyValue, which does nothing.
 */
package com.ibm.nlutools.designer.model;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
The property source for the confirmation prompts.
*/

public class ConfirmationPromptPropertySource implements IPropertySource, IAdaptable
{
  private CallRouter parent;
  private Vector confirmations;

  public ConfirmationPromptPropertySource(CallRouter parent)
  {
    this.parent = parent;
    confirmations = parent.getConfirmationPrompts();
  }

  public Object getEditableValue()
  {
    return this;
  }
    
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    // Rebuilt on every call, so the rows follow the current size of the prompt list.
    PropertyDescriptor[] abc = new PropertyDescriptor[confirmations.size()];
  
    for (int i = 0; i < confirmations.size(); i++)
    {
      ConfirmationPrompt prompt = (ConfirmationPrompt) confirmations.get(i);
      
      Object id = null;
      String shortname = (prompt.shortname == null) ? "DEFAULT" : prompt.shortname;
      
      // The whole list is passed as well. The cell editor uses it to drop other prompts' short
      // names from the choices, or to open the manage dialog for the id that is not a prompt.
      abc[i] = new ConfirmationPromptPropertyDescriptor(prompt, shortname, confirmations);
    }
    
    return abc;
  }
  
  public Object getPropertyValue(Object id)
  {
    // The confirmation prompt itself is selected
    if (id instanceof ConfirmationPrompt)
    {
      ConfirmationPrompt prompt = (ConfirmationPrompt) id;
      return prompt.prompt;
    }
    else
      return "foo";
  }
  
  public boolean isPropertySet(Object id)
  {
    return false;
  }
  
  public void resetPropertyValue(Object id)
  {
  }
  
  public void setPropertyValue(Object id, Object value)
  {
  }
  
  public Object getAdapter(Class adapter)
  {
    return null;
  }
  
  /**
  The text shown for this property source.
  */
  public String toString()
  {
    return "Click to manage prompts";
  }
}
