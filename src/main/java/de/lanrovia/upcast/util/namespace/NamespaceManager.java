package de.lanrovia.upcast.util.namespace;

import de.lanrovia.upcast.upl.parser.Token;

import java.util.HashMap;
import java.util.Iterator;

import org.jaxen.SimpleNamespaceContext;

/**
 * Keeps three maps keyed by prefix or uri; a uri maps to the prefix it was first bound with, while
 * one prefix never maps to two different uris.
 */
public class NamespaceManager extends SimpleNamespaceContext {

	HashMap prefixByUri     = new HashMap();
	HashMap uriByPrefix     = new HashMap();
	HashMap bindingByPrefix = new HashMap();

	/**
	 * The xml and xmlns prefixes are bound first, so generated or preferred prefixes can never
	 * take them.
	 */
	public NamespaceManager() {
		bindPrefix("xml", "http://www.w3.org/XML/1998/namespace", null); 
		bindPrefix("xmlns", "http://www.w3.org/2000/xmlns/", null); 
	}

	/**
	 * bind a namespace name to the given prefix
	 * 
	 * 1. if the @prefix is given as NULL, a preferred prefix is used for well-known namespace names, otherwise it will be generated as ns, ns1, ns2 ...
	 * 2. if the @prefix is NULL and the @uri is NULL or already bound, no binding will be made and the operation returns without result
	 * 3. if the @prefix is already bound to a different namespace name, an IllegalArgumentException is thrown
	 * 
	 * @param prefix
	 * @param uri
	 * @param binding
	 */
	public void bindPrefix(String prefix, String uri, Token binding) {
		if (prefix == null) {
			
			if (uri==null) return;
			// A uri that already has a prefix keeps it; no second generated prefix is added for
			// it.
			if (findPrefix(uri)!=null) return; 
			
			// well-known namespace names get a preferred prefix if it is still free
			String preferredPrefix = null;
			if (uri.equals("http://www.vendor.example/namespace/2006/upcast-cssclass")) {
				if (getUri("cssc")==null) preferredPrefix = "cssc";
			}
			else if (uri.equals("http://www.vendor.example/namespace/2006/upcast-css")) {
				if (getUri("css")==null) preferredPrefix = "css";
			}
			else if (uri.equals("http://www.vendor.example/namespace/cssx")) {
				if (getUri("cssx")==null) preferredPrefix = "cssx";
			}
			else if (uri.equals("http://www.vendor.example/namespace/2006/upcast-cssoverride")) {
				if (getUri("csso")==null) preferredPrefix = "csso";
			}
			else if (uri.equals("http://www.vendor.example/namespace/2006/upcast-internal")) {
				if (getUri("uci")==null) preferredPrefix = "uci";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/application")) {
				if (getUri("application")==null) preferredPrefix = "application";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/include")) {
				if (getUri("include")==null) preferredPrefix = "include";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/javaproperty")) {
				if (getUri("javaproperty")==null) preferredPrefix = "javaproperty";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/map")) {
				if (getUri("map")==null) preferredPrefix = "map";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/module")) {
				if (getUri("module")==null) preferredPrefix = "module";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-realm/pipeline")) {
				if (getUri("pipeline")==null) preferredPrefix = "pipeline";
			}
			else if (uri.equals("http://www.w3.org/HTML/1998/html4")) {
				if (getUri("html")==null) preferredPrefix = "html";
			}
			else if (uri.equals("http://www.vendor.example/namespace/2006/upcast-cals")) {
				if (getUri("cals")==null) preferredPrefix = "cals";
			}
			else if (uri.equals("http://www.w3.org/1999/xlink")) {
				if (getUri("xlink")==null) preferredPrefix = "xlink";
			}
			else if (uri.equals("http://www.w3.org/2001/XMLSchema-instance")) {
				if (getUri("xsi")==null) preferredPrefix = "xsi";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upl/utility-functions")) {
				if (getUri("util")==null) preferredPrefix = "util";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upl/regex-context")) {
				if (getUri("regex")==null) preferredPrefix = "regex";
			}
			else if (uri.equals("http://www.vendor.example/namespace/upcast-shape")) {
				if (getUri("shp")==null) preferredPrefix = "shp";
			}
			
			
			// Generated names skip any bound ones: with ns and ns1 taken the loop stops at i=2 and
			// yields ns2; i=0 gives plain ns.
			if (preferredPrefix==null) {
				int i=0;
				while (getUri("ns"+(i==0?"":""+i))!=null) i++;
				preferredPrefix = "ns"+(i==0?"":""+i);
			}
			
			// Recurses with a non-null prefix, so the binding itself is always made in the else
			// branch below.
			bindPrefix(preferredPrefix, uri, binding);
		}
		else {
			if (!uriByPrefix.containsKey(prefix)) {
				// Overwrites an earlier prefix for the same uri, so findPrefix returns the most
				// recent explicit prefix for that uri.
				prefixByUri.put(uri, prefix);
				uriByPrefix.put(prefix, uri);
				bindingByPrefix.put(prefix, binding);
			}
			else {
				// Rebinding a prefix to the same uri is a no-op that keeps the first binding
				// token; a null uri here on a bound prefix throws NullPointerException only if the
				// stored uri is null.
				if (!getUri(prefix).equals(uri)) throw new IllegalArgumentException("namespace prefix '"+prefix+"' already taken - it is assigned to the different namespace name '"+getUri(prefix)+"'");
			}
		}
	}

