/*
 * Stand-in for the XML-RPC library's simple HTTP server (that library is not served by any registry):
 * a_2(port) creates the server, b().a(name, handler) publishes the public methods of a handler object
 * under "name.method", a() starts listening. Hands on to Apache XML-RPC's WebServer.
 */
package a.a.c;

import java.io.IOException;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.webserver.WebServer;

public class a_2 {
	private final WebServer webServer;
	private final Handlers handlers = new Handlers();

	public a_2(int port) {
		webServer = new WebServer(port);
		webServer.getXmlRpcServer().setHandlerMapping(handlers.mapping);
	}

	/** @return the handler registry of this server */
	public Handlers b() {
		return handlers;
	}

	/** Starts listening. */
	public void a() throws IOException {
		webServer.start();
	}

	public static class Handlers {
		private final PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		private final java.util.Map<Class, Object> targets = new java.util.HashMap<Class, Object>();

		Handlers() {
			// every request is served by the one handler object that was published, not a new instance
			mapping.setRequestProcessorFactoryFactory(new RequestProcessorFactoryFactory() {
				public RequestProcessorFactory getRequestProcessorFactory(final Class c) {
					return request -> targets.get(c);
				}
			});
		}

		/** Publishes the public methods of the handler under the given name. */
		public void a(String name, Object handler) throws XmlRpcException {
			targets.put(handler.getClass(), handler);
			mapping.addHandler(name, handler.getClass());
		}
	}
}
