/*
 * Keeps engines as servlet-context attributes under slash-joined ids, so they are shared across
 * the web application. It also resolves paths, refusing any whose canonical form falls outside the
 * web application root.
 */
package com.ibm.nlu.asm.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServlet;

public class EngineServlet extends HttpServlet
{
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


	protected String getRealPath( String path ) throws IOException
	{
		return getRealPath( new String[] { path } )[0];
	}


	/** Maps each path to its file in the web application; a path outside the web application is refused */
	protected String[] getRealPath( String[] path ) throws IOException
	{
		for ( int i = 0; i < path.length; i++ )
		{
			// An existing absolute path is kept; any other is translated by the context, and the
			// caller's array is overwritten.
			if ( !new File( path[i] ).isAbsolute() || !new File( path[i] ).exists() )
			{
				path[i] = getServletContext().getRealPath( path[i] );
			}
			if ( path[i] == null || !isInWebApp( new File( path[i] ) ) )
			{
				throw new FileNotFoundException( path[i] + " is not in the web application" );
			}
		}
		return path;
	}


	protected boolean isInWebApp( File file ) throws IOException
	{
		// Canonical forms drop ".." and links, and Path.startsWith compares whole names, so
		// "/w/app2" is not inside "/w/app".
		return file.getCanonicalFile().toPath().startsWith( new File( getServletContext().getRealPath( "." ) ).getCanonicalFile().toPath() );
	}
}
