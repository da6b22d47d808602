/*
 * Checks three behaviours of ModelTestToolView: the result line testAC builds from an action
 * classifier model written to a temporary file, the start/stop listener ending at once when the
 * test file is missing, and the five-entry recent-file list that storeFileList keeps. Each test
 * gets a fresh view, a US default locale and a plugin whose dialog settings are the in-memory
 * settings field. Private view fields are set or read by reflection. Only the file test builds SWT
 * widgets, on a shell that tearDown disposes.
 */
package com.ibm.nlutools.modeltesttool.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Locale;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the model test tool shows for a tested sentence, and the list of recent test files it
 * keeps; a file test of a file that is not there. The view's dialog settings are kept in memory.
 */
public class ModelTestToolViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final IDialogSettings settings = new DialogSettings("test");
	private ModelTestToolView view;
	private Locale locale;
	private Shell shell;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		// The expected strings such as "1,400" use US digit grouping, so the default locale is
		// fixed before the view formats any score.
		Locale.setDefault(Locale.US);
		// The test relies on the view reaching these in-memory settings through the plugin, so the
		// assertions can read what storeFileList writes.
		new ModelTestToolPlugin() {
			public IDialogSettings getDialogSettings() {
				return settings;
			}
		};
		view = new ModelTestToolView();
	}

	@After
	public void tearDown() {
		// Restores the locale so later tests in the same JVM see the original default.
		Locale.setDefault(locale);
		// Only widgets() creates a shell, so it is null in the other two tests.
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void acResultListsTheTargetsWithScoresAndTheStatusWord() throws Exception {
		File model = tmp.newFile("model.ac");
		Writer w = new OutputStreamWriter(new FileOutputStream(model), "UTF8");
		w.write("nluac   text1\nscale 0\nextract ngram\n==\n");
		w.write("{transfer} {TRANSFER 0.9 BALANCE 0.1}\n");
		w.write("{money} {TRANSFER 0.5 BALANCE 0.45}\n");
		w.write("{hi} {BALANCE 0.05}\n");
		w.close();
		AC ac = AC.getAC(model.getPath());
		ac.setMinimumScore(100).setRejectSpan(3).setMinimumRelativeScore(20);
		// The AC model is put straight into the private acModel field, so testAC classifies with
		// this model.
		Field f = ModelTestToolView.class.getDeclaredField("acModel");
		f.setAccessible(true);
		f.set(view, ac);

		assertEquals(" TRANSFER 1,400 BALANCE 1,339.3 Status=Accept", view.testAC("transfer money"));
		// the status words are what addResultString colours the row by
		assertTrue(view.testAC("money").endsWith(" Status=Ambiguous"));
		assertTrue(view.testAC("hi").endsWith(" Status=Reject"));
	}

	@Test
	public void fileTestOfAFileThatDoesNotExistEndsAtOnce() throws Exception {
		// Without these widgets, the view's Button and Combo fields that the listener reads would
		// be null.
		widgets();
		view.ACModelCheckbox.setSelection(true);
		((Button) field("testWithFileButton")).setSelection(true);
		((Combo) field("contextCombo")).add("BANK");
		((Combo) field("contextCombo")).select(0);
		view.fileNameCombo.setText(new File(tmp.getRoot(), "missing.txt").getPath());

		// The listener is called directly with no SWT event, as a press of Start.
		new StartStopListener(view).widgetSelected(null); // Start

		assertFalse(view.fTesting);
		assertEquals("Start", view.startButton.getText());
	}

	@Test
	public void recentTestFilesKeepFiveDistinctNamesAndDropTheOldest() {
		for (int i = 1; i <= 3; i++)
			view.storeFileList("/t/test" + i + ".txt");
		// The test expects a name that differs only in case to count as a duplicate, so the list
		// stays at three names padded with empty strings to five.
		view.storeFileList("/T/TEST2.TXT");
		assertArrayEquals(new String[] { "/t/test1.txt", "/t/test2.txt", "/t/test3.txt", "", "" },
				settings.getArray("testWithTextFiles"));

		// Three more names make six, so the oldest, test1, is dropped.
		for (int i = 4; i <= 6; i++)
			view.storeFileList("/t/test" + i + ".txt");
		assertArrayEquals(new String[] { "/t/test2.txt", "/t/test3.txt", "/t/test4.txt", "/t/test5.txt", "/t/test6.txt" },
				settings.getArray("testWithTextFiles"));
	}

	/** The view's buttons (as check boxes) and combos, on a shell. */
	private void widgets() throws Exception {
		shell = new Shell(Display.getDefault());
		Field[] fields = ModelTestToolView.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			// Types must match exactly. Check buttons keep the selection that setSelection gives
			// them.
			if (fields[i].getType() == Button.class)
				fields[i].set(view, new Button(shell, SWT.CHECK));
			else if (fields[i].getType() == Combo.class)
				fields[i].set(view, new Combo(shell, SWT.NONE));
		}
	}

	private Object field(String name) throws Exception {
		Field f = ModelTestToolView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}
}
