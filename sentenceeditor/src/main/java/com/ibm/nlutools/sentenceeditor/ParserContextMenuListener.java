package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;

import java.util.Vector;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

/**
 * A listener that fills the popup menu on the canvas
 */
class ParserContextMenuListener implements IMenuListener
{
    private final FigureCanvas canvas;
    final ParserPage page;

    ParserContextMenuListener(ParserPage page, FigureCanvas canvas)
    {
        this.page = page;
        this.canvas = canvas;
    }

    /**
     * The menu is rebuilt on every open, and each action is enabled from the current selection.
     */
    public void menuAboutToShow(IMenuManager menuMgr)
    {
        // The returned list is not used.
        canvas.getContents().getChildren();
		
		//figure out click coordinates, for adding new items
		Point clickPoint = new Point(page.mmml.getX(),page.mmml.getY());
		//figure out what items are selected, if any
	    Vector selectedItems = new Vector();
		// These flags plus selectedTypes tell "only words" apart from mixed selections, for
		// example words and tags give selectedTypes 2.
		boolean selectedWords = false;
		boolean selectedTags = false;
		boolean selectedLabels = false;
		//number of distinct item types selected
		int selectedTypes = 0;
		// Selection is read from the figures, so an item without a figure is never selected.
		if(page.items!=null){
		 	for(int i=0;i<page.items.size();i++){
		 		SentenceItem item = (SentenceItem)page.items.get(i);
		 		NLUFigure theFigure = item.getFigure();
		 		if(theFigure!=null){
		 			if(theFigure.isSelected()){
		 				selectedItems.add(item);
		 			}
		 		}
		 	}	
	 	}
	 	// selectedTypes counts each type once, so three tags and two labels give 2.
	 	for(int i=0;i<selectedItems.size();i++){
	 		SentenceItem item = (SentenceItem)selectedItems.get(i);
	 		if(item.getFigure().isSelected()){
		 		// Types other than word, tag and label are still collected, but they add nothing
		 		// to selectedTypes.
		 		switch(item.getType()){
		 			case(SentenceItem.TYPE_WORD): {
			 			if(!selectedWords) selectedTypes++; 
			 			selectedWords=true;
	 					break;
	 				}
		 			case(SentenceItem.TYPE_TAG): {
			 			if(!selectedTags) selectedTypes++; 
			 			selectedTags=true;
			 			break;
		 			}
		 			case(SentenceItem.TYPE_LABEL):{
			 			if(!selectedLabels) selectedTypes++; 
			 			selectedLabels=true;
			 			break;
		 			}
		 
		 		}
	 		}
	 	}
	 
		// All actions hold this same selectedItems Vector from when the menu opened.
		Action newTagAction = new TagAddingAction(this,selectedItems,SentencePlugin.getResourceString("parserpage.addtag")); 
		menuMgr.add(newTagAction);
		// Tagging is offered only when the selection is words alone and every selected word has no
		// parent.
		if(selectedTypes==1 && selectedWords){
			//need ALL the selected items to be root elements for this option to be available
			boolean good=true;
			// The loop stops at the first parented item; an empty selection has no selected words
			// and never reaches it.
			for(int i=0;good && i<selectedItems.size();i++){
				if(((SentenceItem)selectedItems.get(i)).getParent()!=null) good = false;
			}
			newTagAction.setEnabled(good);
		}
		else newTagAction.setEnabled(false);
        Action newLabelAction = new LabelAddingAction(this,selectedItems,SentencePlugin.getResourceString("parserpage.addlabel"));
		menuMgr.add(newLabelAction);
		//this option is valid if no words are selected but tags and/or labels are,
		//AND the selected items must be root items
		boolean wordsLabelsRootItems=false;
		// Labelling needs tags and/or labels, no words, and every item at the root. An empty
		// selection leaves it disabled.
		if(!selectedWords && (selectedTags || selectedLabels)){
			//check root items
			wordsLabelsRootItems = true;
			//need ALL the selected items to be root elements for this option to be available
			for(int i=0;wordsLabelsRootItems && i<selectedItems.size();i++){
				SentenceItem item = (SentenceItem)selectedItems.get(i);
				if(item!=null && item.getParent()!=null) wordsLabelsRootItems = false;
			}
		}
		newLabelAction.setEnabled(wordsLabelsRootItems); //for label AND group
        menuMgr.add(new Separator());
        // selectedTags tells the edit action which kind is selected, and it is false when only
        // labels are selected.
        Action edit = new TagOrLabelEditAction(this,selectedTags,selectedItems,SentencePlugin.getResourceString("parserpage.edit"));
		menuMgr.add(edit); 
		//can only edit if only tags or only labels are selected
		if(selectedTypes==1 && !selectedWords){
			edit.setEnabled(true);
		}
		else edit.setEnabled(false);
		
        Action deleteWord = new DeleteAction(this,selectedItems,SentencePlugin.getResourceString("parserpage.delete"));
		menuMgr.add(deleteWord);
		// The page decides whether deletion is allowed for this selection.
		if(page.okToDelete(selectedItems)){
			deleteWord.setEnabled(true);
		}
		else deleteWord.setEnabled(false);
		menuMgr.add(new Separator());
		//DB-wide features
		Action searchSelection = page.findSelectedItemsAction;
		menuMgr.add(searchSelection);
		//search selection is only enabled if something is selected
		searchSelection.setEnabled(selectedItems!=null && selectedItems.size()>0);
		menuMgr.add(page.findAction);
		menuMgr.add(new Separator());
        // revertAction and findAction keep whatever enabled state they already have.
        menuMgr.add(page.revertAction);
        Action save = page.completeAction;
        menuMgr.add(save);

		//we can always save
		save.setEnabled(true);
    }
}
