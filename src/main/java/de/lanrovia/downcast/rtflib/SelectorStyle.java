/*
 * Keeps one CSS selector together with a StyleProps frame and turns it into RTF style codes.
 * Incoming properties pass through addProperty, where token 56 sets displayType and emitEnabled
 * before the property is stored, and matches tests the selector against an element name and its
 * SAX attributes. writeElement sends phase 0 to writeInline and phase 1 to writeBlock; both write
 * the <s n>, <cs n> or <ds n> code that fits displayType and then render the frame. While
 * rendering, writeItem decides for each property whether to skip it, keeping lastToken and
 * hiddenFlag between calls, so its answer depends on the properties seen before.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListContext;
import de.lanrovia.downcast.rtflib.list.ListElement;
import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSSelector;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Holds all style information of one selector,
 * matches the selector against elements
 * and writes the <s n>, <cs n> or <ds n> codes and the properties.
 */
 
public class SelectorStyle
    extends Element2
    implements ListElement, ListContext
{
    /**
     * Id of the last property writeItem saw from ids 16–19, 20–25, 317 or 320 in a non-zero mode;
     * -1 until then. Dependent ids are skipped only while this still holds their controlling id.
     */
    private int lastToken= -1;
    /** Tracks whether the last border/box property was hidden, so its dependent properties are skipped */
    private boolean hiddenFlag= false;
    private RowSpecifier rowSpec= null;

    /** complete selector for use in css-matching. */
    private CSSSelector selector= null;

    /** internal display type of the selector: 0=none 1=block 2=inline 3=section */
    private int displayType= 0;

    /** number used for <s n>, <cs n> and <ds n>. */
    private int priority= 999;

    /** disable/enable emitting of <s n> or <cs n> codes */
    private boolean emitEnabled= true;

    private ListItem owner= null;

    /** list item attached to this selector */
    private ListItem listener= null;

	/**
	 * Added to the selector's weight.
	 */
	private int extraWeight= 0;



    /**
     * init runs after the selector is stored, so the frame and the priority are set before the
     * constructor returns.
     */
    public SelectorStyle(RtfDocument p, CSSSelector sel)
    	throws UpcastException
    {
        super(p,false);
        this.selector= sel;
        init();
    }

    @Override
    protected void init()
    {
        setFrame(new StyleProps(getDocument(),this,true));
        // Replaces the default 999 with the document's next bookmark number, so each new selector
        // takes the next value from the document's shared counter; setPriority can override it
        // later.
        priority= getDocument().nextBookmarkNumber();
    }

    @Override
    public StyleProps getStyle()
    {
        return getFrame();
    }


    /* List Callbacks
    ***********************************************************************/


    @Override
    public ListContext getListRef()
    {
        // A selector has no enclosing list, so this is always null.
        return null;
    }


    /**
     * Hook up the list domain to forward changes to the designated ListItem.
     */
    @Override
    public void attachItem(ListItem target)
    {
        // The item is not used right away: writeBlock stores it on the frame as property 28 before
        // rendering.
        this.listener= target;
    }


    @Override
    public void setLevelInfo(ListItem level)
    {
        this.owner= level;
    }



    /* Element-stuff
    ***********************************************************************/


    @Override
    public String getText()
    {
    	// Builds "style#" + priority + "=" + selector key + " @" + location; the key comes from
    	// getSelectorKey, so a class selector shows its normalized class value.
    	return "style#"+getPriority()+"="+getSelectorText()+" @"+getLocation();
    }


    public boolean isEmitEnabled()
    {
        return emitEnabled;
    }


    public void setEmitEnabled(boolean p)
    {
        emitEnabled= p;
    }


    public void setDisplayType(int n)
    {
        displayType= n;
    }


    public void setPriority(int p)
    {
        priority= p;
    }


    public int getPriority()
    {
        return priority;
    }


    public int getDisplayType()
    {
        return displayType;
    }


    /**
     * Returns true, if the selector is of the form ".classname" only.
     */
    public boolean isClassSelector()
    {
    	// True only when the attribute is "class" with a value and no element name, ID or page
    	// rule is set, so a selector that names an element as well as a class does not count.
    	return (selector.getAttributeName() != null) &&
    		selector.getAttributeName().equals("class") &&
    		(selector.getElementName() == null) &&
    		(selector.getIDValue() == null) &&
    		(selector.getPageRuleName() == null) &&
    		(selector.getAttributeValue() != null);
    }


	public boolean isIndexedClassSelector()
    {
		// A class selector counts as indexed once a display value has made displayType non-zero.
		return isClassSelector() && (getDisplayType() != 0);
    }


    public boolean isPageRule()
    {
        return selector.getPageRuleName() != null;
    }


    public long getSpecificity()
    {
    	// Example: a selector weight of 10 and an extraWeight of 5 give 15.
    	return selector.getWeight()+getExtraWeight();
    }


    public String getSelectorKey()
    {
    	// Class selectors and page rules are keyed by the normalized name alone, so two class
    	// selectors with the same class value share one key.
    	if (isClassSelector())
    	{
    		return CSSProperties.normalizeSingleClassValue(selector.getAttributeValue());
    	}
    	if (isPageRule())
    	{
    		return CSSProperties.normalizeSingleClassValue(selector.getPageRuleName());
    	}
    	// Other selectors join all four parts with dots, and an absent part is concatenated as
    	// "null", so a bare element selector p gives "_$.null.null.p.null".
    	return "_$."+
    		selector.getAttributeName()+"."+selector.getAttributeValue()+"."+
    		selector.getElementName()+"."+
    		selector.getIDValue();
    }




    /* Matching by element name, attribute and ID */
    /***********************************************************************/


    public boolean matches(String elemName, Attributes attrs)
    {
    	// Page rules never match an element.
    	if (selector.getPageRuleName() != null) return false;
    	
    	if (selector.getElementName() != null)
    	{
   		// Element names are compared case-sensitively.
   		if (!selector.getElementName().equals(elemName))
        {
             return false;
        }
    	}
    	
    	if (selector.getAttributeName() != null)
    	{
    		int foundAttr= 0;
    		// Every attribute whose local name equals the selector's attribute name is checked;
    		// one match is enough, and later attributes cannot clear foundAttr.
    		for (int idx= 0; idx < attrs.getLength(); idx++)
    		{
    			if (attrs.getLocalName(idx).equals(selector.getAttributeName()))
    			{
    				if (selector.getAttributeValue() != null)
    				{
    					List attrVal= new ArrayList();
    					if ("class".equalsIgnoreCase(selector.getAttributeName()))
    					{
    						// For class, the attribute value is turned into a list by
    						// Utility.resolveArgumentString so each entry is compared on its own.
    						attrVal= Utility.arr2ArrayList(Utility.resolveArgumentString(attrs.getValue(idx),null));
    					}
    					else
    					{
    						attrVal.add(attrs.getValue(idx));
    					}
						
    					for (int idx2= 0; idx2 < attrVal.size(); idx2++)
    					{
    						if ("class".equalsIgnoreCase(selector.getAttributeName()))
    						{
    							// Class entries are trimmed, and both sides are normalized with
    							// normalizeSingleClassValue before comparing.
    							if (CSSProperties.normalizeSingleClassValue(attrVal.get(idx2).toString().trim()).equals(
    								CSSProperties.normalizeSingleClassValue(selector.getAttributeValue())))
    							{
    								foundAttr= 1;
    							}
    						}
    						else
    						{
	    						// Other attributes compare the whole trimmed value exactly with
	    						// the selector value.
	    						if (attrVal.get(idx2).toString().trim().equals(selector.getAttributeValue()))
	    						{
	    							foundAttr= 1;
	    						}
    						}
    					}//for
    				}
    				else
    				{
    					// Without a selector value, the attribute only has to be present.
    					foundAttr= 1;
    				}
    			}
    		}
    		if (foundAttr == 0) 
    		{
    			return false;
    		}
    	}
    	
    	if (selector.getIDValue() != null)
    	{
    		int foundID= 0;
    		for (int idx= 0; idx < attrs.getLength(); idx++)
    		{
    			// Only attributes whose SAX type is "ID" are checked; an id attribute that the
    			// parser reports as CDATA does not satisfy the selector.
    			if (attrs.getType(idx).equals("ID"))
    			{
    				// The first ID-typed attribute with another value rejects the element at once.
    				if (!attrs.getValue(idx).equals(selector.getIDValue()))
    				{
    					return false;
    				}
    				else
    				{
    					foundID= 1;
    				}
    			}
    		}
    		if (foundID == 0)
    		{
    			return false;
    		}
    	}
    	
    	
    	return true;
    }




	/* Style application
    ***********************************************************************/




    @Override
    public void addProperty(int tok, CSSValue val)
        throws UpcastException
    {
        // Only token 56 gets special handling; every token, 56 included, is stored through
        // super.addProperty.
        switch (tok)
        {
        case 56:
            if (val.getAsString().equals("block"))
            {
                // "block" and "section" leave emitEnabled as it is.
                setDisplayType(1);
            }
            else
            if (val.getAsString().equals("inline"))
            {
                setDisplayType(2);
                // Inline display also sets property 4 to the identifier true; writeInline reads it
                // with getBooleanOr(4,true), and writeItem skips it in mode 0.
                addProperty(4,CSSValue.createIdent("true"));
            }
            else
            if (val.getAsString().equals("section"))
            {
                setDisplayType(3);
            }
            else
            if (val.getAsString().equals("ilx-internal-block"))
            {
                /* never emit <s n>, always write out all props */
                setDisplayType(1);
                setEmitEnabled(false);
            }
            else
            if (val.getAsString().equals("ilx-internal-inline"))
            {
                /* never emit <cs n>, always write out all props */
                setDisplayType(2);
                addProperty(4,CSSValue.createIdent("true"));
                setEmitEnabled(false);
            }
            else
            {
                //any other display value is written as direct formatting
                setDisplayType(2);
                addProperty(4,CSSValue.createIdent("true"));
                setEmitEnabled(false);
            }
            super.addProperty(tok,val);
            return;

        default:
            super.addProperty(tok,val);
            return;
        }
    }


    
    public void setRowSpec(RowSpecifier val)
    {
        rowSpec= val;
    }




    /**
     * Returns true if the given property is to be skipped when rendering.
     */
    @Override
    public boolean writeItem(Writer out, int mode, RtfProperty prop)
        throws UpcastException
    {
        /* these are never written */
        switch (prop.getPropertyId())
        {
        // Ids 272, 273 and 306 are skipped in every mode.
        case 272:
        case 273:
        case 306:
            return true;
        default:
            break;
        }


        switch (mode)
        {
        // In mode 0 only property 4 is skipped; all others reach the final return false without
        // touching lastToken or hiddenFlag.
        case 0:
            if (prop.getPropertyId() == 4)
                return true;
            break;

        default:
            switch (prop.getPropertyId())
            {
            case 8:
            case 12:
            case 42:
                // 8, 12 and 42 are skipped only while 16 is the last controlling id and its value
                // hid it; the next three cases pair 17, 18 and 19 with their ids the same way.
                if ((lastToken == 16) && hiddenFlag)
                    return true;
            break;

            case 9:
            case 13:
            case 41:
                if ((lastToken == 17) && hiddenFlag)
                    return true;
            break;

            case 10:
            case 14:
            case 43:
                if ((lastToken == 18) && hiddenFlag)
                    return true;
            break;

            case 11:
            case 15:
            case 40:
                if ((lastToken == 19) && hiddenFlag)
                    return true;
            break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 317:
            case 320:
                // Example: 16 with value "hidden" sets lastToken to 16 and hiddenFlag, is itself
                // skipped and makes a following 8 return true; a later 17 with "solid" clears
                // hiddenFlag, so a 9 after it is written.
                lastToken= prop.getPropertyId();
                //"hidden" and "none" suppress this property and its dependents
                if ((prop.getStringValue().equals("hidden")) ||
                    (prop.getStringValue().equals("none")))
                {
                    hiddenFlag= true;
                    return true;
                }
                else
                {
                    hiddenFlag= false;
                }
                break;

            //for any value
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                // Ids 20 to 25 are skipped for any value; they set hiddenFlag, but no dependent
                // case tests these ids.
                lastToken= prop.getPropertyId();
                hiddenFlag= true;
                return true;

            case 315:
            case 316:
                // 315 and 316 depend on 317, and 318 and 319 on 320, in the same way as the groups
                // above.
                if ((lastToken == 317) &&
                     hiddenFlag)
                {
                    return true;
                }
            break;

            case 318:
            case 319:
                if ((lastToken == 320) &&
                    hiddenFlag)
                {
                    return true;
                }
                break;

            default:
                // Any other id is written in a non-zero mode.
                return false;
            }//switch
            break;
        }//switch


        /* unhandled */
        return false;
    }




    @Override
    public int getLevel()
    {
        return 0;
    }


    public void writeBlock(Writer out)
        throws UpcastException
    {
    	
        if (listener != null)
        {
            // Puts the item from attachItem on the frame as property 28, so it is part of the
            // render below.
            getFrame().setProperty(28,
                CSSValue.createObject(listener));
        }
        
        try
        {
            switch (getDisplayType())
            {
            case 1:
                // A block style with priority 0 writes no <s n> code, while the cs and ds branches
                // write theirs for any priority; emitEnabled is not checked here.
                if (priority != 0)
                {
                    writeControlLong(out,"s",priority);
                }
                break;

            case 2:
                writeCommandWithLong(out,"cs",priority);
                break;

            case 3:
                writeCommandWithLong(out,"ds",priority);
                break;

            default:
                break;
            }

            // The pushed state copy keeps what this render sets from carrying into later output,
            // and popProperties restores it; inheritAll(true) is applied before the mode 1 render.
            getState().pushCopy();
            getFrame().inheritAll(true).render(out,1);
            getState().popProperties();
        }
        catch (IOException exc)
        {
        	throw new UpcastException(exc);
        }
    }


    public void writeInline(Writer out)
        throws UpcastException
    {
        try
        {
            switch (getDisplayType())
            {
            case 1:
                // A block reference first resets paragraph and character formatting with pard and
                // plain, then names the style if emitting is on.
                writeControlWord(out,"pard");
                writeControlWord(out,"plain");
                if (isEmitEnabled())
                    writeControlLong(out,"s",priority);
                break;

            case 2:
                // plain is written only when property 4 is present and false; when it is absent,
                // the default true skips it.
                if (!getFrame().getBooleanOr(4,true))
                {
                    writeControlWord(out,"plain");
                }

                if (isEmitEnabled())
                    writeControlLong(out,"cs",priority);
                break;

            default:
                break;
            }

            // Renders in mode 0, where writeItem drops property 4; unlike writeBlock, no state
            // copy is pushed around this render.
            getFrame().render(out,0);
        }
        catch (Exception exc)
        {
            // Any exception, not only IOException, is wrapped into an UpcastException.
            throw new UpcastException(exc);
        }
    }//writeInline




    @Override
    public void writeElement(Writer out, int phase)
        throws UpcastException
    {
        enterRender();
        // Phase 0 writes the inline reference, phase 1 the block definition; other phases write
        // nothing but still enter and leave rendering.
        switch (phase)
        {
        case 0:
            writeInline(out);
            break;
        case 1:
            writeBlock(out);
            break;
        default:
            //ignore others
            break;
        }
        exitRender();
    }






    @Override
    protected String describe()
    {
        return selector.toString();
    }


    @Override
    public String toString()
    {
        StringBuffer buff= new StringBuffer(512);

        buff.append("[");
        buff.append(priority);
        buff.append("] : type=");
        buff.append(displayType);
        buff.append(" sel=");
        buff.append(selector);
        buff.append("  =  ");
        // rebuildOrder runs first so the hasNext/next walk starts from the frame's first property;
        // the walk moves the frame's own cursor.
        getFrame().rebuildOrder();
        while (getFrame().hasNext())
        {
        	buff.append(getFrame().next().toString());
        }
        return buff.toString();
    }


    @Override
    protected boolean isLeaf()
    {
        return false;
    }


    @Override
    protected boolean allowsParentSearch()
    {
        return true;
    }


	/**
	 * @return Returns the extraWeight.
	 */
	public final int getExtraWeight()
	{
		return extraWeight;
	}
	/**
	 * @param extraWeight The extraWeight to set.
	 */
	public final void setExtraWeight(int extraWeight)
	{
		// The value is added to the selector weight in getSpecificity.
		this.extraWeight= extraWeight;
	}
	
	
	public final String getSelectorText()
    {
        // Returns the lookup key from getSelectorKey, not the selector's CSS text.
        return getSelectorKey();
    }
	
	/**
	 * @return Returns the listener.
	 */
	public final ListItem getChangeListener()
	{
		// Holds the item set by attachItem; null until then.
		return listener;
	}
}
