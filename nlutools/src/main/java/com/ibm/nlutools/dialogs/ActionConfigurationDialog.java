/*
 * Shows each ACTION value from the Data store with its PARSER_MODEL and a local parser location in
 * a table, and lets the user add, edit or remove actions. createDialogArea builds the table and
 * buttons, shows a loading row, then calls populateActionList, which reads Data on a background
 * thread and posts each widget change back through thisDisplay.syncExec. Add and edit open an
 * ActionDialog and update the table rows at once. They also save the parser location in project
 * properties and in the shared parserLocations map, then write ACTION and PARSER_MODEL values to
 * Data later through asyncExec. Removal runs on a worker thread that refuses to delete an action
 * any sentence still uses, and closing the dialog refreshes the filter navigator for the project.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.util.AttributeValues;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * This class lets the user configure actions and the parser models
 * assigned to them.
 */
public class ActionConfigurationDialog extends Dialog {

    // dialog ui widgets will be listed below.
    private Button deleteActionButton;
    private Button editActionButton;
	private	Button addActionButton;

    // all non widget objects will be listed below.
    IProject project= null;
    Data data= null;
    /**
     * Captured in createDialogArea and used by the worker threads to run widget updates on the UI
     * thread; it is null until the dialog area is built.
     */
    Display thisDisplay = null;
    /**
     * Maps a parser model name to its local location. It is filled from saved project properties
     * by populateActionList and updated by add and edit, and the same map is handed to every
     * ActionDialog.
     */
    HashMap parserLocations = null;
    /**
     * Column 0 holds the action name, column 1 the parser model or "<NONE>", and column 2 the
     * parser location.
     */
    Table actionsTable = null;
    private Image image = null;
    
    /**
     * Creates the action configuration dialog.
     */
    public ActionConfigurationDialog(Data data, IProject project, Image image) {
        // The parent shell comes from the active workbench window, so the dialog must be created
        // while a workbench window is active.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        int defaultStyles = getShellStyle();
        // RESIZE is added on top of the default styles so the user can enlarge the dialog and the
        // FILL_BOTH table grows with it.
        setShellStyle( defaultStyles | SWT.RESIZE );
        this.parserLocations = new HashMap();
        this.data = data;
        this.project = project;
        this.image = image;
    }

    /**
     * Creates the dialog pane. This method is used to create the visual 
     * content of the dialog.
     *
     * @param composite the parent composite
     *
     * @return control the control created
     */
    protected Control createDialogArea( Composite composite ) {
        
        // Stored before any worker thread starts, because populateActionList and the remove thread
        // reach the widgets only through this display.
        thisDisplay = composite.getDisplay();
        // Set the icon in the upper left corner
       	getShell().setImage(image);
        
        composite.getShell().setText(Messages.
			getString("ActionConfigurationDialog.Action_Configuration_1"));
        
        Composite parentComposite = (Composite)super.createDialogArea(composite);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.widthHint  = 550;
        layoutData.heightHint = 400;
        // The 550 by 400 hints set the initial size of the content area; the table takes the extra
        // space because it fills both directions.
        parentComposite.setLayoutData(layoutData );
        GridLayout layout = new GridLayout();
        // Three columns let the Add, Edit and Remove buttons sit side by side, while the label and
        // the table span all three.
        layout.numColumns = 3;
        parentComposite.setLayout(layout);
        Label parserDirLabel = new Label( parentComposite, SWT.LEFT );
        parserDirLabel.setText(Messages.
			getString("ActionConfigurationDialog.Parser_Root_Directory___2") + //$NON-NLS-1$
			project.getLocation().toOSString() + File.separatorChar +
			"parsers"); //$NON-NLS-1$
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = 3;
        parserDirLabel.setLayoutData(layoutData);
        
        actionsTable = new Table(parentComposite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        actionsTable.setLinesVisible(true);
        actionsTable.setHeaderVisible(true);
        GridData tableData = new GridData( GridData.FILL_BOTH );
        tableData.horizontalSpan = 3;
        actionsTable.setLayoutData(tableData);
        
        actionsTable.addSelectionListener(new SelectionListener() {
           public void widgetSelected(SelectionEvent e) {
           	// A selection event can arrive with no row selected; otherwise Edit and Remove are
           	// enabled. Nothing shown here disables them again, so their handlers check for index
           	// -1 themselves.
           	if(actionsTable.getSelectionIndex()==-1){
				return;
           	}
           	editActionButton.setEnabled(true);
         	deleteActionButton.setEnabled(true);
           }

           public void widgetDefaultSelected(SelectionEvent e) {
           }
        });  
        
        actionsTable.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				// getItem(Point) returns null when the click is not over a row, and the loop turns
				// the found item into the index that editAction expects.
				TableItem ti = actionsTable.getItem(new Point(e.x, e.y)); 
				TableItem[] tis = actionsTable.getItems();
				if(ti==null||tis==null){
					return;
				}
				for (int i = 0; i < tis.length; i++) {
					if(ti.equals(tis[i])){
						editAction(i);
						return;
					}
				}
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

			
        });     
        
