/*
 * Turns a table element into an RTF group with borders. flush reads the frame and border
 * attributes, fills in defaults where they are missing and keeps both in fields; buildBorders, for
 * the root table only, turns them into default border properties per side and merges them into the
 * frame, so flush has to run first. writeElement renders only in phase 0, wrapping the children
 * and bookmark marks in a group while the table nesting depth is raised inside a pushed state
 * copy. Several steps read child 0, which has to be a TableGroup.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

/**
 * The table element.
 * Holds the table groups and sets up the table borders
 * from the frame and border attributes.
 */
public class TableElement extends Element2
{

    /**
     * Frame value after flush; not null once flush has run.
     */
    private String frameAttribute = null;
    /**
     * Width from the border attribute, or the converted default when a visible frame has none.
     */
    private double borderWidth = 0;
   

    public TableElement(RtfDocument p) throws UpcastException
    {
        super(p);
    }


    @Override
    protected void init()
    {
        // Property 36 starts at length 0 on the table's own frame.
        setFrame(new StyleProps(getDocument(),this, true));
        getFrame().setLength(36, 0);
    }


    @Override
    protected String describe()
    {
        return "Table";
    }


    @Override
    public Paragraph findLastParagraph()
    {
        try
        {
            // Returns a new Paragraph that is not one of the table's children; if building it
            // fails, message -161 is logged and null is returned.
            return new Paragraph(getDocument());
        }
        catch (Exception exc)
        {
            message(-161, 
                new Object[]
                { "table::findLastParagraph(): error creating dummy par" });
            return null;
        }
    }


    /* Implementation-Stuff
    ***********************************************************************/


    private boolean firstGroupInFrame()
    {
       // The cast throws if child 0 is not a TableGroup.
       return ((TableGroup)getGroupAt(0)).isInFrame();
    }


    /**
     * Determines the frame and the border width of the table
     * and stores them as attributes.
     */
    @Override
    public void flush() throws UpcastException
    {
        // super.flush runs before the attributes are read.
        super.flush();
        this.frameAttribute = getAttribute("frame");
        borderWidth = 0;
        try
        {
        	// parseInt takes only whole numbers, so "2" gives 2.0, while "2px", "1.5" or a missing
        	// attribute leave the width at 0.
        	borderWidth = Integer.parseInt(getAttribute("border"));
        }
        catch (Exception e)	{}

        if (frameAttribute == null) //undefined state
        {
            // With no frame attribute, a first group in a frame gives "all", which is also written
            // back; otherwise box or void is kept only in the field.
            if (firstGroupInFrame())
            {
                this.frameAttribute = "all";
                putAttribute("frame","all");
            }
            else
            {
                // Example: border="2" without frame gives "box"; border="0" or no border gives
                // "void".
                if (borderWidth > 0)
                    this.frameAttribute = "box";
                else
                    this.frameAttribute = "void";
            }

        }
        // A visible frame with no width gets the result of convert(20.0, 5, 8); void and none stay
        // at 0. Example: frame="box" with no border attribute ends with that converted width.
        if (!frameAttribute.equalsIgnoreCase("void") &&
            !frameAttribute.equalsIgnoreCase("none") &&
            borderWidth == 0)
        {
            this.borderWidth = getUnitConverter().convert(20.0, 5, 8);
        }
        // The width is stored back as a double string, so border="2" becomes "2.0".
        putAttribute("border",""+borderWidth);
    }


