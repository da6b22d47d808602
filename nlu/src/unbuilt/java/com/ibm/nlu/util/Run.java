package com.ibm.nlu.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Run{

  /**
   * Output and error are drained on their own threads so the child cannot block on a full pipe. A
   * null dir uses the current directory.
   */
  public static int exec(String[] cmd, String[] env, String dir, 
      InputStream in, OutputStream os, OutputStream eos) throws IOException, InterruptedException{
    Process p = Runtime.getRuntime().exec(cmd, env, dir == null ? null: new File(dir));
      RunClosure outThread = new RunClosure(p, os);
      outThread.start();
      RunClosure2 errThread = new RunClosure2(p, eos);
      errThread.start();
      if (in != null){
        // The child's stdin is not closed here, so a child that reads until end of input may never
        // exit.
        IO.copy(in, p.getOutputStream());
      }
      // Returns the exit code once the drain threads have finished.
      int r = p.waitFor();
      outThread.join();
      errThread.join();
      return r;
  }
  

  public static int exec(String[] cmd, String[] env, File dir, 
      OutputStream os, OutputStream eos) throws IOException, InterruptedException{
    Process p = Runtime.getRuntime().exec(cmd, env, dir);
      RunClosure3 outThread = new RunClosure3(p, os);
      outThread.start();
      RunClosure4 errThread = new RunClosure4(p, eos);
      errThread.start();
      int r = p.waitFor();
      outThread.join();
      errThread.join();
      return r;
  }

  /**
   * Runs a command using Runtime.exec and returns the output as a string,
   * or the exit code if there is no output.
   *
   * @param command	the command
   * @param envelope	the array of environment variable strings.  If null, uses default environment.
   * @param dir	the working directory, if null uses default (".")
   *
   */
  public static String exec(String command, String[] envelope,
      String dir) throws InterruptedException, java.io.IOException {
    
    StringBuffer result = new StringBuffer("");
    // Runtime.exec(String) splits the command on whitespace, so quoted arguments are not kept
    // together.
    final Process p = Runtime.getRuntime().exec(command, envelope, dir == null ? new File(".") : new File(dir));
    final BufferedInputStream err = new BufferedInputStream(p.getErrorStream());
    final BufferedInputStream out = new BufferedInputStream(p.getInputStream());
    (new StreamErrorLogger(err)).start();
    RunClosure6 outThread = new RunClosure6(result, out);
    outThread.start();
    int r = p.waitFor();
    outThread.join();
    // If the child wrote nothing, the exit code is returned as text.
    return result.length() == 0 ? Integer.toString(r):result.toString();
  }	// /static exec(command, envelope, dir)

  /**
   * Runs a command using Runtime.exec.
   *
   * @param command	the command
   * @param envelope	the array of environment variable strings.  If null, uses default environment.
   * @param dir	the working directory, if null uses default (".")
   * @param toStdin	the stream copied to the command's standard input, or null
   *
   */
  public static String exec(String command, String[] envelope,
      String dir, InputStream toStdin) {

    String result = "";
    try {	
      	
      // Standard error is drained on its own thread so the child cannot stall on it.
      final Process p = Runtime.getRuntime().exec(command, envelope, dir == null ? new File(".") : new File(dir));
      (new StreamErrorLogger(new BufferedInputStream(p.getErrorStream()))).start();
      final BufferedInputStream out = new BufferedInputStream(p.getInputStream());
      final BufferedOutputStream in = new BufferedOutputStream(p.getOutputStream());
      if (toStdin != null) {
        // Data sent through the buffered stream is neither flushed nor closed before reading
        // output.
        IO.copy(toStdin, in);
      }
      // Reads the raw input stream; the buffered wrapper above goes unused.
      result =  Util.streamToString(p.getInputStream());
      p.waitFor();
      p.destroy();
    } catch (Exception e) {
      // Errors are printed, and an empty string is returned in their place.
      e.printStackTrace();
    }
    return result;
  }	// /static exec(command, envelope, dir, toStdin)  
  
  /**
   * Synonym for runMethod(object, methodName, arguments, ignoreNotFound = false, bThrowExceptions = false)
   * @param _object	the object (<code>java.lang.Class</code>, <code>java.lang.Object</code>, or
   * name of java.lang.Class) on which called method is defined, OR an <code>Object[]</code> of objects
   * @param _methodName	the method name
   * @param _methodArgs	or <code>Object[]</code> of method arguments
   * @return	the result of the method invocation or <code>null</code>.
   */
  public static Object runMethod(Object _object, String _methodName, Object _methodArgs) {

    return runMethod(_object, _methodName, _methodArgs, false, false);  // parameters false

  }	// /Object runMethod(_object, _methodName, _methodArgs)


  /**
   *
   * Synonym for runMethod(object, methodName, arguments, ignoreNotFound, _bThrowExceptions = false)
   * @param _object	the object (<code>java.lang.Class</code>, <code>java.lang.Object</code>, or
   * name of java.lang.Class) on which called method is defined, OR an <code>Object[]</code> of objects
   * @param _methodName	the method name
   * @param _methodArgs	or <code>Object[]</code> of method arguments
   * @param _ignoreNotFound	<code>true</code> causes runMethod() to just ignore the method if it can't be found.
   * @return	the result of the method invocation or <code>null</code>.
   *
   */
  public static Object runMethod(Object _object, String _methodName, Object _methodArgs,
  		boolean _ignoreNotFound) {
  
  	return runMethod(_object, _methodName, _methodArgs, _ignoreNotFound, false);
  
  }	// /Object runMethod(object, methodName, arguments, ignoreNotFound)
  
  
  /**
   *
   * Dynamic Method invoker.  Performs an extensive search for the named method.
   *
   * @param _object	the object (<code>java.lang.Class</code>, <code>java.lang.Object</code>, or
   * name of java.lang.Class) on which called method is defined, OR an <code>Object[]</code> of objects
   * @param _methodName	the method name
   * @param _methodArgs	or <code>Object[]</code> of method arguments
   * @param _ignoreNotFound	<code>true</code> to ignore the case where a method cannot be found
   * @param _throwExceptions	<code>true</code> to throw underlying exception (e.g. ClassCastException) to calling method
   * @return	the result of the method invocation or <code>null</code>.
   *
   */
  public static Object runMethod(Object _object, String _methodName, Object _methodArgs,
  		boolean _ignoreNotFound, boolean _throwExceptions) {
  
  	boolean isClass;
  	Method method = null;
  	Object result = null;
  	Object[] objectListPart = null;
  
  
  	// Hyphens become underscores, so "get-name" is handled as "get_name".
  	_methodName = _methodName.replace('-', '_');
  
  
  	try {
  
  	// load the class if the class name is supplied
  	if (_object instanceof String) {
  			_object = Class.forName((String)_object);
  	}
  
  		//
  		// Get methods on _object, and find a likely match for _methodName
  		//
  
  		// Get the class
  		isClass = (_object instanceof Class);
  
  		// special handling for _object being an objectListPart
  		if (_object.getClass().isArray())
  			objectListPart = (Object[])_object;
  		else
  			objectListPart = new Object[]{_object};
  
  
  		//
  		// make sure the method parameters are of type Object[]
  		//
  		if (!_methodArgs.getClass().isArray())
  			_methodArgs = new Object[]{_methodArgs};
  
  
  		// do parameter by parameter processing
  
  		boolean bOk = false;
  
  		for (int objectIdx = 0; (!bOk && objectIdx < objectListPart.length); objectIdx++) {
  
  			// static method lookup, so no instance required
  			Method[] methods = isClass ? ((Class)objectListPart[objectIdx]).getMethods() : objectListPart[objectIdx].getClass().getMethods();
  
  			method = null;
  
  			// 1. find a method for which:
  			//		- the method's parameters matches _methodArgs
  			//		- the first part of _methodName matches method.getName()
  			//		- the method was defined on the class of _object
  			for (int i = 0; (!bOk && i < methods.length); i++) {
  
  				boolean doParameterTypesMatch = Util.doTypesMatch((Object[])_methodArgs, methods[i].getParameterTypes());
  
  				// The text before the first underscore is the base method name, e.g. "run_2"
  				// matches "run".
  				int endIndex = _methodName.indexOf('_');
  
  				if (doParameterTypesMatch && endIndex > 0 &&
  						_methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName()) &&
  						methods[i].getDeclaringClass().getName().equals(
  								isClass ?
  										((Class)_object).getName() :
  										_object.getClass().getName())) {
  					method = methods[i];
  					bOk = true;
  					break;
  				}
  			}	// /for each method
  
  			// 2. look for a more general solution
  			// find a method for which:
  			//		- the method's parameters matches _methodArgs
  			//		- the first part of _methodName matches method.getName()
  			//		- we didn't get an exact match above
  			for (int i = 0; (!bOk && i < methods.length); i++) {
  
  				boolean doParameterTypesMatch = Util.doTypesMatch((Object[])_methodArgs, methods[i].getParameterTypes());
  
  				int endIndex = _methodName.indexOf('_');
  
  				if (doParameterTypesMatch && endIndex > 0 &&
  						_methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName())) {
  					method = methods[i];
  					bOk = true;
  					break;
  				}
  			}	// /for each method
  
  
  
  
  			//
  			// Try various methods for a method name match
  			//
  
  			// 3. find a method for which:
  			//		- the method's parameters matches _methodArgs
  			//		- the _methodName matches method.getName()
  			//		- the method was defined on the class of _object
  			for (int i = 0; i < methods.length; i++) {
  
  				boolean doParameterTypesMatch = Util.doTypesMatch((Object[])_methodArgs, methods[i].getParameterTypes());
  
  				if (doParameterTypesMatch &&
  						methods[i].getName().equalsIgnoreCase(_methodName) &&
  						methods[i].getDeclaringClass().getName().equals(
  								isClass ?
  										((Class)_object).getName() :
  										_object.getClass().getName())) {
  					method = methods[i];
  					bOk = true;
  					break;
  				}
  			}	// /for each method
  
  
  			// 4. simple match.  if we still haven't got a method, then look for simple match
  			for (int i = 0; (i < methods.length && method == null); i++) {
  
  				boolean doParameterTypesMatch = Util.doTypesMatch((Object[])_methodArgs, methods[i].getParameterTypes());
  
  				if (doParameterTypesMatch &&
  						methods[i].getName().equalsIgnoreCase(_methodName)) {
  					method = methods[i];
  					bOk = true;
  					break;
  				}
  			}	// /for each method
  
  			// With _ignoreNotFound, a match that differs from the requested name only in case or
  			// suffix is dropped.
  			if (_ignoreNotFound && method != null && !_methodName.equals(method.getName()))
  				method = null;
  
  			try {
  				if (method != null) {
  					result = method.invoke(objectListPart[objectIdx], (Object[])_methodArgs);
  				} else {
  					result = null;
  				}
  			} catch (Throwable e)	{
  				Log.logWarning(null, "unable to invoke an expected target method " + _methodName);
  				if (_throwExceptions && e instanceof InvocationTargetException) {
  					// Only exceptions thrown by the target method itself are rethrown; the outer
  					// catch lets only RuntimeExceptions escape.
  					throw ((InvocationTargetException)e).getTargetException();
  				} else {
  					e.printStackTrace();
  				}
  			}
  		}	// /for objectIdx = 0 to objectListPart.length
  
  	} catch (Throwable e) {
  		if (_throwExceptions && e instanceof RuntimeException) {
  			throw (RuntimeException)e;
  		} else {
  			e.printStackTrace();
  		}
  
  	}
  
  	// Holds the result of the last element invoked, or null.
  	return result;
  
  }	// /static Object runMethod(_object, _methodName, _methodArgs, _ignoreNotFound, _throwExceptions)

}
