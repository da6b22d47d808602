/*
 * Builds a call flow from SAX events. Block elements such as prompt, decision or start each become
 * a CfbObject added to the Callflow, and attribute-bearing elements inside them become Elements
 * attached to the current block. createElements then has the Callflow generate the diagram
 * content. The constructor reads ImportXML.editor, so that field must be set before a handler is
 * made.
 */
package com.ibm.nlutools.designer.actions;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLParserHandler extends DefaultHandler {
	
	// Unicode output stream
	private static OutputStreamWriter out;
	
	/**
	 * Static, so the current block is shared by all handlers; it is null outside a block element.
	 */
	private static CfbObject currCfbObject = null;
	
	private Callflow callflow = null;
	
	public XMLParserHandler() {  
		callflow = new Callflow(ImportXML.editor.getLogicDiagram());
		try {
			out = new OutputStreamWriter(System.out, "UTF8");
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Writes to standard output as UTF-8, flushing each time and wrapping write failures in a
	 * SAXException.
	 */
	private void emit(String s) throws SAXException {
		try {
			out.write(s);
			out.flush();
		} catch (IOException e) {
			throw new SAXException("I/O error", e);
		}
	}

	public void startElement(String namespaceURI, String lname, String qname,
        Attributes attrs) throws SAXException {
		
		Element eElement = null;
		DataPair dpair = null;
		
		// A block element with attributes also gets an Element keyed by its own name: <prompt
		// name="p1"> yields a prompt CfbObject holding the pair prompt -> {name=p1}.
		if( lname.equals("goto") ||
			lname.equals("globalgrammar") ||
			lname.equals("prompt") ||
			lname.equals("statement") ||
			lname.equals("comment") ||
			lname.equals("decision") ||
			lname.equals("start") )
		{
			CfbObject co = new CfbObject(lname);
			callflow.addObject(co);
			currCfbObject = co;
			
    		if (attrs != null) {
	    		eElement = new Element();
    		}
		}
		
		if (attrs != null) {
    		// Check each attribute and add any more elements

			if( lname.equals("notes") ||
				lname.equals("processing") ||
				lname.equals("condition") ||
				lname.equals("phone") ||
				lname.equals("grammar") ||
				lname.equals("builtin") ||
				lname.equals("link") || 
				lname.equals("score") ||
				lname.equals("response") ||
				lname.equals("dtmfspeech") ||
				lname.equals("speech") ||
				lname.equals("catch") )
			{
	    		eElement = new Element();
			}
			
    		// Attributes are collected for every element but kept only when an Element was created
    		// and a block is current; other names are dropped.
    		dpair = new DataPair();
    		    		
        	for (int i = 0; i < attrs.getLength(); i++) {
        		dpair.addPair(attrs.getLocalName(i), attrs.getValue(i));
        	}
        	
        	if( eElement != null )
        	{
        		eElement.addPair(lname, dpair);
	    		if( currCfbObject != null )
	    		{
	    			currCfbObject.addElement(eElement);
	    		}
        	}
        	return;
		}
	}

	public void endElement(String namespaceURI, String lname, String qname) 
	throws SAXException {
		if( lname.equals("goto") ||
			lname.equals("globalgrammar") ||
			lname.equals("prompt") ||
			lname.equals("statement") ||
			lname.equals("comment") ||
			lname.equals("decision") ||
			lname.equals("start") )
		{
			currCfbObject = null;
		}
	}

	public void createElements()
	{
		callflow.generateCallFlow();
	}
}
