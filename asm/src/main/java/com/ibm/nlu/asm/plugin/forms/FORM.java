package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.ask.AnswerOption;
import com.ibm.nlu.asm.ask.AskResponse;
import com.ibm.nlu.asm.ask.DigressionAnswerOption;
import com.ibm.nlu.asm.ask.ExclusiveAnswerOption;
import com.ibm.nlu.asm.ask.ExitAskResponse;
import com.ibm.nlu.asm.ask.YesNoAnswerOption;
import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.asm.util.FieldIdToAttributeValueMappingStrategy;
import com.ibm.nlu.asm.util.FieldIdToValueMappingStrategy;
import com.ibm.nlu.asm.util.MappingStrategy;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * FORM is a wrapper class for an XML form within the ASM model.
 */
public class FORM {
   
   private static final Log log = LogFactory.create(FORM.class);
	
   public XML    node;
   public ASM asm;

   /**
    * ask with the key of the given prompt as question, and default
    * answers as YES and NO.
    *
    * @param prompt PROMPT
    * @return AskResponse, or null if prompt is null
    */
   public AskResponse askYesNo(PROMPT prompt) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{prompt} ); }
      if (prompt == null) return null;
      return askYesNo(prompt.getPromptKey());
   } 
   
   /**
    * ask with question as key, and default answers as YES and NO.
    *
    * @param askId String
    * @return AskResponse
    */
   public AskResponse askYesNo(String askId) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{askId} ); }
      return askYesNo(askId, new String[] {"YES"}, new String[] {"NO"});
   }
   
   /**
    * ask with question as key, and parameter yesOptions and
    * noOptions as the corresponding options for YES and NO, with
    * no other responses are accepted.
    *
    * @param askId String
    * @param yesOptions String[]
    * @param noOptions String[]
    * @return AskResponse
    */
   public AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{askId, yesOptions.toString(), noOptions.toString()} ); }
      return askYesNo(askId, yesOptions, noOptions, new String[] {}, false);
   }
   
   /**
    * ask with question as key, and parameter yesOptions and
    * noOptions as the corresponding options for YES and NO, with
    * no other responses are accepted, and exit this loop if the number
    * of prompts is exceeded.
    *
    * @param askId String
    * @param yesOptions String[]
    * @param noOptions String[]
    * @param exitOnExceedPromptCount boolean
    * @return AskResponse
    */
   public AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions, boolean exitOnExceedPromptCount) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{askId, yesOptions.toString(), noOptions.toString(), ""+exitOnExceedPromptCount} ); }
      return askYesNo(askId, yesOptions, noOptions, new String[] {}, exitOnExceedPromptCount);
   }
   
   /**
    * ask a question with specified question key, yesOptions, and
    * noOptions. If a user utters other valid utterance, it will
    * return a response to indicate a user wants to exit the question
    * loop.
    *
    * @param askId String
    * @param yesOptions String[]
    * @param noOptions String[]
    * @param exitOptions String[]
    * @return AskResponse
    */
   public AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions, String[] exitOptions) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{askId, yesOptions.toString(), noOptions.toString(), exitOptions.toString()} ); }
      return askYesNo(askId, yesOptions, noOptions, exitOptions, false);
   }
   
   /**
    * ask a question with specified question key, yesOptions, and
    * noOptions. If a user utters other valid utterance, it will
    * return a response to indicate a user wants to exit the question
    * loop.
    *
    * @param askId String
    * @param yesOptions String[]
    * @param noOptions String[]
    * @param exitOptions String[]
    * @param exitOnExceedPromptCount boolean
    * @return AskResponse
    */
   public AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions, String[] exitOptions, boolean exitOnExceedPromptCount) {
		if (log.entry()) { log.entry(asm.log, this, "askYesNo", new Object[]{askId, yesOptions.toString(), noOptions.toString(), exitOptions.toString(), ""+exitOnExceedPromptCount} ); }
      // Yes options go into the list before no options, and both come before any other choices
      // passed to ask.
      List yesNoOptions = new ArrayList(yesOptions.length + noOptions.length);
      for (int i = 0; i<yesOptions.length; i++) {
         yesNoOptions.add(new YesNoAnswerOption(true, yesOptions[i]));
      }
      for (int i = 0; i<noOptions.length; i++) {
         yesNoOptions.add(new YesNoAnswerOption(false, noOptions[i]));
      }
      // The exit option is a digression tied to this form's id. It is always passed, even when
      // exitOptions is empty.
      AnswerOption[] exitAnswerOptions = new AnswerOption[] { new DigressionAnswerOption(this.getId(), exitOptions) };
      return ask(askId,
                 (AnswerOption[]) yesNoOptions.toArray(new AnswerOption[yesNoOptions.size()]),
                 exitAnswerOptions,
                 exitOnExceedPromptCount);
   }
   
   /**
    * ask a question with exclusiveChoiceAnswerOptions in which a
    * caller should have only one option as the response, not multiple
    * values. Only one answer will be returned, not an array of
    * answers.
    *
    * @param askId String
    * @param exclusiveChoiceAnswerOptions String[]
    * @param exitOnExceedPromptCount boolean
    * @return AskResponse
    */
   public AskResponse askSelectOne(String askId, String[] exclusiveChoiceAnswerOptions, boolean exitOnExceedPromptCount) {
		if (log.entry()) { log.entry(asm.log, this, "askSelectOne", new String[]{askId, exclusiveChoiceAnswerOptions.toString(), ""+exitOnExceedPromptCount} ); }
      List options = new ArrayList(exclusiveChoiceAnswerOptions.length);
      for (int i = 0; i<exclusiveChoiceAnswerOptions.length; i++) {
         options.add(new ExclusiveAnswerOption(exclusiveChoiceAnswerOptions[i]));
      }
      return ask(askId, (AnswerOption[]) options.toArray(new AnswerOption[options.size()]),
                 new AnswerOption[]{}, exitOnExceedPromptCount);
   }
      
   /**
    * ask a question with well defined question key and its
    * corresponding answer valid options. The options are specified
    * with AnswerOption, which is a generalization of any value that
    * satisfies the validation of answers. The subclasses of AnswerOption implements the
    * validation of answers based on the class being YesNoAnswerOption,
    * DigressionAnswerOption, or any other which implements an abstract
    * class AnswerOption.
    *
    * @param askId String
    * @param validExclusiveChoiceAnswerOptions a set of answers for selecting only one answer, not multiple answers
    * @param validExitAnswerOptions a set of possible answers for exiting the current question loop. The current question loop is also defined as a digression state in a question-answer loop.
    * @param exitOnExceedPromptCount decides if a user exit from question-answer loop if #prompts as specified exceeds
    * @return AskResponse
    */

   public AskResponse ask(String askId, AnswerOption[] validExclusiveChoiceAnswerOptions,
                          AnswerOption[] validExitAnswerOptions, boolean exitOnExceedPromptCount)
   {
		if (log.entry()) { log.entry(asm.log, this, "ask", new Object[]{askId, validExclusiveChoiceAnswerOptions.toString(), validExitAnswerOptions.toString(), ""+exitOnExceedPromptCount} ); }
      AskResponse askResponse = null;
      // The key joins the current event key with askId, then maps ':' and '#' to '_' so it can be
      // used as a single element name under the digressions list. Example: event "form1:onFocus"
      // and askId "q#2" give "form1_onFocus_ask_q_2".
      String thisAskId = (NLUUtility.getCurrentEventKey(node) + "_ask_" + askId).replace(':','_').replace('#','_');
      // exit if this question is already being asked
      XML[] digressions = asm.node.get("app/state/digressions/list/" + thisAskId);
      // A marker for this key means the same question is already open further up the call stack,
      // so a nested ask returns an exit response at once instead of asking again.
      if (digressions.length > 0) {
         askResponse = new ExitAskResponse();
         return askResponse;
      } else
         asm.node.set("app/state/digressions/list/" + thisAskId, "true");
      
      // loops until an answer or an exit condition breaks out
      boolean isQuestionAnswered = false;
      while (!isQuestionAnswered) {
         XML        currentFormFocus = NLUUtility.getFormFocus(asm, true);
         playPrompt(askId);
         
         // exit if the prompt count has been exceeded
         if (exitOnExceedPromptCount) {
            PROMPT lastprompt = PROMPT.getPromptByLastPromptKey(asm);
            int    exceedPromptCount = lastprompt == null ? -1 : lastprompt.getExceedPromptCount();
            int    turn = asm.node.get("app/state/event/turn", 0);
            // Exit is triggered only when the turn equals the prompt's exceed count exactly. A
            // turn that is already past that count does not trigger it.
            if (exceedPromptCount == turn) {
               askResponse = new ExitAskResponse();
               break;
            }
         }
         boolean isDomainIndependentPromptCountExceeded = false;
         
         AV[]    av = new AV[0];
         AV[]    domainIndependentAvPairs = new AV[1];
         // The array starts with one empty slot only so the loop body runs at least once. It
         // repeats while the recognizer returns domain-independent pairs and the focused form is
         // unchanged.
         domainLoop:
         while (domainIndependentAvPairs.length > 0 && currentFormFocus.get("id","").equals(NLUUtility.getFormFocus(asm, true).get("id",""))) {
            asm.fire(null,"app/state/event/question", askId);
            av = AV.siAVtoDMAV(asm.getNLProcessorSI());
            NLUUtility.setAV(asm, av);
            domainIndependentAvPairs = AV.getDomainIndependent(av);
            for (int i=0; i<domainIndependentAvPairs.length; i++) {
               String attrib = domainIndependentAvPairs[i].getAttribute().toLowerCase();
               String value = domainIndependentAvPairs[i].getValue().toLowerCase();
               // The commas on both sides make only whole attribute names match, so "match" does
               // not match inside "nomatch". Any other domain-independent attribute is handled as
               // a mumble.
               if (",silence,noinput,mumble,nomatch,repeat,cancel,".indexOf(","+attrib+",")>-1)
                  asm.fire(null, "app/state/event/" + attrib, value);
               else
                  asm.fire(null, "app/state/event/mumble", "");
            }
            if (exitOnExceedPromptCount) {
               PROMPT lastprompt = PROMPT.getPromptByLastPromptKey(asm);
               int    exceedPromptCount = lastprompt == null ? -1 : lastprompt.getExceedPromptCount();
               int    turn = asm.node.get("app/state/event/turn", 0);
               if (exceedPromptCount == turn) {
                  askResponse = new ExitAskResponse();
                  isDomainIndependentPromptCountExceeded = true;
                  break domainLoop;
               }
           }
         }
         // Once the inner loop exits on the prompt count, askResponse already holds the exit
         // response, so the outer loop stops here too.
         if (isDomainIndependentPromptCountExceeded) break;
         
         // If a handler fired above moved focus to another form, or cleared it, the question no
         // longer belongs to the active form and the ask ends with an exit response.
         if (NLUUtility.getFormFocus(asm) == null || !currentFormFocus.get("id", "").equals(NLUUtility.getFormFocus(asm).get("id",""))) {
            askResponse = new ExitAskResponse();
            break;
         }
         AV[] responseAvPairs = AV.filter(av, true, true, true);
         AV[] exitResponseAvPairs = AV.filter(av, false, true, true);
         
         SortedMap choiceMap = null;
         // With no choice options at all this starts as true. It is then reset from choiceMap
         // below, so an empty option list never counts as answered by choices.
         boolean isAnsweredUsingChoices = (validExclusiveChoiceAnswerOptions.length > 0) ? false : true;
         for (int i=0; i<validExclusiveChoiceAnswerOptions.length; i++) {
            isAnsweredUsingChoices = validExclusiveChoiceAnswerOptions[i].isAnsweredUsing(responseAvPairs);
            if (isAnsweredUsingChoices) {
               if (choiceMap == null)
                  choiceMap = new TreeMap();
               // Keys are answer scores, so options with equal scores overwrite each other and the
               // one later in the array is kept.
               choiceMap.put(new Integer(validExclusiveChoiceAnswerOptions[i].getAnswerScore(responseAvPairs)), validExclusiveChoiceAnswerOptions[i]);
            }
         }
         
         AnswerOption exclusiveChoice;
         if (choiceMap == null) {
            exclusiveChoice = null;
            isAnsweredUsingChoices = false;
         } else {
            // The TreeMap is sorted by ascending score, so lastKey gives the highest-scoring
            // option.
            exclusiveChoice = (AnswerOption)choiceMap.get(choiceMap.lastKey());
            isAnsweredUsingChoices = true;
         }
         
         boolean isAnsweredUsingExit = false;
         AnswerOption exitAnswer = null;
         // Only the first exit option that matches is used. Later exit options are not checked.
         for (int j=0; j<validExitAnswerOptions.length && !isAnsweredUsingExit; j++) {
            isAnsweredUsingExit = validExitAnswerOptions[j].isAnsweredUsing(exitResponseAvPairs);
            if (isAnsweredUsingExit) exitAnswer = validExitAnswerOptions[j];
         }
         // A choice answer wins over an exit answer. Both results still carry exitAnswer, which
         // may be null.
         if (isAnsweredUsingChoices) {
            askResponse = new AskResponse(responseAvPairs, exclusiveChoice, exitAnswer);
            break;
         } else if (isAnsweredUsingExit) {
            askResponse = new AskResponse(exitResponseAvPairs, exclusiveChoice, exitAnswer);
            break;
         }
      }
      // Cleanup runs on every path that leaves the loop by break, so the digression marker is
      // removed and the next ask with the same key is not treated as already open.
      XML currentForm = NLUUtility.getFormFocus(asm, true);
      currentForm.remove("state/do-events");
      // Without this removal every later ask of this question would return an ExitAskResponse
      // straight away.
      asm.node.remove("app/state/digressions/list/" + thisAskId);
      return askResponse;
   }
   
   /**
    * simple constructor
    */
   public FORM()
   {
   }

   public FORM(XML node, ASM asm) {
      this.asm  = asm;
      this.node = node;
   }

   /**
    * clear state (state subnode) for all events and field nodes.<br>
    * Calls clear(clearUserData, true), which also clears the prompt counts.
    */
   public void clear(boolean clearUserData) {
      clear(clearUserData, true);
   }

   /**
     * clear state (state subnode) for all events and field nodes,
     * optionally also the user data and the prompt counts.
     */
   public void clear(boolean clearUserData, boolean clearPromptCounts) {
      // Removing the whole state node also drops the event handler call counters kept under
      // state/counter.
      if (node.has("state")) {
         if (log.trace()) { log.trace(asm.log, this, "clear", "Clearing "+getId()+".state:\n"+node.get("state")[0]); }
         node.remove("state");
      }
      // Each event handler's lastfired mark is cleared, so all handlers count as not yet fired.
      XML[] events = getEventArray();
      for (int i=0; i<events.length; i++) {
         events[i].remove("state/lastfired");
      }
      // clear the data if requested
      if (clearUserData && node.has("data")) {
         if (log.trace()) { log.trace(asm.log, this, "clear", "Clearing "+getId()+".data:\n"+node.get("data")[0]); }
         node.remove("data");
      }
      
      // Fields are cleared after the form, using the same clearUserData flag.
      FIELD[] fields = getFieldsArray();
      for (int i=0; i<fields.length; i++) {
         fields[i].clear(clearUserData);
      }
      if (clearPromptCounts) {
        clearPromptCounts();      
      }
   }

  /**
    * Clears the lastPlayed attributes of prompts that have previously been played in this form.
    */
   public void clearPromptCounts() {
      // Prompt groups for this form are matched by form id. If there are none, nothing is cleared.
      XML[] promptForm = asm.node.get("prompts/form[id="+getId()+"]");
      if (promptForm.length == 0)
         return;
      XML[] groupNodes = promptForm[0].get(".//*[lastPlayed]");
      for (int i = 0; i<groupNodes.length; i++) {
         groupNodes[i].remove("lastPlayed");
      }
   }

   /**
    * getAppNode
    *
    * @return APP
    */
   public APP getAppNode() {
      return new APP(node.getParent(), asm);
   }

   /**
    * getDataNode
    *
    * @return XML
    */
   public XML getDataNode() {
      // The two true flags let get create the data node when it is missing, so index 0 is present.
      return node.get(true, true, "data")[0];
   }

   /**
    * getField
    *
    * @param fieldName String
    * @return FIELD
    */
   public FIELD getField(String fieldName) {
      // If no field has this id, the [0] access fails with an index error.
      return new FIELD(node.get("field[id="+fieldName + "]")[0], asm);
   }

	/**
	 * Gets an array of FIELD elements of the form whose ids are in fieldNames.
	 *
    * @param fieldNames String[]
	 * @return FIELD[]
	 */
	public FIELD[] getFieldsArray(String[] fieldNames)
	{
      Set fields        = new HashSet();
      Set fieldNamesSet = new HashSet(Arrays.asList(fieldNames));
		FIELD[] fieldArray = getFieldsArray();
		for (int i = 0; i < fieldArray.length; i++) {
         if (fieldNamesSet.contains(fieldArray[i].getId())) {
			   fields.add(fieldArray[i]);		
         }
		}
		// A HashSet removes duplicates but does not keep order, so the result order is not tied to
		// fieldNames.
		return (FIELD[])fields.toArray(new FIELD[fields.size()]);
	}

  /**
    * getFieldsArray
    *
    * @return FIELD[]
	 */
	public FIELD[] getFieldsArray() {
		XML[] fieldsXML = node.get("field");
		FIELD[] fields = new FIELD[fieldsXML.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new FIELD(fieldsXML[i], asm);
		}
		return fields;
	}

  /**
    * Returns the FIELD node which has focus. If none has focus, it returns null.
    */
   public FIELD getFocusField() {
      XML[] focusField = node.get("field[state.focus=true]");
      return (focusField.length > 0) ? new FIELD(focusField[0], asm) : null;
   }

	/**
	 * getId
	 *
	 * @return String
	 */
	public String getId() {
		return node.getString("id");
	}

   /**
    * Replays the repeatable prompts of the most recent earlier turn that played any.
    */
   public boolean onRepeat() {
      int        thisTurn = asm.node.get("app/state/event/turn",0);
      
      // Turns are scanned backwards from the previous turn down to turn 0. Only the nearest turn
      // that has at least one repeatable prompt is replayed.
      for (int t = thisTurn - 1; t > -1; t--) {
         XML[] promptKeys = asm.node.get("app/state/prompt/promptsPlayed[turn=" + t + "]/prompt");      
         ArrayList prompts = new ArrayList();
         for (int i = 0; i < promptKeys.length; i++) {
            XML node = NLUUtility.getNodeByPromptKey(asm, promptKeys[i].get("key", ""));
            if (node != null)
               prompts.add(new PROMPT(node));
         }

         List repeatablePrompts = new ArrayList();
         for (int i = 0; i < prompts.size(); i++)
            if (((PROMPT)prompts.get(i)).isRepeatable())
               repeatablePrompts.add(prompts.get(i));

         if (repeatablePrompts.size() > 0) {
            Iterator iter = repeatablePrompts.iterator();
            while (iter.hasNext()) {
               PROMPT prompt = (PROMPT)iter.next();
               String key = prompt.getPromptKey();
               XML promptParent = prompt.node.getParent();
               // Marking the prompt's parent as played and counted in the current turn makes the
               // repeat count as this turn's playback.
               promptParent.set("lastCountTurn", "" + thisTurn);
               promptParent.set("lastPlayed", "" + thisTurn);
               XML[] playedPrompts = asm.node.get("app/state/prompt/promptsPlayed[turn=" + t + "]/prompt[key=" + key + "]");
               
               // fall back to the key without its "#" part
               if (playedPrompts.length == 0) {
                  // Util.segStr(key, "#", 0) takes the part before the first "#", so "greet#2"
                  // falls back to "greet".
                  playedPrompts = asm.node.get("app/state/prompt/promptsPlayed[turn=" + t + "]/prompt[key=" + Util.segStr(key, "#", 0) + "]");
               }
               // A copy is made so the record saved under the current turn is separate from the
               // one under turn t.
               XML promptNode = new XML(playedPrompts[0].toString());
               
               XML[] repeated = asm.node.set("app/state/prompt/promptsPlayed[turn=" + thisTurn + "]/prompt[key=" + key + "]", promptNode);
               String path = repeated[0].getPath();
               // The stored path drops everything up to and including the first '/'. Example:
               // "app/state/x" becomes "state/x".
               repeated[0].set("path", path.substring(path.indexOf('/') + 1));

               playPromptTextMacro(promptNode.get("text", ""));
            }
            // It returns false whether or not anything was replayed.
            return false;
         }
      }
      return false;
   }

   /**
    * onNoMatch
    *
    * @return boolean
    */
   public boolean onNoMatch() {
      PROMPT prompt = PROMPT.getPromptByLastPromptKey(asm);
      playPrompt("nomatch-prefix");
      play(prompt);
      return false;
   }

   /**
    * onNoInput
    *
    * @return boolean
    */
   public boolean onNoInput() {
      PROMPT prompt = PROMPT.getPromptByLastPromptKey(asm);
      playPrompt("noinput-prefix");
      play(prompt);
      return false;
   }

   /**
    * The default behaviour of onSelect() is to interpret the current AV pairs
    * as a choice from the last list heard or presented to the user, and to add
    * an AV pair accordingly.
    * <p>
    * If a user last heard a list of choices, then on a <select> event,
    * if the choice value(e.g. "two") is convertible into an integer, then that
    * item is used to add an AV pair named by the avpair attribute used for that
    * list (which is associated with the focus field).
    */
    public boolean onSelect() {
        // This looks only at the pair whose attribute is exactly "SELECT". If there are several,
        // the last one wins.
        XML[] avPairs = NLUUtility.getAvPairs(asm, true, true, true);
        XML selectAV = null;
        XML result = null;
        for (int i = 0; i < avPairs.length; i++) {
            if (avPairs[i].getString("attribute").equals("SELECT"))
                selectAV = avPairs[i];
        }
        XML currentListNode = getBestSelectionList();
        XML[] currentList = (currentListNode == null) ? null : currentListNode.get("*");                                      // if present, a list to choose from
        String selector = selectAV.getString("value");             // e.g. "last" or "first" or "none" ...
        if (selector.equalsIgnoreCase("none")) {                   // if no match was intended...
            if (getFocusField() != null)                           // clear the field
                getFocusField().clear(false);
        } else if (selector.equalsIgnoreCase("all")) {
            // The new pair is added next to the existing AV pairs, so avPairs must not be empty
            // here.
            result = avPairs[0].getParent().appendChild("av");
            result.set("@attribute", "ALL");
        } else if (currentList != null && Util.val(selector) <= currentList.length) {
            if (selector.equalsIgnoreCase("last"))
                selector = "" + currentList.length;
            // Selectors are 1-based, so selector 1 is index 0.
            XML listItem = currentList[Util.val(selector) - 1];    // retrieve the selected item from the list
            String nameOfAVPairAttribute = currentListNode.getString("name-of-avpair-attribute"); // the short name for the last list
            String nameOfListItemAttribute = currentListNode.get("name-of-list-item-attribute", nameOfAVPairAttribute);

            // Attributes are tried in this order, and the first one that is not empty gives the
            // value.
            String[] attribs = new String[] {nameOfListItemAttribute, nameOfAVPairAttribute, "value","id","name"}; // the field id or a global attribute value in the list
            String value = null;
            for (int i = 0; value == null && i < attribs.length; i++) // try to find a value
                if (listItem.getString(attribs[i]).length() > 0)
                    value = listItem.getString(attribs[i]);
            result = avPairs[0].getParent().appendChild(new XML("<av attribute=\""+(nameOfAVPairAttribute)+"\" value=\""+value+"\"/>"));

        } else {                                                   // else no match
            result = avPairs[0].getParent().appendChild("av");
            result.set("@attribute", "NOMATCH");
        }
        if (log.trace()) { log.trace(asm.log, this, "onSelect", "result = " + ((result == null) ? "field cleared" : result.toString())); }
        return true;
    }


    /**
     * Finds the best list to use for selecting items: a list built from the
     * focus field's values if it has any, otherwise the current list.
     */
   public XML getBestSelectionList() {
      XML   focusField = NLUUtility.getFocusField(NLUUtility.getFormFocus(asm));
      String[] values = new String[0];
      if (focusField != null) {
         values = focusField.getStringArray("state/value/text()", "value");
      }
      XML   currentListNode = NLUUtility.getCurrentList(asm);
      int turn = asm.node.get("app/state/turn", 0);
      // The age is left unused below. When there is no current list it is set to 10000.
      int age = (currentListNode == null) ? 10000 : currentListNode.get("turn", turn) - turn;
      // When the focus field already holds values, a list built from them replaces the stored
      // current list. Each value becomes one item whose child element is named after the field id
      // in lower case.
      if (values.length > 0) {
          currentListNode = new XML("<current-list/>");
          String fieldName = focusField.getString("id");
          currentListNode.set("name-of-avpair-attribute", fieldName);
          currentListNode.set("name-of-list-item-attribute", "value");
          for (int i = 0; i < values.length; i++) {
              XML listItem = currentListNode.appendChild(fieldName.toLowerCase());
              listItem.set("value", values[i]);
          }
          return currentListNode;
      }
      return currentListNode;
   }

   /**
    * onHelp
    *
    * @return boolean
    */
   public boolean onHelp() {
      playPrompt("form:"+NLUUtility.getHelpForm(asm)+"::help");
      return false;
   }

   /**
    * onAmbiguous
    *
    * @return boolean
    */
   public boolean onAmbiguous() {
      PROMPT ambiguous = PROMPT.getAmbiguous(asm, this);
      if (ambiguous != null) {
         play(ambiguous);
      }
      // It returns true only when no ambiguity prompt was found to play.
      return (ambiguous == null);
   }

   /**
    * onError
    *
    * @return boolean
    */
   public boolean onError() {
      playPrompt("error");
      return false;
   }

   /**
    * onExit
    */
   public final boolean onExit() {
      // A failing exit prompt is only logged, so isRunning is still set to false.
      try {
         playPrompt("exit");
      }
      catch (Throwable t) {
	   log.exception(asm.log, this, "onExit", t);
      }
      return asm.isRunning = false;
   }

   /**
    * onCancel
    *
    * @return boolean
    */
   public boolean onCancel() {
      playPrompt("cancel");
   	// User data is kept, while state and prompt counts are cleared.
   	clear(false);
      return false;
   }

   /**
    * onExceedPromptCount, called when the prompt count has been exceeded.
    * The default returns true.
    *
    * @return boolean
    */
   public boolean onExceedPromptCount() {
      return true;
   }

   /**
    * onFieldFilled
    *
    * @param field FIELD
    * @return boolean
    */
   public boolean onFieldFilled(FIELD field) {
      playPrompt();
      return true;
   }

   /**
    * onFieldFocus
    *
    * @param field FIELD
    * @return boolean
    */
   public boolean onFieldFocus(FIELD field) {
      playPrompt();
      return true;
   }

   /**
    * onFieldsFilled
    *
    * @return boolean
    */
   public boolean onFieldsFilled() {
     playPrompt();
     return true;
   }

   /**
    * onFieldsOk
    *
    * @return boolean
    */
   public boolean onFieldsOk() {
      playPrompt();
      return true;
   }

   /**
    * onFormCompleted
    */
   public void onFormCompleted() {
     playPrompt();
     // The form is cleared fully, including user data, after the completion prompt is fired.
     clear(true);
   }

   /**
    * onFormFocus
    *
    * @return boolean
    */
   public boolean onFormFocus() {
     playPrompt();
     return true;
   }

   /**
    * onFormLosingFocus
    *
    * @return boolean
    */
   public boolean onFormLosingFocus() {
     playPrompt();
     return true;
   }

   /**
    * playPrompt
    *
    */
   public void play() {
      playPrompt();
   }
   /**
    * playPrompt
    *
    * @param id String
    */
   public void play(String id) {
      playPrompt(id);
   }
   /**
    * playPrompt
    *
    * @param prompt PROMPT
    */
   public void play(PROMPT prompt) {
      play(prompt, "");
   }

   /**
    * playPrompt
    *
    * @param prompt PROMPT
    * @param type String
    */
   public void play(PROMPT prompt, String type) {
      String key = (prompt == null) ? "" : prompt.getPromptKey();
      XML appState = asm.getAppState();
      // The two true flags let get create event/generateprompt when it is missing. The type is set
      // before the key event fires, so handlers of that event see it.
      XML generatePrompt = appState.get(true,true,"event/generateprompt")[0];
      generatePrompt.set("type", type);
      asm.fire(null,"app/state/event/generateprompt/key", key);
   }

   /**
    * playPrompt
    *
    */
   public void playPrompt() {
      if (log.entry()) { log.entry(asm.log, this, "playPrompt", new Object[0] );}
      playPrompt("");
   }
   /**
    * playPrompt
    *
    * @param promptKey String
    */
   public void playPrompt(String promptKey) {
      if (log.entry()) { log.entry(asm.log, this, "playPrompt", new Object[]{promptKey} );}
      playPrompt(promptKey, "");
   }

   /**
    * playPrompt
    *
    * @param textOrMacro String
    */
   public void playPromptTextMacro(String textOrMacro) {
      XML appState = asm.getAppState();
      XML generatePrompt = appState.get(true,true,"event/generateprompt")[0];
      // This path is relative to the generateprompt node, so it writes a nested element rather
      // than the node's own type.
      generatePrompt.set("event/generateprompt/type", "");
      asm.fire(null,"app/state/event/generateprompt/key",textOrMacro);
   }

   /**
    * playPrompt
    *
    * @param promptKey String
    * @param type String
    */
   public void playPrompt(String promptKey, String type) {
      // The key is resolved against this form's node. An empty promptKey asks for the form's
      // default prompt key.
      String key = PROMPT.getPromptKey(node, promptKey);
      XML appState = asm.getAppState();
      XML generatePrompt = appState.get(true,true,"event/generateprompt")[0];
      generatePrompt.set("type", type);
      asm.fire(null,"app/state/event/generateprompt/key", key);
   }

   public void setFocusForm(String form) {
      NLUUtility.setFormFocus(asm, form, true);
   }
   
  /**
    * setFocusField
    *
    * @param field FIELD
    */
   public void setFocusField(FIELD field) {
      // set the focus field within the fields, but leave the current event in the same state.
      String eventName = NLUUtility.getCurrentEventName(node);
      // The current event is read before focus moves and restored afterwards, so moving focus does
      // not change which event is current.
      String eventId   = NLUUtility.getCurrentEventId(node);
      String fieldId   = NLUUtility.getCurrentEventFieldId(node);
      NLUUtility.setFocusField(asm, node, field.node);
      NLUUtility.updateCurrentEvent(node, eventName, eventId, fieldId);
   }

   /**
     * Returns a Map from each field id to the value of the given
     * attribute of that field.
     */
    public Map getFieldIdToAttributeValueMap(String attribute) {
	    return getFieldIdToAnyVariableMap(new FieldIdToAttributeValueMappingStrategy(attribute));
    }

   /**
     * Returns a Map from each field id to the value of that field.
     */
    public Map getFieldIdToFieldValueMap() {
	    return getFieldIdToAnyVariableMap(new FieldIdToValueMappingStrategy());
    }

    public Map getFieldIdToAnyVariableMap(MappingStrategy strategy) {
      Map map = new HashMap();
      FIELD[] fields = getFieldsArray();
      for (int i = 0; i < fields.length; i++) {
         map.put(fields[i].getId(), strategy.map(fields[i]));
      }
      return map;
    }

    /** The getEventArray method returns the child nodes whose
     * names start with "on".
     */
   private XML[] getEventArray() {
      return node.getChildrenStartingWith("on");
   }

   /**
     * From a string, getEventHandlerCallCount returns the number of times a
     * specified eventname was called.
     */
   public int getEventHandlerCallCount(String eventName) {
      // If no counter exists, the count is 0.
      return node.get("state/counter[" + eventName+"]",0);
   }

   /**
     * Stores count as the number of times the specified
     * eventName was called.
     */
   public void setEventHandlerCallCount(String eventName, int count) {
      // The counter node is created if it is missing, and each event name is stored as its own
      // attribute.
      XML[] counter = node.get(true,true,"state/counter");
      counter[0].set(eventName, "" + count);
   }

   public String toString() {
      return node.toString();
   }
   
   public void newplayPrompt(String idOrXpath) {
      // Null is treated as an empty id. Unlike the other prompt methods, this one passes asm as
      // the fire source.
      if (idOrXpath == null) idOrXpath = "";
      asm.fire(asm,"app/state/event/selectprompt/key", idOrXpath);
   }   

}
