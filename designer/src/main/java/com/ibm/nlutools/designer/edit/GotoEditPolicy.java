/*
 * Turns a "Select GoTo" request on a Goto element into a command that moves the viewer's selection
 * to the element the Goto names, and passes every other request to the inherited element policy.
 * The command is filled from the host edit part, its Goto model and the root edit part. On execute
 * it resolves the Goto's text through the editor's id generator, finds the matching top-level edit
 * part, and selects and reveals it. Undo and redo then toggle the selection between the Goto and
 * that target.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Goto;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;

public class GotoEditPolicy extends CallflowElementEditPolicy {
   private static final String SELECTGOTO_REQUEST = "Select GoTo";

   /**
    * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(Request)
    */
   public Command getCommand(Request request) {
      Command command = null;
      // The request type is matched by string, so only requests whose type is exactly "Select
      // GoTo" get the jump command.
      if (SELECTGOTO_REQUEST.equals(request.getType())) {
         command = getSelectGotoCommand();
      } else {
         command = super.getCommand(request);
      }
      return command;
   }

   /**
    * @return Command
    */
   protected Command getSelectGotoCommand() {
      SelectGotoCommand command = new SelectGotoCommand();
      // The host's model must be a Goto, or this cast throws.
      Goto to = (Goto) getHost().getModel();
      command.setGoto(to);
      command.setGotoEditPart(getHost());
      command.setRoot(getHost().getRoot());
      return command;
   }

   public static class SelectGotoCommand extends Command {
      protected EditPart prevSelected = null;
      protected EditPart toEditPart = null;
      protected com.ibm.nlutools.designer.model.Goto to = null;
      protected RootEditPart root = null;

      public SelectGotoCommand() {
         super("Go There");
      }

      public void setGoto(com.ibm.nlutools.designer.model.Goto to) {
         this.to = to;
      }

      public void setGotoEditPart(EditPart toEditPart) {
         this.toEditPart = toEditPart;
      }

      public void setRoot(RootEditPart root) {
         this.root = root;
      }

      
      /**
       * Only the direct children of the root's contents part are searched, and models are compared
       * by identity, so an element nested in a container is not found and null is returned.
       */
      private EditPart getEditPart(Editable editable) {
         List children = root.getContents().getChildren();
         for( int i=0;i< children.size() ;i++) {           
            Object child = children.get(i);
            if(child instanceof EditableEditPart ) {
               EditPart ep = (EditPart)child;
               if ((((EditableEditPart) child).getModel() == editable)) {
                  return ep;
               }
            }
         }
         return null;
      }


      public void execute() {
         if (to != null && root != null) {
            Editable ed = (Editable) com.ibm.nlutools.designer.CallRoutingEditor.getIdGenerator().get(to.getText());
            EditPart newEditPart = getEditPart(ed);
            if (newEditPart != null) {
               // The previous selection is recorded only when a target is found; if none is found
               // it stays null and undo does nothing.
               prevSelected = toEditPart;
               toEditPart = newEditPart;
               root.getViewer().deselectAll();
               root.getViewer().appendSelection(toEditPart);
               root.getViewer().reveal(toEditPart);
            }
         }
      }

      public void undo() {
         if (prevSelected != null && toEditPart != null) {
            root.getViewer().deselectAll();
            root.getViewer().appendSelection(prevSelected);
            root.getViewer().reveal(prevSelected);
            // Swapping the two parts after restoring the selection lets the next undo or redo flip
            // back. For example, after a jump from Goto A to target X, undo selects A and leaves
            // prev=X, to=A.
            EditPart swap = prevSelected;
            prevSelected = toEditPart;
            toEditPart = swap;
         }
      }

      public void redo() {
         // Undo already swaps the two parts, so calling it again re-selects the jump target.
         undo();
      }
   }
}
