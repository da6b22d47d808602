/*
 * Opens the find dialog over the current selection and the page's known words, tags and labels,
 * and on OK launches a new sentence list from the query it built.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.SearchCriteria;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

class ParserPageFindAction extends Action{

	final ParserPage page;

	ParserPageFindAction(ParserPage page,String label){
		super(label);
		this.page = page;
	}

	public void run(){
		//figure out all selected items
		Vector selectedItems = page.getSelectedItems();

		Vector wordsVec = new Vector();
		ParserPageWordsLoader op = new ParserPageWordsLoader(this, wordsVec);
		// Any exception from loading words is dropped, and an empty result leaves the page's
		// earlier word list in place.
		try{page.parent.getSite().getWorkbenchWindow().run(false,false,op);}catch(Exception ex){}
		if(wordsVec.size()>0)
			page.allWords = wordsVec;

		FindDialog findDialog = new FindDialog(page.parent.getSite().getShell(),page.parent.input.getList().getSearchCriteria(),selectedItems,page.allWords,page.allTags.keySet(),page.allLabels.keySet());

		int res=findDialog.open();
		// Cancelling the dialog launches nothing.
		if(res==Window.OK){
			SearchCriteria resultSet = findDialog.getQuery();

			IdePlugin.getDefault().launchNewSentenceList(resultSet,SentencePlugin.getResourceString("ParserPage.Search_Result_52"),page.parent.input.getProject(),null);

		}
	}

}
