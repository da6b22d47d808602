package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source for a prompt: the editable properties plus grammar, DTMF prompt, DTMF audio,
 * barge-in and confidence score. Grammars are kept in one list shared by all prompts: entry 0 is
 * "no grammar", then the built-in grammars ("builtin:" and a type), then every grammar file a
 * prompt has named.
 */
public class PromptPropertySource extends EditablePropertySource implements IPropertySource {

	public static String ID_GRAMMAR = "grammar"; //$NON-NLS-1$
	public static String ID_DTMF = "dtmf"; //$NON-NLS-1$
	public static String ID_AUDIO_DTMF = "audtmf"; //$NON-NLS-1$
	public static String ID_BARGE = "barge"; //$NON-NLS-1$
	public static String ID_SCORE = "score"; //$NON-NLS-1$

	public static String BUILTIN = "builtin:"; //$NON-NLS-1$

	/** Barge-in choices; a prompt's barge index points into this table. */
	public static String[] mBarges = { "false", "true" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Each prompt stores an index into this list, so removing or reordering entries would change
	 * which grammar a stored index names.
	 */
	protected static Vector mGrammars = new Vector();
	static {
		// Entry 0 is added without the prefix, so index 0 is the empty "no grammar" entry, and
		// "date" becomes "builtin:date" at index 2.
		String[] initial = { "", "boolean", "date", "digits", "currency", "number", "phone", "time" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		mGrammars.add(initial[0]);
		for (int i = 1; i < initial.length; i++)
			mGrammars.add(BUILTIN + initial[i]);
	}

	/**
	 * Shared by every prompt. Each initDescriptors call rebuilds it and takes a snapshot of the
	 * grammar list, so grammars added later appear in the combo only after the next call.
	 */
	protected static IPropertyDescriptor[] descriptors = null;

	protected String mGrammar = ""; //$NON-NLS-1$
	/**
	 * Index 0 pairs with the empty mGrammar above. Keep the two in step.
	 */
	protected Integer mGrammarInt = new Integer(0);
	protected String mDTMF = ""; //$NON-NLS-1$
	protected String mAudioDTMF = ""; //$NON-NLS-1$
	protected String mBarge = "true"; //$NON-NLS-1$
	/**
	 * Index 1 is "true" in mBarges, which matches mBarge above.
	 */
	protected Integer mBargeInt = new Integer(1);
	protected String mScore = ""; //$NON-NLS-1$

	public PromptPropertySource() {
		super();
	}

	public PromptPropertySource(String id, String alias, String text, String back, String audio, String grammar,
			String speech, String dtmf, String audioDTMF, Integer grammarInt, String barge, Integer bargeInt, String score) {
		super(id, alias, text, back, audio, speech);
		// Every argument must be non-null, because copying a null String or unboxing a null
		// Integer throws NullPointerException.
		mGrammar = new String(grammar);
		mGrammarInt = new Integer(grammarInt.intValue());
		mDTMF = new String(dtmf);
		mAudioDTMF = new String(audioDTMF);
		mBarge = new String(barge);
		mBargeInt = new Integer(bargeInt.intValue());
		mScore = new String(score);
	}

	public void initDescriptors() {
		TextPropertyDescriptor score = new TextPropertyDescriptor(ID_SCORE, CallFlowResourceHandler.getString("Properties.Score")); //$NON-NLS-1$
		score.setValidator(new NumberValidator());
		// initVarsIndexes casts entries 0 and 1 by position, so the back, barge and grammar combos
		// must keep the first three slots.
		descriptors = new IPropertyDescriptor[] {
			new ComboBoxPropertyDescriptor(ID_BACK, CallFlowResourceHandler.getString("Properties.TargetIDGoBack"), mBacks), //$NON-NLS-1$
			new ComboBoxPropertyDescriptor(ID_BARGE, CallFlowResourceHandler.getString("Properties.Barge"), mBarges), //$NON-NLS-1$
			new ComboBoxPropertyDescriptor(ID_GRAMMAR, CallFlowResourceHandler.getString("Properties.Grammar"), getGrammars()), //$NON-NLS-1$
			new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.PromptDefault")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_SPEECH, CallFlowResourceHandler.getString("Properties.PromptOptSpeech")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_DTMF, CallFlowResourceHandler.getString("Properties.PromptOptDTMF")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_AUDIO, CallFlowResourceHandler.getString("Properties.AudioSpeech")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_AUDIO_DTMF, CallFlowResourceHandler.getString("Properties.AudioDTMF")), //$NON-NLS-1$
			score
		};
	}

	/** Index 0 must stay the back combo, 1 the barge combo and 2 the grammar combo. */
	public void initVarsIndexes() {
		((ComboBoxPropertyDescriptor) descriptors[0]).setLabelProvider(new GotoLabelProvider());
		((ComboBoxPropertyDescriptor) descriptors[1]).setLabelProvider(new BargeLabelProvider(this));
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		if (ID_GRAMMAR.equals(id))
			return getGrammarInt();
		if (ID_DTMF.equals(id))
			return new String(mDTMF);
		if (ID_AUDIO_DTMF.equals(id))
			return new String(mAudioDTMF);
		if (ID_BARGE.equals(id))
			return getBargeInt();
		if (ID_SCORE.equals(id))
			return new String(mScore);
		return super.getPropertyValue(id);
	}

	/**
	 * These five properties always report as set, whatever their values.
	 */
	public boolean isPropertySet(Object id) {
		if (ID_GRAMMAR.equals(id) || ID_DTMF.equals(id) || ID_AUDIO_DTMF.equals(id) || ID_BARGE.equals(id) || ID_SCORE.equals(id))
			return true;
		return super.isPropertySet(id);
	}

	public void setPropertyValue(Object id, Object value) {
		if (ID_GRAMMAR.equals(id)) {
			// The value is a combo index and must lie within the grammar list, or the lookup
			// throws ArrayIndexOutOfBoundsException. The name is derived from it so index and name
			// stay in step.
			mGrammarInt = new Integer(((Integer) value).intValue());
			mGrammar = getGrammar(mGrammarInt);
		} else if (ID_DTMF.equals(id))
			mDTMF = new String((String) value);
		else if (ID_AUDIO_DTMF.equals(id))
			mAudioDTMF = new String((String) value);
		else if (ID_BARGE.equals(id)) {
			// The value must be 0 or 1, the only indexes into mBarges.
			mBargeInt = new Integer(((Integer) value).intValue());
			mBarge = getBarge(mBargeInt);
		} else if (ID_SCORE.equals(id))
			mScore = new String((String) value);
		else
			super.setPropertyValue(id, value);
	}

	public Integer getGrammarInt() {
		return mGrammarInt;
	}

	public String getDTMF() {
		return new String(mDTMF);
	}

	public String getAudioDTMF() {
		return new String(mAudioDTMF);
	}

	public Integer getBargeInt() {
		return mBargeInt;
	}

	public String getScore() {
		return new String(mScore);
	}

	/** All grammars known so far, in index order. */
	public static String[] getGrammars() {
		// Returns a copy, so changing the array leaves the shared list unchanged.
		return (String[]) mGrammars.toArray(new String[mGrammars.size()]);
	}

	/** The index of the grammar in the shared list, or -1 when it is not there. */
	public static int getGrammarIndex(String grammar) {
		// Matching uses equals, so it is exact and case-sensitive.
		return mGrammars.indexOf(grammar);
	}

	public static String getGrammar(Integer index) {
		return (String) mGrammars.get(index.intValue());
	}

	/** Adds a grammar to the shared list and returns its index. */
	public static int addGrammar(String grammar) {
		// Duplicates are not checked, and adding a known grammar again gives it a second index.
		// Call getGrammarIndex first to reuse an existing entry.
		mGrammars.add(grammar);
		return mGrammars.size() - 1;
	}

	public static boolean isBuiltInGrammar(String grammar) {
		// A null grammar throws NullPointerException.
		return grammar.startsWith(BUILTIN);
	}

	/** The type of a built-in grammar: "digits" for "builtin:digits". */
	public static String getBuiltInGrammar(String grammar) {
		// Meaningful only when isBuiltInGrammar is true. Otherwise it just drops the first eight
		// characters.
		return grammar.substring(BUILTIN.length());
	}

	/** The index of the barge-in value, 0 ("false") when it is not a known value. */
	public static int getBargeIndex(String barge) {
		// Matching ignores case, so "TRUE" gives 1. A null value matches nothing and gives 0.
		for (int i = 0; i < mBarges.length; i++)
			if (mBarges[i].equalsIgnoreCase(barge))
				return i;
		return 0;
	}

	public static String getBarge(Integer index) {
		// An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return mBarges[index.intValue()];
	}

	public String toString() {
		return new String(name);
	}

	/** Shows a barge-in index as its value. */
	public static class BargeLabelProvider extends LabelProvider {
		public BargeLabelProvider(PromptPropertySource source) {
		}

		public String getText(Object element) {
			// Integer elements must be 0 or 1. Anything else falls back to the default label text.
			if (element instanceof Integer)
				return mBarges[((Integer) element).intValue()];
			return super.getText(element);
		}
	}
}
