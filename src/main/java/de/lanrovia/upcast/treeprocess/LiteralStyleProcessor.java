/*
 * Turns text under paragraphs and inlines into CDATA sections when their style id is registered as
 * literal in the RTF importer, then removes those wrapper elements by moving their children into
 * their place. The importer's literal-style state is raised around the descent into such an
 * element, and text nodes check that state to decide whether to convert.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class LiteralStyleProcessor extends TreeProcessor {

	/** the importer holding the literal style state */
	private RTFImporter rtfImporter = null;
	
	public LiteralStyleProcessor(final Pipeline pipeline, final RTFImporter importer, final UpcastDocument document) {
		super(pipeline, importer, document);
	}
	
	@Override
	public boolean run() throws UpcastException {
		if(!(importer instanceof RTFImporter)) return false;
		rtfImporter = importer;
		return super.run();
	}

	/**
	 * Overrides TreeProcessor.
	 */
	@Override
	protected void processNode(Node node) throws UpcastException {
		// Does nothing until run has confirmed an RTF importer.
		if(rtfImporter==null) return;
		final short type = node.getNodeType();
		String name;
		Element element;
		int i;
		switch(type) {
			case Node.ELEMENT_NODE:
				element = (Element) node;
				name = getUpcastDocument().getInternalNodeName(element);
				if(name.equals("par")) {
					i=getPipeline().getUpcastDocument().getXNode(node).getParagraphStyle().getStyleId(true);
					// A paragraph with no style id (-1) is looked up as id 0.
					if(i==-1) i=0;
					// Enter and exit bracket the descent, so only text visited below this
					// paragraph sees the literal state.
					if(rtfImporter.getLiteralParagraphStyleIds().contains(IntBox.getCached(i))) {
						// literal para style
						rtfImporter.enterLiteralStyle(); processChildren(node); rtfImporter.exitLiteralStyle();
						// Unwrap: each first child in turn is moved before the paragraph, keeping
						// document order, and then the emptied paragraph is removed.
						while(node.getFirstChild()!=null) {
							final Node proc = node.removeChild(node.getFirstChild());
							node.getParentNode().insertBefore(proc,node);
						}
						node.getParentNode().removeChild(node);					
					} else {
						// other stylesheet id
						processChildren(node);
					}
				} else if(name.equals("inline")) {
					try {
						i=getPipeline().getUpcastDocument().getXNode(node).getCharacterStyle().getCharacterId(true);
					} catch (Exception e) {
						i=10;	// style id 10 when the character style cannot be determined
					}
					// Inlines follow the same pattern as literal paragraphs, with the character
					// style id looked up instead.
					if(rtfImporter.getLiteralCharacterStyleIds().contains(IntBox.getCached(i))) {
						// literal char style (for one par)
						rtfImporter.enterLiteralStyle(); processChildren(node); rtfImporter.exitLiteralStyle();
						final Element parent = (Element)node.getParentNode();
						while(node.getFirstChild()!=null) {
							parent.insertBefore(node.removeChild(node.getFirstChild()), node);
						}
						parent.removeChild(node);
					} else {
						// other stylesheet id
						processChildren(node);
					}
				} else {
					processChildren(node);
				}
				break;
			case Node.TEXT_NODE:
				if(rtfImporter.isInLiteralStyle()) {
					// Literal text keeps its characters but is replaced by a CDATA section; text
					// outside literal styles is left as it is.
					final CDATASection section = document.createCDataSection(((Text)node).getData());
					node.getParentNode().replaceChild(section, node);
				}
				break;
			case Node.CDATA_SECTION_NODE:
				// do nothing
				break;
			default:
				processChildren(node);
		}
	}
}
