package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSPropertyFilter;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the style layers (run, paragraph, frame, node and combined) for one position in the
 * document.
 */
public class FormatState {

  private RTFStyle combinedStyle = null; // the style that is built by combining the styles below
  private RTFStyle paragraphStyle = null;
  private RTFStyle frameStyle = null;
  private RTFStyle runStyle = null;
  private RTFStyle nodeStyle = null;

  RTFImporter importer = null;
  Pipeline pipeline = null;


  private Map combinedCss = null;
  private Map frameCss = null;
  private Map paragraphCss = null;


  /**
   * creates a new FormatState. simply wraps the constructor to generate a FormatState.
   *
   * @param pipeline
   * @param importer
   */
  public static FormatState create(Pipeline pipeline, RTFImporter importer) {
    return new FormatState(pipeline, importer);
  }

  /**
   * creates an initial FormatState with empty styles. if no importer is given,
   * a new one is created.
   *
   * @param pipeline
   * @param importer
   */
  private FormatState(Pipeline pipeline, RTFImporter importer) {
    this.pipeline = pipeline;
    if (importer == null) {
      this.importer = new RTFImporter(this.pipeline);
    } else {
      this.importer = importer;
    }

    // The three fields share one instance; changing one of them in place changes all three.
    RTFStyle x = new RTFStyle(this.importer);
    frameStyle = x;
    paragraphStyle = x;
    combinedStyle = x;
  }

  /**
   * wrap up ALL infos for a to-be-inserted sty:span with the current node's style.
   * <p><b>arguments</b></p>
   * <ul>
   * <li>node whose style to apply</li>
   * <li>FormatState to inherit data from (e.g. required in sections etc)</li>
   * <li>previous sibling; if it is a cell, its properties are propagated without vertical alignment</li>
   * </ul>
   *
   * @param node
   * @param styleInherit
   * @param previousSibling
   */
  public FormatState(Node node, FormatState styleInherit, Node previousSibling) {
    this.pipeline = styleInherit.getPipeline();
    this.importer = styleInherit.getImporter();
    combinedCss = this.frameCss = this.paragraphCss = null;


    XNode xnode = pipeline.getUpcastDocument().getXNode(node);
    RTFStyle nodeStyle = xnode.getParagraphStyle();
    RTFStyle nodeNoStyle = xnode.getCharacterStyle();
    boolean applyClassStyle = true;
    int styleNo = -1;
    String classname = null;

    if(node instanceof Element) {
      String classStyle = null;
      String rawClass = null;
      // Only when both classStyle and rawclass are missing is class styling skipped.
      if((classStyle = pipeline.getUpcastDocument().getInternalAttributeOrDefault((Element)node, "classStyle", null)) == null) {
        if((rawClass = pipeline.getUpcastDocument().getInternalAttributeOrDefault((Element)node, "rawclass", null)) == null) {
          applyClassStyle = false;
        }
      }

      if(applyClassStyle) {
        int paragraphStyleNo = -1;
        if(nodeStyle == null) { nodeStyle = new RTFStyle(importer);
        } else { nodeStyle = nodeStyle.copyStyle(); } // same case occurs when applying properties!

        // Class lookup runs only when the style has no number yet; paragraphStyleNo then takes the
        // class style's number, which is what the setters receive.
        if((paragraphStyleNo = nodeStyle.getStyleId(false)) == -1) {
          if(rawClass != null) {
            classname = rawClass;
          } else if(classStyle != null) {
            classname = CSSProperties.normalizeSingleClassValue(classStyle); // only use "my-name" and [lowercased] HTML4 equivalent "h1", NOT "Class1 h1 MY-NAME"
          }


          RTFStyle rs = null;
          if(classname != null) {
            rs = importer.getStyleTableNative().getStyle(paragraphStyleNo = importer.getStyleTableNative().findStyleNumber(classname, 0), 0);

            if(rs == null) {} // no style defined for the class
            else if(rs.getStyleType() == 1) { nodeStyle.setParagraphId(paragraphStyleNo);
            } else if(rs.getStyleType() == 2) { nodeStyle.setCharacterId(paragraphStyleNo);
            } else if(rs.getStyleType() == 3) { nodeStyle.setTableId(paragraphStyleNo);
            } else if(rs.getStyleType() == 4) { nodeStyle.setSectionId(paragraphStyleNo); }
          }
        }
      }
    }

    applyStyles(nodeStyle, nodeNoStyle, inheritCellAlignment(previousSibling, styleInherit));
  }

  /**
   * Returns styleInherit itself unless the previous sibling is a cell; then a clone with
   * vertical-align reset to baseline.
   */
  private FormatState inheritCellAlignment(Node previousSibling, FormatState styleInherit) {
    FormatState ret = styleInherit;

    if (previousSibling != null && previousSibling instanceof Element && UpcastDocument.getInternalNodeName(previousSibling).equals("cell")) {  // propagate cell properties to the following nodes on the same level
      try {
        // work on a clone, so the inherited FormatState stays unchanged
        ret = (FormatState) styleInherit.clone();
        ret.getParagraphStyle().removeProperty(ret.getParagraphStyle().getParagraphMap(), "vertical-align");
        ret.getCombinedStyle().putString(ret.getCombinedStyle().getParagraphMap(), "vertical-align", "baseline");
        ret.getFrameStyle().removeProperty(ret.getFrameStyle().getParagraphMap(), "vertical-align");
      } catch (Exception e) {
        // keep the inherited FormatState
      }
    }
    return ret;
  }


