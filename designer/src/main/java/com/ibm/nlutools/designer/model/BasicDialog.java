package com.ibm.nlutools.designer.model;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides some basic methods for creating elements of a dialog
 * and handling commonly thrown events.  It provides those functions in order
 * to reduce the amount of coding necessary in each dialog class and promote
 * uniform style in the CallRouter's dialogs.
 *
 */

public class BasicDialog extends Dialog implements SelectionListener {

  /**
   * the shell that is the parent of this dialog.
   */
  protected Shell parentShell;

  /**
   * the shell that is this dialog.
   */
  private Shell ourShell = null;

  /**
   * the title of this dialog.
   */
  private String title = null;

  /**
   * the image that should appear next to the title of this dialog.
   */
  private Image image = null;

  /**
   * the value that this dialog will return when closed.
   */
  protected Object result = null;

  /**
   * the ok button.
   */
  protected Button buttonOK = null;

  /**
   * the cancel button.
   */
  protected Button buttonCancel = null;

  /**
   * construct a Modal dialog.
   *
   * @param shell parent shell.
   */
  public BasicDialog(Shell shell) {
    this(shell, null);
  }

  /**
   * construct a Modal dialog.
   *
   * @param shell parent shell.
   * @param title the dialog title text.
   */
  public BasicDialog(Shell shell, String title) {
    this(shell, title, null);
  }

  /**
   * construct a Modal dialog.
   *
   * @param shell parent shell.
   * @param title the dialog title text.
   * @param image the dialog title image.
   */
  public BasicDialog(Shell shell, String title, Image image) {
    // The parent is kept separately because getShell is overridden to return this dialog's own
    // shell, not the parent.
    super(shell);

    this.parentShell = shell;

    this.title = title;
    this.image = image;
  }

  protected void configureShell(Shell shell) {
    super.configureShell(shell);

    // Captured here so setTitle and setImage can update the live shell; before this runs ourShell
    // is null and those setters only store the value.
    this.ourShell = shell;

    if(title != null) {
      // Title and image given to the constructor are applied only now, once the shell exists.
      setTitle(title);
    }

    if(image != null) {
      setImage(image);
    }
  }

