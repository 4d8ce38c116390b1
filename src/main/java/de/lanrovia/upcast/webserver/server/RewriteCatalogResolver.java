/*
 * Resolves XML URIs through an OASIS XML catalog that is built in memory from rewrite rules added
 * at run time. addRewriteRule and clearRules only change the rule list and set the stale flag. The
 * next resolve call turns the list into catalog XML, parses it into the inherited catalog and
 * clears the flag, then delegates to the base resolver. If the reload fails, the error is logged
 * and resolution still goes ahead with the flag left set, so the following call tries again.
 */
package de.lanrovia.upcast.webserver.server;

import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.CatalogEntityResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.xml.resolver.CatalogException;

public class RewriteCatalogResolver
      extends CatalogEntityResolver {
  
  /**
   * Each entry renders itself as one XML element, and toCatalogXml places these elements inside
   * the catalog document.
   */
  private abstract class CatalogEntry {
    public abstract String toXml();
  }
  
  private class UriRewriteEntry
        extends CatalogEntry {
    
    private String uriStartString = null;
    private String rewritePrefix = null;
    
    public UriRewriteEntry(String uriStartString,
                           String rewritePrefix) {
      super();
      this.uriStartString = uriStartString;
      this.rewritePrefix = rewritePrefix;
    }
    
    @Override
    public String toXml() {
      return(  "<rewriteURI uriStartString=\""
             + uriStartString
             + "\""
             + " rewritePrefix=\""
             + rewritePrefix
             + "\"/>");
    }
  }
  
  private ArrayList<CatalogEntry> rules = new ArrayList<CatalogEntry>();
  /**
   * The flag starts true, so the first resolve builds the catalog even when no rules have been
   * added.
   */
  private boolean stale = true;
  
  public RewriteCatalogResolver(LogSource logger) {
    super(logger);
    clearRules();
  }
  
  public void addRewriteRule(String uriStartString,
                             String rewritePrefix) {
    rules.add(new UriRewriteEntry(uriStartString, rewritePrefix));
    stale = true;
  }
  
  public void clearRules() {
    rules.clear();
    stale = true;
  }
  
  /**
   * Entries appear in the order they were added, and with no rules the result is an empty catalog
   * element.
   */
  private String toCatalogXml() {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">");
    
    for (CatalogEntry entry : rules) {
      sb.append(entry.toXml());
    }
    sb.append("</catalog>");
    
    return(sb.toString());
  }
  
  @Override
  public Source resolve(String href,
                        String base)
        throws TransformerException {
    // the catalog is rebuilt lazily after the rules have changed
    if (stale) {
      try {
        reloadCatalog();
      } catch (Exception ex) {
        logger.error(ex.getMessage(), ex);
      }
    }
    
    return(super.resolve(href, base));
  }
  
  private void reloadCatalog()
          throws CatalogException,
                 IOException {
    getCatalog().parseCatalog("application/xml", new ByteArrayInputStream(toCatalogXml().getBytes(StandardCharsets.UTF_8)));
    // The flag is cleared only after parsing succeeds, so a thrown exception leaves it true and
    // the next resolve retries.
    stale = false;
  }
}
