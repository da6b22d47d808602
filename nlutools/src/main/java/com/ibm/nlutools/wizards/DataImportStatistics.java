/*
 * Shows the final report of a data import. onEnterPage reads the wizard's shared model and adds
 * label/value rows to a two-column grid: the imported file, counts of new tags, labels, classes
 * and sentences, the error count, an optional error file path, the total time and the average time
 * per sentence. Times come from the model as millisecond strings, and calculateTimeFromMS turns
 * them into hour, minute, second and millisecond text. createControl only creates the empty
 * composite, so onEnterPage must run after it, once the model holds the results.
 */
package com.ibm.nlutools.wizards;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataImportStatistics extends WizardPage {

	private Label ttlErrors;	
	private Label ttlTime;
	private Text impFile;	
	private Composite comp;
	private DataImportModel model; 	
	private Label ttlSent;
	private Label newTag;
	private  Label newLabel;
	private Label newClass;
	private Label lblSent;
	private  Label lblTag;
	private  Label lblLabel;
	private  Label lblClass;

	public DataImportStatistics(String pageName) {
		super("StatisticsOnImport"); //$NON-NLS-1$
		setTitle(Messages.getString("DataImportStatistics.Import_Statistics_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataImportStatistics.Statistics_from_the_import..._3")); //$NON-NLS-1$
	}

	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public DataImportStatistics(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		comp = new Composite(parent, SWT.NULL);
		setControl(comp);
		
	}
	/**
	 * Returning null here and from getPreviousPage leaves this page with no Next or Back target,
	 * so the results are the last step of the wizard.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
	
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	public void onEnterPage() {
		model = ((DataImportWizard)getWizard()).model;
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		// This GridData spans both columns so a long path can use the whole row. Its width hint,
		// taken from the composite's current size, gives the wrapping Text a width to wrap at.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gl = new GridLayout();
		gl.numColumns = 1;
		
		gd.verticalSpan = 1;
		gd.horizontalSpan = 2;
		gd.widthHint = comp.getSize().x;
		
		Label dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.File_imported__4")); //$NON-NLS-1$
		// A blank label fills the second column of the caption's row, so the spanning file-name
		// Text starts on a row of its own.
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(""); //$NON-NLS-1$
		impFile = new Text(comp, SWT.READ_ONLY | SWT.WRAP);
		impFile.setLayoutData(gd);
		// Only the first entry of the model's file-name array is shown, so the array must hold at
		// least one name.
		impFile.setText(model.getFileNames()[0]);

		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Total_number_of_new_tags_added_to_the_dictionary___5")); //$NON-NLS-1$
		newTag = new Label(comp, SWT.LEFT);	
		newTag.setText(String.valueOf(model.getTotalNewTags()));	
		
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Total_number_of_new_labels_added_to_the_dictionary___6")); //$NON-NLS-1$
		newLabel = new Label(comp, SWT.LEFT);
		newLabel.setText(String.valueOf(model.getTotalNewLabels()));
		
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Total_number_of_new_classes_added_to_the_dictionary___7"));		 //$NON-NLS-1$
		newClass = new Label(comp, SWT.LEFT);
		newClass.setText(String.valueOf(model.getTotalNewClasses()));
		
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Total_number_of_new_sentences_added_to_the_project___8"));	 //$NON-NLS-1$
		ttlSent = new Label(comp, SWT.LEFT);
		ttlSent.setText(String.valueOf(model.getTotalSentencesImported()));
		
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Number_of_Errors_found_in_the_file__2"));	 //$NON-NLS-1$
		ttlErrors = new Label(comp, SWT.LEFT);
		ttlErrors.setText(String.valueOf(model.getTotalErrors()));	
		
		// check to see if we have an error file
		String errorFile = model.getStrErrorFile();
		// With no error file path in the model, the caption and path rows are left out. Otherwise
		// they follow the same caption, blank filler and full-width read-only Text pattern as the
		// file name.
		if (errorFile != null) {
			dummy = new Label(comp, SWT.LEFT);
			dummy.setText(Messages.getString("DataImportStatistics.Error_file_can_be_found_at__3")); //$NON-NLS-1$
			dummy = new Label(comp, SWT.LEFT);
			dummy.setText(""); //$NON-NLS-1$
			gd = new GridData(GridData.FILL_HORIZONTAL);
			Text errorFileText = new Text(comp, SWT.SINGLE | SWT.H_SCROLL);
			gd.verticalSpan = 1;
			gd.horizontalSpan = 2;
			errorFileText.setEditable(false);
			errorFileText.setLayoutData(gd);
			errorFileText.setText(errorFile);
		}

		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(""); //$NON-NLS-1$
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(""); //$NON-NLS-1$
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Total_time_to_import_the_file__11")); //$NON-NLS-1$
		// A null timing string from the model shows the cannot-be-calculated message instead of a
		// time.
		String math = calculateTimeFromMS(model.getStrTtlTime());
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(math);

		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(Messages.getString("DataImportStatistics.Avg_time_per_sentence__12")); //$NON-NLS-1$
		String avgTime = calculateTimeFromMS(model.getStrAvgTime());
		dummy = new Label(comp, SWT.LEFT);
		dummy.setText(avgTime);
		
		comp.layout(true);
	}
	
	/**
	 * Splits a millisecond count into hours, minutes, seconds and milliseconds and formats each
	 * part through a localized message pattern, with the number as its argument. Null gives the
	 * fixed message; any other input must parse as a double.
	 */
	private String calculateTimeFromMS(String ms) {
		String math = ""; //$NON-NLS-1$
		double realMS = 0.0;
		int seconds = 0;
		int mins = 0;
		int hours = 0;
		if (ms == null) 
			return new String (Messages.getString("DataImportStatistics.Cannot_be_calculated_5")); //$NON-NLS-1$
		double dbl = Double.parseDouble(ms);
		// For example, "3725500" gives seconds 3725 and realMS 500; 3725 is over 60, so mins
		// becomes 62 and seconds 5; 62 is over 60, so hours becomes 1 and mins 2.
		if (dbl >= 1000) {
			seconds = (int)(dbl / (double)1000);
			realMS = dbl % (double)1000;
			if (seconds > 60) { 
				mins = seconds / 60;
				seconds = seconds % 60;
				if (mins > 60) {
					hours = mins / 60;
					mins = mins % 60;
				}
			}
		} else {
			realMS = dbl;
		}
		String hrs = Messages.getString("DataImportStatistics.hours"); //$NON-NLS-1$
		String minutes = Messages.getString("DataImportStatistics.mins"); //$NON-NLS-1$
		String sec = Messages.getString("DataImportStatistics.secs"); //$NON-NLS-1$
		String fractionSec = Messages.getString("DataImportStatistics.ms"); //$NON-NLS-1$
		
		String tmp = ""; //$NON-NLS-1$
		// Parts are appended from the largest non-zero unit downward, so once hours appear,
		// minutes and seconds follow even when they are zero. For 2500 ms, only the seconds (2)
		// and the milliseconds (500) appear.
		if (hours > 0) {
			math = MessageFormat.format(hrs , new Object[] {Integer.toString(hours)});
		}
		if (hours > 0 || mins > 0) {
			tmp = MessageFormat.format(minutes , new Object[] {Integer.toString(mins)});
			math+= tmp;
		}
		if (hours > 0 || mins > 0 || seconds > 0) {
			tmp = MessageFormat.format(sec , new Object[] {Integer.toString(seconds)});
			math+= tmp;
		}
		// The millisecond part is always appended, truncated to a whole number, so 0 still yields
		// a millisecond-only text.
		tmp = MessageFormat.format(fractionSec , new Object[] {Integer.toString((int)realMS)});
		math+= tmp;

		return math;
	}
}
