package com.ibm.nlu.asm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.asm.DialogManager;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;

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
		String[] utterances = { null, "i want to transfer money", "the weather is nice", "to my savings account" };
		for (int i = 0; i < utterances.length; i++)
			dm.processUtterance(utterances[i] == null ? null : SIUtil.parseUtterance(utterances[i], dm.getContext()));
		File tests = tmp.newFolder("tests");
		File session = new File(tests, "session.html");
		Util.putFile(session.getPath(), Util.getFile(Util.resolveUrlAsFile(dm.getAttribute("logFileUrl"))), false);

		RoutingDialogManagerRegressionTestUtility replay = new RoutingDialogManagerRegressionTestUtility();
		XML result = replay.testLogFile(session.getPath(), app.getPath(), null);
		assertFalse(result.getString("failureText"), result.get("failure", true));

		File prompts = new File(app, "prompts/TRANSFER.xml");
		Util.putFile(prompts.getPath(), Util.getFile(prompts.getPath()).replaceAll("To which account", "Into which account"), false);
		result = replay.testLogFile(session.getPath(), app.getPath(), null);
		assertTrue(result.get("failure", false));
		assertTrue(result.getString("failureText"), result.getString("failureText").indexOf("To which account") >= 0);
	}
}
