package com.ibm.nlutools.dialogs.actions;

import com.ibm.nlutools.dialogs.BuildLM;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
 * Workbench pulldown action delegate whose menu items are
 * read from action.properties.
 * @see IWorkbenchWindowActionDelegate
 */
public class SampleAction implements IWorkbenchWindowActionDelegate, 
IWorkbenchWindowPulldownDelegate {

    private IWorkbenchWindow window;
    
    private Control parent;

    private static Properties prop;
      
    private static Menu menu;
    
    private static MenuItem[] items;

    private static boolean addedListeners;

    private static MenuItem lastUsedMenuItem;
    
   
    /**
     * When flush is true the shared static menu is disposed and rebuilt. Returns null until
     * getMenu(Control) has supplied a parent.
     */
    private Menu getMenu(boolean flush) {
      if (parent == null)
    	return null;
      if (flush && menu != null) {	
          menu.dispose();
          menu = null;
      }
      if (menu == null) {
        menu = new Menu(parent);
      }
      return menu;
    }


    /**
     * Items are created lazily from the properties toolbar.itemN.style and toolbar.itemN.text,
     * with N from 0 to 1, and each is inserted at index N. A missing or non-numeric style makes
     * parseInt throw.
     */
    private MenuItem[] getMenuItems(boolean flush, Menu menu) {
      if (menu == null)
    	return null;
      for (int i = 0; i< items.length; ++i) {
        if (flush && items[i] != null) {
    	  items[i].dispose();
          items[i] = null;
        }
        if (items[i] == null) { 	
            items[i] = new MenuItem(menu
         		 , Integer.parseInt(prop.getProperty("toolbar.item" 
         																 + i + ".style")), i);
            items[i].setText(prop.getProperty("toolbar.item" 
                                  + i + ".text"));
        } 
     }
     return items;
   }
      

	/**
	 * Repeats the last used menu item, if any.
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
	  
	  // Replays the last chosen item by sending it a selection event, so its listener runs again.
	  if (lastUsedMenuItem != null) 
	  	lastUsedMenuItem.notifyListeners(SWT.Selection, new Event());
      

	   
	}
    

	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}


	/**
	 * Disposes the menu items and the menu.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	  // The menu and items are static, so disposing them here affects every instance of this
	  // class.
	  for (int i=0; i< items.length; ++i) {
		if (items[i] != null)
	      items[i].dispose();
		items[i] = null;
      }
		if (menu != null)
			menu.dispose();
		menu = null;
		addedListeners = false;
		lastUsedMenuItem = null;
      
	}

	/**
	 * Caches the workbench window.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
	  
      this.window = window;
      
      
	}
    
    public Menu getMenu(Control parent) {
    
      this.parent = parent;
      Menu menu = getMenu(false);
      final MenuItem[] items = getMenuItems(false, menu);
      
      // The listeners are added only once for the whole class, because the items are shared and
      // kept.
      if (!addedListeners) {
        items[0].addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
		   // Opening the dialog happens before the item is recorded, so a failure to open leaves
		   // lastUsedMenuItem unchanged.
		   BuildLM buildLM = new BuildLM(parent.getShell());	
           buildLM.open();
           lastUsedMenuItem = items[0];
          }
          
           public void widgetDefaultSelected(SelectionEvent e) {}
      });
     
      
      items[1].addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
         lastUsedMenuItem = items[1];
         
          }
          
        public void widgetDefaultSelected(SelectionEvent e) {}
      });
      
      addedListeners = true;
     
    }
     
    return menu;
    }    
  static {	
    prop = new Properties();
    // This class's Class object is used so that action.properties is found next to it.
    // A missing resource or a read failure stops class initialization.
    Class sampleActionClass = SampleAction.class;
      
    try {
        prop.load(sampleActionClass.getResourceAsStream("action.properties"));
    } catch (IOException e) {
        throw new RuntimeException(e.toString());
    }
   
  
   // There are two slots, to match the two item listeners set in getMenu.
   items = new MenuItem[2];
   addedListeners = false;
   lastUsedMenuItem = null;
   
   
  }
}
