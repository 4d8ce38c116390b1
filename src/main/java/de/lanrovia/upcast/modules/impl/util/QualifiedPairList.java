package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.Pair;

import java.util.ArrayList;

/**
 * a list of (qualified name, value) pairs that can be accessed by index
 */

public class QualifiedPairList {
		/**
		 * Passed to every QualifiedName created, so prefixes resolve against this manager.
		 */
		private final NamespaceManager namespaceManager; // external namespace manager

		public QualifiedPairList(NamespaceManager namespaceManager) {
		  this.namespaceManager = namespaceManager;
		}

		/**
		 * Holds Pair(QualifiedName, value) entries in insertion order; indexes are positions in
		 * this list.
		 */
		ArrayList entries = new ArrayList();

		/**
		 * adds an entry in the upcast internal namespace
		 *
		 * @param localName
		 * @param value
		 */
		public void addInternal(String localName, String value) {
				// Entries added here all share the upcast-internal namespace URI.
				entries.add(new Pair(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", namespaceManager, localName), value));
		}

		/**
		 * adds an entry
		 *
		 * @param uri
		 * @param localName
		 * @param value
		 */
		public void add(String uri, String localName, String value) {
				entries.add(new Pair(new QualifiedName(uri, namespaceManager, localName), value));
		}

		public int size() {
				return entries.size();
		}

		public String getUri(int index) {
				return ((QualifiedName) ((Pair) entries.get(index)).first()).getNamespaceUri();
		}

		public String getLocalName(int index) {
			return ((QualifiedName) ((Pair) entries.get(index)).first()).getLocalName();
		}

		public String getPrefix(int index) {
			return ((QualifiedName) ((Pair) entries.get(index)).first()).getPrefix();
		}

		/**
		 * A null value is returned as null; anything else goes through toString().
		 */
		public String getValue(int index) {
				Object obj = ((Pair) entries.get(index)).second();
				if (obj != null) {
						return obj.toString();
				} else {
						return (String) obj;
				}
		}
}
