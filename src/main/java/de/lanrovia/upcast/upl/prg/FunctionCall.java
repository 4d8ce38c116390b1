/*
 * Evaluates a function call in a UPL program. The arguments are evaluated once. The call then goes
 * to a user function from the definitions table when one with this expanded name exists; otherwise
 * it is resolved by reflection against the public instance methods of Context. A user function
 * runs in a fresh parameter frame pushed inside a new scope of the runner's parameter stack, and
 * that scope is left again even when the body throws. A built-in is found by turning the dashed
 * UPL name into a case-free method name and trying each method of that name until one accepts the
 * arguments after conversion by convert. Either way, the return flags of the result are cleared
 * before it goes back to the caller.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.ParameterStack;
import de.lanrovia.upcast.upl.util.Parameters;
import de.lanrovia.upcast.upl.util.ValueConverter;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLPrg;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Call of a function: a user function of the sheet (overloads chosen by the argument types), else a
 * built-in. The built-ins are the public methods of {@link Context}, named in dashed lower case
 * (<code>insert-nodes</code> calls <code>insertNodes</code>, <code>filter-attrs</code> calls
 * <code>filterAttributes</code>); the namespace manager, call token and function table are passed
 * where a method asks for them, and trailing object arguments may be left out. Also built in:
 * <code>element(name)</code>, <code>get-outline-level()</code> and <code>true()</code>.
 */
public class FunctionCall extends Prg
{
    /** Context methods that serve the evaluator and the Java callers, not UPL programs. */
    private static final HashSet<String> kInternal = new HashSet<String>(Arrays.asList(
        "isEnabled", "setEnabled", "getVariableValue", "setRealmValue", "existsStoredVariable",
        "getStoredVariableType", "setStoredVariableValue", "getStoredVariableValue", "getRuleMode",
        "getContextNode", "getMarkupState", "pushValue", "peekValue", "popValue", "pushInteger", "peekInteger",
        "popInteger", "getCurrentModuleCall", "getRunner", "getComponent", "openReader", "toString",
        "isOuterScope"));

    /**
     * Keeps the namespace URI as well as the local name; a URI outside the two utility namespaces
     * stops the built-in lookup at once.
     */
    private QualifiedName name = null;
    private Arguments args = null;
    /**
     * May be null; then every call goes to the built-ins. It is also handed to any built-in whose
     * signature has a Definitions parameter.
     */
    private Definitions defs = null;

    public FunctionCall(QualifiedName name, Token location, Arguments args, Definitions defs)
    {
        super(location);
        this.name = name;
        this.args = args;
        this.defs = defs;
    }

    public FunctionCall(String name, Token location, Arguments args, Definitions defs)
    {
        this(new QualifiedName(name), location, args, defs);
    }

    /** The expanded name, as FunctionDef.getQualifiedName() gives it. */
    public String getName()
    {
        // This is the key used to search the definitions, so a user function is found by its
        // expanded name, not by the prefix written in the source.
        return name.getExpandedName();
    }

    public int getArgumentCount()
    {
        return args.size();
    }

