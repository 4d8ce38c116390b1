/*
 * Closes a resolver chain: it claims any expression, sets an error naming its unclaimed name,
 * marks it resolved and leaves its value untouched.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class UnknownRealmResolver extends VariableResolver {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _value) {
		_value.setError("no resolver found for realm " + _value.getName());
		_value.setResolved(true);
		return _value;
	}
}