  protected void createButtonsForButtonBar(Composite parent) {
    // OK is the default button, so pressing Enter in the dialog triggers it; subclasses enable or
    // disable it through setOKButtonEnabled.
    buttonOK = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    buttonCancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  /**
   * create a check box.
   *
   *@param parent the parent composite.
   *@param id the id for this widget.
   *@param label the label for the checkbox.  Can be null.
   *@param alignment the horizontal alignment of the checkbox.
   *@return Button the checkbox.
   */
  protected Button createCheckBox(Composite parent, int id, String label, int alignment) {

    // create widget
    Button widget = new Button(parent, SWT.CHECK);

    // set label
    if (label != null) {
      widget.setText(label);
    }

    // set layout information
    GridData data = new GridData();
    data.horizontalAlignment = alignment;
    data.grabExcessHorizontalSpace = false;
    widget.setLayoutData(data);

    // set params
    widget.setData(new Integer(id));

    return widget;

  }

  /**
   * create a drop down combo box.
   * @param parent the parent composite.
   * @param id the id for this widget.
   * @param contents the initial contents of the combo box.  Can be null.
   * @param limit the text limit.
   * @param listener the ModifyListener to listen to this widget.  Can be null.
   * @param width the suggested width for this widget in pixels.
   * @param height the suggested height for this widget in pixels.
   * @return Combo the combo box.
   */
  protected Combo createComboBox(Composite parent, int id, String contents, int limit, ModifyListener listener, int width, int height) {

    // create widget
    Combo widget = new Combo(parent, SWT.BORDER);

    // set text limit
    if (limit > 0) {
      // Zero or a negative limit leaves the combo's platform default limit in place.
      widget.setTextLimit(limit);
    }

    // set initial contents
    if ((contents != null) && (contents.length() > 0)) {
      // Only a non-empty string is added, and it becomes the sole item and the selection; an empty
      // string leaves the combo with no items.
      widget.add(contents);
      widget.select(0);
    }

    // set layout information
    GridData data = new GridData();
    if (width > 0) {
      // Non-positive width or height means no hint, so the layout uses the combo's preferred size.
      data.widthHint = width;
    }
    if (height > 0) {
      data.heightHint = height;
    }
    data.horizontalAlignment = GridData.BEGINNING;
    data.grabExcessHorizontalSpace = true;
    widget.setLayoutData(data);

    // set params
    widget.setData(new Integer(id));

    // set listeners
    if (listener != null) {
      widget.addModifyListener(listener);
    }

    // done
    return widget;
  }

  /**
   * create a simple composite.
   * @param parent the parent composite.
   * @param spacing the vertical spacing between cells in the layout in pixels.
   * @param columns the number of columns in the layout.
   * @return Composite the new composite.
   */
  protected Composite createComposite(Composite parent, int spacing, int columns) {

    // create the composite
    Composite composite = new Composite(parent, SWT.NULL);

    // set the layout
    GridLayout layout = new GridLayout();
    // Zero margins let nested composites line up flush with the cells of their parent grid.
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = spacing;
    layout.numColumns = columns;
    composite.setLayout(layout);

    // set the layout data
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    composite.setLayoutData(data);

    // done
    return composite;
  }

  protected Control createDialogArea(Composite parent) {

    // create composite
    Composite composite = (Composite) super.createDialogArea(parent);

    // set layout
    setGridLayout(composite, 1, 2);

    // done
    return composite;
  }

  /**
   * create a group box.
   * @param parent the parent composite.
   * @param label the label for the group box.  Can be null.
   * @param columns the number of columns in the layout.
   * @param alignment the horizontal alignment of the group box.
   * @return Group the group box.
   */
  protected Group createGroup(Composite parent, String label, int columns, int alignment) {

    // create widget
    Group widget = new Group(parent, SWT.NULL);

    // set label
    if (label != null) {
      widget.setText(label);
    }

    // set the layout
    GridLayout layout = new GridLayout();
    layout.numColumns = columns;
    widget.setLayout(layout);

    // set layout data
    GridData data = new GridData();
    data.horizontalAlignment = alignment;
    data.grabExcessHorizontalSpace = true;
    widget.setLayoutData(data);

    // done
    return widget;
  }

  /**
   * create an empty label widget without layout data.
   * @param parent the parent composite.
   * @return Label the label widget.
   */
  protected Label createLabel(Composite parent) {
    // No layout data is set, so the label takes the parent layout's defaults.
    return new Label(parent, SWT.NULL);
  }

  /**
   * create a label widget with BEGINNING alignment.
   * @param parent the parent composite.
   * @param text the label text.
   * @return Label the label widget.
   */
  protected Label createLabel(Composite parent, String text) {
    return createLabel(parent, text, GridData.BEGINNING);
  }

  /**
   * create a label widget.
   * @param parent the parent composite.
   * @param text the label text.
   * @param alignment the horizontal alignment of the label.
   * @return Label the label widget.
   */
  protected Label createLabel(Composite parent, String text, int alignment) {

    // create the label
    Label label = new Label(parent, SWT.NULL);

    // set label text
    if (text != null) {
      label.setText(text);
    }

    // set the layout data
    GridData data = new GridData();
    data.horizontalAlignment = alignment;
    data.grabExcessHorizontalSpace = false;
    label.setLayoutData(data);

    // done
    return label;
  }

  /**
   * create a push button.
   * @param parent the parent composite.
   * @param id the id value associated with this button.
   * @param text the label of the button.  Can be null.
   * @param listener the SelectionListener associated with this button.  Can be null.
   * @param alignment the horizontal alignment of the button.
   * @return Button the push button.
   */
  protected Button createPushButton(Composite parent, int id, String text, SelectionListener listener, int alignment) {

    // create button
    Button button = new Button(parent, SWT.PUSH);

    // set text
    if (text != null) {
      button.setText(text);
    }

    // set layout information
    GridData data = new GridData();
    data.horizontalAlignment = alignment;
    data.grabExcessHorizontalSpace = true;
    button.setLayoutData(data);

    // set params
    button.setData(new Integer(id));

    // set listeners
    if (listener != null) {
      button.addSelectionListener(listener);
    }

    // done
    return button;
  }

  /**
   * create radio button.
   * @param parent the parent widget.
   * @param id the id for this widget.
   * @param text the label for the widget.  Can be null.
   * @param listener the listener for the widget.  Can be null.
   * @return Button the new button.
   */
  protected Button createRadioButton(Composite parent, int id, String text, SelectionListener listener) {

    // create button
    Button button = new Button(parent, SWT.RADIO);

    // set label
    if (text != null) {
      button.setText(text);
    }

    // set listener
    if (listener != null) {
      button.addSelectionListener(listener);
    }

    // set grid data info
    GridData data = new GridData();
    // Radio buttons get no horizontal alignment or grab, unlike the other button helpers.
    data.verticalAlignment = GridData.CENTER;
    button.setLayoutData(data);

    // set params
    button.setData(new Integer(id));

    // done
    return button;
  }

  /**
   * create and initialize a Slider.
   * @param parent the parent composite.
   * @param vertical true if the slider is to be vertical.
   * @param min the minimum value.
   * @param max the maximum value.
   * @param increment the number to add/subtract each time the up/down arrow is selected.
   * @param pageIncrement the number to add/subtract each time the page up/down is selected.
   * @param thumbSize the thumbSize.
   * @param selection the default selection.
   * @param listener the SelectionListener for this slider.  Can be null.
   * @param width the suggested width.  In pixels.
   * @return Slider the new Slider.
   */
  public Slider createSlider(Composite parent, boolean vertical, int min, int max, int increment, int pageIncrement, int thumbSize, int selection, SelectionListener listener, int width) {

    // create slider
    Slider slider = new Slider(parent, (vertical ? SWT.VERTICAL : SWT.HORIZONTAL));

    // set default values
    if (max >= 0) {
      // Negative min, max or selection, and non-positive increment, page increment or thumb, mean
      // keep the Slider default for that setting. The maximum goes first, since a minimum at or
      // above the current maximum is ignored.
      slider.setMaximum(max);
    }
    if (min >= 0) {
      slider.setMinimum(min);
    }
    if (increment > 0) {
      slider.setIncrement(increment);
    }
    if (pageIncrement > 0) {
      slider.setPageIncrement(pageIncrement);
    }
    if (thumbSize > 0) {
      slider.setThumb(thumbSize);
    }

    // set listener
    if (listener != null) {
      slider.addSelectionListener(listener);
    }

    // set default selection
    if (selection >= 0) {
      // Selection is set after the range so that it is checked against the min and max just
      // applied.
      slider.setSelection(selection);
    }

    // set width
    if (width > 0) {
      // Layout data is set only when a width is given; otherwise the slider has none.
      GridData data = new GridData();
      data.widthHint = width;
      slider.setLayoutData(data);
    }

    // done
    return slider;
  }

  /**
   * create a label to be used as a spacer.
   * @param parent the parent composite
   */
  protected Label createSpacer(Composite parent) {
    return createLabel(parent);
  }

  /**
   * create a single line text field.
   * @param parent the parent composite.
   * @param id the id for this widget.
   * @param contents the initial contents of the text field.  Can be null.
   * @param limit the text limit.
   * @param listener the ModifyListener to listen to this widget.  Can be null.
   * @param width the suggested width for this widget in pixels.
   * @return Text the text field.
   */
  protected Text createTextField(Composite parent, int id, String contents, int limit, ModifyListener listener, int width) {

    // create widget
    Text widget = new Text(parent, SWT.BORDER);
    
    // set text limit
    if (limit != 0) {
      // Unlike createComboBox this tests for non-zero, so a negative limit still reaches
      // setTextLimit.
      widget.setTextLimit(limit);
    }

    // set initial contents
    if (contents != null) {
      // An empty string is still set here, whereas the combo helper skips empty contents.
      widget.setText(contents);
    }

    // set layout information
    GridData data = new GridData();
    if (width != 0) {
      // Any non-zero width becomes a hint, including a negative one.
      data.widthHint = width;
    }
    data.horizontalAlignment = GridData.BEGINNING;
    data.grabExcessHorizontalSpace = true;
    widget.setLayoutData(data);
    
    // set params
    widget.setData(new Integer(id));

    // set listeners
    if (listener != null) {
      widget.addModifyListener(listener);
    }

    // done
    return widget;
  }

  /**
   * create a push button.
   * @param parent the parent composite.
   * @param id the id value associated with this button.
   * @param text the label of the button.  Can be null.
   * @param listener the SelectionListener associated with this button.  Can be null.
   * @param alignment the horizontal alignment of the button.
   * @param width the suggested width of the button in pixels.
   * @return Button the push button.
   */
  protected Button createWidePushButton(Composite parent, int id, String text, SelectionListener listener, int alignment, int width) {

    // create button
    Button button = new Button(parent, SWT.PUSH);

    // set text
    if (text != null) {
      button.setText(text);
    }

    // set layout information
    GridData data = new GridData();
    if (width > 0) {
      data.widthHint = width;
    }
    data.horizontalAlignment = alignment;
    button.setLayoutData(data);

    // set params
    button.setData(new Integer(id));

    // set listeners
    if (listener != null) {
      button.addSelectionListener(listener);
    }

    // done
    return button;
  }

  /**
   * Fix label strings.  I.e. replace '&' characters with "&&" so that
   * the controls will not interpret them as the next character being
   * a character accelerator.
   * @param label the label string.
   * @return String the label with all ampersands converted.
   */
  public String fixLabel(String label) {
    if (label != null) {
      // Each pass inserts a second '&' before the one found and resumes two characters on, past
      // the pair, so a doubled ampersand is never doubled again. For "A&B&C": first index 1 gives
      // "A&&B&C", search restarts at 3, finds 4, giving "A&&B&&C".
      int index = label.indexOf('&');
      while (index != -1) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(label.substring(0, index));
        buffer.append('&');
        buffer.append(label.substring(index));
        label = buffer.toString();
        index = label.indexOf('&', index+2);
      }
    }
    // Null comes back unchanged.
    return label;
  }

