package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.AppLog;
import com.ibm.nlu.registry.Registry;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.StringUtil;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles logging per the current application log level (the default is INFO). The level
 * comes from the applicationLogLevel property and can be overridden by the registry key "verbosity".
 * <li> NONE - nothing is written
 * <li> INFO - the state is written to the log file every turn
 * <li> DETAIL - like INFO, with finer-grained controls (NLP, APPLOG, VXML, AUDIO)
 **/
public class LoggerPlugin implements IPlugin {
	/** when true, the viewer resources are copied next to the log directory **/
	static boolean firstTime = true;

	/***************************************************************************************************************************************************
	 * Declare static variables
	 ***************************************************************************************************************************************************/
	private static final Log log = LogFactory.create(LoggerPlugin.class);
	/**
	 * The state log file is an HTML page wrapping an XML island; each write is logFileStart, the
	 * states so far, then this closing text, which loads the viewer script from the parent
	 * directory.
	 */
	public static final String logFileEnd = "</root></xml>\n</span><script src='../applicationStateViewer.js'></script></html>";
	public static final String logFileStart = "<html>\n<span style=\"display:none\">\n<xml id='xmlDoc'><root>\n";
	public static final int APPLOGLEVEL_NONE = 0;
	public static final int APPLOGLEVEL_INFO = 10;
	public static final int APPLOGLEVEL_DETAIL = 16;

	/**
	 * Bit flags ORed on top of APPLOGLEVEL_DETAIL (16); for example DETAIL with APPLOG and VXML is
	 * 16|2|4 = 22.
	 */
	public static final int DETAIL_NLP = 1;
	public static final int DETAIL_APPLOG = 2;
	public static final int DETAIL_VXML = 4;
	public static final int DETAIL_AUDIO = 8;	

	protected ASM dom = null;

	/** Application state is saved in this string buffer **/
	protected StringBuffer logBuffer = null;
	/** This indicates the id of the state **/
	protected int stateId = 0;
	/**
	 * saves the state of the system in the log file at url
	 */
	protected Runnable updater = new Runnable() {
		public void run() {
			// Writes a full snapshot of the buffer each time, so each write replaces the file's
			// previous content.
			updateLogFile(url, logBuffer.toString() + logFileEnd);
		}
	};
	/**
	 * The URL of the log file, where the state is saved
	 */
	protected String url = null;
	public UpdaterThread updaterThread = null;

	/**
	 *****************************************************************************************************************************************************
	 * Methods
	 *****************************************************************************************************************************************************
	 **/
	/** Returns the log level; for example, 0x10, which equals APPLOGLEVEL_DETAIL **/
	public int getApplicationLogLevel(ASM dom) {
		// A cached level on the data node is reused, so property and registry changes are not
		// picked up once set.
		int applicationLogLevel = dom.getApp().getDataNode().get("_applicationLogLevel", -1);

		if (applicationLogLevel != -1) {
			return applicationLogLevel;
		}

		/*
		 * Get the application log level from the properties, overridden by the
		 * registry key "verbosity". The default is INFO.
		 */
		String applicationLogLevelStr = dom.getApp().getDataNode().get("properties/property[name=applicationLogLevel]/value", "INFO");

		try {
			// A registry failure keeps the property value; it is not an error.
			applicationLogLevelStr = Registry.getInstance(dom.dialogManager).get("verbosity", applicationLogLevelStr);
		} catch (Exception re) {
			if (log.trace()) {
				log.trace(log, LoggerPlugin.class.getName(), "getApplicationLogLevel", (String) null);
			}
		}

		// Any text other than NONE, INFO or DETAIL falls back to INFO.
		applicationLogLevel = (applicationLogLevelStr.equalsIgnoreCase("NONE") ? APPLOGLEVEL_NONE : (applicationLogLevelStr.equalsIgnoreCase("INFO") ? APPLOGLEVEL_INFO
				: (applicationLogLevelStr.equalsIgnoreCase("DETAIL") ? APPLOGLEVEL_DETAIL : APPLOGLEVEL_INFO)));

		if (applicationLogLevel == APPLOGLEVEL_DETAIL) {
			String detailLevelStr = dom.getApp().getDataNode().get("properties/property[name=applicationLogLevelDetail]/value",
					"APPLOG=enabled,AUDIO=enabled,NLP=disabled,VXML=enabled");

			/*
			 * Get finer-grained controls on the DETAIL log level with the
			 * property applicationLogLevelDetail, overridden by the registry key "logDetail".
			 */
			try {
				detailLevelStr = Registry.getInstance(dom.dialogManager).get("logDetail", detailLevelStr);
			} catch (Exception re) {
				if (log.trace()) {
					log.trace(log, LoggerPlugin.class.getName(), "getApplicationLogLevel", (String) null);
				}
			}

			String[] detailLevelStrArr = Util.segBuildArray(detailLevelStr, ",");

			int detailLevel = 0;
		
			for (int i = 0; i < detailLevelStrArr.length; i++) {
				// Each entry adds its flag, and entries that match nothing add nothing. Any key
				// left out or set to anything other than "enabled" stays off, so the NLP=disabled
				// default keeps NLP off.
				detailLevel = detailLevel | (detailLevelStrArr[i].equalsIgnoreCase("NLP=enabled") ? DETAIL_NLP : 
				                            (detailLevelStrArr[i].equalsIgnoreCase("APPLOG=enabled") ? DETAIL_APPLOG : 
										    (detailLevelStrArr[i].equalsIgnoreCase("VXML=enabled") ? DETAIL_VXML : 
										    (detailLevelStrArr[i].equalsIgnoreCase("AUDIO=enabled") ? DETAIL_AUDIO : detailLevel))));
			}

			applicationLogLevel = applicationLogLevel | detailLevel;
		}

		XML data = dom.getApp().getDataNode();
		data.set("_applog_record-audio", ""+detailEnabled(applicationLogLevel,DETAIL_AUDIO));
		data.set("_applog_save-markup", ""+detailEnabled(applicationLogLevel,DETAIL_VXML));	
		data.set("_applog_show-nlp", "" + detailEnabled(applicationLogLevel,DETAIL_NLP));
		// Caches the level so later calls return at the check above.
		data.set("_applicationLogLevel", "" + applicationLogLevel);

		return applicationLogLevel;
	}

