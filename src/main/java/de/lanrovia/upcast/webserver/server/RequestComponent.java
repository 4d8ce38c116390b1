/*
 * Bundles everything one web request needs behind the ComponentCore type, so code written against
 * that base type can reach the server, the analyzed request, the response wrapper, the application
 * object, the pipeline, the module and the catalog resolver. The constructor stores all seven
 * references, and the getters return them without change. getSession reads through the stored
 * request on every call instead of caching a session. createVariableResolutionContext builds a new
 * context from the application object, pipeline and module each time it is called.
 */
package de.lanrovia.upcast.webserver.server;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.webserver.response.ResponseWrapper;
import de.lanrovia.upcast.webserver.request.AnalyzedRequest;
import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.util.Preferences;

import org.apache.xml.resolver.tools.CatalogResolver;

public class RequestComponent extends ComponentCore {

  private Server server = null;
  private AnalyzedRequest request = null;
  private ResponseWrapper clientContext = null;
  private AppFacelessLayer appObject = null;
  private Pipeline pipeline = null;
  private ModuleBase module = null;
  private RewriteCatalogResolver resolver = null;
  
  public RequestComponent(Server server,
                          AnalyzedRequest request,
                          ResponseWrapper clientContext,
                          AppFacelessLayer appObject,
                          Pipeline pipeline,
                          ModuleBase module,
                          RewriteCatalogResolver resolver) {
    this.server = server;
    this.request = request;
    this.clientContext = clientContext;
    this.appObject = appObject;
    this.pipeline = pipeline;
    this.module = module;
    this.resolver = resolver;
  }
  
  @Override
  public String getHumanReadableLoggingContextRepresentation() {
    return(null);
  }

  @Override
  public Preferences getPreferences() {
    return(null);
  }

  @Override
  public String getDisplayedComponentClassName() {
    return(null);
  }

  @Override
  public String getInternalComponentClassName() {
    return(null);
  }

  @Override
  protected ActionResult finishAction(ActionResult result, boolean hasBeenActionInterrupted) {
    return(null);
  }

  @Override
  protected ActionResult performAction() {
    return(null);
  }

  @Override
  public Pipeline getPipeline() {
    return(pipeline);
  }
  
  @Override
  public VariableResolutionContext createVariableResolutionContext() {
    // A new context is created on every call, so callers that need to share one context must keep
    // the returned instance themselves.
    return(new VariableResolutionContext(getAppObject(), getPipeline(), module));
  }
  
  @Override
  public AppFacelessLayer getAppObject() {
    return(appObject);
  }

  @Override
  public ModuleBase getModule() {
    return(module);
  }

  @Override
  public Server getServer() {
    return(server);
  }

  @Override
  public Session getSession() {
    // The request passed to the constructor must be non-null here, and the session returned is
    // whatever the request reports at the time of the call.
    return(request.getSession());
  }

  @Override
  public AnalyzedRequest getRequest() {
    return(request);
  }

  public ResponseWrapper getClientContext() {
    return(clientContext);
  }
  
  @Override
  public CatalogResolver getResolver() {
    // The field's type is the RewriteCatalogResolver subclass, so the returned resolver applies
    // whatever rewrite rules were registered on that instance.
    return(resolver);
  }
}
