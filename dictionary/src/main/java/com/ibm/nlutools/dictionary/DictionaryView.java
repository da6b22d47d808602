/*
 * Shows a project's dictionary of words or phrases as an Eclipse view, where each table row groups
 * database sentences by the extension (a child and parent link) they carry, with counts. init
 * reads the project, type, mode and sort stack from a memento or from the plugin's data manager
 * and opens the data access object. createPartControl then loads the sentences (refreshData, then
 * populateGroups), sorts them and builds the toolbar, menu and table. Two row models are built
 * together: groupOnDirection, one entry per child and parent pair, shown in REGULAR mode, and
 * groupOnParents, one entry per child with all its parents, shown in GROUP_ON_CHILD mode. The sort
 * field is a stack of COLUMN[dir] strings that the header listeners push to, and sort,
 * setColumnSortIcons and createRows all read it. Renaming runs as a batch job over the matching
 * sentences under a progress dialog.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.db.Transaction;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.StringUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements the three interfaces so that the sentence editor, the find dialogs and the package's
 * action classes can call back into the view. The ISentenceList methods below return null or zero,
 * or do nothing. The view passes itself as the list only when it opens a single sentence in the
 * properties editor.
 */
public class DictionaryView extends ViewPart implements ISentenceList,ISimpleFind,IFind {
  
    /**
     * Resolved from projectId in init. When no project has that id it stays null, and then no
     * database connection is opened and data is not set.
     */
    IProject project;
    private String projectId;
    private Label label;
    /**
     * Package-visible so that the action and listener classes built with this view can reach the
     * rows. createTable creates it once; later refreshes keep the widget and only rebuild its
     * columns and rows.
     */
    Table table;
    private Composite parent;
    /**
     * Result of the last refreshData query; populateGroups reads it to build both group lists.
     */
    private SentenceBuffer buf;
    /**
     * Sort stack of strings in the form COLUMN[asc] or COLUMN[desc]. Element 0 is the primary key
     * and later elements break ties. init guarantees at least one entry, which setColumnSortIcons
     * and the header listeners rely on when they read element 0. It is saved to the memento as one
     * comma-joined string.
     */
    private List sort;
    /**
     * Data access object that startConnection opens on the project's connection. It is null when
     * the project has no connection; refreshData then cannot query, and createPartControl falls
     * back to the no-connection message.
     */
    Data data;
    private String title;
    /**
     * Name of the extension column queried: CLASS_TREE_EXTENSION for type Word, PHRASE_EXTENSION
     * for Phrase and PARSE_TREE_EXTENSION otherwise. It also decides which group classes the casts
     * in sort, createRows and find expect, and which aggregate column refreshData requests.
     */
    String extType;
    /**
     * Word, Phrase or another value, read from the memento or from the data manager. It picks the
     * column captions, the menu labels and the TreeUtil rename routine.
     */
    String type;
    private TableColumn countColumn;
    private TableColumn uniqueColumn;
    private TableColumn dirColumn;
    private TableColumn childColumn;
    private TableColumn parentColumn;
    /**
     * Columns added after the four fixed ones, holding a child's second and later parents in
     * GROUP_ON_CHILD mode. createColumns grows and shrinks this list and disposes the columns it
     * removes; in REGULAR mode it empties the list.
     */
    private List parentColumns = new ArrayList();
    /**
     * Either GROUP_ON_CHILD, with one row per child and its parents spread across columns, or
     * REGULAR, with one row per child and parent pair. Saved to and restored from the memento.
     */
    String mode = "GROUP_ON_CHILD";
    Action editVocabulary;
    Action advancedEdit;
    private Action findAction;
    /**
     * Child text of the last selected row. The table selection listener records it for rows whose
     * data is an ExtensionGroupOnDirection or a SentenceGroup. In GROUP_ON_CHILD mode, createRows
     * selects the row whose child equals it.
     */
    private String selectedChild;
    /**
     * Type-ahead dialog, opened when a letter key is pressed in the table and closed by the next
     * table selection.
     */
    private SimpleFindDialog simpleFindDialog;
    private String contextId;
    private List extensions;
    /**
     * populateGroups rebuilds both lists in the same call and derives groupOnParents from
     * groupOnDirection, so the two describe the same sentences.
     */
    private List groupOnDirection; 
    List groupOnParents;
    /**
     * The header listeners are kept because createColumns can run many times. It removes the
     * previous listener before adding a new one, since otherwise each rebuild would add another
     * handler and one click would run several sorts.
     */
    private Listener childColumnListener;
    private Listener parentColumnListener;
    private Listener uniqueColumnListener;
    private Listener countColumnListener;
    /**
     * Header icons created in init. The both variants mark the two numeric columns and the down
     * variants the two text columns; setColumnSortIcons swaps in the up or down-down form on the
     * primary sort column.
     */
    private Image canSortBothImg;
    private Image canSortBothDownImg;
    private Image canSortBothUpImg;
    private Image canSortDownDownImg;
    private Image canSortDownImg;
    private IPreferenceStore store;
    /**
     * Read from the preference store in createTable. createRows appends " *" to every parent cell
     * whose count is at or below it. The value is -1 until createTable runs.
     */
    private int threshold = -1;
    /**
     * Sentence group that launchSentenceEditor last handed to the properties editor.
     */
    private SentenceGroup editSentenceGroup;
    /**
     * Criteria the view was opened with, taken from the data manager when there is no memento.
     * refreshData replaces it with a flattened copy, and editVocabularyWithProgress starts its
     * search from it.
     */
    SearchCriteria mySearch;
        
    public DictionaryView(){
        super();
    }
    
    
    public String getProjectId(){
        return projectId;
    }
    
    /**
     * Order matters here. refreshData needs the extType and data that init set, sort needs the
     * group lists that refreshData builds, and createTable needs the sort stack for the header
     * icons and the sorted lists for the rows. Any exception during this setup, including a failed
     * database query, leaves only a centred read-only text stating that no database connection is
     * available.
     */
    public void createPartControl(Composite parentIn) {
        try{
            parent=parentIn;
            refreshData();
            sort();
            createToolbar();
            createPulldown();
            hookGlobalActions();
            createTable();
            // Selecting the first row gives find a starting point and lets key presses reach the
            // table's type-ahead listener.
            if (table.getItemCount() > 0){
                table.select(0);
                table.setFocus();
            }
            if (getHelpContext() != null){
                WorkbenchHelp.setHelp(parentIn, getHelpContext());
            }
        } catch (Exception dae){
            Text t = new Text(parentIn, SWT.READ_ONLY | SWT.CENTER);
            t.setText(DictionaryPlugin.getResourceString("Dictionary.No_database_connection_available"));
        }
	}
    
    /**
     * Adds the pronunciation pool action to the view's drop-down menu. Its icon comes from a
     * platform: URL into another plugin. If building the URL or the descriptor throws, the
     * exception is swallowed and the action appears without an icon.
     */
    private void createPulldown() {
        Action action1 = new GeneratePoolAction(this, DictionaryPlugin.getResourceString("Dictionary.GeneratePronunciationsActionName"));
        
        URL poolFileURL = null;
        try {
        	poolFileURL = new URL("platform:/plugin/com.ibm.voicetools.lexicon/icons/pronunciation.gif");
            action1.setImageDescriptor(
                    ImageDescriptor.createFromURL(poolFileURL));
        	 } catch (Exception e) {
         	}

        action1.setToolTipText(DictionaryPlugin.getResourceString("Dictionary.GeneratePoolFileTooltip"));
        getViewSite().getActionBars().getMenuManager().add(action1);
    }
    
    public String getHelpContext(){
        return contextId;
    }

    /**
     * The labels of the two edit actions depend on type. The menu is attached to the table and
     * emptied before each showing, so TableContextMenuListener fills it again every time it opens
     * and its items can follow the current selection.
     */
    private void createContextMenu(){
        String actionString = null;
        if (type.equals("Word")){
            actionString = DictionaryPlugin.getResourceString("dictionary.word.editvocabulary.action");
        } else if (type.equals("Phrase")){
            actionString = DictionaryPlugin.getResourceString("dictionary.phrase.editvocabulary.action");
        }
        
        editVocabulary = new EditVocabularyAction(this, DictionaryPlugin.getResourceString(actionString));
        advancedEdit = new EditExtensionAction(this, DictionaryPlugin.getResourceString(type.equals("Word") ? "dictionary.word.advancededit.action": type.equals("Phrase") ? "dictionary.phrase.advancededit.action" : ""));
        
        final MenuManager mgr = new MenuManager("#sentencecontext");
                mgr.setRemoveAllWhenShown(true);
                mgr.addMenuListener(new TableContextMenuListener(this));

        Menu menu = mgr.createContextMenu(table);
        table.setMenu(menu);
    }
    
