/*
 * Defines an exception type with no state of its own; each of its five constructors passes its
 * argument unchanged to the matching UpcastException constructor.
 */
package de.lanrovia.util;

import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;

public class ILException extends UpcastException {

  public ILException(String s)
    {
    super(s);
    }

  public ILException()
    {
    super();
    }
    
  public ILException(Exception ex)
  	{
  	super(ex);
  	}
  
  public ILException(LogEventCollector lem)
    {
    super(lem);
    }

  public ILException(LogEvent le)
    {
    super(le);
    }
}
