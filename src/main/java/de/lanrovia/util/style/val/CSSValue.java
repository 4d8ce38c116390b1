/*
 * Turns CSS values, given as SAC lexical units or as parsed text, into typed value objects and
 * reads them back as numbers, strings, lengths or angles. createFromLexicalUnit switches on the
 * unit type to pick a subclass, and functionParametersAsList calls it again for each function
 * parameter. The accessors here throw UnsupportedOperationException unless a subclass overrides
 * them. Length and angle reads branch on getValueType and convert through UnitConverter: a shared
 * static instance for absolute units, and a fresh one carrying reference sizes for relative units.
 * Equality and toString both rest on toStringCSS plus the type code.
 */
package de.lanrovia.util.style.val;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;

import java.util.ArrayList;

import org.w3c.css.sac.LexicalUnit;

public abstract class CSSValue
{
	/**
	 * Type codes returned by getValueType; the conversion and test methods below switch on these
	 * numbers, so a subclass must report the code matching its data.
	 */
	public final static int NUMBER_VAL = 1;
	public final static int INT_VAL = 2;
	public final static int STRING_VAL = 3;
	public final static int FUNCTION_VAL = 4;
	public final static int IDENT_VAL = 5;
	public final static int URI_VAL = 6;
	public final static int COLOR_VAL = 7;
	public final static int LIST_VAL = 8;
	public final static int RELLENGTH_VAL = 9;
	public final static int ANGLE_VAL = 10;
	public final static int FREQ_VAL = 11;
	public final static int TIME_VAL = 12;
	public final static int PERCENT_VAL = 13;
	public final static int UNICODERANGE_VAL = 14;
	public final static int ABSLENGTH_VAL = 15;
	public final static int SPECIAL_VAL = 16;
	public final static int INHERIT_VAL = 17;
	public final static int ALIAS_VAL = 18;
	public final static int OBJECT_VAL = 19;
	public final static int AUTO_VAL = 20;

	public final static double kDefaultFontSizeInHp = 24.0;

	/**
	 * Built with no reference sizes, so it serves only conversions that need none: absolute units
	 * and the zero shortcuts. Relative units get their own converter built per call.
	 */
	private static UnitConverter converter = new UnitConverter();

	/**
	 * Sentinel that getAsAbsoluteLength returns for auto, passed back as a double; callers must
	 * test for it before doing arithmetic with the result.
	 */
	public static final int kAutoValue = Integer.MIN_VALUE;

	private static LogSource logger = StaticLogger.getLogger();

	public static CSSStringValue createString(String content)
	{
		return new CSSStringValue(content);
	}

	public static CSSObjectValue createObject(Object object)
	{
		return new CSSObjectValue(object);
	}

