/*
 * Holds one CSS style property: its numeric id, the value as given, a cached resolved value, the
 * element that owns it and whether it came from a parent. The property is turned into RTF control
 * words. createProperty picks the FontValue or ColorAttribute subclass for certain ids and enters
 * fonts and colors into the document tables when the property is created. resolveValue calls
 * absolutize once and caches the result; absolutize folds lists, turns percentages into absolute
 * values against a reference property of the current element or the parent frame, and follows
 * aliases. Output starts at render, which picks one of three renderers by mode; all of them fall
 * back to renderRtfControls, a switch on the property id that checks the owner's element type
 * before writing. Private map helpers turn keyword text into control words, or into stacks of
 * word/parameter Pairs that are written in the order they were pushed.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.downcast.rtflib.list.ListLevel;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.locale.LocaleTable;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.PropertyTraits;
import de.lanrovia.util.style.val.CSSAliasValue;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSLengthValue;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSObjectValue;
import de.lanrovia.util.style.val.CSSPercentValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a normalized CSS style property value.
 * 
 * @see StyleProps
 */
public class RtfProperty
{
	/**
	 * Numeric key of the property. The render switches, the trait lookup in absolutize and the
	 * name lookups in error messages all work from it.
	 */
	private int          propertyId = 0;
	/**
	 * The value as supplied. The keyword-based renderers read this value through getStringValue
	 * rather than the resolved value.
	 */
	private CSSValue     value = null;
	/**
	 * Filled by resolveValue on first use. Null means not yet resolved, so setting it back to null
	 * makes the next access run absolutize again.
	 */
	protected CSSValue	absoluteValue = null;
	/**
	 * Element whose type decides which control words are written. It also performs the actual
	 * writes and receives all error messages.
	 */
	private Element2      owner = null;
	/**
	 * True when the property was taken from a parent element. toString marks such properties with
	 * an asterisk, and the inner table border cases skip them.
	 */
	private boolean      inherited = false;

	/**
	 * Builds a property that is set directly on owner. It gets the same subclass choice and table
	 * registration as createInherited.
	 */
	public static RtfProperty create(Element2 owner, int property_id, CSSValue value)
	{
		return createProperty(owner, property_id, value, false);
	}

	/**
	 * Same as create, except that the result is flagged as inherited.
	 */
	public static RtfProperty createInherited(Element2 owner, int property_id, CSSValue value)
	{
		return createProperty(owner, property_id, value, true);
	}
	
	/**
	 * Chooses the class by property id. Ids 1, 231 and 272 always become FontValue. The listed
	 * color ids become ColorAttribute when the value has type 7 or 5, and everything else becomes
	 * a plain RtfProperty. The table registrations below are side effects on the document that
	 * happen at creation, whether or not the property is ever rendered.
	 */
	private static RtfProperty createProperty(Element2 owner, int property_id, CSSValue value, boolean inherited)
	{
		RtfProperty rp = null;
		
		switch (property_id)
		{
			case 1 :
			case 231 :
			case 272 :
				rp = new FontValue(owner, property_id, value, inherited);
				// The early getFontId call is made only for value types 3, 5 and 8. A FontValue
				// built from any other value type skips it.
				if (value.getValueType() == 3 || value.getValueType() == 5 || value.getValueType() == 8)
					((FontValue) rp).getFontId(0); // enters the font into the table before output, as the colours below
				break;
			case 3 :
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 22 :
			case 23 :
			case 50 :
			case 83 :
			case 306 :
				// Type 7 is cast straight to CSSColorValue, so it is used and registered as it
				// stands.
				if (value.getValueType() == 7)
				{
					rp = new ColorAttribute(owner, property_id, (CSSColorValue) value, inherited);
					owner.getDocument().getColorTable().getOrAddColor((CSSColorValue) value);
					break;
				}
				else if (value.getValueType() == 5)
				{
					// A type 5 value is reparsed from its CSS text into a new color object. That
					// parsed color, not the original value, is stored in the property and added to
					// the color table.
					CSSColorValue v = CSSValue.createColor(value.toStringCSS());
					rp = new ColorAttribute(owner, property_id, v, inherited);
					owner.getDocument().getColorTable().getOrAddColor(v);
					break;
				}
				// A color id whose value is neither type 7 nor type 5 gets a plain RtfProperty,
				// and nothing is added to the color table.
				rp = new RtfProperty(owner, property_id, value, null, inherited);
				break;
			default :
				rp = new RtfProperty(owner, property_id, value, null, inherited);
				break;
		}
		
		return rp;
	}
	
	/**
	 * Copy constructor behind copyWithProperty. It takes the value, the cached absolute value and
	 * the inherited flag from other.
	 */
	private RtfProperty(Element2 owner, int property_id, RtfProperty other) {
		this(owner, property_id, other.getValue(), other.getAbsoluteValue(), other.isInherited());
	}
	
	/**
	 * Always returns a plain RtfProperty, even when this object is a FontValue or ColorAttribute.
	 * The cached resolved value is copied too, so the copy does not re-resolve against the new
	 * owner's context.
	 */
	public RtfProperty copyWithProperty(Element2 owner, int property_id) {
		return new RtfProperty(owner, property_id, this);
	}

	/**
	 * @return the absoluteValue
	 */
	public CSSValue getAbsoluteValue() {
		return absoluteValue;
	}
	
	/**
	 * Resolves lazily against the document's state stack and the owner's frame, then caches the
	 * result. Later calls return the cache even if that context has changed. If absolutize yields
	 * null, for example for an unresolvable type 13 percentage, the next call tries again.
	 */
	public CSSValue resolveValue() {
		if (absoluteValue == null) {
			absoluteValue = absolutize(getValue(), getDocument().getState(), getOwner().getFrame());
		}
		return absoluteValue;
	}

	/**
	 * @param absoluteValue the absoluteValue to set
	 */
	public final void setAbsoluteValue(CSSValue absoluteValue) {
		this.absoluteValue = absoluteValue;
	}

	
	/**
	 * Fallback used by absolutize when CSSProperties has no traits for the id. A single instance
	 * is shared by all properties.
	 */
	final static PropertyTraits defaultTraits = new PropertyTraits();
	
	/**
	 * Returns an absolute form of v. Literal types come back unchanged; lists are folded element
	 * by element; type 9 and type 13 percentages are computed from a reference property named by
	 * the traits; type 18 aliases take another property's resolved value from frame. Unsupported
	 * types are reported with code -118 and yield the current absoluteValue, which is null when
	 * this is called from resolveValue.
	 */
	public CSSValue absolutize(CSSValue v, PropertyStack propertyStack, StyleProps frame) {
		PropertyTraits pt = CSSProperties.getPropertyTraits(getPropertyId());
		// Starts as the cached value so that the error paths return whatever was cached before.
		CSSValue resolvedValue = absoluteValue;
		
		if (pt == null) {
			pt = defaultTraits;
		}
		
		switch (v.getValueType()) {
			// don't change literals and given absolute values
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 10 :
			case 11 :
			case 12 :
			case 14 :
			case 15 :
			case 16 :
			case 19 :
			case 20 :
				return v;
			
			// fold lists
			case 8 : {
				// Each element is resolved with the same stack and frame, so a list that holds
				// percentages comes back as a list of lengths. The original value field is not
				// changed.
				CSSListValue folded = CSSValue.createList();
				CSSListValue llv = (CSSListValue) v;
				for (int x = 0; x < llv.size(); ++x) {
					folded.add(absolutize((CSSValue) llv.get(x), propertyStack, frame));
				}
				resolvedValue = folded;
				break;
			}

			// percentage values
			case 9 :
				/*
				 * Note: the resolved value is always an absolute length
				 */
				if (pt.isPercentageParentRef()) {
					/*
					 * relative to the current element
					 */
					try {
						// Parent-ref traits take the reference from the element on top of the
						// state stack. The branch further down takes it from frame instead. If the
						// reference cannot be fetched or cast, 0 in unit 5 is used, so the
						// percentage resolves to a zero length.
						CSSLengthValue baseValue;
						try {
							baseValue = (CSSLengthValue) propertyStack.current().get(pt.getPercentageRef(getPropertyId())).resolveValue();
						}
						catch (Exception e) {
							baseValue = CSSValue.createLength(0.0, 5);
						}
						// Property 2 of the same element, together with the document's default
						// resolution, is passed as an extra reference. The result is always a
						// length in unit 5, whatever unit the base has.
						resolvedValue = CSSValue.createLength(
								v.getAsAbsoluteLength(
									5,
									baseValue,
									(CSSLengthValue) propertyStack.current().get(2).resolveValue(),
									getDocument().getDefaultResolution()),
								5);
					} catch (Exception e) {
						// On failure, resolvedValue keeps its previous content and the problem is
						// reported with code -15.
						reportError(-15, new Object[] { "-1- at absolutizing " + CSSProperties.translateToName(getPropertyId()) + " with value " + v.toString() + " with reference " + propertyStack.current().get(pt.getPercentageRef(getPropertyId())).resolveValue().toString()});
					}
					break;
				}
				/*
				 * relative to the parent element
				 */
				try {
					// Same computation as above, but both the reference property and property 2
					// come from the parent frame.
					CSSLengthValue baseValue;
					try {
						baseValue = (CSSLengthValue) frame.get(pt.getPercentageRef(getPropertyId())).resolveValue();
					} catch (Exception e) {
						baseValue = CSSValue.createLength(0.0, 5);
					}
					resolvedValue = CSSValue.createLength(
							v.getAsAbsoluteLength(
								5,
								baseValue,
								(CSSLengthValue) frame.get(2).resolveValue(),
								getDocument().getDefaultResolution()),
							5);
				} catch (Exception e) {
					// Prints the stack trace and reports code -15; resolvedValue keeps its
					// previous content.
					e.printStackTrace();
					reportError(-15, new Object[] { "-2- at absolutizing " + CSSProperties.translateToName(getPropertyId()) + " with value " + v + " with reference " + frame.get(pt.getPercentageRef(getPropertyId())).getValue().toString()});
				}
				break;
				
			// percentage values for numbers and ints
			case 13 : {
				// The base value decides the result type: a number (type 1) gives a number, an
				// integer (type 2) gives an integer, and a length (type 15) gives a length in the
				// base's unit.
				final int propRef = pt.getPercentageRef(getPropertyId());
				CSSValue percentValue = null;
				CSSValue baseValue;
				
				final CSSPercentValue pct = (CSSPercentValue) v;
				
				// Only the frame lookup is guarded. There a NullPointerException is treated as
				// having no base, which leads to the -118 report below.
				if (pt.isPercentageParentRef()) {
					// -> relative to current element
					baseValue = propertyStack.current().get(propRef).resolveValue();
				} else {
					// -> relative to parent element
					try {
						baseValue = frame.get(propRef).resolveValue();
					} catch (NullPointerException e) {
						baseValue = null;
					}
				}
					
				if (baseValue != null) {
					switch (baseValue.getValueType()) {
						// Worked example: a base of 12.0 with a factor of 0.25 gives the number
						// 3.0.
						case 1:
							percentValue = CSSValue.createNumber(
										baseValue.getAsNumber() * pct.getAsFactor());
							break;
						
						case 2:
							// Worked example: an integer base of 7 with a factor of 0.5 gives 3.5,
							// which Math.round turns into 4.
							percentValue = CSSValue.createInt(
									(int) Math.round(baseValue.getAsInteger() * pct.getAsFactor()));
							break;

						case 15:
							// The length is computed in the base's own unit, with the base as the
							// reference length and null for the other references.
							percentValue = CSSValue.createLength(
												v.getAsAbsoluteLength(baseValue.getUnit(), (CSSLengthValue) baseValue, null, null), baseValue.getUnit());
							break;
							
						// Any other base type cannot be scaled, so percentValue stays null.
						default:
							reportError(-118, new Object[] {
									CSSProperties.translateToName(getPropertyId()),
									getStringValue(), "Base value cannot be used for calculating percentages."});
							break;
					}
				} else {
					reportError(-118, new Object[] {
							CSSProperties.translateToName(getPropertyId()),
							getStringValue(), "Cannot determine base value to calculate percentage from."});
				}
				// percentValue is null on both error paths. Then the cache stays empty and
				// resolveValue tries again on its next call.
				resolvedValue = percentValue;
				break;
			}

			// aliases values
			case 18 :
				// Aliases are always read from the parent frame, never from the current element,
				// and the aliased property is resolved there.
				resolvedValue = frame.get(((CSSAliasValue) v).getAliasProperty()).resolveValue(); 
				break;

			// every other value type is reported
			default:
				// Reached by value types with no case above, for example type 17. The cached value
				// is returned unchanged.
				reportError(-118, new Object[] {
					CSSProperties.translateToName(getPropertyId()),
					getStringValue(), "cannot determine base value to inherit"});
				break;
		}
		
		return resolvedValue;
	}
	

	
	/**
	 * Creates a property.
	 * 
	 * @param owner         the element relating to the property, needed for error
	 *                      handling
	 * @param property_id   the id of the stylesheet property
	 * @param value         the value of the property
	 * @param absoluteValue the resolved value of the property, or null
	 * @param inherited     true if the property is inherited from a parent element
	 */
	protected RtfProperty(Element2 owner, int property_id, CSSValue value,
			CSSValue absoluteValue, boolean inherited) {
		// Stores the arguments as they are. Unlike createProperty, this constructor puts nothing
		// into the font or color tables.
		this.value = value;
		this.absoluteValue  = absoluteValue;
		this.owner          = owner;
		this.propertyId     = property_id;
		this.inherited      = inherited;
	}
	
	
	/**
	 * @return true, if this property contains a value of 'inherit'
	 */
	public boolean isInherit() {
		// Looks at the type of the original value, so the answer does not depend on resolution and
		// is correct before absolutize has run.
		return getValue().getValueType() == 20;
	}
	
