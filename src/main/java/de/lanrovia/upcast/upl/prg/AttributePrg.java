/*
 * Looks up an attribute by qualified name through the context and returns its value. When no
 * context is given or the lookup returns null, it returns a UPLNull naming the missing attribute.
 * Lookup failures are reported as invalid-namespace errors at the attribute's token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;

public class AttributePrg extends Prg
{
  private Token location = null;
  private QualifiedName name = null;
  
  public AttributePrg(QualifiedName n, Token location) 
  {
    super(location);
    name = n;
    this.location = location;
  }
  
  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);

    return doEvaluate(context);
  }
  
  protected UPLValue doEvaluate(Context context) throws UplException {
    UPLValue result = null;

    if (context != null)
    {
      try
      {
          // Rule and rule set are always passed as null, so the lookup depends only on the
          // qualified name.
          String rule = null;
          NamespaceManager ruleSet = null;
          
          result = context.getAttribute(ruleSet, rule, name);
      }
      catch (UplException ex) {
	  throw new UplException(location.getLocation() + ": "
                   + "invalid namespace in attribute '" + name.getExpandedName() + "': "
                   + ex.toString() + ".");			
      }
    }

    // This branch covers both a null context and an attribute that does not exist.
    if (result == null)
      result = new UPLNull("Attribute '" + name.getExpandedName() + "' does not exist");

    return result;
  }

  public String describe()
  {
    String result = "ATTRIBUTE(";
    return result + name.getExpandedName() + ")";
  }
}
