/*
 * Holds one table group. It sorts column spec elements (CellFormat and CellFormatCopy) into head,
 * body and foot lists, flattens them into one numbered list of column specs per section, and lays
 * its rows out on a grid of cells. renderChildren must run before writeElement or
 * findColumnForCell, because it creates the grid they read. collectColumnSpecs caches by section
 * name in lastSection, and appendCol and appendColGroup clear that cache so that a new spec forces
 * a rebuild. While writing, writeItem remembers the last border style item it saw and skips the
 * related items that follow a hidden edge.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
* Table group element<br>
* Collects the column specifications of its head, body and foot sections and lays out its rows on a grid<br>
*/
public class TableGroup extends Element2 {
  /**
   * Cell grid; it stays null until renderChildren builds it.
   */
  private RtfTableLayout grid = null;
  private HashMap<String, String> tableAttributes = new HashMap<String, String>();
  private HashMap<String, String> cellAttributes = new HashMap<String, String>();
  private HashMap<String, String> rowAttributes = new HashMap<String, String>();
  /**
   * Column spec elements, filed by the section that frame property 239 named when each one was
   * appended; collectColumnSpecs reads them.
   */
  private ArrayList headRows = new ArrayList(); 
  private ArrayList footRows = new ArrayList();
  private ArrayList bodyRows = new ArrayList();
  /**
   * Span specs registered under a name through addNamedFrame.
   */
  private HashMap<String, TableSpan> namedFrames = new HashMap<String, TableSpan>();
  /**
   * When set, every grid cell gets its column flag, the outer edges come from the table element,
   * and bare numeric column widths are converted from unit code 6 instead of 8.
   */
  private boolean inFrame = false;
  /**
   * Section whose specs columnSpecs currently holds; an empty string means the specs must be
   * rebuilt.
   */
  private String lastSection = "";
  /**
   * Flattened column specs for lastSection, with one entry per column after spans are expanded,
   * indexed from 0.
   */
  private ArrayList columnSpecs = new ArrayList();
  
  //border attributes for rendering
  private int pendingBorder = -1;
  /**
   * Set with pendingBorder by writeItem and kept between calls, so the state from one item affects
   * the items after it.
   */
  private boolean borderHidden = false;
  
  public TableGroup(RtfDocument document) throws UpcastException {
    super(document);
  }
  
  @Override
  protected void init() {
    // The frame starts with property 36 at 0, and properties 209 and 210 inherit; a failure to add
    // them is ignored.
    setFrame(new StyleProps(getDocument(), this, true));
    getFrame().setLength(36, 0);
    try {
      addProperty(209, CSSValue.createInherit());
      addProperty(210, CSSValue.createInherit());
    }
    catch(UpcastException ue) {;}
  }

  @Override
  protected void afterChildren() throws UpcastException {
    super.afterChildren();
    // When property 34 is missing or holds a value of type 17, the parent group's value is copied
    // in as an item, but only if the parent has one.
    if(!getFrame().has(34) || getFrame().get(34).getValue().getValueType() == 17) {
      if(getParentGroup().getFrame().has(34)) {
        addItem(RtfProperty.create(this, 34, getParentGroup().getFrame().get(34).getValue()));
      }
    }
  }

  @Override
  public void flush() throws UpcastException {
    super.flush();
  }
  
  /**
  * Creates the grid of table cells and lays out the table<br>
  */
  @Override
  public void renderChildren() throws UpcastException {
    getTableElement().buildBorders(true);
    applyFrameProperties(true);
    for(int i = 0; i < getIndex(); i ++) {
      getGroupAt(i).applyAttributes(true);
    }
    grid = new RtfTableLayout(this);
    grid.buildGrid();
    if(isInFrame()) {
      for(int i = 0; i < grid.getDimensionX(); i ++) {
        for(int ii = 0; ii < grid.getDimensionY(); ii ++) {
          ((TableCell)grid.get(i, ii)).getProps().setColumnFlag(true);
        }
      }
    }
    grid.calculateCellProperties();
    // the cells take their attributes once their first/last flags are known; their inherited
    // values are resolved against the table's state
    java.util.Set<TableCell2> done = new java.util.HashSet<TableCell2>();
    for(int i = 0; i < grid.getDimensionX(); i ++) {
      for(int ii = 0; ii < grid.getDimensionY(); ii ++) {
        TableCell2 cell = ((TableCell)grid.get(i, ii)).getProps();
        // A cell that spans several slots shares one TableCell2, so the set makes each cell
        // resolve its separators and attributes only once.
        if(done.add(cell)) {
          cell.resolveSeparators();
          cell.applyAttributes(true);
          cell.getFrame().inheritAll(false);
        }
      }
    }
  }
  
