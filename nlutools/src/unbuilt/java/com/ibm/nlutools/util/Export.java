/*
 * Writes sentence data read through Data into XML files, with one export method for each kind of
 * sentence list: every property, a search's included properties, parser, LM, CDD and AC. Each
 * exporter has a matching getSentences helper that builds SearchCriteria and queries Data when the
 * caller passes null sentences. An empty buffer ends the call with only monitor.done(), and no
 * file is created. Otherwise it writes the declaration, an nludata root and a sentencelist whose
 * type attribute names the kind, then one sentence element per SentenceGroup carrying its count.
 * After each sentence, cancelMonitor advances the optional progress monitor and can stop the loop;
 * the closing tags are still written after a stop.
 */
package com.ibm.nlutools.util;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.xml.Node;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

/**
 * This class controls export of data from the NLU database.
 */
public class Export {
	/**
	 * Recursively renders a Node as indented text: the opening tag with attributes in
	 * getAttributeNames order, a self-closing tag when there are no children, and otherwise each
	 * child at padding plus five spaces followed by the closing tag. Example: node a with
	 * attribute x=1 and one childless child b, at padding "", gives <a x="1">, then five spaces
	 * and <b/>, then </a>, each on its own line.
	 */
	public static String formatXML(Node node, String padding) {
		StringBuffer message = new StringBuffer();
		message.append(padding);
		message.append("<" + node.getName());
		AttributeValues atv = node.getAttributes();
		if (atv.size() > 0) {
			List attrNames = atv.getAttributeNames();
			for (int index = 0; index < attrNames.size(); index++) {
				message.append(" ");
				message.append(attrNames.get(index));
				message.append("=");
				message.append("\"" + atv.getValue((String) attrNames.get(index)) + "\"");
			}
		}
		Node[] children = node.getNodes();
		if (children.length == 0) {
			message.append("/>\n");
		} else {
			message.append(">\n");
			for (int index = 0; index < children.length; index++) {
				message.append(
					formatXML(children[index], padding + "     "));
			}
			message.append(padding + "</" + node.getName() + ">\n");
		}
		return message.toString();
	}
	
	/**
	 * Builds criteria that select all values of each property whose multiple-value key is "ROOT"
	 * and of each single-valued property that is an attribute of the latest such root. Properties
	 * are taken in getProperties iteration order, so a root must come before its attributes. For
	 * example, with P (ROOT), Q (attribute of P) and R (multi-valued, keyed to P), the criteria
	 * include P and Q but not R.
	 */
	public static SentenceBuffer getSentencesALL(Data data) throws DataAccessException  {
		Iterator properties = data.getProperties().iterator();
		PropertyResult property = null;
		SearchCriteria allCriteria = new SearchCriteria();
		PropertyResult parent = null;
		while (properties.hasNext()) {
			property = (PropertyResult) properties.next();
			if (property.multipleValues() && property.getMultipleValueKey().equals("ROOT")) {
				allCriteria.include(property.getName(), "__CRITERIA_ALL");
				parent = property;
			} else if (!property.multipleValues() && property.attributeOf().equals(parent.getName())) {
				allCriteria.include(property.getName(), "__CRITERIA_ALL");
			}
		}
		return data.getSentences(allCriteria);
	}
	
