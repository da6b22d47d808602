/*
 * Shows model accuracy test results in a resizable OK/Cancel dialog built from a StatsInfo, whose
 * calculateAccuracy runs in the constructor so every figure exists before the dialog area is
 * built. For test type 2 the dialog shows only two summary labels. Other types get a raw table and
 * a threshold table, each under a label with its overall accuracy. Each table row is a Vector of a
 * key followed by StatisticFormat cells, stored as the item's data so that a header click can
 * re-sort the rows and rebuild the table through populateTable. Sort column and direction are kept
 * per table in four fields.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import java.text.Collator;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Statistics window.
 * 
 */
public class Stats extends Dialog {
	/**
	 * Both tables stay null in type 2 mode; the sort state accessors treat any table that is not
	 * rawTable as the threshold table.
	 */
	private Table rawTable;
	private Table thresholdTable;
	private Text text;
	private StatsInfo statsData;
	private NumberFormat percentf;
	
	public Stats(Shell parentShell, StatsInfo stats) {
		super(parentShell);
		// Shell is resizable
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.statsData=stats;
		
		// Shared percent formatter for every accuracy label; with two fraction digits a value of
		// 0.87654 renders as 87.65% in an English locale.
		percentf=NumberFormat.getPercentInstance();
		percentf.setMaximumFractionDigits(2); //at most two fraction digits
		
		// Must run before the dialog area is built, because the labels and tables read the rows
		// and StatisticFormat objects this call creates.
		this.statsData.calculateAccuracy();
	}

	//information for sorting tables
	private int rawTableLastSortedColumnIndex = -1;
	/**
	 * Per-table sort state; the index fields start at -1, meaning no column sorted yet, so the
	 * first click on any header always sorts ascending.
	 */
	private boolean rawTableIsSortAscending = true;
	private int thresholdTableLastSortedColumnIndex = -1;
	private boolean thresholdTableIsSortAscending = true;

	/**
	 * Common selection listener for all model action table columns.
	 */
	private SelectionAdapter tableColumnListener = new SelectionAdapter() {
		// Header click handler shared by both tables. Example: a first click on column 1 moves the
		// index from -1 to 1 and sorts ascending, a second click on column 1 flips to descending,
		// and a later click on column 2 resets to ascending on column 2.
		public void widgetSelected(SelectionEvent event) {
			TableColumn c = (TableColumn) event.widget;
			Table parent = c.getParent();
			c.getText();

			// If the current column is the last sorted column, reverse sort
			// order; otherwise, set sorting to ascending
			int columnIndex = ((Integer) c.getData()).intValue();
			// The Integer index read above comes from the column data assigned at the end of
			// createDialogArea; a column without it would fail the cast.
			if (columnIndex == getLastSortedColumnIndex(parent)) {
				setSortOrder(parent, !getSortOrder(parent));
			} else {
				setSortOrder(parent, true);
				setLastSortedColumnIndex(parent, ((Integer) c.getData()).intValue());
			}

			sort(parent);
		}
	};
	
	/**
	 * Sorts a table by its last sorted column.
	 * @param table
	 */
	final void sort(final Table table) {
		final int columnIndex = getLastSortedColumnIndex(table);
		final boolean ascending = getSortOrder(table);

		// Rows are recovered from each item's data rather than its text, so percentage cells
		// compare as numbers instead of as strings.
		TableItem[] items = table.getItems();
		Object[] data = new Object[items.length];
		for (int i = 0; i < items.length; i++)
			data[i] = items[i].getData();

		Arrays.sort(data, new Comparator() {
			public int compare(Object o1, Object o2) {
				Assert.isTrue(o1 instanceof Vector && o2 instanceof Vector);
				Vector v1 = (Vector) o1;
				Vector v2 = (Vector) o2;
				Object s1 = v1.get(columnIndex);
				Object s2 = v2.get(columnIndex);
				int res = 0;
				// StatisticFormat cells compare by percentage, so 0.5 against 0.75 gives -1; any
				// other pair, such as the key column, falls back to a locale-aware Collator
				// comparison of their string forms.
				if (s1 instanceof StatisticFormat && s2 instanceof StatisticFormat){
					double p1=((StatisticFormat) s1).getPercentage();
					double p2=((StatisticFormat) s2).getPercentage();
					res=(p1 == p2? 0 : (p1 < p2? -1 : 1));
				}else
					res = Collator.getInstance().compare(s1.toString(), s2.toString());

				// Descending order negates the result, so the -1 above becomes 1.
				if (!ascending)
					res = -res;
				return res;
			}
		});
		// Rebuilding disposes every item and recreates it from the sorted rows, so each item's
		// data stays in step with its displayed text.
		populateTable(table, data);
	}

