package de.lanrovia.upcast.service;

import de.lanrovia.upcast.UpcastPipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.util.PipelineRunner;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;

import java.util.HashMap;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * XML-RPC handler class. Every request is served by the single instance created in main, so a
 * pipeline registered by one call can be used by later calls through its UUID.
 */
public class UpcastService {

    private HashMap<String, UpcastPipeline> pipelines = new HashMap<String, UpcastPipeline>();

    private static AppFacelessLayer appLayer = null;
    private static WebServer xmlRpcServer;

    static {
        // Runs once when the class is loaded, before main and before any instance exists. All
        // pipelines created by this service share this layer.
        appLayer = new AppFacelessLayer();
        appLayer.initialize();
        appLayer.logStartup(0l, "starting up as service ...");
        appLayer.logStartup(2l, " ");
        appLayer.logStartup(8l, "service startup finished");
    }

    /**
     * Creates a pipeline from either a pipeline definition (*.ucdoc)
     * or a parameter set file (*.ucpar) and registers it under a new UUID.
     *
     * @param pipelinePath a pipeline definition or a parameter set file
     * @return the UUID identifying the new pipeline
     * @throws Exception if the file cannot be used or the UUID is already taken
     */
    public String createPipeline(String pipelinePath)
        throws Exception
    {
        DiskFile f = new DiskFile(pipelinePath);
        PipelineRunner r;
        try {
            if (f.getExtension().equalsIgnoreCase("ucdoc")) {
                r = new PipelineRunner(appLayer, null, f, null, AppFacelessLayer.gAppLogAggregator);
            } else if (f.getExtension().equalsIgnoreCase("ucpar")) {
                r = new PipelineRunner(appLayer, null, null, f, AppFacelessLayer.gAppLogAggregator);
            } else {
                throw new IllegalArgumentException("the source file is neither a pipeline (*.ucdoc) nor a parameter set (*.ucpar)");
            }
        } catch (Exception e) {
            // Any failure while building the runner, including an unknown extension, is reported
            // as fault code -81 with the original exception text.
            throw new XmlRpcException(-81, e.toString());
        }
        String uuid = Utility.generateUUID();
        // A colliding UUID is rejected instead of replacing the pipeline already registered under
        // it.
        if (this.pipelines.containsKey(uuid)) {
            throw new XmlRpcException(-167, "there is already an UpcastPipeline object with the same UUID "+uuid);
        }
        this.pipelines.put(uuid, new UpcastPipeline(r));
        return uuid;
    }

    /**
     * Removes the UUID-designated UpcastPipeline object from the pipelines hashmap.
     * No longer needed pipelines should be removed, because the pipelines hashmap
     * holds hard references to the UpcastPipeline objects inside.
     *
     * @param uuid the UUID which the desired pipeline is identified by
     * @return true if deleting was successful, false if no pipeline identified by the UUID was found
     */
    public boolean discardPipeline(String uuid) {
        UpcastPipeline pipeline = this.pipelines.remove(uuid);
        if (pipeline == null) {
            // Unknown or already discarded UUIDs only return false and never throw.
            return false;
        } else {
            return true;
        }
    }

    public boolean setCatalog(String absPath) {
        AppFacelessLayer.addCatalog(absPath);
        return true;
    }

    /**
     * Returns the UpcastPipeline object identified by the given UUID. If no
     * pipeline can be found for the UUID provided it just throws an exception.
     *
     * @param uuid the unique identifier for the pipeline
     * @return the UpcastPipeline object referenced by the UUID
     * @throws XmlRpcException if the UUID references no pipeline
     */
    private UpcastPipeline getPipeline(String uuid)
        throws XmlRpcException
    {
        UpcastPipeline pipeline = this.pipelines.get(uuid);
        if (pipeline == null) {
            // Fault code -167 is also used for a duplicate UUID in createPipeline.
            throw new XmlRpcException(-167, "there is no UpcastPipeline object associated with the UUID "+uuid+". Check your UUID or create a new one using \"UpcastService.newPipeline\".");
        }
        return pipeline;
    }


    /**
     * Run the pipeline identified by the given UUID.
     *
     * @param uuid the UUID of the pipeline which should be run
     * @return the pipeline output object as string, or "#null#" if there is none
     * @throws XmlRpcException if the pipeline is unknown or fails
     */
    public String runPipeline(String uuid)
        throws XmlRpcException
    {
        UpcastPipeline pipeline = this.getPipeline(uuid);
        try {
            Object r = pipeline.runPipeline();
            if (r == null) {
                // XML-RPC has no standard null value, so a missing result is returned as the
                // marker string "#null#".
                return "#null#";
            } else {
                return r.toString();
            }
        } catch (Exception e) {
            // Failures while running are reported as fault code -15, carrying only the exception
            // text.
            throw new XmlRpcException(-15, e.toString());
        }
    }

    public boolean setPipelineParameter(String uuid, String keydefstring, Object value) throws XmlRpcException {
        UpcastPipeline pipeline = this.getPipeline(uuid);
        pipeline.setPipelineParameter(keydefstring, value);
        return true;
    }

    /**
     * Overrides the license of a pipeline by passing a file location, which is
     * handed on as an absolute URL.
     */
    public boolean setLicenseOverride(String uuid, String licenseFile)
        throws Exception
    {
        UpcastPipeline pipeline = this.getPipeline(uuid);
        // The path is made absolute before it is turned into a URL string.
        pipeline.setLicenseOverride(new DiskFile(licenseFile).makeAbsolute(null).toURLString());
        return true;
    }

    public String getEnvironmentValue(String uuid, String key) throws Exception {
        UpcastPipeline pipeline = this.getPipeline(uuid);
        Object r = pipeline.getEnvironmentValue(key);
        if (r == null) {
            return "#null#";
        } else {
            return r.toString();
        }
    }

    /**
     * Starts an XML-RPC server hosting an UpcastService object. By default
     * it listens on port 8080, which is configurable via the system property
     * de.lanrovia.upcast.service.port.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        // The port is parsed outside the try block, so a non-numeric property value ends main with
        // a NumberFormatException instead of printing the message below.
        int port = Integer.parseInt(System.getProperty("de.lanrovia.upcast.service.port","8080"));
        try {
            xmlRpcServer = new WebServer(port);
            final UpcastService service = new UpcastService();
            PropertyHandlerMapping handlers = new PropertyHandlerMapping();
            // The factory returns the same service object for every request. A new instance per
            // request would start with an empty pipelines map.
            handlers.setRequestProcessorFactoryFactory(handlerClass -> request -> service);
            // Methods are called with this prefix, for example "UpcastService.createPipeline".
            handlers.addHandler("UpcastService", UpcastService.class);
            xmlRpcServer.getXmlRpcServer().setHandlerMapping(handlers);
            xmlRpcServer.start();
            System.out.println("Simple XML-RPC Server hosting upCast as service started on port "+port);
        } catch (Exception e) {
            System.out.println("An exception occured when starting the server. The full stacktrace is displayed below. Check your properties to verify that the server port is available.\n\nStacktrace:\n\n");
            e.printStackTrace();
        }
    }
}
