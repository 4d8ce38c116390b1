package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.FontProxy;

public class ListLevel extends RTFDestination implements Cloneable {

	protected int numberType = 0;

	protected int alignment = 0;
	
	protected String levelText = new String();

	protected String levelNumbers = new String();

	protected int levelFollow = 0;

	protected boolean levelLegal = false;

	protected boolean restartCounter = true;

	protected int listLevelIndex = 0;

	/**
	 * Field initializers run after the superclass constructor, so the importer is already
	 * available here.
	 */
	RTFStyle characterFormat = new RTFStyle(getImporter());

	protected int firstLineIndent = -1;

	protected int leftIndent = -1;

	private boolean pendingLevel = true;

	private int curCounter = 1;

	/**
	 * Absolute level number.
	 */
	private int levelNumber = 0;

	private ListEntry owner = null;

	public ListLevel(RTFImporter importer, int listLevelIndex, ListEntry owner) {
		super(importer);
		this.owner = owner;
		// A negative index keeps the default index 0.
		if (listLevelIndex >= 0) {
			this.listLevelIndex = listLevelIndex;
		}
	}

	public ListLevel copy() {
		try {
			return (ListLevel) clone();
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int getNumberType() {
		return numberType;
	}

	/**
	 * @return Returns the levelNumber.
	 */
	public int getLevelNumber() {
		return levelNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {

		switch (token.getType()) {
			case 4:
				nestingLevel++;
				break;
			case 5:
				// a list level has ended
				nestingLevel--;
				if (nestingLevel == 0) {
					// The first-line indent kept from token 261 is passed to the character format
					// only when the level ends.
					if (firstLineIndent != -1) {
						characterFormat.processToken(new RTFToken(
								261, firstLineIndent));
					}
					
					// A positive absolute level number becomes the start counter: 3 gives 3.
					// Otherwise the counter stays at 1.
					if (getLevelNumber() > 0) {
						setCurCounter(getLevelNumber());
					}
					
					// convert number text to unicode
					FontProxy font = getFont();
					if (font != null) {
						StringBuffer converted = new StringBuffer(levelText.length());
						for (int i = 0; i < levelText.length(); i++) {
							// Each character is translated on its own, through the 1252
							// translator, using the level's font. Without a font, the text stays
							// as read.
							converted.append(getImporter().getUnicodeTranslator(1252).translate(font, levelText.charAt(i)));
						}
						// The check avoids building the message when debug logging is off.
						if (getLogger().isDebugEnabled()) {
							getLogger().detail("list level text (in font "
									+ font + "): " + levelText + " -> " + converted.toString());
						}
						levelText = converted.toString();
					}
					return false;
				}
				break;
			case 125:
				// style reference
				characterFormat.setParagraphId(token.getValue());
				try {
					characterFormat.setParent(getImporter().getStyleTableNative().getStyle(token.getValue(), 2));
				}
				catch (Exception e) {
					getImporter().issueDebug(7,
							"referenced style not found in stylesheet: " + token.getValue());
					// A failed lookup clears the parent of the current style, not the parent of
					// characterFormat.
					getCurrentStyle().setParent((RTFStyle) null);
				}
				break;
				
			case 261:
				// First line indent
				if (firstLineIndent == -1) {
					firstLineIndent = token.getValue();
				}
				pendingLevel = true;
				break;
			case 326:
				// Number type
				numberType = token.getValue();
				break;
			case 327:
				// Number alignment
				alignment = token.getValue();
				break;
			case 328: {
				// Template for the level number text
				FontNameDestination dest = new FontNameDestination(getImporter());
				dest.processTokens(token);
				levelText = dest.getText();
				break;
				}
			case 329: {
				// List of numbers that should be displayed in the text
				FontNameDestination dest = new FontNameDestination(getImporter());
				dest.processTokens(token);
				levelNumbers = dest.getText();
				break;
				}
			case 330:
				// follow value between number text and text of the list level
				levelFollow = token.getValue();
				break;
				
			case 331:
				// legal numbering flag
				levelLegal = (token.getValue() == 1);
				break;
				
			case 332:
				// restart counter flag
				restartCounter = (token.getValue() == 0);
				break;

			case 665:
				// Absolute level number
				levelNumber = token.getValue();
				break;
				
			case 764:
				pendingLevel = false;
				break;
				
			case 765:
				if (!pendingLevel) {
					if (firstLineIndent == -1) {
					}
				}
				pendingLevel = true;
				break;

			default:
				// recursively dispatch tokens
				if (token.isDestination()) {
					// Unknown destinations raise the nesting level. Every unhandled token,
					// including these, also goes to the character format.
					nestingLevel++;
				}
				characterFormat.processToken(token);
		}
		return true;
	}

	public String getLevelText() {
		return levelText;
	}
	public int getAlignment() {
		return alignment;
	}
	public int getLevelFollow() {
		return levelFollow;
	}
	/**
	 * @return Returns the characterFormat.
	 */
	public RTFStyle getCharacterFormat() {
		return characterFormat;
	}
	/**
	 * @return Returns the restartCounter.
	 */
	public boolean isRestartCounter() {
		return restartCounter;
	}
	
	public FontProxy getFont() {
		// look up the font of the character format
		FontTableEntry fontEntry = null;
		try {
			// The font number comes from "_CHRfont" in the character format. Any failure in the
			// lookup gives null.
			fontEntry = getImporter().getFontTableNative().getFont(characterFormat.readInt(characterFormat.getCharacterMap(),
					"_CHRfont", true)).getBaseFont();
		} catch (Exception e) {}
		
		if (fontEntry != null) {
			return fontEntry;
		}
		return null;
	}

	public String getColor() {
		String level1Color = null;
		// look up the color of the character format
		try {
			level1Color = characterFormat.readString(characterFormat.getCharacterMap(),
					"color",
					true);
		}
		catch (Exception e2) {
		}
		return level1Color;
	}

	public double getFontSizePt(int targetUnit) {
		int lvl1FontSize = -1;
		// look up the font size (half points) of the character format
		try {
			lvl1FontSize = characterFormat.readInt(characterFormat.getCharacterMap(),
					"_CHRfsize",
					true);
		}
		catch (Exception e2) {
			// A missing size gives -1 without unit conversion. Otherwise the value is converted
			// from unit 9 to targetUnit.
			return -1;
		}
		return getImporter().getUnitConverter().convert(lvl1FontSize, 9, targetUnit);
	}

	/**
	 * @return Returns the curCounter.
	 */
	public int getCurCounter() {
		return curCounter;
	}
	/**
	 * @param curCounter The curCounter to set.
	 */
	public void setCurCounter(int curCounter) {
		this.curCounter = curCounter;
	}
	
	/**
	 * A simple dump of the list level properties.
	 */
	@Override
	public String toString() {
		return "RTFListLevel @ numberType=" + numberType
				+ ";alignment=" + alignment + ";levelText=\"" + levelText + "\""
				+ ";levelNumbers=\"" + levelNumbers + "\"" + ";levelFollow=" + levelFollow + ";levelLegal=" + levelLegal
				+ ";restLvlCounter=" + restartCounter + ";characterFormat=" + characterFormat
				+ ";firstLineIndent=" + firstLineIndent + ";leftIndent=" + leftIndent
				+ ";curcounter=" + getCurCounter() + "\n";
	}

}
