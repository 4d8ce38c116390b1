/*
 * Models a table row that takes its section ("head", "foot" or "body", in property 239) from its
 * parent group, finds its enclosing TableGroup, and merges row defaults into its frame before
 * output. applyAttributes adds alignment attributes and gives the first and last rows inherit
 * values, or the table element's own values, for fixed ids. While properties are written,
 * writeItem uses lastCellType and borderHidden to remember the last of ids 16 to 21 it saw and
 * skips properties tied to a hidden one, so it relies on the order in which StyleProps emits them.
 * Only mode 256 writes anything: the table element's, the group's and this row's properties, in
 * that order.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a table row. Handles header and footer allocation and
 * row block hierarchy.
 */

public class TableRow extends Element2 {
  /**
   * id of the last border style property seen while writing
   */
  private int lastCellType = -1;

  /**
   * flags whether the last border style seen is hidden
   */
  private boolean borderHidden = false;

  /**
   * enclosing table group reference
   */
  private TableGroup table = null;

  /**
   * Constructor for the TableRow object
   *
   * @param theOwner owner
   * @throws UpcastException invalid structure, internal errors
   */
  public TableRow(final RtfDocument theOwner)
      throws UpcastException {
    super(theOwner);
  }

  /**
   * Initialises the TableRow by setting default properties.
   */
  @Override
  protected void init() {
    // set defaults
    this.setFrame(new StyleProps(this.getDocument(), this, true));
  }

  /**
   * Takes over the table section from the parent and looks up the enclosing table group.
   */
  @Override
  protected void afterChildren() throws UpcastException {
    // Copies the parent group's section, defaulting to "body", so that isHeader and isFooter can
    // read it from the row's own frame.
    this.getFrame().setProperty(239,
                                CSSValue.createIdent(this.getParentGroup().getFrame().getStringOr(239,
        "body")));
    // Walks up through the parents until it finds a TableGroup. table stays null if there is none.
    Element2 search = this.getParentGroup();
    while((search != null) && (!(search instanceof TableGroup))){
      search = search.getParentGroup();
    }
    table = (TableGroup) search;
  }

  protected TableGroup getTableGroup() {
    // The lookup runs lazily when it has not happened yet. Any exception is ignored, and then the
    // null value of table is returned.
    if (this.table == null)
    try{
      this.afterChildren();
    }
    catch(Exception e){}
    return(this.table);
  }

  @Override
  public void applyAttributes(boolean apply) throws UpcastException {
    String vertAlign = null;
    String horzAlign = null;
    // A missing attribute or a failing lookup leaves the value null, so no alignment default is
    // added for it.
    try {
      vertAlign = this.getAttribute("valign").trim();
    } catch (Exception e) {
    }
    try {
      horzAlign = this.getAttribute("align").trim();
    } catch (Exception e) {
    }

    if (apply) {
      // These defaults become the overlay in the merge at the end of this branch. Inherited
      // entries there do not override values the frame sets explicitly, but the explicit ones from
      // the frame-override branch do replace them.
      StyleProps defaults = new StyleProps(getDocument(), this, true);
      // cell overrides frame?
      boolean frameOverrides = getExporter().getParameterBoolean(
          "FrameOverridesCells", false) || getTableGroup().isInFrame();

      // set inheriting borders
      if (this.isFirstChild()) {
        // The first row gets ids 12, 16 and 8 as inherit, and the last row gets 14, 18 and 10. A
        // single row is both first and last, so it gets all six.
        defaults.setDefaultProperty(12,
                                    CSSValue.createInherit());
        defaults.setDefaultProperty(16,
                                    CSSValue.createInherit());
        defaults.setDefaultProperty(8,
                                    CSSValue.createInherit());
      }
      if (this.isLastChild()) {
        defaults.setDefaultProperty(14,
                                    CSSValue.createInherit());
        defaults.setDefaultProperty(18,
                                    CSSValue.createInherit());
        defaults.setDefaultProperty(10,
                                    CSSValue.createInherit());
      }
      if (vertAlign != null)
        defaults.setDefaultProperty(48,
                                    CSSValue.createIdent(vertAlign));

      if (horzAlign != null)
        defaults.setDefaultProperty(26,
                                    CSSValue.createIdent(horzAlign));

      // When frames override cells, the first row of the first group and the last row of the last
      // group take resolved values straight from the table element's frame. Because they are set
      // explicitly, they win in the merge.
      if (frameOverrides) {
        // frame properties affect cells, so add here
        if (this.getTableGroup().isFirstChild() && this.isFirstChild()) {
          defaults.setProperty(12,
                               this.getTableGroup().getTableElement().getFrame().get(12).resolveValue());
          defaults.setProperty(16,
                               this.getTableGroup().getTableElement().getFrame().get(16).resolveValue());
          defaults.setProperty(8,
                               this.getTableGroup().getTableElement().getFrame().get(8).resolveValue());
        }
        if (this.getTableGroup().isLastChild() && this.isLastChild()) {
          defaults.setProperty(14,
                               this.getTableGroup().getTableElement().getFrame().get(14).
                               resolveValue());
          defaults.setProperty(18,
                               this.getTableGroup().getTableElement().getFrame().get(18).
                               resolveValue());
          defaults.setProperty(10,
                               this.getTableGroup().getTableElement().getFrame().get(10).
                               resolveValue());
        }
      }

      // prepend inherit frame
      setFrame(StyleProps.merge(this.getFrame(), defaults));
    }
    // The base behaviour runs whether or not apply is set.
    super.applyAttributes(apply);
  }

