/*
 * Replays recorded dialog logs through a RoutingController and checks, turn by turn, that the live
 * response matches the response rebuilt from the recorded state. testDirectory walks a directory
 * tree and hands each log file to testLogFile. testLogFile reads the recorded states, seeds the
 * user and session ids, and lets processTurns drive the turns. processTurns returns whether any
 * turn differed. Each file yields a small XML record with its name, utterance count, failure flag
 * and elapsed time, which testDirectory logs as a pass/fail summary.
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.RoutingController;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class RoutingControllerRegressionTestUtility
{
	public static Map modes = new HashMap();
	
	static
	{
		modes.put("full", new Integer( 0 ) );
		modes.put("keys", new Integer( 1 ) );
		modes.put("text", new Integer( 2 ) );
	}

	public static int mode = 1;


	public XML testLogFile( String filePath, String includesDir, RoutingController controller ) throws Exception
	{
		XML logFile = new XML( Util.getFile( filePath ) );
		// Each matched element is one recorded state of the dialog, in turn order.
		XML[] states = logFile.get( "span/xml/root/state/root" );
		XML result = new XML( "<root></root>" );
		result.set( "testName", filePath );
		
		long start = System.currentTimeMillis();
		// testDirectory always passes null, so every file starts from a fresh controller built
		// from the include directory.
		if (controller == null)
		{
			controller = new RoutingController(includesDir);
		}
		

      	if (states.length>0)
	    {
    		// The user id is copied from the first recorded state so the replayed session belongs
    		// to the same user.
    		controller.asm.node.set( "app/state/userId", states[0].getString( "app/state/userId") );
			filePath = filePath.replace('\\', '/');
			// The session id is the file name between the last slash and ".html", e.g.
			// "C:\tests\s42.html" becomes "C:/tests/s42.html" and then "s42".
			String sessionId = filePath.substring( filePath.lastIndexOf( '/' ) + 1, filePath.indexOf(".html") );
			controller.asm.node.set( "app/state/sessionId", sessionId );
		}

		boolean failure = processTurns( states, result, controller );
		
		// The opening state carries no utterance, so it is left out of the count.
		result.set( "uttCount", "" + ( states.length - 1 ) );
		result.set( "failure", "" + failure );
		result.set( "time", "" + ( System.currentTimeMillis() - start) );
		return result;
	}


	/**
	 * Process all the turns from the file and see if we are getting the same results
	 */
	public boolean processTurns( XML[] states, XML result, RoutingController controller ) throws Exception
	{
		boolean failure = false;
		// Each state holds one turn: the utterance the router was sent (kept in the application
		// data) or else the text of its interpretation; the opening turn has none, and a later
		// empty one is replayed as the router sends it.
		for( int j = 0; j < states.length; j++ )
		{
			String utt = states[j].get( "app/data/utterance", "" );
			XML[] text = states[j].get( "app/state/nlp/.//text" );
			if ( utt.length() == 0 && text.length > 0 )
			{
				utt = text[0].getValue();
			}
			if ( utt.trim().length() == 0 ) utt = j == 0 ? "" : ";SILENCE";
			// On the opening turn an empty utterance is sent as null; later empty turns already
			// became ";SILENCE" above.
			controller.processUtterance( j == 0 && utt.length() == 0 ? null : utt );
			
			String response = controller.getResponse();
			// The expected response comes from wrapping the recorded state in a new ASM and
			// controller, so the check is an exact string match of the whole response.
			String expected = new RoutingController(new ASM(states[j])).getResponse();

			boolean equals = response.equals( expected );

			System.out.println( "** utt: " + utt + "\n"
 								+ "** response:" + response );
			
			if ( !equals )
			{
				// The expected text is also stored in the live state, and the loop carries on so
				// every turn is checked and every mismatch is added to failureText.
				controller.asm.node.set("app/state/prompt/expected", expected);
				failure = true;
				Log.logError( null, "** expected: \n" + expected );
				result.set("failureText", result.getString("failureText")+"** expected: \n"+expected+"\n");
			}
		}
		
		Log.logInfo(null,"END TEST:"+(failure?"FAILED":"PASSED"));

		return failure;
	}


	public void testDirectory( String path, String includesDir) throws Exception
	{
		if (path == null )
		{
			path = ".";
		}
		// The filter keeps subdirectories and ".html" logs, but not ".result.html" files.
		File[] files = new File( path ).listFiles
			(
			 new FilenameFilter()
			 {
				 public boolean accept( File dir, String name )
				 {
					 return new File ( dir.getAbsolutePath() + File.separator + name ).isDirectory() || (name.endsWith(".html") && !name.endsWith(".result.html"));
				 }
			 }
			 );

		XML result = new XML( "<root></root>" );
		// listFiles returns null when the path is not a readable directory.
		if (files == null)
		{
			throw new Exception("Failed to find any regression test files in directory:"+new File(path).getAbsolutePath());
		}
		for( int i = 0; i < files.length; i++ )
		{
			if (!files[i].getName().endsWith(".result.html"))
			{
				if ( files[i].isDirectory())
				{
					// A subdirectory logs its own summary in the recursive call; its results are
					// not added to this directory's totals.
					testDirectory(files[i].getAbsolutePath(), includesDir);
				}
				else
				{
					result.appendChild(
			    		testLogFile( files[i].getAbsolutePath(), includesDir, null ) );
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
		// The average is milliseconds per utterance, e.g. 3000 ms and 1000 ms over 10 utterances
		// gives 400 ms, a total of 4.0 s.
		Log.log(null,"[AVERAGE]="+(int)(totalTime/totalUtt)+"ms  [TIME]="+(totalTime/1000.0)+"s  [UTTERANCES]="+(int)totalUtt,false);
	}


	static public void main( String[] args ) throws Throwable
	{
		// With no arguments, the default test directory and include path are used.
		if (args == null || args.length == 0)
		{
			System.err.println("args[0]: The directory to test (Using 'WebContent/log/tests' by default)");		
			System.err.println("args[1]: The path to the include files e.g. like config.xml (Using 'WebContent' by default)");		

			args = new String[] {"WebContent/log/tests","WebContent"};
		}
		RoutingControllerRegressionTestUtility tu = new RoutingControllerRegressionTestUtility();
	    tu.testDirectory( args[0], args[1]);
	}
}
