<?xml version="1.0"?>
<!-- EXT is replaced by the engine's namespace form for the extension class -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:ext="EXT:de.lanrovia.util.xslt.ExtensionFunctions">
  <xsl:param name="unit" select="'cm'"/>
  <xsl:output method="text"/>
  <xsl:template match="/">
    <xsl:value-of select="ext:convertLength(string(/len), $unit)"/>
    <xsl:text>|</xsl:text>
    <xsl:value-of select="ext:makeValidXMLName('1 a')"/>
  </xsl:template>
</xsl:stylesheet>
