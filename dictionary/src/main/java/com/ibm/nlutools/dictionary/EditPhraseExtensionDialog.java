/*
 * Shows an existing phrase extension (a child and its parent) and lets the user choose a new
 * parent, then rewrites that extension in every sentence whose CLASS_TREE matches.
 * createDialogArea builds three parts: optional context radio buttons when the given
 * SearchCriteria has searches, an "old extension" row, and a "new extension" row. The old row
 * shows a parent label, or a read-only combo when the edited group has more than one parent. The
 * new row's parent combo is filled from CLASS_TREE vocabulary at level 3. okPressed reads the old
 * child, old parent, scope and new parent on the UI thread, then runs a forked progress operation.
 * That operation fetches the matching sentences, edits each tree with TreeUtil.editPhraseExtension
 * and stores it back; getEditedChild and getEditedParent report the result afterwards.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * A dialog to edit a phrase extension.
 */

public class EditPhraseExtensionDialog extends Dialog {

  private Button deleteActionButton;
  private Button editActionButton;
  private Button addActionButton;
  private Button contextThisButton;
  private Button contextAllButton;
  private Button okButton;
  private Button cancelButton;
  private IProject project = null;
  private Data data = null;
  /**
   * Criteria the dialog was opened with; when it holds searches, the user chooses between limiting
   * the edit to it and applying it globally.
   */
  private SearchCriteria context;
  private Display thisDisplay = null;
  private HashMap parserLocations = null;
  private Object extension;
  private Label childLabel; // old child label
  private Label parentLabel; // old parent label
  private Label childText; // new child text
  /**
   * Choices for the new parent, filled from the CLASS_TREE vocabulary.
   */
  private Combo parentCombo;
  /**
   * Created only when the edited group has more than one parent; otherwise parentLabel is created,
   * and getSelectedParent reads whichever of the two exists.
   */
  private Combo oldParentCombo;
  private Table actionsTable = null;
  private List buttons = new ArrayList();
  private Object editObject;
  /**
   * Kept so okPressed can open its progress dialog on the same shell.
   */
  private Composite parent;
  /**
   * Written from the forked progress operation in okPressed and read through the getters after the
   * dialog closes.
   */
  private String editedParent;
  private String editedChild;

