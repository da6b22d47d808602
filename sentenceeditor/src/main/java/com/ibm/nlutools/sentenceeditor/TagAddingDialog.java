/*
 * Wraps selected words in new tags. After loading the parent list for the chosen tag name, it
 * creates one tag per word, so three selected words yield three tags, then commits and redraws.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

class TagAddingDialog extends ItemChoosingDialog
{
	private final Vector words;
	final ParserPage page;

	TagAddingDialog(ParserPage page,Vector words, Shell parent, SentenceGroup map){
		super(parent,map);
		this.page=page;
		this.words=words;
	}

	public void okPressed(){
		try{
		//create a new tag, with the words array as children
		final String tagName=getText();

		final Vector parentList=new Vector();
		TagAddingParentsLoader operation = new TagAddingParentsLoader(this, tagName, parentList);
		// Runs on the calling thread without forking, so parentList is filled before it is used.
		page.parent.getSite().getWorkbenchWindow().run(false,false,operation);

		for(int i=0;i<words.size();i++){
			SentenceItem item=new SentenceItem();
			item.setText(getText());
			item.setType(SentenceItem.TYPE_TAG);
			item.getPreviousParents().addAll(parentList);
			SentenceItem child=(SentenceItem)words.get(i);
			// Clears the figure's selection before the word moves under its new tag and the graph
			// is redrawn.
			child.getFigure().setSelected(false);
			child.setParent(item);
			item.getChildren().add(child);
			page.items.add(item);
		}
		page.commitChange();
		page.drawGraph();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		super.okPressed();
	}


}
