package com.ibm.nlutools;

public class InputVerifier
{
    /**
     * Allows only letters, digits, spaces and apostrophes.
     */
    private static boolean validSentenceTextChar(char c)
    {
        return Character.isLetter(c) || Character.isDigit(c) || c == ' '
                || c == '\'';
    }

    /**
     * Returns false for null and true for an empty string.
     */
    public static boolean isValidSentenceText(String text)
    {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++)
        {
            if (!validSentenceTextChar(text.charAt(i)))
                return false;
        }
        return true;
    }
}
