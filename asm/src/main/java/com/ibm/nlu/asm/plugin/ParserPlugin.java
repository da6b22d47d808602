/*
 * Turns the current utterance in the shared DOM into a parse-list XML and fires it back as
 * app/state/parse-list. A reloadPlugins change reads this plugin's configuration: either a
 * nullParser flag, or a parser URL plus an optional local directory that, if it exists, loads a
 * Tcl parser through initParser and sets avxcmd. An app/state/action change reuses a cached
 * result, runs the local Tcl parser through parse, or posts to parserURL, then appends the action
 * and any attribute-value pairs carried in the utterance. parse needs initParser to have run first
 * so that avxcmd is set.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Timer;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nlu.util.legacy.TCL;

public class ParserPlugin implements IPlugin {
    protected String parserLocalPath = null;
    protected String parserURL = null;
    protected boolean nullParser = false;
    /**
     * Static, so it is shared by every ParserPlugin instance; it maps keys beginning with "parse:"
     * to parse-list strings, and nothing here removes entries.
     */
    protected static Map cache = new HashMap();

    protected void onReloadPlugins(ASM dom) {
        Log.logExecutionPosition(dom.log);

        XML plugin = dom.node
                .get("plugins/plugin[className=" + getClass().getName() + "]")[0];
        // With nullParser set, no URL or path is read and every utterance later gets an empty
        // parse.
        if (plugin.get("property/name", "").equals("nullParser")) {
            nullParser = true;
            return;
        }
        parserURL = plugin.getString("property[name=parserURL]/value");
        String path = plugin.getString("property[name=parserLocalPath]/value");

        // An empty path leaves parserLocalPath null, so onAppContextAction uses the web service at
        // parserURL instead.
        if (path.length() > 0) {
            try {
                path = (new File(path)).getCanonicalPath(); // Get absolute
                                                            // path from local
                                                            // path
            }
            catch (Exception e) { return; }
            if (new File(path).isDirectory()) {
                // initParser splits the path on '/', so Windows separators are converted first.
                parserLocalPath = path.replace('\\', '/');
                String[] forms = dom.node.getStringArray("app/form/id");
                String[] paths = new String[forms.length];
                for (int i = 0; i < forms.length; i++) {
                    paths[i] = parserLocalPath;
                }
                initParser(dom.node.getString("id"), forms, paths);
            }
        }
    }

    protected String avxcmd = null;

    /**
     * Builds and runs a Tcl script in order: cd to the root, load parser, source main.tcl, then
     * create the avx object. For example, key "k", action "f" and path "/a/b/c/d" give avxcmd
     * "{avxk}" and the root "/a". Each path must contain at least three '/' characters, or
     * substring gets -1.
     */
    public String initParser(String avxkey, String[] action, String[] path) {
        TCL tcl = TCL.getTheOnlyInstance(null);
        Timer.timer
                .printTimeStamp("*** PLEASE WAIT, LOADING parser ***");
        // The braces let parse write "$" + avxcmd as ${avxk}, so the variable name may hold any
        // characters.
        avxcmd = "{avx" + avxkey + "}";
        String newavx = "set " + avxcmd + " [newavx {";
        for (int i = 0; i < action.length; i++) {
            newavx += " " + action[i] + " " + tclWord(path[i]);
        }
        newavx += "}]";
        String rootpath = path[0];
        // Parser root is three directory levels above the form path
        rootpath = rootpath.substring(0, rootpath.lastIndexOf("/"));
        rootpath = rootpath.substring(0, rootpath.lastIndexOf("/"));
        rootpath = rootpath.substring(0, rootpath.lastIndexOf("/"));
        String commands[] = { "cd " + tclWord(rootpath), "load parser",
                "source scripts/main.tcl", newavx };
        tcl.eval(commands);

        return avxcmd;
    }

    public void handleDOMChanged(ASM dom, XML node, String path) {
        // reloadPlugins is tested first, so a path matching both is treated only as a reload.
        if (path.indexOf("reloadPlugins") != -1) {
            onReloadPlugins(dom);
        }
        else if (path.indexOf("app/state/action") >= 0) {
            onAppContextAction(dom, node.getString("action"));
        }
    }

    protected void onAppContextAction(ASM dom, String action) {
        Log.logExecutionPosition(dom.log);

        dom.node.set("app/state/focus", "true");
        String context = NLUUtility.getContext(dom).trim();

        XML utterance = dom.node.get("app/state/utterance-list/utterance")[0];
        String utt = utterance.getString("utt");
        String canon = utterance.getString("canon");
        // utt holds text, then ';', then comma-separated pairs. For example, "hi;color=red" gives
        // the text "hi" and avStr "color=red".
        String avStr = Util.segStr(utt, ";", 1);
        utt = Util.segStr(utt, ";", 0).trim();

        String cacheKey = "parse:" + action + ":" + context + ":" + utt + ":"
                + canon;
        String parseStr = (String) cache.get(cacheKey);

        // This overrides any cached value, and since parseStr is then non-null, nothing is stored
        // in the cache.
        if (utt.length() == 0 || nullParser) {
            parseStr = "<parse-list><parse/></parse-list>"; // No utterance =
                                                            // Empty abstract
                                                            // parse
        }

        if (parseStr == null) {
            boolean cacheable = true;
            if (parserLocalPath != null) { // local parser
                parseStr = parse(action, context, utt, canon);
            }
            else { // call web service
                Log
                        .logInfo(
                                dom.log,
                                "ParserPlugin.onAppContextAction::action=[" + action + "]  state=["
                                        + context + "]  utt=[" + utt + "]  canon=["
                                        + canon + "]");
                Map parms = new HashMap();
                parms.put("context", context);
                parms.put("utt", utt);
                parms.put("action", action);
                parms.put("canon", canon);
                try {
                    parseStr = WebUtility.httpPost(parserURL, parms, null)
                            .trim();
                }
                catch (Exception e) {
                    Log.logError(dom.log, "Parser: " + e.toString());
                    Log.logExecutionPosition(dom.log);
                    parseStr = "<parse-list><parse/></parse-list>";
                    // The empty parse still goes out, so downstream listeners always receive a
                    // parse-list.
                    cacheable = false;
                }
            }
            // Failed web calls are not cached, so the same request reaches the service again.
            if (cacheable) {
                cache.put(cacheKey, parseStr);
            }
        }

        XML parseList = new XML(parseStr);
        XML[] parse = parseList.get("parse");
        // Guarantees a parse element, because the AVs below are appended to parse[0].
        if (parse.length == 0) {
            parse = new XML[] { parseList.appendChild("parse") };
        }
        Log.logInfo(dom.log, "ParserPlugin.onAppContextAction::parse="
                + parse[0].toString().replace('\n', ' '));
        parse[0].remove("av[attribute=unsupported]"); // Remove the
        // unsupported AV
        XML av = parse[0].appendChild("av");
        // The action is added as an av with an attribute and no value.
        av.set("attribute", action); // append an action attribute
        int avCount = Util.segCount(avStr, ",");
        // For avStr "color=red,size=2", avCount is 2 and this adds av(color, red) and av(size, 2).
        for (int i = 0; i < avCount; i++) {
            av = parse[0].appendChild("av");
            av.set("attribute", Util.segStr(Util.segStr(avStr, ",", i), "=", 0));
            av.set("value", Util.segStr(Util.segStr(avStr, ",", i), "=", 1));
            Log.logInfo(dom.log, "ParserPlugin.onAppContextAction(): ADD AV="
                    + av.toString().trim());
        }
        // Logs the AVs of all parse elements, not only parse[0].
        XML[] avs = parseList.get("parse-list/parse/av");
        for (int i = 0; i < avs.length; i++) {
            Log.logInfo(dom.log, avs[i].toString().trim());
        }

        dom.fire(this, "app/state/parse-list", parseList);
    }

    /**
     * Keeps its own cache entries, keyed by concatenating the fields without separators. type is
     * MM only when the context contains ":MAINMENU".
     */
    public String parse(String action, String context, String utt, String canon) {
        String result = (String) cache.get("parse:" + action + context + utt
                + canon);
        if (result != null) {
            return result;
        }

        TCL tcl = TCL.getTheOnlyInstance(null);
        // No utterance: return an empty parse without running the parser
        if (utt.length() == 0) { return "<parse-list><parse/></parse-list>"; }
        String type = context.indexOf(":MAINMENU") >= 0 ? "MM" : "NonMM";
        // type and action are joined into one Tcl word. For example, tclWord("MM go") yields "MM\
        // go".
        String cmd = "$" + avxcmd + " " + tclWord(type + " " + action) + " "
                + tclWord(context) + " " + tclWord(utt) + " " + tclWord(canon);
        Log.logInfo(null, "parse(): command=" + cmd);
        result = tcl.eval(cmd);
        cache.put("parse:" + action + context + utt + canon, result);

        return result;
    }

    /**
     * Backslash-escapes every ASCII character that is not a letter or digit, so Tcl reads the
     * string as one word without substitution. Newline and CR become the \n and \r escapes, and
     * non-ASCII characters pass through unchanged.
     */
    private static String tclWord(String s) {
        if (s.length() == 0) {
            // Returns an empty braced word, so the argument still occupies its position in the
            // command.
            return "{}";
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                b.append("\\n");
            }
            else if (c == '\r') {
                b.append("\\r");
            }
            else if (c < 128 && !Character.isLetterOrDigit(c)) {
                b.append('\\').append(c);
            }
            else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
