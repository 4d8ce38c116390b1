/*
 * Reports parse failures in one of several message styles chosen by a numeric kind. Kind 4 renders
 * the expected token types against the token found, using Token's static name and symbol tables.
 * Kind 5 returns the stored text. Kind 6 prefixes the stored text with the token's location, and
 * any other kind gives a generic line. The three constructors fill different fields: the String
 * form sets only the message, and the int and int[] forms set only expectedTypes.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.prg.AbstractUplException;

public class ParsingException extends AbstractUplException
{
    /**
     * Null when the String constructor was used; kind 4 and the default branch read it.
     */
    private int[]       expectedTypes;
    private Token       token  = null;
    private int         kind;
    /**
     * Null when an int or int[] constructor was used, so kind 5 or 6 then renders the word null.
     */
    private String      message = null;
    
    public ParsingException(int kind, Token t, String desc)
    {
        this.kind  = kind;
        this.token  = t;
        this.message = desc;
    }
    
    public ParsingException(int kind, Token t, int expectedType)
    {
        this.kind  = kind;
        this.token  = t;
        this.expectedTypes = new int[1];
        this.expectedTypes[0] = expectedType;
    }

    public ParsingException(int kind, Token t, int[] expectedTypes)
    {
        this.kind  = kind;
        this.token  = t;
        this.expectedTypes = expectedTypes;
    }
    
    public String toString()
    {
        return this.getLocation() + ": " + this.getMessage();
    }
        
    public String getMessage()
    {
        StringBuffer out = new StringBuffer();
        // Example for kind 4: expecting type 15 when a NUMBER token with text 3 is current gives
        // "expected a token of type SEMICOLON (that is ';'), found a token of type NUMBER (that
        // was '3') instead."
        switch (this.kind)
        {
            case 4: // wrong token
                // Kind 4 dereferences both expectedTypes and token, so it needs one of the int
                // constructors and a non-null token.
                if (expectedTypes.length == 1)
                    out.append("expected a token of type ");
                else
                    out.append("expected a token of types ");
                for (int i = 0; i < expectedTypes.length; i++)
                {
                    if (i > 0)
                        out.append(" or ");
                    out.append(Token.getTypeName(expectedTypes[i]));
                    if (Token.getSymbol(expectedTypes[i]) != null)
                        out.append(" (that is '" + Token.getSymbol(expectedTypes[i]) + "')");
                }
                out.append(", found a token of type ");
                // Type codes without an entry in Token.TOKEN_NAMES have a null name, so the raw
                // number is printed instead.
                if(token.getTypeName() == null)
                    out.append(token.getType());
                else 
                    out.append(token.getTypeName());
                    
                if(token.getText() != null)
                    out.append(" (that was '" + token.getText() + "')");
                if(token.getDetail() != null)
                    out.append(" with message '" + token.getDetail() + "' ");
                out.append(" instead.");
            break;
            case 5: // message
                out.append(this.message);
            break;
            case 6: // location and message
                out.append(getLocation() + ": " + this.message);
            break;
            default:
                out.append("UPLParsingException kind " + this.kind);
                // Negative expected types are skipped in this generic listing.
                if (expectedTypes != null)
                {
                    for (int i = 0; i < expectedTypes.length; i++)
                        if (expectedTypes[i] > -1)
                            out.append(" (expectedSymbolType " + expectedTypes[i] + ")");
                }
                out.append(" at " + getLocation());
            break;
        }
        return out.toString();
    }

    public String getLocation()
    {
        StringBuffer out = new StringBuffer();
        // A null token occurs, for example, when Parser2 wraps an IOException from the scanner.
        if (token != null)
            out.append(token.getLocation());
        else
            out.append("???:-1:-1");
        return out.toString();
    }

}
