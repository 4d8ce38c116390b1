/*
 * Collects a bookmark id from the characters of type 3 and 6 tokens and, when the group ends,
 * sends an endtarget element in the internal namespace carrying that id to the tree builder. Token
 * 341 starts it by resetting nesting and storing the importer's default encoding as _CHRcpg in the
 * character map.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;

/**
 * This destination catches the closing brace and picks up the ID of a
 * Bookmark.
 */
public class BookmarkDest extends RTFBodyDest {

   // accumulates id string
   protected StringBuffer text;

   protected BookmarkDest(RTFImporter i) {
      super(i);
      text = new StringBuffer();
   }

   @Override
   public boolean processToken(RTFToken t) throws UpcastException {
      switch (t.getType()) {
         case 5 :
            // The end target is built only when the RTFBodyDest handling returns false for this
            // token; otherwise the token is consumed and true is returned.
            if (!super.processToken(t)) {

               // ids starting with "ilgw_" get no end target
               if (!isIlgwName(text.toString())) {
                  Element end = getDoc().createElement(
                        "http://www.vendor.example/namespace/2006/upcast-internal", "endtarget");
                  getDoc().setInternalAttribute(end, "id", text.toString());
                  // Both branches send the element with message 33. An id not yet in the builder
                  // state's bookmarks also sends the character U+E001 with message 11, but only
                  // when the current builder is a ParagraphHandler.
                  if (getTreeBuilder().getBuilderState().getBookmarks().contains(text.toString())) {
                     getTreeBuilder().tell(33, end);
                  } else {
                     getTreeBuilder().tell(33, end);
                     if (getTreeBuilder().currentBuilder instanceof de.lanrovia.upcast.rtf.ParagraphHandler) {
                        getTreeBuilder().tell(11, new Character('\ue001'));
                     }
                  }
               }

               return false;
            }
            break;

         case 341 :
            nestingLevel = 0;
            super.processToken(new RTFToken(4, 1));
            getCurrentStyle().putInt(getCurrentStyle().getCharacterMap(), "_CHRcpg", getImporter().getDefaultEncoding());
            break;

         case 6 :
         case 3 :
            // accumulate bookmark id string
            this.text.append((char) t.getValue());
            break;

         default :
            return super.processToken(t);
      }
      return true;
   }

   private boolean isIlgwName(String name) {
	   boolean result = false;	   
	   // The prefix test is case-sensitive, so "ilgw_1" gets no end target but "ILGW_1" still
	   // does.
	   if(name.startsWith("ilgw_")) {
		   result = true;
	   }
	   return result;
   }
}
