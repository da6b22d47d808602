/*
 * Trains a language model from the selected project's sentences and records the build options as
 * project properties. init() loads the stored options into fields and returns false when they are
 * incomplete or the last build failed. The dialog area shows those fields, and okPressed() copies
 * the widgets back into them. build() configures an LMTrainer from the fields, then feeds it
 * sentences and trains it under a progress dialog. save() notifies model-build listeners on
 * success and always persists the options, so init() must run before the dialog opens or build()
 * runs.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.tools.lm.LMTrainer;
import com.ibm.nlutools.IModelBuildListener;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.util.SearchCriteriaUtil;
import com.ibm.nlutools.util.WordUtil;
import com.ibm.nlutools.utilities.UtilitiesPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class BuildLM extends AbstractBuildDialog {
	



	/**
	 * Filled by init() from getSearchCriteria(); init() throws if it is null, and save()
	 * serializes it into "lm.build.search.criteria".
	 */
	private SearchCriteria	searchCriteria = null;
	private String			searchCriteriaSerialized = null;
	
	/**
	 * Project-relative folder read from the "defaultpath_slm" project property. It is the
	 * trainer's output directory, the start folder for the baseform browser and the folder scanned
	 * for existing models.
	 */
	protected String defaultModelPath;
	

	/**
	 * Field copy of the task name; valid() accepts it only if it starts with "c" and has 2 to 8
	 * characters.
	 */
	private String taskName;
	Text taskNameBrowseText;
	/**
	 * Absolute baseform path; empty or null makes build() fall back to a default file in the model
	 * folder.
	 */
	private String baseform;
	Text baseformFileNameText;
	
	private boolean isCheckedBuildAix;
	private Button buildAix;
		
	/**
	 * Database of the selected project, read by getClasses() for the named-entity class list.
	 */
	private Data data = null;
	

	/**
	 * Resolves the model folder and the project database once, so a project must already be
	 * selected when the dialog is constructed.
	 */
	public BuildLM(Shell parentShell) {
		super(parentShell);
		defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(), "defaultpath_slm");
		data = getSelectedProjectDB();
	}

	
	/**
	 * Same as the one-argument constructor, but also passes the search criteria collection to the
	 * superclass.
	 */
	public BuildLM(Shell parentShell, Collection searchCriteria) {
		super(parentShell, searchCriteria);
		defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(), "defaultpath_slm");
		data = getSelectedProjectDB();
	}


	/**
	 * Fills the widgets from taskName, baseform and isCheckedBuildAix, so init() must have run
	 * first or the fields show blank or unchecked.
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite o1Composite = (Composite)super.createDialogArea(parent);
		image = ImageDescriptor
		.createFromURL(
				Platform.getBundle("com.ibm.nlutools.dialogs").getEntry( //$NON-NLS-1$
						"icons/LMBuild.gif")) //$NON-NLS-1$
						.createImage();
		this.getShell().setImage(image);


		// Build panel
		Group o1Group = new Group(o1Composite, SWT.NONE);
		o1Group.setText(Messages.getString("BuildLM.lm.output.model")); 
		o1Group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		o1Group.setLayout(new GridLayout());
		
		// task name
		Composite o1CompositeOne = new Composite(o1Group, SWT.NONE);
		o1CompositeOne.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout o1GridLayout = new GridLayout();
		// Three columns: label, text field and browse button.
		o1GridLayout.numColumns = 3;
		o1CompositeOne.setLayout(o1GridLayout);
		Label o1LabelOne = new Label(o1CompositeOne, SWT.NONE);
		o1LabelOne.setText(Messages.getString("BuildLM.lm.task.name")); 
		o1LabelOne.setToolTipText(Messages.getString("BuildLM.lm.task.rule"));
		taskNameBrowseText = new Text(o1CompositeOne, SWT.BORDER);
		taskNameBrowseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		taskNameBrowseText.setText(taskName == null ? "" : taskName); 
		

        final Button o1One = new Button(o1CompositeOne, SWT.NONE);
        o1One.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        o1One.setText(Messages.getString("BuildLM.lm.task.browse")); 
		o1One.setToolTipText(Messages.getString("BuildLM.lm.task.browse.tip"));

		// baseform file
		Composite o1CompositeSix = new Composite(o1Group, SWT.NONE);
		o1CompositeSix.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		GridLayout o1GridSixLayout = new GridLayout();
		o1GridSixLayout.numColumns = 3;
		o1CompositeSix.setLayout(o1GridSixLayout);
		
		Label buildBaseformLabel = new Label(o1CompositeSix, SWT.NONE);
		buildBaseformLabel.setText(Messages.getString("BuildLM.lm.task.browse.baseform"));  //$NON-NLS-1$
		buildBaseformLabel.setToolTipText(Messages.getString("BuildLM.lm.task.browse.baseform..tip"));  //$NON-NLS-1$
		baseformFileNameText = new Text(o1CompositeSix, SWT.BORDER);
		baseformFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		baseformFileNameText.setText(baseform == null ? "" : baseform);		 //$NON-NLS-1$

        final Button o1SixButton = new Button(o1CompositeSix, SWT.NONE);
        o1SixButton.setText(Messages.getString("BuildLM.lm.browse.baseform")); 
		o1SixButton.setToolTipText(Messages.getString("BuildLM.lm.browse.baseform.tip"));
		

		// The checkbox is added to the outer composite, so it appears below the output group
		// rather than inside it.
		buildAix = new Button(o1Composite, SWT.CHECK);
		buildAix.setText(Messages.getString("BuildLM.lm.build.aix"));
		buildAix.setSelection(isCheckedBuildAix);
		buildAix.setToolTipText(Messages.getString("BuildLM.lm.build.aix.tip"));

		o1SixButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
				try {
					// Creating the folder lets the file dialog start there even before any model
					// has been built.
					File lmDir = getFileInSelectedProject(defaultModelPath);
					lmDir.mkdirs();
					fileDialog.setFilterPath(lmDir.getCanonicalPath());
					// The first filter entry shows both baseform extensions together; the second
					// shows every file.
					fileDialog.setFilterExtensions(new String[] {"*.pbs;*.pbsp","*.*"}); //$NON-NLS-2$ //$NON-NLS-1$
					String result = fileDialog.open();
					if (result != null) {
						File reference = new File(result);
						baseformFileNameText.setText(reference.getCanonicalPath());
					}
				} catch (IOException e) {
					// The listener cannot throw a checked exception, so a failure to resolve the
					// canonical path is rethrown unchecked.
					throw new RuntimeException(e.toString());
				}
			}
		});

		// Every edit re-runs validation so the OK button follows the current text.
		baseformFileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {

				updateDialogComplete();
			}
		});


		
		o1One.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				ElementListSelectionDialog dialog2 = new ElementListSelectionDialog(parent.getShell(), new LabelProvider());
				dialog2.setMultipleSelection(false);
				dialog2.setTitle(Messages.getString("BuildLM.lm.title"));  
				dialog2.setEmptyListMessage(Messages.getString("BuildLM.lm.no.lms"));  
				dialog2.setMessage(Messages.getString("BuildLM.lm.select.lm"));  
				// Offers the models already found in the model folder.
				dialog2.setElements(getExistingLanguageModels());
				// Preselects the id derived from the project name; for example, project "travel"
				// gives "ctravel".
				dialog2.setInitialSelections(new String[] { getAcceptableLanguageModelId(getSelectedProject().getName()) });
				if (dialog2.open() == Window.OK) {
					// An empty result is possible even after OK, so the length is checked before
					// reading the first element.
					if (dialog2.getResult().length > 0) {
						taskNameBrowseText.setText((String)dialog2.getResult()[0]);
					}
				}
			}
		});

		taskNameBrowseText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				updateDialogComplete();
			}
		});

		return o1Composite;
	}


	/**
	 * Joins the model folder and taskName. With forProject true, folder "lm" and task "cabc", the
	 * result is "project:/lm/cabc"; otherwise the folder's canonical file-system path plus the
	 * platform separator is used. An IOException becomes an unchecked exception.
	 */
	protected String getAcceptableLanguageModelName(boolean forProject) {
		try {
						return (forProject 
							? "project:/" + defaultModelPath + "/" 
							: getFileInSelectedProject(defaultModelPath + "/").getCanonicalPath() + File.separator
							) 
						+ taskName;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns only the grammar folder with a trailing separator, either as a "project:/" reference
	 * or as a canonical file-system path; no task name is appended.
	 */
	protected String getAcceptableFSGName(boolean forProject) {
		try {
						return (forProject 
								? "project:/fsg/" 
								: getFileInSelectedProject("fsg").getCanonicalPath() + File.separator
							);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}


	/**
	 * A model counts as present when "X.tid" sits next to a file or directory named X, or when a
	 * directory X has a sibling "X.tid". Both forms map to X, and the set keeps each model once.
	 */
	@SuppressWarnings("unchecked")
	protected Object[] getExistingLanguageModels() {
		Set set = new HashSet();
		String[] filter = getFileInSelectedProject(defaultModelPath).list(new FilenameFilter() {
		public boolean accept(File dir, String name) {
				try {
					return ((name.endsWith(".tid") && new File(dir.getCanonicalPath() + File.separator + WordUtil.head(name, ".tid")).exists())   //$NON-NLS-1$
							|| (new File(dir.getCanonicalPath() + File.separator + name).isDirectory() && new File(dir.getCanonicalPath() + File.separator + name + ".tid").exists()));   //$NON-NLS-1$
				} catch (IOException e) {
					// A name whose path cannot be resolved is skipped rather than failing the
					// whole listing.
					return false;
				}
			}
		});
		// list() returns null when the model folder does not exist, and the null check turns that
		// into an empty result.
		for (int i = 0; filter != null && i < filter.length; i++) {
			set.add(filter[i].endsWith(".tid") ? WordUtil.head(filter[i], ".tid") : filter[i]);	   //$NON-NLS-1$ //$NON-NLS-2$
		}
		return set.toArray();
	}


	/**
	 * Derives a task id of at most 8 characters starting with "c". "project1" becomes "c" +
	 * "project" = "cproject", and "calendarX" keeps its "c" and is cut to "calendar". A null or
	 * empty id gives null, and "c" alone stays "c", which valid() rejects.
	 */
	protected static String getAcceptableLanguageModelId(String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		boolean startsWithC = id.startsWith("c");   //$NON-NLS-1$
		return (startsWithC ? "" : "c") + (id.length() > (startsWithC ? 8 : 7) ? id.substring(0, (startsWithC ? 8 : 7)) : id);   //$NON-NLS-1$ //$NON-NLS-2$ 
	}


	/**
	 * The superclass decides first, and this method can only turn OK off, never back on. The
	 * baseform field is not checked, so leaving it empty is accepted.
	 */
	protected void updateDialogComplete() {
		super.updateDialogComplete();
		if (!getButton(IDialogConstants.OK_ID).getEnabled()) {
			return;
		}
		String taskName = taskNameBrowseText.getText();
		String baseform  = baseformFileNameText.getText(); // allow no baseform
		boolean baseformIsDirectory = new File(baseform).isDirectory();

		boolean enable = valid(taskName);
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getFilterName());
	}

	/**
	 * Throws when there are no search criteria or no template directory. Returns false, so the
	 * dialog is shown instead of a direct build, when the stored build failed, the stored XML file
	 * is gone, the stored task name is invalid or the baseform lookup throws.
	 */
	protected boolean init() {
		if ((searchCriteria = getSearchCriteria()) == null) { 
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.filter"));  
		}
		if (UtilitiesPlugin.getTemplateDir() == null) {
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.utilties.plugin"));  
		}
		
		boolean result = true;

		// Initialize the project persistent options
		boolean successfulBuild;
		String successfulBuildS;
		// A missing flag counts as success, so a project that has never been built can build
		// directly from derived defaults.
		if ((successfulBuildS = getProjectProperty("lm.build.successful")) == null) {
			successfulBuild = true;
		} else {
			successfulBuild = Boolean.valueOf(successfulBuildS).booleanValue();
		}
		String buildAix;
		// Boolean.valueOf yields true only for "true" in any case; any other stored text reads as
		// false.
		isCheckedBuildAix = (buildAix = getProjectProperty("lm.build.aix")) == null ? false : Boolean.valueOf(buildAix).booleanValue();

		String usingXMLS;
		usingXML = (usingXMLS = getProjectPathProperty("lm.build.using.xml")) == null ? false : Boolean.valueOf(usingXMLS).booleanValue();
		// usingXML and xmlFile belong to the superclass. Using XML with a stored path whose file
		// no longer exists marks the options incomplete; otherwise xmlFile is reread with
		// getProjectProperty.
		if (usingXML && (xmlFile = getProjectPathProperty("lm.build.xml")) != null && !new File(xmlFile).exists()) {
			successfulBuild = false;
		} else {
			xmlFile = getProjectProperty("lm.build.xml");
		}

		// A missing or empty name is replaced by the id derived from the project name and is not
		// re-validated here; only a stored non-empty name can fail valid().
		if ((taskName = getProjectProperty("lm.build.taskname")) == null || taskName.length() == 0) {
			taskName = getAcceptableLanguageModelId(getSelectedProject().getName());
		} else if (!valid(taskName)) {
			successfulBuild = false;
		}
		try {
			baseform = getProjectPathProperty("lm.build.baseform");
			if (baseform == null || baseform.length() == 0) {
				// Without a stored baseform, it looks for "<project name>.pbs" in the model folder
				// and uses that file's location when it exists; otherwise an empty file of that
				// name is created.
				IFile lmPBS = getSelectedProject().getFile(defaultModelPath + File.separator + getSelectedProject().getName() + ".pbs");
				if (lmPBS.exists()) {
					baseform = lmPBS.getLocation().toOSString();
				} else {
					// create an empty baseform file
					byte[] emptyContents = new byte[0];
					lmPBS.create(new ByteArrayInputStream(emptyContents), true, new NullProgressMonitor());
				}
				
			} 
		} catch (Exception e) {
			// Any failure while resolving or creating the baseform clears it and marks the options
			// incomplete.
			successfulBuild = false;
			baseform = null;
		}
		
		if (!successfulBuild) {
			result = false;
		}
		return result;
	}

	/**
	 * Runs after every build attempt with its outcome. The options are persisted either way, so
	 * the dialog reopens with what was last entered.
	 */
	protected void save(boolean success) {
		if (success) {

			String contentsFileAndPath = defaultModelPath + File.separator + taskName;
			// Each contributed listener class is instantiated and told that the "NAMEDENTITY"
			// model at <model folder>/<taskName> was built.
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.modelBuildListener");  //$NON-NLS-1$
			if (ep != null) {
				IExtension[] extensions = ep.getExtensions();
				for (int i=0; i<extensions.length; i++) {
					IConfigurationElement[] ce = extensions[i].getConfigurationElements();
					for (int j=0; j<ce.length; j++) {
						try {
							Object o = ce[j].createExecutableExtension("class");  //$NON-NLS-1$
							if (o instanceof IModelBuildListener) {
								((IModelBuildListener)o).modelBuilt(
										"NAMEDENTITY",  
										getSelectedProject().getFile(contentsFileAndPath));	
							}
						} catch (Exception e) {
							// A failing listener is only printed, so the remaining listeners are
							// still notified.
							e.printStackTrace();
						}
					}
				}
			}

			// Records project-relative references to the new model and the grammar folder for
			// other parts of the project to read.
			String sentenceFileName = getAcceptableLanguageModelName(true);
			IdePlugin.setProjectProperty(getSelectedProject(), 
					"data-NAMEDENTITY",
					sentenceFileName);

			String grammarFileName =getAcceptableFSGName(true);
			IdePlugin.setProjectProperty(getSelectedProject(), 
					"data-FSG",
					grammarFileName);

		}
		setProjectProperty("lm.build.successful", "" + success);
		// Nulls are stored as empty strings, which init() treats as "not set" for the task name
		// and baseform.
		setProjectPathProperty("lm.build.xml", xmlFile == null ? "" : xmlFile);
		setProjectProperty("lm.build.using.xml", "" + usingXML);
		setProjectProperty("lm.build.taskname", taskName == null ? "" : taskName + "");
		setProjectPathProperty("lm.build.baseform", baseform == null ? "" : baseform);
		setProjectProperty("lm.build.aix", "" + isCheckedBuildAix);
		String serialized = SearchCriteriaUtil.serialize(searchCriteria);
		System.out.println("BuildLM.save() - search criteria - " + serialized);
		setProjectProperty("lm.build.search.criteria", serialized);
	}


	/**
	 * Headless entry point: builds directly when the stored options are complete, otherwise opens
	 * the dialog. save(true) runs only after a direct build; the dialog saves the options itself
	 * when OK is pressed.
	 */
	public void run() {
		System.out.println("BuildLM.run()");
		try {
			if (init()) {
				build();
				save(true);
			} else {
				super.open();
			}
		} catch (RuntimeException e) {
			// Any unchecked failure from init(), build() or the dialog records an unsuccessful
			// build, so the next init() returns false and the dialog opens instead of a direct
			// build.
			save(false);
			e.printStackTrace();
		}
	}

	/**
	 * The result of init() is ignored, so the dialog always opens with the loaded values. Only
	 * NoProjectSelectedException is turned into CANCEL; other unchecked exceptions propagate.
	 */
	public int open() {
		try {
			init();	
			return super.open();
		} catch (NoProjectSelectedException e) {
			e.printStackTrace();
			return Window.CANCEL;
		}
	}


	/**
	 * Reads taskName, baseform, isCheckedBuildAix, usingXML and xmlFile from the fields, which
	 * init() or okPressed() must have set. Any failure surfaces as a RuntimeException, which
	 * callers turn into save(false).
	 */
	protected void build()  {
		File destFile = getFileInSelectedProject(defaultModelPath);
		if (!destFile.exists()) {
			destFile.mkdirs();
		}
		String taskid;
		LMTrainer trainer = null;  
		
		
		try {		    	
			taskid = taskName;
			trainer = new LMTrainer(taskid, destFile.getCanonicalPath());

			// With no baseform, it uses "xxx.pbs" in the model folder, created empty if absent.
			// The chosen path is stored in the field, so save() persists it.
			if (baseform == null || baseform.length() == 0) {				
				IFile lmPBS = getSelectedProject().getFile(defaultModelPath + File.separator + "xxx" + ".pbs");
				if (!lmPBS.exists()) {
					byte[] emptyContents = new byte[0];
					ByteArrayInputStream emptyInputStream = new ByteArrayInputStream(emptyContents);
					try {
						lmPBS.create(emptyInputStream, true, new NullProgressMonitor());
					} catch (Exception e) {
						baseform = null;
					}
				}
				baseform = lmPBS.getLocation().toOSString();
			} else {
				File newFile = new File(baseform);
				if (!newFile.exists()) {
					// A user-named baseform that does not exist is created empty before the
					// trainer is given its path.
					newFile.createNewFile();
				}
			} 

			trainer.setBaseformFile(baseform);
			System.out.println("BuildLM.build() - using baseform " + trainer.getBaseformFile());
			trainer.setGrammarDir(getFileInSelectedProject("fsg").getCanonicalPath());
			System.out.println("BuildLM.build() - using grammar dir - " + trainer.getGrammarDir());
			trainer.setAcousticModel(getFileInSelectedProject("namedentity/vebus42").getCanonicalPath());
			System.out.println("BuildLM.build() - using acoustic model - " + trainer.getAcousticModel());
			trainer.setTemplateDir(UtilitiesPlugin.getTemplateDir().getAbsolutePath());
			System.out.println("BuildLM.build() - using template dir - " + trainer.getTemplateDir());

			// Passes the project's class names, with ROOT removed, as the required named entities.
			trainer.requireNamedEntity(getClasses());
			System.out.println("BuildLM.build() - build for aix " + isCheckedBuildAix);
			trainer.setBuildAix(isCheckedBuildAix);
		} catch (IOException e) {
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.trainer")   
					+ e.toString());
		}
		if (trainer == null) {
			throw new RuntimeException(Messages.getString("BuildLM.lm.no.trainer.error"));  
		}

		final LMTrainer trainer2 = trainer;
		
		boolean buildAll = (xmlFile == null || xmlFile.length() == 0) || !usingXML;

		try {
			// fork=false runs the work on the UI thread, and cancelable=true lets the user cancel
			// the progress dialog.
			new ProgressMonitorDialog(getParentShell()).run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					try {
						// Four units of work, one reported after each stage: start, obtaining
						// sentences, adding them and training.
						pm.beginTask(Messages.getString("BuildLM.lm.building.model"), 4);  
						pm.worked(1);
						if (isUsingFilterNavigator()) {
							pm.subTask(Messages.getString("BuildLM.lm.connecting.database"));  //$NON-NLS-1$
						} else {
							pm.subTask(Messages.getString("BuildLM.lm.parsing.sentences"));  //$NON-NLS-1$
						}
						SentenceIterator iter = getSentenceIterator();
						pm.worked(1);
						pm.subTask(Messages.getString("BuildLM.lm.adding.sentences"));  //$NON-NLS-1$
						// The iterator exposes its current sentence through getters and advances
						// with next(), so next() must come after the reads. A null context selects
						// the overload without context.
						while (iter.hasNext()) {
							// add the sentence to the trainer
							if (iter.getContext() == null) {
								trainer2.addSentence(iter.getClassedSentence(), iter.getWeight());								
							} else {
								trainer2.addSentence(iter.getClassedSentence(), iter.getContext(), iter.getWeight());								
							}
							iter.next();
						}
						pm.worked(1);
						pm.subTask(Messages.getString("BuildLM.lm.training.model"));  
						trainer2.train();
						pm.worked(1);
						pm.done();
					} catch (Throwable t) {
						// A missing-grammars failure opens a dialog listing the missing files,
						// another ModelBuildException shows its code and message, and any other
						// Throwable is only printed. Every case then cancels the monitor and
						// rethrows.
						if (t instanceof ModelBuildException) {
							if (t instanceof MissingRequiredGrammarsException) {
								final MissingRequiredGrammarsException m = (MissingRequiredGrammarsException)t;
								new MissingGrammarsDialog(this, getShell(), 
									Messages.getString("BuildLM.lm.failed.build.lm"),  //$NON-NLS-1$
									null,
									Messages.getString("BuildLM.lm.required.files.missing") + m.getGrammarDir() + Messages.getString("BuildLM.lm.missing.files.list")  //$NON-NLS-1$
									, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0, m).open();
							} else {
								MessageDialog.openError(getShell(), Messages.getString("BuildLM.lm.failed.build.lm.error"),  
										Messages.getString("BuildLM.lm.error.prefix") + ((ModelBuildException)t).code() + " " + t.getLocalizedMessage()); 
								}
						} else {
							t.printStackTrace();
						}
						pm.setCanceled(true);
						throw new RuntimeException(t.toString());
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString()); 
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * Pressing OK with an invalid task name shows the naming rule and keeps the dialog open with
	 * focus on the name field; every other button goes to the superclass.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID && !valid(taskNameBrowseText.getText())) {
			MessageDialog.openError(getShell(), 
					Messages.getString("BuildLM.lm.invalid.taskname"),  //$NON-NLS-1$
					Messages.getString("BuildLM.lm.invalid.taskname.rule"));  
			taskNameBrowseText.setFocus();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	
	/**
	 * Copies every widget into its field before build() and save() read them; xmlFileNameText and
	 * buildFromXMLRadio come from the superclass.
	 */
	protected void okPressed() {
		
		taskName = taskNameBrowseText.getText();
		baseform  = baseformFileNameText.getText();
		xmlFile = xmlFileNameText.getText();
		isCheckedBuildAix = buildAix.getSelection();
		usingXML = buildFromXMLRadio.getSelection();
		try {
			build();
			save(true);
			super.okPressed();
			
		} catch (RuntimeException e) {
			// On failure the options are saved as unsuccessful and the dialog closes as cancelled
			// before the exception propagates.
			save(false);
			super.cancelPressed();
			throw e;
		}
	}
	
	/**
	 * "cabc" passes, while "c" (too short), "abc" (no leading c) and "c12345678" (9 characters)
	 * fail; null fails too.
	 */
	private boolean valid(String taskName) {
		return (taskName != null 
				&& taskName.startsWith("c") 
				&& taskName.length() > 1
				&& taskName.length() < 9);
	}
	
	
	
	
	protected String getFilterName() {
		// Used as the shell title by configureShell().
		return "LM Build";
	}


	protected String[] getClasses() {
    	try {
	        // Loads the class vocabulary from the project database; each entry's spelling becomes
	        // one class name.
	        Collection classes = data.getVocab("CLASS_TREE", 3);
			// drop the ROOT category
    		VocabResult ROOT = null;
    		Iterator it = classes.iterator();
    		while (it.hasNext()) {
    			// Finds the entry spelled "ROOT" so it can be removed before the names are copied.
    			VocabResult next = (VocabResult)it.next();
    			if (next.getSpelling().equals("ROOT"))
    				ROOT = next;
    		}
    		if (ROOT!=null)
    			classes.remove(ROOT);
			// The array is sized after the removal, so its length matches the remaining entries.
			String[] c = new String[classes.size()];
			int i = 0;
			it = classes.iterator();
			while (it.hasNext()) {
				VocabResult next = (VocabResult)it.next();
				c[i++] = next.getSpelling();
			}
	        return c;
		} catch (DataAccessException e) {
	        // Return an empty array when there's a problem.
			return new String[0];
		}
	}
	
	/**
	 * Canonical path of the model folder with a trailing separator; an IOException propagates to
	 * the caller.
	 */
	protected String getDefaultModelPath() throws IOException {
		return getFileInSelectedProject(defaultModelPath).getCanonicalPath() + File.separator;
	}
}
