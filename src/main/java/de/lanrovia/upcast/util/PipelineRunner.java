package de.lanrovia.upcast.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class runs a pipeline with a set of pipeline parameters.
 */

public class PipelineRunner extends Pipeline
{
	private HashMap parameters = new HashMap ();
	private boolean _forced = false;

	public final void setForced ( boolean forced )
	{
		_forced = forced;
	}

	/**
	 * Create an instance of this class.
	 * @param Layer is the <code>AppFacelessLayer</code> instance to work in.
	 * @param core is the <code>ComponentCore</code> to work in.
	 * @param catalog is a <code>DiskFile</code> passed on to the pipeline.
	 * @param source is a <code>DiskFile</code> passed on to the pipeline.
	 * @param logListener is not used.
	 * @throws Exception when anything goes wrong while creating the pipeline.
	 */

	public PipelineRunner ( AppFacelessLayer Layer , ComponentCore core , DiskFile catalog , DiskFile source , LogListener logListener ) throws Exception
	{
		super ( Layer , core , ModuleBase.ExecutionEnvironment.API , catalog , source , null );
	}

    /**
     * Validates the collected parameters against the pipeline definitions and throws one Exception
     * listing every problem. Problems are unknown names, missing required parameters and invalid
     * values.
     */
    private void checkParameters () throws Exception
    {
		ArrayList		parameterdefinitions = getParameterDefinitions();
		StringBuffer	temp = new StringBuffer ();
		HashSet			superfluousParameters = new HashSet();

		// Every supplied name starts out as superfluous. Each defined name is then removed, and
		// whatever is left over was never defined.
		for(Object parameterName : parameters.keySet())
        {
            superfluousParameters.add(parameterName.toString());
        }

		/*
			first detect superfluous parameters
		*/

		for(int i = 0; i < parameterdefinitions.size(); i++)
		{
			ParameterDescriptor pd = (ParameterDescriptor)parameterdefinitions.get(i);
			superfluousParameters.remove(pd.getName());
		}

		if(superfluousParameters.size() != 0)
		{
			temp.append("the following pipeline parameter(s) have not been defined in the upCast document processing pipeline document:\n  ");

            for(Iterator it = superfluousParameters.iterator(); it.hasNext(); /*empty*/)
			{
				Object superfluous = it.next();
				String superfluousString = superfluous.toString();

				temp.append("'" + superfluousString + "'");

				if(it.hasNext())
				{
					temp.append(", ");
				}
			}

			temp.append("\n");
		}

		for(int i = 0; i < parameterdefinitions.size(); i++)
		{
			ParameterDescriptor	pd = (ParameterDescriptor)parameterdefinitions.get(i);
			Object				value = null;

			if(pd.getName() == null)
			{
				continue;
			}

			// A parameter explicitly stored as null is treated the same as a missing one.
			if((value = parameters.get(pd.getName())) == null)
			{
				/*
					parameter does not exist
				*/

				if(pd.isRequired() == true)
				{
					temp.append("missing pipeline parameter: \"" + pd.getName() + "\" (" + pd.getDescription(null) + ")\n");
				}

				continue;
			} else {
				/*
					parameter exists
				*/

				Object	pvalue = null;

				pvalue = value;

				// LIST and FILELIST are option sets
				if(((pd.getType() == ParameterDescriptor.LIST) || (pd.getType() == ParameterDescriptor.FILELIST)) && value instanceof String)
				{
					/*
						patch string parameter to one-element option set
					*/

					ArrayList set = new ArrayList ();

					set.add(value);
					pvalue = value = set;

					parameters.put(pd.getName(), value);
				}

				if(pd.isValid(value) == false)
				{
					// This message has no trailing newline, so several invalid values run together
					// on one line.
					temp.append("invalid pipeline parameter value: \"" + pd.getName() + "\" has value \"" + pvalue + "\", but must be " + pd.getTypeDescription());
				}
			}
		}

		// The exception is thrown only after all checks have run, so a single failure reports
		// everything at once.
		if(temp.toString().trim().length() > 0)
		{
			throw new Exception(temp.toString());
		}
    }

