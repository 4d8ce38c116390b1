/*
 * Routes the groups inside a destination. Tokens 340, 341, 344, 357 and 108 each log a line,
 * create a dedicated destination (WordLinkDestination, BookmarkDest, RTFIndexEntryDest,
 * RTFAnnotationDest or RTFFootnoteDest), make it the parent and redispatch the same token to it.
 * Type 4 and 5 tokens raise and lower nestingLevel, and the destination ends by returning false
 * once that level drops below 1.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class DestinationGroup extends RTFDestination {

	public DestinationGroup(RTFImporter i) {
		   super(i);
	   }

	   @Override
	   public boolean processToken(RTFToken t) throws UpcastException {
	      switch (t.getType()) {
	         case 4 :
	            nestingLevel++;
	            break;

	         case 5 :
	            nestingLevel--;
	            if (nestingLevel < 1) {
	               return false;
	            }
	            break;

	            // process a bookmark
	         case 340 :
	            getImporter().getPipeline().getLogger().info("Processing Bookmark...");

	            WordLinkDestination bs = new WordLinkDestination(getImporter());

	            // The token is redispatched rather than consumed, so the new destination sees its
	            // own starting token; BookmarkDest, for example, resets its nesting on 341.
	            setParent(bs);
	            return dispatchToken(t);

	            // process a named bookmark
	         case 341 :
	            getImporter().getPipeline().getLogger().info("Processing Bookmark...");
	            BookmarkDest bd = new BookmarkDest(getImporter());
	            setParent(bd);
	            return dispatchToken(t);

	            // process index entry
	         case 344 :
	            getImporter().getPipeline().getLogger().info("Processing Index entry...");
	            RTFIndexEntryDest id = new RTFIndexEntryDest(getImporter());
	            setParent(id);
	            return dispatchToken(t);

	            // process annotation information
	         case 357 :
	            getImporter().getPipeline().getLogger().info("Processing Annotation...");
	            RTFAnnotationDest annoDest = new RTFAnnotationDest(getImporter());
	            setParent(annoDest);
	            return dispatchToken(t);
	            
	         case 108 :
		          getImporter().getPipeline().getLogger().info("Processing Footnote...");
		          RTFFootnoteDest fd = new RTFFootnoteDest(getImporter());
		          setParent(fd);		          
		          return dispatchToken(t);


	            // ignore all other destinations
	         default :
	            // The first destination token seen while nestingLevel is 0 counts as this group's
	            // own opening. A later one goes to a fresh GroupHandler, which works through that
	            // group inside processTokens before control returns here. Non-destination tokens
	            // are ignored.
	            if (t.isDestination()) {
	               if (nestingLevel == 0)
	                  nestingLevel++;
	               else {
	                  GroupHandler gh = new GroupHandler(getImporter());
	                  gh.processTokens(t);
	               }
	            }
	            break;
	      }
	      return true;
	   }
}
