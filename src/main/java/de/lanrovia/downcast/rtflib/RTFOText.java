/*
 * Leaf node that holds one run of text in the RTF tree. Whitespace handlers rewrite it through
 * setText and later extend it through appendText2. writeElement renders the content through
 * StyleProps between revision marks. Adding a child always throws, and the property, item and
 * frame methods ignore their input.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.Writer;

/**
 * <p/>Any text-chunk in a text segment.</p>
 *
 *
 **/
public class RTFOText
  extends Element2
{
  private StringBuffer content = new StringBuffer(8);

  public RTFOText(RtfDocument doc)
    throws UpcastException
  {
    super(doc);
  }

  protected void init()
  {
  }

  protected String describe()
  {
    return "#PCDATA";
  }

  public Element2 addChild(Element2 e)
    throws UpcastException
  {
    // Text is a leaf, so every call to add a child throws.
    throw new UpcastException(getLogger().message(-146, new Object[] {getClass().getName() }));
  }

  public Element2 getGroupAt(int pos)
  {
    return null;
  }


  public void writeElement(Writer out, int level)
      throws UpcastException
  {
    enterRender();
    RevisionStamp rev = getChangeRevision();
    try
    {
      writeRevision(out, rev, true);

      // The text goes out through a StyleProps built for this node, with the content stored under
      // property 5, rather than being written directly.
      StyleProps sty = new StyleProps(getDocument(), this, false);
      sty.setProperty(5, CSSValue.createString(getContent()));
      sty.render(out, level);
      writeRevisionEnd(out, rev, true);
    }
    catch (Exception x)
    {
      // Any failure is wrapped, and exitRender is then skipped.
      throw new UpcastException(x);
    }
    // done!!
    exitRender();
  }

  public void setText(String chVal)
  {
    // Replaces the whole content; appendText2 extends it, which lets a whitespace handler add a
    // space to an earlier chunk once later text arrives.
    content = new StringBuffer(chVal);
  }

  public void appendText2(String chVal)
  {
    content.append(chVal);
  }


  public String getContent()
  {
    return content.toString();
  }

  public String getText2()
  {
    return getContent();
  }


  protected boolean isLeaf()
  {
    return true;
  }

  protected boolean allowsParentSearch()
  {
    return false;
  }

  public void renderChildren()
    throws UpcastException
  {
    // ignored...
  }

  public void addProperty(int propertyId, CSSValue value)
    throws UpcastException
  {
  }

  public void addIntProperty(int propertyId, int newVal)
    throws UpcastException
  {
  }


  protected void setFrame(StyleProps frm)
  {
  }


  protected void addItem(RtfProperty item)
    throws UpcastException
  {
    // not implemented
  }

}
