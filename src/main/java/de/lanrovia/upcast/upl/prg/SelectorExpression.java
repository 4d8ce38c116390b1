package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * An expression which can be counted as a selector.
 */
public class SelectorExpression extends Prg {
	
	private Prg operand = null;

	/**
	 * Sets up a new SelectorExpression instance.
	 * 
	 * @param operand The program to evaluate.
	 */
	public SelectorExpression(Prg operand) {
		// The operand must be non-null, because its location is read here.
		super(operand.getLocation());
		this.operand = operand;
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
		// This adds no behaviour of its own; it only wraps the operand so it has its own
		// debugStep.
		return this.operand.evaluate(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		String res = "";
		res = "SelectorExpression(";
		res += this.operand.describe();
		res += ")";
		return(res);
	}

}
