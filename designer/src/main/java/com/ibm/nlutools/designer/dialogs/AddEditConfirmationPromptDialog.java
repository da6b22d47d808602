/*
 * Lets the user edit a ConfirmationPrompt in a modal JFace dialog: a destination chooser, the main
 * prompt, two optional follow-up prompts and an optional advanced section with a recognition
 * threshold and a context string. A null prompt.shortname marks the default prompt, which locks
 * the chooser to a single DEFAULT entry and keeps shortname null on save. The "<Destination>"
 * placeholder is shown as "<name>" for the chosen destination, and the combo listener keeps that
 * tag in step as the choice changes. updateControlState builds or disposes the advanced group when
 * the checkbox flips, and okPressed copies the widget values back into the prompt before the
 * dialog closes.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.StringUtilities;
import com.ibm.nlutools.designer.model.ConfirmationPrompt;

import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The AddEditConfirmationPromptDialog dialog allows the user to set and modify a confirmation prompt
 *  
 */
public class AddEditConfirmationPromptDialog extends Dialog
{
   /**
    * Destination names offered in the combo; each element is cast to String when the combo is
    * filled.
    */
   private Vector destinationsAvailable;
   /**
    * The model being edited; it is only written to in okPressed, so Cancel leaves it unchanged.
    */
   private ConfirmationPrompt prompt;
   private Combo destinationCombo;
   private Combo recoThresholdCombo;
   private Text contextText;
   private Text promptText;
   private Button enableAdvancedButton;
   private Group advancedSettingsGroup;
   private Label recoScoreLabel;
   private Label contextLabel;
   private Composite container;
   /**
    * The destination whose "<name>" tag is currently in the prompt text, used as the search string
    * when the selection changes.
    */
   private String lastDestinationChosen;
   private Label promptLabel;
   private Text followupPrompt1;
   private Text followupPrompt2;

   public AddEditConfirmationPromptDialog(Shell shell, ConfirmationPrompt prompt, Vector destinationsAvailable)
   {
      super(shell);
      this.prompt = prompt;
      this.destinationsAvailable = destinationsAvailable;
      // Starts as the prompt's own destination because the prompt text is first shown with that
      // name's tag.
      this.lastDestinationChosen = prompt.shortname;
   }

