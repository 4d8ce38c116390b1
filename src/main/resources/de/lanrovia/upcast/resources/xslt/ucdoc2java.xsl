<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline export (BCF XML, root <ucdoc>) to a Java class that runs the pipeline's modules one
     after the other through UpcastEngine. Arguments of the class: pairs of pipeline parameter
     name and value. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="ucdoc-strings.xsl"/>
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="class-name" select="'UpcastConversion'"/>
  <xsl:param name="package-name" select="''"/>

  <xsl:template match="/ucdoc">
    <xsl:if test="$package-name != ''">package <xsl:value-of select="$package-name"/>;&#10;&#10;</xsl:if>
    <xsl:text>import de.lanrovia.upcast.UpcastEngine;&#10;&#10;import java.util.HashMap;&#10;import java.util.Map;&#10;&#10;</xsl:text>
    <xsl:text>/** Runs the pipeline "</xsl:text><xsl:value-of select="@name"/><xsl:text>". Arguments: pipeline parameter name value ... */&#10;</xsl:text>
    <xsl:text>public class </xsl:text><xsl:value-of select="$class-name"/><xsl:text> {&#10;</xsl:text>
    <xsl:text>  public static void main(String[] args) throws Exception {&#10;</xsl:text>
    <xsl:text>    Map&lt;String, Object&gt; params = new HashMap&lt;String, Object&gt;();&#10;</xsl:text>
    <xsl:for-each select="settings/parameters/param[@value or @default]">
      <xsl:text>    params.put(</xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@name"/></xsl:call-template>
      <xsl:text>, </xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text"><xsl:call-template name="param-value"/></xsl:with-param></xsl:call-template>
      <xsl:text>);&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>    for (int i = 0; i + 1 &lt; args.length; i += 2)&#10;      params.put(args[i], args[i + 1]);&#10;&#10;</xsl:text>
    <xsl:text>    UpcastEngine engine = new UpcastEngine(</xsl:text>
    <xsl:call-template name="java-string"><xsl:with-param name="text" select="@name"/></xsl:call-template>
    <xsl:text>);&#10;    engine.setPipelineBaseURI(</xsl:text>
    <xsl:call-template name="java-string"><xsl:with-param name="text" select="@base"/></xsl:call-template>
    <xsl:text>);&#10;</xsl:text>
    <xsl:for-each select="settings/licensefile[@url]">
      <xsl:text>    engine.setLicense(</xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@url"/></xsl:call-template>
      <xsl:text>);&#10;</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="settings/config/param">
      <xsl:text>    engine.setPipelineParameter(</xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@name"/></xsl:call-template>
      <xsl:text>, </xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@value"/></xsl:call-template>
      <xsl:text>);&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>    engine.initializeConversion();&#10;</xsl:text>
    <xsl:text>    for (Map.Entry&lt;String, Object&gt; p : params.entrySet())&#10;      engine.setPipelineVariable(p.getKey(), p.getValue());&#10;&#10;</xsl:text>
    <xsl:text>    String module;&#10;</xsl:text>
    <xsl:for-each select="pipeline/module[not(@export = 'false')]">
      <xsl:text>    module = engine.setModuleType(</xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@type"/></xsl:call-template>
      <xsl:text>);&#10;    engine.setModuleParameter(module, "InstanceNameUser", </xsl:text>
      <xsl:call-template name="java-string"><xsl:with-param name="text" select="@name"/></xsl:call-template>
      <xsl:text>);&#10;</xsl:text>
      <xsl:for-each select="param">
        <xsl:text>    engine.setModuleParameter(module, </xsl:text>
        <xsl:call-template name="java-string"><xsl:with-param name="text" select="@name"/></xsl:call-template>
        <xsl:text>, </xsl:text>
        <xsl:call-template name="java-string"><xsl:with-param name="text" select="@value"/></xsl:call-template>
        <xsl:text>);&#10;</xsl:text>
      </xsl:for-each>
      <xsl:text>    engine.runModule(module);&#10;&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>    engine.cleanupConversion();&#10;  }&#10;}&#10;</xsl:text>
  </xsl:template>

</xsl:stylesheet>
