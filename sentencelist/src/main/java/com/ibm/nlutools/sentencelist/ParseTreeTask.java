/*
 * Reparses each collected sentence group by querying the parser with its CONTEXT and current
 * PARSE_TREE. It stores the top parse back as PARSE_TREE with an UNVERIFIED status and in results
 * at the group's index. The parser model is looked up per group from PARSER_MODEL through a
 * project property, and it is reloaded only when the name differs from the previous one. On
 * cancel, only the rows handled so far reach the UI through ParseTreePartialUpdate; otherwise
 * ParseTreeFinalUpdate refreshes all rows.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.Parser;
import com.ibm.nlutools.models.ParserResult;
import com.ibm.nlutools.util.Tree;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class ParseTreeTask implements IRunnableWithProgress {
  private final Vector sentenceGroups;
  final Vector results;
  final TableTreeItem[] items;

  final ReparseSelectionAction action;

  ParseTreeTask(ReparseSelectionAction action, Vector sentenceGroups, Vector results, TableTreeItem[] items) {
    this.action = action;
    this.sentenceGroups = sentenceGroups;
    this.results = results;
    this.items = items;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    IProgressMonitor realMonitor = monitor;
    if (realMonitor == null)
      realMonitor = new NullProgressMonitor();

    // The first group's model is loaded up front; the loop reloads only when a later group names a
    // different model.
    SentenceGroup sg = (SentenceGroup) sentenceGroups.elementAt(0);
    Tree tree = null;
    String context = null;
    String parserModel = null;
    boolean loaded = false;
    try {
      parserModel = (String) sg.get("PARSER_MODEL");
      String model = IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-" + parserModel);
      loaded = Parser.loadModel(model);
      // If the first model won't load, run returns before beginTask, so no row is updated.
      if (!loaded) {
        //Do nothing
        return;
      }
    } catch (Exception e) {
      // An exception here leaves loaded false, and the loop then reloads only for groups whose
      // model name differs from parserModel.
      e.printStackTrace();
    }

    realMonitor.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Parser_Model_148"), sentenceGroups.size()); //$NON-NLS-2$
    for (int index = 0; index < sentenceGroups.size(); index++) {
      sg = (SentenceGroup) sentenceGroups.elementAt(index);
      Vector resultList = null;

      try {
        context = (String) sg.get("CONTEXT");
        tree = (Tree) sg.get("PARSE_TREE");
        String newParserModel = (String) sg.get("PARSER_MODEL");
        // Switch to the sentence's parser model when it differs from the loaded one
        if (!newParserModel.equalsIgnoreCase(parserModel)) {
          parserModel = newParserModel;
          Parser.unloadModel();
          String model = IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-" + parserModel);
          loaded = Parser.loadModel(model);
          // After a failed reload, loaded stays false, so later groups naming the same model are
          // left unparsed until a different model name appears.
          if (!loaded) {
            continue;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      if (tree != null && loaded) {
        // The query text is the context, one space, then the tree's string form.
        resultList = Parser.queryModel(context + " " + tree.toString());
        if (resultList != null && resultList.size() > 0) {
          ParserResult topResult = (ParserResult) resultList.get(0);

          try {
            sg.set("PARSE_TREE", topResult.tree);
            sg.set("PARSE_TREE_STATUS", "UNVERIFIED");
          } catch (DataAccessException dae) {
            dae.printStackTrace();
          }
          // Pads with nulls so the parse lands at this group's index. For example, with two stored
          // results and index 5, slots 2 to 4 become null and the tree goes into slot 5.
          if (results.size() < index)
            results.setSize(index);
          results.add(index, topResult.tree);
        }
      }
      realMonitor.worked(1);
      if (realMonitor.isCanceled()) {
        // Process any sentences that have been processed thus far and display the results through the UI.
        TableTreeItem[] tmp = new TableTreeItem[index+1];
        for (int i = 0; i <= index; i++) {
          tmp[i] = items[i];
        }
        ParseTreePartialUpdate parseTreePartialUpdate = new ParseTreePartialUpdate(this, tmp);
        Display.getDefault().syncExec(parseTreePartialUpdate);
        break;
      }
    }
    if (!realMonitor.isCanceled()) {
      ParseTreeFinalUpdate parseTreeFinalUpdate = new ParseTreeFinalUpdate(this);
      Display.getDefault().syncExec(parseTreeFinalUpdate);
    }
    realMonitor.done();
  }
}
