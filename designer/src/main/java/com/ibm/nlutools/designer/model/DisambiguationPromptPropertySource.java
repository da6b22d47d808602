package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.dialogs.AddEditDisambiguationPromptDialog;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Disambiguation Prompt Property source to display the disambiguation prompts in
 * the properties pane when in a call router.
 */
public class DisambiguationPromptPropertySource implements IPropertySource, IAdaptable{

    private CallRouter parent;
    private Vector disambiguations;
    
    /**
     * Constructor for dynamically creating a disambiguation prompt propery source
     * @param parent    Parent call router
     */
    public DisambiguationPromptPropertySource(CallRouter parent) {
        this.parent = parent;
        // This holds the router's list itself, not a copy, so descriptors built from it always
        // reflect the current prompts.
        disambiguations = parent.getDisambiguationPrompts();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
     */
    public Object getEditableValue() {
        return this;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // One descriptor per prompt, each using the prompt object itself as its property id, so
        // getPropertyValue can cast the id back.
        PropertyDescriptor[] newDesc = new PropertyDescriptor[disambiguations.size()];
        for (int x=0; x < disambiguations.size(); x++) {
            DisambiguationPrompt toView = (DisambiguationPrompt)disambiguations.get(x);
            String key = null;
            String oneValue = null;
            String twoValue = null;
            // A prompt with neither destination is shown as the default entry.
            if (toView.firstDestination == null && toView.secondDestination == null) {
                key = "DEFAULT";
            } else {
                oneValue = toView.firstDestination;
                // A missing second destination is shown with the dialog's ANYTHING label, e.g. a
                // first destination "Sales" with no second gives "Sales,<ANYTHING>".
                twoValue = toView.secondDestination == null ? AddEditDisambiguationPromptDialog.ANYTHING : toView.secondDestination;
                key = oneValue + "," + twoValue;
            }            
            newDesc[x] = new DisambiguationPromptPropertyDescriptor(toView, key, disambiguations);
        }
        
        return newDesc;
    }

    
    /**
     * Returns the value of the property with the given id
     * @param id    id of the property to be returned
     * @return  returns the value of the property
     */
    public Object getPropertyValue(Object id) {
        if (id instanceof DisambiguationPrompt) {
            DisambiguationPrompt toView = (DisambiguationPrompt)id;
            return toView.prompt;
        }
        
        // Ids that are not prompts show an empty value rather than null.
        return "";
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
     */
    public boolean isPropertySet(Object id) {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
     */
    public void resetPropertyValue(Object id) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object id, Object value) {

    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // This text is what the properties pane shows for the collapsed disambiguation entry.
        return "Click to manage prompts";
    }       
}
