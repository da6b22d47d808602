/*
 * Provides an SWT view for testing a workspace project's models against a typed phrase, a file of
 * phrases or live speech, with each message and result appended as a row to a one-column table.
 * Choosing a project in the project combo runs projectComboChanged, which loads the AC and
 * named-entity models through loadModels and fills the context combo from the project's data
 * connection. startTest then reads the checkboxes and radio buttons and chooses a path: direct
 * calls to testNamedEntity and testAC, a background file thread, or copying pool and task files
 * before connect and startReco drive the speech engine. Shared fields carry state between these
 * steps: acModel, contextString, nluData, fTesting, poolFiles and engineVocabsDir. The last five
 * phrases and file names are kept in the plugin's dialog settings as five-slot arrays and copied
 * back into the combos.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.models.Classifier;
import com.ibm.nlutools.models.ClassifierResult;
import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;
import com.ibm.voicetools.engines.EngineNLUTestInterface;
import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * Fields without the private modifier, such as table, fTesting and most buttons, can also be read
 * and changed by other classes in this package, such as the listener objects that
 * createPartControl builds with this view.
 */
public class ModelTestToolView extends ViewPart {

	/**
	 * The table's only column; addResultString packs it after each new row so that it widens to
	 * fit the longest result.
	 */
	private TableColumn tableColumn;
	
	Table table;

	/**
	 * Canonical path of the engine's vocabs folder, set while pool files are copied for a speech
	 * test and used again by stopReco to find the copies it deletes.
	 */
	private String engineVocabsDir;

	/**
	 * Files taken from the project's pools folder, or from its single subfolder. stopReco deletes
	 * the engine-side copies of exactly these files.
	 */
	private File[] poolFiles;

	/**
	 * Context chosen when startTest last ran. It is put in front of the text sent to the
	 * named-entity model, and testNamedEntity compares it with "<NONE>" to decide how many leading
	 * words to skip.
	 */
	String contextString;
	
	Button micButton;

	/**
	 * Shown on the mic button while the engine reports the listening state. micOffImage is shown
	 * at start and again after an engine error.
	 */
	private Image micOnImage;

	Image micOffImage;

	Button browseButton;

	Combo fileNameCombo;

	private Combo contextCombo;

	private Composite modelComposite;

	Button saveAsButton;

	Button clearButton;

	private Button stopButton;

	Button startButton;

	private Button testWithFileButton;

	private Button reloadButton;

	Button testWithStringButton;

	Button NamedEntityModelCheckbox;

	Button ACModelCheckbox;

	private List resultsList;

	Combo testStringCombo;

	Button testWithSpeechButton;

	private Label testResultsLabel;

	private Label infoLabel;

	private Combo projectCombo;

	/**
	 * Model paths read from the project properties "data-AC" and "data-NAMEDENTITY". Each is null
	 * when the property is not set, and loadModels then reports the model as undefined.
	 */
	private String ACModelName;

	private String NamedEntityModelName;

	/**
	 * True while a test runs. It is set when the engine reports listening and cleared when a
	 * string test finishes, when a file test cannot start, or when the engine reports an error.
	 */
	boolean fTesting = false;

	/**
	 * Static, so every instance of this view shares it; each call to connect replaces it.
	 */
	private static LexiconManager manager = null;

	private static EngineNLUTestInterface nluReco = null;

	private EngineNLUTestListener listener = null;

	/**
	 * Data access object for the selected project. It stays null when the project has no valid
	 * connection, and in that case the context combo is left empty.
	 */
	private Data nluData = null;

	/**
	 * Slot count of both stored history arrays. Every array this class writes has exactly this
	 * many entries, with "" marking unused slots, and the reading loops rely on that length.
	 */
	private static int NUM_TO_SAVE = 5;

	/**
	 * Plugin dialog settings holding the arrays "testWithTextStrings" and "testWithTextFiles";
	 * they are kept between sessions.
	 */
	private IDialogSettings settings;

	/**
	 * Set by loadModels and cleared by unloadModels. testAC calls classify on it, so AC tests need
	 * a successful load first.
	 */
	private AC acModel = null;

	/**
	 * Both workspace listeners are kept only so dispose can unregister them.
	 */
	private IResourceChangeListener resourceDeleteListener = null;

	private IResourceChangeListener resourceAddListener = null;
	
	public ModelTestToolView() {
		// Settings are fetched before any widget exists, because loadModels and startTest reach
		// the history methods that read them.
		settings = ModelTestToolPlugin.getDefault().getDialogSettings();
	}
	
