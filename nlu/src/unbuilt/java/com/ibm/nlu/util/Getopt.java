package com.ibm.nlu.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * A class to parse command-line arguments.
 * </p><p>
 * It has two lists of flags, those which have values and those which don't.
 * </p><pre>
 * Options start with a hyphen ("-"), and the value follows the equals sign or,
 * for flags that have a value, the next argument: "-v=10" and "-v 10" are the same.
 * A "--" argument ends option parsing; everything after it is kept as is.
 * </pre>
 */
public class Getopt {
	/**
	 * flags maps each known flag name to TRUE when it takes a value and FALSE when it does not;
	 * options is rebuilt on each getopt call.
	 */
	HashMap flags = new HashMap(), options;
	
	/** 
	 * Initializes the class with a list of known flags and a list of known "parameterized" flags.
	 * 
	 * @param o  Contains a list of flags that do not have a value. (may be null)
	 * @param po Contains a list of flags that do have a value. (may be null)
	 */
	public Getopt( String[] o, String[] po ) {
		flags = new HashMap();
		if ( o != null )
			for ( int i = 0; i < o.length; ++i )
				flags.put( o[i], Boolean.FALSE );
		if ( po != null )
			for ( int i = 0; i < po.length; ++i )
				flags.put( po[i], Boolean.TRUE );
	}

	public String[] getopt( String[] args ) 
	throws IllegalArgumentException{
		ArrayList newargs = new ArrayList();
		options = new HashMap();
		
		for ( int i = 0; i < args.length; ++i ) {
			// charAt(0) throws on an empty argument.
			if ( args[i].charAt( 0 ) != '-' ) {
				newargs.add(args[i]);
				continue;
			}
			if ( args[i].equals( "--" ) ) {
				for ( ++i; i < args.length; ++i ) {
					newargs.add( args[i] );
				}
				break;
			}
			String arg = args[i].substring( 1 );
			int pos = arg.indexOf( '=' );
			// The "-name=value" form is accepted even for names that are not registered.
			if ( pos != -1 ) {
				options.put( arg.substring( 0, pos ), arg.substring( pos + 1 ) );
				continue;
			}
			Boolean param = (Boolean) flags.get( arg );
			if ( param == null ) {
				// combined flags such as "-ab": record and reparse the remainder
				if ( arg.indexOf( '-' ) == -1 && arg.length() > 1 ) {
					String flag1 = arg.substring( 0, 1 );
					param = (Boolean) flags.get( flag1 );
					if ( param == Boolean.FALSE ) {
						options.put( flag1, "" );
						args[i] = "-" + arg.substring( 1 );
						--i;
						continue;
					}
				}
				throw new IllegalArgumentException( "Invalid option: " + arg );
			}
			String val;
			if ( param == Boolean.TRUE ) {
				// This consumes the next argument because there wasn't an =.
				val = args[++i];
			}
			else {
				val = "";
			}
			options.put( arg, val );
		}
		return (String[])newargs.toArray( new String[0] );
	}

	/**
	 * Calling this, has or get before getopt throws NullPointerException, because options is still
	 * null.
	 */
	public boolean empty(){ 
		return options.isEmpty();
	}
	
	public boolean has( String option ) { 
		return options.containsKey( option );
	}
	
	public String get( String option ){ 
		return (String)options.get( option ); 
	}

	public String get( String option, String deflt ){ 
		return has( option ) ? get( option ) : deflt; 
	}
}
