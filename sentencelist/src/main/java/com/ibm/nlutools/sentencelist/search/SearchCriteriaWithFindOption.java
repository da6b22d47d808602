package com.ibm.nlutools.sentencelist.search;

import com.ibm.nlutools.db.SearchCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Extend the SearchCriteria with finding options
 */
public class SearchCriteriaWithFindOption extends SearchCriteria {
   FindOption findOption;

   {
      findOption = null;
   }

   /**
    * The copied criteria starts with a fresh FindOption with default settings; clone() replaces it
    * with a copy of the source's option.
    */
   public SearchCriteriaWithFindOption(SearchCriteria searchCriteria) {
      super();
      copy(searchCriteria);
      findOption = new FindOption();
   }

   /**
    * In this method, if one of the criteria's parameters contains an array list of string,
    * a normal  'clone' will only synchronize a copy of the reference.  We
    * must explicitly create a new ArrayList using clone, and then assign that new list 
    * to the criteria.
    * 
    * @param originalCriteria the criteria to copy from
    */
   private void copy(SearchCriteria originalCriteria) {
      // shallow copies of the maps
      this.retrieveMultipleAs = (HashMap) originalCriteria.retrieveMultipleAs.clone();
      this.includes = (HashMap) originalCriteria.includes.clone();
      this.sortOrder = (HashMap) originalCriteria.sortOrder.clone();

      // 'In' clauses of search criteria should have a separate copy
      searches = new HashMap();
      // Entries whose key is not a String are dropped from the copy.
      for (Iterator keys = originalCriteria.searches.keySet().iterator(); keys.hasNext();) {
         Object key = keys.next();
         if (!(key instanceof String))
            continue;
         Object o = originalCriteria.searches.get(key);
         if (o instanceof ArrayList) {
            // ArrayList values get their own list, so that editing an 'In' clause on the copy
            // leaves the original's list unchanged; other values are shared by reference.
            ArrayList oiterators = cloneHelper((ArrayList) o);
            searches.put(key, oiterators.clone());

         } else {
            searches.put(key, o);
         }
      }
   }

   /**
    * Copy of SearchCriteriaWithFindOption()
    */
   public synchronized Object clone() {
      // The clone from super is passed through the copying constructor, so the maps are copied a
      // second time and the search lists are detached from this instance.
      SearchCriteriaWithFindOption scff = new SearchCriteriaWithFindOption((SearchCriteria) super.clone());
      // This fails with a NullPointerException if findOption is null, which only instances built
      // through the constructor are guaranteed not to be.
      scff.findOption = (FindOption) findOption.clone();
      return scff;
   }

   /**
    * get the FindOption
    */
   public FindOption getFindOption() {
      return findOption;
   }

}
