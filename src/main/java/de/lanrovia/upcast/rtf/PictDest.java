/*
 * Handles a picture group whose content the importer's shared picture helper gathers in deferred
 * mode: token 404 begins that mode and sets nesting to 1, and the matching group end finishes it.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class PictDest extends RTFDestination
{

	/**
	 * Constructor PictDest
	 * @param importer the caller importer
	 */
	protected PictDest(RTFImporter importer) {
		super(importer);
		}



	/**
	 * Implements {@link RTFDestination#processToken(RTFToken)}.
	 *
	 * @param token RTFToken to be processed.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		int tokentype = token.getType();
		token.getValue();
		switch (tokentype) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				nestingLevel--;
				if (nestingLevel < 1) {
					logDebug("<<");					
					getImporter().rtfPictDestHelper.endDeferred();
					return false;
					}
				break;
			// Token 115 hands the group to a new PictureDest, other destination groups go to a
			// GroupHandler, and remaining keywords are ignored.
			case 115:
				setParent(new PictureDest(getImporter()));
				return dispatchToken(token);		
			case 404:
				logDebug(">>");
				nestingLevel=1;
				getImporter().rtfPictDestHelper.beginDeferred();
				break;
			default:
				if (token.isDestination()) {
					setParent(new GroupHandler(getImporter()));
					return dispatchToken(token);		
					}
				break;
			}
		return true;
		}
	}