	/**
	 * Sets nluData for the given project: null when the project's connection is not valid,
	 * otherwise the data DAO. A null project or an exception leaves nluData as it was, and the
	 * exception is only printed.
	 */
	private void startConnection(IProject inProject) {
		
		try {
			if (inProject != null) {
				try {
					if (!IdePlugin.isValidConnection(inProject)) {
						nluData = null;
					} else {
						// The connection goes into the static DAOFactory field, which all code
						// reading that field shares, before the factory is asked for the data DAO.
						DAOFactory.conn = IdePlugin.getProjectConnection(inProject);
						nluData = DAOFactory.getDataDAO();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates the controls of this view.
	 */
	public void createPartControl(Composite parent) {

		// All controls sit in one scrolled composite. Near the end, its minimum size is set from
		// the content's computed size, so scroll bars appear when the view is smaller than the
		// controls.
		ScrolledComposite sc1 = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL);

		GridData gd = new GridData(GridData.FILL_BOTH);
		sc1.setLayoutData(gd);

		final Composite optionsComposite = new Composite(sc1, SWT.NONE);

		GridLayout gridLayout1 = new GridLayout();
		// Two columns: the project/context block and the options group share the first row, and
		// later widgets span both columns.
		gridLayout1.numColumns = 2;
		optionsComposite.setLayout(gridLayout1);
		sc1.setContent(optionsComposite);
		
		Composite projectSelectComposite = new Composite(optionsComposite, SWT.NONE);
		projectSelectComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL));
		projectSelectComposite.setLayout(new GridLayout());

		Label projectLabel = new Label(projectSelectComposite, SWT.WRAP);
		projectLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		projectLabel.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.NLU_Projects_1"));

		// Create combo box for projects and populate with projects
		projectCombo = new Combo(projectSelectComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		projectCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// Every change of project selection reloads the models and refills the contexts.
		projectCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				projectComboChanged();
			}
		});

		// A project is listed only if it has the NLU nature and a valid connection. Its name is
		// both the item text and the data key, so getData(getItem(index)) returns the IProject
		// again.
		IProject projArray[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int x = 0; x < projArray.length; x++) {
			IProject proj = projArray[x];
			try {
				if (proj != null) {
					if (proj.hasNature("com.ibm.nlutools.NLUNature")) {
						if (IdePlugin.isValidConnection(proj)) {
							projectCombo.add(proj.getName());
							projectCombo.setData(proj.getName(), proj);
						}
					}
				}
			} catch (CoreException ce) {
				// hasNature throws CoreException for a project that does not exist or is closed;
				// that project is skipped and the loop goes on.
				ce.printStackTrace();
			}
		}

		projectCombo.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.projects"));

		Label contextLabel = new Label(projectSelectComposite, SWT.WRAP);
		contextLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		contextLabel.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Context"));

		contextCombo = new Combo(projectSelectComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		contextCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		contextCombo.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.context"));

		Group testingComposite = new Group(optionsComposite, SWT.NONE);
		testingComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		testingComposite.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Options_2")); //$NON-NLS-1$ //$NON-NLS-2$
		GridLayout gridLayout = new GridLayout();
		// Four columns: each radio button takes the first one, and its input spans the other
		// three, or two plus the Browse button in the file row.
		gridLayout.numColumns = 4;
		testingComposite.setLayout(gridLayout);

		testWithSpeechButton = new Button(testingComposite, SWT.RADIO);
		testWithSpeechButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Test_With_Speech_3"));
		GridData gd_1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd_1.horizontalSpan = 1;
		testWithSpeechButton.setLayoutData(gd_1);
		testWithSpeechButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.testWithSpeech"));

		testWithSpeechButton.addSelectionListener(new SpeechModeSelectionListener(this));

		micButton = new Button(testingComposite, SWT.NONE);
		GridData micButton_1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
		micButton_1.horizontalSpan = 3;
		micButton.setLayoutData(micButton_1);
		micOffImage = ImageDescriptor.createFromFile(ModelTestToolPlugin.class, "images/micoff.gif").createImage();
		micOnImage = ImageDescriptor.createFromFile(ModelTestToolPlugin.class, "images/micon.gif").createImage();
		micButton.setImage(micOffImage);
		micButton.setEnabled(false);
		micButton.setSize(micButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		micButton.addSelectionListener(new MicToggleListener(this));
		micButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.startListening"));
		
		testWithStringButton = new Button(testingComposite, SWT.RADIO);
		testWithStringButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Test_With_String_5"));
		// String mode is the starting mode, so the typed phrase is what a first Start or Enter
		// tests.
		testWithStringButton.setEnabled(true);
		testWithStringButton.setSelection(true);

		testWithStringButton.addSelectionListener(new StringModeSelectionListener(this));

		testWithStringButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.testWithString"));

		testStringCombo = new Combo(testingComposite, SWT.NONE);
		
		GridData testStringCombo_1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		testStringCombo_1.horizontalSpan = 3;
		testStringCombo.setLayoutData(testStringCombo_1);

		testStringCombo.addTraverseListener(new TraverseListener() {

			// Setting detail to TRAVERSE_NONE cancels the traversal, so Return runs the test
			// instead of moving focus or pressing a default button.
			public void keyTraversed(TraverseEvent e) {
				// Perform the test if user pressed Enter key.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_NONE;
					
					startTest();
				}
			}
		});

		testStringCombo.setEnabled(true);
		testStringCombo.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.text"));

		testWithFileButton = new Button(testingComposite, SWT.RADIO);
		testWithFileButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Test_from_File_6"));

		testWithFileButton.addSelectionListener(new FileModeSelectionListener(this));

		testWithFileButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.testWithFile"));

		fileNameCombo = new Combo(testingComposite, SWT.NONE);
		
		GridData fileNameCombo_1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		fileNameCombo_1.horizontalSpan = 2;
		fileNameCombo.setLayoutData(fileNameCombo_1);
		// Disabled at start because string mode is the mode selected first.
		fileNameCombo.setEnabled(false);
		fileNameCombo.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.fileName"));

	    
		browseButton = new Button(testingComposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browseButton.setText(JFaceResources.getString("openBrowse"));
		browseButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.browse"));

		browseButton.addSelectionListener(new BrowseTestFileListener(this));

		Label modelLabel = new Label(optionsComposite, SWT.NONE);
		GridData modelLabel_1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		modelLabel_1.horizontalSpan = 2;
		modelLabel.setLayoutData(modelLabel_1);
		modelLabel.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Check_model_to_test._8"));

		modelComposite = new Composite(optionsComposite, SWT.NONE);
		optionsComposite.setLayoutData(new GridData(GridData.BEGINNING));

		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 3;
		modelComposite.setLayout(gridLayout3);

		NamedEntityModelCheckbox = new Button(modelComposite, SWT.CHECK);
		GridData namedEntityModelCheckbox_2 = new GridData();
		NamedEntityModelCheckbox.setLayoutData(namedEntityModelCheckbox_2);
		NamedEntityModelCheckbox.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Load_Named_Entity_model_9"));
		
		NamedEntityModelCheckbox.setEnabled(true);
		NamedEntityModelCheckbox.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.namedEntityModel"));

		NamedEntityModelCheckbox.addSelectionListener(new NamedEntityModelCheckboxListener(this));

		ACModelCheckbox = new Button(modelComposite, SWT.CHECK);
		GridData ACModelCheckbox_3 = new GridData();
		ACModelCheckbox.setLayoutData(ACModelCheckbox_3);
		ACModelCheckbox.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Action_Classification_model_10"));
		
		ACModelCheckbox.setEnabled(true);
		ACModelCheckbox.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.ACModel"));
		
		ACModelCheckbox.addSelectionListener(new ACModelCheckboxListener(this));

		reloadButton = new Button(modelComposite, SWT.NONE);
		reloadButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Reload_Models_11"));

		reloadButton.addSelectionListener(new ReloadModelsListener(this));

		reloadButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.reload"));

		Label testResultsLabel = new Label(optionsComposite, SWT.NONE);
		GridData testResultsLabel_1 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		testResultsLabel_1.verticalSpan =2;
		testResultsLabel_1.horizontalSpan = 2;
		testResultsLabel.setLayoutData(testResultsLabel_1);
		testResultsLabel.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Test_Results_12"));

		// Each call to addResultString adds one row holding one message or result.
		table = new Table(optionsComposite, SWT.BORDER);

		GridData gd3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gd3.horizontalSpan = 2;
		// A fixed height hint keeps the table's preferred height bounded, so the scrolled
		// content's minimum height does not grow with the number of results.
		gd3.heightHint = 200;
		table.setLayoutData(gd3);

		this.tableColumn = new TableColumn(table, SWT.NONE);
		
		Composite buttonsComposite = new Composite(optionsComposite, SWT.NONE);

		GridData gd2 = new GridData(GridData.GRAB_HORIZONTAL);
		gd2.horizontalSpan = 2;
		buttonsComposite.setLayoutData(gd2);

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.makeColumnsEqualWidth = true;
		gridLayout2.numColumns = 4;
		buttonsComposite.setLayout(gridLayout2);

		startButton = new Button(buttonsComposite, SWT.NONE);
		startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
		startButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		startButton.addSelectionListener(new StartStopListener(this));
		// Stays disabled until loadModels loads at least one model.
		startButton.setEnabled(false);
		startButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.runTest"));
		
		saveAsButton = new Button(buttonsComposite, SWT.NONE);
		saveAsButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		saveAsButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Save_As..."));

		saveAsButton.addSelectionListener(new SaveResultsListener(this));
		saveAsButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.saveAs"));

		clearButton = new Button(buttonsComposite, SWT.NONE);
		clearButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		clearButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Clear"));
		clearButton.addSelectionListener(new ClearResultsListener(this));

		clearButton.setToolTipText(ModelTestToolPlugin.getResourceString("Tooltip.clear"));

		// Selecting the first project starts the first model load; select sends no modify event
		// here, so the listener's work is started directly.
		projectCombo.select(0);
		if (projectCombo.getSelectionIndex() != -1) projectComboChanged();

		sc1.setAlwaysShowScrollBars(true);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		// The size is computed only after every child has been created; computed earlier, it would
		// leave later controls outside the scrollable area.
		Point sc2point = optionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sc1.setMinHeight(sc2point.y);
		sc1.setMinWidth(sc2point.x);
		
		WorkbenchHelp.setHelp(optionsComposite, "com.ibm.nlutools.editor.doc.nlu_test");
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IResourceChangeListener listener = new IResourceChangeListener() {
			// Called before a resource is deleted. For PRE_DELETE events the resource is the
			// project being deleted, which is why the cast holds.
			public void resourceChanged(IResourceChangeEvent event) {
				 
				IResource resource = event.getResource();
				final IProject project = (IProject) resource;
				
				try {
					if (project != null) {
						if (project.hasNature("com.ibm.nlutools.NLUNature")) {
							// Listener callbacks may run outside the UI thread, so the combo is
							// changed through asyncExec on the display thread.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
						        	// The check is needed because Combo.remove(String) throws
						        	// IllegalArgumentException for a name that is not in the list.
						        	if (projectCombo.indexOf(project.getName()) != -1) {

						        		projectCombo.remove(project.getName());
						        	}
									projectCombo.select(0);
								}
							});
						}
			        }
			      } catch (Exception e) {
			          e.printStackTrace();
			     } 

			}
		};
		
