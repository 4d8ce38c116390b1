/*
 * Evaluates one operand and applies the unary operator selected by opCode. Plus, minus and not
 * only compute a new value. The increment and decrement forms also write the result back through
 * the operand, which must then be a VariableReference.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * Applies a unary operator to an operand.
 *
 */
public class UnaryOpPrg extends Prg
{
	/**
	 * Token whose location prefixes error messages.
	 */
	private Token operatorLocation = null;
	/** Operator: 0 plus, 1 minus, 2 not, 3/4 pre-increment/-decrement, 5/6 post-increment/-decrement. */
	private int opCode = 0;
	/** The operand. */
	private Prg operand = null;
	
	/** Creates a new <code>UnaryOpPrg</code> object. */
	public UnaryOpPrg(Token startLocation, Token operatorLocation, int opCode, Prg operand)
	{
		super(startLocation);
		this.operatorLocation = operatorLocation;
		this.opCode = opCode;
		this.operand = operand;
	}
	
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	/**
	Evaluates the operand and applies the operator. Increment and decrement store the new
	value in the operand variable.
	*/
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		UPLValue value = null;
		UPLValue opValue = null;
		
		// The operand is evaluated once, before any operator is applied, and that value is reused
		// for the write-back.
		opValue = operand.evaluate(context);
		try
		{
			if (opCode==0)
			{
				value = opValue.affirmate();
			}
			else if (opCode==1)
			{
				value = opValue.negate();
			}
			else if (opCode==2)
			{
				value = opValue.not();
			}
			else if (opCode==3)
			{
				// In the prefix form, the incremented value is both stored and returned.
				value = opValue.increment();
				((VariableReference) operand).assignValue(context,value);
			}
			else if (opCode==4)
			{
				value = opValue.decrement();
				((VariableReference) operand).assignValue(context,value);
			}
			else if (opCode==5)
			{
				// In the postfix form, the incremented value is stored, but the value read before
				// the change is returned.
				UPLValue increasedValue = opValue.increment();
				((VariableReference) operand).assignValue(context,increasedValue);
				value = opValue;
			}
			else if (opCode==6)
			{
				UPLValue decreasedValue = opValue.decrement();
				((VariableReference) operand).assignValue(context,decreasedValue);
				value = opValue;
			}
		}
		catch (UplException uplException)
		{
			// Prefixes the operator's location; the rethrown exception has kind kEXCEPTION_EVAL.
			throw new UplException(operatorLocation.getLocation()+": "+uplException.toString());
		}
		
		// Stays null for an opCode outside 0 to 6.
		return value;
		
	}
	
	/**
	 * Returns a description of this <code>Prg</code>.
	 */
	@Override
	public String describe()
	{
		String description = "";
		
		if (opCode==0)
		{
			description = description + "UPLUS";
		}
		else if (opCode==1)
		{
			description = description + "UMINUS";
		}
		else if (opCode==2)
		{
			description = description + "NOT";
		}
		else if (opCode==3)
		{
			description = description + "PREPLUSPLUS";
		}
		else if (opCode==4)
		{
			description = description + "PREMINUSMINUS";
		}
		else if (opCode==5)
		{
			description = description + "POSTPLUSPLUS";
		}
		else if (opCode==6)
		{
			description = description + "POSTMINUSMINUS";
		}
		
		// Gives, for example, UMINUS(x); an unknown opCode leaves only (x).
		description = description+"(";
		description = description+operand.describe()+")";
		
		return description;
	}
}
