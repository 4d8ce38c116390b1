package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

/**
 * Performs a sum or difference of passed values.
 */
public class PlusMinus extends Prg {
	
	/**
	 * The position where the plusminus' operator token was found.
	 */
	private Token operatorLocation = null;
	
	/**
	 * The used operator: 1 means plus, anything else means minus.
	 */
	private int operator = 0;

	/**
	 * The left operand node.
	 */
	private Prg left = null;

	/**
	 * The right operand node.
	 */
	private Prg right = null;
	
	/**
	 * Sets up a new PlusMinus instance.
	 */
	public PlusMinus(Token location, int operator, Prg left, Prg right) {
		// The node's location is taken from the left operand, so that operand must be non-null.
		// The operator token is kept apart in operatorLocation for error messages.
		super(left.getLocation());
		this.operatorLocation = location;
		this.operator = operator;
		this.left = left;
		this.right = right;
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
		UPLValue left = null;
		UPLValue right = null;
		// Left is evaluated before right, so side effects happen in source order.
		left = this.left.evaluate(context);
		right = this.right.evaluate(context);
		try {
			if (operator == 1) {
				res = left.add(right);
			}
			else {
				res = left.sub(right);
			}
		}
		catch(UPLValueException e) {
			// Value errors are rethrown with the operator's position in front.
			throw new UplException(operatorLocation.getLocation() + ": " + e.toString());
		}
		return(res);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		String res = "";
		if (this.operator == 1) {
			res += "PLUS";
		}
		else {
			res += "MINUS";
		}
		res += "(";
		if (this.left != null) {
			res += this.left.describe() + ",";
		}
		if (this.right != null) {
			res += this.right.describe();
		}
		res += ")";
		return(res);
	}

}
