/*
 * Holds one oosa element's id and its properties in the order they were added, and turns them back
 * into an oosa element whose children are the properties' own XML.
 */
package de.lanrovia.util.xslt.project.properties;

import java.util.ArrayList;
import java.util.HashMap;

public class Oosa extends HashMap
{
    private String id;
    private ArrayList properties = new ArrayList(75);

    public Oosa(String id)
    {
        this.id = id;
    }

    public void addProperty(Property property)
    {
        this.properties.add(property);
    }

    public String getId()
    {
        return this.id;
    }

    public String toXml()
    {
        StringBuffer oosa = new StringBuffer();

        oosa.append("<oosa oosaId=\"").append(getId()).append("\">");

        for (int i = 0; i < properties.size(); i++)
        {
            oosa.append(((Property) properties.get(i)).toXml());
        }

        oosa.append("</oosa>");
        return oosa.toString();
    }
}
