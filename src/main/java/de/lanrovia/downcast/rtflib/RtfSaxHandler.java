/*
 * Builds an RTF element tree from a stream of start-element, text and revision-instruction events,
 * and writes it out through the root document. Each start event reads the element's attributes,
 * merges matched style properties with inherited ones, appends a child to the element on top of a
 * stack and pushes that child, so the stack follows the open input elements. Three stacks move
 * together: the open elements, a nesting level for each, and the language in effect. A fourth
 * stack holds revision stamps; each element, and each text object created, opens a stamp keyed by
 * its hash code, and that stamp is closed when the element or text ends. Closing goes through
 * closeOpenElements, which also ends anonymous table groups that were inserted to hold rows and
 * columns, and writeTo renders the tree from the root.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListElement;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.style.val.CSSValue;

import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;

public class RtfSaxHandler
  {

  // ---  private fields  -----------------------------------------

  private Stack elements             = new Stack();
  /**
   * Runs parallel to elements. pushElement adds 0 for every element, and handleAnonymousElement
   * replaces that entry with a positive level, so closeOpenElements can end implicitly opened
   * objects before the real one.
   */
  private Stack elementLevels        = new Stack();

  /**
   * Directory of the input file, not the file itself. resolveUrl uses it as the base for relative
   * references, and revision warnings name it as the location.
   */
  DiskFile             baseFile           = null;
  WhiteSpaceHandler    whiteSpaceHandler;
  /**
   * The same object as elements[0]; getRootElement reads the stack rather than this field.
   */
  RtfDocument rootElement        = null;

  /**
   * The bottom entry is the "none" stamp with refid 0 opened in the constructor. currentRevision
   * falls back to it when no open stamp carries an edit.
   */
  private Stack revisions            = new Stack();
  
  private RTFExporter exporter = null;

  /**
   * Holds one entry per open element, with the constructor's entry pairing with the root.
   * handleStartElement pushes and endElement pops, so the top is the language of the innermost
   * open element.
   */
  private Stack<String> languages = new Stack<String>();



  // ---  constructor methods  ----------------------------------

  public RtfSaxHandler (String baseFileName, RTFExporter exporter, WhiteSpaceHandler wsHandler) throws UpcastException
    {
    // The exporter must be set before the steps below: handleRevisionPI calls getLogger, which
    // throws IllegalStateException when exporter is null.
    this.exporter = exporter;
  
    setWhiteSpaceHandler(wsHandler);
    // The root document becomes elements[0] with level 0. The "document" tag and getRootElement
    // rely on it staying at the bottom.
    pushElement(
      rootElement               = new RtfDocument(null, exporter)
      );

    baseFile = new DiskFile (new DiskFile (baseFileName).getPathOnly().toLocalPathString(), true);
    // Opens the base revision stamp (edit none, refid 0), which no element closes, so
    // currentRevision has a bottom entry to return.
    handleRevisionPI(new String[]{"revision", "start", "edit=\"none\"", "refid=\"0\""});
    // Default language when the input declares none. It is taken from the JVM's user.language
    // property, with "en" as the fallback.
    languages.push(System.getProperty("user.language", "en"));
    }

  public void setWhiteSpaceHandler (WhiteSpaceHandler wsHandler)
    {
    whiteSpaceHandler = wsHandler;
    }

  protected LogSource getLogger()
    {
    // Every logging call and debug check in this class goes through here, so a handler without an
    // exporter fails on its first use.
    if (exporter != null)
      return exporter.getLogger();
    else
      throw new IllegalStateException("unconnected logger!!!");
    }


  // ---  parse event callback  ---------------------------------

  public void handleStartElement (String tagName, Attributes attrs, Stack properties, Locator locator) throws UpcastException
    {
    // Check if processing has been canceled
    if (exporter.getPipeline().isStopRequested())
    throw new UpcastException(getLogger().message(- 142, (Object[]) null));

    // The new element inherits the current language
    languages.push(languages.peek());
    
    // Defaults used when an attribute is absent. name falls back to "rtflibAuto", which form
    // fields then receive.
    String  type         = null, title  = null, name = "rtflibAuto", style = null, id = null, src  = null;  // basic inheritable attributes

    int     colspan      = 1;
    int     rowspan      = 1;
    String  infocolor    = null;                       // node attributes
    String  author       = null, authorname = null; 
    // Kept as a string and parsed only for indexentry, where a non-numeric value makes
    // Integer.parseInt throw NumberFormatException out of this method.
    String  level        = "1";                        // index levels (1 - 9)
    String  edit         = null, date   = null;
    String  href         = null, show   = null;        // link attributes
    String  data         = null;                       // automatic text
    // Used only by reference elements, and only when no matched or inherited property 230 already
    // exists.
    String  embed        = "pagenumber";               // for references to footnotes etc.
    String  numbering    = null;                       // numbering attribute for list items 
    String  significance = "normal";                   // significance for index elements

    String  propvalue    = "";                         // docinfo property attribute
    String  media        = "";
    String  action       = "none";
    String  textType     = null, styleName=null, maxChars=null, defaultValue=null, selectedValue=null, helpText=null, statuslineText=null, objectClass=null;
    boolean isProtected  = false, hasListbox = false;
    
    
    String  clock        = null,  framebg     = null, framefg     = null;
    String  tabtype      = "0", leader     = "0";
    String  decimal      = "left", after      = null, number      = null, text      = null;
    
    // Read the element's attributes
    if (attrs.getValue("type") != null)
      type = attrs.getValue("type");
    if (attrs.getValue("title") != null)
      title = attrs.getValue("title");
    if (attrs.getValue("name") != null)
      name = attrs.getValue("name");  

    // A malformed span such as colspan="two" is logged with its location as message -68 and
    // treated as 1, so the cell still opens.
    if (attrs.getValue("colspan") != null)
      {
      try
        { colspan = Integer.parseInt(attrs.getValue("colspan")); }
      catch (Exception e)
        {
        getLogger().message(-68, new Object[]{describeLocation(locator), e.toString()});
        colspan = 1;
        }
      }
    if (attrs.getValue("rowspan") != null)
      {
      try
        { rowspan = Integer.parseInt(attrs.getValue("rowspan")); }
      catch (Exception e)
        {
        getLogger().message(-68, new Object[]{describeLocation(locator), e.toString()});
        rowspan = 1;
        }
      }
    
    if (attrs.getValue("color") != null)
      infocolor = attrs.getValue("color");
    
    if (attrs.getValue("level") != null)
      level = attrs.getValue("level");
      
      // A class made only of blanks counts as absent. par then falls back to "Normal", inline
      // falls back to the default font style name, and heading gets no style name.
      if (attrs.getValue("class") != null)
       {
         style = attrs.getValue("class");
         if (style.trim().length() == 0)
             style = null;
       }

    
    if (attrs.getValue("significance") != null)
      significance = attrs.getValue("significance");
    if (attrs.getValue("value") != null)
      propvalue = attrs.getValue("value");

    // Author precedence: authorabbr overrides authorid, and a plain author attribute read further
    // down overrides both. authorname is kept separately.
    if (attrs.getValue("authorid") != null)
      author = attrs.getValue("authorid");
    if (attrs.getValue("authorabbr") != null)
      author = attrs.getValue("authorabbr"); 
    if (attrs.getValue("authorname") != null)  
      authorname = attrs.getValue("authorname");
    
    if (attrs.getValue("edit") != null)
      edit = attrs.getValue("edit");

    // Default attributes 
    if (attrs.getValue("id") != null)
      id = attrs.getValue("id");

    if (attrs.getValue("http://www.w3.org/1999/xlink", "href") != null)
      href = attrs.getValue("http://www.w3.org/1999/xlink", "href");
    if (attrs.getValue("http://www.w3.org/1999/xlink", "show") != null)
      show = attrs.getValue("http://www.w3.org/1999/xlink", "show");

    if (attrs.getValue("data") != null)
      data = attrs.getValue("data");

    if (attrs.getValue("author") != null)
      author = attrs.getValue("author");
      
    if (attrs.getValue("date") != null)
      date = attrs.getValue("date");
    // datetime wins over date when both are present.
    if (attrs.getValue("datetime") != null)
      date = attrs.getValue("datetime");
      
    if (attrs.getValue ("http://www.w3.org/XML/1998/namespace", "lang") != null)
      {
      // Replaces the inherited copy pushed at the start of this method rather than pushing again,
      // which keeps one language entry per element.
      String pushStr = attrs.getValue("http://www.w3.org/XML/1998/namespace", "lang");
      languages.pop();
      languages.push(pushStr);
      }

      
      if (attrs.getValue("embed") != null)
          embed = attrs.getValue("embed");
      
      if (attrs.getValue("numberingtext") != null)
          numbering = attrs.getValue("numberingtext");
      
      if (attrs.getValue("media") != null)
          media = attrs.getValue("media");  
      
      if (attrs.getValue("action") != null)
          action = attrs.getValue("action");
     
      if (attrs.getValue("textType") != null)
          textType = attrs.getValue("textType");
      if (attrs.getValue("styleName") != null)
          styleName = attrs.getValue("styleName");
      if (attrs.getValue("maxChars") != null)
          maxChars = attrs.getValue("maxChars");     
      if (attrs.getValue("defaultValue") != null)
          defaultValue = attrs.getValue("defaultValue");
      if (attrs.getValue("selectedValue") != null)
          selectedValue = attrs.getValue("selectedValue");
      if (attrs.getValue("helpText") != null)
          helpText = attrs.getValue("helpText");     
      if (attrs.getValue("statuslineText") != null)
          statuslineText = attrs.getValue("statuslineText"); 
      // Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
      // "yes", gives false.
      if (attrs.getValue("protected") != null)
          isProtected = Boolean.valueOf(attrs.getValue("protected")).booleanValue();  
      if (attrs.getValue("hasListbox") != null)
          hasListbox = Boolean.valueOf(attrs.getValue("hasListbox")).booleanValue();    
      if (attrs.getValue("objectclass") != null)
          objectClass = attrs.getValue("objectclass");

    // Match properties on this tag
    StyleProps tagMatchingProperties = getRootElement().getStyleTable().matchProperties(tagName, attrs);
    if (getLogger().isDebugEnabled())
      getLogger().verbose("matchProps({0}): {1}", tagName, tagMatchingProperties);

    // Inherit appropriate properties from the element on top of the stack
    StyleProps tagInheritedProps = new StyleProps(getRootElement(), getRootElement(), properties);
    // Matched and inherited values are combined into one set, and that set is applied to the new
    // object. The inherited part alone becomes the object's context frame further down.
    StyleProps mergedProperties  = StyleProps.merge(tagMatchingProperties, tagInheritedProps);

    String  dspl = "inline";
    String  tabStops = "";
    String  regionType = "";
    String  localTagName   = tagName;
    // Property 56 is the display value that the white-space handler and the debug log receive;
    // "inline" is the fallback.
    dspl = mergedProperties.getStringOr(56, "inline");
    if (getLogger().isDebugEnabled())
      {
      getLogger().detail("appending: {0} '{ display: {1}'}", tagName, dspl); //$NON-NLS-1$ //$NON-NLS-2$
      getLogger().verbose(" |_ with properties: {0}", mergedProperties); //$NON-NLS-1$
      }

    // Initialize new white space preserving context in the white space handler

    whiteSpaceHandler.startElement(
        dspl,
        mergedProperties.getStringOr(261, null),
        mergedProperties.getStringOr(262, null),
        mergedProperties.getStringOr(263, null),
        mergedProperties.getStringOr(260, null)
        );
    
    // Push the new element object onto the processing stack
    
   if (tagName.equals("part"))
      {
      pushElement (currentElement().appendPart());
       
      // A part whose property 206 is anything other than "full" (it defaults to "full" when unset)
      // marks the whole document as form protected. This class only sets that flag.
      if (!mergedProperties.getStringOr(206, "full").equals("full")) 
        {
          this.getRootElement().setFormProtected();  
        }
      }
    else if (tagName.equals("partbreak"))
      {
      pushElement (currentElement().appendPartBreak());
      
      try {
          // Unlike part, this uses getString without a default, so an unset property 206 throws,
          // the exception is swallowed, and protection stays unchanged.
          if (!mergedProperties.getString(206).equals("full")) 
          {
            this.getRootElement().setFormProtected();  
          }
      }
      catch (Exception e){ // couldn't determine or uninitialized
          
      }
      
      }    
      
    else if (tagName.equals("indextarget"))
      {
      // Get optional entrylevels from indextarget element
      // Resolved results are pushed to a new stack 
      Stack ents = new Stack();
      boolean openStatus = false;
      // Walks levels 9 down to 1 and inserts each at the front, so the list ends up ordered level
      // 1 first. Once a higher level has been seen, each missing lower one becomes an empty
      // string. Example: entryLevel1="A" and entryLevel3="C" give ["A", "", "C"], and levels above
      // 3 are left out.
      for(int idx = 9; idx >= 1; idx--)
        {
        String s = attrs.getValue("entryLevel" + idx);
        if (s != null)
          {
          ents.add(0, s);
          openStatus = true;
          }
        else
          {
          if (openStatus)
            ents.add(0, "");  
          }
        }
        
      pushElement(currentElement().appendIndexTarget(ents, significance));
      }
    else if (tagName.equals("indexentry"))
      { pushElement (currentElement().appendIndexEntry(Integer.parseInt(level.trim()))); }

    else if (tagName.equals("ole"))
      {
      // The map gets a key for every listed attribute, with a null value where the attribute is
      // missing.
      HashMap<String,String> oleAttributeMap = new HashMap<String,String>();
      try { oleAttributeMap.put("type", attrs.getValue("type")); } catch (Exception e) {}
      try { oleAttributeMap.put("linkself", attrs.getValue("linkself")); } catch (Exception e) {}
      try { oleAttributeMap.put("locked", attrs.getValue("locked")); } catch (Exception e) {}
      try { oleAttributeMap.put("update", attrs.getValue("update")); } catch (Exception e) {}
      try { oleAttributeMap.put("resultformatting", attrs.getValue("resultformatting")); } catch (Exception e) {}
      try { oleAttributeMap.put("resulttype", attrs.getValue("resulttype")); } catch (Exception e) {}
      try { oleAttributeMap.put("setsize", attrs.getValue("setsize")); } catch (Exception e) {}
      try { oleAttributeMap.put("align", attrs.getValue("align")); } catch (Exception e) {}
      try { oleAttributeMap.put("trans-y", attrs.getValue("trans-y")); } catch (Exception e) {}
      try { oleAttributeMap.put("height", attrs.getValue("height")); } catch (Exception e) {}
      try { oleAttributeMap.put("width", attrs.getValue("width")); } catch (Exception e) {}
      try { oleAttributeMap.put("crop-top", attrs.getValue("crop-top")); } catch (Exception e) {}
      try { oleAttributeMap.put("crop-bottom", attrs.getValue("crop-bottom")); } catch (Exception e) {}
      try { oleAttributeMap.put("crop-left", attrs.getValue("crop-left")); } catch (Exception e) {}
      try { oleAttributeMap.put("crop-right", attrs.getValue("crop-right")); } catch (Exception e) {}
      try { oleAttributeMap.put("scale-x", attrs.getValue("scale-x")); } catch (Exception e) {}
      try { oleAttributeMap.put("scale-y", attrs.getValue("scale-y")); } catch (Exception e) {}

      try { oleAttributeMap.put("align", attrs.getValue("align")); } catch (Exception e) {}
      try { oleAttributeMap.put("objectclass", attrs.getValue("objectclass")); } catch (Exception e) {}
      try { oleAttributeMap.put("name", attrs.getValue("name")); } catch (Exception e) {}
      try { oleAttributeMap.put("time", attrs.getValue("time")); } catch (Exception e) {}
      pushElement(currentElement().appendOle(oleAttributeMap));
      }
    else if (tagName.equals("object"))
      { pushElement (currentElement().appendObject(type, objectClass)); }

      else if (tagName.equals("shape"))
      { pushElement (currentElement().appendShape()); }
      else if (tagName.equals("line"))
      { pushElement (currentElement().appendLine()); }
      else if (tagName.equals("rect"))
      { pushElement (currentElement().appendRect()); }
      else if (tagName.equals("shapeproperty"))
      { pushElement (currentElement().appendShapeProperty()); }
      else if (tagName.equals("shapecontrol"))
      { pushElement (currentElement().appendShapeControl()); }

    else if (tagName.equals("image"))
      {
      // Property 214 selects how images are stored. "reference" keeps href exactly as written,
      // while any other mode resolves it against baseFile first, so a missing href in that case
      // makes resolveUrl fail with an UpcastException.
      String imageEmbed = mergedProperties.getStringOr (214, "embed");
      
      if (imageEmbed != null && imageEmbed.equals("reference"))
        {
        pushElement (currentElement().appendImage(href, "reference"));
        }
      else
        {
        pushElement (currentElement().appendImage(resolveUrl(href), imageEmbed == null ? "embed" : imageEmbed)); 
        }
      }
    else if (tagName.equals("pageheader"))
      { pushElement (currentElement().appendPageHeader(type)); }
    else if (tagName.equals("pagefooter"))
      { pushElement (currentElement().appendPageFooter(type)); }
    else if (tagName.equals("toc"))
      { pushElement (currentElement().appendGenText ("TOC", data)); }
    else if (tagName.equals("gentext"))
      { pushElement (currentElement().appendGenText(type, data)); }
    else if (tagName.equals("reference"))
      { 
      pushElement (currentElement().appendReference(href, action));
      // The embed attribute, default "pagenumber", fills property 230 only when style rules or
      // inheritance have not set it.
      if (!mergedProperties.has(230))                   
      mergedProperties.setProperty(230, CSSValue.createIdent(embed));
      
      }
    else if (tagName.equals("literal"))
      { pushElement (currentElement().appendLiteral(data)); }
    else if (tagName.equals("link"))
      { pushElement (currentElement().appendLink(href, show, title)); }
    else if (tagName.equals("target"))
      { pushElement (currentElement().appendBookmark (id)); }
    else if (tagName.equals("endtarget"))
      { pushElement (currentElement().appendField (id)); }
    else if (tagName.equals("annotation"))
      { pushElement (currentElement().appendAnnotation(author, authorname)); }
    else if (tagName.equals("footnote"))
      { pushElement (currentElement().appendFootnote(id)); }
    else if (tagName.equals("endnote"))
      { pushElement (currentElement().appendEndnote(id)); }
    else if (tagName.equals("document"))
      { pushElement ((Element2) elements.elementAt(0)); }
    else if (tagName.equals("plain"))
     { pushElement (currentElement().appendPlain()); }
    
    // Form fields
    else if (tagName.equals("formtext"))               
      { pushElement (currentElement().appendFormText(textType, maxChars, name, defaultValue, styleName, helpText, statuslineText, isProtected, hasListbox)); }
    else if (tagName.equals("formcheckbox"))               
      { pushElement (currentElement().appendFormCheckbox(name, defaultValue, selectedValue, helpText, statuslineText, isProtected, hasListbox)); }  
    else if (tagName.equals("formdropdown"))               
      { pushElement (currentElement().appendFormDropdown(name, defaultValue, selectedValue, helpText, statuslineText, isProtected, hasListbox)); }      
    else if (tagName.equals("choiceList"))               
      { pushElement (currentElement().appendChoiceList()); }                                                
    else if (tagName.equals("choice"))               
      { pushElement (currentElement().appendChoice()); }    
    else if (tagName.equals("hidden"))               
      { pushElement (currentElement().appendHidden()); }     
    else if (tagName.equals("see"))               
      { pushElement (currentElement().appendSee()); }       
    // Process general paragraph type objects: section, heading, par and inline
    else if (tagName.equals("section"))               
      { pushElement (currentElement().appendSection()); }
    else if (tagName.equals("heading"))              
      { pushElement (currentElement().appendHeading());
        // The class value passes through Utility.resolveArgumentString, and only its first result
        // becomes property 7. Without a class, the heading gets no property 7.
        if (style != null)
          {
          currentElement().addProperty
            (7, CSSValue.createString (
              Utility.resolveArgumentString (style, null)[0]));
          }
      }
    else if (tagName.equals("par"))                 
      { pushElement (currentElement().appendParagraph());
        // Paragraphs always get property 7, using "Normal" when no usable class is given.
        currentElement().addProperty(7, CSSValue.createString(
          style == null ? "Normal" : Utility.resolveArgumentString (style, null)[0]));
      }
    else if (tagName.equals("inline"))
      { pushElement (currentElement().appendInline());
        // Inline elements get property 6 instead, with a default name whose spaces are no-break
        // spaces (U+00A0).
        currentElement().addProperty
          (6, 
           CSSValue.createString(style == null ? "dc_Default\u00a0Paragraph\u00a0Font" : Utility.resolveArgumentString (style, null)[0]));
      }
    else if (tagName.equals("highlight"))
      { pushElement (currentElement().appendHighlight(infocolor)); 
      }
      
   // Lists: the list style property is removed from the merged properties
    else if (tagName.equals("list"))
      { pushElement (currentElement().appendList()); 
        // The list's property 28 is dropped from the merged set before that set is applied, so the
        // list element does not receive it from here.
        if (mergedProperties.has(28))
          ;
        mergedProperties.remove(28);
      }
    else if (tagName.equals("item"))                
      { pushElement (currentElement().appendListItem(numbering)); }
    else if (tagName.equals("table"))               
      { 
      // A table part that is deleted, by its own edit attribute or by an open deleted revision
      // around it, becomes an empty named section, so no table structure is built for it. The same
      // test guards every table tag below.
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
        // Order matters here: the table must be on top before readAttributes and
        // setElementProperty run, because both act on currentElement(). Property 239 starts as
        // "body".
        pushElement(currentElement().appendTable());
        currentElement().readAttributes(attrs);
        setElementProperty (RtfProperty.create(currentElement(), 239, CSSValue.createIdent("body")));
        }       
      }    
    else if (tagName.equals("tr") || tagName.equals("row"))                 
      { 
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
        // Makes sure a table group encloses the row, opening an anonymous tgroup when only a table
        // is found. The row is then appended to whatever is on top of the stack.
        ensureTableGroup(locator);
        pushElement(currentElement().appendRow());
        currentElement().readAttributes(attrs);
        }       
      }
    else if (tagName.equals("th") || tagName.equals("td") || tagName.equals("entry"))  
      {  
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
                
         // Spans come from the parsing above and are 1 when absent or malformed.
         pushElement(currentElement().appendCell(colspan, rowspan));
        currentElement().readAttributes(attrs);
        }       
      }
    else if (tagName.equals("thead"))               
      { 
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
        ensureTableGroup(locator);
        // thead creates no object. The current top is pushed a second time so that thead's end
        // event pops this entry, and property 239 on it is set to "head".
        pushElement (currentElement());
        setElementProperty (RtfProperty.create(currentElement(), 239, CSSValue.createIdent("head")));
        // The cast fails whenever the top is not a TableGroup, for instance when ensureTableGroup
        // found none or found one lower in the stack. The error is logged and processing
        // continues.
        try { ((TableGroup) currentElement()).addCellAttributes(attrs);  }
        catch (Exception e) { getLogger().error("Document hierarchy error: trying to set thead values on an element other than a table", e); }
        }       
      } 
   else if (tagName.equals("tfoot"))
      { 
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
        ensureTableGroup(locator);
        pushElement (currentElement());
        // Same re-push as thead; property 239 becomes "foot" here and "body" for tbody.
        setElementProperty (RtfProperty.create(currentElement(), 239, CSSValue.createIdent("foot")));
        try { ((TableGroup) currentElement()).addCellAttributes(attrs);  } 
        catch (Exception e) { getLogger().error("Document hierarchy error: trying to set tfoot values on an element other than a table",e); }
        }       
      } 
   else if (tagName.equals("tbody"))
      { 
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {
        ensureTableGroup(locator);
        pushElement (currentElement());
        setElementProperty (RtfProperty.create(currentElement(), 239, CSSValue.createIdent("body")));
        try { ((TableGroup) currentElement()).addCellAttributes(attrs);  } 
        catch (Exception e) { getLogger().error("Document hierarchy error: trying to set tbody values on an element other than a table", e); }
        }       
      } 
    else if (tagName.equals("colspec") || tagName.equals("col"))               
      {  
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection (""));
      else
        {
        ensureTableGroup(locator);
        pushElement (currentElement().appendCol());
        } 
      }
    else if (tagName.equals("colgroup"))               
      {  
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {   
        ensureTableGroup(locator);
        pushElement (currentElement().appendColGroup());
        } 
      }
    else if (tagName.equals("spanspec"))               
      {  
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        {    
        ensureTableGroup(locator);
        pushElement (currentElement().appendSpanSpec());
        } 
      }
    
    else if (tagName.equals("tgroup"))               
      {  
      // An explicit tgroup is appended directly, without calling ensureTableGroup.
      if (isDeletedRevision (authorname, author, edit, date))
        pushElement (currentElement().appendNamedSection(""));
      else
        pushElement (currentElement().appendTGroup());
      }
    else if (tagName.equals("documentinfo"))          
      {
      pushElement (currentElement().appendDocumentInfo()); 
      }
    else if (tagName.equals("pagebreak"))            
      { pushElement (currentElement().appendPageBreak()); }
    else if (tagName.equals("columnbreak"))         
      { pushElement (currentElement().appendColumnBreak()); }
    else if (tagName.equals("$discard"))           
      { pushElement (currentElement().appendNamedSection("")); } 

    else if (tagName.equals("textbox"))           
      { pushElement (currentElement().appendTextBox()); } 

    else if (tagName.equals("style"))               
      { pushElement (currentElement().appendStyleRef(type, media)); }
    else if (tagName.equals("newline") || tagName.equals("linebreak"))              
      { pushElement (currentElement().appendNewline(type)); }
    else if (tagName.equals("property"))            // DocInfo::Property here
      {
      // As with thead, no new object is created. The property is recorded on the enclosing
      // document-info object, which is pushed again so the end event has an entry to pop.
      pushElement (currentElement()); 
      // Anything other than a DocInfo on top, or any failure in addProperty, becomes
      // UpcastException -144 naming the actual class, which aborts this start event.
      try
        { ((DocInfo) currentElement()).addProperty (name, type, propvalue); }
      catch (Exception e)
        { throw new UpcastException(getLogger().message
              (-144, new Object[]{currentElement().getClass().getName() + " <-- property"})); }
      }
    else if (tagName.equals("inserted"))            
      {
      pushElement (currentElement().appendInserted()); 
      // Overriding edit here makes the new object's revision below open as inserted or deleted
      // even without edit attributes.
      edit = "inserted";
      }
    else if (tagName.equals("deleted"))            
      {
      pushElement (currentElement().appendDeleted()); 
      edit = "deleted";
      }    
    else if (tagName.equals("block"))          
      { pushElement (currentElement().appendBlock(localTagName)); }
    
    else if (tagName.startsWith("http://www.w3.org/1998/Math/MathML"))// MathML subsystem
      { pushElement (currentElement().appendNoop(null)); }
    else if (tagName.equals("extobject"))           // extended object
      { pushElement (currentElement().appendNoop(null)); }
      
    else
      { pushElement (currentElement().appendNoop(null));
      // Unknown tags still get a no-op element so their end event stays balanced; message -101
      // names the tag.
      getLogger().message
        (-101, new Object[]{ tagName });       
      }


    // For re-pushed tags (thead, tbody, tfoot, property, document), this is an object opened
    // earlier, and the steps below are applied to it again.
    Element2 newObject = currentElement();

    // Overwrite new object's id ref
    newObject.addBookmark(id);
    
    // Transfers all attributes to the new object
    newObject.readAttributes(attrs);
    
    // Register revision with new object
    RevisionStamp rs = openRevision(authorname, author, edit, date, newObject.hashCode());
    // The revision opened above is keyed by the object's hash code and stays on the stack until
    // endElement closes the same key. For a re-pushed object, both entries share the key, and each
    // close removes only the topmost match.
    newObject.setRevision(rs);
    if (rs.getAuthor() != null)
      newObject.getDocument().getRevisionTable().addAuthor(rs.getAuthor());


    // Set merged properties after setting the revision
    mergedProperties.applyTo(newObject);

    // Merge the new object's frame properties with the merged properties
    newObject.setFrame( StyleProps.merge ( newObject.getFrame(), mergedProperties ) );
    
    // Pass the inherited properties to the new object
    newObject.setContextFrame(tagInheritedProps); 
    
    
    // push the given language-settings for further processing
    this.setElementProperty(RtfProperty.create(newObject, 216, CSSValue.createIdent(languages.peek())));
    
    
    
    // Register list elements with the root element
    if (newObject instanceof ListElement) 
      getRootElement().getDefaultListTable().beginItem((ListElement) newObject);   

    // Set line and column value for locator
    if (locator != null)
      { 
      // Position is recorded only when a locator is supplied.
      newObject.setLine(locator.getLineNumber());
      newObject.setColumn(locator.getColumnNumber()); 
      }

    // Number the object in document order for the progress meter
    newObject.setPosition(getRootElement().nextSequence());

    // start content processing
    newObject.afterChildren();


    }


  /**
   * Ends the current element together with any anonymous ones above it, ending level 2 entries
   * before level 1. Example: with table(0) > anonymous tgroup(1) > row(0), closing the row ends
   * only the row; the next call, for the table, first ends the tgroup and then the table.
   */
  public void closeOpenElements(Locator locator)
    {
    // Handle revision markup objects closing
    while (currentLevel() == 2)
      endElement(locator);   
    while (currentLevel() == 1)
      endElement(locator);   
    // Handle element node closing
    endElement(locator);    
    }


  // ---  internals  --------------------------------------------

  private Element2 currentElement ()
    {
    // Throws EmptyStackException once every element, including the root, has been popped.
    return (Element2) elements.peek();
    }

  private int currentLevel ()
    {
    // 0 for elements opened by an input tag; otherwise the value given to handleAnonymousElement.
    return ((Integer) elementLevels.peek()).intValue();
    }

  /**
   * Pushes to both stacks so they stay the same length. The language stack is handled by
   * handleStartElement and endElement instead.
   */
  private void pushElement (Element2 newElement)
    {
    elements.push(newElement);
    elementLevels.push(IntBox.getCached(0));
    }

  // Check if revision is classified as a deleted object
  private boolean isDeletedRevision (String authorname, String author, String edit, String date)
    {
    // Opens and immediately closes a throwaway stamp keyed by this handler's hash code, and
    // closeRevision returns the stamp in effect while it was open. That stamp is the topmost one
    // whose edit is not "none", so the result is true for edit="deleted". It is also true when
    // edit is absent but an enclosing deleted revision is open.
    RevisionStamp rs = openRevision(authorname, author, edit, date, hashCode());
    rs = closeRevision(hashCode());
    if (rs.getCommentOrDefault().equals("deleted"))
      return true;
    else
      return false;
    }


  public void appendText (String data) throws UpcastException
    {
    // The counter grows by the raw length, before white-space handling.
    exporter.getAppObject().incrementCharacterCounter(data.length());
    if (getLogger().isDebugEnabled())
      getLogger().detail("{0} <-append- #PCDATA=\"{1}\"", currentElement().describe(), 
        data);
    
    // A null result skips all revision and white-space handling for this data.
    RTFOText newText = currentElement().appendText(data);
    if (newText != null)
      {
      // Open a new revision for every occurance of text
      RevisionStamp textRS = openRevision(null, null, null, null, newText.hashCode());
      // The object is emptied before the white-space handler is given it together with the raw
      // data.
      newText.setText("");
      whiteSpaceHandler.text(newText, data);
      newText.setRevision(textRS);
      
      if (textRS.getAuthor() != null)
        newText.getDocument().getRevisionTable().addAuthor(textRS.getAuthor());
  
      // Close the revision object
      textRS = closeRevision(newText.hashCode());    
      }
    }   


  /**
   * Interprets a revision instruction split into words. args[0] must be "revision" (any letter
   * case) or the call does nothing; args[1] is start or end; from args[2] on, each word is a
   * key="value" pair, and unknown keys are ignored. A refid that is not a number makes
   * Long.parseLong throw NumberFormatException.
   */
  public void handleRevisionPI (String args[])
    {
    if (args[0].equalsIgnoreCase("revision"))
      {
      String edit = null, author = null, date = null, abbr = null;
      long refID = 0L;
      for (int i = 2; i < args.length; i++)
        {
        Pair arg = null;
        
        Stack v = Utility.resolveParameters(args[i]);
        // Only the first pair parsed from each argument is used.
        arg = (Pair) (v.empty() ? null : v.elementAt(0));
        
        if (arg != null)
          {
          if (arg.first().toString().equals("edit"))
            edit = arg.second().toString();
          else if (arg.first().toString().equals("author"))
            author = arg.second().toString();
          else if (arg.first().toString().equals("datetime"))
            date = arg.second().toString();
          else if (arg.first().toString().equals("authorabbr"))
            abbr = arg.second().toString();
          else if (arg.first().toString().equals("refid"))
            refID = Long.parseLong(arg.second().toString());
          }
        }

      // The PI data has the form <?revision start edit="edit-level" refid="id"?>
      // or <?revision end refid="id"?>; the edit levels are "none",
      // "inserted", "deleted" and "inherit".
     
      if (args[1].equalsIgnoreCase("start"))
        {
        // A non-null edit outside these three values is logged but still handled below; only a
        // missing edit stops here.
        if ( edit == null || (
          !edit.equals("inserted") && 
          !edit.equals("deleted") && 
          !edit.equals("none")))
          {
          getLogger().message (-68, 
                                new Object[] { baseFile, 
                  "revision PI: 'edit' attribute MUST be specified and have one of the values 'none', 'inserted' or 'deleted'"} );
          if (edit == null)
            return;
          }   
        // inherit copies the top stamp and retags the copy with this refid, so a later end for
        // that refid removes the copy rather than the original. This relies on a non-empty stack,
        // which the constructor's base stamp provides unless an end with refid 0 has removed it.
        if (edit.equals("inherit"))
          {        
          revisions.push (((RevisionStamp) revisions.peek()).copy());     
          ((RevisionStamp) revisions.peek()).setTimestamp(refID);
          }
        else 
          revisions.push (new RevisionStamp(author, abbr, edit, date, refID));

        if (getLogger().isDebugEnabled())
          getLogger().verbose("rev  => {0}   stack={1}", new Long(refID), revisions);
        }
      else if (args[1].equalsIgnoreCase("end"))
        {
        // Remove the topmost open revision with the same id
        boolean wasFound = false;
        // Searches from the top. With stamps [0, 11, 22], an end for refid 11 removes the middle
        // one and leaves [0, 22]; with duplicate refids, only the upper one is removed.
        for (int i = revisions.size()-1; i >= 0; i--)
          {
          if (((RevisionStamp) revisions.elementAt(i)).getTimestamp() == refID)
            {
            revisions.remove(i);
            wasFound = true;
            if (getLogger().isDebugEnabled())
              getLogger().detail("rev <= {0}", new Long(refID)); //$NON-NLS-1$
            break;
            }
          }
        if (!wasFound)
          {
          // When no match is found, the stack is left untouched and only message -68 is logged.
          getLogger().message(-68, 
                             new Object[] { baseFile, 
              "revision PI/attributes nesting mismatch: found no opening instance for close (refid = " +
              refID + ") - not popping the stack!"} );
          }
        }
      else
        getLogger().message(-68,
                                new Object[] { baseFile, 
                "revision PI: cannot determine its type, must be 'start' or 'end' - processing skipped" });
      }
    }

  // Helper method to open a new revision via the RTF's processing instruction mechanism
  private RevisionStamp openRevision(String authorname, String author, String edit, String date, long elementID)
    {
    // Absent values become empty argument words. edit always has a value, "none" by default, so
    // the start branch accepts it. The returned stamp is the one in effect, which may be an
    // enclosing stamp rather than the one just pushed.
    handleRevisionPI(new String[] {"revision", "start", 
                            ((authorname != null) ? "author=\""+authorname+'\"' : ""), 
                            ((author != null) ? "authorabbr=\""+author+'\"' : ""), 
                            ((edit != null) ? "edit=\""+edit+'\"' : "edit=\"none\""), 
                            "refid=\""+elementID+'\"',
                            ((date != null) ? "datetime=\""+date+'\"' : "")});
    return currentRevision();
    }

  // Helper method to close an opened revision via the RTF's processing instruction mechanism
  private RevisionStamp closeRevision(long elementID)
    {
    // Read before the end is handled, so the caller gets the stamp that was in effect while the
    // element was open.
    RevisionStamp rs = currentRevision();
    handleRevisionPI(new String[] {"revision", "end", "refid=\""+elementID+'\"'});
    return rs;
    }

  // Returns the topmost RevisionStamp whose edit type is not "none",
  // or the bottom one if there is none
  private RevisionStamp currentRevision ()
    {
    // Example: with [none 0, deleted 5, none 9], the loop skips stamp 9 and returns the deleted
    // stamp 5. If every stamp is "none", the bottom one is returned.
    for (int i = revisions.size()-1; i >= 0; i--)
      {
      RevisionStamp rev = (RevisionStamp) revisions.elementAt(i);
      if (!rev.getComment().equals("none"))
        return rev;
      }
    return (RevisionStamp) revisions.elementAt(0);
    }


  /**
   *  Adds the given property to the current element.
   *
   *@param property  The RtfProperty to set
   */
  public void setElementProperty (RtfProperty property) throws UpcastException
    { 
    if (getLogger().isDebugEnabled())
      getLogger().detail("set elem prop {0}", property); //$NON-NLS-1$
    // Goes to whichever element is on top at the time, so callers must push the target first.
    currentElement().addItem(property); 
    }

  // Returns the root document element
  public RtfDocument getRootElement ()
    { return (RtfDocument) elements.elementAt (0); }

  public String resolveUrl (String name) throws UpcastException
    {
    try
      {
      if (name.startsWith("/")) //$NON-NLS-1$
        {
        // absolute links
          URL url= new URL(baseFile.toURLString());
          StringBuffer sb= new StringBuffer();
          sb.append(url.getProtocol());
          sb.append("://"); //$NON-NLS-1$
          if(url.getAuthority()!=null)
          sb.append(url.getAuthority());
          sb.append(name);
          return sb.toString();
        }
      else if (name.startsWith("http://") || name.startsWith("file://") || name.startsWith("https://")) //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
        {return new DiskFile (name).toURLString();}
      else if (name.length() > 2 && (name.charAt(1) == ':'|| name.charAt(1) == '|'))
        {return new DiskFile (name).toURLString();}
      else if (!baseFile.toURLString().startsWith("file:")) // path of baseFile is URL //$NON-NLS-1$
        return (new URL (baseFile + name)).toExternalForm();
      else
        {
        return new DiskFile (DiskFile.calcAbsolutePath
          (baseFile.toLocalPathString(),new DiskFile(name).toLocalPathString())).toURLString();
        }
      }
    catch (Exception e)
      { throw new UpcastException(e); }
    }


  // Helper routines to manage anonymous objects (e.g., colspec rows)
  private void handleAnonymousElement (int level, String kwd, 
    Attributes attrs, Stack props, Locator locator) 
    throws UpcastException
    {
    // Opens an element that has no tag in the input, using empty attributes and properties. It is
    // marked with the given level so that closeOpenElements ends it together with the next real
    // element.
    getLogger().verbose("opening anonymous object {0}", kwd); //$NON-NLS-1$
    handleStartElement (kwd, attrs, props, locator);
    // handleStartElement pushed level 0 for it; the pop and push swap that entry for the requested
    // level.
    elementLevels.pop();
    elementLevels.push(IntBox.getCached(level));
    }

  private void endElement (Locator locator)
    {
    Element2 oldElement = currentElement();
    
    // An empty list item gets an anonymous empty <par> element
    if (oldElement instanceof ListItem && oldElement.getChildren().size() == 0)
      {
      // An empty list item receives an anonymous par, opened and closed right away, before the
      // item itself is closed. The par's end passes through this method again but stops there,
      // since a par is not a list item.
      this.handleStartElement ("par", new AttributesImpl(), new Stack(), locator);
      this.closeOpenElements(locator);
      }
    
    getLogger().detail("closing object {0}", currentElement().describe()); //$NON-NLS-1$
    // The three pops keep elements, levels and languages the same length.
    elements.pop();
    elementLevels.pop();
    languages.pop();
    // Close revision marker for closing object
    RevisionStamp rs = closeRevision(oldElement.hashCode());
    oldElement.setRevision(rs);
    
    // A discard group whose bookmark name is blank is detached from its parent group.
    if (oldElement instanceof DiscardGroup && ((DiscardGroup) oldElement).getBookmarkName() != null && ((DiscardGroup) oldElement).getBookmarkName().trim().length() == 0)
      {
      oldElement.getParentGroup().removeChild(oldElement);
      }
    
    // A failing flush is logged and closing goes on, so the white-space handler and the list table
    // still get their end calls.
    try
      { oldElement.flush(); }
    catch (Exception e)
      { getLogger().error("Error during post-initialization of element " + oldElement.describe() + ": " + e.getMessage()); }
    // Pairs with the startElement call made for this element.
    whiteSpaceHandler.endElement();

    // Unregister list elements from the root element
    if (oldElement instanceof ListElement) 
      getRootElement().getDefaultListTable().endItem((ListElement) oldElement);
    }

  /**
   * Looks down from the top of the stack. If a TableGroup is found first, nothing is done; if a
   * TableElement is found first, an anonymous tgroup at level 1 is opened on top of the stack.
   * With neither, message -148 is logged and the caller continues anyway.
   */
  private void ensureTableGroup (Locator locator) 
    throws UpcastException
    {
    // Find the nearest enclosing table group or table on the stack
    for (int i = elements.size() - 1; i >= 0; i--)
      {
      if (elements.elementAt(i) instanceof TableGroup)
        return;
      if (elements.elementAt(i) instanceof TableElement)
        {
        handleAnonymousElement (1, "tgroup", 
          new AttributesImpl(), new Stack(), locator);
        return;
        }
      }
    getLogger().message(-148, new Object[] {describeLocation(locator)});
    }


  // Returns a well-formatted string, describing current location in input
  public String describeLocation (Locator locator)
    {
    // Example: with no locator, the result is "[unknown system-id]#-1:-1"; otherwise it is
    // "systemId#line:column".
    String systemId = locator != null ? locator.getSystemId() : "[unknown system-id]"; //$NON-NLS-1$
    int lineNum     = locator != null ? locator.getLineNumber() : -1;
    int colNum      = locator != null ? locator.getColumnNumber() : -1;
    return systemId + '#' + lineNum + ':' + colNum;
    }

  // internally invokes the recursive write method of the first element on the stack
  public void writeTo (Writer writer) throws UpcastException
    { ((Element2) elements.elementAt(0)).writeElement(writer, 0); }


  }
