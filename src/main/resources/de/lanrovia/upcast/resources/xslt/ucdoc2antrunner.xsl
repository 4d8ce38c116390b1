<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline export (BCF XML, root <ucdoc>) to an Ant build file whose target "upcast" runs the
     pipeline file through the task de.lanrovia.upcast.ant.UpcastRunnerAntTask. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="ucdoc-strings.xsl"/>
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/ucdoc">
    <project name="{@name}" default="upcast" basedir=".">
      <taskdef name="upcastrunner" classname="de.lanrovia.upcast.ant.UpcastRunnerAntTask">
        <xsl:attribute name="classpath">
          <xsl:value-of select="settings/config/param[@name = 'ExportAntJarLocation']/@value"/>
          <xsl:if test="not(settings/config/param[@name = 'ExportAntJarLocation'])">upcast.jar</xsl:if>
        </xsl:attribute>
      </taskdef>
      <target name="upcast">
        <upcastrunner>
          <xsl:attribute name="file">
            <xsl:choose>
              <xsl:when test="@param-url"><xsl:value-of select="@param-url"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="@pipeline-url"/></xsl:otherwise>
            </xsl:choose>
          </xsl:attribute>
          <xsl:for-each select="settings/parameters/param[@value or @default]">
            <param name="{@name}">
              <xsl:attribute name="value">
                <xsl:call-template name="ant-text">
                  <xsl:with-param name="text"><xsl:call-template name="param-value"/></xsl:with-param>
                </xsl:call-template>
              </xsl:attribute>
            </param>
          </xsl:for-each>
        </upcastrunner>
      </target>
    </project>
  </xsl:template>

</xsl:stylesheet>
