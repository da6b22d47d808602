/*
 * Collects classer settings (local task directory, URL, EJB name, encoding, and class prefix and
 * postfix) and builds ClasserEngineImpl instances from them. The setters for EJB, encoding, prefix
 * and postfix ignore null or empty input, so the defaults stay in force: UTF-8, no prefix and a
 * "-E" postfix. newInstance passes the local path, encoding, prefix and postfix. The local path
 * stays null until a setClasserLocalPath call resolves an existing directory.
 */
package com.ibm.nlu.asm.engines;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ClasserEngineFactory {
    private String classerLocalPath;

    private String classerURL;

    private String classerEJB;

    private String classerEncoding = "UTF-8";

    private String prefix = null;
    private String postfix = "-E";

    public String getClasserLocalPath() {
        return classerLocalPath;
    }

    public File setClasserLocalPath(String project, String slm) throws IOException {
      File classerTaskDir = new File(slm);
      // Retries when the path is relative and missing, or is not a directory. For example, project
      // "/app" and slm "cnlu" first try "cnlu" against the working directory, then "/app/cnlu",
      // then "/app/slmWin/cnlu" on a system whose name does not contain "aix".
      if (!classerTaskDir.isAbsolute() && !classerTaskDir.exists() || !classerTaskDir.isDirectory())
        classerTaskDir = new File(project+File.separator+classerTaskDir.toString()).getCanonicalFile();
      if (!classerTaskDir.isAbsolute() && !classerTaskDir.exists() || !classerTaskDir.isDirectory())
        classerTaskDir = new File(project+File.separator+"slm"+(System.getProperty("os.name").toLowerCase().indexOf("aix") > -1 ? "Aix" : "Win")+File.separator+slm).getCanonicalFile();
      // The stored path changes only when the final candidate is an existing absolute directory,
      // but that candidate is returned either way.
      if (classerTaskDir.exists() && classerTaskDir.isDirectory() && classerTaskDir.isAbsolute())
          classerLocalPath = classerTaskDir.getCanonicalPath();
      return classerTaskDir;
    }

    /**
     * Takes the slm path given for this platform (AIX, or Windows for any other), or the other one
     * when it is missing, and resolves it as the two-argument form does.
     */
    public File setClasserLocalPath(String project, String slmWin, String slmAix) throws IOException {
      boolean aix = System.getProperty("os.name").toLowerCase().indexOf("aix") > -1;
      return setClasserLocalPath(project, aix ? (slmAix != null ? slmAix : slmWin) : (slmWin != null ? slmWin : slmAix));
    }

    public String getClasserURL() {
        return classerURL;
    }

    public void setClasserURL(String classerURL) throws MalformedURLException {
        // Parsing through URL rejects malformed input with MalformedURLException before anything
        // is stored.
        this.classerURL = (new URL(classerURL)).toString();
    }

    public String getClasserEJB() {
        return classerEJB;
    }

    public void setClasserEJB(String classerEJB) {
        if (classerEJB == null || classerEJB.length() == 0)
            return;
        this.classerEJB = classerEJB;
    }

    public String getClasserEncoding() {
        return classerEncoding;
    }

    public void setClasserEncoding(String enc) {
        if(enc == null || enc.length() == 0)
            return;
        classerEncoding = enc;
    }

    public ClasserEngineImpl newInstance() {
        return new ClasserEngineImpl(getClasserLocalPath(), getClasserEncoding(), getClasserPrefix(), getClasserPostfix());
    }

    public String getClasserPostfix() {
        return postfix;
    }

    public String getClasserPrefix() {
        return prefix;
    }

    public void setClasserPostfix(String postfix) {
        if (postfix == null || postfix.length() == 0)
            return;
        this.postfix = postfix;
    }
    public void setClasserPrefix(String prefix) {
        if (prefix == null || prefix.length() == 0)
            return;
        this.prefix = prefix;
    }

}
