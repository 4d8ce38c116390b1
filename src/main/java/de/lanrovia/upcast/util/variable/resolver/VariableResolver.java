package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

/**
 * The VariableResolver class provides the functionality to resolve the value for a VariableExpression. It is used
 * within the substitution process to obtain the value for _any_ reference, regardless of its realm. It is up to an
 * implementation to decide, which realms it knows how to resolve and dispatch the rest to other suitable
 * VariableResolver implementations. For this purpose, it is actually possible to chain instances.
 * 
 * @see VariableSubstitutor
 * @see VariableExpression
 * @see VariableResolutionContext
 * @see ChainResolver
 */

public abstract class VariableResolver {
	/**
	 * Implementations must always return an expression. ChainResolver stops once it is resolved or
	 * has an error.
	 */
	public abstract VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression);

	// substitutes variables nested inside an already resolved value
	protected VariableExpression resolveValue(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {
		// Unresolved or failed expressions pass through untouched, so the next resolver in a chain
		// can still try them.
		if ((_expression.getValue() == null) || _expression.hasError()) {
			return _expression;
		}
		Object _value = _expression.getValue();
		String newvalue = _subst.substitute(_context, _value.toString());
		// The original object, which may be a List, is kept when substitution changes nothing or
		// gives up (null). Only changed text is replaced by a String. Either way setValue marks the
		// expression resolved.
		if (newvalue != null && !_value.toString().equals(newvalue.toString())) {
			_expression.setValue(newvalue);
		}
		else
			_expression.setValue(_value);
		return _expression;
	}
}
