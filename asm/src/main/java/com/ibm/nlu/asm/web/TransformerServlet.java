/*
 * Renders the dialog controller kept in the HTTP session. Its response is run through the XSL
 * stylesheet of the controller's markup, and that markup's router JSP is then included in the same
 * response. Stylesheet transformers are cached in the servlet context under one key per markup.
 * While debugMode is true, which is its starting value, they are rebuilt on every request.
 */
package com.ibm.nlu.asm.web;

import com.ibm.nlu.asm.IController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Renders the controller's response with the markup's XSL stylesheet and
 * then includes the markup's router JSP.
 */
public class TransformerServlet extends HttpServlet
{
	/**
	 * While true, getTransformer ignores the cached transformer and reloads the stylesheet on each
	 * request.
	 */
	public static boolean debugMode = true;

	protected void doGet( HttpServletRequest req, HttpServletResponse resp )
		throws ServletException, IOException
	{
		doPost( req, resp );
	}


	protected void doPost( HttpServletRequest req, HttpServletResponse resp )
		throws ServletException, IOException
	{
        // Some earlier step must have stored the controller under "dialogmanager"; without it the
        // next line throws NullPointerException.
        IController controller =
        	(IController)req.getSession().getAttribute( "dialogmanager" );

        String markup = controller.getAttribute( "markup" );

        // getRealPath returns null when the container cannot map the stylesheet path, and the
        // request then fails before anything is written.
        if ( getServletContext()
        	.getRealPath( markup + File.separator + "router.xsl" )
        	== null
       	)
        {
         	FileNotFoundException e
        	= new FileNotFoundException(
        		getServletContext().getRealPath( "." ) + File.separator +
        		markup + "/router.xsl not found" );
        	throw e;
        }
        
        try
        {
			// The transformed output goes straight to the response writer, ahead of the JSP
			// included below.
			getTransformer( getServletContext(), markup )
				.transform(
					new StreamSource(
						new StringReader( controller.getResponse() ) ),
					new StreamResult(
						resp.getWriter() ) );
		}
		catch ( TransformerConfigurationException e )
		{
			// Transform failures are written as stack traces into the response itself, not
			// rethrown.
			e.printStackTrace( resp.getWriter() );
		}
		catch ( TransformerFactoryConfigurationError e )
		{
			e.printStackTrace( resp.getWriter() );
		}
		catch ( TransformerException e )
		{
			e.printStackTrace( resp.getWriter() );
		}
		catch (IOException e)
		{
			e.printStackTrace( resp.getWriter() );
		}
        // The router JSP is included even when the transform failed above.
        req .getRequestDispatcher( markup + "/router.jsp" )
        	.include( req, resp );
	}


	/**
	 * Get the transformer to use for the specific mark up.  The transformer is
	 * cached in the servlet context; in debug mode it is rebuilt on every call.
	 */
	protected Transformer getTransformer( ServletContext ctx, String markup )
		throws 
			TransformerConfigurationException, 
			TransformerFactoryConfigurationError
	{
		Transformer transformer
			= (Transformer)ctx.getAttribute(
				"transformer/" + markup );
		// With debugMode off, the stylesheet is parsed once per markup and reused by later
		// requests.
		if ( ( debugMode ) || transformer == null )
		{
			transformer
				= TransformerFactory.newInstance()
				.newTransformer(
					new StreamSource(
						ctx.getResourceAsStream(
						 "/" + markup + "/router.xsl" ) ) );

			// The cache key is "transformer/" plus the markup, e.g. "transformer/html".
			ctx.setAttribute( "transformer/"+ markup, transformer );
		}
		return transformer;
	}
}
