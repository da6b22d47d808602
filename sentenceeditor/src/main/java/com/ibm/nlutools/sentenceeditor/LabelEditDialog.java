/*
 * Renames every selected label to the chosen name and replaces each label's previous parents with
 * the list loaded for that name, then commits and redraws.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

//Dialog presented when the user renames the selected labels
//we may be changing several labels at once
class LabelEditDialog extends ItemChoosingDialog{

	private final Vector labels;
	final ParserPage page;

	LabelEditDialog(ParserPage page,Vector labels, Shell parent, SentenceGroup map){
		super(parent,map);
		this.page = page;
		this.labels = labels;
	}

	public void okPressed()
	{
		try
		{
			final String labelName = this.getText();

			final Vector parentList = new Vector();
			LabelEditParentsLoader operation = new LabelEditParentsLoader(this, labelName, parentList);
			// Runs the loader unforked and uncancelable, so parentList is complete before the loop
			// copies it.
			page.parent.getSite().getWorkbenchWindow().run(false,false,operation);

			for (int i = 0; i < labels.size(); i++)
			{
				SentenceItem item = (SentenceItem)labels.get(i);
				// Clearing first means parents tied to the former name don't linger beside the new
				// ones.
				item.getPreviousParents().clear();
				item.getPreviousParents().addAll(parentList);
				item.setText(labelName);
			}
			page.commitChange();
			page.drawGraph(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.okPressed();
	}


}
