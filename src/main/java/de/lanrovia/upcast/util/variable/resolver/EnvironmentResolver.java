/*
 * Resolves the names "environment" and "env" by asking the pipeline for a system value; without a
 * pipeline it sets an error. A null lookup is still stored by setValue and counts as resolved. The
 * chain then stops there, and the substitutor writes the reference back as text.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class EnvironmentResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {

		if ((_expression.getName().equals("environment")) || (_expression.getName().equals("env"))) {

			if (_context.getPipeline() != null) {
				// Dashes in the realm become dots under a fixed prefix: "env:a-b" reads
				// "de.lanrovia.upcast.a.b".
				_expression.setValue(_context.getPipeline().getSystemValue("de.lanrovia.upcast." + _expression.getRealm().replace('-', '.')));
			}
			else
				_expression.setError("no pipeline context available to resolve \"environment:\" realm against");
		}

		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
