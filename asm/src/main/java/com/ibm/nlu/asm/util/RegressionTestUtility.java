package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.plugin.DefaultApplicationPlugin;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs regressions tests by using log files
 */
public class RegressionTestUtility {
    private static final Log log =
        LogFactory.create(RegressionTestUtility.class);

    /**
     * Maps mode names to the values that processTurns compares against mode.
     */
    public static Map modes = new HashMap();

    static {
        modes.put("full", new Integer(0));
        modes.put("keys", new Integer(1));
        modes.put("text", new Integer(2));
    }

    /** how the alignment is compared */
    public int mode = 1;

    /**
     * Run a log.html file of user interaction against signitures in prompts and
     * return an XML root with testName, uttCount, failure, time and failureText.
     *  
     */
    public XML testLogFile(String inputFile, String applicationFile) {
        // read in the xml
        XML logFile = new XML(Util.getFile(inputFile));
        // get the state tags
        XML[] states = logFile.get("span/xml/root/state/root");

        XML result = new XML("<root></root>");
        result.set("testName", inputFile);
        long start = System.currentTimeMillis();

        // Create the data node to run the conversation by creating the app
        ASM app = DefaultApplicationPlugin
            .createApplication(applicationFile);

        if (states.length > 0) {
            // The first state only supplies the user id. Replay starts at states[1].
            app.node.set("app/state/userId", states[0]
                .getString("app/state/userId"));
            inputFile = inputFile.replace('\\', '/');
            // The session id is the file name before ".html". A path without ".html" makes indexOf
            // return -1 and substring throw.
            String sessionId =
                inputFile.substring(inputFile.lastIndexOf('/') + 1,
                    inputFile.indexOf(".html"));
            app.node.set("app/state/sessionId", sessionId);
        }

        // The logger URL is forced to a fixed directory so that replay logs do not go to the
        // configured location.
        app.getPluginXML(app.getPlugin("LoggerPlugin"));
        //hardwire this fixed directory
        app
            .getApp()
            .getDataNode()
            .get("properties/property[name=loggerURL]")[0]
            .set("value", "file://tmp/");

        // set the current context and history and event context
        NLUUtility.setFormFocus(app, "MAINMENU", true);
        app.fire(null, "app/state/event/turn", "1");

        boolean failure = processTurns(states, result, app);

        // states[0] is not an utterance, so it is not counted. Skipped blank turns are still
        // counted.
        result.set("uttCount", "" + (states.length - 1));
        result.set("failure", "" + failure);
        result.set("time", ""
                + (System.currentTimeMillis() - start));

        return result;
    }

