/*
 * Converts a SearchCriteria to and from one string of the form property:value|property:value.
 * serialize writes each included property with its include value. deserialize splits on "|" and on
 * the first ":" of each part, then re-includes the parsed values.
 */
package com.ibm.nlutools.util;

import com.ibm.nlutools.db.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SearchCriteriaUtil
{
	public static String serialize(SearchCriteria criteria)
	{
		if (criteria == null)
		{
			return "";
		}
		
		final StringBuffer buf = new StringBuffer();
		final List includedProperties = criteria.getIncludedProperties();
		
		if (includedProperties.isEmpty())
		{
			return "";
		}
		
		int i = 0;
		
		// Every pair but the last is followed by "|", and the loop leaves i at the last index for
		// the final pair; properties A and B give "A:va|B:vb", where va and vb are the string
		// forms of their include values.
		for (i = 0; i < includedProperties.size() - 1; i++)
		{
			buf.append(includedProperties.get(i));
			buf.append(":");
			buf.append(criteria.getIncludeValue((String)includedProperties.get(i)));
			buf.append("|");
		}
		
		buf.append(includedProperties.get(i));
		buf.append(":");
		buf.append(criteria.getIncludeValue((String)includedProperties.get(i)));
		
		return buf.toString();
	}
	
	public static SearchCriteria deserialize(String serializedCriteria)
	{
		System.out.println("SearchCriteriaUtil.deserialize() - " + serializedCriteria);
		final SearchCriteria sc = new SearchCriteria();
		
		// null or empty input yields a SearchCriteria with nothing included.
		if (serializedCriteria == null || serializedCriteria.length() == 0)
		{
			return sc;
		}
		
		String[] parts = new String[2];
		
		final List values = new ArrayList();
		
		final Collection c = WordUtil.split(new ArrayList(), serializedCriteria, "|");
		
		for (Iterator i = c.iterator(); i.hasNext();)
		{
			final String criteria = (String)i.next();
			
			// Split at the first ":" only: values such as a CONTEXT ":FUND-INFO :FUND" hold more.
			parts[0] = WordUtil.head(criteria, ":");
			// Each part must contain ":"; without one, head returns the whole part and this
			// substring starts past its end and throws.
			parts[1] = criteria.substring(parts[0].length() + 1);
			
			if (parts[1].equals(SearchCriteria.ALL))
			{
				values.add(SearchCriteria.ALL);
			}
			else if (parts[1].equals(SearchCriteria.NULL))
			{
				values.add(SearchCriteria.NULL);
			}
			else
			{
				// Only a bracketed list such as [a, b] adds values, split on "," and trimmed when
				// included; any other value adds nothing, so that property is not included.
				if (parts[1].startsWith("[") && parts[1].endsWith("]"))
				{
					final String valuesStr = parts[1].substring(1, parts[1].length() - 1);
					WordUtil.split(values, valuesStr, ",");
				}
			}
			
			System.out.println("SearchCriteriaUtil.deserialize() - property - " + parts[0] + " values - " + values);
			
			for (Iterator j = values.iterator(); j.hasNext();)
			{
				sc.include(parts[0], ((String)j.next()).trim());
			}
			
			// values is reused for every part, so it is emptied before the next one.
			values.clear();
		}
		
		return sc;
	}
}
