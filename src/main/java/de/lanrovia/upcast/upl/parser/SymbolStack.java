package de.lanrovia.upcast.upl.parser;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.upl.prg.AttributeDefinition;
import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.HashMap;
import java.util.Stack;

/**
 * Scoped storage of symbols.
 */
public class SymbolStack
{
    private HashMap<QualifiedName, Symbol2>                    symbols       = new HashMap<QualifiedName, Symbol2>();
    private Stack<HashMap<QualifiedName, Symbol2>>             scopes        = new Stack<HashMap<QualifiedName, Symbol2>>();


    public SymbolStack()
    {
        // The outermost scope is present from the start, so lookup always has at least one map to
        // search.
        scopes.add(symbols);
    }
    
    /**
     * Checks only the current scope, which lets an inner scope reuse a name from an outer one.
     */
    private boolean isDefined(QualifiedName sym)
    {
        if (getLocalSymbol(sym) != null)
            return true;
        else
            return false;
    }
    
    /**
     * name lookup.
     * <br>
     * Names in a realm namespace resolve to a new realm symbol; other names
     * are searched in the current scope first, then in the parent scopes.
     */
    public Symbol2 lookup(QualifiedName name)
    {
        Symbol2 searchSymbol = null; 
        Symbol2 foundSymbol = null;
        // realm namespace: realm storage with type Value
        if (name.getNamespaceUri() != null && (Constants.kVarRealmNamespaceNames.contains(name.getNamespaceUri()))) 
        {
            // Realm names never enter the maps. Every lookup builds a fresh, non-final symbol with
            // no token, so two lookups of the same name do not return the same object.
            searchSymbol = new Symbol2(null, name, false, UPLValue.kTYPE_VALUE, VariableDefinition.StorageType.REALM);
            return searchSymbol;
        }
        else
        {
            // search scopes, last scope first...
            for (int i = scopes.size() - 1; i >= 0; i--)
            {
                searchSymbol = scopes.elementAt(i).get(name);
                if (searchSymbol != null)
                {
                    foundSymbol = searchSymbol;
                    break;
                }
            }
        }
        return foundSymbol;
    }
    
    private Symbol2 getLocalSymbol(QualifiedName sym)
    {
        return symbols.get(sym);
    }
    
    /**
     * A duplicate in the same scope raises kind 5, with a message pointing at the first
     * definition's location.
     */
    private void addSymbol(Symbol2 sym) throws ParsingException
    {
        if (!isDefined(sym.getName()))
        {
            symbols.put(sym.getName(), sym);
        }
        else
        {
            throw new ParsingException(5, sym.getToken(), 
                "name '" + sym.getName().toString() + "' already used in specification at " + this.getLocalSymbol(sym.getName()).getToken().getLocation() + ".");
        }
    }
    
    
    public void pushScope()
    {
        symbols = new HashMap<QualifiedName, Symbol2>();
        scopes.add(symbols);
    }

    /**
     * Popping the outermost scope leaves the stack empty, and peek then throws
     * EmptyStackException.
     */
    public void popScope()
    {
        scopes.pop();
        symbols = scopes.peek();
    }
    
    /**
     * define a local symbol.
     * @param ad definition giving token, name and type of the symbol
     */
    public void defineLocal(AttributeDefinition ad) throws ParsingException
    {
        Symbol2 newSymbol = new Symbol2(ad.getSourceLocation(), ad.getQualifiedName(), false, ad.getTypeId(), VariableDefinition.StorageType.LOCAL);
        // The catch only rethrows; the ParsingException reaches the caller unchanged.
        try
        {
            addSymbol(newSymbol);
        }
        catch (ParsingException pex)
        {
            throw pex;
        }
    }
    
    /**
     * define a variable.
     * @param vd definition giving token, name, finality, type and storage type of the symbol
     */
    public void defineVariable(VariableDefinition vd) throws ParsingException
    {
        Symbol2 newSymbol = new Symbol2(vd.getSourceLocation(), vd.getQualifiedName(), vd.isFinal(), vd.getTypeId(), vd.getStorageType());
        try
        {
            addSymbol(newSymbol);
        }
        catch (ParsingException pex)
        {
            throw pex;
        }
    }
    
    /**
     * define a symbol.
     * @param token point of definition
     * @param name of symbol
     * @param type of symbol
     */
    public void defineSymbol(Token token, QualifiedName name, int type) throws ParsingException
    {
        Symbol2 newSymbol = new Symbol2(token, name, false, type, VariableDefinition.StorageType.LOCAL);
        try
        {
            addSymbol(newSymbol);
        }
        catch (ParsingException pex)
        {
            throw pex;
        }
    }
    
    /**
     * define a symbol.
     * if type is left out, then type String is assumed.
     * @param token point of definition
     * @param name of symbol
     */
    public void defineSymbol(Token token, QualifiedName name) throws ParsingException
    {
        Symbol2 newSymbol = new Symbol2(token, name, false, UPLValue.kTYPE_STRING, VariableDefinition.StorageType.LOCAL);
        try
        {
            addSymbol(newSymbol);
        }
        catch (ParsingException pex)
        {
            throw pex;
        }
    }
    
    
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("SymbolStack: nestingLevel=" + scopes.size());
        HashMap<QualifiedName, Symbol2> map = null;
        for (int i = scopes.size()-1; i >= 0 ; i--)
        {
            map = scopes.elementAt(i);
            result.append("\ni=" + i + ": " + map);
        }
        return result.toString();
    }
    
}
