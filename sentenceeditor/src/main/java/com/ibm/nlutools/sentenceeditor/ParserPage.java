/*
 * Lets the user view and edit a sentence's parse tree as a graph of word, tag and label figures on
 * a draw2d canvas. obtainSentenceData reads the PARSE_TREE and CLASSED_TEXT values off the UI
 * thread. It flattens the tree into the shared items vector of linked SentenceItems. drawGraph
 * hands that vector to a ParseRenderer and attaches this page's mouse listeners to the figures it
 * produces. Keyboard actions, mouse clicks and dialogs change the items and then call
 * commitChange, which stores a deep copy in the history used by undo and redo. save rebuilds a
 * tree under a new ROOT node and writes it back, first adding any unknown tags or labels to the
 * vocabulary.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.InvocationTargetException;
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
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;

public class ParserPage implements ISentencePage {

	/**
	 * Layout sizes in pixels, read from the preference store by loadPreferences and passed to the
	 * renderer on every drawGraph call.
	 */
	private int levelHeight;
	private int wordTagHeight;
	private int wordSpacing;
	private int marginWidth;
	private int marginHeight;
	/**
	 * Colours built from preference strings; a colour keeps its previous value when its stored
	 * string gives no RGB.
	 */
	private Color textColor;
	private Color borderColor;
	private Color bgColor=null;
	private Color selectionColor;
	private Color tagColor;
	private Color labelColor;
	private Color badConnectionColor;
		
	public ParserMouseMoveListener mmml;
	public MouseListener figureMouseListener;
	public MouseMotionListener figureMouseMotionListener;
	private ParserDragDropTracker dragListener;
	/**
	 * Points to this page, so the anonymous actions and runnables below can call its
	 * package-private methods.
	 */
	private ParserPage me=null;

	/**
	 * Focus rectangle drawn around the focused item's figure. It is created in createPageControls,
	 * so setFocusTo and deleteItems need the controls to exist first.
	 */
	private RectangleFigure marquee=null;
	private FigureCanvas parserCanvas;

	private IFigure parserPanel;
	private Composite page=null;
	SentencePropertiesEditor parent=null;
	private Vector actions=null;
	
	/**
	 * Maps of vocabulary spelling to description, loaded once by obtainSentenceData and used to
	 * spot unknown tags and labels. save adds new spellings with an empty description.
	 */
	HashMap allTags=null;
	HashMap allLabels=null;
	
	Vector allWords=null;
	
	Action findSelectedItemsAction=null;
	Action findAction=null;
	Action completeAction=null;
	Action revertAction=null;

	private boolean initialized=false;
	/**
	 * Set by commitChange after the first snapshot, cleared by obtainSentenceData and by a
	 * successful save; isDirty reports it to the editor.
	 */
	boolean DIRTY=false;
	
	/**
	 * Item that has the keyboard focus and the marquee; the arrow, home, end, select, delete and
	 * enter actions all start from it.
	 */
	SentenceItem focusedItem=null;
	/**
	 * Flat list of every word, tag and label item of the tree; parent and children links, not list
	 * order, give the structure.
	 */
	Vector items=null;

	String parserModel=null;
	
	/**
	 * Each entry is an independent copy of items made by commitChange; historyPosition is the
	 * index of the snapshot that matches the current state, or -1 before the first one.
	 */
	private Vector history;
	private int historyPosition;

	String context=null;
	
	/**
	 * Cleared on every commitChange, so any stored model results only live until the next edit.
	 */
	Vector modelResults=null;
	int modelIndex=-1;

	private ParseRenderer renderer=null;
	
	private IPropertyChangeListener preferencesListener;
	/**
	 * Removes the listener that the constructor registered, so the shared preference store stops
	 * calling into this page.
	 */
	public void dispose(){
		if (preferencesListener!=null)
			SentencePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferencesListener);
	}
	
	/**
	 * loadPreferences reads the parent's site display, so the parent must already have a site;
	 * createFigureListeners must run before createPageControls, which registers dragListener on
	 * the panel.
	 */
	public ParserPage(SentencePropertiesEditor parent) {
		super();
		this.parent=parent;
		SentencePropertiesEditor ed=parent;
		me=this;
		items=new Vector();
		history=new Vector();
		loadPreferences();
		createFigureListeners();
		createActions();
		// When a preference changes, colours and sizes are reloaded every time, but the graph is
		// redrawn only while the parent's currentPage is 2, the same test commitChange uses before
		// updating undo and redo.
		preferencesListener=new IPropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				loadPreferences();
				if(ed.currentPage==2)
					drawGraph();
			}
		};
		SentencePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferencesListener);
	}
		
	/**
	 * Fills colours with new Color objects and sizes with the store's integer values; the keys are
	 * the parse_ settings of this plugin's preference store.
	 */
	public void loadPreferences(){
		Display display=parent.getSite().getShell().getDisplay();
		IPreferenceStore store=SentencePlugin.getDefault().getPreferenceStore();
		
		RGB rgb=SentencePlugin.stringToRGB(store.getString("parse_bgcolor"));
		if(rgb!=null)
			this.bgColor=new Color(display,rgb);
		
		RGB rgbBorder=SentencePlugin.stringToRGB(store.getString("parse_bordercolor"));
		if(rgbBorder!=null)
			this.borderColor=new Color(display,rgbBorder);
		
		RGB rgbLabel=SentencePlugin.stringToRGB(store.getString("parse_labelcolor"));
		if(rgbLabel!=null)
			this.labelColor=new Color(display,rgbLabel);
		
		RGB rgbBad=SentencePlugin.stringToRGB(store.getString("parse_newgroupingcolor"));
		if(rgbBad!=null)
			this.badConnectionColor=new Color(display,rgbBad);
		
		RGB rgbSel=SentencePlugin.stringToRGB(store.getString("parse_selectioncolor"));
		if(rgbSel!=null)
			this.selectionColor=new Color(display,rgbSel);
		
		RGB rgbTag=SentencePlugin.stringToRGB(store.getString("parse_tagcolor"));
		if(rgbTag!=null)
			this.tagColor=new Color(display,rgbTag);
		
		RGB rgbText=SentencePlugin.stringToRGB(store.getString("parse_textcolor"));
		if(rgbText!=null)
			this.textColor=new Color(display,rgbText);
		
		this.marginHeight=store.getInt("parse_marginheight");
		this.marginWidth=store.getInt("parse_marginwidth");
		this.wordSpacing=store.getInt("parse_wordspacing");
		this.wordTagHeight=store.getInt("parse_wordtagheight");
		this.levelHeight=store.getInt("parse_levelheight");
	}
	
	public Vector getActions() {
		return actions;
	}

	/**
	 * Walks items in list order and keeps those whose figure reports itself selected; items with
	 * no figure are skipped. The result is empty, never null, when items is null.
	 */
	final Vector getSelectedItems(){
		Vector res=new Vector();
		if(items!=null){
			for(int i=0;i<items.size();i++){
				SentenceItem si=(SentenceItem)items.get(i);
				NLUFigure f=si.getFigure();
				if(f!=null&&f.isSelected()){
					res.add(si);
				}
			}
		}else{
			return res;
		}
		return res;
	}
	
	/**
	 * Builds the actions the editor gets from getActions, each tied to a command through its
	 * definition id; the anonymous ones drive keyboard navigation and editing.
	 */
	private void createActions(){
		actions=new Vector();
		findSelectedItemsAction=new ParserPageFindAction(this,SentencePlugin.getResourceString("ParserPage.Find_selected_items_31"));
		findSelectedItemsAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.findselected");
		actions.add(findSelectedItemsAction);
		
		findAction=new ParserPageFindAction(this,SentencePlugin.getResourceString("ParserPage.Find..._49"));
		findAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.find");
		actions.add(findAction);
		
		// Reverts to the database copy, asking first when there are unsaved edits.
		revertAction=new Action(SentencePlugin.getResourceString("parserpage.revert")){
			public void run() {
				if(isDirty()&&!MessageDialog.openQuestion(parent.getSite().getShell(),
						SentencePlugin.getResourceString("NamedEntityPage.Confirmation_10"),
						SentencePlugin.getResourceString("NamedEntityPage.Are_you_sure_you_want_to_revert_to_the_database_copy__Any_unsaved_changes_will_be_lost._11")))
					return;
				// dataChanged reloads and replaces items but does not draw, so drawGraph is called
				// next and the editor is told the dirty state may have changed.
				dataChanged();
				drawGraph();
				parent.fireDirtyChange();
			}
		};
		revertAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.revert");
		actions.add(revertAction);
		
		completeAction=new QueryModelAction(this,SentencePlugin.getResourceString("parserpage.complete"));
		completeAction.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.complete");
		actions.add(completeAction);
		
		// Toggles selection of the focused item's figure only; focus does not move.
		Action action=new Action(){
			public void run() {
				if(focusedItem!=null&&focusedItem.getFigure()!=null){
					focusedItem.getFigure().setSelected(!focusedItem.getFigure().isSelected());
					focusedItem.getFigure().repaint();
				}
			}
		};
		action.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.select");
		actions.add(action);
		
		// Deletes the selection when it contains the focused item; otherwise the focused item is
		// first selected and added, so a lone focused item can be deleted. When okToDelete rejects
		// the set, a yes/no box still lets the user go ahead.
		Action delAct=new Action(){
			public void run() {
				Vector sel=me.getSelectedItems();
				if(sel.contains(focusedItem)){
					boolean okToDelete=me.okToDelete(sel);
					if(okToDelete){
						me.deleteItems(sel);
					}else{
						MessageBox mb=new MessageBox(parent.getSite().getShell(),SWT.YES|SWT.NO);
						mb.setText(SentencePlugin.getResourceString("ParseSection.Confirm_22"));
						mb.setMessage(SentencePlugin.getResourceString("ParseSection.Are_you_sure_you_want_to_delete_the_selected_items_24"));
						int res=mb.open();
						if(res==SWT.YES){
							me.deleteItems(sel);
						}
					}
				}else if(focusedItem!=null){
					focusedItem.getFigure().setSelected(true);
					sel.add(focusedItem);
					focusedItem.getFigure().repaint();
					
					boolean okToDelete=me.okToDelete(sel);
					if(okToDelete){
						me.deleteItems(sel);
					}else{
						MessageBox mb=new MessageBox(parent.getSite().getShell(),SWT.YES|SWT.NO);
						mb.setText(SentencePlugin.getResourceString("ParseSection.Confirm_22"));
						mb.setMessage(SentencePlugin.getResourceString("ParseSection.Are_you_sure_you_want_to_delete_the_selected_items_24"));
						int res=mb.open();
						if(res==SWT.YES){
							me.deleteItems(sel);
						}
					}
				
				}
				
			}
		};
		delAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.delete");
		actions.add(delAct);
		
		Action enterAct=new Action(){
			public void run() {
				Vector sel=me.getSelectedItems();
				// With nothing selected the focused item is used, which may be null;
				// doubleClickAction returns at once on null.
				if(sel.size()==0){
					sel.add(focusedItem);
				}
				me.doubleClickAction((SentenceItem)sel.get(0));
			}
		};
		enterAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.enter");
		actions.add(enterAct);
		
		// Home and end move focus to the first and last entries of items, which is list order, not
		// screen order; for example, after a load the last entry is the last tag or label that was
		// built.
		Action goHomeAct=new Action(){
			public void run() {
				if(items.size()==0)return;
				me.focusedItem=(SentenceItem)items.get(0);
				me.setFocusTo(focusedItem);
			}
		};
		goHomeAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.home");
		actions.add(goHomeAct);
		
		Action goEndAct=new Action(){
			public void run() {
				if(items.size()==0)return;
				me.focusedItem=(SentenceItem)items.get(items.size()-1);
				me.setFocusTo(focusedItem);
			}
		};
		goEndAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.end");
		actions.add(goEndAct);
		
		// Plain arrows move the focus; the selecting variants also select the old and new items,
		// so repeated presses grow the selection along the path.
		Action rightAct=new Action(){
			public void run() {
				me.right(false);
			}
		};
		rightAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.right");
		actions.add(rightAct);
		
		Action sRightAct=new Action(){
			public void run() {
				me.right(true);

			}
		};
		sRightAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.right.selecting");
		actions.add(sRightAct);
		
		Action leftAct=new Action(){
			public void run() {
				me.left(false);
			}
		};
		leftAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.left");
		actions.add(leftAct);
		
		Action sLeftAct=new Action(){
			public void run() {
				me.left(true);
			}
		};
		sLeftAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.left.selecting");
		actions.add(sLeftAct);
		
		Action upAct=new Action(){
			public void run() {
				me.up(false);
			}
		};
		upAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.up");
		actions.add(upAct);
		
		Action sUpAct=new Action(){
			public void run() {
				me.up(true);
			}
		};
		sUpAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.up.selecting");
		actions.add(sUpAct);
		
		Action downAct=new Action(){
			public void run() {
				me.down(false);
			}
		};
		downAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.down");
		actions.add(downAct);
		
		Action sDownAct=new Action(){
			public void run() {
				me.down(true);
			}
		};
		sDownAct.setActionDefinitionId("com.ibm.nlutools.sentenceeditor.parse.down.selecting");
		actions.add(sDownAct);

	}
	
	/**
	 * A word with no parent gets a new tag; a tag or label opens the matching edit dialog; a word
	 * that already has a parent does nothing.
	 */
	final void doubleClickAction(SentenceItem si){
		if(si==null)return;
		// item types: 1 = word, 2 = tag, 3 = label
		if(si.getType()==1&&si.getParent()==null){
			Vector sis=new Vector();
			sis.add(si);
			tagAddingAction(sis);
		}
		if(si.getType()==2){
			Vector sis=new Vector();
			sis.add(si);
			tagEditingAction(sis);
		}
		if(si.getType()==3){
			Vector sis=new Vector();
			sis.add(si);
			labelEditingAction(sis);
		}
	}
	/**
	 * Moves along the item's right-neighbour link and stays put at the last item; when selecting,
	 * both the item being left and the item reached are selected.
	 */
	final void right(boolean selecting){
		if(focusedItem==null)return;
		if(focusedItem.getRightNode()!=null){
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
			focusedItem=focusedItem.getRightNode();
			setFocusTo(focusedItem);
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
		}else{
			return;
		}
	}
	
	final void left(boolean selecting){
		if(focusedItem==null)return;
		if(focusedItem.getLeftNode()!=null){
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
			focusedItem=focusedItem.getLeftNode();
			setFocusTo(focusedItem);
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
		}else{
			return;
		}
	}
	/**
	 * Moves focus to the parent; a root item stays put.
	 */
	final void up(boolean selecting){
		if(focusedItem==null)return;
		if(focusedItem.getParent()!=null){
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
			focusedItem=focusedItem.getParent();
			setFocusTo(focusedItem);
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
		}else{
			return;
		}
	}
	/**
	 * Moves to the middle child, index size/2: with three children index 1 is chosen, and with two
	 * children index 1, the right one.
	 */
	final void down(boolean selecting){
		if(focusedItem==null)return;
		if(focusedItem.getChildren()!=null&&focusedItem.getChildren().size()>0){
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
			int half=focusedItem.getChildren().size()/2;
			focusedItem=(SentenceItem)focusedItem.getChildren().get(half);
			setFocusTo(focusedItem);
			if(selecting){
				focusedItem.getFigure().setSelected(true);
				focusedItem.getFigure().repaint();
			}
		}else{
			return;
		}
	}
	
	/**
	 * True when an earlier snapshot exists; the first snapshot at index 0 cannot be undone past.
	 */
	public boolean canUndo(){
		if(historyPosition>0)
			return true;
		return false;
	}
	/**
	 * True when snapshots exist after the current one; for example, size 3 and position 1 leave
	 * one redo step.
	 */
	public boolean canRedo(){
		if(history.size()-1>historyPosition)
			return true;
		return false;
	}
	
	/**
	 * Depth-first walk that turns every leaf into a word item in left-to-right order. items and
	 * trees are filled in step, so the same index links a Tree node to its SentenceItem, which
	 * addTagLabel relies on.
	 */
	final void addWords(Tree tree,Vector items, Vector trees){
		Vector v=tree.getChildren();
		if(v==null||v.size()==0){
			SentenceItem theWord=new SentenceItem(tree.getText());
			theWord.setType(1);
			// Reuses the previous parents of an item already in the list with the same type and
			// text, so a word that occurs twice is queried only once.
			Vector prevs=loadPreviousParents(items,theWord.getType(),theWord.getText(),null);
			if(prevs!=null)
				theWord.setPreviousParents(prevs);
			items.add(theWord);
			trees.add(tree);
			return;
		}else{
			for(int i=0;i<v.size();i++){
				Tree child=(Tree)v.get(i);
				if(child!=null)
					addWords(child, items,trees);
			}
			return;
		}
	}
	
	/**
	 * Post-order walk: the children are handled first, so an inner node gets an item only once at
	 * least one of its children is already mapped in trees. Tree type 2 or 3 is copied; any other
	 * type keeps the item's default. For ROOT over label L over tag T over word w, after addWords
	 * the order is w, then T, L and ROOT.
	 */
	final void addTagLabel(Tree tree,Vector items, Vector trees){
		Vector v=tree.getChildren();
		if(v==null){
			return;
		}
		for(int i=0;i<v.size();i++){
			Tree child=(Tree)v.get(i);
			if(child!=null)
				addTagLabel(child,items,trees);
		}
		
		boolean madeNode=false;
		SentenceItem theTagLabelNode=null;
		for(int i=0;i<v.size();i++){
			Tree child=(Tree)v.get(i);
			// Children with no mapped item, such as null children, are skipped and do not create
			// the node.
			if(child!=null&&trees.contains(child)){
				if(madeNode==false){
					madeNode=true;
					theTagLabelNode=new SentenceItem(tree.getText());
					if(tree.getType()==2){
						theTagLabelNode.setType(2);
					}else if(tree.getType()==3){
						theTagLabelNode.setType(3);
					}
					Vector prevs=loadPreviousParents(items,theTagLabelNode.getType(),theTagLabelNode.getText(),null);
					if(prevs!=null)
						theTagLabelNode.setPreviousParents(prevs);
					items.add(theTagLabelNode);
					trees.add(tree);
				}
				// trees.indexOf finds the child's position, and items holds its item at that same
				// index.
				SentenceItem theChild=(SentenceItem)items.get(trees.indexOf(child));
				theChild.setParent(theTagLabelNode);
				theTagLabelNode.getChildren().add(theChild);
			}
		}
	}
	
	/**
	 * Resets state, then loads the tree in a forked operation. Word leaves must match the
	 * whitespace tokens of CLASSED_TEXT; when they do not, the words alone are shown and the page
	 * is marked dirty. UI updates, focus and the first history snapshot happen through syncExec.
	 */
	final void obtainSentenceData(){
		items=new Vector();
		focusedItem=null;
		parserModel=null;
		DIRTY=false;
		// With no sentence nothing is loaded, and items stays the empty vector made above.
		if(parent.sentence!=null){
			initialized=true;
			try {
				

				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor m) throws InvocationTargetException, InterruptedException {
						Display display=parent.getSite().getShell().getDisplay();
						if(m==null)m=new NullProgressMonitor();
						m.beginTask(SentencePlugin.getResourceString("ParserPage.Updating_parse_model_page___6"), IProgressMonitor.UNKNOWN);
						
						// allTags is assigned only after getVocab returns, so a
						// DataAccessException leaves it null and the load is tried again next
						// time.
						if(allTags==null){
							m.subTask(SentencePlugin.getResourceString("ParserPage.Loading_list_of_available_items_7"));
							try {
								Collection c=parent.sentence.getData().getVocab("PARSE_TREE",2);
								allTags=new HashMap();
								Iterator j=c.iterator();
								while(j.hasNext()){
									VocabResult vr=(VocabResult)j.next();
									// ROOT is never put in the maps, so the dialogs never offer
									// it.
									if(vr.getSpelling()==null||vr.getSpelling().equals("ROOT"))continue;
									allTags.put(vr.getSpelling(),vr.getDescription());
								}
							} catch (DataAccessException e) {
							}
						}
						if(allLabels==null){
							m.subTask(SentencePlugin.getResourceString("ParserPage.Loading_list_of_available_items_9"));
							try {
								Collection c=parent.sentence.getData().getVocab("PARSE_TREE",3);
								allLabels=new HashMap();
								Iterator j=c.iterator();
								while(j.hasNext()){
									VocabResult vr=(VocabResult)j.next();
									if(vr.getSpelling()==null||vr.getSpelling().equals("ROOT"))continue;
									allLabels.put(vr.getSpelling(),vr.getDescription());
								}
							} catch (DataAccessException e) {
							}	
						}
						boolean autoAdd=false;
						// When the parent has marked PARSE_TREE ambiguous, no tree is shown and
						// nothing is marked dirty.
						if(!parent.ambiguous.contains("PARSE_TREE")){
							Object value=null;
							String classedText=null;
							m.subTask(SentencePlugin.getResourceString("ParserPage.Loading_Tree_from_Database_12"));
							try {
								value=parent.sentence.get("PARSE_TREE");
								classedText=(String) parent.sentence.get("CLASSED_TEXT");
								
								
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							StringTokenizer words=null;
							
							Vector wordVector=new Vector();
							if(classedText!=null){
								words=new StringTokenizer(classedText);
								while(words.hasMoreTokens()){
									String w=words.nextToken();
									wordVector.add(w);
								}									
							}
							boolean success=false;
							if(value!=null&&value instanceof Tree){
								m.subTask(SentencePlugin.getResourceString("ParserPage.Parsing,_verifying_and_rendering_graph_15"));
								
								Tree topTree=(Tree)value;
								
								Vector trees=new Vector();
								// This local vector shadows the field, so me.items is only
								// replaced once the tree passes every check.
								Vector items=new Vector();
								me.addWords(topTree,items,trees);
								// Without CLASSED_TEXT there is nothing to compare against, and
								// any tree with leaves is accepted as is.
								if(words!=null){
									success=true;
									if(items.size()==0)success=false;
									// One extra trailing "." leaf is allowed: the text "book a
									// flight" gives 3 tokens, and leaves "book a flight ." give 4
									// = 3+1 ending in ".", so the check goes on to compare the
									// first 3 leaves.
									if(success&&items.size()!=wordVector.size()){
										SentenceItem lastItem=(SentenceItem)items.get(items.size()-1);
										if(items.size()-1==wordVector.size()&&lastItem.getText().equals(".")){
											// all is ok
										}else{
											// all is not ok
											success=false;
										}
									}
									for(int i=0;success&&i<wordVector.size();i++){
										SentenceItem thisItem=(SentenceItem)items.get(i);
										String thisWord=(String)wordVector.get(i);
										if(!thisItem.getText().equals(thisWord)){
											success=false;
										}
									}
								}else{
									success=true;
								}
								if(success){
									me.addTagLabel(topTree,items,trees);
									
									// remove the ROOT node and detach its children
									for(Iterator k=items.iterator();k.hasNext();){
										SentenceItem temp=(SentenceItem)k.next();
										// Only a parentless ROOT is removed; its children become
										// roots, and makeTree adds a fresh ROOT back when saving
										// or copying.
										if(temp.getText().equals("ROOT")&&temp.getParent()==null){
											Vector theirKids=temp.getChildren();
											for(int z=0;z<theirKids.size();z++){
												((SentenceItem)theirKids.get(z)).setParent(null);
											}
											theirKids.clear();
											k.remove();
										}
									}
									me.items=items;
								}
							}
							// me.items here is the empty field vector set at the start. The bare
							// words get no previous parents, and autoAdd later marks the page
							// dirty so that save writes a tree for them.
							if(!success){
								// use words from classedText
								me.items.clear();
								for(int i=0;i<wordVector.size();i++){
									String s=(String)wordVector.get(i);
									SentenceItem item=new SentenceItem();
									item.setType(1);
									item.setText(s);
									me.items.add(item);
								}								
								autoAdd=true;
							}
						}else{
							// there was an ambiguity, so present nothing
							me.items=new Vector();
						}
						// update UI
						
						final boolean innerAutoAdd=autoAdd;
						// The operation runs forked, so marking dirty, moving the marquee and
						// touching the history are done on the UI thread through syncExec.
						display.syncExec(new Runnable(){
							public void run() {
								if(innerAutoAdd){
									DIRTY=true;
									parent.fireDirtyChange();
								}
								if(me.items.size()>0){
									me.focusedItem=(SentenceItem)me.items.get(0);
									me.setFocusTo(me.focusedItem);
									
									try{
										Object o=me.parent.sentence.get("CONTEXT");
										if(o!=null&&o instanceof String){
											String s=(String)o;
											me.context=s;
										}
										Object object=me.parent.sentence.get("PARSE_TREE_STATUS");
										if(object!=null&&object instanceof String){
											String status=(String)object;
											// Viewing a tree whose status is <NONE> or UNVERIFIED
											// moves it to LOOKEDAT, both in the properties page
											// and in the parent's change notification.
											if(status.equals("<NONE>")||status.equals("UNVERIFIED")){
												// mark the parse tree as looked at
												me.parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS","LOOKEDAT");
												HashMap map = new HashMap();
												map.put("PARSE_TREE_STATUS","LOOKEDAT");
												parent.sentenceChanged(map);
											}
										}
									}catch(DataAccessException e){
									}
								}
								
								// set up history list
								me.history=new Vector();
								// With an empty history and position -1, the commitChange below
								// stores the base snapshot at index 0 without marking the page
								// dirty.
								me.historyPosition=-1;
								me.commitChange();	
								return;
							}
						});
						m.done();
					}
				};
				// IRunnableContext.run with fork true and cancelable false; exceptions from the
				// operation are only printed.
				parent.getSite().getWorkbenchWindow().run(true, false, op);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Uses the figure's own back link when there is one, and otherwise searches items for the item
	 * that owns this figure; returns null for a null figure or a null items list.
	 */
	public SentenceItem getItemFromFigure(NLUFigure f){
		if(f==null)return null;
		if(items==null)return null;
		if(f.getItem()!=null)return f.getItem();
		for(int i=0;i<items.size();i++){
			SentenceItem temp=(SentenceItem)items.get(i);
			if(f.equals(temp.getFigure())){
				return temp;
			}
		}
		return null;
		
	}
	
	public void setFocusTo(SentenceItem si){
		setFocusTo(si,true);
	}
	/**
	 * The marquee is 4 pixels larger on each side: a figure at (10,20) of size 30x15 gets a
	 * marquee at (6,16) of size 38x23. It scrolls only when a corner of the figure lies outside
	 * the visible view, bringing the figure's top-left corner to the view origin.
	 */
	public void setFocusTo(SentenceItem si, boolean scroll){
		if(si==null)return;
		IFigure f=si.getFigure();
			
		if(f!=null){
			Rectangle b=f.getBounds();
			marquee.setLocation(new Point(b.x-4,b.y-4));
			marquee.setSize(b.width+8,b.height+8);
			marquee.setVisible(true);
			if(scroll){
				org.eclipse.draw2d.geometry.Point vp=parserCanvas.getViewport().getViewLocation();
				Rectangle vb=parserCanvas.getViewport().getBounds();
				Rectangle viewBounds=new Rectangle(vp.x,vp.y,vb.width,vb.height);
				if(!viewBounds.contains(b.x,b.y)||!viewBounds.contains(b.x+b.width,b.y+b.height))
					parserCanvas.scrollTo(b.x,b.y);
			}
		}
	}
	
	/**
	 * Decides whether a tag or label may be moved under a label. The words under source and
	 * destination must form a single run, source must not be an only child, and source must sit on
	 * an edge of a destination that is already its ancestor.
	 */
	public boolean canDragInto(SentenceItem source,SentenceItem destination){
		if(source==null||destination==null)
			return false;
		if(!(source.getType()==2||source.getType()==3))
			return false;
		if(destination.getType()!=3)
			return false;
		// Dropping on the current parent, or into source's own subtree, is refused.
		if(destination.fatherOf(source))
			return false;
		if(source.ancestorOf(destination))
			return false;
		// Following first children from source reaches the first word under it, where both scans
		// start.
		SentenceItem node=source;
		while(node.getChildren().size()>0){
			node=(SentenceItem)node.getChildren().get(0);
		}
		// the words under source and destination must form one contiguous run
		SentenceItem left=node;
		// The variable named left follows right-neighbour links. State 0 lasts while the words
		// belong to source or destination, and the first other word moves to state 1. With words
		// w1 w2 w3 w4, source over w2, destination over w4 and w3 under neither, w3 gives state 1
		// and w4 then returns false.
		int leftState=0;
		while(left.getRightNode()!=null){
			left=left.getRightNode();
			if(leftState==0){
				if(source.ancestorOf(left)||destination.ancestorOf(left)){
					// still inside the run
				}else{
					leftState=1;
				}
			}else if(leftState==1){
				if(source.ancestorOf(left)||destination.ancestorOf(left)){
					return false;
				}
			}
		}
		// Same scan following left-neighbour links, using the variable named right.
		SentenceItem right=node;
		int rightState=0;
		while(right.getLeftNode()!=null){
			right=right.getLeftNode();
			if(rightState==0){
				if(source.ancestorOf(right)||destination.ancestorOf(right)){
					// still inside the run
				}else{
					rightState=1;
				}
			}else if(rightState==1){
				if(source.ancestorOf(right)||destination.ancestorOf(right)){
					return false;
				}
			}
		}
		// Source must have a sibling, so moving it never leaves its parent without children.
		if(source.getParent()!=null){
			if(source.getParent().getChildren()==null)
				return false;
			if(source.getParent().getChildren().size()<2)
				return false;
		}
		// Climbs from source; if destination turns up as an ancestor, the edge check below runs.
		SentenceItem commonAncestor=source;
		while((commonAncestor.getParent())!=null){
			commonAncestor=commonAncestor.getParent();
			if(commonAncestor.equals(destination)){
				// make sure it's the edge children
				boolean all0=true;
				boolean allEnd=true;
				SentenceItem child=source;
				// Checks each step from source up to destination's direct child, but not that
				// child's own index in destination. If source is child 0 of A, all0 stays true and
				// the move is allowed; child 1 of three fails both tests and is refused.
				while(!child.getParent().equals(commonAncestor)){
					SentenceItem parent=child.getParent();
					Vector v=parent.getChildren();
					int i=v.indexOf(child);
					if(i!=0)
						all0=false;
					if(i!=v.size()-1)
						allEnd=false;
					child=parent;
				}
				if((all0||allEnd)){
					//fine
				}else{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Allows deleting only tags and labels whose parent is either a root or also being deleted; an
	 * empty or null list gives false. Selecting a tag without its parent label, for example, gives
	 * false.
	 */
	final boolean okToDelete(Vector v){
		if(v==null||v.size()==0)return false;
		for(int i=0;i<v.size();i++){
			SentenceItem item=(SentenceItem)v.get(i);
			if(item.getFigure() instanceof WordFigure)
				return false;
			SentenceItem parent=item.getParent();
			if (parent!=null&&!v.contains(parent)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Removes each item and splices its children into its parent at the same position. With parent
	 * children [A, X, B], deleting X whose children are [x1, x2] gives [A, x1, x2, B]. A root's
	 * children become roots. A snapshot and a redraw follow.
	 */
	final void deleteItems(Vector v){

		for(int i=0;i<v.size();i++){
			SentenceItem item=(SentenceItem)v.get(i);
			SentenceItem parent=item.getParent();
			Vector kids=item.getChildren();
			for(int m=0;m<kids.size();m++){
				SentenceItem kid=(SentenceItem)kids.get(m);
				kid.setParent(parent);
			}
			if(parent!=null){
				Vector siblings=parent.getChildren();
				int pos=siblings.indexOf(item);
				if(pos!=-1){
					siblings.remove(pos);
					siblings.addAll(pos,kids);
				}else{
					siblings.addAll(kids);
				}
			}
			items.remove(item);
		}
		// When the focused item was deleted, focus moves to the first remaining item, or the
		// marquee is hidden if none remain.
		if(v.contains(focusedItem)){
			if(items.size()>0){
				focusedItem=(SentenceItem)items.get(0);
				setFocusTo(focusedItem);
			}else{
				marquee.setVisible(false);
			}
		}else{
			setFocusTo(this.focusedItem);
		}
		commitChange();
		drawGraph();
	}
	
	/**
	 * Returns the spellings of parents this type and text have had before, without ROOT. An item
	 * in avoidItems with the same type and text supplies a copy of its list with no database
	 * query. Null text gives null, and a DataAccessException gives whatever was gathered.
	 */
	final Vector loadPreviousParents(Vector avoidItems,int type,String text,IProgressMonitor m){
		Vector prevs=new Vector();
		if(m==null)m=new NullProgressMonitor();
		if(text==null)return null;
		if(avoidItems!=null){
			for(int i=0;i<avoidItems.size();i++){
				SentenceItem si=(SentenceItem)avoidItems.get(i);
				if(si.getType()==type&&si.getText().equals(text)){
					// borrow the other's ancestry data
					Vector v=new Vector(si.getPreviousParents());
					return v;
				}
			}
		}
		// The monitor is only a progress display; a NullProgressMonitor stands in when none is
		// given.
		m.beginTask(SentencePlugin.getResourceString("ParserPage.Querying_database_for_previous_parents_of__27")+text, IProgressMonitor.UNKNOWN);
		try {
			
			Collection c=parent.sentence.getData().getExtensionParentVocab("PARSE_TREE",text,type);
			Iterator k=c.iterator();
			while(k.hasNext()){
				VocabResult vr=(VocabResult)k.next();
				if(vr.getSpelling()==null||vr.getSpelling().equals("ROOT"))continue;
				prevs.add(vr.getSpelling());
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		m.done();
		return prevs;
	}
	
	/**
	 * Wraps each given item in a new tag. When the previous parents of all items share exactly one
	 * spelling, it is applied without asking; otherwise a dialog suggests the shared ones. For
	 * example, "book" with [VERB] and "flight" with [NOUN, VERB] share only VERB, which is applied
	 * at once.
	 */
	final void tagAddingAction(final Vector v){
		if(v==null||v.size()==0)return;
		// tags that were previously used as parents of all the given items
		Vector colSet=new Vector(((SentenceItem)v.get(0)).getPreviousParents());
		// colSet starts as the first item's previous parents and is narrowed by retainAll; the
		// loop stops once it is empty, and an item with a null list empties it.
		for(int i=0;colSet!=null&&colSet.size()>0&&i<v.size();i++){
			SentenceItem s=(SentenceItem)v.get(i);
			if(s.getPreviousParents()==null)
				colSet.clear();
			else
				colSet.retainAll(s.getPreviousParents());
		}
		if(colSet.size()==1){
			final String newTagLabel=(String)colSet.get(0);
			final Vector previousParents=new Vector();
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor m) {
					Vector prevs=loadPreviousParents(items,2,newTagLabel,m);
					if(prevs!=null)
						previousParents.addAll(prevs);
				}
			};
			try {
				// Run with fork false, so the lookup stays on the UI thread that owns items.
				parent.getSite().getWorkbenchWindow().run(false, false, op);
				for(int i=0;i<v.size();i++){
					SentenceItem si=(SentenceItem)v.get(i);
					SentenceItem makeNewTag=new SentenceItem();
					makeNewTag.getPreviousParents().addAll(previousParents);
					makeNewTag.setText(newTagLabel);
					makeNewTag.setType(2);
					makeNewTag.getChildren().add(si);
					items.add(makeNewTag);
					si.getFigure().setSelected(false);
					si.setParent(makeNewTag);
				}
				commitChange();
				drawGraph(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}else{
			ItemChoosingDialog cd=new ItemChoosingDialog(page.getShell(),parent.sentence){
				public void userOKedNewItems(Vector chosen){
					if(chosen.size()==0)return;
					Vector previousParents;
					// For several chosen tags no previous parents are looked up; a single chosen
					// tag gets its own history through loadPreviousParents.
					if(chosen.size()>1){
						previousParents=new Vector();
					}else{
						String newTagLabel=(String)chosen.get(0);
						previousParents=loadPreviousParents(items,2,newTagLabel,null);		
					}
					// One new tag is made for each pair of item and chosen text, and each new tag
					// is added to items.
					for(int i=0;i<v.size();i++){
						SentenceItem si=(SentenceItem)v.get(i);
						for(int m=0;m<chosen.size();m++){
							String itemText=(String)chosen.get(m);
							SentenceItem makeNewTag=new SentenceItem();
							if(previousParents!=null)
								makeNewTag.getPreviousParents().addAll(previousParents);
							makeNewTag.setText(itemText);
							makeNewTag.setType(2);
							makeNewTag.getChildren().add(si);
							items.add(makeNewTag);
							si.getFigure().setSelected(false);
							si.setParent(makeNewTag);
						}
					}
					commitChange();
					drawGraph(false);
				}
			};
			cd.setAddMode(true);
			cd.setEditMode(ItemChoosingDialog.TAG_MODE);
			cd.setSuggestedItems(colSet);
			cd.setItemsMap(allTags);
			cd.open();

		}
	}
	/**
	 * Renames the given tags to a single chosen spelling. The suggestions are the previous parents
	 * shared by all their distinct children. Choosing none or more than one leaves the tags
	 * unchanged.
	 */
	final void tagEditingAction(final Vector v){
		if(v==null||v.size()==0)return;
		// collect the distinct children of the tags being edited
		Vector children=new Vector();
		// A child under several selected tags is counted once; with no children at all, nothing is
		// offered.
		for(int i=0;i<v.size();i++){
			SentenceItem tag=(SentenceItem)v.get(i);
			Vector v1=tag.getChildren();
			if(v1!=null){
				for(int m=0;m<v1.size();m++){
					SentenceItem child=(SentenceItem)v1.get(m);
					if(!children.contains(child))
						children.add(child);
				}
			}
		}
		if(children.size()==0)return;
		
		Vector colSet=new Vector(((SentenceItem)children.get(0)).getPreviousParents());
		for(int i=0;colSet!=null&&colSet.size()>0&&i<children.size();i++){
			SentenceItem s=(SentenceItem)children.get(i);
			if(s.getPreviousParents()==null)
				colSet.clear();
			else
				colSet.retainAll(s.getPreviousParents());
		}
		//retrieve the old text from one of the tags if only one tag is selected
		ItemChoosingDialog cd=new ItemChoosingDialog(page.getShell(),parent.sentence){
			public void userOKedNewItems(Vector chosen){
				if(chosen.size()==0){
					
				}else if(chosen.size()>1){
					return;
				}else{
					String newTagLabel=(String)chosen.get(0);
					Vector previousParents=loadPreviousParents(items,2,newTagLabel,null);
					for(int i=0;i<v.size();i++){
						SentenceItem item=(SentenceItem)v.get(i);
						item.setText(newTagLabel);
						if(previousParents!=null)
							item.getPreviousParents().addAll(previousParents);
					}
					commitChange();
					drawGraph(false);
				}
			}
		};
		cd.setAddMode(false);
		cd.setEditMode(ItemChoosingDialog.TAG_MODE);
		cd.setSuggestedItems(colSet);
		cd.setItemsMap(allTags);
		// The current spelling is filled in only when a single tag is edited, since several tags
		// may differ.
		if(v.size()==1)
			cd.setCurrentValue(((SentenceItem)v.get(0)).getText());
		cd.open();
	}
	
	/**
	 * Sorts the root items from left to right and splits them into runs of
	 * consecutive items that are contained in toMatch.
	 */
	Vector makeGroupsOfLabels(Vector toMatch){
		// Only parentless items take part, since labels are added above roots.
		Vector roots=new Vector();
		Vector rowGroups=new Vector();
		for(int i=0;i<items.size();i++){
			SentenceItem item=(SentenceItem)items.get(i);
			if(item.getParent()==null)roots.add(item);
		}
		// Exchange sort by figure x; a pair where either item has no figure is left as it is.
		for(int i=0;i<roots.size();i++){
			for(int j=i;j<roots.size();j++){
				SentenceItem item1=(SentenceItem)roots.get(i);
				SentenceItem item2=(SentenceItem)roots.get(j);
				boolean shouldSwitch=false;
				if(item1.getFigure()!=null&&item2.getFigure()!=null){
					if(item1.getFigure().getBounds().x>item2.getFigure().getBounds().x)
						shouldSwitch=true;
				}
				if(shouldSwitch){
					roots.set(i,item2);
					roots.set(j,item1);
				}
			}
		}
			
		// The first group is created up front so that a leading matching root has a group. Each
		// non-matching root starts a new group, and empty groups are removed below. Roots R1..R5
		// with toMatch {R1, R2, R4} give [[R1, R2], [R4]].
		Vector section=new Vector();
		rowGroups.add(section);
		for(int i=0;i<roots.size();i++){
			SentenceItem item=(SentenceItem)roots.get(i);
			if(!toMatch.contains(item)){
				section=new Vector();
				rowGroups.add(section);
			}else{
				section.add(item);
			}
		}
		Iterator k=rowGroups.iterator();
		while(k.hasNext()){
			Vector temp=(Vector)k.next();
			if(temp!=null&&temp.size()==0){
				k.remove();
			}
		}
		return rowGroups;

	}
	final void labelAddingAction(final Vector v){
		if(v==null||v.size()==0)return;
		//sort
		for(int i=0;i<v.size();i++){
			// Sorted by figure x, which needs a figure on every item.
			for(int j=i;j<v.size();j++){
				SentenceItem item1=(SentenceItem)v.get(i);
				SentenceItem item2=(SentenceItem)v.get(j);
				if(item1.getFigure().getBounds().x>item2.getFigure().getBounds().x){
					v.set(i,item2);
					v.set(j,item1);
				}
			}
		}
		Vector rowGroups=makeGroupsOfLabels(v);
		
		// collect the common previous parents of each group and check whether every group has exactly one
		boolean unanimous=true;
		// unique holds, for each group, the previous parents shared by all its items; the result
		// is unanimous only when every group has exactly one. Groups [[a, b], [d]] with shared
		// sets [NP] and [VP] add NP above a and b, and VP above d.
		Vector unique=new Vector();
		for(int i=0;i<rowGroups.size();i++){
			Vector rowGroup=(Vector)rowGroups.get(i);
			// Every group has at least one item, because makeGroupsOfLabels removes empty groups.
			Vector colSet=new Vector(((SentenceItem)rowGroup.get(0)).getPreviousParents());
			for(int j=0;colSet!=null&&colSet.size()>0&&j<rowGroup.size();j++){
				SentenceItem item=(SentenceItem)rowGroup.get(j);
				if(item.getPreviousParents()==null){
					colSet.clear();
				}else{
					colSet.retainAll(item.getPreviousParents());
				}
			}
			unique.add(colSet);
			if(colSet.size()!=1){
				unanimous=false;
			}
		}
		if(unanimous){
			// auto-add!
			
			for(int i=0;i<unique.size();i++){
				final String newLabelText=(String) ((Vector)unique.get(i)).get(0);
				// An auto-chosen label missing from allLabels can be added through a dialog; the
				// label is applied either way.
				if(!this.allLabels.containsKey(newLabelText)){
					int ans=0;
					if(MessageDialog.openQuestion(parent.getSite().getShell(),
							"Add unknown label to database",
							"The automatically chosen label \""+newLabelText
							+"\" does not appear in the database. Would you"
							+" like to add it now?")){
						
						new NewAutoChosenLabelDialog(this,parent.getSite().getShell(),allLabels,ItemChoosingDialog.LABEL_MODE,newLabelText).open();
					}
				}

				Vector prevs=new Vector();
				final Vector previousParents=prevs;
				
				
				// Runs on the UI thread with fork false, so the lookup can read items.
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor m) {
						Vector prevs2=loadPreviousParents(items,3,newLabelText,m);
						if(prevs2!=null)
							previousParents.addAll(prevs2);
					}
				};
				try {
					parent.getSite().getWorkbenchWindow().run(false, false, op);
					SentenceItem addMe=new SentenceItem();
					addMe.setText(newLabelText);
					addMe.setType(3);
					addMe.getPreviousParents().addAll(previousParents);
					items.add(addMe);
					Vector group=(Vector)rowGroups.get(i);
					for(int m=0;m<group.size();m++){
						SentenceItem item=(SentenceItem)group.get(m);
						addMe.getChildren().add(item);
						item.setParent(addMe);
						item.getFigure().setSelected(false);
					}			
		
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			commitChange();
			drawGraph(false);
			return;
		}else{
			// offer the labels common to all groups
			Vector possibles=new Vector();
			// Offers only the labels shared by every group's set.
			possibles.addAll((Vector)unique.get(0));
			for(int i=0;i<unique.size();i++){
				possibles.retainAll((Vector)unique.get(i));
			}
			ItemChoosingDialog cd=new ItemChoosingDialog(page.getShell(),parent.sentence){
				public void userOKedNewItems(Vector vv){
					Vector previousParents;
					// The k-th chosen label goes over the k-th group from the left; choosing more
					// labels than there are groups does nothing, and fewer leaves the last groups
					// unlabelled.
					if(vv.size()==0||vv.size()>rowGroups.size()){
						return;
					}else{
						for(int k=0;k<vv.size();k++){
							String newLabelText=(String)vv.get(k);
							previousParents=loadPreviousParents(items,3,newLabelText,null);
							SentenceItem addMe=new SentenceItem();
							addMe.setText(newLabelText);
							addMe.setType(3);
							if(previousParents!=null)
								addMe.getPreviousParents().addAll(previousParents);
							items.add(addMe);
							Vector vvv=(Vector)rowGroups.get(k);
							for(int m=0;m<vvv.size();m++){
								SentenceItem item=(SentenceItem)vvv.get(m);
								addMe.getChildren().add(item);
								item.setParent(addMe);
								item.getFigure().setSelected(false);
							}
						}
						commitChange();
						drawGraph(false);
						return;
					}
				}
			};
			cd.setAddMode(true);
			cd.setEditMode(ItemChoosingDialog.LABEL_MODE);
			cd.setSuggestedItems(possibles);
			cd.setItemsMap(allLabels);
			
			cd.open();
			return;
		}
	}

	/**
	 * Renames the given labels to one chosen spelling, suggesting the previous parents shared by
	 * all their children.
	 */
	final void labelEditingAction(final Vector v){
		Vector possibles=new Vector();
		if(v==null||v.size()==0)return;
		// labels that were previously used as parents of all children of the edited labels
		{
			Vector allChildren=new Vector();
			for(int i=0;i<v.size();i++){
				SentenceItem label=(SentenceItem)v.get(i);
				Vector v1=label.getChildren();
				for(int m=0;m<v1.size();m++){
					SentenceItem child=(SentenceItem)v1.get(m);
					// possibles is seeded from the first child with a non-empty list, and the loop
					// below then intersects it with every child's list.
					if(possibles.size()==0)possibles.addAll(child.getPreviousParents());
					allChildren.add(child);
				}
			}
			for(int i=0;i<allChildren.size();i++){
				SentenceItem item=(SentenceItem)allChildren.get(i);
				if(item.getPreviousParents()==null){
					possibles.clear();
				}else{
					possibles.retainAll(item.getPreviousParents());
				}
			}
		}
		
		// An empty choice or several choices leave the labels unchanged.
		ItemChoosingDialog d=new ItemChoosingDialog(page.getShell(),parent.sentence){
			public void userOKedNewItems(Vector vv) {
				if(vv==null||vv.size()==0){
					
				}else if(vv.size()>1){
					return;
				}else{
					String newLabelText=(String)vv.get(0);
					Vector previousParents=loadPreviousParents(items,3,newLabelText,null);
					for(int i=0;i<v.size();i++){
						SentenceItem item=(SentenceItem)v.get(i);
						item.setText(newLabelText);
						if(previousParents!=null)
							item.getPreviousParents().addAll(previousParents);
					}
					commitChange();
					drawGraph(false);

				}
			};
		};
		d.setAddMode(false);
		d.setEditMode(ItemChoosingDialog.LABEL_MODE);
		d.setSuggestedItems(possibles);
		d.setItemsMap(allLabels);
		if(v.size()==1)
			d.setCurrentValue(((SentenceItem)v.get(0)).getText());
		d.open();
	}

	/**
	 * Builds the canvas with the panel figure as its contents, plus the blinking marquee, the
	 * context menu and the renderer. The marquee and renderer exist only after this call, so
	 * drawGraph and setFocusTo depend on it.
	 */
	public Composite createPageControls(Composite parent2) {
		page=new Composite(parent2,SWT.NONE);
		GridLayout l=new GridLayout();
		l.marginHeight=0;
		l.marginWidth=0;
		page.setLayout(l);
		final Control c=parserCanvas=new FigureCanvas(page);
		c.setBackground(bgColor);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final FigureCanvas fc=parserCanvas;
		ScrollPane sp=new ScrollPane();
		parserPanel=new Figure();
		fc.setContents(parserPanel);
		
		// Shown only in the first half of each 800 ms cycle, decided at each paint. At 500 ms, 500
		// % 800 = 500 > 400, so it is hidden; at 900 ms, 900 % 800 = 100, so it is drawn.
		marquee=new RectangleFigure(){
			long blinkStart=-1;
			int blinkDelay=400;
			public void paint(Graphics g){
				long currentTime=System.currentTimeMillis();
				if(blinkStart==-1)blinkStart=currentTime;
				if((currentTime-blinkStart)%(blinkDelay*2)>blinkDelay)return;

				g.setForegroundColor(ColorConstants.red);
				// XOR drawing in red keeps the rectangle visible over any figure colour.
				g.setXORMode(true);
				super.paint(g);
			}
		};
		marquee.setOpaque(false);
		FocusBorder fb=new FocusBorder();
		marquee.setBorder(fb);
		marquee.setLocation(new Point(400,400));
		marquee.setVisible(false);

		// The panel-level listener also gets released and dragged events that the figure listeners
		// forward to it.
		mmml=new ParserMouseMoveListener(marquee,this);

		parserPanel.add(marquee);
		parserPanel.addMouseListener(mmml);
		parserPanel.addMouseMotionListener(mmml);
		parserPanel.addMouseListener(dragListener);
		parserPanel.addMouseMotionListener(dragListener);

		MenuManager mm=new MenuManager("#parser_context_menu");
		// The menu is emptied each time it is shown, so the listener adds its single reload action
		// again each time.
		mm.setRemoveAllWhenShown(true);
		mm.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager) {
				mm.add(new Action(){
					public void run(){
						ParserPage.this.obtainSentenceData();
					}
				});
				Control c=(Control)fc;
				c.setMenu(mm.createContextMenu(c));
			}});
		c.setMenu(mm.createContextMenu(c));
		renderer=new ParseRenderer();
		renderer.setParserPanel(parserPanel);
		renderer.setMarquee(marquee);
		
		
		WorkbenchHelp.setHelp(fc, "com.ibm.nlutools.editor.doc.parse_page");

		return page;
	}
	
	/**
	 * Selects every root whose words lie between the two clicked roots, then offers a label over
	 * them. It returns false for word figures, non-roots, the same item twice, or when the first
	 * words are not linked through neighbour links.
	 */
	private boolean selectBetween(NLUFigure f1,NLUFigure f2){
		Vector items=new Vector();
		if(f1 instanceof WordFigure||f2 instanceof WordFigure)return false;
		SentenceItem i1=f1.getItem();
		SentenceItem i2=f2.getItem();
		if(i1!=null&&i1.getParent()==null&&i2!=null&&i2.getParent()==null&&!i1.equals(i2)){
			items.add(i1);
			items.add(i2);
			SentenceItem s1=i1;
			SentenceItem s2=i2;
			// The first word under each root is the starting point for the walk.
			while(s1.getChildren().size()>0){
				s1=(SentenceItem)s1.getChildren().get(0);
			}
			while(s2.getChildren().size()>0){
				s2=(SentenceItem)s2.getChildren().get(0);
			}
			Vector vv=new Vector();
			SentenceItem left=s1;
			// The walk goes left from the first root's word, and if the other root's word is not
			// reached, right; every word passed, including the one reached, is collected.
			while(!vv.contains(s2)&&left.getLeftNode()!=null){
				left=left.getLeftNode();
				vv.add(left);
			}
			if(!vv.contains(s2)){
				vv.clear();
				SentenceItem right=s1;
				while(!vv.contains(s2)&&right.getRightNode()!=null){
					right=right.getRightNode();
					vv.add(right);
				}
			}
			if(!vv.contains(s2))return false;
			
			// Each collected word is mapped to its top ancestor. Roots A, B and C over w1, w2 and
			// w3: clicking A and then C walks right through w2 and w3, which adds B and C.
			for(int i=0;i<vv.size();i++){
				SentenceItem si=(SentenceItem)vv.get(i);
				while(si.getParent()!=null)
					si=si.getParent();
				if(!items.contains(si)){
					items.add(si);
				}
			}
			// Only the figures of the collected roots stay selected.
			List l=parserPanel.getChildren();
			for(int i=0;i<l.size();i++){
				IFigure f=(IFigure)l.get(i);
				if(f!=null&&f instanceof NLUFigure){
					NLUFigure nf=(NLUFigure)f;
					if(items.contains(nf.getItem())){
						nf.setSelected(true);
					}else{
						nf.setSelected(false);
					}
					nf.repaint();
				}
			}
			labelAddingAction(items);
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the figure listeners and the drag tracker; drawGraph attaches them to each figure
	 * after rendering.
	 */
	private void createFigureListeners(){
			figureMouseListener=new MouseListener(){

				public void mousePressed(org.eclipse.draw2d.MouseEvent e) {
					boolean ctrl=((e.getState()&SWT.CTRL)!=0);
					NLUFigure source=(NLUFigure)e.getSource();
					IFigure found=null;
					boolean good=false;
					// Finds the item that owns the clicked figure; if none does, focus stays on
					// the previous item. The marquee moves without scrolling.
					for(int i=0;!good&&i<items.size();i++){
						SentenceItem item=(SentenceItem)items.get(i);
						if(item.getFigure()!=null){
							if(item.getFigure().equals(source)){
								focusedItem=item;
								good=true;
							}
						}
					}
					setFocusTo(focusedItem,false);
					
					if(!ctrl){
						// update my selection
						List l=parserPanel.getChildren();
						NLUFigure other=null;
						int theOthers=0;
						for(int i=0;i<l.size();i++){
							IFigure f=(IFigure)l.get(i);
							if(f!=null&&f instanceof NLUFigure){
								NLUFigure nf=(NLUFigure)f;
								if(!nf.equals(source)){
									if(nf.isSelected()){
										theOthers++;
										other=nf;
									}
								}
							}
						}
						// A left click on an unselected figure while exactly one other figure is
						// selected becomes a range selection followed by label adding.
						boolean handled=false;
						if(e.button==1&&!source.isSelected()){
							if(theOthers==1){
								System.out.println("two click found!");
								handled=selectBetween(source,other);
							}
						}
						if(!handled){
							// remove selection when intentionally clicking
							if(!source.isSelected()){
								// A plain click on an unselected figure clears every other
								// selection; clicking an already selected figure keeps the group,
								// which a drag may then move.
								for(int i=0;i<l.size();i++){
									IFigure f=(IFigure)l.get(i);		
									if(f instanceof NLUFigure){
										NLUFigure nf=(NLUFigure)f;
										nf.setSelected(false);
										nf.repaint();
									}
								}
							}
						}
						source.setSelected(true);
						source.repaint();
					}else{
						// Ctrl toggles just the clicked figure.
						source.setSelected(!source.isSelected());
						source.repaint();
					}
				}

				public void mouseReleased(org.eclipse.draw2d.MouseEvent e) {
					mmml.mouseReleased(e);
				}
				
				public void mouseDoubleClicked(org.eclipse.draw2d.MouseEvent e){
					NLUFigure source=(NLUFigure)e.getSource();
					SentenceItem item=getItemFromFigure(source);
					doubleClickAction(item);					
				}
			};
			figureMouseMotionListener=new MouseMotionListener(){
				public void mouseDragged(org.eclipse.draw2d.MouseEvent e) {
					System.out.println("figure.mouseDragged, button = "+e.button+"("+e.x+","+e.y+")");				
					// Drags on a figure are forwarded only while the panel listener reports a drag
					// in progress.
					if(mmml.dragInProgress()){
						mmml.mouseDragged(e);
					}
				}

				public void mouseEntered(org.eclipse.draw2d.MouseEvent e) {
				}

				public void mouseExited(org.eclipse.draw2d.MouseEvent e) {
				}

				public void mouseHover(org.eclipse.draw2d.MouseEvent e) {
				}

				public void mouseMoved(org.eclipse.draw2d.MouseEvent e) {
				}
		
			};
			dragListener=new ParserDragDropTracker(this);
	
		
	
	}
	
	/**
	 * Redraws and scrolls to the focused item if it is out of view.
	 */
	public void drawGraph(){
		drawGraph(true);
	}
	/**
	 * Pushes the current preferences into the renderer, draws items, then attaches this page's
	 * listeners to each NLUFigure on the panel. Needs selectionColor, set by loadPreferences.
	 */
	public void drawGraph(boolean scrollToTop){
		
		// draw the sentence in the panel
		parserCanvas.setBackground(bgColor);
		renderer.setBadConnectionColor(badConnectionColor);
		renderer.setBorderColor(borderColor);
		renderer.setSelectionColor(selectionColor);
		renderer.setTagColor(tagColor);
		renderer.setLabelColor(labelColor);
		renderer.setTextColor(textColor);
		// Drag targets use the inverse of the selection colour: (255,200,0) gives (0,55,255).
		Color dragTargetBG=new Color(parent.getSite().getShell().getDisplay(),
				255-selectionColor.getRed(),
				255-selectionColor.getGreen(),
				255-selectionColor.getBlue());
		renderer.setDragTargetBG(dragTargetBG);
		renderer.setDragTargetFG(ColorConstants.white);

		renderer.setLevelHeight(levelHeight);
		renderer.setWordTagHeight(wordTagHeight);

		renderer.setMarginHeight(marginHeight);
		renderer.setMarginWidth(marginWidth);
		renderer.setWordSpacing(wordSpacing);
		renderer.drawGraph(items);
		
		List l=parserPanel.getChildren();
		for(int i=0;i<l.size();i++){
			IFigure f=(IFigure)l.get(i);
			if(f instanceof NLUFigure){
				NLUFigure nf=(NLUFigure)f;
				nf.addMouseListener(figureMouseListener);
				nf.addMouseMotionListener(figureMouseMotionListener);
				nf.addMouseListener(dragListener);
				nf.addMouseMotionListener(dragListener);
			}
		}
		// A focused item with no figure passes focus up one level to its parent before the marquee
		// is placed.
		if(focusedItem!=null){
			if(focusedItem.getFigure()==null){
				if(focusedItem.getParent()!=null){
					focusedItem=focusedItem.getParent();
				}
			}
			this.setFocusTo(this.focusedItem,scrollToTop);
		}		
	}
	/**
	 * REFRESH!
	 */
	public void dataChanged() {
		obtainSentenceData();
	}
	/**
	 * Puts the tree built by makeTree on the system clipboard as TBI text; the clipboard is
	 * disposed in finally even when encoding fails.
	 */
	public void copy() {
		Clipboard cb=new Clipboard(parent.getSite().getShell().getDisplay());
		try{
			Tree t=makeTree(items);
			String tbi=TreeUtil.getTBI(t);
			TextTransfer textTransfer = TextTransfer.getInstance();
			Object[] data=new Object[1];
			data[0]=tbi;
			Transfer[] transfers=new Transfer[1];
			transfers[0]=textTransfer;
			cb.setContents(data,transfers);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cb.dispose();
		}
	}
	/**
	 * Replaces the tree with TBI text from the clipboard after the same word check as
	 * obtainSentenceData. A label other than ROOT may not hold a word directly, and each tag must
	 * hold exactly one word. Any failure returns without changing the page.
	 */
	public void paste() {
		Clipboard cb=new Clipboard(parent.getSite().getShell().getDisplay());
		Tree topTree=null;
		String classedText=null;
		try{
			String text=(String)cb.getContents(TextTransfer.getInstance());
			if(text!=null){
				// get a tree from TBI
				topTree=TreeUtil.parseTBI(text);
			}

			Object o=parent.sentence.get("CLASSED_TEXT");
			classedText=(String)o;

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cb.dispose();
		}
		// Without CLASSED_TEXT there is no word list to check against, so nothing is pasted.
		if(topTree==null||classedText==null)return;
		final Tree innerTree=topTree;
		
		// No progress is shown here; the monitor only keeps the code shared with the load path.
		IProgressMonitor m=new NullProgressMonitor();
		boolean success=true;
		
		StringTokenizer words=null;
		
		Vector wordVector=new Vector();
		if(classedText!=null){
			words=new StringTokenizer(classedText);
			while(words.hasMoreTokens()){
				String w=words.nextToken();
				wordVector.add(w);
			}									
		}

		m.subTask(SentencePlugin.getResourceString("ParserPage.Parsing,_verifying_and_rendering_graph_15"));
		Tree topTree2=innerTree;
		Vector trees=new Vector();
		Vector items=new Vector();
		addWords(topTree2,items,trees);
		if(words!=null){
			success=true;
			if(items.size()==0)success=false;
			if(success&&items.size()!=wordVector.size()){
				SentenceItem lastItem=(SentenceItem)items.get(items.size()-1);
				if(items.size()-1==wordVector.size()&&lastItem.getText().equals(".")){
					// all is ok
				}else{
					// all is not ok
					success=false;
				}
			}
			for(int i=0;success&&i<wordVector.size();i++){
				SentenceItem thisItem=(SentenceItem)items.get(i);
				String thisWord=(String)wordVector.get(i);
				if(!thisItem.getText().equals(thisWord)){
					success=false;
				}
			}
		}
		if(success){
			addTagLabel(topTree2,items,trees);
		}
		if(success){
			for(int i=0;i<items.size();i++){
				SentenceItem item=(SentenceItem)items.get(i);
				Vector kids=item.getChildren();
				if(kids!=null){
					if(item.getType()==3&&
							!item.getText().equals("ROOT")){
						// A word directly under a label other than ROOT aborts the paste before
						// anything is changed.
						for(int m2=0;m2<kids.size();m2++){
							SentenceItem kid=(SentenceItem)kids.get(m2);
							if(kid!=null){
								if(kid.getType()==1){
									System.out.println("Found a word under a label ("+item.getText()+"), aborting");
									return;
								}
							}
						}
					}
					// Each tag must have exactly one child, and that child must be a word.
					if(item.getType()==2){
						if(kids.size()!=1){
							System.out.println("Not just one child on tag ("+item.getText()+")");
							return;
						}else{
							SentenceItem kid=(SentenceItem)kids.get(0);
							if(kid==null){
								System.out.println("Child of tag ("+item.getText()+") null, aborting");
								return;
							}else if(kid.getType()!=1){
								System.out.println("Child of tag ("+item.getText()+") not word, aborting");
								return;
							}
						}
					}
				}
			}
		}
		if(success){
			// remove the ROOT node and detach its children
			for(Iterator k=items.iterator();k.hasNext();){
				SentenceItem temp=(SentenceItem)k.next();
				// Only a parentless ROOT is removed; its children become roots.
				if(temp.getText().equals("ROOT")&&temp.getParent()==null){
					Vector theirKids=temp.getChildren();
					for(int z=0;z<theirKids.size();z++){
						((SentenceItem)theirKids.get(z)).setParent(null);
					}
					theirKids.clear();
					k.remove();
				}
			}
		}
		
		// update UI
		
		if(success){
			if(items.size()>0){
				this.focusedItem=(SentenceItem)items.get(0);
				this.setFocusTo(this.focusedItem);
			}
			this.items=items;
			
			// Tags and labels missing from the vocabulary maps are offered one dialog each; they
			// stay in the tree whatever the answer.
			for(int i=0;i<this.items.size();i++){
				SentenceItem si=(SentenceItem)this.items.get(i);
				if(si.getType()==3){
					String text=si.getText();
					if(!allLabels.containsKey(text)){
						int ans=0;
						if(MessageDialog.openQuestion(parent.getSite().getShell(),
								"Add unknown label to database",
								"The model returned the label \""+text
								+"\" which does not appear in the database. Would you"
								+" like to add it now?")){

							(new NewModelLabelDialog(this,parent.getSite().getShell(),allLabels,ItemChoosingDialog.LABEL_MODE,text)).open();
						}
					}
				}else if(si.getType()==2){
					String text=si.getText();
					if(!allTags.containsKey(text)){
						int ans=0;
						if(MessageDialog.openQuestion(parent.getSite().getShell(),
								"Add unknown tag to database",
								"The model returned the tag \""+text
								+"\" which does not appear in the database. Would you"
								+" like to add it now?")){

							(new NewModelTagDialog(this,parent.getSite().getShell(),allTags,ItemChoosingDialog.TAG_MODE,text)).open();
						}
					}
				}
			}
			// The paste becomes one undoable step and marks the page dirty.
			commitChange();
			drawGraph();
		}
	}

	/**
	 * Selects every item that has a figure, without moving focus.
	 */
	protected void selectAll() {
		for(int i=0;i<items.size();i++){
			SentenceItem item=(SentenceItem)items.get(i);
			NLUFigure f=item.getFigure();
			if(f!=null){
				f.setSelected(true);
				f.repaint();
			}
		}
		
	}

	/**
	 * Deep copy in two passes. The first pass makes a new item with a cloned figure for every
	 * source item. The second re-links parent, neighbours and children by index in from, dropping
	 * links to items outside it. For from = [w, T] with T over w, the copy gets to[0].parent =
	 * to[1] and to[1].children = [to[0]].
	 */
	private void copyItems(Vector from,Vector to){
		for(int i=0;i<from.size();i++){
			SentenceItem fromItem=(SentenceItem)from.get(i);
			SentenceItem toItem=new SentenceItem();
			
			// The previous-parents list is copied, so later additions to an edited item do not
			// change stored snapshots.
			toItem.getPreviousParents().addAll(fromItem.getPreviousParents());
			NLUFigure fromFigure=fromItem.getFigure();
			NLUFigure toFigure=null;
			if(fromFigure!=null){
				toFigure=(NLUFigure)fromFigure.clone();
				
				if(toFigure!=null){
					toFigure.setItem(toItem);
					toItem.setFigure(toFigure);
				}
			}
			toItem.setLevel(fromItem.getLevel());
			toItem.setText(fromItem.getText());
			toItem.setType(fromItem.getType());
			toItem.setVisible(fromItem.isVisible());
			
			to.add(toItem);
		}
		for(int i=0;i<from.size();i++){
			SentenceItem fromItem=(SentenceItem)from.get(i);
			SentenceItem toItem=(SentenceItem)to.get(i);
			if(fromItem.getParent()!=null){
				int n=from.indexOf(fromItem.getParent());
				if(n!=-1)
					toItem.setParent((SentenceItem)to.get(n));
			}
			if(fromItem.getLeftNode()!=null){
				int n=from.indexOf(fromItem.getLeftNode());
				if(n!=-1)
					toItem.setLeftNode((SentenceItem)to.get(n));
			}
			if(fromItem.getRightNode()!=null){
				int n=from.indexOf(fromItem.getRightNode());
				if(n!=-1)
					toItem.setRightNode((SentenceItem)to.get(n));
			}
			for(int m=0;m<fromItem.getChildren().size();m++){
				int n=from.indexOf((SentenceItem)fromItem.getChildren().get(m));
				if(n!=-1)
					toItem.getChildren().add((SentenceItem)to.get(n));
			}
		}

	}
	
	/**
	 * Stores a copy of items as the new current snapshot and updates undo and redo. The page
	 * becomes dirty for every commit except the first one after a load, when history is empty and
	 * the position is -1.
	 */
	public void commitChange(){
		if(history.size()!=0||historyPosition!=-1){
			DIRTY=true;
			parent.fireDirtyChange();
		}
		Vector v=new Vector();
		copyItems(items,v);
		// Drops the redo tail: with 5 snapshots at position 2, indexes 4 and 3 are removed and the
		// new copy becomes index 3.
		while(history.size()!=historyPosition+1){
			history.remove(history.size()-1);
		}
		history.add(v);
		historyPosition++;
		modelResults=null;
		modelIndex=-1;
		if(parent.currentPage==2){
			parent.undoAction.setEnabled(canUndo());
			parent.redoAction.setEnabled(canRedo());
		}
	}
	/**
	 * Needs canUndo to be true. A copy of the snapshot is loaded, so edits never reach the stored
	 * history. Focus falls back to the first item when the current one is not in the restored
	 * list.
	 */
	protected void undo() {
		items=new Vector();
		copyItems((Vector)history.get(historyPosition-1),items);
		historyPosition--;
		if(focusedItem==null||(items.size()>0&&!items.contains(focusedItem))){
			focusedItem=(SentenceItem)items.get(0);
		}
		drawGraph();
	}

	/**
	 * Needs canRedo to be true; otherwise it works like undo, one snapshot forward.
	 */
	protected void redo() {
		items=new Vector();
		copyItems((Vector)history.get(historyPosition+1),items);
		historyPosition++;
		if(focusedItem==null||(items.size()>0&&!items.contains(focusedItem))){
			focusedItem=(SentenceItem)items.get(0);
		}
		drawGraph();
	}

	public Vector getItems() {
		return items;
	}
	/**
	 * Builds a tree under a new ROOT label with every parentless item as a direct child, ordered
	 * by figure x, so the saved order follows the screen. The root is a SentenceItem returned as a
	 * Tree. It returns null when no root exists, as with an empty list.
	 */
	final Tree makeTree(Vector v) {
		// find root(s)
		int rootCount=0;
		for(int i=0;i<v.size();i++){
			SentenceItem t=(SentenceItem)v.get(i);
			if(t!=null&&t.getParent()==null)rootCount++;
		}
		if(rootCount==0){
			System.out.println("Error saving parse model tree -- couldn't find root node(s)");
			return null;
		}
				
		// Works on a copy, so linking the roots to ROOT leaves the page's own items unchanged.
		Vector copy=new Vector();
		copyItems(v,copy);
		SentenceItem root=new SentenceItem();
		root.setText("ROOT");
		root.setType(3);
		for(int i=0;i<copy.size();i++){
			SentenceItem t=(SentenceItem)copy.get(i);
			if(t==null)continue;
			if(t.getParent()==null){
				t.setParent(root);
				root.getChildren().add(t);
			}
		}
		Vector kids=root.getChildren();
		for(int i=0;i<kids.size();i++){
			for(int j=i;j<kids.size();j++){
				SentenceItem item1=(SentenceItem)kids.get(i);
				SentenceItem item2=(SentenceItem)kids.get(j);
				IFigure f1=item1.getFigure();
				IFigure f2=item2.getFigure();
				boolean shouldSwitch=false;
				if(f1!=null&&f2!=null){
					if(f1.getBounds().x>f2.getBounds().x)
						shouldSwitch=true;
				}
				if(shouldSwitch){
					kids.set(i,item2);
					kids.set(j,item1);
				}
			}
		}
		return root;
	}
	/**
	 * Collects the tags missing from allTags and the labels missing from allLabels; both maps must
	 * already be loaded.
	 */
	private Vector findUnknownItems(Vector items){
		Vector v=new Vector();
		if(items!=null){
			for(int i=0;i<items.size();i++){
				SentenceItem item=(SentenceItem)items.get(i);
				if(item==null)continue;
				if(item.getType()==2&&
						!allTags.keySet().contains(item.getText())){
					v.add(item);
				}
				if(item.getType()==3&&
						!allLabels.keySet().contains(item.getText())){
					v.add(item);
				}
			}
			return v;
		}
		return v;
	}

	/**
	 * Does nothing unless the page is dirty. It can ask before adding new vocabulary and adds the
	 * unknown spellings. It then writes the tree and EDITED status, and notifies the input's list.
	 * Cancelling the prompt leaves the page dirty and unsaved.
	 */
	public void save(IProgressMonitor m) {
		if(isDirty()){
			try {
				Vector unknownItems=findUnknownItems(items);
				final IPreferenceStore store=SentencePlugin.getDefault().getPreferenceStore();
				// Whether to ask before adding new tags and labels; the dialog's toggle stores the
				// opposite of its state here.
				boolean promptEveryTime=store.getBoolean("parse_prompt_additem");
				if(unknownItems.size()>0){
					final int totalEntries=unknownItems.size();
					// A one-element array lets the Runnable report a cancel back to this method.
					final boolean[] returnVal=new boolean[1];
					returnVal[0]=false;
					if(promptEveryTime){
						Display display=parent.getSite().getShell().getDisplay();
						// syncExec runs the dialog on the display thread whichever thread save is
						// called from.
						display.syncExec(new Runnable(){
							public void run() {
								MessageDialogWithToggle mdwt=MessageDialogWithToggle.openOkCancelConfirm(
										parent.getSite().getShell(),
										"New vocabulary items found",
										String.valueOf(totalEntries)+" unknown items found in parse tree."
											+" Continuing will cause new vocabulary items to be added.",
										"Don't prompt before adding new tags & labels to database",true,null,null);
								store.setValue("parse_prompt_additem",!mdwt.getToggleState());
								// cancelling aborts the save
								if(mdwt.getReturnCode()==Window.CANCEL){
									returnVal[0]=true;
								}
							}
						});
					}
					if(returnVal[0])return;
				}
						
				if(m==null)m=new NullProgressMonitor();
				// One unit of work per unknown item plus one for writing the tree.
				m.beginTask(SentencePlugin.getResourceString("ParserPage.Saving_parse_model_tree_to_database_65"), 1+unknownItems.size());
				if(m instanceof SubProgressMonitor){
					((SubProgressMonitor)m).subTask("");
				}
				for(int i=0;i<unknownItems.size();i++){
					SentenceItem item=(SentenceItem)unknownItems.get(i);
					try {
						// The map is checked again because two items can share an unknown
						// spelling; the first one adds it to the map, so the second is skipped.
						if(item!=null&&item.getType()==2&&
								!allTags.keySet().contains(item.getText())){
							parent.sentence.getData().addVocab("PARSE_TREE",item.getText(),2,new String());
							allTags.put(item.getText(),new String());
						}else if(item!=null&&item.getType()==3&&
								!allLabels.keySet().contains(item.getText())){
							parent.sentence.getData().addVocab("PARSE_TREE",item.getText(),3,new String());
							allLabels.put(item.getText(),new String());
						}
					} catch (DataAccessException e) {
						//Not crucial
					}
					m.worked(1);
				}
				// When makeTree gives null, nothing is written and the page stays dirty.
				Tree t=makeTree(items);
				if(t!=null){
					try {
						parent.sentence.set("PARSE_TREE", t);
						parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS", "EDITED");
						DIRTY=false;
						HashMap map = new HashMap();
						map.put("PARSE_TREE", t);
						map.put("PARSE_TREE_STATUS", "EDITED");
						// Sends the new tree and status to the input's list so it can update its
						// copy.
						parent.input.getList().sentenceChanged(map);
					} catch (DataAccessException e) {
						e.printStackTrace();
					}
				}
				m.worked(1);
				m.done();

			} catch (Exception e) {
				System.out.println("Error saving parse model tree!");
				e.printStackTrace();
			}
		}

	}

	public boolean isDirty() {
		return DIRTY;
	}

	public void setInitialized(boolean b) {
		initialized=b;
		
	}

	public boolean isInitialized() {
		return initialized;
	}
	
	public void setDirty(boolean b) {
		DIRTY=b;
	}

	/**
	 * Writes a status to the sentence and the properties page; it is skipped when there are no
	 * items or the parse tree is marked ambiguous, and data errors are ignored.
	 */
	protected void setStatus(String s) {
		if(items==null||items.size()==0||(parent.ambiguous.contains("PARSE_TREE")))return;
		try {
			parent.sentence.set("PARSE_TREE_STATUS",s);
			parent.propertiesPage.setPropertyValue("PARSE_TREE_STATUS",s,false);
		} catch (DataAccessException e) {
		}
		
	}
}
