package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

/**
 * Chooses the focus form from the incoming attribute-value pairs and fills the fields of the focus form.
 */
public class FormScorerPlugin implements IPlugin {

  protected static double contextbias = .5;
  protected static double contextbiasnotbusy = .25;
  
  private static final Log log = LogFactory.create(FormScorerPlugin.class);

  /**
   * @see com.ibm.nlu.asm.IPlugin#handleDOMChanged(ASM, XML, String)
   */
  public void handleDOMChanged(ASM dom, XML node, String path) {
    if (path.indexOf("app/state/event/dm") > -1) {//dm event
      onAppStateEventDm(dom);

    } else if (path.indexOf("app/state/event/continue") != -1) {//statement turn, fill
      onAppContextEventContinue(dom, node);
    }
  }

  /**
   * onAppContextEventContinue: fill and broadcast to listeners.
   * Fills the fields of the focus form from the latest parse, fires its focus and filled events,
   * and keeps refocusing while fields of the form remain filled and events are allowed.
   * @param dom
   * @param attrib
   */
  public void onAppContextEventContinue(ASM dom, XML attrib) {
    if (log.entry())
      log.entry(dom.log, this, "onAppContextEventContinue", new Object[] { "<ignored>", attrib });

    XML focusForm = getFormFocus(dom);
    if (focusForm == null) return;
    
    fillFields(dom, focusForm);

    // fire does nothing once do-events is false for this form, so a listener here can stop the
    // rest of the turn.
    fire(dom, focusForm, "state/focus", "true");
    fire(dom, focusForm, "state/filled", "true");

    // The loop repeats while listeners keep marking fields filled. It ends when no field is
    // flagged, do-events goes off, or no form holds focus any more, for example after a submit
    // pops the form.
    while (getFormFocus(dom) != null && focusForm.get("field[state.filled=true]").length > 0 && focusForm.get("state/do-events", true)) {
      //some field filled on the top form
      //if we are firing a field after submit and the focus form is popped, there will be no focus form
      fire(dom, focusForm, "state/refocus", "true");

      fire(dom, focusForm, "state/filled", "true");
    }

  }//end of onAppContextEventContinue()

  public void onAppStateEventDm(ASM asm) {
    if (log.entry())
      log.entry(asm.log, this, "onAppStateEventDm", new Object[] { "<ignored>" });
    
    asm.node.remove("app/state/feedback");
    XML oldFocusForm = NLUUtility.getFormFocus(asm, true);
    String oldFocusFormName = oldFocusForm.getString("id");

    oldFocusForm.remove("state/do-events");

    AV[] av = AV.siAVtoDMAV(asm.getNLProcessorSI());//all av
    NLUUtility.setAV(asm, av);
    AV[] di = AV.getDomainIndependent(av); 

    for (int i = 0; i < di.length; i++) {
      String attrib = di[i].getAttribute().toLowerCase();
      String value = di[i].getValue().toLowerCase();
      // Marking the pair consumed keeps the same pair from firing twice if this runs again on the
      // same parse.
      if (!di[i].node.get("consumed", false)) {
        di[i].node.set("consumed", "true");
        // During a critical question, any answer other than yes-no is sent as a yes-no event whose
        // value is the original attribute name.
        if (oldFocusForm.get("state/question/critical", false) && !attrib.equalsIgnoreCase("yes-no")) {
          value = attrib;
          attrib = "yes-no";
        }
        asm.fire(this, "app/state/event/" + attrib, value);
      }
      // A handler that switched off do-events ends the domain-independent dispatch at once.
      if (!oldFocusForm.get("state/do-events", true))
        break;
    }

    // The turn was consumed while the old form still holds focus, so the form is not scored again.
    if (!oldFocusForm.get("state/do-events", true) && oldFocusForm.get("state/focus", false))
      return;

    String newFocusFormName = scoreForms(asm, asm.node.get("app/form"), av).getString("id");//a form id

    //MAINMENU is never saved; moving away from a focused form to a different form is a digression
    boolean isDigression = !oldFocusFormName.equals("MAINMENU") && !oldFocusFormName.equals(newFocusFormName);
    // The old form is pushed only if it really held focus, so a form that lost focus during
    // dispatch is not saved.
    isDigression = isDigression && oldFocusForm != null && oldFocusForm.get("state/focus", false);

    if (isDigression) NLUUtility.pushForm(asm, oldFocusFormName);
    
    XML result;

    // This repeats, popping saved forms, until some form takes the focus. It assumes the stack or
    // MAINMENU finally gives one.
    do {
      result = NLUUtility.setFormFocus(asm, newFocusFormName == null ? "MAINMENU" : newFocusFormName, true);
      
      // If the old form comes back as the focus, the digression entry pushed above is popped off
      // again.
      if (isDigression && result.getString("id").equals(oldFocusFormName)){
        NLUUtility.popForm(asm);
      }
      // Each queued digression takes the focus in turn, and whichever form held the focus before
      // it is pushed first.
      while ((newFocusFormName = NLUUtility.dequeueDigression(asm)) != null) {
        //save the current focus form before switching to the queued digression
        if (NLUUtility.getFormFocus(asm) != null){
          NLUUtility.pushForm(asm, NLUUtility.getFormFocus(asm).getString("id"));
        }
        NLUUtility.setFormFocus(asm, newFocusFormName, true);
        
      }
	
      if (getFormFocus(asm) == null)
      //no form took the focus, fall back to the previous form on the stack
      {
        newFocusFormName = NLUUtility.popForm(asm);
      }
    } while (getFormFocus(asm) == null);
    //there must be a focus form
  }

