/*
 * Wraps an application's XML node and the ASM for form-based dialogs. It asks questions by setting
 * question state and firing a prompt event, and it clears state and data for the application and
 * every form. It finds forms and changes focus through NLUUtility, and keeps a stack of form ids
 * for digressions as a space-separated string under state/formStack.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;

import java.io.File;

public class APP
{
	protected XML node;
	protected ASM asm;
	
	public APP() { }
	
	/**
	 * Methods that use asm, such as playPrompt, ask and getFocusForm, need this constructor rather
	 * than the one that takes only the node.
	 */
	public APP(XML node, ASM asm)
	{
		this.node = node;	
		this.asm = asm;
	}
	
	public APP(XML node)
	{
		this.node = node;	
	}

	/**
	 * The prompt key is derived from the id; for example, ask("amount") plays the "ask-amount"
	 * prompt.
	 */
	public void ask(String id)
	{
		node.set("state/question/id", id);
		node.set("state/question/critical", "true");
		playPrompt("ask-" + id);
	}
	
	/**
	 * 
	 * Clear the state objects of the application and all of its forms.
	 * @param clearUserData True if user data is to be cleared.
	 */
	public void clear(boolean clearUserData) 
	{
		// Clear up state and data objects.
		node.remove("state");
		if (clearUserData)
		{
			node.remove("data");
		}

		// Clear up the form objects.
		FORM[] forms = getForms();
		for (int i = 0; i < forms.length; i++)
		{
			forms[i].clear(clearUserData);
		}
	}

	public XML getDataNode() { return node.get(true,true,"data")[0]; }
	public FORM getFocusForm()
	{ 
		return new FORM(NLUUtility.getFormFocus(asm), asm);
	}
	
	public FORM[] getForms() 
	{ 
		XML[] formsXML = node.get("form");
		FORM[] forms = new FORM[formsXML.length]; 
		for (int i = 0; i < forms.length; i++)
		{
			forms[i] = new FORM(formsXML[i],asm);
		}
		return forms;
	}

	public FORM getForm(String formId) 
	{ 
		return new FORM(node.get("form[id=" + formId + "]")[0],asm);
	}
	
	public void playPrompt(String key)
	{	
		asm.fire(null, "app/state/event/generateprompt/key", key);
	}
	
	/**
	 * Takes the first space-terminated id from the stack string. For example, "b a " returns "b"
	 * and leaves "a ". It also marks a return from a digression; an empty stack returns null.
	 */
	protected String popForm()
	{
		String formStack = node.getString("state/formStack");
		if (formStack.length() == 0) return null;
		String nextForm = formStack.substring(0, formStack.indexOf(' '));
		formStack = formStack.substring(nextForm.length() + 1);
		node.set("state/formStack", formStack);
		node.set("state/return_from_digression", "true");
		return nextForm;
	}	
	
	/**
	 * The newest id goes first, followed by a space. For example, pushing "a" onto "" gives "a ",
	 * then pushing "b" gives "b a ". Form ids therefore must not contain spaces.
	 */
	protected void pushForm(String formId) 
	{
		String formStack = node.get("state/formStack","");
		node.set("state/formStack", formId + " " + formStack);
	}

	public void setFocusForm(String newFocusFormName) 
	{
		// A null name leaves the current focus unchanged.
		if (newFocusFormName == null )
		{
			return;
		}
		NLUUtility.setFormFocus(asm, newFocusFormName);
	}
	
	public static void main(String args[])
	{
		String file = new File("c:/eclipse/workspace/401k/app/view/forms.xml").getAbsolutePath().toString();
		System.out.println(file);
		XML xml = new XML(file);
		System.out.println(xml);
	}
	
	public String toString()
	{
		return node.toString();
	}
	
}
