/*
 * Runs an XSLT transformation as a pipeline step. It resolves a source, one or more stylesheets
 * and a destination, and turns StylesheetParameters into a name-to-value map. Everything then goes
 * to TransformationRunner together with the chosen processor name. The class also acts as the
 * error listener, turning each transformer diagnostic into a module message. If no stylesheet
 * resolves, the source is copied unchanged instead, and every path returns CONTINUE.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.XsltSettingsPanel;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.markup.MessageInfoListener;
import de.lanrovia.util.markup.SaxErrorForwarder;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.TransformationRunner;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import javax.swing.JComponent;
import javax.xml.transform.ErrorListener;

public class XSLTProcessor extends ModuleBase implements MessageInfoListener, ErrorListener
{
	public XSLTProcessor(Pipeline father)
	{
	    super(father);
	}
	public XSLTProcessor()
	{
	    super();
	}
	
	public int getVersion()
	{
	    return 0x100;
	}

	public String getDisplayedComponentClassName()
	{
	    return "XSLT Processor";
	}

	public String getModuleUIShorthand()
	{
	    return "XSLT";
	}

	public String getInternalComponentClassName()
	{
	    return "xslt";
	}
	
	public UpcastLicense.LicensingState getLicensingState(de.lanrovia.security.UpcastLicense license,
	                                        ModuleBase.ExecutionEnvironment env)
	{
	    return UpcastLicense.LicensingState.FullyLicensed;
	}
	
	public void initializeConfiguration()
	{
	    super.initializeConfiguration();
	    setParameter("SourceFile", "");
	    setParameter("Stylesheet", "");
	    setParameter("StylesheetParameters", "");
	    // The "xalan" fallback in performAction applies only when this parameter is missing, so
	    // the usual default is "saxon".
	    setParameter("XSLTProcessor", "saxon");
	}

    protected ComponentCore.ActionResult performAction()
    {
        InputProxy in = resolveInputSource(getParameterObjectResolve("SourceFile", null));
        ArrayList ssheets = resolveInputSourceArray(getParameterObjectResolve("Stylesheet", null));
        OutputProxy out = resolveOutputDestination(getParameterObjectResolve("DestinationFile", null));
        Stack parameters = new Stack();
        
        // The checks run in order: source, then destination, then stylesheets. Each failure is
        // reported and the step still continues.
        if (in == null)
        {
            issueError("cannot resolve the SourceFile expression >" + getParameterObject("SourceFile", "[not specified]") + "<.");
            return ComponentCore.ActionResult.CONTINUE;
        }
        if (out == null)
        {
            issueError("cannot resolve the DestinationFile expression >" + getParameterObject("DestinationFile", "[not specified]") + "<.");
            return ComponentCore.ActionResult.CONTINUE;
        }
        if (ssheets.size() == 0)
        {
            issueWarning("cannot resolve the Stylesheet expression >" + getParameterObject("Stylesheet", "[not specified]").toString() + "< to (at least) one stylesheet - copying " + in.getSystemId() + " to " + out.getSystemId() + " destination unchanged");
            // With no stylesheet, the destination still receives the source unchanged; a failed
            // copy is reported with "(unknown error)" as the reason.
            if (new DiskFile(in.getSystemId()).copy(new DiskFile(out.getSystemId())) == false)
                issueMessage(-151, new Object[] {in.getSystemId(), out.getSystemId(),"(unknown error)"});
            return ComponentCore.ActionResult.CONTINUE;
        }
        getProgressMeter().setDetail("applying XSLT");
        
        // The parameter text is expanded as a whole with IncludeResolver before being split into
        // name/value pairs. Each value is then expanded again on its own.
        String parms = getParameterString("StylesheetParameters", "");
        parms = VariableSubstitutor.expandWith(
                createVariableResolutionContext(),
                new IncludeResolver(), parms);
        issueDebug(1, "final source of parameter before name/value parsing is " + parms);
        Stack parsedParameters = Utility.resolveParameters(parms);
        for (int count = 0; count < parsedParameters.size(); count++)
        {
            Pair pair = (Pair)parsedParameters.elementAt(count);
            String newValue = expandVariables(createVariableResolutionContext(),
                    pair.second().toString());
            // A value that fails to expand is logged and left out, while the other parameters
            // still apply.
            if (null == newValue)
                getLogger()
                        .message(
                                -20,
                                new Object[] { pair.first(), pair.second().toString() });
            else
            {
                try
                {
                    // Numeric character entities in the value are resolved here. Any exception,
                    // including a name that is not a String, is reported and that parameter is
                    // dropped.
                    pair = new Pair(((String) pair.first()).toString(), Utility
                            .resolveNumericalEntities(newValue));
                    parameters.push(pair);
                }
                catch (Exception e)
                {
                    issueMessage(-92, new Object[] { pair.first(), e.getMessage() });
                }
            }
        }

        XMLProcessingConfiguration config = new XMLProcessingConfiguration();
        // Both transformer and SAX parser errors are routed back to this module's listener
        // methods, and entities and URIs resolve through the pipeline resolver.
        config.setErrorListener(this);
        config.setErrorHandler(new SaxErrorForwarder(this));
        config.setEntityResolver(getPipeline().getResolver());
        config.setUriResolver(getPipeline().getResolver());
        // The map is built from the pairs in the order they were pushed.
        Map map = Utility.convertVectorToHashMap(parameters);
        String processor = getParameterString("XSLTProcessor", "xalan");
        TransformationRunner trafo = new TransformationRunner(in, ssheets, map, out,
                processor, config, getPipeline(), getLogger());
        // The return value is always CONTINUE; errors during the run reach the module only through
        // the listener methods below.
        trafo.run();
        return ComponentCore.ActionResult.CONTINUE;
    }

    public void error(javax.xml.transform.TransformerException exception)
    {
        // Each listener method issues its own message code with the exception's message and
        // location.
        issueMessage(-22, new Object[] { exception.getMessageAndLocation() });
    }

    public void fatalError(javax.xml.transform.TransformerException exception)
    {
    	// Unlike the other listener methods, it also prints the stack trace to standard error
    	// before reporting.
    	exception.printStackTrace();
        issueMessage(-185, new Object[] { exception.getMessageAndLocation() });
    }

    public void warning(javax.xml.transform.TransformerException exception)
    {
        issueMessage(-80, new Object[] { exception.getMessageAndLocation() });
    }
    public void info(javax.xml.transform.TransformerException exception)
    {
        issueMessage(-180, new Object[] { exception.getMessageAndLocation() });
    }
    
    private XsltSettingsPanel editorUI = null;
    public JComponent getEditorUI(Frame owner)
    {
        // Built on first request and reused; readCurrentUIValues and storeCurrentUIValues skip the
        // panel until it exists.
        if (editorUI == null)
        {
            editorUI = new XsltSettingsPanel(owner, this);
        }
        return editorUI;
    }
    
    public void readCurrentUIValues()
    {
        super.readCurrentUIValues();
        if (editorUI != null)
            editorUI.loadSettings();
    }
    
    public void storeCurrentUIValues()
    {
        super.storeCurrentUIValues();
        if (editorUI != null)
            editorUI.saveSettings();
    }
}
