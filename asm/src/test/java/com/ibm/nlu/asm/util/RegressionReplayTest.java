/*
 * Runs five turns against a copy of the test application, saves the session log into a tests
 * folder, and replays it with both regression utilities. The unchanged application must pass.
 * After one prompt text is edited, the replay must report a failure that quotes the logged prompt.
 */
package com.ibm.nlu.asm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.asm.DialogManager;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session logged by LoggerPlugin, replayed against the application by the regression utility.
 */
public class RegressionReplayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void replayReportsADifferenceOnlyWhenTheApplicationAnswersOtherwise() throws Exception {
		File app = com.ibm.nlu.asm.DialogTest.copyApp(tmp.newFolder("app"));
		DialogManager dm = new DialogManager(app.getPath());
		dm.setAttribute("writelog-inline", "true");
		// ";SILENCE" is what the router sends for an empty utterance
		String[] utterances = { null, "i want to transfer money", ";SILENCE", "the weather is nice", "to my savings account" };
		for (int i = 0; i < utterances.length; i++)
			dm.processUtterance(utterances[i] == null ? null : SIUtil.parseUtterance(utterances[i], dm.getContext()));
		File tests = tmp.newFolder("tests");
		File session = new File(tests, "session.html");
		Util.putFile(session.getPath(), Util.getFile(Util.resolveUrlAsFile(dm.getAttribute("logFileUrl"))), false);

		RoutingDialogManagerRegressionTestUtility replay = new RoutingDialogManagerRegressionTestUtility();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// testDirectory reports by printing, so standard output is captured here and restored in
		// finally even if the replay throws.
		System.setOut(new PrintStream(printed, true));
		try {
			replay.testDirectory(tests.getPath(), app.getPath());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().indexOf("[PASS] " + session.getAbsolutePath()) >= 0);
		// The routing controller's utility must also find no failure in the same log.
		assertFalse(new RoutingControllerRegressionTestUtility().testLogFile(session.getPath(), app.getPath(), null).get("failure", true));

		File prompts = new File(app, "prompts/TRANSFER.xml");
		// The edited prompt makes the application answer differently from the logged session.
		Util.putFile(prompts.getPath(), Util.getFile(prompts.getPath()).replaceAll("To which account", "Into which account"), false);
		XML result = replay.testLogFile(session.getPath(), app.getPath(), null);
		assertTrue(result.get("failure", false));
		assertTrue(result.getString("failureText"), result.getString("failureText").indexOf("To which account") >= 0);
	}
}
