/*
 * Only applies the expression's modifier, with no realm lookup and no nested expansion, so neither
 * the substitutor nor the context is read.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class ModifierResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {
		return this.applyModifier(_expression);
	}

	/**
	 * Passing nulls works because resolve above uses neither argument.
	 */
	public VariableExpression resolveWithoutContext(VariableExpression _value) {
		return resolve(null, null, _value);
	}
}
