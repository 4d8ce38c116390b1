/*
 * Writes a text box as an RTF shape group: a shpinst part with position, size and shape
 * properties, a shptxt group with the child elements, and a shprslt placeholder text. writeElement
 * resets borderStyle, zOrder and lineWidth and then writes the shape. writeItem turns style items
 * into shape properties, and uses those three fields to carry border style, colour index and width
 * from earlier items to property 11, which writes the line settings. Inline-block boxes are
 * anchored to the paragraph and column; all other boxes are placed through BoxLayout2.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.common.Constants;
import de.lanrovia.downcast.rtflib.list.BoxLayout2;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;

import java.io.IOException;
import java.io.Writer;

/**
* <p>Text box element, written as an RTF shape (shapeType 202) holding its child elements</p>
*/
public class TextBox extends Element2 {
  /**
   * Style from the last 16–19 item that was not none or hidden; null means no line.
   */
  String borderStyle = null;
  /**
   * Colour index from the last 12–15 item that had one; property 11 uses it for lineColor.
   */
  int zOrder = -1;
  /**
   * Largest width seen from items 8–11 so far, or -1 if there was none.
   */
  int lineWidth = -1;

  public TextBox(RtfDocument document) throws UpcastException {
    super(document);
  }

  @Override
  protected void init() { 
  }
  
  @Override
  public Paragraph findLastParagraph() { return null; }

  @Override
  protected String describe() { return "Textbox"; }

  @Override
  protected boolean isLeaf() {
    return true;
  }
  
  @Override
  protected boolean allowsParentSearch() {
    return true;
  }

