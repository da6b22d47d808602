<%@ page contentType="text/xml; charset=UTF-8" %><%-- Included after the VoiceXML page the transformer servlet renders from vxml/router.xsl; it adds nothing. --%>
