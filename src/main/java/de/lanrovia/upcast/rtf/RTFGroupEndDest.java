package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Body destination that is left as soon as the group that opened it closes. Unlike the body, token
 * 100 only resets the level and emits nothing.
 */
public class RTFGroupEndDest extends RTFBodyDest
{
	protected RTFGroupEndDest(RTFImporter anImporter)
	{
		super(anImporter);
		
	}
	
	
	/**
	 * Method which handles the given Token. Returns <code>true</code> if we
	 * can continue processing, <code>false</code> if the group that opened
	 * this destination has been closed.
	 */
	@Override
	public boolean processToken(RTFToken aToken) throws UpcastException
	{
		final int theType = aToken.getType();
		final int theValue = aToken.getValue();
		final boolean enabled = (theValue == 1);
		
		switch(theType)
		{
			// The level is lowered here to test for the closing group, then raised again, because
			// the base handler lowers it once more itself; removing the increment would count each
			// group end twice.
			case 5:
				nestingLevel--;
				
				// Leave the Destination if this is the last Group End
				if (nestingLevel < 1)
				{
					logDebug("<<"); // group end
					return false;
				}
				
				nestingLevel++;
				
				return super.processToken(aToken);
			case 100:
				logDebug(">>");
				nestingLevel = 1;
				break;
			
			default:
				return super.processToken(aToken);
		}
		return true; // more tokens
	}
	
	
}