  @Override
  public boolean writeItem(Writer dest, int formatCode, RtfProperty item) throws UpcastException {
    // Returns true for every item, including ids that have no case.
    try {
      switch(item.getPropertyId()) {
        case 8:
        case 9:
        // Properties 8–10 keep the largest width seen. Property 11 then takes the larger of its own
        // width and that maximum and writes all line settings, so it must come after the style
        // (16–19) and colour (12–15) items it reads.
        case 10: { if(item.getAbsoluteLength(10) != -1) { lineWidth = (int)Math.round(Math.max(lineWidth, item.getAbsoluteLength(10))); } break; }
        case 11: {
          if(item.getAbsoluteLength(10) != -1) {
            lineWidth = (int)Math.round(Math.max(lineWidth, item.getAbsoluteLength(10)));
          }
          // Only dotted, dashed and double write line settings here. Another named style such as
          // solid writes neither fLine nor a style, and a null style writes fLine 0.
          if(borderStyle != null && !borderStyle.equals("none")) {
            if(borderStyle.equals("dotted")) {
              writeProperty(dest, "fLine", "1");
              writeProperty(dest, "lineDashing", "6");
            }
            else if(borderStyle.equals("dashed")) {
              writeProperty(dest, "fLine", "1");
              writeProperty(dest, "lineDashing", "7");
            }
            else if(borderStyle.equals("double")) {
              writeProperty(dest, "fLine", "1");
              writeProperty(dest, "lineStyle", "1");
            }
          }
          else {
            writeProperty(dest, "fLine", "0");
          }
          // The colour is packed as blue, green, red from the high byte to the low: red 255, green
          // 128, blue 0 gives 33023.
          CSSColorValue cv = getDocument().getColorTable().getColor(zOrder).getColorValue();
          if(cv != null) {
            int cc = (cv.blue() << 16)+(cv.green() << 8)+cv.red();
            writeProperty(dest, "lineColor", ""+cc);
          }
          if(lineWidth != -1) {
            writeProperty(dest, "lineWidth", ""+lineWidth);
          }
          break; 
        }
        case 12: 
        case 13:
        case 14: 
        case 15: { if(item.getColorIndex() != -1) { zOrder = item.getColorIndex(); } break; }
        case 16:
        case 17:
        case 18:
        case 19: { 
          if(item.getStringValue().equals("none") || item.getStringValue().equals("hidden")) {
            borderStyle = null;
          }
          else {
            borderStyle = item.getStringValue();
          }
          break;
        }
        case 36: {
          // Integer.MIN_VALUE twips means the value is unset, so the default wrap distance
          // constant is written instead.
          if(item.getTwips() == Integer.MIN_VALUE) {
            writeProperty(dest, "dxWrapDistLeft", ""+Constants.kDefaultWrapDistance);
          }
          else {
            writeProperty(dest, "dxWrapDistLeft", ""+item.getAbsoluteLength(10));
          }
          break; 
        }
        case 37: {
          if(item.getTwips() == Integer.MIN_VALUE) {
            writeProperty(dest, "dxWrapDistRight", ""+Constants.kDefaultWrapDistance);
          }
          else {
            writeProperty(dest, "dxWrapDistRight", ""+item.getAbsoluteLength(10));
          }
          break; 
        }
        case 38: {
          writeProperty(dest, "dyWrapDistTop", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 39: {
          writeProperty(dest, "dyWrapDistBottom", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 40: {
          writeProperty(dest, "dxTextLeft", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 41: {
          writeProperty(dest, "dxTextRight", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 42: {
          writeProperty(dest, "dyTextTop", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 43: {
          writeProperty(dest, "dyTextBottom", ""+item.getAbsoluteLength(10));
          break; 
        }
        case 50: {
          CSSColorValue cv = getDocument().getColorTable().getColor(item.getColorIndex()).getColorValue();
          if(cv != null) {
            int cc = (cv.blue() << 16)+(cv.green() << 8)+cv.red();
            // A colour with alpha 0 still writes its fill colour, but with fFilled 0.
            writeProperty(dest, "fFilled", cv.alpha() == 0 ? "0" : "1");
            writeProperty(dest, "fillType", "0");
            writeProperty(dest, "fillColor", ""+cc);
          }
          break;
        }
        case 299 : {
          // The angle is rounded and, after % 360, matched within 20 degrees of 0, 90 or 270. For
          // example, 85 gives |85 - 90| = 5 and flow 2. Any other angle only logs -174 and writes
          // nothing.
          int va = (int)Math.round(item.getAngle(15));
          if(Math.abs(va % 360) <= 20) {
            writeProperty(dest, "txflTextFlow", "0");
          }
          else if(Math.abs((va % 360) - 90) <= 20) {
            writeProperty(dest, "txflTextFlow", "2");
          }
          else if(Math.abs((va % 360) - 270) <= 20) {
            writeProperty(dest, "txflTextFlow", "3");
          }
          else {
            messageWithObject(-174, "unsupported value for textbox content flow rotation: "+va+"deg (only 0deg, 90deg and 270deg are supported) -  discarded");
          }
          break;
        }
      }
      return true;
    }
    catch(IOException ioe) {
      throw new UpcastException(ioe);
    }
  }
  
  /**
  * Writes the textbox as a shape with its contents and a placeholder result for older readers
  */
  @Override
  public void writeElement(Writer dest, int formatCode) throws UpcastException {
    enterRender();
    // Default shape extent used when width or height is unset; in that case fFitShapeToText is
    // also written.
    final int kDefaultWidth = 2880;
    final int kDefaultHeight = 2160;
    // Reset before writing so that values writeItem gathered during an earlier write do not carry
    // over into this shape.
    borderStyle = null;
    zOrder = -1;
    lineWidth = -1;
    String position = getFrame().getStringOr(74, "static");
    String float_spec = getFrame().getStringOr(58, "none");
    int padding_left = getFrame().getIntSafe(75, Integer.MIN_VALUE);
    int padding_right = getFrame().getIntSafe(78, Integer.MIN_VALUE);
    int margin_left = getFrame().getIntSafe(76, Integer.MIN_VALUE);
    int margin_right = getFrame().getIntSafe(77, Integer.MIN_VALUE);
    int width_spec = getFrame().getIntSafe(34, Integer.MIN_VALUE);
    int height_spec = getFrame().getIntSafe(35, Integer.MIN_VALUE);
    String display_param = getFrame().getStringOr(56, "inline-block");
    String vis = "none";
    String dir = getFrame().getStringOr(65, "ltr");
    int z_index = getFrame().getIntOr(79, 0);
    boolean in_header = findAncestorOfClass(new Class[] {PageHeader.class}) != null;
    int x_spec = Integer.MIN_VALUE;
    int y_spec = Integer.MIN_VALUE;

    // A MIN_VALUE z-index counts as 0; only a negative value puts an inline shape behind the text.
    if(z_index == Integer.MIN_VALUE) {
      z_index = 0;
    }
    // padding_left ends up as the horizontal value passed to writeShape. If it and margin_right
    // are both unset it is 0; if only it is unset it is -margin_right; otherwise it keeps its
    // value. Right to left differs only when both are set, where it becomes -margin_right: padding
    // 100 and margin 200 give -200.
    if(dir.equals("ltr")) {
      if(padding_left == Integer.MIN_VALUE && margin_right == Integer.MIN_VALUE) {
        padding_left = 0;
        x_spec = -padding_left;
      }
      else if(padding_left == Integer.MIN_VALUE) {
        padding_left = -margin_right;
      }
      else if(margin_right == Integer.MIN_VALUE) {
        x_spec = -padding_left;
      }
      else {
        x_spec = -padding_left;
      }
      if(padding_right == Integer.MIN_VALUE && margin_left == Integer.MIN_VALUE) {
        y_spec = 0;
      }
      else if(padding_right == Integer.MIN_VALUE) {
        y_spec = -margin_left;
      }
      else if(margin_left == Integer.MIN_VALUE) {
        y_spec = -padding_right;
      }
      else {
        y_spec = -padding_right;
      }
    }
    else {
      if(padding_left == Integer.MIN_VALUE && margin_right == Integer.MIN_VALUE) {
        padding_left = 0;
        x_spec = -padding_left;
      }
      else if(padding_left == Integer.MIN_VALUE) {
        padding_left = -margin_right;
      }
      else if(margin_right == Integer.MIN_VALUE) {
        x_spec = -padding_left;
      }
      else {
        padding_left = -margin_right;
      }
      if(padding_right == Integer.MIN_VALUE && margin_left == Integer.MIN_VALUE) {
        y_spec = 0;
      }
      else if(padding_right == Integer.MIN_VALUE) {
        y_spec = -margin_left;
      }
      else if(margin_left == Integer.MIN_VALUE) {
        y_spec = -padding_right;
      }
      else {
        y_spec = -margin_left;
      }
    }

    // Fixed or absolute positioning, or any float, makes the box a block, so inline-block survives
    // only for other positions without a float.
    if (position.equals("fixed") || position.equals("absolute")) {
      display_param = "block";
      float_spec = "none";
    }
    if (!float_spec.equals("none")) {
      display_param = "block";
    }

    try {
      getState().current().setLength(27, 0);
      getState().setLeftIndent(0);
      openGroup(dest);
      writeControlWord(dest, "shp");
      openGroup(dest);
      writeCommand(dest, "shpinst");
      // shpfhdr is 1 when the box has a PageHeader ancestor.
      writeControlLong(dest, "shpfhdr", in_header ? 1 : 0);
      if (display_param.equals("inline-block")) {
        // inline: shape anchored to the paragraph and the column
        writeControlLong(dest, "shpleft", 0);
        writeControlLong(dest, "shptop", 0);
        writeControlLong(dest, "shpright", width_spec == Integer.MIN_VALUE ? kDefaultWidth : width_spec);
        writeControlLong(dest, "shpbottom", height_spec == Integer.MIN_VALUE ? kDefaultHeight : height_spec);
        writeControlWord(dest, "shpbypara");
        writeControlWord(dest, "shpbyignore");
        writeControlWord(dest, "shpbxcolumn");
        writeControlWord(dest, "shpbxignore");
        writeControlLong(dest, "shpwr", 1);
        writeProperty(dest, "posrelh", "3");
        writeProperty(dest, "posrelv", "3");
        writeProperty(dest, "posh", "1");
        writeProperty(dest, "posv", "3");
        if (z_index >= 0) {
          writeControlLong(dest, "shpfblwtxt", 0);
          writeProperty(dest, "fBehindDocument", "0");
          writeControlLong(dest, "shpz", z_index);
        }
        else {
          writeControlLong(dest, "shpfblwtxt", 1);
          writeProperty(dest, "fBehindDocument", "1");
          // A shape behind the text adds the document depth to its negative z-index: -1 with depth
          // 5 gives shpz 4.
          writeControlLong(dest, "shpz", z_index+getDocument().getDepth());
        }
      } 
      else {
        // block: shape placed by the box layout
        writeShape(dest, new BoxLayout2(this, true), width_spec == Integer.MIN_VALUE ? kDefaultWidth : width_spec, height_spec == Integer.MIN_VALUE ? kDefaultHeight : height_spec, padding_left, true);
      }
      writeProperty(dest, "shapeType", "202");
      if (!float_spec.equals("none")) {
        writeProperty(dest, "fAllowOverlap", "0");
      }
      if (width_spec == Integer.MIN_VALUE || height_spec == Integer.MIN_VALUE) {
        writeProperty(dest, "fFitShapeToText", "1");
      }

      // Frame properties are rendered inside shpinst after the fixed shape properties; the shptxt
      // group then holds the children between the bookmark marks.
      getFrame().render(dest, formatCode);
      openGroup(dest);
      writeControlWord(dest, "shptxt");
      writeBookmarkMarks(dest, formatCode, true);
      writeChildren(dest, formatCode);
      writeBookmarkMarks(dest, formatCode, false);
      closeGroup(dest);
      // The first close ends shptxt and this one ends shpinst; the shprslt group that follows
      // holds the placeholder text, and the last close ends the shp group.
      closeGroup(dest);
      openGroup(dest);
      writeControlWord(dest, "shprslt");
      writeNamedText(dest, "[[TEXTBOX PLACEHOLDER - use Word 97 or later for correct display!]]", 0);
      closeGroup(dest);
      closeGroup(dest);

      Paragraph para = getLastParagraph();
      if(para != null) {
        para.markSuppressEnd();
      }
    }
    catch(IOException ioe) {
      throw new UpcastException(ioe);
    }
    exitRender();
  }
  
  /**
   * Each append method adds the new child to this box and returns it cast to its own type.
   */
  @Override
  public Paragraph appendParagraph() throws UpcastException {
    return (Paragraph)addChild(new Paragraph(getDocument()));
  }

  @Override
  public RtfList appendList() throws UpcastException {
    return (RtfList)addChild(new RtfList(getDocument()));
  }

  @Override
  public TableElement appendTable() throws UpcastException {
    return (TableElement)addChild(new TableElement(getDocument()));
  }

  @Override
  public ReferenceField appendReference(String target, String switches) throws UpcastException {
    return (ReferenceField)addChild(new ReferenceField(getDocument(), target, switches));
  }

  @Override
  public Hyperlink appendLink(String address, String target, String tooltip) throws UpcastException {
    return (Hyperlink)addChild(new Hyperlink(getDocument(), address, target, tooltip));
  }

  @Override
  public ObjectElement appendObject(String type, String subtype) throws UpcastException {
    return (ObjectElement)addChild(new ObjectElement(getDocument(), type, subtype));
  }

  @Override
  public BookmarkTarget appendBookmark(String bookmarkName) throws UpcastException {
    return (BookmarkTarget)addChild(new BookmarkTarget(getDocument(), bookmarkName));
  }

  @Override
  public EndTarget appendField(String name) throws UpcastException {
    return (EndTarget)addChild(new EndTarget(getDocument(), name));
  }
  
  @Override
  public ControlElement appendImage(String source, String mode) throws UpcastException {
    return (ControlElement)addChild(new ControlElement(getDocument(), source, mode));
  }

}
