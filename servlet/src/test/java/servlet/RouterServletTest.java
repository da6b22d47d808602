/*
 * Drives RouterServlet through whole dialog turns, with java.lang.reflect.Proxy objects answering
 * the container calls the servlet makes. setUp copies the sample application from
 * ../asm/src/main/app into a temporary webapp folder, then initialises the servlet with a config
 * whose context maps real paths into that folder. Each call to request builds fresh request
 * attributes, output and forwarding record, then posts. Session attributes live in one map that
 * outlives those calls, so consecutive requests in a test continue one dialog. render turns the
 * response string the last request left in the request attributes into a page, so it must follow
 * such a request.
 */
package servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dialog turns through the router servlet, with the sample application laid out as the web
 * application's root and the container's objects played by plain proxies.
 */
public class RouterServletTest {
	/**
	 * Gives each test its own folder, removed when the test ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	/**
	 * JUnit 4 makes a new instance per test method, so only requests within one test share this
	 * map.
	 */
	private final Map sessionAttributes = new HashMap();
	/**
	 * This field and the next two are replaced by every request call, so assertions see only the
	 * latest turn.
	 */
	private Map requestAttributes;
	private String forwardedTo;
	private StringWriter written;
	/**
	 * Answered for every getHeader call whatever the header name; a test sets it to null to send
	 * no user agent.
	 */
	private String userAgent = "curl/8";
	private RouterServlet router = new RouterServlet();

