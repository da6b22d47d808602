/*
 * Holds one parsed call-flow object: its tag name, the elements holding its values, and, once
 * generated, its model part and id. createObject picks a model class from the name and the "type"
 * value. addProperties then passes the new part to each element and reads the id from them. Until
 * those two run, part and id stay null.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Confirmation;
import com.ibm.nlutools.designer.model.Decision;
import com.ibm.nlutools.designer.model.Disconnect;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.model.Processing;
import com.ibm.nlutools.designer.model.Prompt;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Transfer;

import java.util.Iterator;
import java.util.Vector;

class CfbObject {

	private Vector elements;
	public String name;
	public String id;

	/**
	 * Set by createObject and read by Callflow.findObject when wires are built.
	 */
	Subpart part = null;

	//------------------------------------------------------------------------------

	CfbObject(String _name) {
		elements = new Vector();
		this.name = new String(_name);
		this.id = null;
	}

	//------------------------------------------------------------------------------

	void addElement(Element e) {
		elements.add(e);
	}

	//------------------------------------------------------------------------------

	Subpart createObject() {
		Subpart part = null;
		// Names are compared case-sensitively here, unlike in Callflow.findCfbObject. A comment
		// only becomes a part when its type is exactly "Comment". Unknown names give null, which
		// generateCallFlow skips.
		if (name.equals("start")){ //$NON-NLS-1$
			part = new Start();
		}else if (name.equals("comment")) { //$NON-NLS-1$
			String sType = findValue("type"); //$NON-NLS-1$
			if (sType.equals("Comment")) { //$NON-NLS-1$
				part = new Comment();
			}
		}else if (name.equals("statement")) { //$NON-NLS-1$
			// Statement types other than Disconnect, Processing and Transfer, including a missing
			// type, fall back to a plain Statement.
			String sType = findValue("type"); //$NON-NLS-1$
			if (sType.equals("Disconnect")) { //$NON-NLS-1$
				part = new Disconnect();
			}else if (sType.equals("Processing")) { //$NON-NLS-1$
				part = new Processing();
			}else if (sType.equals("Transfer")) { //$NON-NLS-1$
				part = new Transfer();
			}else {
				part = new Statement();
			}
		}else if (name.equals("prompt")) { //$NON-NLS-1$
			String sType = findValue("type"); //$NON-NLS-1$
			if (sType.equals("Confirmation")) { //$NON-NLS-1$
				part = new Confirmation();
			}else if (sType.equals("CallRouter")) { //$NON-NLS-1$
				part = new CallRouter();
			}else{
				part = new Prompt();
			}
		}
		else if (name.equals("decision")){ //$NON-NLS-1$
			part = new Decision();
		}else if (name.equals("globalgrammar")) { //$NON-NLS-1$
			part = new Link();
		}else if (name.equals("goto")) { //$NON-NLS-1$
			part = new Goto();
		}
		
		this.part = part;
		return part;		
	}

	//------------------------------------------------------------------------------

	String findValue(String id) {

		// Returns the first non-null value from the elements in order, or an empty string, and
		// never null, so the type checks above need no null test.
		String value = null;

		for (Iterator x = elements.iterator(); x.hasNext(); ) {
			Element e = (Element) x.next();
			value = e.findValue(id);
			if (value != null) 
				return value;
		}

		return new String(""); //$NON-NLS-1$
	}

	//------------------------------------------------------------------------------

	Subpart generateObject() {
		return createObject();
	}

	//------------------------------------------------------------------------------

	void addProperties(Subpart subpart) {
		if (subpart == null) return;

		for (Iterator x = elements.iterator(); x.hasNext(); ) {
			Element e = (Element) x.next();
			e.addProperties(subpart);
		}

		// The id is read only after every element has seen the part.
		id = findValue("id"); //$NON-NLS-1$
	}
}
