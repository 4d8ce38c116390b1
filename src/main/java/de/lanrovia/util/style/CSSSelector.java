/*
 * Flattens a SAC selector into at most one element name, one attribute name and value, and one id
 * value, and counts the id, attribute and element parts it saw to derive a specificity weight. The
 * constructor walks the selector once, then strips CSS quoting from the collected strings. A
 * second constructor marks a page rule by name, and the empty one together with
 * setSimpleClassSelector builds a plain class selector without SAC.
 */
package de.lanrovia.util.style;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;

public class CSSSelector {
	private Selector selector = null;

	private int selectorType = 1;

	private String elementName = null;
	private String attributeName = null;
	private String attributeValue = null;
	private String idValue = null;
	private String pageRuleName = null;
	private int ruleOrder = 0;
	private String unusedText = null;
	/**
	 * Counters for getWeight; an any-node selector resets all three to zero.
	 */
	long idCount = 0L;
	long attributeCount = 0L;
	long elementCount = 0L;

	private static LogSource logger = StaticLogger.getLogger();

	public CSSSelector(Selector selector) {
		this.selector = selector;
		this.readSelector(this.selector);
		this.elementName = Utility.unquoteCSS2IdentifierOrString(this.elementName);
		this.attributeName = Utility.unquoteCSS2IdentifierOrString(this.attributeName);
		this.attributeValue = Utility.unquoteCSS2IdentifierOrString(this.attributeValue);
		this.idValue = Utility.unquoteCSS2IdentifierOrString(this.idValue);
	}

	public CSSSelector(String pageRuleName) {
		this.pageRuleName = Utility.unquoteCSS2IdentifierOrString(pageRuleName);
	}

	public CSSSelector() {
	}

	public boolean isPageRule() {
		return this.pageRuleName != null;
	}

	private void readSelector(Selector selector) {
		if(selector == null) {
			return;
		}

		this.selectorType = selector.getSelectorType();
		switch(this.selectorType) {
		case Selector.SAC_CONDITIONAL_SELECTOR:
			ConditionalSelector conditionalSelector = (ConditionalSelector)selector;
			Condition condition = conditionalSelector.getCondition();
			// The simple selector is read first, so the condition's attribute or id is written
			// after whatever that level set, and the counts of both levels add up.
			this.readSelector(conditionalSelector.getSimpleSelector());
			switch(condition.getConditionType()) {
			// The SAC condition types handled are attribute, id, one-of-attribute and class.
			case Condition.SAC_ATTRIBUTE_CONDITION:
				AttributeCondition attrCondition = (AttributeCondition)condition;
				this.attributeName = attrCondition.getLocalName();
				this.attributeValue = attrCondition.getValue();
				++this.attributeCount;
				break;
			case Condition.SAC_ID_CONDITION:
				this.idValue = ((AttributeCondition)condition).getValue();
				++this.idCount;
				break;
			case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
				AttributeCondition attributeCondition = (AttributeCondition)condition;
				this.attributeName = attributeCondition.getLocalName();
				this.attributeValue = attributeCondition.getValue();
				++this.attributeCount;
				break;
			// A class condition is stored as an attribute named "class", so ".note" reads back as
			// attribute class with value note and counts like an attribute.
			case Condition.SAC_CLASS_CONDITION:
				AttributeCondition classCondition = (AttributeCondition)condition;
				this.attributeName = "class";
				this.attributeValue = classCondition.getValue();
				++this.attributeCount;
				break;
			// Any other condition type is only logged; the element name read above stays and no
			// counter changes.
			default:
				logger.messageOverride(Msg.kCSSParserError, "don\'\'t know how to handle CSS selector of type {0}", new Integer(condition.getConditionType()));
			}

			return;
		case Selector.SAC_ANY_NODE_SELECTOR:
			this.idCount = this.attributeCount = this.elementCount = 0L;
			this.elementName = null;
			return;
		case Selector.SAC_ELEMENT_NODE_SELECTOR:
			this.elementName = ((ElementSelector)selector).getLocalName();
			// A null local name, which SAC uses for an element selector that matches any element,
			// adds no element count.
			if(this.elementName != null) {
				++this.elementCount;
			}

			return;
		default:
			logger.messageOverride(Msg.kCSSParserError, "don\'t know how to handle CSS selector of type {0}", new Integer(this.selectorType));
		}
	}

	/**
	 * Ids weigh 100, attributes and classes 10 and elements 1, all scaled by 10000; "p.note" gives
	 * (10 + 1) * 10000 = 110000 and "#main" gives 1000000.
	 */
	public long getWeight() {
		return (100L * this.idCount + 10L * this.attributeCount + this.elementCount) * 10000L;
	}

	public String getElementName() {
		return this.elementName;
	}

	public String getAttributeName() {
		return this.attributeName;
	}

	public String getAttributeValue() {
		return this.attributeValue;
	}

	public String getIDValue() {
		return this.idValue;
	}

	public String getPageRuleName() {
		return this.pageRuleName;
	}

	/**
	 * Overwrites any attribute already set but still increments the count, so two calls leave one
	 * class value with a weight of 20 * 10000.
	 */
	public void setSimpleClassSelector(String className) {
		this.attributeName = "class";
		this.attributeValue = className;
		++this.attributeCount;
	}

	@Override
	public String toString() {
		return "{ " + this.selector + " __ elem=" + this.elementName + " attr=" + this.attributeName + " val=" + this.attributeValue + " id=" + this.idValue + " page=" + this.pageRuleName + " }";
	}
}