    /**
     * Sets up the default borders of the root table
     * from the frame attribute and the border width.
     */
    @Override
    public void buildBorders(boolean isRoot) throws UpcastException
    {
        // Only the root table builds these defaults; other calls go straight to
        // super.buildBorders.
        if (isRoot)
        {
            // Each side first gets style none, color black and the table's width as defaults, in
            // the groups 16/12/8, 19/15/11, 18/14/10 and 17/13/9; the checks below switch single
            // sides to solid.
            StyleProps p= new StyleProps(getDocument(),this,false);
            /*Default Border*/
            p.setDefaultProperty(16,
                CSSValue.createIdent("none"));
            p.setDefaultProperty(12,
                CSSValue.createColor("black"));
            p.setDefaultProperty(8,
                CSSValue.createLength(this.borderWidth,8));

            p.setDefaultProperty(19,
                CSSValue.createIdent("none"));
            p.setDefaultProperty(15,
                CSSValue.createColor("black"));
            p.setDefaultProperty(11,
                CSSValue.createLength(this.borderWidth,8));

            p.setDefaultProperty(18,
                CSSValue.createIdent("none"));
            p.setDefaultProperty(14,
                CSSValue.createColor("black"));
            p.setDefaultProperty(10,
                CSSValue.createLength(this.borderWidth,8));

            p.setDefaultProperty(17,
                CSSValue.createIdent("none"));
            p.setDefaultProperty(13,
                CSSValue.createColor("black"));
            p.setDefaultProperty(9,
                CSSValue.createLength(this.borderWidth,8));

            // Group 16/12/8 becomes solid for box, border, all, top, topbot, above and hsides.
            if (frameAttribute.equalsIgnoreCase("box") || 
                frameAttribute.equalsIgnoreCase("border") ||
                frameAttribute.equalsIgnoreCase("all") ||
                frameAttribute.equalsIgnoreCase("top") ||
                frameAttribute.equalsIgnoreCase("topbot") ||
                frameAttribute.equalsIgnoreCase("above") ||
                frameAttribute.equalsIgnoreCase("hsides"))
            {
                p.setDefaultProperty(16,
                    CSSValue.createIdent("solid"));
                p.setDefaultProperty(12,
                    CSSValue.createColor("black"));
                p.setDefaultProperty(8,
                    CSSValue.createLength(this.borderWidth,8));
            }
            else
            {
                if (firstGroupInFrame())
                {
                    // hidden is set with setProperty instead of setDefaultProperty, and only when
                    // the first group is in a frame.
                    p.setProperty(16,
                        CSSValue.createIdent("hidden"));
                }
            }

            // Group 18/14/10 becomes solid for bottom and below plus box, border, all, topbot and
            // hsides.
            if (frameAttribute.equalsIgnoreCase("box") || 
                frameAttribute.equalsIgnoreCase("border") ||
                frameAttribute.equalsIgnoreCase("all") ||
                frameAttribute.equalsIgnoreCase("bottom") ||
                frameAttribute.equalsIgnoreCase("topbot") ||
                frameAttribute.equalsIgnoreCase("below") ||
                frameAttribute.equalsIgnoreCase("hsides"))
            {


                p.setDefaultProperty(18,
                    CSSValue.createIdent("solid"));
                p.setDefaultProperty(14,
                    CSSValue.createColor("black"));
                p.setDefaultProperty(10,
                    CSSValue.createLength(this.borderWidth,8));
            }
            else
            {
                if (firstGroupInFrame())
                {
                    p.setProperty(18,
                        CSSValue.createIdent("hidden"));
                }
            }

            // Group 19/15/11 becomes solid for lhs plus box, border, all, sides and vsides.
            if ( frameAttribute.equalsIgnoreCase("box") || 
                 frameAttribute.equalsIgnoreCase("border") || 
                 frameAttribute.equalsIgnoreCase("all") ||
                 frameAttribute.equalsIgnoreCase("lhs") ||
                 frameAttribute.equalsIgnoreCase("sides") ||
                 frameAttribute.equalsIgnoreCase("vsides"))
            {


                p.setDefaultProperty(19,
                    CSSValue.createIdent("solid"));
                p.setDefaultProperty(15,
                    CSSValue.createColor("black"));
                p.setDefaultProperty(11,
                    CSSValue.createLength(this.borderWidth,8));
            }
            else
            {
                if (firstGroupInFrame())
                {
                    p.setProperty(19,
                        CSSValue.createIdent("hidden"));
                }
            }

            // Group 17/13/9 becomes solid for rhs plus box, border, all, sides and vsides.
            // Example: frame="vsides" makes only 19 and 17 solid; 16 and 18 stay none, or hidden
            // when the first group is in a frame.
            if ( frameAttribute.equalsIgnoreCase("box") || 
                 frameAttribute.equalsIgnoreCase("border") || 
                 frameAttribute.equalsIgnoreCase("all") ||
                 frameAttribute.equalsIgnoreCase("rhs") ||
                 frameAttribute.equalsIgnoreCase("sides") ||
                 frameAttribute.equalsIgnoreCase("vsides"))
            {
                p.setDefaultProperty(17,
                    CSSValue.createIdent("solid"));
                p.setDefaultProperty(13,
                    CSSValue.createColor("black"));
                p.setDefaultProperty(9,
                    CSSValue.createLength(this.borderWidth,8));
            }
            else
            {
                if (firstGroupInFrame())
                {
                    p.setProperty(17,
                        CSSValue.createIdent("hidden"));
                }
            }
            // The built defaults are merged with the existing frame through StyleProps.merge, and
            // the result becomes the new frame.
            setFrame(StyleProps.merge(getFrame(), p));
        }//Root
        super.buildBorders(isRoot);
    }


    @Override
    protected boolean isLeaf()
    {
        return false;
    }


    @Override
    protected boolean allowsParentSearch()
    {
        return false;
    }


    @Override
    public void writeElement(Writer out,int phase)
        throws UpcastException
    {
        enterRender();
        getState().pushCopy();
        // Nesting is raised on a pushed copy, so popProperties at the end restores the outer
        // depth.
        getState().setTableNesting(getState().getTableNesting()+1);

        try
        {
            // Only phase 0 writes anything; other phases still push and pop the state.
            if (phase == 0)
            {
                // Property 271 with value "always" is rendered before the group opens and then
                // removed, so a later render of this table does not write it again; when absent it
                // counts as "auto".
                if (getFrame().getStringOr(271,
        			"auto").equals("always"))
        		{
        			getFrame().get(271).
        				render(out,phase,getState().current(),getFrame());
        			getFrame().remove(271);
        		}
                
                openGroup(out);
                // Start marks follow the group opening and end marks precede its closing, so the
                // marks enclose the children.
                writeBookmarkMarks(out,phase,true);
                writeChildren(out,phase);
                writeBookmarkMarks(out,phase,false);
                closeGroup(out);
            }
        }
        catch (IOException exc)
        {
        	throw new UpcastException(exc);
        }

        getState().popProperties();
        exitRender();
    }


    @Override
    public TableGroup appendTGroup()
        throws UpcastException
    {
        // Each new TableGroup is added as a child; firstGroupInFrame reads the child at index 0.
        return (TableGroup) addChild(new TableGroup(getDocument()));
    }

}//class TableElement