  /**
   * Creates a new FormatState, inheriting styles from the given one. Use to create
   * the next FormatState in a sequence of paragraphs where this should be the same.
   */
  public FormatState(RTFStyle nodeStyle, RTFStyle nodeStyleNoDef, FormatState styleInherit, Node previousSibling) {
    pipeline = styleInherit.getPipeline();
    importer = styleInherit.getImporter();
    combinedCss = frameCss = paragraphCss = null;

    applyStyles(nodeStyle, nodeStyleNoDef, inheritCellAlignment(previousSibling, styleInherit));
  }

  private FormatState applyStyles(RTFStyle nodeStyle, RTFStyle nodeNoStyle, FormatState styleInherit) {
    /*
     * the run style is taken from the style table entry of the node's style,
     * the node style from its explicit formatting. paragraph, frame and combined
     * styles inherit from styleInherit, if given.
     */
    boolean run = false, parent = false, node = false;
    int styleNo = -1;

    // ===== BEGIN basic computation =====
    if(nodeStyle != null && (styleNo = nodeStyle.getStyleId(false/*no structural*/)) >= 0) { node = true; }
    // The non-default style is what marks "parent" here, which decides whether nodeStyle and the
    // frame combination are used.
    if(nodeNoStyle != null) { parent = true; } // inherit

    if(node) {
      // The style table entry is duplicated so later combining does not change the shared
      // definition.
      runStyle = importer.getStyleTableNative().getStyle(styleNo, nodeStyle.getStyleType()).copyStyle(); // copy node's TYPE but make it inherit from its definition!
    } else {
      runStyle = new RTFStyle(importer);
    }


    if(parent) {
      this.nodeStyle = nodeNoStyle.copyStyle();
    } else {
      // NONE --> no override:
      this.nodeStyle = new RTFStyle(importer);
    }

    // ===== BEGIN compute PARAGRAPH styleNo =====
    if(styleInherit == null) {
      frameStyle = new RTFStyle(importer);
    } else {
      frameStyle = styleInherit.getFrameStyle().copyStyle();
    }

    if(node) {
      // paragraphStyle is the same object as runStyle, so changes to one show in the other.
      paragraphStyle = runStyle;
      // This frame result is dropped by the next block in all cases, because every branch
      // reassigns frameStyle.
      frameStyle = RTFStyle.mergeCharAndParagraph(frameStyle, paragraphStyle);
    } else if(styleInherit == null) {
      paragraphStyle = new RTFStyle(importer);
    } else {
      paragraphStyle = styleInherit.getParagraphStyle().copyStyle();
    }
    // ===== END compute PARAGRAPH styleNo =====

    // ===== BEGIN compute FRAME styleNo =====
    if(parent) {
      frameStyle = RTFStyle.mergeAllStyles(frameStyle, this.nodeStyle);
    } else if(styleInherit == null) {
      frameStyle = new RTFStyle(importer);
    } else {
      frameStyle = styleInherit.getFrameStyle().copyStyle();
    }


    // ===== BEGIN compute RESULTING styleNo =====
    if(styleInherit == null) {
      combinedStyle = new RTFStyle(importer);
    } else {
      combinedStyle = styleInherit.getCombinedStyle().copyStyle();
    }

    // Explicit node formatting is combined first, so paragraph and frame layers are applied over
    // it.
    if(nodeStyle != null) {
      // always inherit from actual style!
      combinedStyle = RTFStyle.mergeAllStyles(combinedStyle, nodeStyle);
    }
    if(node) {
      combinedStyle = RTFStyle.mergeAllStyles(combinedStyle, paragraphStyle);
    }
    if(parent) {
      combinedStyle = RTFStyle.mergeAllStyles(combinedStyle, frameStyle);
    }

    return this;
  }

  /*
   * simple getters and setters
   */

  public final RTFStyle getCombinedStyle() {
    return combinedStyle;
  }

  public final Map getCombinedCss() {
    // Computed lazily and cached; each setter resets its cache so the next get rebuilds it.
    if (combinedCss == null && getCombinedStyle() != null) combinedCss = getCombinedStyle().getAllCss((CSSPropertyFilter)null);
    return combinedCss;
  }

  public final void setCombinedStyle(RTFStyle combinedStyle) {
    this.combinedStyle = combinedStyle;
    combinedCss = null;
  }

  public final RTFStyle getParagraphStyle() {
    return paragraphStyle;
  }

  public final Map getParagraphCss() {
    if (paragraphCss == null && getParagraphStyle() != null) paragraphCss = getParagraphStyle().getAllCss((CSSPropertyFilter)null);
    return paragraphCss;
  }

  public final void setParagraphStyle(RTFStyle paragraphStyle) {
    this.paragraphStyle = paragraphStyle;
    paragraphCss = null;
  }

  public final RTFStyle getRunStyle() {
    return runStyle;
  }

  public final RTFStyle getFrameStyle() {
    return frameStyle;
  }

  public final void setFrameStyle(RTFStyle frameStyle) {
    this.frameStyle = frameStyle;
    this.frameCss = null;
  }

  public final Map getFrameCss() {
    if (frameCss == null && getFrameStyle() != null) frameCss = getFrameStyle().getAllCss((CSSPropertyFilter)null);
    return frameCss;
  }

  public final RTFStyle getNodeStyle() {
    return nodeStyle;
  }

  @Override
  public Object clone() throws CloneNotSupportedException{
    FormatState ret = create(this.pipeline, this.importer);
    ret.setCombinedStyle(combinedStyle.copyStyle());
    ret.setParagraphStyle(paragraphStyle.copyStyle());
    ret.setFrameStyle(frameStyle.copyStyle());
    return ret;
  }

  public final RTFImporter getImporter() {
    return importer;
  }

  public final Pipeline getPipeline() {
    return pipeline;
  }
}
