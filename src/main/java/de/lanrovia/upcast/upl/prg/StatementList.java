/*
 * Runs a block of UPL statements inside its own variable scope. Declarations are collected at
 * parse time through declareVariable. evaluate pushes a fresh Parameters scope onto the runner's
 * parameter stack, binds the declared variables there, runs the statements through doEvaluate and
 * pops the scope again. Return, empty-return and break values end the block early and are handed
 * up to enclosing code such as WhilePrg.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.parser.ParsingException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.Parameters;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A list of statements with its own scope of variable definitions.
 */
public class StatementList extends Prg
{
	private Vector<Prg> statements = null;
	/**
	 * Used only to reject a second declaration of the same name in this list.
	 */
	private Hashtable<QualifiedName, VariableDefinition> definitionsByName = null;
	/**
	 * Kept in parse order, so earlier variables are bound before later initializers are evaluated.
	 */
	private Vector<VariableDefinition> definitionsInOrder = null;
	
	/** Creates a new <code>StatementList</code> object. */
	public StatementList()
	{
		super(null);
		statements = new Vector<Prg>();
		definitionsByName = new Hashtable<QualifiedName, VariableDefinition>();
		definitionsInOrder = new Vector<VariableDefinition>();
	}
	
	/** Copy constructor. */
	public StatementList(StatementList other)
	{
		super(null);
		// Shares the three collections of other instead of copying them, so additions through
		// either object affect both.
		statements = other.statements;
		definitionsByName = other.definitionsByName;
		definitionsInOrder = other.definitionsInOrder;
	}
	
	/** Adds additional <code>Prg</code> to the list of statements. */
	public StatementList addStatement(Prg statement)
	{
		// Null statements are ignored. The first added statement supplies the list's location, and
		// a single resolved statement marks the whole list resolved.
		if (statement!=null)
		{
			if (location==null) { location = statement.getLocation(); }
			statements.add(statement);
			if (statement.isResolved()) { this.resolved = true; }
		}
		return this;
	}
	
	/** Declares the variables in a new scope, evaluates the statements and removes the scope again. */
	@Override
	public UPLValue evaluate(Context context) throws UplException
	{
		UPLValue value = null;
		
		// If declaring or evaluating throws a UplException, the scope pushed by declareVariables
		// is popped before rethrowing, which keeps the parameter stack balanced.
		try
		{
			checkCancelled(context);
			declareVariables(context);
			value = doEvaluate(context);
		}
		catch (UplException uplException)
		{
			// Clean up all variable definitions
			popScope(context);
			throw uplException;
		}
		
		// Clean up all variable definitions
		popScope(context);
		
		return value;
	}
	
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException
	{
		UPLValue value = new UPLVoid("empty statements list has void value");
		Enumeration statementList = statements.elements();
		while (statementList.hasMoreElements())
		{
			Prg statement = (Prg) statementList.nextElement();
			
			// Single-stepping needs the pipeline to run in the GUI environment and the current
			// module call's singleStep setting to be true.
			if (context.getComponent()!=null && 
				context.getComponent().getPipeline()!=null && 
				context.getComponent().getPipeline().getExecutionEnvironment()==ModuleBase.ExecutionEnvironment.GUI && 
				context.getCurrentModuleCall()!=null && 
				context.getCurrentModuleCall().getSetting("singleStep").getEffectiveBooleanValue())
			
			{
				try
				{
					// Blocks until the dialog on the Swing event thread closes. Stop makes run
					// throw a RuntimeException around a UplException; invokeAndWait wraps that in
					// an InvocationTargetException, so the UplException is the target's cause.
					SwingUtilities.invokeAndWait(new SingleStepRunnable(this, statement, context));
				}
				catch (InvocationTargetException invocationTargetException)
				{
					if (invocationTargetException.getTargetException().getCause() instanceof UplException)
					{
						throw (UplException) invocationTargetException.getTargetException().getCause();
					}
				}
				catch (Exception awtException)
				{
					if (awtException.getCause() instanceof UplException)
					{
						throw (UplException) awtException.getCause();
					}
				}
			}
			
			value = statement.evaluate(context);
			checkCancelled(context);
			// A statement answering isConstant is cast to ReturnPrg, so only a ReturnPrg may
			// answer true. Its value is flagged as a return, and also as an empty return when it
			// has no expression.
			if (statement.isConstant()) 
			{ 
				value.setReturnValue(true);
				if (((ReturnPrg) statement).hasEmptyExpression()) { value.setEmptyReturnValue(true); }
			}
			
			// Empty returns leave at once, while returns with a value are first passed through
			// eval. Both skip the remaining statements.
			if (value.isEmptyReturnValue())
			{
				return value;
			}
			else if (value.isReturnValue())
			{
				value.eval(context);
				return value;
			}		
			else
			{
				// A declaration's value is flagged as a break so the list stops after it. WhilePrg
				// clears that flag and leaves its loop.
				if (statement.isDeclaration()) { value.setBreakValue(true); }
				if (value.isBreakValue()) { return value; }
			}
		}
		return value;
	}
	
