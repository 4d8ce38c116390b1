/*
 * Hands the expression to each resolver in array order, each one receiving what the previous one
 * returned. It stops at the first result that is resolved or carries an error. With a null array
 * the expression comes back unchanged.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class ChainResolver extends VariableResolver {
	private VariableResolver[] resolvers = null;

	public ChainResolver(VariableResolver[] _resolvers) {
		resolvers = _resolvers;
	}

	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _value) {
		int idx;

		if (resolvers != null) {
			for (idx = 0; idx < resolvers.length; idx++) {
				_value = resolvers[idx].resolve(_subst, _context, _value);
				if (_value.isResolved() || _value.hasError()) {
					break;
				}
			}
		}

		return _value;
	}
}
