/*
 * Lets the user retarget a phrase extension, which is a child phrase attached to a parent class,
 * and applies the change to each fetched sentence whose CLASS_TREE contains the old pairing.
 * createDialogArea shows the old child --> parent pair and offers the CLASS_TREE vocabulary in a
 * parent combo. When a non-empty SearchCriteria was passed, it also adds radio buttons that choose
 * between that context and all data. okPressed reads the old pair, the new parent and the chosen
 * context, then, in a forked progress runnable, fetches the matching sentences and rewrites each
 * tree through TreeUtil.editPhraseExtension. The pair last written is kept in editedChild and
 * editedParent for callers to read after the dialog closes.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * This class represents a dialog for editing a phrase extension.
 * 
 */
public class EditPhraseExtensionDialog extends Dialog
{
	private Button deleteActionButton;
	private Button editActionButton;
	private Button addActionButton;
	private Button contextThisButton;
	private Button contextAllButton;
	private Button okButton;
	private Button cancelButton;
	private IProject project = null;
	private Data data = null;
	/**
	 * The caller's criteria, which may be null. The context radio buttons are built only when it
	 * holds at least one search, and getSelectedContext repeats that same test before it reads
	 * them.
	 */
	private SearchCriteria context;
	private Display thisDisplay = null;
	private HashMap parserLocations = null;
	private Object extension;
	private Label childLabel;
	/**
	 * parentLabel and oldParentCombo are alternatives: the single-parent case and the
	 * PhraseExtensionGroupOnDirection case create the label, the multi-parent case creates the
	 * combo, and getSelectedParent reads whichever one is non-null.
	 */
	private Label parentLabel;
	private Label childText;
	/**
	 * Holds the new parent choice and is filled in createDialogArea with CLASS_TREE vocabulary
	 * spellings in case-insensitive order.
	 */
	private Combo parentCombo;
	private Combo oldParentCombo;
	private Table actionsTable = null;
	private List buttons = new ArrayList();
	/**
	 * Expected to be a PhraseExtensionGroupOnParents or a PhraseExtensionGroupOnDirection, the two
	 * types createDialogArea handles.
	 */
	private Object editObject;
	private Composite parent;
	/**
	 * Written from the progress runnable after each successful tree edit, so both stay null if no
	 * sentence was edited.
	 */
	private String editedParent;
	private String editedChild;
	
	/**
	 * Parents the dialog on the active workbench window's shell, so an active window must exist;
	 * RESIZE is added to the inherited shell style.
	 */
	public  EditPhraseExtensionDialog(Object editObject, Data data, SearchCriteria context)
	{
	    super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		setShellStyle(getShellStyle() | SWT.RESIZE );
		parserLocations = new HashMap();
		this.editObject = editObject;
		this.data = data;
		this.context = context;
	}
	
	/**
	 * This overridden method builds the dialog area of the phrase extension dialog.
	 */

