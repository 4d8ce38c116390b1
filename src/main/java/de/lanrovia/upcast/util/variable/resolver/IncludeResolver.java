/*
 * Resolves the names "include" and "inc" to text read from a file or to the expansion of another
 * variable, as chosen by the "source" parameter. The "encoding" and "fallback" parameters control
 * the read and what happens when it fails. Included text has its own variables expanded by
 * resolveValue, and no modifier is applied.
 */
package de.lanrovia.upcast.util.variable.resolver;

import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.inout.DiskFile;

public class IncludeResolver extends VariableResolver {
	@Override
	public VariableExpression resolve(VariableSubstitutor _subst, VariableResolutionContext _context, VariableExpression _value) {
		if ((_value.getName().equals("include")) || (_value.getName().equals("inc"))) {

			String _encoding = (String) _value.getParams().get("encoding");
			String _type = (String) _value.getParams().get("source");
			String _fallback = (String) _value.getParams().get("fallback");
			// The defaults are source "file" and the encoding from the file.encoding property, or
			// UTF-8 if that is unset.
			if (_type == null) {
				_type = "file";
			}
			if (_encoding == null) {
				_encoding = System.getProperty("file.encoding", "UTF-8");
			}

			if (_type.equalsIgnoreCase("file")) {
				DiskFile _file = new DiskFile(_value.getRealm());
				// Relative paths are resolved against the context's base directory, which is the
				// pipeline's if there is one and the current directory otherwise.
				if (_file.isRelative()) {
					try {
						_file = new DiskFile(DiskFile.calcAbsolutePath(_context.getBaseDir().toURLString(), _file.toURLString()));
					} catch (Exception e) {
						if (_fallback != null) {
							_value.setValue(_fallback);
						}
						else
							_value.setError(e.toString());
						// Returning here skips resolveValue, so this fallback is not expanded,
						// unlike the fallback used when the read yields null.
						return _value;
					}
				}
				try {
					StringBuffer _contents = (_file != null) ? (_file.readToStringBuffer(_encoding)) : (null);
					if (_contents == null) {
						if (_fallback != null) {
							_value.setValue(_fallback);
						}
						else {
							_value.setValue(null);
							_value.setError("cannot read " + _file + " using encoding " + _encoding);
						}
					}
					else
						_value.setValue(_contents.toString());
				} catch (Exception e) {
					if (_fallback != null) {
						_value.setValue(_fallback);
					}
					else
						_value.setError(e.toString());
					return _value;
				}
			}
			else if (_type.equalsIgnoreCase("variable")) {
				// A realm of "pl:x" is expanded as "${pl:x}" through expandDefault, which uses a
				// fresh substitutor whose depth starts at zero.
				_value.setValue(VariableSubstitutor.expandDefault(_context, "${" + _value.getRealm() + "}"));
			}
			else {
				_value.setValue(null);
				_value.setError("unknown source type \"" + _type + "\", must be one of: 'file', 'variable'");
			}
		}
		return resolveValue(_subst, _context, _value);
	}
}