    @Override
    public UPLValue evaluate(Context context) throws UplException
    {
        debugStep(context);
        return doEvaluate(context);
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException
    {
        // Arguments are evaluated before any lookup, because both findFunction and convert read
        // the argument values; both paths then read the same results through getValue.
        args.evaluate(context);
        UPLValue value;
        if (defs != null && defs.hasFunction(getName()))
        {
            FunctionDef f;
            try
            {
                // Selects the overload from the evaluated argument values; a failure is rethrown
                // with the call's source location prepended when there is one.
                f = defs.findFunction(getName(), args);
            }
            catch (UplException e)
            {
                throw new UplException((location != null ? location.getLocation() + ": " : "") + e.getMessage());
            }
            // Each parameter is declared as a local of its declared type and then given the
            // argument at the same position, so argument values past getParamCount are not bound
            // to names.
            Parameters frame = new Parameters(getName());
            for (int i = 0; i < f.getParamCount(); i++)
            {
                frame.define(f.getParamNames()[i], VariableDefinition.StorageType.LOCAL, f.getParamTypes()[i]);
                frame.assign(f.getParamNames()[i], args.getValue(i));
            }
            f.setCallArguments(args);
            // the callee sees its own frames and the globals, not the caller's locals
            ParameterStack stack = context.getRunner().getParameterStack();
            // enterScope comes before push so the frame lands in the new scope; the finally block
            // undoes both in reverse order, which leaves the stack as it was even when the body
            // throws.
            stack.enterScope();
            stack.push(frame);
            try
            {
                value = f.evaluate(context);
            }
            finally
            {
                stack.pop();
                stack.exitScope();
            }
        }
        else
        {
            value = callBuiltin(context);
        }
        // the return ends the callee only, not the statement list of the caller
        value.setReturnValue(false);
        // The empty-return flag is cleared as well, so neither kind of return marker reaches the
        // caller's statements.
        value.setEmptyReturnValue(false);
        return value;
    }

    private UplException failure(String message)
    {
        // Every built-in error goes through here, so it carries the source location when known and
        // the name as written, e.g. "function 'foo': no such function."
        return new UplException((location != null ? location.getLocation() + ": " : "") + "function '"
            + name.getQualifiedName() + "': " + message);
    }

    private UPLValue callBuiltin(Context context) throws UplException
    {
        String uri = name.getNamespaceUri();
        // A call with no namespace, or with a URI ending in one of these two paths, may use the
        // built-ins; any other namespace fails at once.
        if (uri != null && !uri.endsWith("/upl/utility-functions") && !uri.endsWith("/upl/regex-context"))
        {
            throw failure("no such function.");
        }
        // Without a call token, a freshly created manager resolves prefixed names in the
        // arguments.
        NamespaceManager namespaces = (location != null) ? location.getNamespaceManager() : new NamespaceManager();
        String local = name.getLocalName();
        // These three built-ins are matched before the reflective search and only with the listed
        // argument count; with another count the name falls through to the Context methods.
        if (local.equals("true") && args.size() == 0)
        {
            return new UPLBool(true);
        }
        if (local.equals("element") && args.size() == 1)
        {
            // The single argument is cast to an Id through the namespaces, and its qualified name
            // is tested with Context.isNamespace.
            return new UPLBool(context.isNamespace(UPLId.castToId(namespaces, args.getValue(0)).getQualifiedName()));
        }
        if (local.equals("get-outline-level") && args.size() == 0)
        {
            return new UPLNumeric(context.getPosition());
        }
        // "attr"/"attrs" abbreviate attribute(s), as in filter-attrs
        String wanted = local.replaceAll("-attr(s?)(-|$)", "-attribute$1$2").replace("-", "").toLowerCase();
        // Holds the latest conversion failure; it is reported only when no method of this name
        // takes the call.
        UplException mismatch = null;
        // getMethods returns methods in no particular order, so when two overloads both accept the
        // arguments, this code does not fix which one runs.
        for (Method m : Context.class.getMethods())
        {
            // Skips methods with another name, the internal list (matched on the exact Java name),
            // methods declared in a superclass such as Object, and static methods.
            if (!m.getName().toLowerCase().equals(wanted) || kInternal.contains(m.getName())
                || m.getDeclaringClass() != Context.class || Modifier.isStatic(m.getModifiers()))
            {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] callArgs = new Object[types.length];
            // Counts the UPL arguments consumed; -1 marks a primitive parameter that is left
            // without an argument.
            int used = 0;
            try
            {
                // Parameters that Context callers supply take no UPL argument, and the rest take
                // the arguments in order. Example: a method (NamespaceManager, String, String)
                // called as f("a") gets namespaces, "a", null.
                for (int i = 0; i < types.length; i++)
                {
                    if (types[i] == NamespaceManager.class)
                    {
                        callArgs[i] = namespaces;
                    }
                    else if (types[i] == Token.class)
                    {
                        callArgs[i] = location;
                    }
                    else if (types[i] == Definitions.class)
                    {
                        callArgs[i] = defs;
                    }
                    else if (used < args.size())
                    {
                        callArgs[i] = convert(args.getValue(used), args.getPrg(used), types[i], namespaces);
                        used++;
                    }
                    else if (!types[i].isPrimitive())
                    {
                        // trailing arguments may be left out
                        callArgs[i] = null;
                    }
                    else
                    {
                        // A primitive cannot be null, so this method cannot take the call; -1
                        // never equals args.size(), so the check below skips it.
                        used = -1;
                        break;
                    }
                }
            }
            catch (UplException e)
            {
                // A conversion failure rules out only this overload; the next method of the same
                // name is tried.
                mismatch = e;
                continue;
            }
            // Also rejects a method with fewer parameters than the call has arguments, where some
            // arguments were never consumed.
            if (used != args.size())
            {
                continue;
            }
            Object result;
            try
            {
                result = m.invoke(context, callArgs);
            }
            catch (InvocationTargetException e)
            {
                // The built-in's own exception is unwrapped: a UplException keeps its message, and
                // any other throwable is reported by its toString, both with the failure prefix.
                if (e.getTargetException() instanceof UplException)
                {
                    throw failure(((UplException) e.getTargetException()).getMessage());
                }
                throw failure(e.getTargetException().toString());
            }
            catch (IllegalAccessException e)
            {
                throw failure(e.toString());
            }
            // A void method yields a Void value carrying a reason, so any later use of the missing
            // result names the built-in.
            if (m.getReturnType() == void.class)
            {
                return new UPLVoid("built-in function " + local + " returns no value");
            }
            return ValueConverter.toUPLValue(result);
        }
        // When some method of this name existed but a conversion failed, that message is reported
        // instead of the generic one.
        if (mismatch != null)
        {
            throw failure(mismatch.getMessage());
        }
        throw failure("no function of that name with " + args.size() + " argument(s) exists.");
    }

    /** Converts an argument value to the Java type a built-in's parameter has. */
    private static Object convert(UPLValue value, Prg prg, Class<?> type, NamespaceManager namespaces)
        throws UplException
    {
        // A Prg parameter receives code, not a value: the program inside a UPLPrg argument, or
        // otherwise the argument's own unevaluated expression, so the built-in can evaluate it
        // itself.
        if (type == Prg.class)
        {
            return (value instanceof UPLPrg) ? ((UPLPrg) value).getPrg() : prg;
        }
        // This matches UPLValue parameters of the value's class and also Object parameters, which
        // therefore get the UPL value unchanged.
        if (type.isInstance(value))
        {
            return value;
        }
        // Null becomes Java null for reference types. For a primitive it goes on to the casts
        // below: an int or double parameter fails in castToNumeric, and a boolean gets false.
        if (value.getType() == UPLValue.kTYPE_NULL && !type.isPrimitive())
        {
            return null;
        }
        if (type == String.class)
        {
            return value.getAsString();
        }
        if (type == QualifiedName.class)
        {
            return UPLId.castToId(namespaces, value).getQualifiedName();
        }
        if (type == int.class)
        {
            // Math.round sends 2.5 to 3, and a length passes its twips, e.g. 10pt gives 200.
            return UPLNumeric.castToNumeric(value).getValueRounded();
        }
        if (type == double.class)
        {
            return UPLNumeric.castToNumeric(value).getValue();
        }
        if (type == boolean.class)
        {
            return value.getEffectiveBooleanValue();
        }
        if (type == ArrayList.class)
        {
            // A single value arrives as a one-item ArrayList, and items are turned into Java
            // objects.
            return UPLList.castToList(value).getAsArrayList();
        }
        if (UPLValue.class.isAssignableFrom(type) && type.getSimpleName().startsWith("UPL"))
        {
            // A parameter class such as UPLString maps to the name after the "UPL" prefix, here
            // "String"; the cast happens only when getType yields a code above kTYPE_VALUE.
            int t = UPLValue.getType(type.getSimpleName().substring(3));
            if (t > UPLValue.kTYPE_VALUE)
            {
                return UPLValue.castValueToType(namespaces, t, value);
            }
        }
        throw new UplException("an argument of type " + value.getTypeName() + " does not fit the parameter type "
            + type.getSimpleName() + ".");
    }

    @Override
    public String describe()
    {
        return "CALL(" + name.getQualifiedName() + "," + args.describe() + ")";
    }
}