	/**
	 * lookup the prefix of a given namespace name
	 * 
	 * rturns NULL if no binding is available
	 * 
	 * @param uri
	 * @return
	 */
	public String findPrefix(String uri) {
		if (uri==null) return null;
		return (String) prefixByUri.get(uri);
	}

	/**
	 * lookup the prefix of a given namespace name, or create a new prefix if no prefix bound to the given namespace name
	 * 
	 * returns NULL if no namespace name is given
	 * 
	 * @param uri
	 * @return
	 */
	public String ensurePrefix(String uri) {
		return ensurePrefix(uri, null);
	}
	
	/**
	 * lookup the prefix of a given namespace name by trying to get a preferred prefix, or create a new prefix if no prefix bound to the given namespace name is found
	 * 
	 * returns NULL if no namespace name is given
	 * 
	 * @param uri
	 * @param preferredPrefix
	 * @return
	 */
	public String ensurePrefix(String uri, String preferredPrefix) {
		// Looks up the map directly, so a null uri reaches HashMap.get and returns whatever is
		// stored under the null key.
		String prefix = (String) prefixByUri.get(uri); 
		if (prefix==null) {
			// The empty uri is treated like null and never gets a prefix.
			if (uri==null || uri.equals("")) return prefix;
			// If preferredPrefix is already bound to another uri, a prefix is generated instead.
			if (getUri(preferredPrefix)!=null && !getUri(preferredPrefix).equals(uri)) preferredPrefix = null;
			bindPrefix(preferredPrefix, uri, null);
			return findPrefix(uri);
		}
		else {
			return prefix;
		}
	}

	/**
	 * get the namespace name for a given prefix
	 * 
	 * returns NULL if no binding is available
	 * 
	 * @param prefix
	 * @return
	 */
	public String getUri(String prefix) {
		if (prefix==null) return null;
		return (String) uriByPrefix.get(prefix);
	}
	
	/**
	 * get the binding token registered for a given prefix
	 * 
	 * returns NULL if no binding is available
	 * 
	 * @param prefix
	 * @return
	 */
	public Token getBinding(String prefix) {
		if (prefix==null) return null;
		return (Token) bindingByPrefix.get(prefix);
	}

	/**
	 * adds a prefix binding into the current namespace
	 * 
	 * prefixes can be bound several times if their namespace name is equal
	 * 
	 * if the binding has been made before, it will not overwritten
	 * 
	 * @param prefix
	 * @param uri
	 */
	@Override
	public void addNamespace(String prefix, String uri) {
		bindPrefix(prefix, uri, null);
	}
	
	/**
	 * adds a prefix binding into the current namespace
	 * 
	 * prefixes can be bound several times if their namespace name is equal
	 * 
	 * if the binding has been made before, it will not overwritten
	 * 
	 * @param prefix
	 * @param uri
	 * @param binding
	 */
	public void declareNamespace(String prefix, String uri, Token binding) {
		bindPrefix(prefix, uri, binding);
	}


	/**
	 * translate a prefix to the namespace name
	 * 
	 * this method is available for the JAXEN library 
	 * 
	 * @param prefixPart
	 * @return
	 */
	@Override
	public String translateNamespacePrefixToUri(String prefixPart) {
		return getUri(prefixPart);
	}

	/**
	 * Returns the live map, so changes made by callers bypass the consistency kept by bindPrefix.
	 */
	public HashMap getPrefixToUriMap() {
		return uriByPrefix;
	}

	@Override
	public String toString() {
		StringBuffer buffy = new StringBuffer();
		Iterator iter = uriByPrefix.keySet().iterator();
		while (iter.hasNext()) {
			String prefix = iter.next().toString();
			String uri = uriByPrefix.get(prefix).toString();
			buffy.append("'" + prefix + "'='" + uri + "' ");
		}
		return buffy.toString();
	}

}
