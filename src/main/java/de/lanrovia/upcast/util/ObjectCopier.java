package de.lanrovia.upcast.util;

import de.lanrovia.upcast.rtf.RTFBorderProperties;
import de.lanrovia.upcast.rtf.TabStops;

/**
 * This class creates copies of variable values stored in up-core
 * where the value type requires it.
 */

public class ObjectCopier
{
	/**
	 * 
	 * @param o is the object to copy.
	 * @return an object copy for (so far) the following objects:
	 *	<code>RTFBorderProperties</code>
	 *	<code>TabStops</code>
	 * in all other cases, it just returns the same object.
	 */

	public static Object copy ( Object o )
	{
		// Only these two mutable types are copied, so a change to the copy cannot reach the stored
		// value. All other objects are shared.
		if (o instanceof RTFBorderProperties)
		{
            return ((RTFBorderProperties)o).clone();
		} else if (o instanceof TabStops)
		{
			return new TabStops((TabStops)o);
		}

		return o; // default: other objects are not copied
	}
}
