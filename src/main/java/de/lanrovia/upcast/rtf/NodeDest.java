package de.lanrovia.upcast.rtf;

import org.w3c.dom.Node;

public class NodeDest extends ObjectContainerDest {

    /**
     * Builds a text node through the element builder.
     */
    public NodeDest(RTFBuilderHelper helper, RTFTreeBuilder b, Node n) {
       super(helper, b, n, Node.TEXT_NODE);
       // the label stays at the table level it starts in, so its text opens no table of its own
       parentLevel = b.getCurrentStyle().getTableNesting();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	 getBuilder().setOrigTextFragment(fragment);
    }
    
}
