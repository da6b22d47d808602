package com.ibm.nlutools;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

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

    /**
     * True for a non-empty string of digits.
     */
    public static boolean isNumeric(String text)
    {
        if (text == null || text.length() == 0)
            return false;
        for (int i = 0; i < text.length(); i++)
        {
            if (!Character.isDigit(text.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * True when no sentence of the data has this text; false also when the data cannot be read.
     */
    public boolean isSentenceTextUnique(Data data, String text)
    {
        try
        {
            SearchCriteria criteria = new SearchCriteria();
            criteria.setSearch("TEXT", text);
            return data.getSentences(criteria).size() == 0;
        }
        catch (DataAccessException e)
        {
            return false;
        }
    }

    /**
     * True when the name is a word (type 1) of the class tree vocabulary, ignoring case.
     */
    public boolean isClassInWordVocab(Data data, String name)
    {
        try
        {
            Collection words = data.getVocab("CLASS_TREE", 1);
            for (Iterator it = words.iterator(); it.hasNext();)
            {
                if (((VocabResult) it.next()).getSpelling().equalsIgnoreCase(name))
                    return true;
            }
            return false;
        }
        catch (DataAccessException e)
        {
            return false;
        }
    }

    /**
     * True when any of the names is a word of the class tree vocabulary.
     */
    public boolean isClassInWordVocab(Data data, List names)
    {
        for (Iterator it = names.iterator(); it.hasNext();)
        {
            if (isClassInWordVocab(data, (String) it.next()))
                return true;
        }
        return false;
    }
}
