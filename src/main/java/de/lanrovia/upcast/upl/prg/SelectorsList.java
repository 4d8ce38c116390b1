package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of selectors groups, guarded by an optional precondition.
 */
public class SelectorsList extends Prg {
	/**
	 * The selectors for this selectors list.
	 */
	private Vector selectors = null;

	/**
	 * The precondition for preventing this SelectorsList from being evaluated at all.
	 */
	SelectorsList precondition = null;
	
	/**
	 * An empty selectors list.
	 */
	public SelectorsList(SelectorsList precondition) {
		super(null);
		this.selectors = new Vector();
		this.precondition = precondition;
	}
	
	/**
	 * Adds a selectors program to this selectors list.
	 * 
	 * @param newSelectors The selectors to add.
	 * @return The modified list itself.
	 */
	public SelectorsList addSelectors(Selectors newSelectors) {
		if (newSelectors != null) {
			this.selectors.add(newSelectors);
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
		Selectors selectors = null;
		UPLValue res = null;
		
		// Check the precondition.
		if (this.precondition != null) {
			// A false precondition is returned as the list's own result, without evaluating any
			// group.
			res = this.precondition.evaluate(context);
			if (res.getEffectiveBooleanValue() == false) {
				// no chance to execute this selector list at all - skip our stuff...
				return res;
			}
		}
		
		// Run through our selector list.
		for (Enumeration i = this.selectors.elements(); i.hasMoreElements(); ) {
			selectors = (Selectors) i.nextElement();
			
			// Evaluate this subselectors.
			res = selectors.evaluate(context);

			// Stop as soon as a selectors group was successful...
			if (res.getEffectiveBooleanValue() == true) {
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
		Selectors selectors = null;
		String res = "";
		boolean firstEntry = true;
		res = "SelectorsList(";
		if (this.precondition != null) {
			res += "PRECONDITION(" + this.precondition.describe() + ")";
		}
		for (Enumeration i = this.selectors.elements(); i.hasMoreElements(); ) {
			if (firstEntry == true) {
				firstEntry = false;
			}
			else {
				res += ",";
			}
			selectors = (Selectors) i.nextElement();
			res += selectors.describe();
		}
		res += ")";
		return(res);
	}

}
