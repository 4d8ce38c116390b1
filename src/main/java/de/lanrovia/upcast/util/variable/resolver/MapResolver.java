/*
 * Resolves the name "map", or the empty name that parse gives a reference without a colon such as
 * ${key}, by looking up the realm in the context's map. An absent or null entry sets an error, and
 * any other object, a List included, becomes the value.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class MapResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {
		if ((_expression.getName().equals("map")) || (_expression.getName().equals(""))) {
			Object others = _context.getMap().get(_expression.getRealm());
			if (others == null) {
				_expression.setError("source map does not contain a value for key '" + _expression.getRealm() + "'");
			}
			else {
				_expression.setValue(others);
			}
		}
		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