  @Override
  public void applyFrameProperties(boolean master) throws UpcastException {
    if(master == true) {
      StyleProps pro = new StyleProps(getDocument(), this, true);
      
      // with FrameOverridesCells or inside a frame, the outer edge values are taken from the table element
      int inh_cells = getExporter().getParameterBoolean("FrameOverridesCells", false) || isInFrame() ? 1 : 0;
      String vert_align = null, hor_align = null;
      // A missing attribute makes trim throw; the exception is swallowed and the alignment stays
      // null, so no alignment default is set.
      try {
        vert_align = this.getAttribute("valign").trim();
      }
      catch(Exception ue) {;}
      try {
        hor_align = this.getAttribute("align").trim();
      }
      catch(Exception ue) {;}
      // Only the first child group gets inherit defaults for 12, 16 and 8, and only the last for
      // 14, 18 and 10; the other six always inherit. A group that is both first and last gets all
      // twelve.
      if(isFirstChild()) {
        pro.setDefaultProperty(12, CSSValue.createInherit());
        pro.setDefaultProperty(16, CSSValue.createInherit());
        pro.setDefaultProperty(8, CSSValue.createInherit());
      }
      if(isLastChild()) {
        pro.setDefaultProperty(14, CSSValue.createInherit());
        pro.setDefaultProperty(18, CSSValue.createInherit());
        pro.setDefaultProperty(10, CSSValue.createInherit());
      }
      pro.setDefaultProperty(15, CSSValue.createInherit());
      pro.setDefaultProperty(19, CSSValue.createInherit());
      pro.setDefaultProperty(11, CSSValue.createInherit());
      pro.setDefaultProperty(13, CSSValue.createInherit());
      pro.setDefaultProperty(17, CSSValue.createInherit());
      pro.setDefaultProperty(9, CSSValue.createInherit());
      if(vert_align != null) {
        pro.setDefaultProperty(48, CSSValue.createIdent(vert_align));
      }
      if(hor_align != null) {
        pro.setDefaultProperty(26, CSSValue.createIdent(hor_align));
      }
      // Here the first and last groups take the table element's resolved values for their outer
      // properties instead of inherit, and the six inner properties are set, not only defaulted,
      // to inherit.
      if(inh_cells == 1) {
        if(isFirstChild()) {
          pro.setProperty(12, getTableElement().getFrame().get(12).resolveValue());
          pro.setProperty(16, getTableElement().getFrame().get(16).resolveValue());
          pro.setProperty(8, getTableElement().getFrame().get(8).resolveValue());
        }
        if(isLastChild()) {
          pro.setProperty(14, getTableElement().getFrame().get(14).resolveValue());
          pro.setProperty(18, getTableElement().getFrame().get(18).resolveValue());
          pro.setProperty(10, getTableElement().getFrame().get(10).resolveValue());
        }
        pro.setProperty(15, CSSValue.createInherit());
        pro.setProperty(19, CSSValue.createInherit());
        pro.setProperty(11, CSSValue.createInherit());
        pro.setProperty(13, CSSValue.createInherit());
        pro.setProperty(17, CSSValue.createInherit());
        pro.setProperty(9, CSSValue.createInherit());
      }

      // The new values are merged into the existing frame before the inherited handling runs.
      setFrame(StyleProps.merge(getFrame(), pro));
    }
    super.applyFrameProperties(master);
  }
  
  /**
  * Describes the element for debugging output<br>
  */
  @Override
  protected String describe() { return "Tgroup"; }

  @Override
  public Paragraph findLastParagraph() {
    // No child is searched: each call returns a new, detached Paragraph, or logs -161 and returns
    // null if one cannot be created.
    try {
      return new Paragraph(this.getDocument());
    }
    catch(Exception ue) {
      message(-161, new Object[] {"tgroup.findLastParagraph(): error creating dummy par"});
    }
    return null;
  }