	protected Control createDialogArea(Composite parent)
	{
		// Builds the grid in a fixed order: the optional context radios spanning both columns,
		// then the old-extension row, then the new-extension row, whose parent combo is its only
		// editable part.
		thisDisplay = parent.getDisplay();
		parent.getShell().setText(DictionaryPlugin.getResourceString("editphraseextensiondialog.name"));
		this.parent = parent;
		final Composite composite = (Composite) super.createDialogArea(parent);		
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		data.widthHint = 400;		
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		
        WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.phrase_dictionary");

		if (context != null && context.getSearches().size() != 0)
		{
			final Composite contextComposite = new Composite(composite, SWT.NONE);
			GridData contextComposite_data = new GridData(GridData.FILL_HORIZONTAL);
			contextComposite_data.horizontalSpan = 2;
			contextComposite.setLayoutData(contextComposite_data);
			contextComposite.setLayout(new GridLayout(1,false));
			
			contextThisButton = new Button(contextComposite, SWT.RADIO);

			contextThisButton.setText(DictionaryPlugin.getResourceString("editphraseextensiondialog.label.thiscontext"));
			GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
			data5.horizontalSpan = 1;
			contextThisButton.setLayoutData(data5);
			// The caller's context is the default choice; both radios share contextComposite, so
			// choosing contextAllButton clears this one.
			contextThisButton.setSelection(true);
			
			Label contextLabel = new Label(contextComposite, SWT.NONE);
			List searches = context.getSearches();
			String summary2 = "";
			String searchName;
			for(int i = 0; i < searches.size(); i++)
			{
				searchName = (String)searches.get(i);
				// Each search becomes a "name: value" line, and both branches of the conditional
				// give a newline, so the last line ends with one too; for searches A=x and B=y the
				// label reads "A: x\nB: y\n".
				summary2 += searchName + ": " + context.getSearchValue(searchName) +
					(i < searches.size() - 1 ? "\n" : "\n");
			}
			contextLabel.setText(summary2);
			GridData data6 = new GridData(GridData.FILL_HORIZONTAL);
			data6.horizontalIndent = 50;
			contextLabel.setLayoutData(data6);
			
			contextAllButton = new Button(contextComposite, SWT.RADIO);
			contextAllButton.setText(DictionaryPlugin.getResourceString("editphraseextensiondialog.label.globalcontext"));
			GridData data7 = new GridData(GridData.FILL_HORIZONTAL);			
			data7.heightHint = 20;
			contextAllButton.setLayoutData(data7);
		}
		
		Label oldExtensionLabel = new Label(composite, SWT.NONE);
		oldExtensionLabel.setText(DictionaryPlugin.getResourceString("editphraseextensiondialog.label.oldextension") + ":");

		final Composite childComposite = new Composite(composite, SWT.NONE);
		childComposite.setLayout(new GridLayout(3, false));

		childLabel = new Label(childComposite, SWT.NONE);		
		Label temp = new Label(childComposite, SWT.NONE);
		temp.setText("-->");
		temp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		String oldParentName = null;
		String oldChildName = null;
		
		if(editObject instanceof PhraseExtensionGroupOnParents)
		{
			
			final PhraseExtensionGroupOnParents ext = (PhraseExtensionGroupOnParents)editObject;
			List parents = ext.getParents();

			// With several parents the user picks which old pairing to edit; the first group's
			// parent is the initial choice and is also used below to preselect the new parent
			// combo.
			if (parents.size() > 1)
			{	
				oldParentCombo = new Combo(childComposite, SWT.READ_ONLY|SWT.DROP_DOWN);
				for(int i = 0; i < parents.size(); i++)
				{
					PhraseExtensionGroupOnDirection peg = 
						ext.getPhraseExtensionGroupOnDirection((String)parents.get(i));
					oldParentCombo.add(peg.getParent());
				}
				oldParentCombo.select(0);				
				oldParentName = oldParentCombo.getItem(0);
				GridData combo_data = new GridData(GridData.FILL_HORIZONTAL);
				combo_data.widthHint = 80;
				oldParentCombo.setLayoutData(combo_data);
			
				oldParentCombo.addSelectionListener(
					new SelectionListener()
					{
						public void widgetSelected(SelectionEvent e)
						{
							String item =
								oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
							PhraseExtensionGroupOnDirection selectedGroup = 
								ext.getPhraseExtensionGroupOnDirection(item);
							// Keeps the new-parent combo showing the same parent as the chosen old
							// pairing.
							parentCombo.select(parentCombo.indexOf(item));
							List selectedExtensions = selectedGroup.getExtensions();
						}
						public void widgetDefaultSelected(SelectionEvent e)
						{								
						}
					});
			}
			else
			{
				// A single parent, like a PhraseExtensionGroupOnDirection below, shows the old
				// parent as fixed text.
				parentLabel = new Label(childComposite, SWT.NONE);
				oldParentName = ext.getPhraseExtensionGroupOnDirection((String)parents.get(0)).
					getParent();
				parentLabel.setText(oldParentName);
			}
			childLabel.setText(ext.getChild());
			oldChildName = ext.getChild();
		}
		else if (editObject instanceof PhraseExtensionGroupOnDirection)
		{		
			final PhraseExtensionGroupOnDirection editObject = 
				(PhraseExtensionGroupOnDirection)this.editObject;
			childLabel.setText(editObject.getChild());
			oldChildName = editObject.getChild();
			parentLabel = new Label(childComposite, SWT.NONE);
			oldParentName = editObject.getParent();
			parentLabel.setText(editObject.getParent());

		}
		GridData labelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		childLabel.setLayoutData(labelLayoutData);				

		Label newExtensionLabel = new Label(composite, SWT.NONE);
		newExtensionLabel.setText(DictionaryPlugin.getResourceString("editphraseextensiondialog.label.newextension"));

		final Composite newComposite = new Composite(composite, SWT.NONE);
		newComposite.setLayout(new GridLayout(3, false));
				
		childText = new Label(newComposite, SWT.NONE);
		// The new child is a Label holding the old child, so only the parent can change; okPressed
		// still reads it as childVocab.
		childText.setText(oldChildName);
		GridData label_data = new GridData();
		childText.setLayoutData(label_data);
		temp = new Label(newComposite, SWT.NONE);
		temp.setText("-->");
		GridData labe2_data = new GridData();
		temp.setLayoutData(labe2_data);

		parentCombo = new Combo(newComposite, SWT.READ_ONLY|SWT.DROP_DOWN);

		Collection vocabs = new ArrayList();
		try
		{
			// Loads the vocabulary for the combo; if the lookup fails the trace is printed and the
			// empty list leaves the combo without items, so okPressed falls back to the old
			// parent.
			vocabs = this.data.getVocab("CLASS_TREE", 3);
		}
		catch(DataAccessException e1)
		{
			e1.printStackTrace();
		}
		int j = 0;
		
		// Insert the vocab spellings into the combo in case-insensitive order
		for(Iterator iter = vocabs.iterator(); iter.hasNext(); )
		{
			String spelling = ((VocabResult)iter.next()).getSpelling();
			// Finds the first item not less than the spelling, ignoring case, and inserts the
			// spelling before it, which keeps the list sorted. With items apple and Cat and the
			// spelling Bird, j stops at 1 because Cat is greater, giving apple, Bird, Cat; an
			// equal spelling is inserted before its twin, so duplicates are kept.
			for(j = 0; j < parentCombo.getItemCount() &&
				parentCombo.getItem(j).compareToIgnoreCase(spelling) < 0;
				j++)
				;
			parentCombo.add(spelling, j);
		}

		// indexOf is case-sensitive, so the old parent is preselected only when its exact spelling
		// is in the vocabulary; otherwise nothing is selected.
		if (parentCombo.indexOf(oldParentName) != -1)
		{
			parentCombo.select(parentCombo.indexOf(oldParentName));				
		}

		GridData parentComboLayout = new GridData();
		parentComboLayout.widthHint = 100;
		parentCombo.setLayoutData(parentComboLayout);		

		return composite;
	}
	
