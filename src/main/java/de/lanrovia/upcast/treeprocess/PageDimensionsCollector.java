/*
 * Collects page layout from the tree: for each part element reached, its paragraph style, when
 * present, is passed to the RTF importer's addPageRule. run does this only for an RTFImporter, and
 * part elements are not descended into.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PageDimensionsCollector extends TreeProcessor {

	private RTFImporter rtfImporter = null;
	
	public PageDimensionsCollector(Pipeline pPipeline, RTFImporter pImporter, UpcastDocument pDocument) {
		super(pPipeline,pImporter,pDocument);
	}
	
	@Override
	public boolean run() throws UpcastException {
	    getLogger().verbose("running page dimensions collector");
		if (!(importer instanceof RTFImporter)) {
			return false;
		}
		this.rtfImporter = this.importer;
		return super.run();
	}
	
	@Override
	protected void processNode(Node pNode) throws UpcastException {
		if (this.rtfImporter == null) {
			return;
		}

		switch (pNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element e = (Element) pNode;
				if (getUpcastDocument().getInternalNodeName(e).equals("part")) {
					RTFStyle elmSty = getPipeline().getUpcastDocument().getXNode(e).getParagraphStyle();
					if (elmSty!=null) {
						rtfImporter.addPageRule(elmSty);
					}
					// A part ends the walk of its subtree; any other element falls through to
					// default and is walked.
					break;
				}
			default:
				processChildren(pNode);
		}
	}
	
}
