<?xml version="1.0" encoding="UTF-8"?>
<!-- Pipeline export (BCF XML, root <ucdoc>) to XHTML documentation: the pipeline's parameters,
     settings and modules with their parameters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/ucdoc">
    <html>
      <head><title>Pipeline <xsl:value-of select="@name"/></title></head>
      <body>
        <h1>Pipeline <xsl:value-of select="@name"/></h1>
        <p>File: <xsl:value-of select="@pipeline-url"/></p>
        <xsl:if test="@param-url"><p>Parameter set: <xsl:value-of select="@param-url"/></p></xsl:if>
        <h2>Parameters</h2>
        <table border="1">
          <tr><th>Name</th><th>Definition</th><th>Value</th></tr>
          <xsl:for-each select="settings/parameters/param">
            <tr>
              <td><xsl:value-of select="@name"/></td>
              <td>
                <xsl:for-each select="@*[name() != 'name' and name() != 'value']">
                  <xsl:value-of select="concat(name(), ': ', ., '; ')"/>
                </xsl:for-each>
              </td>
              <td><xsl:value-of select="@value"/></td>
            </tr>
          </xsl:for-each>
        </table>
        <h2>Settings</h2>
        <xsl:apply-templates select="settings/config"/>
        <h2>Modules</h2>
        <xsl:for-each select="pipeline/module">
          <h3><xsl:value-of select="concat(position(), '. ', @name, ' (', @type, ')')"/></h3>
          <xsl:apply-templates select="."/>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="config | module">
    <table border="1">
      <tr><th>Parameter</th><th>Value</th></tr>
      <xsl:for-each select="param">
        <tr><td><xsl:value-of select="@name"/></td><td><pre><xsl:value-of select="@value"/></pre></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>

</xsl:stylesheet>
