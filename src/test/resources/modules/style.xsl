<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="title"/>
  <xsl:template match="/doc">
    <xsl:message>paragraphs: <xsl:value-of select="count(p)"/></xsl:message>
    <out title="{$title}"><xsl:value-of select="p[1]"/></out>
  </xsl:template>
</xsl:stylesheet>
