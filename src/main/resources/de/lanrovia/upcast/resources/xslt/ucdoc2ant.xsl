<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline export (BCF XML, root <ucdoc>) to an Ant build file whose target "upcast" runs the
     pipeline's settings and modules through the task de.lanrovia.upcast.ant.UpcastAntTask. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="ucdoc-strings.xsl"/>
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/ucdoc">
    <project name="{@name}" default="upcast" basedir=".">
      <taskdef name="upcast" classname="de.lanrovia.upcast.ant.UpcastAntTask">
        <xsl:attribute name="classpath">
          <xsl:value-of select="settings/config/param[@name = 'ExportAntJarLocation']/@value"/>
          <xsl:if test="not(settings/config/param[@name = 'ExportAntJarLocation'])">upcast.jar</xsl:if>
        </xsl:attribute>
      </taskdef>
      <target name="upcast">
        <upcast name="{@name}" basedir="{@base}">
          <settings>
            <xsl:for-each select="settings/licensefile[@url]">
              <licensefile file="{@url}"/>
            </xsl:for-each>
            <xsl:for-each select="settings/logging">
              <logging filter="{@filter}"/>
            </xsl:for-each>
            <xsl:if test="settings/catalogs/catalog">
              <catalogs>
                <xsl:for-each select="settings/catalogs/catalog">
                  <catalog file="{@url}"/>
                </xsl:for-each>
              </catalogs>
            </xsl:if>
            <parameters>
              <xsl:for-each select="settings/parameters/param[@value or @default]">
                <param name="{@name}">
                  <xsl:attribute name="value">
                    <xsl:call-template name="ant-text">
                      <xsl:with-param name="text"><xsl:call-template name="param-value"/></xsl:with-param>
                    </xsl:call-template>
                  </xsl:attribute>
                </param>
              </xsl:for-each>
            </parameters>
            <config>
              <xsl:apply-templates select="settings/config/param"/>
            </config>
          </settings>
          <pipeline>
            <xsl:for-each select="pipeline/module[not(@export = 'false')]">
              <module type="{@type}" name="{@name}">
                <xsl:apply-templates select="param"/>
              </module>
            </xsl:for-each>
          </pipeline>
        </upcast>
      </target>
    </project>
  </xsl:template>

  <xsl:template match="param">
    <param name="{@name}">
      <xsl:attribute name="value">
        <xsl:call-template name="ant-text"><xsl:with-param name="text" select="@value"/></xsl:call-template>
      </xsl:attribute>
    </param>
  </xsl:template>

</xsl:stylesheet>
