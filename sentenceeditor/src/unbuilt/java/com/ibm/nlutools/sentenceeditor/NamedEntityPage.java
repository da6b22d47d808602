/*
 * Edits how one sentence's words are grouped into named entities. The words are shown as figures
 * on a draw2d canvas, the user groups runs of them under entity names, and the result is saved
 * back as the sentence's CLASS_TREE. dataChanged loads the stored tree, or a flat list of
 * ungrouped words when the tree does not match the sentence TEXT, into the items vector. Editing
 * methods change items, then call commitChange to snapshot it for undo and drawGraph to render it
 * again. Group names are suggested from previous parents in the vocabulary database and from FSG
 * grammar files in the project's data-FSG directory. save and copy turn items back into a Tree
 * under ROOT, and paste reads one from the clipboard; createPageControls must run before any
 * drawing or focus call.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;
import com.ibm.voicetools.grammar.testtool.JGramTest;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FocusBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Three copies of the model are kept in step. items is what is drawn and edited, history holds
 * copies for undo and redo, and initialItems is the baseline for the dirty flag. Database loading
 * in dataChanged runs on a worker thread, and work on figures is handed to the display thread
 * through syncExec.
 */
public class NamedEntityPage implements ISentencePage {
	/**
	 * commitChange, undo and redo recompute this by comparing items with initialItems; save and
	 * dataChanged clear it, and isDirty reports it.
	 */
	private boolean DIRTY = false;
	/**
	 * Becomes true only when dataChanged finishes without an exception; setInitialized lets the
	 * owner reset it.
	 */
	private boolean initialized = false;
	private NamedEntityPage me = null;
	/**
	 * Focus rectangle drawn 4 pixels outside the focused figure. It is created in
	 * createPageControls, so every focus method needs that call to have happened first.
	 */
	private RectangleFigure marquee = null;
	private FigureCanvas parserCanvas;
	private IFigure parserPanel;
	private Composite page = null;
	/**
	 * Flat model of the sentence: word items and group items share one vector, and the grouping
	 * lives in each item's parent and children links. dataChanged, paste, undo and redo replace
	 * the vector rather than edit it, so a reference held across those calls goes stale.
	 */
	Vector items = null;
	SentencePropertiesEditor parent = null;
	SentenceItem focusedItem = null;
	private Color bgColor = null;
	private Color selectionColor;
	private Color entityColor;
	private Color badConnectionColor; 
	private Color goodConnectionColor;
	private Color textColor;
	private Color nonGrammarEntityColor;
	private int marginWidth = -1, marginHeight = -1, wordSpacing = -1;
	NamedEntityMouseMoveListener mmml;
	public MouseListener figureMouseListener;
	public MouseMotionListener figureMouseMotionListener;
	private NamedEntityDragDropTracker dragListener;
	/**
	 * Copy of the items as loaded or last saved; an item set counts as dirty when identicalTrees
	 * says it differs from this copy.
	 */
	private Vector initialItems;
	/**
	 * Undo stack of item copies. historyPosition indexes the snapshot that matches items, and any
	 * entries after it are redo states.
	 */
	private Vector history;
	Vector allWords = null;
	private int historyPosition;
	/**
	 * Known entity names mapped to wrapped descriptions. updateDictionary loads it once and save
	 * adds to it; it stays null until the first load.
	 */
	HashMap allClasses;
	String context = null;
	private Vector actions = null;
	/**
	 * commitChange clears both of these, so any stored result list and index are dropped whenever
	 * the items change.
	 */
	Vector modelResults = null;
	int modelIndex = -1;
	private NamedEntityRenderer renderer = null;
	private IPropertyChangeListener preferencesListener;
	
	Action findAction = null;
	Action findSelectedAction = null;
	Action generateAction = null;
	Action completeAction = null;
	Action revertAction = null;
	
