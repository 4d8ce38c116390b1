<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline export (BCF XML, root <ucdoc>) to a Java class that runs the pipeline file itself
     through UpcastEngine.runPipeline. Arguments of the class: pairs of pipeline parameter name
     and value. -->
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
    <xsl:text>    Map&lt;String, String&gt; params = new HashMap&lt;String, String&gt;();&#10;</xsl:text>
    <xsl:text>    for (int i = 0; i + 1 &lt; args.length; i += 2)&#10;      params.put(args[i], args[i + 1]);&#10;</xsl:text>
    <xsl:text>    Object result = UpcastEngine.runPipeline(</xsl:text>
    <xsl:call-template name="java-string">
      <xsl:with-param name="text">
        <xsl:choose>
          <xsl:when test="@param-url"><xsl:value-of select="@param-url"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="@pipeline-url"/></xsl:otherwise>
        </xsl:choose>
      </xsl:with-param>
    </xsl:call-template>
    <xsl:text>, params);&#10;    System.out.println(result);&#10;  }&#10;}&#10;</xsl:text>
  </xsl:template>

</xsl:stylesheet>
