/*
 * Handles eight tokens that start a header, footer or similar group by building that group's
 * content as its own floater subdocument. Each handled case saves the builder state's
 * original-text node stack and puts a fresh one in its place. It opens a floater of a
 * case-specific type with message 22 and runs a new body destination over the token stream. It
 * then closes the floater with message 23 and puts the saved stack back. All other tokens are
 * ignored.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Conceptional Destination to handle correct Nodestack usage.
 *
 */
public class RTFHeaderFooterDest extends RTFDestination {

	protected RTFHeaderFooterDest(RTFImporter importer) {
		super(importer);
	}
	
	/**
	 * Processes the destination as a new floater subdocument with its own node stack.
	 * 
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {

		// Only these eight types act. Any other token falls through to return true, and group
		// braces are not counted.
		switch (token.getType()) {
			case 109: {
				// The outer original-text stack is kept here and reinstated after the subdocument,
				// so text captured inside goes to the fresh stack.
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				// Message 22 opens a floater whose subdocument type is the number passed, and
				// message 23 below must carry the same number. Token 109 opens and closes type 6.
				getTreeBuilder().tell(22, "floater", new Integer(6));
				setParent(new RTFBodyDest(getImporter()));
				// The new body destination receives the start token under the keyword "rtf" rather
				// than its own.
				token.setKeyword("rtf");
				getParent().processTokens(token);
				// The body destination is detached once it has processed the group.
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(6));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				// Returning false ends this destination after one subdocument.
				return false; //parser has finished its token stream
			}
			// Same steps as for 109, with subdocument type 10.
			case 110: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(10));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(10));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 11.
			case 635: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(11));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(11));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 12.
			case 636: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(12));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(12));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 8.
			case 637: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(8));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(8));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 7.
			case 638: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(7));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(7));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 13.
			case 646: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(13));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(13));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
			// Same steps, with subdocument type 9.
			case 654: {
				NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				nestingLevel = 1;
				getTreeBuilder().tell(22, "floater", new Integer(9));
				setParent(new RTFBodyDest(getImporter()));
				token.setKeyword("rtf");
				getParent().processTokens(token);
				setParent((RTFDestination) null);
				getTreeBuilder().tell(23, new Integer(9));
				getTreeBuilder().getBuilderState().setOrigText(bup);
				return false; //parser has finished its token stream
			}
		}
		// Reached only for token types without a case, so the parser goes on.
		return true;
	}

}
