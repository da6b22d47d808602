/*
 * Property-sheet source for a confirmation node that adds an audio DTMF field to the prompt
 * properties it inherits. initVars loads the go-back target list and this node's value for it.
 * initDescriptors builds the ten descriptors from that list, and initVarsIndexes then attaches
 * label providers to the first two. The descriptor array is static, so every instance returns the
 * array that was built last.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
A PropertySource for a Confirmation.
*/

public class ConfirmationPropertySource extends PromptPropertySource implements IPropertySource
{
  public static String ID_AUDIO_DTMF = "audtmf";
 
  /**
   * Shared by all instances and null until initDescriptors runs, so getPropertyDescriptors returns
   * null before then.
   */
  protected static IPropertyDescriptor[] descriptors = null;

  public ConfirmationPropertySource() {}
  
  public ConfirmationPropertySource(String back, String barge, String id,
    String prompt, String alias, String spoken, String dtmf, String audio,    
    String audioDtmf, Integer score, String promptNumName, Integer waitTime,
    String name)
  {
    super(back, barge, id, prompt, alias, spoken, dtmf, audio, audioDtmf, score,
	promptNumName, waitTime, name);
  }

  public void initVars()
  {
    // Sets the static list shared through EditablePropertySource, then maps this node's mBack to
    // the int the combo box uses.
    EditablePropertySource.mBacks = CallRoutingEditor.getIdGenerator().getPopup();
    mBackInt = CallRoutingEditor.getIdGenerator().getPopupInt(this.mBack);
  }

  public void initDescriptors()
  {
    // Score is a plain text field whose input is checked by NumberValidator.
    TextPropertyDescriptor score =
      new TextPropertyDescriptor(PromptPropertySource.ID_SCORE, 
        CallFlowResourceHandler.getString("Properties.Score"));
    score.setValidator(new NumberValidator());

    // Order matters: initVarsIndexes casts entries 0 and 1 to combo descriptors, so the go-back
    // and barge combos must stay first. The go-back combo takes mBacks as it stands at this
    // moment, so a list loaded by initVars afterwards is not seen by it.
    descriptors = new IPropertyDescriptor[] {
      new ComboBoxPropertyDescriptor(EditablePropertySource.ID_BACK, 
        CallFlowResourceHandler.getString("Properties.TargetIDGoBack"), EditablePropertySource.mBacks),
      new ComboBoxPropertyDescriptor(PromptPropertySource.ID_BARGE, 
        CallFlowResourceHandler.getString("Properties.Barge"), PromptPropertySource.mBarges),
      new TextPropertyDescriptor(EditablePropertySource.ID, 
        CallFlowResourceHandler.getString("Properties.ID")),
      new TextPropertyDescriptor(EditablePropertySource.ID_TEXT, 
        CallFlowResourceHandler.getString("Properties.PromptDefault")),
      new TextPropertyDescriptor(EditablePropertySource.ID_ALIAS, 
        CallFlowResourceHandler.getString("Properties.Name")),
      new TextPropertyDescriptor(PromptPropertySource.ID_SPEECH, 
        CallFlowResourceHandler.getString("Properties.PromptOptSpeech")),
      new TextPropertyDescriptor(PromptPropertySource.ID_DTMF, 
        CallFlowResourceHandler.getString("Properties.PromptOptDTMF")),
      new TextPropertyDescriptor(EditablePropertySource.ID_AUDIO, 
        CallFlowResourceHandler.getString("Properties.AudioSpeech")),
      new TextPropertyDescriptor(ID_AUDIO_DTMF, 
        CallFlowResourceHandler.getString("Properties.AudioDTMF")),
      score
    };
  }

  /**
   * Must follow initDescriptors, because before that descriptors is null and these casts throw a
   * NullPointerException.
   */
  public void initVarsIndexes()
  {
    ((ComboBoxPropertyDescriptor) descriptors[0]).
      setLabelProvider(new EditablePropertySource.GotoLabelProvider());
   
    ((ComboBoxPropertyDescriptor) descriptors[1]).
      setLabelProvider(new PromptPropertySource.BargeLabelProvider(this));
  }
  
  public Object getEditableValue()
	{
		return this;
	}
	
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    return descriptors;
  }
}
