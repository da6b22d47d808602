/*
 * Opens a new sentence list that searches for the texts of the selected items. It takes the search
 * criteria of the page's current input list and appends one VocabSearch for each selected item of
 * type 1 or 3 to the CLASS_TREE search. It then launches the list with that criteria, and items of
 * any other type are skipped.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.action.Action;

class NamedEntityPageFindSelectedItemsAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageFindSelectedItemsAction(NamedEntityPage page, String text) {
        super(text);
        this.page = page;
    }

    public void run() {
        Object values;
        SearchCriteria criteria = this.page.parent.input.getList().getSearchCriteria();
        boolean existsAlready = false;
        List searches = null;
        ArrayList adds = null;
        values = criteria.getSearchValue("CLASS_TREE");
        // When the CLASS_TREE value is an ArrayList, its last element that is itself an ArrayList
        // becomes the list to extend in place. existsAlready then skips setSearch, since that list
        // is already held inside the criteria.
        if (values != null && values instanceof ArrayList) {
            adds = (ArrayList)values;
            for (int i = 0; i < adds.size(); ++i) {
                if (!(adds.get(i) instanceof ArrayList)) continue;
                searches = (ArrayList)adds.get(i);
                existsAlready = true;
            }
        }
        if (searches == null) {
            searches = new ArrayList();
        }
        Vector selectedItems = this.page.getSelectedItems();
        // Returns before launching when nothing is selected, so no search is added and no list
        // opens.
        if (selectedItems.size() == 0) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            int type;
            SentenceItem curItem = (SentenceItem)selectedItems.get(i);
            if (curItem.getType() == 1) {
                type = 1;
            } else if (curItem.getType() == 3) {
                type = 3;
            } else {
                continue;
            }
            searches.add(new VocabSearch(curItem.getText(), type));
        }
        // A new list is stored only if at least one selected item had type 1 or 3.
        if (!existsAlready && searches.size() > 0) {
            criteria.setSearch("CLASS_TREE", searches);
        }
        IdePlugin.getDefault().launchNewSentenceList(criteria, SentencePlugin.getResourceString("ParserPage.Search_Result_48"), this.page.parent.input.getProject(), null);
    }
}
