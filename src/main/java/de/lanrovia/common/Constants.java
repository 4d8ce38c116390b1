package de.lanrovia.common;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Application-wide constants shared by the pipeline, the UI, the exporters and UPL.
 */
public class Constants {

	/** preference path prefix of saved window states */
	public static final String kWindowStateParamPrefix = "windowstate" + de.lanrovia.util.Preferences.kPrefpathSeparatorString;

	/** background of parameter set windows, to tell them from pipeline windows */
	public static final Color kParamsetWindowBackgroundColor = new Color(0xE6ECF5);

	/** pipeline status icons: 0 ok, 1 warning, 2 notice, 3 error, 4 running */
	public static final Icon[] gIcons = new Icon[] {
		UIManager.getIcon("OptionPane.informationIcon"),
		UIManager.getIcon("OptionPane.warningIcon"),
		UIManager.getIcon("OptionPane.questionIcon"),
		UIManager.getIcon("OptionPane.errorIcon"),
		UIManager.getIcon("FileView.computerIcon") };

	/** default text box wrap distance in EMU (1/8 inch), as Word writes it */
	public static final int kDefaultWrapDistance = 114300;

	/** internal elements that carry no text and therefore get no full style information */
	public static final Set<String> kNoFullStyleInfoElements = new HashSet<String>(Arrays.asList("documentinfo", "property"));

	/**
	 * Each realm namespace is this base followed by the realm name, so the realm name is the last
	 * path segment.
	 */
	private static final String kRealmNamespaceBase = "http://www.vendor.example/namespace/upcast-realm/";

	/** namespace URI of a UPL variable realm -> the realm name the variable substitution uses */
	public static final Map<String, String> kVarRealmNamespaceNameToRealmNameMapping = new HashMap<String, String>();

	/** namespace URIs that address variable realms rather than UPL variables */
	public static final Set<String> kVarRealmNamespaceNames = kVarRealmNamespaceNameToRealmNameMapping.keySet();

	/** document property type (as stored by the RTF info destination) -> type name */
	public static final Map<Integer, String> PropTypeToStringHash = new HashMap<Integer, String>();

	static {
		// The key set above is a live view of this map, so an entry added here is also a member of
		// kVarRealmNamespaceNames. For example, base + "map" maps to "map".
		for (String realm : new String[] { "application", "environment", "include", "javaproperty", "map", "module", "pipeline" })
			kVarRealmNamespaceNameToRealmNameMapping.put(kRealmNamespaceBase + realm, realm);

		// built-in info entries are negative, user properties carry the RTF \proptype value
		PropTypeToStringHash.put(-30, "string");
		PropTypeToStringHash.put(-7, "date");
		PropTypeToStringHash.put(-3, "integer");
		// Both -3 and 3 give "integer", so the type name alone does not tell a built-in entry from
		// a user property.
		PropTypeToStringHash.put(3, "integer");
		PropTypeToStringHash.put(5, "real");
		PropTypeToStringHash.put(11, "boolean");
		// DocInfo writes \proptype 3, 5, 11, 64 or 30, and each of those has an entry here.
		PropTypeToStringHash.put(30, "string");
		PropTypeToStringHash.put(64, "date");
	}
}
