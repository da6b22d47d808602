/*
 * Builds a CDD model from classed sentences inside an Eclipse dialog, and stores the build
 * settings as project properties so a later run can rebuild without showing the dialog. init loads
 * those properties into the fields: the model name, the XML source and the trainer class. build
 * creates a trainer, feeds it every sentence under a progress dialog, then trains and saves the
 * model. save writes the outcome back and notifies model-build listeners. run and okPressed both
 * follow build with save(true), or call save(false) when a RuntimeException escapes.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.engines.ac.AC;
import com.ibm.nlutools.IModelBuildListener;
import com.ibm.nlutools.IdePlugin;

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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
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

public class BuildCDD extends AbstractBuildDialog
{
  /**
   * Model name, with or without the ".cdd" suffix; set by init from properties (falling back to
   * the project name) and by okPressed from the text field.
   */
  protected String          cddName;
  protected Text            cddNameText;
  /**
   * Evaluated once at construction; every model folder and model path below is resolved against
   * this project-relative value.
   */
  protected String          defaultModelPath = IdePlugin.getProjectProperty(getSelectedProject(true), "defaultpath_cdd");
  /**
   * Used by init whenever the project has no "cdd.build.trainer" property.
   */
  private   static final String DEFAULT_TRAINER  = "com.ibm.nlu.tools.ac.LinearTrainer";
  protected String          trainerClass;
  
  public BuildCDD( Shell parentShell )
  {
    super(parentShell);
  }
  
  public BuildCDD( Shell parentShell, Collection preselectedSentences )
  {
    super(parentShell, preselectedSentences);
  }
  
  protected Control createDialogArea( Composite parent )
  {
    Composite composite = (Composite)super.createDialogArea(parent);
    image = ImageDescriptor.createFromURL(
    	Platform.getBundle("com.ibm.nlutools.dialogs").getEntry("icons/CDDModelBuild.gif")).createImage();
	getShell().setImage(image);
    
    Group group = new Group(composite, SWT.NULL);
    group.setText(Messages.getString("BuildCDD.cdd.output.model"));
    group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    group.setLayout(new GridLayout());
    
    Composite topComposite = new Composite(group, SWT.NULL);
    topComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    topComposite.setLayout(layout);
    
    
    Label label = new Label(topComposite, SWT.NULL);
    label.setText(Messages.getString("BuildCDD.cdd.model.name"));
    label.setToolTipText(Messages.getString("BuildCDD.cdd.model.name.tooltip"));
    
    cddNameText = new Text(topComposite, SWT.BORDER);
    cddNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Prefills the name that init restored, so a reopened dialog starts from the last build's
    // name.
    if(cddName != null)
      cddNameText.setText(cddName);
    
    Button browseButton = new Button(topComposite, SWT.NULL);
    browseButton.setText(Messages.getString("BuildCDD.cdd.browse"));
    browseButton.setToolTipText(Messages.getString("BuildCDD.cdd.browse.tooltip"));
    browseButton.addSelectionListener(new BuildCDDClosure(this, parent));
        
    // Each edit re-evaluates whether OK may be enabled.
    cddNameText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent arg0)
      {
        updateDialogComplete();
      }      
    });
    
    return composite;
  }  
  
  protected Object[] getExistingCDDModels()
  {
    FilenameFilter acFilter = new FilenameFilter()
    {
      public boolean accept( File parent, String filename )
      {
        return filename.endsWith(".cdd");
      }
    };
    String[] cddModelNames = getFileInSelectedProject(defaultModelPath).list(acFilter);
    // File.list returns null when the folder is missing or cannot be read, which yields an empty
    // list here.
    if(cddModelNames == null)
      return new Object[0];
    for(int i = 0; i < cddModelNames.length; i++)
    {
      // Strips the suffix at its last occurrence, e.g. "news.cdd" becomes "news" and "a.cdd.cdd"
      // becomes "a.cdd".
      cddModelNames[i] = cddModelNames[i].substring(0, cddModelNames[i].lastIndexOf(".cdd"));
    }
    return cddModelNames;
  }
  
  protected void configureShell( Shell newShell )
  {
    super.configureShell(newShell);
    newShell.setText(getFilterName());
  }
  
  public void run()
  {
    try
    {
      // A previous successful build lets the model be rebuilt directly from stored settings;
      // otherwise the dialog is shown. A direct rebuild is recorded as success unless a
      // RuntimeException escapes; the dialog records its own outcome.
      if(init())
      {
        build();
        save(true);
      }
      else 
      	super.open();
    }
    catch(RuntimeException e)
    {
      save(false);
      e.printStackTrace();
    }
  }

  public int open()
  {
    try
    {
      // The result of init is ignored here; the call only loads fields so the dialog opens
      // prefilled.
      init();
      return super.open();
    }
    catch(NoProjectSelectedException e)
    {
      e.printStackTrace();
    }
    // Reached only when a NoProjectSelectedException was logged, so the caller sees the dialog as
    // cancelled.
    return Window.CANCEL;
  }

  protected boolean init()
  {    
    // Without search criteria nothing can be built; run catches this exception and records the
    // build as failed.
    if(getSearchCriteria() == null)
      throw new RuntimeException(Messages.getString("BuildCDD.cdd.error.no.filter"));
    
    boolean initialized = true;
    
    String value = null;
    // With no recorded outcome, initialized stays true, so a direct rebuild is possible; any
    // stored value other than "true" (case ignored) blocks it.
    if((value = getProjectProperty("cdd.build.successful")) != null)
      initialized = Boolean.valueOf(value).booleanValue();
    
    usingXML = ((value = getProjectProperty("cdd.build.using.xml")) == null ? false : Boolean.valueOf(value).booleanValue());
    
    // A direct XML rebuild is refused when the stored XML file no longer exists; in every other
    // case xmlFile is re-read, leaving the stored path or null.
    if(usingXML && 
       (xmlFile = getProjectPathProperty("cdd.build.xml")) != null && 
       !(new File(xmlFile)).exists())
      initialized = false;
    else
      xmlFile = getProjectPathProperty("cdd.build.xml");
    
    // A missing or empty name falls back to the project name, e.g. project "Banking" later yields
    // "Banking.cdd".
    if(((cddName = getProjectProperty("cdd.build.name")) == null) || (cddName.length() == 0))
      cddName = getSelectedProject().getName();
    
    trainerClass = ((trainerClass = getProjectProperty("cdd.build.trainer")) == null) ? DEFAULT_TRAINER : trainerClass;
    
    return initialized;
  }
  
  protected void save( boolean success )
  {
    if(success)
    {
      // The path handed to build listeners always ends in ".cdd", e.g. "models" and "foo" give
      // "models" + separator + "foo.cdd". This matches the ".cdd" name the model is saved
      // under.
      String defaultCDDPath = new StringBuffer().append(defaultModelPath).append(File.separator).append(cddName).toString();
      if(!defaultCDDPath.endsWith(".cdd"))
        defaultCDDPath += ".cdd";
      
      // Each configuration element's "class" attribute is instantiated; a failing listener is
      // logged and does not stop the others or the property writes below.
      IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.modelBuildListener");      
      if(extensionPoint != null)
      {
        IExtension   extensions[] = extensionPoint.getExtensions();
        for(int i = 0; i < extensions.length; i++)
        {
          IConfigurationElement[] elements = extensions[i].getConfigurationElements();
          
          for(int j = 0; j < elements.length; j++)
          {
            try
            {
              Object obj = elements[j].createExecutableExtension("class");
            
              if(obj instanceof IModelBuildListener)
              {     
                ((IModelBuildListener)obj).modelBuilt("CDD", getSelectedProject().getFile(defaultCDDPath));
              }
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }

      // Stores the project-URI form, e.g. "project:/models/foo.cdd", under "data-CDD".
      IdePlugin.setProjectProperty(getSelectedProject(), "data-CDD", getAcceptableCDDModelName(true));
    }
    
    // Written on success and on failure, so the next init sees this outcome and the settings used.
    setProjectProperty("cdd.build.successful", String.valueOf(success));
    
    setProjectPathProperty("cdd.build.xml", (xmlFile == null) ? "" : xmlFile);
    setProjectProperty("cdd.build.using.xml", "" + usingXML);
    setProjectProperty("cdd.build.name", ("" + cddName == null) ? "" : cddName);
    setProjectProperty("cdd.build.search.criteria", null);
  }
  
  protected void build()
  {
    // The model folder must exist before the trained model is saved into it.
    File acPath = getFileInSelectedProject(defaultModelPath);
    if(!acPath.exists())
      acPath.mkdirs();
    
    com.ibm.nlu.tools.ac.Trainer tempTrainer = null;
    try
    {
      tempTrainer = getTrainer();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // A trainer that cannot be created becomes a RuntimeException, which the callers turn into
      // save(false).
      throw new RuntimeException(Messages.getString("BuildCDD.cdd.error.failed.create.trainer") + e.toString());
    }
    final com.ibm.nlu.tools.ac.Trainer trainer = tempTrainer;
    
    try
    {
      // fork is false, so the runnable runs on the UI thread; true makes the progress dialog
      // cancellable.
      new ProgressMonitorDialog(getParentShell()).run(false, true, new IRunnableWithProgress()
      {
        public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
        {
          try
          {
            AC ac = null;
            
            // Five units of work, one for each stage reported below.
            monitor.beginTask(Messages.getString("BuildCDD.cdd.building.model"), 5);
            
            monitor.worked(1);
            if(isUsingFilterNavigator())  
              monitor.subTask(Messages.getString("BuildCDD.cdd.connecting.database"));
            else 
              monitor.subTask(Messages.getString("BuildCDD.cdd.parsing.sentences"));
            
            SentenceIterator iterator = getSentenceIterator();
            
            monitor.worked(1);
            monitor.subTask(Messages.getString("BuildCDD.cdd.adding.sentences"));
            
            // The getters read the current sentence before next() advances, so the first sentence
            // is used and the loop ends once hasNext is false.
            while(iterator.hasNext())
            {
              trainer.addSentence(iterator.getClassedSentence(), iterator.getContext(), iterator.getWeight());
              iterator.next();
            }
            
            monitor.worked(1);
            monitor.subTask(Messages.getString("BuildCDD.cdd.training.model"));
            
            // Training and saving both use the file-system form of the name: the canonical folder
            // plus the name plus ".cdd".
            ac = trainer.train(getAcceptableCDDModelName());
            
            monitor.worked(1);
            monitor.subTask(Messages.getString("BuildCDD.cdd.saving.model"));
            
            ac.save(getAcceptableCDDModelName(), false);
            
            monitor.worked(1);
            monitor.done();
          }
          catch(Exception e)
          {
            e.printStackTrace();
            // The error is shown here, then rethrown; the progress dialog wraps it in an
            // InvocationTargetException, which becomes a RuntimeException below.
            MessageDialog.openError(BuildCDD.this.getShell(), Messages.getString("BuildAC.ac.failed.build.ac.error"), e.getLocalizedMessage());
            monitor.setCanceled(true);
            throw new RuntimeException(e.toString());
          }
        }
      });
    }
    catch(InvocationTargetException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    }
  }

  protected void updateDialogComplete()
  {
    super.updateDialogComplete();
    
    // When building from XML and the base check already disabled OK, that result stands; otherwise
    // OK depends only on a non-empty model name.
    if(buildFromXMLRadio.getSelection() && !getButton(IDialogConstants.OK_ID).getEnabled())
      return;
    
    String fileName = cddNameText.getText();
    getButton(IDialogConstants.OK_ID).setEnabled(fileName.length() > 0);
  }
  
  protected void okPressed()
  {
    // Widget values are copied into the fields first because build and save read the fields, not
    // the widgets.
    xmlFile  = xmlFileNameText.getText();
    usingXML = buildFromXMLRadio.getSelection();
    cddName  = cddNameText.getText();

    try
    {
      build();
      save(true);
      super.okPressed();
    }
    catch(RuntimeException e)
    {
      // On failure the outcome is recorded, the dialog closes as cancelled, and the exception
      // still reaches the caller.
      save(false);
      super.cancelPressed();
      throw e;
    }
  }
  
  protected String getFilterName()
  {
    // Also used as the shell title by configureShell.
    return "CDD Build";
  }
  
  protected com.ibm.nlu.tools.ac.Trainer getTrainer() throws Exception
  {
    try
    {
      // Loads the configured class by reflection through its no-argument constructor; any failure,
      // such as a missing class or a class that is not a Trainer, falls through to LinearTrainer.
      return (com.ibm.nlu.tools.ac.Trainer)Class.forName(trainerClass).newInstance();
    }
    catch(Exception e)
    {
    }
    return new com.ibm.nlu.tools.ac.LinearTrainer();
  }
  
  protected String getAcceptableCDDModelName()
  {
    return getAcceptableCDDModelName(false);
  }
  
  protected String getAcceptableCDDModelName( boolean asProjectUri )
  {
    // Callers must have run init or okPressed first so that cddName is set.
    if((cddName == null) || (cddName.length() == 0))
      throw new IllegalStateException(Messages.getString("BuildCDD.cdd.error.name.not.inited"));
    
    // sanity check
    File cddPath = getFileInSelectedProject(defaultModelPath);
    if(!cddPath.exists())
      cddPath.mkdirs();
    
    try
    {
      // With defaultModelPath "models" and cddName "foo": true gives "project:/models/foo.cdd",
      // false gives the canonical models folder, a separator and "foo.cdd"; a name already ending
      // in ".cdd" gets no second suffix.
      return 
      	((asProjectUri ? ("project:/" + defaultModelPath + "/") : getDefaultModelPath()) + 
      	 cddName + (cddName.endsWith(".cdd") ? "" : ".cdd"));
    }
    catch(IOException e)
    {
      throw new RuntimeException(e.toString());
    }
  }
  
  
  protected String getDefaultModelPath() throws IOException
  {
    // The canonical path resolves relative segments, and the trailing separator lets a model name
    // be appended directly.
    return getFileInSelectedProject(defaultModelPath).getCanonicalPath() + File.separator;
  }
}