	/**
	 * Writes the "all" list by walking every property for each sentence in three cases: the root
	 * value as a text element, single-valued attributes of the root, and multi-valued properties
	 * keyed to the root, which are expanded into nested elements. A TREE-typed attribute is
	 * rendered by TreeUtil; any other value is escaped text.
	 */
	public static void exportAll(Data data, String fileName, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesALL(data);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		// The writer uses UTF-8, which parsers assume when the declaration names no encoding,
		// so non-ASCII text does not depend on the machine that runs the export.
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream, "UTF-8");
		Collection properties = data.getProperties();
		Iterator it = properties.iterator();
		PropertyResult property = null;
		PropertyResult parent = null;

		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"all\">\n");
		
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence = sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			// An iterator is exhausted after one pass, so a fresh one is needed for every
			// sentence.
			it = properties.iterator();
			while (it.hasNext()) {
				property = (PropertyResult) it.next();
				// parent is reassigned here so that the branches below compare against the most
				// recent root property.
				if (property.multipleValues() && property.getMultipleValueKey().equals("ROOT")) {
					parent = property;
					fmt.write("\t\t<" + property.getName() + ">" +
						StringUtil.escapeXML(currentSentence.get(property.getName()).toString()) +
						"</" + property.getName() + ">\n");
				} else if (!property.multipleValues() && property.attributeOf().equals(parent.getName())) {
					if (property.getType().equals("TREE")) {
						fmt.write("\t\t<" + property.getName() + ">" + 
							TreeUtil.getXMLforExport(
								((Tree)currentSentence.get(property.getName()))) +
								"</" + property.getName() + ">\n");
					}
					else {
						fmt.write("\t\t<" + property.getName() + ">" + 
							StringUtil.escapeXML(
								currentSentence.get(property.getName()).toString()) +
								"</" + property.getName() + ">\n");
					}
				} else if (property.multipleValues() && property.getMultipleValueKey().equals(parent.getName())) {
					// expand yields one group per value of the multi-valued property, and each
					// group becomes one element named after that property, with its fields one
					// level deeper.
					SentenceBuffer childBuffer = currentSentence.expand(property.getName());
					String tag = property.getName();
					for (int x = 0; x < childBuffer.size(); x++) {
						fmt.write("\t\t<" + tag + ">\n");
						// The inner walk repeats the root-level rules: every multi-valued property
						// keyed to the root is written inside the child element, along with the
						// single-valued properties that are attributes of this tag.
						Iterator it2 = properties.iterator();
						while (it2.hasNext()) {
							// This fetches the same group on every inner iteration, because x does
							// not change inside this loop.
							SentenceGroup expandedSentence = (SentenceGroup) childBuffer.get(x);
							PropertyResult property2 = (PropertyResult) it2.next();
							if (property2.multipleValues() && property2.getMultipleValueKey().equals(parent.getName())) {
								fmt.write("\t\t\t<" + property2.getName() + ">" +
									StringUtil.escapeXML(expandedSentence.get(property2.getName()).toString()) +
									"</" + property2.getName() + ">\n");
							} else if (!property2.multipleValues() && property2.attributeOf().equals(tag)) {
								if (property2.getType().equals("TREE")) {
									fmt.write("\t\t\t<" + property2.getName() + ">" + 
										TreeUtil.getXMLforExport(
											((Tree)expandedSentence.get(property2.getName()))) +
											"</" + property2.getName() + ">\n");
								}
								else {
									fmt.write("\t\t\t<" + property2.getName() + ">" + 
										StringUtil.escapeXML(
											expandedSentence.get(property2.getName()).toString()) +
											"</" + property2.getName() + ">\n");
								}
							}
						}
						fmt.write("\t\t</" + tag + ">\n");
					}
				}
			}
			fmt.write("\t</sentence>\n");
			// The check comes after the closing sentence tag, so a stop never leaves a sentence
			// element half written.
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("\t</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		// Closing flushes the writer's buffered characters to the file; without it the tail of the
		// output can be lost.
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}
	
	/**
	 * Delegates directly to Data with the caller's criteria.
	 */
	public static SentenceBuffer getSentencesSearchCriteria(Data data, SearchCriteria criteria) throws DataAccessException {
		return data.getSentences(criteria);
	}

	/**
	 * Writes only the properties named by criteria.getIncludedProperties, in that list's order,
	 * and looks up each one's type through data.getProperty to decide between tree and text
	 * rendering.
	 */
	public static void exportSearchCriteria(Data data, SearchCriteria criteria, String fileName, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesSearchCriteria(data, criteria);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		// With no charset argument, the writer encodes with the platform default.
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream);

		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"sentencelist\">\n");

		List exportableProperties = criteria.getIncludedProperties();
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence = sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			for (int y = 0; y < exportableProperties.size(); y++) {
				String propertyName = (String) exportableProperties.get(y);
				PropertyResult property = data.getProperty(propertyName);
				Object value = currentSentence.get(propertyName);
				// A collection value yields one element per member under the same tag; for
				// example, a value [x, y] for NAME produces two NAME elements. Any other value
				// yields a single element.
				if (value instanceof Collection) {
					Iterator values = ((Collection) value).iterator();
					while (values.hasNext()) {
						if (property.getType().equals("TREE")) {
							fmt.write("\t\t<" + propertyName + ">" + 
								TreeUtil.getXMLforExport(
									(Tree) values.next()) +
									"</" + propertyName + ">\n");
						}
						else {
							fmt.write("\t\t<" + propertyName + ">" +
								StringUtil.escapeXML((values.next().toString())) +
								"</" + propertyName + ">\n");
						}
					}
				} else {
					if (property.getType().equals("TREE")) {
						fmt.write("\t\t<" + propertyName + ">" +
							TreeUtil.getXMLforExport((Tree) value) +
							"</" + propertyName + ">\n");
					}
					else {
						fmt.write("\t\t<" + propertyName + ">" +
							StringUtil.escapeXML(value.toString()) +
							"</" + propertyName + ">\n");
					}
				}
			}
			fmt.write("\t</sentence>\n");
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("\t</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}

	/**
	 * Selects all CONTEXT, CLASSED_TEXT and PARSE_TREE values, restricted to sentences whose
	 * PARSER_MODEL matches the given model.
	 */
	public static SentenceBuffer getSentencesParser(Data data, String parserModel) throws DataAccessException {
		SearchCriteria criteria = new SearchCriteria();
		criteria.include("CONTEXT", "__CRITERIA_ALL");
		criteria.include("CLASSED_TEXT", "__CRITERIA_ALL");
		criteria.include("PARSER_MODEL", parserModel);
		criteria.include("PARSE_TREE", "__CRITERIA_ALL");
		return data.getSentences(criteria);
	}
	
	/**
	 * Writes fixed element names (context, classedtext, parsetree) regardless of property names,
	 * and PARSE_TREE must hold a Tree for the cast.
	 */
	public static void exportParser(Data data, String fileName, String parserModel, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesParser(data, parserModel);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream);
	
		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"parser\">\n");
			
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence = (SentenceGroup) sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			fmt.write("\t\t<context>" +
				 StringUtil.escapeXML((currentSentence.get("CONTEXT")).toString()) +
				 "</context>\n");
			fmt.write("\t\t<classedtext>" +
				 StringUtil.escapeXML((currentSentence.get("CLASSED_TEXT")).toString()) +
				 "</classedtext>\n");
			fmt.write("\t\t<parsetree>" +
				TreeUtil.getXMLforExport((Tree)currentSentence.get("PARSE_TREE")) +
				"</parsetree>\n");
			fmt.write("\t</sentence>\n");
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("\t</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}
	
	/**
	 * Selects all LM_DATA_TYPE, CONTEXT and CLASSED_TEXT values, which are the three fields
	 * exportLM reads from each group.
	 */
	public static SentenceBuffer getSentencesLM(Data data) throws DataAccessException {
		SearchCriteria criteria = new SearchCriteria();
		criteria.include("LM_DATA_TYPE", "__CRITERIA_ALL");
		criteria.include("CONTEXT", "__CRITERIA_ALL");
		criteria.include("CLASSED_TEXT", "__CRITERIA_ALL");
		return data.getSentences(criteria);
	}

	/**
	 * Each group must hold a value for all three fields, because toString is called on each
	 * without a null check.
	 */
	public static void exportLM(Data data, String fileName, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesLM(data);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream);

		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"lm\">\n");
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence = sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			fmt.write("\t\t<lmdatatype>" +
				StringUtil.escapeXML(currentSentence.get("LM_DATA_TYPE").toString()) +
				"</lmdatatype>\n");
			fmt.write("\t\t<context>" +
				StringUtil.escapeXML(currentSentence.get("CONTEXT").toString()) +
				"</context>\n");
			fmt.write("\t\t<classedtext>" +
				StringUtil.escapeXML(currentSentence.get("CLASSED_TEXT").toString()) +
				"</classedtext>\n");
			fmt.write("\t</sentence>\n");
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}

	/**
	 * Counts one unit of work per call and then reports whether the user canceled. A null monitor
	 * always gives false, so an export without a monitor runs to the end.
	 */
	public static boolean cancelMonitor(IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Selects all CLASSED_TEXT and CDD values, the two fields exportCDD writes.
	 */
	public static SentenceBuffer getSentencesCDD(Data data) throws DataAccessException {
		SearchCriteria criteria  = new SearchCriteria();
		criteria.include("CLASSED_TEXT", "__CRITERIA_ALL");
		criteria.include("CDD", "__CRITERIA_ALL");
		return data.getSentences(criteria);
	}
	
	public static void exportCDD(Data data, String fileName, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesCDD(data);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream);

		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"cdd\">\n");
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence = sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			fmt.write("\t\t<classedtext>" +
				StringUtil.escapeXML(currentSentence.get("CLASSED_TEXT").toString()) +
				"</classedtext>\n");
			fmt.write("\t\t<cdd>" +
				StringUtil.escapeXML(currentSentence.get("CDD").toString()) +
				"</cdd>\n");
			fmt.write("\t</sentence>\n");
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("\t</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}
	
	/**
	 * ACTION is requested through includeMultiple, so a group may hold several actions, unlike the
	 * other fields requested here.
	 */
	public static SentenceBuffer getSentencesAC(Data data) throws DataAccessException {
		SearchCriteria criteria  = new SearchCriteria();
		criteria.include("CONTEXT", "__CRITERIA_ALL");
		criteria.include("CLASSED_TEXT", "__CRITERIA_ALL");
		criteria.includeMultiple("ACTION", "__CRITERIA_ALL", 1);
		return data.getSentences(criteria);
	}
	
	public static void exportAC(Data data, String fileName, SentenceBuffer sentences, IProgressMonitor monitor) 
		throws DataAccessException, IOException {
		if (sentences == null) {
			sentences = getSentencesAC(data);
		}
		if (sentences.size() == 0) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		OutputStreamWriter fmt = new OutputStreamWriter(fileOutputStream);
		
		fmt.write( "<?xml version=\"1.0\"?>\r\n");
		fmt.write("<nludata>\n");
		fmt.write("<sentencelist type=\"ac\">\n");
		for (int sCount = 0; sCount < sentences.size(); sCount++) {
			SentenceGroup currentSentence =  sentences.get(sCount);
			fmt.write("\t<sentence count=\"" + currentSentence.getCount() + "\">\n");
			fmt.write("\t\t<context>" +
				 StringUtil.escapeXML(currentSentence.get("CONTEXT").toString()) +
				 "</context>\n");
			fmt.write("\t\t<classedtext>" +
				 StringUtil.escapeXML(currentSentence.get("CLASSED_TEXT").toString()) +
				 "</classedtext>\n");
			// ACTION may come back as a collection or as a single value, so it is normalized to a
			// list, and each entry gets its own action element.
			List actions = new ArrayList();
			Object actionObject = currentSentence.get("ACTION");
			if (actionObject instanceof Collection) {
				actions.addAll((Collection)actionObject);
			}
			else {
				actions.add(actionObject);
			}
			for (int index=0; index < actions.size(); index++) {
				// Each action entry must be a String for this cast to succeed.
				fmt.write("\t\t<action>" +
					 StringUtil.escapeXML((String)actions.get(index)) +
					 "</action>\n");
			}
			fmt.write("\t</sentence>\n");
			if (cancelMonitor(monitor)) {
				break;
			}
		}
		fmt.write("</sentencelist>\n\n");
		fmt.write("</nludata>\n");
		fmt.close();
		if (monitor != null) {
			monitor.done();
		}
	}
	
	/**
	 * Replaces any existing file content, and FileWriter encodes with the platform default.
	 */
	public static void writeToFile(String file, String str) throws IOException {
		FileWriter fw = new FileWriter(file);
		fw.write(str);
		fw.close();
	}
	
	/**
	 * Takes the following arguments:
	 *   0: Database connect URI
	 *   1: Database user name
	 *   2: Database user password
	 *   3: Debug enabled
	 */
	// Main used for testing
	public static void main(String[] args) throws Exception
	{
		// Loading the driver class by name registers it with DriverManager before the connection
		// is requested.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		// The factory reads this shared static connection, so it must be set before getDataDAO is
		// called.
		DAOFactory.conn = DriverManager.getConnection(args[0], args[1], args[2]);
		Data data = DAOFactory.getDataDAO();
		// Turn on debugging if enabled
		Logger.setEnabled(args[3].equals("true"));
		// Null sentences make exportAll fetch every sentence itself, and a null monitor turns
		// progress reporting off.
		exportAll(data, "c:\\Storage\\temp\\all.xml", null, null);
		System.out.println("Export test done.");
	}

	public static String toXML(Document doc) {
		return null;
	}
	
}