  public EditPhraseExtensionDialog(
    Object editObject,
    Data data,
    SearchCriteria context) {

    // Parented to the active workbench window's shell, with SWT.RESIZE added so the dialog can be
    // resized.
    super(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    setShellStyle(getShellStyle() | SWT.RESIZE);
    parserLocations = new HashMap();
    this.editObject = editObject;
    this.data = data;
    this.context = context;
  }
  /** 
   * Creates the Dialog area
   * @param parent
   */
  protected Control createDialogArea(Composite parent) {

    thisDisplay = parent.getDisplay();

    parent.getShell().setText(
      DictionaryPlugin.getResourceString("editphraseextensiondialog.name"));

    // Stored because okPressed needs the shell for its ProgressMonitorDialog.
    this.parent = parent; //set a field variable to the parent
    Composite composite = (Composite) super.createDialogArea(parent);
    GridData data1 = new GridData(GridData.FILL_BOTH);
    data1.widthHint = 400;
    composite.setLayoutData(data1);
    GridLayout layout = new GridLayout();
    // Two columns: a caption label on the left and the row composite on the right.
    layout.numColumns = 2;
    composite.setLayout(layout);
    WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.phrase_dictionary");

    // show the context radio group if there is a context
    if (context != null && context.getSearches().size() != 0) {
      Composite contextComposite = new Composite(composite, SWT.NONE);
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 2;
      contextComposite.setLayoutData(gridData);
      GridLayout contextLayout = new GridLayout(1, false);
      contextComposite.setLayout(contextLayout);

      // this Context button
      contextThisButton = new Button(contextComposite, SWT.RADIO);
      contextThisButton.setText(
        DictionaryPlugin.getResourceString(
          "editphraseextensiondialog.label.thiscontext"));
      GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
      data2.horizontalSpan = 1;
      contextThisButton.setLayoutData(data2);
      // "This context" starts selected, so by default the edit is limited to the given context.
      contextThisButton.setSelection(true);

      // this Context text
      Label contextText = new Label(contextComposite, SWT.NONE);
      List contextList = context.getSearches();
      String contextString = "";
      // Builds one "name: value" line per search, and every line ends with a newline, e.g.
      // searches A and B give "A: x\nB: y\n".
      for (int i = 0; i < contextList.size(); i++) {
        String contextName = (String) contextList.get(i);
        contextString =
          contextString
            + contextName
            + ": "
            + context.getSearchValue(contextName)
            + (i < contextList.size() - 1 ? "\n" : "\n");

      }
      contextText.setText(contextString);
      GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
      data3.horizontalIndent = 50;
      contextText.setLayoutData(data3);

      // Global Context button
      contextAllButton = new Button(contextComposite, SWT.RADIO);
      contextAllButton.setText(
        DictionaryPlugin.getResourceString(
          "editphraseextensiondialog.label.globalcontext"));
      GridData data4 = new GridData(GridData.FILL_HORIZONTAL);
      data4.heightHint = 20;
      contextAllButton.setLayoutData(data4);
    }

    Label oldFlag = new Label(composite, SWT.NONE);
    oldFlag.setText(
      DictionaryPlugin.getResourceString(
        "editphraseextensiondialog.label.oldextension") + ":");

    Composite oldComposite = new Composite(composite, SWT.NONE);
    GridLayout oldLayout = new GridLayout(3, false);
    oldComposite.setLayout(oldLayout);

    childLabel = new Label(oldComposite, SWT.NONE);
    Label oldArrow = new Label(oldComposite, SWT.NONE);
    oldArrow.setText("-->");
    GridData arrowData = new GridData(GridData.FILL_HORIZONTAL);
    oldArrow.setLayoutData(arrowData);

    //get the parentText for setting the cursor in the parentCombo below
    String parentText = null;
    String child = null;
    // Both branches fill child and parentText, which seed the new-extension row and the
    // preselection of parentCombo.
    if (editObject instanceof PhraseExtensionGroupOnParents) {
      final PhraseExtensionGroupOnParents ext =
        (PhraseExtensionGroupOnParents) editObject;
      List parents = ext.getParents();
      // With several parents the old parent becomes a choice, and the selection decides which
      // parent okPressed edits.
      if (parents.size() > 1) {
        oldParentCombo = new Combo(oldComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (int i = 0; i < parents.size(); i++) {
          PhraseExtensionGroupOnDirection onDirection =
            ext.getPhraseExtensionGroupOnDirection((String) parents.get(i));
          oldParentCombo.add(onDirection.getParent());
        }
        // The first parent starts selected and serves as the initial parentText.
        oldParentCombo.select(0);
        parentText = oldParentCombo.getItem(0);
        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        comboData.widthHint = 80;
        oldParentCombo.setLayoutData(comboData);
        oldParentCombo.addSelectionListener(new SelectionListener() {
          public void widgetDefaultSelected(SelectionEvent e) {
          }
          // Keeps the new-parent combo in step with the chosen old parent; if that name is not in
          // the vocabulary, indexOf gives -1 and SWT ignores the out-of-range select.
          public void widgetSelected(SelectionEvent e) {
            String parentName =
              oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
            PhraseExtensionGroupOnDirection onDirection =
              ext.getPhraseExtensionGroupOnDirection(parentName);
            parentCombo.select(parentCombo.indexOf(parentName));
            onDirection.getExtensions();
          }
        });

      } else {
        // Single-parent case; reading index 0 requires the group to have at least one parent.
        parentLabel = new Label(oldComposite, SWT.NONE);
        PhraseExtensionGroupOnDirection onDirection =
          ext.getPhraseExtensionGroupOnDirection((String) parents.get(0));
        parentLabel.setText(onDirection.getParent());
        parentText = parentLabel.getText();
      }
      childLabel.setText(ext.getChild());
      child = ext.getChild();
    } else if (editObject instanceof PhraseExtensionGroupOnDirection) {
      PhraseExtensionGroupOnDirection groupOnDirection =
        (PhraseExtensionGroupOnDirection) editObject;
      childLabel.setText(groupOnDirection.getChild());
      child = groupOnDirection.getChild();
      parentLabel = new Label(oldComposite, SWT.NONE);
      parentLabel.setText(groupOnDirection.getParent());
      parentText = groupOnDirection.getParent();
    }
    GridData oldData = new GridData(GridData.FILL_HORIZONTAL);
    childLabel.setLayoutData(oldData);

    Label newFlag = new Label(composite, SWT.NONE);
    newFlag.setText(
      DictionaryPlugin.getResourceString(
        "editphraseextensiondialog.label.newextension"));
    Composite newComposite = new Composite(composite, SWT.NONE);
    GridLayout newLayout = new GridLayout(3, false);
    newComposite.setLayout(newLayout);
    childText = new Label(newComposite, SWT.NONE);
    // The new child is a label copied from the old child, so only the parent can change in this
    // dialog.
    childText.setText(child);
    GridData childTextData = new GridData();
    childText.setLayoutData(childTextData);

    Label arrow2 = new Label(newComposite, SWT.NONE);
    arrow2.setText("-->");
    GridData arrowData2 = new GridData();
    arrow2.setLayoutData(arrowData2);

    //show a drop down box containing all possible parents from the vocabulary
    parentCombo = new Combo(newComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    Collection vocab = new ArrayList();
    try {
      // On a DataAccessException the error is printed and vocab stays the empty list, leaving
      // parentCombo with no items.
      vocab = data.getVocab("CLASS_TREE", 3);
    } catch (DataAccessException e) {
      e.printStackTrace();
    }
    Iterator k = vocab.iterator();
    while (k.hasNext()) {
      parentCombo.add(((VocabResult) k.next()).getSpelling());
    }
    //preselect the item corresponding to the parentText if it is in the list
    if (parentCombo.indexOf(parentText) != -1) {
      parentCombo.select(parentCombo.indexOf(parentText));
    }
    GridData comboData = new GridData();
    comboData.widthHint = 100;
    parentCombo.setLayoutData(comboData);

    return composite;
  }
  // Create the buttons for the button bar

  protected void createButtonsForButtonBar(Composite parent) {
    okButton =
      createButton(
        parent,
        IDialogConstants.OK_ID,
        DictionaryPlugin.getResourceString(
          "editphraseextensiondialog.button.ok"),
        true);
    cancelButton =
      createButton(
        parent,
        IDialogConstants.CANCEL_ID,
        DictionaryPlugin.getResourceString(
          "editphraseextensiondialog.button.cancel"),
        true);
  }

  /**
   * Returns the data of the first selected button in buttons, or an empty string when none is
   * selected.
   */
  private Object getSelectedEntity() {
    // Find the radio button that is selected and return it's entity
    for (int i = 0; i < buttons.size(); i++) {
      Button b = (Button) buttons.get(i);
      if (b.getSelection()) {
        return b.getData();
      }
    }
    return "";
  }

  /**
   * Cloning the context keeps the include call in okPressed from adding to the dialog's own
   * criteria. The global choice, or no context at all, gives a new SearchCriteria instead.
   */
  private SearchCriteria getSelectedContext() {

    SearchCriteria searchCriteria = null;

    if (context != null && context.getSearches().size() > 0) {

      if (contextThisButton.getSelection()) {
        searchCriteria = (SearchCriteria) context.clone();
      } else if (contextAllButton.getSelection()) {
        searchCriteria = new SearchCriteria();
      }
    } else
      searchCriteria = new SearchCriteria();

    return searchCriteria;
  }

  /**
   * The values below are read into finals before the runnable starts, because it runs off the UI
   * thread, where SWT widgets cannot be accessed.
   */
  protected void okPressed() {

    //get the data necessary to help edit the tree
    final String oldChild = getSelectedChild();
    final String oldParent = getSelectedParent();
    final SearchCriteria search = getSelectedContext();
    final Data myData = data;
    // With no selected item the old parent is kept.
    final String parentVocab = parentCombo.getSelectionIndex() != -1
      ? parentCombo.getItem(parentCombo.getSelectionIndex()) : oldParent;
    final String childVocab = childText.getText();
    try {
      IRunnableWithProgress runnable = new IRunnableWithProgress() {

        public void run(IProgressMonitor monitor)
          throws InvocationTargetException, InterruptedException {
          // Narrows the search to sentences whose CLASS_TREE has the old child phrase under the
          // old parent (vocabulary level 3).
          search.include(
            "CLASS_TREE",
            new PhraseExtensionSearch(
              new PhraseSearch(oldChild),
              new VocabSearch(oldParent, 3)));

          // Progress runs in two phases: one unit for fetching sentences, then beginTask again
          // with one unit per sentence.
          monitor.beginTask(
            DictionaryPlugin.getResourceString(
              "editphraseextensiondialog.task.retreivenamedentities"),
            1);
          SentenceBuffer sentences = null;
          try {
            sentences = myData.getSentences(search);
          } catch (DataAccessException e) {
            e.printStackTrace();
          }

          monitor.worked(1);
          monitor.beginTask(
            DictionaryPlugin.getResourceString(
              "editphraseextensiondialog.task.editingnamedentities"),
            sentences.size());
          // Counts sentences whose edit threw a DataAccessException; the task name gets the count
          // with the singular text for 1, the plural text above 1, and nothing for 0.
          int errors = 0;
          for (int i = 0; i < sentences.size(); i++) {
            try {
              Tree tree = (Tree) sentences.get(i).get("CLASS_TREE");
              monitor.setTaskName(
                DictionaryPlugin
                  .getResourceString(
                    "editphraseextensiondialog.task.editingnamedentities")
                  + " "
                  + ((errors == 1)
                    ? errors
                      + " "
                      + DictionaryPlugin.getResourceString(
                        "editphraseextensiondialog.taks.error")
                    : ((errors > 1)
                      ? errors
                        + DictionaryPlugin
                          .getResourceString(
                          "editphraseextensiondialog.task.errors")
                      : "")));
              // Shows the position in the run, e.g. "3 of 10" for the third sentence of ten.
              monitor.subTask(
                (i + 1)
                  + DictionaryPlugin.getResourceString(
                    "DictionaryView._of__131")
                  + sentences.size());
              System.out.println(i + " " + tree);
              // Replaces the (oldParent, oldChild) extension with (parentVocab, childVocab), and
              // the changed tree is written back to the sentence on the next line.
              tree =
                TreeUtil.editPhraseExtension(
                  tree,
                  new PhraseExtension(oldParent, oldChild),
                  new PhraseExtension(parentVocab, childVocab));
              sentences.get(i).set("CLASS_TREE", tree);
              // Set on each sentence that is edited without error, so both stay null when no
              // sentence was edited.
              EditPhraseExtensionDialog.this.editedChild = childVocab;
              EditPhraseExtensionDialog.this.editedParent = parentVocab;
              System.out.println(i + " " + tree);
              monitor.worked(1);
            } catch (DataAccessException e) {
              e.printStackTrace();
              errors++;
            }
          }
        }
      };
      // Opened on the dialog area's shell, so it appears over this dialog.
      ProgressMonitorDialog progressDialog =
        new ProgressMonitorDialog(parent.getShell());
      // fork=true runs the edit off the UI thread; cancelable=true shows a cancel button. Any
      // exception is printed and the dialog stays open.
      progressDialog.run(true, true, runnable);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    // run with fork=true returns only after the operation ends, so the edited values are already
    // set when the dialog closes with OK.
    super.okPressed();
  }
  /**
   * The old child is always taken from childLabel, which holds the edited group's child.
   */
  private String getSelectedChild() {
    return childLabel.getText();
  }

  /**
   * Single-parent groups use parentLabel; otherwise the old parent is the current oldParentCombo
   * selection.
   */
  private String getSelectedParent() {
    return parentLabel != null
      ? parentLabel.getText()
      : oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
  }

  /**
   * Resets the new-extension row to the old child and the old parent.
   */
  private void updateFields() {
    childText.setText(getSelectedChild());
    parentCombo.select(parentCombo.indexOf(getSelectedParent()));
  }

  /**
   * Null until okPressed has edited at least one sentence.
   */
  public String getEditedChild() {
    return editedChild;
  }

  public String getEditedParent() {
    return editedParent;
  }

}
