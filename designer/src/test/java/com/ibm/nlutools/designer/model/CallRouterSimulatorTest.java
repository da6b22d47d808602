package com.ibm.nlutools.designer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.designer.CallRoutingGenerator;
import com.ibm.nlutools.designer.DMConfigModelBuildListener;
import com.ibm.nlutools.designer.FlowBuilder;
import com.ibm.nlutools.designer.TestEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The call router simulator as its main runs it, in the folder of a call routing project
 * (WebContent): a designed call flow is generated into the project's prompts, an AC model built
 * in the project is recorded for the dialog manager, and the caller's words are typed on
 * standard input.
 */
public class CallRouterSimulatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File project;
	private FlowBuilder flow;

	@Before
	public void setUp() throws Exception {
		// Named "router" to match the path given to resource() below.
		project = folder.newFolder("router");
		TestEditor editor = new TestEditor(project);
		flow = new FlowBuilder(editor);
		// Generated first, then the template is unpacked on top. Template entries with the same
		// path replace generated files.
		new CallRoutingGenerator().generate(editor.getLogicDiagram().getChildren(), editor.getDestinations(), editor.getProject());
		// the project template the new call router wizard extracts, then an AC model built in the project
		ZipInputStream template = new ZipInputStream(getClass().getResourceAsStream("/template.zip"));
		for (ZipEntry entry; (entry = template.getNextEntry()) != null;)
			if (entry.isDirectory())
				new File(project, entry.getName()).mkdirs();
			else
				copy(template, new File(project, entry.getName()));
		template.close();
		// Both resources must be on the test classpath, or the copy fails.
		InputStream model = getClass().getResourceAsStream("/callrouter/router.acmod");
		copy(model, new File(project, "actionclassification/router.acmod"));
		model.close();
		new DMConfigModelBuildListener().modelBuilt("AC", (IResource) editor.resource(IFile.class, new Path("/router/actionclassification/router.acmod")));
	}

	/**
	 * The input is left open so the zip stream can go on to its next entry.
	 */
	private static void copy(InputStream in, File to) throws Exception {
		to.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
	}

	/** Runs the simulator's main in the project folder with the typed input; returns what it prints. */
	private String simulate(String typed) throws Exception {
		// A separate JVM with this Java and classpath, run in the project folder because the
		// simulator works from the current directory.
		Process process = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), CallRouterSimulator.class.getName() }).directory(project).start();
		OutputStream in = process.getOutputStream();
		in.write(typed.getBytes("UTF-8"));
		// Closing stdin gives the simulator end of input. An empty string ends it before any words
		// are typed.
		in.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream printed = process.getInputStream();
		byte[] buffer = new byte[4096];
		// Output is drained before waiting, so a full pipe cannot stall the process. Stderr is not
		// read.
		for (int n; (n = printed.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		// waitFor returns false if the process is still running after 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return out.toString("UTF-8");
	}

	@Test
	public void theCallerIsWelcomedAndRoutedToTheDestinationOfWhatHeSays() throws Exception {
		String printed = simulate("I want to buy a phone\n");
		assertTrue(printed, printed.indexOf("Prompt: Welcome to the call router\n Audio File 0: audio/" + flow.welcome.getAudio() + ".wav") >= 0);
		assertTrue(printed, printed.indexOf("Identified Target: SALES") >= 0);
		assertTrue(printed, printed.indexOf("Final Prompt: Transferring you to SALES .") >= 0);
		printed = simulate("my phone is broken\n");
		assertTrue(printed, printed.indexOf("Identified Target: SUPPORT") >= 0);
	}

	@Test
	public void callersHeardAsEitherOfTwoDestinationsAreAskedWhichOne() throws Exception {
		String printed = simulate(";SALES+SUPPORT\n");
		assertTrue(printed, printed.indexOf("Prompt: Do you want SALES or SUPPORT ?") >= 0);
	}

	@Test
	public void theEndOfTheInputEndsTheSimulation() throws Exception {
		String printed = simulate("");
		assertTrue(printed, printed.indexOf("Prompt: Welcome to the call router") >= 0);
		assertTrue(printed, printed.indexOf("Identified Target") < 0);
	}
}
