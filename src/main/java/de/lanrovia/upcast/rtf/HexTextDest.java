package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Collects the hex characters of an object data group into a buffer of single characters.
 */
public class HexTextDest extends RTFDestination
{
	private StringBuffer hexText = null;
	
	/**
	 * Constructor HexTextDest
	 * @param importer the caller importer
	 */
	public HexTextDest(RTFImporter importer) {
		super(importer);
	}


	/**
	 * Implements {@link RTFDestination#processToken(RTFToken)}.
	 *
	 * @param token RTFToken to be processed.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		switch (token.getType()) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				nestingLevel--;
				if (nestingLevel < 1) return false;
				break;
			case 6:
				// hexText exists only once token 415 has opened the group; character data before
				// that throws a NullPointerException.
				hexText.append((char) token.getParam());
				RTFToken nt = getImporter().getNextTokenRaw();
				
				// collect the following raw tokens of type 3 as well,
				// then hand the first other token back to the tokenizer:
				
				while (nt.getType() == 3) {
					hexText.append((char) nt.getParam());
					nt = getImporter().getNextTokenRaw();
					}
				getImporter().getTokenizer().pushToken(nt);
				break;
			case 415:
				nestingLevel = 1;
				
				// start a new hex text buffer:
				hexText = new StringBuffer(1024);
				break;
			default:
				if (token.isDestination()) 
					new GroupHandler(getImporter()).processTokens(token);
			}
		return true;
		}

	/**
	 * getHexText
	 * @return StringBuffer
	 */
	public StringBuffer getHexText() {
		return hexText;
		}
	}
