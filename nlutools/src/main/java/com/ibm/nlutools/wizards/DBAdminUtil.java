/*
 * Builds DB2 command-line scripts as lists of statements, writes each list to a temporary UTF-8
 * file, runs it through the db2cmd shell with VoiceToolkit.exec and reads the process output.
 * getDBList, getNodeList and getDbService each pair one statement with a parser: getDirListFromDB
 * collects database names, getNodeMap maps node names to hosts, and CmdExec2 pulls values for a
 * key. doCreate, doDBSetup, doInit and doCatalogAttach only append statements, including commands
 * from bundled SQL scripts, to a caller's list, which CmdExec then runs. getNodeMap also refills
 * the static svcMap that getSvcMap returns, so that map reflects only the most recent node
 * listing.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;

public class DBAdminUtil
{
	private static final int DB_NODE_LIST=6;
	/**
	 * Count of "=" lines in one database directory entry; getDirListFromDB resets its field
	 * counter when it reaches this value.
	 */
	private static final int DB_DIR_LIST=7;
	/**
	 * Node name to service value; null until getNodeMap first runs, then replaced by a new map on
	 * every call.
	 */
	private static HashMap svcMap;
	
	/**
	 * Compares names case-insensitively. A failure to run or parse the listing is logged and
	 * reported as false, so false means either absent or unknown.
	 */
	public static boolean dbexist(String dbname)
	{
		try
		{
			DBAdminUtil dbAdminUtil=new DBAdminUtil();
			ArrayList list=dbAdminUtil.getDBList();
			if(list==null || list.isEmpty())
				return false;
			for(int i=0;i<list.size();i++)
			{
				String name=(String)list.get(i);
				if(dbname.equalsIgnoreCase(name))
					return true;
			}
			return false;
		}
		catch(Exception e)
		{
			IdePlugin.writeLog("dbexist error: "+e.toString());
			return false;
		}
	}
	
	/**
	 * Unlike dbexist, the lookup is case-sensitive, because HashMap keys are the node names
	 * exactly as parsed.
	 */
	public static boolean nodeExist(String nodename)
	{
		try
		{
			DBAdminUtil dbAdminUtil=new DBAdminUtil();
			HashMap list=dbAdminUtil.getNodeList();
			if(list==null || list.isEmpty())
				return false;
			if(!list.containsKey(nodename))
				return false;
			else
				return true;
		}
		catch(Exception e)
		{
			IdePlugin.writeLog("nodeExist error: "+e.toString());
			return false;
		}		
	}

	/**
	 * Returns every value found for key in the output of the single statement exec; getService,
	 * for example, passes "get dbm config;" with "SVCENAME".
	 */
	public ArrayList getDbService(String exec,String key) throws Exception
	{
		String shell=null;
		ArrayList arraylist=new ArrayList();
		arraylist.add(exec);
		// With db2 -t each statement must end in ';', which is why every statement added here and
		// in the builders carries one; -f takes the quoted script path appended later.
		shell="db2cmd /c /w /i db2 -tvf";
		return CmdExec2(shell,arraylist,key);
	}

	public ArrayList getDBList() throws Exception
	{
		String shell=null;
		ArrayList arraylist=new ArrayList();
		arraylist.add("list database directory;");
		shell="db2cmd /c /w /i db2 -tvf";
		return getDirListFromDB(shell,arraylist,DB_DIR_LIST);
	}

	public HashMap getNodeList() throws Exception{
		String shell=null;
		ArrayList arraylist=new ArrayList();
		arraylist.add("list node directory;");
		shell="db2cmd /c /w /i db2 -tvf";
		return getNodeMap(shell,arraylist);
	}	

	/**
	 * Turns an '@'-terminated script into ';'-terminated lines: "select 1 from t@" becomes "select
	 * 1 from t;". Lines whose trimmed text starts with # or -- are dropped only if the untrimmed
	 * line is longer than one character. Errors are logged and the lines read so far are returned.
	 */
	public ArrayList readIn(String filename) throws IOException
	{
		ArrayList arraylist=new ArrayList();
		String line="";
		try
		{
			FileInputStream fileinputstream=new FileInputStream(filename);
			BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(fileinputstream));
			
			do
			{
				line = bufferedreader.readLine();
				if(line ==null)
					break;
				// skip comment lines
				if (line.length() > 1 && ((line.trim().indexOf("#")==0) || (line.trim().indexOf("--")==0)))
					continue;
				if(line.indexOf("@")!=-1)
					line=line.substring(0, line.indexOf("@"))+";";
				arraylist.add(line);
			}
			while(line !=null);
		}
			
		catch(Exception e)
		{
			IdePlugin.writeLog("readIn error: "+e.toString());
		}
		return arraylist;
	}	
	/**
	 * Appends CONNECT first so that the commands of nludb.sql, system.sql, attributes.sql and
	 * index.sql, in that order, run against dbname. Scripts that cannot be found are skipped
	 * silently, and no disconnect is appended.
	 */
	public static void doInit(ArrayList arraylist,String dbname,
			String userid, String password)	throws Exception
	{
		new SystemSetup();
		ArrayList scripts=new ArrayList();
		arraylist.add("CONNECT TO "+dbname+" USER "+userid+" USING "+password+";");
		
		URL url= dbScript("nludb.sql");
		if(url!=null)
			scripts.add(url.getFile());
		url= dbScript("system.sql");
		if(url!=null)
			scripts.add(url.getFile());
		url= dbScript("attributes.sql");
		if(url!=null)
			scripts.add(url.getFile());			
		url= dbScript("index.sql");
		if(url!=null)
			scripts.add(url.getFile());
		
		for(int j=0;j<scripts.size();j++)
		{
			// getCommands is given '@' as the separator, and each command it returns gets ';'
			// appended for db2 -t.
			String cmnds[]=SystemSetup.getCommands((String)scripts.get(j),"@");
			for(int i=0;i<cmnds.length;i++)
				arraylist.add(cmnds[i]+";");
		}
	}

	/**
	 * The script of the com.ibm.nlutools.db plug-in as a local URL; outside the platform, the
	 * script of that name on the class path.
	 */
	private static URL dbScript(String name) throws IOException
	{
		try {
			// new URL throws MalformedURLException when no handler for the platform: protocol is
			// registered, which is what sends execution to the class-path lookup; that lookup may
			// return null, and callers then skip the script.
			return Platform.asLocalURL(new URL("platform:/plugin/com.ibm.nlutools.db/" + name));
		} catch (MalformedURLException e) {
			return DBAdminUtil.class.getResource("/" + name);
		}
	}

	/**
	 * Gives the first SVCENAME value from the database manager configuration, or null when none is
	 * found or the command fails (the failure is logged).
	 */
	public String getService()
	{
		String rc=null;
		try{
			ArrayList resultList=getDbService("get dbm config;","SVCENAME");	
			if(resultList==null || resultList.isEmpty())
				return rc;
			else
				rc=(String)resultList.get(0);
			}catch(Exception e){IdePlugin.writeLog("getService error: "+e.toString());}
		return rc;
	}
	
	/**
	 * Produces CONNECT, the commands of system.sql, then disconnect.
	 */
	public static void doDBSetup(ArrayList arraylist,String dbname,
						String user, String password)	throws Exception
	{
		new SystemSetup();
		String cmnds[] = null;
		ArrayList files = new ArrayList();
		arraylist.add("CONNECT TO "+dbname+" USER "+user+" USING "+password +";");
		URL url = dbScript("system.sql");
		if( url != null )
			files.add( url.getFile() );
		for(int j = 0; j < files.size(); j++)
		{
			cmnds=SystemSetup.getCommands((String)files.get(j),"@");
			for(int i = 0; i < cmnds.length; i++)
				arraylist.add(cmnds[i] +";");
		}
		arraylist.add("disconnect " + dbname + ";");
	}

	/**
	 * With an alias, the later CONNECT uses it: doCreate(list, "nlu", "nlua", u, p) adds "create
	 * database nlu alias nlua;" and then "CONNECT TO nlua USER u USING p;".
	 */
	public static void doCreate(ArrayList arraylist,String dbname,String aliasname,
						String user, String password)	throws Exception
	{
		if ( aliasname != null )
		{
			arraylist.add("create database "+dbname+" alias "+aliasname + ";");
			dbname=aliasname;
		}
		else
			arraylist.add("create database "+dbname+";");
			
		doDBSetup(arraylist,dbname,user,password);
	}

	/**
	 * The catalog statement has to come before attach because attach names the node that it
	 * defines.
	 */
	public static void doCatalogAttach(ArrayList arraylist,String dbname,
		String aliasname,String user, String password, String nodename,
		String network, String service, boolean needCatalog)
	{
		if(needCatalog)
			arraylist.add("catalog tcpip node "+nodename+" remote "+
		    				network+	" server "+service + ";");      	    	
		 arraylist.add("attach to "+nodename+" user "+user+" using "+
		    password+ ";");
	}

	public static void deleteFile(String filename)
	{
		File file=new File(filename);
		file.delete();
	}

	/**
	 * Writes each entry on its own CRLF-terminated line in UTF-8, so the list order is the
	 * execution order.
	 */
	public static void writeOut(String filename,ArrayList arraylist) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(filename);
		Writer writer = new	OutputStreamWriter( fos, "UTF8" );

		for(int i=0;i<arraylist.size();i++)
		{
			String sql =((String)arraylist.get(i))+ "\r\n";
			writer.write(sql);
		}
		writer.close();		
	}

	/**
	 * Creates an empty file in the default temporary directory and returns its path; callers
	 * overwrite it and delete it after the run.
	 */
	private static String createScriptFile() throws IOException
	{
		File file=File.createTempFile("tmp",".txt");
		return file.getPath();
	}

	/**
	 * Echoes non-empty output lines to standard output until the process closes its output; the
	 * finally block deletes the script even when writing or launching fails.
	 */
	public static void CmdExec(String shell,ArrayList arraylist) throws Exception
	{
		Process process=null;
		String filename=createScriptFile();
		try
		{
		writeOut(filename,arraylist);
		// The path is quoted so that spaces in the temporary directory survive: shell + "
		// \"C:\\Temp\\tmp1.txt\"".
		String allcmd=shell+" "+"\""+filename+"\"";
		System.out.println("Running...... "+ allcmd);
		// The no-console launcher is the program; the whole db2cmd command line is passed to it as
		// one argument.
		String cmdarray[]={VoiceToolkit.getNoConsolePath(), allcmd};
		process = VoiceToolkit.exec( cmdarray );
		BufferedReader readerio=new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while((line=readerio.readLine())!=null)
		{
			if (line.length() > 0)
			{
				System.out.println(line);
			}
		}
		readerio.close();
		}
		finally
		{
			deleteFile(filename);
		}
	}

	/**
	 * A line matches only if the key appears after its first character, it contains "=", and at
	 * least one character follows the "=". The value starts two characters past "=", assuming "= "
	 * as the separator: "Service name (SVCENAME) = 50000" gives "50000".
	 */
	public static ArrayList CmdExec2(String shell,ArrayList arraylist, String keystring) throws Exception
	{
		ArrayList values=new ArrayList();
		Process process=null;
		String filename=createScriptFile();
		writeOut(filename,arraylist);
		String allcmd=shell+" "+"\""+filename+"\"";
		String cmdarray[]={VoiceToolkit.getNoConsolePath(), allcmd};
		process = VoiceToolkit.exec( cmdarray );
		BufferedReader readerio=new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while((line=readerio.readLine())!=null)
		{
			if (line.length() > 0 )
			{
				// collect the value after "= " of lines mentioning the key
				if(line.indexOf(keystring)>0&&line.indexOf("=")!=-1&&line.length()>line.indexOf("=")+1)
				{
					line=line.substring(line.indexOf("=")+2);
					values.add(line);
					System.out.println("<"+line+">");
				}
			}
		}
		// Output is drained before waitFor so the process cannot block on a full pipe; it has
		// ended before its script is deleted.
		process.waitFor();
		process.destroy();
		process=null;
		readerio.close();
		deleteFile(filename);
		return values;
	}

	/**
	 * The first "=" line of the output only arms the parser and is not counted. After that, with
	 * dbfieldno 7, the next seven "=" lines form one entry, the name is taken from the first of
	 * them, and the seventh resets the counter, so the following "=" line starts the next entry.
	 * Lines without "=" are ignored, and an entry of another length would misalign every later
	 * name.
	 */
	public static ArrayList getDirListFromDB(String shell,ArrayList arraylist,int dbfieldno) throws Exception
	{
		ArrayList names=new ArrayList();
		String line;
		int fieldno=-1;
		boolean start=false;
		Process process=null;
		String filename=createScriptFile();
		writeOut(filename,arraylist);
		String allcmd=shell+" "+"\""+filename+"\"";
		String cmdarray[]={VoiceToolkit.getNoConsolePath(), allcmd};
		process = VoiceToolkit.exec( cmdarray );
		BufferedReader readerio=new BufferedReader(new InputStreamReader(process.getInputStream()));
		// each directory entry spans dbfieldno "name = value" lines; the first one holds the name
		while((line=readerio.readLine())!=null)
		{
			if(start)
			{
				if(line.indexOf("=")!=-1)
				{
					fieldno++;
					if(fieldno==1)
					{
						if(line.length()>line.indexOf("=")+1)
						{
							line=line.substring(line.indexOf("=")+2);
							names.add(line);
							System.out.println("<"+line+">");
							IdePlugin.writeLog("<"+line+">");
						}						
					}
					else if(fieldno==dbfieldno)
					fieldno=0;
				}
			}
			else
			{
				if(line.indexOf("=")!=-1)
				{
					start=true;
					fieldno=0;
				}
			}
		}
		process.waitFor();
		process.destroy();
		process=null;
		readerio.close();
		deleteFile(filename);
		return names;
	}

	public static HashMap getNodeMap(String shell,ArrayList arraylist) throws Exception{
		HashMap nodeMap=new HashMap();
		// svcMap is replaced before parsing, so if parsing stops partway it keeps the entries read
		// up to that point.
		svcMap=new HashMap();
		int nodeNameField=DB_NODE_LIST;
		int nodeField=5;
		int svcField=6;
		String line;
		int fieldno=-1;
		boolean start=false;
		Process process=null;
		String filename=createScriptFile();
		writeOut(filename,arraylist);
		String allcmd=shell+" "+"\""+filename+"\"";
		String cmdarray[]={VoiceToolkit.getNoConsolePath(), allcmd};		
		String name=null;
		process = VoiceToolkit.exec( cmdarray );
		BufferedReader readerio=new BufferedReader(new InputStreamReader(process.getInputStream()));
		// maps each node name to its host (field 5) and its service (field 6)
		while((line=readerio.readLine())!=null)
		{
			// This uses the same counting as getDirListFromDB, but an entry spans six "=" lines
			// and the counter resets at the service field.
			if(start)
			{
				if(line.indexOf("=")!=-1)
				{
					fieldno++;
					if(fieldno==1)
					{
						if(line.length()>line.indexOf("=")+1)
						{
							line=line.substring(line.indexOf("=")+2);
							name=line;
							System.out.println("<"+line+">");
							IdePlugin.writeLog("<"+line+">");
						}						
					}
					else if(fieldno==nodeField)  
					{
						line=line.substring(line.indexOf("=")+2);
						nodeMap.put(name,line);												
					}
					else if(fieldno==svcField)  
					{
						line=line.substring(line.indexOf("=")+2);
						svcMap.put(name,line);
						fieldno=0;
					}
				}
			}
			else
			{
				if(line.indexOf("=")!=-1)
				{
					start=true;
					fieldno=0;
				}
			}
		}
		process.waitFor();
		process.destroy();
		process=null;
		readerio.close();
		deleteFile(filename);
		return nodeMap;
	}
	/**
	 * Replaces every non-overlapping occurrence from left to right: replace("a.b.c", ".", "::")
	 * gives "a::b::c". target must be non-empty, because an empty target makes indexOf keep
	 * returning i and the loop never advances.
	 */
	public String replace(String text, String target, String replacement)
	{
		StringBuffer stringbuffer = new StringBuffer();
		int i = 0;
		for(int j = 0; (j = text.indexOf(target, i)) >= 0; i = j + target.length())
		{
			stringbuffer.append(text.substring(i, j));
			stringbuffer.append(replacement);
		}
		stringbuffer.append(text.substring(i));
		return stringbuffer.toString();
	}
	/**
	 * doCreate already adds CONNECT, the system.sql commands and disconnect, and doInit then adds
	 * a second CONNECT and all four scripts, so the run includes the system.sql commands twice.
	 */
	public static void main(String args[])
	{
		String a1="loc";
		String a2="db2admin";
		String a3="password";
		String a4="lion4";
		String a5="nlutest3";
		Connection connection;
		try {
			// create and set up the database the way the wizard does
			ArrayList sqls=new ArrayList();
			doCreate(sqls,a1,null,a2,a3);
			doInit(sqls,a1,a2,a3);
			CmdExec("db2cmd /c /w /i db2 -tvf",sqls);
			// Loading the driver class registers it, so DriverManager can resolve the jdbc:db2
			// URL.
			Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
			connection=DriverManager.getConnection("jdbc:db2:"+a1,a2,a3);
			System.out.println("1..."+connection.isClosed());			
			}
			catch(Exception e)
			{
				System.out.println("XXXXXXXXXXXXX "+e.hashCode());
				System.out.println("XXXXXXXXXXXXX "+e.toString());
			}
			System.out.println("Done...");
	}
	/**
	 * Returns the shared map itself, not a copy, so changes made by a caller are seen by later
	 * callers until the next getNodeMap call.
	 */
	public static HashMap getSvcMap()
	{
		return svcMap;
	}
}
