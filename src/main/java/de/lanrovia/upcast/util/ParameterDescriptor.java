/*
 * Describes one pipeline parameter that is declared in CSS syntax, and checks candidate values
 * against it. The static parse method expands variables in the description text, parses it as a
 * CSS2 stylesheet and reports duplicate rule names. It then turns each rule into a descriptor
 * whose properties map holds defaults overwritten by the rule's declarations. Both the constructor
 * and parse call validate, which normalizes the value lists and reports popup inconsistencies as
 * message strings. Afterwards getType, the is* flags, isValid and the value-mapping methods all
 * read that same properties map.
 */
package de.lanrovia.upcast.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.ApplicationResolver;
import de.lanrovia.upcast.util.variable.resolver.ChainResolver;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.upcast.util.variable.resolver.JavaPropertyResolver;
import de.lanrovia.upcast.util.variable.resolver.VariableResolver;
import de.lanrovia.util.BooleanConverter;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSSelector;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;

public class ParameterDescriptor
{
    /**
     * Taken from the rule's selector element name; parse runs its duplicate check on the same
     * value.
     */
    String name = null;
    /**
     * Public, and getProperties returns it directly, so changes made from outside affect getType,
     * isValid and every other reader.
     */
    public Map<String, CSSValue> properties = new HashMap<String, CSSValue>();

    public ParameterDescriptor(final Pair pair)
    {
        // The pair must hold a CSSSelector first and a Stack of declarations second, as taken from
        // the parse tree in parse; anything else fails with ClassCastException.
        this.name = ((CSSSelector) pair.first()).getElementName();

        // these properties are mandatory, and must exist at least as the defaults!
        this.properties.put("type", CSSValue.createIdent("text"));
        // The defaults go in before putAll, so explicit declarations win and a rule with no type
        // still maps to TEXT in getType.
        this.properties.put("required", CSSValue.createIdent("true"));

        // set all the properties from the parsed rule, overwriting the defaults
        this.properties.putAll(Utility.convertVectorToHashMap((Stack) pair.second()));

        // The returned error list is dropped here; parse calls validate again to collect it, and
        // that second run changes nothing more because the lists are already wrapped.
        this.validate();
    }

    /**
     * Returns error messages as strings, or an empty list when there are none. It also rewrites
     * properties: labels are forced to required false, and a single values or internal-values
     * entry is wrapped into a one-element list so later code can cast both to CSSListValue.
     */
    public ArrayList<String> validate()
    {
        final ArrayList result = new ArrayList();
        if (this.getType() == ParameterDescriptor.LABEL)
        {
            // all labels are automatically non-required
            this.properties.put("required", CSSValue.createIdent("false"));
        }

        // value type 8 denotes a list value; single values get wrapped into a list
        CSSValue values;
        // For example, a single value a becomes a one-element list holding a; a value that is
        // already a list is kept as it is.
        if ((values = this.getProperty("values")) != null && values.getValueType() != 8)
        {
            final CSSListValue newValues = CSSValue.createList();
            newValues.add(values);
            this.properties.put("values", newValues);
        }
        if ((values = this.getProperty("internal-values")) != null && values.getValueType() != 8)
        {
            final CSSListValue newValues = CSSValue.createList();
            newValues.add(values);
            this.properties.put("internal-values", newValues);
        }

        if (this.getType() == ParameterDescriptor.POPUP)
        {
            // ensure that popup type comes with an "internal-values" property!
            if (this.getProperty("internal-values") == null)
            {
                result.add("ERROR: 'internal-values' property is missing for the simple UI parameter " + "'" + this.getName() + "' of type 'popup'");
            }
            else
            // ensure that the "default" is a valid value!
            {
                // The cast holds because the wrapping above has already turned any single internal
                // value into a list.
                final CSSListValue values1 = (CSSListValue) this.getProperty("internal-values");
                // A popup without a "default" property has nothing to check here.
                if (this.getProperty("default") != null && values1.indexOf(this.getProperty("default").getAsString()) == -1)
                {
                    // For example, internal-values {"a","b"} with default "c" adds one error; the
                    // popup still becomes a descriptor.
                    result.add("ERROR: for the simple UI parameter " + "'" + this.getName() + "', the 'default' value " + this.getProperty("default").toStringCSS() + " is not part of the 'internal-values' list {" + values1.toStringCSS() + "}");
                }
            }
        }
        return (result);
    }

