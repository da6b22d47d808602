package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.FIELD;
import com.ibm.nlu.asm.plugin.forms.FORM;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.util.HashMap;

/**
 * 
 * Provides the default implementation for ASMs handling DOM events.
 *
 */
public class DefaultApplicationPlugin implements IPlugin {

    protected ASM asm;

    /**
     * 
     * Map of form event handlers, keyed by form name. This map contains an entry for every form defined in the application.
     *
     */
    protected HashMap formEventHandlers = new HashMap();

    private static final Log log;

    /**
     * 
     * Get the accumulated prompt of this application and clear the prompt buffer.
     *
     * @param dom root ASM
     *
     * @return the prompt to be played
     *
     */
    public static String getPrompt(ASM dom) {
        String prompt = dom.node.getString("app/state/prompt/accum");
        dom.buf.clear();
        return prompt;
    }

    /**
     * 
     * Fire the exit event on an application ASM.
     *
     * @param dom - <code>ASM</code> to be destroyed
     *
     */
    public static void destroyApplication(ASM dom) {
        dom.fire(null, "app/state/event/exit", null);
    }

    /**
     * 
     * Create an ASM from an application file, using the current directory for includes
     * unless the file is a directory.
     *
     * <p>See {@link #createApplication(String,String) createApplication} for additional information</p>
     * @param file application file or directory
     *
     * @return created application, or null on failure
     *
     */
    public static ASM createApplication(String file) {
        return createApplication(file, null);
    }

    /**
     * 
     * Create an ASM from an application file.
     *
     * <p>If the specified file is a directory, it is used as include directory and its app.xml is loaded;
     * if the directory has no app.xml, the app.xml bundled with the ASM classes is used.</p>
     * 
     * @param file - the file or directory containing the conversation logic
     * @param includesDir - the directory where to search for included files
     *
     * @return <code>ASM</code> object implementing the conversation logic, or null on failure
     *
     */
    public static ASM createApplication(String file, String includesDir) {
        ASM ret = null;
        try {
            File app = new File(file);
            // A directory argument is itself the include directory; otherwise includesDir is used,
            // and "." when it is null.
            String includes = (app.isDirectory()) ? file : (includesDir == null) ? "." : includesDir;
            System.out.println("using " + new File(includes).getCanonicalPath() + " as include directory");
            // A null result means the path did not resolve, and the original string is passed on
            // to XML unchanged.
            String resolvedPath = resolveApp(app);
            if (resolvedPath != null) {
                file = resolvedPath;
            }
            // The schema is looked up beside the ASM class; when it is absent, null is passed so
            // the document is loaded without it.
            java.net.URL xsd = ASM.class.getResource("DialogManager.xsd");
            XML doc = new XML(file, xsd == null ? null : xsd.toExternalForm(), includes);
            ret = createApplication(doc);
        } catch (java.io.IOException ex) {
            log.exception(DefaultApplicationPlugin.class.getName(), "createApplication", ex);
            ret = null;
        }
        // Only IOException is caught here, so other failures propagate to the caller instead of
        // returning null.
        if (ret == null) System.err.println("failed to create a working instance of the application");
        return ret;
    }

    /**
     * 
     * Resolve an application to a file.
     *
     * @param app application to resolve
     * @return canonical path of the application file, or null if it doesn't exist
     * @throws java.io.IOException if a canonical path can't be determined
     */
    public static String resolveApp(File app) throws java.io.IOException {
        String file = null;
        if (app.isDirectory()) {
            File appxml = null;
            appxml = new File(app.getCanonicalPath() + java.io.File.separator + "app.xml");
            if (appxml.exists()) {
                file = appxml.getCanonicalPath();
            } else {
                // Falls back to the app.xml packaged next to the ASM class when the directory has
                // none.
                file = com.ibm.nlu.util.Util.resolveUrlAsFile(ASM.class.getResource("app.xml"));
            }
        } else if (app.exists()) {
            // A path that is neither an existing directory nor an existing file resolves to null.
            file = app.getCanonicalPath();
        }
        return file;
    }

    /**
     * 
     * Create an ASM from an application document.
     *
     * @param doc XML object containing the application
     *
     * @return created <code>ASM</code>
     *
     */
    public static ASM createApplication(XML doc) {
        // The ASM is built on a new XML wrapper around the same underlying node as doc.
        return new ASM(new XML(doc.node));
    }

