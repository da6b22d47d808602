package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * A validator that checks to be sure a confidence value entered 
 * into a cell editor for properties is a valid range for a confidence score.
 * 
 * A confidence score must be a number between 0 and 100 or a blank
 * 
 */
public class NumberValidator implements ICellEditorValidator {

	/**
	 * Validator to test for a number.
	 * 
	 * @see org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang.Object)
	 */
	public String isValid(Object candidate) {
		/* allow confidence score to be blank */
		String candidateString = (String) candidate;
		// Blank is accepted; otherwise the text must parse as an integer.
		if (candidateString.length() == 0) {
			return null;
		}
		
		Integer candidateInteger = null;
		try {
			candidateInteger = new Integer(candidateString);

		} catch (Exception nfe) {
			/* the candidate was not a number */
			candidateInteger = new Integer(-1);

		} finally {
			// The range includes both ends, so 0 and 100 pass and 101 fails.
			if (candidateInteger.intValue() < 0 || candidateInteger.intValue() > 100) {
				return CallFlowResourceHandler.getString("ValidateAction.ConfError");
			} else {
				return null;
			}
		}
		

	}

}
