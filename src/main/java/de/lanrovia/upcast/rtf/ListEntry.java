package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

public class ListEntry extends RTFDestination {

	protected int listId = 0;

	protected int overrideIndex = 0;

	protected boolean simple = false;

	protected boolean autoNumber = true;

	protected String templateName;

	public Stack levels = new Stack();

	/**
	 * The -1 index leaves the pending level at index 0, the ListLevel default.
	 */
	protected ListLevel currentLevel = new ListLevel(getImporter(), -1, this);

	public ListEntry(RTFImporter importer) {
		super(importer);
	}

	/**
	 * @return The ID of this list. This is the identifier that will be cross referenced by an {@link
	 *         ListOverrideDest}.
	 */
	public int getListId() {
		return listId;
	}

	@Override
	public boolean processToken(RTFToken token) throws UpcastException {

		switch (token.getType()) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				// end of group
				nestingLevel--;
				// The outermost group has closed: the pending level is committed before the entry
				// ends.
				if (nestingLevel == 0) {
					if (currentLevel != null) {
						levels.push(currentLevel);
						currentLevel = null;
					}

					if (simple) { 
						// Index 1 is copied when at least two levels exist, otherwise index 0.
						// With one level, level 0 is copied nine times.
						while (levels.size() < 10) {
							// simple lists define a single level; fill up the level
							// stack to ten entries with copies
							levels.push(((ListLevel) levels.get(Math.min(1, levels.size() - 1)))
									.copy());
						}
					}
					return false;
				}
				break;
				
			case 333:
				// a new list level starts: commit the current one and let the new
				// level process the token
				currentLevel = pushCurrentLevel();
				setParent(currentLevel);
				// The new level processes the token itself, and its result decides whether parsing
				// goes on.
				return dispatchToken(token);
				
			case 335:
				listId = token.getValue();

				// registers this id in the paragraph properties
				getImporter().getRootDestination().getParagraphProps().setFlag(listId, false);
				break;

			case 334: {
				// "named" list style 
				TextCollector textCollector = new TextCollector(getImporter());
				textCollector.processTokens(token);
				templateName = textCollector.getText();
				break;
				}
				
			case 338:
				simple = (token.getValue() == 1);
				break;
				
			case 337:
				autoNumber = (token.getValue() == 1);
				break;

			case 336:
				overrideIndex = token.getValue();
				break;
				
			default:
				if (token.isDestination()) {
					// Counting unknown destinations keeps their closing brace from ending the
					// entry early.
					nestingLevel++;
				}
		}
		return true;
	}

	/**
	 * Commits the current listLevel to the entry, and returns a new pending list level.
	 */
	private ListLevel pushCurrentLevel() {
		if (currentLevel != null) {
			levels.push(currentLevel);
			currentLevel = null;
		}
		// The new level's index equals the number of committed levels: after three levels, the
		// next one is index 3.
		return new ListLevel(getImporter(), levels.size(), this);
	}

	/**
	 * Gets a specified list level.
	 */
	public ListLevel getLevel(int i) {
		try {
			// An index out of range gives null instead of an exception.
			return (ListLevel) levels.elementAt(i);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * The output looks strange since the generic stack toString() method is used.
	 */
	@Override
	public String toString() {
		return levels.toString();
	}

	public boolean isMultiLevel() {
		return !simple;
	}
	
}
