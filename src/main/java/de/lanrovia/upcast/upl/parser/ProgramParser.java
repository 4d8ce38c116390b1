/*
 * Turns the token stream of a Parser2 into an executable UplSheet by recursive descent. parse()
 * calls parseProgram, which drives parseRules. At group level 0, top-level declarations (settings,
 * namespaces, parameters, variables, Java and UPL functions) are accepted between rules. Each
 * rule's selectors, action block, statements and expressions then descend through the parse
 * methods below, each of which reads the current token and advances past what it consumes. The
 * methods share mutable state on one instance: a SymbolStack of nested scopes for resolving
 * variables, the global Definitions table, the label map, the list of calls awaiting an arity
 * check, loop and call depth counters, and the typed/void function flags. Many finished nodes are
 * also recorded in a PotentialBreakpointManager by token location, and variable nodes by name.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.prg.AndPrg;
import de.lanrovia.upcast.upl.prg.AssignPrg;
import de.lanrovia.upcast.upl.prg.AttributeDefinition;
import de.lanrovia.upcast.upl.prg.AttributePrg;
import de.lanrovia.upcast.upl.prg.BreakPrg;
import de.lanrovia.upcast.upl.prg.CastAsPrg;
import de.lanrovia.upcast.upl.prg.CastableAsPrg;
import de.lanrovia.upcast.upl.prg.ComparisonPrg;
import de.lanrovia.upcast.upl.prg.Definitions;
import de.lanrovia.upcast.upl.prg.DoWhilePrg;
import de.lanrovia.upcast.upl.prg.EmptyPrg;
import de.lanrovia.upcast.upl.prg.ForEachPrg;
import de.lanrovia.upcast.upl.prg.ForPrg;
import de.lanrovia.upcast.upl.prg.FunctionCall;
import de.lanrovia.upcast.upl.prg.FunctionDef;
import de.lanrovia.upcast.upl.prg.IfStatement;
import de.lanrovia.upcast.upl.prg.MultiplicativeOperation;
import de.lanrovia.upcast.upl.prg.NamespaceDeclaration;
import de.lanrovia.upcast.upl.prg.OrOperation;
import de.lanrovia.upcast.upl.prg.PlusMinus;
import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.prg.ReturnPrg;
import de.lanrovia.upcast.upl.prg.Rule;
import de.lanrovia.upcast.upl.prg.RuleList;
import de.lanrovia.upcast.upl.prg.Selector2;
import de.lanrovia.upcast.upl.prg.SelectorExpression;
import de.lanrovia.upcast.upl.prg.Selectors;
import de.lanrovia.upcast.upl.prg.SelectorsList;
import de.lanrovia.upcast.upl.prg.Setting;
import de.lanrovia.upcast.upl.prg.StatementList;
import de.lanrovia.upcast.upl.prg.TryCatchPrg;
import de.lanrovia.upcast.upl.prg.TypeCheck;
import de.lanrovia.upcast.upl.prg.UnaryOpPrg;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.prg.UplSheet;
import de.lanrovia.upcast.upl.prg.ValuePrg;
import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.prg.VariableReference;
import de.lanrovia.upcast.upl.prg.WhilePrg;
import de.lanrovia.upcast.upl.prg.WrapperPrg;
import de.lanrovia.upcast.upl.prg.XorPrg;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLColor;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

/**
 * The labels, globals, functionCalls and breakpoint collections are filled during parsing and no
 * method here resets them, so a second parse() on the same instance would see the entries of the
 * first, and its labels would already count as defined.
 */
public class ProgramParser {
  /**
   * Token source. The pattern used throughout is expect(type) to check the current token without
   * consuming it, getCurrentToken() to read it, then advance() to move on.
   */
  private Parser2 tokens = null;
  private PotentialBreakpointManager potentialBreakpoints = null;
  /**
   * Maps each rule label to the token that defined it. The map is shared by every rule group of
   * the sheet, so a label reused anywhere is rejected and the error cites the first definition's
   * location.
   */
  private Hashtable<String, Token> labels = null;
  /**
   * Sheet-wide table of functions, variables and settings. It becomes the UplSheet's function
   * table and is also passed to every FunctionCall built in parseFunctionCall.
   */
  private Definitions globals = null;
  /**
   * Every call parsed anywhere in the sheet, kept so that parseProgram can check argument counts
   * once all function definitions are known.
   */
  private Vector<FunctionCall> functionCalls = new Vector<FunctionCall>();
  /**
   * Stack of booleans. parse() pushes true for the whole sheet, and nested parses such as
   * conditions, initializers, defaults, call arguments and assignment right sides push false
   * around themselves and pop it afterwards.
   */
  FlagStack flagStack = null;
  /**
   * Number of enclosing for, for-each, while and do-while bodies currently being parsed.
   * parseBlockBody accepts break only while this is above zero.
   */
  private int loopDepth = 0;
  /**
   * Set while the body of a function with a non-Void return type is parsed. It makes return
   * require a value and makes the body be checked for termination.
   */
  private boolean inTypedFunction = false;
  /**
   * Set while the body of a Void function is parsed. return must then be followed directly by the
   * terminator.
   */
  private boolean inVoidFunction = false;
  /**
   * Nesting depth of function-call argument lists. checkNotInCall rejects control constructs while
   * this is above zero.
   */
  private int callDepth = 0;
  /**
   * Nested variable scopes. Function definitions, blocks and catch clauses push and pop scopes
   * around their contents, and variable references and assignments are resolved against it at
   * parse time.
   */
  private SymbolStack symbols = new SymbolStack();

  /**
   * Only the token source is supplied; every other collection starts empty and loopDepth starts at
   * zero.
   */
  public ProgramParser(Parser2 aTokens) {
    tokens = aTokens;
    potentialBreakpoints = new PotentialBreakpointManager();
    labels = new Hashtable<String, Token>();
    globals = new Definitions();
    loopDepth = 0;
    flagStack = new FlagStack();
  }

  public PotentialBreakpointManager getPotentialBreakpointManager() {
    return potentialBreakpoints;
  }

  /**
   * Throws when the parser is anywhere inside a function call's argument list, at any depth. For
   * example, an if inside f(...) is rejected, and so is one inside a parenthesized or list
   * argument of f, because callDepth stays raised until the call's closing token.
   */
  public void checkNotInCall(String aConstruct) throws ParsingException {
    if (callDepth>0) {
      throw new ParsingException(5, tokens.getCurrentToken(), "No '"+aConstruct+"' in function call allowed.");
    }
  }

  /**
   * Records that a location breakpoint at this token maps to the given program node. The list is
   * sorted once at the end of parseProgram.
   */
  private void addTokenMapping(Token token, Prg program) {
    PotentialLocationBreakpoint mapping = new PotentialLocationBreakpoint(token, program);
    potentialBreakpoints.addLocationBreakpoint(mapping);
  }

  /**
   * Records a variable-name breakpoint candidate for a node that defines, reads or assigns the
   * named variable.
   */
  private void addNameMapping(QualifiedName name, Prg program) {
    PotentialVariableBreakpoint mapping = new PotentialVariableBreakpoint(name, program);
    potentialBreakpoints.addVariableBreakpoint(mapping);
  }

  /**
   * Entry point for a whole sheet. The true pushed here is the bottom entry of the flag stack, and
   * nested parses push false above it.
   */
  public UplSheet parse() throws ParsingException {
    UplSheet sheet = null;
    flagStack.push(true);
    sheet = parseProgram();
    flagStack.pop();
    return sheet;
  }

  /**
   * Builds the sheet around the global table and a single flat RuleList, then parses every rule
   * and declaration into them before validating the calls.
   */
  private UplSheet parseProgram() throws ParsingException {
    UplSheet sheet = new UplSheet();
    RuleList rules = new RuleList();
    sheet.setFunctionTable(globals);
    sheet.setBody(rules);
    // Parsing starts at group level 0 with an empty label vector and no inherited selectors.
    parseRules(rules, new Vector<String>(), 0, null);

    // The calls are checked only after the whole sheet is parsed, so a call that appears before
    // its function's definition is still checked. A call fails only when a function of that name
    // exists but none with that argument count. For example, with f defined with two parameters,
    // f(1) is rejected, while a call to a name absent from globals passes this loop.
    ListIterator calls = functionCalls.listIterator();
    while (calls.hasNext()) {
      FunctionCall call = (FunctionCall) calls.next();
      if (globals.hasFunction(call.getName()) && !globals.hasFunctionWithArity(call.getName(), call.getArgumentCount())) {
        throw(new ParsingException(5, call.getLocation(), "Called function '"+call.getName()+"' with given parameter count does not exist."));
      }
    }
    // Mappings are appended as nodes are completed, so an operator's node is added after the nodes
    // of both its operands. The sort runs here, once all mappings are present.
    this.potentialBreakpoints.sortLocationBreakpoints();
    sheet.setOwner(this);
    return sheet;
  }

