/*
 * Input validator for the go-to-sentence dialog that accepts only strings made of digits.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.dialogs.IInputValidator;

class DigitsValidator implements IInputValidator
{
  private final GoToSentenceNumberAction action;

  DigitsValidator(final GoToSentenceNumberAction action)
  {
    this.action = action;
  }

  @Override
  public String isValid(String newText)
  {
    // An empty string has no characters to check and so passes; "12a" fails on its third
    // character.
    for (int i = 0; i < newText.length(); i++) {
      if (!Character.isDigit(newText.charAt(i))) {
        return Messages.getString("SentenceList.Only_digits_are_allowed._104"); //$NON-NLS-1$
      }
    }
    return null;
  }
}
