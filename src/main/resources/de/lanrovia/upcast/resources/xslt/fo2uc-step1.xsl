<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO to RTF export, step 1: the formatting properties of each FO element become one CSS
     "style" attribute (FO-only names mapped to their CSS counterparts); the structure is kept. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <!-- properties that CSS knows under the same name -->
  <xsl:variable name="css" select="' font-family font-size font-weight font-style font-variant color background-color text-indent text-decoration text-transform line-height vertical-align letter-spacing word-spacing width height margin-left margin-right margin-top margin-bottom padding-left padding-right padding-top padding-bottom border-top-style border-right-style border-bottom-style border-left-style border-top-width border-right-width border-bottom-width border-left-width border-top-color border-right-color border-bottom-color border-left-color page-break-before page-break-after '"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="fo:*">
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:variable name="style">
        <xsl:for-each select="@*">
          <xsl:choose>
            <xsl:when test="contains($css, concat(' ', local-name(), ' '))">
              <xsl:value-of select="concat(local-name(), ': ', ., '; ')"/>
            </xsl:when>
            <xsl:when test="local-name() = 'space-before' or local-name() = 'space-before.optimum'">
              <xsl:value-of select="concat('margin-top: ', ., '; ')"/>
            </xsl:when>
            <xsl:when test="local-name() = 'space-after' or local-name() = 'space-after.optimum'">
              <xsl:value-of select="concat('margin-bottom: ', ., '; ')"/>
            </xsl:when>
            <xsl:when test="local-name() = 'start-indent'">
              <xsl:value-of select="concat('margin-left: ', ., '; ')"/>
            </xsl:when>
            <xsl:when test="local-name() = 'end-indent'">
              <xsl:value-of select="concat('margin-right: ', ., '; ')"/>
            </xsl:when>
            <xsl:when test="local-name() = 'text-align'">
              <xsl:text>text-align: </xsl:text>
              <xsl:choose>
                <xsl:when test=". = 'start'">left</xsl:when>
                <xsl:when test=". = 'end'">right</xsl:when>
                <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
              </xsl:choose>
              <xsl:text>; </xsl:text>
            </xsl:when>
          </xsl:choose>
        </xsl:for-each>
      </xsl:variable>
      <xsl:if test="string($style)">
        <xsl:attribute name="style"><xsl:value-of select="normalize-space($style)"/></xsl:attribute>
      </xsl:if>
      <xsl:apply-templates/>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
