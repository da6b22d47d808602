/*
 * Checks that the classifier and classer engine servlets load models only from inside the web
 * application. setUp builds a temporary web root holding the sample bank.acmod, and a second
 * folder outside it with the same file. request() fakes the container with java.lang.reflect.Proxy
 * objects: a context whose getRealPath resolves against the root, a config that returns that
 * context, a GET request carrying the parameters, and a response whose writer records the output.
 * Each test expects a path under the root to be served and an outside path to end in
 * FileNotFoundException.
 */
package com.ibm.nlu.asm.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine servlets load their models from the web application, here a folder holding the sample
 * application's model, with the container's objects played by plain proxies.
 */
public class EngineServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private File other;

	/**
	 * Proxy routes every interface method to the handler; a null answer for a method with a
	 * primitive return type would throw NullPointerException.
	 */
	private static Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(EngineServletTest.class.getClassLoader(), new Class[] { type }, handler);
	}

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("webapp");
		other = tmp.newFolder("other");
		new File(root, "acm").mkdir();
		Files.copy(new File("src/main/app/acm/bank.acmod").toPath(), new File(root, "acm/bank.acmod").toPath());
		// The same model sits outside the web root too, so a failure below can only come from
		// where it lies, not from a missing file.
		Files.copy(new File("src/main/app/acm/bank.acmod").toPath(), new File(other, "bank.acmod").toPath());
	}

	/** Runs one request with the given parameters (name, value, ...) and returns what was written. */
	private String request(EngineServlet servlet, String[] parameters) throws Exception {
		final Map params = new HashMap();
		// Parameters come as alternating names and values; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2)
			params.put(parameters[i], parameters[i + 1]);
		final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				// getRealPath maps a web path onto the temporary root; every other context method
				// answers null.
				return m.getName().equals("getRealPath") ? new File(root, (String) a[0]).getPath() : null;
			}
		});
		// Each request initializes a new servlet with a config whose only answer is the context.
		servlet.init((ServletConfig) proxy(ServletConfig.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getServletContext") ? context : null;
			}
		}));
		HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				if (name.equals("getMethod")) return "GET";
				if (name.equals("getParameterNames")) return Collections.enumeration(params.keySet());
				// Each parameter has exactly one value.
				if (name.equals("getParameterValues")) return new String[] { (String) params.get(a[0]) };
				return null;
			}
		});
		final StringWriter written = new StringWriter();
		((Servlet) servlet).service(req, (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
			// One writer per response, so every getWriter call appends to the same buffer returned
			// below.
			PrintWriter writer = new PrintWriter(written, true);
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getWriter") ? writer : null;
			}
		}));
		return written.toString();
	}

	@Test
	public void theClassifierLoadsModelsOfTheWebApplicationOnly() throws Exception {
		String answer = request(new ClassifierEngineServlet(), new String[] { "model", "acm/bank.acmod", "utterance", "transfer money", "feedback", ":MAINMENU" });
		// The servlet output is the failure message, so a mismatch shows what was written.
		assertTrue(answer, answer.indexOf("<result action=\"TRANSFER\"") >= 0);
		try {
			// An absolute path outside the web root must be refused with FileNotFoundException.
			request(new ClassifierEngineServlet(), new String[] { "model", new File(other, "bank.acmod").getPath(), "utterance", "transfer money", "feedback", ":MAINMENU" });
			fail("a model outside the web application was loaded");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void theClasserTakesTaskFoldersOfTheWebApplicationOnly() throws Exception {
		String answer = request(new ClasserEngineServlet(), new String[] { "taskdir", "acm", "utterance", "to savings", "feedback", ":MAINMENU" });
		assertTrue(answer, answer.indexOf("classed-utterance=\"to savings\"") >= 0);
		try {
			request(new ClasserEngineServlet(), new String[] { "taskdir", other.getPath(), "utterance", "to savings", "feedback", ":MAINMENU" });
			fail("a task folder outside the web application was taken");
		} catch (FileNotFoundException expected) {
		}
	}
}