  /**
   * get the result that this dialog will return when closed.
   * @return Object the result.
   */
  protected Object getResult() {
    return result;
  }

  /**
   * get our shell.
   * @return Shell our shell.
   */
  public Shell getShell() {
    // Returns null until configureShell has run, i.e. before the dialog is created.
    return ourShell;
  }

  public Object open(Object result) {
    // The seed result is stored before the blocking open so the dialog can read and replace it;
    // whatever is in result when the dialog closes is returned, also on cancel.
    setResult(result);
    super.open();
    return getResult();
  }

  /**
   * Widget selected.
   * @param event the selection event.
   */
  public void widgetSelected(SelectionEvent event) {
    // do nothing
  }

  /**
   * Default Widget selected.
   * @param event the selection event.
   */
  public void widgetDefaultSelected(SelectionEvent event) {
    // do nothing
  }

  /**
   * set the cancel button's enabled state.
   * @param isEnabled true if the button is to be enabled; false if it is to be disabled.
   */
  protected void setCancelButtonEnabled(boolean isEnabled) {
    // Buttons are null until the button bar is created, so these calls do nothing before then.
    if (buttonCancel != null) {
      buttonCancel.setEnabled(isEnabled);
    }
  }

  /**
   * set a grid layout manager with the specified settings.
   * @param composite the composite involved.
   * @param numColumns the number of columns in the layout.
   * @param verticalSpacing the spacing between cells in pixels.
   */
  protected void setGridLayout(Composite composite, int numColumns, int verticalSpacing) {
    GridLayout layout = new GridLayout();
    layout.verticalSpacing = verticalSpacing;
    layout.numColumns = numColumns;
    composite.setLayout(layout);
  }