	/**
	 * @return true, if this property is inherited from a parent element
	 */
	public boolean isInherited() {
	    return inherited;
	}
	
	/**
	 * Compares propertyId and value.
	 */
	@Override
	public boolean equals(Object o)
	{
	    // Two properties are equal when their ids match and their original values are equal;
	    // owners and resolved values are ignored. Any other object is compared by toString text,
	    // so a null argument throws NullPointerException.
	    if (o instanceof RtfProperty) {
	        RtfProperty p = (RtfProperty) o;
	        return p.getPropertyId() == getPropertyId() ? 
	        			p.getValue().equals(getValue()) :
	        			false;
	    }
	    else {
	        return toString().equals(o.toString());
	    }
	}
	
	/**
	 * @return the original input value of the property
	 */
	public CSSValue getValue() {
		return value;
	}
	
	/**
	 * @return the property id of this property
	 */
	public int getPropertyId() {
		return propertyId;
	}
	
	/**
	 * @return the name of the property
	 */
	public String getPropertyName() {
	    return CSSProperties.translateToName(getPropertyId());
	}	
	
	
	/**
	 * @return the element node which holds this property
	 */
	public Element2 getOwner()
	{
		return owner;
	}
	
	/**
	 * @return the document node to which the property belongs to
	 */
	public RtfDocument getDocument()
	{
		// Goes through the owner, so every method that needs the document requires a non-null
		// owner.
		return getOwner().getDocument();
	}

	/**
	 * @return the property value as string
	 */
	public String getStringValue()
	{
		// Reads the original value, so the keyword checks in the renderers see the text as
		// written, even after the value has been resolved.
		return getValue().getAsString();
	}

	/**
	 * @return the property value as int
	 */
	public int getIntValue()
	{
		// Resolves first. For an integer percentage this returns the already rounded result from
		// absolutize.
		return resolveValue().getAsInteger();
	}
	
	public boolean isBooleanTrue() {
		// Boolean.valueOf ignores case, so "TRUE" and "true" count as true. Every other text, such
		// as "yes" or "1", counts as false.
		return Boolean.valueOf(getStringValue()).equals(Boolean.TRUE);
	}
	
	/**
	 * Returns the property value as a number in a given unit.
	 * 
	 * @param unit unit to convert the value into
	 * @return the property value as a number
	 */
	public double getAbsoluteLength(int unit)
	{
	    // Converts the resolved value rather than the original, so percentages and aliases are
	    // already settled.
	    return resolveValue().getAsAbsoluteLength(unit);
	}

	/**
	 * Returns the property value as an angle.
	 * 
	 * @param unit unit to convert the value into
	 * @return the property value as an angle
	 */
	public double getAngle(int unit)
	{        
	    // Uses the resolved value as well. Case 299 uses this with unit 15.
	    return resolveValue().getAsAngle(unit);
	}

	public int getTwips()
	{
		// Unit 5 rounding is what most length-valued control words in renderRtfControls use.
		return getRoundedLength(5);
	}
	
	public int getRoundedLength(int unit)
	{
		// Math.round rounds halves upward: 14.5 gives 15 and -14.5 gives -14.
		return (int) Math.round(resolveValue().getAsAbsoluteLength(unit));
	}
	
	/**
	 * Returns the property value as an instance of CSSColorValue.
	 * 
	 * @return the property value as a color or null
	 */
	public CSSColorValue getColorValue()
	{
		// Returns null when the resolved value is not type 7. getColorIndex passes that null on to
		// indexOfColor.
		return (resolveValue().getValueType() == 7) ?
				(CSSColorValue) resolveValue() : null;
	}
	
	public int getColorIndex()
	{
		// Looks the color up in the document's color table. createProperty added type 7 and type 5
		// values of the listed color ids to that table when the property was created.
		return getDocument().getColorTable().indexOfColor(getColorValue());
	}
	
	/**
	 * Shorter version for throwing UnsupportedOperationExceptions.
	 */
	public int throwUnsupported()
	{
		// Never returns normally. The int return type lets it stand in a return statement, and the
		// message uses the runtime class name.
		throw new UnsupportedOperationException(
				"class " + getClass().getName() +
				" does not implement the " +
				new Exception().getStackTrace()[0].getMethodName() +
				"() method.");		
	}
	
	/*
	 * Some error handling utilities.
	 */
	
	private void reportError(int errorCode, Object[] params) {
	    // Every report in this class goes to the owner's message method with a numeric code and
	    // its parameters.
	    getOwner().message(errorCode, params);
	}
	
	private void warnUnsupported(String message)
	{
	    // Wraps free text in a one-element parameter array under code -120.
	    reportError(-120, new Object[] { message });
	}	

	/*
	 * Value mapping methods return appropriate RTF tokens resp. overwrite
	 * default behaviour.
	 */

	private int parseWordBreak(String prop) {
	    // Case-insensitive. An unknown value is reported with code -141 and treated as 0. Case 64
	    // writes the result as a parameter and also tests it against 0.
	    if (prop.equalsIgnoreCase("normal"))			return 0;
	    if (prop.equalsIgnoreCase("hyphenate"))			return 1;
	    reportError(-141, new Object[] {"word-break-inside", prop, "Using 'normal'."});
	    return 0;
	}
	
	private String mapTextTransform(String prop)
	{
		// Maps uppercase to caps and capitalize to scaps. For none, the returned text holds caps0
		// and scaps0 joined by a backslash, so that one writeControlWord call emits both. Any
		// other value is reported, and the word none is returned and written by case 47.
		if (prop.equalsIgnoreCase("uppercase"))
			return "caps";
		else if (prop.equalsIgnoreCase("none"))
			return "caps0\\scaps0";
		else if (prop.equalsIgnoreCase("capitalize"))
			return "scaps";
		else {
			reportError(-141, new Object[] { "text-transform", prop, "Skipped."});
			return "none";
		}
	}
	
	/**
	 * Returns the control word b with parameter "0" for normal, lighter and 100 to 600, and with a
	 * null parameter for bold, bolder and 700 to 900. Any other text, such as "650", gives an
	 * empty word and a null parameter, because numbers are matched as exact text.
	 */
	private Pair mapFontWeight(String weight)
	{
		Pair result;
		
		if (weight.equalsIgnoreCase("normal")  || weight.equalsIgnoreCase("lighter") ||
			weight.equalsIgnoreCase("100")     || weight.equalsIgnoreCase("200")     || 
			weight.equalsIgnoreCase("300")     || weight.equalsIgnoreCase("400")     ||
			weight.equalsIgnoreCase("500")     || weight.equalsIgnoreCase("600"))
			
			result = new Pair("b", "0");
		else if (weight.equalsIgnoreCase("bold")   || weight.equalsIgnoreCase("bolder") ||
				 weight.equalsIgnoreCase("700")    || weight.equalsIgnoreCase("800")    ||
				 weight.equalsIgnoreCase("900"))
			
			result = new Pair("b", null);
		else
			result = new Pair("", null);
			
		return result;
	}

	/**
	 * normal gives scaps with "0", small-caps gives scaps with a null parameter, and any other
	 * value gives an empty word.
	 */
	private Pair mapSmallCaps(String prop)
	{
		Pair result;
		
		if (prop.equalsIgnoreCase("normal"))
			result = new Pair("scaps", "0");
		else if (prop.equalsIgnoreCase("small-caps"))
			result = new Pair("scaps", null);
		else
			result = new Pair("", null);
		
		return result;
	}
	
	/* Alignment settings for table cell content, sections and inline or
	 * paragraph content.
	 */
	private Stack mapVerticalAlign(Element2 owner, CSSValue prop)
	{
		// Callers write the stack from index 0 upward, so the order of the pushes is the order of
		// the output.
		Stack rtfControls = new Stack();
		String propVal = prop.getAsString();
		
		// Table cells get clvertalt, clvertalc or clvertalb. An unknown value is reported, and
		// clvertalt is still pushed.
		if (owner instanceof TableCell2) {
			if (propVal.equalsIgnoreCase("top"))
				rtfControls.push(new Pair("clvertalt", null));
			else if (propVal.equalsIgnoreCase("middle"))
				rtfControls.push(new Pair("clvertalc", null));
			else if (propVal.equalsIgnoreCase("bottom"))
				rtfControls.push(new Pair("clvertalb", null));
			else {
				rtfControls.push(new Pair("clvertalt", null));
				reportError(-141, new Object[] {"vertical-align (cell)", propVal, "Skipped."});
			}
		} else if (owner instanceof Section || owner instanceof SectionBreak) {
			// Sections and section breaks get the vertalt, vertalc or vertalb words. An unknown
			// value is reported after the fallback word has been pushed.
			if (propVal.equalsIgnoreCase("top"))
				rtfControls.push(new Pair("vertalt", null));
			else if (propVal.equalsIgnoreCase("middle"))
				rtfControls.push(new Pair("vertalc", null));
			else if (propVal.equalsIgnoreCase("bottom"))
				rtfControls.push(new Pair("vertalb", null));
			else {
				rtfControls.push(new Pair("clvertalt", null));
				reportError(-141, new Object[] {"vertical-align (part)", propVal, "Skipped."});
			}			
				
		} else if (owner instanceof Inline || owner instanceof SelectorStyle || owner instanceof Paragraph) {

			// length values raise or lower the text
			if (prop.getValueType() != 5) {
				try {
					// Worked examples: 3.4 rounds to 3 and pushes up 3; -2.6 rounds to -3 and
					// pushes dn 3; 0.3 rounds to 0 and is treated as baseline.
					final int shift = (int) Math.round(prop.getAsAbsoluteLength(9));
					if (shift != 0) {
						if (shift > 0) {
							propVal = "super";
							rtfControls.push(new Pair("up", Integer.toString(shift)));
						}
						else {
							propVal = "sub";
							rtfControls.push(new Pair("dn", Integer.toString(-shift)));
						}
						// Returns at once, so no keyword words are added after a raise or a
						// lowering.
						return rtfControls;
					}
					else {
						propVal = "baseline";
					}
				}
				catch (Exception e) {
				}
			}
			
			if (propVal.equalsIgnoreCase("baseline")) {
				// Baseline resets all three settings: nosupersub, then up 0 and dn 0. Owners
				// outside the three families get an empty stack.
				rtfControls = new Stack();
				rtfControls.push(new Pair("nosupersub", null));						
				rtfControls.push(new Pair("up", "0"));
				rtfControls.push(new Pair("dn", "0"));
			}
			else if (propVal.equalsIgnoreCase("sub")) {
				rtfControls.push(new Pair("sub", null));
			}
			else if (propVal.equalsIgnoreCase("super")) {
				rtfControls.push(new Pair("super", null));
			}
			else {
				// Unknown inline keywords are reported, and nothing is pushed for them.
				reportError(-141,
						new Object[] { "vertical-align (inline)", propVal, "Skipped." });
			}
		}

		return rtfControls;
	}