	/**
	 * Returns null for a null unit, for an unhandled unit type, or when any exception is thrown
	 * while reading the unit, which is logged. propertyName must be non-null because endsWith runs
	 * before the try; any name ending in "color", such as "background-color", turns identifiers
	 * into colors.
	 */
	public static CSSValue createFromLexicalUnit(LexicalUnit lu, String propertyName)
	{
		boolean wantColor = propertyName.endsWith("color");

		CSSValue value = null;

		if(lu == null)
		{
			return null;
		}

		try
		{
			short cssType =	lu.getLexicalUnitType();

			// These keyword tests look at the string value before the type switch, so they win
			// over every case below.
			if(lu.getStringValue() != null && lu.getStringValue().equals("auto"))
			{
				value = new CSSAutoValue();
			}
			else if(lu.getStringValue() != null && lu.getStringValue().equals("inherit"))
			{
				value = new CSSInheritValue();
			}
			// is this an alias? we see this by looking for an ident
			// starting with a tilde...
			else if(lu.getStringValue() != null && cssType == LexicalUnit.SAC_IDENT && lu.getStringValue().startsWith("~"))
			{
				// The tilde is cut off before lookup, so "~font-size" becomes an alias of the
				// property id for "font-size".
				int propId = CSSProperties.translateToId(lu.getStringValue().substring(1));
				value = createAlias(propId);
			}
			else
			{
				switch(cssType)
				{
					case LexicalUnit.SAC_IDENT:
						if(wantColor)
						{
							// an identifier given for a color property is read as a color
							value = new CSSColorValue(Utility.unquoteCSS2IdentifierOrString(lu.getStringValue()));
						}
						else
						{
							value = new CSSIdentValue(Utility.unquoteCSS2IdentifierOrString(lu.getStringValue()));
						}
						break;
					case LexicalUnit.SAC_STRING_VALUE:
						value = new CSSStringValue(Utility.unquoteCSS2IdentifierOrString(lu.getStringValue()));
						break;
					case LexicalUnit.SAC_ATTR:
					{
						value = new CSSFunctionValue("attr", functionParametersAsList(lu.getParameters()));
						break;
					}
					case LexicalUnit.SAC_RGBCOLOR:
					{
						// The rgb() value is a function with parameters.
						LexicalUnit funcParam = lu.getParameters();

						// A percentage channel is scaled to 0..255 and rounded, e.g. 50% gives
						// 50/100*255 = 127.5, which rounds to 128; an integer channel is taken as
						// written.
						int red = funcParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
							? (int) Math.round(funcParam.getFloatValue()/100.0*255.0)
							: funcParam.getIntegerValue();

						// The parameter chain alternates value and comma, so each step moves two
						// units; a missing parameter throws, and the catch below turns that into
						// null.
						LexicalUnit nextParam = funcParam.getNextLexicalUnit().getNextLexicalUnit(); // skip the commata (see documentation).
						int green = nextParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
							? (int) Math.round(nextParam.getFloatValue()/100.0*255.0)
							: nextParam.getIntegerValue();

						nextParam = nextParam.getNextLexicalUnit().getNextLexicalUnit(); // skip commata
						long blue = nextParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
							? (int) Math.round(nextParam.getFloatValue()/100.0*255.0)
							: nextParam.getIntegerValue();

						value = new CSSColorValue(red, green, (int) blue, 1.0);
						break;
					}
					case LexicalUnit.SAC_FUNCTION:
					{
						// rgba reads three channels the same way as rgb, then a fourth unit as
						// opacity.
						if(lu.getFunctionName().equals("rgba"))
						{
							// The rgba() value is a function with parameters.
							LexicalUnit funcParam = lu.getParameters();

							 int red = funcParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
								 ? (int) Math.round(funcParam.getFloatValue()/100.0*255.0)
								 : funcParam.getIntegerValue();

							 LexicalUnit nextParam = funcParam.getNextLexicalUnit().getNextLexicalUnit(); // skip the commata (see documentation).
							 int green = nextParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
								 ? (int) Math.round(nextParam.getFloatValue()/100.0*255.0)
								 : nextParam.getIntegerValue();

							 nextParam = nextParam.getNextLexicalUnit().getNextLexicalUnit(); // skip commata
							 int blue = nextParam.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE
								 ? (int) Math.round(nextParam.getFloatValue()/100.0*255.0)
								 : nextParam.getIntegerValue();

							nextParam = nextParam.getNextLexicalUnit().getNextLexicalUnit(); // skip commata
							// Alpha is read as a number as written, with no percentage handling.
							double alpha =	nextParam.getLexicalUnitType() == LexicalUnit.SAC_INTEGER
								? nextParam.getIntegerValue()
								: nextParam.getFloatValue();

							value = new CSSColorValue(red, green, blue, alpha);
							break;
						}
						else
						{
							// Any other function keeps its name, and its parameters are grouped at
							// the commas by functionParametersAsList.
							value = new CSSFunctionValue(lu.getFunctionName(), functionParametersAsList(lu.getParameters()));
							break;
						}
					}
					case LexicalUnit.SAC_INTEGER:
						value = new CSSIntValue(lu.getIntegerValue());
						break;

					case LexicalUnit.SAC_REAL:

						value = new CSSNumberValue(lu.getFloatValue());
						break;

					// em, ex and px become relative lengths; the unit id is looked up from the
					// unit text, not from the SAC type.
					case LexicalUnit.SAC_EM:
					case LexicalUnit.SAC_EX:
					case LexicalUnit.SAC_PIXEL:
						// Relative and absolute lengths both map their unit text through the
						// converter. kDefault is the id used when the text is unknown, which is
						// also what getUnit returns by default.
						value = new CSSRelLengthValue(lu.getFloatValue(), UnitConverter.getUnitId(lu.getDimensionUnitText(),MeasureUnit.kDefault));
						break;

					case LexicalUnit.SAC_CENTIMETER:
					case LexicalUnit.SAC_INCH:
					case LexicalUnit.SAC_MILLIMETER:
					case LexicalUnit.SAC_POINT:
					case LexicalUnit.SAC_PICA:
						value = new CSSAbsLengthValue(lu.getFloatValue(), UnitConverter.getUnitId(lu.getDimensionUnitText(),MeasureUnit.kDefault));
						break;
					case LexicalUnit.SAC_PERCENTAGE:
						value = new CSSPercentValue(lu.getFloatValue());
						break;

					case LexicalUnit.SAC_DEGREE:
					case LexicalUnit.SAC_RADIAN:
					case LexicalUnit.SAC_GRADIAN:
					{
						int unitId = UnitConverter.getUnitId(lu.getDimensionUnitText(),MeasureUnit.kDefault);
						value = new CSSAngleValue(lu.getFloatValue(), unitId);
						break;
					}
					// A dimension with a unit SAC does not know is stored as an absolute length,
					// with the unit id looked up from its text.
					case LexicalUnit.SAC_DIMENSION:
						value = new CSSAbsLengthValue(lu.getFloatValue(), UnitConverter.getUnitId(lu.getDimensionUnitText(),MeasureUnit.kDefault));
						break;
					case LexicalUnit.SAC_INHERIT:
						value = new CSSInheritValue();
						break;
					default:
						// Unhandled types return null after a warning.
						logger.warn("cannot handle CSS property unit " + lu.getDimensionUnitText());
						value = null;
						break;
				}
			}
		}
		catch(Exception e)
		{
			value = null;
			logger.error("could not create CSSValue from lexical unit (" + e.getMessage() + ")");
		}

		return value;
	}