  private void fire(ASM asm, XML form, String path, String val) {
    if (form.get("state/do-events", true))// a disrupt action has already happened, we do not do anything anyway
      asm.fire(this, form, path, val);
  }

  /**
   * getFormFocus
   * @param doc
   * @return null OR a form with state.focus set to true
   */
  protected static XML getFormFocus(ASM doc) {
    return doc.node.getTheOnly("app/form[state.focus=true]");
  }

  /**
   * scoreForms - This dialog manager's context selector will always select the highest scoring form for giving focus.
   * The form that currently has focus gets its context bias added to its score. <br/>
   * <b>Note</b> that for a form to be eligible for being active, it must be enabled.<br/>
   * If an attribute names a child application, the child focus event is fired and the current focus form is returned.
   */
  protected XML scoreForms(ASM dom, XML[] forms, AV[] avpairs) {
    if (log.entry())
      log.entry(dom.log, this, "scoreForms", new Object[] { "<ignored>", forms, avpairs });
    
    XML focusForm = getFormFocus(dom);

    StringList childApps = new StringList(dom.node.getString("app/state/children").toLowerCase(), " ");
    for (int i = 0; avpairs != null && i < avpairs.length; i++) {
      if (childApps.contains(avpairs[i].getAttribute().toLowerCase())) {
        dom.fire(this, "app/state/event/setchildfocus", avpairs[i].getAttribute().toLowerCase());
        return focusForm;
      }
    }
    
    // The start value is below any reachable score, so the first enabled form is always taken.
    // Disabled forms keep -1 but never win. If no form is enabled, highScoreIdx stays -1 and the
    // lookup below fails.
    double highScore = -10000;
    double[] scores = new double[forms.length];
    int highScoreIdx = -1;

    for (int i = 0; i < forms.length; i++) {
      scores[i] = -1;
      // Only enabled forms can compete.
      if (forms[i].get("state/enabled", true)) {
          double focusBias = forms[i].get("contextbias", contextbias);
          forms[i].get("contextbiasnotbusy", contextbiasnotbusy);

        // score the form for its suitability.
        scores[i] = getFormScore(forms[i], avpairs);
        // The bias goes to the form that already has focus, so it holds its place unless another
        // form matches better. With the default 0.5, it takes one field match (1) to pull ahead of
        // it.
        scores[i] += forms[i].get("state/focus", false) ? focusBias : 0;
        if (highScore < scores[i]) {
          highScore = scores[i];
          highScoreIdx = i;
        }
      }
    }

    // With no focus form and no match at all, MAINMENU is chosen, if it exists, in place of the
    // first enabled form.
    if (focusForm == null && highScore == 0) {
    	for (int i=0; i<forms.length; i++)
    	  if (forms[i].get("id", "").equalsIgnoreCase("MAINMENU"))
    		  highScoreIdx = i;
    }
    
    String formName = forms[highScoreIdx].get("id", "");
    if (log.trace())
      log.trace(dom.log, this, "scoreForms", "FORM =" + formName);

    NLUUtility.logEvent(dom, false, "SCOREFORMS", "FORM=" + formName);

    return forms[highScoreIdx];
  }

