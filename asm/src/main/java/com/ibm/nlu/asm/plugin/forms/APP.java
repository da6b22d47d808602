/*
 * Wraps the app element of the ASM document for form-level operations: reading and clearing its
 * state and data, listing and finding forms as FORM wrappers, and asking questions by writing
 * question state and firing a prompt event.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.XML;

public class APP
{
  protected ASM asm;
  protected XML node;
  
  public APP () { }
  public APP ( ASM asm ){ this.node = asm.node.getTheOnly( "app" ); this.asm = asm; }
  public XML getStateNode ( ) { return node.getTheOnly( "state" ); }
  public APP (XML n,ASM a){node=n; asm=a ;}
  /**
   * Leaves asm null, so ask, playPrompt and the focus methods cannot be used on such an instance.
   */
  public APP (XML n)  {node=n;}
  public void ask ( String id ) {
    node.set("state/question/id",id);
    node.set("state/question/critical","true");
    // For id "city" the prompt key is "ask-city".
    playPrompt( "ask-" + id );
  }
  public void clear ( boolean includeUserData ){
    node.remove( "state" );
    if  ( includeUserData )
          node.remove( "data" );
    FORM[] ff = getForms();
    for(int i = 0; i < ff.length; i++){
          ff[i].clear( includeUserData );
    }
  }
  public XML getDataNode ( ) { return node.get(true,true,"data")[0]; }
  public FORM getFocusForm(  ) {
    return new FORM(NLUUtility.getFormFocus(asm),asm);
  }
  public FORM[] getForms ( ) {
    XML[] e = node.get( "form" );
    FORM[] ff = new FORM[ e.length ];
    for(int i = 0; i < ff.length; i++){
          ff[i] = new FORM( e[i], asm );
    }
    return ff;
  }
  /**
   * Takes the first match, so a missing form id fails on the empty result.
   */
  public FORM getForm( String id ) { return new FORM( node.get("form[id="+id+"]" )[ 0], asm ); }
  public void playPrompt( String key ) {
    asm.fire( null, "app/state/event/generateprompt/key", key );
  }
  public void setFocusForm( String newFocusFormName ) {
    if  ( null==newFocusFormName )return;
    NLUUtility.setFormFocus(asm,newFocusFormName,true);
  }
  public String toString( ) { return node.toString( ); }
}