	/**
	 * Picks the subclass by unit kind, so callers get a relative length whenever UnitConverter
	 * counts the unit as relative.
	 */
	public static CSSLengthValue createLength(double value, int unit)
	{
		if(UnitConverter.isRelativeUnit(unit))
		{
			return new CSSRelLengthValue(value, unit);
		}
		else
		{
			return new CSSAbsLengthValue(value, unit);
		}
	}

	public static CSSAngleValue createAngle(double value, int unit)
	{
		return new CSSAngleValue(value, unit);
	}

	public static CSSIntValue createInt(int value)
	{
		return new CSSIntValue(value);
	}

	public static CSSNumberValue createNumber(double value)
	{
		return new CSSNumberValue(value);
	}

	public static CSSInheritValue createInherit()
	{
		return new CSSInheritValue();
	}

	public static CSSAutoValue createAuto()
	{
		return new CSSAutoValue();
	}

	public static CSSIdentValue createIdent(String name)
	{
		return new CSSIdentValue(name);
	}

	public static CSSAliasValue createAlias(int property)
	{
		return new CSSAliasValue(property);
	}

	public static CSSListValue createList()
	{
		return new CSSListValue();
	}

	public static CSSColorValue createColor(int red, int green, int blue, double opacity)
	{
		return new CSSColorValue(red, green, blue, opacity);
	}

	/**
	 * Returns null instead of throwing when the text is not a valid color, after logging the
	 * message.
	 */
	public static CSSColorValue createColor(String colorAsString)
	{
		try
		{
			return new CSSColorValue(colorAsString);
		}
		catch(UpcastException e)
		{
			logger.message(Msg.kCSSInvalidColorSpecification, colorAsString);
			return null;
		}
	}

