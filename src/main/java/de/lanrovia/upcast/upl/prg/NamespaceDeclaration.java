/*
 * Records a namespace prefix binding in the parse tree. The binding is made once, in the
 * constructor, on the namespace manager reached through the base location token, so evaluating the
 * node adds nothing further.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

public class NamespaceDeclaration extends BasePrg {

    protected String namespacePrefix = null;
    protected String namespaceName = null;
    protected Token location = null;


    /**
     * Constructor; registers the prefix with the namespace manager of the base location.
     */
    public NamespaceDeclaration(Token baseLocation, String namespacePrefix, String namespaceName, Token location) {
        super(baseLocation);
        this.namespacePrefix = namespacePrefix;
        this.namespaceName = namespaceName;
        this.location = location;

        // The prefix is declared on the manager of baseLocation, not of location, and location is
        // only stored.
        baseLocation.getNamespaceManager().declareNamespace(namespacePrefix, namespaceName, baseLocation);
    }


    public UPLValue evaluate(Context context) throws UplException {
        debugStep(context);
        return doEvaluate(context);
    }

    /**
     * Returns null rather than a UPLValue, so callers of evaluate receive null for this node.
     */
    protected UPLValue doEvaluate(Context context) throws UplException {

        // the namespace is declared at construction time

        return null;
    }

    public String describe() {
        String s = null;
        s = "\nNAMESPACE(";
        s += "namespacePrefix:'" + namespacePrefix + "'";
        s += "/namespaceName:'" + namespaceName + "'";
        s += ")";
        return s;
    }
}
