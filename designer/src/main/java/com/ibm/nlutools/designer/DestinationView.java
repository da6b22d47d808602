/*
 * Shows the destinations of the active CallRoutingEditor in an Eclipse view, as a table tree with
 * one row per Destination and child rows for its DestinationProperty entries. Part and page
 * listeners attach the view to whichever CallRoutingEditor becomes active and register
 * destinationListener, so a change reported by the editor replaces the viewer input. Edits made
 * here (context-menu add, the Delete key, in-place cell editing, dropping a workspace resource)
 * change the editor's destination Vector directly and then call editor.destinationsChanged(). A
 * double-click opens the destination's local resource in its default editor. Listeners that touch
 * tt check it for null, because tt exists only after createPartControl has run.
 */
package com.ibm.nlutools.designer;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.part.ViewPart;

public class DestinationView extends ViewPart {

	/**
	 * Created in createPartControl and null before that; its input is the attached editor's
	 * destination Vector, or null when no editor is attached.
	 */
	public TableTreeViewer tt;
	/**
	 * The editor whose destinations are shown, or null; the menu, key and cell-modify handlers do
	 * nothing to the model while it is null.
	 */
	CallRoutingEditor editor = null;

	// - listen for modifications on active editor
	private IPartListener destinationPartListener = null;
    
	// - listen on workbench page changes for actions 
	private IPageListener destinationPageListener = null;

	private IDestinationListener destinationListener = null;

	public DestinationView() {
    
		destinationPartListener = new IPartListener() { 
        
			// Only a CallRoutingEditor becoming active changes the attachment; activating any
			// other part leaves the current editor shown.
			public void partActivated(IWorkbenchPart part) { 
				if(part instanceof CallRoutingEditor) { 
					attachToEditor((CallRoutingEditor)part);
				}	
        
			} 
			public void partBroughtToTop(IWorkbenchPart part) {}	
        
			public void partClosed(IWorkbenchPart part) { 
				// Only closing the attached editor clears the view; closing other parts has no
				// effect.
				if(editor != null && part.equals(editor)) {  
					deattachFromEditor();
				}
			}	
        
			public void partDeactivated(IWorkbenchPart part) {}
        
			public void partOpened(IWorkbenchPart part) {}
		};
		
		destinationListener = new IDestinationListener() {
			public void destinationsChanged(Vector destinations) { 
				// The editor passes its whole list, so setInput rebuilds every row rather than
				// patching individual rows.
				if ( tt != null) tt.setInput( destinations );
			}
		};
		
		destinationPageListener = new IPageListener() { 

			public void pageActivated(IWorkbenchPage page) {  

				// The part listener is registered on the newly active page so later editor
				// activations there are seen.
				getSite().getWorkbenchWindow().getActivePage().addPartListener(destinationPartListener);
        
				// initialize if editors are open...
				if (getSite().getWorkbenchWindow().getActivePage() == null) return;
				if (getSite().getWorkbenchWindow().getActivePage().getActiveEditor() == null) return;
        
				// Attaching here covers a CallRoutingEditor that is already active when the page
				// becomes active, since no partActivated event will arrive for it.
				IEditorPart activeEditor = getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
        
				if (activeEditor instanceof CallRoutingEditor) {
					attachToEditor( (CallRoutingEditor)activeEditor );
				}
			}

			public void pageClosed(IWorkbenchPage page) {}
			public void pageOpened(IWorkbenchPage page) {}
		};
	}

	public void attachToEditor(CallRoutingEditor editor) {
		// The editor is stored before the listener is registered, so change callbacks and the
		// handlers below see the same editor.
		this.editor = editor;
		editor.addDestinationListener( destinationListener );
		
		// Without a viewer, the list is shown later by createPartControl, which attaches again to
		// the active editor.
		if ( tt != null && editor.getDestinations() != null )
			tt.setInput( editor.getDestinations() );
	}

	private void deattachFromEditor() {
		if ( editor != null ) {
			editor.removeDestinationListener( destinationListener );
		}
		editor = null;
		// Passing null as input empties the table, because the content provider is asked for
		// elements only when the input is not null.
		tt.setInput( null );
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		tt = new TableTreeViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL ); 
		tt.getTableTree().getTable().setHeaderVisible( true );
		// These strings are the property names handed to the cell modifier: "Destinations" for the
		// name column (index 1), "" for the value column (index 2), and "+" for the indicator
		// column, which has no cell editor.
		tt.setColumnProperties( new String[] { "+", "Destinations", ""} );
		
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#destination_menu");
		// The menu is rebuilt each time it opens, so it offers "Add Destination" only while an
		// editor is attached and is empty otherwise.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if ( editor == null) return;
								
