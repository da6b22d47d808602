/*
 * A response that is always an exit. Every predicate it overrides returns false except isExit(),
 * and getAttributeValuePairs gives an empty array. The inherited isExit(String) returns false
 * because the exit option is null, and getAvPairs returns null.
 */
package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

public class ExitAskResponse extends AskResponse {
    
    public ExitAskResponse() {
        super(null, null, null);
    }

    public AV[] getAttributeValuePairs() {
        return new AV[0];
    }
    
    public boolean isBlurNo(String blur) {
        return false;
    }
    
    public boolean isBlurYes(String blur) {
        return false;
    }
    
    public boolean isExit() {
        return true;
    }
    
    public boolean isNo() {
        return false;
    }
    
    public boolean isStrictNo() {
        return false;
    }
    
    public boolean isStrictYes() {
        return false;
    }
    
    public boolean isYes() {
        return false;
    }
}
