<%@ page contentType="text/html; charset=UTF-8" %><%-- The dialog manager's response of this turn, rendered with html/router.xsl. --%><%
new com.ibm.nlu.asm.util.DefaultMarkupTransformer().transform(application, session, out);
%>
