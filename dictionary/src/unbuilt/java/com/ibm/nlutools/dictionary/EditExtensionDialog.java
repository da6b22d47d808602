/*
 * Shows one existing class-tree extension (a child class linked to a parent class in one or more
 * directions) and lets the user pick a new parent class, a direction filter and, when a search
 * context is given, whether the edit applies to that context or to all sentences. The constructor
 * only stores the edited object, the data source and the context. createDialogArea builds the
 * widgets and fills the combos from the edited object and the CLASS_TREE vocabulary. okPressed
 * reads the selections back through the private getters, fetches the matching sentences and
 * rewrites each sentence's CLASS_TREE inside a progress dialog. After the dialog closes,
 * getEditedChild and getEditedParent report the names written.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.Extension;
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
 * The edited object must be an ExtensionGroupOnParents or an ExtensionGroupOnDirection;
 * createDialogArea reads the child, the parents and the directions only from those two types.
 */
public class EditExtensionDialog extends Dialog {

  private Button deleteActionButton;
  private Button editActionButton;
  private Button addActionButton;
  private Button contextThisButton;
  private Button contextAllButton;

  private Button okButton;
  private Button cancelButton;

  private IProject project = null;
  private Data data = null;
  private SearchCriteria context;

  private Display thisDisplay = null;

  private HashMap parserLocations = null;

  private Object extension;

  /**
   * Each item's text is a localized label, and setData(label, code) stores the one-letter
   * direction code under that label, so getSelectedDirection can turn the chosen text back into a
   * code.
   */
  private Combo directionCombo;
  private Label childLabel;
  private Label parentLabel;
  private Label childText;
  private Combo parentCombo;
  /**
   * Created only when an ExtensionGroupOnParents has more than one parent; in every other shown
   * case parentLabel is created instead, and getSelectedParent uses whichever of the two is
   * non-null.
   */
  private Combo oldParentCombo;

  private Table actionsTable = null;

  private List buttons = new ArrayList();

  private Object editObject;
  private Composite parent;

  /**
   * Both edited names are written inside the progress runnable after each sentence is rewritten,
   * so they stay null if the dialog is cancelled or no sentence was edited.
   */
  private String editedParent;
  private String editedChild;

  /**
   * The parent shell comes from the active workbench window, so the dialog has to be opened while
   * a workbench window is active; SWT.RESIZE is added to the default shell style.
   */
  public EditExtensionDialog(Object editObject, Data data, SearchCriteria context) {
    super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    this.setShellStyle(this.getShellStyle() | SWT.RESIZE);

    parserLocations = new HashMap();

    this.editObject = editObject;
    this.data = data;
    this.context = context;
  }

  /**
   * Builds a two-column grid with captions on the left and controls on the right, and records the
   * display and the parent composite for later use.
   */
  protected Control createDialogArea(Composite parent) {
    thisDisplay = parent.getDisplay();

    parent.getShell().setText(
      DictionaryPlugin.getResourceString("editextensiondialog.name"));
    this.parent = parent;

    Composite composite = (Composite) super.createDialogArea(parent);
    WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.word_dictionary");

    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = 400;
    composite.setLayoutData(gd);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);

    // The context radio buttons exist only when the context has at least one search;
    // getSelectedContext tests the same condition before reading them.
    if(context != null && context.getSearches().size() != 0) {
      Composite subComp2 = new Composite(composite, SWT.NONE);
      GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
      gd2.horizontalSpan = 2;
      subComp2.setLayoutData(gd2);
      GridLayout subLayout = new GridLayout(1, false);
      subComp2.setLayout(subLayout);

      contextThisButton = new Button(subComp2, SWT.RADIO);
      contextThisButton.setText(
        DictionaryPlugin.getResourceString("editextensiondialog.label.thiscontext"));

      GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
      gd3.horizontalSpan = 1;
      contextThisButton.setLayoutData(gd3);
      contextThisButton.setSelection(true);

      Label contextLabel = new Label(subComp2, SWT.NONE);
      List searches = context.getSearches();
      String actions = "";
      // Lists each search as "name: value" on its own line; for two searches a and b the label
      // reads "a: x\nb: y\n".
      for(int i = 0; i < searches.size(); i++ ) {
        String search = (String)searches.get(i);
        actions = actions + search + ": " + context.getSearchValue(search)
          + (i < searches.size()-1?"\n":"\n");
      }
      contextLabel.setText(actions);
      GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
      gd4.horizontalIndent = 50;
      contextLabel.setLayoutData(gd4);

      contextAllButton = new Button(subComp2, SWT.RADIO);
      contextAllButton.setText(
        DictionaryPlugin.getResourceString("editextensiondialog.label.globalcontext"));
      GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
      gd5.heightHint = 20;
      contextAllButton.setLayoutData(gd5);
    }

