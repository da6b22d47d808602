package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;
import com.ibm.voicetools.grammar.testtool.JGramTest;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;

public class NamedEntityPage implements ISentencePage {

	HashMap allClasses;

	private boolean DIRTY = false;

	private boolean initialized = false;

	private NamedEntityPage me = null;

	private RectangleFigure marquee = null;

	private FigureCanvas parserCanvas;

	private IFigure parserPanel;

	private Composite page = null;

	Vector items = null;

	SentencePropertiesEditor parent = null;

	// The item that currently has the focus (for selection and
	// manipulation)
	SentenceItem focusedItem = null;

	// Preferences variables
	private Color bgColor = null;
	private Color selectionColor;
	private Color entityColor;
	private Color badConnectionColor;
	private Color goodConnectionColor;
	private Color textColor;
	private int marginWidth = -1;
	private int marginHeight = -1;
	private int wordSpacing = -1;

	// The MouseMotion Listener
	NamedEntityMouseMoveListener mmml;

	// Listener for the clicking of figures
	public MouseListener figureMouseListener;

	public MouseMotionListener figureMouseMotionListener;

	private NamedEntityDragDropTracker dragListener;

	// Used to track changes (for undo/redo)
	private Vector initialItems;

	private Vector history;

	private int historyPosition;

	String context = null;

	// List of actions
	private Vector actions = null;

	// Information for modeling
	Vector modelResults = null;

	int modelIndex = -1;

	// The renderer
	private NamedEntityRenderer renderer = null;

	// The listener for preference changes
	private IPropertyChangeListener preferencesListener;

	// Actions presented to the user
	Action findSelectedItemsAction = null;

	Action generateAction = null;

	Action completeAction = null;
	
	Action revertAction = null;

