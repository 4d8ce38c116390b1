package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.upl.parser.PotentialBreakpointManager;
import de.lanrovia.upcast.upl.parser.ProgramParser;
import de.lanrovia.upcast.upl.util.BreakpointManager;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.Parameters;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.upl.val.UPLVoid;

import java.util.Enumeration;

/**
 * A UPL rule sheet with its function table and its rules.
 *
 */
public class UplSheet extends Prg
{
	private ProgramParser owner = null;
	private Definitions functionTable = null;
	private RuleList body = null;
	private BreakpointManager breakpointManager = null;
	private PotentialBreakpointManager potentialBreakpoints = null;
	
	/**
	 * Creates an empty sheet.
	 */
	public UplSheet()
	{
		super(null);
		body = null;
		functionTable = null;
	}
	
	/** The sequence of all rules. */
	public void setBody(RuleList newBody)
	{
		body = newBody;
	}
	
	/** The user-defined function table. */
	public void setFunctionTable(Definitions ft)
	{
		functionTable = ft;
	}
	
	public Definitions getFunctionTable()
	{
		return functionTable;
	}
	
	public void setPotentialBreakpointManager(PotentialBreakpointManager potentialBreakpoints)
	{
		this.potentialBreakpoints = potentialBreakpoints;
	}
	
	public void setBreakpointManager(BreakpointManager breakpointManager)
	{
		this.breakpointManager = breakpointManager;
	}
	
	/**
	 * Runs the global initializers, i.e. variable declarations and parameters.
	 */
	public void initGlobals(Context context) throws UplException
	{
		// Create and push a new scope
		Parameters localScope = new Parameters("global parameters");
		context.getRunner().getParameterStack().push(localScope);
		
		// Now declare the variables one by one and in the same order they were parsed
		Enumeration definitionList = functionTable.getVariableList().elements();
		while (definitionList.hasMoreElements())
		{
			// Get one parsed variable definition or parameter
			AttributeDefinition definition = (AttributeDefinition) definitionList.nextElement();
			
			// Use parsed storage type if available, otherwise LOCAL, e.g. for parameters
			VariableDefinition.StorageType storageType = VariableDefinition.StorageType.LOCAL;
			if (definition instanceof VariableDefinition) { storageType = ((VariableDefinition) definition).getStorageType(); }
			
			// Define the variable in the new scope
			localScope.define(definition.getQualifiedName(), storageType, definition.getTypeId());
			
			// Get default or fall back value
			UPLValue value = definition.evaluate(context);
			
			// If no initializer was parsed, this may be a parameter
			if (!(definition instanceof VariableDefinition))
			{
				// For parameters, supply a value previously specified in the runner
				UPLValue newValue = context.getRunner().getProvidedValues().get(definition.getQualifiedName().getLocalName());
				if (newValue!=null) 
				{ 
					// Coerce parameter type
					try
					{
						// A supplied value replaces the default only if it can be cast to the
						// declared type; otherwise initialisation fails with the parameter name in
						// the message.
						value = UPLValue.castValueToType(definition.getLocation().getNamespaceManager(), definition.getTypeId(), newValue);
					}
					catch (UPLValueException invalidValue)
					{
						throw new UplException(definition.getSourceLocation().getLocation() + ": Invalid value '" + newValue.toString() + "' (coercion to '" + UPLValue.getTypeName(definition.getTypeId()) + "' could not be performed) for parameter '" + definition.getQualifiedName() + "' specified.");
					}
				}
			}
			
			// Now declare the variable using the initialized value
			try
			{
				switch (storageType)
				{
					case LOCAL:
					{
						localScope.assign(definition.getQualifiedName(), value);
						break;
					}
					default:
					{
						// For non-local storage, an existing invalid variable receives the coerced
						// value, and its stored type must match the declared type. Unlike
						// StatementList, the value is not also assigned into the local scope.
						if (context.existsStoredVariable(storageType, definition.getQualifiedName()))
						{
							if (!context.getStoredVariableValue(storageType, definition.getQualifiedName()).isValid())
							{
								value = UPLValue.coerceToType(definition.getTypeId(), definition.getQualifiedName(), value);
								context.setStoredVariableValue(storageType, definition.getQualifiedName(), definition.getTypeId(), value);
							}
							if (context.getStoredVariableType(storageType, definition.getQualifiedName())!=definition.getTypeId())
							{
								throw new UplException(definition.getSourceLocation().getLocation() + ": Declared type '" + UPLValue.getTypeName(definition.getTypeId()) + "' does not match intitially set type '" + UPLValue.getTypeName(context.getStoredVariableType(storageType, definition.getQualifiedName())) + "' for variable '" + definition.getQualifiedName() + "'.");
							}
						}
						else
						{
							value = UPLValue.coerceToType(definition.getTypeId(), definition.getQualifiedName(), value);
							context.setStoredVariableValue(storageType, definition.getQualifiedName(), definition.getTypeId(), value);
						}
						break;
					}
				}
			}
			catch (UplException uplException)
			{
				throw new UplException(definition.getSourceLocation().getLocation() + ": " + uplException.toString());
			}
		}
	}
	
