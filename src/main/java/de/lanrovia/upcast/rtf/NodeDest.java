package de.lanrovia.upcast.rtf;

import org.w3c.dom.Node;

public class NodeDest extends ObjectContainerDest {

    /**
     * Builds a text node through the element builder.
     */
    public NodeDest(RTFBuilderHelper helper, RTFTreeBuilder b, Node n) {
       super(helper, b, n, Node.TEXT_NODE);
    }
    
    @Override
    public void finish() {
    	super.finish();
    	 getBuilder().setOrigTextFragment(fragment);
    }
    
}