    Label label1 = new Label(composite, SWT.NONE);
    label1.setText(
      DictionaryPlugin.getResourceString("editextensiondialog.label.oldextension")
      + ":");

    Composite extComposite = new Composite(composite, SWT.NONE);
    GridLayout extLayout = new GridLayout(3, false);
    extComposite.setLayout(extLayout);

    childLabel = new Label(extComposite, SWT.NONE);

    Label label2 = new Label(extComposite, SWT.NONE);
    label2.setText("-->");
    GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
    label2.setLayoutData(gd3);

    String oldParent = null;
    String child = null;
    List directions = new ArrayList();
    // With several parents, the old-parent combo preselects the first entry, and the directions
    // collected further down come from that same first parent so that both combos match at
    // startup.
    if(editObject instanceof ExtensionGroupOnParents) {
      final ExtensionGroupOnParents ext = (ExtensionGroupOnParents)editObject;

      List parents = ext.getParents();
      if(parents.size() > 1) {
        oldParentCombo = new Combo(extComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        for(int i = 0; i < parents.size(); i++) {
          ExtensionGroupOnDirection extensionGroupOnDirection
            = ext.getExtensionGroupOnDirection((String)parents.get(i));
          oldParentCombo.add(extensionGroupOnDirection.getParent());
        }
        oldParentCombo.select(0);
        oldParent = oldParentCombo.getItem(0);
        GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
        gd1.widthHint = 80;
        oldParentCombo.setLayoutData(gd1);
        // directionCombo and parentCombo are created further down, but this listener only runs on
        // a user selection after the whole dialog area has been built.
        oldParentCombo.addSelectionListener(new SelectionListener() {
          public void widgetSelected(SelectionEvent e) {
            // Remembers the current direction label, removes every item except index 0 (the "all"
            // entry), then adds the directions of the newly chosen parent's extensions.
            String oldDirection = directionCombo.getItem(directionCombo.getSelectionIndex());
            directionCombo.remove(1,directionCombo.getItemCount()-1);

            String parent = oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
            ExtensionGroupOnDirection extensionGroupOnDirection
              = ext.getExtensionGroupOnDirection(parent);
            // Moves the new-parent combo to the same class; if that class is not in the
            // vocabulary, indexOf returns -1 and SWT ignores the out-of-range select.
            parentCombo.select(parentCombo.indexOf(parent));

            List extensions = extensionGroupOnDirection.getExtensions();
            List directions = new ArrayList();
            for(int i = 0; i < extensions.size(); i++) {
              directions.add(((Extension)extensions.get(i)).getDirection());
            }
            for(int i = 0; i < directions.size(); i++) {
              String direction = (String)directions.get(i);
              // Only the codes L, M, R and U receive a combo entry; any other code is skipped, and
              // a direction shared by several extensions is listed once per extension.
              if(direction.equals("L")) {
                directionCombo.add(DictionaryPlugin.getResourceString("direction.open"));
                directionCombo.setData(DictionaryPlugin.getResourceString("direction.open"),"L");
              }
              else if(direction.equals("M")) {
                directionCombo.add(DictionaryPlugin.getResourceString("direction.middle"));
                directionCombo.setData(DictionaryPlugin.getResourceString("direction.middle"),"M");
              }
              else if(direction.equals("R")) {
                directionCombo.add(DictionaryPlugin.getResourceString("direction.close"));
                directionCombo.setData(DictionaryPlugin.getResourceString("direction.close"),"R");
              }
              else if(direction.equals("U")) {
                directionCombo.add(DictionaryPlugin.getResourceString("direction.unary"));
                directionCombo.setData(DictionaryPlugin.getResourceString("direction.unary"),"U");
              }
            }

            // Keeps the previous direction when the newly chosen parent also has it; otherwise
            // falls back to "all".
            if(directionCombo.indexOf(oldDirection) != -1) {
              directionCombo.select(directionCombo.indexOf(oldDirection));
            }
            else {
              directionCombo.select(0);
            }
          }

          public void widgetDefaultSelected(SelectionEvent e) {}
        });
      }
      else {
        parentLabel = new Label(extComposite, SWT.NONE);
        parentLabel.setText(ext.getExtensionGroupOnDirection((String)parents.get(0)).getParent());
        oldParent = parentLabel.getText();
      }

      List extensions = ext.getExtensionGroupOnDirection((String)parents.get(0)).getExtensions();
      for(int i = 0; i < extensions.size(); i++) {
        directions.add(((Extension)extensions.get(i)).getDirection());
      }

      childLabel.setText(ext.getChild());
      child = ext.getChild();
    }
    else if(editObject instanceof ExtensionGroupOnDirection) {
      final ExtensionGroupOnDirection ext = (ExtensionGroupOnDirection)editObject;

      childLabel.setText(ext.getChild());
      child = ext.getChild();

      parentLabel = new Label(extComposite, SWT.NONE);
      parentLabel.setText(ext.getParent());
      oldParent = ext.getParent();

      List extensions = ext.getExtensions();
      for(int i = 0; i < extensions.size(); i++) {
        directions.add(((Extension)extensions.get(i)).getDirection());
      }
    }
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    childLabel.setLayoutData(gd2);

    Label label3 = new Label(composite, SWT.NONE);
    label3.setText(
      DictionaryPlugin.getResourceString("editextensiondialog.label.direction")
      + ":");

    Composite subCompd = new Composite(composite, SWT.NONE);
    GridLayout subLayout5 = new GridLayout(3, false);
    subCompd.setLayout(subLayout5);

    directionCombo = new Combo(subCompd, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData gd7 = new GridData();
    gd7.widthHint = 80;
    directionCombo.setLayoutData(gd7);
    // Index 0 is always the "all" entry with code "A"; the old-parent listener relies on this when
    // it removes items from index 1 onward.
    directionCombo.add(DictionaryPlugin.getResourceString("editextensiondialog.direction.item.all"));
    directionCombo.setData(DictionaryPlugin.getResourceString("editextensiondialog.direction.item.all"),"A");
    for(int i = 0; i < directions.size(); i++) {
      String direction = (String)directions.get(i);
      if(direction.equals("L")) {
        directionCombo.add(DictionaryPlugin.getResourceString("direction.open"));
        directionCombo.setData(DictionaryPlugin.getResourceString("direction.open"),"L");
      }
      else if(direction.equals("M")) {
        directionCombo.add(DictionaryPlugin.getResourceString("direction.middle"));
        directionCombo.setData(DictionaryPlugin.getResourceString("direction.middle"),"M");
      }
      else if(direction.equals("R")) {
        directionCombo.add(DictionaryPlugin.getResourceString("direction.close"));
        directionCombo.setData(DictionaryPlugin.getResourceString("direction.close"),"R");
      }
      else if(direction.equals("U")) {
        directionCombo.add(DictionaryPlugin.getResourceString("direction.unary"));
        directionCombo.setData(DictionaryPlugin.getResourceString("direction.unary"),"U");
      }
    }
    directionCombo.select(0);

    Label label11 = new Label(composite, SWT.NONE);
    label11.setText(
      DictionaryPlugin.getResourceString("editextensiondialog.label.newextension")
      + ":");

    Composite extComposite2 = new Composite(composite, SWT.NONE);
    GridLayout extLayout2 = new GridLayout(3, false);
    extComposite2.setLayout(extLayout2);

    childText = new Label(extComposite2, SWT.NONE);
    childText.setText(child);
    GridData gd12 = new GridData();
    childText.setLayoutData(gd12);

    Label label22 = new Label(extComposite2, SWT.NONE);
    label22.setText("-->");
    gd3 = new GridData();
    label22.setLayoutData(gd3);

    parentCombo = new Combo(extComposite2, SWT.DROP_DOWN | SWT.READ_ONLY);

    // If the vocabulary lookup fails, the error is printed and the list stays empty, so the
    // new-parent combo has no items and okPressed falls back to the old parent.
    Collection classes = new ArrayList();
    try {
      classes = this.data.getVocab("CLASS_TREE", 3);
    }
    catch(DataAccessException e1) {
      e1.printStackTrace();
    }
    Iterator iter = classes.iterator();
    while(iter.hasNext()) {
      String name = ((VocabResult)iter.next()).getSpelling();

      // keep the class names sorted case-insensitively
      int pos;
      // Stops at the first item that is not smaller, ignoring case; for example, with [apple,
      // Cherry] and name "banana", pos becomes 1 and the result is [apple, banana, Cherry].
      for(pos = 0; pos < parentCombo.getItemCount(); pos++) {
        if(parentCombo.getItem(pos).compareToIgnoreCase(name) < 0) {
          continue;
        }
        else {
          break;
        }
      }
      parentCombo.add(name,pos);
    }
    // When the old parent is not among the vocabulary classes, nothing is selected, and okPressed
    // then keeps the old parent as the new one.
    if(parentCombo.indexOf(oldParent) != -1) {
      parentCombo.select(parentCombo.indexOf(oldParent));
    }
    GridData gd6 = new GridData();
    gd6.widthHint = 100;
    parentCombo.setLayoutData(gd6);
    parentCombo.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // okButton is set in createButtonsForButtonBar, which JFace runs after createDialogArea
        // and before any user selection can fire this listener.
        okButton.setFocus();
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });

