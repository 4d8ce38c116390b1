package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;
import java.util.Iterator;

/******************************************************************************
 * collects the font definitions in a font table, with a virtual font index as
 * key and the font entry as value
 * 
 * 
 *******************************************************************************
 */
public class RTFFontTableDest extends RTFDestination
	{
	/** assigns each font its virtual index  */
	private HashMap<Integer, FontTableEntry> fonts = new HashMap<>();

	/**
	 * Null between entries; set when a new entry begins and cleared once it has been stored in
	 * fonts.
	 */
	protected FontTableEntry currentFont = null;

	/**
	 * Set by a terminator token inside an entry, so the next group close stores that entry.
	 */
	protected boolean inFontName = false;

	/* *************************************************************************
	 * adds the default font to the font table
	 * 
	 * @return this
	 * ************************************************************************
	 */
	public RTFFontTableDest addDefaultFont()

		{
		// startNewFont stores any entry still in progress before the default is created.
		currentFont = startNewFont();

		// we're assuming Times here
		currentFont.setName("Times");
		try
			{
			// A findFont result of -1 means the name is not in the pipeline's font map.
			currentFont.setAvailable(getImporter().getPipeline().getFontConfig()
					.findFontIndex(currentFont.getName()) != -1);
			}
		catch (Exception e)
			{
			// assume the font is available if the lookup fails
			currentFont.setAvailable(true);
			}

		// The default entry is keyed by whatever index FontTableEntry starts with, so it can be
		// replaced by a parsed entry that has the same index.
		fonts.put(new Integer(currentFont.getFontNumber()), currentFont);
		currentFont = null;

		return this;
		}

	/** constructor */
	public RTFFontTableDest(RTFImporter importer)
		{
		super(importer);
		}

	/**
	 * receives tokens from the parsing stage via charData and handles/dispatches
	 * them
	 * 
	 * @throws UpcastException 
	 */
	public boolean processToken(RTFToken token) throws UpcastException
		{
		switch (token.getType())
			{
			case 5:
				this.nestingLevel--;
				// Level 0 means the table's own group has closed. The last open entry is stored,
				// and the whole table is resolved once before control returns.
				if (this.nestingLevel == 0)
					{
					if (this.currentFont != null)
						{
						fonts.put(new Integer(this.currentFont.getFontNumber()),
								this.currentFont);
						this.currentFont = null;
						}
					resolveFonts();
					if (getLogger().isDebugEnabled())
						{
						getLogger().verbose(
								"final font table:" + toString());
						}
					return false; // return at end of group
					}
				else if (this.inFontName)
					{
					this.inFontName = false;
					// Stores the entry when its group closes after a terminator, so an entry whose
					// name ended earlier is not lost when the next one starts.
					fonts.put(new Integer(this.currentFont.getFontNumber()),
							this.currentFont);
					this.currentFont = null;
					}
				break;

			case 4:
				this.nestingLevel++;
				break;

			case 101:
				this.nestingLevel = 1; // initialize to 1 for nested font groups
				// Starting a new table throws away any fonts already collected, including one
				// added by addDefaultFont.
				fonts = new HashMap<>(); // re-init the font list object
				break;

			case 139:
				{
				inFontName = false;
				// The token that starts an entry is passed to the new entry too, so it can pick up
				// its own number from it.
				this.currentFont = startNewFont();
				this.currentFont.processToken(token);
				break;
				}

			case 286:
				{
				// we're not really interested what this destination is, we only
				// want to skip it
				new GroupHandler(getImporter()).skipGroup(token);
				break;
				}

			case 6:
				// Only marks the end of the name; the token is still passed to the entry below.
				if ((char) token.getValue() == ';')
					{
					this.inFontName = true;
					}
				if (this.currentFont != null)
					{
					this.currentFont.processToken(token);
					}
				break;

			default: // any other token
				{
				if (token.isDestination())
					{
					// The destination's group is handed to a GroupHandler; the token is still
					// passed to the current entry afterwards.
					setParent(new GroupHandler(getImporter()));
					dispatchToken(token);
					}
				if (this.currentFont != null)
					{
					this.currentFont.processToken(token);
					}
				break;
				}

			}

		return true;
		}

	/** keeps track of what the current font in the group is */
	private FontTableEntry startNewFont()
		{

		// store any previous font entry
		if (currentFont != null)
			{
			fonts.put(new Integer(currentFont.getFontNumber()), currentFont);
			currentFont = null;
			}
		// create one and return it
		return new FontTableEntry(getImporter());

		}

	/**
	 * {@link #fonts}
	 * 
	 * @return Returns the fonts.
	 */
	public HashMap<Integer, FontTableEntry> getFonts()
		{
		// Returns the live map, not a copy, so callers' changes affect this table.
		return this.fonts;
		}

	/**
	 * obtain font definition
	 * 
	 * @param fontNumber
	 *          required font number
	 * @return the font at index
	 */
	public FontTableEntry getFont(int fontNumber)
		{
		return fonts.get(new Integer(fontNumber));
		}


	/**************************************************************************
	 * Resolves charset and font properties for each font. Also links font
	 * entries to their alternative font entries where available.
	 * 
	 **************************************************************************
	 */
	private void resolveFonts()
		{
		int idx;
		FontTableEntry curr; // current font table entry
		FontTableEntry alt; // alternative font table entry
		String name; // temporary string
		String altName; // name of currently selected alternative font

		// First pass: looks up each entry in the pipeline font map, trying the name first and the
		// default name second. Entries found in neither are marked unavailable.
		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			curr = getFont(((Integer) i.next()).intValue());
			idx = -1;
			if (curr.getName().length() > 0)
				{
				idx = getPipeline().getFontConfig()
						.findFontIndex(curr.getName());
				}

			if (idx < 0 && curr.getName().length() > 0)
				{
				idx = getPipeline().getFontConfig().findFontIndex(
						curr.getName());
				}

			if (idx >= 0)
				{
				curr.setAvailable(true);
				// A charset of -2 means the importer's default encoding, -1 keeps the entry's own
				// charset, and any other value is used as it is.
				switch (getPipeline().getFontConfig().getCodepage(idx))
					{
					case -2 :
						{
						// use the importer's default encoding
						curr.setCodePage(getImporter()
								.getDefaultEncoding());
						break;
						}
					case -1 :
						{
						// leave the charset untouched
						break;
						}
					default :
						{
						curr.setCodePage(getPipeline().getFontConfig().getCodepage(idx));
						}
					}
				curr.setUnicodeOffset(getPipeline().getFontConfig().getUnicodeOffset(idx));
				name = getPipeline().getFontConfig().getRtfType(idx);
				// Family names other than those listed leave the entry's family unchanged.
				// "symbol" is stored as "tech".
				if (name.equals("roman"))
					{
					curr.setFamily("roman");
					}
				else if (name.equals("swiss"))
					{
					curr.setFamily("swiss");
					}
				else if (name.equals("symbol"))
					{
					curr.setFamily("tech");
					}
				else if (name.equals("modern"))
					{
					curr.setFamily("modern");
					}
				else if (name.equals("script"))
					{
					curr.setFamily("script");
					}
				else if (name.equals("decor"))
					{
					curr.setFamily("decor");
					}
				else if (name.equals("tech"))
					{
					curr.setFamily("tech");
					}
				else if (name.equals("bidi"))
					{
					curr.setFamily("bidi");
					}
				else if (name.equals("nil"))
					{
					curr.setFamily("nil");
					}
				}
			else
				{
				curr.setAvailable(false);
				}
			}

		// link alternative fonts to the entries referring to them

		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			curr = getFont(((Integer) i.next()).intValue());

			if ((altName = curr.getAltName()).length() > 0)
				{
				// An alternative name that matches no entry leaves useAlternative unset.
				if ((alt = findFontByName(altName)) != null)
					{
					curr.setVirtual(true);
					curr.setVirtualBase(alt);
					}
				}
			}
		}


	/** returns the font table entry index of a given font */
	public int findOrAddFont(String fontName)
		{
		Integer index = null;

		// first lookup by font name

		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			index = (Integer) i.next();
			if (fonts.get(index).getName().equals(fontName))
				{
				return index.intValue();
				}
			}

		// use the default font name, alternatively
		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			index = (Integer) i.next();
			if (fonts.get(index).getName().equals(fontName))
				{
				return index.intValue();
				}
			}

		// didn't find it. so create and add the
		// requested font
		FontTableEntry nfont = new FontTableEntry(getImporter());

		// attempt to resolve this via Pipeline's font mapping

		int croidx = getPipeline().getFontConfig()
				.findFontIndex(fontName);

		// When the font map has no match, the new entry keeps FontTableEntry's defaults apart from
		// its name.
		if (croidx != -1)
			{
			nfont.setCodePage(getPipeline().getFontConfig().getCodepage(croidx)); // encoding

			nfont.setFamily(getPipeline().getFontConfig().getRtfType(croidx)); // font category
			}

		// store anyway

		nfont.setName(fontName);

		// The new index starts at the current entry count and moves up past any index already in
		// use, so no existing entry is replaced. Example: with keys 0, 1 and 5, the new font
		// gets 3.
		index = new Integer(fonts.size());
		while (fonts.containsKey(index))
			{
			index = new Integer(index.intValue() + 1);
			}
		fonts.put(index, nfont);

		return index.intValue();
		}

	/** returns the font table entry with the given name */
	public FontTableEntry findFontByName(String fontName)
		{
		Integer index = null;
		FontTableEntry ent;

		// first check the name attribute
		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			index = (Integer) i.next();
			ent = fonts.get(index);
			if (ent.getName().equals(fontName))
				{
				return ent;
				}
			}

		// then check the default name
		for (Iterator i = fonts.keySet().iterator(); i.hasNext();)
			{
			index = (Integer) i.next();
			ent = fonts.get(index);
			if (ent.getName().equals(fontName))
				{
				return ent;
				}
			}

		// not found
		return null;
		}

	/** returns a string representation of the entire font table */
	public String toString()
		{
		return fonts.toString();
		}


	}