	/**
	 * Creates the OK and Cancel buttons for the button bar
	 *
	 * @param parent the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		okButton = createButton(
			parent,
			IDialogConstants.OK_ID,
			DictionaryPlugin.getResourceString("editphraseextensiondialog.button.ok"),
			true);
		cancelButton = createButton(
			parent,
			IDialogConstants.CANCEL_ID,
			DictionaryPlugin.getResourceString("editphraseextensiondialog.button.cancel"),
			true);
	}

	/**
	 * This method determines which of the entity radio buttons are currently selected.
	 *
	 * @return the Object associated with the entity.
	 */
	 
	private Object getSelectedEntity()
	{
		Button button;
		for(int i = 0; i < buttons.size(); i++)
		{
			button = (Button) buttons.get(i);
			if (button.getSelection())
				return button.getData();			
		}
		return "";
	}

	/**
	 * This method determines which of the context radio buttons are currently selected.
	 *
	 * @return the SearchCriteria associated with the entity.
	 */
	 	
	private SearchCriteria getSelectedContext()
	{
		// Returns a clone of the caller's context when this context is chosen, so okPressed adds
		// its extension search to the clone rather than to context itself. Returns a new empty
		// SearchCriteria when all data is chosen or no context was given, and null if neither
		// radio is selected.
		SearchCriteria sc = null;
		if (context != null &&  context.getSearches().size() > 0)
		{
			if (contextThisButton.getSelection())
			{
				sc = (SearchCriteria)context.clone();
			}
			else if (contextAllButton.getSelection())
			{
				sc = new SearchCriteria();
			}
		}
		else 
		{
			sc = new SearchCriteria();
		}
		return sc;
	}

