/*
 * Dialog in which the user picks a label name to group the selected items under. On OK it offers
 * to add an unknown name to the database, loads that label's parent list, and creates one label
 * item per group, so two groups [A,B] and [C] give two labels. Each group's items are then
 * reparented under their label before the change is committed and the graph redrawn.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class LabelAddingDialog extends ItemChoosingDialog
{
	private final Vector groups;
	final ParserPage page;

	LabelAddingDialog(ParserPage page, Vector groups, Shell parent, SentenceGroup map){
		super(parent,map);
		this.page = page;
		this.groups=groups;
	}

	public void okPressed()
	{
		try
		{
			//create a new group label, with the groups array as children
			final String labelName = this.getText();

			// A name missing from the page's label map triggers the question, and the grouping
			// below still proceeds whether or not the user agrees.
			if (!page.allLabels.containsKey(labelName))
			{
				if (MessageDialog.openQuestion(page.parent.getSite().getShell(),"Add unknown label to database", "The chosen label \"" + labelName + "\" does not appear in the database. Would you like to add it now?"))
				{
					NewGroupLabelDialog inputDialog = new NewGroupLabelDialog(this,page.parent.getSite().getShell(),page.allLabels, ItemChoosingDialog.LABEL_MODE, labelName);
					inputDialog.open(); //work in the chosen label
				}
			}

			final Vector parentList = new Vector();
			LabelAddingParentsLoader operation = new LabelAddingParentsLoader(this, labelName, parentList);
			// Not forked and not cancelable, so the loader finishes on this thread before
			// parentList is read.
			page.parent.getSite().getWorkbenchWindow().run(false,false,operation);

			for(int i=0; i<groups.size(); i++){
				Vector group=(Vector)groups.get(i);
				SentenceItem labelItem=new SentenceItem();
				labelItem.setText(labelName);
				labelItem.setType(SentenceItem.TYPE_LABEL);
				labelItem.setPreviousParents(parentList);
				page.items.add(labelItem);
				for(int j=0;j<group.size();j++){
					SentenceItem origItem=(SentenceItem)group.get(j);
					origItem.getFigure().setSelected(false);
					origItem.setParent(labelItem);
					labelItem.getChildren().add(origItem);
				}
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
