/*
 * Handles "Add Child" requests on a CallRouter node by building an undoable command that appends a
 * new Behavior row, and passes all other requests to the element policy. The command grows the
 * parent by one 18-pixel row, places the Behavior in the right three quarters of that row, and
 * copies in the command's contents and seven item strings. It also turns on the host's prompt auto
 * mode, which LabelEditManager uses once the new label's edit ends.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class HMIHYEditPolicy extends CallflowElementEditPolicy {

   private static final String ADDCHILD_REQUEST = "Add Child";

   /**
		 * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(Request)
		 */
   public Command getCommand(Request request) {
      Command command = null;

      // Only the exact "Add Child" type string is handled here.
      if (ADDCHILD_REQUEST.equals(request.getType())) {
         command = getAddChildCommand();
      } else {
         command = super.getCommand(request);
      }
      return command;
   }

   /**
		 * @return Command
		 */
   protected Command getAddChildCommand() {
      AddChildCommand command = new AddChildCommand();
      // The host model must be a Subpart that is also a Diagram, since setParent casts it again.
      command.setParent((Subpart) getHost().getModel());
	  command.setHost(getHost());
      return command;
   }

   /**
		 * Wrap adding of behavior in command so we can undo/redo
		 */
   public static class AddChildCommand extends Command {
      protected EditPart host      = null;          
      protected Diagram parent     = null;
      public Behavior label      = null;
      protected String contents    = new String("");
      protected Vector items  = new Vector(7);
      
       public AddChildCommand() {
         super(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText"));
         // The item list always starts with seven empty strings, one per slot.
         for (int i=0;i<7;i++) {
          items.add(new String(""));
         }
      }

	public void setHost(EditPart host) {
		this.host = host;
	}         
      public void setParent(Subpart parent) {
         this.parent = (Diagram) parent;
      }

      public void setContents(String text) {
         contents = new String(text);
      }
      public void setItems(Vector items){
        // Only slots whose value differs are replaced. Any slot that throws, for example because
        // the given vector is shorter or holds a non-String, is left as it was.
        for(int i =0; i<7; i++){
           try{     
             if(!this.items.get(i).equals(items.get(i))){                
                   this.items.set(i,new String((String)items.get(i)));                         
             }                  
           }catch(Exception e){
              
              }         
          }
        }  
        
         
         public void setItems(String text) {
            contents = new String(text);
         }             

      public void execute() {
         // add to model
         Dimension size = parent.getSize();
         // Each child adds one 18-pixel row, so a 200x100 parent becomes 200x118.
         size.height += 18;
         parent.setSize(size);
         label = new Behavior();
          // The y position uses the child count before this add. With three children and width
          // 200, the label goes at (50, 54) and is 150 wide.
          label.setLabelLocation(new Point(size.width / 4, parent.getChildren().size() * 18));
         Dimension labelSize = label.getSize();
         labelSize.width = (size.width / 4) * 3;
         label.setLabelSize(labelSize);
         label.setLabelContents(contents);      
         label.setLabelName(contents);     
		 label.setParentModel(parent);		 
         label.setItems(items);		 
         // Auto mode makes the next label edit on this child continue the add-or-delete chain in
         // LabelEditManager.
         if(host!=null && host instanceof HMIHYEditPart)
			((HMIHYEditPart)host).setPromptAutoMode();
         parent.addChild(label);
      }

      public void undo() {
         // The label is cleared after removal, so a second undo does nothing.
         if (label != null) {
            Dimension size = parent.getSize();
            size.height -= 18;
            parent.setSize(size);
            parent.removeChild(label);
            label = null;
         }
      }

      public void redo() {
         // Redo builds a fresh Behavior rather than re-adding the removed one.
         execute();
      }
   }

}
