/*
 * SAX handler that turns oosa elements and their property children into Oosa objects and indexes
 * each finished one by its oosaId. A property is added to the oosa opened most recently, and the
 * oosa is filed only at its end tag, so property elements must sit inside an oosa. Elements are
 * matched by localName, which SAX fills in when the parser is namespace aware.
 */
package de.lanrovia.util.xslt.project.properties;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PropertiesHandler extends DefaultHandler
{
    private HashMap oosaById = new HashMap();
    private Oosa currentOosa = null;

    public PropertiesHandler()
    {

    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        oosaById = new HashMap();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        if (localName.equals("oosa"))
        {
            currentOosa = new Oosa(attributes.getValue("oosaId"));
        }
        else if (localName.equals("property"))
        {
            Property prop = new Property(attributes.getValue("name").intern());
            String val = null;
            if ((val = attributes.getValue("value")) != null)
            {
                prop.setValue(val);
            }
            currentOosa.addProperty(prop);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.equals("oosa"))
        {
            oosaById.put(currentOosa.getId().intern(), currentOosa);
        }
    }

    public String getXmlById(String id)
    {
        try
        {
            // An unknown id makes get return null, the toXml call then throws, and the empty
            // element is returned instead.
            return ((Oosa) oosaById.get(id)).toXml();
        }
        catch (Exception e)
        {
            return "<oosa/>";
        }
    }

}
