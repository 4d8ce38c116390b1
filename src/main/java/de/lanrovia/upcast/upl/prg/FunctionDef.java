/*
 * Holds one UPL function declaration and runs it either as an interpreted statement body or as a
 * static method of a Java class found by reflection. The constructor derives the parameter arrays,
 * the signature text and the signature key from an alternating name/type vector, and matchScore
 * rates call arguments against those types. Before evaluate runs, the caller supplies either a
 * body through setBody or a class name through setJavaClassName, and for the Java path also the
 * evaluated arguments through setCallArguments. For interpreted bodies, evaluate pushes the
 * declared return type on the context's integer stack. For both paths, it checks the result
 * against that return type.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.ValueConverter;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLColor;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class FunctionDef extends BasePrg {

    protected Token location = null;
    protected QualifiedName qualifiedName = null;
    /**
     * Combines the expanded name with the parameter type names, so two declarations of one name
     * with different parameter types get different keys.
     */
    protected String signatureKey = null;
    protected StatementList body = null;
    /**
     * Used only when body is null: evaluate then calls a static method of the class with this
     * name.
     */
    protected String javaClassName = null;

    protected int paramCount = 0;
    protected int[] paramTypes = null;
    protected QualifiedName[] paramNames = null;
    /**
     * Type names of the parameters joined by '_'; it is empty for a function without parameters.
     */
    protected String signature = null;

    /**
     * Argument values for the Java call. They must be set through setCallArguments before
     * invokeJavaMethod, which converts one value per entry.
     */
    protected Arguments callArguments = null;

    private int returnType = UPLValue.kTYPE_UNKNOWN;
    private Token returnTypeLocation = null;


    /**
     * Constructor
     *
     * @param params parameter names and type ids, alternating
     */
    public FunctionDef(Token baseLocation, Token location, QualifiedName qualifiedName, int returnType, Vector params) {
        super(baseLocation);
        this.returnType = returnType;
        this.location = location;
        this.qualifiedName = qualifiedName;
        this.body = null;
        // params must have an even size, with a QualifiedName at each even index and its Integer
        // type id right after it. Example: [a, id1, b, id2] gives paramCount 2, paramNames [a, b],
        // paramTypes [id1, id2] and a signature of the type name of id1, then '_', then the type
        // name of id2.
        this.paramCount = params.size() / 2;
        this.paramTypes = new int[paramCount];
        this.paramNames = new QualifiedName[paramCount];

        signature = "";
        for (int i = 0; i < params.size(); i += 2) {
            paramTypes[i / 2] = (Integer) params.elementAt(i + 1);
            paramNames[i / 2] = (QualifiedName) params.elementAt(i);

            if (i > 0) {
                signature += "_";
            }
            signature += UPLValue.getTypeName(paramTypes[i / 2]);
        }

        // With no parameters the signature is empty, so the key is the expanded name followed by a
        // single '_'.
        signatureKey = qualifiedName.getExpandedName() + "_" + signature;
    }


    public void setBody(StatementList newBody) {
        body = newBody;
    }

    public void setJavaClassName(String newJavaClassName) {
        javaClassName = newJavaClassName;
    }

    public String getQualifiedName() {
        return qualifiedName.getExpandedName();
    }


    /**
     * Set the CallArguments property.
     *
     * @param cargs The new value for CallArguments
     */
    public void setCallArguments(Arguments cargs) {
        callArguments = cargs;
    }


    /**
     * Evaluate function definition
     */
    public UPLValue evaluate(Context context) throws UplException {
        UPLValue value = null;

        // push return type in context, needed for RETURN nodes
        if (body != null) {
            // Pushed before the body runs and popped after it, so a call made inside the body
            // finds its own return type on top of the stack.
            context.pushInteger(returnType);

            value = body.evaluate(context);

            // Only a RETURN that carries a non-void value is rejected here; reaching the end of a
            // Void body is allowed. The message names the return type token when one was recorded,
            // and otherwise only the definition.
            if ((returnType == UPLValue.kTYPE_VOID) && (value.isReturnValue()) && (value.getType() != UPLValue.kTYPE_VOID)) {
                if (returnTypeLocation != null) {
                    throw new UplException(returnTypeLocation.getLocation() + ": function '" + location.getText()
                            + "' defined at " + location.getLocation()
                            + " and declared as 'Void' must not return a value. It is however returning a value of type '" + value.getTypeName()
                            + "' instead (value:" + value.getAsUPL() + ").");
                } else {
                    throw new UplException("function '" + location.getText() + "' defined at " + location.getLocation()
                            + " and declared as 'Void' must not return a value. It is however returning a value of type '" + value.getTypeName()
                            + "' instead (value:" + value.getAsUPL() + ").");
                }
            }

            // A body that ended without a RETURN, or any Void function, yields a UPLVoid flagged
            // as a return value. Example: a Numeric function whose last statement is not a RETURN
            // also gets this UPLVoid, so the caller sees void instead of the last statement's
            // value.
            if ((!value.isReturnValue()) || (returnType == UPLValue.kTYPE_VOID)) {
                value = new UPLVoid("function did not return a value");
                value.setReturnValue(true);
            }
            // Restores the integer stack to its state before the call; this line is not reached
            // when the body or the Void check throws.
            context.popInteger();
        } else {
            // For a Java-backed function, the converted result must match the declared return type
            // unless that type is Value.
            value = invokeJavaMethod();
            if (returnType != UPLValue.kTYPE_VALUE && returnType != value.getType()) {
                throw new UplException(returnTypeLocation.getLocation() + ": Expected type '" + UPLValue.getTypeName(context.peekInteger()) + "' for value returned by function defined at "
	                + location.getLocation() + ". Got type '" + value.getTypeName() + "' instead (value:" + value.getAsUPL() + ").");
            }
        }

        return value;
    }

    @Override
    protected UPLValue doEvaluate(Context context) throws UplException {
        // Unlike evaluate, this runs the body or the Java method without pushing the return type,
        // without normalising the result and without checking its type.
        UPLValue value = null;

        if (body != null) {
            value = body.evaluate(context);
        } else {
            value = invokeJavaMethod();
        }

        return value;
    }


    public UPLValue invokeJavaMethod() throws UplException {
        UPLValue value = null;
        Method m = null;
        Class c = null;
        try {
            // The class is loaded by name on every call; a missing class becomes a UplException at
            // the definition's location.
            c = Class.forName(javaClassName);
        } catch (ClassNotFoundException e) {
            throw new UplException(location.getLocation() + ": Java class '" + javaClassName + "' not found.");
        }
        try {
            // The lookup uses the declared UPL parameter types mapped to UPL value classes, not
            // the classes of the actual argument values.
            m = findMatchingMethod(c, qualifiedName.getLocalName(), getJavaParamClasses());
        } catch (SecurityException e) {
            throw new UplException(location.getLocation() + ": SecurityException occured while loading method '" + qualifiedName.getLocalName() + "' from Java class '" + javaClassName
                    + "'.");
        } catch (NoSuchMethodException e) {
            throw new UplException(location.getLocation() + ": No such method '" + qualifiedName.getLocalName() + "' with Signature '" + getSignature() + "' in Java class '"
                    + javaClassName + "' found.");
        }

        // Only static methods are accepted, because invoke below is called with a null receiver.
        if (!Modifier.isStatic(m.getModifiers())) {
            throw new UplException(location.getLocation() + ": Method '" + qualifiedName.getLocalName() + "' with Signature '" + getSignature() + "' in Java class '" + javaClassName
                    + "' is not static.");

        }

        // Each argument is converted to the Java type of the method parameter at the same
        // position, so callArguments is expected to match the method's parameter count.
        Object[] callargs = new Object[callArguments.size()];
        for (int i = 0; i < callArguments.size(); i++) {
            callargs[i] = ValueConverter.convertTo(callArguments.getValue(i), m.getParameterTypes()[i]);
        }

        Object nativeResult = null;
        try {
            nativeResult = m.invoke(null, callargs);

            // A non-void function must get a non-null Java result that converts to the declared
            // return type. Any instance-of distance of 0 or more counts as compatible, and castAs
            // then turns the value into exactly that type.
            if (returnType != UPLValue.kTYPE_VOID) {
                if (nativeResult == null) {
                    throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + " did not return a result.");
                }
                // convert the result of the java invocation to an UPL object;
                // check the accuracy of the convertion (otherwise java exceptions may occur when the result is used)
                value = ValueConverter.toUPLValue(nativeResult);
                if (UPLValue.getInstanceofDistance(value, getReturnType()) >= 0) {
                    value = value.castAs(getReturnType(), getSourceLocation().getNamespaceManager());
                    value.setReturnValue(true);
                } else {
                    throw new UplException(returnTypeLocation.getLocation() + ": actual returned value type (" + nativeResult.getClass().getCanonicalName()
	                    + ") is not compatible with declared return type (" + UPLValue.getTypeName(getReturnType())
	                    + ") of method defined at " + location.getLocation());
                }
            } else {
                // A Void function must get null from its Java method; any other result is
                // rejected.
                if (nativeResult != null) {
                    throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + " returns a result but is declared as void.");
                }
                value = new UPLVoid("Void functions return no value.");
                value.setReturnValue(true);
            }
        } catch (UplException ex) {
            // Rethrown unchanged, so the UplExceptions raised above are not wrapped again by the
            // catch-all below.
            throw ex;
        } catch (IllegalArgumentException e) {
            throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + ": throws IllegalArgumentException: " + e.getCause());
        } catch (IllegalAccessException e) {
            throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + ": throws IllegalAccessException: " + e.getCause());
        } catch (InvocationTargetException e) {
            // For an exception thrown inside the Java method, the message shows that exception
            // rather than its reflective wrapper.
            throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + ": throws InvocationTargetException: " + e.getTargetException());
        } catch (Exception e) {
            throw new UplException(returnTypeLocation.getLocation() + ": Java method defined at " + location.getLocation() + ": throws " + e.toString());
        }

        return value;
    }


    public String describe() {
        String s = null;
        s = "\nFUNCTIONDEF(";
        if (qualifiedName != null) {
            s += "name:'" + qualifiedName.getExpandedName() + "'";
        }
        s += "/param#:" + getParamCount();
        s += "/signature:" + signature;
        if (paramNames != null) {
            s += "/paramNames:" + formatParamNames();
        }
        if (body != null) {
            s += "/body:" + body.describe() + ")";
        }
        return s;
    }

    /**
     * Sums the match ratings of the arguments against the parameter types.
     *
     * @return the total rating, or -1 if an argument does not match
     */
    public int matchScore(Arguments arguments) {
        // Example: per-argument ratings of 0 and 2 give 2. Any -1 stops the loop and returns -1,
        // discarding what was summed so far. Only the first paramTypes.length argument values are
        // inspected.
        int sum = 0;
        int r = 0;
        for (int i = 0; i < paramTypes.length; i++) {
            if ((r = UPLValue.matchRating(paramTypes[i], arguments.getValue(i).getType())) == -1) {
                sum = -1;
                break;
            }
            sum = r + sum;
        }
        return sum;
    }

    /**
     * Get the ReturnType property.
     *
     * @return The ReturnType value
     */
    public int getReturnType() {
        return returnType;
    }

    public int getParamCount() {
        return paramCount;
    }

    public int[] getParamTypes() {
        return paramTypes;
    }

    /**
     * Maps UPL type ids to the classes used to look up the Java method. Type Value maps to
     * UPLValue. An id without a case leaves a null entry.
     */
    public Class[] getJavaParamClasses() {
        Class[] classes = null;
        // Both branches allocate paramTypes.length entries, so a parameterless function gets an
        // empty array and matches only zero-argument methods.
        if (paramTypes.length == 0) {
            classes = new Class[0];
        } else {
            classes = new Class[paramTypes.length];
        }
        for (int i = 0; i < paramTypes.length; i++) {
            switch (paramTypes[i]) {
                case UPLValue.kTYPE_STRING:
                    classes[i] = UPLString.class;
                    break;
                case UPLValue.kTYPE_ID:
                    classes[i] = UPLId.class;
                    break;
                case UPLValue.kTYPE_NUMERIC:
                    classes[i] = UPLNumeric.class;
                    break;
                case UPLValue.kTYPE_BOOL:
                    classes[i] = UPLBool.class;
                    break;
                case UPLValue.kTYPE_COLOR:
                    classes[i] = UPLColor.class;
                    break;
                case UPLValue.kTYPE_LIST:
                    classes[i] = UPLList.class;
                    break;
                case UPLValue.kTYPE_NULL:
                    classes[i] = UPLNull.class;
                    break;
                case UPLValue.kTYPE_VALUE:
                    classes[i] = UPLValue.class;
                default:
                    break;
            }
        }
        return classes;
    }

    public QualifiedName[] getParamNames() {
        return paramNames;
    }


    /**
     * Get the SourceLocation property.
     *
     * @return The SourceLocation value
     */
    public Token getSourceLocation() {
        return location;
    }

    /**
     * Get the SignatureKey property.
     *
     * @return The SignatureKey value
     */
    public String getSignatureKey() {
        return signatureKey;
    }

    /**
     * Get the Signature property.
     *
     * @return The Signature value
     */
    public String getSignature() {
        return signature;
    }


    public String formatParamNames() {
        // Each name is quoted and separated by single spaces, for example 'a' 'b'.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < paramNames.length; i++) {
            if (i > 0) {
                s.append(" ");
            }
            s.append("'" + paramNames[i] + "'");
        }
        return s.toString();
    }


    /**
     * Token of the declared return type; it is the location prefix of the return-type and Java
     * invocation error messages.
     */
    public void setReturnTypeLocation(Token location) {
        this.returnTypeLocation = location;
    }

    public String toString() {
        return "FunctionDef:" + qualifiedName.getExpandedName();
    }


    // Picks the declared method with the given name whose parameter types need the fewest conversions.
    private Method findMatchingMethod(Class clazz, String fctName, Class[] paramClasses) throws NoSuchMethodException {
        Method m = null;
        // getDeclaredMethods includes non-public methods but not inherited ones, so the target
        // method must be declared in this exact class.
        Method[] methods = clazz.getDeclaredMethods();
        // Parallel to methods: -1 excludes a method, and any other value is its cost.
        int[] matchingResult = new int[methods.length];
        Class paramClass = null;
        Class methodParamClass = null;
        for (int i = 0; i < methods.length; i++) {
            m = methods[i];
            Class[] methodParams = m.getParameterTypes();
            matchingResult[i] = -1;
            if (!methods[i].getName().equals(fctName)) {
                matchingResult[i] = -1;
            } else if (methodParams.length != paramClasses.length) {
                matchingResult[i] = -1;
            } else {
                matchingResult[i] = 0;
                for (int p = 0; p < methodParams.length; p++) {
                    methodParamClass = methodParams[p];
                    paramClass = paramClasses[p];
                    // Cost per parameter: an identical class costs 0, and a supertype of the UPL
                    // class costs 1. A class reachable only through ValueConverter costs the
                    // parameter count, so one conversion costs as much as widening every
                    // parameter. Example: with two parameters, one exact plus one converted gives
                    // 0 + 2 = 2, the same as two widened at 1 + 1.
                    if (methodParamClass.equals(paramClass)) {
                        matchingResult[i] += 0;
                    } else if (methodParamClass.isAssignableFrom(paramClass)) {
                        matchingResult[i] += 1;
                    } else if (ValueConverter.isConvertible(paramClass, methodParamClass)) {
                        matchingResult[i] += methodParams.length;
                    } else {
                        // One unusable parameter excludes the whole method, and break skips the
                        // remaining parameters.
                        matchingResult[i] = -1;
                        break;
                    }
                }
            }
        }
        int bestMethodIndex = -1;
        // bestScore holds the lowest score found so far. On a tie, the method
        // appearing first in getDeclaredMethods order is kept, and the JDK leaves that order
        // unspecified.
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < methods.length; i++) {
            if (matchingResult[i] >= 0 && matchingResult[i] < bestScore) {
                bestScore = matchingResult[i];
                bestMethodIndex = i;
            }
        }

        if (bestMethodIndex >= 0) {
            return methods[bestMethodIndex];
        }



        // Reached when no declared method with this name and parameter count accepts every
        // parameter; invokeJavaMethod turns it into a UplException naming the signature.
        throw new NoSuchMethodException("there is no method named " + fctName + " in Java class " + clazz.getCanonicalName() + " with parameters compatible to " + paramClasses);
    }

}
