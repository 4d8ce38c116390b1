/*
 * Base node of a document tree that takes its attributes from SAX parsing and is written out as
 * RTF. Each node keeps a stack of style frames, its attributes, its child nodes in order, bookmark
 * names, a revision stamp and its source position. The tree grows through addChild and the append
 * methods, and most append methods reject the child with an exception until a subclass overrides
 * them. renderChildren walks the tree and pushes and pops the document's property state;
 * writeElement and writeChildren then emit the RTF. All output goes through the low-level writers,
 * which share the document's pending-delimiter flag and state: control words set the flag, text
 * clears it by writing a space, and groups push and pop the state.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.BoxLayout2;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSSelector;
import de.lanrovia.util.style.val.CSSNumberValue;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Abstract, so each concrete node decides allowsParentSearch and isLeaf. The element is its own
 * StyleHolder, and its style is the top of its frame stack.
 */
public abstract class Element2 implements StyleHolder {
   /**
    * Holds render hints as boxed ints. The constructor seeds a 0 at the bottom and popHint never
    * removes it, so currentHint always has a value to read.
    */
   private Stack hintStack;
   private RtfDocument context;
   private Element2 parent;
   /**
    * A stack of style frames whose last entry is the current frame. getFrame reads that entry and
    * setFrame replaces it; addFrame pushes and removeFrame pops.
    */
   private ArrayList<StyleProps> frames;
   /**
    * Children in document order. writeChildren and renderChildren visit them by index in this
    * order, and getIndex reports how many there are.
    */
   private ArrayList<Element2> children;
   private HashMap<String, String> attributes;
   private StyleProps frame;
   /**
    * Space-separated bookmark names, each followed by one space. The field stays null until
    * addBookmark gets a non-blank name.
    */
   private String bookmarks;
   /**
    * When set, the next start pass in writeBookmarkMarks skips the start marks, and that pass
    * clears the flag again.
    */
   private boolean bookmarkStarted;
   private RevisionStamp revision;
   /**
    * Source line, column and character position all start at -1, meaning unknown. writeChildren
    * and renderChildren pass only positions above -1 to the progress meter.
    */
   private int sourceLine;
   private int sourceColumn;
   private int sourcePosition;

   /**
    * When true and findFollowing runs with deep set, the search steps past this element to the one
    * that follows it instead of descending into it.
    */
   protected abstract boolean allowsParentSearch();

   /**
    * The base version returns false whatever property it gets; subclasses that write property
    * items override it.
    */
   public boolean writeItem(Writer w, int renderFlags, RtfProperty property) throws UpcastException {
      return false;
   }

   protected abstract boolean isLeaf();

   /**
    * Shortcut that runs init at once.
    */
   public Element2(RtfDocument doc2) throws UpcastException {
      this(doc2, true);
   }

   /**
    * The document must be stored before the first frame is built, because StyleProps receives
    * getDocument() and this. With doInit false, a subclass can call init later. With doInit true,
    * init runs inside this constructor, before any subclass field initializers have run.
    */
   public Element2(RtfDocument doc2, boolean doInit) throws UpcastException {
      this.hintStack = new Stack();
      this.context = null;
      this.parent = null;
      this.frames = new ArrayList(2);
      this.children = new ArrayList();
      this.attributes = new HashMap();
      this.frame = null;
      this.bookmarks = null;
      this.bookmarkStarted = false;
      this.revision = null;
      this.sourceLine = -1;
      this.sourceColumn = -1;
      this.sourcePosition = -1;
      this.context = doc2;
      this.hintStack.push(IntBox.getCached(0));
      this.setFrame(new StyleProps(this.getDocument(), this, true));
      if (doInit) {
         this.init();
      }

   }

   /**
    * The logger comes from the document's exporter. An element without a document throws
    * IllegalStateException, so every logging helper below needs a connected document.
    */
   public LogSource getLogger() {
      if (this.getDocument() != null) {
         return this.getDocument().getExporter().getLogger();
      } else {
         throw new IllegalStateException("unconnected logger!!!");
      }
   }

   /**
    * Returns null for a null key or a null map instead of throwing; an absent key also gives null.
    */
   protected String lookup(HashMap map, String key) {
      return key != null && map != null ? (String)map.get(key) : null;
   }

   public String getAttribute(String key) {
      return this.lookup(this.attributes, key);
   }

   /**
    * An attribute stored with a null value also yields the default.
    */
   public String getAttributeOrDefault(String key, String defaultValue) {
      String value = this.lookup(this.attributes, key);
      return value == null ? defaultValue : value;
   }

   /**
    * Attributes are keyed by local name, so two attributes that differ only in namespace collide
    * and the later one wins.
    */
   public void readAttributes(Attributes atts) {
      this.copyAttributes(atts, this.attributes);
   }

   public void putAttribute(String key, String value) {
      this.storeAttribute(key, value, this.attributes);
   }

   /**
    * A plain put, so a repeated key replaces the earlier value. copyAttributes and putAttribute
    * both store through this single overridable method.
    */
   public void storeAttribute(String key, String value, HashMap table) {
      table.put(key, value);
   }

   protected void copyAttributes(Attributes from, HashMap to) {
      for(int i = 0; i < from.getLength(); ++i) {
         this.storeAttribute(from.getLocalName(i), from.getValue(i), to);
      }

   }

   /**
    * Uses the caller's map itself, not a copy: later putAttribute calls write into that same map,
    * and getAttributes returns the live map.
    */
   public void setAttributes(HashMap at) {
      this.attributes = at;
   }

   public HashMap getAttributes() {
      return this.attributes;
   }

   public final int getColumn() {
      return this.sourceColumn;
   }

   public final void setColumn(int col) {
      this.sourceColumn = col;
   }

   public final int getLine() {
      return this.sourceLine;
   }

   public final int getPosition() {
      return this.sourcePosition;
   }

   public final void setPosition(int p) {
      this.sourcePosition = p;
   }

   public final void setLine(int line) {
      this.sourceLine = line;
   }

   protected RTFExporter getExporter() {
      return this.getDocument().getExporter();
   }

   /**
    * Builds "name#line:column" from the exporter's source file name, for example "input.xml#12:5";
    * an unknown line or column shows as -1.
    */
   public final String getLocation() {
      StringBuffer buf = new StringBuffer();
      buf.append(new DiskFile(this.getExporter().getSourceFileName()).getName());
      buf.append("#");
      buf.append(this.getLine());
      buf.append(":");
      buf.append(this.getColumn());
      return buf.toString();
   }

   public RtfDocument getDocument() {
      return this.context;
   }

   /**
    * Pixel resolution taken from the exporter parameter DefaultPixmapResolution, or 96 when that
    * parameter is not set.
    */
   public CSSNumberValue getDefaultResolution() {
      return CSSValue.createNumber(this.getExporter().getParameterDouble("DefaultPixmapResolution", 96.0D));
   }

   /**
    * The inherited stamp comes first, and the parent resolves its own parent before itself, so the
    * outermost usable stamp wins. This element's own stamp replaces it only when the inherited one
    * is null or marked "none", and only if the own comment is non-null and not "none". Example:
    * the parent resolves to "inserted" and this element holds "deleted", so the result is the
    * parent's "inserted".
    */
   protected final RevisionStamp resolveRevision() {
      RevisionStamp rev = null;
      if (this.getParentGroup() != null) {
         rev = this.getParentGroup().getInheritedRevision();
      }

      if ((rev == null || rev.getComment().equalsIgnoreCase("none")) && this.getRevision() != null && this.getRevision().getComment() != null && !this.getRevision().getComment().equalsIgnoreCase("none")) {
         rev = this.getRevision();
      }

      return rev;
   }