	/**
	 * A second declaration of the same qualified name in this list raises ParsingException 5,
	 * which names the first declaration's location and leaves both collections unchanged.
	 */
	public void declareVariable(VariableDefinition variableDefinition) throws ParsingException
	{
		VariableDefinition previousDefinition = definitionsByName.get(variableDefinition.getQualifiedName());
		if (previousDefinition!=null)
		{
			throw new ParsingException(5, variableDefinition.getSourceLocation(), "variable '" + variableDefinition.getQualifiedName() + "' already defined at " + previousDefinition.getSourceLocation().getLocation()); 
		}
		else
		{
			definitionsByName.put(variableDefinition.getQualifiedName(), variableDefinition);
			definitionsInOrder.add(variableDefinition);
		}
	}
	
	/**
	 * The scope is pushed before any initializer runs, so evaluate's cleanup pops it even when an
	 * initializer fails. Initializer errors are thrown without the location prefix added below.
	 */
	private void declareVariables(Context context) throws UplException
	{
		// Create and push a new scope
		Parameters localScope = new Parameters("statements");
		context.getRunner().getParameterStack().push(localScope);
		
		// Now declare the variables one by one and in the same order they were parsed
		Enumeration definitions = definitionsInOrder.elements();
		while (definitions.hasMoreElements())
		{
			VariableDefinition definition = (VariableDefinition) definitions.nextElement();
			UPLValue value = definition.evaluate(context);
			try
			{
				switch (definition.getStorageType())
				{
					case LOCAL:
					{
						localScope.define(definition.getQualifiedName(), definition.getStorageType(), definition.getTypeId());
						localScope.assign(definition.getQualifiedName(), value);
						break;
					}
					default:
					{
						// Non-LOCAL variables live in the context. A missing or invalid stored
						// value is replaced by the coerced initializer, and a stored type other
						// than the declared one is an error. The name is also bound in this scope.
						if (context.existsStoredVariable(definition.getStorageType(), definition.getQualifiedName()))
						{
							if (!context.getStoredVariableValue(definition.getStorageType(), definition.getQualifiedName()).isValid())
							{
								value = UPLValue.coerceToType(definition.getTypeId(), definition.getQualifiedName(), value);
								context.setStoredVariableValue(definition.getStorageType(), definition.getQualifiedName(), definition.getTypeId(), value);
							}
							if (context.getStoredVariableType(definition.getStorageType(), definition.getQualifiedName())!=definition.getTypeId())
							{
								throw new UplException(definition.getSourceLocation().getLocation() + ": Declared type '" + UPLValue.getTypeName(definition.getTypeId()) + "' does not match intitially set type '" + UPLValue.getTypeName(context.getStoredVariableType(definition.getStorageType(), definition.getQualifiedName())) + "' for variable '" + definition.getQualifiedName() + "'.");
							}
						}
						else
						{
							value = UPLValue.coerceToType(definition.getTypeId(), definition.getQualifiedName(), value);
							context.setStoredVariableValue(definition.getStorageType(), definition.getQualifiedName(), definition.getTypeId(), value);
						}
						localScope.define(definition.getQualifiedName(), definition.getStorageType(), definition.getTypeId());
						localScope.assign(definition.getQualifiedName(), value);
						break;
					}
				}
			}
			catch (UplException uplException)
			{
				// Adds the declaration's location; because this uses the one-argument constructor,
				// every such error becomes kind kEXCEPTION_EVAL.
				throw new UplException(definition.getSourceLocation().getLocation() + ": " + uplException.toString());
			}
		}
	}
	
	/**
	 * Pops the top scope, which must be the one declareVariables pushed, so nested scopes have to
	 * be popped first.
	 */
	private void popScope(Context context)
	{
		context.getRunner().getParameterStack().pop();
	}
	
	/**
	 * Returns a description of this <code>Prg</code>.
	 **/
	@Override
	public String describe()
	{
		Enumeration statementList = null;
		
		String description = "Statements(";
		boolean first = true;
		
		if (statements!=null)
		{
			statementList = statements.elements();
			while (statementList.hasMoreElements())
			{
				if (!first) { description = description+","; } else { first = false; }
				description = description+((Prg) statementList.nextElement()).describe();
			}
		}
		
		return description+")";
	}
	
	/** Shows the single-step dialog before a statement is executed. */
	class SingleStepRunnable implements Runnable
	{
		Prg prg;
		Context context;
		de.lanrovia.upcast.upl.prg.StatementList owner;
		
		public SingleStepRunnable(StatementList owner, Prg prg, Context context)
		{
			this.prg = prg;
			this.context = context;
			this.owner = owner;
		}
		
		/**
		 * run cannot throw a checked exception, so Stop is signalled by a RuntimeException
		 * wrapping a UplException, which doEvaluate unwraps and rethrows.
		 */
		@Override
		public void run()
		{
			de.lanrovia.gui.OptionDialog optionDialog = new de.lanrovia.gui.OptionDialog(context.getComponent().getPipeline().getSimpleUiFrame());
			optionDialog.setFirstOption("Continue");
			optionDialog.setSecondOption("Stop");
			optionDialog.setDialogTitle("UPL Single-Step");
			optionDialog.asQuestion();
			optionDialog.setMessageText(""+prg.getLocation().getLocation()+"\n"+prg.toString()+"\n"+context.getRunner().getParameterStack().toString()+"\n--------------------------------------------------------------------------------");
			optionDialog.show();
			// 1 is the second option ("Stop")
			if (optionDialog.getResult()==1)
			{
				throw new RuntimeException(new UplException("User pressed the Cancel button."));
			}
		}
	}
}
