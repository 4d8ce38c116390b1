/*
 * Turns a floating text box group into a bordered block in the output tree. On the group's opening
 * token it saves part of the builder state, builds a style and hands the group body to a fresh
 * RTFBodyDest. Once that body returns, it restores the saved state. The style merges a fixed white
 * background and thin black borders with the positioned style from the nearest
 * ShapePropertiesDestination ancestor. Other tokens that open destinations go to a GroupHandler.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class FloaterDestination2 extends RTFDestination
{
  /**
   * Holds the builder's picture flag while the box body runs with the flag cleared.
   */
  private boolean savedPictFlag = false;
  
  public FloaterDestination2(RTFImporter importer)
  {
    super(importer);
  }

  /**
   * @see de.lanrovia.upcast.rtf.RTFDestination#processToken(de.lanrovia.upcast.rtf.RTFToken)
   */
  @Override
  public boolean processToken(RTFToken t) throws UpcastException
  {
    switch (t.getType())
    {
      // The body is processed inside this call, so the saved stack and flag are put back only
      // after processTokens has returned.
      case 411:
      {
        // save node stack and picture flag
        NodeStack savedNodeStack = getTreeBuilder().getBuilderState().getOrigText();
        getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
        savedPictFlag = getTreeBuilder().getBuilderState().isPictFlag();
        getTreeBuilder().getBuilderState().setPictFlag(false);

        nestingLevel = 1;
        logDebug(">>");
        
        getImporter().rtfPictDestHelper.clearElement();
        
        RTFStyle style = new RTFStyle(getImporter());
        style.putString(style.getParagraphMap(), "background-color", "#FFFFFF");
        // Each side gets a solid black border of width 15; left and right padding is 144, top and
        // bottom 72, and the same values go into the paragraph padding properties.
        style.initBorder(100);
        // left
        RTFBorderProperties borderProp = style.getBorderOrNew(0);
        // findOrAddColor reuses an existing color table entry for black or adds one.
        borderProp.setColor(getImporter().getColorTableNative().findOrAddColor(new RTFColor("#000000")));
        borderProp.setStyle(1);
        borderProp.setWidth(15);
        borderProp.setPadding(144);
        style.putInt(style.getParagraphMap(), "padding-left", 144);
        // right
        borderProp = style.getBorderOrNew(1);
        borderProp.setColor(getImporter().getColorTableNative().findOrAddColor(new RTFColor("#000000")));
        borderProp.setStyle(1);
        borderProp.setWidth(15);
        borderProp.setPadding(144);
        style.putInt(style.getParagraphMap(), "padding-right", 144);
        // top
        borderProp = style.getBorderOrNew(2);
        borderProp.setColor(getImporter().getColorTableNative().findOrAddColor(new RTFColor("#000000")));
        borderProp.setStyle(1);
        borderProp.setWidth(15);
        borderProp.setPadding(72);
        style.putInt(style.getParagraphMap(), "padding-top", 72);
        // bottom
        borderProp = style.getBorderOrNew(3);
        borderProp.setColor(getImporter().getColorTableNative().findOrAddColor(new RTFColor("#000000")));
        borderProp.setStyle(1);
        borderProp.setWidth(15);
        borderProp.setPadding(72);
        style.putInt(style.getParagraphMap(), "padding-bottom", 72);
        
        RTFStyle style2 = RTFStyle.mergeAllStyles(style, getPositionedStyle());
        getTreeBuilder().tell(42, style2);
        // This tell and the tell with 23 below carry the same value 14 and bracket the box content
        // in the tree.
        getTreeBuilder().tell(22, "floater", new Integer(14));

        setParent(new RTFBodyDest(getImporter()));
        
        // The token is relabelled as rtf before the RTFBodyDest processes the rest of the group
        // from it.
        t.setKeyword("rtf");
        getParent().processTokens(t);
        
        // Cleared so later tokens are not routed to the finished body destination.
        setParent(null);
        getTreeBuilder().tell(23, new Integer(14));
        getImporter().rtfPictDestHelper.exitPicture();
        logDebug("<<");

        // restore node stack and picture flag
        getTreeBuilder().getBuilderState().setOrigText(savedNodeStack);
        getTreeBuilder().getBuilderState().setPictFlag(savedPictFlag);

        // false ends this destination once the box has been emitted.
        return false;
      }
      
      default:
        // pass token to containing group handler
        if (t.isDestination())
        {
          setParent(new GroupHandler(getImporter()));
          return dispatchToken(t);
        }
        // true keeps this destination active for the next token.
        return true;
    }
  }
  
  /**
   * Computes the positioned box style from the enclosing shape properties.
   */
  private RTFStyle getPositionedStyle()
  {
    return getImporter().calcPositionedBoxDiffStyle(getShapeState().getProperties());
  }

  /**
   * Returns the shape properties destination above this destination.
   */
  private ShapePropertiesDestination getShapeState()
  {
    return (ShapePropertiesDestination)findAncestorNamed(
      ShapePropertiesDestination.class.getName()
    );
  }
}
