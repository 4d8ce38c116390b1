package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container for an embedded object's content; finish() wraps that content in an internal floater
 * element.
 */
public class ObjectFloaterDest extends ObjectContainerDest
{
	
	private String subtype = "unspecified";
	
	/**
	 * Constructor ObjectFloaterDest
	 * @param helper 
	 * @param builder
	 * @param frag
	 */
	public ObjectFloaterDest(RTFBuilderHelper helper, RTFTreeBuilder builder, Node frag) {
	    // 19 is the floater type that ObjectDest also passes when it opens and closes the
	    // container.
	    super(helper, builder, frag, 19);
		}

	/**
	 * setSubtype
	 * @param subtype The subtype to set.
	 */
	public void setSubtype(String subtype) {
		this.subtype = subtype;
		}

	/**
	 * getSubtype
	 * @return Returns the subtype.
	 */
	public final String getSubtype() {
		return subtype;
		}
		
	/**
	 * Completes the content collected so far (pending text and open child builders), so that
	 * ObjectDest can filter the fragment before finish() wraps it.
	 */
	public void closeContainer() {
		getBuilder().flushText();
		finishChild();
	}

	@Override
	public void finish() {
		super.finish();

		String tag;
		// Subtypes starting with "Equation.DSMT" get the type "math"; any other subtype is used as
		// the type unchanged.
		if (subtype.startsWith("Equation.DSMT"))
			tag = "math";
		else
			tag = subtype;

		Element floaterElem = getDocument().createElement("http://www.vendor.example/namespace/2006/upcast-internal", "floater");

		getDocument().setInternalAttribute(floaterElem, "subdoctype", Integer.toString(subdocType));
		getDocument().setInternalAttribute(floaterElem, "type", tag);
		getDocument().setInternalAttribute(floaterElem, "subtype", subtype);
		
		// The fragment is filled by ObjectDest first, so filtering and conversion must happen
		// before finish() runs.
		floaterElem.appendChild(getFragment());		
		
		try {
			getBuilder().tell(18, floaterElem);
			}
		catch (UpcastException e) {
			// A failure to hand over the floater is only logged, so the object is silently left
			// out of the tree.
			getLogger().verbose("exception at finishing object container element: "+e.getMessage());
			}
		}
	}