	/* Line spacing property as necessary for RTF
	 */
	private Stack mapLineSpacing()
	{
		// Three outcomes are possible: an empty stack, proportional spacing with slmult 1, or
		// exact spacing with slmult 0 and a positive or negative sl value.
		final Stack result = new Stack();
		
		final CSSValue literalValue = getValue();		
		final CSSValue resolvedValue = resolveValue();

		if (resolvedValue.getValueType() == 5)
		{
			// normal gives an empty stack. Any other type 5 text also ends up empty, through the
			// final return.
			if (resolvedValue.getAsString().equalsIgnoreCase("normal"))
				return result;
		}
		else if (resolvedValue.getValueType() == 1 ||
				 resolvedValue.getValueType() == 2)
		{
			// CSS float value -> RTF: factor and multiplier
			// 1.0 -> "sl240 slmult1", 1.5 -> "sl360 slmult1", ...
			final long factor = Math.round(resolvedValue.getAsNumber() * 240.0);
			
			// An integer value works the same way: 2 gives sl 480 with slmult 1, and 1.25 gives sl
			// 300.
			result.push(new Pair("sl", Long.toString(factor)));
			result.push(new Pair("slmult", "1"));
			return result;
		}
		else
		{
			// Positive exact spacing is used when the input was relative, or when the frame's
			// property 282 is anything other than block-line-height; its default is
			// inline-line-height. Only absolute input together with block-line-height gets past
			// this test.
			if (literalValue.isRelative() || !getOwner().getFrame().getStringOr(282, "inline-line-height").equalsIgnoreCase("block-line-height")) {
				// exact line spacing in twips -> "slN slmult0" 
				result.push(new Pair("sl", Long.toString(getTwips())));
				result.push(new Pair("slmult", "0"));
				return result;
			}
			
			// Worked example: a resolved length of 360 twips gives sl -360 with slmult 0. Resolved
			// values that are not lengths leave the stack empty.
			if (resolvedValue.isLength()) {
				/*
				 * Negative RTF spacing value.
				 */
				result.push(new Pair("sl", Long.toString(-getTwips())));
				result.push(new Pair("slmult", "0"));
				return result;
			}
		}
			
		return result;
	}
	
	/**
	 * Maps numbering formats to RTF numbering formats
	 * @return the RTF numbering control word
	 */
	public String mapNumbering()
	{
		// Trims and lowercases the original text first, so " Upper-Roman " gives ftnnruc. Cases
		// 232 and 256 add the prefixes s, a or sa to the result.
		final String fmt = getStringValue().trim().toLowerCase();
		
		if (fmt.equalsIgnoreCase("decimal"))			return "ftnnar";
		else if (fmt.equalsIgnoreCase("disc"))			return "ftnncnum";
		else if (fmt.equalsIgnoreCase("circle"))		return "ftnncnum";
		
		else if (fmt.equalsIgnoreCase("lower-roman"))	return "ftnnrlc";
		else if (fmt.equalsIgnoreCase("upper-roman"))	return "ftnnruc";
		
		else if (fmt.equalsIgnoreCase("lower-greek"))	return "ftnnalc";
		else if (fmt.equalsIgnoreCase("lower-alpha"))	return "ftnnalc";
		else if (fmt.equalsIgnoreCase("lower-latin"))	return "ftnnalc";
		
		else if (fmt.equalsIgnoreCase("upper-alpha"))	return "ftnnauc";
		else if (fmt.equalsIgnoreCase("upper-latin"))	return "ftnnauc";
		
		else if (fmt.equalsIgnoreCase("chicago"))		return "ftnnchi";
		
		else if (fmt.equalsIgnoreCase("footnotes"))		return "ftnnchi";
		
		else
		{
			// The warning always names property 232, whichever id called the method, and decimal
			// is used instead.
			warnUnsupported("property '" + CSSProperties.translateToName(232) +
					"': value '" + fmt + "' not supported, using 'decimal' instead.");
			return "ftnnar";
		}
	}
	
	private Pair mapFontStyle(String prop) {
		
		Pair result;
		
		// normal and unknown values give i with "0". italic gives i with a null parameter. oblique
		// gives the same as italic, but also produces a warning.
		if (prop.equalsIgnoreCase("normal"))
			result = new Pair("i", "0");
		else if (prop.equalsIgnoreCase("italic"))
			result = new Pair("i", null);
		else if (prop.equalsIgnoreCase("oblique")) {
			warnUnsupported("font-style: 'oblique' not supported, using 'italic'");
			result = new Pair("i", null);
		}
		else {
			result = new Pair("i", "0");
		}
		
		return result;
	}

	/*
	 * Maps text-align to the RTF paragraph alignment control word.
	 */
	private static String mapAlignment(String alignment)
	{
		
		String val;
		
		// left and start give ql, right and end give qr, and center and justify give qc and qj.
		// Any other value also gives ql, with no report.
		if (alignment.equalsIgnoreCase("left") ||
			alignment.equalsIgnoreCase("start"))
			val = "ql";
		else if (alignment.equalsIgnoreCase("right") ||
				alignment.equalsIgnoreCase("end"))
				val = "qr";
		else if (alignment.equalsIgnoreCase("center"))
			val = "qc";
		else if (alignment.equalsIgnoreCase("justify"))
			val = "qj";
		else
			val = "ql";
		
		return val;
	}
	
	/**
	 * Produces tab position values.
	 * 
	 * @param prop  list of tab stop definitions
	 * @param props the current paragraph style
	 * @return the RTF control words for the tab stops
	 */
	private Stack mapTabStops(CSSListValue prop, StyleProps props)
	{
		// Each entry of prop is itself a list: a length sets the position, and keywords set the
		// alignment, the leader or a bar. Entries that end up without a valid position produce no
		// output.
		Stack result = new Stack();
		
		String tabType = null, tabLead = null;
		// Declared outside the loop but reset for every entry below, so a stop inherits nothing
		// from the one before it.
		long tabPos = Long.MIN_VALUE;
		
		// Type, leader, position and tabKind are reset per item, so a later stop keeps no settings
		// from an earlier one.
		for (int i = 0; i < prop.size(); i++)
		{
			// set alignment, leader and position
			CSSListValue item = (CSSListValue) prop.get(i);
			
			String tabKind = "tx"; // plain tab if not superseded by a bar
			tabType = null;
			tabLead = null;
			tabPos = Long.MIN_VALUE;
			
			for (int j = 0; j < item.size(); j++)
			{
				CSSValue val = (CSSValue) item.get(j);
				
				switch (val.getValueType())
				{
					// The position is the indent from props id 252, plus the frame's rounded id
					// 36, plus the length truncated to whole twips. For example, 360.0 + 720 +
					// 1440.7 gives 360 + 720 + 1440 = 2520.
					case 15 :
						// add indent and left margin
						tabPos = (int) Math.round(
								 	props.get(252).getAbsoluteLength(5) +
								 	getOwner().getFrame().getRoundedInt(36) +
								 	(int) val.getAsAbsoluteLength(5));
						break;
								
					case 3 :
					case 5 :
						String str = val.getAsString();
						
						// blank has no effect. left resets the alignment to the default plain tab.
						// Unknown keywords are ignored without a report.
						if (str.equalsIgnoreCase("blank"));
						// tabs
						else if (str.equalsIgnoreCase("left"))
							tabType = null;
						else if (str.equalsIgnoreCase("center"))
							tabType = "tqc";
						else if (str.equalsIgnoreCase("right"))
							tabType = "tqr";
						else if (str.equalsIgnoreCase("decimal"))
							tabType = "tqdec";
						// tab leaders
						else if (str.equalsIgnoreCase("dotted"))
							tabLead = "tldot";
						else if (str.equalsIgnoreCase("middle-dotted"))
							tabLead = "tlmdot";
						else if (str.equalsIgnoreCase("lined"))
							tabLead = "tlul";
						else if (str.equalsIgnoreCase("dashed"))
							tabLead = "tlhyph";
						else if (str.equalsIgnoreCase("thick"))
							tabLead = "tlth";
						else if (str.equalsIgnoreCase("double-dashed"))
							tabLead = "tleq";
						// tab bar
						else if (str.equalsIgnoreCase("bar"))
							tabKind = "tb";
						break;
						
					default :
						// Any value that is neither a length nor a keyword clears the position, so
						// the entry is dropped unless a later length in the same entry sets it
						// again.
						reportError(-141, new Object[] {
								CSSProperties.translateToName(215),
								val.toString(), "must be absolute length value"
						});
						tabPos = Long.MIN_VALUE;
						break;
				}
			}

			if (tabPos == Long.MIN_VALUE)
				continue;
			
			// Each stop is written as optional alignment, then optional leader, each with an empty
			// parameter, then tx or tb with the position.
			if (tabType != null)
				result.push(new Pair(tabType, ""));
			if (tabLead != null)
				result.push(new Pair(tabLead, ""));
			result.push(new Pair(tabKind, Integer.toString((int) tabPos)));
		}
		
		return result;
	}

	/** splits a string into words at spaces */
	public static Vector splitWords(String str) {
		// Collapses runs of whitespace and splits on single spaces. An empty or blank string gives
		// an empty Vector, and a null string throws NullPointerException from trim.
		Vector result = new Vector();
		str = Utility.collapseWhitespace(str.trim());
		final StringTokenizer tk = new StringTokenizer(str, " ", false);
		
		while (tk.hasMoreTokens()) {
			final String tmp = tk.nextToken().trim();
			result.addElement(tmp);
		}
		
		return result;
	}
	
	/** translate css layout of underline and stroke to rtf styles **/
	private Pair mapUnderline(String s)
	{
		
		// null and none both switch underlining off with ul 0.
		if (s == null)
			return new Pair("ul", "0");
		
		Pair r=null;
		// thick anywhere in the text inserts th, so "thick dotted" gives ulthd and "thick double"
		// gives ulthdb.
		boolean f = (s.indexOf("thick") >= 0);
		String ulth = "ul"+(f ? "th" : "");
		
		if(s.trim().equalsIgnoreCase("none"))			
			r = new Pair ("ul", "0");
		else if (s.trim().indexOf("solid")>=0)
			r = new Pair(ulth+"", "1");
		else if (s.trim().indexOf("double") >= 0)
			r = new Pair(ulth+"db", null);			
		else if (s.trim().indexOf("dotted")>=0)
			r = new Pair(ulth+"d", null);
		else if (s.trim().indexOf("dashed")>=0)
			r = new Pair(ulth+"dash", null);
		else if (s.trim().indexOf("dot-dash")>=0)
			r = new Pair(ulth+"dashd", null);
		else if (s.trim().indexOf("dot-dot-dash")>=0)
			r = new Pair(ulth+"dashdd", null);
		else if (s.trim().indexOf("wave")>=0)
			r = new Pair(ulth+"wave", null);
		else  // solid is default, if type not found
			r = new Pair(ulth+"", "1");
		
		return r;
	}
	