  /**
   * set the dialog title image.
   * @param image the image.
   */
  protected void setImage(Image image) {

    // set image
    if (image != this.image) {
      this.image = image;
    }

    // update image
    if (ourShell != null) {
      ourShell.setImage(image);
    }
  }

  /**
   * set the OK button's enabled state.
   * @param isEnabled true if the button is to be enabled; false if it is to be disabled.
   */
  protected void setOKButtonEnabled(boolean isEnabled) {
    if (buttonOK != null) {
      buttonOK.setEnabled(isEnabled);
    }
  }

  /**
   * set the result that this dialog will return when closed.
   * @param result the result.
   */
  protected void setResult(Object result) {
    this.result = result;
  }

  /**
   * set the dialog title text.
   * @param title the title text.
   */
  protected void setTitle(String title) {

    // set title
    if (title != this.title) {
      this.title = title;
    }

    // update title
    if (ourShell != null) {
      if (title != null) {
        ourShell.setText(title);
      } else {
        // A null title clears the shell text rather than leaving the old title.
        ourShell.setText("");
      }
    }
  }

  /**
   * show a message in a message dialog using the current title.
   * @param message the message.
   */
  public void showMessage(String message) {
    // Uses the stored dialog title, which may be null; then the message box keeps its own default
    // title.
    showMessage(message, title);
  }

  /**
   * show a message in a message dialog using the current title.
   * @param message the message.
   * @param style the style flags for the message box.
   */
  public void showMessage(String message, int style) {
    showMessage(message, title, style);
  }

  /**
   * show a message in a message dialog.
   * @param message the message.
   * @param title the message dialog title text.
   */
  public void showMessage(String message, String title) {
    showMessage(message, title, SWT.ICON_INFORMATION);
  }

  /**
   * show a message in a message dialog.
   * @param message the message.
   * @param title the message dialog title text.
   * @param style the style flags for the message dialog.
   */
  public void showMessage(String message, String title, int style) {
    // A null message shows nothing.
    if (message != null) {
      // OK is always added to the given style, and the box is modal to its parent shell only.
      MessageBox dialog = new MessageBox(getShell(), SWT.OK | style | SWT.PRIMARY_MODAL);
      if (title != null) {
        dialog.setText(title);
      }
      dialog.setMessage(message);
      dialog.open();
    }
  }
}
