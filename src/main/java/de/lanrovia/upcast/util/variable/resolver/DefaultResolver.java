/*
 * Builds the standard resolver list, and a ChainResolver over it, on every call and returns the
 * chain's result.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;

public class DefaultResolver extends VariableResolver {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _value) {
		// UnknownRealmResolver comes last, so a name that no earlier resolver claims still ends
		// resolved, with an error that the substitutor reports.
		VariableResolver[] resolvers = new VariableResolver[] {
				new IncludeResolver(),
				new JavaPropertyResolver(),
				new ApplicationResolver(),
				new EnvironmentResolver(),
				new PipelineResolver(),
				new ModuleResolver(),
				new MapResolver(),
				new UnknownRealmResolver() };
		ChainResolver cr = new ChainResolver(resolvers);
		return cr.resolve(_subst, _context, _value);
	}
}
