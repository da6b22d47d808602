/*
 * XY layout policy for the inside of a CallRouter node. Moves and resizes of children become
 * SetConstraintCommands, and creation inside the node becomes a CreateCommand with the requested
 * bounds. Behavior and output rows get non-resizable handles, while other children can be resized.
 * Adding a part from elsewhere, deleting dependants and orphaning return no command.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CreateCommand;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.commands.SetConstraintCommand;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class HMIHYXYLayoutEditPolicy extends XYLayoutEditPolicy {

   protected Command createAddCommand(EditPart child, Object constraint) {
      // A null command tells GEF the request can't run, so parts can't be dragged in from outside
      // the node.
      return null;
   }

   protected Command createChangeConstraintCommand(EditPart child, final Object constraint) {
      SetConstraintCommand cmd = new SetConstraintCommand();
      cmd.setPart((Subpart) child.getModel());
      cmd.setLocation((Rectangle) constraint);
      return cmd;
   }

   protected EditPolicy createChildEditPolicy(EditPart editpart) {
      // Behavior and output rows are sized by their parent, so they get move-only handles.
      if (editpart instanceof OutputEditPart || editpart instanceof BehaviorEditPart) {
         return new NonResizableEditPolicy();
      } else {
         return new ResizableEditPolicy();
      }
   }

   protected Command getCreateCommand(CreateRequest request) {
      CreateCommand cmd = new CreateCommand();
      cmd.setParent((Diagram) getHost().getModel());
      cmd.setChild((Subpart) request.getNewObject());
      // The constraint is the creation rectangle in layout coordinates; the new object must be a
      // Subpart.
      cmd.setLocation((Rectangle) getConstraintFor(request));
      cmd.setLabel(CallFlowResourceHandler.getString("CallflowXYLayoutEditPolicy.CreateCommandLabelText"));
      return cmd;
   }

   protected Command getDeleteDependantCommand(Request request) {
      return null;
   }

   protected Command getOrphanChildrenCommand(Request request) {
      return null;
   }

}
