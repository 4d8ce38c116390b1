/*
 * Gathers the properties of one shape into a map that callers read through getProperties. Token
 * 410 starts the group at nesting 1 and pushes a style, which is popped when nesting falls below
 * 1. Each 321 group is read by a ParamPairDestination and stored as a name-to-value string pair.
 * Token 305's value is stored under __shplid, nested destinations go to a GroupHandler, and other
 * tokens go to the current style.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;

public class ShapeProperties extends RTFDestination {
   private HashMap<String,Object> properties;

   public ShapeProperties(RTFImporter importer) {
       super(importer);
       properties = new HashMap<String,Object>();
   }

   @Override
   public boolean processToken(RTFToken t) throws UpcastException {
       switch (t.getType()) {

           case 305 :
               properties.put("__shplid", new Integer(t.getValue()));
               break;

           case 4 :
               nestingLevel++;
               break;

           case 410 :
               logDebug(">>");
               nestingLevel = 1;
                   try {

                   	pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));
                   } catch (Exception e2) {
                   }
                   
               break;

           case 5 :
               nestingLevel--;
               if (nestingLevel < 1) {
                   logDebug("<<");
                   popStyle();
                   return false;
               }
               break;

           // The ParamPairDestination consumes its group inside processTokens before the parent is
           // cleared. A name that repeats overwrites the earlier value, and any name equal to
           // shapeType ignoring case is not stored.
           case 321 :
               ParamPairDestination p;
               setParent(p = new ParamPairDestination(getImporter()));
               getParent().processTokens(t);
               setParent((RTFDestination)null);
               
               // filter out shapetype from the shape properties
               if (!p.getPair().first().toString().equalsIgnoreCase("shapeType")) {
                properties.put(
                        p.getPair().first().toString(),
                        p.getPair().second().toString());
               }
               break;

           default :
               if (t.isDestination()) {
                   setParent(new GroupHandler(getImporter()));
                   return dispatchToken(t);
               }
               getCurrentStyle().processToken(t);
               break;
       }
       return true;
   }

   /**
    * Returns the field itself, so entries a caller adds, such as the __style that PictureDest puts
    * in, land in this object's map.
    */
   public HashMap<String,Object> getProperties() {
       return properties;
   }

}
