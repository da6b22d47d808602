package com.ibm.nlutools.dictionary;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edits the child word of the first selected row through a dialog, then refreshes the view and
 * selects the edited row again.
 */
class EditVocabularyAction extends Action {
	private final DictionaryView view;
	EditVocabularyAction(DictionaryView view, String text) {
		super(text);
		this.view = view;
	}
	public void run() {

		// Only the first selected row is used, so the table must have a selection when this runs.
		Object dbObject = view.table.getSelection()[0].getData();
		// "initial" remains the old word if the row data matches none of the four group types.
		String oldWord = "initial";
		// Direction groups add their one parent, and parent groups add all of theirs. The list is
		// passed to the edit and used to find the row again.
		List parentObjects = new ArrayList();
		if(dbObject instanceof ExtensionGroupOnDirection)
		{
			ExtensionGroupOnDirection extGrpDir = (ExtensionGroupOnDirection) dbObject;				
			extGrpDir.getChildType();
			oldWord = extGrpDir.getChild();
			parentObjects.add(extGrpDir.getParent());
		}
		else if(dbObject instanceof PhraseExtensionGroupOnDirection)
		{
			PhraseExtensionGroupOnDirection extGrpDir = (PhraseExtensionGroupOnDirection) dbObject;				
			oldWord = extGrpDir.getChild();
			parentObjects.add(extGrpDir.getParent());
		}
		else if(dbObject instanceof ExtensionGroupOnParents)
		{
			ExtensionGroupOnParents extGrp = (ExtensionGroupOnParents) dbObject;				
			extGrp.getChildType();
			oldWord = extGrp.getChild();
			parentObjects.addAll(extGrp.getParents());
		}
		else if(dbObject instanceof PhraseExtensionGroupOnParents)
		{
			PhraseExtensionGroupOnParents extGrp = (PhraseExtensionGroupOnParents) dbObject;				
			oldWord = extGrp.getChild();
			parentObjects.addAll(extGrp.getParents());
		}
			
		String resourceName1 = null;
		String resourceName2 = null;
		// A view type other than "Word" or "Phrase" leaves both dialog strings null.
		if(view.type.equals("Word")){
			resourceName1 = DictionaryPlugin.getResourceString("editwordvocabulary.title");
			resourceName2 = DictionaryPlugin.getResourceString("editwordvocabulary.label");			
		}
		else if(view.type.equals("Phrase")){
			resourceName1 = DictionaryPlugin.getResourceString("editphrasevocabulary.title");
			//TODO: make new properties file resources
			resourceName2 = DictionaryPlugin.getResourceString("editwordvocabulary.label");			
		}
		
		EditVocabularyDialog dialog =
			new EditVocabularyDialog(oldWord, resourceName1, resourceName2, view.getHelpContext());
		dialog.open();
		String newWord = dialog.getValue();

		
		// getValue is read before the return code is checked. A null value is treated as the old
		// word, and a cancel still returns below.
		if(newWord == null)
			//we can sanity check against the oldWord
			newWord = oldWord;

		//do nothing more if cancelled
		if(dialog.getReturnCode() == Window.CANCEL)
			return;
		
		
		//call the edit code
		view.editVocabularyWithProgress(oldWord, newWord, parentObjects);
		
		//refresh the table thusly
		view.refresh();
		
		//find the new row with the new word and set selection

		//iterate through the items of the table
		TableItem[] items = view.table.getItems();
		// Selects the first row whose child equals newWord and whose parents match parentObjects.
		// If no row matches, setSelection is not called.
		for(int i = 0; i < items.length; i++)
		{
			//check each item to see if it is the new spot for the selection
			Object rowObject = items[i].getData();
			// Parent groups must contain every edited parent, while a direction group's single
			// parent only has to be among them.
			if(rowObject instanceof ExtensionGroupOnParents)
			{
				ExtensionGroupOnParents anEWP = (ExtensionGroupOnParents) rowObject;				
				if(anEWP.getChild().equals(newWord) && anEWP.getParents().containsAll(parentObjects)){
					//found the row.  Select this row and stop iteration through items
					view.table.setSelection(i);
					break;
				}
			}
			else if(rowObject instanceof ExtensionGroupOnDirection)
			{
				ExtensionGroupOnDirection anEDW = (ExtensionGroupOnDirection) rowObject;				
				if(anEDW.getChild().equals(newWord) && parentObjects.contains(anEDW.getParent())){
					//found the row.  Select this row and stop iteration through items
					view.table.setSelection(i);
					break;
				}
			}	
			else if(rowObject instanceof PhraseExtensionGroupOnParents)
			{
				PhraseExtensionGroupOnParents anEWP = (PhraseExtensionGroupOnParents) rowObject;				
				if(anEWP.getChild().equals(newWord) && anEWP.getParents().containsAll(parentObjects)){
					//found the row.  Select this row and stop iteration through items
					view.table.setSelection(i);
					break;
				}
			}
			else if(rowObject instanceof PhraseExtensionGroupOnDirection)
			{
				PhraseExtensionGroupOnDirection anEDW = (PhraseExtensionGroupOnDirection) rowObject;				
				if(anEDW.getChild().equals(newWord) && parentObjects.contains(anEDW.getParent())){
					//found the row.  Select this row and stop iteration through items
					view.table.setSelection(i);
					break;
				}
			}				
		}		
	}
}
