/*
 * Immutable record of a declared name used by SymbolStack for scope checks. It stores the defining
 * token, the qualified name, finality, an integer value type and the storage class, and all of
 * these are set only in the constructor. toString renders the type through UPLValue.getTypeName
 * rather than printing the number.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

/**
 * Intermediate storage of a symbol.
 */
public class Symbol2
{
    /**
     * May be null, for example for realm symbols that SymbolStack.lookup creates on the fly.
     */
    private Token                           token = null;
    private QualifiedName                   name = null;
    private boolean                         isFinal = true;
    /**
     * A value type code as understood by UPLValue, not a Token type code.
     */
    private int                             type = -1;
    private VariableDefinition.StorageType  storageType = null;

    /**
     * Every field is overwritten here, so the field defaults above never take effect.
     */
    public Symbol2(Token t, QualifiedName name, boolean isFinal, int type, VariableDefinition.StorageType storageType)
    {
        this.token = t;
        this.name = name;
        this.isFinal = isFinal;
        this.type = type;
        this.storageType = storageType;
    }

    public QualifiedName getName()
    {
        return name;
    }
    
    public boolean isFinal()
    {
        return isFinal;
    }
    
    public Token getToken()
    {
        return token;
    }
    
    public int getType()
    {
        return type;
    }
    
    public VariableDefinition.StorageType getStorageType()
    {
        return storageType;
    }
    
    public String toString()
    {
        StringBuilder returnString = new StringBuilder(256);
        returnString.append("Symbol(");
        returnString.append("qualifiedName:");
        returnString.append(name);
        returnString.append(" isFinal:");
        returnString.append(isFinal);
        returnString.append(" type:");
        // The int type is turned into a readable name here; the name and storage type are printed
        // through their own toString.
        returnString.append(UPLValue.getTypeName(type));
        returnString.append(" storageType:");
        returnString.append(storageType);
        returnString.append(")");
        return returnString.toString();
    }
}
