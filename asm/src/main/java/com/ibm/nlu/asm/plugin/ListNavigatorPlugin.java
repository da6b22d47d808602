package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.HashSet;
import java.util.Set;

/**
 *********************************************************************************************
 * Marks items of the current selection list as selected, based on the SELECT and QUANTITY
 * attributes of the parse.
 * 
 */
public class ListNavigatorPlugin implements IPlugin {

	/**
	 * Holds the exact lowercase SELECT values this plugin acts on; any other value is logged and
	 * ignored before anything is selected.
	 */
	private static final Set supportedSelections = new HashSet();

	static {
		supportedSelections.add("all");
		supportedSelections.add("none");
		supportedSelections.add("1");
		supportedSelections.add("2");
		supportedSelections.add("3");
		supportedSelections.add("last");
		supportedSelections.add("last-1");
		supportedSelections.add("last-2");
	}

	/**
	 *****************************************************************************************************************************************************************
	 * Declare static variable
	 *****************************************************************************************************************************************************************
	 */
	private static final Log log = LogFactory.create(ListNavigatorPlugin.class);

	/**
	 *****************************************************************************************************************************************************************
	 * Methods
	 *****************************************************************************************************************************************************************
	 */
	public static boolean isSupportedSelection(String selection) {
		// Trims and lowercases the value so " All " and "LAST" still match; a null selection
		// throws here.
		selection = selection.trim().toLowerCase();
		if (supportedSelections.contains(selection)) {
			return true;
		}
		return false;
	}

	/**
	 * Supports selection values of "1," "2," and "3"
	 */
	public static boolean isStartingSelection(String selection) {
		// Only a single-digit string counts, so "1" to "9" pass this test, but only "1" to "3" get
		// past isSupportedSelection.
		if (selection.length() == 1 && Character.isDigit(selection.charAt(0))) {
			return true;
		}
		return false;
	}

	/**
	 * Supports selection values of "last," "last-1," and "last-2"
	 */
	public static boolean isEndingSelection(String selection) {
		// Any value containing "last" counts, so "last", "last-1" and "last-2" all match; callers
		// check isSupportedSelection first.
		selection = selection.toLowerCase();
		int lastPosition = selection.indexOf("last");
		if (lastPosition >= 0) {
			return true;
		}
		return false;
	}

	/**
	 *****************************************************************************************************************************************************************
	 * Handlers
	 *****************************************************************************************************************************************************************
	 */
	public void handleDOMChanged(ASM dom, XML node, String path) {
		// Matches by substring, so any changed path that contains this text triggers the handler.
		if (path.indexOf("app/state/parse-list") >= 0) {
			onAppContextParseList(dom, node);
		}
	}

	public void onAppContextParseList(ASM dom, XML node) {
		if (log.entry()) {
			log.entry(dom.log, this, "onAppContextParseList", new Object[] { "<ignored>", node });
		}

		// Make sure there is a parse to check
		XML[] parse = node.get("parse");
		if (parse.length == 0) {
			return;
		}

		// Is a document selection present?
		boolean select = parse[0].get("av[attribute=SELECT]").length == 1;

		if (!select) {
			return;
		}

		// Get the selection
		String selection = parse[0].get("av[attribute=SELECT]/value", "");
		parse[0].get("av[attribute=QUANTITY]/value", "");
		// A QUANTITY value that is not an integer throws NumberFormatException out of this
		// handler; with no QUANTITY, one item is selected.
		int quantity = (parse[0].has("av[attribute=QUANTITY]/value") ? Integer.parseInt(parse[0].get("av[attribute=QUANTITY]/value", "")) : 1);

		// This check trims and lowercases the SELECT value, and select below receives the same
		// normalised text, so " All" is handled as "all".
		if (!isSupportedSelection(selection)) {
			if (log.trace()) {
				log.trace(dom.log, this, "onAppContextParseList", "Selection value " + selection + " is not supported");
			}
			return;
		}

		// Update app state with the elements selected from the list
		select(dom, selection.trim().toLowerCase(), quantity);

	}

