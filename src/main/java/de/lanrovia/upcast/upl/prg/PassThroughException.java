package de.lanrovia.upcast.upl.prg;

/**
 * Exception that is passed through a <code>try</code> statement without being handled by its <code>catch</code> clauses.
 *
 */
public class PassThroughException extends UplException
{
	private static final long serialVersionUID = -5301215398268285710L;
	
	/** Creates a new object. */
	public PassThroughException(String message)
	{
		super(message);
	}
}
