package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/**
 * Collects the levels of one list override; each level is read by a ListOverrideDest2 and kept on
 * levelStack in order of appearance.
 */
public class ListOverrideDest extends RTFDestination
{	protected int overrideCount = 0;
	protected int listId = 0;
	protected int templateId = 0;
	public Stack levelStack = new Stack();
	private ListOverrideDest2 currentLevel;
	protected RTFListOverrideTableDest listOverrideTable = null;
	// keeps track of which levels have been overridden (see overrideLevel()),
	// i.e. those levels whose start counters have been synced with the
	// values of the override.
	private boolean[] levelOverridden = new boolean[12];
	

	public ListOverrideDest(RTFImporter importer, RTFListOverrideTableDest listOverrideTable2) {
		super(importer);
		currentLevel = new ListOverrideDest2(this.getImporter());
		// Only indices 0 to 9 are cleared here; Java already initializes all twelve entries to
		// false.
		for(int i=0; i<10; i++) levelOverridden[i] = false;
		listOverrideTable = listOverrideTable2;
		}

	/**
	 * getListId
	 */
	public int getListId() {
		return listId;
		}
	
	/**
	 * getTemplateId
	 */
	public int getTemplateId() {
		return templateId;
		}

	/**
	 * processToken
	 * @param token
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		switch (token.getType()) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				nestingLevel--;

				// store the level that is still being read:
				
				if (nestingLevel == 0) {
					// The level still being read is pushed onto levelStack when the override group
					// closes, so the last level is not lost.
					if (currentLevel != null) startLevel();
					return false;
					}
				break;
			case 335:
				listId = token.getValue();
				break;
			case 600:
				templateId = token.getValue();
				break;
			case 624:
				// startLevel pushes the previous level first, so levelStack holds levels in the
				// order they were opened.
				currentLevel = startLevel();
				setParent(currentLevel);
				return dispatchToken(token);
			case 625:
				overrideCount = token.getValue();
				break;
			case 628: // start of the override group
				// Nesting is reset rather than incremented, so the override group itself counts as
				// depth 1 and its closing brace ends this destination.
				nestingLevel = 1;
				break;
			default:
				if (token.isDestination()) nestingLevel++;
				break;
			}
		return true;
		}
	
	private ListOverrideDest2 startLevel() {
		if (currentLevel != null) {
            levelStack.push(currentLevel);
            currentLevel = null;
			}
		return new ListOverrideDest2(this.getImporter());
		}

	/**
	 * Returns null for an index past the stack instead of throwing, so callers can treat a missing
	 * override level as "no override".
	 */
	public ListOverrideDest2 getLevel(int index) {
		try {
		return (ListOverrideDest2) levelStack.elementAt(index);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
			}
		};

	/**
	 * Any failure, such as no list entry for listId, yields null, so callers must check before
	 * dereferencing.
	 */
	public ListLevel getListLevel(int level) {
		try {
			return getImporter().getListTableNative().getList(listId).getLevel(level);
		} catch (Exception e) {
			return null;
		}
	}

	public ListEntry getListEntry() {
		try {
			return getImporter().getListTableNative().getList(listId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Levels above 10 have no list level and report a start of 1; levels up to 10 throw a
	 * NullPointerException if the list level is missing.
	 */
	public int getLevelStart(int level) {
		if ( level <= 10 ) {
			return getListLevel( level ).getCurCounter();
		} else {
			return 1;
		}
	}

	public void setLevelStart(int level, int startval) {
		if ( level <= 10 ) {
			getListLevel( level ).setCurCounter(startval);
		}
	}

	/**
	 * Levels above 10 count as already overridden, so overrideLevel never touches them.
	 */
	public boolean isLevelOverridden( int level ) {
		if ( level <= 10 ) {
			return levelOverridden[level];
		} else {
			return true;
		}
	}

	/**
	 * The start value is synced only once per level until advanceLevel clears the flag for a
	 * restarting level.
	 */
	public void overrideLevel( int level ) {
		if ( level <= 10 && !isLevelOverridden( level )) {
			syncLevelStart( level );
			levelOverridden[level] = true;
		}
	}

	/**
	 * Advances the counter of the given level and resets the counters
	 * of the restarting levels below it.
	 *
	 * @param level the list level
	 */
	public void advanceLevel( int level ) {
		if ( level <= 10 ) {

			// if this level is not already overridden, override it:
			if ( !isLevelOverridden( level )) {
				overrideLevel( level );
			}

			// advance counter of the current level:
			setLevelStart( level, getListLevel( level ).getCurCounter() + 1 );

			// now reset all restarted levels below the current one:
			for ( int i=level + 1; i<10; i++ ) {
				try {
					if ( getListLevel( i ).isRestartCounter()) {
						syncLevelRestart( i );
						levelOverridden[i] = false;
					}
				} catch (Exception e) {
					// no counter --> always restart
					syncLevelRestart( i );
					levelOverridden[i] = false;
				}
			}
		}
	}

	/**
	 * Synchronize level counters. If the override of the specified level
	 * has a start value, the list level's counter is set to it; on errors
	 * the counter is set to 1.
	 *
	 * @param level the list level
	 */
	private void syncLevelStart(int level) {
		if ( level <= 10 ) {
			try {
				ListOverrideDest2 o2 = getLevel( level );
				// An override value of 0 or less keeps the list level's own start value.
				if (o2 != null && o2.getListLevel() > 0) {
					setLevelStart( level, o2.getListLevel() );
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				setLevelStart( level, 1);
			}
		}
	}

	/**
	 * Synchronize restart counters. If the level restarts, its counter is
	 * set to the level's restart value, or to 1 if that value is 0. On
	 * errors the counter is set to 1.
	 *
	 * @param level the list level
	 */
	private void syncLevelRestart( int level ) {
		if ( level <= 10 ) {
			try {
				ListLevel ll = getListLevel( level );
				if (ll != null) {
					if ( ll.isRestartCounter()) {
						// A restart value of 0 is treated as "restart at 1".
						if ( ll.getLevelNumber() == 0) {
							setLevelStart(level, 1);
						} else {
							setLevelStart(level, ll.getLevelNumber());
						}
					}
				}
			}
			catch (Exception e) {
				setLevelStart( level, 1);
			}
		}
	}

	/**
	 * toString
	 */
	@Override
	public String toString() {
		return "{ ls=" + templateId + "; key=" + listId + "; lo#=" + overrideCount + ": " + levelStack.toString() + "}";
		}
	}
