/*
 * Renders an embedded object by choosing one of its children: an OleObject if there is one,
 * otherwise an image ControlElement, otherwise a warning that names the type and subtype. Children
 * arrive through appendImage and appendOle, and the output sits between opening and closing
 * bookmark marks.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class ObjectElement extends Element2 {

  /**
   * The empty defaults keep the warning text free of "null" when the constructor receives null.
   */
  private String type = "";
  private String subtype = "";

  public ObjectElement(RtfDocument doc, String type_, String subtype_)
      throws UpcastException {
    super(doc);
    if (type_ != null) type = type_;
    if (subtype_ != null) subtype = subtype_;
  }

  @Override
  protected void init() {
  }
  @Override
  protected String describe() {
    return "Object";
  }
  @Override
  public void writeElement(Writer w, int level)
      throws UpcastException {
    enterRender();
    Element2 fallback = null;
    Element2 ole      = null;
    
    writeBookmarkMarks(w, level, true);
    
    // Later children overwrite earlier ones, so the candidates are the last OleObject and the last
    // ControlElement; other child types are ignored.
    for (int i=0; i < getIndex(); i++) {
      Element2 e = getGroupAt(i);
      if (e instanceof ControlElement) { fallback = e; }
      else if (e instanceof OleObject) { ole = e; }
    }
    try {
      if (ole != null) ole.writeElement(w, level);
      else if (fallback != null) fallback.writeElement(w, level);
      else {
        writeBookmarks(w, "WARNING: no supported <object> representation "
                          + "found (type '"+type+"/"+subtype+"')", false);
      }
    } catch (IOException ex)  {
      throw new UpcastException(ex);
    }

    writeBookmarkMarks(w, level, false);

    exitRender();
  }

  @Override
  protected boolean isLeaf() {
    return true;
  }
  @Override
  protected boolean allowsParentSearch() {
    return true;
  }

  @Override
  public ControlElement appendImage(String source, String mode)
        throws UpcastException {
    return (ControlElement) addChild(new ControlElement(
        this.getDocument(), source, mode));
  }

  @Override
  public OleObject appendOle(HashMap props) throws UpcastException {
    return (OleObject) addChild(new OleObject(this.getDocument(), props));
  }
}
