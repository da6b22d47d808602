package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

/**
 * Picks which field of a form gets focus: fires pending filled-field events first, then falls back
 * to a score over the fields of the goal closest to completion.
 */
public class FieldScorerPlugin implements IPlugin {

  // IPlugin interface

  public void handleDOMChanged(ASM dom, XML node, String path) {

    // Substring match, so any path containing "app/form/state/focus" routes here; the focus check
    // runs first.
    if (path.indexOf("app/form/state/focus") >= 0) onAppFormContextFocus(dom, node);
    else if (path.indexOf("app/form/state/refocus") > -1) onAppFormStateRefocus(dom, NLUUtility.getFormFocus(dom));
  }

  // app/form/state/focus
  public void onAppFormContextFocus(ASM dom, XML attr) {

    if (attr.get("focus", false)) {
      Log.logExecutionPosition(dom.log);

      // The changed attribute sits two levels below its form (form/state/focus), so the
      // grandparent is the form.
      XML form = new XML(attr.getParent().getParent().node);
      if (form.node == null) return;

      String formId = form.getString("id");

      // form must still be present in the document
      if (dom.node.get("app/form[id=" + formId + "]").length == 0) return;

      onAppFormStateRefocus(dom, form);
    }
  }

  protected void onAppFormStateRefocus(ASM asm, XML form) {

    // Clears field focus first, so that afterwards a non-null focus field can only have come from
    // a field event fired below.
    NLUUtility.setFocusField(asm, form, null);

    // Fire onFilled event for valid fields that were not yet fired
    this.fireFieldEvents(asm, form);

    // if no field was set (based on a field event) then set it according to heuristic
    if (NLUUtility.getFocusField(form) == null) {

      // Set field level focus heuristically
      XML field = this.scoreFields(asm, form);
      // A fired event may have set do-events to false; in that case the heuristic choice is
      // dropped.
      if (field != null && form.get("state/do-events", true)) {
        Log.logInfo(asm.log, "scoreFields(): Field Focus:" + field.getString("id"));
        NLUUtility.setFocusField(asm, form, field);
      }
    }
  }

  /**
   * Builds the goal string from every onFormCompleted "filled" expression. Each OR-free term
   * becomes one ';'-terminated segment of comma-separated names, with negated names prefixed "~",
   * for example "a,~b;c;". When there are no goals, "" is passed, which keeps every field.
   */
  protected XML[] getClosestToCompletion(ASM dom, XML form, XML[] fields) {

    StringBuffer buf = new StringBuffer();

    XML[] onFormCompletedEvents = form.get("onFormCompleted");
    for (int i = 0; i < onFormCompletedEvents.length; i++) {
    
      String booleanExpression = onFormCompletedEvents[i].getString("filled");
      BooleanExpression[] bes = new BooleanExpression(booleanExpression).getWithDistributedNot().getWithoutOr();
    
      for (int j = 0; j < bes.length; j++) {
      
        Object[] goalFields = bes[j].getVariablesWithNot().toArray();
        for (int k = 0; k < goalFields.length; k++) {
          buf.append(goalFields[k] + (k == goalFields.length - 1 ? ";" : ","));
        }
      }
    }
    return getClosestToCompletion(dom, form, fields, buf.toString());
  }

