package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogEvent;

import java.util.Stack;

/**
 * <p>
 * base class for modules which contain UPL programs and a UPL runtime.
 * Set up a UPL runtime environment.
 * 
 * </p>
 *
 */
public abstract class UplModuleBase extends ModuleBase {


	/**
	 * Null for modules made with the default constructor; runUpl creates it on first use and
	 * cleanup sets it back to null.
	 */
	private UPLRunner uplRunner = null;
	
	/**
	 * constructor with pipeline
	 * @param p the pipeline instance
	 */
	public UplModuleBase(Pipeline p) {
		super(p);
		uplRunner = new UPLRunner(this.getPipeline().getBaseFile(), this.getPipeline().getCatalogResolver(), this.getFilter(), this.getLogger());
	}
	
	/**
	 * default constructor
	 */
	public UplModuleBase() { 
		super();
	}
	

	
	/**
	 * Executes the UPL program from parameter "UPLCode" or, if that is empty, the default code.
	 * 
	 * Before running the program, the parameters string is expanded with the 
	 * variable resolution context and the include resolver, and each parameter 
	 * value is provided to the UPL runner.
	 * 
	 * @param defaultCode code used if parameter "UPLCode" is empty
	 * @param context the UPL context
	 * @throws UpcastException if the UPL run fails
	 */
	protected void runUpl(String defaultCode, Context context) throws UpcastException { 
		
		// Covers the default constructor and calls after cleanup, when no runner exists yet.
		if (uplRunner == null) {
			uplRunner = new UPLRunner(this.getPipeline().getBaseFile(), this.getPipeline().getCatalogResolver(), this.getFilter(), this.getLogger());
		}
		
		String code = getParameterString("UPLCode", "");
		// Only non-blank code has its variables expanded; the default code is used as it stands.
		if (code.trim().length()==0) {
			code = defaultCode;
		} else {
			// expand variables from parameter table 
			code = expandVariables(createVariableResolutionContext(), code);
		}
		// echo in debug mode
		issueDebug(7,code);
		

		
		// and expand parameters and provide them into the UPL runner
		String parametersSource = getParameterString("UPLParameters", "");
		// Includes and variables are expanded over the whole parameter source before it is split
		// into name/value pairs, so an include can add further pairs.
		String expandedParameterSource = VariableSubstitutor.expandWith(createVariableResolutionContext(), new IncludeResolver(), parametersSource);
		issueDebug(1,"final source of parameter before name/value parsing is "+expandedParameterSource);
		Stack<Pair<String,Object>> parameters = Utility.resolveParameters(expandedParameterSource);
		for (int i=0; i<parameters.size(); i++) {
			Pair p = parameters.elementAt(i);
			// Each value is expanded a second time after splitting; a null result is logged as
			// message -20 and that parameter is skipped.
			String value = expandVariables(createVariableResolutionContext(), p.second().toString());  
			if (value==null) {
				this.getLogger().message(-20, new Object[] {p.first(), p.second()});
			} else {
				try {
					String name = p.first().toString();
					// Numerical entities in the value are resolved before it is passed to UPL, and
					// every parameter reaches the runner as a string value.
					String nument = Utility.resolveNumericalEntities(value);
					UPLValue val = new UPLString(nument);
					provideUPLParameterValue(name, val);
					issueDetail("Parameter ''{0}'' got value ''{1}''", new Object[] {name, nument});
				} catch (Exception e) {
					// A failure on one parameter is logged and the loop moves on to the next.
					issueMessage(-92,  new Object[] {p.first(), e.getMessage() });
				}
			}
		}

		
		// now run the code 
		try {
		  // Parameters are set before execute so the program sees them when it runs; UPL errors
		  // are rethrown as UpcastException with message -154.
		  uplRunner.start(code, context);
		} catch (AbstractUplException e) {
			// convert into UpcastException if UPL fails
			throw new UpcastException( new LogEvent(-154,  new Object[] {e.toString()}));
		}
	}
	
	/**
	 * reset this module to initial status.
	 */
	public void reset() {
		super.reset();
		// re-create the uplRunner
		uplRunner = new UPLRunner(this.getPipeline().getBaseFile(), this.getPipeline().getCatalogResolver(), this.getFilter(), this.getLogger());
	}	
	




	/**
	 * provides a parameter value to the UPL runner.
	 * 
	 * @param name name of parameter
	 * @param value value of parameter
	 */
	public void provideUPLParameterValue(String name, UPLValue value) {
		uplRunner.provideValue(name, value);
	}
	
	/*
	 * getter methods
	 */
	public final UPLRunner getUPLRunner() { return uplRunner; }
	
	
	public UpcastLicense.LicensingState getLicensingState(UpcastLicense l, ExecutionEnvironment ee) {
		// With a license, the answer depends on the UPL feature; without one the base class
		// decides.
		if (l!=null) return l.getLicensingState(ee,UpcastLicense.FeatureBase.upl.toString());
		else return super.getLicensingState(l, ee);
	}

	public void cleanup() {
		super.cleanup();
		this.uplRunner = null;
	}
	
}