   protected Control createDialogArea(Composite parent)
   {
      container = (Composite) super.createDialogArea(parent);

      GridLayout layout = new GridLayout();
      container.setLayout(layout);

      Label mainLabel = new Label(container,SWT.NULL);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
      gd.horizontalIndent = 5;
      mainLabel.setLayoutData(gd);
      mainLabel.setText("Enter a customized confirmation prompt below. The prompt should encourage the user " +
              "\nto say 'yes' or 'no'.");
      

      Group confirmationPromptGroup = new Group(container, SWT.NULL);
      confirmationPromptGroup.setLayout(new GridLayout());
      confirmationPromptGroup.setText("Confirmation Prompt Properties");
      confirmationPromptGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      Composite c = new Composite(confirmationPromptGroup, SWT.NULL);
      c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
      GridLayout layout2 = new GridLayout();
      layout2.marginWidth = 0;
      layout2.numColumns = 2;
      c.setLayout(layout2);

      Label l = new Label(c,SWT.NULL);
      l.setText("Destination to confirm:");
      
      destinationCombo = new Combo(c,SWT.READ_ONLY);
      
      if (prompt.shortname != null)
      {
         // The Vector is copied into an array because Combo.setItems takes String[]; any
         // non-String element would throw ClassCastException here.
         String destinations[] = new String[destinationsAvailable.size()];
         for (int i=0;i<destinationsAvailable.size();i++)
         {
            destinations[i] = (String)destinationsAvailable.get(i);
         }
         destinationCombo.setItems(destinations);
      }
      else 
      {
         // A default prompt confirms no particular destination, so the chooser shows a fixed
         // DEFAULT entry that cannot be changed.
         destinationCombo.setItems(new String[] {"DEFAULT"});
         destinationCombo.select(0);         
         destinationCombo.setEnabled(false);
      }
      
      // Selects the prompt's current destination by its position in destinationsAvailable.
      destinationCombo.select(destinationsAvailable.indexOf(prompt.shortname));
      
      // Registered after the initial selection is made; the listener reads promptText, which is
      // created further down in this method.
      destinationCombo.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent e)
         {
            // Ignores events that leave the destination unchanged, so the tag search below always
            // has an old and a different new name.
            if (destinationCombo.getText().equals(lastDestinationChosen)) return;
            
            updatePromptLabel();

            // Swaps the old tag for the new one in the main prompt only; for example, going from
            // Billing to Sales turns "Did you mean <Billing>?" into "Did you mean <Sales>?". The
            // follow-up fields are not rewritten here.
            String newPromptText = StringUtilities.replace(promptText.getText(),"<"+lastDestinationChosen+">","<"+destinationCombo.getText()+">", true);
            promptText.setText(newPromptText);
            
            // Recorded only after the replacement, because the replacement needs the previous name
            // to find the old tag.
            lastDestinationChosen = destinationCombo.getText();
         }
      });
       
      promptLabel = new Label(confirmationPromptGroup,SWT.NULL);
      promptLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      // Needs destinationCombo to exist already, since the label text includes the selected
      // destination.
      updatePromptLabel();

      promptText = new Text(confirmationPromptGroup, SWT.BORDER);
      // The stored text uses the "<Destination>" placeholder; the field shows it as the concrete
      // tag, and okPressed saves the field text with that concrete tag.
      if (prompt.shortname != null)
         promptText.setText(StringUtilities.replace(prompt.prompt,"<Destination>", "<"+prompt.shortname+">",true));
      else 
         promptText.setText(prompt.prompt);
      promptText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));  

      Label fmLabel = new Label(confirmationPromptGroup,SWT.NULL);
      fmLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      fmLabel.setText("Follow up prompts: (OPTIONAL)");
       
      followupPrompt1 = new Text(confirmationPromptGroup, SWT.BORDER);
      if (prompt.shortname != null)
         followupPrompt1.setText(StringUtilities.replace(prompt.followupPrompt1,"<Destination>", "<"+prompt.shortname+">",true));
      else 
         followupPrompt1.setText(prompt.followupPrompt1);
      followupPrompt1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

      followupPrompt2 = new Text(confirmationPromptGroup, SWT.BORDER);
      if (prompt.shortname != null)
         followupPrompt2.setText(StringUtilities.replace(prompt.followupPrompt2,"<Destination>", "<"+prompt.shortname+">",true));
      else 
         followupPrompt2.setText(prompt.followupPrompt2);
      followupPrompt2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

      enableAdvancedButton = new Button(container, SWT.CHECK);
      enableAdvancedButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      enableAdvancedButton.setText("Enable Advanced Settings");
      
      // The checkbox starts checked only when the prompt already differs from the defaults in
      // context or threshold.
      if (prompt.context.equals(ConfirmationPrompt.DEFAULT_CONTEXT) && prompt.threshold == ConfirmationPrompt.DEFAULT_THRESHOLD)
         enableAdvancedButton.setSelection(false);
      else enableAdvancedButton.setSelection(true);

      enableAdvancedButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            updateControlState();
         }
      });
      
      // Builds the advanced section right away if the checkbox starts checked.
      updateControlState();

      return container;
   }
   
   private void updatePromptLabel()
   {
      if (prompt.shortname == null)
         promptLabel.setText("Default confirmation prompt to use:");
      else
      {
         // For a selected destination Billing this yields "Prompt to use to confirm Billing:".
         String l = MessageFormat.format("Prompt to use to confirm {0}:",new Object[] {destinationCombo.getText()});
         promptLabel.setText(l);
      }

   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      // OK is the default button, so Enter confirms the dialog.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
      createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
   }

   // Overriding to this method to allow us to set
   // the dialog title
   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText("Custom Confirmation Prompt");
   }

   /**
    * When the user clicks ‘Enable Advanced Settings’, the dialog expands to
    * provide the Advanced Settings section. When the user clicks ‘Enable Advanced
    * Settings’ again, the section is removed and the dialog is resized.
    */
   final void updateControlState()
   {
      // Checked builds a fresh advanced group; unchecked disposes any existing one.
      boolean showAdvanced = enableAdvancedButton.getSelection();

      if (showAdvanced)
      {
         // A new group is created on every check, and its values are read again from prompt, so
         // edits made before unchecking are not kept.
         advancedSettingsGroup = new Group(container, SWT.NULL);
         GridLayout advCompositeLayout = new GridLayout();
         advCompositeLayout.numColumns = 2;
         advancedSettingsGroup.setLayout(advCompositeLayout);
         GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
         gd.horizontalSpan = 2;
         advancedSettingsGroup.setLayoutData(gd);
         advancedSettingsGroup.setText("Advanced Settings");

         Composite advComposite = new Composite(advancedSettingsGroup, SWT.NULL);
         GridData advData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
         advData.horizontalSpan = 2;
         advComposite.setLayoutData(advData);
         GridLayout layout2 = new GridLayout();
         layout2.numColumns = 2;
         layout2.marginWidth = 0;
         advComposite.setLayout(layout2);

         recoScoreLabel = new Label(advComposite, SWT.NULL);
         recoScoreLabel.setText("Confirm destination only if recognition score is below");

         recoThresholdCombo = new Combo(advComposite, SWT.READ_ONLY);
         // Index i stands for a threshold of i*10: 0 is "Always Confirm", 3 is "30%", 10 is "Never
         // Confirm".
         recoThresholdCombo.setItems(new String[] {"Always Confirm", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "Never Confirm" });
         // Integer division rounds down, so a threshold of 35 selects index 3, "30%", and
         // okPressed later saves it as 30; values outside 0..100 fall back to the default
         // threshold.
         if (prompt.threshold<0 || prompt.threshold>100) 
            recoThresholdCombo.select(ConfirmationPrompt.DEFAULT_THRESHOLD/10);
         else recoThresholdCombo.select(prompt.threshold/10);
         
         Composite cContext = new Composite(advancedSettingsGroup, SWT.NULL);
         GridLayout layout3 = new GridLayout();
         layout3.numColumns = 2;
         layout3.marginWidth = 0;
         cContext.setLayout(layout3);
         GridData gridDataAdvanced = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
         gridDataAdvanced.horizontalSpan = 2;
         cContext.setLayoutData(gridDataAdvanced);
         
         contextLabel = new Label(cContext, SWT.NULL);
         contextLabel.setText("Statistical Language Model Context:");
         contextText = new Text(cContext, SWT.BORDER);
         GridData gda = new GridData(GridData.FILL_HORIZONTAL);
         contextText.setLayoutData(gda);
         contextText.setText(prompt.context);

         // Resizes the shell to its preferred size so the added section is visible without a
         // manual resize.
         getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

         // The child widgets follow the enabled state of the section
         advancedSettingsGroup.setEnabled(showAdvanced);
         recoScoreLabel.setEnabled(showAdvanced);
         contextLabel.setEnabled(showAdvanced);
         recoThresholdCombo.setEnabled(showAdvanced);
         contextText.setEnabled(showAdvanced);
         if (!showAdvanced)
         {
            recoThresholdCombo.select(ConfirmationPrompt.DEFAULT_THRESHOLD/10);
            contextText.setText(ConfirmationPrompt.DEFAULT_CONTEXT);
         }
      } else
      {
         // The guard covers the first call with the box unchecked, when no group has been built
         // yet.
         if (advancedSettingsGroup != null)
         {
            advancedSettingsGroup.dispose();
            advancedSettingsGroup = null;
         }
         // Shrinks the shell again after the section is removed.
         getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
      }
   }

   protected Control createButtonBar(Composite parent)
   {
      Control ctl = super.createButtonBar(parent);
      // Recomputes the size once the button bar exists, since the resize done while the dialog
      // area was built did not include the buttons.
      getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
      return ctl;
   }

   protected void okPressed()
   {
      // A default prompt keeps its null shortname, so it stays the default prompt after saving.
      if (prompt.shortname != null)
         prompt.shortname = destinationCombo.getText();
      // Text is trimmed before it is stored.
      prompt.prompt = promptText.getText().trim();
      prompt.followupPrompt1 = followupPrompt1.getText().trim();
      prompt.followupPrompt2 = followupPrompt2.getText().trim();

      // The advanced widgets only exist while the box is checked, so they are read only in that
      // case; otherwise the defaults are saved.
      if (enableAdvancedButton.getSelection())
      {
         prompt.context = contextText.getText().trim();
         // Turns the combo index back into a percentage, e.g. "70%" at index 7 gives 70 and "Never
         // Confirm" gives 100.
         prompt.threshold = recoThresholdCombo.getSelectionIndex()*10;
      }
      else
      {
         prompt.context = ConfirmationPrompt.DEFAULT_CONTEXT;
         prompt.threshold = ConfirmationPrompt.DEFAULT_THRESHOLD;
      }
      // Called last because JFace closes the dialog here, and the widgets read above are then
      // disposed.
      super.okPressed();

   }
}
