/*
 * Writes sentence data from a Data source to XML files, one export method per kind of sentence
 * list: all, search criteria, parser, LM, CDD and AC. The XML is built by concatenating strings
 * and written in UTF-8. Each export pairs with a getSentences helper that builds a SearchCriteria
 * and queries Data, and that query runs only when the caller passes a null SentenceBuffer. Every
 * export returns without creating a file when the buffer is empty; otherwise it writes an nludata
 * root around a sentencelist with one sentence element per SentenceGroup. After each sentence,
 * cancelMonitor advances the progress monitor by one and may end the loop early, and the closing
 * list and root tags are still written afterwards.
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
 * A class to export data to XML files. Exporting is done by writing strings
 * directly rather than through an XML parser API.
 * 
 */
public class Export {

	/**
	 * Charset given to every OutputStreamWriter in the export methods; the XML declaration they
	 * write names no encoding, and UTF-8 is the XML default in that case, so the two agree.
	 */
	static final String DEFAULT_ENCODING = "UTF-8";

	/** Recursive formatting of XML tree. */
	public static String formatXML(Node root, String indent) {
		// Builds one element as a string: the indent, the start tag with its attributes in the
		// order getAttributeNames returns, then either the child elements or a self-closing end.
		StringBuffer buffer = new StringBuffer();
		buffer.append(indent);
		buffer.append("<" + root.getName());
		AttributeValues attributes = root.getAttributes();
		// Attributes are separated by single spaces, with one space before the first; for example,
		// names a and b with values 1 and 2 give <n a="1" b="2".
		if (attributes.size() > 0) {
			buffer.append(" ");
			List attributeNames = attributes.getAttributeNames();
			for (int i = 0; i < attributeNames.size(); i++) {
				if (i > 0)
					buffer.append(" ");
				buffer.append(attributeNames.get(i));
				buffer.append("=");
				buffer.append("\"" + attributes.getValue((String) attributeNames.get(i)) + "\"");
			}
		}
		Node[] childNodes = root.getNodes();
		// A node with children gets a start tag, then each child formatted recursively with five
		// more spaces of indent, then a matching end tag at this node's indent; a leaf closes
		// itself with />. For example, root r holding one leaf c at indent "" yields <r>, then
		// five spaces and <c/>, then </r>, each on its own line.
		if (childNodes.length != 0) {
			buffer.append(">\n");
			for (int i = 0; i < childNodes.length; i++) {
				buffer.append(formatXML(childNodes[i], indent + "     "));
			}
			buffer.append(indent + "</" + root.getName() + ">\n");
		} else
			buffer.append("/>\n");

		return buffer.toString();
	}

	/** Returns SentenceBuffer for exportAll action. */
	public static SentenceBuffer getSentencesALL(Data data) throws DataAccessException {
		// Selects every root property plus every single-valued attribute of the root, each with
		// SearchCriteria.ALL. root is set only by the first branch, so the second branch needs the
		// ROOT property to come earlier in getProperties order than any single-valued property.
		SentenceBuffer sb = null;
		Collection properties = data.getProperties();
		Iterator i = properties.iterator();
		PropertyResult pr;
		PropertyResult root = null;
		SearchCriteria searchCriteria = new SearchCriteria();
		while (i.hasNext()) {
			pr = (PropertyResult) i.next();
			// A property counts as the root when it is multi-valued and its multiple-value key is
			// the literal ROOT; its name then becomes the parent that other properties are matched
			// against.
			if (pr.multipleValues() && pr.getMultipleValueKey().equals("ROOT")) {
				searchCriteria.include(pr.getName(), SearchCriteria.ALL);
				root = pr;
			} else if (!pr.multipleValues() && pr.attributeOf().equals(root.getName())) {
				searchCriteria.include(pr.getName(), SearchCriteria.ALL);
			}
		}
		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Exports all data to an XML file. If sentenceBuffer is not null, the
	 * sentenceBuffer is used to supply the data to be written to the export
	 * file.
	 */
	public static void exportAll(Data data, String fileName, SentenceBuffer sentenceBuffer, IProgressMonitor pMonitor)
			throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		// A caller-supplied buffer skips the query entirely, so it must already hold a value for
		// every property that the loop below reads.
		if (sentenceBuffer == null) {
			sb = getSentencesALL(data);
		} else {
			sb = sentenceBuffer;
		}
		// With nothing to export, no file is opened or created, but the monitor is still marked
		// done.
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}
		// FileOutputStream replaces any existing file of that name.
		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		// The same property collection is walked again for every sentence group, so its order
		// decides the order of the tags inside each sentence.
		Collection properties = data.getProperties();
		Iterator i = properties.iterator();
		PropertyResult pr;
		PropertyResult root = null;

		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");

