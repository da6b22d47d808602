package com.ibm.nlutools.designer.generation;

public class ConversionStringReplacement {
    /**
     * Escapes the five XML special characters and collapses each "--" pair to "-", then quotes the
     * values between &lt; and &gt;. Example: "a -- b" becomes "a - b". Null input returns null.
     */
    public static String utteranceStringReplacement(String string)
	{
		String replacedString = "";		
		
		if(string == null)
		{
            return null;
		}

		for (int i = 0; i < string.length(); i++)
		{
		    char currentCharacter = string.charAt(i);

		    if(currentCharacter == '\'')
			{
			    replacedString += "&apos;";
			}

		    else if(currentCharacter == '"')
			{
			    replacedString += "&quot;";
			}

		    else if(currentCharacter == '<')
			{
			    replacedString += "&lt;";
			}
		    
		    else if(currentCharacter == '>')
			{
			    replacedString += "&gt;";
			}

			else if(currentCharacter == '&')
			{
			    replacedString += "&amp;";
			}
		    else if(currentCharacter == '-')
			{
			    // A '-' in the last position has no next character and is kept unchanged.
			    if(i < string.length() - 1)
				{
				    char nextCharacter = string.charAt(i + 1);

				    if(nextCharacter == '-')
					{
					    replacedString += "-";
					    // Skips the second dash of the pair. A following dash then starts a new
					    // check.
					    i++;
					}
				    else
					{
					    replacedString += currentCharacter;
					}
				}
		        else
				{
				    replacedString += currentCharacter;
				}			    
			}	    
			    
		    else
		    {
			    replacedString += currentCharacter;
		    }
		}

		// Escaping runs first, so every &lt; and &gt; the trimmer finds comes from a literal '<'
		// or '>' in the input.
		return trimVariableStringElement(replacedString);
	}
	
    public static String uriStringReplacement(String string)
	{
	    return string;
	}	
    
    /**
     * Trims the text between each &lt; and the next &gt; and wraps it in &quot;. Example: "&lt; x
     * &gt;" becomes "&lt;&quot;x&quot;&gt;". The loop ends when no &lt; with a later &gt; remains
     * from currentIndex on.
     */
    public static String trimVariableStringElement(String inputString) {
        boolean finished = false;
        String returnString = inputString;
        int currentIndex = 0;
        
        while (!finished) {
            StringBuffer replacedString = new StringBuffer(returnString);
            int startOfElementString = replacedString.toString().indexOf(
                    "&lt;", currentIndex);
            int endOfElementString = replacedString.toString().indexOf(
                    "&gt;", startOfElementString);
            
            if (startOfElementString == -1 || endOfElementString == -1) {
                finished = true;
            } else {
                if (endOfElementString > startOfElementString) {
                    int startIndexOfProperty = startOfElementString + 4;
                    int endIndexOfProperty = replacedString.toString().indexOf(
                            "&gt;", startOfElementString);
                    String propertyValue = replacedString.substring(
                            startIndexOfProperty, endIndexOfProperty);

                    // only quote values that contain no nested &lt; or &gt;
                    if ((propertyValue.indexOf("&lt;") == -1)
                            && (propertyValue.indexOf("&gt;") == -1)) {
                        // quote the trimmed value between the &lt; and &gt;
                        propertyValue = propertyValue.trim();
                        replacedString.replace(startIndexOfProperty, endIndexOfProperty,
                                "&quot;" + propertyValue + "&quot;");
                        // Set next search position to end of variable
                        endOfElementString = replacedString.toString().indexOf(
                                "&gt;", startOfElementString);
                    } else {
                        // Continue searching inside the element
                        endOfElementString = startIndexOfProperty;
                    }
                }
                // The next search starts at the &gt; just handled, so a value that is already
                // quoted is not visited again.
                currentIndex = endOfElementString;

                returnString = replacedString.toString();
            }
        }

        return returnString;
    }	

    public static void main(String[] args)
	{
	    String test = "One < Two and Three > Four & 'Five' is \"good\"";
	    System.out.println("Converting from [" + test + "] and getting [" + utteranceStringReplacement(test) + "]");

	    String test2 = "a is -- good b - is bad c - - is ok d -- is what -";
	    System.out.println("Converting from [" + test2 + "] and getting [" + utteranceStringReplacement(test2) + "]");

	    String test3 = "a--";
	    System.out.println("Converting from [" + test3 + "] and getting [" + utteranceStringReplacement(test3) + "]");
	    
	}

}
