package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

/*
 * Diagram that contains a call flow.
 */
public class FlowContainer extends Diagram {
  public String toString() {
    // The palette label for this diagram type, read from the resource bundle.
    return CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.FlowContainer.Label"); //$NON-NLS-1$
  }
}
