package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.gef.Request;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * Imports XML files and generates the callflows specified within them
 * 
 */

public class ImportXML extends SelectionAction {
	
	private static final String IMPORTXML_REQUEST = "Import XML";
	
    public static final String IMPORTXML = IMPORTXML_REQUEST;
    
    Request request = new Request(IMPORTXML_REQUEST);
    /**
     * Set by every constructor and by run, and shared by all instances; XMLParserHandler reads
     * ImportXML.editor to find the diagram to fill, so the running action decides the target.
     */
    public static CallRoutingEditor editor;
    
	/**
	 * the name of the default SAX2 parser to use
	 */
	protected static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
        
    
    public ImportXML(IWorkbenchPart part){
        super(part);
    	setId(IMPORTXML);
    	setText(IMPORTXML);
        setToolTipText("Import XML FIle");
        editor = (CallRoutingEditor) part;
    }
    
    protected boolean calculateEnabled(){
		return canPerformAction();
    }
    
    private boolean canPerformAction(){
        // Import is enabled only while the diagram has no children.
        return (((CallRoutingEditor) getWorkbenchPart()).getLogicDiagram().getChildren().size() == 0);
    }
    
    public void run(){
    	editor = (CallRoutingEditor) getWorkbenchPart();
    	FileDialog fd = new FileDialog(editor.getSite().getShell(), SWT.OPEN);
    	
        fd.setFilterExtensions( new String[] {"*.xml"} );
        fd.setFilterNames( new String[] {"*.xml"} );
        String filename = fd.open();
        
        // The dialog returns null when the user cancels.
        if( filename == null )
        {
        	return;
        }
    	
    	String doc = read(filename);    	
    	parse(doc);
    }
    
    /**
     * Reads a file
     * @param filename - name of file
     * @return string of file data
     */
    public String read(String filename)
    {
        BufferedReader br = null;
        String buffer = "";
        String inputText = "";
        
        try
        {
            br = new BufferedReader( new FileReader(filename) );
            while( true )
            {
                buffer = br.readLine();
                if( buffer == null )
                {
                    break;
                }
                // readLine drops line terminators, so a newline is appended after each line.
                inputText += buffer + "\n";
            }
        }
        catch( Exception ex )
        {
        }
        finally
        {
        	if( br != null )
        	{
            	try { br.close(); } catch( IOException e ) {}
        	}
        }
    	
    	// On any read failure the text gathered so far is returned. An unreadable file gives an
    	// empty string, which parse ignores.
    	return inputText;
    }
    
    public void parse(String doc) {	
    	
    	if( "".equals(doc) )
    	{
    		return;
    	}
    	
		XMLParserHandler xph = new XMLParserHandler();
		
    	try
    	{
        	// Throws SAXException if the named parser class cannot be loaded; the exception is
        	// handled below.
        	XMLReader parser = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
        	// do not resolve external entities from the imported document
        	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	parser.setContentHandler(xph);
        	parser.setErrorHandler(xph);
        	
        	StringReader sr = new StringReader(doc);
        	
        	parser.parse(new InputSource(sr));
        	
		// Callflow objects are generated only after the whole document parses without an
		// exception.
		xph.createElements();
        }
        catch (SAXParseException spe) {
        }
        catch (Exception e) {
            Exception se0 = e;
            if (e instanceof SAXException) {
                // Prints the wrapped cause when there is one, otherwise the exception itself.
                se0 = ((SAXException) e).getException();
            }
            if (se0 != null) {
           		se0.printStackTrace(System.err);
            }
            else {
                e.printStackTrace(System.err);
            }
        }    	
    }
}
