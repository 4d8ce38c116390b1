/*
 * Gathers a group's characters into a string and ends the group when a closing brace drops the
 * depth below 1. Text inside nested groups is gathered too. Destination tokens count as an extra
 * level, so a matching close is needed before the group ends. getText returns what was gathered.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class TextCollector extends RTFDestination
{
  protected StringBuffer buffer = new StringBuffer(64);
  
  public TextCollector(RTFImporter importer)
  {
    super(importer);
  }
  
  @Override
  public boolean processToken(RTFToken t) throws UpcastException
  {
    switch (t.getType())
    {
      case 3:
      case 6:
      {
        buffer.append((char)t.getValue());
        break;
      }
      case 4:
      {
        nestingLevel ++;
        break;
      }
      case 5:
      {
        nestingLevel --;
        if (nestingLevel < 1)
        {
          return false;
        }
        break;
      }
      default:
        if (t.isDestination())
        {
          nestingLevel ++;
        }
        break;
    }
    return true;
  }

  public String getText()
  {
    return buffer.toString();
  }
}