	/**
	 * Creates a simple dialog panel for the simple model.
	 * @param parent
	 */
	protected void createSimple(Composite parent){
		// Two-column grid pairs each caption label with its formatted result: first the unique
		// sentence figures, then the figures counting duplicates.
		Group overallAccGroup=new Group(parent, SWT.NONE);
		overallAccGroup.setLayout(new GridLayout(2, false));
		overallAccGroup.setText(ModelAccuracyTestPlugin.getResourceString("Stats.Widget.Group.ModelAccuracy")); //$NON-NLS-1$
		overallAccGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(overallAccGroup,SWT.NONE).setText(ModelAccuracyTestPlugin.getResourceString("Stats.6")); //$NON-NLS-1$
		NumberFormat nf=NumberFormat.getIntegerInstance();
		String label=ModelAccuracyTestPlugin.getResourceString("Stats.ModelAccuracyLabel.SLM"); //$NON-NLS-1$
		StatisticFormat stats=statsData.getUniqueSentenceStats();
		// The pattern's first three arguments receive the formatted percentage, the correct count
		// and the total, with the counts formatted by the integer format.
		label=MessageFormat.format(label, new Object[]{percentf.format(stats.getPercentage()), nf.format(stats.getCorrect()), nf.format(stats.getTotal())});
		new Label(overallAccGroup,SWT.NONE).setText(label);
		new Label(overallAccGroup,SWT.NONE).setText(ModelAccuracyTestPlugin.getResourceString("Stats.7")); //$NON-NLS-1$
		// The pattern is fetched again because label now holds the already formatted text.
		label=ModelAccuracyTestPlugin.getResourceString("Stats.ModelAccuracyLabel.SLM"); //$NON-NLS-1$
		stats=statsData.getAllSentenceStats();
		label=MessageFormat.format(label, new Object[]{percentf.format(stats.getPercentage()), nf.format(stats.getCorrect()), nf.format(stats.getTotal())});
		new Label(overallAccGroup,SWT.NONE).setText(label);		
	}
	
