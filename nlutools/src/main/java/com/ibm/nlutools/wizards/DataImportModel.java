/*
 * Holds the choices made for a data import and the figures reported once it has run. Every private
 * field has a matching getter and setter, and each setter stores its argument as given, with no
 * range or null check. Selection fields (file type, file names, project, import mode, property
 * lists) sit beside run-state flags and result fields (counts, time strings, error total, error
 * file). All state is plain mutable fields with no synchronization, so readers see whatever value
 * was last set.
 */
package com.ibm.nlutools.wizards;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

//
//  This is the transfer object used to pass information between
//  wizard pages
//
public class DataImportModel {
    
    /**
     * File type codes for fileType; its default of 0 matches none of them, so 0 means no type has
     * been chosen yet.
     */
    public static final int XMLFile = 1;
    public static final int TEXTFile = 2;
    public static final int LOGFile = 3;
    public static final int EXPORTFile = 4;
    /**
     * Import mode codes for importType, which also defaults to 0. They reuse the numbers 1 and 2
     * from the file type codes, so a value is only meaningful alongside the field it came from.
     */
    public static final int RETAINImport = 1;
    public static final int MODIFYImport = 2;
    private int fileType = 0;
    /**
     * Has no initializer and is not set by the constructor, so it stays null until setFileNames is
     * called.
     */
    private String[] fileNames; 
    private boolean bIsFile = false;
    private int importType = 0;
    private IProject project = null;
    private IPath projectPath = null;
    /**
     * Raw lists whose element type this class does not fix; both are null until their setters are
     * called.
     */
    private ArrayList reqPropertyList = null;
    private ArrayList nonReqPropertyList = null;
    /**
     * Starts true while the two button flags start false. The constructor does not assign any of
     * these three, so their starting values come only from these initializers.
     */
    private boolean bImportDone = true;
    private boolean bCancelPressed = false;
    private boolean bStartPressed = false;
    /**
     * Result counters start at zero and are replaced whole by their setters; nothing here adds to
     * them.
     */
    private int totalSentencesImported = 0;
    private int totalNewTags = 0;
    private int totalNewLabels = 0;
    private int totalNewClasses = 0;
    /**
     * Timing results are held as strings, so whatever format is stored is returned unchanged.
     */
    private String strAvgTime = null;
    private String strTtlTime = null;
    private int totalErrors = 0;
    private String strErrorFile = null;
    
    public int getFileType() {
        return fileType;
    }
    
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
    
    public String[] getFileNames() {
        return fileNames;
    }
    
    /**
     * Keeps the caller's array reference itself, so later edits to that array are seen through
     * getFileNames.
     */
    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }
    public boolean isBIsFile() {
        return bIsFile;
    }
    public void setBIsFile(boolean isFile) {
        bIsFile = isFile;
    }
    public IPath getProjectPath() {
        return projectPath;
    }
    public void setProjectPath(IPath projectPath) {
        this.projectPath = projectPath;
    }
    public int getImportType() {
        return importType;
    }
    public void setImportType(int importType) {
        this.importType = importType;
    }
    public IProject getProject() {
        return project;
    }
    public void setProject(IProject project) {
        this.project = project;
    }
    public ArrayList getNonReqPropertyList() {
        return nonReqPropertyList;
    }
    public ArrayList getReqPropertyList() {
        return reqPropertyList;
    }
    public void setNonReqPropertyList(ArrayList nonReqPropertyList) {
        this.nonReqPropertyList = nonReqPropertyList;
    }
    public void setReqPropertyList(ArrayList reqPropertyList) {
        this.reqPropertyList = reqPropertyList;
    }
    
    public boolean isImportDone() {
        return bImportDone;
    }
    
    public void setImportDone(boolean importDone) {
        bImportDone = importDone;
    }
    
    public boolean isCancelPressed() {
        return bCancelPressed;
    }
    
    public void setCancelPressed(boolean cancelPressed) {
        bCancelPressed = cancelPressed;
    }
    
    public boolean isStartPressed() {
        return bStartPressed;
    }
    
    public void setStartPressed(boolean startPressed) {
        bStartPressed = startPressed;
    }
    public int getTotalNewClasses() {
        return totalNewClasses;
    }
    public int getTotalNewLabels() {
        return totalNewLabels;
    }
    public int getTotalNewTags() {
        return totalNewTags;
    }
    public int getTotalSentencesImported() {
        return totalSentencesImported;
    }
    public void setTotalNewClasses(int totalNewClasses) {
        this.totalNewClasses = totalNewClasses;
    }
    public void setTotalNewLabels(int totalNewLabels) {
        this.totalNewLabels = totalNewLabels;
    }
    public void setTotalNewTags(int totalNewTags) {
        this.totalNewTags = totalNewTags;
    }
    public void setTotalSentencesImported(int totalSentencesImported) {
        this.totalSentencesImported = totalSentencesImported;
    }
    /**
     * Reassigns the same defaults the field initializers already give, leaving fileNames and the
     * three flags to those initializers.
     */
    public DataImportModel() {
        fileType = 0;
        bIsFile = false;
        importType = 0;
        project = null;
        projectPath = null;
        strAvgTime = null;
        strTtlTime = null;
        reqPropertyList = null;
        nonReqPropertyList = null;
        totalSentencesImported = 0;
        totalNewTags = 0;
        totalNewLabels = 0;
        totalNewClasses = 0;
        totalErrors = 0;
        strErrorFile = null;
    }
    public String getStrAvgTime() {
        return strAvgTime;
    }
    public String getStrTtlTime() {
        return strTtlTime;
    }
    public void setStrAvgTime(String strAvgTime) {
        this.strAvgTime = strAvgTime;
    }
    public void setStrTtlTime(String strTtlTime) {
        this.strTtlTime = strTtlTime;
    }
    public int getTotalErrors() {
        return totalErrors;
    }
    public void setTotalErrors(int totalErrors) {
        this.totalErrors = totalErrors;
    }
    public String getStrErrorFile() {
        return strErrorFile;
    }
    public void setStrErrorFile(String strErrorFile) {
        this.strErrorFile = strErrorFile;
    }
}
