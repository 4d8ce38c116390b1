/*
 * Expands "${...}" references in text. substitute collects each reference's inner text, expands
 * that first, parses it into a VariableExpression and passes it to resolve, which asks the
 * configured VariableResolver. Resolvers call substitute again on the same instance to expand
 * variables inside a found value. depth is raised only around resolver calls, so it tracks how
 * deeply values nest. References that stay unresolved are written back as text.
 */
package de.lanrovia.upcast.util.variable;

import de.lanrovia.upcast.util.variable.resolver.DefaultResolver;
import de.lanrovia.upcast.util.variable.resolver.VariableResolver;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The VariableSubstitutor class provides functionality to process a variable-bearing string and calculate the resolved
 * string. Potentially nested variables are supported.
 * 
 * @see VariableExpression
 * @see VariableResolutionContext
 */

public class VariableSubstitutor {
	private LogSource log;

	/**
	 * Read once at class load from a system property, default 32; a non-numeric setting makes
	 * parseInt throw there.
	 */
	public static final int MAX_RECURSION = Integer.parseInt(System.getProperty("de.lanrovia.application.maxvarrecursion", "32"));
	private VariableResolver resolver = null;
	/** Number of resolve calls in progress on this substitutor, i.e. the current recursion depth. */
	private int depth = 0;

	public VariableSubstitutor(VariableResolver _resolver, LogSource _log) {
		log = _log;
		resolver = _resolver;
	}

	/**
	 * Raising depth only around the resolver call lets substitute, reached again through
	 * resolveValue, see how many resolutions are still open.
	 */
	public VariableExpression resolve(VariableResolutionContext _context, VariableExpression _value) {
		log.detail("trying to resolve {0}", _value);
		depth++;
		_value = resolver.resolve(this, _context, _value);
		depth--;
		log.detail("...resolved to: {0}", _value.getValue());
		return _value;
	}

	/**
	 * Copies text, replacing each "${...}" with its resolved value, and "$$" produces a single
	 * '$'. Braces inside a reference are counted so that nested references stay together. The
	 * inner text is substituted recursively before it is parsed. Returns null for null input, an
	 * unterminated reference, or when resolving nests MAX_RECURSION levels deep.
	 */
	public String substitute(VariableResolutionContext _context, String _value) {
		StringBuffer output = new StringBuffer(), lookahead = new StringBuffer(), target = output;
		String buffered = _value;
		char _c;
		// nested counts the open braces of the current reference, and expectdollar is 1 while a
		// '$' waits to see the next character.
		int initnested = 0, nested = initnested, expectdollar = 0, invar = initnested, inlookahead = initnested;

		if (_value == null) {
			return null;
		}

		for (invar = 0; invar < _value.length(); invar++) {
			_c = _value.charAt(invar);
			switch (_c) {
				case '$':
					// Two dollars give one: "a$$b" becomes "a$b".
					if (expectdollar != 0) {
						target.append('$');
						expectdollar = 0;
						break;
					}
					// Inside a reference a '$' is copied unchanged, which leaves escapes and
					// nested references to the recursive call on the inner text.
					if (nested > 0) {
						target.append(_c);
						break;
					}
					expectdollar = 1;
					break;
				case '{':
					if (nested > 0) {
						nested++;
						target.append(_c);
						break;
					}
					if (expectdollar != 0) {
						expectdollar = 0;
						nested++;
						lookahead = new StringBuffer();
						target = lookahead;
						break;
					}
					target.append(_c);
					break;
				case '}':
					// For "${a${b}}" the inner braces raise nested to 2 and lower it again, so
					// only the last '}' arrives here, with "a${b}" in lookahead.
					if (nested == 1) {
						nested--;
						target = output;
						String contents = substitute(_context, lookahead.toString());
						// the recursion limit was reached: give up on this level as well
						if (contents == null) {
							return null;
						}
						VariableExpression expr = resolve(_context, VariableExpression.parse(contents));
						Object _var = expr.getValue();
						// The error is reported to the module if there is one, else the pipeline,
						// else the layer's logger; with none of them an exception is thrown.
						if (expr.hasError()) {
							if (_context.getModule() != null) {
								_context.getModule().issueMessage(-186, new Object[] {
										lookahead,
										expr.getError() });
							}
							else if (_context.getPipeline() != null) {
								_context.getPipeline().issueMessage(-186, new Object[] {
										lookahead,
										expr.getError() });
							}
							else if (_context.getLayer() != null) {
								_context.getLayer().getLogger().message(-186, new Object[] {
										lookahead,
										expr.getError() });
							}
							else
								throw new UpcastException(new LogEvent(-186, lookahead, expr.getError()));
							_var = null;
						}
						if (_var != null) {
							StringBuffer replace = new StringBuffer();
							// Lists are joined by Utility.makeStringFromList, and other objects
							// use toString.
							if (_var instanceof List) {
								replace.append(Utility.makeStringFromList((List) _var));
							}
							else
								replace.append(_var.toString());
							target.append(replace.toString());
						}
						else {
							// The reference is kept as text, with its inner text already expanded.
							target.append("${");
							target.append(contents);
							target.append("}");
						}
						break;
					}
					// At top level "$}" is plain text, and both characters are kept.
					if (expectdollar != 0) {
						expectdollar = 0;
						target.append('$');
						target.append(_c);
						break;
					}
					if (nested > 1) {
						nested--;
						target.append(_c);
						break;
					}
					target.append(_c);
					break;
				default:
					// A lone '$' is written back before the character that follows it.
					if (expectdollar != 0) {
						target.append('$');
						expectdollar = 0;
					}
					target.append(_c);
					break;
			}
		}

		if (expectdollar != 0) {
			target.append('$');
		}

		if (target == lookahead) {
			log.error("(fatal) no terminating '}' found for reference to variable '" + lookahead.toString() + "' in '" + _value + "'");
			return null;
		}

		String substituted = output.toString();
		// This is checked after the scan, so at the limit the text is dropped: resolveValue then
		// keeps its old value, and an enclosing scan returns null as well.
		if (depth >= MAX_RECURSION) {
			log.fatal("expression '" + buffered + "' could not be resolved in the maximum " + MAX_RECURSION + " steps, giving up. Check for infinite variable replacement recursion!\n" + "Last resolved value: " + substituted);
			return null;
		}

		return (substituted);
	}

	public static String expandDefault(VariableResolutionContext _context, String _expr) {
		return expandWith(_context, (new DefaultResolver()), _expr);
	}

	/**
	 * Each element's toString is expanded with a new DefaultResolver; a failed expansion is added
	 * as null, so size and order stay the same.
	 */
	public static ArrayList expandList(VariableResolutionContext _context, ArrayList _list) {
		ArrayList target = new ArrayList();
		for (int i = 0; i < _list.size(); i++) {
			target.add(expandWith(_context, (new DefaultResolver()), _list.get(i).toString()));
		}
		return target;
	}

	public static String expandWith(VariableResolutionContext _context, VariableResolver _resolver, String _expr) {
		VariableSubstitutor sub = new VariableSubstitutor(_resolver, StaticLogger.getLogger());
		return sub.substitute(_context, _expr);
	}
}
