/*
 * Collects document properties in the order they are added and writes them into two RTF groups.
 * The info group takes the known text fields as text and the known date fields as numeric parts.
 * The userprops group takes every other property with a numeric type code.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Document information: properties named like an RTF info destination (title, subject, author,
 * keywords, ...) go into {\info}, dates (creatim, revtim, ...) as \yr\mo\dy\hr\min, all others
 * into the userprops destination as custom properties.
 */
public class DocInfo extends Element2 {

	private static final List<String> TEXT_FIELDS = Arrays.asList(new String[] { "title", "subject", "author", "manager", "company",
			"operator", "category", "keywords", "doccomm", "hlinkbase" });
	private static final List<String> DATE_FIELDS = Arrays.asList(new String[] { "creatim", "revtim", "printim", "buptim" });

	/**
	 * Each entry holds name, type and value in that order.
	 */
	private ArrayList<String[]> properties = new ArrayList<String[]>();

	public DocInfo(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	@Override
	protected String describe() {
		return "Documentinfo";
	}

	public void addProperty(String name, String type, String value) {
		properties.add(new String[] { name, type, value });
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		try {
			openGroup(w);
			writeControlWord(w, "info");
			for (String[] p : properties) {
				if (TEXT_FIELDS.contains(p[0])) {
					openGroup(w);
					writeControlWord(w, p[0]);
					writeText(w, p[2]);
					closeGroup(w);
				} else if (DATE_FIELDS.contains(p[0])) {
					// ISO form yyyy-mm-ddThh:mm
					String[] f = p[2].trim().split("\\D+");
					openGroup(w);
					writeControlWord(w, p[0]);
					String[] words = { "yr", "mo", "dy", "hr", "min" };
					// A value in the form yyyy-mm-ddThh:mm splits into five digit runs, so seconds
					// or any later parts are never written. A value with fewer parts writes fewer
					// words.
					for (int i = 0; i < words.length && i < f.length; i++)
						writeControlLong(w, words[i], Long.parseLong(f[i].trim()));
					closeGroup(w);
				}
			}
			closeGroup(w);
			openGroup(w);
			writeCommand(w, "userprops");
			// This second pass picks up exactly the names that the first pass skipped.
			for (String[] p : properties) {
				if (TEXT_FIELDS.contains(p[0]) || DATE_FIELDS.contains(p[0]))
					continue;
				openGroup(w);
				writeControlWord(w, "propname");
				writeText(w, p[0]);
				closeGroup(w);
				String type = p[1] == null ? "" : p[1].toLowerCase();
				// Types starting with int give 3; float, real and number give 5; types starting
				// with bool give 11; date gives 64. Anything else, including a null type, gives
				// 30, the string code.
				writeControlLong(w, "proptype", type.startsWith("int") ? 3 : type.equals("float") || type.equals("real") || type.equals("number") ? 5
						: type.startsWith("bool") ? 11 : type.equals("date") ? 64 : 30);
				openGroup(w);
				writeControlWord(w, "staticval");
				writeText(w, p[2]);
				closeGroup(w);
			}
			closeGroup(w);
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
	}

	@Override
	protected boolean isLeaf() {
		return true;
	}

	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
