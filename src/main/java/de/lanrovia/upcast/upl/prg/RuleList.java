package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of rules; rules may jump to labels of other rules.
 */
public class RuleList extends Prg {
	
	private Vector rules = null;
	private Hashtable labels = null;
	
	public RuleList() {
		super(null);
		rules = new Vector();
		labels = new Hashtable();
	}
	
	public RuleList addRule(Rule p) {
		// Each label maps to this rule's index. A label that was already used is overwritten, so a
		// jump goes to the rule added last with that label.
		rules.add(p);
		Integer i = new Integer(rules.size() - 1);
		for (Enumeration iE = p.getLabels().elements(); iE.hasMoreElements(); ) {
			Object oLabel = iE.nextElement();
			labels.put(oLabel, i);
		}
		return(this);
	}

	public int getRuleCount() {
		return(rules.size());
	}
	
	@Override
	public UPLValue evaluate(Context context) throws UplException {
		this.debugStep(context);
		return doEvaluate(context);
	}
	
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException {
		UPLValue res = null;
		Rule rule = null;
		for (int i = 0; i < rules.size(); i++) {
			rule = (Rule) rules.elementAt(i);
			res = rule.evaluate(context);

			// Check if we should stop processing...
			try {
				// After each rule the context's rule mode decides what happens next. "exit"
				// behaves the same as "break" here and only leaves this loop.
				if (context.getRuleMode().equals(new UPLString("continue"))) {
					continue;
				}
				else if (context.getRuleMode().equals(new UPLString("break"))) {
					break;
				}
				else if (context.getRuleMode().equals(new UPLString("exit"))) {
					break;
				}
				else if (context.getRuleMode().toString().startsWith("jump:")) {
					String cmd = context.getRuleMode().toString();
					// Five characters are removed, the length of "jump:", so "jump:foo" looks up
					// the label "foo".
					cmd = cmd.substring(5);
					Object oIndex = labels.get(cmd);
					if (oIndex == null) {
						throw new UplException("Label '" + cmd + "' does not exist.");
					}
					else {
						i = ((Integer) oIndex).intValue();
						// The loop's i++ brings this back to the target index, so the labelled
						// rule itself runs next. A jump to an earlier rule can loop for ever.
						i--; // next round will again do something like i++ - ensure to NOT skip ruleExpr... ;-)
					}
				}
				else {
					throw new UplException("Unknown rulemode '" + context.getRuleMode() + "'.");
				}
			}
			catch (UPLValueException e) {
			}
		}
		return(res);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		String res = "";
		String tmp = "";
		boolean firstEntry = true;
		res = "Rules(";
		if (this.rules != null) {
			for (Enumeration iE = rules.elements(); iE.hasMoreElements(); ) {
				if (firstEntry == false) {
					res += ",";
				}
				else {
					firstEntry = false;
				}
				tmp = ((Rule) iE.nextElement()).describe();
				res += tmp;
			}
		}
		res += ")";
		return(res);
	}

}
