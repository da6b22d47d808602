package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

public class FieldScorerPlugin implements IPlugin {
  private static final Log log = LogFactory.create(FieldScorerPlugin.class);

  /**
   * @see com.ibm.nlu.asm.IPlugin#handleDOMChanged(ASM, XML, String)
   */
  public void handleDOMChanged(ASM dom, XML node, String path) {
    if (path.indexOf("app/form/state/focus") >= 0)
      onAppFormContextFocus(dom, node);
    else if (path.indexOf("app/form/state/refocus") > -1) {
      onAppFormStateRefocus(dom, NLUUtility.getFormFocus(dom));
    }
  }

  /**
   * Search for focus field
   * @param attr - form state
   * setting form/state/focus will trigger
   * focus field score raise, and all the
   * field listeners will be fired
   */
  public void onAppFormContextFocus(ASM dom, XML attr) {
    if (!attr.get("focus", false))
      //if form did NOT get focus set, ignore it
      return;
    if (log.entry())
      log.entry(dom.log, this, "onAppFormContextFocus", new Object[] { "<ignored>", attr });

    // The node passed in is the focus attribute of form/state, so its grandparent is the form.
    XML form = new XML(attr.getParent().getParent().node);//get the parent form
    if (form.node == null)
      return;
    String formId = form.getString("id");
    // This goes on only if the form is still among app/form, matched by id.
    XML[] forms = dom.node.get("app/form[id=" + formId + "]");
    if (forms.length == 0)
      return;
    onAppFormStateRefocus(dom, form);
  }

  protected void onAppFormStateRefocus(ASM dom, XML form) {
    // Focus is cleared first, so a non-null focus after fireFieldEvents can only come from a
    // filled listener in this turn.
    NLUUtility.setFocusField(dom, form, null);//set all focus field to null
    fireFieldEvents(dom, form); //notify field listeners, see if field filled event is fired
    if (NLUUtility.getFocusField(form) != null)
      return; //a field state filled event fired
    // A listener may have switched off do-events; in that case no field is chosen by score.
    if (!form.get("state/do-events", true))
      return;
    //a filled event is not fired and do-events still true
    XML field = scoreFields(dom, form);
    if (field != null) {
      if (log.trace())
        log.trace(dom.log, this, "onAppFormStateRefocus", "scoreFields(): Field Focus:" + field.getString("id"));
      NLUUtility.setFocusField(dom, form, field);
    }

  }

  protected XML[] getClosestToCompletion(ASM dom, XML form, XML[] fields) {
    StringBuffer buf = new StringBuffer();
    XML[] onFormCompletedEvents = form.get("onFormCompleted");
    for (int i = 0; i < onFormCompletedEvents.length; i++) {
      String booleanExpression = onFormCompletedEvents[i].getString("filled");
      // Each "filled" expression is broken into AND-terms with no OR. Each term becomes one
      // ";"-ended goal whose names are joined by commas, and a name can carry a "~" from a
      // distributed not.
      BooleanExpression[] bes = new BooleanExpression(booleanExpression).getWithDistributedNot().getWithoutOr(); //Expression includes variables and !. 
      for (int j = 0; j < bes.length; j++) {
        // Ideally this should contain only filled fields
        Object[] goalFields = bes[j].getVariablesWithNot().toArray(); // get with not
        for (int k = 0; k < goalFields.length; k++) {
          buf.append(goalFields[k] + (k == goalFields.length - 1 ? ";" : ","));
        }
      }
    }
    // When no goal is found, "" is passed on, which keeps every field a candidate for focus.
    return getClosestToCompletion(dom, form, fields, buf.toString());
  }

