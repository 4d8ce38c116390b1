package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.Parameters;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Executes the body and interprets possibly thrown exceptions when executing UPL scripts.
 *
 */
public class TryCatchPrg extends Prg
{
	private Prg body = null;
	private Vector<Prg> catchBodies = null;
	private Vector<Integer> catchKinds = null;
	private Vector<QualifiedName> catchNames = null;
	private Prg finallyBody = null;
	
	/** Creates a new object. */
	public TryCatchPrg(Token location)
	{
		super(location);
		catchBodies = new Vector<Prg>();
		catchKinds = new Vector<Integer>();
		catchNames = new Vector<QualifiedName>();
	}
	
	public void setTryBody(Prg prg)               { body = prg; }
	public void addCatch(Prg prg, QualifiedName name, int  type) { catchBodies.add(prg); catchKinds.add(new Integer(type)); catchNames.add(name); }
	public void setFinallyBody(Prg prg)           { finallyBody = prg; }
	
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	/**
	Evaluates the body. A thrown exception is handled by the first matching catch body;
	the finally body is evaluated afterwards.
	*/
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		UPLValue value = null;
		
		try
		{
			value = body.evaluate(context);
			if (value==null) { System.err.println("tryprg returns null value - this should never happen! Statement: "+body.describe()); }
		}
		catch (PassThroughException passThroughException)
		{
			throw passThroughException;
		}
		catch (UplException uplException)
		{
			// If no catch clause matches, the exception is swallowed and this void value is used.
			value = new UPLVoid(getLocation().getLocation()+": try statement failed.");
			
			// Only the first matching catch clause runs, in the order addCatch was called.
			for (int catchIndex=0; catchIndex<catchBodies.size(); catchIndex++)
			{
				if (UplException.matches(uplException.getExceptionKind(), catchKinds.elementAt(catchIndex).intValue()))
				{
					// Scope for the exception's name
					QualifiedName name = catchNames.elementAt(catchIndex);
					Parameters scope = new Parameters("try catch");
					// The exception message is bound to the catch name as a string in its own
					// scope, and that scope is popped whether the catch body finishes normally or
					// throws.
					context.getRunner().getParameterStack().push(scope);
					scope.define(name, VariableDefinition.StorageType.LOCAL, UPLValue.kTYPE_STRING);
					scope.assign(name, new UPLString(uplException.toString()));
					try
					{
						value = catchBodies.elementAt(catchIndex).evaluate(context);
					}
					catch (UplException tryUplException)
					{
						context.getRunner().getParameterStack().pop();
						throw tryUplException;
					}
					context.getRunner().getParameterStack().pop();
					break;
				}
			}
		}
		catch (Exception javaException)
		{
			// Any other Java exception becomes a UplException of kind kEXCEPTION_EVAL, and the
			// finally body is skipped.
			throw new UplException(javaException.toString());
		}
		
		// The finally body runs after the try body or a caught exception. Its value replaces the
		// result only when it is a return or an empty return.
		if (finallyBody!=null)
		{
			UPLValue finallyValue = null;
			finallyValue = finallyBody.evaluate(context);
			if (finallyValue.isEmptyReturnValue() || finallyValue.isReturnValue()) { value = finallyValue; }
		}
		
		return value;
	}
	
	/**
	Returns a description of this <code>Prg</code>.
	*/
	@Override
	public String describe()
	{
		Enumeration catchKindList = null;
		String description = "TRYCATCH(";
		
		if (body!=null) { description = description + body.describe(); }
		if (catchBodies!=null)
		{
			catchKindList = catchKinds.elements();
			Enumeration catchBodyList = catchBodies.elements();
			while (catchBodyList.hasMoreElements())
			{
				description = description + "/catch:" + catchKindList.nextElement() + ":" + ((Prg) catchBodyList.nextElement()).describe();
			}
		}
		if (finallyBody!=null) { description = description + "/else:" + finallyBody.describe(); }
		
		return description+")";
	}
}
