/*
 * Passes every token on to TextCollector2 unchanged, except type 414, which is replaced by a new
 * RTFToken(100, 1) first.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class SymbolDest extends TextCollector2{

	private StringBuffer buffer = null;
	
	public SymbolDest(RTFImporter importer) {
		super(importer);
	}

	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		switch (token.getType()) {
			case 414: 
				return super.processToken(new RTFToken(100, 1));   
		}
		return super.processToken(token);
	}

}
