/*
 * Steps through parse trees that a parser model proposes for the current sentence. The first run
 * resolves the model location from the sentence's PARSER_MODEL value and a project property, loads
 * the model and queries it with the page context followed by the current tree in TBI form. Later
 * runs reuse the cached results and move cyclically to the next one. The chosen result replaces
 * the page's items, a top-level ROOT node is removed, and the user may register any unknown tags
 * or labels before the graph is redrawn.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.models.Parser;
import com.ibm.nlutools.models.ParserResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class QueryParseTreeModelAction extends Action {
	/**
	 * Package-visible so the unknown-tag and unknown-label dialogs can reach the page's maps and
	 * sentence data.
	 */
	final ParserPage page;

	QueryParseTreeModelAction(final ParserPage page, final String text) {
		super(text);
		this.page = page;
	}

	public void run() {
		// Ensure we have the model location
		if (this.page.parserModel == null) {
			String parserName = null;
			try {
				parserName = (String) this.page.parent.sentence.getByKeys("PARSER_MODEL");
			} catch (final DataAccessException e) {
				// Treated as no model name
			}
			if (parserName == null) {
				return;
			}
			this.page.parserModel = IdePlugin.getProjectProperty(this.page.parent.input.getProject(),
					"parserLocation-" + parserName);
		}
		if (this.page.parserModel == null) {
			return;
		}

		// Handle previous results if they exist
		if ((this.page.modelIndex == -1) || (this.page.modelResults == null) || (this.page.modelResults.size() == 0)) {
			// If the model fails to load, the action returns and the page keeps its current tree.
			if (!Parser.loadModel(this.page.parserModel)) {
				return;
			}
			final Tree currentTree = this.page.makeTree(this.page.items);
			final String tbi = TreeUtil.getTBI(currentTree);
			this.page.modelResults = Parser.queryModel(this.page.context + " " + tbi);
			this.page.modelIndex = 0;
		} else {
			// Got them, go to next
			this.page.modelIndex++;
			if (this.page.modelIndex >= this.page.modelResults.size()) {
				this.page.modelIndex = 0;
			}
		}

		// Replace the graph with the new result
		if ((this.page.modelResults == null) || (this.page.modelResults.size() == 0)) {
			// A null or empty result set only shows an error dialog; the items and graph stay
			// unchanged.
			final String[] buttons = { SentencePlugin.getResourceString("ClasserPage.Close_12") };
			new MessageDialog(this.page.parent.getSite().getShell(), SentencePlugin
					.getResourceString("ParserPage.Error_querying_model_40"), null, SentencePlugin
					.getResourceString("ParserPage.A_problem_occured_while_querying_the_Parse_Tree_model._41"),
					MessageDialog.ERROR, buttons, 0).open();
		} else {
			final ParserResult pr = (ParserResult) this.page.modelResults.get(this.page.modelIndex);
			Tree newTree = pr.tree;

			Vector tempVector1 = new Vector();
			Vector tempLabels = new Vector();
			// Together these build the new item list in tempVector1 from the result tree.
			this.page.addWords(newTree, tempVector1, tempLabels);
			this.page.addTagLabel(newTree, tempVector1, tempLabels);

			// Carefully modify the data to make sure the modelResults stay intact
			Vector savedModels = this.page.modelResults;
			int savedIndex = this.page.modelIndex;
			this.page.commitChange();
			this.page.modelResults = savedModels;
			this.page.modelIndex = savedIndex;

			this.page.items = tempVector1;
			if (this.page.items == null) {
				this.page.items = new Vector();
			}
			// With no items, focusedItem keeps its earlier value.
			if (this.page.items.size() > 0) {
				this.page.focusedItem = (SentenceItem) this.page.items.get(0);
				this.page.setFocusTo(this.page.focusedItem);
			}

			// verify that the tree didn't return a tree with a 'ROOT' tag
			Iterator iter = tempVector1.iterator();
			// page.items is this same Vector, so removing a parentless ROOT item through the
			// iterator also drops it from the page; its children become top-level items by
			// clearing their parent links.
			while (iter.hasNext()) {
				SentenceItem testItem = (SentenceItem) iter.next();
				if (testItem.getText().equals("ROOT") && (testItem.getParent() == null)) {
					Vector children = testItem.getChildren();
					for (int cIndex = 0; cIndex < children.size(); cIndex++) {
						((SentenceItem) children.get(cIndex)).setParent(null);
					}
					children.clear();
					iter.remove();
				}
			}

			// Compare tags (type 2) and labels (type 3) to existing items and give user chance to add new ones
			for (int i = 0; i < this.page.items.size(); i++) {
				SentenceItem selItem = (SentenceItem) this.page.items.get(i);
				if (selItem.getType() == 3) {
					String label = selItem.getText();
					if (this.page.allLabels.containsKey(label) == false) {
						String text = MessageFormat.format(SentencePlugin
								.getResourceString("ParserPage.ModelReturnedUnknownLabel"), label);
						if (MessageDialog.openQuestion(this.page.parent.getSite().getShell(), SentencePlugin
								.getResourceString("ParserPage.AddUnknownLabelTitle"), text)) {
							final NewItemDialog lDialog = new NewUnknownLabelDialog(this,
									this.page.parent.getSite().getShell(), this.page.allLabels,
									ItemChoosingDialog.LABEL_MODE, label);
							lDialog.open();
						}
					}
				} else if (selItem.getType() == 2) {
					String tag = selItem.getText();
					if (this.page.allTags.containsKey(tag) == false) {
						String text = MessageFormat.format(SentencePlugin
								.getResourceString("ParserPage.ModelReturnedUnknownTag"), tag);
						if (MessageDialog.openQuestion(this.page.parent.getSite().getShell(), SentencePlugin
								.getResourceString("ParserPage.AddUnknownTagTitle"), text)) {
							final NewItemDialog tDialog = new NewUnknownTagDialog(this,
									this.page.parent.getSite().getShell(), this.page.allTags,
									ItemChoosingDialog.TAG_MODE, tag);
							tDialog.open();
						}
					}
				}
			}

			// Drawn once, after all prompts have been answered.
			this.page.drawGraph();
		}
	}
}
