/*
 * Lists the local DB2 database directory and node directory through two JNI calls, after loading
 * the native library once into shared static state. Each public method starts from an empty array,
 * calls the native lister, trims the string fields of each non-null entry, and then sorts the
 * entries through a TreeSet using the entry classes' compareTo. Any failure is printed and gives
 * the empty array.
 */
package com.ibm.nlutools.db.ui;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class DB2NativeUtil  {
    
    /**
     * Becomes true only after loadLibrary succeeds; a failed load leaves it false, so the next
     * call tries to load again.
     */
    private static boolean loaded = false;
    
    ///////////////////////////////////////////////////////////
    /////  JNI native methods
    ///////////////////////////////////////////////////////////
    
	private static native DB2DatabaseCatalogEntry[] listDatabaseDirectory();
	private static native DB2NodeEntry[] listNodeDirectory();
    
    ///////////////////////////////////////////////////////////
    /////  helper methods
    ///////////////////////////////////////////////////////////
    
    private static boolean load() {
        if (!loaded) {
            // Throwable is caught so that an UnsatisfiedLinkError from a missing library is
            // printed rather than thrown to the caller.
            try {
                System.loadLibrary("nludb2util");
                loaded = true;
            } catch (Throwable t) {
                t.printStackTrace();
                loaded = false;
            }
        }
        return loaded;
    }
    
    ///////////////////////////////////////////////////////////
    /////  public methods
    ///////////////////////////////////////////////////////////
    
    public static DB2DatabaseCatalogEntry[] listDatabases() {
        // Callers get a zero-length array rather than null when the library is not loaded or the
        // native call throws.
        DB2DatabaseCatalogEntry[] result = new DB2DatabaseCatalogEntry[0];
        
        load();
        if (loaded) {
            try {
                DB2DatabaseCatalogEntry[] entries = listDatabaseDirectory();
				Vector tmp = new Vector();
                // A null array from the native call and null elements in it are skipped, so they
                // give an empty result rather than an exception.
                if (entries != null) {
                    for (int i = 0; i < entries.length; ++i) {
						if (entries[i] != null) {
							if (entries[i].alias != null) { entries[i].alias = entries[i].alias.trim();}
							if (entries[i].althostname != null) { entries[i].althostname = entries[i].althostname.trim();}
							if (entries[i].altportnumber != null) { entries[i].altportnumber = entries[i].altportnumber.trim();}
							if (entries[i].comment != null) { entries[i].comment = entries[i].comment.trim();}
							if (entries[i].dbname != null) { entries[i].dbname = entries[i].dbname.trim();}
							if (entries[i].dbtype != null) { entries[i].dbtype = entries[i].dbtype.trim();}
							if (entries[i].dceprincipal != null) { entries[i].dceprincipal = entries[i].dceprincipal.trim();}
							if (entries[i].drive != null) { entries[i].drive = entries[i].drive.trim();}
							if (entries[i].glbdbname != null) { entries[i].glbdbname = entries[i].glbdbname.trim();}
							if (entries[i].intname != null) { entries[i].intname = entries[i].intname.trim();}
							if (entries[i].nodename != null) { entries[i].nodename = entries[i].nodename.trim();}
							if (entries[i].type != null) { entries[i].type = entries[i].type.trim();}
							tmp.add(entries[i]);
						}
                    }
                }

				result = new DB2DatabaseCatalogEntry[tmp.size()];
	
				// Orders by alias, with null aliases last; entries whose aliases compare equal
				// count as one, so the set can be smaller than tmp and the trailing slots of
				// result stay null. For example, aliases "B", "A", "A" give ["A", "B", null].
				TreeSet treeSet = new TreeSet(tmp);
				Iterator iter = treeSet.iterator();
	
				int cnt = 0;
				while(cnt < tmp.size() && iter.hasNext()) {
					result[cnt++] = (DB2DatabaseCatalogEntry) iter.next();
				}
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }
	
	public static DB2NodeEntry[] listNodes() {
        DB2NodeEntry[] result = new DB2NodeEntry[0];
        
        load();
        if (loaded) {
            try {
                DB2NodeEntry[] entries = listNodeDirectory();
				Vector tmp = new Vector();
                if (entries != null) {
                    for (int i = 0; i < entries.length; ++i) {
						if (entries[i] != null) {
							if (entries[i].hostname != null) { entries[i].hostname = entries[i].hostname.trim();}
							if (entries[i].nodename != null) { entries[i].nodename = entries[i].nodename.trim();}
							if (entries[i].service_name != null) { entries[i].service_name = entries[i].service_name.trim();}
							tmp.add(entries[i]);
						}
                    }
                }

				result = new DB2NodeEntry[tmp.size()];
	
				// Orders by nodename in the same way; a repeated nodename likewise leaves a null
				// slot at the end.
				TreeSet treeSet = new TreeSet(tmp);
				Iterator iter = treeSet.iterator();
	
				int cnt = 0;
				while(cnt < tmp.size() && iter.hasNext()) {
					result[cnt++] = (DB2NodeEntry) iter.next();
				}
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
	}
}