	/**
	 * Returns null when parsing throws UpcastException, or when createFromLexicalUnit yields null.
	 * The empty property name keeps identifiers as identifiers, never colors.
	 */
	public static CSSValue createFromCSS(String cssValueAsString)
	{
		CSSValue result = null;
		LexicalUnit lu		= null;

		try
		{
			// Empty input is replaced with a quoted empty string so the parser gets a string
			// literal to read.
			if(cssValueAsString.length() == 0)
			{
				cssValueAsString = "\"\"";
			}
			lu = CSS2Parser.parsePropertyValue(cssValueAsString);
			result = createFromLexicalUnit(lu, "");
		}
		catch(UpcastException e)
		{
			logger.error(e.getMessage());
		}
		return result;
	}

	public abstract int getValueType();

	public int getAsInteger()
	{
		// The top frame of a fresh exception is this method, so the message names the method that
		// was called.
		throw new UnsupportedOperationException("class " + this.getClass().getName() + " does not implement the "
			+new Exception().getStackTrace()[0].getMethodName()+ "() method.");
	}

	public double getAsNumber()
	{
		throw new UnsupportedOperationException("class " + this.getClass().getName() + " does not implement the "
			+new Exception().getStackTrace()[0].getMethodName()+ "() method.");
	}

	public String getAsString()
	{
		// Falls back to toString, which adds the "; type=" suffix, so subclasses that hold text
		// override this.
		return toString();
	}

	public abstract String getAsString(int targetUnit, int unitFillUp);

	/**
	 * Relative lengths need the references matching their unit. For em and ex these are
	 * referenceLength and fontLength, and for pixels the dpi, each of which must be non-null.
	 * Percentages fall back to zero-sized references in twips and half points when those are null.
	 * Any other relative unit drops to the exception at the end.
	 */
	public double getAsAbsoluteLength(int targetUnit, CSSLengthValue referenceLength, CSSLengthValue fontLength, CSSNumberValue dpi)
	{
		switch(getValueType())
		{
			case CSSValue.RELLENGTH_VAL:

				switch(getUnit())
				{
					case MeasureUnit.cEm:
					case MeasureUnit.cEx:
						return new UnitConverter(referenceLength.getAsNumber(), referenceLength.getUnit(),
															fontLength.getAsNumber(), fontLength.getUnit()).
															convert(this.getAsNumber(), this.getUnit(), targetUnit);
					case MeasureUnit.cPixels:
						return new UnitConverter(dpi.getAsNumber()).convert(this.getAsNumber(), this.getUnit(), targetUnit);
					default:
				}
				break;
			case CSSValue.PERCENT_VAL:
				// With both references null this converts against 0 twips and 0 half points.
				return new UnitConverter(referenceLength != null ? referenceLength.getAsNumber() : 0, referenceLength != null ? referenceLength.getUnit() : MeasureUnit.cTwips, fontLength != null ? fontLength.getAsNumber() : 0, fontLength != null ? fontLength.getUnit() : MeasureUnit.cHalfPoints).convert(this.getAsNumber(), this.getUnit(), targetUnit);
			case CSSValue.ABSLENGTH_VAL:
				return converter.convert(this.getAsNumber(), this.getUnit(), targetUnit);
			case CSSValue.AUTO_VAL:
				// auto returns the sentinel, not a length.
				return kAutoValue;
			default:
		}
		throw new UnsupportedOperationException("class " + this.getClass().getName() + " does not implement the "
			+new Exception().getStackTrace()[0].getMethodName()+ "() method.");
	}

	public double getAsAbsoluteLength(int targetUnit)
	{
		switch(getValueType())
		{
			case CSSValue.NUMBER_VAL:
			case CSSValue.INT_VAL:
					// A number is accepted only when it is zero, which is unitless, and gives 0 in
					// any target unit; a nonzero number breaks out to the exception.
					if(getAsNumber()==0)
						return converter.convert(this.getAsNumber(), targetUnit, targetUnit);
				break;
			case CSSValue.ABSLENGTH_VAL:
				return converter.convert(this.getAsNumber(), this.getUnit(), targetUnit);
			case CSSValue.IDENT_VAL:
				// The border width keywords are fixed amounts in twips: thin 5, medium 20 and
				// thick 50.
				if(getAsString().equals("thin"))
					return converter.convert(5, MeasureUnit.cTwips, targetUnit);
				else if(getAsString().equals("medium"))
					return converter.convert(20, MeasureUnit.cTwips, targetUnit);
				else if(getAsString().equals("thick"))
					return converter.convert(50, MeasureUnit.cTwips, targetUnit);
				// any other identifier is taken as auto
			case CSSValue.AUTO_VAL:
				return kAutoValue;
		}
		throw new UnsupportedOperationException(this.getClass().getName() + "." +new Exception().getStackTrace()[0].getMethodName() + "() cannot operate on values of type " +this.getValueType()+" with a value of " +this.getAsString());
	}

