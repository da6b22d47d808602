/*
 * Keeps a running log of the application state. On each turn or initialize_remote event it copies
 * the collected log text into app/state/log and appends a pruned snapshot of the tree to an
 * in-memory buffer. It then clears the log and writes the whole buffer on a new thread. The url,
 * buffer and state counter persist across turns, and the url is computed only on the first turn.
 * On reloadPlugins it reads the indent and verbosity properties.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.WebUtility;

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

public class LoggerPlugin implements IPlugin {
  /**
   * The closing text is added on every write but never stored, so the buffer stays open for
   * further states.
   */
  public static String logFileEnd = "</root></xml>\n" + "<script src='../applicationStateViewer.js'></script></html>";
  public static String logFileStart = "<html>\n<xml id='xmlDoc'><root>\n";

  public static String getLogFileUrl(ASM dom, XML plugin) {
	  String projectPath = dom.node.getString("projectpath");
	  String url = projectPath.length() > 0 ? "file://" + projectPath + "/log" : plugin.get("property[name=loggerURL]/value","file://log/");
	  String source = dom.node.get("app/state/source","");
	  String date = (new SimpleDateFormat("MMM-dd-yy")).format(new Date());
	  String userId = dom.node.get("app/state/userId","");
	  userId = (userId.length() > 0 ? userId + "-" : "");

	  url = url + (url.endsWith("/") ? "" : "/") + date  + "/";

	  String sessionId = 
		  dom.node.get("app/state/sessionId",Long.toString(System.currentTimeMillis())) + 
		  (source.length() > 0 ? "-" + source : "");
	  String logFileName = dom.node.get("app/state/logFileName",sessionId); 

	  url += userId + logFileName + ".html";
	  Log.logInfo(dom.log,"Log file::" + url);
	  return url;
	}

  public String getLogFileUrl(ASM asm) {
	  return getLogFileUrl(asm,asm.getPluginXML(this));
  }
  
  /**
   * Return the given XML node as a tree where the children of the root 
   * have only the children whose names are listed in nodeNames or ancestors of those elements.
   */
  public static String getSparseTree(Node root, List nodeNames) { 
	  StringBuffer result = new StringBuffer();
	  
	  String rootName = root.getNodeName();
	  // A node whose name is listed is written out whole.
	  if (nodeNames.contains(rootName)) return new XML(root).toString();
	  NamedNodeMap attribs = root.getAttributes();
	  Attr id = (Attr)attribs.getNamedItem("id");
	  Attr name = (Attr)attribs.getNamedItem("name");
	  Attr matchedBy = (Attr)attribs.getNamedItem("matchedBy");
	  
	  // Nodes that are not listed keep only their id, name and matchedBy attributes, so the log
	  // shows where the kept elements sit.
	  result.append("<"+rootName + 
			  (id == null ? "" : " id='" + escapeAttribute(id.getValue()) + "'"  ) + 
			  (name == null ? "" : " name='" + escapeAttribute(name.getValue()) + "'"  ) + 
			  (matchedBy == null ? "" : " matchedBy='" + escapeAttribute(matchedBy.getValue()) + "'"  ) + 
			  ">\n")
	  ;
	  
	  NodeList children = root.getChildNodes();
	  for (int i = 0; children != null && i < children.getLength(); i++) {
		  Node child = children.item(i);
		  // A child whose name matches is appended whole. A child holding a listed descendant is
		  // recursed into once, and the remaining names are then skipped for that child.
		  for (int j = 0; j < nodeNames.size(); j++) { 
			  if (nodeNames.get(j).toString().equals(child.getNodeName())) {
				  result.append(new XML(child).toString());
			  } else if (child instanceof Element) { 
			  	  if (((Element)child).getElementsByTagName(nodeNames.get(j).toString()).getLength() > 0) {
			  		  result.append(getSparseTree(child, nodeNames));
			  		  break;
			  	  }
			  }
		  }
	  }

	  result.append("</" + rootName + ">\n");
	  
	  return result.toString();
  }

  private static String escapeAttribute(String s) {
	  StringBuffer b = new StringBuffer(s.length());
	  for (int i = 0; i < s.length(); i++) {
		  char c = s.charAt(i);
		  switch (c) {
			  case '&': b.append("&amp;"); break;
			  case '<': b.append("&lt;"); break;
			  case '>': b.append("&gt;"); break;
			  case '\'': b.append("&apos;"); break;
			  case '"': b.append("&quot;"); break;
			  default: b.append(c);
		  }
	  }
	  return b.toString();
  }

  protected  ASM dom = null;

  protected StringBuffer logBuffer = null;

  protected int stateId = 0;
  
  public StringBuffer getLogBuffer() { return logBuffer; }

  protected Runnable updater = 
	  new Runnable() {
		  // For file URLs, a path with no leading '/' and no ':' is resolved against the working
		  // directory; any other URL goes through WebUtility. Each run writes the entire buffer
		  // plus the closing text.
		  public void run() { 
			  if (url.indexOf("file://") == 0) {
				  String filePath = url.substring(7);
				  if (filePath.indexOf('/') != 0 && filePath.indexOf(':') == -1) {
					  try {
					  filePath = new File(".").getCanonicalPath() + "/" + filePath;
					  } catch (Exception e) {
						  e.printStackTrace();
					  }
				  }
				  Util.putFile(
					  filePath,
					  logBuffer.toString()+logFileEnd,
					  false
				  );
			  } else { 
				  WebUtility.putFile(
					  url,
					  logBuffer.toString()+logFileEnd
				  );
			  }
		  } 
	  };
  protected String url = null; 



  public void handleDOMChanged(ASM dom, XML node, String path) {
                                
	  // Turn and initialize_remote events both take a snapshot; any other path is checked only for
	  // reloadPlugins.
	  if (path.indexOf("app/state/event/turn") == -1 && path.indexOf("app/state/event/initialize_remote") == -1) {
    	  if (path.indexOf("reloadPlugins") != -1) {
       	   onReloadPlugins(dom,node);
		  }
	  }  else {
		  onAppContextEventTurn(dom, node);
	  }

  } // handleDOMChanged

  public void onAppContextEventTurn(ASM dom,XML node) {
        Log.logExecutionPosition(dom.log);

	  // Newlines become '|' so the log text fits on one line in the tree.
	  dom.node.set("app/state/log",dom.log.logBuffer.toString().replace('\n','|'));
	  if (url == null) {
		  url = getLogFileUrl(dom);
	  }
	  if (logBuffer == null) {
		  logBuffer = new StringBuffer(logFileStart);
	  }
	  logBuffer.append(
		  "<state id=\"" + stateId + "\" timeStamp=\"" + System.currentTimeMillis() + "\">\r\n"
	  );
		  logBuffer.append(
		  LoggerPlugin.getSparseTree(dom.node.node, Arrays.asList(new String[] { "state", "data" }))
		  );
		  logBuffer.append("\r\n</state>\r\n");
	  
	  // Clearing the log here means the next snapshot holds only the text logged during the
	  // following turn.
	  dom.log.logBuffer.setLength(0);
	  // The id numbers snapshots in order. Each turn starts its own writer thread, which reads the
	  // shared buffer.
	  ++stateId;
	  (new Thread(updater,"updater")).start();
  }

  public void onReloadPlugins(ASM dom, XML node) {
	 
    // Properties come from the first plugin entry whose className is this class.
    XML plugin = dom.node.get("plugins/plugin[className=" + getClass().getName() + "]")[0];

    Log.doIndent = plugin.get("property[name=doIndent]/value", false);

	  String verbosityStr = plugin.get("property[name=verbosity]/value", "warning"); 
    // error maps to 10, warning to 20, appinfo to 25 and info to 30; any other text maps to 40,
    // and a missing property counts as warning.
    int verbosity = (verbosityStr.equals("error")) ? 10 :
    	(verbosityStr.equals("warning")) ? 20 :
    		(verbosityStr.equals("appinfo")) ? 25 :
    			(verbosityStr.equals("info")) ? 30 : 40;
   	 // Set the logging verbosity
	Log.setLoggingVerbosity(dom.log,verbosity);
	Log.setLoggingVerbosity(null,verbosity);

}
      


}