		workspace.addResourceChangeListener(listener,IResourceChangeEvent.PRE_DELETE);
		resourceDeleteListener = listener;

		IWorkspace workspace1 = ResourcesPlugin.getWorkspace();
		IResourceChangeListener listener1 = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {

				IResourceDelta delta = event.getDelta();
				// The children of the root delta are projects. Only the first added one is taken,
				// so when several projects are added in one change, the others are not listed.
				IResourceDelta[] projects = delta.getAffectedChildren(IResourceDelta.ADDED);
				final IProject project;

				
				if (projects.length != 0) {
					project = (IProject) projects[0].getResource();
					
					try {
						if (project != null) {
							// Unlike the initial fill, only the nature is checked here; the
							// project's connection is not.
							if (project.hasNature("com.ibm.nlutools.NLUNature")) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {

										projectCombo.add(project.getName());
										projectCombo.setData(project.getName(), project);

									}
								});
							}
				        }
				      } catch (Exception e) {
				          e.printStackTrace();
				     } 
				}
			}
		};
		
		// POST_CHANGE fires after every workspace change; most deltas have no added children and
		// are dropped by the length check.
		workspace1.addResourceChangeListener(listener1,IResourceChangeEvent.POST_CHANGE);
		resourceAddListener = listener1;

	}

	/**
	 * Passes the focus request to the project combo.
	 */
	public void setFocus() {
		projectCombo.setFocus();
	}

	/**
	 * Removes the workspace listeners registered by createPartControl.
	 */
	public void dispose() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The null checks let dispose run even if createPartControl never registered the
		// listeners.
		if (resourceDeleteListener != null) workspace.removeResourceChangeListener(resourceDeleteListener);
		if (resourceAddListener != null) workspace.removeResourceChangeListener(resourceAddListener);
		super.dispose();
	}

	/*
	 * Change of Project in projectCombo
	 */
	private void projectComboChanged() {
		// The message is added on the calling UI thread before either worker starts, so it appears
		// above the load results.
		addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.AttemptingLoad"));
		// The two threads are not ordered with respect to each other, so model loading and context
		// filling may finish in either order. Both touch widgets only inside syncExec.
		new Thread(new Runnable() {
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						loadModels();
					}
				});
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Setting the connection and clearing the combo happen on the UI thread,
						// because they read and change widgets. The property query below then runs
						// on the worker thread.
						startConnection((IProject) projectCombo.getData(projectCombo.getItem(projectCombo.getSelectionIndex())));
						contextCombo.removeAll();
					}
				});
				// nluData is read after syncExec has returned, so it holds the value
				// startConnection just set. When it is null, the context combo stays empty and
				// nothing is selected.
				if (nluData != null){
					try {
						Collection col = nluData.getPropertyValues("CONTEXT");
						Iterator it = col.iterator();
						while (it.hasNext()) {
							PropertyValueResult pvr = (PropertyValueResult)it.next();
							// Copied into a final local so each anonymous Runnable adds its own
							// value.
							final String context = pvr.getValue().toString();
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									//Add context to contextCombo
									if (!context.equalsIgnoreCase("<NONE>")) {
										contextCombo.add(context);
									}
								}
							});
						}
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								// This selects the second entry, or the first when only one
								// context is added; with none, nothing is selected.
								contextCombo.select(contextCombo.getItemCount() > 1 ? 1 : 0);
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}				
		}).start();
	}

	/*
	 * Load Models
	 */
	final void loadModels() {

		// Requires a selected project; getItem(-1) would throw. Both callers run this only after a
		// selection exists.
		ACModelName = IdePlugin.getProjectProperty((IProject) projectCombo.getData(projectCombo.getItem(projectCombo.getSelectionIndex())), "data-AC"); //$NON-NLS-1$
		NamedEntityModelName = IdePlugin.getProjectProperty((IProject) projectCombo.getData(projectCombo.getItem(projectCombo.getSelectionIndex())), "data-NAMEDENTITY"); //$NON-NLS-1$

		boolean success = false;
		boolean NEsuccess = false;

		// Any exception from getAC counts as a failed load; acModel is reset to null and the AC
		// checkbox is disabled.
		if (ACModelName != null) {
			try {
				acModel = AC.getAC(ACModelName);
				success = true;
			} catch (Exception e) {
				acModel = null;
				success = false;
			}

			// A successful AC load enables string and file modes, refills both history combos and
			// enables Start. It does not enable speech mode.
			if (success) {
				addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.Action_Classification_model_loaded_successfully._19")); 
				ACModelCheckbox.setEnabled(true);
				ACModelCheckbox.setSelection(true);
				
				testWithStringButton.setEnabled(true);
				testWithFileButton.setEnabled(true);
				
				updateTestStrings();
				updateTestFile();
				
				testStringCombo.setEnabled(true);
				testStringCombo.select(0);
				startButton.setEnabled(true);
				contextCombo.setEnabled(true);
			} else {
				addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.ACModelLoadError")); 
				ACModelCheckbox.setEnabled(false);
				ACModelCheckbox.setSelection(false);
			}
		} else {
			addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.The_Action_Classification_model_location_for_selected_project_is_not_defined._20")); 
			ACModelCheckbox.setEnabled(false);
			ACModelCheckbox.setSelection(false);
		}

		if (NamedEntityModelName != null) {
			// loadModel reports success as a boolean, so no exception handling is needed here.
			NEsuccess = Classifier.loadModel(NamedEntityModelName);
			if (NEsuccess) {
				addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.Named_Entity_model_loaded_successfully._21")); 
				NamedEntityModelCheckbox.setEnabled(true);
				NamedEntityModelCheckbox.setSelection(true);
				
				testWithStringButton.setEnabled(true);
				testWithSpeechButton.setEnabled(true);
				testWithFileButton.setEnabled(true);
				
				updateTestStrings();
				updateTestFile();
				
				testStringCombo.setEnabled(true);
				testStringCombo.select(0);
				startButton.setEnabled(true);
				// The mic button is kept disabled even after the named-entity model loads.
				micButton.setEnabled(false);
				contextCombo.setEnabled(true);
			} else {
				addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.NEModelLoadError")); 
			}
		} else {
			addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.The_Named_Entity_model_location_for_the_selected_project_is_not_defined._22")); 
			NamedEntityModelCheckbox.setEnabled(false);
			NamedEntityModelCheckbox.setSelection(false);
		}
		
		// With no model loaded, every test control is disabled, including the phrase combo and
		// therefore its Enter shortcut, until a project with a loadable model is selected.
		if (!NEsuccess && !success) {
			NamedEntityModelCheckbox.setEnabled(false);
			NamedEntityModelCheckbox.setSelection(false);
			ACModelCheckbox.setEnabled(false);
			ACModelCheckbox.setSelection(false);
			
			testWithSpeechButton.setEnabled(false);
			testWithStringButton.setEnabled(false);
			testStringCombo.setEnabled(false);

			testWithFileButton.setEnabled(false);
			fileNameCombo.setEnabled(false);			
			browseButton.setEnabled(false);
			
			startButton.setEnabled(false);
			micButton.setEnabled(false);
			contextCombo.setEnabled(false);
		}
	}

	/*
	 * Start Test
	 */
	final void startTest() {
		// At least one model checkbox must be selected. Otherwise only an error row is added and
		// the mode controls are not read.
		if (!ACModelCheckbox.getSelection() && !NamedEntityModelCheckbox.getSelection()) {
			addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.NoModelSelectedError"));
		} else {
			String textString = testStringCombo.getText();
			// Requires a selected context; getItem(-1) would throw. The value is kept in
			// contextString for testNamedEntity.
			contextString = contextCombo.getItem(contextCombo.getSelectionIndex());
			// With both models checked, the phrase runs through a chain. "context text" goes to
			// the named-entity model, and its output, after the leading words are skipped, becomes
			// the input to testAC. In this branch speech mode does nothing.
			if (ACModelCheckbox.getSelection() && NamedEntityModelCheckbox.getSelection()) {

				if (testWithStringButton.getSelection()) {
	
					storePhraseList(textString);
					addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.ModelTestSeperator")); 
					
					String namedEntityResult = testNamedEntity(contextString+" "+textString);
					
					addResultString(namedEntityResult);
					
					// Test against the AC model
					String strResult = testAC(namedEntityResult);
					addResultString(strResult);
					
					// The phrase combo is cleared and refilled from settings so that the phrase
					// just stored appears. The typed phrase is then selected again at its new
					// index.
					testStringCombo.removeAll();
					updateTestStrings();
					testStringCombo.select(testStringCombo.indexOf(textString));
					// The string test finishes synchronously, so testing ends here.
					fTesting = false;
	
				} else if (testWithFileButton.getSelection()) {

					String file = fileNameCombo.getText();

					// The thread object is created before the file is checked, but it is started
					// only for a non-empty regular file.
					final TestFileThread myFileThread = new TestFileThread(this, file);

					// Files that are missing, are directories or are empty are skipped without any
					// message, and the test ends at once.
					if (new File(file).isFile() && new File(file).length() != 0) {
						addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestWithFileTestSeperator")+file); 
						myFileThread.start();
					} else {
						fTesting = false;
						startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
					}
				}
			} else {
				// Only one model is checked from here on. Each of the three blocks below checks
				// its own mode, so AC with speech mode, for example, runs none of them.
				if (ACModelCheckbox.getSelection() && testWithStringButton.getSelection()) {

					storePhraseList(textString);
					addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.ACModelTestSeperator")); 
					addResultString(testAC(textString));

					testStringCombo.removeAll();
					updateTestStrings();
					testStringCombo.select(testStringCombo.indexOf(textString));
					fTesting = false;
				}
				if (NamedEntityModelCheckbox.getSelection()) {
					if (testWithSpeechButton.getSelection()) {
						
						// Load resource files
						File poolsDir = ((IProject) projectCombo.getData(projectCombo.getItem(projectCombo.getSelectionIndex()))).getLocation().append("pools").toFile();
						
						boolean problemFetchingResources = false;
						if (poolsDir.exists()) {
							try {
								poolFiles = poolsDir.listFiles();							
								if (poolFiles != null && poolFiles.length != 0){
									
									try {
										// When pools holds exactly one entry and that entry is a
										// folder, the files inside that folder are used instead,
										// one level down.
										if (poolFiles.length == 1 && poolFiles[0].isDirectory()) {
											poolFiles = poolFiles[0].listFiles();
											if (poolFiles == null || poolFiles.length == 0){
												MessageDialog.openWarning(this.getViewSite().getShell(),
														ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundTitle"),
														ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundMsg"));
												problemFetchingResources = true;
											}
										}
										if (!problemFetchingResources){
											// Platform.resolve turns the platform:/plugin URL into
											// a local file URL, and getFile gives the path from
											// which the engine's pools folder is built.
											URL vocabsDirURL = Platform.resolve(new URL(
													"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/"));
											engineVocabsDir = new File(vocabsDirURL.getFile()).getCanonicalPath();
											File enginePoolsDir = new Path(engineVocabsDir + File.separatorChar + "pools").toFile();

											if (!enginePoolsDir.exists()) {
												enginePoolsDir.mkdir();
											}

											for (int i = 0; i < poolFiles.length; ++i) {
												File poolFile = poolFiles[i];

												if (poolFile != null && poolFile.isFile() && poolFile.exists()) {
													File targetPoolFile = new File(enginePoolsDir.getPath() + File.separatorChar
															+ poolFile.getName());
													// A file is copied only when its target is missing
													// or older than the source, so unchanged pools are
													// not copied again on each run.
													if (!targetPoolFile.exists()
															|| targetPoolFile.lastModified() < poolFile.lastModified()) { // copy file
														FileOutputStream fos = new FileOutputStream(targetPoolFile);
														FileInputStream fin = new FileInputStream(poolFile);

														// Only bytesRead bytes are written, because the last
														// read may fill only part of the buffer. A 5000-byte
														// file is copied as 2048, 2048 and 904 bytes.
														byte[] b = new byte[2048];
														int bytesRead;
														while ((bytesRead = fin.read(b)) != -1) {
															fos.write(b, 0, bytesRead);
														}

														fin.close();
														fos.close();
													}
												} else if (!poolFile.isDirectory()) {
													problemFetchingResources = true;
												}
											}
											if (problemFetchingResources) {
												MessageDialog.openWarning(this.getViewSite().getShell(),
														ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundTitle"),
														ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundMsg"));
											}
										}
									} catch (Exception err) { 
										err.printStackTrace();
									}
								} else {
									MessageDialog.openWarning(this.getViewSite().getShell(),
											ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundTitle"),
											ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundMsg"));
								}
							} catch (Exception err) {
								err.printStackTrace();
							}
						} else {
							MessageDialog.openWarning(this.getViewSite().getShell(),
									ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundTitle"),
									ModelTestToolPlugin.getResourceString("ModelTestTool.PoolsNotFoundMsg"));
						}

						// Load tids
						String tidFile = IdePlugin.getProjectProperty((IProject) projectCombo.getData(projectCombo.getItem(projectCombo.getSelectionIndex())),
								"data-NAMEDENTITY");
						// The task name is the last path segment of the named-entity path, so a
						// model at "models\ne1" gives "ne1" when the separator is a backslash.
						String lastTid = tidFile.substring(tidFile.lastIndexOf(File.separatorChar) + 1);
						File NEPath = new File(tidFile);
						// The model folder's modification time decides below whether the engine's
						// task copy is stale; File.lastModified returns 0 for a missing path.
						long propLastModified = NEPath.lastModified();
						
						try {
							URL tasksDirURL = Platform.resolve(new URL(
									"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/tasks/"));
							String tasksDir = new File(tasksDirURL.getFile()).getCanonicalPath();
							File targetTaskDir = new File(tasksDir + File.separatorChar + lastTid);
							
							// The task folder is copied when it is missing, or when it is older
							// than the model folder.
							if (!targetTaskDir.exists()
									|| targetTaskDir.lastModified() < propLastModified) { // copy file
								if (!targetTaskDir.exists())
									targetTaskDir.mkdir();

								// listFiles returns null when the model path is not a folder; then
								// no files are copied, but the .tid file still is.
								File[] filesToCopy = NEPath.listFiles();

								if (filesToCopy != null) {
									for (int i = 0; i < filesToCopy.length; ++i) {
										File fileToCopy = filesToCopy[i];

										if (fileToCopy != null && fileToCopy.isFile() && fileToCopy.exists()) {
											File targetTaskFile = new File(tasksDir + File.separatorChar + lastTid
													+ File.separatorChar + fileToCopy.getName());
											if (targetTaskFile.exists())
												targetTaskFile.delete();

											FileOutputStream fos = new FileOutputStream(targetTaskFile);
											FileInputStream fin = new FileInputStream(fileToCopy);

											byte[] b = new byte[2048];
											int bytesRead;
											while ((bytesRead = fin.read(b)) != -1) {
												fos.write(b, 0, bytesRead);
											}

											fin.close();
											fos.close();

										}
									}
								}

								// The task properties file lies beside the model folder as its
								// path plus ".tid", and it is copied to tasks/<name>.tid.
								File targetPropFile = new File(tasksDir + File.separatorChar + lastTid
										+ ".tid");
								if (targetPropFile.exists())
									targetPropFile.delete();

								FileOutputStream fos = new FileOutputStream(targetPropFile);
								FileInputStream fin = new FileInputStream(tidFile + ".tid");

								byte[] b = new byte[2048];
								int bytesRead;
								while ((bytesRead = fin.read(b)) != -1) {
									fos.write(b, 0, bytesRead);
								}

								fin.close();
								fos.close();
							}
						} catch (Exception err) {
							err.printStackTrace();
						}
						
						// Connect Engine
						connect();
		
						// Start the Engine
						startReco();
		
					} else if (testWithStringButton.getSelection()) {

						storePhraseList(textString);
						addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.NamedEntityModelTestSeperator")); 
						addResultString(testNamedEntity(contextString+" "+textString));

						testStringCombo.removeAll();
						updateTestStrings();
						testStringCombo.select(testStringCombo.indexOf(textString));
						fTesting = false;
					}
				}

				// With a single model in file mode, AC is tested when its box is checked, and
				// named-entity only otherwise. Both threads are created, but at most one is
				// started.
				if (testWithFileButton.getSelection()) {

					String file = fileNameCombo.getText();

					final TestACFileThread acFileThread = new TestACFileThread(this, file);
					final TestNEFileThread neFileThread = new TestNEFileThread(this, file);

					if (ACModelCheckbox.getSelection()) {
						if (new File(file).isFile() && new File(file).length() != 0) {
							addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.ACModelTestWithFileSeperator")+file); 
							acFileThread.start();
						} else {
							fTesting = false;
							startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
						}
					} else if (NamedEntityModelCheckbox.getSelection()) {
						if (new File(file).isFile() && new File(file).length() != 0) {
							addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.NEModelTestWithFileSeperator")+file); 
							neFileThread.start();
						} else {
							fTesting = false;
							startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
						}
					}
				}
			}
		}		
	}

	/**
	 * Returns the spellings from every classifier result, each followed by a space, skipping the
	 * first start words of each. With start 2 and words w0, w1, w2, w3, the result is "w2 w3 ". A
	 * null or empty result vector gives "".
	 */
	final String testNamedEntity(String inputString) {
		Vector v = Classifier.queryModel(inputString);
		String result = "";
		ClassifierResult cresult = null;
		int start = 0;
		// contextString must already be set, because it is dereferenced here.
		if (!contextString.equalsIgnoreCase("<NONE>")) {
			start = 2;
		} else {
			start =1;
		}
		if (v != null && v.size() > 0) {

			for (int i = 0; i < v.size(); i++) {
				cresult = (ClassifierResult) v.get(i);
				if (cresult.words != null) {
					// Leading words are skipped depending on whether a context is set
					for (int w = start; w < cresult.words.length; w++) {
						result += cresult.words[w].getSpelling() + " ";
					}
				}
			}
		}
		return result;
	}
	
	final String testAC(String inphrase) {

		final StringBuffer buf = new StringBuffer();

		// acModel must have been loaded; with no model loaded, this call throws
		// NullPointerException.
		final AC.ResultList myResultList = acModel.classify(inphrase, 4);

		final NumberFormat nf = NumberFormat.getInstance();

		// Scores keep at most one fraction digit, and the format follows the default locale: 0.876
		// becomes "0.9", or "0,9" where a comma is the decimal mark.
		nf.setMaximumFractionDigits(1);

		// Each result adds " target score", so two results give, for example, " A 0.9 B 0.1",
		// followed by " Status=" and a status word.
		for (int i = 0; i < myResultList.size(); i++) {
			
			buf.append(" ");
			buf.append(myResultList.get(i).getTarget());
			buf.append(" ");
			buf.append(nf.format(myResultList.get(i).getScore()));
		}

		buf.append(" "+ModelTestToolPlugin.getResourceString("ModelTestTool.Status")+"=");

		// The first of accept, reject and ambiguous that holds is named. When none holds, the
		// string ends with "=".
		if (myResultList.accept()) {
			buf.append(ModelTestToolPlugin.getResourceString("ModelTestTool.Accept"));

		} else if (myResultList.reject()) {
			buf.append(ModelTestToolPlugin.getResourceString("ModelTestTool.Reject"));

		} else if (myResultList.ambiguous()) {
			buf.append(ModelTestToolPlugin.getResourceString("ModelTestTool.Ambiguous"));
		}

		return buf.toString();

	}
	
	/**
	 * Must run on the UI thread because it creates a TableItem; the engine callbacks therefore
	 * wrap it in syncExec. A null string makes setText throw IllegalArgumentException.
	 */
	final void addResultString(String resultString) {

		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(resultString);

		tableColumn.pack();
		
		// The colour comes from literal English substrings and is case-sensitive, so it matches
		// only when the status resource strings contain these words. Later checks win: a row
		// holding both "Accept" and "Ambiguous" ends up blue.
		if (resultString.indexOf("Accept") != -1)
			tableItem.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
		if (resultString.indexOf("Reject") != -1)
			tableItem.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		if (resultString.indexOf("Ambiguous") != -1)
			tableItem.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		
		// The last index, so the newest row is shown.
		table.setTopIndex(table.getItemCount() - 1);
	}

	/**
	 * After this call, loadModels must run again before any AC or named-entity test.
	 */
	final void unloadModels() {

		acModel = null;
		Classifier.unloadModel();
	}

	/**
	 * Overwrites the file and writes each string as one line followed by the platform line
	 * separator. On an IOException the trace is printed, and lines already written may remain.
	 */
	final void writeFile(String file, String[] stuff) {

		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			fileWriter = new FileWriter(file);
			bufferedWriter = new BufferedWriter(fileWriter);
			for (int k = 0; k < stuff.length; k++) {
				bufferedWriter.write(stuff[k], 0, stuff[k].length());
				bufferedWriter.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {

			try {
				// Closing the BufferedWriter flushes it and also closes the FileWriter, so the
				// second close has nothing left to do. Both are guarded so that an error in one
				// does not skip the other.
				if (bufferedWriter != null)
					bufferedWriter.close();
			} catch (IOException ignore) {
			}
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException ignore) {
			}

		}

	}
	
	/**
	 * Builds an engine listener, creates a new LexiconManager, gets the NLU test interface from
	 * it, and connects that interface to the task named after the named-entity model.
	 */
	protected void connect() {
		// STEP 1: create the listener
		listener = new EngineNLUTestListener() {

			public void wordRecognized(Hashtable word) {
				// Every key and value of the recognized word is printed to standard output; only
				// the "Phrase" value reaches the table.
				Enumeration e = word.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					System.out.println (key + " : " + (String)word.get(key));
				}

				// A word without a "Phrase" key gives null; the exception this raises in
				// addResultString is caught and printed inside the Runnable.
				final String phrase = (String) word.get("Phrase");
				// syncExec runs the table update on the UI thread and blocks the calling thread
				// until it is done.
				Display.getDefault().syncExec(
						new Runnable(){
							public void run() {
								try { 
									addResultString(phrase);

								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
				);						
			}

			// Engine states are compared as floats. According to the inline comments, 1 means
			// connecting, 2 listening, 3 disconnected, 6 invalid task and 101 start-up error. Any
			// other value adds nothing.
			public void engineState(float state) {
				final float currentState = state;
				if (currentState == 1.0F) { // connecting
					Display.getDefault().syncExec(
							new Runnable(){
								public void run() {
									try {
										addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.Connecting")); 
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					);
				} else if (currentState == 2.0F) { // listening
					Display.getDefault().syncExec(
							new Runnable(){
								public void run() {
									try {
										addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.Listening")); 
										micButton.setImage(micOnImage);
										// The listening state is the only place that sets fTesting
										// to true and changes the button text to Stop.
										fTesting = true;
										startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Stop")); 
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
					);
				} else {
					Display.getDefault().syncExec(
							new Runnable(){
								public void run() {
									try {
										// After a start-up error or an invalid task, the view
										// returns to its idle look: the Start label, fTesting
										// false and the mic-off image.
										if (currentState == 101.0F) { // start-up error
											addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.StartUpError")); 
											startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start")); 
											fTesting = false;
											micButton.setImage(micOffImage);
										} else if (currentState == 6.0F) { // invalid task
											addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.InvalidTask")); 
											startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start")); 
											fTesting = false;
											micButton.setImage(micOffImage);
										}
										if (currentState == 3.0F) { // disconnected
											addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.DisconnectFromEngine")); 
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					);
				}
			}
		};

		// A new manager is created on every connect, replacing the static one.
		manager = new LexiconManager();

		try {
			// If no engine is found, nluReco stays as it was (null on first use) and the connect
			// below is skipped while it is null.
			nluReco = manager.testNLU(listener);

		} catch (EngineNotFoundException e) {
			e.printStackTrace();
		}
		// Returns without connecting when no test interface was obtained; startReco will then also
		// return early.
		if (nluReco == null) return;

		try {

			// Keeps the text after the last backslash: "C:\m\ne1" gives "ne1". With no backslash,
			// lastIndexOf returns -1, so the whole name is used.
			String temp = NamedEntityModelName.substring(NamedEntityModelName.lastIndexOf('\\')+1);
			nluReco.connect(temp);

		} catch (EngineNotFoundException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Starts recognition in "text" mode with the selected context. It does nothing when connect
	 * produced no interface, and it needs a context to be selected.
	 */
	protected void startReco() {
		if (nluReco == null) return;

		try {

			nluReco.startTest("text", contextCombo.getItem(contextCombo.getSelectionIndex()));

		} catch (EngineNotFoundException e) {

			e.printStackTrace();

		}

	}
	
	/**
	 * Stops the engine, if one exists, then deletes the engine-side copy of each pool file in
	 * poolFiles, so every stop removes the copies made for the speech test.
	 */
	protected void stopReco() {

		try {
			if (nluReco != null) nluReco.stopTest();
			if (poolFiles != null) {
				for (int i = 0; i < poolFiles.length; ++i) {
					File poolFile = poolFiles[i];

					if (poolFile != null && poolFile.isFile() && poolFile.exists()) {
						File targetPoolFile = new File(engineVocabsDir + File.separatorChar + "pools" + File.separatorChar + poolFile.getName());
						if (targetPoolFile.exists())
							targetPoolFile.delete();
					}
				}
			}
			
		} catch (EngineNotFoundException e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * Adds the stored test strings to the test string combo.
	 */
	protected void updateTestStrings() {

		String[] textTestStrings = new String[NUM_TO_SAVE];

		String strBuf = "";
		// add the test strings from settings to the combo item too.

		String[] temp = settings.getArray("testWithTextStrings"); //$NON-NLS-1$

		if (temp != null) {

			// Reads exactly NUM_TO_SAVE entries, which the store methods guarantee by always
			// writing five-slot arrays. Empty slots are skipped, and phrases already in the combo
			// are not added twice.
			for (int i = 0; i < NUM_TO_SAVE; i++) {

				if (!"".equals(temp[i])) { //$NON-NLS-1$

					strBuf = temp[i];
					if (testStringCombo.indexOf(strBuf) == -1) {
						testStringCombo.add(strBuf);
					}

				}			
			
			}

		}

	}

	/**
	 * Adds the stored test file names to the file name combo.
	 */
	protected void updateTestFile() {

		String[] fileTestStrings = new String[NUM_TO_SAVE];

		String strBuf = "";

		String[] atemp = settings.getArray("testWithTextFiles"); //$NON-NLS-1$

		if (atemp != null) {

			for (int i = 0; i < NUM_TO_SAVE; i++) {

				// Same rules as updateTestStrings, applied to the file history and the file name
				// combo.
				if (!"".equals(atemp[i])) { //$NON-NLS-1$

					strBuf = atemp[i];

					if (fileNameCombo.indexOf(strBuf) == -1) {
						fileNameCombo.add(strBuf);
					}
				}			
			
			}
			
		}

	}

	/**
	 * Keeps the five most recent distinct phrases. A phrase already stored, ignoring case, leaves
	 * the array unchanged; otherwise the first empty slot takes it. When all five slots are full,
	 * the oldest is dropped: [a,b,c,d,e] plus f becomes [b,c,d,e,f].
	 */
	private void storePhraseList(String inString) {

		String[] list = new String[NUM_TO_SAVE];
		boolean onList = false;
		boolean saved = false;

		String[] temp = settings.getArray("testWithTextStrings"); //$NON-NLS-1$

		if (temp != null) {

			for (int i = 0; i < NUM_TO_SAVE; i++) {

				// Stored slots are never null because the first store fills them with "", so
				// equalsIgnoreCase is safe to call. "Hello" counts as already stored when "hello"
				// is in the array.
				if (!"".equals(temp[i]) && temp[i].equalsIgnoreCase(inString)) { //$NON-NLS-1$

					onList = true;
					break;
				}
			}

			if (!onList) {

				for (int i = 0; i < NUM_TO_SAVE; i++) {

					if ("".equals(temp[i])) { //$NON-NLS-1$
						temp[i] = inString;
						saved = true;
						settings.put("testWithTextStrings", temp); //$NON-NLS-1$
						break;
					}
				}

			}

			if (!onList && !saved) {

				// Shifting left moves index 0 out and frees the last slot for the new phrase.
				for (int i = 0; i < (NUM_TO_SAVE - 1); i++) {

					temp[i] = temp[i + 1];

				}

				temp[(NUM_TO_SAVE - 1)] = inString;

				settings.put("testWithTextStrings", temp); //$NON-NLS-1$

			}

		} else { //initial state ("temp" string array is null)
			// First store: the phrase goes to slot 0 and the other four slots get "", which keeps
			// the five-slot length the readers expect.
			list = new String[NUM_TO_SAVE];
			list[0] = inString;
			for (int i = 1; i < NUM_TO_SAVE; i++) {
				list[i] = "";
			}
			settings.put("testWithTextStrings", list); //$NON-NLS-1$
		}

	}

	/**
	 * Same history rules as storePhraseList, applied to the "testWithTextFiles" array of file
	 * names.
	 */
	final void storeFileList(String inFile) {

		String[] fileList = new String[NUM_TO_SAVE];
		boolean onFileList = false;
		boolean savedus = false;

		String[] atemp = settings.getArray("testWithTextFiles"); //$NON-NLS-1$

		if (atemp != null) {

			for (int i = 0; i < NUM_TO_SAVE; i++) {

				if (!"".equals(atemp[i]) && atemp[i].equalsIgnoreCase(inFile)) { //$NON-NLS-1$
					onFileList = true;
					break;
				}
			}

			if (!onFileList) {

				for (int i = 0; i < NUM_TO_SAVE; i++) {

					if ("".equals(atemp[i])) { //$NON-NLS-1$
						atemp[i] = inFile;
						savedus = true;
						settings.put("testWithTextFiles", atemp); //$NON-NLS-1$
						break;
					}
				}

			}

			if (!onFileList && !savedus) {

				for (int k = 0; k < (NUM_TO_SAVE - 1); k++) {

					atemp[k] = atemp[k + 1];

				}

				atemp[(NUM_TO_SAVE - 1)] = inFile;

				settings.put("testWithTextFiles", atemp); //$NON-NLS-1$

			}

		} else { //initial state ("atemp" string array is null)
			fileList = new String[NUM_TO_SAVE];
			fileList[0] = inFile;
			for (int i = 1; i < NUM_TO_SAVE; i++) {
				fileList[i] = "";
			}
			settings.put("testWithTextFiles", fileList); //$NON-NLS-1$
		}

	}

}
