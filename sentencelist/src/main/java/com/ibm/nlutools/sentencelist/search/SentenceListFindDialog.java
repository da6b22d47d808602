/*
 * Provides a find dialog for a sentence list view. The user picks a property column, enters an
 * include pattern with optional exclude, start and end patterns, and sets case, whole-word, order,
 * wrap and regex options. The dialog then either selects the next match in the current target or
 * opens a new list of all matches. setSentenceListData must supply the base criteria, sentence
 * group and column labels before the dialog area is built, because the property combo and the
 * property name and type tables are filled from them. Each search copies the widget state into a
 * fresh SearchCriteriaWithFindOption and hands it to an ISentenceListFindTarget. Option states,
 * window position and four most-recent-first text histories live in snapshot fields that are
 * written to the plug-in's dialog settings on deactivation and close and read back on construction
 * and activation.
 */
package com.ibm.nlutools.sentencelist.search;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.dialogs.ViewFindDialog;
import com.ibm.nlutools.sentencelist.SentenceListPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.ui.help.WorkbenchHelp;

public class SentenceListFindDialog extends ViewFindDialog {
	/**
	 * Returns the criteria built by the most recent find or find-all; it stays null until
	 * saveFindOption has run once.
	 */
	public SearchCriteria getNewCriteria() {
		return newCriteria;
	}

	/**
	 * Tell the dialog when it becomes active / inactive
	 *
	 */
	static class ShellActivationListener extends ShellAdapter {

		/**
		 * The dialog whose settings are reloaded on activation and saved on deactivation.
		 */
		private final SentenceListFindDialog dialog;

		/**
		 * Create a new instance of the <code>ShellActivationListener</code>
		 */
		ShellActivationListener(SentenceListFindDialog dialog) {
			this.dialog = dialog;
		}

		/*
		 * @see org.eclipse.swt.events.ShellAdapter#shellActivated(org.eclipse.swt.events.ShellEvent)
		 */
		@Override
		public void shellActivated(ShellEvent e) {
			super.shellActivated(e);

			// Reloads the snapshot fields and histories from the plug-in settings each time the
			// dialog shell gains focus.
			dialog.readConfiguration();
		}
		
		@Override
		public void shellClosed(ShellEvent e) {
			super.shellClosed(e);

		}

		/*
		 * @see org.eclipse.swt.events.ShellAdapter#shellDeactivated(org.eclipse.swt.events.ShellEvent)
		 */
		@Override
		public void shellDeactivated(ShellEvent e) {
			// storeSettings first copies the live checkbox states and shell bounds into the
			// snapshot fields, so the settings written here reflect what the user last set before
			// switching away.
			dialog.storeSettings();
			dialog.writeConfiguration();
			
			super.shellDeactivated(e);
			
		}
	}

