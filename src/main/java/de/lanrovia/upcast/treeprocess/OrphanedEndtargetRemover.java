package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class removes orphaned <endtarget/>s - these which have no partners in a preceding <target/>.
 */
public class OrphanedEndtargetRemover extends TreeProcessor {

	/**
	 * Holds targets by id only after they have been seen, so an endtarget counts as orphaned when
	 * its target comes later in document order.
	 */
	private HashMap<String,Node> targetsById = new HashMap<String,Node>();
	
	private ArrayList<Node> orphanedEndtargets = new ArrayList<Node>();
	
	/**
	 * Constructor for OrphanedEndtargetRemover
	 */
	public OrphanedEndtargetRemover(final Pipeline pipeline, final RTFImporter importer, final UpcastDocument document) {
		super(pipeline, importer, document);
	}

	@Override
	public boolean run() throws UpcastException {
		getLogger().verbose("running orphaned <endtarget/> remover");
		// Removal is deferred until after the traversal so that the tree is not changed while it
		// is being walked.
		boolean ret = super.run();
		// remove orphaned endtarget/s
		for(int i=0; i<orphanedEndtargets.size(); i++) {
			getUpcastDocument().removeChildNode(orphanedEndtargets.get(i).getParentNode(), orphanedEndtargets.get(i));
		}
		return ret;
	}
	
	/**
	 * Method of de.lanrovia.upcast.treeprocess.TreeProcessor
	 */
	@Override
	protected void processNode(Node node) throws UpcastException {
		final short type = node.getNodeType();
		switch(type) {
			case Node.ELEMENT_NODE:
				final Element element = (Element) node;
				final String name = getUpcastDocument().getInternalNodeName(element);
				if(name.equals("target")) {
					// it's a target
					final String idref = getUpcastDocument().getInternalAttribute(element,"id");
					// A duplicate id replaces the earlier target; any one target is enough to
					// match the endtarget.
					this.targetsById.put(idref,element);
				} else if(name.equals("endtarget")) {
					// it's an endtarget
					final String idref = getUpcastDocument().getInternalAttribute(element,"id");
					Node target = this.targetsById.get(idref);
					if(target==null) {
						// there is no target for this endtarget
						orphanedEndtargets.add(element);
					}
				}
				break;
		}
		// process children when they exist
		processChildren(node);
	}
}
