/*
 * Fills the named entity page from a model's analysis of its sentence, one result at a time. The
 * first run reads the sentence context, loads the model named by the project property, queries it
 * with a root built from the page's items, then unloads it; later runs step through the stored
 * results. The chosen result tree is flattened into words and entities, checked, committed and
 * drawn. Any entity not in the page's class map can then be added to the class tree through a
 * dialog.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.models.Classifier;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;
import com.ibm.nlutools.util.Tree;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Action that queries the Named Entity model for the page's sentence and applies one result;
 * repeated runs cycle through the stored results.
 */
class NamedEntityPageQueryModelAction extends Action {
  final NamedEntityPage page;

  NamedEntityPageQueryModelAction(NamedEntityPage page, String str) {
    super(str);
    this.page = page;
  }

  public void run() {
    // A fresh query happens when there is no current index or no stored results; otherwise the run
    // only advances to the next stored result.
    if(page.modelIndex == -1 || page.modelResults == null || page.modelResults.size() == 0) {
      if(page.context == null) {
        try {
          // Context is read once and kept on the page; a failure here aborts the whole action
          // silently.
          page.context = (String)page.parent.sentence.get("CONTEXT");
        } catch(Exception e) {
          e.printStackTrace();
          return;
        }
      }
      // A blank or missing model path, or a failed load, ends the run without any message.
      String modelPath = IdePlugin.getProjectProperty(page.parent.input.getProject(), "data-NAMEDENTITY");
      if(modelPath == null || modelPath.trim().length() == 0) {
        return;
      }
      if( ! Classifier.loadModel(modelPath.trim())) {
        return;
      }
      // perform actual classing and display result
      SentenceItem root = new SentenceItem("ROOT");
      root.setType(3);
      for(int i = 0; i < page.items.size(); i++) {
        SentenceItem temp = (SentenceItem)page.items.get(i);
        if(temp != null) {
          if(temp.getParent() != null && !root.getChildren().contains(temp.getParent())) {
            root.getChildren().add(temp.getParent());
          } else if(temp.getParent() == null && !root.getChildren().contains(temp)) {
            root.getChildren().add(temp);
          }
        }
      }
      // Results are kept on the page and the index starts at 0, so the next run cycles instead of
      // querying again.
      page.modelResults = Classifier.queryModel(page.context, root);
      page.modelIndex = 0;
      Classifier.unloadModel();
    } else {
      // cycle to the next model result
      page.modelIndex++;
      // Wraps around: with 3 results and index 2, the index becomes 3 and then 0.
      if(page.modelIndex >= page.modelResults.size()) {
        page.modelIndex = 0;
      }
    }
    
    
    // A null or empty result shows an error dialog and changes nothing on the page.
    if(page.modelResults == null || page.modelResults.size() == 0) {
      String buttons[] = new String[]{SentencePlugin.getResourceString("ClasserPage.Close_12")};
      MessageDialog md = new MessageDialog(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Error_querying_model_21"), null, SentencePlugin.getResourceString("NamedEntityPage.A_problem_occured_while_querying_the_Named_Entity_model._22"), MessageDialog.ERROR, buttons, 0);
      md.open();
    } else {
      Tree tree = (Tree)page.modelResults.get(page.modelIndex);
      Vector items = new Vector();
      Vector addedEntities = new Vector();
      page.recurseAndAdd(items, tree, null);
      // A copy of the current items is kept so an invalid entity can restore them.
      Vector oldItems = new Vector(page.items);
      page.items.clear();
      SentenceItem temp = null;
      // First pass adds only type 1 items, giving each the previous parents that
      // loadPreviousParents finds for its text in the list built so far.
      for(int i = 0; i < items.size(); i++) {
        temp = (SentenceItem)items.get(i);
        if(temp.getType() == 1) {
          Vector prevParents = page.loadPreviousParents(page.items, temp.getText(), 1, null);
          temp.getPreviousParents().addAll(prevParents);
          page.items.add(temp);
        }
      }
      // Second pass adds type 3 items that have children, that is the entities, after all words.
      // Their names are collected for the unknown-entity prompt.
      for(int i = 0; i < items.size(); i++) {
        temp = (SentenceItem)items.get(i);
        if(temp.getType() == 3 && temp.getChildren().size() > 0) {
          if( ! NamedEntityPage.isValidEntity(temp.getText())) {
            System.out.println("Error: Entity \"" + temp.getText() + "\" contains invalid characters.");
            Status status = new Status(IStatus.ERROR, SentencePlugin.getResourceString("NamedEntityPage.com.ibm.nlutools.sentenceeditor_12"), 0, SentencePlugin.getResourceString("NamedEntityPage.An_invalid_character_was_found_in_the_entity_13"), null);
            ErrorDialog.openError(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Invalid_character_in_entity_14"), SentencePlugin.getResourceString("NamedEntityPage.The_entity___15") + temp.getText() + SentencePlugin.getResourceString("NamedEntityPage.__returned_by_the_model_cannot_be_used._16"), status);
            // Returning here restores the previous page.items and skips the commit.
            page.items.clear();
            page.items.addAll(oldItems);
            return;
          }
          page.items.add(temp);
          addedEntities.add(temp.getText());
        }
      }
      // The results and index are saved before commitChange and put back after it, so whatever it
      // does to them, the next run continues cycling.
      Vector tempv = page.modelResults;
      int tempi = page.modelIndex;
      page.commitChange();
      page.modelResults = tempv;
      page.modelIndex = tempi;
      // Focus moves to the first item, which comes from the first pass when any words were added.
      if(page.items.size()>0) {
        page.focusedItem = (SentenceItem)page.items.get(0);
        page.setFocusTo(page.focusedItem);
      }
      page.drawGraph();
      for(int i = 0; i < addedEntities.size(); i++) {
        final String tempstr = (String)addedEntities.get(i);
        // Entities already in allClasses are not offered for addition.
        if( ! page.allClasses.containsKey(tempstr)) {
          String title = SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24");
          String body = SentencePlugin.getResourceString("NamedEntityPage.The_model_returned_an_unknown_entity___25") + tempstr + SentencePlugin.getResourceString("NamedEntityPage._._Would_you_like_to_add_this_entity_to_the_database__26");
          boolean answer = MessageDialog.openQuestion(page.parent.getSite().getShell(), title, body);
          if(answer) {
            NewItemDialog nid = new NewItemDialog(page.parent.getSite().getShell(), page.allClasses, ItemChoosingDialog.CLASS_MODE, tempstr) {
              // The chosen parent is used to add the entity to the CLASS_TREE vocabulary with type
              // 3. The entity is recorded in allClasses only when that call succeeds, so a failure
              // is only printed.
              public void addItem(String kid, String parent) {
                try {
                  page.parent.sentence.getData().addVocab("CLASS_TREE", tempstr, 3, parent);
                  page.allClasses.put(tempstr, parent);
                } catch(Exception e) {
                  e.printStackTrace();
                }
              }
            };
            nid.open();
          }
        }
      }
      
    }
  }
}
