/*
 * Lists the three representation kinds a ShapeParameter can carry.
 */
package de.lanrovia.common.shape;

public enum ShapeParameterRepresentation {
   
   UNDEFINED,
   SHAPE_PARAMETER,
   RTF_KEYWORD;

}
