/*
 * Holds one scanned token: its type code, line, column, the index of its source, a separate token
 * index, its text and an optional detail message. Two static 100-slot tables map type codes to a
 * display name and, where one exists, a fixed spelling; ParsingException uses them to describe
 * expected and found tokens. A token keeps the SourceLocation that created it, because location
 * strings turn sourceIndex into a source name by asking that scanner. The namespace manager is
 * copied from the scanner when the token is built. Nothing is changed after construction.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.util.inout.DiskFile;

/**
 * Token created by the scanner
 */
public class Token
{
    /**
     * Needed after scanning, because getLocation, describe and getSourceUrl resolve sourceIndex
     * through it.
     */
    private SourceLocation      scanner            = null;
    /**
     * The scanner's manager reference as it stood when this token was created.
     */
    private NamespaceManager    namespaceManager   = null;
    
	/**
	 * A code from the tables below, for example 32 for EOF and 36 for ERROR, which Parser2 uses to
	 * stop scanning.
	 */
	private int        			type;
    private int					line;
	private int        			column;
	/**
	 * Chooses which source name getSourceName returns, so one scanner can hand out tokens from
	 * several sources.
	 */
	private int 				sourceIndex;
	/**
	 * The first key in PotentialLocationBreakpoint ordering, compared before line and column.
	 */
	private int        			index;
	private String     			text;
	/**
	 * Set only by the eight-argument constructor and null otherwise; ParsingException appends it
	 * as "with message" when present.
	 */
	private String    			detail;
	
	/**
	 * Indexed by type code; slots 0 to 9 and 85 to 98 are never assigned and stay null, and 99 is
	 * UNKNOWN.
	 */
	public static  String[] TOKEN_NAMES   = new String[100];
    static
    {   
        TOKEN_NAMES[10]    = "ENUMERATIONTOKEN";
        TOKEN_NAMES[11]    = "TIMES";
        TOKEN_NAMES[12]    = "MOD";
        TOKEN_NAMES[13]    = "AND";
        TOKEN_NAMES[14]    = "LT";
        TOKEN_NAMES[15]    = "SEMICOLON";
        TOKEN_NAMES[16]    = "PLUS";
        TOKEN_NAMES[17]    = "OR";
        TOKEN_NAMES[18]    = "RPAREN";
        TOKEN_NAMES[19]    = "ATTRIBUTE";
        TOKEN_NAMES[20]    = "NOT";
        TOKEN_NAMES[21]    = "COLOR";
        TOKEN_NAMES[22]    = "FUNCTION";
        TOKEN_NAMES[23]    = "TRUE";
        TOKEN_NAMES[24]    = "STRING";
        TOKEN_NAMES[25]    = "LPAREN";
        TOKEN_NAMES[26]    = "GT";
        TOKEN_NAMES[27]    = "LSBRACKET";
        TOKEN_NAMES[28]    = "RCBRACE";
        TOKEN_NAMES[29]    = "COMMA";
        TOKEN_NAMES[30]    = "LTEQ";
        TOKEN_NAMES[31]    = "NUMBER";
        TOKEN_NAMES[32]    = "EOF";
        TOKEN_NAMES[33]    = "DIV";
        TOKEN_NAMES[34]    = "FALSE";
        TOKEN_NAMES[35]    = "MINUS";
        TOKEN_NAMES[36]    = "ERROR";
        TOKEN_NAMES[37]    = "EQ";
        TOKEN_NAMES[38]    = "GTEQ";
        TOKEN_NAMES[39]    = "XOR";
        TOKEN_NAMES[40]    = "RSBRACKET";
        TOKEN_NAMES[41]    = "LCBRACE";
        TOKEN_NAMES[42]    = "ABSOLUT";
        TOKEN_NAMES[43]    = "NEQ";
        TOKEN_NAMES[44]    = "NULL";
        TOKEN_NAMES[45]    = "IF";
        TOKEN_NAMES[46]    = "THEN";
        TOKEN_NAMES[47]    = "ELSE";
        TOKEN_NAMES[48]    = "DO";
        TOKEN_NAMES[49]    = "WHILE";
        TOKEN_NAMES[50]    = "COLON";
        TOKEN_NAMES[51]    = "VARIABLE";
        TOKEN_NAMES[52]    = "ASSIGN";
        TOKEN_NAMES[53]    = "PLUSPLUS";
        TOKEN_NAMES[54]    = "MINUSMINUS";
        TOKEN_NAMES[55]    = "FOR";
        TOKEN_NAMES[56]    = "BREAK";
        TOKEN_NAMES[57]    = "SWITCH";
        TOKEN_NAMES[58]    = "CASE";
        TOKEN_NAMES[59]    = "GOTO";
        TOKEN_NAMES[60]    = "CONTINUE";
        TOKEN_NAMES[61]    = "JAVAFUNCTIONDEF";
        TOKEN_NAMES[62]    = "FUNCTIONDEF";
        TOKEN_NAMES[63]    = "PARAMETERDEF";
        TOKEN_NAMES[64]    = "RETURN";
        TOKEN_NAMES[65]    = "SET";
        TOKEN_NAMES[66]    = "ELSEIF";
        TOKEN_NAMES[67]    = "FOREACH";
        TOKEN_NAMES[68]    = "IN";
        TOKEN_NAMES[69]    = "JAVACLASS";
        TOKEN_NAMES[70]    = "NAMESPACE";
        TOKEN_NAMES[71]    = "AS";
        TOKEN_NAMES[72]    = "TYPE";
        TOKEN_NAMES[73]    = "VARIABLEDEF";
        TOKEN_NAMES[74]    = "DEFAULT";
        TOKEN_NAMES[75]    = "TRY";
        TOKEN_NAMES[76]    = "CATCH";
        TOKEN_NAMES[77]    = "FINALLY";
        TOKEN_NAMES[78]    = "STOP";
        TOKEN_NAMES[79]    = "VOID";
        TOKEN_NAMES[80]    = "INSTANCEOF";
        TOKEN_NAMES[81]    = "CASTABLEAS";
        TOKEN_NAMES[82]    = "CASTAS";
        TOKEN_NAMES[83]    = "BLOCK";
        TOKEN_NAMES[84]    = "FINAL";
        
        TOKEN_NAMES[99]    = "UNKNOWN";
    }
	
