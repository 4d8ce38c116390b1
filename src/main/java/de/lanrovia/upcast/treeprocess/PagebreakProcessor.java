package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.namespace.QualifiedNameList;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSSProperties;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * handle page-breaks (form feeds at the start of a text node): either insert
 * an upcast-internal <code>pagebreak</code> element before the element or
 * set page-break properties in its <code>RTFStyle</code>s.
 */
public class PagebreakProcessor extends TreeProcessor {

  /** marks a page break that has already been handled */
  private static final String marker = new Character('\uFFFC').toString();
  private RTFImporter rtfImporter = null;
  
  /**
   * constructor.
   * 
   * @param pPipeline the pipeline to process
   * @param pImporter the importer to use
   * @param pDocument the document to work with
   */
  public PagebreakProcessor(final Pipeline pPipeline, final RTFImporter pImporter,
      final UpcastDocument pDocument) {
    super(pPipeline, pImporter, pDocument);
  }
  
  /**
   * run the processor.
   * @return false if the importer is no <code>RTFImporter</code>, otherwise the result of the tree walk
   */
  @Override
  public boolean run() throws UpcastException {
    getLogger().verbose("running pagebreak handler/optimizer");
    if (!(importer instanceof RTFImporter)) {
      return false;
    }
    this.rtfImporter = importer;

    return super.run();
  }

  /**
   * process a node and its descendants.
   * 
   * @param pNode the node to process 
   * @throws UpcastException
   */
  @Override
  protected void processNode(final Node pNode) throws UpcastException {
    if (this.rtfImporter == null) {
      return;
    }
    switch (pNode.getNodeType()) {
      case Node.ELEMENT_NODE:
        Element i3e = (Element)pNode;
        String i3name = getUpcastDocument().getInternalNodeName(i3e);
        if (i3name.equals("inline")
            || i3name.equals("gentext")
            || i3name.equals("part")
            || i3name.equals("item")
            || i3name.equals("document")
            || i3name.equals("row")
            || i3name.equals("cell")) {
          processChildren(pNode);
        } else {
          Text i3pb =
              XMLTools.findFirstTextNodeStartingWith(
                  (Element)pNode,
                  new Character('\u000c').toString(),
                  new QualifiedNameList().addInternal(new String[] {"floater", "choicelist"})
              );
          if (i3pb != null) {

            String i3nm = getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal");

            // no content reference or image may precede the break within the same paragraph
            List i3ab =
                XMLTools.evaluateXPathDOM(
                    getUpcastDocument().getNamespaceManager(),
                    i3pb,
                    "preceding::*[is-same-node(ancestor::"
                        + i3nm
                        + ":par[1], current()/ancestor::"
                        + i3nm
                        + ":par[1])][self::"
                        + i3nm
                        + ":contentref or self::"
                        + i3nm
                        + ":image]");

            if (i3ab.size() == 0) {
              RTFStyle i3nn =
                  getPipeline().getUpcastDocument().getXNode(i3e).getCharacterStyle();
              RTFStyle i3ns =
                  getPipeline().getUpcastDocument().getXNode(i3e).getParagraphStyle();
              if (i3ns == null) {
                getPipeline().getUpcastDocument().getXNode(i3e).setParagraphStyle(
                    i3ns = new RTFStyle(getImporter()));
              }
              if (i3nn == null) {
                getPipeline().getUpcastDocument().getXNode(i3e).setCharacterStyle(
                    i3nn = new RTFStyle(getImporter()));
              }
  
              if (getImporter().getParameterBoolean("UseCSSForPagebreaks", false)) {
                i3ns.putString(i3ns.getParagraphMap(),
                               CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore),
                               "always");
                i3nn.putString(i3nn.getParagraphMap(),
                               CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore),
                               "always");
                i3pb.setData(new Character('\uFFFC').toString() 
                    + i3pb.getData().substring(1));
              } else {
                pNode.getParentNode().insertBefore(
                    getUpcastDocument().createElement(
                        "http://www.vendor.example/namespace/2006/upcast-internal",
                        "pagebreak"), pNode);
                i3pb.setData(new Character('\uFFFC').toString() 
                    + i3pb.getData().substring(1));
              }
            }
          }
          processChildren(pNode);
          if (i3pb != null) {
            while (i3pb.getData().startsWith(marker)) {
              i3pb.setData(i3pb.getData().substring(1));
            }
          }        
        }
        break;
      default:
        processChildren(pNode);
    }
  }
}
