/*
 * Ignores token types 3 and 6 and leaves all other tokens to RTFGroupEndDest.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class RTFSkipDestination extends RTFGroupEndDest
{
	public RTFSkipDestination(RTFImporter importer)
	{
		super(importer);
	}
	
	public boolean processToken(RTFToken token) throws UpcastException
	{
		int type=token.getType();
		boolean val=token.getValue()==1;
		switch(type)
		{
			// Returning true keeps the destination open without passing these tokens on.
			case 3:
			case 6:
				return true;
		}
		return super.processToken(token);
	}
}
