/*
 * Holds one variable reference, split into name, realm, optional parameter map and modifier,
 * together with the outcome that resolvers record on it: a value, an error text and a resolved
 * flag. parse builds an instance from the text found between "${" and "}". Resolvers read the
 * parts through the getters and write the outcome back, and the substitutor reads value and error
 * afterwards. setValue always sets the resolved flag, and ChainResolver checks that flag to stop
 * asking further resolvers.
 */
package de.lanrovia.upcast.util.variable;

import de.lanrovia.util.Utility;

import java.util.Map;

/**
 * The VariableExpression class represents a single variable expression to be substituted during text processing by the
 * VariableSubstitutor.
 * 
 * @see VariableSubstitutor
 */

public class VariableExpression {
	private String name;
	private String realm;
	private Map params;
	private String error = null;
	private String modifier;
	private Object value = null;
	boolean resolved = false;

	public VariableExpression(String _name, Map _params, String _realm, String _modifier) {
		name = _name;
		params = _params;
		realm = _realm;
		modifier = _modifier;
	}

	/**
	 * Literal form: name, realm and params stay null, and the expression starts out resolved with
	 * the given value.
	 */
	public VariableExpression(String _value, String _modifier) {
		modifier = _modifier;
		setValue(_value);
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object _value) {
		value = _value;
		resolved = true;
	}

	public final String getRealm() {
		return realm;
	}

	public final Map getParams() {
		return params;
	}

	public final String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "${" + name + ":" + realm + ((modifier != null) ? ("#" + modifier) : ("")) + "} with params: " + params;
	}

	public final String getModifier() {
		return modifier;
	}

	public final boolean hasError() {
		return error != null;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String _error) {
		error = _error;
	}

	public final boolean isResolved() {
		return resolved;
	}

	public final void setResolved(boolean _resolved) {
		resolved = _resolved;
	}

	/**
	 * Example: "pl:dir#local" gives name "pl", realm "dir" and modifier "local", while "foo" alone
	 * gives the empty name with realm "foo".
	 */
	public static VariableExpression parse(String _expr) {
		StringBuffer head = new StringBuffer();
		StringBuffer inparen = new StringBuffer();
		StringBuffer tail = new StringBuffer();
		StringBuffer target = head, tailcopy = null;
		int instring = 0, invar = 0;
		boolean inparams = false, inescape = false;

		for (invar = 0; invar < _expr.length(); invar++) {
			char _c = _expr.charAt(invar);
			switch (_c) {
				case ':':
					if (inparams) {
						target.append(_c);
						continue;
					}
					// The first colon outside parentheses ends the scan, and everything after it
					// is realm text, quotes and parentheses included.
					target = tail;
					target.append(_expr.substring(invar + 1));
					invar = _expr.length();
					break;
				case '(':
					if (instring != 0) {
						target.append(_c);
						break;
					}
					// The parenthesis itself is dropped, and the characters that follow go to the
					// parameter buffer until a colon ends the scan.
					target = inparen;
					inparams = true;
					break;
				case ')':
					if (instring != 0) {
						target.append(_c);
						break;
					}
					inparams = false;
					break;
				case '"':
					target.append(_c);
					if (instring != 0) {
						if (inescape) {
							inescape = false;
							break;
						}
						instring = 0;
						break;
					}
					instring = 1;
					break;
				case '\\':
					target.append(_c);
					if (inescape) {
						inescape = false;
						break;
					}
					inescape = true;
					break;
				default:
					target.append(_c);
					inescape = false;
					break;
			}
		}

		if (tail.length() == 0) {
			tailcopy = tail;
			tail = head;
			head = tailcopy;
		}
		String mod = null, name = head.toString(), realm = tail.toString();
		if (!name.equalsIgnoreCase("include")) {
			// A '#' at position zero is not taken as a modifier marker, and a name equal to
			// "include" in any case keeps the whole realm, '#' included.
			if ((invar = realm.indexOf('#')) > 0) {
				mod = realm.substring(invar + 1);
				realm = realm.substring(0, invar);
			}
		}

		return (new VariableExpression(name, Utility.convertVectorToHashMap(Utility.resolveParameters(inparen.toString())), realm, mod));
	}
}
