<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the response of a dialog turn as a VoiceXML page that plays the prompts and sends the
     caller's next utterance back to the router. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/response">
    <vxml version="2.0">
      <form id="turn">
        <field name="utterance">
          <prompt><xsl:for-each select="prompt"><xsl:value-of select="normalize-space(.)"/><xsl:text> </xsl:text></xsl:for-each></prompt>
          <filled><submit next="router" namelist="utterance"/></filled>
        </field>
      </form>
    </vxml>
  </xsl:template>
</xsl:stylesheet>
