<?xml version="1.0" encoding="UTF-8"?>
<!-- Reports the XSLT processor in use, for the verbose log of the XSLT step. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <transformer vendor="{system-property('xsl:vendor')}" version="{system-property('xsl:version')}"/>
  </xsl:template>
</xsl:stylesheet>
