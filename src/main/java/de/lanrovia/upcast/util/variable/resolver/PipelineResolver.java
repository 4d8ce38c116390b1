/*
 * Resolves the names "workflow", "wf", "pipeline" and "pl" to the pipeline variable named by the
 * realm. A null lookup sets an error naming both the variable and the name, and a missing pipeline
 * sets its own error. So, unlike in EnvironmentResolver, an absent value never counts as resolved
 * here. Found values get nested expansion first, then the modifier.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class PipelineResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {

		if ((_expression.getName().equals("workflow")) || (_expression.getName().equals("wf")) || (_expression.getName().equals("pipeline")) || (_expression.getName().equals("pl"))) {

			if (_context.getPipeline() != null) {
				Object _pvar = _context.getPipeline().getPipelineVariable(_expression.getRealm(), null);
				if (_pvar == null) {
					_expression.setError("unknown variable '" + _expression.getRealm() + "' in realm '" + _expression.getName() + "'");
				}
				else {
					_expression.setValue(_pvar);
				}
			}
			else
				_expression.setError("no pipeline context available");
		}

		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
