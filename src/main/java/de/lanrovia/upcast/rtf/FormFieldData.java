package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/**
 * A class to evaluate formfield data that is gathered in a FormField data destination.
 *
 */
public class FormFieldData extends RTFDestination {

	/**
	 * Type and maximum text length stay at -1 unless the data contains their tokens, so -1 means
	 * the value was not given.
	 */
	private int type = -1;

	private int textType = 0;

	private int maxTextLength = -1;

	private String name = null;

	private String textDefault = null;

	private String textStyleName = null;

	private int listDefaultEntry = 0;

	private int selectedEntry = 0;

	private Stack listEntries = new Stack();

	private String helpText = null;

	private String statusLineText = null;

	private boolean protectedFlag = false;
	
	private boolean hasListbox = false;
	
	private boolean enabledFlag = false;
	
	private int sizeHalfPts = 2;

	public FormFieldData(RTFImporter importer) {
		super(importer);
		// The start size is never below 2 half points. A default size of 24 gives 24, so getSize()
		// returns 12.0 until token 961 sets a value.
		sizeHalfPts = Math.max(getRootDestination().getDefaultFontSize(), 2);
	}

	/**
	 * Evaluates tokens of the form field data.
	 *
	 * @param token
	 *            a token to be processed.
	 * @return true if parser has to go on, false if parser has to exit.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		int tokenType = token.getType();
		int tokenValue = token.getValue();
		token.getParam();

		// Only a value of exactly 1 counts as set. A value of 0, 2 or any other value clears the
		// flag.
		boolean toggleProperty = (tokenValue == 1 ? true : false);

		switch (tokenType) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				// This closes the group that opened this destination. Returning false ends the
				// token stream for this object.
				if (--nestingLevel < 1) {
					logDebug("<<");
					return false;
				}
				break;
			case 650:
				// The group that starts this destination counts as level 1, whatever nesting was
				// counted before.
				nestingLevel = 1;
				logDebug(">>");
				break;
			case 670:
				type = tokenValue;
				break;
			case 671:
				protectedFlag = toggleProperty;
				break;
			case 672:
				textType = tokenValue;
				break;
			case 673:
				hasListbox = toggleProperty;
				break;
			case 674:
				maxTextLength = tokenValue;
				break;
			case 675: {
				// Each text-valued property gets a fresh collector, started with a type 100 token.
				// A repeated token replaces the earlier text.
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				name = tc.getText();
				}
				break;
			case 676: {
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				textDefault = tc.getText();
				}
				break;
			case 677:
				listDefaultEntry = tokenValue;
				break;
			case 678: {
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				textStyleName = tc.getText();
				}
				break;
			case 679: {
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				helpText = tc.getText();
				}
				break;
			case 680: {
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				statusLineText = tc.getText();
				}
				break;
			case 681: {
				TextCollector2 tc = new TextCollector2(getImporter());
				tc.processTokens(new RTFToken(100, 0));
				// List entries are pushed in the order they arrive. Duplicates are kept, so the
				// stack index follows source order.
				listEntries.push(new String(tc.getText()));
				}
				break;
			case 682:
				selectedEntry = tokenValue;
				break;
			case 960:
				enabledFlag = toggleProperty;
				break;
			case 961:
				sizeHalfPts = tokenValue;
				break;
			// Nested destinations not listed above are consumed whole by a GroupHandler. Their
			// content never reaches these fields, and the nesting level is left unchanged.
			default:
				// recursively dispatch tokens
				if (token.isDestination()) {
					// new destination: group handler
					GroupHandler destinationHandler = new GroupHandler(getImporter());

					// dispatch token stream
					destinationHandler.processTokens(token);
				}
		}
		return true;
	}

	/**
	 * Returns all interesting data that was gathered by the tokenizer.
	 */
	@Override
	public String toString() {
		return "ffType=" + type
			+ "; "
			+ "ffTextType=" + textType
			+ "; "
			+ "ffMaxTextLength=" + maxTextLength
			+ "; "
			+ "ffName=" + name + "; "
			+ "ffTextDefaultText=" + textDefault + "; "
			+ "ffTextStyleName=" + textStyleName + "; "
			+ "ffListDefaultEntry=" + listDefaultEntry + "; "
			+ "ffSelectedEntry=" + selectedEntry + "; "
			+ "ffListEntries=" + listEntries.toString() + "; "
			+ "ffHelpText=" + helpText + "; "
			+ "ffStatusLineText=" + statusLineText + "; "
			+ "ffProtected=" + protectedFlag + "; "
			+ "ffHasListbox=" + hasListbox + "; "
			+ "";
	}

	/**
	 * @return FF text type.
	 */
	public int getTextType() {
		return textType;
	}

	/**
	 * @return maximum text field length.
	 */
	public int getMaxTextLength() {
		return maxTextLength;
	}

	/**
	 * @return FF field name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return default text content.
	 */
	public String getTextDefault() {
		return textDefault;
	}

	/**
	 * @return name of the text style (or null if no style is associated).
	 */
	public String getTextStyleName() {
		return textStyleName;
	}

	/**
	 * @return default listbox entry.
	 */
	public int getListDefaultEntry() {
		return listDefaultEntry;
	}

	/**
	 * @return selected listbox entry.
	 */
	public int getSelectedEntry() {
		return selectedEntry;
	}

	/**
	 * @return a stack containing all listbox entries (Strings).
	 */
	public Stack getListEntries() {
		// This returns the internal stack itself, so changes made by callers alter this object's
		// entries.
		return listEntries;
	}

	/**
	 * @return a text string containing the help text.
	 */
	public String getHelpText() {
		return helpText;
	}

	/**
	 * @return a text string containing quick information for the status line.
	 */
	public String getStatusLineText() {
		return statusLineText;
	}

	/**
	 * @return true if field is protected.
	 */
	public boolean isProtected() {
		return protectedFlag;
	}
	
	/**
	 * @return true if field has a listbox element.
	 */
	public boolean hasListbox() {
		return hasListbox;
	}

	/**
	 * @return true if field is enabled.
	 */
	public boolean isEnabled() {
		return enabledFlag;
	}
	
	/**
	 * @return the size in points (stored in half points).
	 */
	public double getSize() {
		// Converts half points to points: 24 becomes 12.0.
		return sizeHalfPts * 0.5;
	}

}