    /**
     * 
     * Callback method that is executed every time a node of the DOM has changed.
     *
     * @param dom    <code>ASM</code> whose application has produced the specified change
     *
     * @param node   the node that has changed
     * @param path   canonical form of the path of the node that has changed
     *
     */
    public void handleDOMChanged(ASM dom, XML node, String path) {
        // Lowercasing lets the checks below use lowercase literals regardless of the case of the
        // path.
        path = path.toLowerCase();
        // Order matters: the more specific substrings must be tested before "app/state/event",
        // which matches all of them.
        if (path.indexOf("app/state/actionclassified") >= 0) {
            onAppStateActionClassified(dom, node);
        } else if (path.indexOf("app/form/") != -1) {
            onAppForm(node, path);
        } else if (path.indexOf("app/state/event/run") > -1) {
            onAppStateEventRun(dom, path);
        } else if (path.indexOf("app/state/event/response") > -1) {
            onAppStateEventResponse(dom, node, path);
        } else if (path.indexOf("app/state/event") != -1) {
            onAppStateEvent(dom, path);
        } else if (path.equalsIgnoreCase("reloadPlugins")) {
            onReloadPlugins(dom, node);
        }
    }

    /**
     * 
     * Fill the app state response node with the prompts played in the requested turn.
     *
     */
    public void onAppStateEventResponse(ASM dom, XML node, String path) {
        if (log.entry()) log.entry(dom.log, this, "onAppContextEventTurn", new Object[] { "<ignored>", dom.node });
        XML response = dom.getAppState().getTheOnly("response");
        if (response == null) {
            response = dom.getAppState().appendChild("response");
        }
        // Throws NumberFormatException if the response value is not an integer.
        setResponse(response, Integer.parseInt(node.getString("response")));
    }

    /**
     * 
     * Callback method that reloads the form event handlers.
     *
     * @param dom root node
     *
     * @param node node that has changed
     *
     */
    public void onReloadPlugins(ASM dom, XML node) {
        asm = dom;
        com.ibm.nlu.asm.util.NLUUtility.getPlugin(asm, getClass().getName());
        // The default "targets" is compared by length 1 below, so only a one-character value is
        // replaced.
        String eventHandlerPackageName = dom.getApp().getDataNode().get("properties/property[name=eventHandlerPackage]/value", "targets");
        if (eventHandlerPackageName.length() == 1) {
            // The "$" suffix plus the "." added per path yields names like
            // DefaultApplicationPlugin$.FORMNAME.
            eventHandlerPackageName = getClass().getName() + "$";
        }
        loadFormEventHandlers(dom, eventHandlerPackageName);
    }

    private void loadFormEventHandlers(ASM dom, String eventHandlerPackageName) {
        String[] paths = new StringList(eventHandlerPackageName, ",").toStringArray();
        XML forms[] = dom.node.get("app/form");
        Class defaultEventHandlerClass = null;
        try {
            // A missing or unloadable default handler stops the whole reload, since every form
            // without its own handler needs it.
            defaultEventHandlerClass = Class.forName(dom.node.getString("plugins/defaultEventHandler"));
        } catch (Exception x) {
            throw new RuntimeException("plugins/defaultEventHandler not found.");
        }
        for (int i = 0; i < forms.length; i++) {
            // Form ids are normalised to uppercase with '-' replaced by '_', matching the key
            // built in onAppForm.
            String formName = forms[i].getString("id").toUpperCase().replace('-', '_');
            if (formName.startsWith(".")) {
                formName = formName.substring(1);
            }
            Class clazz = null;
            // The loop does not stop at the first match, so a class found in a later path
            // overrides an earlier one.
            for (int j = 0; j < paths.length; j++) {
                String className = paths[j] + "." + formName;
                try {
                    clazz = Class.forName(className);
                    if (log.trace()) log.trace(dom.log, this, "onReloadPlugins", "Loaded event handler:" + className);
                } catch (Exception e) {
                }
            }
            if (clazz == null) {
                if (log.trace()) {
                    log.trace(dom.log, this, "onReloadPlugins", "event handler for '" + formName + "' not found in path " + eventHandlerPackageName + " Defaulting to " + defaultEventHandlerClass.getName());
                }
                clazz = defaultEventHandlerClass;
            }
            try {
                // Any failure to create or cast the handler is logged and that form gets no entry,
                // so its events are silently skipped.
                Object eventHandler = clazz.newInstance();
                ((FORM) eventHandler).node = forms[i];
                ((FORM) eventHandler).asm = dom;
                formEventHandlers.put(formName, eventHandler);
            } catch (Throwable x) {
                log.error(dom.log, this, "onReloadPlugins", "Application Error. Event handler {0} could not be instantiated.", formName);
            }
        }
    }

