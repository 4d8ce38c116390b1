/*
 * Resolves the names "application" and "app" for the realms SupportFolder, Logfile and
 * BundledResources, each turned into a DiskFile URL string; an unknown realm or a missing layer
 * sets an error instead. Every path, matching or not, ends with resolveValue and applyModifier,
 * and both leave an expression that has no value as it is.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.sys.HostProperties;

public class ApplicationResolver extends ModifierResolverBase {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _expression) {

		if ((_expression.getName().equals("application")) || (_expression.getName().equals("app"))) {

			if (_context.getLayer() != null) {
				if (_expression.getRealm().equals("SupportFolder")) {
					_expression.setValue((new DiskFile(HostProperties.getAppSupportDir())).toURLStringNoTrailingSeparator());
				}
				else if (_expression.getRealm().equals("Logfile")) {
					// 26 is the layer's path id of the log file
					_expression.setValue((new DiskFile(_context.getLayer().getPath(26))).toURLString());
				}
				else if (_expression.getRealm().equals("BundledResources")) {
					_expression.setValue((new DiskFile(HostProperties.getAppBundledResourcesDir())).toURLStringNoTrailingSeparator());
				}
				else
					_expression.setError("unknown variable in '" + _expression.getName() + "' realm: " + _expression.getRealm());
			}
			else
				_expression.setError("no application context available");
		}

		// Variables inside the value are expanded before the modifier sees it, so the modifier
		// works on the final text.
		return applyModifier(resolveValue(_subst, _context, _expression));
	}
}
