/*
 * Keeps a flat Hashtable of preference values whose keys are paths joined by the separator
 * character, and saves and loads that table as an XML property list. Typed getters convert stored
 * values on the way out and fall back to the caller's default when a value is missing or
 * unparsable, while setPreference turns geometry objects into space-separated number strings.
 * write walks the entries and opens and closes nested dict elements as the path of each key
 * changes. read parses the same XML through this object's own SAX callbacks, which rebuild full
 * keys from a stack of open key names. The format type and version live under reserved keys below
 * __meta and drive the exact and minimum checks and the choice of a format converter.
 */
package de.lanrovia.util;

import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The class is also the SAX handler used by read: the parser calls back into this object, and its
 * key and container stacks are fields, so one instance should not parse two inputs at once.
 */
public class Preferences extends DefaultHandler
{
  // -----------------------------------------------------------------------------
  // Preferences stores preferences (a tree of key=value mappings).
  // Since preferences are represented as property lists, only the basic data type Object is
  // used as value. The keys are strings, the path components of a key are separated by
  // kPrefpathSeparator.
  // -----------------------------------------------------------------------------
  
  
  public static final char kPrefpathSeparator = '\u00A7';
  /**
   * String form of the separator, used when paths are built by concatenation.
   */
  public static final String kPrefpathSeparatorString = new Character (kPrefpathSeparator).toString();
  public static final String kMETAKey = "__meta";
  /**
   * Reserved key for the format type; the separators make it a three-level path under __meta, so
   * write saves it inside nested dicts like any other key.
   */
  private static final String formatTypeKey = kMETAKey + kPrefpathSeparatorString + "format" + kPrefpathSeparatorString + "type";
  private static final String formatVersionKey = kMETAKey + kPrefpathSeparatorString + "format" + kPrefpathSeparatorString + "version";

  /**
   * Current nesting depth shared by all write helpers; each opened dict or array raises it by one,
   * its close lowers it, and write resets it to zero before each save.
   */
  private  int indentLevel = 0;
  static private LogSource logger = StaticLogger.getLogger();
  
  // -----------------------------------------------------------------------------
  
  private Hashtable values;
  /**
   * Set by the parser and used only to report the position of unsupported value elements.
   */
  private Locator locator = null;
  /**
   * Text of the last key element read; the same text is also pushed onto keyStack.
   */
  private String currentKey = null;
  /**
   * Tag name of the last value or array element started, so endElement knows how to convert the
   * collected text.
   */
  private String currentElement = null;
  /**
   * Collects character data between tags; startElement replaces it for key and value elements so
   * that text from earlier siblings is discarded.
   */
  private StringBuffer textBuffer = null;
  /**
   * Open arrays while parsing, with the innermost on top; it is empty when the current value
   * belongs directly to a key.
   */
  private Stack containerStack = new Stack(); // entries are of type ArrayList
  
  /**
   * Line end used for every line written.
   */
  private String newline = "\n";
  
  // -----------------------------------------------------------------------------
  
  public Preferences (String pFormatType, int pFormatVersion)
  {
    // creates empty Preferences object with given format type and version
    values = new Hashtable();
    
    // set file format type and version:
    setPreference (formatTypeKey, pFormatType);
    // Goes through the int overload, so the version is held as a Long.
    setPreference (formatVersionKey, pFormatVersion);
  }
  
  // -----------------------------------------------------------------------------
  
  public Preferences (String pFormatType, int pFormatVersion, InputProxy pInputProxy) throws DataFormatException
  {
    // Created here so the object is usable when pInputProxy is null and read is skipped.
    values = new Hashtable();
    
    // read and parse the preferences file
    if (pInputProxy != null) {
      // read() replaces the whole table, so the format keys are set afterwards. The constructor
      // arguments are used only where the file holds no value of its own.
      read (pInputProxy);
    }
    
    // set file format type and version:
    if (!existsPreference (formatTypeKey)) {
      setPreference (formatTypeKey, pFormatType);
    }
    if (!existsPreference (formatVersionKey)) {
      setPreference (formatVersionKey, pFormatVersion);
    }
  }
  
  // -----------------------------------------------------------------------------
  
  public Preferences (Preferences pPreferences)
  {
    // copy constructor
    // Values are NOT RE-CREATED, e.g. the new "Preferences" object
    // shares object references with the other.
    // preferences file format type and version:
    values = new Hashtable();
    // Placeholders only: the loop below overwrites them with the source's own format keys, because
    // findPreferences(null) also returns the __meta entries.
    setPreference (formatTypeKey, "");
    setPreference (formatVersionKey, -1);

    // copy preferences from pPreferences:
    List keys = pPreferences.findPreferences (null);
    
    for (int loIndex=0; loIndex<keys.size(); loIndex++) {
      String key = keys.get(loIndex).toString();
      // A Hashtable value is never null, so setPreference never takes its remove branch during
      // this copy.
      setPreference (key, pPreferences.getPreference (key,null));
    }
  }
  
