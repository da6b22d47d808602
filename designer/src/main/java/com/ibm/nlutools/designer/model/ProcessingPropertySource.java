package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Processing specific property page functionality.
 */
public class ProcessingPropertySource extends EditablePropertySource implements IPropertySource {

    /**
     * Titles for the items of the properties page tab.
     */
    public static String items[] = { CallFlowResourceHandler.getString("Properties.Notes") };
    
    /**
     * Size of the items list
     */
    public static final int itemSz = 1;
    
    /**
     * Used to set the standard text descriptors.
     */
    protected static IPropertyDescriptor[] descriptors = { 
        new TextPropertyDescriptor( ID, CallFlowResourceHandler.getString("Properties.ID") ),
        new TextPropertyDescriptor( ID_TEXT, CallFlowResourceHandler.getString("Properties.ProcessDescription") ),
        new TextPropertyDescriptor( ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name") ), 
        new TextPropertyDescriptor( items[0], items[0] ),
        new TextPropertyDescriptor( ID_AUDIO, CallFlowResourceHandler.getString("Properties.ProcessingFile") )
        };

    /**
     * Used to set the item text descriptors.
     */
    protected Vector mItems;
    
    /**
     * Constructor
     * @param items - items for this processing object.
     */
    public ProcessingPropertySource( String mId, String mType, String mText, String mBackId, Vector items, String audio ) {
        
        super( mId, mType, mText, mBackId, audio, null );
        // Copies only the first itemSz entries, so the items vector passed in must hold at least
        // itemSz Strings. Each entry is copied into a new String, so edits here do not change the
        // model's vector until setItems is called.
        mItems = new Vector(itemSz);

        for( int i = 0; i < itemSz; ++i )
            mItems.add( new String( (String)items.get(i) ) );
    }

    /**
     * Get the first property source that has any properties that are modifiable.<br>
     * Here we return the Processing properpty class that has the items properties.
     */
    public Object getEditableValue() {
        return this;
    }

    /**
     * Get the property descriptors.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }

    /**
     * Get the property value.
     */
    public Object getPropertyValue(Object id) {
        // Item titles double as property IDs, so a matching ID returns a copy of that item's text.
        // Any other ID falls through to the base class.
        for( int i = 0; i < itemSz; ++i )
            if( items[i].equals( id ) )
                return new String( (String) mItems.get(i) );

        return super.getPropertyValue( id );
    }
    
    /**
     * Return all the items text for this processing object.
     */
    public Vector getItems() {
        return mItems;
    }
    
    /**
     * Set a single item text for this object.
     */
    public void setItem( final String newItem, final int Id )
    { mItems.set( Id, new String(newItem) ); }

    /**
     * Is the property value set.
     */
    public boolean isPropertySet(Object id) {
        // Item properties always report themselves as set.
        for( int i = 0; i < itemSz; ++i )
            if ( items[i].equals( id ) )
                return true;
                    
        return super.isPropertySet( id );
    }

    /**
     * Reset the property value.
     */
    public void resetPropertyValue(Object id) {
    }

    /**
     * Set the property value.
     * @param id represents the values for the item text.
     * @param value represents the property modifications made by the user.
     */
    public void setPropertyValue(Object id, Object value) {  
        // An item is updated locally and then also passed to the base class, which sees every ID.
        for( int i = 0; i < itemSz; ++i )
            if ( items[i].equals( id ) )
                mItems.set( i, new String((String) value) );
        
        super.setPropertyValue( id, value );
    }

    /**
     * Return this object name. 
     */
    public String toString() {
        return CallFlowResourceHandler.getString("Properties.Processing");
    }
}