   /**
    * What children receive from resolveRevision; subclasses can override it to change what is
    * passed down.
    */
   protected RevisionStamp getInheritedRevision() {
      return this.resolveRevision();
   }

   public final void setRevision(RevisionStamp rev) {
      this.revision = rev;
   }

   protected final RevisionStamp getRevision() {
      return this.revision;
   }

   /**
    * Keeps the resolved stamp only when its comment is "inserted" or "deleted",
    * case-insensitively; any other comment gives null.
    */
   protected RevisionStamp getChangeRevision() {
      RevisionStamp resolved = this.resolveRevision();
      return resolved != null && (resolved.getComment().equalsIgnoreCase("inserted") || resolved.getComment().equalsIgnoreCase("deleted")) ? resolved : null;
   }

   /**
    * Empty hooks. init runs from the constructor when doInit is true; afterChildren is not called
    * anywhere in this class.
    */
   protected void init() throws UpcastException {
   }

   protected void afterChildren() throws UpcastException {
   }

   /**
    * Table hooks, run by TableGroup.renderChildren before the table is laid out: cells, rows and
    * column specs apply their attributes, the table group its frame properties and the table its
    * frame and border attributes to their frames.
    */
   public void applyAttributes(boolean apply) throws UpcastException {
   }

   public void applyFrameProperties(boolean apply) throws UpcastException {
   }

   public void buildBorders(boolean isRoot) throws UpcastException {
   }

   /**
    * Called when a change of the element's flags affects its properties.
    */
   protected void markChanged() throws UpcastException {
   }

   public void flush() throws UpcastException {
   }

   /**
    * Replaces the current frame instead of pushing, so the stack depth stays the same; on an empty
    * stack it pushes. setActive relies on this to swap in the inherited copy of the frame.
    */
   protected void setFrame(StyleProps f) {
      if (this.frames.size() == 0) {
         this.addFrame(f);
      } else {
         this.frames.set(this.frames.size() - 1, f);
      }

   }

   protected void addFrame(StyleProps f) {
      this.frames.add(f);
   }

   /**
    * Pops the current frame. On an empty stack ArrayList.remove(-1) throws
    * IndexOutOfBoundsException, so each call must pair with an earlier addFrame.
    */
   protected void removeFrame() {
      this.frames.remove(this.frames.size() - 1);
   }

   /**
    * Null only when the stack is empty, which the constructor prevents unless frames are later
    * removed. The property adders below use the result without a null check.
    */
   public StyleProps getFrame() {
      return (StyleProps)(this.frames.size() == 0 ? null : (StyleProps)this.frames.get(this.frames.size() - 1));
   }

   /**
    * Builds an RtfProperty for this element from the CSS value and stores it in the current frame.
    * addIntProperty sets a length directly, and addItem stores a property that is already
    * resolved.
    */
   public void addProperty(int prop, CSSValue value) throws UpcastException {
      RtfProperty item = RtfProperty.create(this, prop, value);
      this.getFrame().put(item);
   }

   public void addIntProperty(int prop, int value) throws UpcastException {
      this.getFrame().setLength(prop, value);
   }

   protected void addItem(RtfProperty p) throws UpcastException {
      this.getFrame().putResolved(p);
   }

   /**
    * The parent link is set before the add, so the child can resolve its revision and siblings
    * right away. Adding the same child twice puts it in the list twice.
    */
   public Element2 addChild(Element2 child) throws UpcastException {
      child.setParent(this);
      this.children.add(child);
      return child;
   }

   /**
    * Removes the first occurrence found by equals and returns it, or returns null when it was not
    * a child. The removed child keeps its parent link.
    */
   public Element2 removeChild(Element2 match) {
      return this.children.remove(match) ? match : null;
   }

   /**
    * Returns the number of children; loops use it as the exclusive upper bound for getGroupAt.
    */
   public int getIndex() {
      return this.children.size();
   }

   public ArrayList getChildren() {
      return this.children;
   }

