/*
 * Runs a named-entity model over the current sentence and replaces the page's items with one
 * result tree, stepping to the next cached result on each later run. The query results and the
 * current index are kept on the NamedEntityPage between runs. A fresh query loads the model named
 * by the project's data-NAMEDENTITY property, queries it with the sentence context and a synthetic
 * root, then unloads it. The chosen tree is flattened, words are added before entities, and the
 * change is committed. Entities missing from the page's class map are then offered for addition
 * through AddModelClassDialog.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.models.Classifier;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.util.Tree;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;

class QueryNamedEntityModelAction extends Action {
    final NamedEntityPage page;
    QueryNamedEntityModelAction(NamedEntityPage page, String s) {super(s);this.page=page;}
    public void run() {
      // Query again only when there are no usable cached results; otherwise move to the next
      // cached result.
      if (page.modelIndex == -1 || page.modelResults == null || page.modelResults.size() == 0) {
        if (page.context == null) {
          try {
            // The context is read once and reused; if it cannot be read, the run stops without
            // querying.
            page.context = (String) page.parent.sentence.get("CONTEXT");
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
        }
        
        String toLoad = IdePlugin.getProjectProperty(page.parent.input.getProject(), "data-NAMEDENTITY"); 
        // A missing or blank model property, or a model that fails to load, ends the run without
        // any message.
        if (toLoad == null || toLoad.trim().length() == 0) { return; }
        if (!Classifier.loadModel(toLoad.trim())) return;
        
        SentenceItem dummyItem = new SentenceItem("ROOT");
        dummyItem.setType(3);
        // Get the parents of all items in the tree
        SentenceItem si;
        for (int i = 0; i < page.items.size(); i++) {
          si = (SentenceItem) page.items.get(i);
          if (si == null) continue;
          // Each item contributes its parent, or itself when it is top level, and duplicates are
          // skipped. Two words under one entity therefore put that entity under the root once.
          if (si.getParent() != null && !dummyItem.getChildren().contains(si.getParent())) {
            dummyItem.getChildren().add(si.getParent());
          } else if (si.getParent() == null && !dummyItem.getChildren().contains(si)) {
            dummyItem.getChildren().add(si);
          }
        }
        page.modelResults = Classifier.queryModel(page.context, dummyItem);
        page.modelIndex = 0;
        Classifier.unloadModel();
      } else {
        // With 3 results, index 2 wraps back to 0, so repeated runs cycle through the results.
        page.modelIndex++;
        if (page.modelIndex >= page.modelResults.size()) page.modelIndex = 0;
      }
      
      // This also covers a fresh query that returned null or an empty list.
      if (page.modelResults == null || page.modelResults.size() == 0) {
        String[] buttons = new String[1];
        buttons[0] = SentencePlugin.getResourceString("ClasserPage.Close_12"); //$NON-NLS-1$
        MessageDialog d = new MessageDialog(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Error_querying_model_21"), //$NON-NLS-1$
                null, SentencePlugin.getResourceString("NamedEntityPage.A_problem_occured_while_querying_the_Named_Entity_model._22"), //$NON-NLS-1$
                MessageDialog.ERROR, buttons, 0);
        d.open();
        
        return;
      }
      
      Tree tree = (Tree) page.modelResults.get(page.modelIndex);
      Vector array = new Vector();
      Vector newEntities = new Vector();
      page.recurseAndAdd(array, tree, null);
      
      // This snapshot lets an invalid entity restore the page unchanged.
      Vector previousItems = new Vector(page.items);
      page.items.clear();
      SentenceItem tempSentenceItem;
      // First add all the words
      for(int i =0; i<array.size(); i++) {
          tempSentenceItem = (SentenceItem)(array.get(i));
          if (tempSentenceItem.getType() == 1) {
              // Now if this word is already somewhere, add that.
              Vector parents = page.loadPreviousParents(page.items, tempSentenceItem.getText(), 1, null);
              tempSentenceItem.getPreviousParents().addAll(parents);
              page.items.add(tempSentenceItem);
          }
      }
      
      // Now add all the entities
      for(int i =0; i<array.size(); i++) {
          tempSentenceItem = (SentenceItem)(array.get(i));
          // Type 3 items with no children are not added to the items and are not offered as new
          // entities.
          if (tempSentenceItem.getType() == 3 && tempSentenceItem.getChildren().size() > 0 ) {
              if(!NamedEntityPage.isValidEntity(tempSentenceItem.getText())) {
                  // Invalid entity: tell the user we can't continue
                  
                  System.out.println("Error: Entity \""+tempSentenceItem.getText()+"\" contains invalid characters.");
                  Status aStatus = new Status(
                      IStatus.ERROR /* Severity */,
                      SentencePlugin.getResourceString("NamedEntityPage.com.ibm.nlutools.sentenceeditor_12"),
                      0 /* Code */,
                      SentencePlugin.getResourceString("NamedEntityPage.An_invalid_character_was_found_in_the_entity_13"),
                      null);
                  
                  ErrorDialog.openError(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Invalid_character_in_entity_14"),
                      SentencePlugin.getResourceString("NamedEntityPage.The_entity___15")+tempSentenceItem.getText()+SentencePlugin.getResourceString("NamedEntityPage.__returned_by_the_model_cannot_be_used._16"), aStatus);
                  // The previous items are restored and the run returns before commitChange, so
                  // nothing from this result is committed.
                  page.items.clear();
                  page.items.addAll(previousItems);
                  return;
              }
              
              page.items.add(tempSentenceItem);
              newEntities.add(tempSentenceItem.getText());
          }
      }
      
      // The results and index are saved around commitChange so that the next run advances to the
      // next result instead of querying the model again.
      Vector tmp = page.modelResults;
      int idx = page.modelIndex;
      page.commitChange();
      // This subcall will destroy the modelResults vector...
      page.modelResults = tmp;
      page.modelIndex = idx;
      
      if (page.items.size() > 0) {
        page.focusedItem = (SentenceItem) page.items.get(0);
        page.setFocusTo(page.focusedItem);
      }
      
      page.drawGraph();
      
      // Check for newly created entities and offer to add them to the database.
      // This is done after drawGraph(), using the newEntities list cached above.
      String newEntity;
      // Each new entity name not yet in allClasses is asked about, and a declined one is skipped.
      for(int i =0; i<newEntities.size(); i++) {
          newEntity = (String) newEntities.get(i);
          if (!page.allClasses.containsKey(newEntity)) {
            boolean yorn = false;
            yorn = MessageDialog.openQuestion(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"),
                SentencePlugin.getResourceString("NamedEntityPage.The_model_returned_an_unknown_entity___25")+newEntity+SentencePlugin.getResourceString("NamedEntityPage._._Would_you_like_to_add_this_entity_to_the_database__26"));
            if (!yorn) continue;
            String modelClass = newEntity;
            (new AddModelClassDialog(this, page.parent.getSite().getShell(), page.allClasses, ItemChoosingDialog.CLASS_MODE, modelClass, modelClass)).open();
          }
      }
      
    }
}
