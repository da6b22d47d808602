/*
 * Gathers parsed call-flow objects and wires, then turns them into children of a diagram. The
 * lists and the root are static, so each new Callflow replaces the state that the static addWire
 * and findObject use, and those need one to have been built first. generateCallFlow makes every
 * object's part and id before it creates any wire.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Subpart;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Point;

class Callflow {

	private static Vector objects = null;
	private static Vector wires = null;

	public static Diagram root = null;

	private Point pt = null;

	//------------------------------------------------------------------------------

	Callflow(Diagram contents) {
		objects = new Vector();
		wires = new Vector();
		root = contents;

		pt = new Point(0,0);
	}

	//------------------------------------------------------------------------------

	void addObject(CfbObject o) {
		objects.add(o);
	}

	//------------------------------------------------------------------------------

	static void addWire(wireObject o) {
		wires.add(o);
	}

	//------------------------------------------------------------------------------

	void generateCallFlow() {
        // check the version of the imported call flow
        CfbObject start = findCfbObject("start");  //$NON-NLS-1$
        if (start != null) {
            String version = start.findValue("version"); //$NON-NLS-1$
            // A start object with a version below 500, such as 450, stops the import before
            // anything is added; an empty version lets it continue.
            if (version.length() > 0) {
            	int iversion = (new Integer(version)).intValue();
            	if (iversion < 500) {
            		// versions before 500 are not imported
            		return;
            	}
            }
        }

		// reset generation ids
		Editable.clrGenIds();
		Subpart subpart = null;

		for (Iterator x = objects.iterator(); x.hasNext(); ) {
			CfbObject o = (CfbObject) x.next();
			subpart = o.generateObject();

			if (subpart != null) {
				// add properties and children
				o.addProperties(subpart);

				//If location is 20,20, shift it to prevent overlap
				Point sChildLocation = subpart.getLocation();
				// Parts left at (20,20) are placed on a diagonal: the shared point moves to
				// (80,30), then (160,60), and so on.
				if (sChildLocation.x ==20 && sChildLocation.y ==20 ){
					pt = pt.translate(80,30); 
					subpart.setLocation(pt);
				}				
				
				root.addChild(subpart);
			}
		}

		// now create the wires
		for (Iterator y = wires.iterator(); y.hasNext(); ) {
			wireObject w = (wireObject) y.next();
			w.createWire();
		}
		
		// set back to continuous generation ids
		Editable.setGenIds();
	}

	//------------------------------------------------------------------------------

	CfbObject findCfbObject(String name) {
		// Names match case-insensitively and the first match wins.
		for (Iterator x = objects.iterator(); x.hasNext(); ) {
			CfbObject o = (CfbObject) x.next();
			if (o.name.equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}

	//------------------------------------------------------------------------------
	static Subpart findObject(String s) {
		Iterator x = objects.iterator();
		try {
		for (; x.hasNext(); ) {
			CfbObject o = (CfbObject) x.next();
			// Any exception during the scan, such as an object whose id is still null, ends it
			// with null.
			if (o.id.equals(s)) {			 
				return o.part;
			}
		}}catch (Exception e){
		}
		return null;
	}
}
