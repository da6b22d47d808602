/*
 * Collects the non-numeric child words from the view's groupOnParents list, sorts them, and passes
 * them to PoolWriter.checkVocabulary. It then passes them to LexiconManager.generatePool, which is
 * given a .pbs file path under the project's namedentity folder. A message dialog reports the
 * outcome: information when there is nothing to write or generatePool returns 0, and an error for
 * any other return value.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.InputVerifier;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.manager.pool.PoolWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class GeneratePoolAction extends Action {
	private final DictionaryView view;
    GeneratePoolAction(DictionaryView view, String text) {
    	super(text);
    	this.view = view;
    }
    public void run() {
    	ArrayList myArrayList = new ArrayList();
    	//put in all of the vocabulary from the view
    	Iterator i = view.groupOnParents.iterator();
    	while(i.hasNext()){
    		// the phrase dictionary holds phrase groups
    		Object group = i.next();
    		// Each entry is read as a phrase group if it is one and is otherwise cast to
    		// ExtensionGroupOnParents, so any other element type throws ClassCastException.
    		String child = group instanceof PhraseExtensionGroupOnParents ? ((PhraseExtensionGroupOnParents) group).getChild() : ((ExtensionGroupOnParents) group).getChild();
    		//don't put in numbers
    		if(!InputVerifier.isNumeric(child)){
    			myArrayList.add(child);
    		}
    	}
    	
    	LexiconManager voc = new LexiconManager(view.project);
    	PoolWriter poolFileMaker = new PoolWriter(voc);
    	Collections.sort(myArrayList);
    	poolFileMaker.checkVocabulary(view.project, myArrayList);
    	
    	// Tested after the sort and the check, so a view with no groups, or only numeric children
    	// such as "12" and "300", ends here with no pool generated.
    	if(myArrayList == null || myArrayList.isEmpty()){
    		//there is no vocabulary to export
    		MessageDialog.openInformation(null, DictionaryPlugin.getResourceString("Dictionary.GeneratePoolMsgTitle"), DictionaryPlugin.getResourceString("Dictionary.GeneratePoolFileMsg3"));
    		return;
    	}
    	
    	String filename = view.project.getLocation()+"\\namedentity\\"+view.project.getName()+".pbs";
    	if(voc.generatePool(view.project, filename, myArrayList)==0){
			MessageDialog.openInformation(null, DictionaryPlugin.getResourceString("Dictionary.GeneratePoolMsgTitle"), DictionaryPlugin.getResourceString("Dictionary.GeneratePoolFileMsg"));
    	}
    	else{
			MessageDialog.openError(null, DictionaryPlugin.getResourceString("Dictionary.GeneratePoolMsgTitle"), DictionaryPlugin.getResourceString("Dictionary.GeneratePoolFileMsg2"));
    	}
    }
}
