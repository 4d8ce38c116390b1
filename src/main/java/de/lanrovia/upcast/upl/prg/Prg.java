package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.PositionalBreakpoint;
import de.lanrovia.upcast.upl.util.VariableBreakpoint;
import de.lanrovia.upcast.upl.val.UPLValue;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for all of the various UPL programs.
 */
public abstract class Prg {
	
	/**
	 * The position within the UPL code.
	 */
	protected Token location = null;
	
	/**
	 * Flags whether this Prg has been resolved.
	 */
	protected boolean resolved = false;
	
	/**
	 * Contains interceptors for this Prg.
	 */
	Vector<PositionalBreakpoint> interceptors = null;

	/**
	 * Contains observers for this Prg.
	 */
	Vector<VariableBreakpoint> observers = null;
	
	/**
	 * Sets up a new Prg instance for the passed location.
	 * 
	 * @param location The position within the UPL code.
	 */
	public Prg(Token location) {
		// The breakpoint lists are always non-null, so debugStep and the add methods never need a
		// null check.
		this.location = location;
		this.interceptors = new Vector<PositionalBreakpoint>();
		this.observers = new Vector<VariableBreakpoint>();
	}
	
	/**
	 * Calculates the value for this Prg.
	 * 
	 * @param context The context in which the program runs.
	 * @return The value.
	 * @throws UplException Generic issues when calculating the value.
	 */
	public abstract UPLValue evaluate(Context context) throws UplException;

	/**
	 * Performs the actual task of calculating the value for this Prg.
	 * 
	 * This method only exists to provide a common way of performing additional tasks
	 * (such as debugging) in the evaluate method;
	 * 
	 * @param context The context in which the program runs.
	 * @return The value.
	 * @throws UplException Generic issues when calculating the value.
	 */
	protected abstract UPLValue doEvaluate(Context context) throws UplException;
	
	/**
	 * Performs the debugging step, if needed (only when running in the GUI).
	 * Do not use debugStep() inside doEvaluate(), it gets triggered 
	 * *twice* then!
	 * 
	 * @throws UplException
	 */
	protected void debugStep(Context context) throws UplException {
		// Each guard drops out quietly, so a Prg can be evaluated without a context, component or
		// pipeline, as Setting does with a null context.
		if (context == null) {
			// we do not have a context - no debugging...
			return;
		}
		if (context.getComponent() == null) {
			// we do not have components - no debugging...
			return;
		}
		if (context.getComponent().getPipeline() == null) {
			// we do not have pipelines - no debugging...
			return;
		}
		if (context.getComponent().getPipeline().getExecutionEnvironment() != ModuleBase.ExecutionEnvironment.GUI) {
			// not running in GUI environment - no debugging...
			return;
		}
		// Step mode 3 breaks at every Prg, ahead of any registered interceptors or observers.
		if (context.getRunner().getStepMode() == 3) {
			
			// We have been single-stepping - just stop at the next breakpoint...
			PositionalBreakpoint interceptor = new PositionalBreakpoint();
			interceptor.triggerBreak(context, this);
		}
		else if (context.getRunner().getStepMode() == 4) {
			
			// We have been line-stepping - just stop at the next line breakpoint...
			if (this.location == null) {
				// we don't know where to continue!?
				return;
			}
			// Step mode 4 breaks only once a later line is reached, so every Prg on the current or
			// an earlier line is passed over.
			if (this.location.getLine() <= context.getRunner().getStepLine()) {
				// we're still in the same line...
				return;
			}
			PositionalBreakpoint interceptor = new PositionalBreakpoint();
			interceptor.triggerBreak(context, this);
		}
		else if (interceptors.isEmpty() == false) {
			
			// Check whether any of those interceptors want us to stop...
			for (Iterator<PositionalBreakpoint> iI = interceptors.iterator(); iI.hasNext(); ) {
				PositionalBreakpoint interceptor = iI.next();
				if (interceptor.triggerBreak(context, this) == true) {
					break;
				}
			}
		}
		else {
			// Observers are checked only when no interceptors are registered, and the loop stops
			// at the first breakpoint that fires.
			if (observers.isEmpty() == false) {
				// Check whether any variable observers want us to stop...
				for (Iterator<VariableBreakpoint> iO = observers.iterator(); iO.hasNext(); ) {
					VariableBreakpoint observer = iO.next();
					if (observer.triggerBreak(context, this) == true) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the Prg as a string.
	 * 
	 * @return The Prg as a string.
	 */
	public abstract String describe();

	/**
	 * Add a new positional breakpoint interceptor to this Prg.
	 * 
	 * @param interceptor The interceptor to add.
	 */
	public void addInterceptor(PositionalBreakpoint interceptor) {
		this.interceptors.add(interceptor);
	}
	
	/**
	 * Add observer to this program.
	 * 
	 * @param observer The observer to add.
	 */
	public void addObserver(VariableBreakpoint observer) {
		this.observers.add(observer);
	}
	
	/**
	 * Returns the Prg as a string.
	 * 
	 * @return The Prg as a string.
	 */
	@Override
	public String toString() {
		return this.describe();
	}
	
	/**
	 * Checks whether this Prg is a constant program.
	 * 
	 * @return True, if this Prg is a constant program.
	 */
	public boolean isConstant() {
		return false;
	}
	
	/**
	 * Checks whether this Prg has been resolved.
	 * 
	 * @return True, if this Prg has been resolved.
	 */
	public boolean isResolved() {
		return this.resolved;
	}
	
	/**
	 * Checks whether this Prg is pure declaration (attribute, variable, function).
	 * 
	 * @return True in case of declaration, else false.
	 */
	public boolean isDeclaration() {
		return false;
	}
	
	/**
	 * Check whether the calling user pressed the Cancel button at the run program.
	 * 
	 * @param context The context in which the program runs.
	 * @throws UplException If the run has been cancelled.
	 */
	public void checkCancelled(Context context) throws UplException {
		// Settings and converted Java values are evaluated without a context.
		if (context == null) {
			return;
		}
		if (context.getComponent() == null) {
			return;
		}
		if (context.getComponent().getPipeline() == null) {
			return;
		}
		if (context.getComponent().getPipeline().isStopRequested() == true) {
			throw new UplException("User pressed the Cancel button.");
		}
	}
	
	/**
	 * Return the location of this program.
	 * 
	 * @return The location.
	 */
	public Token getLocation() {
		return this.location;
	}
	
}
