/*
 * Collects a UPL program's top-level declarations (variables, overloaded functions and #set
 * settings) and resolves function calls against them. addFunction checks reserved entry-point
 * names and then updates several indexes together: by signature key, by name and parameter count,
 * and a per-name signature string used for fast existence checks. findFunction scores the
 * candidates that share a name and arity and picks the single best one. Settings are stored by
 * name; IDAttributes and groupQName also derive an attribute filter and a group name when added.
 * Evaluating the object itself only yields a void value.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.ParsingException;
import de.lanrovia.upcast.upl.util.AttributeFilter;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;

public class Definitions extends Prg
{
  // all UPL top-level declarations are collected here

  private Hashtable<String, AttributeDefinition> variables = null;         // Each variable once
  private Vector<AttributeDefinition> variableList = null;         // variables in order of addition
  private Vector<FunctionDef> functionList = null;         // All functions w/ overloading
  private Hashtable<String, FunctionDef> functionsBySignatureKey = null;// All functions, identified by signature key
  /**
   * Each name maps to one concatenated segment per overload, ">count<>>signature<<". For example,
   * overloads with 1 and 2 parameters give ">1<>>A<<>2<>>B<<", which hasFunctionWithArity then
   * searches for ">2<".
   */
  private Hashtable<String, String> signatureIndex = null;    // All function signatures
                                              // (=name) found
  private Hashtable<String, Vector<FunctionDef>> functionsByNameArity = null; // All functions, identified by Name_Arity
  /**
   * Keyed by setting name, so a later #set with the same name replaces the earlier one, including
   * the defaults added in the constructor.
   */
  private Hashtable<String, Setting> settings = null;          // All settings, possibly overdefined
  /**
   * Stays null until an IDAttributes setting is added; isIdAttribute then uses this filter instead
   * of the DOM's own ID flag.
   */
  private AttributeFilter idAttributeFilter = null;

  private QualifiedName groupName = null;

  public Definitions() 
  {
    // A Definitions object has no single source token, so no location is passed up.
    super(null);	  
    variables = new Hashtable<>();
    variableList = new Vector<>();
    functionList = new Vector<>();
    functionsBySignatureKey = new Hashtable<>();
    signatureIndex = new Hashtable<>();
    functionsByNameArity = new Hashtable<>();
    settings = new Hashtable<>();
    // The defaults are registered first so getSetting finds them even when the program sets
    // nothing; none of these names is one of the two names addSetting treats specially.
    try
    {
        this.addSetting(new Setting(null, null, "singleStep", new ValuePrg(new UPLBool(false)))); 
        this.addSetting(new Setting(null, null, "traceRuleApplication", new ValuePrg(new UPLBool(false))));
        this.addSetting(new Setting(null, null, "leaveEvents", new ValuePrg(new UPLBool(false))));
        this.addSetting(new Setting(null, null, "defaultRuleMode", new ValuePrg(new UPLString("break"))));
    }
    catch (ParsingException exc) {}
  } 

  public Definitions addVariable(AttributeDefinition v) throws ParsingException 
  {
      // Both the table and the ordered list are updated, so describe can print from the table
      // while getVariableList keeps the order of addition.
      variables.put(v.getQualifiedName().getExpandedName(), v);
      variableList.add(v);
      return this;
  }  
  
  public Definitions addVariable(VariableDefinition v) throws ParsingException
  {
	  // The cast selects the AttributeDefinition overload, so this delegates instead of calling
	  // itself.
	  return addVariable((AttributeDefinition)v);
  }

  public Vector<AttributeDefinition> getVariableList()
  {
	  // The live vector is returned, so changes made by callers show up in these definitions.
	  return variableList;
  }
  
  public Definitions addFunction(FunctionDef f) throws ParsingException
  {
      String signature;
      Object check = null;
      Vector<FunctionDef> functionsOfThisArity;
      // Duplicate signatures are rejected before any index is updated, so a failed add leaves
      // all indexes unchanged.
      if ((check = functionsBySignatureKey.get(f.getSignatureKey())) != null)
          throw new ParsingException(5, f.getSourceLocation(),
                 "Function '" + f.getQualifiedName() + "' " 
                   + "(qualified '" + f.getQualifiedName() + "') "
                 + "already defined at " + ((FunctionDef)check).getSourceLocation().getLocation());

      // Reserved entry-point names have fixed signatures.
      if (f.getQualifiedName().equals("main") || f.getQualifiedName().equals("error-finalize"))
      {
          // main and error-finalize must take no parameters but may return any type.
          if (f.getParamCount() != 0)
              throw new ParsingException(5, f.getSourceLocation(),
                    "Function '" + f.getQualifiedName() + "' may not be declared to accept parameters.");
      }
      else if (f.getQualifiedName().equals("condition"))
      {
         if (f.getParamCount() != 0)
              throw new ParsingException(5, f.getSourceLocation(),
                      "Function '" + f.getQualifiedName() + "' may not be declared to accept parameters.");
         if (f.getReturnType() != UPLValue.kTYPE_BOOL)
              throw new ParsingException(5, f.getSourceLocation(),
                      "Function '" + f.getQualifiedName() + "' may only be declared to return a Bool.");              
      } 
      else if (f.getQualifiedName().equals("message-text"))
      {
         if (f.getParamCount() != 0)
              throw new ParsingException(5, f.getSourceLocation(),
                      "Function '" + f.getQualifiedName() + "' may not be declared to accept parameters.");
         if (f.getReturnType() != UPLValue.kTYPE_STRING)
              throw new ParsingException(5, f.getSourceLocation(),
                      "Function '" + f.getQualifiedName() + "' may only be declared to return a String.");              
      }

      // These index updates run only after every check has passed, and they are done together so
      // all indexes stay in step.
      functionList.add(f);
      functionsBySignatureKey.put(f.getSignatureKey(), f);
      if ((signature = signatureIndex.get(f.getQualifiedName())) == null)
          signature = "";
      // The arity marker and the signature are appended to whatever was stored for this name
      // before.
      signature = signature + ">" + f.getParamCount() + "<";
      signature = signature + ">>" + f.getSignature() + "<<";
      signatureIndex.put(f.getQualifiedName(), signature);
      // On the first overload with this name and arity a new vector is created; the put below
      // stores it, and for an existing vector it stores the same object again.
      functionsOfThisArity = functionsByNameArity.get(f.getQualifiedName() + "_" + f.getParamCount());
      if (functionsOfThisArity == null)
          functionsOfThisArity = new Vector<>();
      functionsOfThisArity.add(f);
      functionsByNameArity.put(f.getQualifiedName() + "_" + f.getParamCount(), functionsOfThisArity);
      return this;
  }

  public Definitions addSetting(Setting s) throws ParsingException
  {
      // The setting is stored under its exact name, while the two special names below are matched
      // without regard to case.
      settings.put(s.getSettingName(), s);

      if (s.getSettingName().equalsIgnoreCase("IDAttributes"))
        idAttributeFilter = new AttributeFilter(s.getValue().getAsString(), s.getLocation().getNamespaceManager());
        
      if (s.getSettingName().equalsIgnoreCase("groupQName"))
      {
          UPLId groupNameId = null;
          try
          {
            // A value that is not a valid QName fails the cast to an Id and becomes a parse error
            // at the setting's location.
            groupNameId = (UPLId)s.getValue().castAs(UPLValue.kTYPE_ID, s.getLocation().getNamespaceManager());
            // groupName changes only when the cast succeeds; on failure it keeps its previous
            // value.
            groupName = groupNameId.getQualifiedName();
          }
          catch (UPLValueException ex)
          {
              throw new ParsingException(5, s.getLocation(),
                    "#set groupQName := " + s.getValue().getAsUPL() + " : " +
                    s.getValue().getAsUPL() + " is not a valid QName"
                    );
          }
      }
      
      return this;
  }

  public FunctionDef getFunctionBySignatureKey(String signatureKey)
  {
    return functionsBySignatureKey.get(signatureKey);
  }
  
  public Vector<FunctionDef> getFunctionsByNameArity(String name, int arity)
  {
        // An empty vector is returned instead of null, so callers can iterate without a null
        // check.
        Vector<FunctionDef> vResult = functionsByNameArity.get(name + "_" + arity);
        if (vResult == null)
            vResult = new Vector<>();
        return vResult;
  }  

  /**
   * Find the function def for a function name/arg values call. Throws an
   * exception if no definition or more than one definition matches.
   * 
   */
  public FunctionDef findFunction(String name, Arguments args) throws UplException
  {
     /*
      The definition with the lowest non-negative rating from doMatch is the
      best matching function.
     */
     
      FunctionDef bestCandidate = null;
      FunctionDef fDef = null;
      // Only overloads whose parameter count equals the argument count are considered.
      Vector<FunctionDef> functionsOfThisNameAndArity = getFunctionsByNameArity(name, args.size());
      // A sentinel larger than any expected score, so the first applicable candidate always
      // becomes the best.
      int bestRating = 99999999;
      int bestCount = 0;
      int rating = 0;
      String ambigiousLocations = "";
      
      for (int i = 0; i < functionsOfThisNameAndArity.size(); i++)
      {
          fDef = functionsOfThisNameAndArity.elementAt(i);
          rating = fDef.matchScore(args);
          // A negative score means the definition cannot accept these arguments.
          if (rating > -1)
          {
              // function candidate
              if (rating < bestRating)
              {
                  // A strictly better score resets the tie count and the list of locations. For
                  // example, scores 3, 1, 1 give bestCount 2 at rating 1, which raises the
                  // ambiguity error listing both locations.
                  bestCandidate = fDef;
                  bestCount = 1;
                  bestRating = rating;
                  ambigiousLocations = fDef.getSourceLocation().getLocation();
              }
              else if (rating == bestRating)
              {
                  ambigiousLocations += ", " + fDef.getSourceLocation().getLocation();
                  bestCount++;
              }
          }
      }
      // Ties count only at the best rating, because any improvement resets the count to 1.
      if (bestCount > 1)
      {
          throw new UplException("Function " + name + ": "
                 + "More than one matching function definition for actual parameters "
                 + args.describe() + " found. "
                 + "Locations are: " + ambigiousLocations, UplException.kEXCEPTION_EVAL);
      }

      if (bestCount == 0)
      {
          throw new UplException("Function " + name + ": "
                 + "No matching function definition found for actual parameters "
                 + args.describe() + ".", UplException.kEXCEPTION_EVAL);
      }
  
      return bestCandidate;
  }
 
  public boolean hasFunction(String name)
  {
      // True when any overload with this name exists, whatever its arity.
      return (signatureIndex.get(name) != null);
  }

  public boolean hasFunctionWithArity(String name, int arity)
  {
      String indexData = null;
      if ((indexData = signatureIndex.get(name)) != null)
      {
          // The search marker uses the same ">count<" format that addFunction writes.
          String search = ">" + arity + "<";
          if (indexData.indexOf(search) > -1)
              return true;
          else
              return false;
      }
      else
          return false;
  }

  public UPLValue getSetting(String name) throws UplException 
  {
      // The name lookup is exact and case-sensitive.
      Setting s = settings.get(name);
      if (s == null)
          throw new UplException("No #set for '" + name + "' was made.");
      else
          return s.getValue();
  }

  public UPLValue evaluate(Context context) throws UplException {
    debugStep(context);

    return doEvaluate(context);
  }
  
  protected UPLValue doEvaluate(Context context) throws UplException {
    UPLVoid result = new UPLVoid("");
    /* 
     * Definitions cannot actually be evaluated; evaluate() only triggers
     * the debug step.
     */
     return result;
  }

  public boolean isIdAttribute(Attr a)
  {
    // Without an IDAttributes setting, the DOM attribute's own ID flag decides.
    if (idAttributeFilter == null)
        return a.isId();
    return idAttributeFilter.matches(a);
  }

  public final QualifiedName getGroupName()
  {
      return groupName; 
  }
  
  public String describe()
  {
    String result = "Definitions(";
    boolean first = true;
  
    result += "\nparameters:";

    if (variables != null && variables.size() != 0)
    {
      // Hashtable enumeration order is unspecified, so variables may be listed in a different
      // order than they were added.
      Enumeration enumer = variables.elements();
      while(enumer.hasMoreElements())
      {
        if (first == false)
          result += ",";
        else
          first = false;
        result += ((BasePrg)enumer.nextElement()).describe();
      }
    }
    else
      result += "none";		

    first = true;
    result += "\nfunctions:";
    if (functionList != null && functionList.size() != 0)
    {
      Enumeration enumer = functionList.elements();
      while(enumer.hasMoreElements())
      {
        if (first == false)
          result += ",";
        else
          first = false;
        result += ((BasePrg)enumer.nextElement()).describe();
      }
    }
    else
      result += "none";		

    first = true;
    result += "\nsets:";
    if (settings != null && settings.size() != 0)
    {
      // Settings come from the same kind of table, so their listed order is unspecified too.
      Enumeration enumer = settings.elements();
      while(enumer.hasMoreElements())
      {
        if (first == false)
          result += ",";
        else
          first = false;
        result += ((BasePrg)enumer.nextElement()).describe();
      }
    }
    else
      result += "none";		

    result += "\n)";
    return result;		
  }

  
}
