package de.lanrovia.upcast.util.namespace;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * conveniance class to handle things related to XML QNames and Expanded QName
 */
public class QualifiedName implements Comparable {
	
	private String prefix = null;
	private String localName = null;
	private String namespaceUri = null;
	
	private String cachedQualifiedName = null;
	private String cachedExpandedName = null;
	
	/**
	 * create a new QualifiedName object by given the the QName in from <prefix>:<localName> or {namespace name}localName:
	 * for the <prefix>:<localName> form the prefix will be looked up to get the namespace name
	 * 
	 *  for the <prefix>:<localName> form the prefix has to be bound in the @namespaceManager (the namespace must be already declared)
	 *  
	 * @param namespaceManager : a NamespaceManager object with exiisting binding for the prefix
	 * @param qName 
	 */
	public QualifiedName(NamespaceManager namespaceManager, String qName) {
		// Clark notation {uri}local is recognized only when the uri has no whitespace or closing
		// brace and the local name has no colon, braces or whitespace; anything else is parsed as
		// prefix:local.
		if (qName.matches("\\{([^\\}\\s]+)\\}([^:\\s\\{\\}]+)")) {
			String namespaceUri = qName.replaceAll("\\{([^\\}\\s]+)\\}([^:\\s\\{\\}]+)", "$1");
			String localName    = qName.replaceAll("\\{([^\\}\\s]+)\\}([^:\\s\\{\\}]+)", "$2");
			// Binds a new prefix in the manager as a side effect when the uri has none yet.
			this.prefix         = (namespaceManager.ensurePrefix(namespaceUri)==null?null:namespaceManager.ensurePrefix(namespaceUri).intern());
			// All parts are interned because pattern matching and compareTo compare them with ==.
			this.localName      = (localName==null?null:localName.intern());
			this.namespaceUri   = (namespaceUri==null?null:namespaceUri.intern());
		}
		else {
			int split = qName.indexOf(':');
			if (split>=0) {
				this.prefix = qName.substring(0, split).intern();
				this.localName = qName.substring(split+1).intern();
			}
			else {
				this.prefix = null;
				this.localName = qName.intern();
			}
			if (this.prefix!=null && this.prefix.length()==0) this.prefix = null;
			// The != test works because prefix was interned above; "*" is a wildcard prefix and
			// needs no binding.
			if (this.prefix!=null && this.prefix!="*") {
				this.namespaceUri = namespaceManager.getUri(prefix);
				if (this.namespaceUri!=null) this.namespaceUri = this.namespaceUri.intern();
			}
			// A named prefix without a binding in the manager is rejected.
			if (this.prefix!=null && this.prefix!="*" && this.namespaceUri==null) throw new IllegalArgumentException("no namespace name bound to prefix '"+this.prefix+"'");
		}
	}
	
	/**
	 * create a new QualifiedName object by the given Qname 
	 * @param qName
	 */
	public QualifiedName(String qName) {
		this.prefix = null;
		this.localName = qName.intern();
		this.namespaceUri = null;
	}
	
	/**
	 * create a new QualifiedName object by the given name and namespace name
	 * the prefix will be looked up, or a new prefix is bound if the namespace name has none yet
	 *  
	 * @param namespaceUri
	 * @param namespaceManager
	 * @param localName
	 */
	public QualifiedName(String namespaceUri, NamespaceManager namespaceManager, String localName) {
		this.prefix         = (namespaceManager.ensurePrefix(namespaceUri)==null?null:namespaceManager.ensurePrefix(namespaceUri).intern());
		this.localName      = (localName==null?null:localName.intern());
		this.namespaceUri   = (namespaceUri==null?null:namespaceUri.intern());
	}
	
	/**
	 * create a new QualifiedName object by given a prefix and a localname
	 * the namespace name will be looked up for the prefix
	 *  
	 * @param namespaceManager : a NamespaceManager object with exiisting binding for the prefix
	 * @param prefix
	 * @param localName
	 */	
	public QualifiedName(NamespaceManager namespaceManager, String prefix, String localName) {
		this.prefix = (prefix==null?null:prefix.intern());
		this.localName = (localName==null?null:localName.intern());
		// An unbound prefix leaves namespaceUri null without an error.
		this.namespaceUri = (namespaceManager.getUri(prefix)==null?null:namespaceManager.getUri(prefix).intern());
		if (this.prefix!=null && this.prefix.length()==0) this.prefix = null;
	}

	/**
	 * create a new QualifiedName object by a given namespace-name, prefix and localname
	 * 
	 * this does NOT change any namespace declaration !!!
	 * 
	 * @param namespaceUri
	 * @param prefix
	 * @param localName
	 */
	public QualifiedName(String namespaceUri, String prefix, String localName) {
		this.namespaceUri = (namespaceUri==null?null:namespaceUri.intern());
		this.prefix       = (prefix==null?null:prefix.intern());
		this.localName    = (localName==null?null:localName.intern());
		if (this.prefix!=null && this.prefix.length()==0) this.prefix = null;
	}