	private Pair mapStrike(String s)
	{
		// Compares the whole trimmed text, ignoring case. double gives striked 1. Anything else
		// except none gives strike 1.
		if (s == null)
			return new Pair("strike", "0");
		
		Pair r = null;	
		if(s.trim().equalsIgnoreCase("none"))			
			r = new Pair("strike", "0");
		else if (s.trim().equalsIgnoreCase("solid"))
			r = new Pair("strike", "1");
		else if (s.trim().equalsIgnoreCase("double"))
			r = new Pair("striked", "1");
		else  // solid is default, if type not found
			r = new Pair("strike", "1");
		
		return r;
	}
	
	
	private Pair mapWordUnderline(String s) {
		// Only skip-white-space gives ulw. Everything else, including null, gives null, and case
		// 61 writes nothing for null.
		if (s == null)
			return null;
        else if (s.trim().equalsIgnoreCase("skip-white-space"))
        	return new Pair("ulw", null);
        else
        	return null;
	}

		
	private Stack mapTextDecoration(String s)
	{
		Stack rtfControls = new Stack();
		// Each whitespace-separated token adds its own Pairs in order. Tokens that match nothing
		// are dropped without a report, and overline only produces a warning.
		StringTokenizer tok = new StringTokenizer(Utility.collapseWhitespace(s.trim()), " ", false);
		String tok2;
		
		while (tok.hasMoreTokens())
		{
			tok2 = tok.nextToken();
			
			if (tok2.equalsIgnoreCase("underline"))
				rtfControls.push(new Pair("ul", null));
			else if (tok2.equalsIgnoreCase("overline"))
				warnUnsupported("text-decoration value '" + tok2 + "' not supported, skipped");
			else if (tok2.equalsIgnoreCase("line-through"))
				rtfControls.push(new Pair("strike", null));
			else if (tok2.equalsIgnoreCase("blink"))
				rtfControls.push(new Pair("animtext", IntBox.getCached(2).toString()));
			// remove all styles
			else if (tok2.equalsIgnoreCase("none")) {
				// none switches off all six effects that this method can switch on.
				rtfControls.push(new Pair("ul", "0"));
				rtfControls.push(new Pair("strike", "0"));
				rtfControls.push(new Pair("embo", "0"));
				rtfControls.push(new Pair("impr", "0"));
				rtfControls.push(new Pair("outl", "0"));
				rtfControls.push(new Pair("shad", "0"));
			}
			else if (tok2.equalsIgnoreCase(CSSProperties.translateToName(87)))
				rtfControls.push(new Pair("embo", null));
			else if (tok2.equalsIgnoreCase(CSSProperties.translateToName(86)))
				rtfControls.push(new Pair("impr", null));
			else if (tok2.equalsIgnoreCase(CSSProperties.translateToName(89)))
				rtfControls.push(new Pair("outl", null));
			else if (tok2.equalsIgnoreCase(CSSProperties.translateToName(88)))
				rtfControls.push(new Pair ("shad", null));
		}
		
		return rtfControls;
	}

	/**
	 * Maps border styles to RTF control words.
	 */
	private String mapBorderStyle(String value)
	{
		String result;
		
		// hidden and none map to different words. Any unknown style falls back to brdrs.
		if (value.equalsIgnoreCase("hidden"))
			result = "brdrnone";
		else if (value.equalsIgnoreCase("none"))
			result = "brdrnil";
		else if (value.equalsIgnoreCase("dotted"))
			result = "brdrdot"; 
		else if (value.equalsIgnoreCase("dashed"))
			result = "brdrdash";
		else if (value.equalsIgnoreCase("solid"))
			result = "brdrs";
		else if (value.equalsIgnoreCase("double"))
			result = "brdrdb";
		else if (value.equalsIgnoreCase("groove"))
			result = "brdrengrave";
		else if (value.equalsIgnoreCase("ridge"))
			result = "brdremboss";
		else if (value.equalsIgnoreCase("inset"))
			result = "brdrinset";
		else if (value.equalsIgnoreCase("outset"))
			result = "brdroutset";
		else // unknown border type
			result = "brdrs";
		
		return result;
	}

	private int getSpacingTwips()
	{
		// Compares the original text with normal, ignoring case, and then returns 0. Otherwise it
		// returns the resolved length rounded in unit 5.
		if (getStringValue().equalsIgnoreCase("normal")) {
		    return 0;
		}
		else
		    return getRoundedLength(5);
	}
	
	/*
	 * RTF rendering
	 */

	/**
	 * Generic entry point for rendering - percolates to the specific rendering
	 * methods.
	 * 
	 * @param out            output stream
	 * @param mode           selects rendering mode for property at hand
	 * @param paragraphStyle the current paragraph style
	 * @param frameStyle     the frame style of the current paragraph's container
	 * @throws UpcastException 
	 */
	public void render(Writer out, int mode, StyleProps paragraphStyle, StyleProps frameStyle) throws UpcastException {
		// Mode 0 goes to renderPassthrough, 1 to renderProperty and 2 to renderCharacterProps. An
		// unknown mode is reported with code -1 and nothing is written. IOException is wrapped in
		// UpcastException.
		try {
			switch (mode) {
				case 0:
					renderPassthrough(out, paragraphStyle, frameStyle);
					break;
					
				case 1:
					renderProperty(out, paragraphStyle, frameStyle);
					break;
					
				case 2:
					renderCharacterProps(out, paragraphStyle, frameStyle);
					break;
					
				default:
					reportError(-1, new Object[] {
							"unknown render mode: " + mode});
					break;
			}
		}
		catch (IOException e) {
			throw new UpcastException(e);
		}
	}
	
	/**
	 * Default rendering method for properties.
	 * 
	 * @param out the output writer
	 * @param paragraphStyle the current paragraph style
	 * @param frameStyle the frame style of the current paragraph's container
	 */
	public void renderProperty(Writer out, StyleProps paragraphStyle, StyleProps frameStyle) throws IOException, UpcastException {
        final Element2 owner = getOwner();
        
		// Handles a few ids itself and forwards every other id to renderRtfControls. Id 231 writes
		// nothing in this mode, so the deff case in renderRtfControls is reached only through
		// modes 0 and 2.
		switch (getPropertyId()) {
		    case 4:
		        // isBooleanTrue decides, so any text other than true, in any case, writes nothing.
		        if (isBooleanTrue())
		            owner.writeControlWord(out, "additive");
		        break;		    
		    case 231 :
		    	// do nothing
		        break;
		    case 287:
		        // hide gives shidden and hide-dropdown gives ssemihidden. Other values write
		        // nothing.
		        final String visibility = getStringValue();
		        
		        if (visibility.equalsIgnoreCase("hide"))
		            owner.writeControlWord(out, "shidden");
		        else if (visibility.equalsIgnoreCase("hide-dropdown"))
		            owner.writeControlWord(out, "ssemihidden");
		        break;

		    case 325:
		    	// sqformat is written only for primary, compared ignoring case.
		    	if (getStringValue().equalsIgnoreCase("primary"))
		    		owner.writeControlWord(out, "sqformat");
		    	break;
		    case 326:
		    	// auto writes nothing. Any other value is resolved to an integer and written as
		    	// spriority.
		    	if (!getStringValue().equalsIgnoreCase("auto"))
		    		owner.writeControlLong(out, "spriority", getIntValue());
		    	break;
		    	
			default:
				renderRtfControls(out, paragraphStyle, frameStyle);
				break;
		}
	}
	
	/**
	 * Default rendering method for character-props.
	 * 
	 * @param out the output writer
	 * @param paragraphStyle the current paragraph style
	 * @param frameStyle the frame style of the current paragraph's container
	 */
	public void renderCharacterProps(Writer out, StyleProps paragraphStyle, StyleProps frameStyle) throws IOException, UpcastException {
		// In character mode, id 1 writes only the f word. The loch, dbch and hich words and the
		// markUsed call of renderRtfControls are left out.
		switch (getPropertyId()) {
		    // render default character font only
			case 1:
				// The cast relies on createProperty having built a FontValue for id 1.
				getOwner().writeControlLong(out, "f", ((FontValue) this).getFontId(0)); // Font-ID
				break;
				
		    // render all others
			default:
				renderRtfControls(out, paragraphStyle, frameStyle);
				break;
		}
	}
	
	/**
	 * Default rendering method for document-wide properties.
	 * 
	 * @param out the output writer
	 * @param paragraphStyle the current paragraph style
	 * @param frameStyle the frame style of the current paragraph's container
	 */
	public void renderPassthrough(Writer out, StyleProps paragraphStyle, StyleProps frameStyle) throws IOException, UpcastException {
		// The switch has only a default case, so every id is forwarded.
		switch (getPropertyId()) {
			default:
				renderRtfControls(out, paragraphStyle, frameStyle);
				return;
		}
	}
	