	protected void okPressed() 
	{		
	    // All widget values are read here on the UI thread, because pmd.run below forks the
	    // runnable onto another thread, where SWT widgets may not be touched; the runnable uses
	    // only these final locals.
	    final String oldChild = getSelectedChild();
	    final String oldParent = getSelectedParent();
	    final SearchCriteria search = getSelectedContext();
	    
	    final Data myData = data;
	    // With no selected parent the old parent is kept.
	    final String parentVocab = parentCombo.getSelectionIndex() != -1
	    	? parentCombo.getItem(parentCombo.getSelectionIndex()) : oldParent;
	    final String childVocab = childText.getText();
	    
		try 
		{
          IRunnableWithProgress runnable = new IRunnableWithProgress() 
          {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
    		{
    			// Narrows the search to sentences whose CLASS_TREE holds the old child under the
    			// old parent, so only trees containing that pairing are fetched and rewritten.
    			search.include("CLASS_TREE", new PhraseExtensionSearch(new PhraseSearch(oldChild), new VocabSearch(oldParent, 3)));            
      			monitor.beginTask(DictionaryPlugin.getResourceString("editphraseextensiondialog.task.retreivenamedentities"),1);
      			SentenceBuffer buffer = null;
      			try 
      			{
      				buffer = myData.getSentences(search);
      			} catch (DataAccessException e1) 
      			{
      				e1.printStackTrace();
      			}
      			monitor.worked(1);
      			// If getSentences failed, buffer is still null and this line throws; the exception
      			// is caught and printed around pmd.run, and the dialog stays open.
      			monitor.beginTask(DictionaryPlugin.getResourceString("editphraseextensiondialog.task.editingnamedentities"),buffer.size());
      			int errorCount = 0;
      			for(int j = 0; j < buffer.size(); j++)
      			{
      				try 
      				{
      					Tree tree = (Tree)buffer.get(j).get("CLASS_TREE");      								
      					// The task name carries a running error count: no errors add nothing, 1
      					// adds "1", a space and the singular error text, and 3 adds "3" joined
      					// straight to the plural text.
      					monitor.setTaskName(
      							DictionaryPlugin.getResourceString("editphraseextensiondialog.task.editingnamedentities") + " " +
      							((errorCount == 1) ? (errorCount + " " + DictionaryPlugin.getResourceString("editphraseextensiondialog.taks.error")) :
							  (errorCount > 1) ? (errorCount + DictionaryPlugin.getResourceString("editphraseextensiondialog.task.errors")) : ""));
      					// Shows progress as the 1-based index, the "of" resource text and the
      					// total, for example 3 and 10 for the third of ten sentences.
      					monitor.subTask((j+1) + DictionaryPlugin.getResourceString("DictionaryView._of__131") + buffer.size());
      					System.out.println(j + " " + tree);      						
      					// Replaces the old parent/child pair in this sentence's tree with the new
      					// pair and stores the result back under CLASS_TREE.
      					Tree newTree = TreeUtil.editPhraseExtension(tree, new PhraseExtension(oldParent, oldChild),
      							new PhraseExtension(parentVocab, childVocab));
      					buffer.get(j).set("CLASS_TREE", newTree);
      					editedChild = childVocab;
      					editedParent = parentVocab;
          				System.out.println(j + " " + newTree);
      					monitor.worked(1);
      				}
      				catch (DataAccessException ex) 
      				{
      					// A DataAccessException while reading or writing one sentence is counted
      					// and printed, and the loop moves on to the next sentence without marking
      					// this one as worked.
      					errorCount++;
      					ex.printStackTrace();
      				}
      			}
    		}
          };
          ProgressMonitorDialog pmd = new ProgressMonitorDialog(parent.getShell());
          // fork is true, so the work runs off the UI thread, and cancelable is true. Any
          // exception from the runnable, wrapped by run, reaches the catch below, which leaves the
          // dialog open.
          pmd.run(true, true, runnable);
      }
      catch(Exception e) 
      {
        e.printStackTrace();
        return;
      }
		// Closes with OK only when the run ended without an exception.
		super.okPressed();
	}

	private String getSelectedChild()
	{
		return childLabel.getText();
	}

	private String getSelectedParent()
	{
		// Reads the fixed parent label when one exists; otherwise it reads the selected item of
		// the multi-parent combo, which starts at index 0.
		return (parentLabel != null) ? parentLabel.getText() : 
			oldParentCombo.getItem(oldParentCombo.getSelectionIndex());
	}

	private void updateFields()
	{
		childText.setText(getSelectedChild());
		parentCombo.select(parentCombo.indexOf(getSelectedParent()));
	}

	/**
	 * Returns the pairing written by the last successful tree edit, or null if okPressed edited
	 * none; the value is meaningful after the dialog has closed with OK.
	 */
	public String getEditedChild()
	{
		return editedChild;
	}
	
	public String getEditedParent()
	{
		return editedParent;
	}
	
}
