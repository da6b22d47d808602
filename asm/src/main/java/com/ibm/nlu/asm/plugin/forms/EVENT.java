/*
 * Wraps one event element of a form, or a set of values given directly, and decides whether the
 * event should fire and refire. Name, id and filled expression are read lazily from the element,
 * and the parent form is found by walking up the DOM. The filled and refire expressions are
 * evaluated as BooleanExpression against maps that the parent FORM builds from field ids through a
 * mapping strategy. Static maps translate domain-independent event types such as nomatch into
 * handler names such as onNoMatch.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.FieldIdToBooleanStatusMappingStrategy;
import com.ibm.nlu.asm.util.FieldIdToRefireStatusMappingStrategy;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.RefireBooleanExpression;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class EVENT {
  public static final StringList attribs =new StringList("repeat,help,cancel,error,exit,select,ambiguous,clarify,nomatch,mumble,noinput,silence,reject,unsure", ",");
  private String	eventName;
  private String	eventId;
  private String	filledExpression;
  public XML 		node;
  public ASM		asm;
  private FORM 		form; //This is the parent form of this event.
  /**
   * Maps an event type to its handler name; several types share one handler, e.g. silence and
   * noinput both give onNoInput, and the empty type gives onDomainIndependent.
   */
  private static final Map domainIndependentEventNameMap =new HashMap();
  /**
   * Handler name to type; since several types share a handler name, this inverse can hold only one
   * type per name.
   */
  private static final Map domainIndependentEventTypeMap;
  static {
    	 	domainIndependentEventNameMap.put(	"",				    "onDomainIndependent");
        domainIndependentEventNameMap.put("error",			"onError");
        domainIndependentEventNameMap.put("exit",			  "onExit");
        domainIndependentEventNameMap.put("cancel",			"onCancel");
        domainIndependentEventNameMap.put("exceedpromptcount",	"onExceedPromptCount");
        domainIndependentEventNameMap.put("help",			"onHelp");
        domainIndependentEventNameMap.put("repeat",			"onRepeat");
        domainIndependentEventNameMap.put("silence",		"onNoInput");
        domainIndependentEventNameMap.put("noinput",		"onNoInput");
        domainIndependentEventNameMap.put("mumble",			"onNoMatch");
        domainIndependentEventNameMap.put("nomatch",		"onNoMatch");
        domainIndependentEventNameMap.put("reject",			"onNoMatch");
        domainIndependentEventNameMap.put("clarify",		"onAmbiguous");
        domainIndependentEventNameMap.put("ambiguous",		"onAmbiguous");
        domainIndependentEventNameMap.put("unsure",			"onConfirm");
    domainIndependentEventTypeMap = Util.getInverseMap( domainIndependentEventNameMap ,new HashMap( ), false);
  }
  /**
   * Both checks take a handler name such as onHelp, not a type such as help.
   */
  public static boolean isOnDomainIndependent   ( String e ) { if  ( domainIndependentEventNameMap.containsValue( e ) ) return true; else return false;	}
  public static boolean isEventType             ( String e ) { return domainIndependentEventTypeMap.keySet( ).contains( e ); }
  public static String getOnDomainIndependentEventName( String e ) { return (String)domainIndependentEventNameMap.get(e);						}
  public static String getOnDomainIndependentEventType( String e ) { return (String)domainIndependentEventTypeMap.get(e);						}
  /**
   * Compares with the current event name under the focused form's state; a missing name reads as
   * empty.
   */
  public static boolean isCurrentEvent( ASM asm,String e ) { return asm.node.get("app/form/state[focus=true]/event/current/name","").equals(e); }
  public static boolean isCurrentEventOnDomainIndependent( ASM a ) { return isOnDomainIndependent(a.node.get("app/form/state[focus=true]/event/current/name","")); }
  public EVENT( ASM asm, String eventId, String eventName, String filledExpression, FORM eventForm ) {
    this.asm				= asm;
    this.eventId			= eventId;
    this.eventName			= eventName;
    this.filledExpression 	= filledExpression;
    this.form				= eventForm;
  }
  public XML log( boolean theEventWillRun) { //Used to log attempt to fire an event. Returns the XML node created by the log.
    // Form order, event onFieldFilled and id size give order.onFieldFilled_size; with no id the
    // suffix is dropped.
    String name 	    = getForm().getId( ) + "." + getEventName() + ( getEventId() != null && getEventId().length( ) > 0 ? "_" + getEventId( ) : "" );
    String filled		= getFilledExpression( );
    return NLUUtility.logEvent(asm,theEventWillRun,name,filled);
  }
  public EVENT( XML event,ASM asm) { this.asm=asm;node=event;}
  public boolean 	evaluateFilledExpression( String fieldStatus ) {
    // With no filled expression the event holds for any field status, except onFieldFilled, which
    // depends on its own parent field's id.
    String filledExpression = "$true$";
    if ( hasFilledExpression( ) ) {
      filledExpression = getFilledExpression( );
    }else if( getEventName().equals("onFieldFilled" ) ){
      filledExpression = node.getParent().getString( "id" );
    }
    FieldIdToBooleanStatusMappingStrategy s = new FieldIdToBooleanStatusMappingStrategy(fieldStatus);
    Map m = getForm().getFieldIdToAnyVariableMap( s );
    return (new BooleanExpression(filledExpression)).evaluate( m );
  }
  public boolean	evaluateRefireExpression ( ) {
    int lastFired;
          // -1 means there is no state/lastfired entry, the same state FIELD.clear produces by
          // removing that entry.
          lastFired     = getLastFired();
    BooleanExpression be = new BooleanExpression( getRefireExpression() );
    FieldIdToRefireStatusMappingStrategy fs = new FieldIdToRefireStatusMappingStrategy(lastFired);
    Map fieldStatusMap = getForm().getFieldIdToAnyVariableMap( fs );
          fieldStatusMap = NLUUtility.updateRefireMap( lastFired!=-1,  fieldStatusMap );
    
    return  be.evaluate(fieldStatusMap);
  }
  public String getRefireExpression(){
    // Rewrites never or always given in any letter case, e.g. Never, to lower case before
    // returning it.
    if(node.getString("refire").equalsIgnoreCase("never")){
      node.set("refire", "never", true);	
    } else if(node.getString("refire").equalsIgnoreCase("always")){
      node.set("refire", "always", true);
    }
    return node.get( "refire", getDefaultRefireExpression() );
  }
  private String getDefaultRefireExpression() {
    // The default is three alternatives over whether the event has fired and the filled-derived
    // term; for an event that has not fired and whose term is always:
    // ($false$+always)|(~$false$+always)|(~$false$+~always).
    String defaultRefireExpression = (new RefireBooleanExpression(getFilledExpression())).extractWithoutNot();
    if(defaultRefireExpression.length() == 0){
      if(getEventName().equals("onFieldFilled" )){
        defaultRefireExpression = node.getParent().getString( "id" );
      }
      else{
        defaultRefireExpression = "always";
      }
    }
    String hasFired = hasFired();	
      defaultRefireExpression = "(" + hasFired + "+" + defaultRefireExpression + ")"
      +"|(~" + hasFired + "+" + defaultRefireExpression + ")"
      +"|(~" + hasFired + "+~" + defaultRefireExpression + ")";
    return defaultRefireExpression;
  }
  public String 	getFilledExpression( ) {
    // Cached after the first read; an instance built with explicit values and no node keeps
    // whatever expression it was given, and hasFilledExpression needs it non-null.
    if  ( null==filledExpression && null!=node) {
          filledExpression = node.getString("filled");
    }
    return filledExpression;
  }
  public boolean		hasFilledExpression( ) { return getFilledExpression().length() > 0; }
  public int 			getLastFired( ) { return Integer.parseInt( node.get("state/lastfired","-1") ); }
  public String       hasFired( )     {
    return (getLastFired() != -1) ? "$true$" : "$false$";
  }
  public FORM getForm( ) {
    if  ( null==form ) {
      // Walks up from the element to the nearest ancestor named form in any letter case and caches
      // it; the element must have such an ancestor.
      Node node = this.node.node.getParentNode();
      while ( !node.getNodeName().equalsIgnoreCase("form") )  {
              node	= node.getParentNode();
      }
      this.form=new FORM(new XML(node),asm);
    }
    return form;
  }
  public String	getEventName( ) {
    if  ( null==eventName && null!=node ) {
          // The element's tag is the event name, e.g. onFieldFilled.
          eventName = node.node.getNodeName();
    }
    return eventName;
  }
  public String	getEventId( ) {
    if  ( null==eventId   && null!=node ) {
          eventId = node.getString("id");
    }
    return eventId;
  }
  public String toString( ) { return node.toString(); }
}