  protected XML[] getClosestToCompletion(ASM dom, XML form, XML[] fields, String goals) {

    // A one-shot goal override in state/goal replaces the computed goals and is cleared once read.
    String overrideGoal = form.getString("state/goal");
    if (overrideGoal.length() > 0) {
      goals = overrideGoal;
      form.set("state/goal", "");
    }
    if (goals.length() == 0) return fields;
    if (goals.equals(";")) return new XML[0];

    // find goal we are closest to completing
    String goal = "";
    float sc = 0;
    int goallen = Util.segCount(goals, ";");
    // The loop stops at goallen - 1 because every segment ends with ';', so the last segment is
    // empty.
    for (int i = 0; i < goallen - 1; i++) {

      String g = Util.segStr(goals, ";", i);
      int filled = 0;

      for (int j = 0; j < fields.length; j++) {

        String fieldName = fields[j].getString("id");
        
        // A "~name" entry counts as satisfied when that field has no value; a plain name counts
        // when it has one.
        if (("," + g + ",").indexOf(",~" + fieldName + ",") >= 0) {
          filled += fields[j].get("state/value").length > 0 ? 0 : 1;
          
        } else if (("," + g + ",").indexOf("," + fieldName + ",") >= 0) {
          filled += fields[j].get("state/value").length > 0 ? 1 : 0;
        }
      }
      int total = Util.segCount(g, ",");
      // The +1 keeps a goal with nothing satisfied scoring above 0, so it can still win. For
      // example, 1 of 3 satisfied gives (1+1)/3 = 0.67. Ties keep the earlier goal.
      float myScore = (filled + 1) / (float)total;
      if (myScore > sc) {
        sc = myScore;
        goal = g;
      }
    }

    Log.logInfo(dom.log, "FieldScorerPlugin.getClosestToCompletion(): GOAL= " + goal);

    form.set("state/currentGoal", goal);

    // no goal -- then nothing to ask
    if (goal.length() == 0) return new XML[0];

    int goalen = Util.segCount(goal, ",");
    // Counts "~" entries by segment count minus one, so the array is sized for the non-negated
    // names only.
    int excludedFields = Util.segCount(goal, "~") - 1;
    if (excludedFields > 0) goalen -= excludedFields;
    
    XML[] out = new XML[goalen];
    int j = 0;

    // find fields in best goal and set them
    for (int i = 0; i < fields.length; i++) {

      String fieldName = fields[i].getString("id");

      // Only plain names match here, because ",~name," does not contain ",name,". Negated fields
      // are never returned.
      if (("," + goal + ",").indexOf("," + fieldName + ",") >= 0)
        out[j++] = fields[i];
    }

    // A mismatch means some goal name has no field with that id, and the array is trimmed to the
    // fields found.
    if (j != goalen) {
      Log.logError(dom.log, "FieldScorerPlugin.getClosestToCompletion() Critical Error: Goal names do not match field names");
      XML[] found = new XML[j];
      System.arraycopy(out, 0, found, 0, j);
      out = found;
    }

    return out;
  }

  protected XML scoreFields(ASM dom, XML form) {

    XML[] fields = form.get("field");
    form.getString("goals");

    fields = getClosestToCompletion(dom, form, fields);

    String lastFocusField = form.getString("state/lastFocusField");

    // find field with highest score
    int score = 0;
    int offset = 0;

    for (int i = 0; i < fields.length; i++) {

      if (fields[i].getString("type").equals("abstract")) continue;
      XML state = fields[i].get(true, true, "state")[0];

      String status = state.getString("status");

      // is the field invalid
      boolean invalid = state.get("invalid", false)
        | state.get("status", "").equalsIgnoreCase("invalid");

      // is the field ambiguous
      boolean ambiguous = state.get("ambiguous", false)
        | state.get("status", "").equalsIgnoreCase("ambiguous");

      boolean focusField = fields[i].getString("id").equalsIgnoreCase(lastFocusField);

      // does the field have a value
      boolean empty = state.get("value").length == 0;

      // Priority bits: an unfinished last-focused field gets 8, ambiguous 4, invalid 2, empty 1.
      // Any higher bit outweighs all lower bits combined, and ties keep the first field.
      int newScore = (focusField && !status.equals("FILLED") && !status.equals("OK") ? 8 : 0)
        + (ambiguous ? 4 : 0)
        + (invalid ? 2 : 0)
        + (empty ? 1 : 0);

      if (newScore > score) {
        score = newScore;
        offset = i;
      }
    }

    // A score of 0 means every candidate is filled and clean, so no field is focused.
    return score > 0 ? fields[offset] : null;
  }

  // run thru form -- fire events for filled fields
  protected void fireFieldEvents(ASM dom, XML form) {
    // find fields that have been filled

    String f = "";
    XML[] fields = form.get("field[state.filled=true]");
    for (int i = 0; i < fields.length; i++) {

      // Resets the filled flag before the status check, so each fill is handled at most once even
      // when it is not FILLED.
      fields[i].set("state/filled", "false");

      if (!fields[i].getString("state/status").equals("FILLED")) continue;

      f = f + fields[i].get("id", "") + ",";
      form.set("state/lastFieldFilled", fields[i].get("id", ""));

      // fire field specific event
      dom.fire(this, fields[i], "state/value", fields[i].get("state/value"));
      // A handler may turn off do-events; the remaining events and the form-level notifications
      // are then skipped.
      if (!form.get("state/do-events", true)) return;
    }

    // notify form that fields have been filled
    dom.fire(this, form, "state/fieldsfilled", f);
    if (!form.get("state/do-events", true)) return;

    // notify form that fields are ok now
    dom.fire(this, form, "state/fieldsok", f);
  }
}
