package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSSelector;

import java.io.StringReader;
import java.io.Writer;
import java.util.Stack;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;

/**
 * Represents a <code>&lt;style&gt;</code>-element.
 * Upon flush(), all style definitions that apply to printing will be parsed
 * and registered in the document.
 */
public class StyleElement extends Element2
{
    /* package protected */ String mediaType= "";
    /* package protected */ String media= "";
    
    
    
    /**
     * Null for either argument keeps the empty-string default, so flush() can call equals and trim
     * on both fields without a null check.
     */
    public StyleElement(RtfDocument document, String mediaType, String media)
    	throws UpcastException
    {
        super(document);
        if (mediaType != null)
            this.mediaType= mediaType;
        if (media != null)
            this.media= media;
    }
    
    
    @Override
    protected void init()
        throws UpcastException
    {
        //isn't a container, nothing to do here.
    }


    @Override
    protected String describe()
    {
        return "Style";
    }

	/**
	 * Parses the collected style text and registers the print rules
	 * in the document.
	 */
	@Override
	public void flush()
        throws UpcastException
	{
        //only process text/css stylesheets for all media or for print.
        if (mediaType.equals("text/css"))
        {
            // A blank media list means all media; otherwise any media string containing "print" is
            // accepted, so "screen, print" passes too.
            if ((media.trim().equals("")) ||
                (media.indexOf("print") > -1))
            {
                //everything ok
            }
            else
            {
                //the stylesheet is ignored
                message(-122,
                    new Object[]
                    {
                        mediaType
                    });
                // A non-print stylesheet is reported once and never parsed, so none of its rules
                // reach the document.
                return;
            }
        }
        else
        {
            //the stylesheet is ignored
            message(-122,
                new Object[]
                {
                    mediaType
                });
            return;
        }
        
        //concatenate the text of all text children
        StringBuffer text= new StringBuffer();
        // Only RTFOText children up to getIndex() are collected; any other child kind adds nothing
        // to the parsed text.
        for (int idx= 0; idx < getIndex(); idx++)
        {
            if (getGroupAt(idx) instanceof RTFOText) 
            {
                text.append(((RTFOText)getGroupAt(idx)).getText2());
            }
        }
        
        // Whitespace-only style text is skipped silently, with no parse and no message.
        if (text.toString().trim().length() > 0)
        {
            //parse the buffer!
            try
            {
            	CSS2Parser parser= new CSS2Parser();
            
                //let the parser filter anything not in printmode
                parser.addMediaFilter("print");
            
            	//do it.
                InputProxy input= new InputProxy(new StringReader(text.toString()));
                // The source file name becomes the system id, so parse errors report that file
                // instead of an anonymous string.
                input.setSystemId(getExporter().getSourceFileName());
            	Stack result= parser.parseStylesheet(input);
            	
                // Parser errors are reported before the rules are registered; rules that did parse
                // are still added.
                reportErrors(parser.getErrors());
                
            	for (int idx= 0; idx < result.size(); idx++)
            	{
            		// Each result entry pairs a selector with its property stack and is registered
            		// in stylesheet order.
            		Pair pair= (Pair) result.elementAt(idx);
            		CSSSelector selector= (CSSSelector) pair.first();
            		Stack props= (Stack) pair.second();
            
            		//enter it to the document.
            		getDocument().appendStyle(selector, props);
            	}
            }
            catch (Exception exc)
            {
                // Any failure during parsing or registration ends the loop; rules registered
                // before the failure stay in the document.
                message(-123,
                    new Object[]
                    {
                        "<internal_stylesheet>",
                        exc.getMessage()
                    });
            }
            	
        }
    }
    
    
    @Override
    public void writeElement(Writer out, int phase)
        throws UpcastException
    {
        // A style element writes nothing to RTF, but the enter/exit render pair is still kept.
        enterRender();
        //no contrib at rtf.
        exitRender();
    }
    
    
    /**
     * A null list means no errors. Every entry must be a CSSException, or the cast fails.
     */
    protected void reportErrors(Stack errlist)
    {
        if (errlist == null)
            return;
        for (int idx= 0; idx < errlist.size(); idx++)
        {
            CSSException exc= (CSSException) errlist.elementAt(idx);
            // Parse exceptions carry the URI set as system id; other CSS exceptions get "[n/a]" as
            // location.
            if (exc instanceof CSSParseException)
            {
                message(-123,
                    new Object[]
                    {
                        ((CSSParseException)exc).getURI(),
                        exc.getMessage()
                    });
            }
            else
            {
                message(-123,
                    new Object[]
                    {
                        "[n/a]",
                        exc.getMessage()
                    });
            }
        }
    }
    
    
    /**
     * allow textfrags
     */
    @Override
    public RTFOText appendText(String text)
        throws UpcastException
    {
        // Each call adds a separate text child; flush() joins them back together in order.
        RTFOText fr= (RTFOText) addChild(new RTFOText(getDocument()));
        fr.setText(text);
        return fr;
    }
    

    @Override
    protected boolean isLeaf()
    {
        return true;
    }
    
    @Override
    protected boolean allowsParentSearch()
    {
        return true;
    }
    
}
