/*
 * Holds a paragraph's tab stops as short strings sorted by position and renders them as a text
 * description or as a CSS list. Callers set the alignment and leader characters of the pending
 * stop, then addStop appends the position, stores the string and resets pending. The offset is not
 * stored in the entries; it is added to every position only when output is produced.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.style.val.CSSIdentValue;
import de.lanrovia.util.style.val.CSSLengthValue;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class TabStops implements Comparator
{
  /**
   * Two characters, alignment then leader, followed by the position once addStop runs; the default
   * ln falls to left alignment and a blank leader in both renderers.
   */
  private StringBuffer pending = new StringBuffer("ln");
  private int offset = 0;
  public TreeSet stops = null;
  public RTFImporter importer = null;
  
  public TabStops (RTFImporter i)
  {
    importer=i;
    // The set sorts with this object's compare, so two stops at the same position count as equal
    // and the later one is dropped.
    stops = new TreeSet(this);
  }
  
  public TabStops (TabStops ts)
  {
    importer=ts.importer;
    // The copied set keeps the original's comparator; offset and pending start fresh instead of
    // being copied.
    stops= new TreeSet(ts.stops);
  }
 
  public void setFirstChar(char c)
  {
    pending.setCharAt(0,c);
  }
  
  public void setSecondChar(char c)
  {
    pending.setCharAt(1,c);
  }
  
  /**
   * Example: setFirstChar('r'), setSecondChar('d') and addStop(1440) store rd1440, and pending
   * returns to ln for the next stop.
   */
  public void addStop(int position)
  {
    pending.append (""+position);
    stops.add (pending.toString());
    pending = new StringBuffer("ln");
  }
  
  @Override
  public int compare (Object o1, Object o2)
  {
    String s1 = (String)o1;
    String s2 = (String)o2;
    
    // Parses everything after the two type characters, so every entry must hold a decimal position
    // there.
    int pos1 = Integer.parseInt(s1.substring(2));
    int pos2 = Integer.parseInt(s2.substring(2));
    
    return pos1 - pos2;
  }

  /**
   * Set a horizontal offset for all entries.
   * 
   * @param offset the offset in twips
   */
  public void setOffset(int offset)
  {
    this.offset = offset;
  }
    
  public String describe()
  {
    Iterator iter = stops.iterator();
    StringBuffer sb = new StringBuffer();
    while (iter.hasNext())
    {
      String entry = iter.next().toString();
      String stopType = entry.substring(0,2);
      // With offset 100, the entry rd1440 yields right dotted 1540tw.
      String stopPos = ((Integer.parseInt(entry.substring(2)) + offset) + "tw");
      
      switch (stopType.charAt(0))
      {
        case 'c':
          sb.append("center ");
          break;
        case 'r':
          sb.append("right ");
          break;
        case 'd':
          sb.append("decimal ");
          break;
        case 'b':
          sb.append("bar ");
          break;
        default:
          sb.append("left ");
      }
      
      switch (stopType.charAt(1))
      {
        case 'd':
          sb.append("dotted ");
          break;
        case 'h':
          sb.append("dashed ");
          break;
        case 'u':
          sb.append("lined ");
          break;
        case 't':
          sb.append("thick-lined ");
          break;
        case 'e':
          sb.append("double-dashed ");
          break;
        case 'm':
          sb.append("middle-dotted ");
          break;
        default:
          sb.append("blank ");
      }
      
      sb.append(stopPos + " ");
    }
    
    // trim drops the space after the last stop; an empty set gives an empty string.
    return sb.toString().trim();
  }

  /**
   * Builds a CSS list with alignment, leader and position for each tab stop.
   */
  public CSSValue toCssValue()
  {
    CSSListValue result = CSSValue.createList();
    
    Iterator iter = stops.iterator();
    while (iter.hasNext())
    {
      String entry = iter.next().toString();
      String stopType = entry.substring(0,2);
      
      CSSListValue tab = CSSValue.createList();
      
      CSSIdentValue alignment;
      switch (stopType.charAt(0))
      {
        case 'c':
          alignment = CSSValue.createIdent("center");
          break;
        case 'r':
          alignment = CSSValue.createIdent("right");
          break;
        case 'd':
          alignment = CSSValue.createIdent("decimal");
          break;
        case 'b':
          alignment = CSSValue.createIdent("bar");
          break;
        default:
          alignment = CSSValue.createIdent("left");
      }
      
      CSSIdentValue leader;
      switch (stopType.charAt(1))
      {
        case 'd':
          leader = CSSValue.createIdent("dotted");
          break;
        case 'h':
          leader = CSSValue.createIdent("dashed");
          break;
        case 'u':
          leader = CSSValue.createIdent("lined");
          break;
        case 't':
          leader = CSSValue.createIdent("thick-lined");
          break;
        case 'e':
          leader = CSSValue.createIdent("double-dashed");
          break;
        case 'm':
          leader = CSSValue.createIdent("middle-dotted");
          break;
        default:
          leader = CSSValue.createIdent("blank");
      }
      
      CSSLengthValue stopPos = CSSValue.createLength(
        (Integer.parseInt(entry.substring(2)) + offset), 5);
      
      // Each inner list holds alignment, leader and position in that order, and the inner lists
      // follow ascending position.
      tab.add(alignment);
      tab.add(leader);
      tab.add(stopPos);
      
      result.add(tab);
    }
    
    return result;
  }
  
  @Override
  public String toString()
  {
    return describe();
  }
}