   /**
    * Any failure, such as an index outside 0 to getIndex()-1, yields null. findFollowing relies on
    * getGroupAt(0) == null to detect an element without children.
    */
   public Element2 getGroupAt(int pos) {
      try {
         return (Element2)this.children.get(pos);
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Compares against the parent's child at count-1. A missing parent raises NullPointerException,
    * which is caught and reported as false; an empty parent list also gives false. isFirstChild
    * does the same with index 0.
    */
   protected final boolean isLastChild() {
      try {
         if (this.getParentGroup().getGroupAt(this.getParentGroup().getIndex() - 1) != this) {
            return false;
         }
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   protected final boolean isFirstChild() {
      try {
         if (this.getParentGroup().getGroupAt(0) != this) {
            return false;
         }
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * The property state lives on the document and all its elements share it; groups and setActive
    * push and pop it.
    */
   protected PropertyStack getState() {
      return this.getDocument().getState();
   }

   protected void setParent(Element2 parent) {
      this.parent = parent;
   }

   public Element2 getParentGroup() {
      return this.parent;
   }

   public static String getLineSeparator() {
      return HostProperties.getLineSep();
   }

   /**
    * Asks each child for findLastParagraph and keeps the last non-null answer, so the result comes
    * from the last child that yields one. An exception ends the walk and returns whatever was
    * found so far.
    */
   public Paragraph getLastParagraph() {
      Paragraph found = null;
      try {
         for(int i = 0; i < this.getIndex(); ++i) {
            Paragraph candidate;
            if ((candidate = this.getGroupAt(i).findLastParagraph()) != null) {
               found = candidate;
            }
         }

         return found;
      } catch (Exception ex) {
         return found;
      }
   }

   /**
    * The base version only recurses, so an element without children returns null. Because the
    * recursive calls go through this method, an override in a child class takes part in both
    * searches.
    */
   public Paragraph findLastParagraph() {
      Paragraph found = null;
      try {
         for(int i = 0; i < this.getIndex(); ++i) {
            Paragraph candidate;
            if ((candidate = this.getGroupAt(i).findLastParagraph()) != null) {
               found = candidate;
            }
         }

         return found;
      } catch (Exception ex) {
         return found;
      }
   }

   /**
    * Returns the child that follows this element in the parent; it is null when this element is
    * the last child or has no parent.
    */
   public Element2 getNextSibling() {
      // The match is by identity. The flag is set on the match, and the next iteration returns the
      // element after it.
      Element2 parent = this.getParentGroup();
      boolean result = false;
      if (parent == null) {
         return null;
      } else {
         for(int i = 0; i < parent.getIndex(); ++i) {
            if (result == true) {
               return parent.getGroupAt(i);
            }

            if (parent.getGroupAt(i) == this) {
               result = true;
            }
         }

         return null;
      }
   }

   /**
    * Climbs from this element through its ancestors and returns the first next sibling it finds.
    * After the last child of a group, the search therefore continues with the group's own next
    * sibling. Example: for the last child of A, where A is followed by B, the result is B.
    */
   public Element2 findNextSibling() throws UpcastException {
      for(Element2 walker = this; walker != null; walker = walker.getParentGroup()) {
         if (walker.getNextSibling() != null) {
            return walker.getNextSibling();
         }
      }

      return null;
   }

   /**
    * Only exact class matches count here; a subclass of a listed class does not match.
    */
   public Element2 findFollowing(Class[] matches, boolean deep) throws UpcastException {
      Element2 current = this;

      Element2 next;
      // Each step takes the nearest following element at this level or higher. With deep set, an
      // element that allows parent search is stepped over to the one after it.
      while((next = current.findNextSibling()) != null) {
         for(int i = 0; i < matches.length; ++i) {
            if (next.getClass().equals(matches[i])) {
               return next;
            }
         }

         if (!deep || !next.allowsParentSearch()) {
            break;
         }

         current = next;
      }

      // The loop can stop with next still non-null after a break; the search then goes on into
      // that element's first-child chain.
      if (next == null) {
         return null;
      } else {
         current = next;

         // descend along the first children of the found element
         while(current != null) {
            // A childless element ends the descent. If it is the found element itself, null is
            // returned; otherwise the whole search starts again from that leaf. Example: next has
            // one child C with no children, and C does not match, so findFollowing runs again from
            // C.
            if (current.getGroupAt(0) == null) {
               if (current == next) {
                  return null;
               }

               return current.findFollowing(matches, deep);
            }

            current = current.getGroupAt(0);

            // The same exact-class test as in the sibling walk.
            for(int i = 0; i < matches.length; ++i) {
               if (current.getClass().equals(matches[i])) {
                  return current;
               }
            }
         }

         return current;
      }
   }

   /**
    * Takes the class name from its last dot onward, giving text such as "(unspecified:
    * .Paragraph)"; the fallback covers any failure while building it.
    */
   protected String describe() {
      try {
         return "(unspecified: " + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(46)) + ")";
      } catch (Exception ex) {
         return "(unspecified class)";
      }
   }

   protected UnitConverter getUnitConverter() {
      return this.getDocument().getUnitConverter();
   }

   /**
    * Writes the "\*" prefix, so RTF readers that do not know the destination skip the group; cmd
    * and value follow as a control word.
    */
   public void writeCommandWithValue(Writer w, String cmd, String value) throws IOException {
      w.write("\\*");
      this.writeControl(w, cmd, value);
   }

   public void writeCommandWithLong(Writer w, String cmd, long value) throws IOException {
      w.write("\\*");
      this.writeControlLong(w, cmd, value);
   }

   /**
    * Writes "\*\cmd" with no parameter.
    */
   public void writeCommand(Writer w, String cmd) throws IOException {
      this.writeCommandWithValue(w, cmd, (String)null);
   }

   /**
    * An empty cmd writes nothing, yet the pending-delimiter flag is still set, so the next text
    * gets a leading space. The parameter is appended verbatim and must already be valid RTF.
    */
   public void writeControl(Writer w, String cmd, String param) throws IOException {
      if (cmd.length() > 0) {
         w.write("\\" + cmd + (param == null ? "" : param));
      }

      this.getDocument().setPendingDelimiter(true);
   }

   /**
    * The number follows the word directly, so "fs" with 18 gives "\fs18". The flag makes the next
    * text start with a space, which ends the word.
    */
   public void writeControlLong(Writer w, String cmd, long val) throws IOException {
      w.write("\\" + cmd + val);
      this.getDocument().setPendingDelimiter(true);
   }

   public void writeControlWord(Writer w, String cmd) throws IOException {
      this.writeControl(w, cmd, (String)null);
   }

   /**
    * Each opened group pushes a copy of the property state and closeGroup pops it, so the calls
    * must balance or the state stack drifts. A brace ends any control word, which is why the flag
    * is cleared.
    */
   public void openGroup(Writer w) throws IOException {
      this.getState().pushCopy();
      w.write("{");
      this.getDocument().setPendingDelimiter(false);
   }

   public void closeGroup(Writer w) throws IOException {
      w.write("}");
      this.getState().popProperties();
      this.getDocument().setPendingDelimiter(false);
   }

   /**
    * Clears the flag even when val is empty.
    */
   public void writeRaw(Writer w, String val) throws IOException {
      w.write(val);
      this.getDocument().setPendingDelimiter(false);
   }

   public void writeUnicodeChar(Writer w, char unichar, String replacement) throws IOException {
      int cur_uc = this.getState().getUnicodeSkipCount(1);
      switch(unichar) {
      // For char 160 the fallback is always a plain space, whatever the caller passed.
      case 160:
         replacement = " ";
         break;
      }

      if (cur_uc != replacement.length()) {
         this.writeControlLong(w, "uc", replacement.length());
         this.getState().setUnicodeSkipCount(replacement.length());
      }

      // The char is written as a signed 16-bit number, so characters above 32767 appear as
      // negative values; the space that follows ends the control word.
      this.writeControlLong(w, "u", (short)unichar);
      this.writeRaw(w, " ");
      // Hint 8 keeps tabs and the other specials in the fallback from being turned into control
      // words; braces and backslashes are still written as hex escapes.
      this.writeEscapedChars(w, replacement, this.currentHint() | 8);
   }

   /**
    * s is copied into buf unchanged. The mask clears hint bits 2, 4, 8 and 256 and keeps the rest,
    * so writeChar sees no group, SYMBOL or charset hints, and specials are mapped. Code page 1252
    * is set in a pushed state copy, and both the state and the hint are restored afterwards.
    */
   public void writeEscapedText(Writer w, String s) throws IOException {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < s.length(); ++i) {
         switch(s.charAt(i)) {
         default:
            buf.append(s.charAt(i));
         }
      }

      this.pushHint(this.currentHint() & -271);
      this.getState().pushCopy();
      this.getState().setCodePage(1252);
      this.writeText(w, buf.toString());
      this.getState().popProperties();
      this.popHint();
   }

   /**
    * Writes the names as visible text "[names]" in a group, at size 18 half-points with 15%
    * shading of black on white. Active mode adds red text and bold; otherwise the text is black.
    * Red is added to the color table when missing, while black and white are only looked up.
    */
   public void writeBookmarks(Writer w, String bookmarks, boolean activeMode) throws IOException {
      this.openGroup(w);
      if (activeMode) {
         this.writeControlLong(w, "cf", this.getDocument().getColorTable().getOrAddColor(CSSValue.createColor(255, 0, 0, 1.0D)).getColorTableIndex());
         this.writeControlWord(w, "b1");
      } else {
         this.writeControlLong(w, "cf", this.getDocument().getColorTable().findColor(CSSValue.createColor(0, 0, 0, 1.0D)).getColorTableIndex());
      }

      this.writeControlLong(w, "fs", 18L);
      this.writeControlLong(w, "chshdng", 1500L);
      this.writeControlLong(w, "chcfpat", this.getDocument().getColorTable().findColor(CSSValue.createColor(0, 0, 0, 1.0D)).getColorTableIndex());
      this.writeControlLong(w, "chcbpat", this.getDocument().getColorTable().findColor(CSSValue.createColor(255, 255, 255, 1.0D)).getColorTableIndex());
      this.writeNamedText(w, "[" + bookmarks + "]", 0);
      this.closeGroup(w);
   }

   /**
    * A null text counts as empty. A pending control word gets a separating space only when text
    * follows; then each char goes through writeChar with the current hint.
    */
   public void writeText(Writer w, String text) throws IOException {
      if (text == null) {
         text = "";
      }

      StringBuffer buf = new StringBuffer(text.length());
      if (this.getDocument().hasPendingDelimiter() && text.length() > 0) {
         this.writeRaw(w, " ");
      }

      for(int i = 0; i < text.length(); ++i) {
         this.writeChar(w, text.charAt(i));
      }

   }

   /**
    * The hint applies only for this call; popHint restores the previous one.
    */
   public void writeNamedText(Writer w, String text, int renderHints) throws IOException {
      this.pushHint(renderHints);
      this.writeText(w, text);
      this.popHint();
   }

   protected void pushHint(int hint) {
      this.hintStack.push(IntBox.getCached(hint));
   }

   /**
    * Yields 0 if the stack cannot be read.
    */
   private int currentHint() {
      try {
         return (Integer)this.hintStack.peek();
      } catch (Exception ex) {
         return 0;
      }
   }

   /**
    * The bottom seed entry is never popped. An unmatched pop only logs a warning, so pushHint and
    * popHint must pair.
    */
   protected void popHint() {
      if (this.hintStack.size() > 1) {
         this.hintStack.pop();
      } else {
         this.getLogger().warn("error: trying to pop() on empty renderHintsStack");
      }

   }

   /**
    * Each char clears the pending delimiter, since every output below ends any earlier control
    * word.
    */
   public void writeEscapedChars(Writer w, String s, int renderParams) throws IOException {
      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         this.getDocument().setPendingDelimiter(false);
         // render hint 8 suppresses the mapping of special characters to control words
         if ((renderParams & 8) == 0) {
            // Mapped words that are letters end with a space, so following text is not read as
            // part of the word; the symbol forms need no space.
            switch(c) {
            case '\t':
               w.write("\\tab ");
               continue;
            case '\n':
            case '\u2028':
               w.write("\\line ");
               continue;
            case '\\':
               w.write("\\\\");
               continue;
            case '{':
               w.write("\\{");
               continue;
            case '}':
               w.write("\\}");
               continue;
            case '\u00ad':
               w.write("\\-");
               continue;
            case '\u200c':
               w.write("\\zwnj ");
               continue;
            case '\u200d':
               w.write("\\zwj ");
               continue;
            case '\u200e':
               w.write("\\ltrmark ");
               continue;
            case '\u200f':
               w.write("\\rtlmark ");
               continue;
            case '\u2011':
               w.write("\\_");
               continue;
            }
         }

         // Braces and backslash reach this point only when hint 8 is set. They take the else
         // branch and become hex escapes, for example "\'7b" for '{'.
         if (c != '}' && c != '{' && c != '\\') {
            // Printable ASCII from space up to 127 is written as is.
            if (c < 128 && c >= ' ') {
               w.write((char)c);
            } else {
               // Other chars below 256 become a two-digit lowercase hex escape of the char value;
               // char 233 gives "\'e9" and char 9 gives "\'09". The value is not converted to the
               // state's code page.
               if (c >= 16 && c < 256) {
                  w.write("\\'" + Integer.toHexString(c));
               } else if (c < 16) {
                  w.write("\\'0" + Integer.toHexString(c));
               } else if (c >= 256) {
                  // Chars from 256 up become a Unicode word with "_" as the fallback, and a
                  // message naming the char and the current code page is logged.
                  this.writeUnicodeChar(w, (char)c, "_");
                  this.message(-107, new Object[]{IntBox.getCached(c), this.getState().getCodePage()});
               }

            }
         } else {
            w.write("\\'" + Integer.toHexString(c));
         }
      }

   }

   /**
    * Writes one char as an escape, a Unicode word, a font-switch group or a SYMBOL field. The
    * current font's Unicode offset marks a range of 256 chars that it maps to bytes. Chars outside
    * that range are looked up by the document's translator across the current family's fonts plus
    * the configured search list.
    */
   private void writeChar(Writer w, char c) throws IOException {
      int fontNum = -1;
      StringWriter errBuf = new StringWriter();
      String replacement = null;
      FontProxy f = null;
      FontProxy prevFont = null;
      int renderHints = this.currentHint();
      // prev_cp stays 1252 unless the translator supplies a font, whose code page then replaces
      // it; cp is the code page currently in the state.
      int prev_cp = 1252;
      int cp = this.getState().getCodePage();
      prevFont = this.getState().currentFontFamily().getFont(0);
      StandardFontTable exp_fonts = this.getDocument().getPipeline().getFontConfig();
      int bmp_offset = prevFont.getUnicodeOffset();
      // render hint 0x100: the low byte of the hints is taken from the font's charset
      if ((renderHints & 256) == 256) {
         renderHints = (renderHints & -256) + prevFont.getCharset();
      }

      // The numeric codes are the same specials that writeEscapedChars maps. These specials, and
      // control chars below space, skip the font lookup and go straight to writeEscapedChars with
      // the current hints.
      if (c != '\t' && c != '{' && c != '}' && c != '\\' && c != '\n' && c != 173 && c != 8232 && c != 8209 && c != 8204 && c != 8205 && c != 8207 && c != 8206 && c >= ' ') {
         // A char inside the font's offset range maps to a byte without any lookup. Example: with
         // offset 0xF000, c 0xF041 gives replacement "A".
         if (bmp_offset <= 0 || c < bmp_offset || c >= bmp_offset + 256) {
            // The lookup key is the current font, with the state's code page used when the font
            // reports -1.
            FontEntry export = new FontEntry(prevFont.getName(), prevFont.getCodepage() == -1 ? cp : prevFont.getCodepage(), prevFont.getUnicodeOffset(), prevFont.getCharset());
            ArrayList fontList = new ArrayList(this.getState().currentFontFamily().getFonts());
            fontList.addAll(exp_fonts.getSearchList());
            Pair p = this.getDocument().getCharTranslator().findFontForUnicode(export, fontList, exp_fonts, c);
            // A null pair means no font was found, and the char itself becomes the replacement. A
            // pair with a null second gives a replacement but keeps the current font.
            if (p != null) {
               replacement = (String)p.first();
               if (p.second() != null) {
                  f = (FontProxy)p.second();
                  fontNum = this.getDocument().getFontTable().indexOfFont(f.getName());
               }
            } else {
               replacement = (new Character(c)).toString();
            }
         } else {
            replacement = (new Character((char)(c - bmp_offset))).toString();
         }

         // The found font is read again from the font table by its index. Its code page (-1
         // counted as 1252), its offset and its charset replace the current font's for the choices
         // below.
         if (f != null) {
            f = this.getDocument().getFontTable().getFont(fontNum);
            prev_cp = f.getCodepage();
            if (prev_cp == -1) {
               prev_cp = 1252;
            }

            bmp_offset = f.getUnicodeOffset();
            if ((renderHints & 256) == 256) {
               renderHints = (renderHints & -256) + f.getCharset();
            }
         }

         // Bit 1 without bit 2 always writes a Unicode word. Its fallback is "_" when the state
         // code page differs from prev_cp, and the replacement otherwise.
         if ((renderHints & 1) == 1 && (renderHints & 2) == 0) {
            if (cp != prev_cp && prev_cp != -1) {
               this.writeUnicodeChar(w, c, "_");
            } else {
               this.writeUnicodeChar(w, c, replacement);
            }

         } else {
            // Taken when the state code page differs from prev_cp. The replacement is then written
            // through the found font or as a Unicode word, not as plain bytes.
            if (cp != prev_cp && (prev_cp != -1 || cp != this.getDocument().getFontTable().getFont(this.getDocument().getDefaultFontIndex()).getCodepage())) {
               if (f != null) {
                  // Bit 4 emits a SYMBOL field. For example, replacement "A" in font F gives
                  // {\field{\*\fldinst SYMBOL 65 \\f "F"}{\fldrslt\fN}}, where N is F's index in
                  // the font table.
                  if ((renderHints & 4) == 4) {
                     if (replacement.length() == 1) {
                        this.openGroup(w);
                        this.writeControlWord(w, "field");
                        this.openGroup(w);
                        this.writeCommand(w, "fldinst");
                        this.writeRaw(w, " SYMBOL ");
                        this.getDocument().setPendingDelimiter(false);
                        this.writeRaw(w, Integer.toString(replacement.charAt(0)));
                        this.writeRaw(w, " \\\\f \"");
                        this.writeEscapedText(w, f.getName());
                        this.writeRaw(w, "\"");
                        this.closeGroup(w);
                        this.openGroup(w);
                        this.writeControlWord(w, "fldrslt");
                        this.writeControlLong(w, "f", this.getDocument().getFontTable().indexOfFont(f.getName()));
                        this.closeGroup(w);
                        this.closeGroup(w);
                     } else {
                        // A replacement with more than one char, or none, cannot be a field code,
                        // so it is written in a group that switches to the found font.
                        this.debugMessage(1, "cannot make SYMBOL field from two-byte/zero-byte Unicode replacement; unichar=" + (int)c + ", replacement=" + errBuf);
                        this.openGroup(w);
                        this.writeControlLong(w, "f", this.getDocument().getFontTable().indexOfFont(f.getName()));
                        this.writeRaw(w, " ");
                        this.writeEscapedChars(w, replacement, renderHints | 8);
                        this.getDocument().setPendingDelimiter(false);
                        this.closeGroup(w);
                     }
                  } else if ((renderHints & 2) == 2) {
                     // Bit 2 writes a font-switch group that holds a Unicode word when bit 1 is
                     // set, and the raw replacement bytes otherwise.
                     this.openGroup(w);
                     this.writeControlLong(w, "f", this.getDocument().getFontTable().indexOfFont(f.getName()));
                     this.writeRaw(w, " ");
                     if ((renderHints & 1) == 1) {
                        this.writeUnicodeChar(w, c, replacement);
                     } else {
                        this.writeEscapedChars(w, replacement, renderHints | 8);
                     }

                     this.getDocument().setPendingDelimiter(false);
                     this.closeGroup(w);
                  } else if (bmp_offset != 0 && replacement.charAt(0) >= ' ' && replacement.charAt(0) < 256) {
                     this.writeUnicodeChar(w, (char)(replacement.charAt(0) + bmp_offset), "_");
                  } else {
                     this.writeUnicodeChar(w, c, "_");
                  }
               } else {
                  this.writeUnicodeChar(w, c, "_");
               }

            } else {
               if (bmp_offset == 0) {
                  this.writeEscapedChars(w, replacement, renderHints | 8);
               } else if (replacement.length() == 1) {
                  this.writeUnicodeChar(w, (char)(replacement.charAt(0) + bmp_offset), (new Character(replacement.charAt(0))).toString());
               } else {
                  this.getLogger().error("cannot write an offset unicode character that has an encoded length different from 1 (unichar=" + (int)c + ", replacement=" + replacement + ")");
                  this.writeEscapedChars(w, "_", renderHints | 8);
               }

            }
         }
      } else {
         // Specials and control chars keep the caller's hints, so hint 8 decides whether they
         // become control words.
         this.writeEscapedChars(w, (new Character(c)).toString(), renderHints);
      }
   }

   /**
    * Writes the separating space here, which clears the flag so writeText adds no second one. Hint
    * 1 alone then makes writeChar emit each printable char as a Unicode word.
    */
   public void writeTextWithSpace(Writer w, String text) throws IOException {
      if (text == null) {
         text = "";
      }

      if (this.getDocument().hasPendingDelimiter() && text.length() > 0) {
         this.writeRaw(w, " ");
      }

      this.writeNamedText(w, text, 1);
   }

   /**
    * A pending control word gets its space before the host line separator is written.
    */
   public void writeLineBreak(Writer w) throws IOException {
      if (this.getDocument().hasPendingDelimiter()) {
         this.writeRaw(w, " ");
      }

      w.write(HostProperties.getLineSep());
   }

   /**
    * Writes a shape property group {\sp{\sn name}{\sv value}}; writeText adds the space after \sn
    * and \sv because those words set the pending flag.
    */
   protected void writeProperty(Writer w, String propName, String propVal) throws IOException {
      this.openGroup(w);
      this.writeControlWord(w, "sp");
      this.openGroup(w);
      this.writeControlWord(w, "sn");
      this.writeText(w, propName);
      this.closeGroup(w);
      this.openGroup(w);
      this.writeControlWord(w, "sv");
      this.writeText(w, propVal);
      this.closeGroup(w);
      this.closeGroup(w);
   }

   /**
    * Formats the number in decimal and writes it as a property value.
    */
   protected void writePropertyLong(Writer w, String propName, long propVal) throws IOException {
      this.writeProperty(w, propName, "" + propVal);
   }

   /**
    * Maps the frame's float value to 0 for none, 1 left, 2 center and 3 right. Any other value
    * logs a message that carries it and counts as none.
    */
   public int getAlignment() {
      String t = this.getFrame().getStringOr(CSSProperties.kCSS_Float, "none");
      if (t.equals("none")) {
         return 0;
      } else if (t.equals("center")) {
         return 2;
      } else if (t.equals("right")) {
         return 3;
      } else if (t.equals("left")) {
         return 1;
      } else {
         this.message(-108, new Object[]{t});
         return 0;
      }
   }

   /**
    * A next sibling with no frame, or with a clear other than "none", decides at once; a sibling
    * with no frame gives "none". Otherwise, inside a Paragraph, the element that follows the
    * paragraph or a later ancestor decides. Elsewhere the sibling's "none" stands, and an
    * exception from findNextSibling counts as no following element.
    */
   public String getFollowingClear() {
      Element2 e = this.getNextSibling();
      if (e != null && (e.getFrame() == null || !e.getFrame().getStringOr(CSSProperties.kCSS_Clear, "none").equals("none"))) {
         return e.getFrame() == null ? "none" : e.getFrame().getStringOr(CSSProperties.kCSS_Clear, "none");
      }

      if (this.getParentGroup() instanceof Paragraph) {
         try {
            e = this.getParentGroup().findNextSibling();
         } catch (UpcastException ex) {
            e = null;
         }
      }

      return e != null && e.getFrame() != null ? e.getFrame().getStringOr(CSSProperties.kCSS_Clear, "none") : "none";
   }

   /**
    * Writes position and wrapping controls for three layouts: absolute (relative to column and
    * paragraph), fixed (relative to the page), or floating at cursor, the vertical offset within
    * the paragraph. width and height are added to the left and top values to give the right and
    * bottom edges.
    */
   protected void writeShape(Writer w, BoxLayout2 layout, int width, int height, int cursor, boolean fixCursor) throws IOException {
      if (layout.position.equals("absolute")) {
         this.writeControlLong(w, "shpleft", layout.left);
         this.writeControlLong(w, "shptop", layout.top);
         this.writeControlLong(w, "shpright", layout.left + width);
         this.writeControlLong(w, "shpbottom", layout.top + height);
         this.writeControlWord(w, "shpbxcolumn");
         this.writeControlWord(w, "shpbypara");
         // Absolute shapes take wrap type 3 (\shpwr3), so text does not wrap around them.
         this.writeControlLong(w, "shpwr", 3L);
         // A non-negative z-order puts the shape in front of text. A negative one puts it behind
         // the document, with the document depth that setActive lowers added to its z value.
         if (layout.zOrder >= 0) {
            this.writeControlLong(w, "shpfblwtxt", 0L);
            this.writeProperty(w, "fBehindDocument", "0");
            this.writeControlLong(w, "shpz", layout.zOrder);
         } else {
            this.writeControlLong(w, "shpfblwtxt", 1L);
            this.writeProperty(w, "fBehindDocument", "1");
            this.writeControlLong(w, "shpz", layout.zOrder + this.getDocument().getDepth());
         }

         // Horizontal alignment follows the margins. Both margins zero with no original left or
         // right (Integer.MIN_VALUE) gives posh 2, a zero left margin gives 1, and a zero right
         // margin gives 3; any other combination writes no posh.
         if (layout.marginLeft == 0 && layout.marginRight == 0 && layout.originalLeft == Integer.MIN_VALUE && layout.originalRight == Integer.MIN_VALUE) {
            this.writeProperty(w, "posh", "2");
         } else if (layout.marginLeft == 0) {
            this.writeProperty(w, "posh", "1");
         } else if (layout.marginRight == 0) {
            this.writeProperty(w, "posh", "3");
         }
      } else if (layout.position.equals("fixed")) {
         this.writeControlLong(w, "shpleft", layout.left);
         this.writeControlLong(w, "shptop", layout.top);
         this.writeControlLong(w, "shpright", layout.left + width);
         this.writeControlLong(w, "shpbottom", layout.top + height);
         this.writeControlWord(w, "shpbypage");
         this.writeControlWord(w, "shpbxpage");
         this.writeControlLong(w, "shpwr", 3L);
         if (layout.zOrder >= 0) {
            this.writeControlLong(w, "shpfblwtxt", 0L);
            this.writeProperty(w, "fBehindDocument", "0");
            this.writeControlLong(w, "shpz", layout.zOrder);
         } else {
            this.writeControlLong(w, "shpfblwtxt", 1L);
            this.writeProperty(w, "fBehindDocument", "1");
            this.writeControlLong(w, "shpz", layout.zOrder + this.getDocument().getDepth());
         }

         if (layout.marginLeft == 0 && layout.marginRight == 0 && layout.originalLeft == Integer.MIN_VALUE && layout.originalRight == Integer.MIN_VALUE) {
            this.writeProperty(w, "posh", "2");
         } else if (layout.marginLeft == 0) {
            this.writeProperty(w, "posh", "1");
         } else if (layout.marginRight == 0) {
            this.writeProperty(w, "posh", "3");
         }

         // Fixed shapes also set both relative positions to 1 (the page), alongside \shpbxpage and
         // \shpbypage.
         this.writeProperty(w, "posrelh", "1");
         this.writeProperty(w, "posrelv", "1");
      } else {
         // A shape that does not float writes only fLayoutInCell and returns before the common
         // line at the end.
         if (layout.floatValue.equals("none")) {
            this.writeProperty(w, "fLayoutInCell", "1");
            return;
         }

         // Floating shapes sit at the cursor within the paragraph, with wrap type 2 when clear is
         // "none" and 1 otherwise. Alignment 3 uses \shpwrk1 with posh 3, and alignment 1 uses
         // \shpwrk2 with posh 1.
         if (layout.alignment == 3) {
            this.writeControlLong(w, "shpleft", 0L);
            this.writeControlLong(w, "shptop", cursor);
            this.writeControlLong(w, "shpright", width);
            this.writeControlLong(w, "shpbottom", height + cursor);
            this.writeControlWord(w, "shpbypara");
            this.writeControlWord(w, "shpbxcolumn");
            this.writeControlLong(w, "shpwr", layout.clear.equals("none") ? 2 : 1);
            this.writeControlLong(w, "shpwrk", 1L);
            if (layout.zOrder >= 0) {
               this.writeControlLong(w, "shpfblwtxt", 0L);
               this.writeProperty(w, "fBehindDocument", "0");
               this.writeControlLong(w, "shpz", layout.zOrder);
            } else {
               this.writeControlLong(w, "shpfblwtxt", 1L);
               this.writeProperty(w, "fBehindDocument", "1");
               this.writeControlLong(w, "shpz", layout.zOrder + this.getDocument().getDepth());
            }

            this.writeProperty(w, "posrelv", "2");
            this.writeProperty(w, "posh", "3");
         } else if (layout.alignment == 1) {
            this.writeControlLong(w, "shpleft", 0L);
            this.writeControlLong(w, "shptop", cursor);
            this.writeControlLong(w, "shpright", width);
            this.writeControlLong(w, "shpbottom", height + cursor);
            this.writeControlWord(w, "shpbypara");
            this.writeControlWord(w, "shpbxcolumn");
            this.writeControlLong(w, "shpwr", layout.clear.equals("none") ? 2 : 1);
            this.writeControlLong(w, "shpwrk", 2L);
            if (layout.zOrder >= 0) {
               this.writeControlLong(w, "shpfblwtxt", 0L);
               this.writeProperty(w, "fBehindDocument", "0");
               this.writeControlLong(w, "shpz", layout.zOrder);
            } else {
               this.writeControlLong(w, "shpfblwtxt", 1L);
               this.writeProperty(w, "fBehindDocument", "1");
               this.writeControlLong(w, "shpz", layout.zOrder + this.getDocument().getDepth());
            }

            this.writeProperty(w, "posrelv", "2");
            this.writeProperty(w, "posh", "1");
         } else if (layout.alignment == 2) {
            // Centered: the state width pw is split evenly around the shape. Example: pw 9000 and
            // width 3000 give shpleft 3000 and shpright 6000.
            int pw = this.getState().getWidthTwips();
            this.writeControlLong(w, "shpleft", Math.round((pw - width) / 2.0D));
            this.writeControlLong(w, "shptop", cursor);
            this.writeControlLong(w, "shpright", width + Math.round((pw - width) / 2.0D));
            this.writeControlLong(w, "shpbottom", height + cursor);
            this.writeControlWord(w, "shpbypara");
            this.writeControlWord(w, "shpbxcolumn");
            this.writeControlLong(w, "shpwr", layout.clear.equals("none") ? 2 : 1);
            this.writeControlLong(w, "shpwrk", 0L);
            if (layout.zOrder >= 0) {
               this.writeControlLong(w, "shpfblwtxt", 0L);
               this.writeProperty(w, "fBehindDocument", "0");
               this.writeControlLong(w, "shpz", layout.zOrder);
            } else {
               this.writeControlLong(w, "shpfblwtxt", 1L);
               this.writeProperty(w, "fBehindDocument", "1");
               this.writeControlLong(w, "shpz", layout.zOrder + this.getDocument().getDepth());
            }

            this.writeProperty(w, "posrelv", "2");
            this.writeProperty(w, "posh", "2");
         }
      }

      // Every path except the non-floating one reaches this line. For a floating shape whose
      // alignment is not 1, 2 or 3, this is all that gets written.
      this.writeProperty(w, "fLayoutInCell", "1");
   }

   /**
    * A stop request is checked once, before any child is written. The progress meter only moves
    * forward, raised to each child's known position when that is larger. UpcastExceptions pass
    * through; any other exception is printed and wrapped together with the child's location.
    */
   public void writeChildren(Writer w, int renderFlags) throws UpcastException {
      if (this.getExporter().getPipeline().isStopRequested()) {
         throw new UpcastException(this.message(-142, (Object[])null));
      } else {
         for(int i = 0; i < this.getIndex(); ++i) {
            if (this.getGroupAt(i) instanceof StyleHolder && this.getGroupAt(i).getPosition() > -1) {
               this.getDocument().getProgressMeter().setValue(Math.max(this.getDocument().getProgressMeter().getValue(), this.getGroupAt(i).getPosition()));
            }

            try {
               this.getGroupAt(i).writeElement(w, renderFlags);
            } catch (UpcastException ex) {
               throw ex;
            } catch (Exception ex) {
               ex.printStackTrace();
               throw new UpcastException(new LogEvent(-167, new Object[]{"at or near " + this.getGroupAt(i).getLocation() + ": " + ex.toString()}));
            }
         }

      }
   }

   /**
    * The base order is: debug trace, bookmark starts, children, bookmark ends, trace exit.
    */
   public void writeElement(Writer w, int renderFlags) throws UpcastException {
      this.enterRender();
      this.writeBookmarkMarks(w, renderFlags, true);
      this.writeChildren(w, renderFlags);
      this.writeBookmarkMarks(w, renderFlags, false);
      this.exitRender();
   }

   /**
    * Each element pushes state and its inherited frame through setActive, runs the pass on its
    * children, then pops. The document's state therefore mirrors the path from the root. The stop
    * check and progress update match writeChildren, but there is no exception wrapping, and
    * setActive(false) is skipped if a child throws.
    */
   public void renderChildren() throws UpcastException {
      if (this.getExporter().getPipeline().isStopRequested()) {
         throw new UpcastException(this.message(-142, (Object[])null));
      } else {
         this.setActive(true);

         for(int i = 0; i < this.getIndex(); ++i) {
            if (this.getGroupAt(i).getPosition() > -1) {
               this.getDocument().getProgressMeter().setValue(Math.max(this.getDocument().getProgressMeter().getValue(), this.getGroupAt(i).getPosition()));
            }

            this.getGroupAt(i).renderChildren();
         }

         this.setActive(false);
      }
   }

   /**
    * Activating pushes a state copy and replaces the current frame with its fully inherited form,
    * at the same stack depth. It then lowers the document depth to the frame's value for property
    * 79 (0 when unset) if that value is smaller. Deactivating only pops the state and leaves the
    * inherited frame in place.
    */
   public void setActive(boolean active) throws UpcastException {
      if (active) {
         this.getDocument().getState().pushCopy();
         this.setFrame(this.getFrame().inheritAll(true));
         if (this.getFrame().getIntOr(79, 0) < this.getDocument().getDepth()) {
            this.getDocument().setDepth(this.getFrame().getIntOr(79, 0));
         }
      } else {
         this.getDocument().getState().popProperties();
      }

   }

   /**
    * Traces only when debug is on, naming the element and its bookmark names.
    */
   protected void enterRender() {
      if (this.getLogger().isDebugEnabled()) {
         this.getLogger().enter("rendering " + this.describe() + "[id=" + this.getBookmarks() + "]");
      }

   }

   protected void exitRender() {
      if (this.getLogger().isDebugEnabled()) {
         this.getLogger().exit(this.describe() + "[id=" + this.getBookmarks() + "]");
      }

   }

   /**
    * Forwards to the logger and returns the event, so callers can wrap it in an UpcastException as
    * writeChildren does.
    */
   public LogEvent message(int id, Object[] args) {
      return this.getLogger().message(id, args);
   }

   public LogEvent messageWithObject(int id, Object rawParam) {
      return this.getLogger().message(id, rawParam);
   }

   /**
    * Maps a small severity index 0 to 5 onto message keys; any other index uses the default key.
    */
   public LogEvent messageOverride(int severity, String msg, Object[] args) {
      int msgKey;
      switch(severity) {
      case 0:
         msgKey = -167;
         break;
      case 1:
         msgKey = -1;
         break;
      case 2:
         msgKey = -161;
         break;
      case 3:
         msgKey = -175;
         break;
      case 4:
         msgKey = -162;
         break;
      case 5:
         msgKey = -163;
         break;
      default:
         msgKey = -164;
      }

      return this.getLogger().messageOverride(msgKey, msg, args);
   }

   /**
    * The logger takes the key before the level, the reverse of this method's parameter order.
    */
   public LogEvent messageLevelOverride(int level, int msgKey, Object[] args) {
      return this.getLogger().messageLevelOverride(msgKey, level, args);
   }

   /**
    * Works only when debug is on: severities up to 3 go to debug, 4 to 7 go to verbose, and higher
    * ones go to detail. Otherwise it returns null.
    */
   public LogEvent debugMessage(int severity, String text) {
      if (this.getLogger().isDebugEnabled()) {
         if (severity <= 3) {
            return this.getLogger().debug(text);
         } else {
            return severity <= 7 ? this.getLogger().verbose(text) : this.getLogger().detail(text);
         }
      } else {
         return null;
      }
   }

   /**
    * Unlike findFollowing this walks real parents and also matches subclasses through isInstance.
    */
   public Element2 findAncestorOfClass(Class[] types) {
      // The search starts at the parent, so this element never matches itself; any exception gives
      // null.
      try {
         Element2 cursor = this;

         while((cursor = cursor.getParentGroup()) != null) {
            for(int i = 0; i < types.length; ++i) {
               if (types[i].isInstance(cursor)) {
                  return cursor;
               }
            }
         }

         return null;
      } catch (Exception ex) {
         return null;
      }
   }

   public boolean isBookmarkStarted() {
      return this.bookmarkStarted;
   }

   public void setBookmarkStarted(boolean bookmarkStarted) {
      this.bookmarkStarted = bookmarkStarted;
   }

   public String getBookmarks() {
      return this.bookmarks;
   }

   /**
    * Blank names are ignored. Names are appended as given, each followed by one space, and the
    * duplicate check compares the trimmed name.
    */
   public void addBookmark(String bookmark) {
      if (bookmark != null && bookmark.trim().length() > 0) {
         if (this.bookmarks == null) {
            this.bookmarks = "";
         }

         // The duplicate check matches whole space-separated names, so adding "a" after "ba" is
         // not treated as already present.
         if ((" " + this.bookmarks).indexOf(" " + bookmark.trim() + " ") == -1) {
            this.bookmarks = this.bookmarks + bookmark + " ";
         }
      }

   }

   /**
    * The parameter IDRenderMode, compared case-insensitively and "surround" by default, decides
    * where the marks go. "before" writes each start and end together at the start; "surround"
    * writes starts before the children and ends after them; "after" writes both after the
    * children. Any other mode writes nothing. A failing name is logged and the loop goes on.
    */
   public void writeBookmarkMarks(Writer w, int renderFlags, boolean addStart) {
      String idMode = this.getExporter().getParameterString("IDRenderMode", "surround");
      int i;
      if (idMode.equalsIgnoreCase("before")) {
         if (this.bookmarks != null && addStart) {
            Vector parts = RtfProperty.splitWords(this.bookmarks);

            for(i = 0; i < parts.size(); ++i) {
               try {
                  if (!this.isBookmarkStarted()) {
                     this.openGroup(w);
                     this.writeCommand(w, "bkmkstart");
                     this.writeNamedText(w, (String)parts.elementAt(i), 0);
                     this.closeGroup(w);
                  }

                  this.openGroup(w);
                  this.writeCommand(w, "bkmkend");
                  this.writeNamedText(w, (String)parts.elementAt(i), 0);
                  this.closeGroup(w);
               } catch (Exception ex) {
                  this.message(-99, new Object[]{CSSProperties.translateToName(264), this.bookmarks});
               }
            }

            // The started flag is cleared after each start pass, so a flag set beforehand
            // suppresses the starts only once.
            this.setBookmarkStarted(false);
         }
      } else if (idMode.equalsIgnoreCase("surround")) {
         if (this.bookmarks != null && addStart) {
            Vector parts = RtfProperty.splitWords(this.bookmarks);

            for(i = 0; i < parts.size(); ++i) {
               try {
                  if (!this.isBookmarkStarted()) {
                     this.openGroup(w);
                     this.writeCommand(w, "bkmkstart");
                     this.writeNamedText(w, (String)parts.elementAt(i), 0);
                     this.closeGroup(w);
                  }
               } catch (Exception ex) {
                  this.message(-99, new Object[]{CSSProperties.translateToName(264), this.bookmarks});
               }
            }

            this.setBookmarkStarted(false);
         } else if (this.bookmarks != null && !addStart) {
            Vector parts = RtfProperty.splitWords(this.bookmarks);

            for(i = 0; i < parts.size(); ++i) {
               try {
                  this.openGroup(w);
                  this.writeCommand(w, "bkmkend");
                  this.writeNamedText(w, (String)parts.elementAt(i), 0);
                  this.closeGroup(w);
               } catch (Exception ex) {
                  this.message(-99, new Object[]{CSSProperties.translateToName(264), this.bookmarks});
               }
            }
         }
      } else if (idMode.equalsIgnoreCase("after")) {
         if (this.bookmarks != null && !addStart) {
            Vector parts = RtfProperty.splitWords(this.bookmarks);

            for(i = 0; i < parts.size(); ++i) {
               try {
                  if (!this.isBookmarkStarted()) {
                     this.openGroup(w);
                     this.writeCommand(w, "bkmkstart");
                     this.writeNamedText(w, (String)parts.elementAt(i), 0);
                     this.closeGroup(w);
                  }

                  this.openGroup(w);
                  this.writeCommand(w, "bkmkend");
                  this.writeNamedText(w, (String)parts.elementAt(i), 0);
                  this.closeGroup(w);
               } catch (Exception ex) {
                  this.message(-99, new Object[]{CSSProperties.translateToName(264), this.bookmarks});
               }
            }

            this.setBookmarkStarted(false);
         }
      } else {
         this.setBookmarkStarted(false);
      }

   }

   /**
    * "inserted" writes \revised with the author index and the time; any other non-null comment is
    * treated as a deletion. A group opened here because addStart is set must be closed by
    * writeRevisionEnd with addEnd set.
    */
   protected void writeRevision(Writer w, RevisionStamp rev, boolean addStart) throws IOException {
      if (rev != null && rev.getComment() != null) {
         if (rev.getComment().equalsIgnoreCase("inserted")) {
            if (addStart) {
               this.openGroup(w);
            }

            this.writeControlWord(w, "revised");
            this.writeControlLong(w, "revauth", this.getDocument().getRevisionTable().indexOfAuthor(rev.getLabel()));
            this.writeControlLong(w, "revdttm", rev.getDttm());
         } else {
            if (addStart) {
               this.openGroup(w);
            }

            this.writeControlWord(w, "deleted");
            this.writeControlLong(w, "revauthdel", this.getDocument().getRevisionTable().indexOfAuthor(rev.getLabel()));
            this.writeControlLong(w, "revdttmdel", rev.getDttm());
         }
      }

   }

   /**
    * Both kinds close a single group, so the comment matters only for the null checks.
    */
   protected void writeRevisionEnd(Writer w, RevisionStamp rev, boolean addEnd) throws IOException {
      if (addEnd && rev != null && rev.getComment() != null) {
         if (rev.getComment().equalsIgnoreCase("inserted")) {
            this.closeGroup(w);
         } else {
            this.closeGroup(w);
         }
      }

   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("Element <" + this.describe() + "> : " + this.getFrame().toString());
      return sb.toString();
   }

   /**
    * Joins the text of all children, depth first; an element without children gives "".
    */
   public String getText2() {
      StringBuffer buf = new StringBuffer();
      Iterator it = this.children.iterator();

      while(it.hasNext()) {
         buf.append(((Element2)it.next()).getText2());
      }

      return buf.toString();
   }

   /**
    * The few concrete append methods create the child with this document and attach it through
    * addChild.
    */
   public DiscardGroup appendNamedSection(String type) throws UpcastException {
      return (DiscardGroup)this.addChild(new DiscardGroup(this.getDocument(), type));
   }

   public NoopContainer appendNoop(String type) throws UpcastException {
      return (NoopContainer)this.addChild(new NoopContainer(this.getDocument(), type));
   }

   public RtfBlock appendBlock(String type) throws UpcastException {
      return (RtfBlock)this.addChild(new RtfBlock(this.getDocument(), type));
   }

   public LiteralText appendLiteral(String default_wraphints) throws UpcastException {
      return (LiteralText)this.addChild(new LiteralText(this.getDocument(), default_wraphints));
   }

   public SectionBreak appendPartBreak() throws UpcastException {
      return (SectionBreak)this.addChild(new SectionBreak(this.getDocument()));
   }

   /**
    * A rejected append throws with a message of the form "<this> <-append- Kind"; a subclass that
    * accepts a kind overrides the matching method.
    */
   public SectionElement appendSection() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Section"));
   }

   public Section appendPart() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Part"));
   }

   public Paragraph appendParagraph() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Paragraph"));
   }

