/*
 * Holds QualifiedName objects in an untyped list; addInternal appends names in the upcast-internal
 * namespace and returns the list so calls can be chained.
 */
package de.lanrovia.upcast.util.namespace;

import java.util.ArrayList;

public class QualifiedNameList extends ArrayList {
	
	public QualifiedName getQualifiedName(int index) {
		return (QualifiedName) super.get(index);
	}
	
	public QualifiedNameList addInternal(String localName) {
		// This constructor binds no prefix in any NamespaceManager; a colon in localName is split
		// off as an undeclared prefix.
		this.add(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", localName));
		return this;
	}
	
	public QualifiedNameList addInternal(String[] localName) {
		for (int i=0; i<localName.length; i++) {
			this.addInternal(localName[i]);
		}
		return this;
	}
}
