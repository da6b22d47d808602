/*
 * Shows a sentence's parse tree as an editable graph of draw2d figures and writes the edited tree
 * back to the sentence. Loading reads the tree and the classed text, flattens the tree into one
 * Vector of SentenceItems linked by parent, children and left/right nodes, and checks the leaves
 * against the classed-text tokens before ParseRenderer lays the items out on the canvas. Mouse
 * clicks, keyboard actions and dialogs change those items in place; each edit ends with
 * commitChange, which pushes a deep copy onto the undo history, and usually with drawGraph, which
 * renders again. Saving wraps the top-level items under an artificial ROOT item, adds unknown tag
 * and label spellings to the vocabulary, and stores the tree.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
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
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * The graph lives as SentenceItems in items, while selection lives on each item's NLUFigure; the
 * anonymous listeners, actions and dialogs reach this state through me. Methods that touch the
 * canvas, marquee or renderer need createPageControls to have run first.
 */
public class ParserPage implements ISentencePage {
	
	/* page properties */
	private int levelHeight;
	/**
	 * These sizes and levelHeight are read in loadPreferences and handed to the renderer on every
	 * drawGraph call, so a preference change takes effect at the next redraw.
	 */
	private int wordTagHeight;
	private int wordSpacing;
	private int marginWidth; 
	private int marginHeight;
	/* colors settable by user */
	private Color textColor = null;
	/**
	 * A color is replaced only when its preference string converts to an RGB; otherwise the value
	 * from an earlier load stays, and a field that was never loaded stays null.
	 */
	private Color borderColor = null;
	private Color bgColor = null;
	private Color selectionColor;
	private Color tagColor;
	private Color labelColor;
	private Color badConnectionColor;

	/**
	 * Canvas-level listener built around the marquee in createPageControls; the per-figure
	 * listeners forward mouse releases to it, and drags while it reports one in progress.
	 */
	public ParserMouseMoveListener mmml;
	public MouseListener figureMouseListener;
	public MouseMotionListener figureMouseMotionListener;

	/**
	 * Built in createFigureListeners with this page, then attached both to the panel and to each
	 * NLUFigure after every render.
	 */
	private ParserDragDropTracker dragListener;
	/**
	 * Self reference so the anonymous actions, listeners and dialogs can reach this page's fields
	 * and methods.
	 */
	private ParserPage me = null;
	/**
	 * Focus rectangle that setFocusTo moves to surround the focused figure; it is the first child
	 * added to parserPanel.
	 */
	private RectangleFigure marquee = null;
	private FigureCanvas parserCanvas;
	private IFigure parserPanel;
	private Composite page = null;
	
	SentencePropertiesEditor parent = null;
	private Vector actions = null;
	
	/**
	 * Spelling-to-description maps for the two vocabularies, filled once by obtainSentenceData
	 * from vocab types 2 and 3 with ROOT left out; save adds each new spelling with an empty
	 * description.
	 */
	HashMap allTags = null;
	HashMap allLabels = null;
	Vector allWords = null;
		
	/**
	 * Named actions that the canvas context menu reuses, besides being returned through
	 * getActions.
	 */
	Action findSelectedItemsAction = null;
	Action findAction = null;
	Action completeAction = null;
	Action revertAction = null;
	
	private boolean initialized = false;
	/**
	 * Set by edits through commitChange and the dialogs, cleared by obtainSentenceData and by a
	 * successful save; isDirty reports it.
	 */
	boolean DIRTY = false;
	/**
	 * Item the marquee surrounds and where the arrow-key and enter actions start; null when
	 * nothing has been focused yet.
	 */
	SentenceItem focusedItem = null;
	
	/**
	 * The whole graph as one flat list: every word, tag and label item, linked through parent,
	 * children and left/right node references rather than by position. obtainSentenceData, paste,
	 * undo, redo and revert replace the vector outright.
	 */
	Vector items = null;
	String parserModel = null;
	
	/**
	 * Undo stack of deep copies made by commitChange; historyPosition is the index of the snapshot
	 * that matches items, or -1 before the first one.
	 */
	private Vector history;
	private int historyPosition;
	
	/**
	 * Context of parsing
	 */
	String context = null;
	
	/**
	 * List (Vector of Vectors of SentenceItems) of other possible models
	 */
	Vector modelResults = null;
	
	/**
	 * Index into modelResults used by revert; commitChange resets it to -1 when it clears
	 * modelResults.
	 */
	int modelIndex = -1;
	
	/**
	 * Lays out items as figures on parserPanel; it is created in createPageControls, so drawGraph
	 * cannot run before that.
	 */
	private ParseRenderer renderer = null;
	
	/**
	 * Kept so dispose can unregister it from the plugin preference store.
	 */
	private IPropertyChangeListener preferencesListener;
		