    public void setFocus() {    	
    }
    
    private void hookGlobalActions(){
    }
    
    /**
     * The four fixed columns are created only once, guarded by their null checks, so repeat calls
     * keep them and their order. The parent columns after them depend on mode. Then every column
     * gets a fixed width, and the header listeners and icons are renewed.
     */
    protected void createColumns() {
        List columnList = new ArrayList();
        TableColumn col = null;
        // Creation order fixes the positions: unique count at 0, total count at 1, child at 2 and
        // first parent at 3. createRows, simpleFind and updateSpellingInTable index cells by these
        // positions.
        if (uniqueColumn == null){
            uniqueColumn = new TableColumn(table, SWT.NONE);
            uniqueColumn.setText(DictionaryPlugin.getResourceString("dictionary.unique.column"));
            columnList.add(uniqueColumn);
            uniqueColumn.setImage(canSortBothImg);
        }
        if (countColumn == null){
            countColumn = new TableColumn(table, SWT.NONE);
            countColumn.setText(DictionaryPlugin.getResourceString("dictionary.total.column"));
            columnList.add(countColumn);
            countColumn.setImage(canSortBothImg);
        }
        if (childColumn == null){
            childColumn = new TableColumn(table, SWT.NONE);
            if (type.equals("Word")){
                childColumn.setText(DictionaryPlugin.getResourceString("dictionary.word.child.column"));
            } else if (type.equals("Phrase")){
                childColumn.setText(DictionaryPlugin.getResourceString("dictionary.phrase.child.column"));
            } else {
                childColumn.setText(DictionaryPlugin.getResourceString("dictionary.word.child.column"));
            }
            childColumn.setImage(canSortDownImg);
            columnList.add(childColumn);
        }
        if (parentColumn == null){
            parentColumn = new TableColumn(table, SWT.NONE);
            if (type.equals("Word")){
                parentColumn.setText(DictionaryPlugin.getResourceString("dictionary.word.parent.column"));
            } else if (type.equals("Phrase")){
                parentColumn.setText(DictionaryPlugin.getResourceString("dictionary.phrase.parent.column"));
            }
            parentColumn.setImage(canSortDownImg);
            columnList.add(parentColumn);
        }
        
        // A REGULAR row holds a single parent in column 3, so every extra parent column is
        // disposed.
        if (mode.equals("REGULAR")){
            //get rid of parent columns
            while (parentColumns.size() != 0){
                TableColumn aCol = (TableColumn)parentColumns.get(0);
                aCol.dispose();
                parentColumns.remove(0);
            }
        } else {
            //add parent columns
            int max = 0;
            try{
                // max becomes the largest parent count over all child groups, with the casts
                // chosen by extType.
                for (int i = 0; i < groupOnParents.size(); i++){
                    if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                        max = (max >= ((ExtensionGroupOnParents)groupOnParents.get(i)).getParents().size() ? max : ((ExtensionGroupOnParents)groupOnParents.get(i)).getParents().size());
                    } else if (extType.equals("PHRASE_EXTENSION")){
                        max = (max >= ((PhraseExtensionGroupOnParents)groupOnParents.get(i)).getParents().size() ? max : ((PhraseExtensionGroupOnParents)groupOnParents.get(i)).getParents().size());
                    }
                }
                
                // The first parent uses the fixed fourth column, so max - 1 extra columns are
                // needed. Example: if the widest child has 3 parents and 1 extra column already
                // exists, i = 0 is skipped and i = 1 adds a column, leaving 2. createRows then
                // writes 3 + max cells and finds exactly that many columns.
                for (int i = 0; i < max - 1; i++){
                    if (parentColumns.size() <= i){
                        col = new TableColumn(table, SWT.NONE);
                        col.setText("                    ");
                        parentColumns.add(col);
                    }
                }
                
                // Drops surplus columns from the end when the widest child now has fewer parents.
                // With no groups, max is 0 and max - 1 is -1, so only the size check stops the
                // loop once the list is empty.
                while (parentColumns.size() > max - 1 && parentColumns.size() != 0){
                    TableColumn aCol = (TableColumn)parentColumns.get(parentColumns.size() - 1);
                    aCol.dispose();
                    parentColumns.remove(parentColumns.size() - 1);
                }
                
                columnList.addAll(parentColumns);
                
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        
        // Listeners are renewed on every call, after any column changes above.
        createColumnListeners();
        TableColumn [] cols = table.getColumns();
        // Widths by position: 70 for the two counts, 110 for the child and 130 for every parent
        // column. pack runs first, and setWidth overrides its result.
        for (int i = 0; i < cols.length ; i++){
            cols[i].pack();
            if (i == 0){
                cols[i].setWidth(70);
            }    
            if (i == 1){
                cols[i].setWidth(70);
            }    
            if (i == 2){
                cols[i].setWidth(110);
            }
            if (i >= 3){
                cols[i].setWidth(130);
            }
        }
        // Icons are reset from the current sort stack after the listeners are in place.
        setColumnSortIcons();
    }
    
	/**
	 * Renames oldVocab to newVocab in the stored sentences that contain it under any of the given
	 * parents. For each matching sentence it rewrites the class tree with TreeUtil, replaces the
	 * sentence text and may store the new tree. The job runs in a progress dialog on a separate
	 * thread, so the runnable uses only data and the monitor and touches no widgets.
	 */
	final void editVocabularyWithProgress(final String oldVocab, final String newVocab, List parents) {
        final String oldVocabF = oldVocab;
        final String newVocabF = newVocab;
        final List myParents = parents;
        // These final copies let the anonymous runnable read the arguments and mySearch as they
        // were when the job started.
        final SearchCriteria context = mySearch;
        try {
            IRunnableWithProgress r = new IRunnableWithProgress() {
            	public void run(final IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException  {
            	    SentenceBuffer sbuf = null;
                    SearchCriteria crit = null;
                    if (context != null){
                        // Cloned so that the includes below are made on the clone instead of on
                        // mySearch itself.
                        crit = (SearchCriteria)context.clone();
                    } else {
                        crit = new SearchCriteria();
                    }
                    if (type.equals("Word")){
                        // CONTEXT and TEXT are requested so that each result carries the values
                        // that the loop writes back and the uniqueness check reads. Then one
                        // CLASS_TREE search per parent pairs the old word with that parent.
                        crit.include("CONTEXT", SearchCriteria.ALL);
                        crit.include("TEXT", SearchCriteria.ALL);
                        for (int i = 0; i < myParents.size(); i++){
                            crit.include("CLASS_TREE", 
                                    new ExtensionSearch(
                                            new VocabSearch(oldVocabF, 1),
                                            new VocabSearch((String)myParents.get(i),
                                            3),"A"));
                        }
                        
                    } else if (type.equals("Phrase")){
                        // Phrases are matched by a PhraseSearch on the old text instead of a
                        // VocabSearch.
                        crit.include("CONTEXT", SearchCriteria.ALL);
                        crit.include("TEXT", SearchCriteria.ALL);
                        for (int i = 0; i < myParents.size(); i++){
                            crit.include("CLASS_TREE", 
                                    new PhraseExtensionSearch(
                                            new PhraseSearch(oldVocabF),
                                            new VocabSearch((String)myParents.get(i),
                                            3)));
                        }
                    } 
                    context.getSearches();
            		// Progress has two phases: one unit for the fetch, then a new task with one
            		// unit per fetched sentence.
            		monitor.beginTask(DictionaryPlugin.getResourceString("editextensiondialog.task.retreivenamedentities"),1);  //$NON-NLS-1$
            	    try {
            	        sbuf = data.getSentences(crit);
            		} catch (DataAccessException dae){
            		    dae.printStackTrace();
            		}
            		monitor.worked(1);
                    monitor.beginTask(DictionaryPlugin.getResourceString("editextensiondialog.task.editingnamedentities"), sbuf.size()); //$NON-NLS-1$
            		// Counts sentences whose update threw a DataAccessException; after one, the
            		// loop goes on with the next sentence.
            		int errors = 0;
                    for (int i = 0; i < sbuf.size(); i++){
                        
                        try {
	                        Tree tree = (Tree)sbuf.get(i).get("CLASS_TREE");
	                        // The task name carries the error count so far. It shows nothing while
	                        // the count is 0, the count with the singular suffix at 1 and the
	                        // count with the plural suffix from 2 on.
	                        monitor.setTaskName(DictionaryPlugin.getResourceString("editextensiondialog.task.editingnamedentities")+ //$NON-NLS-1$
	                    		(errors == 1 ? (errors + DictionaryPlugin.getResourceString("editphraseextensiondialog.task.error")):
				                (errors > 1 ? (errors + DictionaryPlugin.getResourceString("editphraseextensiondialog.task.errors")):"")));
	                        // The subtask shows the 1-based position, a localized separator and
	                        // the total, for example 3 and 12 for the third of twelve sentences.
	                        monitor.subTask(String.valueOf(i+1) + DictionaryPlugin.getResourceString("DictionaryView._of__131") + sbuf.size());
                            System.out.println(""+i + " " + tree);
	                        Tree newTree=null;
	                        // Picks the TreeUtil rename that fits the dictionary type; the new
	                        // text is then taken from the rewritten tree.
	                        if (type.equals("Word")){
		                        newTree = TreeUtil.editWord(tree, oldVocabF, newVocabF);
	                        } else if (type.equals("Phrase")){
	                            newTree = TreeUtil.editPhrase(tree, oldVocabF, newVocabF);
                            }
		                    String sentence = TreeUtil.getSentence(newTree);
                            // The lookup and the two writes share one transaction. The finally
                            // block ends it even when a write throws, so no transaction is left
                            // open.
                            Transaction tran = data.startTransaction();
                            try {
                            //make sure there isn't already a sentence in the DB with this same sntence and construction (not just text)
                            AttributeValues attVal = new AttributeValues();
                            attVal.setValue("CONTEXT", sbuf.get(i).get("CONTEXT"));
                            attVal.setValue("TEXT", sentence);
		                    Tree newTreeRef = (Tree)(data.getReference("CLASS_TREE", attVal));
		                    sbuf.get(i).set("TEXT", sentence);
		                    // TEXT is written for every sentence. CLASS_TREE is replaced only when
		                    // getReference finds no tree for the same context and new text, and
		                    // the new text differs from TreeUtil.getTBI of the new tree; otherwise
		                    // the old tree stays.
		                    if (newTreeRef == null && !sentence.equals(TreeUtil.getTBI(newTree))){
		                        sbuf.get(i).set("CLASS_TREE", newTree);
		                    }
                            } finally {
		                        data.endTransaction(tran);
                            }
		                    System.out.println(""+i + " " + newTree);
		                    monitor.worked(1);
                        } catch (DataAccessException dae){
                            dae.printStackTrace();
                            errors++;
                        }
                    }
            	}
            };

	        // A fork value of true runs the job outside the UI thread, and a cancelable value of
	        // true shows a Cancel button. Exceptions thrown from run are printed.
	        new ProgressMonitorDialog(parent.getShell()).run(true, true, r);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Resets all four headers to their neutral icon, then marks only the primary key, element 0 of
	 * the sort stack. There is no marker for CHILD[desc] or PARENT[desc], because the header
	 * listeners only push the asc form for those columns.
	 */
	private void setColumnSortIcons(){
	    uniqueColumn.setImage(canSortBothImg);
	    countColumn.setImage(canSortBothImg);
	    childColumn.setImage(canSortDownImg);
	    parentColumn.setImage(canSortDownImg);
	    if (sort.get(0).equals("UNIQUE[asc]")){
	        uniqueColumn.setImage(canSortBothUpImg);
	    }  else if (sort.get(0).equals("UNIQUE[desc]")){
		    uniqueColumn.setImage(canSortBothDownImg);
	    } else if (sort.get(0).equals("COUNT[asc]")){
	        countColumn.setImage(canSortBothUpImg);
	    } else if (sort.get(0).equals("COUNT[desc]")){
	        countColumn.setImage(canSortBothDownImg);
	    } else if (sort.get(0).equals("CHILD[asc]")){
            childColumn.setImage(canSortDownDownImg);
	    } else if (sort.get(0).equals("PARENT[asc]")){
            parentColumn.setImage(canSortDownDownImg);
	    }
	}

    /**
     * Replaces the four header listeners. Each click moves its column to the front of the sort
     * stack, re-sorts the current group list and rewrites the rows in place. setColumnSortIcons
     * reads only the stack, so it does not matter whether it runs before or after sort.
     */
    private void createColumnListeners() {
        if (uniqueColumnListener != null){
            uniqueColumn.removeListener(SWT.Selection, uniqueColumnListener);
        }
        
        // The numeric headers toggle: a click pushes desc, and a click while the column is already
        // the primary desc key pushes asc. Both forms are removed first, so each column appears
        // only once. Example: [COUNT[desc]] becomes [UNIQUE[desc], COUNT[desc]], and a second
        // click gives [UNIQUE[asc], COUNT[desc]].
        uniqueColumnListener = new Listener(){
            public void handleEvent(Event e){
                try{
                    String newOrder = "UNIQUE[desc]";
                    if (sort.get(0).equals("UNIQUE[desc]")){
                        newOrder = "UNIQUE[asc]";
                    }
                    sort.remove("UNIQUE[asc]");
                    sort.remove("UNIQUE[desc]");
                    sort.add(0,newOrder);
                    setColumnSortIcons();
                    sort();
                    createRows();
                    
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        };
        uniqueColumn.addListener(SWT.Selection, uniqueColumnListener);
        
        
        if (countColumnListener != null){
            countColumn.removeListener(SWT.Selection, countColumnListener);
        }
        
        
        // Same toggle for the total count column.
        countColumnListener = new Listener(){
            public void handleEvent(Event e){
                try{
                    String newOrder = "COUNT[desc]";
                    if (sort.get(0).equals("COUNT[desc]")){
                        newOrder = "COUNT[asc]";
                    }
                    sort.remove("COUNT[asc]");
                    sort.remove("COUNT[desc]");
                    sort.add(0,newOrder);
                    sort();
                    setColumnSortIcons();
                    createRows();
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        };
        countColumn.addListener(SWT.Selection, countColumnListener);
        
        
        if (childColumnListener != null){
            childColumn.removeListener(SWT.Selection, childColumnListener);
        }
        
        // The text headers only sort ascending, so a repeated click just moves CHILD[asc] back to
        // the front.
        childColumnListener = new Listener(){
            public void handleEvent(Event e){
                try{
                    String newOrder = "CHILD[asc]";
                    sort.remove(newOrder);
                    sort.add(0,newOrder);
                    sort();
                    setColumnSortIcons();
                    createRows();
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        };
        childColumn.addListener(SWT.Selection, childColumnListener);

        
        if (parentColumnListener != null){
            parentColumn.removeListener(SWT.Selection, parentColumnListener);
        }
        
        // Only the REGULAR comparator compares parents. Sorting by parent therefore first leaves
        // GROUP_ON_CHILD mode and rebuilds the columns, which removes the extra parent columns,
        // and only then sorts groupOnDirection.
        parentColumnListener = new Listener(){
            public void handleEvent(Event e){
                try{
                    String newOrder = "PARENT[asc]"; 
                    sort.remove(newOrder);
                    sort.add(0,newOrder);
                    if (!mode.equals("REGULAR")){
                        mode = "REGULAR";
                        createColumns();
                    }
                    sort();
                    setColumnSortIcons();
                    createRows();
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        };
        parentColumn.addListener(SWT.Selection, parentColumnListener);
    }

    /**
     * Attaches the selection, key, mouse and context-menu handling. createTable calls it only when
     * it creates the table, so each handler is added once.
     */
    public void createTableListeners() {
        table.addSelectionListener(
            new SelectionListener(){
                // Any selection change closes an open type-ahead dialog and records the row's
                // child, so a later createRows can restore the selection.
                public void widgetSelected(SelectionEvent e){
                    if (simpleFindDialog != null){
                    	simpleFindDialog.close();
                    }
                    TableItem item = (TableItem)e.item;
                    Object rowData = item.getData();
                    if (rowData instanceof ExtensionGroupOnDirection){
                        selectedChild = ((ExtensionGroupOnDirection)rowData).getChild();
                    	
                    } else if (rowData instanceof SentenceGroup){
                        try{
                            selectedChild = ((Extension)((SentenceGroup)rowData).get(extType)).getChild();
                        } catch (DataAccessException dae){
                            dae.printStackTrace();
                        }
                    }
                }
                public void widgetDefaultSelected(SelectionEvent e){}
            }
        );
        table.addKeyListener(
            new org.eclipse.swt.events.KeyListener(){
            public void keyPressed(org.eclipse.swt.events.KeyEvent e){
            	// Characters from 'A' to 'z' start a type-ahead search seeded with the typed
            	// character. This range also covers the six punctuation characters between 'Z' and
            	// 'a', such as '_' and '['.
            	if (e.character >= 'A' && e.character <= 'z' ){
		            simpleFindDialog = new SimpleFindDialog(table.getShell(), new String(new char[]{e.character}), DictionaryView.this);
		            simpleFindDialog.open();
		        }
            }
            public void keyReleased(org.eclipse.swt.events.KeyEvent e){}
        });
        
        // Double-clicks go to TableDoubleClickListener, which is given this view.
        TableDoubleClickListener mouseListener = new TableDoubleClickListener(this);
        	
        if (mouseListener != null){
        	table.removeMouseListener(mouseListener);
        }
        table.addMouseListener(mouseListener);
        
        // The context menu needs both the table and type, so it is built here, once, after the
        // table exists.
        createContextMenu();
    }

    /**
     * Runs the criteria once to decide where to go. Exactly one matching sentence opens the
     * sentence properties editor directly, whose result here is null. Zero or several matches open
     * a new sentence list view titled childName, and that view is returned.
     */
    final Object launch(SearchCriteria crit, String childName)   {
        SentenceBuffer buf = null;
        try{
            buf = data.getSentences(crit);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (buf.size() == 1){
            return launchSentenceEditor(buf.get(0));
        } else {
            return launchNewSentenceList(crit, childName);
        }
    }

    /**
     * Delegates to the IDE plugin with this view's project id; the last argument is null.
     */
    private IViewPart launchNewSentenceList(SearchCriteria crit, String title){
        IViewPart v = IdePlugin.getDefault().launchNewSentenceList(crit, title,projectId,null);
        return v;
    }
    
    /**
     * Restores the view from the memento when one exists; otherwise it takes the project, type and
     * search criteria from the plugin's data manager. The criteria are not part of the memento, so
     * a restored view queries without them. It then derives extType, the help context and the
     * title from type, opens the connection when the project resolves, and creates the header
     * icons.
     */
    public void init(IViewSite site,IMemento memento) throws PartInitException {
        super.init(site,memento);
        type = "";
        if ( memento != null){
            projectId = memento.getString("projectId");
            type = memento.getString("type");
            mode = memento.getString("mode");
            sort = StringUtil.toList(memento.getString("sort"), ",");
        } else {
            projectId = IdePlugin.getDefault().getDm().getProjectId();
            type = IdePlugin.getDefault().getDm().getType();
            mySearch = IdePlugin.getDefault().getDm().getSearchCriteria();
        }
        
        // A missing or empty sort string yields the default UNIQUE[desc] stack, so element 0
        // exists for every later reader.
        if (sort == null || sort.size() == 0){
            sort = new ArrayList();
            sort.add("UNIQUE[desc]");
        }
        
        project = IdePlugin.getProjectWithID(projectId);
        title="";
        // type may be null after a memento read, hence the null checks. Any value other than Word
        // or Phrase gets the word title, PARSE_TREE_EXTENSION and an empty help context.
        if (type != null && type.equals("Word")){
            title = DictionaryPlugin.getResourceString("dictionary.word.title");
            extType = "CLASS_TREE_EXTENSION";
            contextId = "com.ibm.nlutools.editor.doc.word_dictionary";
        } else if (type != null && type.equals("Phrase")){
            title = DictionaryPlugin.getResourceString("dictionary.phrase.title");
            extType = "PHRASE_EXTENSION";
            contextId = "com.ibm.nlutools.editor.doc.phrase_dictionary";
        } else {
            title = DictionaryPlugin.getResourceString("dictionary.word.title");
            extType = "PARSE_TREE_EXTENSION";
            contextId = "";
        }
        
        // The part name gets ':' and the project name only when the project resolved; otherwise
        // the default part name stays.
        if (projectId != null && project != null){
            title = title+":"+project.getName();
            setPartName(title);
	        project = IdePlugin.getProjectWithID(projectId);
        }
        // Without a project nothing is connected and data stays null. A connection failure is
        // printed and ends init early.
        if (project != null){
            try{
	                startConnection();
            } catch (Exception e){
                e.printStackTrace();
                return;
            }
        } else {
            System.out.println("project is null");
        }
        // The icons are loaded relative to this class's package.
        canSortBothImg = ImageDescriptor.createFromFile(DictionaryView.class, "images/cansortboth.gif").createImage();
        canSortBothDownImg = ImageDescriptor.createFromFile(DictionaryView.class, "images/cansortbothdown.gif").createImage();
        canSortBothUpImg = ImageDescriptor.createFromFile(DictionaryView.class, "images/cansortbothup.gif").createImage();
        canSortDownDownImg = ImageDescriptor.createFromFile(DictionaryView.class, "images/cansortdowndown.gif").createImage();
        canSortDownImg = ImageDescriptor.createFromFile(DictionaryView.class, "images/cansortdown.gif").createImage();
    }
    
    /**
     * Gets the project's JDBC connection from the IDE plugin and stores it in the static
     * DAOFactory.conn before asking for the DAO, so getDataDAO works on this project's connection.
     * The static field is shared with every other user of DAOFactory.
     */
    private void startConnection(){
        Connection conn = IdePlugin.getProjectConnection(project);
        if (conn != null){
	        try{
	            DAOFactory.conn = conn;
	            data = DAOFactory.getDataDAO();
	        }
	        catch (DataAccessException dai){
	            dai.printStackTrace();
	        }
        } else {
            // With no connection, data is set to null; a DataAccessException above is printed and
            // leaves data as it was.
            data = null;
        }
        if (data == null){
            System.out.println("data is null");
        }
    }

    /** Saves the view state in the memento. **/
    public void saveState(IMemento memento){
        // Stores the four values that init reads back. The sort stack is joined with commas, which
        // works because entries such as COUNT[asc] contain no comma.
        memento.putString("type", type);
        memento.putString("projectId", projectId);
        memento.putString("mode", mode);
        memento.putString("sort", StringUtil.toString(sort, ","));
    }

    /**
     * Reads the marker threshold, creates the table on the first call only, then rebuilds the
     * columns and rows. Only CLASS_TREE_EXTENSION uses the word threshold; phrase and parse-tree
     * views both use the phrase threshold. A key missing from a JFace preference store reads as 0,
     * which marks counts of 0 or less.
     */
    final void createTable() { 
        store = DictionaryPlugin.getDefault().getPreferenceStore();
        if (extType.equals("CLASS_TREE_EXTENSION")){
            threshold = store.getInt("word_dictionary_threshold");
        } else {
            threshold = store.getInt("phrase_dictionary_threshold");
        }
        
        // The grab flags set below make the table fill the view.
        GridData gd = new GridData(GridData.FILL_BOTH);
        if (table == null){
	        table = new Table(parent, SWT.FULL_SELECTION | SWT.MULTI);
	        gd.grabExcessHorizontalSpace = true;
		    gd.grabExcessVerticalSpace = true;
		    table.setLayoutData(gd);
		    table.setHeaderVisible(true);
	        table.setLinesVisible(true);
	        createTableListeners();
        }
        createColumns();
        createRows();
    }
 
    /**
     * Adds the mode toggle, refresh and find actions to the view's toolbar. The find action is
     * also registered with the key binding service under its command id, and the view's scope is
     * set, so its bound key runs find while this view is active.
     */
    private void createToolbar() {
	    Action action1 = new ToggleModeAction(this, DictionaryPlugin.getResourceString("dictionary.toolbar.switchmode"));
	    action1.setImageDescriptor(ImageDescriptor.createFromFile(DictionaryView.class, "images/filter_ps.gif"));
	    action1.setToolTipText(DictionaryPlugin.getResourceString("dictionary.toolbar.switchmode.ToolTipText"));
	    getViewSite().getActionBars().getToolBarManager().add(action1);
	    
	    Action action2 = new RefreshAction(this, DictionaryPlugin.getResourceString("dictionary.toolbar.refresh"));
	    action2.setImageDescriptor(ImageDescriptor.createFromFile(DictionaryView.class, "images/refresh.gif"));
	    action2.setToolTipText(DictionaryPlugin.getResourceString("dictionary.toolbar.refresh.ToolTipText"));
	    getViewSite().getActionBars().getToolBarManager().add(action2);
	    
	    Action action3 = new FindAction(this, DictionaryPlugin.getResourceString("dictionary.toolbar.find"));
	    action3.setActionDefinitionId("com.ibm.nlutools.dictionary.find");
	    getViewSite().getKeyBindingService().registerAction(action3);
	    String [] scopes = new String[1];
	    scopes[0] = "com.ibm.nlutools.dictionary.dictionaryScope";
	    getViewSite().getKeyBindingService().setScopes(scopes);
	    action3.setImageDescriptor(ImageDescriptor.createFromFile(DictionaryView.class, "images/find_src.gif"));
	    action3.setToolTipText(DictionaryPlugin.getResourceString("dictionary.toolbar.find.ToolTipText"));
	    getViewSite().getActionBars().getToolBarManager().add(action3);
    }

    /**
     * Reloads the groups from the database. The stored criteria are copied search by search into a
     * fresh SearchCriteria, and list values are passed to setSearch one element at a time.
     * mySearch becomes a clone of that copy before the aggregate and extension columns are
     * included, so the stored criteria keep only the filters. The three lists are reset first, so
     * a failed query leaves them empty.
     */
    protected void refreshData() throws DataAccessException {
        extensions = new ArrayList();
        groupOnDirection = new ArrayList();
        groupOnParents = new ArrayList();
        
        SearchCriteria crit = new SearchCriteria();
        if (mySearch != null){
            List searches = mySearch.getSearches();
            for (int i = 0; i < searches.size(); i++){
                String searchLabel = (String)searches.get(i);
                Object searchValue = mySearch.getSearchValue(searchLabel);
                if (searchValue instanceof List){
                    List list = (List)searchValue;
                    for (int j = 0; j < list.size(); j++){
                        crit.setSearch(searchLabel, list.get(j));
                    }
                } else {
                    crit.setSearch(searchLabel, searchValue);
                }
            }
            mySearch = (SearchCriteria)crit.clone();
        } else {
            mySearch = (SearchCriteria)crit.clone();   
        }
        
        
        
        // The aggregate column requested here is the one populateGroups reads for the same
        // extType: two sums read as Double and a classed-text count read as Integer.
        if (extType.equals("CLASS_TREE_EXTENSION")){
		    crit.include("CONTEXT_TEXT_COUNT_SUM", SearchCriteria.ALL);
		} else if (extType.equals("PHRASE_EXTENSION")){
		    crit.include("CONTEXT_TEXT_PHRASE_SUM", SearchCriteria.ALL);
		} else if (extType.equals("PARSE_TREE_EXTENSION")){
		    crit.include("CONTEXT_CLASSED_TEXT_COUNT", SearchCriteria.ALL);
		}
		crit.include(extType, SearchCriteria.ALL);
	    buf = data.getSentences(crit);
        
        
        
        
	    for (int i = 0; i < buf.size(); i++){
	        extensions.add(buf.get(i));
	    }
        // Groups are rebuilt from buf; their order is undefined until sort runs.
        populateGroups();
    }
    
    /** Refreshes the table by re-getting the sentences from the data manager. **/
    protected void refresh(){
    	// Query errors are printed, and the view still re-sorts and redraws. Because refreshData
    	// clears the lists before querying, a failed query empties the table instead of keeping
    	// stale rows.
    	try{
    		refreshData();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
        sort();

        createTable();
    }

    /**
     * Writes the current group list into the table by position. It reuses existing items, creates
     * items only past the end and disposes those left over, so the row count ends equal to the
     * list size.
     */
    protected void createRows(){
        if (mode.equals("GROUP_ON_CHILD")){
            int count = 0;
            TableItem [] items = table.getItems();
            Iterator it = groupOnParents.iterator();            
            Object group = null;
            List parents = null;
            String child = null;
            int sentCount = -1;
            int totalCount = -1;
            while (it.hasNext()){
                //init
                parents = null;
                child = null;
                sentCount = -1;
                totalCount = -1;
                group = it.next();
                if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                    parents = ((ExtensionGroupOnParents)group).getParents();
                    child = ((ExtensionGroupOnParents)group).getChild();
                    sentCount = ((ExtensionGroupOnParents)group).getSentCount();
                    totalCount = ((ExtensionGroupOnParents)group).getCount();
                } else if (extType.equals("PHRASE_EXTENSION")){
                    parents = ((PhraseExtensionGroupOnParents)group).getParents();
                    child = ((PhraseExtensionGroupOnParents)group).getChild();
                    sentCount = ((PhraseExtensionGroupOnParents)group).getSentCount();
                    totalCount = ((PhraseExtensionGroupOnParents)group).getCount();
                }
                
                TableItem item = null;
                if (items.length > count) {
                    item = items[count];
                } else {
                    item = new TableItem(table, SWT.NONE);
                }
                // Sized to the current column count. createColumns made that 3 plus the largest
                // parent count, so every parent of every child fits.
                String [] cells = new String[table.getColumnCount()];
                int cellCount = 0;
                // GROUP_ON_CHILD cells are the unique count, the total count, the child, then one
                // cell per parent as name [count], with " *" when the count is at or below
                // threshold. Example: parents A and B with counts 5 and 1 and a threshold of 2
                // give "A [5]" and "B [1] *". The remaining cells are filled with empty strings.
                cells[cellCount++] = ""+sentCount;
                cells[cellCount++] = ""+totalCount;
                // Reselects the row of the last selected child after a rebuild.
                if (selectedChild != null && child.equals(selectedChild)){
                	table.setSelection(count);
                }
                cells[cellCount++] = child;
                int extraSpace = 0; 
                for (int i = 0; i < parents.size(); i++){
                    String parent = (String)parents.get(i);
                    int dircount = -1;
                    if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                        dircount = ((ExtensionGroupOnParents)group).getParentCount(parent);
                    } else if (extType.equals("PHRASE_EXTENSION")){
                        dircount = ((PhraseExtensionGroupOnParents)group).getParentCount(parent);
                    }
                    cells[cellCount++] = parent + " [" + dircount + "]" + (dircount <= threshold ? " *" : "");
                }
                
                while (cells.length > cellCount){
                    cells[cellCount++] = "";
                }
                item.setText(cells);
                
                // The group is stored as item data; find, the selection listener and
                // updateSpellingInTable read it back.
                if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                    item.setData((ExtensionGroupOnParents)group);
                } else if (extType.equals("PHRASE_EXTENSION")){
                    item.setData((PhraseExtensionGroupOnParents)group);
                }
                count++;
            }
            for (int i = count; i < items.length; i++ ){
                items[i].dispose();
            }
        } else {
            // A REGULAR row has one parent, written at fixed indices 0 to 3. Column 3 shows the
            // group's total count as the parent count, with the same threshold marker.
            TableItem [] items = table.getItems();
            int count = 0;
            Object group = null;
            String child = null;
            String parent = null;
            int sentCount = -1;
            int totalCount = -1;
            for (count = 0; count < groupOnDirection.size(); count++){
                child = null;
                parent = null;
                sentCount = -1;
                totalCount = -1;
                group = groupOnDirection.get(count);
                if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                    child = ((ExtensionGroupOnDirection)group).getChild();
                    parent = ((ExtensionGroupOnDirection)group).getParent();
                    sentCount = ((ExtensionGroupOnDirection)group).getSentCount();
                    totalCount = ((ExtensionGroupOnDirection)group).getCount();
                } else if (extType.equals("PHRASE_EXTENSION")){
                    child = ((PhraseExtensionGroupOnDirection)group).getChild();
                    parent = ((PhraseExtensionGroupOnDirection)group).getParent();
                    sentCount = ((PhraseExtensionGroupOnDirection)group).getSentCount();
                    totalCount = ((PhraseExtensionGroupOnDirection)group).getCount();
                }
                
                TableItem item = null;
                if ( items.length > count) {
                    item = items[count];
                } else {
                    item = new TableItem(table, SWT.NONE);
                }

                item.setText(0, ""+sentCount);
                item.setText(1, ""+totalCount);
                item.setText(2, child);
                item.setText(3, parent + " [" + totalCount + "]" + (totalCount <= threshold ? " *" : ""));
                if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
                    item.setData((ExtensionGroupOnDirection)groupOnDirection.get(count));
                } else if (extType.equals("PHRASE_EXTENSION")){
                    item.setData((PhraseExtensionGroupOnDirection)groupOnDirection.get(count));
                }
            }
            
            for (int i = count; i < items.length; i++){
                items[i].dispose();
            }
        }
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
    }
    
    /**
     * Orders the list shown in the current mode with a comparator that walks getSortStack and
     * returns at the first key that differs. UNIQUE compares sentence counts and COUNT compares
     * totals; the text keys use String.compareTo, which is case-sensitive. Collections.sort is
     * stable, so fully equal groups keep their current order. Example: with UNIQUE[desc] first,
     * groups with sentence counts 3 and 3 and totals 10 and 7 tie on UNIQUE, and the COUNT[asc]
     * tie-breaker puts the total of 7 first.
     */
    final void sort(){
        if (mode.equals("REGULAR")){
	        Collections.sort(groupOnDirection, new Comparator(){
	            public int compare(Object o1, Object o2){
	                int sen1 = -1;
	                int sen2 = -1;
	                int count1 = -1;
	                int count2 = -1;
	                String child1 = null;
	                String child2 = null;
	                String parent1 = null;
	                String parent2 = null;
	                if (!extType.equals("CLASS_TREE_EXTENSION") && !extType.equals("PARSE_TREE_EXTENSION")){
	                    if (extType.equals("PHRASE_EXTENSION")){
		                PhraseExtensionGroupOnDirection egrp1 = (PhraseExtensionGroupOnDirection)o1;
		                PhraseExtensionGroupOnDirection egrp2 = (PhraseExtensionGroupOnDirection)o2;
		                sen1 = egrp1.getSentCount();
		                sen2 = egrp2.getSentCount();
		                count1 = egrp1.getCount();
		                count2 = egrp2.getCount();
		                child1 = egrp1.getChild();
		                child2 = egrp2.getChild();
		                parent1 = egrp1.getParent();
		                parent2 = egrp2.getParent();
	                    }
	                } else {
		                ExtensionGroupOnDirection egrp1 = (ExtensionGroupOnDirection)o1;
		                ExtensionGroupOnDirection egrp2 = (ExtensionGroupOnDirection)o2;
		                sen1 = egrp1.getSentCount();
		                sen2 = egrp2.getSentCount();
		                count1 = egrp1.getCount();
		                count2 = egrp2.getCount();
		                child1 = egrp1.getChild();
		                child2 = egrp2.getChild();
		                parent1 = egrp1.getParent();
		                parent2 = egrp2.getParent();
	                }
	                
	                // Any value other than asc counts as descending; an unknown column name leaves
	                // result unchanged and moves on to the next key.
	                int result = 0;
	                
	                for (int i = 0; i < getSortStack().size(); i++){
	                    String col = getSortColumn(getSortStack(), i);
		                String dir = getSortOrder(getSortStack(), i);
		                if (col.equals("UNIQUE")){
		                    result = (dir.equals("asc")) ? new Integer(sen1).compareTo(new Integer(sen2)) : new Integer(sen2).compareTo(new Integer(sen1));
		                } else if (col.equals("COUNT")){
		                    result = (dir.equals("asc")) ? new Integer(count1).compareTo(new Integer(count2)) : new Integer(count2).compareTo(new Integer(count1));
		                } else if (col.equals("CHILD")){
		                    result = (dir.equals("asc")) ? child1.compareTo(child2) : child2.compareTo(child1);
		                } else if (col.equals("PARENT")){
		                	result = (dir.equals("asc")) ? parent1.compareTo(parent2) : parent2.compareTo(parent1);
		                }
		                if (result != 0){
		                    break;
		                }
		            }
		            return result;
	            }
	        });
        } else if (mode.equals("GROUP_ON_CHILD")){
            // The GROUP_ON_CHILD comparator has no PARENT branch. A PARENT entry leaves i at 0, so
            // the next key in the stack decides.
            Collections.sort(groupOnParents, new Comparator(){
                public int compare(Object o1, Object o2){
                    int sen1 = -1;
				    int sen2 = -1;
				    int count1 = -1;
				    int count2 = -1;
				    String child1 = null;
				    String child2 = null;
                    if (!extType.equals("CLASS_TREE_EXTENSION") && !extType.equals("PARSE_TREE_EXTENSION")){
                        if (extType.equals("PHRASE_EXTENSION")){
	                    PhraseExtensionGroupOnParents egrp1 = (PhraseExtensionGroupOnParents)o1;
	                    PhraseExtensionGroupOnParents egrp2 = (PhraseExtensionGroupOnParents)o2;
					    sen1 = egrp1.getSentCount();
					    sen2 = egrp2.getSentCount();
					    count1 = egrp1.getCount();
					    count2 = egrp2.getCount();
					    child1 = egrp1.getChild();
					    child2 = egrp2.getChild();
                        }
                    } else {
	                    ExtensionGroupOnParents egrp1 = (ExtensionGroupOnParents)o1;
	                    ExtensionGroupOnParents egrp2 = (ExtensionGroupOnParents)o2;
					    sen1 = egrp1.getSentCount();
					    sen2 = egrp2.getSentCount();
					    count1 = egrp1.getCount();
					    count2 = egrp2.getCount();
					    child1 = egrp1.getChild();
					    child2 = egrp2.getChild();
                    }
                    int i = 0;

                    for (int j = 0; j < getSortStack().size(); j++){
                        String col = getSortColumn(getSortStack(), j);
                        String dir = getSortOrder(getSortStack(), j);
                        if (col.equals("UNIQUE")){
                            i = (dir.equals("asc")) ? new Integer(sen1).compareTo(new Integer(sen2)) : new Integer(sen2).compareTo(new Integer(sen1));
	                    } else if (col.equals("COUNT")){
                            i = (dir.equals("asc")) ? new Integer(count1).compareTo(new Integer(count2)) : new Integer(count2).compareTo(new Integer(count1));
	                    } else if (col.equals("CHILD")){
	                        i = (dir.equals("asc")) ? child1.compareTo(child2) : child2.compareTo(child1);
	                    }
                        if (i != 0){
                            break;
                        }
                    }
                    return i;
                }
            });
        }
    }
    
    /**
     * Groups buf in two passes. The first merges sentence groups whose extension has the same
     * child and parent, plus their types for non-phrase types. Each group's count and aggregate
     * value go to the group's constructor or mergeExtension. The second pass merges those
     * direction groups by child into one OnParents group per child, which collects all of that
     * child's parents. Both lists come from HashMap values, so their order is arbitrary until sort
     * runs.
     */
    private void populateGroups(){
        HashMap map = new HashMap();
        SentenceGroup sg = null;
        for (int i = 0; i < buf.size(); i++){
            sg = buf.get(i);
            try{
                if (extType.equals("CLASS_TREE_EXTENSION")){
                    Extension ext = (Extension)sg.get(extType);
                    double count = ((Double)sg.get("CONTEXT_TEXT_COUNT_SUM")).doubleValue();
                    // Example: child x of type t1 under parent y of type t2 gives the key
                    // "x,t1,y,t2". Sentence groups with equal keys fall into one direction group.
                    String extKey = ext.getChild()+","+ext.getChildType()+","+ext.getParent()+","+ext.getParentType();
                    ExtensionGroupOnDirection grp = (ExtensionGroupOnDirection)map.get(extKey);
                    if (grp == null){
                        grp = new ExtensionGroupOnDirection(sg.getCount(), count, ext, sg);
                    } else {
                        grp.mergeExtension(sg.getCount(), count, ext, sg);
                    }
                	map.put(extKey, grp);
                } else if (extType.equals("PHRASE_EXTENSION")){
                    PhraseExtension ext = (PhraseExtension)sg.get(extType);
                    // Phrase keys use only child and parent, for example "x,y".
                    String extKey = ext.getChild()+","+ext.getParent();
                    double count = ((Double)sg.get("CONTEXT_TEXT_PHRASE_SUM")).doubleValue();
                    PhraseExtensionGroupOnDirection grp = (PhraseExtensionGroupOnDirection)map.get(extKey);
                    if (grp == null){
                        grp = new PhraseExtensionGroupOnDirection(sg.getCount(), count, ext, sg);
                    } else {
                        grp.mergeExtension(sg.getCount(), count, ext, sg);
                    }
                	map.put(extKey, grp);
                } else if (extType.equals("PARSE_TREE_EXTENSION")){
                    Extension ext = (Extension)sg.get(extType);
                    // The classed-text count is an Integer, widened to double to match the other
                    // two branches.
                    double count = ((Integer)sg.get("CONTEXT_CLASSED_TEXT_COUNT")).intValue();
                    String extKey = ext.getChild()+","+ext.getChildType()+","+ext.getParent()+","+ext.getParentType();
                    ExtensionGroupOnDirection grp = (ExtensionGroupOnDirection)map.get(extKey);
                    if (grp == null){
                        grp = new ExtensionGroupOnDirection(sg.getCount(), count, ext, sg);
                    } else {
                        grp.mergeExtension(sg.getCount(), count, ext, sg);
                    }
                	map.put(extKey, grp);
                }
            } catch (DataAccessException dae){
                dae.printStackTrace();
            }
        }
        
        groupOnDirection = new ArrayList();
        groupOnDirection.addAll(map.values());
        
        HashMap mapOfParents = new HashMap();
        
        if (extType.equals("CLASS_TREE_EXTENSION") || extType.equals("PARSE_TREE_EXTENSION")){
	        ExtensionGroupOnDirection grp = null;
	        String key = null;
	        
	        for (int i = 0; i < groupOnDirection.size(); i++){
	            grp = (ExtensionGroupOnDirection)groupOnDirection.get(i);
	            // Child and child type are joined without a separator, so one key collects every
	            // parent of that child.
	            key = grp.getChild()+grp.getChildType();
	            ExtensionGroupOnParents extgop = (ExtensionGroupOnParents)mapOfParents.get(key);
	            if (extgop == null){
	                // The OnParents group starts from the first direction group's total and
	                // sentence counts; further parents of the same child are added through
	                // mergeExtension.
	                extgop = new ExtensionGroupOnParents(grp.getCount(), grp.getSentCount(), grp);
	            } else {
	                extgop.mergeExtension(grp.getCount(), grp.getSentCount(), grp);
	            }
	            mapOfParents.put(key, extgop);
	        }
        } else if (extType.equals("PHRASE_EXTENSION")){
	        PhraseExtensionGroupOnDirection grp = null;
	        String key = null;
	        
	        for (int i = 0; i < groupOnDirection.size(); i++){
	            grp = (PhraseExtensionGroupOnDirection)groupOnDirection.get(i);
	            key = grp.getChild();
	            PhraseExtensionGroupOnParents extgop = (PhraseExtensionGroupOnParents)mapOfParents.get(key);
	            if (extgop == null){
	                extgop = new PhraseExtensionGroupOnParents(grp.getCount(), grp.getSentCount(), grp);
	            } else {
	                extgop.mergeExtension(grp.getCount(), grp.getSentCount(), grp);
	            }
	            mapOfParents.put(key, extgop);
	        }
        }
        groupOnParents = new ArrayList();
        groupOnParents.addAll(mapOfParents.values());
    }
    
    /**
     * Returns a copy of the sort stack with COUNT[asc] and CHILD[asc] appended as final
     * tie-breakers. The copy keeps the user's own stack, which is saved in the memento, unchanged.
     */
    protected List getSortStack(){
        List ret = new ArrayList(sort);
        
        // The check looks for upper-case forms, while the headers push lower-case ones, so
        // COUNT[asc] is appended unless both COUNT[ASC] and COUNT[DESC] are present. A duplicate
        // tie-breaker only repeats a comparison that already returned 0, because the comparators
        // stop at the first nonzero result.
        if (!ret.contains("COUNT[ASC]") || !ret.contains("COUNT[DESC]")) {
            ret.add("COUNT[asc]");
        }
	    
        if (!ret.contains("CHILD[ASC]") || !ret.contains("CHILD[DESC]")){
            ret.add("CHILD[asc]");
        }
        
        return ret;
    }
    
    /**
     * Returns the text before '[', so COUNT[asc] gives COUNT. Every entry must contain '[', or
     * substring throws.
     */
    protected String getSortColumn(List sort, int i){
        return ((String)sort.get(i)).substring(0,((String)sort.get(i)).indexOf("["));
    }
    
    /**
     * Returns the text between '[' and ']', so COUNT[asc] gives asc.
     */
    protected String getSortOrder(List sort, int i){
        return ((String)sort.get(i)).substring(((String)sort.get(i)).indexOf("[")+1,((String)sort.get(i)).indexOf("]"));
    }
    
    public void widgetSelected(SelectionEvent e){}

    public void widgetDefaultSelected(SelectionEvent e){}
        
    /**
     * Opens the sentence properties editor for one sentence group, with this view as its list and
     * the view title as its filter name. The group is handed over with setSentence and
     * setPosition(1, 1) only when the opened editor implements ISentencePropertiesEditor. Failures
     * are printed, and the method returns null in every case.
     */
    private Object launchSentenceEditor(SentenceGroup sg){
        try{
            SentenceListEditorInput sei = new SentenceListEditorInput();
            sei.setIndex(1);
            sei.setFilterName(title);
            sei.setProject(project);
            sei.setList(this);
            editSentenceGroup = sg;

            IEditorPart parter = getSite().getPage().openEditor(sei,"com.ibm.nlutools.sentenceeditor.sentencepropertieseditor");
            if (parter instanceof ISentencePropertiesEditor){
                ISentencePropertiesEditor part = (ISentencePropertiesEditor)parter;
                part.setSentence(sg);
                part.setPosition(1,1);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
            return null;
    }

    /**
     * These ISentenceList members report an empty list: no sentence at any index, a size of 0 and
     * no next or previous sentence.
     */
    public SentenceGroup getSentenceAt(int index) {
        return null;
    }

    public int size() {
        return 0;
    }

    public SentenceGroup moveNext() {
        return null;
    }

    public SentenceGroup movePrev() {
        return null;
    }

    /**
     * No criteria are reported to callers, even though the view keeps its own in mySearch.
     */
    public SearchCriteria getSearchCriteria(){
        return null;
    }

    /**
     * Changes reported by the sentence editor are not applied to the table here.
     */
    public void sentenceChanged(HashMap map){
    }

    /**
     * Selects the first row, scanning from the top, whose child column starts with str. Null,
     * empty or unmatched input does nothing. The test is case-sensitive, so "ca" matches "cat" but
     * not "Cat".
     */
    public void simpleFind(String str)
    {
        if (str == null || str.equals("")){
            return;
        }
        TableItem [] items = table.getItems();
        for (int i = 0; i < items.length; i++){
            if (items[i].getText(2).indexOf(str) == 0){
                table.setSelection(i);
                return;
            }
        }
    }

	/**
	 * Searches children or parents, as find.getType() chooses, for the first row after the current
	 * selection whose value matches the search string followed by '*' in StringUtil.wildCardMatch.
	 * It selects that row and returns true. Rows are read through their data objects, so the test
	 * uses the group's own values, not the cell text. Any type other than Child or Parent matches
	 * nothing and returns false.
	 */
	public boolean find(Find find) {
		String FindString = find.getString();
		String FindType = "";
		FindType = find.getType();
		int[] selIndex = table.getSelectionIndices();
		// With nothing selected the index is -1, so the scan starts at row 0.
		int selectedIndex = selIndex.length==0 ? -1 : selIndex[0];
		
		//assumption:column position internal to plugin	
		int CHILDINDEX = 2; //index of child grouped
		int NUMOFFIXEDCOLS = 2; //total number of offset columns excluding group on col
		int startindex =0;
		int endindex = table.getColumnCount() - NUMOFFIXEDCOLS;		
		
		if (FindType.equals("Parent")) {
			startindex = CHILDINDEX + 1;}
		else {
			startindex = CHILDINDEX;
		}	
		TableItem[] items = table.getItems();
		// Example: with 5 rows and row 3 selected, i = 1 to 5 visits rows 4, 0, 1, 2 and 3, so the
		// selected row is checked last.
		for (int i = 1; i < items.length + 1; i++) {
			//start from the row after the selection and wrap around to the top of the table
			int index = i + selectedIndex >= items.length ? i + selectedIndex - items.length : i + selectedIndex;
			
			Object rowData = items[index].getData();
			if (mode.equals("REGULAR")) {
				if (FindType.equals("Child")) {
                    if (rowData instanceof ExtensionGroupOnDirection) {
                        ExtensionGroupOnDirection grp = (ExtensionGroupOnDirection) rowData;
                        if (StringUtil.wildCardMatch(grp.getChild(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    } else if (rowData instanceof PhraseExtensionGroupOnDirection){
                        PhraseExtensionGroupOnDirection grp = (PhraseExtensionGroupOnDirection)rowData;
                        if (StringUtil.wildCardMatch(grp.getChild(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    }
				} else if (FindType.equals("Parent")) {
                    if (rowData instanceof ExtensionGroupOnDirection) {
                        ExtensionGroupOnDirection grp = (ExtensionGroupOnDirection) rowData;
                        if (StringUtil.wildCardMatch(grp.getParent(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    } else  if (rowData instanceof PhraseExtensionGroupOnDirection) {
                        PhraseExtensionGroupOnDirection grp = (PhraseExtensionGroupOnDirection) rowData;
                        if (StringUtil.wildCardMatch(grp.getParent(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    }
				}
			}
			else {
				if (FindType.equals("Child")) {
                    if (rowData instanceof ExtensionGroupOnParents) {
                        ExtensionGroupOnParents grp = (ExtensionGroupOnParents) rowData;
                        if (StringUtil.wildCardMatch(grp.getChild(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    } else if (rowData instanceof PhraseExtensionGroupOnParents){
                        PhraseExtensionGroupOnParents grp = (PhraseExtensionGroupOnParents)rowData;
                        if (StringUtil.wildCardMatch(grp.getChild(), FindString+"*")) {
                            /* set selection before leaving loop */
                            table.setSelection(index);
                            return true;
                        }
                    }
				} else if (FindType.equals("Parent")) {
                    // A grouped row matches on any of its parents, not only on the first one shown
                    // in column 3.
                    if (rowData instanceof ExtensionGroupOnParents) {
                        ExtensionGroupOnParents grp = (ExtensionGroupOnParents) rowData;
                        boolean found = false;
                        List parents = grp.getParents();
                        for (int j = 0; j < parents.size(); j++){
                            found = StringUtil.wildCardMatch(((String) parents.get(j)), FindString+"*");
							if (found) {
								/* set selection before leaving loop */
								table.setSelection(index);
								return found;
							}
                        }
                    } else if (rowData instanceof PhraseExtensionGroupOnParents){
                        PhraseExtensionGroupOnParents grp = (PhraseExtensionGroupOnParents)rowData;
                        List parents = grp.getParents();
                        boolean found = false;
                        for (int j = 0; j < parents.size(); j++){
                            found = StringUtil.wildCardMatch(((String) parents.get(j)), FindString+"*");
                            if (found) {
                                /* set selection before leaving loop */
                                table.setSelection(index);
                                return found;
                            }	                            
                        }
                    }
				}
			}
		}
		return false;
	}

    /**
     * Standalone SWT test that shows a 100-row, three-column table with a TableCursor and a
     * ControlEditor on it; it uses none of the view's state. The listener classes passed in
     * receive the table, cursor, display and editor they act on.
     */
    public static void main(String[] args) {

		    // Prints the path the JVM searches for native libraries, which SWT needs in order to
		    // start.
		    System.out.println(System.getProperty("java.library.path"));
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());

		final Table table = new Table(shell,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableColumn column1 = new TableColumn(table, SWT.NONE);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		TableColumn column3 = new TableColumn(table, SWT.NONE);

		//filling the table with test data
		for (int i = 0; i < 100; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { "cell " + i + " 0", "cell " + i + " 1",
					"cell " + i + " 2" });
		}

		column1.pack();
		column2.pack();
		column3.pack();

		final TableCursor cursor = new TableCursor(table, SWT.NONE);

		// The editor is attached to the cursor and grabs its full width and height.
		final ControlEditor editor = new ControlEditor(cursor);
		editor.grabHorizontal = true;
		editor.grabVertical = true;

		cursor.addSelectionListener(new TableCursorSelectionListener(table, cursor, display, editor));

		cursor.addKeyListener(new CursorHideKeyListener(cursor));

		table.addKeyListener(new CursorShowKeyListener(table, cursor));

		shell.open();

		// Standard SWT event loop: dispatch events, sleep when idle, and free the display once the
		// shell is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

    /**
     * Renames a child in the table without a database query. For every row whose child equals
     * oldChild, each sentence group held by the row gets a new extension with newChild, stored
     * with updateValuesMap, and column 2 shows newChild. Word groups are updated only when extType
     * is CLASS_TREE_EXTENSION. ExtensionGroupOnDirection rows get the new caption either way,
     * while ExtensionGroupOnParents rows do not.
     */
    private void updateSpellingInTable(String oldChild, final String newChild){
        TableItem [] items = table.getItems();
            Object rowData = null;
            for (int i = 0; i < items.length; i++){
                rowData = items[i].getData();
                if (rowData instanceof ExtensionGroupOnDirection && ((ExtensionGroupOnDirection)rowData).getChild().equals(oldChild)){
                    ExtensionGroupOnDirection dirSelected = (ExtensionGroupOnDirection)rowData;
                    if (extType.equals("CLASS_TREE_EXTENSION")){
                        List sentenceGroups = dirSelected.getSentenceGroups();
                        for (int x = 0; x < sentenceGroups.size(); x++){
                            SentenceGroup sent = (SentenceGroup)sentenceGroups.get(x);
                            Extension oldExt = null;
                            try {
                            	oldExt = (Extension)sent.get("CLASS_TREE_EXTENSION");
                            } catch (DataAccessException dae){
                                dae.printStackTrace();
                            }
                            // Every argument except the child is copied from the old extension, so
                            // the parent, both types and the direction stay the same.
                            Extension newExt = new Extension(oldExt.getParent(), newChild, oldExt.getParentType(), oldExt.getChildType(), oldExt.getDirection());
                            sent.updateValuesMap("CLASS_TREE_EXTENSION", newExt);
                        }
                    }
                    items[i].setText(2, newChild);
                } else if (rowData instanceof PhraseExtensionGroupOnDirection && ((PhraseExtensionGroupOnDirection)rowData).getChild().equals(oldChild)){
                    PhraseExtensionGroupOnDirection dirSelected = (PhraseExtensionGroupOnDirection)rowData;
                    List sentenceGroups = dirSelected.getSentenceGroups();
                    for (int x = 0; x < sentenceGroups.size(); x++){
                        SentenceGroup sent = (SentenceGroup)sentenceGroups.get(x);
                        PhraseExtension oldExt = null;
                        try {
                            oldExt = (PhraseExtension)sent.get("PHRASE_EXTENSION");
                        } catch (DataAccessException dae){
                            dae.printStackTrace();
                        }
                        // Phrase extensions carry only a parent and a child, so only the parent is
                        // copied.
                        PhraseExtension newExt = new PhraseExtension(oldExt.getParent(), newChild);
                        sent.updateValuesMap("PHRASE_EXTENSION", newExt);
                    }
                    items[i].setText(2, newChild);
                } else if (rowData instanceof ExtensionGroupOnParents && ((ExtensionGroupOnParents)rowData).getChild().equals(oldChild)){
                    ExtensionGroupOnParents dirSelected = (ExtensionGroupOnParents)rowData;
                    if (extType.equals("CLASS_TREE_EXTENSION")){
                        List sentenceGroups = dirSelected.getSentenceGroups();
                        for (int x = 0; x < sentenceGroups.size(); x++){
                            SentenceGroup sent = (SentenceGroup)sentenceGroups.get(x);
                            Extension oldExt = null;
                            try {
                            	oldExt = (Extension)sent.get("CLASS_TREE_EXTENSION");
                            } catch (DataAccessException dae){
                                dae.printStackTrace();
                            }
                            Extension newExt = new Extension(oldExt.getParent(), newChild, oldExt.getParentType(), oldExt.getChildType(), oldExt.getDirection());
                            sent.updateValuesMap("CLASS_TREE_EXTENSION", newExt);
                        }
                        items[i].setText(2, newChild);
                    }
                } else if (rowData instanceof PhraseExtensionGroupOnParents && ((PhraseExtensionGroupOnParents)rowData).getChild().equals(oldChild)){
                    PhraseExtensionGroupOnParents dirSelected = (PhraseExtensionGroupOnParents)rowData;
                    List sentenceGroups = dirSelected.getSentenceGroups();
                    for (int x = 0; x < sentenceGroups.size(); x++){
                        SentenceGroup sent = (SentenceGroup)sentenceGroups.get(x);
                        PhraseExtension oldExt = null;
                        try {
                        	oldExt = (PhraseExtension)sent.get("PHRASE_EXTENSION");
                        } catch (DataAccessException dae){
                            dae.printStackTrace();
                        }
                        PhraseExtension newExt = new PhraseExtension(oldExt.getParent(), newChild);
                        sent.updateValuesMap("PHRASE_EXTENSION", newExt);
                    }
                    items[i].setText(2, newChild);
                }
            }
    }
}
