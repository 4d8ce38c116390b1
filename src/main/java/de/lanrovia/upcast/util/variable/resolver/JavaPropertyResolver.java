/*
 * Resolves the names "javaproperty" and "java" to the JVM system property named by the realm. A
 * missing property sets an error and no value, which stops the chain with that message. A found
 * property has its variables expanded and its modifier applied.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class JavaPropertyResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {

		if ((_expression.getName().equals("javaproperty")) || (_expression.getName().equals("java"))) {
			String _prop = System.getProperty(_expression.getRealm(), null);
			if (_prop == null) {
				_expression.setError("java system property '" + _expression.getRealm() + "' does not exist or is null");
			}
			else {
				_expression.setValue(_prop);
			}
		}

		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
