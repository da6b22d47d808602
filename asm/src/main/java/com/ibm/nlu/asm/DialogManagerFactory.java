/*
 * Builds the dialog manager from either a project directory or application XML. When the system
 * property DialogManager.class is unset or empty, the built-in DialogManager is created directly.
 * Otherwise that class is loaded by name, and its public one-argument constructor of the matching
 * parameter type is called.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.util.XML;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class DialogManagerFactory {
	public static IDialogManager createDialogManager(String projectDir) throws ClassNotFoundException, IOException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String classname = System.getProperty("DialogManager.class");
		if (classname == null || classname.length() == 0) {
			return new DialogManager(projectDir);
		} else {
			// Every reflective failure is passed to the caller as a checked exception.
			return (IDialogManager)(Class.forName(classname).getConstructor(String.class).newInstance(projectDir));
		}
	}

	public static IDialogManager createDialogManager(XML app) throws ClassNotFoundException, IOException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String classname = System.getProperty("DialogManager.class");
        if (classname == null || classname.length() == 0) {
            return new DialogManager(app);
        } else {
            // The named class needs a public constructor taking XML and must implement
            // IDialogManager; otherwise the cast throws an unchecked ClassCastException, which is
            // not among the declared exceptions.
            return (IDialogManager)(Class.forName(classname).getConstructor(XML.class).newInstance(app));
        }		
	}
}
