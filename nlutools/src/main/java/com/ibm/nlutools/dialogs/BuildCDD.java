/*
 * Builds a CDD model by feeding sentences to a reflectively loaded Trainer and saving the trained
 * model under the project's CDD model folder. Build settings are kept as project properties.
 * open() and run() first call init(), which loads those properties into the shared fields cddName,
 * trainerClass, xmlFile and usingXML. okPressed() or run() then calls build(), which trains inside
 * a progress dialog. Afterwards save() records the outcome and settings, and on success it
 * notifies every modelBuildListener extension. build() and the name helpers depend on cddName
 * being set, so init() or okPressed() must run before them.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.tools.ac.LinearTrainer;
import com.ibm.nlu.tools.ac.Trainer;
import com.ibm.nlutools.IModelBuildListener;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.util.SearchCriteriaUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class BuildCDD extends AbstractBuildDialog {
	// constants
	private static final String DEFAULT_TRAINER = "com.ibm.nlu.tools.ac.LinearTrainer";

	// data
	protected String defaultModelPath;
	/**
	 * Model name as typed or restored, with or without the ".cdd" suffix. It comes from init()
	 * (saved property, else project name) and is replaced by okPressed() from the text field.
	 */
	protected String cddName;
	/**
	 * Fully qualified Trainer class name that getTrainer() instantiates reflectively. It is
	 * restored from the "cdd.build.trainer" property, else DEFAULT_TRAINER.
	 */
	protected String trainerClass;

	// widgets
	protected Text cddNameText;

	/**
	 * Constructor for BuildCDD
	 */
	public BuildCDD(Shell parentShell) {
		super(parentShell);
		// Project-relative folder for CDD models. It is used for browsing existing models, for the
		// build output and for listener paths.
		defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(),
				"defaultpath_cdd");
	}

	/**
	 * Constructor for BuildCDD
	 */
	public BuildCDD(Shell parentShell, Collection filterSet) {
		super(parentShell, filterSet);
		defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(),
				"defaultpath_cdd");
	}

	protected Control createDialogArea(final Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		ImageDescriptor id = ImageDescriptor.createFromURL(Platform.getBundle(
				"com.ibm.nlutools.dialogs").getEntry(
				"icons/CDDModelBuild.gif"));
		image = id.createImage();
		getShell().setImage(image);

		Group g = new Group(c, SWT.NONE);
		g.setText(Messages.getString("BuildCDD.cdd.output.model"));
		g.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		g.setLayout(new GridLayout());

		Composite c2 = new Composite(g, SWT.NONE);
		c2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		c2.setLayout(gl);

		Label l = new Label(c2, SWT.NONE);
		l.setText(Messages.getString("BuildCDD.cdd.model.name"));
		l.setToolTipText(Messages.getString("BuildCDD.cdd.model.name.tooltip"));
		cddNameText = new Text(c2, SWT.BORDER);
		cddNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// open() runs init() before super.open() creates this area, so the field shows the saved
		// or default name.
		if (cddName != null) {
			cddNameText.setText(cddName);
		}

		Button b = new Button(c2, SWT.NONE);
		b.setText(Messages.getString("BuildCDD.cdd.browse"));
		b
				.setToolTipText(Messages
						.getString("BuildCDD.cdd.browse.tooltip"));

		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ElementListSelectionDialog dlg = new ElementListSelectionDialog(
						parent.getShell(), new LabelProvider());
				dlg.setMultipleSelection(false);
				dlg.setTitle(Messages.getString("BuildCDD.cdd.model.selection"));
				dlg.setEmptyListMessage(Messages
						.getString("BuildCDD.cdd.no.models"));
				dlg.setMessage(Messages
						.getString("BuildCDD.cdd.select.model"));
				dlg.setElements(getExistingCDDModels());
				// Preselects the project name, which is the name init() falls back to when no name
				// was saved.
				dlg.setInitialSelections(new String[] { getSelectedProject().getName() });
				if (dlg.open() == Dialog.OK) {
					if (dlg.getResult().length > 0) {
						cddNameText.setText((String) dlg.getResult()[0]);
					}
				}
			}
		});

		// Each keystroke re-evaluates OK, so an empty name disables it through
		// updateDialogComplete().
		cddNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateDialogComplete();
			}
		});

		return c;
	}

	/**
	 * Returns the model names in the CDD folder without their extension, for example "sales.cdd"
	 * becomes "sales".
	 */
	protected Object[] getExistingCDDModels() {
		File f = getFileInSelectedProject(defaultModelPath);
		// list() returns null if the folder is missing or unreadable; that case yields no models.
		String[] models = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".cdd");
			}
		});
		if (models == null)
			return new Object[0];
		for (int i = 0; i < models.length; i++) {
			// lastIndexOf strips only the final suffix, so "a.cdd.cdd" yields "a.cdd".
			models[i] = models[i].substring(0, models[i].lastIndexOf(".cdd"));
		}
		return models;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getFilterName());
	}

	/**
	 * Non-interactive rebuild: it builds and saves straight away only when init() reports the
	 * previous build as successful. Otherwise it shows the dialog so the settings can be
	 * corrected. Any RuntimeException, including init()'s missing-filter error, is recorded
	 * through save(false).
	 */
	public void run() {
		try {
			if (init()) {
				build();
				save(true);
			} else {
				super.open();
			}

		} catch (RuntimeException re) {
			save(false);
			re.printStackTrace();
			// fall through
		}
	}

	/**
	 * Loads the saved build settings and opens the dialog
	 */
	public int open() {
		try {
			init();
			return super.open();
		} catch (NoProjectSelectedException e) {
			e.printStackTrace();
			return Dialog.CANCEL;
		}
	}

	/**
	 * Returns whether a previous build is on record as successful; a missing
	 * "cdd.build.successful" property counts as success.
	 */
	protected boolean init() {
		if (getSearchCriteria() == null) {
			throw new RuntimeException(Messages
					.getString("BuildCDD.cdd.error.no.filter"));
		}
		boolean previousSuccess = true;
		// set the defaults
		String s = null;
		if ((s = getProjectProperty("cdd.build.successful")) != null) {
			previousSuccess = Boolean.valueOf(s).booleanValue();
		}

		if ((s = getProjectProperty("cdd.build.using.xml")) == null) {
			usingXML = false;
		} else {
			usingXML = Boolean.valueOf(s).booleanValue();
		}

		// The stored XML path is kept unless XML input is on, a path is stored, and that file no
		// longer exists. In that case the previous success is voided so run() opens the dialog
		// instead of building.
		if (!usingXML
				|| (xmlFile = getProjectPathProperty("cdd.build.xml")) == null
				|| new File(xmlFile).exists()) {
			xmlFile = getProjectPathProperty("cdd.build.xml");
		} else {
			previousSuccess = false;
		}

		// A missing or empty saved name falls back to the project name, so later name helpers do
		// not throw.
		if ((cddName = getProjectProperty("cdd.build.name")) == null
				|| cddName.length() == 0) {
			cddName = getSelectedProject().getName();
		}

		if ((trainerClass = getProjectProperty("cdd.build.trainer")) == null) {
			trainerClass = DEFAULT_TRAINER;
		}
		return previousSuccess;
	}

	/**
	 * On success it first tells listeners and records the model as the project's "data-CDD" entry.
	 * In both cases it then persists all settings, storing null values as empty strings.
	 */
	protected void save(boolean success) {
		String tmpName;
		if (success) {
			// The listener path uses the same ".cdd" extension as the saved model, so a name "foo"
			// gives "<defaultModelPath>/foo.cdd" here and on disk.
			tmpName = defaultModelPath + File.separator + cddName;
			if (!tmpName.endsWith(".cdd"))
				tmpName += ".cdd";
			IExtensionPoint ep = Platform.getExtensionRegistry()
					.getExtensionPoint(
							"com.ibm.nlutools.modelBuildListener");
			if (ep != null) {
				IExtension[] extensions = ep.getExtensions();
				// Each configuration element's "class" is instantiated separately, and its
				// exception is only printed. One broken listener therefore does not stop the
				// others.
				for (int i = 0; i < extensions.length; ++i) {
					IConfigurationElement[] cfe = extensions[i]
							.getConfigurationElements();
					for (int j = 0; j < cfe.length; ++j) {
						try {
							Object o = cfe[j]
									.createExecutableExtension("class");
							if (o instanceof IModelBuildListener)
								((IModelBuildListener) o).modelBuilt("CDD",
										getSelectedProject().getFile(tmpName));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			// Stores the "project:/" form of the name, not an absolute path.
			IdePlugin.setProjectProperty(getSelectedProject(), "data-CDD",
					getAcceptableCDDModelName(true));
		}

		// save into project properties
		setProjectProperty("cdd.build.successful", success + "");
		setProjectPathProperty("cdd.build.xml", (xmlFile == null ? ""
				: xmlFile));
		setProjectProperty("cdd.build.using.xml", usingXML + "");
		setProjectProperty("cdd.build.name", cddName == null ? ""
				: cddName);
		String strBuffer = null;
		System.out.println("BuildAC.save() - search criteria - "
				+ (strBuffer = SearchCriteriaUtil.serialize(searchCriteria)));
		// Persists the serialized search criteria, so init() has criteria on a later run.
		setProjectProperty("cdd.build.search.criteria", strBuffer);
	}

	/**
	 * The trainer is created before the progress dialog opens, so a failure there is reported
	 * without starting the task.
	 */
	protected void build() {
		File directory = getFileInSelectedProject(defaultModelPath);
		if (!directory.exists())
			directory.mkdirs();

		final Trainer trainer;
		try {
			trainer = getTrainer();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(Messages
					.getString("BuildCDD.cdd.error.failed.create.trainer")
					+ ex.toString());
		}
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					getParentShell());
			// fork=false runs the task in the UI thread, and cancelable=true shows a cancel
			// button. Five work units cover start, reading sentences, adding them, training and
			// saving.
			dialog.run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask(Messages
								.getString("BuildCDD.cdd.building.model"), 5);
						monitor.worked(1);

						SentenceIterator i;

						if (isUsingFilterNavigator()) {
							monitor
									.subTask(Messages
											.getString("BuildCDD.cdd.connecting.database"));
						} else {
							monitor
									.subTask(Messages
											.getString("BuildCDD.cdd.parsing.sentences"));
						}

						i = getSentenceIterator();
						monitor.worked(1);

						monitor
								.subTask(Messages
										.getString("BuildCDD.cdd.adding.sentences"));
						// Each sentence, context and weight is read from the iterator's current
						// position before next() advances it.
						while (i.hasNext()) {
							trainer.addSentence(i.getClassedSentence(), i
									.getContext(), i.getWeight());
							i.next();
						}
						monitor.worked(1);

						monitor.subTask(Messages
								.getString("BuildCDD.cdd.training.model"));
						// Training and saving use the absolute model path from
						// getAcceptableCDDModelName(false).
						AC ac = trainer.train(getAcceptableCDDModelName());
						monitor.worked(1);

						monitor.subTask(Messages
								.getString("BuildCDD.cdd.saving.model"));
						ac.save(getAcceptableCDDModelName(), false);
						monitor.worked(1);
						monitor.done();
					} catch (Exception e) {
						e.printStackTrace();
						monitor.setCanceled(true);
						// The exception is wrapped as a RuntimeException, which the dialog
						// rethrows as InvocationTargetException. It is converted back below so
						// that run() and okPressed() can call save(false).
						throw new RuntimeException(e.toString());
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
	 * Only adds a rule on top of the inherited check: when OK is already enabled, it stays enabled
	 * only if the name is non-empty.
	 */
	protected void updateDialogComplete() {
		super.updateDialogComplete();
		if (!getButton(IDialogConstants.OK_ID).getEnabled())
			return;

		String tmp = cddNameText.getText();
		getButton(IDialogConstants.OK_ID).setEnabled(tmp.length() > 0);
	}

	/**
	 * Widget values are copied into the fields first because build() and save() read the fields,
	 * not the widgets. On failure the dialog is closed as cancelled and the exception propagates
	 * after the failure is saved.
	 */
	protected void okPressed() {
		xmlFile = xmlFileNameText.getText();
		usingXML = buildFromXMLRadio.getSelection();
		cddName = cddNameText.getText();
		try {
			build();
			save(true);
			super.okPressed();
		} catch (RuntimeException e) {
			save(false);
			super.cancelPressed();
			throw e;
		}
	}

	protected String getFilterName() {
		return "CDD Build";
	}

	/**
	 * Any reflection failure falls back to a LinearTrainer, for example an unknown class, a
	 * non-Trainer type (ClassCastException) or no usable constructor.
	 */
	protected Trainer getTrainer() throws Exception {
		try {
			return (Trainer) Class.forName(trainerClass).newInstance();
		} catch (Exception ex) {
			return new LinearTrainer();
		}
	}

	protected String getAcceptableCDDModelName() {
		return getAcceptableCDDModelName(false);
	}

	/**
	 * With defaultModelPath "models" and name "sales", true gives "project:/models/sales.cdd", and
	 * false gives the folder's canonical path plus "sales.cdd". An existing ".cdd" suffix is not
	 * doubled. It creates the folder as a side effect and throws IllegalStateException when no
	 * name is set.
	 */
	protected String getAcceptableCDDModelName(final boolean useProjectPath) {
		String name = cddName;
		if (name == null || name.length() == 0) {
			throw new IllegalStateException(Messages
					.getString("BuildCDD.cdd.error.name.not.inited"));
		}
		File directory = getFileInSelectedProject(defaultModelPath);
		if (!directory.exists())
			directory.mkdirs();
		try {
			return (useProjectPath ? "project:/" + defaultModelPath + "/"
					: getDefaultModelPath())
					+ name + (name.endsWith(".cdd") ? "" : ".cdd");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * The trailing separator lets a model file name be appended directly.
	 */
	protected String getDefaultModelPath() throws IOException {
		return getFileInSelectedProject(defaultModelPath).getCanonicalPath()
				+ File.separator;
	}
}
