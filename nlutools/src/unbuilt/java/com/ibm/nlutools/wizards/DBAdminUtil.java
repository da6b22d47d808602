/*
 * Builds DB2 command scripts and runs them through the db2 command-line processor, reading results
 * back from the process output. The static do* methods append statements (connect, create,
 * configure, catalog, attach, bundled SQL files) to a list the caller supplies, and writeOut saves
 * such a list as a UTF-8 script. CmdExec, CmdExec2 and getDirListFromDB each write a script to a
 * file, launch the db2 command with the quoted file path at its end through VoiceToolkit, and then
 * delete the file. CmdExec2 pulls keyword values out of the output, and getDirListFromDB pulls
 * directory entries; dbexist, nodeExist and getService build on these. main opens a JDBC
 * connection to a DB2 database and prints whether it is closed.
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
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public class DBAdminUtil { 
    /**
     * Number of '=' lines db2 prints per entry in the node directory (6) and in the database
     * directory (7). getDirListFromDB uses these counts to step from one entry's first line to the
     * next.
     */
    private final static int DB_NODE_LIST = 6;
    private final static int DB_DIR_LIST = 7;

    /**
     * Lists the database directory and matches dbname ignoring case, so "NLUDB" finds an entry
     * listed as "nludb". An empty list yields false, and so does any failure while listing, which
     * is also logged.
     */
    public static boolean dbexist( String dbname ) {
        DBAdminUtil util = new DBAdminUtil();
        ArrayList dbs;
        try {
            dbs = util.getDBList();
            if (  dbs == null || dbs.isEmpty() )
                return false;
            for ( int i=0; i<dbs.size(); i++ ) {
                if ( dbname.equalsIgnoreCase( (String)dbs.get(i)) )
                    return true;
            }
        }
        catch (Exception e) {
            IdePlugin.writeLog("dbexist error: " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Same lookup as dbexist, run over the node directory instead.
     */
    public static boolean nodeExist( String nodename ) {
        DBAdminUtil util = new DBAdminUtil();
        ArrayList nodes;
        try {
            nodes = util.getNodeList();
            if (  nodes == null || nodes.isEmpty() )
                return false;
            for ( int i=0; i<nodes.size(); i++ ) {
                if ( nodename.equalsIgnoreCase( (String)nodes.get(i)) )
                    return true;
            }
        }
        catch (Exception e) {
            IdePlugin.writeLog("nodeExist error: " + e.toString());
            return false;
        }
        return false;
    }

    public ArrayList getDbService(String cmdstr, String keyword) throws Exception{
        String db2cmd = null;
        ArrayList querys = new ArrayList();

        querys.add( cmdstr );
        // Runs the single statement as a db2 script and returns every value that CmdExec2 finds
        // for keyword.
        return CmdExec2(db2cmd = "db2cmd /c /w /i db2 -tvf", querys, keyword);
    }

    public ArrayList getDBList() throws Exception{
        String db2cmd = null;
        ArrayList list_db_command = new ArrayList();

        list_db_command.add( "list database directory;");
        // Each database directory entry spans DB_DIR_LIST '=' lines, and the result holds the
        // first value of each entry.
        return getDirListFromDB(db2cmd = "db2cmd /c /w /i db2 -tvf", list_db_command, DB_DIR_LIST);
    }

    public ArrayList getNodeList() throws Exception{
        String db2cmd = null;
        ArrayList list_db_command = new ArrayList();

        list_db_command.add( "list node directory;");
        return getDirListFromDB(db2cmd = "db2cmd /c /w /i db2 -tvf", list_db_command, DB_NODE_LIST);
    }

    /**
     * Reads a SQL script line by line into a list. A line whose trimmed text starts with '#' or
     * '--' is dropped. A line containing '@' is cut at the first '@' and ended with ';', so "DROP
     * TABLE T @" becomes "DROP TABLE T ;". A read error is logged rather than thrown, and the
     * lines read so far are returned.
     */
    public ArrayList readIn(String f) throws IOException {
        ArrayList array = new ArrayList();
        FileInputStream fstr;
        String buffer = new String(""),line;
        try {
            
            fstr = new FileInputStream (f);
            BufferedReader input =  new BufferedReader(new InputStreamReader(fstr));
            String aLine = null;
            while (true) {
                aLine = input.readLine();
                if ( aLine == null ) break;
                // comment lines are skipped; lines of at most one character are always kept
                if ( aLine.length() > 1 ) {
                    if ( aLine.trim().indexOf("#") == 0 ) continue;
                    if ( aLine.trim().indexOf("--") == 0 ) continue;
                }

                if ( aLine.indexOf("@") != -1 ) {
                    line = aLine.substring(0, aLine.indexOf("@")) + ";";
                }
                else
                    line = aLine;
                array.add( line );
                buffer = buffer + line + "\r\n";
            }
        }
        catch (Exception e1) {
            IdePlugin.writeLog("readIn error: " + e1.toString());
        }

        return array;
    }

    /**
     * Appends a CONNECT statement to val. It then appends the statements of nludb.sql,
     * attributes.sql and index.sql from the com.ibm.nlutools.db plugin, in that order.
     */
    public static void doInit( ArrayList val, String dbname, String username, String password ) throws Exception {
        new SystemSetup();
        ArrayList list_sql = new ArrayList();
        String[] cmds;        

        val.add("CONNECT TO "+dbname +" USER " + username + " USING " + password + ";");
        URL url = new URL("platform:/plugin/com.ibm.nlutools.db/nludb.sql");
        url = Platform.asLocalURL(url);
        // When the URL resolves to null, that SQL file is left out of the script and the others
        // still run.
        if (url != null) {
            list_sql.add( url.getFile() );
        }

        url = new URL("platform:/plugin/com.ibm.nlutools.db/attributes.sql");
        url = Platform.asLocalURL(url);
        if (url != null) {
            list_sql.add( url.getFile() );
        }

        url = new URL("platform:/plugin/com.ibm.nlutools.db/index.sql");

        url = Platform.asLocalURL(url);
        if (url != null) {
            list_sql.add( url.getFile() );
        }

        for ( int j=0; j<list_sql.size(); j++ ) {
            // Each piece that SystemSetup.getCommands returns for the file, given "@", is appended
            // with a trailing ';'.
            cmds = SystemSetup.getCommands( (String) list_sql.get(j), "@" );
            for ( int k=0; k<cmds.length; k++ ) {
                val.add( cmds[k]+";" );
            }
        }
    }

    /**
     * Returns the first SVCENAME value from the database manager configuration. It returns null
     * when no value is found or the command fails.
     */
    public String getService() {
        try {
            ArrayList vec = getDbService("get dbm config;", "SVCENAME");
            if ( vec != null && !vec.isEmpty() )
                return (String) vec.get(0);
        }
        catch (Exception e) {
            IdePlugin.writeLog("getService error: " + e.toString());
            return null;
        }
        return null;
    }

    /**
     * After a CONNECT, appends steps that enlarge the application and statement heaps and build an
     * 8K-page temporary tablespace on its own 8K bufferpool, then disconnects. The tablespace is
     * dropped before its bufferpool, and the bufferpool is created before the tablespace that
     * names it, because a DB2 tablespace must refer to an existing bufferpool of its page size.
     */
    public static void doDBSetup( ArrayList list_cmds, String dbname, String username, String password ) throws Exception
    {
        ArrayList list_msgs = new ArrayList();

        list_cmds.add("CONNECT TO "+dbname +" USER " + username + " USING " + password + ";");
        list_cmds.add("UPDATE DB CONFIG USING APPLHEAPSZ 8192;");
        list_cmds.add("DROP TABLESPACE TEMPSPACE8K;");
        list_cmds.add("DROP BUFFERPOOL TEMP;");
        list_cmds.add("CREATE BUFFERPOOL TEMP SIZE 1000 PAGESIZE 8K;");
        list_cmds.add("CREATE TEMPORARY TABLESPACE TEMPSPACE8K PAGESIZE 8K MANAGED BY SYSTEM USING ('tempspace8k') EXTENTSIZE 32 PREFETCHSIZE 16 BUFFERPOOL TEMP;");
        list_cmds.add("UPDATE DB CONFIG USING STMTHEAP 32768;");
        list_cmds.add("disconnect " + dbname + ";");

    }

    /**
     * When aliasname is given, the create statement sets the alias and the later steps connect
     * through it. For example, dbname "nlu" with alias "n1" gives "create database nlu alias n1;"
     * followed by "CONNECT TO n1 ...".
     */
    public static void doCreate(ArrayList val, String dbname, String aliasname, String username, String password) throws Exception{
        if ( aliasname != null ) {
            val.add( "create database " + dbname + " alias " + aliasname + ";" );
            dbname = aliasname;
        }
        else
            val.add( "create database " + dbname + ";" );
        doDBSetup ( val,  dbname, username,  password );
    }

    /**
     * Appends a catalog tcpip node statement only when catalog is true, and then always an attach.
     * remotehost serves both as the name of the node cataloged and as the node attached to.
     */
    public static void doCatalogAttach(ArrayList val, String localnode, String aliasname, String username, String password, String remotehost, String hostname, String portnum, boolean catalog)   {

        if ( catalog )
            val.add( "catalog tcpip node " + remotehost + " remote " + hostname + " server " + portnum + ";" );
        val.add( "attach to " + remotehost + " user " + username + " using " + password + ";" );
    }

    public static void deleteFile( String str )   {

        new File(str).delete();
    }

    /**
     * Writes each list entry as one UTF-8 line ending in CRLF, replacing any existing file.
     */
    public static void  writeOut(String f, ArrayList input ) throws IOException
    {
        FileOutputStream fout = new FileOutputStream(f);
        Writer out = new OutputStreamWriter(fout, "UTF8");
        for ( int k=0; k<input.size(); k++ ) {
            out.write( (String)input.get(k) + "\r\n" );
        }
        out.close();
    }

    /**
     * Runs the script through a temporary file and echoes non-empty output lines to standard
     * output. The finally block removes the temporary file even when writing or launching fails.
     */
    public static void CmdExec(String cmd, ArrayList input ) throws Exception
    {
        String line = null;
        String commandLine;
        File tmp = File.createTempFile("tmp", ".txt");

        try {
        writeOut( tmp.getAbsolutePath(), input );
        // The path is quoted so that a path containing spaces stays one argument to db2.
        commandLine = cmd +" "+"\""+tmp.getAbsolutePath()+"\"";
        System.out.println("Running...... " + commandLine);
        // The launch array holds VoiceToolkit's no-console path first and the whole command line
        // second.
        String[] cmdArray = new String[2];
        cmdArray[0] = VoiceToolkit.getNoConsolePath();
        cmdArray[1] = commandLine;
        Process process = VoiceToolkit.exec(cmdArray);
        BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));
        while ((line = read.readLine()) != null) {
            if ( line.length() > 0 )
                System.out.println( line );
        }
        read.close();
        }
        finally {
            deleteFile(tmp.getAbsolutePath());
        }
    }

    // Runs the commands and collects the value after '=' from every
    // output line that contains keyword
    public static ArrayList CmdExec2(String cmd, ArrayList input, String keyword) throws Exception {
        ArrayList vec = new ArrayList();
        String line,keys;
        URL url = Platform.asLocalURL(new URL("file://c:/tmp0001.txt"));
        String[] cmdArray;

        writeOut( url.getFile(), input );
        String commandLine = cmd +" "+"\""+url.getFile()+"\"";
            cmdArray = new String[2];
            cmdArray[0] = VoiceToolkit.getNoConsolePath();
            cmdArray[1] = commandLine;
            Process p = VoiceToolkit.exec(cmdArray);
            BufferedReader r = new BufferedReader(new
                     InputStreamReader(p.getInputStream()));
            while ( (line=r.readLine()) != null ) {
                if ( line.length() > 0 ) {
                     // Keeps a line only when keyword occurs after its first character, the line
                     // has an '=', and text follows that '='. The value starts two characters past
                     // '=', skipping "= ". For example, with keyword SVCENAME, " TCP/IP Service
                     // name (SVCENAME) = db2c" yields "db2c".
                     if ((line.indexOf(keyword) > 0) && (line.indexOf("=") != -1) && !(line.length() <= line.indexOf("=") + 1)) {
                         // copy the value following "= "
                           keys = line.substring(line.indexOf("=")+2);
                           vec.add(keys);
                           System.out.println("<"+keys+">");
                    }

               }
            }
            // Waits for db2 to exit before the script file is deleted.
            p.waitFor();
            p.destroy();
            p = null;
            r.close();
            r = null;
            deleteFile( url.getFile());

        return vec;
    }

    // Collects the first value of each directory entry from db2 output;
    // dir is the number of '=' lines per entry
    public static ArrayList getDirListFromDB(String cmd, ArrayList input, int dir) throws Exception {
        ArrayList vec = new ArrayList();
        String line,keys;
        int numtables=0;
        int cnt=-1;
        boolean readingTbls = false;
        URL url = Platform.asLocalURL(new URL("file://c:/tmp0001.txt"));
        String[] cmdArray;
        writeOut( url.getFile(), input );
        String commandLine = cmd +" "+"\""+url.getFile()+"\"";
        cmdArray = new String[2];
        cmdArray[0] = VoiceToolkit.getNoConsolePath();
        cmdArray[1] = commandLine;
        Process p = VoiceToolkit.exec(cmdArray);
        BufferedReader r = new BufferedReader(new
                 InputStreamReader(p.getInputStream()));
        while ( (line=r.readLine()) != null ) {
          if (readingTbls) {
                if ( line.indexOf("=") != -1 ) {
                     cnt++;
                     if (cnt == 1) {
                          // Requires at least one character after '='. The value is taken from two
                          // characters past '=' to skip "= ".
                          if (line.length() > line.indexOf("=") + 1) {
                                keys = line.substring(line.indexOf("=")+2);
                                vec.add(keys);
                                System.out.println("<"+keys+">");
                                IdePlugin.writeLog("<"+keys+">");
                          }
                     } else if (cnt == dir) {
                          cnt = 0;
                     }
                 }
           } else {
                 // look for '=' sign.
                 if ( line.indexOf("=") != -1 ) {
                      readingTbls = true;
                      cnt = 0;
                 }
           }
       }
            p.waitFor();
            p.destroy();
            p = null;
            r.close();
            r = null;
            deleteFile( url.getFile());

        return vec;
    }

    /**
     * Replaces each non-overlapping occurrence of pattern, scanning left to right and resuming
     * after the previous match. For example, replace("aaa", "aa", "b") gives "ba".
     */
    public String replace( String str, String pattern, String replace){
        int s = 0, e = 0;
        StringBuffer result = new StringBuffer();
        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    public static void main(String args[])  {
        String dbname = "loc";
        String username = "db2admin";
        String password = "PASSWORD";
        String password2 = "PASSWORD2";
        String dbname2 = "nlutest3";
        String db2cmd  = null;

        try {
            // Loads the DB2 app JDBC driver by name, connects through a jdbc:db2: URL, and prints
            // whether the connection is closed. Any failure prints the exception's hash code and
            // message instead.
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
            Connection connection  =
                DriverManager.getConnection("jdbc:db2:"+dbname, username, password);
            System.out.println("1..." +  connection.isClosed() );
        }
        catch (Exception e ) {
            System.out.println("XXXXXXXXXXXXX " + e.hashCode());
            System.out.println("XXXXXXXXXXXXX " + e.toString() );
        }
        System.out.println( "Done..." );
    }
}