    return composite;
  }

  protected void createButtonsForButtonBar(Composite parent) {
    okButton = createButton(
      parent,
      IDialogConstants.OK_ID,
      DictionaryPlugin.getResourceString("editextensiondialog.button.ok"),
      true);

    cancelButton = createButton(
      parent,
      IDialogConstants.CANCEL_ID,
      DictionaryPlugin.getResourceString("editextensiondialog.button.cancel"),
      true);
  }

  private Object getSelectedEntity() {
    for(int i = 0; i < buttons.size(); i++) {
      Button button = (Button)buttons.get(i);
      if(button.getSelection()) {
        return button.getData();
      }
    }
    return "";
  }

  /**
   * "This context" works on a clone of the dialog's criteria rather than the field itself, because
   * okPressed adds an extension search to the returned object; "all" and the no-context case start
   * from empty criteria.
   */
  private SearchCriteria getSelectedContext() {
    SearchCriteria criteria = null;
    if(context != null && context.getSearches().size() > 0) {
      if(contextThisButton.getSelection()) {
        criteria = (SearchCriteria)context.clone();
      }
      else if(contextAllButton.getSelection()) {
        criteria = new SearchCriteria();
      }
    }
    else {
      criteria = new SearchCriteria();
    }
    return criteria;
  }

  protected void okPressed() {
    // Every widget value is read here on the UI thread because the runnable runs forked on a
    // worker thread, where SWT widgets cannot be accessed.
    final SearchCriteria search = getSelectedContext();
    final Data myData = data;
    final String oldParent = getSelectedParent();
    final String oldChild = getSelectedChild();
    final String direction = getSelectedDirection();
    // Without a new-parent selection, the old parent is passed as the new one.
    final String parentVocab = parentCombo.getSelectionIndex() != -1
      ? parentCombo.getItem(parentCombo.getSelectionIndex()) : oldParent;
    final String childVocab  = childText.getText();
    try {
      IRunnableWithProgress progressRunnable = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException,
          InterruptedException {

          Data data = myData;

          SearchCriteria context = search;
          // Restricts the sentences to those whose CLASS_TREE has an extension from the old child
          // (vocab type 1) to the old parent (vocab type 3) in the chosen direction, which is "A"
          // for the "all" entry.
          context.include(
            "CLASS_TREE",
            new ExtensionSearch(
              new VocabSearch(oldChild, 1),
              new VocabSearch(oldParent, 3),
              direction
            ));
          monitor.beginTask(
            DictionaryPlugin.getResourceString("editextensiondialog.task.retreivenamedentities"),1);
          SentenceBuffer sentences = null;
          try {
            sentences = data.getSentences(context);
          }
          catch(DataAccessException e) {
            e.printStackTrace();
            // Wrapping the failure lets ProgressMonitorDialog.run rethrow it, which sends control
            // to the catch below and keeps this dialog open.
            throw new InvocationTargetException(e);
          }
          monitor.worked(1);
          monitor.beginTask(
            DictionaryPlugin.getResourceString("editextensiondialog.task.editingnamedentities"),
            sentences.size());
          // Counts sentences whose read or write threw DataAccessException; the loop skips such a
          // sentence and goes on. The task name shows the count before each sentence is processed,
          // so it reflects the failures among the earlier ones.
          int errorCount = 0;
          for(int i = 0; i < sentences.size(); i++) {
            try {
              Tree classTree = ((Tree)(sentences.get(i).get("CLASS_TREE")));
              monitor.setTaskName(DictionaryPlugin.getResourceString(
                  "editextensiondialog.task.editingnamedentities")
                +" "
                +(errorCount==1 ? errorCount+" "+DictionaryPlugin.getResourceString("editextensiondialog.task.error") : errorCount>1 ? errorCount+DictionaryPlugin.getResourceString("editextensiondialog.task.errors") : ""));
              // Shows the one-based position followed by a resource string and the total; for i =
              // 2 of 10 sentences, the text starts with 3 and ends with 10.
              monitor.subTask((i+1)+DictionaryPlugin.getResourceString("DictionaryView._of__131")+sentences.size());
              System.out.println(i+" "+classTree);
              // TreeUtil receives the old parent, child and direction together with the new parent
              // and child, and the tree it returns replaces the sentence's CLASS_TREE.
              classTree = TreeUtil.editClassTreeExtension(classTree, oldParent, oldChild, direction, parentVocab, childVocab);
              sentences.get(i).set("CLASS_TREE", classTree);
              editedChild = childVocab;
              editedParent = parentVocab;
              System.out.println(i+" "+classTree);
              monitor.worked(1);
            }
            catch(DataAccessException e) {
              e.printStackTrace();
              errorCount++;
            }
          }
        }
      };
      // The first flag forks the runnable onto a worker thread while the progress dialog is shown;
      // the call returns only after the runnable finishes or throws.
      new ProgressMonitorDialog(parent.getShell()).run(true, true, progressRunnable);
    }
    catch(Exception e) {
      // Any failure, including an InterruptedException, is printed and returns early, so
      // super.okPressed is skipped and the dialog stays open.
      e.printStackTrace();
      return;
    }
    // Reached only when the edit ran without an exception; a failed one keeps the dialog open.
    super.okPressed();
  }

  /**
   * Returns the child name that createDialogArea copied from the edited object.
   */
  private String getSelectedChild() {
    return childLabel.getText();
  }

  /**
   * parentLabel exists only in the single-parent case; otherwise the old-parent combo's current
   * selection is the parent being edited.
   */
  private String getSelectedParent() {
    return parentLabel != null ? parentLabel.getText()
      : oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
  }

  /**
   * Maps the displayed label back to its code through the data stored under that label; for
   * example, the "all" entry yields "A".
   */
  private String getSelectedDirection() {
    String name = directionCombo.getItem(directionCombo.getSelectionIndex());
    String data = (String)directionCombo.getData(name);
    return data;
  }

  private void updateFields() {
    childText.setText(getSelectedChild());
    parentCombo.select(parentCombo.indexOf(getSelectedParent()));
  }

  /**
   * Holds the child name written to the last edited sentence, or null if none was edited.
   */
  public String getEditedChild() {
    return editedChild;
  }

  public String getEditedParent() {
    return editedParent;
  }
}
