/*
 * Supplies a property sheet for ten catch entries: nine text fields for help, no-input and
 * no-match levels 1 to 3, and a combo box that picks a goto target. Each instance keeps its own
 * ten strings in mCatchers. The descriptors and the mGotos list are static and rebuilt by every
 * constructor, so the sheet and GotoLabelProvider use whatever the latest instance loaded. The
 * goto choice is held as an index into mGotos and mirrored as a string into slot 9.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CatchPropertySource implements IPropertySource 
{
	public static String ID_CATCH = "catch";
	public static String ID_GOTO = "goto";
	/**
	 * Property ids; their order also fixes the slots in mCatchers and the rows in catchersCode,
	 * with goto last at GOTO_INDEX.
	 */
	public static String[] catchers = { "help 1", "help 2", "help 3",
		"no input 1", "no input 2", "no input 3",
		"no match 1", "no match 2", "no match 3", ID_GOTO };
	public static String[] catchNames = { "help_1", "help_2", "help_3",
		"noinput_1", "noinput_2", "noinput_3",
		"nomatch_1", "nomatch_2", "nomatch_3" };
	public static String[][] catchersCode = { { "help", "1" }, { "help", "2" }, { "help", "3" },
		{ "noinput", "1" }, { "noinput", "2" }, { "noinput", "3" },
		{ "nomatch", "1" }, { "nomatch", "2" }, { "nomatch", "3" }, { ID_GOTO, "1" } };
	/**
	 * Ten entries, counting the goto slot.
	 */
	public static final int catcherSz = catchers.length;
	protected static IPropertyDescriptor[] descriptors;
	protected Vector mCatchers = new Vector(catcherSz);
	protected static String[] mGotos = null;
	protected Integer mGotoInt = null;

	public static final int GOTO_INDEX = 9;
	public static final int CATCH_SIZE = 8;
	/**
	 * Default combo index used when no goto index has been set yet.
	 */
	public static Integer GOTO_NONE = new Integer(0);

	/**
	 * Copies the first ten entries of initMarks, which must be Strings; a shorter vector makes
	 * Vector.get throw.
	 */
	public CatchPropertySource(Vector initMarks)
	{
		for (int i = 0; i < catcherSz; i++)
		{
			mCatchers.add(new String((String )initMarks.get(i)));
		}
		init();
	}

	/**
	 * The order matters: the goto descriptor needs mGotos from initVars, and initVarsIndexes casts
	 * the descriptor at GOTO_INDEX.
	 */
	public void init() 
	{
		initVars();
		initDescriptors();
		initVarsIndexes();
	}

	public void initVars()
	{
		mGotos = CallRoutingEditor.getIdGenerator().getPopup();
		// Turns the stored goto string back into a combo index through the editor's id generator.
		mGotoInt = CallRoutingEditor.getIdGenerator().getPopupInt((String )mCatchers.get(GOTO_INDEX));
	}

	public void initDescriptors()
	{
		descriptors = new IPropertyDescriptor[] 
		{
				new TextPropertyDescriptor(catchers[0], CallFlowResourceHandler.getString("Properties.CatchHelp1")),
				new TextPropertyDescriptor(catchers[1], CallFlowResourceHandler.getString("Properties.CatchHelp2")),
				new TextPropertyDescriptor(catchers[2], CallFlowResourceHandler.getString("Properties.CatchHelp3")),
				new TextPropertyDescriptor(catchers[3], CallFlowResourceHandler.getString("Properties.CatchNoInput1")),
				new TextPropertyDescriptor(catchers[4], CallFlowResourceHandler.getString("Properties.CatchNoInput2")),
				new TextPropertyDescriptor(catchers[5], CallFlowResourceHandler.getString("Properties.CatchNoInput3")),
				new TextPropertyDescriptor(catchers[6], CallFlowResourceHandler.getString("Properties.CatchNoMatch1")),
				new TextPropertyDescriptor(catchers[7], CallFlowResourceHandler.getString("Properties.CatchNoMatch2")),
				new TextPropertyDescriptor(catchers[8], CallFlowResourceHandler.getString("Properties.CatchNoMatch3")),
				new ComboBoxPropertyDescriptor(ID_GOTO, CallFlowResourceHandler.getString("Properties.CatchGoTo"), mGotos),
		};
	}

	public void initVarsIndexes()
	{
		((ComboBoxPropertyDescriptor )descriptors[GOTO_INDEX]).setLabelProvider(new GotoLabelProvider());
	}

	public Object getEditableValue() 
	{
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() 
	{
		return descriptors;
	}

	/**
	 * The goto id returns the Integer combo index, the text ids return a copy of their slot, and
	 * any other id returns null.
	 */
	public Object getPropertyValue(Object id) 
	{
		if (ID_GOTO.equals(id)) return getGotoInt();
		for(int i=0;i<catcherSz; i++)
		{
			if (catchers[i].equals(id))
				return ( new String((String )mCatchers.get(i)));
		}
		return (null);
	}

	public Vector getCatchers()
	{
		return mCatchers;
	}

	public void setCatcher(String text, int idx)
	{
		mCatchers.set(idx, new String(text));
	}

	public boolean isPropertySet(Object id) 
	{
		if (ID_GOTO.equals(id)) return true;
		for(int i=0;i<catcherSz; i++)
		{
			if (catchers[i].equals(id))
				return true;
		}
		return false;
	}

	public void resetPropertyValue(Object id) 
	{
	}

	/**
	 * For goto the value must be an Integer index; it is stored and the resolved target name is
	 * written into slot 9 so getCatchers carries the name.
	 */
	public void setPropertyValue(Object id, Object value) 
	{
		if (ID_GOTO.equals(id)) 
		{
			setGotoInt( (Integer)value);
			mCatchers.set(GOTO_INDEX, getGoto());
			return;
		}
		for(int i=0;i<catcherSz; i++)
		{
			if (catchers[i].equals(id))
				mCatchers.set(i, new String((String )value));
		}
	}

	public String toString()
	{
		return CallFlowResourceHandler.getString("Properties.Catch");
	}

	public static String getCatchEventName(int idx) { return catchersCode[idx][0];}

	public static String getCatchEventCount(int idx) { return catchersCode[idx][1];}

	/**
	 * Lazily falls back to index 0 when no index has been set.
	 */
	public Integer getGotoInt() 
	{
		if (mGotoInt == null) mGotoInt = GOTO_NONE;
		return mGotoInt;
	} 

	public String getGoto()
	{
		return mGotos[mGotoInt.intValue()];
	}

	/**
	 * Reloads the shared list and returns a copy of the entry; any exception, such as an index out
	 * of range or a null index, gives null.
	 */
	public static String getGoto(Integer idx)
	{
		try 
		{
			mGotos = CallRoutingEditor.getIdGenerator().getPopup();
			return new String(mGotos[idx.intValue()]);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public void setGotoInt(Integer idx)
	{
		mGotoInt = new Integer(idx.intValue());
	}


	/*
	 * Provides the labels for the go-to ids.
	 */
	public static class GotoLabelProvider extends LabelProvider 
	{
		/**
		 * Maps a combo Integer to the shared mGotos entry, so labels follow the list loaded most
		 * recently.
		 */
		public String getText(Object element) 
		{
			if (element instanceof Integer) 
			{
				Integer idx = (Integer)element;
				return CatchPropertySource.mGotos[idx.intValue()];
			}
			return super.getText(element);
		}
	}  // end label provider
}