				Action action = new Action( "Add Destination" ) {
					public void run() {
						if ( editor == null) return;
						// The Vector returned here is the viewer's input object, so appending to
						// it and calling tt.add with that Vector as parent shows the new row
						// without a full refresh.
						Vector v = editor.getDestinations();
						Destination dest = new Destination( "NEW DESTINATION" );
						v.add( dest );
						tt.add( editor.getDestinations(), dest );
						tt.editElement( dest, 0 );
						// The editor is notified last, after both the model and the viewer already
						// contain the new destination.
						editor.destinationsChanged();
					}
				};
				manager.add(action);
			}
		});
				
		tt.getTableTree().setMenu(menuMgr.createContextMenu(tt.getControl()));
		
		// 	Indicator Column
		TableColumn indicatorColumn = new TableColumn( tt.getTableTree().getTable(), SWT.NONE );
		indicatorColumn.setWidth( 16 );
		
		// 	Destination name
		final TableColumn vendorColumn = new TableColumn( tt.getTableTree().getTable(), SWT.NONE );
		vendorColumn.setText("Destinations");
		vendorColumn.setWidth( 150  );
				
		// 	Property value
		TableColumn settingsColumn = new TableColumn( tt.getTableTree().getTable(), SWT.NONE );
		settingsColumn.setWidth( 350 );
		
		tt.getTableTree().getTable().addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent e) { 
				if ( editor == null) return;
				// Only a selected Destination row is deleted; pressing Delete on a property row
				// does nothing.
				if ( e.keyCode == SWT.DEL) { // delete
					Object firstElement = ((IStructuredSelection)tt.getSelection()).getFirstElement();
					
					if ( firstElement instanceof Destination ) {
						Destination dest = (Destination)firstElement;
						editor.getDestinations().remove( dest );
						tt.remove( dest );
						editor.destinationsChanged();
					}
				}
			}
			public void keyReleased(KeyEvent e) {}   			
   		});
		
		tt.addDoubleClickListener( new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					Object objSelection = ((StructuredSelection)selection).getFirstElement();

					Destination selectedDest = null;
				  	if (objSelection instanceof Destination) {
				  		selectedDest = (Destination) objSelection;				  		
				  	}  else if (objSelection instanceof DestinationProperty ) {
				  		// A double-click on a property row acts on the destination that owns it.
				  		selectedDest = ((DestinationProperty)objSelection).parent;		  		
				  	}
				  	
					// edit the file
				  	if ( selectedDest != null) {
				  		String file = selectedDest.getLocalResource();
				  		// A blank local resource opens nothing; the path is a workspace full path,
				  		// the same form the drop handler stores.
				  		if (file.trim().length() > 0) { 
				  			IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(file));
				  			if (ifile.exists()) {
				  				try {
				  					FileEditorInput fInput = new FileEditorInput(ifile);
				  					IEditorDescriptor descp = PlatformUI.getWorkbench().getEditorRegistry()
				  						.getDefaultEditor(ifile.getName()); 
				  					// The file opens only if it exists and the registry has a
				  					// default editor for its name; an open failure is printed, not
				  					// reported.
				  					if (descp != null)
					      				getSite().getWorkbenchWindow().getActivePage().openEditor(fInput, descp.getId());
				  				} catch (PartInitException e) {
				  					e.printStackTrace();
				  				}
				  			}
				  		}				  		
				  	}
				}
			}
		});
		
		// Cell editors are indexed by column: none for the indicator, text editors for the
		// destination name and the property value.
		CellEditor[] editors = new CellEditor[3];
		editors[0] = null;
		editors[1] = new TextCellEditor( tt.getTableTree().getTable() );
		editors[2] = new TextCellEditor( tt.getTableTree().getTable() );		

	 	tt.setCellEditors(editors);
	 	
		// - Drag and drop
		//  configure the viewer as a dnd target
	 	// a dropped workspace resource becomes the local resource of the destination under the cursor
	   	Transfer[] transfers = new Transfer[] { ResourceTransfer.getInstance() };
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
	   	// The drop handler accepts copies and moves of workspace resources and stores the path of
	   	// the dropped resource on the destination under the cursor.
	   	tt.addDropSupport(ops, transfers, new ViewerDropAdapter(tt) {
	   		protected Object determineTarget(DropTargetEvent event) {
		   		  Point eventLoc = new Point(event.x, event.y);
					// The drop event carries display coordinates, so the point is converted to
					// control coordinates before hit-testing the table tree.
					Point pt = tt.getControl().toControl( eventLoc );
					event.item = tt.getTableTree().getItem( pt );
				    // Dropping onto empty space gives a null target, and performDrop then rejects
				    // the drop.
				    return event.item == null ? null : event.item.getData();
	   		}

		   	public boolean performDrop(Object data) {
	   			Object curTarget = getCurrentTarget();
	   			if ( curTarget == null ) return false;

				// ResourceTransfer supplies the dropped data as an IResource array.
				IResource[] files = (IResource[])data;		   		

				// determine the target
	   			Destination objDest = null;
	   			if ( curTarget instanceof Destination )
	   				objDest = (Destination)curTarget;
		   		else if ( curTarget instanceof DestinationProperty ) {
		   			DestinationProperty dp = (DestinationProperty)curTarget;
	   				objDest = dp.parent;
		   		}		   		
		   		if ( objDest == null ) return false;
		   		
		   		// Only the first resource is used; for example, dropping two files on a property
		   		// row sets the parent destination's local resource to the first file's full path.
		   		if (files != null && files.length != 0)         
	   				objDest.setLocalResource(files[0].getFullPath().toString());
		   		else
		   			return false;

		   		// refresh redraws the rows so the changed destination is shown.
		   		tt.refresh();
				return false;
		   	}
		   	public boolean validateDrop(Object target, int operation, TransferData transferType) { 
		   		// Every target is accepted at this stage; performDrop decides whether anything
		   		// changes.
		   		return true;
		   	}
		});

	 	/*
	 	 * destination names and property values are edited in place
	 	 */
	 	tt.setCellModifier(new ICellModifier() {
	 		public boolean canModify(Object element, String property) { 
				// Only the value column of property rows and the name column of destination rows
				// can be edited, so the indicator column stays read-only.
				if (element instanceof DestinationProperty && property.equals("")) 
					return true;
				if (element instanceof Destination && property.equals("Destinations")) 
					return true;
				return false; 
			}	
			
			public Object getValue(Object element, String property) { 				
				if ( element instanceof DestinationProperty )
					return ((DestinationProperty)element).value;
				else if ( element instanceof Destination )
					return ((Destination)element).shortname;
				return "";
			}	
			
			public void modify(Object element, String property, Object value) {
				// The viewer passes the table widget item here rather than the model element, so
				// the model object is taken from getData().
				if (element instanceof TableTreeItem) {
					TableTreeItem ttItem = (TableTreeItem) element;
					
					if ( ttItem.getData() instanceof DestinationProperty ) {
						((DestinationProperty)ttItem.getData()).value = (String) value;
					} 
					if ( ttItem.getData() instanceof Destination ) {
						((Destination)ttItem.getData()).shortname = (String) value;
					} 
					// Only the edited column is relabelled, and the attached editor is told that
					// its destinations changed.
					tt.update( ttItem.getData(), new String[] { property	} );
					
					if ( editor != null) editor.destinationsChanged();
				}
			}});
		   
		/*
		 * content provider can simply return arrays based on what we know about the object in the viewer
		 */
		tt.setContentProvider( new ITreeContentProvider() {
			public Object[] getChildren(Object parentElement) {
				// This cast holds because hasChildren returns false for anything that is not a
				// Destination, so the viewer asks only destinations for children.
				return ((Destination)parentElement).properties.toArray();
			}
					
			public boolean hasChildren(Object element) {
				if ( !(element instanceof Destination ))
					return false;
				return ((Destination)element).properties.size() > 0;
			}
							
			public Object[] getElements(Object inputElement) {
				// The input is the editor's destination Vector, whose entries become the top-level
				// rows.
				return ((Vector)inputElement).toArray();
			}
																

			public void dispose() {}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {				
			}

			public Object getParent(Object element) {
				// No parent links are given, so the viewer cannot reveal a property row on its
				// own.
				return null;
			}
		  });	
		  
		  tt.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				// Column 0 stays blank for every row; destination rows show only their short name
				// in column 1, and property rows show their name in column 1 and their value in
				// column 2.
				if (element instanceof Destination) {
					Destination dest = (Destination)element;
					if ( columnIndex == 1 )
						return dest.shortname;
					else
						return "";
					
				}				
				if (element instanceof DestinationProperty) {					
					DestinationProperty prop = (DestinationProperty) element;
					if ( columnIndex == 1) 
						return prop.name;
					else if ( columnIndex == 2 )
						return prop.value;
					return "";
				} 
    			return "";
			}

			public void addListener(ILabelProviderListener listener) {}
			public void dispose() {}

			public boolean isLabelProperty(Object element, String property) {
				// Returning true makes every update relabel the element, whichever property
				// changed.
				return true;
			}

			public void removeListener(ILabelProviderListener listener) {}
			  
		  });

				
		/*
		 * bind internal listener to workbench
		 */
		getSite().getWorkbenchWindow().addPageListener(destinationPageListener);

	   	// if a page is active, then also bind part listener
		if (getSite().getWorkbenchWindow().getActivePage() != null) {
      
			// add part listener to active page
			getSite().getWorkbenchWindow().getActivePage().addPartListener(destinationPartListener);
      
			// force initialize if page already open...
			if (getSite().getWorkbenchWindow().getActivePage().getActiveEditor() == null) return;
      
			// As in pageActivated, an editor that was already active when the view opened is
			// attached now, because it will send no activation event.
			IEditorPart activeEditor = getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
      
			if (activeEditor instanceof CallRoutingEditor) {
				attachToEditor((CallRoutingEditor)activeEditor);
			}
		}
	}
		
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Focus goes to the table tree control, so this must not be called before
		// createPartControl.
		tt.getControl().setFocus();
	}

	public void dispose() {
		// The editor's listener is removed first so that later changes are not pushed into a
		// disposed viewer.
		if ( editor != null ) {
			editor.removeDestinationListener( destinationListener );
			editor = null;
		}
		getSite().getWorkbenchWindow().removePageListener(destinationPageListener);
		try {
			// Any exception here is ignored, which covers a window that no longer has an active
			// page during shutdown.
			getSite().getWorkbenchWindow().getActivePage().removePartListener(destinationPartListener);
		} catch (Exception ignore) {
		}
        super.dispose();
	}
}
