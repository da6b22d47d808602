/*
 * Builds an HTML report one markup line at a time, passing every fragment to the inherited
 * reportMsg. Callers pair each opening call with its closing one: reportHtmlHeader first and
 * reportHtmlTail last with the same align value, table header and tail around rows, row begin and
 * end around cells, and tree begin and end around tree items. The composite row methods are built
 * from the row-begin, data-cell and row-end methods, so a change to one cell format shows in every
 * row overload that uses it. The only state is treelevel, the depth of open tree branches. The
 * collapsible tree relies on the toggle script that the header writes when usejavascript is true.
 */
package com.ibm.nlu.tools.ac.modeltest;

import java.io.IOException;

public class HtmlFileReporter extends FileReporter {
	public HtmlFileReporter(String filename) throws IOException {
		super(filename);
	}

	/**
	 * align is used as a tag name, so "center" opens <center> here and reportHtmlTail must get the
	 * same value to close it. The stylesheet actest.css and the icons lminus.gif and lplus.gif are
	 * given as relative paths, so they must sit beside the report.
	 */
	public void reportHtmlHeader(String title, boolean usejavascript,
			String align) {
		reportMsg("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">");
		reportMsg("<html>");
		reportMsg("<head>");
		reportMsg("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
		reportMsg("  <title>" + title + "</title>");
		reportMsg("  <LINK rel=\"stylesheet\" href=\"actest.css\" type=\"text/css\"/>");

		// The script's toggle switches a branch element between display block and none and swaps
		// its icon between the open and closed images. reportHtmlTreeBegin wires its onclick to
		// this function, so a report with trees needs usejavascript set to true.
		if (usejavascript) {
			reportMsg("  <script language=\"JavaScript\">");
			reportMsg("    var openImg = new Image();");
			reportMsg("    openImg.src = \"lminus.gif\";");
			reportMsg("    var closedImg = new Image();");
			reportMsg("    closedImg.src = \"lplus.gif\";");
			reportMsg("    function toggle(branch, img) {");
			reportMsg("    	  var objBranch = document.getElementById(branch).style;");
			reportMsg("   	  if(objBranch.display==\"block\") objBranch.display=\"none\";");
			reportMsg("  	  else objBranch.display=\"block\";");
			reportMsg("  	  objImg = document.getElementById(img);");
			reportMsg("  	  if(objImg.src.indexOf('lplus.gif')>-1) objImg.src = openImg.src;");
			reportMsg("  	  else objImg.src = closedImg.src;");
			reportMsg("    } </script>");			
		}
		reportMsg("</head>");
		reportMsg("<body>");
		reportMsg("<" + align + ">");

	}

	public void reportHtmlTail(String align) {
		reportMsg("</" + align + ">");
		reportMsg("</body>");
		reportMsg("</html>");
	}

	public void reportHtmlTableHeader(String style) {
		reportMsg("<TABLE class=\"" + style + "\">");
	}

	public void reportHtmlTableHeader(String style, String tdesc) {
		reportMsg("<TABLE class=\"" + style + "\" summary=\"" + tdesc + "\">");
	}

	public void reportHtmlTableTail() {
		reportMsg("</TABLE>");
	}

	public void reportHtmlTableRowBegin(String style) {
		reportMsg("  <TR class=\"" + style + "\">");
	}

	/**
	 * The header cell s labels the row, and the reportHtmlTableRow overloads that take a desc use
	 * this form.
	 */
	public void reportHtmlTableRowBegin(String style, String s) {
		reportMsg("  <TR class=\"" + style + "\">");
		reportMsg("    <TH class=\"" + style + "\">" + s + "</TH>");
	}

	/**
	 * span becomes the rowspan, so the label covers span rows and the following rows carry one
	 * fewer leading cell.
	 */
	public void reportHtmlTableRowBegin(String style, String s, int span) {
		reportMsg("  <TR class=\"" + style + "\">");
		reportMsg("    <TH class=\"" + style + "\" rowspan=" + span + ">" + s
				+ "</TH>");
	}

	public void reportHtmlTableRowEnd() {
		reportMsg("  </TR>");
	}

	/**
	 * Writes a title row whose single cell spans cols columns. The header is wrapped in an anchor
	 * only when anchorname is non-null and non-empty, so that links ending in #anchorname can jump
	 * to it.
	 */
	public void reportHtmlTableRowHeader(String style, String header, int cols,
			String anchorname) {
		reportHtmlTableRowBegin(style);
		boolean reportAnchor = (anchorname != null && anchorname.length() != 0);
		reportMsg("    <TH class=\"" + style + "\" colspan=" + cols + ">");
		if (reportAnchor)
			reportMsg("<A class=\"" + style + "\"  name=\"" + anchorname + "\">");
		reportMsg(header);
		if (reportAnchor)
			reportMsg("</A>");
		reportMsg("</TH>");
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableRowHeader(String style, String[] rheader,
			int[] cwidth) {
		reportHtmlTableRowHeader(style, rheader, cwidth, null, (boolean[]) null);
	}

	/**
	 * Each header i spans cwidth[i] columns, or 1 when cwidth is shorter than rheader: for three
	 * headers and cwidth {2}, the colspans are 2, 1 and 1. Every linked cell points to the same
	 * anchorref, and a cell is linked only when anchorref is non-empty and reportAnchors[i] is
	 * true. A non-null reportAnchors therefore needs an entry for every header.
	 */
	public void reportHtmlTableRowHeader(String style, String[] rheader,
			int[] cwidth, String anchorref, boolean[] reportAnchors) {
		reportHtmlTableRowBegin(style);
		for (int i = 0; i < rheader.length; i++) {
			int width = 1;
			if (i < cwidth.length)
				width = cwidth[i];

			reportMsg("    <TH class=\"" + style + "\" colspan=" + width + ">");
			boolean reportAnchor = ((anchorref != null && anchorref.length() != 0) &&
					(reportAnchors != null && reportAnchors[i]));
			if (reportAnchor)
				reportMsg("<A class=\"" + style + "\"  href=\"" + anchorref + "\"><U>");
			reportMsg(rheader[i]);
			if (reportAnchor)
				reportMsg("</U></A>");
			reportMsg("</TH>");
		}
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableRowHeader(String style, String[] rheader) {
		reportHtmlTableRowBegin(style);
		int width = 1;
		for (int i = 0; i < rheader.length; i++) {
			reportMsg("    <TH class=\"" + style + "\">" + rheader[i] + "</TH>");
		}
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableRowHeader(String style, String[] rheader,
			int col, String[] colstyles) {
		reportHtmlTableRowHeader(style, rheader, col, colstyles, null, null);
	}

	/**
	 * Unlike the int[] form, every cell gets the same colspan col. The class is colstyles[i] when
	 * present, else style. anchorref is per cell here and is checked only for null, not for
	 * emptiness.
	 */
	public void reportHtmlTableRowHeader(String style, String[] rheader,
			int col, String[] colstyles, String[] anchorref,
			boolean[] reportAnchors) {
		reportHtmlTableRowBegin(style);
		for (int i = 0; i < rheader.length; i++) {
			String colstyle = style;
			if (colstyles != null && i < colstyles.length)
				colstyle = colstyles[i];
			reportMsg("    <TH class=\"" + colstyle + "\" colspan=" + col + ">");
			boolean reportAnchor = (anchorref != null && reportAnchors != null && reportAnchors[i]);
			if(reportAnchor)
				reportMsg("<A class=\"" + colstyle + "\" href=\"" + anchorref[i] +"\"><U>");				
			reportMsg(rheader[i]);
			if(reportAnchor)
				reportMsg("</U></A>");
			reportMsg("</TH>");
		}
		reportHtmlTableRowEnd();
	}

	/**
	 * Each cell takes its colspan from cwidth and its rowspan from rwidth, and defaults to 1 past
	 * the end of either array. Both arrays must be non-null because their lengths are read.
	 */
	public void reportHtmlTableRowHeader(String style, String[] rheader,
			int[] cwidth, int[] rwidth, String[] colstyles) {
		reportHtmlTableRowBegin(style);
		for (int i = 0; i < rheader.length; i++) {
			int acwidth = 1;
			int arwidth = 1;
			if (i < cwidth.length)
				acwidth = cwidth[i];

			if (i < rwidth.length)
				arwidth = rwidth[i];

			String colstyle = style;
			if (colstyles != null && i < colstyles.length)
				colstyle = colstyles[i];

			reportMsg("    <TH class=\"" + colstyle + "\" colspan=" + acwidth + " rowspan="
					+ arwidth + ">" + rheader[i] + "</TH>");
		}
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableHeaderCol(String style, String value) {
		reportMsg("    <TH class=\"" + style + "\">" + value + "</TH>");
	}

	/**
	 * alignment is used as a tag name around the value, so "center" gives <TD
	 * ...><center>v</center></TD>.
	 */
	public void reportHtmlTableDataCol(String style, String value,
			String alignment) {
		reportMsg("    <TD class=\"" + style + "\"><" + alignment + ">" + value + "</"
				+ alignment + "></TD>");
	}

	public void reportHtmlTableDataCol(String style, int value,
			String alignment) {
		reportMsg("    <TD class=\"" + style + "\"><" + alignment + ">" + value + "</"
				+ alignment + "></TD>");
	}

	public void reportHtmlTableDataCol(String style, double value,
			String alignment) {
		reportMsg("    <TD class=\"" + style + "\"><" + alignment + ">" + formatNumber(value)
				+ "</" + alignment + "></TD>");
	}

	public void reportHtmlTableDataCol(String style, int span, int value1,
			int value2, String alignment) {
		// The percentage is computed in float: value1 3 and value2 4 pass 75.0 to formatNumber,
		// and the cell reads the formatted value, then %, a line break and (3/4). Under float
		// rules, a value2 of 0 gives infinity, or NaN when value1 is also 0.
		String perc = formatNumber(value1 * 100.0F / value2);
		reportMsg("    <TD class=\"" + style + "\" rowspan=" + span + "><" + alignment + ">"
				+ perc + "%<BR>(" + value1 + "/" + value2 + ")" + "</"
				+ alignment + "></TD>");
	}

	/**
	 * Writes a three-cell row: the header label desc, then two data cells that share style and
	 * align. The int, mixed and double overloads below turn their values into strings and delegate
	 * here.
	 */
	public void reportHtmlTableRow(String style, String desc, String value1,
			String value2, String align) {
		reportHtmlTableRowBegin(style, desc);
		reportHtmlTableDataCol(style, value1, align);
		reportHtmlTableDataCol(style, value2, align);
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableRow(String style, String desc, int value1,
			int value2, String align) {
		reportHtmlTableRow(style, desc, "" + value1, "" + value2, align);
	}

	public void reportHtmlTableRow(String style, String desc, String value1,
			int value2, String align) {
		reportHtmlTableRow(style, desc, value1, "" + value2, align);
	}

	public void reportHtmlTableRow(String style, String desc, String value1,
			double value2, String align) {
		// double values go through formatNumber, while int values use plain string concatenation.
		reportHtmlTableRow(style, desc, value1, formatNumber(value2), align);
	}

	/**
	 * objs and aligns are parallel: aligns needs an entry for each object, and each object's
	 * toString is written, so no entry may be null.
	 */
	public void reportHtmlTableRow(String style, Object[] objs, String[] aligns) {
		reportHtmlTableRowBegin(style);
		for (int i = 0; i < objs.length; i++) {
			reportHtmlTableDataCol(style, objs[i].toString(), aligns[i]);
		}
		reportHtmlTableRowEnd();
	}

	/**
	 * colstyles is also parallel to objs and sets each cell's class, while the row itself keeps
	 * style.
	 */
	public void reportHtmlTableRow(String style, Object[] objs,
			String[] aligns, String[] colstyles) {
		reportHtmlTableRowBegin(style);
		for (int i = 0; i < objs.length; i++) {
			reportHtmlTableDataCol(colstyles[i], objs[i].toString(), aligns[i]);
		}
		reportHtmlTableRowEnd();
	}

	public void reportHtmlTableRow(String style, String h, Object[] objs,
			String[] aligns) {
		reportHtmlTableRowBegin(style, h);
		for (int i = 0; i < objs.length; i++) {
			reportHtmlTableDataCol(style, objs[i].toString(), aligns[i]);
		}
		reportHtmlTableRowEnd();
	}

	/**
	 * Writes a label followed by two percentage cells, each value measured against its own total,
	 * using the one-row span.
	 */
	public void reportHtmlTableRow(String style, String desc, int value1,
			int total1, int value2, int total2, String align) {
		reportHtmlTableRowBegin(style, desc);
		reportHtmlTableDataCol(style, 1, value1, total1, align);
		reportHtmlTableDataCol(style, 1, value2, total2, align);
		reportHtmlTableRowEnd();
	}

	public void reportHtmlNewLine() {
		reportMsg("<BR>");
	}

	public void reportHtmlMsg(String s) {
		reportMsg("<p><center><H2>" + s + "</H2></center></p>");
	}

	/**
	 * adef names the anchor, so links ending in #adef can target this message.
	 */
	public void reportHtmlMsg(String s, String adef) {
		reportMsg("<p><center><H3><I><A class=\"title\" name=\"" + adef + "\">" + s
				+ "</A><I></H3></center></p>");
	}

	/**
	 * Writes a section title wrapped in an anchor named adef, so it can be the target of an
	 * in-page link.
	 */
	public void reportHtmlSection(String s, String adef) {
		reportMsg("<H2 class=\"title\">");
		reportMsg("<A name=\"" + adef + "\">");
		reportMsg(s);
		reportMsg("</A>");
		reportMsg("</H2><br>");
	}

	public void reportHtmlSectionBegin() {
		reportMsg("<DIV class=\"seperator\">");
	}

	public void reportHtmlSectionEnd() {
		reportMsg("</DIV>");
	}

	public void reportHtmlAnchorDefinition(String style, String aname) {
		reportMsg("<A class=\"" + style + "\" name=\"" + aname + "\">");
	}

	public void reportHtmlAnchorUsage(String style, String href) {
		reportMsg("<A class=\"" + style + "\" href=\"" + href + "\">");
	}

	public void reportHtmlAnchorEnd() {
		reportMsg("</A>");
	}

	/**
	 * The first call, at treelevel 0, opens with DIV, while nested calls use SPAN and add <BR>
	 * after the link. branch and image must be unique element ids because toggle looks them up by
	 * id. The branch SPAN stays open until reportHtmlTreeEnd, so any items and nested trees
	 * written in between fall inside it.
	 */
	public void reportHtmlTreeBegin(String item, String itemlink, String target, String branch,
			String image, String imagepath) {
		String tag = "DIV";
		String seperator = "";
		// The post-increment tests the old depth, then raises it for any nested call.
		if (treelevel++ != 0) {
			tag = "SPAN";
			seperator = "<BR>";
		}
		reportMsg("<"+tag+" class=\"trigger\" onclick=\"toggle('"+branch+"', '"+image+"')\">");
		reportMsg("    <IMG id=\""+image+"\" src=\""+imagepath+"\" border=0><b><A href=\""+itemlink+"\" target=\""+target+"\">"+item+"</A></b>"+seperator);
		reportMsg("</DIV>");
		reportMsg("<SPAN class=branch id=\""+branch+"\">");
	}
	
	/**
	 * Must be called once for each reportHtmlTreeBegin: it closes the branch span and restores
	 * treelevel, so the next top-level tree opens with DIV again.
	 */
	public void reportHtmlTreeEnd() {
		treelevel--;
		reportMsg("</SPAN>");
	}

	public void reportHtmlTreeItem(String item, String itemlink, String target, String imgpath) {
		reportMsg("    <IMG src=\""+imgpath+"\" border=0><A href=\""+itemlink+"\" target=\""+target+"\">"+item+"</A><BR>");	
	}	
	
	/**
	 * Depth of the currently open tree branches; 0 means the next reportHtmlTreeBegin starts a
	 * top-level tree.
	 */
	private int treelevel = 0;
}