  /**
   * Consumes declarations for as long as the current token starts one, dispatching on its type. It
   * returns at the first token that starts none and leaves that token for parseRule.
   */
  public void parseTopLevel() throws ParsingException {
    boolean repeat = false;

    do{
      if(tokens.isOneOf((new int[]{65,
                                   70,
                                   63,
                                   73,
                                   62,
                                   61,
                                   15}))){
        repeat = true;
        switch(tokens.getCurrentType()){
          case 63 :
          {
            parseParameterDecl();
            break;
          }
          case 73 :
          {
            // A top-level variable goes into globals, and parseVariableDefinition has already
            // entered it into the current symbol scope.
            VariableDefinition var = parseVariableDefinition();
            globals.addVariable(var);
            break;
          }
          case 65 :
          {
            parseSettingDecl();
            break;
          }
          case 70 :
          {
            parseNamespaceDecl();
            break;
          }
          case 62 :
          {
            parseFunctionDefinition();
            break;
          }
          case 61 :
          {
            parseJavaFunctionDefinition();
            break;
          }
          // A lone terminator token 15 between declarations is skipped without building anything.
          case 15:
          {
            tokens.advance();
            break;
          }
        }
      }else{
        repeat = false;
      }
    }while(repeat);
  }

  /**
   * Reads a setting as the keyword, a name token 10, token 52, a value expression and the
   * terminator, then registers the Setting in globals.
   */
  public de.lanrovia.upcast.upl.prg.Setting parseSettingDecl() throws ParsingException {
    Prg right = null;
    Setting decl = null;
    Token token = null;
    Token valueStart = null;


    token = tokens.getCurrentToken();
    tokens.expect(65);

    tokens.advance();

    tokens.expect(10);
    String name = tokens.getCurrentToken().getText();

    tokens.advance();

    tokens.expect(52);

    tokens.advance();

    valueStart = tokens.getCurrentToken();
    // The value is parsed from parseOr rather than parseExpression, so a setting's value cannot
    // itself be an assignment.
    right = parseOr();

    decl = new Setting(token, valueStart, name, right);
    tokens.expect(15);
    tokens.advance();
    globals.addSetting(decl);

    return decl;
  }

  /**
   * Reads the keyword, a prefix token 10 and a string token 24 that holds the namespace name, then
   * the terminator.
   */
  public de.lanrovia.upcast.upl.prg.NamespaceDeclaration parseNamespaceDecl() throws ParsingException {
    NamespaceDeclaration decl = null;
    Token token = null;
    Token value = null;

    token = tokens.getCurrentToken();
    tokens.expect(70);

    tokens.advance();

    tokens.expect(10);
    value = tokens.getCurrentToken();
    String prefix = tokens.getCurrentToken().getText();

    tokens.advance();

    tokens.expect(24);
    String namespace = tokens.getCurrentToken().getText();

    tokens.advance();

    // Rebinding an existing prefix to a different URI is an error, while redeclaring it with the
    // same URI passes. If the namespace manager has a binding token for the prefix, the message
    // cites that token's location; otherwise the prefix counts as pre-defined.
    if (token.getNamespaceManager().getUri(prefix) != null
        && !token.getNamespaceManager().getUri(prefix).equals(namespace)) {
      Token definitionToken = token.getNamespaceManager().getBinding(prefix);
      if (definitionToken != null) {
        throw (new ParsingException(5,
                                    value,
                                    "namespace prefix '"
                                        + prefix
                                        + "' already defined at "
                                        + definitionToken.getLocation()
                                        + "with namespace name '"
                                        + definitionToken.getNamespaceManager().getUri(
                                                                                                prefix)
                                        + "'."));
      } else {
        throw (new ParsingException(5,
                                    value,
                                    "namespace prefix '"
                                        + prefix
                                        + "' already pre-defined with namespace name '"
                                        + token.getNamespaceManager().getUri(prefix)
                                        + "'."));
      }
    }

    // The declaration is built from the prefix, the namespace string and the prefix token, and is
    // returned without being added to globals here.
    decl = new NamespaceDeclaration(token, prefix, namespace, value);

    tokens.expect(15);
    tokens.advance();

    return decl;
  }

