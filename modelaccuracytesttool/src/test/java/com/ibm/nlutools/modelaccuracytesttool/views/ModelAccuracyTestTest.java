/*
 * Checks the statistics of the model accuracy view on sentences held in memory instead of a
 * database. Each test builds the view through view(), which sets its private data source, test
 * type and model by reflection. It then calls getData, which runs every sentence through the model
 * and tallies the results into statsInfo and error_sentences. calculateAccuracy runs before the
 * overall or per-sentence statistics are read. Each sentence group stands for several equal
 * sentences, so results are checked both per unique sentence and with duplicates counted.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.ClasserResult;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The accuracy test of the view: the project's sentences run through the model (getData, as the
 * view's background job runs it), then the statistics the Stats dialog and the saved results show.
 * The database is replaced by sentences in memory.
 */
public class ModelAccuracyTestTest {

	/**
	 * Gives each test its own folder for the model file or directory, deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void plugin() {
		new ModelAccuracyTestPlugin();
	}

	@Test
	public void acTestCountsCorrectAndThresholdedResultsPerActionAndListsTheErrors() throws Exception {
		// The AC model is written to a UTF-8 file and loaded from its path, so its scores come
		// only from the lines written here.
		File model = tmp.newFile("model.ac");
		Writer w = new OutputStreamWriter(new FileOutputStream(model), "UTF8");
		w.write("nluac   text1\nscale 0\nextract ngram\n==\n");
		w.write("{balance} {BALANCE 0.9 TRANSFER 0.1}\n");
		w.write("{transfer} {TRANSFER 0.9 BALANCE 0.1}\n");
		w.write("{money} {TRANSFER 0.5 BALANCE 0.45}\n");
		w.write("{hi} {BALANCE 0.05}\n");
		w.close();
		AC ac = AC.getAC(model.getPath());
		// reject below 100, ambiguous when the next score is within 20 of the one before
		ac.setMinimumScore(100).setRejectSpan(3).setMinimumRelativeScore(20);

		// Seven groups stand for 2+1+1+3+1+2+1 = 11 sentences. The last group has no action but
		// still counts toward the totals of 7 and 11.
		ModelAccuracyTest view = view(1, "acModel", ac,
				sentence("my balance", list("BALANCE"), 2),				// correct, accepted
				sentence("transfer money", list("TRANSFER"), 1),		// correct, accepted
				sentence("money", list("TRANSFER"), 1),					// correct, ambiguous
				sentence("my balance", list("TRANSFER"), 3),			// wrong
				sentence("hi", list("TRANSFER"), 1),					// wrong, rejected
				sentence("balance transfer", list("BALANCE", "TRANSFER"), 2),	// both found, ambiguous
				sentence("no action", null, 1));						// not tested
		view.getData(new NullProgressMonitor());

		StatsInfo stats = view.statsInfo;
		assertEquals(7, stats.getTotalTestSentences());
		assertEquals(11, stats.getTotalTestSentencesWithDups());
		stats.calculateAccuracy();
		// Four of seven are correct: the two accepted sentences, the ambiguous "money" and the
		// both-found sentence. With the flag set, "money" drops out, giving 3 of 7, while the
		// both-found sentence still counts.
		assertStat(4, 7, stats.getOverallModelStats());
		assertStat(3, 7, stats.getOverallModelStats(true));

		// rows: action, unique sentences, all sentences (with duplicates)
		Vector rows = stats.getActionResults();
		assertEquals(3, rows.size());
		assertRow(rows.get(0), "[BALANCE, TRANSFER]", 1, 1, 2, 2);
		assertRow(rows.get(1), "[BALANCE]", 1, 1, 2, 2);
		// TRANSFER has four unique sentences standing for 1+1+3+1 = 6. Only "transfer money" and
		// "money" are correct, which gives 2/4 and 2/6.
		assertRow(rows.get(2), "[TRANSFER]", 2, 4, 2, 6);
		rows = stats.getActionResults(true);
		assertRow(rows.get(0), "[BALANCE, TRANSFER]", 1, 1, 2, 2);
		assertRow(rows.get(1), "[BALANCE]", 1, 1, 2, 2);
		// With the flag set, only "transfer money" stays correct for TRANSFER, giving 1/4 and 1/6.
		assertRow(rows.get(2), "[TRANSFER]", 1, 4, 1, 6);

		// table rows: sentence, model result, database value, status
		assertEquals(2, view.error_sentences.size());
		// Only the wrong sentences are listed, in input order. The three-count "my balance"
		// appears once: the model's BALANCE is accepted there, while "hi" is rejected.
		assertEquals(Arrays.asList("my balance", "BALANCE", "TRANSFER", "ACCEPT"), cells(view.error_sentences.get(0), 4));
		assertEquals(Arrays.asList("hi", "BALANCE", "TRANSFER", "REJECT"), cells(view.error_sentences.get(1), 4));
	}

	@Test
	public void slmTestComparesTheClassedTextAndCountsDuplicates() throws Exception {
		File model = tmp.newFolder("ne");
		// The classer gets an empty folder. As the error row shows, it leaves "send fifty dollars"
		// as it is, so only that sentence differs from its classed text.
		ModelAccuracyTest view = view(2, "classerModel", new Classer(model.getPath()),
				sentence("what is my balance", "what is my balance", 3),
				sentence("send fifty dollars", "send AMOUNT", 2),
				sentence("hello", "hello", 1));
		view.getData(new NullProgressMonitor());

		view.statsInfo.calculateAccuracy();
		assertStat(2, 3, view.statsInfo.getUniqueSentenceStats());
		// Weighted by count, 3 + 1 are correct of 3 + 2 + 1 = 6.
		assertStat(4, 6, view.statsInfo.getAllSentenceStats());
		assertEquals(1, view.error_sentences.size());
		assertEquals(Arrays.asList("send fifty dollars", "send fifty dollars", "send AMOUNT"), cells(view.error_sentences.get(0), 3));
		assertNull(view.statsInfo.getOverallModelStats());
	}

	@Test
	public void slmSentenceWithoutAModelResultIsNeitherCorrectNorAnError() throws Exception {
		// the model finds nothing in "uh"
		Classer classer = new Classer(tmp.newFolder("ne").getPath()) {
			// A null result for "uh" stands for a model that finds nothing in it.
			public ClasserResult[] queryModel(String utterance) {
				return utterance.equals("uh") ? null : super.queryModel(utterance);
			}
		};
		ModelAccuracyTest view = view(2, "classerModel", classer,
				sentence("hello", "hello", 1),
				sentence("uh", "hello", 1),
				sentence("send fifty dollars", "send AMOUNT", 1),
				sentence("uh", "um", 1));
		view.getData(new NullProgressMonitor());

		view.statsInfo.calculateAccuracy();
		// Both "uh" sentences count toward the total of 4, but neither is correct or an error.
		// That leaves "hello" as the only correct sentence and "send fifty dollars" as the only
		// error.
		assertStat(1, 4, view.statsInfo.getUniqueSentenceStats());
		assertEquals(1, view.error_sentences.size());
		assertEquals("send fifty dollars", ((Vector) view.error_sentences.get(0)).get(0));
	}

	@Test
	public void viewOpenedWithoutALaunchSavesItsStateWithAnEmptyFilter() {
		// Show View opens the view with no project, test type or filter; the workbench saves its
		// state on exit and gives it back to init on the next start.
		XMLMemento memento = XMLMemento.createWriteRoot("view");
		// saveState runs on a view whose project, filter and model were never set, and writes
		// defaults.
		new ModelAccuracyTest().saveState(memento);

		assertEquals(Integer.valueOf(0), memento.getInteger("testtype"));
		IMemento filter = memento.getChild("FILTER");
		assertEquals(Integer.valueOf(0), filter.getInteger("PROPCOUNT"));
	}

	private static void assertStat(int correct, int total, StatisticFormat stat) {
		// Compared as one "correct/total" string, so a failure shows both numbers together.
		assertEquals(correct + "/" + total, stat.getCorrect() + "/" + stat.getTotal());
	}

	/**
	 * An action row holds the key, then the unique-sentence statistic, then the statistic with
	 * duplicates counted.
	 */
	private static void assertRow(Object row, String key, int correct, int total, int correctWithDups, int totalWithDups) {
		Vector v = (Vector) row;
		assertEquals(key, v.get(0));
		assertStat(correct, total, (StatisticFormat) v.get(1));
		assertStat(correctWithDups, totalWithDups, (StatisticFormat) v.get(2));
	}