	/**
	 * create a new QualifiedName object by given namespace name, a QName and a preferred prefix
	 * the namespace name will be attached by the given prefix if the prefix is not already declared with the current namespace name
	 * 
	 * @param namespaceManager
	 * @param namespaceUri
	 * @param qName
	 * @param preferredPrefix
	 */
	public QualifiedName(NamespaceManager namespaceManager, String namespaceUri, String qName, String preferredPrefix) {
		//a missing or blank namespace name means no namespace
		if (namespaceUri==null || namespaceUri.trim().length()==0) {
			if (preferredPrefix!=null && preferredPrefix.trim().length()>0) {
				this.prefix = null;
				this.localName = qName.substring(qName.indexOf(':')+1).intern();
				this.namespaceUri = null;
				return;				
			}
			else {
				this.prefix = null;
				this.localName = qName.intern();
				this.namespaceUri = null;
				return;				
			}			
		}
		
		int split = qName.indexOf(':');
		if (split>=0) {
			this.prefix = qName.substring(0, split).intern();
			this.localName = qName.substring(split+1).intern();
		}
		else {
			this.prefix = null;
			this.localName = qName.intern();
		}
		if (this.prefix!=null && this.prefix.length()==0) this.prefix = null;

		if (this.prefix!=null && this.prefix!="*") {
			// Binds the prefix from qName to namespaceUri; throws IllegalArgumentException if the
			// prefix is already bound to another uri.
			namespaceManager.addNamespace(this.prefix, namespaceUri);
			this.namespaceUri = namespaceUri.intern();
		}
		else if ((this.prefix == null || this.prefix.length()==0) && namespaceUri!=null && namespaceUri.trim().length()>0) {
			// Passes a null prefix so the manager reuses or generates one, which is then read back
			// as this name's prefix.
			namespaceManager.addNamespace(this.prefix, namespaceUri);
			this.namespaceUri = namespaceUri.intern();
			this.prefix = namespaceManager.findPrefix(namespaceUri);
		}
		if (this.prefix!=null && this.prefix!="*" && this.namespaceUri==null) {
			this.namespaceUri = null;
			throw new IllegalArgumentException("no namespace name bound to prefix '"+this.prefix+"'");
		}
	}
	
	/**
	 * create a new QualifiedName object by a given QName and the namespace name. The prefix will not declared in scope !!!
	 * 
	 * @param namespaceUri
	 * @param qName
	 */
	public QualifiedName(String namespaceUri, String qName) {
		//the given namespace name is cleared by being " " 
		if (namespaceUri!=null && namespaceUri.trim().length()==0) {
			this.namespaceUri = null;
		}
		else if (namespaceUri==null) {
			this.namespaceUri = null;
		}
		else {
			this.namespaceUri = namespaceUri.intern();
		}
		
		int split = qName.indexOf(':');
		if (split>=0) {
			this.prefix = qName.substring(0, split).intern();
			this.localName = qName.substring(split+1).intern();
		}
		else {
			this.prefix = null;
			this.localName = qName.intern();
		}
		if (this.prefix!=null && this.prefix.length()==0) this.prefix = null;

	}
	
	/**
	 * Constructs QualifiedName instance from element.
	 * Namespace name, prefix and local name is taken from element
	 * @param element
	 */
	public QualifiedName(Element element) {
		this(element.getNamespaceURI(), element.getTagName());
	}
	
	/**
	 * Constructs QualifiedName instance from attribute
	 * Namespace name, prefix and local name is taken from attribute
	 * @param attribute
	 */
	public QualifiedName(Attr attribute) {
		this(attribute.getNamespaceURI(), attribute.getName());
	}

	public final String getLocalName() {
		return this.localName;
	}

	public final String getPrefix() {
		return this.prefix;
	}

	/**
	 * return the QName of this object
	 * 
	 * @return
	 */
	public String getQualifiedName() {
		if (cachedQualifiedName != null) return cachedQualifiedName;
		// The bare wildcard without a namespace is rendered as ":*", the form matchesPattern
		// treats as "any name without namespace".
		if (localName == "*" && prefix == null && namespaceUri == null) {
			// The cache assumes the fields never change after construction.
			cachedQualifiedName = (":"+this.localName).intern();
			return cachedQualifiedName;
		}
		cachedQualifiedName = ((prefix==null?"":prefix + ":") + this.localName).intern();
		return cachedQualifiedName;
	}

