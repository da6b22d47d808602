/*
 * Builds an action classifier model from training sentences, either through the dialog (open, then
 * okPressed) or directly through run. init loads the last build settings from project properties
 * into the shared fields acName, xmlFile, usingXML and trainerClass. It must run before build,
 * because build reads those fields. build feeds each sentence and action from getSentenceIterator
 * into a Trainer, trains it and saves the model under defaultModelPath. save then notifies
 * modelBuildListener extensions and writes the settings back as project properties.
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
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class BuildAC extends AbstractBuildDialog
{
  /**
   * Trainer class used when the project has no "ac.build.trainer" property.
   */
  private static final String DEFAULT_TRAINER = "com.ibm.nlu.tools.ac.LinearTrainer";

  protected Text acNameText;

  protected String acName;
  protected String defaultModelPath;
  protected String trainerClass;

  {
    // Runs after the superclass constructor and before either constructor body, so both
    // constructors get the project-relative model folder. That folder is used to list, build and
    // save models.
    defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(), "defaultpath_ac");
  }

  public BuildAC(Shell parentShell)
  {
    super(parentShell);
  }

  public BuildAC(Shell parentShell, Collection selectedFiles)
  {
    super(parentShell, selectedFiles);
  }

  /**
   * Adds an output model group holding a name field and a browse button. When open has already run
   * init, acName holds the stored or project-derived name, and the field starts with it.
   */
  protected Control createDialogArea(final Composite parent)
  {
    Composite panel = (Composite)super.createDialogArea(parent);

    ImageDescriptor id = ImageDescriptor.createFromURL(Platform
        .getBundle("com.ibm.nlutools.dialogs")
        .getEntry("icons/ACModelBuild.gif"));
    image = id.createImage();

    getShell().setImage(image);

    Group acGroup = new Group(panel, SWT.NONE);
    acGroup.setText(Messages.getString("BuildAC.ac.output.model"));
    acGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    acGroup.setLayout(new GridLayout());

    Composite aawPanel = new Composite(acGroup, SWT.NONE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    aawPanel.setLayoutData(gridData);
    GridLayout gridLayoutX = new GridLayout();
    gridLayoutX.numColumns = 3;
    aawPanel.setLayout(gridLayoutX);

    Label acLabel = new Label(aawPanel, SWT.NONE);
    acLabel.setText(Messages.getString("BuildAC.ac.model.name"));
    acLabel.setToolTipText(Messages.getString("BuildAC.ac.model.name.tip"));
    acNameText = new Text(aawPanel, SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    acNameText.setLayoutData(gridData);

    if (acName != null)
      acNameText.setText(acName);

    Button acBrowseButton = new Button(aawPanel, SWT.NONE);
    acBrowseButton.setText(Messages.getString("BuildAC.ac.browse"));
    acBrowseButton.setToolTipText(Messages.getString("BuildAC.ac.browse.tip"));
    acBrowseButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
            parent.getShell(), new LabelProvider());
        dialog.setMultipleSelection(false);
        dialog.setTitle(Messages.getString("BuildAC.ac.title"));
        dialog.setEmptyListMessage(Messages.getString("BuildAC.ac.no.models"));
        dialog.setMessage(Messages.getString("BuildAC.ac.select.model"));
        // Offers model names without their extension; the initial selection is the project name,
        // which is the same default init gives acName.
        dialog.setElements(getExistingClassifierModels());
        dialog.setInitialSelections(new String[]{getSelectedProject().getName()});

        // Only a confirmed dialog with at least one chosen element replaces the name field.
        if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
          acNameText.setText((String)dialog.getResult()[0]);
        }
      }
    });

    // Every edit reruns updateDialogComplete, so the OK button tracks whether a model name is
    // present.
    acNameText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        updateDialogComplete();
      }
    });

    return panel;
  }

  /**
   * Lists the .acmod files in the model folder and strips the extension, so "greeting.acmod"
   * becomes "greeting".
   */
  protected Object[] getExistingClassifierModels()
  {
    File searchModelPath = getFileInSelectedProject(defaultModelPath);

    String files[] = searchModelPath.list(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(".acmod");
      }
    });

    // the model folder does not exist before the first build
    if (files == null)
      return new String[0];

    // lastIndexOf strips only the final extension, so "a.acmod.acmod" becomes "a.acmod".
    for (int i = 0; i < files.length; i++)
      files[i] = files[i].substring(0, files[i].lastIndexOf(".acmod"));

    return files;
  }

  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText(getFilterName());
  }

  /**
   * Builds without showing the dialog when init reports a usable previous configuration; otherwise
   * it opens the dialog so the user can fix the settings. Any RuntimeException from init, build or
   * save(true) is recorded as a failed build.
   */
  public void run()
  {
    System.out.println("BuildAC.run()");

    try
    {
      if (init())
      {
        build();
        save(true);
      }
      else
      {
        super.open();
      }
    }

    catch (RuntimeException e)
    {
      save(false);
      e.printStackTrace();
    }
  }

  /**
   * init runs before the widgets exist, so createDialogArea can show the loaded name. A missing
   * project returns 1, the value of Window.CANCEL.
   */
  public int open()
  {
    System.out.println("BuildAC.open()");

    try
    {
      init();
      return super.open();
    }
    catch (NoProjectSelectedException e)
    {
      e.printStackTrace();
      return 1;
    }
  }

  /**
   * Returns true unless the last recorded build failed, or an XML build is configured whose file
   * is missing. For example, with no "ac.build.successful" property it returns true; with "false"
   * it returns false. Only a case-insensitive "true" parses as true.
   */
  protected boolean init()
  {
    if (getSearchCriteria() == null)
      throw new RuntimeException(Messages.getString("BuildAC.ac.no.filter"));

    String property = null;
    boolean build = true;

    if ((property = getProjectProperty("ac.build.successful")) != null)
    {
      build = new Boolean(property).booleanValue();
    }

    usingXML = (property = getProjectProperty("ac.build.using.xml")) == null ? false
        : new Boolean(property).booleanValue();

    // xmlFile is loaded on both branches, so the dialog can show the path even when XML is not in
    // use.
    if (usingXML && (xmlFile = getProjectPathProperty("ac.build.xml")) != null)
    {
      if (!new File(xmlFile).exists())
      {
        build = false;
      }
    }
    else
    {
      xmlFile = getProjectPathProperty("ac.build.xml");
    }

    // A missing or empty stored name falls back to the project name.
    if ((acName = getProjectProperty("ac.build.name")) == null
        || acName.length() == 0)
    {
      acName = getSelectedProject().getName();
    }

    trainerClass = (trainerClass = getProjectProperty("ac.build.trainer")) == null ? DEFAULT_TRAINER
        : trainerClass;

    return build;
  }

  /**
   * Listeners and the "data-AC" property are only touched after a successful build. The build
   * settings and the serialized search criteria are written on every call, so a failed build is
   * recorded too.
   */
  protected void save(boolean buildSuccessful)
  {
    if (buildSuccessful)
    {
      // Project-relative path, for example "models" and "x" give "models/x.acmod" with the
      // platform separator.
      String modelPath = defaultModelPath + File.separator + acName;

      if (!modelPath.endsWith(".acmod"))
        modelPath = modelPath + ".acmod";

      IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
          .getExtensionPoint(
              "com.ibm.nlutools.modelBuildListener");

      if (extensionPoint != null)
      {
        IExtension[] extensions = extensionPoint.getExtensions();

        for (int i = 0; i < extensions.length; i++)
        {
          IConfigurationElement[] elements = extensions[i]
              .getConfigurationElements();

          for (int j = 0; j < elements.length; j++)
          {
            try
            {
              // A listener that fails to load or throws is printed and skipped, so the remaining
              // listeners are still notified.
              Object extension = elements[j].createExecutableExtension("class");

              if (extension instanceof IModelBuildListener)
              {
                ((IModelBuildListener)extension).modelBuilt("AC",
                    getSelectedProject().getFile(modelPath));
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      // Stores the "project:/" form of the model name as the project's AC data.
      IdePlugin.setProjectProperty(getSelectedProject(), "data-AC",
          getAcceptableActionClassifierModelName(true));
    }

    setProjectProperty("ac.build.successful", buildSuccessful + "");
    setProjectPathProperty("ac.build.xml", xmlFile == null ? "" : xmlFile);
    setProjectProperty("ac.build.using.xml", "" + usingXML);
    setProjectProperty("ac.build.name", "" + acName == null ? "" : acName);

    String searchCriteriaString = null;
    System.out.println("BuildAC.save() - search criteria - "
        + (searchCriteriaString = SearchCriteriaUtil.serialize(searchCriteria)));
    setProjectProperty("ac.build.search.criteria", searchCriteriaString);
    System.out.println("BuildAC.save() - search criteria - "
        + getProjectProperty("ac.build.search.criteria"));
  }

  /**
   * Creates the model folder if needed, then runs training in a ProgressMonitorDialog on the UI
   * thread (fork false, cancelable true) with five work units.
   */
  protected void build()
  {
    System.out.println("BuildAC.okPressed() - building ac");

    File searchModelPath = getFileInSelectedProject(defaultModelPath);

    if (!searchModelPath.exists())
      searchModelPath.mkdirs();

    final Trainer trainer;

    try
    {
      trainer = getTrainer();
    }
    catch (Exception e)
    {
      // Any failure to obtain a trainer becomes a RuntimeException, which run and okPressed treat
      // as a failed build.
      e.printStackTrace();
      throw new RuntimeException(Messages
          .getString("BuildAC.ac.failed.create.trainer")
          + e.toString());
    }

    try
    {
      new ProgressMonitorDialog(getParentShell()).run(false, true,
          new IRunnableWithProgress()
          {
            public void run(IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException
            {
              try
              {
                monitor.beginTask(Messages
                    .getString("BuildAC.ac.building.model"), 5);
                monitor.worked(1);

                if (isUsingFilterNavigator())
                {
                  monitor.subTask(Messages.getString("BuildAC.ac.connecting.db"));
                }
                else
                {
                  monitor.subTask(Messages
                      .getString("BuildAC.ac.parsing.sentences"));
                }

                SentenceIterator di = getSentenceIterator();

                monitor.worked(1);
                monitor.subTask(Messages.getString("BuildAC.ac.adding.sentences"));

                String actions[] = null;

                while (di.hasNext())
                {
                  actions = di.getAction();

                  // A sentence with several actions is added once per action, so two actions give
                  // two training entries; a null action array adds nothing.
                  for (int i = 0; actions != null && i < actions.length; i++)
                  {
                    trainer.addSentence(di.getClassedSentence(),
                        actions[i], di.getWeight());
                  }

                  // The accessors read the current sentence, so the iterator advances only after
                  // all its actions are added.
                  di.next();
                }

                monitor.worked(1);
                monitor.subTask(Messages.getString("BuildAC.ac.training.model"));

                // The absolute model path serves as both the trained model's name and its save
                // location.
                AC ac = trainer.train(getAcceptableActionClassifierModelName());

                monitor.worked(1);
                monitor.subTask(Messages.getString("BuildAC.ac.saving.model"));

                ac.save(getAcceptableActionClassifierModelName(), false);
                monitor.worked(1);
                monitor.done();
              }
              catch (Exception e)
              {
                e.printStackTrace();
                monitor.setCanceled(true);
                // ProgressMonitorDialog delivers this exception wrapped in an
                // InvocationTargetException, which the outer catch turns back into a
                // RuntimeException.
                throw new RuntimeException(e.toString());
              }
            }
          });
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Keeps any disable decision from the superclass and only adds the rule that the model name must
   * not be empty.
   */
  protected void updateDialogComplete()
  {
    super.updateDialogComplete();

    if (!(getButton(IDialogConstants.OK_ID).getEnabled()))
      return;

    String acModelName = acNameText.getText();

    getButton(IDialogConstants.OK_ID).setEnabled(
        (acModelName.length() > 0));
  }

  /*
   * (non-Javadoc) Method declared on Dialog.
   */
  protected void okPressed()
  {
    // Copies the widget values into the fields first, because build and save read the fields
    // rather than the widgets.
    xmlFile = xmlFileNameText.getText();
    usingXML = buildFromXMLRadio.getSelection();
    acName = acNameText.getText();

    try
    {
      build();
      save(true);
      super.okPressed();
    }
    catch (RuntimeException e)
    {
      // A failed build is recorded and the dialog closes as cancelled before the exception is
      // rethrown to the caller.
      save(false);
      super.cancelPressed();
      throw e;
    }
  }

  protected String getFilterName()
  {
    return "AC Build"; //$NON-NLS-1$
  }

  /**
   * Any failure to load or instantiate the configured class, including a class that is not a
   * Trainer, falls back to LinearTrainer.
   */
  protected Trainer getTrainer() throws Exception
  {
    try
    {
      return (Trainer)Class.forName(trainerClass).newInstance();
    }
    catch (Exception e)
    {
      return new LinearTrainer();
    }
  }

  protected String getAcceptableActionClassifierModelName()
  {
    return getAcceptableActionClassifierModelName(false);
  }

  /**
   * With relative true, the name "x" and the folder "models" give "project:/models/x.acmod".
   * Otherwise the canonical folder path is prefixed. A name already ending in .acmod gets no
   * second extension. The model folder is created as a side effect, and an empty name throws
   * IllegalStateException.
   */
  protected String getAcceptableActionClassifierModelName(
      boolean relative)
  {
    if (acName == null || acName.length() == 0)
      throw new IllegalStateException(Messages
          .getString("BuildAC.ac.model.name.incorrect"));

    File searchModelPath = getFileInSelectedProject(defaultModelPath);

    if (!searchModelPath.exists())
      searchModelPath.mkdirs();

    try
    {
      return (relative ? "project:/"
          + defaultModelPath + "/" : getDefaultModelPath())
          + acName
          + (acName.endsWith(".acmod") ? "" : ".acmod");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * The trailing separator lets a model file name be appended directly.
   */
  protected String getDefaultModelPath() throws IOException
  {
    return getFileInSelectedProject(defaultModelPath).getCanonicalPath()
        + File.separator;
  }
}
