package com.ibm.nlu.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Util
{
  /**
   * Whitespace separators used by getWord(String, int, String) to find where a word ends.
   */
  final static String[] delim = new String[] {" ", "\n", "\t", "\r", "\f"};

  // Prefix of the system property keys that mark libraries as loaded.
  private static final String PREFIX = (Util.class.getName()) + ".loadOnce";
  // Guards against loading the same library twice.
  private static final Object loadOnceLock = new Object();
  // Guards the last time value handed out by generateGUID().
  private static final Object guidLock = new Object();
  private static long lastGuidTime = 0;
    
  public static String createSegString(String[] str, String delim, boolean appendLast)
  {
    if (str == null) return null;
    if (str.length == 0) return "";
    StringBuffer buf = new StringBuffer();

    int i;
    for (i = 0; i < (str.length - 1); i++)
    {
        buf.append(str[i] + delim);
    }
    if (appendLast)
    {    
      return buf.append(str[i] + delim).toString();
    }
    else
    {
      return buf.append(str[i]).toString();
    }
  }          

  public static String getFile(String filename) {
    StringBuffer result = new StringBuffer("");
    char buff[] = new char[60000];
    try {
      BufferedReader in = new BufferedReader(new FileReader(new File(filename).getAbsolutePath()));
      while (in.ready()) {
        // in.ready() can return false before the end of the file, so a read may stop early.
        int nBytes = in.read(buff);
        result.append(new String(buff, 0, nBytes));
      }
    }
    catch (Exception e) {
      // If reading from the file system fails, the name is looked up as a class-path resource:
      // first as given, then with a leading '/'.
      try {
        Class clazz = (new Util()).getClass();
        //Fix the slash char if file is a windows path
        filename = replace(filename, "\\", "/");
        if (clazz.getResource(filename) != null)
        {
          return streamToString(clazz.getResourceAsStream(filename));
        }
        else
        {
          return streamToString(clazz.getResourceAsStream("/"+filename));
        }
      }
      catch (Exception e1) {
        Log.logError(null, "Util.getFile() failed to read file:"+filename);
        // This prints the original file error, not e1.
        e.printStackTrace();
      }
    }
    return result.toString();
  }

  public static void hashTreeToString(StringBuffer result, HashTree ht, int level, String qualifier)
  {
    if (ht == null) return;
    Enumeration k = ht.keys();
    Enumeration e = ht.elements();     
    while (e.hasMoreElements())
    {
      String key = (String)k.nextElement();
      Object val = e.nextElement();
      String cls = val.getClass().getName();
      // GLOB entries are printed as plain values, never recursed into.
      if (( cls.indexOf("HashTree") >=0) && !key.equalsIgnoreCase("GLOB"))
      {
        try 
        {
          // The cast fails when val is a single HashTree, and the catch below handles that case.
          // An array is flattened with "key[i]." qualifiers.
          HashTree[] htl = (HashTree[]) val;
          for (int i = 0; i < htl.length; i++)
          {
            hashTreeToString(result, htl[i], level+1, qualifier+key+"["+i+"]" + ".");
          }
        }
        catch (Exception ex) 
        {
          HashTree htl = (HashTree) val;
          hashTreeToString(result, htl, level+1,qualifier + key + ".");
        }
      }
      else
      {
        // The key is padded on the right to 60 characters. Longer keys are cut to 60.
        result.append(pad((qualifier + key), " ", 60, false /*left*/) + "= " + val +"\n");
      }
    } // next element
  }

  /**
   * The level argument is ignored; recursion always starts at 0.
   */
  public static String hashTreeToString(HashTree ht, int level)
  {
    StringBuffer result = new StringBuffer();
    hashTreeToString(result, ht, 0, "");
    return result.toString();
  }


/**
 * Returns a unique GUID 
 * @return String -- a 36-char string representation of a 128-bit GUID.
 */
  public static String generateGUID()
  {
      long ip;
      try {
          byte[] ipa = (InetAddress.getLocalHost()).getAddress();
          // Each half of the host part is the hashCode of two address bytes written as signed
          // decimals. For bytes 10,0 this is "100".hashCode(). The result is not unique per host.
          ip = ((""+ipa[0]+ipa[1])).hashCode();
          ip = (ip << 32) | (((""+ipa[2]+ipa[3])).hashCode() & 0xffffffffL);
      } catch (UnknownHostException e) {
          // If the host is unknown, a random host part is used.
          ip = (long)(java.lang.Math.random()*Long.MAX_VALUE);
      }
      long t;
      synchronized (guidLock) {
        t = java.lang.System.currentTimeMillis();
        if (t <= lastGuidTime) t = lastGuidTime + 1;
        lastGuidTime = t;
      }
      String sip, st, ret;  
      // Both halves are left-padded with zeros to 16 hex digits, giving 32 digits. They are then
      // grouped 8-4-4-4-12.
      for (sip = Long.toHexString(ip);  sip.length() < 16;  sip = "0" + sip);
      for (st = Long.toHexString(t);  st.length() < 16;  st = "0" + st);
      ret = sip+st;
      ret = ret.substring(0,8) + "-" + ret.substring(8,12) + "-" + ret.substring(12,16) + "-" + ret.substring(16,20) + "-" + ret.substring(20);
      return ret;
  } // generateGUID


  public static String lTrim(String buff) // trim leading spaces only
  {
    int i;
    for (i = 0; i < buff.length() && buff.charAt(i) == ' '; i++);
    return buff.substring(i, buff.length());
  }

  public static String rTrim(String buff) // trim trailing spaces only
  {
    int i;
    for (i = buff.length(); i > 0 && buff.charAt(i - 1) == ' '; i--);
    return buff.substring(0, i);
  }

  // Logs and returns the heap in use and the heap size, in KB.
  public static String getMemoryUsage()
  {
    Runtime rt = Runtime.getRuntime();
    String usage = "Memory used: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.totalMemory() / 1024 + " KB";
    Log.logAppInfo(null, usage);
    return usage;
  }

  public static String pad(String buff, int len)
  {
    // Pads on the right to len without cutting; a longer buff comes back whole.
    return pad(buff, " ", len, false, false);
  }

  public static String pad(String buff, String pad, int len, boolean bLeft)
  {
    return pad(buff, pad, len, bLeft, true);
  }

  public static String pad(String buff, String pad, int len, boolean bLeft, boolean bChop)
  {
    StringBuffer result = new StringBuffer();
    int i;
    // The buffer is filled with len copies of pad. When bChop is false it grows to the length of
    // buff if buff is longer. This assumes a one-character pad.
    for (i = 0; i < len || !bChop && i < buff.length(); i++)
    {
      result.append(pad);
    }

    int buffLen = buff.length();
    if (buffLen > len ) buffLen = len;
    for (i = 0; (i < len || !bChop) && i < buff.length(); i++)
    {
      if (bLeft)
      {
        // Right-aligns buff in the len-wide field. For buff "ab" and len 5 it writes "ab" at
        // positions 3 and 4.
        result.setCharAt(len - (buffLen - i), buff.charAt(i));
      }
      else
      {
        result.setCharAt(i, buff.charAt(i));
      }
    }

    return result.toString();
  }

  public static void putFile(String filename, String buff, boolean append) 
  {
    try 
    {
      File f = new File(filename);
      if (f.getParent() != null)
      {
        new File(f.getParent()).mkdirs(); // make sure directory exist first
      }

      BufferedWriter out = new BufferedWriter(new FileWriter(filename, append));
      out.write(buff);
      out.close();
      out = null;
    }
    catch (Exception e) 
    {
      Log.logError(null, "putFile() failed to write:"+filename);
      e.printStackTrace();
    }
  }
  
  public static String readLine() {
    int size = 0;
    byte[] b = new byte[1000];
    try {
      System.out.print(">");
      // Reads up to 1000 bytes. An error or end of input leaves size at 0 or -1, and -1 makes new
      // String throw.
      size = System.in.read(b);
    }
    catch (Exception e) {
    }

    return new String(b, 0, size);
  }


  public static String removeExtraSpaces(String str)
  {
    if (str == null || str.length() == 0) return "";
    StringBuffer buff = new StringBuffer(""+str.charAt(0));
    for (int i = 1; i < str.length(); i++)
    {
      // Keeps a whitespace character only if the one before it is not whitespace, so each run
      // shrinks to its first character. For "a \t b" this gives "a b".
      if (!(Character.isWhitespace(str.charAt(i-1)) && Character.isWhitespace(str.charAt(i))))
      {
        buff.append(str.charAt(i));
      }
    }
    return buff.toString();
  }

  public static String removeNonAlphaNumericCharacters(String s) {
    StringBuffer buf = new StringBuffer();
    int i = 0;
    for (int j = 0; j < s.length(); j++) {
      // Copies runs of letters and digits and skips the runs in between. For "a-b c" this gives
      // "abc".
      while (j < s.length() && Character.isLetterOrDigit(s.charAt(j))) {
        j++;
      }
      buf.append(s.substring(i, j));
      while (j < s.length() && !Character.isLetterOrDigit(s.charAt(j))) {
        j++;
      }
      i = j;
    }
    return buf.toString();
  }

  public static String removeWhitespaceCharacters(String s) {
    StringBuffer buf = new StringBuffer(s);
    for (int i = 0; i < buf.length(); i++) {
      if (Character.isWhitespace(buf.charAt(i))) {
        buf.deleteCharAt(i);
        // Steps back after a delete, because the following character shifts into index i.
        i--;
      }
    }
    return buf.toString();
  }

  public static String replace(String buff, String s1, String s2)
  {
    StringBuffer result = new StringBuffer("");

    // An empty s1 returns buff unchanged, which avoids an endless loop on indexOf("").
    if (buff == null || s1 == null || s1.length() == 0 || s2 == null) return buff;
    int offset1 = 0;
    int offset2;

    while ((offset2 = buff.indexOf(s1, offset1)) >= 0)
    {
      result.append(buff.substring(offset1, offset2) + s2);
      offset1 = offset2 + s1.length();
    }

    if (offset2 < 0) result.append(buff.substring(offset1, buff.length()));

    return result.toString();
  }

  public static String[] segBuildArray(String buff, String delim)
  {
    // segCount is run again on every loop pass. An empty delim gives Integer.MAX_VALUE, so
    // allocation fails.
    String[] result = new String[Util.segCount(buff, delim)];
    for (int i = 0; i < Util.segCount(buff, delim); i++) result[i] = Util.segStr(buff, delim, i);
    return result;
  }

  /**
   * Builds an array with buff content tokenized by delim.
   * Empty tokens and the text after the last delim are skipped,
   * so it is not compatible with the other segStr functions.
   */
  public static String[] segBuildArray2(String buff, String delim)
  {    
    int prevIndex = 0, indexOf = 0;
    List result = new ArrayList();
    while ((indexOf = buff.indexOf(delim, indexOf)) > -1) {
      String token = buff.substring(prevIndex, indexOf);
      if (token.length() > 0)
        result.add(token);
      indexOf += delim.length(); // skip the delimiter
      prevIndex = indexOf;
    }
    return (String[])result.toArray(new String[0]);
    
  }
  
  /**
   * Each delimiter is scanned from the start while prevIndex carries over from earlier delimiters.
   * Tokens come out grouped by delimiter, not in text order.
   */
  public static String[] segBuildArray2(String buff, String[] delim)
  {
    List result = new ArrayList();
    int prevIndex = 0;
    for (int i=0; i < delim.length; i++) {
      int indexOf = 0;
      while ((indexOf = buff.indexOf(delim[i], indexOf)) > -1) {
        String token = prevIndex < indexOf ? buff.substring(prevIndex, indexOf) : "";
        if (token.length() > 0)
          result.add(token);
        indexOf += delim[i].length(); // skip the delimiter
        prevIndex = indexOf;
      }
    }
    return (String[])result.toArray(new String[0]);
    
  }
  
 
  public static int segCount(String s, String seg)
  {
    int count = 0;
    if (s == null || seg == null) return count;
    // An empty separator returns Integer.MAX_VALUE as "unbounded".
    if (seg.length() == 0) return Integer.MAX_VALUE;
    int offset = 0;
    int lastOffset = -1;
    while (true)
    {
      offset = s.indexOf(seg, offset); 
      if (offset < 0) break;
      if (offset >= 0) 
      {
        lastOffset = offset;
      }
      count++;
      // Advancing by one lets matches overlap. For "aaa" and "aa" this counts 2.
      offset++;
    }
    // rest begins at the last separator itself, so for a non-empty separator it is never empty. A
    // trailing separator still adds one segment. For "a,b," and "," this gives 3.
    String rest = lastOffset >= 0 ? s.substring(lastOffset) : "";
    if (lastOffset >= 0 && rest.length() > 0 && (!Character.isWhitespace(rest.charAt(0)) || rest.trim().length() > 0))
    {
      count++;
    }

    // Text without a separator is one segment. Blank text is zero segments.
    if (count == 0 && s.trim().length() > 0)
    {
      count = 1;
    }
    return count;
  }

  public static boolean segStrFind(String haystack, String needle, String delim)
  {
    // helper method to see if needle is within segmented values of haystack
    needle = delim + needle + delim;
    haystack = delim + haystack + delim;

    if (haystack.indexOf(needle) == -1) return false;
    return true;
  }

  public static String segStr(String s, String seg, int index)
  {
    if (s == null || seg == null || index < 0) return "";
    if (seg.length() == 0) return s;
    int offset1 = 0;
    int offset2 = 0;
    for (int i = 0; i < index; i++)
    {
      offset1 = s.indexOf(seg, offset1);
      // When index is beyond the number of separators, the result is "". Index 0 always returns
      // the text before the first separator.
      if (offset1 == -1 && (i > 0 || index > 0)) return "";
      offset1 += seg.length();
    }

    if ((offset2 = s.indexOf(seg, offset1)) < 0) offset2 = s.length();
    return s.substring(offset1, offset2);
  }


  public static String streamToString(InputStream in) {
    StringBuffer result = new StringBuffer();

    byte buff[] = new byte[40000];
    int size;
    try {
      while (true) {
        // The loop ends only when read returns -1 and new String throws. That exception is the
        // exit.
        size = in.read(buff);
        result.append(new String(buff, 0, size));
      }
    }
    catch (Exception e) {
    }

     return result.toString();
  }

  public static double stringToDouble(String str)
  {
    double result = 0;
    try
    {
      result = Double.parseDouble(str);
    }
    catch(Exception e)
    {
    }
    return result;
  }

  public static int val(String str)
  {
    int result = 0;
    try
    {
      // Falls back to parsing a double and truncating toward zero. For "3.9" this gives 3. Null or
      // unparsable text gives 0.
      result = Integer.parseInt(str.trim());
    }
    catch(Exception e)
    {
      try
      {
        result = (int)Double.parseDouble(str.trim());
      }
      catch(Exception e1)
      {
      }
    }
    return result;
  }
  
  public Object[] wrapper(Object[] array, Class cls) {
    return null;
  }

  public static Object runMethod(Object o, String methodName, Object args) {
    return runMethod(o, methodName, args, false, false);
  }

  public static Object runMethod(Object o, String methodName, Object args, boolean bIgnoreNotFound) {
    return runMethod(o, methodName, args, bIgnoreNotFound, false);
  }

  /**
   * Resolves a method by name and argument types and invokes it. Targets can be an instance, a
   * Class, a class name String, or an array of targets, and each target is tried in turn until one
   * matches. Dashes in methodName become underscores before matching.
   */
  public static Object runMethod(Object o, String methodName, Object args, boolean bIgnoreNotFound, boolean throwExceptions) {
    Object result = null;
    Object[] list = null;
    boolean isClass = false;
    methodName = methodName.replace('-','_');

    try {
      // a String is taken as a fully qualified class name
      if (o instanceof String) o = Class.forName((String)o);

      if (o instanceof Class) isClass = true;
      if (o.getClass().isArray()) {
    	  list = (Object[]) o;
      } else {
    	  list = new Object[] { o };
      }
      // A single argument is wrapped in an array, so a method taking one Object[] parameter cannot
      // be reached with a bare array.
      if (!args.getClass().isArray()) args = new Object[] {args};

      boolean bOk = false;
      // bOk stops the loop at the first target in list that yields a method. result therefore
      // comes from that target, or from the last target tried if none matched.
      for (int j = 0; !bOk && j < list.length; j++){

    	  Method[] methods = isClass?((Class)list[j]).getMethods():list[j].getClass().getMethods();
    	  Method targetMethod = null;
    	  for (int i = 0; !bOk && i < methods.length; i++) {

    		  // First try a method named as the part of methodName before '_', declared in the target's own class

    		  boolean doParameterTypesMatch = Util.doTypesMatch((Object[])args, methods[i].getParameterTypes());
    		  int endIndex = methodName.indexOf('_');

    		  // For a name such as "get_x", the part before the first '_' ("get") is matched
    		  // case-insensitively. A leading '_' (endIndex 0) turns this pass off.
    		  if ( doParameterTypesMatch && (endIndex > 0) && 
    				  methodName.substring(0 , endIndex).equalsIgnoreCase(methods[i].getName()) &&
    				  methods[i].getDeclaringClass().getName().equals(isClass?((Class)o).getName():o.getClass().getName()) ) 
    		  {
    			  targetMethod = methods[i];
    			  bOk = true;
    			  break;
    		  }
    	  }

    	  for (int i = 0; !bOk && i < methods.length; i++) {

    		  // Then the same name declared in any class

    		  boolean doParameterTypesMatch = Util.doTypesMatch((Object[])args, methods[i].getParameterTypes());
    		  int endIndex = methodName.indexOf('_');


    		  if ( doParameterTypesMatch && (endIndex > 0) && 
    				  methodName.substring(0 , endIndex).equalsIgnoreCase(methods[i].getName()) ) 
    		  {
    			  targetMethod = methods[i];
    			  bOk = true;
    			  break;
    		  }
    	  }

    	  // This pass does not test bOk, so an exact-name match declared in the target's own class
    	  // replaces a prefix match found above.
    	  for (int i = 0; i < methods.length; i++) {

    		  // Then a method named methodName declared in the target's own class

    		  boolean doParameterTypesMatch = Util.doTypesMatch((Object[])args, methods[i].getParameterTypes());

    		  if ( doParameterTypesMatch && (methods[i].getName().equalsIgnoreCase(methodName) && methods[i].getDeclaringClass().getName().equals(isClass?((Class)o).getName():o.getClass().getName()))) 
    		  {
    			  targetMethod = methods[i];
    			  bOk = true;
    			  break;
    		  }
    	  }


    	  // This pass runs only while nothing has been found, so the first inherited exact-name
    	  // match wins.
    	  for (int i = 0; i < methods.length && targetMethod==null; i++) {

    		  // Finally the first method of any class whose name is equal to methodName

    		  boolean doParameterTypesMatch = Util.doTypesMatch((Object[])args, methods[i].getParameterTypes());

    		  if (doParameterTypesMatch && methods[i].getName().equalsIgnoreCase(methodName)) 
    		  {
    			  targetMethod = methods[i];
    			  bOk = true;
    			  break;
    		  }
    	  }


    	  // With bIgnoreNotFound, case-insensitive and prefix matches are dropped. Only a method
    	  // whose name equals methodName exactly is invoked.
    	  if( bIgnoreNotFound && targetMethod != null && !methodName.equals(targetMethod.getName()) )
    		  targetMethod = null;

    	  try {
    		  if (targetMethod != null) {
    			  result = targetMethod.invoke(list[j], (Object[]) args);
    		  }
    		  else {
    			  result = null;
    		  }
    	  }
    	  catch (Throwable t) {
    		  Log.logWarning(null, "unable to invoke an expected target method "+methodName);
    		  if (throwExceptions && (t instanceof InvocationTargetException)) {
    			  // Only an InvocationTargetException is rethrown, carrying the target's own
    			  // exception. The outer catch passes it on only when it is a RuntimeException, so
    			  // checked exceptions are printed instead.
    			  throw ((InvocationTargetException) t).getTargetException();
    		  }
    		  else {
    			  t.printStackTrace();
    		  }
    	  }
      }
    }
    catch (Throwable e) {
      if (throwExceptions && (e instanceof RuntimeException)) {
        throw (RuntimeException) e;
      }
      else {
        e.printStackTrace();
      }
    }

    return result;
  }

  public static String stripXML(String prompt)
  {
    int index = 0;
    while (prompt != null && (index = prompt.indexOf('<')) >= 0)
    {
      // This uses the first '>' in the whole string. A '>' before the '<' makes index2 <= index,
      // and the rest of the string is cut.
      int index2 = prompt.indexOf('>') + 1;
      if (index2 <= index) index2 = prompt.length();
      prompt = prompt.substring(0, index) + prompt.substring(index2);
    }
    return prompt;
  }

  public static String wrapText(String line, int maxLength, String delim)
  {
    String str = new String(line);

    str = Util.stripXML(str);
    // Wraps only when the first delim falls within maxLength and the text is longer than
    // maxLength. Each line ends in "<br>".
    if (str.trim().indexOf(delim) <= maxLength && str.trim().indexOf(delim) != -1 && str.length() > maxLength) {
	    int prevIndex = 0, delimIndex = 0;
	    String result = "";
	    while (delimIndex < maxLength && delimIndex > -1) {
	      prevIndex = delimIndex;
	      delimIndex = str.trim().indexOf(" ", delimIndex + 1);
	    }
	      
	    String newLine = str.substring(0, prevIndex);
	    result = result + newLine.trim() + "<br>";
	    result = result + wrapText(str.substring(prevIndex + 1), maxLength, delim);
	    return result;
    }
    return str.trim() +"<br>";
   
  }
  
  public static String insertBreaks(String html, int maxLength) {
    StringBuffer result = new StringBuffer("");
    int delimIndex = -1, index = 0, count = 0;
    // Copies tags whole without counting them. Counting runs past maxLength until a space is seen,
    // so a long word stays unbroken.
    while (count < maxLength || delimIndex == -1) {
      if (index >= html.length()) break;
      char c = html.charAt(index);
      if (c == '<' && html.indexOf(">", index) > -1) {
        result.append(html.substring(index, html.indexOf(">", index) + 1));
        index = html.indexOf(">",index) + 1;
        continue;
      }
      else
        count++;
      if (c == ' ') {
        delimIndex = index;
        result.append(c);
      }
      else {
        result.append(c);
      }
      index++;
    }
    //check if there is still words rest...
    if (delimIndex != -1 && index < html.length()) {
       String theRest =  Util.insertBreaks(html.substring(delimIndex + 1), maxLength);
       // Breaks at the last space seen before the limit and restarts counting after it.
       return result.substring(0, delimIndex) + "<br>" + theRest;
    }
    else {
      result.append("<br>");
      return result.toString();
    }
  }
 
  public static String arrayToString(Object[] arr)
  {
    String result = "[";
    for (int i = 0; i < arr.length; i++)
    {
      result = result + arr[i];
      if (i + 1 < arr.length) result = result + ", "; 
    }
    result = result + "]";
    return result;  
  }

  public static boolean doTypesMatch(Object[] objectArray, Class[] classArray)
  {
    if (objectArray == null && classArray == null) return true;
    if ((objectArray == null) ^ (classArray == null)) return false;
    // A null argument matches any parameter type, including a primitive one.
    if (classArray.length != objectArray.length) return false;
    for (int i = 0; i < objectArray.length; i++)
    {
      if ((objectArray[i] != null) && !classArray[i].isInstance(objectArray[i])) return false;
    }
    return true;
  }

  public static String getLeftOf(String str, String seg) {
    return Util.getLeftOf(str, seg, str);
  }
  
  /** 
   * Returns the part of the String str occurring prior to the first 
   * seg (String). Returns null if either str or seg is null, and ifNoSeg if seg is not found in str.
   */	
  public static String getLeftOf(String str, String seg, String ifNoSeg) {
    if (str == null || seg == null) return null;
    if (str.indexOf(seg) == -1) return ifNoSeg;
    return str.substring(0, str.indexOf(seg));
  }

  public static String getLeftOf(String str, String seg, int count) {
    return Util.getLeftOf(str, seg, count, str);
  }

  public static String getLeftOf(String str, String seg, int count, String ifNoSeg) {
    if (str == null || seg == null) return null;
    int lastIndex = str.length();
    for (int i = 0; i < count && lastIndex > 0; i++) {
      // Steps back count occurrences from the end. For "a/b/c", "/" and count 1 this gives "a/b".
      lastIndex = str.lastIndexOf(seg, lastIndex - 1);
    }
    if (lastIndex < 0) return ifNoSeg;
    return str.substring(0, lastIndex);
  }

  public static String getRightOf(String str, String seg) {
    return getRightOf(str, seg, "");
  }
	// Returns the part of str after the last seg, or ifNoSeg if seg is not found.
  public static String getRightOf(String str, String seg, String ifNoSeg) {
	    if (str == null || seg == null) return null;
	    if (str.lastIndexOf(seg) == -1) return ifNoSeg;
	    return str.substring(str.lastIndexOf(seg) + seg.length(), str.length());
}
  // Counts the number of occurrences of a substring within a string
public static int countOccurrencesOf(String str, String seg){
	return countOccurrencesOf(str,seg,0);
}
public static int countOccurrencesOf(String str, String seg,int fromIndex){
	if (str == null || seg == null) return -1;
	int count = 0;
	int i = str.indexOf(seg,fromIndex);
	while (i>-1){
		count++;
		// Skipping seg.length() means matches do not overlap. An empty seg would loop forever.
		i+=seg.length();
		i = str.indexOf(seg,i);
	}
	return count;
}
	
//returns the index just past the nth occurrence of seg in str	
public static int indexOfOccurrence(String str, String seg, int occurrence) {
	int index=-1;		
	for (int i=0;i<occurrence;i++) {
		// The first search starts at -1, which indexOf treats as 0. If there are fewer
		// occurrences, the result wraps to small values rather than -1.
		index = str.indexOf(seg,index)+seg.length();
	}
	return index;
}
  
  public static int min(int[] val, int min) {
     for (int i = 0; i < val.length; i++) {
      if (val[i] < min) min = val[i];
    }
    return min;
  }
  
  public static int minGreaterThen(int[] val, int min) {
     int max = Integer.MAX_VALUE;
     for (int i = 0; i < val.length; i++) {
      if (val[i] < max && val[i] > min) {
        max = val[i];
      }
    }
    // If no value is greater than min, min itself is returned.
    if (max == Integer.MAX_VALUE) return min;
    return max;
  }
  
  public static int max(int[] val, int max) {
    for (int i = 0; i < val.length; i++) {
     if (val[i] > max) max = val[i];
   }
   return max;
 }
  
  public static String pathToPromptKey(String path) {
    String prefix = "prompts/";
    if (path.indexOf(prefix) > 0)
      path = path.substring(path.indexOf(prefix)+prefix.length(), path.length());
    StringBuffer key = new StringBuffer("");
    for (int i = 0; i < Util.segCount(path, "/"); i++) {
      String s = Util.segStr(path,"/",i);
      if (s.length() > 0 && key.length() > 0) key.append(":");
      // "x[id=5]" becomes "x:5". A plain segment is followed by ":", so keys can end in a colon.
      if ((s.indexOf("[id=") > 0) && (s.indexOf("]") > 0)) {
        key.append(s.substring(0,s.indexOf("[")));
        key.append(":");
        key.append(s.substring(s.indexOf("=")+1, s.lastIndexOf("]")));
      }
      else {
        key.append(s);
        key.append(":");
      }
    }
    return key.toString();
  }

  public static Map getInverseMap(Map map, Map inverseMap, boolean ignoreKeys) {
    Object[] keys= map.keySet().toArray();
    for (int i = 0; i < keys.length; i++) {
      // With ignoreKeys false, a value is skipped when its key is already a key of inverseMap.
      if (ignoreKeys || !inverseMap.containsKey(keys[i])) 
        inverseMap.put(map.get(keys[i]), keys[i]);
    }
    return inverseMap;
  }

  /**
   * <p/>Searches the StringBuffer to determine the index of the first occurence
   * of any character within the character array. The search begins at the
   * input index. If the index is invalid, return -1.   </p>
   *
   * @param strBuf   Target StringBuffer
   * @param ch       Array of chars; any one char could signal a successful find
   * @param fromIndex search begins at this index in the target string
   * @return Index of first occurrence of input char in the target string
   */
  public static int indexOf(StringBuffer strBuf, char[] ch, int fromIndex)
  {
    if (fromIndex < 0) {
      fromIndex = 0;
    } else if (fromIndex >= strBuf.length()) {
      return -1;
    }

    for (int i = fromIndex; i < strBuf.length(); i++) {
      char sch = strBuf.charAt(i);
      for (int j = 0; j < ch.length; j++) {
        if (sch == ch[j]) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * <p/>Searches the StringBuffer to determine the index of the first occurence
   * of the character.</p>
   *
   * @param strBuf StrignBuffer to search
   * @param ch     Character to find
   * @return The index of the character, or -1 if character is not found
   */
  public static int indexOf(StringBuffer strBuf, char ch)
  {
    return indexOf(strBuf, ch, 0);
  }

  /**
   * ---------------------------------------------------------------------
   * <p/>Searches the StringBuffer to determine the index of the first occurence
   * of the character. The search starts at the supplied index or search starts
   * at 0 for indices less than 0. Returns -1 for indices >= input str length.</p>
   *
   * @param strBuf    StrignBuffer to search
   * @param ch        Character to find
   * @param fromIndex Search index
   * @return the index of the character, or -1 if character is not found
   */
  public static int indexOf(StringBuffer strBuf, char ch, int fromIndex)
  {
    if (fromIndex < 0) {
      fromIndex = 0;
    } else if (fromIndex >= strBuf.length()) {
      return -1;
    }

    for (int i = fromIndex; i < strBuf.length(); i++) {
      if (strBuf.charAt(i) == ch) {
        return i;
      }
    }
    return -1;
  }

  /**
   * ---------------------------------------------------------------------
   * <p/>  Searches the StringBuffer to determine the index of the last occurence
   * of the character.  </p>
   *
   * @param strBuf  StrignBuffer to search
   * @param ch      Character to find
   * @return Index of the character, or -1 if character is not found
   */
  public static int lastIndexOf(StringBuffer strBuf, char ch)
  {
    return lastIndexOf(strBuf, ch, strBuf.length());
  }

  /**
   * ---------------------------------------------------------------------
   * <p/>Searches the StringBuffer to determine the index of the last occurence
   * of the character.</p>
   *
   * @param strBuf    StrignBuffer to search
   * @param ch        Character to find
   * @param fromIndex Search index
   * @return The last index of the character, or -1 if character is not found
   */
  public static int lastIndexOf(StringBuffer strBuf, char ch, int fromIndex)
  {
    // fromIndex is clamped to the last index. A negative fromIndex returns -1.
    for (int i = (fromIndex >= strBuf.length() ? strBuf.length() - 1 : fromIndex); i >= 0; i--) {
      if (strBuf.charAt(i) == ch) {
        return i;
      }
    }
    return -1;
  }

  public static String[] getWords(String s)
  {
    List words = new ArrayList();
    StringTokenizer t = new StringTokenizer(s);
    while (t.hasMoreTokens())
      words.add(t.nextToken());
    return (String[]) words.toArray(new String[words.size()]);
  }

  /**
   * <p/> Returns the number of words delimited in
   * the whitespace sense.
   * Returns -1 if the fromIndex is less than 0.
   * </p>
   *
   * @param strBuf StringBuffer to search
   * @return Number of words delimited in whitespace
   */
  public static int wordCount(StringBuffer strBuf)
  {
    return wordCount(strBuf, 0);
  }

  /**
   * <p>Returns the number of words delimited in
   * the whitespace sense.
   * Returns -1 if the fromIndex is less than 0.
   * </p>
   *
   * @param strBuff   StringBuffer to search
   * @param fromIndex Search starting point
   * @return Number of words delimited in whitespace
   */
  public static int wordCount(StringBuffer strBuf, int fromIndex)
  {
    if ((fromIndex < 0) || (fromIndex >= strBuf.length())) {
      return -1;
    }

    int i = fromIndex;
    int wordCount = 0;
    int lengthSnapshot = strBuf.length();
    while (i < lengthSnapshot) {
      if (Character.isWhitespace(strBuf.charAt(i))) {
        i++;
        continue;
      } else {
        while ((i < lengthSnapshot)
                && (!Character.isWhitespace(strBuf.charAt(i)))) {
          i++;
        }
        wordCount++;
      }
    }
    return wordCount;
  }

  /**
   * <p/>Returns the index of the n-th word delimited in
   * the whitespace sense.
   * Returns -1 if the wordIndex less is than 0 or if the fromIndex is less than 0.
   * </p>
   *
   * @param strBuf    StringBuffer to search
   * @param wordIndex Index of the word to return
   * @return Index of the wordIndex-th word
   */
  public static int indexOfWord(StringBuffer strBuf, int wordIndex)
  {
    return indexOfWord(strBuf, wordIndex, 0);
  }

  /**
   * <p/>Returns the index of the n-th word delimited in
   * the whitespace sense.
   * Returns -1 if the wordIndex less is than 0 or if the fromIndex is less than 0.
   * </p>
   *
   * @param strBuf    StringBuffer to search
   * @param wordIndex Index of the word to return
   * @param fromIndex Search starting point
   * @return Index of the wordIndex-th word
   */
  public static int indexOfWord(StringBuffer strBuf, int wordIndex, int fromIndex)
  {
    if ((fromIndex < 0) || (fromIndex >= strBuf.length())) {
      return -1;
    }
    // wordIndex is checked against the word count of the whole buffer, not the count from
    // fromIndex.
    if ((wordIndex < 0) || (wordIndex > (wordCount(strBuf) - 1))) {
      return -1;
    }

    int i = fromIndex;
    int wordCount = 0;
    int lengthSnapshot = strBuf.length();
    while (i < lengthSnapshot) {
      if (Character.isWhitespace(strBuf.charAt(i))) {
        i++;
        continue;
      } else {
        int startingPos = i;
        while ((i < lengthSnapshot)
                && (!Character.isWhitespace(strBuf.charAt(i)))) {
          i++;
        }
        if (wordCount == wordIndex) {
          return startingPos;
        }
        wordCount++;
      }
    }
    return -1;
  }

  /**
   * <p/>  Returns the index of the first character from fromIndex (inclusive)
   * that is whitespace or not one of the chars in ch.  </p>
   *
   * @param strBuf    StringBuffer to search
   * @param fromIndex search starting position
   * @param ch        chars to skip over
   * @return Index of that character; returns -1 if fromIndex is past the end
   */
  public static int indexOfWhitespace(StringBuffer strBuf, int fromIndex, char[] ch) {
    if (fromIndex < 0) {
      fromIndex = 0;
    }
    else if (fromIndex >= strBuf.length()) {
      return -1;
    }
    // Stops at the first whitespace or the first character not in ch. When the end is reached it
    // returns strBuf.length().
    for (;fromIndex < strBuf.length() && !Character.isWhitespace(strBuf.charAt(fromIndex)); fromIndex++) {
      boolean hasMatchingChar = false;
      for (int i = 0; i < ch.length; i++) {
        if (strBuf.charAt(fromIndex) == ch[i]) {
          hasMatchingChar = true;
        }
      }
      if (!hasMatchingChar)
        break;
    }
    return fromIndex;
  }

  public static String getWord(String s, int fromIndex, String ifNoWord) {
    if ((s == null) || (fromIndex < 0)) return null;
    // Takes the nearest of the delim separators after fromIndex. If there is none, ifNoWord is
    // returned even when text remains.
    int wspaceIdx = Util.minGreaterThen(Util.indexOf(s, delim, fromIndex), -1);
    return ((wspaceIdx > -1) ? s.substring(fromIndex, wspaceIdx): ifNoWord);
  }

  public static int[] indexOf(String s, String[] delim, int fromIndex) {
    int[] idxs = new int[delim.length];
    for (int i = 0; i < delim.length; i++) {
      idxs[i] = s.indexOf(delim[i], fromIndex);
    }
    return idxs;
  }

  public static String getWord(StringBuffer strBuf, int wordIndex)
  {
    return getWord(strBuf, wordIndex, 0);
  }

  /**
   * <p/>  Returns the n-th word delimited in the whitespace sense
   * from fromIndex (inclusive). </p>
   *
   * @param strBuf    StringBuffer to search
   * @param wordIndex Index for the word to return.
   * @param fromIndex Starting search edge
   * @return the n-th word starting at the fromIndex.
   */
  public static String getWord(StringBuffer strBuf, int wordIndex, int fromIndex)
  {
    if ((fromIndex < 0) || (fromIndex >= strBuf.length())) {
      return "";
    }
    if ((wordIndex < 0) || (wordIndex >= wordCount(strBuf))) {
      return "";
    }

    int i = fromIndex;
    int wordCount = 0;
    int lengthSnapshot = strBuf.length();
    while (i < lengthSnapshot) {
      if (Character.isWhitespace(strBuf.charAt(i))) {
        i++;
        continue;
      } else {
        int startingPos = i;
        while ((i < lengthSnapshot)
                && (!Character.isWhitespace(strBuf.charAt(i)))) {
          i++;
        }
        if (wordCount == wordIndex) {
          return strBuf.substring(startingPos, i);
        }
        wordCount++;
      }
    }
    return "";
  }

  public static boolean endsWith(String s, char[] ch)
  {
    if (s.length() == 0) return false;
    for (int i = 0; i < ch.length; i++)
    {
      if (ch[i] == s.charAt(s.length() - 1)) return true;
    }
    return false;
  }
  
  
  private interface Handler
  {
    abstract String resolveUrlAsFile(URL url);
  }

  private static class GenericURLHandler implements Handler
  {
    public String resolveUrlAsFile(URL url)
    {
      try
      {
        String file = url.getFile();
        URLConnection c = url.openConnection();
        File tmpFileDir = new File
        (System.getProperty("java.io.tmpdir")
        + File.separator
        + (new String(removeNonAlphaNumericCharacters(file))).hashCode()
        + File.separator
        + Long.toString(c.getLastModified()));

        if (!tmpFileDir.exists() && !tmpFileDir.mkdirs()) return null;

        String filename = file.substring(file.lastIndexOf("/") + 1);
        File tmpFile = new File(new StringBuffer(tmpFileDir+"").append(File.separator).append(filename).toString());
        // The copy is made only the first time. The directory name includes the last-modified
        // time, so a changed resource gets a fresh directory instead of overwriting a cached file.
        if (!tmpFile.exists()) Util.write(c.getInputStream(), new FileOutputStream(tmpFile));

        return tmpFile.getCanonicalPath();
      }
      catch (IOException e)
      {
        return null;
      }
    }
  }

  private static class JarFileHandler implements Handler
  {
    public String resolveUrlAsFile(URL url)
    {
      try
      {
        String jarFile = url.getFile();
        // For "file:/a/b.jar!/x/y.txt" this gives "/x", the entry's folder inside the archive. The
        // cache directory then ends in the entry's CRC, so a changed entry gets a new directory.
        String archivedFilePath = jarFile.substring(jarFile.indexOf("!") + 1, jarFile.lastIndexOf("/"));
        JarURLConnection c = (JarURLConnection) url.openConnection();
        File tmpFileDir = new File
        (System.getProperty("java.io.tmpdir")
        + File.separator
        + Util.removeNonAlphaNumericCharacters(jarFile.substring(0, jarFile.indexOf("!")))
        + File.separator
        + archivedFilePath
        + File.separator
        + Long.toString(c.getJarEntry().getCrc()));

        if (!tmpFileDir.exists() && !tmpFileDir.mkdirs()) return null;
        File tmpFile = new File(new StringBuffer(tmpFileDir+"").append(File.separator).append(jarFile.substring(jarFile.lastIndexOf("/") + 1)).toString());
        if (!tmpFile.exists()) Util.write(c.getInputStream(), new FileOutputStream(tmpFile));
        return tmpFile.getCanonicalPath();
      }
      catch (IOException e)
      {
        return null;
      }
    }
  }

  private static class HttpHandler implements Handler
  {
    public String resolveUrlAsFile(URL url)
    {
      HttpURLConnection conn = null;
      try
      {
        conn = (HttpURLConnection) url.openConnection();
        // Any status other than 200 yields null and nothing is cached.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
        File tmpFileDir = new File
        (System.getProperty("java.io.tmpdir")
        + File.separator
        + Util.removeNonAlphaNumericCharacters(new StringBuffer(url.getProtocol()).append(url.getHost()).append(url.getPort()).toString())
        + File.separator
        + url.getPath()
        + File.separator
        + Long.toString(conn.getLastModified()));

        if (!tmpFileDir.exists() && !tmpFileDir.mkdirs()) return null;

        File tmpFile = new File(new StringBuffer(tmpFileDir+"")
            .append(File.separator)
            .append(getRightOf(url.getFile(), "/")).toString());

        if (!tmpFile.exists()) Util.write(conn.getInputStream(), new FileOutputStream(tmpFile));

        return tmpFile.getCanonicalPath();
      }
      catch (IOException e)
      {
        return null;
      }
      finally
      {
        if (conn != null) conn.disconnect();
      }
    }
  }

  private static class FileHandler implements Handler
  {
    public String resolveUrlAsFile(URL url)
    {
      String file = null;
      try
      {
        // The file path is URL-decoded so that escapes such as %20 map back to real characters.
        file = new File(URLDecoder.decode(url.getFile())).getCanonicalPath();
      }
      catch (IOException e)
      {
        file = null;
      }

      return file;
    }
  }

  // Handlers used  to resolve URLs as Files.
  private static Map urlHandlers = new HashMap();
  static
  {
    urlHandlers.put("file", new FileHandler());
    urlHandlers.put("http", new HttpHandler());
    urlHandlers.put("jar", new JarFileHandler());
    urlHandlers.put("wsjar", new GenericURLHandler());
  }

  public static String resolveUrlAsFile(URL url)
  {
    if (url == null) return null;
    // Lookup is by exact protocol name. Protocols without a handler, https included, return null.
    Handler h = (Handler) urlHandlers.get(url.getProtocol());
    if (h == null) return null;
    return h.resolveUrlAsFile(url);
  }

  public static String resolveUrlAsFile(String urlString)
  {
    if (urlString == null || urlString.length() == 0) return null;

    URL url = null;
    try
    {
      url = new URL(urlString);
    }
    catch (MalformedURLException e)
    {
      return null;
    }

    return resolveUrlAsFile(url);
  }

  public static boolean write(Reader reader, Writer writer)
  {
    return write(reader, writer, new char[8192], true);
  }

  public static boolean write(Reader reader, Writer writer, boolean close)
  {
    return write(reader, writer, new char[8192], close);
  }

  public static boolean write(Reader reader, Writer writer, char[] buf, boolean close)
  {
    if (reader == null || writer == null || buf == null || buf.length == 0) return false;

    try
    {
      int len = -1;
      while ((len = reader.read(buf)) > -1) writer.write(buf, 0, len);
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
    finally
    {
      if (close)
      {
        try
        {
          reader.close();
        }
        catch (IOException ex)
        {
        }
        try
        {
          writer.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }

  public static boolean write(InputStream in, OutputStream out)
  {
    return write(in, out, new byte[8192], true);
  }

  public static boolean write(InputStream in, OutputStream out, boolean close)
  {
    return write(in, out, new byte[8192], close);
  }

  public static boolean write(InputStream in, OutputStream out, byte[] buf, boolean close)
  {
    if (in == null || out == null || buf == null || buf.length == 0) return false;

    try
    {
      int len = -1;
      while ((len = in.read(buf)) > -1) out.write(buf, 0, len);
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
    finally
    {
      if (close)
      {
        try
        {
          in.close();
        }
        catch (IOException ex)
        {
        }
        try
        {
          out.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }

  public static final boolean loadOnce(URL nativeLibraryUrl)
  {
    // If the URL cannot be resolved, false is returned.
    String library = resolveUrlAsFile(nativeLibraryUrl);
    if (library == null) return false;
    return loadOnce(new String[] {library});
  }

  /**
   * Loads the native library specified by the nativeLibrary argument if it has not already been
   * loaded.
   *
   * @param nativeLibrary a String specifying a local path to a native library
   * file, to be loaded if not already loaded.
   * @return false if the library path could not be canonicalized, true otherwise.
   */
  public static final boolean loadOnce(String nativeLibrary)
  {
    return loadOnce(new String[] {nativeLibrary});
  }

  public static final boolean loadOnce(String[] nativeLibraries)
  {
    boolean areLoaded = true;

    for (int i = 0; i < nativeLibraries.length; i++)
    {
      try
      {
        // Canonicalize the path.
        String library = new File(nativeLibraries[i]).getCanonicalPath();

        // Create the key identifying this library.
        String key = new StringBuffer(PREFIX).append(".").append(library.toUpperCase()).toString();

        // Be thread-safe.  Just load.
        synchronized (loadOnceLock)
        {
          // Check for library loaded.
          boolean isLoaded = Boolean.valueOf(System.getProperty(key, "false")).booleanValue();

          // Load if not already loaded.
          if (!isLoaded)
          {
            // Load the library.
            System.load(library);

            // Mark as loaded.
            System.setProperty(key, "true");
          }
        }
      }
      catch (IOException e)
      {
        areLoaded = false;
      }
    }

    return areLoaded;
  }

  public static void assertTrue(boolean condition, RuntimeException re) throws RuntimeException
  {
    if (condition==false) throw re;
  }

  public static void assertTrue(boolean condition, Throwable t) throws Throwable
  {
    if (condition==false) throw t;
  }
  
  /**
   * Tries to return a new instance specified by className 
   * No parameters are used for the constructor.
   * The class should have a default empty constructor
   *
   * @return a new instance of className, or if error occurrs the value obj is returned
   */
  public static Object getInstance(String className, Object obj) {
    return getInstance(className,null,null,obj);
  }

  /**
   * Tries to return a new instance of clazz 
   * The parameters are used for the constructor values.
   * If constructor is null or args is null then the constructor 
   * used is the default constructor and the args are ignored
   *
   * @param constructor - the parameter types for the constructor 
   * @param args - the parameter values for the constructor
   * @return a new instance of clazz, or if error occurrs the value obj is returned
   */
  public static Object getInstance(Class clazz, Class[] constructor, Object[] args, Object obj) {
    try {
      if (clazz == null)
        return obj;
      // A null constructor or a null args array uses the no-arg constructor.
      if (constructor == null || args == null)
        return clazz.newInstance();
      return clazz.getConstructor(constructor).newInstance(args);
    } catch (InstantiationException e) {
      return obj;
    } catch (IllegalAccessException e) {
      return obj;
    } catch (IllegalArgumentException e) {
      return obj;
    } catch (SecurityException e) {
      return obj;
    } catch (InvocationTargetException e) {
      return obj;
    } catch (NoSuchMethodException e) {
      return obj;
    }
  }

  /**
   * Tries to return a new instance specified by className 
   * The parameters are used for the constructor values.
   * If constructor is null or args is null then the constructor 
   * used is the default constructor and the args are ignored
   *
   * @param constructor - the parameter types for the constructor 
   * @param args - the parameter values for the constructor
   * @return a new instance of className, or if error occurrs the value obj is returned
   */
  public static Object getInstance(String className, Class[] constructor, Object[] args, Object obj) {
    try {
      if (className == null || className.length() == 0)
        return obj;
      return getInstance(Class.forName(className), constructor, args, obj);
    } catch (ClassNotFoundException e) {
      return obj;
    }
  }

  /*
   * Reduces each "word{postfix}value class{postfix}" span of utt to
   * " class{postfix}", dropping the word and the value.
   *
   * Example:
   *    stripPostfixClasses("a b#x c#d", "#") produces "a c# d"
   */
  public static String stripPostfixClasses(String utt, String postfix) {
      StringBuffer result = new StringBuffer();
      int start = 0, idx = 0;
      // Text before a word's postfix is kept up to its last space, so the word itself is dropped.
      // An unpaired postfix ends the loop and the remaining text is appended as it is.
      while ((idx = utt.indexOf(postfix, start)) >= 0) {
          String temp = utt.substring(start, idx);
          if (temp.lastIndexOf(' ') == -1)
              temp = ""; 
          else 
              temp = temp.substring(0, temp.lastIndexOf(' '));
          result.append(temp);
          int idx2 = utt.indexOf(postfix, idx + postfix.length());
          if (idx2 == -1) {
              start = idx ;
              break;
          }
          String className = utt.substring(idx + postfix.length(), idx2);
          String value = "";
          if (className.lastIndexOf(' ') == -1) 
              className = "";
          else {
              value = className.substring(0, className.lastIndexOf(' ')).trim();
              className = className.substring(className.lastIndexOf(' ') + 1).trim();
          }
          start = idx2 + postfix.length();
          result.append(" "+className+postfix);         
      }
      return (result.toString()+" "+utt.substring(start).trim()).trim();
  }

  public static String getStacktrace(Throwable t)
  {
    OutputStream os = new ByteArrayOutputStream(1000);
    PrintWriter pw = new PrintWriter(os, true);
    t.printStackTrace(pw);
    pw.close();
    return os.toString();
  }
  
  public static Class[] getClass(Object[] obj) {
    if (obj == null) return null;
    Class[] classes = new Class[obj.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = obj[i]==null?null:obj[i].getClass();
    }
    return classes;
  }
  
  /**
   * Parses strings into doubles. Bad input throws NumberFormatException.
   */
  public static double[] stringToDouble(String[] s) {
    if (s == null) return new double[0];
    double[] d = new double[s.length];
    for (int i = 0; i < d.length; i++) {
      d[i] = Double.parseDouble(s[i]);
    }
    return d;
  }
  
  public static String date(long ts, String pattern) {
    return new SimpleDateFormat(pattern).format(new Date(ts));
  }
  
  public static String[] date(long ts, String pattern, String delim) {
    return Util.segBuildArray(Util.date(ts, pattern), delim);
  }
}
