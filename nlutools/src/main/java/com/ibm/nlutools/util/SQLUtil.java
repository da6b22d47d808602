/*
 * Builds SQL literal text from Java values: quoted strings, timestamp strings and parenthesised
 * value lists for IN clauses.
 */
package com.ibm.nlutools.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SQLUtil {
	public static final int INTEGER = 0;
	public static final int VARCHAR = 1;

	/**
	 * Null becomes the bare word NULL, and "O'Brien" becomes 'O''Brien'.
	 */
	public static String toSQLString(String value) {
		if (value == null) {
			return "NULL";
		}
		StringBuffer buffer = new StringBuffer("\'");
		buffer.append(toSQL(value));
		buffer.append("\'");
		return buffer.toString();
	}

	/**
	 * Doubles each single quote and copies every other character unchanged; the result gets no
	 * surrounding quotes.
	 */
	public static String toSQL(String sql) {
		StringBuffer buffer = new StringBuffer();
		char character;
		
		for (int i = 0; i < sql.length(); i++) {
			character = sql.charAt(i);
			
			if (character == '\'') {
				buffer.append('\'');
				buffer.append('\'');
			}
			else {
				buffer.append(character);
			}
		}
		return buffer.toString();
	}

	public static String toSQLDate(Date date) {
		String str = "";
		// Calendar.getInstance uses the default time zone, so the text shows local time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		String year = "" + cal.get(Calendar.YEAR);
		String month = "" + (cal.get(Calendar.MONTH) + 1);
		String day = "" + cal.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY is the 24-hour field, 0 to 23, so no AM or PM marker is needed in the text.
		String hour = "" + cal.get(Calendar.HOUR_OF_DAY);
		String minute = "" + cal.get(Calendar.MINUTE);
		String second = "" + cal.get(Calendar.SECOND);
		String microsecond = "" + cal.get(Calendar.MILLISECOND);
		
		// Month, day, hour, minute and second are padded to two digits. The year and milliseconds
		// are written as they are, so 42 ms appears as "42".
		if (month.length() < 2) {
			month = "0" + month;
		}
		if (day.length() < 2) {
			day = "0" + day;
		}
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		if (second.length() < 2) {
			second = "0" + second;
		}
		
		str += "\'" + year + "-" + month + "-" + day + "-" + hour + "." + minute + "." + second + "." + microsecond + "\'";
		
		return str;
	}

	public static String toSQLList(List lst, int type) {
		// An empty list gives "(NULL)": "IN ()" is no valid SQL, and IN (NULL) matches no row.
		if (lst.isEmpty())
			return "(NULL)";
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		for (int i = 0; i < lst.size(); i++) {
			// Integers are written unchanged, so [1, 2] gives "(1, 2)". VARCHAR quotes each item,
			// so ["a", "b'c"] gives "('a', 'b''c')".
			if (type == INTEGER) {
				sb.append(lst.get(i).toString());
			}
			else if (type == VARCHAR) {
				sb.append(toSQLString(lst.get(i).toString()));
			}
			if (i < (lst.size() - 1)) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
