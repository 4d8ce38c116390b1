package de.lanrovia.upcast.util;

import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.OutputProxy;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This class is similar to an <code>OutputProxy</code> except for the fact that
 * it allows for 'system URIs' that redirect output to other places.
 */

public class OutputProxyEnhanced extends OutputProxy
{
	private StringWriter					buffer = null;
	private ComponentCore			core = null;
	private VariableExpression	expression = null;

	/**
	 * Default constructor.
	 */

   public OutputProxyEnhanced()
	{
		super();
	}

	/**
	 * Convenience constructor creating the instance from a <code>DiskFile</code> instance.
	 * @param diskfile is a File to create / write to.
	 */

   public OutputProxyEnhanced ( DiskFile diskfile )
	{
		super ( diskfile );
	}

	/**
	 * Convenience constructor creating the instance from a <code>OutputStream</code> instance.
	 * @param outputstream is an OutputStream to write to.
	 */

   public OutputProxyEnhanced ( OutputStream outputstream )
	{
		super ( outputstream );
	}

	/**
	 * Convenience constructor creating the instance from a <code>Writer</code> instance.
	 * @param writer is a Writer to write to.
	 */

   public OutputProxyEnhanced ( Writer writer )
	{
		super ( writer );
	}

	/**
	 * Accepts a target URI. "upcast:" followed by a variable expression buffers output and stores
	 * it in that variable on close. "-" keeps output in memory, and anything else is opened as a
	 * file. A null URI throws at the prefix check.
	 */
	public OutputProxyEnhanced ( String tURI , ComponentCore pcore )
	{
		super();

		core = pcore;

		if (tURI.startsWith("upcast:"))
		{
			// Only the text after the "upcast:" prefix is parsed as the variable expression.
			tURI = tURI.substring("upcast:".length());

			expression = VariableExpression.parse(tURI);
			buffer = new StringWriter();

		} else if (tURI.equals("-") == true) {

			/*
				capture output in memory
			*/

			buffer = new StringWriter();

	    } else {
			/*
				write to file
			*/

			makeOutputProxyFromSystemID(tURI);

	    }

		// Only the buffered modes replace the character stream. The file mode keeps whatever
		// makeOutputProxyFromSystemID set up.
		if (buffer != null)
		{
			setCharacterStream(buffer);
		}
	}

	@Override
 	public void close()
 	{
		// The stream is closed first, so the buffer holds all written text before it is copied
		// into the variable.
		super.close();

		if (expression != null)
		{
			String vName		= expression.getName(); 
			String vValue		= buffer.toString();
			String vRealm		= expression.getRealm();

			// Only the names "module"/"local" and "pipeline"/"pl" store the text. Any other name
			// discards the buffer without an error.
			if (vName.equals("module") || vName.equals("local"))
			{
				core.setParameter(vRealm, vValue);
			} else if (vName.equals("pipeline") || vName.equals("pl"))
			{
				core.setPipelineVariable(vRealm, vValue);
			}
		}
	}

	/**
	 * True only for the "-" mode. A variable target also buffers, but its text goes to the
	 * variable, so it does not count as capturing.
	 */
	public boolean isCapturing()
	{
		return (expression == null && buffer != null);
	}

	/**
	 * Returns null for file or stream targets. For "upcast:" targets it returns the text buffered
	 * so far.
	 */
	public String getCapturedText()
	{
		if (buffer != null) {
			return buffer.toString();
		}

		return null;
	}
}
