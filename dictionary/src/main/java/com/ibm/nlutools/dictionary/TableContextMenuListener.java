/*
 * Fills the dictionary table's context menu each time it is about to show, based on the selected
 * rows. Any selection other than exactly one row gets a single multi-selection search entry. One
 * row gets the view's two edit actions, a separator, and sentence-search actions chosen by the
 * row's group type. Parent groups get an "all" entry plus a submenu or entry per parent. Every
 * action holds this listener and reaches the view through its view field.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.util.Extension;

import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.TableItem;

class TableContextMenuListener implements IMenuListener {

	/**
	 * Package-private so the sentence actions can reach mySearch and launch through listener.view.
	 */
	final DictionaryView view;

	TableContextMenuListener(DictionaryView view) {
		this.view = view;
	}

	public void menuAboutToShow(IMenuManager manager) {
		view.setFocus();
		TableItem[] selection = view.table.getSelection();
		// Zero rows also takes this branch, giving a multi-selection action with an empty entries
		// array.
		if (selection.length != 1) {
			Object[] entries = new Object[selection.length];
			for (int i = 0; i < selection.length; i++) {
				entries[i] = selection[i].getData();
			}
			manager.add(
				new MultiSelectionSearchAction(
					this,
					DictionaryPlugin.getResourceString("DictionaryView.Show_Sentences"),
					entries));
			return;
		}
		// Generate the popup menu customized to the selection
		manager.add(view.editVocabulary);
		manager.add(view.advancedEdit);
		manager.add(new Separator());
		// The label prefix comes from resources and is followed by the total count. For example, a
		// group count of 12 gives "<all> [12]".
		Object rowData = selection[0].getData();
		String all = DictionaryPlugin.getResourceString("dictionary.getsentences.all");
		if (rowData instanceof ExtensionGroupOnDirection) {
			final ExtensionGroupOnDirection group = (ExtensionGroupOnDirection) rowData;
			manager.add(new ShowDirectionSentencesAction(this, all + " [" + group.getCount() + "]", group));
			List extensions = group.getExtensions();
			for (int i = 0; i < extensions.size(); i++) {
				final Extension ext = (Extension) extensions.get(i);
				String letter;
				// Maps direction "L", "R", "U" or "M" to its resource label. Any other direction
				// gives an empty prefix, so the entry reads " - parent [n]".
				letter =
					ext.getDirection().equals("L")
						? DictionaryPlugin.getResourceString("direction.open")
						: ext.getDirection().equals("R")
						? DictionaryPlugin.getResourceString("direction.close")
						: ext.getDirection().equals("U")
						? DictionaryPlugin.getResourceString("direction.unary")
						: ext.getDirection().equals("M")
						? DictionaryPlugin.getResourceString("direction.middle")
						: "";
				manager.add(
					new ShowExtensionSentencesAction(
						this,
						letter + " - " + ext.getParent() + " [" + group.getCount(ext.getDirection()) + "]",
						ext));
			}
		} else if (rowData instanceof PhraseExtensionGroupOnDirection) {
			// no sentence actions for a phrase extension group on direction
		} else if (rowData instanceof ExtensionGroupOnParents) {
			final ExtensionGroupOnParents group = (ExtensionGroupOnParents) rowData;
			manager.add(new ShowParentsSentencesAction(this, all + " [" + group.getCount() + "]", group));
			List parents = group.getParents();
			// Each parent gets its own submenu, labelled with the parent and its count, for
			// example "p [3]".
			for (int i = 0; i < parents.size(); i++) {
				String parent = (String) parents.get(i);
				MenuManager subManager =
					new MenuManager(parent + " [" + group.getParentCount(parent) + "]");
				// Assumes the group returns a direction group for every parent it lists, since its
				// extensions are read without a check.
				final ExtensionGroupOnDirection groupOnDir = group.getExtensionGroupOnDirection(parent);
				List extensions = groupOnDir.getExtensions();
				subManager.add(
					new ShowDirectionGroupSentencesAction(
						this,
						all + " [" + groupOnDir.getCount() + "]",
						groupOnDir));
				for (int j = 0; j < extensions.size(); j++) {
					final Extension ext = (Extension) extensions.get(j);
					String letter;
					letter =
						ext.getDirection().equals("L")
							? DictionaryPlugin.getResourceString("direction.open")
							: ext.getDirection().equals("R")
							? DictionaryPlugin.getResourceString("direction.close")
							: ext.getDirection().equals("U")
							? DictionaryPlugin.getResourceString("direction.unary")
							: ext.getDirection().equals("M")
							? DictionaryPlugin.getResourceString("direction.middle")
							: "";
					subManager.add(
						new ShowParentExtensionSentencesAction(
							this,
							letter
								+ " - "
								+ ext.getParent()
								+ " ["
								+ groupOnDir.getCount(ext.getDirection())
								+ "]",
							ext));
				}
				// The submenu is added only after it has its "all" entry and one entry per
				// extension.
				manager.add(subManager);
			}
		} else if (rowData instanceof PhraseExtensionGroupOnParents) {
			final PhraseExtensionGroupOnParents group = (PhraseExtensionGroupOnParents) rowData;
			manager.add(new PhraseParentsSearchAction(this, all + " [" + group.getCount() + "]", group));
			List parents = group.getParents();
			// Phrase parent groups get flat entries, one per parent, with no per-direction
			// breakdown.
			for (int i = 0; i < parents.size(); i++) {
				String parent = (String) parents.get(i);
				final PhraseExtensionGroupOnDirection groupOnDir =
					group.getPhraseExtensionGroupOnDirection(parent);
				manager.add(
					new PhraseDirectionSearchAction(
						this,
						parent + " [" + group.getParentCount(parent) + "]",
						groupOnDir));
			}
		}
	}
}