    /**
     * Logs each collected parse error under message code -127, with the exception's URI for a
     * CSSParseException and "[n/a]" otherwise; a null stack logs nothing. Every element must be a
     * CSSException, or the cast fails.
     */
    protected static void logErrors(final Pipeline pipeline, final Stack _stack)
    {
        if (_stack != null)
        {

            // go through all errors
            for (int i = 0; i < _stack.size(); i++)
            {
                final CSSException exception = (CSSException) _stack.elementAt(i);
                if (exception instanceof CSSParseException)
                {
                    pipeline.getLogger().message(-127, new Object[]{((CSSParseException) exception).getURI(), exception.getMessage()});
                }
                else
                {
                    pipeline.getLogger().message(-127, new Object[]{"[n/a]", exception.getMessage()});
                }
            }
        }
        return;
    }

    /**
     * Checks a candidate value against the rules of this descriptor's type; the text, label and
     * invalid types fall to the default branch, which accepts only String instances.
     */
    public boolean isValid(final Object aUI_new)
    {
        switch (this.getType())
        {
            case POPUP:
                // A popup value must equal one internal value exactly, case included; if the
                // internal-values list is missing, every value is rejected.
                final CSSListValue intValues = (CSSListValue) this.getProperty("internal-values");
                if (intValues != null)
                {
                    for (int i = 0; i < intValues.size(); i++)
                    {
                        if (((CSSValue) intValues.get(i)).getAsString().equals(aUI_new.toString()))
                        {
                            return (true);
                        }
                    }
                }
                return (false);
            case CHECKBOX:
                // Accepts true/false, yes/no and 1/0 in any letter case; the candidate is compared
                // through toString, so a Boolean or an Integer 1 also passes.
                if ((aUI_new.toString().equalsIgnoreCase("true")) || (aUI_new.toString().equalsIgnoreCase("false")) || (aUI_new.toString().equalsIgnoreCase("yes")) || (aUI_new.toString().equalsIgnoreCase("no")) || (aUI_new.toString().equalsIgnoreCase("1")) || (aUI_new.toString().equalsIgnoreCase("0")))
                {
                    return (true);
                }
                return (false);
            case FILECHOOSER:
                // check whether this is really a filename & format
                if (aUI_new != null)
                {
                    // Any exception while building the DiskFile makes the value invalid instead of
                    // leaving this method.
                    try
                    {
                        final DiskFile newFile = new DiskFile(aUI_new.toString());

                        // how to interpret this filename specification?
                        // -> treat as URL?
                        if (this.getProperty("format") != null && this.getProperty("format").equals("url"))
                        {
                            return (newFile.isURL());
                        }
                        // -> treat as LOCAL?
                        else if (this.getProperty("format") != null && this.getProperty("format").getAsString().equals("local"))
                        {
                            // A local format accepts only names that DiskFile does not treat as
                            // URLs; with no recognized format, any name that builds a DiskFile
                            // passes.
                            return (!newFile.isURL());
                        }
                        else
                        {
                            return (true);
                        }
                    }
                    catch (Exception ioe)
                    {
                        return (false);
                    }
                }
                return (false);
            case LIST:
            case FILELIST:
                // List and file-list parameters need a java.util.List; the types of its elements
                // are not checked.
                return (aUI_new instanceof List);
            default:
                return (aUI_new instanceof String);
        }
    }

