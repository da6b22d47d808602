/*
 * Runs one turn of a dialog manager for each HTTP request, and keeps that manager in the HTTP
 * session between requests. On the first request it creates the manager and, if init could load
 * the registry class, registers properties for this application. Each request copies its
 * parameters into the manager's application data and works out the markup, the utterance and any
 * EMMA input. It then calls processUtterance and puts the results into request attributes. Finally
 * it forwards to markup/router.jsv for vxml or markup/router.jsp otherwise, and can also capture
 * that output and save it beside the session log.
 */
package servlet;

import com.ibm.nlu.asm.DialogManagerFactory;
import com.ibm.nlu.asm.IDialogManager;
import com.ibm.nlu.asm.plugin.LoggerPlugin;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.registry.Registry;
import com.ibm.nlu.registry.RegistryProperties;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.RASLogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.WordUtil;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Router servlet: runs one dialog manager turn per request and forwards
 * to the router page of the selected markup.
 */
public class RouterServlet extends HttpServlet {
    /**
     * Set reflectively in init and left null when the class cannot be loaded; doPost registers
     * registry properties only when it is non-null.
     */
    Class WASAppRegistryProperties;
    Class WASNodeRegistryProperties;
    Class WASCellRegistryProperties;

    /**
     * The RAS log factory is installed before anything else logs, and a failed Class.forName is
     * swallowed so the servlet still starts without that class.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        //More Generally useful Logging
        LogFactory.setInstance(new RASLogFactory());
        try {
            WASAppRegistryProperties = Class.forName("com.ibm.nlu.sysmgmt.util.WASAppRegistryProperties");
        } catch (Exception ex) {}
    }

    // Process the HTTP Get request
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        // GET and POST run the same turn logic, so query-string parameters behave exactly like
        // form parameters.
        doPost(req, resp);
    }

    // Process the HTTP Post request
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
       
        PrintWriter out = resp.getWriter();

        //First see if we have an existing session
        IDialogManager dialogmanager = (IDialogManager) req.getSession().getAttribute("dialogmanager");
        // Records that the manager was created during this request; below, a blank utterance then
        // becomes null input instead of silence.
        boolean isFirstTurn = false;
        if (dialogmanager == null) {
            try {
                isFirstTurn = true;
                // If not, create a new DialogManager.
                // Must pass the webapps/appname/ root dir for DialogManager to know where to find files.
                dialogmanager = DialogManagerFactory.createDialogManager(getServletContext().getRealPath("."));

                // The class is built through its single-String constructor, and the EAR name from
                // getEAR is passed to it.
                if (WASAppRegistryProperties != null) {
                    String ear = getEAR();
                    Registry registry = Registry.getInstance(dialogmanager );
                    registry.register(
                        (RegistryProperties) WASAppRegistryProperties.getConstructor( new Class[] { String.class } ).newInstance( new Object [] { ear } )
                    );
                }

                // The manager is stored only after creation and registration both succeed, so a
                // failure leaves the session empty and the next request tries again.
                req.getSession().setAttribute("dialogmanager", dialogmanager );
            } catch (Exception ex) {
                // If creation fails, the exception class, message and stack trace go into the
                // response as preformatted text and to stderr, and no turn is run.
                out.println("<pre><code>" + ex.getClass() + ":" + ex.getMessage() + "\n");
                ex.printStackTrace(out);
                out.println("</code></pre>");
                ex.printStackTrace();
                return;
            }
        }
        // add user parameter elements to session variables
        XML data = dialogmanager.getApplicationData();
        // Every parameter, control ones such as markup and utterance included, is copied into
        // application data under its own name; getParameter gives only the first value of a
        // repeated name.
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements()) {
            String name = ((String) e.nextElement());
            String value = req.getParameter(name);
            data.set(name, value);

            // Any value of killsession ends the session, and parameters later in the enumeration
            // are not copied because the method returns here.
            if (name.equals("killsession")) {
                try {
                    dialogmanager = null;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                req.getSession().removeAttribute("dialogmanager");
                req.getSession().setMaxInactiveInterval(5);
                req.getSession().invalidate();
                
                Util.getMemoryUsage();
                resp.getWriter().print("session invalidated");
                return;
            }
        }

        //Determine The Markup
        if (req.getParameter("markup") != null) {
            // An explicit markup parameter overrides whatever earlier turns stored.
            data.set("markup", req.getParameter("markup"));
        }

        String user = req.getHeader("user-agent");
        // A missing user-agent becomes empty so the indexOf checks below never see null.
        if (user == null) {
            user = "";
        }
        System.out.println("user dude agent=" + user);

        // The SESSIONID is recorded only while audioSessionId is still empty, so later turns keep
        // the first value.
        if (data.get("_applog_record-audio", false) && user.indexOf("Telera") > -1 && data.getString("audioSessionId").equals("")) {
            data.set("audioSessionId", req.getParameter("SESSIONID"));
        }

        // The markup is chosen only when neither the request nor an earlier turn set it. An init
        // parameter named by the full user-agent string wins, then "vxml" if the agent contains
        // "VXML", else "html", and the choice persists across turns in data.
        if (req.getParameter("markup") == null) {
            if (data.get("markup", (String)null ) == null ){
               
                if (getServletConfig().getInitParameter(user) != null) {
                    data.set("markup", getServletConfig().getInitParameter(user));

                } else if (user.indexOf("VXML") > -1) {
                    data.set("markup", "vxml");

                } else {
                    data.set("markup", "html");
                }

            }
        }
        //Get Utterance
        String[] utterance;
        // A missing or blank utterance gives {null} on the first turn and {";SILENCE"} afterwards;
        // otherwise the text goes to Util.segBuildArray with a comma separator.
        if (req.getParameter("utterance") == null || req.getParameter("utterance").trim().equals("")) {
            if (isFirstTurn) {
                utterance = new String[]{null};
            } else { //Silence
                utterance = new String[]{";SILENCE"};
            }
        } else {
            utterance = Util.segBuildArray(req.getParameter("utterance"), ",");
        }

        //Get Utterance Confidence Scores
        double[] confidence;
        // Without an utterance there is one 0.5 confidence; without a confidence parameter every
        // entry is overwritten with 0.5.
        if (req.getParameter("utterance") == null) {
            confidence = new double[]{0.5};
        } else {
            confidence = Util.stringToDouble(Util.segBuildArray(req.getParameter("confidence"), ","));
        }
        if (req.getParameter("confidence") == null) {
            for (int i = 0; i < confidence.length; i++) {
                confidence[i] = 0.5d;
            }
        }

        // Pads confidences to the utterance count with 0.5, so three utterances with {0.9} give
        // {0.9, 0.5, 0.5}.
        if (confidence.length < utterance.length) {
            double[] nc = new double[utterance.length];
            int i = 0;
            for (i = 0; i < confidence.length; i++) {
                nc[i] = confidence[i];
            }
            for (; i < nc.length; i++) {
                nc[i] = 0.5d;
            }
            confidence = nc;
        }

        String emma = req.getParameter("emma");
        XML emmanode = emma == null ? null : new XML(emma);


        System.out.println("utterance=" + utterance[0] + " " + confidence[0] + " " + emma);

        // Input is null when the first utterance is null. When emma is given, the input is built
        // from the EMMA node and the utterance text is not parsed. Otherwise only the first
        // utterance is parsed, using the manager's context.
        SI nlpinput = utterance[0] == null ? null : (emma == null ? SIUtil.parseUtterance(utterance[0], dialogmanager.getContext()) : new SI(emmanode.node));

        System.out.println(nlpinput);
        XML dialogmanagerResponseXML = dialogmanager.processUtterance(nlpinput);
        String dialogmanagerResponse = dialogmanagerResponseXML.toString();
        System.out.println("response: " + dialogmanagerResponse);

        // The response string is parsed again so the page gets a DOM Document, alongside the raw
        // string.
        req.setAttribute("dialogManagerResponse", new XML(dialogmanagerResponse).node.getOwnerDocument());
        req.setAttribute("dialogManagerResponseStr", dialogmanagerResponse );
        // Without processor output an empty emma element is used, and the EMMA namespace
        // declaration is inserted after the element name.
        String nlp = dialogmanager.getNLProcessorSI() == null ? "<emma:emma/>" : dialogmanager.getNLProcessorSI().toString();
        nlp = Util.replace(nlp, "<emma:emma", "<emma:emma xmlns:emma=\"http://www.w3.org/2003/04/emma\"");
        req.setAttribute("nlp", nlp);

        // "true" exactly when the response has non-empty confirm-target text.
        req.setAttribute("isConfirmation", "" + (dialogmanagerResponseXML.getString("response/prompt/confirm-target").length() > 0));
        req.setAttribute("logFileName", data.getString("logFileName"));
        req.setAttribute("context", dialogmanager.getContext());

        // Defaults to "" when no slmURI property exists.
        req.setAttribute("slmURI", dialogmanager.getApplicationData().get("properties/property[@name='slmURI']/value", ""));

        // When gimmeasm is set, the manager's string form is written to the response before the
        // forward.
        if (data.get("gimmeasm", (String)null ) != null) {
            resp.getWriter().println(dialogmanager.toString());
        }

        String markup = data.getString("markup");
        System.out.println("markup=" + markup);
        // The page is the same one forwarded to below, so an unknown markup fails here with
        // FileNotFoundException rather than in the dispatcher.
        if (getServletContext().getRealPath(markup + "/router.js" + (markup.equals("vxml") ? "v" : "p")) == null) {
            throw new FileNotFoundException(getServletContext().getRealPath(".") + "/" + markup + "/router.jsp not found");
        }
        
        if (data.get("_applog_save-markup", false)) {
        	// The wrapper collects the forwarded output so it can be written to a file after the
        	// forward returns.
        	RouterResponseWrapper respWrapper = new RouterResponseWrapper(resp);
        	req.getRequestDispatcher(markup + "/router.js" + (markup.equals("vxml") ? "v" : "p")).forward(req, respWrapper);
        	
        	//save dualresponse to file, in the folder of the session's state log (logFileUrl, which the logger sets each turn after the request parameters)
		String logFileUrl = data.getString("logFileUrl");
		String logFileName =  Util.getRightOf(logFileUrl, "/"); 
		// Cuts the log file name before its last dot by passing the dot count as the occurrence.
		String rootName = Util.getLeftOf(logFileName,".", Util.countOccurrencesOf(logFileName,"."));

		// For rootName "s1", turn "3" and markup "vxml" this gives "s1-3.out.vxml", placed in a
		// folder named rootName under the log folder.
		String copyName = rootName + "-" + data.getString("current-turn")+".out."+markup;
		String outputPath = Util.getLeftOf(logFileUrl, "/", 1) + File.separator + rootName + File.separator + copyName;
	
		// the markup is part of the file name: a copy that would leave the log folder is not written
		if (!Paths.get(rootName, copyName).normalize().startsWith("..")) {
			LoggerPlugin.logFile(outputPath, respWrapper.getStringBuffer().toString());
		}
		        	
        } else {
        	// Without save-markup the page writes straight to the real response.
        	req.getRequestDispatcher(markup + "/router.js" + (markup.equals("vxml") ? "v" : "p")).forward(req, resp);
        }
    }

    // The EAR name is the second-to-last component of the servlet temp dir path
    protected String getEAR() {
        // Splits the container's temp directory path on the separator. For a temp dir of
        // /tmp/cell/myear/war it returns "myear", and "" when there are fewer than two parts.
        List parts = (List) WordUtil.split(new ArrayList(),(((File) getServletContext().getAttribute("javax.servlet.context.tempdir")).getAbsolutePath()),File.separator);
        return (String) (parts.size() > 1 ? parts.get(parts.size() - 2) : "");
    }
}
