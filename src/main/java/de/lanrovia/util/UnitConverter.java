/*
 * Converts lengths, relative sizes and angles between unit codes inherited from MeasureUnit, and
 * formats results as strings with a unit suffix. A public convert or convertString call picks a
 * to-X helper by destination unit. That helper then switches on the source unit and usually
 * multiplies by a fixed factor. Pixel results depend on the dpi field. Em and ex resolve through
 * the reference value and unit, and percent through the base value and unit, so a constructor must
 * set those fields before such units are converted. Angles convert only among degrees, radians and
 * gradians; mixing them with lengths throws NumberFormatException.
 */
package de.lanrovia.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UnitConverter
	extends MeasureUnit
{
	public final static int kDefaultPrecision = 2;

	/**
	 * Dots per inch used by every pixel conversion; with 96, one pixel is 1/96 inch.
	 */
	private double dpi = 96;
	/**
	 * Base that percentages refer to: 50 percent converts as 0.5 times value expressed in unit.
	 */
	private double value = 1;
	/**
	 * The unit code kSame is also used by convertString as "keep the source unit" and as the fallback
	 * unit after a parse failure.
	 */
	private int unit = kSame;
	/**
	 * Reference size that em and ex amounts are multiplied or divided by in the to-X helpers.
	 */
	private double referenceValue = 1;
	private int referenceUnit = kSame;
	private int precision = kDefaultPrecision;

	public UnitConverter()
	{
	}

	/**
	 * The one number serves both as the percent base and as the em and ex reference.
	 */
	public UnitConverter(double pNumber, int pNumberUnit)
	{
		value = pNumber;
		referenceValue = value;
		unit = pNumberUnit;
		referenceUnit = pNumberUnit;
	}

	/**
	 * Sets the percent base and the em and ex reference separately, for example a 200 pixel base
	 * with a 12 point em size.
	 */
	public UnitConverter( double pNumber, int pNumberUnit, double pReferenceValue, int pReferenceUnit )
	{
		value = pNumber;
		unit = pNumberUnit;
		referenceValue = pReferenceValue;
		referenceUnit = pReferenceUnit;
	}

	/**
	 * Parses strings such as "12pt", a number followed by its unit suffix. Unparsable input never
	 * throws here; it falls back to 1 in unit kSame for that part only.
	 */
	public UnitConverter( String pSource, String pReference )
	{
		// Each part is parsed in its own try block, so a bad reference string still keeps a parsed
		// base, and the other way round. Any exception raised in the block, including one from a
		// null string, ends in the fallback.
		try
		{
			// As many trailing characters as the unit's suffix string has are cut off, and the
			// rest must parse as a double.
			unit = getUnit( pSource );
			value = new Double( pSource.substring( 0, pSource.length() - getUnitString( unit ).length() ) ).doubleValue();
		}
		catch ( Exception e )
		{
			// Both fields are reset because unit may already hold a parsed code when the number
			// parse fails.
			unit = kSame;
			value = 1;
		}

		try
		{
			// The reference is parsed the same way, and all em and ex conversions read the result.
			referenceUnit = getUnit( pReference );
			referenceValue = new Double( pReference.substring( 0, pReference.length() - getUnitString( referenceUnit ).length() ) ).doubleValue();
		}
		catch ( Exception e )
		{
			referenceUnit = kSame;
			referenceValue = 1;
		}
	}

	/**
	 * Only the dpi changes; value and reference keep their defaults of 1 in kSame.
	 */
	public UnitConverter(double pDPI)
	{
		dpi = pDPI;
	}

	/**
	 * A new dpi affects every later pixel conversion, including percent and em amounts whose base
	 * or reference is in pixels.
	 */
	public void setDPI(double pDpi)
	{
		dpi = pDpi;
	}

	public double getDPI()
	{
		return dpi;
	}

	public void setPrecision(int pPrecision)
	{
		precision = pPrecision;
	}

	/**
	 * Dispatches on the destination unit, and the chosen helper then dispatches on the source
	 * unit. Example at 96 dpi: convert(48, cPixels, cInches) reaches toInches and returns 48 / 96
	 * = 0.5. A destination code without a case here throws NumberFormatException.
	 */
	public double convert(double pNumber, int pNumberUnit, int pUnit)
	{
		switch ( pUnit)
		{
			case cCentimeters:
				return toCentimeters( pNumber, pNumberUnit );
			case cMillimeters:
				return toMillimeters( pNumber, pNumberUnit );
			case cMeters:
				return toMeters( pNumber, pNumberUnit );
			case cInches:
				return toInches( pNumber, pNumberUnit );
			case cTwips:
				return toTwips( pNumber, pNumberUnit );
			case cPoints:
				return toPoints( pNumber, pNumberUnit );
			case cPicas:
				return toPicas( pNumber, pNumberUnit );
			case cPixels:
				return toPixels( pNumber, pNumberUnit );
			case cHalfPoints:
				return toHalfPoints( pNumber, pNumberUnit );
			case cEm:
				return toEm( pNumber, pNumberUnit );
			case cEx:
				return toEx( pNumber, pNumberUnit );
			case cPercent:
				return toPercent( pNumber, pNumberUnit );
			case cEmu:
				return toEmu( pNumber, pNumberUnit );
			case cDegrees:
				return toDegrees( pNumber, pNumberUnit );
			case cRadians:
				return toRadians( pNumber, pNumberUnit );
			case cGradians:
				return toGradians( pNumber, pNumberUnit );
			default :
				throw new NumberFormatException( "Invalid dest number unit " + pUnit + " for number: " + pNumber );
		}
	}

	/**
	 * Splits a number-with-suffix string into number and unit the same way the string constructor
	 * does, then converts. Unlike that constructor, it lets parse exceptions propagate to the
	 * caller.
	 */
	public double convert( String pNumber, int pUnit )
	{
		double num;

		int unit = getUnit( pNumber );
		num = new Double( pNumber.substring( 0, pNumber.length() - getUnitString( unit ).length() ) ).doubleValue();

		return convert( num, unit, pUnit );
	}

	/**
	 * Returns only the numeric part of a suffixed string. It is static because it needs no dpi,
	 * base or reference.
	 */
	public static double getNumber( String pNumber )
	{
		int unit = getUnit( pNumber );
		return new Double( pNumber.substring( 0, pNumber.length() - getUnitString( unit ).length() ) ).doubleValue();
	}

	/* 
	 *  if pDestNumberUnit == kSame then the srcunit is used as destination unit.
	 */

	public String convertString(double pNumber, int pNumberUnit, int pDestNumberUnit, int pPrecision)
	{
		// kSame as the destination keeps the source unit, so only the number is reformatted.
		if ( pDestNumberUnit == kSame )
			pDestNumberUnit = pNumberUnit;


		// Each case converts, rounds through precisionString and appends a fixed suffix. Example:
		// 1 inch to points with precision 2 gives 72.0, written as 72pt because the pattern drops
		// trailing zeros.
		switch ( pDestNumberUnit)
		{
			case cCentimeters:
				return precisionString( toCentimeters(pNumber, pNumberUnit ), pPrecision ) + "cm";
			case cMillimeters:		
				return precisionString( toMillimeters(pNumber, pNumberUnit ), pPrecision ) + "mm";  
			case cMeters:			
				return precisionString( toMeters( pNumber, pNumberUnit ), pPrecision ) + "m";
			case cInches:			
				return precisionString( toInches( pNumber, pNumberUnit ), pPrecision ) + "in";
			case cTwips:			
				return precisionString( toTwips( pNumber, pNumberUnit ), pPrecision ) + "tw";
			case cPoints:			
				return precisionString( toPoints( pNumber, pNumberUnit ), pPrecision ) + "pt";
			case cPicas:			
				return precisionString( toPicas( pNumber, pNumberUnit ), pPrecision ) + "pc";
			case cPixels:			
				return precisionString( toPixels( pNumber, pNumberUnit ), pPrecision ) + "px";
			case cHalfPoints:			
				return precisionString( toHalfPoints( pNumber, pNumberUnit ), pPrecision ) + "hp";
			case cEmu:			
				return precisionString( toEmu( pNumber, pNumberUnit ), pPrecision ) + "emu";
			case cEm:				
				return precisionString( toEm( pNumber, pNumberUnit ), pPrecision ) + "em";
			case cEx:				
				return precisionString( toEx( pNumber, pNumberUnit ), pPrecision ) + "ex";
			case cPercent:			
				return precisionString( toPercent( pNumber, pNumberUnit ), pPrecision ) + "%";
			case cDegrees:
				return precisionString( toDegrees( pNumber, pNumberUnit ), pPrecision ) + "deg";
			case cRadians:
				return precisionString( toRadians( pNumber, pNumberUnit ), pPrecision ) + "rad";
			case cGradians:
				return precisionString( toGradians( pNumber, pNumberUnit ), pPrecision ) + "grad";
			default :
				throw new NumberFormatException("Invalid dest number unit " + pDestNumberUnit + " for number: " + pNumber);
		}	
	}
	
	/**
	 * Builds a DecimalFormat pattern of one mandatory integer digit and pPrecision optional
	 * fraction digits. Precision 2 gives 0.##, so 3.14159 formats as 3.14 and 2.5 as 2.5. Zero or
	 * negative precision gives pattern 0, which rounds to an integer with DecimalFormat's default
	 * half-even rounding, so 2.5 becomes 2.
	 */
	public static String precisionString(double pNumber, int pPrecision)
	{
		StringBuffer pattern = new StringBuffer("0");
		if (pPrecision > 0) pattern.append(".");

		for (int i=0; i<pPrecision; i++)
		{
			pattern.append("#");
		}
		
		java.text.DecimalFormat formatter = new java.text.DecimalFormat(pattern.toString());
		// English symbols force a dot as decimal separator whatever the default locale, which
		// matches what the Double parsing in this class expects.
		formatter.setDecimalFormatSymbols(new java.text.DecimalFormatSymbols(Locale.ENGLISH));
		
		return formatter.format(pNumber);
	}
	

	// ************************************************************************************
	// Some private helpers
	// ************************************************************************************

	private double toCentimeters(double pNumber, int pNumberUnit)
	{
		// Each factor is centimetres per source unit. Points use 2.54 / 72 = 0.0352777..., twips
		// 2.54 / 1440, picas 2.54 / 6 and EMU 1 / 360000.
		switch (pNumberUnit)
		{
			case cCentimeters:
				return pNumber * 1.0;
			case cMillimeters:
				return pNumber * 0.1;
			case cMeters:
				return pNumber * 100;
			case cInches:
				return pNumber * 2.54;
			case cTwips:
				return pNumber * 0.0017638888888888888;
			case cPoints:
				return pNumber * 0.035277777777777776;
			case cPicas:
				return pNumber * 0.4233333333333334;
			case cEm:
				// An em amount scales by the reference size in centimetres; 2 em with a 12 point
				// reference is 2 × 0.4233 = 0.8467 cm.
				return pNumber * toCentimeters( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toCentimeters( referenceValue, referenceUnit );
			case cHalfPoints:
				return pNumber * 0.017638888888888888;
			case cPixels:
				// At 96 dpi one pixel is 2.54 / 96 ≈ 0.02646 cm. A dpi of zero gives infinity or
				// NaN in floating point rather than an exception.
				return pNumber * 2.54/(dpi);
			case cEmu:
				return pNumber * 2.777777777777778e-06;
			case cPercent:
				// Percent is taken of the base value; 50 percent of a 10 cm base is 0.5 × 10 = 5
				// cm.
				return pNumber * 0.01 * toCentimeters( value, unit );
			default:
				// The message includes the unit's suffix string so the rejected code can be read
				// by name.
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) +
						")" +
						" for number: " +
						pNumber );
		}
	}

	private double toMillimeters(double pNumber, int pNumberUnit)
	{
		// Reuses the centimetre table: 1 inch gives 2.54 × 10 = 25.4 mm.
		return toCentimeters( pNumber, pNumberUnit ) * 10; 
	}

	private double toMeters(double pNumber, int pNumberUnit)
	{
		// Also goes through centimetres, so meters accept every source unit that toCentimeters
		// accepts, including em, percent and pixels.
		return toCentimeters( pNumber, pNumberUnit ) * 0.01; 
	}

	private double toInches(double pNumber, int pNumberUnit)
	{
		// Factors are inches per source unit, for example 1 / 72 for points and 1 / 914400 for
		// EMU.
		switch (pNumberUnit)
		{
			case cInches:
				return pNumber * 1.0;
			case cCentimeters:
				return pNumber * 0.39370078740157477;
			case cMeters:
				// Meters are scaled to centimetres and converted again rather than having their
				// own factor.
				return toInches( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 0.03937007874015748;
			case cPoints:
				return pNumber * 0.013888888888888888;
			case cPicas:
				return pNumber * 0.16666666666666666;
			case cEm:
				return pNumber * toInches( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toInches( referenceValue, referenceUnit );
			case cHalfPoints:
				return pNumber * 0.006944444444444444;
			case cPixels:
				// One pixel is 1 / dpi inch, so 48 px at 96 dpi is 0.5 in.
				return pNumber / dpi;
			case cEmu:
				return pNumber * 1.0936132983377078e-06;
			case cTwips:
				return pNumber * 0.0006944444444444445;
			case cPercent:
				return pNumber * 0.01 * toInches( value, unit );
			default:
				throw 
					new NumberFormatException( 
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}

	private double toTwips(double pNumber, int pNumberUnit)
	{
		// Twips are twentieths of a point, so 1 inch is 72 × 20 = 1440 and 1 cm is 1440 / 2.54 ≈
		// 566.93.
		switch (pNumberUnit)
		{
			case cTwips:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 1440.0;
			case cCentimeters:
				return pNumber * 566.9291338582677;
			case cMeters:
				return toTwips( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 56.69291338582677;
			case cPoints:
				return pNumber * 20.0;
			case cPicas:
				return pNumber * 240.0;
			case cEm:
				return pNumber * toTwips( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toTwips( referenceValue, referenceUnit );
			case cHalfPoints:
				return pNumber * 10.0;
			case cPixels:
				return pNumber * 1440.0/(dpi);
			case cEmu:
				// One EMU is 1440 / 914400 = 1 / 635 twip.
				return pNumber * 0.0015748031496062992;
			case cPercent:
				return pNumber * 0.01 * toTwips( value, unit );
			default:
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}

	private double toPoints(double pNumber, int pNumberUnit)
	{
		// Point factors follow 72 per inch: 1 cm is 72 / 2.54 ≈ 28.35 pt, 1 pica is 12 pt and 1
		// twip is 0.05 pt.
		switch (pNumberUnit)
		{
			case cPoints:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 72.0;
			case cCentimeters:
				return pNumber * 28.346456692913385;
			case cMeters:
				return toPoints( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 2.8346456692913384;
			case cTwips:
				return pNumber * 0.05;
			case cPicas:
				return pNumber * 12.0;
			case cEm:
				return pNumber * toPoints( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toPoints( referenceValue, referenceUnit );
			case cHalfPoints:
				// Halves the amount; 9 half points give 4.5 pt.
				return pNumber * 1/2.0;
			case cPixels:
				// At 96 dpi, 1 px is 72 / 96 = 0.75 pt.
				return pNumber * 72.0/dpi;
			case cEmu:
				return pNumber * 7.874015748031496e-05;
			case cPercent:
				return pNumber * 0.01 * toPoints( value, unit );
			default:
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}

	private double toHalfPoints(double pNumber, int pNumberUnit)
	{
		// Half points run 144 per inch and 2 per point; one EMU is 1 / 6350 half point.
		switch (pNumberUnit)
		{
			case cHalfPoints:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 144.0;
			case cCentimeters:
				return pNumber * 56.69291338582677;
			case cMillimeters:
				return pNumber * 5.669291338582677;
			case cMeters:
				return toHalfPoints( pNumber * 100, cCentimeters );
			case cTwips:
				return pNumber * 0.1;
			case cPicas:
				return pNumber * 24.0;
			case cEm:
				return pNumber * toHalfPoints( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toHalfPoints( referenceValue, referenceUnit );
			case cPoints:
				return pNumber * 2.0;
			case cPixels:
				return pNumber * 144.0/dpi;
			case cEmu:
				return pNumber * 0.00015748031496062991;
			case cPercent:
				return pNumber * 0.01 * toHalfPoints( value, unit );
			default:
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}

	private double toPicas(double pNumber, int pNumberUnit)
	{
		// Picas run 6 per inch, so 1 point is 1 / 12 pica and 1 cm is 6 / 2.54 ≈ 2.362 picas.
		switch (pNumberUnit)
		{
			case cPicas:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 6.0;
			case cCentimeters:
				return pNumber * 2.3622047244094486;
			case cMeters:
				return toPicas( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 0.23622047244094485;
			case cTwips:
				return pNumber * 0.004166666666666667;
			case cEm:
				return pNumber * toPicas( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toPicas( referenceValue, referenceUnit );
			case cPoints:
				return pNumber * 0.08333333333333333;
			case cHalfPoints:
				return pNumber * 0.041666666666666664;
			case cPixels:
				return pNumber * 6.0/dpi;
			case cEmu:
				return pNumber * 6.561679790026247e-06;
			case cPercent:
				return pNumber * 0.01 * toPicas( value, unit );
			default:
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}

	private double toEmu(double pNumber, int pNumberUnit)
	{
		// EMU factors are whole numbers: 914400 per inch, 360000 per cm, 12700 per point and 635
		// per twip.
		switch ( pNumberUnit)
		{
			case cEmu:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 914400.0;
			case cCentimeters:
				return pNumber * 360000.0;
			case cMeters:
				return toEmu( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 36000.0;
			case cHalfPoints:
				return pNumber * 6350.0;
			case cTwips:
				return pNumber * 635.0;
			case cPoints:
				return pNumber * 12700.0;
			case cPicas:
				return pNumber * 152400.0;
			case cEx:
				return pNumber * toEmu( referenceValue, referenceUnit );
			case cPixels:
				// At 96 dpi one pixel is 914400 / 96 = 9525 EMU.
				return pNumber * 914400.0/dpi;
			case cEm:
				return pNumber * toEmu( referenceValue, referenceUnit );
			case cPercent:
				return pNumber * 0.01 * toEmu( value, unit );
			default:
				throw 
					new NumberFormatException(
						"Invalid source number unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) + 
						")" + 
						" for number: " +
						pNumber );
		}
	}


	/**
	 * Each length factor is inches per source unit times dpi. At 96 dpi, 1 cm is 0.3937 × 96 ≈
	 * 37.8 px and 12 pt is 12 / 72 × 96 = 16 px.
	 */
	private double toPixels(double pNumber, int pNumberUnit)
	{
		switch (pNumberUnit)
		{
			case cPixels:
				return pNumber * 1.0;
			case cInches:
				return pNumber * 1.0 * dpi;
			case cCentimeters:
				return pNumber * 0.39370078740157477 * dpi;
			case cMeters:
				return toPixels( pNumber * 100, cCentimeters );
			case cMillimeters:
				return pNumber * 0.03937007874015748 * dpi;
			case cTwips:
				return pNumber * 0.0006944444444444444 * dpi;
			case cPoints:
				return pNumber * 0.013888888888888888 * dpi;
			case cHalfPoints:
				return pNumber * 0.006944444444444444 * dpi;
			case cPicas:
				return pNumber * 0.16666666666666666 * dpi;
			case cEmu:
				return pNumber * 1.0936132983377078e-06 * dpi;
			case cEm:
				return pNumber * toPixels( referenceValue, referenceUnit );
			case cEx:
				return pNumber * toPixels( referenceValue, referenceUnit );
			case cPercent:
				return pNumber * 0.01 * toPixels( value, unit );
			default:
				throw new NumberFormatException(
					"Invalid source number unit " +
					pNumberUnit +
					" (=" +
					getUnitString( pNumberUnit ) + 
					")" + 
					" for number: " +
					pNumber );
		}
	}

	/**
	 * A length is divided by the reference size expressed in the same unit, so with a 16 pixel
	 * reference 24 px becomes 24 / 16 = 1.5 em. A reference of zero size gives infinity or NaN.
	 */
	private double toEm(double pNumber, int pNumberUnit)
	{
		switch ( pNumberUnit)
		{
			case cEm:
				return pNumber * 1.0;
			case cEx:
				return pNumber / toEx( referenceValue, referenceUnit );
			case cPercent:
				return pNumber * 0.01 * toEm( value, unit );
			case cCentimeters:
				return pNumber / toCentimeters( referenceValue, referenceUnit );
			case cMeters:
				return pNumber / toMeters( referenceValue, referenceUnit );
			case cMillimeters:
				return pNumber / toMillimeters( referenceValue, referenceUnit );
			case cInches:
				return pNumber / toInches( referenceValue, referenceUnit );
			case cTwips:
				return pNumber / toTwips( referenceValue, referenceUnit );
			case cPoints:
				return pNumber / toPoints( referenceValue, referenceUnit );
			case cPicas:
				return pNumber / toPicas( referenceValue, referenceUnit );
			case cPixels:
				return pNumber / toPixels( referenceValue, referenceUnit );
			case cHalfPoints:
				return pNumber / toHalfPoints( referenceValue, referenceUnit );
			case cEmu:
				return pNumber / toEmu( referenceValue, referenceUnit );
			default:
				throw new NumberFormatException(
					"Invalid source number unit " +
					pNumberUnit +
					" (=" +
					getUnitString( pNumberUnit ) + 
					")" + 
					" for number: " +
					pNumber );
		}
	}

	private double toEx(double pNumber, int pNumberUnit)
	{
		switch ( pNumberUnit)
		{
			case cEx:
				return pNumber * 1.0;
			case cEm:
				return pNumber / toEm( referenceValue, referenceUnit ) * 0.5;
			case cPercent:
				return pNumber * 0.01 * toEx( value, unit );
			case cCentimeters:
				return pNumber / toCentimeters( referenceValue, referenceUnit ) * 0.5;
			case cMeters:
				return pNumber / toMeters( referenceValue, referenceUnit ) * 0.5;
			case cMillimeters:
				return pNumber / toMillimeters( referenceValue, referenceUnit ) * 0.5;
			case cInches:
				return pNumber / toInches( referenceValue, referenceUnit ) * 0.5;
			case cTwips:
				return pNumber / toTwips( referenceValue, referenceUnit ) * 0.5;
			case cPoints:
				return pNumber / toPoints( referenceValue, referenceUnit ) * 0.5;
			case cPicas:
				return pNumber / toPicas( referenceValue, referenceUnit ) * 0.5;
			case cPixels:
				return pNumber / toPixels( referenceValue, referenceUnit ) * 0.5;
			case cHalfPoints:
				return pNumber / toHalfPoints( referenceValue, referenceUnit ) * 0.5;
			case cEmu:
				return pNumber / toEmu( referenceValue, referenceUnit ) * 0.5;
			default :
				throw new NumberFormatException(
					"Invalid source number unit " +
					pNumberUnit +
					" (=" +
					getUnitString( pNumberUnit ) + 
					")" + 
					" for number: " +
					pNumber );
		}
	}

	/**
	 * Converts a value to percent of the base value. Em and ex values are related to
	 * the reference value instead.
	 */
	private double toPercent(double pNumber, int pNumberUnit)
	{
		// The amount is multiplied by 100 first, so each division below yields a percentage
		// directly; 5 cm against a 20 cm base gives 500 / 20 = 25.
		double source_value = pNumber * 100;
		switch ( pNumberUnit)
		{
			case cPercent:
				// Percent input comes back unchanged because the multiplication by 100 is undone
				// here.
				return source_value / 100.0;
			case cEm:
				// Measured against the reference size in em, which is 1 for a length reference
				// unit, so 2 em gives 200.
				return source_value / toEm( referenceValue, referenceUnit );
			case cEx:
				return source_value / toEx( referenceValue, referenceUnit );
			case cCentimeters:
				return source_value / toCentimeters( value, unit );
			case cMeters:
				return source_value / toMeters( value, unit );
			case cMillimeters:
				return source_value / toMillimeters( value, unit );
			case cInches:
				return source_value / toInches( value, unit );
			case cTwips:
				return source_value / toTwips( value, unit );
			case cPoints:
				return source_value / toPoints( value, unit );
			case cPicas:
				return source_value / toPicas( value, unit );
			case cPixels:
				return source_value / toPixels( value, unit );
			case cHalfPoints:
				return source_value / toHalfPoints( value, unit );
			case cEmu:
				return source_value / toEmu( value, unit );
			default:
				throw new NumberFormatException(
					"Invalid source number unit " +
					pNumberUnit +
					" (=" +
					getUnitString( pNumberUnit ) + 
					")" +
					" for number: " +
					source_value);
		}
	}

	private double toDegrees( double pNumber, int pNumberUnit )
	{
		// Only the three angle units have cases: 1 gradian is 0.9 degree and 1 radian is 180 / π ≈
		// 57.2958 degrees.
		switch (pNumberUnit)
		{
			case cDegrees:
				return pNumber;
			case cGradians:
				return pNumber * 0.9;
			case cRadians:
				return pNumber * 57.29577951308232;
			default:
				throw 
					new NumberFormatException(
						"Cannot convert unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) +
						")" +
						" to deg" );
		}
	}


	private double toRadians( double pNumber, int pNumberUnit )
	{
		// Factors are π / 180 per degree and π / 200 per gradian.
		switch (pNumberUnit)
		{
			case cDegrees:
				return pNumber * 0.017453292519943295;
			case cGradians:
				return pNumber * 0.015707963267948967;
			case cRadians:
				return pNumber;
			default:
				throw 
					new NumberFormatException(
						"Cannot convert unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) +
						")" +
						" to rad" );
		}
	}


	private double toGradians( double pNumber, int pNumberUnit )
	{
		// A full turn is 400 gradians, so 1 degree is 400 / 360 ≈ 1.111 and 1 radian is 200 / π ≈
		// 63.662 gradians.
		switch (pNumberUnit)
		{
			case cDegrees:
				return pNumber * 1.1111111111111112;
			case cGradians:
				return pNumber;
			case cRadians:
				return pNumber * 63.66197723675813;
			default:
				throw 
					new NumberFormatException(
						"Cannot convert unit " +
						pNumberUnit +
						" (=" +
						getUnitString( pNumberUnit ) +
						")" +
						" to grad" );
		}
	}

} // class UnitConverter