    /**
     * Maps the text of the type property to one of the constants below; an unknown name such as
     * "slider" yields INVALID, which is 0.
     */
    public int getType()
    {
        if (this.getProperty("type").getAsString().equals("text"))
        {
            return (ParameterDescriptor.TEXT);
        }
        if (this.getProperty("type").getAsString().equals("filechooser"))
        {
            return (ParameterDescriptor.FILECHOOSER);
        }
        if (this.getProperty("type").getAsString().equals("popup"))
        {
            return (ParameterDescriptor.POPUP);
        }
        if (this.getProperty("type").getAsString().equals("checkbox"))
        {
            return (ParameterDescriptor.CHECKBOX);
        }
        if (this.getProperty("type").getAsString().equals("label"))
        {
            return (ParameterDescriptor.LABEL);
        }
        if (this.getProperty("type").getAsString().equals("list"))
        {
            return (ParameterDescriptor.LIST);
        }
        if (this.getProperty("type").getAsString().equals("filelist"))
        {
            return (ParameterDescriptor.FILELIST);
        }
        else
        {
            return (ParameterDescriptor.INVALID);
        }
    }

    /**
     * Type codes returned by getType and switched on by isValid and getTypeDescription.
     */
    public static final int TEXT = 1;
    public static final int FILECHOOSER = 2;
    public static final int POPUP = 3;
    public static final int CHECKBOX = 4;
    public static final int LABEL = 5;
    public static final int LIST = 6;
    public static final int FILELIST = 7;
    public static final int INVALID = 0;

    /**
     * Returns a Pair whose first element is the list of descriptors, one per parsed rule, and
     * whose second is a Stack of errors, or null when there are none. The stack can mix the
     * parser's error objects with message strings from logging and validation, so readers must not
     * assume one element type.
     */
    public static Pair parse(final Pipeline parent, String parameterDescription)
    {
        Stack parseTree = new Stack();
        final ArrayList validParameterList = new ArrayList();
        final Pair result = new Pair(null, null);
        Stack errors = new Stack();

        // format the input: expand variables
        try
        {
            // Expansion runs before parsing, using the pipeline's resolution context and a chain
            // of three resolvers in the order listed.
            parameterDescription = VariableSubstitutor.expandWith(parent.createVariableResolutionContext(),
                new ChainResolver(new VariableResolver[]{new IncludeResolver(),
                new JavaPropertyResolver(),
                new ApplicationResolver()}), parameterDescription);

            // parse parameter list according to CSS2 cascading rules
            final CSS2Parser parser = new CSS2Parser();
            // Blank text skips parsing and leaves the parse tree empty, so no descriptors are
            // built.
            if (parameterDescription.trim().length() != 0)
            {
                parseTree = parser.parseStylesheet(new InputProxy(new StringReader(parameterDescription), parent.getBaseDir().toURLString()));
            }

            // log errors (if any)
            if ((parser.getErrors() != null) && (parser.getErrors().size() > 0))
            {
                logErrors(parent, parser.getErrors());
                errors.addAll(parser.getErrors());
            }
        }
        catch (Exception ex)
        {
            // A failure during expansion or parsing is logged with code -126 together with the
            // trimmed text, and its message becomes the only entry of a new error stack; the parse
            // tree keeps whatever it held before the failure.
            final LogEvent logEvent = new LogEvent(-126, new Object[]{parameterDescription.trim(), "<<Pipeline Parameter description code>>", new Integer(-1), new Integer(-1), ex.getMessage()}, null);
            parent.getLogger().broadcast(logEvent);
            errors = new Stack();
            errors.push(logEvent.getFullMessage());
        }

        // check for duplicates
        final HashSet setNames = new HashSet();
        // A duplicate element name is logged with code -206 and recorded as an error, but it is
        // not removed: every rule, duplicate or not, still becomes a descriptor below. Rules whose
        // selector has no element name are not checked.
        for (int i = 0; i < parseTree.size(); i++)
        {
            final String name = ((CSSSelector) ((Pair) parseTree.get(i)).first()).getElementName();

            if (name != null)
            {
                if (setNames.contains(name))
                {
                    final LogEvent logEvent = new LogEvent(-206, new Object[]{name}, null);
                    parent.getLogger().broadcast(logEvent);
                    errors = new Stack();
                    errors.push(logEvent.getFullMessage());
                }
                else
                {
                    setNames.add(name);
                }
            }
        }

        // create the parameter descriptor instances
        for (int i = 0; i < parseTree.size(); i++)
        {
            // The constructor runs validate once; the explicit call after it runs validate again
            // to add its messages to the shared error stack.
            final ParameterDescriptor newDescriptor = new ParameterDescriptor((Pair) parseTree.get(i));
            validParameterList.add(newDescriptor);

            // trigger validation code
            errors.addAll(newDescriptor.validate());
        }

        // done
        result.setFirst(validParameterList);
        // A null second element therefore means that no errors were found.
        if (errors.size() > 0)
        {
            result.setSecond(errors);
        }
        else
        {
            result.setSecond(null);
        }
        return (result);
    }

