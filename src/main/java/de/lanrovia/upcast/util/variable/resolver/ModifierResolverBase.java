/*
 * Gives resolvers applyModifier, which rewrites a value according to the expression's "#"
 * modifier. It uses DiskFile conversions to local path or URL forms and to their directory, name,
 * base name and extension parts.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.util.inout.DiskFile;

public abstract class ModifierResolverBase extends VariableResolver {
	protected VariableExpression applyModifier(VariableExpression _value) {
		String modifier = _value.getModifier();
		if (modifier == null) {
			return _value;
		}
		// Without a value the modifier is ignored, and no error is set.
		if (_value.getValue() != null) {
			// The value goes through toString first, so a List or any other object ends up as a
			// String.
			String value = _value.getValue().toString();
			if (modifier.equalsIgnoreCase("local")) {
				value = new DiskFile(value).toLocalPathString();
			}
			else if (modifier.equalsIgnoreCase("url")) {
				value = new DiskFile(value).toURLString();
			}
			else if (modifier.equalsIgnoreCase("localpath")) {
				value = new DiskFile(value).getPathOnly().toLocalPathStringNoTrailingSeparator();
			}
			else if (modifier.equalsIgnoreCase("urlpath")) {
				value = new DiskFile(value).getPathOnly().toURLStringNoTrailingSeparator();
			}
			else if (modifier.equalsIgnoreCase("localname")) {
				value = new DiskFile(value).getName();
			}
			else if (modifier.equalsIgnoreCase("urlname")) {
				value = new DiskFile(value).getNameURLEncoded();
			}
			else if (modifier.equalsIgnoreCase("localbasename")) {
				value = new DiskFile(value).getBaseName();
			}
			else if (modifier.equalsIgnoreCase("urlbasename")) {
				value = new DiskFile(value).getBaseNameURL();
			}
			else if (modifier.equalsIgnoreCase("localextension")) {
				value = new DiskFile(value).getExtension();
			}
			else if (modifier.equalsIgnoreCase("urlextension")) {
				value = new DiskFile(value).getExtensionURL();
			}
			else if (modifier.equalsIgnoreCase("localbasenamepath")) {
				// The directory part is followed directly by the base name, each taken from its
				// own DiskFile built on the same text.
				value = new DiskFile(value).getPathOnly().toLocalPathString() + new DiskFile(value).getBaseName();
			}
			else if (modifier.equalsIgnoreCase("urlbasenamepath")) {
				value = new DiskFile(value).getPathOnly().toURLString() + new DiskFile(value).getBaseNameURL();
			}
			else if (modifier.length() > 0) {
				_value.setError("unknown modifier: '#" + modifier + "'");
				return _value;
			}
			else {
				// an empty modifier leaves the value untouched
				return _value;
			}
			_value.setValue(value);
			// A conversion that yields null leaves an empty string.
			if (_value.getValue() == null) {
				_value.setValue("");
			}
		}
		return _value;
	}
}
