/*
 * Plays whole dialogs against the sample bank application and checks the prompts of each turn and
 * the context string left afterwards. Before every test the application folder is copied into a
 * fresh temporary folder, so a test can edit its forms or app.xml there without touching the other
 * tests. turn() sends one utterance, parsed against the current context, to the dialog manager and
 * returns the trimmed prompt texts, which the tests compare as lists.
 */
package com.ibm.nlu.asm;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dialogs with the sample bank application (src/main/app), turn by turn through the dialog
 * manager: NLP (action classifier), form scoring and filling, prompt generation.
 */
public class DialogTest {
	static final String WELCOME = "Welcome to ACME Bank. You can ask for your balance or transfer money. What would you like to do?";
	static final String WHICH_ACCOUNT = "To which account, checking or savings?";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File app;

	/** A copy of the sample application, since the dialog manager writes its logs there. */
	public static File copyApp(File to) throws IOException {
		// The path is relative, so it resolves against the working directory, and the tests expect
		// to run from the module folder.
		Path from = new File("src/main/app").toPath();
		// Files.walk keeps directories open until its stream is closed, hence the
		// try-with-resources.
		try (Stream<Path> files = Files.walk(from)) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path p = i.next();
				// The walk starts with the root, whose relative path is empty, and visits each
				// directory before its contents, so every parent exists before a file is copied
				// into it.
				Path target = to.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to;
	}

	static List<String> turn(IDialogManager dm, String utterance) {
		// A null utterance is passed on unparsed; the tests use it for the opening turn, which
		// gets the welcome prompt.
		XML response = dm.processUtterance(utterance == null ? null : SIUtil.parseUtterance(utterance, dm.getContext()));
		XML[] prompts = response.get("prompt");
		String[] texts = new String[prompts.length];
		for (int i = 0; i < prompts.length; i++)
			texts[i] = prompts[i].getValue().trim();
		return Arrays.asList(texts);
	}

	@Before
	public void setUp() throws IOException {
		app = copyApp(tmp.newFolder("app"));
	}

	@Test
	public void dialogFillsTheTransferFormAndReturnsToTheMainMenu() throws Exception {
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		assertEquals(Arrays.asList(WELCOME), turn(dm, null));
		assertEquals(Arrays.asList("Let us transfer 100 dollars.", WHICH_ACCOUNT), turn(dm, "i want to transfer money"));
		assertEquals(":TRANSFER :TOCHECKING", dm.getContext());
		// One answer fills the form, so the same turn plays both the confirmation and the
		// main-menu prompt.
		assertEquals(Arrays.asList("Done: 100 dollars went to your savings account.", "What else can I do for you?"),
				turn(dm, "to my savings account"));
		assertEquals(":MAINMENU :MAYIHELPYOU", dm.getContext());
		assertEquals(Arrays.asList("Your checking account balance is 1250 dollars."), turn(dm, "what is my balance"));
	}

	@Test
	public void unknownUtteranceApologizesAndRepeatsTheLastPrompt() throws Exception {
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		turn(dm, "i want to transfer money");
		// An utterance that matches nothing leaves the context unchanged and repeats the question.
		assertEquals(Arrays.asList("Sorry, I did not understand.", WHICH_ACCOUNT), turn(dm, "the weather is nice"));
		assertEquals(":TRANSFER :TOCHECKING", dm.getContext());
	}

	@Test
	public void helpPlaysTheHelpOfTheFormInFocus() throws Exception {
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		turn(dm, "transfer money");
		assertEquals(Arrays.asList("Say checking or savings, the account the 100 dollars should go to."), turn(dm, "help"));
		assertEquals(Arrays.asList("Done: 100 dollars went to your checking account.", "What else can I do for you?"),
				turn(dm, "checking"));
	}

	@Test
	public void aDigressionReturnsToTheFormItLeft() throws Exception {
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		turn(dm, "what is my balance");
		turn(dm, "i want to transfer money");
		// The transfer starts in the middle of the balance dialog; once it completes, the balance
		// answer is played again in the same turn.
		assertEquals(Arrays.asList("Done: 100 dollars went to your savings account.", "Your checking account balance is 1250 dollars."),
				turn(dm, "savings"));
	}

