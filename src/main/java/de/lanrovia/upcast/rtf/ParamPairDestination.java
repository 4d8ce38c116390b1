/*
 * Reads one name/value pair from a parameter group. A TextCollector gathers the name token's text
 * into key and the value token's text into value, while brace tokens track the depth until the
 * closing one ends the group. A value whose key is pib is handed to an ImageInfoDestination
 * instead.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;

public class ParamPairDestination extends RTFDestination
{
  private String key = null;
  private String value = null;
  
  public ParamPairDestination(RTFImporter importer)
  {
    super(importer);
  }
  
  @Override
  public boolean processToken(RTFToken t) throws UpcastException
  {
    TextCollector coll = null;
    switch (t.getType())
    {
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
      case 321:
      {
        nestingLevel = 1;
        logDebug(">>");
        break;
      }
      case 322:
      {
        coll = new TextCollector(getImporter());
        coll.processTokens(t);
        key = coll.getText();
        break;
      }
      case 323:
      {
        // The name token must come before the value token; with key still null this line throws
        // NullPointerException.
        if (key.equals("pib"))
        {
          setParent(new ImageInfoDestination(getImporter()));
          return dispatchToken(t);
        }
        coll = new TextCollector(getImporter());
        coll.processTokens(t);
        value = coll.getText();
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
  
  public Pair getPair()
  {
    // A pib pair never stores its value, so it yields null here as well.
    if ((key == null) || (value == null))
    {
      return null;
    }
    else
    {
      return new Pair (key, value);
    }
  }
}
