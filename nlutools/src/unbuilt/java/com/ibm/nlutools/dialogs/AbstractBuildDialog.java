/*
 * Lets the user choose the input for a build: either the sentences picked by a filter in the
 * filter navigator view, or an XML file on disk. createDialogArea builds two radio buttons, a file
 * name field and a browse button. Each change to the choice or to the text calls
 * updateDialogComplete, which decides whether the OK (build) button is enabled. The usingXML and
 * xmlFile fields are read but never assigned in this class. They preset the radios and, through
 * isUsingFilterNavigator, decide whether getSentenceIterator reads the project database using the
 * navigator's search criteria or parses the XML file.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.PlatformUI;

public abstract class AbstractBuildDialog extends Dialog {

   /**
    * Set by the constructors; the one-argument constructor supplies an empty list.
    */
   protected Collection listeners;
   protected Text xmlFileNameText;
   protected String xmlFile;
   protected Button xmlFileNameBrowse;
   protected Button buildFromFilterRadio;
   protected Button buildFromXMLRadio;
   /**
    * Chooses XML input only together with a non-empty xmlFile; true with a null or empty xmlFile
    * still counts as filter input.
    */
   protected boolean usingXML;
   /**
    * Overwritten by every call to getSearchCriteria, so it holds the most recent lookup.
    */
   protected SearchCriteria searchCriteria;
   /**
    * Disposed in close when non-null, so an image placed here belongs to this dialog.
    */
   protected Image image = null;

   /**
    * BuildDialog constructor comment.
    * @param parentShell org.eclipse.swt.widgets.Shell
    */
   public AbstractBuildDialog(Shell parentShell) {
      this(parentShell, new ArrayList(0));
   }

   /**
    * Constructor comment.
    * @param shell org.eclipse.swt.widgets.Shell
    * @param listeners java.util.Collection
    */
   public AbstractBuildDialog(Shell shell, Collection listeners) {
      super(shell);
      this.listeners = listeners;
   }


   protected abstract String getFilterName();

   /**
    * Override to insert code to create the SWT widgets and lay them out.
    */
   protected Control createDialogArea(final Composite parent) {
      final Composite composite = (Composite) super.createDialogArea(parent);

      // A project must be selected in the filter navigator before the dialog area is built,
      // because getSelectedProject returns null when none is.
      String projectName = getSelectedProject().getName();
      String filterName = getFilterName();

      Label infoLabel = new Label(composite, SWT.NONE);
      infoLabel.setLayoutData(new GridData());
      infoLabel.setText(filterName+Messages.getString("AbstractBuildDialog.abd.for.project")+projectName); //$NON-NLS-1$ //$NON-NLS-2$

      Group selectGroup = new Group(composite, SWT.NONE);
      selectGroup.setText(Messages.getString("AbstractBuildDialog.abd.input.data")); //$NON-NLS-1$
      selectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      GridLayout layout = new GridLayout();
      layout.numColumns = 3;
      selectGroup.setLayout(layout);

      buildFromFilterRadio = new Button(selectGroup, SWT.RADIO);
      GridData grabAll = new GridData();
      grabAll.horizontalSpan = 3;
      grabAll.horizontalAlignment = GridData.FILL_HORIZONTAL;
      buildFromFilterRadio.setLayoutData(grabAll);
      buildFromFilterRadio.setSelection(!usingXML);
      buildFromFilterRadio.setText(Messages.getString("AbstractBuildDialog.abd.from.filter") + filterName + Messages.getString("AbstractBuildDialog.abd.from.filter2")); //$NON-NLS-2$ //$NON-NLS-1$
      buildFromFilterRadio.setToolTipText(Messages.getString("AbstractBuildDialog.abd.from.filter.tip")); //$NON-NLS-1$

      buildFromXMLRadio = new Button(selectGroup, SWT.RADIO);
      // The XML radio takes one of the group's three columns, leaving the other two for the text
      // field and the browse button.
      GridData indentRadio = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      buildFromXMLRadio.setLayoutData(indentRadio);
      buildFromXMLRadio.setText(Messages.getString("AbstractBuildDialog.abd.from.xml")); //$NON-NLS-1$
      buildFromXMLRadio.setSelection(usingXML && xmlFile != null && xmlFile.length() > 0);
      buildFromXMLRadio.setToolTipText(Messages.getString("AbstractBuildDialog.abd.from.xml.tip")); //$NON-NLS-1$

      xmlFileNameText = new Text(selectGroup, SWT.BORDER);
      xmlFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      xmlFileNameText.setText(xmlFile == null ? "" : xmlFile); //$NON-NLS-1$

      xmlFileNameBrowse = new Button(selectGroup, SWT.NONE);
      xmlFileNameBrowse.setText(Messages.getString("AbstractBuildDialog.abd.from.xml.browse")); //$NON-NLS-1$

      buildFromFilterRadio.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            xmlFileNameText.setEnabled(false);
            xmlFileNameBrowse.setEnabled(false);
            updateDialogComplete();
         }
      });

      buildFromXMLRadio.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            xmlFileNameText.setEnabled(true);
            xmlFileNameBrowse.setEnabled(true);
            updateDialogComplete();
         }
      });

      xmlFileNameBrowse.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
            fileDialog.setText(Messages.getString("AbstractBuildDialog.abd.load.xml")); //$NON-NLS-1$
            fileDialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
            fileDialog.setFilterNames(new String[] { Messages.getString("AbstractBuildDialog.ADialog_DTD125") }); //$NON-NLS-1$
            try {
               // If the default path cannot be found, the stack trace is printed and the file
               // dialog opens without a preset folder.
               fileDialog.setFilterPath(getDefaultModelPath());
            } catch (IOException exception) {
               exception.printStackTrace();
            }
            String path = fileDialog.open();
            // A cancelled file dialog returns null, which leaves the field unchanged. A chosen
            // path fires the modify listener and so re-checks the OK button.
            if (path != null && path.length() > 0)
               xmlFileNameText.setText(path);
         }
      });

      // The radio listeners only run when the user clicks, so the initial enabled state of the
      // file controls has to be set here by hand.
      if (!buildFromXMLRadio.getSelection()) {
         xmlFileNameBrowse.setEnabled(false);
         xmlFileNameText.setEnabled(false);
      }

      // Added after the initial setText on purpose. getButton(OK_ID) returns null until
      // createButtonsForButtonBar has run, and JFace calls that after createDialogArea.
      xmlFileNameText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) {
            updateDialogComplete();
         }
      });

      return composite;
   }

   protected abstract String getDefaultModelPath() throws IOException;

   /**
    * OK is enabled for XML input only when the text ends in ".xml" and names an existing file. The
    * check is case-sensitive, so "a.XML" keeps OK disabled even if the file exists. On failure,
    * focus moves to the browse button unless the user is typing in the field, so typing is not
    * interrupted.
    */
   protected void updateDialogComplete() {
      if (buildFromXMLRadio.getSelection()){
         String xmlFromField = xmlFileNameText.getText();
         if (xmlFromField.endsWith(".xml") && (new File(xmlFromField).exists())){ //$NON-NLS-1$
            getButton(IDialogConstants.OK_ID).setEnabled(true);
         } else {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            if (!xmlFileNameText.isFocusControl())
               xmlFileNameBrowse.setFocus();
         }
      } else {
         // Building from the filter needs no file
         getButton(IDialogConstants.OK_ID).setEnabled(true);
      }
   }

   /**
    * Create contents of the button bar
    * @param parent composite
    */
   protected void createButtonsForButtonBar(Composite parent) {
      Button buildButton = createButton(parent, IDialogConstants.OK_ID, Messages.getString("AbstractBuildDialog.abd.build.button"), true); //$NON-NLS-1$
      buildButton.setToolTipText(Messages.getString("AbstractBuildDialog.abd.build.button.tip")); //$NON-NLS-1$
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false).setToolTipText(Messages.getString("AbstractBuildDialog.abd.cancel.button.tip")); //$NON-NLS-1$
      // First evaluation, made once the OK button exists.
      updateDialogComplete();
   }

   protected IProject getSelectedProject() {
      return getSelectedProject(false);
   }

   /**
    * Returns the project selected in the filter navigator, or null if there is none.
    */
   protected IProject getSelectedProject(boolean useSystemOut) {
      IProject project = null;
      try {
         IFilterNavigator filterNavigator = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
         if (filterNavigator != null) {
            if ((project = filterNavigator.getNLUProject(useSystemOut)) == null) {
               throw new NoProjectSelectedException();
            }
         } else {
            throw new NoProjectSelectedException();
         }
      } catch (NoProjectSelectedException exception) {
      }
      return project;
   }

   protected File getFileInSelectedProject(String project) {
      return getFileInSelectedProject(project, false);
   }

   protected File getFileInSelectedProject(String project, boolean useSystemOut) {
      // Appends the given relative path to the selected project's location on disk. Throws if no
      // project is selected.
      return getSelectedProject(useSystemOut).getLocation().append(project).toFile();
   }

   protected boolean isUsingFilterNavigator() {
      // Example: usingXML true and xmlFile "" gives true, so the filter is used; only usingXML
      // true with xmlFile "a.xml" gives false.
      return !(xmlFile != null && xmlFile.length() > 0 && usingXML);
   }

   protected SentenceIterator getSentenceIterator() {
      try {
         // The casts give the conditional operator a common type. Any exception while building
         // either iterator is printed, and null is returned, so callers must allow for null.
         return isUsingFilterNavigator() ? (SentenceIterator) new DB2SentenceIterator(getSearchCriteria(), getSelectedProjectDB()) : (SentenceIterator) new SAXSentenceIterator(xmlFile);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   protected SearchCriteria getSearchCriteria() {
      return getSearchCriteria(false);
   }

   protected SearchCriteria getSearchCriteria(boolean useSystemOut) {
      IFilterNavigator filterNavigator = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
      // Assumes the navigator view is open; the filter is the one named by the subclass.
      searchCriteria = filterNavigator.getSearchCriteria(getFilterName(), useSystemOut);
      return searchCriteria;
   }

   protected void setProjectProperty(String property, String value) {
      try {
         // Every failure, including errors, is caught and only printed.
         IdePlugin.setProjectProperty(getSelectedProject(), property, value);
      } catch (Throwable throwable) {
         throwable.printStackTrace();
      }
   }

   protected void setProjectPathProperty(String property, String value) {
      try {
         Object nlu = null;
         IProject project = getSelectedProject();
         // The value is stored through aliasToProject; getProjectPathProperty reads it back
         // through aliasFromProject.
         IdePlugin.setProjectProperty(project, property, IdePlugin.aliasToProject(project, value));
      } catch (Throwable throwable) {
         throwable.printStackTrace();
      }
   }

   protected String getProjectProperty(String property) {
      return IdePlugin.getProjectProperty(getSelectedProject(), property);
   }

   protected String getProjectPathProperty(String property) {
      IProject project = getSelectedProject();
      return IdePlugin.aliasFromProject(project, IdePlugin.getProjectProperty(project, property));
   }

   /**
    * getSelectedProjectDB.
    * finds the active NLU Filter Navigator view and uses it to get a reference
    * to currently selected project's DB object
    */
   protected Data getSelectedProjectDB() {
      IFilterNavigator filterNavigator = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
      if (filterNavigator != null) {
         // Null when the filter navigator view is not open in the active page.
         return filterNavigator.getNLUProjectDB();
      } else {
         return null;
      }
   }
   /* 
    * @see org.eclipse.jface.window.Window#close()
    */
   public boolean close() {
      if (image != null) {
         image.dispose();
      }
      return super.close();
   }
}