	public UPLValue runInitialize(Context context) throws UplException
	{
		// Functions are looked up by name followed by an underscore and the argument types, so
		// "initialize_" means initialize with no arguments; without it, the numeric value 0 is
		// returned.
		if (functionTable.getFunctionBySignatureKey("initialize_")!=null)
		{
			return new FunctionCall("initialize", null, new Arguments(), functionTable).evaluate(context);
		}
		else
		{
			return new UPLNumeric(0.0, 0);
		}
	}
	
	public ComponentCore.InitializationResult runInitializeResult(Context context) throws UplException
	{
		if (functionTable.getFunctionBySignatureKey("initialize_")!=null)
		{
			// The string returned by initialize() must exactly match an InitializationResult
			// constant name, otherwise valueOf throws IllegalArgumentException.
			return ComponentCore.InitializationResult.valueOf(new FunctionCall("initialize", null, new Arguments(), functionTable).evaluate(context).getAsString());
		}
		else
		{
			return ComponentCore.InitializationResult.EXECUTE; // Default: Execute
		}
	}
	
	public ComponentCore.ActionResult runFinalizeResult(Context context, ComponentCore.ActionResult actionResult) throws UplException
	{
		// "finalize_Id" selects the finalize overload that takes a single Id argument; its string
		// result must match an ActionResult constant name.
		if (functionTable.getFunctionBySignatureKey("finalize_Id")!=null)
		{
			// Supply the action result as the first argument
			Arguments parameters = new Arguments();
			UPLId actionIdValue = new UPLId(actionResult.toString());
			parameters.addArgument(new ValuePrg(actionIdValue), actionIdValue);
			
			return ComponentCore.ActionResult.valueOf(new FunctionCall("finalize", null, parameters, functionTable).evaluate(context).getAsString());
		}
		else
		{
			return ComponentCore.ActionResult.CONTINUE; // Default: Continue
		}
	}
	
	public UPLValue runMain(Context context) throws UplException
	{
		if (functionTable.getFunctionBySignatureKey("main_")!=null)
		{
			return new FunctionCall("main", null, new Arguments(), functionTable).evaluate(context);
		}
		else
		{
			// Unlike the other entry points, a missing main is an error.
			throw new UplException("No function main defined.");
		}
	}
	
	public UPLValue getMessageText(Context context) throws UplException
	{
		// message-text is called without checking that it exists.
		return new FunctionCall("message-text", null, new Arguments(), functionTable).evaluate(context);
	}
	
	/**
	 * Runs the user-defined function <code>finalize()</code>, if there is one.
	*/
	public UPLValue runFinalize(Context context) throws UplException
	{
		UPLValue value = new UPLVoid("No function 'finalize()' defined.");
		
		// This checks only for the finalize overload with no arguments; the Id overload is handled
		// by runFinalizeResult.
		if (functionTable.getFunctionBySignatureKey("finalize_")!=null)
		{
			value = new FunctionCall("finalize", null, new Arguments(), functionTable).evaluate(context);
		}
		
		return value;
	}
	
	/**
	 * Error termination function defined by the user.
	 */
	public UPLValue runErrorFinalize(Context context) throws UplException
	{
		UPLValue value = new UPLVoid("No function 'error-finalize()' defined.");
		
		if (functionTable.getFunctionBySignatureKey("error-finalize_")!=null)
		{
			value = new FunctionCall("error-finalize", null, new Arguments(), functionTable).evaluate(context);
		}
		
		return value;
	}
	
	/**
	 * Executes all the rules.
	 */
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		checkCancelled(context);
		return doEvaluate(context);
	}
	
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		return body.evaluate(context);
	}
	
	public void matchBreakpoints()
	{
		// setPotentialBreakpointManager and setBreakpointManager must both be called before this.
		potentialBreakpoints.matchBreakpoints(breakpointManager);
	}
	
	/**
	 * Gives a detailed description of what is to be performed.
	 */
	@Override
	public String describe()
	{
		String description = "UPLSheet(";
		
		if (functionTable!=null)
		{
			description = description+functionTable.describe()+"\n";
		}
		if (body!=null) { description = description+body.describe()+"\n"; }
		
		return description+")";
	}
	
	/**
	 * Returns the rules of this <code>UplSheet</code> object.
	 */
	public final RuleList getBody()
	{
		return body;
	}
	
	/**
	 * Sets parser reference.
	 * 
	 * @param owner parser to store as owner.
	 */
	public void setOwner(de.lanrovia.upcast.upl.parser.ProgramParser owner)
	{
		this.owner = owner;
	}
	
}
