package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Body destination whose document-start token derives a style from the current one instead of
 * pushing a new root style. Every other token is handled by RTFBodyDest.
 */
public class RTFStyleBodyDest extends RTFBodyDest
{
	protected RTFStyleBodyDest(RTFImporter anImporter)
	{
		super(anImporter);
	}
	
	
	/**
	 * Method which handles the given Token. Unlike the body destination, the
	 * document start derives its style from the current one. Returns
	 * <code>true</code> if we can continue processing, <code>false</code> if
	 * we have reached the end of the importable section.
	 */
	@Override
	public boolean processToken(RTFToken aToken) throws UpcastException
	{
		final int theType = aToken.getType();
		final int theValue = aToken.getValue();
		final boolean enabled = (theValue == 1);


		switch(theType)
		{
			// If deriving the style fails, the level is still reset and the group code is still
			// emitted.
			case 100:
				logDebug(">>");
				nestingLevel = 1;
				
				try
				{
					pushStyle(new RTFStyle(getImporter(),getCurrentStyle()));
				}
				catch (Exception e)
				{
					// the style could not be derived; the current one stays in effect
				}
				getTreeBuilder().tell(4);
				break;	
			
			default:
				return super.processToken(aToken);
		}
		return true; // more tokens
	}
	
	
}
