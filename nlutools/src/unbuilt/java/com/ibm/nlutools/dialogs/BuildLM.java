/*
 * Builds a statistical language model from the selected project's sentences, either silently from
 * saved settings or through this dialog. init() loads the previous run's settings from project
 * properties into the fields taskName, lexFile, xmlFile and usingXML, and the widgets are
 * prefilled from those fields. run() builds at once when init() accepts the saved settings and
 * opens the dialog otherwise; okPressed() copies the widgets back into the same fields before
 * building. build() creates an LMTrainer that writes <defaultModelPath>/<taskName>.pkg and runs a
 * BuildLMClosure6 under a progress dialog. save() then stores the outcome and, after success,
 * notifies model-build listener extensions.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.lm.LMTrainer;
import com.ibm.nlutools.IModelBuildListener;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.WordUtil;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BuildLM extends AbstractBuildDialog{
	/**
	 * Project-relative model folder read from the "defaultpath_slm" property. It stays null, and
	 * data stays null too, when no project is selected at construction.
	 */
	protected String defaultModelPath;
	private String taskName;
	Text taskNameBrowseText;
	String lexFile;
	Text lexiconFileNameText;
	private Data data=null;

	/**
	 * Reads the model folder and the project database only when a project is selected.
	 */
	public BuildLM(Shell parentShell) {
		super(parentShell);
		if(getSelectedProject(true)!=null){
			defaultModelPath=IdePlugin.getProjectProperty(getSelectedProject(),"defaultpath_slm");
			data = getSelectedProjectDB();
		}
	}
	public BuildLM(Shell parentShell, Collection filterCollection) {
		super(parentShell,filterCollection);
		if(getSelectedProject(true)!=null){
			defaultModelPath=IdePlugin.getProjectProperty(getSelectedProject(true),"defaultpath_slm");
			data = getSelectedProjectDB();
		}
	}
	/**
	 * Adds the lexicon and output-model groups below the base dialog area. The text fields are
	 * filled from lexFile and taskName, so init() must run before the dialog is created for saved
	 * values to appear.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite p = (Composite) super.createDialogArea(parent);

		ImageDescriptor imDes = ImageDescriptor.createFromURL(
				Platform.getBundle("com.ibm.nlutools.dialogs").getEntry("icons/LMBuild.gif")
			);
		image= imDes.createImage();
		getShell().setImage(image);

		Group lexiconGroup = new Group(p, SWT.NONE);
		lexiconGroup.setText(Messages.getString("BuildLM.lm.lexicon.model"));
		lexiconGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		lexiconGroup.setLayout(new GridLayout());

		// Replaces the layout set just above with three columns: label, text field and browse
		// button.
		GridLayout outer=new GridLayout();
		outer.numColumns=3;
		lexiconGroup.setLayout(outer);

	    Label lexiconFileNameLabel = new Label (lexiconGroup, SWT.NONE);
	    lexiconFileNameLabel.setText(Messages.getString("BuildLM.lm.task.browse.baseform"));
	    lexiconFileNameLabel.setToolTipText(Messages.getString("BuildLM.lm.task.browse.baseform.tip"));

	    lexiconFileNameText  = new Text(lexiconGroup, SWT.BORDER);
	    lexiconFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    lexiconFileNameText.setText( (lexFile==null)?"":lexFile );
	    
	    Button BrowseButton2  = new Button(lexiconGroup, SWT.NONE);
	    BrowseButton2.setText(Messages.getString("BuildLM.lm.browse.baseform"));
	    BrowseButton2.setToolTipText(Messages.getString("BuildLM.lm.browse.baseform.tip"));
		
		Group outputModelGroup = new Group(p, SWT.NONE);
		outputModelGroup.setText(Messages.getString("BuildLM.lm.output.model"));
		outputModelGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		outputModelGroup.setLayout(new GridLayout());

		Composite taskComposite = new Composite(outputModelGroup,SWT.NONE);
		taskComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl=new GridLayout();
		gl.numColumns=3;
		taskComposite.setLayout(gl);

	    Label taskNameLabel = new Label (taskComposite, SWT.NONE);
	    taskNameLabel.setText(Messages.getString("BuildLM.lm.task.name"));
	    taskNameLabel.setToolTipText(Messages.getString("BuildLM.lm.task.rule"));

	    taskNameBrowseText  = new Text(taskComposite, SWT.BORDER);
	    taskNameBrowseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    // build() appends ".pkg" to taskName, so it is stripped here for display, e.g.
	    // "travel.pkg" shows as "travel".
	    if(taskName!=null && taskName.endsWith(".pkg")){
	    	taskName=taskName.substring(0,taskName.lastIndexOf("."));
	    }
	    taskNameBrowseText.setText( (taskName==null)?"":taskName );
	    Button taskBrowseButton  = new Button(taskComposite, SWT.NONE);
	    taskBrowseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
	    taskBrowseButton.setText(Messages.getString("BuildLM.lm.task.browse"));
	    taskBrowseButton.setToolTipText(Messages.getString("BuildLM.lm.task.browse.tip"));

	    
	    // Each edit to either text field re-runs updateDialogComplete() to refresh the OK button.
	    BrowseButton2.addSelectionListener(new BuildLMClosure(this, parent));
	    lexiconFileNameText.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				updateDialogComplete();				
			}
	    });
	    taskBrowseButton.addSelectionListener(new BuildLMClosure3(this, parent));
	    taskNameBrowseText.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				updateDialogComplete();				
			}
	    });
		
		return p;
	}

	/**
	 * Empty or null ids become null; any other id is returned unchanged. init() passes the project
	 * name through this as the fallback task name.
	 */
	protected static String getAcceptableLanguageModelId(String id) {
		if (id == null || id.length()==0) {
			return null;
		}
		return id;
	}

	/**
	 * With isProjectPath true the result is "project:/" + folder + "/" + taskName, e.g.
	 * "project:/models/travel.pkg" once build() has added the suffix. With false it is the
	 * folder's canonical file-system path plus separator and task name. An IOException is rethrown
	 * unchecked.
	 */
	protected String getAcceptableLanguageModelName(boolean isProjectPath) {
		try {

			return (
					new StringBuffer()
					.append(isProjectPath?
							("project:/"+defaultModelPath+"/"):
							(getFileInSelectedProject(defaultModelPath+"/")).getCanonicalPath()+File.separator)
			        .append(taskName)).toString();
 		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getLocalizedMessage());
		}
 	}

	protected Object[] getExistingLanguageModels() {
		Set rv=new HashSet();
		// Only ".pkg" files count as models; list() returns null if the folder is missing, which
		// yields no models.
		String []tasks=getFileInSelectedProject(defaultModelPath).list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				try{
					return (name.endsWith(".pkg"));
				}catch(Exception e){
					return false;
				}
			}
		});
		
		// The ".pkg" suffix is removed from each name and the set drops duplicates, so the
		// returned array has no set order.
		for (int i=0;tasks!=null && i<tasks.length;i++){
			rv.add((tasks[i].endsWith(".pkg"))?WordUtil.head(tasks[i], ".pkg"):tasks[i]);
		}

		return rv.toArray();
	}

	/**
	 * When XML mode is selected and the base class has already disabled OK, that stays. Otherwise
	 * OK is enabled only for a non-empty task name, overriding the base class's decision.
	 */
	protected void updateDialogComplete() {
		super.updateDialogComplete();

		if(buildFromXMLRadio.getSelection()){
			if(!getButton(Dialog.OK).getEnabled()){
				return;
			}
		}
		String taskName=taskNameBrowseText.getText();
		String lex=lexiconFileNameText.getText();
				
		getButton(Dialog.OK).setEnabled(valid(taskName));
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getFilterName());
	}

	/**
	 * Returns false when a saved setting needs the user's attention, so run() shows the dialog
	 * instead of building silently. It throws when no search criteria are set. A missing success
	 * flag counts as success.
	 */
	protected boolean init(){
		boolean all=true;
		if (getSearchCriteria()==null) throw new RuntimeException(Messages.getString("BuildLM.lm.no.filter"));

		String s;
		s=getProjectProperty("lm.build.successful");
		all=(s==null)?true:(new Boolean(s)).booleanValue();
		s=getProjectPathProperty("lm.build.using.xml");
		usingXML=(s==null)?false:((new Boolean(s)).booleanValue());
		// In XML mode, a saved XML file that no longer exists on disk forces the dialog. In every
		// other case xmlFile is read again with getProjectProperty.
		if(usingXML && (xmlFile=getProjectPathProperty("lm.build.xml"))!=null && 
				!new File(xmlFile).exists()){
			all=false;
		}else
			xmlFile=getProjectProperty("lm.build.xml");
		taskName=getProjectProperty("lm.build.taskname");
		// With no saved task name, the project name becomes the task name. A saved name is then
		// only checked for being non-empty.
		if(taskName==null|| taskName.length()==0){
			taskName=getAcceptableLanguageModelId(getSelectedProject().getName());
		}else if(!valid(taskName))
			all=false;
		lexFile=getProjectPathProperty("lm.build.lexicon");

		return all;
	}
	/**
	 * Listeners are notified and the model location is recorded only after success. The settings,
	 * success flag included, are stored either way, and that flag decides whether the next run()
	 * builds silently. The saved search criteria are cleared.
	 */
	protected void save(boolean successful){
		if(successful){
			// taskName already carries the ".pkg" suffix here because build() has run.
			String modelPath=defaultModelPath+File.separator+taskName;
            // A new listener instance is created from each configuration element's "class" on
            // every save. An exception from one listener is printed and the loop goes on to the
            // rest.
            IExtensionPoint ep=Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.modelBuildListener");
          if(ep!=null){
        	  IExtension[] extensions=ep.getExtensions();
	          for(int i=0;i<extensions.length;i++){
	        	  IConfigurationElement[] ce=extensions[i].getConfigurationElements();
            
	        	  for(int j=0;j<ce.length;j++){
	        		  try {
						Object o=ce[j].createExecutableExtension("class");
						if(o instanceof IModelBuildListener){
							((IModelBuildListener)o).modelBuilt("NAMEDENTITY",getSelectedProject().getFile(modelPath));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	  }
	          }
          }
          IdePlugin.setProjectProperty(getSelectedProject(), "data-NAMEDENTITY", getAcceptableLanguageModelName(true));
		}
        setProjectProperty("lm.build.successful", successful+"");
		setProjectPathProperty("lm.build.xml", (xmlFile==null)?"":xmlFile);
		setProjectProperty("lm.build.using.xml", usingXML+"");
		setProjectProperty("lm.build.taskname", (taskName==null)?"":(taskName+""));
		setProjectPathProperty("lm.build.lexicon", lexFile+"");
		setProjectProperty("lm.build.search.criteria", null); 
	}
	/**
	 * Entry point without the dialog. A RuntimeException from init() or build() is recorded as a
	 * failed build rather than propagated.
	 */
	public void run()
	{
		try {
			if(init()) {
				build();
				save(true);
			} else {
				// When the dialog is shown, okPressed() saves the outcome.
				int r=super.open();
			}
		} catch (RuntimeException e) {
			save(false);
			e.printStackTrace();
		}
	}
	/**
	 * init()'s result is ignored because the dialog is shown in any case. Any exception returns 1
	 * (Window.CANCEL) without opening it.
	 */
	public int open()
	{
		try {
			init();

			return super.open();
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Creates the model folder if needed and appends ".pkg" to the taskName field, which save()
	 * and later dialogs rely on. The trainer is then bound to the engine locale and the output
	 * file. The progress dialog runs the work without forking, with cancel allowed, and any
	 * failure is rethrown as RuntimeException so callers record it through save(false).
	 */
	protected void build()
	{
		File f=getFileInSelectedProject(defaultModelPath);
		if(!f.exists())
			f.mkdirs();
		final LMTrainer trainer;
		try {

			String locale = getLocaleFromPreferences();
			if(!taskName.endsWith(".pkg")){
				taskName=taskName+".pkg";
			}
			trainer=new LMTrainer(locale,f.getCanonicalPath()+File.separatorChar+taskName);

		} catch (IOException e) {
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.trainer")
					+e.toString());
		}
		if (trainer==null)
		{
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.trainer.error"));
		}

		final boolean doNotBuildFromXML =  
			(xmlFile == null
			|| xmlFile.length() == 0
			|| !usingXML);

		try {

			new ProgressMonitorDialog(getParentShell()).run(false,true,
				new BuildLMClosure6(this,trainer)
			);

		}catch(java.lang.reflect.InvocationTargetException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}catch(InterruptedException ee)
		{
			ee.printStackTrace();
			throw new RuntimeException(ee.toString());
		}

	}

	/**
	 * On OK, an empty task name shows an error and returns focus to the field, so the dialog stays
	 * open and okPressed() is not reached.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) { 
			if(!valid(taskNameBrowseText.getText())){
				MessageDialog.openError(getShell(),Messages.getString("BuildLM.lm.invalid.taskname"),
						Messages.getString("BuildLM.lm.invalid.taskname.rule"));
				taskNameBrowseText.setFocus();
			}else{
				super.buttonPressed(buttonId);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}
	/**
	 * The widget values must be copied into the fields first because build() and save() read only
	 * the fields. On failure the outcome is saved, the dialog is closed as cancelled and the
	 * exception is rethrown.
	 */
	protected void okPressed() {
        taskName = taskNameBrowseText.getText();
        lexFile = lexiconFileNameText.getText();
        xmlFile = xmlFileNameText.getText();
        usingXML = buildFromXMLRadio.getSelection();
    	try{
    		build();
			save(true);
    		super.okPressed();
    	}catch(RuntimeException e){
    		save(false);
    		super.cancelPressed();
    		throw e;
    	}
	}

	/**
	 * Only null and empty strings are rejected; whitespace or path characters pass.
	 */
	private boolean valid(String t){
		return (t!=null && t.length()>0);
	}

	protected String getFilterName() {
		return "LM Build";
	}
	
	/**
	 * Copies the user's filter into fresh criteria, adds the sentence-count and class-tree fields,
	 * and loads matching sentences. It returns each distinct parent class name except "ROOT" in
	 * first-seen order. An exception is printed and the names found up to that point are kept.
	 */
	protected String[] getVocabs() {
	    final String ALL                   = "__CRITERIA_ALL";

	    ArrayList vocabs=new ArrayList();

		SearchCriteria searchCriteria = new SearchCriteria();
		SearchCriteria filter    = getSearchCriteria();
		if(filter != null){
			SearchCriteria criteriaList = filter;
			List searchKeys = criteriaList.getSearches();
			Object value;
			for (int i=0; i<searchKeys.size(); i++) {
				String key = (String) searchKeys.get(i);
				value = criteriaList.getSearchValue(key);
				if (value instanceof org.eclipse.swt.widgets.List){
					List adsl = (List)value;
					for (int j=0; j<adsl.size(); j++){
						Object[] values = {adsl.get(j)};
						searchCriteria.setSearch(key,values[0]);
					}
				}
				else{
					searchCriteria.setSearch(key,value);
				}
			}
			SearchCriteria searchCriteria1=(SearchCriteria)searchCriteria.clone();
		}
		else{
		SearchCriteria searchCriteria1=(SearchCriteria)searchCriteria.clone();
	}

		searchCriteria.include("CONTEXT_TEXT_COUNT_SUM", ALL);
		searchCriteria.include("CLASS_TREE_EXTENSION", ALL);
		
		SentenceBuffer sentences=null;
		try{
			sentences=data.getSentences(searchCriteria);
			int numSentences=0;
			numSentences=sentences.size();
			for (int i=0;i<numSentences;i++){
				Extension ext=(Extension)sentences.get(i).get("CLASS_TREE_EXTENSION");
				String par=ext.getParent().trim();
				// indexOf keeps the list free of duplicates at the cost of a linear scan per
				// sentence.
				if(par!=null && par.compareTo("ROOT")!=0 && vocabs.indexOf(par)==-1){
					vocabs.add(par);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// toArray reuses this one-slot array when it is large enough. With no names it sets that
		// slot to null, so the result still has length one.
		String out[]={""};
		if(vocabs!=null)
			out=(String[])vocabs.toArray(out);

		return out;
	}
	/**
	 * Canonical path of the model folder with a trailing separator.
	 */
	protected String getDefaultModelPath() throws IOException {
		return getFileInSelectedProject(defaultModelPath).getCanonicalPath()+File.separator;			
	}

	/**
	 * The locale of the voice toolkit's current engine, trimmed, is the one passed to the trainer.
	 */
	public String getLocaleFromPreferences() {
		return VoiceToolkitPlugin.getDefault().getCurrentEngineLocale().trim();
	}

}