  protected double getFormScore(XML form, AV[] avpairs) {
    double score = 0;
    XML[] fields = form.get("field");
    form.getString("name");

    double filled = 0.0;
    // The list is wrapped in commas so that only whole items match. "-" stands for an empty
    // matchedBy list.
    String matchedBy = "," + form.getString("id") + "," + form.get("matchedBy", "-") + ",";
    matchedBy = matchedBy.toLowerCase();

    for (int i = 0; i < fields.length; i++) {
      String fieldMatchedBy = "," + fields[i].getString("id") + "," + fields[i].get("matchedBy", "-") + ",";
      fieldMatchedBy = fieldMatchedBy.toLowerCase();

      for (int j = 0; avpairs != null && j < avpairs.length; j++) {
        if (fieldMatchedBy.indexOf("," + avpairs[j].getAttribute().toLowerCase() + ",") >= 0)
          score += 1;
      }
      if (fields[i].get("state/value").length > 0)
        filled++;
    }

    for (int i = 0; avpairs != null && i < avpairs.length; i++) {
      if (matchedBy.indexOf("," + avpairs[i].getAttribute().toLowerCase() + ",") >= 0)
        score += 10;
      if (avpairs[i].getAttribute().toLowerCase().equals("ambiguous")) {
        StringList ambiguous = new StringList(avpairs[i].getValue(), "+");
        for (int j = 0; j < ambiguous.size(); j++) {
          // Each ambiguous entry has the form "name:..." joined by "+", and only the part before
          // the first ":" is matched.
          if (matchedBy.indexOf("," + Util.segStr((String) ambiguous.get(j), ":", 0).toLowerCase() + ",") >= 0)
            score += 5;
        }
      }
    }
    //the fraction of filled fields breaks ties between forms
    return score + (fields.length > 0 ? filled / fields.length : 0);
  }

  /**
   * fill fields with default or inputted value
   * <p>
   * Each field is matched by its id or matchedBy list against the attributes of the latest parse;
   * a field left without value gets its default value.
   * </p>
   * @param dom
   * @param form
   */
  protected void fillFields(ASM dom, XML form) {
    XML[] parse = dom.node.get("app/state/nlu-context/ave");

    //only the most recent, not yet consumed parse is used here
    if (parse == null || parse.length == 0 || parse[0].get("consumed", false)) {
      return;
    }
    parse[0].set("consumed", "true");
    XML[] avpairs = parse[0].get("av");//current turn avpair

    XML[] fields = form.get("field");
    for (int i = 0; i < fields.length; i++) {
      XML field = fields[i];
      String fieldName = field.getString("id").toUpperCase();
      String matchedBy = "," + fieldName + "," + field.get("matchedBy", "-").toUpperCase() + ",";
      for (int j = 0; j < avpairs.length; j++) {
        //for each field, look for its match among avpairs
        String attribName = avpairs[j].get("attribute", "").toUpperCase();
        if (matchedBy.indexOf("," + attribName + ",") >= 0) {
          String newValue = avpairs[j].get("text()", "abstract");
          String utt = avpairs[j].get("utt", "");
          if (utt.length() > 0){
        	  field.set("state/utt", utt);
          }
          field.set("state/default", "false");
          field.set("state/filled", "true");
          field.set("state/status", field.get("onFilledStatus", "FILLED"));
          field.set("state/changed", dom.node.get("app/state/event/turn", "0"));

          XML stateNode = field.get("state")[0];
          // The old value is removed first so that a field matched twice keeps a single value. Of
          // several matching pairs, the last one wins.
          stateNode.remove("value");//replace any previous value
          stateNode.appendChild("value").set("@text", newValue);

          if (log.trace())
            log.trace(dom.log, this, "fillFields", "FIELD= " + fieldName + " [NEW VALUE]=" + newValue);
        }
      }
      
      //check if no value but there is a default value
      String def = "";
      // The default is applied only if no value exists, parsed or earlier. It is marked with
      // state/default=true so it can be told apart from user input.
      if (field.get("state/value").length == 0 && (def = field.getString("default")).length() != 0) {
        field.set("state/default", "true");
        XML stateNode = field.get("state")[0];
        stateNode.appendChild("<value text='" + def + "'/>");

        if (log.trace())
          log.trace(dom.log, this, "fillFields", "FIELD= " + fieldName + " [DEF VALUE]=" + def);
      }
    }
  }

}