  // -----------------------------------------------------------------------------
  
  public void removePreference (String pKey)
  {
    // removes preference with given key. For "dictionary" preferences (which 
    // have sub-keys below the current), *all* sub-keys are removed!
    Enumeration loKeyEnumeration = values.keys();
    
    // Matching is a plain prefix test, so removing "a" also removes "ab" and "a§b"; a null key
    // empties the table, format keys included.
    while (loKeyEnumeration.hasMoreElements()) {
      String key = (String)loKeyEnumeration.nextElement();
      if (pKey==null || key.startsWith (pKey)) {
        values.remove (key);
      }
    }
  }
  
  // -----------------------------------------------------------------------------
  
  public List<String> findPreferences (String pKey)
  {
    // find all preferences which names start with pKey
    ArrayList loList = new ArrayList();
    // Each stack element is a Pair of key and value built from the table by the Utility helper.
    Stack loKeys = Utility.convertHashtableToStackSorted (values);
    
    for (int loIndex=0; loIndex<loKeys.size(); loIndex++) {
      String loCurrentKey = (String)( ((Pair)loKeys.elementAt(loIndex)).first() );
      // A null or empty pKey matches every key; otherwise it is a prefix test, so "win" finds
      // "win§x" and also "window".
      if (pKey==null || loCurrentKey.startsWith(pKey) || pKey.length()==0) {
        loList.add (loCurrentKey);
      }
    }
    
    return loList;
  }
  
  // -----------------------------------------------------------------------------
  
  public boolean existsPreference (String pKey)
  {
    // A Hashtable holds no null values, so a non-null lookup means the key is present.
    return (values.get (pKey) != null);
  }
  
  // -----------------------------------------------------------------------------
  
  public Object getPreference (String pKey, Object pDefault)
  {
    // Returns the stored object itself, not a copy.
    return (existsPreference(pKey)) ? values.get(pKey) : pDefault;
  }
  
  // -----------------------------------------------------------------------------
  
  public String getPreferenceAsString (String pKey, String pDefault)
  {
    // Any stored type is turned into text, e.g. a Long 5 becomes "5"; the typed getters below
    // parse this text.
    return (existsPreference(pKey)) ? values.get(pKey).toString() : pDefault;
  }
  
  // -----------------------------------------------------------------------------
  
