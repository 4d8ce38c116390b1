package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;

/**
 * Performs a loop over a statement block. While the condition evaluates to <code>true</code>,
 * the statements are <code>evaluate</code>d and the condition is evaluated again.
 *
 */
public class WhilePrg extends Prg
{
	private Prg condition = null;
	private StatementList body = null;
	private Token loopLocation = null;
	
	int passCount = 0;
	int passLimit = 0;
	boolean limitEnabled = false;
	
	/** Creates a new <code>WhilePrg</code> object. */
	public WhilePrg (Token location)
	{
		super(location);
		this.loopLocation = location;
		condition = null;
		body = null;
		// The limit of 500 passes is checked only while limitEnabled is set, and nothing here ever
		// sets it.
		passLimit = 500;
		limitEnabled = false;
	}
	
	/** Sets the conditional expression. */
	public void setCondition(Prg condition)   { this.condition=condition; }
	
	/** Sets the body of statements that are repeated. */
	public void setBody(StatementList body) { this.body=body; }
	
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	/**
	Evaluates the condition. If <code>true</code>, the nested list of statements is
	executed and the process is restarted.
	*/
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		UPLValue value = null;
		UPLValue resultValue = new UPLVoid("No useful value returned from while.");
		UPLValue conditionResult = condition.evaluate(context);
		// The pass counter is an instance field, so it resets at the start of each evaluation.
		passCount = 0;
		
		while (conditionResult.getEffectiveBooleanValue())
		{
			value = body.evaluate(context);
			checkCancelled(context);
			
			// A break is cleared here so it does not stop enclosing lists. An empty return is
			// passed on through the void result, while a full return value is handed back
			// unchanged.
			if (value.isBreakValue())
			{
				value.setBreakValue(false);
				break;
			}
			else if (value.isEmptyReturnValue())
			{
				resultValue.setEmptyReturnValue(true);
				break;
			}
			else if (value.isReturnValue())
			{
				return value;
			}
			
			passCount++;
			// With the limit on, the loop fails on pass 501, after the body has run 501 times.
			if (limitEnabled && passCount>passLimit)
			{
				throw new UplException(loopLocation.getLocation()+": Limit passes is activated: While loop considered as endless ("+passCount+" loops) and stopped.");
			}
			conditionResult = condition.evaluate(context);
		}
		
		return resultValue; // Never return null
		
	}
	
	/**
	 * Returns a description of the condition and the body of the while statement.
	 */
	@Override
	public String describe()
	{
		String description = "WHILE(";
		description = description+condition.describe();
		description = description+"/";
		description = description+body.describe();
		description = description+")";
		
		return description;
	}
}
