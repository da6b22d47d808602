/*
 * Shows a block of text in a read-only, scrollable, multi-line field inside a JFace dialog that
 * has a single Close button. The constructor stores the title and message. configureShell puts the
 * title on the window once JFace creates the shell, and createDialogArea copies the message into
 * the text field when the dialog is opened.
 */
package com.ibm.nlutools.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShowDetails extends Dialog implements SelectionListener{
	/**
	 * Null until configureShell runs, so before then setTitle only records its argument and
	 * setImage only stores its image.
	 */
	private Shell myShell = null;
	Button close = null;
	private Image image = null;
	private String msg = null;
	private String title = null;

	/**
	 * JFace Dialog.buttonPressed reacts only to the OK and Cancel ids, so the Close-id button
	 * needs this listener to actually close the dialog.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event)
		{
			close();
		}
	};
	
	/**
	 * The title is shown on the dialog's own shell once it is made. A null title becomes "".
	 */
	public ShowDetails(Shell parentShell, String title,String message) {
		super(parentShell);
		if (image != null) {
			image = ImageDescriptor.createFromFile(ShowDetails.class, "icons/LMBuild.gif").createImage(); //$NON-NLS-1$
			setImage(image);
		}
		
		// A null title is replaced before it is stored, so configureShell later sets an empty
		// caption instead of passing null to the shell.
		if (title == null) title = ""; //$NON-NLS-1$
		setTitle(title);
		msg = message;
	}
	
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// Passing null resets the area to the platform's default background colour.
		composite.setBackground(null);
	
        	GridLayout dialogAreaLayout = new GridLayout();
        	dialogAreaLayout.horizontalSpacing = 5;
        	dialogAreaLayout.numColumns = 1;
        	
        	composite.setLayout(dialogAreaLayout);


		// Asks for a preferred size of 400 by 200 pixels for the whole area while letting it grow
		// with the window in both directions.
		GridData dadata = new GridData();
		dadata.widthHint = 400;
		dadata.heightHint = 200;
		dadata.horizontalAlignment = GridData.FILL;
		dadata.grabExcessHorizontalSpace = true;
		dadata.verticalAlignment = GridData.FILL;
		dadata.grabExcessVerticalSpace = true;
		composite.setLayoutData(dadata);
		
		// Inner one-column composite with no margins and 5-pixel vertical spacing; its
		// horizontal-only layout data is replaced just below so it also fills vertically.
		Composite mcomposite = createComposite(composite, 5, 1);
	
		GridData vdata = new GridData();
		vdata.horizontalAlignment = GridData.FILL;
		vdata.grabExcessHorizontalSpace = true;
		vdata.verticalAlignment = GridData.FILL;
		vdata.grabExcessVerticalSpace = true;
		mcomposite.setLayoutData(vdata);
	
		final Text target = new Text(mcomposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData tdata = new GridData();
		tdata.horizontalAlignment = GridData.FILL;
		tdata.grabExcessHorizontalSpace = true;
		tdata.verticalAlignment = GridData.FILL;
		tdata.grabExcessVerticalSpace = true;
		// Read-only, so the text can be selected but not changed.
		target.setEditable(false);
		target.setLayoutData(tdata);

		// msg must be non-null here, because SWT's Text.setText rejects null with an
		// IllegalArgumentException.
		target.setText(msg);

		return composite;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Keeps the new shell and reapplies the title stored by the constructor, which could not
		// be shown earlier because the shell did not yet exist.
		myShell = newShell;
		setTitle(title);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		
		close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		close.setToolTipText(Messages.getString("Tooltip.close")); //$NON-NLS-1$
		close.addSelectionListener(buttonListener);
		
	}

	/**
	 * Set the title for the dialog
	 * @param title String
	 */
	protected void setTitle(String title) {
		// The title is stored even without a shell so configureShell can apply it later; a null
		// title shows as an empty caption.
		this.title = title;
		if (myShell == null) {
			return;
		}
		if (title != null) {
			myShell.setText(title);
		} else {
			myShell.setText(""); //$NON-NLS-1$
		}
	}
	/**
	 * Sets the image for this dialog to the given image
	 * @param img the image to set for this dialog (or null for no image)
	 */
	protected void setImage(Image img) {
		if (img != image) {
			image = img;
		}
	
		// The image reaches the window right away only if the shell already exists.
		if (myShell != null) {
			myShell.setImage(img);
		}
	}
	/**
	 * Create a composite with a grid layout
	 * @param parent Composite
	 * @param verticalSpacing int
	 * @param numColumns int
	 * @return the new Composite
	 */
	protected Composite createComposite(Composite parent, int verticalSpacing, int numColumns) {
	
		// Zero margins keep the new composite flush with its parent; createDialogArea replaces the
		// horizontal-only layout data set here when it also needs vertical filling.
		Composite composite = new Composite(parent, SWT.NULL);
	
		//GridLayout
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = verticalSpacing;
		layout.numColumns = numColumns;
		composite.setLayout(layout);
	
		//GridData
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
	
		return composite;
	}

	public void widgetSelected(SelectionEvent event) {
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
