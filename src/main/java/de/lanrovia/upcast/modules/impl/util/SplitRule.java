/*
 * Holds the settings of one element split rule as read by ElementSplitter: the program that picks
 * the split boundary, the split flags, a level offset and optional values to store on the parts.
 */
package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * This class ecapsulates all the properties of split rules for DOM elements.
 */
public class SplitRule
{
  Prg program=null;
  /**
   * 0 means no split; bit 1 splits before the node, bit 2 after it.
   */
  int splitFlags=0;
  /**
   * The default 2 makes ElementSplitter split one level below the ancestor the program matches;
   * any other value splits at that ancestor.
   */
  int levelOffset=2;
  /**
   * When null, no value is stored on the split part.
   */
  UPLValue splitBeforeValue=null;
  UPLValue splitAfterValue=null;
  
  public final Prg getProgram ()
  {
    return program;
  }
  
  public final int getSplitFlags ()
  {
    return splitFlags;
  }
  
  public final int getLevelOffset ()
  {
    return levelOffset;
  }
  
  public final void setLevelOffset (int levelOffset)
  {
    this.levelOffset=levelOffset;
    return;
  }

  public final void setProgram (Prg program)
  {
    this.program = program;
    return;
  }

  public final void setSplitFlags (int splitFlags)
  {
    this.splitFlags = splitFlags;
    return;
  }

  public final UPLValue getSplitBeforeValue()
  {
    return splitBeforeValue;
  }

  public final void setSplitBeforeValue (UPLValue splitBeforeValue)
  {
    this.splitBeforeValue = splitBeforeValue;
    return;
  }

  public final UPLValue getSplitAfterValue()
  {
    return splitAfterValue;
  }

  public final void setSplitAfterValue (UPLValue splitAfterValue)
  {
    this.splitAfterValue = splitAfterValue;
    return;
  }  
}
