package com.ibm.nlutools.db.ui;

/**
 * Orders entries by alias, with null aliases after all non-null ones, for sorting the database
 * directory listing.
 */
public class DB2DatabaseCatalogEntry implements Comparable {
   public String nodename;                     /* name of the logical node that the database is on*/
   public String dbname;              			    /* real name of the database						   */
   public String intname;                      /* internal name of the database                   */
   public String drive;              				    /* drive of the database            			   */
   public String alias;                        /* alias name of the database          			   */
   public String type;                         /* database type                       		       */
   public String comment;                      /* user comment                             	       */
   public String dbtype;                       /* database type            					   */
   public int com_codepage;                    /* code page of the comment                        */
   public int authentication;                  /* authentication type                             */
   public String glbdbname ;                   /* global database name                            */
   public String dceprincipal;                 /* dce principal                                   */
   public int  cat_nodenum;                    /* Catalog node number                             */
   public int nodenum;                         /* local node number                               */
   public String althostname;                  /* Alternate server hostname or IP address         */
   public String altportnumber;                /* Alternate server port number                    */

	public int compareTo(Object other) {
	  // Any object that is null or not a catalog entry compares as less than this entry.
	  int r = -1;
		if (other != null && other instanceof DB2DatabaseCatalogEntry) {
			DB2DatabaseCatalogEntry t = (DB2DatabaseCatalogEntry) other;
			// Two null aliases compare equal, so a TreeSet keeps only one of them.
			if (alias == null) {
			  if (t.alias == null) {
				r = 0;
			  } else {
			  	  r = 1;
			  }
			} else
			  if (t.alias == null) {
			    r = -1;
			  } else {
			    // Case-sensitive String order, e.g. "SAMPLE" sorts before "sample".
			    r = alias.compareTo(t.alias);
			  }
		}
		return r;
	}
}
