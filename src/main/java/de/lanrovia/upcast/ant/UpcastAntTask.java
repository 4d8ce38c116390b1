package de.lanrovia.upcast.ant;

import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.util.config.UpcastConfigHandler;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** <p> Ant Task Element.  </p>
 * Renders the embedded <b>&lt;settings&gt;</b> and <b>&lt;pipeline&gt;</b>
 * elements as an Upcast UCDoc and processes it once for every source file,
 * or only once if no <b>&lt;source&gt;</b> element is given.
 */

public class UpcastAntTask extends Task {

	/**
	 * Filled by renderDocument with the project base directory when no basedir attribute is given.
	 */
	private String basedir = null;

	private String sourceparam = null;
	private String name = null;

	private SourceElement source = null;
	private PipelineElement pipeline = null;
	private SettingsElement settings = null;

	private ArrayList entries = new ArrayList();

	private UpcastEngine engine = null;

    /**
     * Constructor.
     */
	public UpcastAntTask() {
		super();
	}

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute()
		throws BuildException {

		// The document is rendered once and the same text is parsed again for every source file.
		StringBuffer sb = new StringBuffer(8192);

		// Settings and pipeline are required: if either nested element is missing, rendering fails
		// with a NullPointerException.
		renderDocument(sb);

		// collect the source files before processing
		if (source != null) {
			// Runs after rendering, so a failing scan does not prevent the document from being
			// built.
			source.build();
		}

		try {

			// If we have source files loop for them, otherwise process only once
			ArrayList sourceFiles = new ArrayList();

			if (source != null) {

				sourceFiles = source.getSourceFiles();

				for (int i = 0; i < sourceFiles.size(); i++) {

					Map params = new HashMap();
					// Each source file is passed as a URL under sourceparam, or under "SourceFile"
					// when no sourceparam is set.
					params.put(sourceparam == null ? "SourceFile" : sourceparam, new DiskFile((String)sourceFiles.get(i)).toURLString());

					try {
						// A fresh parameter map and handler are used for each file, so no values
						// carry over from one run to the next.
						XMLTools.parseSAX(new XMLProcessingConfiguration(new UpcastConfigHandler(params,name)), new InputProxy(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))));
					}
					catch (Exception e) {
						// The first failing file stops the loop; files after it are not processed.
						throw new UpcastException(e);
					}
				}
			}
			else {

				try {
					// Without a <source> element the document is processed exactly once with no
					// parameters.
					XMLTools.parseSAX(new XMLProcessingConfiguration(new UpcastConfigHandler(new HashMap(), name)), new InputProxy(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))));
				}
				catch (Exception e) {
					throw new UpcastException(e);
				}
			}
		}
		catch (Exception e) {
			// The stack trace goes to standard error, because BuildException carries only the
			// message text.
			e.printStackTrace();
			throw new BuildException(e.toString(), getLocation());
        }
	}

	private void renderDocument(final StringBuffer sb) {

		// These defaults are written back into the fields, so later runs of this task keep them.
		if (basedir == null) {
			basedir = new DiskFile(getProject().getBaseDir()).toURLString();
		}

		if (name == null) {
			name = "upcast-anttask";
		}

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<ucdoc");
		sb.append(" name=\"" + XMLTools.makePCDATAAttr_XML((this.name)) + "\"");
		// The true flag passed to DiskFile applies to the base directory URL.
		sb.append(" base=\"" + XMLTools.makePCDATAAttr_XML(new DiskFile(basedir,true).toURLString()) + "\"");
		sb.append(">");

		// Settings are rendered before the pipeline, matching the order of the ucdoc document.
		settings.render(sb);
		pipeline.render(sb);

		sb.append("</ucdoc>");
	}

	/**
	 * Used by ANT to set the <b>basedir</b> attribute of this element.
	 * Attention! <b>basedir</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param basedir basedir of the upcast pipeline.
	 */
	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}

	/**
	 * Used by ANT to set the <b>name</b> attribute of this element.
	 * Attention! <b>name</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param name name of the upcast engine instance.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Used by ANT to set the <b>sourceparam</b> attribute of this element.
	 * Attention! <b>sourceparam</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param sourceparam name of the param for the source document
	 */
	public void setSourceparam(String sourceparam) {
		this.sourceparam = sourceparam;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;pipeline&gt;</b> element.
	 * @param pipeline the embedded <b>pipeline</b> element
	 */
	public void addConfiguredPipeline(final PipelineElement pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;source&gt;</b> elements.
	 * @param source an embedded <b>&lt;source&gt;</b> element
	 */
	public void addConfiguredSource(final SourceElement source) {
		this.source = source;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;settings&gt;</b> element.
	 * @param settings the embedded <b>settings</b> element
	 */
	public void addConfiguredSettings(final SettingsElement settings) {
		this.settings = settings;
	}

}