  public void addTableAttributes(Attributes atts) { 
    copyAttributes(atts, tableAttributes);
  }

  public void addCellAttributes(Attributes atts) { 
    copyAttributes(atts, cellAttributes);
  }
  
  public void addRowAttributes(Attributes atts) { 
    copyAttributes(atts, rowAttributes);
  }
  
  /**
   * Returns the live map, not a copy.
   */
  public HashMap getCellAttributes() { return cellAttributes; }
  
  public final HashMap getNamedFrames() { return namedFrames; }
  
  public void setInFrame(boolean in_frame) { inFrame = in_frame; }
  
  public boolean isInFrame() { return inFrame; }

  /**
   * A null coll marks a top-level call. It clears columnSpecs, picks the list for the section, and
   * falls back to the body list when that list is empty, so a foot without specs uses the body's.
   * A request for the section already collected returns at once. Colgroup copies that have
   * children recurse with their child list and append to the same columnSpecs. Afterwards every
   * spec gets size-1 as its column number and this group's parent as its parent.
   */
  public void collectColumnSpecs(ArrayList coll, String section) throws UpcastException {
    if(lastSection.equals(section)) { return; }
    boolean topLevel = coll == null;
    if(topLevel) {
      columnSpecs = new ArrayList();
      if(section.equals("head")) { coll = headRows; }
      else if(section.equals("body")) { coll = bodyRows; }
      else if(section.equals("foot")) { coll = footRows; }
      if(coll.size() == 0) { coll = bodyRows; }
    }
    for(int i = 0; i < coll.size(); i ++) {
      Element2 el = (Element2)coll.get(i);
      if(el instanceof CellFormatCopy) {
        CellFormatCopy cfc = (CellFormatCopy)el;
        if(cfc.getIndex() > 0) {
          collectColumnSpecs(cfc.getChildren(), section);
        }
      }
      else if(el instanceof CellFormat) {
        CellFormat spi = (CellFormat)el;
        CellFormat cli = new CellFormat(this.getDocument());
        int num = -1;
        try {
          // colnum is 1-based and becomes a 0-based index; a missing or non-numeric value takes
          // the next free position.
          num = Integer.parseInt(spi.getAttribute("colnum"))-1;
        }
        catch(Exception ue) {
          num = columnSpecs.size(); // implicit numeric value
        }
        // An index past the next free slot is only logged, using 1-based numbers. For example, the
        // third spec (size 2) with colnum 5 gives num 4 and the message 'index 3 ... value of 5',
        // and the spec still gets num 4.
        if(num > columnSpecs.size()) {
          getLogger().message(-193, new Object[] {getLocation(),"colspec at index "+(columnSpecs.size()+1)+" has colnum attribute value of "+(num+1)});
        }
        cli.setSpanCount(num);
        cli.setLabel(spi.getAttribute("colname") == null ? "column"+num : spi.getAttribute("colname"));
        if(spi.getAttribute("colwidth") != null) {
          cli.setSpanName(spi.getAttribute("colwidth"));
        }
        // width is read after colwidth, so it wins when both are present.
        if(spi.getAttribute("width") != null) {
          cli.setSpanName(spi.getAttribute("width"));
        }
        cli.setFrame(spi.getFrame().copyWithContext(cli));
        cli.setAttributes(spi.getAttributes());
        columnSpecs.add(cli);
        // A span above 1 appends copies for the following columns: span 3 at num 0 adds specs
        // numbered 1 and 2, labelled column1 and column2. A span that is zero, negative or
        // unparsable counts as 1.
        int span = 1;
        try {
          span = Integer.parseInt(spi.getAttribute("span"));
        }
        catch(Exception ue) {;} // if not set, default to 1
        span = Math.max(span, 1);
        for(int ii = 1; ii < span; ii ++) {
          cli = new CellFormat(this.getDocument(), cli);
          cli.setSpanCount(++num);
          cli.setLabel("column"+num);
          columnSpecs.add(cli);
        }
      }
      else {
        getLogger().message(-167, new Object[] {"an object other than 'col', 'colgroup' or 'colspec' was encountered in the column specification collector list in the tgroup element at "+getLocation()});
      }
    }
    for(int i = 0; i < columnSpecs.size(); i ++) {
      ((CellFormat)columnSpecs.get(i)).setColumnNumber(columnSpecs.size()-1);
      ((CellFormat)columnSpecs.get(i)).setParent(this.getParentGroup());
    }
    // Only the top-level call records the section, so a recursive call never marks it as done.
    if(topLevel) { lastSection = section; }
  }
  
