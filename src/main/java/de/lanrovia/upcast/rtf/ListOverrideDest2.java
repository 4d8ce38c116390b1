/*
 * Records one list override. Token 624 starts it at nesting 1, and type 4 and 5 tokens track depth
 * until it reaches exactly 0. Token 333 hands a nested group to a new ListLevel, tokens 627 and
 * 626 set the format and start flags, and token 665 stores a level value. Callers read the results
 * through getOverride and getListLevel.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class ListOverrideDest2 extends RTFDestination {
	
	private boolean overrideFormat = false;
	private boolean overrideStart = false;
	private int overrideListLevel = -1;
	RTFStyle style = new RTFStyle(getImporter());
	ListLevel override = null;
	
	public ListOverrideDest2(RTFImporter importer) {
		super(importer);
	}

	@Override
	public String toString() {
		  StringBuffer b = new StringBuffer();
	      b.append("overrFormat="); b.append(overrideFormat);
	      b.append(", overrStart="); b.append(overrideStart);
	      b.append(", overrListLev="); b.append(override);
	      return b.toString();
	}
	
	@Override
	public boolean processToken(RTFToken t) throws UpcastException {
	     switch (t.getType()) {
	         case 624 :
	             nestingLevel = 1;
	             break;
	         case 4 :
	             nestingLevel++;
	             break;
	         case 5 :
	             nestingLevel--;
	             if (nestingLevel == 0) {
	                 return false;
	             }
	             break;
	         case 333 :
	        	 // A later 333 group replaces any earlier ListLevel. The same token is
	        	 // redispatched so the ListLevel sees its own start.
	        	 override = new ListLevel(getImporter(), -1, null);
	             setParent(override);
	             return dispatchToken(t);
	         case 627 :
	             overrideFormat = true;
	             break;
	         case 626 :
	             overrideStart = true;
	             break;
	         case 665 :
	        	 overrideListLevel = t.getValue();
	             break;
	         default: 
	             if (t.isDestination()) {
	                 setParent(new GroupHandler(getImporter()));
	                 return dispatchToken(t);
	             }
	             break;

	     }
	     return true;
	 }
	
	public ListLevel getOverride() {
	     if (overrideFormat) return override;
	     else return null;
	 }

	public int getListLevel() {
	     // && binds tighter than ||, so the stored value is returned only when the start flag is
	     // set and the override is either absent or has a number type other than 23 and 255. For
	     // example, format and start both set with number type 23 gives 0. If 665 never arrived,
	     // the result is -1.
	     if (overrideStart && (getOverride() == null || getOverride().getNumberType() != 23 && getOverride().getNumberType() != 255)) {
	         return overrideListLevel;
	     } else {
	         return 0;
	     }
	}


}
