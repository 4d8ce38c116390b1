/*
 * Pairs a condition with an action; both must be set through their setters before evaluation. Each
 * evaluation sets the runner's rule mode to "continue" and pushes 0 onto the context's integer
 * stack. It then runs the condition. Only when the condition's effective boolean value is true
 * does it optionally record and log the application, take the rule mode from the module call's
 * "defaultRuleMode" setting, and run the action. The returned value is the condition result when
 * the condition fails, otherwise the action result.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.util.Enumeration;
import java.util.Vector;

public class Rule extends Prg {

  /**
   * Starts as just the base name, and setLabels replaces the whole vector, ignoring null.
   * getFullName then appends "_label" for each entry: rule 3 with default labels gives
   * "rule_3_rule_3", and with labels [a, b] gives "rule_3_a_b".
   */
  private Vector labels = null;
  private String baseName = null;
  private SelectorsList condition = null;
  private StatementList action = null;

  /**
   * Shared by all rules; it counts every evaluation, including ones whose condition fails.
   */
  public static long applicationCount = 0;

  private static LogSource log = StaticLogger.getLogger();

  static {
    resetRuleIds();
  }

  public Rule() {
    super(null);
    this.condition = null;
    this.action = null;
    baseName = "rule_" + nextRuleId();
    labels = new Vector();
    labels.add(baseName);
  }

  public void setLabels(Vector labels) {
    if (labels != null) {
      this.labels = labels;
    }
  }

  public Vector getLabels() {
    return labels;
  }

  public String getFullName() {
    String result = baseName;
    for (Enumeration e = labels.elements(); e.hasMoreElements(); ) {
      Object part = e.nextElement();
      result += "_" + part;
    }
    return result;
  }

  public void setCondition(SelectorsList condition) {
    this.condition = condition;
  }

  public void setAction(StatementList action) {
    this.action = action;
  }

  @Override
  public UPLValue evaluate(Context input) throws UplException {
    debugStep(input);
    return doEvaluate(input);
  }

  @Override
  protected UPLValue doEvaluate(Context input) throws UplException {
    UPLValue result = null;

    applicationCount++;

    input.getRunner().setRuleMode(new UPLString("continue")); // default
    input.pushInteger(0);

    // evaluate condition
    result = condition.evaluate(input);

    // On a false condition, the rule mode stays "continue" and the action is skipped.
    if (result.getEffectiveBooleanValue()) {
      // check if we want to be chatty
      if(input.getCurrentModuleCall().getSetting("traceRuleApplication").getEffectiveBooleanValue()) {
        // store that a rule was applied
        try {
          input.appendValue(new QualifiedName("appliedRule"), new UPLString(getFullName()), "--");
        } catch (UPLValueException e) {
          throw new UplException(e.toString());
        }

        log.info("applied: " + describe());
      }

      // default rule mode
      input.getRunner().setRuleMode(new UPLString(input.getCurrentModuleCall().getSetting("defaultRuleMode").getAsString()));
      result = action.evaluate(input);
    }

    return result;
  }

  @Override
  public String describe() {
    String s = "";
    // The leading newline puts each rule on its own line when rules are described in sequence.
    s += "\nRule(labels:" + getFullName();
    s += "," + condition.describe();
    s += action.describe() + ")";
    return s;
  }

  /**
   * The static block runs resetRuleIds before this initializer is reached in textual order; both
   * set 0, so numbering starts at 1 either way.
   */
  private static long ruleIdCounter = 0;
  public static long nextRuleId() {
    ruleIdCounter += 1;
    return ruleIdCounter;
  }
  private static void resetRuleIds() {
    ruleIdCounter = 0;
  }
}