  //fields: candidate field, goal: goals, each goal is separated by ";", each field in the goal is separated by ","
  /**
   * getClosestToCompletion might be a bit confusing. This functions finds the goal (e.g. fill all fields) 
   * that is closest to be completed and then returns the fields necessary to fill that goal
   */
  protected XML[] getClosestToCompletion(ASM dom, XML form, XML[] fields, String goals) {
    String goal = "";
    //First check if there are any overrides to the goal set in the state node
    String overrideGoal = form.getString("state/goal");
    // The override is used only once; it is cleared at once so the next turn goes back to the
    // goals from onFormCompleted.
    if (overrideGoal.length() > 0) {
      //use override goal
      goals = overrideGoal;
      form.set("state/goal", "");//reset the override
    }

    // An empty goal string means no goal applies, so every candidate field stays eligible. ";"
    // means every goal is already met, so no field is offered.
    if (goals.length() == 0)
      return fields;
    if (goals.equals(";"))
      //you are done!
      return new XML[0];
    
    //get goal that is most completed
    String highScoreGoal = "";
    // highScore starts at 0 and the test is strict, so a goal wins only with a positive score; the
    // first goal reached keeps a tie.
    float highScore = 0;
    int goalCount = Util.segCount(goals, ";");
    // The goal string ends with ";", so the last segment is empty and is skipped. Example:
    // "a,b;c;" gives three segments, and only "a,b" and "c" are scored.
    for (int i = 0; i < goalCount - 1; i++) {// Last one will be empty because each goal is separated by ";"
      goal = Util.segStr(goals, ";", i);
      int filled = 0;
      for (int j = 0; j < fields.length; j++) {
        String fieldName = fields[j].getString("id");
        // A "~name" entry counts as satisfied while the field is empty. The commas around both
        // sides keep "ab" from matching inside "abc".
        if (("," + goal + ",").indexOf(",~" + fieldName + ",") >= 0)
          filled += fields[j].get("state/value").length > 0 ? 0 : 1;
        else if (("," + goal + ",").indexOf("," + fieldName + ",") >= 0)
          filled += fields[j].get("state/value").length > 0 ? 1 : 0;
      }

      int total = Util.segCount(goal, ",");
      // The +1 lets a goal with nothing filled still score above zero. Example: 1 of 3 fields
      // filled gives (1+1)/3 = 0.67, and 2 of 3 gives 1.0.
      float score = (float) (filled + 1) / total;
      if (score > highScore) {
        highScore = score;
        highScoreGoal = goal;
      }
    }

    NLUUtility.logEvent(dom, false, "GOAL", highScoreGoal);
    if (log.trace())
      log.trace(dom.log, this, "getClosestToCompletion", " GOAL= " + highScoreGoal);
    form.set("state/currentGoal", highScoreGoal);
    if (highScoreGoal.length() == 0)
      return new XML[] {
      };
    //construct a list of fields within goal
    int fieldCount = Util.segCount(highScoreGoal, ",");
    // Each "~" adds one segment, so the segment count minus one is the number of negated names.
    // Those names never match the plain ",name," search below, so they are left out of the array
    // size.
    int notFilledFieldCount = Util.segCount(highScoreGoal, "~") - 1;
    if (notFilledFieldCount > 0)
      fieldCount -= notFilledFieldCount;
    XML[] result = new XML[fieldCount];
    int i = 0;
    for (int j = 0; j < fields.length; j++) {
      String fieldName = fields[j].getString("id");
      if (("," + highScoreGoal + ",").indexOf("," + fieldName + ",") >= 0)
        result[i++] = fields[j];
    }
    // If the counts differ, the result is cut to the fields found, or the store into it has
    // already overflowed when a field id occurs twice.
    if (i != fieldCount) {
      log.error(dom.log, this, "getClosestToCompletion", "Field names mentioned in \"form completed goal\" section do not match actual field names");
      XML[] trimmed = new XML[i];
      System.arraycopy(result, 0, trimmed, 0, i);
      result = trimmed;
    }
    return result;
  }
  