    /**
     * Same checks as checkParameters, except that missing required parameters are not reported,
     * because a parameter set may leave them out.
     */
    private void checkCommandlineParameters () throws Exception
    {
		ArrayList		parameterdefinitions = getParameterDefinitions();
		StringBuffer	temp = new StringBuffer ();
		HashSet			superfluousParameters = new HashSet();

		for(Object parameterName : parameters.keySet())
        {
            superfluousParameters.add(parameterName.toString());
        }

		/*
			first detect superfluous parameters
		*/

		for(int i = 0; i < parameterdefinitions.size(); i++)
		{
			ParameterDescriptor pd = (ParameterDescriptor)parameterdefinitions.get(i);
			superfluousParameters.remove(pd.getName());
		}

		if(superfluousParameters.size() != 0)
		{
			temp.append("the following parameter(s) specified on the commandline have not been defined in the referenced pipeline document:\n  ");

            for(Iterator it = superfluousParameters.iterator(); it.hasNext(); /*empty*/)
			{
				Object superfluous = it.next();
				String superfluousString = superfluous.toString();

				temp.append("'" + superfluousString + "'");

				if(it.hasNext())
				{
					temp.append(", ");
				}
			}

			temp.append("\n");
		}

		for(int i = 0; i < parameterdefinitions.size(); i++)
		{
			ParameterDescriptor	pd = (ParameterDescriptor)parameterdefinitions.get(i);
			Object				value = null;

			if(pd.getName() == null)
			{
				continue;
			}

			if((value = parameters.get(pd.getName())) == null)
			{
				/*
					parameter does not exist
				*/

				continue;
			} else {
				/*
					parameter exists
				*/

				Object	pvalue = null;

				pvalue = value;

				// LIST and FILELIST are option sets
				if(((pd.getType() == ParameterDescriptor.LIST) || (pd.getType() == ParameterDescriptor.FILELIST)) && value instanceof String)
				{
					/*
						patch string parameter to one-element option set
					*/

					ArrayList set = new ArrayList ();

					set.add(value);
					pvalue = value = set;

					parameters.put(pd.getName(), value);
				}

				if(pd.isValid(value) == false)
				{
					temp.append("invalid pipeline parameter value: \"" + pd.getName() + "\" has value \"" + pvalue + "\", but must be " + pd.getTypeDescription());
				}
			}
		}

		if(temp.toString().trim().length() > 0)
		{
			throw new Exception(temp.toString());
		}
    }

    /**
     * Stores a value; a later call with the same key overwrites the earlier one.
     */
    public void setPipelineParameter(String key, Object object)
    {
        // stores a pipeline parameter value
        parameters.put(key, object);
    }

	/**
	 * The order matters: shadow parameters first, then saved parameters, then explicit values.
	 * Each later step overwrites the earlier ones, so explicitly supplied values win.
	 */
	protected void applyFontConfiguration ()
	{
		/*
			read shadow parameters and set according up-core variables
		*/

		applyUiDefaults(true);

		if(isParameterSet() == true || _forced == true)
		{
			/*
				read file and set according up-core variables
			*/

			restoreSavedParameters(true);
		}

		if(parameters != null)
		{
			String	key = null;

			for(Object parameterName : parameters.keySet())
            {
				key = parameterName.toString();
				setPipelineVariable(key, parameters.get(key));
            }
		}
	}

	@Override
	public void reset ()
	{
		// Resetting clears the variables, so the configuration is applied again afterwards.
		super.reset();

		applyFontConfiguration();
	}

	/**
	 * Checks the pipeline parameters and executes the pipeline.
	 * @return the component result of the pipeline.
	 * @throws UpcastException when the parameters are invalid or the pipeline does not finish successfully.
	 */

	public Object applyCatalogs () throws UpcastException
	{
		Object				o = null;

		try {
			// Parameters coming from a parameter set skip the required-parameter check.
			if(this.isParameterSet() == true)
			{
				checkCommandlineParameters();
			} else {
				checkParameters();
			}
		} catch(Exception e)
		{
			throw new UpcastException(e);
		}

		this.init();

		if(execute() != ComponentCore.ActionResult.CONTINUE)
		{
			// The exception is built before cleanup, so it still captures the collected log
			// events. The result is read before cleanup for the same reason.
			UpcastException temp = new UpcastException(getLogEventCollector());

			o = getComponentResult();

			cleanup();

			throw temp;
		}

		o = getComponentResult();

		cleanup();

		return o;
	}
}
