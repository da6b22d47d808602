/*
 * Exposes an editable's ID, text, alias, back target, audio file and speech text to the Eclipse
 * property sheet. Both constructors store the values and then call init, which builds the back
 * options table, the descriptor array and the combo label provider. A null back gives five plain
 * text fields. A non-null back adds a combo box at position 1. Property reads and writes are
 * routed by id string, and the back value moves through the sheet as an Integer index into mBacks.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Arrays;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property Source for an editable.
 */
public class EditablePropertySource implements IPropertySource {
	/**
	 * These id strings equal the ones in Editable, so the same keys identify a property in the
	 * model and in this sheet.
	 */
	public static String ID_TEXT = "text";
	public static String ID_ALIAS = "name";
	public static String ID = "id";
	public static String ID_BACK = "back";
	public static String ID_AUDIO = "audio";
	public static String ID_SPEECH = "speech";
	/**
	 * mBacks is static, so the most recently built property source decides the back options
	 * table that every instance uses.
	 */
	protected IPropertyDescriptor[] descriptors;
	protected static String[] mBacks = null; //A table that contains the possible values when needed
	protected static int numGotos = 1;//A variable that will contain the number of options a dropdown will hold.
	/**
	 * Index 0 is the back index reported when none has been chosen yet.
	 */
	public static Integer GOTO_NONE = new Integer(0);//Statics to use 
	protected String mText = null;
	protected String mAlias = null;
	protected String mID = null;
	protected String mBack = null;
	protected String mAudio = null;
	protected String mSpeech = null;
	protected String name = CallFlowResourceHandler.getString("Statement.Text"); //The label returned by toString
	protected Integer mBackInt = null;
	
	public EditablePropertySource() {
		mID = new String("");
		mAlias = new String("");
		mText = new String("");
		mBack = null; //indicates that dropdowns are not used for this editable
		mAudio = null;
		mSpeech = null;
		init();
	}
	
	public EditablePropertySource(String id,String alias,String text,String back,String audio,String speech) {
		mID = new String(id);
		mAlias = new String(alias);
		mText = new String(text);
		// Null back, audio and speech stay null rather than becoming empty strings, because null
		// is what switches off the combo box and the audio and speech properties.
		mBack = (back != null ? new String(back) : null);
		mAudio = (audio != null ? new String(audio) : null);
		mSpeech = (speech != null ? new String(speech) : null);
		init();
	}
	
	/**
	 * Order matters: initVars fills mBacks before initDescriptors hands it to the combo box, and
	 * initVarsIndexes needs the finished descriptor array.
	 */
	public void init() {
		initVars();
		initDescriptors();
		initVarsIndexes();
	}
	
	public void initVars() {
	  if (mBack != null) {
			mBacks = CallRoutingEditor.getIdGenerator().getPopup();
			mBackInt = CallRoutingEditor.getIdGenerator().getPopupInt(mBack);
		}
	}
	
