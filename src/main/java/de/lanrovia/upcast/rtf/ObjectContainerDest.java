package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TreeBulderHelper to build an objectContainer.
 *
 */
public class ObjectContainerDest extends RTFBuilderHelper {

	/**
	 * The Document type this ObjectContainer is representing.
	 *
	 */
	int subdocType = 0; //Main

	/**
	 * The objectcontainer element.
	 */
	Element element = null;

	public ObjectContainerDest(RTFBuilderHelper parentObject, RTFTreeBuilder parentBuilder, Node parentNode, int type) {
		super(parentObject, parentBuilder, parentNode);
		build(parentObject, parentBuilder, parentNode, type, null);
	}

	public ObjectContainerDest(RTFBuilderHelper parentObject, RTFTreeBuilder parentBuilder, Node parentNode, int type, Element passedElement) {
		super(parentObject, parentBuilder, parentNode);
		build(parentObject, parentBuilder, parentNode, type, passedElement);
	}

	/**
	 * Type 0 builds a document element and type 5 builds a part with a fresh style. Every other
	 * type builds a floater, or uses passedElement, and tags it with its subdoctype. passedElement
	 * is ignored for types 0 and 5.
	 */
	private void build(RTFBuilderHelper parentObject, RTFTreeBuilder parentBuilder, Node parentNode, int type, Element passedElement) {
		try {
			subdocType = type;
			Element newElement = null;
			switch (subdocType) {
				case 0: {
					newElement = getDocument().createElement(
							"http://www.vendor.example/namespace/2006/upcast-internal", "document");
					// The new element becomes the current node, so content built later goes inside
					// it.
					currentNode = currentNode.appendChild(newElement);
					break;
					}
				case 5: {
					newElement = getDocument().createElement(
							"http://www.vendor.example/namespace/2006/upcast-internal", "part");
					getImporter().getXNode(newElement).setParagraphStyle(new RTFStyle(getImporter()));
					currentNode = currentNode.appendChild(newElement);
					break;
					}
				default: {
					if (passedElement == null) {
						newElement = getDocument().createElement(
								"http://www.vendor.example/namespace/2006/upcast-internal", "floater");
					}
					else {
						newElement = passedElement;
					}
					getDocument().setInternalAttribute(newElement, "subdoctype",
							Integer.toString(subdocType));
					currentNode = currentNode.appendChild(newElement);
					}
			}

			// subdocument types 16 and 17 keep the current parent level
			if (subdocType != 16 && subdocType != 17) {
				// Every type except 16 and 17 restarts at parent level 0.
				parentLevel = 0;
			}
			// Kept for setAttribute and applyStyle. It is null again after finish.
			element = (Element) currentNode;
		}
		catch (UpcastException e) {

		}
	}

	public void setAttribute(String name, String value) {
		getDocument().setInternalAttribute(element, name, value);
	}

	/**
	 * Applies the given style to the object container element.
	 *
	 * @param style the RTF style.
	 * @throws UpcastException if the style cannot be applied.
	 */
	public void applyStyle(RTFStyle style) throws UpcastException {
		getImporter().getXNode(element).applyStyle(style);
	}

	/**
	 * Hands the content of the object container over to a paragraph handler.
	 */
	@Override
	public boolean isReady() {

		// Each call creates a new ParagraphHandler on the current node. No handler is kept between
		// calls.
		return new ParagraphHandler(this, getBuilder(), currentNode).isReady();

	}

	/**
	 * Handles encapsulated tokens fired from the ParagraphHandler associated
	 * with this class.
	 *
	 * @param targetId the target for the passed message.
	 * @param param1 the 1st parameter passed (can be null).
	 * @param param2 the 2nd parameter passed (can be null).
	 */
	@Override
	public void handleToken(int targetId, Object param1, Object param2) {
		switch (targetId) {
			case 3:
				// finish helper child that has been started by another helper child
				// (paragraph)
				new ParagraphHandler(this, getBuilder(), currentNode).isReady();
				// The paragraph is completed first, then the helper that is active at that moment
				// is finished.
				getActiveHelper().finish();
				break;
			default:
				super.handleToken(targetId, param1, param2);
		}
	}

	/**
	 * Finishes the objectcontainer construction and releases the element.
	 */
	@Override
	public void finish() {
		if (getSubdocType() == 2) {
		}
		
		super.finish();

		// After finish, setAttribute and applyStyle have no element to work on, so call them only
		// before it.
		element = null;
	}

	/**
	 * Returns the subdocument type.
	 */
	public int getSubdocType() {
		return subdocType;
	}
}
