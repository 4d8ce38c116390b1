package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * RTFRootDest is the entrance point to an RTF file.
 * 
 */
public class RtfRootDest extends RTFDestination
{
	
	/**
	 * Constructor RtfRootDest
	 * @param imp
	 */
	protected RtfRootDest(RTFImporter imp) {
		super(imp);
		}

	/**
	 * Implements {@link RTFDestination#processToken(RTFToken)}.
	 *
	 * @param token RTFToken to be processed.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		switch (token.getType()) {
			// The token is renamed to "rtf" before it goes to the group end destination; returning
			// false ends the root destination after the whole group.
			case 633:
				nestingLevel = 1;
				setParent(new RTFGroupEndDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent(null);
				return false;
			}
		return true;
		}
	}