    /**
     * Reads required through BooleanConverter and gives true when the property is absent, matching
     * the constructor's default; validate has already set labels to false.
     */
    public final boolean isRequired()
    {
        if (this.getProperty("required") != null)
        {
            return (BooleanConverter.parseBoolean(this.getProperty("required").getAsString()));
        }
        else
        {
            return (true);
        }
    }

    /**
     * An absent persistent property means false.
     */
    public final boolean isPersistent()
    {
        if (this.getProperty("persistent") != null)
        {
            return (BooleanConverter.parseBoolean(this.getProperty("persistent").getAsString()));
        }
        else
        {
            return (false);
        }
    }

    /**
     * An absent hidden property means false.
     */
    public final boolean isHidden()
    {
        if (this.getProperty("hidden") != null)
        {
            return (BooleanConverter.parseBoolean(this.getProperty("hidden").getAsString()));
        }
        else
        {
            return (false);
        }
    }

    /**
     * The locked property counts only when the caller allows locked pipelines; otherwise the
     * parameter is never reported as locked.
     */
    public final boolean isLocked(final boolean _lockedPipelinesAllowed)
    {
        if ((this.getProperty("locked") != null) && (_lockedPipelinesAllowed))
        {
            return (BooleanConverter.parseBoolean(this.getProperty("locked").getAsString()));
        }
        else
        {
            return (false);
        }
    }

    /**
     * A missing description makes getProperty return null, and the NullPointerException that
     * follows is caught. The fallback then applies: altText, or "no description available" when
     * altText is null as well.
     */
    public String getDescription(final String altText)
    {
        String result = null;
        try
        {
            result = this.getProperty("description").getAsString();
        }
        catch (final Exception e)
        {
            ;
        }

        if (result == null)
        {
            if (altText == null)
            {
                return ("no description available");
            }
            else
            {
                return (altText);
            }
        }
        else
        {
            return (result);
        }
    }

    /**
     * Returns readable text about the values each type accepts; for example, text and unrecognized
     * types both give "any string value".
     */
    public String getTypeDescription()
    {
        switch (this.getType())
        {
            case TEXT:
                return ("any string value");
            case FILECHOOSER:
            {
                if ((this.getProperty("format") == null) || (this.getProperty("format").equals("file")))
                {
                    return ("a file specification in " + ((this.getProperty("format") != null && this.getProperty("format").equals("url")) ? "URL" : "local") + " format");
                }
                else if (this.getProperty("format").equals("folder"))
                {
                    return ("a folder specification in " + ((this.getProperty("format") != null && this.getProperty("format").equals("url")) ? "URL" : "local") + " format");
                }
                else if (this.getProperty("format").equals("file-or-folder") || this.getProperty("format").equals("any"))
                {
                    return ("a file or folder specification in " + ((this.getProperty("format") != null && this.getProperty("format").equals("url")) ? "URL" : "local") + " format");
                }
                else
                {
                    return ("a file specification in " + ((this.getProperty("format") != null && this.getProperty("format").equals("url")) ? "URL" : "local") + " format");
                }
            }
            case POPUP:
            {
                final StringBuffer message = new StringBuffer();
                // For example, internal-values a and b give one of { "a", "b" }; with no
                // internal-values the braces stay empty.
                final CSSListValue intValues = (CSSListValue) this.getProperty("internal-values");
                message.append("one of {" + " ");
                if (intValues != null)
                {
                    for (int i = 0; i < intValues.size(); i++)
                    {
                        message.append("\"" + ((CSSValue) intValues.get(i)).getAsString() + "\"");
                        if (i < intValues.size() - 1)
                        {
                            message.append(", ");
                        }
                    }
                }
                message.append(" }");
                return (message.toString());
            }
            case CHECKBOX:
                return ("one of { \"true\", \"false\", \"yes\", \"no\" }");
            case LIST:
                return ("a list of one or more string values");
            case FILELIST:
                return ("a list of one or more file specifications");
            case LABEL:
                return ("nothing (this parameter cannot be set or changed)");
            default:
                return ("any string value");
        }
    }

