/*
 * Computes the exclusive or of two UPL expressions from their effective boolean values and yields
 * a UPLBool.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

public class XorPrg extends Prg
{
	private Token operatorLocation = null;
	private Prg left  = null;
	private Prg right = null;
	
	/** Creates a new <code>XorPrg</code> object. */
	public XorPrg(Token location, Prg left, Prg right)
	{
		// The node's location is the left operand's; the operator token is kept only to prefix
		// conversion errors.
		super(left.getLocation());
		this.operatorLocation = location;
		this.left = left;
		this.right = right;
	}
	
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		try
		{
			// Both operands are evaluated, left first, with no short-circuit: true with false
			// gives true, and true with true gives false.
			return new UPLBool(left.evaluate(context).getEffectiveBooleanValue() ^ right.evaluate(context).getEffectiveBooleanValue());
		}
		catch (UPLValueException badType)
		{
			throw new UplException(operatorLocation.getLocation()+": "+badType.toString());
		}
	}
	
	/**
	Returns a description of this <code>Prg</code> and its operands.
	*/
	@Override
	public String describe()
	{
		String description = "XOR(";
		description = description+left.describe();
		description = description+",";
		description = description+right.describe();
		description = description+")";
		
		return description;
	}
}
