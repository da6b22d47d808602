<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the response of a dialog turn as a page: the prompts, and a form for the next utterance. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/response">
    <html>
      <head><title>Dialog</title></head>
      <body>
        <xsl:for-each select="prompt">
          <p class="prompt"><xsl:value-of select="normalize-space(.)"/></p>
        </xsl:for-each>
        <form method="post" action="router">
          <input type="text" name="utterance" size="60"/>
          <input type="submit" value="Say"/>
        </form>
        <p><a href="router?killsession=true">End the session</a></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