    /**
     * Holds the spelling shown in error messages; entries are null where a token has no fixed
     * text, such as STRING and NUMBER, and ParsingException then leaves out the "(that is ...)"
     * part.
     */
    public static  String[] TOKEN_SYMBOLS   = new String[100];
    static
    {   
        TOKEN_SYMBOLS[10]    = null;
        TOKEN_SYMBOLS[11]    = "*";
        TOKEN_SYMBOLS[12]    = "mod";
        TOKEN_SYMBOLS[13]    = "&";
        TOKEN_SYMBOLS[14]    = "<";
        TOKEN_SYMBOLS[15]    = ";";
        TOKEN_SYMBOLS[16]    = "+";
        TOKEN_SYMBOLS[17]    = "|";
        TOKEN_SYMBOLS[18]    = ")";
        TOKEN_SYMBOLS[19]    = "ATTTRIBUTE";
        TOKEN_SYMBOLS[20]    = "!";
        TOKEN_SYMBOLS[21]    = null;
        TOKEN_SYMBOLS[22]    = null;
        TOKEN_SYMBOLS[23]    = "true";
        TOKEN_SYMBOLS[24]    = null;
        TOKEN_SYMBOLS[25]    = "(";
        TOKEN_SYMBOLS[26]    = ">";
        TOKEN_SYMBOLS[27]    = "[";
        TOKEN_SYMBOLS[28]    = "}";
        TOKEN_SYMBOLS[29]    = ",";
        TOKEN_SYMBOLS[30]    = "<=";
        TOKEN_SYMBOLS[31]    = null;
        TOKEN_SYMBOLS[32]    = null;
        TOKEN_SYMBOLS[33]    = "div";
        TOKEN_SYMBOLS[34]    = "false";
        TOKEN_SYMBOLS[35]    = "-";
        TOKEN_SYMBOLS[36]    = "ERROR";
        TOKEN_SYMBOLS[37]    = "=";
        TOKEN_SYMBOLS[38]    = ">=";
        TOKEN_SYMBOLS[39]    = "^";
        TOKEN_SYMBOLS[40]    = "]";
        TOKEN_SYMBOLS[41]    = "{";
        TOKEN_SYMBOLS[42]    = null;
        TOKEN_SYMBOLS[43]    = "!=";
        TOKEN_SYMBOLS[44]    = "null";
        TOKEN_SYMBOLS[45]    = "if";
        TOKEN_SYMBOLS[46]    = "then";
        TOKEN_SYMBOLS[47]    = "else";
        TOKEN_SYMBOLS[48]    = "do";
        TOKEN_SYMBOLS[49]    = "while";
        TOKEN_SYMBOLS[50]    = ":";
        TOKEN_SYMBOLS[51]    = "VARIABLE";
        TOKEN_SYMBOLS[52]    = ":=";
        TOKEN_SYMBOLS[53]    = "++";
        TOKEN_SYMBOLS[54]    = "--";
        TOKEN_SYMBOLS[55]    = "for";
        TOKEN_SYMBOLS[56]    = "break";
        TOKEN_SYMBOLS[57]    = "switch";
        TOKEN_SYMBOLS[58]    = "case";
        TOKEN_SYMBOLS[59]    = "goto";
        TOKEN_SYMBOLS[60]    = "continue";
        TOKEN_SYMBOLS[61]    = "JAVAFUNCTIONDEF";
        TOKEN_SYMBOLS[62]    = "FUNCTIONDEF";
        TOKEN_SYMBOLS[63]    = "parameter";
        TOKEN_SYMBOLS[64]    = "return";
        TOKEN_SYMBOLS[65]    = "set";
        TOKEN_SYMBOLS[66]    = "elseif";
        TOKEN_SYMBOLS[67]    = "for-each";
        TOKEN_SYMBOLS[68]    = "in";
        TOKEN_SYMBOLS[69]    = "javaclass";
        TOKEN_SYMBOLS[70]    = "NAMESPACE";
        TOKEN_SYMBOLS[71]    = "as";
        TOKEN_SYMBOLS[72]    = null;
        TOKEN_SYMBOLS[73]    = "variable";
        TOKEN_SYMBOLS[74]    = "default";
        TOKEN_SYMBOLS[75]    = "try";
        TOKEN_SYMBOLS[76]    = "catch";
        TOKEN_SYMBOLS[77]    = "finally";
        TOKEN_SYMBOLS[78]    = "stop";
        TOKEN_SYMBOLS[79]    = "void";
        TOKEN_SYMBOLS[80]    = "instance of";
        TOKEN_SYMBOLS[81]    = "castable as";
        TOKEN_SYMBOLS[82]    = "cast as";
        TOKEN_SYMBOLS[83]    = "block";
        TOKEN_SYMBOLS[84]    = "final";
        
    }
	