	/**
	 * Only angles convert; auto reads as 0, a zero number reads as 0, and every other value,
	 * including a nonzero number, falls out of the switch and throws.
	 */
	public double getAsAngle(int targetUnit)
	{
		switch(getValueType())
		{
			case CSSValue.ANGLE_VAL:
				return converter.convert(this.getAsNumber(), this.getUnit(), targetUnit);
			case CSSValue.AUTO_VAL:
				return 0;
			case CSSValue.NUMBER_VAL:
			case CSSValue.INT_VAL:
					if(getAsNumber()==0)
						return converter.convert(this.getAsNumber(), targetUnit, targetUnit);
		}
		throw new UnsupportedOperationException(this.getClass().getName() + "." +new Exception().getStackTrace()[0].getMethodName() + "() cannot operate on values of type " +this.getValueType()+" with a value of " +this.getAsString());
	}

	/**
	 * The result has the form "(" + CSS text + "; type=" + code + ")", and equals compares these
	 * strings.
	 */
	public final String toString()
	{
		return "(" + toStringCSS() + "; type=" + getValueType() + ")";
	}

	public boolean equals(Object o)
	{
		// Two values are equal only when both CSS text and type code match, so an int and a number
		// with the same text differ; o must not be null.
		return toString().equals(o.toString());
	}

	public abstract String toStringCSS();

	public abstract String toPrettyStringCSS(int depth, int prefixLength);

	public int getUnit()
	{
		// Values whose classes do not override this report kDefault, and the conversions above
		// pass that id to the converter.
		return MeasureUnit.kDefault;
	}

	public boolean isLength()
	{
		// Percentages are not lengths here, though isRelative counts them.
		switch(getValueType())
		{
			case CSSValue.RELLENGTH_VAL:
			case CSSValue.ABSLENGTH_VAL:
				return true;
			default:
				return false;
		}
	}

	public boolean isRelative()
	{
		switch(getValueType())
		{
			case CSSValue.RELLENGTH_VAL:
			case CSSValue.PERCENT_VAL:
				return true;
			default:
				return false;
		}
	}

	// helper function
	public static CSSListValue functionParametersAsList(LexicalUnit parameters)
	{
		CSSListValue list = new CSSListValue();
		while(parameters!= null)
		{
			// A comma or the end of the parameters closes the current parameter.
			boolean finished	  = false;
			ArrayList commaList = new ArrayList();
			while(!finished)
			{
				// Reaching the end of the chain closes the last group the same way a comma does.
				if(parameters == null || parameters.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA)
				{
					finished	  = true;

					if(commaList.size() != 0)
					{
						if(commaList.size() == 1)
						{
							list.add((CSSValue) commaList.get(0));
						}
						else
						{
							// we have a complicated parameterList, take it as a list.
							CSSListValue tmp = new CSSListValue();
							for(int i = 0; i < commaList.size(); i++)
								tmp.add((CSSValue) commaList.get(i));
							list.add(tmp);
						}
					}
					else
						list.add(new CSSAutoValue());
				}
				else
				{
					// Each unit is converted with an empty property name, so identifiers inside
					// functions never become colors.
					commaList.add(createFromLexicalUnit(parameters, ""));
				}
				// The guard is needed because a group closed by the chain's end leaves parameters
				// null; after a trailing comma the next unit is null, so no auto group is added
				// for it.
				if(parameters != null)
					parameters = parameters.getNextLexicalUnit();
			}
		}

		return list;
	}
}