  @Override
  public Paragraph findLastParagraph() {
    return null;
  }

  public String getSectionName() {
    // Any section value other than "head" or "foot" counts as body.
    if (this.isHeader())
      return "head";
    else if (this.isFooter())
      return "foot";
    return "body";
  }

  protected boolean isHeader() {
    return this.getFrame().getStringOr(239,
                                       "body").equals("head");
  }

  protected boolean isFooter() {
    return this.getFrame().getStringOr(239,
                                       "body").equals("foot");
  }

  @Override
  protected boolean isLeaf() {
    return false;
  }

  @Override
  protected boolean allowsParentSearch() {
    return false;
  }

  @Override
  public boolean writeItem(final Writer w, final int target,
                           final RtfProperty prop) throws UpcastException {
    // suppress properties belonging to a hidden border
    switch (prop.getPropertyId()) {
      // Trace: when 16 arrives with "none", it records 16, sets borderHidden and is itself
      // suppressed. A following 8, 12 or 42 is then suppressed too, but 9 is not, because it is
      // paired with 17. A later 17 with any other value clears the flag.
      case 8:
      case 12:
      case 42:
        if (lastCellType == 16 && borderHidden)
          return true;
        break;
      case 9:
      case 13:
      case 41:
        if (lastCellType == 17 && borderHidden)
          return true;
        break;
      case 10:
      case 14:
      case 43:
        if (lastCellType == 18 && borderHidden)
          return true;
        break;
      case 11:
      case 15:
      case 40:
        if (lastCellType == 19 && borderHidden)
          return true;
        break;
      case 16:
      case 17:
      case 18:
      case 19:
        lastCellType = prop.getPropertyId();
        if ((prop.getStringValue().equals("hidden")) || (prop.getStringValue().equals("none"))) {
          borderHidden = true;
          return true;
        }
        borderHidden = false;
        break;
      // Ids 20 and 21 record themselves and clear the flag, and they are always written.
      case 20:
      case 21:
        lastCellType = prop.getPropertyId();
        borderHidden = false;
        break;
      case 22:
      case 24:
        if (lastCellType == 20 && borderHidden)
          return true;
        break;
      case 23:
      case 25:
        if (lastCellType == 21 && borderHidden)
          return true;
        break;
      // Writes trleft as the state's left indent plus this property's twips plus the table
      // element's id 36 (0 if unset or not convertible). For example, 720 + 0 + 144 gives 864. The
      // row's grandparent must be a TableElement.
      case 36:
        try {
          writeControlLong(w, "trleft", ((long) (
              getDocument().getState().getLeftIndent(0) +
              prop.getTwips() + ((TableElement) this.getParentGroup().getParentGroup()).getFrame().getIntSafe(36, 0))));
          // Returning true stops StyleProps from rendering this property a second time.
          return true;
        } catch (IOException e) {
          throw new UpcastException(e);
        }
      // All other ids return false and are rendered by the property itself.
      default:
        return false;
    }

    return false;
  }

  @Override
  public void writeElement(Writer w, int mode) throws UpcastException {
    enterRender();
    switch (mode) {
      // Each frame is rendered with target 0, and each render updates the document state before
      // the next one. The parent must be a TableGroup and the grandparent a TableElement.
      case 256:
        ((TableElement) this.getParentGroup().getParentGroup()).getFrame().render(w, 0);

        ((TableGroup) this.getParentGroup()).getFrame().render(w, 0);

        this.getFrame().render(w, 0);
        break;
      // Every other mode writes nothing for the row.
      default:
        break;
    }
    exitRender();
  }

  /**
 * Identifies this element for the log/exception object
   *
   * @return descriptor name
   */
  @Override
  protected String describe() {
    return "Row";
  }

  /**
   * Appends a Cell to the row and returns the return value of the append operation
   *
  * @return TableCell2 The appended instance
   * @throws UpcastException Appending failed
   */
  public TableCell2 appendCell(int cols, int rows) throws UpcastException {
    // cols and rows are passed to the TableCell2 constructor, and the child is returned as
    // addChild gives it back.
    return (TableCell2) addChild(new TableCell2(getDocument(), cols, rows));
}
}
