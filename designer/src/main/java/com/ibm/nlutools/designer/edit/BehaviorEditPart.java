/*
 * Shows a Behavior model as a BehaviorFigure and links wires to the figure's anchors by terminal
 * name, taken either from a wire's stored terminal or from the point of a connection request. A
 * double-click, or activation with an empty label, opens a read-only combo editor, except on the
 * three default behavior labels. Label changes in the model refresh the figure text. Accessibility
 * support reports the label as the part's value and derives anchor points from pairs of source and
 * target anchors. The nested command adds a statement beside the behavior and wires the two
 * together.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.figures.BehaviorFigure;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;

/**
 * Edit part for a behavior node in the call flow diagram.
 */
public class BehaviorEditPart extends CallflowEditPart
{

	/**
	 * Created on the first direct edit and reused for every later one.
	 */
	private DirectEditManager manager;
	
	/**
	 * A single static border is shared by every behavior figure: a line border with a 2-pixel
	 * margin inside it.
	 */
	private static Border BORDER = new CompoundBorder(new LineBorder(), new MarginBorder(2));
	
    protected BehaviorFigure getBehaviorFigure() {
        return (BehaviorFigure) getFigure();
    }
    
    /**
     * This is the reverse of the anchor lookups below: the figure names the terminal that a given
     * anchor belongs to.
     */
    protected final String mapConnectionAnchorToTerminal(ConnectionAnchor c) {
        return getBehaviorFigure().getConnectionAnchorName(c);
    }
    