   public Inline appendInline() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Inline"));
   }

   public HighlightText appendHighlight(String color) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Highlight"));
   }

   public RtfList appendList() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "List"));
   }

   public ListItem appendListItem(String label) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "ListItem"));
   }

   public TableElement appendTable() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Table"));
   }

   public TableRow appendRow() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Row"));
   }

   public TableCell2 appendCell(int cols, int rows) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Cell"));
   }

   /**
    * Whitespace-only text is dropped and null is returned; other text is rejected with the text in
    * the message. text must not be null.
    */
   public RTFOText appendText(String text) throws UpcastException {
      if (text.trim().length() > 0) {
         throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "#CDATA [" + text + "]"));
      } else {
         return null;
      }
   }

   public SelectorStyle appendStyle(CSSSelector selector, Stack cssProps) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Style"));
   }

   public Footnote appendFootnote(String id) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Footnote"));
   }

   public Endnote appendEndnote(String id) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Endnote"));
   }

   public DocInfo appendDocumentInfo() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Documentinfo"));
   }

   public Heading appendHeading() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Heading"));
   }

   public PlainText appendPlain() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Plain"));
   }

   public HiddenText appendHidden() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Hidden"));
   }

   public AnnotationElement appendAnnotation(String initials, String author) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Annotation"));
   }

   public ReferenceField appendReference(String target, String switches) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Reference"));
   }

   public Hyperlink appendLink(String address, String target, String tooltip) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Link"));
   }

   public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Indextarget"));
   }

   public IndexEntry appendIndexEntry(int level) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Indexentry"));
   }

   public SeeField appendSee() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "See"));
   }

   public Newline appendNewline(String type) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Newline"));
   }

   public PageBreak appendPageBreak() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Pagebreak"));
   }

   public ColumnBreak appendColumnBreak() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Columnbreak"));
   }

   public PageHeader appendPageHeader(String type) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Pageheader"));
   }

   public PageFooter appendPageFooter(String type) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Pagefooter"));
   }

   public Gentext appendGenText(String type, String data) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Gentext"));
   }

   public ControlElement appendImage(String source, String mode) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Image"));
   }

   public Inserted appendInserted() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Inserted"));
   }

   public DeletedGroup appendDeleted() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Deleted"));
   }

   public TextBox appendTextBox() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Textbox"));
   }

   public StyleElement appendStyleRef(String mediaType, String media) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Style"));
   }

   public ObjectElement appendObject(String type, String subtype) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Object"));
   }

   public OleObject appendOle(HashMap attrs) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Ole"));
   }

   public ShapeFrame appendShape() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Shape"));
   }

   public LineShape appendLine() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Line"));
   }

   public RectangleShape appendRect() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Rect"));
   }

   public ShapeParam appendShapeProperty() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Shapeproperty"));
   }

   public ShapeParam appendShapeControl() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Shapecontrol"));
   }

   public CellFormatCopy appendColGroup() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Colgroup"));
   }

   public CellFormat appendCol() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Col"));
   }

   public TableSpan appendSpanSpec() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Spanspec"));
   }

   public TableGroup appendTGroup() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Tgroup"));
   }

   public FormText appendFormText(String textType, String maxChars, String name, String defaultValue, String format, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "FormText"));
   }

   public FormCheckbox appendFormCheckbox(String name, String defaultValue, String selectedValue, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "FormCheckbox"));
   }

   public FormDropdown appendFormDropdown(String name, String defaultValue, String selectedValue, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "FormCheckbox"));
   }

   public ChoiceList appendChoiceList() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "ChoiceList"));
   }

   public RtfChoice appendChoice() throws UpcastException {
      throw new UpcastException(this.messageWithObject(-144, this.describe() + " <-append- " + "Choice"));
   }

   /**
    * Every element accepts bookmark targets and fields unless a subclass overrides these methods.
    */
   public BookmarkTarget appendBookmark(String bookmark) throws UpcastException {
      return (BookmarkTarget)this.addChild(new BookmarkTarget(this.getDocument(), bookmark));
   }

   public EndTarget appendField(String name) throws UpcastException {
      return (EndTarget)this.addChild(new EndTarget(this.getDocument(), name));
   }

   /**
    * Stores into a field separate from the frame stack; getFrame does not read it.
    */
   public final void setContextFrame(StyleProps frame) {
      this.frame = frame;
   }
}
