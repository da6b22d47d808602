/*
 * Renames the selected tags to the chosen name and swaps each tag's previous parents for those
 * loaded for that name, then commits and redraws the page.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

//Dialog presented when the user renames the selected tags
class TagEditDialog extends ItemChoosingDialog
{
	private final Vector tags;
	final ParserPage page;

	TagEditDialog(ParserPage page,Vector tags,Shell parent,SentenceGroup map){
		super(parent,map);
		this.page = page;
		this.tags=tags;
	}

	public void okPressed()
	{
		try
		{
			String tagName = this.getText();

			Vector parentList = new Vector();
			TagEditParentsLoader operation = new TagEditParentsLoader(this, tagName, parentList);
			// With fork false the loader runs to completion here, filling parentList before the
			// loop.
			page.parent.getSite().getWorkbenchWindow().run(false,false,operation);

			for (int i = 0; i < tags.size(); i++)
			{
				SentenceItem item = (SentenceItem)tags.get(i);
				item.setText(this.getText());
				item.getPreviousParents().clear();
				// Each tag keeps its own previous-parents list, and only the entries are copied
				// into it.
				item.getPreviousParents().addAll(parentList);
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
