package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Text collector for the object class group. The token opening the
 * group is replaced by another token before it reaches the collector.
 * 
 */
public class ObjDataFieldDest extends TextCollector2
{
	
	/**
	 * Constructor ObjDataFieldDest
	 * @param imp the caller importer
	 */
	public ObjDataFieldDest(RTFImporter imp) {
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
			case 414:
				// hand on a replacement token instead of the group's opening token:
				return super.processToken(new RTFToken(100,1));
			}
		return super.processToken(token);
		}
	}
