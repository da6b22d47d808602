/*
 * Collects named call destinations, each a name and a URL or phone number, into a map and lists
 * them in a two-column table. Typing in either text field and selecting a table row both call
 * refresh, which sets the error message and enables Add and Remove. addDestination writes the
 * trimmed name into both the table's first column and the map key, so Remove can find the map
 * entry from the selected row. getDestinations adds any pending entry through the same path before
 * returning the map.
 */
package com.ibm.nlutools.designer.wizards;

import com.ibm.nlutools.designer.CallRoutingEditor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DestinationSetupWizardPage extends WizardPage
{
    /**
     * Constructor -- call super with 'Destination Setup Page'
     */
    public DestinationSetupWizardPage()
    {
        super( "Destination Setup Page") ;
    }

    /**
     * Create the control for this page.
     */
    public void createControl( Composite par)
    {
        // Enter in either text field adds the destination when Add is enabled; clearing doit
        // cancels the traversal Enter would otherwise trigger, even when nothing was added.
        TraverseListener tl = new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e)
            {
                if (e.character == SWT.CR)
                {
                    if (addButton.getEnabled() == true)
                        addDestination() ;
                    e.doit = false ;
                }
            }
        } ;
        
        Composite composite = new Composite( par, SWT.NONE) ;

        // Set the main control
        setControl(composite);
        
        // The outer grid has two columns: the help label and the group span both, and the table
        // sits below them.
        GridLayout gl = new GridLayout() ;
        gl.numColumns = 2 ;
        composite.setLayout(gl);
    
        // Follow with the first line of help text
        // Allow this label to span the full table width    
        Label l = new Label(composite, SWT.NONE) ;
        GridData gd = new GridData() ;
        gd.horizontalSpan = 2 ;
        l.setLayoutData(gd) ;
        l.setText("Add destinations by filling in the information below and pressing 'Add New Destination'.") ;
        
        // Add a group to hold all of the destination info
        Group g = new Group(composite, SWT.NONE) ;
        gd = new GridData(GridData.FILL_HORIZONTAL) ;
        gd.horizontalSpan = 2 ;
        g.setLayoutData(gd) ;
        g.setText("New Destination") ;
        
        // The group's own two-column grid pairs each label with its text field; the two buttons
        // then fill one row, each aligned to the end of its cell.
        gl = new GridLayout() ;
        gl.numColumns = 2 ;
        g.setLayout(gl) ;
        
        l = new Label(g, SWT.NONE) ;
        l.setText("Name: ") ;
        
        shortnameText = new Text(g, SWT.BORDER) ;
        shortnameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;
        // Keystrokes in the name field pass through the verify listener shared from
        // CallRoutingEditor before any modify event reaches refresh.
        shortnameText.addVerifyListener(CallRoutingEditor.destinationVerifyListener) ;
        shortnameText.addTraverseListener(tl) ;
        shortnameText.addModifyListener(new ModifyListener()
        {        
            public void modifyText(ModifyEvent e)
            {
                // The duplicate check runs on every edit, so Add turns off as soon as the typed
                // name matches an existing one.
                refresh() ;
            }
        }) ;
        
        l = new Label(g, SWT.NONE) ;
        l.setLayoutData(new GridData()) ;
        l.setText("Destination URL/Phone #:") ;
        
        urlText = new Text(g, SWT.BORDER) ;
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)) ;
        urlText.addModifyListener(new ModifyListener()
        {        
            public void modifyText(ModifyEvent e)
            {
                refresh() ;
            }
        }) ;
        urlText.addTraverseListener(tl) ;
        
        addButton = new Button(g, SWT.NONE) ;
        addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END)) ;
        addButton.setText("Add New Destination") ;
        addButton.addSelectionListener(new SelectionListener()
        {        
            public void widgetSelected(SelectionEvent e)
            {
                addDestination() ;
            }
        
            public void widgetDefaultSelected(SelectionEvent e)
            {}
        }) ;
     
        removeButton = new Button(g, SWT.NONE) ;
        removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END)) ;
        removeButton.setText("Remove Destination") ;
        removeButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Remove is enabled only while getSelectionIndex is not -1, so this index names a
                // real row.
                TableItem ti = destinationTable.getItem(destinationTable.getSelectionIndex()) ;

                // Remove from the table and from the map
                map.remove(ti.getText(0)) ;
                destinationTable.remove(destinationTable.getSelectionIndex()) ;
                
                // With the row gone there is no selection, so Remove is disabled; Add may turn on
                // again if the typed name was the one just removed.
                refresh() ;
            }
        
            public void widgetDefaultSelected(SelectionEvent e)
            {} 
        }) ;
        
        // Add a table to hold the destinations
        destinationTable = new Table( composite, SWT.BORDER | SWT.FULL_SELECTION ) ;
        gd = new GridData( GridData.FILL_BOTH ) ;
        gd.horizontalSpan = 10 ;
        gd.grabExcessHorizontalSpace = true ;
        gd.grabExcessVerticalSpace = true ;
        destinationTable.setLayoutData(gd) ;
     
        destinationTable.setLinesVisible(true) ;
        destinationTable.setHeaderVisible(true) ;

        destinationTable.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                refresh() ;
            }
        
            public void widgetDefaultSelected(SelectionEvent e)
            {}
        
        }) ;

        TableColumn column = new TableColumn( destinationTable, SWT.NONE ) ;
        // The column widths are fixed in pixels, 100 for the name and 378 for the destination.
        column.setWidth(100) ;
        column.setText( "Name" );

        column = new TableColumn( destinationTable, SWT.NONE ) ;
        column.setWidth(378) ;
        column.setText( "Destination" ) ;
        
        addButton.setFocus() ;
        
        // Both fields start empty, so this first pass disables Add and Remove.
        refresh() ;
    }

    /**
     * Add a new destination to the destination table.
     */
    private void addDestination()
    {
        // Add's enabled state carries refresh's rules, so an empty or duplicate name is never
        // stored, whether the call comes from Enter, the button or getDestinations.
        if (addButton.getEnabled() == false)
            return ;
        
        // Only the name is validated; an empty URL or phone number is stored as an empty string.
        String phone = urlText.getText().trim();
        TableItem ti = new TableItem( destinationTable, SWT.NONE ) ;
        ti.setText(0, shortnameText.getText().trim()) ;
        ti.setText(1, (phone)) ;
        
        // Add to the map
        String name = shortnameText.getText().trim() ;
        // The key is the same trimmed string written to column 0, which lets Remove delete the
        // entry by row text.
        map.put(name, phone) ;
        
        // Clearing the fields fires their modify listeners, and refresh then disables Add until a
        // new name is typed.
        shortnameText.setText("") ;
        urlText.setText("") ;
        
        shortnameText.setFocus() ;
    }
    
    /**
     * Refresh status message, add/remove buttons
     */
    private void refresh()
    {
        // Modify listeners can fire while createControl is still building widgets, so refresh
        // waits until all of these exist; removeButton is created before the table, so a non-null
        // table implies it too.
        if ( (urlText == null)
                || (shortnameText == null)
                || (addButton == null) 
                || (destinationTable == null) ) 
            return ;
        
        if ( shortnameText.getText().trim().length() != 0 ) {
            
            // Check to see if this destination already exists
            Set keys = map.keySet() ;
            boolean exists = false ;
            // Names are compared case-insensitively, so an existing "Home" blocks "home " once it
            // is trimmed and lowercased.
            for ( Iterator iter = keys.iterator(); iter.hasNext(); ) {
                String key = (String)iter.next() ;
                if (key.toLowerCase().equals(shortnameText.getText().trim().toLowerCase()) == true)
                    exists = true ;
            }
            
            if (exists == true) {
                // For example, typing "Sales" when "sales" is stored shows: The destination
                // "Sales" already exists.
                setErrorMessage(MessageFormat.format("The destination \"{0}\" already exists.", new Object[]{shortnameText.getText().trim()})) ;
                addButton.setEnabled( false ) ;            
            } else {
                setErrorMessage(null) ;
                addButton.setEnabled( true ) ;
            }
        } else {
            setErrorMessage(null) ;
            addButton.setEnabled(false) ;
        }
        
        // Remove follows the table selection on every refresh, independent of the text fields.
        removeButton.setEnabled( destinationTable.getSelectionIndex() != -1 ) ;
    }
    
    /**
     * Return valid map of destinations
     */
    public HashMap getDestinations()
    {
        // If a new destination has been entered, go ahead and add it before
        // returning the map
        addDestination() ;
        // The page's own map is returned, so later changes on this page are visible through it.
        return ( map ) ;
    }
    
    /**
     * Map of destination names to URLs/phone numbers
     */
    private HashMap map = new HashMap() ;

    /**
     * Static strings for existing URL's/Phone #'s
     */
    static public String URL_PREFIX = "URL: " ;
    static public String PHONE_PREFIX = "Phone: " ;
    
    /**
     * Controls on this page
     */
    private Text shortnameText ;
    private Text urlText ;
    /**
     * Add and Remove are enabled or disabled only by refresh, and addDestination reads Add's state
     * to decide whether to act.
     */
    private Button addButton, removeButton; 
    private Table destinationTable ;
}