	@Test
	public void goodbyeGetsTheExitPromptAlone() throws Exception {
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		turn(dm, "what is my balance");
		assertEquals(Arrays.asList("Thank you for calling ACME Bank. Goodbye."), turn(dm, "goodbye"));
	}

	@Test
	public void aFormWithoutCompletionGoalsStillAsksForItsFirstField() throws Exception {
		File form = new File(app, "forms/TRANSFER.xml");
		String xml = new String(Files.readAllBytes(form.toPath()), "UTF-8");
		// Removes each one-line, self-closing onFormCompleted element, leaving the form with no
		// completion goals, so focus must still fall on the account field.
		Files.write(form.toPath(), xml.replaceAll("  <onFormCompleted [^>]*/>\n", "").getBytes("UTF-8"));
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		assertEquals(Arrays.asList("Let us transfer 100 dollars.", WHICH_ACCOUNT), turn(dm, "i want to transfer money"));
		assertEquals(":TRANSFER :TOCHECKING", dm.getContext());
	}

	@Test
	public void aPluginListedBeforeTheOneListeningOnTheParentPathIsStillNotified() throws Exception {
		File appXml = new File(app, "app.xml");
		String xml = new String(Files.readAllBytes(appXml.toPath()), "UTF-8");
		// Cuts the field scorer's plugin block, from its opening tag up to the prompt generator's;
		// this relies on the two entries being adjacent in app.xml with exactly this indentation,
		// or indexOf gives -1 and substring throws.
		String fieldScorer = xml.substring(xml.indexOf("    <plugin className=\"com.ibm.nlu.asm.plugin.FieldScorerPlugin\">"), xml.indexOf("    <plugin className=\"com.ibm.nlu.asm.plugin.PromptGeneratorPlugin\">"));
		xml = xml.replace(fieldScorer, "");
		// Reinserts the block just before the default application plugin, so the field scorer is
		// registered earlier in the list.
		xml = xml.replace("    <plugin className=\"com.ibm.nlu.asm.plugin.DefaultApplicationPlugin\">", fieldScorer + "    <plugin className=\"com.ibm.nlu.asm.plugin.DefaultApplicationPlugin\">");
		Files.write(appXml.toPath(), xml.getBytes("UTF-8"));
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		turn(dm, null);
		turn(dm, "i want to transfer money");
		// Reaching the account question shows the field scorer still ran from its new position.
		assertEquals(":TRANSFER :TOCHECKING", dm.getContext());
	}

	/** A plug-in of the application whose run, error and exit handlers all fail. */
	public static class FailingHandlers implements IPlugin {
		public void handleDOMChanged(ASM dom, XML node, String path) {
			throw new ApplicationException(new IllegalStateException(path));
		}
	}

	/**
	 * The timeout ends the test if failing handlers keep the turn from finishing.
	 */
	@Test(timeout = 10000)
	public void aTurnEndsWhenTheErrorAndExitHandlersFailToo() throws Exception {
		File appXml = new File(app, "app.xml");
		String xml = new String(Files.readAllBytes(appXml.toPath()), "UTF-8");
		// The plugin entry is added just before the closing plugins tag and listens on the run,
		// error and exit subnodes of app/state/event.
		Files.write(appXml.toPath(), xml.replace("  </plugins>", "    <plugin className=\"" + FailingHandlers.class.getName()
				+ "\">\n      <incoming path=\"app/state/event\" subnodes=\"run,error,exit\"/>\n    </plugin>\n  </plugins>").getBytes("UTF-8"));
		IDialogManager dm = DialogManagerFactory.createDialogManager(app.getPath());
		assertEquals(Arrays.asList(WELCOME, "Sorry, something went wrong.", "Thank you for calling ACME Bank. Goodbye."), turn(dm, null));
	}
}
