/*
 * Walks the tree and moves each see element to the end of its nearest indextarget ancestor, then
 * walks on below the moved element. The prefix for the internal namespace is built once in the
 * constructor and reused in the XPath query. For head and body, processNode returns without
 * calling processChildren, and nothing happens at all when there is no importer.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.markup.XMLTools;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IndexSeeProcessor extends TreeProcessor {

	private String prefix = "";
	
	public IndexSeeProcessor(Pipeline pPipeline, RTFImporter pImporter, UpcastDocument pDocument) {
		super(pPipeline,pImporter,pDocument);
		this.prefix = getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal")+":";
	}

	@Override
	protected void processNode(Node pNode) throws UpcastException {
		if (getImporter() == null) {
			return;
		}

		switch (pNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element e = (Element) pNode;
				String name = getUpcastDocument().getInternalNodeName(e);

				if (name.equals("head") || name.equals("body")) {
					return;			
				} else if (name.equals("see")) {
					// On the reverse ancestor axis, position 1 is the closest ancestor, so only
					// the innermost indextarget is found.
					List s = XMLTools.evaluateXPathDOM(
							getUpcastDocument().getNamespaceManager(),
							pNode,
							"ancestor::"+this.prefix+"indextarget"+"[position()=1]"
					);
					if (s!=null && s.size()>0)
						((Node)s.get(0)).appendChild(pNode);
				}
				processChildren(pNode);
				break;
			default:
				break;
		}
	}
}