  /**
   * Returns the index of the first spec whose label equals ref, or -1 if none does.
   */
  public int findColumnIndex(String ref) {
    for(int i = 0; i < columnSpecs.size(); i ++) {
      if(((CellFormat)columnSpecs.get(i)).getLabel().equals(ref)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns the width of column i in unit code 5, or -1. A bare number is converted from unit 6
   * inside a frame and from unit 8 otherwise. A string with a unit is converted only if that unit
   * is neither relative nor code 255. Any exception, including an index past the last column, also
   * gives -1.
   */
  public int getColumnWidth(int i, String section) throws UpcastException {
    collectColumnSpecs(null, section);
    try {
      double width = -1;
      String str = ((CellFormat)columnSpecs.get(i)).getSpanName();
      if(str == null) { return -1; }
      try {
        width = Double.parseDouble(str);
        if(isInFrame()) {
          return (int)Math.round(getUnitConverter().convert(width, 6, 5));
        }
        return (int)Math.round(getUnitConverter().convert(width, 8, 5));
      }
      catch(Exception ue) {;}
      switch(getUnitConverter().getUnit(str)) {
        case 255 :  return -1;
      }
      if(!UnitConverter.isRelativeUnit(getUnitConverter().getUnit(str))) {
        try {
          double value = getUnitConverter().convert(str, 5);
          return (int)Math.round(value);
        }
        catch(Exception ue) {;}
      }
    }
    catch(Exception ue) {;}
    return -1;
  }
  
  /**
   * Returns the raw width text of column i, or null when i is out of range.
   */
  public String getColumnWidthText(int i, String section) throws UpcastException {
    collectColumnSpecs(null, section);
    try {
      return ((CellFormat)columnSpecs.get(i)).getSpanName();
    }
    catch(Exception ue) {;}
    return null;
  }
  
  public CellFormat getColumnSpec(int i, String section) throws UpcastException {
    collectColumnSpecs(null, section);
    try {
      return (CellFormat)columnSpecs.get(i);
    }
    catch(Exception ue) {;}
    return null;
  }
  
  /**
   * Needs the grid from renderChildren. It finds the slot that holds cell and whose two span
   * fields are not 2. It then refreshes the specs for the section named by the grid of slot (i, 0)
   * and returns the spec at index ii, or null.
   */
  public CellFormat findColumnForCell(TableCell2 cell) throws UpcastException { 
    for(int i = 0; i < grid.getDimensionX(); i ++) {
      for(int ii = 0; ii < grid.getDimensionY(); ii ++) {
        TableCell cc = (TableCell)grid.get(i, ii);
        if(cc.getProps() == cell && cc.horizontalSpan != 2 && cc.verticalSpan != 2) {
          collectColumnSpecs(null, ((TableCell)grid.get(i, 0)).getGrid().getSectionName());
          try {
            return (CellFormat)columnSpecs.get(ii);
          }
          catch(Exception ue) {;}
          return null;
        }
      }
    }
    return null;
  }
  
  public TableSpan getNamedFrame(String ref) {
    return (TableSpan)namedFrames.get(ref);
  }

  /**
   * Assumes the parent group is a TableElement; the cast throws otherwise.
   */
  public TableElement getTableElement() {
    return (TableElement)getParentGroup(); 
  }

  @Override
  protected boolean isLeaf() {
    return false;
  }
  
  @Override
  protected boolean allowsParentSearch() {
    return false;
  }

  // a hidden or 'none' border style suppresses the matching items that follow it
  @Override
  public boolean writeItem(Writer dest, int formatCode, RtfProperty item) throws UpcastException {
    // true skips an item and false leaves it to the caller. A style item from 16 to 19 sets the
    // pending state and is skipped itself when hidden or none; the items grouped with that edge
    // are then skipped while the state holds. So 16 'none' followed by 12 skips both, while 17
    // 'solid' followed by 13 skips neither. Styles 20 and 21 set the state but are never skipped
    // themselves.
    switch(item.getPropertyId()) {
      case 8 :
      case 12 :
      case 42 : 
      { if(pendingBorder == 16 && borderHidden) return true; break; }
      case 9 :
      case 13 :
      case 41 : 
      { if(pendingBorder == 17 && borderHidden) return true; break; }
      case 10 :
      case 14 :
      case 43 : 
      { if(pendingBorder == 18 && borderHidden) return true; break; }
      case 11 :
      case 15 :
      case 40 : 
      { if(pendingBorder == 19 && borderHidden) return true; break; }
      case 16 :
      case 17 :
      case 18 :
      case 19 : {
        pendingBorder = item.getPropertyId();
        if(item.getStringValue().equals("hidden") || item.getStringValue().equals("none")) {
          borderHidden = true;
          return true;
        }
        else {
          borderHidden = false;
        }
        break;
      }
      case 20 :
      case 21 : {
        pendingBorder = item.getPropertyId();
        if(item.getStringValue().equals("hidden") || item.getStringValue().equals("none")) {
          borderHidden = true;
        }
        else {
          borderHidden = false;
        }
        break;
      }
      case 22 :
      case 24 : 
      { if(pendingBorder == 20 && borderHidden) return true; break; }
      case 23 :
      case 25 : 
      { if(pendingBorder == 21 && borderHidden) return true; break; }
      case 36 : {
        try {
          // trleft adds the state's left indent, this item's twips and the table element's
          // property 36; for example 100 + 200 + 50 gives 350.
          writeControlLong(dest, "trleft", getDocument().getState().getLeftIndent(0)+item.getTwips()+((TableElement)getParentGroup()).getFrame().getIntSafe(36, 0));
        }
        catch(IOException ioe) {
          throw new UpcastException(ioe);
        }
        return true;
      }
      // Unlisted ids return false, and listed ids that are not skipped fall through to the false
      // at the end.
      default :
        return false;
    }
    return false;
  }

  @Override
  public void writeElement(Writer dest, int formatCode) throws UpcastException {
    enterRender();
    // Only format code 0 produces output; the column widths are computed just before the grid
    // writes, between the bookmark start and end marks.
    if(formatCode == 0) {
      this.writeBookmarkMarks(dest, formatCode, true);
      grid.calculateColumnWidths();
      grid.write(dest, formatCode);
      this.writeBookmarkMarks(dest, formatCode, false);
    }
    exitRender();
  }
  
  public void addNamedFrame(String ref, TableSpan ef) {
    namedFrames.put(ref, ef);
  }
  
  @Override
  public TableRow appendRow() throws UpcastException {
    return (TableRow)addChild(new TableRow(getDocument()));
  }

  @Override
  public CellFormatCopy appendColGroup() throws UpcastException {
    CellFormatCopy col = new CellFormatCopy(getDocument());
    ArrayList coll = null;
    // A new spec goes to the list named by frame property 239, which defaults to body; clearing
    // lastSection makes the next collectColumnSpecs rebuild.
    if(getFrame().getStringOr(239, "body").equals("head")) { coll = headRows; }
    else if(getFrame().getStringOr(239, "body").equals("body")) { coll = bodyRows; }
    else if(getFrame().getStringOr(239, "body").equals("foot")) { coll = footRows; }
    coll.add(col);
    lastSection = "";
    return col;
  }
  
  @Override
  public CellFormat appendCol() throws UpcastException {
    CellFormat col = new CellFormat(getDocument());
    ArrayList coll = null;
    if(getFrame().getStringOr(239, "body").equals("head")) { coll = headRows; }
    else if(getFrame().getStringOr(239, "body").equals("body")) { coll = bodyRows; }
    else if(getFrame().getStringOr(239, "body").equals("foot")) { coll = footRows; }
    coll.add(col);
    lastSection = "";
    return col;
  }
  
  @Override
  public TableSpan appendSpanSpec() throws UpcastException {
    // The span is only given a parent here; addNamedFrame is what makes it findable by name.
    TableSpan span = new TableSpan(getDocument());
    span.setParent(this);
    return span;
  }

}
