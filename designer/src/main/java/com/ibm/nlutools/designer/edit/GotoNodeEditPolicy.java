/*
 * Makes a Goto node accept incoming connection ends and reconnections while letting every other
 * request pass it by.
 */
package com.ibm.nlutools.designer.edit;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;

public class GotoNodeEditPolicy extends CallflowNodeEditPolicy {

 public GotoNodeEditPolicy(){
    super();
 }

   /**
    * Only connection end and reconnect requests target this node.
    */
   public EditPart getTargetEditPart(Request request) {
      if (REQ_CONNECTION_END.equals(request.getType())
            || RequestConstants.REQ_RECONNECT_SOURCE.equals(request.getType())
            || RequestConstants.REQ_RECONNECT_TARGET.equals(request.getType())) {
         return getHost();
      }
      // Null means this policy claims no other request, such as a create or a connection start.
      return null;
   }
}
