/*
 * Turns a prompt key written to app/state/event/generateprompt/key into prompt text. The flow is
 * handleDOMChanged, then onAppStateEventGeneratePromptKey, which resolves the key against the
 * prompts tree (expandKey, expandGroups) and then expands parenthesised macros (expandPrompt,
 * getNextPromptSegment, expandMacro, expandVar). Top-level text is echoed into dom.buf, audio
 * pairs are gathered, and what was played is recorded under app/state so the next turn can
 * continue or rotate through prompts. Static state is shared across calls: typedMacroIdCache is
 * rebuilt on reloadPlugins, and audioList is recreated per generated prompt before expandMacro
 * appends to it. Typed macros are rendered by the nested list expander classes, which are reached
 * by reflection.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.engines.ClassifierResult;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.PROMPT;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.util.StringTokenizer;

public class PromptGeneratorPlugin implements com.ibm.nlu.asm.IPlugin {

    private static java.lang.StringBuffer buf = new java.lang.StringBuffer();
    /**
     * Comma-joined ids of every macro that has both an id and a type, rebuilt by onReloadPlugins.
     * expandPrompt tests a macro id against it by substring search. It stays empty until the first
     * reload.
     */
    private static String typedMacroIdCache = "";
    /**
     * Pairs of String[]{text, audio} for the prompt being generated. It is replaced with a new
     * list at the start of onAppStateEventGeneratePromptKey and appended to by expandMacro, so
     * expandMacro relies on that method having created it.
     */
    private static java.util.List audioList;
    /**
     * Used by expandGroups only, when a group has recycle="random".
     */
    private static java.util.Random random = new java.util.Random(
            System.currentTimeMillis());

    /**
     * Installs the list as the current list at most once per turn. If a current list exists and is
     * stamped with the same turn, it is kept. When both turns are missing, both read as -1 and the
     * existing list is also kept. The attribute name handed on is the lower-cased node name of the
     * first element. A null or empty list changes nothing.
     */
    protected static void createDefaultCurrentList(ASM asm, XML[] list) {
        if (list == null || list.length == 0) {
            return;
        }
        int turn = asm.node.get("app/state/event/turn", -1);
        XML currentList = NLUUtility.getCurrentList(asm);
        if ((currentList == null) || (turn != currentList.get("turn", -1))) {
            String attributeName = list[0].getNodeName().toLowerCase();
            NLUUtility.setCurrentList(asm,
                    wrapList("current-list", list), attributeName);
        }
    }

    public static XML wrapList(String nodeName, XML[] list) {
        // Builds a new element named nodeName and appends the given nodes as children in array
        // order; an empty array gives an empty element.
        XML node = new XML("<" + nodeName + "/>");
        for (int i = 0; i < list.length; i++) {
            node.appendChild(list[i]);
        }
        return node;
    }

    protected static XML getFormFocus(ASM doc) {
        // The first form under app whose state/focus is true; null when no form has focus.
        XML[] focusForm = doc.node.get("app/form[state.focus=true]");
        return focusForm.length > 0 ? focusForm[0] : null;
    }

    public void onReloadPlugins(ASM asm, XML node) {
        // Every macro element anywhere in the document that has both an id and a type contributes
        // its id to the cache.
        XML[] macros = asm.node.get("xpath://macro[@id and @type]");
        typedMacroIdCache = Util.createSegString(XML.getStringArray(macros,
                "id"), ",", true);
    }

    public void onAppStateEventGeneratePromptKey(ASM dom, XML node) {
        XML[] temp;
        Log.logExecutionPosition(dom.log);

        // The changed node is the key itself; its parent is the generateprompt element that holds
        // "key".
        node = node.getParent();
        String key = node.getString("key");
        // Only well-formed keys are expanded. Any other key, such as literal text with macros,
        // goes straight to expandPrompt unchanged.
        if (PROMPT.isWellFormedPromptKey(key)) {
            if (EVENT.isCurrentEvent(dom, "onHelp")) {
                PROMPT lastPromptNode = PROMPT.getPromptByLastPromptKey(dom);
                // During an onHelp event, a last prompt marked for help reuse supplies the key
                // instead of the requested one.
                if (lastPromptNode.isUseOnHelp()) {
                    // Use the key for the last prompt node
                    key = lastPromptNode.getPromptKey(true, true);
                }
            }
            // Expand key if 'group/prompt' notation used
            key = expandKey(dom, key);
            // expandKey signals failure in its return value: null when expandGroups found nothing,
            // "[tag:id]" when no node matched a segment, and "*tag:id*" when matching nodes exist
            // but none is filled. Each case stops generation here.
            if (key == null) { // syntax error
                Log.logError(dom.log,
                        "onAppStateEventGeneratePromptKey(): syntax error::PROMPT KEY="
                        + node.getString("key"));
                return;
            } else if (key.indexOf("[") > -1) { // unknown node
                Log.logError(dom.log,
                        "onAppStateEventGeneratePromptKey(): unknown node::PROMPT KEY="
                        + key);
                return;
            } else if (key.indexOf("*") > -1) { // failed filled expression
                Log.logError(dom.log,
                        "onAppStateEventGeneratePromptKey(): failed filled expression::PROMPT KEY="
                        + key);
                return;
            }
        }
        Log.logInfo(dom.log, "*** PROMPT: KEY=" + key);
        XML focusForm = getFormFocus(dom);
        XML currentField[] = null;
        if (focusForm != null) {
            currentField = focusForm.get("field[state.focus=true]");
        }
        // New list for this prompt; expandMacro adds one pair for every prompt that carries an
        // audio attribute.
        audioList = new java.util.ArrayList();
        // A key with no space and no parenthesis is wrapped as a single macro, e.g.
        // "form:a:prompt:p1" becomes "(form:a:prompt:p1)". Keys that already hold spaces or macros
        // are expanded as text. topFlag true makes top-level text echo into dom.buf, and an empty
        // key yields an empty prompt.
        String prompt = key.length() > 0 ? expandPrompt(
                dom,
                (key.indexOf(' ') == -1) && (key.indexOf('(') == -1) ? "(" + key
                        + ")" : key, focusForm,
                (currentField != null) && (currentField.length > 0) ? currentField[0]
                        : null, null, true)
                : "";
        if (audioList.size() > 0) {
            // The two true flags are relied on to yield the audio-segments node, since element 0
            // is read without a length check.
            temp = dom.node.get(true, true, "app/state/prompt/audio-segments");
            XML audioSegments = temp[0];

            for (int i = 0; i < audioList.size(); i++) {
                // Each pair becomes a segment element whose audio attribute is index 1 and whose
                // text is index 0. Segments are appended in the order expandMacro met the prompts.
                String[] textAndAudio = (String[]) audioList.get(i);
                audioSegments.appendChild(new XML("<segment audio='"
                        + textAndAudio[1] + "'>" + textAndAudio[0]
                        + "</segment>\n"));
            }
        }
        // The buffer is marked after all echoed text for this prompt has been appended, and before
        // the prompt is recorded.
        dom.buf.mark();
        recordPromptPlayed(dom, key, prompt);
    }

    /**
     * Removes the " T-E value T-E" markers added by annotateDataType by splitting on "-E" and
     * cutting the trailing word (the type name) from each segment. Example: "Pay  money-E $ 5
     * money-E now" splits into "Pay  money", " $ 5 money" and " now", giving "Pay " + "$ 5 " + "
     * now"; the fixes below then make "Pay $5 now". A prompt with no "-E" is returned unchanged. A
     * segment with no space is dropped.
     */
    protected static String cleanAnnotations(final String prompt) {
        String seperator = "-E";
        if (Util.segCount(prompt, seperator) == 1) {
            return prompt;
        }
        int len = Util.segCount(prompt, seperator);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String segment = Util.segStr(prompt, seperator, i);
            if (segment.lastIndexOf(' ') != -1) {
                if (i == len - 1) {
                    result.append(segment);
                } else {
                    result.append(segment.substring(0, segment.lastIndexOf(' '))
                            .trim()
                            + " ");
                }
            }
        }
        // Rejoins symbols that the marker spacing pulled apart: a space after "$", and spaces
        // before "%" and ",".
        String fixPrefixPostfix = Util.replace(result.toString(), "$ ", "$");
        fixPrefixPostfix = Util.replace(fixPrefixPostfix, " %", "%");
        fixPrefixPostfix = Util.replace(fixPrefixPostfix, " ,", ",");
        fixPrefixPostfix = Util.removeExtraSpaces(fixPrefixPostfix);
        return fixPrefixPostfix;
    }

    /**
     * Records prompt and prompt key played.
     * 
     * @param key
     *            the key used.
     * @param prompt
     *            the prompt text.
     */
    private void recordPromptPlayed(ASM dom, String key, String prompt) {
        // The group bookkeeping below is what lets expandGroups and expandKey resume after this
        // prompt on the next turn.
        XML node = null;
        if (PROMPT.isWellFormedPromptKey(key)) {
            node = NLUUtility.getNodeByPromptKey(dom, key);
        }
        if ((node != null) && node.getParent().is("group")) {
            XML group = node.getParent();
            XML[] prompts = group.get("prompt");
            int i;
            // Linear search for this prompt's position among the group's prompt children by id. If
            // nothing matches, i ends equal to prompts.length.
            for (i = 0; i < prompts.length
                    && !prompts[i].get("id", "").equals(node.get("id", "")); i++)
                ;
            int turn = dom.node.get("app/state/event/turn", 0);
            group.set("lastPlayed", Integer.toString(turn));
            group.set("lastPrompt", Integer.toString(i));
        }
        // An empty prompt leaves the accumulated text and the promptsPlayed record untouched.
        if (prompt.length() > 0) {
            XML[] temp = dom.node.get(true, true, "app/state");
            XML state = temp[0];
            // Both accumulators grow by one "|"-terminated entry per prompt; accum holds the
            // marker-free text and accum-annotated keeps the markers.
            state.set("prompt/accum",
                    state.getString("prompt/accum") + cleanAnnotations(prompt)
                    + "|");
            state.set("prompt/accum-annotated", state
                    .getString("prompt/accum-annotated")
                    + prompt + "|");
            int turn = state.get("event/turn", 0);
            XML promptXML;
            if (PROMPT.isWellFormedPromptKey(key)) {
                // One promptsPlayed entry per turn, and inside it one prompt entry per key.
                // Replaying a key in the same turn overwrites its type, text and path.
                temp = state.get(true, true,
                        "prompt/promptsPlayed[turn=" + turn
                        + "]");
                XML promptsPlayed = temp[0];
                temp = promptsPlayed.get(true, true, "prompt[key=" + key + "]");
                promptXML = temp[0];
                // The type is read from state/event/generateprompt/type relative to the document
                // node, as in expandKey. When empty, "event" is recorded.
                String type = dom.node
                        .get("state/event/generateprompt/type", "");
                if (type.length() > 0) {
                    promptXML.set("type", type);
                } else {
                    promptXML.set("type", "event");
                }
                promptXML.set("text", "" + prompt);
                if (node != null) {
                    promptXML.set("path", node.getPath());
                }
            }
            Log.logTrace(dom.log, prompt);
        }
    }

    public void handleDOMChanged(
            final com.ibm.nlu.asm.ASM dom,
            final com.ibm.nlu.asm.util.XML node,
            final String path
    ) {
        // Dispatch is by substring match on the changed path, and the key path is checked first.
        // Any path containing "reloadPlugins" rebuilds the typed-macro cache.
        if (path.indexOf("app/state/event/generateprompt/key") >= 0) {
            onAppStateEventGeneratePromptKey(dom, node);
        } else if (path.indexOf("reloadPlugins") > -1) {
            onReloadPlugins(dom, node);
        }
    }

    /**
     * Reads the count that setPromptCount stored in the previous turn. For example, a count
     * written at turn 5 is found when the current turn is 6. It returns 0 when the key and filled
     * expression have no entry.
     */
    public static int getPromptCount(ASM dom, String key, String filledExpr) {
        int turn = dom.node.get("app/state/event/turn", 0);
        int count = dom.node.get(
                "app/state/prompt/promptsPlayed[turn=" + (turn - 1)
                + "]" + "/prompt[key=" + key + "]" + "/filled[expr="
                + filledExpr + "]/count", 0);
        return count;
    }

    /**
     * Resolves a colon-separated key into a full path of tag:id pairs that ends at a playable
     * prompt, and stores the result in app/state/event/generateprompt/expandedkey. Form and field
     * pairs are matched first. Remaining segments are then walked without an event type, or a
     * typed child is picked with one. expandGroups adds the final choice. Keys that are well
     * formed and already contain "prompt:" are returned unchanged.
     */
    protected static String expandKey(ASM asm, String key) {
        Log.logTrace(asm.log, "expandKey:" + key);
        if (PROMPT.isWellFormedPromptKey(key) && key.indexOf("prompt:") > -1) {
            return key;
        }
        XML[] temp;
        XML node;

        temp = asm.node.get("prompts");
        // The walk starts at the first prompts element.
        node = temp[0];
        StringBuffer header = new StringBuffer();
        String postfix = null;
        // Number of leading key segments that name the form and field: 4 covers the
        // "form:a:field:b" of "form:a:field:b:x", 2 covers the "form:a" of "form:a:x", and 0 means
        // neither. The loop steps by two over tag/id pairs.
        int count = key.indexOf("field:") < 0 ? key.indexOf("form:") < 0 ? 0 : 2
                : 4;
        int index;
        // A form or field pair that matches descends and is added to the header. A pair that does
        // not match is skipped silently, but its two segments are still consumed.
        for (index = 0; index < count; index += 2) {
            String tag = Util.segStr(key, ":", index);
            String id = Util.segStr(key, ":", index + 1);
            XML[] childNodes = node.get(tag + "[id=" + id + "]");
            if (childNodes.length > 0) {
                node = childNodes[0];
                header.append(tag + ":" + id + ":");
            }
        }
        String type = asm.node.get("state/event/generateprompt/type", "");
        if (type.length() == 0) {
            count = Util.segCount(key, ":");
            for (; index < count; index++) {
                String id;
                String tag;
                String tagOrId = Util.segStr(key, ":", index);
                XML[] children = new XML[0];
                tag = id = null;
                // A segment starting with group or prompt, or an empty one (as in "::"), is
                // followed by the id. The tag is decided by what exists under the current node,
                // and a group wins when both a prompt and a group have that id. The tag written in
                // the key is only the fallback.
                if (tagOrId.startsWith("group") || tagOrId.startsWith("prompt")
                        || tagOrId.equals("")) {
                    tag = tagOrId;
                    id = Util.segStr(key, ":", ++index);
                    do {
                        tag = node.has("prompt[id=" + id + "]") ? "prompt"
                                : tag;
                        tag = node.has("group[id=" + id + "]") ? "group" : tag;
                        // An empty tag and empty id select the single child whose id starts with
                        // "#", which is the automatic id assigned in expandGroups.
                        if (tag.length() == 0 && id.length() == 0) { // same as the parent id
                            XML[] autoids = node.getChildrenByAttributeStartingWith(
                                    "id", "#");
                            if (autoids.length == 1) {
                                tag = autoids[0].getNodeName();
                                id = autoids[0].get("id", "");
                            }
                        }
                        // While no tag is found, the walk climbs one level and trims the header
                        // back to match. It stops at the root.
                        if (tag.length() == 0 && !node.is("root")) {
                            node = node.getParent();
                            header = new StringBuffer(Util.getLeftOf(header
                                    .toString(), ":", 3, ""));
                            if (header.length() > 0) {
                                header.append(":");
                            }
                        }
                    } while (tag.length() == 0 && !node.is("root"));
                    // Still no tag at the root gives the "[tag:id]" failure marker, with an empty
                    // tag.
                    if (tag.length() == 0) {
                        return header.append("[" + tag + ":" + id + "]")
                                .toString();
                    } else {
                        children = node.get(tag + "[id=" + id + "]");
                        if (children.length == 0) {
                            return header.append("[" + tag + ":" + id + "]")
                                    .toString();
                        }
                    }
                } else {
                    // A bare id segment matches any child whose id attribute equals it. The tag
                    // comes from the first match's node name.
                    id = tagOrId;
                    children = node.getChildrenByAttributeValue("id", id);
                    if (children.length == 0) {
                        return header.append("[group/prompt:" + id + "]")
                                .toString();
                    } else {
                        tag = children[0].getNodeName();
                    }
                }
                // The first filled candidate is chosen. If none is filled, the result is the
                // "*tag:id*" marker.
                int j = 0;
                for (; j < children.length; j++) {
                    if (NLUUtility.isPromptNodeFilled(asm, children[j])) {
                        break;
                    }
                }
                if (j >= children.length) {
                    return header.append("*" + tag + ":" + id + "*")
                            .toString();
                }
                node = children[j];
                header.append(tag + ":" + id + ":");
            }
            // doSkip true makes a final prompt node add nothing, so the key ends at it. A final
            // group gets one child picked.
            postfix = expandGroups(asm, node, true);
        } else {
            // Typed mode chooses among children whose type equals the event type. If this node was
            // played last turn, scanning resumes after its lastPrompt. For example, lastPlayed 4
            // at turn 5 with lastPrompt 1 starts at index 2. If none from there is filled, the
            // node itself goes to expandGroups.
            XML[] typedChildren = node.getChildrenByAttributeValue("type", type);
            int i = 0;
            if (node.get("lastPlayed", -1) == (asm.node.get("app/state/event/turn", 0) - 1)) {
                i = node.get("lastPrompt", -1) + 1;
            }
            for (; i < typedChildren.length; i++) {
                if (NLUUtility.isPromptNodeFilled(asm, typedChildren[i])) {
                    break;
                }
            }
            if (i < typedChildren.length) {
                node = typedChildren[i];
            }
            postfix = expandGroups(asm, node, false);
        }
        String resultingKey = null;
        // A null postfix means expandGroups found nothing. An empty postfix drops the header's
        // trailing colon, e.g. "form:a:prompt:p1:" becomes "form:a:prompt:p1".
        if (postfix == null) {
            resultingKey = null;
        } else if (postfix.length() == 0) {
            resultingKey = header.substring(0, header.toString().lastIndexOf(
                    ":"));
        } else {
            resultingKey = header + postfix;
        }
        asm.node.set("app/state/event/generateprompt/expandedkey", resultingKey);
        return resultingKey;
    }

    /**
     * Returns the tag:id path from node down to one chosen prompt, recursing through nested
     * groups. A prompt returns "" when doSkip is set, otherwise "prompt:id". Returns null when no
     * child can be chosen. doSkip only omits the node's own tag:id, and children are always
     * expanded with it off.
     */
    protected static String expandGroups(ASM dom, XML node, boolean doSkip) {
        if (node.getNodeName().equals("prompt")) {
            if (doSkip) {
                return "";
            } else {
                return "prompt:" + node.getString("id");
            }
        } else {
            XML[] children = node.getChildren();
            // recycle defaults to "last". Resume and random start apply only when the first child
            // is a prompt, and random always has a child to pick because the list is non-empty.
            String recycle = node.get("recycle", "last");
            int turn = dom.node.get("app/state/event/turn", 0);
            int i = 0;
            if (children.length > 0 && children[0].getNodeName().equals("prompt")) {
                if (node.get("lastPlayed", -1) == turn - 1) {
                    i = node.get("lastPrompt", -1) + 1;
                }
                if (recycle.equals("random")) {
                    i = random.nextInt(children.length);
                }
            }
            // The first scan finds the first filled child. The second scan then moves on from
            // there to the first child that is not expired, and that child is not rechecked for
            // being filled.
            for (; i < children.length; i++) {
                if (NLUUtility.isPromptNodeFilled(dom, children[i])) {
                    break;
                }
            }
            for (; i < children.length; i++) {
                if (!NLUUtility.isPromptNodeExpired(dom, children[i])) {
                    break;
                }
            }
            int j = 0;
            int jMax = 0;
            // When the scans run off the end, "last" reuses lastPrompt, and "rotate" searches from
            // index 0 through lastPrompt for a filled child. Example: three children with
            // lastPrompt 2 give jMax 3, and a filled child at index 0 gives i 0. Any other policy
            // yields null.
            if (i == children.length) {
                if (recycle.equals("last")) {
                    i = node.get("lastPrompt", 0);
                } else if (recycle.equals("rotate")) {
                    jMax = node.get("lastPrompt", 0) + 1;
                }
            }
            for (; j < jMax; j++) {
                if (NLUUtility.isPromptNodeFilled(dom, children[j])) {
                    i = j;
                    break;
                }
            }
            if (i < children.length) {
                // A child without an id gets "#" plus the current time in milliseconds, so the
                // returned path can name it.
                if (!children[i].has("id")) {
                    children[i].set("id", "#"
                            + Long.toString(System.currentTimeMillis()));
                }
                String postFix = expandGroups(dom, children[i], false);
                // The choice is recorded on the group before the child's result is checked, so
                // even a null result updates lastPrompt and lastPlayed.
                node.set("lastPrompt", Integer.toString(i));
                node.set("lastPlayed", Integer.toString(turn));
                if (postFix == null) {
                    return null;
                }
                if (doSkip) {
                    return postFix;
                }
                // Each group level prefixes its own "name:id:", e.g. "group:g1:prompt:p2".
                return node.getNodeName() + ":" + node.get("id", "") + ":"
                        + postFix;
            } else {
                return null;
            }
        }
    }

    /**
     * Looks up a macro node, first within the current form, then globally.
     *
     * @param dom <code>ASM</code> instance.
     * @param key <code>String</code> macro id.
     * @param currentForm <code>XML</code> for the form, may be null.
     *
     * @return <code>XML</code> macro node, or null if none is found.
     */
    protected static XML getMacroNode(ASM dom, String key, XML currentForm) {
        XML node = null;
        if (currentForm != null) {
            XML[] nodes = dom.node.get("prompts/form["
                    + "id=" + currentForm.getString("id") + "]" + "/macro[id="
                    + key + "]");
            if (nodes.length > 0) {
                node = nodes[0];
            }
        }
        if (node == null) {
            XML[] nodes = dom.node.get("prompts/macro[id=" + key + "]");
            if (nodes.length > 0) {
                node = nodes[0];
            }
        }
        // A form-level macro shadows a global one with the same id, and only the first match at
        // each level is used.
        return node;
    }

    /**
     *
     * @param dom <code>ASM</code> instance.
     * @param currentForm <code>XML</code> for the form
     * @param currentField <code>XML</code> for the field used for expression
     * variable substitution.
     * @param key <code>String</code> with macro-embedded prompt.
     *
     * @return <code>String</code> with all prompt macros expanded.
     */
    protected static String expandMacro(ASM dom, String key, XML currentForm,
            XML currentField, XML currentData, boolean topFlag) {
        Log.logTrace(dom.log, "Expanding macro::" + key);

        // Resolves one macro id or prompt key to text. A data value is tried first, then a macro
        // node, then a prompt key. The count then picks which prompt to use, limits and expiry are
        // applied, and the text is rendered either directly or by a typed expander.
        String originalKey = key;
        XML data[] = expandVar(dom, key, currentForm, currentField, currentData);
        // If the key names an attribute or text node, its value is returned, annotated by data
        // type, so a data name takes precedence over a macro of the same name.
        if (data != null && data.length > 0) {
            if (data[0].isAttribute()) {
                return annotateDataType(dom, data[0], key,
                        ((org.w3c.dom.Attr) data[0].node).getNodeValue());
            } else if (data[0].isText()) {
                return annotateDataType(dom, data[0], key,
                        ((org.w3c.dom.Text) data[0].node).getNodeValue());
            }
        }

        XML[] temp = dom.node.get("prompts");
        XML node;
        XML[] myprompts = null;
        XML myprompt;
        // Plain ids, with no colon and no '<', are looked up as macros.
        if (key.indexOf(':') < 0 && key.indexOf('<') < 0) {
            node = getMacroNode(dom, key, currentForm);
            // An untyped macro with a data-node rebinds currentData for its expansion. A single
            // non-attribute match becomes the data; otherwise the parent of the first match is
            // used. An empty data-node or no match returns the macro's empty-text.
            if (node != null && node.has("data-node") && ! node.has("type")) {
                String datanode = node.get("data-node", "");
                XML[] vars = datanode.length() == 0 ? new XML[0]
                        : expandVar(dom, datanode, currentForm, currentField,
                        currentData);
                if (vars.length == 0) {
                    return node.get("empty-text", "");
                }
                currentData = vars.length == 1 && !vars[0].isAttribute() ? vars[0]
                        : vars[0].getParent();
            }
            myprompts = node == null ? null : new XML[]{node};
        }
        if (myprompts == null) {
            // Not a macro, so the key is treated as a prompt key. If it does not resolve, it is
            // retried as the focused form's current event key + "::" + key, which needs a form
            // with focus. The candidates are the prompt children of the resolved node.
            myprompt = PROMPT.isWellFormedPromptKey(key) ? NLUUtility.getNodeByPromptKey(
                    dom, expandKey(dom, key)) : null;
            if (myprompt == null) {
                key = expandKey(dom, NLUUtility.getCurrentEventKey(dom.node
                        .get("app/form[state.focus=true]")[0])
                        + "::" + key);
                myprompt = NLUUtility.getNodeByPromptKey(dom, key);
                if (myprompt != null) {
                    myprompts = new XML[]{myprompt};
                }
            } else {
                myprompts = new XML[]{myprompt};
            }
            if (myprompts != null && myprompts.length > 0) {
                java.util.List promptList = new java.util.ArrayList();
                for (int i = 0; i < myprompts.length; i++) {
                    XML[] tempPrompts = myprompts[i].get("prompt");
                    for (int j = 0; j < tempPrompts.length; j++) {
                        promptList.add(tempPrompts[j]);
                    }
                }
                myprompts = (XML[]) promptList.toArray(new XML[promptList.size()]);
            }
            // Last fallback is a macro under the current form, which requires currentForm to be
            // non-null here.
            if (myprompts == null || myprompts.length == 0) {
                String formName = currentForm.getString("id");
                myprompts = dom.node.get("prompts/form[id=" + formName
                        + "]/macro[id=" + key + "]");
            }
        }
        if (myprompts == null || myprompts.length == 0) {
            // Nothing found, so the key is returned verbatim; unknown macros appear as their id
            // without parentheses.
            return originalKey;
        }

        String filledExpr = myprompts[0].get("filled", "");
        // Plain ids start from 0. Keys read the count stored in the previous turn for this key and
        // filled expression.
        int count = key.indexOf(":") < 0 ? 0 : getPromptCount(dom, key,
                filledExpr);
        // The count advances each turn, so a key played second last turn plays third now. When a
        // stored count exists and the dialogue is returning from a digression, it is kept, so the
        // same prompt is replayed.
        if (count == 0
                || !dom.node.get("app/state/return_from_digression", false)) {
            count++;
        }
        XML promptParent = myprompts[0].getParent();
        // Precedence makes this (count > 1 and parent never played) or timesPlayed still 0. A
        // parent with timesPlayed 0 always restarts at the first prompt.
        if (count > 1 && promptParent.get("lastPlayed", "-1").equals("-1")
                || promptParent.get("timesPlayed", "0").equals("0")) {
            count = 1;
        }

        boolean isMax = (promptParent != null)
                && promptParent.getString("exceedpromptcount").equalsIgnoreCase(
                "MAX");
        // The limit is exceeded in three cases. With MAX, the count passes the number of
        // candidates, or a rotating group has played at least as many times as it has prompts with
        // this filled expression. Without MAX, the count passes the numeric exceedpromptcount,
        // which defaults to 1000000.
        if ((isMax && count > myprompts.length)
                || (isMax
                && promptParent != null
                && promptParent.is("group")
                && promptParent.get("recycle", "").equals("rotate")
                && promptParent.get("timesPlayed", 0) >= promptParent
                .get("prompt[filled=" + filledExpr + "]").length)
                || ((!isMax)
                && promptParent != null
                && count > promptParent.get("exceedpromptcount", 1000000))) {
            Log.logWarning(dom.log,
                    "Prompt count exceeds prompts available for key:" + key);
            temp = dom.node.get(true, true, "app/state/event/exceedpromptcount");
            XML promptCount = temp[0];

            // ignoreevent is preset to true before firing, so handlers of the exceedpromptcount
            // event can clear it or disable do-events to suppress the prompt.
            promptCount.set("count", "" + count);
            promptCount.set("key", key);
            promptCount.set("ignoreevent", "true");
            XML form = NLUUtility.getFormFocus(dom);
            (new PROMPT(NLUUtility.getNodeByPromptKey(dom, key)))
                    .setExceedPromptCount(dom.node.get("app/state/event/turn",
                    0));
            dom.fire(null, "app/state/event/exceedpromptcount", null);
            // The focused form's current event is rolled back after the event fires. Returning ""
            // happens when do-events was false (it is re-enabled) or when ignoreevent was cleared;
            // otherwise counting restarts at 1.
            NLUUtility.rollbackCurrentEvent(form);
            if (!form.get("state/do-events", true)) {
                form.set("state/do-events", "true");
                return "";
            }
            if (!promptCount.get("ignoreevent", true)) {
                return "";
            }
            count = 1;
        }
        // Wraps past the last candidate, e.g. three prompts and count 4 play the first prompt
        // again.
        if (count > myprompts.length) {
            count = 1;
        }

        // Stored under the current turn for getPromptCount to read on the next turn.
        setPromptCount(dom, key, filledExpr, count);

        boolean bExpired = false;

        int expire = Integer.MIN_VALUE;
        // expire comes from the prompt or its parent, and a value of 0 or less disables it. The
        // key's '/', '[', ']' and '=' become '_' so it fits inside the predicate. Example with
        // expire 2: plays at counter 0 and 1 raise it to 1 and 2, and the third request returns
        // "".
        int expireAttribute = myprompts[0].has("expire") ? myprompts[0].get(
                "expire", -1) : myprompts[0].getParent().get("expire", -1);
        if (expireAttribute > 0) {
            XML expireXML = dom.node.get(true, true,
                    "app/state/prompt/expiretable/expire" + "[key="
                    + key.replace('/', '_').replace('[', '_').replace(
                    ']', '_').replace('=', '_') + "]")[0];
            expire = expireXML.get("count", 0);
            if (expire >= expireAttribute) {
                return "";
            }
            expireXML.set("count", ++expire + "");
        }

        // The prompt's override-reco-context, or its parent's, is handed to setFeedback before the
        // text is rendered.
        String overrideRecoContext = myprompts[0].has("override-reco-context") ? myprompts[0].get(
                "override-reco-context", "") : myprompts[0].getParent().get(
                "override-reco-context", "");
        if (overrideRecoContext.length() > 0) {
            NLUUtility.setFeedback(dom, overrideRecoContext);
        }

        XML[] generateprompt = dom.node.get("app/state/event/generateprompt");
        XML generatepromptNode = generateprompt[0];
        // use is forced to "text", so the markup variant is "text" + language + source, e.g. lang
        // "_es_US" and source "ivr" give "text_es_US_ivr". The default language "_en_US" adds
        // nothing, and an empty variant falls back to plain "text".
        generatepromptNode.set("use", "text");
        String use = generatepromptNode.getString("use");

        String source = dom.node.get("app/state/source", "");
        if (source.length() > 0) {
            source = "_" + source;
        }

        String lang = dom.node.get("app/state/lang", "_en_US");
        if (lang.equalsIgnoreCase("_en_US")) {
            lang = "";
        }

        String text = myprompts[count - 1].getMarkup(use + lang + source);
        if (text.length() == 0) {
            text = myprompts[count - 1].getMarkup(use);
        }
        String promptType = myprompts[count - 1].getString("type");
        // A type other than "ambiguous" selects a renderer. A dotted name is used as a class name;
        // otherwise it names a nested class of this one, e.g. "ListPromptExpander". Its static
        // expandPrompt receives these seven arguments. On any exception the trace is printed and
        // the unexpanded markup is kept.
        if (promptType.length() > 0 && !promptType.equalsIgnoreCase("ambiguous")) {
            Class clazz;
            String macroClassName = null;
            if (promptType.indexOf(".") > -1) {
                macroClassName = promptType;
            } else {
                macroClassName = (promptGeneratorPluginClass == null ? promptGeneratorPluginClass = classForName("com.ibm.nlu.asm.plugin.PromptGeneratorPlugin")
                        : promptGeneratorPluginClass).getName()
                        + "$" + promptType;
            }
            try {
                clazz = Class.forName(macroClassName);
                text = (String) Util.runMethod(clazz, "expandPrompt",
                        new Object[]{dom, myprompts[count - 1], text,
                            currentForm, currentField, currentData,
                            topFlag ? Boolean.TRUE : Boolean.FALSE});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Plain-id macros expand without echo because expandPrompt echoes their result itself.
            // Prompt keys with a colon echo while they expand.
            if (key.indexOf(":") < 0) {
                text = expandPrompt(dom, text, currentForm, currentField,
                        currentData, false);
            } else {
                text = expandPrompt(dom, text, currentForm, currentField,
                        currentData, true);
            }
        }

        // lastCountTurn limits the group's timesPlayed to one increment per turn, however many of
        // its prompts expand.
        if (promptParent != null
                && promptParent.is("group")
                && ! promptParent.get("lastCountTurn", "").equals(
                dom.node.get("app/state/event/turn", ""))) {
            promptParent.set("lastCountTurn", dom.node.get(
                    "app/state/event/turn", ""));
            int timesPlayed = promptParent.get("timesPlayed", 0) + 1;
            promptParent.set("timesPlayed", Integer.toString(timesPlayed));
        }

        // The audio attribute is macro-expanded without echo and paired with the final text.
        String audio = myprompts[count - 1].getString("audio");
        if (audio.length() > 0) {
            audio = expandPrompt(dom, audio, currentForm, currentField,
                    currentData, false);
            audioList.add(new String[]{text, audio});
        }

        return text;
    }

    protected static String expandScope(String varName) {
        // A leading "." means "current": expandVar then looks only in currentData.
        if (varName.startsWith(".")) {
            return "current";
        } else {
            return "";
        }
    }

    /**
     * Process variables names which may be prepended with a period (.)
     *
     * @param varName <code>String</code> with optional prepended
     * period(.).
     *
     * @return <code>String</code> with the prepended period(.) removed.
     */
    protected static String getWithoutScope(String varName) {
        if (varName.startsWith(".")) {
            return Util.getRightOf(varName, ".");
        } else {
            return varName;
        }
    }

    /**
     * Process variables names which may begin with the ".name.name.name"
     * syntax.
     *
     * @param varName <code>String</code> with optional prepended
     * ".name.name.name"
     *
     * @return <code>String</code> with the prepended shortcut expanded.
     */
    protected static String expandShortcut(String varName) {
        return expandShortcut(varName, false);
    }

    protected static String expandShortcut(String varName, boolean usingXpath) {
        if (varName.indexOf('.') < 0) {
            return varName;
        }
        StringBuffer var = new StringBuffer();

        String tmpStr;
        StringTokenizer pathTokenizer = new StringTokenizer(varName, "/");

        String shortcut = pathTokenizer.nextToken();
        // Everything after the first '/' is kept as a suffix. It is dropped when the shortcut ends
        // at a field's state.
        String path = varName.substring(shortcut.length(), varName.length());

        StringTokenizer shortcutTokenizer = new StringTokenizer(shortcut, ".");
        String token = shortcutTokenizer.nextToken();

        if (token.equalsIgnoreCase("app")) {
            var.append("app");
        } else {
            if (usingXpath) {
                var.append("app/form" + "[@id='" + token + "']");
            } else {
                var.append("app/form" + "[id=" + token + "]");
            }
        }

        while (shortcutTokenizer.hasMoreTokens()) {
            token = shortcutTokenizer.nextToken();

            if (token.equalsIgnoreCase("data")) {
                var.append("/" + token);
            } else if (shortcutTokenizer.hasMoreTokens()) {
                if (usingXpath) {
                    var.append("/field[@id='" + token + "']");
                } else {
                    var.append("/field[id=" + token + "]");
                }
            } else {
                if (usingXpath) {
                    var.append("/field[@id='" + token + "']/" + "state");
                } else {
                    var.append("/field[id=" + token + "]/" + "state");
                }
            }
        }
        tmpStr = var.toString();
        if (tmpStr.endsWith("state")) {
            // A name ending in list-length reads the field's list length instead of its text.
            if (varName.endsWith("list-length")) {
                var.append("/value/list-length");
            } else {
                var.append("/value/text");
            }
        } else {
            var.append(path.length() > 0 ? path : "/value");
        }

        return var.toString();
    }

    /**
     * Processes data with variable references using xpath variable syntax.
     *
     * @param dom <code>ASM</code> instance.
     * @param var <code>String</code> with the variable reference.
     * @param currentForm <code>XML</code> for the form.
     * @param currentField <code>XML</code> field used for filled expression
     * variable substitution.
     * @param currentData <code>XML</code> data node used for relative references.
     *
     * @return <code>XML</code> reference to the data variable.
     */
    protected static XML[] expandVar(ASM dom, String var, XML currentForm,
            XML currentField, XML currentData) {
        // The scope prefix is removed before lookup, but the scope still decides below where
        // lookup may go.
        String scope = expandScope(var);
        if (scope.length() > 0 ) {
            var = getWithoutScope(var);
        }
        // Names without a colon first have embedded macros expanded, without echo, so a variable
        // name can be built from other values.
        if (var.indexOf(':') < 0 ) {
            var = expandPrompt(dom, var, currentForm, currentField, currentData, false);
        }
        var = expandShortcut(var);
        Log.logTrace(dom.log, "Expanding var=" + var);
        // "TARGETn", exactly seven characters, yields the action of the n-th classifier result
        // (counting from 1) as a dummy attribute. With fewer results, normal lookup continues.
        if (var.length() == 7 && var.indexOf("TARGET") == 0) {
            int target = Util.val(""
                    + var.charAt(6));
            ClassifierResult results[] = dom.getContext()
                    .getClassifier().getResponse().getResults();
            if (results.length >= target) {
                return new XML("<dummy " + var + "=\""
                        + results[target - 1].getAction() + "\"/>").get(var);
            }
        }
        // Bare "list-length" with currentData counts the data node's children.
        if (var.equals("list-length") && currentData != null) {
            return new XML("<dummy list-length='"
                    + currentData.getChildren().length + "'/>")
                    .get("list-length");
        }
        // Lookup order is currentData, then the form's data subtree, then the whole document, each
        // with any "/list-length" suffix stripped. A "current" scope stops after the first step
        // and returns an empty array rather than null.
        XML[] data = null;
        if (currentData != null) {
            data = currentData.get(Util.segStr(var, "/list-length", 0));
        }
        if (scope.equals("current") ) {
            if (data == null) {
                return new XML[0];
            } else {
                return data;
            }
        }

        if ( (data == null || data.length == 0) && currentForm != null) {
            data = currentForm.get("data/" + Util.segStr(var, "/list-length", 0));
        }

        if (data == null || data.length == 0) {
            data = dom.node.get(Util.segStr(var, "/list-length", 0)); // must be xpath expression
        }
        // The suffix form replaces the matches by their count, e.g. "accounts/item/list-length"
        // with three matches gives list-length='3'. Since the result is then non-empty, the NLU
        // fallback is skipped.
        if (var.endsWith("/list-length")) {
            data = new XML("<dummy list-length='" + data.length + "'/>")
                    .get("list-length");
        }
        // Last resort for names without a predicate: an NLU attribute/value pair with that
        // attribute. The value's &, < and ' are escaped so it can sit in a single-quoted attribute
        // of a dummy element.
        if ((data == null || data.length == 0) && var.indexOf('[') < 0) {
            XML[] avs = dom.node
                    .get("app/state/nlu-context/ave/av" + "[attribute=" + var
                    + "]");
            if (avs.length > 0) {
                data = new XML("<dummy " + avs[0].get("attribute", "") + "='"
                        + Util.replace(Util.replace(Util.replace(avs[0].get("value", ""),
                                "&", "&amp;"), "<", "&lt;"), "'", "&apos;") + "'/>")
                        .get(avs[0].get("attribute", ""));
            }
        }
        return data;
    }

    /**
     * Expands prompt macros (using parentheses) into text.
     *
     * @param dom <code>ASM</code> instance.
     * @param prompt <code>String</code> with macro-embedded prompt.
     * @param currentField <code>XML</code> field used for for filled expression
     * variable substitution.
     *
     * @return <code>String</code> with all prompt macros expanded.
     */
    protected static String expandPrompt(ASM dom, String prompt,
            XML currentForm, XML currentField, XML currentData, boolean topFlag) {
        Log.logTrace(dom.log, "Expanding prompt::" + prompt);

        String text;
        StringBuffer result = new StringBuffer();
        int nestedMacro;
        String macroText;
        // Segments alternate between literal runs and balanced parenthesised macros until the
        // prompt is consumed.
        while ((text = getNextPromptSegment(prompt)).length() > 0) {
            prompt = prompt.substring(text.length());

            if (text.indexOf("(") == 0) {
                // Remove parens from the macro ID, then call
                // expandMacro() to process it.
                text = text.substring(1, text.length() - 1);
                boolean isTypedMacro;
                // Inner macros are expanded first and become part of the outer id. For example,
                // "(a(b))" strips to "a(b)", which expands to "a" followed by b's text, and the
                // result is then looked up as a macro.
                nestedMacro = text.indexOf("(");
                if (nestedMacro > -1) {
                    text = expandPrompt(dom, text, currentForm, currentField,
                            currentData, false);
                }
                // Substring test against the comma-joined cache, so an id that is part of a longer
                // typed id also counts as typed. Only typed macros receive the caller's topFlag,
                // and they echo through their own nested expansion.
                isTypedMacro = typedMacroIdCache.indexOf(text) > -1;
                macroText = expandMacro(dom, text, currentForm, currentField,
                        currentData, isTypedMacro ? topFlag : false);
                result.append(macroText);
                if (text.indexOf(":") < 0 && topFlag && !isTypedMacro) {
                    // don't echo prompts directly selected
                    // like:form:skyscore::prompt::p1
                    dom.buf.append(macroText);
                }
            } else {
                result.append(text);
                if (topFlag) {
                    dom.buf.append(text);
                }
            }
        }
        // Collapses doubled punctuation where a macro's text ends in "." and the literal continues
        // with ".", "?" or "!". dom.buf keeps the text from before this replacement.
        return Util.replace(Util.replace(Util.replace(result.toString(), "..",
                "."), "?.", "?"), "!.", "!");
    }

    public static String getNextPromptSegment(String prompt) {
        // Returns the leading segment. At '(' it runs to the matching ')' counting nesting, or to
        // the end if unbalanced. With no '(' it returns the whole string; otherwise it returns the
        // text before the first '('. Example: "Hi (name), bye" gives "Hi ", then "(name)", then ",
        // bye". An empty prompt gives "", which ends the caller's loop.
        int index = prompt.indexOf('(');
        if (index == 0) {
            char c;
            int nestingLevel = 1;
            int end = 1;
            while (nestingLevel > 0 && prompt.length() > end) {
                c = prompt.charAt(end++);
                if (c == '(') {
                    nestingLevel++;
                }
                if (c == ')') {
                    nestingLevel--;
                }
            }
            return prompt.substring(0, end);
        } else if (index == -1) {
            return prompt;
        } else {
            return prompt.substring(0, index);
        }
    }

    protected static String annotateDataType(final ASM dom, XML node,
            final String path, final String data) {
        String[] nameList = null;
        String[] types = null;
        java.util.Map dataTypeMap = null;
        // " & " becomes " and " whether or not a type is found.
        String result = Util.replace(data, " & ", " and ");
        dataTypeMap = (java.util.Map) dom
                .getCachedObject("PromptGeneratorPlugin_dataTypeMap");

        // The name-to-type map is built once per ASM and then cached. Each comma-separated name in
        // a name-list maps to the type at the same index, so name-list and type entries must pair
        // up in order.
        if (dataTypeMap == null) {
            nameList = dom.node
                    .getStringArray("prompts/dataTypeMappings/map/name-list");
            types = dom.node.getStringArray("prompts/dataTypeMappings/map/type");

            dataTypeMap = new java.util.HashMap();
            for (int i = 0; i < nameList.length; i++) {
                for (int j = 0; j < Util.segCount(nameList[i], ","); j++) {
                    dataTypeMap.put(Util.segStr(nameList[i], ",", j), types[i]);
                }
            }
            dom.setCachedObject("PromptGeneratorPlugin_dataTypeMap", dataTypeMap);
        }
        // The node's full path is tried before its simple path, with the most specific suffix
        // matching first. The result " T-E value T-E" is the form cleanAnnotations strips.
        String type = matchDataAnnotationPath(dataTypeMap, node.getPath());
        if (type == null) { // try the non-contextualized
            type = matchDataAnnotationPath(dataTypeMap, node.getSimplePath());
        }

        return type == null ? result : " "
               + type + "-E" + " " + result
               + " " + type + "-E";
    }

    private static String matchDataAnnotationPath(java.util.Map dataTypeMap,
            String pathToMatch) {
        // Drops one leading segment per pass, e.g. "a/b/c", then "b/c", then "c". Returns null
        // once a single segment fails.
        while (true) {
            final String type = (String) dataTypeMap.get(pathToMatch);
            if (type != null) {
                return type;
            }
            if (pathToMatch.indexOf('/') < 0) {
                break;
            }
            pathToMatch = pathToMatch.substring(pathToMatch.indexOf('/') + 1);
        }
        return null;
    }

    public static void setPromptCount(ASM dom, String key, String filledExpr,
            int count) {
        int turn = dom.node.get("app/state/event/turn", 0);
        // Written under the current turn, keyed by prompt key and filled expression, so
        // getPromptCount reads it back on the next turn.
        dom.node.set(
                "app/state/prompt/promptsPlayed[turn=" + turn + "]"
                + "/prompt[key=" + key + "]" + "/filled[expr="
                + filledExpr + "]/count", "" + count);
    }

    /**
     * Loaded on first use in expandMacro to build nested expander class names of the form
     * outer$Type.
     */
    private static Class promptGeneratorPluginClass;

    static Class classForName(String className) {
        try {
            // A checked ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Renderer for macros of type ListPromptExpander. expandMacro reaches its static expandPrompt
     * by reflection with seven arguments, so that signature has to stay.
     */
    public static class ListPromptExpander {

        public ListPromptExpander() {
            super();
        }

        public static String expandPrompt(ASM asm, XML macro, String prompt,
                XML currentForm, XML currentField, XML currentData,
                Boolean topFlag) {
            // The macro's data-node is resolved with the caller's context to get the list
            // elements.
            XML[] list = expandVar(asm, macro.getString("data-node"),
                    currentForm, currentField, currentData);
            return expandList(asm, macro, prompt, currentForm, currentField,
                    currentData, list, topFlag);
        }

        /**
         * Each "[plural/singular]" becomes its singular part when listLength is 1 and its plural
         * part otherwise, e.g. "[accounts/account]" gives "account" for 1 and "accounts" for 0 or
         * 3. Text after the last complete pair is copied unchanged.
         */
        protected static String expandPluralSingular(int listLength, String prompt) {
            int start, end, i = 0;
            StringBuffer newPrompt = new StringBuffer();
            while (i < prompt.length()
                    && (start = prompt.indexOf('[', i)) != -1
                    && (end = prompt.indexOf(']', i)) != -1) {
                newPrompt.append(prompt.substring(i, start));
                newPrompt.append(Util.segStr(
                        prompt.substring(start + 1, end),
                        "/", listLength == 1 ? 1 : 0));
                i = end + 1;
            }
            newPrompt.append(prompt.substring(i));
            return newPrompt.toString();
        }

        protected static String expandList(ASM asm, XML macro, String prompt,
                XML currentForm, XML currentField, XML currentData,
                XML list[], Boolean topFlag) {
            // Publishes the list as this turn's current list unless one was already set this turn.
            PromptGeneratorPlugin.createDefaultCurrentList(asm, list);

            StringBuffer result = new StringBuffer();
            // Only an empty list whose macro actually has an empty-text attribute uses it;
            // otherwise an empty list renders just the prefix and postfix.
            if (list.length == 0
                    && ((org.w3c.dom.Element) macro.node).hasAttribute("empty-text")) {
                return PromptGeneratorPlugin.expandPrompt(asm,
                        macro.getString("empty-text"), currentForm,
                        currentField, currentData, topFlag);
            }
            String conjunction = macro.getString("conjunction");

            prompt = expandPluralSingular(list.length, prompt);

            if (prompt.indexOf("(list-length)") >= 0) {
                // The count comes from the list-length variable, evaluated against the list
                // wrapped in a "list" element, or against currentData when the list is empty.
                prompt = Util.replace(prompt, "(list-length)",
                        PromptGeneratorPlugin.expandMacro(asm, "list-length",
                        currentForm, currentField, list.length > 0 ? PromptGeneratorPlugin.wrapList("list", list)
                        : currentData, topFlag));
            }
            // Text before and after "(list-item)" is expanded once with the caller's data. The
            // items replace the marker.
            String macroPrefix = Util.getLeftOf(prompt, "(list-item)");
            macroPrefix = PromptGeneratorPlugin.expandPrompt(asm, macroPrefix, currentForm,
                    currentField, currentData, topFlag);

            String macroPostfix = Util.getRightOf(prompt, "(list-item)");
            macroPostfix = PromptGeneratorPlugin.expandPrompt(asm, macroPostfix, currentForm,
                    currentField, currentData, topFlag);

            String listItem = macro.getString("list-item");
            // Items are rendered only when the prompt mentions list-item and the macro has a
            // non-empty list-item template.
            for (int i = 0; prompt.indexOf("list-item") >= 0 && i < list.length
                    && listItem != null && listItem.length() > 0; i++) {
                // Plural choice uses position i+1, so only the first item's template takes the
                // singular form.
                StringBuffer buf = new StringBuffer(expandPluralSingular(i + 1,
                        listItem));

                // Separators go before items: ", " before every item after the first, plus the
                // conjunction before the last. Example with conjunction "and": three items give
                // "A, B, and C" and two give "A, and B".
                if (i > 0 && i == list.length - 1) {
                    buf.insert(0, conjunction + " ");
                }
                if (i > 0) {
                    buf.insert(0, ", ");
                }
                // Each item template is expanded with its own list element as currentData, so
                // relative names read that element.
                String item = PromptGeneratorPlugin.expandPrompt(asm, buf.toString(), currentForm,
                        currentField, list[i], topFlag);
                result.append(item);
            }
            prompt = macroPrefix + result + macroPostfix;
            return prompt;
        }
    }

    /**
     * Like ListPromptExpander, but with an index-node the list is narrowed to elements whose id
     * equals one of the index values.
     */
    public static class IndexedListPromptExpander extends ListPromptExpander {

        public IndexedListPromptExpander() {
            super();
        }

        public static String expandPrompt(ASM asm, XML macro, String prompt,
                XML currentForm, XML currentField, XML currentData,
                Boolean topFlag) {
            XML[] list = expandVar(asm, macro.getString("data-node"),
                    currentForm, currentField, currentData);
            if (((org.w3c.dom.Element) macro.node).hasAttribute("index-node")) {
                XML[] fieldValueXML = expandVar(asm, macro.getString("index-node"),
                        currentForm, currentField, currentData);
                // An index value is the attribute value when the match is an attribute, otherwise
                // the match's "text" child, with "" when that is absent.
                String[] fieldValues = new String[fieldValueXML.length];
                for (int i=0; i<fieldValues.length; i++) {
                    if (fieldValueXML[i].node instanceof org.w3c.dom.Attr) {
                        fieldValues[i] = ((org.w3c.dom.Attr) fieldValueXML[i].node).getValue();
                    } else {
                        fieldValues[i] = fieldValueXML[i].get("text", "");
                    }
                }
                java.util.List newList = new java.util.ArrayList();
                // List order is kept, and an element is added once for each index value equal to
                // its id. Index values ["a","a"] therefore list element a twice, and values
                // matching no id add nothing.
                for (int i=0; i<list.length; i++) {
                    for (int j=0; j<fieldValues.length; j++) {
                        if (fieldValues[j].equals(list[i].getString("id"))) {
                            newList.add(list[i]);
                        }
                    }
                }
                list = (XML[]) newList.toArray(new XML[newList.size()]);
            }
            return expandList(asm, macro, prompt, currentForm, currentField,
                    currentData, list, topFlag);
        }
    }
}
