/*
 * Serves HTTP requests that classify one utterance, with optional feedback, using a classifier
 * engine configured from the request. The settings come either from plain "model" and "nbest"
 * parameters or from a "plugin" XML whose properties also set score thresholds and an EJB name.
 * The settings form a key under which one engine is looked up with getEngine, or created and
 * stored with setEngine, so requests with the same settings share one engine. The engine's
 * response is printed to the HTTP response as text.
 */
package com.ibm.nlu.asm.web;

import com.ibm.nlu.asm.engines.ClassifierEngine;
import com.ibm.nlu.asm.engines.ClassifierEngineImpl;
import com.ibm.nlu.asm.engines.ClassifierRequest;
import com.ibm.nlu.asm.engines.ClassifierResponse;
import com.ibm.nlu.asm.engines.ClassifierResponseImpl;
import com.ibm.nlu.util.EJBUtil;
import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClassifierEngineServlet extends EngineServlet implements Servlet
{
	/**
	 * Shared by all instances and passed to EJBUtil.createEJB each time an engine is created.
	 */
	private static final Map cache = new HashMap();
	protected String[] models;
	protected int nbest;
	protected double minRawScore = 0;
	protected double minRelativeScore = 0;
	protected String ejb;

	public void doGet( HttpServletRequest req, HttpServletResponse resp )
	 throws ServletException, IOException
	{
	    // GET is handled exactly like POST.
	    doPost(req,resp);
	}


	public void doPost( HttpServletRequest req, HttpServletResponse resp )
		throws ServletException, IOException 
	{
		Map parameters = WebUtility.getParameters( req );
		final String utt = (String)parameters.get( "utterance" );
		final String feedback = (String)parameters.get( "feedback" );

		String pluginXML = (String)parameters.get( "plugin" );
		String[] models;
		int nbest;
		double minRawScore = 0;
		double minRelativeScore = 0;
		String ejb = null;

		if ( pluginXML == null )
		{
			// The "model" parameter may hold one value or many, so a single string is wrapped into
			// a one-element array before the paths are resolved.
			models = getRealPath( parameters.get( "model" ) instanceof String[] ? (String[])parameters.get( "model" ) : new String[] { (String)parameters.get( "model" ) } );
			// Without an "nbest" parameter, four results are asked for; a non-numeric value throws
			// NumberFormatException.
			nbest = parameters.containsKey( "nbest" ) ? Integer.parseInt( (String)parameters.get( "nbest" ) ) : 4;
		}
		else
		{
			XML plugin = new XML( pluginXML );
			models = getRealPath( plugin.getStringArray( "property[name=classifierLocalPath]/value"          ) );
			nbest  = plugin.get(  "property[name=classifierNbest]/value", 4        );
			minRawScore = plugin.get(  "property[name=classifierMinimumRawScore]/value", 0.0        );
			minRelativeScore = plugin.get(  "property[name=classifierMinimumRelativeScore]/value", 0.0        );
			// Without the plugin path, ejb stays null; with it, a missing property gives an empty
			// string.
			ejb    = plugin.get(  "property[name=classifierEJB]/value",    ""       );
		}
		
		ClassifierEngine engine = null;
		// The key joins nbest, the model list and both thresholds, e.g. "4[/a/m1]:0.0:0.0".
		// Interning makes equal keys the same String object, so the synchronized block below lets
		// only one request build an engine for a given key.
		String engineId = ( nbest + getEngineId( models ) + ":" + minRawScore + ":" + minRelativeScore ).intern();
		
		synchronized (engineId)
		{
			engine = (ClassifierEngine)getEngine( engineId );

			if ( engine == null )
			{
				ClassifierEngine impl = new ClassifierEngineImpl( models, nbest, minRawScore, minRelativeScore );
				engine = (ClassifierEngine)EJBUtil.createEJB( cache, ejb, new Class[] { ClassifierEngine.class }, new Object[] { impl }, impl);
				setEngine( engineId, engine );
			}
		}
		// The anonymous request captures the final utt and feedback locals.
		ClassifierResponse response = engine.process( new ClassifierRequest()
		{
			public String getClassedUtterance() { return utt;      }
			public String getFeedback()         { return feedback; }
		}, new ClassifierResponseImpl() );

		resp.getWriter().println( response );
	}
	
	
	protected String getEngineId( String[] args )
	{
		// The key part is the list's text form, e.g. "[/a/m1, /a/m2]", so the same models in a
		// different order give a different engine.
		return Arrays.asList( args ).toString();
	}
	
}
