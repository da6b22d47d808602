/*
 * Shows a resizable dialog listing, for one project, each ACTION held in the Data model, its
 * linked PARSER_MODEL, and a parser location kept as a project property. The user can add, edit
 * and remove actions. populateActionList starts a thread whose only job is to hand the reload to
 * the UI thread with syncExec. Add and edit open an ActionDialog, then update the table rows, the
 * "parserLocation-" project property and the parserLocations map right away. They post the Data
 * changes with asyncExec, so those run after the handler returns. Delete removes the ACTION from
 * Data and reloads the whole table, and close refreshes the filter navigator for the project.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.AttributeValues;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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

public class ActionConfigurationDialog extends Dialog {
   private Button deleteActionButton;
   private Button editActionButton;
   private Button addActionButton;
   IProject project = null;
   Data data = null;
   Display thisDisplay = null;
   /**
    * Maps parser name to location. It is filled only by add and edit in this dialog and handed to
    * each ActionDialog, so it starts empty every time the dialog is created.
    */
   HashMap parserLocations = null;
   Table actionsTable = null;
   
   /**
    * Set on the shell. This class never disposes it, so it stays with whoever passed it in.
    */
   private Image image = null;

   public ActionConfigurationDialog(Data data, IProject project, Image image) {
      super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
      // RESIZE lets the FILL_BOTH table grow with the window.
      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.parserLocations = new HashMap();
      this.data = data;
      this.project = project;
      this.image = image;
   }

   protected Control createDialogArea(Composite parent) {
      // Kept so the background thread in populateActionList can reach the Display without touching
      // a widget from off the UI thread.
      thisDisplay = parent.getDisplay();
      getShell().setImage(image);
      parent.getShell().setText(Messages.getString("ActionConfigurationDialog.Action_Configuration_1")); //$NON-NLS-1$
      final Composite composite = (Composite) super.createDialogArea(parent);
      GridData layoutData = new GridData(GridData.FILL_BOTH);
      // 550 matches the sum of the column widths: 150 + 150 + 250.
      layoutData.widthHint = 550;
      layoutData.heightHint = 400;
      composite.setLayoutData(layoutData);
      GridLayout layout = new GridLayout();
      layout.numColumns = 3;
      composite.setLayout(layout);

      Label infoLabel = new Label(composite, SWT.LEFT);
      infoLabel.setText(Messages.getString("ActionConfigurationDialog.Parser_Root_Directory___2") + project.getLocation().toOSString() + File.separatorChar + "parsers"); //$NON-NLS-1$ //$NON-NLS-2$
      GridData infoData = new GridData(GridData.FILL_HORIZONTAL);
      infoData.horizontalSpan = 3;
      infoLabel.setLayoutData(infoData);

      actionsTable = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
      actionsTable.setLinesVisible(true);
      actionsTable.setHeaderVisible(true);
      GridData tableData = new GridData(GridData.FILL_BOTH);
      tableData.horizontalSpan = 3;
      actionsTable.setLayoutData(tableData);
      actionsTable.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            if (actionsTable.getSelectionIndex() == -1)
               return;
            editActionButton.setEnabled(true);
            deleteActionButton.setEnabled(true);
         }
         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });
      actionsTable.addMouseListener(new MouseListener() {
         public void mouseDoubleClick(MouseEvent e) {
            // getItem(Point) gives the row under the click, or null for empty space. The loop
            // turns the row into the index that editAction expects.
            TableItem item  = actionsTable.getItem(new Point(e.x, e.y));
            TableItem items[] = actionsTable.getItems();
            if (item == null || items == null)
               return;
            for (int i = 0 ; i < items.length ; i++) {
               if (item.equals(items[i])) {
                  editAction(i);
                  return;
               }
            }
         }
         public void mouseDown(MouseEvent e) {}
         public void mouseUp(MouseEvent e) {}
      });

      TableColumn actionColumn = new TableColumn(actionsTable, SWT.LEFT);
      actionColumn.setText(Messages.getString("ActionConfigurationDialog.Action_4")); //$NON-NLS-1$
      actionColumn.setWidth(150);
      TableColumn parserColumn = new TableColumn(actionsTable, SWT.LEFT);
      parserColumn.setText(Messages.getString("ActionConfigurationDialog.Parser_Name_5")); //$NON-NLS-1$
      parserColumn.setWidth(150);
      TableColumn locationColumn = new TableColumn(actionsTable, SWT.LEFT);
      locationColumn.setText(Messages.getString("ActionConfigurationDialog.Parser_Location_(local)_6")); //$NON-NLS-1$
      locationColumn.setWidth(250);
      // Placeholder row. The table stays disabled until populateActionList clears it and enables
      // the table.
      new TableItem(actionsTable, SWT.NULL).setText(0, Messages.getString("ActionConfigurationDialog.Loading.._7")); //$NON-NLS-1$
      actionsTable.setEnabled(false);

      /*
       * Action buttons
       */
      addActionButton = new Button(composite, SWT.PUSH);
      addActionButton.setText(Messages.getString("ActionConfigurationDialog.Add_Action_8")); //$NON-NLS-1$
      addActionButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // Current action names plus "<NONE>", given to ActionDialog only when adding; edit
            // passes null instead.
            Vector actions = new Vector();
            TableItem items[] = actionsTable.getItems();
            for (int i = 0 ; i < items.length ; i++){
               actions.add(items[i].getText(0));
            }
            actions.add("<NONE>"); //$NON-NLS-1$
            ActionDialog actionDialog = new ActionDialog(project, getShell(), actions, parserLocations, null, null, null);
            if (actionDialog.open() == Window.OK) {
               final String action = actionDialog.getAction();
               final String parser = actionDialog.getParser();
               // If we selected a parser, look for its location. Otherwise set empty string
               String parserLocation;
               // With no parser chosen, the location is the empty string and not null.
               if (parser.length() > 0) {
                  parserLocation = actionDialog.getLocation();
               } else {
                  parserLocation = new String();
               }

               // Update any other actions that use this parser
               for (int i = 0; i < actionsTable.getItemCount(); i++) {
                  TableItem actionItem = actionsTable.getItem(i);
                  if (actionItem.getText(1) != null && actionItem.getText(1).equals(parser)) {
                     actionItem.setText(2, parserLocation);
                  }
               }

               // Set this action in the action list
               TableItem actionItem = new TableItem(actionsTable, SWT.NULL);
               actionItem.setText(0, action);
               if (parser.length() > 0) {
                  actionItem.setText(1, parser);
               }
               else {
                  actionItem.setText(1, "<NONE>"); //$NON-NLS-1$
               }
               actionItem.setText(2, parserLocation);

               // Set the local property for the new location
               if(parserLocation != null){
                  // The key is "parserLocation-" plus the parser name, which populateActionList
                  // reads back to fill the location column.
                  IdePlugin.setProjectProperty(project, "parserLocation-" + parser, parserLocation); //$NON-NLS-1$
                  parserLocations.put(parser, parserLocation);
               }

               // The table row already exists when this runs later on the UI thread. If the Data
               // update fails, only a stack trace shows it and the row stays until the next
               // reload.
               getShell().getDisplay().asyncExec(new Runnable() {
                  public void run() {
                     try {
                        /*
                         * Update the data model: add the ACTION and, if a parser
                         * was selected, link that PARSER_MODEL to the ACTION.
                         */
                        data.addPropertyValue("ACTION", action); //$NON-NLS-1$
                        if (parser.length() > 0) {
                           AttributeValues actionAttrs = new AttributeValues();
                           actionAttrs.setValue("ACTION", action); //$NON-NLS-1$
                           // Register the parser as a PARSER_MODEL value
                           try{
                              // A failure to add the PARSER_MODEL value is printed, and the link
                              // below is still attempted.
                              data.addPropertyValue("PARSER_MODEL", parser); //$NON-NLS-1$
                           } catch (Exception e){
                              e.printStackTrace();
                           }
                           // Sets PARSER_MODEL to the parser, with actionAttrs naming this action.
                           data.set("PARSER_MODEL", actionAttrs, parser);//$NON-NLS-1$
                        }
                     } catch (Exception e) {  
                        e.printStackTrace();
                     }
                  } //run()
               });
            }
         }
         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });

      editActionButton = new Button(composite, SWT.PUSH);
      editActionButton.setText(Messages.getString("ActionConfigurationDialog.Edit_Action_14")); //$NON-NLS-1$
      editActionButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            int itemIndex = actionsTable.getSelectionIndex();
            if (itemIndex == -1) {
               return;
            }
            editAction(itemIndex);
         }

         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });
      editActionButton.setEnabled(false);

      deleteActionButton = new Button(composite, SWT.PUSH);
      deleteActionButton.setText(Messages.getString("ActionConfigurationDialog.Remove_Action_19")); //$NON-NLS-1$
      deleteActionButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            int index = actionsTable.getSelectionIndex();
            if(index == -1)
               return;
            String action = actionsTable.getItem(index).getText(0);
            if (MessageDialog.openQuestion(getShell(),Messages.getString("ActionConfigurationDialog.Delete_ACTION_Question_15"), Messages.getString("ActionConfigurationDialog.Are_you_sure_you_want_to_delete_the__ACTION____16") + action + "?")) { //$NON-NLS-2$ //$NON-NLS-1$
               // Removed from Data at once; the table is then rebuilt from Data instead of
               // dropping one row.
               data.deleteProperty("ACTION", action); //$NON-NLS-1$
               populateActionList();
               // These run before the reload, which is queued for the UI thread. The reload then
               // selects row 0 and re-enables both buttons if any rows remain.
               actionsTable.deselectAll();
               editActionButton.setEnabled(false);
               deleteActionButton.setEnabled(false);
            }
         }

         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });
      deleteActionButton.setEnabled(false);

      // Setup help for this dialog
      WorkbenchHelp.setHelp(composite.getShell(), "com.ibm.nlutools.contexts.doc.action_configuration"); //$NON-NLS-1$
      // Populate the action list.
      populateActionList();
      return composite;
   }

   /**
    * Opens ActionDialog prefilled from the row at itemIndex, rewrites that row's parser and
    * location, and spreads the location to other rows using the same parser. It touches Data only
    * when the parser changed.
    */
   private void editAction(int itemIndex) {
      TableItem actionItem = actionsTable.getItem(itemIndex);
      String currentParser = actionItem.getText(1);
      // Load parser. If we get No Parser, null it out.
      if (currentParser.equals("<NONE>")) { //$NON-NLS-1$
         currentParser = "";	 //$NON-NLS-1$
      }
      // Compared against the dialog result later, so an unchanged parser causes no Data write.
      final String fOriginalParser = currentParser;
      ActionDialog actionDialog = new ActionDialog(project, getShell(), null, parserLocations, actionItem.getText(0), currentParser, actionItem.getText(2));
      if (actionDialog.open() == Window.OK) {
         final String action = actionDialog.getAction();
         final String parser = actionDialog.getParser();
         // If we selected a parser, look for its location. Otherwise use an empty string
         String parserLocation;
         if (parser.length() > 0) {
            parserLocation = actionDialog.getLocation();
         }
         else {
            parserLocation = new String();
         }

         // Update the action list
         if (parser.trim().length() == 0) {
            actionItem.setText(1, "<NONE>"); //$NON-NLS-1$
         }
         else {
            actionItem.setText(1, parser);
         }
         actionItem.setText(2, parserLocation);

         // Update any other actions that use this parser
         for (int i = 0; i < actionsTable.getItemCount(); i++) {
            // Reuses actionItem, so after this loop it no longer refers to the edited row.
            actionItem = actionsTable.getItem(i);
            if (actionItem.getText(1) != null && actionItem.getText(1).equals(parser)) {
               actionItem.setText(2, parserLocation);
            }
         }

         // Set the local property for the new location
         if(parserLocation != null && parserLocation.trim().length() > 0){
            IdePlugin.setProjectProperty(project, "parserLocation-" + parser, parserLocation); //$NON-NLS-1$
            parserLocations.put(parser, parserLocation);
         }

         getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
               try {
                  if (!parser.equals(fOriginalParser)) {
                     AttributeValues actionAttrs = new AttributeValues();
                     actionAttrs.setValue("ACTION", action); //$NON-NLS-1$

                     if (parser.length() > 0) {
                        try{
                           data.addPropertyValue("PARSER_MODEL", parser); //$NON-NLS-1$
                        } catch (Exception ex){}
                        data.set("PARSER_MODEL", actionAttrs, parser); //$NON-NLS-1$
                     }
                     else {
                        // Clearing the parser stores the literal "<NONE>" as the action's
                        // PARSER_MODEL.
                        data.set("PARSER_MODEL", actionAttrs, "<NONE>"); //$NON-NLS-1$ //$NON-NLS-2$
                     }
                  }
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      } //if user clicked OK
   }

   /**
    * The new thread does nothing but syncExec, so all table and Data work happens on the UI
    * thread. Any exception is swallowed, which can leave the table partly filled or still
    * disabled.
    */
   private void populateActionList() {
      (new Thread() {
         public void run() {
            // Widgets may only be touched on the UI thread
            thisDisplay.syncExec(new Runnable() {
               public void run() {
                  try {
                     int count = 0;
                     actionsTable.removeAll();
                     // Get the actions for the project
                     String[] actions = data.getAttributeValues("ACTION", new AttributeValues());
                     actionsTable.setEnabled(true);
                     // Populate the actions and parsers associated with each action
                     for (int i = 0; i < actions.length; i++) {
                        final String action = actions[i];
                        // The parsers linked to this action; only the first is shown.
                        String parsers[] = data.getAttributeValues("PARSER_MODEL", new AttributeValues("ACTION", action));
                        count = 0;
                        // The break means the loop body runs exactly once, so count is 0 on entry
                        // and each action gets one row inserted at index 0. Example: actions [a,
                        // b] show as rows b, a.
                        do {
                           final AttributeValues actionAttrs = new AttributeValues();
                           // Insert a new row and set the action attribute
                           final TableItem fActionItem = new TableItem(actionsTable, SWT.NULL, count++);
                           fActionItem.setText(0, action);
                           actionAttrs.setValue("ACTION", action); //$NON-NLS-1$
                           // Set the parser for this action
                           final String parser;
                           // Here count - 1 is 0, so parsers[0] is used when the array is
                           // non-empty; otherwise the row shows "<NONE>".
                           if(parsers != null && (count - 1) < parsers.length) {
                              parser = parsers[count - 1];
                              actionAttrs.setValue("PARSER_MODEL", parser); //$NON-NLS-1$
                           } else {
                              parser = "<NONE>";
                           }
                           fActionItem.setText(1, parser);
                           String parserLocation;
                           // The location comes from the project property saved by add or edit; a
                           // missing property shows "<NONE>".
                           if (!parser.equals("<NONE>") && (parserLocation = IdePlugin.getProjectProperty(project, "parserLocation-" + parser)) != null) {
                              fActionItem.setText(2, parserLocation);
                           }
                           else {
                              fActionItem.setText(2, "<NONE>"); //$NON-NLS-1$
                           }
                           break;
                        } while (true);
                     } // for each Action
                     // On an empty table this selects nothing, and the buttons stay as they were.
                     actionsTable.select(0);
                     if (actionsTable.getItemCount() > 0) {
                        editActionButton.setEnabled(true);
                        deleteActionButton.setEnabled(true);
                     }
                  } // try
                  catch (Exception e) {
                  }
               }
            });
         }
      }).start();
   }

   /*
    * (non-Javadoc) Method declared on Dialog.
    */
   protected void createButtonsForButtonBar(Composite parent) {
      // There is only a Done button and no Cancel, because every change is applied as it is made.
      createButton(parent, IDialogConstants.OK_ID, Messages.getString("ActionConfigurationDialog.Done_35"), true); //$NON-NLS-1$
   }

   /* 
    * @see org.eclipse.jface.window.Window#close()
    */
   public boolean close() {
      // Refreshes the navigator so it reflects the action changes made in this dialog.
      IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
      if (part != null && part instanceof IFilterNavigator) {
         ((IFilterNavigator)part).refresh(project);
      }
      return super.close();
   }

}
