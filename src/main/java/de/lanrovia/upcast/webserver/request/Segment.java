/*
 * Wraps one path segment string and splits it into a base name and an extension at the last dot.
 */
package de.lanrovia.upcast.webserver.request;

public class Segment {

	private String value = null;
	
	public Segment(String value) {

		this.value = value;
	}

	public String getValue() {

		return value;
	}

	public String getBaseName() {

		int separatorPos = value.lastIndexOf(".");

		// A dot at position 0 doesn't count, so ".profile" keeps its full name and gets an empty
		// extension, while "a.tar.gz" gives base "a.tar" and extension "gz".
		if (separatorPos > 0) {

			return value.substring(0, separatorPos);
		}
		else {
			
			return value;
		}
	}

	public String getExtension() {

		int separatorPos = value.lastIndexOf(".");

		if (separatorPos > 0) {

			return value.substring(separatorPos + 1);
		}
		else {
			
			return "";
		}
	}

	public boolean matches(String s) {

		return value.equals(s);
	}

	public boolean equals(Object o) {

		// Compares the value with the argument's toString(), so a String argument matches by
		// content.
		return this.matches(o.toString());
	}

	public boolean hasPrefix(String s) {

		return value.startsWith(s);
	}

	public String toString() {	
		
		StringBuilder sb = new StringBuilder();
		sb.append("Segment(" + value + ")");
		return sb.toString();
	}
}