	/**
	 * return the "expanded QName" of this object ( "{namespace name}local-name" or "local-name" )
	 * 
	 * @return
	 */
	public String getExpandedName() {
		if (cachedExpandedName != null) return cachedExpandedName;
		// Example: uri urn:a and local name b give "{urn:a}b".
		cachedExpandedName = ((this.namespaceUri==null ? "" : "{" + namespaceUri + "}") + localName).intern();
		return cachedExpandedName;
	}

	/**
	 * generate a new Name for this object, where the prefix is bindet to the current namespace name.
	 * The namespace name and the local name remains unchanges.
	 * 
	 * @param namespaceManager
	 */
	public String rebindPrefix(NamespaceManager namespaceManager) {
		return new QualifiedName(namespaceManager, namespaceManager.ensurePrefix(this.namespaceUri, this.getPrefix()), this.getLocalName()).getQualifiedName();
	}

	/**
	 * check if the given Name and NamespaceName mathes to the current Element
	 *
	 * @param namespaceUri
	 * @param localName
	 * 
	 * @return 
	 */
	public boolean matchesName(String namespaceUri, String localName) {
    if (namespaceUri==null) {
        if (this.namespaceUri==null) {
        	if (localName.equals(this.getLocalName())) return true;
        	return false;
        }
        return false;
    }
    else if (this.namespaceUri==null) { // the string is no namespace, but this element is in a namespace
        return false;
    }
    // The local name is compared only when both namespaces match; a null localName argument throws
    // NullPointerException.
    return ((namespaceUri.equals(this.namespaceUri) && localName.equals(this.getLocalName())));
	}
	
	public final String getNamespaceUri() {
		return this.namespaceUri;
	}
	

	@Override
	public String toString() {
		String result = (
				this.prefix!=null 
				?
				"{" + this.prefix + "=" + this.namespaceUri + "}" + this.localName
				:
				this.localName
			);
		return result;
	}

	/**
	 * compares if two QualifiedNames are the same, or equal given string is the expanded name
	 *
	 * @param second - a QualifiedName or String
	 * @return
	 */
	@Override
	public int compareTo(Object second) throws ClassCastException {
		if (second instanceof QualifiedName) {
			// Identity comparison is valid because expanded names are interned; the result is 0 or
			// 1 only, so this defines equality, not an ordering.
			return (this.getExpandedName()==((QualifiedName)second).getExpandedName()?0:1);
		}
		if (second instanceof String) {
			// A String argument equals this name when it is the expanded name, e.g. "{urn:a}b".
			return (this.getExpandedName().equals(second.toString())?0:1);
		}
		throw new ClassCastException("a QualifiedName object or String is expected for QualifiedName.compareTo()");
	}

	/**
	 * compares if two QualifiedNames are the same, or equal given string is the expanded name
	 *
	 * @param second - a QualifiedName or String
	 * @return
	 */
	@Override
	public boolean equals(Object second) {
		return (compareTo(second)==0?true:false);
	}

	/**
	 * check if this QualifiedName is matched by the given QualifiedName pattern
	 * 
	 *  - the pattern "*:*" will match all not null namespace names
	 *  - the pattern ":*" will match all empty namespace names
	 *
	 * @param first - a QualifiedName pattern, NULL matches everything
	 * @return
	 */
	public boolean matchesPattern(QualifiedName first) {
		if (first == null) {
			return true;
		}
    // The pattern string is compared by identity, relying on getQualifiedName returning an
    // interned string.
    if (first.getQualifiedName()=="*:*" && this.getNamespaceUri()!=null && this.getNamespaceUri()!="") {
    	return true;
    }
    else if (first.getQualifiedName()==":*" && (this.getNamespaceUri()==null || this.getNamespaceUri()=="") ) {
    	return true;
    }
    else if (first.getPrefix()!=null && first.getPrefix()=="*") {
    	if (this.getNamespaceUri()!=null && this.getNamespaceUri()!="" && (first.getLocalName()=="*" || first.getLocalName()==this.getLocalName())) return true;
    }
    else if (first.getLocalName()!=null && first.getLocalName()=="*") {
    	if ((first.getNamespaceUri()==null || first.getNamespaceUri()=="") && (this.getNamespaceUri()==null || this.getNamespaceUri()=="") || (this.getNamespaceUri()!=null && first.getNamespaceUri()!=null && first.getNamespaceUri()==this.getNamespaceUri())) return true;
    }
    else if ((first.getNamespaceUri()==null && this.getNamespaceUri()==null || (first.getNamespaceUri()!=null && this.getNamespaceUri()!=null && first.getNamespaceUri()==this.getNamespaceUri())) && this.getLocalName()!=null && first.getLocalName()!=null && first.getLocalName()==this.getLocalName()) return true;
    return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which also uses the expanded name.
		return getExpandedName().hashCode();
	}
}