    /**
     * Replays the recorded utterances and compares the played prompts
     * with the recorded ones.
     *
     * @param states the recorded turns
     * @param result receives the failure text
     * @param app the application to run the turns on
     * @return true if a turn failed
     */
    public boolean processTurns(XML[] states,
                                XML result,
                                ASM app) {
        boolean failure = false;
        String utt = null;
        // Index j is the turn number used to select the recorded promptsPlayed, so recorded turns
        // must be numbered from 1 in file order. turn counts the replayed turns.
        int turn = 0;
        for (int j = 1; j < states.length; j++) {
            utt =
                states[j]
                    .getString("app/state/utterance-list/utterance/utt");
            if (utt.trim().equals("")) {
                continue;
            }
            turn++;

            // process the utterance

            app.node.set("app/state/prompt/accum", "");
            // The accumulated prompts are reset so each turn's result holds only its own prompts.
            app.node.set("app/state/prompt/accum-annotated", "");
            app.node.set("app/state/utterance-list/utterance/utt", utt);
            app.fire(app.node, "app/state/event/actionclassify", "");
            app.fire(app.node, "app/state/event/turn", ""
                    + (app.node.get("app/state/event/turn", 0) + 1));

            // get the expected prompt and the resulting prompt
            XML[] expectedPromptsPlayed =
                states[j].get("app/state/prompt/promptsPlayed[turn="
                        + j + "]");
            XML[] actualPromptsPlayed =
                app.node.get("app/state/prompt/promptsPlayed[turn="
                        + turn + "]");
            XML[] expected =
                expectedPromptsPlayed.length > 0 ? expectedPromptsPlayed[0].get("prompt") : new XML[0];
            XML[] prompt =
                actualPromptsPlayed.length > 0 ? actualPromptsPlayed[0].get("prompt") : new XML[0];

            boolean equals = expected.length == 0 && prompt.length == 0;
            if (expected.length == prompt.length) {
                // The first mismatching pair stops the comparison. Two
                // empty lists are equal.
                for (int i = 0; i < expected.length; i++) {
                    if (i > 0 && !equals) {
                        break;
                    }
                    String eKey =
                        NLUUtility
                            .stripAutoIds(expected[i]
                                .get("key", ""));
                    String eText =
                        NLUUtility.stripAutoIds(expected[i].get(
                            "text()",
                            ""));
                    String pKey =
                        NLUUtility.stripAutoIds(prompt[i].get(
                            "key",
                            ""));
                    String pText =
                        NLUUtility.stripAutoIds(prompt[i].get(
                            "text()",
                            ""));
                    // Mode 0 compares key and text, 1 only the key, 2 only the text. Any other
                    // value never sets equals.
                    if (mode == 0) {
                        equals =
                            pKey.equals(eKey)
                                    && eText.equals(pText);
                    } else if (mode == 1) {
                        equals = pKey.equals(eKey);
                    } else if (mode == 2) {
                        equals = eText.equals(pText);
                    }
                }
            }

            String s = "** utt: " + utt + "\n";
            s += "** prompt: ";
            s += Util
                .stripXML(app.node.get("state/prompt/accum", ""))
                .replace('|', ' ');
            for (int i = 0; i < prompt.length; i++) {
                s += prompt[i].toString();
            }

            System.out.println(s);

            // compare the result, and print error if there is a failure
            if (!equals) {
                String ex =
                    "** expected: \n";
                for (int i = 0; i < expected.length; i++) {
                    ex += expected[i].toString();
                }
                failure = true;

                log.error(this, "processTurns", ex);
                result.set("failureText", result
                    .getString("failureText")
                        + s + ex + "\n");
            }
        }
        log.info(this, "processTurns", "END TEST:"
                + (failure ? "FAILED" : "PASSED"));

        return failure;
    }

    /**
     * Tests a directory of regressin tests
     */
    public void testDirectory(String topdir, String appType) {
        if (topdir == null) {
            topdir = ".";
        }
        // Subdirectories are accepted so they can be searched recursively. Results ending in
        // .result.html are excluded.
        File[] files = new File(topdir).listFiles(new FilenameFilter() {
            public boolean accept(File f, String name) {
                return new File(f.getAbsolutePath()
                        + File.separator + name).isDirectory()
                        || name.endsWith(".html")
                        && !name.endsWith(".result.html");
            }
        });

        XML result = new XML("<root></root>");

        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".result.html")) {
                continue;
            }
            if (files[i].isDirectory()) {
                // Results from subdirectories are logged by the recursive call and are not added
                // to this directory's totals.
                testDirectory(files[i].getAbsolutePath(), appType);
            } else {
                result.appendChild(testLogFile(files[i]
                    .getAbsolutePath(), appType));
            }
        }

        // log results
        XML[] results = result.get("root");
        double time = 0;
        double units = 0;
        boolean failure;
        for (int i = 0; i < results.length; i++) {
            time += results[i].get("time", (double) 0);
            units += results[i].get("uttCount", (double) 0);
            // A result without a failure field counts as failed.
            failure = results[i].get("failure", true);
            log.info(this, "testDirectory", (failure
                    ? "[FAIL] "
                    : "[PASS] ")
                    + results[i].getString("testName"));
            if (results[i].getString("failureText").trim()
                .length() > 0) {
                log.error(this, "testDirectory",
                                results[i].getString("failureText"));
            }
        }
        // With no utterances, units is 0. The average then becomes NaN, which the int cast turns
        // into 0.
        log.info(this,"testDirectory","[AVERAGE]=" + (int) (time / units) + "ms  [TIME]="
                + (time / 1000.0) + "s  [UTTERANCES]="
                + (int) units);
    }
}
