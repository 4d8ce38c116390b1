/*
 * Describes one shape parameter: a word-form name, an upcast-form name, its value type, its table
 * of value mappings and its representation kind. The constructor sets all five, and the class only
 * reads them back through final getters. ShapeParameterValues uses getType and getValues to
 * convert a value between the two forms.
 */
package de.lanrovia.common.shape;

public class ShapeParameter {
   
   private String wordName;
   private String upcastName;
   private ShapeParameterType type;
   private ShapeParameterValues values;
   private ShapeParameterRepresentation representation;
   
   /**
    * Arguments are stored as given, with no null checks.
    */
   public ShapeParameter(String wordName, 
                         String upcastName, 
                         ShapeParameterType type, 
                         ShapeParameterValues values, 
                         ShapeParameterRepresentation representation) {
      
      this.wordName = wordName;
      this.upcastName = upcastName;
      this.type = type;
      this.values = values;
      this.representation = representation;
   }

   public final String getWordname() {
      return wordName;
   }

   public final String getUpcastname() {
      return upcastName;
   }

   public final ShapeParameterType getType() {
      return type;
   }

   public final ShapeParameterValues getValues() {
      return values;
   }

   public final ShapeParameterRepresentation getRepresentation() {
      return representation;
   }
   
   
}
