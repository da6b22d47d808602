package com.ibm.nlu.asm;

import com.ibm.nlu.util.XML;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class DialogManagerFactory {
	/**
	 * The system property "DialogManager.class" picks the implementation; unset or empty falls
	 * back to DialogManager. A named class must be an IDialogManager with a public constructor
	 * taking one String.
	 */
	public static IDialogManager createDialogManager(String projectDir) throws ClassNotFoundException, IOException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String classname = System.getProperty("DialogManager.class");
		if (classname == null || classname.length() == 0) {
			return new DialogManager(projectDir);
		} else {
			// The String class is looked up once and kept in stringClass; every reflective failure
			// is passed to the caller as a checked exception.
			return (IDialogManager)(Class.forName(classname).getConstructor(stringClass==null ?  (stringClass=loadClass("java.lang.String")) : stringClass).newInstance(projectDir));
		}
	}

	/**
	 * Same selection as the String overload, but the named class needs a public constructor taking
	 * one XML.
	 */
	public static IDialogManager createDialogManager(XML app) throws ClassNotFoundException, IOException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String classname = System.getProperty("DialogManager.class");
        if (classname == null || classname.length() == 0) {
            return new DialogManager(app);
        } else {
            return (IDialogManager)(Class.forName(classname).getConstructor(xmlClass==null ?  (xmlClass=loadClass("com.ibm.nlu.util.XML")) : xmlClass).newInstance(app));
        }		
	}
	
	static Class stringClass;
	static Class xmlClass;

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError so it can be used inside the
	 * field-initialising expressions above.
	 */
	static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
