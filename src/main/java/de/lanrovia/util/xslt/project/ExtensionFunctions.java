/*
 * Keeps parsed property sets in one static map keyed by a caller-chosen id, so a set can be loaded
 * once, queried by property id any number of times and then dropped. readOOSAProperties parses the
 * file into a PropertiesHandler and stores it, getOOSAPropertiesById asks that handler for one
 * oosa as XML, and discardOOSAProperties removes it. For a given id the read must come before any
 * query.
 */
package de.lanrovia.util.xslt.project;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.xslt.project.properties.PropertiesHandler;

import java.util.HashMap;

public class ExtensionFunctions
{
    private static HashMap propertySets = new HashMap();

    public static boolean readOOSAProperties(String oosaId, String propertySetPath)
    {
        DiskFile propertySetFile = new DiskFile(propertySetPath);

        PropertiesHandler handler = new PropertiesHandler();
        XMLProcessingConfiguration config = new XMLProcessingConfiguration(handler);

        try
        {
            XMLTools.parseSAX(config, new InputProxy(propertySetFile));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The handler is stored even when parsing threw, so later queries see whatever it
        // collected before the failure.
        propertySets.put(oosaId, handler);
        
        return true;
    }
    
    public static boolean discardOOSAProperties(String oosaId)
    {
        propertySets.remove(oosaId);
        System.gc();
        return true;
    }

    public static String getOOSAPropertiesById(String oosaId, String propId)
    {
        PropertiesHandler h = (PropertiesHandler) propertySets.get(oosaId);
        // An id that was never read, or was already discarded, leaves h null here.
        return h.getXmlById(propId);
    }
    
    public static void main(String[] args)
    {
        ExtensionFunctions.readOOSAProperties("1234",
                (new DiskFile(args[0])).toURLString());
        
        System.out.println(ExtensionFunctions.getOOSAPropertiesById("1234", "d5e4239"));
        
        ExtensionFunctions.discardOOSAProperties("1234");
        System.gc();
        
        System.out.println("finished");
    }
}
