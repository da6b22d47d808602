/*
 * Renders the session dialog manager's XML response to a writer through the router.xsl stylesheet
 * of the markup that the dialog manager names. The stylesheet is compiled once per markup and
 * cached in the servlet context as a Templates object. Each call takes a fresh Transformer from it
 * and applies any name=value parameters given.
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.DialogManager;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class DefaultMarkupTransformer { 

	public DefaultMarkupTransformer() {
		super();
	}

	public void transform(ServletContext ctx, HttpSession session, Writer writer) throws FileNotFoundException, TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError {
		// Delegates with no parameter string.
		this.transform(ctx, session, writer, null);
	}

	public void transform(ServletContext ctx, HttpSession session, Writer writer, String params) throws FileNotFoundException, TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError {
		// The session must hold the DialogManager under dialogmanager; its markup attribute names
		// the folder that holds the stylesheet.
		DialogManager dialogmanager = (DialogManager)session.getAttribute("dialogmanager");
		String markup = dialogmanager.getAttribute("markup");
		// getRealPath gives null when the container cannot map the path, and this is reported as a
		// missing stylesheet before any output is written.
		if (null == ctx.getRealPath(markup + "/router.xsl"))
			throw new FileNotFoundException(ctx.getRealPath(".") + "/" + markup + "/router.xsl not found");
		String	responseStr = dialogmanager.getResponse();
		System.out.println("DefaultMarkupTransformer.transform():\n "+responseStr);
		getTransformer(ctx,markup,params).transform(new StreamSource(new StringReader(responseStr)), new StreamResult(writer));
	}

	protected Transformer getTransformer(ServletContext ctx, String markup, String params) throws TransformerConfigurationException, TransformerFactoryConfigurationError {
		// Compiled stylesheets are cached in the servlet context per markup
		Templates transformation = (Templates)ctx.getAttribute("transformation/"+markup);
		if	(null == transformation) {
			transformation = TransformerFactory.newInstance().newTemplates(new StreamSource(ctx.getResourceAsStream("/"+markup+"/"+"router.xsl")));
			ctx.setAttribute("transformation/"+markup, transformation);
		}
		
		// A Templates object may be shared across requests but a Transformer may not, so one is
		// made per call and the parameters set here stay with this call.
		Transformer transformer = transformation.newTransformer();

		// params is a comma separated list of name=value pairs
		StringList paramList = new StringList(params, ",");
	
		for (int i = 0; i < paramList.size(); i++) {
			// Each entry is split on '=', so lang=en sets the stylesheet parameter lang to en.
			transformer.setParameter(Util.segStr(paramList.getString(i), "=", 0), Util.segStr(paramList.getString(i), "=", 1));
		}
		return transformer;
	}

}
