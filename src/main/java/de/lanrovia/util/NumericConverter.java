package de.lanrovia.util;

/**
 * Conversions of 16.16 fixed-point numbers, as drawing properties store them.
 */
public class NumericConverter {
  public static double fixedToDouble( int fixed)
    {
    // The low 16 bits are the fraction: 98304 gives 1.5, -65536 gives -1.0.
    return fixed / 65536.0;
    }

  public static String fixedToString( int fixed)
    {
    double d = fixedToDouble(fixed);
    // Whole values print without ".0": 131072 gives "2".
    return (d == Math.rint(d)) ? Long.toString((long) d) : Double.toString(d);
    }
  }