		// sentence list
		osw.write("<sentencelist type=\"all\">\n");
		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);

			// Each group becomes one sentence element whose count attribute is the group's
			// getCount value.
			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");

			// The iterator is recreated for every group because the previous one is exhausted
			// after a full pass; root is reassigned on each pass as well.
			i = properties.iterator();
			while (i.hasNext()) {
				pr = (PropertyResult) i.next();

				// write out the root tag first
				if (pr.multipleValues() && pr.getMultipleValueKey().equals("ROOT")) {

					// sentence and its grammar type
					osw.write("\t\t<" + pr.getName() + ">" + StringUtil.escapeXML(sg.get(pr.getName()).toString())
							+ "</" + pr.getName() + ">\n");
					// root is kept so that the later branches can match attributes and
					// multi-valued children against its name.
					root = pr;

					// the rest of the tags
				} else if (!pr.multipleValues() && pr.attributeOf().equals(root.getName())) {

					// attribute multiple values are handled below
					if (pr.getType().equals("TREE")) {
						// TREE values are cast to Tree and serialised by TreeUtil instead of being
						// escaped as text, so the group must hold a Tree under that name.
						osw.write("\t\t<" + pr.getName() + ">" + TreeUtil.getXMLforExport((Tree) sg.get(pr.getName()))
								+ "</" + pr.getName() + ">\n");
					} else {
						// Any other type is written as its toString value, XML-escaped.
						osw.write("\t\t<" + pr.getName() + ">" + StringUtil.escapeXML(sg.get(pr.getName()).toString())
								+ "</" + pr.getName() + ">\n");
					}

					// handle multiple values
				} else if (pr.multipleValues() && pr.getMultipleValueKey().equals(root.getName())) {
					// expand multiple values
					SentenceBuffer ungrouped = sg.expand(pr.getName());

					// display multiple values
					String tagName = pr.getName();
					// A multi-valued property keyed by the root name is a child list; sg.expand
					// returns a buffer, and each of its entries is written as its own tagName
					// element containing that entry's properties.
					for (int k = 0; k < ungrouped.size(); k++) {

						osw.write("\t\t<" + tagName + ">\n");
						// A fresh pass over all properties selects, for this entry, those keyed by
						// the root name and the single-valued attributes of tagName, and writes
						// them one tab deeper than the entry's tag.
						Iterator i2 = properties.iterator();
						PropertyResult pr2;

						while (i2.hasNext()) {
							SentenceGroup sg2 = ungrouped.get(k);
							pr2 = (PropertyResult) i2.next();

							// write out the root tag first
							if (pr2.multipleValues() && pr2.getMultipleValueKey().equals(root.getName())) {

								// sentence and its grammar type
								osw.write("\t\t\t<" + pr2.getName() + ">"
										+ StringUtil.escapeXML(sg2.get(pr2.getName()).toString()) + "</"
										+ pr2.getName() + ">\n");

								// the rest of the tags
							} else if (!pr2.multipleValues() && pr2.attributeOf().equals(tagName)) {
								// The TREE and text branches mirror the outer level, but read from
								// the expanded entry sg2 instead of the whole group.
								if (pr2.getType().equals("TREE")) {
									osw.write("\t\t\t<" + pr2.getName() + ">"
											+ TreeUtil.getXMLforExport((Tree) sg2.get(pr2.getName())) + "</"
											+ pr2.getName() + ">\n");
								} else {
									osw.write("\t\t\t<" + pr2.getName() + ">"
											+ StringUtil.escapeXML(sg2.get(pr2.getName()).toString()) + "</"
											+ pr2.getName() + ">\n");
								}
							}
						}
						osw.write("\t\t</" + tagName + ">\n");
					}
				}
			}
			// The cancel check comes after the closing sentence tag, so a cancelled export still
			// ends with whole elements followed by the closing list and root tags.
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}
		osw.write("\t</sentencelist>\n\n");
		osw.write("</nludata>\n");

		// Closing the writer flushes its buffer and closes the file stream; the file text is
		// complete only after this call.
		osw.close();

		if (pMonitor != null)
			pMonitor.done();
	}

	/** Returns SentenceBuffer for exportSearchCriteria action. */
	public static SentenceBuffer getSentencesSearchCriteria(Data data, SearchCriteria searchCriteria)
			throws DataAccessException {
		// Runs the caller's criteria unchanged, so exportSearchCriteria exports exactly the
		// properties those criteria include.
		SentenceBuffer sb = null;
		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Exports search criteria data to an XML file. If sentenceBuffer is not
	 * null, the sentenceBuffer is used to supply the data to be written to the
	 * export file.
	 */
	public static void exportSearchCriteria(Data data, SearchCriteria searchCriteria, String fileName,
			SentenceBuffer sentenceBuffer, IProgressMonitor pMonitor) throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		if (sentenceBuffer == null) {
			sb = getSentencesSearchCriteria(data, searchCriteria);
		} else {
			sb = sentenceBuffer;
		}
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}

		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");
		osw.write("<sentencelist type=\"sentencelist\">\n");

		// Only the included properties are written, in the order getIncludedProperties returns;
		// each entry serves both as a property id for Data.getProperty and as the key into the
		// group.
		List l = searchCriteria.getIncludedProperties();

		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);

			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");

			for (int k = 0; k < l.size(); k++) {
				String id = (String) l.get(k);
				PropertyResult pr2 = data.getProperty(id);
				// Tag names come from the property label with spaces removed and letters
				// lower-cased; for example, the label Classed Text becomes classedtext.
				String name = pr2.getLabel().replaceAll(" ", "").toLowerCase();
				Object o = sg.get(id);

				// A Collection value writes one element per item, all with the same tag; any other
				// value writes a single element.
				if (o instanceof Collection) {
					for (Iterator i2 = ((Collection) o).iterator(); i2.hasNext();) {
						// The TREE check runs once per item, and each branch calls next() exactly
						// once, so every item is written once.
						if (pr2.getType().equals("TREE")) {
							osw.write("\t\t<" + name + ">" + TreeUtil.getXMLforExport((Tree) i2.next()) + "</" + name
									+ ">\n");
						} else {
							osw.write("\t\t<" + name + ">" + StringUtil.escapeXML(i2.next().toString()) + "</" + name
									+ ">\n");
						}
					}

				} else // non-multiple
				if (pr2.getType().equals("TREE")) {
					osw.write("\t\t<" + name + ">" + TreeUtil.getXMLforExport((Tree) o) + "</" + name + ">\n");
				} else {
					osw.write("\t\t<" + name + ">" + StringUtil.escapeXML(o.toString()) + "</" + name + ">\n");
				}
			}
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}

		osw.write("\t</sentencelist>\n\n");
		osw.write("</nludata>\n");
		osw.close();

		if (pMonitor != null)
			pMonitor.done();
	}

	/** Returns SentenceBuffer for exportParser action. */
	public static SentenceBuffer getSentencesParser(Data data, String parserName) throws DataAccessException {
		// Unlike the other helpers, PARSER_MODEL is restricted to parserName rather than ALL, so
		// only parse data for that model is returned.
		SentenceBuffer sb = null;

		SearchCriteria searchCriteria = new SearchCriteria();
		searchCriteria.include("CONTEXT", SearchCriteria.ALL);
		searchCriteria.include("CLASSED_TEXT", SearchCriteria.ALL);
		searchCriteria.include("PARSER_MODEL", parserName);
		searchCriteria.include("PARSE_TREE", SearchCriteria.ALL);

		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Writes context, classed text and the PARSE_TREE value, serialised by TreeUtil, for each
	 * group under a sentencelist of type parser.
	 */
	public static void exportParser(Data data, String fileName, String parserName, SentenceBuffer sentenceBuffer,
			IProgressMonitor pMonitor) throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		if (sentenceBuffer == null) {
			sb = getSentencesParser(data, parserName);
		} else {
			sb = sentenceBuffer;
		}
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}

		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");

		osw.write("<sentencelist type=\"parser\">\n");
		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);
			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");
			// Each group must hold CONTEXT, CLASSED_TEXT and a Tree under PARSE_TREE; a supplied
			// buffer has to provide these as well.
			osw.write("\t\t<context>" + StringUtil.escapeXML(sg.get("CONTEXT").toString()) + "</context>\n");
			osw.write("\t\t<classedtext>" + StringUtil.escapeXML(sg.get("CLASSED_TEXT").toString())
					+ "</classedtext>\n");
			osw.write("\t\t<parsetree>" + TreeUtil.getXMLforExport((Tree) sg.get("PARSE_TREE")) + "</parsetree>\n");
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}
		osw.write("\t</sentencelist>\n\n");
		osw.write("</nludata>\n");

		osw.close();

		if (pMonitor != null)
			pMonitor.done();

	}

	/** Returns SentenceBuffer for exportLM action. */
	public static SentenceBuffer getSentencesLM(Data data) throws DataAccessException {
		// Queries the three properties that exportLM reads, each with SearchCriteria.ALL.
		SentenceBuffer sb = null;
		SearchCriteria searchCriteria = new SearchCriteria();
		searchCriteria.include("LM_DATA_TYPE", SearchCriteria.ALL);
		searchCriteria.include("CONTEXT", SearchCriteria.ALL);
		searchCriteria.include("CLASSED_TEXT", SearchCriteria.ALL);

		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Writes the LM data type, context and classed text for each group under a sentencelist of
	 * type lm.
	 */
	public static void exportLM(Data data, String fileName, SentenceBuffer sentenceBuffer, IProgressMonitor pMonitor)
			throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		if (sentenceBuffer == null) {
			sb = getSentencesLM(data);
		} else {
			sb = sentenceBuffer;
		}
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}

		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");
		osw.write("<sentencelist type=\"lm\">\n");
		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);
			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");
			osw.write("\t\t<lmdatatype>" + StringUtil.escapeXML(sg.get("LM_DATA_TYPE").toString())
					+ "</lmdatatype>\n");
			osw.write("\t\t<context>" + StringUtil.escapeXML(sg.get("CONTEXT").toString()) + "</context>\n");
			osw.write("\t\t<classedtext>" + StringUtil.escapeXML(sg.get("CLASSED_TEXT").toString())
					+ "</classedtext>\n");
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}
		osw.write("</sentencelist>\n\n");
		osw.write("</nludata>\n");

		osw.close();

		if (pMonitor != null)
			pMonitor.done();
	}

	/**
	 * If the progress meter has been cancelled, return true. Increment the
	 * progress monitor by one.
	 */
	public static boolean cancelMonitor(IProgressMonitor pMonitor) {
		// A null monitor never cancels, so exports without one always run to the end. With a
		// monitor, each call counts one unit of work before the cancel check, so the sentence just
		// written is counted even when it ends the export.
		if (pMonitor != null) {
			pMonitor.worked(1);
			if (pMonitor.isCanceled())
				return true;
		}
		return false;
	}

	/** Returns SentenceBuffer for exportCDD action. */
	public static SentenceBuffer getSentencesCDD(Data data) throws DataAccessException {
		// Queries the two properties that exportCDD reads, each with SearchCriteria.ALL.
		SentenceBuffer sb = null;
		SearchCriteria searchCriteria = new SearchCriteria();
		searchCriteria.include("CLASSED_TEXT", SearchCriteria.ALL);
		searchCriteria.include("CDD", SearchCriteria.ALL);

		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Writes the classed text and the CDD value for each group under a sentencelist of type cdd.
	 */
	public static void exportCDD(Data data, String fileName, SentenceBuffer sentenceBuffer, IProgressMonitor pMonitor)
			throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		if (sentenceBuffer == null) {
			sb = getSentencesCDD(data);
		} else {
			sb = sentenceBuffer;
		}
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}

		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");
		osw.write("<sentencelist type=\"cdd\">\n");
		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);
			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");
			osw.write("\t\t<classedtext>" + StringUtil.escapeXML(sg.get("CLASSED_TEXT").toString())
					+ "</classedtext>\n");
			osw.write("\t\t<cdd>" + StringUtil.escapeXML(sg.get("CDD").toString()) + "</cdd>\n");
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}
		osw.write("\t</sentencelist>\n\n");
		osw.write("</nludata>\n");

		osw.close();

		if (pMonitor != null)
			pMonitor.done();
	}

	/** Returns SentenceBuffer for exportAC action. */
	public static SentenceBuffer getSentencesAC(Data data) throws DataAccessException {
		SentenceBuffer sb = null;
		SearchCriteria searchCriteria = new SearchCriteria();
		searchCriteria.include("CONTEXT", SearchCriteria.ALL);
		searchCriteria.include("CLASSED_TEXT", SearchCriteria.ALL);
		// ACTION is requested with RETRIEVE_MULTIPLE_AS_LIST; exportAC accepts either a Collection
		// or a single value under that key.
		searchCriteria.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);

		sb = data.getSentences(searchCriteria);
		return sb;
	}

	/**
	 * Writes context, classed text and one action element per action for each group, under a
	 * sentencelist of type ac.
	 */
	public static void exportAC(Data data, String fileName, SentenceBuffer sentenceBuffer, IProgressMonitor pMonitor)
			throws DataAccessException, IOException {
		SentenceBuffer sb = null;
		if (sentenceBuffer == null) {
			sb = getSentencesAC(data);
		} else {
			sb = sentenceBuffer;
		}
		if (sb.size() == 0) {
			if (pMonitor != null)
				pMonitor.done(); // Done with this progress monitor
			return;
		}

		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		osw.write("<?xml version=\"1.0\"?>\r\n");
		osw.write("<nludata>\n");
		osw.write("<sentencelist type=\"ac\">\n");

		for (int j = 0; j < sb.size(); j++) {
			SentenceGroup sg = sb.get(j);
			osw.write("\t<sentence count=\"" + sg.getCount() + "\">\n");
			osw.write("\t\t<context>" + StringUtil.escapeXML(sg.get("CONTEXT").toString()) + "</context>\n");
			osw.write("\t\t<classedtext>" + StringUtil.escapeXML(sg.get("CLASSED_TEXT").toString())
					+ "</classedtext>\n");
			// Actions are gathered into a list: a Collection contributes all of its items, and any
			// other value contributes one. For example, [a, b] writes two action elements and a
			// lone value writes one; each item is cast to String.
			List actions = new ArrayList();
			Object o = sg.get("ACTION");
			if (o instanceof Collection) {
				actions.addAll((Collection) o);
			} else {
				actions.add(o);
			}

			for (int k = 0; k < actions.size(); k++) {
				osw.write("\t\t<action>" + StringUtil.escapeXML((String) actions.get(k)) + "</action>\n");
			}
			osw.write("\t</sentence>\n");

			// Check the progress monitor; has the cancel button been pressed?
			if (cancelMonitor(pMonitor))
				break;

		}
		osw.write("</sentencelist>\n\n");
		osw.write("</nludata>\n");

		osw.close();

		if (pMonitor != null)
			pMonitor.done();
	}

	/** Quick write out of text to the file. */
	public static void writeToFile(String fileName, String contents) throws IOException {
		// FileWriter uses the platform default charset, not the UTF-8 used by the export methods,
		// and replaces any existing file.
		FileWriter fileWriter = new FileWriter(fileName);
		fileWriter.write(contents);
		fileWriter.close();
	}

	/**
	 * TESTING ONLY.
	 */
	public static void main(String args[]) throws Exception {
		// Expects four arguments: the JDBC URL, the user, the password, and true or false for
		// logging. The driver class is loaded by name before the connection is opened.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

		// The connection is stored in DAOFactory's static conn field before getDataDAO is called.
		DAOFactory.conn = DriverManager.getConnection(args[0], args[1], args[2]);

		Data data = DAOFactory.getDataDAO();
		Logger.setEnabled(args[3].equals("true"));
		// Passes no buffer and no monitor, so exportAll runs the full query and reports no
		// progress.
		Export.exportAll(data, "c:\\Storage\\temp\\all.xml", null, null);
		System.out.println("Export test done.");
	}

	/**
	 * Write a document to xml text String. Currently always returns null.
	 */
	public static String toXML(Document document) {
		return null;
	}
} // end class