  /**
   * Parses a sheet parameter in the form keyword, name token 51, token 71, type name, optional
   * default after token 74, and terminator.
   */
  public de.lanrovia.upcast.upl.prg.AttributeDefinition parseParameterDecl() throws ParsingException {
    Prg defaultValue = null;
    int type = 0;
    AttributeDefinition attr = null;
    Token token = null;
    Token name = null;
    QualifiedName qualifiedName = null;


    token = tokens.getCurrentToken();
    tokens.expect(63);

    tokens.advance();

    tokens.expect(51);
    name = tokens.getCurrentToken();
    qualifiedName = new QualifiedName(token.getNamespaceManager(), tokens.getCurrentToken().getText());

    tokens.advance();

    tokens.expect(71);

    tokens.advance();

    tokens.expect(10);
    String typeName = tokens.getCurrentToken().getText();

    // An unknown type name is rejected; Void is allowed for attributes.
    type = UPLValue.getType(tokens.getCurrentToken().getText());
    if (type == UPLValue.kTYPE_UNKNOWN) {
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "Unkown type '" + typeName + "' specified."));
    }
    tokens.advance();

    if (tokens.isCurrent(74)) {
      tokens.expect(74);
      tokens.advance();

      // The default is parsed with parseOr, so it cannot contain an assignment, and false is
      // pushed on the flag stack while it is parsed.
      flagStack.push(false);
      defaultValue = parseOr();
      flagStack.pop();
    }

    tokens.expect(15);
    tokens.advance();

    attr = new AttributeDefinition(token, name, qualifiedName, type, defaultValue);
    // The parameter is registered both in the global table and as a local in the current symbol
    // scope, so later expressions that use its name resolve to it.
    globals.addVariable(attr);
    symbols.defineLocal(attr);

    return attr;
  }

  /**
   * Parses a variable in the form keyword, optional final marker, name, token 71, type, optional
   * storage, optional initializer and terminator, and returns the definition after entering it
   * into the current scope.
   */
  public VariableDefinition parseVariableDefinition() throws ParsingException {
    VariableDefinition var = null;
    VariableDefinition.StorageType storage = VariableDefinition.StorageType.LOCAL;
    Prg initValue = null;
    boolean isFinal = false;
    int type;
    Token token = null;
    Token tok = null;
    Token nameTok = null;
    QualifiedName qualifiedName = null;

    token = tokens.getCurrentToken();
    tokens.expect(73);

    tokens.advance();

    // Token 84 directly after the keyword marks the variable as final.
    if (tokens.isCurrent(84)) {
      tokens.advance();
      isFinal = true;
    }

    tokens.expect(51);
    tok = tokens.getCurrentToken();
    // Any exception thrown while building the qualified name is rethrown as a ParsingException at
    // the name token, with its message kept.
    try {
      qualifiedName = new QualifiedName(token.getNamespaceManager(), tokens.getCurrentToken()
          .getText());
    } catch (Exception e) {
      throw new ParsingException(5, tok, e.getMessage());
    }
    nameTok = tok;


    tokens.advance();
    // Names in any namespace listed in Constants.kVarRealmNamespaceNames are reserved. An
    // unprefixed name has a null namespace URI and passes this check.
    if(qualifiedName.getNamespaceUri() != null
        && Constants.kVarRealmNamespaceNames.contains(qualifiedName.getNamespaceUri())){
     throw (new ParsingException(5,
         nameTok,
         "Variable name '" + qualifiedName.getExpandedName() + "': a variable may not be defined " +
         "in one of the predefined upCast namespaces.")); 
    }

    tokens.expect(71);

    tokens.advance();

    tokens.expect(10);
    String typeName = tokens.getCurrentToken().getText();

    // Unlike parameter declarations, variables reject Void as well as unknown type names.
    type = UPLValue.getType(tokens.getCurrentToken().getText());
    if (type == UPLValue.kTYPE_UNKNOWN) {
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "Unkown type '" + typeName + "' specified."));
    }
    if (type == UPLValue.kTYPE_VOID) {
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "Type 'Void' not allowed."));
    }

    tokens.advance();

    // An optional token 68 introduces a storage name, which is upper-cased and looked up among the
    // StorageType constants; for example, 'local' gives LOCAL. A name that valueOf does not know
    // is reported. Without token 68 the storage stays LOCAL.
    if (tokens.isCurrent(68)) {
      tokens.advance();

      tokens.expectType(10, "Expected a storage type.");
      String storageString = tokens.getCurrentToken().getText();

      tokens.advance();
      try {
        storage = VariableDefinition.StorageType.valueOf(storageString.toUpperCase());
      } catch (IllegalArgumentException iae) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "unkown storage type '" + storageString + "' for variable"));
      }
    }

    // Local variables take their start value after token 52, and every other storage type takes a
    // default after token 74. Using the other token is reported with a hint, and in both cases the
    // initializer is optional.
    if (storage == VariableDefinition.StorageType.LOCAL) {
      if (tokens.isCurrent(52)) {
        tokens.expect(52);
        tokens.advance();

        flagStack.push(false);
        initValue = parseOr();
        flagStack.pop();

      } else if (tokens.isCurrent(74)) {
        throw (new ParsingException(
                                    5,
                                    tokens.getCurrentToken(),
                                    "'default' not allowed for storage type 'local'. To set the initial value, " +
                                    "use ':=' instead."));
      }
    } else {
      if (tokens.isCurrent(74)) {
        tokens.expect(74);
        tokens.advance();

        flagStack.push(false);
        initValue = parseOr();
        flagStack.pop();

      } else if (tokens.isCurrent(52)) {
        throw (new ParsingException(
                                    5,
                                    tokens.getCurrentToken(),
                                    "':=' not allowed for storage types other than 'local'. To set the default " +
                                    "value, use 'default' instead."));
      }
    }

    tokens.expect(15);
    tokens.advance();
    // The definition is mapped for breakpoints by its keyword token and by its name, then entered
    // into the current scope. Because this happens after the initializer is parsed, the
    // initializer can refer to the same name only if an outer scope already defines it.
    var = new VariableDefinition(token, nameTok, qualifiedName, isFinal, storage, type, initValue);
    addTokenMapping(token, var);
    addNameMapping(qualifiedName, var);

    symbols.defineVariable(var);
    return var;
  }

  /**
   * Parses a UPL function: name token 22, optional formal parameters, token 18, token 71, return
   * type, and a block body that is stored in the FunctionDef.
   */
  public de.lanrovia.upcast.upl.prg.FunctionDef parseFunctionDefinition()
      throws ParsingException {
    StatementList functionBody = null;
    int functionReturnType;
    QualifiedName functionName = null;
    Vector arguments = null;
    FunctionDef def = null;
    Token token = null;
    Token nameToken = null;

    // The scope is pushed before the parameters so that parseFormalParameters defines them in it.
    // parseBlockBody then pushes the body's own scope inside this one.
    symbols.pushScope();

    arguments = new Vector();
    token = tokens.getCurrentToken();
    tokens.expect(62);
    tokens.advance();

    tokens.expect(22);
    nameToken = tokens.getCurrentToken();
    functionName = new QualifiedName(token.getNamespaceManager(), tokens.getCurrentToken()
        .getText());

    tokens.advance();

    // If the token after the name is not 18, a parameter list is parsed. Either way 18 must
    // follow, so an empty parameter list is allowed.
    if (!tokens.isCurrent(18)) {
      arguments = parseFormalParameters();
    }

    tokens.expect(18);

    tokens.advance();

    tokens.expect(71);

    tokens.advance();

    tokens.expect(10);
    String typeName = tokens.getCurrentToken().getText();
    Token typeToken = tokens.getCurrentToken();

    functionReturnType = UPLValue.getType(tokens.getCurrentToken().getText());
    if (functionReturnType == UPLValue.kTYPE_UNKNOWN) {
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "Unkown type '" + typeName + "' specified."));
    }

    // The flags are set before the body is parsed so that return statements inside it are checked
    // against the return type. They are plain fields, not a stack.
    tokens.advance();
    if (functionReturnType == UPLValue.kTYPE_VOID) {
      inVoidFunction = true;
    } else {
      inTypedFunction = true;
    }

    // The function is already in globals while its body is parsed, including its return type
    // location.
    def = new FunctionDef(token, nameToken, functionName, functionReturnType, arguments);
    def.setReturnTypeLocation(typeToken);
    globals.addFunction(def);

    tokens.expect(41);

    functionBody = parseBlockBody();

    // A non-Void function's body must report itself resolved, as StatementList decides. Otherwise
    // the definition is rejected and the error points at the function keyword.
    if (inTypedFunction && !functionBody.isResolved()) {
      throw (new ParsingException(5,
                                  token,
                                  "Function '" + functionName.getExpandedName()
                                      + "' not terminated with a return statement."));
    }

    def.setBody(functionBody);

    // Clearing both flags means return statements in later rule bodies are accepted with or
    // without a value.
    inTypedFunction = false;
    inVoidFunction = false;
    
    symbols.popScope();
    
    return def;
  }

  /**
   * Declares a function implemented by a Java class. The header is the same as in
   * parseFunctionDefinition, but it is followed only by a terminator and has no body.
   */
  public de.lanrovia.upcast.upl.prg.FunctionDef parseJavaFunctionDefinition()
      throws ParsingException {
    Vector arguments = null;
    QualifiedName functionName = null;
    FunctionDef def = null;
    Token token = null;
    Token nameToken = null;
    int functionReturnType;

    // The scope exists so that parseFormalParameters has a scope to define the parameters in; it
    // is popped right after the header. No function flags are set, since there is no body.
    symbols.pushScope();

    arguments = new Vector();
    token = tokens.getCurrentToken();

    tokens.expect(61);
    tokens.advance();

    tokens.expect(22);
    nameToken = tokens.getCurrentToken();
    functionName = new QualifiedName(token.getNamespaceManager(), tokens.getCurrentToken()
        .getText());
    // The function name must carry a namespace prefix, and its URI must start with 'java:'; each
    // case has its own error at the name token.
    if (functionName.getNamespaceUri() == null) {
      throw (new ParsingException(
                                  5,
                                  tokens.getCurrentToken(),
                                  "javafunction definitions must provide functionnames with a namespace prefix."));
    } else if (!functionName.getNamespaceUri().startsWith("java:")) {
      throw (new ParsingException(
                                  5,
                                  tokens.getCurrentToken(),
                                  "javafunction definitions must provide functionnames with a namespace name starting with 'java:'."));
    }

    tokens.advance();

    if (!tokens.isCurrent(18)) {
      arguments = parseFormalParameters();
    }

    tokens.expect(18);

    tokens.advance();

    tokens.expect(71);

    tokens.advance();

    tokens.expect(10);

    String typeName = tokens.getCurrentToken().getText();
    Token typeToken = tokens.getCurrentToken();

    functionReturnType = UPLValue.getType(tokens.getCurrentToken().getText());
    if (functionReturnType == UPLValue.kTYPE_UNKNOWN) {
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "Unkown type '" + typeName + "' specified."));
    }

    tokens.advance();

    def = new FunctionDef(token, nameToken, functionName, functionReturnType, arguments);
    def.setReturnTypeLocation(typeToken);
    // The function is registered like a UPL function. Its Java class name comes from the namespace
    // URI with the 5 characters of 'java:' removed and slashes turned into dots; for example,
    // 'java:org/demo/Tools' gives 'org.demo.Tools'.
    globals.addFunction(def);
    // strip the "java:" prefix to get the Java class name
    def.setJavaClassName(functionName.getNamespaceUri()
        .substring(5).replace('/', '.'));

    tokens.expect(15);
    tokens.advance();

    symbols.popScope();
    
    return def;
  }

  /**
   * Returns a flat Vector in which each parameter's QualifiedName is followed by its type as an
   * Integer; for example, two parameters give [name1, type1, name2, type2]. Callers check for
   * token 18 first, so at least one parameter is present.
   */
  public java.util.Vector parseFormalParameters() throws ParsingException {
    Vector args = null;
    boolean first = true;
    QualifiedName argName = null;

    args = new Vector();
    do {
      // From the second pass on, the loop condition has already seen token 29, so the separator is
      // consumed here before the next name.
      if (first) {
        first = false;
      } else if (tokens.isCurrent(29)) {
        tokens.advance();
      }

      tokens.expect(51);
      Token identifierToken = tokens.getCurrentToken();
      argName = new QualifiedName(tokens.getCurrentToken().getNamespaceManager(), tokens
          .getCurrentToken().getText());
      args.add(argName);

      tokens.advance();

      tokens.expect(71);

      tokens.advance();

      tokens.expect(10);
      String typeName = tokens.getCurrentToken().getText();

      int type = UPLValue.getType(tokens.getCurrentToken().getText());
      if (type == UPLValue.kTYPE_UNKNOWN) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Unkown type '" + typeName + "' specified."));
      }
      if (type == UPLValue.kTYPE_VOID) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Formal parameter may not be of type Void."));
      }
      // Void is refused for parameters, so every type stored is a concrete value type.
      args.add(new Integer(type));
      tokens.advance();
      
      // Each parameter is also defined, with its declared type, in the scope pushed by the calling
      // definition method.
      symbols.defineSymbol(identifierToken, argName, type);
    } while (tokens.isCurrent(29));
    return args;
  }

  public void parseRules(RuleList rules, Vector<String> currentLabels, int groupLevel, SelectorsList baseRules)
      throws ParsingException {
    int spaceCloses = 0;

    // Top-level declarations such as settings, namespaces, parameters, variables and functions are
    // accepted only at group level 0, before each rule, never inside a rule group.
    if (groupLevel == 0) {
      parseTopLevel();
    }
    // Only the first rule parsed here receives the caller's currentLabels vector. Each later rule
    // at this level starts from a fresh empty vector.
    boolean hadRule = parseRule(rules, currentLabels, groupLevel, baseRules);

    // Repeats until parseRule reports no rule. That happens at end of input on level 0, or when
    // the closing token 28 of a nested group is consumed.
    while (hadRule) {
      if (groupLevel == 0) {
        parseTopLevel();
      }
      hadRule = parseRule(rules, new Vector<String>(), groupLevel, baseRules);
    }
  }

  /**
   * Returns false at end of input (token 32) or when a nested group closes with token 28, and
   * consumes that 28. Otherwise it parses one rule or a whole nested group and returns true.
   */
  public boolean parseRule(RuleList rules, Vector<String> currentLabels, int groupLevel, SelectorsList baseRules)
      throws ParsingException {
    boolean hadRule = false;
    Rule rule = null;
    SelectorsList conditions = null;
    StatementList listPrg = null;
    String lastLabel = null;

    // End of input inside a nested group means a group was opened and never closed.
    if (tokens.isCurrent(32)) {
      if (groupLevel > 0) {
        throw (new ParsingException(5, tokens.getCurrentToken(),
                                    "Still in a rule group of level " + groupLevel
                                        + " but no more contents found."));
      }
      hadRule = false;
    } else if (tokens.isCurrent(28)) {
      if (groupLevel > 0) {
        tokens.advance();
        hadRule = false;
      } else {
        hadRule = false;
        throw (new ParsingException(5, tokens.getCurrentToken(),
                                    "No open nesting for a rule group."));
      }
    } else{
      /*
       * Labels of current group.
       * If there are several nested labels, these are stored in the parent group.
       */
      Vector<String> touchedLabels = new Vector<String>();
      
      // Each label is a token 10 followed by token 50, and several labels may precede one rule or
      // group.
      while (tokens.isCurrent(10)) {
        Token labelToken = tokens.getCurrentToken();
        lastLabel=labelToken.getText();
        tokens.advance();

        tokens.expect(50);

        tokens.advance();
        
        //Put label into the global label map
        if (labels.containsKey(lastLabel)){
          Token existing = labels.get(lastLabel);
          throw(new ParsingException(5,
                                     labelToken,
                                     "Label '"+lastLabel+"' already defined at "+existing.getLocation()+"."));
        }
        labels.put(lastLabel, labelToken);
        touchedLabels.add(lastLabel);
      }
      conditions = parseSelectorsList(baseRules);

      // Lookahead decides between a group and a rule. Token 41 followed by a selector token 27, or
      // by another label (10 then 50), opens a nested group whose rules inherit these selectors as
      // their base. Any other 41 starts this rule's action block.
      if (tokens.matchesAhead(new int[]{41, 27}) | tokens.matchesAhead(new int[]{41, 10, 50})) {
        // Only the 41 is consumed here; the group's contents start at the token after it and run
        // until parseRule meets the matching 28.
        tokens.advance();
        if(lastLabel != null){
          currentLabels.addAll(touchedLabels);
        }
        parseRules(rules, currentLabels, (groupLevel+1), conditions);
      }else{
        // A plain rule takes the collected labels, the selectors layered on the inherited base,
        // and its block body. It is appended to the one flat rule list that nested groups also
        // fill.
        rule = new Rule();
        if(lastLabel != null){
          currentLabels.addAll(touchedLabels);
        }
        rule.setLabels(currentLabels);
        rule.setCondition(conditions);
  
        listPrg = parseBlockBody();
        
        rule.setAction(listPrg);
  
        rules.addRule(rule);
      }
      hadRule = true;
    }
    return hadRule;
  }

  /**
   * Builds a list of selector alternatives separated by token 29, each alternative a run of
   * selectors, all layered on the inherited base list.
   */
  public SelectorsList parseSelectorsList(SelectorsList baseRules) throws ParsingException {
    SelectorsList retValue = new SelectorsList(baseRules);
    // Token 62, which starts a function definition at top level, is rejected here with its own
    // message instead of a generic expect failure.
    tokens.expectOneOf(new int[]{27, 62});
    switch (tokens.getCurrentType()) {
      case 62 : {
          throw (new ParsingException(
                                      5,
                                      tokens.getCurrentToken(),
                                      "No definitions are allowed inside a block."));
        }
      case 27 :
      default : {
          boolean repeat = false;
          do {
            // The separator check only fires from the second pass on, because repeat is true only
            // when 29 is current.
            if (tokens.isCurrent(29)) {
              tokens.advance();
            }
            Selectors selectors = parseSelectors();
            retValue.addSelectors(selectors);
            repeat = tokens.isCurrent(29);
          } while (repeat);
        }
    }
    return retValue;
  }

  /**
   * Collects consecutive selectors that each begin with token 27, and requires at least one.
   */
  public Selectors parseSelectors() throws ParsingException {
    Selectors list = new Selectors();
    Selector2 selector = null;
    tokens.expect(27);
    while (tokens.isCurrent(27)) {
      selector = parseSelector();
      list.addSelector(selector);
    }
    return list;
  }

  /**
   * Reads token 27, an optional condition and a closing token 40.
   */
  public Selector2 parseSelector() throws ParsingException {
    SelectorExpression cond = null;
    Selector2 selector = null;
    Token tok = tokens.getCurrentToken();

    tokens.expect(27);

    tokens.advance();

    selector = new Selector2(tok);

    // An empty selector, with 27 followed directly by 40, gets a constant true condition located
    // at the 40 token.
    if (tokens.isCurrent(40)) {
      cond = new SelectorExpression(new ValuePrg(tokens.getCurrentToken(), new UPLBool(true)));
    } else {
      cond = parseCondition();
    }
    selector.setExpression(cond);

    tokens.expect(40);

    tokens.advance();

    return selector;
  }

  public SelectorExpression parseCondition() throws ParsingException {
    SelectorExpression program = null;

    // Conditions start at parseExpression, so unlike settings and defaults they may contain
    // assignments.
    flagStack.push(false);
    program = new SelectorExpression(parseExpression());
    flagStack.pop();

    return program;
  }

  public Prg parseExpression() throws ParsingException {
    return parseAssignment();
  }

  public Prg parseAssignment() throws ParsingException {
    Prg retValue = null;
    // Assignment needs a two-token lookahead: a variable token 51 directly followed by 52. The
    // right side recurses into parseAssignment, so assignments chain to the right; for example, a
    // := b := 1 builds a := (b := 1).
    if (tokens.matchesAhead(new int[]{51, 52})) {
      tokens.expect(51);
      Token variableToken = tokens.getCurrentToken();
      QualifiedName name = new QualifiedName(tokens.getCurrentToken().getNamespaceManager(),
                                             tokens.getCurrentToken().getText());
      // The target must already resolve in the symbol scopes, and the AssignPrg holds the resolved
      // symbol rather than the name.
      Symbol2 var = symbols.lookup(name);
      
      if(var == null){
        throw (new ParsingException(5,
                                     tokens.getCurrentToken(),
                                     "The referenced variable '"
                                         + name
                                         + "' does not exist."));
      }
      
      tokens.advance();

      tokens.expect(52);
      tokens.advance();

      flagStack.push(false);
      Prg rightSide = parseAssignment();
      flagStack.pop();

      retValue = new AssignPrg(var, rightSide, variableToken);
      addTokenMapping(variableToken, retValue);
      addNameMapping(name, retValue);
    } else if (tokens.matchesAhead(new int[]{10, 52})) {
      // An id token 10 before 52 is reported at the 52 token, since the parser has advanced past
      // the id.
      tokens.advance();
      throw (new ParsingException(5,
                                  tokens.getCurrentToken(),
                                  "You may not assign a value to an Id."));
    } else {
      // Anything else is parsed as an ordinary expression without assignment.
      retValue = parseOr();
    }
    return retValue;
  }

  public Prg parseOr() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseXor();

    // Left-associative: each token 17 wraps the tree so far and the next parseXor operand, so x 17
    // y 17 z gives OrOperation(OrOperation(x, y), z).
    while (tokens.isOneOf((new int[]{17}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 17 : {
            tokens.advance();
            rightSide = parseXor();
            retValue = new OrOperation(tok, 1, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parseXor() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseAnd();

    // Each token 39 combines the tree so far with the next parseAnd operand into an XorPrg,
    // grouping to the left.
    while (tokens.isOneOf((new int[]{39}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 39 : {
            tokens.advance();
            rightSide = parseAnd();
            retValue = new XorPrg(tok, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parseAnd() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseEquality();

    // Each token 13 combines the tree so far with the next parseEquality operand into an AndPrg,
    // grouping to the left.
    while (tokens.isOneOf((new int[]{13}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 13 : {
            tokens.advance();
            rightSide = parseEquality();
            retValue = new AndPrg(tok, 1, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parseEquality() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseComparison();

    // Tokens 37 and 43 build ComparisonPrg nodes with codes 2 and 3. parseComparison uses codes 4
    // to 7, so each of the six comparison tokens gets its own code.
    while (tokens.isOneOf((new int[]{37, 43}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 37 : {
            tokens.advance();
            rightSide = parseComparison();
            retValue = new ComparisonPrg(tok, 2, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 43 : {
            tokens.advance();
            rightSide = parseComparison();
            retValue = new ComparisonPrg(tok, 3, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
      if (flagStack.peek()) {
      }
    }

    return retValue;
  }

  public Prg parseComparison() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseAdditive();

    // Tokens 14, 26, 30 and 38 bind tighter than 37 and 43, because their operands come from
    // parseAdditive while parseEquality's operands come from here.
    while (tokens.isOneOf((new int[]{14,
                                     26,
                                     30,
                                     38}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 14 : {
            tokens.advance();
            rightSide = parseAdditive();
            retValue = new ComparisonPrg(tok, 4, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 26 : {
            tokens.advance();
            rightSide = parseAdditive();
            retValue = new ComparisonPrg(tok, 5, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 30 : {
            tokens.advance();
            rightSide = parseAdditive();
            retValue = new ComparisonPrg(tok, 6, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 38 : {
            tokens.advance();
            rightSide = parseAdditive();
            retValue = new ComparisonPrg(tok, 7, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parseAdditive() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseMultiplicative();

    // Tokens 16 and 35 build PlusMinus nodes with codes 1 and 2. The same two tokens also act as
    // prefix operators in parseUnary.
    while (tokens.isOneOf((new int[]{16, 35}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 16 : {
            tokens.advance();
            rightSide = parseMultiplicative();
            retValue = new PlusMinus(tok, 1, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 35 : {
            tokens.advance();
            rightSide = parseMultiplicative();
            retValue = new PlusMinus(tok, 2, retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parseMultiplicative() throws ParsingException {
    Prg rightSide = null;
    Token tok = null;

    Prg retValue = null;

    retValue = parseTypeCheck();

    // Tokens 11, 33 and 12 build MultiplicativeOperation codes 1 to 3, with type-check expressions
    // as operands.
    while (tokens.isOneOf((new int[]{11, 33, 12}))) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 11 : {
            tokens.advance();
            rightSide = parseTypeCheck();
            retValue = new MultiplicativeOperation(tok, 1,
                                                   retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 33 : {
            tokens.advance();
            rightSide = parseTypeCheck();
            retValue = new MultiplicativeOperation(tok, 2,
                                                   retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
        case 12 : {
            tokens.advance();
            rightSide = parseTypeCheck();
            retValue = new MultiplicativeOperation(tok, 3,
                                                   retValue, rightSide);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  /**
   * The precedence chain from loosest to tightest is or, xor, and, equality, comparison,
   * additive, multiplicative, type check, castable, cast, unary, primary; each level loops, so
   * binary operators associate to the left, e.g. a - b - c builds ((a - b) - c).
   */
  public Prg parseTypeCheck() throws ParsingException {
    Token tok = null;

    Prg retValue = null;

    retValue = parseCastableAs();

    // Each token 80 must be followed by a type name token 10 that UPLValue knows. The check wraps
    // everything parsed so far, so x 82 T 80 U gives TypeCheck(CastAsPrg(x, T), U).
    while (tokens.isCurrent(80)) {
      tok = tokens.advance();
      tokens.expect(10);
      String typeName = tokens.getCurrentToken().getText();

      int type = UPLValue.getType(tokens.getCurrentToken().getText());
      if (type == UPLValue.kTYPE_UNKNOWN) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Unkown type '" + typeName + "' specified."));
      }

      tokens.advance();

      retValue = new TypeCheck(tok, retValue, type);
      addTokenMapping(tok, retValue);
    }

    return retValue;
  }

  public Prg parseCastableAs() throws ParsingException {
    Token tok = null;

    Prg retValue = null;

    retValue = parseCastAs();

    // Each token 81 followed by a known type name wraps the expression so far in a CastableAsPrg,
    // above casts and below type checks.
    while (tokens.isCurrent(81)) {
      tok = tokens.advance();
      tokens.expect(10);
      String typeName = tokens.getCurrentToken().getText();

      int type = UPLValue.getType(tokens.getCurrentToken().getText());
      if (type == UPLValue.kTYPE_UNKNOWN) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Unkown type '" + typeName + "' specified."));
      }

      tokens.advance();

      retValue = new CastableAsPrg(tok, retValue, type);
      addTokenMapping(tok, retValue);
    }

    return retValue;
  }

  public Prg parseCastAs() throws ParsingException {
    Token tok = null;

    Prg retValue = null;

    retValue = parseUnary();

    // Each token 82 followed by a known type name wraps the unary expression so far in a
    // CastAsPrg, and several casts apply in order from left to right.
    while (tokens.isCurrent(82)) {
      tok = tokens.advance();
      tokens.expect(10);
      String typeName = tokens.getCurrentToken().getText();

      int type = UPLValue.getType(tokens.getCurrentToken().getText());
      if (type == UPLValue.kTYPE_UNKNOWN) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Unkown type '" + typeName + "' specified."));
      }

      tokens.advance();

      retValue = new CastAsPrg(tok, retValue, type);
      addTokenMapping(tok, retValue);
    }

    return retValue;
  }

  public Prg parseUnary() throws ParsingException {
    Prg retValue = null;
    Token operatorToken = tokens.getCurrentToken();
    Token tok = tokens.getCurrentToken();

    // Prefix operators recurse, so several can stack; for example, two leading 35 tokens build a
    // unary node around another unary node. For a prefix, operatorToken and tok are the same
    // token.
    switch (tokens.getCurrentType()) {
      case 16 : {
          tokens.advance();
          retValue = parseUnary();
          retValue = new UnaryOpPrg(operatorToken, tok, 0, retValue);
          addTokenMapping(tok, retValue);
          break;
        }
      case 35 : {
          tokens.advance();
          retValue = parseUnary();
          retValue = new UnaryOpPrg(operatorToken, tok, 1, retValue);
          addTokenMapping(tok, retValue);
          break;
        }
      case 20 : {
          tokens.advance();
          retValue = parseUnary();
          retValue = new UnaryOpPrg(operatorToken, tok, 2, retValue);
          addTokenMapping(tok, retValue);
          break;
        }
      // The prefix forms of 53 and 54 require an operand that parses to a VariableReference. A
      // literal or a function call is rejected at the operand's first token.
      case 53 : {
          tokens.advance();
          Token argToken = tokens.getCurrentToken();
          retValue = parseUnary();
          if (!(retValue instanceof VariableReference)) {
            throw (new ParsingException(5, argToken,
                                        "Invalid argument to operation pre++."));
          }
          retValue = new UnaryOpPrg(operatorToken, tok, 3, retValue);
          addTokenMapping(tok, retValue);
          break;
        }
      case 54 : {
          tokens.advance();
          Token argToken = tokens.getCurrentToken();
          retValue = parseUnary();
          if (!(retValue instanceof VariableReference)) {
            throw (new ParsingException(5, argToken,
                                        "Invalid argument to operation pre--."));
          }
          retValue = new UnaryOpPrg(operatorToken, tok, 4, retValue);
          addTokenMapping(tok, retValue);
          break;
        }
      default : {
          retValue = parsePrimary();
          break;
        }
    }

    // At most one postfix 53 or 54 is taken, since this is an if rather than a loop. The operand
    // must be a VariableReference, so 53 x 53 is rejected because the prefix form already produced
    // a UnaryOpPrg.
    if (tokens.isOneOf(new int[]{53, 54})) {
      tok = tokens.getCurrentToken();
      switch (tokens.getCurrentType()) {
        case 53 : {
            tokens.advance();
            if (!(retValue instanceof VariableReference)) {
              throw (new ParsingException(5, tok,
                                          "Invalid argument to operation post++."));
            }
            // For a postfix, operatorToken is the first token of the expression and tok is the
            // postfix token.
            retValue = new UnaryOpPrg(operatorToken, tok, 5, retValue);
            addTokenMapping(tok, retValue);
            break;
          }
        case 54 : {
            tokens.advance();
            if (!(retValue instanceof VariableReference)) {
              throw (new ParsingException(5, tok,
                                          "Invalid argument to operation post--."));
            }
            retValue = new UnaryOpPrg(operatorToken, tok, 6, retValue);
            addTokenMapping(tok, retValue);
            break;
          }
      }
    }

    return retValue;
  }

  public Prg parsePrimary() throws ParsingException {
    Prg retValue = null;
    String text = tokens.getCurrentToken().getText();
    Token tok = tokens.getCurrentToken();

    switch (tokens.getCurrentType()) {
      // An id token 10 becomes a UPLId value carrying its qualified name, without any lookup.
      case 10 : {
          QualifiedName qualifiedName = new QualifiedName(tokens.getCurrentToken()
              .getNamespaceManager(), tokens.getCurrentToken().getText());
          retValue = new ValuePrg(tok, new UPLId(qualifiedName));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      case 22 : {
          retValue = parseFunctionCall();
          break;
        }
      // Parentheses return the inner expression itself with no wrapper node. As a result, a
      // parenthesized variable still counts as a VariableReference, and assignments are allowed
      // inside.
      case 25 : {
          tokens.advance();

          retValue = parseExpression();
          tokens.expect(18);

          tokens.advance();

          break;
        }
      // A list literal. An immediate 28 gives an empty list, as does a lone 29 followed by 28;
      // otherwise parseListArguments reads the entries and accepts one trailing 29. This node gets
      // no breakpoint mapping.
      case 41 : {
          tokens.advance();

          retValue = null;
          Arguments args = null;
          if (tokens.isCurrent(28)) {
            args = new Arguments();
          } else if (tokens.matchesAhead(new int[]{29, 28})) {
            args = new Arguments();
            tokens.advance();
          } else {
            args = parseListArguments();
          }
          retValue = new ValuePrg(tok, new UPLList(args, true));
          tokens.expectType(28,
                                                    "Expected either a COMMA "
                                                        + "to separate List entries or a RCBRACE "
                                                        + "to terminate the List.");

          tokens.advance();

          break;
        }
      // Token 42 is handed directly to the UPLNumeric text constructor.
      case 42 : {
          retValue = new ValuePrg(tok, new UPLNumeric(text));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      // Token 31 goes through setValue, and a UPLValueException from it is reported as a parse
      // error at this token.
      case 31 : {
          UPLNumeric value = new UPLNumeric();
          try {
            value.setValue(text);
          } catch (UPLValueException upve) {
            throw (new ParsingException(5, tokens.getCurrentToken(), upve
                .toString()));
          }
          retValue = new ValuePrg(tok, value);
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      case 24 : {
          retValue = new ValuePrg(tok, new UPLString(text));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      // A color token's text must pass UPLColor.isOk(), or it is reported as invalid.
      case 21 : {
          UPLColor color = new UPLColor(text);
          if (!color.isOk()) {
            throw (new ParsingException(5, tokens.getCurrentToken(),
                                        "Invalid color '" + text + "'."));
          }
          retValue = new ValuePrg(tok, color);
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      // Token 19 refers to an attribute by qualified name and is not resolved against the symbol
      // scopes.
      case 19 : {
          QualifiedName qualifiedName = new QualifiedName(tokens.getCurrentToken()
              .getNamespaceManager(), tokens.getCurrentToken().getText());
          retValue = new AttributePrg(qualifiedName, tok);
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      // A variable token 51 must resolve through symbols.lookup at this point. A use placed before
      // its definition in the same block is therefore rejected unless an outer scope defines the
      // name.
      case 51 : {
          QualifiedName qualifiedName = new QualifiedName(tokens.getCurrentToken()
              .getNamespaceManager(), tokens.getCurrentToken().getText());
          Symbol2 var = symbols.lookup(qualifiedName);

          if(var == null){
            throw (new ParsingException(5,
                                         tokens.getCurrentToken(),
                                         "The referenced variable '"
                                             + qualifiedName
                                             + "' does not exist."));
          }
          
          retValue = new VariableReference(var, tokens.getCurrentToken());
          addTokenMapping(tok, retValue);
          addNameMapping(qualifiedName, retValue);
          
          tokens.advance();
          break;
        }
      case 44 : {
          retValue = new ValuePrg(tok, new UPLNull("null literal"));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      case 23 : {
          retValue = new ValuePrg(tok, new UPLBool(true));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      case 34 : {
          retValue = new ValuePrg(tok, new UPLBool(false));
          addTokenMapping(tok, retValue);
          tokens.advance();
          break;
        }
      // Control constructs are expressions in this grammar, but each one is refused inside call
      // arguments through checkNotInCall.
      case 48 : {
          checkNotInCall("do-while");
          retValue = parseDoWhile();
          break;
        }
      case 55 : {
          checkNotInCall("for");
          retValue = parseFor();
          break;
        }
      case 49 : {
          checkNotInCall("while");
          retValue = parseWhile();
          break;
        }
      case 45 : {
          checkNotInCall("if");
          retValue = parseIf();
          break;
        }
      // Token 79 is refused everywhere it reaches parsePrimary.
      case 79 :{
        throw(new ParsingException(5, tok, "Literal 'void' may not be used."));  
      }
      case 75 : {
          checkNotInCall("try-catch");
          retValue = parseTryCatch();
          break;
        }
      case 67 : {
          checkNotInCall("for-each");
          retValue = parseForEach();
          break;
        }
      // Token 62, which starts a function definition, is refused in expression position.
      case 62 : {
          throw(new ParsingException(5,
                                     tokens.getCurrentToken(),
                                     "No definitions are allowed at this point."));
        }
      // Token 83 introduces a nested block that parseBlockBody reads from its opening 41.
      // WrapperPrg is one of the compound forms that need no terminator.
      case 83 : {
          checkNotInCall("block");
          tokens.advance();
          retValue = new WrapperPrg(parseBlockBody());
          break;
        }
      // Any other token ends the expression with an error listing the accepted forms.
      default : {
          String message = "";
          message += " Got '" + tokens.getCurrentToken() + "'.";
          message += " One of the following expressions is expected:";
          message += " true, false";
          message += ", a string (enclosed in single or double quotation marks)";
          message += ", a number";
          message += ", a length (e.g. 10tw, 10px, 10cm, 10mm, 10in, 10pt, 10pc)";
          message += ", a color (e.g. #ff0000 or #f00)";
          message += ", a reference to an attribute (e.g. @font-size)";
          message += ", an id (e.g. red)";
          message += ", a parenthesized expression (e.g. (@font-size = 12pt) )";
          message += ", a list expression (e.g. {'hello','world'} )";
          message += ", a function call (e.g. name() )";
          message += ".";
          throw (new ParsingException(5, tokens.getCurrentToken(), message));
        }
    }

    return retValue;
  }

  /**
   * Reads token 75 and the try block, then the catch clauses and an optional finally block, into
   * one TryCatchPrg.
   */
  public de.lanrovia.upcast.upl.prg.Prg parseTryCatch() throws ParsingException {
    StatementList tryBody = null;
    TryCatchPrg retValue = null;
    Token tok = null;
    boolean missingCatch = false;
    int type = 0;

    tok = tokens.getCurrentToken();
    tokens.expect(75);

    tokens.advance();

    retValue = new TryCatchPrg(tok);

    tryBody = parseBlockBody();

    retValue.setTryBody(tryBody);

    // missingCatch starts true and is cleared by the first catch clause, so a try without any catch is
    // rejected.
    missingCatch = true;
    // Each catch clause has the form 76 ( variable 71 ExceptionType ) block. The type name is
    // mapped by UplException.getExceptionTypeNumber, and unknown names are rejected.
    while (tokens.isCurrent(76)) {
      tokens.expect(76);

      tokens.advance();

      tokens.expect(25);

      tokens.advance();
      
      Token catchVariableToken = tokens.getCurrentToken();

      tokens.expect(51);
      QualifiedName variableName = new QualifiedName(tokens.getCurrentToken().getNamespaceManager(), tokens.getCurrentToken().getText());

      tokens.advance();
      
      tokens.expect(71);

      tokens.advance();

      tokens.expect(10);
      String typeName = tokens.getCurrentToken().getText();

      type = UplException.getExceptionTypeNumber(typeName);
      if (type == UplException.kEXCEPTION_UNKNOWN) {
        throw (new ParsingException(5,
                                    tokens.getCurrentToken(),
                                    "Unkown Exception '" + typeName + "' specified."));
      }

      tokens.advance();

      tokens.expect(18);

      tokens.advance();

      // The catch variable is defined, without a value type, in its own scope around the catch
      // body. It resolves inside that body and is gone before the next clause.
      symbols.pushScope();
      symbols.defineSymbol(catchVariableToken, variableName);
    
      StatementList catchBody = parseBlockBody();

      symbols.popScope();
      
      retValue.addCatch(catchBody, variableName, type);
      missingCatch = false;
    }
    // The error points at the token after the try block when no catch clause follows it.
    if(missingCatch) throw(new ParsingException(5,
                                            tokens.getCurrentToken(),
                                            "At least one catch-block for try expected."));

    // The optional finally body follows the last catch.
    if(tokens.isCurrent(77)){
      tokens.expect(77);
      tokens.advance();
      
      StatementList finallyBody = parseBlockBody();

      retValue.setFinallyBody(finallyBody);
    }
    
    // The whole construct is mapped at the try token after all its parts. parseBlockBody needs no
    // terminator after it because TryCatchPrg is a compound form.
    addTokenMapping(tok, retValue);

    return retValue;
  }

  public de.lanrovia.upcast.upl.prg.Prg parseIf() throws ParsingException {
    Prg condition = null;
    StatementList body = null;
    StatementList elseBody = null;
    StatementList elseIfBody = null;
    Prg elseIfCondition = null;
    Token tok = null;
    IfStatement retValue = null;

    tok = tokens.getCurrentToken();
    tokens.expect(45);

    tokens.advance();

    retValue = new IfStatement(tok);

    // The condition is in parentheses and parsed with parseExpression, so it may contain an
    // assignment.
    tokens.expect(25);

    tokens.advance();

    flagStack.push(false);
    condition = parseExpression();
    flagStack.pop();

    retValue.setCondition(condition);

    tokens.expect(18);

    tokens.advance();

    body = parseBlockBody();

    retValue.setThenBranch(body);

    // Else-if branches start either with token 66 or with the pair 47 45. The pair is checked by
    // lookahead, so a lone 47 falls through to the else branch below.
    while (tokens.isCurrent(66) || tokens.matchesAhead(new int[]{47, 45})) {
      if(tokens.isCurrent(66)){
        tokens.expect(66);

        tokens.advance();
      }else{
        tokens.expect(47);

        tokens.advance();

        tokens.expect(45);

        tokens.advance();
      }

      tokens.expect(25);

      tokens.advance();

      flagStack.push(false);
      elseIfCondition = parseExpression();
      flagStack.pop();

      tokens.expect(18);

      tokens.advance();

      elseIfBody = parseBlockBody();

      retValue.addElseIf(elseIfCondition, elseIfBody);
    }
    if (tokens.isCurrent(47)) {
      tokens.expect(47);

      tokens.advance();

      elseBody = parseBlockBody();

      retValue.setElseBranch(elseBody);
    } else {
      // A missing else branch is stored as an explicit null.
      retValue.setElseBranch(null);
    }

    addTokenMapping(tok, retValue);

    return retValue;
  }

  public de.lanrovia.upcast.upl.prg.Prg parseFor() throws ParsingException {
    Prg init = null;
    Prg update = null;
    StatementList body = null;
    Prg condition = null;
    ForPrg retValue = null;
    Token tok = null;

    tok = tokens.getCurrentToken();

    tokens.expect(55);
    tokens.advance();

    retValue = new ForPrg(tok);

    tokens.expect(25);
    tokens.advance();

    // The three header parts are separated by two terminators, and each is parsed with
    // parseExpression. None may be empty, because parsePrimary rejects a terminator, so for (;;)
    // fails.
    init = parseExpression();
    retValue.setInit(init);

    tokens.expect(15);
    tokens.advance();

    flagStack.push(false);
    condition = parseExpression();
    flagStack.pop();
    retValue.setCondition(condition);

    tokens.expect(15);
    tokens.advance();

    update = parseExpression();
    retValue.setUpdate(update);

    tokens.expect(18);
    tokens.advance();

    // Raising loopDepth around the body lets break statements anywhere in it, including in nested
    // blocks, pass parseBlockBody's check.
    loopDepth++;
    body = parseBlockBody();
    loopDepth--;
    retValue.setBody(body);

    addTokenMapping(tok, retValue);

    return retValue;
  }

  public de.lanrovia.upcast.upl.prg.Prg parseForEach() throws ParsingException {
    ForEachPrg retValue = null;
    Prg collection = null;
    StatementList body = null;
    QualifiedName currentElement = null;
    Token start = null;

    start = tokens.getCurrentToken();

    tokens.expect(67);

    tokens.advance();

    tokens.expect(25);
    
    tokens.advance();

    Token tok = tokens.getCurrentToken();
    
    // The header has the form ( variable 68 collection ). The element's name and token are stored
    // in the ForEachPrg, and this method does not enter the name into the symbol scopes.
    tokens.expect(51);
    
    currentElement = new QualifiedName(tokens.getCurrentToken().getNamespaceManager(), tokens.getCurrentToken().getText());

    tokens.advance();

    tokens.expect(68);
    
    tokens.advance();

    collection = parseExpression();

    tokens.expect(18);
    
    tokens.advance();

    loopDepth++;
    body = parseBlockBody();
    loopDepth--;

    retValue = new ForEachPrg(start, tok, currentElement, collection, body);

    addTokenMapping(start, retValue);

    return retValue;
  }

  public de.lanrovia.upcast.upl.prg.Prg parseWhile() throws ParsingException {
    Prg condition = null;
    StatementList body = null;
    WhilePrg retValue = null;
    Token tok = null;

    tok = tokens.getCurrentToken();

    tokens.expect(49);
    tokens.advance();

    retValue = new WhilePrg(tok);

    tokens.expect(25);
    tokens.advance();

    flagStack.push(false);
    condition = parseExpression();
    flagStack.pop();

    retValue.setCondition(condition);

    tokens.expect(18);
    tokens.advance();

    // The while body is parsed with loopDepth raised, and the condition is parsed before the body.
    loopDepth++;
    body = parseBlockBody();
    loopDepth--;

    retValue.setBody(body);

    addTokenMapping(tok, retValue);

    return retValue;
  }

  public de.lanrovia.upcast.upl.prg.Prg parseDoWhile() throws ParsingException {
    Prg condition = null;
    StatementList body = null;
    DoWhilePrg retValue = null;
    Token tok = null;

    tok = tokens.getCurrentToken();

    tokens.expect(48);
    tokens.advance();

    retValue = new DoWhilePrg(tok);

    // The body comes before the condition here, and loopDepth is raised only while the body is
    // parsed.
    loopDepth++;
    body = parseBlockBody();
    loopDepth--;

    retValue.setBody(body);

    // DoWhilePrg is not among the compound forms in parseBlockBody, so a terminator must follow
    // the closing parenthesis of the condition.
    tokens.expect(49);
    tokens.advance();

    tokens.expect(25);
    tokens.advance();

    flagStack.push(false);
    condition = parseExpression();
    flagStack.pop();

    retValue.setCondition(condition);

    tokens.expect(18);
    tokens.advance();

    addTokenMapping(tok, retValue);

    return retValue;
  }

  public Prg parseFunctionCall() throws ParsingException {
    Arguments args = null;
    FunctionCall retValue = null;
    // callDepth is raised before the arguments and lowered after the closing 18, so checkNotInCall
    // sees every token inside the argument list, including nested calls.
    callDepth++;

    tokens.expect(22);

    QualifiedName functionName = new QualifiedName(tokens.getCurrentToken().getNamespaceManager(),
                                                   tokens.getCurrentToken().getText());

    Token tok = tokens.getCurrentToken();
    tokens.advance();

    args = null;
    // An immediate 18 means a call with zero arguments.
    if (tokens.isCurrent(18)) {
      args = new Arguments();
    } else {
      flagStack.push(false);
      args = parseArguments();
      flagStack.pop();
    }

    // The call is stored in functionCalls for the arity check at the end of parseProgram, and it
    // is given the global table.
    retValue = new FunctionCall(functionName, tok, args, globals);
    functionCalls.add(retValue);

    tokens.expect(18);
    tokens.advance();

    callDepth--;
    
    addTokenMapping(tok, retValue);
    
    return retValue;
  }

  /**
   * Reads expressions separated by token 29. A trailing 29 is not accepted here, because the next
   * parseArgument would fail on the closing token.
   */
  public de.lanrovia.upcast.upl.prg.Arguments parseArguments() throws ParsingException {
    Arguments retValue = null;

    retValue = new Arguments();
    retValue.addArgument(parseArgument());
    while (tokens.isCurrent(29)) {
      tokens.advance();

      retValue.addArgument(parseArgument());
    }
    return retValue;
  }
  
  /**
   * Like parseArguments, but it returns early when 29 is followed by 28, so {a, b,} gives two
   * entries and leaves the 28 for the caller.
   */
  public de.lanrovia.upcast.upl.prg.Arguments parseListArguments() throws ParsingException {
    Arguments retValue = null;

    retValue = new Arguments();
    retValue.addArgument(parseArgument());
    
    while (tokens.isCurrent(29)) {
      tokens.advance();
      if(tokens.isCurrent(28)){
        //List ended with COMMA
        return retValue;
      }
      
      retValue.addArgument(parseArgument());
    }
    return retValue;
  }

  /**
   * Each argument is a full expression, so an assignment is accepted as an argument.
   */
  public de.lanrovia.upcast.upl.prg.Prg parseArgument() throws ParsingException {
    return parseExpression();
  }

  /**
   * Opens a scope, reads any leading variable definitions, then reads statements until the closing
   * 28, and pops the scope after it.
   */
  public StatementList parseBlockBody() throws ParsingException {
    Prg arg = null;
    StatementList retValue = new StatementList();

    tokens.expect(41);
    tokens.advance();
    
    symbols.pushScope();

    // Definitions are recognized only before the first statement; a later token 73 reaches
    // parsePrimary and is rejected there.
    while (tokens.isCurrent(73)) {
      retValue.declareVariable(parseVariableDefinition());
    }

    boolean looping = true;
    while (looping) {
      boolean isReturn = false;
      Token tok = null;
      boolean isCompound = false;

      switch(tokens.getCurrentType()){
        // Empty statements are skipped without adding any node.
        case 15 :{
          tokens.advance();
          continue;
        }
        case 28 : {
          looping = false;
          continue;
        }
        case 32: {
          throw (new ParsingException(5, tokens.getCurrentToken(), "unexpected EOF."));
        }
        // break advances past its keyword and restarts the loop without expecting a terminator
        // itself. A following terminator is then skipped by the empty-statement case. The BreakPrg
        // is located at the token after the keyword.
        case 56 : {
          if(loopDepth>0){
            tokens.advance();
            retValue.addStatement(new BreakPrg(tokens.getCurrentToken()));
            continue;
          }else{
            throw (new ParsingException(5, tokens.getCurrentToken(),
                                        "break can not be used outside loops."));
          }
        }
        // Return (token 64) is a prefix on an ordinary statement. In a non-Void function a value
        // must follow; in a Void function the terminator must follow; in rule bodies either is
        // allowed.
        case 64 : {
          tok = tokens.getCurrentToken();
          tokens.advance();
          isReturn = true;
          if (inTypedFunction) {
            if (tok.getType() == 64) {
              tokens.rejectType(15, "Functions must specify a value for return statements.");
            } else {
              tokens.rejectType(15, "Functions must specify a value for stop statements.");
            }
          } else if (inVoidFunction) {
            if (tok.getType() == 64) {
              tokens.expectType(15, "Void functions may not specify a value for return statements.");
            } else {
              tokens.expectType(15, "Void functions may not specify a value for stop statements.");
            }
          }
          break;
        }
        default:
          break;
      }
      // A bare terminator gives an EmptyPrg. This is reached for a return without a value, since
      // plain empty statements were already consumed by the switch.
      if (tokens.isCurrent(15)) {
        arg = new EmptyPrg();
      } else {
        arg = parseExpression();
      }
      // The returned value, or the EmptyPrg, is wrapped in a ReturnPrg mapped at the return
      // keyword.
      if (isReturn) {
        arg = new ReturnPrg(arg, tok);
        addTokenMapping(tok, arg);
      }
      retValue.addStatement(arg);

      // compound statements are not terminated by a semicolon
      isCompound = (arg instanceof WrapperPrg
                  | arg instanceof WhilePrg
                  | arg instanceof IfStatement
                  | arg instanceof ForPrg
                  | arg instanceof ForEachPrg
                  | arg instanceof TryCatchPrg);
      // Every non-compound statement must end with token 15 here, such as a plain expression, a
      // return or a do-while.
      if(!isCompound){
        tokens.expect(15);

        tokens.advance();
      }
    }

    // The loop ends only through the case for 28, so this check holds on every path that reaches
    // it.
    tokens.expect(28);

    tokens.advance();

    symbols.popScope();
    
    return retValue;
  }

  /**
   * Thin wrapper around java.util.Stack of Boolean. pop and peek on an empty stack throw
   * EmptyStackException, so every push must be matched by a pop, with parse() supplying the bottom
   * entry.
   */
  private class FlagStack {
    private Stack<Boolean> stack = null;

    protected FlagStack() {
      stack = new Stack<Boolean>();
    }

    protected void push(boolean field) {
      stack.push(new Boolean(field));
    }

    protected boolean pop() {
      return stack.pop().booleanValue();
    }

    protected boolean peek() {
      return stack.peek().booleanValue();
    }
  }
}
