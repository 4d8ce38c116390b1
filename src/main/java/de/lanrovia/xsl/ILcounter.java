/*
 * Xalan extension elements for process-wide bookkeeping, kept in static Hashtables that every
 * instance shares. They hold a set of distinct values, each printed once, a named string store,
 * and named integer counters. Counters can be saved and restored in nested scopes. The nesting
 * depth for each name lives in countersNesting, and each saved value sits under a key made of the
 * counter name, a hyphen and that depth.
 */
package de.lanrovia.xsl;

import java.util.Hashtable;

import org.apache.xalan.extensions.XSLProcessorContext;
import org.apache.xalan.templates.ElemExtensionCall;
import de.lanrovia.util.IntBox;

public class ILcounter {

	// de.lanrovia.xsl.ILcounter.uniques
	public static Hashtable uniques = new Hashtable();

	// java de.lanrovia.xsl.ILcounter logUnique
	public void logUnique(XSLProcessorContext context, ElemExtensionCall elem)
			throws Exception {
		String unique = elem.getAttribute("value", context.getContextNode(),
				context.getTransformer());
		// Each distinct value is printed only the first time it is seen.
		if (!uniques.containsKey(unique)) {
			uniques.put(unique, "");
			System.out.println("unique: \"" + unique + "\"");
		}
	}

	// de.lanrovia.xsl.ILcounter.storagers
	public static Hashtable storagers = new Hashtable();

	// java de.lanrovia.xsl.ILcounter storage
	public String storage(XSLProcessorContext context, ElemExtensionCall elem)
			throws Exception {
		String value = "";
		String name = elem.getAttribute("name", context.getContextNode(),
				context.getTransformer());
		String action = elem.getAttribute("action", context.getContextNode(),
				context.getTransformer());
		String param = elem.getAttribute("value", context.getContextNode(),
				context.getTransformer());
		// Unknown names start as an empty string, so get on a name that was never set returns ""
		// rather than the text null.
		if (!storagers.containsKey(name)) {
			storagers.put(name, "");
		}
		if (action.equals("get")) {
			value = "" + storagers.get(name);
		} else if (action.equals("set")) {
			storagers.put(name, param);
		}
		return value;
	}

	// java de.lanrovia.xsl.ILcounter storage
	public String storage(String name) {
		String value = "";
		// Unlike the element form, an unknown name here gives the text null.
		value = "" + storagers.get(name);
		return value;
	}

	// de.lanrovia.xsl.ILcounter.counters
	public static Hashtable counters = new Hashtable();
	public static Hashtable countersNesting = new Hashtable();

	// java de.lanrovia.xsl.ILcounter counter
	public String counter(XSLProcessorContext context, ElemExtensionCall elem)
			throws Exception {
		String result = "";
		String name = elem.getAttribute("name", context.getContextNode(),
				context.getTransformer());
		String param = elem.getAttribute("value", context.getContextNode(),
				context.getTransformer());
		// A counter is created at 0 with nesting 0 on first use, whatever the action.
		if (!counters.containsKey(name)) {
			counters.put(name, IntBox.getCached(0));
			countersNesting.put(name, IntBox.getCached(0));
		}
		int val = 0;
		// Only get returns text; every other action returns the empty string.
		if (param.equals("get")) {
			result = "" + ((Integer) counters.get(name)).intValue();
		} else if (param.equals("reset")) {
			counters.put(name, IntBox.getCached(0));
		} else if (param.equals("incr")) {
			int old;
			try {
				old = (Integer) counters.get(name);
			} catch (Exception ex) {
				old = 0;
			}
			old++;
			counters.put(name, IntBox.getCached(old));
		} else if (param.equals("decr")) {
			int old;
			try {
				old = (Integer) counters.get(name);
			} catch (Exception ex) {
				old = 0;
			}
			old--;
			counters.put(name, IntBox.getCached(old));
		} else if (param.equals("push")) {
			int old;
			try {
				old = (Integer) counters.get(name);
			} catch (Exception ex) {
				old = 0;
			}
			// Push saves the current value one level deeper. For example, sec at 3 with nesting 0
			// stores sec-1 = 3, raises the nesting to 1 and restarts sec at 0.
			int nesting = 0;
			try {
				nesting = (Integer) countersNesting.get(name) + 1;
			} catch (Exception ex) {
				System.out.println("error: push for counter \"" + name
						+ "\" not possible.");
				System.exit(-1);
			}
			String nestname = name + "-" + nesting;
			counters.put(nestname, IntBox.getCached(old));
			countersNesting.put(name, IntBox.getCached(nesting));
			counters.put(name, IntBox.getCached(0));
		} else if (param.equals("pop")) {
			int nesting = 0;
			try {
				nesting = (Integer) countersNesting.get(name);
			} catch (Exception ex) {
				System.out.println("error: pop for counter \"" + name
						+ "\" not possible.");
				System.exit(-1);
			}
			// Pop restores the value from the entry at the current depth and lowers the depth.
			// With no earlier push that entry is missing, the unboxing fails and the JVM exits.
			String nestname = name + "-" + nesting;
			try {
				val = (Integer) counters.get(nestname);
			} catch (Exception ex) {
				System.out.println("error: pop for counter \"" + name
						+ "\" not possible.");
				System.exit(-1);
			}
			counters.put(name, IntBox.getCached(val));
			countersNesting.put(name, IntBox.getCached(nesting - 1));
		} else {
			int newval;
			try {
				// Any other text is taken as a new value, and text that cannot be parsed sets 0.
				newval = Integer.parseInt(param);
			} catch (Exception ex) {
				newval = 0;
			}
			counters.put(name, IntBox.getCached(newval));
		}
		return result;
	}

	// java de.lanrovia.xsl.ILcounter counter
	public String counter(String name) {
		String value = "";
		try {
			value = "" + ((Integer) counters.get(name)).intValue();
		} catch (Exception ex) {
			value = "ERROR: counter \"" + name + "\" not defined.";
		}
		return value;
	}

}