	/**
	 * Writes the RTF for one property by id; ids without a case write nothing. props is the
	 * paragraph style and can be updated here, as in case 2. frameProps supplies border styles and
	 * float, which decide whether some words are written at all.
	 */
	public void renderRtfControls(Writer out, StyleProps props, StyleProps frameProps) throws IOException, UpcastException {
        final Element2 owner = getOwner();
        
		switch (propertyId) {
			case 1 :
				// Marks the font as used first. The same font id then follows each of loch, dbch
				// and hich as af, and finally f.
				getOwner().getDocument().getFontTable().markUsed(((FontValue) this).getFontId(0));

				owner.writeControlWord(out, "loch");
				owner.writeControlLong(out, "af", ((FontValue) this).getFontId(0)); // Font-ID
				owner.writeControlWord(out, "dbch");
				owner.writeControlLong(out, "af", ((FontValue) this).getFontId(0)); // Font-ID
				owner.writeControlWord(out, "hich");
				owner.writeControlLong(out, "af", ((FontValue) this).getFontId(0)); // Font-ID
				
				owner.writeControlLong(out, "f", ((FontValue) this).getFontId(0)); // Font-ID
				break;

			case 2 :
				// fs takes the length rounded in unit 9. The resolved value is then stored in
				// props under id 2; absolutize reads id 2 as its extra reference when it resolves
				// type 9 percentages.
				owner.writeControlLong(out, "fs", getRoundedLength(9));
				props.setProperty(getPropertyId(), resolveValue());
				break;

			case 3 :
				// Writes the color table index of the resolved color.
				owner.writeControlLong(out, "cf", getColorIndex());
				break;

			case 5 :
				// Writes the original text through the owner's writeNamedText with the limit value
				// 256.
				owner.writeNamedText(out, getStringValue(), 256);
				break;
			
			/*
			 * border widths, skipped for hidden or missing border styles
			 */	
			case 8:
			   	// The width is written only when the frame's style for the same side, id 16 for
			   	// width id 8, is neither hidden nor none. A missing style counts as none, so a
			   	// width with no style writes nothing.
			   	if (!(frameProps.getStringOr(16, "none").equalsIgnoreCase("hidden") ||
			   		  frameProps.getStringOr(16, "none").equalsIgnoreCase("none")))
			   	{
			   		long borderWidth = getTwips();
			   		// wide borders are written as thick borders of half width, at most 75 twips
			   		if (borderWidth > 75) {
			   			// Worked examples: 120 twips writes brdrw 60 plus brdrth; 200 halves to
			   			// 100, which is capped at 75 plus brdrth; 60 writes brdrw 60 only.
			   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
			   			owner.writeControlWord(out, "brdrth");
			   		} else {
			   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
			   		}
			   	}
			   	break;
			case 9:
			   	// Same rule as id 8, but guarded by frame style id 17.
			   	if (!(frameProps.getStringOr(17, "none").equalsIgnoreCase("hidden") ||
			   		  frameProps.getStringOr(17, "none").equalsIgnoreCase("none")))
			   	{
			   		long borderWidth = getTwips();
			   		if (borderWidth > 75) {
			   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
			   			owner.writeControlWord(out, "brdrth");
			   		} else {
			   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
			   		}
			   	}
			   	break;
			case 10:
			   	// Same rule, guarded by frame style id 18.
			   	if (!(frameProps.getStringOr(18, "none").equalsIgnoreCase("hidden") ||
			   		  frameProps.getStringOr(18, "none").equalsIgnoreCase("none")))
			   	{
			   		long borderWidth = getTwips();
			   		if (borderWidth > 75) {
			   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
			   			owner.writeControlWord(out, "brdrth");
			   		} else {
			   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
			   		}
			   	}
			   	break;
			case 11:
			   	// Same rule, guarded by frame style id 19.
			   	if (!(frameProps.getStringOr(19, "none").equalsIgnoreCase("hidden") ||
			   		  frameProps.getStringOr(19, "none").equalsIgnoreCase("none")))
			   	{
			   		long borderWidth = getTwips();
			   		if (borderWidth > 75) {
			   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
			   			owner.writeControlWord(out, "brdrth");
			   		} else {
			   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
			   		}
			   	}
			   	break;

			/*
			 * border colors
			 */
			case 12:
			   	// Colors are skipped only when the matching style is none. Unlike widths, a hidden
			   	// style still gets its brdrcf.
			   	if (!frameProps.getStringOr(16, "none").equalsIgnoreCase("none"))
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;
			case 13:
			   	if (!frameProps.getStringOr(17, "none").equalsIgnoreCase("none"))
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;
			case 14:
			   	if (!frameProps.getStringOr(18, "none").equalsIgnoreCase("none"))
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;
			case 15:
			   	if (!frameProps.getStringOr(19, "none").equalsIgnoreCase("none"))
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;

			/*
			 * border styles
			 */
			case 16:
			    // The owner type picks the side word: trbrdr words for table groups and rows,
			    // clbrdr for cells, pgbrdr for sections, brdr for paragraphs and block selectors
			    // (display type 1), and chbrdr for inline owners and display type 2. The mapped
			    // style word always follows the side word. Other owners write nothing.
			    if (owner instanceof TableGroup || owner instanceof TableRow )
			    {
			    	owner.writeControlWord(out, "trbrdrt");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }	
			    else if (owner instanceof TableCell2)
			    {
			    	owner.writeControlWord(out, "clbrdrt");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
			    {
		    		owner.writeControlWord(out, "pgbrdrt");
		    		owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Paragraph || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)) 
			    {
			    	owner.writeControlWord(out, "brdrt");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    } 
			    else if (owner instanceof Inline || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2))
			    {
			    	// Inline owners write chbrdr for every side, so the last side written sets the
			    	// single character border.
			    	owner.writeControlWord(out, "chbrdr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 17:
			    // Same owner dispatch as id 16, for the right side.
			    if (owner instanceof TableGroup || owner instanceof TableRow )
			    {
			    	owner.writeControlWord(out, "trbrdrr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }	
			    else if (owner instanceof TableCell2)
			    {
			    	owner.writeControlWord(out, "clbrdrr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
			    {
		    		owner.writeControlWord(out, "pgbrdrr");
		    		owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Paragraph || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)) 
			    {
			    	owner.writeControlWord(out, "brdrr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    } 
			    else if (owner instanceof Inline || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2))
			    {
			    	owner.writeControlWord(out, "chbrdr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 18:
			    // Same owner dispatch, for the bottom side.
			    if (owner instanceof TableGroup || owner instanceof TableRow )
			    {
			    	owner.writeControlWord(out, "trbrdrb");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }	
			    else if (owner instanceof TableCell2)
			    {
			    	owner.writeControlWord(out, "clbrdrb");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
			    {
		    		owner.writeControlWord(out, "pgbrdrb");
		    		owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Paragraph || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)) 
			    {
			    	owner.writeControlWord(out, "brdrb");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    } 
			    else if (owner instanceof Inline || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2))
			    {
			    	owner.writeControlWord(out, "chbrdr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 19:
			    // Same owner dispatch, for the left side.
			    if (owner instanceof TableGroup || owner instanceof TableRow )
			    {
			    	owner.writeControlWord(out, "trbrdrl");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }	
			    else if (owner instanceof TableCell2)
			    {
			    	owner.writeControlWord(out, "clbrdrl");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
			    {
		    		owner.writeControlWord(out, "pgbrdrl");
		    		owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    else if (owner instanceof Paragraph || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)) 
			    {
			    	owner.writeControlWord(out, "brdrl");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    } 
			    else if (owner instanceof Inline || (owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2))
			    {
			    	owner.writeControlWord(out, "chbrdr");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 20:
	 			// The inner horizontal and vertical borders below are written only when they are
	 			// set directly on a table group or row, not inherited.
	 			if ((owner instanceof TableGroup || owner instanceof TableRow) && !isInherited()) // only direct table and row borders
	 			{
			    	owner.writeControlWord(out, "trbrdrh");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 21:
	 			if ((owner instanceof TableGroup || owner instanceof TableRow) && !isInherited()) // only direct table and row borders
	 			{
			    	owner.writeControlWord(out, "trbrdrv");
			    	owner.writeControlWord(out, mapBorderStyle(getStringValue()));
			    }
			    break;
			case 22:
			   	// The color is written only when the frame's id 20 style is not none and that
			   	// style property is not inherited.
			   	if (!frameProps.getStringOr(20, "none").equalsIgnoreCase("none") && !frameProps.get(20).isInherited())
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;
			case 23:
			   	if (!frameProps.getStringOr(21, "none").equalsIgnoreCase("none") && !frameProps.get(21).isInherited())
			    	owner.writeControlLong(out, "brdrcf", getColorIndex());
			   	break;
			case 24:
			    // Widths 24 and 25 follow the same halving and capping rule, guarded by frame
			    // styles 20 and 21.
			    if (!(frameProps.getStringOr(20, "none").equalsIgnoreCase("hidden") ||
			    	  frameProps.getStringOr(20, "none").equalsIgnoreCase("none")))
			    {
			    		long borderWidth = getTwips();
				   		if (borderWidth > 75) {
				   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
				   			owner.writeControlWord(out, "brdrth");
				   		} else {
				   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
				   		}
			    }
			    break;
			case 25:
			   	if (!(frameProps.getStringOr(21, "none").equalsIgnoreCase("hidden") ||
				   		  frameProps.getStringOr(21, "none").equalsIgnoreCase("none")))
			   	{
			   		long borderWidth = getTwips();
			   		if (borderWidth > 75) {
			   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
			   			owner.writeControlWord(out, "brdrth");
			   		} else {
			   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
			   		}
			   	}
			   	break;

			case 26 :
			    owner.writeControlWord(out, mapAlignment(getStringValue()));
				break;

			case 27:
				// The first-line indent is written as signed twips, so a negative value gives a
				// hanging indent parameter.
				owner.writeControlLong(out, "fi", getTwips());
				break;

			case 28: {
				// The resolved value must be a CSSObjectValue that wraps a ListItem. ls is
				// one-based, so override 0 writes ls 1. ilvl takes the spec level when the item
				// has a level override.
				final ListItem item = (ListItem) ((CSSObjectValue) resolveValue()).getAsObject();
				owner.writeControlLong(out, "ls", item.getOverride() + 1);
				owner.writeControlLong(out, "ilvl", item.isLevelOverride() ? item.getSpecLevel() : item.getLevel());
				break;
			}

			case 34:
				// Only paragraphs and selector styles get absw, whatever the selector's display
				// type.
				if (owner instanceof Paragraph || owner instanceof SelectorStyle)
					owner.writeControlLong(out, "absw", getTwips());
				break;
				
			case 35:
				if (owner instanceof Paragraph || owner instanceof SelectorStyle)
					owner.writeControlLong(out, "absh", getTwips());
				break;
				
			case 36:
				// Type 20 values write nothing. Documents get margl and sections marglsxn. Table
				// cells get nothing. Other owners get li plus the indent id 252 from props, so id
				// 252 at 360 with this value at 720 writes li 1080.
				if (!isInherit()) {
					if (owner instanceof RtfDocument)
					    owner.writeControlLong(out, "margl", getTwips());
					else if (owner instanceof Section || owner instanceof SectionBreak)
						owner.writeControlLong(out, "marglsxn", getTwips());
					else if (owner instanceof TableElement) {
						// A table with float none or left writes trleft as indent plus margin.
						// center or right writes tdfrmtxtLeft instead. Any other float value
						// writes nothing.
						String valFloat = frameProps.getStringOr(58, "none");
						if (valFloat.equalsIgnoreCase("none") || valFloat.equalsIgnoreCase("left"))
							// increments margin left
							owner.writeControlLong(out, "trleft",
							props.getIntSafe(252, 0) + getTwips());
						else if (valFloat.equalsIgnoreCase("center") || valFloat.equalsIgnoreCase("right"))
							// absolute position
							owner.writeControlLong(out, "tdfrmtxtLeft", getTwips());
					}
					else if (owner instanceof TableCell2){
						// not supported by table cell
					}
					else
						owner.writeControlLong(out, "li", props.getIntSafe(252, 0) + getTwips());
				}
				break;

			case 37:
				if (!isInherit()) {
					if (owner instanceof RtfDocument)
					    owner.writeControlLong(out, "margr", getTwips());
					else if (owner instanceof Section || owner instanceof SectionBreak)
					    owner.writeControlLong(out, "margrsxn", getTwips());
					else if (owner instanceof TableElement) {
						// The same scheme for the right margin, with right-floated tables using
						// trleft and center or left floats using tdfrmtxtRight.
						String valFloat = frameProps.getStringOr(58, "none");
						// Only a right float writes trleft from the right margin.
						if (valFloat.equalsIgnoreCase("right"))
							owner.writeControlLong(out, "trleft",
							props.getIntSafe(252, 0) + getTwips());
						else if (valFloat.equalsIgnoreCase("center") || valFloat.equalsIgnoreCase("left"))
							// absolute position
							owner.writeControlLong(out, "tdfrmtxtRight", getTwips());
					}
					else if (owner instanceof TableCell2){
						// not supported by table cell
					}
					else
					    owner.writeControlLong(out, "ri", getTwips());
				}
				break;

			case 38:
				// There is no inherit check here, unlike ids 36 and 37. Tables write tdfrmtxtTop
				// only when floated. Cells and ControlElement owners write nothing, and other
				// owners write sb.
				if (owner instanceof RtfDocument)
				    owner.writeControlLong(out, "margt", getTwips());
				else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "margtsxn", getTwips());
				else if (owner instanceof TableElement) {
					String valFloat = frameProps.getStringOr(58, "none");
					if (!valFloat.equalsIgnoreCase("none"))
						owner.writeControlLong(out, "tdfrmtxtTop", getTwips());
				}
				else if (owner instanceof TableCell2){
					// not supported by table cell
				}
				else if (owner instanceof ControlElement){
					// no effect on control elements
				}					
				else
				    owner.writeControlLong(out, "sb", getTwips());
				break;

			case 39:
				// Same as the top margin, except that ControlElement owners are not excluded and
				// so receive sa.
				if (owner instanceof RtfDocument)
				    owner.writeControlLong(out, "margb", getTwips());
				else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "margbsxn", getTwips());
				else if (owner instanceof TableElement) {
					String valFloat = frameProps.getStringOr(58, "none");
					if (!valFloat.equalsIgnoreCase("none"))
						owner.writeControlLong(out, "tdfrmtxtBottom", getTwips());
				}
				else if (owner instanceof TableCell2){
					// not supported by table cell
				}
				else
				    owner.writeControlLong(out, "sa", getTwips());
				break;

			case 40:
			    // Rows write trspd words and cells clpad words, each followed by a unit flag word
			    // with 3. Sections and block paragraphs write brsp.
			    if (owner instanceof TableRow) {
					owner.writeControlLong(out, "trspdl", getTwips());
					owner.writeControlLong(out, "trspdfl", 3);
			    }
			    else if (owner instanceof TableCell2) {
					owner.writeControlLong(out, "clpadt", getTwips());
					owner.writeControlLong(out, "clpadft", 3);
			    }
				else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "brsp", getTwips());
			    else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
			    	owner.writeControlLong(out, "brsp", getTwips());
			    break;

			case 41:
			    // Right-side counterpart of id 40.
			    if (owner instanceof TableRow) {
					owner.writeControlLong(out, "trspdr", getTwips());
					owner.writeControlLong(out, "trspdfr", 3);	
			    }
			    else if (owner instanceof TableCell2) {
					owner.writeControlLong(out, "clpadr", getTwips());
					owner.writeControlLong(out, "clpadfr", 3);
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "brsp", getTwips());
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				    owner.writeControlLong(out, "brsp", getTwips());
			    break;
				
			case 42:
			    // Another side in the same scheme; the row and cell words differ, as written.
			    if (owner instanceof TableRow) {
					owner.writeControlLong(out, "trspdt", getTwips());
					owner.writeControlLong(out, "trspdft", 3);
			    }
			    else if (owner instanceof TableCell2) {
					owner.writeControlLong(out, "clpadl", getTwips());
					owner.writeControlLong(out, "clpadfl", 3);
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "brsp", getTwips());
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				    owner.writeControlLong(out, "brsp", getTwips());
			    break;

			case 43:
			    // Bottom-side counterpart of id 40.
			    if (owner instanceof TableRow) {
					owner.writeControlLong(out, "trspdb", getTwips());
					owner.writeControlLong(out, "trspdfb", 3);
			    }
			    else if (owner instanceof TableCell2) {
					owner.writeControlLong(out, "clpadb", getTwips());
					owner.writeControlLong(out, "clpadfb", 3);
			    }
			    else if (owner instanceof Section || owner instanceof SectionBreak)
				    owner.writeControlLong(out, "brsp", getTwips());
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				    owner.writeControlLong(out, "brsp", getTwips());
			    break;
			    
			case 44: {
				// Writes every Pair from mapTextDecoration in push order.
				final Stack rtfControls = mapTextDecoration(getStringValue());

				for (int i = 0; i < rtfControls.size(); i++)
					owner.writeControl(out, (String)(((Pair) rtfControls.elementAt(i)).first()),
							(String) (((Pair) rtfControls.elementAt(i)).second()));
				break;
			}

			case 45: {
				Pair p2 = mapSmallCaps(getStringValue());
				owner.writeControl(out, (String) p2.first(), (String) p2.second());
				break;
			}

			case 46 : {
				Pair fontWeight = mapFontWeight(getStringValue());
				owner.writeControl(out, (String) fontWeight.first(), (String) fontWeight.second());
				break;
			}
				
			case 47:
				owner.writeControlWord(out, mapTextTransform(getStringValue()));
				break;
				
			case 48: {
			   	// Passes the resolved value, so a percentage has already become a length when
			   	// mapVerticalAlign tests it as a shift.
			   	final Stack verticalAlignSequence = mapVerticalAlign(owner, resolveValue());
			    for (int i = 0; i < verticalAlignSequence.size(); i++)
			    	owner.writeControl(out, 
			    	   (String)(((Pair) verticalAlignSequence.elementAt(i)).first()),
			    	   (String) (((Pair) verticalAlignSequence.elementAt(i)).second()));
				break;
			}

			case 49 : {
				final Pair p = mapFontStyle(getStringValue());
				owner.writeControl(out, (String) p.first(), (String) p.second());
				break;
			}

			case 50:
				// Fully transparent colors (alpha 0) write nothing. Otherwise shading 0 is
				// written, with the same color index for both the pattern foreground and the
				// background. Cells, inline owners and block paragraphs each use their own
				// prefixed words.
				if (owner instanceof TableCell2)
				{
					if (getColorValue().alpha() != 0.0) {
						owner.writeControlLong(out, "clshdng", 0);
						owner.writeControlLong(out, "clcfpat", 
							getColorIndex());
						owner.writeControlLong(out, "clcbpat", 
							getColorIndex());
					}
				}
				else if (owner instanceof Inline || 
						owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2)
				{
					if (getColorValue().alpha() != 0.0) {
						owner.writeControlLong(out, "chshdng", 0);
						owner.writeControlLong(out, "chcfpat", 
							getColorIndex());
						owner.writeControlLong(out, "chcbpat", 
							getColorIndex());
					}
				}
				else if (owner instanceof Paragraph || 
						owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				{
					if (getColorValue().alpha() != 0.0) {
						owner.writeControlLong(out, "shading", 0);
						owner.writeControlLong(out, "cfpat", 
							getColorIndex());
						owner.writeControlLong(out, "cbpat", 
							getColorIndex());
					}
				}
				break;

			case 51:
			case 52:
				// Values of 2 or more switch widow control on: widowctrl for the document,
				// widctlpar for paragraphs and selectors. Smaller values write nowidctlpar only
				// for paragraphs and block selectors, and nothing for the document.
				if (getIntValue() >= 2){
					if (owner instanceof RtfDocument)
					    owner.writeControlWord(out, "widowctrl");
					else if (owner instanceof Paragraph || owner instanceof SelectorStyle)
					    owner.writeControlWord(out, "widctlpar");
				}
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				    owner.writeControlWord(out, "nowidctlpar");
				break;
								
			case 53:
			{
				final String pb = getStringValue();
				
				// Sections map always, left, right and auto to sbkpage, sbkeven, sbkodd and
				// sbknone. Paragraphs and block selectors write pagebb only for always. Other
				// owners write page and then scan the following siblings.
				if (owner instanceof Section || owner instanceof SectionBreak) {
					if (pb.equalsIgnoreCase("always"))     owner.writeControlWord(out, "sbkpage");
					else if (pb.equalsIgnoreCase("left"))  owner.writeControlWord(out, "sbkeven");
					else if (pb.equalsIgnoreCase("right")) owner.writeControlWord(out, "sbkodd");
					else if (pb.equalsIgnoreCase("auto"))  owner.writeControlWord(out, "sbknone");
				}
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1) {
					if (pb.equalsIgnoreCase("always"))
						owner.writeControlWord(out, "pagebb");
				}
				else {
					if (pb.equalsIgnoreCase("always"))
					    owner.writeControlWord(out, "page");
					
					// skip following elements that carry no page content; a following table needs a paragraph end
					for (Element2 n = owner; ; ) {
						// Walks the following siblings: no sibling ends the scan, and a table
						// writes par and ends it. The listed kinds are passed over, and the first
						// sibling of any other kind ends the scan.
						n = n.findNextSibling();
						
						if (n == null) {
							break;
						}
	
						if (n instanceof TableElement) {
							owner.writeControlWord(out, "par");
							break;
						}
	 					if (!(n instanceof ReferenceField      ) &&
	 						!(n instanceof BookmarkTarget      ) &&
	 						!(n instanceof Footnote              ) &&
	 						!(n instanceof Endnote               ) &&
	 						!(n instanceof PageHeader            ) &&
	 						!(n instanceof PageFooter            ) &&
	 						!(n instanceof SectionElement     ) &&
	 						!(n instanceof TextBox 	           ) &&
	 						!(n instanceof Inserted			   )
	 					   ) {
	 						break;
	 					}
	 				}
				}
				
				break;
			}

			case 54:
				// Paragraphs and selectors write keep, rows write trkeep, and only for avoid.
				if (owner instanceof Paragraph || owner instanceof SelectorStyle) {
					if (getStringValue().equalsIgnoreCase("avoid"))
						owner.writeControlWord(out, "keep");
				}
				else if (owner instanceof TableRow && getStringValue().equalsIgnoreCase("avoid"))
					owner.writeControlWord(out, "trkeep");
				break;
				
			case 55:
				// keepn is written only for avoid on paragraphs or selectors.
				if ((owner instanceof Paragraph || owner instanceof SelectorStyle) && getStringValue().equalsIgnoreCase("avoid"))
					owner.writeControlWord(out, "keepn");
				break;

			case 57 : {
				// Writes the Pairs from mapLineSpacing in order; an empty stack writes nothing.
				final Stack p3 = mapLineSpacing();
				for (int i = 0; i < p3.size(); i++)
					owner.writeControl(out, (String) (((Pair) p3.elementAt(i)).first()),
							(String) (((Pair) p3.elementAt(i)).second()));
				break;
			}

		    case 58: {
			    // Floated paragraphs and block selectors write phcol, a posx word and pvpara.
			    // Tables use the t-prefixed words and accept only left, right and center. none is
			    // silent, and other values produce a warning.
			    if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1) {
			    	final String floatOpt = getStringValue();
			    	
			    	if (floatOpt.equalsIgnoreCase("left")) {
			    		owner.writeControlWord(out, "phcol");
			    		owner.writeControlWord(out, "posxl");
			    		owner.writeControlWord(out, "pvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("right")) {
			    		owner.writeControlWord(out, "phcol");
			    		owner.writeControlWord(out, "posxr");
			    		owner.writeControlWord(out, "pvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("center")) {
			    		owner.writeControlWord(out, "phcol");
			    		owner.writeControlWord(out, "posxc");
			    		owner.writeControlWord(out, "pvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("inside")) {
			    		owner.writeControlWord(out, "phcol");
			    		owner.writeControlWord(out, "posxi");
			    		owner.writeControlWord(out, "pvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("outside")) {
			    		owner.writeControlWord(out, "phcol");
			    		owner.writeControlWord(out, "posxo");
			    		owner.writeControlWord(out, "pvpara");
			    	}
			    	else if (!floatOpt.equalsIgnoreCase("none"))
			    		warnUnsupported("'float': unknown property value '" + floatOpt + "' - ignored");
			    } else if (owner instanceof TableElement) {
			    	final String floatOpt = getStringValue();
			    	
			    	if (floatOpt.equalsIgnoreCase("left")) {
			    		owner.writeControlWord(out, "tphcol");
			    		owner.writeControlWord(out, "tposxl");
			    		owner.writeControlWord(out, "tpvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("right")) {
			    		owner.writeControlWord(out, "tphcol");
			    		owner.writeControlWord(out, "tposxr");
			    		owner.writeControlWord(out, "tpvpara");
			    	}
			    	else if (floatOpt.equalsIgnoreCase("center")) {
			    		owner.writeControlWord(out, "tphcol");
			    		owner.writeControlWord(out, "tposxc");
			    		owner.writeControlWord(out, "tpvpara");
			    	}
			    	else if (!floatOpt.equalsIgnoreCase("none"))
			    		warnUnsupported("'float': unknown property value '" + floatOpt + "' - ignored");
			    }
		    	break;
            }

			case 60 : {
			    // Writes the Pair from mapUnderline for the original text.
			    final Pair ulPair = mapUnderline(getStringValue());
			    if (ulPair != null)
			        owner.writeControl(out, (String) ulPair.first(), (String) ulPair.second());
				break;
			}

			case 61: {
			    // Writes ulw only when the Pair is not null.
			    Pair wuPair = mapWordUnderline(getStringValue());
			    if (wuPair != null)
			        owner.writeControl(out, (String) wuPair.first(), (String) wuPair.second());
				break;
			}

			case 64:
				// The document writes hyphauto and block paragraphs hyphpar. Other owners write
				// noproof and lang 1024 only when the value maps to 0; that mapping runs inside
				// the condition, so an unknown value is reported there too.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "hyphauto", parseWordBreak(getStringValue()));
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
					owner.writeControlLong(out, "hyphpar", parseWordBreak(getStringValue()));
				else if (parseWordBreak(getStringValue()) == 0) {
					owner.writeControlWord(out, "noproof");
					owner.writeControlLong(out, "lang", 1024);
				}
				break;

			case 69 : {
				// Worked example: 37 twips writes expnd 7 (37 / 5.0 = 7.4, rounded) and expndtw
				// 37; normal writes 0 for both.
				final int spacing = getSpacingTwips();
                owner.writeControlLong(out, "expnd", (int) Math.round(spacing / 5.0));
                owner.writeControlLong(out, "expndtw", spacing);
				break;
			}

			case 74:
				// nowrap is written only for absolute on paragraphs or block selectors.
				if ((owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
						&& getStringValue().equalsIgnoreCase("absolute"))
					owner.writeControlWord(out, "nowrap");
				break;

			case 75: {
				// posy or posnegy is chosen by sign, and the parameter keeps its sign, so -120
				// writes posnegy -120. Tables use the tposy words.
				final int twips = getTwips();
				if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1) {
					if (twips >= 0)
						owner.writeControlLong(out, "posy", twips);
					else
						owner.writeControlLong(out, "posnegy", twips);
				}
				else if (owner instanceof TableElement) {
					if (twips >= 0)
						owner.writeControlLong(out, "tposy", twips);
					else
						owner.writeControlLong(out, "tposnegy", twips);
				}
				break;
			}

			case 78: {
				// Same sign rule for the horizontal position, with posx or posnegx and the table
				// tposx words.
				final int twips = getTwips();
				if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1) {
					if (twips >= 0)
						owner.writeControlLong(out, "posx", twips);
					else
						owner.writeControlLong(out, "posnegx", twips);
				}
				else if (owner instanceof TableElement) {
					if (twips >= 0)
						owner.writeControlLong(out, "tposx", twips);
					else
						owner.writeControlLong(out, "tposnegx", twips);
				}
				break;
			}

			case 79:
				// overlay is written when the resolved integer is 100 or more.
				if ((owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
						&& getIntValue() >= 100)
			    	owner.writeControlWord(out, "overlay");
			    break;

			case 83:
                owner.writeControlLong(out, "ulc", getColorIndex());
				break;

			case 84: {
				// Writes the Pair from mapStrike for the original text.
				Pair stPair = mapStrike(getStringValue()); 
				if (stPair != null)
			        owner.writeControl(out, (String) stPair.first(), (String) stPair.second());
				break;
			}

			case 97:
				// Only exact Paragraph owners, not selector styles.
				if (owner instanceof Paragraph)
					owner.writeControlLong(out, "dfrmtxtx", getRoundedLength(5));
				break;

			case 98:
				if (owner instanceof Paragraph)
					owner.writeControlLong(out, "dfrmtxty", getRoundedLength(5));
				break;

			case 206 :
				// sectunlocked is written only when the document is form-protected and the value
				// is full.
				if (getDocument().isFormProtected() &&
					getStringValue().equalsIgnoreCase("full"))
					owner.writeControlLong(out, "sectunlocked", 1);
				break;

			case 208 :
				// Inline and block owners write the same thing: none gives v with an empty
				// parameter, and any other value gives v0. Other owners write nothing.
				if (owner instanceof Inline || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 2)
				    owner.writeControl(out, "v", getStringValue().equalsIgnoreCase("none") ? "" : "0");
				else if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1)
				    owner.writeControl(out, "v", getStringValue().equalsIgnoreCase("none") ? "" : "0");
			    break;

			case 215: {
			    // The resolved value must be a CSSListValue. The tab positions add the paragraph
			    // indent taken from props.
			    final Stack rtfControls3 = mapTabStops((CSSListValue) resolveValue(), props);
			    
			    for (int i = 0; i < rtfControls3.size(); i++)
					owner.writeControl(out, (String)(((Pair) rtfControls3.elementAt(i)).first()),
							(String) (((Pair) rtfControls3.elementAt(i)).second()));
				break;
			}

			case 216:
				// The document writes deflang. Every other owner writes lang and langnp with the
				// same id from LocaleTable.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "deflang", LocaleTable.getLocaleId(getStringValue()));
				else {
					owner.writeControlLong(out, "lang", LocaleTable.getLocaleId(getStringValue()));
					owner.writeControlLong(out, "langnp", LocaleTable.getLocaleId(getStringValue()));
				}
				break;

			case 222:
				// Documents write gutter and sections guttersxn; other owners write nothing.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "gutter", getTwips());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlLong(out, "guttersxn", getTwips());
				break;

			case 223:
				if (owner instanceof RtfDocument && isBooleanTrue())
					owner.writeControlWord(out, "facingp");
				break;

			case 224:
				// Documents write margmirror and any other owner writes margmirsxn, only when the
				// value is true.
				if (isBooleanTrue()) {
					if (owner instanceof RtfDocument)
						owner.writeControlWord(out, "margmirror");
					else
						owner.writeControlWord(out, "margmirsxn");
				}
				break;

			case 225:
				// Written for any owner, rounded in unit 5.
				owner.writeControlLong(out, "headery", getRoundedLength(5));
				break;

			case 226:
				owner.writeControlLong(out, "footery", getRoundedLength(5));
				break;

			case 229:
				owner.writeControlLong(out, "outlinelevel", getIntValue());
				break;

			case 231:
				// Reached only through modes 0 and 2, because renderProperty skips id 231.
				owner.writeControlLong(out, "deff", ((FontValue) this).getFontId(0));
				break;

			case 232:
				// Sections add the s prefix to the numbering word.
				if (owner instanceof RtfDocument)
					owner.writeControlWord(out, mapNumbering());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlWord(out, "s" + mapNumbering());
				break;
				
			case 233: {
				final String fRestart = getStringValue();

				// The document accepts three restart values. Sections use s-prefixed words, and
				// their report text adds "at part level".
				if (owner instanceof RtfDocument)
				{
					if (fRestart.equalsIgnoreCase("continuous"))
						owner.writeControlWord(out, "ftnrstcont");
					else if (fRestart.equalsIgnoreCase("restartsection"))
						owner.writeControlWord(out, "ftnrestart");
					else if (fRestart.equalsIgnoreCase("restartpage"))
						owner.writeControlWord(out, "ftnrstpg");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), fRestart, "skipped" });
				}
				else if (owner instanceof Section || owner instanceof SectionBreak)
				{
					if (fRestart.equalsIgnoreCase("continuous"))
						owner.writeControlWord(out, "sftnrstcont");
					else if (fRestart.equalsIgnoreCase("restartsection"))
						owner.writeControlWord(out, "sftnrestart");
					else if (fRestart.equalsIgnoreCase("restartpage"))
						owner.writeControlWord(out, "sftnrstpg");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), fRestart, " at part level; skipped" });				
				}
				break;
			}
				
			case 234: {
				final String fPos = getStringValue();

				// The document accepts four positions. Sections accept only textbottom and
				// pagebottom, and report anything else.
				if (owner instanceof RtfDocument)
				{
					if (fPos.equalsIgnoreCase("textbottom"))
						owner.writeControlWord(out, "ftntj");
					else if (fPos.equalsIgnoreCase("sectionbottom"))
						owner.writeControlWord(out, "endnotes");
					else if (fPos.equalsIgnoreCase("pagebottom"))
						owner.writeControlWord(out, "ftnbj");
					else if (fPos.equalsIgnoreCase("documentbottom"))
						owner.writeControlWord(out, "enddoc");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), fPos, "skipped" });
				}
				else if (owner instanceof Section || owner instanceof SectionBreak)
				{	
					if (fPos.equalsIgnoreCase("textbottom"))
						owner.writeControlWord(out, "sftntj");
					else if (fPos.equalsIgnoreCase("pagebottom"))
						owner.writeControlWord(out, "sftnbj");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), fPos, " at part level; skipped" });				
				}
				break;
			}

			case 239:
				if (getStringValue().equalsIgnoreCase("head"))
					owner.writeControlWord(out, "trhdr");
				break;

			case 254 :
				owner.writeControlLong(out, "cpg", getIntValue());
				break;

			case 256:
				if (owner instanceof RtfDocument)
					owner.writeControlWord(out, "a" + mapNumbering());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlWord(out, "sa" + mapNumbering());
				break;
				
			case 257: {
				final String eRestart = getStringValue();
		
				// Endnote restart uses a-prefixed words; restartpage is not accepted here.
				if (owner instanceof RtfDocument)
				{
					if (eRestart.equalsIgnoreCase("continuous"))
						owner.writeControlWord(out, "aftnrstcont");
					else if (eRestart.equalsIgnoreCase("restartsection"))
						owner.writeControlWord(out, "aftnrestart");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), eRestart, "skipped" });
				}
				else if (owner instanceof Section || owner instanceof SectionBreak)
				{
					if (eRestart.equalsIgnoreCase("continuous"))
						owner.writeControlWord(out, "saftnrstcont");
					else if (eRestart.equalsIgnoreCase("restartsection"))
						owner.writeControlWord(out, "saftnrestart");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), eRestart, " at part level; skipped" });				
				}
				break;
			}

			case 258: {
				final String ePos = getStringValue();

				// Endnote position mirrors id 234 with a-prefixed words.
				if (owner instanceof RtfDocument)
				{
					if (ePos.equalsIgnoreCase("textbottom"))
						owner.writeControlWord(out, "aftntj");
					else if (ePos.equalsIgnoreCase("sectionbottom"))
						owner.writeControlWord(out, "aendnotes");
					else if (ePos.equalsIgnoreCase("pagebottom"))
						owner.writeControlWord(out, "aftnbj");
					else if (ePos.equalsIgnoreCase("documentbottom"))
						owner.writeControlWord(out, "aenddoc");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), ePos, "skipped" });
				}
				else if (owner instanceof Section || owner instanceof SectionBreak)
				{
					if (ePos.equalsIgnoreCase("textbottom"))
						owner.writeControlWord(out, "saftntj");
					else if (ePos.equalsIgnoreCase("pagebottom"))
						owner.writeControlWord(out, "saftnbj");
					else
						reportError(-141, new Object[] { CSSProperties.translateToName(propertyId), ePos, " at part level; skipped" });				
				}
				break;
			}

			case 259:
				// Only class selectors with display type 1 write snext, with the priority of the
				// named style. Any exception from the lookup or from getPriority becomes a
				// warning, and nothing is written.
				if (owner instanceof SelectorStyle) {
					final SelectorStyle style = (SelectorStyle) owner;
					if (style.getDisplayType() == 1 && style.isClassSelector()) {
						final String styleName = getStringValue();
						try {
							owner.writeControlLong(out, "snext", style.getDocument().getStyleTable().findStyle(styleName).getPriority());
						} catch (Exception e) {
							warnUnsupported("style '" + styleName + "' not found for property " + CSSProperties.translateToName(259));
						}
					}
				}
				break;

			case 271:
			{
				// Writes page for always, then scans starting at the owner itself rather than its
				// next sibling, so an owner that is itself a table writes par. The scan goes on
				// only while the element reached is one of the listed kinds. Paragraph owners skip
				// the scan.
				if (getStringValue().equalsIgnoreCase("always"))
				    owner.writeControlWord(out, "page");
				
				Element2 n = owner;
				if (!(owner instanceof Paragraph)) {
					do {
						if (n != null) {
							if (n instanceof TableElement) {
								owner.writeControlWord(out, "par");
								break;
							}
		 					if (!(n instanceof ReferenceField      ) &&
		 						!(n instanceof BookmarkTarget      ) &&
		 						!(n instanceof Footnote              ) &&
		 						!(n instanceof Endnote               ) &&
		 						!(n instanceof PageHeader            ) &&
		 						!(n instanceof PageFooter            ) &&
		 						!(n instanceof SectionElement     ) &&
		 						!(n instanceof TextBox 	           ) &&
		 						!(n instanceof Inserted			   )
		 					   ) {
		 						break;
		 					}
							n = n.findNextSibling();
						}
					} while (n != null);
				}
				break;
			}

			case 272:
				// Font for list levels only. The cast relies on createProperty having built a
				// FontValue for id 272.
				if (owner instanceof ListLevel)
					owner.writeControlLong(out, "f", ((FontValue) this).getFontId(0));
				break;

			case 273:
				// Math.round on the double gives a long, rounded in unit 9.
				if (owner instanceof ListLevel)
					owner.writeControlLong(out, "fs", Math.round(getAbsoluteLength(9)));
				break;

			case 276:
				if (getStringValue().equalsIgnoreCase("link"))
					owner.writeControlWord(out, "linkstyles");
				break;
			
			case 277:
				// Documents write pgnstart and every other owner writes pgnstarts.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "pgnstart", getIntValue());
				else
					owner.writeControlLong(out, "pgnstarts", getIntValue());
				break;
				
			case 278:
				// Accepts continue and restart, ignoring case, and warns about anything else.
				if (getStringValue().equalsIgnoreCase("continue"))
					owner.writeControlWord(out, "pgncont");
				else if (getStringValue().equalsIgnoreCase("restart"))
					owner.writeControlWord(out, "pgnrestart");
				else
					warnUnsupported("'-ilx-page-numbering-mode': unknown property value '" + getStringValue() + "' - ignored");
				break;
				
			case 279: {
				final String style = getStringValue();
				// Both the latin and alpha spellings map to the letter words. Unsupported styles
				// produce a warning.
				if (style.equalsIgnoreCase("decimal"))
					owner.writeControlWord(out, "pgndec");
				else if (style.equalsIgnoreCase("upper-roman"))
					owner.writeControlWord(out, "pgnucrm");
				else if (style.equalsIgnoreCase("lower-roman"))
					owner.writeControlWord(out, "pgnlcrm");
				else if (style.equalsIgnoreCase("upper-latin") ||
						 style.equalsIgnoreCase("upper-alpha"))
					owner.writeControlWord(out, "pgnucltr");
				else if (style.equalsIgnoreCase("lower-latin") ||
						 style.equalsIgnoreCase("lower-alpha"))
					owner.writeControlWord(out, "pgnlcltr");
				else
					warnUnsupported("'-ilx-page-numbering-style': unsupported property value '" + getStringValue() + "' - ignored");
				break;
			}

			case 281:
				// Landscape is written only for owners other than the document.
				if (getStringValue().equalsIgnoreCase("landscape") && !(owner instanceof RtfDocument))
					owner.writeControlWord(out, "lndscpsxn");
				break;

			case 284:
				// Start number for footnotes; sections use the s-prefixed word.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "ftnstart", getIntValue());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlLong(out, "sftnstart", getIntValue());
				break;

			case 285:
				// Start number for endnotes; sections use the sa-prefixed word.
				if (owner instanceof RtfDocument)
					owner.writeControlLong(out, "aftnstart", getIntValue());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlLong(out, "saftnstart", getIntValue());
				break;

			case 286:
				// frompage writes pgbrdropt 40. Any other value writes pgbrdrhead and pgbrdrfoot,
				// then pgbrdropt 8.
				if (getStringValue().equalsIgnoreCase("frompage"))
					owner.writeControlLong(out, "pgbrdropt", 40);
				else {
					owner.writeControlWord(out, "pgbrdrhead");
					owner.writeControlWord(out, "pgbrdrfoot");
					owner.writeControlLong(out, "pgbrdropt", 8);
				}
				break;

			case 288:
				// Shifts to zero-based levels, so 3 writes outlinelevel 2. A value of 0 or below
				// writes nothing.
				if (getIntValue() >= 1)
					owner.writeControlLong(out, "outlinelevel", getIntValue() - 1);
				break;

			case 290:
				owner.writeControlLong(out, "linestarts", getIntValue());
				break;

			case 291: {
				final String mode = getStringValue();
				// Compared exactly, with case, unlike most keyword checks here. off writes linemod
				// 0. Unknown values are reported with an empty note.
				if (mode.equals("off"))
					owner.writeControlLong(out, "linemod", 0);
				else if (mode.equals("continue"))
					owner.writeControlWord(out, "linecont");
				else if (mode.equals("restart"))
					owner.writeControlWord(out, "linerestart");
				else if (mode.equals("page"))
					owner.writeControlWord(out, "lineppage");
				else
					reportError(-141, new Object[] { getPropertyName(), mode, "" });
				break;
			}

			case 292:
				// Type 20 values write linex 0; otherwise the distance is written in twips.
				if (isInherit())
					owner.writeControlLong(out, "linex", 0);
				else
					owner.writeControlLong(out, "linex", getTwips());
				break;

			case 293:
				owner.writeControlLong(out, "linemod", getIntValue());
				break;

			case 294:
				// suppress is matched with case.
				if (getStringValue().equals("suppress"))
					owner.writeControlWord(out, "noline");
				break;

			case 297:
				// Documents write paperw, sections pgwsxn, and other owners nothing.
				if (getOwner() instanceof RtfDocument)
					owner.writeControlLong(out, "paperw", getTwips());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlLong(out, "pgwsxn", getTwips());
				break;
				
			case 298:
				// Documents write paperh, sections pghsxn.
				if (getOwner() instanceof RtfDocument)
					owner.writeControlLong(out, "paperh", getTwips());
				else if (owner instanceof Section || owner instanceof SectionBreak)
					owner.writeControlLong(out, "pghsxn", getTwips());
				break;

			case 299: {
				// For paragraphs and block selectors, only exactly 0, 90 or 270 write a word.
				// Other owners accept angles within 20 of those values after % 360, so 100 writes
				// cltxbtlr and 365 becomes 5 and writes cltxlrtb. Java's % keeps the sign, so -90
				// stays -90, matches no range and is reported.
				final int angle = (int) Math.round(getAngle(15));
				if (owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1) {
					if (angle == 0)
						owner.writeControlWord(out, "frmtxlrtb");
					else if (angle == 90)
						owner.writeControlWord(out, "frmtxbtlr");
					else if (angle == 270)
						owner.writeControlWord(out, "frmtxtbrl");
				}
				else if (Math.abs(angle % 360) <= 20)
					owner.writeControlWord(out, "cltxlrtb");
				else if (Math.abs(angle % 360 - 90) <= 20)
					owner.writeControlWord(out, "cltxbtlr");
				else if (Math.abs(angle % 360 - 270) <= 20)
					owner.writeControlWord(out, "cltxtbrl");
				else
					reportError(-174, new Object[] { "unsupported value for textbox content flow rotation: " + angle
							+ "deg (only 0deg, 90deg and 270deg are supported) -  discarded" });
				break;
			}

			case 300: {
				// Horizontal frame anchor, for paragraphs and block selectors only.
				if (!(owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1))
					break;
				final String anchor = getStringValue();
				if (anchor.equalsIgnoreCase("page"))
					owner.writeControlWord(out, "phpg");
				else if (anchor.equalsIgnoreCase("margin"))
					owner.writeControlWord(out, "phmrg");
				else if (anchor.equalsIgnoreCase("column"))
					owner.writeControlWord(out, "phcol");
				else
					warnUnsupported("'" + CSSProperties.translateToName(propertyId) + "': unknown property value '" + anchor + "' - ignored");
				break;
			}

			case 301: {
				// Vertical frame anchor, for the same owners.
				if (!(owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1))
					break;
				final String anchor = getStringValue();
				if (anchor.equalsIgnoreCase("page"))
					owner.writeControlWord(out, "pvpg");
				else if (anchor.equalsIgnoreCase("margin"))
					owner.writeControlWord(out, "pvmrg");
				else if (anchor.equalsIgnoreCase("paragraph"))
					owner.writeControlWord(out, "pvpara");
				else
					warnUnsupported("'" + CSSProperties.translateToName(propertyId) + "': unknown property value '" + anchor + "' - ignored");
				break;
			}

			case 302: {
				// Vertical frame position. none is silent, and other unknown values produce a
				// warning.
				if (!(owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1))
					break;
				final String position = getStringValue();
				if (position.equalsIgnoreCase("top"))
					owner.writeControlWord(out, "posyt");
				else if (position.equalsIgnoreCase("middle"))
					owner.writeControlWord(out, "posyc");
				else if (position.equalsIgnoreCase("bottom"))
					owner.writeControlWord(out, "posyb");
				else if (position.equalsIgnoreCase("inside"))
					owner.writeControlWord(out, "posyin");
				else if (position.equalsIgnoreCase("outside"))
					owner.writeControlWord(out, "posyout");
				else if (position.equalsIgnoreCase("inline"))
					owner.writeControlWord(out, "posyil");
				else if (!position.equalsIgnoreCase("none"))
					warnUnsupported("'" + CSSProperties.translateToName(propertyId) + "': unknown property value '" + position + "' - ignored");
				break;
			}

			case 303: {
				// Horizontal frame position, with the same handling of none and unknown values.
				if (!(owner instanceof Paragraph || owner instanceof SelectorStyle && ((SelectorStyle)owner).getDisplayType() == 1))
					break;
				final String position = getStringValue();
				if (position.equalsIgnoreCase("left"))
					owner.writeControlWord(out, "posxl");
				else if (position.equalsIgnoreCase("center"))
					owner.writeControlWord(out, "posxc");
				else if (position.equalsIgnoreCase("right"))
					owner.writeControlWord(out, "posxr");
				else if (position.equalsIgnoreCase("inside"))
					owner.writeControlWord(out, "posxi");
				else if (position.equalsIgnoreCase("outside"))
					owner.writeControlWord(out, "posxo");
				else if (!position.equalsIgnoreCase("none"))
					warnUnsupported("'" + CSSProperties.translateToName(propertyId) + "': unknown property value '" + position + "' - ignored");
				break;
			}

			case 305:
			    // Rounds the resolved unit 5 length to a long.
			    owner.writeControlLong(out, "deftab", Math.round(getAbsoluteLength(5)));
				break;

			case 306:
				// Color index for list levels only.
				if (owner instanceof ListLevel)
					owner.writeControlLong(out, "cf", getColorIndex());
				break;

			case 307: {
				// Sections only. bottom writes vertal followed by vertalb. Unknown values write
				// vertalt without a report.
				if (!(owner instanceof Section || owner instanceof SectionBreak))
					break;
				final String align = getStringValue();
				if (align.equalsIgnoreCase("top"))
					owner.writeControlWord(out, "vertalt");
				else if (align.equalsIgnoreCase("middle"))
					owner.writeControlWord(out, "vertalc");
				else if (align.equalsIgnoreCase("bottom")) {
					owner.writeControlWord(out, "vertal");
					owner.writeControlWord(out, "vertalb");
				}
				else if (align.equalsIgnoreCase("justify"))
					owner.writeControlWord(out, "vertalj");
				else
					owner.writeControlWord(out, "vertalt");
				break;
			}

			case 309:
				// Same rules as id 259, but writes sbasedon.
				if (owner instanceof SelectorStyle) {
					final SelectorStyle style = (SelectorStyle) owner;
					if (style.getDisplayType() == 1 && style.isClassSelector()) {
						final String styleName = getStringValue();
						try {
							owner.writeControlLong(out, "sbasedon", style.getDocument().getStyleTable().findStyle(styleName).getPriority());
						} catch (Exception e) {
							warnUnsupported("style '" + styleName + "' not found for property " + CSSProperties.translateToName(309));
						}
					}
				}
				break;

			case 315:
			    // Same halving and capping rule as the other widths, guarded by frame styles 317
			    // and 318's partner 320 respectively.
			    if (!(frameProps.getStringOr(317, "none").equalsIgnoreCase("hidden") ||
			    	  frameProps.getStringOr(317, "none").equalsIgnoreCase("none")))
			    {
			    		long borderWidth = getTwips();
				   		if (borderWidth > 75) {
				   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
				   			owner.writeControlWord(out, "brdrth");
				   		} else {
				   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
				   		}
			    }
			    break;

			case 318:
			    if (!(frameProps.getStringOr(320, "none").equalsIgnoreCase("hidden") ||
			    	  frameProps.getStringOr(320, "none").equalsIgnoreCase("none")))
			    {
			    		long borderWidth = getTwips();
				   		if (borderWidth > 75) {
				   			owner.writeControlLong(out, "brdrw", ((borderWidth / 2) > 75) ? 75 : (borderWidth / 2));
				   			owner.writeControlWord(out, "brdrth");
				   		} else {
				   		    owner.writeControlLong(out, "brdrw", borderWidth); 		   	
				   		}
			    }
			    break;

			case 327:
				// Exact, case-sensitive match. Unknown values and owners other than the document
				// write nothing.
				if (owner instanceof RtfDocument) {
					if (getStringValue().equals("alphabetic"))
						owner.writeControlLong(out, "stylesortmethod", 0);
					else if (getStringValue().equals("priority"))
						owner.writeControlLong(out, "stylesortmethod", 1);
					else if (getStringValue().equals("font"))
						owner.writeControlLong(out, "stylesortmethod", 2);
					else if (getStringValue().equals("base-style"))
						owner.writeControlLong(out, "stylesortmethod", 3);
					else if (getStringValue().equals("type"))
						owner.writeControlLong(out, "stylesortmethod", 4);
				}
				break;

			case 328:
				if (owner instanceof RtfDocument) {
					// style filter bit mask
					int filter = 0;
					// Each keyword is found with contains, so one word can set several bits. For
					// example, "direct-table" also contains "table" and sets 0x8000 as well as 8;
					// "custom used" gives 0x200 | 0x800 = 0xA00.
					if (getStringValue().contains("document"))
						filter |= 0x100;
					if (getStringValue().contains("custom"))
						filter |= 0x200;
					if (getStringValue().contains("latent"))
						filter |= 0x400;
					if (getStringValue().contains("used"))
						filter |= 0x800;
					if (getStringValue().contains("reveal-headings"))
						filter |= 0x2000;
					if (getStringValue().contains("numbering"))
						filter |= 0x4000;
					if (getStringValue().contains("table"))
						filter |= 0x8000;
					if (getStringValue().contains("direct-character"))
						filter |= 1;
					if (getStringValue().contains("direct-paragraph"))
						filter |= 2;
					if (getStringValue().contains("direct-numbering"))
						filter |= 4;
					if (getStringValue().contains("direct-table"))
						filter |= 8;
					if (getStringValue().contains("include-reset"))
						filter |= 0x10;
					if (getStringValue().contains("h1-h3"))
						filter |= 0x20;
					if (getStringValue().contains("visible"))
						filter |= 0x40;
					if (getStringValue().contains("show-alternate-name"))
						filter |= 0x80;
					// The mask is written in its own group, as the command followed by a space and
					// the text from Utility.toHexString(filter, 4, true).
					owner.openGroup(out);
					owner.writeCommand(out, "wgrffmtfilter");
					owner.writeText(out, " " + Utility.toHexString(filter, 4, true));
					owner.closeGroup(out);
				}
				break;

			case 330:
			    // titlepg is written only when isBooleanTrue holds.
			    if (isBooleanTrue())
			        owner.writeControlWord(out, "titlepg");
			    break;
				
			default:
				break;
		}
	}
	
	public String toString() {
		// Uses the original value, and an asterisk marks inherited properties, as in
		// {*name=value}.
		return "{" + (isInherited() ? "*" : "") +
	            CSSProperties.translateToName(propertyId) +
	            		"=" + value.getAsString() + "}";
	}
}