	/**
	 * For tokens without a detail message; scanner must be non-null because its namespaceManager
	 * field is read directly.
	 */
	public Token(final SourceLocation        scanner,
                 final int             type, 
                 final int             line, 
                 final int             column,
                 final int             sourceIndex, 
                 final int             index, 
                 final String          text)
	{
        this.scanner          = scanner;
        // Reading the field here means a later change to the scanner's manager does not reach
        // tokens already made.
        this.namespaceManager = scanner.namespaceManager;
		this.type             = type;
        this.line             = line;
		this.column           = column;
		this.sourceIndex      = sourceIndex;
        this.index            = index;
		this.text             = text;
	}
    
    /**
     * Same as the constructor above but also stores a detail message.
     */
    public Token(final SourceLocation        scanner,
                 final int             type, 
                 final int             line, 
                 final int             column,
                 final int             sourceIndex, 
                 final int             index, 
                 final String          text,
                 final String          detail)
    {
        this.scanner          = scanner;
        this.namespaceManager = scanner.namespaceManager;
		this.type             = type;
        this.line             = line;
		this.column           = column;
		this.sourceIndex      = sourceIndex;
        this.index            = index;
		this.text             = text;
        this.detail           = detail;
	}
	
	public int getType()
	{
		return type;
	}
    
    public String getTypeName()
    {
        // Returns null for an unassigned slot; a type below 0 or above 99 throws
        // ArrayIndexOutOfBoundsException.
        return TOKEN_NAMES[getType()];
    }
    
    /**
     * Static form for type codes that have no token instance, as when listing expected types.
     */
    public static String getTypeName(int i)
    {
        return TOKEN_NAMES[i];
    }
    
    public static String getSymbol(int i)
    {
        // Null means the type has no fixed spelling.
        return TOKEN_SYMBOLS[i];
    }
    
    public String toString()
    {
        return getTypeName() + " at " + getLocation() + ": " + text;
    }
    
    public String getLocation()
    {
        // Uses the form sourceName:line:column, the same shape as the ???:-1:-1 fallback in
        // ParsingException.
        return scanner.getSourceName(sourceIndex) + ":" + getLine() + ":" + getColumn();
    }
    
    public String describe()
    {
        // Puts the text first and the location in parentheses, for example "x(a.upl:3:7)".
        return text + "(" +  scanner.getSourceName(sourceIndex) + ":" + getLine() + ":" + getColumn() + ")";
    }

    public String getSourceUrl()
    {
        // The name #direct_source# marks text that came from no file, so no URL exists and null is
        // returned; any other name is treated as a file path.
        if (scanner.getSourceName(sourceIndex).equals("#direct_source#"))
            return null;
        else
            return new DiskFile(scanner.getSourceName(sourceIndex)).toURLString();
    }

    public int getIndex()
    {
        return this.index;
    }
    
    public int getColumn()
    {
        return column;
    }
    
    public int getLine()
    {
        return line;
    }
    
	public String getText()
	{
		return text;
	}
    
	public String getDetail()
	{
		return detail;
	}

    public NamespaceManager getNamespaceManager()
    {
        return this.namespaceManager;
    }

}
