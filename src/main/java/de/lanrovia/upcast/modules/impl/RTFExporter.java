package de.lanrovia.upcast.modules.impl;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.RtfExportPanel;
import de.lanrovia.downcast.XSLFOImportHandler;
import de.lanrovia.downcast.XmlRtfHandler;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.sys.bridges.WindowsBridge;

import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;

/**
 * The processing component which exports a source document into an RTF file (or, on Windows with Word
 * available, into a DOC file).
 *
 */
public class RTFExporter extends ModuleBase {

    /**
     * Options for handling image errors.
     *
     */
    public enum ImageErrorHandling {
        DISCARD, FILENAME, FILEPATH, DETAILS, IMAGE
    }

    /**
     * Both names hold "(n/a)" until performAction resolves the parameters, so the getters never
     * return null.
     */
    private String sourceName;
    private String destName;

    /**
     * Creates an object of this class.
     *
     */
    public RTFExporter(Pipeline pipeline) {
        super(pipeline);
        sourceName = "(n/a)";
        destName = "(n/a)";
    }

    /**
     * Creates an object of this class.
     *
     */
    public RTFExporter() {
        super();
        sourceName = "(n/a)";
        destName = "(n/a)";
    }

    /**
     * Returns the current version of this class.
     *
     */
    public int getVersion() {
        return 0x200;
    }

    /**
     * Returns a user-friendly name of this class.
     *
     */
    public String getDisplayedComponentClassName() {
        return "RTF Exporter (downCast)";
    }

    public String getModuleUIShorthand() {
        return "RTFE";
    }

    /**
     * Returns the name of this class.
     *
     */
    public String getInternalComponentClassName() {
        return "rtfexport";
    }

    /**
     * Resolves the <tt>SourceFile</tt> and <tt>DestinationFile</tt> parameters and exports the source
     * into the destination.
     *
     */
    protected ComponentCore.ActionResult performAction() {
        InputProxy source;
        OutputProxy destination;

        source = resolveInputSource(getParameterObjectResolve("SourceFile", null));
        destination = resolveOutputDestination(getParameterObjectResolve("DestinationFile", null));

        // A missing source or destination is reported but still returns CONTINUE, so the pipeline
        // carries on with later modules.
        if (source==null) {
            issueError("cannot resolve the SourceFile expression >"+getParameterObject("SourceFile", "[not specified]")+"<.");
            return ComponentCore.ActionResult.CONTINUE;
        }

        if (destination==null) {
            issueError("cannot resolve the DestinationFile expression >"+getParameterObject("DestinationFile", "[not specified]")+"<.");
            return ComponentCore.ActionResult.CONTINUE;
        }

        // Streamed proxies have no system id; a readable placeholder is stored so status text and
        // getters stay non-null.
        sourceName = source.getSystemId();
        if (sourceName==null) {
            sourceName = "(streamed source)";
        }

        destName = destination.getSystemId();
        if (destName==null) {
            destName = "(streamed target)";
        }

        getProgressMeter().setMessage("exporting RTF to "+destName);

        // The office gateway is re-established before every export; exportDocument repeats this
        // when a DOC file is wanted.
        getPipeline().getAppObject().reestablishOfficeGateway();

        try {
            exportDocument(source, destination);
        }
        catch (UpcastException upx) {
            upx.flushToLogger(getLogger());
        }

        return ComponentCore.ActionResult.CONTINUE;
    }

