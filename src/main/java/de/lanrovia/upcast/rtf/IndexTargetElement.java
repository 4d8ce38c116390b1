package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;

import org.w3c.dom.Node;

/**
 * TreeBulderHelper to build an IndexTarget Element.
 * 
 */
public class IndexTargetElement extends ObjectContainerDest {

	public IndexTargetElement(RTFBuilderHelper parentObject,
			RTFTreeBuilder parentBuilder, Node parentNode) {
		// Subdocument type 17 keeps the current parent level instead of resetting it to 0.
		super(parentObject, parentBuilder, parentNode, 17);

		//inform builderstate of an index target
		parentBuilder.getBuilderState().setState(1);
	}

	/**
	 * Passes the indextarget DocumentFragment to the tree builder.
	 */
	@Override
	public void finish() {
		// The content is completed before its fragment is handed on. The state is reset to 0 even
		// when that hand-off fails.
		super.finish();

		try {
			getBuilder().tell(45, getFragment());
		}
		catch (UpcastException e) {
			getLogger().verbose("exception at finishing indextarget element: " + e.getMessage());
		}
		//reset the builderstate
		getBuilder().getBuilderState().setState(0);
	}

	/**
	 * Returns the element's text content.
	 */
	@Override
	public String toString() {
		return getFragment().getTextContent();
	}
}
