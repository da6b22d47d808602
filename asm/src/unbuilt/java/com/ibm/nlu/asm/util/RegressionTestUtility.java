/*
 * Replays recorded dialog logs through a freshly built ASM application and compares the prompts
 * played on each turn with the recorded ones. testDirectory walks a directory tree and sends each
 * log to testLogFile. testLogFile builds the application, seeds the user and session ids, sends
 * logging to a local file URL, focuses the MAINMENU form and fires the first turn. processTurns
 * then classifies each recorded utterance and compares prompts by key, text or both, as set by
 * mode. Results are collected per file and logged as a pass/fail summary with timings.
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.plugin.DefaultApplicationPlugin;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class RegressionTestUtility
{
	/**
	 * Maps mode names to the numbers processTurns tests: 0 compares key and text, 1 compares key
	 * only, and 2 compares text only.
	 */
	public static Map modes = new HashMap();
	
	static
	{
		modes.put("full", new Integer( 0 ) );
		modes.put("keys", new Integer( 1 ) );
		modes.put("text", new Integer( 2 ) );
	}

	/**
	 * Starts at key-only comparison.
	 */
	public static int mode = 1;


	public XML testLogFile( String filePath, String applicationFile )
	{
		XML logFile = new XML( Util.getFile( filePath ) );
		// Each matched element is one recorded state, in turn order.
		XML[] states = logFile.get( "html/xml/root/state/root" );
		XML result = new XML( "<root></root>" );
		result.set( "testName", filePath );
		
		long start = System.currentTimeMillis();
		// Each log file gets its own application built from the same application file.
		ASM app = DefaultApplicationPlugin.createApplication( applicationFile ) ;

      	if (states.length>0)
	    {
    		app.node.set( "app/state/userId", states[0].getString( "app/state/userId") );
			filePath = filePath.replace('\\', '/');
			// The session id is the file name between the last slash and ".html", e.g.
			// "dir/s42.html" gives "s42".
			String sessionId = filePath.substring( filePath.lastIndexOf( '/' ) + 1, filePath.indexOf(".html") );
			app.node.set( "app/state/sessionId", sessionId );
		}
		// redirect the logger plugin output to a local directory
		XML logger = app.getPluginXML( app.getPlugin( "LoggerPlugin" ) );
		logger.set( "property[name=loggerURL]/value", "file://tmp/" );
		NLUUtility.setFormFocus( app, "MAINMENU" );

		// The opening turn is fired here, since processTurns starts at the second state.
		app.fire( null, "app/state/event/turn", "1" );
		
		boolean failure = processTurns( states, result, app );
		
		result.set( "uttCount", "" + ( states.length - 1 ) );
		result.set( "failure", "" + failure );
		result.set( "time", "" + ( System.currentTimeMillis() - start) );
		return result;
	}


	/**
	 * Process all the turns from the file and see if we are getting the same results
	 */
	public boolean processTurns( XML[] states, XML result, ASM app )
	{
		boolean failure = false;
		String utt = null;
		// State 0 is the opening turn fired in testLogFile, so replay starts at 1.
		for( int j = 1; j < states.length; j++ )
		{
			utt
			= states[j].getString(
			"app/state/utterance-list/utterance/utt");
			// A blank recorded utterance is skipped entirely: nothing is fired and nothing is
			// compared.
			if ( !utt.trim().equals( "" ) )
			{
				// The accumulated prompts are cleared so the printed prompt shows only this turn's
				// output.
				app.node.set( "app/state/prompt/accum",              "" );
				app.node.set( "app/state/prompt/accum-annotated",    "" );
				app.node.set( "app/state/utterance-list/utterance/utt", utt );
				app.fire(
					app.node, "app/state/event/actionclassify", "" );
				// After classifying, the turn counter is read and fired again one higher.
				app.fire(
					app.node, "app/state/event/turn", "" +
					 ( app.node.get( "app/state/event/turn", 0 ) + 1 ) );

				// Both the recorded and the live prompts are taken from the promptsPlayed entry
				// whose turn equals the state index j.
				XML[] expectedTurns =
					states[j].get(
						"app/state/prompt/promptsPlayed[turn=" + j + "]" );
				XML[] promptTurns =
					app.node.get(
						"app/state/prompt/promptsPlayed[turn=" + j + "]" );
			
				XML[] expected =
					expectedTurns.length > 0 ? expectedTurns[0].get( "prompt" )
											 : new XML[0];
				XML[] prompt   =
					promptTurns.length > 0   ? promptTurns[0].get( "prompt" )
											 : new XML[0];
			
				// The result starts true only when both sides played nothing. Lists of different
				// lengths stay unequal. Lists of equal, non-zero length are compared pair by pair
				// until the first mismatch; with mode 1, matching keys on prompt 0 but not on
				// prompt 1 gives false. A mode other than 0, 1 or 2 leaves non-empty turns
				// unequal.
				boolean equals = expected.length == 0 && prompt.length == 0;
				if ( expected.length == prompt.length )
				{
					for( int i = 0; i < expected.length; i++ )
					{
						// Both sides go through NLUUtility.stripAutoIds before they are compared.
						String eKey =
							NLUUtility.stripAutoIds(
								expected[i].get( "key", "" ) );
						String eText =
							NLUUtility.stripAutoIds(
								expected[i].get( "text", "" ) );
						String pKey =
							NLUUtility.stripAutoIds(
								prompt[i].get( "key", "" ) );
						String pText =
							NLUUtility.stripAutoIds(
								prompt[i].get( "text", "" ) );
						
						
						// allow key-only or text-only or key+text for changing prompts
						if ( mode == 0 )
							equals = pKey.equals( eKey ) && eText.equals( pText );
						else if ( mode == 1 )
							equals = pKey.equals( eKey );
						else if ( mode == 2 )
							equals = eText.equals( pText );
						if ( !equals )
							break;
					}
				}

				String s = "** utt: " + utt + "\n";
				s += "** prompt: ";
				// The printed prompt is the accumulated prompt with markup stripped and '|' turned
				// into spaces, followed by each played prompt element.
				s += Util.stripXML(app.node.get("state/prompt/accum","")).replace('|',' ');
				for( int i = 0; i < prompt.length; i++ )
				{
					s += prompt[i].toString();
				}
				System.out.println( s );
				if ( !equals )
				{
					String ex = "** expected: \n";
					for( int i = 0; i < expected.length; i++ )
					{
						ex += expected[i].toString();
					}
					failure = true;
					Log.logError( null, ex );
					// Each failing turn adds its printed prompt and the expected prompts to
					// failureText, and the loop goes on to the next turn.
					result.set("failureText", result.getString("failureText")+s+ex+"\n");
				}
			}
		}
		
		Log.logInfo(null,"END TEST:"+(failure?"FAILED":"PASSED"));

		return failure;
	}


	public void testDirectory( String path, String applicationFile )
	{
		if (path == null )
		{
			path = ".";
		}
		File[] files = new File( path ).listFiles
			(
			 new FilenameFilter()
			 {
				 public boolean accept( File dir, String name )
				 {
					 // The filter keeps subdirectories and ".html" logs, but not ".result.html"
					 // files.
					 return new File ( dir.getAbsolutePath() + File.separator + name ).isDirectory() || (name.endsWith(".html") && !name.endsWith(".result.html"));
				 }
			 }
			 );

		XML result = new XML( "<root></root>" );
		for( int i = 0; i < files.length; i++ )
		{
			if (!files[i].getName().endsWith(".result.html"))
			{
				if ( files[i].isDirectory())
				{
					// A subdirectory logs its own summary; its results are not added to these
					// totals.
					testDirectory(files[i].getAbsolutePath(), applicationFile );
				}
				else
				{
					result.appendChild(
			    		testLogFile( files[i].getAbsolutePath(), applicationFile ) );
				}
			}
		}
		XML[] results = result.get( "root" );
		double totalTime = 0;
		double totalUtt  = 0;
		for( int i = 0; i < results.length; i++)
		{
			totalTime += results[i].get( "time", 0.0 );
			totalUtt  += results[i].get( "uttCount", 0.0 );
			// A record with no failure flag counts as a failure.
			boolean failure = results[i].get("failure", true );
			Log.log(null,(failure?"[FAIL] ":"[PASS] ") + results[i].getString( "testName" ),false);
			if (results[i].getString("failureText").trim().length()>0)
			{Log.logError(null,results[i].getString("failureText"));}
		}
		// The average is total milliseconds divided by total utterances, e.g. 5000 ms over 20
		// utterances gives 250 ms.
		Log.log(null,"[AVERAGE]="+(int)(totalTime/totalUtt)+"ms  [TIME]="+(totalTime/1000.0)+"s  [UTTERANCES]="+(int)totalUtt,false);
	}
}