	/**
	 *****************************************************************************************************************************************************************
	 * Selects "quantity" items from the current list, starting at index "selection"
	 * 
	 * @return The selected items, as a String array
	 */
	protected String[] select(ASM asm, String selection, int quantity) {
		String[] selectedItems = {};
		XML[] items = asm.node.get("app/state/selection/list/item");

		// "all" marks every item and returns every item name, including items already marked.
		if (selection.equals("all")) {
			for (int i = 0; i < items.length; i++) {
				items[i].set("selected", "true");
			}
			return asm.node.getStringArray("app/state/selection/list/item/name");
		} else if (isStartingSelection(selection)) {
			// The SELECT value is 1-based, so "2" with quantity 3 marks items at indexes 1, 2 and
			// 3, stopping early at the end of the list.
			int offset = Integer.parseInt(selection) - 1;
			for (int i = offset; i < offset + quantity && i < items.length; i++) {
				items[i].set("selected", "true");
			}
		} else if (isEndingSelection(selection)) {
			int offset = items.length - 1;
			// The number after "-" is how far back from the end to start; plain "last" has no
			// segment and counts as 0. With 10 items, "last-1" starts at index 8.
			int selectionOffset = Integer.parseInt(Util.segStr(selection, "-", 1).length() > 0 ? Util.segStr(selection, "-", 1) : "0");
			offset = offset - selectionOffset;
			// walk backwards from the end of the list
			for (int i = offset; i > -1 && i > (offset - quantity); i--) {
				items[i].set("selected", "true");
			}
		}

		// Returns every item marked selected, including items marked by earlier calls, not just
		// the ones marked now.
		selectedItems = asm.node.getStringArray("app/state/selection/list/item[selected=true]/name");

		return selectedItems;
	}

	/**
	 *************************************************************************************
	 * Hook for moving on to the next field; does nothing here.
	 * 
	 * @param parse parse node
	 */
	protected void selectNext(XML parse) {
		return;
	}

	/** 
	 *************************************************************************************
	 * Sets the appropriate av element in the parse list using the given fieldName and
	 * fieldValues
	 * @param dom ASM the dom
	 * @param parse parse XML the parse of the user's utterance
	 * @param fieldName String the name of the grammar field in which the chosen value should be
	 *                  put
	 * @param fieldValues String[] the values to choose from
	 */
	protected void select(ASM dom, XML parse, String fieldName, String[] fieldValues) {
		// A QUANTITY value here is used directly as a 0-based index into fieldValues, unlike the
		// 1-based number under SELECT.
		int quantity = parse.get("av[attribute=QUANTITY]/value", -1);

		if (quantity == -1) {
			String index = parse.getString("av[attribute=SELECT]/value");
			if (index.equals("first")) {
				// look for first item
				quantity = 0;
			} else if (index.equals("last")) {
				// look for last item
				quantity = fieldValues.length - 1;
			} else if (index.equals("one")) {
				// look for first item
				quantity = 0;
			} else if (index.equals("middle")) {
				// look for middle item, only in a list of three
				if (fieldValues.length != 3) {
					return;
				} else {
					// With three values, "middle" is index 1.
					quantity = 1;
				}
			} else {
				// assume index is a number
				quantity = Util.val(index) - 1;
			}
		}

		XML av = parse.appendChild("av");
		av.set("attribute", fieldName);
		// An index outside fieldValues throws ArrayIndexOutOfBoundsException; for example "last"
		// on an empty array gives index -1.
		av.set("value", fieldValues[quantity]);
		av.set("createdby", "ListNavigatorPlugin");
	}//end of select

	/**
	 * ************************************************************************************************
	 * Scrolls the window of a given list based on the values associated with the
	 * respective 'attribute' ids passed in the avList array.
	 * Example: When user says "next" the corresponding attribute and its value are
	 * passed here. In the following example, NEXT is the attribute and value is 10
	 * <pre>
	 * &lt;av attribute="NEXT"&gt;
	 *   &lt;value&gt;10&lt;/value&gt;
	 * </pre>
	 * The window bounds are stored as startWindow and endWindow on the list node
	 * found at app/state/currListPath.
	 * 
	 * @param avList - XML array of attribute value pairs
	 */
	protected void scrollList(ASM dom, XML[] avList) {
		String currListPath = dom.node.getString("app/state/currListPath");
		if (currListPath.equals("")) {
			return;
		}

		// Only the first node at the stored path is used; the path must resolve to at least one
		// node or this throws.
		XML currList = dom.node.get(currListPath)[0];
		int listLen = currList.get("item").length;
		int startWindow = currList.get("startWindow", 0);
		int endWindow = currList.get("endWindow", listLen);

		/* NEXT and PREVIOUS shift the window by their integer value */
		for (int i = 0; i < avList.length; i++) {
			String attrib = avList[i].getString("attribute");
			// The value is read as a double and truncated, so 2.9 scrolls by 2.
			int value = (int) avList[i].get("value", 0d);
			if (attrib.equals("NEXT")) {
				startWindow += value;
				endWindow += value;
			} else if (attrib.equals("PREVIOUS")) {
				startWindow -= value;
				endWindow -= value;
			}
		}

		// Both bounds are clamped into 0..listLen-1, so a window that scrolls past the end stops
		// at the last item. With an empty list both become -1 once the lower check has passed.
		startWindow = (startWindow < 0 ? 0 : (startWindow >= listLen ? (listLen - 1) : startWindow));
		endWindow = (endWindow < 0 ? 0 : (endWindow >= listLen ? (listLen - 1) : endWindow));

		currList.set("startWindow", startWindow + "");
		currList.set("endWindow", endWindow + "");
	}

}