    /**
     * what is the initialization "style" for this parameter?
     */
    public int getInitializeMode()
    {
        // Returns UNSET when the initialize-when property is missing or holds a word the checks
        // below do not know, such as "sometimes".
        CSSValue initModeName = null;
        try
        {
            initModeName = this.getProperty("initialize-when");
        }
        catch (final Exception e)
        {
            ;
        }
        if (initModeName != null)
        {
            // any value type other than 5 is treated as an expression
            if (initModeName.getValueType() != 5)
            {
                return (ParameterDescriptor.EXPRESSION);
            }
            // Words are compared exactly, so "Never" in another letter case falls back to UNSET.
            if (initModeName.getAsString().equals("never"))
            {
                return (ParameterDescriptor.NEVER);
            }
            if (initModeName.getAsString().equals("unset"))
            {
                return (ParameterDescriptor.UNSET);
            }
            if (initModeName.getAsString().equals("always"))
            {
                return (ParameterDescriptor.ALWAYS);
            }
        }

        // default
        return (ParameterDescriptor.UNSET);
    }

    /**
     * These codes are private, so code outside this class can only compare the result of
     * getInitializeMode with the raw numbers 0 to 3.
     */
    private static final int NEVER = 0;
    private static final int ALWAYS = 1;
    private static final int UNSET = 2;
    private static final int EXPRESSION = 3;

    /**
     * get parameter's initialization condition - if any
     */
    public String getInitializeWhen()
    {
        // The property text counts as a condition only in EXPRESSION mode; every other mode gives
        // an empty string, as does a failure to read the property.
        if (this.getInitializeMode() == ParameterDescriptor.EXPRESSION)
        {
            try
            {
                return (this.getProperty("initialize-when").getAsString());
            }
            catch (final Exception e)
            {
                return ("");
            }
        }
        else
        {
            return ("");
        }
    }

    /**
     * get internal value, if any
     */
    public String toInternalValue(final String _externalValue)
    {
        if (this.getType() == ParameterDescriptor.POPUP)
        {
            try
            {
                // Finds the external value's position in values and returns the internal value at
                // that index. For example, with values {"Yes","No"} and internal-values {"1","0"},
                // "No" is at index 1 and maps to "0". When a list is missing or the lookup throws,
                // the input comes back unchanged.
                return (((CSSValue) ((CSSListValue) this.getProperty("internal-values")).get(((CSSListValue) this.getProperty("values")).indexOf(_externalValue))).getAsString());
            }
            catch (final Exception e)
            {
                return (_externalValue);
            }
        }
        else
        {
            return (_externalValue);
        }
    }

    /**
     * get external value, if any
     */
    public String toExternalValue(final String _internalValue)
    {
        if (this.getType() == ParameterDescriptor.POPUP)
        {
            try
            {
                // The reverse of toInternalValue: the position in internal-values selects the
                // entry in values, so in the same example "0" maps back to "No"; failures return
                // the input unchanged.
                final CSSListValue intValues = (CSSListValue) this.getProperty("internal-values");
                return (((CSSValue) ((CSSListValue) this.getProperty("values")).get(intValues.indexOf(_internalValue))).getAsString());
            }
            catch (final Exception e)
            {
                return (_internalValue);
            }
        }
        else
        {
            return (_internalValue);
        }
    }

    /**
     * get name of this parameter descriptor.
     */
    public final String getName()
    {
        return (this.name);
    }

    /**
     * Returns the live map itself, so callers see and make changes directly.
     */
    public final Map getProperties()
    {
        return (this.properties);
    }

    /**
     * Returns null for a property the rule never declared, except type and required, which always
     * have defaults.
     */
    public final CSSValue getProperty(final String propertyName)
    {
        return ((CSSValue) this.getProperties().get(propertyName));
    }
}
