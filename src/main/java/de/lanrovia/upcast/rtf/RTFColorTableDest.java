package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/*******************************************************************************
 * collects the color definitions in a color table, with a virtual color index
 * as key and the color object as value
 * 
 * 
 ********************************************************************************
 */
public class RTFColorTableDest extends RTFDestination
	{

	/** assigns each color its virtual index */
	protected HashMap colors = new HashMap();

	/**
	 * Holds the entry currently being filled. Its index starts at the RTFColor default until the
	 * first terminator sets one.
	 */
	protected RTFColor currentColor = new RTFColor();

	/** The number of the last color encountered in the color table. */
	private int colorCount = 0;

	/**************************************************************************
	 * constructor
	 **************************************************************************
	 */
	public RTFColorTableDest(RTFImporter importer)
		{
		super(importer);
		}

	/**************************************************************************
	 * receives tokens from the parsing stage via charData and handles/dispatches
	 * them
	 **************************************************************************
	 */
	public boolean processToken(RTFToken tok) throws UpcastException
		{
		// nestingLevel counts group depth inside this destination. Returning false hands control
		// back to the caller once the table's own group has closed.
		switch (tok.getType())
			{
			case 5:
				{
				nestingLevel--;
				// The table's group starts at level 1, so falling below 1 means its closing token
				// has been seen.
				if (nestingLevel < 1)
					{
					return false; // return at end of group
					}
				break;
				}

			case 4:
				{
				nestingLevel++;
				break;
				}

			case 102:
				// Resets the depth to 1 when the table itself starts, so groups opened inside it
				// are counted relative to the table.
				nestingLevel = 1; // init inner level
				break;

			case 3:
			case 6:
				// a semicolon terminates the current color entry
				if ((char) tok.getValue() == ';')
					{
					// Each terminator stores the finished entry and opens a fresh one with the
					// next number. The first terminator stores the initial entry under its default
					// index, and each later one stores the entry under the number given to it.
					// Example: after two terminators, colorCount is 2 and the open entry has index
					// 2.
					colorCount++;
					currentColor = startNewColor();
					currentColor.setIndex(colorCount);
					}
				break;

			default: // any other token
				{
				// currentColor is non-null after construction and after every terminator, so this
				// check only matters if startNewColor's result is ever skipped.
				if (currentColor != null)
					{
					currentColor.applyToken(tok);
					}
				// Any destination opens a group that the closing token will count down, so depth
				// is raised here as well.
				if (tok.isDestination())
					{
					nestingLevel++;
					}
				break;
				}

			}

		return true;
		}

	/**************************************************************************
	 * stores the current color and starts a new one
	 * 
	 * @return a new RTFColor object
	 **************************************************************************
	 */
	private RTFColor startNewColor()
		{
		// store any previous color entry
		if (currentColor != null)
			{
			// The entry is stored under its index, so a later entry with the same index replaces
			// the earlier one.
			colors.put(new Integer(currentColor.getIndex()), currentColor);
			currentColor = null;
			}
		// create one and return it
		return new RTFColor();
		}

	/**************************************************************************
	 * obtain color definition
	 * 
	 * @param colorNumber
	 *           required color index number
	 * @return RTFColor at index
	 **************************************************************************
	 */
	public RTFColor getColor(int colorNumber)
		{
		if (colorNumber < 0)
			{
			// A negative number is treated as the automatic colour, and null is returned for it.
			// Indices with no entry also return null.
			return null; // auto/default color
			}
		else
			{
			return (RTFColor) colors.get(new Integer(colorNumber));
			}
		}

	/**************************************************************************
	 * returns the indices of all colors
	 * 
	 * @return list of color indices
	 **************************************************************************
	 */
	public Set getColorIndices()
		{
		// This is the live key view of the map: putting more colours in while iterating over it
		// would fail.
		return colors.keySet();
		}

	/**************************************************************************
	 * dumps the internal HashMap
	 **************************************************************************
	 */
	public String toString()
		{
		return colors.toString();
		}


	/**************************************************************************
	 * Adds a color to the color table
	 * 
	 * @param color
	 *           the color to add
	 * @return the index assigned to the color
	 **************************************************************************
	 */
	public int addColor(RTFColor color)
		{
		// Shares the counter with parsed entries, so added colours follow the last parsed index
		// without colliding with it.
		colorCount++;
		color.setIndex(colorCount);
		colors.put(new Integer(color.getIndex()), color);
		return colorCount;
		}


	/**
	 * Finds a color in the color table based on the given color, or adds it if
	 * it's not there yet.
	 */
	public int findOrAddColor(RTFColor inCol)
		{
		Integer index;
		RTFColor color;

		// This is a linear scan using RTFColor.equals; the first match in the HashMap's iteration
		// order wins when several entries are equal.
		Set colorIndices = getColorIndices();

		Iterator i = colorIndices.iterator();
		while (i.hasNext())
			{
			index = (Integer) i.next();

			color = getColor(index.intValue());
			// Assumes no null values are stored under the keys, which holds for addColor and
			// startNewColor.
			if (color.equals(inCol))
				{
				return index.intValue();
				}
			}

		// didn't find, so add
		return addColor(inCol);
		}

	}
