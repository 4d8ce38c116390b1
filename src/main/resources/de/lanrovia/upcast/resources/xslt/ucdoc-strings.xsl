<?xml version="1.0" encoding="UTF-8"?>
<!-- String helpers shared by the pipeline export stylesheets (ucdoc2*.xsl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <!-- $text with every $from replaced by $to -->
  <xsl:template name="replace">
    <xsl:param name="text"/>
    <xsl:param name="from"/>
    <xsl:param name="to"/>
    <xsl:choose>
      <xsl:when test="contains($text, $from)">
        <xsl:value-of select="substring-before($text, $from)"/>
        <xsl:value-of select="$to"/>
        <xsl:call-template name="replace">
          <xsl:with-param name="text" select="substring-after($text, $from)"/>
          <xsl:with-param name="from" select="$from"/>
          <xsl:with-param name="to" select="$to"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- $text as a Java string literal -->
  <xsl:template name="java-string">
    <xsl:param name="text"/>
    <xsl:variable name="t1">
      <xsl:call-template name="replace">
        <xsl:with-param name="text" select="$text"/><xsl:with-param name="from" select="'\'"/><xsl:with-param name="to" select="'\\'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="t2">
      <xsl:call-template name="replace">
        <xsl:with-param name="text" select="$t1"/><xsl:with-param name="from" select="'&quot;'"/><xsl:with-param name="to" select="'\&quot;'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="t3">
      <xsl:call-template name="replace">
        <xsl:with-param name="text" select="$t2"/><xsl:with-param name="from" select="'&#10;'"/><xsl:with-param name="to" select="'\n'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:text>"</xsl:text>
    <xsl:call-template name="replace">
      <xsl:with-param name="text" select="$t3"/><xsl:with-param name="from" select="'&#13;'"/><xsl:with-param name="to" select="'\r'"/>
    </xsl:call-template>
    <xsl:text>"</xsl:text>
  </xsl:template>

  <!-- $text with "$" doubled, so that Ant takes it literally -->
  <xsl:template name="ant-text">
    <xsl:param name="text"/>
    <xsl:call-template name="replace">
      <xsl:with-param name="text" select="$text"/><xsl:with-param name="from" select="'$'"/><xsl:with-param name="to" select="'$$'"/>
    </xsl:call-template>
  </xsl:template>

  <!-- the value of a pipeline parameter definition: its value, else its default -->
  <xsl:template name="param-value">
    <xsl:choose>
      <xsl:when test="@value"><xsl:value-of select="@value"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="@default"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>
