package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

/**
 * Code generator for client side code gen that will create script information
 * from the resources in the call flow editor.  The parsing of the resources
 * is handled by the Start.java resource.
 *
 */

public class CodeGenerator extends EditorPartAction {

    public static final String GENERATE_CODE = "GenerateCode";

    /**
     * Shared statics, so every editor instance reads and overwrites the same generated text.
     */
    public static IFile vxmlFile = null;
    
    public static StringBuffer code = null;
    
    /**
     * ctor
     * @param editor
     */
    public CodeGenerator(IEditorPart editor) {
        super(editor);
        this.setId(GENERATE_CODE); 
        setText(CallFlowResourceHandler.getString("CodeGenerator.Text")); 
        setToolTipText(CallFlowResourceHandler.getString("CodeGenerator.Tip")); 

    }
    /**
     * overrides
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
    	// Always enabled, regardless of editor state.
    	return true;
    }
    
	/**
	 * Builds a text listing of the destination prompts and the call flow
	 */
	public static void list() {

		List children = CallRoutingEditor.getCurrentEditor().getLogicDiagram().getChildren();

		Vector v = CallRoutingEditor.getCurrentEditor().getDestinations();

		code = new StringBuffer();
        code.append("\n\n"); //$NON-NLS-1$
		code.append(CallFlowResourceHandler
				.getString("ReportText.Listing")); //$NON-NLS-1$

		for (int i = 0; i < v.size(); i++) {
			Destination d = (Destination) v.get(i);
			DestinationProperty rp = d.findProperty(Destination.ROUTING_PROMPT); 
			DestinationProperty cp = d
					.findProperty(Destination.CONFIRMING_PROMPT); 
			DestinationProperty dp = d
					.findProperty(Destination.DISAMBIGUATING_PROMPT); 

			if (rp != null) {
				code.append(d.shortname + " Routing Prompt:\t" + rp.value + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				code
						.append(CallFlowResourceHandler
								.getString("ReportText.FileName")); //$NON-NLS-1$
				// Prompt audio file names follow a prefix scheme: destination "sales" gives
				// R.sales.wav, C.sales.wav and D.sales.wav.
				code.append("R." + d.shortname + ".wav\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (cp != null) {
				code.append(d.shortname + " Confirming Prompt:\t" + cp.value + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				code
						.append(CallFlowResourceHandler
								.getString("ReportText.FileName")); //$NON-NLS-1$
				code.append("C." + d.shortname + ".wav\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (dp != null) {
				code.append(d.shortname + " Disambiguating Prompt:\t" + dp.value + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				code
						.append(CallFlowResourceHandler
								.getString("ReportText.FileName")); //$NON-NLS-1$
				code.append("D." + d.shortname + ".wav\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		code.append("\n\n"); //$NON-NLS-1$
		for (int i = 0; i < children.size(); i++) {
			Object e = children.get(i);
			if (e instanceof Editable) {
				String tmp = ((Editable) e).list();
				if (tmp != null)
					code.append(tmp);
			}
		}

		code.append("\n\n" //$NON-NLS-1$
				+ CallFlowResourceHandler
						.getString("ReportText.SystemCallerDialogs")); //$NON-NLS-1$
		String tmp = null;
		for (int i = 0; i < children.size(); i++) {
			Object e = children.get(i);
			if (e instanceof Start) {
				tmp = ((Start) e).parse();
                if (tmp != null)
                    code.append(tmp);
				// Only the first Start node found is parsed; any later ones are ignored.
				break;
			}

		}

	}
    /**
     * overrides
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {       
    	
    	List children = CallRoutingEditor.getCurrentEditor().getLogicDiagram().getChildren();
		Start myStart = null;
	 
		//get the start node
		for(int i = 0; i< children.size();i++){
			Object child = children.get(i);
			if(child instanceof Start){
				myStart = (Start)child;
				break;
			}	
		}
    } 
    public static void setCode(StringBuffer newCode){
    	code = newCode;
    }
    /**
     * Throws NullPointerException if list has not run yet, since code starts as null.
     */
    public static String getCode(){
    	return code.toString();
    }
}
