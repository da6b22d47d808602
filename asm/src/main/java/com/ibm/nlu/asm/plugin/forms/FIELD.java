/*
 * Wraps one field element of a form: its values are value elements with a text attribute under
 * state, its status sits in state/status, and data holds saved value lists. Writing values stamps
 * the current turn and marks the field filled; reading the status first derives it from the
 * values. Clearing removes state and optionally data, and resets lastfired on the field's event
 * children so their refire checks treat them as not fired.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

/**
* Represents a field in a form: its values, status, and clear actions.
*/
public class FIELD
{
  static private final Log log = LogFactory.create( FIELD.class );

  public static  final String FIELD_STATUS_FILLED   = "FILLED";
  public static  final String FIELD_STATUS_AMBIGUOUS= "AMBIGUOUS";
  public static  final String FIELD_STATUS_INVALID  = "INVALID";
  public static  final String FIELD_STATUS_OK 		  = "OK";
  public static  final String FIELD_STATUS_EMPTY 		= "EMPTY";
  /**
   * Accepted statuses for setStatus; EMPTY is stored as the absence of state/status.
   */
  public static  final String FIELD_STATUS[] 			  = {"AMBIGUOUS","FILLED","INVALID","OK","EMPTY"};
  public XML 			node;
  public ASM  		asm;
  
  public String intersectFieldPreviousValues( String validValues )  {
    String previousValues   = node.get("data/previousValues","" ); //get values saved by a previous call
    String currentValues    = getValuesAsString( );
    String intersect        = NLUUtility.intersectCodes(previousValues,currentValues,validValues);
              // The result, with any = removed, is saved as previousValues for the next call,
              // together with the valid values used.
              intersect        = Util.replace(intersect,"=","");
              node.set("data/previousValues",intersect );
              node.set("data/validValues",validValues );
              if  ( log.trace( ) )
                    log.trace( asm.log, this, "intersectFieldPreviousValues",intersect);
              return intersect;
  }
  public String[] intersectFieldPreviousValues( String validValue[] )  {
    // Joins the array with spaces, intersects, and splits the result on spaces.
    return Util.segBuildArray(intersectFieldPreviousValues(Util.createSegString(validValue," ",false)), " ");
  }
  public void    clearPreviousValues( ) { node.set("data/previousValues", ""); }
  public FIELD 	(XML node,ASM asm) {
    this.asm=asm;
    this.node = node;
  }
  public void clear( boolean removeCurrentValues) { clear(removeCurrentValues,false); }
  /**
   * The middle argument is ignored.
   */
  public void clear( boolean removeCurrentValues, boolean dummy, boolean removePromptCounts) { clear(removeCurrentValues, removePromptCounts); }
  public void clear( boolean removeCurrentValues, boolean removePromptCounts ) {
    if  ( node.has( "state") ) {
          if  ( log.trace() ) {
                log.trace( asm.log, this, "clear", "Clearing " + getId() + ".state:\n" + node.get("state")[0]);
          }
          node.remove("state");
    }
    if  ( removeCurrentValues && node.has( "data") ) {
          if  ( log.trace() ) {
                log.trace( asm.log, this, "clear", "Clearing " + getId() + ".data:\n" + node.get("data")[0]);
          }
          node.remove("data");
    }
    // Children whose names start with on are the field's events; removing lastfired makes
    // EVENT.getLastFired return -1.
    XML[] eventArray = getEventArray();
    for(int i = 0; i < eventArray.length; i++) {
      XML e = eventArray[i];
          e.remove("state/lastfired");
    }
    if( removePromptCounts )
          clearPromptCounts();
  }
  public void clearPromptCounts() {
    // Finds the prompt entry by form id and field id from the document root; with no entry there
    // is nothing to reset.
    XML[] f = node.getRoot().get("prompts/form[id="+getForm().getId()+"]/field[id="+getId()+"]" );
    if  ( 0==f.length ) return;
    XML[] n = f[0].get( "xpath:descendant::*[@lastPlayed]" );
    for(int i = 0; i < n.length; i++)
        n[i].remove("lastPlayed");
  }
  public XML    getDataNode () { return node.get(true,true,"data")[0]; }
  public String getId   ( ) { return node.getString("id"); }
  public String getStatus()  {
    invalidate();
          return node.get("state/status",FIELD_STATUS_EMPTY );
  }
  private void invalidate() {
    // No values forces EMPTY; values with no stored status take onFilledStatus or FILLED, e.g. one
    // value and onFilledStatus OK give OK, while a stored AMBIGUOUS is kept.
    if  ( 0==getValues().length )
          setStatus( FIELD_STATUS_EMPTY);
    else  if   ( node.get("state/status",FIELD_STATUS_EMPTY).equals(FIELD_STATUS_EMPTY ) )
                setStatus(node.get("onFilledStatus",FIELD_STATUS_FILLED));
  }
  public String   getValue()  { return node.get("state/value/text",""); }
  public String[] getValues() { return node.getStringArray("state/value/text", "value"); }
  public String   getValuesAsString( ) { return Util.createSegString(node.getStringArray("state/value/text", "value"), " ",false); }
  public int    getChanged(){ return Integer.parseInt(node.get("state/changed","0")); }
  public void     setStatus(String status) {
    boolean found=false;
    // Stops at the first case-insensitive match; an unknown status is still stored and only
    // traced.
    for(int i=0; (i<FIELD_STATUS.length && !found); i++){
      if(status.equalsIgnoreCase(FIELD_STATUS[i])){
        found=true;
      }
    }
    if  ( status.equalsIgnoreCase( FIELD_STATUS_EMPTY ) )
          node.remove( "state/status" );
    else  node.set( "state/status", status );
    if  ( false==found && log.trace( ) )
          log.trace( getForm().asm.log, this, "setStatus", "Invalid field status " + status );
  }
  public void     setValue (String value){setValue (value,true );}
  public void     setValues(String value[]){
    node.remove("state/value");
    // A null or empty array only removes the values and leaves changed and filled untouched.
    if(value!=null && value.length>0){
      for(int i = 0; i < value.length; i++){
        setValue(value[i],false);
      }
    }
  }
  private void    setValue(String value,boolean clear) {
    if(clear==true){
      node.remove("state/value");
    }
    XML state = node.get(true,true,"state")[0];
    // Null or empty values are not appended, yet the field is still stamped changed and filled.
    if(value!=null&&value.length()>0){
      state.appendChild("value").set("@text",value);
    }
    // changed records the turn from app/state/event/turn in the root, 0 when absent.
    node.set("state/changed",node.getRoot().get("app/state/event/turn","0"));
    node.set("state/filled","true");
  }
  /**
   * Builds a new FORM from the parent on each call.
   */
  public FORM getForm( ) { return new FORM( node.getParent(), asm ); }
  private XML[] getEventArray() {
    return node.getChildrenStartingWith( "on" );
  }
  public String toString( ) { return node.toString( ); }
  
  /**
   * Standalone check of what get returns for a path that matches two value elements.
   */
  public static void main(String args[]){
    XML r = new XML("<state><value text='one'/>" +
    		"<value text='two'/></state>");
        System.out.println("'"+r.get("state/value/text","")+"'");
  }
}