	/** Returns true when the logging detail is enabled; for example, true if the logging level is DETAIL_NLP **/
	public boolean detailEnabled(int applicationLogLevel, int detailLevel) {
		// Subtraction binds tighter than &, so the DETAIL bit is removed before masking; for
		// example (22-16)&2 == 2. Levels below DETAIL enable no detail.
		return applicationLogLevel >= APPLOGLEVEL_DETAIL && (applicationLogLevel - APPLOGLEVEL_DETAIL & detailLevel) == detailLevel;
	}

	/** Returns the URL where the state should be saved **/
	public String getLogFileUrl(ASM dom, XML plugin) {
		String projectPath = dom.getAppState().getString("@projectpath");
		String url = projectPath.length() > 0 ? "file://" + projectPath + "/log" : dom.getApp().getDataNode().get("properties/property[name=loggerURL]/value", "file://log/");

		/*
		 * The registry key "loggerURL" overrides the logger URL.
		 */

		try {
			url = Registry.getInstance(dom.dialogManager).get("loggerURL", url);
		} catch (Exception re) {
			if (log.trace()) {
				log.trace(log, LoggerPlugin.class.getName(), "getLogFileUrl", (String) null);
			}
		}

		/*
		 * Append the date to the log directory and also fill in the
		 * session parameters storing the date-based dir and sessionid based
		 * log file name
		 */
		String source = dom.node.get("app/state/source", "");
		// Each day's logs go to their own directory, for example "Mar-05-24".
		String date = new SimpleDateFormat("MMM-dd-yy").format(new Date());

		XML data = dom.getApp().getDataNode();
		String userId = dom.node.get("app/state/userId", "");
		// add "-" to userId only if the user has provided an id
		if (userId.length() > 0) {
			userId += "-";
		}
		url += (url.endsWith("/") ? "" : "/") + date + "/";
		data.set("logFileUrlDir", url);

		/*
		 * By default, the name of the log file is the session id, or the current
		 * timestamp. The logFileName session parameter can be used to override this.
		 */
		String sessionId = dom.node.get("app/state/sessionId", Long.toString(System.currentTimeMillis()))
				+ (source.length() > 0 ? "-" + source : "");

		// The lookup above already has a timestamp default and appends text, so sessionId cannot
		// be null here.
		if (sessionId == null) {
			/* create a sessionId if not already present */
			sessionId = Long.toString(System.currentTimeMillis()) + (source.length() > 0 ? "-" + source : "");
		}

		data.set("sessionId", sessionId);

		String logFileName = dom.node.get("app/state/logFileName", sessionId);
		// The user id and the file name come from app state, so separators are replaced to keep
		// the file inside the date directory.
		logFileName = toFileNamePart(userId + logFileName) + ".html";
		url += logFileName;
		data.set("logFileName", logFileName);
		if (log.trace()) {
			log.trace(dom.log, LoggerPlugin.class.getName(), "getLogFileUrl", "Log file::" + url);
		}

		return url;
	}

