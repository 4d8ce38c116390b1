package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * Wraps a constant value.
 *
 */
public class ValuePrg extends Prg
{
	// Wrapped value
	private UPLValue value = null;
	
	/**
	 * Creates an immutable value object.
	 * 
	 * @param value Value to store inside this object permanently.
	 */
	public ValuePrg(UPLValue value)
	{
		super(null);
		this.value = value;
	}
	
	/**
	 * Creates an immutable value object.
	 * 
	 * @param location Location of the literal.
	 * @param value Value to store inside this object permanently.
	 */
	public ValuePrg(Token location, UPLValue value)
	{
		super(location);
		this.value = value;
	}
	
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	/**
	 * Evaluates the wrapped value.
	 */
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		return value.eval(context);
	}
	
	/**
	 * Returns a description of this <code>Prg</code>.
	 **/
	@Override
	public String describe()
	{
		String description = "";
		
		if (value!=null) { description += ""+value.getDebugString(); }
		description += "";
		
		return description;
	}
}