	/**
	 * Creates a new instance of <code>NamedEntityPage</code>
	 */
	public NamedEntityPage(final SentencePropertiesEditor e) {
		super();
		parent = e;
		items = new Vector();
		history = new Vector();
		initialItems = new Vector();
		me = this;
		allClasses = null;
		initializePreferences();
		createFigureListeners();
		createActions();
		preferencesListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				initializePreferences();
				// Only redraws when this page is the visible one (page index 1). Otherwise the new
				// preferences take effect on the next draw.
				if (e.currentPage == 1) {
					drawGraph();
				}
			}
		};
		IPreferenceStore store = SentencePlugin.getDefault()
				.getPreferenceStore();
		store.addPropertyChangeListener(preferencesListener);
	}

	/**
	 * Removes any required listeners
	 */
	public void dispose() {
		// Unregisters the preference listener so the plugin's store no longer calls back into this
		// disposed page.
		if (preferencesListener != null) {
			SentencePlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(preferencesListener);
		}
	}

	/**
	 * Loads up current values for color and store-related preferences
	 */
	private void initializePreferences() {
		// Colours are replaced only when the stored string parses. Otherwise the previous colour,
		// or null on first load, remains.
		Display disp = parent.getSite().getShell()
				.getDisplay();
		IPreferenceStore store = SentencePlugin.getDefault()
				.getPreferenceStore();
		RGB rgb = SentencePlugin.stringToRGB(store
				.getString("namedentity_bgcolor"));
		if (rgb != null)
			bgColor = new Color(disp, rgb);
		rgb = SentencePlugin.stringToRGB(store
				.getString("namedentity_bordercolor"));
		if (rgb != null)
			goodConnectionColor = new Color(disp, rgb);
		rgb = SentencePlugin.stringToRGB(store
				.getString("namedentity_entitycolor"));
		if (rgb != null)
			entityColor = new Color(disp, rgb);
		rgb = SentencePlugin
				.stringToRGB(store
						.getString("namedentity_newgroupingcolor"));
		if (rgb != null)
			badConnectionColor = new Color(disp, rgb);
		rgb = SentencePlugin
				.stringToRGB(store
						.getString("namedentity_selectioncolor"));
		if (rgb != null)
			selectionColor = new Color(disp, rgb);
		rgb = SentencePlugin.stringToRGB(store
				.getString("namedentity_textcolor"));
		if (rgb != null)
			textColor = new Color(disp, rgb);
		marginHeight = store
				.getInt("namedentity_marginheight");
		marginWidth = store
				.getInt("namedentity_marginwidth");
		wordSpacing = store
				.getInt("namedentity_wordspacing");
	}

	/**
	 * Wraps the text
	 * 
	 * @param stringIn
	 *            Original string
	 * @param maxWidth
	 *            Max width of text
	 */
	public String wordWrap(String stringIn, int maxWidth) {
		StringTokenizer st = new StringTokenizer(stringIn);
		StringBuffer sb = new StringBuffer();
		int currentWidth = 0;
		while (st.hasMoreTokens()) {
			String nextWord = st.nextToken();
			if (nextWord == null || nextWord.length() == 0)
				continue;
			int len = nextWord.length();
			// Widths count characters of words only, ignoring the spaces between them. With
			// maxWidth 10, "hello world again" becomes "hello world" then a line break then
			// "again": 5+5=10 still fits, while 10+5 does not. A single word longer than maxWidth
			// still goes on its own line whole.
			if (currentWidth + len > maxWidth) {
				sb.append('\n');
				currentWidth = len;
			} else
				currentWidth += len;
			sb.append(nextWord);
			sb.append(' ');
		}
		// trim removes only the outer trailing space. The space left before each inserted line
		// break stays in the text.
		return sb.toString().trim();
	}

	/**
	 * @return Returns the actions.
	 */
	public Vector getActions() {
		return actions;
	}

	/**
	 * Called when the user presses the right arrow key
	 * 
	 * @param selecting
	 *            Whether the right key was pressed in combination with the
	 *            shift key
	 */
	final void right(boolean selecting) {
		if (focusedItem == null || focusedItem.getRightNode() == null)
			return;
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

	/**
	 * Called when the user presses the left arrow key
	 * 
	 * @param selecting
	 *            Whether the left key was pressed in combination with the shift
	 *            key
	 */
	final void left(boolean selecting) {
		if (focusedItem == null || focusedItem.getLeftNode() == null)
			return;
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

	/**
	 * Get all the selected items
	 * 
	 * @return The selected <code>SentenceItems</code>
	 */
	final Vector getSelectedItems() {
		Vector ret = new Vector();
		if (items == null)
			return ret;
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			NLUFigure figure = item.getFigure();
			if (figure != null && figure.isSelected())
				ret.add(item);
		}
		return ret;
	}

	/**
	 * Creates all actions contained in the page
	 */
	private void createActions() {
		// Create all the actions
		actions = new Vector();
		Action action;
		String label;
		// Finds selected items
		label = SentencePlugin
				.getResourceString("ParserPage.Find_selected_items_31"); //$NON-NLS-1$
		findSelectedItemsAction = new NamedEntityPageFindSelectedItemsAction(this, label);
		//
		findSelectedItemsAction
				.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.findselecteditems");
		actions.add(findSelectedItemsAction);
		String complete = SentencePlugin.getResourceString("ClasserPage.Revert_to_Text_in_Database_11");
		label = SentencePlugin.getResourceString(complete);
		generateAction = new NamedEntityPageRevertToTextAction(this, label);
		//
		generateAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.generate");
		actions.add(generateAction);
		//
		completeAction = new NamedEntityPageQueryModelAction(this, SentencePlugin.getResourceString("classerpage.complete"));
		//
		completeAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.complete");
		actions.add(completeAction);
		
		revertAction = new NamedEntityPageRevertAction(this, SentencePlugin.getResourceString("classerpage.revert"));
		revertAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.revert");
		actions.add(revertAction);
		
		// Moves focus right
		action = new NamedEntityPageRightAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.right");
		actions.add(action);
		//
		action = new NamedEntityPageRightSelectingAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.right.selecting");
		actions.add(action);
		// Moves focus left
		action = new NamedEntityPageLeftAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.left");
		actions.add(action);
		//
		action = new NamedEntityPageLeftSelectingAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.left.selecting");
		actions.add(action);
		// Selects the currently focused item
		action = new NamedEntityPageToggleSelectionAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.select");
		actions.add(action);
		// Deletes the selected items
		action = new NamedEntityPageDeleteAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.delete");
		actions.add(action);
		//
		action = new NamedEntityPageGroupOrEditAction(this);
		//
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.namedentity.enter");
		actions.add(action);
	}

	/**
	 * Recursively flattens the given class tree into
	 * <code>SentenceItem</code>s, linking each word to its enclosing entity
	 * 
	 * @param selectedItems
	 *            The Vector the items are added to
	 * @param t
	 *            The class tree to recurse through
	 * @param current
	 *            The current enclosing entity (if any)
	 */
	final void recurseAndAdd(Vector selectedItems, Tree t, SentenceItem current) {
		if (selectedItems == null || t == null)
			return;
		// If this is an entity, record it
		SentenceItem currentMax = current;
		// Only class nodes become entities. The structural labels "word", "ROOT" and "!S!" are
		// skipped, so their words attach to the nearest real entity above them, or to none.
		if (t.getType() == 3
				&& t.getText() != null
				&& !t.getText().equals("word")
				&& !t.getText().equals("ROOT")
				&& !t.getText().equals("!S!")) {
			// Each entity is added before the words beneath it, so the flat list reads entity, its
			// words, next entity, and so on. Entities themselves get no parent link here, even
			// when nested.
			currentMax = new SentenceItem(t.getText());
			currentMax.setType(3);
			selectedItems.add(currentMax);
		}
		// Just keep going to find the other class entities
		Vector children = t.getChildren();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				recurseAndAdd(selectedItems, (Tree) children.get(i),
						currentMax);
			}
		}
		else if (t.getType() == 1
				&& t.getText() != null
				&& t.getText().trim().length() > 0) {
			SentenceItem newValue = new SentenceItem(t.getText());
			newValue.setType(1);
			// Words get a parent only when an enclosing entity exists. Top-level words stay
			// ungrouped.
			if (current != null) {
				newValue.setParent(current);
				current.getChildren().add(newValue);
			}
			selectedItems.add(newValue);
		}
	}
	/**
	 * Checks if selected items can be dragged into a grouping
	 * 
	 * @param source
	 *            The parent of the items to add
	 * @param target
	 *            The entity to add these items to
	 */
	public boolean canDragInto(SentenceItem source, SentenceItem target) {
		if (source == null || target == null)
			return false;
		// Dragging is allowed only for an ungrouped word dropped onto an entity that is its
		// immediate left or right neighbour.
		if (source.getType() != 1)
			return false;
		if (target.getType() != 3)
			return false;
		// Already in a group currently
		if (source.getParent() != null)
			return false;
		if (source.getLeftNode() != null
				&& source.getLeftNode().equals(target))
			return true;
		if (source.getRightNode() != null
				&& source.getRightNode().equals(target))
			return true;
		return false;
	}

	/**
	 * Rebuilds the model as ungrouped words from the text of the sentence
	 * 
	 * @throws Exception
	 */
	final void revertToClassedText(IProgressMonitor monitor) throws Exception {
		Object ret = null;
		try {
			ret = parent.sentence.get("TEXT");
		} catch (Exception e) {
			return;
		}
		// Any TEXT value that is not a String, including null, throws. dataChanged catches this
		// and leaves the page empty.
		if (ret instanceof String) {
			items.clear();
			if (monitor == null)
				monitor = new NullProgressMonitor();
			StringTokenizer st = new StringTokenizer((String) ret);
			monitor.beginTask(SentencePlugin
			  .getResourceString("NamedEntityPage.Generating_empty_named_entity_model_from_text_1"), st //$NON-NLS-1$
							.countTokens());
			// For each word, add a new SentenceItem and a modeling association
			// with all previous parents in (in case we're reverting after the
			// fact)
			while (st.hasMoreTokens()) {
				String nextWord = st.nextToken();
				SentenceItem item = new SentenceItem();
				item.setType(1);
				item.setText(nextWord);
				// Passing the partially built list lets repeated words reuse the previous parents
				// found for their first occurrence.
				Vector temp = loadPreviousParents(items, nextWord,
						1, null);
				item.getPreviousParents().addAll(temp);
				items.add(item);
				monitor.worked(1);
			}
			monitor.done();
			DIRTY = true;
			parent.getSite().getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					parent.fireDirtyChange();
				}
			});
		} else
			throw new Exception();
	}

	/**
	 * Queries the DB for all places a given entity might have previously
	 * resided
	 * 
	 * @param items
	 *            Existing items already inside the page
	 * @param spelling
	 *            The actual text of the entity/word
	 * @param type
	 *            The type of the <code>SentenceItem</code> whose previous
	 *            info we want
	 * @return The previous info
	 */
	final Vector loadPreviousParents(Vector items, String spelling, int type,
			IProgressMonitor monitor) {
		Vector ret = new Vector();
		if (monitor == null)
			monitor = new NullProgressMonitor();
		// Returns null rather than an empty Vector for a null spelling. Callers that add the
		// result to a list depend on spellings never being null.
		if (spelling == null)
			return null;
		// A word or entity already seen on the page reuses that item's previous parents, which
		// avoids a repeated database query for repeated words. The result is a fresh Vector, so
		// callers may modify it.
		if (items != null)
			for (int i = 0; i < items.size(); i++) {
				SentenceItem next = (SentenceItem) items.get(i);
				if (next.getType() == type && next.getText().equals(spelling))
					return new Vector(next.getPreviousParents());
			}
		String taskString = SentencePlugin
		.getResourceString("ClasserPage.Querying_database_for_previous_parents_of__4") //$NON-NLS-1$
				+ spelling;
		monitor.beginTask(taskString, -1);
		// Query the database
		Collection v = null;
		try {
			v = parent.sentence.getData().getExtensionParentVocab("CLASS_TREE", spelling,
					type);
			for (VocabResult vr : (Collection<VocabResult>) v) {
				if (vr.getSpelling() == null || vr.getSpelling().equals("ROOT"))
					continue;
				// If it's a word, get it's entity from the table and recurse
				if (type == 1
						&& vr.getType() != 3) {
					Vector v2 = loadPreviousParents(items, vr
							.getSpelling(), 2, null);
					for (int demi = 0; v2 != null && demi < v2.size(); demi++) {
						if (!ret.contains(v2.get(demi)))
							ret.add(v2.get(demi));
					}
				} else if (!ret.contains(vr.getSpelling())) {
					// An entity name that fails isValidEntity is still returned here; only a
					// warning is printed. getCommonGroups filters such names out later.
					if (!isValidEntity(vr.getSpelling()))
						System.err
								.println("Warning: Entity \"" + vr.getSpelling() + "\" contains illegal characters");
					ret.add(vr.getSpelling());
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		monitor.done();
		return ret;
	}

	/**
	 * Updates the list of acceptable classes for this sentence Editor
	 * 
	 * @throws DataAccessException
	 */
	private void updateDictionary() throws DataAccessException {
		// The class dictionary is loaded once and cached. It maps each entity name to its
		// description, wrapped at 50 characters, or to an empty string when there is none. ROOT is
		// excluded.
		if (allClasses != null)
			return;
		Collection c = parent.sentence.getData().getVocab("CLASS_TREE", 3);
		allClasses = new HashMap();
		for (VocabResult vr : (Collection<VocabResult>) c) {
			String next = vr.getSpelling();
			if (next == null || next.equals("ROOT"))
				continue;
			String desc = null;
			if (vr.getDescription() != null
					&& vr.getDescription().trim().length() != 0)
				desc = wordWrap(vr.getDescription(), 50);
			else
				desc = new String();
			allClasses.put(next, desc);
		}
	}

	/**
	 * Checks that the Tree accurately reflects the original sentence
	 * 
	 * @param t
	 *            The tree to check
	 * @param s
	 *            The sentence text
	 */
	private boolean checkTreeAgainstText(Tree t, String s) {
		// A missing tree or text is treated as a mismatch, which sends dataChanged into rebuilding
		// plain words from the text.
		if (t == null || s == null)
			return false;
		// Recursively recurse through the Tree and find all leaves
		Vector recursedItems = new Vector();
		recurseAndAdd(recursedItems, t, null);
		// Convert the original text to an array of the leaves
		StringTokenizer st = new StringTokenizer(s);
		int numLeaves = st.countTokens();
		String bits[] = new String[numLeaves];
		for (int i = 0; i < numLeaves; i++)
			bits[i] = st.nextToken();
		// Finds the collection of words interior to the recursed items
		int nodeLeaves = 0;
		for (int i = 0; i < recursedItems.size(); i++) {
			if (((SentenceItem) recursedItems.get(i)).getType() == 1)
				nodeLeaves++;
		}
		// The tree is accepted only if it has the same number of words as the text and they match
		// token by token. For example, the text "fly to boston" matches a tree with leaves fly,
		// to, boston in that order, but not boston, to, fly.
		if (numLeaves == nodeLeaves) {
			String bits2[] = new String[numLeaves];
			int position2 = 0;
			boolean success = true;
			for (int i = 0; success && i < recursedItems.size(); i++) {
				SentenceItem nextItem = (SentenceItem) recursedItems.get(i);
				if (nextItem.getType() == 1) {
					// Compares each word of the text against the tree's words in order
					if (!bits[position2++].equals(nextItem.getText()))
						success = false;
				}
			}
			// If they're all the same it should be successful
			if (success)
				return true;
		}
		return false;
	}

	/**
	 * Invoke on refresh
	 */
	public synchronized void dataChanged() {

		items = new Vector();
		DIRTY = false;
		Object ret = null;
		context = null;
		if (parent.sentence != null) {
			try {
				// Updates the dictionary
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						parent.getSite().getShell()
								.getDisplay().syncExec(new Runnable() {
									public void run() {
										parserPanel.setEnabled(true);
									}
								});
						if (monitor == null)
							monitor = new NullProgressMonitor();
						monitor
								.beginTask(
										SentencePlugin
												.getResourceString("ClasserPage.Updating_named_entity_model_page_7"), //$NON-NLS-1$
										-1);
						try {
							updateDictionary();
							// Nothing is loaded while the class tree is
							// ambiguous
							boolean validTree = false;
							// While the class tree is ambiguous, nothing is loaded and the page
							// stays empty.
							if (!parent.ambiguous.contains("CLASS_TREE")) {
								Tree entityTree = null;
								String sentenceText = null;
								try {
									entityTree = (Tree) parent.sentence
											.get("CLASS_TREE");
								} catch (Exception e) {
									System.out
											.println("Error loading CLASS_TREE");
								}
								try {
									sentenceText = (String) parent.sentence
											.get("TEXT");
								} catch (Exception e) {
									System.out.println("Error loading TEXT");
								}
								if (entityTree != null
										&& entityTree instanceof Tree) {
									validTree = checkTreeAgainstText(
											entityTree, sentenceText);
								}
								if (validTree) {
									// Get a Vector of all the parents and words
									// in a flat 1-dimensional array
									Vector allNodes = new Vector();
									// Keeps track of nodes for which we already
									// have parents
									Vector previouslyTrackedNodes = new Vector();
									recurseAndAdd(allNodes, entityTree, null);
									// First go through and track down previous
									// parents for all
									// the leaves and connect these parent
									// tracking lists with the appropriate
									// nodes.
									for (int i = 0; i < allNodes.size(); i++) {
										SentenceItem nextItem = (SentenceItem) allNodes
												.get(i);
										IProgressMonitor subMonitor = new SubProgressMonitor(
												monitor, 1);
										if (nextItem.getType() == 1) {
											Vector parents = loadPreviousParents(
													previouslyTrackedNodes,
													nextItem.getText(),
													1,
													subMonitor);
											nextItem.getPreviousParents()
													.addAll(parents);
											previouslyTrackedNodes
													.add(nextItem);
										}
									}
									// Then track the entities that have
									// children
									for (int i = 0; i < allNodes.size(); i++) {
										SentenceItem nextItem = (SentenceItem) allNodes
												.get(i);
										if (nextItem.getType() == 3
												&& nextItem.getChildren()
														.size() > 0) {
											previouslyTrackedNodes
													.add(nextItem);
										}
									}
									items = allNodes;
								} else {
									try {
										IProgressMonitor subMonitor = new SubProgressMonitor(
												monitor, 1, 4);
										revertToClassedText(subMonitor);
									} catch (Exception e) {
										items.clear();

									}
								}
							}
						} catch (DataAccessException e) {
						}
						monitor.done();
					}
				};
				parent.getSite().getWorkbenchWindow().run(
						true, false, runnable);
				// Set up the focus of the graph
				if (items != null && items.size() > 0) {
					focusedItem = (SentenceItem) items.get(0);
					setFocusTo(focusedItem);
					Object status = parent.sentence
							.get("CLASS_TREE_STATUS");
					if (status != null && status instanceof String) {
						String statusText = (String) status;
						// Opening a sentence whose status is <NONE> or UNVERIFIED marks it
						// LOOKEDAT, both in the properties page and through sentenceChanged.
						if (statusText.equals("<NONE>")
								|| statusText
										.equals("UNVERIFIED")) {
							parent.propertiesPage
									.setPropertyValue(
											"CLASS_TREE_STATUS",
											"LOOKEDAT");
							HashMap map = new HashMap();
							map
									.put(
											"CLASS_TREE_STATUS",
											"LOOKEDAT");
							parent.sentenceChanged(map);
						}
					}
				} else
					focusedItem = null;
				// This snapshot is the reference isDirty compares against until the next save.
				initialItems = new Vector();
				copyItems(items, initialItems);
				history = new Vector();
				// Prevents user from undo'ing past condition where everything
				// looks
				// correct
				historyPosition = -1;
				commitChange();
				initialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the <code>SentenceItem</code> corresponding to the given GEF
	 * Model
	 * 
	 * @return The <code>SentenceItem</code>
	 */
	public SentenceItem getItemFromFigure(NLUFigure model) {
		if (model == null || items == null)
			return null;
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			if (model.equals(item.getFigure()))
				return item;
		}
		return null;
	}

	/**
	 * Draws focus to a given item
	 * 
	 * @param item
	 *            The <code>SentenceItem</code> that we want to focus on.
	 */
	public void setFocusTo(SentenceItem item) {
		setFocusTo(item, true);
	}

	/**
	 * Draws focus to a given item
	 * 
	 * @param item
	 *            The <code>SentenceItem</code> that we want to focus on.
	 * @param scroll
	 *            Whether to scroll the item into view
	 */
	public void setFocusTo(SentenceItem item, boolean scroll) {
		// The item must not be null. When it has no figure, the marquee and the scroll position
		// are left unchanged.
		NLUFigure model = item.getFigure();
		if (model != null) {
			Rectangle r = model.getBounds();
			// The marquee is 4 pixels wider than the figure on every side. For example, bounds
			// (10, 20, 30, 15) give a marquee at (6, 16) of size 38 by 23.
			marquee.setLocation(new Point(r.x - 4, r.y - 4));
			marquee.setSize(r.width + 8, r.height + 8);
			marquee.setVisible(true);
			// Makes sure that the item is visible
			if (scroll) {
				Point currentTopLeft = parserCanvas.getViewport()
						.getViewLocation();
				Rectangle view = parserCanvas.getViewport().getBounds();
				Rectangle currentVisible = new Rectangle(currentTopLeft.x,
						currentTopLeft.y, view.width, view.height);
				// Scrolls only when either corner of the figure falls outside the visible area.
				if (!currentVisible.contains(r.x, r.y)
						|| !currentVisible.contains(r.x + r.width, r.y
								+ r.height)) {
					parserCanvas.scrollTo(r.x, r.y);
				}
			}
		}
	}

	/**
	 * Checks if the user can safely delete al the selected items
	 * 
	 * @param v
	 *            Vector of <code>SentenceItem</code>s to test
	 * @return Returns whether it's OK to delete them
	 */
	final boolean okToDelete(Vector v) {
		// Deletion is allowed only for entities currently on the page. A null or empty list, or
		// any word in it, disables it.
		if (v == null || v.size() == 0)
			return false;
		for (int i = 0; i < v.size(); i++) {
			SentenceItem next = (SentenceItem) v.get(i);
			if (items == null || !items.contains(next))
				return false;
			if (next.getType() != 3)
				return false;
		}
		return true;
	}

	/**
	 * Deletes these items from the model
	 * 
	 * @param v
	 *            The <code>SentenceItem</code>s slated for deletion
	 */
	final void deleteItems(Vector v) {
		// For every item, remove its leaf nodes and connect the node's
		// parent to the leaf node (i.e. the parent and leaf don't lose
		// any connectivity)
		for (int i = 0; i < v.size(); i++) {
			SentenceItem next = (SentenceItem) v.get(i);
			SentenceItem myParent = next.getParent();
			Vector myKids = next.getChildren();
			// Children of a deleted entity move up to its parent, or become ungrouped when it had
			// none, so no word is lost.
			for (int j = 0; j < myKids.size(); j++) {
				((SentenceItem) myKids.get(j)).setParent(myParent);
			}
			if (myParent != null)
				myParent.getChildren().addAll(myKids);
			items.remove(next);
		}
		// When the focused item was deleted, focus moves to the first remaining item. When nothing
		// remains, the marquee is hidden.
		if (v.contains(focusedItem)) {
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
	 * Splits the selected items into runs of items that are consecutive in
	 * the page
	 * 
	 * @param selected
	 *            The selected items
	 * @return Vector of runs, each a Vector of items
	 */
	private Vector buildConsecutiveWordGrouping(Vector selected) {
		// Splits a selection into runs that are contiguous in page order. For example, with items
		// A B C D and A, B, D selected, the result is [[A, B], [D]]. Unselected items only break
		// runs and are never included.
		Vector ret = new Vector();
		Vector tbis = null;
		for (int i = 0; i < items.size(); i++) {
			SentenceItem next = (SentenceItem) items.get(i);
			if (selected.contains(next)) {
				if (tbis == null) {
					tbis = new Vector();
					ret.add(tbis);
				}
				tbis.add(next);
			} else
				tbis = null;
		}
		return ret;
	}

	/**
	 * For each group, finds the candidate entities, taken from the FSGs or
	 * else from the previous parents all items of the group share
	 * 
	 * @param groups
	 *            the list of groups of <code>SentenceItem</code>s
	 * @return Vector holding the candidate entities of each group
	 */
	private Vector getCommonGroups(Vector groups) {
		Vector commonGroups = null;
		Vector result = new Vector();

		for (int i = 0; i < groups.size(); i++) {
			Vector group = (Vector) groups.get(i);
			// Candidates for each group come from FSG matches first. Only when no FSG accepts the
			// group's text does the code fall back to the previous parents shared by every item in
			// the group.
			Vector retained = fsgSuggestions(group);
			if (retained == null || retained.size() == 0) {
            retained = new Vector();
            for (int j = 0; j < group.size(); j++) {
                SentenceItem item = (SentenceItem) group.get(j);
                // The first item seeds the candidate list without duplicates. Each item, including
                // the first, then narrows it by intersection.
                if (j == 0)
                    for (int k = 0; k < item.getPreviousParents().size(); k++) {
                        String nextPrevious = (String) item.getPreviousParents().get(k);
                        if (!retained.contains(nextPrevious))
                            retained.add(new String(nextPrevious));
                    }
                retained.retainAll(item.getPreviousParents());
            }
			}
			// Invalid entity names are removed so they are never offered or auto-chosen.
			Iterator iter = retained.iterator();
			while (iter.hasNext()){
				String item = (String) iter.next();
				if (!isValidEntity(item)){
					iter.remove();
					System.out.println("Throwing out invalid entity \"" + item +"\" from the list");
				}
			}
			try {
				// The result keeps one candidate list per group at the same index, which
				// groupAddingAction relies on when pairing groups with candidates.
				result.add(i, retained);
			} catch (Exception e2) { // ignored
			}

			if (i == 0) {
				commonGroups = new Vector(retained);
			} else {
				commonGroups.retainAll(retained);
			}
		}
		return result;
	}

	/**
	 * Find the FSG suggestions
	 * 
	 * @param group
	 *            the <code>SentenceItem</code>s whose text is tested against
	 *            each FSG
	 * @return Vector containing the names of the FSGs accepting the text
	 */
	private Vector fsgSuggestions(Vector group) {
		Vector retained = new Vector();

		// FSG suggestions apply only when the project names an existing directory in "data-FSG".
		// Otherwise the result is empty and callers fall back to previous parents.
		String dataFsg = IdePlugin.getProjectProperty(parent.input.getProject(), "data-FSG");
		if (dataFsg != null && dataFsg.trim().length() != 0) {
			// is the FSGs location really a directory?
			File fileLocation = new File(dataFsg);
			if (!(fileLocation.exists() && fileLocation.isDirectory())) {
				return retained;
			}

			File[] fsgFiles = fileLocation.listFiles();
			if (fsgFiles == null) {
				return retained;
			}
		
			// The group's words are joined with single spaces to form the phrase tested against
			// each grammar.
			StringBuffer sentence = new StringBuffer();
			for (int t = 0; t < group.size(); t++) {
				SentenceItem item = (SentenceItem) group.get(t);
				if (t > 0)
					sentence.append(" ");
				sentence.append(item.getText());
			}
			String s = sentence.toString();
	
			int codePage = 0;
	
			String tempLocale = VoiceToolkitPlugin.getDefault()
					.getPreferenceStore().getDefaultString(
							"DEFAULT_LOCALE");
			VoiceToolkitLocale vtl = new VoiceToolkitLocale();
			// The code page comes from the toolkit's default locale. parseInt throws if that value
			// is not numeric.
			if (vtl != null)
				codePage = Integer.parseInt(vtl
						.getCodePageFromLocale(tempLocale));
			
	
			JGramTest testFSGs = null;
	
			// take the group of selected sentence items and loop through all the
			// FSGs
			// retaining the FSG names that match all items in the group
			for (int i = 0; i < fsgFiles.length; i++) {
	
				if ((fsgFiles[i] != null) && (fsgFiles[i].getName() != null)
						&& fsgFiles[i].getName().endsWith(".fsg")) {
	
					// here's the FSG and string to test
					String fsgFilePath = fsgFiles[i].getAbsolutePath();
	
					// One tester is created lazily, reused for every grammar file, and unloaded
					// once at the end. No tester is created when the directory holds no .fsg file.
					if (testFSGs == null) {
						testFSGs = new JGramTest();
					}
					String ret = testFSGs.TestString(fsgFilePath, s, codePage);
					if (ret.startsWith("valid")) {
						// strip off anything before the final separator
						// (directory path)
						if (fsgFilePath
								.lastIndexOf(File.separator) != -1)
							fsgFilePath = fsgFilePath
									.substring(fsgFilePath
											.lastIndexOf(File.separator) + 1);

						// strip off the trailing ".fsg" (file extension)
						fsgFilePath = fsgFilePath.substring(0, fsgFilePath
								.indexOf(".fsg"));
						fsgFilePath = fsgFilePath.toUpperCase();

						if (!retained.contains(fsgFilePath))
							retained.add(fsgFilePath);
					}
				}
	
			}
			if (testFSGs!=null)
				testFSGs.unload();

		}
		return retained;
	}

	/**
	 * Groups the selected items under new entities, choosing the entity
	 * automatically when possible and asking the user otherwise
	 * 
	 * @param selected the selected <code>SentenceItem</code>s
	 */
	public void groupAddingAction(Vector selected) {
		Vector tbiGroups = buildConsecutiveWordGrouping(selected);

		// commonGroups will contain the candidate parents of each group
		Vector commonGroups = getCommonGroups(tbiGroups);

		SentenceItem goodItem = null;

		// do the common groups make sense?
		boolean okToAutoChoose = false;

		// Auto-choosing needs exactly one candidate for every run. Otherwise the user is shown a
		// dialog.
		if (commonGroups.size() == tbiGroups.size()) {
			okToAutoChoose = true;
			for (int i = 0; i < commonGroups.size(); i++) {
				try {
					Object value = commonGroups.get(i);
					if (value == null) {
						okToAutoChoose = false;
					} else if (((Vector) value).size() != 1)
						okToAutoChoose = false;
				} catch (Exception e1) {
					okToAutoChoose = false;
				}
			}
		} else
			okToAutoChoose = false;
		if (okToAutoChoose) {
			try {
				String decidedParent = null;
				for (int i = 0; i < tbiGroups.size(); i++) {
					// the following vector will never be null
					Vector vec = (Vector) tbiGroups.get(i);
					// Each run gets its own new entity, and the words are attached as children.
					// The focus ends on the last entity created.
					goodItem = new SentenceItem();
					goodItem.setType(3);
					decidedParent = (String) ((Vector) commonGroups.get(i)).get(0);
					goodItem.setText(decidedParent);
					items.add(goodItem);

					decidedParent = goodItem.getText();
					// An auto-chosen entity missing from the dictionary is still used. The user is
					// only offered the chance to add it to the database.
					if (!allClasses.containsKey(decidedParent)) {
						// Give the option to bring up the add dialog if we don't
						// have this item in the DB (requires user valid interaction)
						boolean openDialog = false;
						openDialog = MessageDialog
								.openQuestion(
										parent.getSite().getShell(),
										SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"),
										    "The automatically chosen entity \"" + decidedParent +
										    "\" does not appear in the database. Would you like to add it now?");
						if (openDialog) {
							Window dialog = new NewAutoChosenEntityDialog(this, decidedParent,
									parent.getSite()
											.getShell(), allClasses,
									ItemChoosingDialog.CLASS_MODE, decidedParent);
							dialog.open();
						}
					}
					
					for (int j = 0; j < vec.size(); j++) {
						SentenceItem nextWord = (SentenceItem) vec.get(j);
						goodItem.getChildren().add(nextWord);
						nextWord.setParent(goodItem);
					}
				}
				if (goodItem != null) {
					focusedItem = goodItem;
					setFocusTo(focusedItem, false);
				}
				commitChange();
				drawGraph(false);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Vector vecMap = selected;
			Window dialog = new EntityAddingDialog(this, tbiGroups, page.getShell(),
					parent.sentence);
			((ItemChoosingDialog) dialog).setAddMode(true);
			((ItemChoosingDialog) dialog)
					.setEditMode(ItemChoosingDialog.CLASS_MODE);
			Vector valid = new Vector();
			try {
				// The dialog suggests only candidates shared by every run. Any failure leaves the
				// suggestions empty instead of aborting.
				for (int i = 0; i < tbiGroups.size(); i++) {
					Vector getIntersection = (Vector) commonGroups.get(i);
					if (i == 0) {
						valid = getIntersection;
					} else {
						valid.retainAll(getIntersection);
					}
				}
			} catch (Exception e1) {
				valid = new Vector();
			}
			((ItemChoosingDialog) dialog).setSuggestedItems(valid);
			((ItemChoosingDialog) dialog).setItemsMap(allClasses);
			dialog.open();
		}
	}

	/**
	 * Lets the user change the entity of the selected groups
	 * 
	 * @param selectedItems
	 *            The entities that the user is trying to edit
	 */
	final void groupEditingAction(Vector selectedItems) {
		Vector all = new Vector();
		for (int i = 0; i < selectedItems.size(); i++) {
			// Each selected entity is represented by its child words, so the suggestions come from
			// what those words could belong to.
			all.add(((SentenceItem) selectedItems.get(i)).getChildren());
		}

		Vector commonGroups = getCommonGroups(all);

		Vector vecMap = selectedItems;
		Window dialog = new EntityEditDialog(this, vecMap, page.getShell(),
				parent.sentence);
		((ItemChoosingDialog) dialog).setAddMode(false);
		((ItemChoosingDialog) dialog)
				.setEditMode(ItemChoosingDialog.CLASS_MODE);
		Vector valid = new Vector();
		try {
			for (int i = 0; i < all.size(); i++) {
				Vector getIntersection = (Vector) commonGroups.get(i);
				if (i == 0) {
					valid = getIntersection;
				} else {
					valid.retainAll(getIntersection);
				}
			}
		} catch (Exception e1) {
			valid = new Vector();
		}
		((ItemChoosingDialog) dialog).setSuggestedItems(valid);
		((ItemChoosingDialog) dialog).setItemsMap(allClasses);
		// The current name is preset only when exactly one entity is being edited.
		if (selectedItems.size() == 1)
			((ItemChoosingDialog) dialog)
					.setCurrentValue(((SentenceItem) selectedItems.get(0))
							.getText());
		dialog.open();
	}


	/* (non-Javadoc)
	 * @see com.ibm.nlutools.sentenceeditor.ISentencePage#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createPageControls(Composite input) {
		page = new Composite(input, SWT.NONE);
		GridLayout pageGridLayout = new GridLayout();
		pageGridLayout.marginHeight=0;
		pageGridLayout.marginWidth=0;
		page.setLayout(pageGridLayout);
		parserCanvas = new FigureCanvas(page);
		parserCanvas.setBackground(bgColor);
		parserCanvas.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		ScrollPane scrollPane = new ScrollPane();
		parserPanel = new Figure();
		parserCanvas.setContents(parserPanel);
		marquee = new NamedEntityMarqueeFigure(this);
		marquee.setOpaque(false);
		marquee.setBorder(new FocusBorder());
		marquee.setLocation(new Point(400, 400));
		marquee.setVisible(false);
		mmml = new NamedEntityMouseMoveListener(marquee, this);
		parserPanel.add(marquee);
		parserPanel.addMouseListener(mmml);
		parserPanel.addMouseMotionListener(mmml);
		dragListener = new NamedEntityDragDropTracker(this);
		parserPanel.addMouseListener(dragListener);
		parserPanel.addMouseMotionListener(dragListener);
		
		MenuManager contextMenu = new MenuManager("#parser_context_menu");
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(new NamedEntityContextMenuListener(this, parserCanvas));
		
		Menu menu = contextMenu.createContextMenu(parserCanvas);
		parserCanvas.setMenu(menu);
		renderer = new NamedEntityRenderer();
		renderer.setParserPanel(parserPanel);
		renderer.setAllClasses(allClasses);
		renderer.setMarquee(marquee);
		WorkbenchHelp.setHelp(parserCanvas, "com.ibm.nlutools.editor.doc.namedentity_page");
		return page;
	}

	public void copy(){
		Shell shell = parent.getSite().getShell();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try {
			Tree t  = makeTree(items);
			String tbiText = TreeUtil.getClassTreeTBI(t);
			TextTransfer transfer = TextTransfer.getInstance();
			clipboard.setContents(new Object[]{tbiText}, new Transfer[]{transfer});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally{
			clipboard.dispose();
		}
	}
	
	/**
	 * Reports whether any node in the tree has type 2.
	 */
	private boolean searchForTag (Tree t){
	    if (t==null)
	    	return false;
	    if (t.getType()==2)
	    	return true;
	    Vector children =  t.getChildren();
	    if (children!=null){
	    	for (int i = 0 ;i<children.size(); i++)
	    		if (searchForTag ((Tree)children.get(i)))
	    			return true;
	    }
	    else
	    	return false;
	    return false;
	}
	
	public void paste(){
		// Paste only replaces an existing model. An empty page ignores the clipboard.
		if (items==null || items.size() == 0)
			return;
		Shell shell = parent.getSite().getShell();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		Tree t = null;
		try {
			String	tbiText = (String) clipboard.getContents(TextTransfer.getInstance());
			// parse the clipboard
			if (tbiText!=null)
				t = TreeUtil.parseTBI(tbiText);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			clipboard.dispose();
		}
		if (t==null)
			return;
		boolean canDrop=false;
		Tree hypoTree = t;
		Object clipboardText =null;
		try {
			clipboardText = parent.sentence.get("TEXT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector tempItems = new Vector();
		IProgressMonitor monitor = new NullProgressMonitor();
		if (hypoTree instanceof Tree){
			Tree _t = hypoTree;
			//Get the text of the clipboard and the type (word/class) of each node in the tree
			//If the sequence of words and the sequence of words implied by the tree agree,
			//then the tree must be plausible. Otherwise it could include user-written
			//word types
			if (searchForTag (t))
				return;
			Vector selected = new Vector();
			recurseAndAdd(selected, _t, null);
			// Go through and track down previous parents for all the leaves and connect
			// these parent tracking lists with the appropriate nodes.
			for (int i = 0 ; i < selected.size(); i++){
				SentenceItem nextItem = (SentenceItem) selected.get(i);	
				IProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);
				if (nextItem.getType() == 1){
					Vector parents =
						loadPreviousParents(
							tempItems,
							nextItem.getText(),
							1,
							subMonitor);
					nextItem.getPreviousParents().addAll(parents);
					tempItems.add(nextItem);
				}
			}
			for (int i  = 0; i <selected.size(); i++){
				SentenceItem nextItem = (SentenceItem) selected.get(i);
				if (nextItem.getType() == 3 && nextItem.getChildren().size() > 0){
					String entity = nextItem.getText();
					// One invalid entity name aborts the whole paste with an error dialog, leaving
					// the page unchanged.
					if (!NamedEntityPage.isValidEntity(entity)){
						System.out.println("Error: Entity \"" + entity + "\" contains invalid characters.");
						Status status = new Status(Status.ERROR, "com.ibm.nlutools.sentenceeditor", 0,
								SentencePlugin.getResourceString("NamedEntityPage.An_invalid_character_was_found_in_the_entity_20"), null);
					ErrorDialog.openError(parent.getSite().getShell(),
														  SentencePlugin.getResourceString("NamedEntityPage.Invalid_character_in_entity_21"), //$NON-NLS-1$
														  SentencePlugin.getResourceString("NamedEntityPage.The_entity___22") + //$NON-NLS-1$
														  nextItem.getText() +
														SentencePlugin.getResourceString("NamedEntityPage.__caused_the_paste_to_be_aborted._23"), //$NON-NLS-1$
															status);
					return;
					}
					tempItems.add(nextItem);
				}
			}
			// When the sentence text cannot be read, the pasted tree is accepted without comparing
			// words.
			if (!(clipboardText!=null && clipboardText instanceof String)){
				//we couldn't find a definitive text to test
				canDrop = true;
			}
			else{
				String text  = (String) clipboardText;
				StringTokenizer tokens = new StringTokenizer(text);
				int numTokens = tokens.countTokens();
				String [] tokenArray = new String[numTokens];
				for (int j =0 ; j<numTokens; j++)
					tokenArray[j] = tokens.nextToken();
				int tokenLength = 0;
				for (int k = 0; k <tempItems.size(); k++){
					if (((SentenceItem)tempItems.get(k)).getType() == 1)
						tokenLength++;
				}
				// Otherwise the pasted words must equal the sentence tokens in number and order,
				// the same rule checkTreeAgainstText applies.
				if (numTokens!=tokenLength){
					//the streams are different lengths and cannot match
					canDrop = false;
				}
				else{
					String [] tokenArray2 = new String[numTokens];
					int position2= 0;
					canDrop = true;
					for (int k = 0; canDrop && k < tempItems.size(); k++){
						SentenceItem nextItem = (SentenceItem) tempItems.get(k);
						if (nextItem.getType()==1){
							//the streams mismatch; the tree does not match
							if (!(tokenArray[position2++].equals(nextItem.getText())))
								canDrop = false;
						}
					}
				}
			}
		}
		if (canDrop){
			// The pasted items replace the page wholesale. The list holds words first, then
			// entities with children, so entities without words are discarded.
			items = tempItems;
			if (tempItems != null && tempItems.size()>0){
				focusedItem = (SentenceItem)items.get(0);
				setFocusTo(focusedItem);
			}
			for (int j =0 ; j < items.size(); j++){
				SentenceItem nextItem =(SentenceItem)items.get(j);
				if (nextItem != null && nextItem.getType() == 3){
					String tagName = nextItem.getText();
					if (!allClasses.containsKey(tagName)){
						boolean openDialog = false;
						//Only warn the user if there aren't any with this spelling in the list
						openDialog = MessageDialog
						.openQuestion(
								parent.getSite().getShell(),
								SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"), //$NON-NLS-1$
								  "You are pasting in the unknown entity \"" +
								  tagName +
								  SentencePlugin.getResourceString("NamedEntityPage._._Would_you_like_to_add_this_entity_to_the_database__26")); //$NON-NLS-1$
						if (openDialog){
							Window nextDialog = new NewPastedEntityDialog(this, tagName,
								parent.getSite().getShell(),
								allClasses, ItemChoosingDialog.CLASS_MODE, tagName);
							nextDialog.open();
						}
					}
				}
			}

			monitor.subTask
					(SentencePlugin.getResourceString("ClasserPage.Rendering_graph_10")); //$NON-NLS-1$
			parent.getSite().getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					commitChange();
					drawGraph();
				}
			});
		}	

	}
	
	/**
	 * A valid entity has 1 to 64 characters, each an uppercase letter or a hyphen. For example,
	 * "CITY-NAME" passes, while "City", "CITY_NAME" and the empty string fail.
	 */
	public static boolean isValidEntity(String entity){
		if (entity == null)
			return false;
		if (entity.length()<1 || entity.length() >64)
			return false;
		for (int i = 0 ; i < entity.length(); i++){
			char c = entity.charAt(i);
			if (!Character.isUpperCase(c) && c != '-')
				return false;
		}
		return true;
	}
	
	/**
	 * Creates the listeners for the Figures
	 */
	private void createFigureListeners() {
		figureMouseListener = new MouseListener() {
			public void mousePressed(MouseEvent e) {
				NLUFigure clickedModel =
					(NLUFigure) e.getSource();
				// On a right-click, the selection is kept when the clicked figure is already part
				// of it, so the context menu acts on the whole selection. Clicking an unselected
				// figure replaces the selection with that figure alone.
				if (e.button == 3) {
					// On right clicks do not un-select everything on
					// right click
					// However if the user clicks on a section of
					// unselected graph, don't include that item
					boolean restrict = false;
					List children = parserPanel.getChildren();
					for (int i = 0; i < children.size(); i++) {
						IFigure next = (IFigure) children.get(i);
						if (next instanceof NLUFigure) {
							NLUFigure nextFig = (NLUFigure) next;
							if (nextFig.isSelected()){
								if (nextFig.equals(clickedModel))
								    restrict = true;
							}
						}
					}
					if (!restrict){
						// unselect all
						for (int i = 0; i < children.size(); i++) {
							IFigure next = (IFigure) children.get(i);
							if (next instanceof NLUFigure) {
								NLUFigure nextFig = (NLUFigure) next;
								nextFig.setSelected(false);
								nextFig.repaint();
							}
						}
					}
					clickedModel.setSelected(true);
					clickedModel.repaint();
				} else {
					// find out if it was a shift or control click or not
					SentenceItem temp = focusedItem;
                    boolean control = (e.getState() & SWT.CTRL) != 0;
					boolean shift = (e.getState() & SWT.SHIFT) != 0;
					SentenceItem next;
					boolean found = false;
					// Set new focus
					for (int i = 0; !found && i < items.size(); i++) {
						next = (SentenceItem) items.get(i);
						if (next.getFigure() != null
								&& next.getFigure().equals(clickedModel)) {
							focusedItem = next;
							found = true;
						}
					}
					NLUFigure contentFigure = clickedModel;
					// A shift-click keeps the marquee on the previous focus, which serves as the
					// anchor of the range.
					if (!shift || temp == null)
						setFocusTo(focusedItem, false);
					// single click
					if (!control) {

						// unselect all
						List children = parserPanel.getChildren();
						for (int i = 0; i < children.size(); i++) {
							IFigure nextChild = (IFigure) children.get(i);
							if (nextChild instanceof NLUFigure) {
								NLUFigure nextFig = (NLUFigure) nextChild;
								nextFig.setSelected(false);
								nextFig.repaint();
							}
						}
						// select the current model
						contentFigure.setSelected(true);
						// For a shift range, the code first walks left and right from the clicked
						// item to find the old focus. It then selects every item along that side,
						// stopping at the anchor.
						if (shift && temp !=null){
							// select all between oldItem and focusedItem
							boolean finishedLeft = false;
							boolean finishedRight = false;
							// The focus goes back to the anchor, so repeated shift-clicks extend
							// from the same point.
							focusedItem = temp;
							SentenceItem clickedItem = clickedModel.getItem();
							next = clickedItem;
							while(!finishedLeft && next !=null){
								if(next.equals(temp))
									finishedLeft = true;
								next = next.getLeftNode();
							}
							next = clickedItem;
							while(!finishedRight && next !=null){
								if(next.equals(temp))
									finishedRight = true;
								next = next.getRightNode();
							}
							next = clickedItem;
							if (finishedLeft){
								while (next!=null){
									NLUFigure nextFig = next.getFigure();
									if (nextFig!=null){
										nextFig.setSelected(true);
										nextFig.repaint();
									}
									// Returning here skips the repaint at the end of the method.
									// The clicked figure was already marked selected above.
									if (next.equals(temp))
										return;
									next = next.getLeftNode();
								}
							}
							if (finishedRight){
								while (next!=null){
									NLUFigure nextFig = next.getFigure();
									if (nextFig!=null){
										nextFig.setSelected(true);
										nextFig.repaint();
									}
									if (next.equals(temp))
										return;
									next = next.getRightNode();
								}
							}
						}
					} else {
						// Control click
						// toggle selected status of model
						contentFigure.setSelected(!contentFigure.isSelected());
					}
					contentFigure.repaint();
				}
			}

			public void mouseReleased(MouseEvent e) { // Forwarded to the
				// mouse move listener
				mmml.mouseReleased(e);
			}

			public void mouseDoubleClicked(MouseEvent e) {
				NLUFigure contentFigure = (NLUFigure) e.getSource();
				SentenceItem item = getItemFromFigure(contentFigure);
				if (item == null)
					return;
				// Double-clicking on a leaf node should make it into an entity
				if (item.getType() == 1 && item.getParent() ==null){
					Vector temp = new Vector();
					temp.add(item);
					groupAddingAction(temp);
				}
				// Double-clicking on an entity should bring up the classing
				// dialog
				if (item.getType() == 3) {
					Vector temp = new Vector();
					temp.add(item);
					groupEditingAction(temp);
				}
			}
		};
		figureMouseMotionListener = new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) { // Forwarded to the
				// mouse move listener while dragging
				if (mmml.dragInProgress())
					mmml.mouseDragged(e);
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseHover(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
			}
		};
	}

	/**
	 * Selects all the items contained in the graph
	 */
	protected void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			NLUFigure contentFigure = ((SentenceItem) items.get(i))
				.getFigure();
			if (contentFigure != null) {
				contentFigure.setSelected(true);
				contentFigure.repaint();
			}
		}
	}

	/**
	 * Copies all items of one type into another. Important for undo/redo
	 * 
	 * @param items
	 *            Vector of <code>SentenceItems</code> to be copied
	 * @param addTo
	 *            Target Vector for copied items
	 */
	private void copyItems(Vector items, Vector addTo) {
		// The first pass clones each item's own fields. Figures are left null because drawGraph
		// creates fresh ones for whatever list it renders.
		for (int i = 0; i < items.size(); i++) {
			SentenceItem model = (SentenceItem) items.get(i);
			SentenceItem next = new SentenceItem();
			next.getPreviousParents().addAll(model.getPreviousParents());
			next.setFigure(null);
			next.setLevel(model.getLevel());
			next.setText(model.getText());
			next.setType(model.getType());
			next.setVisible(model.isVisible());
			addTo.add(next);
		}
		// The second pass rewires parent, neighbour and child links by position, so the copy
		// points only into the copy. Links to items outside the source list are dropped (indexOf
		// gives -1). A null item in the source list would fail here.
		for (int j = 0; j < items.size(); j++) {
			SentenceItem curr = (SentenceItem) items.get(j);
			SentenceItem next = (SentenceItem) addTo.get(j);
			if (curr.getParent() != null) {
				int position = items.indexOf(curr.getParent());
				if (position != -1)
					next.setParent((SentenceItem) addTo.get(position));
			}
			if (curr.getLeftNode() != null) {
				int position = items.indexOf(curr.getLeftNode());
				if (position != -1)
					next.setLeftNode((SentenceItem) addTo.get(position));
			}
			if (curr.getRightNode() != null) {
				int position = items.indexOf(curr.getRightNode());
				if (position != -1)
					next.setRightNode((SentenceItem) addTo.get(position));
			}
			for (int m = 0; m < curr.getChildren().size(); m++) {
				int position = items.indexOf((SentenceItem) curr
						.getChildren().get(m));
				if (position != -1)
					next.getChildren().add(
							(SentenceItem) addTo.get(position));
			}
		}
	}

	/**
	 * Pushes the current value of the tree onto the stack of available previous
	 * selections
	 */
	public void commitChange() {
		// The very first commit after dataChanged (empty history, position -1) only records the
		// baseline. Every later commit recomputes DIRTY by comparing against the snapshot taken
		// when the sentence was loaded or last saved.
		if (!(history.size() == 0 && historyPosition == -1)) {
			DIRTY = !identicalTrees(items, initialItems);
			parent.fireDirtyChange();
		}
		Vector newItems = new Vector();
		// History stores a deep copy, so later edits to the live items never alter a recorded
		// state.
		copyItems(items, newItems);
		// Drops any redo entries past the current position before pushing. For example, with
		// history size 3 and position 0 after two undos, the loop trims the history to size 1; the
		// new snapshot then makes size 2 at position 1.
		while (history.size() != historyPosition + 1)
			history.remove(history.size() - 1);
		history.add(newItems);
		historyPosition++;
		// Any new edit invalidates the modeling results and their cursor.
		modelResults = null;
		modelIndex = -1;
		if (parent.currentPage == 1) {
			parent.undoAction.setEnabled(canUndo());
			parent.redoAction.setEnabled(canRedo());
		}
	}

	/**
	 * Compares two arrays for tree-identity
	 */
	private boolean identicalTrees(Vector one, Vector two) {
		// Two models count as identical when their words match in order and each word's parent has
		// the same text and child count. Entities are compared only through the words they
		// contain, so an entity with no words is ignored.
		if (one == null && two == null)
			return true;
		else if (one == null || two == null)
			return false;
		if (one.size() != two.size())
			return false;
		Vector sortedOne = new Vector();
		Vector sortedTwo = new Vector();
		for (int i = 0; i < one.size(); i++) {
			SentenceItem next = (SentenceItem) one.get(i);
			if (next.getType() == 1)
				sortedOne.add(next);
		}
		for (int i = 0; i < two.size(); i++) {
			SentenceItem next = (SentenceItem) two.get(i);
			if (next.getType() == 1)
				sortedTwo.add(next);
		}
		if (sortedOne.size() != sortedTwo.size())
			return false;
		for (int i = 0; i < sortedOne.size(); i++) {
			SentenceItem oneNext = (SentenceItem) sortedOne.get(i);
			SentenceItem twoNext = (SentenceItem) sortedTwo.get(i);
			if (!oneNext.getText().equals(twoNext.getText()))
				return false;
			if (oneNext.getParent() != null) {
				SentenceItem oneParent = oneNext.getParent();
				SentenceItem twoParent = twoNext.getParent();
				if (twoNext.getParent() == null)
					return false;
				if (!oneParent.getText().equals(twoParent.getText()))
					return false;
				if (oneParent.getChildren().size() != twoParent.getChildren()
						.size())
					return false;
			}
			// A word grouped in one model and ungrouped in the other is a difference.
			if (oneNext.getParent() == null && twoNext.getParent() != null)
				return false;
		}
		return true;
	}

	/**
	 * Undo the previous long operation or use alone for manual undos
	 */
	protected void undo() {
		items = new Vector();
		// Undo rebuilds from a copy of the stored snapshot so the snapshot stays intact for a
		// later redo. The caller must check canUndo first, because position 0 would read index -1.
		copyItems((Vector) history.get(historyPosition - 1), items);
		historyPosition--;
		// The copy holds new objects, so the old focused item is never contained and focus falls
		// back to the first item. This also assumes the snapshot is not empty.
		if (focusedItem == null)
			focusedItem = (SentenceItem) items.get(0);
		else if (!(items.size() == 0 || items.contains(focusedItem)))
			focusedItem = (SentenceItem) items.get(0);
		drawGraph();
		DIRTY = !identicalTrees(items, initialItems);
		parent.fireDirtyChange();
	}

	/**
	 * Redo the previous long operation or use alone for manual redoes
	 */
	protected void redo() {
		items = new Vector();
		// The caller must check canRedo first, or the index runs past the end of the history.
		copyItems((Vector) history.get(historyPosition + 1), items);
		historyPosition++;
		if (focusedItem == null)
			focusedItem = (SentenceItem) items.get(0);
		else if (!(items.size() == 0 || items.contains(focusedItem)))
			focusedItem = (SentenceItem) items.get(0);
		drawGraph();
		DIRTY = !identicalTrees(items, initialItems);
		parent.fireDirtyChange();
	}

	/**
	 * @return Returns whether you can undo
	 */
	public boolean canUndo() {
		// Index 0 is the loaded baseline and can never be undone.
		return historyPosition > 0;
	}

	/**
	 * @return Returns whether you can redo
	 */
	public boolean canRedo() {
		// True only when snapshots exist after the current position, e.g. size 3 at position 1.
		return history.size() - 1 > historyPosition;
	}

	/**
	 * Returns the list of current items
	 * 
	 * @return The <code>SentenceItem</code>s
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Save this page - calls {@link NamedEntityPage#save(boolean, org.eclipse.core.runtime.IProgressMonitor)}
	 * 
	 *@param monitor  Progress monitor for indicating status
	 */
	
	public void save(IProgressMonitor monitor) {
		save(false, monitor);
	}

	/**
	 * Generates a <code>Tree</code> from the model's <code>SentenceItem</code>s
	 * 
	 *  @param items Items from which to make the tree
	 *  @return Tree rooted at a hidden <code>ROOT</code> node
	 */
	private Tree makeTree(Vector items){
		// The tree has a single synthetic ROOT entity. Its children are the distinct parent
		// entities and the ungrouped words, in first-appearance order.
		SentenceItem rootHolder = new SentenceItem("ROOT");
		rootHolder.setType(3);
		for (int i = 0; i < items.size(); i++) {
			SentenceItem next = (SentenceItem) items.get(i);
			if (next!=null) {
				if (next.getParent() != null
						&& !rootHolder.getChildren().contains(
								next.getParent()))
					rootHolder.getChildren().add(next.getParent());
				else if (next.getParent() == null
						&& !rootHolder.getChildren().contains(next))
					rootHolder.getChildren().add(next);
			}
		}
		return rootHolder;
	}


	
	/**
	 * Determines which items on the page are not currently in the DB
	 * 
	 * @param items
	 *            Items used to test
	 */
	private Vector findUnknownItems(Vector items) {
		Vector ret = new Vector();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				SentenceItem next = (SentenceItem) items.get(i);
				if (next != null
						&& next.getType() == 3) {
					if (!allClasses.keySet().contains(next.getText()))
						ret.add(next);
				}
			}
		}
		return ret;
	}

	/**
	 * Save this page
	 * 
	 *@param incremental
	 *            Set this to true if you are saving as you go. Set it to false
	 *            if you are doing the final save.
	 *@param monitor  Progress monitor for indicating status
	 */
	public void save(boolean incremental, IProgressMonitor monitor) {
		if (isDirty()) {
			if (incremental){
				// An incremental save clears the dirty flag up front. It is also cleared at the
				// end, after a successful store.
				DIRTY =false;
			}
			final Vector users = findUnknownItems(items);
			final IPreferenceStore store = SentencePlugin.getDefault().getPreferenceStore();
			final boolean promptForItems = store.getBoolean("namedentity_prompt_additem");
			if (users.size() > 0) {
				// A one-element array lets the display-thread runnable report a cancel back to
				// this thread.
				final boolean[] ret = new boolean[1];
				ret[0] = false;
				if (promptForItems) {
					parent.getSite().getShell().getDisplay()
							.syncExec(new Runnable() {
								public void run() {
									MessageDialogWithToggle dialog = MessageDialogWithToggle
											.openOkCancelConfirm(
													parent
															.getSite()
															.getShell(),
													"New entities found", String
															.valueOf(users
																	.size())
															+ " unknown items found in named entity model. Continuing will cause new entities to be added to the database.",
													"Don't prompt before adding new entities to database",
													true, null, null);
									// The toggle means "don't prompt", so its inverse is stored as
									// the prompt preference.
									store
											.setValue(
													"namedentity_prompt_additem",
													!dialog.getToggleState());
									if (dialog.getReturnCode() == IDialogConstants.CANCEL_ID)
										ret[0]= true;
								}
							});
				}
				if (ret[0]) {
					DIRTY = true;
					return;
				}
			}
			// Save to the sentence
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			monitor
					.beginTask(
							SentencePlugin.getResourceString("NamedEntityPage.Saving_Named_Entity_Model_25"), 1 + users.size()); //$NON-NLS-1$
			if (monitor instanceof SubProgressMonitor) {
				monitor.subTask(""); //$NON-NLS-1$
			}
			// Unknown entities are added to the database with empty descriptions and cached, so
			// they are not counted as unknown again.
			for (int i = 0; i < users.size(); i++) {
				SentenceItem nextItem = (SentenceItem) users.get(i);
				try {
					if (nextItem != null
							&& nextItem.getType() == 3) {
						if (!allClasses.keySet().contains(nextItem.getText())) {						
							parent.sentence.getData().addVocab("CLASS_TREE",
									nextItem.getText(),
									3,
									new String());
							allClasses.put(nextItem.getText(), new String());
						}
					}
				}
				catch (DataAccessException e) {
				}
				monitor.worked(1);
			}
			try {
				Tree stored = makeTree(items);
				// An empty model is never written to the sentence, but the page is still marked
				// clean.
				if (stored.getChildren().size()>0){
					parent.sentence.set("CLASS_TREE", stored);
					parent.propertiesPage.setPropertyValue(
							"CLASS_TREE_STATUS",
							"EDITED");
					monitor.worked(1);
					monitor.done();
					// Nullify the classedText
					HashMap properties = new HashMap();
					properties.put("CLASS_TREE", stored);
					properties
							.put(
									"CLASS_TREE_STATUS",
									"EDITED");
					properties.put("CLASSED_TEXT",
							null);
					parent.sentenceChanged(properties);
					// After a save, the saved model becomes the new baseline for dirty checks.
					initialItems = new Vector();
					copyItems(items, initialItems);
				}
				DIRTY = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.nlutools.sentenceeditor.ISentencePage#isDirty()
	 */
	public boolean isDirty() {
		return DIRTY;
	}

	/**
	 * Set whether or not the page has been initialized, i.e. if it is up to
	 * date with the latest information on the text of the sentence.
	 * 
	 * @param initialized
	 *            Whether or not the page is up to date.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Draws the graph from the list of items in the page
	 */
	public void drawGraph() {
		drawGraph(true);
	}

	/**
	 * Draws the graph from the list of items in the page
	 * 
	 * @param scrollToFocus
	 *            Whether to scroll to the focus.
	 */
	public void drawGraph(boolean scrollToFocus) {
		parserCanvas.setBackground(bgColor);
		renderer.setBadConnectionColor(badConnectionColor);
		renderer.setBgColor(bgColor);
		renderer.setGoodConnectionColor(goodConnectionColor);
		renderer.setSelectionColor(selectionColor);
		renderer.setEntityColor(entityColor);
		renderer.setTextColor(textColor);
		renderer.setMarginHeight(marginHeight);
		renderer.setMarginWidth(marginWidth);
		renderer.setWordSpacing(wordSpacing);
		// The drag target background is the inverse of the selection colour. For example, (255,
		// 200, 0) gives (0, 55, 255).
		Color dragTargetBG = new Color(parent.getSite().getShell().getDisplay(),
				255 - selectionColor.getRed(), 255 - selectionColor.getGreen(), 255 - selectionColor.getBlue());
		renderer.setDragTargetBG(dragTargetBG);
		Color dragTargetFG = ColorConstants.white;
		renderer.setDragTargetFG(dragTargetFG);
		// The renderer rebuilds the figures, so the listeners below must be attached again on
		// every draw.
		renderer.drawGraph(items);
		// Now we must reset the listeners since they've been reset
		List children = parserPanel.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IFigure next = (IFigure) children.get(i);
			if (next instanceof NLUFigure) {
				NLUFigure model = (NLUFigure) next;
				model.addMouseListener(figureMouseListener);
				model.addMouseMotionListener(figureMouseMotionListener);
				model.addMouseListener(dragListener);
				model.addMouseMotionListener(dragListener);
			}
		}
		if (focusedItem != null) {
			// Focus on an item that has no figure moves to its parent, if it has one, so the
			// marquee stays on something visible.
			if (focusedItem.getFigure() == null) {
				if (focusedItem.getParent() != null)
					focusedItem = focusedItem.getParent();
			}
			setFocusTo(focusedItem, scrollToFocus);
		}
	}

	/**
	 * @param dirty Sets whether the page is dirty.
	 */
	public void setDirty(boolean dirty) {
		DIRTY = dirty;
	}
	/**
	 * Sets the status
	 * @param status The new class tree status
	 */
	protected void setStatus(String status) {
		// The status is written only when the page has content and the class tree is not
		// ambiguous.
		if (items!=null && items.size() > 0 && !parent.ambiguous.contains("CLASS_TREE")){
			try {
				parent.sentence.set("CLASS_TREE_STATUS", status);
				parent.propertiesPage.setPropertyValue("CLASS_TREE_STATUS", status, false);
			} catch (DataAccessException e) { 
			}
		}
	}
}