  public int getPreferenceAsInt (String pKey, int pDefault)
  {
    int loResult = pDefault;
    
    try {
      // Goes through the string form: a Long 42 gives "42" and parses to 42, while a Double 3.5
      // gives "3.5", fails to parse and leaves the default; a Long outside the int range fails the
      // same way.
      loResult = new Integer (getPreferenceAsString (pKey, new Integer(pDefault).toString())).intValue();
    }
    catch (Exception ex) {
      // nothing
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public long getPreferenceAsLong (String pKey, long pDefault)
  {
    long loResult = pDefault;
    
    try {
      // Same string round trip; a stored Double 2.0 gives "2.0", which Long rejects, so the
      // default is returned.
      loResult = new Long (getPreferenceAsString (pKey, new Long(pDefault).toString())).longValue();
    }
    catch (Exception ex) {
      // nothing
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public boolean getPreferenceAsBoolean (String pKey, boolean pDefault)
  {
    boolean loResult = pDefault;
    
    try {
      // The Boolean string constructor yields true only for "true" in any letter case and never
      // throws, so a stored "yes" gives false rather than pDefault.
      loResult = new Boolean (getPreferenceAsString (pKey, pDefault ? "true" : "false")).booleanValue();
    }
    catch (Exception ex) {
      // nothing
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public double getPreferenceAsDouble (String pKey, double pDefault)
  {
    double loResult = pDefault;
    
    try {
      // A stored Long 7 gives "7", which parses to 7.0; unparsable text leaves the default.
      loResult = new Double (getPreferenceAsString (pKey, new Double(pDefault).toString())).doubleValue();
    }
    catch (Exception ex) {
      // nothing
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public ArrayList getPreferenceAsArray (String pKey, ArrayList pDefault)
  {
    ArrayList loResult = pDefault;
    
    try {
      Object tmpResult = getPreference (pKey, null);
      // A single non-list value is wrapped in a new one-element list, so a key holding "x" returns
      // [x]; a stored LinkedList is not an ArrayList and is wrapped as one element too.
      if (tmpResult!=null && !(tmpResult instanceof ArrayList)) {
        loResult = new ArrayList();
        loResult.add (tmpResult);
      } else {
        if (tmpResult==null)
          loResult = pDefault;
        else {
          // The stored list itself is returned, so changing it changes the preference.
          loResult = (ArrayList)(tmpResult);
        }
      }
    }
    catch (Exception ex) {
      loResult = pDefault;
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public LinkedList getPreferenceAsList (String pKey, LinkedList pDefault)
  {
    LinkedList loResult = pDefault;
    
    try {
      Object tmpResult = getPreference (pKey, null);
      // Same wrapping rule as getPreferenceAsArray.
      if (tmpResult!=null && !(tmpResult instanceof ArrayList)) {
        loResult = new LinkedList();
        loResult.add (tmpResult);
      } else {
        if (tmpResult==null)
          loResult = pDefault;
        else {
          // Unlike getPreferenceAsArray, this copies the stored list into a new LinkedList, so
          // changing the result leaves the preference alone.
          loResult = new LinkedList ((ArrayList)tmpResult);
        }
      }
    }
    catch (Exception ex) {
      loResult = pDefault;
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  public Dimension getPreferenceAsDimension (String pKey, Dimension pDefault)
  {
    // retrieve preferences, parse them into a Dimension object and return that object
    // invalid preferences values are replaced by defaults!
    String loString = getPreferenceAsString (pKey, null);
    if (loString==null) {
      return pDefault;
    }
    
    // Whitespace, commas, braces and parentheses all separate numbers, so "640.0 480.0",
    // "{640,480}" and "(640, 480)" all parse.
    StringTokenizer loTokenizer = new StringTokenizer (loString, " \t\n\r,{}()");
    double loWidth = 0.0d;
    double loHeight = 0.0d;
    
    try {
      // A missing token leaves that part at 0, so "640" gives 640x0; tokens after the second are
      // ignored.
      if (loTokenizer.hasMoreTokens()) {
        loWidth = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loHeight = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    // Values are rounded, not truncated: "640.6 479.5" gives 641x480.
    return new Dimension ((int)Math.round (loWidth), (int)Math.round(loHeight));
  }
  
  // -----------------------------------------------------------------------------
  
  public Point getPreferenceAsPoint (String pKey, Point pDefault)
  {
    // retrieve preferences, parse them into a Point object and return that object
    // invalid preferences values are replaced by defaults!
    String loString = getPreferenceAsString (pKey, null);
    if (loString==null) {
      return pDefault;
    }
    
    // Same tokenizing as getPreferenceAsDimension: "{10, 20}" gives (10,20), a single token leaves
    // y at 0, and a non-number in either place returns pDefault.
    StringTokenizer loTokenizer = new StringTokenizer (loString, " \t\n\r,{}()");
    double loX = 0.0d;
    double loY = 0.0d;
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loX = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loY = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    return new Point ((int)Math.round (loX), (int)Math.round(loY));
  }

  // -----------------------------------------------------------------------------
  
  public Rectangle getPreferenceAsRectangle (String pKey, Rectangle pDefault)
  {
    // retrieve preferences, parse them into a Rectangle object and return that object
    // invalid preferences values are replaced by defaults!
    String loString = getPreferenceAsString (pKey, null);
    if (loString==null) {
      return pDefault;
    }
    
    // Four numbers in x, y, width, height order; "10 20 300.4 200.6" gives x 10, y 20, width 300,
    // height 201, and missing trailing numbers become 0.
    StringTokenizer loTokenizer = new StringTokenizer (loString, " \t\n\r,{}()");
    double loX = 0.0d;
    double loY = 0.0d;
    double loWidth = 0.0d;
    double loHeight = 0.0d;
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loX = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loY = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loWidth = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    try {
      if (loTokenizer.hasMoreTokens()) {
        loHeight = Double.parseDouble (loTokenizer.nextToken());
      }
    }
    catch (NumberFormatException ex) {
      return pDefault;
    }
    
    return new Rectangle ((int)Math.round (loX),
                          (int)Math.round (loY),
                          (int)Math.round (loWidth),
                          (int)Math.round (loHeight));
  }
  
  // -----------------------------------------------------------------------------
  
  public void setPreference (String pKey, Object pValue)
  {
    // Null deletes instead of storing, and it deletes by prefix, so setting "a" to null also
    // removes every key beginning with "a".
    if (pValue==null) {
      removePreference (pKey);
      return;
    }
    
    // Geometry is kept as text of its double values, e.g. Dimension(640,480) is stored as "640.0
    // 480.0", which the matching typed getter parses back.
    if (pValue instanceof Dimension2D) {
      // convert Dimension object to string
      Dimension2D d = (Dimension2D)pValue;
      pValue = d.getWidth() + " " + d.getHeight();
    }
    else if (pValue instanceof Point2D) {
      // convert Point object to string
      Point2D p = (Point2D)pValue;
      pValue = p.getX() + " " + p.getY();
    }
    else if (pValue instanceof Rectangle2D) {
      // convert Rectangle object to string
      Rectangle2D r = (Rectangle2D)pValue;
      pValue = r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight();
    }
    
    // Any other object, lists and Strings included, is stored as it is.
    values.put (pKey, pValue);
  }
  
  // -----------------------------------------------------------------------------
  
  public void setPreference (String pKey, int pValue)
  {
    // Stored as a Long so that values set here and values parsed from a file, where integers
    // become Long, have the same type.
    values.put (pKey, new Long(pValue));
  }
  
  // -----------------------------------------------------------------------------
  
  public void setPreference (String pKey, long pValue)
  {
    values.put (pKey, new Long(pValue));
  }
  
  // -----------------------------------------------------------------------------
  
  public void setPreference (String pKey, double pValue)
  {
    // Doubles are written as real elements and read back as Double.
    values.put (pKey, new Double(pValue));
  }
  
  // -----------------------------------------------------------------------------
  // -----------------------------------------------------------------------------
  // -----------------------------------------------------------------------------
  
  private void writeIndent (Writer pWriter, int pIndentLevel) throws IOException
  {
      // Two spaces per level.
      for (int loIndex=0; loIndex<pIndentLevel; loIndex++) {
        pWriter.write ("  ");
      }
  }
  
  // -----------------------------------------------------------------------------
  
  private void writeValue (Writer pWriter, Object pValue) throws IOException
  {
    // Indents at the current level; for arrays the children go one level deeper because
    // indentLevel is raised around the recursive calls.
    writeIndent (pWriter, indentLevel);
    
    if (pValue instanceof String) {
      pWriter.write ("<string>" + XMLTools.makePCDATA_XML(pValue.toString()) + "</string>" + newline);
    }
    else if (pValue instanceof Integer) {
      // Integer and Long both become integer elements, and reading turns either one back into a
      // Long.
      pWriter.write ("<integer>" + XMLTools.makePCDATA_XML(pValue.toString()) + "</integer>" + newline);
    }
    else if (pValue instanceof Long) {
      pWriter.write ("<integer>" + XMLTools.makePCDATA_XML(pValue.toString()) + "</integer>" + newline);
    }
    else if (pValue instanceof Double) {
      pWriter.write ("<real>" + XMLTools.makePCDATA_XML(pValue.toString()) + "</real>" + newline);
    }
    else if (pValue instanceof ArrayList) {
      ArrayList loArray = (ArrayList)pValue;
      pWriter.write ("<array>" + newline);
      indentLevel ++;
      for (int loIndex=0; loIndex<loArray.size(); loIndex++) {
        writeValue (pWriter, loArray.get(loIndex));
      }
      indentLevel --;
      writeIndent (pWriter, indentLevel);
      pWriter.write ("</array>" + newline);
    }
    else if (pValue instanceof LinkedList) {
      // Written exactly like an ArrayList, so after a save and a read it comes back as an
      // ArrayList.
      LinkedList loArray = (LinkedList)pValue;
      pWriter.write ("<array>" + newline);
      indentLevel ++;
      for (int loIndex=0; loIndex<loArray.size(); loIndex++) {
        writeValue (pWriter, loArray.get(loIndex));
      }
      indentLevel --;
      writeIndent (pWriter, indentLevel);
      pWriter.write ("</array>" + newline);
    }
    else if (pValue instanceof Boolean) {
      if (((Boolean)pValue).booleanValue()) {
        // Booleans are empty elements; endElement turns them back into Boolean values by their tag
        // name.
        pWriter.write ("<true />" + newline);
      } else {
        pWriter.write ("<false />" + newline);
      }
    }
    else if (pValue instanceof Dimension2D) {
      // convert Dimension object to string
      Dimension2D d = (Dimension2D)pValue;
      // setPreference already turns top-level geometry into strings, so these branches are reached
      // by geometry objects placed inside lists.
      pWriter.write ("<string>" + XMLTools.makePCDATA_XML(d.getWidth() + " " + d.getHeight()) + "</string>"+ newline);
    }
    else if (pValue instanceof Point2D) {
      // convert Point object to string
      Point2D p = (Point2D)pValue;
      pWriter.write ("<string>" + XMLTools.makePCDATA_XML(p.getX() + " " + p.getY()) + "</string>" + newline);
    }
    else if (pValue instanceof Rectangle2D) {
      // convert Rectangle object to string
      Rectangle2D r = (Rectangle2D)pValue;
      pWriter.write ("<string>" + 
      						   XMLTools.makePCDATA_XML(r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight())
      					 + "</string>" + newline);
    }
    else {
      // An empty string element is written in place of the value, so the key element is still
      // followed by a value element.
      logger.warn ("can't write object of class " + pValue.getClass().getName() + " to preferences - writing empty string");
      pWriter.write ("<string />" + newline);
    }
    
  }
  
  // -----------------------------------------------------------------------------
  
  private void writeKeyValue (Writer pWriter, String pKey, Object pValue) throws IOException
  {
    // The key and its value sit one level deeper than the enclosing dict; the level is restored
    // afterwards so the caller's depth is unchanged.
    indentLevel++;
    writeIndent (pWriter, indentLevel);
    pWriter.write ("<key>" + XMLTools.makePCDATA_XML(pKey) + "</key>" + newline);
    writeValue (pWriter, pValue);
    indentLevel --;
  }
  // -----------------------------------------------------------------------------
  
  private Stack splitPath (String pPath)
  {
    // Splits at each separator: "a§b§c" gives [a, b, c], "" gives an empty stack, and "a§§b" keeps
    // the empty middle part; only an empty last part is dropped.
    Stack loResult = new Stack();
    char c;
    StringBuffer loPathElement = new StringBuffer (32);
    
    for (int i=0; i<pPath.length(); i++) {
      c = pPath.charAt (i);
      
      switch (c) {
        case kPrefpathSeparator:
          loResult.push (loPathElement.toString());
          loPathElement = new StringBuffer (32);
          break;
        default:
          loPathElement.append (c);
      }
    }
    
    if (loPathElement.length()>0) {
      loResult.push (loPathElement.toString());
    }
    
    return loResult;
  }
  
  // -----------------------------------------------------------------------------
  
  private void writePathDiff (Writer pWriter, Stack pOldPath, Stack pNewPath) throws IOException
  {
    // write path difference between oldPath and newPath to stream
    int loOldIndex = 0;
    int loNewIndex = 0;
    
    // Counts the leading components both paths share; for old [a, b] and new [a, c] the count
    // stops at 1.
    while (loOldIndex<pOldPath.size() && loNewIndex<pNewPath.size() && pOldPath.elementAt(loOldIndex).equals (pNewPath.elementAt(loNewIndex))) {
      loOldIndex++;
      loNewIndex++;
    }
    
    // close dicts of the remaining portion of old path:
    for (int i=loOldIndex; i<pOldPath.size(); i++) {
      // Each close is written at the current level before that level is lowered, mirroring the
      // raise made when the dict was opened; with old [a, b] one dict is closed here.
      writeIndent (pWriter, indentLevel);
      pWriter.write ("</dict>" + newline);
      indentLevel--;
    }
    
    // open dicts for the remaining portion of new path:
    for (int i=loNewIndex; i<pNewPath.size(); i++) {
      // Each new component becomes a key followed by an opened dict one level deeper; with new [a,
      // c] only c is opened.
      indentLevel++;
      writeIndent (pWriter, indentLevel);
      pWriter.write ("<key>" + XMLTools.makePCDATA_XML((String)pNewPath.elementAt(i)) + "</key>" + newline);
      writeIndent (pWriter, indentLevel);
      pWriter.write ("<dict>" + newline);
    }
  }
  
  // -----------------------------------------------------------------------------
  
  private void writeKeyPath (Writer pWriter, String pPath, String pNewPath) throws IOException
  {
    // write path difference between path and newPath to stream
    Stack loOldPath = splitPath (pPath);
    Stack loNewPath = splitPath (pNewPath);
    writePathDiff (pWriter, loOldPath, loNewPath);
  }
  
  // -----------------------------------------------------------------------------
  
  public boolean write (OutputProxy pOutputProxy)
  {
    // write preferences to file
    logger.debug ("writing preferences {0}", pOutputProxy.getSystemId());
    // Reset because indentLevel is shared state that could be left over from an earlier save.
    indentLevel = 0;
    
    try {
      Writer loWriter = pOutputProxy.getCharacterStream("UTF8");
      loWriter.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newline + 
                      "<plist version=\"1.0\">" + newline + 
                      "<dict>" + newline);
      // Entries of the root dict are one level in.
      indentLevel ++;
    
      // write all values
      Stack loEnumeration = Utility.convertHashtableToStackSorted (values);
      // Path of the dict that is currently open; an empty path means the root dict.
      String loPath = "";
    
      // Each entry closes and opens only the dicts that differ between the previous path and its
      // own, so entries sharing a path must come one after another in the stack, or their dict is
      // written again.
      for (int loIndex=0; loIndex<loEnumeration.size(); loIndex++) 
      {
      	Pair loPair = (Pair)loEnumeration.elementAt(loIndex);
        String loFullKey = (String)loPair.first();
        Object loValue = loPair.second();
        String loNewPath = loPath;
        String loItemKey = "";
      
        try {
          // lastIndexOf returns -1 when there is no separator, so substring(0,-1) throws.
          loNewPath = loFullKey.substring (0, loFullKey.lastIndexOf(kPrefpathSeparator));
        }
        catch (Exception ex) {
          // key without separator: a top-level key, so the open dicts are closed
          loNewPath = "";
        }
        
        // lastIndexOf gives -1 for a key without a separator, so adding 1 makes the whole key the
        // item name; "__meta§format§type" gives path "__meta§format" and item "type".
        try {
          loItemKey = loFullKey.substring (loFullKey.lastIndexOf(kPrefpathSeparator)+1);
        }
        catch (Exception ex) {
          // in the case of some exception, reset "key" to default
          loItemKey = loFullKey;
        }
      
        // Dicts are adjusted before the entry so that its key lands inside the dict for its path.
        writeKeyPath (loWriter, loPath, loNewPath);
        loPath = loNewPath;
        writeKeyValue (loWriter, loItemKey, loValue);
      }
    
      // Closes every dict still open so that the root dict closing below matches.
      writeKeyPath (loWriter, loPath, "");
    
      // write closing tag
      loWriter.write ("</dict>" + newline + "</plist>" + newline);
      // The output proxy is closed only on success; any exception before this point is logged and
      // reported as false.
      pOutputProxy.close();
      return true;
    }
    catch (Exception ex) {
      logger.verbose ("could not write preferences to {0}", pOutputProxy.getSystemId(), ex);
      return false;
    }
  }
  
  // -----------------------------------------------------------------------------
  
  public boolean read (InputProxy pInputProxy)
  {
    // read and parse preferences file
    logger.verbose ("reading from preferences file {0}", pInputProxy.getSystemId());
    // The old table is dropped before parsing, so if parsing fails the table keeps only the
    // entries set before the error.
    values = new Hashtable();
    
    try {
      // read and parse the file
      XMLProcessingConfiguration loPropertiesConfig = new XMLProcessingConfiguration (this);
      // Entity references in the file go through the application's global entity resolver.
      loPropertiesConfig.setEntityResolver (AppFacelessLayer.getGlobalEntityResolver());
      // Validation is switched off, so the file need not match a DTD.
      loPropertiesConfig.setFeature ("http://xml.org/sax/features/validation", Boolean.FALSE);
      // Drives startDocument, startElement, characters and endElement of this object while reading
      // the input.
      XMLTools.parseSAX (loPropertiesConfig, pInputProxy);
      pInputProxy.close();
      return true;
    }
    catch (Exception ex) {
      logger.verbose ("could not read property list file {0}", pInputProxy);
      return false;
    }
  }
  
  // -----------------------------------------------------------------------------
  
  public boolean checkFormatAndVersionExact (String pFormatType, int pFormatVersion)
  {
    // A null or empty type skips both checks, the version check included; a negative version skips
    // only the version check.
    if (pFormatType!=null && pFormatType.length()>0) {
      if (!getFormatType().equals(pFormatType)) {
        logger.debug ("required format is '{0}', but actual format is '{1}'", pFormatType, getFormatType());
        return false;
      }
      // Exact match: a required version 3 fails for an actual 2 and for an actual 4.
      if (pFormatVersion>=0 && getFormatVersion() != pFormatVersion) {
        logger.debug ("required format version is '{0}', but actual format version is '{1}'", new Integer(pFormatVersion), new Integer(getFormatVersion()));
        return false;
      }
    }
    
    return true;
  }
  
  public boolean checkFormatAndVersionMinimum (String pFormatType, int pFormatVersion)
  {
    if (pFormatType!=null && pFormatType.length()>0) {
      if (!getFormatType().equals(pFormatType)) {
        logger.debug ("required format is '{0}', but actual format is '{1}'", pFormatType, getFormatType());
        return false;
      }
      // Minimum: a required version 3 passes for 3 or 4 and fails for 2; a missing version reads
      // as -1 and fails any required version of 0 or more.
      if (pFormatVersion>=0 && getFormatVersion() < pFormatVersion) {
        logger.debug ("required minimum format version is '{0}', but actual format version is '{1}'", new Integer(pFormatVersion), new Integer(getFormatVersion()));
        return false;
      }
    }
    
    return true;
  }
  
  // -----------------------------------------------------------------------------
  // -----------------------------------------------------------------------------
  // -----------------------------------------------------------------------------
  // The following methods implement the SAX callbacks of org.xml.sax.helpers.DefaultHandler:
  
  private String joinPath (Stack pStack)
  {
    // joins components of pStack to one string
    StringBuffer loStrBuffer = new StringBuffer();
    
    // The separator goes only between components: [a, b] gives "a§b", and an empty stack gives "".
    for (int i=0; i<pStack.size(); i++) {
      loStrBuffer.append ((String)(pStack.elementAt (i)));
      if (i!=pStack.size()-1) {
      	loStrBuffer.append (kPrefpathSeparator);
      }
    }

    return loStrBuffer.toString();
  }
  
  /**
   * Names of the keys whose value is still open, outermost first, so joinPath of it is the full
   * key of the value being parsed. A key is pushed when its key element ends and popped when its
   * scalar value, its outermost array or its dict ends.
   */
  private Stack keyStack = new Stack();
  
  
  // -----------------------------------------------------------------------------
  @Override
  public void setDocumentLocator (Locator pLocator) {
    // set document locator - is called by the XML parser
    locator = pLocator;
  }
  
  // -----------------------------------------------------------------------------
  @Override
  public void startDocument () {
    // Fresh stacks and buffer for each parse, so leftovers from an earlier document do not prefix
    // new keys.
    keyStack = new Stack();
    containerStack = new Stack();
    textBuffer = new StringBuffer();
  }
  
  // -----------------------------------------------------------------------------
  @Override
  public void startElement (String pNamespace, String pLocalName, String pQName, Attributes pAttributes) {
    // An XML element has been started, handle that...
    
    if (pQName.equals ("key")) {
      // Tag start: <key>
      currentKey = null;
      // Drops the whitespace collected since the previous element, so the key text is exactly the
      // element's content.
      textBuffer = new StringBuffer();
      }
    else if (pQName.equals ("dict")) {
      // special tag: ignore!
    }
    else if (pQName.equals ("array")) {
      // start a new array container
      containerStack.push (new ArrayList());
      // Nested arrays push as well; the array on top receives the values that follow, and text
      // before its first child is not kept.
      textBuffer = new StringBuffer();
      currentElement = pQName;
    }
    else {
      // Any other tag is treated as a value element; its name decides the conversion in
      // endElement.
      textBuffer = new StringBuffer();
      currentElement = pQName;
    }
  }
  
  // -----------------------------------------------------------------------------
  @Override
  public void endElement (String pNamespace, String pLocalName, String pQName) {
    // A tag in an XML file has been parsed, handle it...
    
    if (pQName.equals ("key")) {
      // The key text is taken as collected, with no trimming.
      currentKey = textBuffer.toString();
      keyStack.push (currentKey);
    } 
    else if (pQName.equals ("dict") || pQName.equals("plist")) {
      // A dict end pops the key that introduced it; for the root dict and the plist element no key
      // is left on the stack, so the size check skips them.
      if (keyStack.size() > 0) {
        keyStack.pop();
      }
    }
    else if (pQName.equals ("array")) {
      // A finished inner array is appended to the enclosing one; only the outermost array is
      // stored, under the key path on keyStack, whose top key is then popped.
      ArrayList loArray = (ArrayList)(containerStack.pop());
      if (!containerStack.isEmpty()) {
        ((ArrayList)containerStack.peek()).add (loArray);
      }
      else {
        // end array
        setPreference (joinPath (keyStack), loArray);
        keyStack.pop();
      }
    }
    
    else {
      // Full path of the value: keys a then b on the stack give "a§b".
      String loFullKey = joinPath (keyStack);
      
      // Inside an array the value is added to the innermost one and the key stays on the stack,
      // since the key belongs to the array.
      if (!containerStack.isEmpty()) {
        ArrayList loArray = (ArrayList)(containerStack.peek());
        
        if (currentElement.equals("string") ) {
          loArray.add (textBuffer.toString());
        }
        else if (currentElement.equals ("integer")) {
          // Integers are always read as Long; text that is not a number throws a
          // NumberFormatException out of this callback.
          loArray.add (new Long (textBuffer.toString()));
        }
        else if (currentElement.equals ("real")) {
          loArray.add (new Double (textBuffer.toString()));
        }
        else if (currentElement.equals ("true")) {
          loArray.add (new Boolean(true));
        }
        else if (currentElement.equals ("false")) {
          loArray.add (new Boolean(false));
        }
        else {
          // The element is skipped; the locator set by the parser gives its position.
          logger.warn ("unsupported value type in prefs file at #" + locator.getLineNumber() + ":" + locator.getColumnNumber() + " : " + currentElement);
        }
      }
      else {
        if (currentElement.equals("string") ) {
          setPreference (loFullKey, textBuffer.toString());
        }
        else if (currentElement.equals ("integer")) {
          setPreference (loFullKey, new Long (textBuffer.toString()));
        }
        else if (currentElement.equals ("real")) {
          setPreference (loFullKey, new Double (textBuffer.toString()));
        }
        else if (currentElement.equals ("true")) {
          setPreference (loFullKey, new Boolean(true));
        }
        else if (currentElement.equals ("false")) {
          setPreference (loFullKey, new Boolean(false));
        }
        else {
          logger.warn ("unsupported value type in prefs file at #" + locator.getLineNumber() + ":" + locator.getColumnNumber() + " : " + currentElement);
        }
        // The key is popped even for an unsupported element, so the keys that follow keep their
        // correct paths.
        keyStack.pop();
      }
    }
    
  }
  
  // -----------------------------------------------------------------------------
  public String getFormatType()
  {
    // Gives an empty string when no type is stored.
    return getPreferenceAsString (formatTypeKey, "");
  }
  
  public void setFormatType (String pFormatType)
  {
    setPreference (formatTypeKey, pFormatType);
  }

  public int getFormatVersion()
  {
    // Gives -1 when no version is stored or the stored value is not an integer.
    return getPreferenceAsInt (formatVersionKey, -1);
  }
  
  public void setFormatVersion (int pFormatVersion)
  {
    setPreference (formatVersionKey, pFormatVersion);
  }

  public Preferences convertPreferencesFormat (String pTargetFormatType, int pTargetFormatVersion, PreferencesFormatConverter[] pAvailableConverters)
  {
    String loSourceFormatType = getFormatType();
    int loSourceFormatVersion = getFormatVersion();
    PreferencesFormatConverter loSelectedConverter;
    ArrayList loTargetConverters = new ArrayList();
    
    // A matching format returns this same object, not a copy.
    if (loSourceFormatType.equals (pTargetFormatType) && loSourceFormatVersion==pTargetFormatVersion) {
      // source prefs file has already correct format -> don't convert
      return this;
    }
    
    // find appropriate prefs converter:
    loSelectedConverter = null;
    
    // create subset of converters
    for (int loIndex=0; loIndex < pAvailableConverters.length; loIndex++) {
      // First keeps the converters able to produce the target; below, the first of them in array
      // order that accepts the current source is used.
      if (pAvailableConverters [loIndex].acceptsTarget (pTargetFormatType, pTargetFormatVersion)) {
        loTargetConverters.add (pAvailableConverters [loIndex]);
      }
    }

    for (int loIndex=0; loIndex < loTargetConverters.size(); loIndex++) {
      if (((PreferencesFormatConverter)loTargetConverters.get (loIndex)).acceptsSource (getFormatType(), getFormatVersion())) {
        loSelectedConverter = (PreferencesFormatConverter) loTargetConverters.get (loIndex);
        break;
      }
    }
    
    // No candidate accepts this source and target pair, so null is returned instead of a converted
    // object.
    if (loSelectedConverter == null) {
      logger.fatal ("cannot convert input preferences format {"+
                         getFormatType() +
                         ", version " + getFormatVersion() + "} to {" +
                         pTargetFormatType + ", version " + pTargetFormatVersion +
                         "} because no suitable format converter has been found!");
      return null;
    }
    
    logger.info ("converting preferences format {"+
                       getFormatType() +
                       ", version " + getFormatVersion() + "} to {" +
                       pTargetFormatType + ", version " + pTargetFormatVersion + "}");
    // This object is passed as the source, and the converter's result is returned as it is.
    return loSelectedConverter.convert(this, pTargetFormatType, pTargetFormatVersion);
  }
  
  // generate keys from key components
  // -----------------------------------------------------------------------------
  public static final String calcPathFromComponents (String[] pKeyComponents)
  {
    StringBuilder loResult = new StringBuilder();
    
    for (int i=0; i<pKeyComponents.length; i++) {
      // A separator inside a component is turned into '.', so one component never becomes two
      // levels: {"win", "main"} gives "win§main", and "a§b" as a component gives "a.b".
      loResult.append (pKeyComponents [i].replace (kPrefpathSeparator, '.'));
      if (i < pKeyComponents.length-1) {
        loResult.append (kPrefpathSeparatorString);
      }
    }
    
    return loResult.toString();
  }
  // -----------------------------------------------------------------------------
  public static final String calcPathFromComponents (String[] pKeyComponents, String pKey)
  {
    StringBuilder loResult = new StringBuilder();
    
    for (int i=0; i<pKeyComponents.length; i++) {
      // Every component is followed by a separator and then the key: {"win"} with "size" gives
      // "win§size", and an empty array gives just the key.
      loResult.append (pKeyComponents [i].replace (kPrefpathSeparator, '.'));
      loResult.append (kPrefpathSeparatorString);
    }
    loResult.append (pKey.replace (kPrefpathSeparator, '.'));
    
    return loResult.toString();
  }

  // -----------------------------------------------------------------------------
  public static final String calcPathFromComponents (String[] pKeyComponents, String pKey, String pSubKey)
  {
    StringBuilder loResult = new StringBuilder();
    
    // Works like the two-argument form, with pSubKey one level below pKey: {"win"}, "main", "size"
    // gives "win§main§size".
    for (int i=0; i<pKeyComponents.length; i++) {
      loResult.append (pKeyComponents [i].replace (kPrefpathSeparator, '.'));
      loResult.append (kPrefpathSeparatorString);
    }
    loResult.append (pKey.replace (kPrefpathSeparator, '.'));
    loResult.append (kPrefpathSeparatorString);
    loResult.append (pSubKey.replace (kPrefpathSeparator, '.'));
    
    return loResult.toString();
  }
  
  // -----------------------------------------------------------------------------
  
  @Override
  public void characters (char[] pCharBuffer, int pStart, int pLength)
  {
    // The parser may deliver one text node in several calls, so the pieces are appended rather
    // than replacing the buffer.
    textBuffer.append (pCharBuffer, pStart, pLength);
  }
  
  // -----------------------------------------------------------------------------
  
  @Override
  public String toString()
  {
    // Lists every entry as key='value', each followed by a comma and a space, so one entry gives
    // "{ a='1', }".
    Stack loKeys = Utility.convertHashtableToStackSorted (values);
    StringBuffer loResult = new StringBuffer();
    
    loResult.append ("{ ");
    
  	for (int i=0; i<loKeys.size(); i++) {
      Pair loPair = (Pair)loKeys.elementAt(i);
    	loResult.append (loPair.first().toString() + "='" + loPair.second().toString() + "', ");
  	}
    
    loResult.append ("}");
    return loResult.toString();
  }
  // -----------------------------------------------------------------------------
  // -----------------------------------------------------------------------------
  
}