    /**
     * Converts the source into RTF at the destination. If the destination ends in <tt>.doc</tt> and Word is
     * available on Windows, an interim RTF file is written and then converted to DOC.
     *
     */
    private boolean exportDocument(InputProxy source, OutputProxy destination) throws UpcastException {
        OutputStream outstream;
        InputStream instream = null;
        DiskFile temporaryRtfFile = null;
        OutputProxy realDestination = destination;
        boolean outputDoc = false;

        String sourceSystemId = "(n/a)";
        String docId = "(n/a)";
        boolean status = true;
        String sourceId, destSystemId;

        // check if this is a request to not output RTF but write a DOC file directly.
        // This is supported only on Windows with Word available
        //
        if (HostProperties.getHostPlatform()==1 &&
                getAppObject().getWindowsBridge().isWordAvailable() &&
                destination.getSystemId()!=null && destination.getSystemId().endsWith(".doc")) {

            outputDoc = true;
        }

        // A pending stop request is honoured before any file is opened, so no partial output or
        // temporary RTF is created.
        if (getPipeline().isStopRequested()) {
            issueMessage(-142, new Object[0]);
            return false;
        }

        try {
            // For DOC output the RTF is written to a temporary file first; realDestination keeps
            // the real DOC target for the later conversion.
            if (outputDoc) {
                getPipeline().getAppObject().reestablishOfficeGateway();

                temporaryRtfFile = DiskFile.createTemporaryFile(
                        getParameterStringResolve("TemporaryItemsFolder", HostProperties.getAppTmpDir()),
                        "rtf"
                );

                // create an OutputProxy object for this new file.
                destination = new OutputProxy(temporaryRtfFile);
            }

            // Any value of SourceFormat other than "xslfo", in any letter case, falls through to
            // the default XmlRtfHandler.
            outstream = destination.getByteStream(true);
            instream = source.getByteStream();

            // Without a system id the handlers receive an empty string as the identifier instead
            // of a URL.
            sourceSystemId = source.getSystemId();
            if (sourceSystemId!=null) {
                sourceId = new DiskFile(source.getSystemId()).toURLString();
            }
            else {
                sourceId = "";
            }

            destSystemId = destination.getSystemId();
            if (destSystemId!=null) {
                docId = new DiskFile(destination.getSystemId()).toURLString();
            }
            else {
                docId = "";
            }

            String mode=getParameterString("SourceFormat", "upcast");
            if (mode.equalsIgnoreCase("xslfo")){
                XSLFOImportHandler handler=new XSLFOImportHandler(this);
                handler.reset();
                handler.convert(instream, sourceId, outstream, docId);
            }else{
                XmlRtfHandler hdlr = new XmlRtfHandler (this);
                hdlr.reset();

                hdlr.convert (instream, sourceId, outstream, docId);
            }
            // Streams are closed here after a successful convert; on an exception the catch block
            // below closes them.
            if (instream!=null) {
                instream.close();
            }
            if (destination!=null) {
                destination.close();
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();

            try {
                if (instream!=null) {
                    instream.close();
                }
            }
            catch (Exception closeEx) {
            }
            try {
                if (destination!=null) {
                    destination.close();
                }
            }
            catch (Exception closeEx) {
            }

            // Out-of-memory errors get a separate message that includes the JVM heap limit, to
            // help size the heap.
            if (ex instanceof OutOfMemoryError) {
                String memSpec = "<unknown>";
                if (HostProperties.getJREversion()>=140) {
                    // Integer division truncates; a maxMemory of 536870912 bytes becomes 536870912
                    // / 1024 / 1024 = "512 MB".
                    memSpec = (Runtime.getRuntime().maxMemory() / 1024 / 1024)+" MB";
                }
                issueMessage(-152, new Object[] {source,docId,ex.toString(),memSpec});
            }
            else {
                issueMessage(-125, new Object[] {source,docId,ex.toString()});
            }
            if (getLogger().isDebugEnabled()) {
                ex.printStackTrace();
            }
            // The failure is only recorded in status; no exception leaves this method.
            status = false;
        }

        // In DOC mode a successful RTF export is followed by the Word conversion, whose result is returned.
        if (outputDoc && status) {
            // Convert the interim RTF file to DOC.
            //
            return postProcessDocumentToDoc(temporaryRtfFile.toLocalPathString(), realDestination.getSystemId());
        }

        return status;
    }

    /**
     * creates a Word document out of the rtf file from the temp-dir. if successful and temporary items are not
     * to be kept, that RTF is removed.
     */
    public boolean postProcessDocumentToDoc(String tmpRtfFile, String doc) {
        boolean success = false;
        issueInfo("converting " + tmpRtfFile+" to "+doc);
        // check if the DOC file already exists:
        if (new DiskFile(doc).exists()) {
            // An existing DOC is deleted first; if deletion fails the conversion is abandoned and
            // the old file is left in place.
            issueDebug(1, "destination file "+doc+" already exists");

            if (!new DiskFile(doc).getFile().delete()) {
                issueMessage(-95, new Object[] {doc});
                return false;
            }
            else {
                issueDebug(2, doc+" deleted");
            }
        }

        // start Word conversion
        if (new DiskFile(tmpRtfFile).exists()) {
            // The Word timeout is set before each conversion call.
            getAppObject().getWindowsBridge().setWordTimeout(300);

            success = (getAppObject().getWindowsBridge().convertRtfToDoc(getLogger(),
                    new DiskFile(tmpRtfFile).toLocalPathString(), new DiskFile(doc).toLocalPathString()
            )==WindowsBridge.successCode);

            // The temporary RTF is removed only after a successful conversion and only when
            // KeepTempItems is false; otherwise it stays for inspection.
            if (success && !getPipeline().getParameterBoolean("KeepTempItems", false)) { // remove the temporary RTF
                try {
                    (new File (new DiskFile (tmpRtfFile).toLocalPathString())).delete();
                }
                catch (Exception ex) {
                    issueMessage(-61, new Object[] {tmpRtfFile});
                    return false;
                }
            }

            if (success) {
                issueDebug(2, "The destfile '"+doc+"' is "+new DiskFile(doc).getFile().length()+" bytes in size.");
                return true;
            }
        }
        // Reached when the temporary RTF is missing or Word did not return the success code.
        issueMessage(-18, new Object[] {tmpRtfFile,doc});
        return false;
    }

    /**
     * Returns the literal destination filename passed through the
     * <tt>DestinationFile</tt> value.
     *
     */
    public final String getDestFileName() {
        return destName;
    }

    /**
     * Returns the literal source filename passed through the <tt>SourceFile</tt>
     * value.
     *
     */
    public final String getSourceFileName() {
        return sourceName;
    }

    private RtfExportPanel editorPanel=null;
    /**
     * @see RtfExportPanel
     */
    public JComponent getEditorUI(Frame parent) {
        // The panel is created lazily once and reused, so settings edited in it persist across
        // calls.
        if (editorPanel==null)
            editorPanel = new RtfExportPanel(parent, this);
        return editorPanel;
    }

    /**
     * Reads the current UI values, including those of the editor panel if it has been created.
     *
     */
    public void readCurrentUIValues() {
        super.readCurrentUIValues();
        // The panel is loaded or saved only if getEditorUI has already created it.
        if (editorPanel!=null) editorPanel.loadSettings();
    }

    /**
     * Stores the current UI values, including those of the editor panel if it has been created.
     *
     */
    public void storeCurrentUIValues() {
        super.storeCurrentUIValues();
        if (editorPanel!=null) editorPanel.saveSettings();
    }

    /**
     * Sets up the default parameter values.
     *
     */
    public void initializeConfiguration() {
        super.initializeConfiguration();

        // By default the destination is the source's local base path with an .rtf extension,
        // resolved when performAction runs.
        setParameter("DestinationFile", "${local:SourceFile#localbasenamepath}.rtf");
        setParameter("SourceFile", "");

        setParameter("UserStylesheet", "");
        setParameter("OutputResolution", "96");
        setParameter("WhitespaceHandlerClass", "*");
        setParameter("FrameOverridesCells", Boolean.TRUE);
        setParameter("SourceFormat", "upcast");

        setParameter("StyleNameFormat", "normal");
        setParameter("IDRenderMode", "surround");
    }

    public int getNumberOfTasks() {
        return 3;
    }
}