	/**
	 * Any edit in a pattern combo recomputes which buttons are enabled and which button is the
	 * default.
	 */
	class FindModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			updateButtonState();
		}
	}

	class PropertySelectionListener implements SelectionListener {
		public void widgetSelected(SelectionEvent e) {
			
			// The selected text of the property combo is a column label, which is the key of
			// propNameTable and propTypeTable.
			String property = ((Combo)e.widget).getText();
			try {
				// The modify listener is detached while the item list is rebuilt, so refilling the
				// include combo does not trigger updateButtonState for each intermediate change.
				comboInclude.removeModifyListener(fFindModifyListener);
				// For a property whose values are enumerated, the include combo offers the sorted
				// distinct values stored in the sentence group; for any other property it shows
				// the typed find history. A label missing from propTypeTable makes the lookup
				// return null, and the resulting exception is caught below.
				if (isListProperty(property)) {
					updateCombo(comboInclude, getPropertyValues(sg, property));
				} else {
					updateCombo(comboInclude, fFindHistory);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The listener is re-attached in finally, so a failed data lookup does not leave
				// the include combo without it.
				comboInclude.addModifyListener(fFindModifyListener);
			}
			
			
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/* Find / Replace attributes */
	boolean bCase = false;
	boolean bOrder = false;
	/**
	 * Mirrors the regex checkbox; it is updated only by widgetSelected and drives
	 * updateButtonState.
	 */
	boolean bRegex = false;
	boolean fAdvanced = true;

	/* Find / Replace flags */
	final static int CASE = 0;
	/**
	 * These ids are stored as widget data by the create helpers and read back in widgetSelected to
	 * tell which button fired.
	 */
	final static int ORDER = 1;
	final static int REGEX = 2;
	final static int FINDALL = 3;
	final static int ADVANCED = 4;
	final static int CLOSE = 5;
	final static int WHOLE = 6;
	final static int WRAP = 7;
	final static int FIND = 9;

	/**
	 * updateCombo recognises the property combo by this id. The four pattern combos carry ids 0 to
	 * 3, so only the property combo gets a default selection.
	 */
	final static int PROP = 4;		//index for Property combo 
	final static int INCLUDE = 0;	//index into the combo history 
	final static int EXCLUDE = 1;	//index into the combo history 
	final static int START = 2;		//index into the combo history 
	final static int END = 3;		//index into the combo history 
	
	Composite fControl = null;
	Composite fDialogArea;

	/* Main sub-panels */
	Composite mainPanel;

	Composite inputPanel;
	Composite configPanel;
	Composite advancedCtrlPanel;
	Composite advancedPanel;
	/**
	 * Null while the advanced fields are collapsed; handleAdvancedButtonSelect creates and
	 * disposes it, which also creates and disposes the exclude, start and end combos.
	 */
	Composite advancedComposite; // varies in composition based on user input
	Composite searchPanel;
	Composite closePanel;

	/**
	 * -1 means the advanced group has not been measured yet. The height is measured once, on the
	 * first expand, and reused to grow and shrink the shell by the same amount.
	 */
	int advancedGroupHeight = -1;

	/* Component within dialog */
	Label lbHint;
	Label lbStatus;
	Combo comboProp;
	Combo comboInclude;
	Combo comboExclude;
	Combo comboStart;
	Combo comboEnd;
	Button btnCase;
	Button btnWhole;
	Button btnOrder;
	Button btnRegex;
	Button btnFindAll;
	Button btnAdvanced;
	Button btnClose;
	Button btnFind;
	Button btnWrap;

	/**
	 * Base criteria supplied by the view; each find wraps a copy of it together with the current
	 * options.
	 */
	private SearchCriteria criteria = null;
	/**
	 * Rebuilt on every find by saveFindOption and read by getNewCriteria when the find-all list is
	 * launched.
	 */
	private SearchCriteriaWithFindOption newCriteria = null;
	
	private SentenceGroup sg = null;
	private ArrayList columnList = null;
	/**
	 * Maps a column label to the underlying property name, which is used to query values in the
	 * sentence group.
	 */
	private Hashtable propNameTable = new Hashtable();
	/**
	 * Maps a column label to a Boolean that tells whether the property enumerates its values,
	 * which decides what the include combo lists.
	 */
	private Hashtable propTypeTable = new Hashtable();

	/** location of dialog box */
	Point fLocation;

	/** dimensions of dialog box */
	Rectangle fDialogPositionInit = null;

	/** dialog setting section **/
	IDialogSettings dialogSettings;

	/**
	 * Variables of the options we are keeping track of
	 * default all kept off
	 */
	boolean fCaseInit = false;
	/**
	 * Snapshot of each checkbox, used to seed the checkboxes when the panel is built and returned
	 * by the isXxx getters once the buttons are disposed.
	 */
	boolean fWholeWordInit = false;
	boolean fRegExInit = false;
	boolean fOrderInit = false;
	boolean fWrapInit = false;

	/**
	 * List of the history of values entered in the Find field
	 */
	private List fFindHistory = new ArrayList(4);

	private List fExcludeHistory = new ArrayList(4);
	
	private List fStartHistory = new ArrayList(4);
	
	private List fEndHistory = new ArrayList(4);

	private static final int HISTORY_SIZE = 5;

	/**
	 * One shared modify listener is attached to all four pattern combos, so removing it from one
	 * combo leaves the others unaffected.
	 */
	private final FindModifyListener fFindModifyListener = new FindModifyListener();
	private final PropertySelectionListener fPropertySelectionListener = new PropertySelectionListener();
	private final ShellActivationListener fActivationListener = new ShellActivationListener(this);
	
	/**
	 * The specific background color to customize proposal popup
	 */
	private Color fProposalPopupBackgroundColor;
	
	/**
	 * The specific foreground color to customize proposal popup
	 */
	private Color fProposalPopupForegroundColor;

	/**
	 * The handler for the content assist.
	 */
	private ContentAssistHandler fFindContentAssistHandler;

	/**
	 * Settings are read before any widget exists, so the snapshot fields and histories are ready
	 * when createDialogArea seeds the controls.
	 */
	public SentenceListFindDialog(Shell sh, String title, Image image) {
		super(sh, title, image);

		readConfiguration();

		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	
	/**
	 * Must be called before the dialog area is created: createInputPanel fills the property combo
	 * from columnList, and the property selection listener depends on the tables built here.
	 */
	public void setSentenceListData(SearchCriteria criteria, SentenceGroup sg, String[] columns) {
		this.criteria = criteria;
		this.sg = sg;

		// A new list is built on each call, so calling it again replaces rather than extends the
		// column set.
		columnList = new ArrayList();
		for (int i = 0; i < columns.length; i++) {
			columnList.add(columns[i]);
		}

		// The hash tables are filled without being cleared first, so labels from an earlier call
		// stay unless a new column with the same label overwrites them.
		prepareHashTables();		
	}
	
	@Override
	public void create() {
		super.create();
		
		Shell shell= getShell();
		// The listener is added after super.create() because the shell exists only from that point
		// on.
		shell.addShellListener(fActivationListener);
		
		if (fLocation != null)
			shell.setLocation(fLocation);

		WorkbenchHelp.setHelp(shell, "org.eclipse.ui.find_replace_dialog_context"); //$NON-NLS-1$

		if (fDialogPositionInit != null)
			shell.setBounds(fDialogPositionInit);
		}

	/*
	 * @see Dialog#createButtonBar(Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		// Returns the parent unchanged, so no standard button bar is added; the dialog's own Find,
		// Find All and Close buttons replace it.
		return parent;
	}

	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		// Widgets must exist before listeners are hooked and before setInitDefault gives focus and
		// picks the default button, so these three calls stay in this order.
		fDialogArea = (Composite) super.createDialogArea(parent);
		createWidgets(fDialogArea);
		hookWidgetListeners();
		setInitDefault();

		return fDialogArea;
	}

	/**
	 * Creates the widgets
	 * 
	 * @param parent the widget's parent
	 */
	public void createWidgets(Composite parent) {
		this.fControl = parent;

		mainPanel = new Composite(this.fControl, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		mainPanel.setLayout(layout);

		// The five panels stack in one column; only the options panel grabs extra vertical space.
		inputPanel = createInputPanel(mainPanel);
		setGridData(inputPanel, SWT.FILL, true, GridData.CENTER, false);

		configPanel = createConfigPanel(mainPanel);
		setGridData(configPanel, SWT.FILL, true, GridData.CENTER, true);

		advancedPanel = createAdvancedPanel(mainPanel);
		setGridData(advancedPanel, SWT.FILL, true, GridData.CENTER, false);
		
		searchPanel = createSearchPanel(mainPanel);
		setGridData(searchPanel, SWT.FILL, true, GridData.CENTER, false);

		closePanel = createStatusAndClosePanel(mainPanel);
		setGridData(closePanel, SWT.FILL, true, GridData.CENTER, false);
		
		// Both colors belong to this dialog and are disposed in handleDialogClose.
		fProposalPopupBackgroundColor= new Color(getShell().getDisplay(), new RGB(254, 241, 233));	/* background color NOTE: #FEF1E9 */
		fProposalPopupForegroundColor= new Color(getShell().getDisplay(), new RGB(0, 0, 0));			/* foreground color NOTE: black */
	}

	/**
	 * create the input panel
	 *
	 */
	private Composite createInputPanel(Composite rootPanel) {
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);

		Label title = createLabel(comp, SearchMessages.getString("FindDialog.Title")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 2;
		title.setLayoutData(gd);

		Label label = createLabel(comp, SearchMessages.getString("FindDialog.Property")); //$NON-NLS-1$
		setGridData(label, SWT.BEGINNING, false, GridData.CENTER, false);
		comboProp = new Combo(comp, SWT.SINGLE | SWT.READ_ONLY);
		// Tagging the property combo with PROP lets updateCombo pick a default column after each
		// refill.
		comboProp.setData(new Integer(PROP));
		setGridData(comboProp, SWT.FILL, true, GridData.CENTER, false);

		label = createLabel(comp,  SearchMessages.getString("FindDialog.Pattern")); //$NON-NLS-1$
		setGridData(label, SWT.BEGINNING, false, GridData.CENTER, false);
		// Text is limited to 50 characters; width and height hints of 0 leave the combo's natural
		// size.
		comboInclude = createComboBox(comp, INCLUDE, "", 50, null, 0, 0); //$NON-NLS-1$
		setGridData(comboInclude, SWT.FILL, true, GridData.CENTER, false);

		lbHint = createLabel(comp, SearchMessages.getString("FindDialog.Pattern.Hint.Short")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 2;
		lbHint.setLayoutData(gd);
		updateCombo(comboInclude, fFindHistory);
		// columnList must already be set by setSentenceListData, since updateCombo walks the list
		// it is given.
		updateCombo(comboProp, columnList);
		
		return comp;
	}

	/**
	 * create the config panel
	 *
	 */
	private Composite createConfigPanel(Composite rootPanel) {
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 5;
		comp.setLayout(layout);

		Group grp = new Group(comp, SWT.NONE);
		grp.setText(SearchMessages.getString("FindDialog.Options")); //$NON-NLS-1$
		layout= new GridLayout(); 
		layout.numColumns= 2;
		grp.setLayout(layout);
		setGridData(grp, SWT.FILL, true, GridData.CENTER, false);
		
		btnCase = createCheckBox(grp, CASE, SearchMessages.getString("FindDialog.Options.Case"), 32); //$NON-NLS-1$
		btnWrap = createCheckBox(grp, WRAP, SearchMessages.getString("FindDialog.Options.Wrap"), 32); //$NON-NLS-1$
		btnWhole = createCheckBox(grp, WHOLE, SearchMessages.getString("FindDialog.Options.Whole"), 32); //$NON-NLS-1$
		btnOrder = createCheckBox(grp, ORDER, SearchMessages.getString("FindDialog.Options.Order"), 32); //$NON-NLS-1$
		btnRegex = createCheckBox(grp, REGEX, SearchMessages.getString("FindDialog.Options.Regex"), 32); //$NON-NLS-1$

		// Checkboxes start from the snapshot read out of the settings, so options persist between
		// openings.
		btnCase.setSelection(fCaseInit);
		btnWhole.setSelection(fWholeWordInit);
		btnRegex.setSelection(fRegExInit);
		btnOrder.setSelection(fOrderInit);
		btnWrap.setSelection(fWrapInit);

		// Whole word is disabled when regex is on, matching the rule in isWholeWordSearch that
		// regex overrides whole-word matching.
		btnWhole.setEnabled(!isRegExSearch());

		return comp;
	}

	/**
	 * create the exclusion panel
	 *
	 */
	private Composite createAdvancedPanel(Composite rootPanel) {
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		comp.setLayout(layout);

		// Only the toggle button is built here; the advanced fields are created on demand as
		// advancedComposite inside this panel.
		btnAdvanced = createPushButton(comp, ADVANCED, SearchMessages.getString("FindDialog.AdvancedButton.HideAdvanced"), null, 32); //$NON-NLS-1$
		
		return comp;
	}

	/**
	 * Builds the exclude, start and end combos anew on each expand, refills them from their
	 * histories and attaches the shared modify listener, because the previous ones were disposed
	 * on collapse.
	 */
	private Composite createAdvancedPanelContent(Composite rootPanel) {
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		
		Group grp = new Group(comp, SWT.NONE);
		grp.setText(SearchMessages.getString("FindDialog.AdvancedOptions")); //$NON-NLS-1$
		layout= new GridLayout(); 
		layout.numColumns= 2;
		grp.setLayout(layout);
		setGridData(grp, SWT.FILL, true, GridData.CENTER, false);

		setGridData(createLabel(grp, SearchMessages.getString("FindDialog.AdvancedOptions.Exclude")), SWT.BEGINNING, false, GridData.CENTER, false); //$NON-NLS-1$
		comboExclude = createComboBox(grp, EXCLUDE, "", 50, null, 0, 0); //$NON-NLS-1$
		setGridData(comboExclude, SWT.FILL, true, GridData.CENTER, false);

		setGridData(createLabel(grp, SearchMessages.getString("FindDialog.AdvancedOptions.Start")), SWT.BEGINNING, false, GridData.CENTER, false); //$NON-NLS-1$
		comboStart = createComboBox(grp, START, "", 50, null, 0, 0); //$NON-NLS-1$
		setGridData(comboStart, SWT.FILL, true, GridData.CENTER, false);

		setGridData(createLabel(grp, SearchMessages.getString("FindDialog.AdvancedOptions.End")), SWT.BEGINNING, false, GridData.CENTER, false); //$NON-NLS-1$
		comboEnd = createComboBox(grp, END, "", 50, null, 0, 0); //$NON-NLS-1$
		setGridData(comboEnd, SWT.FILL, true, GridData.CENTER, false);

		comboExclude.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Exclude")); //$NON-NLS-1$
		comboStart.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Start")); //$NON-NLS-1$
		comboEnd.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.End")); //$NON-NLS-1$
		
		updateCombo(comboExclude, fExcludeHistory);
		updateCombo(comboStart, fStartHistory);
		updateCombo(comboEnd, fEndHistory);
		
		comboExclude.addModifyListener(fFindModifyListener);
		comboStart.addModifyListener(fFindModifyListener);
		comboEnd.addModifyListener(fFindModifyListener);
		
		return comp;
	}

	/**
	 * create search panel
	 *
	 */
	private Composite createSearchPanel(Composite rootPanel) {
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		
		btnFind = createPushButton(comp, FIND, SearchMessages.getString("FindDialog.Find"), null, 0); //$NON-NLS-1$
		setGridData(btnFind, SWT.FILL, true, GridData.CENTER, false);
		
		btnFindAll = createPushButton(comp, FINDALL, SearchMessages.getString("FindDialog.FindAll"), null, 0); //$NON-NLS-1$
		setGridData(btnFindAll, SWT.FILL, true, GridData.CENTER, false);
		
		// Both search buttons stay disabled until a pattern field has text and updateButtonState
		// enables them.
		btnFindAll.setEnabled(false);		
		btnFind.setEnabled(false);		
		return comp;
	}
	
	/**
	 * create status and close panel
	 *
	 */
	private Composite createStatusAndClosePanel(Composite rootPanel) { 
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);

		lbStatus = new Label(comp, SWT.LEFT);
		lbStatus.setText(SearchMessages.getString("FindDialog.Sentence_not_found")); //$NON-NLS-1$
		setGridData(lbStatus, SWT.BEGINNING, true, GridData.CENTER, false);
		
		btnClose = createPushButton(comp, CLOSE, SearchMessages.getString("FindDialog.Close"), null, 0); //$NON-NLS-1$
		setGridData(btnClose, GridData.END, false, GridData.END, false);
		
		// The not-found label is created with its text but hidden; find() shows it only when the
		// target reports no match.
		lbStatus.setVisible(false);		/* initially, the status label is hidden */
		return comp;
	}
	
	/**
	 * Sets alignment and space-grab flags on a fresh GridData; any other GridData settings keep
	 * their defaults.
	 */
	private void setGridData(Control c, int horizontal_alignment,
			boolean grab_horizontal, int vertical_alignment, boolean grab_vertical) {

		GridData gd = new GridData();
		gd.horizontalAlignment = horizontal_alignment;
		gd.grabExcessHorizontalSpace = grab_horizontal;
		gd.verticalAlignment = vertical_alignment;
		gd.grabExcessVerticalSpace = grab_vertical;
		c.setLayoutData(gd);
	}

	private void setInitDefault() {
		setButtonToolTip();

		//side effect? setDefaultButton sets the default button in the containing dialog 
		getShell().setDefaultButton(btnClose);
		comboInclude.setFocus();
	}

	private void setButtonToolTip() {
		btnCase.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Case")); //$NON-NLS-1$
		btnWrap.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Wrap")); //$NON-NLS-1$
		btnWhole.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Whole")); //$NON-NLS-1$
		btnOrder.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Order")); //$NON-NLS-1$
		btnRegex.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Regex")); //$NON-NLS-1$
		btnFind.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Find")); //$NON-NLS-1$
		btnFindAll.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.FindAll")); //$NON-NLS-1$
		comboProp.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Property")); //$NON-NLS-1$
		comboInclude.setToolTipText(SearchMessages.getString("FindDialog.ToolTip.Include")); //$NON-NLS-1$
	}

	/**
	* Hook up selection and modify widget listeners
	*
	*/
	private void hookWidgetListeners() {

		if (fFindModifyListener != null) {
			comboInclude.addModifyListener(fFindModifyListener);
		}
		if (fPropertySelectionListener != null) {
			comboProp.addSelectionListener(fPropertySelectionListener);
		}

		// The buttons report to this dialog's widgetSelected, which dispatches on the id stored in
		// each button's data.
		btnAdvanced.addSelectionListener(this);
		btnRegex.addSelectionListener(this);
		btnCase.addSelectionListener(this);
		btnWhole.addSelectionListener(this);
		btnOrder.addSelectionListener(this);
		btnFind.addSelectionListener(this);
		btnFindAll.addSelectionListener(this);
		btnClose.addSelectionListener(this);
	}

	/**
	 * Each combo is checked with okToUse because the advanced combos may never have been created
	 * or may already be disposed by a collapse.
	 */
	private void removeWidgetListeners() {
		if (fPropertySelectionListener != null && okToUse(comboProp)) {
			comboProp.removeSelectionListener(fPropertySelectionListener);
		}
		if (fFindModifyListener != null) {
			if (okToUse(comboInclude)) {
				comboInclude.removeModifyListener(fFindModifyListener);
			}
			if (okToUse(comboExclude)) {
				comboExclude.removeModifyListener(fFindModifyListener);
			}
			if (okToUse(comboStart)) {
				comboStart.removeModifyListener(fFindModifyListener);
			}
			if (okToUse(comboEnd)) {
				comboEnd.removeModifyListener(fFindModifyListener);
			}
		}
	}
	
	/**
	 * Handle a change in the state of advanced button.
	 *
	 */
	private void handleAdvancedButtonSelect() {
		Shell shell = getShell();
		// The size is read before any change so the shell can be grown or shrunk by exactly the
		// advanced group's height.
		Point oldSize = shell.getSize();

		// A live advancedComposite means the fields are shown, so this click collapses them. For
		// example, a 400-pixel shell with a 120-pixel group grows to 520 on expand and returns to
		// 400 here.
		if (advancedComposite != null && !advancedComposite.isDisposed()) {
			advancedComposite.dispose();
			advancedComposite = null;
			// Layout runs before the resize so the remaining panels close up the space left by the
			// disposed group.
			fControl.layout();

			shell.setSize(oldSize.x, oldSize.y - advancedGroupHeight);
			btnAdvanced.setText(SearchMessages.getString("FindDialog.AdvancedButton.HideAdvanced")); //$NON-NLS-1$
		} else {
			/* expand */
			advancedComposite = createAdvancedPanelContent(advancedPanel);

			setGridData(advancedComposite, SWT.FILL, true, GridData.CENTER, true);
			if (advancedGroupHeight == -1) {
				// computeSize with -1 hints asks for the preferred size; it is taken only on the
				// first expand and kept for later toggles.
				advancedGroupHeight = advancedComposite.computeSize(-1, -1, true).y;
			}

			shell.setSize(oldSize.x, oldSize.y + advancedGroupHeight);
			// Here the shell is enlarged first and the layout runs after, so the new group gets
			// the extra room.
			fControl.layout();

			btnAdvanced.setText(SearchMessages.getString("FindDialog.AdvancedButton.ShowAdvanced")); //$NON-NLS-1$

		}
	}
	
	/*
	 * @see org.eclipse.ui.texteditor.FindReplaceDialog#updateButtonState
	 */
	private void updateButtonState() {
		// The short hint shows only for plain searches, content assist for the include combo
		// follows the regex state, and whole word is greyed out under regex.
		lbHint.setVisible(!bRegex);
		setContentAssistsEnablement(bRegex);
		btnWhole.setEnabled(!bRegex);
		
		// Find and Find All stay disabled while all four pattern fields read as empty. Collapsed
		// advanced fields count as empty because getComboText returns "" for them.
		if (getComboText(comboInclude) == "" && getComboText(comboExclude) == "" && //$NON-NLS-1$ //$NON-NLS-2$
			getComboText(comboStart) == "" && getComboText(comboEnd) == "") { //$NON-NLS-1$ //$NON-NLS-2$

			btnFind.setEnabled(false);
			btnFindAll.setEnabled(false);
			getShell().setDefaultButton(btnClose);
		} else {
			// With text present, the buttons still follow isEditable(), and Find becomes the
			// default button only when it actually ended up enabled.
			btnFind.setEnabled(isEditable());
			btnFindAll.setEnabled(isEditable());
			if (btnFind.isEnabled()) {
				getShell().setDefaultButton(btnFind);
			}
		}
	}

	/**
	 * Updates the find history. This is called before a search is run.
	 */
	private void updateFindHistory() {
		// The modify listener is detached around each history update because rebuilding a combo's
		// items changes its text, which would otherwise re-run updateButtonState.
		if (okToUse(comboInclude)) {
			comboInclude.removeModifyListener(fFindModifyListener);
			updateHistory(comboInclude, fFindHistory);
			comboInclude.addModifyListener(fFindModifyListener);
		}
		if (okToUse(comboExclude)) {
			comboExclude.removeModifyListener(fFindModifyListener);
			updateHistory(comboExclude, fExcludeHistory);
			comboExclude.addModifyListener(fFindModifyListener);
		}
		if (okToUse(comboStart)) {
			comboStart.removeModifyListener(fFindModifyListener);
			updateHistory(comboStart, fStartHistory);
			comboStart.addModifyListener(fFindModifyListener);
		}
		if (okToUse(comboEnd)) {
			comboEnd.removeModifyListener(fFindModifyListener);
			updateHistory(comboEnd, fEndHistory);
			comboEnd.addModifyListener(fFindModifyListener);
		}
	}

	/**
	 * updates the history for specific combo box
	 * 
	 * @param comboBox the widget
	 * @param history the list for update
	 */
	private void updateHistory(Combo comboBox, List history) {
		String item = comboBox.getText();
		// Moves the current text to the front of the history. With history [a, b, c], typing b
		// gives index 1, so b is removed and reinserted as [b, a, c]; typing a gives index 0 and
		// nothing changes; a new entry d gives -1 and yields [d, a, b, c].
		int index = history.indexOf(item);

		if (index != 0) {

			if (index != -1)
				history.remove(index);

			history.add(0, item);
			updateCombo(comboBox, history);
			// The text is set again after the item list is rebuilt, so the field keeps showing
			// what the user typed.
			comboBox.setText(item);
		}
	}

	/*
	 * Method declared in SelectionListener
	 * handles the buttons when the user selects them
	 */
	public void widgetSelected(SelectionEvent e) {
		
		// The id was stored as an Integer by createPushButton or createCheckBox. Clicks on the
		// case, whole-word and order checkboxes reach this switch but match no case; their state
		// is read straight from the buttons when criteria are built.
		switch (((Integer) e.widget.getData()).intValue()) {

			case CLOSE : {
				close();
				break;
			}
			case ADVANCED : {
				handleAdvancedButtonSelect();
				// Toggling the advanced fields adds or removes pattern fields that count toward
				// enabling Find, so the button state is recomputed.
				updateButtonState();
				break;
			}

			case FIND : {
				find();
				break;
			}

			case FINDALL : {
				findAll();
				break;
			}

			case REGEX : {
				// bRegex must be updated before updateButtonState, which reads it to switch the
				// hint, content assist and whole-word availability.
				bRegex = ((Button) e.widget).getSelection();
				updateButtonState();
				break;
			}
		}
	}

	/**
	 * Find the search string and inform the user if not found.
	 */
	public void find() {
		// History is updated and criteria are rebuilt before the search, so the target always
		// receives the options currently shown.
		updateFindHistory();

		saveFindOption();
		
		Assert.isTrue(fTarget instanceof ISentenceListFindTarget);
		// The target returns -1 when nothing is found; any other value hides the not-found label
		// again.
		int status = ((ISentenceListFindTarget)fTarget).findAndSelect(newCriteria.getFindOption()); //has to work with new target

		lbStatus.setVisible(status == -1);
	}

	/**
	 * Opens a window of find results.
	 */
	private void findAll() {
		updateFindHistory();

		saveFindOption();
		
		Assert.isTrue(fTarget instanceof ISentenceListFindTarget);
		//launch a new table view once the dialog has closed
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				((ISentenceListFindTarget)fTarget).launchNewSentenceList(getNewCriteria());
				}
			}
		);
		close();
	}
	
	private void saveFindOption() {
		// A fresh object is built from the base criteria on every search, and the field is
		// replaced only after all options are set. The local variable shadows the field of the
		// same name.
		SearchCriteriaWithFindOption newCriteria = new SearchCriteriaWithFindOption(criteria);

		newCriteria.getFindOption().setPropertyLabel(getComboText(comboProp)); 
		newCriteria.getFindOption().setPattern(getComboText(comboInclude));
		newCriteria.getFindOption().isRegex = this.isRegExSearch();
		newCriteria.getFindOption().isCaseSensitive = this.isCaseSensitiveSearch();
		// The effective whole-word value is stored, so a checked box is ignored while regex is on.
		newCriteria.getFindOption().isWholeWord = this.isWholeWordSearch();
		newCriteria.getFindOption().isInOrder = this.isInOrderSearch();
		newCriteria.getFindOption().isWrap = this.isWrapSearch();
		// When the advanced fields are collapsed, exclude, start and end are saved as empty
		// strings.
		newCriteria.getFindOption().setExclude(getComboText(comboExclude));
		newCriteria.getFindOption().setStart(getComboText(comboStart));
		newCriteria.getFindOption().setEnd(getComboText(comboEnd));
		
		this.newCriteria = newCriteria;
	}
	
	/*
	 * @see Window#close()
	 */
	public boolean close() {
		// Cleanup runs before super.close() because storing settings needs the shell and widgets
		// to still exist.
		handleDialogClose();
		return super.close();
	}

	/**
	 * Close the dialog and store the dialog settings.
	 */
	private void handleDialogClose() {
		removeWidgetListeners();

		
		// The activation listener is removed first so that closing does not fire another
		// deactivation save.
		getShell().removeShellListener(fActivationListener);

		storeSettings();

		//Hides any open popup menus and disables the content assist controls
		 //and activators.
		setContentAssistsEnablement(false);
		// The handler is dropped so the next time content assist is enabled, a new one is built
		// for the current include combo.
		fFindContentAssistHandler = null;
		
		//dispose the resources
		fProposalPopupBackgroundColor.dispose();
		fProposalPopupForegroundColor.dispose();
	}
		
	/** 
	 * Keeps the current dialog state and writes it to the settings.
	 *
	 */
	private void storeSettings() {

		fDialogPositionInit = getDialogBoundaries();

		// The raw checkbox state is remembered, not the effective one, so a box checked while
		// regex disabled it comes back checked next time.
		fWholeWordInit = isWholeWordSetting();
		fCaseInit = isCaseSensitiveSearch();
		fRegExInit = isRegExSearch();
		fOrderInit = isInOrderSearch();
		fWrapInit = isWrapSearch();
		
		writeConfiguration();
	}

	/**
	 * Return the boundaries of the dialog in the parent's coordinate system.
	 *
	 * @return	The boundaries of the dialog box (Rectangle)
	 */
	private Rectangle getDialogBoundaries() {
		// Falls back to the last stored bounds once the shell is gone.
		if (okToUse(getShell())) {
			return getShell().getBounds();
		} else {
			return fDialogPositionInit;
		}
	}

	/**
	 * These getters read the live checkbox when it exists and otherwise return the snapshot, so
	 * they work both before the widgets are built and after they are disposed.
	 */
	private boolean isCaseSensitiveSearch() {
		if (okToUse(btnCase)) {
			return btnCase.getSelection();
		} else {
			return fCaseInit;
		}
	}

	private boolean isRegExSearch() {
		if (okToUse(btnRegex)) {
			return btnRegex.getSelection();
		} else {
			return fRegExInit;
		}
	}

	private boolean isInOrderSearch() {
		if (okToUse(btnOrder)) {
			return btnOrder.getSelection();
		} else {
			return fOrderInit;
		}
	}

	private boolean isWrapSearch() {
		if (okToUse(btnWrap)) {
			return btnWrap.getSelection();
		} else {
			return fWrapInit;
		}
	}

	private boolean isWholeWordSetting() {
		if (okToUse(btnWhole)) {
			return btnWhole.getSelection();
		} else {
			return fWholeWordInit;
		}
	}

	private boolean isWholeWordSearch() {
		// Whole word applies only when its box is checked, regex is off, and the box is enabled or
		// no longer exists.
		return isWholeWordSetting() && !isRegExSearch() && (!okToUse(btnWhole) || btnWhole.isEnabled());
	}

	private boolean okToUse(Control control) {
		return control != null && !control.isDisposed();
	}
	
	private String getComboText(Combo combo) {
		// Returns "" for a missing or disposed combo, which lets callers treat collapsed advanced
		// fields as blank input.
		return okToUse(combo) ? combo.getText() : ""; //$NON-NLS-1$
	}

	private List getFindHistory() {
		return fFindHistory;
	}

	private List getExcludeHistory() {
		return fExcludeHistory;
	}

	private List getStartHistory() {
		return fStartHistory;
	}

	private List getEndHistory() {
		return fEndHistory;
	}

	/**
	 * Updates the combo for find field.
	 */
	private void updateCombo(Combo combo, List history) {
		// Rebuilds the item list from scratch, converting each entry with toString().
		combo.removeAll();
		for (int i = 0; i < history.size(); i++) {
			combo.add(history.get(i).toString());
		}

		// For the property combo only, the first item labelled "Classed Text" or "Text" is
		// selected; if neither label is present, no item is selected.
		if (((Integer) combo.getData()).intValue() == PROP) {
			String[] array = combo.getItems();
			for (int i = 0; i < array.length; i++) {
				if (array[i].equals ("Classed Text") || array[i].equals ("Text")) { //$NON-NLS-1$ //$NON-NLS-2$
					combo.select(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns the named sub-section of the plug-in settings, creating it on first use so callers
	 * never get null.
	 */
	private IDialogSettings getSettings(String sectionName) {
		IDialogSettings master = SentenceListPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = master.getSection(sectionName);
		if (settings == null)
			settings = master.addNewSection(sectionName);
		return settings;
	}

	/**
	 * Enables / disables the Regex-related tool tips.
	 * 
	 * @param enable <code>true</code> if enabled
	 */
	private void setContentAssistsEnablement(boolean enable) {
		// The content-assist handler is created lazily on the first enable and then only toggled.
		if (enable) {
			if (fFindContentAssistHandler == null) {
				fFindContentAssistHandler= ContentAssistHandler.createHandlerForCombo(comboInclude, createContentAssistant());
			}
			fFindContentAssistHandler.setEnabled(true);
		} else {
			// Disabling before any handler exists does nothing.
			if (fFindContentAssistHandler == null)	
				return;
			fFindContentAssistHandler.setEnabled(false);
		}
	}
	
	private SubjectControlContentAssistant createContentAssistant() {
		SubjectControlContentAssistant contentAssistant= new SubjectControlContentAssistant();
		// The size of the proposal popup is remembered in its own settings section.
		contentAssistant.setRestoreCompletionProposalSize(getSettings("FindDialog.completion_proposal_size")); //$NON-NLS-1$
		
		contentAssistant.setContentAssistProcessor(new RegExContentAssistProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		// Auto-activation follows the regex checkbox as it was when the assistant was built; the
		// assistant is built only once per handler.
		contentAssistant.enableAutoActivation(btnRegex.getSelection());
		contentAssistant.setProposalSelectorBackground(fProposalPopupBackgroundColor);
		contentAssistant.setProposalSelectorForeground(fProposalPopupForegroundColor);

		contentAssistant.setContextInformationPopupOrientation(20);
		contentAssistant.setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent);
			}
		});
		
		return contentAssistant;
	}
    /**
     * Returns the dialog section of the plug-in.
     *
     * @return the dialog section
     */
    private IDialogSettings getDialogSettings() {
        IDialogSettings ds = SentenceListPlugin.getDefault().getDialogSettings();
		
		// Settings are kept in a section named after this class, created on first use; the result
		// is also cached in dialogSettings.
		dialogSettings = ds.getSection(getClass().getName());
		if (dialogSettings == null) {
			dialogSettings = ds.addNewSection(getClass().getName());
		}

		return dialogSettings;
    }
	
	/**
	 * Attempt to recreate find/replace state from persistence store
	 * 
	 * These variables are stored/retrieved from the settings object
	 * found below
	 */
	private void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		Point origin;

		try {
			// If either coordinate cannot be read as an int, the location is dropped and create()
			// does not move the shell.
			int x = s.getInt("x"); //$NON-NLS-1$
			int y = s.getInt("y"); //$NON-NLS-1$
			origin = new Point(x, y);
		} catch (NumberFormatException e) {
			origin = null;
		}

		fLocation = origin;

		fCaseInit = s.getBoolean("casesensitive"); //$NON-NLS-1$
		fWholeWordInit = s.getBoolean("wholeword"); //$NON-NLS-1$
		fRegExInit = s.getBoolean("isRegEx"); //$NON-NLS-1$
		fOrderInit = s.getBoolean("isInOrder"); //$NON-NLS-1$
		fWrapInit = s.getBoolean("isWrap"); //$NON-NLS-1$

		// A history is replaced only when a stored array exists; otherwise the in-memory list is
		// left as it is.
		String[] values = s.getArray("findhistory"); //$NON-NLS-1$
		if (values != null) {
			List findHistory = getFindHistory();
			findHistory.clear();
			for (int i = 0; i < values.length; i++)
				findHistory.add(values[i]);
		}

		values = s.getArray("excludehistory"); //$NON-NLS-1$
		if (values != null) {
			List excludeHistory = getExcludeHistory();
			excludeHistory.clear();
			for (int i = 0; i < values.length; i++)
				excludeHistory.add(values[i]);
		}

		values = s.getArray("starthistory"); //$NON-NLS-1$
		if (values != null) {
			List startHistory = getStartHistory();
			startHistory.clear();
			for (int i = 0; i < values.length; i++)
				startHistory.add(values[i]);
		}

		values = s.getArray("endhistory"); //$NON-NLS-1$
		if (values != null) {
			List endHistory = getEndHistory();
			endHistory.clear();
			for (int i = 0; i < values.length; i++)
				endHistory.add(values[i]);
		}
	}

	/**
	 * Stores the current window location and all selections in the section.
	 */
	private void writeConfiguration() {
		
		IDialogSettings s = getDialogSettings();

		// Needs a live shell. The location comes from the shell, while the options come from the
		// snapshot fields, so storeSettings must run first for current checkbox states to be
		// saved.
		Point p = getShell().getLocation();
		s.put("x", p.x); //$NON-NLS-1$
		s.put("y", p.y); //$NON-NLS-1$

		s.put("casesensitive", fCaseInit); //$NON-NLS-1$
		s.put("wholeword", fWholeWordInit); //$NON-NLS-1$
		s.put("isRegEx", fRegExInit); //$NON-NLS-1$
		s.put("isInOrder", fOrderInit); //$NON-NLS-1$
		s.put("isWrap", fWrapInit); //$NON-NLS-1$
		
		// Each history is trimmed in place as it is written, so the in-memory lists shrink to the
		// stored size too.
		writeListHelper(s, "findhistory", getFindHistory()); //$NON-NLS-1$
		writeListHelper(s, "excludehistory", getExcludeHistory()); //$NON-NLS-1$		
		writeListHelper(s, "starthistory", getStartHistory()); //$NON-NLS-1$
		writeListHelper(s, "endhistory", getEndHistory());	 //$NON-NLS-1$
	}

    /**
     * Method writeListHelper.
     * trims the list to at most 8 entries and stores it
     * 
     * @param dialogSettings
     * @param key
     * @param list
     */
    private void writeListHelper(IDialogSettings dialogSettings, String key, List list) {
        
        // Removes entries from index 8 until eight remain; a 10-entry list loses its ninth and
        // tenth items, which are the oldest since the lists are newest first.
        while (list.size() > 8) { 
        	list.remove(8);
        }
        String[] array= new String[list.size()];
        list.toArray(array);
        dialogSettings.put(key, array);
    }

    private List getPropertyValues(SentenceGroup sg, String value) throws DataAccessException {
		// Looks up the property by its internal name, not its column label, and collects each
		// stored value as a string.
		Iterator items = sg.getData().getPropertyValues(getPropertyName(value)).iterator();
		Vector v = new Vector();
		while (items.hasNext()) {
			PropertyValueResult pvr = (PropertyValueResult) items.next();
			v.add (pvr.getValue().toString());
		}
		
		// The TreeSet sorts the values and drops duplicates, so values [b, a, b] become [a, b] in
		// the returned list.
		TreeSet hs = new TreeSet(v);
		items = hs.iterator();
		ArrayList hash = new ArrayList();
		while (items.hasNext()) {
			String current = (String) items.next();
			hash.add(current);
		}
		
		return hash;
	}

	private String getPropertyName(String label) {
		// Returns null for a label that was not matched in prepareHashTables.
		return (String)propNameTable.get(label);
	}

	private Boolean getPropertyType(String label) {
		return (Boolean)propTypeTable.get(label);
	}

	private boolean isListProperty(String label) {
		// Unboxes the stored flag; a label with no entry gives null here and the unboxing throws.
		return getPropertyType(label).booleanValue();
	}

	private void prepareHashTables () {
		try {
			// The secondary properties are added to the collection returned for the primary ones,
			// so both sets are searched by label below.
			Collection primary = sg.getPrimaryProperties();
			primary.addAll(sg.getSecondaryProperties());

			Iterator items = null;
			PropertyResult pr = null;
			// For each column label, every property is scanned; if several properties share a
			// label, the last match overwrites the earlier entries.
			for (Iterator cols = columnList.iterator(); cols.hasNext();) {
				String c = (String) cols.next();
				items = primary.iterator();
				while (items.hasNext()) {
					pr = (PropertyResult) items.next();
					if (pr.getLabel().equals(c)) {
						propNameTable.put(c, pr.getName());
						propTypeTable.put(c, new Boolean(pr.enumerateValues()));
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is only printed, so the tables may be left partly filled and later
			// lookups for the missing labels return null.
			ex.printStackTrace();
		}
	}

	/**
	 * When the find target changes, the property list is refilled with its default selection and
	 * the button state is recomputed, because isEditable() may now give a different answer.
	 */
	public void updateTarget(IFindTarget t, boolean enable) {
		super.updateTarget(t, enable);

		//enable the input button
		updateCombo(comboProp, columnList);
		updateButtonState();
	}
	
	/**
	 * @param parent
	 *            the parent component for the combo
	 * @param id
	 *            the id to identify the component
	 * @param text
	 *            the value to set
	 * @param limit
	 *            the text limit the text field can hold
	 * @param listener
	 *            the listener to register, or null to not register
	 * @param widthHint
	 *            the widthHint set in grid data
	 * @param heightHint
	 *            the heightHint set in grid data
	 * @return the created combo
	 */
	protected Combo createComboBox(Composite parent, int id, String text, int limit, ModifyListener listener, int widthHint, int heightHint) {
		// The combo is editable with a border; limit, width and height values of zero or less
		// leave those settings at their defaults.
		Combo combo = new Combo(parent, SWT.BORDER);
		if (limit > 0) {
			combo.setTextLimit(limit);
		}
		// An initial text is added as the first item and selected; null or empty text leaves the
		// combo blank.
		if (text != null && text.length() > 0) {
			combo.add(text);
			combo.select(0);
		}

		GridData gridData = new GridData();
		if (widthHint > 0) {
			gridData.widthHint = widthHint;
		}
		if (heightHint > 0) {
			gridData.heightHint = heightHint;
		}
		
		gridData.horizontalAlignment= GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace= true;
		combo.setLayoutData(gridData);
		// The id stored here is how updateCombo and widgetSelected tell the widgets apart.
		combo.setData(new Integer(id));
		if (listener != null) {
			combo.addModifyListener(listener);
		}
		return combo;
	}

	/**
	 * @param parent
	 *            the parent component for the push button
	 * @param id
	 *            the id to identify the button
	 * @param text
	 *            the text to display in the button
	 * @param listener
	 *            the listener to register
	 * @param hAlignment
	 *            the horizontal alignment set in grid data
	 * @return the created push button
	 */
	protected Button createPushButton(Composite parent, int id, String text, SelectionListener listener, int hAlignment) {
		// The id stored as data is what widgetSelected switches on; the listener argument is
		// optional, and the dialog's own buttons are hooked later in hookWidgetListeners.
		Button button = new Button(parent, SWT.PUSH);
		if (text != null) {
			button.setText(text);
		}
		GridData gridData = new GridData();
		gridData.horizontalAlignment= hAlignment;
		gridData.grabExcessHorizontalSpace= false;
		button.setLayoutData(gridData);
		button.setData(new Integer(id));

		if (listener != null) {
			button.addSelectionListener(listener);
		}
		return button;
	}

	/**
	 * @param parent
	 *            the parent component for the checkbox button
	 * @param id
	 *            the id to identify the button
	 * @param text
	 *            the text to display in the button
	 * @param hAlignment
	 *            the horizontal alignment set in grid data
	 * @return the created checkbox button
	 */
	protected Button createCheckBox(Composite parent, int id, String text, int hAlignment) {
		// Checkboxes get no listener here; hookWidgetListeners attaches one to the ones whose
		// clicks need handling.
		Button button = new Button(parent, SWT.CHECK);
		if (text != null) {
			button.setText(text);
		}
		GridData gridData = new GridData();
		gridData.horizontalAlignment= hAlignment;
		gridData.grabExcessHorizontalSpace= false;
		button.setLayoutData(gridData);
		button.setData(new Integer(id));
		return button;
	}
	
	protected Label createLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		return label;
	}

	protected Label createLabel(Composite parent, String text) {
		// Delegates with SWT.BEGINNING as the horizontal alignment.
		return createLabel(parent, text, SWT.BEGINNING);
	}

	/**
	 * @param parent
	 *            the parent component for the label
	 * @param text
	 *            the text to display in the label
	 * @param hAlignment
	 *            the horizontal alignment set in grid data
	 * @return the created label
	 */
	protected Label createLabel(Composite parent, String text, int hAlignment) {
		// Null text leaves the label blank; the label does not grab extra horizontal space.
		Label label = new Label(parent, SWT.NONE);
		if (text != null) {
			label.setText(text);
		}
		GridData gridData = new GridData();
		gridData.horizontalAlignment= hAlignment;
		gridData.grabExcessHorizontalSpace= false;
		label.setLayoutData(gridData);
		return label;
	}
}
