package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Conceptional Destination to handle correct Nodestack usage.
 *  
 */
public class RTFIndexEntryDest extends RTFDestination {

	protected boolean active = false;

	private RTFBodyDest destination = null;

	private boolean preferred = false;

	private boolean graphic = false;

	// the index target element of the current index entry
	protected IndexTargetElement significanceTarget = null;

	protected RTFIndexEntryDest(RTFImporter importer) {
		super(importer);
	}

	/**
	 * Processes the index entry as a new floater subdocument with its own
	 * node stack.
	 *  
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {

		switch (token.getType()) {
		case 344: {
			NodeStack bup = getTreeBuilder().getBuilderState().getOrigText();
			getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
			// The tree builder's answer to the type 17 floater request is used as an
			// IndexTargetElement. Its attributes are set after the body has been parsed.
			significanceTarget = (IndexTargetElement) getTreeBuilder().tell(22,
					"floater", new Integer(17));

			// Index entry content is parsed with RTFStyleBodyDest, not with the RTFBodyDest used
			// for headers and footers.
			setParent(new RTFStyleBodyDest(getImporter()));
			token.setKeyword("rtf");
			getParent().processTokens(token);
			setParent((RTFDestination) null);

			// tell the IndexTarget its attributes
			String s = (!preferred && !graphic ? "normal"
					: (preferred ? "preferred " : "")
							+ (graphic ? "graphic " : ""));

			significanceTarget.setAttribute("significance", (s).trim());

			// notify the tree builder to merge this index target
			getTreeBuilder().tell(23, new Integer(17));
			getTreeBuilder().getBuilderState().setOrigText(bup);

			return false; //parser has finished its token stream
		}
		}
		return true;
	}

	/**
	 * Sets whether the index target is marked as preferred.
	 * @param preferred
	 *            set to true if this target element is preferred.
	 */
	public void setPreferred(boolean preferred) {
		// Takes effect only if called before token 344 is processed.
		this.preferred = preferred;
	}

	/**
	 * Sets whether the index target is marked as graphic.
	 */
	public void setGraphic(boolean graphic) {
		this.graphic = graphic;
	}
}
