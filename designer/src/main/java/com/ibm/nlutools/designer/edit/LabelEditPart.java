/*
 * Shows a call-flow label model as a bordered, pale yellow node whose text can be edited in place.
 * Wires record their terminals by name, and the figure turns those names into connection anchors.
 * While a connection is being drawn, anchors are picked from the pointer location instead. The
 * direct-edit manager is built lazily and opens on an open request, or by itself when a label with
 * empty contents is activated. A "labelContents" property change refreshes only the figure text,
 * and other changes go to the superclass.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.LabelNodeFigure;
import com.ibm.nlutools.designer.model.CallflowLabel;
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
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;

public class LabelEditPart extends CallflowEditPart {
	private DirectEditManager manager;
	/**
	 * Shared by every label figure: a line outline with a 2 px margin inside it.
	 */
	private static Border BORDER =
		new CompoundBorder(new LineBorder(), new MarginBorder(2));

	protected LabelNodeFigure getLabelNodeFigure() {
		return (LabelNodeFigure) getFigure();
	}

	/**
	 * This is the reverse of getConnectionAnchor: it gives the terminal name the figure uses for
	 * an anchor, so a wire attached there can record it.
	 */
	protected final String mapConnectionAnchorToTerminal(ConnectionAnchor c) {
		return getLabelNodeFigure().getConnectionAnchorName(c);
	}

	/**
	 *  @see org.eclipse.gef.GraphicalEditPart#getSourceConnectionAnchor(ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart conn) {
		// The wire stores its source terminal as a name, and the figure resolves that name to its
		// anchor object.
		Wire wire = (Wire) conn.getModel();
		String name = wire.getSourceTerminal();
		return getLabelNodeFigure().getConnectionAnchor(name);
	}

	/**
	 *  @see org.eclipse.gef.GraphicalEditPart#getSourceConnectionAnchor(Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		// This is used while a connection is being created or moved, before any wire exists, so
		// the anchor comes from the pointer position carried by the drop request.
		Point pt = new Point(((DropRequest) request).getLocation());
		return getLabelNodeFigure().getSourceConnectionAnchorAt(pt);
	}

	/**
	 *  @see org.eclipse.gef.GraphicalEditPart#getTargetConnectionAnchor(ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
		ConnectionEditPart conn) {
                String terminal = ((Wire)conn.getModel()).getTargetTerminal();
		return getLabelNodeFigure().getConnectionAnchor(terminal);
	}

	/**
	 *  @see org.eclipse.gef.GraphicalEditPart#getTargetConnectionAnchor(Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		Point pt = new Point(((DropRequest) request).getLocation());
		return getLabelNodeFigure().getTargetConnectionAnchorAt(pt);
	}

	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				// Assistive tools get the label's text as the value and a fixed localized tool
				// name as the name.
				e.result = getLogicLabel().getLabelContents();
			}

                        public void getName(AccessibleEvent e) {
                                e.result = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel");
                        }
		};
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(
			"GraphicalNodeEditPolciy",
			new CallflowNodeEditPolicy());
		installEditPolicy(
			"DirectEditPolicy",
			new LabelDirectEditPolicy());
		installEditPolicy(
			"ComponentEditPolicy",
			new LabelEditPolicy());
	}

	protected IFigure createFigure() {
          LabelNodeFigure figure = new LabelNodeFigure();
          figure.setBorder(BORDER);
          // Opacity is needed for the background to be painted; 255,255,165 is the pale yellow
          // fill.
          figure.setOpaque(true);
          figure.setBackgroundColor(new Color(null,255,255,165));
          return figure;
        }

	final CallflowLabel getLogicLabel() {
		return (CallflowLabel) getModel();
	}

        public void performDirectEdit() {
          // The manager is built on the first edit and reused for later ones, with the cell editor
          // placed by the label figure.
          if (manager == null) {
            manager = new LabelEditManager(this,
                                           TextCellEditor.class,
                                           new LabelCellEditorLocator((LabelNodeFigure)getFigure()));
          }
          manager.show();
        }


        public void performRequest(Request req) {
                // Only open requests start in-place editing; every other request type is ignored
                // here.
                if (req.getType() == RequestConstants.REQ_OPEN)
                        performDirectEdit();
        }


	public void propertyChange(PropertyChangeEvent evt) {
		// The name is compared without case, so "LabelContents" also gets only a visual refresh
		// and never reaches the superclass.
		if (evt.getPropertyName().equalsIgnoreCase("labelContents")) //$NON-NLS-1$
			refreshVisuals();
		else
			super.propertyChange(evt);
	}

        public Object getAdapter(Class key) {
          if (key == AccessibleAnchorProvider.class) {
            return new DefaultAccessibleAnchorProvider() {
              public List getSourceAnchorLocations() {
                List list = new ArrayList();
                Vector sourceAnchors = getLabelNodeFigure().getSourceConnectionAnchors();
                Vector targetAnchors = getLabelNodeFigure().getTargetConnectionAnchors();
                // Each source anchor is paired with the target anchor at the same index, and the
                // centre of the rectangle they span becomes one accessible anchor point. For this
                // to work, the target list must hold at least as many entries as the source list.
                for (int i = 0; i < sourceAnchors.size(); i++) {
                  ConnectionAnchor sourceAnchor = (ConnectionAnchor)sourceAnchors.get(i);
                  ConnectionAnchor targetAnchor = (ConnectionAnchor)targetAnchors.get(i);
                  list.add(new Rectangle(sourceAnchor.getReferencePoint(),
                                         targetAnchor.getReferencePoint()).getCenter());
                }
                return list;
              }    
        
              public List getTargetAnchorLocations() {
                // Source and target anchor points are the same list.
                return getSourceAnchorLocations();  
              }    
            };
          }
          return super.getAdapter(key);
        }

	protected void refreshVisuals() {
		// The text is pushed to the figure before the superclass refresh runs.
		getLabelNodeFigure().setText(getLogicLabel().getLabelContents());
		super.refreshVisuals();
	}

	public void activate() {
		super.activate();
		// A label whose contents are empty opens its in-place editor as soon as it becomes active,
		// so a name can be typed right away.
		if (getLogicLabel().getLabelContents().length() == 0)
			performDirectEdit();
	}


}
