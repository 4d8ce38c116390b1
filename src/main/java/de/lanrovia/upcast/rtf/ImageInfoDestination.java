/*
 * Tracks the brace depth of an image information group and hands the picture token to a
 * PictureDest. The opening token sets the depth to 1, and open and close tokens adjust it. The
 * close that drops the depth below 1 returns false to end the group. Other destination tokens go
 * to a GroupHandler.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class ImageInfoDestination extends RTFDestination
{
  public ImageInfoDestination(RTFImporter importer)
  {
    super(importer);
  }

  @Override
  public boolean processToken(RTFToken t) throws UpcastException
  {
    switch (t.getType())
    {
      case 323:
      {
        nestingLevel = 1;
        logDebug(">>");
        break;
      }
      case 115:
      {
        setParent(new PictureDest(getImporter()));
        return dispatchToken (t);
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
          logDebug("<<");
          return false;
        }
        break;
      }
      default:
        if (t.isDestination()) // this destination is a destination container
        {
          setParent(new GroupHandler(getImporter()));
          return dispatchToken(t);
        }
    }
    return true;
  }
}