  /**
   * scoreFields - This is the field scorer that returns the highest scoring field for setting focus.
   * A field is ineligible for consideration if it is abstract.
   * A field is eligible for consideration if it has a permutation of the following states:
   * <ul>
   * <li/>it had the last focus and is neither FILLED nor OK
   * <li/>it is ambiguous
   * <li/>it is invalid
   * <li/>it has no value.
   * </ul>
   */
  protected XML scoreFields(ASM dom, XML form) {
    XML[] fields = form.get("field");
    form.getString("goals");
    fields = getClosestToCompletion(dom, form, fields);
    String lastFocusField = form.getString("state/lastFocusField");
    int highScore = 0;
    int highScoreIndex = 0;

    for (int i = 0; i < fields.length; i++) {
      if (fields[i].getString("type").equals("abstract")) //ignore all abstract fields
        continue;
      // The two boolean flags appear to create the state node when it is missing, so index 0 is
      // expected to exist.
      XML fieldState = fields[i].get(true, true, "state")[0];
      String status = fieldState.getString("status");
      boolean isInvalid = fieldState.get("invalid", false) | fieldState.get("status", "").equalsIgnoreCase("invalid");
      boolean isAmbiguous = fieldState.get("ambiguous", false) | fieldState.get("status", "").equalsIgnoreCase("ambiguous");
      boolean hasFocus = fields[i].getString("id").equalsIgnoreCase(lastFocusField);//no field has focus unless = to lastfocusfield
      boolean isEmpty = fieldState.get("value").length == 0;
      // Bit weights put a priority on each state: a held focus that is not FILLED or OK outranks
      // ambiguous, ambiguous outranks invalid, and invalid outranks empty. For example, an
      // ambiguous empty field scores 4+1 = 5.
      int score = (hasFocus && !status.equals("FILLED") && !status.equals("OK") ? 8 : 0) + (isAmbiguous ? 4 : 0) + (isInvalid ? 2 : 0) + (isEmpty ? 1 : 0);
      //a score of 0 means exclude
      //a field with a value that is neither ambiguous nor invalid scores zero unless it has focus and is not FILLED or OK
      //empty is important to make sure filling is being attempted
      if (score > highScore) {
        highScore = score;
        highScoreIndex = i;
      }
    }
    // If every field scores 0, highScoreIndex stays at 0 and has no meaning, so null is returned
    // instead.
    return highScore > 0 ? fields[highScoreIndex] : null;
  }
  
  /**
   * Notify field listeners (filled event listeners). Each field with state.filled set to true
   * gets it reset to false; FILLED fields get their state value fired and their id saved
   * to state.lastFieldFilled of the form.
   * 
   * Firing stops as soon as a listener turns off the form's do-events.
   * 
   * @param dom - The ASM
   * @param form - The current focus form
   */
  protected void fireFieldEvents(ASM dom, XML form) {
    String fieldsFilled = "";
    //fields newly filled in this turn; their state filled is reset to false
    XML[] fields = form.get("field[state.filled=true]");
    for (int i = 0; i < fields.length; i++) {
      // The flag is reset before firing, so a listener that sets it again causes another pass in
      // the caller's refocus loop.
      fields[i].set("state/filled", "false");
      if (fields[i].getString("state/status").equals("FILLED")) {
        fieldsFilled += fields[i].get("id", "") + ",";
        form.set("state/lastFieldFilled", fields[i].get("id", ""));
        dom.fire(this, fields[i], "state/value", fields[i].get("state/value"));
        // This is checked after each firing, so the listeners of later fields and the summary
        // events are skipped once the turn is consumed.
        if (!form.get("state/do-events", true))//a filled field listener consumed the turn
          return;
      }
    }

    //Also fire an event that summarizes all the form fields set.
    dom.fire(this, form, "state/fieldsfilled", fieldsFilled);
    // fieldsok fires only if no fieldsfilled listener switched off do-events.
    if (!form.get("state/do-events", true))
      return;
    dom.fire(this, form, "state/fieldsok", fieldsFilled);
  }

}