	/**
	 * Populates the body of the dialog with the two ModelAccuracyTable outputs 1) a table showing model/action
	 * accuracy where all we care about is that the model has the right action 2) another table
	 * showing accuracy where we care that we meet threshold for both model and action and actually reject the value when
	 * we get below the threshold.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth=true;
		top.setLayout(layout);
		// type 2 is the simple model test
		if (statsData.getType()==2){
			createSimple(top);
			return top;
		}
		
		Group model=new Group(top, SWT.NONE);
		model.setLayoutData(new GridData(GridData.FILL_BOTH));
		model.setText(ModelAccuracyTestPlugin.getResourceString("Stats.0")); //$NON-NLS-1$
		model.setLayout(new GridLayout());
		Label l=new Label(model, SWT.NONE);
		GridData d=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		d.horizontalSpan=3;
		l.setLayoutData(d);
		NumberFormat nf=NumberFormat.getIntegerInstance();
		String label=ModelAccuracyTestPlugin.getResourceString("Stats.ModelAccuracyLabel.AC"); //$NON-NLS-1$
		StatisticFormat stats=statsData.getOverallModelStats();
		label=MessageFormat.format(label, new Object[]{percentf.format(stats.getPercentage()), nf.format(stats.getCorrect()), nf.format(stats.getTotal())});
		l.setText(label);
		l=new Label(model, SWT.NONE);
		l.setText(ModelAccuracyTestPlugin.getResourceString("Stats.4")); //$NON-NLS-1$
		// Three columns, one for each entry of the row vectors StatsInfo builds: the key and its
		// two StatisticFormat cells.
		rawTable=new Table(model, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		rawTable.setLinesVisible(true);
		rawTable.setHeaderVisible(true);
		rawTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumn c=new TableColumn(rawTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.5")); //$NON-NLS-1$
		c=new TableColumn(rawTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.6")); //$NON-NLS-1$
		c=new TableColumn(rawTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.7")); //$NON-NLS-1$
		c.pack();
		// Rows are added before the headers receive their index data, which happens at the end of
		// this method.
		populateTable(rawTable, statsData.getActionResults().toArray());
		
		Group action=new Group(top, SWT.NONE);
		action.setLayoutData(new GridData(GridData.FILL_BOTH));
		action.setText(ModelAccuracyTestPlugin.getResourceString("Stats.8")); //$NON-NLS-1$
		action.setLayout(new GridLayout());
		l=new Label(action, SWT.NONE);
		d=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		d.horizontalSpan=3;
		l.setLayoutData(d);
		label=ModelAccuracyTestPlugin.getResourceString("Stats.ModelAccuracyLabel.AC"); //$NON-NLS-1$
		// true selects the overall figure built from the accepted counts, that is, with the
		// threshold applied.
		stats=statsData.getOverallModelStats(true);
		label=MessageFormat.format(label, new Object[]{percentf.format(stats.getPercentage()), nf.format(stats.getCorrect()), nf.format(stats.getTotal())});
		l.setText(label);
		l=new Label(action, SWT.NONE);
		l.setText(ModelAccuracyTestPlugin.getResourceString("Stats.12")); //$NON-NLS-1$
		thresholdTable=new Table(action, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		thresholdTable.setLinesVisible(true);
		thresholdTable.setHeaderVisible(true);
		thresholdTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		c=new TableColumn(thresholdTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.13")); //$NON-NLS-1$
		c=new TableColumn(thresholdTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.14")); //$NON-NLS-1$
		c=new TableColumn(thresholdTable, SWT.CENTER);
		c.setText(ModelAccuracyTestPlugin.getResourceString("Stats.15")); //$NON-NLS-1$
		populateTable(thresholdTable, statsData.getActionResults(true).toArray());
		c=null;
		// Each header stores its position as an Integer so the shared listener knows which column
		// was clicked, and is packed to fit its content.
		for(int i=0; i < rawTable.getColumnCount(); i++) {
			c = rawTable.getColumn(i);
			c.setData(new Integer(i));
			c.addSelectionListener(tableColumnListener);
			c.pack();
		}
		for(int i=0; i < thresholdTable.getColumnCount(); i++) {
			c = thresholdTable.getColumn(i);
			c.setData(new Integer(i));
			c.addSelectionListener(tableColumnListener);
			c.pack();
		}
		return top;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(ModelAccuracyTestPlugin.getResourceString("Stats.16")); //$NON-NLS-1$
	}

	final int getLastSortedColumnIndex(Table table) {
		// Identity check: any table other than rawTable, including null, reads and writes the
		// threshold table's state.
		return table==rawTable? rawTableLastSortedColumnIndex : thresholdTableLastSortedColumnIndex;
	}

	final void setLastSortedColumnIndex(Table table, int index) {
		if (table==rawTable)
			rawTableLastSortedColumnIndex = index;
		else
			thresholdTableLastSortedColumnIndex = index;
	}

	final boolean getSortOrder(Table table) {
		return table==rawTable? rawTableIsSortAscending : thresholdTableIsSortAscending;
	}

	final void setSortOrder(Table table, boolean order) {
		if (table==rawTable)
			rawTableIsSortAscending = order;
		else
			thresholdTableIsSortAscending = order;
	}
	
	/**
	 * Only Vector entries become items; each cell's text is its toString, so StatisticFormat
	 * decides how the figures look, and the row itself is kept as item data for sort.
	 */
	private void populateTable(Table table, Object[] models) {
		// Remove old items
		TableItem[] oldItems = table.getItems();
		// Old items are disposed first so a re-sort replaces the rows instead of appending a
		// second copy.
		for(int i=0; i < oldItems.length; i++) {
			oldItems[i].dispose();
		}

		// Add new items
		TableItem[] newItems = new TableItem[models.length];
		for(int i=0; i < models.length; i++) {
			Object model = models[i];
			if(model instanceof Vector) {
				Vector row = (Vector) model;
				String[] values = new String[row.size()];
				for(int cols=0; cols < values.length; cols++) {
					values[cols] = row.get(cols).toString();
				}
				newItems[i] = new TableItem(table, SWT.NONE);
				newItems[i].setText(values);
				newItems[i].setData(row);
			}
		}
	}
}
