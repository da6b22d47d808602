/*
 * Handles list selection. When a parse-list node changes, it reads the SELECT and optional
 * QUANTITY pairs of the first parse and marks items under app/state/selection/list as selected.
 * Only the selection words in the static set are accepted. Two further helpers map an ordinal word
 * to a value and shift a list's visible window; the shown handlers do not call them.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * A plugin that does basic list scrolling.
 *
 */
public class ListNavigatorPlugin implements IPlugin {
  /**
   * Filled by the static block with lower-case entries.
   */
  private static Set supportedSelections;

  public static boolean isSupportedSelection(String selection) {
    // Trimmed and lower-cased before lookup, as is the value then passed to select.
    return (supportedSelections.contains(selection.trim().toLowerCase()));
  }

  public static boolean isStartingSelection(String selection) {
    // A single digit such as "3" starts counting from the top of the list.
    return ((selection.length() == 1) && (Character.isDigit(selection.charAt(0))));
  }

  public static boolean isEndingSelection(String selection) {
    // Any text containing "last", such as "last-2", counts from the bottom.
    return (selection.toLowerCase().indexOf("last") >= 0);
  }

  public void handleDOMChanged(ASM dom, XML node, String path) {
    if (path.indexOf("app/state/parse-list") >= 0) {
      onAppContextParseList(dom, node);
    }
  }

  public void onAppContextParseList(ASM dom, XML parseList) {

    Log.logExecutionPosition(dom.log);

    XML[] parse = parseList.get("parse");

    if (parse.length == 0) {
      return;
    }

    // Exactly one SELECT pair is required; none or several leave the list unchanged.
    boolean select = parse[0].get("av[attribute=SELECT]").length == 1;

    if (!select) {
      return; // no select in this parse so there is nothing to do
    }

    String selection = parse[0].get("av[attribute=SELECT]/value", "");

    parse[0].get("av[attribute=QUANTITY]/value", "");
    // QUANTITY defaults to 1 and must parse as an integer.
    int quantity = parse[0].has("av[attribute=QUANTITY]/value") ? Integer.parseInt(parse[0].get("av[attribute=QUANTITY]/value", "")) : 1;

    if (!isSupportedSelection(selection)) {
      // response cannot be handled.
      Log.logError(dom.log, "ListNavigatorPlugin.onAppContextParseList(): Selection value " + selection + " is not supported");

      return;
    }

    select(dom, selection.trim().toLowerCase(), quantity);
  }

  protected String[] select(ASM asm, String selection, int quantity) {
    // Get a nodelist to all of the items
    XML[] items = asm.node.get("app/state/selection/list/item");

    // "none" is accepted but reaches no branch, so it only returns the names of items already
    // selected.
    if (selection.equals("all")) {
      // Mark all items as selected

      for (int i = 0; i < items.length; i++) {
        items[i].set("selected", "true");
      }

      // Return all items as selected
      return (asm.node.getStringArray("app/state/selection/list/item/name"));
    } else if (ListNavigatorPlugin.isStartingSelection(selection)) {
      // Example: "2" with quantity 2 selects indexes 1 and 2, stopping early at the end of the
      // list.
      int offset = Integer.parseInt(selection) - 1;

      for (int i = offset; i < (offset + quantity) && i < items.length; i++) {
        items[i].set("selected", "true");
      }
    } else if (ListNavigatorPlugin.isEndingSelection(selection)) {
      // The number after "-", taken by Util.segStr, moves the start back from the last item.
      // Example with 5 items: "last-1" gives offset 3, and quantity 2 gives depth 1, so indexes 3
      // and 2 are selected.
      int offset = items.length - 1 -
        ((Util.segStr(selection, "-", 1).length() > 0) ? Integer.parseInt(Util.segStr(selection, "-", 1)) : 0);
      int depth = offset - quantity;

      for (int i = offset; (i > -1) && (i > depth); i--) {
        items[i].set("selected", "true");
      }
    }

    // Return the selected items

    return (asm.node.getStringArray("app/state/selection/list/item[selected=true]/name"));
  }

  protected void selectNext(XML parse) {
  }

  /**
   * Picks the value of fieldValues to record. A QUANTITY value is used directly as the index.
   * Otherwise the SELECT word maps: "first" and "one" to 0, "last" to the final index, "middle" to
   * 1 only for exactly three values, and a number to one less than itself.
   */
  protected void select(ASM dom, XML parse, String fieldName, String[] fieldValues) {
    int quantity = parse.get("av[attribute=QUANTITY]/value", -1);

    if (quantity == -1) {
      String index = parse.getString("av[attribute=SELECT]/value");

      if (index.equals("first")) {
        quantity = 0;
      } else if (index.equals("last")) {
        quantity = fieldValues.length - 1;
      } else if (index.equals("one")) {
        quantity = 0;
      } else if (index.equals("middle")) {
        if (fieldValues.length != 3) {
          return;
        } else {
          quantity = 1;
        }
      } else {
        quantity = Util.val(index) - 1;
      }
    }

    // The chosen value is added to the parse as a new pair tagged with its creator.
    XML av = parse.appendChild("av");

    av.set("attribute", fieldName);
    av.set("value", fieldValues[quantity]);
    av.set("createdby", "ListNavigatorPlugin");
  }

  /**
   * Moves the window of the list named by app/state/currListPath by every NEXT and PREVIOUS
   * amount, then clamps both ends. Example: 10 items, window 0 to 10, NEXT 3 gives 3 to 13, stored
   * as 3 to 9.
   */
  protected void scrollList(ASM dom, XML[] avList) {
    String currListPath = dom.node.getString("app/state/currListPath");

    if (currListPath.equals("")) {
      return;
    }

    XML currList = dom.node.get(currListPath)[0];
    int listLen = currList.get("item").length;
    int startWindow = currList.get("startWindow", 0);
    int endWindow = currList.get("endWindow", listLen);

    for (int i = 0; i < avList.length; i++) {
      String attrib = avList[i].getString("attribute");
      int value = (int) avList[i].get("value", 0.0);

      if (attrib.equals("NEXT")) {
        startWindow += value;
        endWindow += value;
      } else if (attrib.equals("PREVIOUS")) {
        startWindow -= value;
        endWindow -= value;
      }
    }

    startWindow = (startWindow < 0) ? 0 : ((startWindow >= listLen) ? (listLen - 1) : startWindow);
    endWindow = (endWindow < 0) ? 0 : ((endWindow >= listLen) ? (listLen - 1) : endWindow);

    currList.set("startWindow", "" + startWindow);
    currList.set("endWindow", "" + endWindow);
  }

  static {
    supportedSelections = new HashSet();
    supportedSelections.add("all");
    supportedSelections.add("none");
    supportedSelections.add("1");
    supportedSelections.add("2");
    supportedSelections.add("3");
    supportedSelections.add("last");
    supportedSelections.add("last-1");
    supportedSelections.add("last-2");
  }
}
