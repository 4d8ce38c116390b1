package de.lanrovia.upcast.ant;

import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** <p> Ant Task Element.  </p>
 */
public class UpcastRunnerAntTask extends Task {

	/**
	 * Default parameter name for the source file URL unless a sourceparam attribute overrides it.
	 */
	private String sourceparam = "SourceFile";
	private SourceElement source = null;
	private CatalogsElement catalogs = null;
	private ArrayList params = new ArrayList();

	// Logfilter used by the application object logger.
	// It's a String because it may be set to a configurable property with ${property}.
	// For default see initialization.
	private String logfilter = LogEvent.getLevelName(1);

	// File of the logger.
	private String logfile = null;
	
	// Max size of the logfile.
	private int logmaxsize = -1;

	private DiskFile file = null;
	private DiskFile licensefile = null;	

    /**
     * Constructor.
     */
	public UpcastRunnerAntTask() {
		super();
	}

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute()
		throws BuildException {

		// collect the source files before processing
		if (source != null) {
			source.build();
		}

		try {
			// A system property, when set, overrides the logmaxsize attribute; a value that is not
			// a number leaves the current size in place.
			logmaxsize = Integer.parseInt(System.getProperty("de.lanrovia.application.logsize", ""+logmaxsize));
		}
		catch (Exception e) {
		}

		// The logger is reconfigured before catalogs are touched, so the catalog steps log with
		// the new settings.
		UpcastEngine.getApplicationObject().getExternalLogger().reconfigure(logfile, logfilter, logmaxsize);

		// Discard previously registered catalogs.
		AppFacelessLayer.discardCatalogs(UpcastEngine.getApplicationObject().getLogger());

		if (catalogs != null) {
			// Runs only after the discard above, so just this task's catalogs are active during
			// its runs.
			catalogs.execute();
		}

		Map p = new HashMap();
		for (int i = 0; i < params.size(); i++) {
			// Params are read without validation; a missing name or value yields a null key or
			// value, and a later param with the same name overwrites an earlier one.
			p.put(((ParamElement)params.get(i)).getName(), ((ParamElement)params.get(i)).getValue());
		}

		try {
		
			// If we have source files loop for them, otherwise process only once
			ArrayList sourceFiles = new ArrayList();

			if (source != null) {

				sourceFiles = source.getSourceFiles();

				for (int i = 0; i < sourceFiles.size(); i++) {
					// The same map is reused for every file, so only the source parameter changes
					// between runs.
					p.put(sourceparam, new DiskFile(((String)sourceFiles.get(i)).toString()).toURLString());

					// A task without a file attribute fails here with a NullPointerException,
					// which becomes a BuildException below.
					UpcastEngine.runPipeline(file.toURLString(), p, (licensefile != null ?licensefile.toURLString() : null));
				}
			}
			else {
				// Without a <source> element the pipeline runs once with just the nested params.
				UpcastEngine.runPipeline(file.toURLString(), p, (licensefile != null ? licensefile.toURLString() : null));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// The first failing run aborts the task; the remaining source files are not processed.
			throw new BuildException(e.toString(), getLocation());
        }
	}

	/**
	 * Used by ANT to set the <b>sourceparam</b> attribute of this element.
	 * Attention! <b>sourceparam</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param sourceparam name of the param for the source document
	 */
	public void setSourceparam(final String sourceparam) {
		this.sourceparam = sourceparam;
	}	

	/**
	 * Used by ANT to set the <b>logfilter</b> attribute of this element.
	 * Attention! <b>logfilter</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param logfilter set log level for logger
	 */
	public final void setLogfilter(String logfilter)
	{
		this.logfilter = logfilter;
	}

	/**
	 * Used by ANT to set the <b>logfile</b> attribute of this element.
	 * Attention! <b>logfile</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param logfile file the logger writes to
	 */
	public final void setLogfile(String logfile)
	{
		this.logfile = logfile;
	}
	
	/**
	 * A system property read in execute() replaces this value when that property is set to a
	 * number.
	 */
	public final void setLogmaxsize(int logmaxsize)
	{
		this.logmaxsize = logmaxsize;
	}

	/**
	 * Used by ANT to set the <b>file</b> attribute of this element.
	 * Attention! <b>file</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param file Config URL...
 	 */
	public final void setFile(String file)
	{
		this.file = new DiskFile(file);
	}
	
	/**
	 * Internally called by Ant to set the embedded <b>&lt;source&gt;</b> element.
	 * @param source an embedded <b>&lt;source&gt;</b> element
	 */
	public void addConfiguredSource(final SourceElement source) {
		this.source = source;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;catalogs&gt;</b> elements.
	 * @param catalogs the embedded <b>&lt;catalogs&gt;</b> element
	 */
	public void addConfiguredCatalogs(final CatalogsElement catalogs) {
		this.catalogs = catalogs;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;param&gt;</b> elements.
	 * @param param an embedded <b>&lt;param&gt;</b> element
	 */
	public void addConfiguredParam(final ParamElement param) {
		this.params.add(param);
	}
	
	/**
	 * Internally called by Ant to set the embedded <b>&lt;licensefile&gt;</b> element.
	 * @param licensefile an embedded <b>&lt;licensefile&gt;</b> element
	 */
	public void addConfiguredLicensefile(final LicensefileElement licensefile) {
		
		String str = licensefile.getLicensefile();
		if (str != null) {
			// Only the path is kept; the element object itself is discarded.
			this.licensefile = new DiskFile(str);
		}
		else {
			// Checked as soon as the element is added, unlike <settings>, which checks only while
			// rendering.
			throw new BuildException("<licensefile> element misses required 'file' attribute", getLocation());
		}
	}

}
