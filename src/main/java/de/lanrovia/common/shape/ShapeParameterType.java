package de.lanrovia.common.shape;

/**
 * Picks the branch taken in ShapeParameterValues; a type without its own branch passes values
 * through unchanged.
 */
public enum ShapeParameterType {
   
   UNDEFINED,
   BOOL, // boolean parameter
   INTEGER, // integer parameter
   FIXED, // fixed point (16.16 bit)
   STRING, // string value
   EMU, // English Metric Units (1/360000 of a centimeter)
   TWIPS, // twips (1/1440 of an inch => 1/20 of a DTP Point => 1/567 of a centimeter)
   POINTS, // DTP Points (1/72 of an inch)
   ARRAY, // array of UINT16, ULONG, or char *
   ANGLE, // angle
   HYPERLINK, // hyperlink
   OBJECT, // object pointer
   PICTURE, // picture
   COLOR, // color
   ENUMERATION, // enumeration
   BITVECTOR; // bitvector

}
