package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * An entry for a selectors list.
 * 
 * If evaluating the expression fails, the failure is logged and the
 * selector results in false.
 */
public class Selector2 extends Prg {
	
	/**
	 * The expression to evaluate.
	 */
	private SelectorExpression expression = null;
	
	/**
	 * Sets up a new selector.
	 * 
	 * @param location The selectors source position.
	 */
	public Selector2(Token location) {
		super(location);
	}
	
	/**
	 * Adds the selectors expression.
	 * 
	 * @param expression The expression to evaluate when this selector runs.
	 */
	public void setExpression(SelectorExpression expression) {
		this.expression = expression;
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
		UPLValue res = null;
		try {
			res = this.expression.evaluate(context);
		}
		catch (PassThroughException e) {
			// Pass-through exceptions are propagated unchanged...
			throw e;
		}
		catch (UplException e) {
			// Any failure other than a pass-through is logged under message id -188 and turned
			// into false, so one bad selector does not abort the run.
			context.getComponent().getLogger().message(
					-188, 
					this.getLocation().getLocation(), 
					this.expression.toString()
			);
			res = new UPLBool(false);
		}
		return res;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		String res = "";
		res = "Selector(";
		// This throws if setExpression has not been called.
		res += this.expression.describe();
		res += ")";
		return(res);
	}

}