	public void initDescriptors() {
	  if (mBack != null) {
			// if the back editable has been populated - display it as a combo box.
			descriptors = new IPropertyDescriptor[] {
				new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")),
				new ComboBoxPropertyDescriptor(ID_BACK, CallFlowResourceHandler.getString("Properties.TargetIDGoBack"), mBacks),
				new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.SpeechDefault")),
				new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),
				new TextPropertyDescriptor(ID_AUDIO, CallFlowResourceHandler.getString("Properties.AudioFile")),
				new TextPropertyDescriptor(ID_SPEECH, CallFlowResourceHandler.getString("Properties.SpeechOptional"))};
		} else {
			// if not, display it as a regular text item.
			descriptors = new IPropertyDescriptor[] {
				new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")),
				new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.SpeechDefault")),
				new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),
				new TextPropertyDescriptor(ID_AUDIO, CallFlowResourceHandler.getString("Properties.AudioFile")),
				new TextPropertyDescriptor(ID_SPEECH, CallFlowResourceHandler.getString("Properties.SpeechOptional"))};
		}
	}
	
	public void initVarsIndexes() {
		// Only the back layout puts a ComboBoxPropertyDescriptor at index 1, so this guard keeps
		// the cast valid.
		if (mBack != null)
			((ComboBoxPropertyDescriptor)descriptors[1]).setLabelProvider(new GotoLabelProvider());
	}
	
	public void setName(String n) {
		this.name = new String(n);
	}
	
	public Object getEditableValue() {
		return this;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/**
	 * Strings come back as new copies; back comes back as an Integer because the combo box edits
	 * indices, not labels.
	 */
	public Object getPropertyValue(Object id) {
	if (ID.equals(id))
	  return new String(mID);
	else if (ID_TEXT.equals(id)) 
	  return new String(mText);
	else if (ID_ALIAS.equals(id))
	  return new String(mAlias);
	else if (ID_BACK.equals(id)) {
	  return getBackInt();
	} else if (ID_AUDIO.equals(id)) {
	  return (mAudio != null ? new String(mAudio) : null);
	} else if (ID_SPEECH.equals(id)) {
	  return (mSpeech != null ? new String(mSpeech) : null);
	}
	return null;
	}

	public String getId() {
	  return new String(mID);
	}

	public String getText() {
	  return new String(mText);
	}

	public String getAlias() {
	  return new String(mAlias);
	}
	
	public String getAudio() {
	  // mAudio and mSpeech may be null, and new String on a null reference throws
	  // NullPointerException, so call these only when the value was supplied.
	  return new String(mAudio);
	}
	
	public String getSpeech() {
	  return new String(mSpeech);
	}

	public void setId(String value) {
	  mID = new String(value);
	}

	public void setText(String value) {
	  mText = new String(value);
	}

	public void setAlias(String value) {
	  mAlias = new String(value);
	}

	public void setAudio(String value) {
	  mAudio = new String(value);
	}
	
	public void setSpeech(String value) {
	  mSpeech = new String(value);
	}
	    
	/**
	 * ID, text, alias and back always report as set; audio and speech report as set only when they
	 * were supplied non-null.
	 */
	public boolean isPropertySet(Object id) {
		if (ID.equals(id)) {
			return true;
		} else if (ID_TEXT.equals(id)) {
			return true;
		} else if (ID_ALIAS.equals(id)) {
			return true;
		} else if (ID_BACK.equals(id)) {
			return true;
		} else if (mAudio != null && ID_AUDIO.equals(id)) {
			return true;
		} else if (mSpeech != null && ID_SPEECH.equals(id)) {
			return true;
		}
		return false;
	}

	/**
	 * Resetting does nothing; the value stays as it is.
	 */
	public void resetPropertyValue(Object id) {
	}
    
	/**
	 * Text properties expect a String and back expects an Integer index; audio and speech writes
	 * are dropped when those fields started null, and unknown ids are ignored.
	 */
	public void setPropertyValue(Object id, Object value) {
		if (ID.equals(id)) {
			setId((String)value);
		} else if (ID_TEXT.equals(id)) {
			setText((String)value);
		} else if (ID_ALIAS.equals(id)) {
			setAlias((String)value);
		} else if (ID_BACK.equals(id)) {
			setBackInt((Integer)value);
		} else if (mAudio != null && ID_AUDIO.equals(id)) {
			setAudio((String)value);
		} else if (mSpeech != null && ID_SPEECH.equals(id)) {
			setSpeech((String)value);
		}
	}
    
	public String toString() {
		return new String(name);
	}

	/**
	 * Example: with mBacks {"", "A", "B"} and mBack "B", the index becomes 2; if "B" has left the
	 * table, indexOf gives -1 and Math.max turns it into 0. The first call with no index stored
	 * just returns GOTO_NONE.
	 */
	public Integer getBackInt() {
	  if (mBackInt == null)
	      mBackInt = GOTO_NONE; // defaults to no goto target when not yet set
	  else if (mBack != null) // the index follows the back name into the latest shared table
	      mBackInt = new Integer(Math.max(0, Arrays.asList(mBacks).indexOf(mBack)));
	  return mBackInt;
	}
	
	public String getBack() {
	// mBackInt must be non-null and inside mBacks, otherwise the array access throws.
	return mBacks[mBackInt.intValue()];
	}

	/**
	 * Editable.setBackInt uses this static lookup and then strips a leading "@" from the result.
	 */
	public static String getBack(Integer backInt) {
	return new String(mBacks[backInt.intValue()]);
	}
	
	public void setBackInt(Integer backInt) {
	// mBack is read back from the table, so the name and the index always describe the same entry.
	mBackInt = new Integer(backInt.intValue());
	mBack = getBack();
	}
	
	public static class GotoLabelProvider extends LabelProvider {
	public String getText(Object element) {
		// an Integer element is an index into the back options
		if (element instanceof Integer) {
	    Integer intValue = (Integer)element;
	    // The index is used as is, so it must lie within the current mBacks table.
	    return mBacks[intValue.intValue()];
		}
		return super.getText(element);
	}
	}
}
