package de.lanrovia.upcast.upl.prg;

import de.lanrovia.util.log.LogEvent;

/**
 * Exception thrown inside UPL.
 *
 * There are different kinds of exceptions. On UPL language scripting level, the following
 * predefined kinds of exceptions can be distinguished:
 *
 * <ul>
 * <li><code>kEXCEPTION</code></li>
 * <li><code>kEXCEPTION_USER_DEFINED</code></li>
 * <li><code>kEXCEPTION_IO</code></li>
 * <li><code>kEXCEPTION_TYPE_CONVERSION</code></li>
 * <li><code>kEXCEPTION_EVAL</code></li>
 * </ul>
 *
 */
public class UplException extends AbstractUplException
{
	/** Unknown exception kind. */
	public static int kEXCEPTION_UNKNOWN = 0;
	/** Any exception. A <code>catch</code> of this kind matches all kinds. */
	public static int kEXCEPTION = 1;
	/** User-defined exception. */
	public static int kEXCEPTION_USER_DEFINED = 2;
	/** I/O exception. */
	public static int kEXCEPTION_IO = 3;
	/** Exception that occurs in the context of a typecast of a value to another value. */
	public static int kEXCEPTION_TYPE_CONVERSION = 4;
	/** An exception occurred during evaluation. */
	public static int kEXCEPTION_EVAL = 5;
	
	private String message = null;
	private int kind = kEXCEPTION_UNKNOWN;
	
	/** Creates a new object. */
	public UplException(String message)
	{
		this(message, kEXCEPTION_EVAL);
	}
	
	/** Returns a string describing the error occurred. */
	@Override
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Creates a new object.
	* @param message The text message or description of the caught exception
	* @param kind Kind of exception, i.e. one of the constants
	 */
	public UplException(String message, int kind)
	{
		this.message = message;
		this.kind = kind;
	}
	
	/** Creates a new {@link UplException} out of a {@link LogEvent} object. */
	public UplException(LogEvent logEvent)
	{
		this(logEvent.getMessage(), kEXCEPTION_EVAL);
	}
	
	/** Returns <code>true</code> if an exception of kind <code>actualKind</code> is caught by a <code>catch</code> of kind <code>expectedKind</code>, i.e. if both kinds are equal or <code>expectedKind</code> is <code>kEXCEPTION</code>. */
	public static boolean matches(int actualKind, int expectedKind)
	{
		// Matching is one way: a thrown kEXCEPTION is caught only by a kEXCEPTION clause, not by
		// one of a more specific kind.
		boolean result = false;
			
		if (actualKind==expectedKind)
		{
			result = true; // If both kinds are identical, they always match
		}
		else if (expectedKind==kEXCEPTION)
		{
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	
	}
	
	/** Converts an exception name to a constant value of this class. */
	public static int getExceptionTypeNumber(String kindName)
	{
		int kind = kEXCEPTION_UNKNOWN;
		
		if (kindName.equals("Exception"))
		{
			kind = kEXCEPTION;
		}
		else if (kindName.equals("IOException"))
		{
			kind = kEXCEPTION_IO; 
		}
		else if (kindName.equals("UserDefinedException"))
		{
			kind = kEXCEPTION_USER_DEFINED;
		}
		else if (kindName.equals("TypeConversionException"))
		{
			kind = kEXCEPTION_TYPE_CONVERSION;
		}
		else if (kindName.equals("EvalException"))
		{
			kind = kEXCEPTION_EVAL;
		}
		else
		{
			kind = kEXCEPTION_UNKNOWN;
		}
		
		return kind;
	}
	
	/**
	 * Returns message text.
	 * 
	 * @return Text that has been passed to this exception as a constructor argument.
	 */
	@Override
	public String toString()
	{
		return getMessage();
	}
	
	/**
	 * Returns the exception's kind, i.e. one of the <code>kEXCEPTION_xxx</code> constants.
	 */
	public int getExceptionKind()
	{
		return kind;
	}
	
}
