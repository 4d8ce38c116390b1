/*
 * Collects the properties of an RTF info group as Triple entries on one stack. Each entry holds a
 * property name, its value and a number, which is -30 for text, -7 for dates and -3 for integer
 * properties, while addInfoEntry uses 256. processToken counts group nesting to know when the
 * group ends and reads integer properties straight from the token value. For text and date
 * properties it sets a TextCollector2 or DateHandler as parent, runs it and takes its result.
 * Entries can also be added directly, and getInfoEntries hands the live stack to callers.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Triple;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/*******************************************************************************
 * handles RTF info groups
 * 
 * 
 ********************************************************************************
 */
public class RTFInfoDest extends RTFDestination
	{

	/** the collected info table entries */
	private Stack infoEntries = new Stack();

	private TripleStackHandler pendingProperty = null;

	/**************************************************************************
	 * constructor
	 **************************************************************************
	 */
	protected RTFInfoDest(RTFImporter rtf2Xml)
		{
		super(rtf2Xml);
		}


	/**************************************************************************
	 * receives tokens from the parsing stage via charData and handles/dispatches
	 * them
	 **************************************************************************
	 */
	public boolean processToken(RTFToken tok) throws UpcastException
		{
		// The return value tells the caller whether this destination keeps receiving tokens; it is
		// false only when a type 5 token takes the nesting level below 1.
		switch (tok.getType())
			{
			// Example: after type 104 sets the level to 1, a type 4 raises it to 2, the matching
			// type 5 lowers it to 1 and processing goes on, and the next type 5 lowers it to 0 and
			// ends the group.
			case 5 :
				{
				nestingLevel--;
				if (nestingLevel < 1)
					{
					return false; // return at end of group
					}
				else
					{
					break;
					}
				}

			case 4 :
				{
				nestingLevel++;
				break;
				}

			case 104 :
				{
				// Setting the level to 1 rather than incrementing it makes the info group the
				// outermost level, whatever the count was before.
				nestingLevel = 1; // set inner level
				break;
				}

			case 105 : // title
				{
				// A fresh TextCollector2 is started through processTokens with a constructed type
				// 100 token. Its getText result is then stored, and the parent link is cleared so
				// no handler is left over for the next property.
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));
				infoEntries.push(new Triple("title", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 106 : // author
				{
				// Every text property below follows the same pattern as the title: a new collector
				// for each, stored with -30.
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("author", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 107 : // operator
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("operator", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 172 : // creation time
				{
				// Date properties use a DateHandler instead and store its toCalendar result with
				// -7.
				setParent(new DateHandler(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("creationTime", ((DateHandler) getParent()).toCalendar(),
						new Integer(-7)));
				setParent((RTFDestination) null);

				return true;
				}

			case 178 : // revision time
				{
				setParent(new DateHandler(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("revisionTime", ((DateHandler) getParent()).toCalendar(),
						new Integer(-7)));
				setParent((RTFDestination) null);

				return true;
				}

			case 180 : // editing minutes
				{
				// Integer properties need no sub-handler: the token's own value is wrapped as an
				// Integer and stored with -3.
				infoEntries.push(new Triple("editingMinutes", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 181 : // number of pages
				{
				infoEntries.push(new Triple("numberOfPages", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 182 : // number of words
				{
				infoEntries.push(new Triple("numberOfWords", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 183 : // number of characters
				{
				infoEntries.push(new Triple("numberOfChars", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 185 : // number of characters including whitespace
				{
				infoEntries.push(new Triple("numberOfCharsWS", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 642 : // last backup time
				{
				setParent(new DateHandler(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("lastBackupTime", ((DateHandler) getParent()).toCalendar(),
						new Integer(-7)));
				setParent((RTFDestination) null);

				return true;
				}

			case 660 : // internal ID
				{
				infoEntries.push(new Triple("internalID", new Integer(tok.getValue()),
						new Integer(-3)));

				return true;
				}

			case 392 : // subject
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("subject", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 393 : // manager
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("manager", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 184 : // company
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("company", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 394 : // category
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("category", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 395 : // keywords
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("keywords", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 396 : // comment
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("comment", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 397 : // doccomment
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("doccomment", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 398 : // hlinkbase
				{
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("hlinkbase", ((TextCollector2) getParent()).getText(),
						new Integer(-30)));
				setParent((RTFDestination) null);

				return true;
				}

			case 655 : // last print time
				{
				setParent(new DateHandler(getImporter()));
				getParent().processTokens(new RTFToken(100, 0));

				infoEntries.push(new Triple("lastPrintTime", ((DateHandler) getParent()).toCalendar(),
						new Integer(-7)));
				setParent((RTFDestination) null);

				return true;
				}

			case 661 :
				{
				// The TripleStackHandler is given this same stack, so the entries it builds land
				// among the others; the token is then forwarded to it and its result returned.
				setParent(new TripleStackHandler(getImporter(), infoEntries));

				return dispatchToken(tok);
				}

			default : // any other token
				{
				// Any other destination goes to a GroupHandler, whose dispatch result is returned;
				// non-destination tokens fall through and are ignored.
				if (tok.isDestination())
					{
					setParent(new GroupHandler(getImporter()));

					return dispatchToken(tok);
					}
				else
					{
					break;
					}
				}
			}

		return true; // keep processing
		}

	/**************************************************************************
	 * {@link #infoEntries}
	 **************************************************************************
	 */
	public Stack getInfoEntries()
		{
		// The field itself is returned, so whatever the caller pushes or pops changes this
		// destination's entries.
		return infoEntries;
		}

	/**************************************************************************
	 * additional method for adding InfoEntry properties without parsing tokens
	 * 
	 * @param infoEntries
	 **************************************************************************
	 */
	public void addInfoEntries(Stack infoEntries)
		{
		// Reads the given stack from index 0 upward, so the entries keep their order and end up
		// above the existing ones; the parameter shadows the field, hence this.infoEntries.
		for (int i = 0; i < infoEntries.size(); i++)
			{
			this.infoEntries.push(infoEntries.elementAt(i));
			}

		}

	public void addInfoEntry(String infoEntry, String value)
		{
		// Entries added here keep the value as a String and carry 256, unlike the negative numbers
		// used for parsed properties.
		infoEntries.push(new Triple(infoEntry, value, new Integer(256)));
		}

	}
