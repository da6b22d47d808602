package com.ibm.nlutools.db.ui;

/**
 * Orders node entries by node name, with null names last.
 */
public class DB2NodeEntry implements Comparable {
	public String   nodename;           			/* name of a logical node                              */
	public String   hostname;           			/* hostname of the machine to connect to               */
	public String   service_name;       			/* service name                                        */

	public int compareTo(Object other) {
		// Null or foreign objects always compare as less than this entry.
		int r = -1;
		if (other != null && other instanceof DB2NodeEntry) {
			DB2NodeEntry t = (DB2NodeEntry) other;
			if (nodename == null) {
				if (t.nodename == null) {
					r = 0;
				} else {
					r = 1;
				}
			} else
				if (t.nodename == null) {
					r = -1;
				} else {
					r = nodename.compareTo(t.nodename);
				}
		}
		return r;
	}
}
