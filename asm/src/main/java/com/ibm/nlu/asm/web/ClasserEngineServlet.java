/*
 * Serves classification requests over HTTP by configuring a classer engine factory, either from
 * prefix, postfix and taskdir parameters or from a plugin XML document. It then checks that the
 * task directory lies inside the web application. One engine per local path, prefix and postfix is
 * reused from the servlet context, or created, and the response for the utterance and feedback is
 * written out.
 */
package com.ibm.nlu.asm.web;

import com.ibm.nlu.asm.engines.ClasserEngine;
import com.ibm.nlu.asm.engines.ClasserEngineFactory;
import com.ibm.nlu.asm.engines.ClasserEngineImpl;
import com.ibm.nlu.asm.engines.ClasserRequest;
import com.ibm.nlu.asm.engines.ClasserResponse;
import com.ibm.nlu.asm.engines.ClasserResponseImpl;
import com.ibm.nlu.util.EJBUtil;
import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClasserEngineServlet extends EngineServlet
{
	/**
	 * Static, so every instance of this servlet passes the same map to createEJB.
	 */
	private static final Map cache = new HashMap();
	protected String ejb;
	protected String prefix;
	protected String postfix;
	protected String taskdir;

	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{
		doPost(req,resp);
	}
	
	
	protected void doPost(
			HttpServletRequest req, HttpServletResponse resp )
		throws ServletException, IOException 
	{
		Map parameters = WebUtility.getParameters( req );
		
		File classerTaskDir = null;
		String classerEJB = null;
		ClasserEngineFactory f = new ClasserEngineFactory();
		String pluginXML = (String)parameters.get( "plugin" );
		// Without a plugin parameter, a missing prefix, postfix or taskdir defaults to an empty
		// string.
		if ( pluginXML == null )
		{
			f.setClasserPrefix( (String)(parameters.containsKey( "prefix" ) ? parameters.get( "prefix" ) : "") );
			f.setClasserPostfix( (String)(parameters.containsKey( "postfix" ) ? parameters.get( "postfix" ) : "") );
			classerTaskDir = f.setClasserLocalPath( getRealPath("."), (String)(parameters.containsKey( "taskdir" ) ? parameters.get( "taskdir" ) : "") );
		}
		else
		{
			XML plugin = new XML( pluginXML );
			f.setClasserPrefix( plugin.get( "property[name=classerPrefix]/value", ""  ) );
			f.setClasserPostfix( plugin.get( "property[name=classerPostfix]/value", ""  ) );
			classerTaskDir = f.setClasserLocalPath( getRealPath( "." ), plugin.get( "property[name=classerLocalPath]/value", ""  ) );
			// The EJB name is only set on this path; on the other, classerEJB stays null when
			// passed to createEJB.
			classerEJB = plugin.get( "property[name=classerEJB]/value", ""  );
			f.setClasserEJB( classerEJB );
		}
		// Ends the request before any engine is built if the directory is missing or, once made
		// canonical, lies outside the web application root.
		if ( !classerTaskDir.exists() || !isInWebApp( classerTaskDir ) )
		{
			throw new FileNotFoundException(classerTaskDir.getCanonicalPath());
		}
		ClasserEngine engine = null;
		// Each part gets a trailing slash, so "/w/t", "", "" gives "/w/t///". Interning makes
		// equal ids one object, so requests for the same engine lock one monitor and only one of
		// them creates it.
		String engineId = getEngineId( new String[] { f.getClasserLocalPath(), f.getClasserPrefix(), f.getClasserPostfix() } ).intern();
		synchronized (engineId)
		{
			engine = (ClasserEngine)getEngine( engineId );
			if ( engine == null )
			{
				ClasserEngineImpl impl = f.newInstance();
				engine = (ClasserEngine)EJBUtil.createEJB( cache, classerEJB, new Class[] { ClasserEngine.class }, new Object[] { impl }, impl);
				setEngine( engineId, engine );
			}
		}

		// Either value is null when its parameter is absent.
		final String utt = (String)parameters.get( "utterance" );
		final String feedback = (String)parameters.get( "feedback" );
		
		ClasserResponse response = engine.process( new ClasserRequest()
		{
			public String getFeedback() { return feedback; }
			public String getUtterance() { return utt; }
		}, new ClasserResponseImpl() );
		
		resp.getWriter().println( response );
	}
	
}