        TableColumn actionColumn = new TableColumn(actionsTable, SWT.LEFT);
        actionColumn.setText(Messages.
			getString("ActionConfigurationDialog.Action_4")); //$NON-NLS-1$
        actionColumn.setWidth(150);
                
        TableColumn parserModelColumn = new TableColumn(actionsTable, SWT.LEFT);
        parserModelColumn.setText(Messages.
			getString("ActionConfigurationDialog.Parser_Name_5")); //$NON-NLS-1$
        parserModelColumn.setWidth(150);

        TableColumn parserLocationColumn = new TableColumn(actionsTable, SWT.LEFT);
        parserLocationColumn.setText(Messages.
			getString("ActionConfigurationDialog.Parser_Location_(local)_6")); //$NON-NLS-1$
        parserLocationColumn.setWidth(250);

        // This placeholder row stays until populateActionList clears the table, and the table
        // stays disabled until that thread finishes reading Data.
        new TableItem( actionsTable, SWT.NONE).setText( 0, 
			Messages.getString("ActionConfigurationDialog.Loading.._7")); //$NON-NLS-1$
        actionsTable.setEnabled(false);

        addActionButton = new Button( parentComposite, SWT.PUSH ) ;
        addActionButton.setText(Messages.
			getString("ActionConfigurationDialog.Add_Action_8")); //$NON-NLS-1$
        addActionButton.addSelectionListener( new SelectionListener() {
            public void widgetSelected( SelectionEvent se ) {
            	// The current action names plus "<NONE>" are passed to ActionDialog, together with
            	// null for action, parser and location, which marks a new entry; editAction passes
            	// the row's values instead.
            	Vector actionNames = new Vector();
            	TableItem[] actions = actionsTable.getItems();
            	for (int i = 0; i < actions.length; i++) actionNames.add(actions[i].getText(0));
            	actionNames.add("<NONE>");
            	
                ActionDialog dialog = new ActionDialog(project,getShell(), actionNames,parserLocations,null, null, null );
                if( dialog.open() == Dialog.OK ) {
                	final String action = dialog.getAction();
                	final String parser = dialog.getParser();
                	
                	String location = null;
                	// An empty parser means no model was chosen, so the location becomes an empty
                	// string rather than whatever the dialog reports.
                	if(parser.length()>0){
                		location = dialog.getLocation();
                	} else {
                		location = new String();
                	}
                	
                	// Update the tableitems' location if it already exists
                	for (int i = 0; i < actionsTable.getItemCount(); i++) {
                		TableItem nextItem = actionsTable.getItem(i);
                		if(nextItem.getText(1) != null && nextItem.getText(1).equals(parser)) {
                			nextItem.setText( 2, location);
                		}
                	}
                	
                    final TableItem tableItem = new TableItem( actionsTable, SWT.NONE );
                    tableItem.setText(0, action );
                    // An empty parser string means the user selected <NONE>.
                    if(parser.length()>0){
                    	tableItem.setText( 1, parser );
                    } else {
                    	tableItem.setText( 1, "<NONE>");
                    }

                    tableItem.setText( 2, location ) ;
                    if(location!=null){
                    	// The key "parserLocation-" plus the parser name is the same key
                    	// populateActionList reads back when the dialog is opened again.
                    	IdePlugin.setProjectProperty(project,"parserLocation-"+parser, location);
                    	parserLocations.put(parser, location);
                    }
                    
                    // Data is written after this handler returns, still on the UI thread. The
                    // ACTION value is registered first, then the parser model value, then
                    // PARSER_MODEL is set on the record whose ACTION equals the new action.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                        	try{
                                data.addPropertyValue("ACTION", action);
                                if(parser.length()>0){
                                	AttributeValues name = new AttributeValues();
                                	name.setValue("ACTION", action);
                                	try {
                                        // A failure while registering the parser model value is
                                        // only printed, so the following set call still runs.
                                        data.addPropertyValue("PARSER_MODEL", parser);
                                    }catch(Exception ex){
                                            ex.printStackTrace();
                                    }
                                	data.set("PARSER_MODEL", name, parser);
                                }
                        	} catch (Exception ex){
                        		ex.printStackTrace();
                        	}
                        }
                    });
                }
            }
           public void widgetDefaultSelected( SelectionEvent se ) {
           }
        });

        editActionButton = new Button( parentComposite, SWT.PUSH );
        editActionButton.setText(Messages.
			getString("ActionConfigurationDialog.Edit_Action_14")); //$NON-NLS-1$
        editActionButton.addSelectionListener( new SelectionListener() {
            public void widgetSelected( SelectionEvent se ) {
            	int index = actionsTable.getSelectionIndex();
            	if(index==-1){
            		return;
            	}
            	editAction(index);
            }
           public void widgetDefaultSelected( SelectionEvent se ) {
           }
           
        });
        // Edit and Remove start disabled and are enabled by the table's selection listener.
        editActionButton.setEnabled(false);

        deleteActionButton = new Button( parentComposite, SWT.PUSH );
        deleteActionButton.setText(Messages.
			getString("ActionConfigurationDialog.Remove_Action_19")); //$NON-NLS-1$
        deleteActionButton.addSelectionListener( new SelectionListener() {
            public void widgetSelected( SelectionEvent se ) {
            	// The index and name are taken on the UI thread before the worker starts, because
            	// the worker must not read widgets directly.
            	final int ndx = actionsTable.getSelectionIndex();
            	if(ndx==-1) return;
            	final String text = actionsTable.getItem(ndx).getText(0);
               	
               	Thread t = new Thread() {
               		// performAction is cleared inside the syncExec runnable; syncExec blocks the
               		// worker until that runnable ends, so the later check sees the new value.
               		public boolean performAction = true;
               		public int count = 0;
               		public void run(){
               			super.run();
               			try{
	               			SearchCriteria searchCriteria = new SearchCriteria();
	               			searchCriteria.include("ACTION", text);
	               			try
	               			{
	               				SentenceBuffer sb = data.getSentences(searchCriteria);
	               				while(sb.hasMoreElements())
	               				{
	               					SentenceGroup sg = sb.next();
	               					// Counts are summed across every sentence group tagged with
	               					// this action; for example groups of 3 and 2 give 5, which
	               					// blocks the removal.
	               					count += sg.getCount();
	               				}
	               			} catch(DataAccessException dae) {
	               				// If the sentence search fails, count stays 0 and the removal goes
	               				// ahead.
	               				dae.printStackTrace();
	               			}
	               			
	               			if (count > 0)
	               			{
	               				thisDisplay.syncExec(new Runnable() {
	               					public void run() {
	           							MessageDialog.openError(getShell(),
																Messages.
							getString("ActionConfigurationDialog.CouldNotRemoveActionTitle"), //$NON-NLS-1$
							Messages.
							getString("ActionConfigurationDialog.RemoveErrorMsg")); //$NON-NLS-1$
										performAction = false;
	               					}
	               				});
	               			}
	               			if(performAction){
	               				try{
	               				    // The value is removed from Data before the row is removed, so
	               				    // a failure in Data leaves the row in place and shows the
	               				    // error dialog instead.
	               				    data.removePropertyValue("ACTION", text);
	               				    thisDisplay.syncExec(new Runnable() {
	               						public void run(){
	               	                		// ndx still points at the clicked row because the
	               	                		// table stays disabled while this thread runs.
	               	                		actionsTable.remove(ndx);
	               						}
	               					});
	               				} catch (Exception ex){
	               					ex.printStackTrace();
	               	                thisDisplay.syncExec(new Runnable() {
	               						public void run(){
	               							String[] optionText = new String[]{
	                                   				Messages.getString("ActionConfigurationDialog.Close_25")};
				                            String msg = MessageFormat.format(Messages.
												getString("ActionConfigurationDialog.CouldNotRemoveActionMsg"), //$NON-NLS-1$
												new Object[] {text});
	                                   			final MessageDialog d = new MessageDialog(
	                                   				getShell(), 
													Messages.
							getString("ActionConfigurationDialog.CouldNotRemoveActionTitle"), //$NON-NLS-1$
	                                   				null,
	                                   				msg,
	                                   				SWT.ICON_ERROR,
	                                   				optionText,
	                                   				0);
	                                   		d.open();
	               						}
	               					});
	               				}
	               			}
               			} catch (Exception ex){
               				ex.printStackTrace();
               			} finally{
               				// Runs whether the action was removed, blocked or failed, so the table
               				// is never left disabled by this thread.
               				thisDisplay.syncExec( new Runnable() {
               					public void run() {
               						actionsTable.setEnabled(true);
               					}
               				});
               			}
               		}
               	};
               	// Disabling the table first stops the user from changing the selection while the
               	// worker is running.
               	actionsTable.setEnabled(false);
               	t.start();
            }
           public void widgetDefaultSelected( SelectionEvent se ) {
           }
        });
        deleteActionButton.setEnabled(false);
        
        // Help context for the dialog
        WorkbenchHelp.setHelp(parentComposite.getShell(), 
        		"com.ibm.nlutools.editor.doc.action_configuration"); //$NON-NLS-1$
        
        populateActionList();
        return parentComposite;
    }
    
    /**
     * Opens ActionDialog prefilled with the row at index, updates that row and any rows sharing
     * its parser, saves the location, and writes PARSER_MODEL to Data only when the parser
     * changed.
     */
    private void editAction(final int index){
    	TableItem ti = actionsTable.getItem(index);
    	String tmpParserModel = ti.getText(1);
    	// The table shows "<NONE>" for no parser, but the dialog and the later comparison use an
    	// empty string for that case.
    	if(tmpParserModel.equals("<NONE>")){
    		tmpParserModel = "";
    	}
    	// The starting parser is kept so the Data write below can be skipped when the user leaves
    	// the parser unchanged.
    	final String fOriginalParser = tmpParserModel;
    	ActionDialog dialog = new ActionDialog(project, getShell(), 
    			null,parserLocations,ti.getText( 0 ),
    			tmpParserModel,
    			ti.getText(2));
    	if( dialog.open() == Dialog.OK ) {
    	    final String action = dialog.getAction();
    	    final String parser = dialog.getParser();
    	    String location = null;
    	    if(parser.length()>0){
    	        location = dialog.getLocation();
    	    } else {
    	        location = new String( );
    	    }
    		// The row label uses a trimmed check, so a parser made only of blanks is shown as
    		// "<NONE>".
    		if(parser.trim().length()==0){
    			ti.setText(1,"<NONE>");
    		}else {
    			ti.setText( 1, parser );
    		}
    	    ti.setText( 2, location ) ;
    	    
    	    // Update the table items with the same parser but with a different location
            for (int i = 0; i < actionsTable.getItemCount(); i++) {
                TableItem nextItem = actionsTable.getItem(i);
                if(nextItem.getText(1) != null && nextItem.getText(1).equals(parser)) {
                    nextItem.setText( 2, location);
                    }
                }
    	    // Unlike the add handler, a blank location is not saved to project properties or to
    	    // the map.
    	    if(location!=null&&location.trim().length()>0){
    	        IdePlugin.setProjectProperty(project,"parserLocation-"+parser, location);
    	        parserLocations.put(parser, location);
    	    }
    	    getShell().getDisplay().asyncExec(new Runnable() {
    	        public void run() {
    	        	try{
    	        	    // Only the parser model of the record whose ACTION is the edited action is
    	        	    // written. An action whose parser was cleared gets the literal "<NONE>",
    	        	    // which populateActionList later shows as is.
    	        	    if(!parser.equals(fOriginalParser)){
        	                AttributeValues name = new AttributeValues();
        	                name.setValue("ACTION", action);
        	                if(parser.length()>0){
        	                	try {
        							data.addPropertyValue("PARSER_MODEL", parser);
        						} catch(Exception ex){
        						}
        	                	data.set("PARSER_MODEL", name, parser);
        	                }else {
                                data.set("PARSER_MODEL", name, "<NONE>");	                
        	                }
    	        	    }
    	        	}catch(Exception ex){
    	        		ex.printStackTrace();
    	        	}
    	        }
    	    });
    	    
    	}
    }
    
    private void populateActionList(){
		// Data is read off the UI thread so the dialog opens at once; each table change is posted
		// back through syncExec, one action at a time.
		Thread t = new Thread() {
			public void run(){
				super.run();
				try{
				    Iterator actions = data.getPropertyValues("ACTION").iterator();
		            thisDisplay.syncExec(new Runnable() {
		                public void run(){
		                    // Clearing the table first removes the "Loading" placeholder row.
		                    actionsTable.removeAll();
		                }
		            });
		            while(actions.hasNext()){
		                PropertyValueResult pvr = (PropertyValueResult)actions.next();
		                final String action = pvr.getValue().toString();
		                // "<NONE>" can be stored as an ACTION value; the add handler offers it as
		                // a name, but it is never listed as an action.
		                if(action.equals("<NONE>")) continue;
		                AttributeValues name = new AttributeValues();
		                name.setValue("ACTION",pvr.getValue().toString());
		                Object parserModel = data.get("PARSER_MODEL", name);
		                // A missing or non-String model value is shown as "<NONE>", the same label
		                // used for actions without a parser.
		                if (parserModel == null || !(parserModel instanceof String))
		                {
		                	parserModel = new String("<NONE>");
		                }
		                final String parser_Model = (String)parserModel;
		                // Populate the parserLocations with the project saved properties
		                String parser_Location = 
		                	IdePlugin.getProjectProperty(project, "parserLocation-"+parser_Model);
		                // A location already in the map is kept, so locations set by add or edit
		                // in this session are not overwritten by older saved properties. Column 2
		                // is not filled here.
		                if (!parserLocations.containsKey(parser_Model))	parserLocations.put(parser_Model, parser_Location);
		                thisDisplay.syncExec(new Runnable() {
		                    public void run(){
		                        if(!action.equals("<NONE>")){
		                            final TableItem actionItems = new TableItem( actionsTable, SWT.NONE );
		                            actionItems.setText(0, action );
		                            actionItems.setText(1, parser_Model);
		                        }
		                    }
		                });
		            }
		            GridData actionTableData = new GridData( GridData.FILL_BOTH );
		            actionTableData.widthHint = 200;
		            actionTableData.heightHint = 400;
		            thisDisplay.syncExec(new Runnable() {
		            	public void run(){
		            		actionsTable.setEnabled(true);
		            	}
		            });
				} catch (DataAccessException dae){
					// On a data error the table shows a single "No Action Found" row and is not
					// re-enabled.
					thisDisplay.syncExec(new Runnable() {
						public void run(){
				            actionsTable.removeAll();
						    new TableItem( actionsTable, SWT.NONE ).setText( 0, 
		            				Messages.getString("ActionConfigurationDialog.No_Action_Found__34"));	 //$NON-NLS-1$
		            	}
		            });
					dae.printStackTrace();
				}
			}
		};
		t.start();
    }

    /**
     * Overrides method from Dialog--will create the buttons we want for this
     * dialog.
     *
     * @param parent the parent composite for the dialog
     */
    protected void createButtonsForButtonBar( Composite parent ) {
        // Only one button, with the OK id and the Done label, is created, so there is no Cancel.
        // Changes are written to Data as each action is edited, not when the dialog closes.
        createButton( parent, IDialogConstants.OK_ID,
			Messages.getString("ActionConfigurationDialog.Done_35"), true ); //$NON-NLS-1$
    }	
    
    public boolean close(){
        // The navigator view is found by its id and refreshed only if it is open and implements
        // IFilterNavigator, so it reflects any actions changed here. This needs an active
        // workbench page.
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator");
		if(view !=null && view instanceof IFilterNavigator ) {
			((IFilterNavigator)view).refresh(project);
		}
		return super.close();
    }
}
