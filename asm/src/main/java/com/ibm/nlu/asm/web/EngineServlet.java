package com.ibm.nlu.asm.web;

import java.io.File;

import javax.servlet.http.HttpServlet;

public class EngineServlet extends HttpServlet
{
	/**
	 * Every part gets a trailing slash: {"a","b"} gives "a/b/".
	 */
	protected String getEngineId( String[] args )
	{
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < args.length; i++ )
		{
			buf.append( args[i] + "/" );
		}
		return buf.toString();
	}


	protected Object getEngine( String attr )
	{
		return getServletContext().getAttribute( attr );
	}


	protected void setEngine( String attr, Object engine )
	{
		getServletContext().setAttribute( attr, engine );
	}


	protected String getRealPath( String path )
	{
		return getRealPath( new String[] { path } )[0];
	}


	/**
	 * Rewrites the caller's array in place.
	 */
	protected String[] getRealPath( String[] path )
	{
		for ( int i = 0; i < path.length; i++ )
		{
			// Kept only if absolute and existing; otherwise resolved against the web application
			// root.
			if ( !new File( path[i] ).isAbsolute() || !new File( path[i] ).exists() )
			{
				path[i] = getServletContext().getRealPath( path[i] );
			}
		}
		return path;
	}
}
