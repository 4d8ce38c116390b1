/*
 * Tokenizes the whole source in the constructor and then lets the parser walk the stored tokens
 * with a cursor, so lookahead and backtracking are plain index arithmetic. initialize configures a
 * SourceLocation scanner and pulls tokens into a Vector until it meets EOF (type 32) or ERROR
 * (type 36). An ERROR token is recorded in hasError/errorToken rather than thrown, so callers
 * should check hasError after construction. The expect/reject methods compare the current token's
 * type and throw ParsingException, with kind 4 for an expected-type mismatch and kind 5 for a
 * caller-supplied message.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.util.BreakpointManager;
import de.lanrovia.upcast.upl.util.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.transform.URIResolver;

/**
 * Parser support class
 * Indpendence of the Token index allows easy backtracking and lookahead.
 */
 
public class Parser2
{
    // scanner state
	private SourceLocation    scanner           = null;
    private Token             currentToken = null;
	private int               position         = 0;
	/**
	 * Holds every scanned token in source order; position indexes into it and currentToken caches
	 * tokens.elementAt(position).
	 */
	private Vector            tokens           = null;

    private String            sourceName       = null;

    private boolean           hasError         = false;
    private Token             errorToken       = null;
    
	/**
	 * Every parser gets its own new BreakpointManager, so breakpoints registered with one parser's
	 * scanner are not seen by another.
	 */
	public Parser2(String sourceText, String sourceName, URIResolver uriResolver, Context contextInstance)
    throws ParsingException
    {
        initialize(sourceText, sourceName, uriResolver, new BreakpointManager(), contextInstance);
    }
    
    /**
     * Scan tokens from source.
     */
    private void initialize(final String sourceText, final String sourceName, final URIResolver uriResolver, final BreakpointManager breakpointManager, final Context contextInstance) throws ParsingException
    {
        // The scanner is configured with context, name, resolver and breakpoint manager before the
        // first readToken call, because every token is produced by this scanner.
        scanner = new SourceLocation(new StringReader(sourceText));
    	scanner.setContext(contextInstance);
    	scanner.setSourceName(sourceName);
    	scanner.setUriResolver(uriResolver);
    	scanner.setBreakpointManager(breakpointManager);
    	
    	tokens = new Vector();
        Token tok = null;
        // The do-while always stores at least one entry, so the elementAt(0) below has an element
        // even for empty source text.
        do 
        {
            // A null token is stored too and ends the loop, which can leave currentToken null.
            tok = readToken();
            tokens.add(tok);
            // 36: ERROR token
            if (tok != null && tok.getType() == 36)
            {
                this.hasError = true;
                this.errorToken = tok;
                break;
            }
        // 32: EOF token
        } while (tok != null && tok.getType() != 32);
        
        // Scanning finished, so the cursor starts again at the first token.
        position = 0;
        currentToken = ((Token) tokens.elementAt(position));
    }
    
    public SourceLocation getScanner()
    {
        return scanner;
    }
    
    public Token getCurrentToken()
    {
        return currentToken;
    }
    
    public int getCurrentType()
    {
        return currentToken.getType();
    }
    
    /**
     * int type check.
     */
    public boolean isCurrent(int typePrototype)
    {
        return (typePrototype == getCurrentType());
    }
    
    /**
     * lookahead matching succeeding tokens.
     */
    public boolean matchesAhead(int[] typesSequence)
    {
        // Compares the tokens starting at the current one with the given types in order; an empty
        // array matches. Indices past the last stored token make Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < typesSequence.length; i++)
        {
            if (((Token) tokens.elementAt(position + i)).getType() != typesSequence[i])
                return false;
        }
        return true;
    }

    /**
     * int type check.
     */
    public boolean isOneOf(int[] typesPrototype)
    {
        int currentType = getCurrentType();
        
        for (int i = 0; i < typesPrototype.length; i++)
        {
            if (typesPrototype[i] == currentType)
                return true;
        }
        return false;
    }
    
    /**
     * check or throw ParsingException.
     */
    public void expect(int expectedType) throws ParsingException
    {
        // Uses the single-type constructor, so the message names the one expected type and the
        // token that was found.
        if (!isCurrent(expectedType))
            throw new ParsingException(4, getCurrentToken(), expectedType);
    }
    
    /**
     * check or throw ParsingException.
     */
    public void expectType(int expectedType, String desc) throws ParsingException
    {
        // Unlike expect, the message text comes entirely from desc (kind 5).
        if (!isCurrent(expectedType))
            throw new ParsingException(5, getCurrentToken(), desc);
    }
    
    /**
     * check or throw ParsingException.
     */
    public void rejectType(int rejectedType, String desc) throws ParsingException
    {
        if (isCurrent(rejectedType))
            throw new ParsingException(5, getCurrentToken(), desc);
    }
    
    public void expectOneOf(int[] expectedTypes) throws ParsingException
    {
        if (!isOneOf(expectedTypes))
            throw new ParsingException(4, getCurrentToken(), expectedTypes);
    }
    
    public Token advance() throws ParsingException
    {
        // There is no bounds check: advancing past the last stored token (EOF or ERROR) throws
        // ArrayIndexOutOfBoundsException from Vector.elementAt.
        position++;
        currentToken = ((Token) tokens.elementAt(position));
        return currentToken;
    }
    
    private Token readToken() throws ParsingException
    {
    	try {
            return scanner.nextToken();
        } 
        catch(IOException cfx) 
        {
            // The exception carries no token, so its location prints as ???:-1:-1.
            throw new ParsingException(5, null, cfx.toString());
        }
    }

    public String toString()
    {
        return currentToken.toString();
    }

    public boolean hasError()
    {
        // True only when scanning stopped at an ERROR token; the token list then ends with that
        // token and has no EOF.
        return this.hasError;
    }

    public Token getErrorToken()
    {
        return this.errorToken;
    }
	
}
