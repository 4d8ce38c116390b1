/*
 * Resolves the names "module" and "local" through the context module's getParameterObjectResolve,
 * with the realm as the key; a null answer or a missing module sets an error. "local" here is a
 * reference name and is unrelated to the "#local" modifier. Found values are expanded by
 * resolveValue and then modified.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class ModuleResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {
		if ((_expression.getName().equals("module")) || (_expression.getName().equals("local"))) {
			if (_context.getModule() != null) {
				Object others = _context.getModule().getParameterObjectResolve(_expression.getRealm(), null);
				if (others == null) {
					_expression.setError("unknown variable in '" + _expression.getName() + "' realm: " + _expression.getRealm());
				}
				else {
					_expression.setValue(others);
				}
			}
			else
				_expression.setError("no module context available");
		}
		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