    /**
     * 
     * Callback method that is executed every time the form-wide or field-wide state changes.
     *
     * @param node    node that has changed
     * @param path    canonical path of the node that has changed
     *
     */
    public void onAppForm(XML node, String path) {
        XML form = node.getParent();
        // Climbs ancestors until a form element; assumes every changed node here lies inside a
        // form.
        while (!form.node.getNodeName().equalsIgnoreCase("form")) {
            form = form.getParent();
        }
        String formId = form.getString("id").replace('-', '_').toUpperCase();
        FORM eventHandler = (FORM) formEventHandlers.get(formId);
        if (eventHandler == null) {
            // Forms without a handler, for example after a failed instantiation, ignore all
            // events.
            return;
        }
        // losingfocus is tested before focus because "state/focus" is not a substring of
        // "state/losingfocus" but field focus contains "state/focus"; reordering would misroute
        // events.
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
        } else if (path.startsWith("app/form/state/fieldsok") && form.get("state/do-events", true)) {
            doFieldsOkEvent(eventHandler);
        } else if (path.indexOf("app/form/state/filled") != -1 && form.get("state/do-events", true)) {
            doFormCompletedEvent(eventHandler);
        }
    }

    /**
     * 
     * Processes form and field events whose filled and refire conditions hold.
     *
     * <p>Events executed by this method:</p>
     * <ul>
     * <li> onFormLosingFocus</li>
     * <li> onFormFocus</li>
     * <li> onFieldFocus</li>
     * <li> onFieldFilled</li>
     * <li> onFieldsFilled</li>
     * </ul>
     *
     * @param form - <code>Form</code> that has changed
     *
     * @param eventName - name of the event that should be run
     *
     * @param field - id of the field for field events, or null for form events
     *
     */
    protected void doFormEvent(FORM form, String eventName, String field) {
        if (log.trace()) log.trace(asm.log, this, "doFormEvent", "*** EVENT STAGE: " + eventName);
        // On a refocus the flag is consumed once, and if the form has any onFormCompleted events
        // the event stage is skipped entirely.
        if (form.node.get("state/refocus", false)) {
            if (log.trace()) log.trace(asm.log, this, "doFormEvent", "*** FORM EVENT: form already has focus");
            form.node.remove("state/refocus");
            XML[] events = form.node.get("onFormCompleted");
            if (events.length != 0) {
                return;
            }
            com.ibm.nlu.asm.util.NLUUtility.logEvent(asm, false, "GOAL", "Re-focus:" + form.getId());
        }
        XML[] events = null;
        // For field events this takes the first matching field; an unknown field id throws
        // ArrayIndexOutOfBoundsException.
        events = field == null ? form.node.get(eventName) : form.node.get("field[id=" + field + "]")[0].get(eventName);
        for (int i = 0; i < events.length; i++) {
            EVENT event = new EVENT(events[i], asm);
            String fullEventName = form.getId() + "." + eventName + "_" + event.getEventId();
            if (!event.evaluateFilledExpression("FILLED") || !event.evaluateRefireExpression()) {
                event.log(false);
                if (log.trace()) log.trace(asm.log, this, "doFormEvent", "*** FORM EVENT: filled/refire test failed:" + fullEventName);
                continue;
            }
            String lastfired = events[i].get("state/lastfired", "-1");
            Boolean eventResult = (Boolean) runFormEvent(events[i], form, eventName, field);
            // If the handler itself did not change lastfired, it is stamped with the current turn
            // (default "0"); if the handler set it, the value is cleared.
            if (lastfired.equals(events[i].get("state/lastfired", "-1"))) {
                events[i].set("state/lastfired", asm.node.get("app/state/event/turn", "0"));
            } else {
                events[i].remove("state/lastfired");
            }
            // A null result means no handler ran; the remaining events of this stage are not
            // tried.
            if (eventResult == null) {
                return;
            }
            // A false result stops this stage and marks the form so later completion stages are
            // skipped.
            if (false == eventResult.booleanValue()) {
                form.node.set("state/do-events", "false");
                return;
            }
        }
    }

    /**
     * 
     * Processes the onFieldsOk events of a form whose OK and refire conditions hold.
     *
     * @param form - <code>Form</code> whose fields have changed
     *
     */
    protected void doFieldsOkEvent(FORM form) {
        String eventName = "onFieldsOk";
        if (log.trace()) log.trace(asm.log, this, "doFieldsOkEvent", "*** EVENT STAGE: " + eventName);
        XML[] events = null;
        events = form.node.get(eventName);
        for (int i = 0; i < events.length; i++) {
            try {
                EVENT event = new EVENT(events[i], asm);
                String fullEventName = form.getId() + "." + eventName + "_" + event.getEventId();
                if (!event.evaluateFilledExpression("OK") || !event.evaluateRefireExpression()) {
                    event.log(false);
                    if (log.trace()) log.trace(asm.log, this, "doFieldsOkEvent", "*** FORM EVENT: filled/refire test failed:" + fullEventName);
                    continue;
                }
                String lastfired = events[i].get("state/lastfired", "-1");
                Boolean eventResult = (Boolean) runFormEvent(events[i], form, eventName, null);
                if (lastfired.equals(events[i].get("state/lastfired", "-1"))) {
                    events[i].set("state/lastfired", asm.node.get("app/state/event/turn", "0"));
                } else {
                    events[i].remove("state/lastfired");
                }
                // As in doFormEvent, a null result means no handler ran; the remaining events are
                // not tried.
                if (eventResult == null) {
                    return;
                }
                if (false == eventResult.booleanValue()) {
                    form.node.set("state/do-events", "false");
                    return;
                }
            } catch (com.ibm.nlu.util.exceptions.IllformedBooleanExpression x) {
                log.error(asm.log, this, "doFieldsOkEvent", "Application Error. Could not execute {0} event due to an illformed boolean field \"filled\" expression {1}", new String[] { eventName, events[i].getString("filled") });
            }
        }
    }

    /**
     * 
     * Runs the first onFormCompleted event of a form whose refire and filled or OK conditions hold.
     *
     * @param form - <code>Form</code> form whose state changed
     *
     */
    protected void doFormCompletedEvent(FORM form) {
        String eventName = "onFormCompleted";
        if (log.trace()) log.trace(asm.log, this, "doFormCompletedEvent", "*** EVENT STAGE: " + eventName);
        XML[] events = null;
        events = form.node.get(eventName);
        // A false do-events flag is consumed here, so suppression lasts for one completion attempt
        // only.
        if (false == form.node.get("state/do-events", true)) {
            form.node.remove("state/do-events");
            return;
        }
        boolean isFormCompleted = false;
        // Only the first event passing its tests is run; the method returns right after it.
        for (int i = 0; i < events.length && !isFormCompleted; i++) {
            events[i].get("filled", "$true$");
            try {
                EVENT event = new EVENT(events[i], asm);
                String fullEventName = form.getId() + "." + eventName + "_" + events[i].get("id", "");
                // Completion fires when the refire test holds and either the FILLED or the OK
                // condition holds.
                if (!event.evaluateRefireExpression() || (!event.evaluateFilledExpression("FILLED") && !event.evaluateFilledExpression("OK"))) {
                    event.log(false);
                    if (log.trace()) log.trace(asm.log, this, "doFormCompletedEvent", "*** FORM EVENT: filled/refire test failed:" + fullEventName);
                    continue;
                }
                runFormEvent(events[i], form, eventName, null);
                return;
            } catch (com.ibm.nlu.util.exceptions.IllformedBooleanExpression x) {
                log.error(asm.log, this, "doFormCompletedEvent", "failed to correctly execute {0} event due to an illformed filled attribute {1}, details: {2}", new String[] { eventName, events[i].getString("filled"), x.toString() });
                continue;
            }
        }
    }

    /**
     * 
     * Run a form event  (onFormCompleted, onFormFocus, onFormLosingFocus, onFieldsFilled, onFieldsOk, onFieldFocus or onFieldFilled).
     *
     * <p>This method first invokes the handler named after the event and its event ID (or, for field events
     * without an event ID, the field ID). If that handler can't be run, it falls back to the handler
     * named after the event alone, except for onFormCompleted form events.
     *
     *
     * @param event    the event defining this event
     *
     * @param form     the form to search for form and field counts
     *
     * @param eventName name of the form event, for example, onFieldsFilled or onFormFocus
     *
     * @param fieldName name of the field, if this is a field event, or empty
     *
     * @return the result of invoking the callback
     *
     */
    protected Object runFormEvent(XML event, FORM form, String eventName, String fieldName) {
        Object eventResult = null;
        String eventId = event.get("id", "");
        boolean hasEventId = eventId.length() > 0;
        com.ibm.nlu.asm.util.NLUUtility.setCurrentEvent(form.node, eventName, eventId, (fieldName == null) ? "" : fieldName);
        // The original id, without the underscore, is still read from event for setCurrentEvent
        // calls below.
        if (hasEventId) eventId = "_" + eventId;
        if (fieldName != null && fieldName.length() != 0) {
            FIELD field = form.getField(fieldName);
            // Field events without an id fall back to the field id, e.g. onFieldFilled_CITY for
            // field CITY.
            if (!hasEventId) eventId = "_" + field.getId();
            if (log.trace()) log.trace(asm.log, this, "runFormEvent", "*** FORM EVENT: FIRE: " + form.getId() + "." + eventName + eventId + "()");
            new EVENT(event, asm).log(true);
            eventResult = Run.runMethod(form, eventName + eventId, new Object[] { form.getField(fieldName) }, true);
            form.setEventHandlerCallCount(eventName + eventId, form.getEventHandlerCallCount(eventName + eventId) + 1);
            // When the specific handler did not run, the current event is rolled back and reset
            // before trying the generic handler.
            if (eventResult == null) {
                com.ibm.nlu.asm.util.NLUUtility.rollbackCurrentEvent(form.node);
                com.ibm.nlu.asm.util.NLUUtility.setCurrentEvent(form.node, eventName, event.get("id", ""), field.getId());
                new EVENT(asm, null, eventName, null, form).log(true);
                eventResult = Run.runMethod(form, eventName, new Object[] { form.getField(fieldName) }, false);
                form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
                if (eventResult == null) {
                    log.warn(asm.log, this, "runFormEvent", "Failed to execute a field event {0} with an optional event ID {1}", new String[] { eventName, event.getString("id") });
                }
            }
        } else {
            if (log.trace()) log.trace(asm.log, this, "runFormEvent", "*** FORM EVENT: FIRE: " + form.getId() + "." + eventName + eventId + "()");
            new EVENT(event, asm).log(true);
            eventResult = com.ibm.nlu.asm.util.NLUUtility.runMethod(form, eventName + eventId, new Object[0], true);
            // onFormCompleted has no generic fallback; only a handler with its specific name is
            // run.
            if (eventResult == null && !eventName.equals("onFormCompleted")) {
                com.ibm.nlu.asm.util.NLUUtility.rollbackCurrentEvent(form.node);
                com.ibm.nlu.asm.util.NLUUtility.setCurrentEvent(form.node, eventName, "", (fieldName == null) ? "" : fieldName);
                new EVENT(asm, null, eventName, null, form).log(true);
                eventResult = Run.runMethod(form, eventName, new Object[0], false);
                form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
                if (eventResult == null) {
                    log.warn(asm.log, this, "runFormEvent", "Failed to execute a form event {0} with an optional event ID {1}", new String[] { eventName, event.getString("id") });
                }
            }
        }
        return eventResult;
    }

    /**
     * 
     * Fire the classified action as the current app state action.
     *
     * @param dom - targeted <code>ASM</code>
     *
     * @param node - node whose state has changed
     *
     */
    public void onAppStateActionClassified(ASM dom, XML node) {
        if (log.entry()) log.entry(dom.log, this, "onAppStateActionClassified", new Object[] { "<ignored>", node });
        dom.fire(this, dom.node, "app/state/action", node.getString("actionclassified"));
    }

    /**
     * 
     * Fire the dialog manager event.
     *
     * @param dom - target <code>ASM</code>.
     *
     * @param path - path of the changed node.
     *
     */
    protected void onAppStateEventRun(ASM dom, String path) {
        asm.fire(this, "app/state/event/dm", "");
    }

    /**
     * 
     * Run a normal top level event.
     *
     * @param dom - target <code>ASM</code>.
     *
     * @param path - path of the changed node.
     *
     */
    public void onAppStateEvent(ASM dom, String path) {
        if (log.entry()) log.entry(dom.log, this, "onAppStateEvent", new Object[] { "<ignored>", path });
        // The last path segment, e.g. "help" from app/state/event/help, is mapped to the handler
        // method name.
        String eventName = EVENT.getOnDomainIndependentEventName(path.substring(path.lastIndexOf('/') + 1, path.length()));
        XML focusForm = com.ibm.nlu.asm.util.NLUUtility.getFormFocus(dom);
        // With no focused form, the MAINMENU handler receives the event.
        String formName = (focusForm == null) ? "MAINMENU" : focusForm.get("id", "MAINMENU");
        if (log.trace()) log.trace(dom.log, this, "onAppStateEvent", "*** APP EVENT: FIRE: " + formName + "." + eventName + "()");
        String fieldId = (focusForm != null && com.ibm.nlu.asm.util.NLUUtility.getFocusField(focusForm) != null) ? com.ibm.nlu.asm.util.NLUUtility.getFocusField(focusForm).get("id", "") : "";
        XML eventForm = (focusForm != null) ? focusForm : com.ibm.nlu.asm.util.NLUUtility.getFormFocus(asm, true);
        com.ibm.nlu.asm.util.NLUUtility.setCurrentEvent(eventForm, eventName, "", fieldId);
        new EVENT(dom, null, eventName, null, new FORM(eventForm, dom)).log(true);
        // If formName has no handler, form is null and the next lines throw NullPointerException.
        FORM form = (FORM) formEventHandlers.get(formName.replace('-', '_').toUpperCase());
        Boolean eventResult = (Boolean) com.ibm.nlu.asm.util.NLUUtility.runMethod(form, eventName, new Object[0], false);
        form.setEventHandlerCallCount(eventName, form.getEventHandlerCallCount(eventName) + 1);
        // The current event is always rolled back after a top-level event, unlike form events.
        com.ibm.nlu.asm.util.NLUUtility.rollbackCurrentEvent(form.node);
        if (eventResult != null && false == eventResult.booleanValue()) {
            form.node.set("state/do-events", "false");
            return;
        }
    }

    /**
     * 
     * Start a daemon thread for an incoming utterance. The thread does no work.
     *
     * 
     * @param asm targeted <code>ASM</code>
     *
     * @param utt the incoming speech/text utterance
     *
     * @return the started thread
     *
     */
    public static Thread processUtteranceAsync(ASM asm, String utt) {
        final ASM finalAsm = asm;
        final String finalUtt = utt;
        Thread processUtteranceThread = new Thread() {

            public void run() {
            }
        };
        // Daemon status keeps the thread from holding the JVM open.
        processUtteranceThread.setDaemon(true);
        processUtteranceThread.start();
        return processUtteranceThread;
    }

    /**
     * 
     * Append the event prompts played in the given turn to the response, stopping after
     * a prompt whose source has stop_prompt set.
     *
     * @param response node receiving the prompts
     *
     * @param turn turn whose prompts are collected
     *
     */
    public void setResponse(XML response, int turn) {
        // Only event prompts of the requested turn are collected, in document order.
        XML[] promptsPlayed = asm.node.get("app/state/prompt/promptsPlayed[turn=" + turn + "]/prompt[type=event]");
        for (int i = 0; i < promptsPlayed.length; i++) {
            XML prompt = response.appendChild("prompt");
            prompt.set(promptsPlayed[i].get("text", ""));
            XML[] from = asm.node.get(promptsPlayed[i].get("path", ""));
            for (int j = 0; j < from.length; j++) {
                // The prompt that triggered the stop is already appended before returning.
                if (from[j].get("@stop_prompt", false)) {
                    return;
                }
            }
        }
    }

    static {
        // The logger is created in the static initialiser, so it exists before any static method
        // runs.
        log = LogFactory.create(DefaultApplicationPlugin.class);
    }
}