	/** Replaces path separators so the value stays a single file name inside the log directory **/
	private static String toFileNamePart(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/** Returns the URL of the log file, using this plugin's configuration **/
	public String getLogFileUrl(ASM dom) {
		return getLogFileUrl(dom, dom.getPluginXML(this));
	}

	/**
	 * Creates a sparse pruned DOM tree from input DOM node input, only showing
	 * leaf nodes that are of interest, based on state being keeping track of.
	 */
	public String getSparseTree(Node node, List importantNodes) {
		StringBuffer sb = new StringBuffer();
		/* check name of node */
		String name = node.getNodeName();

		/* check to see if its on the important list? */
		if (importantNodes.contains(name)) {
			/* its important, so print out its complete tree! */
			return new XML(node).toString();
		}

		NamedNodeMap attrb = node.getAttributes();
		// getAttributes is null for non-element nodes, so node must be an element.
		Attr id = (Attr) attrb.getNamedItem("id");
		Attr nodeName = (Attr) attrb.getNamedItem("name");
		Attr matchedBy = (Attr) attrb.getNamedItem("matchedBy");

		sb.append("<" + name + (id == null ? "" : " id='" + id.getValue() + "'") + (nodeName == null ? "" : " name='" + nodeName.getValue() + "'")
				+ (matchedBy == null ? "" : " matchedBy='" + matchedBy.getValue() + "'") + ">\n");

		/* check if any children match or contain nodes that do */
		NodeList nodelist = node.getChildNodes();
		/* if so print them as needed */
		for (int i = 0; nodelist != null && i < nodelist.getLength(); i++) {
			Node child = nodelist.item(i);
			// Each child is written at most once: whole if it is an important node, or pruned if
			// it contains one. Text nodes and children without important nodes are dropped.
			for (int j = 0; j < importantNodes.size(); j++) {
				if (importantNodes.get(j).toString().equals(child.getNodeName())) {
					sb.append(new XML(child).toString());
					break;
				} else if (child instanceof Element && ((Element) child).getElementsByTagName(importantNodes.get(j).toString()).getLength() > 0) {
					/* subtree has a node of interest, so print */
					sb.append(getSparseTree(child, importantNodes));
					break;
				}
			}
		}

		sb.append("</" + name + ">\n");
		return sb.toString();
	}

	/** Returns the components of the log as a string buffer **/
	public StringBuffer getLogBuffer() {
		return logBuffer;
	}

	public void handleDOMChanged(ASM dom, XML node, String path) {
		if (path.indexOf("app/state/event/turn") != -1 || path.indexOf("app/state/event/initialize_remote") != -1) {
			onAppContextEventTurn(dom, node);
		} else if (path.indexOf("reloadPlugins") != -1) {
			onReloadPlugins(dom, node);
		}
	}

	/** Adds the log for the event to the log **/
	public void onAppContextEventTurn(ASM dom, XML node) {
		if (log.entry()) {
			log.entry(dom.log, this, "onAppContextEventTurn", new Object[] { "<ignored>", node });
		}

		int applicationLogLevel = getApplicationLogLevel(dom);

		/*
		 * Push the application log to the treenode if the DETAIL_APPLOG detail
		 * level is enabled.
		 */
		if (detailEnabled(applicationLogLevel, DETAIL_APPLOG)) {
			/* newline characters are replaced with '|' */
			dom.node.set("app/state/log", dom.appLog.logBuffer.toString().replace('\n', '|'));
		}

		if (url == null) {
			// The URL is computed once per plugin instance, so all turns of this instance go to
			// the same file.
			url = getLogFileUrl(dom);
		}
		XML data = dom.getApp().getDataNode();
		data.set("logFileUrl", url);
		data.set("current-turn", node.getNodeValue());
		if (logBuffer == null) {
			logBuffer = new StringBuffer(logFileStart);
		}

		// Each turn adds one numbered state element; stateId increments after the append.
		logBuffer.append("<state id=\"" + stateId + "\" timeStamp=\"" + System.currentTimeMillis() + "\">"
				+ "\r\n");
		/* prune any useless nodes from it! */
		logBuffer.append(getSparseTree(dom.node.node, Arrays.asList(new String[] { "state", "data" })));

		logBuffer.append("\r\n</state>\r\n");

		/*
		 * Add the EMMA namespace declaration to emma:emma tags.
		 */
		logBuffer = new StringBuffer(StringUtil.escape(logBuffer.toString(), new String[] { "<emma:emma>", "<emma:emma/>" }, new String[] {
				"<emma:emma xmlns:emma=\"http://www.w3.org/2003/04/emma\">", "<emma:emma xmlns:emma=\"http://www.w3.org/2003/04/emma\"/>" }));

		// The application log is cleared each turn, so each state holds only that turn's log.
		dom.appLog.logBuffer.setLength(0);

		stateId++;

		if (applicationLogLevel >= APPLOGLEVEL_INFO) {
			if (dom.getApp().getDataNode().get("writelog-inline", false)) {
				// Inline writing finishes before the turn continues; otherwise each turn starts a
				// new thread that reads the shared buffer when it runs.
				updater.run();
			} else {
				/* save the current logBuffer in the background, do not wait */
				(new Thread(updater, "updater")).start();
			}
		}
	}

	/**
	 * Updates the logging settings (indentation and verbosity) from the
	 * application properties.
	 */
	public void onReloadPlugins(ASM dom, XML node) {
		Log.doIndent = dom.getApp().getDataNode().get("properties/property[name=" + "doIndent]/value", false);
		String vl = dom.getApp().getDataNode().get("properties/property[name=" + "verbosity]/value", "warning");
		// Values other than error, warning or info give trace.
		int verbosity = vl.equals("error") ? Log.LOGLEVEL_ERROR : vl.equals("warning") ? Log.LOGLEVEL_WARNING : vl.equals("info") ? Log.LOGLEVEL_INFO : Log.LOGLEVEL_TRACE;

		Log.setLoggingVerbosity(dom.log, verbosity);
		Log.setLoggingVerbosity(XML.log, verbosity); // XML is used internally everywhere, so set verbosity
		Log.setLoggingVerbosity(null, verbosity);
		/* apply values for newer methods */
		int l = detailEnabled(getApplicationLogLevel(dom), DETAIL_APPLOG) ? Log.LOGLEVEL_TRACE : 0;
		AppLog.setLoggingVerbosity(dom.appLog, l);
		AppLog.setLoggingVerbosity(null, l);
	}

	/**
	 * Thread that saves the given string to the given URL
	 */
	protected class UpdaterThread extends Thread {
		public String url;
		public String str;
		
		/**
		 * default constructor
		 */
		protected UpdaterThread() {
			super();
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setString(String str) {
			this.str = str;
		}

		public void run() {
			updateLogFile(url, str);
		}
	}

	/**
	 * Saves the given string to the given URL; for file URLs the viewer
	 * resources are copied as well
	 */
	private static void updateLogFile(String url, String str) {
		if (url.indexOf("file://") == 0) {
			String filePath = url.substring(7);
			// Relative file paths resolve against the working directory; a leading "/" or a drive
			// colon means absolute.
			if (filePath.indexOf('/') != 0 && filePath.indexOf(':') == -1) {
				try {
					filePath = new File(".").getCanonicalPath() + "/" + filePath;
				} catch (Exception e) {
					log.exception(LoggerPlugin.class.getName(), "updateLogFile", e);
				}
			}

			Util.putFile(filePath, str, false);

			// firstTime is never cleared here, so the viewer resources are copied on every file
			// write.
			if (firstTime) {
				try {
					File file = new File(filePath);
					/* find parent of directory that this goes into */
					file = file.getParentFile().getParentFile();

					/* resources to extract */
					String resources[] = new String[] { "appSpecificStateViewer.js", "applicationStateViewer.js", "call.js", "tools.js", "xvt.css" };
					for (int i = 0; i < resources.length; i++) {
						String resourceName = Util.resolveUrlAsFile((LoggerPlugin.class)
								.getResource("applicationStateViewer/" + resources[i]));

						Util.putFile(file + "/" + resources[i], Util.getFile(resourceName), false);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		} else {
			WebUtility.putFile(url, str);
		}
	}

	/**
	 * Saves the given state to the given url, without hanging the call
	 */
	public static void logFile(String url, String buf) {
		// Needs a LoggerPlugin instance only because UpdaterThread is an inner class; the caller
		// is not made to wait for the write.
		UpdaterThread updaterThread = new LoggerPlugin().new UpdaterThread();
		updaterThread.setUrl(url);
		updaterThread.setString(buf);
		updaterThread.start();
	}
}