    /**
     * A wire whose source is this part uses the anchor named by its source terminal. The target
     * method below does the same with the target terminal.
     */
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connEditPart) {
        Wire wire = (Wire) connEditPart.getModel();
        return getBehaviorFigure().getConnectionAnchor(wire.getSourceTerminal());
    }

    /**
     * Returns the source <code>ConnectionAnchor</code> nearest to the location of
     * the given <code>request</code>, which must be a
     * {@link org.eclipse.gef.requests.DropRequest}.
     * @return the <code>ConnectionAnchor</code> to use at the given <code>request</code>.
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        org.eclipse.draw2d.geometry.Point pt = new org.eclipse.draw2d.geometry.Point(
                ((DropRequest) request).getLocation());
        return getBehaviorFigure().getSourceConnectionAnchorAt(pt);
    }
    
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connEditPart) {
        Wire wire = (Wire) connEditPart.getModel();
        return getBehaviorFigure().getConnectionAnchor(wire.getTargetTerminal());
    }

    /**
     * Returns the target <code>ConnectionAnchor</code> nearest to the location of
     * the given <code>request</code>, which must be a
     * {@link org.eclipse.gef.requests.DropRequest}.
     * @return the <code>ConnectionAnchor</code> to use at the given <code>request</code>.
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        org.eclipse.draw2d.geometry.Point pt = new org.eclipse.draw2d.geometry.Point(
                ((DropRequest) request).getLocation());
        return getBehaviorFigure().getTargetConnectionAnchorAt(pt);
    }

    /**
     * Assistive tools get the behavior's label text as the value and a localized type name as the
     * name.
     */
    protected AccessibleEditPart createAccessible() {
        return new AccessibleGraphicalEditPart() {
            
            public void getValue(AccessibleControlEvent e) {
                e.result = getLogicLabel().getLabelContents();
            }
            public void getName(AccessibleEvent e) {
                e.result = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Behavior");
            }
        };
    }

	protected void createEditPolicies()
	{
		super.createEditPolicies();

		// These are installed after the superclass policies, so any superclass policy under the
		// same role key is replaced.
		installEditPolicy("GraphicalNodeEditPolciy",
				new CallflowNodeEditPolicy());
		installEditPolicy("DirectEditPolicy", new BehaviorDirectEditPolicy());
		installEditPolicy("ComponentEditPolicy", new BehaviorEditPolicy());
	}

	protected IFigure createFigure()
	{
		BehaviorFigure figure = new BehaviorFigure();
		
		// Every figure is opaque, with a pale yellow (255,255,165) background inside the shared
		// border.
		figure.setBorder(BORDER);
		figure.setOpaque(true);

		figure
				.setBackgroundColor(new org.eclipse.swt.graphics.Color(null,
						255, 255, 165));

		AddChildCommand cmd = new AddChildCommand();
		cmd.setContents("Test");
		cmd.setParent((Behavior)this.getModel());

		return figure;
	}

    final Behavior getLogicLabel() {
        return (Behavior) getModel();
    }
    
	/**
	 * Behaviors labelled with one of the three default names are never edited here. The label must
	 * not be null, since equals is called on it.
	 */
	public void performDirectEdit() {
		// Only allow ability to edit Behavior if it is user defined
		String value = ((Behavior) getModel()).getLabelContents();
		if (value.equals(HMIHYEditPart.DEFAULT_CONFIDENT) ||
				value.equals(HMIHYEditPart.DEFAULT_CONFIRM) ||
				value.equals(HMIHYEditPart.DEFAULT_DISAMBIGUATE))
			return;
        if (manager == null) {
            manager = new BehaviorEditManager(
                    this,
                    BehaviorComboBoxCellEditor.class,
                    new BehaviorCellEditorLocator((BehaviorFigure) getFigure()));
        }

        manager.show();
    }

    public void performRequest(Request request)
    {
    	// Only open requests are handled here; every other request type is ignored rather than
    	// passed to the superclass.
    	if (request.getType() == RequestConstants.REQ_OPEN) 
        {
        	  performDirectEdit();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // The property name is matched without regard to case; any other property goes to the
        // superclass.
        if ( (prop.equalsIgnoreCase("labelContents"))) {
            refreshVisuals();
        } else
            super.propertyChange(evt);
    }

	 public Object getAdapter(Class type) {
             // For each index, the anchor location is the center of the rectangle spanned by the
             // source and target anchor reference points at that index, so the target list must be
             // at least as long as the source list. Example: reference points (10,40) and (30,40)
             // give (20,40). Target locations reuse the same list, and any other adapter type goes
             // to the superclass.
             if (type == AccessibleAnchorProvider.class)
                 return new DefaultAccessibleAnchorProvider() {
                         public List getSourceAnchorLocations() {
                             List locationList = new ArrayList();
                             Vector sourceConnetions = getBehaviorFigure().getSourceConnectionAnchors();
                             Vector targetConnections = getBehaviorFigure().getTargetConnectionAnchors();
                             for (int i = 0; i < sourceConnetions.size(); i++) {
                                 ConnectionAnchor connAnchor = (ConnectionAnchor) sourceConnetions.get(i);
                                 ConnectionAnchor tconnAnchor = (ConnectionAnchor) targetConnections.get(i);
                                 Rectangle connectorRect = new Rectangle(connAnchor.getReferencePoint(), tconnAnchor.getReferencePoint());
                                 locationList.add(connectorRect.getCenter());
                             }
                             return locationList;
                         }
                         public List getTargetAnchorLocations() {
                             return getSourceAnchorLocations();
                         }
                     };
                 return super.getAdapter(type);
             }
    
    protected void refreshVisuals() {
         BehaviorFigure labelFig = (BehaviorFigure)getFigure();
         // The figure text is taken from the model before the superclass refresh runs.
         labelFig.setText(getLogicLabel().getLabelContents());
         super.refreshVisuals();
    }

	public void activate() {
		super.activate();
		// A behavior created with an empty label opens the editor at once. If the editor closes
		// with the label still empty, BehaviorEditManager.bringDown deletes the behavior.
		if (getLogicLabel().getLabelContents().length() == 0)
			performDirectEdit();
	 }
    /**
     * Adds a statement next to the behavior and wires the behavior to it.
     * 
     */
    public static class AddChildCommand extends Command {
        protected EditPart host = null;
        protected Behavior parent = null;
        public Behavior label = null;

        protected String  contents = new String("");
        protected Vector  items = new Vector(7);
        // For linking
        private Wire theWire = null;
        /**
         * Holds the statement created by the last execute. It is null before execute and after
         * undo, so a repeated undo does nothing.
         */
        private Statement s = null;

        public AddChildCommand() {
            super("COMBOACTION");
            setLabel("ooga");
        }

        public void setHost(EditPart part) {
            this.host = part;
        }

        public void setParent(Behavior part) {
            this.parent = part ;
        }

        public void setContents(String ct) {
            contents = new String(ct);
        }
        
        /**
         * Compares the first seven positions and replaces each entry that differs with a copy of
         * the new one. An exception at any position, such as an index past the end of either
         * vector, is ignored and the loop carries on.
         */
        public void setItems(Vector nitems) {
            for (int i = 0; i < 7; i++)
            {  try {
                    if (!items.get(i).equals(nitems.get(i)))
                    {    
                        items.set(i, new String((String)nitems.get(i)));
                    }
                } 
                catch (Exception e)
                {
                }
            }
        }
        /**
         * This overload sets the contents string, the same as setContents.
         */
        public void setItems(String ct) {
            contents = new String(ct);
        }

        public void execute() {
			System.out.println("foo");
			
			s = new Statement();
			s.setText("foo");
						
            Point sPoint = new Point();

			// x places the statement 100 units right of the parent model's right edge. y adds the
			// behavior's y to the parent model's y, plus 55. Example: a parent model at (40,60)
			// with width 120 and a behavior at y 30 give (260,145).
			sPoint.x = parent.getParentModel().getLocation().x + parent.getParentModel().getSize().width + 100;
			sPoint.y = parent.getLocation().y + parent.getParentModel().getLocation().y + 55;
			                                      
			s.setLocation(sPoint);
		
			// The statement goes into the diagram of the editor that is current when execute runs.
			CallRoutingEditor.getCurrentEditor().getLogicDiagram().addChild(s);
		
			// The behavior's out terminal is wired to the statement's second input terminal.
			connect(parent, Behavior.TERMINAL_OUT, s, Statement.TERMINALS_IN[1]);
										
        }
		protected void connect(Subpart source, String sourceTerminal,
			Subpart target, String targetTerminal)
			{
				theWire = new Wire();
				// The wire is attached at both ends only after its source, target and both
				// terminals are set.
				theWire.makeUnselectable();
				theWire.setSource(source);
				theWire.setSourceTerminal(sourceTerminal);
				theWire.setTarget(target);
				theWire.setTargetTerminal(targetTerminal);
				theWire.attachSource();
				theWire.attachTarget();
			}
		
        public void undo() {
			if (s != null)
			{
				// Both wire ends are detached before the statement is removed, reversing connect.
				theWire.detachSource();
				theWire.detachTarget();
				CallRoutingEditor.getCurrentEditor().getLogicDiagram().removeChild(s);
				s = null;
			}
        }
    	public void redo()
    	{
    		// Redo runs execute again, building a new statement and wire instead of restoring the
    		// ones undo removed.
    		execute();
    	}
    }
}
