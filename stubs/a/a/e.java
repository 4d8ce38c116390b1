/*
 * Stand-in for the XML-RPC library's fault exception (that library is not served by any registry):
 * a fault with a code and a message, sent to the client as an XML-RPC fault. Hands on to Apache XML-RPC.
 */
package a.a;

import org.apache.xmlrpc.XmlRpcException;

public class e extends XmlRpcException {
	public e(int code, String message) {
		super(code, message);
	}
}
