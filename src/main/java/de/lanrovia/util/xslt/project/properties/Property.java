/*
 * A name and optional value that render as one self-closing property element, each attribute
 * written only when not null and escaped through XMLTools.
 */
package de.lanrovia.util.xslt.project.properties;

import de.lanrovia.util.markup.XMLTools;

public class Property
{
    private String value;
    private String name;

    public Property(String name)
    {
        this.name = name;
    }

    public final void setValue(String val)
    {
        // val must not be null; interning lets equal values share one string.
        this.value = val.intern();
    }

    public final String toXml()
    {
        StringBuffer prop = new StringBuffer();

        prop.append("<property");

        if (name != null)
        {
            prop.append(" name=\"");
            prop.append(XMLTools.makePCDATAAttr_XML(name));
            prop.append("\"");
        }

        if (value != null)
        {
            prop.append(" value=\"");
            prop.append(XMLTools.makePCDATAAttr_XML(value));
            prop.append("\"");
        }

        prop.append(" />");
        return prop.toString();
    }
}