	private static List cells(Object row, int n) {
		return ((Vector) row).subList(0, n);
	}

	/**
	 * Copied into an ArrayList, since the list from Arrays.asList alone has a fixed size.
	 */
	private static ArrayList list(String... actions) {
		return new ArrayList(Arrays.asList(actions));
	}

	/** An AC sentence (CLASSED_TEXT, ACTION) standing for count equal sentences. */
	private static SentenceGroup sentence(String classedText, Object action, int count) {
		Map values = new HashMap();
		values.put("CLASSED_TEXT", classedText);
		values.put("ACTION", action);
		return group(values, count);
	}

	/** An SLM sentence (TEXT, CLASSED_TEXT) standing for count equal sentences. */
	private static SentenceGroup sentence(String text, String classedText, int count) {
		Map values = new HashMap();
		values.put("TEXT", text);
		values.put("CLASSED_TEXT", classedText);
		return group(values, count);
	}

	private static SentenceGroup group(final Map values, final int count) {
		// Only getCount and get are answered; get looks the column name up in the map, so a
		// missing column reads as null.
		return (SentenceGroup) proxy(SentenceGroup.class, (p, m, a) ->
				m.getName().equals("getCount") ? count : m.getName().equals("get") ? values.get(a[0]) : null);
	}

	/** The view with its test type and model set as loadModel sets them, on a database of the sentences. */
	private static ModelAccuracyTest view(int testType, String modelField, Object model, SentenceGroup... sentences) throws Exception {
		final List all = Arrays.asList(sentences);
		// The index is held in an array so the lambda can advance it. It is never reset, so the
		// buffer can be walked only once.
		final int[] next = { 0 };
		final SentenceBuffer buffer = (SentenceBuffer) proxy(SentenceBuffer.class, (p, m, a) -> {
			switch (m.getName()) {
			case "size": return all.size();
			case "hasMoreElements": return next[0] < all.size();
			case "next": return all.get(next[0]++);
			default: return null;
			}
		});
		// getSentences always returns the same buffer and getProperties an empty list; every other
		// call returns null.
		Data data = (Data) proxy(Data.class, (p, m, a) ->
				m.getName().equals("getSentences") ? buffer : m.getName().equals("getProperties") ? new ArrayList() : null);
		ModelAccuracyTest view = new ModelAccuracyTest();
		set(view, "nluData", data);
		set(view, "testType", testType);
		set(view, modelField, model);
		return view;
	}

	private static Object proxy(Class type, java.lang.reflect.InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// The field is looked up on ModelAccuracyTest itself, so only fields declared there can be
		// set, not inherited ones.
		Field f = ModelAccuracyTest.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
