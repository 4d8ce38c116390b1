/*
 * Collects one module definition from SAX events and turns it into the text of a run-module
 * instruction. startElement fills two pieces of state: the module type from the module element,
 * and a map of typed values built from each param element. endElement leaves that state alone.
 * Once parsing has finished, buildRunModule renders the type and every collected parameter; it
 * returns null if no module element was seen. One handler instance gathers every param it receives
 * into the same map.
 */
package de.lanrovia.upcast.util;

import de.lanrovia.util.Utility;
import de.lanrovia.util.style.CSSProperties;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ModuleConfigHandler extends DefaultHandler
{
    /**
     * Set from the module element's type attribute and null until one is seen; buildRunModule uses
     * it to decide whether there is anything to render.
     */
    private String moduleType = null;
    /**
     * Maps each parameter name to a Boolean, Integer, Double or String; a later param with the
     * same name replaces the earlier value.
     */
    private HashMap parameters = new HashMap();

    public ModuleConfigHandler()
    {
        return;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        // Both branches are empty, so closing tags change no state.
        if (localName.equals("module"))
            // nothing to do
            ;
        else if (localName.equals("param"))
            // the end
            ;
        return;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
        final Attributes attributes)
        throws SAXException
    {
        // Matching uses localName, which a SAX parser fills in only when it is namespace aware.
        if (localName.equals("module"))
        {
            /*
             * <module type="...">
             * ...
             * [param]...</param>...
             * </module>
             */
            this.moduleType = attributes.getValue("type");
            // A missing or whitespace-only type stops the parse with a SAXException. After this
            // check the export attribute is stored as ModuleExported, and new Boolean yields false
            // when that attribute is absent or is anything but "true".
            if (this.moduleType == null || this.moduleType.trim().length() == 0)
            {
                throw new SAXException("cannot create module instance from @type=\"" + attributes.getValue("type") + "\"");
            }

            // enter pre-defined parameters for the module element
            this.parameters.put("ModuleExported", new Boolean(attributes.getValue("export")));
        }
        else if (localName.equals("param"))
        {
            /*
             * <param name="..." type="..." value="..."/>
             */
            final String paramName = attributes.getValue("name");
            // Only a param with both name and value is stored; one lacking either is ignored,
            // while the type attribute may be absent.
            final String paramValue = attributes.getValue("value");
            final String paramType = attributes.getValue("type");

            // simple parameters?
            if (paramName != null && paramValue != null)
            {
                // A param with name and value but no type attribute falls through to the
                // string treatment below.
                if ("String".equals(paramType))
                {
                    // Only the String type passes through Utility.escapeCharacters; Object values
                    // keep their raw text.
                    this.parameters.put(paramName, Utility.escapeCharacters(paramValue, "$", 1));
                }
                else if ("Bool".equals(paramType))
                {
                    // Any text other than "true" in some letter case gives false, so "yes" is
                    // stored as false.
                    this.parameters.put(paramName, new Boolean(paramValue));
                }
                else if ("Integer".equals(paramType))
                {
                    // new Integer throws NumberFormatException for text such as "3.5", which
                    // leaves startElement and ends the parse.
                    this.parameters.put(paramName, new Integer(paramValue));
                }
                else if ("Object".equals(paramType))
                {
                    // Stored as plain text, so buildRunModule renders it the same way as a String.
                    this.parameters.put(paramName, paramValue);
                }
                else if ("Double".equals(paramType))
                {
                    // Text that is not a number throws NumberFormatException here, just as in the
                    // Integer branch.
                    this.parameters.put(paramName, new Double(paramValue));
                }
                else
                    // treat as string, for the time being
                {
                    this.parameters.put(paramName, paramValue);
                }
            }
            else
            {
                // EMPTY PARAMETER NAME OR VALUE
            }
        }
        return;
    }

    public final String buildRunModule()
    {
        // Null means no module element was handled, so there is nothing to build.
        if (this.moduleType != null)
        {
            final StringBuffer moduleInstruction = new StringBuffer();
            moduleInstruction.append("run-module( ");
            moduleInstruction.append(this.moduleType);
            moduleInstruction.append(", \n");
            moduleInstruction.append("            {\n");
            // HashMap iteration order is unspecified, so the order of entries in the output can
            // vary.
            final Iterator keysParameters = this.parameters.keySet().iterator();
            for (String dumpKey = null; keysParameters.hasNext(); )
            {
                dumpKey = keysParameters.next().toString();// dump key name
                final Object dumpEntry = this.parameters.get(dumpKey);// derive dump entry
                // ModuleDocumentation entries are left out of the instruction.
                if (dumpKey.equals("ModuleDocumentation"))
                {
                    continue;
                }
                moduleInstruction.append("                { ");
                moduleInstruction.append("\"" + dumpKey + "\", ");
                // Strings are quoted after makeValidCSS2PropertyValue; for example, a Boolean true
                // under key "flag" becomes { "flag", true() } and an Integer 3 under "size"
                // becomes { "size", 3 }.
                if (dumpEntry instanceof String)
                {
                    moduleInstruction.append("\"" + CSSProperties.makeValidCSS2PropertyValue((String) dumpEntry) + "\"");
                }
                else if (dumpEntry instanceof Boolean)
                {
                    moduleInstruction.append(((Boolean) dumpEntry).booleanValue() ? "true()" : "false()");
                }
                else if (dumpEntry instanceof Integer)
                {
                    moduleInstruction.append(((Integer) dumpEntry).toString());
                }
                else if (dumpEntry instanceof Double)
                {
                    moduleInstruction.append(((Double) dumpEntry).toString());
                }
                else
                    // Object
                {
                    moduleInstruction.append("\"" + CSSProperties.makeValidCSS2PropertyValue(dumpEntry.toString()) + "\"");
                }
                // A comma follows an entry only while the iterator still has keys.
                moduleInstruction.append(" }" + (keysParameters.hasNext() ? "," : "") + "\n");
            }
            moduleInstruction.append("            } );");
            return (moduleInstruction.toString());
        }
        else
        {
            return (null);
        }
    }
}