	/**
	 * Handlers return null for calls they do not match, which suits void and object results but
	 * makes the proxy throw NullPointerException for any method returning a primitive.
	 */
	private static Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(RouterServletTest.class.getClassLoader(), new Class[] { type }, handler);
	}

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("webapp");
		// Relative to the working directory, so the tests expect to run from the servlet module.
		Path from = new File("../asm/src/main/app").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path p = i.next();
				// Files.walk yields the start folder first, whose relative path is empty, so the
				// first target is root itself.
				Path target = root.toPath().resolve(from.relativize(p).toString());
				// The walk visits each folder before its contents, so every target folder exists
				// before files are copied into it.
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				// Every other context call returns null.
				return m.getName().equals("getRealPath") ? new File(root, (String) a[0]).getPath() : null;
			}
		});
		router.init((ServletConfig) proxy(ServletConfig.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getServletContext") ? context : m.getName().equals("getServletName") ? "router" : null;
			}
		}));
	}

	/** Runs one request with the given parameters (name, value, ...) and returns what was written. */
	private String request(final String[] parameters) throws Exception {
		// Parameters come as flat name, value pairs; a repeated name keeps its last value.
		final Map params = new HashMap();
		for (int i = 0; i < parameters.length; i += 2)
			params.put(parameters[i], parameters[i + 1]);
		requestAttributes = new HashMap();
		forwardedTo = null;
		written = new StringWriter();
		final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getAttribute"))
					return sessionAttributes.get(a[0]);
				if (m.getName().equals("setAttribute"))
					sessionAttributes.put(a[0], a[1]);
				// removeAttribute clears every attribute, not just the named one.
				if (m.getName().equals("removeAttribute") || m.getName().equals("invalidate"))
					sessionAttributes.clear();
				return null;
			}
		});
		HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				if (name.equals("getSession")) return session;
				if (name.equals("getParameterNames")) return Collections.enumeration(params.keySet());
				if (name.equals("getParameter")) return params.get(a[0]);
				if (name.equals("getHeader")) return userAgent;
				if (name.equals("setAttribute")) requestAttributes.put(a[0], a[1]);
				if (name.equals("getAttribute")) return requestAttributes.get(a[0]);
				// The dispatcher records the path on any call, forward or include, and runs
				// nothing, so a forwarded turn writes no output.
				if (name.equals("getRequestDispatcher")) {
					final String path = (String) a[0];
					return proxy(RequestDispatcher.class, new InvocationHandler() {
						public Object invoke(Object p2, Method m2, Object[] a2) {
							forwardedTo = path;
							return null;
						}
					});
				}
				return null;
			}
		});
		HttpServletResponse resp = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
			// Autoflush makes println output visible in written without an explicit flush.
			PrintWriter writer = new PrintWriter(written, true);
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getWriter") ? writer : null;
			}
		});
		router.doPost(req, resp);
		return written.toString();
	}

	private String render(String markup) throws Exception {
		StringWriter page = new StringWriter();
		// For markup "html" this loads src/main/webapp/html/router.xsl, relative to the working
		// directory.
		TransformerFactory.newInstance().newTransformer(new StreamSource(new File("src/main/webapp/" + markup + "/router.xsl")))
				.transform(new StreamSource(new StringReader((String) requestAttributes.get("dialogManagerResponseStr"))), new StreamResult(page));
		return page.toString();
	}

	@Test
	public void eachRequestIsATurnOfTheSessionsDialogRenderedAsAPage() throws Exception {
		// No parameters starts the dialog, answered in html.
		request(new String[0]);
		assertEquals("html/router.jsp", forwardedTo);
		assertTrue(render("html").indexOf("<p class=\"prompt\">Welcome to ACME Bank.") >= 0);
		request(new String[] { "utterance", "i want to transfer money" });
		assertEquals(":TRANSFER :TOCHECKING", requestAttributes.get("context"));
		String page = render("html");
		assertTrue(page, page.indexOf("To which account, checking or savings?</p>") >= 0);
		assertTrue(page, page.indexOf("<form action=\"router\" method=\"post\">") >= 0);
		// The markup parameter selects vxml, so the page goes to vxml/router.jsv.
		request(new String[] { "utterance", "savings", "markup", "vxml" });
		assertEquals("vxml/router.jsv", forwardedTo);
		assertTrue(render("vxml").indexOf("<prompt>Done: 100 dollars went to your savings account. What else can I do for you? </prompt>") >= 0);
	}

	@Test
	public void requestWithoutAUserAgentIsAnsweredInHtml() throws Exception {
		userAgent = null;
		request(new String[0]);
		assertEquals("html/router.jsp", forwardedTo);
	}

	@Test
	public void killsessionEndsTheDialog() throws Exception {
		request(new String[] { "utterance", "what is my balance" });
		assertTrue(sessionAttributes.containsKey("dialogmanager"));
		// killsession writes its answer straight to the response and forwards nowhere.
		assertEquals("session invalidated", request(new String[] { "killsession", "true" }));
		assertNull(sessionAttributes.get("dialogmanager"));
		assertNull(forwardedTo);
	}

	@Test
	public void savedPagesGoBesideTheSessionsStateLog() throws Exception {
		// DETAIL logging saves a copy of each page in a folder named after the session's state log
		Path app = new File(root, "app.xml").toPath();
		// Switches the application's log level from INFO to DETAIL before the first request reads
		// app.xml.
		Files.write(app, new String(Files.readAllBytes(app), "UTF-8").replace("\"INFO\"", "\"DETAIL\"").getBytes("UTF-8"));
		request(new String[0]);
		File elsewhere = tmp.newFolder("elsewhere");
		// Asks for logs under a second folder, yet the copies are expected under root/log only.
		request(new String[] { "utterance", "what is my balance", "logFileUrlDir", "file://" + elsewhere.getPath(), "logFileName", "mine.html" });
		File log = new File(root, "log");
		// Polls up to 100 times 50 ms, five seconds, because the copies may appear after doPost
		// returns.
		for (int i = 0; i < 100 && copies(log).length < 2; i++)
			Thread.sleep(50);
		Path[] copies = copies(log);
		assertEquals(2, copies.length);
		for (int i = 0; i < copies.length; i++)
			assertTrue(copies[i].toString(), new File(copies[i].getParent() + ".html").isFile());
		assertEquals(0, copies(elsewhere).length);
	}

	/**
	 * Searches the folder recursively; Files.walk throws NoSuchFileException when the folder does
	 * not exist.
	 */
	private static Path[] copies(File folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			return files.filter(p -> p.toString().endsWith(".out.html")).toArray(Path[]::new);
		}
	}
}
