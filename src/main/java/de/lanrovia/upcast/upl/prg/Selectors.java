package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of selectors.
 * 
 * The selectors are evaluated in order; evaluation stops as soon as
 * one of them returns false.
 */
public class Selectors extends Prg {
	
	/**
	 * Keeps all selectors.
	 */
	private Vector selectors = null;
	
	/**
	 * Sets up a new selectors group with no defined selectors.
	 */
	public Selectors() {
		super(null);
		this.selectors = new Vector();
	}
	
	/**
	 * Adds a selector to this selectors group.
	 * 
	 * @param selector The selector to add.
	 */
	public Selectors addSelector(Selector2 selector) {
		if (selector != null) {
			this.selectors.add(selector);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UPLValue evaluate(Context context) throws UplException {
		this.debugStep(context);
		return this.doEvaluate(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException {
		// If the group is empty, this returns null, and callers that check the effective boolean
		// value will fail.
		Selector2 selector = null;
		UPLValue res = null;
		for (Enumeration i = this.selectors.elements(); i.hasMoreElements(); ) {
			selector = (Selector2) i.nextElement();
			res = selector.evaluate(context);
			// This is AND logic: the first false result ends the group and is returned.
			if (res.getEffectiveBooleanValue() == false) {
				// we will not continue as soon as one of the
				// selectors in this group returned false...
				break;
			}
		}
		return res;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		Selector2 selector = null;
		String res = "";
		res = "Selectors(";
		for (Enumeration i = this.selectors.elements(); i.hasMoreElements(); ) {
			selector = (Selector2) i.nextElement();
			res += selector.describe();
		}
		res += ")";
		return(res);
	}

}