	public ParserPage(SentencePropertiesEditor parent) {
		super();
		this.parent = parent;
		
		final SentencePropertiesEditor fParent = parent;
		me = this;
				
		items = new Vector();
		history = new Vector();
		
		// loadPreferences reaches the display through parent's site, so parent must be assigned
		// before it runs; the listeners and actions are made here, before any page controls exist.
		loadPreferences();
		createFigureListeners();
		createActions();
		
		// On any preference change the colors and sizes are reloaded, but the graph is redrawn
		// only while the editor shows this page: currentPage 1, or currentPage 0 with NEPageActive
		// false.
		preferencesListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				loadPreferences();
				if (fParent.currentPage == 1) {
					drawGraph();
				} else if (fParent.currentPage == 0 && ! fParent.NEPageActive) {
					drawGraph();
				}
			}
		};
			
		SentencePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferencesListener);
		
	}
	
	/*
	 * Dispose needs to trash the preferences listener
	 */
	public void dispose() 
	{
		// The listener holds this page, so dispose removes it from the shared plugin preference
		// store.
		if (preferencesListener != null) {
			SentencePlugin.getDefault().getPreferenceStore().removePropertyChangeListener (preferencesListener);
		}
	}
	
	public void loadPreferences ()
	{
		Display display = parent.getSite().getShell().getDisplay();
		IPreferenceStore prefStore = SentencePlugin.getDefault().getPreferenceStore();
		
		RGB rgb;
		// stringToRGB returning null leaves the previous color in place; each color that converts
		// allocates a new Color on the display.
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_bgcolor"));
		if (rgb != null) 	bgColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_bordercolor"));
		if (rgb != null) 	borderColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_labelcolor"));
		if (rgb != null) 	labelColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_newgroupingcolor"));
		if (rgb != null) 	badConnectionColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_selectioncolor"));
		if (rgb != null) 	selectionColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_tagcolor"));
		if (rgb != null) 	tagColor = new Color(display, rgb);
		rgb = SentencePlugin.stringToRGB (prefStore.getString("parse_textcolor"));
		if (rgb != null) 	textColor = new Color(display, rgb);

		// The integer settings are read unconditionally, so a missing key yields the store's
		// default for that key.
		marginHeight = prefStore.getInt("parse_marginheight");
		marginWidth = prefStore.getInt("parse_marginwidth");
		wordSpacing = prefStore.getInt("parse_wordspacing");
		wordTagHeight = prefStore.getInt("parse_wordtagheight");

		levelHeight = prefStore.getInt("parse_levelheight");
	}
	
	public Vector getActions() {
		return actions;
	}
	
	/**
	 * Selection is kept on the figures, so this returns, in items order, the items whose figure is
	 * selected; items without a figure are never included, and a null items list gives an empty
	 * vector.
	 */
	final Vector getSelectedItems ()
	{
		Vector selectedItems;
		SentenceItem item;
		NLUFigure figure;
		
		selectedItems = new Vector();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				item = (SentenceItem) items.get(i);
				figure = item.getFigure();
				if (figure != null) {
					if (figure.isSelected()) {
						selectedItems.add(item);
					}
				}
			}
			return selectedItems;
		}
		else {
			return selectedItems;
		}
	}
	
	private void createActions() {
		// Each action is matched to a command through its definition id; the navigation actions
		// further down have no label text.
		actions = new Vector();
		
		findSelectedItemsAction = new Action(SentencePlugin.getResourceString("ParserPage.Find_selected_items_31")) {
			public void run()
			{
				me.parent.cpage.findSelectedWords();
			}
		};
	
		findSelectedItemsAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.findselected");
		actions.add(findSelectedItemsAction);
				
		findAction = new Action(SentencePlugin.getResourceString("ParserPage.Find..._49")) {
			public void run()
			{
				me.parent.cpage.findClickHandler();
			}
		};
		findAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.find");

		actions.add(findAction);
		
		revertAction = new Action(SentencePlugin.getResourceString("parserpage.revert")) { //$NON-NLS-1$
			public void run()
			{
				// Revert needs model results and works once for each set of them: the commitChange
				// below clears modelResults, so a second revert does nothing until new results
				// arrive. The first result replaces items directly, and commitChange then
				// snapshots a copy so the change can be undone.
				if (me.modelResults != null) {
					if ((me.history.size() != 0) || (me.historyPosition != -1)) {
						me.DIRTY = true;
						me.parent.fireDirtyChange();
					}
					modelIndex = 0;
					me.items = (Vector)me.modelResults.get(me.modelIndex);
					me.commitChange();
					me.drawGraph();
				}
			}			
		};
		revertAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.revert");
		actions.add(revertAction);
		
		completeAction = new Action(SentencePlugin.getResourceString("parserpage.complete")) { //$NON-NLS-1$
			public void run()
			{
				me.parent.cpage.completeClickHandler();
			}			
		};
		completeAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.complete");
		actions.add(completeAction);
		
		/* Table navigation actions */
			Action selectAction = new Action() {
				public void run() {
				}			
			};
			selectAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.select");
			actions.add(selectAction);
			
			Action deleteAction = new Action() {
				public void run() {
					// okToDelete rejects word figures and any item whose parent is not selected
					// too; the selection is read a second time for the delete itself.
					if (me.okToDelete(me.getSelectedItems())) {
						me.deleteItems(me.getSelectedItems());
					}
				}			
			};
			deleteAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.delete");
			actions.add(deleteAction);
			
			Action enterAction = new Action() {
				public void run() {
					// Enter acts as a double click on the focused item.
					me.doubleClickAction(me.focusedItem);
				}			
			};
			enterAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.enter");
			actions.add(enterAction);

			Action homeAction = new Action() {
				public void run() {}
			};
			homeAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.home");
			actions.add(homeAction);

			Action endAction = new Action() {
				public void run() {}
			};
			endAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.end");
			actions.add(endAction);

			Action rightAction = new Action() {
				public void run() {
					// The plain arrow actions only move focus; the selecting variants also select
					// each figure they pass, which extends the selection.
					me.right(false);
				}			
			};
			rightAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.right");
			actions.add(rightAction);

			Action rightSelectingAction = new Action() {
				public void run() {
					me.right(true);
				}			
			};
			rightSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.right.selecting");
			actions.add(rightSelectingAction);

			Action leftAction = new Action() {
				public void run() {
					me.left(false);
				}			
			};
			leftAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.left");
			actions.add(leftAction);

			Action leftSelectingAction = new Action() {
				public void run() {
					me.left(true);
				}			
			};
			leftSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.left.selecting");
			actions.add(leftSelectingAction);

			
			Action upAction = new Action() {
				public void run() {
					me.up(false);
				}			
			};
			upAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.up");
			actions.add(upAction);

			Action upSelectingAction = new Action() {
				public void run() {
					me.up(true);
				}			
			};
			upSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.up.selecting");
			actions.add(upSelectingAction);

			Action downAction = new Action() {
				public void run() {
					me.down(false);
				}			
			};
			downAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.down");
			actions.add(downAction);

			Action downSelectingAction = new Action() {
				public void run() {
					me.down(true);
				}			
			};
			downSelectingAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.down.selecting");
			actions.add(downSelectingAction);
	}
	
	/**
	 * @param item double click target
	 */
	final void doubleClickAction (SentenceItem item)
	{
		Vector selectedItems;
		
		// Only a type 1 item with no parent gets a new tag; a type 2 item opens the tag editor and
		// a type 3 item the label editor, each on a one-item list. A type 1 item that already has
		// a parent is ignored.
		if (item == null) { return; }
		
		if (item.getType() == 1 && item.getParent() == null) {
			selectedItems = new Vector();
			selectedItems.add(item);
			tagAddingAction(selectedItems);
		} 
		if (item.getType() == 2) {
			selectedItems = new Vector();
			selectedItems.add(item);
			tagEditingAction(selectedItems);
		}
		if (item.getType() == 3) {
			selectedItems = new Vector();
			selectedItems.add(item);
			labelEditingAction(selectedItems);
		}
		
	}
	
	final void right (boolean selecting) {
		// Nothing happens without a focused item or a right neighbor. With selecting true, both
		// the old and the new focus get selected, so repeated presses grow a contiguous selection.
		if ((focusedItem == null) || (focusedItem.getRightNode() == null)) { return; }
		
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		focusedItem = focusedItem.getRightNode();
		setFocusTo(focusedItem);
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}		
	}
	
	final void left (boolean selecting) {
		// Mirrors right, using the left node link.
		if ((focusedItem == null) || (focusedItem.getLeftNode() == null)) { return; }
		
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		focusedItem = focusedItem.getLeftNode();
		setFocusTo(focusedItem);
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}		
	}

	final void up (boolean selecting) {
		// Moves focus to the parent; a top-level item stays focused.
		if ((focusedItem == null) || (focusedItem.getParent() == null)) { return; }
		
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		focusedItem = focusedItem.getParent();
		setFocusTo(focusedItem);
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}		
	}

	final void down (boolean selecting) {
		int middleChild;
		
		if ((focusedItem == null) || (focusedItem.getChildren() == null) || (focusedItem.getChildren().size() <= 0)) { return; }
		
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}
		// Focus goes to the middle child, taking the later one for an even count: 4 children give
		// index 2, 3 children index 1, 1 child index 0.
		middleChild = focusedItem.getChildren().size() / 2;
		focusedItem = (SentenceItem) focusedItem.getChildren().get(middleChild);
		setFocusTo(focusedItem);
		if (selecting) {
			focusedItem.getFigure().setSelected(true);
			focusedItem.getFigure().repaint();
		}		
	}
	
	public boolean canUndo() {
		// Snapshot 0 is the graph recorded when the sentence was loaded, so undo needs the
		// position to be at least 1.
		return (historyPosition > 0);
	}

	public boolean canRedo() {
		// Redo is possible while snapshots exist past the current one: 3 snapshots at position 1
		// give 2 > 1, true; at position 2 they give false.
		return ((history.size() - 1) > historyPosition);
	}

	
	/**
	 * Depth-first walk that appends one type 1 item per leaf, in left-to-right order, and puts the
	 * leaf Tree at the same index in resultTrees; addTagLabel relies on that shared index to find
	 * a Tree's item. Null children are skipped, and nodes with children produce nothing here.
	 */
	final void addWords(Tree tree, Vector resultItems, Vector resultTrees) 
	{
		Vector treeChildren;
		Tree child;
		SentenceItem item;
		Vector previousParents;
		
		treeChildren = tree.getChildren();
		if (treeChildren == null || treeChildren.size() == 0) {
			item = new SentenceItem(tree.getText());
			item.setType(1);
			
			// Previous parents come from an earlier item of the same type and text when one
			// exists, otherwise from the database.
			previousParents = loadPreviousParents(resultItems, item.getType(), item.getText(), null);
			if (previousParents != null) {
				item.setPreviousParents(previousParents);
			}
			resultItems.add(item);
			resultTrees.add(tree);
		} else {
			for (int i = 0; i < treeChildren.size(); i++) {
				child = (Tree) treeChildren.get(i);
				if (child !=  null) {
					addWords (child, resultItems, resultTrees);
				}
			}
		}		
	}
	
	/**
	 * Post-order: children are handled before their node, so when a node is examined, every child
	 * that produced an item is already in resultTrees. A node gets an item only when at least one
	 * child has one, so branches with no leaves below them produce nothing; the node's type is
	 * copied only when it is 2 or 3.
	 */
	final void addTagLabel (Tree tree, Vector resultItems, Vector resultTrees) 
	{
		Vector treeChildren;
		Tree child;
		
		SentenceItem item = null;
		SentenceItem childItem;
		
		Vector previousParents;
		
		int tagCreated;
		
		treeChildren = tree.getChildren();
		if (treeChildren != null) {
			for (int i = 0; i < treeChildren.size(); i++) {
				child = (Tree) treeChildren.get(i);
				if (child !=  null) {
					addTagLabel (child, resultItems, resultTrees);
				}
			}
			// tagCreated makes the node's item on its first matching child and reuses it for the
			// rest, so each node yields at most one item, whose children keep the tree's
			// left-to-right order.
			tagCreated = 0;
			for (int i = 0; i < treeChildren.size(); i++) {
				child = (Tree) treeChildren.get(i);
				if (child != null) {
					if (resultTrees.contains(child)) {
						if (tagCreated == 0) {
							tagCreated = 1;
							
							item = new SentenceItem (tree.getText());
							if (tree.getType() == 2) {
								item.setType(2);
							} else if (tree.getType() == 3) {
								item.setType(3);
							}
							
							previousParents = loadPreviousParents(resultItems, item.getType(), item.getText(), null);
							if (previousParents != null) {
								item.setPreviousParents(previousParents);
							}
							
							resultItems.add(item);
							resultTrees.add(tree);
						}
						// Finds the child's item through the parallel vectors; this needs
						// resultItems and resultTrees to have been appended in step.
						childItem = (SentenceItem) resultItems.get(resultTrees.indexOf(child));
						childItem.setParent(item);
						item.getChildren().add(childItem);
					}
				}
			}
		}
	}
	
	/**
	 * The flag depends only on whether PARSE_TREE is in the parent's ambiguous set.
	 */
	public void checkForModel ()
	{
		if (parent.ambiguous.contains("PARSE_TREE")) {
			parent.ParserModelNotFound = true;
		} else {
			parent.ParserModelNotFound = false;
		}
	}

	final void obtainSentenceData()
	{
		// All edit state is reset before loading, so a reload discards unsaved edits and the old
		// undo history.
		items = new Vector();
		focusedItem = null;
		parserModel = null;
		DIRTY = false;
		parent.ParserModelNotFound = false;
		
		if (parent.sentence != null) {
			
			// Set before the load runs, so the page counts as initialized even if loading fails.
			this.initialized = true;
			
			try {
				IRunnableWithProgress task = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						final Display display = parent.getSite().getShell().getDisplay();
						
						if (monitor == null) { monitor = new NullProgressMonitor(); }
				    	monitor.beginTask(SentencePlugin.getResourceString("ParserPage.Updating_parse_model_page___6"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						
						// Loaded once per page; if getVocab throws, the field stays null and the
						// next load tries again.
						if (allTags == null) {
							monitor.subTask(SentencePlugin.getResourceString("ParserPage.Loading_list_of_available_items"));
				
							try {
								Collection vocabItems = parent.sentence.getData().getVocab("PARSE_TREE", 2);
								VocabResult item;
								allTags = new HashMap();
								for (Iterator i = vocabItems.iterator(); i.hasNext();) {
									item = (VocabResult) i.next();
									if ((item.getSpelling() != null) && ! (item.getSpelling().equals("ROOT"))) {
										allTags.put(item.getSpelling(), item.getDescription());
									}
								}
							} catch (DataAccessException e) {
							}
						}
						
						if (allLabels == null) {
							monitor.subTask(SentencePlugin.getResourceString("ParserPage.Loading_list_of_available_items"));
				
							try {
								Collection vocabItems = parent.sentence.getData().getVocab("PARSE_TREE", 3);
								VocabResult item;
								allLabels = new HashMap();
								for (Iterator i = vocabItems.iterator(); i.hasNext();) {
									item = (VocabResult) i.next();
									if ((item.getSpelling() != null) && ! (item.getSpelling().equals("ROOT"))) {
										allLabels.put(item.getSpelling(), item.getDescription());
									}
								}
							} catch (DataAccessException e) {
							}
						}
						
						// When PARSE_TREE is ambiguous, no tree is read: the graph is empty, the
						// model is flagged as not found, and treeValid is true so the page is not
						// marked dirty.
						boolean treeValid = false;
						
						// get the classed text and the parse tree
						if (!parent.ambiguous.contains("PARSE_TREE")) {
							Object tree = null;
							String classedText = null;
							monitor.subTask(SentencePlugin.getResourceString("ParserPage.Loading_Tree_from_Database_12"));
							try {
								tree = parent.sentence.get("PARSE_TREE");
								classedText = (String) parent.sentence.get("CLASSED_TEXT");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							StringTokenizer classedTokens = null;
							Vector treeWords = new Vector();
							// The classed text is split on whitespace; each token must match one
							// leaf of the tree, in order.
							if (classedText != null) {
								classedTokens = new StringTokenizer(classedText);
								while (classedTokens.hasMoreTokens()) {
									treeWords.add(classedTokens.nextToken());
								}
							}
							if (tree != null && tree instanceof Tree) {
								monitor.subTask(SentencePlugin.getResourceString("ParserPage.Parsing,_verifying_and_rendering_graph_15"));
								Tree rootTree = (Tree) tree;
								Vector resultTrees = new Vector();
								Vector resultItems = new Vector();
								SentenceItem resultItem = null;
								addWords (rootTree, resultItems, resultTrees);
								if (classedTokens != null) {
									// Check that the tree is in sync with the classed text
									boolean errorFound = (resultItems.size() == 0);
									if (!errorFound && resultItems.size() != treeWords.size()) {
										// Try seeing if the lengths only differ by a "."
										resultItem = (SentenceItem) resultItems.get(resultItems.size() - 1);
										if (!(resultItems.size() - 1 == treeWords.size() && resultItem.getText().equals("."))) {
											errorFound = true;
										}
									}
									for (int i = 0; ((!errorFound) && (i < treeWords.size())); i++) {
										resultItem = (SentenceItem) resultItems.get(i);
										String treeWord = (String) treeWords.get(i);
										if (!resultItem.getText().equals(treeWord)) {
											errorFound = true;
										}
									}
									treeValid = !errorFound;
								} else {
									// Without classed text the tree is accepted unchecked.
									treeValid = true;
								}
								if (treeValid) {
									addTagLabel (rootTree, resultItems, resultTrees);
									
									// Remove the top level ROOT nodes
									for (Iterator i = resultItems.iterator(); i.hasNext();) {
										// ROOT items without a parent are dropped and their
										// children become top-level; makeTree adds such a root on
										// save, and this removes it again on load.
										resultItem = (SentenceItem) i.next();
				
										if (resultItem.getText().equals("ROOT")) {
											if (resultItem.getParent() == null) {
												Vector children = resultItem.getChildren();
												for (int k = 0; k < children.size(); k++) {
													((SentenceItem) children.get(k)).setParent(null);
												}
												children.clear();
												i.remove();
											}
										}
									}
									items = resultItems;
								}
							}
							// A missing, unreadable or mismatched tree is replaced by one
							// parentless type 1 item per classed-text token, and newTree below
							// marks the page dirty because this flat graph differs from what is
							// stored.
							if (!treeValid) {
								/* No usable tree, so build a flat graph from the classed text only */
								items.clear();
								for ( int i = 0; i < treeWords.size(); i++ ) {
									String wordName = (String)treeWords.get(i);
									SentenceItem newItem = new SentenceItem();
									newItem.setType(1);
									newItem.setText( wordName );
									items.add(newItem);
								}
							}
						} else
						{	items = new Vector();
						
							treeValid = true;
							parent.ParserModelNotFound = true;
						} 
						final boolean newTree = !treeValid;
						
						// Page fields and the marquee are updated on the display thread, while the
						// surrounding task runs forked.
						display.syncExec(new Runnable() {
							public void run()
							{
								if (newTree) {
									DIRTY = true;
									parent.fireDirtyChange();
								}
								
								if (items.size() > 0) {
									focusedItem = (SentenceItem) items.get(0);
									setFocusTo(focusedItem);
									
									try {
										Object contextObj = parent.sentence.get("CONTEXT");
										if (contextObj != null && contextObj instanceof String) {
											context = (String) contextObj;
										} 
										Object statusObj = parent.sentence.get ("PARSE_TREE_STATUS");
										if (statusObj != null && statusObj instanceof String) {
											String status = (String) statusObj;
											// A status of <NONE> or UNVERIFIED becomes LOOKEDAT on
											// the properties page and is reported to the parent;
											// other statuses are left alone, and nothing is
											// checked when the graph has no items.
											if (status.equals("<NONE>") || status.equals("UNVERIFIED")) {
												parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS", "LOOKEDAT");
												
												HashMap results = new HashMap();
												results.put("PARSE_TREE_STATUS", "LOOKEDAT");
												parent.sentenceChanged(results);
											}
										}
									} catch (DataAccessException e1) { /* we don't care. */ }
								}
								// The history restarts, and commitChange records the loaded graph
								// as snapshot 0; with an empty history at position -1, that call
								// does not mark the page dirty.
								history = new Vector();
								historyPosition = -1;
								commitChange();
							}
						});
						monitor.done();							
					}
				};
				// fork true and cancelable false: the task runs off the UI thread and cannot be
				// cancelled; any failure is only printed.
				parent.getSite().getWorkbenchWindow().run(true, false, task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prefers the item stored on the figure and falls back to scanning items for one whose figure
	 * equals it; a null figure, null items or no match give null.
	 */
	public SentenceItem getItemFromFigure (NLUFigure figure) 
	{
		if (figure != null) {
			if (items != null) {
				if (figure.getItem() != null) {
					return figure.getItem();
				} {
					for (int i = 0; i < items.size(); i++) {
						SentenceItem item = (SentenceItem) items.get(i);
						if (figure.equals(item.getFigure())) {
							return item;
						}
					}
					return null;
				}
			}
		}
		return null;
	}
	
	public void setFocusTo (SentenceItem item)
	{
		setFocusTo(item, true);
	}
	
	/**
	 * The marquee sits 4 units outside the figure on each side: bounds (10, 20, 30, 15) give a
	 * marquee at (6, 16) sized 38 by 23. An item with no figure changes nothing.
	 */
	public void setFocusTo (SentenceItem item, boolean scrollTo)
	{
		if (item == null) 
			return;
		
		NLUFigure figure = item.getFigure();
		if (figure != null) {
			Rectangle figureBounds = figure.getBounds();
			marquee.setLocation(new Point(figureBounds.x - 4, figureBounds.y - 4));
			marquee.setSize(figureBounds.width + 8, figureBounds.height + 8);
			marquee.setVisible(true);

			// Scrolls only when the figure's top-left or bottom-right corner lies outside the
			// visible part of the canvas, and then scrolls to the figure's top-left.
			if (scrollTo) {
				Point panLoc = parserCanvas.getViewport().getViewLocation();
				Rectangle rect = parserCanvas.getViewport().getBounds();
				Rectangle panSemiRect = new Rectangle(panLoc.x, panLoc.y, rect.width, rect.height);			
				if (!(panSemiRect.contains(figureBounds.x, figureBounds.y) && panSemiRect.contains(figureBounds.x + figureBounds.width, figureBounds.y + figureBounds.height))) {
					parserCanvas.scrollTo(figureBounds.x, figureBounds.y);
				}
			}
		}
	}
	
	/**
	 * Decides whether drag may be moved under drop: drag must be type 2 or 3 and drop type 3, drop
	 * may not be drag's father per fatherOf, and drag may not be an ancestor of drop per
	 * ancestorOf. The later checks look at the node chain around drag and at where drag sits below
	 * drop.
	 */
	public boolean canDragInto (SentenceItem drag, SentenceItem drop)
	{
		if (drag == null || drop == null) { return false; }
		if (drag.getType() != 2 && drag.getType() != 3) { return false; }
		if (drop.getType() != 3) { return false; }
		if (drop.fatherOf(drag)) { return false; }

		if (drag.ancestorOf(drop)) { return false; }

		//Test for mixed topology
		SentenceItem tester = drag;
		while (tester.getChildren().size() > 0) {
			tester = (SentenceItem) tester.getChildren().get(0);
		}
		// From the dragged item's leftmost leaf, reached through first children, the right and
		// then the left node links are walked. Once a node outside both drag's and drop's families
		// is passed, meeting a family member again rejects the drop. Example: chain A B C D, drop
		// covers A, drag covers C; walking left passes B, which belongs to neither, then reaches
		// A, so the drop is rejected.
		SentenceItem mover = tester;	//start from the leftmost leaf of the dragged item

		// Look right
		boolean gapFound = false; 		//didn't find non-family in between
		while (mover.getRightNode() != null) {
			mover = mover.getRightNode();
			if (gapFound == false) {		//we haven't passed the gap
				if (!(drag.ancestorOf(mover) || drop.ancestorOf(mover))) {	//current node is not in drag or drop family
					gapFound = true;		//first time not in family
				} 	
			} else if (gapFound == true) {	//we have passed gap  
				if (drag.ancestorOf(mover) || drop.ancestorOf(mover)) {		//we have reached a family member again
					return false;
				}	
			}
		}

		// Look left
		mover = tester;
		gapFound = false;
		while (mover.getLeftNode() != null) {
			mover = mover.getLeftNode();
			if (gapFound == false) {		//we haven't passed the gap
				if (!(drag.ancestorOf(mover) || drop.ancestorOf(mover))) {	//current node is not in drag or drop family
					gapFound = true;		//first time not in family
				} 	
			} else if (gapFound == true) {	//we have passed gap  
				if (drag.ancestorOf(mover) || drop.ancestorOf(mover)) {		//we have reached a family member again
					return false;
				}	
			}
		}

		//Test for gapped dragged set
		if (drag.getParent() != null) {
			if (drag.getParent().getChildren() == null) {
				return false;
			} else if (drag.getParent().getChildren().size() < 2) {
				return false;		//if the dragged item has no siblings, drop is useless
			}
				 
		}

		//Test for mixed parentage
		mover = drag;
		// This applies only when drop is an ancestor of drag. Climbing from drag to drop's child,
		// left stays true only if each step is a first child, and right only if each is a last
		// child. Example: drop has child X with children p, q, r; dragging q (index 1 of 3) clears
		// both, so it is rejected, while dragging p keeps left true.
		while (mover.getParent() != null) {
			mover = mover.getParent();
			if (mover.equals(drop)) {
				boolean left = true;
				boolean right = true;
				SentenceItem sibTest = drag;
				SentenceItem commonAnc;
				while (!sibTest.getParent().equals(mover)) {
					commonAnc = sibTest.getParent();
					int sibIndex = commonAnc.getChildren().indexOf(sibTest);
					if (sibIndex != 0) {
						left = false;
					}
					if (sibIndex != commonAnc.getChildren().size() - 1) {
						right = false;
					}
					sibTest = commonAnc;
				}
				if (!left && !right) {
					//drag in the middle of drop's children
					return false;
				} 
			}
		}
		
		return true;
	}
	
	/**
	 * Deletion is allowed only for a non-empty list without word figures in which every item
	 * either has no parent or has its parent in the list too.
	 */
	final boolean okToDelete (Vector items) 
	{
		SentenceItem item;
		
		if (items == null || items.size() == 0) {
			return false;
		} else {
			for (int i = 0 ; i < items.size() ; i++ ) {
				item = (SentenceItem) items.get(i);
				if (item.getFigure() instanceof WordFigure) {
					return false;
				}
				SentenceItem parent = item.getParent();
				if (parent != null) {
					if (!items.contains(parent)) {
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Each deleted item's children move up to its parent and take its place among the parent's
	 * children: children [A, X, B], where X has [c1, c2], become [A, c1, c2, B]. Children of a
	 * deleted top-level item become top-level. Victims are handled in list order, so when a parent
	 * is deleted after its child, the grandchildren move up again.
	 */
	final void deleteItems (Vector victims)
	{
		SentenceItem item;
		
		for (int i = 0 ; i < victims.size() ; i++ ) {
			item = (SentenceItem) victims.get(i);
			SentenceItem parent = item.getParent();
			Vector children = item.getChildren();
			for (int j = 0 ; j < children.size(); j ++) {
				((SentenceItem)children.get(j)).setParent(parent);
			}
			if (parent != null) {
				int position = parent.getChildren().indexOf(item);
				if (position != -1) {
					parent.getChildren().remove(position);
					parent.getChildren().addAll(position, children);
				} else {
					parent.getChildren().addAll(children);
				}
			}
			items.remove(item);
		}
		// If the focused item was deleted, focus moves to the first remaining item, or the marquee
		// is hidden when none remain.
		if (victims.contains(focusedItem)) {
			if (items.size() > 0) {
				focusedItem = (SentenceItem) items.get(0);
				setFocusTo(focusedItem);
			} else {
				marquee.setVisible(false);
			}
		} else {
			setFocusTo(focusedItem);
		}
		commitChange();
		drawGraph();
	}
	
	/**
	 * Finds previous-parent names for a type and text: the first item in currentItems with the
	 * same type and text supplies a copy of its list, even an empty one, with no query; otherwise
	 * the database is asked for parent spellings, skipping null and ROOT. Returns null only for
	 * null text; a DataAccessException returns what was gathered so far.
	 */
	final Vector loadPreviousParents (Vector currentItems, int type, String text, IProgressMonitor monitor)
	{
		// check current items for previous parents first
		//  we don't keep a reference to the vector... so we need to make a copy
		// in case it gets updated later.
		
		Vector result = new Vector();
		if (monitor == null) { monitor = new NullProgressMonitor(); }		
		
		if (text == null) { return null ; }
		
		if (currentItems != null) {
			SentenceItem item;
			for (int i = 0; i < currentItems.size(); i++) {
				item = (SentenceItem) currentItems.get(i);
				if (item.getType() == type && item.getText().equals(text)) {
					result = new Vector(item.getPreviousParents());
					return result;
				}
			} 
		}
		
		monitor.beginTask(MessageFormat.format(SentencePlugin.getResourceString("ClasserPage.Querying_database_for_previous_parents_of"), new String[] { text }), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		
		try {
			Collection vocabItems = parent.sentence.getData().getExtensionParentVocab("PARSE_TREE", text, type);
			VocabResult item;
			for (Iterator i = vocabItems.iterator(); i.hasNext();) {
				item = (VocabResult) i.next();
				if ((item.getSpelling() != null) && ! (item.getSpelling().equals("ROOT"))) {
					result.add(item.getSpelling());
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		
		monitor.done();
		return result;
	}
	
	final void tagAddingAction(Vector selectedItems)
	{
		SentenceItem item;
		
		if (selectedItems == null || selectedItems.size() == 0) {
			return;
		}
		// Suggestions are the intersection of every selected item's previous parents: [P, Q] and
		// [P] leave [P]. A single survivor is applied at once, without a dialog.
		Vector suggestedNames = new Vector(((SentenceItem)selectedItems.get(0)).getPreviousParents());
		
		// Get intersection of all previous parents of items since they can all have the same parent
		for (int i = 0; suggestedNames != null && suggestedNames.size() > 0 && i < selectedItems.size(); i++) {
			item = (SentenceItem) selectedItems.get(i);
			
			if (item.getPreviousParents() == null) {
				suggestedNames.clear();
			} else {
				suggestedNames.retainAll(item.getPreviousParents());
			}
		}
		
		if (suggestedNames.size() == 1) {
			// In the automatic path, the new tag name's previous parents are loaded once on the UI
			// thread (fork false). Each selected item then gets its own new type 2 parent with
			// that text, and its selection is cleared; the graph is redrawn without scrolling.
			final String newTagLabel = (String) suggestedNames.get(0);
			final Vector previousParents = new Vector();
				IRunnableWithProgress task = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) 
					{
						Vector results = loadPreviousParents(items, 2, newTagLabel, monitor);
						if (results != null) {
							previousParents.addAll(results);
						}
					}
				};
				
				try {
					parent.getSite().getWorkbenchWindow().run(false, false, task);
					
					for (int i = 0; i < selectedItems.size(); i++) {
							item = (SentenceItem) selectedItems.get(i);
							SentenceItem potentialParent = new SentenceItem();
							potentialParent.getPreviousParents().addAll(previousParents);
							potentialParent.setText(newTagLabel);
							potentialParent.setType(2);
							potentialParent.getChildren().add(item);
							items.add(potentialParent);
							item.getFigure().setSelected(false);
							item.setParent(potentialParent);
					}	
					commitChange();
					drawGraph(false);
				} catch (Exception e) {
					e.printStackTrace();
				}				
		} else {
			ItemChoosingDialog nm = new ItemChoosingDialog(page.getShell(), parent.sentence, selectedItems) {
				public void doPost() 
				{
					// In the dialog path, the first type 2 item in items whose text equals the
					// chosen value becomes the new parent of each dialog item. Each old parent
					// records the item as an ex-child, the item records the old parent as an
					// ex-parent, and preceding items that the dialog knows are linked with it as
					// mutual ex-siblings. With no match nothing is re-parented.
					for (int i = 0; i < me.items.size(); i++) {
						SentenceItem tagItem = (SentenceItem) me.items.get(i);
						if (tagItem.getType() == 2 && tagItem.getText().equals(getSelectedItem())) {
							for (int j = 0; j < getItems().size(); j++) {
								SentenceItem oldParent = ((SentenceItem) getItems().get(j)).getParent();
								SentenceItem item = ((SentenceItem)getItems().get(j));
								if (oldParent != null) {
									// old parent considers this one an ex-child
									oldParent.getChildren().remove(item);
									oldParent.getExChildren().add(item);
									//item considers this its ex-parent
									item.getExParents().add(oldParent);
									//old parent may need to be deleted in terms of Visible and GridPanel
									removeEmptyContainers(oldParent);
								}
								// tagItem (in global items vector) considers this one its child
								tagItem.getChildren().add(item);
								// previous siblings should consider me their ex-sibling
								item.setParent(tagItem);
								SentenceItem temp = getPreviousItem(item);
								while (temp != null) {
									if (getItemsHashMap().containsKey(temp)) {
										temp.getExSiblings().add(item);
										item.getExSiblings().add(temp);
									}
									temp = getPreviousItem(temp);
								}
							}
							tagItem.setVisible(true);
							me.setDirty(true);
							me.parent.fireDirtyChange();
			
							break;
						}
			
					}
			
					// Removing the s from the tables
					for (int i = 0; i < getItems().size(); i++) {
						me.items.remove((SentenceItem)getItems().get(i));
					}
					commitChange();
					
					/*** Needs to draw the graph ***/
					drawGraph();
				}
			};
			nm.setAddMode(true);
			nm.setEditMode(ItemChoosingDialog.TAG_MODE);	
			nm.setSuggestedItems(suggestedNames);
			nm.setItemsMap(allTags);
			nm.open();
		}	
	}
	
	final void tagEditingAction(Vector selectedItems)
	{
		SentenceItem item;
		
		if (selectedItems == null || selectedItems.size() == 0) {
			return;
		}
		// Suggestions come from the distinct children of the selected items; if none of them has
		// children, no dialog opens.
		Vector children = new Vector();
		Vector group;
		for (int i = 0; i < selectedItems.size(); i++) {
			group = ((SentenceItem)selectedItems.get(i)).getChildren();
			if (group != null) {
				for (int j = 0; j < group.size(); j++) {
					item = (SentenceItem) group.get(j);
					if (! children.contains(item)) {
						children.add(item);
					}
				}
			}
		}
		
		if (children.size() == 0) {
			return;
		}
		
		Vector suggestedNames = new Vector(((SentenceItem)children.get(0)).getPreviousParents());
		
		// Get intersection of all previous parents of items since they can all have the same parent
		for (int i = 0; suggestedNames != null && suggestedNames.size() > 0 && i < children.size(); i++) {
			item = (SentenceItem) children.get(i);
			if (item.getPreviousParents() == null) {
				suggestedNames.clear();
			} else {
				suggestedNames.retainAll(item.getPreviousParents());
			}
		}
		
		ItemChoosingDialog nm = new ItemChoosingDialog(page.getShell(), parent.sentence, selectedItems) {
			public void doPost() 
			{
				SentenceItem oldParent;
				SentenceItem currentItem;
				int itemDeleted = 0;
				
				for (int i = 0; i < me.items.size(); i++) {
					SentenceItem tagItem = (SentenceItem) me.items.get(i);
					if (tagItem.getType() == 2 && tagItem.getText().equals(getSelectedItem())) {
						//hash map items
						for (int j = 0; j < getItems().size(); j++) {
							// Items whose current parent is type 2 are never moved: a different
							// tag sets itemDeleted, which also skips every later such item, and
							// the matching tag itself needs no move. Items under any other parent
							// are moved under the match, with the same ex-child, ex-parent and
							// ex-sibling bookkeeping as in tagAddingAction.
							currentItem = (SentenceItem)getItems().get(j);
							oldParent = currentItem.getParent();
							
							if (oldParent.getType() == 2) {
								//there may have been a new item added to or deleted from the list
								if ((! tagItem.equals(oldParent)) || (itemDeleted == 1)) {
									//There's been an item deleted. Set a flag and skip merging
									itemDeleted = 1; //this tagItem is a new one, and the item belongs
													 //to a different tag.
									continue;
								}		
								// No point in doing anything if the new tag is the old tag.
								if (tagItem.equals(oldParent)) {
									continue;
								} 							
							}
							
							//old parent considers this one an ex-child
							oldParent.getChildren().remove(currentItem);
							oldParent.getExChildren().add(currentItem);
							//item considers this its ex-parent
							currentItem.getExParents().add(oldParent);
							//old parent may need to be deleted in terms of Visible and GridPanel
							removeEmptyContainers(oldParent);
							// tagItem (in global items vector) considers this one its child						
							tagItem.getChildren().add(currentItem);
							//	previous siblings should consider me their ex-sibling
							currentItem.setParent(tagItem);
							
							SentenceItem temp = getPreviousItem(currentItem);
							
							while (temp != null) {
								if (getItemsHashMap().containsKey(temp)) {
									temp.getExSiblings().add(currentItem);
									currentItem.getExSiblings().add(temp);
								}
								temp = getPreviousItem(temp);
							}
						}
						tagItem.setVisible(true);
						me.setDirty(true);
						me.parent.fireDirtyChange();
						break;
					}
				}
				commitChange();

				/*** Needs to draw the graph ***/
				drawGraph();
			}
		};
		nm.setAddMode(false);
		nm.setEditMode(ItemChoosingDialog.TAG_MODE);
		nm.setSuggestedItems(suggestedNames);
		nm.setItemsMap(allTags);
		// The current name is preset only for a single selection.
		if (selectedItems.size() == 1) {
			nm.setCurrentValue(((SentenceItem) selectedItems.get(0)).getText());
		}
		nm.open();
	}

	Vector makeGroupsOfLabels (Vector selectedItems)
	{
		Vector groups = new Vector();
		Vector roots = new Vector();
		
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			if (item.getParent() == null) {
				roots.add(item);
			}
		}

		// Swap-based sort by figure x; a pair where either item has no figure is left as it is.
		for (int i = 0; i < roots.size(); i++) {
			for (int j = i; j < roots.size(); j ++) {
				SentenceItem left = (SentenceItem) roots.get(i);
				SentenceItem right = (SentenceItem) roots.get(j);
				if (left.getFigure() != null && right.getFigure() != null) {
					if (left.getFigure().getBounds().x > right.getFigure().getBounds().x) {
						roots.set(i, right);
						roots.set(j, left);
					}
				}
			}
		}
		
		Vector group = new Vector();
		groups.add(group);
		for (int i = 0; i < roots.size(); i++) {
			SentenceItem item = (SentenceItem) roots.get(i);
			if (!selectedItems.contains(item)) {
				group = new Vector();
				groups.add(group);
			} else {
				group.add(item);
			}
		}
		
		
		for (Iterator i = groups.iterator(); i.hasNext();) {
			Vector tester = (Vector) i.next();
			if (tester != null && tester.size() == 0) {
				i.remove();
			}
		}
		return groups;
	}
	
	/**
	 * Wraps each run of adjacent selected top-level items in a new type 3 parent. Every selected
	 * item must have a figure, because the sort reads its bounds.
	 */
	final void labelAddingAction(Vector selectedItems)
	{
		SentenceItem item, item2;
		
		if (selectedItems == null || selectedItems.size() == 0) {
			return;
		}
		
		/* Sort the selectedItems from left to right */
		for (int i = 0; i < selectedItems.size(); i++) {
			for (int j = i; j < selectedItems.size(); j ++) {
				item = (SentenceItem) selectedItems.get(i);
				item2 = (SentenceItem) selectedItems.get(j);
				if (item.getFigure().getBounds().x > item2.getFigure().getBounds().x) {
					selectedItems.set(i, item2);
					selectedItems.set(j, item);
				}
			}
		}
		
		/* For each family */
		
		/* 	Group constituents of that family into groups of contiguous nodes by
		 * 	checking for selectedItems membership */
			Vector groups = makeGroupsOfLabels(selectedItems);
		/*  Get common previous parents of each contiguous group */
			Vector list;
			// allUnique holds when every group's intersection of previous parents has exactly one
			// name; each group then gets that name without a dialog.
			boolean allUnique = true;
			Vector commonParents = new Vector();
			for (int i = 0; i < groups.size(); i++) {
				list = (Vector) groups.get(i);
				Vector suggested = new Vector (((SentenceItem)list.get(0)).getPreviousParents());
				for (int j = 0; suggested != null && suggested.size() > 0 && j < list.size(); j++) {
					item = (SentenceItem) list.get(j);
					if (item.getPreviousParents() == null) {
						suggested.clear();
					} else {
						suggested.retainAll(item.getPreviousParents());
					}
				}
				commonParents.add(suggested);
				if (suggested.size() != 1) {
					allUnique = false;
				}
			}
		/*  If a group has only one parent then add it that parent */
			if (allUnique) {
				for (int j = 0; j < commonParents.size(); j ++) {
					final String newLabel = (String) ((Vector)commonParents.get(j)).get(0);
					
					// An unknown automatic name is offered for the label vocabulary, but the label
					// is created whatever the answer.
					if (!allLabels.containsKey(newLabel)) {
						String message = MessageFormat.format(SentencePlugin.getResourceString("ParserPage.AddAutoChosenLabelQuestion"), new String[] {newLabel}); //$NON-NLS-1$
						if (MessageDialog.openQuestion(parent.getSite().getShell(), SentencePlugin.getResourceString("ParserPage.AddUnknownLabelTitle"), message)) { //$NON-NLS-1$
			
							NewItemDialog nm = new NewItemDialog(parent.getSite().getShell(), allLabels, ItemChoosingDialog.LABEL_MODE, newLabel) {
									public void doPost() { }
							};
							nm.open();
						} 
					}
					
					final Vector previousParents = new Vector();
					IRunnableWithProgress task = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) 
						{
							Vector results = loadPreviousParents(items, 3, newLabel, monitor);
							if (results != null) {
								previousParents.addAll(results);
							}
						}
					};
					
					try {
						parent.getSite().getWorkbenchWindow().run(false, false, task);
					
						SentenceItem item3 = new SentenceItem();
						item3.setText( newLabel );
						item3.setType( 3 );
						item3.getPreviousParents().addAll(previousParents);
						items.add(item3);
						
						list = (Vector)groups.get(j);
						SentenceItem suggestedParent = item3;
						// Group members become the new label's children in left-to-right order and
						// are deselected.
						for (int k = 0; k < list.size(); k++) {
							SentenceItem suggestedChild = (SentenceItem)list.get(k);
							suggestedParent.getChildren().add(suggestedChild);
							suggestedChild.setParent(suggestedParent);							
							suggestedChild.getFigure().setSelected(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// One snapshot covers all groups, so a single undo removes every label added here.
				commitChange();
				drawGraph(false);
			} else {
				// Otherwise the suggestions are the names common to all groups, and a new label
				// with the dialog's chosen text is put over each group.
				Vector suggestedNames = new Vector((Vector)commonParents.get(0));

				for (int i = 0; i < commonParents.size(); i++) {
					suggestedNames.retainAll((Vector)commonParents.get(i));
				}
		
				ItemChoosingDialog nm = new ItemChoosingDialog(page.getShell(), parent.sentence, groups) {
					public void doPost() 
					{
						// First create one tentative parent for each of the groups
						Vector list;
						SentenceItem item;
						SentenceItem child;

						// Group now contains [A B] C D [E F] G [H] I
						for (int i = 0; i < getItems().size(); i++) {
							// Each item here is a group; its parent is a new label of the chosen
							//  name, added to the global items vector
							item = new SentenceItem();
							item.setText(getText());
							item.setType(3);
							// Previous parents for the chosen name are loaded per group, with no
							// progress monitor.
							Vector previousParents = loadPreviousParents(me.items, 3, getText(), null);
							if (previousParents != null) {
								item.getPreviousParents().addAll(previousParents);
							}
							me.items.add(item);
							
							list = (Vector) getItems().get(i);
							
							for (int j = 0; j < list.size(); j ++) {
								child = ((SentenceItem) list.get(j));
	
								// item (in items vector) considers this one its child
								item.getChildren().add(child);
								child.setParent(item);
							}
							item.setVisible(true);
						}
						me.setDirty(true);
						me.parent.fireDirtyChange();
						commitChange();
						drawGraph(false);
					}
				};
				nm.setAddMode(true);
				nm.setEditMode(ItemChoosingDialog.LABEL_MODE);
				nm.setSuggestedItems(suggestedNames);
				nm.setItemsMap(allLabels);
				nm.open();			
			}
	}
	
	final void labelEditingAction(Vector selectedItems)
	{
		SentenceItem item;
		Vector suggestedNames = new Vector();
		
		if (selectedItems == null || selectedItems.size() == 0) {
			return;
		}
		Vector children = new Vector();
		Vector group;
		
		for (int i = 0; i < selectedItems.size(); i++) {
			group = ((SentenceItem)selectedItems.get(i)).getChildren();
			for (int j = 0; j < group.size(); j++) {
				item = (SentenceItem) group.get(j);
				// Suggestions are seeded from the first child with a non-empty list and then
				// intersected with every child's list, so one child with no previous parents
				// empties them.
				if (suggestedNames.size() == 0) {
					suggestedNames.addAll(item.getPreviousParents());
				}
				children.add(item);
			}
		}
		
		for (int i = 0; i < children.size(); i++) {
			item = (SentenceItem) children.get(i);
			if (item.getPreviousParents() == null) {
				suggestedNames.clear();
			} else {
				suggestedNames.retainAll(item.getPreviousParents());
			}
		}
		
		ItemChoosingDialog nm = new ItemChoosingDialog(page.getShell(), parent.sentence, selectedItems) {
			public void doPost() 
			{
				SentenceItem child;
				SentenceItem oldParent, currentItem;
				
				for (int i = 0; i < getItems().size(); i++) {
					SentenceItem mergeItem = (SentenceItem) getItems().get(i);
					// The merge target is the first dialog item of type 3 whose text equals the
					// chosen value; with no such item nothing changes and no snapshot is taken.
					if (mergeItem.getType() == 3 && mergeItem.getText().equals(getSelectedItem())) {
						
						for (int j = 0; j < me.items.size(); j++) {
							currentItem = (SentenceItem)me.items.get(j);
							if (currentItem.equals(mergeItem)) {
								continue;
							}
							Vector movedChildren = new Vector(currentItem.getChildren());
							for (int k = 0; k < movedChildren.size(); k++) {
								child = (SentenceItem) movedChildren.get(k);
								oldParent = child.getParent();
								if (oldParent != null) {
									// old parent considers this one an ex-child
									oldParent.getChildren().remove(child);
									oldParent.getExChildren().add(child);
									//item considers this its ex-parent
									child.getExParents().add(oldParent);
									//old parent may need to be deleted in terms of Visible and GridPanel
									removeEmptyContainers(oldParent);
									
									mergeItem.getChildren().add(child);
									// item considers this its child
									child.setParent(mergeItem);
								}
							}
							removeEmptyContainers(currentItem);
						}


						for (int j = 0; j < getItems().size(); j++) {
							currentItem = (SentenceItem)getItems().get(j);
							oldParent = currentItem.getParent();							
							if (oldParent.getType() == 3) {
								//there may have been a new item added to or deleted from the list
								if (! mergeItem.equals(oldParent)) {
									//There's been an item deleted. Skip it
									continue;
								}		
							} 							
							
							//old parent considers this one an ex-child
							oldParent.getChildren().remove(currentItem);
							oldParent.getExChildren().add(currentItem);
							//item considers this its ex-parent
							currentItem.getExParents().add(oldParent);
							//old parent may need to be deleted in terms of Visible and GridPanel
							removeEmptyContainers(oldParent);
							
							mergeItem.getChildren().add(currentItem);
							//item considers this its child
							currentItem.setParent(mergeItem);
						}
						mergeItem.setVisible(true);
						me.setDirty(true);
						me.parent.fireDirtyChange();
						commitChange();
						drawGraph();
						break;
					}
				}
			}
		};
		nm.setAddMode(false);
		nm.setEditMode(ItemChoosingDialog.LABEL_MODE);
		nm.setSuggestedItems(suggestedNames);
		nm.setItemsMap(allLabels);
		if (selectedItems.size() == 1) {
			nm.setCurrentValue(((SentenceItem) selectedItems.get(0)).getText());
		}
		nm.open();
	}
	
	public Composite createPageControls (Composite composite) 
	{
		// Builds a grid composite without margins holding a FigureCanvas whose content figure is
		// parserPanel; the renderer later fills that panel.
		page = new Composite(composite, SWT.NONE);
		GridLayout pageLayout = new GridLayout();
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0;
		page.setLayout(pageLayout);
				
		parserCanvas = new FigureCanvas(page); 
		parserCanvas.setBackground(bgColor);
		GridData contentGD = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
		parserCanvas.setLayoutData(contentGD);
		ScrollPane scrollPane = new ScrollPane();		
		parserPanel = new Figure();
		parserCanvas.setContents(parserPanel);
		
		marquee = new RectangleFigure() {
			/**
			 * @see org.eclipse.draw2d.Figure#getToolTip()
			 */
			public IFigure getToolTip() {
				return null;				
			}
		};

		// The marquee starts hidden; setFocusTo moves, sizes and shows it.
		marquee.setOpaque(false);
		marquee.setBorder(new FocusBorder());
		marquee.setLocation(new Point(400, 400));
		marquee.setVisible(false);		
		mmml = new ParserMouseMoveListener(marquee, this);
		
		// The panel gets both the marquee listener and the drag tracker, while drawGraph attaches
		// the figure listeners to each rendered figure.
		parserPanel.add (marquee);
		parserPanel.addMouseListener(mmml);
		parserPanel.addMouseMotionListener(mmml);
		parserPanel.addMouseListener(dragListener);
		parserPanel.addMouseMotionListener(dragListener);
		
		//Context menu for parserCanvas
		MenuManager mgr = new MenuManager("#parser_context_menu"); //$NON-NLS-1$
		// The menu is emptied before every showing and rebuilt for the figure under the cursor,
		// whose display location is converted to canvas coordinates. Type 2 and 3 items get
		// complete, type 1 items get find, and all three get hide and detail edit; anything else
		// leaves the menu empty.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) 
			{
				org.eclipse.swt.graphics.Point loc = parserCanvas.toControl(parserCanvas.getDisplay().getCursorLocation());
				
				IFigure figure = parserPanel.findFigureAt(loc.x, loc.y);
				if (figure == null) {
					return;
				}
				if (!(figure instanceof NLUFigure)) {
					return;
				}
				NLUFigure nlu = (NLUFigure) figure;
				SentenceItem item = me.getItemFromFigure(nlu);
				if (item == null) {
					return;
				}
				
				if (item.getType() == 2 ) {
					mgr.add(me.completeAction);
					mgr.add(parent.hideAction);
					mgr.add(parent.detailEditAction);
				} else if (item.getType() == 3) {
					mgr.add(me.completeAction);
					mgr.add(parent.hideAction);
					mgr.add(parent.detailEditAction);
				} else if (item.getType() == 1) {
					mgr.add(me.findAction);
					mgr.add(parent.hideAction);
					mgr.add(parent.detailEditAction);
				}
			}
		});
		parserCanvas.setMenu(mgr.createContextMenu(parserCanvas));
		
		// The renderer receives the panel and marquee here; drawGraph supplies the colors and
		// sizes on each call.
		renderer = new ParseRenderer();
		renderer.setParserPanel(parserPanel);
		renderer.setMarquee(marquee);
		
		WorkbenchHelp.setHelp(parserCanvas, "com.ibm.nlutools.editor.doc.parse_page");
		
		return page;
	}
	
	/**
	 * Selects every top-level item between two clicked top-level items, then starts
	 * labelAddingAction on them. Each end is reduced to its leftmost leaf through first children,
	 * and the chain is walked left from the origin leaf and, if the target is not found, right.
	 * Every node passed is climbed to its top-level item, and each figure on the panel is set
	 * selected or unselected to match.
	 */
	private boolean selectBetween (NLUFigure originFigure, NLUFigure targetFigure) 
	{
		SentenceItem origin, target;
		Vector itemsToSelect = new Vector();
		
		// Word figures, items with parents, identical ends and ends the chain does not connect all
		// return false, which leaves the selection to the caller.
		if (originFigure instanceof WordFigure || targetFigure instanceof WordFigure) {
			return false;
		}
		
		origin = originFigure.getItem();
		target = targetFigure.getItem();
		
		if (origin != null && origin.getParent() == null && target != null && target.getParent() == null && !origin.equals(target)) {
			itemsToSelect.add(origin);
			itemsToSelect.add(target);
		} else {
			return false;
		}
		
		SentenceItem mover = origin;
		while (mover.getChildren().size() > 0) {
			mover = (SentenceItem) mover.getChildren().get(0);
		}
		origin = mover;
		
		mover = target;
		while (mover.getChildren().size() > 0) {
			mover = (SentenceItem) mover.getChildren().get(0);
		}
		target = mover;
		
		
		Vector sequence = new Vector();
		mover = origin;
		// Example: roots R1 over w1 w2, R2 over w3, R3 over w4, with R3 clicked while R1 is
		// selected. Walking left from w4 passes w3, w2 and then w1, the target leaf; their
		// top-level items R2 and R1 join R3, so all three are selected and offered one label.
		while (!(sequence.contains(target)) && (mover.getLeftNode() != null)) {
			mover = mover.getLeftNode();
			sequence.add(mover);
		}
		
		if (!sequence.contains(target)) {
			sequence.clear();
			mover = origin;
			while (!(sequence.contains(target)) && (mover.getRightNode() != null)) {
				mover = mover.getRightNode();
				sequence.add(mover);
			}		
			
			if  (!sequence.contains(target)) {
				return false;
			}
		} 
		
		SentenceItem tester;
		for (int i = 0; i <  sequence.size(); i++) {
			tester = (SentenceItem) sequence.get(i);
			while (tester.getParent() != null) {
				tester = (SentenceItem) tester.getParent();
			}
			if (!itemsToSelect.contains(tester)) {
				itemsToSelect.add(tester);
			}
		}
		
		List parserChildren = parserPanel.getChildren();
		NLUFigure currentFigure;
		for (int i = 0; i < parserChildren.size(); i++) {
			IFigure child;
			
			child = (IFigure) parserChildren.get(i);
			if (child != null && child instanceof NLUFigure) {
				currentFigure = (NLUFigure) child;
				if (itemsToSelect.contains(currentFigure.getItem())) {
					currentFigure.setSelected(true);
				} else {
					currentFigure.setSelected(false);
				}
				currentFigure.repaint();
			}
		}
		
		labelAddingAction(itemsToSelect);
		return true;
	}
	
	private void createFigureListeners() {
		this.figureMouseListener = new MouseListener() {
			public void mousePressed (MouseEvent e) {
				boolean multiselect;
				
				// Ctrl toggles the clicked figure. A plain click first moves focus to the clicked
				// item without scrolling; a left click on an unselected figure while exactly one
				// other figure is selected lets selectBetween select everything between them and
				// start adding a label. Otherwise, a click on an unselected figure clears all
				// other selections, while a click on an already selected one keeps them.
				multiselect = ((e.getState() & SWT.CTRL) != 0) ? true : false;
				
				NLUFigure figure = (NLUFigure) e.getSource();
				
				SentenceItem newFocusedItem = null;
				boolean found = false;
				for (int i = 0; !found && i < items.size(); i++) {
					SentenceItem item = (SentenceItem) items.get(i);
					if (item.getFigure() != null && item.getFigure().equals(figure)) {
						found = true;
						newFocusedItem = item;
					}
				}
				if (found) {
					me.focusedItem = newFocusedItem;
				}
				// When no item owns the figure, the previous focus is shown again.
				setFocusTo(focusedItem, false);
				
				if (!multiselect) {
					List parserChildren = parserPanel.getChildren();
					NLUFigure currentFigure;
					int selected = 0;
					NLUFigure originFigure = null;
					for (int i = 0; i < parserChildren.size(); i++) {
						IFigure child = (IFigure) parserChildren.get(i);
						if (child != null && child instanceof NLUFigure) {
							currentFigure = (NLUFigure) child;
							if (!currentFigure.equals(figure) && currentFigure.isSelected()) {
								selected++;
								originFigure = currentFigure;
							}
						}
					}
					boolean betweenSelected = false;
					if (e.button == 1 && !figure.isSelected()) {
						if (selected == 1) {
							System.out.println("two click found!");
							betweenSelected = me.selectBetween(figure, originFigure);
						}
					}
					if (!betweenSelected && !figure.isSelected()) {
						for (int i = 0; i < parserChildren.size(); i++) {
							IFigure child = (IFigure) parserChildren.get(i);
							if (child instanceof NLUFigure) {
								currentFigure = (NLUFigure) child;
								currentFigure.setSelected(false);
								currentFigure.repaint();
							}
						}
					
					}
					figure.setSelected(true);
					figure.repaint();
				} else {
					figure.setSelected(!figure.isSelected());
					figure.repaint();
				}	
			}
			public void mouseReleased(MouseEvent e) {
				mmml.mouseReleased(e);
			}
			public void mouseDoubleClicked(MouseEvent e) {
				NLUFigure figure = (NLUFigure) e.getSource();
				SentenceItem item = me.getItemFromFigure(figure);
				me.doubleClickAction(item);
			}		
		};	
		
		this.figureMouseMotionListener = new MouseMotionListener() {
			public void mouseDragged (MouseEvent e) {
				System.out.println("figure.mouseDragged, button = " + e.button + "(" + e.x + "," + e.y + ")");
				if (mmml.dragInProgress()) {
					mmml.mouseDragged(e);
				}
			}
			public void mouseEntered (MouseEvent e) { }
			public void mouseExited (MouseEvent e) { }
			public void mouseHover (MouseEvent e) { }
			public void mouseMoved (MouseEvent e) { }
		};
		
		// The drag tracker is made here, before the canvas exists, so createPageControls can
		// attach it to the panel.
		dragListener = new ParserDragDropTracker(me);
		
	}
	
	//Lays out and draws the graph
	public void drawGraph() 
	{
		drawGraph(true);
	}
	
	/**
	 * Pushes the current colors and sizes to the renderer on every call, so preference changes
	 * show after a redraw. The drag target background is the RGB complement of the selection
	 * color: (255, 200, 0) gives (0, 55, 255).
	 */
	public void drawGraph(boolean autoScroll) 
	{				
		parserCanvas.setBackground(bgColor);
		
		renderer.setBadConnectionColor(badConnectionColor);
		renderer.setBorderColor(borderColor); 
		renderer.setSelectionColor(selectionColor);
		renderer.setTagColor(tagColor);
		renderer.setLabelColor(labelColor);
		renderer.setTextColor(textColor);
		Display display = parent.getSite().getShell().getDisplay();
		Color color = new Color(display, 255 - selectionColor.getRed(), 255 - selectionColor.getGreen(), 255 - selectionColor.getBlue());
		renderer.setDragTargetBG(color);
		Color white = ColorConstants.white;
		renderer.setDragTargetFG(white);

		renderer.setLevelHeight(levelHeight);
		renderer.setWordTagHeight(wordTagHeight);
		renderer.setMarginHeight(marginHeight);
		renderer.setMarginWidth(marginWidth);
		renderer.setWordSpacing(wordSpacing);
		
		renderer.drawGraph(items);	
		
		// After rendering, every NLUFigure on the panel gets the click, motion and drag listeners.
		List parserChildren = parserPanel.getChildren();
		for (int i = 0; i < parserChildren.size(); i++) {
			IFigure currentFigure;
			
			currentFigure = (IFigure) parserChildren.get(i);
			if (currentFigure instanceof NLUFigure) {
				((NLUFigure)currentFigure).addMouseListener(figureMouseListener);
				((NLUFigure)currentFigure).addMouseMotionListener(figureMouseMotionListener);
				((NLUFigure)currentFigure).addMouseListener(dragListener);
				((NLUFigure)currentFigure).addMouseMotionListener(dragListener);
			}
		}
		// A focused item without a figure hands focus to its parent, one level only; autoScroll
		// decides whether the canvas scrolls to it.
		if (focusedItem != null) {
			if (focusedItem.getFigure() == null && focusedItem.getParent() != null) {
				focusedItem = focusedItem.getParent();
			}
			setFocusTo(focusedItem, autoScroll);
		}
	}	

	public void dataChanged() 
	{
		// Reloads from the sentence, which also resets the dirty flag and the undo history.
		obtainSentenceData();
	}	
	
	/*
	 * copy() and paste() need the tree converter to work
	 */
	public void copy()
	{
		// Writes the graph, wrapped under an artificial ROOT by makeTree, as TreeUtil's TBI text
		// to the clipboard; errors are printed, and the clipboard is always disposed.
		Display display = parent.getSite().getShell().getDisplay();
		Clipboard clipboard = new Clipboard(display);
		
		try {
			Tree rootTree = (Tree) makeTree(items);
			String stringText = TreeUtil.getTBI(rootTree);		
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new Object[] { stringText }, new Transfer[]{textTransfer});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clipboard.dispose();
		}
	}
	
	/**
	 * Replaces the graph with a TBI tree from the clipboard. The tree must match the classed text
	 * exactly as in obtainSentenceData and pass the structural checks below; any failure leaves
	 * the page unchanged.
	 */
	public void paste()
	{
		Display display = parent.getSite().getShell().getDisplay();
		Clipboard clipboard = new Clipboard(display);
		Tree newTree = null;
		
		String classedText = null;
		try {			
			String stringTBI = ((String)clipboard.getContents(TextTransfer.getInstance()));
			if (stringTBI != null) {
				newTree = TreeUtil.parseTBI(stringTBI);
			} 
			classedText = (String) parent.sentence.get("CLASSED_TEXT");			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clipboard.dispose();
		}
		
		
		// Nothing happens when the clipboard has no text, parsing yields no tree, or the sentence
		// has no classed text.
		if (newTree == null || classedText == null) { return; }
		
		IProgressMonitor monitor = new NullProgressMonitor();
		
		Vector resultItems = new Vector();
		SentenceItem resultItem = null;
		Vector resultTrees = new Vector();

		boolean errorFound = false;
		Tree rootTree = null;

		// Check that the pasted tree is in sync with the classed text
		StringTokenizer classedTokens = null;
						
		Vector treeWords = new Vector();
		if (classedText != null) {
			classedTokens = new StringTokenizer(classedText);
			while (classedTokens.hasMoreTokens()) {
				treeWords.add(classedTokens.nextToken());
			}
		}
		rootTree = newTree;
		monitor.subTask(SentencePlugin.getResourceString("ParserPage.Parsing,_verifying_and_rendering_graph_15"));
		addWords (rootTree, resultItems, resultTrees);
		
		if (classedTokens != null) {
			errorFound = (resultItems.size() == 0);
			if (!errorFound && resultItems.size() != treeWords.size()) {
				// Try seeing if the lengths only differ by a "."
				resultItem = (SentenceItem) resultItems.get(resultItems.size() - 1);
				if (!(resultItems.size() - 1 == treeWords.size() && resultItem.getText().equals("."))) {
					errorFound = true;
				}
			}
			for (int i = 0; ((!errorFound) && (i < treeWords.size())); i++) {
				resultItem = (SentenceItem) resultItems.get(i);
				String treeWord = (String) treeWords.get(i);
				if (!resultItem.getText().equals(treeWord)) {
					errorFound = true;
				}
			}
		}
		
		if (! errorFound) {
			addTagLabel (rootTree, resultItems, resultTrees);
			
			// Reject trees with words under labels, or tags that don't own exactly one word
			SentenceItem possibleWIP;
			// A type 3 item other than ROOT may not have type 1 children, and a type 2 item needs
			// exactly one child, of type 1; the first violation aborts the paste with only a
			// console message.
			for (int j = 0; j < resultItems.size(); j++) {
				possibleWIP = (SentenceItem) resultItems.get(j);
				Vector children = possibleWIP.getChildren();
				if (children != null) {
					if (possibleWIP.getType() == 3 &&
							! possibleWIP.getText().equals("ROOT")) {
						for (int k = 0; k < children.size(); k++) {
							SentenceItem child = (SentenceItem)children.get(k);
							if (child != null && child.getType() == 1) {
								System.out.println("Found a word under a label (" + possibleWIP.getText() + "), aborting");
								return;
							}
						}
					} 
					if (possibleWIP.getType() == 2) {
						if (children.size() != 1) {
							System.out.println("Not just one child on tag (" + possibleWIP.getText() + ")");
							return;
						} else {
							SentenceItem child = (SentenceItem)children.get(0);
							if (child == null) {
								System.out.println("Child of tag (" + possibleWIP.getText() + ") null, aborting");
								return;
							} else if (child.getType() != 1) {
								System.out.println("Child of tag (" + possibleWIP.getText() + ") not word, aborting");
								return;
							}
						}
					}
				}
			}
			// Remove the top level ROOT nodes
			for (Iterator i = resultItems.iterator(); i.hasNext();) {
				resultItem = (SentenceItem) i.next();

				if (resultItem.getText().equals("ROOT")) {
					if (resultItem.getParent() == null) {
						Vector children = resultItem.getChildren();
						for (int k = 0; k < children.size(); k++) {
							((SentenceItem) children.get(k)).setParent(null);
						}
						children.clear();
						i.remove();
					}
				}
			}
			
			// focusedItem is picked before items is replaced, and the drawGraph call below applies
			// the focus again.
			if (resultItems.size() > 0) {
				focusedItem = (SentenceItem) resultItems.get(0);
				setFocusTo(focusedItem);
			}
		
			items = resultItems;
			
			// Each label or tag spelling missing from the vocabulary maps is offered for adding,
			// one question per item.
			for (int i = 0; i < items.size(); i++) {
				SentenceItem item = (SentenceItem) items.get(i);
				// Offer to add unknown tags and labels to the vocabulary
				if (item.getType() == 3) {
					final String newLabel = item.getText();
					
					if (!allLabels.containsKey(newLabel)) {
						String message = MessageFormat.format(SentencePlugin.getResourceString("ParserPage.ModelReturnedUnknownLabel"), new String[] {newLabel}); //$NON-NLS-1$
						if (MessageDialog.openQuestion(parent.getSite().getShell(), SentencePlugin.getResourceString("ParserPage.AddUnknownLabelTitle"), message)) { //$NON-NLS-1$
							
							NewItemDialog nm = new NewItemDialog(parent.getSite().getShell(), allLabels, ItemChoosingDialog.LABEL_MODE, newLabel) {
									public void doPost() { }
							};
							nm.open();
						}
					}

				} else if (item.getType() == 2) {
					final String newTag = item.getText();

					if (!allTags.containsKey(newTag)) {
						String message = MessageFormat.format(SentencePlugin.getResourceString("ParserPage.ModelReturnedUnknownTag"), new String[] {newTag}); //$NON-NLS-1$
						if (MessageDialog.openQuestion(parent.getSite().getShell(), SentencePlugin.getResourceString("ParserPage.AddUnknownLabelTitle"), message)) { //$NON-NLS-1$
							
							NewItemDialog nm = new NewItemDialog(parent.getSite().getShell(), allTags, ItemChoosingDialog.TAG_MODE, newTag) {
									public void doPost() { }
							};
							nm.open();
						}
					}
				}
			}
		
			// The paste is recorded as one undoable step.
			commitChange();
			drawGraph();
		}
	}

	
	/**
	 * Selects every item that has a figure; focus and history are untouched.
	 */
	protected void selectAll() 
	{
		SentenceItem item;
		NLUFigure figure;
		
		for (int i = 0; i < items.size(); i++) {
			item = (SentenceItem) items.get(i);
			figure = item.getFigure();
			if (figure != null) {
				figure.setSelected(true);
				figure.repaint();
			}
		}
	}
	
	/**
	 * Deep-copies a graph in two passes. The first makes one new item per source item at the same
	 * index, copying text, type, level, visibility, previous parents and a clone of the figure
	 * that points back at the new item; the second maps parent, left, right and child references
	 * through the source index. Example: source [A, B] with B's parent A at index 0 gives B's copy
	 * the copy of A as parent. References to items outside sourceItems are dropped.
	 */
	private void copyItems (Vector sourceItems, Vector targetItems)
	{
		for (int i = 0; i < sourceItems.size(); i++) {
			SentenceItem sourceItem = (SentenceItem) sourceItems.get(i);
			SentenceItem item = new SentenceItem();
			item.getPreviousParents().addAll(sourceItem.getPreviousParents());
			NLUFigure figure = sourceItem.getFigure();
			if (figure != null) {
				NLUFigure nlu = (NLUFigure) figure.clone();
				if (nlu != null) {
					nlu.setItem(item);
					item.setFigure(nlu);
				}
			}
			item.setLevel(sourceItem.getLevel());
			item.setText(sourceItem.getText());
			item.setType(sourceItem.getType());
			item.setVisible(sourceItem.isVisible());
			targetItems.add(item);
		}
		
		for (int i = 0; i < sourceItems.size(); i++) {
			SentenceItem sourceItem = (SentenceItem) sourceItems.get(i);
			SentenceItem item = (SentenceItem) targetItems.get(i);

			if (sourceItem.getParent() != null) {
				int index = sourceItems.indexOf(sourceItem.getParent());
				if (index != -1) {
					item.setParent((SentenceItem) targetItems.get(index));
				}
			}
			if (sourceItem.getLeftNode() != null) {
				int index = sourceItems.indexOf(sourceItem.getLeftNode());
				if (index != -1) {
					item.setLeftNode((SentenceItem) targetItems.get(index));
				}
			}
			if (sourceItem.getRightNode() != null) {
				int index = sourceItems.indexOf(sourceItem.getRightNode());
				if (index != -1) {
					item.setRightNode((SentenceItem) targetItems.get(index));
				}
			}
			for (int j = 0; j < sourceItem.getChildren().size(); j++) {
				int index = sourceItems.indexOf((SentenceItem) sourceItem.getChildren().get(j));
				if (index != -1) {
					item.getChildren().add((SentenceItem) targetItems.get(index));
				}
			}
		}
	}
	
	/**
	 * Marks the page dirty unless this is the first snapshot (empty history at position -1, as at
	 * load), then appends a deep copy of items.
	 */
	public void commitChange() 
	{
		if (history.size() != 0 || historyPosition != -1) {
			DIRTY = true;
			parent.fireDirtyChange();
		}
		Vector snapShot = new Vector();
		copyItems(items, snapShot);
		// Any redo tail is cut before appending: 5 snapshots at position 2 lose entries 3 and 4,
		// and the new one lands at index 3 with position 3.
		while (history.size() != (historyPosition + 1)) {
			history.remove(history.size() - 1);
		}
		history.add(snapShot);
		historyPosition++;	
		
		// Any edit ends the current model results, so revert is unavailable until new ones are
		// set.
		modelResults = null;
		modelIndex = -1;
		
		// Undo and redo enablement is updated only while this page is shown, using the same page
		// test as the preference listener.
		if (parent.currentPage == 1) {
			parent.undoAction.setEnabled(canUndo());
			parent.redoAction.setEnabled(canRedo());
		} else if (! parent.NEPageActive && parent.currentPage == 0) {
			parent.undoAction.setEnabled(canUndo());
			parent.redoAction.setEnabled(canRedo());
		}		
	}
	
	protected void undo()
	{
		// Precondition canUndo. The snapshot is copied rather than used, so later edits never
		// alter the history.
		items = new Vector();
		copyItems((Vector)history.get(historyPosition - 1), items);

		historyPosition--;	
		// Focus falls back to the first restored item when the old focused item is not in the
		// restored list.
		if (focusedItem == null || (items.size() > 0 && !items.contains(focusedItem))) {
			focusedItem = (SentenceItem) items.get(0);
		}
		drawGraph();		
	}
	
	protected void redo()
	{
		// Precondition canRedo; mirrors undo one step forward.
		items = new Vector();
		copyItems((Vector)history.get(historyPosition + 1), items);

		historyPosition++;	
		if (focusedItem == null || (items.size() > 0 && !items.contains(focusedItem))) {
			focusedItem = (SentenceItem) items.get(0);
		}		
		drawGraph();		
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public Vector getItems()
	{
		return items;
	}
	
	/**
	 * Turns the forest into one tree for saving and copying, or returns null with a console
	 * message when no item is top-level. It works on a deep copy, so hanging the copies under the
	 * new ROOT leaves items untouched.
	 */
	final Tree makeTree (Vector sourceItems) 
	{
		int rootCount = 0;
		
		for (int i = 0; i < sourceItems.size(); i++) {
			SentenceItem sourceItem = (SentenceItem) sourceItems.get(i);
			if (sourceItem != null && sourceItem.getParent() == null) {
				rootCount++;
			}
		}
		
		if (rootCount == 0) {
			System.out.println("Error saving parse model tree -- couldn't find root node(s)");
			return null;
		}
		
		Vector copiedSourceItems = new Vector();
		copyItems (sourceItems, copiedSourceItems);
		
		/* A tree is constructed from the forest by adding an artificial
		 * root. */
		SentenceItem root = new SentenceItem();
		// The artificial root is a type 3 item named ROOT; obtainSentenceData and paste strip it
		// again, and the SentenceItem is returned as the Tree.
		root.setText("ROOT");
		root.setType(3);
		
		for (int i = 0; i < copiedSourceItems.size(); i++) {
			SentenceItem sourceItem = (SentenceItem) copiedSourceItems.get(i);
			if (sourceItem != null && sourceItem.getParent() == null) {
				sourceItem.setParent(root);
				root.getChildren().add(sourceItem);
			}
		}
		
		/*  Sort the root's children from left to right */
		Vector sortingChildren = root.getChildren();
		// Top-level items are ordered by figure x so the saved tree reads left to right; a pair
		// lacking a figure keeps its places.
		for (int i = 0; i < sortingChildren.size(); i++) {
			for (int j = i; j < sortingChildren.size(); j ++) {
				SentenceItem left = (SentenceItem) sortingChildren.get(i);
				SentenceItem right = (SentenceItem) sortingChildren.get(j);
				NLUFigure l_figure;
				NLUFigure r_figure;
				
				l_figure = left.getFigure();
				r_figure = right.getFigure();
				
				boolean shouldSwap = false;
					// Sort by figure bounds
					if (l_figure != null && r_figure != null) {
						if (l_figure.getBounds().x > r_figure.getBounds().x) {
							shouldSwap = true;
						}
					}
				if (shouldSwap) {
					sortingChildren.set(i, right);
					sortingChildren.set(j, left);
				}
			}
		}
		
		return root;
	}

	/**
	 * Collects type 2 items missing from allTags and type 3 items missing from allLabels; both
	 * maps must already be loaded.
	 */
	private Vector findUnknownItems(Vector someItems) 
	{
		Vector result = new Vector();
		
		if (someItems != null) {
			for (int i = 0; i < someItems.size(); i++) {
				SentenceItem item = (SentenceItem) someItems.get(i);
				if (item != null) {
					if (item.getType() == 2) {
						if (!allTags.keySet().contains(item.getText())) {
							result.add(item);
						}
					} 
					if (item.getType() == 3) {
						if (!allLabels.keySet().contains(item.getText())) {
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Does nothing unless dirty. Unknown tag and label spellings are added to the vocabulary
	 * first, after an optional confirmation; then the tree from makeTree is written with status
	 * EDITED, the dirty flag is cleared, and the sentence list is notified.
	 */
	public void save(IProgressMonitor monitor)
	{
		if (isDirty()) {
			try {
				final Vector unknownItems = findUnknownItems(items);
				
				final IPreferenceStore store = SentencePlugin.getDefault().getPreferenceStore();
				// The prompt appears only while parse_prompt_additem is true; the dialog's toggle
				// writes back to that key, so the user can turn the prompt off.
				boolean promptForNewItems = store.getBoolean ("parse_prompt_additem");

				if (unknownItems.size() > 0) {
					// A one-element array lets the Runnable passed to syncExec report a cancel
					// back; only CANCEL stops the save, which leaves the page dirty.
					final boolean[] cancelSave = new boolean[1];
					cancelSave[0] = false;
					
					if (promptForNewItems) {
						parent.getSite().getShell().getDisplay().syncExec(new Runnable() { 
							public void run() {
								String message = MessageFormat.format(SentencePlugin.getResourceString("ParserPage.NewVocabItemsFoundMsg"), new String[] { String.valueOf(unknownItems.size()) }); //$NON-NLS-1$								
								int answer = MessageDialogWithToggle.openOkCancelConfirm(parent.getSite().getShell(), SentencePlugin.getResourceString("ParserPage.NewVocabItemsFoundTitle"), message, SentencePlugin.getResourceString("ParserPage.NewVocabItemsFoundToggleMsg"), true, store, "parse_prompt_additem").getReturnCode(); //$NON-NLS-1$
								switch (answer) {
								case IDialogConstants.OK_ID:
									break;	//returns false
								case IDialogConstants.CANCEL_ID:
									cancelSave[0] = true;
									break;
								default:
									break;	//returns false
								}									
							}
						});
					}
					
					if (cancelSave[0]) {
						return;
					} 
				}
				
				if (monitor == null) { monitor = new NullProgressMonitor(); }
		    	// Total work is one unit per unknown item plus one for writing the tree: 3 unknown
		    	// items make 4 units.
		    	monitor.beginTask(SentencePlugin.getResourceString("ParserPage.Saving_parse_model_tree_to_database_65"), 1 + unknownItems.size()); //$NON-NLS-1$

				if (monitor instanceof SubProgressMonitor) {
					monitor.subTask("");	//clears the sub task label
				}
				/* Add unknown tags and labels to the vocab table */
				for (int i = 0; i < unknownItems.size(); i++) {
					SentenceItem item = (SentenceItem) unknownItems.get(i);
					// A failed vocabulary add is skipped but still counts as worked.
					try {
						if (item != null && item.getType() == 2) {
							if (!allTags.keySet().contains(item.getText())) {
								parent.sentence.getData().addVocab("PARSE_TREE", item.getText(), 2, new String());
								allTags.put(item.getText(), new String());
							}
						} else if (item != null && item.getType() == 3) {
							if (!allLabels.keySet().contains(item.getText())) {
								parent.sentence.getData().addVocab("PARSE_TREE", item.getText(), 3, new String());
								allLabels.put(item.getText(), new String());
							}
						}
					} catch (DataAccessException e) { 
						// just skip it
					}
					monitor.worked(1);
				}
				Tree tree = makeTree(items);
				// When makeTree finds no top-level item, nothing is written and the page stays
				// dirty.
				if (tree != null) {
					try {
						parent.sentence.set("PARSE_TREE", tree);
						parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS","EDITED");	
						DIRTY = false;
						
						HashMap results = new HashMap();
						results.put("PARSE_TREE", tree);
						results.put("PARSE_TREE_STATUS", "EDITED");
						parent.input.getList().sentenceChanged(results);
						
					} catch (DataAccessException e) {
						e.printStackTrace();
					}
				}
				monitor.worked(1);
				monitor.done();
			} catch (Exception e) { 
				System.out.println("Error saving parse model tree!");
				e.printStackTrace();
			}			
		}
	}

	public boolean isDirty() 
	{
		return DIRTY;
	}

	public void setInitialized(boolean initialized) 
	{
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Only sets the flag; callers such as the dialogs call parent.fireDirtyChange themselves.
	 */
	public void setDirty(boolean dirty) 
	{
		this.DIRTY = dirty;
	}

	/**
	 * Writes a status straight to the sentence and the properties page, without touching the dirty
	 * flag or the undo history.
	 */
	protected void setStatus (String status) 
	{
		// No point in setting if there are no items
		if (items != null && items.size() > 0) {
			// No point if there isn't a model either
			if (!parent.ambiguous.contains("PARSE_TREE")) {
				try {
					parent.sentence.set("PARSE_TREE_STATUS", status);
					parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS", status, false);
				} catch (DataAccessException e) { /* let's not bother the user with it. */ }
			}
		}
	}	
}
