/*
 * Normalizes xml:lang so that an element states a language only where it differs from the one in
 * force above it. langStack holds the inherited language, starting from the empty string for none;
 * each element pushes a copy of its parent's value, may replace it, and pops it again after its
 * children.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.markup.XNode;

import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LangOptimizer extends TreeProcessor {

	
	private Stack langStack = new Stack();
	
	public LangOptimizer(Pipeline pPipeline, RTFImporter pImporter, UpcastDocument pDocument) {
		super(pPipeline,pImporter,pDocument);
		this.langStack.push("");
	}
	
	@Override
	public boolean run() throws UpcastException {
	    getLogger().verbose("running xml:lang optimizer");
		return super.run();
	}
	
	@Override
	protected void processNode(Node pNode) throws UpcastException {
		switch (pNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				langStack.push(this.langStack.peek());

				Element e = (Element) pNode;
				XNode x = getUpcastDocument().getXNode(e);
				String attLang = e.getAttributeNS(
						"http://www.w3.org/XML/1998/namespace",
						"lang");
				
				RTFStyle ts =
						RTFStyle.mergeAllStyles(
								x.getParagraphStyle(),
								x.getCharacterStyle());

				String styLang = "";
				if (ts != null) {
					// The combined style's language is used when it is
					// present. An explicit xml:lang attribute still wins below.
					if (ts.getLanguage() != null) {
						styLang = ts.getLanguage();
					} else {
						styLang = attLang;
					}
				} else {
					styLang = attLang;
				}
				
				String lang = "";
				// An explicit attribute wins; otherwise the merged style's language is used, and
				// with neither of them the result stays empty.
				if (attLang.equals("")) {
					lang = styLang;						
				} else {
					lang = attLang;
				}
				
				// The attribute is always removed and written back only when it differs from the
				// inherited value. Example: inside an en element, a child whose style says en
				// loses its attribute, while a child saying de gets xml:lang de and passes de
				// down.
				e.removeAttributeNS("http://www.w3.org/XML/1998/namespace",	"lang");
				if (!lang.equals("")	&& !this.langStack.peek().toString().equals(lang)) {
					e.setAttributeNS(
							"http://www.w3.org/XML/1998/namespace",
							"xml:lang",
							lang);	
					this.langStack.pop();
					this.langStack.push(lang);
				}	
				processChildren(pNode);
				this.langStack.pop();
				break;
			default:
				processChildren(pNode);			
		}
	}
	
}
