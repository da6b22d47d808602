package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.AsmException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.FIELD;
import com.ibm.nlu.asm.plugin.forms.FORM;
import com.ibm.nlu.asm.util.FieldIdToBooleanStatusMappingStrategy;
import com.ibm.nlu.asm.util.MappingStrategy;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Timer;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.exceptions.IllformedBooleanExpression;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Default IPlugin implementation of the Application State Model Framework.</p>
 * 
 * <p>This plugin implements the logic that:</p>
 * 
 * <ul>
 *  <li>Processes utterances or AppEvents by sending them to the ASM.</li>
 *  <li>Responds to application state changes by firing events.</li>
 *  <li>Executes the form event handlers associated with those events.</li>
 * </ul>
 *
 */
public class DefaultApplicationPlugin implements IPlugin {

/**
 * The ASM object of this application.
 */
protected ASM asm;

/**
 * After the application starts keep an instance of an event handler for each form of the application.
 */
protected HashMap formEventHandlers = new HashMap();

public DefaultApplicationPlugin() {

}

public DefaultApplicationPlugin(String app) {
	// An empty or null name defaults to app.xml in the working directory.
	if ( app == null || app.length() == 0 )
		app = "app.xml";
	runApplication(app);
}

/**
 * Run the application utilizing the ASM object that is passed to this method
 * @param asm an instance of a ASM that has been configured
 */
public static void runApplication(ASM asm) {
	if ( asm == null )
		return;
	
	String initialUtterance = null;
	// Each pass processes one turn, prints the prompt, then reads the next line; the loop ends
	// once a turn sets isRunning to false, so the first turn runs with no utterance.
	while (true) {
		processUtterance(asm, initialUtterance == null ? new String[] {} : new String[] {initialUtterance});
		Log.logInfo(asm.log, getPrompt(asm));
		asm.buf.clear();
		if ( !asm.isRunning )
			break;
		initialUtterance = Util.readLine().trim();
	}
}

/**
 * Create an instance of the ASM and run the application.
 * @param app the name of a file that contains the app.xml
 */
public static void runApplication(String app) {
	ASM dom = createApplication(app);
	runApplication(dom);
}

/**
 * Get the current prompt from app/state/prompt/accum, in the ASM.
 * @param asm the ASM instance to use.
 * @return the current prompt.
 */
public static String getPrompt(ASM asm) {
	String prompt = asm.node.getString("app/state/prompt/accum");
	// Clearing the buffer after reading is part of fetching the prompt.
	asm.buf.clear();
	return prompt;
}

public static void destroyApplication(ASM dom) {
	dom.fire(null,"app/state/event/exit", null);
}
/**
 * Create an instance of the DOM.
 * @param app The application can either be a file or the name of a directory containing the app.xml file.
 * @return an instance of the DOM
 */
public static ASM createApplication(String app) {
	return createApplication( app, null );
}
/**
 * @param app the application, can be a file or a directory where the app resides.
 * @param includeDir the directory where .include resources reside
 * @return an instance of the ASM.
 */
public static ASM createApplication(String app, String includeDir) {
	ASM asm = null;
	try {
		File appsource = new File(app);
		// A directory serves as its own include directory; otherwise includeDir is used, or the
		// working directory when it is null.
		String includes = appsource.isDirectory() ? app : (includeDir == null ? "." : includeDir);
		System.out.println("using " + new File(includes).getCanonicalPath() + " as include directory");
		String file = app;
		String f = resolveApp(appsource);
		if ( f != null )
			file = f;
		// The schema is loaded from next to the ASM class; when absent, the XML is built with no
		// schema.
		URL xsd = (asmClass == null ? asmClass = classForName("com.ibm.nlu.asm.ASM") : asmClass).getResource( "ASM.xsd" );
		XML doc = new XML( file, (xsd == null) ? null : xsd.toExternalForm(), includes );
		asm = createApplication(doc);
	}catch(IOException e) {
		e.printStackTrace();
		asm = null;
	}
	
	if ( asm == null )
		System.err.println( "failed to create a working instance of the application" );
	return asm;
}

public static String resolveApp(File file) throws IOException {
	String f = null;
	// For a directory, its app.xml is preferred, falling back to the app.xml resource next to the
	// ASM class; a missing plain file yields null and the raw name is used.
	if ( file.isDirectory() ) {
		File appxml = null;
		
		appxml = new File(file.getCanonicalPath() + File.separator + "app.xml");
		if ( appxml.exists() )
			f = appxml.getCanonicalPath();				
		// otherwise fall back to the app.xml resource next to the ASM class
		else
			f = Util.resolveUrlAsFile((asmClass == null ? asmClass = classForName("com.ibm.nlu.asm.ASM") : asmClass).getResource("app.xml"));
	}
	else if ( file.exists() )
		f = file.getCanonicalPath();
	
	return f;
}

public static ASM createApplication(XML doc) {
	try {
		// The document node is wrapped in a new XML before building the ASM; any failure is
		// printed and null returned.
		return new ASM(new XML(doc.node));
	}catch(Throwable t) {
		if ( t instanceof AsmException )
			((AsmException)t).getTargetException().printStackTrace();			
		else 
			t.printStackTrace();
	}
	return null;
}

/**
 * This is an IPlugin method that responds to DOM changes.
 */
public void handleDOMChanged(ASM dom, XML node, String path) {
	// Matching is done on the lowercased path, so reloadPlugins is matched with equalsIgnoreCase;
	// the run check must precede the general app/state/event check.
	path = path.toLowerCase();
	// path is something like app/state/actionclassified, app/form/state/filled, etc
	if (path.indexOf("app/state/actionclassified") >= 0) {
		onAppStateActionClassified( dom, node ); 
	} else if (path.indexOf("app/form/") != -1) {
		onAppForm( node, path ); 
	} else if (path.indexOf("app/state/event/run") > -1) {
		onAppStateEventRun( dom, path );
	} else if (path.indexOf("app/state/event") != -1) {
		onAppStateEvent( dom, path ); 
	} else if (path.equalsIgnoreCase("reloadPlugins")) {
		onReloadPlugins( dom, node );
	}
}

public void onReloadPlugins( ASM dom, XML node ) {
	asm = dom;
	XML plugin = NLUUtility.getPlugin(asm, getClass().getName());
	String eventHandlerPackageName = plugin.get("property[name=eventHandlerPackage]/value", "");
	// if it is default then key on the name of the current class
	if (eventHandlerPackageName.length() == 0)
		eventHandlerPackageName = getClass().getName() + "$";
	// A trailing dot is appended only when missing, and not after a value ending in $.
	if ( eventHandlerPackageName.endsWith(".") == false && eventHandlerPackageName.endsWith("$") == false )
		eventHandlerPackageName = eventHandlerPackageName + "." ;

	// goes through and instantiates the event handler classes for
	// each form in the application.
	XML[] forms = dom.node.get("app/form");
	for( int i=0;i<forms.length; i++ ) {
		// Handler class lookup falls back in order: the class named after the form, then
		// plugins/defaultEventHandler, then the framework FORM.
		String defaultEventHandler = dom.node.getString("plugins/defaultEventHandler");
		String formName = forms[i].getString("id").toUpperCase().replace('-', '_');
		if ( formName.startsWith(".") )
			formName = formName.substring(1);
		// construct a class name that by default should correspond to the form id
		String className = eventHandlerPackageName + formName;
		Class clazz;
		try {
			clazz = Class.forName(className);
		}catch(Exception e) {
			// coming here most likely will be due to no-event-handler for the current form
			// therefore we will try the default that comes from the plugin
			// but such an entry is not obligatory therefore if it is missing
			// revert to the FORM shipped with the framework
			Log.logTrace(dom.log, getClass().getName() + ".onReloadPlugins(): event handler '" + className + "' not found. Defaulting to " + defaultEventHandler );
			className = defaultEventHandler;
			try {
				clazz = Class.forName(className);
			}catch( ClassNotFoundException cnfe ) {
				// don't give up yet, just revert to the FORM that ships with the framework
				Log.logError(dom.log, getClass().getName() + ".onReloadPlugins(): default event handler '" + className + "' not found. Error recovering to the system handler " + (formClass == null ? formClass = classForName("com.ibm.nlu.asm.plugin.forms.FORM") : formClass).getName( ));
				clazz = formClass == null ? formClass = classForName("com.ibm.nlu.asm.plugin.forms.FORM") : formClass;
			}
		}
		try {
			// Any instantiation or cast failure is logged and the form is left without a handler,
			// so its events are later ignored.
			Object eventHandler = clazz.newInstance();
			((FORM)eventHandler).node = forms[i];
			((FORM)eventHandler).asm = dom;
			formEventHandlers.put(formName, eventHandler);
		}catch(Throwable e) {
			Log.logError(dom.log, getClass().getName() + ".instantiateFormEventHandlers(): ERROR: No event handler for " + formName + " form. ");
		}
	}

}

/**
 * The following method is called whenever a form changes or an event of the form occurs.
 * It dispatches the change to the matching form event stage of the form's event handler. <P>
 * 
 * @param node this is an instance of XML with the path once actually fired
 * @param path the event that originally is supposed to fire
 */
public void onAppForm( XML node, String path ) {
	XML form;
	// traverse up until the enclosing form node is reached
	for (form=node.getParent(); !form.node.getNodeName().equalsIgnoreCase("form"); form=form.getParent())
		;
	// The form id is normalised the same way as the keys in formEventHandlers, e.g. main-menu
	// becomes MAIN_MENU; forms without a handler are ignored.
	String formId = form.getString("id").replace('-', '_').toUpperCase();
	FORM eventHandler = (FORM)formEventHandlers.get(formId);
	if ( eventHandler == null )
		return;
	if (path.indexOf("app/form/state/losingfocus") != -1) {
		doFormEvent(eventHandler, "onFormLosingFocus", null);
	} else if (path.indexOf("app/form/state/focus") != -1) {
		doFormEvent(eventHandler, "onFormFocus", null);
	} else if (path.indexOf("app/form/field/state/focus") != -1) {
		doFormEvent(eventHandler, "onFieldFocus", node.getParent().getParent().getString("id"));
	} else if (path.indexOf("app/form/field/state/value") != -1) {
		FIELD field = new FIELD(node.getParent().getParent(), asm);
		doFormEvent(eventHandler, "onFieldFilled", field.getId());
	} else if (path.indexOf("app/form/state/fieldsfilled") != -1 && form.get("state/do-events", true)) {
		doFormEvent(eventHandler, "onFieldsFilled", null);
	} else if (path.startsWith("app/form/state/fieldsok")  && form.get("state/do-events", true)) {
		doFieldsOkEvent(eventHandler);
	} else if (path.indexOf("app/form/state/filled") != -1  && form.get("state/do-events", true)) {
		doFormCompletedEvent(eventHandler);
	}
}

protected void doFormEvent(FORM form, String eventName, String field) {
	Log.logInfo(asm.log, "*** EVENT STAGE: " + eventName);
	XML[] events = field == null ? form.node.get(eventName)
			: form.node.get("field[id=" + field + "]")[0].get(eventName);
	for (int i=0; i<events.length; i++) {
		EVENT event = new EVENT(events[i], asm);
		String fullEventName = form.getId() + "." + eventName + "_" + event.getEventId() + "";  
		if ( event.evaluateFilledExpression("FILLED") == true && event.evaluateRefireExpression() == true ) {
		} else {
			Log.logTrace(asm.log, "*** FORM EVENT: filled/refire test failed:" + fullEventName);
			continue;
		}
		
		// Update last fired flag to avoid refiring
		String lastfired = events[i].get("state/lastfired", "");
		Boolean eventResult = (Boolean)runFormEvent(events[i], form, eventName, field);
		
		// keep the flag set to the last turn fired
		if ( lastfired.equals(events[i].get("state/lastfired", "")) )
			events[i].set("state/lastfired", asm.node.get("app/state/event/turn", "0"));
		else
			events[i].remove("state/lastfired");
		// the boolean result of the event handler decides whether further events are run
		if ( eventResult == null )
			return;
		// A false result stops the remaining events and sets state/do-events to false, which
		// suppresses fieldsfilled, fieldsok and filled dispatch until doFormCompletedEvent resets
		// it.
		if ( eventResult == false ) {
			form.node.set("state/do-events", "false");
			return;
		}
	}
}

/**
 * Runs the <code>onFieldsOk</code> events of the form whose filled ("OK") and refire conditions hold.
 * A handler returning false stops further events and disables form events.
 * @param form the form event handler
 */
protected void doFieldsOkEvent(FORM form) {
	String eventName = "onFieldsOk";
	Log.logInfo(asm.log, "*** EVENT STAGE: " + eventName);

	XML[] events = form.node.get("onFieldsOk");
	for (int i=0; i<events.length; i++) {
		try {
			EVENT event = new EVENT(events[i], asm);
			String fullEventName = form.getId() + "." + eventName + "_" + event.getEventId() + "";  
			if ( event.evaluateFilledExpression( "OK" ) == true && event.evaluateRefireExpression() ) {
			} else {
				Log.logTrace(asm.log, "*** FORM EVENT: filled/refire test failed:" + fullEventName);
				continue;
			}

			String lastfired = events[i].get("state/lastfired", "");
			Boolean eventResult = (Boolean) runFormEvent(events[i], form, eventName, null);
			// keep the flag set to the last turn fired
			if ( lastfired.equals(events[i].get("state/lastfired", "")) )
				events[i].set("state/lastfired", asm.node.get("app/state/event/turn", "0"));
			else
				events[i].remove("state/lastfired");
			// the boolean result of the event handler decides whether further events are run
			if ( eventResult != null && eventResult.booleanValue() == false ) {
				form.node.set("state/do-events", "false");
				return;
			}
		} catch( IllformedBooleanExpression ibe ) {
			Log.logWarning( asm.log, 
					"failed to correctly execute " + eventName + " event due to an illformed filled attribute " +
					events[i].getString( "filled" ) + ( ", details: " + ibe.toString() ) );
		}
	}
}

protected void doFormCompletedEvent( FORM form ) {
	String eventName = "onFormCompleted";
	Log.logInfo(asm.log, "*** EVENT STAGE: " + eventName);
	XML[] events = form.node.get(eventName);

	// When an earlier handler disabled form events, onFormCompleted is skipped once and do-events
	// is switched back to true, so the next turn runs form events normally again.
	if ( false == form.node.get("state/do-events", true) ) {
		// Do not execute the onFormCompleted events, and reset do-events to true for the future
		form.node.set("state/do-events", "true");
		return;
	}
	boolean isFormCompleted = false;
	// Only the first event whose filled expression holds is run; the loop ends as soon as
	// isFormCompleted becomes true.
	for (int i=0; i<events.length && !isFormCompleted; i++) {
		// a missing filled expression defaults to $true$
		String filledExpression = events[i].get("filled", "$true$");
		try {
			BooleanExpression be = new BooleanExpression( filledExpression );
			MappingStrategy strategy = new FieldIdToBooleanStatusMappingStrategy("OK");
			Map fieldStatusMap = 
				form.getFieldIdToAnyVariableMap(strategy);			
			isFormCompleted = be.evaluate( fieldStatusMap );
			if ( isFormCompleted ) {
				runFormEvent(events[i], form, eventName, null);
			}
			else {
				Log.logTrace(asm.log, "*** FORM EVENT: filled/refire test failed:" + 
						form.getId() + "." + eventName + "_" + events[i].get("id", ""));
			}
		}catch(IllformedBooleanExpression ibe) {
			Log.logWarning(asm.log, "failed to correctly execute " + eventName + " event due to an illformed " +
					"filled attribute " + events[i].getString("filled") + ( ", details: " + ibe.toString() ) );
		}
	}
}

/*
 * Method: runFormEvent
 * Description: performs a 2 step event handler execution. First it tries to call the method with the event id
 * (or, for field events without an id, the field id) appended to the event name. If this result is null, the base
 * event handler named after the event alone is called (for form events, not for onFormCompleted).
 * Returns the result of whichever call was executed last.
 */
protected Object runFormEvent(XML event, FORM form, String eventName, String fieldName) {

	Object /*Boolean or String*/ eventResult = null;
	
	String eventId       = event.get( "id", "" );
	boolean hasEventId   = eventId.length() > 0;
	
	// Save the current event fired in the app layer
	NLUUtility.setCurrentEvent(form.node, eventName, eventId, (fieldName == null ? "" : fieldName));
		
	if ( hasEventId ) {
	    eventId = "_" + eventId;
	}
	
	// Field events pass the FIELD object to the handler; without an event id the field id becomes
	// the suffix, e.g. onFieldFilled_city.
	if  (fieldName != null && fieldName.length() != 0) {		

		FIELD field = form.getField(fieldName);
		
		// if no eventId the the fieldId is used instead.
		if ( !hasEventId )
			eventId = "_" + field.getId();
	
		Log.logInfo(asm.log, "*** FORM EVENT: FIRE: " + form.getId() + "." + eventName + eventId + "()");
		eventResult = Util.runMethod(form, eventName + eventId, 
				new Object[] { form.getField(fieldName) }, true);
		form.setEventHandlerCallCount(eventName + eventId, 
				form.getEventHandlerCallCount(eventName + eventId) + 1);
		
		// If the specific method gives null, the current event is rolled back and replaced so the
		// base method onFieldFilled sees the right context.
		if( eventResult == null ) {
			// fall back to the base method that only takes the field
			NLUUtility.rollbackCurrentEvent(form.node);
			NLUUtility.setCurrentEvent(form.node, eventName, event.get("id", ""), field.getId());
			eventResult = Util.runMethod(form, eventName, new Object[] { form.getField(fieldName) }, false);
			form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
			if ( eventResult == null ) {
				Log.logError(asm.log, "Failed to execute a field event " + eventName + " with an optional event ID " + event.getString("id"));
			}
		}
	}
	// form level events
	else {
		Log.logInfo(asm.log, "*** FORM EVENT: FIRE: " + form.getId() + "." + eventName + eventId + "()");
		eventResult = NLUUtility.runMethod(form, eventName + eventId, new Object[] {}, true);
				
		// onFormCompleted has no base-method fallback; only the id-suffixed handler runs.
		if (eventResult == null && !eventName.equals("onFormCompleted")) {
			// fall back to the base method named after the event
			NLUUtility.rollbackCurrentEvent(form.node);
			NLUUtility.setCurrentEvent(form.node, eventName, "", (fieldName == null ? "" : fieldName));
			eventResult = Util.runMethod(form, eventName,   new Object[] {}, false);
			form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
			if ( eventResult == null ) {
				Log.logError(asm.log, "Failed to execute a form event " + eventName + " with an optional event ID " + event.getString("id"));
			}
		}
		
	}		
	
	return eventResult;
}

/**
 * For now just fire an application level action event.
 */
public void onAppStateActionClassified(ASM dom, XML node) {
	Log.logExecutionPosition(dom.log);
	dom.fire(this, dom.node, "app/state/action", node.getString("actionclassified"));
}

/**
 * Process a run on a turn. Without a ModelConnectingPlugin the events listed in the
 * plugin's "event" properties are fired; otherwise the following events are fired:
 *
 * app/state/event/process-utterance
 * app/state/event/qm
 *
 * @param dom the ASM
 */
protected void onAppStateEventRun(ASM dom, String path) {
	if ( dom.getPlugin("ModelConnectingPlugin") == null ) {
		// Without a ModelConnectingPlugin, each value of the plugin's event properties is fired in
		// document order.
		XML plugin = asm.getPluginXML(this);
		XML[] events = plugin.get("property[name=event]");
		for(int i=0;i<events.length;i++)
			asm.fire(plugin, events[i].get( "value", "" ), "");
	} else {
		asm.fire(this, "app/state/event/process-utterance", "");
		asm.fire(this, "app/state/event/qm", "");
	}
}

/**
 * This method handles firing application events. The event handler of the form
 * that currently has the focus (MAINMENU if none) is run for the event.
 *
 * @param dom the DOM
 * @param path the path that changed
 */
public void onAppStateEvent(ASM dom, String path) {
	Log.logExecutionPosition(dom.log);
	String eventName = EVENT.getOnDomainIndependentEventName(path.substring(path.lastIndexOf('/') + 1, path.length()));

	XML focusForm = NLUUtility.getFormFocus(dom);

	// Without a focused form, or one without an id, the MAINMENU handler receives the application
	// event.
	String formName = focusForm == null ? "MAINMENU" : focusForm.get("id", "MAINMENU").replace('-', '_').toUpperCase();
	Log.logInfo(dom.log, "*** APP EVENT: FIRE: " + formName + "." + eventName + "()");

	String fieldId = (focusForm == null ? "" 
			: (NLUUtility.getFocusField(focusForm) != null 
					? NLUUtility.getFocusField(focusForm).get("id", "")
							: ""));
	NLUUtility.setCurrentEvent(focusForm, eventName, "", fieldId);
	
	FORM form = (FORM)formEventHandlers.get(formName);
	Boolean eventResult = (Boolean)NLUUtility.runMethod(form, eventName,   new Object[] {}, false);
	// increase the eventHandlerCallCount of the form
	form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
	
	NLUUtility.rollbackCurrentEvent(form.node);

	// Only an explicit false disables form events; null or true leaves them enabled.
	if ( eventResult != null && eventResult == false ) {
		form.node.set("state/do-events", "false");
		return;
	}
}

/**
 * processUtteranceAsync will process the utterance
 * asynchronously on a daemon thread and returns the thread handle
 * immediately after starting it.
 *
 * @param asm
 * @param utt The utterance to process.
 * @return the started thread
 */
public static Thread processUtteranceAsync(ASM asm, String utt) {

	Thread processUtteranceThread = new DefaultApplicationPluginClosure(asm, utt);

	// As a daemon thread it does not keep the JVM alive once other threads end.
	processUtteranceThread.setDaemon(true);
	processUtteranceThread.start();

	return processUtteranceThread;
}

public static void processUtterance(ASM asm) {
	processUtterance(asm, (String)null);
}

public static void processUtterance(ASM asm, String utt) {
	processUtterance(asm, utt == null ? new String[] {} : new String[] {utt});
}

/**
 * Process the utterances with a confidence of 1 each.
 *
 * @param asm the ASM object
 */
public static void processUtterance(ASM asm, String[] utt) {
	// A null array gives zero confidences and every utterance gets confidence 1, e.g. two
	// utterances give {1.0, 1.0}.
	double[] confidence = new double[utt == null ? 0 : utt.length];
	for (int i=0; i<confidence.length; i++) confidence[i] = 1;
	processUtterance(asm, utt, confidence);
}

/**
 * This execution loop step takes the given utterances as well as their recognition confidence
  and does the following steps.

  1. If there is no sessionId in the app, then generates a sessionId;
     sets the time stamp in app/state/startingTimeStamp.
  2. Clears the nlu-context for the next turn.
  3. Clears the prompt content, app/state/prompt/accum,
     app/state/prompt/accum-annotated and
     app/state/prompt/audio-segments.
  4. Utterances are logged and added to the nlu-context/reco, and the
     event app/state/event/run is pushed on the events stack; when there
     are no utterances the event app/form/state/focus is pushed instead.
  5. Runs the events on the stack, handling errors by firing the error
     or exit events.
  6. Moves on to the next turn in app/state/event/turn and closes the
     output buffer.

 * @param asm the ASM object
 */
public static void processUtterance(ASM asm, String[] utt, double[] confidence) {

	Timer timer = new Timer();

	// Generate a sessionId if none
	String sessionId = asm.node.getString("app/state/sessionId");
	// A session id is generated only on the first turn, or whenever app/state/sessionId is empty,
	// and is kept across later turns.
	if (sessionId.length() == 0)
		asm.node.set("app/state/sessionId", Util.generateGUID());

	asm.node.set("app/state/startingTimeStamp", "" + System.currentTimeMillis());
	// clear the nluContext
	clearNluContext(asm);

	asm.node.set("app/state/prompt/accum", "");
	asm.node.set("app/state/prompt/accum-annotated", "");
	asm.node.remove("app/state/prompt/audio-segments");

	int turn = asm.node.get("app/state/event/turn", 0);

	Stack stack = new Stack();
	// without utterances just set the form focus
	if (utt.length == 0) {
		stack.push("app/form/state/focus");
	} else {
		for (int i=0; i < utt.length; i++) {
			Log.logAppInfo(asm.log, "*** RECO TEXT *** (" + confidence[i] +")" + utt[i]);
		}

		// The reco node is requested with creation flags so that reco[0] exists even on a fresh
		// context.
		XML[] reco = asm.node.get(true, true, "app/state/nlu-context/reco");
		XML utterances = reco[0];

		XML xmlUtterance;

		for (int i=0; i<utt.length; i++) {
			// run the utterance through the XML parser to obtain its encoded text
			String encoded = new XML("<utterance text=\"" + escapeAttribute(utt[i]) + "\"/>").getString("text");
			// The text already went through the XML parser once, so it is escaped again before
			// being embedded; this keeps characters like & or " from breaking the result element.
			// Example: a&b is escaped to a&amp;b, parsed back to a&b, then escaped again for this
			// element.
			xmlUtterance = new XML("<result><utterance text=\"" + escapeAttribute(encoded) + "\" " + "confidence='" + confidence[i] + "'/></result>");
			utterances.appendChild(xmlUtterance);
		}
		stack.push("app/state/event/run");
	}

	// Events run in LIFO order; handlers of a failed event push error or exit, which are run on
	// the next pass of this loop.
	while (stack.size() > 0) {
		String event = (String)stack.pop();
		try {
			// the focus event is handled by setting the focus directly
			if ( event.equals("app/form/state/focus") ) {
				NLUUtility
				.setFormFocus(asm, "MAINMENU");
			} else {
				asm.fire(null, asm.node, event, "");
			}
		} catch (FatalException e) {
			Log.logError(asm.log,
					 (pluginClass == null ? pluginClass = classForName("com.ibm.nlu.asm.plugin.DefaultApplicationPlugin") : pluginClass).getName()
					+ ".processUtterance() - fatal application exception from outside of the framework code, the application will be shutdown. Details:"
					+ Util.getStacktrace(e));
			asm.isRunning = false;
		} catch (ApplicationException e) {
			Log.logWarning(asm.log,
					 (pluginClass == null ? pluginClass = classForName("com.ibm.nlu.asm.plugin.DefaultApplicationPlugin") : pluginClass).getName()
					+ ".processUtterance() - application exception from outside of the framework code, the application will be notified via onError. Details:"
					+ Util.getStacktrace(e.getTargetException()));
			asm.applicationException = e.getTargetException();
			// if the error event itself failed, exit
			if ( event.equals("app/state/event/error") ) {
				stack.push("app/state/event/exit");
			} else
				stack.push("app/state/event/error");
		} catch (Throwable t) {
			Log.logError(asm.log, "*** Severe Exception during DefaultApplicationPlugin.processUtterance() ***");
			Log.logError(asm.log, "*** Begin Stack Trace ****");
			Log.logError(asm.log, Util.getStacktrace(t));
			Log.logError(asm.log, "*** End Stack Trace ****");
			
			// if the exit event itself failed, do not fire it again
			if ( event.equals("app/state/event/exit") ) {
				Log.logError(asm.log,
						 (pluginClass == null ? pluginClass = classForName("com.ibm.nlu.asm.plugin.DefaultApplicationPlugin") : pluginClass).getName()
						+ ".processUtterance() - fatal application exception while executing onExit, the application will be shutdown immediately. Details:"
						+ Util.getStacktrace(t));			
			} else {
				Log.logError(asm.log,
						 (pluginClass == null ? pluginClass = classForName("com.ibm.nlu.asm.plugin.DefaultApplicationPlugin") : pluginClass).getName()
						+ ".processUtterance() - fatal framework exception, the application will be notified via onExit and then shutdown. Details:"
						+ Util.getStacktrace(t));
				stack.push("app/state/event/exit");
			}
			asm.isRunning = false;
		}
	}

	// The turn counter advances even if events failed, and is fired through the ASM so listeners
	// see the change.
	asm.fire(null, "app/state/event/turn", "" + (turn + 1));

	asm.buf.close();

	Log.logAppInfo(asm.log, "Transaction time: " + (int)timer.getTimeStamp() + "ms");
}

/**
 * Escapes the five XML special characters for a double-quoted attribute; null becomes the text
 * null.
 */
private static String escapeAttribute(String value) {
	String s = String.valueOf(value);
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
		}
	}
	return sb.toString();
}

private static void clearNluContext(ASM asm){
	XML context = asm.getContext().node;
	XML[] children = context.getChildren();
	for(int i = 0; i < children.length; i++)
	{
		// Removes every child of the context but keeps the context node itself.
		context.removeChild(children[i]);
	}
}

static Class asmClass, formClass, pluginClass;
/**
 * Turns a missing class into NoClassDefFoundError, so the cached Class fields need no checked
 * exception handling.
 */
static Class classForName( String name ) {
		try {
			return Class.forName( name );
		}catch( ClassNotFoundException cnfe ) {
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
}
