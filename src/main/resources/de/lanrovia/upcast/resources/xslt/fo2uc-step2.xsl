<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO to RTF export, step 2: FO elements (with the "style" attributes of step 1) become the
     export's XML vocabulary: document, part, pageheader/pagefooter, par, inline, list/item,
     table/tr/td, link, footnote, image. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns:xlink="http://www.w3.org/1999/xlink"
    exclude-result-prefixes="fo">

  <xsl:template match="fo:root">
    <document><xsl:apply-templates select="fo:page-sequence"/></document>
  </xsl:template>

  <!-- a page sequence is a section with the size and margins of its page master -->
  <xsl:template match="fo:page-sequence">
    <xsl:variable name="master" select="../fo:layout-master-set/fo:simple-page-master[@master-name = current()/@master-reference]"/>
    <part>
      <xsl:if test="$master">
        <xsl:attribute name="style">
          <xsl:for-each select="$master/@*">
            <xsl:choose>
              <xsl:when test="local-name() = 'page-width'">-ilx-size-width: <xsl:value-of select="."/>; </xsl:when>
              <xsl:when test="local-name() = 'page-height'">-ilx-size-height: <xsl:value-of select="."/>; </xsl:when>
              <xsl:when test="starts-with(local-name(), 'margin')"><xsl:value-of select="concat(local-name(), ': ', ., '; ')"/></xsl:when>
            </xsl:choose>
          </xsl:for-each>
        </xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="fo:static-content"/>
      <xsl:apply-templates select="fo:flow"/>
    </part>
  </xsl:template>

  <xsl:template match="fo:static-content[@flow-name = 'xsl-region-before']">
    <pageheader><xsl:apply-templates/></pageheader>
  </xsl:template>
  <xsl:template match="fo:static-content[@flow-name = 'xsl-region-after']">
    <pagefooter><xsl:apply-templates/></pagefooter>
  </xsl:template>
  <xsl:template match="fo:static-content"/>

  <xsl:template match="fo:flow|fo:block-container|fo:list-item-body">
    <xsl:apply-templates/>
  </xsl:template>

  <!-- a block with inline content only is a paragraph; in a block holding blocks, lists or
       tables each piece of inline content becomes a paragraph of its own -->
  <xsl:template match="fo:block">
    <par><xsl:copy-of select="@style|@id"/><xsl:apply-templates/></par>
  </xsl:template>
  <xsl:template match="fo:block[fo:block|fo:list-block|fo:table|fo:block-container]">
    <xsl:for-each select="node()">
      <xsl:choose>
        <xsl:when test="self::fo:block or self::fo:list-block or self::fo:table or self::fo:block-container">
          <xsl:apply-templates select="."/>
        </xsl:when>
        <xsl:when test="normalize-space(.)">
          <par><xsl:copy-of select="../@style"/><xsl:apply-templates select="."/></par>
        </xsl:when>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="fo:inline|fo:wrapper">
    <inline><xsl:copy-of select="@style|@id"/><xsl:apply-templates/></inline>
  </xsl:template>

  <xsl:template match="fo:basic-link">
    <link>
      <xsl:attribute name="xlink:href">
        <xsl:choose>
          <xsl:when test="@internal-destination"><xsl:value-of select="concat('#', @internal-destination)"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="uri"><xsl:with-param name="value" select="@external-destination"/></xsl:call-template></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:apply-templates/>
    </link>
  </xsl:template>

  <xsl:template match="fo:external-graphic">
    <image>
      <xsl:copy-of select="@style"/>
      <xsl:attribute name="xlink:href">
        <xsl:call-template name="uri"><xsl:with-param name="value" select="@src"/></xsl:call-template>
      </xsl:attribute>
    </image>
  </xsl:template>

  <!-- url('x') or url(x) to x -->
  <xsl:template name="uri">
    <xsl:param name="value"/>
    <xsl:choose>
      <xsl:when test="starts-with(normalize-space($value), 'url(')">
        <xsl:value-of select="translate(substring-before(substring-after($value, 'url('), ')'), &quot;'&quot;, '')"/>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$value"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="fo:footnote">
    <xsl:apply-templates select="fo:footnote-body"/>
  </xsl:template>
  <xsl:template match="fo:footnote-body">
    <footnote><xsl:apply-templates/></footnote>
  </xsl:template>

  <xsl:template match="fo:list-block">
    <list><xsl:copy-of select="@style|@id"/><xsl:apply-templates select="fo:list-item"/></list>
  </xsl:template>
  <xsl:template match="fo:list-item">
    <item numberingtext="{normalize-space(fo:list-item-label)}"><xsl:copy-of select="@id"/><xsl:apply-templates select="fo:list-item-body"/></item>
  </xsl:template>

  <xsl:template match="fo:table">
    <table><xsl:copy-of select="@style|@id"/><xsl:apply-templates/></table>
  </xsl:template>
  <xsl:template match="fo:table-column">
    <col width="{@column-width}"/>
  </xsl:template>
  <xsl:template match="fo:table-header">
    <thead><xsl:apply-templates/></thead>
  </xsl:template>
  <xsl:template match="fo:table-body">
    <tbody><xsl:apply-templates/></tbody>
  </xsl:template>
  <xsl:template match="fo:table-footer">
    <tfoot><xsl:apply-templates/></tfoot>
  </xsl:template>
  <xsl:template match="fo:table-row">
    <tr><xsl:copy-of select="@style"/><xsl:apply-templates/></tr>
  </xsl:template>
  <xsl:template match="fo:table-cell">
    <td>
      <xsl:copy-of select="@style"/>
      <xsl:if test="@number-columns-spanned"><xsl:attribute name="colspan"><xsl:value-of select="@number-columns-spanned"/></xsl:attribute></xsl:if>
      <xsl:if test="@number-rows-spanned"><xsl:attribute name="rowspan"><xsl:value-of select="@number-rows-spanned"/></xsl:attribute></xsl:if>
      <xsl:apply-templates/>
    </td>
  </xsl:template>

  <xsl:template match="fo:page-number">
    <gentext type="PAGE"/>
  </xsl:template>
  <xsl:template match="fo:character">
    <xsl:value-of select="@character"/>
  </xsl:template>

  <!-- layout-only elements -->
  <xsl:template match="fo:leader|fo:list-item-label|fo:marker|fo:retrieve-marker"/>

</xsl:stylesheet>
