/*
 * Holds integer RTF properties keyed by integer ids and turns them into an RTFStyle. Values are
 * read through lookups that fall back to defaults when an id is missing or maps to null.
 * combinedWith merges two maps into a new one. buildStyle translates selected ids into paragraph
 * style entries named through CSSProperties, with fixed default values where no flag is set.
 */
package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.style.CSSProperties;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A property map that keeps the integer properties of a single RTF element.
 * 
 */
public class RtfPropertyMap extends HashMap<Integer, Integer>
{
  /** ref to importer */
  private RTFImporter importer = null;

  /**
   * ctor
   * 
   * @param importer importer
   */
  public RtfPropertyMap (RTFImporter importer)
  {
    super ();
    this.importer = importer;
    return;
  }

  /**
   * set property
   * 
   * @param name name
   * @param prop prop
   */
  public void setProperty (int name, Integer prop)
  {
    // The id is boxed as the key; a null prop is kept as a mapping, which hasProp then reports as
    // absent.
    put (Integer.valueOf (name), prop);
    return;
  }

  /**
   * get property or def
   * 
   * @param name name
   * @param def def
   * @return prop
   */
  public Integer getPropertyOrDefault (int name, Integer def)
  {
    // Only a missing key yields def; a key stored with a null value returns null, not def.
    if (!containsKey (Integer.valueOf (name))) { return def; }

    return get (Integer.valueOf (name));
  }

  /**
   * merges the props of this map with the props of another map
   * 
   * @param other other
   * @return map
   */
  public RtfPropertyMap combinedWith (RtfPropertyMap other)
  {
    // Builds a fresh map with this map's importer. This map's entries are copied first and other's
    // afterwards, so for an id present in both, the value from other wins. Example: this {5=1} and
    // other {5=0, 7=2} give {5=0, 7=2}. Neither source map is changed.
    RtfPropertyMap map = new RtfPropertyMap (getImporter ());

    Iterator<?> it = keySet ().iterator ();

    while (it.hasNext ())
    {
      Integer id = (Integer) it.next ();
      Integer val = getPropertyOrDefault (id.intValue (), null);
      map.setProperty (id.intValue (), val);
    }

    Iterator<?> it2 = other.keySet ().iterator ();

    while (it2.hasNext ())
    {
      Integer id = (Integer) it2.next ();
      Integer val = other.getPropertyOrDefault (id.intValue (), null);
      map.setProperty (id.intValue (), val);
    }

    return map;
  }

  /**
   * @return Returns the importer.
   */
  public final RTFImporter getImporter ()
  {
    return importer;
  }

  /**
   * get flag
   * 
   * @param prop prop
   * @param def def
   * @return boolean
   */
  private boolean getFlag (int prop, boolean def)
  {
    try
    {
      // A missing or null value throws on intValue and is caught, so def is returned. Only a
      // stored value of exactly 1 counts as true; 0 or 2 give false.
      return get (Integer.valueOf (prop)).intValue () == 1;
    }
    catch (Exception _ex)
    {
      return def;
    }
  }

  /**
   * has prop
   * 
   * @param prop prop
   * @return boolean
   */
  private boolean hasProp (int prop)
  {
    // True only when the id maps to a non-null value.
    return get (Integer.valueOf (prop)) != null;
  }

  /**
   * get prop
   * 
   * @param prop prop
   * @param def def
   * @return int
   */
  private int getProp (int prop, int def)
  {
    try
    {
      // Missing or null values fall back to def through the caught exception.
      return get (Integer.valueOf (prop)).intValue ();
    }
    catch (Exception _ex)
    {
      return def;
    }
  }

  /**
   * build style
   * 
   * @return style
   */
  public RTFStyle buildStyle ()
  {
    RTFStyle style = new RTFStyle (importer);

    // Each present id among 813, 820, 707 and 706 copies its integer into the paragraph map, under
    // the name CSSProperties gives for its paired number.
    if (hasProp (813))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (78), getProp (813, 0));
    }

    if (hasProp (820))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (75), getProp (820, 0));
    }

    if (hasProp (707))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (34), getProp (707, 0));
    }

    if (hasProp (706))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (35), getProp (706, 0));
    }

    // The horizontal anchor is chosen by the first set flag in the order 809, 807, 808. With none
    // set it is 'column', the same as 809.
    if (getFlag (809, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (300), "column");// $NON-NLS-1$
    }
    else if (getFlag (807, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (300), "margin");// $NON-NLS-1$
    }
    else if (getFlag (808, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (300), "page");// $NON-NLS-1$
    }
    else
    {
      // default horizontal anchor
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (300), "column");// $NON-NLS-1$
    }

    // The vertical anchor uses the same priority scheme with 812, 810, 811 and defaults to
    // 'margin'.
    if (getFlag (812, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (301), "paragraph");// $NON-NLS-1$
    }
    else if (getFlag (810, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (301), "margin");// $NON-NLS-1$
    }
    else if (getFlag (811, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (301), "page");// $NON-NLS-1$
    }
    else
    {
      // default vertical anchor
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (301), "margin");// $NON-NLS-1$
    }

    // The first set flag among 818, 814, 817, 815, 816 decides this entry; with none set it is
    // 'none'.
    if (getFlag (818, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "left");// $NON-NLS-1$
    }
    else if (getFlag (814, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "center");// $NON-NLS-1$
    }
    else if (getFlag (817, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "right");// $NON-NLS-1$
    }
    else if (getFlag (815, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "inside");// $NON-NLS-1$
    }
    else if (getFlag (816, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "outside");// $NON-NLS-1$
    }
    else
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (303), "none");// $NON-NLS-1$
    }

    // The first set flag among 825, 824, 823, 822, 826, 827 decides this entry; with none set it
    // is 'none'.
    if (getFlag (825, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "bottom");// $NON-NLS-1$
    }
    else if (getFlag (824, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "middle");// $NON-NLS-1$
    }
    else if (getFlag (823, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "top");// $NON-NLS-1$
    }
    else if (getFlag (822, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "inline");// $NON-NLS-1$
    }
    else if (getFlag (826, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "inside"); // $NON-NLS-1$
    }
    else if (getFlag (827, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "outside"); // $NON-NLS-1$
    }
    else
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (302), "none"); // $NON-NLS-1$
    }

    // Flag 828 selects the absolute branch, where the integer for name 79 is 100 when flag 832 is
    // set and -1000 otherwise. Without 828, the two distance values below are written instead.
    if (getFlag (828, false))
    {
      style.putString (style.getParagraphMap (), CSSProperties.translateToName (74), "absolute"); // $NON-NLS-1$

      if (getFlag (832, false))
      {
        style.putInt (style.getParagraphMap (), CSSProperties.translateToName (79), 100);
      }
      else
      {
        style.putInt (style.getParagraphMap (), CSSProperties.translateToName (79), -1000);
      }
    }
    else
    {
      // shared default for both values below
      int defaultValue = getProp (829, 142);
      // Ids 830 and 831 each fall back to id 829, which itself falls back to 142. Example: only
      // 829=50 present gives 50 for both; 830=20 alone gives 20 and 142.
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (97), getProp (830, defaultValue));
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (98), getProp (831, defaultValue));
    }

    // The three rotation flags are tested in sequence, and each set flag overwrites the same
    // entry, so the last one set wins. With 1049 and 1048 both set, the result is 0.
    if (getFlag (1049, false))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (299), 270);
    }

    if (getFlag (1050, false))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (299), 90);
    }

    if (getFlag (1048, false))
    {
      style.putInt (style.getParagraphMap (), CSSProperties.translateToName (299), 0);
    }

    return style;
  }
}