	/**
	 * Preferences are read first because drawing uses the colors and spacing they set. The
	 * listener registered at the end stays on the plugin's preference store until dispose removes
	 * it.
	 */
	public NamedEntityPage(SentencePropertiesEditor parent) {
		this.parent = parent;
		final SentencePropertiesEditor fParent = this.parent;
		items = new Vector();
		history = new Vector();
		initialItems = new Vector();
		me = this;
		allClasses = null;
		initializePreferences();
		createFigureListeners();
		createActions();

		// Any preference change reloads colors and spacing, but the graph is redrawn only while
		// the editor's currentPage is 0.
		preferencesListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				initializePreferences();
				if (fParent.currentPage == 0)
					drawGraph();
			};
		};
		SentencePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(
			preferencesListener);
	
	}
	
	public void dispose() {
		if (preferencesListener != null)
			SentencePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferencesListener);
	}
	
	/**
	 * A color field is replaced only when its stored string converts to an RGB, so a missing or
	 * malformed entry keeps the previous color, which is null before the first successful read.
	 * Margins and word spacing are read as ints on every call.
	 */
	private void initializePreferences() {
		Display display = parent.getSite().getShell().getDisplay();
		IPreferenceStore store = SentencePlugin.getDefault().getPreferenceStore();
		RGB rgb = SentencePlugin.stringToRGB(store.getString("namedentity_bgcolor"));
		if (rgb != null) bgColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_bordercolor")); 
		if (rgb != null) goodConnectionColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_entitycolor"));
		if (rgb != null) entityColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_newgroupingcolor"));
		if (rgb != null) badConnectionColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_selectioncolor"));
		if (rgb != null) selectionColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_textcolor"));
		if (rgb != null) textColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("namedentity_nongrammarentitycolor"));
		if (rgb != null) nonGrammarEntityColor = new Color(display, rgb);
		
		marginHeight = store.getInt("namedentity_marginheight");
		marginWidth = store.getInt("namedentity_marginwidth");
		wordSpacing = store.getInt("namedentity_wordspacing");
	}
	
	/**
	 * Wraps text at maxLineLength, counting only word lengths and not the spaces between them; a
	 * word longer than the limit still gets a line of its own. Example with limit 5: "aa bbb cc"
	 * gives running lengths 2, then 5, then 7, which exceeds 5. A newline therefore goes before
	 * "cc" and the result is "aa bbb \ncc", since only the two ends are trimmed.
	 */
	public String wordWrap(String origText, int maxLineLength) {
		StringTokenizer tokens = new StringTokenizer(origText);
		StringBuffer sb = new StringBuffer();
		int currentLength = 0;
		int nextLength;
		
        while(tokens.hasMoreTokens()) {
        	String word = tokens.nextToken();
        	if ((word == null) || (word.length() == 0))
        		continue;
            nextLength = word.length();
            if (currentLength + nextLength > maxLineLength) {
                sb.append('\n');

                // The new line begins with the word that overflowed, so its length seeds the
                // running count.
                currentLength = nextLength;
            } else {
                currentLength += nextLength;
            }
            sb.append(word);
            sb.append(' ');
        }
		String wrappedString = sb.toString().trim();

        return wrappedString;
	}
	
	/**
	 * Returns the live vector built by createActions, not a copy.
	 */
	public Vector getActions() {
		return actions;
	}

	
	/**
	 * Moves focus to the right neighbour. With shift, both the old and the new focus items are
	 * marked selected, which extends the selection by one step. Without shift the selection is
	 * untouched and only the marquee moves and the view scrolls. Nothing happens when there is no
	 * focus or no right neighbour.
	 */
	final void right(boolean shiftDown) {
		if ((focusedItem == null) || (focusedItem.getRightNode() == null))
			return;
		
		if (shiftDown) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		focusedItem = focusedItem.getRightNode();
		setFocusTo(focusedItem);
		if (shiftDown) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
	}
	
	/**
	 * Mirror of right, following the left-neighbour links instead.
	 */
	final void left(boolean shiftDown) {
		if ((focusedItem == null) || (focusedItem.getLeftNode() == null))
			return;
	
		if (shiftDown) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		focusedItem = focusedItem.getLeftNode();
		setFocusTo(focusedItem);
		if (shiftDown) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
	}
	
	/**
	 * Returns the selected items in items order. An item that has not been rendered has no figure
	 * and so never counts as selected. With no model the result is an empty vector, never null.
	 */
	final Vector getSelectedItems() {
		Vector retVect = new Vector();
		
		if (items == null)
			return retVect;
		
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem)items.get(i);
			NLUFigure fig = item.getFigure();
			if (fig == null)
				continue;
			if (fig.isSelected())
				retVect.add(item);
		}
		return retVect;
	}
	
	/**
	 * Builds the actions in a fixed order and gives each one a command definition id, which lets
	 * workbench key bindings invoke a JFace action. getActions hands this list to the editor.
	 */
	private void createActions() {
		actions = new Vector();
		findAction = new NamedEntityPageClosure2(this,
			SentencePlugin.getResourceString("NamedEntityPage.Find_32"));
		findAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.find");
		actions.add(findAction);
		findSelectedAction = new NamedEntityPageClosure4(this,
			SentencePlugin.getResourceString("ParserPage.Find_selected_items_31"));
		findSelectedAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.findselected");
		actions.add(findSelectedAction);
		generateAction = new NamedEntityPageClosure5(this,
			SentencePlugin.getResourceString(
				SentencePlugin.getResourceString("ClasserPage.Revert_to_Text_in_Database_11")));
		generateAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.generate");
		actions.add(generateAction);
		
		completeAction = new NamedEntityPageClosure6(this,
			SentencePlugin.getResourceString("classerpage.complete"));
		completeAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.complete");
		actions.add(completeAction);
		
		revertAction = new NamedEntityPageClosure8(this,
			SentencePlugin.getResourceString("classerpage.revert"));
		revertAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.revert");
		actions.add(revertAction);
		
		Action rightAction = new NamedEntityPageClosure9(this);
		rightAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.right");
		actions.add(rightAction);
		
		Action rightSelectingAction = new NamedEntityPageClosure10(this);
		rightSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.right.selecting");
		actions.add(rightSelectingAction);
		
		Action leftAction = new NamedEntityPageClosure11(this);
		leftAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.left");
		actions.add(leftAction);
		
		Action leftSelectingAction = new NamedEntityPageClosure12(this);
		leftSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.left.selecting");
		actions.add(leftSelectingAction);
		
		Action selectAction = new NamedEntityPageClosure13(this);
		selectAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.select");
		actions.add(selectAction);
		
		Action deleteAction = new NamedEntityPageClosure14(this);
		deleteAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.delete");
		actions.add(deleteAction);
		
		Action enterAction = new NamedEntityPageClosure15(this);
		enterAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.enter");
		actions.add(enterAction);
	}
	
	/**
	 * Flattens a Tree depth-first into v, parents before descendants. Type-3 nodes other than the
	 * wrapper names word, ROOT and !S! become group items. Type-1 leaves with non-blank text
	 * become word items, linked both ways to the nearest such group above them. Example: ROOT →
	 * CITY → (new, york) yields [CITY, new, york] with both words parented to CITY. Words directly
	 * under ROOT get no parent, and a group nested in another group gets no parent link of its
	 * own.
	 */
	final void recurseAndAdd( Vector v, com.ibm.nlutools.util.Tree tree, SentenceItem parent) {
		if ((v == null) || (tree == null))
			return;
		
		SentenceItem mine = parent;
			
		if ((tree.getType() == 3) && (tree.getText() != null) &&
			!tree.getText().equals("word") && !tree.getText().equals("ROOT") && !tree.getText().equals("!S!")) {
			mine = new SentenceItem(tree.getText());
			mine.setType(3);
			v.add(mine);
		}
		
		Vector children = tree.getChildren();
		// Only childless type-1 nodes produce words; a childless node of any other type, or a
		// blank word, adds nothing.
		if ((children == null) || (children.size() <= 0)) {
			if (tree.getType() == 1) {
				if ((tree.getText() == null) || (tree.getText().trim().length() <= 0))
					return;
				SentenceItem si = new SentenceItem(tree.getText());
				si.setType(1);
				if (parent != null) {
					si.setParent(parent);
					parent.getChildren().add(si);
				}
				v.add(si);
			}
			return;
		}
		
		// Children receive mine, so a skipped wrapper node passes its own parent group through
		// unchanged.
		for (int i = 0; i < children.size(); i++)
			recurseAndAdd(v, (Tree)children.get(i), mine);
	}
	
	/**
	 * Allows dragging only an ungrouped word onto a group that is its immediate left or right
	 * neighbour. A word already in a group, any non-word, a non-group target or a target further
	 * away is refused.
	 */
	public boolean canDragInto(SentenceItem item, SentenceItem dropTarget) {
		if ((item == null) || (dropTarget == null))
			return false;
			
		if (item.getType() != 1)
			return false;
		if (dropTarget.getType() != 3)
			return false;
		if (item.getParent() != null)
			return false;
			
		if ((item.getLeftNode() != null) && item.getLeftNode().equals(dropTarget))
			return true;
		else if ((item.getRightNode() != null) && item.getRightNode().equals(dropTarget))
			return true;
		else
			return false;
	}
	
	/**
	 * Rebuilds items as one ungrouped word per whitespace token of the sentence TEXT, each
	 * carrying the group names it had before. Returns quietly when TEXT cannot be read and throws
	 * when it is not a String; in both cases items is left untouched. dataChanged runs it inside a
	 * forked runnable, which is why the dirty notification goes through syncExec.
	 */
	final void revertToClassedText(IProgressMonitor monitor) throws Exception {
		Vector selectedItems = null;
		Object origTextObj = null;
		try {
			origTextObj = parent.sentence.get("TEXT");
		}
		catch (Exception e) {
			return;
		}
		if (!(origTextObj instanceof String))
			throw new Exception();
		
		// items is cleared before the loop and then passed as the lookup cache. A word repeated in
		// the sentence therefore reuses the parents found for its first occurrence instead of
		// querying again; in "to Boston to" the second "to" copies the first one's list.
		items.clear();
		if (monitor == null)
			monitor = new NullProgressMonitor();
		String origText = (String)origTextObj;
		StringTokenizer tokens = new StringTokenizer(origText);
		monitor.beginTask(SentencePlugin.getResourceString("NamedEntityPage.Generating_empty_named_entity_model_from_text_1"), tokens.countTokens());
		while (tokens.hasMoreTokens()) {
			String word = tokens.nextToken();
			SentenceItem si = new SentenceItem();
			si.setType(1);
			si.setText(word);
			Vector previousParents = loadPreviousParents(items, word, 1, null);
			si.getPreviousParents().addAll(previousParents);
			items.add(si);
			monitor.worked(1);
		}
		monitor.done();
		// Marking the page dirty makes the regenerated word list count as an unsaved change.
		DIRTY = true;
		parent.getSite().getShell().getDisplay().syncExec(
			new Runnable() {
				public void run() {
					parent.fireDirtyChange();
				}
			});
	}
	
	/**
	 * Collects the entity names under which lookup appears in the database's CLASS_TREE
	 * vocabulary. If currentItems already holds an item of the same type and text, its list is
	 * copied and no query runs. For a word (type 1), a database parent that is not a group is
	 * looked up again as type 2, and its group names are merged in. Names failing isValidEntity
	 * are warned about but still kept; duplicates and ROOT are dropped. A null lookup returns
	 * null, and a database failure returns whatever was gathered so far.
	 */
	final Vector loadPreviousParents(Vector currentItems, String lookup, int type, IProgressMonitor monitor) {
		Vector retVect = new Vector();
		if (monitor == null)
			monitor = new NullProgressMonitor();
		if (lookup == null)
			return null;
		if (currentItems != null) {
			for (int i = 0; i < currentItems.size(); i++) {
				SentenceItem si = (SentenceItem)currentItems.get(i);
				if ((si.getType() == type) && si.getText().equals(lookup))
					return new Vector(si.getPreviousParents());
			}
		}

		// The task opens with -1 work, the unknown-amount value, since the size of the result is
		// not known before the query.
		monitor.beginTask(
			MessageFormat.format(SentencePlugin.getResourceString("ClasserPage.Querying_database_for_previous_parents_of"), lookup), -1);

		try {
			Collection c = parent.sentence.getData().getExtensionParentVocab("CLASS_TREE", lookup, type);
			for (Iterator iter = c.iterator(); iter.hasNext(); ) {
				VocabResult vr = (VocabResult)iter.next();
				if ((vr.getSpelling() == null) || (vr.getSpelling().equals("ROOT")))
					continue;
				if ((type == 1) && (vr.getType() != 3)) {
					Vector fromDB = loadPreviousParents(currentItems, vr.getSpelling(), 2, null);
					for (int j = 0; (fromDB != null) && (j < fromDB.size()); j++) {
						if (!retVect.contains(fromDB.get(j)))
							retVect.add(fromDB.get(j));
					}
					continue;
				}
				if (!retVect.contains(vr.getSpelling())) {
					if (!isValidEntity(vr.getSpelling()))
						System.err.println("Warning: Entity \"" + vr.getSpelling() + "\" contains illegal characters");
					retVect.add(vr.getSpelling());
				}
			}
		}
		catch (DataAccessException e) {
			e.printStackTrace();
		}
		
		monitor.done();
		return retVect;
	}
	
	/**
	 * Loads the group vocabulary into allClasses only on the first call, so later calls keep the
	 * cached map even if the database has changed. Each name maps to its description wrapped at 50
	 * characters, or to an empty string when it has none. ROOT and null spellings are left out.
	 */
	private void updateDictionary() throws DataAccessException{
		
			if (allClasses == null) {
				Collection classes = parent.sentence.getData().getVocab("CLASS_TREE", 3);
				allClasses = new HashMap();
				for (Iterator iter = classes.iterator(); iter.hasNext(); ) {
					VocabResult vr = (VocabResult)iter.next();
					if ((vr.getSpelling() == null) || (vr.getSpelling().equals("ROOT")))
						continue;
					String description = null;
					if ((vr.getDescription() == null) || (vr.getDescription().trim().length() == 0))
						description = new String();
					else
						description = wordWrap(vr.getDescription(), 50);
					allClasses.put(vr.getSpelling(), description);
				}
			}
	}

	/**
	 * Accepts a stored tree only when its word leaves, in order, are exactly the whitespace tokens
	 * of text. Example: leaves [new, york] match "new york". Against "new york city" the counts 2
	 * and 3 differ, so it fails before any word is compared. A null tree or a null text counts as
	 * a mismatch.
	 */
	private boolean checkTreeAgainstText(Tree tree, String text) {
		if ((tree == null) || (text == null))
			return false;
		
		int i, j;
		
		Vector nodes = new Vector();
		recurseAndAdd(nodes, tree, null);
		
		StringTokenizer toker = new StringTokenizer(text);
		int numWords = toker.countTokens();
		String[] tokens = new String[numWords];
		for (i = 0; i < numWords; i++)
			tokens[i] = toker.nextToken();

		int numLeaves = 0;
		for (i = 0; i < nodes.size(); i++) {
			if (((SentenceItem)nodes.get(i)).getType() == 1)
				numLeaves++;
		}

		// Checking the counts first keeps the token index j inside the array in the loop below.
		if (numWords == numLeaves) {
			String[] allWords = new String[numWords];

			// check for consistency
			j = 0;
			boolean isConsistent = true;
			for (i = 0; (isConsistent) && (i < nodes.size()); i++) {
				SentenceItem node = (SentenceItem)nodes.get(i);
				if ((node.getType() == 1) &&
					(!tokens[j++].equals(node.getText())))
					isConsistent = false;
			}

			if (isConsistent)
				return true;
		}
		
		return false;
	}

	/**
	 * When the editor lists CLASS_TREE as ambiguous, the model counts as not found; otherwise the
	 * flag is cleared.
	 */
	public void checkForModel() {
		if (parent.ambiguous.contains("CLASS_TREE")) {
			parent.NEModelNotFound = true;
			return;
		}
		parent.NEModelNotFound = false;
		return;
	}
	
	/**
	 * Reloads the page from the editor's current sentence. A stored CLASS_TREE that matches TEXT
	 * is used as it is; otherwise a flat list of words is generated. The items field is assigned
	 * on the worker thread, and the rest of the method reads it after run returns. The state is
	 * then made the baseline and the only history entry, so it cannot be undone. DIRTY keeps
	 * whatever loading left, which is true when a flat list had to be generated.
	 */
	public synchronized void dataChanged() {
		items = new Vector();
		DIRTY = false;
		Vector selectedItems = null;
		context = null;
		
		if (parent.sentence != null) {
			try {
				final IRunnableWithProgress toRun = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Figures may only be touched on the display thread, so the worker posts
						// the enabling call with syncExec.
						parent.getSite().getShell().getDisplay().syncExec(
							new Runnable() {
								public void run() {
									parserPanel.setEnabled(true);
								}
							});
						
						if (monitor == null)
							monitor = new NullProgressMonitor();
							
						monitor.beginTask(SentencePlugin.getResourceString("ClasserPage.Updating_named_entity_model_page_7"), -1);
						
						try {
							// A DataAccessException from the vocabulary load skips everything
							// below, leaving items empty from the reset above.
							updateDictionary();
							boolean consistentWithDB = false;
							// Create an empty named entity tree... unless there was a valid record in the model
							if (!parent.ambiguous.contains("CLASS_TREE")) {
								Tree classTree = null;
								String text = null;
								try {
									classTree = (Tree)parent.sentence.get("CLASS_TREE");
								}
								catch (Exception e) {
									System.out.println("Error loading CLASS_TREE");
								}
								try {
									text = (String)parent.sentence.get("TEXT");
								}
								catch (Exception e) {
									System.out.println("Error loading TEXT");
								}
								// A failed read leaves classTree null, so the page falls back to
								// generating ungrouped words from TEXT.
								if ((classTree != null) && (classTree instanceof Tree)) {
									consistentWithDB = checkTreeAgainstText(classTree, text);
								}
								
								if (consistentWithDB) {
									Vector nodes = new Vector();
									Vector currentItems = new Vector();
									recurseAndAdd(nodes, classTree, null);
									
									for (int i = 0; i < nodes.size(); i++) {
										SentenceItem item = (SentenceItem)nodes.get(i);
										// A sub-monitor is created for every node, but only words
										// trigger a lookup of previous parents, and each lookup
										// reuses the results for words already processed.
										SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
										if (item.getType() == 1) {
											Vector parents = loadPreviousParents(currentItems, item.getText(), 1, subMonitor);
											item.getPreviousParents().addAll(parents);
											currentItems.add(item);
										}
									}
									
									// Adding the non-empty groups only extends the local lookup
									// cache. items receives nodes, so the group positions from the
									// tree are kept.
									for (int i = 0; i < nodes.size(); i++) {
										SentenceItem item = (SentenceItem)nodes.get(i);
										if ((item.getType() == 3) && (item.getChildren().size() > 0))
											currentItems.add(item);
									}
									
									items = nodes;
								}
								else {
									try {
										SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
										revertToClassedText(subMonitor);
									}
									catch (Exception e) {
										items.clear();
									}
								}
							}
						}
						catch (DataAccessException e) {
						}
						monitor.done();
					}
				};
				// run(true, false, ...) forks a worker thread, disallows cancelling and blocks
				// until the work finishes, so the code after it sees the items that were built.
				parent.getSite().getWorkbenchWindow().run(true, false, toRun);
				if ((items != null) && (items.size() > 0)) {
					focusedItem = (SentenceItem)items.get(0);
					setFocusTo(focusedItem);
					
					// A sentence whose status is <NONE> or UNVERIFIED is promoted to LOOKEDAT,
					// both in the properties view and through sentenceChanged; any other status is
					// left alone.
					Object status = parent.sentence.get("CLASS_TREE_STATUS");
					if ((status != null) && (status instanceof String)) {
						String statusString = (String)status;
						if (statusString.equals("<NONE>") || statusString.equals("UNVERIFIED")) {
							parent.propertiesPage.setPropertyValue("CLASS_TREE_STATUS", "LOOKEDAT");
					
							HashMap newVal = new HashMap();
							newVal.put("CLASS_TREE_STATUS", "LOOKEDAT");
							parent.sentenceChanged(newVal);
						}
					}
				}
				else {
					parent.NEModelNotFound = true;
					focusedItem =  null;
				}
				// The order matters here. The baseline copy and history are reset before
				// commitChange, whose first call on an empty history records one snapshot at
				// position 0 without recomputing DIRTY.
				initialItems = new Vector();
				copyItems(items, initialItems);
				history = new Vector();
				historyPosition = -1;
				commitChange();
				
				initialized = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Linear search by figure; returns null for a null figure, a missing model, or a figure that
	 * belongs to no item.
	 */
	public SentenceItem getItemFromFigure(NLUFigure fig) {
		if ((fig == null) || (items == null))
			return null;
		
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem)items.get(i);
			if (fig.equals(item.getFigure()))
				return item;
		}
		return null;
	}
	
	/**
	 * Places the marquee and scrolls the item into view if needed.
	 */
	public void setFocusTo(SentenceItem item) {
		setFocusTo(item, true);
	}
	
	/**
	 * Draws the marquee 4 pixels outside the item's figure on every side: a figure at (10,20)
	 * sized 50x15 gives a marquee at (6,16) sized 58x23. With changeFocus, the canvas scrolls to
	 * the figure's top-left corner only when its top-left or bottom-right corner lies outside the
	 * visible area. An item with no figure leaves the marquee where it was.
	 */
	public void setFocusTo(SentenceItem item, boolean changeFocus) {
		NLUFigure fig = item.getFigure();
		if (fig == null)
			return;
			
		Rectangle figureArea = fig.getBounds();
		
		marquee.setLocation(new Point(figureArea.x - 4, figureArea.y - 4));
		marquee.setSize(figureArea.width + 8, figureArea.height + 8);
		marquee.setVisible(true);
		
		if (changeFocus) {
			Point currentLocation = parserCanvas.getViewport().getViewLocation();
			Rectangle viewport = parserCanvas.getViewport().getBounds();
			Rectangle currentViewport = new Rectangle(currentLocation.x, currentLocation.y, viewport.width, viewport.height);
		
			if (!currentViewport.contains(figureArea.x, figureArea.y) ||
				!currentViewport.contains(figureArea.x + figureArea.width, figureArea.y + figureArea.height)) {
					parserCanvas.scrollTo(figureArea.x, figureArea.y);
		
			}
		}
	}
	
	/**
	 * True only when the vector is non-empty and every entry is a group that is currently in
	 * items. Words can never be deleted, only ungrouped by deleting their group.
	 */
	final boolean okToDelete(Vector vect) {
		if ((vect == null) || (vect.size() == 0))
			return false;
		for (int i = 0; i < vect.size(); i++) {
			SentenceItem item = (SentenceItem)vect.get(i);
			if ((items == null) || (!items.contains(item)))
				return false;
			if (item.getType() != 3)
				return false;
		}
		return true;
	}
	
	/**
	 * Removes each group from items and hands its children to the group's own parent. For a
	 * top-level group that parent is null, so its words become ungrouped. Focus stays where it is
	 * unless a deleted group had it; it then moves to the first remaining item, or the marquee is
	 * hidden. The change is committed and redrawn. Assumes okToDelete's checks have passed.
	 */
	final void deleteItems(Vector vect) {
		for (int i = 0; i < vect.size(); i++) {
			SentenceItem item = (SentenceItem)vect.get(i);
			SentenceItem parent = item.getParent();
			Vector itemChildren = item.getChildren();
			for (int j = 0; j < itemChildren.size(); j++) {
				SentenceItem kid = (SentenceItem)itemChildren.get(j);
				kid.setParent(parent);
			}
			
			if (parent != null)
				parent.getChildren().addAll(itemChildren);
			items.remove(item);
		}
		if (vect.contains(focusedItem)) {
			if (items.size() > 0) {
				focusedItem = (SentenceItem)items.get(0);
				setFocusTo(focusedItem);
			}
			else 
				marquee.setVisible(false);
		}
		else
			setFocusTo(focusedItem);
			
		commitChange();
		drawGraph();
	}

	
	/**
	 * Splits a selection into runs that are adjacent in items order; any unselected item between
	 * two selected ones starts a new run. Example: items [A, B, C, D] with A, B and D selected
	 * gives [[A, B], [D]]. Adjacency is decided by items order, not by the left and right links.
	 */
	private Vector buildConsecutiveWordGrouping(Vector initialSelection) {
		Vector retVect = new Vector();
		Vector consecutiveItems = null;
		
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem)items.get(i);
			if (initialSelection.contains(item)) {
				if (consecutiveItems == null) {
					consecutiveItems = new Vector();
					retVect.add(consecutiveItems);
				}
				consecutiveItems.add(item);
			}
			else
				consecutiveItems = null;
		}
		return retVect;
	}
	
	/**
	 * Returns the names offered for each run, at the same index as the run. Grammar files are
	 * asked first. If none of them accepts the run's text, the fallback is the names shared by the
	 * previous parents of every word in the run. Example: new with [CITY, STATE] and york with
	 * [CITY] gives [CITY]. Names that fail isValidEntity are removed in both cases.
	 */
	private Vector getCommonGroups(Vector possibilities) {
		Vector unpruned = null;
		Vector retVect = new Vector(); 
		for (int i = 0; i < possibilities.size(); i++) {
			Vector columns = (Vector)possibilities.get(i);
			//get FSG suggestions
			Vector fsgSuggestions = fsgSuggestions(columns);
		
			if (fsgSuggestions == null || fsgSuggestions.size() == 0){
				fsgSuggestions = new Vector();
				for (int j = 0; j < columns.size(); j++) {
					SentenceItem item = (SentenceItem)columns.get(j);
					//add previous parents to fsg suggestions
					if (j == 0){			
						for (int k = 0; k < item.getPreviousParents().size(); k++) {
							String localParentName = (String)item.getPreviousParents().get(k);
							if (!fsgSuggestions.contains(localParentName))
								fsgSuggestions.add(new String(localParentName));
						}
					}
			
			
				//only leave suggestions that are valid
				fsgSuggestions.retainAll(item.getPreviousParents());
				}
			}
			// Iterator.remove is needed because removing from the Vector directly during iteration
			// makes its fail-fast iterator throw ConcurrentModificationException.
			for( Iterator iter = fsgSuggestions.iterator();iter.hasNext();){
				String entity = (String)iter.next();
				if (!isValidEntity(entity)){
					iter.remove();
					System.out.println("Throwing out invalid entity \"" + entity + "\" from the list");
				}
			}			
				
			try {
					retVect.add(i, fsgSuggestions);
				}
			catch (Exception e) {
			}
			if (i == 0)
				unpruned = new Vector(fsgSuggestions);
			else
				unpruned.retainAll(fsgSuggestions);
		}
		return retVect;
	}
	
	//FSG grammar check function that determine whether the input 
	//named entity combination can be valid based on the FSG grammar
	private boolean grammarCheck(Vector entries){
		// Sets NGE flags on grouped words before rendering. For each grouped word, it looks for a
		// .fsg file whose base name equals the group's text. Without such a file, NGE is cleared
		// on the group and the word. With one, the group's children are joined with spaces and
		// tested with JGramTest. NGE on the last child is cleared when the answer starts with
		// valid and set otherwise. Returns the last group's result, or false when no grammar
		// directory is configured.
		boolean valid = false;
		
		//Get FSG Directory
		String fsgLocation = IdePlugin.getProjectProperty(parent.input.getProject(), "data-FSG");
		
		// Without a configured, existing directory nothing is checked, and the NGE flags keep
		// their previous values.
		if(fsgLocation == null || fsgLocation.trim().length() == 0)
			return valid;
		java.io.File fsgDir = new java.io.File(fsgLocation);
		if (!fsgDir.exists() || !fsgDir.isDirectory())
			return valid;
		//Get Fsg Files under the directory
		java.io.File[] fsgList = fsgDir.listFiles();
		if (fsgList == null)
			return valid;
		
		//get default language code page
		int codePage = 0;
		// The code page passed to the grammar test comes from the toolkit's default locale and is
		// parsed as an integer.
		String defaultLocale = VoiceToolkitPlugin.getDefault().getPreferenceStore().getDefaultString("DEFAULT_LOCALE");
		VoiceToolkitLocale voiceLocale = new VoiceToolkitLocale();
		if (voiceLocale != null){
			codePage = Integer.parseInt(voiceLocale.getCodePageFromLocale(defaultLocale));
		}
		
		for (int i = 0; i< entries.size(); i++) {
			SentenceItem si = (SentenceItem)entries.get(i);
			if (si.getType() == 3 || si.getParent() == null) //didn't find it in any group-> there is no group
				continue;
			valid = false;    // if cannot find a fsg not valid
			String fsgName = null;
			SentenceItem sip = si; // sip is the word item, si becomes its parent group
			si = si.getParent();
			// Scanning stops at the first grammar whose name matches, leaving that file's path in
			// fsgName.
			for (int j = 0; valid == false && j < fsgList.length; j++){
				if (fsgList[j] != null && fsgList[j].getName() != null && fsgList[j].getName().endsWith(".fsg")){
					fsgName = fsgList[j].getAbsolutePath();
				}
				else continue;
				
				String newFsgName = fsgName.substring(fsgName.lastIndexOf("\\") + 1, fsgName.length());
				String g_name = newFsgName.substring(0, newFsgName.indexOf("."));
				if (si.getText().equals(g_name)){
					valid = true;
				}
				else 
					valid = false;
			}
			if (!valid){
				si.NGE = false;
				sip.NGE = false;
			}
			else if (valid){
				//the grammar name is correct
				JGramTest fsgtest = new JGramTest();
				Vector child = si.getChildren();
				String lastString = null;
				SentenceItem lastChild = (SentenceItem)child.get(0);
				lastString = lastChild.getText();
				int k = 0;
				// A group of several words is tested once as a whole. Their texts are joined and i
				// is moved past the other children, which assumes they follow this word directly
				// in entries.
				if (child.size() > 1){			// more than one named entity
					for (k=1 ;k < child.size(); k++){
						lastChild = (SentenceItem)child.get(k);
						lastString =  lastString + " " + lastChild.getText();
						
					}
					//merge them together and check
					i += k-1;
				}
				String answer = fsgtest.TestString(fsgName, lastString,codePage);
				fsgtest.unload();
				if (answer.startsWith("valid")){
					//make it none grammar
					lastChild.NGE= false;
					valid = true;
				}
				else
				{
					//make it add "*"
					lastChild.NGE = true;
					valid = false;
				}
			}
		}
		return valid;
	}
	/**
	 * Joins the run's words with single spaces and tests the phrase against every .fsg file in the
	 * data-FSG directory. Returns the upper-cased base names of the grammars that accept it,
	 * without duplicates; "new york" accepted by city.fsg yields [CITY]. One JGramTest is created
	 * at the first grammar file and unloaded at the end. The result is empty when the directory is
	 * missing or no grammar accepts the phrase.
	 */
	private Vector fsgSuggestions(Vector columns){
		Vector fsgSuggestions = new Vector();
		//Get FSG Directory
		String fsgLocation = IdePlugin.getProjectProperty(parent.input.getProject(), "data-FSG");
		
		if(fsgLocation == null || fsgLocation.trim().length() == 0)
			return fsgSuggestions;
		java.io.File fsgDir = new java.io.File(fsgLocation);
		if (!fsgDir.exists() || !fsgDir.isDirectory())
			return fsgSuggestions;
		//Get Fsg Files under the directory
		java.io.File[] fsgList = fsgDir.listFiles();
		if (fsgList == null)
			return fsgSuggestions;
	
		String namedEntity = null;
		StringBuffer buf = new StringBuffer();
		int i;
		for (i=0; i< columns.size(); i++){
			SentenceItem si = (SentenceItem)columns.get(i);
			if (i > 0)
				buf.append(" ");
			buf.append(si.getText());			
		}
		namedEntity = buf.toString();
		String candidate = null;
		String shortName = null;	
	
		//get default language code page
		int codePage = 0;
		String defaultLocale = VoiceToolkitPlugin.getDefault().getPreferenceStore().getDefaultString("DEFAULT_LOCALE");
		VoiceToolkitLocale voiceLocale = new VoiceToolkitLocale();
		if (voiceLocale != null){
			codePage = Integer.parseInt(voiceLocale.getCodePageFromLocale(defaultLocale));
		}
		JGramTest fsgtest = null;
		for (i = 0; i< fsgList.length; i++){
			if (fsgList[i] != null && fsgList[i].getName() != null && fsgList[i].getName().endsWith(".fsg")){
				candidate = fsgList[i].getAbsolutePath();
				//test the string
				if (fsgtest == null)
					fsgtest = new JGramTest();
				String answer = fsgtest.TestString(candidate, namedEntity, codePage);
				if (answer.startsWith("valid")){
					// strip the directory from the grammar file name
					String newFsgName = candidate.substring(candidate.lastIndexOf(File.separator) + 1);
					String g_name = newFsgName.substring(0, newFsgName.indexOf(".fsg"));
					
					if (!fsgSuggestions.contains(g_name.toUpperCase())){
						fsgSuggestions.add(g_name.toUpperCase());
					}			
				}
			}
		}
		if (fsgtest != null)
			fsgtest.unload();
		return fsgSuggestions;
	}
	
	/**
	 * Groups the selected items. When every consecutive run has exactly one suggestion, each run
	 * gets a new group with that name, appended to the end of items, with the run's items as its
	 * children. A name not in allClasses brings up a question and, if answered yes, a dialog to
	 * add it. Otherwise a choosing dialog opens with only the names common to all runs, and
	 * nothing is grouped in this method.
	 */
	public void groupAddingAction(Vector columns) {
		Vector consecutiveItems = buildConsecutiveWordGrouping(columns);
		boolean automaticOk = true;
		
		Vector suggestions = getCommonGroups(consecutiveItems);
		
		// The automatic path needs exactly one suggestion for every run; a run with none or with
		// several sends the choice to the dialog.
		if (suggestions.size() == consecutiveItems.size()) {
			for (int i = 0; i < suggestions.size(); i++) {
				try {
					Object obj = suggestions.get(i);
					if (obj == null)
						automaticOk = false;
					else if (((Vector)obj).size() != 1)
						automaticOk = false;
				}
				catch (Exception e) {
					automaticOk = false;
				}
			}
		}
		else
			automaticOk = false;
			
		if (automaticOk) {
		 	try {
				SentenceItem group = null;
				for (int j = 0; j < consecutiveItems.size(); j++) {
					Vector localColumns = (Vector)consecutiveItems.get(j);
					group = new SentenceItem();
					group.setType(3);
					group.setText((String)((Vector)suggestions.get(j)).get(0));
					items.add(group);
					
					String newItem = group.getText();
					if (!allClasses.containsKey(newItem)) {
						int answer = 0;
						String message = MessageFormat.format(SentencePlugin.getResourceString("NamedEntityPage.AddUnknownEntityQuestion"), 
							newItem);			
						if (MessageDialog.openQuestion(parent.getSite().getShell(),
							SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"),
							message)) {
							answer = 0;
						} else
							answer = -1;
						
						if (answer == 0){ //yes
							NewItemDialog nid = new NamedEntityPageClosure19(this, parent.getSite().getShell(),
								allClasses, ItemChoosingDialog.CLASS_MODE, newItem, newItem);
							nid.open();
						}
						
					}
					
					for (int i = 0; i < localColumns.size(); i++) {
						SentenceItem grouper = (SentenceItem)localColumns.get(i);
						group.getChildren().add(grouper);
						grouper.setParent(group);
					}
				}
				// Focus goes to the last group created, and the marquee moves without scrolling;
				// drawGraph(false) likewise leaves the view where it is.
				if (group != null) {
					focusedItem = group;
					setFocusTo(focusedItem, false);
				}
				commitChange();
				drawGraph(false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Vector newGroupCandidates = columns;
			ItemChoosingDialog dialog = new NamedEntityPageClosure20(this, page.getShell(), parent.sentence, consecutiveItems);
			
			dialog.setAddMode(true);
			dialog.setEditMode(ItemChoosingDialog.CLASS_MODE);
			Vector finalArr = new Vector();
			try {
			// finalArr starts as the first run's own suggestion vector, so retainAll narrows that
			// vector in place to the names shared by all runs.
			for (int i = 0; i < consecutiveItems.size(); i++) {
				Vector temp = (Vector)suggestions.get(i);
				if (i == 0)
					finalArr = temp;
				else
					finalArr.retainAll(temp);
			}
			}
			catch (Exception e) {
				finalArr = new Vector();
			}
			dialog.setSuggestedItems(finalArr);
			dialog.setItemsMap(allClasses);
			dialog.open();
		}
	}
	
	/**
	 * Opens the choosing dialog in edit mode for existing groups. Each group's children are
	 * treated as one run, and the dialog is offered the names common to the suggestions for every
	 * group. With a single group, its current name is passed as the current value; with several
	 * groups, no current value is set.
	 */
	final void groupEditingAction(Vector selectedItems) {
		Vector suggestedItems = new Vector();
		for (int i = 0; i < selectedItems.size(); i++) {
			suggestedItems.add(((SentenceItem)selectedItems.get(i)).getChildren());
		}
		Vector suggestions = getCommonGroups(suggestedItems);
		
		
		ItemChoosingDialog dialog = new NamedEntityPageClosure22(this, page.getShell(), parent.sentence, selectedItems);
		dialog.setAddMode(false);
		dialog.setEditMode(ItemChoosingDialog.CLASS_MODE);
		Vector finalArr = new Vector();
		try {
			for (int i = 0; i < suggestedItems.size(); i++) {
				Vector temp = (Vector)suggestions.get(i);
				if (i == 0)
					finalArr = temp;
				else
					finalArr.retainAll(temp);
			}
		}
		catch (Exception e) {
			finalArr = new Vector();
		}
		dialog.setSuggestedItems(finalArr);
		dialog.setItemsMap(allClasses);

		if (selectedItems.size() == 1) {
			dialog.setCurrentValue(((SentenceItem)selectedItems.get(0)).getText());
		}
		dialog.open();
	}
	
	/**
	 * Builds the page: a FigureCanvas filling a zero-margin grid, a plain Figure as its content,
	 * and the hidden marquee as the panel's first child. It also adds mouse and drag listeners on
	 * the panel, a context menu and the renderer that draws into the panel. The marquee waits,
	 * hidden at (400,400), until setFocusTo places it. The background uses the color the
	 * constructor already read from preferences.
	 */
	public Composite createPageControls(Composite parent) {
		final Composite h = new Composite(parent, SWT.NONE);
		page = h;
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		h.setLayout(gl);
		parserCanvas = new FigureCanvas(h);
		parserCanvas.setBackground(bgColor);
		FigureCanvas canvas = parserCanvas;
		canvas.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		ScrollPane spane = new ScrollPane();
		parserPanel = new Figure();
		canvas.setContents(parserPanel);
		marquee = new NamedEntityPageClosure24(this);
		marquee.setOpaque(false);
		marquee.setBorder(new FocusBorder());
		marquee.setLocation(new Point(400, 400));
		marquee.setVisible(false);
		mmml = new NamedEntityMouseMoveListener(marquee, me);
		parserPanel.add(marquee);
		parserPanel.addMouseListener(mmml);
		parserPanel.addMouseMotionListener(mmml);
		dragListener = new NamedEntityDragDropTracker(this);
		parserPanel.addMouseListener(dragListener);
		parserPanel.addMouseMotionListener(dragListener);
		
		MenuManager popupMenu = new MenuManager("#parser_context_menu");
		// setRemoveAllWhenShown empties the menu before each showing, so the listener fills it
		// afresh every time.
		popupMenu.setRemoveAllWhenShown(true);		

		popupMenu.addMenuListener(new NamedEntityPageClosure25(this, canvas));
		Menu menu = popupMenu.createContextMenu(parserCanvas);
		parserCanvas.setMenu(menu);
						
		renderer = new NamedEntityRenderer();
		renderer.setParserPanel(parserPanel);
		renderer.setAllClasses(allClasses);
		renderer.setMarquee(marquee);
		WorkbenchHelp.setHelp(parserCanvas, "com.ibm.nlutools.editor.doc.namedentity_page");
		return h;
	}
	
	/**
	 * Puts the current grouping on the clipboard as text: items become a ROOT tree, which
	 * TreeUtil.getClassTreeTBI serializes. The clipboard holds a native resource, so finally
	 * disposes it; failures are only printed.
	 */
	public void copy() {
		Clipboard cb = new Clipboard(parent.getSite().getShell().getDisplay());
		TextTransfer textTransfer = null;
		
		try {
			Tree tree = makeTree(items);
			String toTransfer = TreeUtil.getClassTreeTBI(tree);
			textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] {toTransfer}, new Transfer[] {textTransfer});
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			cb.dispose();
		}
	}
	
	/**
	 * True when any node in the subtree has type 2; paste rejects such trees.
	 */
	private boolean searchForTag(Tree node) {
		if (node == null)
			return false;
		if (node.getType() == 2)
			return true;
		
		Vector children = node.getChildren();
		if (children == null)
			return false;
		
		for (int i = 0; i < children.size(); i++){
			if (searchForTag((Tree)children.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the grouping with a tree read from the clipboard text. Nothing happens when no
	 * model is loaded, the text does not parse, or the tree contains a type-2 node. An invalid
	 * group name aborts with an error dialog before items changes. The pasted words must match the
	 * sentence TEXT token for token, unless TEXT is unavailable. Then unknown group names are
	 * offered for adding, and the change is committed and drawn.
	 */
	public void paste() {
		if ((items == null) || (items.size() == 0))
			return;
		Clipboard cb = new Clipboard(parent.getSite().getShell().getDisplay());
		Tree theTree = null;
		
		try {
			String text = (String)(cb.getContents(TextTransfer.getInstance()));
			if (text != null)
				theTree = TreeUtil.parseTBI(text);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cb.dispose();
		}
		if (theTree == null)
			return;
		
		int i, j;
		boolean consistentWithText = false;
		Tree classTree = theTree;
		Object origTextObj = null;
		try {
			origTextObj = parent.sentence.get("TEXT");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Vector currentItems = new Vector();
		final IProgressMonitor monitor = new NullProgressMonitor();
		
		if (classTree instanceof Tree) {
			Tree tree = (Tree)classTree;
			if (searchForTag(theTree))
				return;
			Vector nodes = new Vector();
			recurseAndAdd(nodes, tree, null);

			for (i = 0; i < nodes.size(); i++) {
				SentenceItem item = (SentenceItem)nodes.get(i);
				SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
				if (item.getType() == 1) {
					Vector parents = loadPreviousParents(currentItems, item.getText(), 1, subMonitor);
					item.getPreviousParents().addAll(parents);
					currentItems.add(item);
				}
			}
			
			// Only groups that received words are kept, so empty groups in the pasted text are
			// dropped.
			for (i = 0; i < nodes.size(); i++) {
				SentenceItem item = (SentenceItem)nodes.get(i);
				if ((item.getType() == 3) && (item.getChildren().size() > 0)) {
					if (!isValidEntity(item.getText())) {
						System.out.println("Error: Entity \"" + item.getText() + "\" contains invalid characters.");
						Status newStatus = new Status(
							IStatus.ERROR,
							"com.ibm.nlutools.sentenceeditor",
							0,
							SentencePlugin.getResourceString("NamedEntityPage.An_invalid_character_was_found_in_the_entity_20"),
							null);
						ErrorDialog.openError(parent.getSite().getShell(), 
							SentencePlugin.getResourceString("NamedEntityPage.Invalid_character_in_entity_21"),
							SentencePlugin.getResourceString("NamedEntityPage.The_entity___22") + item.getText() + 
							SentencePlugin.getResourceString("NamedEntityPage.__caused_the_paste_to_be_aborted._23"),
							 newStatus);
						return;
					}				
					currentItems.add(item);
				}
			}

			// With no readable TEXT there is nothing to compare against, so the paste is accepted.
			if ((origTextObj == null) || !(origTextObj instanceof String))
				consistentWithText = true;
			else {
				String origText = (String)origTextObj;
				StringTokenizer tokens = new StringTokenizer(origText);
				int numWords = tokens.countTokens();
				String[] textTokens = new String[numWords];
				for (i = 0; i < numWords; i++)
					textTokens[i] = tokens.nextToken();
		
				int numLeaves = 0;
				for (i = 0; i < currentItems.size(); i++) {
					if (((SentenceItem)currentItems.get(i)).getType() == 1)
						numLeaves++;
				}

				// Checking the counts first keeps j inside textTokens. Unequal counts leave
				// consistentWithText false, and the paste is ignored without a message.
				if (numWords == numLeaves) {
					String[] allWords = new String[numWords];

					// check for consistency
					j = 0;
					consistentWithText = true;
					for (i = 0; (consistentWithText) && (i < currentItems.size()); i++) {
						SentenceItem node = (SentenceItem)currentItems.get(i);
						if ((node.getType() == 1) &&
							(!textTokens[j++].equals(node.getText())))
							consistentWithText = false;
					}
				}
			}
		}
		
		if (consistentWithText) {
			// items now lists all words first and all groups after them, unlike the tree order
			// dataChanged keeps.
			items = currentItems;
			if ((currentItems != null) && (currentItems.size() > 0)) {
				focusedItem = (SentenceItem)currentItems.get(0);
				setFocusTo(focusedItem);
			}
			for (int nodeIndex = 0; nodeIndex < items.size(); nodeIndex++) {
				SentenceItem temp = (SentenceItem)items.get(nodeIndex);
				if (temp != null && temp.getType() == 3) {
					String newItem = temp.getText();
					if (!allClasses.containsKey(newItem)) {
						int answer = 0;
						String message = "You are pasting in the unknown entity \"" + newItem +
									SentencePlugin.getResourceString(
									"NamedEntityPage._._Would_you_like_to_add_this_entity_to_the_database__26");
						
						if (MessageDialog.openQuestion(parent.getSite().getShell(),
							SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"),
							message)) {
							answer = 0;
						} else
							answer = -1;
						
						if (answer == 0){ // yes
							NewItemDialog nid = new NamedEntityPageClosure29(this, parent.getSite().getShell(),
								allClasses, ItemChoosingDialog.CLASS_MODE, newItem, newItem);
							nid.open();
						}
					}
				}
			}
			monitor.subTask(SentencePlugin.getResourceString("ClasserPage.Rendering_graph_10"));
			// syncExec runs commit and redraw on the display thread, at once when the caller is
			// already on that thread.
			parent.getSite().getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					commitChange();
					drawGraph();
				}});
		}
	}
	
	/**
	 * An entity name must be 1 to 64 characters long, each an upper-case letter or a hyphen.
	 * CITY-NAME passes; City, CITY1, CITY NAME and null fail. Character.isUpperCase also accepts
	 * upper-case letters outside ASCII.
	 */
	public static boolean isValidEntity(String entityName) {
		if (entityName == null)
			return false;
		else if (entityName.length() < 1 || entityName.length() > 64)
			return false;
		for (int k = 0; k < entityName.length(); k++) {
			char currentChar = entityName.charAt(k);
			if (!Character.isUpperCase(currentChar) && currentChar != '-')
				return false;
		}
		return true;
	}

	/**
	 * Creates the listeners that drawGraph attaches to every figure. A press handles selection and
	 * focus, release and drag are forwarded to the panel's move listener, and a double-click opens
	 * the add or edit dialog.
	 */
	private void createFigureListeners() {
		figureMouseListener = new MouseListener() {
			public void mousePressed(MouseEvent me) {
				NLUFigure fig = (NLUFigure)me.getSource();
				// A button-3 press keeps an existing multi-selection when the pressed figure is
				// already part of it; otherwise it clears every selection first. Either way the
				// pressed figure ends up selected and focus does not change.
				if (me.button == 3) {
					boolean alreadySelected = false;
					List children = parserPanel.getChildren();
					for (int i = 0; i < children.size(); i++) {
						IFigure child = (IFigure)children.get(i);
						if (child instanceof NLUFigure)  {
							NLUFigure figure = (NLUFigure)child;
							if (figure.isSelected() && figure.equals(fig))
								alreadySelected = true;
						}
					}
					if (alreadySelected == false) {
						for (int i = 0; i < children.size(); i++) {
							IFigure child2 = (IFigure)children.get(i);
							if (child2 instanceof NLUFigure) {
								NLUFigure childFigure = (NLUFigure)child2;
								childFigure.setSelected(false);
								childFigure.repaint();
							}
						}
					}
					fig.setSelected(true);
					fig.repaint();
					return;
				}
				
				// currentFocus keeps the focus from before the press as the anchor of a shift
				// range. The search then points focusedItem at the pressed figure's item, when
				// items holds it.
				SentenceItem currentFocus = focusedItem;
				//test masks
				boolean ctrlDown = (me.getState() & SWT.CTRL) != 0; 
				boolean shiftDown = (me.getState() & SWT.SHIFT) != 0;
				SentenceItem current = null;
				boolean found = false;
				for (int i = 0; !found && (i < items.size()); i++) {
					SentenceItem item = (SentenceItem)items.get(i);
					if ((item.getFigure() != null) && item.getFigure().equals(fig)) {
						current = item;
						found = true;
						focusedItem = current;
						current = null;
					}
				}
				// Without shift, or with no earlier focus, the marquee follows the click without
				// scrolling.
				if (!(shiftDown) || (currentFocus == null)) {
					setFocusTo(focusedItem, false);
				}
				
				// Without ctrl, a click replaces the selection with the pressed figure; with ctrl,
				// it only toggles that figure.
				if (!ctrlDown) {
					List children = parserPanel.getChildren();
					for (int i = 0; i < children.size(); i++) {
						IFigure child = (IFigure)children.get(i);
						if (child instanceof NLUFigure) {
							NLUFigure childFigure = (NLUFigure)child;
							childFigure.setSelected(false);
							childFigure.repaint();
						}
					}
					fig.setSelected(true);
					// Shift-click selects the range between the anchor and the pressed item and
					// keeps focus on the anchor. The direction is found by walking left, then
					// right, from the pressed item until the anchor turns up. Example: words w0 to
					// w4, focus on w1, shift-click on w3: the left walk meets w1, so w3, w2 and w1
					// are selected and the method returns.
					if (shiftDown && (currentFocus != null)) {
						boolean goingLeft = false;
						boolean goingRight = false;
						focusedItem = currentFocus;
						
						SentenceItem lookhere = fig.getItem();
						while (!goingLeft && (lookhere != null)) {
							if (lookhere.equals(currentFocus))
								goingLeft = true;
							lookhere = lookhere.getLeftNode();
						}
						lookhere = fig.getItem();
						while (!goingRight && (lookhere != null)) {
							if (lookhere.equals(currentFocus))
								goingRight = true;
							lookhere = lookhere.getRightNode();
						}
						lookhere = fig.getItem();
						if (goingLeft) {
							while (lookhere != null) {
								NLUFigure anyFigure = lookhere.getFigure();
								if (anyFigure != null) {
									anyFigure.setSelected(true);
									anyFigure.repaint();
								}
								if (lookhere.equals(currentFocus))
									return;
								lookhere = lookhere.getLeftNode();
							}
						}
						if (goingRight) {
							while (lookhere != null) {
								NLUFigure anyFigure = lookhere.getFigure();
								if (anyFigure != null) {
									anyFigure.setSelected(true);
									anyFigure.repaint();
								}
								if (lookhere.equals(currentFocus))
									return;
								lookhere = lookhere.getRightNode();
							}
						}
					}
				}
				else
					fig.setSelected(!fig.isSelected());
				fig.repaint();
			}
			
			public void mouseReleased(MouseEvent me) {
				mmml.mouseReleased(me);
			}
			
			// Double-clicking an ungrouped word opens the add-group dialog for that word alone,
			// and double-clicking a group opens the edit dialog; a grouped word does nothing.
			public void mouseDoubleClicked(MouseEvent me) {
				NLUFigure me_figure = (NLUFigure)me.getSource();
				SentenceItem me_item = getItemFromFigure(me_figure);
				if(me_item == null)
					return;

				if (me_item.getType() == 1 && me_item.getParent() == null) {
					// Word item with out parent pops up Add group item dialog.
					Vector selectedItems = new Vector();
					selectedItems.add(me_item);
					groupAddingAction(selectedItems);
				} 
				if (me_item.getType() == 3) {
					// Group item pops up edit group item dialog
					Vector selectedItems = new Vector();
					selectedItems.add(me_item);
					groupEditingAction(selectedItems);
				}
			}
		};
			
		// Drag events are forwarded only while the move listener reports a drag in progress.
		figureMouseMotionListener = new MouseMotionListener() {
			public void mouseDragged(MouseEvent me) {
				if (mmml.dragInProgress())
					mmml.mouseDragged(me);
			}
		
			public void mouseHover(MouseEvent me) {
			}
			
			public void mouseEntered(MouseEvent me) {
			}
			
			public void mouseExited(MouseEvent me) {
			}
			public void mouseMoved(MouseEvent me) {
			}
		};
	}
	/**
	 * Marks every rendered item as selected; focus does not change.
	 */
	protected void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem)items.get(i);
			NLUFigure fig = item.getFigure();
			if (fig != null) {
				fig.setSelected(true);
				fig.repaint();
			}
		}
	}
	/**
	 * Appends to dst a copy of each item in src, then rewires the copies' parent, neighbour and
	 * child links by position. dst thus has the same structure among its own objects. Links to
	 * items outside src are dropped, and figures are not copied, so a copy must be drawn before it
	 * is visible. The first pass has to create every copy before the second can resolve the
	 * indexes.
	 */
	private void copyItems(Vector src, Vector dst) {
		for (int i = 0; i < src.size(); i++) {
			SentenceItem item = (SentenceItem)src.get(i);
			SentenceItem newItem = new SentenceItem();
			newItem.getPreviousParents().addAll(item.getPreviousParents());
			newItem.setFigure(null);
			newItem.setLevel(item.getLevel());
			newItem.setText(item.getText());
			newItem.setType(item.getType());
			newItem.setVisible(item.isVisible());
			dst.add(newItem);
		}
		for (int i = 0; i < src.size(); i++) {
			SentenceItem item = (SentenceItem)src.get(i);
			SentenceItem newItem = (SentenceItem)dst.get(i);
			
			if (item.getParent() != null) {
				int index = src.indexOf(item.getParent());
				if (index != -1)
					newItem.setParent((SentenceItem)dst.get(index));
			}
			if (item.getLeftNode()!= null) {
				int index = src.indexOf(item.getLeftNode());
				if (index != -1)
					newItem.setLeftNode((SentenceItem)dst.get(index));
			}
			if (item.getRightNode()!= null) {
				int index = src.indexOf(item.getRightNode());
				if (index != -1)
					newItem.setRightNode((SentenceItem)dst.get(index));
			}
			for (int j = 0; j < item.getChildren().size(); j++) {
				int index = src.indexOf((SentenceItem)item.getChildren().get(j));
				if (index != -1)
					newItem.getChildren().add((SentenceItem)dst.get(index));
			}
		}
	}
	/**
	 * Records items as a new undo snapshot after discarding any redo states. Example: with three
	 * snapshots at position 0, entries 2 and 1 are removed, the new one goes in at index 1 and the
	 * position becomes 1. The dirty flag is recomputed against initialItems, except on the first
	 * call after a reset, when history is empty and the position is -1. Undo and redo are enabled
	 * only while the editor's currentPage is 0.
	 */
	public void commitChange() {
		if ((history.size() != 0) || (historyPosition != -1)) {
			DIRTY = !identicalTrees(items, initialItems);
			parent.fireDirtyChange();
		}
		Vector current = new Vector();
		copyItems(items, current);
		while (history.size() != historyPosition + 1)
			history.remove(history.size() - 1);
		history.add(current);
		historyPosition++;
		modelResults = null;
		modelIndex = -1;
		if (parent.currentPage == 0) {
			parent.undoAction.setEnabled(canUndo());
			parent.redoAction.setEnabled(canRedo());
		}
	}
	/**
	 * Compares two models by their words. They must have the same number of items, the same word
	 * texts in order, and for each word either no group in both or groups with the same name and
	 * child count. Group items are otherwise only counted.
	 */
	private boolean identicalTrees(Vector one, Vector two) {
		if ((one == null) && (two == null))
			return true;
		if ((one == null) || (two == null))
			return false;
		if (one.size() != two.size())
			return false;
		
		Vector wordsOne = new Vector();
		Vector wordsTwo = new Vector();
		int i;
		for (i = 0; i < one.size(); i++) {
			SentenceItem si = (SentenceItem)one.get(i);
			if (si.getType() == 1)
				wordsOne.add(si);
		}
		for (i = 0; i < two.size(); i++) {
			SentenceItem si = (SentenceItem)two.get(i);
			if (si.getType() == 1)
				wordsTwo.add(si);
		}
		
		if (wordsOne.size() != wordsTwo.size())
			return false;
		
		for (i = 0; i < wordsOne.size(); i++) {
			SentenceItem si = (SentenceItem)wordsOne.get(i);
			SentenceItem other = (SentenceItem)wordsTwo.get(i);
			
			if (!si.getText().equals(other.getText()))
				return false;
			if (si.getParent() != null) {
				SentenceItem now = si.getParent();
				SentenceItem before = other.getParent();
				if (other.getParent() == null)
					return false;
				if (!now.getText().equals(before.getText()))
					return false;
				if (now.getChildren().size() != before.getChildren().size())
					return false;
			}
			if (si.getParent() == null) {
				if (other.getParent() != null)
					return false;
			}
		}
		return true;
	}

	/**
	 * Replaces items with a fresh copy of the previous snapshot, so later edits never change the
	 * stored history. Valid only while canUndo is true. Focus falls back to the first item when it
	 * is null or not among the new items; then the graph is redrawn and the dirty flag recomputed.
	 */
	protected void undo() {
		items = new Vector();
		copyItems((Vector)history.get(historyPosition - 1), items);
		historyPosition--;
		if ((focusedItem == null) || 
			(items.size() > 0) && (!items.contains(focusedItem)))
			focusedItem = (SentenceItem)items.get(0);
		drawGraph();
		DIRTY = !identicalTrees(items, initialItems);
		parent.fireDirtyChange();
	}
	/**
	 * Mirror of undo that moves to the next snapshot; valid only while canRedo is true.
	 */
	protected void redo() {
		items = new Vector();
		copyItems((Vector)history.get(historyPosition + 1), items);
		historyPosition++;
		if ((focusedItem == null) || 
			(items.size() > 0) && (!items.contains(focusedItem)))
			focusedItem = (SentenceItem)items.get(0);
		drawGraph();
		DIRTY = !identicalTrees(items, initialItems);
		parent.fireDirtyChange();
	}
	/**
	 * Position 0 is the loaded state, so undoing needs a position above it.
	 */
	public boolean canUndo() {
		return (historyPosition > 0);
	}
	/**
	 * Redo is possible while any snapshots remain after the current position.
	 */
	public boolean canRedo() {
		return ((history.size() - 1) > historyPosition);
	}
	
	/**
	 * Returns the live vector; loading, paste, undo and redo replace it.
	 */
	public Vector getItems() {
		return items;
	}
	
	/**
	 * Saves without clearing the dirty flag up front.
	 */
	public void save(IProgressMonitor monitor) {
		save(false, monitor);
	}
	
	/**
	 * Builds the ROOT tree that save and copy write out. ROOT's children are, in order of first
	 * appearance in items, each word's group, or the word itself when it has none; groups with no
	 * parent are added directly. Only the group directly above each word is added. Example: items
	 * [new, york, in] with new and york in CITY give ROOT → [CITY, in], and CITY keeps its own
	 * children.
	 */
	private Tree makeTree(Vector items) {
		SentenceItem root = new SentenceItem("ROOT");
		root.setType(3);

		for (int i = 0; i < items.size(); i++) {
			SentenceItem next = (SentenceItem)items.get(i);
			if (next != null) {
				if ((next.getParent() != null) && (!root.getChildren().contains(next.getParent())))
					root.getChildren().add(next.getParent());
				else if ((next.getParent() == null) && (!root.getChildren().contains(next)))
					root.getChildren().add(next);
			}
		}
		return root;
	}
	
	/**
	 * Returns, in items order, the groups whose names are not in allClasses; two groups sharing an
	 * unknown name are both listed.
	 */
	private Vector findUnknownItems(Vector items){
		Vector retV = new Vector();
		if (items != null){
			for (int i=0; i < items.size(); i++){
				SentenceItem item = (SentenceItem) items.get(i);
				if (item != null && item.getType() == 3){
					if (!allClasses.keySet().contains(item.getText()))
						retV.add(item);
				}
			}
		}
		
		return retV;
	}
	/**
	 * Saves only when dirty. Unknown group names are added to the vocabulary before the tree is
	 * written. toClean clears the dirty flag up front; a save aborted at the prompt sets it again.
	 */
	public void save(boolean toClean, IProgressMonitor monitor) {

		if (isDirty()) {
			if (toClean){
				DIRTY = false;
			}
			
			// Unknown names are collected before any prompt so the dialog can report how many
			// there are.
			Vector unknownItems = findUnknownItems(items);
			IPreferenceStore store = SentencePlugin.getDefault().getPreferenceStore();
			boolean prompt = store.getBoolean("namedentity_prompt_additem");
			if (unknownItems.size() > 0) {
				final boolean[] confirm = new boolean[1];
				confirm[0] = false;
				if (prompt){
					// syncExec puts the dialog on the display thread whatever thread save runs on,
					// and the toggle stores its choice under namedentity_prompt_additem. With
					// prompting off, confirm stays false and the save goes ahead.
					parent.getSite().getShell().getDisplay().syncExec(new Runnable() {
						public void run() { 
							String message = MessageFormat.format(SentencePlugin.getResourceString("NamedEntityPage.NewEntitiesFoundMsg"), 
								String.valueOf(unknownItems.size()));
							// a cancelled dialog aborts the save
							if (MessageDialogWithToggle.openOkCancelConfirm(parent.getSite().getShell(),
									SentencePlugin.getResourceString("NamedEntityPage.NewEntitiesFoundTitle"), 				
									message,
									SentencePlugin.getResourceString("NamedEntityPage.NewEntitiesFoundToggleMsg"), true, 
									store, "namedentity_prompt_additem").getReturnCode() == 1)
								confirm[0] = true;
						}
					});
				}
				if (confirm[0]) {
					DIRTY = true;
					return;
				}
			}
			if (monitor == null)
				monitor = new NullProgressMonitor();
			// One unit of work per unknown name, plus one for writing the tree.
			monitor.beginTask(SentencePlugin.getResourceString("NamedEntityPage.Saving_Named_Entity_Model_25"), 1 + unknownItems.size());
			if (monitor instanceof SubProgressMonitor)
				monitor.subTask("");
			// Each unknown group name is added to the database vocabulary with an empty
			// description and to allClasses. A DataAccessException for one name is ignored, and
			// the loop goes on with the rest.
			for (int i=0; i< unknownItems.size(); i++){
				SentenceItem item = (SentenceItem) unknownItems.get(i);
				try{
					if (item!= null && item.getType() == 3){
						if (!allClasses.keySet().contains(item.getText())){
							parent.sentence.getData().addVocab("CLASS_TREE", item.getText(), 3, new String());
							allClasses.put(item.getText(), new String());
						}		
					}
				}	
				catch (DataAccessException e){}
				monitor.worked(1);
			} 
			try {
				Tree tree = makeTree(items);
				// An empty ROOT is not written, but DIRTY is cleared either way. Writing sets the
				// status to EDITED and sends CLASSED_TEXT as null in the change map. initialItems
				// then becomes a copy of the saved state, so later edits are compared against it.
				if (tree.getChildren().size() > 0) {
					parent.sentence.set("CLASS_TREE", tree);
					parent.propertiesPage.setPropertyValue("CLASS_TREE_STATUS", "EDITED");
					monitor.worked(1);
					monitor.done();
					HashMap newVal = new HashMap();
					newVal.put("CLASS_TREE", tree);
					newVal.put("CLASS_TREE_STATUS", "EDITED");
					newVal.put("CLASSED_TEXT", null);
					parent.sentenceChanged(newVal);
					initialItems = new Vector();
					copyItems(items, initialItems);
				}

				DIRTY = false;
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
	}
	public boolean isDirty() {
		return DIRTY;
	}
	public void setInitialized(boolean val) {
		initialized = val;
	}
	public boolean isInitialized() {
		return initialized;
	}
	
	public void drawGraph() {
		drawGraph(true);
	}
	
	/**
	 * Pushes the current colors and spacing into the renderer, sets the NGE flags with
	 * grammarCheck, renders items, then attaches the page's mouse listeners to every NLUFigure in
	 * the panel. The drag-target background is the RGB inverse of the selection color: (0,120,215)
	 * gives (255,135,40). If the focused word has no figure, focus moves to its group. Needs
	 * createPageControls and a non-null selectionColor.
	 */
	public void drawGraph(boolean toChangeFocus) {
		parserCanvas.setBackground(bgColor);
		renderer.setBadConnectionColor(badConnectionColor);
		renderer.setBgColor(bgColor);
		renderer.setGoodConnectionColor(goodConnectionColor);
		renderer.setSelectionColor(selectionColor);
		renderer.setEntityColor(entityColor);
		renderer.setNonGrammarEntityColor(nonGrammarEntityColor);
		renderer.setTextColor(textColor);
		renderer.setMarginHeight(marginHeight);
		renderer.setMarginWidth(marginWidth);
		renderer.setWordSpacing(wordSpacing);
		Color newBG = new Color(parent.getSite().getShell().getDisplay(), 255 - selectionColor.getRed(), 255 - selectionColor.getGreen(), 255 - selectionColor.getBlue());
		renderer.setDragTargetBG(newBG);
		newBG = ColorConstants.white;
		renderer.setDragTargetFG(newBG); 
				
		// grammarCheck runs before rendering so its flags are already set when the figures are
		// drawn.
		grammarCheck(items);
		renderer.drawGraph(items);
		List children = parserPanel.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IFigure child = (IFigure)children.get(i);
			if (child instanceof NLUFigure) {
				NLUFigure childFigure = (NLUFigure)child;
				childFigure.addMouseListener(figureMouseListener);
				childFigure.addMouseMotionListener(figureMouseMotionListener);
				childFigure.addMouseListener(dragListener);
				childFigure.addMouseMotionListener(dragListener);
			}
		}		
		if (focusedItem != null) {
			if ((focusedItem.getFigure() == null) && (focusedItem.getParent() != null))
				focusedItem = focusedItem.getParent();
			setFocusTo(focusedItem, toChangeFocus);
		}
	}
	public void setDirty(boolean val) {
		DIRTY = val;
	}
	/**
	 * Writes CLASS_TREE_STATUS only when a model is loaded and CLASS_TREE is not ambiguous; a
	 * DataAccessException leaves the status as it was, without a message.
	 */
	protected void setStatus(String status) {
		if ((items != null) && ( items.size()>0 ) && 
			(!parent.ambiguous.contains("CLASS_TREE"))) {
			try {
				parent.sentence.set("CLASS_TREE_STATUS", status);
				parent.propertiesPage.setPropertyValue("CLASS_TREE_STATUS", status, false);
			}
			catch (DataAccessException e) {
			}
		}
	}
}
